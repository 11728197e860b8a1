/*
 * Shows a list of ShortTrackResult2 entries as a read-only six-column Swing table: train numbers,
 * the station at the result's passage, the stations before and after it on the route, and arrival
 * and departure times. Each cell is built when asked for, from the InterfacciaOrario train routes
 * and station map. The model itself keeps only the results and the code type used for station
 * descriptions. setResults and updateTypeName both fire a full data-changed event, so attached
 * views reload every row.
 */
package com.cymelia.timetableChecker;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.format.TimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

public class ShortTrackResults2TableModel extends AbstractTableModel {
    private static final TimeFormatter TIME_FORMAT = new TimeFormatter("HH:mm:ss");
    private final InterfacciaOrario io;
    private IDatiTipoCodice tipoCodice;
    private final ResourceBundle testi;
    private final List<ShortTrackResult2> results = new ArrayList<>();

    public ShortTrackResults2TableModel(InterfacciaOrario io, IDatiTipoCodice tipoCodice, ResourceBundle testi) {
        this.io = io;
        this.tipoCodice = tipoCodice;
        this.testi = testi;
    }

    /**
     * Station names in columns 1 to 3 depend on tipoCodice, so every row must be refreshed, not
     * just one cell.
     */
    void updateTypeName(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
        fireTableDataChanged();
    }

    /**
     * The entries are copied into the model's own list, so later changes to the caller's list do
     * not reach the table.
     */
    void setResults(List<ShortTrackResult2> list) {
        results.clear();
        results.addAll(list);
        fireTableDataChanged();
    }

    public TrenoRiferimento getTrainAt(int row) {
        return results.get(row).getIdTreno();
    }

    @Override
    public int getRowCount() {
        return results.size();
    }

    @Override
    public int getColumnCount() {
        return 6;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ShortTrackResult2 result = results.get(rowIndex);
        // The route is looked up again for every cell; the passage number indexes into it.
        List<DatiPercorsoLocalita> train = io.getTreni().getPercorso(result.getIdTreno());
        // the passage number is 1-based
        DatiPercorsoLocalita node = train.get(result.getPassaggio() - 1);
        switch (columnIndex) {
            case 0:
                return getFullTrainNumber(result.getIdTreno());
            case 1:
                return io.getStazioni().getMappaLocalita().get(node.idLocalita).getDescrizione(tipoCodice);
            case 2:
                // The previous stop is at 0-based index passage - 2; at passage 1 there is none,
                // so the cell is blank.
                return result.getPassaggio() > 1
                        ? io.getStazioni().getMappaLocalita().get(train.get(result.getPassaggio() - 2).idLocalita).getDescrizione(tipoCodice)
                        : "";
            case 3:
                // The next stop is at 0-based index passage; for a 5-stop route, passage 5 is the
                // last stop and gets a blank cell.
                return result.getPassaggio() < train.size()
                        ? io.getStazioni().getMappaLocalita().get(train.get(result.getPassaggio()).idLocalita).getDescrizione(tipoCodice)
                        : "";
            case 4:
                // The time is stored as seconds of the day and shown as HH:mm:ss after the
                // result's day prefix; a missing time gives a blank cell.
                return node.oraArrivo == null ? "" : result.getDayPrefix() + TIME_FORMAT.formatSecondOfDay(node
                                .oraArrivo.intValue());
            case 5:
                return node.oraPartenza == null ? "" : result.getDayPrefix() + TIME_FORMAT.formatSecondOfDay(node
                                .oraPartenza.intValue());
            default:
                return "";
        }
    }

    /**
     * Repeated numbers across number changes are dropped, so 101, 101, 102 becomes "101, 102".
     */
    private String getFullTrainNumber(TrenoRiferimento trainRef) {
        return io.getTreni()
                .getCambiNumero(trainRef)
                .stream()
                .map(numero -> numero.numero)
                .distinct()
                .collect(Collectors.joining(", "));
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
    public String getColumnName(int column) {
        // Header labels come from the resource bundle; an unknown column index gets an empty
        // header.
        switch (column) {
            case 0:
                return testi.getString("MissingTrackResultsTableModel.trainNumber");
            case 1:
                return testi.getString("MissingTrackResultsTableModel.station");
            case 2:
                return testi.getString("MissingTrackResultsTableModel.fromStation");
            case 3:
                return testi.getString("MissingTrackResultsTableModel.toStation");
            case 4:
                return testi.getString("MissingTrackResultsTableModel.arrivalTime");
            case 5:
                return testi.getString("MissingTrackResultsTableModel.departureTime");
        }
        return "";
    }
}
