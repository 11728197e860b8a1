package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.timetable.Timetable;

import org.openide.util.Lookup;

/**
 * Represents a single transformation applied to a complete Timetable.
 * <p>
 * An implementation can provide a different transformation for a specific
 * context by overriding {@link #forContext(Lookup)}.
 * </p>
 */
public interface TimetableTransformation {

    public static final String MIME_TYPE = "text/timetable-trasformation+xml";

    /**
     * Transform the given original timetable to a new timetable.
     *
     * @param originalTimetable the timetable to transform
     * @return a new transformed timetable
     */
    public Timetable transform(Timetable originalTimetable);

    /**
     * Returns the transformation to use in the given context.
     *
     * @param context the current lookup instance
     * @return this instance by default
     */
    public default TimetableTransformation forContext(Lookup context) {
        // Context-free transformations return themselves; overriding lets a transformation resolve
        // settings from the lookup.
        return this;
    }

}
