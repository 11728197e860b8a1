/*
 * A plain positioned marker for a cleared signal, holding only an offset and a description. It
 * declares no notification or constraint behaviour of its own.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignalClearedPointOfInterest extends AbstractPartialDistancePointOfInterest {

    private static final Logger logger = LoggerFactory.getLogger(SignalClearedPointOfInterest.class);

    public SignalClearedPointOfInterest (double offset, String description) {
        super(offset, description);
    }
}
