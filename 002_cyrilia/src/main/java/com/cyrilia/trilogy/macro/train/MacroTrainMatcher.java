/*
 * Fixes TrainMatcher's type parameter to MacroTrain, giving macro-train matchers one named type.
 */
package com.cyrilia.trilogy.macro.train;

import com.cyrilia.trilogy.TrainMatcher;

public interface MacroTrainMatcher extends TrainMatcher<MacroTrain> {

}
