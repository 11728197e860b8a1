package com.cyrilia.trilogy.micro.model;

import com.google.common.base.Predicates;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.common.traversal.Relationship;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.regulations.capabilities.RequiredCapabilities;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

import java.util.Collection;
import java.util.function.Predicate;

/**
 * Represents a defined route in the infrastructure.
 *
 */
public interface Route extends Relationship<StopSignal, Route>, Path<Vertex, Edge> {

    /**
     * Gets the name of this route.
     *
     * @return the name of this route
     */
    public String getName();

    /**
     * Declares the priority of this route.
     */
    public int getPriority();

    public Vertex getStartingVertex();

    /**
     * Gets a predicate on MacroTrain that must be fulfilled to allow to travel
     * along this micro route.
     *
     * @return a predicate.
     */
    public default Predicate<MacroTrain> getAllowedTrainsPredicate() {
        // By default every train is allowed.
        return Predicates.alwaysTrue();
    }

    /**
     * Gets a predicate on Trainset that must be fulfilled to allow a train
     * with a given Trainset to travel along this route.
     *
     * @return a predicate.
     */
    default public Predicate<Trainset> getAllowedTrainsetsPredicate() {
        return Predicates.alwaysTrue();
    }

    /**
     * Equivalent to testing the predicate returned by getAllowedTrainsPredicate, so overriding
     * that predicate also changes this result.
     */
    public default boolean isAllowed(MacroTrain train) {
        return getAllowedTrainsPredicate().test(train);
    }

    public default boolean isAllowed(Trainset trainset) {
        return getAllowedTrainsetsPredicate().test(trainset);
    }

    /**
     * Gets the maximum allowed trainset length in this route.
     *
     * @return the maximum allowed trainset length
     */
    public double getEffectiveMaximumAllowedTrainsetLength();

    /**
     * Gets the required Trainsets capabilities to enter this Route.
     *
     * @return a set of RequiredCapability
     */
    public RequiredCapabilities getRequiredTrainsetCapabilities();

    /**
     * Determines whether at least one of the PowerSupply listed in parameter is
     * available in the entire route.
     *
     * @param powerSupplies the power supplies to look for
     * @return whether one of the listed PowerSupply is available in the route
     */
    public boolean isAnyPowerSupplyAvailable(Collection<PowerSupply> powerSupplies);

}
