package com.cymelia.circolato.evoluzione;

import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;

import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Instances sort by name with case ignored, so "Nord" and "nord" compare as 0 even though they are
 * different objects.
 */
public class EvoluzioneRitardi$DatiCorridoio implements Comparable<EvoluzioneRitardi$DatiCorridoio> {

    private final static Comparator<EvoluzioneRitardi$DatiCorridoio> COMPARATOR = Comparator.comparing(EvoluzioneRitardi$DatiCorridoio::getNome, String.CASE_INSENSITIVE_ORDER);

    private final Integer id;
    final String nome;
    final Deque<DatiCorridoioArco> archi;
    private final Deque<DatiCorridoioArco> archiInversi;
    private final Map<Integer, DatiArco> mapArchi;

    public EvoluzioneRitardi$DatiCorridoio(final Integer id, final String nome,
                                           final Deque<DatiCorridoioArco> archi, final Map<Integer, DatiArco> mapArchi) {
        this.id = id;
        this.nome = nome;
        this.archi = archi;
        // Builds the reverse route: each arc is swapped with its inverse, and addFirst reverses
        // the order.
        this.archiInversi = new LinkedList();
        for (final DatiCorridoioArco arco : archi) {
            final DatiCorridoioArco arcoInverso = new DatiCorridoioArco();
            arcoInverso.idArco = arco.idArcoInverso;
            arcoInverso.idArcoInverso = arco.idArco;
            // Mirrors the position. With 4 arcs, progressivo 1 becomes 4 and progressivo 4 becomes
            // 1.
            arcoInverso.progressivo = archi.size() - arco.progressivo + 1;
            this.archiInversi.addFirst(arcoInverso);
        }
        this.mapArchi = mapArchi;
    }

    public Integer getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public Deque<DatiCorridoioArco> getArchi(final boolean prenotabileAndata) {
        if (prenotabileAndata) {
            return archi;
        } else {
            return archiInversi;
        }
    }

    /**
     * Sums only the forward arcs in raw arc units. An id missing from mapArchi throws
     * NullPointerException.
     */
    public double getLunghezza() {
        double lunghezza = 0;
        for (final DatiCorridoioArco arco : archi) {
            lunghezza += mapArchi.get(arco.idArco).lunghezza;
        }
        return lunghezza;
    }

    /**
     * The TreeSet keeps only the distinct ids in ascending order, so the route order is lost.
     */
    public Set<Integer> getIdArchi(final boolean prenotabileAndata) {
        final Set<Integer> risultato = new TreeSet();
        for (final DatiCorridoioArco datiCorridoioArco : (prenotabileAndata) ? archi : archiInversi) {
            risultato.add(datiCorridoioArco.idArco);
        }
        return risultato;
    }

    @Override
    public String toString() {
        return nome;
    }

    @Override
    public int compareTo(final EvoluzioneRitardi$DatiCorridoio altro) {
        return COMPARATOR.compare(this, altro);
    }
}
