/*
 * Read-only table model over a string matrix whose rows may be shorter than the column count.
 * setData fixes the row and column counts and gives each column an empty, case-insensitive set of
 * names. addColumnName and removeColumnName edit those sets, and getColumnName joins a column's
 * set into its header text.
 */
package com.cymelia.fondamentali.stato;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

public class MultiColumnTableModel extends AbstractTableModel {
    private int numeroRighe;
    private int numeroMassimoColonne;
    private String [][] dati;
   
    private HashMap<Integer, TreeSet<String>> nomiColonne = null;
	
	public MultiColumnTableModel() {
		super();
		numeroRighe = 0;
		numeroMassimoColonne = 0;
		dati = null;
	}
	
	public void setData( int numeroRighe, int numeroMassimoColonne, String [][] datas ) {
		
		this.numeroRighe = numeroRighe;
		this.numeroMassimoColonne = numeroMassimoColonne;
		
		dati = datas;
		
		fireTableStructureChanged();
		
		// Each column gets a new empty set, discarding earlier names. The case-insensitive order
		// treats Alfa and alfa as the same name.
		nomiColonne = new HashMap< Integer, TreeSet<String> >();
		for ( int i = 0; i < numeroMassimoColonne; i++ ) {
			nomiColonne.put( i, new TreeSet<String>(String.CASE_INSENSITIVE_ORDER) );
		}
		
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
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Cells outside the stored data read as an empty string, so the row count may exceed the
		// rows given and rows may be ragged.
		if ( ( dati == null ) || ( rowIndex >= dati.length ) ) {
			return "";
		} else {
			String []row = dati[rowIndex];
			if ( columnIndex < row.length ) {
				return dati[rowIndex][columnIndex];
			} else {
				return "";
			}
		}
	}

	public void clearColumnNames() {
		if ( nomiColonne == null ) return;
		
		// Empties every set without firing an event, so headers refresh only at the next structure
		// change.
		for ( int i = 0; i < nomiColonne.size(); i++ ) {
			TreeSet<String> tm = nomiColonne.get( i );
			tm.clear();
		}		
	}
	
	public void addColumnName( int col, String value ) {
		if ( ( nomiColonne == null ) || ( nomiColonne.size() <= col ) ) {
			return;
		}
		
		TreeSet<String> tm = nomiColonne.get( col );
		tm.add( value );
		// The structure change makes the table rebuild its header with the new name.
		fireTableStructureChanged();
	}
	
	public void removeColumnName( int col, String value ) {
		if ( ( nomiColonne == null ) || ( nomiColonne.size() <= col ) ) {
			return;
		}
		
		TreeSet<String> tm = nomiColonne.get( col );
		tm.remove( value );
		fireTableStructureChanged();
	}

	@Override
	public String getColumnName(int column) {
		// Names are joined in case-insensitive order, followed by the 1-based column number. Names
		// beta and Alfa on column index 2 give Alfa, beta (3); a column with no names shows (3).
		if ( ( nomiColonne == null ) || ( nomiColonne.size() <= column ) ) {
			return "";
		}
		TreeSet<String> tm = nomiColonne.get( column );
		StringBuilder buffer = new StringBuilder();
		
		if ( ! tm.isEmpty() ) {
			Iterator<String> iter = tm.iterator();
			while ( iter.hasNext() ) {
				String k = iter.next();
				buffer.append( k );
				if ( iter.hasNext() ) {
					buffer.append(", ");
				} else {
					buffer.append(" (");
                    buffer.append( column + 1 );
                    buffer.append(")");
				}
			}
			return buffer.toString();
		} else {
			return "(" + Integer.toString( column + 1 ) + ")";
		}
	}

}
