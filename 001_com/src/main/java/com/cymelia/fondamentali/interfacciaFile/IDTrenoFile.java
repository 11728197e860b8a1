/*
 * Represents a train inside a circulation file by a bare integer id, always as a single train with
 * no family data. Equality, hashing and ordering all rest on that id, so two instances built from
 * the same id are interchangeable as map keys.
 */
package com.cymelia.fondamentali.interfacciaFile;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.IDatiTreno;

import java.io.Serializable;

/**
 * identifica un treno all'interno di un circolato
 *
 */
public class IDTrenoFile extends TrenoRiferimento implements Serializable {

    private static final long serialVersionUID = 786665873466357L;

    public IDTrenoFile(IDatiTreno dati) {
        super(dati, false);
        // The super call is not virtual, so this reads the parent's id from the data rather than
        // this class's override, which would still return the unset field.
        this.idTreno = super.getIDTreno();
    }

    private int idTreno;

    public IDTrenoFile(int idTreno) {
        super(null, false);
        this.idTreno = idTreno;
    }

    @Override
    public String toString() {
        return "TF:" + idTreno;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) 
            return false;
        
        // An exact class match is required, so a subclass instance never equals this one.
        if (getClass() != obj.getClass()) 
            return false;
        
        final IDTrenoFile other = (IDTrenoFile) obj;
        return this.getIDTreno() == other.getIDTreno();
    }

    @Override
    public int hashCode() {
        return idTreno;
    }

    @Override
    public int compareTo(TrenoRiferimento riferimento) {
        // Two single-train references order by id difference, for example ids 7 and 4 give 3; any
        // other reference makes this one sort first.
        if (riferimento.isTrenoSingolo())
            return this.getIDTreno() - riferimento.getIDTreno();
        else
            return -1;
    }

    @Override
    public boolean isTrenoSingolo() {
        return true;
    }

    @Override
    public int getIDTreno() {
        return idTreno;
    }

	@Override
	public Integer getIDFamiglia() {
		return null;
	}

	@Override
	public Integer getProgressivaTrenoFamiglia() {
		return null;
	}

	@Override
	public Integer getProgressivaTrenoFamigliaSimmetrico() {
		return null;
	}
}
