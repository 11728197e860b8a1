/*
 * Stands for having no timetable transformations: transformTimetable returns the timetable it is
 * given. The private constructor means the single instance, shared through getInstance, is the
 * only one.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.timetable.Timetable;

public class VoidTimetableTransformations implements TimetableTransformations {

    private static final VoidTimetableTransformations INSTANCE = new VoidTimetableTransformations();

    public static TimetableTransformations getInstance() {
        return INSTANCE;
    }

    private VoidTimetableTransformations() {
    }

    @Override
    public Timetable transformTimetable(Timetable original) {
        return original;
    }

    @Override
    public String toString() {
        return "Void timetable transformations";
    }
}
