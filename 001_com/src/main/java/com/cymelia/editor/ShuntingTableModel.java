/*
 * Builds a read-only five-column Swing table of shunting manoeuvres from timetable data. setData
 * stores the route set, locality map and manoeuvre list, and indexes the corresponding trains by
 * correspondence id. refreshRows then rebuilds five parallel column lists, and the model fires a
 * full data change. setCodeType repeats the rebuild so depot names follow the new code type.
 * getValueAt reads straight from those lists, and the table always has one extra blank row after
 * the manoeuvres.
 */
package com.cymelia.editor;

import com.cymelia.format.TimeFormat;
import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/** Modello di tavola per le tabelle di manovre. */
class ShuntingTableModel extends AbstractTableModel {

	private InterfacciaOrario				interfacciaOrario;
	/**
	 * These column lists are filled together by refreshRows, so index i in each belongs to the
	 * same manoeuvre; getValueAt checks each list's size on its own.
	 */
	public LinkedList<String>		colonnaNumero;

	public LinkedList<String>		colonnaOraIn;

	public LinkedList<String>		colonnaOraFine;

	public LinkedList<String>		colonnaDeposito;
	
	public LinkedList<Boolean>		colonnaArrivoDaDeposito;

	private Set<DatiPercorsoLocalita>				setDatiPercorso;

	private Map<Integer,DatiLocalita>				mapDatiLocalita;

	private Map<Integer, DatiTrenoCorrispondente>	mapGiroTreni;

	private List<DatiManovra>						listaDatiManovra;

		private IDatiTipoCodice			tipoCodice;
	private TimeFormat formatoOre;
	
	
	/** Testi per menu. */
	private ResourceBundle						testi;

	/**
	 * Costruttore.
	 * @param testi testi per le intestazioni delle colonne
	 */
	public ShuntingTableModel(ResourceBundle testi) {
		super();
		this.testi = testi;
		colonnaNumero = new LinkedList<String>();
		colonnaOraIn = new LinkedList<String>();
		colonnaOraFine = new LinkedList<String>();
		colonnaDeposito = new LinkedList<String>();
		colonnaArrivoDaDeposito = new LinkedList<Boolean>();

		this.formatoOre = new HourMinuteSecondFormat();
	}

	/**
	 * Imposta a questo componente i dati necessari e ricarica le righe.
	 */
	public void setData(Set<DatiPercorsoLocalita> sDP, InterfacciaOrario interfacciaOrario,
			Map<Integer,DatiLocalita> mDL,
			Set<DatiTrenoCorrispondente> setTreni,
			List<DatiManovra> lDM)
	{
		this.setDatiPercorso = sDP;
		this.interfacciaOrario = interfacciaOrario;
		this.mapDatiLocalita = mDL;
		this.listaDatiManovra = lDM;
		// A fresh map is built on each call, keyed by correspondence id; if two trains share an
		// id, the later one in the set's iteration order wins.
		mapGiroTreni = new HashMap<Integer,DatiTrenoCorrispondente>();
		for (DatiTrenoCorrispondente dtc : setTreni) {
			mapGiroTreni.put(dtc.getIDCorrispondenza(), dtc);
		}
		// Rows are rebuilt before firing, so listeners that query the model on the change event
		// see the new rows.
		this.refreshRows();
		super.fireTableDataChanged();
	}

	/**
	 * Imposta il tipo di codice da usare per i nomi di stazione.
	 */
	public void setCodeType(IDatiTipoCodice tipoCodice) {
		this.tipoCodice = tipoCodice;
		// Depot names come from getDescrizione(tipoCodice), so the rows are rebuilt; if setData
		// has not run yet, refreshRows only clears them.
		refreshRows();
		fireTableDataChanged();
	}

	// metodi dell'interfaccia TableModel (sovrascritti)
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		// There is one trailing row beyond the manoeuvres, for which getValueAt returns empty
		// strings and a null flag: with 3 manoeuvres this returns 4 and row 3 is blank.
		return colonnaNumero.size() + 1;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return 5;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0 && rowIndex < colonnaNumero.size()) {
			return colonnaNumero.get(rowIndex);
		} else if (columnIndex == 1 && rowIndex < colonnaOraIn.size()) {
			return colonnaOraIn.get(rowIndex);
		} else if (columnIndex == 2 && rowIndex < colonnaOraFine.size()) {
			return colonnaOraFine.get(rowIndex);
		} else if (columnIndex == 3  && rowIndex < colonnaDeposito.size()) {
			return colonnaDeposito.get(rowIndex );
		} else if (columnIndex == 4) {
			if (rowIndex < colonnaArrivoDaDeposito.size()) {
				return colonnaArrivoDaDeposito.get(rowIndex );
			} else {
				return null;
			}
		} else {
			return "";
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
	 */
	@Override
	public Class getColumnClass(int columnIndex) {
		// Declaring Boolean lets JTable's default renderer show the depot-arrival flag as a check
		// box.
		if (columnIndex == 4) {
			return Boolean.class;
		}
		return Object.class;
	}

	/** Nomi delle colonne. */
	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int column) {
		switch (column) {
			case 0 :
				return testi.getString("ManovreTableModel.treno");

			case 1 :
				return testi.getString("ManovreTableModel.oraInizio");

			case 2 :
				return testi.getString("ManovreTableModel.oraFine");

			case 3 :
				return testi.getString("ManovreTableModel.deposito");

			case 4 :
				return testi.getString("ManovreTableModel.arrivoDaDeposito");
				
		}
		return "";
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * Ricarica tutti i dati per le righe (chiamato da setData() e setCodeType());
	 */
	private void refreshRows() {
		// All five lists are cleared first so the rebuild never appends to stale rows; they stay
		// empty until setData has supplied the route set.
		this.colonnaNumero.clear();
		this.colonnaOraIn.clear();
		this.colonnaOraFine.clear();
		this.colonnaDeposito.clear();
		this.colonnaArrivoDaDeposito.clear();
		if (this.setDatiPercorso == null) {
			return;
		}
		for (DatiManovra dm : listaDatiManovra) {
			DatiTrenoCorrispondente dtc = mapGiroTreni.get(dm.idCorrispondenza);
			TrenoPassaggioCorrispondenza tpv;
			// A manoeuvre arriving from the depot is labelled with a departing train of its
			// correspondence, otherwise with an arriving one; the first element its iterator
			// yields is used.
			if (dm.arrivoDaDeposito) {
				tpv = dtc.idTreniInPartenza.iterator().next();
			} else {
				tpv = dtc.idTreniInArrivo.iterator().next();
			}
			// Manoeuvres without a train add no row, so list indexes need not match positions in
			// listaDatiManovra.
			if (tpv != null) {
				String n = interfacciaOrario.getTreni().getNumeroTreno(tpv.getIDTreno());
				this.colonnaNumero.add(n);
				String deposito;
				deposito = mapDatiLocalita.get(dm.idLocalitaDeposito).getDescrizione(tipoCodice);
				this.colonnaDeposito.add(deposito);
				String oraI;
				String oraF = "";
				// Only one time is shown per row: for depot arrivals the formatted manoeuvre time
				// goes in the start column, otherwise the same getOraInizioManovra value goes in
				// the end column, and the other column gets an empty string.
				if (dm.arrivoDaDeposito) {
					int oraTmp = dm.getOraInizioManovra();
					oraI = formatoOre.format(oraTmp);
					this.colonnaOraIn.add(oraI);
					this.colonnaOraFine.add(oraF);
				} else {
					int oraTmp = dm.getOraInizioManovra();
					oraI = "";
					oraF = formatoOre.format(oraTmp);
					this.colonnaOraIn.add(oraI);
					this.colonnaOraFine.add(oraF);
				}
				this.colonnaArrivoDaDeposito.add(Boolean.valueOf(dm.arrivoDaDeposito));
			}
		}
	}

}
