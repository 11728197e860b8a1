/*
 * Presents edge speed check results as a read-only Swing table with six columns: train numbers,
 * departure station and time, arrival station and time, and average speed. Each row stores only an
 * EdgeCheckResult. Every cell is recomputed on demand by looking up the train's path and the
 * network through the InterfacciaOrario handler. Station names follow the current IDatiTipoCodice,
 * and both setters tell listeners that all rows changed.
 */
package com.cymelia.timetableChecker;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.format.TimeFormatter;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

public class EdgeSpeedCheckResultsTableModel extends AbstractTableModel {

    /**
     * Path times are held as seconds of the day. Days beyond the first appear only through the
     * result's prefix, so a leg on day 1 at 3600 s shows as "1d:01:00:00".
     */
    private static final TimeFormatter TIME_FORMAT=new TimeFormatter("HH:mm:ss");
    
    private InterfacciaOrario ioHandler;
    private ResourceBundle testi;
    private IDatiTipoCodice tipoCodice;
    private List<EdgeCheckResult> results;

    public EdgeSpeedCheckResultsTableModel(InterfacciaOrario ioHandler, ResourceBundle testi, IDatiTipoCodice tipoCodice) {
        this.ioHandler = ioHandler;
        this.testi = testi;
        this.tipoCodice = tipoCodice;
        this.results = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    void setResults(List<EdgeCheckResult> results) {
        this.results = results;
        fireTableDataChanged();
    }
    
    /**
     * A read-only view over the live list, not a snapshot.
     */
    List<EdgeCheckResult> getResults() {
        return Collections.unmodifiableList(results);
    }
    
    /**
     * row is a model index, so a caller working with a sorted table view must convert its view row
     * first.
     */
    public TrenoRiferimento getTrainAt(int row){
        EdgeCheckResult res = results.get(row);
        return res.getIdTreno();
    }

    void setTipoCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
        fireTableDataChanged();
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
        // Columns 1 and 2 read the departure entry at daPassaggio-1, and columns 3 and 4 read the
        // arrival entry at daPassaggio. The path is fetched again for each cell.
        EdgeCheckResult res = results.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return getFullTrainNumber(res.getIdTreno());
            case 1:
                DatiPercorsoLocalita fp = ioHandler.getTrains().getPercorso(res.getIdTreno()).get(res.getDaPassaggio() - 1);
                return ioHandler.getNetwork().getLocalita().get(fp.idLocalita).getDescrizione(tipoCodice);
            case 2:
                fp = ioHandler.getTrains().getPercorso(res.getIdTreno()).get(res.getDaPassaggio()-1);
                return res.getDayPrefix() + TIME_FORMAT.formatSecondOfDay(fp.oraPartenza);
            case 3:
                fp = ioHandler.getTrains().getPercorso(res.getIdTreno()).get(res.getDaPassaggio());
                return ioHandler.getNetwork().getLocalita().get(fp.idLocalita).getDescrizione(tipoCodice);
            case 4:
                fp = ioHandler.getTrains().getPercorso(res.getIdTreno()).get(res.getDaPassaggio());
                return res.getDayPrefix() + TIME_FORMAT.formatSecondOfDay(fp.oraArrivo);
            case 5:
                List<DatiPercorsoLocalita> path = ioHandler.getTrains().getPercorso(res.getIdTreno());
                float totTime=0;
                // The edge length comes from the departure entry's arc. For example, a 6000 m edge
                // left at 36000 s and reached at 36300 s gives 3.6*6000/300 = 72. A zero running
                // time makes the float division yield Infinity instead of throwing.
                totTime += path.get(res.getDaPassaggio()).oraArrivo-path.get(res.getDaPassaggio()-1).oraPartenza;
                // metri/secondi convertiti in km/h
                return 3.6f*ioHandler.getNetwork().getArchi().get(path.get(res.getDaPassaggio()-1).datiPercorsoArco.idArco).lunghezza/totTime;
            default:
                return "";
        }
    }

    /**
     * Joins the train's numbers from its number changes with ", ". distinct keeps only the first
     * occurrence of each, so numbers 123, 456, 123 show as "123, 456".
     */
    private String getFullTrainNumber(TrenoRiferimento idTreno) {
        return ioHandler.getTrains().getCambiNumero(idTreno).stream()
                .map(num -> num.numero)
                .distinct()
                .collect(Collectors.joining(", "));
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Column 5 reports Float so a JTable can render and sort speeds as numbers; getValueAt returns
     * a boxed float there.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 5:
                return Float.class;
        }
        return String.class;
    }

    /**
     * Column labels come from the bundle. Out-of-range columns get an empty name, matching
     * getValueAt.
     */
    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return testi.getString("EdgeSpeedCheckResultsTableModel.trainNumber");
            case 1:
                return testi.getString("EdgeSpeedCheckResultsTableModel.fromStation");
            case 2:
                return testi.getString("EdgeSpeedCheckResultsTableModel.fromTime");
            case 3:
                return testi.getString("EdgeSpeedCheckResultsTableModel.toStation");
            case 4:
                return testi.getString("EdgeSpeedCheckResultsTableModel.toTime");
            case 5:
                return testi.getString("EdgeSpeedCheckResultsTableModel.speed");
            default:
                return "";
        }
    }
}
