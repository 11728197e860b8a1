/*
 * Lifecycle event for one simulation step at a given time, which listeners may abort with a
 * reason.
 */
package com.cyrilia.trilogy.simulator.events;

import org.openide.util.Lookup;

public final class SimStepEvent extends SimLifecycleEvent {
    private final double time;
    private String abortReason;

    public SimStepEvent(double time, Lookup lookup) {
        super(lookup);
        this.time = time;
    }

    public double getTime() {
        return time;
    }

    /**
     * Stores the reason "Cancelled". A later abort call replaces the earlier reason, and
     * abort(null) leaves the step not aborted.
     */
    public void abort() {
        this.abortReason = "Cancelled";
    }

    public void abort(String reason) {
        this.abortReason = reason;
    }

    public boolean isAborted() {
        return abortReason != null;
    }

    public String getAbortReason() {
        return abortReason;
    }
}
