/*
 * Reports each MicroStationJoint among the top-level items of every micro model whose macro
 * station is null, one message per joint, named by its string form.
 */
package com.cyrilia.trilogy.micro.model.validator;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroItem;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.MicroStationJoint;
import com.cyrilia.trilogy.regulations.model.Regulations;

/**
 * Checks for station points without any station.
 **/
public class CheckForStationJointsWithoutStation implements MicroModelValidator {

    @Override
    public void validate(Micro micro, Macro macro, Regulations regulations, ValidationResults results) {
        for(MicroModel microModel : micro.getMicroModels()) {
            for (MicroItem topLevelItem : microModel.getTopLevelItems()) {
                if (topLevelItem instanceof MicroStationJoint) {
                    MicroStationJoint microStationJoint = (MicroStationJoint) topLevelItem;
                    // A null station is the only condition tested; a non-null station is accepted
                    // without further checks.
                    if (microStationJoint.getMacroStation() == null) {
                        results.add("Station reference joint without station: %s", microStationJoint);
                    }
                }
            }
        }
    }

}
