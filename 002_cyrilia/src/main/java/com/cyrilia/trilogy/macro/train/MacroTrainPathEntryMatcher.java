/*
 * Marks predicates over train path entries and names the MIME type for their XML form.
 */
package com.cyrilia.trilogy.macro.train;

import java.util.function.Predicate;

public interface MacroTrainPathEntryMatcher extends Predicate<MacroTrainPathEntry> {

    String MIME_TYPE = "text/pathentrymatcher+xml";

}
