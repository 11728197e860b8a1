/*
 * Holds a train protection balise with its distance along a route. Both values are fixed at
 * construction, and toString delegates to the balise.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.micro.model.items.signals.TrainProtectionBalise;

public class RouteTrainProtectionBalise
{
    private final TrainProtectionBalise balise;
    private final double distance;

    protected RouteTrainProtectionBalise(TrainProtectionBalise balise, double distance)
    {
        this.balise = balise;
        this.distance = distance;
    }

    /**
     * Returns the wrapped balise despite the method name.
     */
    public TrainProtectionBalise getSignal()
    {
        return balise;
    }

    public double getDistance()
    {
        return distance;
    }

    @Override
    public String toString()
    {
        return balise.toString();
    }
}
