/*
 * Holds one row per requested station name, with three text columns: the name itself, the locality
 * proposed for it (the only editable column) and an "X" when the two differ, ignoring case and
 * surrounding spaces. Proposals come from aggiornaSelezioni, which scores every locality name of
 * the current code type with FixDati.countSameStartString and keeps the best match. stazioni and
 * selezioni are parallel lists, where index i of each belongs to row i. getNomiConfermati turns
 * them into a map, and trySet overwrites single rows with file data.
 */
package com.cymelia.compliancycheck;

import com.cymelia.database.InterfacciaOrario;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class FixDatiTableModel extends AbstractTableModel {

    public FixDatiTableModel(ResourceBundle testi,
            InterfacciaOrario interfacciaOrario,
            Set<String> nomiStazioni, int idTipoCodice) {
        super();
        this.testi = testi;
        this.interfacciaOrario = interfacciaOrario;
        // Rows follow the iteration order of the given set, and since a set holds no duplicates,
        // each name fills exactly one row.
        stazioni = new LinkedList<>(nomiStazioni);
        selezioni = new LinkedList<>();
        this.idTipoCodice = idTipoCodice;
        aggiornaSelezioni(idTipoCodice);
    }

    /**
     * Metodo per aggiornare la colonna delle selezioni quando viene cambiato il
     * tipo di codice
     */
    public void aggiornaSelezioni(int idTipoCodice) {
        // Recomputes every proposal, so values from user edits or from a file are lost.
        this.idTipoCodice = idTipoCodice;
        Map<String, ?> nomiLocalita
                = interfacciaOrario.getGestoreLocalita().getMappaLocalita(idTipoCodice);
        selezioni.clear();
        for (String stazioneRichiesta : stazioni) {
            String stazioneProposta = "";
            int maxSize = 0, index = 0;
            List<String> nomiLocalitaList = new LinkedList<>();
            nomiLocalitaList.addAll(nomiLocalita.keySet());
            nomiLocalitaList.sort(String.CASE_INSENSITIVE_ORDER);
            for (String nomeStazione : nomiLocalitaList) {
                int stringSize
                        = FixDati.countSameStartString(nomeStazione, stazioneRichiesta);
                // The strict comparison keeps the first best candidate in case-insensitive order
                // on a tie, and with no shared prefix the proposal stays empty. Example: for
                // "Bologna", "Bologna C.le" scores 7 and "Bolzano" 3.
                if (stringSize > maxSize) {
                    maxSize = stringSize;
                    stazioneProposta = nomeStazione;
                }
                index++;
            }
            selezioni.add(stazioneProposta);
        }
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return stazioni.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (col) {
            case 0:
                //colonna con nomi stazioni
                return row < stazioni.size() ? stazioni.get(row) : "";
            case 1:
                //colonna con nomi stazioni proposti
                return row < stazioni.size() ? selezioni.get(row) : "";
            // Example: "Roma " against "roma" gives "", and "Roma" against an empty proposal gives
            // "X".
            case 2:
                //colonna per segnalare differenze
                return row < stazioni.size()
                        ? (stazioni.get(row).trim()
                        .equalsIgnoreCase(selezioni.get(row).trim()) ? "" : "X") : "";
        }
        return "";
    }

    @Override
    public void setValueAt(Object obj, int row, int col) {

        if (row < stazioni.size()) {
            switch (col) {
                case 1:
                    //colonna con nomi stazioni proposti (modificabile
                    //dall'utente)
                    selezioni.set(row, obj.toString());
                    break;
                default:
            }
        }
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return testi.getString("CompliancyCheck.Stazione");
            case 1:
                return testi.getString("CompliancyCheck.Corrispondenza");
            case 2:
                return testi.getString("CompliancyCheck.Diversi");
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        switch (col) {
            case 1:
                return true;
        }
        return false;
    }

    Map<String, String> getNomiConfermati() {
        Map<String, String> out = new HashMap<>();
        // Keys are the requested names and values the chosen localities, which may be empty when
        // nothing matched.
        for (int i = 0; i < Math.min(stazioni.size(), selezioni.size()); i++) {
            out.put(stazioni.get(i), selezioni.get(i));
        }
        return out;
    }

    /**
     * Metodo usato per cercare di modificare un elemento: se il nome della
     * stazione è presente e la località proposta esiste tra le località,
     * allora scriviamo la nuova località
     */
    void trySet(String stationName, String locationProposed) {
        Set<String> nomiLocalita
                = interfacciaOrario.getGestoreLocalita().getMappaLocalita(idTipoCodice)
                        .keySet();
        // Both names must match exactly; otherwise the row keeps its value, but the table is still
        // refreshed.
        if (stazioni.contains(stationName)
                && nomiLocalita.contains(locationProposed)) {
            int index = stazioni.indexOf(stationName);
            selezioni.set(index, locationProposed);
        }
        fireTableDataChanged();
    }

    /**
     * Parallel lists: selezioni.get(i) is the locality chosen for stazioni.get(i).
     */
    private List<String> stazioni;
    private List<String> selezioni;
    private InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi;
    /**
     * Code type that proposals and trySet are checked against; it is set by aggiornaSelezioni.
     */
    private int idTipoCodice;

}
