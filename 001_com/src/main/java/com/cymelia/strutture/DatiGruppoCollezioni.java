/*
 * Holds a group of collections: an id, a description, the ids of the included collections kept in
 * a HashSet, and a flag for whether the group is new. The copy constructor and
 * setCollezioniIncluse each build a fresh set, so later changes to the source do not reach this
 * group, while getCollezioniIncluse hands out the live set, whose edits act on the group directly.
 * Equality and hash code use the id, description and new flag but not the included ids; ordering
 * uses the id alone.
 */
package com.cymelia.strutture;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;

public class DatiGruppoCollezioni implements Comparable<DatiGruppoCollezioni> {

    private int idGruppoCollezioni;
    private String descrizione;
    private Collection<Integer> collezioniIncluse;
    private boolean isNuovo;

    /**
     * Starts with an empty description and an empty set, so addCollezione can be called at once.
     */
    public DatiGruppoCollezioni(boolean isNuovo) {
        super();
        this.descrizione = "";
        this.isNuovo = isNuovo;
        this.collezioniIncluse = new HashSet<Integer>();
    }

    public DatiGruppoCollezioni(DatiGruppoCollezioni source) {
        super();
        this.idGruppoCollezioni = source.idGruppoCollezioni;
        this.descrizione = source.descrizione;
        this.isNuovo = source.isNuovo;
        // The included collections are copied into a new set.
        this.collezioniIncluse = new HashSet<Integer>(source.collezioniIncluse);
    }

    public int getIdGruppoCollezioni() {
        return idGruppoCollezioni;
    }

    public void setIdGruppoCollezioni(int idGruppoCollezioni) {
        this.idGruppoCollezioni = idGruppoCollezioni;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public Collection<Integer> getCollezioniIncluse() {
        return collezioniIncluse;
    }

    /**
     * Copies the given ids into a new HashSet, dropping duplicates; a null argument makes the
     * HashSet constructor throw NullPointerException.
     */
    public void setCollezioniIncluse(Collection<Integer> collezioneId) {
        this.collezioniIncluse = new HashSet<Integer>(collezioneId);
    }

    public void addCollezione(int idCollezione) {
        this.collezioniIncluse.add(idCollezione);
    }

    /**
     * Removes by value: the int is boxed to Integer, so Collection.remove(Object) is the method
     * called, not a removal by index.
     */
    public void removeCollezione(int idCollezione) {
        this.collezioniIncluse.remove(idCollezione);
    }

    public boolean isNuovo() {
        return isNuovo;
    }

    public void setNonNuovo() {
        this.isNuovo = false;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 67 * hash + this.idGruppoCollezioni;
        hash = 67 * hash + Objects.hashCode(this.descrizione);
        hash = 67 * hash + (this.isNuovo ? 1 : 0);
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
        final DatiGruppoCollezioni other = (DatiGruppoCollezioni) obj;
        if (this.idGruppoCollezioni != other.idGruppoCollezioni) {
            return false;
        }
        if (this.isNuovo != other.isNuovo) {
            return false;
        }
        if (!Objects.equals(this.descrizione, other.descrizione)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        String result = "Gruppo collezioni: id=" + this.idGruppoCollezioni + ", descrizione=" + this.descrizione + ", collezioniIncluse=";
        // The flag turns true after the first id, so each later id is preceded by an "&"; ids
        // appear in HashSet iteration order, e.g. "1&4".
        boolean first = false;
        for (Integer collezioneId : this.collezioniIncluse) {
            if (first) {
                result += "&";
            }
            else {
                first = true;
            }
            result += "" + collezioneId;
        }
        return result + ", isNuovo=" + this.isNuovo;
    }

    @Override
    public int compareTo(DatiGruppoCollezioni o) {
        return this.idGruppoCollezioni - o.idGruppoCollezioni;
    }

}
