package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.timetable.Timetable;

import org.openide.util.Lookup;

/**
 * A class that contains an ordered set of TimetableTransformation.
 */
public interface TimetableTransformations {

    public static final String MIME_TYPE = "text/timetable-trasformations+xml";

    /**
     * All the MIME types a transformations document may carry, including its nested transformation
     * and matcher fragments.
     */
    public static final String[] MIME_TYPES = new String[]{
        MIME_TYPE,
        TimetableTransformation.MIME_TYPE,
        "text/trainmatcher+xml",
        "text/pathentrymatcher+xml",
        "text/trainsetmatcher+xml",
        "text/operatingperiod+xml"};

    /**
     * Performs the transformations on the given Timetable.
     *
     * @param timetable the pre-processed timetable
     * @return the transformed timetable
     */
    public Timetable transformTimetable(Timetable timetable);

    /**
     * When unspecified the priority of the trasformation is zero.
     *
     * @return the priority of this transformation
     */
    public default int getPriority() {
        // Sets have priority zero unless they override this; ordering against other sets is
        // handled by callers.
        return 0;
    }

    /**
     * Returns the transformations to use in the given context.
     *
     * @param context the current lookup instance
     * @return this instance by default
     */
    public default TimetableTransformations forContext(Lookup context) {
        return this;
    }

}
