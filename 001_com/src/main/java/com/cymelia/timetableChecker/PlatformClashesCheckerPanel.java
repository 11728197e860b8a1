/*
 * Finds places where two train occupations of the same platform overlap on a common running day,
 * and lists each clash in a result tree. findConflicts gets the stations, days and split train
 * paths from ttChecker. For each station and day, getMapOccupazioniBinarioLocalita groups the
 * occupations by platform; each platform's list is then sorted and every pair is tested for
 * overlap within the minimum distance and for a shared day via getClashDay. Clashes collect in the
 * messages field, which updateTypeName sorts and writes into treePanel. The minimum distance is
 * restored in initialize from the scenario data that onClose writes back.
 */
package com.cymelia.timetableChecker;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TrenoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class PlatformClashesCheckerPanel extends CheckerPanel {

    /**
     * Builds the Swing widgets only; localized texts, the tree setup and the saved distance are
     * applied later in initialize.
     */
    public PlatformClashesCheckerPanel() {

        initComponents();
    }

    @Override
    public void initialize(InterfacciaOrario handler, MainWindowController mainWindow, ResourceBundle testi, CheckData checkData) {

        super.initialize(handler, mainWindow, testi, checkData);

        // The tree gets the localized root label, a null second argument, this panel and the
        // shared check data.
        treePanel.initialize(testi.getString(
                "TimetableChecker.resultsRoot"), null, this, checkData);

        // Replaces the placeholder texts set in initComponents with localized ones.
        this.jLabelMinimumDistance.setText(testi.getString("TrackOccupationCheckerPanel.minimumDistance"));
        jButtonRunChecks.setText(testi.getString("CheckDataPanel.runChecks"));
        ((TitledBorder) this.jPanelResults.getBorder()).setTitle(testi.getString("TimetableChecker.resultsTab"));
        // Restores the distance saved by onClose under the same scenario key. A missing key keeps
        // the spinner at 0, and any exception, such as a stored value that is not an Integer, is
        // swallowed and leaves the current value.
        Map mapFinestra = mainWindow.getScenarioData("TrackOccupationCheckerPanel");
        if (mapFinestra.containsKey("minimumDistanceSpinner")) {
            try {
                this.jSpinnerMinimumDistance.setValue(((Integer) mapFinestra.get("minimumDistanceSpinner")).intValue());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clashes from the last run, in discovery order until updateTypeName sorts them; cleared at
     * the start of each run that gets past the value check.
     */
    private final List<PlatFormClashesStationError> messages = new ArrayList<>();

    private JButton jButtonRunChecks;
    private JLabel jLabelMinimumDistance;
    private JPanel jPanelResults;
    private JSpinner jSpinnerMinimumDistance;

    private PlatformClashesTreePanel treePanel;

    private void initComponents() {
        jLabelMinimumDistance = new JLabel();
        jSpinnerMinimumDistance = new JSpinner();
        jButtonRunChecks = new JButton();
        jPanelResults = new JPanel();
        treePanel = new PlatformClashesTreePanel();

        jLabelMinimumDistance.setText("min dst");

        // The model starts at 0, has no maximum (null) and steps by 1, so the minimum distance
        // cannot go below zero.
        jSpinnerMinimumDistance.setModel(new SpinnerNumberModel(0, 0, null, 1));

        jButtonRunChecks.setText("run checks");
        jButtonRunChecks.addActionListener(this::jButtonRunChecksActionPerformed);

        jPanelResults.setBorder(BorderFactory.createTitledBorder("res"));

        // The results panel holds only the tree, which starts at 725 by 470 and grows without
        // limit in both directions.
        GroupLayout jPanelResultsLayout = new GroupLayout(jPanelResults);

        jPanelResults.setLayout(jPanelResultsLayout);
        jPanelResultsLayout.setHorizontalGroup(
                jPanelResultsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(treePanel, GroupLayout.PREFERRED_SIZE, 725, Short.MAX_VALUE));
        jPanelResultsLayout.setVerticalGroup(
                jPanelResultsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(treePanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the results panel takes the full width; in the row above it, the button
        // sits at the left and a stretchable gap pushes the label and the 60-pixel spinner to the
        // right.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jPanelResults, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(jButtonRunChecks)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jLabelMinimumDistance)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(jSpinnerMinimumDistance, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap()));
        // Vertically, the button, label and spinner share one baseline row above the results
        // panel, which takes all extra height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jSpinnerMinimumDistance, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelMinimumDistance)
                                        .addComponent(jButtonRunChecks))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jPanelResults, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap()));
    }

    /**
     * A click runs an interactive check, so the no-station error and the completion count appear
     * as dialogs.
     */
    final void jButtonRunChecksActionPerformed(ActionEvent evt) {
        findConflicts((Integer) this.jSpinnerMinimumDistance.getValue(), true);
    }

    /**
     * Starts the same interactive run from code; the null event is never read.
     */
    public void fireRunChecks() {
        jButtonRunChecksActionPerformed(null);
    }

    /**
     * Groups the platform occupations of a station by platform id.
     */
    private Map<Integer, List<OccupazioneBinario>> getMapOccupazioniBinarioLocalita(int irifgiorno,
            int nomelocalita,
            Map<TrainWrapper, List<TrainPathWrapper>> maptreni) {
        // Candidate platforms are looked up from this lookup only when a stop has no assigned
        // platform.
        PlatformLookup p = io.getLocalitaData().getPlatformLookup(nomelocalita);
        Map<Integer, List<OccupazioneBinario>> listabinarilocalita = new HashMap<>();
        // A station without platform data yields an empty map, so no clashes are looked for there.
        if (io.getLocalitaData().getBinari(nomelocalita) == null) {
            return listabinarilocalita;
        }
        // Each known platform id is seeded with an empty list, so the add calls below find a list
        // for those ids and unused platforms stay empty.
        for (Integer i : io.getLocalitaData().getBinari(nomelocalita).keySet()) {
            listabinarilocalita.put(i.intValue(), new ArrayList<>());
        }

        // alreadyvisited holds stops already counted, as plain stops or as members of a
        // connection; alreadyvisitedOcc holds connections already turned into an occupation, so a
        // connection reached from several of its trains is added once.
        Set<TrenoPassaggioWrapper> alreadyvisited = new HashSet<>();
        Set<DatiTrenoCorrispondenteWrapper> alreadyvisitedOcc = new HashSet<>();

        for (Map.Entry<TrainWrapper, List<TrainPathWrapper>> entry : maptreni.entrySet()) {
            TrainWrapper idTreno0 = entry.getKey();
            for (TrainPathWrapper wrappedlistaFermate : entry.getValue()) {
                DatiPercorsoLocalita idFermata = wrappedlistaFermate.pathAbsTimes;
                // Pairs this train's connection data at this passage with the path; when
                // missing.dtc is null the stop is handled as a plain stop below.
                DatiTrenoCorrispondenteWrapper missing = new DatiTrenoCorrispondenteWrapper(
                        io.getCorrispondenzeData().getCorrispondenzaDi(idTreno0.idTreno, idFermata.passaggio),
                        wrappedlistaFermate);
                Integer idbinario;

                // Stops with neither an assigned nor a derivable platform are skipped entirely.
                idbinario = getBinario(p, idFermata);
                if (idbinario != null) {

                    if (missing.dtc != null) {
                        if (!alreadyvisitedOcc.contains(missing)) {

                            // Each arriving and departing train of the connection is marked
                            // visited and its paths for this day are gathered. The single
                            // occupation built below therefore covers the whole connection, and
                            // those trains are not added again as plain stops here later.
                            Map<TrenoRiferimento, List<TrainPathWrapper>> mappaInterconnessi_wrapped = new HashMap<>();

                            for (TrenoPassaggioCorrispondenza tenzaida : missing.dtc.idTreniInArrivo) {
                                TrenoPassaggioWrapper ija = new TrenoPassaggioWrapper(tenzaida.getTrenoPassaggio(),
                                        wrappedlistaFermate);
                                alreadyvisited.add(ija);

                                List<TrainPathWrapper> nlisti = getSplitTrainPathsForDay(irifgiorno,
                                        tenzaida.getIDTreno());
                                mappaInterconnessi_wrapped.put(tenzaida.getIDTreno(), nlisti);
                            }
                            // Departing trains are handled like arriving ones; a train found in
                            // both lists replaces its earlier map entry.
                            for (TrenoPassaggioCorrispondenza tenzaida : missing.dtc.idTreniInPartenza) {
                                TrenoPassaggioWrapper ija = new TrenoPassaggioWrapper(tenzaida.getTrenoPassaggio(),
                                        wrappedlistaFermate);
                                alreadyvisited.add(ija);

                                List<TrainPathWrapper> nlisti = getSplitTrainPathsForDay(irifgiorno,
                                        tenzaida.getIDTreno());
                                mappaInterconnessi_wrapped.put(tenzaida.getIDTreno(), nlisti);
                            }

                            // Marking the connection keeps a second member train from creating a
                            // duplicate occupation.
                            alreadyvisitedOcc.add(missing);
                            listabinarilocalita.get(idbinario).add(new OccupazioneBinario(
                                    missing.dtc,
                                    io,
                                    wrappedlistaFermate,
                                    mappaInterconnessi_wrapped));
                        }
                    } else {
                        // A plain stop is keyed by train and passage together with its path.
                        TrenoPassaggioWrapper i = new TrenoPassaggioWrapper(
                                new TrenoPassaggio(idFermata.idTreno, idFermata.passaggio),
                                wrappedlistaFermate);
                        // Skipped if the same stop was already counted, either as a plain stop or
                        // as part of a connection.
                        if (!alreadyvisited.contains(i)) {
                            listabinarilocalita.get(idbinario).add(
                                    new OccupazioneBinario(idFermata, wrappedlistaFermate));
                            alreadyvisited.add(i);
                        }

                    }

                }

            }
        }

        return listabinarilocalita;
    }

    /**
     * Returns the paths of the first train found for the given day, or an empty list.
     */
    private List<TrainPathWrapper> getSplitTrainPathsForDay(final int irifgiorno,
            TrenoRiferimento tenzaida) {
        // Wraps one train on one day into the day-to-trains shape that getSplitTrainPaths takes
        // for the whole timetable.
        Map<Integer, Set<TrenoRiferimento>> ind_listjioi = new TreeMap<>();
        ind_listjioi.put(irifgiorno, Collections.singleton(tenzaida));
        Map<Integer, Map<TrainWrapper, List<TrainPathWrapper>>> listjioi = ttChecker
                .getSplitTrainPaths(ind_listjioi);

        // Only the first entry of the result is used; when there is none, the caller gets a new
        // empty list.
        Iterator<Map.Entry<TrainWrapper, List<TrainPathWrapper>>> iterator = listjioi.get(irifgiorno).entrySet()
                .iterator();
        if (iterator.hasNext()) {
            return iterator.next().getValue();
        }
        return new ArrayList<>();

    }

    /**
     * Returns the assigned platform, or else the first platform compatible with the
     * incoming and outgoing arcs of the stop.
     */
    private Integer getBinario(PlatformLookup p,
            DatiPercorsoLocalita idFermata) {

        Integer idbinario;
        // An assigned platform takes priority over any derived one.
        if (idFermata.idBinarioPiazzamento != null) {
            idbinario = idFermata.idBinarioPiazzamento;
        } else {

            // passaggio counts stops from 1, while the route list is indexed from 0, so the
            // previous stop sits at passaggio - 2. For passaggio 3 the current stop is element 2
            // and the previous one is element 1; the first stop has no previous arc.
            DatiPercorsoLocalita arcoprecedente = idFermata.passaggio == 1 ? null
                    : io.getPercorsiData().getPercorsoTreno(idFermata.idTreno).get(idFermata.passaggio - 2);

            // Either arc id may be passed as null, for the first stop or for a stop without arc
            // data.
            List<Integer> listtemp = p.getBinariPossibili(
                    arcoprecedente == null ? null : arcoprecedente.datiPercorsoArco.idArco,
                    idFermata.datiPercorsoArco == null ? null : idFermata.datiPercorsoArco.idArco,
                    idFermata.tipoPassaggio, false);
            // The first candidate is taken; a null or empty list leaves the stop without a
            // platform.
            idbinario = listtemp == null || listtemp.isEmpty() ? null : listtemp.get(0);
        }
        return idbinario;
    }

    @Override
    void runChecks(CheckData checkData) {
        // Runs later on the Swing event thread and non-interactively, so problems go into the tree
        // instead of dialogs; the spinner is read when the task runs.
        SwingUtilities.invokeLater(() -> findConflicts((Integer) this.jSpinnerMinimumDistance.getValue(), false));
    }

    /**
     * Rebuilds all results from scratch. minimumDistance is passed to isOverlappingWith for every
     * pair, and interactive chooses between dialogs and tree entries.
     */
    void findConflicts(int minimumDistance, boolean interactive) {

        // If ttChecker's value check fails, the run ends before anything is reset, so earlier
        // results stay shown.
        if (!ttChecker.controlloValori()) {
            return;
        }

        this.treePanel.reset();
        messages.clear();

        Set<Integer> stazioni2Check = ttChecker.getStations();
        Map<Integer, Set<TrenoRiferimento>> ind_listjioi = ttChecker.getTreniGiornata();

        // Paths are split for every day and then indexed as day, then station id, then train, then
        // paths.
        Map<Integer, Map<TrainWrapper, List<TrainPathWrapper>>> listjioi = ttChecker
                .getSplitTrainPaths(ind_listjioi);

        Map<Integer, Map<Integer, Map<TrainWrapper, List<TrainPathWrapper>>>> gPsecl = ttChecker
                .getMapPercorsiTreniPerLocalita(listjioi, stazioni2Check);
        Map<Integer, Map<Integer, Map<TrainWrapper, List<TrainPathWrapper>>>> percorsiTrenoLocalita = gPsecl;

        // This case is checked after the tree and messages were cleared, so it ends with only the
        // error shown.
        if (stazioni2Check.isEmpty()) {
            if (interactive) {
                Dialogs.showMessageWithType(this,
                        testi.getString("TrackOccupationCheckerPanel.noStationFoundForList"),
                        testi.getString("TrackOccupationCheckerPanel.genericErrorKey"),
                        Dialogs.ERROR_MESSAGE_TYPE);
            } else {
                treePanel.addEvent(
                        testi.getString("TrackOccupationCheckerPanel.genericErrorKey"),
                        testi.getString("TrackOccupationCheckerPanel.noStationFoundForList"));
            }
            return;
        }

        ((TitledBorder) jPanelResults.getBorder()).setTitle(testi.getString("TimetableChecker.resultsTab"));

        // The display code type decides which codes key and order the stations.
        IDatiTipoCodice campiVisualizzare = this.ttChecker.getTipoCodice();

        Map<String, IDatiLocalita> tempMapLocalita;
        TreeMap<String, IDatiLocalita> mappaLocalita;
        tempMapLocalita = io.getLocalitaData().getLocalitaPerCodice(campiVisualizzare);
        // The case-insensitive TreeMap visits stations in code order, ignoring case; codes that
        // differ only in case share one entry and keep the value put last.
        mappaLocalita = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        mappaLocalita.putAll(tempMapLocalita);

        // Deduplicates clashes within this run by the message's own equality; its size is the
        // count shown in the title and the dialog.
        Set<PlatFormClashesStationError> newmessages = new HashSet<>();

        for (IDatiLocalita localitaVisitata : mappaLocalita.values()) {

            for (int irifgiorno : percorsiTrenoLocalita.keySet()) {
                Map<Integer, Map<TrainWrapper, List<TrainPathWrapper>>> percorsi_gTrenoLocalita = percorsiTrenoLocalita.get(irifgiorno);

                // A station is processed on a day only if it is in the check list and has trains
                // there on that day.
                if (stazioni2Check.contains(localitaVisitata.getID())
                        && percorsi_gTrenoLocalita.get(localitaVisitata.getID()) != null) {

                    Map<TrainWrapper, List<TrainPathWrapper>> maptreni = percorsi_gTrenoLocalita.get(
                            localitaVisitata.getID());
                    Map<Integer, List<OccupazioneBinario>> binariidificiltoccupanti = getMapOccupazioniBinarioLocalita(irifgiorno,
                            localitaVisitata.getID(), maptreni);

                    for (Integer i : binariidificiltoccupanti.keySet()) {
                        List<OccupazioneBinario> list_occupazioni = binariidificiltoccupanti.get(i);
                        // The sort works on a copy ordered by the occupations' natural order, so
                        // o1 always precedes o2 below.
                        List<OccupazioneBinario> umodifiablelist_occupazioni = new ArrayList<>(list_occupazioni);
                        Collections.sort(umodifiablelist_occupazioni);
                        // Each unordered pair is compared once: 4 occupations give 6 pairs (0-1,
                        // 0-2, 0-3, 1-2, 1-3, 2-3). The outer loop stops one short because the
                        // last element has no later partner.
                        for (int j = 0; j < umodifiablelist_occupazioni.size() - 1; j++) {
                            OccupazioneBinario o1 = umodifiablelist_occupazioni.get(j);
                            for (int h = j + 1; h < umodifiablelist_occupazioni.size(); h++) {
                                OccupazioneBinario o2 = umodifiablelist_occupazioni.get(h);
                                int iclashday = getClashDay(o2, o1);
                                boolean geticlashday = iclashday >= 0;
                                boolean overl = o1.isOverlappingWith(o2, minimumDistance);
                                // A pair counts only if it overlaps within the minimum distance
                                // and both occupations also run on a common day.
                                if (overl && geticlashday) {
                                    // The highlighted trains join both occupations' trains, and o1
                                    // is kept as the earlier occupation for sorting.
                                    List<TrenoRiferimento> trainsToHighlight = o1.getTrains();
                                    trainsToHighlight.addAll(o2.getTrains());

                                    PlatFormClashesStationError msg = new PlatFormClashesStationError(
                                            testi.getString("TrackOccupationCheckerPanel.stationConflictKey"),
                                            localitaVisitata,
                                            MessageFormat.format(
                                            testi.getString("TrackOccupationCheckerPanel.conflictString"),
                                            o1.toString(io),
                                            o2.toString(io)) + getClashDayString(iclashday), trainsToHighlight, iclashday, o1);
                                    // A message equal to one already found this run is dropped.
                                    if (!newmessages.contains(msg)) {
                                        messages.add(msg);
                                        newmessages.add(msg);
                                    }

                                }
                            }
                        }
                    }
                }

            }

        }
        // updateTypeName resets the tree again and refills it from the sorted messages, so it
        // shows only this run's clashes.
        updateTypeName(campiVisualizzare);

        ((TitledBorder) jPanelResults.getBorder()).setTitle(MessageFormat.format(
                testi.getString("TimetableChecker.conflictsFoundSummary"),
                newmessages.size()));

        if (interactive) {
            Dialogs.showMessage(this,
                    MessageFormat.format(testi.getString("TrackOccupationCheckerPanel.operationCompleted"),
                    newmessages.size()), Dialogs.INFORMATION_MESSAGE_TYPE);
        }

    }

    /**
     * Returns the first day on which both occupations run, or -1 if none.
     */
    private int getClashDay(final OccupazioneBinario o2,
            final OccupazioneBinario o1) {
        // Tries every pairing of the two occupations' paths in order and returns the first
        // non-negative day from getCircolaStessoGiorno. It returns -1 only if no pairing shares a
        // day, which findConflicts treats as no clash.
        for (TrainPathWrapper id_treno_giorno2 : o2.wrappedTrainPaths) {
            for (TrainPathWrapper id_treno_giorno1 : o1.wrappedTrainPaths) {
                int giornoComune = ttChecker.getCircolaStessoGiorno(
                        id_treno_giorno2.wrappedTrain.idTreno, id_treno_giorno2.dayOffset,
                        id_treno_giorno1.wrappedTrain.idTreno, id_treno_giorno1.dayOffset,
                        id_treno_giorno2.pathAbsTimes, id_treno_giorno1.pathAbsTimes);
                boolean b = giornoComune >= 0;
                if (b) {
                    return giornoComune;
                }
            }
        }
        return -1;
    }

    /**
     * Day 0 or a negative day adds nothing. A positive day d adds " - " and the localized day text
     * formatted with d + 1, so day 2 is shown as 3.
     */
    private String getClashDayString(final int iclashday) {
        String clashstring = "";
        if (iclashday > 0) {
            clashstring = " - "
                    + MessageFormat.format(testi.getString("TimetableChecker.giorno"), iclashday + 1);
        }
        return clashstring;
    }

    @Override
    void onClose() {
        // Saves the spinner as an int under the key initialize reads, so the value survives to the
        // next initialize of this scenario.
        Map mapFinestra = tb.getScenarioData("TrackOccupationCheckerPanel");
        mapFinestra.put("minimumDistanceSpinner", ((Integer) this.jSpinnerMinimumDistance.getValue()).intValue());
    }

    @Override
    void updateTypeName(IDatiTipoCodice campiVisualizzare) {
        // Uses only the stored messages, so it can re-key and reorder the same clashes for another
        // code type without rerunning the check.
        this.treePanel.reset();

        // Orders by the station key under the given code type, then by clash day, then by the
        // earlier occupation's natural order.
        Collections.sort(messages, (PlatFormClashesStationError o1, PlatFormClashesStationError o2) -> {
            int compare0 = o1.getKey(campiVisualizzare).compareTo(o2.getKey(campiVisualizzare));
            if (compare0 != 0) {
                return compare0;
            }
            compare0 = Integer.compare(o1.clashDay, o2.clashDay);
            if (compare0 != 0) {
                return compare0;
            }
            return o1.earlierOb.compareTo(o2.earlierOb);
        });
        // Each message becomes one tree event with its key, value, description and trains to
        // highlight.
        for (PlatFormClashesStationError msg : messages) {
            treePanel.addEvent(msg.getKey(campiVisualizzare),
                    msg.getValue(campiVisualizzare),
                    msg.getDescription(campiVisualizzare),
                    msg.getTrains());
        }
    }
}
