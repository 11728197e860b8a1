/*
 * Sparse string grid stored as nested maps, row to column to value, where unset cells read as
 * empty strings. The row and column counts grow to cover the highest index written and never
 * shrink. Column names come from their own map, and indices without a name fall back to
 * AbstractTableModel's default.
 */
package com.cymelia.circolato;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

class QualitaEsercizioTM extends AbstractTableModel {
	/**
	 * Starting at 1x1 means an empty model still shows one blank cell.
	 */
	private int rows=1, cols=1;
	private Map<Integer, Map<Integer, String>> dati;
	private Map<Integer,String> nomiColonne;

	public QualitaEsercizioTM() {
		super();
		dati=new HashMap();
		nomiColonne=new HashMap();
	}

	@Override
	public int getRowCount() {
		return rows+0;
	}

	@Override
	public int getColumnCount() {
		return cols;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Map<Integer, String> m=dati.get(rowIndex);
		if(m==null){
			return "";
		}
		String ris= m.get(columnIndex);
		return ris==null?"":ris;
	}
	public void setValue(String valore, int rowIndex, int columnIndex) { 
		boolean nuovaColonna=false;
		if(rowIndex >= rows){rows=rowIndex+1;}
		// Writing past the last column marks nuovaColonna, so a structure change is fired and the
		// table rebuilds its columns instead of only repainting.
		if(columnIndex >= cols){cols=columnIndex+1;nuovaColonna=true;}
		Map<Integer, String> m=dati.get(rowIndex);
		if(m==null){
			m=new HashMap<Integer, String>();
			dati.put(rowIndex, m);
		}
		m.put(columnIndex, valore);
		if(nuovaColonna){
			fireTableStructureChanged();
		}else{
			fireTableDataChanged();
		}
	} 
	public void setColumnValue(String valore, int columnIndex) {
		nomiColonne.put(columnIndex, valore);
		// Naming a column beyond the current count also widens the grid.
		if(columnIndex >= cols){cols=columnIndex+1;}
		this.fireTableStructureChanged();
	} 


	@Override
	public String getColumnName(int column) {
		String ris=nomiColonne.get(column);
		if(ris==null){
			return super.getColumnName(column);
		}else{
			return ris;
		}
	}


}
