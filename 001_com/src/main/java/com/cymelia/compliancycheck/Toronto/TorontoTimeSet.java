/*
 * Holds a named set of time windows in seconds, flagged inbound or outbound, kept as a sorted list
 * of TorontoTimePeriod. addTimePeriod rounds a new window to whole minutes and drops it if an
 * existing window already covers it; otherwise it inserts the window and merges overlapping or
 * touching neighbours. removeTimePeriod cuts a range out by removing, trimming or splitting
 * windows. containsTime checks a second against every window, bounds included. getListaOre returns
 * the list field itself, so callers that change it skip the merging.
 */
package com.cymelia.compliancycheck.Toronto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TorontoTimeSet {

    private String name;
    private boolean inbound;
    private List<TorontoTimePeriod> listaOre;

    public TorontoTimeSet(String name, boolean inbound) {
        this.name = name;
        this.inbound = inbound;
        listaOre = new ArrayList<>();
    }

    public void addTimePeriod(int inizio, int fine) {
        //approssimo gli orari al minuto intero più vicino
        inizio = (int) Math.round(inizio / 60.0) * 60;
        fine = (int) Math.round(fine / 60.0) * 60;
        for (TorontoTimePeriod p : listaOre) {
            // A window wholly inside any existing one leaves the list unchanged.
            if (inizio >= p.getInizio() && fine <= p.getFine()) {//se è completamente incluso negli altri, non aggiungo
                return;
            }
        }
        listaOre.add(new TorontoTimePeriod(inizio, fine));
        // Sorting by start, then by end, lets the merge loop compare only adjacent pairs.
        Collections.sort(listaOre);
        boolean sovrapposizione;
        // Each pass merges the first overlapping pair it finds and then rescans from index 0,
        // until a pass finds none.
        do {
            sovrapposizione = false;
            int i = 0;
            while (i < listaOre.size() - 1) {
                // Touching windows also merge: 3600–7200 and 7200–10800 become 3600–10800.
                if (listaOre.get(i).getFine() >= listaOre.get(i + 1).getInizio() && listaOre.get(i).getInizio() <= listaOre.get(i + 1).getInizio()) {
                    sovrapposizione = true;
                    break;
                }
                i++;
            }
            if (sovrapposizione) {
                // The union takes the later of the two ends.
                TorontoTimePeriod coppia = new TorontoTimePeriod(listaOre.get(i).getInizio(), Math.max(listaOre.get(i).getFine(), listaOre.get(i + 1).getFine()));
                //rimuovo entrambi i periodi sovrapposti e li sostituisco con l'unione
                listaOre.remove(i);
                // After the first removal the second window has shifted into index i, so the same
                // index removes it.
                listaOre.remove(i);
                listaOre.add(i, coppia);
            }
        } while (sovrapposizione);
    }

    public String getName() {
        return name;
    }

    public boolean isInbound() {
        return inbound;
    }

    public List<TorontoTimePeriod> getListaOre() {
        return listaOre;
    }

    public boolean containsTime(int timeInSecond) {
        for (TorontoTimePeriod p : listaOre)
            if (p.containsTime(timeInSecond))
                return true;
        return false;
    }

    void removeTimePeriod(int inizio, int fine) {
        if (listaOre.isEmpty()) {
            return;
        }
        Collections.sort(listaOre);
        int i = 0;
        do {
            TorontoTimePeriod time = listaOre.get(i);
            // A period that lies wholly inside the range is removed as a whole, and i is not advanced, so
            // the next element shifts into place.
            if (inizio <= time.getInizio() && fine >= time.getFine()) {//se lo contiene in pieno
                listaOre.remove(i);
            } else {
                // A window starting inside the range keeps only its tail: 3600–10800 minus 0–7200
                // leaves 7200–10800.
                if (time.getInizio() >= inizio && time.getInizio() < fine) {
                    TorontoTimePeriod timeAperto = new TorontoTimePeriod(fine, time.getFine());
                    listaOre.set(i, timeAperto);
                } else if (time.getFine() > inizio && time.getFine() <= fine) {
                    TorontoTimePeriod timeAperto = new TorontoTimePeriod(time.getInizio(), inizio);
                    listaOre.set(i, timeAperto);
                } else if (time.getInizio() < inizio && time.getFine() > inizio) {
                    TorontoTimePeriod firstTime = new TorontoTimePeriod(time.getInizio(), inizio);
                    TorontoTimePeriod secondTime = new TorontoTimePeriod(fine, time.getFine());
                    listaOre.remove(i);
                    listaOre.add(firstTime);
                    listaOre.add(secondTime);
                    i++;
                }
                i++;
            }
        } while (i < listaOre.size());
    }
}
