/*
 * Turns scheduled stops into passes when a train runs late. For a skip-stop hint, it finds the
 * reference station and candidate stations by walking forward from the target entry. It acts only
 * if the reference entry's estimated arrival delay reaches the threshold. Candidates must be stops
 * that are not segment boundaries, and if a maximum passenger wait is set, each must be served by
 * another course within that wait. Either every qualifying candidate becomes a pass, or none does.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.PathEntryType;
import com.cyrilia.trilogy.macro.train.dispatching.SkipStopDispatchingHint;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.SimulationActualTimetable;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.Lookup;

public class SkipStopDispatchingHintProcessor extends SelectableDispatchingHintProcessor.AbstractSelectableDispatchingHintProcessor<SkipStopDispatchingHint> {

    public SkipStopDispatchingHintProcessor() {
        super(SkipStopDispatchingHint.class);
    }

    @Override
    protected void processDispatchingHint(double time, SimTrain train, SkipStopDispatchingHint dispatchingHint, MacroTrainActualPathEntry currentEntry, SimStopSignal targetSignal, MacroTrainActualPathEntry targetEntry, Lookup context) {

        String referenceStationCode = dispatchingHint.getReferenceStationCode();
        MacroTrainActualPathEntry referenceEntry = findEntry(targetEntry, referenceStationCode);

        if (referenceEntry == null) {
            return;
        }

        int delayThreshold = dispatchingHint.getDelayThreshold();

        // Time is truncated to whole units, and a delay equal to the threshold proceeds: with
        // threshold 300, a delay of 300 continues while 299 returns.
        if (referenceEntry.getEstimatedArrivalDelay((int) time) < delayThreshold) {
            return;
        }

        List<MacroTrainActualPathEntry> skippedStationsEntries = new ArrayList<>();

        for (String skippedStationsCode : dispatchingHint.getSkippedStationsCodes()) {
            MacroTrainActualPathEntry skippedEntry = findEntry(targetEntry, skippedStationsCode);
            // Stations not found ahead, already passes, or segment boundaries are dropped without
            // aborting the hint.
            if (skippedEntry != null && skippedEntry.isStop() && !skippedEntry.isSegmentBoundary()) {
                skippedStationsEntries.add(skippedEntry);
            }
        }

        if (skippedStationsEntries.isEmpty()) {
            return;
        }

        Integer maximumPassengersWaitTime = dispatchingHint.getMaximumPassengersWaitTime();

        // A null wait disables the following-train check.
        if (maximumPassengersWaitTime != null) {
            for (MacroTrainActualPathEntry skippedStationsEntry : skippedStationsEntries) {
                if (!hasFollowingTrain(time, referenceEntry, skippedStationsEntry.getStation(), maximumPassengersWaitTime)) {
                    // One unserved candidate cancels the whole hint before any entry is changed.
                    return;
                }
            }
        }

        for (MacroTrainActualPathEntry skippedStationEntry : skippedStationsEntries) {
            skippedStationEntry.setActualType(PathEntryType.pass);
            // The control point moves to the pass track only when both tracks are known and
            // differ.
            if (skippedStationEntry.getStationTrack() != null && skippedStationEntry.getPassStationTrack() != null
                    && skippedStationEntry.getPassStationTrack() != skippedStationEntry.getStationTrack()) {
                skippedStationEntry.setActualControlPoint(skippedStationEntry.getPassStationTrack());
            }
        }

    }

    /**
     * Searches every course for a stop at the reference station that is not a destination and
     * departs after the reference departure, by at most the wait. It then walks that course to its
     * destination looking for a stop at the calling station. Example: reference 1000, wait 600;
     * departures 1500 and 1600 qualify, while 1000 and 1601 do not.
     */
    private boolean hasFollowingTrain(double time, MacroTrainActualPathEntry referenceEntry, MacroStation callingStation, int maximumPassengersWaitTime) {

        // The window starts no earlier than the current time, so for a late train it is measured
        // from now.
        int referenceEntryDepartureTime = Math.max(referenceEntry.getEstimatedDepartureTime(), (int) time);

        SimulationActualTimetable actualTimetable = referenceEntry.getActualTimetable();
        for (MacroActualTrainCourse maybeFollowingCourse : actualTimetable.getActualCourses()) {
            for (MacroTrainActualPathEntry maybeFollowingCourseEntry : maybeFollowingCourse.getActualPath().getEntries()) {
                // Only the reference entry itself is skipped; other entries of the train's own
                // course can still qualify.
                if (maybeFollowingCourseEntry == referenceEntry) {
                    continue;
                }
                if (maybeFollowingCourseEntry.getStation() == referenceEntry.getStation() && !maybeFollowingCourseEntry.isDestination()
                        && maybeFollowingCourseEntry.isStop() && maybeFollowingCourseEntry.getEstimatedDepartureTime() > referenceEntryDepartureTime
                        && maybeFollowingCourseEntry.getEstimatedDepartureTime() <= referenceEntryDepartureTime + maximumPassengersWaitTime) {
                    while (true) {
                        if (maybeFollowingCourseEntry.getStation() == callingStation && maybeFollowingCourseEntry.isStop()) {
                            return true;
                        }
                        if (maybeFollowingCourseEntry.isDestination()) {
                            break;
                        } else {
                            maybeFollowingCourseEntry = maybeFollowingCourseEntry.getNextEntry();
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Walks forward from and including targetEntry. The destination is still compared before null
     * is returned.
     */
    private MacroTrainActualPathEntry findEntry(MacroTrainActualPathEntry targetEntry, String stationCode) {
        MacroTrainActualPathEntry referenceEntry = targetEntry;
        while (!referenceEntry.getStationCode().equals(stationCode)) {
            if (referenceEntry.isDestination()) {
                return null;
            }
            referenceEntry = referenceEntry.getNextEntry();
        }
        return referenceEntry;
    }

}
