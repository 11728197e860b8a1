package com.cymelia.workingTimeTable.wtt;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.workingTimeTable.WTTSaveData;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

/**
 * Modello delle localita' selezionate per il Working Timetable.
 */
public class SelezioneLocalitaWTTTableModel extends AbstractTableModel {

    /** Collezione dei testi dell'interfaccia. */
    private ResourceBundle testi;
    /** Interfaccia di input-output. */
    private InterfacciaOrario io;
    /** Struttura dati del modello. Ogni corridoio di localita' e' caratterizzato dai relativi archi. */
    private Map<Integer, List<DatiCorridoioArco>> mapDatiArchiCorridoi;
    /** Informazioni sulle localita'. */
    private Map<Integer, DatiLocalita> mapLocalita;
    /** Tipo di codice locale. */
    private int idTipoCodice;
    /**
     * Mappa indice riga - id localita'. Le righe sono ordinate gia' secondo il criterio di visualizzazione.
     * NOTA: id riga = riga - 1
     */
    private Map<Integer, Integer> mapLoc;
    /** Mappa indice riga - id arco diretto. */
    private Map<Integer, Integer> mapArco;
    /** Mappa indice riga - id arco inverso. */
    private Map<Integer, Integer> mapArcoInv;
    /** Filtri per nome: per ogni riga indicano se la localita' e' selezionata. */
    private Map<String, List<Boolean>> stationFilters;
    /** Descrizione della riga iniziale. */
    private String descrizioneRigaIniziale = "";
    /** Insieme dei filtri della riga iniziale. */
    private Map<String, Boolean> rigaIniziale;
    private WorkingTimeTable wtt;

    /**
     * Costruttore della classe.
     *
     * @param testi
     *            collezione dei testi.
     */
    public SelezioneLocalitaWTTTableModel(ResourceBundle testi, InterfacciaOrario io, WorkingTimeTable wtt) {
        super();

        this.testi = testi;
        this.io = io;
        this.wtt=wtt;
        initializeSets();
    }

    private void initializeSets() {
        mapLoc = new TreeMap<Integer, Integer>();
        mapArco = new TreeMap<Integer, Integer>();
        mapArcoInv = new TreeMap<Integer, Integer>();

        descrizioneRigaIniziale = testi.getString("SelezioneLocalitaCorridoioTM.selezionaTutto");
        rigaIniziale = new HashMap<String, Boolean>();
        rigaIniziale.put("row", true);
        rigaIniziale.put("arr", false);
        rigaIniziale.put("plat", false);
        rigaIniziale.put("dep", false);
        rigaIniziale.put("line", false);
        rigaIniziale.put("marg", false);

        stationFilters = new HashMap<String, List<Boolean>>();
        for (String stringFiltro : WTTSaveData.getListFiltri()) {
            stationFilters.put(stringFiltro, new LinkedList<Boolean>());
        }
        mapDatiArchiCorridoi = new TreeMap<Integer, List<DatiCorridoioArco>>();
        mapLocalita = new HashMap<Integer, DatiLocalita>();
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        return mapLoc.size() + 1;
    }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return 7;
    }

    /**
     * Fornisce la lista degli id delle localita' le cui righe corrispondenti sono state selezionate.
     *
     * @return collezione degli id delle localita'.
     */
    public Collection<Integer> getLocalitaAttiveSelezionate() {
        return getLocalitaFiltroSelezionate("row");
    }

    /**
     * Fornisce la lista degli id delle localita' le cui righe corrispondenti sono state selezionate nel filtro arr.
     *
     * @return collezione degli id delle localita'.
     */
    public Collection<Integer> getLocalitaArrivoSelezionate() {
        return getLocalitaFiltroSelezionate("arr");
    }

    /**
     * Fornisce la lista degli id delle localita' le cui righe corrispondenti sono state selezionate nel filtro dep.
     *
     * @return collezione degli id delle localita'.
     */
    public Collection<Integer> getLocalitaPartenzaSelezionate() {
        return getLocalitaFiltroSelezionate("dep");
    }

    /**
     * Fornisce la lista degli id delle localita' le cui righe corrispondenti sono state selezionate nel filtro plat.
     *
     * @return collezione degli id delle localita'.
     */
    public Collection<Integer> getLocalitaBinariSelezionate() {
        return getLocalitaFiltroSelezionate("plat");
    }

    /**
     * Fornisce la lista degli id delle localita' le cui righe corrispondenti sono state selezionate nel filtro line.
     *
     * @return collezione degli id delle localita'.
     */
    public Collection<Integer> getLocalitaLineeSelezionate() {
        return getLocalitaFiltroSelezionate("line");
    }

    /**
     * Fornisce la lista degli id delle localita' le cui righe corrispondenti sono state selezionate nel filtro marg.
     *
     * @return collezione degli id delle localita'.
     */
    public Collection<Integer> getLocalitaMarginiSelezionate() {
        return getLocalitaFiltroSelezionate("marg");
    }

    /**
     * Row order is lost: the result is a set of location ids, and a location shared by corridors
     * counts once.
     */
    private Collection<Integer> getLocalitaFiltroSelezionate(String filtro) {
        Collection<Integer> selected = new HashSet<Integer>();
        for (int i = 0; i < mapLoc.size(); i++) {
            if (stationFilters.get(filtro).get(i)) {
                selected.add(mapLoc.get(i));
            }
        }

        return selected;
    }

    public List<Integer> getListLocalita() {
        return new LinkedList<Integer>(mapLoc.values());
    }

    /** Setta le localita' selezionate tramite il filtro delle righe. */
    public void setLocalitaAttiveSelezionate(Collection<Integer> selected) {
        setLocalitaFiltroSelezionate("row", selected);
    }

    /**
     * Setta le localita' selezionate tramite il filtro arr.
     *
     * @param selected
     *            Collezione delle localita' da selezionare.
     */
    public void setLocalitaArrivoSelezionate(Collection<Integer> selected) {
        setLocalitaFiltroSelezionate("arr", selected);
    }

    /**
     * Setta le localita' selezionate tramite il filtro dep.
     *
     * @param selected
     *            Collezione delle localita' da selezionare.
     */
    public void setLocalitaPartenzaSelezionate(Collection<Integer> selected) {
        setLocalitaFiltroSelezionate("dep", selected);
    }

    /**
     * Setta le localita' selezionate tramite il filtro plat.
     *
     * @param selected
     *            Collezione delle localita' da selezionare.
     */
    public void setLocalitaBinariSelezionate(Collection<Integer> selected) {
        setLocalitaFiltroSelezionate("plat", selected);
    }

    /**
     * Setta le localita' selezionate tramite il filtro line.
     *
     * @param selected
     *            Collezione delle localita' da selezionare.
     */
    public void setLocalitaLineeSelezionate(Collection<Integer> selected) {
        setLocalitaFiltroSelezionate("line", selected);
    }

    /**
     * Setta le localita' selezionate tramite il filtro margini.
     *
     * @param selected
     *            Collezione delle localita' da selezionare.
     */
    public void setLocalitaMarginiSelezionate(Collection<Integer> selected) {
        setLocalitaFiltroSelezionate("marg", selected);
    }

    private void setLocalitaFiltroSelezionate(String filtro, Collection<Integer> selected) {
        for (int i = 0; i < mapLoc.size(); i++) {
            // A location id that appears in several rows sets or clears all of them.
            stationFilters.get(filtro).set(i, selected.contains(mapLoc.get(i)));
        }
    }

    public List<Integer> getRigheCorridoi() {
        List<Integer> list = new LinkedList<Integer>();

        Set<String> stringFilters = new HashSet<String>();
        stringFilters.add("dep");
        stringFilters.add("arr");
        stringFilters.add("marg");
        stringFilters.add("line");
        stringFilters.add("plat");

        int skipIndex = -1;
        // Returns, per corridor, how many arr/dep/plat/line/marg checks are set, counting only
        // rows whose "row" box is ticked. skipIndex starts at -1 and is increased before use, so
        // it walks every row across corridors. Example: a 2-arc corridor has 3 rows, and with all
        // boxes set it counts 15.
        for (int i = 0; i < mapDatiArchiCorridoi.size(); i++) {
            int selected = 0;
            for (int j = 0; j <= mapDatiArchiCorridoi.get(i).size(); j++) {
                skipIndex++;
                if (stationFilters.get("row").get(skipIndex)) {
                    for (String filtro : stringFilters) {
                        if (!stationFilters.containsKey(filtro) || !stationFilters.get(filtro).get(skipIndex)) {
                            continue;
                        }
                        selected++;
                    }
                }
            }
            list.add(selected);
        }

        return list;
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        String filtro = "";
        switch (columnIndex) {
            case 0:
                filtro = "row";
                break;
            case 2:
                filtro = "arr";
                break;
            case 3:
                filtro = "plat";
                break;
            case 4:
                filtro = "dep";
                break;
            case 5:
                filtro = "line";
                break;
            case 6:
                filtro = "marg";
                break;
            case 1: 
            default:
                break;
        }

        // Table row 0 is the "select all" row. Column 1 shows its label, and the other columns
        // show that column's global check. Data rows are shifted by one against mapLoc and the
        // filter lists.
        if (rowIndex == 0) {
            if (columnIndex == 1) {
                return descrizioneRigaIniziale;
            } else if (columnIndex >= 0 && columnIndex <= 7) {
                return rigaIniziale.get(filtro);
            } else {
                return null;
            }
        }
        rowIndex--;

        if (columnIndex == 1) {
            int idLocalita = mapLoc.get(rowIndex);
            // Uses the description for the current code type (0 until setTipoCodice). A missing
            // description shows as an empty string.
            String descr = mapLocalita.get(idLocalita).mappaDescrizioni.get(idTipoCodice);
            if (descr == null) {
                return "";
            } else {
                return descr;
            }
        } else if (columnIndex == 0 || (columnIndex >= 2 && columnIndex <= 6)) {
            return stationFilters.get(filtro).get(rowIndex);
        } else {
            return "error";
        }
    }

    /**
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    @Override
    public Class getColumnClass(int c) {
        // Row 0 always exists, so the class comes from it: String for column 1, Boolean for the
        // others.
        return getValueAt(0, c).getClass();
    }

    /**
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return (columnIndex != 1);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        String filtro = "";
        switch (columnIndex) {
            case 0:
                filtro = "row";
                break;
            case 2:
                filtro = "arr";
                break;
            case 3:
                filtro = "plat";
                break;
            case 4:
                filtro = "dep";
                break;
            case 5:
                filtro = "line";
                break;
            case 6:
                filtro = "marg";
                break;
            case 1: 
            default:
                return;
        }

        if (rowIndex == 0) {
            if (columnIndex == 1) {
                descrizioneRigaIniziale = (String) value;
                fireTableDataChanged();
                return;
            }

            // Ticking a cell in row 0 overwrites that filter for every row.
            rigaIniziale.put(filtro, (Boolean) value);
            int totalRows = stationFilters.get(filtro).size();
            stationFilters.get(filtro).clear();
            for (int i = 0; i < totalRows; i++) {
                stationFilters.get(filtro).add((Boolean) value);
            }
            fireTableDataChanged();
        } else {

            if (value == null) {
                return;
            }

            // value is parsed from its text, so any value other than "true" (ignoring case)
            // unselects the row.
            boolean selected = Boolean.parseBoolean(value.toString());
            stationFilters.get(filtro).set(rowIndex - 1, selected);
        }
    }

    /**
     * Aggiunge un corridoio alla griglia della selezione delle localita'.
     *
     * @param lstArchi
     *            Lista degli archi che compongono il corridoio.
     * @param lstLocalita
     *            Mappa delle localita' che compongono il corridoio.
     * @param mapArchi
     *            Mappa degli archi in relazione all'id dell'arco.
     */
    public void addCorridoio(List<DatiCorridoioArco> lstArchi, Map<Integer, DatiLocalita> lstLocalita,
            Map<Integer, DatiArco> mapArchi) {
        // Corridor keys are consecutive from 0, so the new corridor takes the next free key. Each
        // arc adds one row for its origin. The last arc also adds a row for its destination, with
        // no direct or inverse arc. A list of 3 arcs gives 4 rows; an empty list registers the
        // corridor but adds no rows.
        mapDatiArchiCorridoi.put(mapDatiArchiCorridoi.size(), lstArchi);
        mapLocalita.putAll(lstLocalita);

        for (Iterator<DatiCorridoioArco> iterator = lstArchi.iterator(); iterator.hasNext();) {
            DatiCorridoioArco datoCorridoioArco = iterator.next();
            DatiArco datiArco = mapArchi.get(datoCorridoioArco.idArco);

            mapLoc.put(mapLoc.keySet().size(), datiArco.idLocalitaProvenienza);
            mapArco.put(mapArco.keySet().size(), datiArco.idArco);
            mapArcoInv.put(mapArcoInv.keySet().size(), datoCorridoioArco.idArcoInverso);

            // Every filter list runs parallel to mapLoc, one entry per row. The "req", "sec" and
            // "border" keys must exist in WTTSaveData.getListFiltri(). New rows start selected in
            // the visible filters and unselected in the other three.
            stationFilters.get("row").add(Boolean.TRUE);
            stationFilters.get("arr").add(Boolean.TRUE);
            stationFilters.get("dep").add(Boolean.TRUE);
            stationFilters.get("plat").add(Boolean.TRUE);
            stationFilters.get("line").add(Boolean.TRUE);
            stationFilters.get("marg").add(Boolean.TRUE);
            stationFilters.get("req").add(Boolean.FALSE);
            stationFilters.get("sec").add(Boolean.FALSE);
            stationFilters.get("border").add(Boolean.FALSE);

            // Se e' l'ultimo arco della lista, devo caricare anche la localita
            // di destinazione
            if (!iterator.hasNext()) {
                mapLoc.put(mapLoc.keySet().size(), datiArco.idLocalitaDestinazione);
                mapArco.put(mapArco.keySet().size(), null);
                mapArcoInv.put(mapArcoInv.keySet().size(), null);

                stationFilters.get("row").add(Boolean.TRUE);
                stationFilters.get("arr").add(Boolean.TRUE);
                stationFilters.get("dep").add(Boolean.TRUE);
                stationFilters.get("plat").add(Boolean.TRUE);
                stationFilters.get("line").add(Boolean.TRUE);
                stationFilters.get("marg").add(Boolean.TRUE);
                stationFilters.get("req").add(Boolean.FALSE);
                stationFilters.get("sec").add(Boolean.FALSE);
                stationFilters.get("border").add(Boolean.FALSE);
            }
        }
        fireTableDataChanged();
    }

    /**
     * Elimina l'ultimo corridoio aggiunto.
     */
    public void removeUltimoCorridoio() {
        if (mapDatiArchiCorridoi.isEmpty()) {
            return;
        }

        // The last corridor owns its arc count plus one rows (none if it has no arcs), all at the
        // tail, so they are removed from the end.
        int totLocalita = (mapDatiArchiCorridoi.get(mapDatiArchiCorridoi.size() - 1).isEmpty() ? 0
                : mapDatiArchiCorridoi.get(mapDatiArchiCorridoi.size() - 1).size() + 1);
        if (mapDatiArchiCorridoi.size() > 0) {
            mapDatiArchiCorridoi.remove(mapDatiArchiCorridoi.size() - 1);
        }

        for (int i = 0; i < totLocalita; i++) {
            mapLoc.remove(mapLoc.size() - 1);
            mapArco.remove(mapArco.size() - 1);
            mapArcoInv.remove(mapArcoInv.size() - 1);

            for (String nomiFiltro : stationFilters.keySet()) {
                // Empty filter lists are skipped, so the removal does not go below index 0.
                if (stationFilters.get(nomiFiltro).isEmpty()) {
                    continue;
                }
                stationFilters.get(nomiFiltro).remove(stationFilters.get(nomiFiltro).size() - 1);
            }
        }

        fireTableDataChanged();
    }

    public void setTipoCodice(int idTipoCodice) {
        this.idTipoCodice = idTipoCodice;
        fireTableDataChanged();
    }

    public boolean isSelectedRiga(int index) {
        return stationFilters.get("row").get(index);
    }

    public boolean isSelectedArrivo(int index) {
        return stationFilters.get("arr").get(index);
    }

    public boolean isSelectedPartenza(int index) {
        return stationFilters.get("dep").get(index);
    }

    public boolean isSelectedBinari(int index) {
        return stationFilters.get("plat").get(index);
    }

    public boolean isSelectedLinee(int index) {
        return stationFilters.get("line").get(index);
    }

    public boolean isSelectedMargini(int index) {
        return stationFilters.get("marg").get(index);
    }

    public int getIdLocalita(int index) {
        return mapLoc.get(index);
    }

    /**
     * Returns -1 both for out-of-range indices and for a corridor's last row, which has no
     * outgoing arc.
     */
    public int getArco(int index) {
        if (index < 0 || index >= mapArco.size()) {
            return -1;
        } else {
            return (mapArco.get(index) == null ? -1 : mapArco.get(index));
        }
    }

    public int getArcoInv(int index) {
        if (index < 0 || index >= mapArcoInv.size()) {
            return -1;
        } else {
            return (mapArcoInv.get(index) == null ? -1 : mapArcoInv.get(index));
        }
    }

    /**
     * Returns the live map, so changes by the caller affect the model.
     */
    public Map<Integer, Integer> getMapArchiDiretti() {
        return mapArco;
    }

    public Map<Integer, Integer> getMapArchiInversi() {
        return mapArcoInv;
    }

    /**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return testi.getString("WorkingTimeTable.selezioneRiga");
            case 1:
                return testi.getString("WorkingTimeTable.localita");
            case 2:
                return testi.getString("WorkingTimeTable.arrivo");
            case 3:
                return testi.getString("WorkingTimeTable.binario");
            case 4:
                return testi.getString("WorkingTimeTable.partenza");
            case 5:
                return testi.getString("WorkingTimeTable.linea");
            case 6:
                return testi.getString("WorkingTimeTable.margine");
            default:
                return "error";
        }
    }

    /**
     * Seleziona/deseleziona la riga della localita' indicata.
     *
     * @param index
     *            id della localita'
     * @param selected
     *            selezionata/deselezionata
     */
    void setLocalitaAttiva(int index, boolean selected) {
        setFiltroLocalita(index, "row", selected);
    }

    void setLocalitaArrivo(int index, boolean selected) {
        setFiltroLocalita(index, "arr", selected);
    }

    void setLocalitaPartenza(int index, boolean selected) {
        setFiltroLocalita(index, "dep", selected);
    }

    void setLocalitaBinario(int index, boolean selected) {
        setFiltroLocalita(index, "plat", selected);
    }

    void setLocalitaLinea(int index, boolean selected) {
        setFiltroLocalita(index, "line", selected);
    }

    void setLocalitaMargini(int index, boolean selected) {
        setFiltroLocalita(index, "marg", selected);
    }

    private void setFiltroLocalita(int index, String keyFilter, boolean selected) {
        // index is a location id, not a row. Only the first row holding that location changes.
        if (!mapLoc.values().contains(index)) {
            return;
        }

        int riga = -1;
        for (int i = 0; riga < mapLoc.keySet().size(); i++) {
            if (mapLoc.get(i).equals(index)) {
                riga = i;
                break;
            }
        }

        if (riga >= 0) {
            stationFilters.get(keyFilter).set(riga, selected);
        }
    }

    /**
     * riga is a filter index, already shifted by one from the table row. Out-of-range values are
     * ignored.
     */
    private void setFiltroRiga(int riga, String keyFilter, boolean selected) {
        if (riga >= mapLoc.size() || riga < 0) {
            return;
        }
        stationFilters.get(keyFilter).set(riga, selected);
    }

    /** Azzera la selezione delle localita'. */
    void azzera() {
        // Clears every corridor and filter and restores the default select-all states.
        initializeSets();
        fireTableDataChanged();
    }

    /** Seleziona le righe. */
    void selezionaRighe(int[] righe) {
        selezionaRighe(righe, true);
        fireTableDataChanged();
    }

    /** Deseleziona le righe. */
    void deselezionaRighe(int[] righe) {
        selezionaRighe(righe, false);
        fireTableDataChanged();
    }

    private void selezionaRighe(int[] righe, boolean select) {
        for (int i = 0; i < righe.length; i++) {
            // Table row 0 is the select-all row and is never part of a row selection.
            if (righe[i] == 0) {
                continue;
            }
            setFiltroRiga(righe[i] - 1, "row", select);
        }
    }

    public Map<Integer, List<TrenoRiferimento>> getTreniStazioni(Integer idLocalitaRiferimento, boolean versoVero) {
        Map<Integer, List<TrenoRiferimento>> mapTreni = new HashMap<Integer, List<TrenoRiferimento>>();
        int skipIndex = 0;
        // One pass per row. The current arc is the one leaving the location, with -1 on a
        // corridor's last row. The previous arc is the one arriving, with -1 on the first row.
        // versoVero chooses direct or inverse arcs. A location shared by two corridors collects
        // the trains of both.
        for (Integer integer : mapDatiArchiCorridoi.keySet()) {
            int i = integer.intValue();
            for (int j = 0; j <= mapDatiArchiCorridoi.get(i).size(); j++) {
                Integer arcoCorrente;
                if (j == mapDatiArchiCorridoi.get(i).size()) {
                    arcoCorrente = -1;
                } else {
                    if (versoVero) {
                        arcoCorrente = mapDatiArchiCorridoi.get(i).get(j).idArco;
                    } else {
                        arcoCorrente = mapDatiArchiCorridoi.get(i).get(j).idArcoInverso;
                    }
                }
                Integer arcoPrec;
                if (j == 0) {
                    arcoPrec = -1;
                } else {
                    if (versoVero) {
                        arcoPrec = mapDatiArchiCorridoi.get(i).get(j - 1).idArco;
                    } else {
                        arcoPrec = mapDatiArchiCorridoi.get(i).get(j - 1).idArcoInverso;
                    }
                }
                if (!mapTreni.containsKey(mapLoc.get(skipIndex))) {
                    mapTreni.put(mapLoc.get(skipIndex), new LinkedList<TrenoRiferimento>());
                }
                mapTreni.get(mapLoc.get(skipIndex)).addAll(getTreni(arcoCorrente, arcoPrec, idLocalitaRiferimento));
                skipIndex++;
            }
        }
        return mapTreni;
    }

    private List<TrenoRiferimento> getTreni(Integer arcoCorrente, Integer arcoPrec, Integer idLocalitaRiferimento) {
        List<TrenoRiferimento> lstTreni = new LinkedList<TrenoRiferimento>();

        // A missing arc id becomes -2 so it can be passed on as a number. It is a different value
        // from the -1 used for the corridor ends.
        if (arcoCorrente == null) {
            arcoCorrente = -2;
        }
        if (arcoPrec == null) {
            arcoPrec = -2;
        }
        for (TrenoRiferimento tr : io.getGestoreTreni().getTreni()) {
            // A train is added at most once per call, even if several of its arcs match.
            if (lstTreni.contains(tr)) {
                continue;
            }
            
            if (!wtt.filtriSoddisfatti(tr)) {
                continue;
            }
            
            // Controllo se il treno passa per la stazione
            if (!io.getGestorePassaggi().passaPer(tr, idLocalitaRiferimento, 1)) {
                continue;
            }
            // Il treno e' incluso se percorre un arco parallelo all'arco corrente o al precedente
            for (DatiPercorsoLocalita dpl : io.getGestoreTreni().getPercorso(tr)) {
                if (dpl.datiPercorsoArco == null) {
                    continue;
                }
                if (WorkingTimeTable.areArcsParallel(io, dpl.datiPercorsoArco.idArco, arcoCorrente)
                        || WorkingTimeTable.areArcsParallel(io, dpl.datiPercorsoArco.idArco, arcoPrec)) {
                    lstTreni.add(tr);
                    break;
                }
            }
        }

        return lstTreni;
    }

    /**
     * Ritorna l'insieme dei filtri impostati.
     *
     * @return insieme dei filtri.
     */
    public Map<String, List<Boolean>> getFiltri() {
        return stationFilters;
    }

    /**
     * Imposta i filtri desiderati.
     *
     * @param stationFilters
     *            Insieme dei filtri da impostare.
     * @return Vero se il numero di righe dei filtri coincide con quello delle localita', falso altrimenti.
     */
    boolean setFiltri(Map<String, List<Boolean>> stationFilters) {
        // Equal sizes adopt the given map as is and return true. If it is longer, each list is cut
        // to the current row count. If it is shorter, the given lists are extended in place with
        // TRUE for every filter. Example: with 5 locations and 3 saved rows, two TRUE values are
        // appended. Only exact equality returns true.
        if (mapLoc.size() == stationFilters.get("row").size()) {
            this.stationFilters = stationFilters;
            return true;
        } else if (mapLoc.size() < stationFilters.get("row").size()) {
            this.stationFilters = new HashMap<String, List<Boolean>>();
            for (String chiave : stationFilters.keySet()) {
                this.stationFilters.put(chiave, new LinkedList<Boolean>());
            }

            for (int i = 0; i < mapLoc.size(); i++) {
                for (String chiave : stationFilters.keySet()) {
                    this.stationFilters.get(chiave).add(stationFilters.get(chiave).get(i));
                }
            }
            return false;
        } else {
            this.stationFilters = stationFilters;
            for (int i = stationFilters.get("row").size(); i < mapLoc.size(); i++) {
                for (String chiave : stationFilters.keySet()) {
                    this.stationFilters.get(chiave).add(Boolean.TRUE);
                }
            }
            return false;
        }
    }

    /**
     * Elimina corridoio/i.
     *
     * @param selectedRows
     *            Indici dei corridoi da eliminare.
     */
    void deleteCorridoi(int[] selectedRows) {
        if (selectedRows.length == 0) {
            return;
        }

        // Ottimizzo la ricerca in cui verificare gli indici da eliminare
        Set<Integer> set = new HashSet<Integer>();
        for (int i : selectedRows) {
            set.add(i);
        }

        // totLocalita is the index of the last row. Corridors are scanned from the last to the
        // first. The rows of a later corridor are removed before earlier positions could shift, so
        // the j indices stay valid. Example: corridors of 2 and 3 arcs own rows 0-2 and 3-6.
        // Deleting corridor 1 removes j = 6 down to 3.
        int totCorridoi = mapDatiArchiCorridoi.size();
        int totLocalita = mapLoc.size() - 1;
        int totLocalitaPrec = totLocalita;
        for (int i = totCorridoi - 1; i >= 0; i--) {
            List<DatiCorridoioArco> lstCorridoioArchi = mapDatiArchiCorridoi.get(i);

            if (set.contains(i)) {
                // Ricavo il numero di localita' appartenenti al corridoio in esame
                totLocalitaPrec = totLocalita - (lstCorridoioArchi.size() > 0 ? lstCorridoioArchi.size() + 1 : 0);
                for (int j = totLocalita; j >= totLocalitaPrec + 1; j--) {
                    // Cancello la j-esima posizione di tutte le strutture
                    mapLoc.remove(j);
                    mapArco.remove(j);
                    mapArcoInv.remove(j);
                    for (String chiave : stationFilters.keySet()) {
                        // remove(j) with an int removes by position, which closes the gap in every
                        // filter list at once. The map keys are compacted afterwards.
                        stationFilters.get(chiave).remove(j);
                    }
                }

                // Elimino anche il corridoio
                mapDatiArchiCorridoi.remove(i);
            }

            // Aggiorno la j-esima posizione
            totLocalita -= (lstCorridoioArchi.size() > 0 ? lstCorridoioArchi.size() + 1 : 0);
        }

        // Sistemo i numeri dei corridoi
        int k = 0;
        // After deletion the corridor and row keys have gaps. They are renumbered to 0..size-1 in
        // the original order, because every other method indexes these maps by position.
        Map<Integer, Integer> variazioni = new TreeMap<Integer, Integer>();
        for (Integer chiave : mapDatiArchiCorridoi.keySet()) {
            if (!chiave.equals(k)) {
                variazioni.put(chiave, k);
            }
            k++;
        }
        for (Integer chiave : variazioni.keySet()) {
            mapDatiArchiCorridoi.put(variazioni.get(chiave), mapDatiArchiCorridoi.get(chiave));
            mapDatiArchiCorridoi.remove(chiave);
        }
        variazioni.clear();

        // Sistemo i numeri delle localita'
        k = 0;
        for (Integer k1 : mapLoc.keySet()) {
            if (!k1.equals(k)) {
                variazioni.put(k1, k);
            }
            k++;
        }
        for (Integer chiave : variazioni.keySet()) {
            mapLoc.put(variazioni.get(chiave), mapLoc.get(chiave));
            mapLoc.remove(chiave);

            mapArco.put(variazioni.get(chiave), mapArco.get(chiave));
            mapArco.remove(chiave);

            mapArcoInv.put(variazioni.get(chiave), mapArcoInv.get(chiave));
            mapArcoInv.remove(chiave);
        }

        fireTableDataChanged();
    }

    /**
     * Alza di una posizione il/i corridoio/i corrispondente/i alla/e riga/e scelta/e.
     *
     * @param selectedRows
     *            Righe selezionate.
     */
    void spostaCorridoiSu(int[] selectedRows) {
        // Moving up goes from first to last selected row, and moving down from last to first. This
        // way a corridor moved in one step is not moved again by the next one. A block already
        // touching the first row stays put.
        int bloccato = -1;
        for (int i : selectedRows) {
            if (i <= bloccato + 1) {
                bloccato = i;
                continue;
            }
            spostaCorridoioSu(i);
        }

    }

    /**
     * Abbassa di una posizione il/i corridoio/i corrispondente/i alla/e riga/e scelta/e.
     *
     * @param selectedRows
     *            Righe selezionate, elaborate dall'ultima alla prima.
     */
    void spostaCorridoiGiu(int[] selectedRows) {
        int bloccato = mapDatiArchiCorridoi.size();
        for (int i = selectedRows.length - 1; i >= 0; i--) {
            if (selectedRows[i] >= bloccato - 1) {
                bloccato = selectedRows[i];
                continue;
            }
            spostaCorridoioGiu(selectedRows[i]);
        }
    }

    /**
     * Alza di una posizione il corridoio corrispondente alla riga scelta.
     *
     * @param index
     *            Indice della riga corrispondente al corridoio.
     */
    public void spostaCorridoioSu(int index) {
        // Index 0 has nothing above it, and indices past the end do nothing, so out-of-range moves
        // are silently ignored.
        if (index <= 0 || index >= mapDatiArchiCorridoi.size()) {
            return;
        }

        // Sistemo i numeri delle localita', poi sistemero' gli altri indici
        Map<Integer, Integer> variazioni = new TreeMap<Integer, Integer>();

        int localitaPrec = 0;
        int additionalPrec = 0;
        int currentCorridoioLength = 0;
        // Walks the corridors in order until it reaches the one at index. localitaPrec ends as
        // that corridor's first row, and additionalPrec as the row count of the corridor just
        // before it. A corridor with n arcs has n+1 rows; an empty one has none.
        for (Integer chiave : mapDatiArchiCorridoi.keySet()) {
            // Salvo il corrente corridoio
            List<DatiCorridoioArco> j = mapDatiArchiCorridoi.get(chiave);
            currentCorridoioLength = (j.isEmpty() ? 0 : j.size() + 1);
            if (chiave != index) {
                additionalPrec = (j.isEmpty() ? 0 : j.size() + 1);
                localitaPrec += additionalPrec;
            } else {
                for (int k = 0; k < currentCorridoioLength; k++) {
                    // The moved corridor's rows shift up by the length of the previous corridor.
                    // Example: the previous corridor has 2 arcs (rows 0-2) and the current one has
                    // 1 arc (rows 3-4). Rows 3 and 4 become 0 and 1.
                    variazioni.put(localitaPrec + k, localitaPrec + k - additionalPrec);
                }
                break;
            }
        }

        // Corridoio precedente, da scambiare con quello indicato
        List<DatiCorridoioArco> js = mapDatiArchiCorridoi.get(index - 1);
        int additionalShown = (js.isEmpty() ? 0 : js.size() + 1);

        // localitaPrec now points at the first row of the previous corridor. Its rows shift down
        // by the moved corridor's length. In the example, rows 0, 1 and 2 become 2, 3 and 4.
        localitaPrec -= additionalPrec;
        for (int k = 0; k < additionalShown; k++) {
            variazioni.put(localitaPrec + k, localitaPrec + k + currentCorridoioLength);
        }

        // Ora cancello da quelle attuali e inserisco nelle strutture finali partendo dalle strutture di variazione
        Map<Integer, Integer> tmpMapLoc = new TreeMap<Integer, Integer>();
        Map<Integer, Integer> tmpMapArco = new TreeMap<Integer, Integer>();
        Map<Integer, Integer> tmpMapArcoInv = new TreeMap<Integer, Integer>();
        Map<String, Map<Integer, Boolean>> tmpMapFilters = new HashMap<String, Map<Integer, Boolean>>();
        Map<String, List<Boolean>> tmpMapFilters2 = new HashMap<String, List<Boolean>>();

        for (String chiave : stationFilters.keySet()) {
            tmpMapFilters.put(chiave, new TreeMap<Integer, Boolean>());
            tmpMapFilters2.put(chiave, new LinkedList<Boolean>());
        }
        int localitaSize = 0;
        // All moved entries are pulled out first and reinserted in a second loop. Doing both in
        // one pass would overwrite keys that have not been read yet, since old and new indices
        // overlap. Filter values go straight to their new index.
        for (Integer variazione : variazioni.keySet()) {
            tmpMapLoc.put(variazione, mapLoc.get(variazione));
            mapLoc.remove(variazione);

            tmpMapArco.put(variazione, mapArco.get(variazione));
            mapArco.remove(variazione);

            tmpMapArcoInv.put(variazione, mapArcoInv.get(variazione));
            mapArcoInv.remove(variazione);

            for (String chiave : tmpMapFilters.keySet()) {
                tmpMapFilters.get(chiave).put(variazioni.get(variazione), stationFilters.get(chiave).get(variazione));
                localitaSize = stationFilters.get(chiave).size();
            }
        }
        for (Integer variazione : variazioni.keySet()) {
            mapLoc.put(variazioni.get(variazione), tmpMapLoc.get(variazione));
            mapArco.put(variazioni.get(variazione), tmpMapArco.get(variazione));
            mapArcoInv.put(variazioni.get(variazione), tmpMapArcoInv.get(variazione));
        }

        // Completo le strutture
        for (int j = 0; j < localitaSize; j++) {
            for (String chiave : stationFilters.keySet()) {
                if (!variazioni.containsKey(j)) {
                    tmpMapFilters.get(chiave).put(j, stationFilters.get(chiave).get(j));
                }
            }
        }

        for (String chiave : tmpMapFilters.keySet()) {
            for (Integer variazione : tmpMapFilters.get(chiave).keySet()) {
                tmpMapFilters2.get(chiave).add(tmpMapFilters.get(chiave).get(variazione));
            }
        }

        stationFilters = tmpMapFilters2;

        // Cancello da quelle attuali e inserisco nelle strutture finali (prendendo le strutture aggiornate!!!)
        mapDatiArchiCorridoi.remove(index - 1);
        mapDatiArchiCorridoi.put(index - 1, mapDatiArchiCorridoi.get(index));
        mapDatiArchiCorridoi.remove(index);
        mapDatiArchiCorridoi.put(index, js);

        fireTableDataChanged();
    }

    /**
     * Abbassa di una posizione il corridoio corrispondente alla riga scelta.
     *
     * @param index
     *            Indice della riga corrispondente al corridoio.
     */
    public void spostaCorridoioGiu(int index) {
        // Moving a corridor down is the same as moving the next corridor up, so the two swap
        // places. At the last index the call gets size() as its index and does nothing.
        spostaCorridoioSu(index + 1);
    }

    String getFirstStation() {
        int i = 0;
        // Finds the first row with "row" ticked and returns its location code, or null if none is
        // ticked.
        while (i < mapLoc.size() && (!stationFilters.containsKey("row") || !stationFilters.get("row").get(i))) {
            i++;
            if (i >= mapLoc.size()) {
                break;
            }
        }
        if (i == mapLoc.size()) {
            return null;
        }
        Integer idLoc = mapLoc.get(i);
        return io.getGestoreLocalita().getCodiceLocalita(idLoc, idTipoCodice);
    }

    String getLastStation() {
        int i = mapLoc.size() - 1;
        // Same search from the bottom; returns null when no row is ticked.
        while (i >= 0 && (!stationFilters.containsKey("row") || !stationFilters.get("row").get(i))) {
            i--;
            if (i < 0) {
                break;
            }
        }
        if (i == -1) {
            return null;
        }
        Integer idLoc = mapLoc.get(i);
        return io.getGestoreLocalita().getCodiceLocalita(idLoc, idTipoCodice);

    }
}
