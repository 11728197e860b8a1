/*
 * Serves as a value key that pairs a category index with a label. Two keys are equal when both
 * parts match, whichever exporter they hold, so they work in hash-based maps and sets. getCategory
 * resolves the index through the exporter's train-category database.
 */
package com.cymelia.railml;

import com.cymelia.strutture.IDatiCategoriaTreno;

import java.util.Objects;

/**
 * Chiave di una categoria treno, formata dall'indice della categoria e da un'etichetta.
 */
public final class TrainCategoryKey {

    private final int categoryIndex;
    private final String label;

    public int getCategoryIndex() {
        return this.categoryIndex;
    }

    public String getLabel() {
        return this.label;
    }

    public TrainCategoryKey(final RailmlExporter owner, final int categoryIndex, final String label) {
        this.owner = owner;
        this.categoryIndex = categoryIndex;
        this.label = label;
    }

    public IDatiCategoriaTreno getCategory() {
        // The result depends on the owner's current database, so the same key can resolve
        // differently if that data changes.
        return this.owner.data.getDatabase().getCategorieTreno().getCategoria(this.categoryIndex);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // The hash mixes both equality fields with multiplier 79. For example, index 2 with a null
        // label gives 79*3+2 = 239, then 79*239+0 = 18881.
        hash = 79 * hash + this.categoryIndex;
        hash = 79 * hash + Objects.hashCode(this.label);
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TrainCategoryKey other = (TrainCategoryKey) obj;
        // owner is left out of the comparison, matching hashCode.
        if (this.categoryIndex != other.categoryIndex) {
            return false;
        }
        if (!Objects.equals(this.label, other.label)) {
            return false;
        }
        return true;
    }

    final RailmlExporter owner;

}
