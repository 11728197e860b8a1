/*
 * Holds a non-empty group of arcs and answers membership questions about it. When the given arcs
 * do not already pair up per line, the constructor also adds every network arc on the same line
 * that joins the same two places the opposite way. Equality compares the arc lists in order.
 */
package com.cymelia.schemaLinee.UIC405;

import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.SetMultimap;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.Describable;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.IDatiArco;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class Raggruppamento {
	private List<IDatiArco> archi;

	public Raggruppamento(Iterable<? extends IDatiArco> archi, InterfacciaOrario timetable) {
		Preconditions.checkNotNull(archi);
		Preconditions.checkArgument(!Iterables.isEmpty(archi));

		// Lists.newLinkedList makes a copy, so later additions leave the caller's iterable
		// untouched.
		this.archi = Lists.newLinkedList(archi);
		if (verificaRaggruppamento())
			return;

		/*
		 * Aggiungo gli archi inversi della stessa linea
		 */
		List<IDatiArco> nuoviArchi = new LinkedList<>();
		for (IDatiArco arco : archi) {
			// Each given arc is cast to DatiArco, so another IDatiArco implementation fails here
			// with ClassCastException.
			DatiArco arcoDritto = (DatiArco) arco;
			for (DatiArco archoTemp : timetable.getNetwork().getArchi().values()) {
				if (archoTemp.idLocalitaProvenienza == arcoDritto.idLocalitaDestinazione && archoTemp.idLocalitaDestinazione == arcoDritto.idLocalitaProvenienza)
					if (arcoDritto.getIDLinea() != null && arcoDritto.getIDLinea().equals(archoTemp.idLinea))
						nuoviArchi.add(archoTemp);
			}
		}

		this.archi.addAll(nuoviArchi);

	}

	/**
	 * True when, for every line, each progressive value occurs an even number of times: values are
	 * toggled in and out of a per-line set. E.g. progressives 10,10 empty the set, while 10,20
	 * leave it non-empty. Any arc without a line gives false at once.
	 */
	private boolean verificaRaggruppamento() {
		SetMultimap<Integer, Integer> lineeArchi = MultimapBuilder.hashKeys().hashSetValues().build();

		// raccolgo archi per linea
		for (IDatiArco dato1 : archi) {
			if (dato1.getIDLinea() == null)
				return false;

			if (!lineeArchi.containsKey(dato1.getIDLinea()))
				lineeArchi.put(dato1.getIDLinea(), dato1.getProgressivaLinea());
			else {
				Set<Integer> elementiPresenti = lineeArchi.get(dato1.getIDLinea());

				if (elementiPresenti.contains(dato1.getProgressivaLinea()))
					elementiPresenti.remove(dato1.getProgressivaLinea());
				else
					elementiPresenti.add(dato1.getProgressivaLinea());

			}
		}

		return lineeArchi.isEmpty();
	}

	public boolean contieneArco(IDatiArco arco1) {
		return archi.contains(arco1);
	}

	@Deprecated
	public boolean contieneArco(int idArco) {
		return FluentIterable.from(archi).transform(Describable::getID).contains(idArco);
	}

	/**
	 * True when at least one given arc is in the group, compared by equals.
	 */
	public boolean containsAny(Collection<IDatiArco> archiDaVerificare) {
		return !Collections.disjoint(archi, archiDaVerificare);
	}

	public boolean containsAll(Collection<IDatiArco> archiDaVerificare) {
		return archi.containsAll(archiDaVerificare);
	}

	public Iterable<IDatiArco> readOnlyIterable() {
		return Iterables.unmodifiableIterable(archi);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Raggruppamento other = (Raggruppamento) obj;
		if (!Objects.equals(this.archi, other.archi))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		hash = 37 * hash + Objects.hashCode(this.archi);
		return hash;
	}
}
