package com.cyrilia.trilogy.ant;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimStepEvent;

import org.openide.util.Lookup;

/**
 * Ant type that, once simulator listeners are registered, stops a simulation when a shared
 * CancellationFlag is raised. The flag is looked up by reference name at registration time, not
 * when the type is configured. A listener is then subscribed to simulation step events and aborts
 * the current step with the flag's reason. A reference that does not hold a CancellationFlag makes
 * registration fail with an IllegalStateException.
 */
public class CancellationOutputType
    extends GlobalOutputType
    implements SimEventsListenerRegistrar {

    private String flagReference;

    public void setFlagReference(String flagReference) {
        this.flagReference = flagReference;
    }

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        Object maybeCancellationFlag = getProject().getReference(flagReference);
        if (maybeCancellationFlag instanceof CancellationFlag) {
            CancellationFlag cancellationFlag = (CancellationFlag) maybeCancellationFlag;
            CancellationOutput cancellationOutput = new CancellationOutput(cancellationFlag);
            registry.register(cancellationOutput);
        } else {
            throw new IllegalStateException("Reference '" + flagReference + "' is not a CancellationFlag");
        }
    }

    /**
     * Checks the flag on every step event, so cancelling from another thread takes effect at the
     * next step.
     */
    private static class CancellationOutput {

        private final CancellationFlag cancellationFlag;

        public CancellationOutput(CancellationFlag cancellationFlag) {
            this.cancellationFlag = cancellationFlag;
        }

        @Subscribe
        public void checkForCancellation(SimStepEvent event) {
            if (cancellationFlag.get()) {
                event.abort(cancellationFlag.getReason());
            }
        }
    }
}
