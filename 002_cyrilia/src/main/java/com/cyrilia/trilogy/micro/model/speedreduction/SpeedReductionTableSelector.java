/*
 * Picks the first table, in the sorted set's order, that fits a trainset on a route, and falls
 * back to the default table when none fits. A table that is not selectable is returned as soon as
 * it is reached. A selectable one must pass checks on capabilities, brake application, signalling
 * system and brake type.
 */
package com.cyrilia.trilogy.micro.model.speedreduction;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.rollingstock.model.BrakeApplication;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

import java.util.Set;
import java.util.SortedSet;

public class SpeedReductionTableSelector {

	public static SpeedReductionTable getBestSpeedReductionTable(
			Trainset trainset,
			MicroRoute route, 
			BrakingSystem brakingSystem,
			SortedSet<SpeedReductionTable> speedReductionTables) 
	{
		// The set's order sets precedence, so the first table that passes wins even when a later
		// one would also fit.
		for (SpeedReductionTable speedReductionTable : speedReductionTables) {
			if (speedReductionTable instanceof SelectableSpeedReductionTable) {
				SelectableSpeedReductionTable selectableSpeedReductionTable = (SelectableSpeedReductionTable) speedReductionTable;
				if (!selectableSpeedReductionTable.getRequiredCapabilities().areSatisiedBy(trainset.getCapabilities()))
					continue;

				Set<BrakeApplication> requiredBrakeApplications = selectableSpeedReductionTable.getRequiredBrakeApplications();
				// An empty set of required applications accepts any brake application.
				if (!requiredBrakeApplications.isEmpty() 
						&& !requiredBrakeApplications.contains(trainset.getBrakeApplication()))
					continue;

				// A table tied to a signalling system is rejected when no route is given, or when
				// the route's system is a different instance, since the comparison is by
				// reference.
				if ((selectableSpeedReductionTable.getRequiredSignallingSystem() != null) &&
						((route == null) ||
						 (selectableSpeedReductionTable.getRequiredSignallingSystem() != route.getSignallingSystem())))
					continue;

				// The brakes tested are those the trainset has for the braking system passed in.
				if (!selectableSpeedReductionTable.canSupportBrakes(trainset.getBrakes(brakingSystem)))
					continue;

			}

			return speedReductionTable;
		}

		/* default */
		return SpeedReductionTable.getDefault();
	}
}
