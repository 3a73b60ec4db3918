package com.vmops.adapter.cloudstack.client.responses;

/**
 * Response of CloudStack's queryAsyncJobResult command.
 */
public class QueryAsyncJobResultResponse {
}
