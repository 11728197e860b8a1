/*
 * Reports each macro station that has a MicroStation in some micro model but no MicroStationJoint
 * that is not off-center in any model. One pass over the top-level items of all models fills two
 * sets, the stations present and the stations with a reference point, and the difference between
 * them is reported, so the order of the models does not matter.
 */
package com.cyrilia.trilogy.micro.model.validator;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroItem;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.MicroStation;
import com.cyrilia.trilogy.micro.model.items.MicroStationJoint;
import com.cyrilia.trilogy.regulations.model.Regulations;

import java.util.HashSet;
import java.util.Set;

/**
 * Checks for stations without any reference points.
 **/
public class CheckForMissingStationReferencePoints implements MicroModelValidator {

    @Override
    public void validate(Micro micro, Macro macro, Regulations regulations, ValidationResults results) {
        Set<MacroStation> macroStations = new HashSet<>();
        Set<MacroStation> macroStationsWithReferencePoint = new HashSet<>();

        for(MicroModel microModel : micro.getMicroModels()) {
            for (MicroItem topLevelItem : microModel.getTopLevelItems()) {
                if (topLevelItem instanceof MicroStation) {
                    MicroStation microStation = (MicroStation) topLevelItem;
                    MacroStation macroStation = microStation.getMacroStation();
                    // Items with no macro station are left out of both sets.
                    if (macroStation != null) {
                        macroStations.add(macroStation);
                    }
                }
                else if (topLevelItem instanceof MicroStationJoint) {
                    MicroStationJoint microStationJoint = (MicroStationJoint) topLevelItem;
                    // Off-center joints do not count as a reference point, so a station whose only
                    // joints are off-center is reported.
                    if (!microStationJoint.isOffCenter()) {
                        MacroStation macroStation = microStationJoint.getMacroStation();
                        if (macroStation != null) {
                            macroStationsWithReferencePoint.add(macroStation);
                        }
                    }
                }
            }
        }

        macroStations.removeAll(macroStationsWithReferencePoint);
        // HashSet iteration has no fixed order, so the messages come in no guaranteed order.
        for (MacroStation macroStation: macroStations) {
            results.add("Station without reference axis: '%s' (%s)\n",
                macroStation.getName(),
                macroStation.getCode());
        }
    }

}
