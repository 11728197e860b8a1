/*
 * Models a joint in the micro track graph that marks the boundary of, or a point within, a macro
 * station. Its macro station is used to find the matching micro station, to decide which station
 * dispatches the joint by looking at the stations on either side, and to test whether a signalled
 * route leaves it toward a given destination. Route testing builds the expected sequence of macro
 * path elements from the routes passing its vertices and asks the route's starting stop signal for
 * a matching path.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.model.PathElement;
import com.cyrilia.trilogy.micro.model.MicroItem;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.function.Consumer;

public class MicroStationJoint extends Joint {

    /**
     * The joint's label is taken from the macro station's name; the other constructor lets the
     * caller give a label instead.
     */
    public MicroStationJoint(MicroModel microModel, MacroStation macroStation) {
        super(microModel, macroStation.getName(), macroStation);
    }

    public MicroStationJoint(MicroModel microModel, MacroStation macroStation, String fallbackLabel) {
        super(microModel, fallbackLabel, macroStation);
    }

    public MicroStationJoint(Joint that) {
        super(that);
    }

    @Override
    public String getEntityType() {
        return Bundle.microStationJoint_DN();
    }

    /**
     * Adds the micro station mapped to the same macro station, when there is one.
     */
    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        super.applyToRelatedObjects(consumer);
        MicroStation microStation = getMicroStation();
        if (microStation != null) {
            consumer.accept(microStation);
        }
    }

    /**
     * Returns the first top-level MicroStation whose macro station is equal to this one, or null
     * when there is none or when no macro station is set.
     */
    public MicroStation getMicroStation() {
        if (macroStation != null) {
            for (MicroItem topLevelItem : getMicroModel().getTopLevelItems()) {
                if (topLevelItem instanceof MicroStation) {
                    MicroStation microStation = (MicroStation) topLevelItem;
                    if (macroStation.equals(microStation.getMacroStation())) {
                        return microStation;
                    }
                }
            }
        }
        return null;
    }

    public OperationControlPoint getOperationControlPoint() {
        return macroStation;
    }

    /**
     * Looks one edge beyond each side of the joint. If either side has no edge, its neighbour has
     * no station, or the neighbour is in this joint's own station, the own station dispatches. If
     * both neighbours are in the same other station, that station wins; for example, a joint of A
     * with neighbours in B on both sides is dispatched by B. Neighbours in B and C fall back to
     * the superclass rule.
     */
    @Override
    public MacroStation getDispatcherStation() {
        MacroStation ownStation = getMacroStation();
        final Vertex firstVertex = getFirstVertex();
        Edge leftEdge = firstVertex.getFirstEdge();
        if (leftEdge == null) {
            return ownStation;
        }
        Vertex leftVertex = leftEdge.getOtherNode(firstVertex);
        MacroStation leftStation = leftVertex.getMacroStation();
        if (leftStation == null || leftStation.equals(ownStation)) {
            return ownStation;
        }
        final Vertex secondVertex = getSecondVertex();
        Edge rightEdge = secondVertex.getFirstEdge();
        if (rightEdge == null) {
            return ownStation;
        }
        Vertex rightVertex = rightEdge.getOtherNode(secondVertex);
        MacroStation rightStation = rightVertex.getMacroStation();
        if (rightStation == null || rightStation.equals(ownStation)) {
            return ownStation;
        }
        if (leftStation.equals(rightStation)) {
            return leftStation;
        }
        return super.getDispatcherStation();
    }

    /**
     * Always false here; MicroStationTrackJoint overrides it with a stored flag.
     */
    public boolean isOffCenter() {
        return false;
    }

    /**
     * A joint counts as a station reference only when it is not off center and has a macro
     * station.
     */
    @Override
    boolean isStationReference() {
        return !isOffCenter() && getMacroStation() != null;
    }

    /**
     * For each vertex, every passing route is tried first: the expected elements go from this
     * station to each station joint the route meets, stopping at the one in this station, and then
     * to the destination over the given track. The set keeps insertion order and drops entries
     * that are equal. If no route matches, the next stop signal from the vertex is asked for the
     * single element to the destination. Returns true at the first path found.
     */
    public boolean hasRouteTo(MacroStation destination, MacroEdgeTrack track) {
        for (Vertex vertex : getVertices()) {
            for (MicroRoute route : vertex.findPassingRoutes()) {
                StopSignal prevStopSignal = route.getStartingSignal();

                LinkedHashSet<PathElement> expectedPathElements = new LinkedHashSet<>();
                for (Vertex routeVertex : route.getVertices()) {
                    Joint joint = routeVertex.getJoint();
                    if (!(joint instanceof MicroStationJoint)) {
                        continue;
                    }
                    MicroStationJoint microStationJoint = (MicroStationJoint) joint;
                    MacroStation routeMacroStation = microStationJoint.getMacroStation();

                    expectedPathElements.add(new PathElement(macroStation, routeMacroStation));
                    // Reference equality: the walk stops once the route reaches a joint in this
                    // same macro station, so later joints of the route are not added.
                    if (routeMacroStation == macroStation) {
                        break;
                    }
                }
                expectedPathElements.add(new PathElement(macroStation, destination, track));

                Path<StopSignal, MicroRoute> path = prevStopSignal.findPath(expectedPathElements);
                if (path != null) {
                    return true;
                }
            }
            StopSignal nextStopSignal = vertex.findNextStopSignal();
            if (nextStopSignal != null) {
                Path<StopSignal, MicroRoute> path = nextStopSignal.findPath(Collections.singletonList(new PathElement(macroStation, destination, track)));
                if (path != null) {
                    return true;
                }
            }
        }
        return false;
    }

}
