/*
 * A constraint at a partial distance marking where the train's movement authority ends.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.train.SimTrainStateQuery;

public class EndOfMovementAuthorityPointOfInterest extends AbstractPartialDistancePointOfInterest implements Constraint {
    public EndOfMovementAuthorityPointOfInterest(double offset) {
        super(offset, "End of Authority");
    }

    public EndOfMovementAuthorityPointOfInterest(double offset, String description) {
        super(offset, description);
    }

    @Override
    public boolean isMet(SimTrainStateQuery state) {
        return false;
    }
}
