package com.vmops.adapter.cloudstack.model;

/**
 * The API key pair CloudStack issues to a registered user.
 */
public class UserKeys {

    private String apiKey;

    /**
     * Signs API requests for this user, so keep it out of logs and responses.
     */
    private String secretKey;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
