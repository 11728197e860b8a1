/*
 * Imports service codes from a CSV file into the timetable data. Each row names a train or family
 * number, a service code and an optional starting location, and the code is written onto every
 * path passage from that location onward, or from the start when the location is blank. A Swing
 * frame collects the file path, the location-code type and the separator, and restores and stores
 * these values and the window placement in the scenario settings under the module key. The import
 * runs inside a ProgressWorker that parses the file, logs rejected rows to a log frame, then fires
 * one data change, saves, and reports done and error counts. A second button writes a header-only
 * template file.
 */
package com.cymelia.importazioni.serviceCodeImport;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.tasks.ProgressWorker;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Implements the data-listener interface only to hand itself to the timetable factory; both
 * callbacks at the end are empty.
 */
public class ImportaServiceCode extends JFrame implements AscoltatoreDati {

    // application name to be saved in settings
    private final String NOME_MODULO = "com.cymelia.importazioni.serviceCodeImport";
    /**
     * Used when the separator field is blank and as the initial value when no separator was
     * stored, while the template header always uses a comma.
     */
    private final String DEFAULT_CSV_SEPARATOR = ",";

    /**
     * Set once in the constructor; every lookup and every service-code write during import goes
     * through it.
     */
    InterfacciaOrario railDataService;
    /**
     * Its selected code type picks which location-code map resolves the third CSV column, so the
     * same station text can match under one type and fail under another.
     */
    final TipoCodiceComboBox tipoCodiceComboBoxModel;
    /**
     * Source of the per-module settings map; values are put into the map it returns from several
     * handlers.
     */
    private final TrenoBase settingsStore;
    /**
     * Every visible text and dialog message is read from this bundle after the constructor
     * replaces the placeholder texts.
     */
    ResourceBundle testi;

    /**
     * Replaced by a new log frame at the start of each import, so it stays null until the first
     * import runs, which is why onError checks it.
     */
    ParserLogFrame2 log;

    private JButton jButtonImport;
    private JButton jButtonSaveTemplate;
    private JButton jButtonSelectFile;
    private JComboBox<IDatiTipoCodice> jComboBoxTypeName;
    private JLabel jLabelCsvSeparator;
    private JLabel jLabelInputFile;
    private JLabel jLabelTypeName;
    private JTextField jTextFieldCSVSeparator;
    private JTextField jTextFieldFilePath;

    /**
     * Order matters: the data service must exist before the combo model reads its code types, and
     * the model must exist before initComponents installs it in the combo box.
     */
    public ImportaServiceCode(TrenoBase settingsStore) {
        this.settingsStore = settingsStore;
        railDataService = TimetableFactory.getInstance(settingsStore, this);
        try {
            // The bundle must exist and its VersioneProgramma entry must equal the running program
            // version; otherwise the whole process exits with status 0 and shows no message.
            testi = ResourceBundle.getBundle(NOME_MODULO + ".testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException ex) {
            System.exit(0);
        }
        
        tipoCodiceComboBoxModel = new TipoCodiceComboBox(railDataService.getAnagrafiche().getTipiCodice());

        // Read once here for the separator and window placement; the handlers below fetch the map
        // again each time they need it.
        Map<String, Object> currentSettings = settingsStore.getScenarioData(NOME_MODULO);

        initComponents();
        setTitle(testi.getString("ImportaServiceCode.Title"));
        
        // Runs after initComponents so it overrides the hardcoded comma; the default applies only
        // when the key is absent, and the stored value is cast to String.
        jTextFieldCSVSeparator.setText((String) currentSettings.getOrDefault("CSVSeparator", DEFAULT_CSV_SEPARATOR));
        
        jButtonSelectFile.setText(testi.getString("ImportaServiceCode.Select"));
        jButtonImport.setText(testi.getString("ImportaServiceCode.Import"));
        jButtonSaveTemplate.setText(testi.getString("ImportaServiceCode.saveTemplate"));
        jLabelTypeName.setText(testi.getString("Generic.tipoCodice"));
        jLabelInputFile.setText(testi.getString("ImportaServiceCode.File"));
        jLabelCsvSeparator.setText(testi.getString("ImportaServiceCode.CSVSeparator"));
        
        // Placement is restored last, after pack() in initComponents has given the frame its
        // preferred size.
        WindowPlacement.restoreWindow(this, currentSettings);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jButtonImport = new javax.swing.JButton();
        jLabelCsvSeparator = new javax.swing.JLabel();
        jTextFieldCSVSeparator = new javax.swing.JTextField();
        jLabelTypeName = new javax.swing.JLabel();
        jComboBoxTypeName = new javax.swing.JComboBox<>();
        jLabelInputFile = new javax.swing.JLabel();
        jTextFieldFilePath = new javax.swing.JTextField();
        jButtonSelectFile = new javax.swing.JButton();
        jButtonSaveTemplate = new javax.swing.JButton();

        // Closing goes through formWindowClosing, which stores the settings and then disposes the
        // frame itself.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonImport.setText("Import");
        jButtonImport.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonImportActionPerformed(evt);
            }
        });

        jLabelCsvSeparator.setText("CSV Separator:");

        jTextFieldCSVSeparator.setText(",");

        jLabelTypeName.setText("Type name");

        jComboBoxTypeName.setModel(tipoCodiceComboBoxModel);

        jLabelInputFile.setText("CSV File");

        jButtonSelectFile.setText("Select");
        jButtonSelectFile.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectFileActionPerformed(evt);
            }
        });

        jButtonSaveTemplate.setText("Save template");
        jButtonSaveTemplate.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveTemplateActionPerformed(evt);
            }
        });

        // Lays out a file row with the select button on its right, the code type row, a 40-pixel
        // separator field, and the template and import buttons at the bottom right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonSaveTemplate)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonImport))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(jLabelInputFile, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jTextFieldFilePath))
                            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelTypeName, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabelCsvSeparator))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jTextFieldCSVSeparator, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                        .addGap(0, 0, Short.MAX_VALUE))
                                    .addComponent(jComboBoxTypeName, 0, 409, Short.MAX_VALUE))))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSelectFile)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonSelectFile)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelInputFile)
                        .addComponent(jTextFieldFilePath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTypeName)
                    .addComponent(jComboBoxTypeName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldCSVSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelCsvSeparator))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonImport)
                    .addComponent(jButtonSaveTemplate))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    final void jButtonImportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonImportActionPerformed
        // The path is read and trimmed on the event thread before the worker starts, so edits to
        // the field during a run do not affect it.
        File file = new File(jTextFieldFilePath.getText().trim());
        new ProgressWorker<String>() {

            @Override
            protected void onDone(String value) {

            }

            @Override
            protected void onError(RuntimeException ex) {
                if (log != null) {
                    log.finish();
                }
                Dialogs.showMessage(ImportaServiceCode.this, ex.toString(), Dialogs.ERROR_MESSAGE_TYPE);
            }

            @Override
            protected void onCancelled() {

            }

            @Override
            protected String doInBackground() {
                // A new log frame per run, so messages from earlier imports do not mix with this
                // one.
                log = new ParserLogFrame2();
                try {
                    int doneItems = 0;
                    int errorItems = 0;
                    // Only the first character of the separator is used, so ";;" gives ';';
                    // newFormat sets only the delimiter, so quote characters get no special
                    // treatment, and the first row is read as a header and skipped.
                    CSVFormat format = CSVFormat.newFormat(getCSVSeparator().charAt(0)).withFirstRecordAsHeader();
                    // A missing file shows an error dialog and returns without saving or finishing
                    // the log.
                    if (file != null && file.exists()) {
                        try (FileReader reader = new FileReader(file)) {
                            // All rows are loaded into memory before any is processed.
                            Iterable<CSVRecord> records = new CSVParser(reader, format).getRecords();
                            for (CSVRecord record : records) {
                                // Rows with fewer than three fields are rejected: "123,ABC" has
                                // two and is an error, while "123,ABC," has three with an empty
                                // third field and is accepted.
                                if (record.size() < 3) {
                                    addEvent("Line does not contain 3 columns, please download the template and try again, values: " + getCSVRecordValues(record));
                                    errorItems += 1;
                                    continue; // go to next record
                                }
                                // The number in column 0 is looked up both as a train and as a
                                // family; when both match, the train branch below is taken and the
                                // family found here is ignored.
                                TrenoRiferimento trainToUpd = railDataService.getTreni().cercaTreno(record.get(0));
                                Integer familyWithService = railDataService.getFamiglie().cercaFamiglia(record.get(0));
                                if (trainToUpd == null && familyWithService == null) { // train not found
                                    addEvent("Train number " + record.get(0) + " not found, values: " + getCSVRecordValues(record));
                                    errorItems += 1;
                                    continue;
                                }
                                // An empty third column means the code applies from the first
                                // passage; otherwise the trimmed text is looked up in the map for
                                // the currently selected code type.
                                IDatiLocalita location = null;
                                String fromStation = record.get(2).trim();
                                if (!fromStation.isEmpty()) {
                                    location = railDataService.getLocalita().getLocalitaPerCodice(tipoCodiceComboBoxModel.getSelectedItem()).getOrDefault(fromStation, null);
                                }
                                // A non-empty location that is not in the map rejects the whole
                                // row before any train is touched.
                                if (location == null && !fromStation.isEmpty()) { // station not found
                                    addEvent("Station name " + fromStation + " not found (check type name), values: " + getCSVRecordValues(record));
                                    errorItems += 1;
                                    continue;
                                }
                                // Sets keep a train or family from being updated twice within one
                                // row.
                                HashSet<TrenoRiferimento> trainsToUpd = new HashSet<>();
                                HashSet<Integer> familiesToUpd = new HashSet<>();
                                // A train that is not a single train and has a family ID also
                                // updates that family's path; a family-only match updates the
                                // family and all of its trains.
                                if (trainToUpd != null) {
                                    trainsToUpd.add(trainToUpd);
                                    if (!trainToUpd.isTrenoSingolo() && trainToUpd.getIDFamiglia() != null) {
                                        familiesToUpd.add(trainToUpd.getIDFamiglia());
                                    }
                                } else {
                                    familiesToUpd.add(familyWithService);
                                    trainsToUpd.addAll(railDataService.getFamiglie().getTreniFamiglia(familyWithService));
                                }
                                for (TrenoRiferimento train : trainsToUpd) {
                                    // When a location was given, the flag turns true at the first
                                    // passage whose location ID matches and stays true, so for a
                                    // route A, B, C, D from B the passages B, C and D get the
                                    // code; location is dereferenced only in that case, when it is
                                    // non-null.
                                    boolean isService = fromStation.isEmpty();
                                    for (DatiPercorsoLocalita pathLoc : railDataService.getTreni().getPercorso(train)) {
                                        if (!isService) {
                                            isService = (pathLoc.idLocalita == location.getID());
                                        }
                                        if (isService) {
                                            // Passages without arc data are skipped even inside
                                            // the coded range.
                                            if (pathLoc.datiPercorsoArco != null) {
                                                railDataService.getTreni().setServiceCode(train, pathLoc.passaggio, record.get(1));
                                            }
                                        }
                                    }
                                    // Counts trains, not rows: a row naming a family of four
                                    // trains adds four, and a train whose route never reaches the
                                    // location still counts.
                                    doneItems += 1;
                                }
                                // Family paths follow the same start rule, but families do not add
                                // to the done count.
                                for (Integer family : familiesToUpd) {
                                    boolean isService = fromStation.isEmpty();
                                    for (DatiFamigliaPercorsoLocalita pathLoc : railDataService.getFamiglie().getPercorsoFamiglia(family)) {
                                        if (!isService) {
                                            isService = (pathLoc.idLocalita == location.getID());
                                        }
                                        if (isService) {
                                            if (pathLoc.datiFamigliaPercorsoArco != null) {
                                                railDataService.getFamiglie().setServiceCode(family, pathLoc.passaggio, record.get(1));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Fired once after all rows, so listeners refresh a single time however
                        // many codes were set.
                        railDataService.fireDataChanged();
                        // The codes were set on this worker thread, so they are saved from it:
                        // while it lives, its unsaved edits would make every other save refused.
                        railDataService.salva();
                        // The done and error counts are passed to the localized message in that
                        // order.
                        Dialogs.showMessageWithType(ImportaServiceCode.this, MessageFormat.format(testi.getString("ImportaServiceCode.DoneMessage"),
                                doneItems, errorItems), testi.getString("ImportaServiceCode.Done"), Dialogs.INFORMATION_MESSAGE_TYPE);
                        // The log is finished only on this successful path; the IOException branch
                        // below leaves it open.
                        log.finish();
                    } else {
                        Dialogs.showMessage(ImportaServiceCode.this, testi.getString("ImportaServiceCode.FileNotFound"),
                                Dialogs.ERROR_MESSAGE_TYPE);
                    }
                } catch (IOException ex) {
                    // Read or parse failures show only the exception message; rows already
                    // processed before the failure keep their codes but are neither announced nor
                    // saved here.
                    Dialogs.showMessage(ImportaServiceCode.this, ex.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
                }
                // The result is unused, since onDone does nothing.
                return null;
            }
        }.execute();
    }//GEN-LAST:event_jButtonImportActionPerformed

    /**
     * Joins the raw fields for log messages, so fields "12", "X" and "" give "12, X, ".
     */
    final String getCSVRecordValues(CSVRecord rec) {
        List<String> fields = new ArrayList<>();
        for (String s : rec) {
            fields.add(s);
        }
        return String.join(", ", fields);
    }

    /**
     * Depends on log having been assigned by doInBackground; calling it before an import would
     * fail on the null field.
     */
    final void addEvent(String evt) {
        log.logMessage(evt, false);
    }

    /**
     * A blank or whitespace-only field falls back to the comma.
     */
    final String getCSVSeparator() {
        String sep = jTextFieldCSVSeparator.getText().trim();
        if (sep.isEmpty()) {
            return DEFAULT_CSV_SEPARATOR;
        } else {
            return sep;
        }
    }

    /**
     * Stores the raw, untrimmed separator text; a whitespace-only value is saved as is and later
     * falls back to the comma through getCSVSeparator.
     */
    final void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        Map<String, Object> currentSettings = settingsStore.getScenarioData(NOME_MODULO);
        currentSettings.put("CSVSeparator", jTextFieldCSVSeparator.getText());
        WindowPlacement.saveWindowState(this, currentSettings);
        TimetableFactory.isEditable(this);
        this.dispose();
    }

    /**
     * The last approved file's parent directory is remembered under "Directory" and stored as a
     * File, which is why the read casts it back.
     */
    final void jButtonSelectFileActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setAcceptAllFileFilterUsed(true);
        fileChooser.setDialogTitle(testi.getString("ImportaServiceCode.SelectImportFile"));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(new SimpleFileFilter("csv"));
        // Recupero l'ultima directory salvata nelle impostazioni
        Map<String, Object> currentSettings = settingsStore.getScenarioData(NOME_MODULO);
        if (currentSettings.get("Directory") != null) {
            fileChooser.setCurrentDirectory((File) currentSettings.get("Directory"));
        }
        if (fileChooser.showOpenDialog(ImportaServiceCode.this) == JFileChooser.APPROVE_OPTION) {
            jTextFieldFilePath.setText(fileChooser.getSelectedFile().getPath());
            // Updated only on approval, so cancelling keeps the previous directory.
            currentSettings.put("Directory", fileChooser.getSelectedFile().getParentFile());
        }
    }

    /**
     * Uses its own "TemplateDirectory" key, so the template and import choosers remember separate
     * folders.
     */
    final void jButtonSaveTemplateActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setAcceptAllFileFilterUsed(true);
        fileChooser.setDialogTitle(testi.getString("ImportaServiceCode.TemplateFile"));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(new SimpleFileFilter("csv"));
        // Recupero l'ultima directory salvata nelle impostazioni
        Map<String, Object> currentSettings = settingsStore.getScenarioData(NOME_MODULO);
        if (currentSettings.get("TemplateDirectory") != null) {
            fileChooser.setCurrentDirectory((File) currentSettings.get("TemplateDirectory"));
        }

        if (fileChooser.showSaveDialog(ImportaServiceCode.this) == JFileChooser.APPROVE_OPTION) {
            // Stored before the write, so the directory is remembered even when writing fails.
            currentSettings.put("TemplateDirectory", fileChooser.getSelectedFile().getParentFile());
            File path = fileChooser.getSelectedFile();
            // The suffix check ignores case: "codes.CSV" is kept as chosen, while "codes" becomes
            // "codes.csv".
            if (!path.getName().toLowerCase().endsWith(".csv")) { // forzo l'estensione
                path = new File(path.getAbsolutePath() + ".csv");
            }
            // FileWriter replaces any existing file; only the header is written, with no trailing
            // newline, and the success dialog appears only when the write completes.
            try (BufferedWriter buffWriter = new BufferedWriter(new FileWriter(path))) {
                buffWriter.write("TrainNumber,ServiceCode,FromOCP(optional)"); //Erinnern Sie sich an den hardcoded DEFAULT_CSV_SEPARATOR
            } catch (IOException ex2) {
                Dialogs.showMessage(ImportaServiceCode.this, ex2.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
            Dialogs.showMessage(ImportaServiceCode.this, testi.getString("ImportaServiceCode.TemplateSaved"), Dialogs.INFORMATION_MESSAGE_TYPE);
        }
    }

    /**
     * Both listener callbacks are left empty, so data refreshes and save-state changes elsewhere
     * do not update this frame.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
        // nothing so far
    }

    @Override
    public void aggiornaBottoneSalva() {
        // nothing so far
    }
}
