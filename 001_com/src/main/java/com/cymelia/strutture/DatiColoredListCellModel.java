/*
 * Models one entry of a coloured list: a train passage, its display text, colours for selected and
 * unselected states, and a sort group. Every cell of a list shares one map from train to that
 * train's cells. getValore uses this map to append the passage number when the same train appears
 * more than once. Equality and hashing use only gruppoOrdinamento and the train ID.
 */
package com.cymelia.strutture;

import com.google.common.base.Preconditions;
import com.cymelia.data.model.TrenoRiferimento;

import java.awt.Color;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class DatiColoredListCellModel {
	private final TrenoPassaggio trenoPassaggio; // id e passaggio del treno
	private final String valore; // valore stampato in lista
	/**
	 * The map is stored by reference, not copied, and read on each getValore call, so cells added
	 * later change the labels of earlier ones.
	 */
	private final Map<TrenoRiferimento, Set<DatiColoredListCellModel>> resPerTreno; // è necessario per calcolare il passaggio di ogni treno
	public int gruppoOrdinamento = 0;
	public Color backgroundNotSelected;
	public Color foregroundNotSelected;
	public Color backgroundSelected;
	public Color foregroundSelected;
	public Color fontColor;

	public DatiColoredListCellModel(TrenoPassaggio trenoPassaggio, String valore, Map<TrenoRiferimento, Set<DatiColoredListCellModel>> resPerTreno) {
		// Guava throws NullPointerException for a null passage or map; valore may be null.
		Preconditions.checkNotNull(trenoPassaggio);
		Preconditions.checkNotNull(resPerTreno);
		this.trenoPassaggio = trenoPassaggio;
		this.valore = valore;
		this.resPerTreno = resPerTreno;
	}

	public TrenoPassaggio getTrenoPassaggio() {
		return trenoPassaggio;
	}

	public String getValore(){
		Set<DatiColoredListCellModel> res = resPerTreno.get(trenoPassaggio.getIDTreno());
		// With no entry or a single cell for this train the plain text is shown; with two or more
		// it becomes, say, "1234 (pass 2)".
		if(res == null || res.size() < 2) {
			return valore;
		} else {
			return valore + " (pass " + trenoPassaggio.getPassaggio() + ")";
		}
	}

	@Override
	public String toString() {
		// Returns the bare text, without the passage suffix added by getValore.
		return valore;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// Built from the same two values equals uses, so equal cells hash equally; changing
		// gruppoOrdinamento after insertion into a hash set changes the hash.
		hash = 97 * hash + Objects.hashCode(this.gruppoOrdinamento);
		hash = 97 * hash + Objects.hashCode(this.trenoPassaggio.getIDTreno());
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final DatiColoredListCellModel other = (DatiColoredListCellModel) obj;
		if (!Objects.equals(this.gruppoOrdinamento, other.gruppoOrdinamento))
		{
			return false;
		}
		if (!Objects.equals(this.trenoPassaggio.getIDTreno(), other.trenoPassaggio.getIDTreno()))
		{
			return false;
		}
		return true;
	}
}
