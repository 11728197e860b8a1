/*
 * A Swing frame that splits single trains and train families into consecutive pieces at a chosen
 * location. The user types train patterns and family names into two text areas, picks a type code
 * and a location, and presses the button. divideTrains and divideFamilies each read the stop
 * sequence of every selected item and cut it at each intermediate passage through that location.
 * Each piece becomes a new train or family that copies the source's attributes and has its own
 * renumbered stops. The location name-to-ID map, rebuilt whenever the type code changes, is shared
 * by the combo box, both division methods and the close handler. The frame restores and saves its
 * selections and window placement through the controller's per-module scenario map.
 */
package com.cymelia.dividetrains.gui;

import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainGroupsListener;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiCambioComposizioneFamiglia;
import com.cymelia.strutture.DatiCambioComposizioneTreno;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;

/**
 * The frame registers as a listener so the main window can push train and family patterns into its
 * text areas through updateTrainsList and updateTrainGroupsList.
 */
public class TrainDivisionFrame extends BaseFrame implements TrainGroupsListener, TrainsListener, AscoltatoreDati {

    /**
     * Key under which this frame's state is read from and written to the controller's scenario
     * data, so the constructor and saveAndClose see the same map.
     */
    private final String NOME_MODULO = "com.cymelia.base.orario.dividetrains.TagliaTreno";
    private InterfacciaOrario dataService;
    /**
     * Combo model that also provides getSelectedId, the numeric ID of the selected type code,
     * which is used to look up location names.
     */
    private final TipoCodiceComboBox tipoCodiceModel;
    /**
     * Associa {@code nome località -> ID}
     */
    private TreeMap<String, Integer> mapNomiLocalita;
    /**
     * Controller that supplies the scenario state map and is passed to TimetableFactory to obtain
     * the data service.
     */
    private final MainWindowController context;
    private ResourceBundle testi;
    private ButtonGroup buttonGroupBis;
    private JButton jButtonTaglia;
    private JComboBox<String> jComboBoxLoc;
    private JComboBox<IDatiTipoCodice> jComboBoxTipoCodice;
    private JLabel jLabelStazione;
    private JLabel jLabelTypeName;
    private JScrollPane jScrollPaneFamiglie;
    private JScrollPane jScrollPaneTreniSingoli;
    private JSplitPane jSplitPane1;
    private JTextArea jTextAreaFamiglie;
    private JTextArea jTextTreni;

    /**
     * The order matters here: the data service must exist before the type-code model is built, the
     * widgets before the texts are applied, and the location combo must be filled before any saved
     * location is selected.
     */
    public TrainDivisionFrame(MainWindowController context) {
        this.context = context;
        dataService = TimetableFactory.getInstance(context, this);

        // The process ends if the text bundle is missing or its "VersioneProgramma" entry differs
        // from TrenoMain.versioneProgramma, so the frame is never shown with mismatched texts.
        try {
            testi = ResourceBundle.getBundle("com.cymelia.base.orario.dividetrains.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException ex) {
            System.exit(0);
        }

        // The map is read and written under fixed keys: "jComboBoxTipoCodice" holds a type-code ID
        // and "jComboBoxLoc" holds a location ID, both stored by saveAndClose.
        final Map state = context.getScenarioData(NOME_MODULO);

        // Built before initComponents because initComponents installs this model on the type-code
        // combo.
        tipoCodiceModel = new TipoCodiceComboBox(dataService.getAnagrafica().getTipiCodice());

        // The titled borders created here are cast back to TitledBorder below so their titles can
        // be replaced with localized text.
        this.initComponents();

        this.setTitle(testi.getString("TagliaTreno.title"));
        jScrollPaneTreniSingoli.setToolTipText(testi.getString("TagliaTreno.treniSingoli"));
        ((TitledBorder) jScrollPaneTreniSingoli.getBorder()).setTitle(testi.getString("TagliaTreno.treniSingoli"));
        jScrollPaneFamiglie.setToolTipText(testi.getString("TagliaTreno.famiglia"));
        ((TitledBorder) jScrollPaneFamiglie.getBorder()).setTitle(testi.getString("TagliaTreno.famiglia"));
        jLabelStazione.setText(testi.getString("TagliaTreno.stazione"));
        jLabelTypeName.setText(testi.getString("TagliaTreno.tipoCodice"));
        jButtonTaglia.setText(testi.getString("TagliaTreno.dividi"));

        // Called with a null event to replace the placeholder items with the real location names
        // for the initially selected type code. It does nothing if no type code is selected.
        onTipoCodiceChanged((ItemEvent) null);

        //controllo se c'è la precedente selezione in Stati
        if (state.containsKey("jComboBoxTipoCodice")) {
            // Restoring the type code fires the item listener, which rebuilds the location list
            // for that code, so the location must be restored afterwards. If the saved ID is no
            // longer known, the first type code is selected.
            final IDatiTipoCodice codice = dataService.getAnagrafica().getRegistroTipiCodice().getTipoCodice((int) state.get("jComboBoxTipoCodice"));
            if (codice != null)
                this.jComboBoxTipoCodice.setSelectedItem(codice);
            else
                this.jComboBoxTipoCodice.setSelectedIndex(0);
        }
        // The saved location ID is turned back into a name under the currently selected type code,
        // because the combo holds names, not IDs. If no name is found, the combo falls back to its
        // first entry.
        if (state.containsKey("jComboBoxLoc") && jComboBoxTipoCodice.getSelectedItem() != null) {
            final String locationName = dataService.getRete().getNomeLocalita((int) state.get("jComboBoxLoc"), tipoCodiceModel.getSelectedId());
            if (locationName != null)
                this.jComboBoxLoc.setSelectedItem(locationName);
            else
                this.jComboBoxLoc.setSelectedIndex(0);
        }

        //ripristino dimensioni della finestra
        WindowPlacement.restoreWindow(this, state);
    }

    /**
     * <p>
     * Initializes the Swing widgets of the frame
     * </p>
     */
    private void initComponents() {
        // Creates the widgets and lays them out with a GroupLayout: the split pane with the two
        // text areas on top, then one row with the location combo, type-code combo and divide
        // button.
        buttonGroupBis = new ButtonGroup();
        jComboBoxLoc = new JComboBox<>();
        jLabelStazione = new JLabel();
        jButtonTaglia = new JButton();
        jComboBoxTipoCodice = new JComboBox<>();
        jLabelTypeName = new JLabel();
        jSplitPane1 = new JSplitPane();
        jScrollPaneTreniSingoli = new JScrollPane();
        jTextTreni = new JTextArea();
        jScrollPaneFamiglie = new JScrollPane();
        jTextAreaFamiglie = new JTextArea();

        // Closing is routed through saveAndClose, so state is saved before dispose, and the frame
        // is not hidden by the default close handling.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                saveAndClose(evt);
            }
        });

        // Placeholder items, replaced by onTipoCodiceChanged as soon as the constructor runs.
        jComboBoxLoc.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        jLabelStazione.setText("Stazione");

        jButtonTaglia.setText("Taglia");
        // The button runs the whole division, trains first and then families, and shows the
        // outcome.
        jButtonTaglia.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onDivideClicked(evt);
            }
        });

        jComboBoxTipoCodice.setModel(tipoCodiceModel);
        // Each change of type code rebuilds the location list, because location names depend on
        // the type code.
        jComboBoxTipoCodice.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                onTipoCodiceChanged(evt);
            }
        });

        jLabelTypeName.setText("Type name");

        // Initial width in pixels given to the single-train area on the left.
        jSplitPane1.setDividerLocation(270);

        jScrollPaneTreniSingoli.setBorder(BorderFactory.createTitledBorder(null, "Treni singoli"));

        jTextTreni.setColumns(20);
        jTextTreni.setRows(5);
        jScrollPaneTreniSingoli.setViewportView(jTextTreni);

        jSplitPane1.setLeftComponent(jScrollPaneTreniSingoli);

        jScrollPaneFamiglie.setBorder(BorderFactory.createTitledBorder(null, "Famiglie"));

        jTextAreaFamiglie.setColumns(20);
        jTextAreaFamiglie.setRows(5);
        jScrollPaneFamiglie.setViewportView(jTextAreaFamiglie);

        jSplitPane1.setRightComponent(jScrollPaneFamiglie);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jSplitPane1)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabelStazione)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jComboBoxLoc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 195, Short.MAX_VALUE)
                                                .addComponent(jLabelTypeName)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonTaglia)))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 179, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxLoc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelStazione)
                                        .addComponent(jButtonTaglia)
                                        .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelTypeName))
                                .addContainerGap())
        );

        pack();
    }

    /**
     * Stores the selected type-code ID and the ID of the selected location name, looked up in
     * mapNomiLocalita, under the keys the constructor reads back, then the window placement, and
     * finally disposes the frame.
     */
    private void saveAndClose(WindowEvent evt) {
        //salvo lo stato negli Stati
        Map state = context.getScenarioData(NOME_MODULO);
        state.put("jComboBoxTipoCodice", ((IDatiTipoCodice) jComboBoxTipoCodice.getSelectedItem()).getID());
        state.put("jComboBoxLoc", mapNomiLocalita.get(jComboBoxLoc.getSelectedItem().toString()));
        WindowPlacement.saveWindowState(this, state);

        TimetableFactory.isEditable(this);
        dispose();
    }

    /**
     * Esegue la divisione di treni e famiglie e mostra il messaggio con l'esito
     *
     * @param e ActionEvent
     */
    private void onDivideClicked(ActionEvent e) {
        // Trains are divided before families. Each call brackets its own edits with inizia and
        // termina of the change manager and returns a formatted summary line.
        String trainsResult = divideTrains();
        String familiesResult = divideFamilies();

        String message = testi.getString("TagliaTreno.operationCompleted");
        // The message joins the localized completion text and the two summaries on separate lines.
        Dialogs.showMessage(this, String.join("\n", message, trainsResult, familiesResult), Dialogs.INFORMATION_MESSAGE_TYPE);
    }

    /**
     * Returns a message built from the number of trains actually split and the number of single
     * trains selected. A selected train is only counted as split if the location appears in at
     * least one of its intermediate passages.
     */
    private String divideTrains() {
        // A set, so a train matched by several patterns in the text is split only once.
        Collection<TrenoRiferimento> trains = new HashSet<>();
        //ricavo i treni singoli da dividere controllando che
        //non siano vuoti e che corrispondano a treni singoli
        if (!jTextTreni.getText().trim().isEmpty())
            //seleziono solo i treni singoli tra quelli individuati dal pattern
            trains.addAll(dataService.getTreni().getIDTrenoDaNumeroGlobMultiplo(jTextTreni.getText())
                    .stream().filter(TrenoRiferimento::isTrenoSingolo).collect(Collectors.toSet()));

        // Location ID of the selected name. Stop records compare against this ID, not against the
        // name.
        int locationIndex = mapNomiLocalita.get(jComboBoxLoc.getSelectedItem().toString());

        // For each train, collects the passage numbers where it stops at the location, excluding
        // the first and last passage, because a cut there would give a piece with a single stop.
        // For example, with 10 stops and the location at passages 1, 4 and 7, the list is [4, 7].
        Map<TrenoRiferimento, List<Integer>> passagesByTrain = new HashMap<>();
        for (TrenoRiferimento train : trains) {
            passagesByTrain.put(train, new ArrayList<>());

            List<DatiPercorsoLocalita> passages = dataService.getTreni().getPercorsoTreno(train);
            for (DatiPercorsoLocalita localita : passages) {
                if (localita.idLocalita == locationIndex && localita.passaggio > 1 && localita.passaggio < passages.size())
                    passagesByTrain.get(train).add(localita.passaggio);
            }
        }

        // Counts trains that had at least one cut point. This is the first number in the summary.
        int divided = 0;

        //localizzo i DatiPercorsoLocalita dei treni da dividere
        //in modo da poter modificare senza creargli ogni volta
        Map<TrenoRiferimento, List<DatiPercorsoLocalita>> listsByTrain = new HashMap<>();
        // Every train created in this loop is added between inizia and termina on the change
        // manager. Exceptions from one piece are shown and the loop continues, so termina is still
        // reached.
        dataService.getGestoreModifiche().inizia();
        for (TrenoRiferimento train : trains) {
            List<Integer> passages = passagesByTrain.get(train);
            if (!passages.isEmpty()) {
                //il primo treno sarà 1-first, quello successivo first-...
                int previousPassage = 1;
                int counter = 0;
                // The route length is added as the final cut, so the pieces cover the whole route.
                // With 10 stops and cuts [4, 7], breakpoints become [4, 7, 10], giving passages
                // 1–4, 4–7 and 7–10. The cut stop ends one piece and starts the next.
                List<Integer> breakpoints = new ArrayList<>(passages);
                breakpoints.add(dataService.getTreni().getPercorsoTreno(train).size());
                //si assume che prima di eventualmente cambiare nome devo
                //cambiare suffisso
                //quindi, partendo da nessun numero di suffisso, controllo se posso
                //continuare ad usare questo suffisso, altrimenti
                //lo cambio e riparto ad inserire tutti i treni con quel suffisso.
                Integer suffixNumber = null;
                String suffix = "";
                //determino se esistono treni che si chiamano già
                //par1-1/n/o. In tal caso devo scegliere un altro sufisso.
                //Continuo a incrementare il numero di suffisso finché
                //non trovo un suffisso che sia libero.
                while (true) {
                    boolean free = true;
                    for (int k = 1; k < breakpoints.size(); k++) {
                        //gestione del suffisso
                        suffix = suffixNumber == null ? "" : "_" + suffixNumber;
                        if (dataService.getTreni().getIDTrenoDaNumero(dataService.getTreni().getNumeroTreno(train) + suffix + "-" + k + "°") != null) {
                            free = false;
                            break;
                        }
                    }

                    //Se è il primissimo suffixNumber di questo ciclo, riparto da 2, perché 1 mi deve rappresentare il suffisso nullo
                    suffixNumber = suffixNumber == null ? 2 : suffixNumber + 1;

                    if (free)
                        break;
                }

                //eseguo effettivamente la divisione sulla base degli
                //estremi ora ricavati
                for (int endPassage : breakpoints) {
                    counter++;
                    //recupero l'orario attuale del treno, se necessario
                    listsByTrain.putIfAbsent(train, new ArrayList<>(dataService.getTreni().getPercorsoTreno(train)));
                    List<DatiPercorsoLocalita> sourceStops = listsByTrain.get(train);

                    //catturo le fermate tra previousPassage ed endPassage,
                    //e le rinumero
                    LinkedList<DatiPercorsoLocalita> newStops = new LinkedList<>();
                    int newPassage = 1;
                    // Passage numbers are 1-based, hence p - 1 when indexing. Stops are copied,
                    // not shared, and renumbered from 1, so the piece 4–7 holds old stops 4, 5, 6
                    // and 7 as passages 1 to 4.
                    for (int p = previousPassage; p <= endPassage; p++) {
                        DatiPercorsoLocalita localita = new DatiPercorsoLocalita(sourceStops.get(p - 1));
                        localita.passaggio = newPassage;
                        // A piece must start and end on a stop whose time is not marked as
                        // interpolated, so the flag is cleared on the two end stops of every
                        // piece.
                        if (localita.orarioInterpolato && (p == previousPassage || p == endPassage))
                            localita.orarioInterpolato = false;

                        newStops.add(localita);
                        newPassage++;
                    }

                    try {
                        TrenoRiferimento newTrain = dataService.getTreni().creaTreno();
                        //assegno parametri generali del nuovo treno
                        dataService.getTreni().impostaNumeroTreno(newTrain, dataService.getTreni().getNoteTreno(train));
                        // The name becomes train number + probed suffix + "-" + Roman numeral, for
                        // example "2101-II" for the second piece. uniqueTrainName still appends
                        // "_2", "_3"… if that exact name is taken.
                        dataService.getTreni().setNumeroTreno(newTrain, uniqueTrainName(dataService.getTreni().getNumeroTreno(train) + suffix + "-" + toRomanNumeral(counter)));
                        dataService.getTreni().setPercorsoTreno(newTrain, newStops);
                        dataService.getTreni().setCategoriaTreno(newTrain, dataService.getTreni().getCategoriaTreno(train));
                        dataService.getTreni().setCollezioneTreno(newTrain, dataService.getTreni().getCollezioneTreno(train));
                        dataService.getTreni().impostaIdGestore(newTrain, dataService.getTreni().getIdGestoreTreno(train));

                        //assegno le periodicità del treno
                        LinkedList<DatiPeriodicitaTreno> periodicity = dataService.getTreni().getPeriodicitaTreno(train);
                        // Keyed by the start passage within the piece, so the periodicity entries
                        // are written in ascending order and each start passage has only one
                        // entry.
                        TreeMap<Integer, DatiPeriodicitaTreno> periodicityByStart = new TreeMap<>();
                        for (DatiPeriodicitaTreno treno : periodicity) {
                            // Keeps only entries starting before the piece's last stop and shifts
                            // them into the piece's numbering. An entry that starts before the
                            // piece clamps to 1. For the piece 4–7, entries at 1 and 5 map to 1
                            // and 2. If two entries clamp to the same start, the later one in the
                            // list replaces the earlier.
                            if (treno.daPassaggio < endPassage) {
                                final int max = Math.max(treno.daPassaggio - previousPassage + 1, 1);
                                // An entry that refers to a service ID is copied by that ID;
                                // otherwise the new entry is built from the source's occurrences.
                                periodicityByStart.put(max, treno.idServizio != null ?
                                        new DatiPeriodicitaTreno(newTrain, max, treno.idServizio)
                                        :
                                        new DatiPeriodicitaTreno(newTrain, max, treno.occorrenze));
                            }
                        }
                        dataService.getTreni().setPeriodicitaTreno(newTrain, new LinkedList<>(periodicityByStart.values()));

                        //assegno le composizioni del treno
                        List<IDatiCambioComposizioneTreno> compositionChanges = dataService.getTreni().getCambiComposizioneTreno(train, false);
                        // Composition changes use the same filter and shift as periodicity. Each
                        // start passage then receives the composition of the last change mapped to
                        // it, and the compositions are added in ascending order of start.
                        TreeMap<Integer, IDatiComposizione> compositionsByStart = new TreeMap<>();
                        for (IDatiCambioComposizioneTreno change : compositionChanges) {
                            if (change.getDaPassaggio() < endPassage) {
                                final int max = Math.max(change.getDaPassaggio() - previousPassage + 1, 1);
                                new DatiCambioComposizioneTreno((DatiCambioComposizioneTreno) change).setDaPassaggio(max);
                                compositionsByStart.put(max, change.getComposizione());
                            }
                        }
                        for (int start : compositionsByStart.keySet()) {
                            dataService.getTreni().addComposizioneTreno(newTrain, compositionsByStart.get(start), start);
                        }
                    } catch (ErroreFamigliaNonValida | ErroreOperazione ex) {
                        Dialogs.showMessage(this, ex.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
                    }

                    // The next piece starts at the stop where this one ended.
                    previousPassage = endPassage;
                }

                divided++;
            }
        }
        dataService.getGestoreModifiche().termina();

        // The number of trains split is placed in {0}, and the number of single trains matched by
        // the text area in {1}.
        return MessageFormat.format(testi.getString("TagliaTreno.trainsDivisionMessage"), divided, trains.size());
    }

    /**
     * Returns name unchanged if no train has it, otherwise the first of name_2, name_3… that is
     * free. For example, if "2101-I" and "2101-I_2" exist, it returns "2101-I_3".
     */
    private String uniqueTrainName(String name) {
        String uniqueTrainName = name;
        int suffix = 2;
        while (dataService.getTreni().getIDTrenoDaNumero(uniqueTrainName) != null)
            uniqueTrainName = name + "_" + suffix++;

        return uniqueTrainName;
    }

    /**
     * Same cutting scheme as divideTrains, applied to families: cut points, piece boundaries, stop
     * renumbering, name probing, and the shifting of periodicity and composition starts all work
     * identically. It also copies the family's attributes and train numbers to each new family.
     */
    private String divideFamilies() {
        // Families come from two sources: the names in the family text area, and the families of
        // the family trains matched by the train text. The set removes duplicates between the two
        // sources.
        Collection<Integer> families = new HashSet<>();
        //ricavo le famiglie da dividere controllando prima dai nomi, xché può essere anche vuoto
        if (!jTextAreaFamiglie.getText().trim().isEmpty())
            families.addAll(dataService.getFamiglie().getIDFamiglieDaNomi(jTextAreaFamiglie.getText()));
        //aggiungo le famiglie dei treni indicati esplicitamente. Se sono treni singoli, li salto
        if (!jTextTreni.getText().trim().isEmpty())
            for (TrenoRiferimento train : dataService.getTreni().getIDTrenoDaNumeroGlobMultiplo(jTextTreni.getText()))
                if (!train.isTrenoSingolo() && train.getIDFamiglia() != null)
                    families.add(train.getIDFamiglia());

        int locationIndex = mapNomiLocalita.get(jComboBoxLoc.getSelectedItem().toString());

        Map<Integer, List<Integer>> passagesByFamily = new HashMap<>();
        for (Integer family : families) {
            passagesByFamily.put(family, new ArrayList<>());

            List<DatiFamigliaPercorsoLocalita> passages = dataService.getFamiglie().getPercorsoFamiglia(family);
            for (DatiFamigliaPercorsoLocalita localita : passages)
                if (localita.idLocalita == locationIndex && localita.passaggio > 1 && localita.passaggio < passages.size())
                    passagesByFamily.get(family).add(localita.passaggio);
        }

        // Counts families that had at least one cut point. This is the first number in the
        // summary.
        int divided = 0;

        //localizzo i DatiFamigliaPercorsoLocalita delle famiglie da dividere
        //in modo da poter modificare senza creargli ogni volta
        Map<Integer, List<DatiFamigliaPercorsoLocalita>> listsByFamily = new HashMap<>();
        dataService.getGestoreModifiche().inizia();
        for (Integer family : families) {
            List<Integer> passages = passagesByFamily.get(family);
            if (!passages.isEmpty()) {
                //il primo treno sarà 1-first, quello successivo first-...
                int previousPassage = 1;
                int counter = 0;
                List<Integer> breakpoints = new ArrayList<>(passages);
                // The route length closes the last piece, so a route of 10 stops with cuts [4, 7]
                // gives pieces 1–4, 4–7 and 7–10.
                breakpoints.add(dataService.getFamiglie().getPercorsoFamiglia(family).size());
                //si assume che prima di eventualmente cambiare nome devo
                //cambiare suffisso
                //quindi, partendo da nessun numero di suffisso, controllo se posso
                //continuare ad usare questo suffisso, altrimenti
                //lo cambio e riparto ad inserire tutti i treni con quel suffisso.
                Integer suffixNumber = null;
                String suffix = "";
                //determino se esistono famiglie che si chiamano già
                //par1-1/n/o. In tal caso devo scegliere un altro sufisso.
                //Continuo a incrementare il numero di suffisso finché
                //non trovo un suffisso che sia libero.
                while (true) {
                    boolean free = true;
                    for (int k = 1; k < breakpoints.size(); k++) {
                        //gestione del suffisso
                        suffix = suffixNumber == null ? "" : "_" + suffixNumber;
                        if (dataService.getFamiglie().getIDFamigliaDaNome(dataService.getFamiglie().getNomeFamiglia(family) + suffix + "-" + k + "°") != null) {
                            free = false;
                            break;
                        }
                    }

                    //Se è il primissimo suffixNumber di questo ciclo, riparto da 2, perché 1 mi deve rappresentare il suffisso nullo
                    suffixNumber = suffixNumber == null ? 2 : suffixNumber + 1;

                    if (free)
                        break;
                }

                //eseguo effettivamente la divisione sulla base degli
                //estremi ora ricavati
                for (int endPassage : breakpoints) {
                    counter++;
                    //recupero l'orario attuale della famiglia, se necessario
                    listsByFamily.putIfAbsent(family, new ArrayList<>(dataService.getFamiglie().getPercorsoFamiglia(family)));
                    List<DatiFamigliaPercorsoLocalita> sourceStops = listsByFamily.get(family);

                    //catturo le fermate tra previousPassage ed endPassage,
                    //e le rinumero
                    LinkedList<DatiFamigliaPercorsoLocalita> newStops = new LinkedList<>();
                    int newPassage = 1;
                    // The stops of the piece are copied and renumbered from 1. The interpolated
                    // flag is cleared on the first and last stop, as for trains.
                    for (int p = previousPassage; p <= endPassage; p++) {
                        DatiFamigliaPercorsoLocalita localita = new DatiFamigliaPercorsoLocalita(sourceStops.get(p - 1));
                        localita.passaggio = newPassage;
                        if (localita.orarioInterpolato && (p == previousPassage || p == endPassage))
                            localita.orarioInterpolato = false;

                        newStops.add(localita);
                        newPassage++;
                    }

                    try {
                        Integer newFamilyId = dataService.getFamiglie().creaFamiglia();
                        //assegno parametri generali della nuova famiglia
                        dataService.getFamiglie().setParametriGeneraliFamiglia(newFamilyId, dataService.getFamiglie().getParametriGeneraliFamiglia(family));
                        dataService.getFamiglie().setParametriAggiuntiviFamiglia(newFamilyId, dataService.getFamiglie().getParametriAggiuntiviFamiglia(family));
                        dataService.getFamiglie().setGestoreFamiglia(newFamilyId, dataService.getFamiglie().getGestoreFamiglia(family));
                        dataService.getFamiglie().setImpresaFamiglia(newFamilyId, dataService.getFamiglie().getImpresaFamiglia(family));
                        if (dataService.getFamiglie().getCategoriaFamiglia(family) != null)
                            dataService.getFamiglie().setCategoriaFamiglia(newFamilyId, dataService.getFamiglie().getCategoriaFamiglia(family));
                        dataService.getFamiglie().setCollezioneFamiglia(newFamilyId, dataService.getFamiglie().getCollezioneFamiglia(family));
                        dataService.getFamiglie().setTipoFamiglia(newFamilyId, dataService.getFamiglie().getTipoFamiglia(family));
                        // The name is family name + suffix + "-" + Roman numeral of the piece,
                        // made unique through uniqueFamilyName.
                        dataService.getFamiglie().setNomeFamiglia(newFamilyId, uniqueFamilyName(dataService.getFamiglie().getNomeFamiglia(family) + suffix + "-" + toRomanNumeral(counter)));
                        dataService.getFamiglie().setNumeroInizialeFamiglia(newFamilyId, dataService.getFamiglie().getNumeroInizialeFamiglia(family));
                        dataService.getFamiglie().setIncrementoFamiglia(newFamilyId, dataService.getFamiglie().getIncrementoFamiglia(family));
                        dataService.getFamiglie().setDescrizioneFamiglia(newFamilyId, dataService.getFamiglie().getDescrizioneFamiglia(family));
                        dataService.getFamiglie().setNoteFamiglia(newFamilyId, dataService.getFamiglie().getNoteFamiglia(family));
                        dataService.getFamiglie().setColoreFamiglia(newFamilyId, dataService.getFamiglie().getColoreFamiglia(family));
                        dataService.getFamiglie().setFrequenzaFamiglia(newFamilyId, dataService.getFamiglie().getFrequenzaFamiglia(family));
                        dataService.getFamiglie().setDurataFamiglia(newFamilyId, dataService.getFamiglie().getDurataFamiglia(family));
                        dataService.getFamiglie().setStileFamiglia(newFamilyId, dataService.getFamiglie().getStileFamiglia(family));
                        // The new start offset is the source's offset plus the departure time at
                        // the piece's first stop; the arrival offset uses the arrival time at the
                        // piece's last stop. Both are copied only when the source defines them.
                        if (dataService.getFamiglie().getScostamentoPartenzaFamiglia(family) != null)
                            //Il tempo di percorrenza complessivo dipenderà dall'ora di partenza dalla stazione di partenza
                            dataService.getFamiglie().setScostamentoPartenzaFamiglia(newFamilyId, dataService.getFamiglie().getScostamentoPartenzaFamiglia(family) + sourceStops.get(previousPassage - 1).oraPartenza);
                        if (dataService.getFamiglie().getScostamentoArrivoFamiglia(family) != null)
                            dataService.getFamiglie().setScostamentoArrivoFamiglia(newFamilyId, dataService.getFamiglie().getScostamentoArrivoFamiglia(family) + sourceStops.get(endPassage - 1).oraArrivo);
                        // Every link of the source family is also added to the new family.
                        for (int id : dataService.getFamiglie().getIDCollegamentiFamiglia(family))
                            dataService.getFamiglie().addCollegamentoFamiglia(newFamilyId, id);
                        if (dataService.getFamiglie().getRiferimentoFamiglia(family) != null)
                            dataService.getFamiglie().setRiferimentoFamiglia(newFamilyId, dataService.getFamiglie().getRiferimentoFamiglia(family), dataService.getFamiglie().getTipoRiferimentoFamiglia(family));
                        dataService.getFamiglie().setSimboliFamiglia(newFamilyId, dataService.getFamiglie().getSimboliFamiglia(family));
                        dataService.getFamiglie().setAnnotazioniFamiglia(newFamilyId, dataService.getFamiglie().getAnnotazioniFamiglia(family));

                        //assegno il percorso della famiglia
                        dataService.getFamiglie().setPercorsoFamiglia(newFamilyId, newStops);

                        //assegno le periodicità della famiglia
                        LinkedList<DatiPeriodicitaFamiglia> periodicity = dataService.getFamiglie().getPeriodicitaFamiglia(family);
                        TreeMap<Integer, DatiPeriodicitaFamiglia> periodicityByStart = new TreeMap<>();
                        // Keeps periodicity entries that start before the piece's last stop and
                        // shifts them so they start within the piece, clamping earlier starts to
                        // 1. For the piece 4–7, entries at 2 and 6 become 1 and 3. Only the
                        // service ID is carried over, and duplicate starts keep the last entry in
                        // list order.
                        for (DatiPeriodicitaFamiglia periodicityItem : periodicity)
                            if (periodicityItem.daPassaggio < endPassage) {
                                final int max = Math.max(periodicityItem.daPassaggio - previousPassage + 1, 1);
                                DatiPeriodicitaFamiglia newPeriodicity = new DatiPeriodicitaFamiglia();
                                newPeriodicity.idFamiglia = newFamilyId;
                                newPeriodicity.daPassaggio = max;
                                newPeriodicity.idServizio = periodicityItem.idServizio;
                                periodicityByStart.put(max, newPeriodicity);
                            }
                        dataService.getFamiglie().setPeriodicitaFamiglia(new LinkedList<>(periodicityByStart.values()));

                        //assegno le composizioni della famiglia
                        List<IDatiCambioComposizioneFamiglia> compositionChanges = dataService.getFamiglie().getCambiComposizioneFamiglia(family);
                        List<IDatiCambioComposizioneFamiglia> newChanges = new ArrayList<>();
                        // Composition changes are filtered and shifted the same way. Unlike the
                        // trains, each change is kept, even when two changes map to the same start
                        // passage.
                        for (IDatiCambioComposizioneFamiglia change : compositionChanges)
                            if (change.getDaPassaggio() < endPassage) {
                                final int max = Math.max(change.getDaPassaggio() - previousPassage + 1, 1);
                                newChanges.add(new DatiCambioComposizioneFamiglia(max, null, change.getComposizione()));
                            }
                        dataService.getFamiglie().setCambiComposizioneFamiglia(newFamilyId, newChanges);

                        //sostituisco i treni vecchi con quelli nuovi nello stesso ordine
                        for (TrenoRiferimento train : dataService.getFamiglie().getTreniFamiglia(family)) {
                            if (train.getProgressivaTrenoFamiglia() != null)
                                dataService.getTreni().setNumeroTreno(dataService.getFamiglie().getConstraint(newFamilyId, train.getProgressivaTrenoFamiglia()), dataService.getTreni().getNumeroTrenoSpecifico(train));
                            else if (train.getProgressivaTrenoFamigliaSimmetrico() != null)
                                dataService.getTreni().setNumeroTreno(dataService.getFamiglie().getConstraintAt(newFamilyId, train.getProgressivaTrenoFamigliaSimmetrico()), dataService.getTreni().getNumeroTrenoSpecifico(train));
                        }
                    } catch (ErroreFamigliaNonValida | ErroreTrenoNonValido | ErroreParametro ex) {
                        Dialogs.showMessage(this, ex.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
                    }

                    // The cut stop becomes the first stop of the next piece.
                    previousPassage = endPassage;
                }

                divided++;
            }
        }
        dataService.getGestoreModifiche().termina();

        // The number of families split is placed in {0}, and the number of families gathered from
        // both text areas in {1}.
        return MessageFormat.format(testi.getString("TagliaTreno.groupsDivisionMessage"), divided, families.size());
    }

    /**
     * Same scheme as uniqueTrainName, but checked against family names: the name is returned as is
     * when free, otherwise "_2", "_3"… is appended until it is free.
     */
    private String uniqueFamilyName(String name) {
        String uniqueFamilyName = name;
        int suffix = 2;
        while (dataService.getFamiglie().getIDFamigliaDaNome(uniqueFamilyName) != null)
            uniqueFamilyName = name + "_" + suffix++;

        return uniqueFamilyName;
    }

    /**
     * Builds the numeral greedily from the largest value down. The LinkedHashMap keeps that order,
     * and the subtractive pairs come before the smaller symbols. For 14, 14/10 gives "X" with 4
     * left, and 4 matches "IV", giving "XIV". Zero or a negative number gives an empty string.
     */
    private static String toRomanNumeral(int num) {
        LinkedHashMap<String, Integer> romanNumerals = new LinkedHashMap<String, Integer>();
        romanNumerals.put("M", 1000);
        romanNumerals.put("CM", 900);
        romanNumerals.put("D", 500);
        romanNumerals.put("CD", 400);
        romanNumerals.put("C", 100);
        romanNumerals.put("XC", 90);
        romanNumerals.put("L", 50);
        romanNumerals.put("XL", 40);
        romanNumerals.put("X", 10);
        romanNumerals.put("IX", 9);
        romanNumerals.put("V", 5);
        romanNumerals.put("IV", 4);
        romanNumerals.put("I", 1);

        String res = "";
        for (Map.Entry<String, Integer> entry : romanNumerals.entrySet()) {
            int matches = num / entry.getValue();
            res += repeatString(entry.getKey(), matches);
            num = num % entry.getValue();
        }
        return res;
    }

    /**
     * Returns a concatenated n times, an empty string when n is zero or negative, and null when a
     * is null.
     */
    private static String repeatString(String a, int n) {
        if (a == null) {
            return null;
        }
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < n; i++) {
            ret.append(a);
        }
        return ret.toString();
    }

    /**
     * Catches the cases where the type code widget changes its current
     * selection
     * <p>
     * The code resets the location combo box with the list of locations for the
     * selected type code
     */
    private void onTipoCodiceChanged(ItemEvent iEvt) {
        // With no type code selected, the location list and map are left as they were.
        if (jComboBoxTipoCodice.getSelectedItem() == null)
            return;

        int selectedId = tipoCodiceModel.getSelectedId();
        // A TreeMap copy keeps the names sorted, so the combo lists locations alphabetically. The
        // same map is used later to turn the selected name back into an ID.
        mapNomiLocalita = new TreeMap<>(dataService.getRete().getMappaNomiLocalita(selectedId));

        // Clears the old entries first so names from another type code do not remain in the list.
        jComboBoxLoc.removeAllItems();

        for (String location : mapNomiLocalita.keySet())
            jComboBoxLoc.addItem(location);
    }

    @Override
    public void dataRefreshed(FiltroTreni filter) {
    }

    /**
     * The train text area is overwritten with the numbers of the single trains matching the
     * pattern. The families of matched family trains are merged into the family area with the
     * names already there.
     */
    @Override
    public void updateTrainsList(String pattern) {
        Collection<TrenoRiferimento> trainRefs = dataService.getTreni().getIDTrenoDaNumeroGlobMultiplo(pattern);
        //aggiorno i treni con i soli treni singoli trovati
        jTextTreni.setText(trainRefs.stream().filter(TrenoRiferimento::isTrenoSingolo).map(trainRef -> dataService.getTreni().getNumeroTreno(trainRef)).collect(Collectors.joining("\n")));

        //raccolgo tutte le famiglie scelte, sia dai nomi immessi sia dai treni scelti.
        //Utilizzo un LinkedHashSet per rispettare l'ordine di inserimento senza ripetere le chiavi duplicate
        Set<Integer> familyIds = new LinkedHashSet<>();
        if (!jTextAreaFamiglie.getText().trim().isEmpty())
            //sono già i singoli ID da nomi
            familyIds.addAll(dataService.getFamiglie().getIDFamiglieDaNomi(jTextAreaFamiglie.getText()));
        //raccolgo le famiglie dei treni scelti, ignorando quelli che non sono famigliari
        for (TrenoRiferimento train : trainRefs)
            if (!train.isTrenoSingolo() && train.getIDFamiglia() != null)
                familyIds.add(train.getIDFamiglia());

        //riversa i nuovi nomi delle famiglie nel JTextArea dedicato
        jTextAreaFamiglie.setText(String.join("\n", familyIds.stream().map(familyId -> dataService.getFamiglie().getNomeFamiglia(familyId)).collect(Collectors.toList())));
    }

    /**
     * Adds the families whose names match pattern to the families already listed, keeps the first
     * occurrence of each, and writes the merged list back as one name per line.
     */
    @Override
    public void updateTrainGroupsList(String pattern) {
        Set<Integer> familyIds = new LinkedHashSet<>();
        if (!jTextAreaFamiglie.getText().trim().isEmpty())
            //sono già i singoli ID da nomi
            familyIds.addAll(dataService.getFamiglie().getIDFamiglieDaNomi(jTextAreaFamiglie.getText()));
        familyIds.addAll(dataService.getFamiglie().getIDFamiglieDaNomi(pattern));
        jTextAreaFamiglie.setText(String.join("\n", familyIds.stream().map(familyId -> dataService.getFamiglie().getNomeFamiglia(familyId)).collect(Collectors.toList())));
    }

    @Override
    public void aggiornaBottoneSalva() {

    }
}
