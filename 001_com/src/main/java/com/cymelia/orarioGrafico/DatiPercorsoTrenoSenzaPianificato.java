/*
 * Mutable record with public fields for one train passage over an arc on one day, ordered like
 * DatiPercorsoTrenoCircolato: later days first, train numbers ascending, then later entry and exit
 * seconds first.
 */
package com.cymelia.orarioGrafico;

public class DatiPercorsoTrenoSenzaPianificato implements Comparable<DatiPercorsoTrenoSenzaPianificato> {

	public int idArco;

	public String numeroTreno;

	public int giornata;

	public int secondiIngresso;

	public int secondiUscita;

	@Override
	public boolean equals(Object o) {
		// Equality is identity-based, so instances with equal fields stay distinct in hash
		// collections.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public int compareTo(DatiPercorsoTrenoSenzaPianificato altro) {
		// A smaller giornata returns 1, so later days sort first.
		if (this.giornata < altro.giornata) {
			return 1;
		} else if (this.giornata > altro.giornata) {
			return -1;
		} else {
			// A null numeroTreno on altro compares as equal; null on this side alone throws.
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
