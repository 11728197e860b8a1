package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Keeps descriptions unique within a set of items: under each code type no two registered items
 * may have the same description, compared after normalizeDescrizione.
 */
public class DescrizioniEnforcer {

	private final CodeTypeRegistry codici;
	/**
	 * An identity set, so two distinct items that are equal by equals are both registered and
	 * checked against each other.
	 */
	private final Set<Describable> registrati = Collections.newSetFromMap(new IdentityHashMap<Describable, Boolean>());

	public DescrizioniEnforcer(CodeTypeRegistry codici) {
		this.codici = codici;
	}

	public static String normalizeDescrizione(String descrizione) {
		// Null counts as empty and never clashes. " Roma " and "ROMA" both become "roma" and
		// clash.
		return descrizione == null ? "" : descrizione.trim().toLowerCase();
	}

	public void register(Describable d) {
		registrati.add(d);
	}

	public void unregister(Describable d) {
		registrati.remove(d);
	}

	public IDatiTipoCodice getCodiceDefault() {
		return codici.getTipoCodiceDefault();
	}

	/**
	 * Whether no other registered item has descrizione under tipoCodice. Empty descriptions are
	 * always accepted.
	 */
	public boolean isUnique(Describable d, IDatiTipoCodice tipoCodice, String descrizione) {
		String n = normalizeDescrizione(descrizione);
		if (n.isEmpty()) return true;
		for (Describable altro : registrati) {
			// Skipping d itself lets an item keep its own description when it is checked again.
			if (altro != d && n.equals(normalizeDescrizione(altro.getDescrizione(tipoCodice)))) return false;
		}
		return true;
	}

	/**
	 * Whether every description of d, under every code type, is unique.
	 */
	public boolean isUnique(Describable d) {
		// Stops at the first code type with a clash.
		for (IDatiTipoCodice tc : codici.getTipiCodice()) {
			if (!isUnique(d, tc, d.getDescrizione(tc))) return false;
		}
		return true;
	}

	/**
	 * Whether every registered item has unique descriptions.
	 */
	public boolean checkAllUnique() {
		for (Describable d : registrati) {
			if (!isUnique(d)) return false;
		}
		return true;
	}
}
