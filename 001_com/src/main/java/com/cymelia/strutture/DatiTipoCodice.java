/*
 * Represents a code type with an id, a description, a mandatory flag, an optional register and
 * nuovo/modificato flags. Equality and hashCode use only the id, but compareTo orders by
 * description. As a result, two objects with different ids and the same description compare as 0
 * without being equal.
 */
package com.cymelia.strutture;

public class DatiTipoCodice implements IDatiTipoCodice {

	public int idTipoCodice;
	public String descrizioneCodice;
	private boolean obbligatorio;
	private String register;
	private boolean nuovo;
	public boolean modificato;

	@Deprecated
	public DatiTipoCodice(DatiTipoCodice old) {
		this.idTipoCodice = old.idTipoCodice;
		this.descrizioneCodice = old.descrizioneCodice;
		this.obbligatorio = old.obbligatorio;
		this.register = old.register;
		this.modificato = old.modificato;
		this.nuovo = old.nuovo;
	}

	public DatiTipoCodice(int id, String desc, boolean obb, boolean nuovo, String reg) {
		this.idTipoCodice = id;
		this.descrizioneCodice = desc;
		this.obbligatorio = obb;
		this.register = reg;
		this.modificato = false;
		this.nuovo = nuovo;
	}

	@Override
	public int getID() {
		return this.idTipoCodice;
	}

	@Override
	public String getDescrizione() {
		return this.descrizioneCodice;
	}

	public boolean isModificato() {
		return this.modificato;
	}

	@Override
	public boolean isObbligatorio() {
		return this.obbligatorio;
	}

	public void setObbligatorio(boolean b) {
		this.obbligatorio = b;
	}

	@Override
	public String getRegister() {
		return this.register;
	}

	/**
	 * A blank or null register is stored as null; any other value is stored trimmed, so "  R1 "
	 * becomes "R1".
	 */
	public void setRegister(String register) {
		if(register == null || register.trim().isEmpty()) {
			this.register = null;
		} else {
			this.register = register.trim();
		}
	}

	@Override
	public int compareTo(IDatiTipoCodice o) {
		// A null description on this object throws NullPointerException.
		return this.descrizioneCodice.compareTo(o.getDescrizione());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)					return false;
		if (getClass() != obj.getClass())	return false;
		final DatiTipoCodice other = (DatiTipoCodice) obj;
		return this.idTipoCodice == other.idTipoCodice;
	}

	@Override
	public int hashCode() {
		// With hash 3 the result is 111 plus the id, e.g. 116 for id 5.
		final int hash = 3;
		return 37 * hash + this.idTipoCodice;
	}

	@Override
	public String toString() {
		return this.descrizioneCodice;
	}

	public boolean isNuovo() {
		return this.nuovo;
	}

	public void setNonNuovo() {
		this.nuovo = false;
	}
}
