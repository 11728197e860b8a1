/*
 * Weight and length of one piece of a trainset, as yielded by SimTrainset.getParts.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

public interface SimTrainsetPart {
	double getWeight();

	double getLength();
}
