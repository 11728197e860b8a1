/*
 * Orders location-type display entries alphabetically by their description in the code type given
 * to the constructor.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Comparator;

class VisualizzazioneTipiDiLocalitaComparator implements Comparator<VisualizzazioneTipoDiLocalita>
{

	
	// VARIABILI
	
	private IDatiTipoCodice tipoCodice;
	
	
	
	// COSTRUTTORI
	
	public VisualizzazioneTipiDiLocalitaComparator(IDatiTipoCodice tipoCodice)
	{
		this.tipoCodice = tipoCodice;
	}
	
	
	
	// METODI DI RISPOSTA
	
	@Override
	public int compare(VisualizzazioneTipoDiLocalita vTL0, VisualizzazioneTipoDiLocalita vTL1)
	{
		String tipo0 = vTL0.getTipoDiLocalita().getDescrizione(tipoCodice);
		String tipo1 = vTL1.getTipoDiLocalita().getDescrizione(tipoCodice);
		// A missing description counts as the empty string, so such entries sort before every
		// named one and never throw.
		if(tipo0 == null) tipo0 = "";
		if(tipo1 == null) tipo1 = "";

		return tipo0.compareTo(tipo1);
	}
}
