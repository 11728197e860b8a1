/*
 * Swing table model that lists an ordered selection of corridors, with name, origin code and
 * destination code columns. Corridor definitions come from the timetable's network data.
 * addCorridoio computes each corridor's origin and destination place ids once and caches them.
 * Later cell reads only translate those ids into codes of the type set through setIdTipoCodice.
 * Every change to the row list calls fireTableDataChanged so attached tables refresh.
 */
package com.cymelia.workingTimeTable.gbtt;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.IDatiCorridoio;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class CorridoiTableModel extends AbstractTableModel
{
	private List<Integer> idCorridoi = new LinkedList<Integer>();
	private Map<Integer, IDatiCorridoio> mapCorridoi;
	/**
	 * Origin place id per corridor id, filled only by addCorridoio. No method removes entries, so
	 * they outlive deleting or resetting rows.
	 */
	private Map<Integer, Integer> originiCorridoi;
	private Map<Integer, Integer> destinazioniCorridoi;
	/**
	 * Code type passed to getCodiceLocalita. While it is null, getValueAt returns null for every
	 * cell.
	 */
	private Integer idTipoCodice;
	private InterfacciaOrario timetable;
	private ResourceBundle testi;
	
	public CorridoiTableModel(InterfacciaOrario timetable, ResourceBundle testi)
	{
		super();
		mapCorridoi = timetable.getDatiRete().getMapCorridoi();
		this.timetable = timetable;
		this.testi = testi;
		originiCorridoi = new HashMap<Integer, Integer>();
		destinazioniCorridoi = new HashMap<Integer, Integer>();
	}
	
	/**
	 * The same id may be added more than once and then appears as several rows. The corridor must
	 * exist in mapCorridoi and have at least one arc, or the lookups below throw.
	 */
	public void addCorridoio(Integer idCorridoio)
	{
		idCorridoi.add(idCorridoio);
		fireTableDataChanged();
		
		// origin and destination are taken from the first and last arc of the corridor
		if(!originiCorridoi.containsKey(idCorridoio) || !destinazioniCorridoi.containsKey(idCorridoio))
		{
			List<DatiCorridoioArco> listArchi = mapCorridoi.get(idCorridoio).getDatiCorridoioArchi();
			Integer idArcoPrimo = listArchi.get(0).idArco;
			Integer idArcoUltimo = listArchi.get(listArchi.size()-1).idArco;
			Integer idOrigine = timetable.getDatiRete().getMapArchi().get(idArcoPrimo).idLocalitaProvenienza;
			Integer idDestinazione = timetable.getDatiRete().getMapArchi().get(idArcoUltimo).idLocalitaDestinazione;
			originiCorridoi.put(idCorridoio, idOrigine);
			destinazioniCorridoi.put(idCorridoio, idDestinazione);
			fireTableDataChanged();
		}

	} 
	
	public void resettaListaCorridoi()
	{
		idCorridoi.clear();
		fireTableDataChanged();
	}
	
	/**
	 * Indices outside the list are ignored.
	 */
	public void deleteCorridoio(int row)
	{
		if(row >= 0 && row < idCorridoi.size())
		{
			idCorridoi.remove(row);
			fireTableDataChanged();
		}
	}
	
	public void deleteUltimoCorridoio()
	{
		if(idCorridoi.size() > 0)
		{
			idCorridoi.remove(idCorridoi.size()-1);
			fireTableDataChanged();
		}
	}
	
	/**
	 * Swaps with the row above, so row 0 cannot move. Example: on [a,b,c], row 2 gives [a,c,b].
	 */
	public void spostaCorridoioSu(int row)
	{
		if(row > 0 && row < idCorridoi.size())
		{
			Collections.swap(idCorridoi, row, row-1);
			fireTableDataChanged();
		}
	}
	
	/**
	 * Swaps with the row below, so the last row cannot move.
	 */
	public void spostaCorridoioGiu(int row)
	{
		if(row >= 0 && row < idCorridoi.size()-1)
		{
			Collections.swap(idCorridoi, row, row+1);
			fireTableDataChanged();
		}
	}
	
	public void setIdTipoCodice(Integer idTipoCodice)
	{
		this.idTipoCodice = idTipoCodice;
		fireTableDataChanged();
	}
	
	@Override
	public int getRowCount() {return idCorridoi.size();}

	@Override
	public int getColumnCount() {return 3;}

	@SuppressWarnings("unchecked")
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		if(rowIndex < 0 || rowIndex >= idCorridoi.size())
			return null;
		if(columnIndex < 0 || columnIndex > 2)
			return null;
		if(idTipoCodice == null)
			return null;
		
		Integer idCorridoio = idCorridoi.get(rowIndex);
		if(idCorridoio == null)
			return null;
		
		Integer idOrigine;
		Integer idDestinazione;
		switch(columnIndex)
		{
		case 0:
			if(mapCorridoi.containsKey(idCorridoio))
				return mapCorridoi.get(idCorridoio).getNomeCorridoio();
			return null;
		case 1:
			idOrigine = originiCorridoi.containsKey(idCorridoio) ? originiCorridoi.get(idCorridoio) : null;
			if(idOrigine == null)
				return null;
			// Translates the cached place id into its code of the selected type.
			return timetable.getDatiRete().getCodiceLocalita(idOrigine, idTipoCodice);
		case 2:
			idDestinazione = destinazioniCorridoi.containsKey(idCorridoio) ? destinazioniCorridoi.get(idCorridoio) : null;
			if(idDestinazione == null)
				return null;
			return timetable.getDatiRete().getCodiceLocalita(idDestinazione, idTipoCodice);
		}
		return null;
	}
	
	@Override
	public String getColumnName(int column) 
	{
		switch(column)
		{
		case 0: return testi.getString("WorkingTimeTable.nomeCorridoio");
		case 1: return testi.getString("WorkingTimeTable.origineCorridoio");
		case 2: return testi.getString("WorkingTimeTable.destinazioneCorridoio");
		}
		return null;
	}
	
	/**
	 * Removes from the highest index down so that earlier removals do not shift the indices still
	 * to come; selectedRows must be ascending and in range. Example: {1,3} on [a,b,c,d] removes d,
	 * then b, leaving [a,c].
	 */
	void deleteCorridoi(int[] selectedRows)
	{
		for(int i=selectedRows.length-1; i>=0; i--)
			idCorridoi.remove(selectedRows[i]);
		fireTableDataChanged();
	}
	
	void spostaCorridoiSu(int[] selectedRows)
	{
		// Moves rows in ascending order so a block of rows shifts together. A block already
		// touching row 0 stays put.
		int bloccato = -1;
		for(int rigaSelezionata: selectedRows)
		{
			// Example: selection {0,1,3} keeps rows 0 and 1 fixed (bloccato becomes 0, then 1) and
			// moves 3 up to 2. Selection {2,3} moves 2 to 1, then 3 to 2.
			if(rigaSelezionata <= bloccato + 1)
			{
				bloccato = rigaSelezionata;
				continue;
			}
			spostaCorridoioSu(rigaSelezionata);
		}
	}
	
	void spostaCorridoiGiu(int[] selectedRows)
	{
		// Moves rows in descending order so a lower row makes room before the row above it moves
		// into its place. A block already touching the last row stays put.
		int bloccato = idCorridoi.size();
		for(int i=selectedRows.length-1; i>=0 ; i--)
		{
			// Example with 5 rows: selection {3,4} stays put (bloccato becomes 4, then 3).
			// Selection {1,3} moves 3 to 4, then 1 to 2.
			if(selectedRows[i] >= bloccato - 1)
			{
				bloccato = selectedRows[i];
				continue;
			}
			spostaCorridoioGiu(selectedRows[i]);
		}
	}

	/**
	 * Re-reads the corridor map so names reflect current network data. Cached origins and
	 * destinations are not recomputed.
	 */
	void aggiornaMapCorridoi()
	{
		mapCorridoi = timetable.getDatiRete().getMapCorridoi();
	}
}
