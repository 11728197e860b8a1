/*
 * Warns when two or more micro paths leaving the same stop signal share a priority, across all
 * micro models. The paths from one signal are grouped by priority, and each group holding several
 * paths gives one message that names the signal, the priority and every path in the group.
 */
package com.cyrilia.trilogy.micro.model.validator;

import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroPath;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.regulations.model.Regulations;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

public class CheckForDuplicatePathPriority implements MicroModelValidator {

	@Override
	public void validate(Micro micro, Macro macro, Regulations regulations, ValidationResults out) {
		for(MicroModel microModel : micro.getMicroModels()) {
			for (StopSignal signal : microModel.getItems(StopSignal.class)) {
				// Sorted keys make one signal's reports appear in ascending priority. List values
				// keep every path put in, so equal paths also count toward a duplicate.
				Multimap<Integer,MicroPath> pathsByPriority = MultimapBuilder.treeKeys().arrayListValues().build();
				for (MicroPath path : signal.findOutgoingMicroPaths()) {
					pathsByPriority.put(path.getPriority(), path);
				}
				
				for (Map.Entry<Integer,Collection<MicroPath>> entry : pathsByPriority.asMap().entrySet()) {
					int priority = entry.getKey();
					Collection<MicroPath> paths = entry.getValue();
					if (paths.size() > 1) {
						// The paths are listed by toString, joined with a comma and two spaces.
						out.add("Duplicate priority " + priority + " on paths from signal " + signal + ": " + paths.stream().map(Object::toString).collect(Collectors.joining(",  ")));
					}
				}
			}
		}
	}

}
