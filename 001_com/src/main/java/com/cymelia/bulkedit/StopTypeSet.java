/*
 * Holds a list of stop types that add and replaceWith keep free of duplicates and sorted in one
 * fixed order. Each change through those two methods rebuilds the list with normalizeStops.
 */
package com.cymelia.bulkedit;

import com.cymelia.strutture.TipoPassaggio;

import java.util.ArrayList;
import java.util.List;

public class StopTypeSet {

    private final List<TipoPassaggio> stops;

    public StopTypeSet() {
        stops = new ArrayList<>();
    }

    public void add(TipoPassaggio value) {
        stops.add(value);
        normalizeStops();
    }

    public void clear() {
        stops.clear();
    }

    /**
     * Returns the live list; items added to it directly are not reordered or deduplicated until
     * the next add or replaceWith.
     */
    public List<TipoPassaggio> getStops() {
        return stops;
    }

    public boolean hasStops() {
        return stops != null && !stops.isEmpty();
    }
    
    void replaceWith(StopTypeSet value) {
        this.clear();
        this.stops.addAll(value.stops);
        normalizeStops();
    }

    // keeps each stop type once, in a fixed order
    private void normalizeStops() {
        
        // Only the six listed constants survive, in this order; any other value, including null,
        // is dropped. Adding FERMATA, TRANSITO and FERMATA gives [TRANSITO, FERMATA].
        List<TipoPassaggio> newList = new ArrayList<>();
        if (stops.contains(TipoPassaggio.TRANSITO))
            newList.add(TipoPassaggio.TRANSITO);
        if (stops.contains(TipoPassaggio.FERMATA))
            newList.add(TipoPassaggio.FERMATA);
        if (stops.contains(TipoPassaggio.FERMATA_SERVIZIO))
            newList.add(TipoPassaggio.FERMATA_SERVIZIO);
        if (stops.contains(TipoPassaggio.FERMATA_SALITA))
            newList.add(TipoPassaggio.FERMATA_SALITA);
        if (stops.contains(TipoPassaggio.FERMATA_DISCESA))
            newList.add(TipoPassaggio.FERMATA_DISCESA);
        if (stops.contains(TipoPassaggio.FERMATA_SENZA_ORARIO))
            newList.add(TipoPassaggio.FERMATA_SENZA_ORARIO);
        this.stops.clear();
        this.stops.addAll(newList);
    }
}
