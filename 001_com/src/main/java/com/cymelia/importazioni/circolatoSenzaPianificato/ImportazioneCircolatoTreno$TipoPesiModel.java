package com.cymelia.importazioni.circolatoSenzaPianificato;

import com.cymelia.core.bitmask.PathMetric;

import java.util.Objects;

/**
 * Combo box entry pairing a path metric with its label; toString returns the label, which is what
 * the combo shows.
 */
class ImportazioneCircolatoTreno$TipoPesiModel {

    private final PathMetric tipoPesi;
    private final String description;

    public ImportazioneCircolatoTreno$TipoPesiModel(PathMetric tipoPesi, String description) {
        this.tipoPesi = Objects.requireNonNull(tipoPesi);
        this.description = Objects.requireNonNull(description);
    }

    @Override
    public String toString() {
        return description;
    }

    public PathMetric getTipoPesi() {
        return tipoPesi;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Hash and equality use only the metric, so two entries with the same metric but different
     * labels count as equal.
     */
    @Override
    public int hashCode() {
        return this.tipoPesi.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ImportazioneCircolatoTreno$TipoPesiModel other = (ImportazioneCircolatoTreno$TipoPesiModel) obj;
        // Compared by reference, so equal entries need the identical metric instance.
        if (this.tipoPesi != other.tipoPesi) {
            return false;
        }
        return true;
    }
}
