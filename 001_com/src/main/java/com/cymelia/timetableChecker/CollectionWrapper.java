/*
 * Wraps one of three things so they can be listed, compared and sorted together: a single
 * collection, a group of collections, or a bare description string. Each constructor sets exactly
 * one of the three fields and leaves the other two null. getDescrizione and toString read
 * whichever field is set, and toString puts group names in parentheses.
 */
package com.cymelia.timetableChecker;

import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiGruppoCollezioni;

import java.util.Objects;

public class CollectionWrapper implements Comparable<CollectionWrapper> {

    public final DatiCollezione datiCollezione;
    public final DatiGruppoCollezioni datiGruppoCollezione;
    public final String descrizione;

    public CollectionWrapper(DatiCollezione datiCollezione) {
        this.datiCollezione = datiCollezione;
        datiGruppoCollezione = null;
        descrizione = null;
    }

    public CollectionWrapper(DatiGruppoCollezioni datiGruppoCollezione) {
        this.datiGruppoCollezione = datiGruppoCollezione;
        datiCollezione = null;
        descrizione = null;
    }

    public CollectionWrapper(String descrizioneTuttiItreni) {
        descrizione = descrizioneTuttiItreni;
        datiCollezione = null;
        datiGruppoCollezione = null;
    }

    /**
     * These are overloads, not overrides, so they are chosen at compile time; hashed collections
     * and List.contains call equals(Object) instead. Each overload checks only the field of its
     * own kind.
     */
    public boolean equals(String other){
        return other.equals(descrizione);
    }

    public boolean equals( DatiCollezione others){
        return datiCollezione != null && others.equals(datiCollezione);
    }

    public boolean equals(DatiGruppoCollezioni others) {
        return datiGruppoCollezione != null && others.equals(datiGruppoCollezione);
    }

    /**
     * Hashes only the collection and group fields. Every description-only wrapper therefore hashes
     * to 3*89*89 = 23763, which stays consistent with equals because both of those fields are
     * null.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 89 * hash + Objects.hashCode(this.datiCollezione);
        hash = 89 * hash + Objects.hashCode(this.datiGruppoCollezione);
        return hash;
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
        final CollectionWrapper other = (CollectionWrapper) obj;
        // Two wrappers are equal when they share a non-null value in the same slot. The null
        // checks stop two wrappers from matching just because both leave that slot empty.
        if (Objects.equals(this.datiGruppoCollezione, other.datiGruppoCollezione) && this.datiGruppoCollezione != null) {
            return true;
        }
        if (Objects.equals(this.datiCollezione, other.datiCollezione) && this.datiCollezione != null) {
            return true;
        }
        if (Objects.equals(this.descrizione, other.descrizione) && this.descrizione != null) {
            return true;
        }
        return false;
    }

    public String getDescrizione() {
        if (datiCollezione != null) {
            return datiCollezione.descrizione;
        }
        if (datiGruppoCollezione != null) {
            return datiGruppoCollezione.getDescrizione();
        }
        return descrizione;
    }

    /**
     * Groups sort before everything else: a group against a non-group gives -1, and the reverse
     * gives 1. Two wrappers of the same kind fall back to description order ignoring case, so
     * "abc" comes before "Bcd".
     */
    @Override
    public int compareTo(CollectionWrapper other) {
        if (datiGruppoCollezione != null && other.datiGruppoCollezione == null) {
            return -1;
        }
        if (datiGruppoCollezione == null && other.datiGruppoCollezione != null) {
            return 1;
        }
        return getDescrizione().compareToIgnoreCase(other.getDescrizione());
    }

    @Override
    public String toString() {
        if (datiCollezione != null) {
            return datiCollezione.descrizione;
        }
        if (datiGruppoCollezione != null) {
            return '(' + datiGruppoCollezione.getDescrizione() + ')';
        }
        return descrizione;
    }
}
