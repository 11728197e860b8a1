/*
 * Swing table model that edits a list of ThresholdStatistic, with one row per entry plus a
 * trailing blank row for adding new ones. Columns 0 to 4 map to the threshold and the four output
 * flags; column 5 has no header text and no value and cannot be edited. Writing into the blank row
 * appends a ThresholdStatistic with default flags, and setting a threshold to null removes its
 * row. setValueAt fires the matching table events so an attached JTable refreshes.
 */
package com.cymelia.circolato.qualita;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class ThresholdStatisticsTableModel extends AbstractTableModel {

    private final ResourceBundle resourceBundle;
    private final List<ThresholdStatistic> thresholdStatistics;

    public ThresholdStatisticsTableModel(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
        this.thresholdStatistics = new ArrayList<>();
    }

    /**
     * The given list is stored as is, so rows added or removed here change the caller's list.
     */
    public ThresholdStatisticsTableModel(ResourceBundle resourceBundle, List<ThresholdStatistic> thresholdStatistics) {
        this.resourceBundle = resourceBundle;
        this.thresholdStatistics = thresholdStatistics;
    }

    @Override
    public int getRowCount() {
        // One extra row past the list serves as the blank entry row.
        return thresholdStatistics.size() + 1;
    }

    @Override
    public int getColumnCount() {
        return 6;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        assert rowIndex >= 0 && rowIndex <= thresholdStatistics.size();
        // The blank row has no statistic behind it, so every column reads null there.
        if (rowIndex == thresholdStatistics.size())
            return null;
        ThresholdStatistic statistic = thresholdStatistics.get(rowIndex);
        assert statistic != null;
        switch (columnIndex) {
            case 0:
                return statistic.getThreshold();
            case 1:
                return statistic.isTrainsCountEnabled();
            case 2:
                return statistic.isTrainsPercentageEnabled();
            case 3:
                return statistic.isMeanEnabled();
            case 4:
                return statistic.isNonNegativeMeanEnabled();
            case 5:
                return null;
        }
        // Reached only for a column outside 0 to 5.
        throw new IllegalArgumentException();
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Writing at or past the end first appends default statistics until the row exists, so
        // editing the blank row creates an entry with count and percentage enabled.
        while (rowIndex >= thresholdStatistics.size()) {
            thresholdStatistics.add(new ThresholdStatistic());
            fireTableRowsInserted(thresholdStatistics.size(), thresholdStatistics.size());
        }
        // A null threshold deletes the row; on the blank row this removes the entry just appended,
        // so an insert event is followed by a delete.
        if (aValue == null && columnIndex == 0) {
            thresholdStatistics.remove(rowIndex);
            fireTableRowsDeleted(rowIndex, rowIndex);
            return;
        }
        ThresholdStatistic statistic = thresholdStatistics.get(rowIndex);
        assert statistic != null;
        switch (columnIndex) {
            case 0:
                // Values are cast directly: a value of another type throws ClassCastException, and
                // a null flag throws NullPointerException when it is unboxed.
                statistic.setThreshold((Integer) aValue);
                break;
            case 1:
                statistic.setTrainsCountEnabled((Boolean)aValue);
                break;
            case 2:
                statistic.setTrainsPercentageEnabled((Boolean)aValue);
                break;
            case 3:
                statistic.setMeanEnabled((Boolean)aValue);
                break;
            case 4:
                statistic.setNonNegativeMeanEnabled((Boolean)aValue);
                break;
        }
        // Column 5 changes nothing but still fires an update.
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The blank row is editable too, since that is how entries are added; only column 5 is
        // read-only.
        return columnIndex != 5;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Integer and Boolean let JTable choose its number editor and its check-box renderer for
        // these columns.
        switch (columnIndex) {
            case 0:
                return Integer.class;
            case 1:
                return Boolean.class;
            case 2:
                return Boolean.class;
            case 3:
                return Boolean.class;
            case 4:
                return Boolean.class;
            case 5:
                return Object.class;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                // Header texts come from the resource bundle; a missing key throws
                // MissingResourceException.
                return resourceBundle.getString("ThresholdStatisticsTableModel.thresholdColumn");
            case 1:
                return resourceBundle.getString("ThresholdStatisticsTableModel.countColumn");
            case 2:
                return resourceBundle.getString("ThresholdStatisticsTableModel.percentColumn");
            case 3:
                return resourceBundle.getString("ThresholdStatisticsTableModel.meanColumn");
            case 4:
                return resourceBundle.getString("ThresholdStatisticsTableModel.nonNegativeMeanColumn");
            case 5:
                return "";
        }
        throw new IllegalArgumentException();
    }

}
