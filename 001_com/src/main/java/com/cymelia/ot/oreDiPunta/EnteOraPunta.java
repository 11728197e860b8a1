/*
 * Models a peak-hour entry as the triple of train category, arc id and time interval, used as a
 * key that can be sorted, hashed and tested for overlap. Equality and ordering look at category,
 * arc and the interval's start and end. The intersection checks first require the same category
 * and arc, and only then ask the intervals whether they overlap. getDescription renders the triple
 * using the timetable's network to name the arc.
 */
package com.cymelia.ot.oreDiPunta;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IntervalloTemporale;

import java.util.Objects;

class EnteOraPunta implements Comparable<EnteOraPunta> {

    public IDatiCategoriaTreno categoriaTreno;
    public Integer idArco;
    public IntervalloTemporale it;

    public EnteOraPunta() {
        it = new IntervalloTemporale();
    }

    public EnteOraPunta(IDatiCategoriaTreno catTreno, int idArco, IntervalloTemporale it) {
        this.categoriaTreno = catTreno;
        this.idArco = idArco;
        this.it = it;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 59 * hash + Objects.hashCode(this.categoriaTreno);
        hash = 59 * hash + Objects.hashCode(this.idArco);
        hash = 59 * hash + Objects.hashCode(this.it);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Intervals are compared by their inizio and fine values, not by object identity, so two
        // distinct interval instances with the same bounds still count as equal.
        if (getClass() != obj.getClass()) {
            return false;
        }

        final EnteOraPunta other = (EnteOraPunta) obj;
        if (!Objects.equals(other.categoriaTreno, this.categoriaTreno)) {
            return false;
        }
        if (!Objects.equals(other.idArco, this.idArco)) {
            return false;
        }
        if (other.it.inizio != this.it.inizio) {
            return false;
        }
        if (other.it.fine != this.it.fine) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(EnteOraPunta o) {
        //categoriaTreno
        if (this.categoriaTreno == null) {
            // A null category sorts before any non-null one; when both are null the result is 0 at
            // once, and arc and interval are not compared.
            if (o.categoriaTreno == null) {
                return 0;
            } else {
                return -1;
            }
        }
        if (o.categoriaTreno == null) {
            return 1;
        }
        int tmp = this.categoriaTreno.compareTo(o.categoriaTreno);
        if (tmp != 0) {
            return tmp;
        }

        //idArco
        if (this.idArco == null) {
            if (o.idArco == null) {
                return 0;
            } else {
                return -1;
            }
        }
        if (o.idArco == null) {
            return 1;
        }
        // Arc ids are ordered by subtraction: arcs 7 and 3 give 4, so arc 7 sorts after arc 3.
        tmp = this.idArco - o.idArco;
        if (tmp != 0) {
            return tmp;
        }

        //it
        tmp = this.it.inizio - o.it.inizio;
        if (tmp != 0) {
            return tmp;
        }
        // Ties on start are broken by end: 3600–7200 against 3600–5400 gives 1800, so the longer
        // interval sorts later.
        tmp = this.it.fine - o.it.fine;

        return tmp;
    }

    public String getDescription(InterfacciaOrario tt, IDatiTipoCodice langInfo) {
        String str = "";
        str += (categoriaTreno == null ? "NULL" : categoriaTreno.getDescrizione(langInfo));
        str += ", ";
        // The arc's text comes from looking up idArco among the network's arcs in the given
        // timetable.
        str += (idArco == null ? "NULL" : tt.getRete().getArchi().get(idArco).getDescrizione(langInfo));
        str += ", ";
        str += it;
        return str;
    }

    /**
     * This entry's categoriaTreno must be non-null, since equals is called on it. A null argument
     * returns false.
     */
    boolean isIntersectingWith(EnteOraPunta startpoint) {
        if (startpoint == null) {
            return false;
        }
        if (categoriaTreno.equals(startpoint.categoriaTreno) == false) {
            return false;
        }
        if (Objects.equals(this.idArco, startpoint.idArco) == false) {
            return false;
        }
        return it.intersects(startpoint.it);
    }

    boolean isIntersectingWith(IDatiCategoriaTreno CategoriaTreno, int idArco, IntervalloTemporale itvd) {
        if (CategoriaTreno == null) {
            return false;
        }
        if (itvd == null) {
            return false;
        }
        if (categoriaTreno.equals(CategoriaTreno) == false) {
            return false;
        }
        // Unboxing this.idArco means this entry's arc id must be non-null for this overload.
        if (this.idArco.intValue() != idArco) {
            return false;
        }
        return it.intersects(itvd);
    }
}
