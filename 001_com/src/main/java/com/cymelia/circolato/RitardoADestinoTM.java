/*
 * Two-column editable table model whose rows are pairs held in two parallel lists of equal length,
 * plus one trailing blank row for entering a new pair. Writing to the blank row appends a pair,
 * and clearing the second column of any row deletes that pair. Column headers come from the
 * resource bundle.
 */
package com.cymelia.circolato;

import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class RitardoADestinoTM extends AbstractTableModel {
	
	protected LinkedList<String> stazioni = new LinkedList<>();
    protected LinkedList<String> listeTreni = new LinkedList<>();
    
    private ResourceBundle testi;

    public RitardoADestinoTM(ResourceBundle testi) {
    	super();
        this.testi = testi;
    }
	
	@Override
	public int getRowCount() {
		// The extra row is the blank entry row, so 3 stored pairs show as 4 rows and an empty
		// model still shows 1.
		return stazioni.size() + 1;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}
	
	@Override
    public Object getValueAt(int riga, int colonna) {
        if (riga >= stazioni.size()) {
            return "";
        }
        if (colonna == 0) {
            return stazioni.get(riga);
        }
        if (colonna == 1) {
            return listeTreni.get(riga);
        }
        return "error";
    }

    @Override
    public boolean isCellEditable(int riga, int colonna) {
        return true;
    }

    @Override
    public void setValueAt(Object valore, int riga, int colonna) {
        if (riga > stazioni.size()) {
            return;
        }
        // Writing to the blank row first appends an empty pair, so the set or remove below has a
        // valid index.
        if (riga == stazioni.size()) {
            stazioni.addLast("");
            listeTreni.addLast("");
        }
        String stringa = valore.toString();
        // An empty second column removes the pair from both lists; on the blank row this removes
        // the pair just appended, so nothing is added.
        if (colonna == 1 && stringa.isEmpty()) {
            stazioni.remove(riga);
            listeTreni.remove(riga);
            fireTableDataChanged();
            return;
        }
        if (colonna == 0) {
            stazioni.set(riga, stringa);
        }
        if (colonna == 1) {
            listeTreni.set(riga, stringa);
        }
        fireTableDataChanged();
    }

    @Override
    public String getColumnName(int colonna) {
        switch (colonna) {
            case 0:
                return testi.getString("QualitaEsercizio.stazione");
            case 1:
                return testi.getString("QualitaEsercizio.listaTreni");
            default:
                return "error";
        }
    }
}
