/*
 * Downloads the FNM timetable day by day and feeds it to ParserOrarioFNM on a background
 * ProgressWorker. Its settings (enabled flag, verbose log, server URL) and the progress marker
 * lastImportedDay live in the scenario data map under the module name. The constructor reads that
 * map, Save and Reset write it, and the import worker advances the marker. getDaysToImport picks
 * the days after the marker up to the scenario end or today, and doImport fetches orario,
 * andamenti and binari for each day into temporary files. Both doImport and the Test button refuse
 * to start while the worker field is set, and fine clears it after an import.
 */
package com.cymelia.importazioni.FNM;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.tasks.OnEvent;
import com.cymelia.fondamentali.tasks.ProgressWorker;
import com.cymelia.main.TrenoMain;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Importazione automatica dell'orario FNM: per ogni giornata dello scenario non ancora importata
 * scarica dal server i file "orario", "andamenti" e "binari" e li passa a ParserOrarioFNM.
 * La configurazione (server, abilitazione, ultima giornata importata) sta nei dati dello scenario.
 */
public class AutoImportFNM extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Key of this module's map in the scenario data; every read and write of the settings and of
     * lastImportedDay in this class goes through it.
     */
    private static final String MODULE_NAME = "AutoImportFNM";
    /**
     * Order matters: doImport reads index 0 as the planned timetable, 1 as the actual movements
     * and 2 as the platforms, and its stage count uses the length.
     */
    private static final String[] TIPI_FILE = {"orario", "andamenti", "binari"};

    final TrenoBase trenoBase;
    final InterfacciaOrario interfacciaOrario;
    /**
     * Running worker, or null when idle; set by doImport and the Test button, cleared by fine
     * after an import.
     */
    ProgressWorker<Object> worker;
    /**
     * Whether the current settings may be used for an import: it gates Start import and, while
     * Enabled is ticked, the Save button; typing in the URL or unticking Enabled resets it to
     * false.
     */
    boolean valid;

    private JCheckBox jCheckBoxEnabled;
    private JCheckBox jCheckBoxVerbose;
    private JTextField jTextServerUrl;
    JButton jButtonTest;
    JButton jButtonSave;
    JButton jButtonReset;
    JButton jButtonStartImport;
    JProgressBar jProgressBarStage;
    JProgressBar jProgressBarTotal;
    JTextArea jTextAreaOutput;

    public AutoImportFNM(TrenoBase parent) {
        this(parent, false);
    }

    /**
     * @param closeAfter se true l'importazione parte subito e la finestra si chiude alla fine
     */
    public AutoImportFNM(TrenoBase parent, boolean closeAfter) {
        this.trenoBase = parent;
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        initComponents();
        Map<String, Object> scenarioData = trenoBase.getScenarioData(MODULE_NAME);
        // Boolean.TRUE.equals leaves the box unticked when the key is missing or holds a
        // non-Boolean value, so a fresh scenario starts with both boxes off.
        jCheckBoxEnabled.setSelected(Boolean.TRUE.equals(scenarioData.get("enabled")));
        jCheckBoxVerbose.setSelected(Boolean.TRUE.equals(scenarioData.get("verbose")));
        Object url = scenarioData.get("serverUrl");
        // A missing serverUrl shows as an empty field instead of the text "null".
        jTextServerUrl.setText(url == null ? "" : url.toString());
        // Only an automatic run starts as valid; an interactive window keeps Start import off
        // until valid is set true, and Save off until a setting changes.
        valid = closeAfter;
        jButtonStartImport.setEnabled(valid);
        jButtonSave.setEnabled(false);
        // Automatic mode starts the import from the constructor, and onDone closes the window only
        // on success; a failure leaves it open with the message.
        if (closeAfter) {
            doImport(true);
        }
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Auto Import FNM");
        jCheckBoxEnabled = new JCheckBox("Enabled");
        jCheckBoxVerbose = new JCheckBox("Verbose log");
        jTextServerUrl = new JTextField(40);
        jButtonTest = new JButton("Test");
        jButtonSave = new JButton("Save");
        jButtonReset = new JButton("Reset");
        jButtonStartImport = new JButton("Start import");
        jProgressBarStage = new JProgressBar();
        jProgressBarStage.setStringPainted(true);
        jProgressBarTotal = new JProgressBar();
        jProgressBarTotal.setStringPainted(true);
        jTextAreaOutput = new JTextArea(12, 50);
        jTextAreaOutput.setEditable(false);

        jButtonSave.addActionListener(new AutoImportFNMClosure2(this));
        jTextServerUrl.addFocusListener(new AutoImportFNMClosure3(this));
        jTextServerUrl.addKeyListener(new AutoImportFNMClosure4(this));
        jButtonTest.addActionListener(new AutoImportFNMClosure5(this));
        jCheckBoxEnabled.addItemListener(new AutoImportFNMClosure6(this));
        jCheckBoxEnabled.addActionListener(new AutoImportFNMClosure7(this));
        jButtonStartImport.addActionListener(new AutoImportFNMClosure8(this));
        jButtonReset.addActionListener(new AutoImportFNMClosure9(this));

        JPanel top = new JPanel(new GridLayout(0, 2, 6, 4));
        top.add(new JLabel("Server URL"));
        top.add(jTextServerUrl);
        top.add(jCheckBoxEnabled);
        top.add(jCheckBoxVerbose);
        top.add(jProgressBarStage);
        top.add(jProgressBarTotal);
        JPanel buttons = new JPanel();
        buttons.add(jButtonTest);
        buttons.add(jButtonSave);
        buttons.add(jButtonReset);
        buttons.add(jButtonStartImport);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(jTextAreaOutput), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /**
     * Stores the three settings as they stand in the form, without checking the URL;
     * lastImportedDay is left untouched.
     */
    final void jButtonSaveActionPerformed(ActionEvent event) {
        final Map<String, Object> scenarioData = trenoBase.getScenarioData(MODULE_NAME);
        scenarioData.put("enabled", jCheckBoxEnabled.isSelected());
        scenarioData.put("serverUrl", jTextServerUrl.getText());
        scenarioData.put("verbose", jCheckBoxVerbose.isSelected());
        Dialogs.showMessageWithType(this, "Configuration saved", "Auto Import FNM", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Dropping the marker makes the next import start again from the scenario's first day.
     */
    final void jButtonResetActionPerformed(ActionEvent event) {
        trenoBase.getScenarioData(MODULE_NAME).remove("lastImportedDay");
    }

    final void jButtonTestActionPerformed(ActionEvent event) {
        // Ignored while an import or test worker is running.
        if (worker != null) {
            return;
        }
        jTextAreaOutput.setText("");
        jButtonTest.setEnabled(false);
        jButtonReset.setEnabled(false);
        jButtonSave.setEnabled(false);
        jButtonStartImport.setEnabled(false);
        worker = new AutoImportFNMClosure11(this);
        worker.executeInNewThread();
    }

    final void jCheckBoxEnabledItemStateChanged(ItemEvent event) {
        // Unticking always allows saving and invalidates the settings; ticking allows saving only
        // if the settings are still valid.
        if (event.getStateChange() == ItemEvent.DESELECTED) {
            jButtonStartImport.setEnabled(false);
            jButtonSave.setEnabled(true);
            valid = false;
        } else {
            // enabling needs a passed test first
            jButtonSave.setEnabled(valid);
        }
    }

    final void jCheckBoxEnabledActionPerformed(ActionEvent event) {
        jTextServerUrl.setEnabled(true);
    }

    /**
     * Any typed key invalidates the URL; with Enabled ticked, Save stays off until valid is set
     * again.
     */
    final void jTextServerUrlKeyTyped(KeyEvent event) {
        valid = false;
        jButtonStartImport.setEnabled(false);
        jButtonSave.setEnabled(!jCheckBoxEnabled.isSelected());
    }

    /**
     * Trimming on focus loss keeps stray spaces out of what Save stores.
     */
    final void jTextServerUrlFocusLost(FocusEvent event) {
        jTextServerUrl.setText(jTextServerUrl.getText().trim());
    }

    final void jButtonStartImportActionPerformed(ActionEvent event) {
        doImport(false);
    }

    final URL getServerURL() {
        try {
            String s = jTextServerUrl.getText().trim();
            // Without the trailing slash, resolving orario/<day>.json against the base would
            // replace its last path segment instead of going below it.
            if (!s.endsWith("/")) {
                s += "/";
            }
            return new URL(s);
        } catch (MalformedURLException e) {
            // doImport catches this and prints the message instead of starting.
            throw new AutoImportException("Invalid server URL", e);
        }
    }

    /**
     * Indirizzo del file di un tipo ("orario", "andamenti", "binari") per una giornata.
     */
    final URL getFileUrl(URL serverUrl, String tipo, LocalDate day) {
        try {
            // LocalDate.toString gives the ISO yyyy-MM-dd form, so the file is for example
            // andamenti/<yyyy-MM-dd>.json below the server base.
            return new URL(serverUrl, tipo + "/" + day + ".json");
        } catch (MalformedURLException e) {
            throw new AutoImportException("Invalid file URL", e);
        }
    }

    /**
     * Dimensione del file remoto; FileNotFoundException se il server non lo ha.
     */
    static long getFileSize(URL file) throws IOException {
        URLConnection c = file.openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(30000);
        // Only HTTP connections get a HEAD request and the 404 check; for other protocols the
        // length comes from a plain connection.
        if (c instanceof HttpURLConnection) {
            HttpURLConnection h = (HttpURLConnection) c;
            h.setRequestMethod("HEAD");
            if (h.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new FileNotFoundException(file.toString());
            }
        }
        // URLConnection returns -1 when the server sends no length.
        return c.getContentLengthLong();
    }

    /**
     * Giornate da importare: dal giorno dopo l'ultima importata (o dall'inizio dello scenario)
     * fino alla fine dello scenario, senza superare oggi.
     */
    final List<LocalDate> getDaysToImport(Map prop, Date start, Date end) {
        // The scenario's dates are java.sql.Date, whose toInstant always throws.
        LocalDate from = Instant.ofEpochMilli(start.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate to = Instant.ofEpochMilli(end.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        // The marker is stored as LocalDate.toString, so LocalDate.parse reads it back; the day
        // after it replaces the scenario start only when it is later.
        Object last = prop.get("lastImportedDay");
        if (last != null) {
            LocalDate next = LocalDate.parse(last.toString()).plusDays(1);
            if (next.isAfter(from)) {
                from = next;
            }
        }
        // Days in the future are never fetched.
        if (to.isAfter(LocalDate.now())) {
            to = LocalDate.now();
        }
        List<LocalDate> days = new ArrayList<>();
        // Both ends are inclusive: for a scenario of days 1 to 10, marker day 4 and today day 7
        // the list is days 5, 6 and 7, and it is empty when the marker is already today.
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            days.add(d);
        }
        return days;
    }

    private static File scarica(URL url) throws IOException {
        // Each download gets its own temporary file, deleted only when the JVM exits, so files
        // from every imported day stay on disk until then.
        File f = File.createTempFile("fnm", ".json");
        f.deleteOnExit();
        // The stream is closed even when the copy fails, and the IOException propagates to the
        // worker.
        try (InputStream in = url.openStream()) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    /**
     * Avvia il worker di importazione delle giornate mancanti.
     */
    public void doImport(boolean closeAfter) {
        // A second click while a worker runs is ignored.
        if (worker != null) {
            return;
        }
        final URL serverUrl;
        try {
            serverUrl = getServerURL();
        } catch (AutoImportException e) {
            jTextAreaOutput.append(e.getMessage() + '\n');
            return;
        }
        final Map<String, Object> scenarioData = trenoBase.getScenarioData(MODULE_NAME);
        final List<LocalDate> days = getDaysToImport(scenarioData, trenoBase.scenario.dataInizio, trenoBase.scenario.dataFine);
        final ParserOrarioFNMParametri parametri = new ParserOrarioFNMParametri();
        // All five code types of the parser use the one named FNM; if that type is missing the
        // import stops here with a message, before any button is disabled.
        parametri.setTipoCodiceLocalita(interfacciaOrario.getDataModel().getRegistroTipiCodice().getTypeByName("FNM"));
        parametri.setTipoCodiceBinario(parametri.getTipoCodiceLocalita());
        parametri.setTipoCodiceLinea(parametri.getTipoCodiceLocalita());
        parametri.setTipoCodiceCategoria(parametri.getTipoCodiceLocalita());
        parametri.setTipoCodiceDesc(parametri.getTipoCodiceLocalita());
        parametri.setVerboseLog(jCheckBoxVerbose.isSelected());
        if (parametri.getTipoCodiceLocalita() == null) {
            jTextAreaOutput.append("Please create the FNM type name before running the Auto-Import\n");
            return;
        }
        // Save is left as it is; fine re-enables the other three when the worker ends.
        jButtonStartImport.setEnabled(false);
        jButtonTest.setEnabled(false);
        jButtonReset.setEnabled(false);
        // Each day reads its three files, a stage each, and checks the transits after the andamenti.
        worker = new ProgressWorker<Object>(days.size() * (TIPI_FILE.length + 1) + 1) {
            @Override
            protected Object doInBackground() throws IOException {
                // this::publish lets the parser send its own log lines to the output area through
                // the onEvent handlers.
                ParserOrarioFNM parser = new ParserOrarioFNM(parametri, trenoBase.scenario, interfacciaOrario,
                        trenoBase.trenoMain.connection, getProgressUpdater(), this::publish);
                for (LocalDate day : days) {
                    // Each day gets a fresh daily parser, fed the three files in the order orario,
                    // andamenti, binari.
                    ParserOrarioFNM.ParserOrarioGiornalieroFNM giornaliero = parser.creaParserGiornaliero(day);
                    // Only the orario step's return value is published, prefixed with the day.
                    publish("orario/" + day + ": " + giornaliero.parseOrario(scarica(getFileUrl(serverUrl, TIPI_FILE[0], day)), TIPI_FILE[0] + "/" + day));
                    giornaliero.parseAndamenti(scarica(getFileUrl(serverUrl, TIPI_FILE[1], day)), TIPI_FILE[1] + "/" + day);
                    giornaliero.parseBinari(scarica(getFileUrl(serverUrl, TIPI_FILE[2], day)), TIPI_FILE[2] + "/" + day);
                    // The marker moves only after all three files of a day are parsed, so a day
                    // that throws is retried by the next import while the days before it stay
                    // done.
                    scenarioData.put("lastImportedDay", day.toString());
                }
                return null;
            }

            @OnEvent
            public void onEvent(Object[] event) {
                for (Object o : event) {
                    jTextAreaOutput.append(o + "\n");
                }
            }

            @OnEvent
            public void onEvent(String event) {
                jTextAreaOutput.append(event + "\n");
            }

            @Override
            protected void onDone(Object result) {
                jTextAreaOutput.append("Import completed\n");
                fine(closeAfter);
            }

            @Override
            protected void onError(RuntimeException exception) {
                jTextAreaOutput.append("Import failed: " + exception.getLocalizedMessage() + "\n");
                fine(false);
            }

            @Override
            protected void onCancelled() {
                fine(false);
            }
        };
        worker.executeInNewThread();
    }

    private void fine(boolean chiudi) {
        // Clearing worker lets a new import or test start.
        worker = null;
        // Start import comes back only if the settings are still valid.
        jButtonStartImport.setEnabled(valid);
        jButtonTest.setEnabled(true);
        jButtonReset.setEnabled(true);
        if (chiudi) {
            close();
        }
    }

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
        // A running import is cancelled before the window is disposed.
        if (worker != null) {
            worker.cancel();
        }
        TimetableFactory.isEditable(this);
        dispose();
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }
}
