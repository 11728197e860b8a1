package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.cyrilia.trilogy.micro.model.items.signals.TrafficLight;

/**
 * Receives aspect changes of a SimTrafficLight; oldAspect is null on the first call, which comes
 * from the constructor.
 */
public interface SimTrafficLightAspectListener {

    /**
     * {@link com.cyrilia.trilogy.simulator.interlocking.signals.SimTrafficLight} Aspect has changed
     *
     * @param trafficLight traffic light for which the aspect has changed
     * @param time         time of the change
     * @param oldAspect    old aspect
     * @param newAspect    new aspect
     */
    void aspectChanged(SimTrafficLight trafficLight, double time, TrafficLight.TrafficLightAspect oldAspect, TrafficLight.TrafficLightAspect newAspect);
}
