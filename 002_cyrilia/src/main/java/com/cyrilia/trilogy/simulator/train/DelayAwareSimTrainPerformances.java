/*
 * Adds a callback to train performances that receives a delay value and a seconds count.
 */
package com.cyrilia.trilogy.simulator.train;

public interface DelayAwareSimTrainPerformances extends SimTrainPerformances {

    void onNewDelay(double delay, int seconds);

}
