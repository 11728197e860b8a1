/*
 * Models one piece of a trainset part lying on one path edge. Its weight is prorated from the part
 * by length. Per-edge values such as gradient, adhesion, tunnel factor and radius are read from
 * the edge. The power supply and braking system are chosen by the edge from the trainset's
 * supported supplies and capabilities. Resistances combine the piece weight with MotionEquations
 * or the trainset's curve resistance.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.MotionEquations;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class StandardSimTrainsetPartFootprint implements SimTrainsetPartFootprint {

    private final SimTrainset trainset;

    private final SimTrainPathEdge edge;

    private final double length;

    private final double weight;

    public StandardSimTrainsetPartFootprint(
            final SimTrainset simTrainset, final SimTrainsetPart trainsetPart, final SimTrainPathEdge edge, final double length) {
        this.trainset = simTrainset;
        this.edge = edge;
        this.length = length;

        // Prorates weight by length: a part weighing 40 over length 20 gives a piece of length 5 a
        // weight of 10. A part length of zero makes this infinite or NaN.
        this.weight = trainsetPart.getWeight() / trainsetPart.getLength() * length;
    }

    @Override
    public double getLength() {
        return this.length;
    }

    @Override
    public double getWeight() {
        return this.weight;
    }

    @Override
    public PowerSupply getPowerSupply() {
        return this.edge.getPowerSupply(this.trainset.getSupportedPowerSupplies());
    }

    @Override
    public BrakingSystem getBrakingSystem() {
        return this.edge.getBrakingSystem(this.trainset.getCapabilities());
    }

    @Override
    public double getTunnelResistance(final double speed) {
        // Depends on speed and the edge's tunnel factor but not on the piece's weight or length.
        return MotionEquations.tunnelAdditionalResistance(speed, this.edge.getTunnelFactor());
    }

    @Override
    public double getGradientResistance() {
        // Uses this piece's prorated weight, so summing over pieces covers the whole train.
        return MotionEquations.gradientResistance(this.weight, this.edge.getGradient());
    }

    @Override
    public double getGradient() {
        return this.edge.getGradient();
    }

    @Override
    public double getCurveResistance() {
        return this.trainset.getCurveResistance(this.weight, this.edge.getRadius());
    }

    @Override
    public double getAdhesionFactor() {
        return this.edge.getAdhesion();
    }

    @Override
    public String getDescription() {
        return this.edge.toString();
    }

}
