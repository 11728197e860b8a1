/*
 * Wraps a route predicate as a traversal evaluator. The start path is always included; after that,
 * a route the predicate accepts is included and expanded, while a rejected route is excluded and
 * pruned so no path continues through it.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.common.traversal.Predicate;
import com.cyrilia.trilogy.micro.model.Route;

public interface RoutePredicate extends Predicate<Route>
{
	@Override
	boolean accept(Route route);
	
	/**
	 * Gives a text explaining why the given route failed the predicate.
	 */
	String getUnsatisfiedPredicateDescription(Route route);

	default Evaluator<StopSignal, Route> asEvaluator()
	{
		return new Evaluator<StopSignal, Route>()
		{

			@Override
			public Evaluation evaluate(Path<StopSignal, Route> path)
			{
				if (path.length() == 0)
				{
					return Evaluation.INCLUDE_AND_CONTINUE;
				}

				if (RoutePredicate.this.accept(path.lastRelationship()))
				{
					return Evaluation.INCLUDE_AND_CONTINUE;
				}
				return Evaluation.EXCLUDE_AND_PRUNE;
			}
		};
	}
}
