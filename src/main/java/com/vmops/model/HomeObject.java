package com.vmops.model;

/**
 * What the home page shows a user: the numbers of virtual machines running, stopped and in all.
 */
public class HomeObject {

    private final Integer runningInstances;

    private final Integer stoppedInstances;

    public HomeObject(int runningInstances, int stoppedInstances) {
        this.runningInstances = runningInstances;
        this.stoppedInstances = stoppedInstances;
    }

    public Integer getRunningInstances() {
        return runningInstances;
    }

    public Integer getStoppedInstances() {
        return stoppedInstances;
    }

    /**
     * Computed on each call, so it always matches the two counts; for example, 3 running and 2
     * stopped gives 5.
     */
    public Integer getInstances() {
        return runningInstances + stoppedInstances;
    }
}
