/*
 * Supplies a TimetableTransformations instance each time it is called.
 */
package com.cyrilia.trilogy.simulator;

import com.cyrilia.trilogy.timetable.transform.TimetableTransformations;

public interface TimetableTransformationsFactory {
    TimetableTransformations createTimetableTransformations();
}
