/*
 * Describes a section between two localities on one line, with its straight-direction arcs and
 * inverse-direction arcs kept as separate lists. The InterfacciaOrario constructor derives the
 * line by looking up each arc's line in the network and rejects the section unless exactly one
 * distinct line results. The other constructor takes the line as given without checks. Equality
 * and hashing use the two localities and both arc lists but not the line, and RisultatoArco relies
 * on them when it keeps sections in sets and maps.
 */
package com.cymelia.schemaLinee.UIC406;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiLinea;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class Tratta
{
    String getDescriptor(IDatiTipoCodice c)
    {
        return localita1.getDescrizione(c) + " - " + localita2.getDescrizione(c)
                + " line " + linea.getDescrizione(c);
    }

    /**
     * Each arc in either list contributes its line, looked up by ID; duplicates collapse in the
     * set. The check therefore fails when two different lines appear, and also when both lists are
     * empty. Both lists are copied, so later changes to the caller's lists have no effect here.
     */
    public Tratta(InterfacciaOrario c, IDatiLocalita l1, IDatiLocalita l2, List<IDatiArco> dritti, List<IDatiArco> inversi) throws UIC406Exception
    {
        this.localita1 = l1;
        this.localita2 = l2;
        HashSet<IDatiLinea> linee = new LinkedHashSet<>();
        boolean anyFsb = false, anyNotFsb=false;
        for (IDatiArco tratto : dritti)
        {
            linee.add(c.getRete().getLineaById(tratto.getIDLinea()));
            anyFsb |= tratto.getTipo().isFSB();
            anyNotFsb |= !tratto.getTipo().isFSB();
        }
        for (IDatiArco tratto : inversi)
        {
            linee.add(c.getRete().getLineaById(tratto.getIDLinea()));
            anyFsb |= tratto.getTipo().isFSB();
            anyNotFsb |= !tratto.getTipo().isFSB();
        }
        if (linee.size() != 1) throw new UIC406Exception("A section can " +
                "have only one line");
        this.linea = linee.iterator().next();

        this.archiDritti = new LinkedList<>(dritti);
        this.archiInversi = new LinkedList<>(inversi);
    }
    
    /**
     * With an empty inverse list, isDoppioBinario is false and RisultatoArco looks for a reverse
     * twin section instead.
     */
    public static Tratta onSingleTrack(InterfacciaOrario c, IDatiLocalita l1, IDatiLocalita l2, List<IDatiArco> dritti) throws UIC406Exception
    {
        return new Tratta(c, l1, l2, dritti, Collections.EMPTY_LIST);
    }
    
    public static Tratta onDoubleTrack(InterfacciaOrario c, IDatiLocalita l1, IDatiLocalita l2, List<IDatiArco> dritti, List<IDatiArco> inversi) throws UIC406Exception
    {
        return new Tratta(c, l1, l2, dritti, inversi);
    }
    
    /**
     * No check ties the given line to the arcs, and empty arc lists are accepted.
     */
    public Tratta(IDatiLocalita l1, IDatiLocalita l2, IDatiLinea l, List<IDatiArco> dritti, List<IDatiArco> inversi)
    {
        this.localita1 = l1;
        this.localita2 = l2;
        this.linea = l;
        this.archiDritti = new LinkedList<>(dritti);
        this.archiInversi = new LinkedList<>(inversi);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getLocalita1().getDescrizioneDefault()).append(" ").append(getLocalita2().getDescrizioneDefault());
        sb.append(" [");
        {
            for(IDatiArco a : getArchiDritti())
                sb.append(a.getDescrizioneDefault()).append(", ");
        }
        sb.append("] ");
        sb.append("[");
        {
            for(IDatiArco a : getArchiInversi())
                sb.append(a.getDescrizioneDefault()).append(", ");
        }
        sb.append("]");

        return sb.toString();
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(o == null)
            return false;
        if(getClass() != o.getClass())
            return false;

        final Tratta trattaWrapper = (Tratta) o;

        // Localities are compared by reference, while the arc lists use List equality, which
        // depends on element order; the line takes no part.
        if(getLocalita1() != trattaWrapper.getLocalita1())
            return false;

        if(getLocalita2() != trattaWrapper.getLocalita2())
            return false;

        if(!Objects.equals(archiDritti, trattaWrapper.archiDritti))
            return false;

        if(!Objects.equals(archiInversi, trattaWrapper.archiInversi))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Combines the same four values that equals compares, so equal sections hash alike.
        int hash = 7;
        hash = 67 * hash + Objects.hashCode(this.getLocalita1());
        hash = 67 * hash + Objects.hashCode(this.getLocalita2());
        hash = 67 * hash + Objects.hashCode(this.getArchiDritti());
        hash = 67 * hash + Objects.hashCode(this.getArchiInversi());
        return hash;
    }

    private final IDatiLocalita localita1;
    
    private final IDatiLocalita localita2;

    private final LinkedList<IDatiArco>        archiDritti;

    private final LinkedList<IDatiArco>        archiInversi;

    private final IDatiLinea linea;
    
    public IDatiLocalita getLocalita1()
    {
        return localita1;
    }
    
    public IDatiLocalita getLocalita2()
    {
        return localita2;
    }
    
    public IDatiLinea getLinea()
    {
        return linea;
    }
        
    /**
     * Returns the stored list itself; changing it changes equals and hashCode, which matters for a
     * Tratta already held as a key in a hash set or map.
     */
    public List<IDatiArco> getArchiDritti()
    {
        return archiDritti;
    }
    
    public List<IDatiArco> getArchiInversi()
    {
        return archiInversi;
    }
    
    /**
     * True only when both directions have arcs; a section with only inverse arcs gives false, like
     * a single-track one.
     */
    public boolean isDoppioBinario()
    {
        return !getArchiDritti().isEmpty() && !getArchiInversi().isEmpty();
    }
    
    @Deprecated
    public boolean containsArcoDritto(int id)
    {
        // Linear search by arc ID over the straight list; the inverse variant below does the same
        // over the inverse list.
        for (IDatiArco a : getArchiDritti())
            if (a.getID() == id)
                return true;
        return false;
    }

    @Deprecated
    public boolean containsArcoInverso(int id)
    {
        for (IDatiArco a : getArchiInversi())
            if (a.getID() == id)
                return true;
        return false;
    }
}
