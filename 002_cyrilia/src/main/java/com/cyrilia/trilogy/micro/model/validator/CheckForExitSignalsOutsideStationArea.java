/*
 * Reports each stop signal that is marked as an exit signal yet stands on a vertex outside a
 * station area, checking every micro model.
 */
package com.cyrilia.trilogy.micro.model.validator;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.regulations.model.Regulations;

public class CheckForExitSignalsOutsideStationArea implements MicroModelValidator {

	@Override
	public void validate(Micro micro, Macro macro, Regulations regulations, ValidationResults out) {
		for(MicroModel microModel : micro.getMicroModels()) {
			for(StopSignal signal: microModel.getItems(StopSignal.class)) {
				if (signal.isExitSignal() && signal.getVertex().isOutsideStationArea()) {
					// The format string carries its own trailing newline.
					out.add("Exit signal outside station area: '%s'\n", signal);
				}
			}
		}
	}

}
