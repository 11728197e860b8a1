/*
 * Adds time from enabled path entry time incidents to the entries of actual train courses.
 * getContext supplies a PathEntryTimeIncidentsRegistrar when such incidents exist. When the
 * registrar is asked to register listeners for a MacroActualTrainCourse, it pairs every path entry
 * with every enabled incident. For pairs whose train and entry predicates match, it either adds
 * the incident's time at once or defers it to the entry's arrival listener. Other train types are
 * left unchanged.
 */
package com.cyrilia.trilogy.simulator.incidents;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.incidents.IncidentInstance;
import com.cyrilia.trilogy.simulation.incidents.Incidents;
import com.cyrilia.trilogy.simulation.incidents.templates.DelayedEvaluationIncidentConfiguration;
import com.cyrilia.trilogy.simulation.incidents.templates.PathEntryTimeIncidentConfiguration;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.SimTrainEventsListenerRegistrar;

import java.util.Set;

import org.openide.util.Lookup;

/**
 * Provides the registrar that applies path entry time incidents to train courses.
 */
public class PathEntryTimeIncidentsContextSource implements IncidentContextSource {

    @Override
    public Set<Object> getContext(Incidents incidents) {
        if (incidents.hasEnabledIncidentsOfConfigurations(PathEntryTimeIncidentConfiguration.class)) {
            return ImmutableSet.of(
                    new PathEntryTimeIncidentsRegistrar(incidents));
        } else {
            return ImmutableSet.of();
        }
    }

    /**
     * Adds the incident times to the matching path entries of actual train courses.
     */
    public static class PathEntryTimeIncidentsRegistrar implements SimTrainEventsListenerRegistrar {

        private final Incidents incidents;

        public PathEntryTimeIncidentsRegistrar(Incidents incidents) {
            // A null Incidents fails here rather than later in registerListeners.
            Preconditions.checkNotNull(incidents);
            this.incidents = incidents;
        }

        @Override
        public void registerListeners(Train train, SimEventsListenerRegistry trainListenerRegistry, SimEventsListenerRegistry globalListenerRegistry, Lookup context) {
            if (train instanceof MacroActualTrainCourse) {
                MacroActualTrainCourse course = (MacroActualTrainCourse) train;
                // Each entry is tested against each incident, so 3 entries and 2 incidents mean 6
                // predicate checks and up to 6 added times.
                for (MacroTrainActualPathEntry entry : course.getActualPath().getEntries()) {
                    for (IncidentInstance<? extends PathEntryTimeIncidentConfiguration> incidentInstance : incidents.getEnabledIncidentsOfConfigurations(PathEntryTimeIncidentConfiguration.class)) {
                        PathEntryTimeIncidentConfiguration configuration = incidentInstance.getConfiguration();
                        if (configuration.getTrainPredicate().test(course) && configuration.getEntryPredicate().test(entry)) {
                            // Read before the branch, so the deferred listener adds the same value
                            // as the immediate case.
                            int time = configuration.getTime();
                            if (configuration instanceof DelayedEvaluationIncidentConfiguration) {
                                // delayed evaluation: the time is added on arrival, if the actual predicates still match
                                DelayedEvaluationIncidentConfiguration delayedEvalConfiguration = (DelayedEvaluationIncidentConfiguration) configuration;
                                // The listener checks the actual course and entry predicates again
                                // at arrival, so a pair matched now can still add nothing; the
                                // arrival time passed in is not used.
                                entry.addArrivalListener(actualArrivalTime -> {
                                    if (delayedEvalConfiguration.getActualCoursePredicate().test(course)
                                            && delayedEvalConfiguration.getActualEntryPredicate().test(entry)) {
                                        // The incident title labels the added time, together with
                                        // the configuration's time type.
                                        entry.addPathEntryTime(configuration.getTimeType(), incidentInstance.getTitle(), time);
                                    }
                                });
                            } else {
                                // Without delayed evaluation, the time is added right away, during
                                // registration.
                                entry.addPathEntryTime(configuration.getTimeType(), incidentInstance.getTitle(), time);
                            }
                        }
                    }
                }
            }
        }
    }
}
