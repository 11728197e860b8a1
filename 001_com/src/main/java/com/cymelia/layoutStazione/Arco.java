package com.cymelia.layoutStazione;

import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiTipoDiArco;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

/**
 * One line leaving the station layout on one side: a single arc, or the arcs of a junction
 * (FSB arcs joined in pairs) drawn as one. Equality is identity, as the set of arcs grows while
 * junctions are joined.
 */
public class Arco {

	/**
	 * The set is kept by reference, not copied, so arcs the caller adds to it while joining
	 * junctions show here.
	 */
	public final Set<DatiArcoLocalita> setDAL;
	public final DatiTipoDiArco.TipoDiArco tipo;
	private Color colore = null;

	public Arco(Set<DatiArcoLocalita> setDAL, DatiTipoDiArco.TipoDiArco tipo) {
		this.setDAL = setDAL;
		this.tipo = tipo;
	}

	/**
	 * The arc-station link that stands for the group: the one with the lowest position.
	 */
	public DatiArcoLocalita getDatiArcoLocalita() {
		// The set must not be empty, or the position and side getters fail. On equal positions,
		// which one is picked depends on the set's iteration order.
		DatiArcoLocalita primo = null;
		for (DatiArcoLocalita dal : setDAL) {
			if (primo == null || dal.posizione < primo.posizione) {
				primo = dal;
			}
		}
		return primo;
	}

	public int getMinimaPosizioneDatiArcoLocalita() {
		return getDatiArcoLocalita().posizione;
	}

	public DatiArcoLocalita.LatoStazione getLato() {
		return getDatiArcoLocalita().lato;
	}

	public boolean contieneIdArco(int idArco) {
		for (DatiArcoLocalita dal : setDAL) {
			if (dal.idArco == idArco) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ids of the arcs of the group.
	 */
	public Set<Integer> getArchi() {
		// A new set on each call, so the caller may change it freely.
		Set<Integer> archi = new HashSet<>();
		for (DatiArcoLocalita dal : setDAL) {
			archi.add(dal.idArco);
		}
		return archi;
	}

	public Color getColore() {
		return colore;
	}

	public void setColore(Color colore) {
		this.colore = colore;
	}
}
