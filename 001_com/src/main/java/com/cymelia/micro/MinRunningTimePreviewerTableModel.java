package com.cymelia.micro;

import com.cymelia.database.InterfacciaOrario;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * The minimum running times just calculated, one row per train or family and segment, next to the
 * ones the timetable holds now.
 */
public class MinRunningTimePreviewerTableModel extends AbstractTableModel {

    private final String[] columnNames;
    /** name, segment (index of its first stop), current time or null, calculated time */
    private final List<Object[]> rows = new ArrayList<>();

    public MinRunningTimePreviewerTableModel(InterfacciaOrario io, MultipleRunningTimeData mrtd, String[] columnNames) {
        this.columnNames = columnNames;
        // Either list may be null. Train rows come before family rows.
        if (mrtd.getListRisultatiTreni() != null) {
            for (RisultatiCalcoloTPMTreno r : mrtd.getListRisultatiTreni()) {
                String name = io.getTreni().getNumeroTreno(r.getIdTreno());
                // One row per segment of the result, each with the time the timetable holds now.
                for (Map.Entry<Integer, Integer> e : r.getMapTempiPercorrenzaMinimi().entrySet())
                    rows.add(new Object[] {name, e.getKey(),
                        io.getTrainTimetable().getTrainMinRunningTime(r.getIdTreno(), e.getKey()), e.getValue()});
            }
        }
        if (mrtd.getListRisultati() != null) {
            for (RisultatiCalcoloTPMFamiglia r : mrtd.getListRisultati()) {
                String name = io.getFamiglie().getDescrizione(r.getIdFamiglia());
                // Family maps are TreeMaps, so a family's segments come in ascending order of
                // first stop.
                for (Map.Entry<Integer, Integer> e : r.getMapTempiPercorrenzaMinimi().entrySet())
                    rows.add(new Object[] {name, e.getKey(),
                        io.getFamilyTimetable().getFamilyMinRunningTime(r.getIdFamiglia(), e.getKey()), e.getValue()});
            }
        }
    }

    /**
     * True if the calculated minimum running time of the row differs from the current one.
     */
    public boolean isMRTChanged(int row) {
        // A null current time counts as changed. Integer.equals compares values, so 200 vs 200 is
        // unchanged, even above the cached range.
        return !rows.get(row)[3].equals(rows.get(row)[2]);
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public Class<?> getColumnClass(int col) {
        // Column 0 is the name. Segment, current and calculated are Integers.
        return col == 0 ? String.class : Integer.class;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // row is a model index, not a sorted view index.
        return rows.get(row)[col];
    }
}
