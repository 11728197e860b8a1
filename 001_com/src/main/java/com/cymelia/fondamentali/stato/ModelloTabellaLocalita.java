/*
 * Keeps the rows of a station table and answers, by station id or over all rows, which of the
 * arrival, departure and stop flags are set. The table shows four columns, a name and three
 * Boolean check boxes, while every row also carries the id at index 4 for the lookups. setRows and
 * setDati replace all rows and notify listeners, and edits from the table come back through
 * setValueAt.
 */
package com.cymelia.fondamentali.stato;

import com.cymelia.main.TrenoMain;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Station selection of the statistics windows: one row per station, holding its name, the
 * arrivals, departures and stops flags (columns 1 to 3, editable) and, not shown, the station id.
 */
public class ModelloTabellaLocalita extends AbstractTableModel {

    private static final int ARRIVI = 1;
    private static final int PARTENZE = 2;
    private static final int FERMATE = 3;
    private static final int ID = 4;

    /**
     * Each row must hold at least five values, index 0 to 4, because the lookups read index 4 even
     * though only four columns are shown.
     */
    private final List<List<Object>> righe = new ArrayList<>();
    private final String[] colonne;

    public ModelloTabellaLocalita() {
        ResourceBundle testi = ResourceBundle.getBundle("com.cymelia.fondamentali.testi", TrenoMain.lingua);
        colonne = new String[]{testi.getString("ModelloTabellaLocalita.localita"), testi.getString("ModelloTabellaLocalita.arrivi"),
            testi.getString("ModelloTabellaLocalita.partenze"), testi.getString("ModelloTabellaLocalita.fermate")};
    }

    /** Each row: name, arrivals, departures and stops flags, station id. */
    public void setRows(List<? extends List> dati) {
        righe.clear();
        for (List<?> riga : dati) {
            // Each row is copied, so setValueAt changes this model's lists and not the caller's.
            righe.add(new ArrayList<>(riga));
        }
        fireTableDataChanged();
    }

    public void setDati(List<? extends List> dati) {
        setRows(dati);
    }

    @Override
    public int getRowCount() {
        return righe.size();
    }

    @Override
    public int getColumnCount() {
        return colonne.length;
    }

    @Override
    public String getColumnName(int column) {
        return colonne[column];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Boolean for columns 1 to 3 makes JTable draw and edit those cells as check boxes.
        return columnIndex == 0 ? String.class : Boolean.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex > 0;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return righe.get(rowIndex).get(columnIndex);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // The value is stored exactly as the editor gives it; only Boolean.TRUE later counts as
        // set.
        righe.get(rowIndex).set(columnIndex, aValue);
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    public int getLocalitaCount() {
        return righe.size();
    }

    public int getNumeroLinee() {
        return righe.size();
    }

    public int getQueryCount() {
        return righe.size();
    }

    public boolean containsLocalita(int idLocalita) {
        return riga(idLocalita) != null;
    }

    /** @return the station ids, in table order */
    public List<Integer> getLinee() {
        List<Integer> ids = new ArrayList<>();
        for (List<Object> riga : righe) {
            ids.add((Integer) riga.get(ID));
        }
        return ids;
    }

    public LinkedList<String> getNomiStazioni() {
        LinkedList<String> nomi = new LinkedList<>();
        for (List<Object> riga : righe) {
            nomi.add((String) riga.get(0));
        }
        return nomi;
    }

    public boolean isArrivo(int idLocalita) {
        // This and the other per-station checks return false for a station that is not in the
        // table.
        return flag(riga(idLocalita), ARRIVI);
    }

    public boolean isPartenza(int idLocalita) {
        return flag(riga(idLocalita), PARTENZE);
    }

    public boolean isFermata(int idLocalita) {
        return flag(riga(idLocalita), FERMATE);
    }

    public boolean isSosta(int idLocalita) {
        return isFermata(idLocalita);
    }

    public boolean isArriviSelezionati() {
        return !selezionate(ARRIVI).isEmpty();
    }

    public boolean isPartenzeSelezionate() {
        return !selezionate(PARTENZE).isEmpty();
    }

    public boolean isSosteSelezionate() {
        return !selezionate(FERMATE).isEmpty();
    }

    /** @return the names of the stations whose arrivals are chosen */
    public List<String> getArriviSelezionati() {
        return selezionate(ARRIVI);
    }

    public List<String> getPartenzeSelezionate() {
        return selezionate(PARTENZE);
    }

    public List<String> getFermateSelezionate() {
        return selezionate(FERMATE);
    }

    /** @return how many flags are set in all: one result row each */
    public int getNumeroRigheSelezionate() {
        // For example, station A with arrivals and departures plus station B with stops gives 3.
        return selezionate(ARRIVI).size() + selezionate(PARTENZE).size() + selezionate(FERMATE).size();
    }

    private List<Object> riga(int idLocalita) {
        for (List<Object> riga : righe) {
            // Rows whose id is not an Integer are skipped. With duplicate ids the first row wins,
            // and an unknown id gives null.
            if (riga.get(ID) instanceof Integer && (Integer) riga.get(ID) == idLocalita) {
                return riga;
            }
        }
        return null;
    }

    private static boolean flag(List<Object> riga, int colonna) {
        // A null row, meaning an unknown station, or a null or false cell counts as not set.
        return riga != null && Boolean.TRUE.equals(riga.get(colonna));
    }

    private List<String> selezionate(int colonna) {
        List<String> nomi = new ArrayList<>();
        // Names come back in table order, one for each row that has the flag set.
        for (List<Object> riga : righe) {
            if (flag(riga, colonna)) {
                nomi.add((String) riga.get(0));
            }
        }
        return nomi;
    }
}
