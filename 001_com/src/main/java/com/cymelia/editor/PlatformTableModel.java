/*
 * Swing table model that lists, for one location, which arriving trains connect with which
 * departing trains and on which platform. setStation gathers the trains passing the location under
 * the collection filters, their stops there, the location's platforms and its correspondences.
 * rebuildRows then turns each correspondence involving trains that stop here into one PlatformRow,
 * and each stop of a train without correspondences into a row of its own. The rows live in two
 * lists, one with every row and one without pass-through stops, and soloAttestamenti picks which
 * list the table shows. Each change rebuilds both lists before firing fireTableDataChanged.
 */
package com.cymelia.editor;

import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TrenoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

class PlatformTableModel
        extends AbstractTableModel {

    /**
     * Every row built for the location; shown when soloAttestamenti is false.
     */
    public final LinkedList<PlatformRow> righe;

    /**
     * The same rows minus those built from pass-through stops; correspondence rows are always
     * added to it. Shown when soloAttestamenti is true.
     */
    public final LinkedList<PlatformRow> righeNoTransito;

    public Map<TrenoPassaggio, Integer> mapTrenoPiazzamento;

    private IDatiTipoCodice tipoCodice;

    /**
     * Chooses the list read by getRowCount and getValueAt; setOnlyArrivals sets it and rebuilds
     * the rows.
     */
    public boolean soloAttestamenti;

    private ResourceBundle testi;

    private IDatiLocalita localita;

    /**
     * Trains passing the location that survive the collection filter and the optional train id;
     * set by setStation and read by rebuildRows.
     */
    private Set<TrenoRiferimento> setTreni;

    /**
     * Stops of those trains at the location; a train without correspondences becomes one row per
     * stop.
     */
    private Set<DatiPercorsoLocalita> setDatiPercorsoLocalitaCorrente;

    /**
     * Platforms of the location keyed by id; rebuildRows replaces null with an empty map.
     */
    private Map<Integer, DatiBinario> mapDatiBinariLocalitaCorrente;

    /**
     * Correspondences recorded at the location, each grouping arriving and departing passages.
     */
    private Set<DatiTrenoCorrispondente> setCorrispondenze;

    private InterfacciaOrario interfacciaOrario;

    private HourMinuteSecondFormat oraParser = new HourMinuteSecondFormat();

    public PlatformTableModel(ResourceBundle testi, InterfacciaOrario interfacciaOrario) {
        super();
        righe = new LinkedList<>();
        righeNoTransito = new LinkedList<>();
        mapTrenoPiazzamento = new HashMap<>();
        this.testi = testi;
        this.interfacciaOrario = interfacciaOrario;
    }

    /**
     * Loads everything rebuildRows needs for a new location and refreshes the table. With
     * filtriAbilitati null, the active collections are used; with an empty set, all collections
     * are used; in both cases null is added alongside the collection ids. Any other set is used as
     * given. A non-null idTreno narrows the trains to those returned for that id.
     */
    public void setStation(IDatiLocalita localita, IDatiTipoCodice tipoCodice, Integer idTreno, Set<Integer> filtriAbilitati) {
        this.localita = localita;
        this.tipoCodice = tipoCodice;
        Set<Integer> shownFiltriAbilitati = new HashSet<>();
        if (filtriAbilitati == null) {
            for (DatiCollezione dc : interfacciaOrario.getCompositionStore().getCollections().values()) {
                if (dc.attivo) {
                    shownFiltriAbilitati.add(dc.idCollezione);
                }
            }
            shownFiltriAbilitati.add(null);
        } else if (filtriAbilitati.isEmpty()) {
            shownFiltriAbilitati.addAll(interfacciaOrario.getCompositionStore().getCollections().keySet());
            shownFiltriAbilitati.add(null);
        } else {
            shownFiltriAbilitati = filtriAbilitati;
        }
        setTreni = interfacciaOrario.getTrainFinder().filterTrainsByCollection(localita.getID(), shownFiltriAbilitati);
        if (idTreno != null) {
            setTreni.retainAll(interfacciaOrario.getTrainIndex().getTrainsWithId(idTreno));
        }
        // The train set must be final before this call, since the stops are searched among those
        // trains only.
        setDatiPercorsoLocalitaCorrente = interfacciaOrario.getTrainFinder().findStopsForLocation(setTreni, localita.getID());
        mapDatiBinariLocalitaCorrente = interfacciaOrario.getRete().getBinari(localita.getID());
        setCorrispondenze = interfacciaOrario.getCorrespondences().getCorrespondencesAt(localita.getID());
        // Rows are rebuilt before the event so that listeners read the new lists.
        rebuildRows();
        fireTableDataChanged();
    }

    /**
     * Modifica la visibilità solo delle partenze o attestamenti.
     */
    public void setOnlyArrivals(IDatiTipoCodice tipoCodice, boolean attestamenti) {
        this.soloAttestamenti = attestamenti;
        rebuildRows();
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        // One row beyond the list is always shown; getValueAt returns an empty string for it.
        return 1 + (soloAttestamenti ? righeNoTransito.size() : righe.size());
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    /**
     * Column 0 gives arrival train numbers, column 1 the shared platform and column 2 departure
     * train numbers. Any index past the list, or outside the three columns, yields "". For
     * example, with three rows, row 3 is the extra blank row.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (soloAttestamenti) {
            if (columnIndex == 0 && rowIndex < righeNoTransito.size()) {
                return righeNoTransito.get(rowIndex).getArrivalTrainIds();
            }
            if (columnIndex == 1 && rowIndex < righeNoTransito.size()) {
                return righeNoTransito.get(rowIndex).getBinarioDescription();
            }
            if (columnIndex == 2 && rowIndex < righeNoTransito.size()) {
                return righeNoTransito.get(rowIndex).getDepartureTrainIds();
            }
        } else {
            if (columnIndex == 0 && rowIndex < righe.size()) {
                return righe.get(rowIndex).getArrivalTrainIds();
            }
            if (columnIndex == 1 && rowIndex < righe.size()) {
                return righe.get(rowIndex).getBinarioDescription();
            }
            if (columnIndex == 2 && rowIndex < righe.size()) {
                return righe.get(rowIndex).getDepartureTrainIds();
            }
        }
        return "";
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                // Titles come from the resource bundle; a missing key makes getString throw
                // MissingResourceException.
                return testi.getString("TabellaPiazzamenti.treno");
            case 1:
                return testi.getString("TabellaPiazzamenti.piazzamento");
            case 2:
                return testi.getString("TabellaPiazzamenti.trenoCorrispondente");
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int riga, int colonna) {
        // The table is read-only; rows change only through setStation and setOnlyArrivals.
        return false;
    }

    /**
     * Rebuilds both row lists from the data loaded by setStation. Before the first setStation
     * call, or when no stops were found, both lists stay empty.
     */
    private void rebuildRows() {
        righe.clear();
        righeNoTransito.clear();
        if (localita == null) {
            return;
        }
        Set<TrenoRiferimento> idTreniAccessibili = new HashSet<>();
        Set<TrenoRiferimento> idTreniAttestatiPartiti = new HashSet<>();
        Set<DatiTrenoCorrispondente> correspondingTrainsArrived = new HashSet<>();
        Map<TrenoRiferimento, Integer> sortingMapPos = new HashMap<>();
        if (mapDatiBinariLocalitaCorrente == null) {
            mapDatiBinariLocalitaCorrente = new HashMap<>();
        }
        if (setDatiPercorsoLocalitaCorrente == null) {
            return;
        }
        // Indexes correspondences by the trains arriving into them and by the trains leaving from
        // them; a correspondence appears under each train it involves.
        Map<TrenoRiferimento, Set<DatiTrenoCorrispondente>> correspondingToArrivalTrenoId = new HashMap<>();
        Map<TrenoRiferimento, Set<DatiTrenoCorrispondente>> correspondingToDepartureTrenoId = new HashMap<>();
        for (DatiTrenoCorrispondente dtc : setCorrispondenze) {
            for (TrenoPassaggioCorrispondenza tpc : dtc.idTreniInArrivo) {
                if (!correspondingToArrivalTrenoId.containsKey(tpc.getIDTreno())) {
                    correspondingToArrivalTrenoId.put(tpc.getIDTreno(), new HashSet<>());
                }
                correspondingToArrivalTrenoId.get(tpc.getIDTreno()).add(dtc);
            }
            for (TrenoPassaggioCorrispondenza tpc : dtc.idTreniInPartenza) {
                if (!correspondingToDepartureTrenoId.containsKey(tpc.getIDTreno())) {
                    correspondingToDepartureTrenoId.put(tpc.getIDTreno(), new HashSet<>());
                }
                correspondingToDepartureTrenoId.get(tpc.getIDTreno()).add(dtc);
            }
        }
        // Trains that actually stop at the location; sortingMapPos keeps each one's integer train
        // id.
        for (DatiPercorsoLocalita dpl : setDatiPercorsoLocalitaCorrente) {
            idTreniAccessibili.add(dpl.idTreno);
            sortingMapPos.put(dpl.idTreno, dpl.idTreno.getIDTreno());
        }
        // Removing keys through the key-set views also removes their map entries, dropping
        // correspondences keyed by trains that have no stop here.
        correspondingToArrivalTrenoId.keySet().retainAll(idTreniAccessibili);
        correspondingToDepartureTrenoId.keySet().retainAll(idTreniAccessibili);
        // Treni accessibili che hanno almeno una corrispondenza in questa
        // località; gli altri vengono mostrati come righe a sé.
        idTreniAttestatiPartiti.addAll(correspondingToArrivalTrenoId.keySet());
        idTreniAttestatiPartiti.addAll(correspondingToDepartureTrenoId.keySet());
        // Trains in the filtered set with no remaining correspondence; only their stops produce
        // single rows below.
        Set<TrenoRiferimento> onlyNonArrivedTrains = new HashSet<>(setTreni);
        onlyNonArrivedTrains.removeAll(idTreniAttestatiPartiti);
        // Inserimento righe di tutte le corrispondenze dei treni accessibili.
        for (Set<DatiTrenoCorrispondente> s : correspondingToArrivalTrenoId.values()) {
            correspondingTrainsArrived.addAll(s);
        }
        for (Set<DatiTrenoCorrispondente> s : correspondingToDepartureTrenoId.values()) {
            correspondingTrainsArrived.addAll(s);
        }
        // Because correspondingTrainsArrived is a set, a correspondence reached through several
        // trains still yields one row; rows come in HashSet iteration order.
        for (DatiTrenoCorrispondente dtc : correspondingTrainsArrived) {
            PlatformRow nuovaRiga = createRow(dtc, interfacciaOrario, tipoCodice);
            righe.add(nuovaRiga);
            righeNoTransito.add(nuovaRiga);
        }
        // Inserimento righe dei treni senza corrispondenze; i transiti non
        // compaiono tra gli attestamenti.
        for (DatiPercorsoLocalita dpl : setDatiPercorsoLocalitaCorrente) {
            if (!onlyNonArrivedTrains.contains(dpl.idTreno)) {
                continue;
            }
            // A train with several stops here yields one row per stop.
            PlatformRow nuovaRiga = createRow(dpl, interfacciaOrario, tipoCodice);
            righe.add(nuovaRiga);
            if (!nuovaRiga.transit) {
                righeNoTransito.add(nuovaRiga);
            }
        }
        TreeMap<Integer, LinkedList<PlatformRow>> sortedRowOrder = new TreeMap<>();
        Iterator<PlatformRow> ipr = righe.iterator();
        while (ipr.hasNext()) {
            PlatformRow nextRow = ipr.next();
            // A row with no passages, as a correspondence listing no trains would give, is removed
            // from righe.
            if (nextRow.arrivals.isEmpty() && nextRow.departures.isEmpty()) {
                ipr.remove();
                continue;
            }
            TrenoPassaggioCorrispondenza tpp = nextRow.arrivals.isEmpty() ? nextRow.departures.getFirst() : nextRow.arrivals.getFirst();
            if (tpp != null && sortingMapPos.containsKey(tpp.getIDTreno())) {
                int mapPos = sortingMapPos.get(tpp.getIDTreno());
                if (!sortedRowOrder.containsKey(mapPos)) {
                    sortedRowOrder.put(mapPos, new LinkedList<>());
                }
                sortedRowOrder.get(mapPos).add(nextRow);
            }
        }
    }



    /**
     * Builds one row holding every arriving and departing passage of the correspondence in their
     * stored order, and collects the platform each passage uses.
     */
    static PlatformRow createRow(DatiTrenoCorrispondente dtc, InterfacciaOrario interfacciaOrario, IDatiTipoCodice tipoCodice) {
        PlatformRow pr = new PlatformRow(interfacciaOrario, tipoCodice);
        Set<Integer> differentStationNumbers = new HashSet<>();
        for (TrenoPassaggioCorrispondenza tpc : dtc.idTreniInArrivo) {
            pr.addArrival(tpc);
            differentStationNumbers.add(interfacciaOrario.getTrainData().getPlatformId(tpc.getIDTreno(), tpc.getPassaggio()));
        }
        for (TrenoPassaggioCorrispondenza tpc : dtc.idTreniInPartenza) {
            pr.addDeparture(tpc);
            differentStationNumbers.add(interfacciaOrario.getTrainData().getPlatformId(tpc.getIDTreno(), tpc.getPassaggio()));
        }
        // Il binario viene assegnato solo se tutti i treni della
        // corrispondenza hanno lo stesso piazzamento
        TrenoPassaggioCorrispondenza tpp = pr.arrivals.isEmpty() ? pr.departures.isEmpty() ? null : pr.departures.getFirst() : pr.arrivals.getFirst();
        // Passages without a platform are ignored. Example: platforms {3, null, 3} reduce to {3},
        // so the row gets platform 3 of dtc.idLocalita, while {3, 4} leaves binario null.
        differentStationNumbers.remove(null);
        // tpp is null only when the correspondence has no passages, which leaves binario null.
        if (tpp != null && differentStationNumbers.size() == 1) {
            int idx = differentStationNumbers.iterator().next();
            pr.binario = interfacciaOrario.getRete().getBinari(dtc.idLocalita).get(idx);
        } else {
            pr.binario = null;
        }
        return pr;
    }

    /**
     * Builds a row for a single stop. The platform comes from the stop's idBinarioPiazzamento when
     * set, otherwise from the train data for that passage; with neither, binario stays null.
     */
    static PlatformRow createRow(DatiPercorsoLocalita dpl, InterfacciaOrario interfacciaOrario, IDatiTipoCodice tipoCodice) {
        PlatformRow pr = new PlatformRow(interfacciaOrario, tipoCodice);
        Integer idBinario = dpl.idBinarioPiazzamento == null ? interfacciaOrario.getTrainData().getPlatformId(dpl.idTreno, dpl.passaggio) : dpl.idBinarioPiazzamento;
        if (idBinario != null) {
            pr.binario = interfacciaOrario.getRete().getBinari(dpl.idLocalita).get(idBinario);
        }
        // Departure is tested first, so a stop type answering true to both goes to departures
        // only. A stop that is neither is a transit placed in both lists with the same passage,
        // which keeps it out of righeNoTransito.
        if (dpl.tipoPassaggio.isPartenza()) {
            pr.addDeparture(new TrenoPassaggioCorrispondenza(dpl.idTreno, dpl.passaggio, TrenoPassaggioCorrispondenza.Stato.IN_PARTENZA, false));
        } else if (dpl.tipoPassaggio.isArrivo()) {
            pr.addArrival(new TrenoPassaggioCorrispondenza(dpl.idTreno, dpl.passaggio, TrenoPassaggioCorrispondenza.Stato.IN_ARRIVO, false));
        } else {
            pr.addArrival(new TrenoPassaggioCorrispondenza(dpl.idTreno, dpl.passaggio, TrenoPassaggioCorrispondenza.Stato.IN_ARRIVO, false));
            pr.addDeparture(new TrenoPassaggioCorrispondenza(dpl.idTreno, dpl.passaggio, TrenoPassaggioCorrispondenza.Stato.IN_PARTENZA, false));
            pr.transit = true;
        }
        return pr;
    }
}
