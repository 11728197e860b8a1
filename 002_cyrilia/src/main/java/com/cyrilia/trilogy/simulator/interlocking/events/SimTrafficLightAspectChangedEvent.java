/*
 * Records the time, a simulated traffic light and the aspect it now shows. It has no previous
 * aspect, and each value is returned exactly as passed to the constructor.
 */
package com.cyrilia.trilogy.simulator.interlocking.events;

import com.cyrilia.trilogy.micro.model.items.signals.TrafficLight;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimTrafficLight;

public class SimTrafficLightAspectChangedEvent {

    private final double time;
    private final SimTrafficLight trafficLight;
    private final TrafficLight.TrafficLightAspect aspect;

    public SimTrafficLightAspectChangedEvent(double time, SimTrafficLight trafficLight,
            TrafficLight.TrafficLightAspect aspect) {
        this.time = time;
        this.trafficLight = trafficLight;
        this.aspect = aspect;
    }

    public double getTime() {
        return time;
    }

    public SimTrafficLight getTrafficLight() {
        return trafficLight;
    }

    public TrafficLight.TrafficLightAspect getAspect() {
        return aspect;
    }
}
