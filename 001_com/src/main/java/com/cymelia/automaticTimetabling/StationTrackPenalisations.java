package com.cymelia.automaticTimetabling;

import com.cymelia.strutture.DatiLocalita;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Track penalisations of a station, by train category.
 */
class StationTrackPenalisations {

    /**
     *  Dati Località.
     */
    private final DatiLocalita      datiLocalita;
    /**
     * Penalisations.
     * Key: ID categoria; Value: penalización
     */
    private final Map<Integer, Integer> mapPenalisations =
                                        new HashMap<Integer, Integer>();

    /**
     * Ctor.
     * @param datiLocalita
     */
    StationTrackPenalisations(final DatiLocalita datiLocalita) {
        this.datiLocalita = datiLocalita;
    }

    /**
     * @return datiLocalita
     */
    DatiLocalita getDatiLocalita() {
        return datiLocalita;
    }

    /**
     * Gets penalisation of a category, or null if penalisation is not set.
     * @param idCategoria
     * @return the penalisation
     */
    Integer getPenalisationByCategory(final int idCategoria) {
        return mapPenalisations.get(idCategoria);
    }

    /**
     * Sets penalisation of a category.
     * If the value is null, removes the category from the map.
     * @param idCategoria ID of the category
     * @param value penalisation (can be null)
     */
    void setCategoryPenalisation(final int idCategoria, final Integer value) {
        // Null removes the entry rather than storing it, so a category with no penalisation has no
        // key and is left out of getDefinedCategoryIds.
        if (value == null)
            mapPenalisations.remove(idCategoria);
        else
            mapPenalisations.put(idCategoria, value);
    }

    /**
     * @return set of idCategoria which have a penalisation associated
     */
    Set<Integer> getDefinedCategoryIds() {
        // A live view of the map's keys: changes to penalisations show up in it, and removing from
        // it removes the penalisation.
        return mapPenalisations.keySet();
    }
}
