/*
 * Presents running-time check results as a read-only table, one row per EdgeCheckResult; each row
 * is the leg between stop daPassaggio-1 and stop daPassaggio of a train's path. Cells are computed
 * on demand from the train's path and location data in the timetable interface, so nothing is
 * cached beyond the result list. The columns are train number, from station, departure, to
 * station, arrival and running time in seconds. Setters replace the results or the code type and
 * fire a full data change so views redraw.
 */
package com.cymelia.timetableChecker;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.format.TimeFormatter;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

public class RunningTimeCheckResultsTableModel extends AbstractTableModel {

    /**
     * Formats second-of-day values as hours:minutes:seconds.
     */
    private static final TimeFormatter TIME_FORMAT = new TimeFormatter("HH:mm:ss");
    
    private InterfacciaOrario ioHandler;
    private ResourceBundle testi;
    private List<EdgeCheckResult> results;
    
    private IDatiTipoCodice tipoCodice;
    
    public RunningTimeCheckResultsTableModel(InterfacciaOrario ioHandler, ResourceBundle testi, IDatiTipoCodice tipoCodice) {
        this.ioHandler = ioHandler;
        this.testi = testi;
        this.tipoCodice = tipoCodice;
        this.results = new ArrayList<>();
    }
    
    /**
     * Stores the list reference as given, not a copy.
     */
    void setResults(List<EdgeCheckResult> results) {
        this.results = results;
        fireTableDataChanged();
    }
    
    public List<EdgeCheckResult> getResults() {
        return results;
    }
    
    /**
     * Station description columns depend on the code type, so all rows are redrawn.
     */
    void setTipoCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
        fireTableDataChanged();
    }
    
    public TrenoRiferimento getTrainAt(int rowIndex) {
        return results.get(rowIndex).getIdTreno();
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
        EdgeCheckResult result = results.get(rowIndex);
        switch (columnIndex) {
            case 0: return getFullTrainNumber(result.getIdTreno());
            case 1: {
                Integer idLocalita = ioHandler.getPercorsiData().getPercorso(result.getIdTreno()).get(result.getDaPassaggio() - 1).idLocalita;
                DatiLocalita localita = ioHandler.getLocalitaData().getLocalita().get(idLocalita);
                return localita.getDescrizione(tipoCodice);
            }
            case 2: {
                int oraPartenza = ioHandler.getPercorsiData().getPercorso(result.getIdTreno()).get(result.getDaPassaggio() - 1).oraPartenza;
                return result.getDayPrefix() + TIME_FORMAT.formatSecondOfDay(oraPartenza);
            }
            case 3: { 
                Integer idLocalita = ioHandler.getPercorsiData().getPercorso(result.getIdTreno()).get(result.getDaPassaggio()).idLocalita;
                DatiLocalita localita = ioHandler.getLocalitaData().getLocalita().get(idLocalita);
                return localita.getDescrizione(tipoCodice);           
            }
            case 4: {
                int oraArrivo = ioHandler.getPercorsiData().getPercorso(result.getIdTreno()).get(result.getDaPassaggio()).oraArrivo;
                return result.getDayPrefix() + TIME_FORMAT.formatSecondOfDay(oraArrivo);
            }
            case 5: {
                List<DatiPercorsoLocalita> path = ioHandler.getPercorsiData().getPercorso(result.getIdTreno());
                DatiPercorsoLocalita dplToIndex = path.get(result.getDaPassaggio());
                DatiPercorsoLocalita dplFromIndex = path.get(result.getDaPassaggio() - 1);
                // Running time in seconds: arrival at the to-stop minus departure from the
                // from-stop, e.g. 3900-3600 = 300. A midnight crossing adds one day.
                int runningTime = dplToIndex.oraArrivo - dplFromIndex.oraPartenza;
                if (runningTime < 0) {
                    runningTime += 24 * 60 * 60;
                }
                return runningTime;
            }
            default: return "";
        }
    }
    
    /**
     * Joins the distinct numbers across the train's number changes, e.g. "1234, 1235", or a single
     * number when it never changes.
     */
    private String getFullTrainNumber(final TrenoRiferimento idRiferimento) {
        return ioHandler.getPercorsiData().getCambiNumero(idRiferimento).stream()
                .map(v -> v.numero)
                .distinct()
                .collect(Collectors.joining(", "));
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return (columnIndex == 5) ? Integer.class : String.class;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0: return testi.getString("RunningTimeCheckResultsTableModel.trainNumber");
            case 1: return testi.getString("RunningTimeCheckResultsTableModel.fromStation");
            case 2: return testi.getString("RunningTimeCheckResultsTableModel.fromTime");
            case 3: return testi.getString("RunningTimeCheckResultsTableModel.toStation");
            case 4: return testi.getString("RunningTimeCheckResultsTableModel.toTime");
            case 5: return testi.getString("RunningTimeCheckResultsTableModel.runningTime");
            default: return "";
        }
    }
}
