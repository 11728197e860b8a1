/*
 * Memoises another StoppingDistance: calculate computes once and reuses the value until the train
 * advances. At that point a callback registered through the behaviour's onAdvance clears it, so
 * the next call recomputes.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulator.train.SimTrainBehaviour;

public class CachingStoppingDistance implements StoppingDistance {

    private final StoppingDistance inner;
    private Double stoppingDistance;

    public CachingStoppingDistance(StoppingDistance inner, SimTrainBehaviour behaviour) {
        this.inner = inner;
        behaviour.onAdvance(trainCallbackSupport -> trainCallbackSupport.registerCallback(timestableCallbackData -> stoppingDistance = null));
    }

    @Override
    public double calculate() {
        if(stoppingDistance == null) {
            stoppingDistance = inner.calculate();
        }
        return stoppingDistance;
    }
}
