/*
 * Table model listing the timing links offered for a preview row, one link per row. Column titles
 * are read from the resource bundle by key. Callers fill the model with setLinks or empty it with
 * clear, and read back a row's link through getLinkAt.
 */
package com.cymelia.presentation.periodicita.listeners;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * The timing links that can serve the selected preview row, one per table row.
 */
class GraphTableModel extends AbstractTableModel {
    /**
     * Keys into testi; their order must match the cases of getValueAt.
     */
    private static final String[] COLUMNS = {"Srt.Origin", "Srt.Destination", "Srt.Line", "Srt.TractionType",
        "Srt.Speed", "Srt.Load", "Srt.Gauge", "Srt.MinTime"};
    private final ResourceBundle testi;
    private final List<TimingLink> links = new ArrayList<>();

    GraphTableModel(ResourceBundle testi) {
        this.testi = testi;
    }

    void clear() {
        links.clear();
    }

    void setLinks(List<TimingLink> newLinks) {
        // The list is replaced, not merged, so no earlier link stays behind.
        links.clear();
        links.addAll(newLinks);
    }

    /**
     * The link of a model row, or null for a row out of range (no selection gives -1).
     */
    TimingLink getLinkAt(int row) {
        return row < 0 || row >= links.size() ? null : links.get(row);
    }

    TableRowSorter<GraphTableModel> createRowSorter() {
        return new TableRowSorter<>(this);
    }

    @Override
    public int getRowCount() {
        return links.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return testi.getString(COLUMNS[column]);
    }

    @Override
    public Object getValueAt(int row, int column) {
        TimingLink l = links.get(row);
        switch (column) {
            case 0:
                return l.getOriginLocation();
            case 1:
                return l.getDestinationLocation();
            case 2:
                return l.getViaLocation();
            case 3:
                return l.getTractionType();
            case 4:
                return l.getSpeed();
            case 5:
                return l.getTrailingLoad();
            case 6:
                return l.getGauge();
            default:
                // The last column shows the minimum time in seconds, or null when the link has no
                // minimum time.
                return l.getMinTime() == null ? null : l.getMinTime().getSeconds();
        }
    }
}
