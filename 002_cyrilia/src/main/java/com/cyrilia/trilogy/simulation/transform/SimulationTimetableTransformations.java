package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.simulation.SimulationTimetable;

import org.openide.util.Lookup;

/**
 * A class that contains an ordered set of SimulationTimetableTransformation.
 */
public interface SimulationTimetableTransformations {

    /**
     * MIME type of the whole transformations document; it comes first in MIME_TYPES, followed by
     * the fragment types it may nest.
     */
    public static final String MIME_TYPE = "text/simulation-timetable-trasformations+xml";

    /**
     * All the MIME types a transformations document may carry, including its nested transformation
     * and matcher fragments.
     */
    public static final String[] MIME_TYPES = new String[]{
        MIME_TYPE,
        SimulationTimetableTransformation.MIME_TYPE,
        "text/trainmatcher+xml",
        "text/pathentrymatcher+xml",
        "text/trainsetmatcher+xml",
        "text/operatingperiod+xml"};

    /**
     * Performs the transformations on the given SimulationTimetable.
     *
     * @param timetable the pre-processed simulation timetable
     * @return the transformed simulation timetable
     */
    public SimulationTimetable transformTimetable(SimulationTimetable timetable);

    /**
     * When unspecified the priority of the trasformation is zero.
     *
     * @return the priority of this transformation
     */
    public default int getPriority() {
        return 0;
    }

    /**
     * Returns the transformations to use in the given context.
     *
     * @param context the current lookup instance
     * @return this instance by default
     */
    public default SimulationTimetableTransformations forContext(Lookup context) {
        // Returns itself unchanged; composites such as SimulationTimetableTransformationsList
        // override this to resolve each member for the context.
        return this;
    }

}
