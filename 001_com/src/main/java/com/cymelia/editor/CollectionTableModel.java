/*
 * Table model over a snapshot of the scenario's collections, copied from the composition store
 * into a list whose indexes are the model rows. The snapshot is re-read only on
 * fireTableDataChanged, so callers refresh the table by firing that event. There are three
 * columns, plus a fourth stroke column while strokeEditorVisible is set. Edits are accepted only
 * on the active flag, and each edit goes to the store and to the cached row.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.CollectionCell;
import com.cymelia.fondamentali.StrokeUtils;
import com.cymelia.strutture.DatiCollezione;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Collections of the scenario, one a row: id, description and active flag; the extended view adds
 * the line style each collection is drawn with.
 */
class CollectionTableModel extends AbstractTableModel {

    private final ResourceBundle testi;
    private final InterfacciaOrario interfacciaOrario;
    private boolean strokeEditorVisible;
    /**
     * Holds the collections in the value order of the store's map; it is replaced, never mutated
     * in place, by reload.
     */
    private List<DatiCollezione> collezioni = new ArrayList<>();

    CollectionTableModel(ResourceBundle testi, InterfacciaOrario interfacciaOrario, boolean strokeEditorVisible) {
        this.testi = testi;
        this.interfacciaOrario = interfacciaOrario;
        this.strokeEditorVisible = strokeEditorVisible;
        reload();
    }

    /**
     * Takes a fresh copy each time, so later changes to the store's map do not show until the next
     * reload.
     */
    private void reload() {
        collezioni = new ArrayList<>(interfacciaOrario.getCompositionStore().getCollections().values());
    }

    /**
     * Reloads before notifying; firing the inherited event alone would repaint the old snapshot.
     */
    @Override
    public void fireTableDataChanged() {
        reload();
        super.fireTableDataChanged();
    }

    /**
     * row must be a model index below getRowCount, or the list throws IndexOutOfBoundsException.
     */
    DatiCollezione getCollectionAt(int row) {
        return collezioni.get(row);
    }

    boolean isStrokeEditorVisible() {
        return strokeEditorVisible;
    }

    /**
     * Shows or hides the line style column.
     */
    void setExtendedView(boolean estesa, JTable table) {
        strokeEditorVisible = estesa;
        // Fires a structure change rather than a data change, because the column count depends on
        // the flag and the JTable must rebuild its columns.
        fireTableStructureChanged();
        table.revalidate();
    }

    @Override
    public int getRowCount() {
        return collezioni.size();
    }

    @Override
    public int getColumnCount() {
        // Column 3, the stroke column, exists only in the extended view.
        return strokeEditorVisible ? 4 : 3;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return testi.getString("Collezioni.id");
            case 1:
                return testi.getString("Collezioni.descrizione");
            case 2:
                return testi.getString("Collezioni.attiva");
            // Any index above 2 is treated as the stroke column.
            default:
                return testi.getString("Collezioni.tratto");
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case 0:
                return Integer.class;
            case 1:
                return String.class;
            case 2:
                return Boolean.class;
            default:
                return CollectionCell.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        DatiCollezione c = collezioni.get(row);
        switch (column) {
            case 0:
                return c.idCollezione;
            case 1:
                return c.descrizione;
            case 2:
                return c.attivo;
            default:
                // Builds a new cell on every call; when the stroke is null, the cell keeps its
                // default stroke.
                CollectionCell cella = new CollectionCell();
                if (c.stroke != null) {
                    cella.setStroke(StrokeUtils.decode(c.stroke));
                }
                return cella;
        }
    }

    /**
     * Only the active flag is edited in the table.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 2;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Values that are not Boolean, and all other columns, are ignored.
        if (column == 2 && value instanceof Boolean) {
            DatiCollezione c = collezioni.get(row);
            // The store is written first and then the cached row, so the display changes without a
            // full reload.
            interfacciaOrario.getCompositionStore().setCollectionFlag(c.idCollezione, (Boolean) value);
            c.attivo = (Boolean) value;
            fireTableRowsUpdated(row, row);
        }
    }
}
