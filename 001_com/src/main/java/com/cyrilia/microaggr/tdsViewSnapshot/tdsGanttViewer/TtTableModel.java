/*
 * A table model for one train's timetable. Row 0 is an entry row showing the train's base time.
 * Each further row shows one timing point's location, whether it is a pass or a stop, and its stop
 * time. Only the time column can be edited, and only on the entry row and stop rows. Edits are
 * written back through setBaseTime on the train and setStopTime on the timing point's location
 * timing.
 */
package com.cyrilia.microaggr.tdsViewSnapshot.tdsGanttViewer;

import com.cyrilia.microaggr.model.MicroAggrModelException;
import com.cyrilia.microaggr.model.RouteInstance.TimingPointInstance;
import com.cyrilia.microaggr.model.Train;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

class TtTableModel extends AbstractTableModel {

    private static final String PASS = "pass";
    private static final String STOP = "stop";
    private static final String ENTRY = "entry";
    /**
     * When null, the model reports zero rows, so no cell is ever read.
     */
    private Train train = null;
    private List<TimingPointInstance> timings = Collections.EMPTY_LIST;
    private final String columnNames[] = {"loc", "event", "time"};
    /**
     * Declaring Integer for the time column lets JTable use its numeric editor; setValueAt relies
     * on this when it casts to Integer.
     */
    private final Class[] columnClasses = {String.class, String.class, Integer.class};

    public TtTableModel(Train train) {
        if (Objects.isNull(train)) {
            this.timings = Collections.EMPTY_LIST;
            this.train = null;
        } else {
            this.train = train;
            timings = train.getTimingPoints();
        }
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return columnClasses[column];
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getRowCount() {
        // With a train there is always one more row than there are timing points, because of the
        // entry row; without a train there are no rows.
        return Objects.isNull(train) ? 0 : timings.size() + 1;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (row == 0) {
            switch (column) {
                case 0:
                    return "";
                case 1:
                    return ENTRY;
                case 2:
                    // A null train reports no rows, so a train is present whenever this row is read.
                    return train.getBaseTime();
                default:
                    return null;
            }
        } else {
            switch (column) {
                case 0:
                    // Row r shows timing point r-1, because row 0 is taken by the entry row.
                    return timings.get(row - 1).getLocationId();
                case 1:
                    return timings.get(row - 1).isStop() ? STOP : PASS;
                case 2:
                    // The time column of a timing row shows that point's stop time, not an arrival
                    // time.
                    return timings.get(row - 1).getLocationTiming().getStopTime();
                default:
                    return null;
            }
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // The location and event columns are never editable.
        if (column < 2) {
            return false;
        }
        // The base time and stop rows are editable, but pass rows are not. For timing points [pass
        // A, stop B], rows 0 and 2 are editable in column 2 and row 1 is not.
        if (row == 0 || timings.get(row - 1).isStop()){
            return true;
        }
        return false;
    }

    /**
     * Empties the timings list obtained in the constructor.
     */
    public void clear() {
        timings.clear();
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if (column == 2) {
            // The value arrives as an Integer because of the declared class of column 2.
            int intValue = (Integer) value;
            if (row == 0){
                train.setBaseTime(intValue);
            } else {
                try {
                    // If setStopTime throws, the error is logged and the cell is still refreshed
                    // below.
                    timings.get(row - 1).getLocationTiming().setStopTime(intValue);
                } catch (MicroAggrModelException ex) {
                    Logger.getLogger(TtTableModel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        // Fired for any column, including columns 0 and 1, where nothing is written.
        fireTableCellUpdated(row, column);
    }
}
