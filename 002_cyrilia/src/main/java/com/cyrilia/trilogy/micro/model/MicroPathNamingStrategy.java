/*
 * Turns an ordered, non-empty list of routes into a path name built from the start of the first
 * route and the end of the last one. The static helpers pick a strategy from those registered in
 * the global Lookup. They fall back to the built-in DEFAULT instance when none is registered or no
 * name matches. Each strategy reads only routes.get(0) and the last element, so an empty list
 * throws IndexOutOfBoundsException.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;

import java.util.Collection;
import java.util.List;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

public interface MicroPathNamingStrategy {

    public String getPathName(List<MicroRoute> routes);

    public String getName();
    
    
    
    /**
     * Returns the first registered implementation, so DEFAULT is used only when the Lookup holds
     * none.
     */
    public static MicroPathNamingStrategy getDefault() {
        MicroPathNamingStrategy impl = Lookup.getDefault().lookup(MicroPathNamingStrategy.class);
        return impl != null ? impl : DEFAULT;
    };
    
    /**
     * Matches on getName() among registered strategies only. The name must be non-null, since
     * name.equals is called on it, and an unknown name yields DEFAULT.
     */
    public static MicroPathNamingStrategy forName(String name) {
        for (MicroPathNamingStrategy microPathNamingStrategy : getAll()) {
            if (name.equals(microPathNamingStrategy.getName())) {
                return microPathNamingStrategy;
            }
        }
        return DEFAULT;
    }

    public static Collection<? extends MicroPathNamingStrategy> getAll() {
        return Lookup.getDefault().lookupAll(MicroPathNamingStrategy.class);
    }
    
    
    
    static DefaultMicroPathNamingStrategy DEFAULT = new DefaultMicroPathNamingStrategy();

    /**
     * Joins with a hyphen the vertex descriptions of the first route's starting vertex and the
     * last route's ending vertex.
     */
    static class DefaultMicroPathNamingStrategy implements MicroPathNamingStrategy {

        @Override
        public String getPathName(List<MicroRoute> routes) {
            Vertex firstVertex = routes.get(0).getStartingVertex();
            Vertex lastVertex = routes.get(routes.size() - 1).getEndingVertex();
            return String.format("%s-%s", firstVertex.getVertexDescription(), lastVertex.getVertexDescription());
        }

        @Override
        public String getName() {
            return "Default";
        }

    }

    @ServiceProvider(service = MicroPathNamingStrategy.class)
    public static class SignalNamePathNamingStrategy implements MicroPathNamingStrategy {

        @Override
        public String getPathName(List<MicroRoute> routes) {
            // Uses getNameOrId of the first route's starting signal and the last route's ending
            // signal, so signals S1 and S9 give "S1-S9".
            StopSignal startingSignal = routes.get(0).getStartingSignal();
            StopSignal endingSignal = routes.get(routes.size() - 1).getEndingSignal();
            return startingSignal.getNameOrId() + "-" + endingSignal.getNameOrId();
        }

        @Override
        public String getName() {
            return "Signals name";
        }

    }

    @ServiceProvider(service = MicroPathNamingStrategy.class)
    public static class StationTrackPathNamingStrategy implements MicroPathNamingStrategy {

        @Override
        public String getPathName(List<MicroRoute> routes) {
            StopSignal startingSignal = routes.get(0).getStartingSignal();
            StopSignal endingSignal = routes.get(routes.size() - 1).getEndingSignal();
            return getTrackName(startingSignal) + "-" + getTrackName(endingSignal);
        }

        /**
         * Exit signals give their station track code or, without one, getName(). Home signals give
         * the station code plus "_HOME", so station ABC gives "ABC_HOME". Other signals give the
         * bare station code. The last two fall back to getNameOrId when no station is found.
         */
        private String getTrackName(StopSignal stopSignal) {
            if (stopSignal.isExitSignal()) {
                return stopSignal.findMacroStationTrackCode().map(x -> x).orElseGet(stopSignal::getName);
            } else if (stopSignal.isHomeSignal()) {
                return stopSignal.findMacroStation().map(MacroStation::getCode).map(x -> x + "_HOME").orElseGet(stopSignal::getNameOrId);
            } else {
                return stopSignal.findMacroStation().map(MacroStation::getCode).orElseGet(stopSignal::getNameOrId);
            }
        }

        @Override
        public String getName() {
            return "Station track";
        }

    }

}
