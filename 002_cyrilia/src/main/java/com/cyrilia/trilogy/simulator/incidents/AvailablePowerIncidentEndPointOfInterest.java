/*
 * Marks the point where an available power incident ends, and lifts the restriction set up by
 * AvailablePowerIncidentBeginPointOfInterest. On notify it looks at the inner trainset of the
 * train's SimTrainsetMutableProxy. If that inner trainset is a
 * MaximumAvailablePowerAwareSimTrainset, it puts the wrapped trainset back and posts an end notice
 * to any SimEventsSink in the train's lookup.
 */
package com.cyrilia.trilogy.simulator.incidents;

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

public class AvailablePowerIncidentEndPointOfInterest extends AbstractPartialDistancePointOfInterest
        implements NotifiablePointOfInterest {

    public AvailablePowerIncidentEndPointOfInterest(double partialDistance,
                                                    IncidentInstance<? extends AvailablePowerIncidentConfiguration> incidentInstance) {
        // The incident is used only for the label; unlike the begin point, no reference to it is
        // kept.
        super(partialDistance, "End " + incidentInstance.getTitle());
    }

    @Override
    public void notify(double time, Step currentStep, SimTrain simTrain) {
        SimTrainset currentTrainset = simTrain.getCurrentTrainset();

        // Unlike the begin point, a trainset that is not a proxy is ignored here instead of
        // raising an exception.
        if (currentTrainset instanceof SimTrainsetMutableProxy) {
            final SimTrainsetMutableProxy mutableTrainset = (SimTrainsetMutableProxy) currentTrainset;

            final SimTrainset realTrainset = mutableTrainset.getInner();
            if (realTrainset instanceof MaximumAvailablePowerAwareSimTrainset) {
                // Only the outermost wrapper is removed, so when restrictions are nested each end
                // point removes one layer, whichever incident added it.
                mutableTrainset.setInner(((MaximumAvailablePowerAwareSimTrainset) realTrainset).getInner());

                simTrain.lookup(SimEventsSink.class, eventsSink ->
                        eventsSink.post(new TrainNoticeEvent(simTrain, time, "End of power restriction."))
                );
            }
        }
    }
}
