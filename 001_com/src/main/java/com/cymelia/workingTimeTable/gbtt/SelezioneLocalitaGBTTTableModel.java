/*
 * Swing table model for choosing which stations of one or more chained corridors a timetable uses,
 * with one checkbox column per filter and a station-name column. addCorridoio appends one row per
 * station of a corridor. Secondary stations can be inserted as extra rows, and whole corridors can
 * be moved or deleted. Four structures are kept aligned by row index: the row-keyed maps mapLoc,
 * mapArco, mapArcoInv and mapStazioniSecondarie, and the per-filter Boolean lists in
 * stationFilters, so every edit rebuilds or shifts all of them together. Table row 0 is a "select
 * all" header, so table row r maps to index r-1 in these structures.
 */
package com.cymelia.workingTimeTable.gbtt;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.workingTimeTable.StazioneSecondaria;
import com.cymelia.workingTimeTable.WTTSaveData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.table.DefaultTableModel;

/**
 * Model columns are 0 row selection, 1 requested, 2 secondary, 3 station name, 4 arrival, 5
 * departure and 6 border. When column 2 is hidden, view columns from 2 upward map to the model
 * column one higher.
 */
public class SelezioneLocalitaGBTTTableModel extends DefaultTableModel{
	
	private ResourceBundle		testi;
	private InterfacciaOrario	io;
	
	/**
	 * Corridor position (0, 1, 2 … with no gaps, kept compact by deleteCorridoi) to that
	 * corridor's arcs in travel order; TreeMap so iteration follows corridor order.
	 */
	private Map<Integer,List<DatiCorridoioArco>>	mapDatiArchiCorridoi;
	/**
	 * Row index to the secondary station inserted at that row; such rows hold null in mapLoc,
	 * mapArco and mapArcoInv.
	 */
	private Map<Integer,StazioneSecondaria>				mapStazioniSecondarie;
	/**
	 * Location id to its data, filled by addCorridoio and used to describe main stations in column
	 * 3.
	 */
	private Map<Integer,DatiLocalita>		mapLocalita;
	
	/**
	 * Key into each location's description map and into the location manager, selecting which
	 * station code is displayed.
	 */
	private int									idTipoCodice;
	/**
	 * Row index (header excluded) to location id; the value is null for secondary-station rows, so
	 * containsKey and get != null mean different things here.
	 */
	private Map<Integer,Integer>				mapLoc;
	/**
	 * Row index to the arc leaving that station; null for the last station of a corridor and for
	 * secondary rows.
	 */
	private Map<Integer,Integer>				mapArco;
	private Map<Integer,Integer>				mapArcoInv;
	
	
	/**
	 * Filter name to one Boolean per row, where list position equals the mapLoc key; a list
	 * shorter than mapLoc makes getValueAt throw.
	 */
	private Map<String,List<Boolean>>	stationFilters;
	
	private String			descrizioneRigaIniziale		= "";
	/**
	 * Header-row checkbox state per displayed filter; setting one also overwrites that filter for
	 * every row.
	 */
	private Map<String,Boolean>		rigaIniziale;
	private GBTT				gbtt;
	/**
	 * Whether the secondary column is shown; the constructor sets it to true, giving seven
	 * columns.
	 */
	private boolean						visualizzaSecondarie;
	
	
	/** Costruttori */
	public SelezioneLocalitaGBTTTableModel(ResourceBundle testi, InterfacciaOrario io, GBTT gbtt) {
		this.testi	= testi;
		this.io		= io;
		this.gbtt	= gbtt;
		// Must be set before initializeSets is called.
		visualizzaSecondarie	= true;
		initializeSets();
	}
	
	
	/**
	 * Rebuilds every structure empty, so it serves both construction and azzera; the resource
	 * bundle must hold the "select all" key.
	 */
	private void initializeSets() {
		mapLoc	= new TreeMap<Integer,Integer>();
		mapArco	= new TreeMap<Integer,Integer>();
		mapArcoInv	= new TreeMap<Integer,Integer>();
		descrizioneRigaIniziale = testi.getString("SelezioneLocalitaCorridoioTM.selezionaTutto");
		rigaIniziale	= new HashMap<String,Boolean>();

		// Only "row" starts checked in the header; these six keys are the only filters the table
		// displays.
		rigaIniziale.put("row",true);
		rigaIniziale.put("req",false);
		rigaIniziale.put("sec",false);
		rigaIniziale.put("arr",false);
		rigaIniziale.put("dep",false);
		rigaIniziale.put("border",false);

		stationFilters	= new HashMap<String,List<Boolean>>();

		stationFilters	= new HashMap<String,List<Boolean>>();
		// One empty list per filter name; addCorridoio appends to nine names by key, so those
		// names must be among the listed filters.
		for (String filtro : WTTSaveData.getListFiltri())
			stationFilters.put(filtro, new LinkedList<Boolean>());
		
		mapDatiArchiCorridoi	= new TreeMap<Integer,List<DatiCorridoioArco>>();
		mapStazioniSecondarie	= new TreeMap<Integer,StazioneSecondaria>();
		mapLocalita	= new HashMap<Integer, DatiLocalita>();
	}

	
	/*  Ridefinizioni */
	@Override
	public int getRowCount() {
		// One extra row for the header.
		return ( mapLoc == null ? 0 : mapLoc.size() + 1 );
	}

	@Override
	public int getColumnCount() {
		return 6 + ( visualizzaSecondarie?1:0 );
	}
	
	public Collection<Integer>	getLocalitaAttiveSelezionate() {
		return getLocalitaFiltroSelezionate("row");
	}
	
	public Collection<Integer>	getLocalitaArrivoSelezionate() {
		return getLocalitaFiltroSelezionate("arr");
	}
	
	public Collection<Integer>	getLocalitaPartenzaSelezionate() {
		return getLocalitaFiltroSelezionate("dep");
	}
	
	public Collection<Integer>	getLocalitaSecondarieSelezionate() {
		return getLocalitaFiltroSelezionate("sec");
	}
	
	public Collection<Integer>	getLocalitaRichiesteSelezionate() {
		return getLocalitaFiltroSelezionate("req");
	}
	
	public Collection<Integer>	getLocalitaBordoSelezionate() {
		return getLocalitaFiltroSelezionate("border");
	}
	
	/**
	 * Walks row positions 0..size-1 and collects the location id of each row whose flag is set. A
	 * HashSet is used, so a station that appears in several corridors is returned once.
	 */
	private Collection<Integer>	getLocalitaFiltroSelezionate(String filtro) {
		Collection<Integer>	collection = new HashSet<Integer>();
		for (int i = 0; i < mapLoc.size(); i++) {
			if (stationFilters.get(filtro).get(i))
				collection.add(mapLoc.get(i));
		}
		
		return collection;
	}
	
	public List<Integer>	getListLocalita() {
		// A fresh list in row order, which can hold repeats and the null ids of secondary rows.
		return new LinkedList<Integer>(mapLoc.values());
	}
	
	public void	setLocalitaAttiveSelezionate(Collection<Integer> collLoc) {
		setLocalitaFiltroSelezionate("row", collLoc);
	}
	
	public void	setLocalitaArrivoSelezionate(Collection<Integer> collLoc) {
		setLocalitaFiltroSelezionate("arr", collLoc);
	}
	
	public void	setLocalitaPartenzaSelezionate(Collection<Integer> collLoc) {
		setLocalitaFiltroSelezionate("dep", collLoc);
	}
	
	public void	setLocalitaSecondarieSelezionate(Collection<Integer> collLoc) {
		setLocalitaFiltroSelezionate("sec", collLoc);
	}
	
	public void	setLocalitaRichiesteSelezionate(Collection<Integer> collLoc) {
		setLocalitaFiltroSelezionate("req", collLoc);
	}
	
	public void	setLocalitaBordoSelezionate(Collection<Integer> collLoc) {
		setLocalitaFiltroSelezionate("border", collLoc);
	}
	
	/**
	 * Each row gets true exactly when its location is in collLoc, so every row of a repeated
	 * station receives the same value.
	 */
	private void	setLocalitaFiltroSelezionate(String filtro, Collection<Integer> collLoc) {
		for (int i = 0; i < mapLoc.size(); i++) {
			stationFilters.get(filtro).set(i, collLoc.contains(mapLoc.get(i)));
		}
	}
	
	@Override
	public Object getValueAt(int row, int column) {
		String testo = "";
		String filtro = "";
		// Remaps the view column to the model column when the secondary column is hidden; for
		// example, view column 2 becomes model column 3 (the station name).
		if (!visualizzaSecondarie && column >= 2)
			column++;
		
		switch (column) {
		case 0: filtro = "row";
				break;
		case 1: filtro = "req";
				break;
		case 2: filtro = "sec";
				break;
		case 4: filtro = "arr";
				break;
		case 5: filtro = "dep";
				break;
		case 6: filtro = "border";
				break;
		}
		// Header row: column 3 shows the "select all" text and the other columns show the header
		// checkbox state; below this branch, row is decremented to a structure index.
		if ( row == 0 ) {
			if (column == 3)
				return descrizioneRigaIniziale;
			else
				if (column >= 0 && column <= getColumnCount())
					return rigaIniziale.get(filtro);
				else
					return null;
		} else
			row--;
		if ( column == 3 ) {
			Integer idLocalita = mapLoc.get( row );
			testo = "";
			boolean stSecondaria = false;
			// A null id marks a secondary row, so the name comes from the secondary station's own
			// location through the location manager.
			if ( idLocalita == null ) {
				if (!mapStazioniSecondarie.containsKey(row)) return null;
				StazioneSecondaria stazSec = mapStazioniSecondarie.get(row);
				if (stazSec == null)
					return null;
				idLocalita = stazSec.idLocalita;
				testo = io.getGestoreLocalita().getDescrizioneLocalita(idLocalita, idTipoCodice);
				stSecondaria = true;
			} else {
				testo = mapLocalita.get(idLocalita).mappaDescrizioni.get(idTipoCodice);
			}
			if ( testo == null )
				return "";
			if (stSecondaria)
				testo	= "<html><font color=#FF0000> -> " + testo + "</font></html>";
			return testo;
		} else if (column == 0 || column == 1 || column == 4 || column == 5 || column == 6) {
			return stationFilters.get(filtro).get( row );
		} else if (column == 2) {
			Boolean ret	= true;
			if (mapLoc.get(row) != null)
				ret	= stationFilters.get(filtro).get( row );
			return ret;
		} else {
			return "error" ;
		}
	}
	
	/**
	 * Derived from the header row, so columns 0–2 and 4–6 are Boolean (rendered as checkboxes) and
	 * column 3 is String.
	 */
	@Override
	public Class getColumnClass(int columnIndex) {
		return getValueAt(0, columnIndex).getClass();
	}
	
	@Override
	public boolean isCellEditable(int row, int column) {
		if (!visualizzaSecondarie && column >= 2)
			column++;
		
		// The requested column is editable on the header and on any row whose index is a key in
		// mapLoc; every column except the name column is editable.
		if (column == 1)
			if ((this.mapLoc.containsKey( row-1 )) || (row == 0))
				return true;
			else
				return false;
		
		return column != 3;
	}
	
	/**
	 * Header edits rewrite the whole filter list and refresh the table; single-row edits change
	 * only one list entry and fire no event.
	 */
	@Override
	public void setValueAt(Object aValue, int row, int column) {
		String testo = "";
		String filtro = "";
		if (!visualizzaSecondarie && column >= 2)
			column++;
		
		switch (column) {
		case 0: filtro = "row";
				break;
		case 1: filtro = "req";
				break;
		case 2: filtro = "sec";
				break;
		case 3: return;
		case 4: filtro = "arr";
				break;
		case 5: filtro = "dep";
				break;
		case 6: filtro = "border";
				break;
		default:
			return;
		}
		
		if ( row == 0 ) {
			if (column == 3) {
				descrizioneRigaIniziale = (String)aValue;
				fireTableDataChanged();
			} else {
				// Rebuilds the list at its current length, so every row, secondary ones included,
				// takes the header value.
				rigaIniziale.put(filtro, (Boolean)aValue);
				int size	= stationFilters.get(filtro).size();
				stationFilters.get(filtro).clear();
				for (int i = 0; i < size; i++)
					stationFilters.get(filtro).add( (Boolean)aValue );
				
				fireTableDataChanged();
			}
		} else {
			if (aValue == null)
				return;
			// Parses from text, so a Boolean or a "true"/"false" string both work and anything
			// else counts as false.
			boolean valore = Boolean.parseBoolean( aValue.toString() );
			
			stationFilters.get(filtro).set(row-1, valore);
		}
	}
	
	/**
	 * Appends a corridor of k arcs as k+1 rows: the origin of each arc, plus the destination of
	 * the last arc. Keys are taken from the current map size, which assumes row keys are 0..size-1
	 * with no gaps. Every arc id must be present in mapDatiArco.
	 */
	public void addCorridoio(   List<DatiCorridoioArco> corridoio,
								Map<Integer,DatiLocalita> mapDatiLoc,
								Map<Integer,DatiArco> mapDatiArco) {
		this.mapDatiArchiCorridoi.put(mapDatiArchiCorridoi.size(), corridoio);
		mapLocalita.putAll(mapDatiLoc);
		for (Iterator iterator = corridoio.iterator(); iterator.hasNext();) {
			DatiCorridoioArco corArc = (DatiCorridoioArco) iterator.next();
			DatiArco arco = mapDatiArco.get(corArc.idArco);
			// The row's outgoing direct and inverse arcs are stored beside the station; new rows
			// start selected for row, arrival and departure, with every other filter off.
			mapLoc.put( mapLoc.keySet().size(), arco.idLocalitaProvenienza );
			mapArco.put( mapArco.keySet().size(), arco.idArco );
			mapArcoInv.put( mapArcoInv.keySet().size(), corArc.idArcoInverso );
			stationFilters.get("row").add( true );
			stationFilters.get("arr").add( true );
			stationFilters.get("dep").add( true );
			stationFilters.get("sec").add( false );
			stationFilters.get("req").add( false );
			stationFilters.get("line").add( false );
			stationFilters.get("marg").add( false );
			stationFilters.get("plat").add( false );
			stationFilters.get("border").add( false );
			// After the last arc, its destination becomes the closing row, which has no outgoing
			// arc.
			if (!iterator.hasNext()) {
				mapLoc.put( mapLoc.keySet().size(), arco.idLocalitaDestinazione );
				mapArco.put( mapArco.keySet().size(), null );
				mapArcoInv.put( mapArcoInv.keySet().size(), null );
				stationFilters.get("row").add( true );
				stationFilters.get("arr").add( true );
				stationFilters.get("dep").add( true );
				stationFilters.get("sec").add( false );
				stationFilters.get("req").add( false );
				stationFilters.get("line").add( false );
				stationFilters.get("marg").add( false );
				stationFilters.get("plat").add( false );
				stationFilters.get("border").add( false );
			}
		}
		fireTableDataChanged();
	}
	
	/**
	 * Removes the last corridor's k+1 rows from the end of every structure; this count does not
	 * include secondary rows.
	 */
	public void	removeUltimoCorridoio() {
		if (this.mapDatiArchiCorridoi.isEmpty())	return;
		int numRighe = this.mapDatiArchiCorridoi.get(this.mapDatiArchiCorridoi.size()-1).size() + 1;
		if (mapDatiArchiCorridoi.size() > 0)
			mapDatiArchiCorridoi.remove(mapDatiArchiCorridoi.size()-1);
		for (int i = 0; i < numRighe; i++ ) {
			mapLoc.remove( mapLoc.size()-1 );
			mapArco.remove( mapArco.size()-1 );
			mapArcoInv.remove( mapArcoInv.size()-1 );
			for (String filtro : stationFilters.keySet())
				stationFilters.get(filtro).remove( stationFilters.get(filtro).size() - 1 );
		}
		fireTableDataChanged();
	}
	
	public void setTipoCodice(int tipoCodice) {
		idTipoCodice = tipoCodice;
		fireTableDataChanged();
	}
	
	public boolean	isSelectedRiga(int i) {
		return stationFilters.get("row").get(i);
	}
	
	public boolean	isSelectedArrivo(int i) {
		return stationFilters.get("arr").get(i);
	}
	
	public boolean	isSelectedPartenza(int i) {
		return stationFilters.get("dep").get(i);
	}
	
	public boolean	isSelectedSecondaria(int i) {
		return stationFilters.get("sec").get(i);
	}
	
	public boolean	isSelectedRequested(int i) {
		return stationFilters.get("req").get(i);
	}
	
	public int getIdLocalita(int i) {
		return mapLoc.get(i);
	}
	
	/**
	 * Returns -1 both for an index out of range and for rows without an outgoing arc (a corridor
	 * end or a secondary row).
	 */
	public int getArco(int i) {
		if (i < 0 || i >= mapArco.size())	return -1;
		return mapArco.get(i) == null ? -1 : mapArco.get(i);
	}
	
	public int getArcoInv(int i) {
		if (i < 0 || i >= mapArcoInv.size())	return -1;
		return mapArcoInv.get(i) == null ? -1 : mapArcoInv.get(i);
	}
	
	/**
	 * Hands out the live map, so changes by the caller alter the model.
	 */
	public Map<Integer,Integer> getMapArchiDiretti() {
		return this.mapArco;
	}
	
	public Map<Integer,Integer> getMapArchiInversi() {
		return this.mapArcoInv;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		if (!visualizzaSecondarie && columnIndex >= 2)
			columnIndex++;
		
		switch (columnIndex) {
		case 0: return testi.getString("WorkingTimeTable.selezioneRiga");
		case 1: return testi.getString("WorkingTimeTable.richiesta");
		case 2: return testi.getString("WorkingTimeTable.secondaria");
		case 3: return testi.getString("WorkingTimeTable.localita");
		case 4: return testi.getString("WorkingTimeTable.arrivo");
		case 5: return testi.getString("WorkingTimeTable.partenza");
		case 6: return testi.getString("GBTT.bordo");
		default: return "error";
		}
	}
	
	/**
	 * Silently ignores indices outside 0..size-1.
	 */
	private void setFiltroRiga(int row, String filtro, boolean valore) {
		if (!(row < mapLoc.size() && row >= 0))
			return;
		stationFilters.get(filtro).set(row, valore);
	}
	
	
	/*  Metodi */
	void azzera() {
		// Discards all corridors, rows and filter states and restores the header defaults.
		initializeSets();
		fireTableDataChanged();
	}

	void selezionaRighe(int[] righe) {
		selezionaRighe( righe, true );
		fireTableDataChanged();
	}

	void deselezionaRighe(int[] righe) {
		selezionaRighe( righe, false );
		fireTableDataChanged();
	}
	
	/**
	 * Takes table row numbers: the header row 0 is skipped and the others are shifted to structure
	 * indices.
	 */
	private void selezionaRighe(int[] righe, boolean seleziona) {
		for (int i = 0; i < righe.length; i++)
			if (righe[i] != 0)
				setFiltroRiga( righe[i] - 1, "row", seleziona );
	}
	
	/**
	 * For each station of each corridor, gathers the trains running on the arc leaving it or on
	 * the arc entering it (inverse arcs when next is false). Results go into a list keyed by
	 * location id, so a station shared by two corridors accumulates both lists. The running idLoc
	 * counter assumes the rows follow corridor order one station at a time.
	 */
	public Map<Integer,List<TrenoRiferimento>> getTreniStazioni(Integer idPrevNext, boolean next) {
		Map<Integer,List<TrenoRiferimento>> mapStazTreni = new HashMap<Integer,List<TrenoRiferimento>>();
		
		int idLoc = 0;
		
		for (Integer idCorridoio : mapDatiArchiCorridoi.keySet()) {
			for (int i = 0; i <= mapDatiArchiCorridoi.get(idCorridoio).size(); i++) {
				// For a corridor with arcs [A1, A2], the stations get (leaving, entering) pairs of
				// (A1, -1), (A2, A1) and (-1, A2); -1 marks a missing side.
				Integer a = ( i == mapDatiArchiCorridoi.get(idCorridoio).size() ? -1 : (next ? 	mapDatiArchiCorridoi.get(idCorridoio).get(i).idArco :
																								mapDatiArchiCorridoi.get(idCorridoio).get(i).idArcoInverso) );
				Integer b = ( i == 0 ? -1 : (next ? 	mapDatiArchiCorridoi.get(idCorridoio).get(i-1).idArco :
														mapDatiArchiCorridoi.get(idCorridoio).get(i-1).idArcoInverso) );
				if (!mapStazTreni.containsKey(mapLoc.get(idLoc)))
					mapStazTreni.put(mapLoc.get(idLoc), new LinkedList<TrenoRiferimento>());
				mapStazTreni.get(mapLoc.get(idLoc)).addAll(getTreni(a, b, idPrevNext));
				idLoc++;
			}
		}
		
		return mapStazTreni;
	}
	
	/**
	 * Scans every train the train manager provides and keeps those that pass the GBTT filters and
	 * the passage check against idPrevNext. A train is kept if any arc on its path is parallel to
	 * a1 or a2. The result has no duplicates.
	 */
	private List<TrenoRiferimento> getTreni(Integer a1, Integer a2, Integer idPrevNext) {
		List<TrenoRiferimento> listaRet = new LinkedList<TrenoRiferimento>();
		
		// Null arcs become -2, which is distinct from the -1 used by the caller for a missing
		// side.
		if (a1 == null) a1 = -2;
		if (a2 == null) a2 = -2;
		for (TrenoRiferimento treno : io.getGestoreTreni().getTreni()) {
			if (listaRet.contains(treno))
				continue;
			if (!gbtt.filtriSoddisfatti(treno))
				continue;
			if (!io.getGestorePassaggi().passaPer(treno, idPrevNext, 1))
				continue;
			for (DatiPercorsoLocalita dpl : io.getGestoreTreni().getPercorso(treno)) {
				// The break stops at the first matching arc, since one match is enough to include
				// the train.
				if (dpl.datiPercorsoArco != null && (GBTT.areArcsParallel( io, dpl.datiPercorsoArco.idArco, a1 ) || GBTT.areArcsParallel( io, dpl.datiPercorsoArco.idArco, a2 ))) {
					listaRet.add(treno);
					break;
				}
			}
		}
		
		return listaRet;
	}


	public Map<String,List<Boolean>> getFiltri() {
		return stationFilters;
	}
	
	
	/**
	 * Adopts saved filters, returning true only when their length already matches the current
	 * rows. Otherwise it adjusts them and returns false.
	 */
	boolean	setFiltri(Map<String,List<Boolean>> filtri) {
		// On a match the caller's map is used directly, without a copy.
		if (mapLoc.size() == filtri.get("row").size()) {
			stationFilters	= filtri;
			return true;
		}
		
		// se i filtri hanno piu' righe delle stazioni li tronco, altrimenti aggiungo righe selezionate di default
		if (mapLoc.size() < filtri.get("row").size()) {
			stationFilters	= new HashMap<String,List<Boolean>>();
			for (String filtro : filtri.keySet())
				stationFilters.put(filtro, new LinkedList<Boolean>());
			
			for (int i = 0; i < mapLoc.size(); i++) {
				for (String filtro : filtri.keySet())
					stationFilters.get(filtro).add( filtri.get(filtro).get(i) );
			}
		} else {
			stationFilters	= filtri;
			// Pads the caller's own lists with true; for example, 3 saved rows against 5 stations
			// appends two true values to each filter.
			for (int i = filtri.get("row").size(); i < mapLoc.size(); i++) {
				for (String filtro : filtri.keySet())
					stationFilters.get(filtro).add( true );
			}
		}
		
		return false;
	}
	
	
	/**
	 * Finds the first row of a corridor, secondary rows included, by walking corridors backwards
	 * from the last row. Each corridor of k arcs takes k+1 steps, and each step first skips
	 * secondary rows. Example: rows 0,1,2 (2 arcs), then 3, secondary 4, 5 (1 arc): the last
	 * corridor steps 5→4, then skips 4 and steps 3→2, and the final +1 gives start 3. Returns -1
	 * for an unknown corridor.
	 */
	private int getStartCorridoioConSecondarie(int idCorridoio) {
		int last = mapLoc.size()-1;
		
		List<Integer> lista = new ArrayList<Integer>(mapDatiArchiCorridoi.keySet());
		Collections.sort(lista, Collections.reverseOrder());
		
		// si scorrono i corridoi dall'ultimo, saltando le righe delle stazioni secondarie
		for (Integer idCorr : lista) {
			List<DatiCorridoioArco> dati = mapDatiArchiCorridoi.get(idCorr);
			int first = last;
			if (dati == null)	System.out.println("com.cymelia.workingTimeTable.gbtt.SelezioneLocalitaGBTTTableModel.getStartCorridoioConSecondarie()");
			for (int i = 0; i <= dati.size(); i++) {
				// A null value on an existing key is a secondary row, which belongs to the main
				// station that follows it.
				while ((mapLoc.get( first ) == null) && mapLoc.containsKey( first ))
					first--;
				first--;
			}
			// The loop overshoots by one row, onto the previous corridor's last row.
			first++;
			
			if (idCorr == idCorridoio) {
				return first;
			}
			last = first - 1;
		}
		
		return -1;
	}
	
	/**
	 * Same walk as getStartCorridoioConSecondarie, but returns the corridor's last row, which is
	 * the starting point of its walk.
	 */
	private int getEndCorridoioConSecondarie(int idCorridoio) {
		int last = mapLoc.size()-1;
		
		List<Integer> lista = new ArrayList<Integer>(mapDatiArchiCorridoi.keySet());
		Collections.sort(lista, Collections.reverseOrder());
		
		for (Integer idCorr : lista) {
			List<DatiCorridoioArco> dati = mapDatiArchiCorridoi.get(idCorr);
			int first = last;
			for (int i = 0; i <= dati.size(); i++) {
				while ((mapLoc.get( first ) == null) && mapLoc.containsKey( first ))
					first--;
				first--;
			}
			first++;
			
			if (idCorr == idCorridoio) {
				return last;
			}
			last = first - 1;
		}
		
		return -1;
	}
	
	
	/**
	 * Builds cumulative counts of arrival and departure flags on selected rows, each flag adding
	 * one. Without bySection, a count is recorded at each border station; with bySection, one
	 * count is recorded after each corridor. invert walks from the bottom up instead.
	 */
	public List<Integer> getRigheBordiInferiori(boolean bySection, boolean invert) {
		List<Integer> lista = new LinkedList<Integer>();
		
		int num = 0;
		if (!invert) {
			if (bySection) {
				Set<String> tipiImportanza = new HashSet<String>();
				tipiImportanza.add("dep"); tipiImportanza.add("arr");
				// The count is not reset between corridors, so each entry includes all earlier
				// corridors.
				for (int i = 0; i < mapDatiArchiCorridoi.size(); i++) {
					for (int j = getStartCorridoioConSecondarie(i); j <= getEndCorridoioConSecondarie(i); j++) {
						if (!(boolean)stationFilters.get("row").get(j))
							continue;
						for (String tipo : tipiImportanza) {
							if (stationFilters.containsKey(tipo) && (boolean)stationFilters.get(tipo).get(j))
								num++;
						}
					}
					lista.add( num );
				}
			} else {
				List<Boolean>	cSel	= stationFilters.get("row");
				List<Boolean>	cPar	= stationFilters.get("dep");
				List<Boolean>	cArr	= stationFilters.get("arr");
				List<Boolean>	cOrd	= stationFilters.get("border");
				// Forward order counts a border row's own flags before recording it: a first row
				// with dep and arr set (2), then a border row with dep set, records 3.
				for (int i = 0; i < cSel.size(); i++) {
					if (!cSel.get(i))
						continue;
					if (cPar.get(i))
						num++;
					if (cArr.get(i))
						num++;
					if (cOrd.get(i))
						lista.add(num);
				}
			}
		} else {
			if (bySection) {
				Set<String> tipiImportanza = new HashSet<String>();
				tipiImportanza.add("dep"); tipiImportanza.add("arr");
				for (int i = (mapDatiArchiCorridoi.size()-1); i >= 0; i--) {
					for (int j = getEndCorridoioConSecondarie(i); j >= getStartCorridoioConSecondarie(i); j--) {
						if (!(boolean)stationFilters.get("row").get(j))
							continue;
						for (String tipo : tipiImportanza) {
							if (stationFilters.containsKey(tipo) && (boolean)stationFilters.get(tipo).get(j))
								num++;
						}
					}
					lista.add( num );
				}
			} else {
				List<Boolean>	cSel	= stationFilters.get("row");
				List<Boolean>	cPar	= stationFilters.get("dep");
				List<Boolean>	cArr	= stationFilters.get("arr");
				List<Boolean>	cOrd	= stationFilters.get("border");
				// In reverse, a border row is recorded before its own flags are counted, so the
				// value covers only the rows below it.
				for (int i = cSel.size()-1; i >= 0; i--) {
					if (!cSel.get(i))
						continue;
					if (cOrd.get(i))
						lista.add(num);
					if (cPar.get(i))
						num++;
					if (cArr.get(i))
						num++;
				}
			}
		}
		
		return lista;
	}

	
	/**
	 * Deletes the listed corridors with all their rows, secondary rows included, then renumbers
	 * corridor keys and row keys so both run from 0 with no gaps.
	 */
	void deleteCorridoi(int[] indici) {
		if (indici.length == 0)	return;
		Set<Integer> set = new HashSet<Integer>();
		for (int indice : indici)
			set.add(indice);
		
		// elimino i corridoi nella tabella di selezione
		for (int i = mapDatiArchiCorridoi.size()-1; i >= 0; i--) {
			if (!set.contains(i))
				continue;
			int start = getStartCorridoioConSecondarie(i);
			int end = getEndCorridoioConSecondarie(i);
			// Removal runs from the end toward the start so that each index-based List.remove(int)
			// still points at the intended row.
			for (int row = end; row >= start; row--) {
				mapLoc.remove(row);
				mapArco.remove(row);
				mapArcoInv.remove(row);
				if (mapStazioniSecondarie.containsKey(row))
					mapStazioniSecondarie.remove(row);
				for (String filtro : stationFilters.keySet())
					stationFilters.get(filtro).remove(row);
			}
			mapDatiArchiCorridoi.remove(i);
		}
		
		// aggiorno l'indice del corridoio preso come chiave
		int i = 0;
		// Maps each old key to its compact position. Moving in ascending order means each target
		// key is either free or already vacated; for example, keys {0,2,3} become 2→1 and 3→2.
		Map<Integer,Integer> mapTmp = new TreeMap<Integer,Integer>();
		for (Integer idCorridoio : mapDatiArchiCorridoi.keySet()) {
			if (!idCorridoio.equals(i))
				mapTmp.put(idCorridoio, i);
			i++;
		}
		for (Integer idCorridoio : mapTmp.keySet()) {
			mapDatiArchiCorridoi.put(mapTmp.get(idCorridoio), mapDatiArchiCorridoi.get(idCorridoio));
			mapDatiArchiCorridoi.remove(idCorridoio);
		}
		mapTmp.clear();
		
		// aggiorno l'indice delle righe
		i = 0;
		// Filter lists are already compact after the positional removals; only the keyed maps need
		// renumbering.
		for (Integer row : mapLoc.keySet()) {
			if (!row.equals(i))
				mapTmp.put(row, i);
			i++;
		}
		for (Integer row : mapTmp.keySet()) {
			mapLoc.put(mapTmp.get(row), mapLoc.get(row));
			mapLoc.remove(row);
			mapArco.put(mapTmp.get(row), mapArco.get(row));
			mapArco.remove(row);
			mapArcoInv.put(mapTmp.get(row), mapArcoInv.get(row));
			mapArcoInv.remove(row);
			if (mapStazioniSecondarie.containsKey(row)) {
				mapStazioniSecondarie.put(mapTmp.get(row), mapStazioniSecondarie.get(row));
				mapStazioniSecondarie.remove(row);
			}
		}
		
		fireTableDataChanged();
	}
	

	void spostaCorridoiSu(int[] indici) {
		// A block already touching the first corridor stays put.
		int bloccato = -1;
		// Expects ascending indices: for {0,1,3}, corridors 0 and 1 stay (each extends the blocked
		// prefix) and corridor 3 moves to position 2.
		for (int indice : indici) {
			if (indice <= bloccato + 1) {
				bloccato = indice;
				continue;
			}
			spostaCorridoioSu( indice );
		}
	}
	
	
	void spostaCorridoiGiu(int[] indici) {
		// Walks the indices in reverse so that moving one corridor down does not shift a corridor
		// that is still waiting to move. A block already touching the last corridor stays put.
		int bloccato = mapDatiArchiCorridoi.size();
		// For 5 corridors and {2,3,4}, all three stay; for {1,3}, corridor 3 moves first, then
		// corridor 1.
		for (int i = indici.length-1; i >= 0; i--) {
			if (indici[i] >= bloccato - 1) {
				bloccato = indici[i];
				continue;
			}
			spostaCorridoioGiu( indici[i] );
		}
	}
	
	
	/**
	 * Swaps a corridor with the one before it, moving every row of both (secondary rows included)
	 * and rebuilding the filter lists. Does nothing for the first corridor or an index out of
	 * range. The row ranges of the two corridors must be adjacent.
	 */
	public void spostaCorridoioSu(int idCorridoio) {
		if (!((idCorridoio > 0) && (idCorridoio < mapDatiArchiCorridoi.size())))	return;
		
		Map<Integer,Integer> mapSpost	= new TreeMap<Integer,Integer>();
		int startPrevIdCorr = getStartCorridoioConSecondarie(idCorridoio-1);
		int startIdCorr = getStartCorridoioConSecondarie(idCorridoio);
		int numStPrevIdCor = getEndCorridoioConSecondarie(idCorridoio-1) - startPrevIdCorr + 1;
		int numStIdCor = getEndCorridoioConSecondarie(idCorridoio) - startIdCorr + 1;
		// preparo la mappa degli spostamenti
		List<DatiCorridoioArco> dati	= mapDatiArchiCorridoi.get(idCorridoio-1);
		// Builds old row → new row. For a previous corridor on rows 0–2 and this corridor on rows
		// 3–4, the result is 0→2, 1→3, 2→4, 3→0, 4→1.
		for (int i = 0; i < numStPrevIdCor; i++)
			mapSpost.put( startPrevIdCorr + i, startPrevIdCorr + i + numStIdCor );
		for (int i = 0; i < numStIdCor; i++)
			mapSpost.put( startIdCorr + i, startPrevIdCorr + i );
		
		Map<Integer,Integer> mapLoc1	= new TreeMap<Integer,Integer>();
		Map<Integer,Integer> mapArco1	= new TreeMap<Integer,Integer>();
		Map<Integer,Integer> mapArcoInv1	= new TreeMap<Integer,Integer>();
		Map<Integer,StazioneSecondaria> mapSec1	= new TreeMap<Integer,StazioneSecondaria>();
		Map<String, Map<Integer,Boolean>> mapFiltri	= new HashMap<String, Map<Integer,Boolean>>();
		Map<String, List<Boolean>>	nuoviFiltri	= new HashMap<String, List<Boolean>>();
		for (String filtro : stationFilters.keySet()) {
			mapFiltri.put(filtro, new TreeMap<Integer,Boolean>());
			nuoviFiltri.put(filtro, new LinkedList<Boolean>());
		}
		int	size	= 0;
		// All affected rows are removed before any are reinserted, so no new position overwrites a
		// row that has not moved yet. Filter values are keyed directly by their new row.
		for (Integer row : mapSpost.keySet()) {
			mapLoc1.put( row, mapLoc.get(row) );
			mapLoc.remove( row );
			mapArco1.put( row, mapArco.get(row) );
			mapArco.remove( row );
			mapArcoInv1.put( row, mapArcoInv.get(row) );
			mapArcoInv.remove( row );
			for (String filtro : mapFiltri.keySet()) {
				mapFiltri.get(filtro).put( mapSpost.get(row), stationFilters.get(filtro).get(row) );
				size	= stationFilters.get(filtro).size();
			}
			if (mapStazioniSecondarie.containsKey(row)) {
				mapSec1.put( row, mapStazioniSecondarie.get(row) );
				mapStazioniSecondarie.remove( row );
			}
		}
		// reinserisco le righe spostate nelle nuove posizioni
		for (Integer row : mapSpost.keySet()) {
			mapLoc.put( mapSpost.get(row), mapLoc1.get(row) );
			mapArco.put( mapSpost.get(row), mapArco1.get(row) );
			mapArcoInv.put( mapSpost.get(row), mapArcoInv1.get(row) );
			if (mapSec1.containsKey(row))
				mapStazioniSecondarie.put( mapSpost.get(row), mapSec1.get(row) );
		}
		// Unaffected rows keep their position; reading each TreeMap in key order then yields the
		// reordered lists.
		for (int i = 0; i < size; i++) {
			for (String filtro : stationFilters.keySet())
				if (!mapSpost.containsKey( i ))
					mapFiltri.get(filtro).put( i, stationFilters.get(filtro).get( i ) );
		}
		for (String filtro : mapFiltri.keySet())
			for (Integer row : mapFiltri.get(filtro).keySet())
				nuoviFiltri.get(filtro).add( mapFiltri.get(filtro).get( row ) );
		
		stationFilters	= nuoviFiltri;
		
		// cambio di posizione i corridoi
		mapDatiArchiCorridoi.remove(idCorridoio-1);
		mapDatiArchiCorridoi.put((idCorridoio-1), mapDatiArchiCorridoi.get(idCorridoio));
		mapDatiArchiCorridoi.remove(idCorridoio);
		mapDatiArchiCorridoi.put(idCorridoio, dati);
		
		fireTableDataChanged();
	}
	
	/**
	 * Moving a corridor down is the same as moving the next one up, so the last corridor is left
	 * unchanged.
	 */
	public void spostaCorridoioGiu(int idCorridoio) {
		spostaCorridoioSu(idCorridoio+1);
	}
	
	
	/**
	 * Inserts a blank row at index stazText that points to the secondary station. Keys from there
	 * on shift up by one in every map, and true is inserted into every filter list at that
	 * position.
	 */
	void	aggiungiStazioneSecondaria(Integer stazText, StazioneSecondaria s)	{
		int row	= stazText;
		// occorre incrementare gli indici delle stazioni prima di aggiungere quella secondaria e inizializzarla
		Map<Integer,Integer> nuovoMap	= new TreeMap<Integer,Integer>();
		// For example, inserting at 2 over rows 0–4 moves rows 2, 3 and 4 to 3, 4 and 5 and leaves
		// key 2 as null.
		for (Integer index : mapLoc.keySet())
			nuovoMap.put( index + (index < row ? 0 : 1), mapLoc.get(index) );
		nuovoMap.put( row, null );
		mapLoc	= nuovoMap;
		
		nuovoMap	= new TreeMap<Integer,Integer>();
		for (Integer index : mapArco.keySet())
			nuovoMap.put( index + (index < row ? 0 : 1), mapArco.get(index) );
		nuovoMap.put( row, null );
		mapArco	= nuovoMap;
		
		nuovoMap	= new TreeMap<Integer,Integer>();
		for (Integer index : mapArcoInv.keySet())
			nuovoMap.put( index + (index < row ? 0 : 1), mapArcoInv.get(index) );
		nuovoMap.put( row, null );
		mapArcoInv	= nuovoMap;
		
		Map<Integer,StazioneSecondaria> mapSS	= new TreeMap<Integer,StazioneSecondaria>();
		// Keys below row stay, keys from row upward move down by one, as in the other maps.
		for (Integer index : mapStazioniSecondarie.keySet())
			mapSS.put( index + (index < row ? 0 : 1), mapStazioniSecondarie.get(index) );
		mapSS.put( row, s );
		mapStazioniSecondarie	= mapSS;
		/*** Aggiornamento di tutti i filtri ***/
		Map<String, List<Boolean>> mappaFiltriNuova = new HashMap<String, List<Boolean>>();
		for (String filtro : stationFilters.keySet()) {
			mappaFiltriNuova.put( filtro, new LinkedList<Boolean>() );
			for (int i = 0; i < stationFilters.get(filtro).size(); i++) {
				if (i == stazText)
					mappaFiltriNuova.get(filtro).add( true );
				mappaFiltriNuova.get(filtro).add(stationFilters.get(filtro).get(i));
			}
			// An insert exactly at the end is added here, because the loop above adds new values
			// only before existing positions.
			if (stationFilters.get(filtro).size() == stazText)
				mappaFiltriNuova.get(filtro).add( true );
		}
		stationFilters = mappaFiltriNuova;
		
		fireTableDataChanged();
	}
	
	
	/**
	 * Removes row stazText from every map and filter list and shifts later rows down by one; it
	 * does not check that the row is a secondary one.
	 */
	void	rimuoviStazioneSecondaria(int	stazText)	{
		Map<Integer,Integer> nuovoMap = new TreeMap<Integer,Integer>();
		for (Integer idx : mapLoc.keySet()) {
			if (idx == stazText)	continue;
			nuovoMap.put(idx - (idx >= stazText ? 1 : 0), mapLoc.get(idx) );
		}
		mapLoc = nuovoMap;		
		
		nuovoMap = new TreeMap<Integer,Integer>();
		for (Integer idx : mapArco.keySet()) {
			if (idx == stazText)	continue;
			nuovoMap.put(idx - (idx >= stazText ? 1 : 0), mapArco.get(idx) );
		}
		mapArco = nuovoMap;
		
		nuovoMap = new TreeMap<Integer,Integer>();
		for (Integer idx : mapArcoInv.keySet()) {
			if (idx == stazText)	continue;
			nuovoMap.put(idx - (idx >= stazText ? 1 : 0), mapArcoInv.get(idx) );
		}
		mapArcoInv = nuovoMap;
		Map<Integer,StazioneSecondaria> nuovoMap_ = new TreeMap<Integer,StazioneSecondaria>();
		for (Integer idx : mapStazioniSecondarie.keySet()) {
			if (idx == stazText)	continue;
			nuovoMap_.put(idx - (idx >= stazText ? 1 : 0), mapStazioniSecondarie.get(idx) );
		}
		mapStazioniSecondarie = nuovoMap_;
		
		Map<String, List<Boolean>> nuovoFiltri = new HashMap<String, List<Boolean>>();
		for (String filtro : stationFilters.keySet()) {
			nuovoFiltri.put( filtro, new LinkedList<Boolean>() );
			for (int i = 0; i < stationFilters.get(filtro).size(); i++)
				if (i != stazText)
					nuovoFiltri.get(filtro).add(stationFilters.get(filtro).get(i));
		}
		stationFilters = nuovoFiltri;
		
		fireTableDataChanged();
	}
	
	
	/**
	 * Maps each secondary station's location to the nearest preceding main station's location, so
	 * consecutive secondary rows all attach to the same main station. A secondary station at row 0
	 * has no main station before it and is left out.
	 */
	public Map<Integer,Integer>	getMapStazioniSecondarie() {
		Map<Integer,Integer>	mapSecondarie	= new HashMap<Integer,Integer>();
		for (Integer indStaz : mapStazioniSecondarie.keySet()) {
			StazioneSecondaria stazSec = mapStazioniSecondarie.get(indStaz);
			// Walks back past consecutive secondary rows to the first row that is not secondary.
			for (int i=indStaz-1; i >= 0; i--) {
				if (!mapStazioniSecondarie.containsKey(i)) {
					mapSecondarie.put( stazSec.idLocalita, mapLoc.get(i) );
					break;
				}
			}
		}
		return mapSecondarie;
	}
	
	
	void deleteCorridoio(int indexCorridoio) {
		deleteCorridoi( new int[]{indexCorridoio} );
	}
	
	
	/**
	 * Returns a description each time a station reappears on a selected row that has arrival or
	 * departure set, so a station on k such rows is listed k-1 times. Secondary rows are ignored.
	 */
	List<String>	getStazioniMultiple() {
		Set<Integer>	setLoc	= new HashSet<Integer>();
		List<String>	lista	= new ArrayList<String>();
		for (Integer row : mapLoc.keySet()) {
			Integer	loc	= mapLoc.get(row);
			if (loc == null)	continue;
			
			if (stationFilters.get("row").get(row) && (stationFilters.get("dep").get(row) || stationFilters.get("arr").get(row))) {
				if (setLoc.contains(loc)) {
					lista.add(io.getGestoreLocalita().getDescrizioneLocalita( loc, idTipoCodice ));
				}
				setLoc.add(loc);
			}
		}
		
		return lista;
	}
	
}
