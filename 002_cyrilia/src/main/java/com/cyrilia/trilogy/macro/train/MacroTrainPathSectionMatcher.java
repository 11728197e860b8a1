/*
 * A predicate that accepts or rejects a whole train path section.
 */
package com.cyrilia.trilogy.macro.train;

import java.util.function.Predicate;

public interface MacroTrainPathSectionMatcher extends Predicate<MacroTrainPathSection<MacroTrainPathEntry>> {
}
