package com.cyrilia.trilogy.simulator.incidents;

import com.cyrilia.trilogy.simulation.incidents.IncidentInstance;
import com.cyrilia.trilogy.simulation.incidents.templates.DriverInitiatedBrakingConfiguration;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiablePointOfInterest;

import java.util.function.Consumer;

/**
 * POI that performs a driver initiated braking.
 */
public class DriverInitiatedBrakingPointOfInterest extends AbstractPartialDistancePointOfInterest
        implements NotifiablePointOfInterest {

    private final IncidentInstance<? extends DriverInitiatedBrakingConfiguration> incidentInstance;
    private final double brakingPerformance;
    private final double targetSpeed;
    /**
     * Release speed and route release time are boxed, so null means the value is not configured.
     */
    private final Double releaseSpeed;
    private final int waitTime;
    private final Integer routeReleaseTime;
    private final Consumer<Double> callback;

    /**
     * Creates a new driver initiated braking Point Of Interest.
     *  @param partialDistance    the position offset in the edge in meters.
     * @param incidentInstance   the event to execute in the POI.
     * @param callback           the callback to execute when the driver starts braking.
     */
    public DriverInitiatedBrakingPointOfInterest(final double partialDistance,
                                                 final IncidentInstance<? extends DriverInitiatedBrakingConfiguration> incidentInstance,
                                                 final Consumer<Double> callback) {
        super(partialDistance, "Trigger " + incidentInstance.getTitle());
        this.incidentInstance = incidentInstance;
        final DriverInitiatedBrakingConfiguration configuration = incidentInstance.getConfiguration();
        // The configured performance is a percentage turned into a fraction, e.g. 80 becomes 0.8.
        this.brakingPerformance = configuration.getTriggerTrainBrakingPerformance() / 100d;
        this.targetSpeed = configuration.getTriggerTrainTargetSpeed();
        this.releaseSpeed = configuration.getTriggerTrainReleaseSpeed();
        this.waitTime = configuration.getTriggerTrainWaitTime();
        this.routeReleaseTime = configuration.getRoutesReleaseTime();
        this.callback = callback;
    }

    @Override
    public void notify(double time, Step currentStep, SimTrain simTrain) {
        // Notification only hands the trigger time to the callback; the braking itself is driven
        // by whoever reads the getters.
        this.callback.accept(time);
    }

    /**
     * Getter.
     *
     * @return the incidentInstance.
     */
    public IncidentInstance<? extends DriverInitiatedBrakingConfiguration> getIncidentInstance() {
        return incidentInstance;
    }

    /**
     * Getter.
     *
     * @return the brakingPerformance.
     */
    public double getBrakingPerformance() {
        return brakingPerformance;
    }

    /**
     * Getter.
     *
     * @return the targetSpeed.
     */
    public double getTargetSpeed() {
        return targetSpeed;
    }

    /**
     * Getter.
     *
     * @return the releaseSpeed.
     */
    public Double getReleaseSpeed() {
        return releaseSpeed;
    }

    /**
     * Getter.
     *
     * @return the wait time.
     */
    public int getWaitTime() {
        return this.waitTime;
    }

    /**
     * Getter.
     *
     * @return the routeReleaseTime.
     */
    public Integer getRouteReleaseTime() {
        return routeReleaseTime;
    }

    /**
     * Getter for the title of the incident for this point of interest.
     * @return the incident title.
     */
    public String getIncidentTitle() {
        return this.incidentInstance.getTitle();
    }

}
