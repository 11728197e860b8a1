/*
 * Holds a section between two localities as two arc lists, one per direction. On construction it
 * checks that direct arcs are DN, reverse arcs are IN, all arcs share one line id, and FSB and
 * non-FSB arc types are not mixed. The public constructor derives idLinea from the arcs, while the
 * protected one copies another Tratta, optionally turned around. equals and hashCode use the
 * endpoints and both arc lists, but not idLinea.
 */
package com.cymelia.schemaLinee.UIC405;

import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiLocalita;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class Tratta {

    private final IDatiLocalita localita1;
    private final IDatiLocalita localita2;
    private final LinkedList<IDatiArco> archiDritti;
    private final LinkedList<IDatiArco> archiInversi;
    private final Integer idLinea;

    /**
     * Rechecks the source's arcs with the same rules before copying. idLinea is taken from the
     * source, not recomputed.
     */
    protected Tratta(Tratta tratta, boolean invertita) throws UIC405Exception {
        Set<Integer> tmpLinee;
        boolean singleTrack = false, doubleTrack = false;

        tmpLinee = new LinkedHashSet<>();
        for (IDatiArco arco : tratta.archiDritti) {
            tmpLinee.add(arco.getIDLinea());
            singleTrack |= arco.getTipo().isFSB();
            doubleTrack |= !arco.getTipo().isFSB();
            if (arco.getUsoArco() != IDatiArco.UsoArco.DN) {
                throw new IllegalArgumentException("archiDritti non DN");
            }
        }
        for (IDatiArco arco : tratta.archiInversi) {
            tmpLinee.add(arco.getIDLinea());
            singleTrack |= arco.getTipo().isFSB();
            doubleTrack |= !arco.getTipo().isFSB();
            if (arco.getUsoArco() != IDatiArco.UsoArco.IN) {
                throw new IllegalArgumentException("archiInversi non IN");
            }
        }
        if (tmpLinee.size() != 1) {
            throw new UIC405Exception("A section can have only one line");
        }
        if (singleTrack && doubleTrack) {
            throw new UIC405Exception("A section have both single and double track lines");
        }
        // Turning around swaps the endpoints and the lists and reverses each list through
        // addFirst: direct [a, b] and reverse [c, d] become direct [d, c] and reverse [b, a].
        if (invertita) {
            this.localita1 = tratta.localita2;
            this.localita2 = tratta.localita1;
            this.archiDritti = new LinkedList<>();
            this.archiInversi = new LinkedList<>();
            for (IDatiArco arco : tratta.archiInversi) {
                this.archiDritti.addFirst(arco);
            }
            for (IDatiArco arco : tratta.archiDritti) {
                this.archiInversi.addFirst(arco);
            }
        } else {
            this.localita1 = tratta.localita1;
            this.localita2 = tratta.localita2;
            this.archiDritti = new LinkedList<>(tratta.getArchiDritti());
            this.archiInversi = new LinkedList<>(tratta.getArchiInversi());
        }
        this.idLinea = tratta.idLinea;
    }

    public Tratta(IDatiLocalita localita1, IDatiLocalita localita2, List<IDatiArco> listaArchiDritti, List<IDatiArco> listaArchiInversi) throws UIC405Exception {
        boolean singleTrack = false, doubleTrack = false;
        Set<Integer> tmpLinee;

        this.localita1 = localita1;
        this.localita2 = localita2;
        tmpLinee = new LinkedHashSet<>();
        for (IDatiArco arco : listaArchiDritti) {
            tmpLinee.add(arco.getIDLinea());
            // An arc whose type isFSB sets singleTrack and any other arc sets doubleTrack; having
            // both rejects the section below.
            singleTrack |= arco.getTipo().isFSB();
            doubleTrack |= !arco.getTipo().isFSB();
            // A wrong use raises the unchecked IllegalArgumentException, while the line-id and
            // track checks raise the checked UIC405Exception.
            if (arco.getUsoArco() != IDatiArco.UsoArco.DN) {
                throw new IllegalArgumentException("archiDritti non DN");
            }
        }
        for (IDatiArco arco : listaArchiInversi) {
            tmpLinee.add(arco.getIDLinea());
            singleTrack |= arco.getTipo().isFSB();
            doubleTrack |= !arco.getTipo().isFSB();
            if (arco.getUsoArco() != IDatiArco.UsoArco.IN) {
                throw new IllegalArgumentException("archiInversi non IN");
            }
        }
        // Two empty lists leave the set empty and are rejected here too, so a built Tratta has at
        // least one arc.
        if (tmpLinee.size() != 1) {
            throw new UIC405Exception("A section can have only one line");
        }
        if (singleTrack && doubleTrack) {
            throw new UIC405Exception("A section have both single and double track lines (" + localita1.toString() + " - " + localita2.toString() + ")");
        }
        // The set holds exactly one id at this point.
        idLinea = tmpLinee.iterator().next();
        // These are copies, so later changes to the caller's lists do not reach this section.
        this.archiDritti = new LinkedList<>(listaArchiDritti);
        this.archiInversi = new LinkedList<>(listaArchiInversi);

    }

    /**
     * Gives both endpoint descriptions and each arc list in brackets, with ", " after every arc
     * including the last.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getLocalita1().getDescrizioneDefault());
        sb.append(" ");
        sb.append(this.getLocalita2().getDescrizioneDefault());
        sb.append(" [");
        for (IDatiArco arco : this.getArchiDritti()) {
            sb.append(arco.getDescrizioneDefault());
            sb.append(", ");
        }
        sb.append("] [");
        for (IDatiArco arco : this.getArchiInversi()) {
            sb.append(arco.getDescrizioneDefault());
            sb.append(", ");
        }
        sb.append("]");
        return sb.toString();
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
        final Tratta other = (Tratta) obj;
        // Endpoints are compared by reference; arc lists are compared element by element, in
        // order.
        if (this.getLocalita1() != other.getLocalita1()) {
            return false;
        }
        if (this.getLocalita2() != other.getLocalita2()) {
            return false;
        }
        if (!Objects.equals(this.archiDritti, other.archiDritti)) {
            return false;
        }
        if (!Objects.equals(this.archiInversi, other.archiInversi)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Mixes the same fields as equals, so equal sections hash alike.
        hash = 67 * hash + Objects.hashCode(this.getLocalita1());
        hash = 67 * hash + Objects.hashCode(this.getLocalita2());
        hash = 67 * hash + Objects.hashCode(this.getArchiDritti());
        hash = 67 * hash + Objects.hashCode(this.getArchiInversi());
        return hash;
    }

    public IDatiLocalita getLocalita1() {
        return this.localita1;
    }

    public IDatiLocalita getLocalita2() {
        return this.localita2;
    }

    public Integer getIDLinea() {
        return idLinea;
    }

    /**
     * Returns the internal list itself, so changing it changes this section and its hash.
     */
    public List<IDatiArco> getArchiDritti() {
        return this.archiDritti;
    }

    public List<IDatiArco> getArchiInversi() {
        return this.archiInversi;
    }

    /**
     * Construction leaves at least one arc, so true means exactly one direction has arcs.
     */
    public boolean isDoppioBinario() {
        return (this.archiDritti.isEmpty() || this.archiInversi.isEmpty());
    }

    @Deprecated
    public boolean containsArcoDritto(int id) {
        // Linear scan comparing arc ids.
        for (IDatiArco arco : this.archiDritti) {
            if (arco.getID() == id) {
                return true;
            }
        }
        return false;
    }

    @Deprecated
    public boolean containsArcoInverso(int id) {
        for (IDatiArco arco : this.archiInversi) {
            if (arco.getID() == id) {
                return true;
            }
        }
        return false;
    }

}
