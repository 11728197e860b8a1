/*
 * Holds the arrival and departure delays of one train, passage and day in separate fields, with no
 * setters, so values are fixed once built. It can be built from another instance, from a single
 * DatiScostamento, or from explicit values checked with Guava Preconditions, and is read back
 * through its getters.
 */
package com.cymelia.importazioni;

import com.google.common.base.Preconditions;
import com.cymelia.data.model.TrenoRiferimento;

public class DatiScostamentoBatch {

	private int idTreno;
	private int passaggio;
	private int giornata;
	private Integer differenzaArrivo;
	private Integer differenzaPartenza;
	private Integer idBinarioPiazzamento;

	public DatiScostamentoBatch(DatiScostamentoBatch ds) {
	    idTreno = ds.idTreno;
	    passaggio = ds.passaggio;
	    giornata = ds.giornata;
	    differenzaArrivo = ds.differenzaArrivo;
	    differenzaPartenza = ds.differenzaPartenza;
	    idBinarioPiazzamento = ds.idBinarioPiazzamento;
	}

	/**
	 * The single delay goes into the departure or the arrival field according to partenza; the
	 * other field stays null.
	 */
	public DatiScostamentoBatch(DatiScostamento s) {
		idTreno = s.idTreno;
		passaggio = s.passaggio;
		giornata = s.giornata;
		if (s.partenza) {
			differenzaPartenza = s.differenza;
		}
		else {
			differenzaArrivo = s.differenza;
		}
		idBinarioPiazzamento = s.idBinarioPiazzamento;
	}
	
	/**
	 * Rejects a null train with NullPointerException, and a passage below 1 or a negative day with
	 * IllegalArgumentException.
	 */
	public DatiScostamentoBatch(TrenoRiferimento treno, int passaggio, int giornata, Integer differenzaArrivo, Integer differenzaPartenza, Integer idBinarioPiazzamento) {
		Preconditions.checkNotNull(treno);
		Preconditions.checkArgument(passaggio>0);
		Preconditions.checkArgument(giornata>=0);
		this.idTreno = treno.getIDTreno();
		this.passaggio = passaggio;
		this.giornata = giornata;
		this.differenzaArrivo = differenzaArrivo;
		this.differenzaPartenza = differenzaPartenza;
		this.idBinarioPiazzamento = idBinarioPiazzamento;
	}

	public int getIdTreno() {
		return idTreno;
	}
	public int getPassaggio() {
		return passaggio;
	}
	public int getGiornata() {
		return giornata;
	}
	public Integer getDifferenzaArrivo() {
		return differenzaArrivo;
	}
	public Integer getDifferenzaPartenza() {
		return differenzaPartenza;
	}
	public Integer getIdBinarioPiazzamento() {
		return idBinarioPiazzamento;
	}


}
