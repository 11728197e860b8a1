/*
 * Defines read access to a micro-level track model made of several micro models: the shared index
 * model, safety elements by edge, routes, entity tags and the train detection section of each
 * edge. The default methods build queries on top of these accessors. `conflicts` compares the
 * sections that two routes pass through. The lookup methods scan the top-level items of every
 * micro model, in model order, for station track joints, stations and station joints that match a
 * given macro entity. `createEmpty` gives an implementation with no content.
 */
package com.cyrilia.trilogy.micro;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.micro.model.EntityTag;
import com.cyrilia.trilogy.micro.model.MicroIndexModel;
import com.cyrilia.trilogy.micro.model.MicroItem;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.MicroStation;
import com.cyrilia.trilogy.micro.model.items.MicroStationJoint;
import com.cyrilia.trilogy.micro.model.items.MicroStationTrackJoint;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface Micro {

    static final String MIME_TYPE = "text/micro+xml";
    static final String DIST_MIME_TYPE = "text/micro-dist+xml";

    /**
     * Every accessor of the returned instance yields an empty collection, and every edge maps to a
     * null section.
     */
    static Micro createEmpty() {
        return new Micro() {
            @Override
            public Collection<MicroModel> getMicroModels() {
                return Collections.emptySet();
            }

            @Override
            public MicroIndexModel getMicroIndexModel() {
                // A new index model is built on each call, so state put into one returned index is
                // not seen by the next call.
                return new MicroIndexModel();
            }

            @Override
            public Map<Edge, Set<Edge>> getSafetyElements() {
                return Collections.<Edge, Set<Edge>> emptyMap();
            }

            @Override
            public Iterable<MicroRoute> getRoutes() {
                return Collections.emptySet();
            }

            @Override
            public TrainDetectionSection getTrainDetectionSection(Edge edge) {
                return null;
            }

            @Override
            public Iterable<EntityTag> getEntityTags(Class<?> cls) {
                return Collections.emptyList();
            }
        };
    }

    Collection<MicroModel> getMicroModels();

    MicroIndexModel getMicroIndexModel();

    Map<Edge, Set<Edge>> getSafetyElements();

    Iterable<MicroRoute> getRoutes();

    Iterable<EntityTag> getEntityTags(Class<?> cls);

    /**
     * Two routes conflict when any edge of r2 falls in the same train detection section as any
     * edge of r1. For example, if r1 has edges A in S1 and B in S2 and r2 has edge C in S2, the
     * result is true. Sections are compared by identity, so this relies on the implementation
     * returning the same instance for every edge of one section.
     */
    default boolean conflicts(MicroRoute r1, MicroRoute r2) {
        Set<TrainDetectionSection> sections = new HashSet<>();
        for (Edge e1 : r1.getRouteEdges()) {
            sections.add(getTrainDetectionSection(e1));
        }
        for (Edge e2 : r2.getRouteEdges()) {
            if (sections.contains(getTrainDetectionSection(e2))) {
                return true;
            }
        }
        return false;
    }

    /**
     * MicroImpl throws IllegalArgumentException for an edge it does not know, while createEmpty
     * returns null.
     */
    TrainDetectionSection getTrainDetectionSection(Edge edge);

    /**
     * Same search as tryFindMicroStationTrackJoint, but an absent result becomes an
     * IllegalArgumentException naming the track and its station.
     */
    default MicroStationTrackJoint findMicroStationTrackJoint(MacroStationTrack macroStationTrack) {
        return tryFindMicroStationTrackJoint(macroStationTrack).orElseThrow(
                () -> new IllegalArgumentException(
                        "Station track joint not found in the micro model: " + macroStationTrack.getName() + " at "
                                + macroStationTrack.getMacroStation().getName()));
    }

    /**
     * The first joint wins, in model order and then item order. A joint matches when its track
     * equals the argument or, failing that, when both tracks have equal OCP descriptions. A null
     * argument is rejected up front.
     */
    default Optional<MicroStationTrackJoint> tryFindMicroStationTrackJoint(MacroStationTrack macroStationTrack) {
        Preconditions.checkArgument(macroStationTrack != null, "macroStationTrack cannot be null");

        for (MicroModel microModel : getMicroModels()) {
            for (MicroItem topLevelItem : microModel.getTopLevelItems()) {
                if (topLevelItem instanceof MicroStationTrackJoint) {
                    MicroStationTrackJoint microStationTrackJoint = (MicroStationTrackJoint) topLevelItem;
                    // Joints with no track are skipped, so the description comparison below never
                    // runs on a null track.
                    if (microStationTrackJoint.getMacroStationTrack() == null) {
                        continue;
                    }
                    if (macroStationTrack.equals(microStationTrackJoint.getMacroStationTrack())) {
                        return Optional.of(microStationTrackJoint);
                    }
                    // This fallback can return a joint that matches only by description before a
                    // later joint that is equal, so item order decides between them.
                    if (macroStationTrack.getOCPDescription()
                            .equals(microStationTrackJoint.getMacroStationTrack().getOCPDescription())) {
                        return Optional.of(microStationTrackJoint);
                    }
                }
            }
        }
        return Optional.empty();
    }

    default MicroStation findMicroStation(MacroStation macroStation) {
        return tryFindMicroStation(macroStation)
                .orElseThrow(() -> new IllegalArgumentException("Unknown macro station: " + macroStation));
    }

    /**
     * Only top-level items are searched, and the first station whose macro station equals the
     * argument is returned.
     */
    default Optional<MicroStation> tryFindMicroStation(MacroStation macroStation) {
        for (MicroModel microModel : getMicroModels()) {
            for (MicroItem topLevelItem : microModel.getTopLevelItems()) {
                if (topLevelItem instanceof MicroStation) {
                    MicroStation microStation = (MicroStation) topLevelItem;
                    if (macroStation.equals(microStation.getMacroStation())) {
                        return Optional.of(microStation);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Returns every non-off-center joint of the station, collected into a new set on each call.
     * The set is empty when none match.
     */
    default Set<MicroStationJoint> findStationReferenceJoints(MacroStation macroStation) {
        Set<MicroStationJoint> microStationJoints = new HashSet<>();
        for (MicroModel microModel : getMicroModels()) {
            for (MicroItem topLevelItem : microModel.getTopLevelItems()) {
                if (topLevelItem instanceof MicroStationJoint) {
                    MicroStationJoint microStationJoint = (MicroStationJoint) topLevelItem;
                    // Off-center joints are left out, so only reference joints are collected.
                    if (microStationJoint.isOffCenter()) {
                        continue;
                    }
                    if (macroStation.equals(microStationJoint.getMacroStation())) {
                        microStationJoints.add(microStationJoint);
                    }
                }
            }
        }
        return microStationJoints;
    }
}
