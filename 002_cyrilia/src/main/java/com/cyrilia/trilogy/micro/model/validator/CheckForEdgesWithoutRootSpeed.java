/*
 * Reports each edge in every micro model that lacks a speed for the root speed type in either
 * direction. The root type is read once from the regulations' resolver. An edge passes only when
 * both its forward and backward speed maps contain that key.
 */
package com.cyrilia.trilogy.micro.model.validator;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

public class CheckForEdgesWithoutRootSpeed implements MicroModelValidator {

	@Override
	public void validate(Micro micro, Macro macro, Regulations regulations, ValidationResults out) {
		SpeedType rootSpeedType = regulations.getSpeedTypeResolver().getRoot();
		for (MicroModel microModel : micro.getMicroModels()) {
			for (Edge edge : microModel.getEdges(Edge.class)) {
				if (edge.getSpeedsForward().containsKey(rootSpeedType)
					&& edge.getSpeedsBackward().containsKey(rootSpeedType))
					continue;
				
				// One message per edge, whichever direction is missing.
				out.add("Edge without root speed: %s", edge.toString());
			}
		}
	}

}
