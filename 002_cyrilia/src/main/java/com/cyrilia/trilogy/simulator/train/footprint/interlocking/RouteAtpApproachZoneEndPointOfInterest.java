package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mark the end of the ATP Approach Zone that starts with a {@link RouteAtpApproachZoneStartConstraint} POI.
 */
public class RouteAtpApproachZoneEndPointOfInterest extends AbstractPartialDistancePointOfInterest {
    /**
     * Carries no behaviour beyond its offset and description.
     */
    private static final Logger logger = LoggerFactory.getLogger(RouteAtpApproachZoneEndPointOfInterest.class);

    public RouteAtpApproachZoneEndPointOfInterest(double offset, String description) {
        super(offset, description);
    }
}
