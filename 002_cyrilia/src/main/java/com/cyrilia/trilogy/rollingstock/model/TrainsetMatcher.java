/*
 * A predicate over trainsets, plus the MIME type used to label its XML form.
 */
package com.cyrilia.trilogy.rollingstock.model;

import java.util.function.Predicate;

public interface TrainsetMatcher extends Predicate<Trainset> {
    
    public static final String MIME_TYPE = "text/trainsetmatcher+xml";

}
