/*
 * Holds one arc type: an id, a colour, a TipoDiArco kind and per-code descriptions kept in the two
 * maps from AbstractDescrizioni. Instances come from creaNuovo (checked for uniqueness), from the
 * public constructor (which parses stored strings) or from copia. setTipo and setColore go through
 * modificato, which raises the flag and notifies the optional listener. The static helpers convert
 * a colour to and from the "r, g, b" string form, and DatiSistemaTrazione also uses them. equals
 * and hashCode depend only on idTipo.
 */
package com.cymelia.strutture;

import com.cymelia.database.OrarioListener;
import com.cymelia.core.operators.AbstractDescrizioni;
import com.cymelia.core.operators.DescrizioniEnforcer;

import java.awt.Color;
import java.util.Map;

public class DatiTipoDiArco extends AbstractDescrizioni implements IDatiTipoDiArco {

	/**
	 * isSemplice covers only FSB, isDestra covers FDD and FBD, and isSinistra covers FDS and FBS,
	 * so OTH answers false to all three.
	 */
	public enum TipoDiArco {

		FSB,
		FDS,
		FDD,
		FBS,
		FBD,
		OTH;

		public boolean isSemplice() {
			return this == FSB;
		}

		public boolean isDestra() {
			return this == FDD || this == FBD;
		}

		public boolean isSinistra() {
			return this == FDS || this == FBS;
		}

		/**
		 * FDS and FBS share a label, as do FDD and FBD, so an export label does not identify a
		 * single constant.
		 */
		public String getDescrizioneExport() {

			switch(this) {
			case FSB: return "Single track";
			case FDS: return "Double track (left driving side)";
			case FDD: return "Double track (right driving side)";
			case FBS: return "Double track (left driving side)";
			case FBD: return "Double track (right driving side)";
			case OTH: return "Other";
			default: return "Unknown";
			}
		}
	}

	public int idTipo;
	public Color colore;
	public TipoDiArco tipo;

	private boolean nuovo;
	public boolean modificato = false;
	private final OrarioListener segnalazioneModifiche;

	/**
	 * Used by copia: it keeps the source id, kind, colour, maps and nuovo flag, takes the given
	 * listener, and leaves modificato false.
	 */
	private DatiTipoDiArco(DatiTipoDiArco dta, OrarioListener segnalazioneModifiche) {
		this.segnalazioneModifiche = segnalazioneModifiche;
		this.idTipo = dta.idTipo;
		this.colore = dta.colore;
		this.tipo = dta.tipo;
		this.mappaDescrizioniPriv.putAll(dta.mappaDescrizioniPriv);
		this.mappaDescrizioniPrivOld.putAll(dta.mappaDescrizioniPrivOld);
		this.nuovo = dta.nuovo;
	}

	private DatiTipoDiArco(IDatiTipoCodice idTipoCodice, String desc, OrarioListener segnalazioneModifiche, boolean nuovo) {
		this.segnalazioneModifiche = segnalazioneModifiche;
		// A new arc type starts as single track (FSB) and white.
		this.tipo = TipoDiArco.FSB;
		this.colore = Color.white;
		this.mappaDescrizioniPriv.put(idTipoCodice, desc);
		this.mappaDescrizioniPrivOld.put(idTipoCodice.getID(), desc);
		this.nuovo = nuovo;
	}

	/**
	 * Null or empty descriptions throw, while one the enforcer finds not unique returns null. The
	 * id is set only after the check, and modificato is set so the object counts as changed.
	 */
	public static final DatiTipoDiArco creaNuovo(IDatiTipoCodice idTipoCodice, String desc, int nuovoId, DescrizioniEnforcer enf, OrarioListener segnalazioneModifiche) {
		if(desc == null)								throw new IllegalArgumentException("Descrizione non può essere null");
		if(desc.isEmpty())								throw new IllegalArgumentException("Descrizione non può essere vuoto");
		DatiTipoDiArco dta = new DatiTipoDiArco(idTipoCodice, desc, segnalazioneModifiche, true);
		if(enf != null && !enf.isUnique(dta)) {
			return null;
		}
		dta.idTipo = nuovoId;
		dta.setEnforcer(enf);
		dta.modificato = true;
		return dta;
	}

	public DatiTipoDiArco(int idTipo, String colore, String tipo, Map<IDatiTipoCodice, String> descrizioni, OrarioListener segnalazioneModifiche, boolean nuovo) {
		this.idTipo = idTipo;
		this.colore = daStringaAColore(colore);
		// valueOf throws IllegalArgumentException for a name that is not a constant and
		// NullPointerException for null.
		this.tipo = TipoDiArco.valueOf(tipo);
		for(Map.Entry<IDatiTipoCodice, String> e : descrizioni.entrySet()) {
			this.mappaDescrizioniPriv.put(e.getKey(), e.getValue());
			this.mappaDescrizioniPrivOld.put(e.getKey().getID(), e.getValue());
		}
		this.segnalazioneModifiche = segnalazioneModifiche;
		this.nuovo = nuovo;
	}

	/**
	 * The copy keeps the same idTipo, so it equals the original; it is discarded (null returned)
	 * if the enforcer rejects it, and the enforcer is attached only to an accepted copy.
	 */
	public final DatiTipoDiArco copia(DescrizioniEnforcer enf, OrarioListener segnalazioneModifiche) {
		DatiTipoDiArco dta = new DatiTipoDiArco(this, segnalazioneModifiche);
		if(enf != null && !enf.isUnique(dta)) {
			return null;
		}
		dta.setEnforcer(enf);
		return dta;
	}

	@Override
	public int getID() {
		return this.idTipo;
	}

	/**
	 * Changes the id without calling modificato, so neither the flag nor the listener reacts.
	 */
	public void setID(int idTipo) {
		this.idTipo = idTipo;
	}

	@Override
	public TipoDiArco getTipo() {
		return this.tipo;
	}

	@Override
	public void setTipo(TipoDiArco tipo) {
		if(tipo == null) throw new IllegalArgumentException("Tipo non può essere null");
		this.tipo = tipo;
		this.modificato();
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

	public static String daColoreAStringa(Color colore) {
		// Color(255, 0, 0) becomes "255, 0, 0"; a null colour throws NullPointerException.
		return colore.getRed() + ", " + colore.getGreen() + ", " + colore.getBlue();
	}

	/**
	 * Splits on commas and trims each part, so "10 ,20, 30" gives Color(10, 20, 30); parts after
	 * the third are ignored. Any exception, such as a null string, fewer than three parts, a
	 * non-number or a value outside 0 to 255, returns null instead.
	 */
	public static Color daStringaAColore(String s) {
		try {
			final String[] c = s.split(",");
			int r = Integer.parseInt(c[0].trim());
			int gr = Integer.parseInt(c[1].trim());
			int b = Integer.parseInt(c[2].trim());
			return new Color(r, gr, b);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void modificato() {
		this.modificato = true;
		if(this.segnalazioneModifiche != null) {
			this.segnalazioneModifiche.notifySharedDataChanged(false);
		}
	}

	@Override
	public boolean isModificato() {
		return this.modificato;
	}

	@Override
	public boolean isFSB() {
		return TipoDiArco.FSB.equals(this.tipo);
	}

	@Override
	public int compareTo(IDatiTipoDiArco o) {
		if(o instanceof DatiTipoDiArco) {
			if(idTipo < ((DatiTipoDiArco)o).idTipo) {
				return -1;
			} else if(idTipo > ((DatiTipoDiArco)o).idTipo) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return -1;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)					return false;
		if (getClass() != obj.getClass())	return false;
		final DatiTipoDiArco other = (DatiTipoDiArco) obj;
		return this.idTipo == other.idTipo;
	}

	@Override
	public int hashCode() {
		// With hash 7 the result is 329 plus the id, e.g. 332 for id 3.
		final int hash = 7;
		return 47 * hash + this.idTipo;
	}

	public boolean isNuovo() {
		return this.nuovo;
	}

	public void setNonNuovo() {
		this.nuovo = false;
	}

	/**
	 * Returns the live map, so edits made through it skip modificato and the listener.
	 */
	public Map<IDatiTipoCodice, String> getDescrizioni(){
		return mappaDescrizioniPriv;
	}

}
