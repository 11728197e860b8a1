/*
 * Identifies a train either as a single train by its id or as a family member, with the family id
 * and exactly one of a direct or symmetric progressive number, read from an IDatiTreno. Equality
 * and hashing use the train id alone, while compareTo puts single trains first and then family
 * members by family, direct before symmetric. The nuovo flag is fixed at construction and
 * setNonNuovo clears it.
 */
package com.cymelia.data.model;

import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.IDatiTreno;

import java.io.Serializable;

/**
 * Riferimento a un treno: composto o no
 * 
 */
public class TrenoRiferimento implements Serializable, Comparable<TrenoRiferimento>
{

    // ----------------------------------------------------
    // variabili di istanza
    private boolean trenoSingolo;
    /**
     * Sole key of equals and hashCode.
     */
    private int idTreno;
    /**
     * Null for single trains; the constructors set it only from a DatiTrenoFamiglia.
     */
    public Integer idFamiglia;
    public Integer progressivaTrenoFamiglia;
    public Integer progressivaTrenoFamigliaSimmetrico;
    private boolean nuovo;

    // ----------------------------------------------------
    // costruttori
    public TrenoRiferimento(int idTreno)
    {
        trenoSingolo = true;
        this.idTreno = idTreno;
        this.nuovo = false;
    }

    public TrenoRiferimento(IDatiTreno dati, boolean nuovo)
    {
        // With null dati every field keeps its default: trenoSingolo false, idTreno 0, nuovo
        // false.
        if (dati != null) {
            this.nuovo = nuovo;
            if (dati.getFamigliaTreni() == null) {
                trenoSingolo = true;
                idTreno = dati.getIDTreno();
            } else {
                // The equality operators bind tighter than ^, so this throws when both
                // progressives are null or both are set; exactly one must be present.
                if (dati.getProgressivaTrenoFamiglia() == null ^ dati.getProgressivaTrenoFamigliaSimmetrico() != null) {
                    throw new RuntimeException("Il treno deve essere diretto o simmetrico");
                }
                trenoSingolo = false;
                idTreno = dati.getIDTreno();
                // A family train's data must be a DatiTrenoFamiglia, otherwise this cast throws
                // ClassCastException.
                DatiTrenoFamiglia dtf = (DatiTrenoFamiglia) dati;
                idFamiglia = dtf.idFamiglia;
                progressivaTrenoFamiglia = dtf.progressivaTrenoFamiglia;
                progressivaTrenoFamigliaSimmetrico = dtf.progressivaTrenoFamigliaSimmetrico;
            }
        }
    }

    // ----------------------------------------------------
    // metodi
    @Override
    public String toString()
    {
        // E.g. a single train 42 gives T:42; family 7 with direct progressive 3 gives F:7-D3, with
        // symmetric progressive 2 gives F:7-I2.
        if (isTrenoSingolo()) {
            return "T:" + getIDTreno();
        } else {
            return "F:" + getIDFamiglia() + "-" + (getProgressivaTrenoFamiglia() == null ? "I" + getProgressivaTrenoFamigliaSimmetrico() : "D"
                                                                                                                                             + getProgressivaTrenoFamiglia());
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        TrenoRiferimento tr = (TrenoRiferimento) o;
        // A direct and a symmetric reference with the same train id are equal here, even though
        // compareTo tells them apart.
        return idTreno == tr.idTreno;
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        // Train id 5 hashes to 71*3+5 = 218.
        hash = 71 * hash + this.idTreno;
        return hash;
    }

    @Override
    public int compareTo(final TrenoRiferimento tr1)
    {
        // Single trains sort before family trains.
        if (tr1.isTrenoSingolo() && !isTrenoSingolo()) {
            return 1;
        }
        if (!tr1.isTrenoSingolo() && isTrenoSingolo()) {
            return -1;
        }
        if (tr1.isTrenoSingolo() && isTrenoSingolo()) {
            // The difference keeps the right sign only while ids differ by less than 2^31, as with
            // non-negative ids.
            return getIDTreno() - tr1.getIDTreno();
        }
        // intValue avoids comparing Integer objects by identity; within one family, direct
        // references (non-null progressive) precede symmetric ones.
        if (getIDFamiglia().intValue() == tr1.getIDFamiglia().intValue()) {
            if (getProgressivaTrenoFamiglia() == null) {
                if (tr1.getProgressivaTrenoFamiglia() == null) {
                    return getProgressivaTrenoFamigliaSimmetrico().compareTo(tr1.getProgressivaTrenoFamigliaSimmetrico());
                } else {
                    return 1;
                }
            } else if (tr1.getProgressivaTrenoFamiglia() == null) {
                return -1;
            } else {
                return getProgressivaTrenoFamiglia().compareTo(tr1.getProgressivaTrenoFamiglia());
            }
        }
        return getIDFamiglia().compareTo(tr1.getIDFamiglia());
    }

    // ----------------------------------------------------
    // getters
    public boolean isTrenoSingolo()
    {
        return trenoSingolo;
    }

    public int getIDTreno()
    {
        return idTreno;
    }

    public Integer getIDFamiglia()
    {
        return idFamiglia;
    }

    public boolean isTrenoAndata()
    {
        // Both this and isTrenoRitorno are false for a single train.
        return progressivaTrenoFamiglia != null;
    }

    public boolean isTrenoRitorno()
    {
        return progressivaTrenoFamigliaSimmetrico != null;
    }

    public Integer getProgressivaTrenoFamiglia()
    {
        return progressivaTrenoFamiglia;
    }

    public Integer getProgressivaTrenoFamigliaSimmetrico()
    {
        return progressivaTrenoFamigliaSimmetrico;
    }

    public boolean isNuovo()
    {
        return nuovo;
    }

    // -------------------------------------------------------
    // setters
    public void setNonNuovo()
    {
        this.nuovo = false;
    }
}
