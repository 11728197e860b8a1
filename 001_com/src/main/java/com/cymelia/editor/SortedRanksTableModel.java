/*
 * Editable Swing table of ranks: one row per rank in the order given by getSortedRanks, plus a
 * blank last row for entering a new rank. Column 0 shows the rank id, column 1 its UUID, and each
 * further column the rank's description in one code type. refresh re-reads the ranks on every call
 * but loads the code types only on a call that finds none held, so the columns stay as first
 * loaded. Edits write straight into the ranks through setValueAt.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class SortedRanksTableModel
        extends AbstractTableModel {

    public List<IDatiRango> ranghiOrdinati;

    private List<IDatiTipoCodice> tipiCodiceOrdinati;

    private final InterfacciaOrario interfacciaOrario;

    private final ResourceBundle testi;

    public SortedRanksTableModel(InterfacciaOrario interfacciaOrario, ResourceBundle testi) {
        super();
        this.interfacciaOrario = interfacciaOrario;
        this.testi = testi;
        refresh();
    }

    final void refresh() {
        this.ranghiOrdinati = interfacciaOrario.getAnagrafica().getRanghi().getSortedRanks();
        if (tipiCodiceOrdinati == null) {
            tipiCodiceOrdinati = interfacciaOrario.getAnagrafica().getTipiCodice();
        }
        fireTableDataChanged();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex >= ranghiOrdinati.size()) {
            return "";
        }
        IDatiRango r = ranghiOrdinati.get(rowIndex);
        if (columnIndex == 0) {
            return r.getID();
        }
        if (columnIndex == 1) {
            return r.getUUID();
        }
        // Column n maps to code type n - 2; a NullPointerException while reading the description
        // is shown as an empty cell.
        IDatiTipoCodice c = tipiCodiceOrdinati.get(columnIndex - 2);
        try {
            return r.getDescrizione(c);
        } catch (NullPointerException e) {
            return "";
        }
    }

    @Override
    public int getColumnCount() {
        return tipiCodiceOrdinati.size() + 2;
    }

    @Override
    public int getRowCount() {
        return ranghiOrdinati.size() + 1;
    }

    @Override
    public boolean isCellEditable(int riga, int colonna) {
        // The id and UUID columns are read-only, which keeps col - 2 in setValueAt from going
        // negative for edits made through the table.
        return colonna > 1;
    }

    @Override
    public String getColumnName(int col) {
        if (col == 0) {
            return "#";
        }
        if (col == 1) {
            return testi.getString("Generic.UUID");
        }
        IDatiTipoCodice dtc = tipiCodiceOrdinati.get(col - 2);
        if (dtc != null) {
            return dtc.getDescrizione();
        }
        return "";
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        if (row > ranghiOrdinati.size()) {
            return;
        }
        IDatiTipoCodice c = tipiCodiceOrdinati.get(col - 2);
        // The extra last row adds a rank with the trimmed text in this column's code type, and
        // blank text adds nothing. A null value throws at toString and is only reported on stderr.
        // No table event is fired here.
        if (row == ranghiOrdinati.size()) {
            try {
                String trimmedStr = value.toString().trim();
                if (!trimmedStr.equals("")) {
                    interfacciaOrario.getAnagrafica().getRanghi().addRank(c, trimmedStr);
                }
            } catch (NullPointerException e) {
                System.err.println("Errore in aggiunta nuovo rango, non dovrebbe succedere mai");
            }
        } else {
            IDatiRango r = ranghiOrdinati.get(row);
            try {
                r.setDescrizione(c, value.toString().trim());
            } catch (NullPointerException e) {
                System.err.println("Errore in modifica descrizione codice, non dovrebbe succedere mai");
            }
        }
    }
}
