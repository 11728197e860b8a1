/*
 * Finishing event for an abort: it records the given error on creation and reports isAbort as
 * true. A null or empty error makes the constructor throw, through addError.
 */
package com.cyrilia.trilogy.simulator.events;

import org.openide.util.Lookup;

public class SimAbortingEvent extends SimFinishingEvent {

    public SimAbortingEvent(double time, String error, Lookup lookup) {
        super(time, lookup);
        addError(error);
    }

    @Override
    public boolean isAbort() {
        return true;
    }
}
