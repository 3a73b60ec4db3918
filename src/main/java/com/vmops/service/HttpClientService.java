package com.vmops.service;

import org.apache.http.client.HttpClient;

/**
 * Hands out the HTTP client the portal talks to outside hosts with.
 */
public interface HttpClientService {

    HttpClient getHttpClient();
}
