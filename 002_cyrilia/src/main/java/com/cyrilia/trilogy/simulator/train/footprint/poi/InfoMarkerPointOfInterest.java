/*
 * A point of interest that holds a non-null info marker at a partial distance, with a description
 * built from the marker's toString.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.micro.model.InfoMarker;

public class InfoMarkerPointOfInterest extends AbstractPartialDistancePointOfInterest {

    private final InfoMarker infoMarker;

    public InfoMarkerPointOfInterest(double offset, InfoMarker infoMarker) {
        super(offset, "Info marker " + infoMarker.toString());
        this.infoMarker = Preconditions.checkNotNull(infoMarker, "infoMarker must be non-null");
    }

    public InfoMarker getInfoMarker() {
        return infoMarker;
    }
}
