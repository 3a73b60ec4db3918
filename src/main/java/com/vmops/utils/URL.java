package com.vmops.utils;

/**
 * Builds an absolute portal URL: scheme, host, optional port, context path, path and query parameters.
 */
public class URL {

    private final String host;

    private final int port;

    private final String contextPath;

    private final String path;

    private final boolean secure;

    private final StringBuilder query = new StringBuilder();

    /**
     * @param port the port, 0 for the scheme's default (left out of the URL)
     * @param secure true for https, false for http
     */
    public URL(String host, int port, String contextPath, String path, boolean secure) {
        this.host = host;
        this.port = port;
        this.contextPath = contextPath;
        this.path = path;
        this.secure = secure;
    }

    /**
     * Appends a query parameter; parameters keep the order in which they are added.
     */
    public void addParam(String name, Object value) {
        // Name and value are not URL-encoded, and a null value prints as null.
        query.append(query.length() == 0 ? '?' : '&').append(name).append('=').append(value);
    }

    @Override
    public String toString() {
        StringBuilder url = new StringBuilder(secure ? "https://" : "http://").append(host);
        if (port != 0) {
            url.append(':').append(port);
        }
        // contextPath and path are joined as given, so each needs its own leading slash: /portal
        // and /home give /portal/home.
        return url.append(contextPath).append(path).append(query).toString();
    }
}
