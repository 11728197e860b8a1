/*
 * A window that joins two trains into a new train. The new train's route is the first train's
 * stops followed by the second train's stops, with their shared junction counted once. The
 * constructor reads both routes through a timetable interface obtained from TimetableFactory. It
 * enables only the direction radios whose end and start locations meet. The item handlers switch
 * the typed stop-time field on or off, and updateStopTimeAB/BA write a default dwell into a label.
 * OK runs mergeTrains, which validates the input, builds and shifts the route, renumbers passages,
 * copies category, collection, composition changes, periodicity and notes, and can delete the
 * sources. close() saves the window placement under the module key, releases the timetable
 * interface and disposes the window.
 */
package com.cymelia.editor;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.strutture.DatiCambioComposizioneTreno;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Among the data-listener and document callbacks only close() does real work. dataRefreshed,
 * aggiornaBottoneSalva, save and print are empty, so timetable refreshes do not update a dialog
 * that is already open.
 */
public class TrainMergeDialog extends BaseFrame implements AscoltatoreDati,
        DocumentHandle {

    /**
     * Key passed to trenoBase.getScenarioData by both loadSettings and saveSettings, so the two
     * read and write the same settings map.
     */
    private static final String nomeModulo = "UnisciTreni";

    /** riferimento al programma principale */
    private TrenoBase trenoBase;

    /** riferimento alla finestra padre */
    private TimetableFrame orario;

    /** riferimento ai testi multilingua */
    private ResourceBundle testi;

    /**
     * The two source trains in the order given to the constructor. Which of them runs first in the
     * merged train is decided later by the direction radio, not by this order.
     */
    private TrenoRiferimento idTreno1;
    private TrenoRiferimento idTreno2;
    /**
     * Obtained from TimetableFactory for this dialog in the constructor and handed back with
     * TimetableFactory.release(this) in close(). Every train number, route and train edit in this
     * class goes through it.
     */
    private InterfacciaOrario interfacciaOrario;

    /** oggetto usato per formattare l'ora */
    TimeFormat oraParser = new HourMinuteSecondFormat();

    /** tempo di fermata di default in secondi */
    int tempoFermataDefault;

    /** Creates new form TrainMergeDialog */
    public TrainMergeDialog() {
        // This constructor only builds the widgets. trenoBase, testi, orario and interfacciaOrario
        // stay null, so close(), onOkClicked and the stop-time handlers can only be used after the
        // four-argument constructor.
        initComponents();
    }

    /**
     * The fields are assigned before initComponents. The code that follows needs both the widgets
     * and testi/interfacciaOrario to replace the generated placeholder texts with localized ones.
     */
    public TrainMergeDialog(TrenoBase trenoBase, TimetableFrame orario,
            TrenoRiferimento idTreno1, TrenoRiferimento idTreno2) {
        this.trenoBase = trenoBase;
        this.orario = orario;
        this.testi = trenoBase.bundle;
        this.idTreno1 = idTreno1;
        this.idTreno2 = idTreno2;
        // Acquired here and released in close(), so every path that ends the dialog must go
        // through close().
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

        initComponents();

        // initComponents sets dummy texts such as "jButton1", so these localized setters must come
        // after it.
        jButtonOK.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        placeHolderNumeroTreno.setPlaceholder(
                testi.getString("Orario.nomeNuovoTreno"));
        // Clears the train-number field so only the placeholder shows. mergeTrains then treats the
        // name as empty until the user types one.
        placeHolderNumeroTreno.setText("");
        placeHolderTempoFermataIntermedia.setPlaceholder(
                testi.getString("Orario.tempoFermataIntermedia"));
        jCheckBoxEliminaTreniSorgente.setText(
                testi.getString("Orario.eliminaTreniSorgente"));
        // MessageFormat puts the first train's number into the {0} slot of the localized pattern;
        // the next call does the same with the second train.
        jRadioFissaTreno1.setText(MessageFormat.format(
                testi.getString("Orario.unisciTreniFissaTreno1"),
                interfacciaOrario.getGestoreTreni().getNumeroTreno(idTreno1)));
        jRadioFissaTreno2.setText(MessageFormat.format(
                testi.getString("Orario.unisciTreniFissaTreno2"),
                interfacciaOrario.getGestoreTreni().getNumeroTreno(idTreno2)));
        jRadioButtonAddStopTime.setText(
                testi.getString("Orario.unisciGruppiTreniAggiungiStopTime"));

        setTitle(testi.getString("Orario.unisciTreni"));

        // Both routes must be non-empty at this point. LinkedList.getFirst and getLast below throw
        // NoSuchElementException on an empty list, which would abort construction.
        LinkedList<DatiPercorsoLocalita> percorso1 =
                interfacciaOrario.getGestoreTreni().getPercorso(idTreno1);
        LinkedList<DatiPercorsoLocalita> percorso2 =
                interfacciaOrario.getGestoreTreni().getPercorso(idTreno2);
        jRadioButtonAB.setText(interfacciaOrario.getGestoreTreni().getNumeroTreno(idTreno1) +
                " -> " + interfacciaOrario.getGestoreTreni().getNumeroTreno(idTreno2));
        jRadioButtonBA.setText(interfacciaOrario.getGestoreTreni().getNumeroTreno(idTreno2) +
                " -> " + interfacciaOrario.getGestoreTreni().getNumeroTreno(idTreno1));

        // B→A is offered only when train 2 ends at the same location where train 1 starts. For
        // example, if train 2 ends at location 7 and train 1 starts at 7, the second train's route
        // leads into the first.
        if (percorso2.getLast().idLocalita ==
                percorso1.getFirst().idLocalita) {
            jRadioButtonBA.setEnabled(true);
            jRadioButtonBA.setSelected(true);
        } else {
            jRadioButtonBA.setEnabled(false);
        }
        // This is checked after B→A. When both directions fit, A→B is selected last, and because
        // both radios share buttonGroup2, A→B ends up as the chosen one.
        if (percorso1.getLast().idLocalita ==
                percorso2.getFirst().idLocalita) {
            jRadioButtonAB.setEnabled(true);
            jRadioButtonAB.setSelected(true);
        } else {
            jRadioButtonAB.setEnabled(false);
        }
        // If neither direction connects, OK stays disabled and the dialog can only be cancelled.
        jButtonOK.setEnabled(jRadioButtonAB.isEnabled() || jRadioButtonBA.isEnabled());

        // Runs last so the saved window placement and fix-train choice override the defaults set
        // by initComponents.
        loadSettings();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        placeHolderNumeroTreno = new com.cymelia.fondamentali.
                PlaceholderTextField();
        placeHolderTempoFermataIntermedia =
                new com.cymelia.fondamentali.PlaceholderTextField();
        jRadioFissaTreno1 = new javax.swing.JRadioButton();
        jRadioFissaTreno2 = new javax.swing.JRadioButton();
        jCheckBoxEliminaTreniSorgente = new javax.swing.JCheckBox();
        jLabelTempoSostaDefault = new javax.swing.JLabel();
        jRadioButtonAddStopTime = new javax.swing.JRadioButton();
        jButtonOK = new javax.swing.JButton();
        jButtonAnnulla = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jRadioButtonAB = new javax.swing.JRadioButton();
        jRadioButtonBA = new javax.swing.JRadioButton();

        // The title-bar close does nothing by itself. WindowCloseListener5 then calls close(), so
        // settings are still saved and the timetable interface is still released.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        addWindowListener(new WindowCloseListener5(this));

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        // Fix train 1 is the default choice; loadSettings may switch the selection to fix train 2.
        buttonGroup1.add(jRadioFissaTreno1);
        jRadioFissaTreno1.setSelected(true);
        jRadioFissaTreno1.setText(
                "jRadioButton1");
        jRadioFissaTreno1.addItemListener(new FixTrain1Listener(this));

        buttonGroup1.add(jRadioFissaTreno2);
        jRadioFissaTreno2.setText(
                "jRadioButton2");
        jRadioFissaTreno2.addItemListener(new FixTrain2Listener(this));

        jCheckBoxEliminaTreniSorgente.setText(
                "jCheckBox1");

        jLabelTempoSostaDefault.setHorizontalAlignment(
                javax.swing.SwingConstants.CENTER);
        // Shows "-" until one of the stop-time update methods writes the computed default dwell.
        jLabelTempoSostaDefault.setText(
                "-");

        // Shares buttonGroup1 with the two fix-train radios, so the three options exclude each
        // other. When this one is selected, mergeTrains reads fissaTreno1 as false.
        buttonGroup1.add(jRadioButtonAddStopTime);
        jRadioButtonAddStopTime.setText(
                "jRadioButton1");
        jRadioButtonAddStopTime.addItemListener(new FixTrainsItemForwarder(this));

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.
                        LEADING).addGroup(jPanel1Layout.createSequentialGroup().
                        addContainerGap().addGroup(jPanel1Layout.createParallelGroup(
                        javax.swing.GroupLayout.Alignment.LEADING).
                        addComponent(placeHolderNumeroTreno,
                        javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
                        addComponent(placeHolderTempoFermataIntermedia,
                        javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
                        addComponent(jLabelTempoSostaDefault,
                        javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
                        addGroup(jPanel1Layout.createSequentialGroup().addGroup(jPanel1Layout.
                        createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).
                        addComponent(jRadioButtonAddStopTime).addComponent(
                        jCheckBoxEliminaTreniSorgente).addComponent(
                        jRadioFissaTreno2).addComponent(jRadioFissaTreno1)).
                        addGap(0, 0, Short.MAX_VALUE))).addContainerGap()));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.
                        LEADING).addGroup(jPanel1Layout.createSequentialGroup().
                        addContainerGap().addComponent(placeHolderNumeroTreno,
                        javax.swing.GroupLayout.PREFERRED_SIZE,
                        javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(
                        javax.swing.LayoutStyle.ComponentPlacement.RELATED).
                        addComponent(jLabelTempoSostaDefault).
                        addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).
                        addComponent(placeHolderTempoFermataIntermedia,
                        javax.swing.GroupLayout.PREFERRED_SIZE,
                        javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.PREFERRED_SIZE).
                        addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).
                        addComponent(jRadioFissaTreno1).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).
                        addComponent(jRadioFissaTreno2).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).
                        addComponent(jRadioButtonAddStopTime).
                        addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED,
                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
                        addComponent(jCheckBoxEliminaTreniSorgente).
                        addGap(16, 16, 16)));

        jButtonOK.setText(
                "jButton1");
        jButtonOK.addActionListener(new FixTrainsActionForwarderTwo(this));

        jButtonAnnulla.setText(
                "jButton2");
        jButtonAnnulla.addActionListener(new FixTrainsActionForwarder(this));

        jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        buttonGroup2.add(jRadioButtonAB);
        jRadioButtonAB.setText(
                "jRadioButton1");
        // Both direction radios start disabled; the constructor enables only those whose routes
        // connect.
        jRadioButtonAB.setEnabled(false);
        jRadioButtonAB.addItemListener(new DirectionABListener(this));

        buttonGroup2.add(jRadioButtonBA);
        jRadioButtonBA.setText(
                "jRadioButton2");
        jRadioButtonBA.setEnabled(false);
        jRadioButtonBA.addItemListener(new DirectionBAListener(this));

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.
                        LEADING).addGroup(jPanel2Layout.createSequentialGroup().
                        addContainerGap().addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).
                        addComponent(jRadioButtonAB).addComponent(
                        jRadioButtonBA)).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.
                        LEADING).addGroup(jPanel2Layout.createSequentialGroup().
                        addContainerGap().addComponent(jRadioButtonAB).
                        addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).
                        addComponent(jRadioButtonBA).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.
                        LEADING).addGroup(layout.createSequentialGroup().
                        addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).
                        addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
                        addGroup(layout.createSequentialGroup().addComponent(
                        jButtonOK).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED,
                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
                        addComponent(jButtonAnnulla)).addComponent(jPanel2,
                        javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).
                        addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.
                        LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
                        layout.createSequentialGroup().addContainerGap().addComponent(
                        jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE,
                        javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED,
                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
                        addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE,
                        javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(
                        javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(
                        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).
                        addComponent(jButtonOK).addComponent(jButtonAnnulla)).
                        addContainerGap()));

        // pack sizes the frame to its layout before loadSettings gets the chance to restore a
        // saved placement.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Salva tutti i settaggi dell'orario
     */
    private void saveSettings() {
        // Only the window placement is written into the shared scenario map; the fix-train choice
        // read in loadSettings is not stored here.
        Map<String, Object> scenario = trenoBase.getScenarioData(nomeModulo);
        WindowPlacement.saveWindowState(this, scenario);
    }

    /**
     * Carica nell'interfaccia utente i settaggi delle colonne e delle finestre
     * salvati in precedenza
     */
    private void loadSettings() {

        Map<String, Object> scenario = trenoBase.getScenarioData(nomeModulo);

        WindowPlacement.restoreWindow(this, scenario);

        // Reads "FissaTreno2" and defaults to false when the key is absent. Selecting fix train 2
        // deselects fix train 1 through buttonGroup1. A stored value that is not a Boolean would
        // make the cast throw ClassCastException.
        jRadioFissaTreno2.setSelected((Boolean)scenario.getOrDefault(
                "FissaTreno2", false));
    }

    //<editor-fold defaultstate="collapsed" desc="AscoltatoreDati">
    @Override
    public void dataRefreshed(FiltroTreni deltaFiltro) {
        // niente da fare
    }

    @Override
    public void aggiornaBottoneSalva() {
        // niente da fare
    }

    @Override
    public void save() {
    }

    /**
     * Runs on Cancel, on the window-closing event and after a successful merge. Settings are saved
     * and the timetable interface is handed back before dispose().
     */
    @Override
    public void close() {

        super.closeTrenoFrame();
        saveSettings();

        // Pairs with the TimetableFactory.getInstance(trenoBase, this) call in the four-argument
        // constructor.
        TimetableFactory.release(this);

        dispose();
    }

    @Override
    public void print() {
    }

    void onWindowClosing(WindowEvent evt) {
        close();
    }

    void onCancelClicked(ActionEvent evt) {
        close();
    }

    /**
     * When mergeTrains fails it has already shown a warning or printed a stack trace. The dialog
     * then stays open so the user can correct the input.
     */
    void onOkClicked(ActionEvent evt) {

        // Provo ad unire i treni
        if (mergeTrains()) {
            // Aggiorno l'orario
            orario.refreshTableData();
                                    
            // Chiudo il dialog
            close();
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Eventi">
    void updateStopTimeAB(java.awt.event.ItemEvent evt) {

        // Radio buttons fire item events on deselection as well as selection, so the dwell is
        // computed only while A→B is actually selected.
        if (jRadioButtonAB.isSelected()) {
            LinkedList<DatiPercorsoLocalita> percorso1;
            LinkedList<DatiPercorsoLocalita> percorso2;
            percorso1 = interfacciaOrario.getGestoreTreni().getPercorso(idTreno1);
            percorso2 = interfacciaOrario.getGestoreTreni().getPercorso(idTreno2);

            // Skips the computation for an empty route, where getFirst or getLast would throw.
            if (!percorso1.isEmpty() && !percorso2.isEmpty()) {
                // Computes the wait between train 1's arrival at the junction and train 2's
                // departure, with both times taken within one day. For example, arrival 86,100 s
                // and departure 300 s give 300 − 86,100 = −85,800. Adding 86,400 turns that into
                // 600 s.
                tempoFermataDefault = percorso2.getFirst().oraPartenza % 86_400 -
                        percorso1.getLast().oraArrivo % 86_400;
                if (tempoFermataDefault < 0) {
                    tempoFermataDefault += 86_400;
                }
                // Keeps the value within a single day. The result stays in tempoFermataDefault,
                // which mergeTrains uses when add-stop-time is chosen or the typed field is blank.
                tempoFermataDefault %= 86_400;
                // The localized pattern receives the clock form as {0} and the raw seconds as {1},
                // so 600 is shown both as a time and as "600".
                String percorsoTotaleBreveFinale = Integer.toString(
                        tempoFermataDefault);
                jLabelTempoSostaDefault.setText(MessageFormat.format(
                        testi.getString("Orario.stopTimePredefinito"),
                        oraParser.format(tempoFermataDefault),
                        percorsoTotaleBreveFinale));
            }
        }
    }

    void updateStopTimeBA(java.awt.event.ItemEvent evt) {
        // Same computation as the A→B case with the roles swapped: train 2 arrives at the junction
        // and train 1 leaves from it.
        if (jRadioButtonBA.isSelected()) {
            LinkedList<DatiPercorsoLocalita> percorso1;
            LinkedList<DatiPercorsoLocalita> percorso2;
            percorso1 = interfacciaOrario.getGestoreTreni().getPercorso(idTreno1);
            percorso2 = interfacciaOrario.getGestoreTreni().getPercorso(idTreno2);

            if (!percorso1.isEmpty() && !percorso2.isEmpty()) {
                // For example, train 2 arriving at 36,000 s and train 1 departing at 37,800 s give
                // a default dwell of 1,800 s.
                tempoFermataDefault = percorso1.getFirst().oraPartenza % 86_400 -
                        percorso2.getLast().oraArrivo % 86_400;
                // A negative difference means the departure falls on the next day, so one day of
                // 86,400 s is added, giving a value from 1 to 86,399.
                if (tempoFermataDefault < 0) {
                    tempoFermataDefault += 86_400;
                }
                String percorsoTotaleBreveFinale = Integer.toString(
                        tempoFermataDefault);
                jLabelTempoSostaDefault.setText(MessageFormat.format(
                        testi.getString("Orario.stopTimePredefinito"),
                        oraParser.format(tempoFermataDefault),
                        percorsoTotaleBreveFinale));
            }
        }
    }

    /**
     * The typed stop-time field is editable only while add-stop-time is not selected, because that
     * option always uses tempoFermataDefault. All three radios in buttonGroup1 apply the same
     * rule, so the field follows whichever radio changed.
     */
    final void onFixTrain1Changed(ItemEvent evt) {
        placeHolderTempoFermataIntermedia.setEnabled(
                !jRadioButtonAddStopTime.isSelected());
    }

    final void onFixTrain2Changed(ItemEvent evt) {
        placeHolderTempoFermataIntermedia.setEnabled(
                !jRadioButtonAddStopTime.isSelected());
    }

    final void onAddStopTimeChanged(ItemEvent evt) {
        placeHolderTempoFermataIntermedia.setEnabled(
                !jRadioButtonAddStopTime.isSelected());
    }
    //</editor-fold>

    private boolean mergeTrains() {
        // Returns true only when the new train has been fully built. Every validation failure
        // shows a warning and returns false, and onOkClicked then keeps the dialog open.
        try {

            // Dwell in seconds at the junction, filled below from either the default or the typed
            // field.
            Integer oreTotale = null;
            LinkedList<DatiPercorsoLocalita> percorsoNuovoTreno =
                    new LinkedList<>();

            // Ottengo le informazioni inserite dall'utente
            String numeroTrenoUnico = placeHolderNumeroTreno.getText().
                    trim();
            // This is false both when train 2 is fixed and when add-stop-time is chosen, since the
            // three radios share one group.
            boolean fissaTreno1 = jRadioFissaTreno1.isSelected();
            boolean eliminaTreniSorgente =
                    jCheckBoxEliminaTreniSorgente.isSelected();

            // Verifico se il nome del nuovo treno è valido
            if (numeroTrenoUnico.isEmpty() || !numeroTrenoUnico.equals(
                    interfacciaOrario.getNameValidator().sanitize(
                    numeroTrenoUnico))) {
                // Messaggio di errore
                Dialogs.showMessageWithType(this,
                        testi.getString("Orario.nomeTrenoNonValido"),
                        testi.getString("Orario.nomeTrenoNonValidoTitolo"),
                        JOptionPane.WARNING_MESSAGE);
                // A name is rejected when it is blank or when sanitize would return a different
                // string for it.
                return false;
            }

            // Verifico se il nome del nuovo treno esiste già
            if (interfacciaOrario.getGestoreTreni().cercaTreno(
                    numeroTrenoUnico) != null) {
                // Messaggio di errore
                Dialogs.showMessageWithType(this,
                        testi.getString("Orario.nomeTrenoEsistente"),
                        testi.getString("Orario.nomeTrenoEsistenteTitolo"),
                        JOptionPane.WARNING_MESSAGE);
                // A name already used by another train is refused before validateTrainNumber runs.
                return false;
            }
            
            // Verifico se è possibile assegnare il nome
            try {
                // Third name check: the validator's own rules. The message of its ErroreGenerico
                // is shown as it is.
                interfacciaOrario.getNameValidator().validateTrainNumber(numeroTrenoUnico);
            } catch (ErroreGenerico ex) {
                // Messaggio di errore
                Dialogs.showMessageWithType(this, ex.getMessage(),
                        testi.getString("Orario.nomeTrenoNonValido"),
                        JOptionPane.WARNING_MESSAGE);
                return false;
            }
            
            // Choosing the dwell: add-stop-time always takes the computed default. Otherwise the
            // typed seconds are used, or the default when the field is blank. A non-numeric entry
            // makes parseInt throw NumberFormatException, which is reported below as an invalid
            // stop time.
            try {
                if (jRadioButtonAddStopTime.isSelected()) {
                    oreTotale = tempoFermataDefault;
                } else {
                    if (!placeHolderTempoFermataIntermedia.getText().
                            trim().isEmpty()) {
                        oreTotale = Integer.parseInt(
                                placeHolderTempoFermataIntermedia.getText().trim());
                    } else {
                        oreTotale = tempoFermataDefault;
                    }
                }
            } catch (Exception e) {
                // Messaggio di errore
                Dialogs.showMessageWithType(this,
                        testi.getString("Orario.tempoFermataNonValido"),
                        testi.getString("Orario.tempoFermataNonValidoTitolo"),
                        JOptionPane.WARNING_MESSAGE);
                return false;
            }

            // Verifico la correttezza del tempo della fermata
            if (oreTotale < 0) {
                Dialogs.showMessageWithType(this,
                        testi.getString("Orario.tempoFermataNonValido"),
                        testi.getString("Orario.tempoFermataNonValidoTitolo"),
                        JOptionPane.WARNING_MESSAGE);
                return false;
            } else {
                // Determino l'id del primo e secondo treno    
                TrenoRiferimento idPrimoTreno =
                        jRadioButtonAB.isSelected() ? idTreno1 : idTreno2;
                TrenoRiferimento idSecondoTreno =
                        jRadioButtonAB.isSelected() ? idTreno2 : idTreno1;

                // Creo un nuovo treno
                TrenoRiferimento idNuovoTreno = interfacciaOrario.getGestoreTreni().creaTreno();

                // Ottengo fermate dei due treni
                LinkedList<DatiPercorsoLocalita> percorsoPrimoTreno;
                LinkedList<DatiPercorsoLocalita> percorsoSecondoTreno;
                percorsoPrimoTreno = interfacciaOrario.getGestoreTreni().getPercorso(
                        idPrimoTreno);
                percorsoSecondoTreno = interfacciaOrario.getGestoreTreni().getPercorso(
                        idSecondoTreno);

                // Verifico i percorsi
                if (percorsoPrimoTreno.isEmpty()) {
                    Dialogs.showMessageWithType(this,
                            MessageFormat.format(
                                    testi.getString("Orario.percorsoVuoto"),
                                    interfacciaOrario.getGestoreTreni().
                                    getNumeroTreno(idPrimoTreno)),
                            testi.getString("Orario.percorsoVuotoTitolo"),
                            JOptionPane.WARNING_MESSAGE);
                    return false;
                }

                if (percorsoSecondoTreno.isEmpty()) {
                    Dialogs.showMessageWithType(this,
                            MessageFormat.format(
                                    testi.getString("Orario.percorsoVuoto"),
                                    interfacciaOrario.getGestoreTreni().
                                    getNumeroTreno(idSecondoTreno)),
                            testi.getString("Orario.percorsoVuotoTitolo"),
                            JOptionPane.WARNING_MESSAGE);
                    return false;
                }

                // Creo il percorso del nuovo treno basandomi sul primo treno
                for (var datiPercorsoLocalita : percorsoPrimoTreno) {
                    percorsoNuovoTreno.add(new DatiPercorsoLocalita(
                            datiPercorsoLocalita));
                }

                // Ultima fermata del primo treno
                percorsoNuovoTreno.getLast().tipoPassaggio =
                        TipoPassaggio.FERMATA;

                // Aggiungo il tempo della fermata all'ora di arrivo per ottenere
                // l'ora di partenza
                percorsoNuovoTreno.getLast().oraPartenza =
                        percorsoNuovoTreno.getLast().oraArrivo + oreTotale;

                // Ora unisco con il percorso del secondo treno
                Iterator<DatiPercorsoLocalita> iteratoreFermateSecondoTreno =
                        percorsoSecondoTreno.iterator();

                // Scarto la prima fermata, ossia la prima località del secondo treno
                iteratoreFermateSecondoTreno.next();
                // Ottengo la differenza di tempo per "aggiustare" l'orario successivo
                Integer deltaTempo = percorsoSecondoTreno.getFirst().
                        oraPartenza - percorsoNuovoTreno.getLast().oraPartenza;

                // Ecco il percorso del secondo treno
                while (iteratoreFermateSecondoTreno.hasNext()) {
                    // Each appended entry is a new object built from a source entry, and only that
                    // new object is shifted.
                    DatiPercorsoLocalita datiPercorsoLocalita =
                            new DatiPercorsoLocalita(iteratoreFermateSecondoTreno.
                                    next());
                    // Aggiungo la fermata del secondo treno al nuovo percorso                    
                    percorsoNuovoTreno.addLast(datiPercorsoLocalita);

                    // Aggiusto l'orario di arrivo e partenza solo se la fermata lo prevede!
                    if (datiPercorsoLocalita.oraArrivo != null) {
                        // Every later stop of the second leg is moved earlier by deltaTempo, which
                        // is the original junction departure minus the new one. For example,
                        // 37,800 − 36,300 = 1,500 s, so a stop at 38,400 s becomes 36,900 s.
                        datiPercorsoLocalita.oraArrivo -= deltaTempo;
                    }
                    if (datiPercorsoLocalita.oraPartenza != null) {
                        datiPercorsoLocalita.oraPartenza -= deltaTempo;
                    }              
                }
                
                // NUMERAZIONE PASSAGGI PARTE DA 1
                int numeroPassaggio = 1;
                // Ora dò l'id a tutto il percorso e il numero di passaggio
                for (DatiPercorsoLocalita datiPercorsoLocalita :
                        percorsoNuovoTreno) {
                    // Every entry is re-tagged with the new train's id, and so is its arc data
                    // when present. Passages are renumbered 1, 2, 3… in route order, so a
                    // five-stop first leg plus three further stops gives passages 1 to 8.
                    datiPercorsoLocalita.idTreno = idNuovoTreno;
                    datiPercorsoLocalita.passaggio = numeroPassaggio++;
                    if (datiPercorsoLocalita.datiPercorsoArco != null) {
                        datiPercorsoLocalita.datiPercorsoArco.idTreno =
                                idNuovoTreno;
                    }
                }

                // Se non si è scelto di fissare il primo treno
                if (!fissaTreno1) {
                    // Aggiorno l'orario dell'intero percorso
                    for (DatiPercorsoLocalita datiPercorsoLocalita :
                            percorsoNuovoTreno) {
                        // When train 1 is not fixed, the whole route is moved later by deltaTempo.
                        // In the example the first leg shifts by 1,500 s, the junction departure
                        // returns to 37,800 s and the second leg gets back its original times, so
                        // train 2's timetable is the one kept.
                        if (datiPercorsoLocalita.oraArrivo != null) {
                            datiPercorsoLocalita.oraArrivo += deltaTempo;
                        }
                        if (datiPercorsoLocalita.oraPartenza != null) {
                            datiPercorsoLocalita.oraPartenza += deltaTempo;
                        }
                    }
                }

                // Ora posso creare il nuovo treno
                interfacciaOrario.getGestoreTreni().setAbilitato(idNuovoTreno, true);
                interfacciaOrario.getGestoreTreni().setPercorso(idNuovoTreno,
                        percorsoNuovoTreno);
                // Category and collection, and below also periodicity and notes, are taken from
                // idPrimoTreno, the train that runs first, never from the second leg.
                interfacciaOrario.getGestoreTreni().setCategoriaTreno(idNuovoTreno,
                        interfacciaOrario.getGestoreTreni().getCategoriaTreno(idPrimoTreno));
                interfacciaOrario.getGestoreTreni().setCollezioneTreno(idNuovoTreno,
                        interfacciaOrario.getGestoreTreni().getCollezioneTreno(idPrimoTreno));

                    interfacciaOrario.getGestoreTreni().setNumeroTreno(idNuovoTreno,
                            numeroTrenoUnico);
                interfacciaOrario.getGestoreTreni().setNumeroTreno(idNuovoTreno,
                        numeroTrenoUnico);

                // Ora ottengo la composizione dei due treni che compongono il nuovo treno
                // NUMERAZIONE PASSAGGI PARTE DA 1!
                List<IDatiCambioComposizioneTreno> listaComposizioni = new LinkedList<>();
                // Ottengo la composizione del primo treno
                for (var datiCambioComposizioneTreno : interfacciaOrario.getGestoreTreni().
                        getCambiComposizione(
                        idPrimoTreno, false)) {
                    // First-leg changes keep their passage numbers, because that train's stops
                    // still occupy passages 1 to n. The second constructor argument is passed as
                    // null.
                    listaComposizioni.add(new DatiCambioComposizioneTreno(
                            datiCambioComposizioneTreno.getDaPassaggio(),
                            null,
                            datiCambioComposizioneTreno.getComposizione(),
                            datiCambioComposizioneTreno.getRango(),
                            datiCambioComposizioneTreno.getPesoTrailer(),
                            datiCambioComposizioneTreno.getLunghezzaTrailer(),
                            datiCambioComposizioneTreno.getPesoTotale(),
                            datiCambioComposizioneTreno.getLunghezzaTotale(),
                            datiCambioComposizioneTreno.getVelocitaMassima()));
                }

                // Ottengo la composizione del secondo treno
                for (var datiCambioComposizioneTreno : interfacciaOrario.getGestoreTreni().
                        getCambiComposizione(
                        idSecondoTreno, false)) {
                    // Second-leg passage p maps to n + p − 1, where n is the size of the first
                    // route, because its passage 1 merged into the junction. With n = 5, passage 1
                    // becomes 5 and passage 3 becomes 7.
                    listaComposizioni.add(new DatiCambioComposizioneTreno(
                            percorsoPrimoTreno.size() +
                                    datiCambioComposizioneTreno.getDaPassaggio() - 1,
                            null,
                            datiCambioComposizioneTreno.getComposizione(),
                            datiCambioComposizioneTreno.getRango(),
                            datiCambioComposizioneTreno.getPesoTrailer(),
                            datiCambioComposizioneTreno.getLunghezzaTrailer(),
                            datiCambioComposizioneTreno.getPesoTotale(),
                            datiCambioComposizioneTreno.getLunghezzaTotale(),
                            datiCambioComposizioneTreno.getVelocitaMassima()));
                }

                // Aggiungo la composizione al nuovo treno
                for (var datiCambioComposizioneTreno : listaComposizioni) {
                    // Each collected change is applied through seven separate setters keyed by the
                    // same starting passage. First-leg entries are applied before second-leg ones,
                    // in the order the list was filled.
                    interfacciaOrario.getGestoreTreni().setComposizione(idNuovoTreno,
                            datiCambioComposizioneTreno.getComposizione(),
                            datiCambioComposizioneTreno.getDaPassaggio());
                    interfacciaOrario.getGestoreTreni().setRango(idNuovoTreno,
                            datiCambioComposizioneTreno.getRango(),
                            datiCambioComposizioneTreno.getDaPassaggio());
                    interfacciaOrario.getGestoreTreni().setPesoTrailer(idNuovoTreno,
                            datiCambioComposizioneTreno.getPesoTrailer(),
                            datiCambioComposizioneTreno.getDaPassaggio());
                    interfacciaOrario.getGestoreTreni().setLunghezzaTrailer(idNuovoTreno,
                            datiCambioComposizioneTreno.getLunghezzaTrailer(),
                            datiCambioComposizioneTreno.getDaPassaggio());
                    interfacciaOrario.getGestoreTreni().setPesoTotale(idNuovoTreno,
                            datiCambioComposizioneTreno.getPesoTotale(),
                            datiCambioComposizioneTreno.getDaPassaggio());
                    interfacciaOrario.getGestoreTreni().setLunghezzaTotale(idNuovoTreno,
                            datiCambioComposizioneTreno.getLunghezzaTotale(),
                            datiCambioComposizioneTreno.getDaPassaggio());
                    interfacciaOrario.getGestoreTreni().setVelocitaMassima(idNuovoTreno,
                            datiCambioComposizioneTreno.getVelocitaMassima(),
                            datiCambioComposizioneTreno.getDaPassaggio());
                }

                // Aggiorno l'orario di entrata a deposito
                interfacciaOrario.getGestoreTreni().aggiornaOrarioDeposito(idNuovoTreno);

                // Aggiorno il periodo dei giorni circolanti
                interfacciaOrario.getGestoreTreni().impostaPeriodicita(idNuovoTreno,
                        interfacciaOrario.getGestoreTreni().getPeriodicita(idPrimoTreno));

                // Infine aggiorno la bibliografia
                interfacciaOrario.getGestoreTreni().impostaNumeroTreno(idNuovoTreno,
                        interfacciaOrario.getGestoreTreni().getNoteTreno(idPrimoTreno));

                // Elimino i due treni sorgente
                if (eliminaTreniSorgente) {
                    // The sources are deleted only when the check box is ticked, and only after
                    // every earlier step has succeeded.
                    interfacciaOrario.getGestoreTreni().eliminaTreno(idPrimoTreno);
                    interfacciaOrario.getGestoreTreni().eliminaTreno(idSecondoTreno);
                }
            }
        } catch (ErroreOperazione eo) {
            // An ErroreOperazione raised by the timetable layer is shown with its own message and
            // an empty title.
            Dialogs.showMessageWithType(this, eo.getMessage(), "",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        } catch (Exception ex) {
            // Any other exception is only printed. The method returns false, so the dialog stays
            // open without showing a message.
            ex.printStackTrace();
            return false;
        }
        // Reached only when every step has completed; onOkClicked then refreshes the timetable
        // view and closes the dialog.
        return true;
    }
    // </editor-fold>

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.JButton jButtonAnnulla;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JCheckBox jCheckBoxEliminaTreniSorgente;
    private javax.swing.JLabel jLabelTempoSostaDefault;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    /**
     * The two direction radios; buttonGroup2 keeps them exclusive, and the constructor enables
     * each one only when its routes connect.
     */
    private javax.swing.JRadioButton jRadioButtonAB;
    private javax.swing.JRadioButton jRadioButtonAddStopTime;
    private javax.swing.JRadioButton jRadioButtonBA;
    private javax.swing.JRadioButton jRadioFissaTreno1;
    private javax.swing.JRadioButton jRadioFissaTreno2;
    /**
     * Its trimmed text becomes the new train's number after three validation checks in
     * mergeTrains.
     */
    private com.cymelia.fondamentali.PlaceholderTextField placeHolderNumeroTreno;
    /**
     * Holds the typed dwell in seconds; the fix-train handlers disable it while add-stop-time is
     * selected.
     */
    private com.cymelia.fondamentali.PlaceholderTextField placeHolderTempoFermataIntermedia;
    // End of variables declaration//GEN-END:variables

}
