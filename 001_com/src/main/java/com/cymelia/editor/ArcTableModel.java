/*
 * Two-column table model that lists every registered code type next to the arc's name for it, and
 * keeps the edited names in a map that ArcEditor reads back when saving. The rows come from the
 * registry list fetched once in the constructor. loadFromArco must run before the table is shown
 * or read, because it creates the map that getValueAt and setValueAt use.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class ArcTableModel extends AbstractTableModel {

    private final ResourceBundle testi;
    private final List<IDatiTipoCodice> listTipiCodice;
    /**
     * Keyed by code type, where a null value means no name yet; loadFromArco replaces the whole
     * map.
     */
    private Map<IDatiTipoCodice, String> mappaDescrizioni;

    public ArcTableModel(InterfacciaOrario interfacciaOrario, ResourceBundle testi) {
        this.testi = testi;
        listTipiCodice = interfacciaOrario.getAnagrafiche().getRegistroTipiCodice().getTipiCodice();
    }

    @Override
    public int getRowCount() {
        return listTipiCodice.size();
    }

    @Override
    public int getColumnCount() {
        // Column 0 holds the code type's label, column 1 the arc's name for it.
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        IDatiTipoCodice tipoCodice = listTipiCodice.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return tipoCodice.getDescrizione();
            case 1:
                String descrizione = mappaDescrizioni.get(tipoCodice);
                // A missing name is shown as an empty cell rather than null.
                return (descrizione == null) ? "" : descrizione;
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 1:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // A null edit is ignored and only column 1 changes the map; an empty string is stored as
        // given, and saveArco later treats it as blank.
        if (aValue == null) {
            return;
        }
        String valore = aValue.toString();
        switch (columnIndex) {
            case 1:
                IDatiTipoCodice tipoCodice = listTipiCodice.get(rowIndex);
                mappaDescrizioni.put(tipoCodice, valore);
                break;
            default:
                break;
        }
    }

    @Override
    public String getColumnName(int nColonna) {
        switch (nColonna) {
            case 0:
                return testi.getString("Generic.tipoCodice");
            case 1:
                return testi.getString("EditorArco.nome");
            default:
                return "";
        }
    }

    /**
     * Rebuilds the map with one entry per code type, so getDescrizioni has a key for every row
     * even when a new arc passes null.
     */
    public void loadFromArco(IDatiArco datiLocalita) {
        mappaDescrizioni = new HashMap<>();

        // un arco nuovo (null) parte senza descrizioni
        for (IDatiTipoCodice tipoCodice : listTipiCodice) {
            mappaDescrizioni.put(tipoCodice, datiLocalita == null ? null : datiLocalita.getDescrizione(tipoCodice));
        }

    }

    public Map<IDatiTipoCodice, String> getDescrizioni() {
        // Returns the field itself, so the caller sees edits made in the table after this call.
        return mappaDescrizioni;
    }

}
