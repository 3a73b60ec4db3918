/*
 * Holds one HttpClient backed by a pooling connection manager and returns that same instance on
 * every call, so all callers share its pooled connections.
 */
package com.vmops.service.impl;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.springframework.stereotype.Service;

import com.vmops.service.HttpClientService;

/**
 * One HTTP client with a pool of connections, shared by all callers.
 */
@Service
@SuppressWarnings("deprecation")
public class HttpClientServiceImpl implements HttpClientService {

    private final HttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());

    @Override
    public HttpClient getHttpClient() {
        return httpClient;
    }
}
