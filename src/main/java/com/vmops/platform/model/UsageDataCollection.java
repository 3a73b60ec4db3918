package com.vmops.platform.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of usage records and the marker to continue the collection from.
 */
public class UsageDataCollection {

    private final List<UsageData> usageDataList = new ArrayList<UsageData>();

    /**
     * The collector presets this to the caller's marker, so an empty batch hands back the same
     * marker.
     */
    private String lastMarker;

    /**
     * @return the records of the batch, never null; empty when nothing is left to collect
     */
    public List<UsageData> getUsageDataList() {
        return usageDataList;
    }

    /**
     * @return the marker after the last record of this batch
     */
    public String getLastMarker() {
        return lastMarker;
    }

    public void setLastMarker(String lastMarker) {
        this.lastMarker = lastMarker;
    }
}
