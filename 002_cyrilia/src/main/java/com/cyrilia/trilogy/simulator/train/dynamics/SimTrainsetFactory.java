/*
 * Turns a rollingstock Trainset into a StandardSimTrainset, leaving the type handling to the
 * type-safe base factory.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

public class SimTrainsetFactory extends TypeSafeSimEntityFactory<Trainset, SimTrainset> {

	public SimTrainsetFactory() {
		super(Trainset.class, SimTrainset.class);
	}
	
	@Override
	protected SimTrainset createEntityForObj(Trainset trainset) {
		return new StandardSimTrainset(trainset);
	}
}
