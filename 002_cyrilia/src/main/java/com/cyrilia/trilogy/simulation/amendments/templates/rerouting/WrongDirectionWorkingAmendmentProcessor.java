/*
 * Provides an amendment processor, registered as a service, that moves each course accepted by the
 * train predicate onto the other track of each outbound track pair within a section. doTransform
 * first checks the original course for a start entry followed by an end entry. It then passes a
 * per-entry callback and both entry predicates to path.transform. The callback records the start
 * station, the new track code and the departure time in shared mutable holders. It reads these
 * back when it logs the rerouting action at the end entry. If no section is found, one warning is
 * logged and the path is returned unchanged.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.rerouting;

import com.cyrilia.trilogy.macro.model.MacroEdge;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.amendments.AmendmentEventLogger;
import com.cyrilia.trilogy.simulation.amendments.AmendmentInstance;
import com.cyrilia.trilogy.simulation.amendments.AmendmentProcessor;
import com.cyrilia.trilogy.simulation.amendments.AmendmentWarningImpl;
import com.cyrilia.trilogy.simulation.amendments.actions.ReroutingAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentProcessor;
import com.cyrilia.trilogy.simulation.transform.AbstractSimulationTimetableTransformation;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformation;

import java.util.function.Predicate;

import org.apache.commons.lang3.mutable.MutableInt;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentProcessor.class)
public class WrongDirectionWorkingAmendmentProcessor extends AbstractAmendmentProcessor.SingleTransformation<WrongDirectionWorkingAmendmentConfiguration> implements AmendmentProcessor {

    public WrongDirectionWorkingAmendmentProcessor() {
        super(WrongDirectionWorkingAmendmentConfiguration.class);
    }

    @Override
    protected SimulationTimetableTransformation createTransformation(AmendmentInstance instance, WrongDirectionWorkingAmendmentConfiguration configuration, AmendmentEventLogger eventLogger) {
        return new WrongDirectionWorkingTimetableTransformation(eventLogger,
                configuration.getTrainPredicate(),
                configuration.getFirstEntryPredicate(),
                configuration.getLastEntryPredicate());
    }

    private static class WrongDirectionWorkingTimetableTransformation extends AbstractSimulationTimetableTransformation {

        private final AmendmentEventLogger eventLogger;
        private final Predicate<MacroTrainCourse> trainPredicate;
        private final Predicate<MacroTrainPathEntry> firstEntryPredicate;
        private final Predicate<MacroTrainPathEntry> lastEntryPredicate;

        public WrongDirectionWorkingTimetableTransformation(AmendmentEventLogger eventLogger, Predicate<MacroTrainCourse> trainPredicate, Predicate<MacroTrainPathEntry> firstEntryPredicate, Predicate<MacroTrainPathEntry> lastEntryPredicate) {
            super();
            this.eventLogger = eventLogger;
            this.trainPredicate = trainPredicate;
            this.firstEntryPredicate = firstEntryPredicate;
            this.lastEntryPredicate = lastEntryPredicate;
        }

        @Override
        protected MacroTrainPath doTransform(MacroTrainPath path, MacroTrainCourse originalCourse, SimulationTimetable originalSimulationTimetable) {
            // StringBuilder and MutableInt act as mutable holders because the lambda can only
            // capture effectively final locals. Values written while handling the start entry are
            // read when the end entry is handled. If the end entry is handled first, the action
            // gets empty codes and time 0.
            StringBuilder firstStationCode = new StringBuilder();
            StringBuilder edgeTrackCode = new StringBuilder();
            MutableInt firstStationTime = new MutableInt();
            boolean firstMatched = false;
            boolean lastMatched = false;

            // Same ordered scan as the template rerouting: the end predicate is only tried on
            // entries after the first start match.
            for (MacroTrainPathEntry entry : originalCourse.getTrainPath().getEntries()) {
                if (!firstMatched && firstEntryPredicate.test(entry)) {
                    firstMatched = true;

                } else if (firstMatched && lastEntryPredicate.test(entry)) {
                    lastMatched = true;
                    break;
                }
            }

            if (firstMatched && lastMatched) {
                return path.transform(
                        pathEntry -> {
                            // At the end entry, the outbound track is left as it is; the entry is
                            // only marked as a control point at its own station, after the action
                            // has been logged.
                            if (lastEntryPredicate.test(pathEntry)) {
                                eventLogger.addEvent(new ReroutingAmendmentAction(
                                        firstStationTime.getValue(),
                                        originalCourse.getTrainNumber(),
                                        firstStationCode.toString(),
                                        pathEntry.getStationCode(),
                                        edgeTrackCode.toString()));

                                return pathEntry.withMutations(c -> c.withControlPoint(pathEntry.getStation()));

                            } else {
                                MacroEdgeTrack edgeTrack = pathEntry.getOutboundTrack();
                                MacroEdge edge = edgeTrack.getMacroEdge();
                                // The edge's from station is used only to name the place in the
                                // warning when no other track exists.
                                MacroStation fromStation = edge.getFrom();
                                MacroStation toStation = edge.getTo();

                                MacroEdgeTrack track = pathEntry.getOutboundTrack();

                                // An edge with a single track has no pair partner, so it falls
                                // through to the warning.
                                if (track.getEdgeTracksCount() > 1) {
                                    // Tracks come in pairs; swap to the other track of the same pair
                                    int trackIndex = track.getMacroEdge().getEdgeTracks().indexOf(track);
                                    int trackPairIndex = trackIndex / 2;
                                    // Index 0 becomes 1, 1 becomes 0, 2 becomes 3 and 3 becomes 2:
                                    // the pair number is index/2, and (index+1)%2 flips the
                                    // position within the pair.
                                    int newTrackIndex = trackPairIndex * 2 + ((trackIndex + 1) % 2);

                                    // Guards an odd track count. With 3 tracks, index 2 maps to 3,
                                    // which does not exist, so the warning is logged instead.
                                    if (track.getEdgeTracksCount() > newTrackIndex) {
                                        MacroEdgeTrack otherEdgeTrack = track.getMacroEdge().getEdgeTracks().get(newTrackIndex);

                                        // Only the start entry fills the holders, and it gets just
                                        // the new track. Every other entry handled here also
                                        // becomes a control point at its station.
                                        if (firstEntryPredicate.test(pathEntry)) {
                                            firstStationCode.append(pathEntry.getStationCode());
                                            edgeTrackCode.append(otherEdgeTrack.getCode());
                                            firstStationTime.setValue(pathEntry.getDepartureTime());
                                            return pathEntry.withMutations(c -> c.withOutboundTrack(otherEdgeTrack));
                                            
                                        } else {
                                            return pathEntry.withMutations(c -> c.withOutboundTrack(otherEdgeTrack).withControlPoint(pathEntry.getStation()));
                                        }
                                    }
                                }

                                eventLogger.addEvent(new AmendmentWarningImpl(
                                        "Line track not found",
                                        "Line track not found at %s",
                                        fromStation));

                                // Unswappable entries keep their original track, so the course
                                // runs as before at that point.
                                return pathEntry;
                            }
                        },
                        firstEntryPredicate,
                        lastEntryPredicate);
                
            } else {
                // Unlike the template rerouting, one combined warning is logged whether the start,
                // the end or both are missing.
                eventLogger.addEvent(new AmendmentWarningImpl(
                        "Section not found",
                        "Line section not found"));
                return path;
            }
        }

        @Override
        protected boolean matches(MacroTrainCourse train, SimulationTimetable originalSimulationTimetable) {
            // Selection rests only on the configured train predicate, which itself requires a
            // bounded section to exist.
            return trainPredicate.test(train);
        }
    }
}
