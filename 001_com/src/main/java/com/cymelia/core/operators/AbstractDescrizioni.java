package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiTipoCodice;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the data described per code type. mappaDescrizioniPriv holds the current descriptions,
 * mappaDescrizioniPrivOld those last loaded or saved, keyed by code id. An enforcer, once set,
 * rejects a description already used by another item under the same code type.
 */
public abstract class AbstractDescrizioni implements Describable {

	protected final Map<IDatiTipoCodice, String> mappaDescrizioniPriv = new HashMap<IDatiTipoCodice, String>();
	/**
	 * Keyed by code id, not by the code type object, so comparisons with the current map go
	 * through getID().
	 */
	protected final Map<Integer, String> mappaDescrizioniPrivOld = new HashMap<Integer, String>();
	private DescrizioniEnforcer enforcer;

	/**
	 * Called after every accepted change.
	 */
	protected abstract void modificato();

	public abstract boolean isNuovo();

	public abstract boolean isModificato();

	public abstract void setNonNuovo();

	public void setEnforcer(DescrizioniEnforcer enforcer) {
		// Leave the old enforcer first so the item is never registered with two; null just
		// detaches it.
		if (this.enforcer != null) this.enforcer.unregister(this);
		this.enforcer = enforcer;
		if (enforcer != null) enforcer.register(this);
	}

	@Override
	public String getDescrizione(IDatiTipoCodice tipoCodice) {
		return mappaDescrizioniPriv.get(tipoCodice);
	}

	/**
	 * The description under the enforcer's default code type, else any description, else null.
	 */
	@Override
	public String getDescrizioneDefault() {
		if (enforcer != null) {
			String d = mappaDescrizioniPriv.get(enforcer.getCodiceDefault());
			if (d != null) return d;
		}
		return mappaDescrizioniPriv.isEmpty() ? null : mappaDescrizioniPriv.values().iterator().next();
	}

	@Override
	public boolean isNomeAutogenerato(IDatiTipoCodice tipoCodice) {
		String d = mappaDescrizioniPriv.get(tipoCodice);
		return d != null && d.startsWith("~");
	}

	/**
	 * Returns false, changing nothing, when the enforcer finds the description in use.
	 */
	public boolean setDescrizione(IDatiTipoCodice tipoCodice, String descrizione) {
		if (enforcer != null && !enforcer.isUnique(this, tipoCodice, descrizione)) return false;
		// Null or empty clears the entry. Removing an absent entry or storing an unchanged value
		// returns true without calling modificato().
		if (descrizione == null || descrizione.isEmpty()) {
			if (mappaDescrizioniPriv.remove(tipoCodice) == null) return true;
		} else if (descrizione.equals(mappaDescrizioniPriv.put(tipoCodice, descrizione))) {
			return true;
		}
		modificato();
		return true;
	}

	public Map<IDatiTipoCodice, String> getMappaDescrizioni() {
		// The live map: writes through it skip the enforcer and modificato().
		return mappaDescrizioniPriv;
	}

	/**
	 * Whether the descriptions differ from those last loaded or saved.
	 */
	public boolean isDescrizioniModificate() {
		// Unchanged only if sizes match and every current value equals the old one under the same
		// id; {A:"x"} against {id of A:"x"} gives false.
		if (mappaDescrizioniPriv.size() != mappaDescrizioniPrivOld.size()) return true;
		for (Map.Entry<IDatiTipoCodice, String> e : mappaDescrizioniPriv.entrySet()) {
			if (!e.getValue().equals(mappaDescrizioniPrivOld.get(e.getKey().getID()))) return true;
		}
		return false;
	}
}
