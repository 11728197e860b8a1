/*
 * Supplies a per-train listener registrar whenever any enabled incident has a path-entry-type
 * configuration, and that registrar rewrites matching entries on a macro train's actual path. For
 * each matching course and entry it sets the entry's actual type and adds dwell time. It can also
 * add a dwell delay to the next stopping entry of another train on the same outbound track, and to
 * the entry's own next stop. Delayed-evaluation configurations are not applied at registration.
 * Instead an arrival listener is hung on an earlier station-track entry, and the actual-course and
 * actual-entry predicates are only tested when that listener fires.
 */
package com.cyrilia.trilogy.simulator.incidents;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.TimeType;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.SimulationActualTimetable;
import com.cyrilia.trilogy.simulation.incidents.IncidentInstance;
import com.cyrilia.trilogy.simulation.incidents.Incidents;
import com.cyrilia.trilogy.simulation.incidents.templates.DelayedEvaluationIncidentConfiguration;
import com.cyrilia.trilogy.simulation.incidents.templates.PathEntryTypeIncidentConfiguration;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.SimTrainEventsListenerRegistrar;

import java.util.Comparator;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

import org.openide.util.Lookup;

public class PathEntryTypeIncidentsContextSource implements IncidentContextSource {

    /**
     * Minimum gap between the trigger entry's departure and the affected entry's arrival, in the
     * same time unit as those entry times; for example, an arrival at 1000 needs a trigger
     * departing at or before 820.
     */
    private static final int TRIGGER_ADVANCE = 180;

    @Override
    public Set<Object> getContext(final Incidents incidents) {

        // The registrar is returned only when at least one enabled incident uses this
        // configuration type; otherwise the empty set adds no listeners at all.
        if(incidents.hasEnabledIncidentsOfConfigurations(PathEntryTypeIncidentConfiguration.class)) {
            return ImmutableSet.of(new PathEntryTypeIncidentsRegistrar(incidents));
        }

        return ImmutableSet.of();
    }

    public static class PathEntryTypeIncidentsRegistrar implements SimTrainEventsListenerRegistrar {

        private final Incidents incidents;

        public PathEntryTypeIncidentsRegistrar(final Incidents incidents) {
            // A null incidents source fails here with a NullPointerException rather than later
            // inside registerListeners.
            Preconditions.checkNotNull(incidents);

            this.incidents = incidents;
        }

        @Override
        public void registerListeners(final Train train, final SimEventsListenerRegistry trainListenerRegistry, final SimEventsListenerRegistry globalListenerRegistry, final Lookup context) {
            // Only macro actual courses carry an actual path to rewrite, so any other train type
            // gets no listeners.
            if (train instanceof MacroActualTrainCourse) {

                final MacroActualTrainCourse course = (MacroActualTrainCourse) train;

                // Each enabled incident is handled on its own, so several incidents can call
                // setActualType and addPathEntryTime on the same entry in turn.
                for(final IncidentInstance<? extends PathEntryTypeIncidentConfiguration> incidentInstance : incidents.getEnabledIncidentsOfConfigurations(PathEntryTypeIncidentConfiguration.class)) {

                    final PathEntryTypeIncidentConfiguration configuration = incidentInstance.getConfiguration();

                    if (configuration.getTrainPredicate().test(course)) {
                        for (final MacroTrainActualPathEntry entry : ((MacroActualTrainCourse) train).getActualPath().getEntries()) {

                            if (configuration.getEntryPredicate().test(entry)) {

                                // A matching entry that is a segment boundary throws, which aborts
                                // registration for the whole train rather than skipping that
                                // entry.
                                if (entry.isSegmentBoundary())
                                    throw new RuntimeException("Incident not supported at origin, destination, turnback or trainset change: " + incidentInstance.getTitle());

                                if (configuration instanceof DelayedEvaluationIncidentConfiguration) {

                                    DelayedEvaluationIncidentConfiguration delayedEvalConfiguration = (DelayedEvaluationIncidentConfiguration) configuration;

                                    MacroTrainActualPathEntry triggerEntry = entry;

                                    // Walk back to a station-track entry departing at least TRIGGER_ADVANCE before the affected arrival
                                    while (triggerEntry.getDepartureTime() + TRIGGER_ADVANCE > entry.getArrivalTime() || !triggerEntry.isAtStationTrack()) {

                                        triggerEntry = triggerEntry.getPreviousEntry();

                                        // The walk stops at the origin even if the origin fails
                                        // the departure or station-track test, so the origin
                                        // becomes the trigger; for example, with an arrival at
                                        // 1000, a previous station-track entry departing 900 is
                                        // passed over (900 + 180 > 1000) and one departing 700 is
                                        // chosen.
                                        if (triggerEntry.isOrigin())
                                            break;
                                    }

                                    // When the train reaches the trigger entry, both actual
                                    // predicates are tested against the course and the affected
                                    // entry as they stand at that moment, and the incident is
                                    // applied only if both pass.
                                    triggerEntry.addArrivalListener(actualDepartureTime -> {

                                        if (delayedEvalConfiguration.getActualCoursePredicate().test(course)
                                                && delayedEvalConfiguration.getActualEntryPredicate().test(entry)) {
                                            applyConfiguration(entry, configuration, incidentInstance);
                                        }
                                    });

                                } else
                                    applyConfiguration(entry, configuration, incidentInstance);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Sets the entry's actual type and adds the configured dwell time under the incident
         * title, then spreads delays to following and next-stop entries; a delay of zero or less
         * skips that lookup entirely.
         */
        private void applyConfiguration(final MacroTrainActualPathEntry entry, final PathEntryTypeIncidentConfiguration configuration, final IncidentInstance<? extends PathEntryTypeIncidentConfiguration> incidentInstance) {
            entry.setActualType(configuration.getEntryType());
            entry.addPathEntryTime(TimeType.DWELL_TIME, incidentInstance.getTitle(), configuration.getDwellTime());

            if (configuration.getFollowingTrainDwellTimeDelay() > 0) {
                // This search scans every course in the timetable each time an incident is
                // applied; a null result means no other train stops with that outbound track.
                MacroTrainActualPathEntry followingTrainEntry = findFollowingTrainEntry(entry);

                if (followingTrainEntry != null)
                    followingTrainEntry.addPathEntryTime(TimeType.DWELL_TIME_DELAY, "Previous train: " + incidentInstance.getTitle(), configuration.getFollowingTrainDwellTimeDelay());
            }

            if (configuration.getNextStopDwellTimeDelay() > 0) {
                // The next stop can be null, for example near the end of the path, in which case
                // no delay is added.
                MacroTrainActualPathEntry nextStopEntry = entry.getNextStop();

                if (nextStopEntry != null)
                    nextStopEntry.addPathEntryTime(TimeType.DWELL_TIME_DELAY, "Previous station: " + incidentInstance.getTitle(), configuration.getNextStopDwellTimeDelay());
            }
        }

        // Next stopping entry of another train on the same outbound track, by estimated departure time
        private MacroTrainActualPathEntry findFollowingTrainEntry(final MacroTrainActualPathEntry entry) {
            SimulationActualTimetable timetable = entry.getActualTimetable();

            MacroEdgeTrack edgeTrack = entry.getOutboundTrack();

            // The set orders only by estimated departure time, so two other entries with equal
            // times count as duplicates and only the first one added is kept.
            NavigableSet<MacroTrainActualPathEntry> otherEntries = new TreeSet<>(Comparator.comparing(MacroTrainActualPathEntry::getEstimatedDepartureTime));
            for (MacroActualTrainCourse train : timetable.getActualCourses())
                for (MacroTrainActualPathEntry otherEntry : train.getActualPath().getEntries())
                    if (otherEntry != entry && otherEntry.getOutboundTrack() == edgeTrack && otherEntry.isStop())
                        otherEntries.add(otherEntry);

            // Uses the entry's own estimated departure as the key and returns the first other
            // entry departing at or after it; for example, with the entry at 500 and others at
            // 480, 500 and 620, the one at 500 is returned.
            return otherEntries.ceiling(entry);
        }
    }
}
