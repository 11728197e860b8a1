/*
 * Read-only Swing table model that lists unbalanced-connection results, one row per result, in
 * five string columns: train numbers, station, track, earliest arrival and latest departure. Cell
 * values are computed on each request by looking up train and network data through the
 * InterfacciaOrario. Station and track names depend on the current code type, so changing either
 * the results or the code type fires a full data change for the view to redraw.
 */
package com.cymelia.timetableChecker;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.format.TimeFormatter;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

public class UnbalancedConnectionsCheckResultsTableModel extends AbstractTableModel {

    private static final TimeFormatter TIME_FORMAT = new TimeFormatter("HH:mm:ss");
    private InterfacciaOrario io;
    private ResourceBundle testi;
    private IDatiTipoCodice tipoCodice;
    private List<UnbalancedConnectionCheckResult> results;

    public UnbalancedConnectionsCheckResultsTableModel(InterfacciaOrario io, ResourceBundle testi, IDatiTipoCodice tipoCodice) {
        this.io = io;
        this.testi = testi;
        this.tipoCodice = tipoCodice;
        this.results = new ArrayList<>();
    }

    void setResults(List<UnbalancedConnectionCheckResult> results) {
        // Keeps the given list itself rather than a copy and reads rows from it on every call, so
        // later changes to that list reach the view only after another table event.
        this.results = results;
        fireTableDataChanged();
    }

    public List<UnbalancedConnectionCheckResult> getResults() {
        return results;
    }

    void setTipoCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
        // Station and track descriptions in columns 1 and 2 are rendered with this code type, so
        // all rows are refreshed.
        fireTableDataChanged();
    }

    public Collection<TrenoRiferimento> getTrainAt(int index) {
        return results.get(index).getIdTreni();
    }

    @Override
    public int getRowCount() {
        return results.size();
    }

    @Override
    public int getColumnCount() {
        // Must match the cases in getValueAt and getColumnName, which both handle columns 0 to 4.
        return 5;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        UnbalancedConnectionCheckResult res = results.get(rowIndex);
        switch (columnIndex) {
            case 0:
                // Maps each passage to the train number it carries at that passage and drops
                // repeats, so several passages of one number show once, e.g. "123, 125".
                return res.getTreniPassaggi().stream()
                        .map(tp -> io.getTrainData().getNumeroTrenoAPassaggio(tp.getIDTreno(), tp.getPassaggio()))
                        .distinct()
                        .collect(Collectors.joining(", "));

            case 1:
                return io.getNetworkData().getStations().get(res.getIdLocalita()).getDescrizione(tipoCodice);

            case 2:
                Integer idBinario = res.getIdBinario();
                if (idBinario != null) {
                    return io.getNetworkData().getTracks(res.getIdLocalita()).get(idBinario).getDescrizione(tipoCodice);
                } else {
                    return "";
                }
            case 3:
                // Passage numbers are 1-based, so passage 3 reads path entry 2; the earliest
                // non-null arrival among all passages is shown with the day prefix, or an empty
                // string when no passage has an arrival.
                return res.getTreniPassaggi().stream()
                        .map(tp -> io.getTrainData().getPath(tp.getIDTreno()).get(tp.getPassaggio() - 1))
                        .filter(l -> l.oraArrivo != null)
                        .map(l -> l.oraArrivo)
                        .min(Comparator.naturalOrder())
                        .map(i -> res.getDayPrefix() + TIME_FORMAT.formatSecondOfDay(i))
                        .orElse("");

            case 4:
                // Mirrors column 3 using departure times and keeping the latest one, giving the
                // time the last train of the group leaves.
                return res.getTreniPassaggi().stream()
                        .map(tp -> io.getTrainData().getPath(tp.getIDTreno()).get(tp.getPassaggio() - 1))
                        .filter(l -> l.oraPartenza != null)
                        .map(l -> l.oraPartenza)
                        .max(Comparator.naturalOrder())
                        .map(i -> res.getDayPrefix() + TIME_FORMAT.formatSecondOfDay(i))
                        .orElse("");
            default:
                return "";
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return testi.getString("UnbalancedConnectionsCheckResultsTableModel.trainNumbers");

            case 1:
                return testi.getString("UnbalancedConnectionsCheckResultsTableModel.station");

            case 2:
                return testi.getString("UnbalancedConnectionsCheckResultsTableModel.track");

            case 3:
                return testi.getString("UnbalancedConnectionsCheckResultsTableModel.arrivalTime");

            case 4:
                return testi.getString("UnbalancedConnectionsCheckResultsTableModel.departureTime");

            default:
                return "";
        }
    }

}
