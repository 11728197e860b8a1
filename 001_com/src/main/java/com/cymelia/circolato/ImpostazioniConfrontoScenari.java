/*
 * Snapshot of the settings in a ConfrontoScenari form. The second constructor copies the current
 * selections from its combo boxes, tabs, lists, text fields and radio buttons into public fields.
 * Text fields are kept as raw strings and are not parsed here. The no-argument constructor leaves
 * empty sets, null strings, false and 0.
 */
package com.cymelia.circolato;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;

class ImpostazioniConfrontoScenari 
{
	public String tipoCodice;
	
	public int indiceTipoAnalisi;
	public int indiceTipoStatistica;
	
	//ELABORAZIONE NOMI CORRIDOI
	public Set<String> corridoiSelezionati = new HashSet<>();
	public boolean isTitoloCorridoioNome, isTitoloCorridoioStandard, isTitoloCorridoioCustom;
	public String titoloCorridoioCustom;

	//CALCOLO STATISTICHE SOSTE
	public String minArrDelay;
	public String maxArrDelay;
	
	//SELEZIONE STATISTICHE LOCALITA'
	public String localitaSelezionata; 
	
	public Set<String> localitaSelezionate = new HashSet<>();
	public Set<String> arriviSelezionati = new HashSet<>();
	public Set<String> partenzeSelezionate = new HashSet<>();
	public Set<String> fermateSelezionate = new HashSet<>();
	
	//CALCOLO STATISTICHE TRENO
	public String timeDivision;
	public String begin;
	public String timeSpan;
	
	//CALCOLO STATISTICHE RETE
	public boolean isArrival;
	public boolean isDeparture;
	public boolean isStop;
	
	//CALCOLO INDICATORI STATISTICHE
	public String indicatoreI;
	public String indicatoriI;
	public boolean isMean;
	public boolean isNotNegativeMean;
	
	
	public ImpostazioniConfrontoScenari()
	{
	}
	
	public ImpostazioniConfrontoScenari(ConfrontoScenari confrontoScenari)
	{
		// The cast assumes the combo items are Strings; any other item type throws
		// ClassCastException.
		tipoCodice = (String) confrontoScenari.jComboBoxTipiCodice.getSelectedItem();
		
		indiceTipoAnalisi = confrontoScenari.jTabbedTipoAnalisi.getSelectedIndex();
		indiceTipoStatistica = confrontoScenari.jTabbedTipoStatistica.getSelectedIndex();
		
		
		// The selected values are copied into this object's own set, so later changes to the list
		// selection do not affect the snapshot and duplicates collapse.
		corridoiSelezionati.addAll(confrontoScenari.jListCorridoi.getSelectedValuesList());
		
		arriviSelezionati.addAll(confrontoScenari.tableModelSelezioneStatisticheLocalita.getArriviSelezionati());
		partenzeSelezionate.addAll(confrontoScenari.tableModelSelezioneStatisticheLocalita.getPartenzeSelezionate());
		fermateSelezionate.addAll(confrontoScenari.tableModelSelezioneStatisticheLocalita.getFermateSelezionate());
		
		isTitoloCorridoioNome = confrontoScenari.isTitoloCorridoioNome();
		isTitoloCorridoioStandard = confrontoScenari.isTitoloCorridoioStandard();
		// A null result drives the flag: isTitoloCorridoioCustom is true exactly when a title
		// comes back. The stored title falls back to an empty string, so it is never null after
		// this constructor.
		String titoloCorridoioCustom = confrontoScenari.getTitoloCorridoioCustomSeSelezionato();
		isTitoloCorridoioCustom = titoloCorridoioCustom != null;
		this.titoloCorridoioCustom = titoloCorridoioCustom != null ? titoloCorridoioCustom : "";
		
		// The bottom field becomes the minimum and the top field the maximum, both still as
		// unparsed text.
		minArrDelay = confrontoScenari.jTextArriviSosteBottom.getText();
		maxArrDelay = confrontoScenari.jTextArriviSosteTop.getText();
		
		localitaSelezionata = (String) confrontoScenari.jComboBoxLocalita.getSelectedItem();
		// The station list holds JCheckBox items, and only their label text is kept.
		for (JCheckBox checkBox : confrontoScenari.jListStazioni.getSelectedValuesList())
		{
			localitaSelezionate.add(checkBox.getText());
		}
		
		timeDivision = confrontoScenari.jTextDivisione.getText();
		begin = confrontoScenari.jTextOraInizio.getText();
		timeSpan = confrontoScenari.jTextDurata.getText();
		
		isArrival = confrontoScenari.jRadioButtonArrivo.isSelected();
		isDeparture = confrontoScenari.jRadioButtonPartenza.isSelected();
		isStop = confrontoScenari.jRadioButtonSosta.isSelected();
		
		indicatoreI = confrontoScenari.jTextIndicatoreI.getText();
		indicatoriI = confrontoScenari.jTextIndicatoriI.getText();
		isMean = confrontoScenari.jRadioButtonMedia.isSelected();
		isNotNegativeMean = confrontoScenari.jRadioButtonMediaNN.isSelected();
		
	}
	
}
