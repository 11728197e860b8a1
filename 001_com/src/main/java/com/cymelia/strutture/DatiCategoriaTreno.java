/*
 * Models a train category with a numeric id, a colour, freight and empty flags, and descriptions
 * per language kept in the inherited maps. Setters act only when the value actually changes: they
 * set modificato and notify the OrarioListener. creaNuovo and copia ask a DescrizioniEnforcer to
 * confirm uniqueness and return null when it refuses. Static helpers convert colours to and from
 * "r, g, b" and six-digit hex text, returning null or an empty string on failure. Equality,
 * hashing and ordering rely on idCategoriaTreno alone.
 */
package com.cymelia.strutture;

import com.cymelia.database.OrarioListener;
import com.cymelia.core.operators.AbstractDescrizioni;
import com.cymelia.core.operators.DescrizioniEnforcer;

import java.awt.Color;
import java.util.Map;
import java.util.Objects;

public class DatiCategoriaTreno extends AbstractDescrizioni implements IDatiCategoriaTreno {

	public int idCategoriaTreno;
	public Color colore;
	public boolean isMerci;
	public boolean isVuoto;

	/**
	 * Set from each constructor and cleared only through setNonNuovo.
	 */
	private boolean nuovo;
	/**
	 * Starts false in all constructors; set by modificato() and by creaNuovo.
	 */
	public boolean modificato = false;
	
	private final OrarioListener segnalazioneModifiche;
	
	/**
	 * Starts white with both flags false and a single description.
	 */
	private DatiCategoriaTreno(IDatiTipoCodice idLingua, String descrizione, OrarioListener segnalazioneModifiche, boolean nuovo)
	{
		this.segnalazioneModifiche = segnalazioneModifiche;
		this.colore = Color.white;
		this.isMerci = false;
		this.isVuoto = false;
		// The description goes into both maps, keyed by the code object in one and by its numeric
		// ID in the other, so both start with the same text.
		mappaDescrizioniPriv.put(idLingua, descrizione);
		mappaDescrizioniPrivOld.put(idLingua.getID(), descrizione);
		this.nuovo = nuovo;
	}
	
	/**
	 * putAll copies the map entries; the listener is the one passed in, and modificato is not
	 * carried over, so the copy starts unmodified.
	 */
	private DatiCategoriaTreno(DatiCategoriaTreno categoriaTreno, OrarioListener segnalazioneModifiche)
	{
		this.segnalazioneModifiche = segnalazioneModifiche;
		this.idCategoriaTreno = categoriaTreno.idCategoriaTreno;
		this.colore = categoriaTreno.colore;
		this.isMerci = categoriaTreno.isMerci;
		this.isVuoto = categoriaTreno.isVuoto;
		mappaDescrizioniPriv.putAll(categoriaTreno.mappaDescrizioniPriv);
		mappaDescrizioniPrivOld.putAll(categoriaTreno.mappaDescrizioniPrivOld);
		this.nuovo = categoriaTreno.nuovo;
	}
	
	public DatiCategoriaTreno(int idCategoriaTreno, String colore, boolean isMerci, boolean isVuoto, Map<IDatiTipoCodice, String> descrizioni, OrarioListener segnalazioneModifiche, boolean nuovo)
	{
		this.idCategoriaTreno = idCategoriaTreno;
		// An unparsable or null colour string leaves colore null instead of failing the
		// constructor.
		this.colore = daStringaAColore(colore);
		this.isMerci = isMerci;
		this.isVuoto = isVuoto;
		for (Map.Entry<IDatiTipoCodice, String> entry : descrizioni.entrySet())
		{
			this.mappaDescrizioniPriv.put(entry.getKey(), entry.getValue());
			this.mappaDescrizioniPrivOld.put(entry.getKey().getID(), entry.getValue());
		}
		
		this.segnalazioneModifiche = segnalazioneModifiche;
		this.nuovo = nuovo;
	}
	
	public static final DatiCategoriaTreno creaNuovo(IDatiTipoCodice tipoCodice, String descrizione, int idCategoriaTreno, DescrizioniEnforcer enforcer, OrarioListener segnalazioneModifiche)
	{	
		// Null and empty descriptions are rejected with distinct messages before anything is
		// built.
		if (descrizione == null)
		{
			throw new IllegalArgumentException("Descrizione non può essere null");
		}
		else if (descrizione.isEmpty())
		{
			throw new IllegalArgumentException("Descrizione non può essere vuoto");
		}
		else
		{
			DatiCategoriaTreno nuovo = new DatiCategoriaTreno(tipoCodice, descrizione, segnalazioneModifiche, true);
			// Uniqueness is checked before the ID is assigned, so the enforcer sees
			// idCategoriaTreno still 0; a null enforcer skips the check.
			if (enforcer != null && !enforcer.isUnique(nuovo))
			{
				return null;
			}
			nuovo.idCategoriaTreno = idCategoriaTreno;
			nuovo.setEnforcer(enforcer);
			// Marked modified without calling modificato(), so the listener is not notified at
			// creation.
			nuovo.modificato = true;
			return nuovo;
		}
	}

	@Override
	public final DatiCategoriaTreno copia(DescrizioniEnforcer enforcer, OrarioListener segnalazioneModifiche) {
		DatiCategoriaTreno dct = new DatiCategoriaTreno(this, segnalazioneModifiche);
		if (enforcer != null)
		{
			// The enforcer is attached only after it accepts the copy; with a null enforcer the
			// copy is returned without any check.
			if (!enforcer.isUnique(dct))
			{
				return null;
			}
			dct.setEnforcer(enforcer);
		}
		return dct;
	}

	@Override
	public int getID()
	{
		return idCategoriaTreno;
	}
	public void setID(int id)
	{
		this.idCategoriaTreno = id;
	}

	@Override
	public Color getColore()
	{
		return colore;
	}
	
	@Override
	public void setColore(Color colore)
	{
		// Objects.equals lets either colour be null; setting the same colour again triggers no
		// notification.
		if (!Objects.equals(colore, this.colore))
		{
			this.colore = colore;
			modificato();
		}
	}

	@Override
	public boolean isMerci()
	{
		return isMerci;
	}
	
	@Override
	public boolean isVuoto()
	{
		return isVuoto;
	}
	
	@Override
	public void setMerci(boolean isMerci)
	{
		if (isMerci != this.isMerci)
		{
			this.isMerci = isMerci;
			modificato();
		}
	}
	
	@Override
	public void setVuoto(boolean isVuoto)
	{
		if (isVuoto != this.isVuoto)
		{
			this.isVuoto = isVuoto;
			modificato();
		}
	}
	
	public static String daColoreAStringa(Color colore)
	{
		if (colore == null)
		{
			// A null colour becomes an empty string, not null as in the hex variant.
			return "";
		}
		else
		{
			// Color(255, 128, 0) becomes "255, 128, 0".
			return colore.getRed()+", "+colore.getGreen()+", "+colore.getBlue();
		}
	}

	public static Color daStringaAColore(String colore)
	{
		try
		{
			// Parts are trimmed, so "255,128,0" and "255, 128, 0" both parse; parts after the
			// third are ignored.
			String vals[] = colore.split(",");
			int r = Integer.parseInt(vals[0].trim());
			int g = Integer.parseInt(vals[1].trim());
			int b = Integer.parseInt(vals[2].trim());
			return new Color(r, g, b);
		}
		catch(Exception e)
		{
			// A null input, fewer than three parts, non-numeric text, or a component outside 0–255
			// (rejected by Color) all yield null.
			return null;
		}
	}

	public static String daColoreAStringaHex(Color colore)
	{
		if (colore == null)
		{
			return null;
		}
		else
		{
			// %02X gives two uppercase hex digits per channel: Color(255, 128, 0) becomes
			// "FF8000".
			return String.format("%02X", colore.getRed())+String.format("%02X", colore.getGreen())+String.format("%02X", colore.getBlue());
		}
	}

	public static Color daStringaHexAColore(String colore)
	{
		if (colore == null)
		{
			return null;
		}
		try {
			// Reads the first six characters in pairs: "FF8000" gives 255, 128, 0; shorter strings
			// throw and fall to null, and characters after the sixth are ignored.
			int r = Integer.parseInt(colore.substring(0, 2), 16);
			int g = Integer.parseInt(colore.substring(2, 4), 16);
			int b = Integer.parseInt(colore.substring(4, 6), 16);
			return new Color(r, g, b);
		}
		catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void modificato() {
		modificato = true;
		if (segnalazioneModifiche != null)
		{
			// Passes false to the listener on every change.
			segnalazioneModifiche.notifySharedDataChanged(false);
		}
	}

	@Override
	public boolean isModificato()
	{
		return modificato;
	}
	
	@Override
	public int compareTo(IDatiCategoriaTreno o)
	{
		// Any other IDatiCategoriaTreno implementation always sorts before this one.
		if (o instanceof DatiCategoriaTreno)
		{
			if (this.idCategoriaTreno < ((DatiCategoriaTreno)o).idCategoriaTreno)
			{
				return -1;
			}
			else if (this.idCategoriaTreno > ((DatiCategoriaTreno)o).idCategoriaTreno)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		else
		{
			return -1;
		}
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		
		final DatiCategoriaTreno other = (DatiCategoriaTreno) obj;
		// Only the ID counts, so two categories with the same ID but different colour or
		// descriptions are equal.
		if (this.idCategoriaTreno != other.idCategoriaTreno)
		{
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode()
	{
		int hash = 7;
		// Uses the ID alone, to match equals: ID 5 gives 43*7+5 = 306.
		hash = 43 * hash + this.idCategoriaTreno;
		return hash;
	}

	public boolean isNuovo() {
		return nuovo;
	}

	public void setNonNuovo()
	{
		this.nuovo = false;
	}
}
