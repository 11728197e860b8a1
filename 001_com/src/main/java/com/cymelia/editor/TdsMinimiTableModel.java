/*
 * Swing table model that shows and edits minimum stop-time records, with one row for each pair of
 * an allowed station load factor and an allowed train category. The constructor indexes the stored
 * records in tdsNormale by load factor and then by category. rebuildRows turns the allowed lists
 * into two description-keyed sorted maps that fix the row order and count. It runs only from the
 * three setters, so the table is empty until one of them is called. getValueAt and setValueAt
 * decode a row index into positions in the two maps, and setValueAt writes edits back through
 * interfacciaOrario.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.Refreshable;
import com.cymelia.strutture.DatiTDSMinimo;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

class TdsMinimiTableModel extends AbstractTableModel implements Refreshable {

    private ResourceBundle testi;
    private InterfacciaOrario interfacciaOrario;
    private IDatiTipoCodice tipoCodice;
    /**
     * Allowed load factors and categories; the setters replace them and rebuildRows reads them.
     */
    private Collection<IDatiStationLoadFactor> listSLFPermessi;
    private Collection<IDatiCategoriaTreno> listCategoriePermesse;
    /**
     * Row keys are descriptions in case-insensitive order; a null description is left out, and
     * descriptions that differ only in case collapse into one entry, with the later one kept.
     */
    protected TreeMap<String, IDatiStationLoadFactor> mapStationLoadFactor;
    protected TreeMap<String, IDatiCategoriaTreno> categorie;
    /**
     * Stored records indexed by the load-factor and category objects themselves; a pair with no
     * record has no inner entry.
     */
    protected Map<IDatiStationLoadFactor, Map<IDatiCategoriaTreno, DatiTDSMinimo>> tdsNormale;

    TdsMinimiTableModel(ResourceBundle testi, InterfacciaOrario interfacciaOrario) {
        this.interfacciaOrario = interfacciaOrario;
        this.testi = testi;
        // Every load factor and category starts out allowed, but these lists are only turned into
        // rows when rebuildRows runs.
        listSLFPermessi = interfacciaOrario.getAnagrafiche().getStationLoadFactors().getAll();
        listCategoriePermesse = interfacciaOrario.getAnagrafiche().getCategorieTreno().getTutte();
        mapStationLoadFactor = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        categorie = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        tdsNormale = new HashMap<>();
        // A second record for the same pair replaces the first one in the inner map.
        for (DatiTDSMinimo t : interfacciaOrario.getTDSMinimi().getTutti()) {
            IDatiStationLoadFactor slf = t.getStationLoadFactor();
            IDatiCategoriaTreno ct = t.getCategoriaTreno();
            Map<IDatiCategoriaTreno, DatiTDSMinimo> map2 = tdsNormale.get(slf);
            if (map2 == null) {
                map2 = new HashMap<>();
                tdsNormale.put(slf, map2);
            }
            map2.put(ct, t);
        }
    }

    /**
     * Rebuilds both row maps from the current lists and tipoCodice, then tells listeners the whole
     * table changed; tdsNormale is not touched, so records for pairs that are no longer shown stay
     * indexed.
     */
    private void rebuildRows() {
        mapStationLoadFactor.clear();
        categorie.clear();
        for (IDatiStationLoadFactor slf : listSLFPermessi) {
            String key = slf.getDescrizione();
            if (key != null) {
                mapStationLoadFactor.put(key, slf);
            }

        }
        for (IDatiCategoriaTreno t : listCategoriePermesse) {
            // tipoCodice is passed as it is held, which is null if setTipoCodice has not run yet.
            String key = t.getDescrizione(tipoCodice);
            if (key != null) {
                categorie.put(key, t);
            }
        }
        fireTableDataChanged();
    }

    /**
     * Each setter rebuilds the rows at once, so any row index obtained before the call may point
     * to a different pair afterwards.
     */
    void setTipoCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
        rebuildRows();
    }

    void setCategoriePermesse(Collection<IDatiCategoriaTreno> categorie) {
        listCategoriePermesse = categorie;
        rebuildRows();
    }

    /**
     * Returns the IDs of the allowed categories as a set, so repeated IDs collapse into one.
     */
    Set<Integer> getCategoriePermesseIds() {
        return listCategoriePermesse.stream().map(cat -> cat.getID()).collect(Collectors.toSet());
    }

    void setSLFPermesse(Collection<IDatiStationLoadFactor> slf) {
        listSLFPermessi = slf;
        rebuildRows();
    }

    Set<Integer> getSLFPermesseIds() {
        return listSLFPermessi.stream().map(slf -> slf.getID()).collect(Collectors.toSet());
    }

    @Override
    public int getRowCount() {
        // Counts the keyed maps, so skipped null or duplicate descriptions add no rows.
        return
                mapStationLoadFactor.size()
                * categorie.size();
    }

    @Override
    public int getColumnCount() {
        // Columns are the load factor, the category, and then the four record values that
        // setValueAt edits.
        return 6;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // each row is one (station load factor, categoria) pair, categories varying fastest
        int l = rowIndex / categorie.size();
        // Example with 3 categories: row 7 gives l = 2 and c = 1, which is the third load factor
        // with the second category.
        int c = rowIndex % categorie.size();

        // Both entry sets are copied into lists on every call so that positions l and c can be
        // fetched, which costs time linear in the map sizes for each cell.
        LinkedList<Map.Entry<String, IDatiStationLoadFactor>> slfRow = new LinkedList<>(mapStationLoadFactor.entrySet());

        LinkedList<Map.Entry<String, IDatiCategoriaTreno>> categorieRow = new LinkedList<>(categorie.entrySet());

        Map.Entry<String, IDatiStationLoadFactor> slfEntry = slfRow.get(l);

        Map.Entry<String, IDatiCategoriaTreno> t = categorieRow.get(c);

        if (columnIndex == 0) {
            return slfEntry.getKey();
        } else if (columnIndex == 1) {
            return t.getKey();
        } else {
            // A pair with no inner map or no record makes this chain throw NullPointerException,
            // and the cell then shows null.
            try {
                switch (columnIndex) {
                    case 2:
                        return tdsNormale.get(slfEntry.getValue()).get(t.getValue()).tdsMinimoPunta;
                    case 3:
                        return tdsNormale.get(slfEntry.getValue()).get(t.getValue()).tdsMinimoMorbida;
                    case 4:
                        return tdsNormale.get(slfEntry.getValue()).get(t.getValue()).tdsPianificato;
                    case 5:
                        return tdsNormale.get(slfEntry.getValue()).get(t.getValue()).deltaTDSGiro;
                    default:
                        return "error";
                }
            } catch (NullPointerException nullPointerException) {
                return null;
            }
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
            case 1:
                return String.class;
            case 2:
            case 3:
            case 4:
            case 5:
                return Integer.class;
            default:
                return String.class;
        }
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return testi.getString("TDSMinimi.stationLoadFactor");
            case 1:
                return testi.getString("TDSMinimi.classificaTreno");
            case 2:
                return testi.getString("TDSMinimi.tempoMinimoOn");
            case 3:
                return testi.getString("TDSMinimi.tempoMinimoOff");
            case 4:
                return testi.getString("TDSMinimi.tempoPianificato");
            case 5:
                return testi.getString("TDSMinimi.deltaTempoInv");
            default:
                return "error";
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the four value columns can be edited; the two description columns are fixed by the
        // row.
        if (columnIndex > 1) {
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        if (columnIndex < 2) {
            return;
        }
        // The value is handled as text, and null and empty both mean the cell was cleared.
        String s = value == null ? null : value.toString();
        // Uses the same row decoding as getValueAt; the two must stay in step.
        int l = rowIndex / categorie.size();
        int c = rowIndex % categorie.size();

        LinkedList<Map.Entry<String, IDatiStationLoadFactor>> slfRow = new LinkedList<>(mapStationLoadFactor.entrySet());

        LinkedList<Map.Entry<String, IDatiCategoriaTreno>> categorieRow = new LinkedList<>(categorie.entrySet());

        Map.Entry<String, IDatiStationLoadFactor> slfEntry = slfRow.get(l);

        Map.Entry<String, IDatiCategoriaTreno> t = categorieRow.get(c);
        // parseInt throws NumberFormatException on non-numeric text, which is swallowed below, so
        // the record's fields stay as they were and no change event is fired.
        try {
            int i;
            if (columnIndex >= 2 && columnIndex <= 5) {
                // Makes sure a record exists before editing: a missing inner map or record is
                // created, indexed and saved at once, holding only its load factor and category.
                Map<IDatiCategoriaTreno, DatiTDSMinimo> map2 = tdsNormale.get(slfEntry.getValue());
                if (map2 == null) {
                    map2 = new HashMap<>();
                    tdsNormale.put(slfEntry.getValue(), map2);
                }
                DatiTDSMinimo t2 = map2.get(t.getValue());
                if (t2 == null) {
                    t2 = new DatiTDSMinimo();
                    t2.setStationLoadFactor(slfEntry.getValue());
                    t2.setCategoriaTreno(t.getValue());
                    map2.put(t.getValue(), t2);
                    interfacciaOrario.getTDSMinimi().salva(t2);
                }
                // A new peak value clamps the others: with morbida 7 and pianificato 4, entering 5
                // lowers morbida to 5 and raises pianificato to 5, while null fields stay null.
                if (columnIndex == 2) {
                    if (s != null && !s.isEmpty()) {
                        i = Integer.parseInt(s);
                        t2.tdsMinimoPunta = i;
                        if (t2.tdsMinimoMorbida != null && t2.tdsMinimoMorbida > i) {
                            t2.tdsMinimoMorbida = i;
                        }
                        if (t2.tdsPianificato != null && t2.tdsPianificato < i) {
                            t2.tdsPianificato = i;
                        }
                    } else {
                        // Clearing the peak value deletes the whole record from both the index and
                        // storage; t2 becomes null so the save below is skipped.
                        map2.remove(t.getValue());
                        interfacciaOrario.getTDSMinimi().rimuovi(t2);
                        t2 = null;
                    }
                } else if (columnIndex == 3) {
                    if (s != null && !s.isEmpty()) {
                        i = Integer.parseInt(s);
                        // Off-peak is kept only if it does not exceed peak: with punta 5, entering
                        // 6 clears morbida instead of storing it.
                        if (i <= t2.tdsMinimoPunta) {
                            t2.tdsMinimoMorbida = i;
                        } else {
                            t2.tdsMinimoMorbida = null;
                        }
                    } else {
                        t2.tdsMinimoMorbida = null;
                    }
                } else if (columnIndex == 4) {
                    if (s != null && !s.isEmpty()) {
                        i = Integer.parseInt(s);
                        // The planned time is kept only if it is at least the peak value: with
                        // punta 5, entering 4 clears it.
                        if (i >= t2.tdsMinimoPunta) {
                            t2.tdsPianificato = i;
                        } else {
                            t2.tdsPianificato = null;
                        }
                    } else {
                        t2.tdsPianificato = null;
                    }
                } else if (columnIndex == 5){
                   if (s != null && !s.isEmpty()) {
                       t2.deltaTDSGiro = Integer.parseInt(s);
                   } else {
                       // An empty delta is stored as 0 rather than null, unlike the other three
                       // value columns.
                       t2.deltaTDSGiro = 0;
                   }
                }

                // The record is saved and the whole table is redrawn, so neighbour values that
                // were clamped are shown too.
                if (t2 != null) {
                    interfacciaOrario.getTDSMinimi().salva(t2);
                }
            }
            fireTableDataChanged();
        } catch (NumberFormatException ex) {
            /* nel dubbio non faccio nulla */
        }
    }

    @Override
    public void refresh() {
        fireTableDataChanged();
    }
}
