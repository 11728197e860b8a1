/*
 * For each traffic light that the train head meets at a vertex, registers points at distances
 * measured from that vertex. These are an approach constraint before the light, the light's own
 * constraint at it, and a speed-release point and a cleared point after it. The simulated light
 * comes from the SimEntityFactory in the context lookup. Its proceed speed and current yellow time
 * set the length of the approach zone.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.micro.model.items.signals.TrafficLight;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimTrafficLight;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import java.util.Optional;

import org.openide.util.Lookup;

public class TrafficLightPointOfInterestProvider
        implements AbsoluteDistanceVertexPointOfInterestProvider {

    @Override
    public boolean isInterestedIn(
            POIDetectionPosition position, SimVertex vertex,
            SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge) {
        return position == POIDetectionPosition.HEAD &&
               vertex.getSignal(TrafficLight.class).isPresent();
    }

    @Override
    public void createPOIFor(
            POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge,
            SimTrainPathEdge outgoingEdge, SimTrain train, SimTrainset trainset, Lookup context,
            AbsoluteDistancePointsOfInterestRegistry registry) {
        Optional<TrafficLight> signal = vertex.getSignal(TrafficLight.class);

        if (signal.isPresent() && position == POIDetectionPosition.HEAD) {
            TrafficLight trafficLight = signal.get();

            SimEntityFactory factory = context.lookup(SimEntityFactory.class);
            SimTrafficLight simTrafficLight = factory.createEntityFor(trafficLight, SimTrafficLight.class);
            // The approach length is proceed speed times yellow time plus 20%. For example, speed
            // 10 and yellow time 5 give 10 * 5 * 1.2 = 60, which is registered at -60, before the
            // light.
            double approachDistance = simTrafficLight.getProceedSpeed() *
                                      simTrafficLight.getCurrentYellowTime()   * 1.2;

            registry.register(-approachDistance, distance -> new TrafficLightApproachPointOfInterest(distance, simTrafficLight));
            registry.register(0.0, distance -> new TrafficLightPointOfInterest(distance, simTrafficLight));
            // With release at the train head, the release point sits at the release distance.
            // Otherwise the trainset length is added; for example, release distance 50 and length
            // 200 put it at 250.
            if (trafficLight.isReleaseAtTrainHead()) {
                registry.register(trafficLight.getReleaseDistance(), distance -> new TrafficLightSpeedReleasePointOfInterest(distance, simTrafficLight));
            } else {
                registry.register(trafficLight.getReleaseDistance() + trainset.getLength(), distance -> new TrafficLightSpeedReleasePointOfInterest(distance, simTrafficLight));
            }
            // The cleared point always uses the release distance plus the trainset length,
            // whatever the head-release setting is.
            registry.register(trafficLight.getReleaseDistance() + trainset.getLength(), distance -> new TrafficLightClearedPointOfInterest(distance, simTrafficLight));

        } else {
            // Reached only in the cases where isInterestedIn returns false.
            throw new IllegalArgumentException(
                    "Arguments are not interesting to this PointOfInterestProvider");
        }
    }
}
