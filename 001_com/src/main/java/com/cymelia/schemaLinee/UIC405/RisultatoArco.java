/*
 * Orders a set of Tratta into a chain between two end places and records, for each tratta, whether
 * it runs the same way as the chain. setRaggruppamento must be called first: it fills the
 * direction map, the AB and BA sets and the end places that the getters and membership checks
 * read. Package-visible fields hold train counts, capacities (starting at Double.MAX_VALUE) and
 * utilisation for each way.
 */
package com.cymelia.schemaLinee.UIC405;

import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiLocalita;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public class RisultatoArco {
	private HashMap<Tratta, Boolean> raggruppamento;

	/**
	 * Si riferisce alle tratte appartenenti al raggruppamente situate tra localita1 e localita2, col valore
	 * vero se il treno e' concorde al movimento.
	 */
	void setRaggruppamento(Set<Tratta> raggruppamento) throws UIC405Exception {
		this.raggruppamento = new HashMap<>();
		calcolaLocalita(raggruppamento);
	}

	IDatiLocalita getLocalita1() {
		// Throws NullPointerException until a chain has been closed with every tratta placed,
		// since only then are both end places set.
		if (localita1 == null || localita2 == null)
			throw new NullPointerException("raggruppamento non calcolato");

		return localita1;
	}

	IDatiLocalita getLocalita2() {
		if (localita1 == null || localita2 == null)
			throw new NullPointerException("raggruppamento non calcolato");

		return localita2;
	}

	private IDatiLocalita localita1;
	private IDatiLocalita localita2;

	private Set<Tratta> raggruppamentoAB;
	private Set<Tratta> raggruppamentoBA;

	int numeroTreniAB = 0;
	int numeroTreniBA = 0;

	double capacitaAB = Double.MAX_VALUE;
	double capacitaBA = Double.MAX_VALUE;
	double utilizzoAB;
	double utilizzoBA;

	/**
	 * Calling this before setRaggruppamento throws NullPointerException, because the set is
	 * created there.
	 */
	public boolean isRaggruppamentoABEmpty() {
		return raggruppamentoAB.isEmpty();
	}

	public boolean doesRaggruppamentoABContainTratta(Tratta tratta) {
		return raggruppamentoAB.contains(tratta);
	}

	public boolean isRaggruppamentoBAEmpty() {
		return raggruppamentoBA.isEmpty();
	}

	public boolean doesRaggruppamentoBAContainTratta(Tratta tratta) {
		return raggruppamentoBA.contains(tratta);
	}

	/**
	 * Vedo quali localita sono in gioco e la loro direzione relativa
	 */
	private void calcolaLocalita(Set<Tratta> raggruppamento) throws UIC405Exception {
		raggruppamentoAB = new LinkedHashSet<>();
		raggruppamentoBA = new LinkedHashSet<>();

		// Empty input leaves both sets and the direction map empty and the end places null.
		if (raggruppamento.isEmpty())
			return;

		Tratta tratta = null;

		// The first tratta in iteration order that has forward arcs becomes the seed; it is marked
		// concordant, put in AB, and its places open the two ends.
		for (Tratta tratta2 : raggruppamento) {
			if (!tratta2.getArchiDritti().isEmpty() && tratta == null)
				tratta = tratta2;
		}

		if (tratta == null)
			throw new UIC405Exception("Raggruppamento con solo archi inversi");

		IDatiLocalita temporanea2 = tratta.getLocalita1();
		IDatiLocalita temporanea1 = tratta.getLocalita2();

		Set<Tratta> rimanenti = new LinkedHashSet<>(raggruppamento);
		rimanenti.remove(tratta);
		this.raggruppamento.put(tratta, true);
		raggruppamentoAB.add(tratta);

		// A seed with no inverse arcs is paired with each remaining tratta joining the same places
		// the other way on the same line, which goes to BA; a double-track seed that has inverse
		// arcs goes to BA itself.
		if(tratta.getArchiInversi().isEmpty())//deve essere sia in direzione AB che BA
		{
			for(Iterator<Tratta> it = rimanenti.iterator(); it.hasNext();){
				Tratta trattaInversa = it.next();
				if(trattaInversa.getLocalita1() == tratta.getLocalita2() &&	trattaInversa.getLocalita2() == tratta.getLocalita1()	&& Objects.equals(tratta.getIDLinea(), trattaInversa.getIDLinea())){
					it.remove();
					raggruppamentoBA.add(trattaInversa);
					this.raggruppamento.put(trattaInversa, true);
				}
			}
		}
		else if(tratta.isDoppioBinario())
		{
			raggruppamentoBA.add(tratta); // l'arco non ha una direzione precisa
		}


		boolean trovato = true;
		// Each pass takes the first remaining tratta touching either open end, moves that end to
		// the tratta's far place and stores its direction. The loop stops when nothing is left or
		// nothing touches an end; places are compared by reference.
		while (!rimanenti.isEmpty() && trovato) {
			trovato = false;
			Tratta tratta2 = null;

			for (Iterator<Tratta> it = rimanenti.iterator(); it.hasNext() && tratta2 == null;) {
				Tratta trattaIterata = it.next();

				if (trattaIterata.getLocalita1() == temporanea1 || trattaIterata.getLocalita2() == temporanea2
						|| trattaIterata.getLocalita1() == temporanea2 || trattaIterata.getLocalita2() == temporanea1) {
					trovato = true;
					tratta2 = trattaIterata;
					it.remove();
				}
			}

			if (tratta2 != null) {
				raggruppamentoAB.add(tratta2);

				if(tratta2.getArchiInversi().isEmpty())//deve essere sia in direzione AB che BA
				{
					for(Iterator<Tratta> it = rimanenti.iterator(); it.hasNext();){
						Tratta trattaInversa = it.next();
						if(trattaInversa.getLocalita1() == tratta2.getLocalita2() &&	trattaInversa.getLocalita2() == tratta2.getLocalita1()	&& Objects.equals(trattaInversa.getIDLinea(), tratta2.getIDLinea())){
							it.remove();
							raggruppamentoBA.add(trattaInversa);
							this.raggruppamento.put(trattaInversa, true);
						}
					}
				}

				// E.g. with ends temporanea2=A and temporanea1=B, a tratta B->C hits the second
				// branch: temporanea1 becomes C and the tratta is marked concordant.
				if (tratta2.getLocalita1() == temporanea2) { // eventuale progressione
					temporanea2 = tratta2.getLocalita2();
					this.raggruppamento.put(tratta2, false);
				}
				else if (tratta2.getLocalita1() == temporanea1) {// eventuale regressione
					temporanea1 = tratta2.getLocalita2();
					this.raggruppamento.put(tratta2, true);
				}
				else if (tratta2.getLocalita2() == temporanea2) {// eventuale progressione
					temporanea2 = tratta2.getLocalita1();
					this.raggruppamento.put(tratta2, true);
				}
				else if (tratta2.getLocalita2() == temporanea1) {// eventuale regressione
					temporanea1 = tratta2.getLocalita1();
					this.raggruppamento.put(tratta2, false);
				}

			}
			else {
				System.out.println("asd"); // qualcosa non torna secondo i calcoli
			}
		}

		// End places are set only when every tratta was placed; localita1 is the end that grew
		// from the seed's first place.
		if (rimanenti.isEmpty())// tutto torna
		{
			this.localita1 = temporanea2;
			this.localita2 = temporanea1;
		}
		else {
			System.out.println("asd"); // qualcosa non torna secondo i calcoli
		}
	}

	/**
	 * @return un arco qualsiasi del raggruppamento
	 */
	IDatiArco getArcoDelRaggruppamento() {
		Tratta tratta = raggruppamento.keySet().iterator().next();
		if (tratta.getArchiDritti().isEmpty())
			return tratta.getArchiInversi().iterator().next();
		else
			return tratta.getArchiDritti().iterator().next();
	}

	boolean isDoubleTrack() {
		Tratta tratta = raggruppamento.keySet().iterator().next();
		return tratta.isDoppioBinario();
	}

	/**
	 * Il dato di direzione e' determinato per localita1->localita2
	 *
	 * @return vero se la tratta ha la stessa concordanza del raggruppamento
	 */
	Boolean getDirezione(Tratta tratta) {
		return raggruppamento.get(tratta);
	}
}
