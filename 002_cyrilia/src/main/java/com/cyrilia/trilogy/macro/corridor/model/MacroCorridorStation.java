/*
 * One occurrence of a macro station within a corridor, linked to the corridor edge arriving at it
 * and the one leaving it. Its kilometre point is computed lazily by walking back along incoming
 * edges, adding GAP where one segment ends and the next starts. Stations order by kilometre point
 * and are equal by id within the same corridor.
 */
package com.cyrilia.trilogy.macro.corridor.model;

import com.cyrilia.trilogy.ChangeSource;
import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.RelatedObjectProvider;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.StationType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.function.Consumer;

public class MacroCorridorStation
        implements ModelEntity, PropertyChangeListener, ChangeSource, RelatedObjectProvider,
        Comparable<MacroCorridorStation> {

    public static final String PROP_MACRO_STATION = "macroStation";

    // Hueco entre dos tramos no contiguos del corredor.
    public static final double GAP = 2500;

    private final long id;

    private transient MacroCorridor macroCorridor;

    /**
     * Transient edge links, set by MacroCorridorEdge's constructor and readResolve. Null at a
     * segment end.
     */
    private transient MacroCorridorEdge outgoingEdge;

    private transient MacroCorridorEdge incomingEdge;

    private final MacroStation macroStation;

    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Cached by getKmPoint on first use; transient, so it is computed afresh after loading.
     */
    private transient Double kmPoint;

    /**
     * Both arguments must be non-null; the id comes from the corridor's counter.
     */
    MacroCorridorStation(MacroCorridor macroCorridor, MacroStation macroStation) {
        this.macroCorridor = Objects.requireNonNull(macroCorridor);
        this.macroStation = Objects.requireNonNull(macroStation);
        this.id = macroCorridor.assignId();
    }

    public double getKmPoint() {
        if (kmPoint == null) {
            kmPoint = calculateKmPoint();
        }
        return kmPoint;
    }

    /**
     * Recurses back along the chain. With edges A-B of 1200 and B-C of 800, then a separate D-E of
     * 500: A has no incoming and no previous edge, so 0; B is 0 + 1200; C is 2000; D's outgoing
     * edge follows B-C, so 2000 + 2500 = 4500; E is 5000. A station with neither edge makes
     * getPreviousEdge(null) throw IllegalArgumentException.
     */
    private double calculateKmPoint() {
        if (incomingEdge == null) {
            // Estación al principio de un tramo
            MacroCorridorEdge previousEdge = macroCorridor.getPreviousEdge(outgoingEdge);
            if (previousEdge == null) {
                // El corredor comienza aquí
                return 0;
            } else {
                // Estación de un boundary a continuación
                return previousEdge.getTo().getKmPoint() + MacroCorridorStation.GAP;
            }
        } else {
            return incomingEdge.getFrom().getKmPoint() + incomingEdge.getLength();
        }
    }

    /**
     * True at either end of a segment, including the corridor's start and end.
     */
    public boolean isGap() {
        return incomingEdge == null || outgoingEdge == null;
    }

    /**
     * Also true mid-segment when another corridor station for the same MacroStation is a segment
     * end. This happens because addEdge can create several corridor stations for one MacroStation.
     */
    public boolean isBoundary() {
        if (isGap()) {
            return true;
        } else {
            for (MacroCorridorStation station : macroCorridor.getStations()) {
                if (station.macroStation == this.macroStation && station.isGap()) {
                    return true;
                }
            }
            return false;
        }
    }

    public MacroStation getMacroStation() {
        return macroStation;
    }

    @Override
    public String getName() {
        return macroStation.getName();
    }

    public String getCode() {
        return macroStation.getCode();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Edge links and the corridor reference are restored by the edge's and corridor's readResolve.
     */
    public Object readResolve() {
        propertyChangeSupport = new PropertyChangeSupport(this);
        return this;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        propertyChangeSupport.firePropertyChange(evt);
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        consumer.accept(this.macroStation);
    }

    void setMacroCorridor(MacroCorridor macroCorridor) {
        this.macroCorridor = macroCorridor;
    }

    public MacroCorridor getMacroCorridor() {
        return macroCorridor;
    }

    public MacroCorridorEdge getOutgoingEdge() {
        return outgoingEdge;
    }

    void setOutgoingEdge(MacroCorridorEdge outgoingEdge) {
        this.outgoingEdge = outgoingEdge;
    }

    public MacroCorridorEdge getIncomingEdge() {
        return incomingEdge;
    }

    void setIncomingEdge(MacroCorridorEdge incomingEdge) {
        this.incomingEdge = incomingEdge;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return macroStation.getName() + " @" + getKmPoint();
    }

    public StationType getStationType() {
        return macroStation.getStationType();
    }

    public int getStationTracksCount() {
        return macroStation.getStationTracks().size();
    }

    /**
     * Both stations must belong to the same corridor object. Distinct stations at the same
     * kilometre point throw IllegalStateException instead of comparing as equal.
     */
    @Override
    public int compareTo(MacroCorridorStation that) {
        if (this.macroCorridor != that.macroCorridor) {
            throw new IllegalArgumentException(
                    "Stations from different corridors are not comparable to eachother");
        }
        if (this.equals(that)) {
            return 0;
        } else if (this.getKmPoint() == that.getKmPoint()) {
            throw new IllegalStateException("Different stations with the same KM Point");
        } else {
            return Double.compare(this.getKmPoint(), that.getKmPoint());
        }
    }

    /**
     * Uses the same fields as equals; MacroCorridor keeps Object's identity hash.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 17 * hash + (int) (this.id ^ (this.id >>> 32));
        hash = 17 * hash + Objects.hashCode(this.macroCorridor);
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
        final MacroCorridorStation other = (MacroCorridorStation) obj;
        if (this.id != other.id) {
            return false;
        }
        if (!Objects.equals(this.macroCorridor, other.macroCorridor)) {
            return false;
        }
        return true;
    }

}
