package com.cymelia.occupazioneBinari;

import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.strutture.DatiColoredListCellModel;

import java.util.Comparator;

/**
 * Ordina gli elementi per gruppo di ordinamento decrescente e, a parità di gruppo, per valore.
 */
class ComparatoreOccupazioneTreni implements Comparator<DatiColoredListCellModel> {

    //<editor-fold defaultstate="collapsed" desc="Attributi">
    TrainNumberComparator cnt = new TrainNumberComparator<>();
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Metodi (public)">
    @Override
    public int compare(DatiColoredListCellModel c1, DatiColoredListCellModel c2) {
        if (c1.gruppoOrdinamento == c2.gruppoOrdinamento) {
            // Within a group, order follows TrainNumberComparator on the values.
            return cnt.compare(c1.getValore(), c2.getValore());
        }
        // A higher group comes first; subtraction is valid while the group values stay small
        // enough not to overflow.
        return c2.gruppoOrdinamento - c1.gruppoOrdinamento;
    }
    //</editor-fold>
}
