package com.cymelia.timetableChecker;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * The compositions whose length is not set, so the short track check could not be done for the
 * trains that use them.
 */
public class ShortTrackResults1TableModel extends AbstractTableModel {
    private IDatiTipoCodice tipoCodice;
    private final ResourceBundle testi;
    private final List<ShortTrackResult1> results = new ArrayList<>();

    public ShortTrackResults1TableModel(InterfacciaOrario io, IDatiTipoCodice tipoCodice, ResourceBundle testi) {
        this.tipoCodice = tipoCodice;
        this.testi = testi;
    }

    /**
     * The composition names depend on tipoCodice, so every row is repainted with the new code type.
     */
    void updateTypeName(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
        fireTableDataChanged();
    }

    void setResults(Collection<ShortTrackResult1> list) {
        // Rows are copied into this model's own list, so later changes to the given collection do
        // not show.
        results.clear();
        results.addAll(list);
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return results.size();
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ShortTrackResult1 result = results.get(rowIndex);
        // A row without a composition shows an empty cell.
        return result.getComposizione() == null ? "" : result.getComposizione().getDescrizione(tipoCodice);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Results are read-only.
        return false;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public String getColumnName(int column) {
        // There is only one column, so every index gets the same header.
        return testi.getString("ShortTrackResults1TableModel.composition");
    }
}
