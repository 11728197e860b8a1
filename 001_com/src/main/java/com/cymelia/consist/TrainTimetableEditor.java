/*
 * Swing frame for editing one train's timetable: a table backed by TrainTimetableModel shows the
 * path rows, and side panels hold category, manager, collection, colour, service code, options and
 * running-time statistics. Edits go through the InterfacciaOrario obtained from TimetableFactory,
 * and changes come back through dataRefreshed, which reloads the widgets with reloadFromTrain or
 * closes the window once the train is gone. The caricato flag is cleared while widgets are
 * refilled or a change is applied, and the handlers return early while it is false. Closing goes
 * through confirmClose, which may delete a train that is too short or badly named and stores the
 * window layout in the scenario data.
 */
package com.cymelia.consist;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.core.bitmask.DefaultNameValidator;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.routing.matching.TrenoCorrispondenzaException;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreRango;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.RtcStateListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.presentation.periodicita.listeners.SectionalRunningTimesFrame;
import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.periodicita.PeriodicitaEditor2;
import com.cymelia.fondamentali.AutoScrollListener;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ScrollPosition;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.AutoComboBox;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.main.TrenoMain;
import com.cymelia.micro.CalcolatoreTempoPercorrenzaMicroTreni;
import com.cymelia.micro.RTCState;
import com.cymelia.micro.SingleTrainMicroRTCalculator;
import com.cymelia.micro.TrilogyManager;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.PathLocation;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/*
 * Finestra di modifica dell'orario di un singolo treno
 */
public class TrainTimetableEditor extends BaseFrame implements RtcStateListener, AscoltatoreDati, DocumentHandle {

   
    /**
     * Caller window: it supplies scenario data (editability, stored window areas), is passed to
     * the sub-editors and is told through removeTrainPanel when this frame closes.
     */
    private TrenoBase trenoBase;

    /* risorse testuali */
    protected ResourceBundle testi;


    /* interfaccia d'orario per le mutazioni sui treni */
    private InterfacciaOrario interfacciaOrario;

    /* treno mostrato nella finestra */
    protected TrenoRiferimento idTrenoCorrente;
    /*
     * mappa idCollezione -> DatiCollezione
     */
    private Map<Integer, DatiCollezione> mapCollezioni;
    /*
     * Contiene i gestori possibili
     */
    private ElencoDescrizioni datiGestori;
    /* Model dei dati */
    protected TrainTimetableModel ottm;
    /* Model delle colonne, per la rilocazione e nascondimento */
    private ColumnVisibilityModel columnModel;
    /* editor della composizione */
    private CompositionChangeEditor editorCambioComposizione;
    /* editor delle periodicità */
    private PeriodicitaEditor2 editorPeriodicita;
    /* =true dopo il caricamento della schermata */
    private boolean caricato = false;
    /* parser/formatter degli orari */
    protected TimeFormat oraParser;
    /* Usato per indicare le righe cliccate nell'inserimento di transiti o fermate */
    private HashSet<Integer> righeSelezionateAlClick = null;
    /* Larghezze e ordine delle colonne */
    private Map<Integer, Integer> larghezzaColTreni;
    /**
     * Saved column order, name to position, taken from columnModel.saveLayout; with
     * larghezzaColTreni it is read from the scenario area at construction, captured again before
     * each view switch and written back on close.
     */
    private Map<String, Integer> mappingTreni;
    /**
     * Scroll-bar listener used to jump to the top or bottom after a passage is added at the start
     * or end of the path.
     */
    private AutoScrollListener verticalScrollAdjustmentListener;
    /**
     * Created on the first SRT click and kept for later clicks.
     */
    private SectionalRunningTimesFrame srtFrame = null;
    /**
     * Set while confirmClose removes the train, so that dataRefreshed returns at once instead of
     * reacting to that removal.
     */
    private boolean blockRefresh = false;
    /**
     * Micro running-time calculator window, reused while still displayable and recreated once it
     * has been disposed.
     */
    private CalcolatoreTempoPercorrenzaMicroTreni calcolatoreTempoPercorrenzaMicro;

    /**
     * Groups the up and down radios that choose the direction in which the model propagates time
     * edits.
     */
    private ButtonGroup buttonGroup1;
    /**
     * Groups the radios that choose whether extension percentages are taken on the total or on the
     * minimum running time.
     */
    private ButtonGroup buttonGroupAllungamentiPercentuali;
    /**
     * Groups the per-arc and per-line view radios; only the arc radio has a listener, which fires
     * on both selection and deselection, so one listener covers switching either way.
     */
    private ButtonGroup buttonGroupArcoLinea;
    private JButton jButtonComposizioni;
    private JButton jButtonCreaOrarioPubblicato;
    private JButton jButtonDeviazioni;
    private JButton jButtonMicro;
    private JButton jButtonNuovoPassaggioFine;
    private JButton jButtonNuovoPassaggioInizio;
    private JButton jButtonNuovoPassaggioLinea;
    private JButton jButtonPeriodicita;
    private JButton jButtonPushPath;
    private JButton jButtonRemoveColor;
    private JButton jButtonRimuoviPrimoPassaggio;
    private JButton jButtonRimuoviUltimoPassaggio;
    private JButton jButtonSRT;
    private JButton jButtonSalva;
    private JButton jButtonUpdateMRT;
    private JButton jButtonUpdateTT;
    private JCheckBox jCheckBoxAllungamentiCalcolati;
    private JCheckBox jCheckBoxAttivo;
    private JCheckBox jCheckBoxEditOre;
    private JComboBox<String> jComboBoxCollezione;
    private JComboBox<String> jComboClassifica;
    /**
     * Its first entry is a blank item, added by reloadFromTrain, so a train without a manager can
     * be shown.
     */
    private JComboBox<String> jComboGestore;
    private JLabel jLabelCategoria;
    private JLabel jLabelChangeColor;
    private JLabel jLabelCollezione;
    private JLabel jLabelColor;
    private JLabel jLabelDirezioneCambiamenti;
    private JLabel jLabelGestore;
    private JLabel jLabelMRT;
    private JLabel jLabelMST;
    private JLabel jLabelPercentage;
    private JLabel jLabelQuestionMark;
    private JLabel jLabelServiceCode;
    private JLabel jLabelStatistics;
    private JLabel jLabelTDPTotale;
    private JLabel jLabelTime;
    private JLabel jLabelTotaleAllungamenti;
    private JLabel jLabelTotaleAllungamentiP;
    private JLabel jLabelTotaleAllungamentiS;
    private JLabel jLabelTrainComment;
    private JLabel jLabelVCommerciale;
    private JMenuItem jMenuItemFermata;
    private JMenuItem jMenuItemInterpolaTransiti;
    private JMenuItem jMenuItemRimuoviInterpolazioni;
    private JMenuItem jMenuItemTransito;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanelColor;
    /**
     * Both popups are shown and placed by hand from onTableMouse, and their menu handlers hide
     * them again.
     */
    private JPopupMenu jPopupMenuInterpolazioni;
    private JPopupMenu jPopupMenuTF;
    protected JRadioButton jRadioButtonAllungamentoSuMinimo;
    protected JRadioButton jRadioButtonAllungamentoSuTotale;
    private JRadioButton jRadioButtonArchi;
    private JRadioButton jRadioButtonDirezioneGiu;
    private JRadioButton jRadioButtonDirezioneSu;
    private JRadioButton jRadioButtonLinea;
    /**
     * Its vertical scroll bar carries verticalScrollAdjustmentListener.
     */
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    /* contiene il percorso del treno */
    JTable jTableT;
    protected JTextField jTextAllungamentoPercentuale;
    protected JTextField jTextAllungamentoPercentualeP;
    protected JTextField jTextAllungamentoPercentualeS;
    private JTextField jTextDescrizioneTreno;
    protected JTextField jTextFieldMRT;
    protected JTextField jTextFieldMST;
    private JTextField jTextFieldServiceCode;
    protected JTextField jTextTDPTotale;
    protected JTextField jTextTotaleAllungamenti;
    protected JTextField jTextTotaleAllungamentiP;
    protected JTextField jTextTotaleAllungamentiS;
    protected JTextField jTextVCommerciale;

    /**
     * costruttore standard
     */
    public TrainTimetableEditor() {

        // inizializza componenti grafici
        initComponents();

    } // costruttore standard TrainTimetableEditor

    /**
     * Costruttore
     */
    public TrainTimetableEditor(TrenoRiferimento idTreno2, TrenoBase trenoBase, IDatiTipoCodice tipoCodice) {
        // aggancia la finestra chiamante
        this.trenoBase = trenoBase;

        // memorizza il treno
        this.idTrenoCorrente = idTreno2;

        // parser/formatter degli orari
        oraParser = new HourMinuteSecondFormat();

        // legge le risorse testuali (language specific)
        try {
            // The text bundle is loaded for the program's language; a missing bundle, or a version
            // string that differs from TrenoMain.versioneProgramma, ends the whole process with
            // System.exit(0) before any widget exists.
            testi = ResourceBundle.getBundle("com.cymelia.base.orario.testi", TrenoMain.lingua);

            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                // versione non compatibile, esce dal programma
                System.exit(0);
            }
        } catch (MissingResourceException mre) {
            // risorse testuali locale non trovate
            System.exit(0);
        }

        // inizializza componenti grafici
        initComponents();

        // prende l'implementazione dell'interfaccia d'orario
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        // The save button's state is set as soon as the timetable interface exists; dataRefreshed
        // updates it again after each handled change.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

        // setta il model della tabella
        ottm = new TrainTimetableModel(this, interfacciaOrario, idTrenoCorrente, tipoCodice);
        // The model is installed before the column model is built from jTableT, so the table's
        // columns already exist when ColumnVisibilityModel takes them; the renderer reads row
        // state from the same model.
        jTableT.setModel(ottm);

        /* Renderer delle righe */
        RowStateCellRenderer rowStateRenderer = new RowStateCellRenderer(ottm, ottm);

        /* Visibilità e ordine delle colonne */
        columnModel = new ColumnVisibilityModel(jTableT);
        // Replacing the column model allows hiding and reordering columns, and the later
        // saveLayout and restoreLayout calls go through it.
        jTableT.setColumnModel(columnModel);

        // setta il renderer
        jTableT.setDefaultRenderer(Object.class, rowStateRenderer);
        // setta gli eventi da tastiera per copia incolla
        new TableClipboardHandler(jTableT);


        // aggiorna il titolo della finestra
        if (interfacciaOrario.getTreni().isModificato(idTreno2)) {
            // treno modificato
            setTitle("* " + testi.getString("EditorOrario.titoloTreno") + interfacciaOrario.getTreni().getNumeroTreno(idTrenoCorrente));
        } else {
            // A leading "* " in the title marks a train with unsaved modifications;
            // reloadFromTrain applies the same rule on each reload.
            setTitle(testi.getString("EditorOrario.titoloTreno") + interfacciaOrario.getTreni().getNumeroTreno(idTrenoCorrente));
        }

        // cambia le textLabels
        jComboClassifica.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXX");
        // Prototype values fix the preferred width of the category, manager and collection combos
        // to that of the prototype string, whatever the longest loaded description is.
        jComboGestore.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXX");
        jComboBoxCollezione.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXX");
        // The placeholder texts set in initComponents are replaced here by localized strings; a
        // missing key throws MissingResourceException, which is not caught at this point.
        jButtonNuovoPassaggioFine.setText(testi.getString("EditorOrario.nuovoPassaggio"));
        jButtonNuovoPassaggioLinea.setText(testi.getString("EditorOrario.nuovoPassaggioLinea"));
        jButtonNuovoPassaggioInizio.setText(testi.getString("EditorOrario.nuovoPassaggioInizio"));
        jButtonRimuoviPrimoPassaggio.setText(testi.getString("EditorOrario.rimuoviPrimoPassaggio"));
        jButtonRimuoviUltimoPassaggio.setText(testi.getString("EditorOrario.rimuoviUltimoPassaggio"));
        jLabelCategoria.setText(testi.getString("EditorOrario.classifica"));
        jLabelGestore.setText(testi.getString("EditorOrario.gestore"));
        jLabelTrainComment.setText(testi.getString("EditorOrario.trainComment"));
        jLabelServiceCode.setText(testi.getString("EditorOrario.serviceCode"));
        jCheckBoxAttivo.setText(testi.getString("EditorOrario.attivo"));
        jButtonSalva.setText(testi.getString("EditorOrario.salva"));
        jButtonPeriodicita.setText(testi.getString("EditorOrario.periodicita"));
        jButtonComposizioni.setText(testi.getString("EditorOrario.composizioni"));
        jButtonSRT.setText(testi.getString("EditorOrario.srt"));
        jButtonMicro.setText(testi.getString("EditorOrario.calcolatoreMicro"));
        jCheckBoxEditOre.setText(testi.getString("EditorOrario.editaOrario"));
        jLabelDirezioneCambiamenti.setText(testi.getString("EditorOrario.propagazioneModifiche"));
        jRadioButtonDirezioneSu.setText(testi.getString("EditorOrario.propagazioneModificheSu"));
        jRadioButtonDirezioneGiu.setText(testi.getString("EditorOrario.propagazioneModificheGiu"));
        jLabelTDPTotale.setText(testi.getString("EditorOrario.totalTravelTime"));
        jLabelVCommerciale.setText(testi.getString("EditorOrario.vCommerciale"));
        jLabelStatistics.setText(testi.getString("EditorOrario.statistics"));
        jLabelTotaleAllungamenti.setText(testi.getString("EditorOrario.totaleAllungamenti"));
        jButtonCreaOrarioPubblicato.setText(testi.getString("EditorOrario.buttonOrarioPubblicato"));
        jLabelCollezione.setText(testi.getString("EditorOrario.collezione"));
        jRadioButtonArchi.setText(testi.getString("EditorOrario.perArchi"));
        jRadioButtonLinea.setText(testi.getString("EditorOrario.perLinee"));
        jButtonDeviazioni.setText(testi.getString("EditorOrario.deviazioni"));
        jLabelColor.setText(testi.getString("EditorOrario.colore"));
        jButtonRemoveColor.setText(testi.getString("EditorOrario.rimuoviColore"));
        jMenuItemTransito.setText(testi.getString("OrarioTrenoTableModel.transito"));
        jMenuItemFermata.setText(testi.getString("OrarioTrenoTableModel.fermata"));
        jMenuItemRimuoviInterpolazioni.setText(testi.getString("EditorOrario.rimuoviInterpolazioni"));
        jMenuItemInterpolaTransiti.setText(testi.getString("EditorOrario.interpolaTransiti"));
        jButtonPushPath.setText(testi.getString("EditorOrario.pushPath"));
        jCheckBoxAllungamentiCalcolati.setText(testi.getString("EditorOrario.allungamentiCalcolati"));
        // The checkbox starts from the stored flag, and onAllungamentiChanged writes it back when
        // clicked.
        jCheckBoxAllungamentiCalcolati.setSelected(interfacciaOrario.getTreni().isAllungamentiCalcolati(idTreno2));
        jButtonUpdateMRT.setText(testi.getString("EditorOrario.aggiornaMRTMicro"));
        jButtonUpdateTT.setText(testi.getString("EditorOrario.aggiornaTTMicro"));
        jLabelMRT.setText(testi.getString("EditorOrario.TDPMinimo"));
        jLabelMST.setText(testi.getString("EditorOrario.minStopTime"));
        jLabelTotaleAllungamentiS.setText(testi.getString("EditorOrario.totaleAllungamentiS"));
        jLabelTotaleAllungamentiP.setText(testi.getString("EditorOrario.totaleAllungamentiP"));
        jRadioButtonAllungamentoSuTotale.setText(testi.getString("EditorOrario.percentualiSuTotale"));
        jRadioButtonAllungamentoSuMinimo.setText(testi.getString("EditorOrario.percentualiSuMinimo"));
        // The question-mark icon is loaded from the classpath and carries the statistics
        // explanation as tooltip; its placeholder text is cleared so only the icon shows.
        jLabelQuestionMark.setIcon(new ImageIcon(getClass().getResource("/com/cymelia/fondamentali/grafica/questionmark.png")));
        jLabelQuestionMark.setToolTipText(testi.getString("EditorOrario.statisticsTooltip"));
        jLabelQuestionMark.setText("");
        // posizione finestra
        Map area = trenoBase.getScenarioData("EditorOrario");
        // Window bounds come from the scenario area keyed "EditorOrario", the same map
        // confirmClose writes into.
        WindowPlacement.restoreWindow(this, area);

        // larghezza colonne e ordine colonne
        if (area.get("larghezzaColTreni") != null) {
            // Stored widths and column order are reused only when present; the casts are
            // unchecked, so the map must hold Integer keys and values here and String to Integer
            // for the order.
            larghezzaColTreni = (Map<Integer, Integer>) area.get("larghezzaColTreni");
        }
        if (area.get("mappingTreni") != null) {
            mappingTreni = (Map<String, Integer>) area.get("mappingTreni");
        }

        // carica gestori
        datiGestori = interfacciaOrario.getAnagrafiche().getGestori();

        // carica dati
        reloadFromTrain();

        // se non editabile, nasconde i pulsanti di modifica
        if (!trenoBase.scenario.editabile || !TrenoMain.getLicense().hasEntitlement("Orario")) {
            // In a read-only scenario or without the Orario entitlement, the path-editing buttons
            // are hidden and the model is made non-editable; several handlers also recheck
            // scenario editability themselves.
            jButtonNuovoPassaggioFine.setVisible(false);
            jButtonNuovoPassaggioLinea.setVisible(false);
            jButtonRimuoviUltimoPassaggio.setVisible(false);
            jButtonDeviazioni.setVisible(false);
            jButtonNuovoPassaggioInizio.setVisible(false);
            jButtonRimuoviPrimoPassaggio.setVisible(false);
            jButtonCreaOrarioPubblicato.setVisible(false);
            jButtonPushPath.setVisible(false);
            jButtonSRT.setVisible(false);

            // ottm.editabile governs editing in the model; the checkboxes stay visible but
            // disabled.
            ottm.editabile = false;
            jCheckBoxAttivo.setEnabled(false);
            jCheckBoxEditOre.setEnabled(false);
            jCheckBoxAllungamentiCalcolati.setEnabled(false);
            jButtonMicro.setVisible(false);
            jButtonUpdateMRT.setVisible(false);
            jButtonUpdateTT.setVisible(false);
        } else {
            ottm.editabile = true;
        }

        // imposta la vista iniziale della tabella
        onViewModeChanged(null);

        // input map
        Action enNewArrivalDeparture = new ResetPassagesAction(this);
        // Alt-N and Alt-M are bound below to these two reset actions; the label actions get Alt-B,
        // Alt-E, Alt-S and Alt-P.
        Action enMetti2Deper = new ResetTrainTableAction(this);

        Action enSetDepartureLabel = new SetDepartureLabelAction2(this);
        Action enSetStopLabel = new StopLabelAction(this);
        Action enSetTransitLabel = new TransitLabelAction(this);
        Action enSetArrivalLabel = new ArrivalLabelAction(this);

        Action enDownArrow = new MoveDownAction(this);
        Action enUpArrow = new MoveUpAction(this);

        // attach keyboard shortcuts
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT on the root pane makes the Alt shortcuts work
        // wherever focus is inside this frame.
        ActionMap actionMap = getRootPane().getActionMap();

        if (inputMap != null && actionMap != null) {

            // Alt-N, Alt-M
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.ALT_MASK), "altN");
            actionMap.put("altN", enNewArrivalDeparture);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.ALT_MASK), "altM");
            actionMap.put("altM", enMetti2Deper);

            // Alt-B/E/S/P = partenza / arrivo / fermata / transito
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.ALT_MASK), "altB");
            actionMap.put("altB", enSetDepartureLabel);

            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.ALT_MASK), "altE");
            actionMap.put("altE", enSetArrivalLabel);

            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.ALT_MASK), "altS");
            actionMap.put("altS", enSetStopLabel);

            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.ALT_MASK), "altP");
            actionMap.put("altP", enSetTransitLabel);

        } // if attachment supported

        // attach arrow keys
        inputMap = jTableT.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // The arrow keys are rebound on the table itself, replacing JTable's default up and down
        // handling while the table or a component inside it has focus.
        actionMap = jTableT.getActionMap();

        if (inputMap != null && actionMap != null) {

            // frecce su/giù
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "UpArrow");
            actionMap.put("UpArrow", enUpArrow);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "DownArrow");
            actionMap.put("DownArrow", enDownArrow);

        } // if attachment supported

        // Set caricato = true (abilita eventi)
        caricato = true;
        /*
         * Se il treno non ha categoria, imposta quella selezionata nel combo
         */
        if (interfacciaOrario.getTreni().getCategoriaTreno(idTrenoCorrente) < 1) {
            // Runs after caricato is set true, since onCategoryChanged returns at once otherwise;
            // a train whose category is below 1 receives the category the combo currently shows.
            onCategoryChanged(null);
        }
        // Attached to the vertical bar so the add-passage handlers can request a jump to the top
        // or bottom through it.
        verticalScrollAdjustmentListener = new AutoScrollListener();
        jScrollPane1.getVerticalScrollBar().addAdjustmentListener(verticalScrollAdjustmentListener);

        /* a seconda della licenza, considera se il pulsante srt è accessibile oppure no */
        if (!TrenoMain.getLicense().hasEntitlement("UK")) {
            // The SRT button also needs the UK entitlement, even in an editable scenario.
            jButtonSRT.setVisible(false);
        }

        // The micro buttons need the Micro entitlement besides editability and Orario, so this
        // repeats the earlier hiding with one extra condition.
        if (!trenoBase.scenario.editabile || !TrenoMain.getLicense().hasEntitlement("Orario") || !TrenoMain.getLicense().hasEntitlement("Micro")) {
            jButtonMicro.setVisible(false);
            jButtonUpdateMRT.setVisible(false);
            jButtonUpdateTT.setVisible(false);
        }

    }

    /**
     * Shows the train colour in jPanelColor: with no colour the panel takes the frame background
     * and invites setting one; otherwise the label text turns white when R+G+B is below 384 and
     * black otherwise, so it stays readable. For example (100, 100, 100) sums to 300 and gets
     * white text, while (200, 200, 0) sums to 400 and gets black.
     */
    private void applyColorPreview(Color color) {
        if (color == null) {
            // Set it to the default color of the frame
            jLabelChangeColor.setForeground(jLabelColor.getForeground());
            jLabelChangeColor.setText(testi.getString("EditorOrario.impostaColore"));
            jPanelColor.setBackground(getBackground());
        } else {
            jLabelChangeColor.setText(testi.getString("EditorOrario.cambiaColore"));
            jLabelChangeColor.setForeground(
                    (color.getRed() + color.getGreen() + color.getBlue() < 3*128) ? Color.white : Color.black
            );
            jPanelColor.setBackground(color);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // Creates every widget, wires each listener to a handler method of this frame and lays out
        // the content pane; the texts set here are placeholders that the full constructor
        // replaces.
        buttonGroup1 = new ButtonGroup();
        buttonGroupArcoLinea = new ButtonGroup();
        jPopupMenuTF = new JPopupMenu();
        jMenuItemTransito = new JMenuItem();
        jMenuItemFermata = new JMenuItem();
        buttonGroupAllungamentiPercentuali = new ButtonGroup();
        jPopupMenuInterpolazioni = new JPopupMenu();
        jMenuItemRimuoviInterpolazioni = new JMenuItem();
        jMenuItemInterpolaTransiti = new JMenuItem();
        jScrollPane1 = new JScrollPane();
        jTableT = new EditableTable();
        jButtonNuovoPassaggioFine = new JButton();
        jButtonRimuoviUltimoPassaggio = new JButton();
        jPanel1 = new JPanel();
        jPanel7 = new JPanel();
        jPanel5 = new JPanel();
        jLabelCollezione = new JLabel();
        jComboBoxCollezione = new JComboBox<>();
        jComboClassifica = new JComboBox<>();
        jButtonRemoveColor = new JButton();
        jPanelColor = new JPanel();
        jLabelChangeColor = new JLabel();
        jLabelCategoria = new JLabel();
        jLabelGestore = new JLabel();
        jLabelTrainComment = new JLabel();
        jLabelColor = new JLabel();
        jTextDescrizioneTreno = new JTextField(15);
        jButtonPeriodicita = new JButton();
        jComboGestore = new JComboBox<>();
        jButtonComposizioni = new JButton();
        jButtonSalva = new JButton();
        jButtonMicro = new JButton();
        jButtonUpdateTT = new JButton();
        jButtonUpdateMRT = new JButton();
        jLabelServiceCode = new JLabel();
        jTextFieldServiceCode = new JTextField();
        jPanel2 = new JPanel();
        jCheckBoxAttivo = new JCheckBox();
        jCheckBoxEditOre = new JCheckBox();
        jLabelDirezioneCambiamenti = new JLabel();
        jRadioButtonDirezioneSu = new JRadioButton();
        jRadioButtonDirezioneGiu = new JRadioButton();
        jSeparator1 = new JSeparator();
        jRadioButtonArchi = new JRadioButton();
        jRadioButtonLinea = new JRadioButton();
        jCheckBoxAllungamentiCalcolati = new JCheckBox();
        jPanel4 = new JPanel();
        jLabelTotaleAllungamenti = new JLabel();
        jTextTotaleAllungamenti = new JTextField();
        jLabelStatistics = new JLabel();
        jLabelQuestionMark = new JLabel();
        jPanel3 = new JPanel();
        jLabelVCommerciale = new JLabel();
        jTextVCommerciale = new JTextField();
        jLabelTDPTotale = new JLabel();
        jTextTDPTotale = new JTextField();
        jLabelMRT = new JLabel();
        jTextFieldMRT = new JTextField();
        jLabelMST = new JLabel();
        jTextFieldMST = new JTextField();
        jLabelTime = new JLabel();
        jLabelPercentage = new JLabel();
        jTextAllungamentoPercentuale = new JTextField();
        jLabelTotaleAllungamentiS = new JLabel();
        jTextTotaleAllungamentiS = new JTextField();
        jTextAllungamentoPercentualeS = new JTextField();
        jLabelTotaleAllungamentiP = new JLabel();
        jTextTotaleAllungamentiP = new JTextField();
        jTextAllungamentoPercentualeP = new JTextField();
        jRadioButtonAllungamentoSuTotale = new JRadioButton();
        jRadioButtonAllungamentoSuMinimo = new JRadioButton();
        jPanel6 = new JPanel();
        jButtonCreaOrarioPubblicato = new JButton();
        jButtonNuovoPassaggioLinea = new JButton();
        jButtonRimuoviPrimoPassaggio = new JButton();
        jButtonNuovoPassaggioInizio = new JButton();
        jButtonDeviazioni = new JButton();
        jButtonSRT = new JButton();
        jButtonPushPath = new JButton();

        // The transit and stop items set the type of the rows saved in righeSelezionateAlClick;
        // onTableMouse opens this popup.
        jMenuItemTransito.setText("jMenuItem1");
        jMenuItemTransito.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                setTransitoType(evt);
            }
        });

        jPopupMenuTF.add(jMenuItemTransito);

        jMenuItemFermata.setText("jMenuItem2");
        jMenuItemFermata.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                setFermataType(evt);
            }
        });

        jPopupMenuTF.add(jMenuItemFermata);

        // Both interpolation items act on righeSelezionateAlClick, and onTableMouse decides which
        // of them is visible.
        jMenuItemRimuoviInterpolazioni.setText("jMenuItem1");
        jMenuItemRimuoviInterpolazioni.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                numberPassages(evt);
            }
        });

        jPopupMenuInterpolazioni.add(jMenuItemRimuoviInterpolazioni);

        jMenuItemInterpolaTransiti.setText("jMenuItem1");
        jMenuItemInterpolaTransiti.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                markTransits(evt);
            }
        });

        jPopupMenuInterpolazioni.add(jMenuItemInterpolaTransiti);

        // DO_NOTHING_ON_CLOSE leaves closing to confirmClose, which keeps the window open when the
        // user cancels.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(WindowEvent evt) {
                confirmClose(evt);
            }
        });

        // Empty placeholder model; the full constructor installs TrainTimetableModel, while the
        // no-argument constructor keeps this one.
        jTableT.setModel(new DefaultTableModel(
                new Object[][]{},
                new String[]{}));
        // Multiple intervals let the right-click bulk edit, the deviation and push-path act on
        // several rows at once.
        jTableT.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // onTableMouse hides the popups on any click and opens a popup or prompt only for the
        // right button.
        jTableT.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                onTableMouse(evt);
            }
        });

        jScrollPane1.setViewportView(jTableT);

        jButtonNuovoPassaggioFine.setText("Nnew Pass");
        jButtonNuovoPassaggioFine.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                addPassageAtEnd(evt);
            }
        });

        jButtonRimuoviUltimoPassaggio.setText("RM Pass");
        jButtonRimuoviUltimoPassaggio.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                removeLastPassage(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        // One row of four cells: the train-data, options, statistics and publish-timetable panels
        // are added in that order.
        jPanel7.setLayout(new GridLayout(1, 4, 2, 2));

        jPanel5.setBorder(BorderFactory.createEtchedBorder());
        jLabelCollezione.setText("collection");
        // Action events from the three combos also fire when reloadFromTrain refills them; the
        // handlers ignore those while caricato is false.
        jComboBoxCollezione.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onCollectionChanged(evt);
            }
        });

        jComboClassifica.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onCategoryChanged(evt);
            }
        });

        jButtonRemoveColor.setText("remove");
        jButtonRemoveColor.setMargin(new Insets(2, 6, 2, 6));
        jButtonRemoveColor.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                clearColor(evt);
            }
        });

        // Pressing on the colour swatch opens the colour chooser through chooseColor.
        jPanelColor.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jPanelColor.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                chooseColor(evt);
            }
        });

        jLabelChangeColor.setText("change");
        GroupLayout jPanelColorLayout = new GroupLayout(jPanelColor);
        jPanelColor.setLayout(jPanelColorLayout);
        jPanelColorLayout.setHorizontalGroup(
                jPanelColorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelColorLayout.createSequentialGroup()
                    .addContainerGap(16, Short.MAX_VALUE)
                    .addComponent(jLabelChangeColor)
                    .addContainerGap(17, Short.MAX_VALUE)));
        jPanelColorLayout.setVerticalGroup(
                jPanelColorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelChangeColor, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        jLabelCategoria.setText("cat");
        jLabelGestore.setText("gest");
        jLabelTrainComment.setText("comment");
        jLabelColor.setText("color");
        // The description is written only when the field loses focus; pressing Enter alone does
        // not commit it.
        jTextDescrizioneTreno.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusLost(FocusEvent evt) {
                onDescriptionFocusLost(evt);
            }
        });

        jButtonPeriodicita.setText("jButtonPer");
        jButtonPeriodicita.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                showPeriodicityEditor(evt);
            }
        });

        jComboGestore.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onManagerChanged(evt);
            }
        });

        jButtonComposizioni.setText("jButtonComp");
        jButtonComposizioni.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                openCompositionEditor(evt);
            }
        });

        jButtonSalva.setText("Slv");
        jButtonSalva.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onSave(evt);
            }
        });

        jButtonMicro.setText("jButtonMicro");
        jButtonMicro.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                openMicroCalculator(evt);
            }
        });

        jButtonUpdateTT.setText("microTT");
        jButtonUpdateTT.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                microUpdateTT(evt);
            }
        });

        jButtonUpdateMRT.setText("microMRT");
        jButtonUpdateMRT.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                microUpdateMRT(evt);
            }
        });

        jLabelServiceCode.setText("service code");
        // The service code commits both on focus loss and on Enter; onServiceCodeChanged skips the
        // write when the text equals the computed code.
        jTextFieldServiceCode.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusLost(FocusEvent evt) {
                onServiceCodeFocusLost(evt);
            }
        });

        jTextFieldServiceCode.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onServiceCodeChanged(evt);
            }
        });

        // Train-data panel: labels in one column and their editors in a second, then the
        // sub-editor buttons, with Save pushed to the bottom by a flexible gap.
        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel5Layout.createSequentialGroup().addContainerGap()
                    .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jButtonPeriodicita, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonComposizioni, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonMicro, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel5Layout.createSequentialGroup()
                            .addComponent(jButtonUpdateTT, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jButtonUpdateMRT, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(jPanel5Layout.createSequentialGroup()
                            .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabelCollezione, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabelTrainComment, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabelGestore, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabelCategoria, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE))
                                .addComponent(jLabelColor)
                                .addComponent(jButtonSalva)
                                .addComponent(jLabelServiceCode))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jComboGestore, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jComboClassifica, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jComboBoxCollezione, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jTextDescrizioneTreno)
                                .addGroup(GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
                                    .addComponent(jPanelColor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jButtonRemoveColor, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE))
                                .addComponent(jTextFieldServiceCode))
                            .addGap(2, 2, 2)))
                    .addContainerGap()));
        jPanel5Layout.setVerticalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel5Layout.createSequentialGroup().addContainerGap()
                    .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelCategoria)
                        .addComponent(jComboClassifica, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelGestore)
                        .addComponent(jComboGestore, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelTrainComment)
                        .addComponent(jTextDescrizioneTreno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelServiceCode)
                        .addComponent(jTextFieldServiceCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jComboBoxCollezione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelCollezione))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                        .addComponent(jButtonRemoveColor, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addComponent(jPanelColor, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabelColor, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(jButtonComposizioni)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButtonPeriodicita)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButtonMicro)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonUpdateTT)
                        .addComponent(jButtonUpdateMRT))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonSalva)
                    .addContainerGap()));
        jPanel7.add(jPanel5);

        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jCheckBoxAttivo.setText("jCheckBox1");
        // Clicks call onActiveChanged, which writes the flag and puts the box back on failure.
        jCheckBoxAttivo.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onActiveChanged(evt);
            }
        });

        jCheckBoxEditOre.setText("jCheckBox1");
        // An item listener, so the model flag follows the box on both selection and deselection.
        jCheckBoxEditOre.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                onEditHoursChanged(evt);
            }
        });

        jLabelDirezioneCambiamenti.setText("jLabelDirezioneCambiamenti");
        buttonGroup1.add(jRadioButtonDirezioneSu);
        jRadioButtonDirezioneSu.setText("jRadioButtonDirezioneSU");
        buttonGroup1.add(jRadioButtonDirezioneGiu);
        // Downward propagation is the initial choice; only the down radio has a listener, and it
        // changes state whenever the pair switches, so onDirectionChanged sees every switch.
        jRadioButtonDirezioneGiu.setSelected(true);
        jRadioButtonDirezioneGiu.setText("jRadioButtonDirezioneGiu");
        jRadioButtonDirezioneGiu.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                onDirectionChanged(evt);
            }
        });

        buttonGroupArcoLinea.add(jRadioButtonArchi);
        jRadioButtonArchi.setText("jRadioButton1");
        jRadioButtonArchi.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                onViewModeChanged(evt);
            }
        });

        buttonGroupArcoLinea.add(jRadioButtonLinea);
        // Line view is selected at start, so the first onViewModeChanged call builds the per-line
        // columns.
        jRadioButtonLinea.setSelected(true);
        jRadioButtonLinea.setText("jRadioButton2");
        jCheckBoxAllungamentiCalcolati.setText("jCheckBox1");
        jCheckBoxAllungamentiCalcolati.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onAllungamentiChanged(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup().addContainerGap()
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jCheckBoxAttivo, GroupLayout.DEFAULT_SIZE, 268, Short.MAX_VALUE)
                        .addComponent(jSeparator1)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jCheckBoxEditOre)
                                .addComponent(jCheckBoxAllungamentiCalcolati)
                                .addComponent(jRadioButtonDirezioneGiu)
                                .addComponent(jRadioButtonDirezioneSu)
                                .addComponent(jLabelDirezioneCambiamenti)
                                .addComponent(jRadioButtonArchi)
                                .addComponent(jRadioButtonLinea))
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap()));
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup().addContainerGap()
                    .addComponent(jCheckBoxAttivo)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jCheckBoxEditOre)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jCheckBoxAllungamentiCalcolati)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabelDirezioneCambiamenti)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jRadioButtonDirezioneSu)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jRadioButtonDirezioneGiu)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 5, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jRadioButtonArchi)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jRadioButtonLinea)
                    .addContainerGap(93, Short.MAX_VALUE)));
        jPanel7.add(jPanel2);

        jPanel4.setBorder(BorderFactory.createEtchedBorder());
        jLabelTotaleAllungamenti.setText("jLabel2");
        // Display-only statistics fields: neither editable nor enabled.
        jTextTotaleAllungamenti.setEditable(false);
        jTextTotaleAllungamenti.setEnabled(false);
        // Style 3 is bold plus italic, at size 11.
        jLabelStatistics.setFont(new Font("Tahoma", 3, 11));
        jLabelStatistics.setText("stats");
        jLabelQuestionMark.setBackground(new Color(51, 51, 255));
        jLabelQuestionMark.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelQuestionMark.setText("?");
        // Four rows of label and field pairs: commercial speed, total running time, minimum
        // running time and minimum stop time.
        jPanel3.setLayout(new GridLayout(4, 2, 2, 5));

        jLabelVCommerciale.setText("v comm");
        jPanel3.add(jLabelVCommerciale);

        jTextVCommerciale.setEditable(false);
        jTextVCommerciale.setEnabled(false);
        jPanel3.add(jTextVCommerciale);

        jLabelTDPTotale.setText("tot rt");
        jPanel3.add(jLabelTDPTotale);

        jTextTDPTotale.setEditable(false);
        jTextTDPTotale.setEnabled(false);
        jPanel3.add(jTextTDPTotale);

        jLabelMRT.setText("mrt");
        jPanel3.add(jLabelMRT);

        jTextFieldMRT.setEnabled(false);
        jPanel3.add(jTextFieldMRT);

        jLabelMST.setText("mst");
        jPanel3.add(jLabelMST);

        jTextFieldMST.setEnabled(false);
        jPanel3.add(jTextFieldMST);

        jLabelTime.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelTime.setText("T");
        jLabelPercentage.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelPercentage.setText("%");
        jTextAllungamentoPercentuale.setEnabled(false);
        jLabelTotaleAllungamentiS.setText("jLabel1");
        jTextTotaleAllungamentiS.setEnabled(false);
        jTextAllungamentoPercentualeS.setEnabled(false);
        jLabelTotaleAllungamentiP.setText("jLabel3");
        jTextTotaleAllungamentiP.setEnabled(false);
        jTextAllungamentoPercentualeP.setEnabled(false);
        buttonGroupAllungamentiPercentuali.add(jRadioButtonAllungamentoSuTotale);
        jRadioButtonAllungamentoSuTotale.setText("tot");
        jRadioButtonAllungamentoSuTotale.setHorizontalAlignment(SwingConstants.TRAILING);
        jRadioButtonAllungamentoSuTotale.setHorizontalTextPosition(SwingConstants.LEADING);
        // Both percentage-base radios have listeners calling updateTotali, so one switch runs it
        // twice, once for the deselected and once for the selected button.
        jRadioButtonAllungamentoSuTotale.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                onDirectionItem(evt);
            }
        });

        buttonGroupAllungamentiPercentuali.add(jRadioButtonAllungamentoSuMinimo);
        // Percentages on the minimum running time is the initial choice.
        jRadioButtonAllungamentoSuMinimo.setSelected(true);
        jRadioButtonAllungamentoSuMinimo.setText("min");
        jRadioButtonAllungamentoSuMinimo.setHorizontalAlignment(SwingConstants.TRAILING);
        jRadioButtonAllungamentoSuMinimo.setHorizontalTextPosition(SwingConstants.LEADING);
        jRadioButtonAllungamentoSuMinimo.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                onDirectionItemAlt(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                            .addGap(0, 0, Short.MAX_VALUE)
                            .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jRadioButtonAllungamentoSuMinimo)
                                .addComponent(jRadioButtonAllungamentoSuTotale)))
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addGap(8, 8, 8)
                            .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, 246, Short.MAX_VALUE)
                                .addGroup(jPanel4Layout.createSequentialGroup()
                                    .addComponent(jLabelStatistics)
                                    .addGap(18, 18, 18)
                                    .addComponent(jLabelQuestionMark)
                                    .addGap(0, 0, Short.MAX_VALUE))
                                .addGroup(jPanel4Layout.createSequentialGroup()
                                    .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                        .addComponent(jLabelTotaleAllungamentiP, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jLabelTotaleAllungamentiS, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jLabelTotaleAllungamenti, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel4Layout.createSequentialGroup()
                                            .addComponent(jLabelTime, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(jLabelPercentage, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGroup(jPanel4Layout.createSequentialGroup()
                                            .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jTextTotaleAllungamentiP)
                                                .addComponent(jTextTotaleAllungamentiS)
                                                .addComponent(jTextTotaleAllungamenti, GroupLayout.Alignment.TRAILING))
                                            .addGap(10, 10, 10)
                                            .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jTextAllungamentoPercentuale)
                                                .addComponent(jTextAllungamentoPercentualeS)
                                                .addComponent(jTextAllungamentoPercentualeP))))))))
                    .addContainerGap()));
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addGap(8, 8, 8)
                    .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelQuestionMark, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelStatistics, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE))
                    .addGap(8, 8, 8)
                    .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelPercentage)
                        .addComponent(jLabelTime))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelTotaleAllungamenti)
                        .addComponent(jTextTotaleAllungamenti, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jTextAllungamentoPercentuale, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelTotaleAllungamentiS)
                        .addComponent(jTextTotaleAllungamentiS, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jTextAllungamentoPercentualeS, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelTotaleAllungamentiP)
                        .addComponent(jTextTotaleAllungamentiP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jTextAllungamentoPercentualeP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jRadioButtonAllungamentoSuTotale)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jRadioButtonAllungamentoSuMinimo)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jPanel7.add(jPanel4);

        jButtonCreaOrarioPubblicato.setText("jButton1");
        // The publish-timetable button opens the rounding dialog through shiftTimes.
        jButtonCreaOrarioPubblicato.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                shiftTimes(evt);
            }
        });

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
                jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel6Layout.createSequentialGroup().addContainerGap()
                    .addComponent(jButtonCreaOrarioPubblicato, GroupLayout.DEFAULT_SIZE, 248, Short.MAX_VALUE)
                    .addContainerGap()));
        jPanel6Layout.setVerticalGroup(
                jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel6Layout.createSequentialGroup().addContainerGap()
                    .addComponent(jButtonCreaOrarioPubblicato)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jPanel7.add(jPanel6);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // jPanel1 only frames jPanel7 with container gaps and an etched border.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup().addContainerGap()
                    .addComponent(jPanel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addContainerGap()));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup().addContainerGap()
                    .addComponent(jPanel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addContainerGap()));
        jButtonNuovoPassaggioLinea.setText("jButton1");
        jButtonNuovoPassaggioLinea.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                addPassageAtLine(evt);
            }
        });

        jButtonRimuoviPrimoPassaggio.setText("jButton1");
        jButtonRimuoviPrimoPassaggio.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                removeFirstPassage(evt);
            }
        });

        jButtonNuovoPassaggioInizio.setText("jButton1");
        jButtonNuovoPassaggioInizio.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                addPassageAtStart(evt);
            }
        });

        // The deviation button opens the route dialog between the first and last selected rows.
        jButtonDeviazioni.setText("jButton1");
        jButtonDeviazioni.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                interpolateTransits(evt);
            }
        });

        jButtonSRT.setText("SRT");
        jButtonSRT.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                openSrtFrame(evt);
            }
        });

        jButtonPushPath.setText("pp");
        jButtonPushPath.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                openLocationsPath(evt);
            }
        });

        // Content pane: table on top, the row of passage buttons below it with flexible gaps
        // around the push-path button, and jPanel1 at the bottom.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jButtonNuovoPassaggioFine)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jButtonNuovoPassaggioLinea)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jButtonRimuoviUltimoPassaggio)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jButtonDeviazioni)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jButtonSRT)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonPushPath)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonNuovoPassaggioInizio)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jButtonRimuoviPrimoPassaggio)))
                    .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap()
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 211, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonNuovoPassaggioFine)
                        .addComponent(jButtonNuovoPassaggioLinea)
                        .addComponent(jButtonRimuoviUltimoPassaggio)
                        .addComponent(jButtonRimuoviPrimoPassaggio)
                        .addComponent(jButtonNuovoPassaggioInizio)
                        .addComponent(jButtonDeviazioni)
                        .addComponent(jButtonSRT)
                        .addComponent(jButtonPushPath))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap()));
        // pack sizes the frame from preferred sizes; the full constructor then overrides the
        // bounds with the stored placement.
        pack();
    }

    /*
     * Da keyboard shortcut, muove la selezione su o giù saltando le righe non editabili
     * @param direction true=giù, false=su
     */
    final void moveSelection(boolean direction, int columnCode) {
        // Moves the selection to the next row, in the given direction, whose cell in model column
        // columnCode is editable, and scrolls it into view. Downward from row 2 with rows 3 and 4
        // locked and row 5 editable, the target is 5; if no later row is editable the scan runs
        // past the end and the target is clamped to the last row. Upward mirrors this and clamps
        // to row 0.
        int targetRow, startRow;

        if (direction) {
            // muove in basso
            targetRow = startRow = jTableT.getSelectedRow();

            // A row already at the end is not advanced, and the scan then tests that same row.
            if (targetRow < ottm.getRowCount() - 1) {
                targetRow++;
            }

            while (targetRow < ottm.getRowCount()) {
                if (ottm.isCellEditable(targetRow, columnCode)) {
                    break;
                }
                targetRow++;

            }

            // controlla di non essere andato out of bounds
            if (targetRow >= ottm.getRowCount()) {
                targetRow = ottm.getRowCount() - 1;
            }


        } else {
            // muove in alto
            targetRow = startRow = jTableT.getSelectedRow();


            if (targetRow > 0) {
                targetRow--;
            }

            while (targetRow >= 0) {
                if (ottm.isCellEditable(targetRow, columnCode)) {
                    break;
                }
                targetRow--;

            }
            if (targetRow < 0) {
                targetRow = 0;
            }


        }


        // seleziona riga
        jTableT.setRowSelectionInterval(targetRow, targetRow);
        // getCellRect of column 0 gives the row's rectangle, so scrolling brings the row into
        // view.
        jTableT.scrollRectToVisible(new Rectangle(jTableT.getCellRect(targetRow, 0, true)));


    }

    /**
     * Seleziona la riga numero n (numerata a partire da 1)
     */
    public void selectRow(int rowNum) {

        // seleziona riga
        jTableT.setRowSelectionInterval(rowNum - 1, rowNum - 1);
        // rowNum counts from 1, so selectRow(3) selects and reveals table row 2.
        jTableT.scrollRectToVisible(new Rectangle(jTableT.getCellRect(rowNum - 1, 0, true)));


    }

    /**
     * Evento aggiunta passaggio fine
     */
    void addPassageAtEnd(ActionEvent ae) {

        // se disattivato esce
        if (!trenoBase.scenario.editabile) {
            // Button or shortcut events in a read-only scenario, or while another window is
            // active, do nothing.
            return;
        }

        // se la finestra non è attiva non fa niente
        if (!isActive()) {
            return;
        }

        try {
            // aggiunge passaggio
            interfacciaOrario.getTreni().aggiungiPassaggioFine(idTrenoCorrente);
            // After the passage is appended, the view is asked to jump to the bottom, where the
            // new row is.
            this.verticalScrollAdjustmentListener.scrollTo(ScrollPosition.BOTTOM);
        } catch (ErroreFamigliaNonValida ccnv) {
            // ErroreFamigliaNonValida is reported in a warning dialog with the exception message.
            Dialogs.showMessageWithType(this, ccnv.getMessage(), "", JOptionPane.WARNING_MESSAGE);
        }

    } // evento addPassageAtEnd

    /* Rimozione dell'ultimo passaggio */
    void removeLastPassage(ActionEvent ae) {

        // se disattivato esce
        if (!trenoBase.scenario.editabile) {
            return;
        }

        // se la finestra non è attiva non fa niente
        if (!isActive()) {
            return;
        }


        try {

            // rimuove il passaggio
            interfacciaOrario.getTreni().rimuoviUltimoPassaggio(idTrenoCorrente);

        } catch (ErroreFamigliaNonValida ccnv) {
            Dialogs.showMessageWithType(this, ccnv.getMessage(), "", JOptionPane.WARNING_MESSAGE);
        }

    } // evento removeLastPassage

    /**
     * Chiude la finestra; se il treno è troppo corto o ha nomi non validi chiede conferma e lo elimina
     */
    public boolean confirmClose() {

        // controlla se il treno esiste ed è troppo corto
        boolean troppoCorto = false;


        // A train that still exists but has at most one path entry counts as too short; a train
        // already gone does not.
        if (interfacciaOrario.esisteTreno(idTrenoCorrente) && interfacciaOrario.getTreni().getPercorso(idTrenoCorrente).size() <= 1) {
            troppoCorto = true;
        }

        // Names are checked only for trains long enough, so at most one of the two dialogs is
        // shown.
        boolean nomeInvalido = !troppoCorto && !allNamesValid();

        if (troppoCorto || nomeInvalido) {
            String code1;
            String code2;
            if (troppoCorto) {
                code1 = "EditorOrario.trenoTroppoCortoTitolo";
                code2 = "EditorOrario.trenoTroppoCortoMessaggioChiudi";
            } else {
                code1 = "EditorOrario.nomeTrenoInvalidoTitolo";
                code2 = "EditorOrario.nomeTrenoInvalidoMessaggioChiudi";
            }
            // Any answer other than CANCEL_RESULT deletes the train before the window closes.
            int ris = Dialogs.askYesNo(this, testi.getString(code2), testi.getString(code1), Dialogs.INPUT_TYPE);

            // Returning false keeps the window open, since DO_NOTHING_ON_CLOSE left closing to
            // this method.
            if (ris == Dialogs.CANCEL_RESULT) {
                // ha risposto no, esce
                return false;
            } else {
                // elimina il treno corrente
                Set<TrenoRiferimento> trainIds = new HashSet<>();
                // Only the current train is removed; blockRefresh is set around the removal so
                // that a dataRefreshed call arriving meanwhile returns at once rather than finding
                // the train gone and calling close again.
                trainIds.add(idTrenoCorrente);
                try {

                    // blocca il refresh
                    blockRefresh = true;

                    // rimuove treno
                    interfacciaOrario.getTreni().rimuoviTreni(trainIds);

                    // sblocca il refresh
                    blockRefresh = false;

                } catch (ErroreFamigliaNonValida ccnv) {
                    Dialogs.showMessage(this, ccnv.getMessage(), JOptionPane.WARNING_MESSAGE);
                }

            }
        }


        // memorizza dimensioni finestra
        Map mappa = trenoBase.getScenarioData("EditorOrario");
        // Window bounds, column order and widths go into the same scenario area the constructor
        // reads, so the next editor opens with this layout.
        WindowPlacement.saveWindowState(this, mappa);
        // memorizza l'ordine delle colonne
        mappingTreni = columnModel.saveLayout();
        // memorizza la larghezza delle colonne
        larghezzaColTreni = new HashMap<>();
        // Widths are stored by column position over getColumnCount2(true), the same indexing
        // onViewModeChanged uses to restore them.
        for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
            larghezzaColTreni.put(i, columnModel.getColumnAt(i, true).getWidth());
        }
        mappa.put("larghezzaColTreni", larghezzaColTreni);
        mappa.put("mappingTreni", mappingTreni);


        // Hiding, disposing, telling trenoBase and unregistering from TimetableFactory come after
        // the layout has been read from the still-live column model.
        setVisible(false);

        // dispose
        this.dispose();

        // richiama chiusura
        trenoBase.removeTrainPanel(idTrenoCorrente);

        // De-registra se stesso dal TimetableFactory
        TimetableFactory.unregisterWindow(this);


        // Returns true once the window has been disposed and unregistered.
        return true;
    }

    /**
     * Evento apertura editor della composizione
     */
    void openCompositionEditor(ActionEvent ae) {

        // se disattivato esce
        if (!jButtonComposizioni.isEnabled()) {
            return;
        }

        // se la finestra non è attiva non fa niente
        if (!isActive()) {
            return;
        }

        // se il percorso è vuoto esce
        if (ottm.percorso.isEmpty()) {
            // With an empty path a warning is shown; otherwise a new composition editor is created
            // on each call, and the field keeps the latest one so dataRefreshed can close it when
            // the train disappears.
            Dialogs.showMessageWithType(this, testi.getString("EditorOrario.percorsoVuoto"), testi.getString("EditorOrario.errore"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // crea editor cambio composizione per il treno
        editorCambioComposizione = new CompositionChangeEditor(testi, trenoBase, ottm.tipoCodice, idTrenoCorrente);

        // mostra
        editorCambioComposizione.setVisible(true);


        // esce
        return;
    }

    /**
     * Evento apertura editor periodicità
     */
    void showPeriodicityEditor(ActionEvent ae) {

        // se disattivato esce
        if (!jButtonComposizioni.isEnabled()) {
            return;
        }

        // se la finestra non è attiva non fa niente
        if (!isActive()) {
            return;
        }

        // se il percorso è vuoto esce
        if (ottm.percorso.isEmpty()) {
            // An empty path returns without a message; otherwise one periodicity editor is reused
            // while displayable and recreated after it has been disposed.
            return;
        }

        // testa se esiste
        if (editorPeriodicita == null || !editorPeriodicita.isDisplayable()) {
            // crea editor periodicità treno
            editorPeriodicita = new PeriodicitaEditor2(trenoBase, testi, idTrenoCorrente, ottm.tipoCodice.getID());
        }

        // mostra
        editorPeriodicita.setVisible(true);

        // esce
        return;
    }

    /**
     * Evento cambio direzione di applicazione delle modifiche
     */
    void onDirectionChanged(ItemEvent evt) {
        // Copies the radio state into the model flag; reloadFromTrain calls it with null to resync
        // the flag.
        ottm.direzioneModificaGiu = jRadioButtonDirezioneGiu.isSelected();

    } // evento onDirectionChanged

    /**
     * Evento abilitazione della modifica degli orari
     */
    void onEditHoursChanged(ItemEvent evt) {
        // Copies the checkbox into ottm.editaOre on each state change.
        ottm.editaOre = jCheckBoxEditOre.isSelected();

    }

    /**
     * Evento di salvataggio
     */
    void onSave(ActionEvent ae) {
        // chiama salvataggio
        save();

    }

    /**
     * Evento aggiunta passaggio linea
     */
    final void addPassageAtLine(ActionEvent ae) {

        // se disattivato esce
        if (!trenoBase.scenario.editabile) {
            return;
        }

        // se la finestra non è attiva non fa niente
        if (!isActive()) {
            return;
        }

        try {

            // aggiunge passaggio
            interfacciaOrario.getTreni().aggiungiPassaggioLinea(idTrenoCorrente);
            // The view is scrolled to the bottom after the line passage is added, as in
            // addPassageAtEnd.
            verticalScrollAdjustmentListener.scrollTo(ScrollPosition.BOTTOM);


        } catch (ErroreFamigliaNonValida ccnv) {
            Dialogs.showMessageWithType(this, ccnv.getMessage(), "", JOptionPane.WARNING_MESSAGE);
        }

    } // evento addPassageAtLine

    /**
     * Evento chiusura finestra
     */
    void confirmClose(WindowEvent evt) {
        // The boolean result is dropped; a refused close simply leaves the window open.
        confirmClose();

    }

    /**
     * Evento di arrotondamento degli orari di arrivo e partenza
     */
    final void shiftTimes(ActionEvent ae) {

        // apre dialog di arrotondamento
        RoundingDialog rd = new RoundingDialog(this, testi);
        // Times are changed only when rd.ok is true once the dialog has returned.
        rd.setVisible(true);

        // controlla conferma
        if (rd.ok) {

            // One try covers the whole loop, so the first failure stops the loop for the remaining
            // passages.
            try {

                // per ogni locazione del percorso
                for (DatiPercorsoLocalita datiFermata : ottm.percorso) {

                    // se c'è cambia tempo arrivo
                    if (datiFermata.oraArrivo == null) {
                        // A missing arrival is written back as null, so empty times stay empty;
                        // present ones are replaced by rd.roundValue of the old value, and
                        // departures follow the same rule.
                        interfacciaOrario.getTreni().setOraArrivo(idTrenoCorrente, datiFermata.passaggio, (Integer) null);
                    } else {
                        interfacciaOrario.getTreni().setOraArrivo(idTrenoCorrente, datiFermata.passaggio, true, rd.roundValue(datiFermata.oraArrivo));
                    }

                    // se c'è cambia tempo partenza
                    if (datiFermata.oraPartenza == null) {
                        interfacciaOrario.getTreni().setOraPartenza(idTrenoCorrente, datiFermata.passaggio, (Integer) null);
                    } else {
                        interfacciaOrario.getTreni().setOraPartenza(idTrenoCorrente, datiFermata.passaggio, true, rd.roundValue(datiFermata.oraPartenza));
                    }

                }

            } catch (ErroreFamigliaNonValida ccnv) {
                Dialogs.showMessageWithType(this, ccnv.getMessage(), "", JOptionPane.WARNING_MESSAGE);
            }

        }

    } // evento shiftTimes

    /**
     * Evento remove first passage
     */
    final void removeFirstPassage(ActionEvent ae) {

        // se disattivato esce
        if (!trenoBase.scenario.editabile) {
            return;
        }

        // se la finestra non è attiva non fa niente
        if (!isActive()) {
            return;
        }

        try {

            // rimuove il passaggio
            interfacciaOrario.getTreni().rimuoviPrimoPassaggio(idTrenoCorrente);


        } catch (ErroreFamigliaNonValida ccnv) {
            Dialogs.showMessageWithType(this, ccnv.getMessage(), "", JOptionPane.WARNING_MESSAGE);
        }

    } // evento removeFirstPassage

    /**
     * Evento aggiunta passaggio
     */
    final void addPassageAtStart(ActionEvent ae) {

        // se disattivato esce
        if (!trenoBase.scenario.editabile) {
            return;
        }

        // se la finestra non è attiva non fa niente
        if (!isActive()) {
            return;
        }

        try {

            // aggiunge passaggio
            interfacciaOrario.getTreni().aggiungiPassaggioInizio(idTrenoCorrente);
            // Scrolls to the top, where the prepended passage appears.
            this.verticalScrollAdjustmentListener.scrollTo(ScrollPosition.TOP);

        } catch (ErroreFamigliaNonValida ccnv) {
            Dialogs.showMessageWithType(this, ccnv.getMessage(), "", JOptionPane.WARNING_MESSAGE);
        }

    } // evento addPassageAtStart

    /**
     * Evento di cambio della visualizzazione per archi o per linee
     */
    void onViewModeChanged(ItemEvent evt) {

        // se eventi abilitati salva ordine colonne
        if (caricato) {

            // memorizza l'ordine delle colonne
            mappingTreni = columnModel.saveLayout();

            // memorizza la larghezza delle colonne
            larghezzaColTreni = new HashMap<>();
            // After startup, the current order and widths are captured before the structure change
            // rebuilds the columns, so the layout carries over the switch.
            for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
                larghezzaColTreni.put(i, columnModel.getColumnAt(i, true).getWidth());
            }

        }

        // setta opzioni per il rendering
        ottm.mostraArchi = jRadioButtonArchi.isSelected();
        // After the structure change the cell editors are assigned again to the current columns.
        ottm.fireTableStructureChanged();

        // crea model per il combobox e il cell editor
        AutoComboBox m = new AutoComboBox(new LinkedList<String>());
        // One shared auto-complete editor serves view columns 0, 2, 3, 4 and 7, and the model
        // receives it as listener.
        AutoComboCellEditor ce = new AutoComboCellEditor(m);

        // setta i cell editor alle colonne
        jTableT.getColumnModel().getColumn(0).setCellEditor(ce);
        jTableT.getColumnModel().getColumn(2).setCellEditor(ce);
        jTableT.getColumnModel().getColumn(3).setCellEditor(ce);
        jTableT.getColumnModel().getColumn(4).setCellEditor(ce);
        jTableT.getColumnModel().getColumn(7).setCellEditor(ce);

        // registra il listener
        ottm.setListener(ce);

        // mappa le colonne con larghezze e posizioni
        if (larghezzaColTreni != null && mappingTreni != null) {

            // scambia la colonna arco/linea
            Integer oridx = mappingTreni.remove(testi.getString("EditorOrario.arcoC"));
            // The arc and line columns share one slot: both names are removed from the saved
            // layout and only the name for the current view mode is put back before restoreLayout.
            Integer idxarc = mappingTreni.remove(testi.getString("EditorOrario.lineaC"));
            if (oridx == null) {
                oridx = null;
            } else {
                idxarc = oridx;
            }
            if (ottm.mostraArchi) {
                mappingTreni.put(testi.getString("EditorOrario.arcoC"), idxarc);
            } else {
                mappingTreni.put(testi.getString("EditorOrario.lineaC"), oridx);
            }

            // ripristina l'ordine delle colonne
            try {
                // Any exception from restoring is caught and ignored, leaving the columns as just
                // built.
                columnModel.restoreLayout(mappingTreni);

                // ripristina la larghezza delle colonne
                for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
                    // Widths are looked up by position, as captured above and in confirmClose.
                    columnModel.getColumnAt(i, true).setPreferredWidth(larghezzaColTreni.get(i));
                }
            } catch (Exception e) {
            }

        }

    } // evento onViewModeChanged

    /**
     * Evento deviazione del percorso tra la prima e l'ultima riga selezionata
     *
     */
    final void interpolateTransits(ActionEvent ae1) {

        // servono almeno due righe selezionate
        int[] rows = jTableT.getSelectedRows();

        // At least two selected rows are needed; only the first and the last of them are used,
        // rows in between do not matter.
        if (rows.length < 2) {
            return;
        }

        int idx1 = rows[0];
        int idx2 = rows[rows.length - 1];

        DatiPercorsoLocalita stop1 = ottm.percorso.get(idx1);
        DatiPercorsoLocalita stop2 = ottm.percorso.get(idx2);

        // apre dialog di scelta del percorso
        InterpolationDialog id = new InterpolationDialog(this, stop1.idLocalita, stop2.idLocalita, interfacciaOrario.getRete().getLocalita(), ottm.mappaArchiUscenti, interfacciaOrario.getRete().getArchi(), ottm.tipoCodice);
        id.setVisible(true);

        // A null route means the dialog was closed without a choice.
        if (id.getSelectedRoute() == null) {
            return;
        }

        // applica la deviazione
        try {
            // The path between the two passages is replaced by the chosen route; family, rank and
            // matching errors all end in the same warning dialog.
            interfacciaOrario.getTreni().deviaPercorso(idTrenoCorrente, stop1.passaggio, stop2.passaggio, id.getSelectedRoute());
            ottm.fireTableDataChanged();
        } catch (ErroreFamigliaNonValida | ErroreRango | TrenoCorrispondenzaException ccnv) {
            Dialogs.showMessageWithType(this, ccnv.getMessage(), "", JOptionPane.WARNING_MESSAGE);
        }


    } // evento interpolateTransits

    /**
     * Evento attivazione/disattivazione del treno
     *
     */
    final void onActiveChanged(ActionEvent ae1) {

        // se eventi disabilitati esce
        if (!caricato) {
            return;
        }
        // caricato is cleared while the change is applied, so events fired meanwhile are ignored,
        // and set again at the end.
        caricato = false;


        // attiva
        try {
            // On failure the checkbox is put back to the stored value, which would fire another
            // event if caricato were still true.
            interfacciaOrario.getTreni().setAttivo(idTrenoCorrente, jCheckBoxAttivo.isSelected());
        } catch (ErroreParametro | ErroreFamigliaNonValida ccnv) {
            // mostra eccezione
            Dialogs.showMessageWithType(this, ccnv.getMessage(), "", JOptionPane.WARNING_MESSAGE);

            // reset
            jCheckBoxAttivo.setSelected((interfacciaOrario.getTreni().isAttivo(idTrenoCorrente)));


        }
        caricato = true;
    } // evento onActiveChanged

    /**
     * Evento perdita del focus nella text della descrizione
     *
     */
    void onDescriptionFocusLost(FocusEvent evt) {

        // se eventi disabilitati esce
        if (!caricato) {
            return;
        }
        caricato = false;

        // setta la nuova descrizione
        String nuovaDescrizione = jTextDescrizioneTreno.getText();

        try {
            // The whole text is written on each focus loss, even when unchanged.
            interfacciaOrario.getTreni().setDescrizione(idTrenoCorrente, nuovaDescrizione);
        } catch (ErroreFamigliaNonValida ccnv) {
            // visualizza messaggio
            Dialogs.showMessageWithType(this, ccnv.getMessage(), "", JOptionPane.WARNING_MESSAGE);

        }

        caricato = true;
    } // evento onDescriptionFocusLost

    /**
     * Evento di modifica della categoria
     *
     */
    final void onCategoryChanged(ActionEvent ae1) {

        // se eventi disabilitati esce
        if (!caricato) {
            return;
        }

        // se seleziona null esce
        if (jComboClassifica.getSelectedItem() == null) {
            // A null selection, as in an empty combo, is skipped.
            return;
        }

        caricato = false;

        // cerca l'id della categoria selezionata
        final String testo = jComboClassifica.getSelectedItem().toString();
        // Categories are matched by their description for the current code type; if several share
        // the text the last one wins, and if none matches idCat stays null and null is passed to
        // setCategoria.
        Integer idCat = null;

        // scansiona tutte le categorie
        for (IDatiCategoriaTreno classifica : interfacciaOrario.getAnagrafiche().getCategorieTreno().getLista()) {
            // se la descrizione corrisponde
            final String desc = classifica.getDescrizione(ottm.tipoCodice);
            if (desc != null && desc.equals(testo)) {
                idCat = classifica.getID();
            }
        }

        // setta la nuova categoria
        try {
            interfacciaOrario.getTreni().setCategoria(idTrenoCorrente, idCat);
        } catch (ErroreFamigliaNonValida ccnv) {
            // visualizza messaggio
            Dialogs.showMessageWithType(this, ccnv.getMessage(), "", JOptionPane.WARNING_MESSAGE);

        }

        caricato = true;
    } // evento onCategoryChanged

    /**
     * Evento di modifica del gestore ferroviario
     *
     */
    final void onManagerChanged(ActionEvent ae1) {

        // se eventi disabilitati esce
        if (!caricato) {
            return;
        }

        // se seleziona null esce
        if (jComboGestore.getSelectedItem() == null) {
            return;
        }

        caricato = false;

        // cerca l'id del gestore corrispondente al nome nel combo
        String testo = jComboGestore.getSelectedItem().toString();
        // The selected text, including the blank first entry, is turned into an id by datiGestori
        // for the current code type, and that id is written as returned.
        Integer idGestore = datiGestori.getId(ottm.tipoCodice.getID(), testo);

        // setta il nuovo gestore ferroviario
        try {
            interfacciaOrario.getTreni().setGestore(idTrenoCorrente, idGestore);
        } catch (ErroreFamigliaNonValida ccnv) {
            // visualizza messaggio
            Dialogs.showMessageWithType(this, ccnv.getMessage(), "", JOptionPane.WARNING_MESSAGE);

        }

        caricato = true;
    } // evento onManagerChanged

    /**
     * Evento di modifica della collezione
     *
     */
    final void onCollectionChanged(ActionEvent ae1) {

        // se eventi disabilitati esce
        if (!caricato) {
            return;
        }

        // se seleziona null esce
        if (jComboBoxCollezione.getSelectedItem() == null) {
            return;
        }

        // Each collection whose description equals the selected text is passed to setCollezione,
        // so duplicate descriptions lead to one call per match.
        try {
            for (DatiCollezione c : interfacciaOrario.getCompositionStore().getCollections().values()) {
                if (c.descrizione.equals(jComboBoxCollezione.getSelectedItem().toString())) {
                    interfacciaOrario.getTreni().setCollezione(idTrenoCorrente, c.idCollezione);
                }
            }

        } catch (ErroreFamigliaNonValida ccnv) {
            // visualizza messaggio
            Dialogs.showMessageWithType(this, ccnv.getMessage(), "", JOptionPane.WARNING_MESSAGE);

        }

    } // evento onCollectionChanged

    /**
     * Apre la finestra dei sectional running times del treno
     */
    final void openSrtFrame(ActionEvent ae1) {

        // se non creato crea
        if (srtFrame == null) {
            // Built with the model's lines at the first call; later calls only make the same frame
            // visible again.
            srtFrame = new SectionalRunningTimesFrame(trenoBase, interfacciaOrario, idTrenoCorrente, ottm.tipoCodice, ottm.getLinee());
        }

        // rende visibile
        srtFrame.setVisible(true);

    } // evento openSrtFrame

    /**
     * Evento di click sulla tabella
     */
    void onTableMouse(MouseEvent evt) {

        // se era aperto nasconde
        if (jPopupMenuTF != null) {
            // Any click first hides both popups, so a popup left open disappears when the table is
            // clicked again.
            jPopupMenuTF.setVisible(false);
        }

        // se era aperto nasconde
        if (jPopupMenuInterpolazioni != null) {
            jPopupMenuInterpolazioni.setVisible(false);
        }

        // mouse button destro
        if (evt.getButton() == 3) {

            // righe selezionate e editabili nella colonna cliccata
            HashSet<Integer> righe = new HashSet<>();
            // Rows count when selected and editable in the clicked view column; a right click on a
            // column with no such row does nothing.
            int col = jTableT.columnAtPoint(evt.getPoint());
            for (int i = 0; i <= ottm.getRowCount(); i++) {
                if (jTableT.isRowSelected(i) && jTableT.isCellEditable(i, col)) {
                    righe.add(i);
                }
            }

            // se non c'è niente esce
            if (righe.isEmpty()) {
                return;
            }

            // apre popup solo su alcune colonne
            int idx = jTableT.convertColumnIndexToModel(col);

            // Popup di interpolazione
            if (idx == 0 && !righe.isEmpty()) {

                // se una delle righe selezionate è interpolata abilita il popup che elimina le interpolazioni
                boolean interpolazioneSelezionata = false;
                // se una delle righe selezionate è transito non interpolato abilita il popup che interpola
                boolean interpolazioneAbilitata = false;
                // Model column 0 opens the interpolation popup: the remove item appears when a
                // selected row is interpolated, the interpolate item when a selected row is a
                // transit not yet interpolated.
                for (int i : righe) {
                    DatiPercorsoLocalita dpl = interfacciaOrario.getTreni().getPercorso(idTrenoCorrente).get(i);
                    if (dpl.orarioInterpolato) {
                        interpolazioneSelezionata = true;
                    }
                    if (!dpl.orarioInterpolato && dpl.tipoPassaggio.isTransito()) {
                        interpolazioneAbilitata = true;
                    }
                }

                // se è stata trovata l'una o l'altra mostra il popup
                if (interpolazioneSelezionata || interpolazioneAbilitata) {

                    // apre il popup
                    jPopupMenuInterpolazioni.setVisible(true);
                    // Each item is shown only when some collected row suits it; with both kinds
                    // selected both items appear.
                    jMenuItemRimuoviInterpolazioni.setVisible(interpolazioneSelezionata);
                    jMenuItemInterpolaTransiti.setVisible(interpolazioneAbilitata);

                    // sposta il popup laddove è stato cliccato
                    jPopupMenuInterpolazioni.setLocation(evt.getLocationOnScreen());

                    // salva celle selezionate
                    righeSelezionateAlClick = righe;
                }

                // Column 0 does not fall through to the text prompt, even when no popup was shown.
                return;
            } // fine se interpolazioni

            // popup di fermata / transito
            if (idx == 4 && !righe.isEmpty()) {
                // Model column 4 opens the transit/stop popup at the click point; the chosen item
                // writes the localized type text into column 4 of the saved rows.
                jPopupMenuTF.setVisible(true);
                jPopupMenuTF.setLocation(evt.getLocationOnScreen());

                // salva celle selezionate
                righeSelezionateAlClick = righe;
                return;
            } // fine se popup fermata/transito

            // chiede un valore di testo
            String valoreTesto = Dialogs.askText(this, testi.getString("EditorOrario.inserimento"), "", Dialogs.QUESTION_MESSAGE_TYPE);

            // Any other column asks for one text and writes it to each collected row, with
            // notifications suspended around the loop; cancelling the prompt gives null and
            // changes nothing.
            if (valoreTesto != null) {

                // sospende le notifiche, indica l'inserimento in blocco
                interfacciaOrario.getNotifiche().sospendi();

                // per ogni riga scrivi il valore
                for (int i : righe) {
                    // Editability is checked again with the model column before each write.
                    if (ottm.isCellEditable(i, idx)) {
                        ottm.setValueAt(valoreTesto, i, idx);
                    }
                }

                // riattiva le notifiche
                interfacciaOrario.getNotifiche().riprendi();

            } // se c'era una text da inserire
        }

    } // evento onTableMouse

    /**
     * Rimuove il colore personalizzato al treno
     *
     */
    final void clearColor(ActionEvent ae2) {
        // passa un colore null per rimuovere il colore personalizzato
        try {
            // A null colour removes the custom one; any exception returns before the preview is
            // touched.
            interfacciaOrario.getTreni().setColore(idTrenoCorrente, (Color) null);

        } catch (Exception ccnv) {
            return;
        }

        // aggiorna l'anteprima del colore
        applyColorPreview(null);

    } // evento clearColor

    /**
     * Evento per cambio colore
     *
     */
    void chooseColor(MouseEvent evt) {

        // mostra la dialog per selezione colore
        Color col = JColorChooser.showDialog(this, testi.getString("EditorOrario.scegliColore"), interfacciaOrario.getTreni().getColore(idTrenoCorrente, false));

        // se è stato scelto un colore lo imposta
        if (col != null) {
            try {
                // Cancelling the chooser gives null and nothing is written; unlike clearColor,
                // this handler does not call applyColorPreview itself.
                interfacciaOrario.getTreni().setColore(idTrenoCorrente, col);
            } catch (ErroreFamigliaNonValida ccnv) {

            }
        }

    } // evento chooseColor

    /**
     * Writes the localized transit text into model column 4 of each row saved at the right click,
     * then hides the popup and forgets the rows so a later menu action cannot reuse them.
     */
    final void setTransitoType(ActionEvent evt) {

        // imposta il transito sulle righe selezionate
        if (righeSelezionateAlClick != null) {
            for (int i : righeSelezionateAlClick) {
                ottm.setValueAt(testi.getString("OrarioTrenoTableModel.transito"), i, 4);
            }
        }

        jPopupMenuTF.setVisible(false);
        righeSelezionateAlClick = null;
    }

    /**
     * Same as setTransitoType with the stop text; the rows come from the right click that opened
     * the popup.
     */
    final void setFermataType(ActionEvent evt) {

        // imposta la fermata sulle righe selezionate
        if (righeSelezionateAlClick != null) {
            for (int i : righeSelezionateAlClick) {
                ottm.setValueAt(testi.getString("OrarioTrenoTableModel.fermata"), i, 4);
            }
        }

        jPopupMenuTF.setVisible(false);
        righeSelezionateAlClick = null;
    }

    /**
     * Invia la porzione selezionata del percorso all'editor dei percorsi
     *
     */
    final void openLocationsPath(ActionEvent ae2) {

        // lista delle locazioni selezionate
        List<PathLocation> ldl = new ArrayList<>();

        // Selected rows are wrapped in PathLocation in selection order; an empty selection sends
        // an empty list to trenoBase.refreshPaths.
        for (int i : jTableT.getSelectedRows()) {
            ldl.add(new PathLocation(ottm.percorso.get(i)));
        }

        // aggiorna l'editor dei percorsi
        trenoBase.refreshPaths(ldl);

    } // evento openLocationsPath    

    /* cambio della base delle percentuali (sul totale) */
    void onDirectionItem(ItemEvent evt) {

        // aggiorna la tabella
        ottm.updateTotali();
        // updateTotali recomputes the totals with the newly selected percentage base.
        return;
    }

    /* cambio della base delle percentuali (sul minimo) */
    void onDirectionItemAlt(ItemEvent evt) {

        // aggiorna la tabella
        ottm.updateTotali();
        return;
    }

    /**
     * Removes interpolation from the saved rows by writing the bare 1-based passage number into
     * column 0, so row index 3 gets "4"; notifications are suspended for the loop.
     */
    final void numberPassages(ActionEvent ae1) {

        // rimuove l'interpolazione dalle righe selezionate scrivendo il solo numero di passaggio
        if (righeSelezionateAlClick != null && !righeSelezionateAlClick.isEmpty()) {

            // sospende le notifiche, indica l'inserimento in blocco
            interfacciaOrario.getNotifiche().sospendi();

            for (int i : righeSelezionateAlClick) {
                // scrivi il passaggio corrente
                ottm.setValueAt(i + 1 + "", i, 0);
            }
            // riattiva le notifiche
            interfacciaOrario.getNotifiche().riprendi();
        }

        jPopupMenuInterpolazioni.setVisible(false);
        righeSelezionateAlClick = null;
    }

    /**
     * Marks saved rows that are transits not yet interpolated by writing the passage number with a
     * " *" suffix into column 0, so row index 4 gets "5 *"; the type is rechecked because the
     * saved rows may mix kinds.
     */
    final void markTransits(ActionEvent ae1) {

        // marca come interpolati i transiti selezionati
        if (righeSelezionateAlClick != null && !righeSelezionateAlClick.isEmpty()) {

            // sospende le notifiche, indica l'inserimento in blocco
            interfacciaOrario.getNotifiche().sospendi();

            for (int i : righeSelezionateAlClick) {
                // solo per i transiti non già interpolati
                DatiPercorsoLocalita dpl = interfacciaOrario.getTreni().getPercorso(idTrenoCorrente).get(i);
                if (!dpl.orarioInterpolato && dpl.tipoPassaggio.isTransito()) {
                    ottm.setValueAt((i + 1) + " *", i, 0);
                }
            }
            // riattiva le notifiche
            interfacciaOrario.getNotifiche().riprendi();
        }

        jPopupMenuInterpolazioni.setVisible(false);
        righeSelezionateAlClick = null;
    }

    /* apre il calcolatore micro dei tempi di percorrenza */
    final void openMicroCalculator(ActionEvent ae) {

        // se disattivato esce
        if (!jButtonMicro.isVisible()) {
            // The button's visibility stands in for the licence and editability check, since the
            // constructor hides it otherwise.
            return;
        }

        // se non è un treno singolo esce
        if (!idTrenoCorrente.isTrenoSingolo()) {
            // Only single trains are handled.
            return;
        }

        // se percorso inferiore a due fermate esce (non si possono definire tempi)
        if (ottm.percorso.size() < 2) {
            // With fewer than two path rows there is no running time to compute, so nothing opens.
            return;
        }

        // se non ha composizioni esce
        if (interfacciaOrario.getTreni().getComposizioni(idTrenoCorrente, true).isEmpty()) {
            Dialogs.showMessageWithType(this, testi.getString("EditorOrario.mancanzaComposizione"), "", JOptionPane.WARNING_MESSAGE);
            // A train without compositions gets a warning instead of the calculator.
            return;
        }

        // se lo stato RTC non è calcolabile esce
        if (TrilogyManager.getRTCState(interfacciaOrario, idTrenoCorrente) == RTCState.UNCALCULABLE) {
            // An UNCALCULABLE RTC state stops here with a warning; otherwise the calculator is
            // reused or created and shown only when inizializza accepts the train.
            Dialogs.showMessage(this, testi.getString("EditorOrario.statoRTCNonCalcolabileTreno"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // testa se esiste
        if (calcolatoreTempoPercorrenzaMicro == null || !calcolatoreTempoPercorrenzaMicro.isDisplayable()) {
            // crea
            calcolatoreTempoPercorrenzaMicro = new CalcolatoreTempoPercorrenzaMicroTreni(trenoBase, ottm.tipoCodice);
        }

        // lo inizializza con il treno
        if (calcolatoreTempoPercorrenzaMicro.inizializza(idTrenoCorrente)) {
            // mostra
            calcolatoreTempoPercorrenzaMicro.setVisible(true);
        }


    } // openMicroCalculator

    final void onAllungamentiChanged(ActionEvent ae1) {
        try {
            // Writes the checkbox state; a family error is shown as a warning.
            interfacciaOrario.getTreni().setAllungamentiCalcolati(idTrenoCorrente, jCheckBoxAllungamentiCalcolati.isSelected());
        } catch (ErroreFamigliaNonValida ccnv) {
            // visualizza messaggio
            Dialogs.showMessageWithType(this, ccnv.getMessage(), "", JOptionPane.WARNING_MESSAGE);
        }
    }

    /* aggiorna i tempi di percorrenza minimi (MRT) con il calcolatore micro */
    final void microUpdateMRT(ActionEvent ae1) {
        // true asks the micro calculator for minimum running times, while microUpdateTT passes
        // false for the timetable times; the result is applied at once through applica.
        new SingleTrainMicroRTCalculator(this, trenoBase, interfacciaOrario, ottm.tipoCodice, idTrenoCorrente, true).applica();
    }

    /* aggiorna i tempi di percorrenza (TT) con il calcolatore micro */
    final void microUpdateTT(ActionEvent ae1) {
        new SingleTrainMicroRTCalculator(this, trenoBase, interfacciaOrario, ottm.tipoCodice, idTrenoCorrente, false).applica();
    }

    /**
     * Compares the field with computeServiceCode; unchanged text, including a multi-code display
     * such as "<A, B>", returns without writing.
     */
    final void onServiceCodeChanged(ActionEvent ae1) {
        String serviceCodeOnFrame = jTextFieldServiceCode.getText();
        if (serviceCodeOnFrame.equals(this.computeServiceCode())) {
            return;
        }

        // se il service code è vuoto lo mette a null
        if (serviceCodeOnFrame.isEmpty()) {
            // An empty field clears the code: null is written to each passage.
            serviceCodeOnFrame = null;
        }
        // lo scrive su ogni locazione
        interfacciaOrario.getNotifiche().sospendi();
        // The code is written to each path entry by passage number, with notifications suspended
        // for the loop.
        for (DatiPercorsoLocalita dpl : interfacciaOrario.getTreni().getPercorso(idTrenoCorrente)) {
            interfacciaOrario.getTreni().setServiceCode(idTrenoCorrente, dpl.passaggio, serviceCodeOnFrame);
        }
        interfacciaOrario.getNotifiche().riprendi();

    }

    void onServiceCodeFocusLost(FocusEvent evt) {
        // Focus loss runs the same compare-and-write with a null event.
        onServiceCodeChanged(null);
    }

    /**
     * Refills the editable widgets from the stored train: colour, direction flag, title, active
     * box, category, collection and manager combos, description, service code and the model. A
     * null code type returns before anything is touched, leaving caricato as it was.
     */
    private void reloadFromTrain() {

        // se ancora null esce
        if (ottm.tipoCodice == null) {
            return;
        }

        // disabilita eventi
        caricato = false;

        // applica colore corrente
        applyColorPreview(interfacciaOrario.getTreni().getColore(idTrenoCorrente, false));

        // sistema i radiobutton per le direzioni di cambiamento
        onDirectionChanged(null);

        // sistema descrizione numero treno
        String numeroTreno = interfacciaOrario.getTreni().getNumeroTreno(idTrenoCorrente);
        // A missing number gives an empty suffix in the title of an unmodified train.
        if (numeroTreno == null) {
            numeroTreno = "";
        }

        //titolo finestra
        if (interfacciaOrario.getTreni().isModificato(idTrenoCorrente)) {
            setTitle("* " + testi.getString("EditorOrario.titoloTreno") + interfacciaOrario.getTreni().getNumeroTreno(idTrenoCorrente));
        } else {
            setTitle(testi.getString("EditorOrario.titoloTreno") + numeroTreno);
        }

        // abilitato
        jCheckBoxAttivo.setSelected(interfacciaOrario.getTreni().isAttivo(idTrenoCorrente));

        // cancella i nomi delle categorie del combobox, le ricarica e imposta quella attuale
        jComboClassifica.removeAllItems();

        String desc = null;

        int idCat = interfacciaOrario.getTreni().getCategoriaTreno(idTrenoCorrente);

        // cerca tutte le categorie candidate
        LinkedList<String> v = new LinkedList<>();
        // Categories with no description for this code type are left out of the combo; if the
        // train's category is one of them, desc stays null and no explicit selection is made.
        for (IDatiCategoriaTreno cat : interfacciaOrario.getAnagrafiche().getCategorieTreno().getLista()) {
            // descrizione per il tipo codice, se definita visualizza
            String descCategoria = cat.getDescrizione(ottm.tipoCodice);

            if (descCategoria==null) {
                continue;
            }
            
            v.add(descCategoria);
            // se è la categoria del treno corrente la setta
            if (cat.getID() == idCat) {
                desc = cat.getDescrizione(ottm.tipoCodice);
            }
        }

        // Case-insensitive sorting puts "ic", "IR" and "reg" in that order whatever their case.
        Collections.sort(v, String.CASE_INSENSITIVE_ORDER);

        for (String categoria : v) {
            jComboClassifica.addItem(categoria);
        }
        if (desc != null) {
            jComboClassifica.setSelectedItem(desc);
        }

        // Collezione
        int idSelectedCollezione = interfacciaOrario.getTreni().getCollezioneTreno(idTrenoCorrente);
        List<String> collecData = new LinkedList<>();
        jComboBoxCollezione.removeAllItems();
        String collezioneSelezionata = null;
        mapCollezioni = interfacciaOrario.getCompositionStore().getCollections();
        // Collection descriptions are listed from the composition store, and the train's own one
        // is remembered by id.
        for (DatiCollezione c : mapCollezioni.values()) {
            collecData.add(c.descrizione);
            if (c.idCollezione == idSelectedCollezione) {
                collezioneSelezionata = c.descrizione;
            }
        }
        Collections.sort(collecData, String.CASE_INSENSITIVE_ORDER);
        for (String collData : collecData) {
            jComboBoxCollezione.addItem(collData);
        }
        if (collezioneSelezionata == null && jComboBoxCollezione.getItemCount() > 0) {
            // When the train's collection is not found, the first entry is selected, if there is
            // any collection at all.
            jComboBoxCollezione.setSelectedIndex(0);
        } else {
            jComboBoxCollezione.setSelectedItem(collezioneSelezionata);
        }

        // gestori
        desc = null;

        // definito il gestore del treno?
        if (interfacciaOrario.getTreni().getGestore(idTrenoCorrente) != null) {
            desc = datiGestori.getDescrizioneByIds(interfacciaOrario.getTreni().getGestore(idTrenoCorrente), ottm.tipoCodice.getID());
        }

        // cancella i nomi dei gestori, li ricarica e imposta quello del treno
        jComboGestore.removeAllItems();
        // The blank first entry stands for no manager; it stays selected when desc is null because
        // it was the first item added.
        jComboGestore.addItem(" ");
        // carica dei gestori
        final List<String> gestori = datiGestori.getDescrizioni(ottm.tipoCodice);
        Collections.sort(gestori, String.CASE_INSENSITIVE_ORDER);
        for (String gestore : gestori) {
            jComboGestore.addItem(gestore);
        }

        if (desc != null) {
            jComboGestore.setSelectedItem(desc);
        }

        // descrizione del treno
        String descrizioneTreno = interfacciaOrario.getTreni().getDescrizione(idTrenoCorrente);
        // A null description leaves the field's previous text in place.
        if (descrizioneTreno != null) {
            jTextDescrizioneTreno.setText(descrizioneTreno);
        }

        // service code
        jTextFieldServiceCode.setText(computeServiceCode());

        // aggiorna il model
        ottm.reload();
        // The model reloads its rows before the table is told the data changed.
        ottm.fireTableDataChanged();

        // ri-abilita eventi
        caricato = true;

    }

    /* service code del treno: vuoto, l'unico presente, oppure l'elenco tra <> se diversi */
    private String computeServiceCode() {
        // Collects the service codes of path entries that have arc data, keeping first-seen order
        // and dropping duplicates and null. No codes gives "", one code gives it as is, and codes
        // A, A, B give "<A, B>".
        Set<String> serviceCodes = new LinkedHashSet<String>();
        for (DatiPercorsoLocalita dpl : interfacciaOrario.getTreni().getPercorso(idTrenoCorrente)) {
            DatiPercorsoArco dpa = dpl.datiPercorsoArco;
            if (dpa == null) {
                continue;
            }
            serviceCodes.add(dpa.getServiceCode());
        }
        serviceCodes.remove(null);
        if (serviceCodes.isEmpty()) {
            return "";
        } else if (serviceCodes.size() == 1) {
            return serviceCodes.iterator().next();
        } else {
            return "<" + String.join(", ", serviceCodes) + ">";
        }
    }

    /**
     * Fires a data change so the rows are redrawn with the new RTC state.
     */
    @Override
    public void refreshRTCState() {
        // aggiorna colori
        ottm.fireTableDataChanged();
    }

    /* rimuove le righe senza località e rinumera i passaggi */
    protected final void renumberPassages() {
        // Removes path entries whose location id is 0 and gives the others the counter value as
        // passage number; the counter starts at 1 and advances once per visited entry.
        int i = 1;
        Iterator<DatiPercorsoLocalita> it = ottm.percorso.iterator();
        while (it.hasNext()) {
            DatiPercorsoLocalita dpl = it.next();
            if (dpl.idLocalita == 0) {
                // passaggi cancellati
                it.remove();
            } else {
                dpl.passaggio = i;
                if (dpl.datiPercorsoArco != null) {
                    dpl.passaggio = i;
                }
            }
            i++;
        }

    } // renumberPassages

    @Override
    public void print() {
    }

    /**
     * Reads column 1 of each model row as a String and returns false at the first name
     * DefaultNameValidator rejects; an empty table is valid.
     */
    private boolean allNamesValid() {
        int nRows = jTableT.getModel().getRowCount();
        for (int i = 0; i < nRows; i++) {
            // The value is read at column 1 of each row, so every row's name decides validity.
            String valore = (String) jTableT.getModel().getValueAt(i, 1);
            boolean valido = DefaultNameValidator.isValidName(valore);
            if (!valido) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void save() {
        // se meno di 2 fermate esce
        if (interfacciaOrario.getTreni().getPercorso(idTrenoCorrente).size() <= 1) {
            // A path of at most one entry, or an invalid name, stops the save with a warning;
            // confirmClose applies the same two checks before closing.
            Dialogs.showMessageWithType(this, testi.getString("EditorOrario.trenoTroppoCortoMessaggioSalva"), testi.getString("EditorOrario.trenoTroppoCortoTitolo"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (!allNamesValid()) {
            Dialogs.showMessageWithType(this, testi.getString("EditorOrario.nomeTrenoInvalidoMessaggioSalva"), testi.getString("EditorOrario.nomeTrenoInvalidoTitolo"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // An inactive window still saves while the Save button is enabled; only an inactive window
        // with a disabled button returns.
        boolean isActive = isActive();

        // se la finestra non è attiva e il salvataggio è disabilitato non fa niente
        if (!isActive && !jButtonSalva.isEnabled()) {
            return;
        }

        // salva
        SaveFeedback.showSaveResult(interfacciaOrario, this);

        return;
    } // save

    @Override
    public void close() {
        // Closing through the document handle goes through the same confirmation as the window's
        // close box; the result is dropped.
        confirmClose();
    }

    /**
     * Aggiorna interfaccia
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {


        // se il refresh è bloccato esce
        if (blockRefresh) {
            // Notifications raised by confirmClose's own deletion are ignored here.
            return;
        }

        // The save button is updated for each notification handled, before the checks below.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

        // se il treno non esiste più chiude
        if (!interfacciaOrario.esisteTreno(idTrenoCorrente)) {

            // chiude anche editor periodicità e composizioni
            if (editorCambioComposizione != null) {
                // When the train has gone, the composition and periodicity editors are closed
                // first, then this window through close.
                editorCambioComposizione.closeEditor();
            }
            if (editorPeriodicita != null) {
                editorPeriodicita.close();
            }

            close();
            return;
        }

        // se comprende tutti ricarica
        if (filtro.infrastrutturaModificata) {
            // An infrastructure change reloads the model data and recomputes the default
            // placements even when this train is not in the filter.
            ottm.loadData();
            ottm.computePiazzamentiDefault();
            ottm.fireTableDataChanged();

        }

        // se il treno corrente è coinvolto ricarica
        if (filtro.treniSelezionati != null) {
            // Each occurrence of this train in treniSelezionati triggers reloadFromTrain, or a
            // close if the train no longer exists.
            for (TrenoRiferimento trenoRiferimento : filtro.treniSelezionati) {
                if (trenoRiferimento.equals(idTrenoCorrente)) {

                    // se non trovato chiude
                    if (!interfacciaOrario.esisteTreno(idTrenoCorrente)) {
                        close();
                        return;
                    }

                    // altrimenti aggiorna
                    reloadFromTrain();

                }
            }
        }

    }

    @Override
    public void aggiornaBottoneSalva() {
        // Delegates to the two-argument form with this window's timetable interface and Save
        // button.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
    }
}
