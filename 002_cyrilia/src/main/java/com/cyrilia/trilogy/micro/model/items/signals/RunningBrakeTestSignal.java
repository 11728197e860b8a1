package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Vertex;

/**
 * Where trains make a running brake test: they brake at the given performance (percent) for a
 * duration (seconds) or a speed loss (m/s), once at a minimum speed or within a maximum distance.
 */
public class RunningBrakeTestSignal extends ConditionallyEnabledSignal {

    /**
     * Primitive, so it is 0 when not set. The other values are boxed and stay null when not given.
     */
    private double brakingPerformance;

    private Double duration;

    private Double speedLoss;

    private Double minimumSpeed;

    private Double maximumDistance;

    public RunningBrakeTestSignal(MicroModel model, Vertex vertex) {
        super(model, vertex);
    }

    public RunningBrakeTestSignal(RunningBrakeTestSignal o) {
        // Boxed values are shared as they are; Double is immutable, so the copy stays independent.
        super(o);
        brakingPerformance = o.brakingPerformance;
        duration = o.duration;
        speedLoss = o.speedLoss;
        minimumSpeed = o.minimumSpeed;
        maximumDistance = o.maximumDistance;
    }

    public double getBrakingPerformance() {
        return brakingPerformance;
    }

    public Double getDuration() {
        return duration;
    }

    public Double getSpeedLoss() {
        return speedLoss;
    }

    public Double getMinimumSpeed() {
        return minimumSpeed;
    }

    public Double getMaximumDistance() {
        return maximumDistance;
    }
}
