/*
 * Holds one train passage over an arc on a given day, with entry and exit times in seconds counted
 * from day 0. The first constructor derives those times from a planned time plus a relative delta
 * and a day offset, while the second takes them ready-made. Sorting puts later days first, then
 * train numbers in ascending order, then later entry and exit times first.
 */
package com.cymelia.orarioGrafico;

public class DatiPercorsoTrenoCircolato implements Comparable<DatiPercorsoTrenoCircolato> {

	private int idArco;

	private String numeroTreno;

	private int giornata;

	private int secondiIngresso;

	private int secondiUscita;

	public DatiPercorsoTrenoCircolato(ElementoPercorsoArcoRelativo elPercorso, String numeroTreno,
			int oraIngressoPianificata, int oraUscitaPianificata, int giornata) {
		// Any exception raised while reading elPercorso, for example when it is null, is rethrown
		// wrapped in IllegalArgumentException.
		try {
			this.idArco = elPercorso.idArco;
			this.numeroTreno = numeroTreno;
			this.giornata = giornata;
			// Example: entry delta 120, planned entry 3600 and day 2 give 120 + 3600 + 172800 =
			// 176520 seconds.
			this.secondiIngresso = elPercorso.differenzaIngresso + oraIngressoPianificata + giornata * 3600 * 24;
			this.secondiUscita = elPercorso.differenzaUscita + oraUscitaPianificata + giornata * 3600 * 24;
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	public DatiPercorsoTrenoCircolato(int idArco, String numeroTreno, int giornata, int secondiIngresso,
			int secondiUscita) {
		this.idArco = idArco;
		this.numeroTreno = numeroTreno;
		this.giornata = giornata;
		this.secondiIngresso = secondiIngresso;
		this.secondiUscita = secondiUscita;
	}

	public int getIdArco() {
		return idArco;
	}

	public void setIdArco(int idArco) {
		this.idArco = idArco;
	}

	public String getNumeroTreno() {
		return numeroTreno;
	}

	public void setNumeroTreno(String numeroTreno) {
		this.numeroTreno = numeroTreno;
	}

	public int getGiornata() {
		return giornata;
	}

	public void setGiornata(int giornata) {
		this.giornata = giornata;
	}

	public int getSecondiIngresso() {
		return secondiIngresso;
	}

	public void setSecondiIngresso(int secondiIngresso) {
		this.secondiIngresso = secondiIngresso;
	}

	public int getSecondiUscita() {
		return secondiUscita;
	}

	public void setSecondiUscita(int secondiUscita) {
		this.secondiUscita = secondiUscita;
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hashing stay identity-based, so two instances with equal fields remain
		// distinct in hash collections even when compareTo returns 0.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public int compareTo(DatiPercorsoTrenoCircolato altro) {
		// Days sort in descending order: a smaller giornata returns 1, so later days come first.
		if (this.giornata < altro.giornata) {
			return 1;
		} else if (this.giornata > altro.giornata) {
			return -1;
		} else {
			// Train numbers sort in ascending order by String.compareTo; a null number on the
			// other side counts as equal, while a null only on this side throws
			// NullPointerException.
			int tmp = altro.numeroTreno == null ? 0 : this.numeroTreno.compareTo(altro.numeroTreno);

			if (tmp != 0) {
				return tmp;
			} else if (this.secondiIngresso < altro.secondiIngresso) {
				return 1;
			} else if (this.secondiIngresso > altro.secondiIngresso) {
				return -1;
			} else if (this.secondiUscita < altro.secondiUscita) {
				return 1;
			} else if (this.secondiUscita > altro.secondiUscita) {
				return -1;
			}

			return 0;
		}
	}
}
