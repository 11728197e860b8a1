package com.cymelia.orarioGrafico;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Editor per la modifica dei tempi alle fermate in modalità grafica
 * In più c'è un bottone Reset (che annulla le modifiche e ripristina i valori con i quali era stata aperta la finestra)
 * e una scelta per muovere le parti di linea oltre al passaggio selezionato
 */
public class GraphicalStopTimeEditor extends BaseFrame implements AscoltatoreDati, DocumentHandle {
    
    /**
     * Stringhe locali
     */
    private ResourceBundle testi;

    /**
     * Riferimento a TrenoBase
     */
    private TrenoBase tb;

    /**
     * Riferimento all'oggetto per comunicare con il database
     */
    private InterfacciaOrario io;

    /**
     * Identificatore del treno di cui si sta gestendo l'orario
     */
    private TrenoRiferimento idTreno;

    /**
     * Passaggio del treno
     */
    private int pass;

    /**
     * Indica se l'editor è in fase di inizializzazione, per cui i listener non eseguono azioni
     */
    private boolean isInitializing = true;

    /**
     * Indica se una operazione di reset era in corso
     */
    private boolean isResetting = false;

    /**
     * Indica se la famiglia ha almeno un passaggio bloccato prima del passaggio selezionato
     */
    private boolean before;

    /**
     * Indica se la famiglia ha almeno un passaggio bloccato dopo il passaggio selezionato
     */
    private boolean after;
    /**
     * Tipo passaggio iniziale della fermata
     */
    private TipoPassaggio initTipoPassaggio = null;
    /**
     * Tipo passaggio della fermata
     */
    private TipoPassaggio tipoPassaggio = null;
    /**
     * Ora di arrivo iniziale
     */
    private final int initOraArrivo;
    /**
     * Tempo di sosta iniziale
     */
    private Integer initST;
    /**
     * Tempo di sosta minimo iniziale
     */
    private Integer initMinST = null;
    /**
     * Tempo di sosta addizionale iniziale
     */
    private Integer initAddST = null;
    /**
     * Tempo di sosta supplementare iniziale
     */
    private Integer initSuppST = null;
    /**
     * Tempo di sosta totale
     */
    private Integer st;
    /**
     * Sosta minima alla fermata
     */
    private Integer minST = null;
    /**
     * Sosta aggiuntiva alla fermata
     */
    private Integer addST = null;
    /**
     * Sosta supplementare alla fermata
     */
    private Integer suppST = null;
    /**
     * Mappa contenente le scelte dei tipi di passaggio
     */
    private Map<String, TipoPassaggio> mapNomiTipiPassaggio;

    /**
     * Mappa contenente le informazioni da salvare nella finestra
     */
    private Map<String, Object> valoriSalvati;

    /**
     * Gruppo dei bottoni per la selezione del senso in cui spostare l'orario (se ci sono alcune parti già bloccate da altri
     * treni della famiglia)
     */
    private ButtonGroup buttonGroupDirection;
    /**
     * Componenti della finestra
     */
    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JButton jButtonReset;
    private JComboBox<String> jComboBoxStopType;
    private JLabel jLabelAddST;
    private JLabel jLabelMinST;
    private JLabel jLabelMoveTimetable;
    private JLabel jLabelPassDescriptor;
    private JLabel jLabelST;
    private JLabel jLabelStopType;
    private JLabel jLabelSuppST;
    private JLabel jLabelTrainGroup;
    private JLabel jLabelTrainNumber;
    private JPanel jPanel2;
    private JPanel jPanelDirection;
    private JRadioButton jRadioButtonDopo;
    private JRadioButton jRadioButtonPrima;
    private JTextField jTextFieldAddST;
    private JTextField jTextFieldMinST;
    private JTextField jTextFieldST;
    private JTextField jTextFieldSuppST;

    /**
     * Costruttore per l'editor per la modifica dei tempi alle fermate in modalità grafica
     *
     * @param tb       riferimento al frame della applicazione
     * @param idTreno  identificatore del treno di cui si vuole modificare l'orario
     * @param pass     numero del passaggio selezionato nella lista
     * @param codice   tipo di codice usato per il nome della località
     */
    public GraphicalStopTimeEditor(TrenoBase tb, TrenoRiferimento idTreno, int pass, IDatiTipoCodice codice) {
        // Crea i componenti della finestra
        initComponents();

         /*
        Carica il resource bundle
         */
        try {
            // Both the bundle and a matching program version are required; if the bundle is
            // missing or its version string differs, the whole application exits, not just this
            // window.
            testi = ResourceBundle.getBundle("com.cymelia.orarioGrafico.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        } catch (MissingResourceException E) {
            System.exit(0);
        }

        this.tb = tb;
        // The data access object is obtained with this editor passed in, so this window is
        // registered to receive dataRefreshed notifications.
        this.io = TimetableFactory.getInstance(tb, this);
        this.idTreno = idTreno;
        this.pass = pass;

        // Modifica il tag relativo all'interpolazione
        io.getTreni().getPercorso(idTreno).get(pass - 1).orarioInterpolato = false;
        /*
        Prepara la lista delle possibili scelte del tipo di passaggio
         */
        initStopTypes();

        /*
         *  Abilita o disabilita i controlli modificabili in dipendenza se il passaggio è di transito
         *  o di fermata
         */
        boolean transit = (tipoPassaggio == TipoPassaggio.TRANSITO);
        jTextFieldST.setEnabled(!transit);
        jTextFieldAddST.setEnabled(!transit);
        jTextFieldMinST.setEnabled(!transit);
        jTextFieldSuppST.setEnabled(!transit);

        // Carica i valori del passaggio nei controlli
        refreshValues();

        // Salva il tempo di arrivo iniziale
        initOraArrivo = io.getTreni().getPercorso(idTreno).get(pass - 1).oraArrivo;

        // Salva i valori iniziali di sosta
        initST = st;
        // These snapshots are what isPendingChanges and reset compare against; null means the
        // field was empty.
        initMinST = minST;
        initAddST = addST;
        initSuppST = suppST;

        // Recupera il nome della stazione
        String stationName = io.getRete().getNomeLocalita(io.getTreni().getPercorso(idTreno).get(pass - 1).idLocalita, codice.getID());

        setTitle(testi.getString("GraphicalStopTimeEditor.title"));

        jLabelTrainNumber.setText(MessageFormat.format(testi.getString("GraphicalStopTimeEditor.trainNumber"), io.getTreni().getNumeroTreno(idTreno)));
        jLabelPassDescriptor.setText(MessageFormat.format(testi.getString("GraphicalStopTimeEditor.passDescriptor"), pass, stationName));
        // A single train has no family, so the family label is hidden rather than filled.
        if (idTreno.isTrenoSingolo()) jLabelTrainGroup.setVisible(false);
        else
            jLabelTrainGroup.setText(MessageFormat.format(testi.getString("GraphicalStopTimeEditor.trainGroup"), io.getFamiglie().getNomeFamiglia(idTreno.getIDFamiglia())));
        jLabelStopType.setText(testi.getString("GraphicalStopTimeEditor.StopType"));
        jLabelST.setText(testi.getString("GraphicalStopTimeEditor.ST"));
        jLabelMinST.setText(testi.getString("GraphicalStopTimeEditor.MinST"));
        jLabelAddST.setText(testi.getString("GraphicalStopTimeEditor.AddST"));
        jLabelSuppST.setText(testi.getString("GraphicalStopTimeEditor.SuppST"));
        jLabelMoveTimetable.setText(testi.getString("GraphicalStopTimeEditor.moveDirection"));
        jRadioButtonDopo.setText(testi.getString("GraphicalStopTimeEditor.Dopo"));
        jRadioButtonPrima.setText(testi.getString("GraphicalStopTimeEditor.Prima"));
        jButtonOK.setText(testi.getString("GraphicalStopTimeEditor.OK"));
        jButtonCancel.setText(testi.getString("GraphicalStopTimeEditor.Cancel"));
        jButtonReset.setText(testi.getString("GraphicalStopTimeEditor.Reset"));


        // Carica le dimensioni e posizione e stato della finestra dai dati di default

        if (!TrenoMain.defaultData.valoriFinestre.containsKey("GraphicalStopTimeEditor"))
            TrenoMain.defaultData.valoriFinestre.put("GraphicalStopTimeEditor", new HashMap<String, Object>());
        valoriSalvati = TrenoMain.defaultData.valoriFinestre.get("GraphicalStopTimeEditor");
        WindowPlacement.restoreWindow(this, valoriSalvati);

        pack();

        // From here on, combo and field listeners act on the data; before this they only fill
        // controls.
        isInitializing = false;

        // If the family has locked passes on both sides of this one, the window closes as soon as
        // it is built.
        if (!checkTimetableEditable())
            dispose();
    }

    /**
     * Controlla se l'orario del treno è ancora modificabile
     */
    private boolean checkTimetableEditable() {
        // Locks only exist at family level; for a single train, before and after keep their last
        // values and the radio buttons are left as they are.
        if (!idTreno.isTrenoSingolo()) {
            final Set<Integer> set = io.getFamiglie().getFamilySymmetryProgressives(idTreno.getIDFamiglia());
            if (!set.isEmpty()) {
                before = false;
                after = false;
                // A locked pass equal to the selected one counts neither before nor after.
                for (int i : set)
                    if (i < pass) {
                        before = true;
                    } else if (i > pass) {
                        after = true;
                    }
                // Locks on both sides leave no part of the train free to move, so editing is
                // refused.
                if (before && after)
                    return (false);
                else if (before) {
                    jRadioButtonDopo.setSelected(true);
                    jRadioButtonPrima.setEnabled(false);
                    jRadioButtonDopo.setEnabled(false);
                    jRadioButtonPrima.setToolTipText(testi.getString("GraphicalStopTimeEditor.trainGroupWithLockedStations"));
                    jRadioButtonDopo.setToolTipText(testi.getString("GraphicalStopTimeEditor.trainGroupWithLockedStations"));
                } else if (after) {
                    jRadioButtonPrima.setSelected(true);
                    jRadioButtonPrima.setEnabled(false);
                    jRadioButtonDopo.setEnabled(false);
                    jRadioButtonPrima.setToolTipText(testi.getString("GraphicalStopTimeEditor.trainGroupWithLockedStations"));
                    jRadioButtonDopo.setToolTipText(testi.getString("GraphicalStopTimeEditor.trainGroupWithLockedStations"));
                }
            } else {

                before = false;
                after = false;
            }

            // With no lock on either side, both directions are offered again. This also undoes a
            // forced choice left by an earlier call from dataRefreshed.
            if (!before && !after) {
                jRadioButtonPrima.setEnabled(true);
                jRadioButtonDopo.setEnabled(true);
                jRadioButtonPrima.setToolTipText(null);
                jRadioButtonDopo.setToolTipText(null);
            }
        }

        return (true);
    }

    /**
     * Carica i tipi di passaggio disponibili
     */
    private void initStopTypes() {
        Map<TipoPassaggio, String> map;

        // Both the initial and the current type start from the stored route value.
        tipoPassaggio = (initTipoPassaggio = io.getTreni().getPercorso(idTreno).get(pass - 1).tipoPassaggio);
        mapNomiTipiPassaggio = new HashMap<>();
        // This is the reverse mapping from type to label, used only to select the stored type
        // below; it is not kept.
        map = new HashMap<>();

        jComboBoxStopType.removeAllItems();

        int size = io.getTreni().getPercorso(idTreno).size();

        // The first pass can only be a departure and the last only an arrival, so the type cannot
        // be changed there.
        if (pass == 1) {
            jComboBoxStopType.addItem(testi.getString("GraphicalStopTimeEditor.partenza"));
            jComboBoxStopType.setEnabled(false);
        } else if (pass == size) {
            jComboBoxStopType.addItem(testi.getString("GraphicalStopTimeEditor.arrivo"));
            jComboBoxStopType.setEnabled(false);
        } else {
            mapNomiTipiPassaggio.put(testi.getString("GraphicalStopTimeEditor.fermata"), TipoPassaggio.FERMATA);
            map.put(TipoPassaggio.FERMATA, testi.getString("GraphicalStopTimeEditor.fermata"));
            jComboBoxStopType.addItem(testi.getString("GraphicalStopTimeEditor.fermata"));

            mapNomiTipiPassaggio.put(testi.getString("GraphicalStopTimeEditor.fermataServizio"), TipoPassaggio.FERMATA_SERVIZIO);
            map.put(TipoPassaggio.FERMATA_SERVIZIO, testi.getString("GraphicalStopTimeEditor.fermataServizio"));
            jComboBoxStopType.addItem(testi.getString("GraphicalStopTimeEditor.fermataServizio"));

            mapNomiTipiPassaggio.put(testi.getString("GraphicalStopTimeEditor.fermataSalita"), TipoPassaggio.FERMATA_SALITA);
            map.put(TipoPassaggio.FERMATA_SALITA, testi.getString("GraphicalStopTimeEditor.fermataSalita"));
            jComboBoxStopType.addItem(testi.getString("GraphicalStopTimeEditor.fermataSalita"));

            mapNomiTipiPassaggio.put(testi.getString("GraphicalStopTimeEditor.fermataDiscesa"), TipoPassaggio.FERMATA_DISCESA);
            map.put(TipoPassaggio.FERMATA_DISCESA, testi.getString("GraphicalStopTimeEditor.fermataDiscesa"));
            jComboBoxStopType.addItem(testi.getString("GraphicalStopTimeEditor.fermataDiscesa"));

            mapNomiTipiPassaggio.put(testi.getString("GraphicalStopTimeEditor.fermataSenzaOrario"), TipoPassaggio.FERMATA_SENZA_ORARIO);
            map.put(TipoPassaggio.FERMATA_SENZA_ORARIO, testi.getString("GraphicalStopTimeEditor.fermataSenzaOrario"));
            jComboBoxStopType.addItem(testi.getString("GraphicalStopTimeEditor.fermataSenzaOrario"));

            mapNomiTipiPassaggio.put(testi.getString("GraphicalStopTimeEditor.transito"), TipoPassaggio.TRANSITO);
            map.put(TipoPassaggio.TRANSITO, testi.getString("GraphicalStopTimeEditor.transito"));
            jComboBoxStopType.addItem(testi.getString("GraphicalStopTimeEditor.transito"));

            // If the stored type is not one of the six listed, map.get gives null and the
            // selection is left as it was.
            jComboBoxStopType.setSelectedItem(map.get(initTipoPassaggio));
            jComboBoxStopType.setEnabled(true);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        buttonGroupDirection = new ButtonGroup();
        jLabelMinST = new JLabel();
        jTextFieldMinST = new JTextField();
        jLabelAddST = new JLabel();
        jTextFieldAddST = new JTextField();
        jLabelSuppST = new JLabel();
        jTextFieldSuppST = new JTextField();
        jPanel2 = new JPanel();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();
        jButtonReset = new JButton();
        jPanelDirection = new JPanel();
        jRadioButtonPrima = new JRadioButton();
        jRadioButtonDopo = new JRadioButton();
        jLabelMoveTimetable = new JLabel();
        jLabelStopType = new JLabel();
        jComboBoxStopType = new JComboBox<>();
        jLabelTrainNumber = new JLabel();
        jLabelPassDescriptor = new JLabel();
        jLabelTrainGroup = new JLabel();
        jLabelST = new JLabel();
        jTextFieldST = new JTextField();

        // Closing with the window button goes through formWindowClosing, so unsaved changes can be
        // confirmed or reset first.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        // The numbered closure classes only forward each event to the matching final handler
        // method of this class.
        addWindowListener(new GraphicalStopTimeEditorClosure(this));

        jLabelMinST.setText("min ST");

        jTextFieldMinST.addFocusListener(new GraphicalStopTimeEditorClosure2(this));
        jTextFieldMinST.addActionListener(new GraphicalStopTimeEditorClosure3(this));

        jLabelAddST.setText("add ST");

        jTextFieldAddST.addFocusListener(new GraphicalStopTimeEditorClosure4(this));
        jTextFieldAddST.addActionListener(new GraphicalStopTimeEditorClosure5(this));

        jLabelSuppST.setText("supp ST");

        jTextFieldSuppST.addFocusListener(new GraphicalStopTimeEditorClosure6(this));
        jTextFieldSuppST.addActionListener(new GraphicalStopTimeEditorClosure7(this));

        jButtonOK.setText("OK");
        jButtonOK.setMargin(new Insets(2, 8, 2, 8));
        jButtonOK.addActionListener(new GraphicalStopTimeEditorClosure8(this));

        jButtonCancel.setText("canc");
        jButtonCancel.setMargin(new Insets(2, 8, 2, 8));
        jButtonCancel.addActionListener(new GraphicalStopTimeEditorClosure9(this));

        jButtonReset.setText("res");
        jButtonReset.setMargin(new Insets(2, 8, 2, 8));
        jButtonReset.addActionListener(new GraphicalStopTimeEditorClosure10(this));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jButtonOK)
                                .addGap(18, 18, Short.MAX_VALUE)
                                .addComponent(jButtonReset)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonCancel)
                                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                                .addGap(0, 0, 0)
                                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonOK)
                                        .addComponent(jButtonCancel)
                                        .addComponent(jButtonReset)))
        );

        buttonGroupDirection.add(jRadioButtonPrima);
        jRadioButtonPrima.setText("dwnw");

        buttonGroupDirection.add(jRadioButtonDopo);
        // Dopo is the default move direction until checkTimetableEditable overrides it.
        jRadioButtonDopo.setSelected(true);
        jRadioButtonDopo.setText("upw");

        jLabelMoveTimetable.setText("move");

        GroupLayout jPanelDirectionLayout = new GroupLayout(jPanelDirection);
        jPanelDirection.setLayout(jPanelDirectionLayout);
        jPanelDirectionLayout.setHorizontalGroup(
                jPanelDirectionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanelDirectionLayout.createSequentialGroup()
                                .addContainerGap(-1, Short.MAX_VALUE)
                                .addComponent(jLabelMoveTimetable)
                                .addGap(6, 6, 6)
                                .addGroup(jPanelDirectionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jRadioButtonDopo)
                                        .addComponent(jRadioButtonPrima))
                                .addContainerGap(-1, Short.MAX_VALUE))
        );
        jPanelDirectionLayout.setVerticalGroup(
                jPanelDirectionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanelDirectionLayout.createSequentialGroup()
                                .addGap(0, 0, 0)
                                .addGroup(jPanelDirectionLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jRadioButtonPrima)
                                        .addComponent(jLabelMoveTimetable))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonDopo)
                                .addGap(0, 0, 0))
        );

        jLabelStopType.setText("stype");

        jComboBoxStopType.addActionListener(new GraphicalStopTimeEditorClosure11(this));

        jLabelTrainNumber.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelTrainNumber.setText("tn");

        jLabelPassDescriptor.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelPassDescriptor.setText("pass");

        jLabelTrainGroup.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelTrainGroup.setText("tg");

        jLabelST.setText("ST");

        jTextFieldST.addFocusListener(new GraphicalStopTimeEditorClosure12(this));
        jTextFieldST.addActionListener(new GraphicalStopTimeEditorClosure13(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jPanelDirection, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(8, 8, 8)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabelPassDescriptor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addContainerGap())
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                                .addGap(0, 0, Short.MAX_VALUE)
                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                .addComponent(jLabelAddST)
                                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                                                        .addComponent(jLabelST)
                                                                                        .addComponent(jLabelMinST)))
                                                                        .addComponent(jLabelSuppST, GroupLayout.Alignment.TRAILING))
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                                                .addComponent(jTextFieldSuppST)
                                                                                .addComponent(jTextFieldAddST)
                                                                                .addComponent(jTextFieldMinST, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                                                                        .addComponent(jTextFieldST, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                                                                .addGap(0, 0, Short.MAX_VALUE))
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addComponent(jLabelStopType)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(jComboBoxStopType, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                                .addGap(8, 8, 8))))
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelTrainNumber, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jLabelTrainGroup, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(8, 8, 8)
                                .addComponent(jLabelTrainNumber)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabelPassDescriptor)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabelTrainGroup)
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelStopType)
                                        .addComponent(jComboBoxStopType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addComponent(jPanelDirection, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelST)
                                        .addComponent(jTextFieldST, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelMinST)
                                        .addComponent(jTextFieldMinST, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelAddST)
                                        .addComponent(jTextFieldAddST, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelSuppST)
                                        .addComponent(jTextFieldSuppST, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // This first pack sizes the window with placeholder texts; the constructor packs again
        // after the real texts are set.
        pack();
    }

    /**
     * Controlla se ci sono modifiche nei valori della finestra
     *
     * @return true se almeno un valore è diverso da quello iniziale
     */
    private boolean isPendingChanges() {
        return (!Objects.equals(initAddST, addST)
                || !Objects.equals(initMinST, minST)
                || !Objects.equals(initSuppST, suppST)
                || !Objects.equals(initTipoPassaggio, tipoPassaggio)
                || !Objects.equals(initST, st));
    }

    /**
     * Azione svolta in caso di modifiche della finestra non salvate e tentativo di chiusura
     *
     * @param evt evento di chiusura della finestra
     */
    final void formWindowClosing(WindowEvent evt) {
        if (!isPendingChanges())
            close();
        else if (Dialogs.askYesNo(this, testi.getString("GraphicalStopTimeEditor.confirmCloseMessage"),
                testi.getString("GraphicalStopTimeEditor.confirmCloseTitle"), Dialogs.INPUT_TYPE)
                == Dialogs.OK_RESULT)
            resetAndClose();
    }

    /**
     * Azione conseguente alla pressione del bottone Cancel per cui viene fatto un reset dei parametri e la chiusura della finestra
     *
     * @param evt evento di pressione del bottone
     */
    final void jButtonCancelActionPerformed(ActionEvent evt) {
        resetAndClose();
    }

    /**
     * Ripristina i valori con i quali era stata aperta la finestra
     */
    private void reset() {
        // Nothing was changed, so no history entry is opened.
        if (!isPendingChanges())
            return;

        // While this flag is set, the family branches of the update methods skip their own history
        // grouping and shifting, so the whole reset is a single change with a single shift at the
        // end.
        isResetting = true;

        // Riseleziona nella combo box l'originale tipo di fermata
        for (String name : mapNomiTipiPassaggio.keySet())
            if (mapNomiTipiPassaggio.get(name).equals(initTipoPassaggio)) {
                jComboBoxStopType.setSelectedItem(name);
                break;
            }

        io.getGestoreModifiche().iniziaModifica();

        // Seleziona nella combo box l'attuale tipo di fermata
        for (String name : mapNomiTipiPassaggio.keySet())
            if (mapNomiTipiPassaggio.get(name).equals(tipoPassaggio)) {
                jComboBoxStopType.setSelectedItem(name);
                break;
            }

        /*
          Nel caso di transito la sosta è nulla e i tempi di sosta restano vuoti
         */
        if (tipoPassaggio == TipoPassaggio.TRANSITO) {
            jTextFieldST.setText("0");
            jTextFieldMinST.setText("");
            jTextFieldAddST.setText("");
            jTextFieldSuppST.setText("");
        } else {
            // Memorizza i valori iniziali di sosta nelle caselle di testo
            jTextFieldST.setText("" + (initST == null ? "" : initST));
            jTextFieldMinST.setText("" + (initMinST == null ? "" : initMinST));
            jTextFieldAddST.setText("" + (initAddST == null ? "" : initAddST));
            jTextFieldSuppST.setText("" + (initSuppST == null ? "" : initSuppST));

            /*
            Azzera i tempi di sosta e poi ripristina i valori iniziali
            */
            jTextFieldMinST.setText("0");
            updateMinST();
            jTextFieldAddST.setText("0");
            updateAddST();
            jTextFieldSuppST.setText("0");
            updateSuppST();
            jTextFieldMinST.setText("" + (initMinST == null ? "" : initMinST));
            updateMinST();
            jTextFieldAddST.setText("" + (initAddST == null ? "" : initAddST));
            updateAddST();
            jTextFieldSuppST.setText("" + (initSuppST == null ? "" : initSuppST));
            updateSuppST();
            jTextFieldST.setText("" + (initST == null ? "" : initST));
            updateST();
        }

        // The difference between the current arrival and the arrival at opening. Passing it as
        // both shifts makes the train move back whichever direction is selected.
        int arrivalShift
                = io.getTreni().getPercorso(idTreno).get(pass - 1).oraArrivo - initOraArrivo;

        try {
            shiftTrainIfNeeded(arrivalShift, arrivalShift);
        } catch (ErroreFamigliaNonValida | ErroreParametro erroreFamigliaNonValida) {
            erroreFamigliaNonValida.printStackTrace();
        }

        // This closes the group opened above, so the whole reset can be undone in one step.
        io.getGestoreModifiche().terminaModifica();

        isResetting = false;

    }

    /**
     * Esegue il reset della situazione iniziale, poi chiude la finestra
     */
    private void resetAndClose() {
        reset();
        close();
    }

    /**
     * Azione svolta col tasto OK che prevede una chiusura con i valori attuali della finestra
     *
     * @param evt evento di pressione del bottone
     */
    final void jButtonOKActionPerformed(ActionEvent evt) {
        close();
    }

    /**
     * Restituisce la posizione del passaggio selezionato nella famiglia (nel caso sia treno composto)
     *
     * @return la posizione del passaggio nella famiglia
     */
    private int getPassaggioFamiglia() {
        return io.getTreni().getPassaggioFamiglia(idTreno, pass);
    }

    /**
     * Aggiorna il tipo di passaggio secondo la scelta nella combo box
     *
     * @return false in caso di errore
     */
    private boolean updateStopType() {
        int arrivalBefore;
        int departureBefore;

        if (isInitializing)
            return (true);

        try {
            arrivalBefore
                    = io.getTreni().getPercorso(idTreno).get(pass - 1).oraArrivo;
            departureBefore
                    = io.getTreni().getPercorso(idTreno).get(pass - 1).oraPartenza;
            TipoPassaggio tipoPassaggio;
            // A family train's type is read from the family route, because that is where family
            // setters write it.
            if (idTreno.isTrenoSingolo())
                tipoPassaggio = io.getTreni().getPercorso(idTreno).get(pass - 1).tipoPassaggio;
            else
                tipoPassaggio = io.getFamiglie().getPercorsoFamiglia(idTreno.getIDFamiglia()).get(getPassaggioFamiglia() - 1).tipoPassaggio;

            // Seleziona il tipo di passaggio
            TipoPassaggio passaggio = mapNomiTipiPassaggio.get((String) jComboBoxStopType.getSelectedItem());

            if (passaggio == null || passaggio == tipoPassaggio)
                return (true);

            if (idTreno.isTrenoSingolo())
                io.getTreni().setTipoPassaggio(idTreno, pass, passaggio, false);
            else
                io.getFamiglie().setTipoPassaggio(idTreno.getIDFamiglia(), getPassaggioFamiglia(), passaggio);

            // The time differences are measured on this train's own route, before and after the
            // type change.
            shiftTrainIfNeeded(io.getTreni().getPercorso(idTreno).get(pass - 1).oraArrivo - arrivalBefore, io.getTreni().getPercorso(idTreno).get(pass - 1).oraPartenza - departureBefore);
        } catch (ErroreParametro | ErroreFamigliaNonValida erroreParametro) {
            // A rejected change is reported to the user; the combo keeps the selection that was
            // refused.
            Dialogs.showMessageWithType(this, MessageFormat.format(
                    testi.getString("GraphicalStopTimeEditor.forbiddenOperation"), erroreParametro.getMessage()),
                    testi.getString("GraphicalStopTimeEditor.Error"), Dialogs.ERROR_MESSAGE_TYPE);
            return (false);
        }

        return true;
    }

    /**
     * Aggiorna il tempo totale di sosta partendo dal valore corrente nella casella
     *
     * @return true se il valore è stato accettato
     */
    private boolean updateST() {
        Integer value;

        try {
            value = jTextFieldST.getText().isEmpty() ? null : Integer.parseInt(jTextFieldST.getText());
        } catch (Exception exc) {
            Dialogs.showMessageWithType(this, testi.getString("GraphicalStopTimeEditor.InvalidValue"),
                    testi.getString("GraphicalStopTimeEditor.Error"), Dialogs.ERROR_MESSAGE_TYPE);
            jTextFieldST.setText("" + (st == null ? "" : st));
            return (false);
        }

        // An unchanged value does not touch the data and does not run refreshValues.
        if (Objects.equals(value, st))
            return (true);

        if (value != null && value < 0) {
            Dialogs.showMessageWithType(this, testi.getString("GraphicalStopTimeEditor.NegativeValue"),
                    testi.getString("GraphicalStopTimeEditor.Error"), Dialogs.ERROR_MESSAGE_TYPE);
            jTextFieldST.setText("" + (st == null ? "" : st));
            return (false);
        }
        // Deve aggiornare il tempo totale di sosta?
        if (!Objects.equals(st, value)) {
            try {
                int arrivalBefore
                        = io.getTreni().getPercorso(idTreno).get(pass - 1).oraArrivo;
                int departureBefore
                        = io.getTreni().getPercorso(idTreno).get(pass - 1).oraPartenza;
                if (idTreno.isTrenoSingolo())
                    io.getTreni().setDurataSosta(idTreno, pass, value, jRadioButtonDopo.isSelected());
                else
                    io.getFamiglie().setStopTime(idTreno.getIDFamiglia(), getPassaggioFamiglia(), value);
                // Memorizza il nuovo valore di sosta
                st = value;
                // Eventualmente fa scorrere il treno
                shiftTrainIfNeeded(io.getTreni().getPercorso(idTreno).get(pass - 1).oraArrivo - arrivalBefore, io.getTreni().getPercorso(idTreno).get(pass - 1).oraPartenza - departureBefore);
            } catch (Exception ecc) {
                // Any failure, including a rejected value from the data layer, is only printed; st
                // keeps its old value.
                ecc.printStackTrace();
                return (false);
            }
        }

        // Reloads all fields from the data, because a setter may change the other times too.
        refreshValues();

        return (true);
    }

    /**
     * Aggiorna il tempo di sosta minima partendo dal valore corrente nella casella
     *
     * @return true se il valore è stato accettato
     */
    private boolean updateMinST() {
        Integer value;

        // Recupera il valore scritto nella casella testo
        try {
            value = jTextFieldMinST.getText().isEmpty() ? null : Integer.parseInt(jTextFieldMinST.getText());
        } catch (Exception exc) {
            Dialogs.showMessageWithType(this, testi.getString("GraphicalStopTimeEditor.InvalidValue"),
                    testi.getString("GraphicalStopTimeEditor.Error"), Dialogs.ERROR_MESSAGE_TYPE);
            jTextFieldMinST.setText("" + (minST == null ? "" : minST));
            return (false);
        }

        if (Objects.equals(value, minST))
            return (true);

        if (value != null && value < 0) {
            Dialogs.showMessageWithType(this, testi.getString("GraphicalStopTimeEditor.NegativeValue"),
                    testi.getString("GraphicalStopTimeEditor.Error"), Dialogs.ERROR_MESSAGE_TYPE);
            jTextFieldMinST.setText("" + (minST == null ? "" : minST));
            return (false);
        }

        // Deve aggiornare il tempo minimo di sosta?
        if (!Objects.equals(minST, value)) {
            try {
                if (idTreno.isTrenoSingolo())
                    io.getTreni().setTempoDiSostaMinimo(idTreno, pass, value, jRadioButtonDopo.isSelected());
                else {
                    if (!isResetting)
                        io.getGestoreModifiche().iniziaModifica();
                    int arrivalBefore
                            = io.getTreni().getPercorso(idTreno).get(pass - 1).oraArrivo;
                    int departureBefore
                            = io.getTreni().getPercorso(idTreno).get(pass - 1).oraPartenza;
                    io.getFamiglie().setTempoDiSostaMinimo(idTreno.getIDFamiglia(), getPassaggioFamiglia(), value);

                    int arrivalAfter
                            = io.getTreni().getPercorso(idTreno).get(pass - 1).oraArrivo;
                    int departureAfter
                            = io.getTreni().getPercorso(idTreno).get(pass - 1).oraPartenza;

                    // During reset the differences are computed but not used; reset shifts once
                    // from the arrival it saved at opening.
                    if (!isResetting) {
                        shiftTrainIfNeeded(arrivalAfter - arrivalBefore, departureAfter - departureBefore);

                        io.getGestoreModifiche().terminaModifica();
                    }
                }

                // Memorizza il nuovo valore dei valori di sosta
                minST = value;
            } catch (Exception ecc) {
                if (!idTreno.isTrenoSingolo() && !isResetting)
                    io.getGestoreModifiche().terminaModifica();
                ecc.printStackTrace();
                return (false);
            }
        }

        refreshValues();

        return (true);
    }

    /**
     * Aggiorna il tempo di sosta addizionale partendo dal valore corrente nella casella. I valori negativi vengono portati a zero
     *
     * @return true se il valore è stato accettato
     */
    private boolean updateAddST() {
        Integer value;

        // Recupera il valore scritto nella casella testo
        try {
            value = jTextFieldAddST.getText().isEmpty() ? null : Integer.parseInt(jTextFieldAddST.getText());
            if (value != null && value < 0) {
                value = 0;
                jTextFieldAddST.setText("" + value);
            }
        } catch (Exception exc) {
            Dialogs.showMessageWithType(this, testi.getString("GraphicalStopTimeEditor.InvalidValue"),
                    testi.getString("GraphicalStopTimeEditor.Error"), Dialogs.ERROR_MESSAGE_TYPE);
            jTextFieldAddST.setText("" + (addST == null ? "" : addST));
            return (false);
        }

        // If the field becomes 0 and the stored value is already 0, the negative entry ends here
        // with nothing changed.
        if (Objects.equals(value, addST))
            return (true);

        if (value != null && value < 0) {
            Dialogs.showMessageWithType(this, testi.getString("GraphicalStopTimeEditor.NegativeValue"),
                    testi.getString("GraphicalStopTimeEditor.Error"), Dialogs.ERROR_MESSAGE_TYPE);
            jTextFieldAddST.setText("" + (addST == null ? "" : addST));
            return (false);
        }

        // Deve aggiornare il tempo addizionale di sosta?
        if (!Objects.equals(addST, value)) {
            try {
                if (idTreno.isTrenoSingolo())
                    io.getTreni().setTempoDiSostaAddizionale(idTreno, pass, value, jRadioButtonDopo.isSelected());
                else {
                    if (!isResetting)
                        io.getGestoreModifiche().iniziaModifica();
                    int arrivalBefore
                            = io.getTreni().getPercorso(idTreno).get(pass - 1).oraArrivo;
                    int departureBefore
                            = io.getTreni().getPercorso(idTreno).get(pass - 1).oraPartenza;
                    io.getFamiglie().setTempoDiSostaAddizionale(idTreno.getIDFamiglia(), getPassaggioFamiglia(), value);

                    int arrivalAfter
                            = io.getTreni().getPercorso(idTreno).get(pass - 1).oraArrivo;
                    int departureAfter
                            = io.getTreni().getPercorso(idTreno).get(pass - 1).oraPartenza;

                    if (!isResetting) {
                        shiftTrainIfNeeded(arrivalAfter - arrivalBefore, departureAfter - departureBefore);

                        io.getGestoreModifiche().terminaModifica();
                    }
                }

                // Memorizza il nuovo valore del valore di sosta
                addST = value;
            } catch (Exception ecc) {
                if (!idTreno.isTrenoSingolo() && !isResetting)
                    io.getGestoreModifiche().terminaModifica();
                ecc.printStackTrace();
                return (false);
            }
        }

        refreshValues();

        return (true);
    }

    /**
     * Eventualmente fa scorrere il treno secondo la direzione selezionata
     *
     * @param arrivalShift   variazione dell'ora di arrivo (usata se è selezionato lo spostamento "dopo")
     * @param departureShift variazione dell'ora di partenza (usata se è selezionato lo spostamento "prima")
     * @throws ErroreFamigliaNonValida se si verifica un errore nella famiglia
     * @throws ErroreParametro         se si verifica un errore nei parametri richiesti
     */
    private void shiftTrainIfNeeded(int arrivalShift, int departureShift) throws ErroreFamigliaNonValida, ErroreParametro {
        int shift;

        // Se l'arrivo e/o partenza deve essere spostato e il flag è stato scelto sposta il treno
        if ((arrivalShift != 0 && jRadioButtonDopo.isSelected())
                || (departureShift != 0 && jRadioButtonPrima.isSelected())) {
            // The arrival change is used whenever it is nonzero, even with Prima selected. For
            // example, arrival +3 and departure +3 give a shift of 3.
            shift = (arrivalShift != 0 ? arrivalShift : departureShift);

            // The shift is applied with the opposite sign: a stop that grew by 3 moves the train 3
            // earlier.
            if (idTreno.isTrenoSingolo())
                io.getTreni().traslaTreno(idTreno, -shift);
            else if (idTreno.getProgressivaTrenoFamiglia() != null)
                io.getFamiglie().setFamilyFirstDeparture(idTreno.getIDFamiglia(), io.getFamiglie().getFamilyFirstDeparture(idTreno.getIDFamiglia()) - shift);
            else
                io.getFamiglie().setFamilySymmetricFirstDeparture(idTreno.getIDFamiglia(), io.getFamiglie().getFamilySymmetricFirstDeparture(idTreno.getIDFamiglia()) - shift);
        }
    }

    /**
     * Aggiorna il tempo di sosta supplementare partendo dal valore corrente nella casella
     *
     * @return true se il valore è stato accettato
     */
    private boolean updateSuppST() {
        Integer value;

        // Recupera il valore scritto nella casella testo
        try {
            value = jTextFieldSuppST.getText().isEmpty() ? null : Integer.parseInt(jTextFieldSuppST.getText());
        } catch (Exception exc) {
            Dialogs.showMessageWithType(this, testi.getString("GraphicalStopTimeEditor.InvalidValue"),
                    testi.getString("GraphicalStopTimeEditor.Error"), Dialogs.ERROR_MESSAGE_TYPE);
            jTextFieldSuppST.setText("" + (suppST == null ? "" : suppST));
            return (false);
        }

        if (Objects.equals(value, suppST))
            return (true);

        if (value != null && value < 0) {
            Dialogs.showMessageWithType(this, testi.getString("GraphicalStopTimeEditor.NegativeValue"),
                    testi.getString("GraphicalStopTimeEditor.Error"), Dialogs.ERROR_MESSAGE_TYPE);
            jTextFieldSuppST.setText("" + (suppST == null ? "" : suppST));
            return (false);
        }

        // Deve aggiornare il tempo di sosta supplementare?
        if (!Objects.equals(suppST, value)) {
            try {
                if (idTreno.isTrenoSingolo()) {
                    io.getTreni().setTempoDiSostaSupplementare(idTreno, pass, value, jRadioButtonDopo.isSelected());
                } else {
                    if (!isResetting)
                        io.getGestoreModifiche().iniziaModifica();
                    int arrivalBefore
                            = io.getTreni().getPercorso(idTreno).get(pass - 1).oraArrivo;
                    int departureBefore
                            = io.getTreni().getPercorso(idTreno).get(pass - 1).oraPartenza;
                    io.getFamiglie().setTempoDiSostaSupplementare(idTreno.getIDFamiglia(), getPassaggioFamiglia(), value);

                    int arrivalAfter
                            = io.getTreni().getPercorso(idTreno).get(pass - 1).oraArrivo;
                    int departureAfter
                            = io.getTreni().getPercorso(idTreno).get(pass - 1).oraPartenza;

                    if (!isResetting) {
                        shiftTrainIfNeeded(arrivalAfter - arrivalBefore, departureAfter - departureBefore);

                        io.getGestoreModifiche().terminaModifica();
                    }
                }
                // Memorizza il nuovo valore del valore di sosta supplementare
                suppST = value;
            } catch (Exception ecc) {
                if (!idTreno.isTrenoSingolo() && !isResetting)
                    io.getGestoreModifiche().terminaModifica();
                ecc.printStackTrace();
                return (false);
            }
        }

        refreshValues();

        return (true);
    }

    /**
     * Assegna i valori attuali del passaggio ai componenti della finestra di modifica tempi
     */
    private void refreshValues() {
        tipoPassaggio = io.getTreni().getPercorso(idTreno).get(pass - 1).tipoPassaggio;

        // Il totale di sosta (TST)
        st = io.getTreni().getPercorso(idTreno).get(pass - 1).oraPartenza - io.getTreni().getPercorso(idTreno).get(pass - 1).oraArrivo;

        // Il minimo di sosta (MST)
        minST = io.getTreni().getPercorso(idTreno).get(pass - 1).tempoDiSostaMinimo;
        // Il tempo di sosta addizionale (AST)
        addST = io.getTreni().getPercorso(idTreno).get(pass - 1).tempoDiSostaAddizionale;
        // Il tempo di sosta supplementare (SST)
        suppST = io.getTreni().getPercorso(idTreno).get(pass - 1).tempoDiSostaSupplementare;

        // The total is never null here, so the field always shows a number, 0 for a transit.
        jTextFieldST.setText("" + st);
        jTextFieldMinST.setText("" + (minST == null ? "" : minST));
        jTextFieldAddST.setText("" + (addST == null ? "" : addST));
        jTextFieldSuppST.setText("" + (suppST == null ? "" : suppST));

        // While initializing this returns at once. Later it sends the combo's current choice back
        // to the data if it differs from the stored type.
        updateStopType();
    }

    /**
     * Aggiorna il valore del minimo tempo di sosta e chiude la finestra
     *
     * @param evt evento di modifica
     */
    final void jTextFieldMinSTActionPerformed(ActionEvent evt) {
        // Enter applies the value and closes with dispose directly, skipping the window state
        // saving done by close().
        if (updateMinST())
            dispose();
    }

    /**
     * Aggiorna il valore di sosta addizionale e chiude la finestra
     */
    final void jTextFieldAddSTActionPerformed(ActionEvent evt) {
        if (updateAddST())
            dispose();
    }

    /**
     * Aggiorna il valore di sosta supplementare e chiude la finestra
     */
    final void jTextFieldSuppSTActionPerformed(ActionEvent evt) {
        if (updateSuppST())
            dispose();
    }

    /**
     * Aggiorna il valore MIN ST quando esce dal campo
     */
    final void jTextFieldMinSTFocusLost(FocusEvent evt) {
        updateMinST();
    }

    /**
     * Aggiorna il valore AddST quando esce dal campo
     */
    final void jTextFieldAddSTFocusLost(FocusEvent evt) {
        updateAddST();
    }

    /**
     * Aggiorna il valore SuppST quando esce dal campo
     */
    final void jTextFieldSuppSTFocusLost(FocusEvent evt) {
        updateSuppST();
    }

    /**
     * Reset dei valori
     *
     * @param evt evento di pressione del bottone
     */
    final void jButtonResetActionPerformed(ActionEvent evt) {
        reset();
    }

    /**
     * Modifica del valore nella combo box, l'azione viene attivata solo in modifica
     *
     * @param evt evento di selezione nella combo box
     */
    final void jComboBoxStopTypeActionPerformed(ActionEvent evt) {
        if (!isInitializing) {
            // A label with no mapping, as on the first or last pass, gives null here, which counts
            // as not transit.
            tipoPassaggio = mapNomiTipiPassaggio.get(jComboBoxStopType.getSelectedItem());
            boolean transit = (tipoPassaggio == TipoPassaggio.TRANSITO);
            jTextFieldST.setEnabled(!transit);
            jTextFieldAddST.setEnabled(!transit);
            jTextFieldMinST.setEnabled(!transit);
            jTextFieldSuppST.setEnabled(!transit);
            // Switching to transit empties the stop fields and clears the three partial times
            // locally before the type is applied. A total set to null is never sent to the data
            // here.
            if (transit) {
                jTextFieldST.setText("");
                jTextFieldAddST.setText("");
                jTextFieldMinST.setText("");
                jTextFieldSuppST.setText("");
                minST = null;
                addST = null;
                suppST = null;
            }
            updateStopType();
        }

    }

    /**
     * Aggiorna il tempo totale quando il cursore esce dalla casella
     *
     * @param evt l'evento da cui dipende la perdita del fuoco del cursore dal campo di testo
     */
    final void jTextFieldSTFocusLost(FocusEvent evt) {
        updateST();
    }

    /**
     * Aggiorna il tempo totale di sosta chiudendo però la finestra
     *
     * @param evt l'evento che ha portato all'azione
     */
    final void jTextFieldSTActionPerformed(ActionEvent evt) {
        if (updateST())
            dispose();
    }

    /**
     * Metodo per chiudere la finestra salvandone lo stato
     */
    @Override
    public void close() {
        TimetableFactory.isEditable(this);
        // Salva le dimensioni e posizione e stato della finestra

        WindowPlacement.saveWindowState(this, valoriSalvati);

        dispose();
    }

    /**
     * This editor writes each change as it is made, so there is nothing to save here.
     */
    @Override
    public void save() {
    }

    @Override
    public void print() {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    /**
     * Aggiornamento dei dati
     *
     * @param filtro treni e famiglie interessati dall'aggiornamento
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
        if (idTreno.isTrenoSingolo() && filtro.treniSelezionati != null && filtro.treniSelezionati.contains(idTreno)
                || !idTreno.isTrenoSingolo() && filtro.idSelezionati != null
                && filtro.idSelezionati.contains(idTreno.getIDFamiglia()))
            if (!checkTimetableEditable()) {
                Dialogs.showMessageWithType(this, testi.getString("GraphicalEditor.lockedTimetable"),
                        testi.getString("GraphicalStopTimeEditor.Error"), Dialogs.ERROR_MESSAGE_TYPE);
                close();
            } else
                refreshValues();
    }
}
