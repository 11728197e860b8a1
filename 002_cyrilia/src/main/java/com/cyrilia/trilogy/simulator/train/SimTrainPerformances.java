/*
 * Performance parameters of a simulated train, with change listeners for implementations whose
 * values can change. MAX is one shared instance that returns 0 for the minimum constant-speed time
 * and both brake-release values, and 1 for cruising, braking and acceleration. It is immutable and
 * ignores listeners.
 */
package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.simulator.SimEntity;

public interface SimTrainPerformances extends SimEntity {
    
    double getMinTimeAtConstantSpeed();

    double getBrakeReleaseTime();

    double getBrakeReleaseTimeGradientThreshold();

    double getCruising();
    
    double getBraking();
    
    default double getFullServiceBraking() {
        // The default is 1.0 whatever getBraking returns; implementations must override it to tie
        // the two together.
        return 1.0;
    }
    
    double getAcceleration();
    
    /**
     * Instances are immutable by default; the mutable proxy overrides this to report true.
     */
    default boolean isMutable() { return false; }
    
    void addChangeListener(SimTrainPerformancesChangeListener listener);
    
    void removeChangeListener(SimTrainPerformancesChangeListener listener);
    
    interface SimTrainPerformancesChangeListener {
        
        void onChange(double time, String reason, SimTrainPerformances oldValue, SimTrainPerformances newValue);
        
    }
    
    static SimTrainPerformances max() {
        return MAX;
    }
    
    /**
     * Interface fields are implicitly static and final, so max() and MAX always return this same
     * object.
     */
    SimTrainPerformances MAX = new MaxSimTrainPerformances();
    
    static class MaxSimTrainPerformances implements SimTrainPerformances {

        @Override
        public double getMinTimeAtConstantSpeed() {
            return 0;
        }

        @Override
        public double getBrakeReleaseTime() {
            return 0;
        }

        @Override
        public double getBrakeReleaseTimeGradientThreshold() {
            return 0;
        }

        @Override
        public double getCruising() {
            return 1;
        }

        @Override
        public double getBraking() {
            return 1;
        }
        
        @Override
        public double getAcceleration() {
            return 1;
        }

        @Override
        public void addChangeListener(SimTrainPerformancesChangeListener l) {}
        
        @Override
        public void removeChangeListener(SimTrainPerformancesChangeListener l) {}
        
    }

}
