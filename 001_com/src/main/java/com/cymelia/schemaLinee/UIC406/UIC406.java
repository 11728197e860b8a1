/*
 * Opens a schematic line network, computes UIC406 capacity figures for each line section over a
 * chosen day and time window, and draws them on the schematic as edge thickness, colour and
 * labels. A calculation starts in calcolaJBActionPerformed, which checks the inputs, builds the
 * edge groups and a CalcolatoreUIC406, then calls useTrilogy at once or waits for a
 * TrilogyManagementFrame to call it back. Loading a results file follows the same path through
 * caricaRisultatiXML. Both paths end in elaboraDatiCaricati, which fills the three per-edge maps
 * that the save code reads. Settings are read from the "UIC406" default, catalog and scenario maps
 * of trenoBase at construction and written back in close.
 */
package com.cymelia.schemaLinee.UIC406;

import com.google.common.collect.FluentIterable;
import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.LoadingDialog;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.PrintPreviewFrame;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.micro.TrilogyException;
import com.cymelia.micro.TrilogyManagementCallback;
import com.cymelia.micro.TrilogyManagementFrame;
import com.cymelia.micro.TrilogyManager;
import com.cymelia.schemaLinee.PanelSchemaLinee;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import com.cymelia.strutture.TimeInterval;
import com.cyrilia.microaggr.UIC406.LineSectionResults;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Finestra principale dell'UIC406 Layout.
 */
public class UIC406 extends BaseFrame implements AscoltatoreDati, DocumentHandle, TrilogyManagementCallback{

    private MainWindowController trenoBase;
    private ResourceBundle testi;
    private InterfacciaOrario interfacciaOrario;
    private TipoCodiceComboBox tipoCodiceComboBoxModel;
    private IDatiTipoCodice tipoCodice;
    /**
     * Occupancy time rate per edge. This map and the next two share keys and are filled only by
     * elaboraDatiCaricati. They are set to null when a new schematic is opened, and replaced by
     * empty maps at the start of each calculation or load.
     */
    private Map<IDatiArco, Float> mapOccTimeRate;
    /**
     * Capacity consumption per edge. Saving checks this map to decide whether results exist: when
     * it is null or empty, saving is refused.
     */
    private Map<IDatiArco, Float> mapCapCons;
    /**
     * Number of trains per edge, as reported by the section results.
     */
    private Map<IDatiArco, Integer> mapContaTreni;
    /**
     * Schematic file currently opened through the panel. Its name, without the ".sl" suffix, is
     * written into the capacity files.
     */
    private File fileSchemaLinee;
    /**
     * Current calculator. It is replaced on every calculation or load, and the compression viewer
     * of the previous one is closed first.
     */
    private CalcolatoreUIC406 uic406;
    private Collection<Raggruppamento> raggruppamenti;
    /**
     * The next three fields are prepared by calcolaJBActionPerformed and read later by useTrilogy,
     * which may run after a delay from a management frame. They carry the inputs across that gap.
     */
    private TimeInterval timeInterval;
    private double additionalTimeRate;
    private LoadingDialog jDialogCaricamento;

    /**
     * File suffixes. capExt picks the capacity-map writer in salvaJBActionPerformed, and resExt is
     * the filter used when loading.
     */
    static final String resExt=".uic406res";
    static final String capExt=".uic406cap";

    /**
     * Number of seconds in a day. Used to reject time windows longer than 24 hours; exactly 24
     * hours is still accepted.
     */
    static final int SEC_IN_DAY = 86400;

    /**
     * Label colour used for sections whose results are marked unfeasible.
     */
    private static final Color COLORE_LABEL_UNFCOMPR = Color.RED.brighter();

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
    private static final Font FONT_TITOLO = new Font("Tahoma", Font.BOLD, 16);
    
    /**
     * Costruttore senza dati di orario.
     */
    public UIC406(){
        // Builds only the widgets. testi, trenoBase and interfacciaOrario stay null, so no texts,
        // timetable or saved settings are loaded.
        initComponents();
    }

    /**
     * Costruttore principale del calcolatore UIC406.
     *
     * @param trenoBase il controller della finestra principale
     */
    public UIC406(MainWindowController trenoBase){
        // The timetable interface is fetched before initComponents because the panel built there
        // receives it together with trenoBase.
        interfacciaOrario =
                TimetableFactory.getInstance(trenoBase, this);
        this.trenoBase = trenoBase;
        try{
            // The whole process exits when the text bundle is missing or its "VersioneProgramma"
            // entry differs from TrenoMain.versioneProgramma.
            testi = ResourceBundle.getBundle(
                    "com.cymelia.schemaLinee.UIC406.testi",
                    TrenoMain.lingua);
            if(!testi.getString("VersioneProgramma").
                    equals(TrenoMain.versioneProgramma))
                System.exit(0);
        }catch(MissingResourceException e){
            System.exit(0);
        }
        // The combo box model must exist before initComponents, which installs it on
        // jComboBoxTipiCodice.
        tipoCodiceComboBoxModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());
        initComponents();
        Map defaultData = this.trenoBase.getDefaultData("UIC406");
        Map catalogData = this.trenoBase.getCatalogData("UIC406");
        Map scenarioData = this.trenoBase.getScenarioData("UIC406");
        // Stop scale defaults to 100 when the "ScalaHalOth" key has never been saved. The spinner
        // model accepts values from 1 to 400.
        jSpinnerScalaFermate.setValue(defaultData.get("ScalaHalOth")==null?100:(defaultData.get("ScalaHalOth")));
        WindowPlacement.restoreWindow(this, defaultData);
        // Tipi codice
        if(catalogData.get("TipiCodice")!=null&&
                (catalogData.get("TipiCodice") instanceof Integer))
            tipoCodiceComboBoxModel.selectById(
                    (int)(Integer) catalogData.get("TipiCodice"));
        jComboBoxTipiCodiceActionPerformed(null);
        datePickerData.setDateFormat(DATE_FORMAT);
        datePickerData.setShowNoneButton(false);
        // Dates outside the scenario's start–end range are vetoed. This is why the setDate calls
        // below can throw, and why any such failure simply leaves the picker's date unchanged.
        datePickerData.setVetoPolicy(new DateRangeVetoPolicy(this.trenoBase.scenario.dataInizio, this.trenoBase.scenario.dataFine));
        jTextOraInizio.setText(defaultData.getOrDefault("OraInizio", "").toString());
        jTextDurata.setText(defaultData.getOrDefault("Durata", "").toString());
        forceModelToPlannedCB.setSelected((Boolean) defaultData.getOrDefault("ForzaSuPianificato", false));
        try{
            if(scenarioData.get("Giorno")!=null){
                // "Giorno" holds the epoch milliseconds that close writes. Without it, the
                // scenario start date is used.
                datePickerData.setDate(new Date((long)scenarioData.get("Giorno")));
            }else{
                datePickerData.setDate(this.trenoBase.scenario.dataInizio);
            }
        }catch(Exception e){
            // if the date is rejected, leave the date picker unchanged.
        }
        boolean disegnaEtichetteArchi = (Boolean) defaultData.getOrDefault("DisegnaEtichetteArchi", true);
        jCheckBoxDisegnaEtichetteArchi.setSelected(disegnaEtichetteArchi);
        // The panel flag is set directly so the first drawing matches the restored checkbox
        // without waiting for an action event.
        panelSchemaLinee.mostraEtichetteAggiuntiveArchiELocalita = disegnaEtichetteArchi;

        setTitle(testi.getString("UIC406.titolo"));
        apriSchemaLineaJB.setText(testi.getString("UIC406.apri"));
        calcolaJB.setText(testi.getString("UIC406.calcola"));
        jButtonElencoLocalitaNodo.setText(testi.getString("UIC406.elencoLocalita"));
        oraNormaleRB.setText(testi.getString("UIC406.interaGiornata"));
        oraPuntaRB.setText(testi.getString("UIC406.oraPunta"));
        forceModelToPlannedCB.setText(testi.getString("UIC406.forzaModelloSuPianificato"));
        jLabelBufferS1.setText(testi.getString("UIC406.additionalTimeRate"));
        jLabelBufferS2.setText(testi.getString("UIC406.additionalTimeRate"));
        jLabel1.setText(testi.getString("UIC406.scalaFermate"));
        salvaJB.setText(testi.getString("UIC406.SaveResults"));
        caricaJB.setText(testi.getString("UIC406.LoadResults"));
        // Fixed starting values of the two additional-time-rate fields. They are not restored
        // from, or saved to, the stored settings.
        oraNormaleAddTimeRateJT.setText("0.18");
        oraPuntaAddTimeRateJT.setText("0.43");
        openGanttViewerCB.setText(testi.getString("UIC406.vediCompressione"));
        jLabelGiornoInizio.setText(testi.getString("UIC406.data"));
        jLabelDurata.setText(testi.getString("UIC406.ora/durata"));
        stampaJB.setText(testi.getString("UIC406.stampa"));
        jCheckBoxDisegnaEtichetteArchi.setText(testi.getString("UIC406.disegnaEtichetteArchi"));
        jCheckBoxMostraTitolo.setText(testi.getString("UIC406.mostraTitolo"));
        jRadioButtonAutomaticTitle.setText(testi.getString("UIC406.titoloAutomatico"));
        // These handlers are called with null events to bring dependent state into line with the
        // widgets: which rate field is enabled, and the stop scale on the panel.
        oraNormaleRBItemStateChanged(null);
        // The panel is put in a read-only display mode. Edge thicknesses set later by
        // elaboraDatiCaricati are kept, and the grid is hidden.
        panelSchemaLinee.bloccaSelezione = true;
        panelSchemaLinee.requestFocusInWindow();
        panelSchemaLinee.mantieniSpessoriArchiFissati = true;
        panelSchemaLinee.mostraGriglia = false;
        jSpinnerScalaFermateStateChanged(null);
        jCheckBoxMostraTitolo.setSelected((Boolean) scenarioData.getOrDefault("MostraTitolo", false));
        jRadioButtonAutomaticTitle.setSelected((Boolean) scenarioData.getOrDefault("TitoloAutomatico", true));
        // Runs last, so the title controls are enabled according to the title settings just
        // restored.
        aggiornaEnablingElementiTitolo();

    }

    /**
     * Crea e dispone i componenti dell'interfaccia.
     */
    private void initComponents() {

        // Creates every widget, wires listeners and lays out the side panel of controls next to
        // the schematic panel. Listeners are separate objects holding a reference to this window.
        buttonGroupOraNormalePunta = new ButtonGroup();
        buttonGroupTitle = new ButtonGroup();
        jPanel1 = new JPanel();
        oraNormaleRB = new JRadioButton();
        oraPuntaAddTimeRateJT = new JTextField();
        oraNormaleAddTimeRateJT = new JTextField();
        apriSchemaLineaJB = new JButton();
        oraPuntaRB = new JRadioButton();
        jLabelBufferS1 = new JLabel();
        calcolaJB = new JButton();
        jLabelBufferS2 = new JLabel();
        jButtonElencoLocalitaNodo = new JButton();
        jComboBoxTipiCodice = new JComboBox<>();
        stampaJB = new JButton();
        jSpinnerScalaFermate = new JSpinner();
        jLabel1 = new JLabel();
        jLabelGiornoInizio = new JLabel();
        datePickerData = new DatePicker();
        jLabelDurata = new JLabel();
        jTextOraInizio = new JTextField();
        jTextDurata = new JTextField();
        jCheckBoxDisegnaEtichetteArchi = new JCheckBox();
        salvaJB = new JButton();
        caricaJB = new JButton();
        jCheckBoxMostraTitolo = new JCheckBox();
        jRadioButtonAutomaticTitle = new JRadioButton();
        jRadioButtonCustomTitle = new JRadioButton();
        jScrollPane1 = new JScrollPane();
        jTextAreaTitolo = new JTextArea();
        openGanttViewerCB = new JCheckBox();
        forceModelToPlannedCB = new JCheckBox();
        // Built with whatever trenoBase and interfacciaOrario hold at this point, so the
        // constructor must set both before calling this method.
        panelSchemaLinee = new PanelSchemaLinee(trenoBase, interfacciaOrario, null);

        // Closing the window does nothing by itself. The window stays open until close() saves the
        // settings and disposes it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new UIC406Closure(this));

        jPanel1.setBorder(BorderFactory.createEtchedBorder());

        // The two period radio buttons share a group, so exactly one of the two rate fields is the
        // active one. Daily is selected at start.
        buttonGroupOraNormalePunta.add(oraNormaleRB);
        oraNormaleRB.setSelected(true);
        oraNormaleRB.setText("daily");
        oraNormaleRB.addItemListener(new UIC406Closure2(this));
        oraNormaleRB.addActionListener(new UIC406Closure3(this));

        oraPuntaAddTimeRateJT.addKeyListener(new UIC406Closure4(this));

        oraNormaleAddTimeRateJT.addKeyListener(new UIC406Closure5(this));

        apriSchemaLineaJB.setText("jButtonApri");
        apriSchemaLineaJB.addActionListener(new UIC406Closure6(this));

        buttonGroupOraNormalePunta.add(oraPuntaRB);
        oraPuntaRB.setText("peakHour");
        oraPuntaRB.addKeyListener(new UIC406Closure7(this));
 
        jLabelBufferS1.setText("jLabel1");

        calcolaJB.setText("calcola");
        calcolaJB.addActionListener(new UIC406Closure8(this));

        jLabelBufferS2.setText("jLabel2");

        jButtonElencoLocalitaNodo.setText("jButton1");
        jButtonElencoLocalitaNodo.addActionListener(new UIC406Closure9(this));

        jComboBoxTipiCodice.setModel(tipoCodiceComboBoxModel);
        jComboBoxTipiCodice.addActionListener(new UIC406Closure10(this));

        stampaJB.setText("stampa");
        stampaJB.addActionListener(new UIC406Closure11(this));

        // Initial value 1, range 1–400, step 1. The constructor then sets the saved value or 100.
        jSpinnerScalaFermate.setModel(new SpinnerNumberModel(1, 1, 400, 1));
        jSpinnerScalaFermate.addChangeListener(new UIC406Closure12(this));

        jLabel1.setText("jLabel1");

        jLabelGiornoInizio.setText("jLabel1");

        datePickerData.addActionListener(new UIC406Closure13(this));

        jLabelDurata.setText("jLabel1");

        jTextOraInizio.addKeyListener(new UIC406Closure14(this));

        jTextDurata.addKeyListener(new UIC406Closure15(this));

        jCheckBoxDisegnaEtichetteArchi.setSelected(true);
        jCheckBoxDisegnaEtichetteArchi.setText("show edge labels");
        jCheckBoxDisegnaEtichetteArchi.addActionListener(new UIC406Closure16(this));

        salvaJB.setText("salva res");
        salvaJB.addActionListener(new UIC406Closure17(this));

        caricaJB.setText("load res");
        caricaJB.addActionListener(new UIC406Closure18(this));

        jCheckBoxMostraTitolo.setText("jCheckBox1");
        jCheckBoxMostraTitolo.addActionListener(new UIC406Closure19(this));

        buttonGroupTitle.add(jRadioButtonAutomaticTitle);
        jRadioButtonAutomaticTitle.setText("auto");
        jRadioButtonAutomaticTitle.addActionListener(new UIC406Closure20(this));

        // Custom title starts selected. The constructor later overrides this from
        // "TitoloAutomatico", whose default is automatic.
        buttonGroupTitle.add(jRadioButtonCustomTitle);
        jRadioButtonCustomTitle.setSelected(true);
        jRadioButtonCustomTitle.addActionListener(new UIC406Closure21(this));

        jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        jTextAreaTitolo.setColumns(20);
        jTextAreaTitolo.setRows(5);
        jTextAreaTitolo.addKeyListener(new UIC406Closure22(this));
        jScrollPane1.setViewportView(jTextAreaTitolo);

        openGanttViewerCB.setSelected(true);
        openGanttViewerCB.setText("openGanttViewer");
        openGanttViewerCB.addActionListener(new UIC406Closure23(this));

        forceModelToPlannedCB.setText("Calculate capacity using planned timetable");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jComboBoxTipiCodice, GroupLayout.Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(apriSchemaLineaJB, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(oraNormaleRB, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(oraPuntaRB, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelBufferS1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(oraNormaleAddTimeRateJT, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelBufferS2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(oraPuntaAddTimeRateJT, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jButtonElencoLocalitaNodo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(calcolaJB, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(stampaJB, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(salvaJB, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(caricaJB, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jCheckBoxMostraTitolo)
                        .addGap(18, 18, 18)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jRadioButtonCustomTitle)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jRadioButtonAutomaticTitle)
                                .addGap(0, 0, Short.MAX_VALUE))))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxDisegnaEtichetteArchi, GroupLayout.Alignment.TRAILING)
                            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jSpinnerScalaFermate, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE))
                            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabelGiornoInizio)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(datePickerData, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabelDurata)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextOraInizio, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextDurata, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(openGanttViewerCB)
                            .addComponent(forceModelToPlannedCB))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(apriSchemaLineaJB)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(oraNormaleRB)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelBufferS1)
                    .addComponent(oraNormaleAddTimeRateJT, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(72, 72, 72)
                .addComponent(oraPuntaRB)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(oraPuntaAddTimeRateJT, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelBufferS2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(forceModelToPlannedCB)
                .addGap(47, 47, 47)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerScalaFermate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabelGiornoInizio, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(datePickerData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelDurata)
                    .addComponent(jTextDurata, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextOraInizio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(57, 57, 57)
                .addComponent(jCheckBoxDisegnaEtichetteArchi)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxMostraTitolo)
                    .addComponent(jRadioButtonAutomaticTitle))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
                    .addComponent(jRadioButtonCustomTitle))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(openGanttViewerCB)
                .addGap(5, 5, 5)
                .addComponent(calcolaJB)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(stampaJB)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(salvaJB)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(caricaJB)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonElencoLocalitaNodo)
                .addContainerGap())
        );

        // Preferred width of 500 for the schematic. The content layout below lets it grow while
        // the control panel keeps its preferred width.
        panelSchemaLinee.setPreferredSize(new Dimension(500, 0));

        GroupLayout panelSchemaLineeLayout = new GroupLayout(panelSchemaLinee);
        panelSchemaLinee.setLayout(panelSchemaLineeLayout);
        panelSchemaLineeLayout.setHorizontalGroup(
            panelSchemaLineeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 356, Short.MAX_VALUE)
        );
        panelSchemaLineeLayout.setVerticalGroup(
            panelSchemaLineeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(panelSchemaLinee, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE)
                .addGap(0, 0, 0)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panelSchemaLinee, GroupLayout.DEFAULT_SIZE, 839, Short.MAX_VALUE)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the frame to its preferred layout. WindowPlacement.restoreWindow in the
        // constructor may then change position and size.
        pack();
    }

    /**
     * Listener dei bottoni <i>Apri</i>.
     *
     * @param evt
     */
    final void apriSchemaLineaJBActionPerformed(ActionEvent evt) {

        // We'll keep using old results until we find successful ones.
        File oldFile = null;
        // The stored "Directory" value is passed to the panel as the starting point of its file
        // dialog.
        if(trenoBase.getScenarioData("UIC406").get("Directory")!=null)
            oldFile = (File) trenoBase.getScenarioData("UIC406").get("Directory");

        fileSchemaLinee =
                panelSchemaLinee.apriFileSchemaLinee(oldFile);
        // A null result means no schematic was opened, so the old results and calculator stay
        // usable. On success all results are discarded so that they cannot be mixed with the new
        // network, and the chosen file itself is stored under "Directory".
        if(fileSchemaLinee!=null){
            mapOccTimeRate = null;
            mapCapCons = null;
            mapContaTreni = null;
            uic406 = null;
            raggruppamenti = null;
            trenoBase.getScenarioData("UIC406").put("Directory", fileSchemaLinee);
        }
    }

    /**
     * Chiude la finestra alla richiesta di chiusura.
     *
     * @param evt
     */
    final void formWindowClosing(WindowEvent evt) {
        // Delegates to close, which saves settings, releases the timetable and disposes the
        // window.
        close();
    }

    /**
     * Rebuilds raggruppamenti with one Raggruppamento per edge group of the panel, in the panel's
     * order. Returns false and shows a warning when the panel has no groups, which is the case
     * while no schematic is open.
     */
    private boolean creaRaggruppamenti() {
        raggruppamenti = new LinkedHashSet<>();
        for(Set<DatiArco> raggruppamentoArchi : panelSchemaLinee.getRaggruppamentiArco()){
            Raggruppamento rag =
                    new Raggruppamento(raggruppamentoArchi, interfacciaOrario);
            raggruppamenti.add(rag);
        }
        if(raggruppamenti.isEmpty()){
            Dialogs.showMessageWithType(this, testi.getString("UIC406.missingInfraFile"), testi.getString("UIC406.Error"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Checks run in order and stop at the first failure: both hour fields filled and integer, at
     * least one edge group, a numeric rate in the field of the selected period, a valid day for
     * the scenario, and a window of at most 24 hours. Example: start 6, duration 20 gives 72000 s
     * and is accepted, while duration 25 gives 90000 s and is rejected.
     */
    final void calcolaJBActionPerformed(ActionEvent evt) {
        if(jTextOraInizio.getText().isEmpty()||
                jTextDurata.getText().isEmpty()){
            Dialogs.showMessageWithType(this, testi.getString("UIC406.missingTimespan"), testi.getString("UIC406.Error"), JOptionPane.WARNING_MESSAGE);            
            return;
        }
        try{
            Integer.parseInt(jTextOraInizio.getText());
            Integer.parseInt(jTextDurata.getText());
        }catch(NumberFormatException e){
            Dialogs.showMessageWithType(this, testi.getString("UIC406.missingTimespan"), testi.getString("UIC406.Error"), JOptionPane.WARNING_MESSAGE);            
            return;
        }
        // The result maps are replaced before any later check can fail, so a rejected calculation
        // leaves empty maps and saving then refuses.
        mapOccTimeRate = new HashMap<>();
        mapCapCons = new HashMap<>();
        mapContaTreni = new HashMap<>();

        if(!creaRaggruppamenti())
            return;

        try{
            // Only the rate of the selected period is parsed. The parser's own message is shown
            // when it is not a number.
            if(oraNormaleRB.isSelected())
                additionalTimeRate = Double.parseDouble(oraNormaleAddTimeRateJT.getText());
            else
                additionalTimeRate = Double.parseDouble(oraPuntaAddTimeRateJT.getText());
        }catch(NumberFormatException e){
            Dialogs.showMessageWithType(this, e.getMessage(), testi.getString("UIC406.Error"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        try{
            timeInterval = trenoBase.scenario.timeIntervalForDateAndHours(datePickerData.getDate(),
                jTextOraInizio.getText(), jTextDurata.getText());
        }catch(IllegalArgumentException e){
            timeInterval = null;
            Dialogs.showMessageWithType(this, testi.getString("UIC406.giornataNonValida"), "", JOptionPane.WARNING_MESSAGE);                        
            return;
        }
        if(timeInterval.getSecondiDurata()>SEC_IN_DAY){
            Dialogs.showMessageWithType(this, testi.getString("UIC406.durataMaggioreDi24h"), "", JOptionPane.WARNING_MESSAGE);                                    
            return;
        }

        // Collects the IDs of every edge in every group. The set removes duplicates when an edge
        // appears in more than one group.
        Set<Integer> treniTicker = new LinkedHashSet<>();
        for(Set<DatiArco> raggruppamentoArchi : panelSchemaLinee.getRaggruppamentiArco()){
            treniTicker.addAll(FluentIterable.from(raggruppamentoArchi).transform(IDatiArco::getID).toSet());
        }

        if(uic406!=null)
            uic406.closeCompressionViewer();
        
        uic406 = new CalcolatoreUIC406(trenoBase, interfacciaOrario, 
                tipoCodice, treniTicker, testi, openGanttViewerCB.isSelected());
        // The loading dialog is only created here. It is handed to the calculator in useTrilogy.
        jDialogCaricamento = new LoadingDialog(this, true,
                testi.getString("UIC406.calcolando"), "");
        // When the manager is already running, the calculation continues immediately. Otherwise a
        // management frame is opened with this window as its callback, and this window stays
        // disabled until useTrilogy or abortUsingTrilogy re-enables it.
        if(TrilogyManager.isRunning()){
            try{
                TrilogyManager.run(trenoBase);
            }catch(TrilogyException e){
                e.printStackTrace(System.out);
                Dialogs.showMessageWithType(this, e.getMessage(), testi.getString("UIC406.Error"), JOptionPane.WARNING_MESSAGE);                                                    
                return;
            }
            useTrilogy();
        }else{
            TrilogyManagementFrame tmf =
                    new TrilogyManagementFrame(trenoBase, this);
            tmf.setVisible(true);
            setEnabled(false);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Metodi di implementazione di interfacce">
    // CallBack di inizio operazioni
    @Override
    public void useTrilogy() {
        // Must follow calcolaJBActionPerformed, because it uses the calculator, groups, rate,
        // interval and dialog prepared there. The peak and planned-timetable flags are read from
        // the widgets at this moment, not at the click.
        setEnabled(true);
        uic406.caricaDatiECalcola(raggruppamenti, additionalTimeRate,
                oraPuntaRB.isSelected(), forceModelToPlannedCB.isSelected(),
                timeInterval, jDialogCaricamento);
        elaboraDatiCaricati();
    }
    
    // CallBack di abort
    @Override
    public void abortUsingTrilogy() {
        // The calculation is dropped. uic406 and the empty result maps prepared by
        // calcolaJBActionPerformed stay as they are.
        setEnabled(true);
    }
    
    @Override
    public void dataRefreshed(FiltroTreni filtroTreni) {
    }

    @Override
    public void save() {
    }
    
    @Override
    public void close() {
    	// Writes back what the constructor restores. Code type goes to the catalog map; scale,
    	// start hour, duration, planned flag, edge-label flag and window placement go to the
    	// default map; the day goes to the scenario map as epoch milliseconds.
    	Map defaultData = this.trenoBase.getDefaultData("UIC406");
    	Map catalogData = this.trenoBase.getCatalogData("UIC406");
    	Map scenarioData = this.trenoBase.getScenarioData("UIC406");
        catalogData.put("TipiCodice", 
                tipoCodiceComboBoxModel.getSelectedItem().getID());
        WindowPlacement.saveWindowState(this, defaultData);
        defaultData.put("ScalaHalOth", jSpinnerScalaFermate.getValue());
        defaultData.put("OraInizio", jTextOraInizio.getText());
        defaultData.put("Durata", jTextDurata.getText());
        defaultData.put("ForzaSuPianificato", forceModelToPlannedCB.isSelected());
        scenarioData.put("Giorno", datePickerData.getDate().getTime());
        defaultData.put("DisegnaEtichetteArchi", jCheckBoxDisegnaEtichetteArchi.isSelected());
        // The timetable is released and any compression viewer closed before disposing, after the
        // settings have been read from the widgets.
        TimetableFactory.release(this);
        if(Objects.nonNull(uic406))
            uic406.closeCompressionViewer();
        dispose();
    }
    // </editor-fold>
    
    private static String formatLabel(LineSectionResults results) {
        // Label text is trains / occupancy % / capacity consumption %, each number with at most
        // one decimal. Example: 12 trains, occupancy 0.4532, consumption 60.14 gives "12 / 45.3% /
        // 60.1%". An unfeasible section shows only "12 / *!*". Only occupancy is multiplied by
        // 100.
        if (results.isUnfeasible())
            return results.getTrainsCount() + " / *!*";
        return (results.getTrainsCount()) + " / " +
                doubleFormatter.format(results.getOccupancyTimeRate()*100.0) + "% / " +
                doubleFormatter.format(results.getCapacityConsumption()) +"%";
    }
    
    /**
     * Turns the calculator's section results into drawing state and maps, then refreshes the
     * legend and title and writes the capacity file. When there are no results it returns before
     * touching the maps, which then stay empty.
     */
    private void elaboraDatiCaricati(){
        if(uic406.getRisultatiCompressione()==null)
            return;

        if(openGanttViewerCB.isSelected())
            uic406.issueCompressionViewer();
        
        // Largest capacity consumption over all sections and both directions, never below 0.1. It
        // scales thicknesses so the busiest section is drawn 12 wide. Unfeasible results count
        // here, while the per-section rate below skips them.
        double maxRate = 0.1;
        double maxWidth = 12;
        for(RisultatiCompressioneTratta rct : uic406.getRisultatiCompressione()){
            // Calcolo rate massimo
            maxRate = Math.max(maxRate, Arrays.asList(rct.getResultsDritti(), rct.getResultsInversi())
                    .stream().filter(Objects::nonNull).mapToDouble(LineSectionResults::getCapacityConsumption).max().getAsDouble());
        }

        Color col;
        for(RisultatiCompressioneTratta rct : uic406.getRisultatiCompressione()){
            // Only the first edge of each direction's edge set receives results. Thickness and
            // colour are set only on the forward edge, while the reverse edge gets just its map
            // entries and label.
            IDatiArco arcoDritto = rct.getTratta().getArchiDritti().iterator().next();
            IDatiArco arcoInverso = rct.getTratta().getArchiInversi()==null?null:
                rct.getTratta().getArchiInversi().iterator().next();
            
            // Highest feasible consumption of the two directions. Double.MIN_VALUE is used when
            // neither is feasible, giving a width near zero.
            double rate =Arrays.asList(rct.getResultsDritti(), rct.getResultsInversi())
                    .stream().filter(Objects::nonNull).filter(r -> !r.isUnfeasible())
                    .mapToDouble(LineSectionResults::getCapacityConsumption).max().orElse(Double.MIN_VALUE);
            int treniTotale = rct.getResultsDritti().getTrainsCount() +
                    (Objects.nonNull(rct.getResultsInversi())?rct.getResultsInversi().getTrainsCount():0);
            // Inizializzazione per default del colore
            col = Color.BLACK;
            mapOccTimeRate.put(arcoDritto, (float) rct.getResultsDritti().getOccupancyTimeRate());
            mapCapCons.put(arcoDritto, (float) rct.getResultsDritti().getCapacityConsumption());
            mapContaTreni.put(arcoDritto, rct.getResultsDritti().getTrainsCount());

            // Sections with trains get width rate / maxRate × 12 and a colour from the rate.
            // Example: rate 0.4 with maxRate 0.8 gives width 6. Sections without trains are drawn
            // 3 wide in black.
            if (treniTotale > 0 ){
                panelSchemaLinee.setSpessoreArco(arcoDritto, rate * 1.0 / maxRate * maxWidth);
                col = gradazioneRossi((float) rate *100);
            }
            else
                panelSchemaLinee.setSpessoreArco(arcoDritto, 3);
            panelSchemaLinee.setColoreArco(arcoDritto, col);
            if(rct.getResultsDritti().isUnfeasible()){
                // The boolean argument is true for single-track sections on the forward edge, and
                // always false for the reverse edge.
                panelSchemaLinee.setEtichettaArco(arcoDritto, !rct.getTratta().isDoppioBinario(),
                        formatLabel(rct.getResultsDritti()), COLORE_LABEL_UNFCOMPR);
            }else{
                panelSchemaLinee.setEtichettaArco(arcoDritto, !rct.getTratta().isDoppioBinario(),
                        formatLabel(rct.getResultsDritti()));
            }

            if(Objects.nonNull(rct.getResultsInversi())){
                mapOccTimeRate.put(arcoInverso, (float) rct.getResultsInversi().getOccupancyTimeRate());
                mapCapCons.put(arcoInverso, (float) rct.getResultsInversi().getCapacityConsumption());
                mapContaTreni.put(arcoInverso, rct.getResultsInversi().getTrainsCount());
                if(rct.getResultsInversi().isUnfeasible()){
                    panelSchemaLinee.setEtichettaArco(arcoInverso, false,
                            formatLabel(rct.getResultsInversi()), COLORE_LABEL_UNFCOMPR);
                }else{
                    panelSchemaLinee.setEtichettaArco(arcoInverso, false,
                            formatLabel(rct.getResultsInversi()));
                }
            }
        }

        panelSchemaLinee.mostraLegenda = true;
        panelSchemaLinee.mostraTitolo = jCheckBoxMostraTitolo.isSelected();
        // The legend is rebuilt from scratch on each run, so repeated calculations do not add
        // duplicate entries.
        panelSchemaLinee.svuotaLegenda();
        aggiornaTitoloGrafico();
        panelSchemaLinee.inserisciTitoloVociColoreLegenda(testi.getString("UIC406.capacitaUtilizzata"),
                new Font("Tahoma", Font.BOLD, 11));
        panelSchemaLinee.aggiungiVoceColore(testi.getString("UIC406.nonDisponibile"),
                new Font("Tahoma", Font.PLAIN, 12),Color.BLACK);
        panelSchemaLinee.aggiungiVoceColore(testi.getString("UIC406.scarsa"), new Font("Tahoma", Font.PLAIN, 12),Color.RED);
        panelSchemaLinee.aggiungiVoceColore(testi.getString("UIC406.media"), new Font("Tahoma", Font.PLAIN, 12),Color.ORANGE);
        panelSchemaLinee.aggiungiVoceColore(testi.getString("UIC406.alta"), new Font("Tahoma", Font.PLAIN, 12),Color.GREEN);
        panelSchemaLinee.inserisciTitoloVociSpessoreLegenda(testi.getString("UIC406.capacitaMassima"), new Font("Tahoma", Font.BOLD, 11));
        panelSchemaLinee.aggiungiVoceSpessore(testi.getString("UIC406.massima"), new Font("Tahoma", Font.PLAIN, 12),10);
        panelSchemaLinee.aggiungiVoceSpessore(testi.getString("UIC406.media"), new Font("Tahoma", Font.PLAIN, 12),5);
        panelSchemaLinee.aggiungiVoceSpessore(testi.getString("UIC406.bassa"), new Font("Tahoma", Font.PLAIN, 12),1);
        panelSchemaLinee.setScalaFermate((Integer) jSpinnerScalaFermate.getValue());
        panelSchemaLinee.ridisegnaBackBuffer();
        panelSchemaLinee.repaint();
        panelSchemaLinee.requestFocusInWindow();
        
        // Write uic405cap
        String name = fileSchemaLinee.getName();
        if(name.endsWith(".sl"))
            name = name.substring(0, name.length()-3);
        writeUicCapFile(new File(TrenoMain.baseDir + "UIC405Cap.uiccap"),
            name);
    }
    
    /**
     * Only the rate field of the selected period is editable.
     */
    final void oraNormaleRBItemStateChanged(ItemEvent evt) {
        if(oraNormaleRB.isSelected()){
            oraNormaleAddTimeRateJT.setEnabled(true);
            oraPuntaAddTimeRateJT.setEnabled(false);
        }else{
            oraNormaleAddTimeRateJT.setEnabled(false);
            oraPuntaAddTimeRateJT.setEnabled(true);
        }
    }

    /**
     * Asks for a text file, then writes one tab-separated row per location found on the paths of
     * active trains in active collections.
     */
    final void jButtonElencoLocalitaNodoActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.setDialogTitle(testi.getString("UIC406.apri"));
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("txt"));
        if(trenoBase.getScenarioData("UIC406").get("Directory")!=null)
            fc.setCurrentDirectory((File) trenoBase.getScenarioData("UIC406").get("Directory"));
        int fileChooserResult = fc.showSaveDialog(this);
        if(fileChooserResult == JFileChooser.APPROVE_OPTION) {
            fc.setCurrentDirectory((File) trenoBase.getScenarioData("UIC406").get("Directory"));
            
            // Caches the inclusion test for each location ID so the infrastructure is queried at
            // most once per location, however many paths pass through it.
            Map<Integer, Boolean> localitaTestate = new HashMap<>();
            Set<Integer> localita = new LinkedHashSet<>();
            for(TrenoRiferimento idTreno : interfacciaOrario.getTreni().getTreni()){
                boolean feriale = interfacciaOrario.getTreni().isAttivo(idTreno) &&
                interfacciaOrario.getFiltroCollezioni().isCollezioneAttiva(interfacciaOrario.getTreni().getCollezioneTreno(idTreno));
                if(!feriale) continue;
                LinkedList<DatiPercorsoLocalita> percorso = interfacciaOrario.getTreni().getPercorso(idTreno);
                for(DatiPercorsoLocalita data : percorso){
                    if(!localita.contains(data.idLocalita)){
                        Boolean testata = localitaTestate.get(data.idLocalita);
                        // Se non è stata testata la testo
                        if(testata==null){
                            IDatiTipoDiLocalita tdl =
                                interfacciaOrario.getInfrastruttura().getTipoDiLocalita(data.idLocalita);
                            // A location is included only when it is a station or junction with an
                            // edge map. With exactly four edges it needs at least two distinct
                            // edge types; any other edge count is enough. Example: four edges all
                            // of the same type give one type and the location is left out.
                            if(!tdl.isStazione() && !tdl.isBivio())
                                testata = false;
                            else{
                                Map<Integer, DatiArcoLocalita> localitaArco = interfacciaOrario.getInfrastruttura().getArchiDiLocalita(data.idLocalita);
                                if(localitaArco==null)
                                    testata = false;
                                else if(localitaArco.size()==4){
                                    Set<Integer> tipiArchi = new LinkedHashSet<>();
                                    for(DatiArcoLocalita dal : localitaArco.values()){
                                        tipiArchi.add(interfacciaOrario.getInfrastruttura().getArchi().get(dal.idArco).getTipo().getID());
                                    }
                                    testata = tipiArchi.size()>1;
                                }
                                else // archi.size != 4
                                    testata = true;
                            }
                            localitaTestate.put(data.idLocalita, testata);
                        }
                        if(testata)
                            localita.add(data.idLocalita);
                    }
                }
                // The first and last locations of every path are always added, even when the test
                // above excluded them.
                localita.add(percorso.getFirst().idLocalita);
                localita.add(percorso.getLast().idLocalita);
            }
            
            try {
                String nomeFile = fc.getSelectedFile().getAbsolutePath();
                // The ".txt" suffix is appended when the chosen name lacks it.
                if(!nomeFile.endsWith(".txt"))
                    nomeFile+=".txt";
                PrintStream ps = new PrintStream(
                        new BufferedOutputStream(new FileOutputStream(nomeFile)));
                List<IDatiTipoCodice> tipiCodice = interfacciaOrario.getAnagrafica().getTipiCodice();

                // The header and every row list the selected code type's description first, then
                // the descriptions of all other code types in list order, so columns line up.
                StringJoiner sjHeaders = new StringJoiner("\t");
                sjHeaders.add(tipoCodice.getDescrizione());
                for(IDatiTipoCodice tc : tipiCodice)
                    if(!tc.equals(tipoCodice))
                        sjHeaders.add(tc.getDescrizione());
                ps.println(sjHeaders.toString());

                for(int id : localita){
                    DatiLocalita dl = interfacciaOrario.getInfrastruttura().getLocalita().get(id);
                    StringJoiner sjData = new StringJoiner("\t");
                    sjData.add(dl.getDescrizione(tipoCodice));

                    for(IDatiTipoCodice tc : tipiCodice)
                        if(!tc.equals(tipoCodice))
                            sjData.add(dl.getDescrizione(tc));
                    ps.println(sjData.toString());
                }
                ps.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Keeps tipoCodice and the panel's code type in step with the combo box. The constructor calls
     * this with a null event to do the first sync.
     */
    final void jComboBoxTipiCodiceActionPerformed(ActionEvent evt) {
        tipoCodice = tipoCodiceComboBoxModel.getSelectedItem();
        panelSchemaLinee.setTipoCodice(tipoCodice);
    }

    final void stampaJBActionPerformed(ActionEvent evt) {
        this.print();
    }

    /**
     * Pushes the spinner value to the panel and redraws its back buffer, without which the change
     * would not be visible.
     */
    final void jSpinnerScalaFermateStateChanged(ChangeEvent evt) {
        panelSchemaLinee.setScalaFermate( (Integer) jSpinnerScalaFermate.getValue() );
        panelSchemaLinee.ridisegnaBackBuffer();
        panelSchemaLinee.repaint();
    }

    final void jCheckBoxDisegnaEtichetteArchiActionPerformed(ActionEvent evt) {
        panelSchemaLinee.mostraEtichetteAggiuntiveArchiELocalita = jCheckBoxDisegnaEtichetteArchi.isSelected();
        panelSchemaLinee.ridisegnaBackBuffer();
        panelSchemaLinee.repaint();
    }

    /**
     * Saving needs an open schematic and non-empty results. The file type comes from the chosen
     * filter, looked up by its description in fileFilters. Example: path "out" with the capacity
     * filter becomes "out.uic406cap".
     */
    final void salvaJBActionPerformed(ActionEvent evt) {
        if(fileSchemaLinee==null){
            Dialogs.showMessageWithType(this, testi.getString("UIC406.ErrorLoadSchematicFileFirst"), testi.getString("UIC406.Error"), JOptionPane.WARNING_MESSAGE);            
            return;
        }
        if(mapCapCons==null||
                mapCapCons.isEmpty()){
            Dialogs.showMessageWithType(this, testi.getString("UIC406.ErrorCalculateResultsFirst"), testi.getString("UIC406.Error"), JOptionPane.WARNING_MESSAGE);            
            return;
        }
        JFileChooser fc = new JFileChooser();
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setAcceptAllFileFilterUsed(false);
        // Descriptions map to suffixes in insertion order, so the filters appear in this order in
        // the chooser.
        Map<String, String> fileFilters = new LinkedHashMap<>();
        fileFilters.put("UIC406 results file (.uic406res)", ".uic406res");
        fileFilters.put("UIC406 capacity map file (.uic406cap)", ".uic406cap");
        // FileNameExtensionFilter wants the extension without the leading dot
        for(String fileFilterDescription : fileFilters.keySet())
            fc.addChoosableFileFilter(new FileNameExtensionFilter(fileFilterDescription, fileFilters.get(fileFilterDescription).substring(1)));
        Map scenarioData = trenoBase.getScenarioData("UIC406");
        if(scenarioData.containsKey("Directory"))
            try{ 
                fc.setCurrentDirectory((File) scenarioData.get("Directory"));
            }catch(Exception ignored){}        
        final int fileChooserResult = fc.showSaveDialog(this);
        if(fileChooserResult != JFileChooser.APPROVE_OPTION)
            return;
        String path = fc.getSelectedFile().getAbsolutePath();
        final String ext = fileFilters.get(fc.getFileFilter().getDescription());
        if(!path.endsWith(ext))
            path += ext;
        File newFile = new File(path);
        // An existing file is overwritten only when askYesNo returns 11; any other answer cancels
        // the save.
        if(newFile.exists()){
            final int yesNoResult =
                Dialogs.askYesNo(this, testi.getString("UIC406.ConfirmOverwriteFile"), testi.getString("UIC406.Confirm"), Dialogs.YES_NO_OPTION_TYPE);
            if(yesNoResult != 11)
                return;
        }
        try{ 
            // The folder of the chosen file is remembered for the next file dialog, and any
            // failure here is ignored.
            scenarioData.put("Directory", fc.getSelectedFile().getParentFile());
        }catch(Exception ignored){}
        // Scrittura del file secondo il tipo scelto
        String name = newFile.getName();
        name = name.substring(0, name.length() - 7);
        // The capacity writer uses the map and schematic data. The results writer delegates to the
        // calculator and reports false when there is none.
        if(ext.equals(capExt)){
            if(writeUicCapFile(newFile, name))
                Dialogs.showMessageWithType(this, testi.getString("UIC406.FileSuccessfullyWritten"), testi.getString("UIC406.Done"), Dialogs.INFORMATION_MESSAGE_TYPE);
        }else{
            if(writeUicResFile(newFile))
                Dialogs.showMessageWithType(this, testi.getString("UIC406.FileSuccessfullyWritten"), testi.getString("UIC406.Done"), Dialogs.INFORMATION_MESSAGE_TYPE);
        }
    }

    /**
     * Loads a results file onto the open schematic. It rebuilds the groups and a fresh calculator,
     * restores the time window and period fields from the file, and draws the results through
     * elaboraDatiCaricati.
     */
    final void caricaJBActionPerformed(ActionEvent evt) {
        // Loading is refused while the panel has no edge groups, since the results are matched
        // against them.
        if(panelSchemaLinee.getRaggruppamentiArco().isEmpty()){
            Dialogs.showMessageWithType(this, testi.getString("UIC406.missingInfraFile"), testi.getString("UIC406.Error"), JOptionPane.WARNING_MESSAGE);            
            return;
        }
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.setDialogTitle(testi.getString("UIC406.apri"));
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter(resExt));
        Map scenarioData = trenoBase.getScenarioData("UIC406");
        if(scenarioData.containsKey("Directory"))
            try{ 
                fc.setCurrentDirectory((File) scenarioData.get("Directory"));
            }catch(Exception ignored){}
        int fileChooserResult = fc.showOpenDialog(this);

        if(fileChooserResult != JFileChooser.APPROVE_OPTION)
            return;

        try{ 
            scenarioData.put("Directory", fc.getSelectedFile().getParentFile());
        }catch(Exception ignored){}
        Set<Integer> treniTicker = new LinkedHashSet<>();
        for(Set<DatiArco> raggruppamentoArchi : panelSchemaLinee.getRaggruppamentiArco()){
            treniTicker.addAll(raggruppamentoArchi.stream().map((arco) -> (arco.getID())).collect(Collectors.toSet()));
        }

        if(!creaRaggruppamenti())
            return;

        if(uic406!=null)
            uic406.closeCompressionViewer();
        
        uic406 = new CalcolatoreUIC406(trenoBase, interfacciaOrario, 
                tipoCodice, treniTicker, testi, openGanttViewerCB.isSelected());

        // New empty maps are needed because elaboraDatiCaricati writes into them, and the previous
        // results must not remain.
        mapOccTimeRate = new HashMap<>();
        mapCapCons = new HashMap<>();
        mapContaTreni = new HashMap<>();

        uic406.caricaRisultatiXML(raggruppamenti,
            fc.getSelectedFile().getPath(), new ParserLogFrame2());
        
        try {
            datePickerData.setDate(uic406.getTimeInterval().getDataInizio());
        } catch (PropertyVetoException ex) {
            Logger.getLogger(UIC406.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Hours are derived with integer division. Example: a start of 23400 s shows as 6, and a
        // duration of 5400 s shows as 1.
        jTextOraInizio.setText(String.valueOf(uic406.getTimeInterval().getTempoInizio()/3600));
        jTextDurata.setText(String.valueOf(uic406.getTimeInterval().getSecondiDurata()/3600));

        // The period radio and the matching rate field are set from the loaded configuration. The
        // other rate field keeps its text.
        if(uic406.isPeakHour()){
            oraPuntaRB.setSelected(true);
            oraPuntaAddTimeRateJT.setText(
                    Double.toString(uic406.getUic406Configuration().getAdditionalTimeRate()));
        }else{
            oraNormaleRB.setSelected(true);
            oraNormaleAddTimeRateJT.setText(
                    Double.toString(uic406.getUic406Configuration().getAdditionalTimeRate()));
        }

        elaboraDatiCaricati();
    }
    
    /**
     * Automatic/custom radios are usable only while a title is shown, and the text area only when
     * the custom title is also chosen.
     */
    private void aggiornaEnablingElementiTitolo(){
        jRadioButtonAutomaticTitle.setEnabled(jCheckBoxMostraTitolo.isSelected());
        jRadioButtonCustomTitle.setEnabled(jCheckBoxMostraTitolo.isSelected());
        jTextAreaTitolo.setEnabled(jCheckBoxMostraTitolo.isSelected() && 
                jRadioButtonCustomTitle.isSelected());
    }

    final void jCheckBoxMostraTitoloActionPerformed(ActionEvent evt) {
        aggiornaEnablingElementiTitolo();
        aggiornaTitoloGrafico();
    }

    final void jRadioButtonCustomTitleActionPerformed(ActionEvent evt) {
        aggiornaEnablingElementiTitolo();
        aggiornaTitoloGrafico();
    }

    final void jRadioButtonAutomaticTitleActionPerformed(ActionEvent evt) {
        aggiornaEnablingElementiTitolo();
        aggiornaTitoloGrafico();
    }

    /**
     * These handlers only rebuild the title, so the automatic title follows every edit of the
     * fields it quotes.
     */
    final void jTextAreaTitoloKeyReleased(KeyEvent evt) {
        aggiornaTitoloGrafico();
    }

    final void oraNormaleRBActionPerformed(ActionEvent evt) {
        aggiornaTitoloGrafico();
    }

    final void oraNormaleAddTimeRateJTKeyReleased(KeyEvent evt) {
        aggiornaTitoloGrafico();
    }

    final void oraPuntaRBKeyReleased(KeyEvent evt) {
        aggiornaTitoloGrafico();
    }

    final void oraPuntaAddTimeRateJTKeyReleased(KeyEvent evt) {
        aggiornaTitoloGrafico();
    }

    final void datePickerDataActionPerformed(ActionEvent evt) {
        aggiornaTitoloGrafico();
    }

    final void jTextOraInizioKeyReleased(KeyEvent evt) {
        aggiornaTitoloGrafico();
    }

    final void jTextDurataKeyReleased(KeyEvent evt) {
        aggiornaTitoloGrafico();
    }

    /**
     * Acts only when a calculator exists: it opens a viewer if none is open and closes an open one
     * when unchecked.
     */
    final void openGanttViewerCBActionPerformed(ActionEvent evt) {
        if(Objects.nonNull(uic406)){
            if(openGanttViewerCB.isSelected()){
                if(Objects.isNull(uic406.getCompressionViewer()))
                    uic406.issueCompressionViewer();
            }else if(Objects.nonNull(uic406.getCompressionViewer()))
                uic406.closeCompressionViewer();
        }
    }
    
    /**
     * Returns when the panel has not been created yet. Otherwise it shows the custom text, or
     * builds the automatic title from scenario description, date, start hour, end hour, period
     * name and rate text.
     */
    private void aggiornaTitoloGrafico(){
        if(panelSchemaLinee==null)
            return;
        if(jCheckBoxMostraTitolo.isSelected()){
            panelSchemaLinee.mostraTitolo = true;
            if(jRadioButtonCustomTitle.isSelected())
                panelSchemaLinee.setTitolo(jTextAreaTitolo.getText(), FONT_TITOLO);
            else{
                // Unparsable hours become null and are shown as "?". The end hour needs both
                // values. Example: start 6, duration 3 gives end 9; an empty start gives "?" for
                // both.
                Integer oraInizio = null, durata = null;
                try { oraInizio = Integer.parseInt(jTextOraInizio.getText()); }
                catch (Exception ignored) { }
                try { durata = Integer.parseInt(jTextDurata.getText()); }
                catch (Exception ignored) { }
                String additionalTime;
                if(oraNormaleRB.isSelected())
                    additionalTime = oraNormaleAddTimeRateJT.getText();
                else
                    additionalTime = oraPuntaAddTimeRateJT.getText();
                String text = MessageFormat.format(testi.getString("UIC406.titoloGrafico"),
                        trenoBase.scenario.descrizione,
                        DATE_FORMAT.format(datePickerData.getDate()),
                        (oraInizio==null)?("?"):oraInizio,
                        (durata==null||oraInizio==null)?("?"):(oraInizio+durata),
                        (oraNormaleRB.isSelected())?(testi.getString("UIC406.oraNormale")):(testi.getString("UIC406.oraPunta")),
                        additionalTime);
                panelSchemaLinee.setTitolo(text, FONT_TITOLO);
            }
        }else{
            panelSchemaLinee.mostraTitolo = false;
        }
        panelSchemaLinee.repaint();
    }
    
    /**
     * Metodo di scrittura di un file .uic406cap.
     *
     * @param f file da scrivere
     * @param name nome della mappa
     * @return true se il file è stato scritto
     */
    private boolean writeUicCapFile(File f, String name) {        
        // Writes "info;key;value" header lines, then one
        // "edge;description;occupancy;consumption;trains" line per edge in mapCapCons, then one
        // "node;description" line per main location. Descriptions use the selected code type. Edge
        // line order follows HashMap iteration and is not fixed.
        try (PrintWriter pw = new PrintWriter(f, "UTF-8")) {
            pw.println("info;name;"+name);
            pw.println("info;startHour;"+this.jTextOraInizio.getText());
            pw.println("info;duration;"+this.jTextDurata.getText());
            pw.println("info;peak;"+this.oraPuntaRB.isSelected());
            pw.println("info;additionalTimeRate;"+
                    (this.oraNormaleRB.isSelected()?
                    this.oraNormaleAddTimeRateJT.getText():
                    this.oraPuntaAddTimeRateJT.getText()));
            // The date is written as epoch milliseconds.
            pw.println("info;date;"+this.datePickerData.getDate().getTime());
            // Write schematic network file (remove .sl extension)
            String schematicNetworkFile = fileSchemaLinee.getName();
            if(schematicNetworkFile.endsWith(".sl"))
                schematicNetworkFile = schematicNetworkFile.substring(0,
                        schematicNetworkFile.length()-3);
            pw.println("info;schematicNetworkFile;"+schematicNetworkFile);
            
            for(IDatiArco da : this.mapCapCons.keySet()){
                StringBuilder line = new StringBuilder("edge;");
                line.append(da.getDescrizione(tipoCodice)).append(';').
                        append(mapOccTimeRate.get(da)).append(';').
                        append(mapCapCons.get(da)).
                        append(';').append(mapContaTreni.get(da));
                pw.println(line.toString());
            }
            for(int idLocalita : this.panelSchemaLinee.getLocalitaPrincipali()){
                StringBuilder line = new StringBuilder("node;");
                line.append(interfacciaOrario.getInfrastruttura().getLocalita().get(idLocalita).
                        getDescrizione(tipoCodice));
                pw.println(line.toString());
            }
            // Any exception while writing shows a warning and returns false. The writer is closed
            // by try-with-resources in both cases.
            return true;
        } catch (Exception e) {
            Dialogs.showMessageWithType(this, testi.getString("UIC406.ErrorWritingFile"), testi.getString("UIC406.Error"), JOptionPane.WARNING_MESSAGE);            
        }
        return false;
    }

    /**
     * Metodo di scrittura di un file .uic406res.
     *
     * @param f file da scrivere
     */
    private boolean writeUicResFile(File f){
        // Returns false when no calculator exists; otherwise the result is whatever
        // scriviRisultatiXML returns.
        return uic406!=null && 
                uic406.scriviRisultatiXML(f.getPath());
    }
    
    @Override
    public void print() {
        if(panelSchemaLinee == null)
            return;
        panelSchemaLinee.repaint();
        // The preview uses the panel's current on-screen size.
        PrintPreviewFrame ppf = new PrintPreviewFrame(trenoBase.trenoMain, panelSchemaLinee, null, 
                panelSchemaLinee.getWidth(), panelSchemaLinee.getHeight());
        ppf.setVisible(true);
        panelSchemaLinee.requestFocusInWindow();
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    /**
     * Formats with at most one decimal digit, using the default locale's symbols.
     */
    private static NumberFormat doubleFormatter = new DecimalFormat("#.#");
    /**
     * Hue goes from 100/360 at rate 0 down to 0 (red) at rate 100 or more, with full saturation
     * and brightness. Example: rate 50 gives hue 50/360.
     */
    private Color gradazioneRossi(float rate) {
        return Color.getHSBColor((100f - Math.min(rate, 100f))/360f, 1, 1);
    }
    /**
     * Widgets created in initComponents. Handlers and the title code read their state directly.
     */
    private ButtonGroup buttonGroupOraNormalePunta;
    private JButton apriSchemaLineaJB;
    private JButton calcolaJB;
    private JButton caricaJB;
    private DatePicker datePickerData;
    private JCheckBox forceModelToPlannedCB;
    private JButton jButtonElencoLocalitaNodo;
    private JCheckBox jCheckBoxDisegnaEtichetteArchi;
    private JComboBox jComboBoxTipiCodice;
    private JLabel jLabel1;
    private JLabel jLabelBufferS1;
    private JLabel jLabelBufferS2;
    private JLabel jLabelDurata;
    private JLabel jLabelGiornoInizio;
    private JPanel jPanel1;
    private JSpinner jSpinnerScalaFermate;
    private JTextField jTextDurata;
    private JTextField jTextOraInizio;
    private JCheckBox openGanttViewerCB;
    private JTextField oraNormaleAddTimeRateJT;
    private JRadioButton oraNormaleRB;
    private JTextField oraPuntaAddTimeRateJT;
    private JRadioButton oraPuntaRB;
    private PanelSchemaLinee panelSchemaLinee;
    private JButton salvaJB;
    private JButton stampaJB;
    private ButtonGroup buttonGroupTitle;
    private JCheckBox jCheckBoxMostraTitolo;
    private JRadioButton jRadioButtonAutomaticTitle;
    private JRadioButton jRadioButtonCustomTitle;
    private JScrollPane jScrollPane1;
    private JTextArea jTextAreaTitolo;
}
