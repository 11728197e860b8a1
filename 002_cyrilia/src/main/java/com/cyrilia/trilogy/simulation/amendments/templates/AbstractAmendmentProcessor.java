/*
 * Base for amendment processors that are bound to one configuration type T. The public isSupported
 * first checks that the instance's configuration is a T, then defers to a typed hook that accepts
 * every such configuration by default. The public applyAmendment casts the configuration and calls
 * a typed abstract method. SingleTransformation implements that typed method by building one
 * timetable transformation, binding it to the lookup context and running it on the input
 * timetable. Both public entry points are final, so subclasses can customize behaviour only
 * through the typed methods.
 */
package com.cyrilia.trilogy.simulation.amendments.templates;

import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.amendments.AmendmentConfiguration;
import com.cyrilia.trilogy.simulation.amendments.AmendmentEventLogger;
import com.cyrilia.trilogy.simulation.amendments.AmendmentInstance;
import com.cyrilia.trilogy.simulation.amendments.AmendmentProcessor;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformation;

import org.openide.util.Lookup;

public abstract class AbstractAmendmentProcessor<T extends AmendmentConfiguration>
        implements AmendmentProcessor {

    /**
     * This class token is used both for the instance check and for the casts, so it must match T
     * exactly.
     */
    protected final Class<T> configurationClass;

    public AbstractAmendmentProcessor(Class<T> configurationClass) {
        this.configurationClass = configurationClass;
    }

    @Override
    public final boolean isSupported(AmendmentInstance amendmentInstance) {
        // The isInstance test short-circuits the expression, so the typed overload only ever
        // receives a T. A null configuration yields false, because isInstance(null) is false.
        return configurationClass.isInstance(amendmentInstance.getConfiguration()) &&
                isSupported(configurationClass.cast(amendmentInstance.getConfiguration()));
    }

    protected boolean isSupported(T amendmentConfiguration) {
        return true;
    }

    @Override
    public final SimulationTimetable applyAmendment(SimulationTimetable input,
                                                    AmendmentInstance amendmentInstance,
                                                    AmendmentEventLogger eventLogger,
                                                    Lookup context) {
        // Class.cast throws ClassCastException when the configuration is not a T. Callers
        // therefore depend on isSupported having returned true first.
        return applyAmendment(input, amendmentInstance, configurationClass.cast(amendmentInstance.getConfiguration()), eventLogger, context);
    }

    protected abstract SimulationTimetable applyAmendment(SimulationTimetable input,
                                                          AmendmentInstance amendmentInstance,
                                                          T configuration,
                                                          AmendmentEventLogger eventLogger,
                                                          Lookup context);

    /**
     * Convenience implementation when the processor is implemented using a single {@link SimulationTimetableTransformation}.
     */
    public static abstract class SingleTransformation<T extends AmendmentConfiguration> extends AbstractAmendmentProcessor<T> {

        public SingleTransformation(Class<T> configurationClass) {
            super(configurationClass);
        }

        @Override
        public final SimulationTimetable applyAmendment(SimulationTimetable input,
                                                        AmendmentInstance amendmentInstance,
                                                        T configuration,
                                                        AmendmentEventLogger eventLogger,
                                                        Lookup context) {
            // The configuration is cast again from the instance rather than taken from the
            // parameter; both are the same object when reached through the outer applyAmendment.
            // The transformation is bound to the context before transform runs on the input.
            return createTransformation(amendmentInstance, configurationClass.cast(amendmentInstance.getConfiguration()), eventLogger)
                                .forContext(context)
                                .transform(input);
        }

        protected abstract SimulationTimetableTransformation createTransformation(AmendmentInstance amendmentInstance,
                                                                                  T configuration,
                                                                                  AmendmentEventLogger eventLogger);

    }

}
