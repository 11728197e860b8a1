/*
 * Flat record of one train's passage at a locality: train reference, locality id, passaggio, track
 * and train number, either left at defaults or copied from a DatiPercorsoLocalita plus a given
 * number.
 */
package com.cymelia.circolato;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;

public class DatiTrenoLocalita {
	
	public TrenoRiferimento idTreno;
	public int idLocalita;
	public int passaggio;
	public Integer idBinario;
	
	public String numeroTreno;
	
	DatiTrenoLocalita() {
	}
	
	DatiTrenoLocalita(DatiPercorsoLocalita datiPercorso,String numeroTreno) {
		this.idTreno = datiPercorso.idTreno;
		this.idLocalita = datiPercorso.idLocalita;
		this.passaggio = datiPercorso.passaggio;
		// The track comes from idBinarioPiazzamento, so it is null whenever that field is.
		this.idBinario = datiPercorso.idBinarioPiazzamento;
		this.numeroTreno = numeroTreno;
	}
}
