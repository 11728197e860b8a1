/*
 * Exposes a rolling-stock part's weight and length to the simulator by delegating to the wrapped
 * part.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.rollingstock.TrainsetPart;

public class StandardSimTrainsetPart implements SimTrainsetPart {

    private final TrainsetPart trainsetPart;

    public StandardSimTrainsetPart(final TrainsetPart trainsetPart) {
        this.trainsetPart = trainsetPart;
    }

    @Override
    public double getWeight() {
        return this.trainsetPart.getWeight();
    }

    @Override
    public double getLength() {
        return this.trainsetPart.getLength();
    }

}
