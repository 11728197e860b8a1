/*
 * Turns a rerouting configuration into a timetable transformation and registers itself as an
 * AmendmentProcessor service. createTransformation reads the three parsed predicates and the track
 * code from the configuration once and hands them to a private transformation. That transformation
 * selects trains with the train predicate, and doTransform moves the section's entries onto a
 * track whose code starts with the track code, on an edge between the same two stations. Results
 * go to the event logger: a rerouting action when an entry matches the last predicate, or a
 * warning when no section or no matching track is found.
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
public class ReroutingAmendmentProcessor extends AbstractAmendmentProcessor.SingleTransformation<ReroutingAmendmentConfiguration> implements AmendmentProcessor {
    
    public ReroutingAmendmentProcessor() {
        super(ReroutingAmendmentConfiguration.class);
    }

    @Override
    protected SimulationTimetableTransformation createTransformation(AmendmentInstance instance, ReroutingAmendmentConfiguration configuration, AmendmentEventLogger eventLogger) {
        // The predicate objects are captured here, so changing an expression on the configuration
        // afterwards does not affect this transformation.
        return new ReroutingTimetableTransformation(eventLogger, configuration.getTrainPredicate(), configuration.getFirstEntryPredicate(), configuration.getLastEntryPredicate(),
                                                    configuration.getTrackCode());
    }
    
    private static class ReroutingTimetableTransformation extends AbstractSimulationTimetableTransformation {
        
        private final AmendmentEventLogger eventLogger;

        private final Predicate<MacroTrainCourse> trainPredicate;

        private final Predicate<MacroTrainPathEntry> firstEntryPredicate;

        private final Predicate<MacroTrainPathEntry> lastEntryPredicate;
        
        private final String trackCode;        
        
        public ReroutingTimetableTransformation(AmendmentEventLogger eventLogger, Predicate<MacroTrainCourse> trainPredicate, 
                                                 Predicate<MacroTrainPathEntry> firstEntryPredicate, Predicate<MacroTrainPathEntry> lastEntryPredicate, String trackCode) {
            this.eventLogger = eventLogger;
            this.trainPredicate = trainPredicate;
            this.firstEntryPredicate = firstEntryPredicate;
            this.lastEntryPredicate = lastEntryPredicate;
            this.trackCode = trackCode;
        }

        @Override
        protected MacroTrainPath doTransform (MacroTrainPath path, MacroTrainCourse originalCourse, SimulationTimetable originalSimulationTimetable) {
            // The lambda below can only capture effectively final locals, so values gathered at
            // the first entry are kept in mutable holders and read when the last entry is reached.
            StringBuilder firstStationCode = new StringBuilder();
            StringBuilder edgeTrackCode = new StringBuilder();
            MutableInt firstStationTime = new MutableInt();
            boolean firstMatched = false;
            boolean lastMatched = false;
            // Scans the original course, not the incoming path, for a first-predicate match
            // followed by a later last-predicate match. With entries A, B, C, D, where B matches
            // first and D matches last, both flags end true; if only A matched the last predicate,
            // lastMatched would stay false. The entry that sets firstMatched is never tested
            // against the last predicate, so a section needs at least two entries.
            for (MacroTrainPathEntry entry : originalCourse.getTrainPath().getEntries()) {
                if (!firstMatched && firstEntryPredicate.test(entry)) {
                    firstMatched = true;
                } else if (firstMatched && lastEntryPredicate.test(entry)) {
                    lastMatched = true;
                    break;
                }
            }
            if (firstMatched && lastMatched) {
                // Both predicates are also passed to path.transform. Inside the lambda, an entry
                // matching the last predicate is returned unchanged, after one rerouting action is
                // logged using the values the first entry stored.
                return path.transform(entry -> {
                    if (lastEntryPredicate.test(entry)) {
                        eventLogger.addEvent(new ReroutingAmendmentAction(firstStationTime.getValue(), originalCourse.getTrainNumber(), 
                                                                            firstStationCode.toString(), entry.getStationCode(), edgeTrackCode.toString()));
                        return entry;
                    }
                    MacroEdgeTrack edgeTrack = entry.getOutboundTrack();
                    MacroEdge edge = edgeTrack.getMacroEdge();
                    MacroStation fromStation = edge.getFrom();
                    MacroStation toStation = edge.getTo();
                    // Look for a parallel edge between the same stations with a track matching the requested code
                    for (MacroEdge otherEdge : fromStation.getEdges()) {
                        if (otherEdge.getTo().equals(toStation)) {
                            for (MacroEdgeTrack otherEdgeTrack : otherEdge.getEdgeTracks()) {
                                // startsWith treats trackCode as a prefix, so a code of 2 accepts
                                // tracks 2 and 21. The first match in edge order, then track
                                // order, is used.
                                if (otherEdgeTrack.getCode().startsWith(trackCode)) {
                                    // Only the entry matching the first predicate records the
                                    // station code, departure time and track code for the logged
                                    // action. The other entries also get their own station set as
                                    // control point.
                                    if (firstEntryPredicate.test(entry)) {
                                        firstStationCode.append(entry.getStationCode());
                                        edgeTrackCode.append(otherEdgeTrack.getCode());
                                        firstStationTime.setValue(entry.getDepartureTime());
                                        return entry.withMutations(c -> c.withOutboundTrack(otherEdgeTrack));
                                    } else {
                                        return entry.withMutations(c -> c.withOutboundTrack(otherEdgeTrack).withControlPoint(entry.getStation()));                            
                                    }
                                }
                            }
                        }
                    }
                    // Reached when no edge to the same destination station has a matching track.
                    // The entry keeps its original outbound track, and a warning naming the
                    // from-station is logged.
                    eventLogger.addEvent(new AmendmentWarningImpl("Line track not found", "Line track not found at %s", fromStation));
                    return entry;
                }, firstEntryPredicate, lastEntryPredicate);
            } else {
                // No first-then-last pair was found in the original course, so the path is
                // returned unchanged along with a warning.
                eventLogger.addEvent(new AmendmentWarningImpl("Section not found", "Line section not found"));
                return path;
            }
        }

        @Override
        protected boolean matches(MacroTrainCourse train, SimulationTimetable originalSimulationTimetable) {
            // Selects trains using only the train predicate; the timetable argument is not
            // consulted.
            return trainPredicate.test(train);
        }
        
    }

}
