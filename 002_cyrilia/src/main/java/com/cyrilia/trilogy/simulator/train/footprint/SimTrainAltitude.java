package com.cyrilia.trilogy.simulator.train.footprint;

import com.cyrilia.trilogy.simulator.train.AltitudeProvider;

public class SimTrainAltitude implements SimTrainFootprintListener, AltitudeProvider {
    private double altitude;

    public SimTrainAltitude() {
        this(0);
    }

    public SimTrainAltitude(double initialAltitude) {
        this.altitude = initialAltitude;
    }

    @Override
    public void edgeOccupied(SimTrainPathEdge edge, double distance) {
        // Gradient is taken per thousand: 2000 m at 5 gives a 10 m climb.
        this.altitude += distance * edge.getGradient() / 1000.0;
    }

    @Override
    public double getAltitude() {
        return altitude;
    }

    /**
     * Returns a new object for the reversed train and leaves this one unchanged.
     */
    public SimTrainAltitude restart(double trainLength, SimTrainFootprint footprint) {
        // altitude was corresponding at the head of the train
        // it must become the altitude at the end.
        // we must calculate it from the tail...
        final double turnbackAltitude = this.altitude - footprint.sum(trainLength,
                (t, d) -> d * t.getGradient() / 1000.0);
        return new SimTrainAltitude(turnbackAltitude);
    }
}
