package com.cymelia.editorlinee;

import com.cymelia.data.model.TrenoRiferimento;

/**
 *
 * Contenitore per il risultato in merito al permesso di cancellazione.
 *
 */
class RisultatoPermessoCancellazione {

	/**
	 * Il permesso di cancellazione.
	 */
	private PermessoCancellazione permessoCancellazione;

	/**
	 * Il treno di riferimento se il permesso si riferisce ad un treno, null
	 * altrimenti.
	 */
	private TrenoRiferimento idTreno;

	/**
	 * Il codice della famiglia se il permesso si riferisce ad una famiglia,
	 * null altrimenti.
	 */
	private Integer idFamiglia;

	/**
	 * The constructor is private, so instances come only from the factory methods. Each of those
	 * sets at most one of train and family, leaving the other null.
	 */
	private RisultatoPermessoCancellazione(
			PermessoCancellazione permessoCancellazione,
			TrenoRiferimento idTreno, Integer idFamiglia) {
		this.permessoCancellazione = permessoCancellazione;
		this.idTreno = idTreno;
		this.idFamiglia = idFamiglia;
	}

	/**
	 * Crea un oggetto che contiene il permesso di cancellazione relativo ad
	 * un treno.
	 * 
	 * @param permessoCancellazione
	 *            permesso di cancellazione.
	 * @param trenoRiferimento
	 *            treno oggetto della questione.
	 * @return il risultato.
	 */
	static RisultatoPermessoCancellazione newPermessoTreno(
			PermessoCancellazione permessoCancellazione,
			TrenoRiferimento trenoRiferimento) {
		return new RisultatoPermessoCancellazione(permessoCancellazione,
				trenoRiferimento, null);
	}

	/**
	 * Crea un oggetto che contiene il permesso di cancellazione relativo ad
	 * una famiglia.
	 * 
	 * @param permessoCancellazione
	 *            permesso di cancellazione.
	 * @param idFamiglia
	 *            codice della famiglia oggetto della questione.
	 * @return il risultato.
	 */
	static RisultatoPermessoCancellazione newPermessoFamiglia(
			PermessoCancellazione permessoCancellazione, int idFamiglia) {
		// The int argument is boxed here, so a family result never carries a null family code.
		return new RisultatoPermessoCancellazione(permessoCancellazione, null,
				idFamiglia);
	}

	/**
	 * Crea un oggetto che contiene il permesso di cancellazione senza treno
	 * ne' famiglia di riferimento.
	 * 
	 * @param permessoCancellazione
	 *            permesso di cancellazione.
	 * @return il risultato.
	 */
	static RisultatoPermessoCancellazione newPermesso(
			PermessoCancellazione permessoCancellazione) {
		// Neither a train nor a family is set, so both getters return null for this result.
		return new RisultatoPermessoCancellazione(permessoCancellazione, null,
				null);
	}

	public PermessoCancellazione getPermessoCancellazione() {
		return permessoCancellazione;
	}

	public TrenoRiferimento getIdTreno() {
		return idTreno;
	}

	public Integer getIdFamiglia() {
		return idFamiglia;
	}

	@Override
	public boolean equals(Object o) {
		// Compares family, permission and train in turn, and treats two nulls as equal. Two
		// results are equal only when all three fields match.
		if (o == this)
			return true;
		if (!(o instanceof RisultatoPermessoCancellazione))
			return false;
		RisultatoPermessoCancellazione altro = (RisultatoPermessoCancellazione) o;
		Integer questaFamiglia = getIdFamiglia();
		Integer altraFamiglia = altro.getIdFamiglia();
		if (questaFamiglia == null ? altraFamiglia != null
				: !questaFamiglia.equals(altraFamiglia))
			return false;
		PermessoCancellazione questoPermesso = getPermessoCancellazione();
		PermessoCancellazione altroPermesso = altro.getPermessoCancellazione();
		if (questoPermesso == null ? altroPermesso != null
				: !questoPermesso.equals(altroPermesso))
			return false;
		TrenoRiferimento questoTreno = getIdTreno();
		TrenoRiferimento altroTreno = altro.getIdTreno();
		if (questoTreno == null ? altroTreno != null
				: !questoTreno.equals(altroTreno))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Each field is folded in with the same fields that equals compares, and a null field adds
		// 43 instead of its hash, so equal results always get equal hashes. With all three fields
		// null the result is ((1*59+43)*59+43)*59+43 = 357642.
		final int primo = 59;
		int risultato = 1;
		Integer famiglia = getIdFamiglia();
		risultato = risultato * primo
				+ (famiglia == null ? 43 : famiglia.hashCode());
		PermessoCancellazione permesso = getPermessoCancellazione();
		risultato = risultato * primo
				+ (permesso == null ? 43 : permesso.hashCode());
		TrenoRiferimento treno = getIdTreno();
		return risultato * primo + (treno == null ? 43 : treno.hashCode());
	}

	@Override
	public String toString() {
		// Built from the getters, so null fields appear as the text "null".
		return "RisultatoPermessoCancellazione(permessoCancellazione="
				+ getPermessoCancellazione() + ", idTreno=" + getIdTreno()
				+ ", idFamiglia=" + getIdFamiglia() + ")";
	}

}
