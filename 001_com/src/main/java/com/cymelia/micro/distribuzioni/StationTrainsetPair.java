/*
 * Pairs a locality id with a trainset so the pair can key the map of step-up values, with equality
 * and hash both built on the two parts.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.strutture.IDatiComposizione;

import java.util.Objects;

/**
 * Key of a step-up driver value: a station and a trainset.
 */
public class StationTrainsetPair {

    private final int idLocalita;
    private final IDatiComposizione composizione;

    public StationTrainsetPair(int idLocalita, IDatiComposizione composizione) {
        this.idLocalita = idLocalita;
        this.composizione = composizione;
    }

    public int getIdLocalita() {
        return idLocalita;
    }

    public IDatiComposizione getComposizione() {
        return composizione;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StationTrainsetPair))
            return false;
        StationTrainsetPair p = (StationTrainsetPair) o;
        // Objects.equals lets two pairs with null trainsets match; otherwise the trainset's own
        // equals decides.
        return idLocalita == p.idLocalita && Objects.equals(composizione, p.composizione);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal pairs hash alike.
        return Objects.hash(idLocalita, composizione);
    }
}
