package com.cyrilia.trilogy.simulation.state;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroEdge;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEdge;
import com.cyrilia.trilogy.micro.train.MicroTrainPathEdge;

import java.util.Objects;

/**
 * Class used for referencing MacroEdgeTracks, MacroTrainPathEdges and MicroTrainPathEdges during
 * simulations.
 *
 */
public class MacroTrainPathEdgeTrackReference implements SimulationEntityReference {

    private final String macroEdgeTrackUUID;
    private final int index;
    private final double length;
    private final boolean inverse;
    private final String name;

    /**
     * Costruttore della classe senza nome.
     * @param macroEdgeTrackUUID UUID del MacroEdgeTrack referenziato.
     * @param index indice del MacroTrainPathEdge, non negativo.
     * @param length lunghezza del MacroTrainPathEdge.
     * @param inverse true se il MacroTrainPathEdge è inverso.
     */
    public MacroTrainPathEdgeTrackReference(String macroEdgeTrackUUID, int index, double length, boolean inverse) {
        this(macroEdgeTrackUUID, index, length, inverse, null);
    }
    
    /**
     * A negative index is rejected with IllegalArgumentException; the message treats a negative
     * value as an index that was never set.
     */
    public MacroTrainPathEdgeTrackReference(String macroEdgeTrackUUID, int index, double length, boolean inverse, String name) {
        Preconditions.checkArgument(index >= 0, "TrainPathEdge index not set");
        this.macroEdgeTrackUUID = macroEdgeTrackUUID;
        this.length = length;
        this.inverse = inverse;
        this.index = index;
        this.name = name;
    }
    
    /**
     * Constructor for the class.
     * @param macroTrainPathEdge MacroTrainPathEdge to be referenced.
     */
    public MacroTrainPathEdgeTrackReference(MacroTrainPathEdge macroTrainPathEdge) {
        // The name is taken from the code of the owning MacroEdge, not from the train path edge
        // itself.
        this(macroTrainPathEdge.getTrack().getUUID(),
             macroTrainPathEdge.getIndex(),
             macroTrainPathEdge.getMacroLength(),
             macroTrainPathEdge.isInverse(),
             macroTrainPathEdge.getMacroEdge().getCode());
    }
    
    /**
     * Constructor for the class.
     * @param microTrainPathEdge MicroTrainPathEdge to be referenced.
     */
    public MacroTrainPathEdgeTrackReference(MicroTrainPathEdge microTrainPathEdge) {
        // Length here is the micro length, while the MacroTrainPathEdge constructor stores the
        // macro length, so the unit of getLength depends on which constructor built the reference.
        this(microTrainPathEdge.getTrack().getUUID(),
             microTrainPathEdge.getIndex(),
             microTrainPathEdge.getMicroLength(),
             microTrainPathEdge.isInverse(),
             microTrainPathEdge.getMacroEdge().getCode());
    }
    
    @Override
    public Class getEntityClass() {
        return MacroTrainPathEdge.class;
    }

    /**
     * Get the UUID of the referenced MacroEdgeTrack.
     * @return the UUID of the referenced MacroEdgeTrack.
     */
    public String getMacroEdgeTrackUUID() {
        return macroEdgeTrackUUID;
    }

    /**
     * Get the MacroEdge, MacroTrainPathEdge or MicroTrainPathEdge name.
     * @return the name, or null if not set.
     */
    public String getName() {
        return name;
    }
    
    /**
     * Get the length of the referenced MacroTrainPathEdge.
     * @return length of the referencedMacroTrainPathEdge.
     */
    public double getLength() {
        return length;
    }
    
    /**
     * Get the index of the referenced MacroTrainPathEdge.
     * @return the index of the referenced MacroTrainPathEdge.
     */
    public int getIndex() {
        return index;
    }
    
    /**
     * Check if the referenced MacroTrainPathEdge is inverse.
     * @return true if the referenced MacroTrainPathEdge is inverse.
     */
    public boolean isInverse() {
        return inverse;
    }

    /**
     * The key omits length, name and inverse: example, track "T" at index 2 gives
     * "macroedgetrack_T_2" for both directions.
     */
    @Override
    public String getKey() {
        return "macroedgetrack_" + macroEdgeTrackUUID + "_" + index;
    }

    /**
     * A MacroEdgeTrack matches on UUID alone, a train path edge needs both UUID and index, and a
     * MacroEdge matches when any of its tracks has this UUID.
     */
    @Override
    public boolean matches(Object target) {
        if (target instanceof MacroEdgeTrack) {
            MacroEdgeTrack track = (MacroEdgeTrack)target;
            return track.getUUID().equals(macroEdgeTrackUUID);
        }
        if (target instanceof MacroTrainPathEdge) {
            MacroTrainPathEdge edge = (MacroTrainPathEdge)target;
            return edge.getTrack().getUUID().equals(macroEdgeTrackUUID) &&
                   edge.getIndex() == index;
        }
        if (target instanceof MicroTrainPathEdge) {
            MicroTrainPathEdge edge = (MicroTrainPathEdge)target;
            return edge.getTrack().getUUID().equals(macroEdgeTrackUUID) &&
                   edge.getIndex() == index;
        }
        if (target instanceof MacroEdge) {
            MacroEdge edge = (MacroEdge)target;
            for (MacroEdgeTrack track : edge.getEdgeTracks()) {
                if (track.getUUID().equals(macroEdgeTrackUUID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hash and equality include inverse but not length or name, so two references with the same
     * key can still be unequal.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 23 * hash + Objects.hashCode(this.macroEdgeTrackUUID);
        hash = 23 * hash + Objects.hashCode(this.index);
        hash = 23 * hash + Objects.hashCode(this.inverse);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MacroTrainPathEdgeTrackReference other = (MacroTrainPathEdgeTrackReference) obj;
        if (!Objects.equals(this.macroEdgeTrackUUID, other.macroEdgeTrackUUID)) {
            return false;
        }
        if (this.index != other.index) {
            return false;
        }
        if (this.inverse != other.inverse) {
            return false;
        }
        return true;
    }
    
}
