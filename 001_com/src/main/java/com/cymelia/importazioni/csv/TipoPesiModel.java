package com.cymelia.importazioni.csv;

import com.cymelia.core.bitmask.PathMetric;

/**
 * Voce della combo dei pesi del percorso: la metrica e il testo mostrato. Due voci sono uguali
 * se hanno la stessa metrica, cosi' una voce letta da template seleziona quella della combo.
 */
class TipoPesiModel {

    private final PathMetric tipoPesi;
    private final String descrizione;

    TipoPesiModel(PathMetric tipoPesi, String descrizione) {
        this.tipoPesi = tipoPesi;
        this.descrizione = descrizione;
    }

    PathMetric getTipoPesi() {
        return tipoPesi;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the metric is compared, and by identity; the description is ignored, so a template
        // entry with other text still matches.
        return obj instanceof TipoPesiModel && ((TipoPesiModel) obj).tipoPesi == tipoPesi;
    }

    @Override
    public int hashCode() {
        // Hashes only the metric, to agree with equals; the metric must not be null.
        return tipoPesi.hashCode();
    }

    @Override
    public String toString() {
        return descrizione;
    }
}
