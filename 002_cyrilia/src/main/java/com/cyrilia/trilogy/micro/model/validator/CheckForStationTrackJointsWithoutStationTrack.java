/*
 * Reports each MicroStationTrackJoint among the top-level items of every micro model whose macro
 * station track is null, naming the joint by its string form.
 */
package com.cyrilia.trilogy.micro.model.validator;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroItem;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.MicroStationTrackJoint;
import com.cyrilia.trilogy.regulations.model.Regulations;

/**
 * Checks for station track points without station track.
 **/
public class CheckForStationTrackJointsWithoutStationTrack implements MicroModelValidator {

    @Override
    public void validate(Micro micro, Macro macro, Regulations regulations, ValidationResults results) {
        for(MicroModel microModel : micro.getMicroModels()) {
            for (MicroItem topLevelItem : microModel.getTopLevelItems()) {
                if (topLevelItem instanceof MicroStationTrackJoint) {
                    MicroStationTrackJoint microStationTrackJoint = (MicroStationTrackJoint) topLevelItem;
                    // Only a null track is flagged; a non-null track is accepted without checking
                    // that its station is present in the models.
                    if (microStationTrackJoint.getMacroStationTrack() == null) {
                        results.add("Station track joint without station track: %s", microStationTrackJoint);
                    }
                }
            }
        }
    }

}
