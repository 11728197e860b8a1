/*
 * Backs a three-column Swing table of train groups (colour, folder, name) with a list of
 * DatiGruppoTreni, plus one blank row at the end for adding a group. Edits to existing rows are
 * passed to Distribuzioni first, and the list changes only if that call returns true. Editing the
 * blank row appends a new group with the next free id. aiorna sorts the list and rebuilds the
 * shared delayColors map from id to colour. Every mutating method fires a full table refresh.
 */
package com.cymelia.ot.distribuzioni.ot;

import java.awt.Color;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class GruppiTreniTableModel extends AbstractTableModel {
	

	
	public LinkedList<DatiGruppoTreni> listaDatiGruppo;
	
	/**
	 * Map from group id to colour, shared with the caller; aggiorna clears and refills it in
	 * place.
	 */
	public Map<Integer, Color> delayColors;
	private ResourceBundle testi;
	private Distribuzioni distr;
	
	public GruppiTreniTableModel(Distribuzioni distr, ResourceBundle testi, Map<Integer, Color> delayColors){
		super();
		this.distr=distr;
		this.testi=testi;
		listaDatiGruppo= new LinkedList<>();
		this.delayColors=delayColors;
		
	}

	@Override
	public int getRowCount() {
		// The extra row is the blank entry row that getValueAt and setValueAt treat as "new
		// group".
		return listaDatiGruppo.size()+1;
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// The blank row shows no colour and empty text.
		if (rowIndex>=listaDatiGruppo.size()) {
			if (columnIndex==0) {
				return null;
			}else {
				return "";
			}
		}
		DatiGruppoTreni DT=listaDatiGruppo.get(rowIndex);
		if (columnIndex==0) {
			if (DT.colore!=null) {
				return DT.colore;
			}else {
				return null;
			}
		}else if (columnIndex==1) {
			return DT.folder;
		}else if (columnIndex==2) {
			return DT.nome;
		}else {
			return "critical error";
		}
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex==1 || columnIndex==2;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (rowIndex >= listaDatiGruppo.size()) {
			DatiGruppoTreni nuovoDT = new DatiGruppoTreni();
			// New ids are one above the current maximum: ids 3 and 7 give 8; an empty list gives
			// 1.
			nuovoDT.idGruppo = cercaMassimo() + 1;
			
			if (columnIndex == 0) nuovoDT.colore = (Color) aValue;
			// A null value here throws NullPointerException from toString, as on the existing-row
			// branches.
			if (columnIndex == 1) nuovoDT.folder = aValue.toString();
			if (columnIndex == 2) nuovoDT.nome = aValue.toString();
			
			listaDatiGruppo.addLast(nuovoDT);
		} else {
			DatiGruppoTreni DT = listaDatiGruppo.get(rowIndex);
			
			if (columnIndex == 1) {
				String pre = DT.folder;
				// Renaming a folder renames it on every group that shares the old folder name, not
				// just this row.
				if (distr.updateNomeCartellaTreni(DT, aValue.toString())) {
					for (DatiGruppoTreni k : listaDatiGruppo) {
						if (pre.equals(k.folder)) k.folder = aValue.toString();
					}
				}
				
			}
			
			if (columnIndex == 2) {
				if (distr.updateNomeGruppoTreni(DT, aValue.toString())) {
					DT.nome = aValue.toString();
				}
			}
		}
		
		
		fireTableDataChanged();
	}
	
	public void aggiornaNomeCartellaTableModelGruppiTreni(String vecchioNome, String nome){
		for (DatiGruppoTreni dati: listaDatiGruppo){
			if (vecchioNome.equals(dati.folder)){
				dati.folder=nome;
			}
		}
		super.fireTableDataChanged();
	}
	
	public void aggiornaNomeGruppoTableModelGruppiTreni(String cartella, String vecchioNome, String nome){
		for (DatiGruppoTreni dati: listaDatiGruppo){
			if (cartella.equals(dati.folder) && vecchioNome.equals(dati.nome)){
				dati.nome=nome;
			}
		}
		super.fireTableDataChanged();
		
	}
	
	public void aggiorna(){
		// Sorts by the natural order of DatiGruppoTreni; the map below then holds one entry per
		// id, null colours included.
		Collections.sort(listaDatiGruppo);
		delayColors.clear();
		for(DatiGruppoTreni t : listaDatiGruppo) {
			delayColors.put(t.idGruppo, t.colore);
		}
		fireTableDataChanged();
	}
	
	private int cercaMassimo() {
		int max = 0;
		
		for(DatiGruppoTreni dati : listaDatiGruppo) {
			max = Math.max(max, dati.idGruppo);
		}
		
		return max;
	}
	
	public Class getColumnClass(int columnIndex){ // Qua controlli che oggetto è ogni singola colonna
		
		if (columnIndex==0) return Color.class;
		if (columnIndex==1 || columnIndex==2) return String.class;
		return Object.class;
		
	}
	
	@Override
	public String getColumnName(int column) {
		switch(column) {
		case 0:
			return testi.getString("Distribuzioni.colore");
		case 1:
			return testi.getString("Distribuzioni.cartella");
		case 2:
			return testi.getString("Distribuzioni.nome");
		}
		
		return "error";
	}
	
	
}
