/*
 * Marks the point on a train's path where an available power incident starts. When the train
 * reaches it, notify takes the train's current trainset, which must be a SimTrainsetMutableProxy.
 * It replaces the proxy's inner trainset with a MaximumAvailablePowerAwareSimTrainset that wraps
 * the previous one and is capped at the incident's configured available power. A notice describing
 * the restriction is then posted to any SimEventsSink found through the train's lookup.
 * AvailablePowerIncidentEndPointOfInterest undoes the wrapping later on.
 */
package com.cyrilia.trilogy.simulator.incidents;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.incidents.IncidentInstance;
import com.cyrilia.trilogy.simulation.incidents.templates.availablepower.AvailablePowerIncidentConfiguration;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.events.TrainNoticeEvent;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.dynamics.MaximumAvailablePowerAwareSimTrainset;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainsetMutableProxy;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiablePointOfInterest;

public class AvailablePowerIncidentBeginPointOfInterest extends AbstractPartialDistancePointOfInterest
        implements NotifiablePointOfInterest {

    /**
     * Kept so that notify can read the configured power value and its description each time the
     * point is reached.
     */
    private final IncidentInstance<? extends AvailablePowerIncidentConfiguration> incidentInstance;

    public AvailablePowerIncidentBeginPointOfInterest(double partialDistance,
                                                      IncidentInstance<? extends AvailablePowerIncidentConfiguration> incidentInstance) {
        // The point's label is the incident title prefixed with "Begin ".
        super(partialDistance, "Begin " + incidentInstance.getTitle());
        this.incidentInstance = incidentInstance;
    }

    @Override
    public void notify(double time, Step currentStep, SimTrain simTrain) {
        SimTrainset currentTrainset = simTrain.getCurrentTrainset();
        if (currentTrainset instanceof SimTrainsetMutableProxy) {
            final SimTrainsetMutableProxy mutableTrainset = (SimTrainsetMutableProxy) currentTrainset;

            final SimTrainset realTrainset = mutableTrainset.getInner();
            // The previous inner trainset is wrapped rather than replaced, so the end point can
            // restore it by removing one layer.
            MaximumAvailablePowerAwareSimTrainset availablePowerAwareSimTrainset = new MaximumAvailablePowerAwareSimTrainset(realTrainset, incidentInstance.getConfiguration().getAvailablePower());
            mutableTrainset.setInner(availablePowerAwareSimTrainset);

            simTrain.lookup(SimEventsSink.class, eventsSink ->
                    eventsSink.post(new TrainNoticeEvent(simTrain, time, "Begin of power restriction. Available power: " + incidentInstance.getConfiguration().getAvailablePowerDescription(MeasureUnitConversion.getDefault())))
            );
        } else {
            // Only a proxy can have its inner trainset swapped, so any other trainset type makes
            // notify fail with this exception.
            throw new IllegalStateException("Trainset not overridable");
        }
    }
}
