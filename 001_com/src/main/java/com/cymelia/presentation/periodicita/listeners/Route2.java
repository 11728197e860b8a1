package com.cymelia.presentation.periodicita.listeners;

import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.ArrayList;
import java.util.List;

/**
 * Itinerario inter-nodo: lista ordinata di {@link TimingEdge}
 * + {@link Origin} di partenza. Confrontabile con altri percorsi tramite
 * {@link #isBetterThan} (preferenza per tempi fissi, costo secondario).
 *
 * <p>Prodotta da {@link PathFinder} e consumata dalla {@link Itinerary}.
 */
class Route2 {
    private Origin partenza;
    private List<TimingEdge> segmenti;

    /** Costruisce un itinerario dalla partenza indicata. */
    public Route2(Origin partenza) {
        this.partenza = partenza;
        this.segmenti = new ArrayList<TimingEdge>();
    }

    /** Costruisce un itinerario unendo partenza e segmenti. */
    public Route2(Origin partenza, List<TimingEdge> segmenti) {
        this.partenza = partenza;
        this.segmenti = segmenti;
    }

    /** Restituisce la partenza di questo itinerario. */
    public Origin getOrigin() {
        return partenza;
    }

    /** Restituisce i segmenti collegati dall'itinerario. */
    public List<TimingEdge> getEdges() {
        return segmenti;
    }

    /** Aggiunge un segmento al percorso. */
    public void addEdge(TimingEdge arco) {
        segmenti.add(arco);
    }

    /** Verifica se l'itinerario e migliore di un altro trovando l'esistenza di tratte non interpolate. */
    public boolean isBetterThan(Route2 alternativa, List<DatiPercorsoLocalita> confronto) {
        // A route with fixed times at every edge endpoint wins whatever its cost.
        boolean fissiPrincipale = hasFixedTimes(confronto);
        boolean fissiSecondario = alternativa.hasFixedTimes(confronto);
        // Solo questo itinerario ha tempi fissi
        if (fissiPrincipale && !fissiSecondario) return true;
        // Solo l'alternativa ha tempi fissi
        if (fissiSecondario && !fissiPrincipale) return false;
        // Il peso è il costo totale in archi + soste intermedie.
        return totalCost() < alternativa.totalCost();
    }

    /** Verifica se ogni tratta del percorso e fissa */
    private boolean hasFixedTimes(List<DatiPercorsoLocalita> stops) {
        for (TimingEdge edge: segmenti) {
            // Verifica la località di partenza
            int da = edge.getDepartureNode().getStation().getPosition() - 1;
            if (da >= stops.size())
                return false;
            if (stops.get(da).orarioInterpolato)
                return false;
            // Verifica la località di arrivo
            int a = edge.getArrivalNode().getStation().getPosition() - 1;
            if (a >= stops.size())
                return false;
            if (stops.get(a).orarioInterpolato)
                return false;
        }
        return true;
    }

    private long totalCost() {
        long soprattutto = 0;
        for (TimingEdge e: segmenti) {
            soprattutto += e.getRunningTime().getSeconds();
        }
        // Considero i buffer tra una tratta e l'altra
        soprattutto += 30 * Math.max(0,  segmenti.size() - 1);
        return soprattutto;
    }

}
