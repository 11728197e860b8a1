package com.cymelia.timetableChecker;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.main.TrenoMain;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;

/**
 * Finestra che raccoglie vari strumenti per l'analisi dei dati dell'orario.
 */
public class TimetableChecker extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle, CheckData {

    /**
     * Finestra principale.
     */
    private final MainWindowController mainWindow;

    /**
     * Interfaccia unificata per il motore di database.
     */
    private final InterfacciaOrario timetable;

    /**
     * Elenco di messaggi nella lingua corretta.
     */
    private ResourceBundle testi;

    /**
     * Modello della combo box 'tipi codice'.
     */
    private TipoCodiceComboBox tipoCodiceModel;
    /**
     * Mappa dei pannelli che effettuano i check
     */
    private final Map<CheckType, CheckerPanel> mapCheckPanels;

    private LoadingDialog loadingDialog = null;

    /**
     * Pannello con le impostazioni delle date e dei filtri.<br>
     * Il riferimento puntato non sarà mai null.
     */
    private CheckDataPanel checkDataPanel;

    /**
     * Pannello del check delle velocità sugli archi.
     */
    private EdgeSpeedCheckerPanel edgeSpeedCheckerPanel;

    /**
     * Combo box con il tipo codice in corso di utilizzo.
     */
    private JComboBox<IDatiTipoCodice> jComboBoxTipoCodice;
    private JLabel jLabelTypeName;
    /**
     * Il contenitore "tabbed". Le sue schede contengono i vari strumenti.
     */
    private JTabbedPane jTabbedPane;
    private MissingPlatformCheckerPanel missingPlatformCheckerPanel;
    private MissingTrackCheckerPanel missingTrackCheckerPanel;
    private PlatformClashesCheckerPanel platformClashesCheckerPanel;
    private RunningTimeCheckerPanel runningTimesCheckerPanel;
    private ShortTrackCheckerPanel shortTrackCheckerPanel;
    private SingleTrackClashesCheckerPanel singleTrackClashesCheckerPanel;
    private UnbalancedConnectionsCheckerPanel trainConnectionsCheckerPanel;

    /**
     * Costruttore.
     *
     * @param mainWindow riferimento alla finestra chiamante
     */
    public TimetableChecker(MainWindowController mainWindow) {
        this(mainWindow, null);
    }

    /**
     * Costruttore.
     *
     * @param mainWindow riferimento alla finestra chiamante
     * @param listaTreni definizione di una lista di treni da inserire nei campi
     * (possibilmente {@code null})
     */
    public TimetableChecker(MainWindowController mainWindow, String listaTreni) {
        this.mainWindow = mainWindow;

        try {
            testi = ResourceBundle.getBundle("com.cymelia.timetableChecker.testi", TrenoMain.lingua);
            // The bundle must carry the same program version as the running application; a missing
            // bundle or a mismatch ends the process before any window is built.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }

        timetable = TimetableFactory.getInstance(mainWindow, this);

        initComponents();

        // The placeholder label text set in initComponents is replaced here with the localized
        // one.
        jLabelTypeName.setText(testi.getString("CheckDataPanel.typeName"));

        // si riempie la combo-box dei tipi codice
        tipoCodiceModel = new TipoCodiceComboBox(timetable.getConfigurazione().getTipiCodice());
        jComboBoxTipoCodice.setModel(tipoCodiceModel);
        
        mapCheckPanels = new HashMap<>();
        mapCheckPanels.put(CheckType.SINGLETRACK_CLASHES, singleTrackClashesCheckerPanel);
        mapCheckPanels.put(CheckType.PLATOFRM_CLASHES, platformClashesCheckerPanel);
        mapCheckPanels.put(CheckType.RUNNING_TIMES, runningTimesCheckerPanel);
        mapCheckPanels.put(CheckType.EDGE_SPEED, edgeSpeedCheckerPanel);
        mapCheckPanels.put(CheckType.MISSING_TRACK, missingTrackCheckerPanel);
        mapCheckPanels.put(CheckType.SHORT_TRACK, shortTrackCheckerPanel);
        mapCheckPanels.put(CheckType.MISSING_PLATFORM, missingPlatformCheckerPanel);
        mapCheckPanels.put(CheckType.TRAIN_CONNECTIONS, trainConnectionsCheckerPanel);
        
        
        // Every panel gets the same database link, window, texts and this object as its data
        // source before titles are set.
        for( CheckerPanel cp : mapCheckPanels.values() )
            cp.initialize(timetable, mainWindow, testi, this);
        
            
        // si aggiustano i titoli di alcune linguette
        jTabbedPane.setTitleAt(0, testi.getString("TimetableChecker.dataTab"));

        
        // Titles are placed by finding each panel's tab, so they do not depend on the map's
        // iteration order.
        for(CheckType ct : mapCheckPanels.keySet()) {
            CheckerPanel cp = mapCheckPanels.get(ct);
            jTabbedPane.setTitleAt(jTabbedPane.indexOfComponent(cp),ct.getDescription(testi));
        }
            
        // si fissa il titolo della finestra
        setTitle(testi.getString("TimetableChecker.title"));

        // se è stata fornita la definizione di una lista di treni,
        // si approfitta di questa caratteristica per introdurre automaticamente
        // la stringa che definisce la lista nei campi in cui si scrivono elenchi
        // di treni
        if (listaTreni != null) {
            // A list given at opening is written into the data panel's train fields.
            checkDataPanel.defineTrainsList(listaTreni);
        }

        Map properties = mainWindow.getScenarioData("TimetableChecker");
        if (properties.containsKey("idTipoCodice")) {
            try {
                // The saved type ID is applied only when present. A missing or unusable value
                // leaves the combo box at its default selection.
                tipoCodiceModel.selectById((int) properties.get("idTipoCodice"));
            } catch (Exception e) {
            }
        }

        // The position is read from the scenario data here, while close() saves it to the default
        // data.
        WindowPlacement.restoreWindow(this, properties);
    }

    /**
     * Inizializza il contenuto della finestra.
     */
    private void initComponents() {
        jTabbedPane = new JTabbedPane();
        checkDataPanel = new CheckDataPanel(timetable, mainWindow, testi, this);
        singleTrackClashesCheckerPanel = new SingleTrackClashesCheckerPanel();
        platformClashesCheckerPanel = new PlatformClashesCheckerPanel();
        runningTimesCheckerPanel = new RunningTimeCheckerPanel();
        edgeSpeedCheckerPanel = new EdgeSpeedCheckerPanel();
        missingTrackCheckerPanel = new MissingTrackCheckerPanel();
        shortTrackCheckerPanel = new ShortTrackCheckerPanel();
        missingPlatformCheckerPanel = new MissingPlatformCheckerPanel();
        trainConnectionsCheckerPanel = new UnbalancedConnectionsCheckerPanel();
        jLabelTypeName = new JLabel();
        jComboBoxTipoCodice = new JComboBox<>();

        // The window is disposed on close, and the listener runs close() to save state first.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new TimetableCheckerClosure(this));

        jTabbedPane.setMinimumSize(new Dimension(830, 193));
        jTabbedPane.setPreferredSize(new Dimension(830, 603));
        jTabbedPane.addTab("data", checkDataPanel);

        singleTrackClashesCheckerPanel.setMinimumSize(new Dimension(750, 128));
        jTabbedPane.addTab("single line clashes", singleTrackClashesCheckerPanel);
        jTabbedPane.addTab("track occ", platformClashesCheckerPanel);
        jTabbedPane.addTab("RT", runningTimesCheckerPanel);
        jTabbedPane.addTab("speed", edgeSpeedCheckerPanel);
        jTabbedPane.addTab("Missing track", missingTrackCheckerPanel);
        jTabbedPane.addTab("Short track", shortTrackCheckerPanel);
        jTabbedPane.addTab("Missing platform", missingPlatformCheckerPanel);
        jTabbedPane.addTab("Train connections", trainConnectionsCheckerPanel);

        jLabelTypeName.setText("tp name");

        jComboBoxTipoCodice.addActionListener(new TimetableCheckerClosure2(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPane, GroupLayout.DEFAULT_SIZE, 938, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelTypeName)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxTipoCodice, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTypeName)
                    .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedPane, GroupLayout.DEFAULT_SIZE, 490, Short.MAX_VALUE)
                .addContainerGap())
        );

        jTabbedPane.getAccessibleContext().setAccessibleName("data");

        pack();
    }

    final void formWindowClosing(java.awt.event.WindowEvent evt) {
        close();
    }

    final void jComboBoxTipoCodiceActionPerformed(java.awt.event.ActionEvent evt) {
        
        // Every check panel is given the newly selected code type.
        mapCheckPanels.values().forEach(cp -> cp.updateTypeName( tipoCodiceModel.getSelectedItem()));
        
    }

    /**
     * Implementazione dell'interfaccia {@code AscoltatoreDati}.
     *
     * @param ft i filtri aggiornati
     */
    @Override
    public void dataRefreshed(FiltroTreni ft) {
        // non fa niente
    }

    /**
     * Implementazione dell'interfaccia {@code AscoltatoreDati}.
     */
    @Override
    public void aggiornaBottoneSalva() {
        // non fa niente
    }

    /**
     * Implementazione dell'interfaccia {@code DocumentHandle}.<br>
     * Questo metodo non fa niente.
     */
    @Override
    public void print() {
        // NON-OP
    }

    /**
     * Implementazione dell'interfaccia {@code DocumentHandle}.<br>
     * Questo metodo non fa niente.
     */
    @Override
    public void save() {
        // NON-OP
    }

    /**
     * Implementazione dell'interfaccia {@code DocumentHandle}.
     */
    @Override
    public void close() {
        // si scollega la finestra dal database
        TimetableFactory.isEditable(this);

        // The data panel and every check panel are told about closing before the selected type and
        // window state are saved and the window is disposed.
        checkDataPanel.onClose();
        
        for(CheckType ct : mapCheckPanels.keySet())
            mapCheckPanels.get(ct).onClose();
        
        // The type ID saved here is the one read back by the constructor.
        mainWindow.getScenarioData("TimetableChecker").put("idTipoCodice", tipoCodiceModel.getSelectedId());
        WindowPlacement.saveWindowState(this, mainWindow.getDefaultData("TimetableChecker"));
        dispose();
    }

    /**
     * Si tratta di una versione semplificata che serve a far apparire
     * automaticamente una lista di numeri di treno nel campo in cui si
     * definiscono i treni di competenza.
     */
    @Override
    public void updateTrainsList(String trainsString) {
        checkDataPanel.defineTrainsList(trainsString);
    }

    /**
     * Estrae i treni di specifica collezione. I treni estratti circolano nel
     * periodo di analisi e non compaiono nell'eventuale lista di esclusione
     * definita per numero.
     *
     * @param collezioni le collezioni imposte; se {@code null} tutti i treni
     * @return l'insieme di treni estratti
     */
    Set<TrenoRiferimento> getTreni(Set<Integer> collezioni) {
        // The IDs are resolved from the same string that is reported on below, so unknown numbers
        // just add nothing here.
        Set<TrenoRiferimento> idTrainsToExclude = new HashSet<>(timetable.getDatiTreni().getIDTrenoDaNumeroGlobMultiplo(checkDataPanel.getExcludedTrains()));
        Set<String> trainNumberToexclude = new HashSet<>(getGlobSetFromGlobMultiplo(checkDataPanel.getExcludedTrains()));

        Set<String> trainNumbersExisting = timetable.getDatiTreni().getTreni()
                .stream()
                .flatMap(t -> timetable.getDatiTreni().getCambiNumero(t).stream())
                .map(n -> n.numero)
                .collect(Collectors.toSet());

        // What remains are excluded numbers that match no train, and these are reported to the
        // user without stopping the extraction.
        trainNumberToexclude.removeAll(trainNumbersExisting);
        if (!trainNumberToexclude.isEmpty()) {
            Dialogs.showMessageWithType(this,
                    MessageFormat.format(testi.getString("TimetableChecker.trainsToExcludeNotFound"), String.join(", ", trainNumberToexclude)), "", Dialogs.WARNING_MESSAGE_TYPE);
        }

        Set<TrenoRiferimento> listaTreni = new HashSet<>();

        for (TrenoRiferimento treno : timetable.getDatiTreni().getTreni()) {

            // si scartano i treni che non circolano nel periodo di specifica
            if (!timetable.getDatiTreni().circolaNelPeriodo(treno)) {
                continue;
            }

            // si scartano da subito le collezioni di treni non considerate
            if (collezioni != null && !collezioni.contains(timetable.getDatiTreni().getCollezioneTreno(treno))) {
                continue;
            }

            // si scartano i treni esclusi per numero
            if (checkDataPanel.getExcludedTrains().trim().isEmpty() == false && idTrainsToExclude.contains(treno) ) {
                continue;
            }
            
            listaTreni.add(treno);
        }
        return listaTreni;
    }

    /**
     * Fornisce l'insieme di treni che hanno superato tutti i filtri
     *
     * @return l'insieme di treni; l'insieme può essere vuoto
     */
    public Set<TrenoRiferimento> getTreni() {
        // The collections chosen in the data panel limit the extraction.
        return getTreni(checkDataPanel.getConsideredCollections());
    }

    /**
     * Fornisce il tipo codice in corso di utilizzo.
     *
     * @return il tipo codice
     */
    @Override
    public IDatiTipoCodice getTipoCodice() {
        return tipoCodiceModel.getSelectedItem();
    }

    /**
     * Fornisce la data impostata dall'utente.
     *
     * @return la data oppure {@code null} se è disabilitato il filtro del calendario
     */
    @Override
    public Date getDate() {
        // The date is returned only while the date filter is active, so callers see null
        // otherwise.
        if (isDateFilterEnabled()) {
            return checkDataPanel.getDate();
        }
        return null;
    }

    /**
     * Dice se è abilitato il filtro sulla data.
     *
     * @return {@code true} se il filtro è attivo, {@code false} altrimenti
     */
    private boolean isDateFilterEnabled() {
        return checkDataPanel.isDateFilterEnabled();
    }

    /**
     * Fornisce la stringa che esclude alcuni treni.
     *
     * @return l'elenco di numeri di treno (possibilmente una stringa vuota)
     */
    public String getExcludedTrains() {
        return checkDataPanel.getExcludedTrains();
    }

    /**
     * Fornisce la stringa che esclude alcune stazioni.
     *
     * @return l'elenco di nomi di stazioni in formato glob-multiplo (possibilmente
     * una stringa vuota)
     */
    public String getExcludedStations() {
        return checkDataPanel.getExcludedStations();
    }

    /**
     * Implementazione dell'interfaccia {@code CheckData}.
     *
     * @return l'elenco di archi (elementi di primo livello)
     */
    @Override
    public Set<String> getExcludedEdges() {
        Set<String> excludedEdges = getGlobSetFromGlobMultiplo(checkDataPanel.getExcludedEdges());
        Map<String, DatiArco> mappaElementiPrimoLivello = timetable.getDatiRete().getArchiPerDescrizione(getTipoCodice().getID());
        Set<String> elementiPrimoLivelloSconosciuti = new HashSet<>(excludedEdges);
        elementiPrimoLivelloSconosciuti.removeAll(mappaElementiPrimoLivello.keySet());
        
        if (!elementiPrimoLivelloSconosciuti.isEmpty()) {
            Dialogs.showMessageWithType(this,
                    MessageFormat.format(testi.getString("TimetableChecker.edgesToExcludeNotFound"),
                            String.join(", ", elementiPrimoLivelloSconosciuti)),
                    "",
                    Dialogs.WARNING_MESSAGE_TYPE);
        }
        
        return excludedEdges;
    }

    /**
     * Fornisce l'insieme di treni per ogni giorno dell'intervallo temporale.
     *
     * @return la mappa che ha l'aspetto "giorno -> insieme di treni"
     */
    @Override
    public Map<Integer, Set<TrenoRiferimento>> getTreniGiornata() {

        Set<TrenoRiferimento> listaTreni = getTreni();
        Map<Integer, Set<TrenoRiferimento>> mappaListe = new TreeMap<>();

        // si inserisce il calendario di default, zero
        mappaListe.put(0, new HashSet<>(listaTreni));

        // controlla se è impostata una data
        if (isDateFilterEnabled()) {
            final int giornoData = mainWindow.scenario.giornoDaData(getDate());

            // controlla se è necessario filtrare i treni anche in base all'ora
            if (!checkDataPanel.isIntervalFilterEnabled()) {
                // le sole corse che riguardano il giorno in questione
                mappaListe.get(0).retainAll(timetable.getPercorsi().treniInGiornata(giornoData));
            } else {
                // With an hour interval, the map is rebuilt with one entry per day touched, and
                // each day is cut down to the trains that passed the filters.
                mappaListe = elencaTreniGiorni(giornoData);

                // per ogni giorno si mantengono i soli treni di listaTreni
                for (Set<TrenoRiferimento> set : mappaListe.values()) {
                    set.retainAll(listaTreni);
                }
            }
        }
        return mappaListe;
    }

    /**
     * Fornisce gli insiemi di corse, una per giorno, per l'intervallo di giorni
     * coperto dall'intervallo orario impostato.
     *
     * @param giornoIniziale il primo giorno da guardare
     * @return la mappa (giorno -> insieme di treni)
     */
    private Map<Integer, Set<TrenoRiferimento>> elencaTreniGiorni(int giornoIniziale) {
        final int oraIniziale = checkDataPanel.getBeginHour();
        final int durata = checkDataPanel.getTimespan();
        // Starting ora at zero means an interval that stays within the day adds no following
        // days in the loop below.
        int giorno = 0, ora = 0;
        
        Map<Integer, Set<TrenoRiferimento>> mappaListe = new TreeMap<>();

        // il ragionamento parte non prima del giorno "giornoIniziale"
        mappaListe.put(giorno, new HashSet<>(timetable.getPercorsi().treniInGiornata(giornoIniziale + giorno)));

        // When the interval crosses midnight, the part left over for the following days is
        // computed. Example: start 79200 (22:00) and span 14400 (4 h) give 93600 > 86400, so ora =
        // 14400 - (86400 - 79200) = 7200 and one more day is added.
        if (oraIniziale + durata > 86400) {
            // primo giorno da considerare in parte
            ora = checkDataPanel.getTimespan() - (86400 - oraIniziale);
        }

        // ciclo che prende i treni di un intero giorno
        while (ora > 0) {
            giorno++;
            
            HashSet<TrenoRiferimento> set = new HashSet<>(timetable.getPercorsi().treniInGiornata(giornoIniziale + giorno));
            mappaListe.put(giorno, set);
            ora = ora - 86400;
        }

        return mappaListe;
    }

    /**
     * Fornisce l'area di simulazione scelta dall'utente.
     *
     * @return l'area di simulazione oppure {@code null} se non definita
     */
    @Override
    public AreaSimulazione getSimulationArea() {
        return checkDataPanel.getAreaSimulazione();
    }
    
    /**
     * Controlla se una stazione rientra nell'area di simulazione eventualmente
     * attiva.
     *
     * @param idStazione ID di stazione (non viene fatto alcun controllo di
     * validità)
     * @return {@code true} se non c'è alcuna area di simulazione oppure se la
     * stazione appartiene a quella impostata
     */
    @Override
    public boolean isLocalitaInAreaSim(Integer idStazione) {
        AreaSimulazione areaSimulazione = getSimulationArea();
        
        // With no simulation area every station counts as inside it.
        if (areaSimulazione == null) {
            return true;
        }
        return areaSimulazione.localitaComprese.contains(idStazione);
    }

    /**
     * Fornisce l'insieme di localita di fermata o passaggio per il tipo codice
     * impostato e senza alcune eventuali località escluse dall'utente.
     *
     * @return una nuova struttura con gli ID
     */
    @Override
    public Set<Integer> getStations() {
        Set<Integer> localita = new HashSet<>();
        Set<String> stationsToExclude = getGlobSetFromGlobMultiplo(getExcludedStations());
        Map<String, IDatiLocalita> mappaLocalita = timetable.getDatiRete().getLocalitaPerCodice(getTipoCodice());

        // si escludono le stazioni indicate dall'utente
        for (Map.Entry<String, IDatiLocalita> localitaCorrente : mappaLocalita.entrySet()) {
            // Stations are matched by exact description for the current code type, with no
            // wildcard handling.
            if (!stationsToExclude.contains(localitaCorrente.getKey())) {
                localita.add(localitaCorrente.getValue().getID());
            }
        }
        
        // Excluded names that match no station are reported, but the others still apply.
        Set<String> elencoStazioniDaEscludereSconosciute = new HashSet<>(stationsToExclude);
        elencoStazioniDaEscludereSconosciute.removeAll(mappaLocalita.keySet());
        
        if (!elencoStazioniDaEscludereSconosciute.isEmpty()) {
            Dialogs.showMessageWithType(this,
                    MessageFormat.format(testi.getString("TimetableChecker.stationsToExcludeNotFound"),
                            String.join(", ", elencoStazioniDaEscludereSconosciute)),
                    "",
                    Dialogs.WARNING_MESSAGE_TYPE);
        }

        // si mantengono le sole stazioni dell'area di simulazione
        AreaSimulazione areaSimulazione = getSimulationArea();
        // The simulation area is applied after the exclusions, so a station must both not be
        // excluded and lie in the area.
        if (areaSimulazione != null) {
            // esegue il filtro
            localita.retainAll(areaSimulazione.localitaComprese);
        }
        return localita;
    }

    /**
     * Aggiorna l'elenco di stazioni escluse con nuove stazioni di fermata.<br>
     * Nel conteggio si considera anche l'eventuale elenco di stazioni escluse
     * già esistente.
     *
     * @param stazioni nomi di stazioni di fermata del tipo opportuno
     */
    @Override
    public void excludeStations(Set<String> stazioni) {
        // controllo elementare
        if (stazioni.isEmpty()) {
            return;
        }

        // insieme delle stazioni già escluse
        Set<Integer> stazioniEscluse = new LinkedHashSet<>();
        // A blank field starts from an empty set, so only the new stations are written back.
        if (getExcludedStations().trim().isEmpty() == false) {
            stazioniEscluse = new LinkedHashSet<>(timetable.getDatiRete().getIdLocalitaDaGlobMultiplo(getExcludedStations(), getTipoCodice()));
        }
        // The new names are joined with commas so they can be read in the same glob-multiplo form
        // as the field.
        stazioniEscluse.addAll(new LinkedHashSet<>(timetable.getDatiRete().getIdLocalitaDaGlobMultiplo(String.join(",", stazioni), getTipoCodice())));
         
        // The field is rewritten one name per line, the old exclusions first and then the new
        // ones, each ID appearing only once.
        String stazioneEsclusaGlomullti = String.join("\n", stazioniEscluse.stream().map(id -> timetable.getDatiRete().getLocalita().get(id).getDescrizione(getTipoCodice())).collect(Collectors.toList()));
        
        checkDataPanel.setExcludedStations(stazioneEsclusaGlomullti);
    }

    /**
     * Aggiorna l'elenco di treni esclusi con nuovi treni non considerati.<br>
     * Nel conteggio si considera anche l'eventuale elenco di treni esclusi già
     * esistente.
     *
     * @param treni i treni da escludere
     */
    @Override
    public void excludeTrains(Set<TrenoRiferimento> treni) {
        // controllo elementare
        if (treni.isEmpty()) {
            return;
        }

        // insieme dei treni già esclusi
        Set<TrenoRiferimento> treniEsclusi = new LinkedHashSet<>();
        if (getExcludedTrains().trim().isEmpty() == false) {
            // Trains already excluded come first and keep their order. A train given again is not
            // duplicated.
            treniEsclusi = new LinkedHashSet<>(timetable.getDatiTreni().getIDTrenoDaNumeroGlobMultiplo(getExcludedTrains()));
        }
        treniEsclusi.addAll(treni);
        // The field is rewritten as one train number per line.
        String treniNumeri = String.join("\n", treniEsclusi.stream().map(timetable.getDatiTreni()::getNumeroTreno).collect(Collectors.toList()));
        checkDataPanel.setExcludedTrains(treniNumeri);
    }

    /**
     * Crea una struttura dati con le stringhe contenute in un insieme di stringhe
     * in formato glob-multiplo.<br>
     * I due caratteri usati come separatori sono la virgola e l'invio.
     * <p>
     * <strong>Attenzione! Gli eventuali caratteri-jolly non vengono trattati!</strong>
     *
     * @param globMulti la stringa in glob-multiplo
     * @return l'insieme di stringhe (HashSet, possibilmente vuoto), dove ogni
     * stringa è privata degli spazi iniziali e finali
     */
    public Set<String> getGlobSetFromGlobMultiplo(String globMulti) {
        Set<String> set = new HashSet<>();

        // A blank input gives an empty set instead of a set holding one empty string.
        if (globMulti.trim().isEmpty()) {
            return set;
        }

        // si divide la stringa nelle varie componenti per eliminare i separatori
        String[] str = globMulti.replaceAll("[\\r\\n]+", ",").split(",");

        for (String s : str) {
            // si inserisce la stringa con gli spazi eliminati nell'insieme
            set.add(s.trim());
        }
        return set;
    }

    /**
     * Costruisce l'insieme di giorni (serie di valori booleani) in cui circola
     * un treno.
     * <p>
     * Nel caso il treno presenti una periodicità divisa in più segmenti, si
     * considera l'ultimo segmento che inizia non oltre il passaggio
     * {@code idLoc}; in mancanza si considera il primo dei segmenti.
     *
     * @param timetable il collegamento al database
     * @param treno     il treno da considerare
     * @param idLoc     il passaggio che dirime quale sia il segmento da
     *                  considerare
     * @return la serie di giorni oppure {@code null} se il treno in questione
     * non presenta periodicità
     */
    public static boolean[] getOccorrenze(InterfacciaOrario timetable, TrenoRiferimento treno, int idLoc) {

        // si seleziona l'elenco di periodicità del treno (potrebbero essere diverse)
        LinkedList<DatiPeriodicitaTreno> listaPeriodicita =  timetable.getDatiTreni().getPeriodicita(treno);
        
        // A train with no periodicity gets null, and callers read that as "never runs".
        if (listaPeriodicita.isEmpty()) {
            return null;
        }
        
        // si assegna come riferimento il primo elemento per non lasciare
        // "non inizializzata" la variabile
        DatiPeriodicitaTreno periodicitaTreno = listaPeriodicita.getFirst();

        // si cerca il periodo di competenza per il passaggio considerato
        for (DatiPeriodicitaTreno per : listaPeriodicita) {
            // The list is walked to the end, so the last segment starting at or before idLoc wins.
            // If none qualifies, the first segment set above is kept. This relies on the list
            // being ordered by starting passage.
            if (per.daPassaggio <= idLoc) {
                periodicitaTreno = per;
            }
        }

        // si è fatta la scelta del periodo adatto, quindi ora si ha a
        // disposizione o il blocco delle occorrenze oppure l'ID del servizio
        // in cui cercarle
        if (periodicitaTreno.occorrenze == null) {
            // seleziona le occorrenze dal servizio
            return timetable.getServizi().getServizio(periodicitaTreno.idServizio).getBitmask();
        } else {
            return periodicitaTreno.occorrenze;
        }
    }

    /**
     * Fornisce lo scarto in giorni, rispetto alla data impostata, del primo
     * giorno in cui i treni "A" e "B" circolano entrambi.
     *
     * @param numeroTrenoA il treno da considerare primo
     * @param offsetA      scarto (giorni) della corsa del treno "A"
     * @param numeroTrenoB il treno da considerare secondo
     * @param offsetB      scarto (giorni) della corsa del treno "B"
     * @param trattaDel    la relazione percorso del treno "A"
     * @param trattaAl     la relazione percorso del treno "B"
     * @return lo scarto oppure -1 se i due treni non circolano nello stesso giorno.
     * Il valore nullo significa circolazione nello stesso giorno
     */
    @Override
    public int getCircolaStessoGiorno(TrenoRiferimento numeroTrenoA, int offsetA,
            TrenoRiferimento numeroTrenoB, int offsetB,
            DatiPercorsoLocalita trattaDel, DatiPercorsoLocalita trattaAl) {

        // si recuperano le occorrenze dei due treni
        boolean[] occorrenzeA = getOccorrenze(timetable, numeroTrenoA, trattaDel.passaggio);
        boolean[] occorrenzeB = getOccorrenze(timetable, numeroTrenoB, trattaAl.passaggio);

        // la mancanza di occorrenze significa negazione totale: non circolano
        // mai di certo insieme
        if (occorrenzeA == null || occorrenzeB == null) {
            // A train without periodicity never runs alongside another.
            return -1;
        }

        // controlla se c'è una data impostata
        if (isDateFilterEnabled()) {
            final int giornoIniziale = mainWindow.scenario.giornoDaData(getDate());
            int giorno = giornoIniziale;

            // la data precede l'inizio delle corse
            if (giornoIniziale - offsetA < 0 || giornoIniziale - offsetB < 0) {
                return -1;
            }

            // controlla se il riferimento è un giorno intero o un intervallo
            if (!checkDataPanel.isIntervalFilterEnabled()) {
                // se il giorno è escluso è inutile continuare
                if (occorrenzeA[Math.max(giornoIniziale - offsetA, 0)] == false
                        || occorrenzeB[Math.max(giornoIniziale - offsetB, 0)] == false) {
                    return -1;
                }

                // il treno circola nel giorno considerato, quindi lo scarto è zero
                return 0;
            }
            try {
                // ora di inizio dell'intervallo e fine già rapportata al giorno
                int oraI = checkDataPanel.getBeginHour();
                // oraF is the absolute end of the interval, measured from the start date's
                // midnight.
                int oraF = checkDataPanel.getTimespan() + oraI;

                // controllo sul giorno iniziale
                boolean circola = occorrenzeA[giornoIniziale - offsetA] && occorrenzeB[giornoIniziale - offsetB];
                // On the start date the window runs from the start hour up to the interval end,
                // capped at midnight.
                boolean passaggioA = passaggioInIntervalloAbsolute(trattaDel, oraI, Math.min(86400, oraF));
                boolean passaggioB = passaggioInIntervalloAbsolute(trattaAl, oraI, Math.min(86400, oraF));

                if (!circola || !passaggioA || !passaggioB) {
                    if (oraF > 86400) {
                        // parte dell'intervallo che ricade nei giorni successivi
                        oraF = checkDataPanel.getTimespan() - (86400 - oraI);
                    } else {
                        oraF = 0;
                    }

                    // ciclo sui giorni successivi
                    while (true) {
                        if (oraF <= 0) {
                            return -1;
                        }
                        giorno++;
                        circola = occorrenzeA[giorno - offsetA] && occorrenzeB[giorno - offsetB];
                        passaggioA = passaggioInIntervalloAbsolute(trattaDel, 0, Math.min(86400, oraF));
                        passaggioB = passaggioInIntervalloAbsolute(trattaAl, 0, Math.min(86400, oraF));
                        if (circola && passaggioA && passaggioB) {
                            break;
                        }
                        oraF -= 86400;
                    }
                    // The result is the number of days after the set date on which both trains run
                    // and both pass within the window.
                    return giorno - giornoIniziale;
                }
            } catch (NumberFormatException e) {
                // ora di inizio non interpretabile: si considera il solo giorno impostato
                final int giornoCorrente = mainWindow.scenario.giornoDaData(getDate());

                return occorrenzeA[Math.max(giornoCorrente - offsetA, 0)]
                        && occorrenzeB[Math.max(giornoCorrente - offsetB, 0)] ? 0 : -1;
            }
            // This is reached when the start date already matches, so the result is 0.
            return giorno - giornoIniziale;
        } else {
            // il punto di partenza è determinato dalla corsa più "lontana"
            int piuLontano = Math.max(offsetA, offsetB);

            // limite dato dalla serie di occorrenze più corta
            final int CIRCOLAZIONI = Math.min(occorrenzeA.length, occorrenzeB.length);

            for (int d = piuLontano; d < CIRCOLAZIONI; d++) {
                if (occorrenzeA[d - offsetA] && occorrenzeB[d - offsetB]) {
                    // Without a date, any common day is reported as offset 0, not as the distance
                    // to that day.
                    return 0;
                }
            }
        }
        // i due treni non circolano mai nello stesso giorno
        return -1;
    }

    /**
     * Controlla se il servizio passa per l'intervallo temporale assegnato.
     *
     * @param datiPercorsoLocalita la tratta da controllare
     * @param oraI            ora di inizio del periodo considerato
     * @param oraF            ora di fine del periodo considerato
     * @return {@code true} se l'orario di arrivo o di partenza cade nel dato periodo
     */
    private boolean passaggioInIntervalloAbsolute(DatiPercorsoLocalita datiPercorsoLocalita, int oraI, int oraF) {
        // orario di partenza del treno; se manca si considera quello di
        // arrivo, cioè quello di transito
        int oraPartenza = datiPercorsoLocalita.oraPartenza != null ? datiPercorsoLocalita.oraPartenza : datiPercorsoLocalita.oraArrivo;
        // A segment with only one time uses it for both arrival and departure, so a transit is
        // tested once.
        int oraArrivo = datiPercorsoLocalita.oraArrivo != null ? datiPercorsoLocalita.oraArrivo : datiPercorsoLocalita.oraPartenza;
        // Times past midnight are folded into 0..86399, so 90000 compares as 3600.
        oraPartenza = oraPartenza % 86400;
        oraArrivo = oraArrivo % 86400;

        // Both ends of the window are inclusive.
        return (oraPartenza >= oraI && oraPartenza <= oraF) || (oraArrivo >= oraI && oraArrivo <= oraF);
    }

    /**
     * Controlla se il segmento del percorso passa per l'intervallo temporale
     * assegnato.<br>
     * Per ogni notte indicata da {@code tipping} l'intervallo parte da zero e
     * la sua fine viene anticipata di un giorno.
     *
     * @param ultimoSegmento  il segmento della tratta da controllare
     * @param oraI            ora di inizio del periodo considerato
     * @param oraF            ora di fine del periodo considerato
     * @param tipping il numero di notti da considerare nel valutare
     * il passaggio nel segmento della tratta
     * @return {@code true} se il segmento interseca il periodo riferito al
     * giorno considerato
     */
    private boolean passaggioInIntervalloGiornata(DatiPercorsoLocalita ultimoSegmento, int oraI, int oraF, int tipping) {
        // Each night resets the start to zero and takes 86400 off the end. Example: start 79200,
        // end 93600, one night gives the window 0..7200.
        while (tipping > 0) {
            // si adatta l'intervallo in base al tipping point
            oraI = 0;
            oraF = oraF - 86400;
            tipping--;
        }
        // The end is capped at 86400 because the times compared are reduced to within a day.
        return passaggioInIntervalloAbsolute(ultimoSegmento, oraI, Math.min(86400, oraF));
    }

    /**
     * Elenca i segmenti del percorso del treno compresi nell'intervallo
     * temporale impostato.
     * <p>
     * @param rigaTreno il treno che contiene il percorso
     * @param scarto    scarto in giorni della corsa
     * @return l'elenco dei segmenti di percorso compresi nell'intervallo
     * temporale definito
     */
    @Override
    public List<DatiPercorsoLocalita> getPercorsoInIntervallo(TrenoRiferimento rigaTreno, int scarto) {

        // Without a date filter the whole route is returned with no check of days or hours.
        if (!checkDataPanel.isDateFilterEnabled()) {
            return timetable.getDatiTreni().getPercorso(rigaTreno);
        }
        List<DatiPercorsoLocalita> percorso = new ArrayList<>();

        int giorno = mainWindow.scenario.giornoDaData(getDate());
        // senza intervallo orario il periodo da considerare è il giorno intero
        if (!checkDataPanel.isIntervalFilterEnabled()) {
            List<DatiPercorsoLocalita> infoPercorso = timetable.getDatiTreni().getPercorso(rigaTreno);
            for (DatiPercorsoLocalita datiPercorsoLocalita : infoPercorso) {
                // The whole number of days in a time gives its day offset. Example: arrival 90000
                // / 86400 = 1, so the occurrence for that stop is read one day earlier.
                int offSetAr = datiPercorsoLocalita.oraArrivo != null ? datiPercorsoLocalita.oraArrivo / 86400 : 0;
                int offSetDep = datiPercorsoLocalita.oraPartenza != null ? datiPercorsoLocalita.oraPartenza / 86400 : 0;
                // With a whole day as the interval, the window 0..86400 is used with no nights to
                // carry over.
                if (passaggioInIntervalloGiornata(datiPercorsoLocalita, 0, 86400, 0)) {
                    boolean[] occorrenze = getOccorrenze(timetable, rigaTreno, datiPercorsoLocalita.passaggio);
                    // Indexes into the occurrence series are computed per time, and negative days
                    // are skipped by the checks below rather than read.
                    int giornoAr = giorno + scarto - offSetAr;
                    int giornoD = giorno + scarto - offSetDep;
                    if ((giornoAr >= 0 && occorrenze[giornoAr])
                            || (giornoD >= 0 && occorrenze[giornoD])) {
                        percorso.add(datiPercorsoLocalita);
                    }
                }
            }

        } // c'è un intervallo orario, che parte dall'ora iniziale impostata
        else {
            int oraIniziale = checkDataPanel.getBeginHour();
            int fineIntervallo = oraIniziale + checkDataPanel.getTimespan();
            List<DatiPercorsoLocalita> infoPercorso = timetable.getDatiTreni().getPercorso(rigaTreno);
            for (DatiPercorsoLocalita datiPercorsoLocalita : infoPercorso) {
                int offSetAr = datiPercorsoLocalita.oraArrivo != null ? datiPercorsoLocalita.oraArrivo / 86400 : 0;
                int offSetDep = datiPercorsoLocalita.oraPartenza != null ? datiPercorsoLocalita.oraPartenza / 86400 : 0;
                // The run offset is passed as the number of nights, so for offset 1 the interval
                // starts at zero and its end moves back one day.
                if (passaggioInIntervalloGiornata(datiPercorsoLocalita, oraIniziale, fineIntervallo, scarto)) {
                    boolean[] occorrenze = getOccorrenze(timetable, rigaTreno, datiPercorsoLocalita.passaggio);
                    int giornoAr = giorno + scarto - offSetAr;
                    int giornoD = giorno + scarto - offSetDep;
                    if ((giornoAr >= 0 && occorrenze[giornoAr])
                            || (giornoD >= 0 && occorrenze[giornoD])) {
                        percorso.add(datiPercorsoLocalita);
                    }
                }
            }
        }
        return percorso;
    }


    /**
     * Crea un elenco di corse, marcando il giorno relativo alla singola corsa.
     * I segmenti di percorso oltre la mezzanotte vengono assegnati alla corsa
     * del giorno successivo.
     *
     * @param treniPerGiorno la mappa "giorno -> insieme di treni"
     * @return per ogni giorno, le corse con i relativi segmenti di percorso
     */
    @Override
    public Map<Integer, Map<TrainWrapper, List<TrainPathWrapper>>> getSplitTrainPaths(Map<Integer, Set<TrenoRiferimento>> treniPerGiorno) {
        Map<Integer, Map<TrainWrapper, List<TrainPathWrapper>>> mappaListe = new TreeMap<>();

        
        for (Map.Entry<Integer, Set<TrenoRiferimento>> treniGiornoI : treniPerGiorno.entrySet()) {
            int giorno = treniGiornoI.getKey();

            mappaListe.putIfAbsent(giorno, new HashMap<>());
            // definisce lo scarto della corsa attuale rispetto a quella originaria
            int scarto = 0;
            DatiPercorsoLocalita dato;
            TrainWrapper trainWrapper;

            for (TrenoRiferimento treno : treniGiornoI.getValue()) {
                scarto = 0;

                // A run with offset 0 is created for every train, even one whose segments all fall
                // after midnight, so it may keep an empty list.
                trainWrapper = new TrainWrapper(treno, scarto);
                mappaListe.get(giorno).putIfAbsent(trainWrapper, new ArrayList<>());

                for (DatiPercorsoLocalita dati : timetable.getDatiTreni().getPercorso(treno)) {
                    
                    dato = applyOffset(dati, scarto);
                    
                    // A segment is kept in the run of the current offset while either of its times
                    // is still before midnight (86400 s) after the shift. A null time counts as
                    // "before midnight", so a segment with only one time can still land here.
                    if (dato.oraPartenza == null || dato.oraPartenza < 86400 || dato.oraArrivo == null || dato.oraArrivo < 86400) {
                        mappaListe.get(giorno).get(trainWrapper)
                        .add(new TrainPathWrapper(dato, 
                                                  mappaListe.get(giorno).get(trainWrapper).size() + 1,
                                                  trainWrapper,
                                                  scarto));
                    }
                    
                    // Once a shifted time reaches 86400 or more, the offset is raised by one day
                    // and the same segment is shifted again into a new run. Example: departure
                    // 90000 with offset 0 is 25:00; after the shift it becomes 3600 in the run
                    // with offset 1. The segment is then listed in both runs when its arrival was
                    // before midnight.
                    if ((dato.oraPartenza != null && dato.oraPartenza >= 86400) || (dato.oraArrivo != null && dato.oraArrivo >= 86400)) {
                        // The offset never goes back down, so every later segment of the same
                        // train is shifted by at least this many days.
                        scarto++;
                        dato = applyOffset(dati, scarto);
                        trainWrapper = new TrainWrapper(treno, scarto);
                        mappaListe.get(giorno).putIfAbsent(trainWrapper, new ArrayList<>());
                        mappaListe.get(giorno).get(trainWrapper)
                        .add(new TrainPathWrapper(dato,
                                                  mappaListe.get(giorno).get(trainWrapper).size() + 1,
                                                  trainWrapper,
                                                  scarto));

                    }
                }
            }
        }
        return mappaListe;
    }
    
    /**
     * Associa a ogni treno una copia del suo percorso.
     *
     * @param treni i treni da considerare
     *
     * @return la mappa "treno -> percorso"
     */
    @Override
    public Map<TrenoRiferimento, List<DatiPercorsoLocalita>> getTrainPaths(Set<TrenoRiferimento> treni) {
        Map<TrenoRiferimento, List<DatiPercorsoLocalita>> mappatreni = new HashMap<>();
        for (TrenoRiferimento treno : treni) {
            // Each train gets its own list, so changing a list in the map leaves the stored
            // route's list as it is, though the segments inside are shared.
            mappatreni.put(treno, new ArrayList<>(timetable.getDatiTreni().getPercorso(treno)));
        }
        return mappatreni;
    }

    /**
     * Restituisce una copia del segmento percorso con gli orari anticipati di
     * 24 ore per ogni giorno di offset.
     *
     * @param dato il segmento da controllare
     * @param offset offset in giorni da tenere conto
     * @return un nuovo segmento oppure {@code null} se {@code dato} è {@code null}
     */
    private DatiPercorsoLocalita applyOffset(DatiPercorsoLocalita dato, int offset) {
        if (dato == null) {
            return null;
        }

        int day = 0;
        // Each day of offset moves the times back 86400 seconds. Example: offset 2 takes 172800
        // off.
        day = 86400 * offset;

        // The times are shifted on the object returned by copia(), and null times are left null.
        DatiPercorsoLocalita dato2 = dato.copia();
        
        if (dato2.oraArrivo != null) {
            dato2.oraArrivo = dato2.oraArrivo - day;
        }
        
        if (dato2.oraPartenza != null) {
            dato2.oraPartenza = dato2.oraPartenza - day;
        }
        
        return dato2;
    }

    /**
     * Costruisce una struttura dati con una mappa che, per ogni giorno, ha come
     * chiave la stazione e poi, suddivisi per corsa, elenchi di segmenti di
     * percorso.
     *
     * @param mappaListe    la mappa delle corse per giorno così come
     *                      "spacchettata" dal metodo
     *                      {@code getSplitTrainPaths(...)}
     * @param idLocalita    insieme di ID delle stazioni scelte
     * @return la nuova mappa, a triplo livello
     */
    @Override
    public Map<Integer, Map<Integer, Map<TrainWrapper, List<TrainPathWrapper>>>> getMapPercorsiTreniPerLocalita(final Map<Integer, Map<TrainWrapper, List<TrainPathWrapper>>> mappaListe, final Set<Integer> idLocalita) {
        // Computed once per call because getExcludedEdges may show a message about unknown names
        // every time it runs.
        final Set<String> elementiPrimoLivelloDaEscludere = getExcludedEdges();
        
        Map<Integer, Map<Integer, Map<TrainWrapper, List<TrainPathWrapper>>>> mappaLocalita = new TreeMap<>();

        for (Map.Entry<Integer, Map<TrainWrapper, List<TrainPathWrapper>>> trenoGiornoI : mappaListe.entrySet()) {
            
            int giorno = trenoGiornoI.getKey();
            mappaLocalita.putIfAbsent(giorno, new HashMap<>());
            
            for (TrainWrapper trainWrapper : trenoGiornoI.getValue().keySet()) {
                
                //sceglie un elemento di percorso
                for (TrainPathWrapper ppp : trenoGiornoI.getValue().get(trainWrapper)) {
                    DatiPercorsoLocalita trattaG = ppp.pathAbsTimes;

                    // assegna l'ID della località relativa al segmento del percorso
                    int id = trattaG.idLocalita;
                    
                    // si predispongono le strutture che poi conterranno i segmenti
                    mappaLocalita.get(giorno).putIfAbsent(id, new HashMap<>());

                    // The station and run entries are created before the station filter, so every
                    // station seen in a run has an entry, possibly an empty list, even when it is
                    // not among those chosen.
                    mappaLocalita.get(giorno).get(id).putIfAbsent(trainWrapper, new ArrayList<>());

                    // scarta la tratta se non è di interesse
                    if (!idLocalita.contains(id)) {
                        continue;
                    }
                    
                    // si considerano solo i segmenti con un arco di percorso
                    if (trattaG.datiPercorsoArco != null) {
                        
                        // controlla se si tratta di elementi di primo livello da escludere
                        DatiArco datiPrimoLivello = timetable.getDatiRete().getArchi().get(trattaG.datiPercorsoArco.idArco);                        
                        String descrizioneElementoPrimoLivello = datiPrimoLivello.getDescrizione(getTipoCodice());
                        
                        // The comparison is by exact description, so wildcards in the exclusion
                        // list have no effect.
                        if (elementiPrimoLivelloDaEscludere.contains(descrizioneElementoPrimoLivello)) {
                            continue;
                        }

                        // aggiunge il segmento di percorso
                        mappaLocalita.get(giorno).get(id).get(trainWrapper).add(ppp);
                    }
                }
            }
        }

        return mappaLocalita;
    }

    /**
     * Controlla che l'intervallo temporale abbia valori numerici sensati.<br>
     * Il metodo segnala all'utente i valori non validi.
     *
     * @return {@code true} se i valori sono validi o il filtro sull'intervallo
     * non è attivo, {@code false} altrimenti
     */
    @Override
    public boolean controlloValori() {
        // fa uscire dal metodo quando non c'è da fare nulla
        if (!checkDataPanel.isIntervalFilterEnabled()) {
            return true;
        }

        try {
            int oraIniziale = checkDataPanel.getBeginHour();
            // The start hour must lie between 0 and 82800 seconds (23:00) inclusive.
            if (oraIniziale < 0 || oraIniziale > 82800) {
                Dialogs.showMessageWithType(this,
                        testi.getString("CheckDataPanel.oraInizioNonValida"),
                        testi.getString("CheckDataPanel.oraInizioNonValidaTitolo"),
                        Dialogs.ERROR_MESSAGE_TYPE);
                return false;
            }
        } catch (Exception e) {
            Dialogs.showMessageWithType(this,
                    testi.getString("CheckDataPanel.oraInizioNonValida"),
                    testi.getString("CheckDataPanel.oraInizioNonValidaTitolo"),
                    Dialogs.ERROR_MESSAGE_TYPE);
            return false;
        }

        try {
            // The span must be strictly positive; zero or negative is rejected with a message.
            if (checkDataPanel.getTimespan() > 0) {
                return true;
            } else {
                Dialogs.showMessageWithType(this,
                        testi.getString("CheckDataPanel.durataNonValida"),
                        testi.getString("CheckDataPanel.durataNonValidaTitolo"),
                        Dialogs.ERROR_MESSAGE_TYPE);
                return false;
            }
        } catch (Exception e) {
            Dialogs.showMessageWithType(this,
                    testi.getString("CheckDataPanel.durataNonValida"),
                    testi.getString("CheckDataPanel.durataNonValidaTitolo"),
                    Dialogs.ERROR_MESSAGE_TYPE);
            return false;
        }
    }

    /**
     * Fornisce in formato stringa l'elenco dei numeri di treno relativi al treno
     * indicato. Non viene fatto alcun controllo sulla validità del treno.
     *
     * @param trenoRif il treno
     * @return l'elenco, formato "numero1, numero2, ..."
     */
    @Override
    public String getFullTrainNumber(TrenoRiferimento trenoRif) {

        return  timetable.getDatiTreni().getCambiNumero(trenoRif)
                    .stream()
                    .map(n -> n.numero)
                    .distinct() // Evita duplicati
                    .collect(Collectors.joining(", "));
    }

}
