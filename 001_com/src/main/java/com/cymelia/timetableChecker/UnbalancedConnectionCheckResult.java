/*
 * Immutable result of the unbalanced-connection check for one connection group on one day: it
 * exposes the group's trains, passages, connected passages, location and track through a
 * DatiTrenoCorrispondente and adds a day prefix for display. Equality combines that data with the
 * day, so the same group reported on two days yields two distinct results.
 */
package com.cymelia.timetableChecker;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.TrenoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

public final class UnbalancedConnectionCheckResult {

    private final DatiTrenoCorrispondente datiTrenoCorrispondente;
    private final int giorno;

    public UnbalancedConnectionCheckResult(DatiTrenoCorrispondente dtc, int giorno) {
        // Builds its own DatiTrenoCorrispondente from the argument instead of keeping the caller's
        // reference, so the result holds a separate instance.
        this.datiTrenoCorrispondente = new DatiTrenoCorrispondente(dtc);
        this.giorno = giorno;
    }

    public Collection<TrenoRiferimento> getIdTreni() {
        return datiTrenoCorrispondente.getTreni();
    }

    public Set<TrenoPassaggio> getTreniPassaggi() {
        return datiTrenoCorrispondente.getTreniPassaggi();
    }

    public Set<TrenoPassaggioCorrispondenza> getTreniPassaggiCorrispondenze() {
        return datiTrenoCorrispondente.getTreniPassaggiCorrispondenze();
    }

    public int getIdLocalita() {
        return datiTrenoCorrispondente.getIDLocalita();
    }

    /**
     * Null means no track is set; the table model shows an empty track cell in that case.
     */
    public Integer getIdBinario() {
        return datiTrenoCorrispondente.getIDBinario();
    }

    /**
     * Day 0 and negative days give an empty prefix; day 2 gives "2d:", which the table prepends to
     * times, as in "2d:08:15:00".
     */
    public String getDayPrefix() {
        if (giorno > 0) {
            return giorno + "d:";
        } else {
            return "";
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 67 * hash + Objects.hashCode(this.datiTrenoCorrispondente);
        hash = 67 * hash + this.giorno;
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
        final UnbalancedConnectionCheckResult other = (UnbalancedConnectionCheckResult) obj;
        if (this.giorno != other.giorno) {
            return false;
        }
        if (!Objects.equals(this.datiTrenoCorrispondente, other.datiTrenoCorrispondente)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "UnbalancedConnectionCheckResult{" + "datiTrenoCorrispondente=" + datiTrenoCorrispondente + ", giorno=" + giorno + '}';
    }

}
