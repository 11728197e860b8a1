/*
 * Directed edge of a train's path. It exposes length, speed limits, track properties, end
 * vertices, and power supply and braking lookups. Trains occupy, free, lock and unlock it through
 * its methods.
 */
package com.cyrilia.trilogy.simulator.train.footprint;

import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.capabilities.SuppliedCapabilities;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.simulation.state.SimulationEdgeDirectionReference;
import com.cyrilia.trilogy.simulator.ReferenceableSimEntity;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collection;

public interface SimTrainPathEdge extends ReferenceableSimEntity<SimulationEdgeDirectionReference> {
    String getName();

    String getDescription();

    double getLength();

    double getMaxTrainSpeed();

    double getMaxTrackSpeed();

    double getTunnelFactor();

    double getGradient();

    double getRadius();

    /**
     * Boxed Double, unlike the primitive getters around it.
     */
    Double calculateKmPoint(double distance);

    double getAdhesion();

    SimVertex getStartingVertex();

    SimVertex getEndingVertex();

    PowerSupply getPowerSupply(Collection<PowerSupply> powerSupplies);

    BrakingSystem getBrakingSystem(SuppliedCapabilities capabilities);

    void occupy(double firstEdgeOffset, SimTrain train);

    void free(double lastEdgeOffset, SimTrain train);

    void lock(double absoluteDistance, SimTrain train);

    void unlock(double absoluteDistance, SimTrain train);

    /**
     * Compares vertices by reference: true only when this edge begins at the same vertex object
     * where other ends, meaning this edge directly follows other. FastSimTrainFootprint checks
     * each new head edge this way.
     */
    default boolean isNextTo(SimTrainPathEdge other) {
        return this.getStartingVertex() == other.getEndingVertex();
    }
}
