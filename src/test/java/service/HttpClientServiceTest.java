/*
 * Checks that HttpClientService hands out an HTTP client that has both its parameters and a
 * connection manager set.
 */
package service;

import com.vmops.service.HttpClientService;

import common.ServiceTestsBase;

import org.junit.Assert;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class HttpClientServiceTest extends ServiceTestsBase {

    @Autowired
    HttpClientService service;

    @Test
    public void testgetHttpClient() {

        // getHttpClient is called three times, and each result must be non-null.
        Assert.assertNotNull(service.getHttpClient());
        Assert.assertNotNull(service.getHttpClient().getParams());
        Assert.assertNotNull(service.getHttpClient().getConnectionManager());

    }

}
