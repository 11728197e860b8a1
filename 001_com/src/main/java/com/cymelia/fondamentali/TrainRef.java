/*
 * Serializable reference to a timetable train that stores only the train's integer id and finds
 * the train again when needed. findTrain scans the timetable's set of train references for a
 * matching id, and getTrainNumber builds on that lookup. Equality and hashing both use the id
 * alone.
 */
package com.cymelia.fondamentali;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;

import java.io.Serializable;
import java.util.Set;

public class TrainRef implements Serializable {
    private int id;

    public TrainRef(TrenoRiferimento ref) {
        id = ref.getIDTreno();
    }

    public int getId() {
        return id;
    }

    public String getTrainNumber(InterfacciaOrario timetable) {
        final TrenoRiferimento trenoRiferimento = findTrain(timetable);
        // An id that no longer appears in the timetable gives an empty number rather than null.
        if (trenoRiferimento == null) {
            return "";
        }
        return timetable.getTrains().getNumeroTreno(trenoRiferimento);
    }
    public TrenoRiferimento findTrain(InterfacciaOrario timetable) {
        Set<TrenoRiferimento> treniRiferimento = timetable.getTrains().getTrainReferences();
        for (TrenoRiferimento trenoRiferimento : treniRiferimento) {
            if (trenoRiferimento.getIDTreno() == id) {
                return trenoRiferimento;
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Starting from 3, id 10 hashes to 97 * 3 + 10 = 301. Equal ids always give equal hashes,
        // as equals requires.
        hash = 97 * hash + this.id;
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
        final TrainRef other = (TrainRef) obj;
        if (this.id != other.id) {
            return false;
        }
        return true;
    }
}
