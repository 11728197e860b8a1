package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.simulation.SimulationTimetable;

import org.openide.util.Lookup;

/**
 * Represents a single transformation applied to a complete SimulationTimetable.
 * <p>
 * An implementation can provide a different transformation for a specific
 * context by overriding {@link #forContext(Lookup)}.
 * </p>
 */
public interface SimulationTimetableTransformation {

    /**
     * MIME type of a single transformation fragment; SimulationTimetableTransformations.MIME_TYPES
     * lists it among the types a transformations document may carry.
     */
    public static final String MIME_TYPE = "text/simulation-timetable-trasformation+xml";

    /**
     * Transform the given original simulation timetable to a new simulation timetable.
     *
     * @param originalTimetable the simulation timetable to transform
     * @return a new transformed simulation timetable
     */
    public SimulationTimetable transform(SimulationTimetable originalTimetable);

    /**
     * Returns the transformation to use in the given context.
     *
     * @param context the current lookup instance
     * @return this instance by default
     */
    public default SimulationTimetableTransformation forContext(Lookup context) {
        // The context is ignored, so the same instance serves every context unless an
        // implementation overrides this.
        return this;
    }

}
