/*
 * Pre-start lifecycle event that any listener can veto. A non-null reason marks it aborted, so
 * abort(null) clears an earlier veto.
 */
package com.cyrilia.trilogy.simulator.events;

import org.openide.util.Lookup;

public class SimStartingEvent extends SimLifecycleEvent {
    private String abortReason;

    public SimStartingEvent(Lookup lookup) {
        super(lookup);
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
