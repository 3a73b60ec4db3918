/*
 * Converts objects to JSON text and back through one shared Jackson ObjectMapper, which is left
 * unconfigured and can be used from many threads.
 */
package com.vmops.utils;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Converts objects to and from JSON text.
 */
public final class JSONUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JSONUtils() {
    }

    public static String toJSONString(Object object) throws IOException {
        return MAPPER.writeValueAsString(object);
    }

    public static <T> T fromJSONString(String json, Class<T> type) throws IOException {
        return MAPPER.readValue(json, type);
    }
}
