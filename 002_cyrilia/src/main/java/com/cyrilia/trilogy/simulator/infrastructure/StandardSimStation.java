/*
 * Standard SimStation over a non-null MacroStation. It keeps no train state and relays each
 * station event to registered listeners through a listener proxy; a listener can be added to
 * receive only one event. Its reference and string form come from the wrapped station.
 */
package com.cyrilia.trilogy.simulator.infrastructure;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.simulation.state.MacroStationReference;
import com.cyrilia.trilogy.simulator.AbstractReferenceableSimEntity;
import com.cyrilia.trilogy.simulator.ListenerSupport;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class StandardSimStation extends AbstractReferenceableSimEntity<MacroStationReference> implements SimStation {
    private final MacroStation macroStation;

    public StandardSimStation(MacroStation macroStation) {
        Preconditions.checkArgument(macroStation != null, "macroStation cannot be null");
        this.macroStation = macroStation;
    }

    @Override
    public MacroStation getMacroStation() {
        return macroStation;
    }

    @Override
    public MacroStationReference createReference() {
        return new MacroStationReference(macroStation);
    }

    @Override
    public String toString() {
        return macroStation.toString();
    }

    @Override
    public boolean matches(Object obj) {
        // Identity comparison, so only the exact wrapped MacroStation instance matches, not an
        // equal copy.
        return obj == macroStation;
    }

    @Override
    public void onStationEvent(double time, SimTrain train, SimStation.EventType eventType) {
        // The proxy forwards the event to the listeners currently registered.
        listenerSupport.getProxy().onStationEvent(time, train, eventType);
    }

    @Override
    public void addStationEventListener(SimStationEventListener listener) {
        listenerSupport.addListener(listener);
    }

    @Override
    public void addStationEventListener(SimStationEventListener listener, boolean once) {
        listenerSupport.addListener(listener, once);
    }

    @Override
    public void removeStationEventListener(SimStationEventListener listener) {
        listenerSupport.removeListener(listener);
    }

    private final ListenerSupport<SimStationEventListener> listenerSupport = ListenerSupport.createListenerProxy(SimStationEventListener.class);
}
