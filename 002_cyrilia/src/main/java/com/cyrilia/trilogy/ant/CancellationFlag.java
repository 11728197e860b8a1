/*
 * Holds a one-way cancellation switch with a reason, readable as a Boolean supplier. Once cancel
 * is called, get returns true for good. The reason is null before any cancel.
 */
package com.cyrilia.trilogy.ant;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

public class CancellationFlag implements Supplier<Boolean> {

    private final AtomicBoolean flag = new AtomicBoolean();

    private String reason;

    @Override
    public Boolean get() {
        return flag.get();
    }

    /**
     * Uses the fixed reason "Cancelled".
     */
    public void cancel() {
        flag.set(true);
        reason = "Cancelled";
    }

    public void cancel(String reason) {
        flag.set(true);
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
