/*
 * TrainMatcher narrowed to MacroActualTrainCourse, with no members of its own.
 */
package com.cyrilia.trilogy.simulation;

import com.cyrilia.trilogy.TrainMatcher;

public interface MacroActualTrainCourseMatcher extends TrainMatcher<MacroActualTrainCourse> {
}
