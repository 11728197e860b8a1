/*
 * Splits the track edges of one or more micro models into train detection sections and numbers
 * them. A search object first collects boundary joints: axle counters, insulated joints, joints
 * with a stop-signal vertex, broken connectors, and the joints at route release-group starts and
 * overlap ends. It then flood-fills outward from each edge not yet assigned, crossing a joint only
 * where it is not a boundary, and pulling in edges that share a safety element. Boundaries whose
 * two sides end up in one section are logged as warnings. Each edge set then becomes a
 * TrainDetectionSection, with ids counting from zero in discovery order.
 */
package com.cyrilia.trilogy.micro;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.ConnectorJoint;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Joint;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrainDetectionSectionFactory {

    private final static Logger logger = LoggerFactory.getLogger(TrainDetectionSectionFactory.class);

    /**
     * Searches every model of the micro and uses the safety elements the micro already holds.
     */
    public static Collection<TrainDetectionSection> getTrainDetectionSections(Micro micro) {
        TrainDetectionSectionSearch trainDetectionSectionsSearch = new TrainDetectionSectionSearch(micro);
        return trainDetectionSectionsSearch.getTrainDetectionSection();
    }

    /**
     * Single-model variant: safety elements are computed from this model alone, and the fill will
     * not cross a joint into edges of other models.
     */
    public static Collection<TrainDetectionSection> getTrainDetectionSections(MicroModel microModel) {
        TrainDetectionSectionSearch trainDetectionSectionsSearch = new TrainDetectionSectionSearch(microModel);
        return trainDetectionSectionsSearch.getTrainDetectionSection();
    }

    /**
     * Holds the mutable state of one search, and a fresh instance is built for each factory call.
     */
    private static class TrainDetectionSectionSearch {

        /**
         * Maps each edge to the very set object of its section, so containsKey here also serves as
         * the visited check of the flood fill.
         */
        private final Map<Edge, Set<Edge>> trainDetectionSectionsByEdge = new LinkedHashMap<>();

        /**
         * Distinct section sets in creation order, and that order decides the ids handed out at
         * the end.
         */
        private final Set<Set<Edge>> trainDetectionSectionEdges = new LinkedHashSet<>();

        /**
         * Maps an edge to the edges it shares a safety element with, and these are forced into the
         * same section even across boundaries.
         */
        private final Map<Edge, Set<Edge>> safetyElements;

        private final Collection<MicroModel> models;

        /**
         * Joints at which the flood fill stops crossing from one vertex to the other.
         */
        private final Set<Joint> trainDetectionSectionBoundaries = new LinkedHashSet<>();

        public TrainDetectionSectionSearch(Micro micro) {
            this.models = micro.getMicroModels();
            this.safetyElements = micro.getSafetyElements();
        }

        public TrainDetectionSectionSearch(MicroModel microModel) {
            this.models = Collections.singleton(microModel);
            this.safetyElements = microModel.calculateSafetyElements();
        }

        private Collection<TrainDetectionSection> getTrainDetectionSection() {
            for (MicroModel microModel : models) {
                for (Joint joint : microModel.getItems(Joint.class)) {
                    // An axle counter or insulated joint is a boundary by itself, so continue
                    // skips the signal check.
                    if (joint.isAxleCounter() || joint.isInsulated()) {
                        addTrainDetectionSectionBoundary(joint);
                        continue;
                    }
                    for (Vertex vertex : joint.getVertices()) {
                        // One stop signal on either vertex is enough, and break avoids adding the
                        // joint again.
                        if (vertex.getSignal() instanceof StopSignal) {
                            addTrainDetectionSectionBoundary(joint);
                            break;
                        }
                    }
                }
                for (ConnectorJoint connectorJoint : microModel.getItems(ConnectorJoint.class)) {
                    // Broken connectors are added alone, because addTrainDetectionSectionBoundary
                    // adds the partner joint only for intact connectors.
                    if (connectorJoint.isBrokenConnector()) {
                        addTrainDetectionSectionBoundary(connectorJoint);
                    }
                }
                for (MicroRoute microRoute : microModel.getAllRoutes()) {
                    for (Vertex releaseGroupStartVertex : microRoute.getReleaseGroupStartVertices()) {
                        // Release-group start and overlap end vertices must have a joint, and a
                        // null one throws with the route named, aborting the whole search.
                        addTrainDetectionSectionBoundary(Objects.requireNonNull(releaseGroupStartVertex.getJoint(), "Invalid release group on route " + microRoute));
                    }
                    for (Vertex overlapEndVertex : microRoute.getOverlapEndVertices()) {
                        addTrainDetectionSectionBoundary(Objects.requireNonNull(overlapEndVertex.getJoint(), "Invalid overlap on route " + microRoute));
                    }
                }
            }
            // Runs only after boundaries from all models are known, since the fill reads them. Any
            // edge not reached by an earlier fill seeds a new section.
            for (MicroModel microModel : models) {
                for (Edge edge : microModel.getEdges(Edge.class)) {
                    if (!trainDetectionSectionsByEdge.containsKey(edge)) {
                        createNewTrainDetectionSectionFromEdge(edge);
                    }
                }
            }
            try {
                // Flags a boundary when an edge on one side shares a section with an edge on the
                // other side, meaning the fill went around it or a safety element bridged it. An
                // exception here is printed and swallowed, so section creation still goes on.
                for (Joint trainDetectionSectionBoundary : trainDetectionSectionBoundaries) {
                    Vertex firstVertex = trainDetectionSectionBoundary.getFirstVertex();
                    Vertex secondVertex = trainDetectionSectionBoundary.getSecondVertex();
                    for (Edge firstVertexEdge : firstVertex.getEdges()) {
                        for (Edge secondVertexEdge : secondVertex.getEdges()) {
                            if (trainDetectionSectionsByEdge.containsKey(firstVertexEdge)
                                    && trainDetectionSectionsByEdge.get(firstVertexEdge).contains(secondVertexEdge)) {
                                logger.warn("Train detection section boundary short-circuited: {}. It will cause an interlocking error during simulation!", trainDetectionSectionBoundary);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Ids follow creation order, so three sections get 0, 1 and 2.
            int trainDetectionSectionId = 0;
            Collection<TrainDetectionSection> trainDetectionSections = new ArrayList<>(trainDetectionSectionEdges.size());
            for (Set<Edge> trainDetectionSectionEdge : trainDetectionSectionEdges) {
                trainDetectionSections.add(new TrainDetectionSection(trainDetectionSectionEdge, trainDetectionSectionId++));
            }
            return trainDetectionSections;
        }

        /**
         * For an intact connector, the partner joint also becomes a boundary, so the fill stops
         * whichever side it arrives from.
         */
        protected void addTrainDetectionSectionBoundary(Joint joint) {
            trainDetectionSectionBoundaries.add(joint);
            if (joint instanceof ConnectorJoint) {
                ConnectorJoint connectorJoint = (ConnectorJoint) joint;
                if (!connectorJoint.isBrokenConnector()) {
                    trainDetectionSectionBoundaries.add(connectorJoint.getOtherJoint());
                }
            }
        }

        /**
         * The set is registered before filling and is then filled in place through the shared
         * reference.
         */
        private void createNewTrainDetectionSectionFromEdge(Edge edge) {
            Set<Edge> edgesInTrainDetectionSection = new LinkedHashSet<>();
            trainDetectionSectionEdges.add(edgesInTrainDetectionSection);
            addEdgeToTrainDetectionSection(edge, edgesInTrainDetectionSection);
        }

        /**
         * Recursive depth-first fill in which each call is guarded by the visited check, so an
         * edge joins only one section once. Stack depth grows with the number of edges in a
         * section.
         */
        private void addEdgeToTrainDetectionSection(Edge edge, Set<Edge> edgesInTrainDetectionSection) {
            edgesInTrainDetectionSection.add(edge);
            trainDetectionSectionsByEdge.put(edge, edgesInTrainDetectionSection);
            // Safety-element partners join without any boundary check.
            if (safetyElements.containsKey(edge)) {
                for (Edge edgeInSameSafetyElement : safetyElements.get(edge)) {
                    if (!trainDetectionSectionsByEdge.containsKey(edgeInSameSafetyElement)) {
                        addEdgeToTrainDetectionSection(edgeInSameSafetyElement, edgesInTrainDetectionSection);
                    }
                }
            }
            Vertex originVertex = edge.getFrom();
            // If the origin vertex's joint is not a boundary, edges at the joint's opposite vertex
            // join too, limited to edges of the searched models.
            if (!isTrainDetectionSectionBoundary(originVertex)) {
                for (Edge edgeInSameTrainDetectionSection : originVertex.getOtherVertex().getEdges()) {
                    if (!trainDetectionSectionsByEdge.containsKey(edgeInSameTrainDetectionSection)) {
                        if (models.contains(edgeInSameTrainDetectionSection.getMicroModel())) {
                            addEdgeToTrainDetectionSection(edgeInSameTrainDetectionSection, edgesInTrainDetectionSection);
                        }
                    }
                }
            }
            // Edges meeting at the same vertex always share a section, because a boundary only
            // blocks the step across to the joint's other vertex.
            for (Edge edgeInSameTrainDetectionSection : originVertex.getEdges()) {
                if (!trainDetectionSectionsByEdge.containsKey(edgeInSameTrainDetectionSection)) {
                    addEdgeToTrainDetectionSection(edgeInSameTrainDetectionSection, edgesInTrainDetectionSection);
                }
            }
            // Same crossing rule as for the origin end, applied at the destination vertex.
            Vertex destinationVertex = edge.getTo();
            if (!isTrainDetectionSectionBoundary(destinationVertex)) {
                for (Edge edgeInSameTrainDetectionSection : destinationVertex.getOtherVertex().getEdges()) {
                    if (!trainDetectionSectionsByEdge.containsKey(edgeInSameTrainDetectionSection)) {
                        if (models.contains(edgeInSameTrainDetectionSection.getMicroModel())) {
                            addEdgeToTrainDetectionSection(edgeInSameTrainDetectionSection, edgesInTrainDetectionSection);
                        }
                    }
                }
            }
            for (Edge edgeInSameTrainDetectionSection : destinationVertex.getEdges()) {
                if (!trainDetectionSectionsByEdge.containsKey(edgeInSameTrainDetectionSection)) {
                    addEdgeToTrainDetectionSection(edgeInSameTrainDetectionSection, edgesInTrainDetectionSection);
                }
            }
        }

        /**
         * Looks up the vertex's joint in the boundary set.
         */
        private boolean isTrainDetectionSectionBoundary(Vertex vertex) {
            return trainDetectionSectionBoundaries.contains(vertex.getJoint());
        }

    }

}
