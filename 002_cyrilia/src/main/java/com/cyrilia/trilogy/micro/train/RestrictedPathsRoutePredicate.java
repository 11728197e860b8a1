/*
 * Filters routes so that only those allowing both the segment's train and its trainset are
 * accepted, both captured when the predicate is built. The description names only the restrictions
 * that are actually set and that reject these values.
 */
package com.cyrilia.trilogy.micro.train;

import com.google.common.base.Predicates;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathSegment;
import com.cyrilia.trilogy.micro.model.Route;
import com.cyrilia.trilogy.micro.model.items.signals.RoutePredicate;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

import java.util.StringJoiner;
import java.util.function.Predicate;

public class RestrictedPathsRoutePredicate implements RoutePredicate {
    public final MacroTrain train;
    public final Trainset trainset;

    public RestrictedPathsRoutePredicate(MacroTrainPathSegment segment) {
        this.train = segment.getMacroTrain();
        this.trainset = segment.getTrainset();
    }

    @Override
    public boolean accept(Route route) {
        // Both the train and the trainset restriction must allow the route.
        return route.isAllowed(train) && route.isAllowed(trainset);
    }

    @Override
    public String getUnsatisfiedPredicateDescription(Route route) {
        Predicate<MacroTrain> allowedTrainsPredicate = route.getAllowedTrainsPredicate();
        Predicate<Trainset> allowedTrainsetsPredicate = route.getAllowedTrainsetsPredicate();

        StringJoiner sj = new StringJoiner(" AND ");
        // The cast lets the java.util.function.Predicate be compared by reference with Guava's
        // alwaysTrue instance, so unrestricted routes add nothing. If neither test fails, the
        // result is an empty string; if both fail, they are joined by " AND ".
        if (allowedTrainsPredicate != (com.google.common.base.Predicate) Predicates.alwaysTrue() && !allowedTrainsPredicate.test(train)) {
            sj.add(allowedTrainsPredicate.toString());
        }
        if (allowedTrainsetsPredicate != (com.google.common.base.Predicate) Predicates.alwaysTrue() && !allowedTrainsetsPredicate.test(trainset)) {
            sj.add(allowedTrainsetsPredicate.toString());
        }
        return sj.toString();
    }
}
