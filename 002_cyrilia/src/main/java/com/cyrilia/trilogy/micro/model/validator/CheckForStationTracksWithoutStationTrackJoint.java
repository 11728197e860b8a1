/*
 * Finds macro station tracks, belonging to stations that have a MicroStation, that no
 * MicroStationTrackJoint references. A first pass over all models collects the tracks of every
 * such station, a second pass removes each track that a joint references, and whatever remains is
 * reported. Collection must finish before removal starts, or a later model could add back a track
 * already cleared.
 */
package com.cyrilia.trilogy.micro.model.validator;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroItem;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.MicroStation;
import com.cyrilia.trilogy.micro.model.items.MicroStationTrackJoint;
import com.cyrilia.trilogy.regulations.model.Regulations;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Checks for station tracks without reference points.
 **/
public class CheckForStationTracksWithoutStationTrackJoint implements MicroModelValidator {

    /**
     * Removal is global: a joint in any model can clear a track added by any model, regardless of
     * model order.
     */
    @Override
    public void validate(Micro micro, Macro macro, Regulations regulations, ValidationResults results) {
        // The TreeSet orders and identifies tracks by getTrackDescription alone, so tracks sharing
        // a description collapse into one entry, and a joint referencing any of them removes that
        // entry.
        Set<MacroStationTrack> macroStationTracks = new TreeSet<>(Comparator.comparing(MacroStationTrack::getTrackDescription));

        for(MicroModel microModel : micro.getMicroModels()) {
            for (MicroItem topLevelItem : microModel.getTopLevelItems()) {
                if (topLevelItem instanceof MicroStation) {
                    MicroStation microStation = (MicroStation) topLevelItem;
                    MacroStation macroStation = microStation.getMacroStation();
                    if (macroStation != null) {
                        macroStationTracks.addAll(macroStation.getStationTracks());
                    }
                }
            }
        }

        for(MicroModel microModel : micro.getMicroModels()) {
            for (MicroItem topLevelItem : microModel.getTopLevelItems()) {
                if (topLevelItem instanceof MicroStationTrackJoint) {
                    MicroStationTrackJoint microStationTrackJoint = (MicroStationTrackJoint) topLevelItem;
                    MacroStationTrack macroStationTrack = microStationTrackJoint.getMacroStationTrack();
                    if (macroStationTrack != null) {
                        // Tracks of stations without a MicroStation were never added, so removing
                        // them has no effect.
                        macroStationTracks.remove(macroStationTrack);
                    }
                }
            }
        }

        // Messages come out sorted by track description.
        for (MacroStationTrack macroStationTrack: macroStationTracks) {
            results.add("Station track without station track joint: %s", macroStationTrack.getTrackDescription());
        }
    }

}
