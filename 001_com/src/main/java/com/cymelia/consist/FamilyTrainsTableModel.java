/*
 * Presents the runs of one train family as a read-only two-column table: the train number and the
 * train's colour, both fetched from the timetable each time a cell is read. The row list is filled
 * from the family's runs at construction and on each reloadCourses call, which also notifies
 * listeners. clearColors and setColors write colours back through the timetable for rows chosen by
 * index. They neither reload the rows nor fire a change, so callers refresh the view themselves.
 */
package com.cymelia.consist;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

// ---------------------------------------------------------------------------
// FamilyTrainsTableModel — corse nella famiglia selezionata
// ---------------------------------------------------------------------------
public class FamilyTrainsTableModel extends AbstractTableModel {

    private final InterfacciaOrario timetable;
    private final ResourceBundle testi;
    private final int idFamiglia;
    private final List<TrenoRiferimento> listCorseFamiglia;

    public FamilyTrainsTableModel(InterfacciaOrario timetable, ResourceBundle testi, int idFamiglia) {
        this.timetable = timetable;
        this.testi = testi;
        this.idFamiglia = idFamiglia;
        this.listCorseFamiglia = new ArrayList<>();
        reloadCourses();
    }

    /**
     * Replaces the cached rows wholesale, so a run added to or removed from the family elsewhere
     * appears only after this call. The fire afterwards makes attached tables re-query row count
     * and values.
     */
    void reloadCourses() {
        listCorseFamiglia.clear();
        listCorseFamiglia.addAll(timetable.getFamilies().getRuns(idFamiglia));
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return listCorseFamiglia.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return String.class;
            case 1:
                return Color.class;
            default:
                return Object.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        TrenoRiferimento train = listCorseFamiglia.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return timetable.getTrains().getNumeroTreno(train);
            case 1:
                return timetable.getTrains().getColor(train, false);
            default:
                return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return "";
    }

    /**
     * The indexes are row positions in listCorseFamiglia, and a null colour clears the train's
     * colour. An invalid-family error for one row is swallowed so the remaining rows are still
     * processed.
     */
    void clearColors(int[] indiciColonne) {
        for (int i = indiciColonne.length - 1; i >= 0; --i) {
            try {
                timetable.getTrains().setColor(
                    this.listCorseFamiglia.get(indiciColonne[i]), (Color)null);
            } catch (ErroreFamigliaNonValida ex) {}
        }
    }

    void setColors(Color color, int[] indexRows) {
        for (int i = 0; i < indexRows.length; ++i) {
            try {
                timetable.getTrains().setColor(
                    this.listCorseFamiglia.get(indexRows[i]), color);
            } catch (ErroreFamigliaNonValida ex) {}
        }
    }
}
