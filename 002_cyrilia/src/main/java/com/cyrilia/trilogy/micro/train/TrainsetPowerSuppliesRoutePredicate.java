/*
 * Accepts a route when any of the trainset's supported power supplies, captured once at
 * construction, is available on it.
 */
package com.cyrilia.trilogy.micro.train;

import com.cyrilia.trilogy.macro.train.MacroTrainPathSegment;
import com.cyrilia.trilogy.micro.model.Route;
import com.cyrilia.trilogy.micro.model.items.signals.RoutePredicate;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;

import java.util.Collection;
import java.util.StringJoiner;

public class TrainsetPowerSuppliesRoutePredicate implements RoutePredicate {
    public final MacroTrainPathSegment segment;
    private final Collection<PowerSupply> supportedPowerSupplies;

    public TrainsetPowerSuppliesRoutePredicate(MacroTrainPathSegment segment) {
        this.segment = segment;
        this.supportedPowerSupplies = segment.getTrainset().getSupportedPowerSupplies();
    }

    @Override
    public boolean accept(Route route) {
        return route.isAnyPowerSupplyAvailable(this.supportedPowerSupplies);
    }

    @Override
    public String getUnsatisfiedPredicateDescription(Route route) {
        // Lists the name of every supported power supply, without filtering by route; an empty
        // collection gives only the prefix.
        StringJoiner sj = new StringJoiner(", ", "Missing power supplies: ", "");
        for (PowerSupply supportedPowerSupply : supportedPowerSupplies) {
            sj.add(supportedPowerSupply.getName());
        }
        return sj.toString();
    }
}
