/*
 * Models one connection at a location as two sets of train-passage entries, the trains arriving
 * and the trains departing, together with timing values, a boolean mask, an optional track and a
 * new/not-new flag. The lookup methods scan the arriving set first and then the departing set, so
 * when a train is in both sets the arriving entry answers. The copy constructor needs a non-null
 * mask and rebuilds both sets entry by entry.
 */
package com.cymelia.strutture;

import com.google.common.base.Preconditions;
import com.cymelia.data.model.TrenoRiferimento;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public class DatiTrenoCorrispondente {

    private int idCorrispondenza;
    public Set<TrenoPassaggioCorrispondenza> idTreniInArrivo = new HashSet<>();
    public Set<TrenoPassaggioCorrispondenza> idTreniInPartenza = new HashSet<>();
    public int idLocalita;
    public Integer tempoMinimoInversione;//Tempo minimo necessario per il cambio di marcia
    public Integer tempoMinimoProseguimento;
    /**
     * Only the copy constructor sets this, copying it element by element. The other two
     * constructors leave it null, and a copy made from such an instance fails.
     */
    public boolean[] bitmask;
    private Integer idBinario;
    /**
     * Set at construction and only cleared, by setNonNuovo. A copy keeps the source's value.
     */
    private boolean nuovo;

    public DatiTrenoCorrispondente(int idCorrispondenza, boolean nuovo) {
        this.idCorrispondenza = idCorrispondenza;
        this.nuovo = nuovo;
    }

    /**
     * Each set starts with exactly one entry, so isRibattutaSemplice is true right after this
     * constructor.
     */
    public DatiTrenoCorrispondente(int idCorrispondenza, TrenoPassaggioCorrispondenza idTrenoInArrivo, TrenoPassaggioCorrispondenza idTrenoInPartenza, int idLocalita, boolean nuovo) {
        this(idCorrispondenza, nuovo);
        this.idTreniInArrivo.add(idTrenoInArrivo);
        this.idTreniInPartenza.add(idTrenoInPartenza);
        this.idLocalita = idLocalita;
    }

    /**
     * Preconditions throws NullPointerException when the source mask is null, before the sets are
     * filled. The mask gets its own array. Each set entry is rebuilt through
     * TrenoPassaggioCorrispondenza's constructor that takes the source entry, so adding to or
     * removing from the copy's sets leaves the source's sets unchanged.
     */
    public DatiTrenoCorrispondente(DatiTrenoCorrispondente copia) {
        this(copia.idCorrispondenza, copia.nuovo);
        Preconditions.checkNotNull(copia.bitmask);

        this.idCorrispondenza = copia.idCorrispondenza;
        this.idLocalita = copia.idLocalita;
        this.tempoMinimoInversione = copia.tempoMinimoInversione;
        this.tempoMinimoProseguimento = copia.tempoMinimoProseguimento;
        this.bitmask = new boolean[copia.bitmask.length];
        System.arraycopy(copia.bitmask, 0, this.bitmask, 0, copia.bitmask.length);
        this.idBinario = copia.idBinario;
        for (TrenoPassaggioCorrispondenza treno : copia.idTreniInArrivo) {
            TrenoPassaggioCorrispondenza treno_ = new TrenoPassaggioCorrispondenza(treno);
            this.idTreniInArrivo.add(treno_);
        }
        for (TrenoPassaggioCorrispondenza treno : copia.idTreniInPartenza) {
            TrenoPassaggioCorrispondenza treno_ = new TrenoPassaggioCorrispondenza(treno);
            this.idTreniInPartenza.add(treno_);
        }
    }

    public int getIDCorrispondenza() {
        return this.idCorrispondenza;
    }

    /**
     * Only the arriving and departing sets are compared, using Set equality. The id, location,
     * times, mask, track and flag are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DatiTrenoCorrispondente other = (DatiTrenoCorrispondente) obj;
        if (!Objects.equals(this.idTreniInArrivo, other.idTreniInArrivo)) {
            return false;
        }
        if (!Objects.equals(this.idTreniInPartenza, other.idTreniInPartenza)) {
            return false;
        }
        return true;
    }

    /**
     * Built from idCorrispondenza alone, so id 5 gives 67 * 7 + 5 = 474.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 67 * hash + this.idCorrispondenza;
        return hash;
    }

    public void setIDBinario(Integer idBinario) {
        this.idBinario = idBinario;
    }

    public Integer getIDBinario() {
        return idBinario;
    }

    public int getIDLocalita() {
        return idLocalita;
    }

    /**
     * True only when exactly one entry arrives and exactly one departs.
     */
    public boolean isRibattutaSemplice() {
        return idTreniInArrivo.size() == 1 && idTreniInPartenza.size() == 1;
    }

    /**
     * Checks the departing entries and then the arriving ones, and returns true at the first entry
     * of this train whose passenger flag is set. A train whose entries all lack the flag gives
     * false.
     */
    public boolean isCorrispondenzaPasseggeri(TrenoRiferimento idTreno) {
        for (TrenoPassaggioCorrispondenza tpc : idTreniInPartenza) {
            if (tpc.getIDTreno().equals(idTreno) && tpc.corrispondenzaPasseggeri) {
                return true;
            }
        }
        for (TrenoPassaggioCorrispondenza tpc : idTreniInArrivo) {
            if (tpc.getIDTreno().equals(idTreno) && tpc.corrispondenzaPasseggeri) {
                return true;
            }
        }
        return false;
    }

    /**
     * The departing set is checked first. A train present in both sets (see isInMezzo) therefore
     * gives false here and in isInPartenza. Only a train found solely among the arrivals gives
     * true.
     */
    public boolean isInArrivo(TrenoRiferimento idTreno) {
        for (TrenoPassaggioCorrispondenza tpc : idTreniInPartenza) {
            if (tpc.getIDTreno().equals(idTreno)) {
                return false;
            }
        }
        for (TrenoPassaggioCorrispondenza tpc : idTreniInArrivo) {
            if (tpc.getIDTreno().equals(idTreno)) {
                return true;
            }
        }
        return false;
    }

    public boolean isInPartenza(TrenoRiferimento idTreno) {
        for (TrenoPassaggioCorrispondenza tpc : idTreniInArrivo) {
            if (tpc.getIDTreno().equals(idTreno)) {
                return false;
            }
        }
        for (TrenoPassaggioCorrispondenza tpc : idTreniInPartenza) {
            if (tpc.getIDTreno().equals(idTreno)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the train has an entry in each set. The inner scan of the departing set runs only
     * after an arriving match.
     */
    public boolean isInMezzo(TrenoRiferimento idTreno) {
        for (TrenoPassaggioCorrispondenza tpci : idTreniInArrivo) {
            if (tpci.getIDTreno().equals(idTreno)) {
                for (TrenoPassaggioCorrispondenza tpcp : idTreniInPartenza) {
                    if (tpcp.getIDTreno().equals(idTreno)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches by exact passage rather than by train and looks only at the arriving set. So, unlike
     * the TrenoRiferimento overload, a passage listed in both sets gives true here and in
     * isInPartenza(TrenoPassaggio).
     */
    public boolean isInArrivo(TrenoPassaggio idTrenoPassaggio) {
        for (TrenoPassaggioCorrispondenza tpc : idTreniInArrivo) {
            if (tpc.getTrenoPassaggio().equals(idTrenoPassaggio)) {
                return true;
            }
        }
        return false;
    }

    public boolean isInPartenza(TrenoPassaggio idTrenoPassaggio) {
        for (TrenoPassaggioCorrispondenza tpc : idTreniInPartenza) {
            if (tpc.getTrenoPassaggio().equals(idTrenoPassaggio)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes at most one matching entry, the first one met in HashSet iteration order, and does
     * nothing when none matches. The break ends the scan right after the iterator removal.
     */
    public void removeArrivo(TrenoPassaggio idTrenoPassaggio) {
        Iterator<TrenoPassaggioCorrispondenza> it = idTreniInArrivo.iterator();
        while (it.hasNext()) {
            TrenoPassaggioCorrispondenza tpc = it.next();
            if (tpc.getTrenoPassaggio().equals(idTrenoPassaggio)) {
                it.remove();
                break;
            }
        }
    }

    public void removePartenza(TrenoPassaggio idTrenoPassaggio) {
        Iterator<TrenoPassaggioCorrispondenza> it = idTreniInPartenza.iterator();
        while (it.hasNext()) {
            TrenoPassaggioCorrispondenza tpc = it.next();
            if (tpc.getTrenoPassaggio().equals(idTrenoPassaggio)) {
                it.remove();
                break;
            }
        }
    }

    /**
     * An arriving entry wins over a departing one for the same train, and -1 marks a train with no
     * entry. If several entries in one set match, HashSet iteration order decides which passage is
     * returned.
     */
    public int getIndicePassaggio(TrenoRiferimento idTreno) {
        for (TrenoPassaggioCorrispondenza tpc : idTreniInArrivo) {
            if (tpc.getIDTreno().equals(idTreno)) {
                return tpc.getPassaggio();
            }
        }

        for (TrenoPassaggioCorrispondenza tpc : idTreniInPartenza) {
            if (tpc.getIDTreno().equals(idTreno)) {
                return tpc.getPassaggio();
            }
        }
        return -1;
    }

    public boolean hasTreno(TrenoRiferimento idTreno) {
        for (TrenoPassaggioCorrispondenza tpc : idTreniInArrivo) {
            if (tpc.getIDTreno().equals(idTreno)) {
                return true;
            }
        }

        for (TrenoPassaggioCorrispondenza tpc : idTreniInPartenza) {
            if (tpc.getIDTreno().equals(idTreno)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same search order as getIndicePassaggio and returns null when the train is absent.
     */
    public TrenoPassaggioCorrispondenza findTrenoPassaggioCorrispondenza(TrenoRiferimento idTreno) {
        for (TrenoPassaggioCorrispondenza tpc : idTreniInArrivo) {
            if (tpc.getIDTreno().equals(idTreno)) {
                return tpc;
            }
        }

        for (TrenoPassaggioCorrispondenza tpc : idTreniInPartenza) {
            if (tpc.getIDTreno().equals(idTreno)) {
                return tpc;
            }
        }
        return null;
    }

    /**
     * Returns the passage of the entry that getIndicePassaggio would read, or null when the train
     * is absent.
     */
    public TrenoPassaggio findTrenoPassaggio(TrenoRiferimento idTreno) {
        for (TrenoPassaggioCorrispondenza tpc : idTreniInArrivo) {
            if (tpc.getIDTreno().equals(idTreno)) {
                return tpc.getTrenoPassaggio();
            }
        }

        for (TrenoPassaggioCorrispondenza tpc : idTreniInPartenza) {
            if (tpc.getIDTreno().equals(idTreno)) {
                return tpc.getTrenoPassaggio();
            }
        }
        return null;
    }

    /**
     * Builds a fresh set, so a train found in both sets appears once, as decided by
     * TrenoRiferimento equality.
     */
    public Set<TrenoRiferimento> getTreni() {
        Set<TrenoRiferimento> idTreni = new HashSet<>();
        for (TrenoPassaggioCorrispondenza tpc : idTreniInArrivo) {
            idTreni.add(tpc.getIDTreno());
        }
        for (TrenoPassaggioCorrispondenza tpc : idTreniInPartenza) {
            idTreni.add(tpc.getIDTreno());
        }
        return idTreni;
    }

    public Set<TrenoPassaggio> getTreniPassaggi() {
        Set<TrenoPassaggio> idTreni = new HashSet<>();
        for (TrenoPassaggioCorrispondenza tpc : idTreniInArrivo) {
            idTreni.add(tpc.getTrenoPassaggio());
        }
        for (TrenoPassaggioCorrispondenza tpc : idTreniInPartenza) {
            idTreni.add(tpc.getTrenoPassaggio());
        }
        return idTreni;
    }

    /**
     * Returns a new set holding the same entry objects. Changing an entry through it changes this
     * connection, but adding to or removing from the set does not.
     */
    public Set<TrenoPassaggioCorrispondenza> getTreniPassaggiCorrispondenze() {
        Set<TrenoPassaggioCorrispondenza> idTreni = new HashSet<>();
        for (TrenoPassaggioCorrispondenza tpc : idTreniInArrivo) {
            idTreni.add(tpc);
        }
        for (TrenoPassaggioCorrispondenza tpc : idTreniInPartenza) {
            idTreni.add(tpc);
        }
        return idTreni;
    }

    public boolean isNuovo() {
        return this.nuovo;
    }

    public void setNonNuovo() {
        this.nuovo = false;
    }
}
