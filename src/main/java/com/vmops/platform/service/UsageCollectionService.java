package com.vmops.platform.service;

import java.util.Date;

import com.vmops.platform.exception.UsageCollectionException;
import com.vmops.platform.model.UsageDataCollection;

/**
 * Reads usage records from the cloud platform in batches.
 */
public interface UsageCollectionService {

    /**
     * @param lastMarker the marker returned by the previous batch, "0" to start from the beginning
     * @param upTo only records that end at or before this date are collected
     * @return the next batch; its list is empty when no record is left
     */
    UsageDataCollection collect(String lastMarker, Date upTo) throws UsageCollectionException;
}
