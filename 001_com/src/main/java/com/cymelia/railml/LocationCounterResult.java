package com.cymelia.railml;

import com.cymelia.railml.model.Cell2;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Esito della scansione di un file railML 1.x (RailMLScanner.parseFile): il tipo codice che
 * riconosce piu' localita' delle fermate, la percentuale riconosciuta e i periodi d'orario del
 * file per id.
 */
class LocationCounterResult {

    /**
     * Stays null when no code type matches any location; percentage is then 0.
     */
    IDatiTipoCodice tipoCodice;
    /**
     * Ranges from 0 to 100.
     */
    float percentage;
    /** Periodi d'orario (timetablePeriod) del file, per id. */
    final Map<String, Cell2> countsByCode = new LinkedHashMap<>();
}
