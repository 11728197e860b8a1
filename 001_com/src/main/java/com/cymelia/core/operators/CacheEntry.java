/*
 * Keeps one operator's editable state (id, infrastructure-manager and railway-operator flags,
 * colour and per-code-type descriptions) and tracks whether it still needs storing. Each setter
 * that actually changes a value goes through modificato(), which raises the modified flag and
 * notifies the shared-data listener. setSalvato() clears both flags and takes a new snapshot of
 * the descriptions, so isDescrizioniModificate() compares against what was last stored.
 */
package com.cymelia.core.operators;

import com.cymelia.database.OrarioListener;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.util.Map;
import java.util.Objects;

/**
 * One operator row of tblGestore with its descriptions from tblGestoreCodice.
 */
public class CacheEntry extends AbstractDescrizioni implements DescrizioneColorata {

	private final int idGestore;
	private boolean gestoreInfrastruttura;
	private boolean operatoreFerroviario;
	private Color colore;
	private final OrarioListener segnalazioneModifiche;
	private final InterfacciaOrario orario;
	private boolean nuovo;
	private boolean modificato;

	public CacheEntry(int idGestore, boolean gestoreInfrastruttura, boolean operatoreFerroviario, Color colore,
			Map<IDatiTipoCodice, String> descrizioni, OrarioListener segnalazioneModifiche, InterfacciaOrario orario, boolean nuovo) {
		this.idGestore = idGestore;
		this.gestoreInfrastruttura = gestoreInfrastruttura;
		this.operatoreFerroviario = operatoreFerroviario;
		this.colore = colore;
		for (Map.Entry<IDatiTipoCodice, String> e : descrizioni.entrySet()) {
			mappaDescrizioniPriv.put(e.getKey(), e.getValue());
			// The snapshot is keyed by code type id, which is how isDescrizioniModificate() looks
			// it up, so a freshly built entry reports its descriptions as unchanged.
			mappaDescrizioniPrivOld.put(e.getKey().getID(), e.getValue());
		}
		this.segnalazioneModifiche = segnalazioneModifiche;
		this.orario = orario;
		this.nuovo = nuovo;
		// A new operator starts modified, so it is reported as needing storage before any setter
		// runs.
		this.modificato = nuovo;
	}

	@Override
	protected void modificato() {
		modificato = true;
		if (segnalazioneModifiche != null) segnalazioneModifiche.notifySharedDataChanged(false);
	}

	@Override
	public int getID() {
		return idGestore;
	}

	@Override
	public Color getColore() {
		return colore;
	}

	@Override
	public void setColore(Color colore) {
		// Objects.equals lets a null colour be compared, and an unchanged colour raises no change.
		if (!Objects.equals(colore, this.colore)) {
			this.colore = colore;
			modificato();
		}
	}

	@Override
	public boolean isGestoreInfrastruttura() {
		return gestoreInfrastruttura;
	}

	public void setGestoreInfrastruttura(boolean b) {
		if (b != gestoreInfrastruttura) {
			gestoreInfrastruttura = b;
			modificato();
		}
	}

	@Override
	public boolean isOperatoreFerroviario() {
		return operatoreFerroviario;
	}

	public void setOperatoreFerroviario(boolean b) {
		if (b != operatoreFerroviario) {
			operatoreFerroviario = b;
			modificato();
		}
	}

	public boolean isNuovo() {
		return nuovo;
	}

	public boolean isModificato() {
		return modificato;
	}

	public void setNonNuovo() {
		nuovo = false;
	}

	/**
	 * Marks the operator as stored: neither new nor modified, descriptions as saved.
	 */
	public void setSalvato() {
		nuovo = false;
		modificato = false;
		// Clearing first drops code types whose description was removed since the last save;
		// otherwise the size check in isDescrizioniModificate() would keep reporting a change.
		mappaDescrizioniPrivOld.clear();
		for (Map.Entry<IDatiTipoCodice, String> e : mappaDescrizioniPriv.entrySet()) {
			mappaDescrizioniPrivOld.put(e.getKey().getID(), e.getValue());
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Identity is the operator id alone, so entries with the same id but different flags or
		// descriptions are equal and hash alike.
		return obj instanceof CacheEntry && ((CacheEntry) obj).idGestore == idGestore;
	}

	@Override
	public int hashCode() {
		return Integer.hashCode(idGestore);
	}

	@Override
	public String toString() {
		// Returns null when the operator has no descriptions at all.
		return getDescrizioneDefault();
	}
}
