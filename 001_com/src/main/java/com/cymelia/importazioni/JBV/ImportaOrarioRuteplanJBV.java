/*
 * Imports a train timetable into the open scenario from two tab-separated text files: a Ruteplan
 * file with one row per train, date and locality, and a Toginfo file with per-train, per-date
 * category, operator, service code, trainset, length and weight. The OK button starts
 * ThreadImportazione, which runs carica. Three checking passes collect unknown localities,
 * categories and operators, and the user is asked before the import goes on. A final pass groups
 * Ruteplan rows by date and train and builds each distinct route once as a train variant,
 * recording the scenario days it runs. processVariants then names variants by frequency and writes
 * their periodicity before saving.
 */
package com.cymelia.importazioni.JBV;

import com.cymelia.database.DateUtils2;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.editor.MainWindowController;
import com.cymelia.format.TimeFormatter;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;

/**
 * Frame holding both the import settings and all per-run state. Every map below is rebuilt by
 * inizializzaMappe at the start of each run, so a second import from the same window starts clean
 * except for the persisted module settings and the static ignoreTrackVariation flag.
 */
public class ImportaOrarioRuteplanJBV extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Key under which the last directory, window placement and code type are kept in
     * TrenoMain.defaultData.datiModuli, and under which the log directory is kept in the scenario
     * data.
     */
    private String nomeModulo = "ImportaOrarioRuteplanJBV";

    private MainWindowController trenoBase;
    private ResourceBundle testi;

    private DBConnector con;
    /**
     * Timetable interface obtained from TimetableFactory in the constructor; all reads of
     * infrastructure and registry data and all writes to trains go through it.
     */
    private InterfacciaOrario io;

    /**
     * When logFile is non-null, addEvent writes each message to logWriter; otherwise messages go
     * to the log window log. The finally block of carica closes and clears logWriter.
     */
    private File logFile = null;
    private BufferedWriter logWriter = null;
    private ParserLogFrame2 log;

    private Map<String, Integer> mapNomiTipoCodice;
    private Map<String, Integer> mapNomiArchi;
    
    /**
     * Code type chosen in the combo box. Every description lookup (localities, tracks, categories,
     * operators, trainsets) is done in this code type, so it must be set before inizializzaMappe
     * runs.
     */
    private IDatiTipoCodice tipoCodice;

    /**
     * Both input files are split on tabs with limit -1, so empty trailing fields are kept and
     * column indexes stay stable on short rows.
     */
    private String divisoreRuteplan = "\t";
    private String divisoreToginfo = "\t";
    private String divisoreLookup = ";";

    /**
     * Non-null while an import thread exists; jButtonOKActionPerformed ignores clicks until the
     * finally block of carica sets it back to null.
     */
    private ThreadImportazione threadImportazione = null;
    private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
    private TimeFormatter stf = new TimeFormatter("HH:mm:ss");
    /**
     * Set by annullaTask, and so by close. The final Ruteplan pass checks it before each line and
     * returns, after which the finally block of carica saves and reports the partial counts.
     */
    private boolean taskAnnullato;
    private boolean isBloccato = false;

    /* Colonne Ruteplan */
    private int colonnaDataRuteplan;
    /**
     * Zero-based indexes into a split Ruteplan row, assigned in inizializzaColonne. The ricava
     * methods for these columns catch any exception, so a row shorter than an index yields null or
     * false rather than an error.
     */
    private int colonnaNumeroTrenoRuteplan;
    private int colonnaLocalitaRuteplan;
    private int colonnaArrivoRuteplan;
    private int colonnaActualArrivoRuteplan;
    private int colonnaPartenzaRuteplan;
    private int colonnaActualPartenzaRuteplan;
    private int colonnaBinarioRuteplan;
    private int colonnaEsclusioneRuteplan;

    /* Colonne Toginfo */
    private int colonnaDataToginfo;
    /**
     * Zero-based indexes into a split Toginfo row, assigned in inizializzaColonne.
     */
    private int colonnaNumeroTrenoToginfo;
    private int colonnaLocalitaOrigineToginfo;
    private int colonnaLocalitaDestinazioneToginfo;
    private int colonnaCategoriaToginfo;
    private int colonnaOperatoreToginfo;
    private int colonnaTrainsetToginfo;
    private int colonnaLunghezzaTrenoToginfo;
    private int colonnaPesoTrenoToginfo;
    private int colonnaServiceCodeToginfo;

    /* Formato delle date */
    private SimpleDateFormat ruteplanDateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Arrival and departure cells hold a full date and time; parsing them with this format and
     * subtracting the row date parsed with ruteplanDateFormat gives seconds from midnight of the
     * row's date.
     */
    private SimpleDateFormat ruteplanTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    private SimpleDateFormat toginfoDateFormat = new SimpleDateFormat("dd.MM.yyyy");

    /* Mappe */
    private Map<String, Integer> mapDescrLocalita;
    /**
     * Locality id to a map from track description (in tipoCodice) to track id, used by
     * ricavaIdBinarioRuteplan; localities without tracks have no entry.
     */
    private Map<Integer, Map<String, Integer>> mapIdLocalitaDescrBinario;
    private ElencoDescrizioni gestori;
    /**
     * Category description in tipoCodice to category id, filled from the registry in
     * inizializzaMappe and used to resolve the Toginfo category column.
     */
    private Map<String, Integer> mapDescrCategorie;

    /* Mappa numero treno - data iniziale di validità del Ruteplan */
    private Map<String, Date> mapNumeroTrenoRuteplanDataIniziale;

    /* Mappa da località a insieme di località raggiungibili
       direttamente */
    private Map<Integer, Set<Integer>> mapLocalitaRaggiungibili;
    /**
     * Train number to a map from route key to one flag per scenario day. A day is set when that
     * exact route ran on that date. Written by both parseTrenoRuteplan and
     * parseTrenoRuteplanPeriodicita, and read by processVariants.
     */
    private Map<String, Map<List<RigaRutePlanForVariant>, boolean[]>> mapNumeroTrenoGiornatePerVariante;
    /**
     * Category and operator taken from the Toginfo row dated on the train's earliest Ruteplan
     * date. The value may be null when the description was unknown, but the key is still present,
     * which is what the absence checks test.
     */
    private Map<String, Integer> mapNumeroTrenoCategoria;
    private Map<String, Integer> mapNumeroTrenoGestore;
    /**
     * Toginfo rows indexed by travel date, then train number; a later row with the same date and
     * number replaces the earlier one. Used for per-train data in parseTrenoRuteplan and for
     * origin and destination checks in removeSameTimePasses.
     */
    Map<Date, Map<String, RigaToginfo>> mapDataNumeroTrenoToginfo;

    /**
     * Counters shown in the progress text and final messages: success counts created trains,
     * skipped counts rejected ones, and progresso counts lines or train numbers for the progress
     * bar in the current phase.
     */
    private int success;
    private int skipped;
    private int progresso;
    /**
     * Case-insensitive sorted sets, so names that differ only by case are reported once and the
     * dialogs list them alphabetically.
     */
    private TreeSet<String> categorieSconosciute;
    private TreeSet<String> gestoriSconosciuti;
    private TreeSet<String> treniConCategoriaAssente;
    private TreeSet<String> treniConGestoreAssente;
    private TreeSet<String> localitaSconosciute;
    private Map<String, String> mapLookupCategoria;
    /**
     * Train number to the route keys already built as trains. A route found again on a later date
     * does not create a new train; only its count in mapRuteplanFrequencyForVariants rises.
     */
    private Map<String, Set<List<RigaRutePlanForVariant>>> mapNumeroTrenoCreatedTrainVariantsPath;
    /**
     * Train number to every variant created for it, in creation order until processVariants sorts
     * the list.
     */
    private Map<String, List<TrainVariant>> mapNumeroTrenoTrainVariants;
    /**
     * Route key to the number of dates it was seen on after the first. Keys never repeated are
     * absent and count as 1 when processVariants sorts.
     */
    private Map<List<RigaRutePlanForVariant>, Integer> mapRuteplanFrequencyForVariants;

    /**
     * Progress is refreshed every total / MAX_PROGRESS_UPDATES steps, giving about this many
     * updates per phase; for 25,000 lines the step is 250.
     */
    private static final int MAX_PROGRESS_UPDATES = 100;

    private JButton jButton1;
    protected JButton jButtonAnnulla;
    protected JButton jButtonApriRuteplan;
    protected JButton jButtonApriToginfo;
    private JButton jButtonOK;
    private JButton jButtonSelectLogFile;

    private JCheckBox jCheckBoxIgnoreTrackVariation;

    private JCheckBox jCheckBoxIncludeCancelled;

    protected JComboBox<String> jComboBoxTipoCodice;

    private JLabel jLabelClienti;

    private JLabel jLabelIgnoreTrackVariation;

    private JLabel jLabelIncludeCancelled;

    private JLabel jLabelLogOnFile;

    private JLabel jLabelMaxAutopasses;

    private JLabel jLabelTipoCodice;

    private JLabel jLabelTreni;

    private JSpinner jSpinnerMaxAutopasses;

    private PlaceholderTextField placeHolderLogFile;

    private PlaceholderTextField placeHolderRuteplan;

    private PlaceholderTextField placeHolderToginfo;


    /**
     * Builds only the layout and icon; testi, io and trenoBase stay null with this constructor.
     */
    public ImportaOrarioRuteplanJBV() {
        initComponents();
        setIconImage(TrenoMain.trenoNaming.getIcona());
    }

    /**
     * Connects to the timetable, checks the text bundle and the scenario, builds the form, fills
     * the code type combo box and restores the saved settings, in that order.
     */
    public ImportaOrarioRuteplanJBV(MainWindowController trenoBase) {
        this.trenoBase = trenoBase;
        con = new DBConnector(trenoBase.trenoMain.connection);
        io = TimetableFactory.getInstance(trenoBase, this);

        try {
            // The program exits if the bundle is missing or its VersioneProgramma entry differs
            // from the running program version.
            testi = ResourceBundle.getBundle("com.cymelia.importazioni.JBV.testi", TrenoMain.lingua);
            // Versione programma
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        }
        catch (MissingResourceException e) {
            System.exit(0);
        }

        // On a scenario that cannot be edited only an error is shown, and setup stops before
        // initComponents builds any component.
        if (!trenoBase.scenario.editabile) {
            Dialogs.showMessageWithType(trenoBase.trenoMain, testi.getString("Generic.importazioneTreniSuBloccato"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        initComponents();

        // Makes sure the module settings map exists before the file choosers read its Directory
        // key.
        if (TrenoMain.defaultData.datiModuli.get(nomeModulo) == null) {
            TrenoMain.defaultData.datiModuli.put(nomeModulo, new HashMap<>());
        }

        caricaTesti();

        sdf = new SimpleDateFormat("dd.MM.yyyy");

        // Fills the combo box with the code type names in the iteration order of the registry's
        // name map; caricaDati then selects the saved or first one.
        jComboBoxTipoCodice.removeAllItems();
        mapNomiTipoCodice = io.getAnagrafica().getRegistroTipiCodice().getMappaNomi();
        Iterator<Entry<String, Integer>> ite = mapNomiTipoCodice.entrySet().iterator();
        Entry<String, Integer> ent;
        while (ite.hasNext()) {
            ent = ite.next();
            jComboBoxTipoCodice.addItem(ent.getKey());
        }

        caricaDati();
    }

    /**
     * This method is called from within the constructor to initialise the form.
     */
    private void initComponents() {

        // Widgets are created with English placeholder texts that caricaTesti replaces once the
        // resource bundle is loaded; the listeners registered below are the
        // ImportaOrarioRuteplanJBVClosure classes.
        jButton1 = new JButton();
        jButtonApriToginfo = new JButton();
        jLabelClienti = new JLabel();
        jButtonAnnulla = new JButton();
        jLabelTreni = new JLabel();
        jLabelTipoCodice = new JLabel();
        jButtonApriRuteplan = new JButton();
        jComboBoxTipoCodice = new JComboBox<>();
        jButtonOK = new JButton();
        placeHolderRuteplan = new PlaceholderTextField();
        placeHolderToginfo = new PlaceholderTextField();
        jLabelMaxAutopasses = new JLabel();
        jSpinnerMaxAutopasses = new JSpinner();
        jLabelLogOnFile = new JLabel();
        jButtonSelectLogFile = new JButton();
        placeHolderLogFile = new PlaceholderTextField();
        jLabelIncludeCancelled = new JLabel();
        jCheckBoxIncludeCancelled = new JCheckBox();
        jLabelIgnoreTrackVariation = new JLabel();
        jCheckBoxIgnoreTrackVariation = new JCheckBox();

        jButton1.setText("jButton1");

        // Closing the window does nothing by itself, so handling the close is left to the
        // registered window listener.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        setResizable(false);
        addWindowListener(new ImportaOrarioRuteplanJBVClosure(this));

        jButtonApriToginfo.setText("Open");
        jButtonApriToginfo.addActionListener(new ImportaOrarioRuteplanJBVClosure2(this));

        jLabelClienti.setText("Toginfo file");

        jButtonAnnulla.setText("Cancel");
        jButtonAnnulla.addActionListener(new ImportaOrarioRuteplanJBVClosure3(this));

        jLabelTreni.setText("Ruteplan file");

        jLabelTipoCodice.setText("Type name");


        jButtonApriRuteplan.setText("Open");
        jButtonApriRuteplan.addActionListener(new ImportaOrarioRuteplanJBVClosure4(this));

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ImportaOrarioRuteplanJBVClosure5(this));

        jLabelMaxAutopasses.setText("Max autopasses");

        // Max autopasses starts at 15, with minimum 0, no upper bound and step 1;
        // parsePercorsoRuteplan reads it for every train.
        jSpinnerMaxAutopasses.setModel(new SpinnerNumberModel(15, 0, null, 1));

        jLabelLogOnFile.setText("Log on file");

        jButtonSelectLogFile.setText("Open");
        jButtonSelectLogFile.addActionListener(new ImportaOrarioRuteplanJBVClosure6(this));

        jLabelIncludeCancelled.setText("Include cancelled");

        jCheckBoxIncludeCancelled.addActionListener(new ImportaOrarioRuteplanJBVClosure7(this));

        jLabelIgnoreTrackVariation.setText("Ignore track variation");

        // Track variation is ignored by default; carica copies this state into
        // RigaRutePlanForVariant at the start of each run.
        jCheckBoxIgnoreTrackVariation.setSelected(true);
        jCheckBoxIgnoreTrackVariation.addActionListener(new ImportaOrarioRuteplanJBVClosure8(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                    .addGap(5, 5, 5)
                                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                        .addComponent(jLabelTreni)
                                        .addComponent(jLabelClienti)
                                        .addComponent(jLabelTipoCodice)
                                        .addComponent(jLabelMaxAutopasses)
                                        .addComponent(jLabelLogOnFile)
                                        .addComponent(jLabelIncludeCancelled)))
                                .addComponent(jLabelIgnoreTrackVariation, Alignment.TRAILING))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                        .addGroup(layout.createSequentialGroup()
                                            .addComponent(placeHolderLogFile, GroupLayout.DEFAULT_SIZE, 473, Short.MAX_VALUE)
                                            .addPreferredGap(ComponentPlacement.RELATED)
                                            .addComponent(jButtonSelectLogFile))
                                        .addGroup(layout.createSequentialGroup()
                                            .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                                .addComponent(placeHolderRuteplan, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(placeHolderToginfo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                            .addPreferredGap(ComponentPlacement.RELATED)
                                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(jButtonApriToginfo, GroupLayout.Alignment.TRAILING)
                                                .addComponent(jButtonApriRuteplan, GroupLayout.Alignment.TRAILING))))
                                    .addGap(6, 6, 6))
                                .addGroup(layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
                                            .addComponent(jSpinnerMaxAutopasses, GroupLayout.Alignment.LEADING)
                                            .addComponent(jComboBoxTipoCodice, GroupLayout.Alignment.LEADING, 0, 158, Short.MAX_VALUE))
                                        .addGroup(layout.createSequentialGroup()
                                            .addGap(1, 1, 1)
                                            .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                                .addComponent(jCheckBoxIgnoreTrackVariation)
                                                .addComponent(jCheckBoxIncludeCancelled))))
                                    .addGap(0, 399, Short.MAX_VALUE))))
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                            .addComponent(jButtonOK)
                            .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonAnnulla)))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jButtonApriRuteplan)
                        .addComponent(jLabelTreni)
                        .addComponent(placeHolderRuteplan, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jButtonApriToginfo)
                        .addComponent(jLabelClienti)
                        .addComponent(placeHolderToginfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelTipoCodice))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelMaxAutopasses)
                        .addComponent(jSpinnerMaxAutopasses, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(jCheckBoxIncludeCancelled)
                        .addComponent(jLabelIncludeCancelled))
                    .addGap(8, 8, 8)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jLabelIgnoreTrackVariation)
                        .addComponent(jCheckBoxIgnoreTrackVariation))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelLogOnFile)
                        .addComponent(jButtonSelectLogFile)
                        .addComponent(placeHolderLogFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jButtonAnnulla)
                        .addComponent(jButtonOK))
                    .addContainerGap())
        );

        pack();
    }

    /**
     * Lets the user pick the Toginfo file, starting in the last directory used by either file
     * chooser, and stores the chosen file's parent under the shared Directory key.
     */
    final void jButtonApriToginfoActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.setDialogTitle(testi.getString("ImportaOrarioRuteplanJBV.toginfo"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("txt"));
        if (TrenoMain.defaultData.datiModuli.get(nomeModulo).get("Directory") != null) {
            fc.setCurrentDirectory((File) TrenoMain.defaultData.datiModuli.get(nomeModulo).get("Directory"));
        }
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            this.placeHolderToginfo.setText(fc.getSelectedFile().getPath());
            TrenoMain.defaultData.datiModuli.get(nomeModulo).put("Directory", fc.getSelectedFile().getParentFile());
        }
    }

    final void jButtonAnnullaActionPerformed(ActionEvent evt) {
        close();
    }

    /**
     * Cancels any running import, which stops at its next line check, stores the window placement
     * and code type through salvaDati, then disposes the frame.
     */
    @Override
    public void close() {
		super.closeTrenoFrame();
        annullaTask();
        salvaDati();
        TimetableFactory.isEditable(this);
        dispose();
    }

    final void jButtonApriRuteplanActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.setDialogTitle(testi.getString("ImportaOrarioRuteplanJBV.ruteplan"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("txt"));
        if (TrenoMain.defaultData.datiModuli.get(nomeModulo).get("Directory") != null) {
            fc.setCurrentDirectory((File) TrenoMain.defaultData.datiModuli.get(nomeModulo).get("Directory"));
        }
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            this.placeHolderRuteplan.setText(fc.getSelectedFile().getPath());
            TrenoMain.defaultData.datiModuli.get(nomeModulo).put("Directory", fc.getSelectedFile().getParentFile());
        }
    }

    /**
     * Only sets the flag; the running import reads it once per Ruteplan line in its final pass.
     */
    @Override
    public void annullaTask() {
        this.taskAnnullato = true;
    }

    /**
     * A line counts as header whenever its date column does not parse, so every leading line
     * before the first dated row is skipped, not just one.
     */
    private boolean isHeaderRuteplan(String[] colonne) {
        try {
            return (ricavaDataRuteplan(colonne) == null);
        }
        catch (Exception e) {
            return true;
        }
    }

    /**
     * Same rule as isHeaderRuteplan, applied to the Toginfo date column.
     */
    private boolean isHeaderToginfo(String[] colonne) {
        try {
            return (ricavaDataToginfo(colonne) == null);
        }
        catch (Exception e) {
            return true;
        }
    }

    /**
     * Runs the whole import on the import thread. Order matters: the first Ruteplan pass fills the
     * earliest date per train, the Toginfo pass keeps category and operator only from rows on that
     * date, the second Ruteplan pass checks trains against those maps, and the last pass uses all
     * of them. Declining any of the three dialogs returns without saving.
     */
    final void carica() {
        // set this setting at the beginning of the import procedure
        RigaRutePlanForVariant.ignoreTrackVariation = jCheckBoxIgnoreTrackVariation.isSelected();
        
        String nomeFileRuteplan;
        String nomeFileToginfo;
        try {
            taskAnnullato = false;
            nomeFileRuteplan = placeHolderRuteplan.getText().trim();
            // Both files must be named, exist and be readable before the window is put in loading
            // state or any log is opened.
            if(nomeFileRuteplan.isEmpty() || !new File(nomeFileRuteplan).exists() || !new File(nomeFileRuteplan).canRead()){
                Dialogs.showMessageWithType(this, testi.getString("ImportaOrarioRuteplanJBV.fileRuteplanNonValido"), testi.getString("ImportaOrarioRuteplanJBV.fileRuteplanNonValidoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }

            nomeFileToginfo = placeHolderToginfo.getText().trim();
            if(nomeFileToginfo.isEmpty() || !new File(nomeFileToginfo).exists() || !new File(nomeFileToginfo).canRead()){
                Dialogs.showMessageWithType(this, testi.getString("ImportaOrarioRuteplanJBV.fileToginfoNonValido"), testi.getString("ImportaOrarioRuteplanJBV.fileToginfoNonValidoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
            setInCaricamento(testi.getString("ImportaOrarioRuteplanJBV.caricamentoFile"));
            setIndeterminate(true);
            // Cancel stays disabled during the checking passes and is enabled just before the
            // second Ruteplan pass.
            setAnnullabile(false);

            //Inizio log
            inizializzaLog();
            
            // The code type must be resolved before inizializzaMappe, which looks up localities,
            // tracks and categories by their descriptions in this type.
            tipoCodice = io.getAnagrafica().getRegistroTipiCodice().cercaPerDescrizione(jComboBoxTipoCodice.getSelectedItem().toString());

            // inizializza i dati riguardanti il file
            inizializzaMappe();
            inizializzaColonne();

            // Counters and report sets are reset for every run, so a second import from the same
            // window counts from zero.
            success = 0;
            skipped = 0;
            progresso = 0;
            categorieSconosciute = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            gestoriSconosciuti = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            treniConCategoriaAssente = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            treniConGestoreAssente = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            localitaSconosciute = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

            setMessaggio(testi.getString("ImportaOrarioRuteplanJBV.parseRuteplan1"));
            // Files are read as ISO-8859-1, so every byte maps to exactly one character whatever
            // the file's content.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(nomeFileRuteplan), Charset.forName("ISO8859-1")));
            String line = reader.readLine();
            String[] colonne = null;
            if (line != null) {
                colonne = line.split(divisoreRuteplan, -1);
            }
            // Skips header lines until the first row whose date column parses; on an empty file
            // colonne stays null and the loops below do nothing.
            while (line != null && isHeaderRuteplan(colonne)) {
                line = reader.readLine();
                if (line != null) {
                    colonne = line.split(divisoreRuteplan, -1);
                }
            }
           
            RigaRuteplan rigaRuteplan;
            // prima importazione : elenca località sconosciute e prima data iniziale di validità
            while (line != null) {
                // This pass needs only the train number and date, so excluded rows and rows with
                // unknown localities still take part here.
                rigaRuteplan = parseRigaRuteplanSemplice(colonne);
                if (rigaRuteplan != null) {
                    String nomeLocalita = colonne[colonnaLocalitaRuteplan].trim();
                    if (!mapDescrLocalita.containsKey(nomeLocalita)) {
                        localitaSconosciute.add(nomeLocalita);
                    }
                    // Keeps the earliest date seen for each train number; the Toginfo pass matches
                    // rows against it.
                    aggiornaMapNumeroTrenoPrimaData(rigaRuteplan);
                }

                line = reader.readLine();
                if (line != null) {
                    colonne = line.split(divisoreRuteplan, -1);
                }
            }

            reader.close();
            
            // chiedi all'utente se proseguire nonostante le località sconosciute
            if(!localitaSconosciute.isEmpty()){
                // The main text lists at most ten names and the details list all of them (limit
                // -1); any answer other than yes ends the import with nothing created.
                int resp = Dialogs.askChoice(
                        this, 
                        costruisciMessaggioDiAvvisoLocalitaSconosciute(localitaSconosciute),
                        costruisciMessaggioDiAvvisoLocalitaSconosciute(localitaSconosciute, -1), 
                        costruisciTitoloMessaggioDiAvvisoLocalitaSconosciute(localitaSconosciute),
                        Dialogs.YES_NO_OPTION_TYPE, 
                        Dialogs.QUESTION_MESSAGE_TYPE
                );
                
                if(resp != Dialogs.YES_RESULT){
                    return;
                }
            }

            // lettura del Toginfo: categorie, gestori e dati dei treni
            setMessaggio(testi.getString("ImportaOrarioRuteplanJBV.parseToginfo"));
            // Toginfo pass: header lines are skipped in the same way, then each row is parsed and
            // indexed.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(nomeFileToginfo), Charset.forName("ISO8859-1")));
            line = reader.readLine();
            RigaToginfo rigaToginfo;
            String[] colonneToginfo = null;
            if (line != null) {
                colonneToginfo = line.split(divisoreToginfo, -1);
            }
            while (line != null && isHeaderToginfo(colonneToginfo)) {
                line = reader.readLine();
                if (line != null) {
                    colonneToginfo = line.split(divisoreToginfo, -1);
                }
            }
            while (line != null) {
                rigaToginfo = parseRigaToginfo(colonneToginfo);
                if (rigaToginfo != null) {
                    // Only a row dated on the train's earliest Ruteplan date supplies category and
                    // operator. E.g. a train first running on the third day ignores here its rows
                    // for other days, though every row still goes into mapDataNumeroTrenoToginfo.
                    if (mapNumeroTrenoRuteplanDataIniziale.containsKey(rigaToginfo.numeroTreno)
                            && mapNumeroTrenoRuteplanDataIniziale.get(rigaToginfo.numeroTreno).equals(rigaToginfo.data)) {
                        mapNumeroTrenoCategoria.put(rigaToginfo.numeroTreno, rigaToginfo.idCategoria);
                        mapNumeroTrenoGestore.put(rigaToginfo.numeroTreno, rigaToginfo.idGestore);
                    }
                    // Unknown descriptions are collected from every parsed row, including rows
                    // that are not on a train's first date.
                    if (rigaToginfo.idCategoria == null) {
                        categorieSconosciute.add(getDescrizioneCategoria(colonneToginfo));
                    }
                    if (rigaToginfo.idGestore == null) {
                        gestoriSconosciuti.add(getDescrizioneGestore(colonneToginfo));
                    }
                    // A later row with the same date and train number overwrites the earlier one.
                    mapDataNumeroTrenoToginfo.putIfAbsent(rigaToginfo.data, new TreeMap<>());
                    mapDataNumeroTrenoToginfo.get(rigaToginfo.data).put(rigaToginfo.numeroTreno, rigaToginfo);
                    
                }
                line = reader.readLine();
                if (line != null) {
                    colonneToginfo = line.split(divisoreToginfo, -1);
                }
            }

            reader.close();

            // chiedi all'utente qual'è la miglior azione da intraprendere con categorie e gestori sconosciuti
            if( ! categorieSconosciute.isEmpty() || ! gestoriSconosciuti.isEmpty()){
                // Unknown categories and operators are reported in one dialog whose title and text
                // depend on which of the two sets is non-empty.
                int resp = Dialogs.askChoice(
                        this, 
                        costruisciMessaggioDiAvvisoCategorieGestori(categorieSconosciute, gestoriSconosciuti),
                        costruisciMessaggioDiAvvisoCategorieGestori(categorieSconosciute, gestoriSconosciuti, -1), 
                        costruisciTitoloMessaggioDiAvvisoCategorieGestori(categorieSconosciute, gestoriSconosciuti),
                        Dialogs.YES_NO_OPTION_TYPE, 
                        Dialogs.QUESTION_MESSAGE_TYPE
                );
                
                if(resp != Dialogs.YES_RESULT){
                    return;
                }
            }
            
            // verifica dei treni privi di categoria o gestore nel Toginfo
            setAnnullabile(true);
            // Second Ruteplan pass: finds trains whose first date had no Toginfo row, and counts
            // lines to size the progress bar.
            setMessaggio(testi.getString("ImportaOrarioRuteplanJBV.parseRuteplan2"));
            // Starts at 1 and rises on every read after the first, including the final null read,
            // so it ends at one more than the number of lines, header lines included.
            int totaleProgressione = 1;

            reader = new BufferedReader(new InputStreamReader(new FileInputStream(nomeFileRuteplan), Charset.forName("ISO8859-1")));
            line = reader.readLine();
            colonne = null;
            if (line != null) {
                colonne = line.split(divisoreRuteplan, -1);
            }
            while (line != null && isHeaderRuteplan(colonne)) {
                line = reader.readLine();
                totaleProgressione++;
                if (line != null) {
                    colonne = line.split(divisoreRuteplan, -1);
                }
            }
            while (line != null) {
                rigaRuteplan = parseRigaRuteplanSemplice(colonne);
                if (rigaRuteplan != null) {
                    aggiornaMapNumeroTrenoPrimaData(rigaRuteplan);

                    // A train is flagged only when no Toginfo row existed on its first date; a row
                    // with an unknown description still counts as present, since only the key is
                    // tested.
                    if (isGestoreAssenteDaToginfo(rigaRuteplan)) {
                        treniConGestoreAssente.add(rigaRuteplan.numeroTreno);
                    }
                    if (isCategoriaAssenteDaToginfo(rigaRuteplan)) {
                        treniConCategoriaAssente.add(rigaRuteplan.numeroTreno);
                    }
                }


                line = reader.readLine();
                totaleProgressione++;
                if (line != null) {
                    colonne = line.split(divisoreRuteplan, -1);
                }
            }

            reader.close();
            
            // chiedi all'utente se proseguire con i treni privi di categoria o gestore nel Toginfo
            if( ! treniConCategoriaAssente.isEmpty() || ! treniConGestoreAssente.isEmpty()){
                int resp = Dialogs.askChoice(
                        this, 
                        costruisciMessaggioDiAvvisoCategorieGestoriNonInToginfo(treniConCategoriaAssente, treniConGestoreAssente),
                        costruisciMessaggioDiAvvisoCategorieGestoriNonInToginfo(treniConCategoriaAssente, treniConGestoreAssente, -1), 
                        costruisciTitoloMessaggioDiAvvisoCategorieGestoriNonInToginfo(treniConCategoriaAssente, treniConGestoreAssente),
                        Dialogs.YES_NO_OPTION_TYPE, 
                        Dialogs.QUESTION_MESSAGE_TYPE
                );
                
                if(resp != Dialogs.YES_RESULT){
                    return;
                }
            }

            setIndeterminate(false);
            // Lines between progress refreshes, at least 1; e.g. 25,001 counted lines give a step
            // of 250, while 50 lines give a step of 1.
            int progressione = Integer.max(1, totaleProgressione / MAX_PROGRESS_UPDATES);

            setProgressoMassimo(totaleProgressione);
            setProgresso(0);

            // importazione dei treni, raggruppati giorno per giorno
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(nomeFileRuteplan), Charset.forName("ISO8859-1")));
            line = reader.readLine();
            colonne = null;
            if (line != null) {
                colonne = line.split(divisoreRuteplan, -1);
            }
            while (line != null && isHeaderRuteplan(colonne)) {
                line = reader.readLine();
                if (line != null) {
                    colonne = line.split(divisoreRuteplan, -1);
                }
            }
            // The current chunk date starts at the first data row's date. Import and periodicity
            // keep separate chunk maps and dates because they accept different rows: only the
            // periodicity path forces excluded rows in.
            Date currData = colonne == null ? null : ricavaDataRuteplan(colonne);
            Date periodicityCurrData = colonne == null ? null : ricavaDataRuteplan(colonne);
            Map<String, List<RigaRuteplan>> mappaTreniGiornaliera = new HashMap<>();
            Map<String, List<RigaRuteplan>> mappaTreniGiornalieraParsePeriodicita =
                    new HashMap<>();
            // Rows are grouped by date: when a row's date differs from the current one, the
            // buffered trains of the previous date are processed. All rows of one date must be
            // contiguous; rows of a date that reappears later form a separate chunk.
            while (line != null) {
                // Checked once per line; after returning, the finally block saves what was created
                // so far.
                if (taskAnnullato) {
                    return;
                }
                
                // importa la riga e aggiorna la periodicità delle varianti
                currData = processImportazioneRigaRuteplan(colonne, currData, mappaTreniGiornaliera);
                // Every line goes through both paths, so route days are recorded even for rows the
                // import path drops.
                periodicityCurrData = processPeriodicitaVarianteTreno(
                        colonne,
                        periodicityCurrData,
                        mappaTreniGiornalieraParsePeriodicita);

                line = reader.readLine();
                if (line != null) {
                    colonne = line.split(divisoreRuteplan, -1);
                }

                // Counts every line read, including rows that parseRigaRuteplan rejects, to match
                // the line count gathered in the second pass.
                progresso++;
                if (progresso % progressione == 0) {
                    setProgresso(progresso);
                }
            }
            reader.close();

            // process chunk that has not been processed within the loop
            processChunkImportazioneRigaRuteplan(mappaTreniGiornaliera);
            // The periodicity path's last chunk needs the same flush as the import path's.
            processChunkPeriodicitaVarianteTreno(mappaTreniGiornalieraParsePeriodicita);
            
            // Variants can only be named and given their days after all dates are read, since
            // their order depends on how often each route occurred.
            processVariants();

            setMessaggio(testi.getString("ImportaOrarioRuteplanJBV.salvataggio"));
            setIndeterminate(true);
            setAnnullabile(false);

            // salvataggio
            SaveFeedback.showSaveResult(io, this);

            // The completion message reports the success and skipped counts; after cancellation
            // the finally block shows its own message instead.
            if (!taskAnnullato) {
                if (log != null) {
                    log.finish();
                }
                Dialogs.showMessageWithType(
                        this,
                        MessageFormat.format(testi.getString("ImportaOrarioRuteplanJBV.completato"), success, skipped),
                        testi.getString("ImportaOrarioRuteplanJBV.completatoTitolo"),
                        Dialogs.INFORMATION_MESSAGE_TYPE);
            }

        }
        catch (IOException e) {
            // Read errors end the import and are only written to the main logger.
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
        }
        finally {
            // Clearing the thread reference lets the OK button start another run.
            threadImportazione = null;
            if (logWriter != null) {
                try {
                    logWriter.close();
                }
                catch (IOException e) {}
                logWriter = null;
            }
            // se il task non era bloccato lo sblocco
            if (!isBloccato) {
                sblocca();
            }

            // task annullato (dall'utente)
            if (taskAnnullato) {
                // On cancellation whatever was created so far is saved, and the counts are
                // reported together with the number of distinct train numbers that had a parseable
                // date.
                setAnnullabile(false);
                // salvataggio
                SaveFeedback.showSaveResult(io, this);

                /*
                 * Visualizza il messaggio di annullamento
                 */
                Dialogs.showMessageWithType(this, 
                        MessageFormat.format(testi.getString("ImportaOrarioRuteplanJBV.annullato"), success, skipped, mapNumeroTrenoRuteplanDataIniziale.size()), 
                        testi.getString("ImportaOrarioRuteplanJBV.annullatoTitolo"), 
                        Dialogs.INFORMATION_MESSAGE_TYPE);
                
            }
        }
    }

    /**
     * For each train number, sorts its variants, gives them final names (the first keeps the plain
     * number, the others #2, #3 and so on) and writes each variant's days; the first variant then
     * receives every day of the train not taken by another variant.
     */
    private void processVariants(){
        progresso = 0;
        int totaleTreni = mapNumeroTrenoTrainVariants.size();
        int progressione = Integer.max(1, totaleTreni / MAX_PROGRESS_UPDATES);
        // This phase has its own progress range: one step per train number.
        sblocca();
        setInCaricamento(testi.getString("ImportaOrarioRuteplanJBV.parseRuteplan3"));
        setProgressoMassimo(totaleTreni);
        setProgresso(progresso);
        
        for(Entry<String, List<TrainVariant>> trainVariantEntry : mapNumeroTrenoTrainVariants.entrySet()){
            
            List<TrainVariant> trainVariantList = trainVariantEntry.getValue();
            String trainNumber = trainVariantEntry.getKey();
            
            if(trainVariantList.isEmpty()){
                continue;
            }
            
            // ordina per frequenze decrescenti
            Collections.sort(trainVariantList,
                    (TrainVariant tv1,
                            TrainVariant tv2) -> {
                        // Descending by count in mapRuteplanFrequencyForVariants, with absent keys
                        // counting as 1, and ties broken by longer route first. E.g. a route seen
                        // on four dates holds 3 and sorts before a route seen once, which counts
                        // as 1.
                        int result = mapRuteplanFrequencyForVariants.getOrDefault(tv2.righeRuteplanForVariant, 1)
                            .compareTo(
                                    mapRuteplanFrequencyForVariants.getOrDefault(tv1.righeRuteplanForVariant, 1));
                        if (result == 0){
                            // the train variant with the largest number of passes comes first in case of same frequency
                            return Integer.compare(tv2.percorso.size(), tv1.percorso.size());
                        }
                        return result;
                    });
            
            int numeroVariante = 1;
            // Union of the days of every variant after the first, one flag per scenario day.
            boolean[] giornateAltreVarianti = new boolean[trenoBase.scenario.durata];
            for (TrainVariant trainVariant : trainVariantList) {
                TrenoRiferimento idTrenoVar = trainVariant.idTreno;
                String variantName = "";
                
                // Days are looked up by the variant's route key; a variant with no recorded days
                // is deleted and moved from success to skipped.
                boolean[] giornate = mapNumeroTrenoGiornatePerVariante.getOrDefault(trainNumber, new HashMap<>()).get(trainVariant.righeRuteplanForVariant);
                if (numeroVariante > 1) {
                    // se non e' la prima inseriamo l'etichetta in formato #<numero>
                    variantName = "#" + numeroVariante;
                }
                
                try {
                    String numeroTrenoVar = trainNumber + variantName;
                    if (null == giornate) {
                        io.getTreni().eliminaTreni(new HashSet<>(Arrays.asList(idTrenoVar)));
                        addEvent(MessageFormat.format(testi.getString("ImportaOrarioRuteplanJBV.trenoSenzaGiornateValide"), numeroTrenoVar));
                        // Passing true turns a former success into a skip: skipped rises by one
                        // and success falls by one.
                        aggiornaProgresso(false, true);
                        continue;
                    }

                    // Renaming may swap numbers with another variant of the same train;
                    // setTrainVariantNameAndNumber resolves the clash.
                    setTrainVariantNameAndNumber(idTrenoVar, numeroTrenoVar);
                    DatiPeriodicitaTreno periodicita = new DatiPeriodicitaTreno(idTrenoVar, 1, giornate);
                    io.getTreni().setPeriodicita(idTrenoVar, Arrays.asList(periodicita));
                    
                    // aggiorna le giornate con le giornate di quella variante
                    if (numeroVariante > 1) {
                        // The first variant's days are left out of the union, so they never block
                        // the final assignment below.
                        for (int i = 0; i < trenoBase.scenario.durata; i++) {
                            giornateAltreVarianti[i] |= giornate[i];
                        }
                    }
                } catch (ErroreFamigliaNonValida ex) {
                    Logger.getLogger(ImportaOrarioRuteplanJBV.class.getName()).log(Level.SEVERE, null, ex);
                }
                numeroVariante++;
            }
            // the variant at index 0 (the most frequent one) gets all the days
            // of the train except those assigned to the other variants
            TrainVariant trainVariantZero = trainVariantList.get(0);
            // E.g. with route A (first) on days 1, 2 and 3 and route B on days 3 and 4, A ends
            // with days 1 and 2 while B keeps 3 and 4, because the union of all routes minus B's
            // days is assigned to A.
            TrenoRiferimento idTrenoZero = trainVariantZero.idTreno;
            String trainNumberTrenoZero = trainVariantZero.numeroTreno;
            
            boolean[] giornate = new boolean[trenoBase.scenario.durata];
            for(Entry<List<RigaRutePlanForVariant>, boolean[]> gionarteEntry : mapNumeroTrenoGiornatePerVariante.getOrDefault(trainNumberTrenoZero, new HashMap<>()).entrySet()){
                boolean[] tmpGiornate = gionarteEntry.getValue();
                for(int i=0; i<giornate.length; i++){
                    giornate[i] = giornate[i] || tmpGiornate[i];
                    giornate[i] = giornate[i] && ! giornateAltreVarianti[i]; 
                }
            }
            
            DatiPeriodicitaTreno periodicita = new DatiPeriodicitaTreno(idTrenoZero, 1, giornate);
            io.getTreni().setPeriodicitaTreno(idTrenoZero, Arrays.asList(periodicita));

            // Only train numbers with at least one variant advance the progress bar, since empty
            // lists are skipped above.
            progresso++;
            if (progresso % progressione == 0) {
                setProgresso(progresso);
            }
        }
    }

    /**
     * Gives idTreno the number numeroTrenoVar even when another train holds it: the holder moves
     * to a free number, idTreno takes the target, and the holder then gets idTreno's previous
     * name. E.g. A '100' and B '100#2' sorted as B, A: B takes '100', A passes through
     * '100_rename#0' and ends as '100#2'.
     */
    private void setTrainVariantNameAndNumber(TrenoRiferimento idTreno, String numeroTrenoVar) throws ErroreFamigliaNonValida {
        String trainName = io.getTreni().getNomeFamiglia(idTreno);
        TrenoRiferimento idTrenoOldTrainNumberHolder = io.getTreni().trovaTreno(numeroTrenoVar);
        
        if(idTrenoOldTrainNumberHolder != null 
                && ! idTrenoOldTrainNumberHolder.equals(idTreno)){
            setTrainName(idTrenoOldTrainNumberHolder, getFreeTrainNumber(numeroTrenoVar));
        }

        setTrainName(idTreno, numeroTrenoVar);
        
        if(idTrenoOldTrainNumberHolder != null 
                && ! idTrenoOldTrainNumberHolder.equals(idTreno)){
            setTrainName(idTrenoOldTrainNumberHolder, trainName);
        }
    }
    
    /**
     * Sets the train's name and also calls verificaNumero with 1 as second argument, as
     * parseTrenoRuteplan does when it creates trains.
     */
    private void setTrainName(TrenoRiferimento idTreno, String numeroTrenoVar) throws ErroreFamigliaNonValida{
        io.getTreni().setNomeTreno(idTreno, numeroTrenoVar);
        io.getTreni().verificaNumero(idTreno, 1, numeroTrenoVar);
    }
    
    /**
     * Returns the name itself when no train has it, otherwise the first free name of the form
     * name_rename#N, trying N from 0 upward.
     */
    private String getFreeTrainNumber(String numeroTrenoOld){
        int renameCounter = 0;
        String newPotentialTrainNumber = numeroTrenoOld;
        while(io.getTreni().trovaTreno(newPotentialTrainNumber) != null){
            newPotentialTrainNumber = numeroTrenoOld + "_rename#" + renameCounter;
            renameCounter++;
        }
        return newPotentialTrainNumber;
    }
    
    /**
     * Periodicity counterpart of processImportazioneRigaRuteplan: parses with forceImport true, so
     * excluded rows still mark the days a route runs, buffers rows by train for the current date
     * and flushes the buffer on a date change. Returns the date now being buffered.
     */
    private Date processPeriodicitaVarianteTreno(
            String[] colonne,
            Date periodicityCurrData,
            Map<String, List<RigaRuteplan>> mappaTreniGiornalieraParsePeriodicita) {
        RigaRuteplan rigaRuteplan = parseRigaRuteplan(colonne, true);
        if (rigaRuteplan != null){
            if(!rigaRuteplan.data.equals(periodicityCurrData)){
                processChunkPeriodicitaVarianteTreno(mappaTreniGiornalieraParsePeriodicita);
                mappaTreniGiornalieraParsePeriodicita.clear();
                periodicityCurrData = rigaRuteplan.data;
                mappaTreniGiornalieraParsePeriodicita.put(rigaRuteplan.numeroTreno, new ArrayList<>());
                mappaTreniGiornalieraParsePeriodicita.get(rigaRuteplan.numeroTreno).add(rigaRuteplan);
            }else{
                if(!mappaTreniGiornalieraParsePeriodicita.containsKey(rigaRuteplan.numeroTreno)){
                    mappaTreniGiornalieraParsePeriodicita.put(rigaRuteplan.numeroTreno, new ArrayList<>());
                }
                mappaTreniGiornalieraParsePeriodicita.get(rigaRuteplan.numeroTreno).add(rigaRuteplan);
            }
        }
        return periodicityCurrData;
    }

    /**
     * Handles each buffered train of one date on its own.
     */
    private void processChunkPeriodicitaVarianteTreno(Map<String, List<RigaRuteplan>> mappaTreniGiornalieraParsePeriodicita) {
        for(Entry<String, List<RigaRuteplan>> trainEntry : mappaTreniGiornalieraParsePeriodicita.entrySet()){
            parseTrenoRuteplanPeriodicita(trainEntry.getValue());
        }
    }

    /**
     * Applies the same preprocessing as the import path, so the route key is built the same way as
     * in parseTrenoRuteplan, then marks the train's day for that route; dates outside the scenario
     * are ignored.
     */
    private void parseTrenoRuteplanPeriodicita(List<RigaRuteplan> righeTreno) {
        preprocessRigheTreno(righeTreno);
        if(righeTreno.isEmpty()){
            return;
        }
        
        String trainNumber = righeTreno.get(0).numeroTreno;
        // The day offset from the scenario start is used directly as an index into the day array,
        // so only 0 to durata - 1 are accepted.
        int days = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, righeTreno.get(0).data);
        if (days < 0 || days >= trenoBase.scenario.durata) {
            return;
        }
        
        List<RigaRutePlanForVariant> righeRuteplanForVariante = righeTreno.stream().map(riga -> new RigaRutePlanForVariant(riga)).collect(Collectors.toList());
        mapNumeroTrenoGiornatePerVariante.putIfAbsent(trainNumber, new HashMap<>());
        mapNumeroTrenoGiornatePerVariante.get(trainNumber).putIfAbsent(righeRuteplanForVariante, new boolean[trenoBase.scenario.durata]);
        mapNumeroTrenoGiornatePerVariante.get(trainNumber).get(righeRuteplanForVariante)[days] = true;
    }

    /**
     * Parses with the include-cancelled setting; a row that fails parsing is dropped without
     * ending the current chunk. On a new date the buffered trains are imported first and the
     * buffer restarts with this row. Returns the date now being buffered.
     */
    private Date processImportazioneRigaRuteplan(
            String[] colonne,
            Date currData, 
            Map<String, List<RigaRuteplan>> mappaTreniGiornaliera) {
        RigaRuteplan rigaRuteplan = parseRigaRuteplan(colonne);
        if (rigaRuteplan != null){
            if(!rigaRuteplan.data.equals(currData)){
                processChunkImportazioneRigaRuteplan(mappaTreniGiornaliera);
                mappaTreniGiornaliera.clear();
                currData = rigaRuteplan.data;
                mappaTreniGiornaliera.put(rigaRuteplan.numeroTreno, new ArrayList<>());
                mappaTreniGiornaliera.get(rigaRuteplan.numeroTreno).add(rigaRuteplan);
            }else{
                if(!mappaTreniGiornaliera.containsKey(rigaRuteplan.numeroTreno)){
                    mappaTreniGiornaliera.put(rigaRuteplan.numeroTreno, new ArrayList<>());
                }
                mappaTreniGiornaliera.get(rigaRuteplan.numeroTreno).add(rigaRuteplan);
            }
        }
        return currData;
    }
    
    /**
     * Each buffered train of one date is imported on its own; trains of the same date come out in
     * HashMap order, which is not fixed.
     */
    private void processChunkImportazioneRigaRuteplan(Map<String, List<RigaRuteplan>> mappaTreniGiornaliera) {
        for(Entry<String, List<RigaRuteplan>> trainEntry : mappaTreniGiornaliera.entrySet()){
            parseTrenoRuteplan(trainEntry.getValue());
        }
    }
    
    /**
     * Inizializza il file di log indicato in placeHolderLogFile.
     * Se la stringa è vuota, tutti i messaggi vengono scritti in una finestra di log
     */
    private void inizializzaLog() {
        // Se la casella di testo non è vuota, proviamo a inizializzare il file di log
        if (!placeHolderLogFile.getText().trim().isEmpty()) {
            File file = new File(placeHolderLogFile.getText().trim());
            // Se il file non esiste, lo crea
            if(!file.exists()){
                // A log file that cannot be created or written leaves logWriter and logFile null,
                // and the log window is used instead. The import then continues.
                try{
                    file.createNewFile();
                    // Controlla se è possibile scrivere il file
                    if(!file.canWrite()){
                        Dialogs.showMessageWithType(this,  testi.getString("ImportaPianificatoCSV2.fileLogNonCorretto"), testi.getString("ImportaPianificatoCSV2.fileLogNonCorrettoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                        file = null;
                    }
                }
                catch(IOException e){
                    Dialogs.showMessageWithType(this,  testi.getString("ImportaPianificatoCSV2.fileLogNonCorretto"), testi.getString("ImportaPianificatoCSV2.fileLogNonCorrettoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                    file = null;
                }
            }
            
            // Apertura del file
            logFile = null;
            if (file != null) {
                try {
                    // FileWriter replaces an existing file's content, so each run starts a fresh
                    // log.
                    FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
                    logWriter = new BufferedWriter(fileWriter);
                    logFile = file;
                }
                catch (IOException e) {
                    Dialogs.showMessageWithType(this,  testi.getString("ImportaPianificatoCSV2.fileLogNonCorretto"), testi.getString("ImportaPianificatoCSV2.fileLogNonCorrettoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                }
            }
            // Falls back to the log window whenever the file could not be created or opened.
            if (logFile == null) {
                log = new ParserLogFrame2();
                log.setVisible(true);
            }
        }
        else {
            // Se non abbiamo selezionato il file di log, i messaggi verranno mostrati in un pannello di messaggi
            logFile = null;
            log = new ParserLogFrame2();
            log.setVisible(true);
        }
    }
    
    /**
     * Starts the import on a new thread unless one is already running; carica clears the reference
     * in its finally block.
     */
    final void jButtonOKActionPerformed(ActionEvent evt) {
        if(threadImportazione != null){
            return;
        }
        threadImportazione = new ThreadImportazione(this, this);
        threadImportazione.start();
    }

    final void formWindowClosing(WindowEvent evt) {
        close();
    }

    /**
     * The chosen path is stored as logDir in the scenario data and used as the chooser's starting
     * point next time, or '.' when unset.
     */
    final void jButtonSelectLogFileActionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        String p = trenoBase.getScenarioData(nomeModulo).getOrDefault("logDir", ".").toString();
        chooser.setCurrentDirectory(new File(p));
        chooser.setDialogTitle(testi.getString("ImportaOrarioJVBOTFormat.logFile"));
        chooser.setAcceptAllFileFilterUsed(false);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            this.placeHolderLogFile.setText(chooser.getSelectedFile().toString());
            trenoBase.getScenarioData(nomeModulo).put("logDir", chooser.getSelectedFile().toString());
        }
    }

    final void jCheckBoxIncludeCancelledActionPerformed(ActionEvent evt) {
    }

    final void jCheckBoxIgnoreTrackVariationActionPerformed(ActionEvent evt) {
    }

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    /**
     * Inizializza i testi
     */
    private void caricaTesti() {
        // Testi generali
        this.setTitle(testi.getString("ImportaOrarioRuteplanJBV.titolo"));

        // Bottoni
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        jButtonOK.setText(testi.getString("Generic.OK"));
        jButtonApriRuteplan.setText(testi.getString("ImportaOrarioRuteplanJBV.selezionaFileRuteplan"));
        jButtonApriToginfo.setText(testi.getString("ImportaOrarioRuteplanJBV.selezionaFileToginfo"));
        jButtonSelectLogFile.setText(testi.getString("ImportaOrarioRuteplanJBV.selezionaFileLookup"));

        // Etichette
        jLabelClienti.setText(testi.getString("ImportaOrarioRuteplanJBV.toginfo"));
        jLabelTreni.setText(testi.getString("ImportaOrarioRuteplanJBV.ruteplan"));
        placeHolderToginfo.setPlaceholder(testi.getString("ImportaOrarioRuteplanJBV.toginfo"));
        placeHolderRuteplan.setPlaceholder(testi.getString("ImportaOrarioRuteplanJBV.ruteplan"));
        placeHolderLogFile.setPlaceholder(testi.getString("ImportaOrarioRuteplanJBV.lookup3"));
        jLabelTipoCodice.setText(testi.getString("ImportaOrarioRuteplanJBV.tipoCodice"));

        // Avanzate
        jLabelMaxAutopasses.setText(testi.getString("ImportaOrarioJVBOTFormat.maxAutoPass"));

        jLabelIncludeCancelled.setText(testi.getString("ImportaOrarioJVBOTFormat.includeCancelled"));
        jLabelIgnoreTrackVariation.setText(testi.getString("ImportaOrarioJVBOTFormat.ignoreTrackVariation"));

        jLabelLogOnFile.setText(testi.getString("ImportaOrarioJVBOTFormat.logSuFile"));
    }

    /**
     * caseCode 0 means both sets are non-empty, 1 only categories, 2 only operators; it picks the
     * resource key, and in the message builders also which lists are formatted into the text.
     */
    private String costruisciTitoloMessaggioDiAvvisoCategorieGestori(TreeSet<String> categorieSconosciute, TreeSet<String> gestoriSconosciuti){
        int caseCode =  categorieSconosciute.isEmpty() || gestoriSconosciuti.isEmpty() ? 
                        ! categorieSconosciute.isEmpty() ? 
                            1 
                            : 2
                        : 0;
        String result = null;
        switch (caseCode) {
            case 0:
                result = testi.getString("ImportaOrarioRuteplanJBV.categorieEGestoriSconosciutiTitolo");
                break;
            case 1:
                result = testi.getString("ImportaOrarioRuteplanJBV.categorieSconosciuteTitolo");
                break;
            case 2:
                result = testi.getString("ImportaOrarioRuteplanJBV.gestoriSconosciutiTitolo");
                break;
            default:
                break;
        }
        
        return result;
    }

    private String costruisciMessaggioDiAvvisoCategorieGestori(TreeSet<String> categorieSconosciute, TreeSet<String> gestoriSconosciuti){
        return costruisciMessaggioDiAvvisoCategorieGestori(categorieSconosciute, gestoriSconosciuti, 10);
    }
    
    /**
     * Each set becomes lines of the form '- name', cut after numeroIteratoriMax entries with an
     * 'and N others' line; a negative limit lists everything. E.g. 13 unknown categories with
     * limit 10 give ten lines followed by a count of 3.
     */
    private String costruisciMessaggioDiAvvisoCategorieGestori(TreeSet<String> categorieSconosciute, TreeSet<String> gestoriSconosciuti, int numeroIteratoriMax){
        int caseCode =  categorieSconosciute.isEmpty() || gestoriSconosciuti.isEmpty() ? 
                        ! categorieSconosciute.isEmpty() ? 
                            1 
                            : 2
                        : 0;
        String result = null;
        switch (caseCode) {
            case 0:
                result = testi.getString("ImportaOrarioRuteplanJBV.categorieEGestoriSconosciuti");
                break;
            case 1:
                result = testi.getString("ImportaOrarioRuteplanJBV.categorieSconosciute");
                break;
            case 2:
                result = testi.getString("ImportaOrarioRuteplanJBV.gestoriSconosciuti");
                break;
            default:
                break;
        }
        
        Iterator<String> ite = categorieSconosciute.iterator();
        int i = 0;
        StringBuilder sb1 = new StringBuilder();
        while(ite.hasNext()){
            if (numeroIteratoriMax >= 0 && i >= numeroIteratoriMax){
                sb1.append(MessageFormat.format(testi.getString("ImportaOrarioRuteplanJBV.eAltriN"), categorieSconosciute.size() - numeroIteratoriMax));
                break;
            }
            sb1.append("- ");
            sb1.append(ite.next());
            sb1.append("\n");
            i++;
        }
        
        ite = gestoriSconosciuti.iterator();
        i = 0;
        StringBuilder sb2 = new StringBuilder();
        while(ite.hasNext()){
            if (numeroIteratoriMax >= 0 && i >= numeroIteratoriMax){
                sb2.append(MessageFormat.format(testi.getString("ImportaOrarioRuteplanJBV.eAltriN"), gestoriSconosciuti.size() - numeroIteratoriMax));
                break;
            }
            sb2.append("- ");
            sb2.append(ite.next());
            sb2.append("\n");
            i++;
        }
        
        // In case 0 the template receives the category list as {0} and the operator list as {1};
        // in cases 1 and 2 the one non-empty list is {0}.
        switch (caseCode) {
            case 0:
                result = MessageFormat.format(result, sb1.toString(), sb2.toString());
                break;
            case 1:
                result = MessageFormat.format(result, sb1.toString());
                break;
            case 2:
                result = MessageFormat.format(result, sb2.toString());
                break;
            default:
                break;
        }
        
        return result;

    }

    /**
     * Same case selection as the title for unknown names, with resource keys for trains whose
     * category or operator has no Toginfo row on their first date.
     */
    private String costruisciTitoloMessaggioDiAvvisoCategorieGestoriNonInToginfo(TreeSet<String> categorieSconosciute, TreeSet<String> gestoriSconosciuti){
        int caseCode =  categorieSconosciute.isEmpty() || gestoriSconosciuti.isEmpty() ? 
                        ! categorieSconosciute.isEmpty() ? 
                            1 
                            : 2
                        : 0;
        String result = null;
        switch (caseCode) {
            case 0:
                result = testi.getString("ImportaOrarioRuteplanJBV.categorieEGestoriNonInToginfoTitolo");
                break;
            case 1:
                result = testi.getString("ImportaOrarioRuteplanJBV.categorieNonInToginfoTitolo");
                break;
            case 2:
                result = testi.getString("ImportaOrarioRuteplanJBV.gestoriNonInToginfoTitolo");
                break;
            default:
                break;
        }
        
        return result;
    }

    private String costruisciMessaggioDiAvvisoCategorieGestoriNonInToginfo(TreeSet<String> categorieSconosciute, TreeSet<String> gestoriSconosciuti){
        return costruisciMessaggioDiAvvisoCategorieGestoriNonInToginfo(categorieSconosciute, gestoriSconosciuti, 10);
    }
    
    /**
     * Same construction as costruisciMessaggioDiAvvisoCategorieGestori, here listing train numbers
     * instead of descriptions.
     */
    private String costruisciMessaggioDiAvvisoCategorieGestoriNonInToginfo(TreeSet<String> categorieSconosciute, TreeSet<String> gestoriSconosciuti, int numeroIteratoriMax){
        int caseCode =  categorieSconosciute.isEmpty() || gestoriSconosciuti.isEmpty() ? 
                        ! categorieSconosciute.isEmpty() ? 
                            1 
                            : 2
                        : 0;
        String result = null;
        switch (caseCode) {
            case 0:
                result = testi.getString("ImportaOrarioRuteplanJBV.categorieEGestoriNonInToginfo");
                break;
            case 1:
                result = testi.getString("ImportaOrarioRuteplanJBV.categorieNonInToginfo");
                break;
            case 2:
                result = testi.getString("ImportaOrarioRuteplanJBV.gestoriNonInToginfo");
                break;
            default:
                break;
        }
        
        Iterator<String> ite = categorieSconosciute.iterator();
        int i = 0;
        StringBuilder sb1 = new StringBuilder();
        while(ite.hasNext()){
            if (numeroIteratoriMax >= 0 && i >= numeroIteratoriMax){
                sb1.append(MessageFormat.format(testi.getString("ImportaOrarioRuteplanJBV.eAltriN"), categorieSconosciute.size() - numeroIteratoriMax));
                break;
            }
            sb1.append("- ");
            sb1.append(ite.next());
            sb1.append("\n");
            i++;
        }
        
        ite = gestoriSconosciuti.iterator();
        i = 0;
        StringBuilder sb2 = new StringBuilder();
        while(ite.hasNext()){
            if (numeroIteratoriMax >= 0 && i >= numeroIteratoriMax){
                sb2.append(MessageFormat.format(testi.getString("ImportaOrarioRuteplanJBV.eAltriN"), gestoriSconosciuti.size() - numeroIteratoriMax));
                break;
            }
            sb2.append("- ");
            sb2.append(ite.next());
            sb2.append("\n");
            i++;
        }
        
        switch (caseCode) {
            case 0:
                result = MessageFormat.format(result, sb1.toString(), sb2.toString());
                break;
            case 1:
                result = MessageFormat.format(result, sb1.toString());
                break;
            case 2:
                result = MessageFormat.format(result, sb2.toString());
                break;
            default:
                break;
        }
        
        return result;
    }

    private String costruisciTitoloMessaggioDiAvvisoLocalitaSconosciute(TreeSet<String> localitaSconosciute){
        return testi.getString("ImportaOrarioRuteplanJBV.localitaSconosciuteTitolo");
    }

    private String costruisciMessaggioDiAvvisoLocalitaSconosciute(TreeSet<String> localitaSconosciute){
        return costruisciMessaggioDiAvvisoLocalitaSconosciute(localitaSconosciute, 10);
    }
    
    /**
     * Single-list version: the unknown locality names, cut after numeroIteratoriMax as above, fill
     * {0} of the template.
     */
    private String costruisciMessaggioDiAvvisoLocalitaSconosciute(TreeSet<String> localitaSconosciute, int numeroIteratoriMax){
        String result = testi.getString("ImportaOrarioRuteplanJBV.localitaSconosciute");
        
        Iterator<String> ite = localitaSconosciute.iterator();
        int i = 0;
        StringBuilder sb1 = new StringBuilder();
        while(ite.hasNext()){
            if (numeroIteratoriMax >= 0 && i >= numeroIteratoriMax){
                sb1.append(MessageFormat.format(testi.getString("ImportaOrarioRuteplanJBV.eAltriN"), localitaSconosciute.size() - numeroIteratoriMax));
                break;
            }
            sb1.append("- ");
            sb1.append(ite.next());
            sb1.append("\n");
            i++;
        }
        
        result = MessageFormat.format(result, sb1.toString());
        
        return result;
    }

    /**
     * Writes to the log file when one was opened, otherwise to the log window; a write error is
     * printed and the import continues.
     */
    private void addEvent(String message) {
        if (logFile != null) {
            try {
                logWriter.write(message);
                logWriter.newLine();
            }
            catch (IOException e) {
                e.printStackTrace();

            }
        }
        else {
            log.logMessage(message, false);
        }
    }

    /**
     * Ricava la data leggendo dalla colonna del Ruteplan
     */
    private Date ricavaDataRuteplan(String[] colonne) {
        // Null for a missing column or unparsable text; isHeaderRuteplan treats that as a header
        // line and the parse methods as an unusable row.
        try {
            return ruteplanDateFormat.parse(colonne[colonnaDataRuteplan].trim());
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Ricava la data leggendo dalla colonna del Toginfo
     */
    private Date ricavaDataToginfo(String[] colonne) {
        try {
            return toginfoDateFormat.parse(colonne[colonnaDataToginfo].trim());
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Cerca di ricavare la località leggendo dalla colonna del
     * Ruteplan
     */
    private Integer ricavaIdLocalitaRuteplan(String[] colonne) {
        try {
            // The trimmed cell must match a locality description in the selected code type
            // exactly; otherwise null.
            return mapDescrLocalita.getOrDefault(colonne[colonnaLocalitaRuteplan].trim(), null);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Cerca di ricavare il numero del treno leggendo dalla colonna del
     * ruteplan
     */
    private String ricavaNumeroTrenoRuteplan(String[] colonne) {
        try {
            return colonne[colonnaNumeroTrenoRuteplan].trim();
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Cerca di ricavare la località di origine leggendo dalla colonna del
     * Toginfo
     */
    private Integer ricavaIdLocalitaOrigineToginfo(String[] colonne) {
        try {
            return mapDescrLocalita.getOrDefault(colonne[colonnaLocalitaOrigineToginfo].trim(), null);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Cerca di ricavare la località di destinazione leggendo dalla colonna del
     * Toginfo
     */
    private Integer ricavaIdLocalitaDestinazioneToginfo(String[] colonne) {
        try {
            return mapDescrLocalita.getOrDefault(colonne[colonnaLocalitaDestinazioneToginfo].trim(), null);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Cerca di ricavare l'ora di arrivo leggendo dalla colonna del Ruteplan
     */
    private Integer ricavaOraArrivoRuteplan(String[] colonne) {
        try {
            // Seconds since midnight of the row's date: arrival date-time minus the row date. E.g.
            // 01:30:00 on the same date gives 5400, and 00:10:00 on the next date gives 87000.
            // Null if either cell is missing or unparsable.
            return (int) ((ruteplanTimeFormat.parse(colonne[colonnaArrivoRuteplan].trim()).getTime() - ruteplanDateFormat.parse(colonne[colonnaDataRuteplan].trim())
                            .getTime()) / 1000);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Cerca di ricavare l'ora di partenza leggendo dalla colonna del Ruteplan
     */
    private Integer ricavaOraPartenzaRuteplan(String[] colonne) {
        try {
            // Same computation for the scheduled departure column.
            return (int) ((ruteplanTimeFormat.parse(colonne[colonnaPartenzaRuteplan].trim()).getTime() - ruteplanDateFormat.parse(colonne[colonnaDataRuteplan].trim())
                            .getTime()) / 1000);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Cerca di ricavare l'ora di arrivo effettiva leggendo dalla colonna del
     * Ruteplan
     */
    private Integer ricavaOraArrivoActualRuteplan(String[] colonne) {
        try {
            // Actual times use the same scale, seconds from midnight of the row's date.
            return (int) ((ruteplanTimeFormat.parse(colonne[colonnaActualArrivoRuteplan].trim()).getTime() - ruteplanDateFormat.parse(colonne[colonnaDataRuteplan].trim())
                            .getTime()) / 1000);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Cerca di ricavare l'ora di partenza effettiva leggendo dalla colonna del
     * Ruteplan
     */
    private Integer ricavaOraPartenzaActualRuteplan(String[] colonne) {
        try {
            return (int) ((ruteplanTimeFormat.parse(colonne[colonnaActualPartenzaRuteplan].trim()).getTime() - ruteplanDateFormat.parse(colonne[colonnaDataRuteplan].trim())
                            .getTime()) / 1000);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Determina se bisogna non considerare il Ruteplan leggendo dalla colonna del
     * Ruteplan
     */
    private boolean escludiRuteplan(String[] colonne) {
        try {
            // Only 'Y', in either case, marks a row as excluded; a missing column means not
            // excluded.
            return colonne[colonnaEsclusioneRuteplan].trim().equalsIgnoreCase("Y");
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Ricava l'id binario leggendo la colonna del Ruteplan
     */
    private Integer ricavaIdBinarioRuteplan(String[] colonne) {
        try {
            // Null when the locality is unknown, when it has no track map (the resulting exception
            // is caught) or when the track description is unknown there.
            Integer idLocalita = ricavaIdLocalitaRuteplan(colonne);
            if (idLocalita == null) {
                return null;
            }
            return mapIdLocalitaDescrBinario.get(idLocalita).getOrDefault(colonne[colonnaBinarioRuteplan].trim(), null);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Cerca di ricavare il numero del treno leggendo dalla colonna del Toginfo
     */
    private String ricavaNumeroTrenoToginfo(String[] colonne) {
        try {
            return colonne[colonnaNumeroTrenoToginfo].trim();
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Cerca di ricavare il service code leggendo dalla colonna del Toginfo
     */
    private String ricavaServiceCodeToginfo(String[] colonne) {
        try {
            return colonne[colonnaServiceCodeToginfo].trim();
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Cerca di ricavare il composition leggendo dalla colonna del Toginfo
     */
    private IDatiComposizione ricavaTrainsetToginfo(String[] colonne) {
        try {
            // Linear search over all compositions for one whose description in the selected code
            // type equals the cell; the first match wins.
            for(IDatiComposizione c : io.getAnagrafica().getComposizioni().getElenco()){
                if(c.getDescrizione(tipoCodice) != null && c.getDescrizione(tipoCodice).equals( colonne[colonnaTrainsetToginfo].trim() )){
                    return c;
                }
            }
            return null;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Cerca di ricavare la lunghezza del treno leggendo dalla colonna del Toginfo
     */
    private Double ricavaLunghezzaTrenoToginfo(String[] colonne) {
        double dColonna;
        try {
            // Only non-numeric text, such as an empty cell, is turned into null here.
            dColonna = Double.valueOf(colonne[colonnaLunghezzaTrenoToginfo].trim());
        }
        catch (NumberFormatException e) {
            return null;
        }
        return dColonna;
    }

    /**
     * Cerca di ricavare il peso del treno leggendo dalla colonna del Toginfo
     */
    private Double ricavaPesoTrenoToginfo(String[] colonne) {
        double dColonna;
        try {
            dColonna = Double.valueOf(colonne[colonnaPesoTrenoToginfo].trim());
        }
        catch (NumberFormatException e) {
            return null;
        }
        return dColonna;
    }

    /**
     * Cerca di ricavare il gestore leggendo dalla colonna del toginfo
     */
    private Integer ricavaIdGestoreToginfo(String[] colonne) {
        try {
            // Any failure of the operator lookup, including an exception when nothing matches,
            // yields null.
            return gestori.findByCodiceDescrizione(tipoCodice, colonne[colonnaOperatoreToginfo].trim()).getID();
        }
        catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Cerca di ricavare la categoria leggendo dalla colonna del toginfo
     */
    private Integer ricavaIdCategoriaToginfo(String[] colonne) {
        try {
            return mapDescrCategorie.getOrDefault(colonne[colonnaCategoriaToginfo].trim(), null);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Inizializza il numero delle colonne
     */
    private void inizializzaColonne() {

        // File Ruteplan
        colonnaDataRuteplan = 0;
        // Fixed Ruteplan layout: the exclusion flag sits in column 7 and the track in column 8.
        colonnaNumeroTrenoRuteplan = 1;
        colonnaLocalitaRuteplan = 2;
        colonnaArrivoRuteplan = 3;
        colonnaPartenzaRuteplan = 4;
        colonnaActualArrivoRuteplan = 5;
        colonnaActualPartenzaRuteplan = 6;
        colonnaBinarioRuteplan = 8;
        colonnaEsclusioneRuteplan = 7;

        // File Toginfo
        colonnaDataToginfo = 0;
        // Fixed Toginfo layout; weight (7) comes before length (8), and columns such as 4 are not
        // read.
        colonnaNumeroTrenoToginfo = 1;
        colonnaLocalitaOrigineToginfo = 2;
        colonnaLocalitaDestinazioneToginfo = 3;
        colonnaCategoriaToginfo = 5;
        colonnaOperatoreToginfo = 6;
        colonnaPesoTrenoToginfo = 7;
        colonnaLunghezzaTrenoToginfo = 8;
        colonnaTrainsetToginfo = 16;
        colonnaServiceCodeToginfo = 19;

    }

    /**
     * Inizializza le mappe utilizzate per la ricerca
     */
    private void inizializzaMappe() {

        // Locality description to id in the selected code type; every later locality lookup, in
        // both files, goes through this map.
        mapDescrLocalita = io.getInfrastruttura().getMapDescrizioneLocalita(tipoCodice.getID());
        mapIdLocalitaDescrBinario = new HashMap<>();
        Map<Integer, ?> binToID;
        Set<Integer> setEx;
        String descrBin;

        // Track maps are built only for localities that have a description in this code type, and
        // only tracks with a description in it are kept.
        for(Integer idLoc : mapDescrLocalita.values()){
            // Prendi i binari
            binToID = io.getInfrastruttura().getBinari(idLoc);
            if (binToID == null) {
                continue;
            }
            Map<String, Integer> mapMapping = new HashMap<>();
            setEx = binToID.keySet();
            for (Integer id : setEx) {
                descrBin = io.getInfrastruttura().getDescrizioneBinario(idLoc, id, tipoCodice.getID());
                if (descrBin != null) {
                    mapMapping.put(descrBin, id);
                }
            }
            mapIdLocalitaDescrBinario.put(idLoc, mapMapping);
        }

        gestori = io.getAnagrafica().getGestori();

        // Per-run maps are recreated here, so data from an earlier run in the same window is
        // discarded.
        mapNumeroTrenoRuteplanDataIniziale = new HashMap<>();

        mapLocalitaRaggiungibili = new HashMap<>();
        for (DatiArco da : io.getInfrastruttura().getArchi().values()) {
            if (!mapLocalitaRaggiungibili.containsKey(da.idLocalitaProvenienza)) {
                mapLocalitaRaggiungibili.put(da.idLocalitaProvenienza, new HashSet<>());
            }
            mapLocalitaRaggiungibili.get(da.idLocalitaProvenienza).add(da.idLocalitaDestinazione);
        }

        mapNumeroTrenoGiornatePerVariante = new HashMap<>();
        mapNumeroTrenoCategoria = new HashMap<>();
        mapNumeroTrenoGestore = new HashMap<>();

        mapDataNumeroTrenoToginfo = new TreeMap<>();
        mapLookupCategoria = new HashMap<>();
        mapDescrCategorie = new HashMap<>();
        
        mapNumeroTrenoCreatedTrainVariantsPath = new TreeMap<>();
        mapNumeroTrenoTrainVariants = new HashMap<>();
        mapRuteplanFrequencyForVariants = new HashMap<>();
        
        // Categories without a description in this code type cannot be matched from Toginfo.
        for (IDatiCategoriaTreno category : io.getAnagrafica().getCategorieTreno().getElenco()) {
            String descrCategoria = category.getDescrizione(tipoCodice);
            if (descrCategoria != null){
                mapDescrCategorie.put(descrCategoria, category.getID());
            }
        }
    }

    /**
     * Minimal parse for the checking passes: only train number and date are required, so excluded
     * rows and unknown localities pass here.
     */
    private RigaRuteplan parseRigaRuteplanSemplice(String[] colonneRuteplan) {
        RigaRuteplan rigaRuteplan = new RigaRuteplan();

        // Fase 0 : ricava il nome del treno e la data
        rigaRuteplan.numeroTreno = ricavaNumeroTrenoRuteplan(colonneRuteplan);
        if (rigaRuteplan.numeroTreno == null) {
            return null;
        }

        rigaRuteplan.data = ricavaDataRuteplan(colonneRuteplan);
        if (rigaRuteplan.data == null) {
            return null;
        }

        return rigaRuteplan;
    }

    /**
     * Stabilisce se la riga del Ruteplan richiede di effettuare l'importazione
     */
    private RigaRuteplan parseRigaRuteplan(String[] colonneRuteplan) {
        // The import path honours the include-cancelled checkbox: an excluded row is dropped
        // unless the box is ticked.
        return parseRigaRuteplan(colonneRuteplan, jCheckBoxIncludeCancelled.isSelected());
    }

    /**
     * Returns null, so the row is ignored, when train number, known locality or date is missing,
     * when both scheduled times are missing, or when the row is excluded without forceImport. A
     * missing track only leaves idBinario null.
     */
    private RigaRuteplan parseRigaRuteplan(String[] colonneRuteplan, boolean forceImport) {
        RigaRuteplan rigaRuteplan = new RigaRuteplan();

        // Fase 0 : ricava il numero del treno
        rigaRuteplan.numeroTreno = ricavaNumeroTrenoRuteplan(colonneRuteplan);
        if (rigaRuteplan.numeroTreno == null) {
            return null;
        }

        // Fase 0.2 : ricava la località
        rigaRuteplan.idLocalita = ricavaIdLocalitaRuteplan(colonneRuteplan);
        if (rigaRuteplan.idLocalita == null) {
            return null;
        }

        rigaRuteplan.data = ricavaDataRuteplan(colonneRuteplan);
        if (rigaRuteplan.data == null) {
            return null;
        }

        // Fase 0.4 : ricava l'ora di partenza e di arrivo
        rigaRuteplan.oraArrivo = ricavaOraArrivoRuteplan(colonneRuteplan);
        rigaRuteplan.oraPartenza = ricavaOraPartenzaRuteplan(colonneRuteplan);
        rigaRuteplan.oraArrivoActual = ricavaOraArrivoActualRuteplan(colonneRuteplan);
        rigaRuteplan.oraPartenzaActual = ricavaOraPartenzaActualRuteplan(colonneRuteplan);
        // se trovo che non c'è ne' arrivo ne' partenza, trovare un'altra riga
        if (rigaRuteplan.oraArrivo == null && rigaRuteplan.oraPartenza == null) {
            return null;
        }

        rigaRuteplan.idBinario = ricavaIdBinarioRuteplan(colonneRuteplan);

        // se la riga è esclusa e non ne è forzata l'importazione,
        // passare alla prossima riga
        if (escludiRuteplan(colonneRuteplan) && ! forceImport) {
            return null;
        }

        return rigaRuteplan;

    }

    /**
     * Stabilisce se la riga del Toginfo richiede di effettuare l'importazione
     */
    private RigaToginfo parseRigaToginfo(String[] colonneToginfo) {
        // Only train number and date are required; every other field stays null when missing or
        // unknown, so the setters in parseTrenoRuteplan check for null.
        RigaToginfo rigaToginfo = new RigaToginfo();

        // Fase 0 : ricava il numero del treno
        rigaToginfo.numeroTreno = ricavaNumeroTrenoToginfo(colonneToginfo);
        if (rigaToginfo.numeroTreno == null) {
            return null;
        }

        // Fase 0.2 : ricava la data di viaggio del treno
        rigaToginfo.data = ricavaDataToginfo(colonneToginfo);
        if (rigaToginfo.data == null) {
            return null;
        }

        // Fase 0.3 : ricava la categoria, OPERATORE e service code e composition

        rigaToginfo.idCategoria = ricavaIdCategoriaToginfo(colonneToginfo);
        rigaToginfo.idGestore = ricavaIdGestoreToginfo(colonneToginfo);
        rigaToginfo.serviceCode = ricavaServiceCodeToginfo(colonneToginfo);
        rigaToginfo.idLocalitaOrigine = ricavaIdLocalitaOrigineToginfo(colonneToginfo);
        rigaToginfo.idLocalitaDestinazione = ricavaIdLocalitaDestinazioneToginfo(colonneToginfo);
        rigaToginfo.trainset = ricavaTrainsetToginfo(colonneToginfo);
        rigaToginfo.trainLength = ricavaLunghezzaTrenoToginfo(colonneToginfo);
        rigaToginfo.trainWeight = ricavaPesoTrenoToginfo(colonneToginfo);

        return rigaToginfo;

    }

    /**
     * Aggiorna solo il messaggio del progresso dei treni correttamente o
     * scorrettamente importati
     */
    private void aggiornaProgresso(boolean correct) {
        aggiornaProgresso(correct, false);
    }

    /**
     * Aggiorna solo il messaggio del progresso dei treni correttamente o
     * scorrettamente importati e permette di correggere il conteggio
     * 
     * @param diminuisciOsservazioniContarioVariabile se vero, toglie un'unità dal contatore opposto
     */
    private void aggiornaProgresso(boolean correct, boolean diminuisciOsservazioniContarioVariabile) {
        // E.g. (false, true) gives skipped + 1 and success - 1, as used when processVariants drops
        // a variant already counted as created.
        if (correct) {
            success++;
        }
        else {
            skipped++;
        }
        
        // rettifica se questa richiesta serve
        if(diminuisciOsservazioniContarioVariabile){
            if(! correct){
                success--;
            }else{
                skipped--;
            }
        }

        setMessaggio(MessageFormat.format(testi.getString("ImportaOrarioRuteplanJBV.progresso"), success, skipped));
    }

    private void preprocessRigheTreno(List<RigaRuteplan> righe) {
        // sistema tutte le ore dei treni a partire da quelle trovate dentro al
        // Ruteplan
        sistemaOreBucheRuteplan(righe);
        // Sorts by RigaRuteplan's own ordering after the gaps are filled; the duplicate-time fix
        // compares neighbouring rows, so it must run after the sort.
        Collections.sort(righe);

        // rileva se ci sono ore duplicate e correggile
        removeSameTimePasses(righe);
        sistemaOreDuplicateRuteplan(righe);
    }
    
    private void parseTrenoRuteplan(List<RigaRuteplan> righe) {
        // salva la lista iniziale
        List<RigaRuteplan> initialRighe = new ArrayList<>(righe);
        
        // effettua una preprocessazione
        preprocessRigheTreno(righe);
        
        // Fase 1 : verificare se esiste il percorso (con informazioni valide sul
        // treno)
        if (righe.isEmpty()) {
            // Preprocessing may remove every row, e.g. when all of them are passes dropped for
            // sharing an arrival second; the original rows are kept only to list the localities in
            // this message.
            if(initialRighe.isEmpty())
                return;
            String percorsoString = String.join(
                    ", ", 
                    initialRighe.stream()
                            .map( 
                                ruteplan -> io.getInfrastruttura().getDescrizioneLocalita(
                                        ruteplan.idLocalita,
                                        tipoCodice.getID()
                                )
                            )
                            .collect(Collectors.toList())
            );
            addEvent(
                    MessageFormat.format(
                            testi.getString("ImportaOrarioRuteplanJBV.percorsoTrenoImpossibile"),
                            initialRighe.get(0).numeroTreno,
                            percorsoString
                    )
            );
            aggiornaProgresso(false);
            return;
        }
        
        String numeroTreno = righe.get(0).numeroTreno;
        
        // giorno dello scenario corrispondente alla data del treno
        int days = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, righe.get(0).data);
        // Trains dated outside the scenario are counted as skipped.
        if (days < 0 || days >= trenoBase.scenario.durata) {
            aggiornaProgresso(false);
            return;
        }

        

        // Route key for this date, one RigaRutePlanForVariant per row. The day is recorded before
        // the duplicate check below, so repeated routes still get their days.
        List<RigaRutePlanForVariant> righeRuteplanForVariante = righe.stream().map(riga -> new RigaRutePlanForVariant(riga)).collect(Collectors.toList());
        mapNumeroTrenoCreatedTrainVariantsPath.putIfAbsent(numeroTreno, new HashSet<>());
        mapNumeroTrenoGiornatePerVariante.putIfAbsent(numeroTreno, new HashMap<>());
        mapNumeroTrenoGiornatePerVariante.get(numeroTreno).putIfAbsent(righeRuteplanForVariante, new boolean[trenoBase.scenario.durata]);
        mapNumeroTrenoGiornatePerVariante.get(numeroTreno).get(righeRuteplanForVariante)[days] = true;
        
        // check if this train variant already exists and, if so, increase its frequency
        if(variantAlreadyCreated(righeRuteplanForVariante)){
            // Same route already built for this train number: no new train is created, only its
            // frequency rises.
            mapRuteplanFrequencyForVariants.putIfAbsent(righeRuteplanForVariante, 0);
            mapRuteplanFrequencyForVariants.put(righeRuteplanForVariante, mapRuteplanFrequencyForVariants.get(righeRuteplanForVariante) + 1);
            return ;
        }
        
        // nome della variante corrente
        String variantName = "";
        // Provisional name: the first route keeps the plain number and the n-th new route gets
        // '#n'; processVariants renames by frequency later.
        if(! mapNumeroTrenoCreatedTrainVariantsPath.get(numeroTreno).isEmpty()){
            variantName = "#" + (mapNumeroTrenoCreatedTrainVariantsPath.get(numeroTreno).size() + 1);
        }
        String numeroTrenoVar = numeroTreno + variantName;
        try {
            
            
            // Se il treno è già esistente, allora non verrà importato. Questo
            // potrebbe succedere con i nomi di treno ripetuti.
            if (io.getTreni().trovaTreno(numeroTrenoVar) != null) {
                addEvent(MessageFormat.format(testi.getString("ImportaOrarioRuteplanJBV.trenoPresente"), numeroTrenoVar));
                aggiornaProgresso(false);
                return;
            }

            // Se il treno non ha categoria, non potra' essere
            // importato perche' mancante delle informazioni di base
            Integer idCategoria = mapNumeroTrenoCategoria.get(numeroTreno);
            if (idCategoria == null) {
                addEvent(MessageFormat.format(testi.getString("ImportaOrarioRuteplanJBV.noCategoria"), numeroTreno));
                aggiornaProgresso(false);
                return;
            }
            // A missing operator is allowed and set as null.
            Integer idGestore = mapNumeroTrenoGestore.getOrDefault(numeroTreno, null);

            // creiamo il treno
            TrenoRiferimento idTreno = io.getTreni().creaTreno();

            try {
                // perr receives the two localities that could not be joined if path completion
                // fails.
                List<Integer> perr = new ArrayList<>();
                // Fase 2 : parsing del percorso
                List<DatiPercorsoLocalita> percorso = parsePercorsoRuteplan(righe, idTreno, perr);

                // se il percorso è valido (almeno due passaggi), proseguiamo con l'importazione
                if (percorso.size() >= 2) {
                    // Toginfo data comes from the row for this exact date and train number; with
                    // none, rigaToginfo is null and the setters below skip service code, trainset,
                    // length and weight.
                    RigaToginfo rigaToginfo = mapDataNumeroTrenoToginfo.getOrDefault(righe.get(0).data, new HashMap<>()).get(numeroTreno);
                    io.getTreni().setPercorso(idTreno, new LinkedList<DatiPercorsoLocalita>(percorso));
                    io.getTreni().verificaNumero(idTreno, 1, numeroTrenoVar);
                    io.getTreni().setNumeroBase(idTreno, numeroTreno);
                    io.getTreni().setCategoria(idTreno, idCategoria);
                    io.getTreni().setGestore(idTreno, idGestore);
                    setServiceCode(idTreno, rigaToginfo);

                    setTrainset(idTreno, rigaToginfo);
                    setTrainLength(idTreno, rigaToginfo);
                    setTrainWeight(idTreno, rigaToginfo);
                    
                    // Passes flagged as interpolated on the built path are flagged on the train as
                    // well.
                    for (DatiPercorsoLocalita dpl : percorso) {
                        if(dpl.orarioInterpolato) {
                            io.getTreni().setOrarioInterpolato(idTreno, dpl.passaggio, true);
                        }
                    }
                    
                    // The route is registered as created only on success, so a failed route is
                    // tried again on its next date.
                    mapNumeroTrenoCreatedTrainVariantsPath.get(numeroTreno).add(righeRuteplanForVariante);
                    mapNumeroTrenoTrainVariants.putIfAbsent(numeroTreno, new ArrayList<>());
                    mapNumeroTrenoTrainVariants.get(numeroTreno).add(new TrainVariant(percorso, righeRuteplanForVariante));
                    
                    aggiornaProgresso(true);
                } else {
                    // The train was created before its path was known, so it is deleted when the
                    // path has fewer than two passes.
                    io.getTreni().eliminaTreni(new HashSet<>(Arrays.asList(idTreno)));
                    String percorsoString = "";
                    String messaggioErrore;
                    String percorsoStringIntero = 
                            String.join(", ",
                            righe.stream()
                                    .map(
                                       ruteplan -> io.getInfrastruttura().getDescrizioneLocalita(
                                               ruteplan.idLocalita,
                                               tipoCodice.getID()
                                       )
                                    )
                                    .collect(Collectors.toList())
                            );
                    // After a failed completion perr holds the last reached locality and the
                    // unreachable one, giving the detailed message; a train left with a single row
                    // yields one pass and an empty perr, giving the short one.
                    if(perr.size() < 2)
                        messaggioErrore = MessageFormat.format(
                                testi.getString("ImportaOrarioRuteplanJBV.percorsoTrenoImpossibile"),
                                numeroTrenoVar, 
                                percorsoStringIntero
                        );
                    else
                        messaggioErrore = MessageFormat.format(
                                testi.getString("ImportaOrarioRuteplanJBV.percorsoTrenoImpossibileDettagliato"),
                                numeroTrenoVar,
                                io.getInfrastruttura().getDescrizioneLocalita(perr.get(0), tipoCodice.getID()),
                                io.getInfrastruttura().getDescrizioneLocalita(perr.get(1), tipoCodice.getID()),
                                percorsoStringIntero
                        );
                    addEvent(messaggioErrore);
                    aggiornaProgresso(false);
                }
            }
            catch (ErroreFamigliaNonValida e) {
                    // On a family error the partly built train is removed and counted as skipped.
                    io.getTreni().eliminaTreni(new HashSet<>(Arrays.asList(idTreno)));
                
                addEvent(MessageFormat.format(testi.getString("ImportaOrarioRuteplanJBV.trenNonImportatoErroreGenerico"), numeroTreno));
                aggiornaProgresso(false);
                e.printStackTrace();

            }
        }
        catch (ErroreOperazione e) {
            // An ErroreOperazione is shown in a dialog and counted as skipped; the import goes on
            // with the next train.
            Dialogs.showMessage(this, e.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
            aggiornaProgresso(false);
        }

    }

    /**
     * Skipped when there is no Toginfo row or no parsed weight; setTrainLength and setTrainset
     * follow the same rule.
     */
    private void setTrainWeight(TrenoRiferimento idTreno, RigaToginfo rigaToginfo) throws ErroreFamigliaNonValida {
        if(rigaToginfo == null || rigaToginfo.trainWeight == null){
            return;
        }
        io.getTreni().impostaPesoTotale(idTreno, rigaToginfo.trainWeight, 1);
    }

    private void setTrainLength(TrenoRiferimento idTreno, RigaToginfo rigaToginfo) throws ErroreFamigliaNonValida {
        if(rigaToginfo == null || rigaToginfo.trainLength == null){
            return;
        }
        io.getTreni().impostaLunghezzaTotale(idTreno, rigaToginfo.trainLength, 1);
    }


    private void setTrainset(TrenoRiferimento idTreno, RigaToginfo rigaToginfo) throws ErroreFamigliaNonValida {
        if(rigaToginfo == null || rigaToginfo.trainset == null){
            return;
        }
        io.getTreni().setComposizione(idTreno, rigaToginfo.trainset);
    }
    
    /**
     * Uses the train number of the first row, so the list must not be empty; List.equals compares
     * element by element, so a match depends on RigaRutePlanForVariant's equals.
     */
    private boolean variantAlreadyCreated(List<RigaRutePlanForVariant> righeRuteplanForVariante) {
        RigaRutePlanForVariant firstRigaRutePlanForVariant = righeRuteplanForVariante.get(0);
        if(! mapNumeroTrenoCreatedTrainVariantsPath.containsKey(firstRigaRutePlanForVariant.numeroTreno)){
            return false;
        }
        return mapNumeroTrenoCreatedTrainVariantsPath.get(firstRigaRutePlanForVariant.numeroTreno).contains(righeRuteplanForVariante);
    }

    /**
     * Applies the Toginfo service code to every pass of the stored path, not just to passes that
     * came from Ruteplan rows.
     */
    private void setServiceCode(TrenoRiferimento idTreno, RigaToginfo rigaToginfo) {
        if(rigaToginfo == null){
            return;
        }
        List<DatiPercorsoLocalita> percorso = io.getTreni().getPercorso(idTreno);
        for(DatiPercorsoLocalita dpl : percorso){
            io.getTreni().setServiceCode(idTreno, dpl.passaggio, rigaToginfo.serviceCode);
        }
    }

    /**
     * Se ci sono treni che hanno le ore duplicate, proviamo ad allungare
     * l'orario di uno dei due
     */
    private void sistemaOreDuplicateRuteplan(List<RigaRuteplan> righe) {

        // Nothing to compare with fewer than two rows.
        if (righe.size() <= 1) {
            return;
        }

        Iterator<RigaRuteplan> iter = righe.iterator();

        Set<RigaRuteplan> righeStessoOrarioArrivo = new HashSet<>();
        Set<RigaRuteplan> righeStessoOrarioPartenza = new HashSet<>();
        
        // Each row is compared with the one before it; times are in seconds, so every correction
        // adds one second.
        RigaRuteplan rigaPrecedente = iter.next();
        RigaRuteplan rigaAttuale = null;
        do {

            righeStessoOrarioArrivo.clear();
            righeStessoOrarioPartenza.clear();
            while (iter.hasNext()) {
                righeStessoOrarioArrivo.clear();
                righeStessoOrarioPartenza.clear();
                rigaAttuale = iter.next();
                // Arrival clash: same arrival as the previous row, or arriving at the previous
                // row's departure second. E.g. previous departs at 36000 and this row arrives and
                // departs at 36000: departure then arrival move to 36001.
                if (rigaPrecedente.oraArrivo != null && rigaPrecedente.oraArrivo.equals(rigaAttuale.oraArrivo)) {
                    righeStessoOrarioArrivo.add(rigaAttuale);
                }
                if (rigaPrecedente.oraPartenza != null && rigaPrecedente.oraPartenza.equals(rigaAttuale.oraArrivo)) {
                    righeStessoOrarioArrivo.add(rigaAttuale);
                }
                // Departure clash compares departures only; the corrected row's arrival is pushed
                // too when it equalled its departure.
                if (rigaPrecedente.oraPartenza != null && rigaPrecedente.oraPartenza.equals(rigaAttuale.oraPartenza)) {
                    righeStessoOrarioPartenza.add(rigaAttuale);
                }
                
                
                // correggi in loco i valori che creano errori
                for(RigaRuteplan rigaDaCorreggere : righeStessoOrarioArrivo){
                    if(rigaDaCorreggere.oraArrivo.equals(rigaDaCorreggere.oraPartenza)){
                        rigaDaCorreggere.oraPartenza++;
                    }
                    rigaDaCorreggere.oraArrivo++;
                }

                for(RigaRuteplan rigaDaCorreggere : righeStessoOrarioPartenza){
                    if(rigaDaCorreggere.oraPartenza.equals(rigaDaCorreggere.oraArrivo)){
                        rigaDaCorreggere.oraArrivo++;
                    }
                    rigaDaCorreggere.oraPartenza++;
                }
                
                rigaPrecedente = rigaAttuale;
            }
        }while(!righeStessoOrarioArrivo.isEmpty() || !righeStessoOrarioPartenza.isEmpty());
    }
    
    /**
     * Funzione di parsing per il percorso: completa il percorso tra le righe
     * del Ruteplan. Se il percorso non può essere completato, aggiunge a perr
     * le due località non collegabili e restituisce una lista vuota
     */
    private List<DatiPercorsoLocalita> parsePercorsoRuteplan(List<RigaRuteplan> righe, TrenoRiferimento idTreno, List<Integer> perr) {
        Iterator<RigaRuteplan> iter;
        RigaRuteplan rigaRuteplanAttuale;

        // Read from the spinner for every train, so the value shown while the import runs applies.
        int maxAutopasses = (int) jSpinnerMaxAutopasses.getValue();

        // costruzione di un percorso
        List<DatiPercorsoLocalita> percorso = new ArrayList<>();

        iter = righe.iterator();

        // Partenza
        rigaRuteplanAttuale = iter.next();
        // The row list must not be empty; the first row becomes the departure pass with no arrival
        // time, even when the Ruteplan row had one.
        DatiPercorsoLocalita dplFirstPass = new DatiPercorsoLocalita();
        dplFirstPass.idBinarioPiazzamento = rigaRuteplanAttuale.idBinario;
        dplFirstPass.idLocalita = rigaRuteplanAttuale.idLocalita;
        dplFirstPass.idTreno = idTreno;
        dplFirstPass.oraArrivo = null;
        dplFirstPass.oraPartenza = rigaRuteplanAttuale.oraPartenza;
        dplFirstPass.passaggio = 1;
        dplFirstPass.tipoPassaggio = TipoPassaggio.PARTENZA;
        
        percorso.add(dplFirstPass);
        
        // For each later row a RoutePlanner built with maxAutopasses extends the path from its
        // current last pass to the row's locality using the arc-count metric; the element then
        // left last is filled with the row's data.
        for(int i = 1; i < righe.size(); i++){
            rigaRuteplanAttuale = righe.get(i);
            RoutePlanner nrp = new RoutePlanner( io, maxAutopasses );
            RouteResult res = nrp.completePath(percorso, rigaRuteplanAttuale.idLocalita, PathMetric.NUMERO_ARCHI_ATTRAVERSATI, null);
            
            // se non è riuscito a completare il percorso, non proseguire e segnala fine del tragitto
            if (res != RouteResult.OK) {
                // riportare all'utente la prima destinazione e l'origine
                perr.addAll(Arrays.asList(
                        percorso.get(percorso.size() - 1).idLocalita,
                        rigaRuteplanAttuale.idLocalita
                ));
                // On failure the partial path is discarded and perr holds the last reached
                // locality and the target.
                return new ArrayList<>();
            }

            // aggiorna l'ultimo passaggio del percorso con i dati della riga
            percorso.get(percorso.size() - 1).idBinarioPiazzamento = rigaRuteplanAttuale.idBinario;
            percorso.get(percorso.size() - 1).idTreno = idTreno;
            percorso.get(percorso.size() - 1).oraArrivo = rigaRuteplanAttuale.oraArrivo;
            percorso.get(percorso.size() - 1).oraPartenza = rigaRuteplanAttuale.oraPartenza;
            // Every row pass starts as a stop with its own times; the last row's pass becomes
            // ARRIVO below.
            percorso.get(percorso.size() - 1).tipoPassaggio = TipoPassaggio.FERMATA;
            percorso.get(percorso.size() - 1).orarioInterpolato = false;
            // l'ultima riga è l'arrivo del tragitto
            if (i == righe.size() - 1) {
                percorso.get(percorso.size() - 1).tipoPassaggio = TipoPassaggio.ARRIVO;
            }            
        }

        // Runs travel time interpolation over the completed path; parseTrenoRuteplan afterwards
        // flags the passes whose orarioInterpolato is set.
        TravelTimeInterpolator.interpolateRoute(io, percorso, true);

        

        return percorso;
    }

    

    /**
     * aggiorna la mappa che mappa numero treno - prima data (dalla mappa si può
     * poi ricavare la categoria e il gestore)
     */
    private void aggiornaMapNumeroTrenoPrimaData(RigaRuteplan rigaRuteplan) {
        Date dateOld = mapNumeroTrenoRuteplanDataIniziale.getOrDefault(rigaRuteplan.numeroTreno, null);
        // Keeps the earliest date for each train number, whatever the order of rows in the file.
        if (dateOld == null || dateOld.after(rigaRuteplan.data)) {
            mapNumeroTrenoRuteplanDataIniziale.put(rigaRuteplan.numeroTreno, rigaRuteplan.data);
        }
    }

    @Override
    public void dataRefreshed(FiltroTreni ft) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    private void caricaDati() {
        // recupera dati di default
        if (!TrenoMain.defaultData.datiModuli.containsKey(nomeModulo)) {
            TrenoMain.defaultData.datiModuli.put(nomeModulo, new HashMap<>());
        }
        // Restores window placement and selects the saved code type, or else the first name in the
        // registry map, or nothing when no code types exist.
        Map<String, Object> mapDati = TrenoMain.defaultData.datiModuli.get(nomeModulo);

        // carica posizione
        WindowPlacement.restoreWindow(this, mapDati);

        // Carica Dati
        this.jComboBoxTipoCodice.setSelectedItem(mapDati.getOrDefault("TipoCodice", io.getAnagrafica().getRegistroTipiCodice().getMappaNomi().isEmpty() ? null : io.getAnagrafica().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));

        return;
    }

    /**
     * Stores window placement and the selected code type in the module settings that caricaDati
     * reads back.
     */
    private void salvaDati() {
        Map<String, Object> mapDati = TrenoMain.defaultData.datiModuli.get(nomeModulo);

        // salva la posizione della finestra
        WindowPlacement.saveWindowState(this, mapDati);

        // salva tipo codice, se selezionato
        if(null != jComboBoxTipoCodice.getSelectedItem()){
            mapDati.put("TipoCodice", jComboBoxTipoCodice.getSelectedItem());
        }

    }

    /**
     * Raw trimmed description used in the unknown-category list; it is called only for rows that
     * parseRigaToginfo accepted.
     */
    private String getDescrizioneCategoria(String[] colonneToginfo) {
        return colonneToginfo[colonnaCategoriaToginfo].trim();
    }

    private String getDescrizioneGestore(String[] colonneToginfo) {
        return colonneToginfo[colonnaOperatoreToginfo].trim();
    }
    
    /**
     * Se i dati del Ruteplan sono "bucati" a livello di ora di arrivo o partenza, li riempe
     */
    private void sistemaOreBucheRuteplan(List<RigaRuteplan> righe) {
        // Fills a missing arrival with the departure and vice versa; e.g. arrival null and
        // departure 3600 become 3600 and 3600. parseRigaRuteplan already rejects rows with both
        // missing.
        for (RigaRuteplan riga : righe) {
            if (riga.oraArrivo == null) {
                riga.oraArrivo = riga.oraPartenza;
            }
            if (riga.oraPartenza == null) {
                riga.oraPartenza = riga.oraArrivo;
            }
        }
    }

    /**
     * Clear passes that have the same time and are neither origin nor destination
     * of the train in the Toginfo
     */
    private void removeSameTimePasses(List<RigaRuteplan> righeTreno) {
        // Date to arrival second to pass rows; passes at the train's Toginfo origin or destination
        // are kept out of this check.
        Map<Date, Map<Integer, Set<RigaRuteplan>>> samePassesDateTimes = new HashMap<>();
        
        for(RigaRuteplan rigaRuteplan : righeTreno){
            // The pass, origin and destination tests are RigaRuteplan methods reading the Toginfo
            // index built in carica.
            if(rigaRuteplan.isPass() && ( ! rigaRuteplan.isRuteplanTogfileOrigin(mapDataNumeroTrenoToginfo) ) &&  ( ! rigaRuteplan.isRuteplanTogfileDestination(mapDataNumeroTrenoToginfo) ) ){
                samePassesDateTimes.putIfAbsent(rigaRuteplan.data, new HashMap<>());
                samePassesDateTimes.get(rigaRuteplan.data).putIfAbsent(rigaRuteplan.oraArrivo, new HashSet<>());
                samePassesDateTimes.get(rigaRuteplan.data).get(rigaRuteplan.oraArrivo).add(rigaRuteplan);
            }
        }
        
        for (Map<Integer, Set<RigaRuteplan>> samePassTimes : samePassesDateTimes.values()){
            for(Set<RigaRuteplan> samRuteplans : samePassTimes.values()){
                // problema con passes alla stessa ora
                if(samRuteplans.size() > 1){
                    // Every pass in a group of two or more with the same arrival second is
                    // removed, not just the extras; e.g. two passes both at 3600 are both dropped
                    // and the route is completed without them.
                    righeTreno.removeAll(samRuteplans);
                }
            }
        }
    }

    /**
     * True only when no Toginfo row on the train's first date was seen; a null category from an
     * unknown description still counts as present.
     */
    private boolean isCategoriaAssenteDaToginfo(RigaRuteplan rigaRuteplan) {
        return ! mapNumeroTrenoCategoria.containsKey(rigaRuteplan.numeroTreno);
    }

    private boolean isGestoreAssenteDaToginfo(RigaRuteplan rigaRuteplan) {
        return ! mapNumeroTrenoGestore.containsKey(rigaRuteplan.numeroTreno);
    }

    /**
     * Background thread that runs carica while the document is locked, so the Swing event thread
     * stays responsive.
     */
    private class ThreadImportazione extends Thread {
        private ImportaOrarioRuteplanJBV importazione;
        private DocumentHandle documentHandle;

        ThreadImportazione(ImportaOrarioRuteplanJBV importazione, DocumentHandle documentHandle) {
            this.importazione = importazione;
            this.documentHandle = documentHandle;
        }

        @Override
        public void run() {

            /*
             * Se il documento è bloccato, non si può procedere
             */
            if (importazione.isInCaricamento()) {
                // If another load is already in progress, only an error is shown.
                Dialogs.showMessageWithType(importazione, testi.getString("TaskImportaPianificatoCSV.documentoBloccato"), testi.getString("TaskImportaPianificatoCSV.documentoBloccatoTitolo"),
                        Dialogs.ERROR_MESSAGE_TYPE);
            }
            else {
                // Locks, runs the whole import, then unlocks and restores the cursor; the finally
                // block of carica may already have unlocked.
                importazione.blocca();
                /* Cambia il cursore */
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                carica();
                /* Sblocca solo ora che il lavoro è terminato */
                importazione.sblocca();
                /* Ripristina il cursore */
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

            }

        }
    }
}
