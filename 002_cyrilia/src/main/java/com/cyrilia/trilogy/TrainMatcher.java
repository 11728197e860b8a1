/*
 * Predicate over trains, with a MIME type constant declared for matchers in XML form.
 */
package com.cyrilia.trilogy;

import java.util.function.Predicate;

public interface TrainMatcher<T extends Train> extends Predicate<T> {

    public final static String MIME_TYPE = "text/trainmatcher+xml";

}
