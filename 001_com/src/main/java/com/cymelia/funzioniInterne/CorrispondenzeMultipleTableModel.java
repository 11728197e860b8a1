/*
 * Table model with one row per DatoCorrispondenzaMultipla and four fixed columns: "Stazione
 * arrivo", "Ora arrivo", "Treno arrivo" and "Treno partenza". Each row stores only ids. Every cell
 * is looked up on demand through the InterfacciaOrario's locations and schedules. setDati replaces
 * the rows and orders them with a comparator built from the same interface and code type.
 */
package com.cymelia.funzioniInterne;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.format.TimeFormatter;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class CorrispondenzeMultipleTableModel extends AbstractTableModel {

    private InterfacciaOrario io;
    private List<DatoCorrispondenzaMultipla> listDati;
    private int idTipoCodice;
    private TimeFormatter timeFormatter = new TimeFormatter("HH:mm:ss");

    public CorrispondenzeMultipleTableModel(InterfacciaOrario io) {
        this.io = io;
        this.listDati = new ArrayList<>();
        this.idTipoCodice = 0;
    }

    /**
     * The caller's list is kept and sorted in place rather than copied. idTipoCodice is stored
     * because the sort and column 0 both depend on it.
     */
    void setDati(List<DatoCorrispondenzaMultipla> listDati, int idTipoCodice) {
        this.listDati = listDati;
        this.idTipoCodice = idTipoCodice;
        Collections.sort(listDati, new DatoCorrispondenzaMultiplaComparator(io, idTipoCodice));
    }

    @Override
    public int getRowCount() {
        return this.listDati.size();
    }

    @Override
    public int getColumnCount() {
        // This fixed count must stay in step with the cases in getValueAt and getColumnName.
        return 4;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        DatoCorrispondenzaMultipla dato = this.listDati.get(rowIndex);
        switch (columnIndex) {
            case 0: // localita
                // The location is found by its id, and the description stored under the current
                // idTipoCodice is shown.
                return io.getLocations().getLocationMap().get(dato.getIdLocalita()).mappaDescrizioni.get(idTipoCodice);
            case 1: // orario arrivo
                LinkedList<DatiPercorsoLocalita> listArrivo = io.getSchedules().getPercorso(dato.getIdTrenoArrivo());
                // The arrival time is the oraArrivo of the last stop in the arriving train's
                // route, passed to formatSecondOfDay with the HH:mm:ss pattern.
                return timeFormatter.formatSecondOfDay(listArrivo.getLast().oraArrivo);
            case 2: // treno arrivo
                return io.getSchedules().getNumeroTreno(dato.getIdTrenoArrivo());
            case 3: // treno partenza
                // Both train columns show the train number looked up from the stored train id, not
                // the id itself.
                return io.getSchedules().getNumeroTreno(dato.getIdTrenoPartenza());
            default:
                return null;
        }
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0: // localita
                return "Stazione arrivo";
            case 1: // orario arrivo
                return "Ora arrivo";
            case 2: // treno arrivo
                return "Treno arrivo";
            case 3: // treno partenza
                return "Treno partenza";
            default:
                return "";
        }
    }
}
