/*
 * Shows in a Swing table every train that appears in the currently selected train lists, one row
 * per train, with its number, its first and last route stops and times, its category, and the
 * lists that contain it. aggiornaDati rebuilds two shared structures, listTreni for row order and
 * mapTreni from train to the lists holding it, and both getValueAt and isCellaWarning read them.
 * The origin, destination and time columns stay empty until setTipoCodice has supplied a code
 * type. Rows whose train belongs to more than one list, or in simulation setup to more than one
 * folder and bundle pair, are flagged as warnings.
 */
package com.cymelia.circolato.creaListe;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.CellValidator;
import com.cymelia.fondamentali.Pair;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.format.TimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class TrainsTableModel extends AbstractTableModel implements CellValidator {
    private InterfacciaOrario timetable;
    private ResourceBundle testi;

    /**
     * Kept so column 6 can turn each list into its 1-based position in the full input, selected or
     * not.
     */
    private List<ListaTreni> listaDatiOriginali;
    /**
     * Row order: each train is added the first time it is met, so rows follow the order of the
     * input lists.
     */
    private List<TrenoRiferimento> listTreni;
    /**
     * A train maps to every distinct selected list that contains it, and never to an empty list.
     */
    private Map<TrenoRiferimento, List<ListaTreni>> mapTreni;

    /**
     * While null, columns 1 to 4 return null.
     */
    private IDatiTipoCodice tipoCodice;

    /**
     * Decides whether column 6 and the warning check group lists by folder and bundle pair or by
     * list position.
     */
    private boolean isSimSetup = false;
    private TimeFormatter timeFormatter = new TimeFormatter("HH:mm:ss");

    public TrainsTableModel(InterfacciaOrario timetable, ResourceBundle testi) {
        this.timetable = timetable;
        this.testi = testi;

        listTreni = new ArrayList<>();
        mapTreni = new HashMap<>();
    }

    public void setTipoCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;

        fireTableDataChanged();
    }

    /**
     * Both collections are cleared first, so each call replaces the rows entirely rather than
     * adding to them. Lists that are not selected contribute no trains.
     */
    public void aggiornaDati(List<ListaTreni> listaDatiOriginali,
                             boolean isSimSetup) {
        listTreni.clear();
        mapTreni.clear();

        this.listaDatiOriginali = listaDatiOriginali;
        this.isSimSetup = isSimSetup;

        for (ListaTreni listaDatiTrainsList : listaDatiOriginali) {
            if (listaDatiTrainsList.isSelected()) {
                for (TrenoRiferimento treno : listaDatiTrainsList.getTrainsList()) {
                    if (!mapTreni.containsKey(treno)) {
                        listTreni.add(treno);
                        mapTreni.put(treno, new ArrayList<>());
                    }
                    // A list that holds the same train twice is recorded only once for that train.
                    if (!mapTreni.get(treno).contains(listaDatiTrainsList)) {
                        mapTreni.get(treno).add(listaDatiTrainsList);
                    }
                }
            }
        }

        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        // Equals listTreni.size(), since a train enters the map and the list in the same step.
        return mapTreni.size();
    }

    @Override
    public int getColumnCount() {
        return 7;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        TrenoRiferimento treno = listTreni.get(rowIndex);
        switch (columnIndex) {
            case 0: // numero treno
                return timetable.getDatiTreni().getNumeroTreno(treno);
            case 1: // origine
                // The route is fetched again in each branch. An empty route yields null rather
                // than failing on getFirst or getLast.
                if (!timetable.getDatiTreni().getPercorso(treno).isEmpty() && (tipoCodice != null)) {
                    DatiPercorsoLocalita percorso = timetable.getDatiTreni().getPercorso(treno).getFirst();
                    return timetable.getDatiLocalita().getCodiceLocalita(percorso.getIdLocalita(), tipoCodice.getID());
                } else
                    return null;
            case 2: // ora partenza
                if (!timetable.getDatiTreni().getPercorso(treno).isEmpty() && (tipoCodice != null)) {
                    DatiPercorsoLocalita percorso = timetable.getDatiTreni().getPercorso(treno).getFirst();
                    // The departure second of the day is shown as HH:mm:ss, for example 3661
                    // becomes 01:01:01.
                    return timeFormatter.formatSecondOfDay(percorso.oraPartenza);
                } else
                    return null;
            case 3: // destinazione
                if (!timetable.getDatiTreni().getPercorso(treno).isEmpty() && (tipoCodice != null)) {
                    DatiPercorsoLocalita percorso = timetable.getDatiTreni().getPercorso(treno).getLast();
                    return timetable.getDatiLocalita().getCodiceLocalita(percorso.getIdLocalita(), tipoCodice.getID());
                } else
                    return null;
            case 4: // ora arrivo
                if (!timetable.getDatiTreni().getPercorso(treno).isEmpty() && (tipoCodice != null)) {
                    DatiPercorsoLocalita percorso = timetable.getDatiTreni().getPercorso(treno).getLast();
                    return timeFormatter.formatSecondOfDay(percorso.oraArrivo);
                } else
                    return null;
            case 5: // categoria
                return timetable.getDatiGenerali().getCategorieTreno()
                        .getCategoria(timetable.getDatiTreni().getCategoriaTreno(treno)).getDescrizione(tipoCodice);
            case 6: // righe
                // In a normal list, a train held by the lists at positions 0 and 2 shows "1, 3".
                // In simulation setup, lists with pairs (A, x), (A, x) and (B, y) show "(A, x),
                // (B, y)", because the set drops the repeated pair.
                String righeString = "";
                Set<Pair<String, String>> setAssegnazioni = new HashSet<>();
                for (ListaTreni listaDatiTrainsList : mapTreni.get(treno)) {
                    if (isSimSetup) {
                        Pair<String, String> assegnazione =
                                new Pair<>(listaDatiTrainsList.getCartella(),
                                        listaDatiTrainsList.getBundle());
                        if (!setAssegnazioni.contains(assegnazione)) {
                            if (!righeString.isEmpty())
                                righeString += ", ";
                            righeString += "(" + assegnazione.getFirst() + ", " + assegnazione.getSecond() + ")";
                            setAssegnazioni.add(assegnazione);
                        }
                    } else {
                        if (!righeString.isEmpty())
                            righeString += ", ";
                        // indexOf uses the list's equals, so it finds the first list in the full
                        // input that matches.
                        righeString += listaDatiOriginali.indexOf(listaDatiTrainsList) + 1;
                    }
                }
                return righeString;

            default:
                return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return testi.getString("CreaListe.numeroTreno");
            case 1:
                return testi.getString("CreaListe.origine");
            case 2:
                return testi.getString("CreaListe.oraPartenza");
            case 3:
                return testi.getString("CreaListe.destinazione");
            case 4:
                return testi.getString("CreaListe.oraArrivo");
            case 5:
                return testi.getString("CreaListe.categoria");
            case 6:
                return testi.getString("CreaListe.righe");
            default:
                return "";
        }
    }

    /**
     * Returns the live row list itself, so changes made by the caller alter the table rows.
     */
    public List<TrenoRiferimento> getListaTreni() {
        return listTreni;
    }

    public Map<TrenoRiferimento, List<ListaTreni>> getMapAssegnazioni() {
        return mapTreni;
    }

    @Override
    public boolean isCellaValida(int row, int column) {
        return true;
    }

    @Override
    public boolean isValoreObbligatorioMancante(int row, int column) {
        return false;
    }

    @Override
    public boolean isCellaWarning(int row, int column) {
        // Outside simulation setup, any train found in two or more lists is a warning. In
        // simulation setup, the check returns true as soon as a second distinct folder and bundle
        // pair appears, so several lists that share one pair raise no warning.
        TrenoRiferimento treno = listTreni.get(row);
        if (!isSimSetup)
            return mapTreni.get(treno).size() != 1;
        else {
            Set<Pair<String, String>> setAssegnazioni = new HashSet<>();
            for (ListaTreni listaDatiTrenoCircolato : mapTreni.get(treno)) { // loop assegnazioni treno
                setAssegnazioni.add(new Pair<>(listaDatiTrenoCircolato.getCartella(),
                        listaDatiTrenoCircolato.getBundle()));
                if (setAssegnazioni.size() > 1)
                    return true;
            }
            return false;
        }
    }
}
