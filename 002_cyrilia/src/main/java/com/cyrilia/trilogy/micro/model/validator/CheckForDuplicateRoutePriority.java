/*
 * Warns when two or more micro routes leaving one stop signal have the same priority, checking
 * every signal in every micro model. The routes are bucketed by priority in a multimap, and any
 * bucket holding more than one route produces a single message that names the signal, the priority
 * and all the routes in that bucket.
 */
package com.cyrilia.trilogy.micro.model.validator;

import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.regulations.model.Regulations;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

public class CheckForDuplicateRoutePriority implements MicroModelValidator {

	@Override
	public void validate(Micro micro, Macro macro, Regulations regulations, ValidationResults out) {
		for(MicroModel microModel : micro.getMicroModels()) {
			for (StopSignal signal : microModel.getItems(StopSignal.class)) {
				// Tree keys order one signal's messages by ascending priority. Array-list values
				// keep repeated routes, so each one is counted.
				Multimap<Integer,MicroRoute> routesByPriority = MultimapBuilder.treeKeys().arrayListValues().build();
				for (MicroRoute route : signal.findOutgoingMicroRoutes()) {
					routesByPriority.put(route.getPriority(), route);
				}
				
				for (Map.Entry<Integer,Collection<MicroRoute>> entry : routesByPriority.asMap().entrySet()) {
					int priority = entry.getKey();
					Collection<MicroRoute> routes = entry.getValue();
					if (routes.size() > 1) {
						// Routes are written with toString and separated by a comma and two
						// spaces.
						out.add("Duplicate priority " + priority + " on routes from signal " + signal + ": " + routes.stream().map(MicroRoute::toString).collect(Collectors.joining(",  ")));
					}
				}
			}
		}
	}

}
