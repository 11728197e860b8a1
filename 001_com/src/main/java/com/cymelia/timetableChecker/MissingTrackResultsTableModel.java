/*
 * Shows a list of train-and-stop results as a read-only Swing table with six string columns.
 * setResults fills the rows, and updateTypeName switches how station descriptions are rendered;
 * both refresh the whole table. Each cell is computed when asked: it looks up the train's route,
 * finds the stop at the result's position, and reads the station names, neighbouring stops and
 * times through the timetable interface. Column headers come from the resource bundle.
 */
package com.cymelia.timetableChecker;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.format.TimeFormatter;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.table.AbstractTableModel;

public class MissingTrackResultsTableModel extends AbstractTableModel {

    /**
     * Renders arrival and departure times, which are stored as seconds of the day.
     */
    private static final TimeFormatter TIME_FORMAT = new TimeFormatter("HH:mm:ss");

    private final InterfacciaOrario io;
    /**
     * Not final because updateTypeName swaps it at runtime.
     */
    private IDatiTipoCodice tipoCodice;
    private final ResourceBundle testi;

    /**
     * Owned copy of the rows; setResults copies the caller's elements into it instead of keeping
     * the caller's list.
     */
    private final List<MissingTrackResult> results = new ArrayList<>();
    
    public MissingTrackResultsTableModel(InterfacciaOrario io, IDatiTipoCodice tipoCodice, ResourceBundle testi) {
        this.io = io;
        this.tipoCodice = tipoCodice;
        this.testi = testi;
    }

    /**
     * Station columns depend on this value, so every cell is redrawn.
     */
    void updateTypeName(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
        fireTableDataChanged();
    }

    void setResults(List<MissingTrackResult> list) {
        results.clear();
        results.addAll(list);
        fireTableDataChanged();
    }

    /**
     * The row must lie in 0..getRowCount()-1, or the list throws IndexOutOfBoundsException.
     */
    public TrenoRiferimento getTrainAt(int row) {
        return results.get(row).getIdTreno();
    }

    @Override
    public int getRowCount() {
        return results.size();
    }

    @Override
    public int getColumnCount() {
        // Must stay in step with the cases handled in getValueAt and getColumnName.
        return 6;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        MissingTrackResult result = results.get(rowIndex);
        
        // The route is fetched again for every cell request, with no caching. The position is
        // 1-based, so position 3 reads list index 2.
        List<DatiPercorsoLocalita> percorso = io.getTimetable().getPercorso(result.getIdTreno());
        DatiPercorsoLocalita currentStop = percorso.get(result.getPassaggio() - 1);
        
        switch (columnIndex) {
            case 0: // nome treno
                return getFullTrainNumber(result.getIdTreno());
            case 1: // stazione
                return io.getNetwork().getLocalita().get(currentStop.idLocalita).getDescrizione(tipoCodice);
            case 2: // stazione precedente
                DatiLocalita prevStop = null;
                // The first stop, position 1, has no previous stop and shows an empty cell.
                // Otherwise, position 3 reads index 1.
                if (result.getPassaggio() > 1) {
                    DatiPercorsoLocalita point = percorso.get(result.getPassaggio() - 2);
                    prevStop = io.getNetwork().getLocalita().get(point.idLocalita);

                    return prevStop.getDescrizione(tipoCodice);
                }
                return "";
            case 3: // stazione successiva
                DatiLocalita nextStop = null;
                // On a route of 4 stops, position 3 reads index 3 as the next stop. Position 4,
                // the last stop, shows an empty cell.
                if (result.getPassaggio() < percorso.size()) {
                    DatiPercorsoLocalita point = percorso.get(result.getPassaggio());
                    nextStop = io.getNetwork().getLocalita().get(point.idLocalita);
                    return nextStop.getDescrizione(tipoCodice);
                }
                return "";
            case 4: // orario di arrivo
                // A missing time shows as an empty cell. Otherwise the day prefix goes before the
                // formatted time.
                return currentStop.oraArrivo == null ? "" : result.getDayPrefix() + TIME_FORMAT.formatSecondOfDay(currentStop.oraArrivo);
            case 5: // orario di partenza
                return currentStop.oraPartenza == null ? "" : result.getDayPrefix() + TIME_FORMAT.formatSecondOfDay(currentStop.oraPartenza);
            default:
                return "";
        }
    }

    private String getFullTrainNumber(TrenoRiferimento trenoOrigine) {

        // Joins the distinct numbers the train carries, in stream order. For example, 101, 101,
        // 102 becomes "101, 102".
        Stream<DatiCambioNumero> stream = io
                .getTimetable().getCambiNumero(trenoOrigine)
                .stream();
        
        return stream.map(numeroTreno -> numeroTreno.numero)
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

    /**
     * Header texts come from the bundle; a missing key makes ResourceBundle throw
     * MissingResourceException.
     */
    @Override
    public String getColumnName(int column) {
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
            default:
                return "";
        }
    }
    
}
