/*
 * Filters route traversal by the trainset's capabilities. Each route's required capabilities must
 * be satisfied by the supplied ones; otherwise that route is excluded and pruned. The empty start
 * path is always included.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.micro.model.Route;
import com.cyrilia.trilogy.regulations.capabilities.RequiredCapabilities;
import com.cyrilia.trilogy.regulations.capabilities.SuppliedCapabilities;

public class RouteRequiredCapabilitiesEvaluator implements Evaluator<StopSignal, Route>
{

	private final SuppliedCapabilities trainsetCapabilities;

	public RouteRequiredCapabilitiesEvaluator(SuppliedCapabilities trainsetCapabilities)
	{
		// Fails fast with IllegalArgumentException, so evaluate never has to handle a null
		// capability set.
		Preconditions.checkArgument(trainsetCapabilities != null);
		
		this.trainsetCapabilities = trainsetCapabilities;
	}

	@Override
	public Evaluation evaluate(Path<StopSignal, Route> path)
	{
		// A zero-length path has no route with requirements yet.
		if (path.length() == 0)
		{
			return Evaluation.INCLUDE_AND_CONTINUE;
		}

		RequiredCapabilities requiredTrainsetCapabilities = path.lastRelationship().getRequiredTrainsetCapabilities();
		if (requiredTrainsetCapabilities.areSatisiedBy(trainsetCapabilities))
		{
			return Evaluation.INCLUDE_AND_CONTINUE;
		}
		else
		{
			return Evaluation.EXCLUDE_AND_PRUNE;
		}
	}
}
