/*
 * Describes a load type whose grandezza is stored as an int code: 1 for Double, 2 for Boolean, and
 * any other code reads back as null.
 */
package com.cymelia.strutture;

public class DatiTipiDiCarico {

	public int idTipoDiCarico;
	public String descrizione;
	public String unitaDiMisura;
	private int grandezza;

	public int getIDGrandezza() {
		return grandezza;
	}

	public void setIDGrandezza(int grandezza) {
		this.grandezza = grandezza;
	}

	public Class getGrandezza() {
		switch(grandezza) {
		case 1: return Double.class;
		case 2: return Boolean.class;
		default: return null;
		}
	}

	/**
	 * A class other than Double or Boolean leaves the code unchanged, and null throws
	 * NullPointerException.
	 */
	public void setGrandezza(Class grandezza) {
		if(grandezza.equals(Double.class)) this.grandezza = 1;
		if(grandezza.equals(Boolean.class)) this.grandezza = 2;
	}
}
