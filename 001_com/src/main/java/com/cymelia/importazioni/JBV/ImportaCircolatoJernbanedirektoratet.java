/*
 * Swing window that imports recorded train times from a tab-separated text file and turns them
 * into deviations from the timetable. Pressing OK starts ThreadImportazione, which calls carica:
 * it checks the file, opens a log (a file or a ParserLogFrame2 window), builds name-to-ID lookups
 * for the chosen code type and the train variant map, then reads the file line by line.
 * processaRiga turns each accepted line into a departure and an arrival DatiScostamento, and
 * carica passes these to DBConnector.inserisciScostamenti in batches. annullaTask sets a flag that
 * the read loop checks before each line, and scenario data under nomeModulo keeps the window
 * placement, code type and last directories between sessions.
 */
package com.cymelia.importazioni.JBV;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.cymelia.format.TimeFormatter;
import com.cymelia.editor.MainWindowController;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.importazioni.DatiScostamento;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
public class ImportaCircolatoJernbanedirektoratet extends BaseFrame implements AscoltatoreDati, DocumentHandle
{
    /**
     * Routes the window-closing event to formWindowClosing, which runs close and so saves the
     * scenario data before disposing.
     */
    static class ImportaCircolatoJernbanedirektoratetClosure
            extends WindowAdapter
    {
        final ImportaCircolatoJernbanedirektoratet plugin;

        ImportaCircolatoJernbanedirektoratetClosure(ImportaCircolatoJernbanedirektoratet plugin)
        {
            this.plugin = plugin;
        }

        @Override
        public void windowClosing(WindowEvent windowevent)
        {
            plugin.formWindowClosing(windowevent);
        }
    }

    /**
     * Runs carica on its own thread; jButtonCaricaActionPerformed creates one only when none is
     * recorded, and carica clears the reference in its finally block.
     */
    static class ThreadImportazione
            extends Thread
    {

        @Override
        public void run()
        {
            ic.carica();
        }

        ImportaCircolatoJernbanedirektoratet ic;

        public ThreadImportazione(ImportaCircolatoJernbanedirektoratet ic)
        {
            this.ic = ic;
        }
    }

    /**
     * Forwards the OK button to jButtonCaricaActionPerformed.
     */
    static class ImportaCircolatoJernbanedirektoratetClosure2
            implements ActionListener
    {
        final ImportaCircolatoJernbanedirektoratet plugin;

        ImportaCircolatoJernbanedirektoratetClosure2(ImportaCircolatoJernbanedirektoratet plugin)
        {
            this.plugin = plugin;
        }

        @Override
        public void actionPerformed(ActionEvent actionevent)
        {
            plugin.jButtonCaricaActionPerformed(actionevent);
        }
    }

    /**
     * Forwards the open-file button to jButtonApriActionPerformed.
     */
    static class ImportaCircolatoJernbanedirektoratetClosure3
            implements ActionListener
    {
        final ImportaCircolatoJernbanedirektoratet plugin;

        ImportaCircolatoJernbanedirektoratetClosure3(ImportaCircolatoJernbanedirektoratet plugin)
        {
            this.plugin = plugin;
        }

        @Override
        public void actionPerformed(ActionEvent actionevent)
        {
            plugin.jButtonApriActionPerformed(actionevent);
        }
    }

    /**
     * Forwards the cancel button to jButtonAnnullaActionPerformed, which closes the window like
     * the close box.
     */
    static class ImportaCircolatoJernbanedirektoratetClosure4
            implements ActionListener
    {
        final ImportaCircolatoJernbanedirektoratet plugin;

        ImportaCircolatoJernbanedirektoratetClosure4(ImportaCircolatoJernbanedirektoratet plugin)
        {
            this.plugin = plugin;
        }

        @Override
        public void actionPerformed(ActionEvent actionevent)
        {
            plugin.jButtonAnnullaActionPerformed(actionevent);
        }
    }

    /**
     * Forwards the log-file button to jButtonSelectLogFileActionPerformed.
     */
    static class ImportaCircolatoJernbanedirektoratetClosure5
            implements ActionListener
    {
        final ImportaCircolatoJernbanedirektoratet plugin;

        ImportaCircolatoJernbanedirektoratetClosure5(ImportaCircolatoJernbanedirektoratet plugin)
        {
            this.plugin = plugin;
        }

        @Override
        public void actionPerformed(ActionEvent actionevent)
        {
            plugin.jButtonSelectLogFileActionPerformed(actionevent);
        }
    }


    /**
     * Key of this window's scenario data, where caricaDati, salvaDati and the file choosers keep
     * window placement, "TipoCodice", "Directory" and "logDir".
     */
    private static final String nomeModulo = "ImportaCircolatoJernbanedirektoratet";

    private MainWindowController trenoBase;
    private ResourceBundle testi;
    private DBConnector con;
    private InterfacciaOrario interfacciaOrario;
    private SimpleDateFormat sdf;
    private TimeFormatter stf;
    /**
     * Code-type name mapped to its ID; its keys fill the combo box, and carica maps the selected
     * name back to idTipoCodice.
     */
    private Map<String, Integer> mapNomiTipoCodice;
    private int idTipoCodice;
    /**
     * When logFile is non-null, addEvent writes to logWriter; otherwise it writes to the log
     * window. inizializzaLog resets logFile to null whenever the writer could not be opened, so
     * the two stay in step.
     */
    private File logFile = null;
    private BufferedWriter logWriter = null;
    private ParserLogFrame2 log;
    /**
     * Station name for the chosen code type mapped to its location ID, rebuilt at the start of
     * each carica.
     */
    private Map<String, Integer> mapNomiFermate;
    /**
     * Edge description for the chosen code type mapped to the edge ID; edges with no such
     * description share a null key and the last one written wins.
     */
    private Map<String, Integer> mapNomiArchi;
    /**
     * Filled lazily by processaRiga: station ID mapped to a map from trimmed platform description
     * to platform ID, built the first time that station appears in a run.
     */
    private Map<Integer, HashMap<String, Integer>> mapNomiBinari;
    /**
     * Base train mapped to the trains that count as its variants, built by updateVariantsMap at
     * the start of each import.
     */
    private Map<TrenoRiferimento, List<TrenoRiferimento>> mapTrainVariants;

    /**
     * Non-null while an import is running; it blocks a second start and is reset in the finally
     * block of carica.
     */
    private ThreadImportazione threadImportazione = null;
    /**
     * Reset to false at the start of carica and set by annullaTask; the read loop tests it before
     * each line, and the finally block uses it to choose the cancellation message.
     */
    private boolean taskAnnullato; // se vero, il task è stato annullato

    // <editor-fold defaultstate="collapsed" desc="Costruttori">
    public ImportaCircolatoJernbanedirektoratet() {
        initComponents();

        setIconImage(TrenoMain.trenoNaming.getIcona());
    }

    /**
     * Order matters: the bundle and its version check come first, initComponents must precede
     * caricaTesti because caricaTesti sets the components' texts, and the combo box is filled
     * before caricaDati restores the saved selection.
     */
    public ImportaCircolatoJernbanedirektoratet(MainWindowController trenoBase) {
        this.trenoBase = trenoBase;

        // carica i testi relativi a questa classe
        try {
            testi = ResourceBundle.getBundle("com.cymelia.importazioni.JBV.testi", TrenoMain.lingua);
            String versioneTesti = testi.getString("VersioneProgramma");
            if (!versioneTesti.equals(TrenoMain.versioneProgramma))
                System.exit(0);
        } catch (MissingResourceException e) {
            System.exit(0);
        }

        initComponents();

        caricaTesti();
        con = new DBConnector(trenoBase.trenoMain.connection);
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        sdf = new SimpleDateFormat("dd.MM.yyyy");
        stf = new TimeFormatter("HH:mm:ss");

        // Clears the placeholder items before adding the code-type names from the timetable.
        jComboBoxTipoCodice.removeAllItems();
        mapNomiTipoCodice = interfacciaOrario.getTipiCodice().getMappaNomi();
        for (Map.Entry<String, Integer> v : mapNomiTipoCodice.entrySet())
            jComboBoxTipoCodice.addItem(v.getKey());

        caricaDati();
    }
    // </editor-fold>

    private void caricaDati() {
        // Restores the window position, then selects the saved code type; with none saved it takes
        // the first name the map yields, or null when the map is empty.
        Map<String, Object> scenarioData = trenoBase.getScenarioData(nomeModulo);
        WindowPlacement.restoreWindow(this, scenarioData);

        jComboBoxTipoCodice.setSelectedItem(scenarioData.getOrDefault("TipoCodice", interfacciaOrario.getTipiCodice().getMappaNomi().isEmpty() ? null : interfacciaOrario.getTipiCodice().getMappaNomi().keySet().iterator().next()));
    }

    /**
     * Stores the window state and the selected code type; the type is written only when something
     * is selected, so a saved choice is not overwritten by null.
     */
    private void salvaDati() {
        Map<String, Object> scenarioData = trenoBase.getScenarioData(nomeModulo);
        WindowPlacement.saveWindowState(this, scenarioData);

        if (null != jComboBoxTipoCodice.getSelectedItem())
            scenarioData.put("TipoCodice", jComboBoxTipoCodice.getSelectedItem());
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jButtonCarica = new javax.swing.JButton();
        jLabelTipoCodice = new javax.swing.JLabel();
        jComboBoxTipoCodice = new javax.swing.JComboBox<>();
        jLabelFile = new javax.swing.JLabel();
        jButtonApri = new javax.swing.JButton();
        jButtonAnnulla = new javax.swing.JButton();
        placeHolderFile = new com.cymelia.fondamentali.PlaceholderTextField();
        jLabelLogOnFile = new javax.swing.JLabel();
        placeHolderLogFile = new com.cymelia.fondamentali.PlaceholderTextField();
        jButtonSelectLogFile = new javax.swing.JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        setResizable(false);
        addWindowListener(new ImportaCircolatoJernbanedirektoratetClosure(this));

        jButtonCarica.setText("OK");
        jButtonCarica.addActionListener(new ImportaCircolatoJernbanedirektoratetClosure2(this));

        jLabelTipoCodice.setText("Type name");

        jLabelFile.setText("File Ruteplan");

        jButtonApri.setText("Open");
        jButtonApri.addActionListener(new ImportaCircolatoJernbanedirektoratetClosure3(this));

        jButtonAnnulla.setText("jButton1");
        jButtonAnnulla.addActionListener(new ImportaCircolatoJernbanedirektoratetClosure4(this));

        jLabelLogOnFile.setText("Log on file");

        jButtonSelectLogFile.setText("Open");
        jButtonSelectLogFile.addActionListener(new ImportaCircolatoJernbanedirektoratetClosure5(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonCarica)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabelFile)
                            .addComponent(jLabelTipoCodice)
                            .addComponent(jLabelLogOnFile))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(placeHolderLogFile, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(placeHolderFile, GroupLayout.DEFAULT_SIZE, 453, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jButtonApri)
                                    .addComponent(jButtonSelectLogFile, GroupLayout.Alignment.TRAILING))))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelFile)
                    .addComponent(jButtonApri)
                    .addComponent(placeHolderFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTipoCodice)
                    .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelLogOnFile)
                    .addComponent(placeHolderLogFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSelectLogFile))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonAnnulla)
                    .addComponent(jButtonCarica))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>

    /**
     * An empty name and a file that is missing or unreadable each show a warning and return false,
     * so carica stops before opening any log.
     */
    private boolean controllaFile(String sFile) {
        if (sFile.isEmpty()) {
            Dialogs.showMessageWithType(this, testi.getString("ImportaCircolatoJernbanedirektoratet.fileVuoto"), testi.getString("ImportaCircolatoJernbanedirektoratet.fileVuotoTitolo"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        File file = new File(sFile);

        if (!file.exists() || !file.canRead()) {
            Dialogs.showMessageWithType(this, testi.getString("ImportaCircolatoJernbanedirektoratet.fileNonValido"), testi.getString("ImportaCircolatoJernbanedirektoratet.fileNonValidoTitolo"), JOptionPane.WARNING_MESSAGE);
            return false;
        }

        return true;
    }

    @Override
    public void annullaTask() {
        taskAnnullato = true;
    }

    final void carica() {
        // Needs a selected code type; the ID chosen here decides which descriptions are used for
        // stations, edges and platforms during the whole run.
        idTipoCodice = mapNomiTipoCodice.get(jComboBoxTipoCodice.getSelectedItem().toString());
        // The total starts at 1 and grows by one before each line is processed, so after a 3-line
        // file the messages report 4.
        int nRigheTotali = 1;
        int nRigheCaricate = 0;

        try {
            taskAnnullato = false;

            String sFile = placeHolderFile.getText().trim();
            // Returning here still runs the finally block, which unlocks the window and clears
            // threadImportazione.
            if (!controllaFile(sFile))
                return;

            // The log is opened only after the input file has passed its checks.
            inizializzaLog();

            setInCaricamento(testi.getString("ImportaCircolatoJernbanedirektoratet.caricamento"));
            setIndeterminate(true);

            // apre il file
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(sFile), Charset.forName("ISO8859-1")));
            // The lookups are rebuilt on each run from the current infrastructure for the selected
            // code type.
            mapNomiFermate = interfacciaOrario.getInfrastruttura().getMappaNomiLocalita(idTipoCodice);
            mapNomiArchi = new HashMap<>();
            for (DatiArco arco : interfacciaOrario.getInfrastruttura().getArchi().values()) {
                mapNomiArchi.put(arco.mappaDescrizioni.get(idTipoCodice), arco.idArco);
            }
            mapNomiBinari = new HashMap<>();
            updateVariantsMap();

            String sLine = br.readLine();

            LinkedList<DatiScostamento> lListaDatiScostamento = new LinkedList<>();

            while (sLine != null && !taskAnnullato) {
                nRigheTotali++;

                LinkedList<DatiScostamento> lListaDatiScostamentoSingolo;

                if ((lListaDatiScostamentoSingolo = processaRiga(sLine)) != null) {
                    nRigheCaricate++;
                    lListaDatiScostamento.addAll(lListaDatiScostamentoSingolo);
                    // Accepted lines add two deviations each, so the list is flushed once it
                    // reaches 500 records, that is after 250 accepted lines, which bounds how many
                    // records are held in memory.
                    if (lListaDatiScostamento.size() >= 500) {
                        con.inserisciScostamenti(lListaDatiScostamento);
                        lListaDatiScostamento = new LinkedList<>();
                    }
                }

                setMessaggio(MessageFormat.format(testi.getString("ImportaCircolatoJernbanedirektoratet.progresso"), nRigheTotali));

                sLine = br.readLine();
            }

            // Sends whatever is left, including after a cancel, and the list may be empty.
            con.inserisciScostamenti(lListaDatiScostamento);

            br.close();

            // The completion message and log.finish appear only when the run was not cancelled;
            // log.finish applies only when a log window was opened.
            if (!taskAnnullato) {
                Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("ImportaCircolatoJernbanedirektoratet.completato"), nRigheCaricate, nRigheTotali),
                        testi.getString("ImportaCircolatoJernbanedirektoratet.completatoTitolo"), JOptionPane.QUESTION_MESSAGE);

                if (log != null)
                    log.finish();
            }

        } catch (java.io.IOException e) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
        } finally {
            // scrive su file gli eventi ancora nel buffer
            if (logWriter != null) {
                try {
                    logWriter.flush();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            sblocca();
            threadImportazione = null;
            // Shows the loaded and total counts reached before the stop.
            if (taskAnnullato) {
                Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("ImportaCircolatoJernbanedirektoratet.annullato"), nRigheCaricate, nRigheTotali),
                        testi.getString("ImportaCircolatoJernbanedirektoratet.annullatoTitolo"), JOptionPane.QUESTION_MESSAGE);
            }
        }
    }

    /**
     * Se nella casella del file di log è indicato un file, lo crea se non
     * esiste e lo apre in scrittura, avvisando l'utente con un messaggio in
     * caso di problemi. Se la casella è vuota, apre una finestra di log.
     */
    private void inizializzaLog() {
        // The file is created when missing; any failure to create it, make it writable or open it
        // sets file to null, and the shared branch below opens a log window instead. Opening a
        // FileWriter without the append flag empties an existing log file.
        if (!placeHolderLogFile.getText().trim().isEmpty()) {
            File file = new File(placeHolderLogFile.getText().trim());

            // se il file non esiste prova a crearlo e controlla che sia
            // accessibile in scrittura
            if (!file.exists()) {
                try {
                    file.createNewFile();
                    if (!file.canWrite())
                    {
                        Dialogs.showMessageWithType(this, testi.getString("ImportaPianificatoCSV2.fileLogNonCorretto"),
                                testi.getString("ImportaPianificatoCSV2.fileLogNonCorrettoTitolo"), JOptionPane.WARNING_MESSAGE);
                        // With file set to null no writer is opened, and events go to a log
                        // window instead.
                        file = null;
                    }
                } catch (IOException ex) {

                    Dialogs.showMessageWithType(this, testi.getString("ImportaPianificatoCSV2.fileLogNonCorretto"),
                            testi.getString("ImportaPianificatoCSV2.fileLogNonCorrettoTitolo"), JOptionPane.WARNING_MESSAGE);
                    file = null;
                }
            }

            if (file != null) {
                try {
                    // logFile is set before the writer opens; if FileWriter fails, the null-file
                    // branch resets logFile, so addEvent never sees a log file without a writer.
                    logFile = file;
                    FileWriter fw = new FileWriter(logFile.getAbsoluteFile());
                    logWriter = new BufferedWriter(fw);

                } catch (IOException ex) {
                    Dialogs.showMessageWithType(this, testi.getString("ImportaPianificatoCSV2.fileLogNonCorretto"),
                            testi.getString("ImportaPianificatoCSV2.fileLogNonCorrettoTitolo"), JOptionPane.WARNING_MESSAGE);
                    file = null;
                }
            }
            if (file == null) {
                logFile = null;
                log = new ParserLogFrame2();
                log.setVisible(true);
            }
        } else {
            logFile = null;
            log = new ParserLogFrame2();
            log.setVisible(true);
        }
    }

    /**
     * A press while an import is running is ignored, so only one import runs at a time.
     */
    final void jButtonCaricaActionPerformed(ActionEvent evt) {
        if (threadImportazione != null)
            return;
        threadImportazione = new ThreadImportazione(this);
        threadImportazione.start();
    }

    /**
     * Opens in the directory saved from the last accepted choice and saves the parent directory of
     * the new file under "Directory".
     */
    final void jButtonApriActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser jfc = new JFileChooser();
        jfc.setAcceptAllFileFilterUsed(true);
        jfc.setDialogTitle("Select Ruteplan file");
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setFileFilter(new SimpleFileFilter("txt"));
        // apre il file chooser nell'ultima directory in cui si è stati
        if (trenoBase.getScenarioData(nomeModulo).get("Directory") != null)
            jfc.setCurrentDirectory((File) trenoBase.getScenarioData(nomeModulo).get("Directory"));
        if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            placeHolderFile.setText(jfc.getSelectedFile().getPath());
            // salva la directory in cui si è aperto l'ultimo file importato
            trenoBase.getScenarioData(nomeModulo).put("Directory", jfc.getSelectedFile().getParentFile());
        }
    }

    final void formWindowClosing(java.awt.event.WindowEvent evt) {
        close();
    }

    final void jButtonAnnullaActionPerformed(java.awt.event.ActionEvent evt) {
        formWindowClosing(null);
    }

    final void jButtonSelectLogFileActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fc = new JFileChooser();

        // The saved value is the full path of the last chosen log file, "." when none was chosen,
        // and it is given to the chooser as its current directory.
        String cartella = trenoBase.getScenarioData(nomeModulo).getOrDefault("logDir", ".").toString();

        // apre il filechooser sull'ultimo file di log scelto, o nella
        // directory corrente se non ne è ancora stato scelto uno
        fc.setCurrentDirectory(new File(cartella));
        fc.setDialogTitle(testi.getString("ImportaOrarioJVBOTFormat.logFile"));
        fc.setAcceptAllFileFilterUsed(false);

        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            placeHolderLogFile.setText(fc.getSelectedFile().toString());
            // salva il percorso del file di log scelto
            trenoBase.getScenarioData(nomeModulo).put("logDir", fc.getSelectedFile().toString());
        }
    }

    /**
     * Updates internal variant map based on simple heuristics.
     */
    private void updateVariantsMap() {
        // A train number ending in '#' plus digits names a variant: "100#2" is stripped to "100"
        // and, if train "100" exists, is listed under it. A number without such a suffix strips to
        // itself, so every base train is listed as a variant of itself and resolves even when it
        // has no numbered variants.
        mapTrainVariants = new HashMap<>();

        // Looping on standard trains, assumes standard numbers are in the form [stdName]#[variantNumber]
        for (TrenoRiferimento standardTrain : interfacciaOrario.getGestoreTreni().getTreni()) {
            TrenoRiferimento tempTrain;
            String standardNumber = interfacciaOrario.getGestoreTreni().getNumeroTreno(standardTrain).replaceAll("#\\d+$", "");
            tempTrain = interfacciaOrario.getGestoreTreni().getTreno(standardNumber);
            if (tempTrain == null)
                continue;

            mapTrainVariants.putIfAbsent(tempTrain, new ArrayList<>());
            mapTrainVariants.get(tempTrain).add(standardTrain);
        }
    }

    /**
     * Returns the train variant of baseTrain used on a certain day
     *
     * @param baseTrain Base train (no variant)
     * @param day Day to check
     * @return Train variant or null if it does not exist
     */
    private TrenoRiferimento getVariantForDay(TrenoRiferimento baseTrain, int day) {
        // Returns the first variant, in the order updateVariantsMap added them, whose periodicity
        // includes the day; a train never listed in the map returns null, and the line is then
        // discarded.
        if (baseTrain == null)
            return null;

        // Checking on every variant for given day
        List<TrenoRiferimento> variants = mapTrainVariants.get(baseTrain);
        if (variants == null)
            return null;
        for (TrenoRiferimento v : variants) {
            if (periodicitaContains(interfacciaOrario.getGestoreTreni().getPeriodicita(v), day))
                return v;
        }

        return null;
    }

    /**
     * Checks if given daypattern is used in a given day
     *
     * @param list Day pattern
     * @param day Day to check
     * @return true if day is used, false otherwise
     */
    private boolean periodicitaContains(LinkedList<DatiPeriodicitaTreno> list, int day) {
        // True when any periodicity entry marks the day; the day is used directly as an index into
        // occorrenze, and processaRiga only calls this with a day inside the scenario.
        for (DatiPeriodicitaTreno lsdt : list) {
            if (lsdt.occorrenze[day])
                return true;
        }

        return false;
    }

    // elabora una riga del file e restituisce gli scostamenti di partenza e
    // arrivo, o null se la riga viene scartata
    private LinkedList<DatiScostamento> processaRiga(String sRiga) {
        LinkedList<DatiScostamento> lListaDatiScostamento;
        DatiScostamento lDatiScostamento;
        // Without a limit, split drops trailing empty fields, so the array length shows the last
        // non-empty column; the later checks for at least 7 and 10 fields rely on this.
        String[] vCampi = sRiga.split("\t");

        // Field layout used below: 0 date, 1 train, 2 station, 3 and 4 planned arrival and
        // departure, 5 and 6 recorded arrival and departure ("date time" separated by a space), 9
        // platform.
        if (vCampi.length < 6) { // gli orari potrebbero essere vuoti, non
            // bisogna fare un controllo troppo
            // stringente
            addEvent(MessageFormat.format(testi.getString("ImportaCircolatoJernbanedirektoratet.lunghezzaCorta"), sRiga));
            return null;
        }

        try {
            Date lData;
            Date lDataPianificata;

            // The date uses dots (dd.MM.yyyy); a ParseException here or in the planned dates jumps
            // to the catch at the end and logs a parsing error.
            lData = sdf.parse(vCampi[0].trim());

            // costruzione dati scostamento, recuperando il (giusto,
            // si spera) ID treno
            // TODO ma se l'orario non è sincronizzato male??? Bisogna
            // inventarsi qualcosa.
            int giornata = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, lData);

            // Day offsets outside 0 to durata-1 are discarded, which also keeps the day a valid
            // index for the periodicity check.
            if (giornata < 0 || giornata >= trenoBase.scenario.durata) {
                addEvent(MessageFormat.format(testi.getString("ImportaCircolatoJernbanedirektoratet.dataFuoriScenario"), sRiga));
                return null;
            }

            // costruzione della fermata
            String sNomeFermata;
            Integer nIdFermata;

            sNomeFermata = vCampi[2].trim();

            nIdFermata = mapNomiFermate.get(sNomeFermata);

            if (nIdFermata == null) { // elimina il dato se non ha trovato la
                // fermata, visto che non si sa se sia
                // una fermata invalida (da
                // saltare) o un errore (nel nome)
                addEvent(MessageFormat.format(testi.getString("ImportaCircolatoJernbanedirektoratet.localitaNonTrovata"), sRiga));
                return null;
            }
            
            String trainName = vCampi[1].trim();
            
            // A name with no train yields null, which getVariantForDay returns as null, so the
            // unknown-train case is reported with the same message as a day without a variant.
            TrenoRiferimento trainRef = interfacciaOrario.getGestoreTreni().getTreno(trainName);
            
            // Training variants: if it exists a variant for some day: discard day if not belonging to variant
            TrenoRiferimento variant = getVariantForDay(trainRef, giornata);
            if (variant == null) { // This day does not contain such variant
                addEvent(MessageFormat.format(testi.getString("ImportaCircolatoJernbanedirektoratet.trenoNonTrovatoPerIlGiorno"), sRiga));
                return null;
            }
            trainRef = variant;

            Iterator<DatiPercorsoLocalita> lItDPL;

            lItDPL = interfacciaOrario.getGestoreTreni().getPercorso(trainRef).iterator();

            DatiPercorsoLocalita lDatiPercorsoLocalita = null;

            // The first route entry at the station is used, so a train passing the same station
            // twice always gets the pass of its first visit.
            while (lItDPL.hasNext() && lDatiPercorsoLocalita == null) {
                DatiPercorsoLocalita dpl = lItDPL.next();
                if (dpl.idLocalita == nIdFermata)
                    lDatiPercorsoLocalita = dpl;
            }

            if (lDatiPercorsoLocalita == null) {
                addEvent(MessageFormat.format(testi.getString("ImportaCircolatoJernbanedirektoratet.datiPercorsoLocalitaNotFound"), sRiga));
                return null;
            }

            lDatiScostamento = new DatiScostamento();
            lDatiScostamento.idTreno = lDatiPercorsoLocalita.idTreno.getIDTreno();
            lDatiScostamento.idBinarioPiazzamento = null;
            lDatiScostamento.passaggio = lDatiPercorsoLocalita.passaggio;
            lDatiScostamento.giornata = giornata;
            Integer differenzaArrivo = null;
            Integer differenzaPartenza = null;

            // calcolo della differenza di arrivo tra i campi 3 e 5
            try {
                String[] sArrivoSplit;
                Date lDataArrivo;
                int lOraArrivo;
                int lOraArrivoPianificata;

                sArrivoSplit = vCampi[5].split(" ");

                lDataArrivo = sdf.parse(sArrivoSplit[0].trim());

                lOraArrivo = 0;
                if (sArrivoSplit.length >= 2)
                    lOraArrivo = stf.parseSecondOfDay(sArrivoSplit[1].trim());

                lOraArrivoPianificata = 0;
                if (vCampi[3].trim().isEmpty()) {
                    lDataPianificata = lDataArrivo;
                    lOraArrivoPianificata = lDatiPercorsoLocalita.oraArrivo % 86400;
                } else {
                    sArrivoSplit = vCampi[3].split(" ");
                    lDataPianificata = sdf.parse(sArrivoSplit[0].trim());
                    if (lDatiPercorsoLocalita.oraArrivo != null)
                        lOraArrivoPianificata = lDatiPercorsoLocalita.oraArrivo % 86400;
                    else if (sArrivoSplit.length >= 2)
                        lOraArrivoPianificata = stf.parseSecondOfDay(sArrivoSplit[1].trim());
                }
                // Recorded minus planned seconds plus whole days between the dates: recorded 00:10
                // on day d+1 (600) against planned 23:50 on day d (85800) gives 600 - 85800 +
                // 86400 = 1200, twenty minutes late.
                differenzaArrivo = lOraArrivo - lOraArrivoPianificata + DateUtils2.daysBetween(lDataPianificata, lDataArrivo) * 86400;
                // Any result below minus half a day is taken as a day wrapped over midnight: with
                // both dates equal, 00:10 against 23:50 gives -85200, raised by 86400 to 1200.
                while (differenzaArrivo < -86400 / 2) {
                    differenzaArrivo += 86400;
                }
            } catch (Exception e) {
            }

            // calcolo della differenza di partenza tra i campi 4 e 6
            if (vCampi.length >= 7) {
                try {
                    String[] sPartenzaSplit;
                    Date lDataPartenza;
                    int lOraPartenza;
                    int lOraPartenzaPianificata;

                    sPartenzaSplit = vCampi[6].split(" ");

                    lDataPartenza = sdf.parse(sPartenzaSplit[0].trim());

                    lOraPartenza = 0;
                    if (sPartenzaSplit.length >= 2)
                        lOraPartenza = stf.parseSecondOfDay(sPartenzaSplit[1].trim());

                    lOraPartenzaPianificata = 0;
                    if (vCampi[4].trim().isEmpty()) {
                        lDataPianificata = lDataPartenza;
                        lOraPartenzaPianificata = lDatiPercorsoLocalita.oraPartenza % 86400;
                    } else {
                        sPartenzaSplit = vCampi[4].split(" ");
                        lDataPianificata = sdf.parse(sPartenzaSplit[0].trim());
                        if (lDatiPercorsoLocalita.oraPartenza != null)
                            lOraPartenzaPianificata = lDatiPercorsoLocalita.oraPartenza % 86400;
                        else if (sPartenzaSplit.length >= 2)
                            lOraPartenzaPianificata = stf.parseSecondOfDay(sPartenzaSplit[1].trim());
                    }
                    differenzaPartenza = lOraPartenza - lOraPartenzaPianificata + DateUtils2.daysBetween(lDataPianificata, lDataPartenza) * 86400;
                    while (differenzaPartenza < -86400 / 2) {
                        differenzaPartenza += 86400;
                    }
                } catch (Exception e) {
                }
            }

            // attenzione che deve essere sempre remappato rispetto all'ID della
            // fermata anche se il binario è nullo, dato che devono esserci due
            // (o almeno un) DatoScostamento di partenza e arrivo per lo stesso
            // treno alla stessa fermata
            if (vCampi.length >= 10) {
                String sNomeBinario;
                sNomeBinario = vCampi[9].trim();

                // The platform table for a station is built from its DatiBinario descriptions on
                // first use and kept for the rest of the run; platforms with no description for
                // the code type are left out.
                HashMap<String, Integer> mapNBIDBin = mapNomiBinari.get(nIdFermata);
                if (mapNBIDBin == null) {
                    mapNBIDBin = new HashMap<>();
                    mapNomiBinari.put(nIdFermata, mapNBIDBin);

                    Map<Integer, DatiBinario> mapDatiBinario;
                    mapDatiBinario = interfacciaOrario.getInfrastruttura().getBinari(nIdFermata);
                    if (mapDatiBinario != null) {
                        for (DatiBinario db : mapDatiBinario.values()) {
                            String descrizioneBinario = db.mappaDescrizioniBinario.get(idTipoCodice);
                            if (descrizioneBinario != null) // TODO ma se è
                                // null???
                                mapNBIDBin.put(descrizioneBinario.trim(), db.idBinario);
                        }
                    }
                }
                // An unknown or empty platform name leaves idBinarioPiazzamento null; the record
                // is still produced.
                lDatiScostamento.idBinarioPiazzamento = mapNBIDBin.get(sNomeBinario);
            }

            // lettura riga completata, ora controlla i dati letti
            if (differenzaPartenza == null && differenzaArrivo == null) {
                addEvent(MessageFormat.format(testi.getString("ImportaCircolatoJernbanedirektoratet.diffPartenzaEArrivoNonTrovate"), sRiga));
                return null;
            }

            // Two records share day, pass, train and platform; a missing side takes the other
            // side's value, so a line with only an arrival deviation of 120 gives 120 for both
            // departure and arrival.
            lDatiScostamento.partenza = true;
            lDatiScostamento.differenza = (differenzaPartenza == null) ? differenzaArrivo : differenzaPartenza;

            DatiScostamento lDatiScostamento2;
            lDatiScostamento2 = new DatiScostamento();

            lDatiScostamento2.giornata = lDatiScostamento.giornata;
            lDatiScostamento2.passaggio = lDatiScostamento.passaggio;
            lDatiScostamento2.idTreno = lDatiScostamento.idTreno;
            lDatiScostamento2.idBinarioPiazzamento = lDatiScostamento.idBinarioPiazzamento;
            lDatiScostamento2.partenza = false;
            lDatiScostamento2.differenza = (differenzaArrivo == null) ? differenzaPartenza : differenzaArrivo;

            lListaDatiScostamento = new LinkedList<>();

            lListaDatiScostamento.add(lDatiScostamento);
            lListaDatiScostamento.add(lDatiScostamento2);

        } catch (ParseException pe) {
            addEvent(MessageFormat.format(testi.getString("ImportaCircolatoJernbanedirektoratet.parsingError"), sRiga, pe.getMessage()));
            return null;
        }

        return lListaDatiScostamento;

    }

    /**
     * Writes to the log file when one was opened, otherwise to the log window; both are set up by
     * inizializzaLog before the first line is read.
     */
    private void addEvent(String s) {
        if (logFile != null) {
            try {
                logWriter.write(s);
                logWriter.newLine();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            log.logMessage(s, false);
        }
    }

    /**
     * Data-refresh notifications are ignored by this window.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtroTreni) {
    }

    /**
     * Nothing to enable, since this window edits no document.
     */
    @Override
    public void aggiornaBottoneSalva() {
    }

    /**
     * Replaces the literal texts from initComponents with translated ones from the bundle,
     * including the placeholders of the two path fields.
     */
    private void caricaTesti() {
        setTitle(testi.getString("ImportaCircolatoJernbanedirektoratet.titolo"));

        jLabelTipoCodice.setText(testi.getString("ImportaCircolatoJernbanedirektoratet.tipoCodice"));
        jLabelFile.setText(testi.getString("ImportaCircolatoJernbanedirektoratet.ruteplan"));
        placeHolderFile.setPlaceholder(testi.getString("ImportaCircolatoJernbanedirektoratet.ruteplan"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        jButtonApri.setText(testi.getString("ImportaOrarioRuteplanJBV.selezionaFileRuteplan"));
        jButtonCarica.setText(testi.getString("Generic.OK"));
        jLabelLogOnFile.setText(testi.getString("ImportaOrarioJVBOTFormat.logSuFile"));
        placeHolderLogFile.setPlaceholder(testi.getString("ImportaOrarioRuteplanJBV.lookup3"));
        jButtonSelectLogFile.setText(testi.getString("ImportaOrarioRuteplanJBV.selezionaFileRuteplan"));
    }
    // Variables declaration - do not modify
    private javax.swing.JButton jButtonAnnulla;
    private javax.swing.JButton jButtonApri;
    private javax.swing.JButton jButtonCarica;
    private javax.swing.JButton jButtonSelectLogFile;
    private javax.swing.JComboBox<String> jComboBoxTipoCodice;
    private javax.swing.JLabel jLabelFile;
    private javax.swing.JLabel jLabelLogOnFile;
    private javax.swing.JLabel jLabelTipoCodice;
    private com.cymelia.fondamentali.PlaceholderTextField placeHolderFile;
    private com.cymelia.fondamentali.PlaceholderTextField placeHolderLogFile;

    // End of variables declaration

    @Override
    public void print() {
    }

    /**
     * No document to save.
     */
    @Override
    public void save() {
    }

    /**
     * Releases the frame through closeTrenoFrame and TimetableFactory.isEditable, saves the window
     * state and code type with salvaDati, and only then disposes the window.
     */
    @Override
    public void close() {
        super.closeTrenoFrame();

        TimetableFactory.isEditable(this);
        salvaDati();
        dispose();
    }
}
