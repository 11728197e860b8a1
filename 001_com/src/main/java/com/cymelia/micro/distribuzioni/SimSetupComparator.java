/*
 * Builds a Swing window where the user picks two simulation setup files and, on request, reads
 * both through DistribuzioniMicroXML and writes each difference it finds to a new ParserLogFrame2
 * log window. The compare handler first checks both paths. It then compares scalar settings, train
 * folders and bundles, station load factor groups, deterministic and step-up driver settings, and
 * named distributions. Only when both setups are stochastic does it also compare the per-bundle
 * distribution assignments and the lognormal driver variances. Every check sets a shared
 * isDifferent flag, and that flag chooses the closing log line. Window placement and the last
 * folder used for each file field are kept in the settings object passed to the constructor.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.editor.TrenoBase;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

/**
 * The frame also implements AscoltatoreDati and DocumentHandle, but every method of those
 * interfaces has an empty body here, so refresh, print, save, close and save-button requests do
 * nothing in this window.
 */
public class SimSetupComparator extends BaseFrame implements AscoltatoreDati, DocumentHandle {
    /**
     * Holds the localized labels and warning texts, and is also handed to each
     * DistribuzioniMicroXML reader. It stays null when the no-argument constructor is used.
     */
    private ResourceBundle testi;
    /**
     * The settings source: scenario data holds the window placement, and catalog data holds the
     * last folder per file field, both under the key SimSetupComparator.
     */
    private TrenoBase impostazioni;
    /**
     * A timetable helper obtained from TimetableFactory for these settings, with this frame passed
     * as the second argument.
     */
    private InterfacciaOrario helperIO;

    /**
     * Builds only the components. Texts, settings and helper stay null, so the labels keep their
     * placeholder text, and the handlers that read testi or impostazioni need the other
     * constructor.
     */
    public SimSetupComparator() {
        initComponents();
    }

    /**
     * The order of steps matters: the bundle is loaded and checked before initComponents, and the
     * localized texts are applied after it, because setText needs the components to exist and the
     * strings come from the bundle.
     */
    public SimSetupComparator(TrenoBase impostazioni) {
        this.impostazioni = impostazioni;
        this.helperIO = TimetableFactory.getInstance(impostazioni, this);

        try {
            // Loads the bundle for the program language. If its VersioneProgramma entry differs
            // from TrenoMain.versioneProgramma, or the bundle cannot be found, System.exit(0) ends
            // the whole JVM rather than opening the window.
            testi = ResourceBundle.getBundle("com.cymelia.micro.distribuzioni.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException mre) {
            System.exit(0);
        }

        initComponents();

        // Replaces the placeholder texts set in initComponents. Both select buttons share one key,
        // so they always show the same caption.
        this.setTitle(testi.getString("SimSetupComparator.title"));
        jLabelSimSetupFile1.setText(testi.getString("SimSetupComparator.simSetupFile1"));
        jLabelSimSetupFile2.setText(testi.getString("SimSetupComparator.simSetupFile2"));
        jButtonSelectFile1.setText(testi.getString("SimSetupComparator.selectFile"));
        jButtonSelectFile2.setText(testi.getString("SimSetupComparator.selectFile"));
        jButtonCompareFiles.setText(testi.getString("SimSetupComparator.compare"));
        // Restores the frame bounds from the same scenario data entry that formWindowClosing
        // writes to, so the window reopens where it was closed. This overrides the size computed
        // by pack.
        WindowPlacement.restoreWindow(this, impostazioni.getScenarioData("SimSetupComparator"));
    }

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    /**
     * Creates the seven components, wires each button to its handler, and lays them out with
     * GroupLayout. The short placeholder texts set here are overwritten by the main constructor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jLabelSimSetupFile1 = new JLabel();
        jLabelSimSetupFile2 = new JLabel();
        jTextFieldSimSetupFile1 = new JTextField();
        jTextFieldSimSetupFile2 = new JTextField();
        jButtonSelectFile1 = new JButton();
        jButtonSelectFile2 = new JButton();
        jButtonCompareFiles = new JButton();

        // With DO_NOTHING_ON_CLOSE, the close box alone does not dispose the frame. Only
        // formWindowClosing disposes it, and it saves the placement first.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jLabelSimSetupFile1.setText("ssetup file 1");

        jLabelSimSetupFile2.setText("ssetup file 2");

        // The component names file1 and file2 are the keys under which selectFile stores and reads
        // the last folder for each field, so renaming them loses the remembered folders.
        jTextFieldSimSetupFile1.setName("file1");

        jTextFieldSimSetupFile2.setName("file2");

        jButtonSelectFile1.setText("sel");
        jButtonSelectFile1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSelectFile1ActionPerformed(evt);
            }
        });

        jButtonSelectFile2.setText("sel");
        jButtonSelectFile2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSelectFile2ActionPerformed(evt);
            }
        });

        jButtonCompareFiles.setText("cmp");
        jButtonCompareFiles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCompareFilesActionPerformed(evt);
            }
        });

        // Horizontally, each row is label, a fixed 18-pixel gap, a stretchable text field, an
        // unrelated gap, then the button. The compare button is centred by two growable container
        // gaps on either side.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabelSimSetupFile1)
                                                .addGap(18, 18, 18)
                                                .addComponent(jTextFieldSimSetupFile1)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(jButtonSelectFile1))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabelSimSetupFile2)
                                                .addGap(18, 18, 18)
                                                .addComponent(jTextFieldSimSetupFile2, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(jButtonSelectFile2)))
                                .addContainerGap())
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButtonCompareFiles)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically, the two rows are baseline-aligned with a related gap between them, an
        // 18-pixel gap comes before the compare button, and a growable gap at the bottom absorbs
        // extra height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelSimSetupFile1)
                                        .addComponent(jTextFieldSimSetupFile1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonSelectFile1))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelSimSetupFile2)
                                        .addComponent(jTextFieldSimSetupFile2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonSelectFile2))
                                .addGap(18, 18, 18)
                                .addComponent(jButtonCompareFiles)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the frame to the layout's preferred sizes. The main constructor may then replace
        // these bounds with the restored ones.
        pack();
    }//GEN-END:initComponents

    /** Closes the window */
final void formWindowClosing(WindowEvent evt){//GEN-FIRST:event_formWindowClosing
        // Saves the placement under the same scenario key the constructor reads, then calls
        // TimetableFactory.isEditable with this frame before disposing it.
        WindowPlacement.saveWindowState(this, impostazioni.getScenarioData("SimSetupComparator"));
        TimetableFactory.isEditable(this);
        this.dispose();
}//GEN-LAST:event_formWindowClosing

    /**
     * Both select handlers delegate to selectFile. They differ only in the target field, and so in
     * the field name used as the folder key.
     */
    final void jButtonSelectFile1ActionPerformed(ActionEvent evt) {
        selectFile(jTextFieldSimSetupFile1);
    }

    final void jButtonSelectFile2ActionPerformed(ActionEvent evt) {
        selectFile(jTextFieldSimSetupFile2);
    }

/**
 * Runs the whole comparison. Each field must be non-blank after trimming and must name an existing
 * regular file; otherwise a localized warning is shown and nothing is read. Every later check that
 * finds a difference sets isDifferent and logs both sides, file 1 first.
 */
final void jButtonCompareFilesActionPerformed(ActionEvent evt){
        // verifico validità file

        if (jTextFieldSimSetupFile1.getText().trim().isEmpty()) {
            Dialogs.showMessage(this, testi.getString("SimSetupComparator.file1NotSpecified"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (jTextFieldSimSetupFile2.getText().trim().isEmpty()) {
            Dialogs.showMessage(this, testi.getString("SimSetupComparator.file2NotSpecified"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The File is built from the untrimmed text. Trimming was used only to reject input that
        // is empty or all whitespace.
        File file1 = new File(jTextFieldSimSetupFile1.getText());
        File file2 = new File(jTextFieldSimSetupFile2.getText());

        // The exists plus isFile test rejects both missing paths and directories with the same
        // file-not-valid warning.
        if (!file1.exists() || !file1.isFile()) {
            Dialogs.showMessage(this, testi.getString("SimSetupComparator.file1NotValid"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (!file2.exists() || !file2.isFile()) {
            Dialogs.showMessage(this, testi.getString("SimSetupComparator.file2NotValid"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Both readers are built before any comparison. Each later leggi call reads one setting
        // from its file.
        DistribuzioniMicroXML simSetupFile1 = new DistribuzioniMicroXML(file1, testi);
        DistribuzioniMicroXML simSetupFile2 = new DistribuzioniMicroXML(file2, testi);
        // A new log window is created for each run, so results from earlier comparisons are never
        // mixed in.
        ParserLogFrame2 log = new ParserLogFrame2();
        boolean isDifferent = false;

        // The scalar settings all follow one pattern: read the value from both files, compare, and
        // on a mismatch log file 1's value, then file 2's.
        boolean isStochastic1 = simSetupFile1.leggiIsStochastic();
        boolean isStochastic2 = simSetupFile2.leggiIsStochastic();
        if (isStochastic1 != isStochastic2) {
            isDifferent = true;
            log.logMessage("Sim setup 1 is " + (isStochastic1
                    ? "stochastic" : "deterministic"));
            log.logMessage("Sim setup 2 is " + (isStochastic2
                    ? "stochastic" : "deterministic"));
        }

        String setSimulazione1 = simSetupFile1.leggiSetSimulazione();
        String setSimulazione2 = simSetupFile2.leggiSetSimulazione();
        // Objects.equals treats two nulls as equal and a null against a value as a difference, so
        // a setting found in only one file is reported with null printed for the other.
        if (!Objects.equals(setSimulazione1, setSimulazione2)) {
            isDifferent = true;
            log.logMessage("Simulation area 1: " + setSimulazione1);
            log.logMessage("Simulation area 2: " + setSimulazione2);
        }

        Date data1 = simSetupFile1.leggiData();
        Date data2 = simSetupFile2.leggiData();
        // Compares exact millisecond instants, but the log prints only dd/MM/yyyy. Two dates on
        // the same day at different times of day are therefore reported with two identical-looking
        // lines.
        if (data1.getTime() != data2.getTime()) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            isDifferent = true;
            log.logMessage("Date 1: " + sdf.format(data1));
            log.logMessage("Date 2: " + sdf.format(data2));
        }

        String tipoCodice1 = simSetupFile1.leggiTipoCodice();
        String tipoCodice2 = simSetupFile2.leggiTipoCodice();
        if (!Objects.equals(tipoCodice1, tipoCodice2)) {
            isDifferent = true;
            log.logMessage("Type name 1: " + tipoCodice1);
            log.logMessage("Type name 2: " + tipoCodice2);
        }

        // Boxed values are compared with Objects.equals rather than ==. For Integer, == compares
        // references, which can differ outside the small cached range; two boxed values of 1000,
        // for example.
        Integer oraInizio1 = simSetupFile1.leggiOraInizio();
        Integer oraInizio2 = simSetupFile2.leggiOraInizio();
        if (!Objects.equals(oraInizio1, oraInizio2)) {
            isDifferent = true;
            log.logMessage("Start time 1: " + oraInizio1);
            log.logMessage("Start time 2: " + oraInizio2);
        }

        Integer durata1 = simSetupFile1.leggiDurata();
        Integer durata2 = simSetupFile2.leggiDurata();
        if (!Objects.equals(durata1, durata2)) {
            isDifferent = true;
            log.logMessage("Duration 1: " + durata1);
            log.logMessage("Duration 2: " + durata2);
        }

        Double adhesion1 = simSetupFile1.leggiAdhesion();
        Double adhesion2 = simSetupFile2.leggiAdhesion();
        if (!Objects.equals(adhesion1, adhesion2)) {
            isDifferent = true;
            log.logMessage("Adhesion 1: " + adhesion1);
            log.logMessage("Adhesion 2: " + adhesion2);
        }

        Integer defaultTurnbackTime1 = simSetupFile1.leggiDefaultTurnbackTime();
        Integer defaultTurnbackTime2 = simSetupFile2.leggiDefaultTurnbackTime();
        if (!Objects.equals(defaultTurnbackTime1, defaultTurnbackTime2)) {
            isDifferent = true;
            log.logMessage("Default turnback time 1: " + defaultTurnbackTime1);
            log.logMessage("Default turnback time 2: " + defaultTurnbackTime2);
        }

        // Paths are compared as stored strings, so the same file written two ways, such as
        // relative versus absolute, counts as a difference.
        String timetablePath1 = simSetupFile1.leggiTimetablePath();
        String timetablePath2 = simSetupFile2.leggiTimetablePath();
        if (!Objects.equals(timetablePath1, timetablePath2)) {
            isDifferent = true;
            log.logMessage("Timetable path 1: " + timetablePath1);
            log.logMessage("Timetable path 2: " + timetablePath2);
        }

        String distributionsPath1 = simSetupFile1.leggiDistributionsPath();
        String distributionsPath2 = simSetupFile2.leggiDistributionsPath();
        if (!Objects.equals(distributionsPath1, distributionsPath2)) {
            isDifferent = true;
            log.logMessage("Distributions path 1: " + distributionsPath1);
            log.logMessage("Distributions path 2: " + distributionsPath2);
        }

        String fixesPath1 = simSetupFile1.leggiFixesFilePath();
        String fixesPath2 = simSetupFile2.leggiFixesFilePath();
        if (!Objects.equals(fixesPath1, fixesPath2)) {
            isDifferent = true;
            log.logMessage("Fixes path 1: " + fixesPath1);
            log.logMessage("Fixes path 2: " + fixesPath2);
        }

        // A null here means the file does not say which timetable delays are based on, and the
        // message treats that as WTT. A null against true still counts as a difference, because
        // Objects.equals compares the Boolean values and not their meaning.
        Boolean isDelaysFromWTT1 = simSetupFile1.leggiIsDelaysFromWTT();
        Boolean isDelaysFromWTT2 = simSetupFile2.leggiIsDelaysFromWTT();
        if (!Objects.equals(isDelaysFromWTT1, isDelaysFromWTT2)) {
            isDifferent = true;
            log.logMessage("Sim setup 1 " +
                    (isDelaysFromWTT1 == null ? "does not specify on which timetable it calculates delays (WTT by default)" :
                            "calculates delays based on the " + (isDelaysFromWTT1 ? "WTT" : "PTT")));
            log.logMessage("Sim setup 2 " +
                    (isDelaysFromWTT2 == null ? "does not specify on which timetable it calculates delays (WTT by default)" :
                            "calculates delays based on the " + (isDelaysFromWTT2 ? "WTT" : "PTT")));
        }

        // Train groups are compared in both directions. The first call reports folders, bundles
        // and train numbers of file 1 that are missing from file 2; the second reports the
        // reverse, with the file numbers swapped so the messages name the right files. The |=
        // keeps any earlier true.
        ComparableTrainGroups trainLists1 = simSetupFile1.leggiListeTreniTestuali();
        ComparableTrainGroups trainLists2 = simSetupFile2.leggiListeTreniTestuali();
        isDifferent |= compareTrainGroupsFiles(trainLists1, trainLists2, 1, 2, log);
        isDifferent |= compareTrainGroupsFiles(trainLists2, trainLists1, 2, 1, log);

        // Only the group names, the map values, matter here; the keys are ignored. Null names are
        // folded to the empty string, so a null name and an empty name count as the same group.
        Map<Integer, String> gruppiStazioni1 = simSetupFile1.leggiGruppiStazioniSelezionati();
        Map<Integer, String> gruppiStazioni2 = simSetupFile2.leggiGruppiStazioniSelezionati();
        Set<String> sfGroups1 = new HashSet<>();
        for (Map.Entry<Integer, String> entry : gruppiStazioni1.entrySet()) {
            sfGroups1.add(entry.getValue() != null ? entry.getValue() : "");
        }
        Set<String> sfGroups2 = new HashSet<>();
        for (Map.Entry<Integer, String> entry : gruppiStazioni2.entrySet()) {
            sfGroups2.add(entry.getValue() != null ? entry.getValue() : "");
        }

        // Set difference: copy file 1's names into a list and remove file 2's names. Example: {A,
        // B, ""} against {B, C} leaves [A, ""], sorted to ["", A] and logged as "(empty name), A".
        // Later checks reuse this list to skip station groups already reported as missing.
        List<String> sfInFile1NotInFile2 = new ArrayList<>();
        sfInFile1NotInFile2.addAll(sfGroups1);
        sfInFile1NotInFile2.removeAll(sfGroups2);
        if (!sfInFile1NotInFile2.isEmpty()) {
            isDifferent = true;
            Collections.sort(sfInFile1NotInFile2);

            String stringaLog = "";
            for (String name : sfInFile1NotInFile2) {
                // Builds a comma-separated list. The separator is added only once the string is
                // non-empty, and a name that is blank after trimming is shown as (empty name).
                stringaLog += (stringaLog.isEmpty() ? "" : ", ") + (name.trim().isEmpty() ? "(empty name)" : name);
            }
            log.logMessage("Station load factors found in file 1 and not in file 2: " + stringaLog);
        }
        // Mirrors the block above for groups present in file 2 but not in file 1. Its result feeds
        // the skips in the reverse assignment passes.
        List<String> sfInFile2NotInFile1 = new ArrayList<>();
        sfInFile2NotInFile1.addAll(sfGroups2);
        sfInFile2NotInFile1.removeAll(sfGroups1);
        if (!sfInFile2NotInFile1.isEmpty()) {
            isDifferent = true;
            Collections.sort(sfInFile2NotInFile1);

            String stringaLog = "";
            for (String name : sfInFile2NotInFile1) {
                stringaLog += (stringaLog.isEmpty() ? "" : ", ") + (name.trim().isEmpty() ? "(empty name)" : name);
            }
            log.logMessage("Station load factors found in file 2 and not in file 1: " + stringaLog);
        }

        Map<ComparableTrainBundle, DeterministicTrainGroupPerformance> driverPerformances1;
        Map<ComparableTrainBundle, DeterministicTrainGroupPerformance> driverPerformances2;
        // Each file's performances are keyed by bundle objects from that file's own train lists.
        // Bundles are therefore matched across files by folder name and bundle name, not by the
        // key objects themselves.
        driverPerformances1 = simSetupFile1.leggiDriverPerformanceDeterministicheTestuali(trainLists1);
        driverPerformances2 = simSetupFile2.leggiDriverPerformanceDeterministicheTestuali(trainLists2);
        for (ComparableTrainBundle tb : driverPerformances1.keySet()) {
            ComparableTrainBundle tb2 = trainLists2.getBundleByFolderAndBundleName(tb.getFolder().getName(), tb.getName());
            // Bundles absent from file 2's train lists are skipped here, because
            // compareTrainGroupsFiles already reported them. Only file 1's keys are walked.
            if (tb2 != null) {
                DeterministicTrainGroupPerformance perf1 = driverPerformances1.get(tb);
                DeterministicTrainGroupPerformance perf2 = driverPerformances2.get(tb2);
                if (!perf1.equals(perf2)) {
                    isDifferent = true;
                    log.logMessage("Deterministic performances for bundle " + tb + " differ: file 1: " + perf1 + ", file 2: " + perf2);
                }
            }
        }

        // Step-up drivers are matched by name. The pass over file 1 reports names missing from
        // file 2 and values that differ, and continue skips the value check for a missing name.
        // The pass over file 2 only needs to report names missing from file 1, since the values of
        // shared names were already compared.
        Map<String, StepUpValue> stepUpDrivers1 = simSetupFile1.leggiStepUpDriverTestuale();
        Map<String, StepUpValue> stepUpDrivers2 = simSetupFile2.leggiStepUpDriverTestuale();

        // confronto file 1 -> 2
        for (String driver : stepUpDrivers1.keySet()) {
            if (!stepUpDrivers2.keySet().contains(driver)) {
                isDifferent = true;
                log.logMessage("Step-up driver defined in file 1 and not in file 2: " + driver);
                continue;
            }

            StepUpValue stepUpValue1 = stepUpDrivers1.get(driver);
            StepUpValue stepUpValue2 = stepUpDrivers2.get(driver);
            if (!stepUpValue1.equals(stepUpValue2)) {
                isDifferent = true;
                log.logMessage("Step-up driver " + driver + " differs between files: file 1: "
                        + stepUpValue1 + ", file 2: " + stepUpValue2);
            }
        }

        // confronto file 2 -> 1
        for (String driver : stepUpDrivers2.keySet()) {
            if (!stepUpDrivers1.keySet().contains(driver)) {
                isDifferent = true;
                log.logMessage("Step-up driver defined in file 2 and not in file 1: " + driver);
            }
        }

        // Distributions are matched by name with a nested scan. The first pass stops at the first
        // name match, compares parameters with hasSamePameters, and reports names missing from
        // file 2. The second pass only looks for names in file 2 that are missing from file 1.
        List<Distribution> listaDistribuzioni1 = simSetupFile1.leggiDistribuzioni();
        List<Distribution> listaDistribuzioni2 = simSetupFile2.leggiDistribuzioni();
        boolean distribuzioneTrovata;
        for (Distribution distribuzione1 : listaDistribuzioni1) {
            distribuzioneTrovata = false;
            for (Distribution distribuzione2 : listaDistribuzioni2) {
                if (distribuzione1.getName().equals(distribuzione2.getName())) {
                    distribuzioneTrovata = true;
                    if (!distribuzione1.hasSamePameters(distribuzione2)) {
                        isDifferent = true;
                        log.logMessage("Distribution " + distribuzione1.getName() + " has different parameters in file 1 and file 2:\n\tFile 1 parameters: " + distribuzione1 + "\n\tFile 2 parameters: " + distribuzione2);
                    }

                    break;
                }
            }

            if (!distribuzioneTrovata) {
                isDifferent = true;
                log.logMessage("Distribution " + distribuzione1.getName() + " from file 1 not found in file 2");
            }
        }

        for (Distribution distribuzione2 : listaDistribuzioni2) {
            distribuzioneTrovata = false;
            for (Distribution distribuzione1 : listaDistribuzioni1) {
                if (distribuzione2.getName().equals(distribuzione1.getName())) {
                    distribuzioneTrovata = true;
                }
            }

            if (!distribuzioneTrovata) {
                isDifferent = true;
                log.logMessage("Distribution " + distribuzione2.getName() + " from file 2 not found in file 1");
            }
        }

        // Assignment and lognormal checks run only when both setups are stochastic. If only one
        // is, the stochastic/deterministic difference logged earlier is the only report for this
        // area.
        if (isStochastic1 && isStochastic2) {
            // Each reader receives its own file's train lists and station group map, so
            // assignments are keyed by that file's bundle objects.
            ComparableDistributionAssignments assegnazioniDistribuzioniFile1 = simSetupFile1.leggiAssegnazioneDistribuzioniTestuale(trainLists1, gruppiStazioni1);
            ComparableDistributionAssignments assegnazioniDistribuzioniFile2 = simSetupFile2.leggiAssegnazioneDistribuzioniTestuale(trainLists2, gruppiStazioni2);

            // An initial-delay assignment maps a bundle to one distribution name. Walking file 1,
            // a bundle with no assignment in file 2 is logged as unassigned there, and a different
            // name is logged as a mismatch showing both names.
            for (Map.Entry<ComparableTrainBundle, String> initialDelayOnPeakAssignment : assegnazioniDistribuzioniFile1.getInitialDelayOnPeakAssignments().entrySet()) {
                String assegnazioneAltroFile = assegnazioniDistribuzioniFile2.getInitialDelayOnPeakAssignment(initialDelayOnPeakAssignment.getKey());
                if (assegnazioneAltroFile == null) {
                    isDifferent = true;
                    log.logMessage("Initial delay - on peak: bundle " + initialDelayOnPeakAssignment.getKey() +
                            " assigned to " + initialDelayOnPeakAssignment.getValue() + " in file 1, unassigned in file 2");
                } else if (!Objects.equals(initialDelayOnPeakAssignment.getValue(), assegnazioneAltroFile)) {
                    isDifferent = true;
                    log.logMessage("Initial delay - on peak: bundle " + initialDelayOnPeakAssignment.getKey() +
                            " assigned to " + initialDelayOnPeakAssignment.getValue() + " in file 1, " +
                            "assigned to " + assegnazioneAltroFile + " in file 2");
                }
            }

            // Reverse pass: only bundles assigned in file 2 and unassigned in file 1 are logged,
            // because differing names were already reported in the pass above.
            for (Map.Entry<ComparableTrainBundle, String> initialDelayOnPeakAssignment : assegnazioniDistribuzioniFile2.getInitialDelayOnPeakAssignments().entrySet()) {
                String assegnazioneAltroFile = assegnazioniDistribuzioniFile1.getInitialDelayOnPeakAssignment(initialDelayOnPeakAssignment.getKey());
                if (assegnazioneAltroFile == null) {
                    isDifferent = true;
                    log.logMessage("Initial delay - on peak: bundle " + initialDelayOnPeakAssignment.getKey() +
                            " assigned to " + initialDelayOnPeakAssignment.getValue() + " in file 2, unassigned in file 1");
                }
            }

            // Off-peak initial delays use the same two-pass scheme as on-peak: the forward pass
            // reports missing and differing assignments, and the reverse pass reports only missing
            // ones.
            for (Map.Entry<ComparableTrainBundle, String> initialDelayOffPeakAssignment : assegnazioniDistribuzioniFile1.getInitialDelayOffPeakAssignments().entrySet()) {
                String assegnazioneAltroFile = assegnazioniDistribuzioniFile2.getInitialDelayOffPeakAssignment(initialDelayOffPeakAssignment.getKey());
                if (assegnazioneAltroFile == null) {
                    isDifferent = true;
                    log.logMessage("Initial delay - off peak: bundle " + initialDelayOffPeakAssignment.getKey() +
                            " assigned to " + initialDelayOffPeakAssignment.getValue() + " in file 1, unassigned in file 2");
                } else if (!Objects.equals(initialDelayOffPeakAssignment.getValue(), assegnazioneAltroFile)) {
                    isDifferent = true;
                    log.logMessage("Initial delay - off peak: bundle " + initialDelayOffPeakAssignment.getKey() +
                            " assigned to " + initialDelayOffPeakAssignment.getValue() + " in file 1, " +
                            "assigned to " + assegnazioneAltroFile + " in file 2");
                }
            }

            for (Map.Entry<ComparableTrainBundle, String> initialDelayOffPeakAssignment : assegnazioniDistribuzioniFile2.getInitialDelayOffPeakAssignments().entrySet()) {
                String assegnazioneAltroFile = assegnazioniDistribuzioniFile1.getInitialDelayOffPeakAssignment(initialDelayOffPeakAssignment.getKey());
                if (assegnazioneAltroFile == null) {
                    isDifferent = true;
                    log.logMessage("Initial delay - off peak: bundle " + initialDelayOffPeakAssignment.getKey() +
                            " assigned to " + initialDelayOffPeakAssignment.getValue() + " in file 2, unassigned in file 1");
                }
            }

            // Dwell-time assignments are keyed by bundle and then by station group name. A bundle
            // is compared only if file 2's train lists hold a bundle with the same folder and
            // name; otherwise its absence was already logged by compareTrainGroupsFiles.
            for (Map.Entry<ComparableTrainBundle, Map<String, String>> assignmentPer1 : assegnazioniDistribuzioniFile1.getDwellTimeOnPeakAssignments().entrySet()) {
                boolean fileContainsBundle = trainLists2.getBundleByFolderAndBundleName(assignmentPer1.getKey().getFolder().getName(),
                        assignmentPer1.getKey().getName()) != null;
                if (fileContainsBundle) {
                    Map<String, String> assignmentPerStationGroupsFile2 = assegnazioniDistribuzioniFile2.getDwellTimeOnPeakAssignments().get(assignmentPer1.getKey());
                    if (assignmentPerStationGroupsFile2 == null) {
                        isDifferent = true;
                        log.logMessage("Dwell time - on peak: train bundle " + assignmentPer1.getKey() + " has distributions assignments in file 1 but not in file 2");
                    } else {
                        // Station groups already reported as present only in file 1 are skipped,
                        // because they can have no assignment in file 2. Example: if group X is in
                        // sfInFile1NotInFile2, a dwell assignment for X is not logged a second
                        // time here.
                        for (Map.Entry<String, String> assignmentPerStationGroup : assignmentPer1.getValue().entrySet()) {
                            // se non si tratta di un gruppo di stazioni cancellato in file 1, che mancherà in file2
                            if (!sfInFile1NotInFile2.contains(assignmentPerStationGroup.getKey())) {
                                String assignmentFile2 = assignmentPerStationGroupsFile2.get(assignmentPerStationGroup.getKey());
                                if (!Objects.equals(assignmentPerStationGroup.getValue(), assignmentFile2)) {
                                    isDifferent = true;
                                    log.logMessage("Dwell time - on peak: train bundle " + assignmentPer1.getKey() + ", station load factor "
                                            + assignmentPerStationGroup.getKey() + ": assigned to " + assignmentPerStationGroup.getValue() + " in file 1, " +
                                            (assignmentFile2 == null ? "unassigned" : "assigned to " + assignmentFile2) + " in file 2");
                                }
                            }
                        }
                    }
                }
            }

            // Reverse pass for on-peak dwell times. It reports a bundle that has no map in file 1,
            // or a station group assigned in file 2 and not in file 1. Differing values were
            // already logged by the forward pass.
            for (Map.Entry<ComparableTrainBundle, Map<String, String>> assignmentPer2 : assegnazioniDistribuzioniFile2.getDwellTimeOnPeakAssignments().entrySet()) {
                boolean fileContainsBundle = trainLists1.getBundleByFolderAndBundleName(assignmentPer2.getKey().getFolder().getName(),
                        assignmentPer2.getKey().getName()) != null;
                if (fileContainsBundle) {
                    Map<String, String> assignmentPerStationGroupsFile1 = assegnazioniDistribuzioniFile1.getDwellTimeOnPeakAssignments().get(assignmentPer2.getKey());
                    if (assignmentPerStationGroupsFile1 == null) {
                        isDifferent = true;
                        log.logMessage("Dwell time - on peak: train bundle " + assignmentPer2.getKey() + " has distributions assignments in file 2 but not in file 1");
                    } else {
                        for (Map.Entry<String, String> assignmentPerStationGroup : assignmentPer2.getValue().entrySet()) {
                            // se non si tratta di un gruppo di stazioni cancellato in file 2, che mancherà in file1
                            if (!sfInFile2NotInFile1.contains(assignmentPerStationGroup.getKey())) {
                                String assignmentFile1 = assignmentPerStationGroupsFile1.get(assignmentPerStationGroup.getKey());
                                if (assignmentFile1 == null) {
                                    isDifferent = true;
                                    log.logMessage("Dwell time - on peak: train bundle " + assignmentPer2.getKey() + ", station load factor "
                                            + assignmentPerStationGroup.getKey() + ": assigned to " + assignmentPerStationGroup.getValue() + " in file 2, " +
                                            "unassigned in file 1");
                                }
                            }
                        }
                    }
                }
            }

            // Off-peak dwell times use the same forward check as on-peak: a bundle with no map in
            // file 2, or a per-group value in file 2 that differs or is absent.
            for (Map.Entry<ComparableTrainBundle, Map<String, String>> assignmentPer1 : assegnazioniDistribuzioniFile1.getDwellTimeOffPeakAssignments().entrySet()) {
                boolean fileContainsBundle = trainLists2.getBundleByFolderAndBundleName(assignmentPer1.getKey().getFolder().getName(),
                        assignmentPer1.getKey().getName()) != null;
                if (fileContainsBundle) {
                    Map<String, String> assignmentPerStationGroupsFile2 = assegnazioniDistribuzioniFile2.getDwellTimeOffPeakAssignments().get(assignmentPer1.getKey());

                    if (assignmentPerStationGroupsFile2 == null) {
                        isDifferent = true;
                        log.logMessage("Dwell time - off peak: train bundle " + assignmentPer1.getKey() + " has distributions assignments in file 1 but not in file 2");
                    } else {
                        for (Map.Entry<String, String> assignmentPerStationGroup : assignmentPer1.getValue().entrySet()) {
                            // se non si tratta di un gruppo di stazioni cancellato in file 1, che mancherà in file2
                            if (!sfInFile1NotInFile2.contains(assignmentPerStationGroup.getKey())) {
                                String assignmentFile2 = assignmentPerStationGroupsFile2.get(assignmentPerStationGroup.getKey());
                                if (!Objects.equals(assignmentPerStationGroup.getValue(), assignmentFile2)) {
                                    isDifferent = true;
                                    log.logMessage("Dwell time - off peak: train bundle " + assignmentPer1.getKey() + ", station load factor "
                                            + assignmentPerStationGroup.getKey() + ": assigned to " + assignmentPerStationGroup.getValue() + " in file 1, " +
                                            (assignmentFile2 == null ? "unassigned" : "assigned to " + assignmentFile2) + " in file 2");
                                }
                            }
                        }
                    }
                }
            }


            // Reverse off-peak pass. Groups that exist only in file 2 are skipped, and only
            // assignments that are missing in file 1 are logged.
            for (Map.Entry<ComparableTrainBundle, Map<String, String>> assignmentPer2 : assegnazioniDistribuzioniFile2.getDwellTimeOffPeakAssignments().entrySet()) {
                boolean fileContainsBundle = trainLists1.getBundleByFolderAndBundleName(assignmentPer2.getKey().getFolder().getName(),
                        assignmentPer2.getKey().getName()) != null;
                if (fileContainsBundle) {
                    Map<String, String> assignmentPerStationGroupsFile1 = assegnazioniDistribuzioniFile1.getDwellTimeOffPeakAssignments().get(assignmentPer2.getKey());
                    if (assignmentPerStationGroupsFile1 == null) {
                        isDifferent = true;
                        log.logMessage("Dwell time - off peak: train bundle " + assignmentPer2.getKey() + " has distributions assignments in file 2 but not in file 1");
                    } else {
                        for (Map.Entry<String, String> assignmentPerStationGroup : assignmentPer2.getValue().entrySet()) {
                            // se non si tratta di un gruppo di stazioni cancellato in file 2, che mancherà in file1
                            if (!sfInFile2NotInFile1.contains(assignmentPerStationGroup.getKey())) {
                                String assignmentFile1 = assignmentPerStationGroupsFile1.get(assignmentPerStationGroup.getKey());
                                if (assignmentFile1 == null) {
                                    isDifferent = true;
                                    log.logMessage("Dwell time - off peak: train bundle " + assignmentPer2.getKey() + ", station load factor "
                                            + assignmentPerStationGroup.getKey() + ": assigned to " + assignmentPerStationGroup.getValue() + " in file 2, " +
                                            "unassigned in file 1");
                                }
                            }
                        }
                    }
                }
            }



            // Confronto departure inaccuracies file 1 -> 2
            for (Map.Entry<ComparableTrainBundle, Map<String, String>> assignmentPer1 : assegnazioniDistribuzioniFile1.getDepartureInaccuracyAssignments().entrySet()) {
                // Departure inaccuracy assignments follow the same bundle and station-group scheme
                // as dwell times; this is the forward direction, from file 1 to file 2.
                boolean fileContainsBundle = trainLists2.getBundleByFolderAndBundleName(assignmentPer1.getKey().getFolder().getName(),
                        assignmentPer1.getKey().getName()) != null;
                if (fileContainsBundle) {
                    Map<String, String> assignmentPerStationGroupsFile2 = assegnazioniDistribuzioniFile2.getDepartureInaccuracyAssignments().get(assignmentPer1.getKey());

                    if (assignmentPerStationGroupsFile2 == null) {
                        isDifferent = true;
                        log.logMessage("Departure inaccuracy: train bundle " + assignmentPer1.getKey() + " has distributions assignments in file 1 but not in file 2");
                    } else {
                        for (Map.Entry<String, String> assignmentPerStationGroup : assignmentPer1.getValue().entrySet()) {
                            // se non si tratta di un gruppo di stazioni cancellato in file 1, che mancherà in file2
                            if (!sfInFile1NotInFile2.contains(assignmentPerStationGroup.getKey())) {
                                String assignmentFile2 = assignmentPerStationGroupsFile2.get(assignmentPerStationGroup.getKey());
                                if (!Objects.equals(assignmentPerStationGroup.getValue(), assignmentFile2)) {
                                    isDifferent = true;
                                    log.logMessage("Departure inaccuracy: train bundle " + assignmentPer1.getKey() + ", station load factor "
                                            + assignmentPerStationGroup.getKey() + ": assigned to " + assignmentPerStationGroup.getValue() + " in file 1, " +
                                            (assignmentFile2 == null ? "unassigned" : "assigned to " + assignmentFile2) + " in file 2");
                                }
                            }
                        }
                    }
                }
            }

            // Confronto departure inaccuracies file 2 -> 1

            for (Map.Entry<ComparableTrainBundle, Map<String, String>> assignmentPer2 : assegnazioniDistribuzioniFile2.getDepartureInaccuracyAssignments().entrySet()) {
                // Reverse departure-inaccuracy pass. As for dwell times, it logs only maps or
                // group assignments that are absent in file 1.
                boolean fileContainsBundle = trainLists1.getBundleByFolderAndBundleName(assignmentPer2.getKey().getFolder().getName(),
                        assignmentPer2.getKey().getName()) != null;
                if (fileContainsBundle) {
                    Map<String, String> assignmentPerStationGroupsFile1 = assegnazioniDistribuzioniFile1.getDepartureInaccuracyAssignments().get(assignmentPer2.getKey());
                    if (assignmentPerStationGroupsFile1 == null) {
                        isDifferent = true;
                        log.logMessage("Departure inaccuracy: train bundle " + assignmentPer2.getKey() + " has distributions assignments in file 2 but not in file 1");
                    } else {
                        for (Map.Entry<String, String> assignmentPerStationGroup : assignmentPer2.getValue().entrySet()) {
                            // se non si tratta di un gruppo di stazioni cancellato in file 2, che mancherà in file1
                            if (!sfInFile2NotInFile1.contains(assignmentPerStationGroup.getKey())) {
                                String assignmentFile1 = assignmentPerStationGroupsFile1.get(assignmentPerStationGroup.getKey());
                                if (assignmentFile1 == null) {
                                    isDifferent = true;
                                    log.logMessage("Departure inaccuracy: train bundle " + assignmentPer2.getKey() + ", station load factor "
                                            + assignmentPerStationGroup.getKey() + ": assigned to " + assignmentPerStationGroup.getValue() + " in file 2, " +
                                            "unassigned in file 1");
                                }
                            }
                        }
                    }
                }
            }

            // Confronto driver performance file 1 -> 2
            for (Map.Entry<ComparableTrainBundle, Map<DriverPerformanceData, Double>> performancePer1 : assegnazioniDistribuzioniFile1.getDriverPerformances().entrySet()) {
                // Driver performance values are compared for each bundle of file 1 that file 2's
                // train lists also hold, and bundles missing in file 2 are skipped. Only file 1's
                // performance entries are walked.
                ComparableTrainBundle bundle2 = trainLists2.getBundleByFolderAndBundleName(performancePer1.getKey().getFolder().getName(),
                        performancePer1.getKey().getName());

                if (bundle2 == null) {
                    continue;
                }

                // confronto singoli valori
                for (DriverPerformanceData perfType : DriverPerformanceData.values()) {
                    // Loops over every DriverPerformanceData value. File 1's value comes from its
                    // map entry, and file 2's value is looked up through file 2's own bundle
                    // object, so a value set in only one file shows up as null on the other side.
                    Double perf1 = performancePer1.getValue().get(perfType);
                    Double perf2 = assegnazioniDistribuzioniFile2.getDriverPerformance(bundle2, perfType);

                    if (!Objects.equals(perf1, perf2)) {
                        isDifferent = true;
                        log.logMessage("Driver performance for bundle " + bundle2 + 
                                ": " + perfType.getDescription() + " is " + perf1 + 
                                " in file 1, while it is " + perf2 + " in file 2");
                    }
                }
            }

            // Stochastic driver performances
            Double accLognormaleFile1 = simSetupFile1.leggiAccelerazioneLognormale();
            // For the lognormal settings, null means not lognormal and any other value is logged
            // as the variance. Acceleration, braking and cruising are each compared separately, so
            // one differing setting does not hide the others.
            Double accLognormaleFile2 = simSetupFile2.leggiAccelerazioneLognormale();
            if (!Objects.equals(accLognormaleFile1, accLognormaleFile2)) {
                isDifferent = true;
                log.logMessage("Stochastic driver performances for acceleration are "
                        + (accLognormaleFile1 == null ? "not lognormal" : "lognormal with variance = " + accLognormaleFile1)
                        + " in file 1, while they are "
                        + (accLognormaleFile2 == null ? "not lognormal" : "lognormal with variance = " + accLognormaleFile2) + " in file 2"
                );
            }

            Double frenaturaLognormaleFile1 = simSetupFile1.leggiFrenaturaLognormale();
            Double frenaturaLognormaleFile2 = simSetupFile2.leggiFrenaturaLognormale();
            if (!Objects.equals(frenaturaLognormaleFile1, frenaturaLognormaleFile2)) {
                isDifferent = true;
                log.logMessage("Stochastic driver performances for braking are "
                        + (frenaturaLognormaleFile1 == null ? "not lognormal" : "lognormal with variance = " + frenaturaLognormaleFile1)
                        + " in file 1, while they are "
                        + (frenaturaLognormaleFile2 == null ? "not lognormal" : "lognormal with variance = " + frenaturaLognormaleFile2) + " in file 2"
                );
            }

            Double regimeLognormaleFile1 = simSetupFile1.leggiRegimeLognormale();
            Double regimeLognormaleFile2 = simSetupFile2.leggiRegimeLognormale();
            if (!Objects.equals(regimeLognormaleFile1, regimeLognormaleFile2)) {
                isDifferent = true;
                log.logMessage("Stochastic driver performances for cruising are "
                        + (regimeLognormaleFile1 == null ? "not lognormal" : "lognormal with variance = " + regimeLognormaleFile1)
                        + " in file 1, while they are "
                        + (regimeLognormaleFile2 == null ? "not lognormal" : "lognormal with variance = " + regimeLognormaleFile2) + " in file 2"
                );
            }
        }

        // If nothing differed, a single message is logged. Otherwise a blank line separates the
        // list of differences from the closing line.
        if (!isDifferent) {
            log.logMessage("No differences were found between the two files!");
        } else {
            log.logMessage("");
            log.logMessage("Analysis completed");
        }
    }

    /**
     * Reports, in one direction only, what trainLists1 has that trainLists2 lacks. Folders are
     * matched by name, bundles by name inside a matched folder, and train numbers inside a matched
     * bundle; nFile1 and nFile2 only label the messages. A missing folder is reported once without
     * listing its bundles. Returns true if anything was logged.
     */
    private boolean compareTrainGroupsFiles(ComparableTrainGroups trainLists1, ComparableTrainGroups trainLists2, int nFile1, int nFile2, ParserLogFrame2 log) {
        boolean isDifferent = false;
        for (ComparableTrainFolder trainFolder1 : trainLists1.getFolders()) {
            ComparableTrainFolder trainFolder2 = trainLists2.getFolderByName(trainFolder1.getName());

            if (trainFolder2 == null) {
                isDifferent = true;
                log.logMessage("File " + nFile1 + " has trains folder not present in file " + nFile2 + 
                        ": " + trainFolder1.getName());
            } else {
                for (ComparableTrainBundle trainBundle1 : trainFolder1.getTrainBundles()) {
                    ComparableTrainBundle trainBundle2 = trainFolder2.getTrainBundleByName(trainBundle1.getName());

                    if (trainBundle2 == null) {
                        isDifferent = true;
                        log.logMessage("File " + nFile1 + " has trains bundle not present in file " + nFile2 + 
                                ": " + trainFolder1.getName() + "/" + trainBundle1.getName());
                    } else {
                        // Train numbers are strings, so the sort is lexicographic. Example: if
                        // bundle 1 holds 1001, 999 and 102 and bundle 2 holds 102, the remaining
                        // 1001 and 999 are logged in that order, one per line after a heading.
                        // removeAll drops every copy of a number that file 2 contains.
                        List<String> trainsNotInFile2 = new ArrayList<>();
                        trainsNotInFile2.addAll(trainBundle1.getTrainNumbers());
                        trainsNotInFile2.removeAll(trainBundle2.getTrainNumbers());
                        if (!trainsNotInFile2.isEmpty()) {
                            Collections.sort(trainsNotInFile2);
                            isDifferent = true;

                            log.logMessage("File " + nFile1 + " has train numbers not present in file " + nFile2 + " in bundle " + 
                                    trainFolder1.getName() + "/" + trainBundle1.getName() + ":");

                            for (String trainNumber : trainsNotInFile2) {
                                log.logMessage(trainNumber);
                            }
                        }
                    }
                }
            }
        }

        return isDifferent;
    }

    /**
     * Opens a single-file chooser filtered to .simsetup.gz and .simsetup. It starts in the folder
     * last remembered for this field, if that folder still exists as a directory.
     */
    private void selectFile(JTextField targetField) {
        File selectedFile = null;
        JFileChooser dlgSelectFile = new JFileChooser();

        Map<String, Object> impostazioniCatalogo = impostazioni.getCatalogData("SimSetupComparator");

        // The stored value is cast to String. If the remembered folder no longer exists or is not
        // a directory, the chooser keeps its default start folder.
        if (impostazioniCatalogo.containsKey(targetField.getName())) {
            File path = new File((String) impostazioniCatalogo.get(targetField.getName()));
            if (path.exists() && path.isDirectory()) {
                dlgSelectFile.setCurrentDirectory(path);
            }
        }

        dlgSelectFile.setFileSelectionMode(JFileChooser.FILES_ONLY);
        dlgSelectFile.setMultiSelectionEnabled(false);
        dlgSelectFile.setFileFilter(new SimpleFileFilter(".simsetup.gz", ".simsetup"));

        // Any chooser result other than CANCEL_OPTION is treated as a choice. The absolute path
        // goes into the field, so the compare handler reads a full path.
        if (dlgSelectFile.showOpenDialog(this) != JFileChooser.CANCEL_OPTION) {
            selectedFile = dlgSelectFile.getSelectedFile();

            targetField.setText(selectedFile.getAbsolutePath());
            // Stores the parent folder rather than the file, keyed by the field name (file1 or
            // file2), so the next chooser for this field opens beside the last file chosen.
            impostazioni.getCatalogData("SimSetupComparator").put(targetField.getName(), dlgSelectFile.getSelectedFile().getParent());
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonCompareFiles;
    /**
     * These component fields are all assigned in initComponents. The two text fields hold the
     * paths that the compare handler reads.
     */
    private JButton jButtonSelectFile1;
    private JButton jButtonSelectFile2;
    private JLabel jLabelSimSetupFile1;
    private JLabel jLabelSimSetupFile2;
    private JTextField jTextFieldSimSetupFile1;
    private JTextField jTextFieldSimSetupFile2;
    // End of variables declaration//GEN-END:variables

}
