/*
 * Queries a train's motion by time or distance: speed, distance and time at given points, plus the
 * initial and final speed. Performances default to the train's own. The Adapter forwards every
 * call to an inner query, so a subclass can override only the calls it needs to change.
 */
package com.cyrilia.trilogy.simulator.train;

public interface SimTrainStateQuery {

    SimTrain getTrain();

    /**
     * Performances are read from the train at call time, so a swapped mutable proxy's values show
     * up here.
     */
    default SimTrainPerformances getPerformances() {
        return getTrain().getPerformances();
    }

    double getSpeedAtTime(double time);

    double getDistanceAtTime(double time);

    double getTimeAtDistance(double distance);

    double getAbsoluteTimeAtDistance(double distance);

    double getSpeedAtDistance(double distance);

    double getSpeedAtAbsoluteDistance(double absoluteDistance);

    double getInitialSpeed();

    double getFinalSpeed();

    /**
     * The constructor does not check for null, so a null inner query fails with
     * NullPointerException on the first call.
     */
    static class Adapter implements SimTrainStateQuery {
        private final SimTrainStateQuery inner;

        public Adapter(SimTrainStateQuery inner) {
            this.inner = inner;
        }

        @Override
        public SimTrain getTrain() {
            return inner.getTrain();
        }

        @Override
        public SimTrainPerformances getPerformances() {
            // Forwarding, rather than falling back on the interface default, keeps any
            // getPerformances override the inner query has.
            return inner.getPerformances();
        }

        @Override
        public double getSpeedAtTime(double time) {
            return inner.getSpeedAtTime(time);
        }

        @Override
        public double getDistanceAtTime(double time) {
            return inner.getDistanceAtTime(time);
        }

        @Override
        public double getTimeAtDistance(double distance) {
            return inner.getTimeAtDistance(distance);
        }

        @Override
        public double getAbsoluteTimeAtDistance(double distance) {
            return inner.getAbsoluteTimeAtDistance(distance);
        }

        @Override
        public double getSpeedAtDistance(double distance) {
            return inner.getSpeedAtDistance(distance);
        }

        @Override
        public double getSpeedAtAbsoluteDistance(double absoluteDistance) {
            return inner.getSpeedAtAbsoluteDistance(absoluteDistance);
        }

        @Override
        public double getInitialSpeed() {
            return inner.getInitialSpeed();
        }

        @Override
        public double getFinalSpeed() {
            return inner.getFinalSpeed();
        }
    }
}
