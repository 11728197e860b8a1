/*
 * Holds a group of arcs for UIC406 processing. At construction the group gains the
 * opposite-direction arcs of the same line, unless it already passes a parity check on line and
 * progressive. After that the list is fixed and is read by membership tests, a read-only view and
 * a grouping by arc use. getStazioniEstremita and getArchiPerLocalitaPartenza take lookup maps
 * from arc ID to arc data and from locality ID to locality. From these they find the group's two
 * end stations and, for each use group, the locality where its chain of arcs starts, throwing
 * UIC406Exception when the arcs do not form that shape.
 */
package com.cymelia.schemaLinee.UIC406;

import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.SetMultimap;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.Describable;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiArco.UsoArco;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Rappresenta un gruppo di archi cui si applicherà l'elaborazione UIC406
 *
 */
public class Raggruppamento {

    /**
     * Copied into a LinkedList at construction; only the constructor adds to it afterwards.
     */
    private List<IDatiArco> archi;

    /**
     * The iterable is walked up to three times (emptiness check, copy, opposite-arc search), so it
     * must be re-iterable; null or empty input fails before any copy is made.
     */
    public Raggruppamento(Iterable<? extends IDatiArco> archi, InterfacciaOrario timetableInterface) {
        Preconditions.checkNotNull(archi);
        Preconditions.checkArgument(!Iterables.isEmpty(archi));
        this.archi = Lists.newLinkedList(archi);
        // When every line and progressive pair appears an even number of times, the group is kept
        // as given and no arcs are added.
        boolean isConfermato = verificaRaggruppamento();
        if (isConfermato) {
            return;
        }
        // Aggiunge gli archi della stessa linea percorsi in senso opposto
        List<IDatiArco> opposti = new LinkedList<>();
        for (IDatiArco arco : archi) {
            // Each input arc must be a DatiArco, or the cast throws ClassCastException.
            DatiArco datiArco = (DatiArco) arco;
            for (DatiArco datiArco2 : timetableInterface.getInfrastruttura().getArchi().values()) {
                // Every infrastructure arc is scanned; one matches when its endpoints are the
                // input arc's swapped, so input A->B picks up B->A, and it must also carry the
                // same non-null line ID.
                if (datiArco2.idLocalitaProvenienza == datiArco.idLocalitaDestinazione && datiArco2.idLocalitaDestinazione == datiArco.idLocalitaProvenienza) {
                    if (datiArco.getIDLinea() != null && datiArco.getIDLinea().equals(datiArco2.idLinea)) {
                        opposti.add(datiArco2);
                    }
                }
            }
        }
        // Opposite arcs are appended after the original ones, so the originals come first in list
        // order.
        this.archi.addAll(opposti);
    }

    /**
     * Toggles each progressive in and out of its line's value set, so a pair seen twice cancels
     * out; removing a line's last value also drops its key from the Guava multimap. Example:
     * (L1,10),(L1,10) leaves the map empty and returns true, while (L1,10),(L1,20) leaves {10,20}
     * and returns false. An arc without a line ID returns false at once.
     */
    private boolean verificaRaggruppamento() {
        SetMultimap<Integer, Integer> ms = MultimapBuilder.hashKeys().hashSetValues().build();
        for (IDatiArco a : archi) {
            if (a.getIDLinea() == null) {
                return false;
            }
            if (!ms.containsKey(a.getIDLinea())) {
                ms.put(a.getIDLinea(), a.getProgressivaLinea());
            } else {
                Set<Integer> r = ms.get(a.getIDLinea());
                if (r.contains(a.getProgressivaLinea())) {
                    r.remove(a.getProgressivaLinea());
                } else {
                    r.add(a.getProgressivaLinea());
                }
            }
        }
        return ms.isEmpty();
    }

    /**
     * Indica se il raggruppamento contiene l'arco specificato
     */
    public boolean contieneArco(IDatiArco arco) {
        return archi.contains(arco);
    }

    /**
     * Indica se il raggruppamento contiene un arco con l'id specificato
     *
     * @param idArco id dell'arco
     */
    @Deprecated
    public boolean contieneArco(int idArco) {
        // Linear scan comparing each arc's ID with the boxed argument.
        return FluentIterable.from(archi).transform(Describable::getID).contains(idArco);
    }

    /**
     * Indica se il raggruppameno contiene uno qualunque degli archi elencati
     *
     * @param archi la lista degli archi
     */
    public boolean containsAny(Collection<IDatiArco> archi) {
        return !Collections.disjoint(this.archi, archi);
    }

    /**
     * Indica se il raggruppamento contiene TUTTI gli archi elencati
     */
    public boolean containsAll(Collection<IDatiArco> archi) {
        return this.archi.containsAll(archi);
    }

    /**
     * Recupera una vista readonly degli archi contenuti nel raggruppamento
     *
     * @return l'insieme degli archi del raggruppamento
     */
    public Iterable<IDatiArco> readOnlyIterable() {
        // The view blocks removal through its iterator but reads the live list.
        return Iterables.unmodifiableIterable(this.archi);
    }

    /**
     * Recupera una mappa che associa a ciascun uso d'arco l'insieme degli archi del
     * raggruppamento compatibili con esso
     */
    public Map<UsoArco, List<IDatiArco>> mappaPerUso() {
        // Arcs keep their list order inside each use's list, and a null use becomes a key of its
        // own.
        Map<UsoArco, List<IDatiArco>> map = new HashMap<>();
        for (IDatiArco datiArco : archi) {
            UsoArco usoArco = datiArco.getUsoArco();
            map.putIfAbsent(usoArco, new ArrayList<>());
            map.get(usoArco).add(datiArco);
        }
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (this.getClass() != o.getClass()) {
            return false;
        }
        Raggruppamento other = (Raggruppamento) o;
        // List equality, so two groups holding the same arcs in a different order are not equal;
        // hashCode follows the same list.
        if (!Objects.equals(this.archi, other.archi)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 37 * hash + Objects.hashCode(this.archi);
        return hash;
    }

    /**
     * Counts how many group arcs end at each locality, looking each arc up by ID in map and its
     * destination in mapL, so both maps must cover the group. Localities reached exactly once are
     * the ends: for A->B, B->C, C->B, B->A, B counts 2 while A and C count 1, giving {A, C}. Any
     * number of ends other than two throws.
     */
    Set<DatiLocalita> getStazioniEstremita(Map<Integer, DatiArco> map, Map<Integer, DatiLocalita> mapL) throws UIC406Exception {
        Map<DatiLocalita, Integer> data = new HashMap<>();
        for (IDatiArco arco : archi) {
            data.merge(mapL.get(map.get(arco.getID()).idLocalitaDestinazione), 1, Integer::sum);
        }
        Set<DatiLocalita> extraLocalita = data.entrySet().stream().filter(e -> e.getValue() == 1).map(e -> e.getKey()).collect(Collectors.toSet());
        if (extraLocalita.size() != 2) {
            throw new UIC406Exception("Trovate " + extraLocalita.size() + " stazioni d'estremità!");
        }
        return extraLocalita;
    }

    Map<DatiLocalita, List<IDatiArco>> getArchiPerLocalitaPartenza(Map<Integer, DatiArco> map,
            Map<Integer, DatiLocalita> mapL)
            throws UIC406Exception {
        Map<DatiLocalita, List<IDatiArco>> linees = new HashMap<>();
        for (List<IDatiArco> linea : mappaPerUso().values()) {
            // One Node2 per locality ID, shared by all arcs of this use, so consecutive arcs join
            // into one chain.
            Map<Integer, Node2> nodes = new HashMap<>();
            for (IDatiArco arco : linea) {
                DatiArco datiArco = map.get(arco.getID());
                for (Integer id : Arrays.asList(new Integer[]{datiArco.idLocalitaProvenienza, datiArco.idLocalitaDestinazione})) {
                    nodes.putIfAbsent(id, new Node2(id));
                }
                // Links the start locality forward to the end and the end back to the start; a
                // locality with several outgoing or incoming arcs keeps only the last link set.
                nodes.get(datiArco.idLocalitaProvenienza).next = nodes.get(datiArco.idLocalitaDestinazione);
                nodes.get(datiArco.idLocalitaDestinazione).prev = nodes.get(datiArco.idLocalitaProvenienza);
            }
            // The chain needs exactly one node with no predecessor: a closed loop gives none and
            // two separate pieces give two, and both cases throw.
            List<Node2> roots = nodes.values().stream().filter(Node2::isRoot).collect(Collectors.toList());
            if (roots.size() != 1) {
                throw new UIC406Exception("Error in roots computation");
            }
            List<Node2> leaves = nodes.values().stream().filter(Node2::isLeaf).collect(Collectors.toList());
            if (leaves.size() != 1) {
                throw new UIC406Exception("Error in leaves computation");
            }
            // Keys the arcs of this use by their start locality, so for A->B, B->C the key is A; a
            // later use with the same start locality replaces this entry.
            linees.put(mapL.get(roots.get(0).id), linea);
        }
        return linees;
    }

}
