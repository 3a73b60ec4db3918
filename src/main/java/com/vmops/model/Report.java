package com.vmops.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A generated report: a title, chart data as JavaScript-escaped JSON, and display attributes.
 */
public class Report {

    private final String title;

    private final String data;

    /**
     * Never null; getAttributes hands out this map itself, so callers set display attributes by
     * writing into it.
     */
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public Report(String title, String data) {
        this.title = title;
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
