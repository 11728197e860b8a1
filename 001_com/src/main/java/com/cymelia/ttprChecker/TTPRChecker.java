/*
 * Provides a Swing window that gathers the settings for an external check run and starts it: a
 * code type, a checks CSV file, a date within the scenario's range, and two sets of collection
 * ids. The sets are the collections to check and the additional ones to consider. The constructor
 * restores these settings from a per-scenario value map, and close() writes them back into it.
 * Each collection set is shown as an alphabetically sorted checkbox list whose boxes are keyed by
 * collection id. A group combo above each list can tick a predefined group of collections at once.
 * The calculate button validates the inputs, builds an XML writer over the union of both sets and
 * starts a TTPRCheckerThread. checkerDone then turns the thread's integer result into either a
 * results window or an error dialog.
 */
package com.cymelia.ttprChecker;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.CheckBoxList;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.GruppoCollezioniComboBox;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiGruppoCollezioni;
import com.cymelia.strutture.IDatiTipoCodice;

import java.beans.PropertyVetoException;
import java.io.File;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JList;

public class TTPRChecker extends BaseFrame implements AscoltatoreDati, DocumentHandle
{
    /**
     * Obtained from TimetableFactory with this window passed in. It supplies the collections, the
     * collection groups and the code types used throughout.
     */
    private InterfacciaOrario interfacciaOrario;
    private MainWindowController trenoHost;
    private ResourceBundle testi;
    private IDatiTipoCodice tipoCodiceCollections;
    private TipoCodiceComboBox tipoCodiceModel;
    /**
     * Collection id to collection data, captured once in the constructor. getCollectionNames and
     * updateCollections read names from it, and loadSavedData trims the saved id sets to its keys.
     */
    private Map<Integer, DatiCollezione> mapCollezioni;
    /**
     * Replaced in loadSavedData by the saved set, or by all collection ids. Calculation refuses to
     * start while it is empty, and it is the only set whose names are passed to the thread.
     */
    private Set<Integer> setCollectionsToCheck;
    /**
     * Joined with setCollectionsToCheck when calculating, so the XML writer receives both; it does
     * not need to be non-empty.
     */
    private Set<Integer> setAdditionalCollectionsToConsider;
    /**
     * Per-scenario settings map from getScenarioData("TTPRChecker"). Keys read or written here are
     * CheckFile, TipoCodice, CollectionsToCheck, CollectionsToConsider, Date and
     * ChecksFileDirectory, and WindowPlacement also stores window state in it.
     */
    private Map<String, Object> valoriSalvati;
    /**
     * Assigned on each calculation; checkerDone reads its results or exception message, so it must
     * be the run that produced the result code.
     */
    private TTPRCheckerThread thread;
    /**
     * Both result paths sit under TrenoMain.baseDir in the TTPR folder. The CSV path is also
     * handed to TTPRResults when showing a successful run.
     */
    private static final String TEXT_RESULTS_FILE = TrenoMain.baseDir + "TTPR/TTPRresults.txt";
    private static final String TABULAR_RESULTS_FILE = TrenoMain.baseDir + "TTPR/TTPRresults.csv";
    private GruppoCollezioniComboBox gruppoCollezioniToCheckModel;
    /**
     * LinkedHashMap keeps the insertion order, which updateCollections makes alphabetical, and
     * that order becomes the order of the list rows.
     */
    private LinkedHashMap<Integer, JCheckBox> mapCheckboxCollezioniToCheck;
    private GruppoCollezioniComboBox gruppoCollezioniToConsiderModel;
    private LinkedHashMap<Integer, JCheckBox> mapCheckboxCollezioniToConsider;
    /**
     * Shared by both group combo handlers. While one handler is ticking boxes it is true, so a
     * nested call into either handler returns immediately.
     */
    boolean isSelectingGroupOfCollections = false;

    /**
     * Creates new form TTPRChecker
     */
    public TTPRChecker()
    {
    }

    /**
     * The order of steps matters. The text bundle comes first because later steps read strings
     * from it, and interfacciaOrario must exist before the collection map and combo models are
     * built. The combo models must exist before initComponents installs them. loadSavedData needs
     * the components and must run before updateCollections, so the new checkboxes reflect the
     * restored sets.
     */
    public TTPRChecker(MainWindowController trenoHost)
    {
        this.trenoHost = trenoHost;

        try
        {
            testi = ResourceBundle.getBundle("com.cymelia.ttprChecker.testi", TrenoMain.lingua);
            // The whole process exits if the bundle's VersioneProgramma text differs from
            // TrenoMain.versioneProgramma, and likewise below when the bundle is missing.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
            {
                System.exit(0);
            }
        }
        catch (MissingResourceException ex)
        {
            System.exit(0);
        }

        interfacciaOrario = TimetableFactory.getInstance(trenoHost, this);

        mapCollezioni = interfacciaOrario.getCollezioniData().getMapCollezioni();
        setCollectionsToCheck = new HashSet<>();
        setAdditionalCollectionsToConsider = new HashSet<>();

        valoriSalvati = trenoHost.getScenarioData("TTPRChecker");
        WindowPlacement.restoreWindow(this, valoriSalvati);

        tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getDatiCodici().getTipiCodice());
        try
        {
            // A missing TipoCodice key yields null, and unboxing it to int throws; the empty catch
            // then keeps the combo's default selection.
            tipoCodiceModel.selectById((int) valoriSalvati.get("TipoCodice"));
        }
        catch (Exception ex)
        {

        }
        // Two separate models are created so each group combo keeps its own selection.
        gruppoCollezioniToCheckModel = GruppoCollezioniComboBox.create(interfacciaOrario.getCollezioniData().getMapGruppiCollezioni().values(), testi.getString("GruppoCollezioniCustom"));
        gruppoCollezioniToConsiderModel = GruppoCollezioniComboBox.create(interfacciaOrario.getCollezioniData().getMapGruppiCollezioni().values(), testi.getString("GruppoCollezioniCustom"));

        initComponents();

        // The same dd/MM/yyyy format is used by saveData to store the Date value and by
        // loadSavedData to parse it back.
        datePickerData.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        datePickerData.setShowNoneButton(false);

        loadSavedData();
        initializeStrings();
        updateCollections();
    }

    private void initializeStrings()
    {
        setTitle(testi.getString("Title"));
        jLabelTipoCodice.setText(testi.getString("TypeName"));
        jButtonCalcola.setText(testi.getString("Calculate"));
        placeHolderChecksFile.setPlaceholder(testi.getString("ChecksFilePlaceHolder"));
        jLabelChecksFile.setText(testi.getString("ChecksFile"));
        jButtonChecksFile.setText(testi.getString("Select"));
        jLabelCollectionsToCheck.setText(testi.getString("CollectionsToCheck"));
        jLabelAdditionalCollectionsToConsider.setText(testi.getString("AdditionalCollectionsToConsider"));
        jLabelDate.setText(testi.getString("Date"));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        jLabelTipoCodice = new javax.swing.JLabel();
        jComboBoxTipiCodice = new javax.swing.JComboBox<>();
        placeHolderChecksFile = new PlaceholderTextField();
        jButtonChecksFile = new javax.swing.JButton();
        jLabelChecksFile = new javax.swing.JLabel();
        jPanelCalculate = new javax.swing.JPanel();
        jButtonCalcola = new javax.swing.JButton();
        jLabelDate = new javax.swing.JLabel();
        datePickerData = new com.michaelbaranov.microba.calendar.DatePicker();
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jListCollectionsToCheck = new CheckBoxList();
        jLabelCollectionsToCheck = new javax.swing.JLabel();
        jComboBoxGruppoCollezioniToCheck = new javax.swing.JComboBox<>();
        jPanel3 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jListCollectionsToConsider = new CheckBoxList();
        jLabelAdditionalCollectionsToConsider = new javax.swing.JLabel();
        jComboBoxGruppoCollezioniToConsider = new javax.swing.JComboBox<>();

        // Closing does not dispose the frame by itself; disposal happens in close(), reached from
        // formWindowClosing.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(430, 400));
        addWindowListener(new TTPRCheckerClosure(this));

        // Placeholder texts like this one are replaced by bundle strings in initializeStrings.
        jLabelTipoCodice.setText("type name");

        jComboBoxTipiCodice.setModel(tipoCodiceModel);

        jButtonChecksFile.setText("sfoglia");
        jButtonChecksFile.addActionListener(new TTPRCheckerClosure2(this));

        jLabelChecksFile.setText("checks file");

        jButtonCalcola.setText("calc");
        jButtonCalcola.addActionListener(new TTPRCheckerClosure3(this));

        javax.swing.GroupLayout jPanelCalculateLayout = new javax.swing.GroupLayout(jPanelCalculate);
        jPanelCalculate.setLayout(jPanelCalculateLayout);
        jPanelCalculateLayout.setHorizontalGroup(
            jPanelCalculateLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCalculateLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonCalcola)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelCalculateLayout.setVerticalGroup(
            jPanelCalculateLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelCalculateLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jButtonCalcola))
        );

        jLabelDate.setText("date");

        jPanel1.setLayout(new java.awt.GridLayout(1, 0));

        // Each row of this list is a JCheckBox supplied by updateCollections.
        jListCollectionsToCheck.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jListCollectionsToCheck);

        jLabelCollectionsToCheck.setText("coll to check");

        jComboBoxGruppoCollezioniToCheck.setModel(gruppoCollezioniToCheckModel);
        jComboBoxGruppoCollezioniToCheck.addActionListener(new TTPRCheckerClosure4(this));

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 185, Short.MAX_VALUE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabelCollectionsToCheck)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jComboBoxGruppoCollezioniToCheck, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelCollectionsToCheck)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxGruppoCollezioniToCheck, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE)
                .addContainerGap())
        );

        jPanel1.add(jPanel2);

        jListCollectionsToConsider.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane2.setViewportView(jListCollectionsToConsider);

        jLabelAdditionalCollectionsToConsider.setText("add coll to cons");

        jComboBoxGruppoCollezioniToConsider.setModel(gruppoCollezioniToConsiderModel);
        jComboBoxGruppoCollezioniToConsider.addActionListener(new TTPRCheckerClosure5(this));

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabelAdditionalCollectionsToConsider)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jComboBoxGruppoCollezioniToConsider, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelAdditionalCollectionsToConsider)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxGruppoCollezioniToConsider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE)
                .addContainerGap())
        );

        jPanel1.add(jPanel3);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelCalculate, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGap(25, 25, 25)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabelTipoCodice)
                    .addComponent(jLabelChecksFile)
                    .addComponent(jLabelDate))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jComboBoxTipiCodice, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(placeHolderChecksFile, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonChecksFile, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(datePickerData, javax.swing.GroupLayout.PREFERRED_SIZE, 160, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addGap(8, 8, 8))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(datePickerData, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabelDate, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTipoCodice)
                    .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonChecksFile)
                    .addComponent(placeHolderChecksFile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelChecksFile))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanelCalculate, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(8, 8, 8))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Three checks run in order, each showing an error dialog and returning. The first requires
     * TTPRChecker.jar directly in TrenoMain.baseDir, the second a non-empty check set, and the
     * third that the checks file path in the text field exists.
     */
    final void jButtonCalcolaActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonCalcolaActionPerformed
    {//GEN-HEADEREND:event_jButtonCalcolaActionPerformed
        File extModule = new File(TrenoMain.baseDir + "TTPRChecker.jar");

        if (!extModule.exists())
        {
            Dialogs.showMessageWithType(TTPRChecker.this, MessageFormat.format(testi.getString("ExternalModuleNotFound"), extModule.getAbsolutePath()), testi.getString("Error"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        if (setCollectionsToCheck.isEmpty())
        {
            Dialogs.showMessageWithType(TTPRChecker.this, testi.getString("MissingCollectionsDefinition"), testi.getString("Error"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        if (!new File(placeHolderChecksFile.getText()).exists())
        {
            Dialogs.showMessageWithType(TTPRChecker.this, testi.getString("InvalidChecksFile"), testi.getString("Error"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        // Union of both sets; an id present in both appears once. For example {1,2} and {2,7} give
        // {1,2,7}.
        Set<Integer> collectionsNeeded = new HashSet<>();
        collectionsNeeded.addAll(setCollectionsToCheck);
        collectionsNeeded.addAll(setAdditionalCollectionsToConsider);

        // The picked date is turned into a scenario day by scenario.giornoDaData before reaching
        // the XML writer.
        TTPRXmlWriter xmlWriter = new TTPRXmlWriter(interfacciaOrario, trenoHost, testi, tipoCodiceModel.getSelectedItem(),
                collectionsNeeded, trenoHost.scenario.giornoDaData(datePickerData.getDate()));

        File textResults = new File(TEXT_RESULTS_FILE);
        File csvResults = new File(TABULAR_RESULTS_FILE);

        // The checks file is read again from the text field. Collection names come only from the
        // check set, joined with ";" by getCollectionNames.
        thread = new TTPRCheckerThread(this, extModule, xmlWriter, new File(placeHolderChecksFile.getText()), textResults, csvResults,
                getCollectionNames(setCollectionsToCheck), testi);
        thread.execute();

        // The progress maximum is 1000 and the value is set to 999, so the bar sits just short of
        // full while the external module runs.
        setInCaricamento(testi.getString("LaunchingExternalModule"));
        setProgressoMassimo(1000);
        setProgresso(999);
    }//GEN-LAST:event_jButtonCalcolaActionPerformed

    /**
     * Result 0 means success. If both the PASSED and FAILED lists are empty it shows an
     * information dialog; otherwise it opens TTPRResults with the CSV file. Result 103 reports
     * that TTPRscenario.xml under the TTPR folder could not be written, and 100 to 102 show the
     * thread's exception message. Any other code shows nothing.
     */
    void checkerDone(int result)
    {
        if (result == 0)
        {
            Map checkResults = thread.getResults();

            if (((List) checkResults.get(TTPRResultType.PASSED)).isEmpty() && ((List) checkResults.get(TTPRResultType.FAILED)).isEmpty())
            {
                Dialogs.showMessageWithType(TTPRChecker.this, testi.getString("NoCheckPerformed"), testi.getString("CheckResults"), Dialogs.INFORMATION_MESSAGE_TYPE);
            }
            else
            {
                new TTPRResults(trenoHost, checkResults, new File(TABULAR_RESULTS_FILE)).setVisible(true);
            }
        }
        else if (result == 103)
        {
            Dialogs.showMessageWithType(TTPRChecker.this, MessageFormat.format(testi.getString("UnableToWriteTrenoFolder"), TrenoMain.baseDir + "TTPR/TTPRscenario.xml"), testi.getString("Error"), Dialogs.ERROR_MESSAGE_TYPE);
        }
        else if (result >= 100 && result <= 102)
        {
            Dialogs.showMessageWithType(TTPRChecker.this, MessageFormat.format(testi.getString("ExecutionErrorWithMessage"), thread.getExceptionMessage()), testi.getString("Error"), Dialogs.ERROR_MESSAGE_TYPE);
        }
    }

    private String getCollectionNames(Set<Integer> idCollections)
    {
        // Seeded with "", so every name after the first gets a ";" before it; two ids give "A;B"
        // (order follows the HashSet).
        String result = "";
        for (int id : idCollections)
        {
            if (!result.isEmpty())
            {
                result += ";";
            }
            // -1 stands for trains without a collection
            if (id == -1)
            {
                result += testi.getString("NoCollection");
            }
            else
            {
                // Any id other than -1 is looked up in mapCollezioni, so it must be one of its
                // keys; loadSavedData trims both saved sets to those keys.
                result += mapCollezioni.get(id).descrizione;
            }
        }
        return result;
    }

    final void formWindowClosing(java.awt.event.WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {//GEN-HEADEREND:event_formWindowClosing
        close();
    }//GEN-LAST:event_formWindowClosing

    final void jButtonChecksFileActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonChecksFileActionPerformed
    {//GEN-HEADEREND:event_jButtonChecksFileActionPerformed
        // The CSV filter is preselected but the all-files filter stays available, so any file can
        // be chosen.
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.setDialogTitle(testi.getString("ChecksFileSelectionTitle"));
        fc.setFileFilter(new SimpleFileFilter("csv"));

        // A stored directory that cannot be applied is ignored by the empty catch, leaving the
        // chooser's default directory.
        if (valoriSalvati.containsKey("ChecksFileDirectory"))
        {
            try
            {
                fc.setCurrentDirectory(new File((String) valoriSalvati.get("ChecksFileDirectory")));
            }
            catch (Exception ex)
            {

            }
        }
        int result = fc.showOpenDialog(TTPRChecker.this);

        if (result == JFileChooser.APPROVE_OPTION)
        {
            // The directory is found by cutting the file name off the absolute path, keeping the
            // trailing separator. For example, "/data/checks/a.csv" minus the 5 characters of
            // "a.csv" gives "/data/checks/".
            valoriSalvati.put("ChecksFileDirectory", fc.getSelectedFile().getAbsolutePath().substring(0, fc.getSelectedFile().getAbsolutePath().length() - fc.getSelectedFile().getName().length()));

            File fileSelezionato = fc.getSelectedFile();
            // The path shown here is what calculation checks and what saveData stores under
            // CheckFile.
            placeHolderChecksFile.setText(fileSelezionato.getPath());
        }
    }//GEN-LAST:event_jButtonChecksFileActionPerformed

    /**
     * Applies the chosen group to the check list: each box is ticked exactly when the group
     * includes its collection id. With group {2,5} and collections {1,2,5}, boxes 2 and 5 are
     * ticked and box 1 is cleared.
     */
    final void jComboBoxGruppoCollezioniToCheckActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jComboBoxGruppoCollezioniToCheckActionPerformed
    {//GEN-HEADEREND:event_jComboBoxGruppoCollezioniToCheckActionPerformed
        if (isSelectingGroupOfCollections)
        {
            return;
        }

        isSelectingGroupOfCollections = true;

        DatiGruppoCollezioni selectedGroup = gruppoCollezioniToCheckModel.getSelectedGruppo();
        // When no group is returned, the boxes keep their state and only the list refresh below
        // runs.
        if (selectedGroup != null)
        {
            for (int coll : interfacciaOrario.getCollezioniData().getMapCollezioni().keySet())
            {
                // Loops over the current collection keys from interfacciaOrario, so each key must
                // have a checkbox built by updateCollections.
                mapCheckboxCollezioniToCheck.get(coll).setSelected(selectedGroup.getCollezioniIncluse().contains(coll));
            }
        }
        ((CheckBoxList) jListCollectionsToCheck).aggiorna();

        isSelectingGroupOfCollections = false;
    }//GEN-LAST:event_jComboBoxGruppoCollezioniToCheckActionPerformed

    /**
     * Same steps as the check-side handler, applied to the consider list and its own group model,
     * under the same guard flag.
     */
    final void jComboBoxGruppoCollezioniToConsiderActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jComboBoxGruppoCollezioniToConsiderActionPerformed
    {//GEN-HEADEREND:event_jComboBoxGruppoCollezioniToConsiderActionPerformed
        if (isSelectingGroupOfCollections)
        {
            return;
        }

        isSelectingGroupOfCollections = true;

        DatiGruppoCollezioni selectedGroup = gruppoCollezioniToConsiderModel.getSelectedGruppo();
        if (selectedGroup != null)
        {
            for (int coll : interfacciaOrario.getCollezioniData().getMapCollezioni().keySet())
            {
                mapCheckboxCollezioniToConsider.get(coll).setSelected(selectedGroup.getCollezioniIncluse().contains(coll));
            }
        }
        ((CheckBoxList) jListCollectionsToConsider).aggiorna();

        isSelectingGroupOfCollections = false;
    }//GEN-LAST:event_jComboBoxGruppoCollezioniToConsiderActionPerformed

    /**
     * Fresh maps are created so checkboxes from an earlier build are dropped before both lists are
     * rebuilt.
     */
    private void updateCollections()
    {
        mapCheckboxCollezioniToCheck = new LinkedHashMap<>();
        mapCheckboxCollezioniToConsider = new LinkedHashMap<>();
        updateCollections(jListCollectionsToCheck, setCollectionsToCheck, mapCheckboxCollezioniToCheck, gruppoCollezioniToCheckModel);
        updateCollections(jListCollectionsToConsider, setAdditionalCollectionsToConsider, mapCheckboxCollezioniToConsider, gruppoCollezioniToConsiderModel);
    }

    /**
     * Builds one JCheckBox per collection, sorted case-insensitively by description, with id 0
     * placed first. Each box is ticked when its id is in setDaAggiornare. Its item listener is
     * given that set, the id and the group model, and the box is stored in mapDaAggiornare under
     * its id.
     */
    private void updateCollections(JList<JCheckBox> jList, Set<Integer> setDaAggiornare, Map<Integer, JCheckBox> mapDaAggiornare, GruppoCollezioniComboBox gruppoCollezioni)
    {
        jList.removeAll();

        //prima creo il nuovo elenco ordinato in modo alfabetico
        Map<Integer, String> unsorted = new TreeMap<>();
        String nomeCollezione;
        for (int i : mapCollezioni.keySet())
        {
            // A null description becomes "", so the sort's compareToIgnoreCase never meets a null
            // value.
            nomeCollezione = "";
            if (mapCollezioni.get(i).descrizione != null)
            {
                nomeCollezione = mapCollezioni.get(i).descrizione;
            }

            unsorted.put(i, nomeCollezione);
        }

        // Passing true puts collection id 0, if present, at the top whatever its name.
        unsorted = sortByValue(unsorted, true);

        JCheckBox cb;
        for (Integer i : unsorted.keySet())
        {
            nomeCollezione = "";
            if (mapCollezioni.get(i).descrizione != null)
            {
                nomeCollezione = mapCollezioni.get(i).descrizione;
            }

            cb = new JCheckBox(nomeCollezione);
            cb.setSelected(setDaAggiornare.contains(i));
            cb.addItemListener(new TTPRCheckerClosure6(this, setDaAggiornare, i, gruppoCollezioni));

            mapDaAggiornare.put(i, cb);
        }
        // Values come out in the LinkedHashMap's insertion order, which is the sorted order built
        // above.
        jList.setListData(mapDaAggiornare.values().toArray(new JCheckBox[mapDaAggiornare.size()]));
    }

    /**
     * This method is used to sort a map by value. returns a sorted map based on
     * a comparator.
     *
     * @param unsorted unsorted map
     * @param place the 0 element (if present) has to be placed at the top or
     * not?
     * @return the map after the sort operation
     */
    public Map<Integer, String> sortByValue(Map<Integer, String> unsorted, boolean place)
    {
        List<Entry<Integer, String>> list = new LinkedList<>(unsorted.entrySet());

        // Collections.sort is stable, so entries whose names compare equal ignoring case keep
        // their input order. For example, {0:"Zeta", 1:"alfa", 2:"Beta"} with place true gives 0,
        // 1, 2: Zeta first, then alfa, then Beta.
        Collections.sort(list, (Entry<Integer, String> o1, Entry<Integer, String> o2) -> o1.getValue().compareToIgnoreCase(o2.getValue()));

        Map<Integer, String> sortedMap = new LinkedHashMap<>();

        if (place && unsorted.containsKey(0))
        {
            sortedMap.put(0, unsorted.get(0));
        }

        for (Entry<Integer, String> entry : list)
        {
            // Re-putting key 0 would not move it in a LinkedHashMap, so skipping it only avoids a
            // redundant put.
            if (place && entry.getKey() == 0)
            {
                continue;
            }
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    @Override
    public void dataRefreshed(FiltroTreni aFiltro)
    {
        // The combo models and checkbox lists are rebuilt only when the filter has collection or
        // collection group ids; any other refresh leaves the panel unchanged.
        if ((aFiltro.collezioniFiltro != null && !aFiltro.collezioniFiltro.isEmpty()) || (aFiltro.gruppiCollezioniFiltro != null && !aFiltro.gruppiCollezioniFiltro.isEmpty()))
        {
            // The selected group ids are read from the old models before they are replaced. They
            // are reapplied only after updateCollections, so the new checkbox maps already exist
            // when the selection changes.
            int selectedIdCheck = gruppoCollezioniToCheckModel.getSelectedId();
            gruppoCollezioniToCheckModel = GruppoCollezioniComboBox.create(interfacciaOrario.getCollezioniData().getMapGruppiCollezioni().values(), testi.getString("GruppoCollezioniCustom"));
            jComboBoxGruppoCollezioniToCheck.setModel(gruppoCollezioniToCheckModel);

            int selectedIdConsider = gruppoCollezioniToConsiderModel.getSelectedId();
            gruppoCollezioniToConsiderModel = GruppoCollezioniComboBox.create(interfacciaOrario.getCollezioniData().getMapGruppiCollezioni().values(), testi.getString("GruppoCollezioniCustom"));
            jComboBoxGruppoCollezioniToConsider.setModel(gruppoCollezioniToConsiderModel);

            updateCollections();

            gruppoCollezioniToCheckModel.selectById(selectedIdCheck);
            gruppoCollezioniToConsiderModel.selectById(selectedIdConsider);
        }
    }

    /**
     * aggiornaBottoneSalva, print and save do nothing; settings reach the scenario data only
     * through close().
     */
    @Override
    public void aggiornaBottoneSalva()
    {
    }

    @Override
    public void print()
    {
    }

    @Override
    public void save()
    {
    }

    /**
     * saveData and saveWindowState both write into valoriSalvati before the window is disposed.
     */
    @Override
    public void close()
    {
        saveData();

        WindowPlacement.saveWindowState(this, valoriSalvati);

        TimetableFactory.isEditable(this);
        dispose();
    }

    private void loadSavedData()
    {
        // The field gets the saved path, or "" when there is none.
        placeHolderChecksFile.setText(valoriSalvati == null ? "" : (String) valoriSalvati.getOrDefault("CheckFile", ""));

        // With no saved set, every collection id starts selected. retainAll then drops ids no
        // longer in mapCollezioni; for example, saved {1,5,9} with keys {1,2,9} leaves {1,9}.
        Set<Integer> collectionsToCheck = (Set<Integer>) valoriSalvati.getOrDefault("CollectionsToCheck", null);
        if (collectionsToCheck == null)
        {
            collectionsToCheck = new HashSet<>(mapCollezioni.keySet());
        }
        collectionsToCheck.retainAll(mapCollezioni.keySet());
        setCollectionsToCheck = collectionsToCheck;

        Set<Integer> additionalCollectionsToConsider = (Set<Integer>) valoriSalvati.getOrDefault("CollectionsToConsider", null);
        if (additionalCollectionsToConsider == null)
        {
            additionalCollectionsToConsider = new HashSet<>(mapCollezioni.keySet());
        }
        additionalCollectionsToConsider.retainAll(mapCollezioni.keySet());
        setAdditionalCollectionsToConsider = additionalCollectionsToConsider;

        // The date picker's veto policy is built from the scenario's dataInizio and dataFine.
        DateRangeVetoPolicy policy = new DateRangeVetoPolicy(trenoHost.scenario.dataInizio, trenoHost.scenario.dataFine);
        datePickerData.setVetoPolicy(policy);

        if (valoriSalvati.get("Date") != null)
        {
            try
            {
                // The saved text is parsed with the picker's dd/MM/yyyy format. A vetoed date
                // falls back to dataInizio, while unparsable text leaves the picker's date
                // unchanged.
                datePickerData.setDate(datePickerData.getDateFormat().parse(valoriSalvati.get("Date").toString()));
            }
            catch (PropertyVetoException ex)
            {
                try
                {
                    datePickerData.setDate(trenoHost.scenario.dataInizio);
                }
                catch (PropertyVetoException ex1)
                {

                }
            }
            catch (ParseException ex)
            {
            }
        }
        else
        {
            // With no saved date, the picker starts at the scenario's dataInizio.
            try
            {
                datePickerData.setDate(trenoHost.scenario.dataInizio);
            }
            catch (PropertyVetoException ex)
            {
            }
        }
    }

    private void saveData()
    {
        // An empty field is not stored, so a previously saved CheckFile value is kept.
        if (!placeHolderChecksFile.getText().isEmpty())
        {
            valoriSalvati.put("CheckFile", placeHolderChecksFile.getText());
        }
        // Saved as the selected type's id, which the constructor restores through selectById.
        valoriSalvati.put("TipoCodice", tipoCodiceModel.getSelectedId());
        // The live set objects are stored, and loadSavedData reads them back under the same keys.
        valoriSalvati.put("CollectionsToCheck", setCollectionsToCheck);
        valoriSalvati.put("CollectionsToConsider", setAdditionalCollectionsToConsider);
        // Stored as text in the picker's dd/MM/yyyy format, matching the parse in loadSavedData.
        valoriSalvati.put("Date", datePickerData.getDateFormat().format(datePickerData.getDate()));
        // The settings map is also stored under the scenario's descrizione in the map returned by
        // getScenarioData("TTPRChecker").
        trenoHost.getScenarioData("TTPRChecker").put(trenoHost.scenario.descrizione, valoriSalvati);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private com.michaelbaranov.microba.calendar.DatePicker datePickerData;
    private javax.swing.JButton jButtonCalcola;
    private javax.swing.JButton jButtonChecksFile;
    private javax.swing.JComboBox jComboBoxGruppoCollezioniToCheck;
    private javax.swing.JComboBox jComboBoxGruppoCollezioniToConsider;
    private javax.swing.JComboBox<IDatiTipoCodice> jComboBoxTipiCodice;
    private javax.swing.JLabel jLabelAdditionalCollectionsToConsider;
    private javax.swing.JLabel jLabelChecksFile;
    private javax.swing.JLabel jLabelCollectionsToCheck;
    private javax.swing.JLabel jLabelDate;
    private javax.swing.JLabel jLabelTipoCodice;
    /**
     * Created as a CheckBoxList in initComponents. The group combo handlers cast it to
     * CheckBoxList to call aggiorna.
     */
    private javax.swing.JList<JCheckBox> jListCollectionsToCheck;
    private javax.swing.JList<JCheckBox> jListCollectionsToConsider;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanelCalculate;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    /**
     * Holds the checks file path, which calculation checks for existence and saveData stores under
     * CheckFile.
     */
    private PlaceholderTextField placeHolderChecksFile;
    // End of variables declaration//GEN-END:variables
}
