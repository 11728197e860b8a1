package com.cymelia.occupazioneBinari;

import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.strutture.DatiColoredListCellModel;

import java.util.Comparator;

/**
 * Ordina gli elementi per valore.
 */
class ComparatoreOccupazioneTreniCircolato implements Comparator<DatiColoredListCellModel> {

    //<editor-fold defaultstate="collapsed" desc="Attributi">
    TrainNumberComparator cnt = new TrainNumberComparator<>();
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Metodi (public)">
    @Override
    public int compare(DatiColoredListCellModel c1, DatiColoredListCellModel c2) {
        // Ignores gruppoOrdinamento entirely.
        return cnt.compare(c1.getValore(), c2.getValore());
    }

    //</editor-fold>
}
