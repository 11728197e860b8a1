/*
 * Swing table model that shows a grid of strings with optional header names per column. setData
 * replaces the whole grid and its declared size, and setColumnName changes one header label; both
 * fire a structure change so an attached table rebuilds its columns and headers.
 */
package com.cymelia.importazioni.csv;

import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

class IntestazioneFileTableModel extends AbstractTableModel {

	private int numeroRighe=0;
	private int numeroMassimoColonne=0;
	private String[][] dati=null;
	private HashMap<Integer, String> nomiColonne=new HashMap<Integer, String>();

	protected IntestazioneFileTableModel() {
		super();
	}

	protected void setData(int numeroRighe, int numeroMassimoColonne, String[][] dati) {
		this.numeroRighe=numeroRighe;
		this.numeroMassimoColonne=numeroMassimoColonne;
		this.dati=dati;
		fireTableStructureChanged();
	}

	@Override
	public int getRowCount() {
		return numeroRighe;
	}

	@Override
	public int getColumnCount() {
		return numeroMassimoColonne;
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Ragged grids are allowed: a row past the array or a cell past its row's end reads as an
		// empty string, so the declared column count may exceed any row's length.
		if (dati==null || row>=dati.length) {
			return "";
		}
		String[] righe=dati[row];
		if (column>=righe.length) {
			return "";
		}
		else {
			return righe[column];
		}
	}

	protected void clearColumnNames() {
		nomiColonne.clear();
	}

	protected void setColumnName(int column, String name) {
		if (name==null) {
			nomiColonne.remove(Integer.valueOf(column));
		}
		else {
			nomiColonne.put(column, name);
		}
		fireTableStructureChanged();
	}

	@Override
	public String getColumnName(int column) {
		String name=nomiColonne.get(column);
		// Headers are numbered from 1: unnamed column 0 shows "1", and column 0 named "Data" shows
		// "Data (1)".
		if (name==null) {
			return Integer.toString(column+1);
		}
		else {
			return name+" ("+Integer.toString(column+1)+")";
		}
	}

}
