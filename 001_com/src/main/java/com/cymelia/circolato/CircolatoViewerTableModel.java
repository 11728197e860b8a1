/*
 * Presents per-day circulation rows as a four-column Swing table: train number, day as a date,
 * arrival delta and departure delta. The row list is assigned directly by the loading worker,
 * which then fires a data change; until that happens the table reports zero rows. Train numbers
 * are looked up by id through interfacciaOrario and cached per id. Day offsets become dates
 * relative to the start of the scenario held by trenoBase.
 */
package com.cymelia.circolato;

import com.cymelia.editor.MainWindowController;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class CircolatoViewerTableModel extends AbstractTableModel {

    private InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi;
    private MainWindowController trenoBase;
    private SimpleDateFormat sdf;
    private DBConnector con;
    /**
     * Maps each train id to its displayed number and is filled lazily by getValueAt. Null results
     * are stored too, so an unknown id scans the train list only once.
     */
    private Map<Integer, String> mapNumeroTreno;
    /**
     * This field is package-visible and assigned from outside. Null means nothing has been loaded
     * yet: getRowCount then reports 0 and getValueAt returns an empty string.
     */
    protected List<DatiCircolatoPassaggioGiornata> listaDatiCircolato;

    public CircolatoViewerTableModel(InterfacciaOrario interfacciaOrario, ResourceBundle testi, MainWindowController trenoBase, DBConnector con) {
        this.interfacciaOrario = interfacciaOrario;
        this.testi = testi;
        this.trenoBase = trenoBase;
        this.con = con;
        sdf = new SimpleDateFormat("dd/MM/yyyy");
        mapNumeroTreno = new HashMap<>();
    }

    @Override
    public int getRowCount() {
        if (listaDatiCircolato == null) {
            return 0;
        }
        return listaDatiCircolato.size();
    }

    @Override
    public int getColumnCount() {
        // This count must match the cases in getColumnName, getColumnClass and getValueAt. Any
        // index past 3 yields "error" or String.class.
        return 4;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return testi.getString("CircolatoViewer.numeroTreno");
            case 1:
                return testi.getString("CircolatoViewer.giornata");
            case 2:
                return testi.getString("CircolatoViewer.deltaArrivo");
            case 3:
                return testi.getString("CircolatoViewer.deltaPartenza");
            default:
                return "error";
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                // The delta columns are declared Integer so the table handles them as numbers
                // rather than as text.
                return Integer.class;
            case 3:
                return Integer.class;
            default:
                return String.class;
        }
    }

    /**
     * Scans every train for one with a matching id and returns null if none matches; getValueAt
     * shows that null as "error".
     */
    String getNumeroTreno(int idTreno) {
        for (TrenoRiferimento t : interfacciaOrario.getGestoreTreni().getTreni()) {
            if (idTreno == t.getIDTreno()) {
                return interfacciaOrario.getGestoreTreni().getNumeroTreno(t);
            }
        }

        return null;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (listaDatiCircolato == null) {
            return "";
        }
        // An out-of-range row gives the text "error" instead of throwing an exception.
        if (rowIndex < 0 || rowIndex >= listaDatiCircolato.size()) {
            return "error";
        }

        DatiCircolatoPassaggioGiornata row = listaDatiCircolato.get(rowIndex);
        switch (columnIndex) {
            case 0:
                String numeroTreno = null;
                // This uses containsKey rather than checking the result of get for null, so ids
                // already cached as null are not looked up again.
                if (mapNumeroTreno.containsKey(row.idTreno)) {
                    numeroTreno = mapNumeroTreno.get(row.idTreno);
                } else {
                    numeroTreno = getNumeroTreno(row.idTreno);
                    mapNumeroTreno.put(row.idTreno, numeroTreno);
                }

                if (numeroTreno == null) {
                    return "error";
                }
                return numeroTreno;
            case 1:
                // The row's giornata is a day offset; DateUtils2.addDays applies it to the
                // scenario start, and the result is formatted as day/month/four-digit year.
                Date d = DateUtils2.addDays(trenoBase.scenario.dataInizio, row.giornata);
                return sdf.format(d);
            case 2:
                // A missing delta stays null, so the cell has no value rather than showing zero.
                if (row.scostamentoArrivo == null) {
                    return null;
                }
                return row.scostamentoArrivo;
            case 3:
                if (row.scostamentoPartenza == null) {
                    return null;
                }
                return row.scostamentoPartenza;
            default:
                return "error";
        }
    }

    /**
     * Maps a row index to its data row and returns null for an out-of-range index such as -1.
     */
    public DatiCircolatoPassaggioGiornata getDatiCircolato(int row) {
        if (row < 0 || row >= listaDatiCircolato.size()) {
            return null;
        }
        return listaDatiCircolato.get(row);
    }

}
