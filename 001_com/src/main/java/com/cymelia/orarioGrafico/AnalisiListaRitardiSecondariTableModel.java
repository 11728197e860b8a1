/*
 * Presents a map from delayed train passes to their secondary delays as a flat table of nine
 * columns, one row per delay. The map is copied into a TreeMap, so passes appear in the natural
 * order of their keys. Each pass's list is sorted, so rows run pass by pass with each pass's
 * delays in their own order. Row lookups walk the map, adding list sizes until the requested index
 * falls inside a list. getValueAt and getRitardoSecondarioAtRow share this walk, and the frame
 * uses the latter to learn which delay a right-click hit.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.format.TimeFormatter;
import com.cymelia.fondamentali.Pair;
import com.cymelia.ritardisecondari.RitardoSecondario;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

public class AnalisiListaRitardiSecondariTableModel extends AbstractTableModel {
	private ResourceBundle testi;
	private InterfacciaOrario dataRepository;
	private com.cymelia.editor.MainWindowController mainWindow;
	
	private TreeMap<TrenoPassaggioGiornata, List<RitardoSecondario>> mapRitardiSecondari;
	/**
	 * Pattern for the start and end time columns, 6 and 7.
	 */
	private TimeFormatter timeFormatter = new TimeFormatter("HH:mm:ss");
	
	public AnalisiListaRitardiSecondariTableModel(InterfacciaOrario dataRepository, com.cymelia.editor.MainWindowController mainWindow, ResourceBundle testi, Map<TrenoPassaggioGiornata, List<RitardoSecondario>> ritardiSecondari) {
		this.dataRepository = dataRepository;
		this.mainWindow = mainWindow;
		this.testi = testi;
		
		// Keys need a natural ordering for the TreeMap; a null argument leaves the table empty.
		mapRitardiSecondari = new TreeMap<>();
		if(ritardiSecondari != null) {
			mapRitardiSecondari.putAll(ritardiSecondari);
			// The lists are sorted in place, so the caller's lists are reordered too, because
			// putAll stores the same list objects.
			for(List<RitardoSecondario> ritardiSecondariTreno : ritardiSecondari.values())
				Collections.sort(ritardiSecondariTreno);
		}
	}

	@Override
	public String getColumnName(int column) {
		switch(column) {
			case 0: return testi.getString("AnalisiListaRitardiSecondariTableModel.numeroTrenoConRitardo");
			case 1: return testi.getString("AnalisiListaRitardiSecondariTableModel.dataPartenzaTrenoConRitardo");
			case 2: return testi.getString("AnalisiListaRitardiSecondariTableModel.numeroTrenoCausaRitardo");
			case 3: return testi.getString("AnalisiListaRitardiSecondariTableModel.dataPartenzaTrenoCausaRitardo");
			case 4: return testi.getString("AnalisiListaRitardiSecondariTableModel.arrivoPartenza");
			case 5: return testi.getString("AnalisiListaRitardiSecondariTableModel.ritardoSecondario");
			case 6: return testi.getString("AnalisiListaRitardiSecondariTableModel.oraInizio");
			case 7: return testi.getString("AnalisiListaRitardiSecondariTableModel.oraFine");
			case 8: return testi.getString("AnalisiListaRitardiSecondariTableModel.causaRitardoSecondario");
		}
		
		return "";
	}
	
	/**
	 * Returning Date for columns 1 and 3 lets the frame's DateRenderer and the row sorter handle
	 * them as dates.
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		if(column == 1 || column == 3)
			return Date.class;
		
		return String.class;
	}
	
	@Override
	public int getRowCount() {
		// Recomputed on every call by summing list sizes; a pass with an empty list adds no rows.
		int totale = 0;
		for(Map.Entry<TrenoPassaggioGiornata, List<RitardoSecondario>> entry : mapRitardiSecondari.entrySet())
			totale += entry.getValue().size();
		
		return totale;
	}

	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public Object getValueAt(int linea, int colonna) {
		int totale = 0;
		
		TrenoPassaggioGiornata tph = null;
		RitardoSecondario ritardoSecondario = null;
		// Example: with lists of sizes 2 and 3, row 3 misses the first list, which covers rows 0
		// and 1, so totale becomes 2. The second list covers rows 2 to 4, which gives element 3 -
		// 2 = 1.
		for(Map.Entry<TrenoPassaggioGiornata, List<RitardoSecondario>> entry : mapRitardiSecondari.entrySet()) {
			
			if(totale <= linea && totale + entry.getValue().size() > linea) {
				tph = entry.getKey();
				ritardoSecondario = entry.getValue().get(linea - totale);
				break;
			} else
				totale += entry.getValue().size();
		}
		
		// An index past the last row leaves both values null and yields null for every column.
		if(tph == null || ritardoSecondario == null)
			return null;

		switch(colonna) {
			case 0: return dataRepository.getGestoreTreni().getNumeroTreno(tph.getIdTreno());
			case 1: return mainWindow.scenario.dataDaGiornata(tph.getGiornata());
			case 2: return dataRepository.getGestoreTreni().getNumeroTreno(ritardoSecondario.getIDTrenoSecondario());
			case 3: return mainWindow.scenario.dataDaGiornata(ritardoSecondario.getGiornataPartenzaTrenoCausaRitardo());
			case 4: return (ritardoSecondario.isRitardoArrivo() ? testi.getString("AnalisiListaRitardiSecondariTableModel.ritardoArrivo") : testi.getString("AnalisiListaRitardiSecondariTableModel.ritardoPartenza"));
			// A missing delay value counts as zero, here and in the end time.
			case 5: return (ritardoSecondario.getRitardoSecondario() == null ? 0 : ritardoSecondario.getRitardoSecondario());
			case 6: return timeFormatter.formatSecondOfDay(ritardoSecondario.getPosizioneRitardo());
			// The end time is the start position plus the delay; for example, 3600 plus 120 gives
			// 3720.
			case 7: return timeFormatter.formatSecondOfDay(ritardoSecondario.getPosizioneRitardo() + (ritardoSecondario.getRitardoSecondario() == null ? 0 : ritardoSecondario.getRitardoSecondario()));
			case 8: 
				// A cause not listed below falls out of both switches and yields null.
				switch(ritardoSecondario.getCausaRitardo()) {
					case RITARDO_ARCO_INUTILIZZO: return testi.getString("AnalisiListaRitardiSecondariTableModel.ritardoInutilizzoArco");
					case RITARDO_ARCO_SEPARAZIONE: return testi.getString("AnalisiListaRitardiSecondariTableModel.ritardoSeparazioneArco");
					case RITARDO_BINARIO: return testi.getString("AnalisiListaRitardiSecondariTableModel.ritardoUsoBinario");
					case RITARDO_CORRISPONDENTE: return testi.getString("AnalisiListaRitardiSecondariTableModel.ritardoCorrispondenza");
					case RITARDO_INCOMPATIBILITA: return testi.getString("AnalisiListaRitardiSecondariTableModel.ritardoPercorsoIncompatibile");
				}		
		}
		
		return null;
	}

	/**
	 * Same walk as getValueAt, but it expects a model index, so the frame converts the view row
	 * first. Returns null when the index lies past the last row.
	 */
	Pair<TrenoPassaggioGiornata, RitardoSecondario> getRitardoSecondarioAtRow(int linea) {
		int totale = 0;
		
		TrenoPassaggioGiornata tph = null;
		RitardoSecondario ritardoSecondario = null;
		for(Map.Entry<TrenoPassaggioGiornata, List<RitardoSecondario>> entry : mapRitardiSecondari.entrySet()) {
			if(totale <= linea && totale + entry.getValue().size() > linea) {
				tph = entry.getKey();
				ritardoSecondario = entry.getValue().get(linea - totale);
				break;
			} else
				totale += entry.getValue().size();
		}
		
		if(tph == null)
			return null;
		
		return new Pair<>(tph, ritardoSecondario);
	}
	
}
