/*
 * Strike-in point whose first-train behaviour depends on an optional delay. A null delay means it
 * does not strike in for the first train. Any non-null value, zero included, makes
 * isStrikeInForFirstTrain true and is what getFirstTrainDelay reports.
 */
package com.cyrilia.trilogy.micro.model.items.levelcrossing;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Vertex;

/**
 * Strike-in point that can strike in for the first train after a delay.
 */
public class AnotherTrainComingStrikeInPoint extends StrikeInPoint {

	/**
	 * Must equal the field name firstTrainDelay, since the XStream configurer passes this constant
	 * to useAttributeFor.
	 */
	public static final String PROP_ANOTHER_TRAIN_COMING_DELAY = "firstTrainDelay";

	private Double firstTrainDelay;

	public AnotherTrainComingStrikeInPoint(MicroModel model, Vertex vertex) {
		super(model, vertex);
	}

	public AnotherTrainComingStrikeInPoint(AnotherTrainComingStrikeInPoint o) {
		super(o);
		this.firstTrainDelay = o.firstTrainDelay;
	}

	@Override
	public boolean isStrikeInForFirstTrain() {
		return firstTrainDelay != null;
	}

	// Is null if AnotherTrainComingStrikeInPoint doesn't strike-in for first train
	@Override
	public Double getFirstTrainDelay() {
		return firstTrainDelay;
	}

	public void setFirstTrainDelay(Double anotherTrainComingDelay) {
		Double oldAnotherTrainComingDelay = this.firstTrainDelay;
		this.firstTrainDelay = anotherTrainComingDelay;
		propertyChangeSupport.firePropertyChange(PROP_ANOTHER_TRAIN_COMING_DELAY, oldAnotherTrainComingDelay,
				anotherTrainComingDelay, this::setFirstTrainDelay);
	}

}
