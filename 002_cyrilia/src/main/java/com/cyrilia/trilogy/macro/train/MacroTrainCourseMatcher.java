/*
 * Declares the matcher type for train courses, with a MIME type constant for its XML form.
 */
package com.cyrilia.trilogy.macro.train;

import com.cyrilia.trilogy.TrainMatcher;

public interface MacroTrainCourseMatcher extends TrainMatcher<MacroTrainCourse> {
    public static final String MIME_TYPE = "text/traincoursematcher+xml";
}
