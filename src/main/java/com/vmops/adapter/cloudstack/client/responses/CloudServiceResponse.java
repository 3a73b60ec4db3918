/*
 * Holds one raw CloudStack reply. Status and body are fixed by the constructor, while the mime
 * type stays null until setHttpMimeType is called.
 */
package com.vmops.adapter.cloudstack.client.responses;

/**
 * A raw CloudStack API response: HTTP status, body and mime type.
 */
public class CloudServiceResponse {

    private final int status;

    private final String body;

    private String httpMimeType;

    public CloudServiceResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }

    public String getHttpMimeType() {
        return httpMimeType;
    }

    public void setHttpMimeType(String httpMimeType) {
        this.httpMimeType = httpMimeType;
    }
}
