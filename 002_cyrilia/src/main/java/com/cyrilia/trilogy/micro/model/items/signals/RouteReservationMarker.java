/*
 * A signal that holds a train expression and turns it into a predicate over macro trains. The
 * setter stores the expression, clears the cached predicate and fires a property change.
 * getTrainPredicate parses lazily on first use after a change, and treats a null or empty
 * expression as matching every train.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPredicateVisitor;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.util.function.Predicate;

public class RouteReservationMarker extends Signal
{

	public static final String PROP_TRAIN_EXPRESSION = "trainExpression";

	private String trainExpression;
	/**
	 * Transient, so it is excluded from Java serialization; getTrainPredicate rebuilds it whenever
	 * it is null.
	 */
	private transient Predicate<MacroTrain> cachedTrainPredicate;

	public RouteReservationMarker(MicroModel model, Vertex vertex)
	{
		super(model, vertex);
	}

	public String getTrainExpression()
	{
		return trainExpression;
	}

	public void setTrainExpression(String trainExpression)
	{
		if (!Strings.isNullOrEmpty(trainExpression))
		{
			cachedTrainPredicate = MacroTrainPredicateVisitor.parseTrainPredicate(trainExpression);
		}

		String oldTrainExpression = this.trainExpression;
		this.trainExpression = trainExpression;
		// Clearing the cache after the expression changes makes the next getTrainPredicate call
		// parse the new expression.
		cachedTrainPredicate = null;

		propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression, this::setTrainExpression);
	}

	public Predicate<MacroTrain> getTrainPredicate()
	{
		if (cachedTrainPredicate == null)
		{
			// A null or empty expression yields a predicate that accepts every train instead of
			// parsing.
			cachedTrainPredicate = Strings.isNullOrEmpty(trainExpression)
				? Predicates.alwaysTrue()
				: MacroTrainPredicateVisitor.parseTrainPredicate(trainExpression);
		}
		return cachedTrainPredicate;
	}

}
