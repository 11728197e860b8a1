/*
 * While enabled wrong-direction-working incidents exist, supplies a registrar that adds no
 * listeners. Instead it rewrites the actual path of each actual train course matched by an
 * incident's train predicate. Each path section runs from an entry leaving the first station no
 * later than the incident end to an entry reaching the last station no earlier than the incident
 * start. In that section every entry but the last is switched to the other track of its outbound
 * track pair. Every entry but the first takes its station as the actual control point.
 */
package com.cyrilia.trilogy.simulator.incidents;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathSection;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.incidents.IncidentInstance;
import com.cyrilia.trilogy.simulation.incidents.Incidents;
import com.cyrilia.trilogy.simulation.incidents.templates.reroute.WrongDirectionWorkingIncidentConfiguration;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.SimTrainEventsListenerRegistrar;

import java.util.Set;
import java.util.function.Predicate;

import org.openide.util.Lookup;

public class WrongDirectionWorkingIncidentContextSource implements IncidentContextSource
{
    @Override
    public Set<Object> getContext(Incidents incidents)
    {
        if (incidents.hasEnabledIncidentsOfConfigurations(WrongDirectionWorkingIncidentConfiguration.class)) {
            return ImmutableSet.of(new WrongDirectionWorkingIncidentsRegistrar(incidents));
        } else {
            return ImmutableSet.of();
        }
    }

    public static class WrongDirectionWorkingIncidentsRegistrar implements SimTrainEventsListenerRegistrar
    {
        private final Incidents incidents;

        public WrongDirectionWorkingIncidentsRegistrar(Incidents incidents)
        {
            // Fails at construction rather than later, when the incidents are iterated for each
            // train.
            Preconditions.checkNotNull(incidents);
            this.incidents = incidents;
        }

        @Override
        public void registerListeners(Train train,
                                      SimEventsListenerRegistry trainListenerRegistry,
                                      SimEventsListenerRegistry globalListenerRegistry,
                                      Lookup context)
        {
            // Only actual train courses are rewritten; any other Train passes through with no
            // change.
            if (train instanceof MacroActualTrainCourse) {
                MacroActualTrainCourse course = (MacroActualTrainCourse) train;
                for (IncidentInstance<? extends WrongDirectionWorkingIncidentConfiguration> incidentInstance : incidents.getEnabledIncidentsOfConfigurations(WrongDirectionWorkingIncidentConfiguration.class)) {
                    WrongDirectionWorkingIncidentConfiguration configuration = incidentInstance.getConfiguration();
                    if (configuration.getTrainPredicate().test(course)) {
                        // A section may start at any non-destination entry at the first station
                        // whose departure is not after the incident end time.
                        Predicate<MacroTrainPathEntry> firstEntryPredicate = entry -> {
                            return !entry.isDestination() &&
                                   entry.getStationCode().equals(configuration.getFirstStationCode()) &&
                                   entry.getDepartureTime() <= configuration.getEndTime();
                        };
                        // A section may end at any non-origin entry at the last station whose
                        // arrival is not before the incident start time.
                        Predicate<MacroTrainPathEntry> lastEntryPredicate = entry -> {
                            return !entry.isOrigin() &&
                                   entry.getStationCode().equals(configuration.getLastStationCode()) &&
                                   entry.getArrivalTime() >= configuration.getStartTime();
                        };
                        // Sections are cut from the actual path entries by the two predicates
                        // above, so one course can yield several sections.
                        for (MacroTrainPathSection<MacroTrainActualPathEntry> section : MacroTrainPathSection.iterable(course.getActualPath().getEntries(),
                                                                                                                        firstEntryPredicate,
                                                                                                                        lastEntryPredicate)) {
                            for (MacroTrainActualPathEntry entry : section.getEntries()) {
                                if (entry != section.getLastEntry()) {
                                    // the outbound track is moved to the other track of the same pair,
                                    // except for the last entry of the section
                                    MacroEdgeTrack track = entry.getOutboundTrack();
                                    // An edge with a single track keeps it, since there is no
                                    // partner track to switch to.
                                    if (track.getEdgeTracksCount() > 1) {
                                        int trackIndex = track.getMacroEdge().getEdgeTracks().indexOf(track);
                                        int trackPairIndex = trackIndex / 2;
                                        // Tracks are paired as (0,1), (2,3) and so on, and the
                                        // index flips within its pair: index 2 gives pair 1 and 2
                                        // + 1 = 3, index 3 gives 2 + 0 = 2.
                                        int newTrackIndex = trackPairIndex * 2 + (trackIndex + 1) % 2;
                                        // With an odd track count the last track has no partner,
                                        // for example index 2 of 3 tracks maps to 3, so the track
                                        // is left unchanged.
                                        if (track.getEdgeTracksCount() > newTrackIndex) {
                                            entry.setActualOutboundTrack(track.getMacroEdge().getEdgeTracks().get(newTrackIndex));
                                        }
                                    }
                                }
                                if (entry != section.getFirstEntry()) {
                                    // past the first entry, the control point falls back to the station itself
                                    entry.setActualControlPoint(entry.getControlPoint().getMacroStation());
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
