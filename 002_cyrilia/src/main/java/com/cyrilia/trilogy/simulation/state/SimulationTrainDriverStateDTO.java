/*
 * Mutable record of what a train driver is currently doing, plus a free-text detail; it starts
 * idle. Equality compares both fields, while the default-state check looks at the status alone.
 */
package com.cyrilia.trilogy.simulation.state;

import java.util.Objects;

/**
 * State of a train driver: what the driver is doing and a longer description of it.
 */
public class SimulationTrainDriverStateDTO implements SimulationEntityStateDTO {

    /**
     * What the driver is doing.
     */
    public enum DriverStatus implements SimulationEntityStatus {
        IDLE,
        STOPPED_AT_STATION,
        STOPPED_AT_SIGNAL,
        ACCELERATING,
        CRUISING,
        COASTING,
        SLOWING,
        BRAKING,
        DRIVER_INITIATED_BRAKING,
        RUNNING_BRAKE_TEST
    }

    private static final long serialVersionUID = 1L;

    /**
     * Starts at IDLE, so a new state reports isInDefaultState as true.
     */
    private DriverStatus status = DriverStatus.IDLE;
    /**
     * Null until set; equals treats a null and an empty text as different.
     */
    private String extendedStatus;

    public DriverStatus getStatus() {
        return status;
    }

    /**
     * Accepts null without any check; a null status makes isInDefaultState false.
     */
    public void setStatus(DriverStatus status) {
        this.status = status;
    }

    public String getExtendedStatus() {
        return extendedStatus;
    }

    public void setExtendedStatus(String extendedStatus) {
        this.extendedStatus = extendedStatus;
    }

    /**
     * An idle driver is the default state.
     */
    @Override
    public boolean isInDefaultState() {
        // Ignores extendedStatus, so an idle driver with a detail text still counts as the default
        // state.
        return status == DriverStatus.IDLE;
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, extendedStatus);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final SimulationTrainDriverStateDTO other = (SimulationTrainDriverStateDTO) obj;
        // Compares the enum by reference, which is exact for enum constants.
        return status == other.status && Objects.equals(extendedStatus, other.extendedStatus);
    }

}
