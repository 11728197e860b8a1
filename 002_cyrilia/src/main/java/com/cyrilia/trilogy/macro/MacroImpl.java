package com.cyrilia.trilogy.macro;

import com.cyrilia.trilogy.macro.model.MacroModel;
import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;

import java.util.HashSet;
import java.util.Set;

/**
 * Macro backed by a MacroModel. The model is wrapped in a CachingMacroResolver at construction.
 * Simulation areas are collected through addSimulationArea into a set that getSimulationAreas
 * returns directly.
 */
public class MacroImpl implements Macro {

    private final MacroModel macroModel;
    private final Set<MacroSimulationArea> simulationAreas = new HashSet<>();
    /**
     * transient keeps the cache out of the serialized form; readResolve rebuilds it from
     * macroModel after reading, so a deserialized instance gets a resolver again.
     */
    private transient CachingMacroResolver macroResolver;

    public MacroImpl(MacroModel macroModel) {
        this.macroModel = macroModel;
        this.macroResolver = new CachingMacroResolver(macroModel);
    }

    @Override
    public MacroResolver getMacroStationResolver() {
        return macroResolver;
    }

    @Override
    public Set<MacroSimulationArea> getSimulationAreas() {
        return simulationAreas;
    }

    public void addSimulationArea(MacroSimulationArea simulationArea) {
        this.simulationAreas.add(simulationArea);
    }

    public Object readResolve() {
        this.macroResolver = new CachingMacroResolver(macroModel);
        return this;
    }
}
