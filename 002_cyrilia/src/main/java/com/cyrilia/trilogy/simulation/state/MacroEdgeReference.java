/*
 * Identifies a MacroEdge during a simulation by the UUIDs of its line and of its start and end
 * nodes, copied once at construction. matches compares a candidate object against those three
 * UUIDs, and getKey joins them into a single string key.
 */
package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.macro.model.MacroEdge;

/**
 * Class used for referencing MacroEdges during simulations.
 *
 */
public class MacroEdgeReference implements SimulationEntityReference {
    
    private final String macroLineUUID;
    private final String startNodeUUID;
    private final String endNodeUUID;
    
    /**
     * Constructor for the class.
     * @param edge MacroEdge to be referenced.
     */
    public MacroEdgeReference(MacroEdge edge) {
        // Only these UUID strings are kept, not the edge itself, so later matches calls compare
        // against values taken here.
        macroLineUUID = edge.getMacroLine().getUUID();
        startNodeUUID = edge.getStartNode().getUUID();
        endNodeUUID = edge.getEndNode().getUUID();
    }

    @Override
    public Class getEntityClass() {
        return MacroEdge.class;
    }

    @Override
    public boolean matches(Object target) {
        if (!(target instanceof MacroEdge)) {
            return false;
        }
        MacroEdge edge = (MacroEdge)target;
        if (!macroLineUUID.equals(edge.getMacroLine().getUUID())) {
            return false;
        }
        if (!startNodeUUID.equals(edge.getStartNode().getUUID())) {
            return false;
        }
        if (!endNodeUUID.equals(edge.getEndNode().getUUID())) {
            return false;
        }
        return true;
    }

    @Override
    public String getKey() {
        // Example: line L1 from node A to node B gives macroedge_L1_A_B. Start and end keep their
        // order, so the edge from B to A gets a different key.
        return "macroedge_" + macroLineUUID + "_" + startNodeUUID + "_" + endNodeUUID;
    }
}
