/*
 * Filters timetable trains for export. When built with a list of train IDs, only membership in
 * that list counts. Otherwise a train passes when both its category and its manager match, and a
 * value of -1 switches either check off.
 */
package com.cymelia.importazioni.NetworkRail.PIF;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Sceglie i treni da esportare: per elenco di id, oppure per categoria e gestore (-1 = tutti).
 */
class TrainSelector implements Predicate<TrenoRiferimento> {

    private final PIFExport export;
    private final Set<Integer> idTreni;
    private final int idCategoria;
    private final int idGestore;

    TrainSelector(PIFExport export, int idCategoria, int idGestore) {
        this.export = export;
        this.idTreni = null;
        this.idCategoria = idCategoria;
        this.idGestore = idGestore;
    }

    TrainSelector(PIFExport export, Collection<Integer> idTreni) {
        this.export = export;
        // The IDs are copied into a new set, so later changes to the caller's collection have no
        // effect.
        this.idTreni = new HashSet<>(idTreni);
        this.idCategoria = -1;
        this.idGestore = -1;
    }

    @Override
    public boolean test(TrenoRiferimento treno) {
        if (idTreni != null) {
            return idTreni.contains(treno.getIDTreno());
        }
        if (idCategoria != -1 && export.interfacciaOrario.getTreni().getCategoriaTreno(treno) != idCategoria) {
            return false;
        }
        Integer gestore = export.interfacciaOrario.getTreni().getIdGestore(treno);
        // A train with no manager passes only when idGestore is -1.
        return idGestore == -1 || (gestore != null && gestore == idGestore);
    }
}
