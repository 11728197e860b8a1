/*
 * One choice in the collection filter: the no-filter entry, the active-collections entry, a single
 * collection or a group of collections. toString gives the text shown in the combo box and used to
 * match choices across reloads. collectionIds turns the choice into collection ids, and compareTo
 * fixes the display order.
 */
package com.cymelia.editor;

import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiGruppoCollezioni;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class CollectionFilterItem implements Comparable {

    private boolean noFilter;
    private boolean activeCollections;
    private DatiCollezione collezione;
    private DatiGruppoCollezioni gruppo;

    CollectionFilterItem(boolean noFilter, boolean activeCollections, DatiCollezione collezione, DatiGruppoCollezioni gruppo) {
        if (!noFilter && !activeCollections && collezione != null && gruppo != null) {
            throw new IllegalArgumentException("All inputs are null or false");
        }
        this.noFilter = noFilter;
        this.activeCollections = activeCollections;
        this.collezione = collezione;
        this.gruppo = gruppo;

    }

    @Override
    public String toString() {
        // A collection or group takes precedence over the flags. A group is shown in parentheses,
        // so a group described as "North" appears as "(North)".
        if (collezione != null) {
            return collezione.descrizione;
        } else if (gruppo != null) {
            return "(" + gruppo.getDescrizione() + ")";
        } else if (noFilter) {
            return "<no filter>";
        } else if (activeCollections) {
            return "<active collections>";
        }
        // Reached only when both flags are false and both references are null.
        throw new IllegalStateException("Invalid state");
    }

    /**
     * A collection gives a singleton with its id. A group gives a new set copied from its included
     * ids. The no-filter entry gives an empty set, and the active-collections entry gives null, so
     * callers must handle both.
     */
    Set<Integer> collectionIds() {
        if (collezione != null) {
            return Collections.singleton(collezione.idCollezione);
        } else if (gruppo != null) {
            return new HashSet<Integer>(gruppo.getCollezioniIncluse());
        } else if (noFilter) {
            return Collections.EMPTY_SET;
        } else {
            return null;
        }
    }

    /**
     * Order: the no-filter entry first, then active collections, then groups, then single
     * collections. Within groups and within collections, entries sort by description ignoring
     * case.
     */
    public int compareToOption(CollectionFilterItem o) {
        if (noFilter) {
            return -1;
        }
        if (o.noFilter) {
            return 1;
        }
        if (activeCollections) {
            return -1;
        }
        if (o.activeCollections) {
            return 1;
        }
        if (gruppo != null && o.gruppo == null) {
            return -1;
        }
        if (gruppo == null && o.gruppo != null) {
            return 1;
        }
        if (collezione != null && o.collezione != null) {
            return (collezione.descrizione.compareToIgnoreCase(o.collezione.descrizione));
        }
        if (gruppo != null && o.gruppo != null) {
            return (gruppo.getDescrizione().compareToIgnoreCase(o.gruppo.getDescrizione()));
        }
        throw new RuntimeException("Caso non previsto?");
    }

    @Override
    public int compareTo(Object o1) {
        // Any argument that is not a CollectionFilterItem causes a ClassCastException.
        return compareToOption((CollectionFilterItem) o1);
    }

}
