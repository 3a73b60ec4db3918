/*
 * Checks how URL assembles its string from host, port, context, path and a secure flag, and how
 * addParam appends query parameters of String, int and long type. Each test builds a URL, checks
 * the bare form, adds three parameters, then checks the full form.
 */
package utils;

import com.vmops.utils.URL;

import junit.framework.Assert;

import org.junit.Test;

public class URLTest {
	
    @Test
    public void testURL() {
        // With port 0 the output has no port, and false selects the http scheme; context and path
        // are joined as given.
        URL url = new URL("somehost.com", 0, "/context", "/path/test", false);
        Assert.assertEquals("http://somehost.com/context/path/test", url.toString());
        url.addParam("a", "b");
        url.addParam("c", 10);
        url.addParam("d", 100L);
        // Parameters appear in the order added, the first after ? and the rest after &, with 10
        // and 100L rendered as plain digits.
        Assert.assertEquals("http://somehost.com/context/path/test?a=b&c=10&d=100", url.toString() );
    }
	
	@Test
	public void testSecureURL() {
	    // Passing true switches the scheme to https; nothing else in the string changes.
	    URL url = new URL("somehost.com", 0, "/context", "/path/test", true);
	    Assert.assertEquals("https://somehost.com/context/path/test", url.toString());
	    url.addParam("a", "b");
	    url.addParam("c", 10);
	    url.addParam("d", 100L);
	    Assert.assertEquals("https://somehost.com/context/path/test?a=b&c=10&d=100", url.toString() );
	}
	
	@Test
	public void testCustomPortURL() {
	    // A nonzero port such as 8080 is written after the host as :8080.
	    URL url = new URL("somehost.com", 8080, "/context", "/path/test", false);
	    Assert.assertEquals("http://somehost.com:8080/context/path/test", url.toString());
	    url.addParam("a", "b");
	    url.addParam("c", 10);
	    url.addParam("d", 100L);
	    Assert.assertEquals("http://somehost.com:8080/context/path/test?a=b&c=10&d=100", url.toString() );
	}
	
	/**
	 * Uses the same inputs and expectations as testURL.
	 */
	@Test
	public void testWithRequestContext() {
	    URL url = new URL("somehost.com", 0, "/context", "/path/test", false);
	    Assert.assertEquals("http://somehost.com/context/path/test", url.toString());
	    url.addParam("a", "b");
	    url.addParam("c", 10);
	    url.addParam("d", 100L);
	    Assert.assertEquals("http://somehost.com/context/path/test?a=b&c=10&d=100", url.toString() );
	}
	
    /**
     * Uses the same inputs and expectations as testSecureURL.
     */
    @Test
    public void testSecureWithRequestContext() {
        URL url = new URL("somehost.com", 0, "/context", "/path/test", true);
        Assert.assertEquals("https://somehost.com/context/path/test", url.toString());
        url.addParam("a", "b");
        url.addParam("c", 10);
        url.addParam("d", 100L);
        Assert.assertEquals("https://somehost.com/context/path/test?a=b&c=10&d=100", url.toString() );
    }
    
    /**
     * Uses the same inputs and expectations as testCustomPortURL.
     */
    @Test
    public void testCustomPortWithRequestContext() {
        URL url = new URL("somehost.com", 8080, "/context", "/path/test", false);
        Assert.assertEquals("http://somehost.com:8080/context/path/test", url.toString());
        url.addParam("a", "b");
        url.addParam("c", 10);
        url.addParam("d", 100L);
        Assert.assertEquals("http://somehost.com:8080/context/path/test?a=b&c=10&d=100", url.toString() );
    }

}
