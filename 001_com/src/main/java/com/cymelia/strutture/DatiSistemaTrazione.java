/*
 * Holds one traction system: an id, a UUID, a colour and per-code descriptions kept in the two
 * maps inherited from AbstractDescrizioni. Both maps start with the same entries, one keyed by
 * code type and one keyed by that type's id. New instances come from creaNuovo, which checks
 * uniqueness through a DescrizioniEnforcer, and stored ones come from the public constructor.
 * setColore goes through modificato, which raises the modificato flag and tells the listener that
 * shared data changed; nuovo is cleared separately by setNonNuovo.
 */
package com.cymelia.strutture;

import com.cymelia.database.OrarioListener;
import com.cymelia.core.operators.AbstractDescrizioni;
import com.cymelia.core.operators.DescrizioniEnforcer;

import java.awt.Color;
import java.util.Map;
import java.util.UUID;

public class DatiSistemaTrazione extends AbstractDescrizioni implements IDatiSistemaTrazione {

	private int idSistemaTrazione;
	private String uuid;
	private Color colore;

	private boolean nuovo;
	public boolean modificato = false;
	private final OrarioListener segnalazioneModifiche;

	/**
	 * Copies id, UUID, colour, the nuovo flag and both description maps, but attaches the given
	 * listener; modificato is not copied and starts false.
	 */
	private DatiSistemaTrazione(DatiSistemaTrazione dst, OrarioListener segnalazioneModifiche) {
		this.idSistemaTrazione = dst.idSistemaTrazione;
		this.uuid = dst.uuid;
		this.colore = dst.colore;
		this.mappaDescrizioniPriv.putAll(dst.mappaDescrizioniPriv);
		this.mappaDescrizioniPrivOld.putAll(dst.mappaDescrizioniPrivOld);
		this.segnalazioneModifiche = segnalazioneModifiche;
		this.nuovo = dst.nuovo;
	}

	/**
	 * Starts black with a single description; id and UUID are left for creaNuovo to fill in.
	 */
	private DatiSistemaTrazione(IDatiTipoCodice idTipoCodice, String desc, OrarioListener segnalazioneModifiche, boolean nuovo) {
		this.segnalazioneModifiche = segnalazioneModifiche;
		this.colore = Color.BLACK;
		this.mappaDescrizioniPriv.put(idTipoCodice, desc);
		this.mappaDescrizioniPrivOld.put(idTipoCodice.getID(), desc);
		this.nuovo = nuovo;
	}

	/**
	 * Null or empty descriptions throw, while a description the enforcer rejects as not unique
	 * returns null. The id and UUID are assigned only after the check, and modificato is set so
	 * the new object counts as changed.
	 */
	public static final DatiSistemaTrazione creaNuovo(IDatiTipoCodice idTipoCodice, String desc, int nuovoId, DescrizioniEnforcer enf, OrarioListener segnalazioneModifiche) {
		if(desc == null)								throw new IllegalArgumentException("Descrizione non può essere null");
		if(desc.isEmpty())								throw new IllegalArgumentException("Descrizione non può essere vuoto");
		DatiSistemaTrazione dst = new DatiSistemaTrazione(idTipoCodice, desc, segnalazioneModifiche, true);
		if(enf != null && !enf.isUnique(dst)) {
			return null;
		}
		dst.idSistemaTrazione = nuovoId;
		dst.uuid = UUID.randomUUID().toString();
		dst.modificato = true;
		dst.setEnforcer(enf);
		return dst;
	}

	public DatiSistemaTrazione(int idSistemaTrazione, String uuid, String colore, Map<IDatiTipoCodice, String> descrizioni, OrarioListener segnalazioneModifiche, boolean nuovo) {
		this.idSistemaTrazione = idSistemaTrazione;
		this.uuid = uuid;
		// Expects "r, g, b"; a string that cannot be parsed leaves colore null.
		this.colore = DatiTipoDiArco.daStringaAColore(colore);
		for(Map.Entry<IDatiTipoCodice, String> e : descrizioni.entrySet()) {
			this.mappaDescrizioniPriv.put(e.getKey(), e.getValue());
			this.mappaDescrizioniPrivOld.put(e.getKey().getID(), e.getValue());
		}
		this.segnalazioneModifiche = segnalazioneModifiche;
		this.nuovo = nuovo;
	}

	@Override
	public int getID() {
		return this.idSistemaTrazione;
	}

	@Override
	public String getUUID() {
		return this.uuid;
	}

	@Override
	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public Color getColore() {
		return this.colore;
	}

	@Override
	public void setColore(Color colore) {
		this.colore = colore;
		this.modificato();
	}

	@Override
	public int compareTo(IDatiSistemaTrazione o) {
		if(o instanceof DatiSistemaTrazione) {
			if(idSistemaTrazione < ((DatiSistemaTrazione)o).idSistemaTrazione) {
				return -1;
			} else if(idSistemaTrazione > ((DatiSistemaTrazione)o).idSistemaTrazione) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return -1;
		}
	}

	@Override
	protected void modificato() {
		this.modificato = true;
		if(this.segnalazioneModifiche != null) {
			this.segnalazioneModifiche.notifySharedDataChanged(false);
		}
	}

	public boolean isModificato() {
		return this.modificato;
	}

	public boolean isNuovo() {
		return this.nuovo;
	}

	/**
	 * Clears only nuovo; modificato keeps its value.
	 */
	public void setNonNuovo() {
		this.nuovo = false;
	}

	/**
	 * Returns the live map, so edits made through it bypass modificato and the listener.
	 */
	public Map<IDatiTipoCodice, String> getDescrizioni(){
		return mappaDescrizioniPriv;
	}
}
