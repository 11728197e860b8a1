/*
 * Accepts a route when its effective maximum allowed trainset length is at least the segment
 * trainset's length, which is read once at construction.
 */
package com.cyrilia.trilogy.micro.train;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrainPathSegment;
import com.cyrilia.trilogy.micro.model.Route;
import com.cyrilia.trilogy.micro.model.items.signals.RoutePredicate;

public class TrainsetLengthRoutePredicate implements RoutePredicate {
    public final MacroTrainPathSegment segment;
    public final double trainsetLength;

    public TrainsetLengthRoutePredicate(MacroTrainPathSegment segment) {
        this.segment = segment;
        this.trainsetLength = segment.getTrainset().getLength();
    }

    @Override
    public boolean accept(Route route) {
        // Equal lengths pass: with a limit of 400 a trainset of 400 is accepted and one of 401 is
        // rejected.
        return route.getEffectiveMaximumAllowedTrainsetLength() >= trainsetLength;
    }

    @Override
    public String getUnsatisfiedPredicateDescription(Route route) {
        // Reports the route's limit, which is given in metres, formatted by the default measure
        // unit conversion; the trainset's own length is not included.
        return String.format("Max trainset length: %s", MeasureUnitConversion.getDefault().displayText(route.getEffectiveMaximumAllowedTrainsetLength(), "m"));
    }
}
