/*
 * Holds the minimum running time of one trainset over one arc, for a given pair of from/to pass
 * types and optional from/to tracks. All fields except mrt are final and make up the identity
 * checked by equals and hashCode, so records differing only in their time compare equal. Lombok
 * adds the all-arguments constructor in field order, getters, a setter for mrt only, and a
 * toString that omits both track ids.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.TipoPassaggio;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Minimum running time of a trainset on an arc
 * 
 */
@AllArgsConstructor
@Getter
@Setter
@ToString(exclude = { "idBinarioProvenienza", "idBinarioDestinazione" })
public class MRT {

    private final int idArco;
    private final int idComposizione;
    private final TipoPassaggio daTipoPassaggio;
    private final TipoPassaggio aTipoPassaggio;
    private final Integer idBinarioProvenienza;
    private final Integer idBinarioDestinazione;
    private int mrt;

    // Builds a log-style text from default descriptions. Unlike Headway, it prints track
    // descriptions through the default code type's id and writes "null" for a missing track. A
    // missing trainset id makes findFirst().get() throw NoSuchElementException.
    public String getDescrizione(InterfacciaOrario io) {
	DatiArco arco = io.getNetwork().getArchi().get(idArco);
	return "idArco = " + idArco
		+ " (from " + io.getNetwork().getLocalita().get(arco.idLocalitaProvenienza).
		getDescrizioneDefault()
		+ " to " + io.getNetwork().getLocalita().get(arco.idLocalitaDestinazione).
			getDescrizioneDefault() + ")"
		+ ", trainset = " + io.getDatiBase().getComposizioni().getAll().stream().
			filter(c -> c.getID() == idComposizione).
			findFirst().get().getDescrizioneDefault()
		+ ", daTipoPassaggio = " + daTipoPassaggio
		+ ", aTipoPassaggio = " + aTipoPassaggio
		+ ", idBinarioProvenienza = " + (idBinarioProvenienza == null ? "null"
			: io.getNetwork().getDescrizioneBinario(arco.idLocalitaProvenienza,
			idBinarioProvenienza, io.getTipiCodice().getTipoCodiceDefault().getID()))
		+ ", idBinarioDestinazione = " + (idBinarioDestinazione == null ? "null"
			: io.getNetwork().getDescrizioneBinario(arco.idLocalitaDestinazione,
			idBinarioDestinazione, io.getTipiCodice().getTipoCodiceDefault().getID()))
		+ ", mrt = " + mrt;
    }

    @Override
    public int hashCode() {
	// Mixes exactly the six fields equals compares, using multiplier 53. Leaving mrt out keeps the
	// hash stable when the time is changed.
	int hash = 7;
	hash = 53 * hash + this.idArco;
	hash = 53 * hash + this.idComposizione;
	hash = 53 * hash + java.util.Objects.hashCode(this.daTipoPassaggio);
	hash = 53 * hash + java.util.Objects.hashCode(this.aTipoPassaggio);
	hash = 53 * hash + java.util.Objects.hashCode(this.idBinarioProvenienza);
	hash = 53 * hash + java.util.Objects.hashCode(this.idBinarioDestinazione);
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
	final MRT other = (MRT) obj;
	if (this.idArco != other.idArco) {
	    return false;
	}
	if (this.idComposizione != other.idComposizione) {
	    return false;
	}
	if (this.daTipoPassaggio != other.daTipoPassaggio) {
	    return false;
	}
	if (this.aTipoPassaggio != other.aTipoPassaggio) {
	    return false;
	}
	if (!java.util.Objects.equals(this.idBinarioProvenienza, other.idBinarioProvenienza)) {
	    return false;
	}
	if (!java.util.Objects.equals(this.idBinarioDestinazione, other.idBinarioDestinazione)) {
	    return false;
	}
	return true;
    }

}
