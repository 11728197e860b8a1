/*
 * Pairs a train reference with an integer passage number in two final fields. equals and hashCode
 * both use exactly these two fields, so instances work as map or set keys.
 */
package com.cymelia.strutture;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Objects;

public class TrenoPassaggio {
    private final TrenoRiferimento idTreno;
    private final int passaggio;

    public TrenoPassaggio(TrenoRiferimento idTreno, int passaggio) {
        this.idTreno = idTreno;
        this.passaggio = passaggio;
    }

    /**
     * Copies both fields; the TrenoRiferimento is shared by reference with the source, not
     * duplicated.
     */
    public TrenoPassaggio(TrenoPassaggio passaggio) {
        this.idTreno = passaggio.idTreno;
        this.passaggio = passaggio.passaggio;
    }

    public TrenoRiferimento getIDTreno() {
        return idTreno;
    }

    public int getPassaggio() {
        return passaggio;
    }

    @Override
	public String toString() {
        return idTreno.toString() + " " + passaggio;
    }

    @Override
	public int hashCode() {
        // Combines as 13*(13*5 + hash(idTreno)) + passaggio; a null idTreno contributes 0,
        // consistent with equals treating two null ids as equal.
        int hash = 5;
        hash = 13 * hash + Objects.hashCode(this.idTreno);
        hash = 13 * hash + this.passaggio;
        return hash;
    }

    @Override
	public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        final TrenoPassaggio passaggio = (TrenoPassaggio)o;
        if (!Objects.equals(this.idTreno, passaggio.idTreno))
            return false;

        if (this.passaggio != passaggio.passaggio)
            return false;

        return true;
    }

    /**
     * Compares against loose values without building a TrenoPassaggio, giving the same answer as
     * equals(new TrenoPassaggio(trenoRiferimento, numeroPassaggio)).
     */
    public boolean equals(TrenoRiferimento trenoRiferimento, int numeroPassaggio) {
        if (!Objects.equals(this.idTreno, trenoRiferimento))
            return false;

        if (this.passaggio != numeroPassaggio)
            return false;

        return true;
    }
}
