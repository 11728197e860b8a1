/*
 * Two-column Swing table model over a StationLoadFactorRepository: column 0 shows the ID and
 * column 1 the description, with headers read from the resource bundle. Rows follow the order of
 * the repository's getAll list, which is read again on each call. Only descriptions can be edited,
 * and a new text reaches the repository through setNome only when it is non-blank and no entry
 * already uses it, ignoring case and surrounding spaces.
 */
package com.cymelia.editor;

import com.cymelia.core.operators.StationLoadFactorRepository;
import com.cymelia.strutture.IDatiStationLoadFactor;

import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class StationLoadFactorTableModel extends AbstractTableModel{

    private StationLoadFactorRepository stationLoadFactor;
    private ResourceBundle testi;

    public StationLoadFactorTableModel(StationLoadFactorRepository stationLoadFactor, ResourceBundle testi) {
        this.stationLoadFactor=stationLoadFactor;
        this.testi=testi;
    }

    @Override
    public int getRowCount() {
        return stationLoadFactor.getAll().size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        switch(column){
            case 0:
                return testi.getString("StationLoadFactor.id");
            case 1:
                return testi.getString("StationLoadFactor.descrizione");
        }
        return "";
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch(columnIndex){
            case 0:
                return stationLoadFactor.getAll().get(rowIndex).getID();
            case 1:
                return stationLoadFactor.getAll().get(rowIndex).getDescrizione();
        }
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        //solo colonna 1 (descrizione)
        if(columnIndex!=1){
            return;
        }

        // A rejected edit returns without firing an event, so the cell keeps its old text; the
        // check also covers the edited row itself, so re-entering its current description is
        // dropped too. For example, typing " Centro " when "centro" exists changes nothing.
        if(!isDescriptionUnique((String) aValue))
            return;

        stationLoadFactor.setNome(stationLoadFactor.getAll().get(rowIndex), (String) aValue);

        fireTableCellUpdated(rowIndex, columnIndex);
    }
    
    boolean isDescriptionUnique(String descrizione){
        // Null, empty or whitespace-only text is never accepted as a description.
        if (descrizione == null || descrizione.trim().isEmpty()){
            return false;
        }

        for (IDatiStationLoadFactor i : stationLoadFactor.getAll()){
            if (i.getDescrizione().trim().toLowerCase().equals(descrizione.trim().toLowerCase()))
                return false;
        }
        return true;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == 1;
    }
}
