/*
 * Imports recorded running times of trains from an Excel workbook into the open scenario, storing
 * for each stop how many seconds the actual arrival and departure differ from the plan. A separate
 * worker thread is started for each import, and carica reads every sheet, keeps the rows whose
 * first cell is a date, sorts them and hands each run of consecutive same-train rows to
 * parseTreno. That method finds the planned train by number, rebuilds a route from the rows with
 * the route planner and checks that its locations match the planned route. If they do,
 * parseCircolato writes one deviation record for each arrival or departure time that has both an
 * actual and a planned value, through the database connector. The location lookup, the
 * unknown-location set, the per-train passage maps and the counters are reset at the start of each
 * import and shared by these methods, while messages go to a log file or to an on-screen log frame
 * chosen once per run.
 */
package com.cymelia.importazioni.rhb;

import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.importazioni.DatiScostamento;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Frame hosting the import form. It implements the data-listener and document callbacks, most of
 * which do nothing here, and keeps all import state in fields so the helper methods can share it
 * during a run.
 */
public class ImportaCircolatoDaRHB extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Key under which this module's preferences (window placement, code type, chooser directories)
     * are kept in the shared default-data map.
     */
    private static String nomeModulo = "ImportaCircolatoDaRHB";

    private InterfacciaOrario interfacciaOrario;
    private TrenoBase trenoBase;
    private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    private ResourceBundle testi;
    /**
     * Set while an import is running; the import button refuses to start another while it is
     * non-null, and carica resets it to null when it ends.
     */
    private ImportaCircolatoDaRHBThreadImportazione threadImportazione = null;
    /**
     * Bound to the scenario's id; every computed deviation is inserted through it.
     */
    private DBConnector con;
    /**
     * Code-type names mapped to their ids; being a TreeMap, its first key, used as the default
     * selection, is the alphabetically first name.
     */
    private TreeMap<String, Integer> mapNomiTipoCodice;
    /**
     * Chooses which location description the file's stop keys are matched against; updated by the
     * combo handler, read again by carica and cleared when carica ends.
     */
    private Integer idTipoCodice = null;

    /**
     * Zero-based column positions for each value of a row; the date column must stay 0 because
     * carica tests cell 0 to pick out data rows.
     */
    private int colonnaData = 0;
    private int colonnaNumeroTreno = 1;
    private int colonnaLocalita = 2;
    private int colonnaSchedArr=3;
    private int colonnaActArr=4;
    private int colonnaSchedDep=5;
    private int colonnaActDep=6;
    private int numColonne = 7;

    /**
     * Per-import counts of imported and skipped trains, shown in the progress message after each
     * group.
     */
    private int successi;
    private int skipped;
    /**
     * Description-to-location-id map built lazily by ricavaLocalita; carica sets it back to null
     * so each run rebuilds it with the code type chosen then.
     */
    private Map<String, Integer> mapDescrizioneLocalita = null;
    /**
     * Train numbers mapped to every train reference carrying that number, rebuilt from the
     * timetable at the start of each import.
     */
    private Map<String, Set<TrenoRiferimento>> mapNumeroTrenoIdTreno;
    /**
     * Planned routes keyed by train reference, filled as groups are processed.
     */
    private Map<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>> mapIdTrenoPercorsi;

    /**
     * Non-null only while messages are written to a file; addEvent uses it to choose between the
     * file and the log frame.
     */
    private File logFile = null;
    private BufferedWriter logWriter = null;
    private ParserLogFrame2 log;
    /**
     * Per train, location id to passage number, built from the route of the first row group seen
     * for that train and reused afterwards.
     */
    private Map<TrenoRiferimento, Map<Integer, Integer>> mapTrenoLocalitaPassaggio;
    /**
     * Case-insensitive, so a stop key that appears with different capitalisation is reported only
     * once.
     */
    private TreeSet<String> localitaSconosciute;
    /**
     * Set by close; the row loop and the sheet loop test it after each row and stop, and the
     * completion dialog is then not shown.
     */
    private boolean interrotto = false;

    private boolean trenoGiaPresente;
    /**
     * Route planner over the current timetable, created anew by carica and used by parsePercorso
     * to extend routes.
     */
    private RoutePlanner umpt;

    /**
     * Builds only the widgets; texts, timetable and connector stay unset, so the import methods
     * cannot run on a frame made this way.
     */
    public ImportaCircolatoDaRHB() {
        initComponents();
    }

    /**
     * The steps run in a fixed order: texts and the timetable interface first, then widgets, then
     * their labels, then the code-type combo, and finally the stored preferences. caricaDati needs
     * the code-type map and creates the module preference map that the file choosers and salvaDati
     * read later.
     */
    public ImportaCircolatoDaRHB(TrenoBase trenoBase) {

        this.trenoBase = trenoBase;
        // importiamo le stringhe dal file delle traduzioni
        try {
            testi = ResourceBundle.getBundle("com.cymelia.importazioni.rhb.testi", TrenoMain.lingua);
            // A missing bundle, or one whose version key differs from the running program, ends
            // the whole process rather than just this frame.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        } catch (MissingResourceException e) {
            System.exit(0);
        }

        // Obtained for this frame and released again by close.
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);

        initComponents();

        caricaTesti();
        aggiornaTipiCodice();
        caricaDati();
        // Called with null to sync the log path field and its button with the checkbox's starting
        // state.
        jCheckBoxLogSuFileItemStateChanged(null);

    }

    /**
     * Runs one full import. A failed check returns early, but the finally block still clears the
     * code type and the worker field and calls sblocca, so a new import can be started; exceptions
     * are only printed.
     */
    final void carica() {
        BufferedReader reader = null;
        try {
            // The log target is chosen before any check so that addEvent has a destination for the
            // whole run.
            inizializzaLog();
            setInCaricamento(testi.getString("ImportaCircolatoDaRHB.importazioneInCorso"));
            setIndeterminate(true);
            umpt = new RoutePlanner(interfacciaOrario);

            if (jComboBoxTipoCodice.getSelectedItem() == null)
                return;
            // The code type is taken again from the current combo text; a name missing from the
            // map ends the import without a message.
            idTipoCodice = mapNomiTipoCodice.getOrDefault((String) jComboBoxTipoCodice.getSelectedItem(), null);
            if (idTipoCodice == null)
                return;

            String nomeFile = placeHolderNomeFile.getText().trim();
            // A blank path, after trimming, and a path that does not exist each show an error
            // dialog and end the import.
            if (nomeFile.isEmpty()) {
                Dialogs.showMessageWithType(this, testi.getString("ImportaCircolatoDaRHB.nomeFileVuoto"),
                        testi.getString("ImportaCircolatoDaRHB.nomeFileVuotoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
            File file = new File(nomeFile);
            if (!file.exists()) {
                Dialogs.showMessageWithType(this, testi.getString("ImportaCircolatoDaRHB.fileNonEsistente"),
                        testi.getString("ImportaCircolatoDaRHB.fileNonEsistenteTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }

            // raggruppiamo i treni per numero
            mapNumeroTrenoIdTreno = new HashMap<>();
            // Trains without a number are left out; several trains sharing a number end up in one
            // set.
            for (TrenoRiferimento idTreno : interfacciaOrario.getTreni().getIdTreni()) {
                String numeroTreno = interfacciaOrario.getTreni().getNumeroTreno(idTreno);
                if (numeroTreno != null) {
                    if (!mapNumeroTrenoIdTreno.containsKey(numeroTreno))
                        mapNumeroTrenoIdTreno.put(numeroTreno, new HashSet<>());
                    mapNumeroTrenoIdTreno.get(numeroTreno).add(idTreno);
                }
            }

            mapTrenoLocalitaPassaggio = new HashMap<>();
            // Cleared so that ricavaLocalita rebuilds the description map with this run's code
            // type.
            mapDescrizioneLocalita = null;
            mapIdTrenoPercorsi = new HashMap<>();
            localitaSconosciute = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            successi = 0;
            skipped = 0;

            // Each sheet is grouped on its own, so a train whose rows are split across two sheets
            // is handled as two separate groups.
            for (Sheet sheet : WorkbookFactory.create(file)) {
                // consideriamo solo le righe con una data nella prima colonna
                List<ImportaCircolatoDaRHBRiga> righe = new ArrayList<>();
                for (Row row : sheet) {
                    Cell cell = row.getCell(0);
                    // Only numeric cells formatted as dates count, so header rows and text rows
                    // are skipped.
                    if (cell != null && cell.getCellType() == CellType.NUMERIC
                            && DateUtil.isCellDateFormatted(cell))
                        righe.add(ImportaCircolatoDaRHBRiga.fromRow(row));
                }
                // Sorting must bring the rows of one train next to each other, because the
                // grouping below compares each row only with the one before it.
                righe.sort(Comparator.naturalOrder());

                // le righe consecutive dello stesso treno formano un treno
                Deque<ImportaCircolatoDaRHBRiga> righeTreno = new LinkedList<>();
                ImportaCircolatoDaRHBRiga rigaPrecedente = null;
                for (ImportaCircolatoDaRHBRiga riga : righe) {
                    // A change of train closes the pending group: it is parsed and counted before
                    // the new row starts a fresh group.
                    if (!riga.isSameTrain(rigaPrecedente)) {
                        if (parseTreno(righeTreno))
                            successi++;
                        else
                            skipped++;
                        // The singular message format is used only when exactly one train has been
                        // imported so far.
                        if (successi == 1)
                            setMessaggio(MessageFormat.format(
                                    testi.getString("ImportaPianificatoDaRHB.treniImportatiSingolo"), successi,
                                    skipped));
                        else
                            setMessaggio(MessageFormat.format(testi.getString("ImportaPianificatoDaRHB.treniImportati"),
                                    successi, skipped));
                        righeTreno = new LinkedList<>();
                    }
                    righeTreno.add(riga);
                    rigaPrecedente = riga;
                    // An interruption stops after the current row; the pending group of this sheet
                    // is then left unparsed and later sheets are not read.
                    if (interrotto)
                        break;
                }
                if (interrotto)
                    break;

                // The last group of a sheet has no following row to close it, so it is parsed
                // here.
                if (parseTreno(righeTreno))
                    successi++;
                else
                    skipped++;
                if (successi == 1)
                    setMessaggio(MessageFormat.format(testi.getString("ImportaPianificatoDaRHB.treniImportatiSingolo"),
                            successi, skipped));
                else
                    setMessaggio(MessageFormat.format(testi.getString("ImportaPianificatoDaRHB.treniImportati"),
                            successi, skipped));
            }

            // Each unknown stop key gathered during the run is reported once, in case-insensitive
            // alphabetical order.
            for (String localita : localitaSconosciute)
                addEvent(MessageFormat.format(testi.getString("ImportaPianificatoDaRHB.localitaSconosciuta"), localita));
            // With on-screen logging, the frame is shown again so the unknown locations are seen.
            if (!localitaSconosciute.isEmpty() && logFile == null)
                log.setVisible(true);

            // The save notification is sent only when at least one train was imported.
            if (successi > 0)
                SaveFeedback.notifySaved(interfacciaOrario, this);

            if (!interrotto)
                Dialogs.showMessageWithType(this, testi.getString("ImportaPianificatoDaRHB.importazioneCompletata"),
                        testi.getString("ImportaPianificatoDaRHB.importazioneCompletataTitolo"), Dialogs.INFORMATION_MESSAGE_TYPE);

            // File logging ends by closing the writer, which also flushes any buffered lines;
            // on-screen logging marks the frame completed instead.
            if (logWriter != null) {
                try {
                    logWriter.close();
                } catch (IOException e) {
                    // chiusura del log non riuscita
                }
            } else
                log.markCompleted();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
            }
            idTipoCodice = null;
            threadImportazione = null;
            sblocca();
        }
    }

    /**
     * Creates the widgets and the group layout; the placeholder button and label texts set here
     * are replaced by caricaTesti.
     */
    private void initComponents() {

        placeHolderNomeFile = new com.cymelia.fondamentali.PlaceholderTextField();
        jButtonApri = new javax.swing.JButton();
        jButtonImporta = new javax.swing.JButton();
        jButtonAnnulla = new javax.swing.JButton();
        jComboBoxTipoCodice = new javax.swing.JComboBox<>();
        jLabelTipoCodice = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaDescrizione = new javax.swing.JTextArea();
        jCheckBoxLogSuFile = new javax.swing.JCheckBox();
        placeHolderLogFile = new com.cymelia.fondamentali.PlaceholderTextField();
        jButtonLogFile = new javax.swing.JButton();

        // Swing takes no action of its own when the window is closed; closing is left to the
        // window listener registered next.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new ImportaCircolatoDaRHBClosure(this));

        jButtonApri.setText("jButton1");
        jButtonApri.addActionListener(new ImportaCircolatoDaRHBClosure2(this));

        jButtonImporta.setText("Import");
        jButtonImporta.addActionListener(new ImportaCircolatoDaRHBClosure3(this));

        jButtonAnnulla.setText("Cancel");
        jButtonAnnulla.addActionListener(new ImportaCircolatoDaRHBClosure4(this));

        jComboBoxTipoCodice.addActionListener(new ImportaCircolatoDaRHBClosure5(this));

        jLabelTipoCodice.setText("jLabel1");

        jTextAreaDescrizione.setEditable(false);
        jTextAreaDescrizione.setColumns(20);
        jTextAreaDescrizione.setRows(5);
        jScrollPane1.setViewportView(jTextAreaDescrizione);

        jCheckBoxLogSuFile.setText("jCheckBox1");
        jCheckBoxLogSuFile.addItemListener(new ImportaCircolatoDaRHBClosure6(this));

        jButtonLogFile.setText("jButton4");
        jButtonLogFile.addActionListener(new ImportaCircolatoDaRHBClosure7(this));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout
                        .createParallelGroup(
                                javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 540, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(placeHolderNomeFile, javax.swing.GroupLayout.DEFAULT_SIZE,
                                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonApri))
                        .addGroup(layout.createSequentialGroup().addComponent(jButtonImporta)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED,
                                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButtonAnnulla))
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jComboBoxTipoCodice, javax.swing.GroupLayout.PREFERRED_SIZE, 140,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabelTipoCodice).addGap(0, 0, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup().addComponent(jCheckBoxLogSuFile)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(placeHolderLogFile, javax.swing.GroupLayout.DEFAULT_SIZE,
                                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonLogFile)))
                        .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout
                .createSequentialGroup().addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(placeHolderNomeFile, javax.swing.GroupLayout.PREFERRED_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButtonApri))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jComboBoxTipoCodice, javax.swing.GroupLayout.PREFERRED_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelTipoCodice))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jCheckBoxLogSuFile)
                        .addComponent(placeHolderLogFile, javax.swing.GroupLayout.PREFERRED_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButtonLogFile))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonImporta).addComponent(jButtonAnnulla))
                .addContainerGap()));

        pack();
    }

    /**
     * Closing the window has the same effect as Cancel: close stops a running import, stores the
     * preferences and disposes the frame.
     */
    final void formWindowClosing(WindowEvent evt) {

        close();
    }

    /**
     * Allows one import at a time; the guard works because carica resets the field in its finally
     * block.
     */
    final void jButtonImportaActionPerformed(ActionEvent evt) {
        // se c'e' gia' un thread che sta importando, usciamo
        if (threadImportazione != null)
            return;

        threadImportazione = new ImportaCircolatoDaRHBThreadImportazione(this, this);
        threadImportazione.start();

    }

    /**
     * Keeps idTipoCodice in step with the combo; a name not found in the map gives null.
     */
    final void jComboBoxTipoCodiceActionPerformed(ActionEvent evt) {

        if (jComboBoxTipoCodice.getSelectedItem() == null)
            return;
        idTipoCodice = mapNomiTipoCodice.getOrDefault((String) jComboBoxTipoCodice.getSelectedItem(), null);

    }

    /**
     * Offers only xls and xlsx files, starting in the stored "Directory" when there is one, and
     * after a choice stores the chosen file's parent directory there as a File. Relies on the
     * module preference map created by caricaDati.
     */
    final void jButtonApriActionPerformed(ActionEvent evt) {

        JFileChooser fc = new JFileChooser(); // classe di Swing per attivare
                                              // l'uso dei File Chooser

        fc.setAcceptAllFileFilterUsed(false);
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY); // in questo momento
                                                          // posso selezionare
                                                          // solo i file

        FileNameExtensionFilter filter = new FileNameExtensionFilter("Excel", "xls", "xlsx");
        fc.addChoosableFileFilter(filter);

        if (TrenoMain.defaultData.mappaModuli.get(nomeModulo).get("Directory") != null)
            fc.setCurrentDirectory((File) TrenoMain.defaultData.mappaModuli.get(nomeModulo).get("Directory"));

        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            placeHolderNomeFile.setText(fc.getSelectedFile().getPath());

            TrenoMain.defaultData.mappaModuli.get(nomeModulo).put("Directory", fc.getSelectedFile().getParentFile());
        }

    }

    final void jButtonAnnullaActionPerformed(ActionEvent evt) {

        close();
    }

    /**
     * The path field and the chooser button are enabled only while file logging is ticked; the
     * event is not read, so null is accepted.
     */
    final void jCheckBoxLogSuFileItemStateChanged(ItemEvent evt) {

        placeHolderLogFile.setEnabled(jCheckBoxLogSuFile.isSelected());
        jButtonLogFile.setEnabled(jCheckBoxLogSuFile.isSelected());

    }

    /**
     * Starts in the stored "logDir" or, when there is none, the working directory; after a choice
     * it stores the chosen file's full path as a String under "logDir", and the next dialog starts
     * from that.
     */
    final void jButtonLogFileActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser(); // classe di Swing per attivare
                                              // l'uso dei File Chooser

        String dir = (String) TrenoMain.defaultData.mappaModuli.get(nomeModulo).getOrDefault("logDir", ".");
        fc.setCurrentDirectory(new File(dir));

        fc.setDialogTitle(testi.getString("ImportaCircolatoDaRHB.logFile"));
        fc.setAcceptAllFileFilterUsed(false);

        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            placeHolderLogFile.setText(fc.getSelectedFile().toString());

            TrenoMain.defaultData.mappaModuli.get(nomeModulo).put("logDir", fc.getSelectedFile().toString());
        }
    }

    private javax.swing.JButton jButtonAnnulla;
    private javax.swing.JButton jButtonApri;
    private javax.swing.JButton jButtonImporta;
    private javax.swing.JButton jButtonLogFile;
    private javax.swing.JCheckBox jCheckBoxLogSuFile;
    private javax.swing.JComboBox<String> jComboBoxTipoCodice;
    private javax.swing.JLabel jLabelTipoCodice;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextAreaDescrizione;
    private com.cymelia.fondamentali.PlaceholderTextField placeHolderLogFile;
    private com.cymelia.fondamentali.PlaceholderTextField placeHolderNomeFile;

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    @Override
    public void print() {

    }

    @Override
    public void save() {
    }

    /**
     * Sets interrotto first so a running import stops at its next row, then saves preferences,
     * releases the timetable obtained in the constructor and disposes the frame.
     */
    @Override
    public void close() {
        interrotto = true;
        salvaDati();
        TimetableFactory.release(this);
        dispose();
    }

    /**
     * Creates this module's preference map if absent, restores the window placement and selects
     * the saved code type, or else the first name, or null when there are no types.
     */
    private void caricaDati() {
        if (!TrenoMain.defaultData.mappaModuli.containsKey(nomeModulo))
            TrenoMain.defaultData.mappaModuli.put(nomeModulo, new HashMap<String, Object>());

        Map<String, Object> mappa = TrenoMain.defaultData.mappaModuli.get(nomeModulo);

        WindowPlacement.restoreWindow(this, mappa);

        jComboBoxTipoCodice.setSelectedItem(
                mappa.getOrDefault("TipoCodice", mapNomiTipoCodice.isEmpty() ? null : mapNomiTipoCodice.firstKey()));
    }

    /**
     * The code type is written only when something is selected, so an empty combo leaves the
     * previously saved value in place.
     */
    private void salvaDati() {
        Map<String, Object> mappa = TrenoMain.defaultData.mappaModuli.get(nomeModulo);

        WindowPlacement.saveWindowState(this, mappa);

        if (null != jComboBoxTipoCodice.getSelectedItem())
            mappa.put("TipoCodice", jComboBoxTipoCodice.getSelectedItem());
    }

    private void caricaTesti() {
        // impostiamo i testi della form
        this.setTitle(testi.getString("ImportaCircolatoDaRHB.titolo"));
        jTextAreaDescrizione.setText(testi.getString("ImportaCircolatoDaRHB.descrizione"));
        jButtonApri.setText(testi.getString("ImportaCircolatoDaRHB.apri"));
        jLabelTipoCodice.setText(testi.getString("ImportaCircolatoDaRHB.tipoCodice"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        jButtonImporta.setText(testi.getString("ImportaCircolatoDaRHB.importa"));
        placeHolderNomeFile.setPlaceholder(testi.getString("ImportaCircolatoDaRHB.nomeFile"));
        jButtonLogFile.setText(testi.getString("ImportaCircolatoDaRHB.selezionaLogFile"));
        placeHolderLogFile.setPlaceholder(testi.getString("ImportaCircolatoDaRHB.logFile"));
        jCheckBoxLogSuFile.setText(testi.getString("ImportaCircolatoDaRHB.logSuFile"));
    }

    /**
     * Handles one group of rows belonging to one train. An empty group gives false without a
     * message; an unknown train number, a missing planned route or a file route that does not
     * match is logged and gives false. On a match the file route is stamped with the planned train
     * and its times are compared row by row.
     */
    private boolean parseTreno(Deque<ImportaCircolatoDaRHBRiga> righe) {

        if (righe.isEmpty())
            return false;

        String numeroTreno = righe.getFirst().getTrainNumber();

        // The number on the group's first row stands for the whole group.
        TrenoRiferimento idTrenoPianificato = interfacciaOrario.getTreni().cercaTreno(numeroTreno);
        if (idTrenoPianificato == null) {
            addEvent(MessageFormat.format(testi.getString("ImportaCircolatoDaRHB.pianificatoNonTrovato"), numeroTreno));
            return false;
        }

        try {

            LinkedList<DatiPercorsoLocalita> percorsoTrenoCircolato = interfacciaOrario.getTreni()
                    .getPercorso(idTrenoPianificato);

            // parsePercorso may return null; isPercorsiCoincidenti treats a null route as not
            // matching, so such a train is logged as a non-matching route.
            LinkedList<DatiPercorsoLocalita> percorsoTrenoCSV = parsePercorso(righe);
            if (percorsoTrenoCircolato == null || percorsoTrenoCircolato.isEmpty()) {
                addEvent(
                        MessageFormat.format(testi.getString("ImportaCircolatoDaRHB.percorsoNonTrovato"), numeroTreno));
                return false;
            }

            if (!isPercorsiCoincidenti(percorsoTrenoCircolato, percorsoTrenoCSV)) {
                addEvent(MessageFormat.format(testi.getString("ImportaCircolatoDaRHB.percorsoNonCoincide"), numeroTreno));
                return false;
            } else
                setIDTrenoAPercorso(idTrenoPianificato, percorsoTrenoCSV);
            // A new list over the same elements is passed, and those elements already carry the
            // planned train reference set just above.
            parseCircolato(righe, numeroTreno, new LinkedList<DatiPercorsoLocalita>(percorsoTrenoCSV));
            // The planned route is recorded under the reference held by its first element.
            mapIdTrenoPercorsi.put(percorsoTrenoCircolato.getFirst().idTreno, percorsoTrenoCircolato);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Writes the planned train reference onto every element of the file route and onto its arc
     * data when present; parseCircolato later reads the reference from the first element.
     */
    private void setIDTrenoAPercorso(TrenoRiferimento idTrenoPianificato,
            LinkedList<DatiPercorsoLocalita> percorsoTrenoCSV) {
        for (DatiPercorsoLocalita datiPercorso : percorsoTrenoCSV) {
            datiPercorso.idTreno = idTrenoPianificato;
            if (datiPercorso.datiPercorsoArco != null)
                datiPercorso.datiPercorsoArco.idTreno = idTrenoPianificato;
        }

    }

    /**
     * The map is assigned before the combo is refilled, since the combo's action handler looks
     * names up in it whenever the selection changes.
     */
    private void aggiornaTipiCodice() {
        mapNomiTipoCodice = interfacciaOrario.getTipiCodice().getMapNomiTipoCodice();

        jComboBoxTipoCodice.removeAllItems();

        for (Map.Entry<String, Integer> entry : mapNomiTipoCodice.entrySet()) {
            jComboBoxTipoCodice.addItem(entry.getKey());
        }

    }

    /**
     * For each row it resolves location, passage and scenario day, then stores the signed
     * difference between actual and planned time, once for arrival and once for departure. Any
     * failing step logs an event and moves on to the next row, so one bad row does not stop the
     * rest of the train.
     */
    private void parseCircolato(Deque<ImportaCircolatoDaRHBRiga> righe, String numeroTreno, LinkedList<DatiPercorsoLocalita> percorso) {

        TrenoRiferimento idTreno = percorso.getFirst().idTreno;

        for (ImportaCircolatoDaRHBRiga riga : righe) {
            DatiScostamento datiScostamento = new DatiScostamento();
            datiScostamento.idTreno = idTreno.getIDTreno();

            // leggiamo localita e la cerchiamo nel DB
            Integer idLocalita = ricavaLocalita(riga);
            if (idLocalita == null) {
                addEvent(MessageFormat.format(testi.getString("ImportaCircolatoDaRHB.localitaNonTrovata"), numeroTreno,
                        riga.getStopKey()));
                continue;
            }

            // troviamo il passaggio corrispondente all'idLocalita
            Map<Integer, Integer> mapIdlocalitaPassaggio = mapTrenoLocalitaPassaggio.get(idTreno);
            // Built on the first call for a train and kept across later calls; if a location
            // appears twice in the route, the later passage overwrites the earlier one.
            if (mapIdlocalitaPassaggio == null) {
                mapIdlocalitaPassaggio = new HashMap<>();
                mapTrenoLocalitaPassaggio.put(idTreno, mapIdlocalitaPassaggio);

                for (DatiPercorsoLocalita percorsoLocalita : percorso)
                    mapIdlocalitaPassaggio.put(percorsoLocalita.idLocalita, percorsoLocalita.passaggio);
            }

            Integer pass = mapIdlocalitaPassaggio.get(idLocalita); // abbiamo il
                                                                   // passaggio
            if (pass == null) {
                addEvent(MessageFormat.format(testi.getString("ImportaCircolatoDaRHB.trenoNonAttraversaLocalita"),
                        numeroTreno, riga.getStopKey()));
                continue;
            } else
                datiScostamento.passaggio = pass;

            // Rows dated outside the scenario give null and are logged as an invalid date.
            Integer giornata = ricavaGiornata(riga);
            if (giornata == null) {
                addEvent(MessageFormat.format(testi.getString("ImportaCircolatoDaRHB.dataNonValida"), numeroTreno));
                continue;
            }
            try {
                datiScostamento.giornata = giornata;
                if (datiScostamento.giornata < 0 || datiScostamento.giornata >= trenoBase.scenario.durata) {
                    addEvent(MessageFormat.format(testi.getString("ImportaCircolatoDaRHB.erroreGiornoFuoriScenario"),
                            numeroTreno));
                    continue;
                }

                // leggiamo ora arrivo e ora partenza
                Integer oraArrivoCircolato = ricavaOraArrivoCircolato(riga);
                Integer oraPartenzaCircolato = ricavaOraPartenzaCircolato(riga);

                try {
                    // leggiamo percorso al passaggio dato
                    DatiPercorsoLocalita datiPercorsoLocalita = percorso.get(datiScostamento.passaggio - 1);

                    // prima l'arrivo
                    if (oraArrivoCircolato != null && datiPercorsoLocalita.oraArrivo != null) {
                        datiScostamento.partenza = false;
                        // The raw difference is wrapped into one day and then shifted into
                        // −43199..43200 seconds, so crossing midnight reads as a small delay or
                        // advance. Example: actual 00:05:00 (300) against planned 23:58:00 (86280)
                        // gives (300−86280+86400)%86400 = 420, seven minutes late; swapped,
                        // (86280−300+86400)%86400 = 85980, above 43200, so 85980−86400 = −420.
                        datiScostamento.differenza = (oraArrivoCircolato - datiPercorsoLocalita.oraArrivo + 86400)
                                % 86400;
                        if (datiScostamento.differenza > 43200)
                            datiScostamento.differenza -= 86400;
                        con.inserisciScostamento(datiScostamento);
                    }

                    // poi la partenza
                    if (oraPartenzaCircolato != null && datiPercorsoLocalita.oraPartenza != null) {
                        // The same record is reused with the flag switched to departure, which
                        // works only because the arrival was inserted just before.
                        datiScostamento.partenza = true;
                        datiScostamento.differenza = (oraPartenzaCircolato - datiPercorsoLocalita.oraPartenza + 86400)
                                % 86400;
                        if (datiScostamento.differenza > 43200)
                            datiScostamento.differenza -= 86400;
                        con.inserisciScostamento(datiScostamento);
                    }

                } catch (Exception ex) {
                    addEvent(MessageFormat.format(testi.getString("ImportaCircolatoDaRHB.erroreScritturaOrario"),
                            numeroTreno));
                    continue;
                }
            } catch (Exception e) {
                addEvent(MessageFormat.format(testi.getString("ImportaCircolatoDaRHB.erroreElaborazioneOre"),
                        numeroTreno));
            }
        }

    }

    /**
     * Builds a route from the rows whose stop key resolves to a location. The first such row opens
     * it as passage 1 of type departure with only a planned departure time. Each later one is
     * reached by asking the planner to complete the path to it by fewest arcs crossed, after which
     * the last element gets that row's planned times. Returns null for an empty group, when no row
     * resolves, when a completion fails or when interpolation throws.
     */
    private LinkedList<DatiPercorsoLocalita> parsePercorso(Deque<ImportaCircolatoDaRHBRiga> righe) {
        if (righe.isEmpty())
            return null;

        String numeroTreno = righe.getFirst().getTrainNumber();

        LinkedList<DatiPercorsoLocalita> percorso = null;

        for (ImportaCircolatoDaRHBRiga riga : righe) {

            // leggiamo la localita' e la cerchiamo nel DB
            Integer idLocalita = ricavaLocalita(riga);
            if (idLocalita == null)
                continue;

            // la prima localita diventa la partenza del percorso
            if ((percorso == null ? 0 : percorso.size()) == 0) {
                percorso = new LinkedList<DatiPercorsoLocalita>();

                DatiPercorsoLocalita datiPercorsoLocalita = new DatiPercorsoLocalita();
                datiPercorsoLocalita.idLocalita = idLocalita;
                datiPercorsoLocalita.passaggio = 1;
                datiPercorsoLocalita.tipoPassaggio = TipoPassaggio.PARTENZA;
                datiPercorsoLocalita.idTreno = null;

                datiPercorsoLocalita.oraArrivo = null;

                datiPercorsoLocalita.oraPartenza = ricavaOraPartenzaPianificato(riga);

                percorso.add(datiPercorsoLocalita);
            } else {
                // per le altre localita la andiamo a prolungare il percorso
                // (saltando eventuali localita' non presenti nel DB)
                if (umpt.completePath(percorso, idLocalita, PathMetric.NUMERO_ARCHI_ATTRAVERSATI,
                        null) != RouteResult.OK) {
                    // errore
                    addEvent(MessageFormat
                            .format(testi.getString("ImportaPianificatoDaRHB.erroreAggiuntaLocalitaAPercorso"), numeroTreno));

                    System.out.println("errore prolungamento percorso: " + numeroTreno + ", " + idLocalita);
                    return null;
                }

                percorso.getLast().oraArrivo = ricavaOraArrivoPianificato(riga);
                percorso.getLast().oraPartenza = ricavaOraPartenzaPianificato(riga);

                // orari letti dal file, non interpolati
                percorso.getLast().orarioInterpolato = false;
            }
        }

        // Stays null only when no row of the group resolved to a known location.
        if (percorso == null) {
            // impossibile creare un percorso, treno saltato
            addEvent(MessageFormat.format(testi.getString("ImportaPianificatoDaRHB.percorsoNonTrovato"),
                    righe.getFirst().getTrainNumber()));
            return null;
        }

        try {
            // Interpolation runs once, after every row has been placed; any exception drops the
            // whole route.
            TravelTimeInterpolator.interpolateRoute(interfacciaOrario, percorso, false);
        } catch (Exception e) {
            System.out.println("errore di interpolazione: " + e.getMessage());
            return null;
        }
        return percorso;

    }

    /**
     * On first use in a run it maps each location's description for the current code type to the
     * location id; if two locations share a description, the one put last wins. A miss adds the
     * stop key to the unknown locations and returns null.
     */
    private Integer ricavaLocalita(ImportaCircolatoDaRHBRiga riga) {
        if (mapDescrizioneLocalita == null) {
            mapDescrizioneLocalita = new HashMap<>();
            // riempiamo la mappa delle localita
            for (DatiLocalita datiLocalita : interfacciaOrario.getLocalita().getMapLocalita().values()) {
                if (datiLocalita.mappaDescrizioni.containsKey(idTipoCodice))
                    mapDescrizioneLocalita.put(datiLocalita.mappaDescrizioni.get(idTipoCodice),
                            datiLocalita.idLocalita);

            }
        }

        Integer idLocalitaTrovata = mapDescrizioneLocalita.get(riga.getStopKey());
        if (idLocalitaTrovata == null) {
            localitaSconosciute.add(riga.getStopKey());
            return null;
        }

        return idLocalitaTrovata;
    }

    /**
     * Compares a train's stored route with another train's route, taken from the cache or else
     * loaded from the timetable and then cached. Different lengths or location sequences give
     * false; time differences only print a warning.
     */
    private boolean isPercorsoUguale(TrenoRiferimento idTrenoNuovo, TrenoRiferimento idTrenoAttuale) {

        int idLocalitaTmp;
        LinkedList<DatiPercorsoLocalita> vecchioPercorso = interfacciaOrario.getTreni().getPercorso(idTrenoNuovo);
        // getOrDefault evaluates its default argument first, so the timetable route is fetched
        // even when a cached one exists.
        LinkedList<DatiPercorsoLocalita> nuovoPercorso = mapIdTrenoPercorsi.getOrDefault(idTrenoAttuale,
                interfacciaOrario.getTreni().getPercorso(idTrenoAttuale));

        if (!mapIdTrenoPercorsi.containsKey(idTrenoAttuale))
            mapIdTrenoPercorsi.put(idTrenoAttuale, nuovoPercorso);

        if (nuovoPercorso.size() != vecchioPercorso.size())
            return false;

        Iterator<DatiPercorsoLocalita> iterator = vecchioPercorso.iterator();

        for (DatiPercorsoLocalita datiPercorsoLocalita : nuovoPercorso) {
            idLocalitaTmp = iterator.next().idLocalita;
            if (datiPercorsoLocalita.idLocalita != idLocalitaTmp)
                return false;
        }

        // segnaliamo il primo orario diverso
        DatiPercorsoLocalita datiPercorsoLocalitaNuovo, datiPercorsoLocalitaVecchio;
        // Stops at the first differing arrival or departure, prints one warning and returns true
        // either way, so times never change the result.
        for (int iLocalita = 0; iLocalita < nuovoPercorso.size(); iLocalita++) {
            datiPercorsoLocalitaNuovo = nuovoPercorso.get(iLocalita);
            datiPercorsoLocalitaVecchio = vecchioPercorso.get(iLocalita);

            if (datiPercorsoLocalitaNuovo.oraArrivo != null
                    && !datiPercorsoLocalitaNuovo.oraArrivo.equals(datiPercorsoLocalitaVecchio.oraArrivo)) {
                System.out.println("warning: almeno un'ora di arrivo per percorsi uguali è diversa (idTreno: "
                        + idTrenoNuovo + ")");
                return true;
            }

            if (datiPercorsoLocalitaNuovo.oraPartenza != null
                    && !datiPercorsoLocalitaNuovo.oraPartenza.equals(datiPercorsoLocalitaVecchio.oraPartenza)) {
                System.out.println("warning: almeno un'ora di arrivo per percorsi uguali è diversa (idTreno: "
                        + idTrenoNuovo + ")");
                return true;
            }

        }
        return true;
    }

    /**
     * Planned times come from the scheduled columns and actual times from the actual columns, all
     * converted by parseSecondi.
     */
    private Integer ricavaOraArrivoPianificato(ImportaCircolatoDaRHBRiga riga) {
        return parseSecondi(riga.getScheduledArrival());
    }

    private Integer ricavaOraPartenzaPianificato(ImportaCircolatoDaRHBRiga riga) {
        return parseSecondi(riga.getScheduledDeparture());
    }
    
    private Integer ricavaOraArrivoCircolato(ImportaCircolatoDaRHBRiga riga) {
        return parseSecondi(riga.getActualArrival());
    }

    private Integer ricavaOraPartenzaCircolato(ImportaCircolatoDaRHBRiga riga) {
        return parseSecondi(riga.getActualDeparture());
    }

    /**
     * Converts the time of day to seconds since midnight, ignoring the date: 14:30:15 gives
     * 14·3600 + 30·60 + 15 = 52215. Gives null for a missing value and for any year before 1950,
     * which counts as having no time.
     */
    private Integer parseSecondi (Date date) {
        if (date == null)
            return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (calendar.get(Calendar.YEAR) < 1950) // data non plausibile: nessun orario
            return null;

        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60
                + calendar.get(Calendar.SECOND);
    }
    /**
     * Day index of the row within the scenario, counted from its start date: a row two days after
     * the start gives 2. Values outside 0..durata−1 give null.
     */
    private Integer ricavaGiornata(ImportaCircolatoDaRHBRiga riga) {
        Date data = riga.getDate();
        int differenzaTra = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, data);

        if (differenzaTra < 0 || differenzaTra >= trenoBase.scenario.durata)
            return null;

        return differenzaTra;
    }

    /**
     * Confronta due percorsi: sono coincidenti se hanno la stessa lunghezza e
     * le stesse localita' nello stesso ordine. Gli orari diversi vengono solo
     * segnalati in console.
     */
    private boolean isPercorsiCoincidenti(LinkedList<DatiPercorsoLocalita> vecchioPercorso,
            LinkedList<DatiPercorsoLocalita> nuovoPercorso) {

        // A null route, such as one that parsePercorso could not build, never matches.
        if (vecchioPercorso == null || nuovoPercorso == null)
            return false;

        if (vecchioPercorso.size() != nuovoPercorso.size())
            return false;

        DatiPercorsoLocalita contrDatiPercorsoLocalita, contrDatiPercorsoLocalita2;
        for (int iLocalita = 0; iLocalita < vecchioPercorso.size(); iLocalita++) {
            contrDatiPercorsoLocalita = vecchioPercorso.get(iLocalita);
            contrDatiPercorsoLocalita2 = nuovoPercorso.get(iLocalita);

            if (contrDatiPercorsoLocalita.idLocalita != contrDatiPercorsoLocalita2.idLocalita)
                return false;

            if ((contrDatiPercorsoLocalita.datiPercorsoArco == null
                    && contrDatiPercorsoLocalita2.datiPercorsoArco != null)
                    || (contrDatiPercorsoLocalita.datiPercorsoArco != null
                            && contrDatiPercorsoLocalita2.datiPercorsoArco == null)
                    || (contrDatiPercorsoLocalita.datiPercorsoArco != null
                            && contrDatiPercorsoLocalita2.datiPercorsoArco != null
                            && contrDatiPercorsoLocalita.datiPercorsoArco.idArco != contrDatiPercorsoLocalita.datiPercorsoArco.idArco)) {
            }

            // Time checks run only where the first route has a value; the message names the train
            // of the first route's first element.
            if (contrDatiPercorsoLocalita.oraArrivo != null
                    && !contrDatiPercorsoLocalita.oraArrivo.equals(contrDatiPercorsoLocalita2.oraArrivo))
                System.out.println("treno "
                        + interfacciaOrario.getTreni().getNumeroTreno(vecchioPercorso.getFirst().idTreno)
                        + ": ora arrivo al passaggio " + contrDatiPercorsoLocalita.passaggio + " non coincidente");

            if (contrDatiPercorsoLocalita.oraPartenza != null
                    && !contrDatiPercorsoLocalita.oraPartenza.equals(contrDatiPercorsoLocalita2.oraPartenza))
                System.out.println("treno "
                        + interfacciaOrario.getTreni().getNumeroTreno(vecchioPercorso.getFirst().idTreno)
                        + ": ora partenza al passaggio " + contrDatiPercorsoLocalita.passaggio + " non coincidente");
        }

        return true;
    }

    /**
     * With file logging, the file is created if needed and opened for overwriting; if that fails a
     * dialog is shown and messages go to a new log frame instead.
     */
    private void inizializzaLog() {
        // The file is used only when the checkbox is ticked; otherwise the messages go straight to
        // a new log frame.
        if (jCheckBoxLogSuFile.isSelected()) {
            File file = new File(placeHolderLogFile.getText().trim());

            if (!file.exists()) {
                try {
                    file.createNewFile();
                    // Creating the file can succeed without write permission, so writability is
                    // checked before switching to it.
                    if (!file.canWrite()) {
                        Dialogs.showMessageWithType(this,
                                testi.getString("ImportaCircolatoDaRHB.fileLogNonCorretto"),
                                testi.getString("ImportaCircolatoDaRHB.fileLogNonCorrettoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                        mostraLogSuSchermo();
                        return;
                    }
                } catch (IOException ex) {
                    Dialogs.showMessageWithType(this, testi.getString("ImportaCircolatoDaRHB.fileLogNonCorretto"),
                            testi.getString("ImportaCircolatoDaRHB.fileLogNonCorrettoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                    mostraLogSuSchermo();
                    return;
                }
            }

            // inizializziamo il file di log
            try {
                // logFile is set before the writer is opened; if opening fails, mostraLogSuSchermo
                // sets it back to null, so addEvent does not try to use a writer that was never
                // created.
                logFile = file;
                FileWriter fstream = new FileWriter(logFile.getAbsoluteFile());
                logWriter = new BufferedWriter(fstream);
            } catch (IOException ex) {
                Dialogs.showMessageWithType(this, testi.getString("ImportaCircolatoDaRHB.fileLogNonCorretto"),
                        testi.getString("ImportaCircolatoDaRHB.fileLogNonCorrettoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                mostraLogSuSchermo();
                return;
            }

        } else {
            mostraLogSuSchermo();
        }
    }

    /**
     * Creates a fresh log frame for each run and clears the file fields, which makes addEvent send
     * messages to the frame.
     */
    private void mostraLogSuSchermo() {
        logFile = null;
        logWriter = null;
        log = new ParserLogFrame2();
        log.setVisible(true);
    }

    /**
     * Writes one line per message to the file while file logging is active, otherwise passes it to
     * the log frame; a write failure is printed and that message is lost. inizializzaLog must have
     * run first.
     */
    private void addEvent(String message) {
        if (logFile != null) {
            try {
                logWriter.write(message);
                logWriter.newLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            log.logMessage(message);
        }
    }

}
