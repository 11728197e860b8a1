/*
 * Shows a list of RerouteEdge objects as a three-column table: station, line of the edge's arc,
 * and track choice, with only the track column editable. Reading a track cell rebuilds that row's
 * option labels and pushes them into the shared AutoComboCellEditor, so the editor's choices
 * follow the last cell read. Writing a track cell rebuilds the same labels and stores the matching
 * TrackChoice in the edge's RoutingStop. setEdges copies the list, but the edge objects stay
 * shared with the caller, so edits appear in the caller's objects too.
 */
package com.cymelia.bulkreroute;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

public class PathTableModel extends AbstractTableModel {

    private final InterfacciaOrario m;
    private final ResourceBundle testi;
    private final List<RerouteEdge> edges;
    private IDatiTipoCodice tipoCodice;
    private final AutoComboCellEditor autoComboBoxEditor;

    public PathTableModel(InterfacciaOrario m, ResourceBundle testi, IDatiTipoCodice tipoCodice, AutoComboCellEditor autoComboCellEditor) {
        super();
        this.m = m;
        this.testi = testi;
        edges = new ArrayList<>();
        this.tipoCodice = tipoCodice;
        autoComboBoxEditor = autoComboCellEditor;
    }

    public void setTipoCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
        // Every column's text depends on the code type, so the whole table is refreshed.
        fireTableDataChanged();
    }

    void setEdges(List<RerouteEdge> edges) {
        this.edges.clear();
        this.edges.addAll(edges);
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return edges.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= edges.size()) {
            return null;
        }
        RerouteEdge edge = edges.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return m.getData().getStations().get(edge.getTrack().getIndex()).getDescrizione(tipoCodice);
            case 1:
                // An arc on no line reads as a blank.
                Integer idLinea = m.getData().getArcs().get(edge.getArcIndex()).idLinea;
                return idLinea == null ? "" : m.getData().getLines().get(idLinea).getDescrizione(tipoCodice);
            case 2:
                // Labels are rebuilt on each read. The keep and default texts returned below are
                // the same bundle strings used as keys there, so setValueAt can match them again.
                LinkedHashMap<String, TrackChoice> options = buildTrackOptions(edge.getTrack().getIndex());
                autoComboBoxEditor.setItems(rowIndex, columnIndex, new ArrayList(options.keySet()));
                TrackChoice trackChoice = edge.getTrack().getTrack();
                if (trackChoice.isKeep()) {
                    return testi.getString("BulkBulkNewPathTableModel.keepTrack");
                } else if (trackChoice.isDefault()) {
                    return testi.getString("BulkBulkNewPathTableModel.defaultTrack");
                }
                return trackChoice.describe(tipoCodice);
            default:
                return "";
        }
    }

    /**
     * Builds label-to-choice pairs in display order: keep, then default, then the station's tracks
     * sorted by description without regard to case. For example, tracks described 2, 1 and 1A give
     * keep, default, 1, 1A, 2. A null track map leaves only the first two entries.
     */
    private LinkedHashMap<String, TrackChoice> buildTrackOptions(int stationId) {
        LinkedHashMap<String, TrackChoice> options = new LinkedHashMap<>();
        options.put(testi.getString("BulkBulkNewPathTableModel.keepTrack"), TrackChoice.keepTrack());
        options.put(testi.getString("BulkBulkNewPathTableModel.defaultTrack"), TrackChoice.defaultTrack());
        if (m.getData().getStationTracks(stationId) != null) {
            // Case-insensitive keys merge tracks whose descriptions differ only in case, and the
            // last one put is kept. A track whose description equals the keep or default label
            // replaces that entry's choice in its place.
            TreeMap<String, TrackChoice> trackMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (DatiBinario binario : m.getData().getStationTracks(stationId).values()) {
                trackMap.put(binario.getDescrizione(tipoCodice), TrackChoice.ofBinario(binario));
            }
            for (String key : trackMap.keySet()) {
                options.put(key, trackMap.get(key));
            }
        }
        return options;
    }

    void clear() {
        edges.clear();
        fireTableDataChanged();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the track column accepts edits; station and line come from the arc.
        return columnIndex == 2;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return testi.getString("BulkBulkNewPathTableModel.station");
            case 1:
                return testi.getString("BulkBulkNewPathTableModel.viaLine");
            case 2:
                return testi.getString("BulkBulkNewPathTableModel.track");
            default:
                return "";
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // The value must equal one of the option labels exactly. An unknown label, or any column
        // other than the track, leaves the edge untouched and fires no event.
        switch (columnIndex) {
            case 2:
                RerouteEdge edge = edges.get(rowIndex);
                LinkedHashMap<String, TrackChoice> options = buildTrackOptions(edge.getTrack().getIndex());
                for (Map.Entry<String, TrackChoice> entry : options.entrySet()) {
                    if (entry.getKey().equals(aValue)) {
                        // This sets the track on the RoutingStop object itself, so a RerouteEdge
                        // copied with the copy constructor shares the stop and sees the change.
                        edge.getTrack().setTrack(entry.getValue());
                        fireTableDataChanged();
                        return;
                    }
                }
        }
    }
}
