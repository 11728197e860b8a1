/*
 * Presents a list of secondary delays as a seven-column table: causing train number, its departure
 * date, arrival or departure, delay amount, start time, end time and cause, with headers and
 * labels drawn from the given text bundle. Cells are computed on demand from each row's
 * RitardoSecondario, and since the model keeps the list it was given by reference rather than
 * copying it, the row count and cells follow that list's current contents. Cells are not editable,
 * as AbstractTableModel reports by default.
 */
package com.cymelia.ritardisecondari.analisiFine;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.format.TimeFormatter;
import com.cymelia.ritardisecondari.RitardoSecondario;

import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class AnalisiRitardiSecondariTableModel extends AbstractTableModel {

    private final MainWindowController dataStore;
    private final InterfacciaOrario timetable;
    private final ResourceBundle testi;
    private final List<RitardoSecondario> ritardiSecondari;
    private final TimeFormatter timeFormatter = new TimeFormatter("HH:mm:ss");

    public AnalisiRitardiSecondariTableModel(MainWindowController dataStore, InterfacciaOrario timetable,
            ResourceBundle testi, List<RitardoSecondario> ritardiSecondari) {
        super();
        this.dataStore = dataStore;
        this.timetable = timetable;
        this.testi = testi;
        this.ritardiSecondari = ritardiSecondari;
    }

    @Override
    public int getRowCount() {
        return ritardiSecondari.size();
    }

    @Override
    public int getColumnCount() {
        // Fixed at seven; getColumnName and getValueAt return an empty string for any index
        // outside 0 to 6.
        return 7;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return testi.getString("AnalisiRitardiSecondariTableModel.numeroTrenoCausaRitardo");
            case 1:
                return testi.getString("AnalisiRitardiSecondariTableModel.dataPartenzaTrenoCausaRitardo");
            case 2:
                return testi.getString("AnalisiRitardiSecondariTableModel.arrivoPartenza");
            case 3:
                return testi.getString("AnalisiRitardiSecondariTableModel.ritardoSecondario");
            case 4:
                return testi.getString("AnalisiRitardiSecondariTableModel.oraInizio");
            case 5:
                return testi.getString("AnalisiRitardiSecondariTableModel.oraFine");
            case 6:
                return testi.getString("AnalisiRitardiSecondariTableModel.causaRitardoSecondario"); // causa
            default:
                return "";
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Column 1 is a Date, so the row sorter and the date renderer treat it
        // chronologically; column 3 is an Integer, sorted numerically; every other column is typed as String.
        if (column == 1) {
            return Date.class;
        }
        if (column == 3) {
            return Integer.class;
        }
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // The row index is in model order; the sorter in the frame converts view rows before
        // calling this.
        RitardoSecondario rs = ritardiSecondari.get(row);
        switch (column) {
            case 0:
                // Shows the number of the train causing the delay, not the delayed train.
                return timetable.getTreni().getNumeroTreno(rs.getIDTrenoSecondario());
            case 1:
                // The causing train's departure day is turned into a Date through the scenario,
                // matching the class declared for this column.
                return dataStore.scenario.dataDaGiornata(rs.getGiornataPartenzaTrenoCausaRitardo());
            case 2:
                return rs.isRitardoArrivo()
                        ? testi.getString("AnalisiRitardiSecondariTableModel.ritardoArrivo")
                        : testi.getString("AnalisiRitardiSecondariTableModel.ritardoPartenza");
            case 3:
                // A null delay is shown as 0, so the column always yields an Integer and sorts
                // numerically.
                return rs.getRitardoSecondario() == null ? 0 : rs.getRitardoSecondario();
            case 4:
                return timeFormatter.formatSecondOfDay(rs.getPosizioneRitardo());
            case 5:
                // The end time is the start position plus the delay, a null delay counting as 0; a
                // start of 3600 with a delay of 120 gives 3720 before formatting.
                return timeFormatter.formatSecondOfDay(rs.getPosizioneRitardo()
                        + (rs.getRitardoSecondario() == null ? 0 : rs.getRitardoSecondario()));
            case 6:
                // Each of the five known causes maps to its own text key; any other cause leaves
                // the cell empty.
                switch (rs.getCausaRitardo()) {
                    case RITARDO_ARCO_INUTILIZZO:
                        return testi.getString("AnalisiRitardiSecondariTableModel.ritardoInutilizzoArco");
                    case RITARDO_ARCO_SEPARAZIONE:
                        return testi.getString("AnalisiRitardiSecondariTableModel.ritardoSeparazioneArco");
                    case RITARDO_BINARIO:
                        return testi.getString("AnalisiRitardiSecondariTableModel.ritardoUsoBinario");
                    case RITARDO_CORRISPONDENTE:
                        return testi.getString("AnalisiRitardiSecondariTableModel.ritardoCorrispondenza");
                    case RITARDO_INCOMPATIBILITA:
                        return testi.getString("AnalisiRitardiSecondariTableModel.ritardoPercorsoIncompatibile");
                    default:
                        return "";
                }
        }
        return "";
    }

}
