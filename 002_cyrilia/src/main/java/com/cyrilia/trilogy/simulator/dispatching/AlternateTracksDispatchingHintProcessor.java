/*
 * Applies an alternate-tracks dispatching hint to a train's target path entry by rewriting which
 * station tracks that entry may use. The hint acts only when its guard predicate accepts the
 * target entry and the entry lies at a station track. Track names from the hint are resolved
 * against the target entry's station and written back as the entry's alternate control points and,
 * if given, its preferred control point.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.dispatching.AlternateTracksDispatchingHint;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.Lookup;

public class AlternateTracksDispatchingHintProcessor
        extends SelectableDispatchingHintProcessor.AbstractSelectableDispatchingHintProcessor<AlternateTracksDispatchingHint> {
    public AlternateTracksDispatchingHintProcessor() {
        super(AlternateTracksDispatchingHint.class);
    }

    @Override
    public void processDispatchingHint(double time, SimTrain train, AlternateTracksDispatchingHint dispatchingHint, MacroTrainActualPathEntry currentEntry, SimStopSignal targetSignal, MacroTrainActualPathEntry targetEntry, Lookup context) {
        // The guard is tested before the station-track check, and the station is read only after
        // both pass.
        if (dispatchingHint.getGuardPredicate().test(targetEntry)
                && targetEntry.isAtStationTrack()) {
            MacroStation station = targetEntry.getStation();
            // Without an alternate name list, the entry's existing alternates are left untouched
            // rather than cleared.
            if (dispatchingHint.getAlternateStationTrackNames() != null) {
                List<MacroStationTrack> alternateTracks = new ArrayList<>();

                // Names are resolved in list order, so the alternates keep the hint's order, and
                // each getTrackByName result is added as returned.
                for (String alternateStationTrackName : dispatchingHint.getAlternateStationTrackNames()) {
                    alternateTracks.add(
                            station.getTrackByName(alternateStationTrackName));
                }

                targetEntry.setActualAlternateControlPoints(alternateTracks);
            }

            // Guava's isNullOrEmpty skips both a null and an empty preferred name, so only a real
            // name overrides the entry's actual control point.
            if (!Strings.isNullOrEmpty(dispatchingHint.getPreferredStationTrackName())) {
                targetEntry.setActualControlPoint(
                        station.getTrackByName(dispatchingHint.getPreferredStationTrackName()));
            }
        }
    }
}
