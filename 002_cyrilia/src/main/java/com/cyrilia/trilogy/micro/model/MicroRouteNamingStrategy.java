/*
 * Names a route from its ordered vertex list, using the vertices' own names, their signals, their
 * stations, or station and line tracks. Strategies are found in the global Lookup, and forCode
 * matches on getCode. DEFAULT, a SignalNameMicroRouteNamingStrategy instance, is the fallback both
 * there and inside StationAndTracMicroRouteNamingStrategy. Every strategy reads the first vertex
 * and usually the last, so an empty list throws IndexOutOfBoundsException.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.PairIterable;
import com.cyrilia.trilogy.macro.model.MacroLineTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Joint;
import com.cyrilia.trilogy.micro.model.items.MicroStationTrackJoint;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.StringJoiner;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

public interface MicroRouteNamingStrategy {

    public String getRouteName(List<? extends Vertex> vertices);
    
    /**
     * This is constant, used internally to refer to this strategy.
     */
    public String getCode();
    
    /**
     * User-visible name.
     */
    public String getDisplayName();
    
    
    public String getShortDescription();
    
    
    
    /**
     * Returns the first registered strategy, or DEFAULT when the Lookup has none.
     */
    public static MicroRouteNamingStrategy getDefault() {
        MicroRouteNamingStrategy impl = Lookup.getDefault().lookup(MicroRouteNamingStrategy.class);
        return impl != null ? impl : DEFAULT;
    };
    
    /**
     * Compares the argument with getCode, not getDisplayName. A null code throws
     * NullPointerException and an unmatched one returns DEFAULT.
     */
    public static MicroRouteNamingStrategy forCode(String name) {
        for (MicroRouteNamingStrategy microRouteNamingStrategy : getAll()) {
            if (name.equals(microRouteNamingStrategy.getCode())) {
                return microRouteNamingStrategy;
            }
        }
        return DEFAULT;
    }

    public static Collection<? extends MicroRouteNamingStrategy> getAll() {
        return Lookup.getDefault().lookupAll(MicroRouteNamingStrategy.class);
    }
    
    
    
    static MicroRouteNamingStrategy DEFAULT = new SignalNameMicroRouteNamingStrategy();

    static class VertexNameMicroRouteNamingStrategy implements MicroRouteNamingStrategy {

        @Override
        public String getRouteName(List<? extends Vertex> vertices) {
            Vertex firstVertex = vertices.get(0);
            Vertex lastVertex = vertices.get(vertices.size() - 1);
            return String.format("%s-%s", firstVertex.getVertexDescription(), lastVertex.getVertexDescription());
        }

        @Override
        public String getCode() {
            return "VERTCIES";
        }

        @Override
        public String getDisplayName() {
            return "Vertices name";
        }

        @Override
        public String getShortDescription() {
            return "";
        }

    }

    @ServiceProvider(service = MicroRouteNamingStrategy.class)
    public static class SignalNameMicroRouteNamingStrategy implements MicroRouteNamingStrategy {

        @Override
        public String getRouteName(List<? extends Vertex> vertices) {
            Vertex firstVertex = vertices.get(0);
            Vertex lastVertex = vertices.get(vertices.size() - 1);
            Signal startingSignal = firstVertex.getSignal();
            Signal endingSignal = lastVertex.getSignal();
            if (endingSignal == null) {
                return startingSignal.getNameOrId() + "-" + lastVertex.getNameOrId();
            }
            return startingSignal.getNameOrId() + "-" + endingSignal.getNameOrId();
        }

        @Override
        public String getCode() {
            return "SIGNALS";
        }

        @Override
        public String getDisplayName() {
            return "Signals name";
        }

        @Override
        public String getShortDescription() {
            return "";
        }

    }

    @ServiceProvider(service = MicroRouteNamingStrategy.class)
    public static class StationAndSignalNameMicroRouteNamingStrategy implements MicroRouteNamingStrategy {

        @Override
        public String getRouteName(List<? extends Vertex> vertices) {
            Vertex firstVertex = vertices.get(0);
            Vertex lastVertex = vertices.get(vertices.size() - 1);
            return getNameForVertex(firstVertex) + "-" + getNameForVertex(lastVertex);
        }

        /**
         * Joins the station code and a name with "_", leaving out the station when there is none.
         * A stop signal supplies the name, and any other or absent signal falls back to the
         * vertex's name, so station ABC and signal L give "ABC_L".
         */
        private String getNameForVertex(Vertex vertex) {
            Signal signal = vertex.getSignal();
            MacroStation macroStation = vertex.getMacroStation();
            StringJoiner sj = new StringJoiner("_");
            if (macroStation != null) {
                sj.add(macroStation.getCode());
            }
            if (signal instanceof StopSignal) {
                sj.add(signal.getNameOrId());
            } else {
                sj.add(vertex.getNameOrId());
            }

            return sj.toString();
        }

        @Override
        public String getCode() {
            return "STATIONS_AND_SIGNALS";
        }

        @Override
        public String getDisplayName() {
            return "Stations and signals name";
        }

        @Override
        public String getShortDescription() {
            return "";
        }

    }

    @ServiceProvider(service = MicroRouteNamingStrategy.class)
    public static class StationAndTracMicroRouteNamingStrategy implements MicroRouteNamingStrategy {

        @Override
        public String getRouteName(List<? extends Vertex> vertices) {
            Vertex firstVertex = vertices.get(0);
            StopSignal firstSignal = (StopSignal) firstVertex.getSignal();
            // Exit routes read like "3_Exit_1": the station track code, then "_Exit", then the
            // first line track met along the route. Without a track code the DEFAULT name is used,
            // but the line-track suffix is still appended.
            if (firstSignal.isExitSignal()) {
                return firstSignal.findMacroStationTrackCode()
                        .map(s -> s + "_Exit")
                        .orElseGet(() -> DEFAULT.getRouteName(vertices))
                        + findMacroLineTrack(vertices).map(s -> "_" + s.getCode()).orElse("");
            }
            // Home routes read like "1_Home_3": an optional line track name as prefix, then
            // "Home_" and the first station track met. Without a station track, the DEFAULT name
            // follows the prefix.
            if (firstSignal.isHomeSignal()) {
                return firstSignal.findMacroLineTrackName().map(s -> s + "_").orElse("") +
                        findMacroStationTrack(vertices).map(s -> "Home_" + s.getCode())
                        .orElseGet(() -> DEFAULT.getRouteName(vertices));
            }
            // Signals that are neither exit nor home get the DEFAULT name.
            return DEFAULT.getRouteName(vertices);
        }

        /**
         * Stops at the first vertex whose joint is a MicroStationTrackJoint, so a null track there
         * yields empty even when later vertices have one.
         */
        private static Optional<MacroStationTrack> findMacroStationTrack(List<? extends Vertex> vertices) {
            for (Vertex vertex : vertices) {
                Joint joint = vertex.getJoint();
                if (joint instanceof MicroStationTrackJoint) {
                    MicroStationTrackJoint trackJoint = (MicroStationTrackJoint) joint;
                    return Optional.ofNullable(trackJoint.getMacroStationTrack());
                }
            }
            return Optional.empty();
        }

        /**
         * Walks consecutive vertex pairs the same way as MicroRouteCandidate and returns the line
         * track of the first edge that has one.
         */
        private static Optional<MacroLineTrack> findMacroLineTrack(List<? extends Vertex> vertices) {
            for (Pair<? extends Vertex> vertexPair : new PairIterable<>(vertices)) {
                Edge edge = vertexPair.getFirst().getOtherVertex().getEdgeTo(vertexPair.getSecond());
                MacroLineTrack macroLineTrack = edge.getMacroLineTrack();
                if (macroLineTrack != null) {
                    return Optional.of(macroLineTrack);
                }
            }
            return Optional.empty();
        }
        
        
        
        @Override
        public String getCode() {
            return "STATION_AND_TRACK";
        }

        @Override
        public String getDisplayName() {
            return "Station and track";
        }
        
        @Override
        public String getShortDescription() {
            return "";
        }

    }

}
