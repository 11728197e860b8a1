/*
 * Holds four mutable performance figures for a train group: acceleration, braking, cruising and
 * maximum speed. Values come either from the public four-argument constructor or from package
 * defaults. applyPerformance updates only the figures it is given. equals and hashCode both
 * compare the exact bit patterns of all four doubles, so they agree with each other, and both
 * change whenever a setter changes a field.
 */
package com.cymelia.micro.distribuzioni;

public class DeterministicTrainGroupPerformance {

    private double acceleration;
    private double braking;
    private double cruising;
    private double maxTrainSpeed;

    public DeterministicTrainGroupPerformance(double acceleration, double braking, double cruising, double maxTrainSpeed) {
        this.acceleration = acceleration;
        this.braking = braking;
        this.cruising = cruising;
        this.maxTrainSpeed = maxTrainSpeed;
    }

    // Default performance values
    DeterministicTrainGroupPerformance() {
        // The no-argument constructor is package-private. Callers outside the package must supply
        // all four figures.
        this.acceleration = 100;
        this.braking = 70;
        this.cruising = 100;
        this.maxTrainSpeed = 100;
    }

    public double getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(double acceleration) {
        this.acceleration = acceleration;
    }

    public double getBraking() {
        return braking;
    }

    public void setBraking(double braking) {
        this.braking = braking;
    }

    public double getCruising() {
        return cruising;
    }

    public void setCruising(double cruising) {
        this.cruising = cruising;
    }

    public double getMaxTrainSpeed() {
        return maxTrainSpeed;
    }

    public void setMaxTrainSpeed(double maxTrainSpeed) {
        this.maxTrainSpeed = maxTrainSpeed;
    }

    /**
     * A null argument keeps the current value, so this serves as a partial update. For example,
     * applyPerformance(80.0, null, null, null) on the defaults sets only acceleration to 80 and
     * leaves braking at 70.
     */
    void applyPerformance(Double newAcceleration, Double newBraking, Double newCruising, Double newMaxSpeed) {
        if (newAcceleration != null) {
            this.acceleration = newAcceleration;
        }
        if (newBraking != null) {
            this.braking = newBraking;
        }
        if (newCruising != null) {
            this.cruising = newCruising;
        }
        if (newMaxSpeed != null) {
            this.maxTrainSpeed = newMaxSpeed;
        }
    }

    @Override
    public int hashCode() {
        // Each double's 64 bits are folded into an int by XORing the high and low halves, the same
        // fold Double.hashCode uses. Each folded value is then combined with a running 83
        // multiplier.
        int hash = 7;
        hash = 83 * hash + (int) (Double.doubleToLongBits(this.acceleration) ^ (Double.doubleToLongBits(this.acceleration) >>> 32));
        hash = 83 * hash + (int) (Double.doubleToLongBits(this.braking) ^ (Double.doubleToLongBits(this.braking) >>> 32));
        hash = 83 * hash + (int) (Double.doubleToLongBits(this.cruising) ^ (Double.doubleToLongBits(this.cruising) >>> 32));
        hash = 83 * hash + (int) (Double.doubleToLongBits(this.maxTrainSpeed) ^ (Double.doubleToLongBits(this.maxTrainSpeed) >>> 32));
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so a subclass instance never equals this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DeterministicTrainGroupPerformance other = (DeterministicTrainGroupPerformance) obj;
        // Comparing bit patterns instead of using == makes NaN equal to NaN and 0.0 differ from
        // -0.0. This keeps equals consistent with hashCode.
        if (Double.doubleToLongBits(this.acceleration) != Double.doubleToLongBits(other.acceleration)) {
            return false;
        }
        if (Double.doubleToLongBits(this.braking) != Double.doubleToLongBits(other.braking)) {
            return false;
        }
        if (Double.doubleToLongBits(this.cruising) != Double.doubleToLongBits(other.cruising)) {
            return false;
        }
        if (Double.doubleToLongBits(this.maxTrainSpeed) != Double.doubleToLongBits(other.maxTrainSpeed)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // With the defaults this yields "acceleration=100.0, braking=70.0, cruising=100.0,
        // maxTrainSpeed=100.0".
        return "acceleration=" + acceleration + ", braking=" + braking + ", cruising=" + cruising + ", maxTrainSpeed=" + maxTrainSpeed;
    }
}
