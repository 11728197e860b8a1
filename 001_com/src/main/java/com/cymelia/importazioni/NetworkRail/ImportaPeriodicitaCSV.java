/*
 * Swing window that reads a delimited text file of train periodicities and writes them into the
 * timetable, one train per row. Each row holds a train number, a begin date in yyyy-MM-dd form and
 * a day-by-day string. The import handler looks up each train, turns the string into one boolean
 * per scenario day through parsaRiga and bitmask2boolean, and passes the result to the train
 * store, logging any row it cannot use. All rows are applied inside a single edit session that
 * opens before the file is read and ends after the loop. The separator, the last folders used and
 * the window placement are kept in the scenario data map under the module key, and a second button
 * writes a one-line header template.
 */
package com.cymelia.importazioni.NetworkRail;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiScenario;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.LayoutStyle;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Registers itself as the data listener of its timetable access object, but both listener
 * callbacks below are left empty.
 */
public class ImportaPeriodicitaCSV extends BaseFrame implements AscoltatoreDati {

    /**
     * Key under which this window reads and writes its entry in the scenario data map: separator,
     * folders and window placement.
     */
    private final String NOME_MODULO = "com.cymelia.importazioni.NetworkRail.ImportaPeriodicitaCSV";

    /**
     * Obtained from TimetableFactory in the constructor; the train lookups, periodicity writes and
     * the edit session all go through it.
     */
    private InterfacciaOrario dataAccess;
    /**
     * Source of the scenario data map and of the scenario whose start date and length size every
     * imported day array.
     */
    private TrenoBase programContext;

    /**
     * Used when the separator field is blank or trims to nothing, and as the initial field value
     * when no separator has been saved.
     */
    private final String DEFAULT_CSV_SEPARATOR = ",";
    /**
     * Shared by every instance and lenient by default, so out-of-range month or day values roll
     * over instead of raising ParseException.
     */
    private static final SimpleDateFormat DATEFORMATTER = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Localised UI texts; also used for the version check at startup.
     */
    private ResourceBundle testi;
    /**
     * Created anew for each import, so addEvent is only valid while an import is running.
     */
    private ParserLogFrame2 log;

    /**
     * Creates new form ImportaPeriodicitaCSV
     */
    public ImportaPeriodicitaCSV() {
    }

    /**
     * Order matters: the bundle must load before any text is set, and initComponents must run
     * before lines that fill the components, which are null until then.
     */
    public ImportaPeriodicitaCSV(TrenoBase origine) {
        this.programContext = origine;
        try {
            this.testi = ResourceBundle.getBundle("com.cymelia.importazioni.NetworkRail.testi", TrenoMain.lingua);
            // If the bundle was built for a different program version, or is missing, the whole
            // JVM ends with status 0 and no message.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }

        // Passes this frame as the listener argument, which is why the class implements
        // AscoltatoreDati.
        this.dataAccess = TimetableFactory.getInstance(origine, this);

        initComponents();

        Map<String, Object> scenarioData = origine.getScenarioData(NOME_MODULO);

        this.setTitle(testi.getString("ImportaPeriodicitaCSV.titolo"));

        // Restores the separator saved by formWindowClosing; the stored value is cast to String,
        // so that key must only ever hold a String.
        jTextFieldCSVSeparator.setText((String) scenarioData.getOrDefault("CSVSeparator", DEFAULT_CSV_SEPARATOR));

        jButtonImport.setText(testi.getString("ImportaPeriodicitaCSV.import"));
        jButtonSelectFile.setText(testi.getString("ImportaPeriodicitaCSV.scegliFile"));
        jLabelFile.setText(testi.getString("ImportaPeriodicitaCSV.file"));
        jLabelCSVSeparator.setText(testi.getString("ImportaPeriodicitaCSV.CSVSeparator"));
        jButtonSaveTemplate.setText(testi.getString("ImportaPeriodicitaCSV.saveTemplate"));

        // Runs after pack() in initComponents, so any saved size and position replace the packed
        // ones.
        WindowPlacement.restoreWindow(this, scenarioData);
    }

    /**
     * Left empty, so this notification has no effect on this frame.
     */
    @Override
    public void aggiornaBottoneSalva() {
    }

    /**
     * Left empty: a data refresh does not change anything shown here.
     */
    @Override
    public void dataRefreshed(FiltroTreni refreshFilter) {
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated form code; the English texts set here are replaced by localised texts in the
        // constructor.
        jTextFieldFilePath = new javax.swing.JTextField();
        jButtonImport = new javax.swing.JButton();
        jButtonSelectFile = new javax.swing.JButton();
        jLabelFile = new javax.swing.JLabel();
        jLabelCSVSeparator = new javax.swing.JLabel();
        jTextFieldCSVSeparator = new javax.swing.JTextField();
        jButtonSaveTemplate = new javax.swing.JButton();

        // The window does not close by itself; the listener below runs formWindowClosing, which
        // saves state and then disposes the frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonImport.setText("Import");
        jButtonImport.addActionListener((java.awt.event.ActionEvent evt) -> {
            jButtonImportActionPerformed(evt);
        });

        jButtonSelectFile.setText("Select file");
        jButtonSelectFile.addActionListener((java.awt.event.ActionEvent evt) -> {
            jButtonSelectFileActionPerformed(evt);
        });

        jLabelFile.setText("CSV File:");

        jLabelCSVSeparator.setText("CSV Separator");

        jButtonSaveTemplate.setText("save template");
        jButtonSaveTemplate.addActionListener((java.awt.event.ActionEvent evt) -> {
            jButtonSaveTemplateActionPerformed(evt);
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // A flexible gap of 0 to 250 pushes the two action buttons to the right edge, while the
        // separator field keeps a fixed width of 40.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelFile)
                        .addGap(38, 38, 38)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jTextFieldFilePath)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonSelectFile))
                            .addGroup(layout.createSequentialGroup()
                                .addGap(0, 250, Short.MAX_VALUE)
                                .addComponent(jButtonSaveTemplate)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jButtonImport))))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelCSVSeparator)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldCSVSeparator, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Three rows stacked vertically; the stretchable gap before the button row lets extra
        // height go above the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldFilePath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSelectFile)
                    .addComponent(jLabelFile))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCSVSeparator)
                    .addComponent(jTextFieldCSVSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonImport)
                    .addComponent(jButtonSaveTemplate))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    final void formWindowClosing(java.awt.event.WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {//GEN-HEADEREND:event_formWindowClosing
        // The separator is stored as typed, untrimmed; getCSVSeparator trims it again when the
        // next import runs.
        Map<String, Object> salvaDati = programContext.getScenarioData(NOME_MODULO);

        salvaDati.put("CSVSeparator", jTextFieldCSVSeparator.getText());

        WindowPlacement.saveWindowState(this, salvaDati);
        // Called with this frame just before dispose; what it does is decided by TimetableFactory.
        TimetableFactory.isEditable(this);
        dispose();
    }//GEN-LAST:event_formWindowClosing

    final void jButtonImportActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonImportActionPerformed
    {//GEN-HEADEREND:event_jButtonImportActionPerformed
        File f = new File(jTextFieldFilePath.getText());
        // Only the first character of the separator field counts, so typing ";;" gives ';'. The
        // format declares no header, so a header row such as the template's goes through the same
        // train lookup as any data row.
        CSVFormat csvF = CSVFormat.newFormat(getCSVSeparator().charAt(0));

        // The format is built before this check, but nothing has been read yet; a missing file
        // stops the import before the log or edit session exists.
        if (!f.exists()) {
            Dialogs.showMessage(this, testi.getString("ImportaPeriodicitaCSV.fileNotFound"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        // A new log window for each run; every message from this import goes to it through
        // addEvent.
        log = new ParserLogFrame2();
        // Every periodicity write below happens inside this one session, which is ended after the
        // loop on both the normal path and the IOException path.
        dataAccess.getEditSession().begin();

        try ( FileReader w = new FileReader(f)) {
            // Reads the whole file into memory before any train is touched.
            Iterable<CSVRecord> records = new CSVParser(w, csvF).getRecords();

            for (CSVRecord record : records) {
                // The train number is trimmed, so padding around the separator does not break the
                // lookup.
                TrenoRiferimento tr = dataAccess.getTrains().findTrain(record.get(0).trim());

                // Unknown trains are logged and skipped without parsing the rest of the row, so a
                // bad date on such a row is reported only as a missing train.
                if (tr == null) {
                    addEvent("Train not found " + record.get(0).trim());
                    continue;
                }

                try {
                    // The scenario supplies the start date and the number of days that fix the
                    // length of the resulting day array.
                    LinkedList<DatiPeriodicitaTreno> lsdpt = parsaRiga(record, programContext.scenario);
                    dataAccess.getTrains().setPeriodicities(tr, lsdpt);
                } catch (ErroreFamigliaNonValida ex) {
                    // The text of ErroreFamigliaNonValida is logged and the loop moves on to the
                    // next row.
                    addEvent("Error: " + ex.getMessage());
                } catch (ParseException ex) {
                    // Raised for rows with fewer than three fields or an unparsable date; the raw
                    // fields are logged joined by ", ", whatever the separator was.
                    addEvent("Invalid line: " + getCSVRecordValues(record));
                }
            }
        } catch (IOException ex) {
            // An IOException stops the remaining rows but still falls through to finish the log
            // and end the session.
            Dialogs.showMessage(this, ex.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
        }

        log.finish();
        dataAccess.getEditSession().end();
    }//GEN-LAST:event_jButtonImportActionPerformed

    final void jButtonSelectFileActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonSelectFileActionPerformed
    {//GEN-HEADEREND:event_jButtonSelectFileActionPerformed
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.setDialogTitle(testi.getString("ImportaPeriodicitaCSV.selectImportFile"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("csv"));

        Map<String, Object> salvaDati = programContext.getScenarioData(NOME_MODULO);
        // Starts in the folder of the last chosen import file, if one was remembered during this
        // scenario.
        if (salvaDati.get("Directory") != null) {
            fc.setCurrentDirectory((File) salvaDati.get("Directory"));
        }

        // Cancelling the chooser leaves both the path field and the saved folder unchanged.
        if (fc.showOpenDialog(ImportaPeriodicitaCSV.this) == JFileChooser.APPROVE_OPTION) {
            jTextFieldFilePath.setText(fc.getSelectedFile().getPath());
            salvaDati.put("Directory", fc.getSelectedFile().getParentFile());
        }
    }//GEN-LAST:event_jButtonSelectFileActionPerformed

    final void jButtonSaveTemplateActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonSaveTemplateActionPerformed
    {//GEN-HEADEREND:event_jButtonSaveTemplateActionPerformed
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.setDialogTitle(testi.getString("ImportaPeriodicitaCSV.templateFile"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("csv"));

        Map<String, Object> salvaDati = programContext.getScenarioData(NOME_MODULO);
        // Template files have their own remembered folder, separate from the import folder.
        if (salvaDati.get("TemplateDirectory") != null) {
            fc.setCurrentDirectory((File) salvaDati.get("TemplateDirectory"));
        }

        if (fc.showSaveDialog(ImportaPeriodicitaCSV.this) == JFileChooser.APPROVE_OPTION) {
            salvaDati.put("TemplateDirectory", fc.getSelectedFile().getParentFile());

            File file = fc.getSelectedFile();

            // The check ignores case, so "plan.CSV" is kept as it is, while "plan" becomes
            // "plan.csv".
            if (!file.getName().toLowerCase().endsWith(".csv")) {
                file = new File(file.getAbsolutePath() + ".csv");
            }

            // FileWriter truncates an existing file of the same name without asking.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
                // One header line with no line break. It lists 1, Y, 0 and N, but parsing treats
                // only 'Y' and '1' as running days and every other character as not running.
                bw.write("TrainNumber,BeginDate(yyyy-MM-dd),Bitmask(possible values: [1, Y, 0, N])");
            } catch (IOException ex) {
                Dialogs.showMessage(this, ex.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }

            // Shown only when the write succeeded, because the IOException branch returns first.
            Dialogs.showMessage(this, testi.getString("ImportaPeriodicitaCSV.templateSaved"), Dialogs.INFORMATION_MESSAGE_TYPE);
        }
    }//GEN-LAST:event_jButtonSaveTemplateActionPerformed

    protected LinkedList<DatiPeriodicitaTreno> parsaRiga(String trainNumber,
            String beginDate, String bitmask, DatiScenario scenario) throws ParseException {

        // trainNumber -> 0
        // beginDate -> 1
        // bitmask -> 2
        Date startDate = DATEFORMATTER.parse(beginDate);
        // The day offset of the begin date from the scenario start aligns the first bitmask
        // character with the right scenario day.
        boolean[] occorrenze = bitmask2boolean(DateUtils2.daysBetween(scenario.dataInizio, startDate), bitmask, scenario);

        LinkedList<DatiPeriodicitaTreno> retVal = new LinkedList<>();
        // Every row produces exactly one entry, which starts at 1 and carries the full day array.
        DatiPeriodicitaTreno dp = new DatiPeriodicitaTreno();

        dp.daPassaggio = 1;
        dp.occorrenze = occorrenze;

        retVal.add(dp);

        return retVal;
    }

    protected LinkedList<DatiPeriodicitaTreno> parsaRiga(CSVRecord record, DatiScenario scenario) throws ParseException {
        // The columns are fixed by position: 0 is the train number, 1 is the begin date and 2 is
        // the bitmask. A row with fewer than three fields throws ParseException, so it is
        // reported as an invalid line.
        if (record.size() < 3) {
            // The error offset is set to the number of fields found; the caller logs only the row
            // values.
            throw new ParseException("Missing fields", record.size());
        }
        return parsaRiga(record.get(0).trim(), record.get(1).trim(), record.get(2).trim(), scenario);
    }

    /**
     * Maps character k of the sequence to scenario day da_passaggio + k. With offset 2, sequence
     * "1N1" and 6 days, days 2, 3 and 4 read '1', 'N' and '1', giving false, false, true, false,
     * true, false.
     */
    private boolean[] bitmask2boolean(int da_passaggio, String sequenza, DatiScenario scenario) {
        // Days not covered by the sequence stay false, as Java initialises boolean arrays.
        boolean[] retVal = new boolean[scenario.durata];

        for (int i = 0; i < scenario.durata; i++) {
            // A negative offset drops leading characters: with offset -3, day 0 reads character 3.
            // Characters past the last scenario day are ignored.
            if ((i - da_passaggio >= 0) && (i - da_passaggio < sequenza.length())) {
                // Case-sensitive: 'y' counts as not running, just like 'N', '0' or any other
                // character.
                if (sequenza.charAt(i - da_passaggio) == 'Y' || sequenza.charAt(i - da_passaggio) == '1') {
                    retVal[i] = true;
                }
            }
        }

        return retVal;
    }

    private String getCSVSeparator() {
        // Trimming turns a space or tab separator into an empty string, so such separators fall
        // back to a comma.
        String retVal = jTextFieldCSVSeparator.getText().trim();

        if (retVal.isEmpty()) {
            retVal = DEFAULT_CSV_SEPARATOR;
        }

        return retVal;
    }

    private String getCSVRecordValues(CSVRecord record) {
        List<String> values = new ArrayList<>();

        // CSVRecord is iterable over its values in column order.
        for (String s : record) {
            values.add(s);
        }

        return String.join(", ", values);
    }

    private void addEvent(String evt) {
        // Relies on log set by jButtonImportActionPerformed; this is only called from inside that
        // import loop.
        log.logMessage(evt, false);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonImport;
    private javax.swing.JButton jButtonSaveTemplate;
    private javax.swing.JButton jButtonSelectFile;
    private javax.swing.JLabel jLabelCSVSeparator;
    private javax.swing.JLabel jLabelFile;
    private javax.swing.JTextField jTextFieldCSVSeparator;
    private javax.swing.JTextField jTextFieldFilePath;
    // End of variables declaration//GEN-END:variables
}
