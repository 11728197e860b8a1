/*
 * Swing window that gathers options for importing a RailML timetable file (.xml or .railml),
 * pre-scans that file, lets the user pick a timetable period and confirm the detected code types,
 * then hands everything to RailMLImportHandler.importFile. The constructor loads the localized
 * texts and the option lists from the timetable interface. It then restores the last-used options
 * from the scenario map kept under nomeModulo and syncs which controls are enabled; close writes
 * the options back. An import click starts an ImportWorker, and runImport checks the input file,
 * opens the log target (a file or a ParserLogFrame) and builds an ImportSettings through
 * buildImportParams before delegating. Its finally block reports the partial and total counters
 * whenever settings were built, calls sblocca, closes the log file and clears the worker
 * reference; annullaTask flags the current settings so that report becomes the cancelled message.
 */
package com.cymelia.railml;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.CollezioneComboBoxModel;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JFileChooser;

public class RailMLImportDialog extends BaseFrame implements AscoltatoreDati, DocumentHandle, ImportLog {
    /**
     * Key of this dialog's entry in the scenario data map, where options and last-used folders are
     * kept, and also the prefix of the window title key read in applyTexts.
     */
    private static final String nomeModulo="RailMLImport24NOR";

    private TrenoBase trenoBase;
    private InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi;

    /**
     * For each code type, maps every category description under that code type to the category ID;
     * filled once in populateComboBoxes. The inner maps order keys ignoring case, so two
     * descriptions differing only in case share one entry and the ID of the later category in the
     * list wins. refreshCategoriePredefinite and buildImportParams read IDs back from it.
     */
    private HashMap<IDatiTipoCodice,TreeMap<String, Integer>> mapDescrizioneCategorie = new HashMap<IDatiTipoCodice,TreeMap<String, Integer>>();
    /**
     * Non-null while an import is under way; onImportClick ignores clicks while it is set, and
     * runImport's finally clears it again.
     */
    private ImportWorker threadImportazione=null;
    /**
     * Log targets: after openLogStream exactly one of lf and ps is set, and logMessage writes to
     * whichever it is.
     */
    private ParserLogFrame lf;
    private java.io.PrintStream ps=null;
    /**
     * Code type selected in the category code-type combo before the latest change, kept so
     * refreshCategoriePredefinite can carry the chosen default category across to the new code
     * type; null until the first change.
     */
    private IDatiTipoCodice lastTipoCodiceCategoria22=null;
    /**
     * Formats detection percentages with one decimal and at least one integer digit, e.g. 87.46
     * becomes 87.5 and 0.04 becomes 0.0.
     */
    private DecimalFormat formatta = new DecimalFormat("#0.0");

    /**
     * Settings of the current import: set by executeImport, flagged by annullaTask, and reset to
     * null in runImport's finally after the result message, so a later cancel no longer touches a
     * finished run.
     */
    private ImportSettings additionalImportData=null;

    /**
     * Builds only the widgets: trenoBase, interfacciaOrario, testi and the collection model stay
     * null, so every handler that reads them needs the constructor taking a TrenoBase.
     */
    public RailMLImportDialog() {
        initComponents();
    }

    private CollezioneComboBoxModel collezioneListModel;

    public RailMLImportDialog(TrenoBase trenoBase) {
        this.trenoBase=trenoBase;
        // This dialog is passed to the factory here and handed back through
        // TimetableFactory.release(this) in close.
        interfacciaOrario= TimetableFactory.getInstance(trenoBase, this);

        // The bundle's VersioneProgramma string must equal the running program's version; a
        // mismatch or a missing bundle ends the whole JVM with status 0 before any widget exists.
        try {
            testi=ResourceBundle.getBundle("com.cymelia.railml.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) System.exit(0);
        }
        catch (MissingResourceException e) {
            System.exit(0);
        }

        // Must exist before initComponents, which installs it as the collection combo's model; its
        // no-selection entry carries the localized text for leaving the collection unset.
        collezioneListModel=CollezioneComboBoxModel.createWithNoSelection(
                interfacciaOrario.getGestoreCollezioni().getMapCollezioni().values(),
                testi.getString("RailMLImport.nonImpostareCollezione")
        );


        initComponents();
        // The periodicity list is filled after initComponents has created the combo and before
        // loadSettings, so a saved name can be reselected; names sort ignoring case, so 'b', 'A',
        // 'C' appear as A, b, C.
        jComboBoxPeriodicitaFamigliaPredefinita22.removeAllItems();
        Map<String,Integer> cicli=interfacciaOrario.getGestorePeriodicita().getMappaNomi();
        TreeSet<String> sortedPeriodicities=new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        sortedPeriodicities.addAll(cicli.keySet());
        for (String p : sortedPeriodicities) {
            jComboBoxPeriodicitaFamigliaPredefinita22.addItem(p);
        }
        // Order matters: texts replace the placeholder labels first, then populateComboBoxes fills
        // the code-type lists that loadSettings selects from.
        applyTexts();
        populateComboBoxes();
        // loadSettings restores the checkboxes through setSelected, which fires item events only
        // when the state actually changes; a box restored to its initial unselected state notifies
        // nobody, which is why the handlers below are called directly, with a null event they
        // never read.
        loadSettings();

        // sync the enabled state of the dependent controls
        onAutoTipoCodiceChanged(null);
        onForzaCategoriaChanged(null);
        onImportaFamiglieChanged(null);
        onForzaBeginEndFermateChanged(null);
    }

    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.ButtonGroup buttonGroup3;
    private javax.swing.ButtonGroup buttonGroup4;
    private javax.swing.ButtonGroup buttonGroup5;
    private javax.swing.ButtonGroup buttonGroup6;
    private javax.swing.JButton jButtonAnnulla;
    private javax.swing.JButton jButtonFileLog;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonSfogliaFile;
    private javax.swing.JCheckBox jCheckBoxAutoTipoCodice22;
    private javax.swing.JCheckBox jCheckBoxForzaBeginEndFermate22;
    private javax.swing.JCheckBox jCheckBoxForzaBeginEndTransiti22;
    private javax.swing.JCheckBox jCheckBoxForzaImportFamiglieSenzaPeriodicita22;
    private javax.swing.JCheckBox jCheckBoxForzaImportTreniSenzaCategoria22;
    private javax.swing.JCheckBox jCheckBoxImportaFamiglie22;
    private javax.swing.JCheckBox jCheckBoxImportaPeriodicita22;
    private javax.swing.JCheckBox jCheckBoxSkipTreniInattivi22;
    private javax.swing.JCheckBox jCheckBoxUsaFileLog;
    private javax.swing.JComboBox<String> jComboBoxCategoriaPredefinita22;
    private javax.swing.JComboBox jComboBoxCollezione;
    private javax.swing.JComboBox<String> jComboBoxPeriodicitaFamigliaPredefinita22;
    private javax.swing.JComboBox<String> jComboBoxTipoCodiceAbbrevation22;
    private javax.swing.JComboBox<String> jComboBoxTipoCodiceBinari22;
    private javax.swing.JComboBox<String> jComboBoxTipoCodiceCategorie22;
    private javax.swing.JComboBox<String> jComboBoxTipoCodiceOCP22;
    private javax.swing.JLabel jLabelCollezioni;
    private javax.swing.JLabel jLabelMaxPassInterpolati;
    private javax.swing.JLabel jLabelNomeFile;
    private javax.swing.JLabel jLabelTipoCodiceAbbrevation22;
    private javax.swing.JLabel jLabelTipoCodiceBinari22;
    private javax.swing.JLabel jLabelTipoCodiceCategorie22;
    private javax.swing.JLabel jLabelTipoCodiceOCP22;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JTextField jTextFieldMaxPassInt;
    private PlaceholderTextField placeHolderTextFieldFileLog;
    private PlaceholderTextField placeHolderTextFieldNomeFile;

    /**
     * Creates every widget, attaches each listener as a helper object built with this dialog, and
     * lays out the window; the placeholder texts set here are replaced by applyTexts, and the
     * constructor fills the combo boxes afterwards.
     */
    private void initComponents() {
        //Crea i gruppi dei bottoni
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        buttonGroup3 = new javax.swing.ButtonGroup();
        buttonGroup4 = new javax.swing.ButtonGroup();
        buttonGroup5 = new javax.swing.ButtonGroup();
        buttonGroup6 = new javax.swing.ButtonGroup();
        //Instanzia le variabili
        jButtonSfogliaFile = new javax.swing.JButton();
        placeHolderTextFieldNomeFile = new PlaceholderTextField();
        jLabelNomeFile = new javax.swing.JLabel();
        jButtonOK = new javax.swing.JButton();
        jButtonAnnulla = new javax.swing.JButton();
        jButtonFileLog = new javax.swing.JButton();
        placeHolderTextFieldFileLog = new PlaceholderTextField();
        jCheckBoxUsaFileLog = new javax.swing.JCheckBox();
        jPanel3 = new javax.swing.JPanel();
        jCheckBoxAutoTipoCodice22 = new javax.swing.JCheckBox();
        jComboBoxTipoCodiceOCP22 = new javax.swing.JComboBox<>();
        jComboBoxTipoCodiceAbbrevation22 = new javax.swing.JComboBox<>();
        jComboBoxTipoCodiceCategorie22 = new javax.swing.JComboBox<>();
        jLabelTipoCodiceOCP22 = new javax.swing.JLabel();
        jLabelTipoCodiceAbbrevation22 = new javax.swing.JLabel();
        jLabelTipoCodiceCategorie22 = new javax.swing.JLabel();
        jCheckBoxImportaPeriodicita22 = new javax.swing.JCheckBox();
        jCheckBoxImportaFamiglie22 = new javax.swing.JCheckBox();
        jCheckBoxForzaBeginEndFermate22 = new javax.swing.JCheckBox();
        jCheckBoxForzaBeginEndTransiti22 = new javax.swing.JCheckBox();
        jCheckBoxForzaImportTreniSenzaCategoria22 = new javax.swing.JCheckBox();
        jComboBoxCategoriaPredefinita22 = new javax.swing.JComboBox<>();
        jCheckBoxForzaImportFamiglieSenzaPeriodicita22 = new javax.swing.JCheckBox();
        jComboBoxPeriodicitaFamigliaPredefinita22 = new javax.swing.JComboBox<>();
        jCheckBoxSkipTreniInattivi22 = new javax.swing.JCheckBox();
        jComboBoxTipoCodiceBinari22 = new javax.swing.JComboBox<>();
        jLabelTipoCodiceBinari22 = new javax.swing.JLabel();
        jLabelMaxPassInterpolati = new javax.swing.JLabel();
        jTextFieldMaxPassInt = new javax.swing.JTextField();
        jComboBoxCollezione = new javax.swing.JComboBox();
        jLabelCollezioni = new javax.swing.JLabel();

        // Closing the window disposes it; the window listener registered just below is notified of
        // the closing as well.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // Not resizable, so the size computed by pack at the end of this method stays the window's
        // size.
        setResizable(false);

        this.addWindowListener(new WindowCloseHandler(this));

        jButtonSfogliaFile.setText("jButton1");
        jButtonSfogliaFile.addActionListener(new BrowseFileListener(this));


        jLabelNomeFile.setText("jLabel1");

        jButtonOK.setText("jButton2");

        jButtonOK.addActionListener(new ImportButtonListener(this));

        jButtonAnnulla.setText("jButton3");
        jButtonAnnulla.addActionListener(new CancelButtonListener(this));

        jButtonFileLog.setText("jButton4");
        jButtonFileLog.addActionListener(new BrowseLogFileListener(this));


        jCheckBoxUsaFileLog.setText("jCheckBox1");

        jCheckBoxAutoTipoCodice22.setText("jCheckBox8");

        jCheckBoxAutoTipoCodice22.addItemListener(new AutoTipoCodiceListener(this));


        jComboBoxTipoCodiceCategorie22.addActionListener(new TipoCodiceCategoriaListener(this));

        jLabelTipoCodiceOCP22.setText("jLabel3");

        jLabelTipoCodiceAbbrevation22.setText("jLabel4");

        jLabelTipoCodiceCategorie22.setText("jLabel5");

        jCheckBoxImportaPeriodicita22.setText("jCheckBox9");
        jCheckBoxImportaPeriodicita22.addActionListener(new ImportaPeriodicitaListener(this));


        jCheckBoxImportaFamiglie22.setText("jCheckBox11");

        jCheckBoxImportaFamiglie22.addItemListener(new ImportaFamiglieListener(this));

        jCheckBoxForzaBeginEndFermate22.setText("jCheckBox12");

        jCheckBoxForzaBeginEndFermate22.addItemListener(new ItemChangeHandler(this));

        jCheckBoxForzaBeginEndTransiti22.setText("jCheckBox13");




        jCheckBoxForzaImportTreniSenzaCategoria22.setText("jCheckBox16");

        jCheckBoxForzaImportTreniSenzaCategoria22.addItemListener(new ForzaCategoriaListener(this));




        jCheckBoxForzaImportFamiglieSenzaPeriodicita22.setText("jCheckBox1");

        jCheckBoxForzaImportFamiglieSenzaPeriodicita22.addItemListener(new PeriodicitaFamigliaListener(this));

        jCheckBoxSkipTreniInattivi22.setText("jCheckBox1");

        jLabelTipoCodiceBinari22.setText("jLabel5");





        jLabelMaxPassInterpolati.setText("max pass int");

        // Initial value only; loadSettings overwrites it with the saved text or the same default
        // of 20.
        jTextFieldMaxPassInt.setText("20");

        // GroupLayout needs every component placed on both axes: the horizontal group sets columns
        // and indentation, the vertical group sets row order, so a new control must be added to
        // both groups.
        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // Dependent options are indented 21 pixels under the box that controls them and the
        // default periodicity combo a further 21, giving 42; the four code-type combos share a
        // fixed width of 160 so their labels line up in one column.
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jCheckBoxForzaBeginEndFermate22)
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addComponent(jLabelMaxPassInterpolati)
                                                .addGap(18, 18, 18)
                                                .addComponent(jTextFieldMaxPassInt, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addComponent(jCheckBoxAutoTipoCodice22)
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                        .addComponent(jComboBoxTipoCodiceAbbrevation22, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 160, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jComboBoxTipoCodiceCategorie22, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 160, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jComboBoxTipoCodiceOCP22, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 160, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabelTipoCodiceAbbrevation22)
                                                        .addComponent(jLabelTipoCodiceCategorie22)
                                                        .addComponent(jLabelTipoCodiceOCP22)))
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addComponent(jComboBoxTipoCodiceBinari22, javax.swing.GroupLayout.PREFERRED_SIZE, 160, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jLabelTipoCodiceBinari22))
                                        .addComponent(jCheckBoxForzaImportTreniSenzaCategoria22)
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addComponent(jCheckBoxImportaPeriodicita22)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jCheckBoxSkipTreniInattivi22))
                                        .addComponent(jCheckBoxImportaFamiglie22)
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addGap(21, 21, 21)
                                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jCheckBoxForzaBeginEndTransiti22)
                                                        .addComponent(jComboBoxCategoriaPredefinita22, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jCheckBoxForzaImportFamiglieSenzaPeriodicita22)
                                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                                .addGap(21, 21, 21)
                                                                .addComponent(jComboBoxPeriodicitaFamigliaPredefinita22, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE)))))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Rows from top: auto code type, the four code-type combos each on one baseline with its
        // label, periodicity import with skip-inactive, family options with the default
        // periodicity, the category option with its default, the stop and transit options, and the
        // interpolated-passes field.
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jCheckBoxAutoTipoCodice22)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxTipoCodiceOCP22, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelTipoCodiceOCP22))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxTipoCodiceAbbrevation22, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelTipoCodiceAbbrevation22))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxTipoCodiceCategorie22, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelTipoCodiceCategorie22))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxTipoCodiceBinari22, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelTipoCodiceBinari22))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jCheckBoxImportaPeriodicita22)
                                        .addComponent(jCheckBoxSkipTreniInattivi22))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jCheckBoxImportaFamiglie22)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jCheckBoxForzaImportFamiglieSenzaPeriodicita22)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxPeriodicitaFamigliaPredefinita22, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jCheckBoxForzaImportTreniSenzaCategoria22)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxCategoriaPredefinita22, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jCheckBoxForzaBeginEndFermate22)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jCheckBoxForzaBeginEndTransiti22)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelMaxPassInterpolati)
                                        .addComponent(jTextFieldMaxPassInt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Installs the model built in the constructor before this method runs.
        jComboBoxCollezione.setModel(collezioneListModel);

        jLabelCollezioni.setText("jLabel1");

        // The content pane stacks the input-file row, the options panel, the collection row, the
        // log-file row and the OK and cancel buttons; the panel and the text fields stretch while
        // buttons keep their preferred width.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jPanel3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabelNomeFile)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(placeHolderTextFieldNomeFile, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonSfogliaFile))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jButtonOK)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButtonAnnulla))
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(jCheckBoxUsaFileLog)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(placeHolderTextFieldFileLog, javax.swing.GroupLayout.DEFAULT_SIZE, 158, Short.MAX_VALUE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonFileLog))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabelCollezioni)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jComboBoxCollezione, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonSfogliaFile)
                                        .addComponent(placeHolderTextFieldNomeFile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelNomeFile))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jPanel3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxCollezione, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelCollezioni))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonFileLog)
                                        .addComponent(placeHolderTextFieldFileLog, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jCheckBoxUsaFileLog))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonOK)
                                        .addComponent(jButtonAnnulla))
                                .addContainerGap())
        );




        // Sizes the frame to the layout's preferred sizes; the texts set later by applyTexts come
        // after this and no second pack follows.
        pack();
    }

    /**
     * Closing through the window does the same work as the cancel button: both go through close.
     */
    void onWindowClosing(WindowEvent evt) {
        close();
    }

    /**
     * Turns the selected description back into its code type; when one is found the
     * default-category list is rebuilt for it. The new type is remembered either way, so an
     * unknown description resets the memory to null and the next rebuild has no previous selection
     * to carry over.
     */
    void onTipoCodiceCategoriaChanged(ActionEvent evt) {
        IDatiTipoCodice newTipoCodice=interfacciaOrario.getAnagrafica().getRegistroTipiCodice().cercaPerDescrizione(
                jComboBoxTipoCodiceCategorie22.getSelectedItem().toString());
        if (newTipoCodice != null)
            refreshCategoriePredefinite(lastTipoCodiceCategoria22,newTipoCodice);
        lastTipoCodiceCategoria22=newTipoCodice;
    }

    /**
     * A click while a worker is set does nothing; the worker receives this dialog for both of its
     * constructor arguments.
     */
    void onImportClick(ActionEvent evt) {
        if (threadImportazione != null) return;
        threadImportazione=new ImportWorker(this,this);
        threadImportazione.start();
    }

    /**
     * The folder of the last chosen file is kept as a File under 'Directory' in the scenario map,
     * so the chooser reopens there; the filter offers .xml and .railml while the all-files filter
     * stays available.
     */
    void onBrowseFile(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setDialogTitle(testi.getString("RailMLImport.selezionaFile"));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileFilter(new SimpleFileFilter(".xml", ".railml"));
        if (trenoBase.getScenarioData(nomeModulo).get("Directory")!=null) {
            chooser.setCurrentDirectory((File) trenoBase.getScenarioData(nomeModulo).get("Directory"));
        }
        int returnVal = chooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            placeHolderTextFieldNomeFile.setText(chooser.getSelectedFile().getPath());
            trenoBase.getScenarioData(nomeModulo).put("Directory",chooser.getSelectedFile().getParentFile());
        }
    }

    /**
     * With automatic detection ticked the four code-type combos are disabled, because
     * buildImportParams then takes the detected types, or the first code type, instead of their
     * selection.
     */
    void onAutoTipoCodiceChanged(ItemEvent evt) {
        jComboBoxTipoCodiceOCP22.setEnabled(!jCheckBoxAutoTipoCodice22.isSelected());
        jComboBoxTipoCodiceAbbrevation22.setEnabled(!jCheckBoxAutoTipoCodice22.isSelected());
        jComboBoxTipoCodiceCategorie22.setEnabled(!jCheckBoxAutoTipoCodice22.isSelected());
        jComboBoxTipoCodiceBinari22.setEnabled(!jCheckBoxAutoTipoCodice22.isSelected());
    }

    /**
     * The default category combo is enabled only while the force-without-category box is ticked,
     * the same box that makes buildImportParams read it.
     */
    void onForzaCategoriaChanged(ItemEvent evt) {
        jComboBoxCategoriaPredefinita22.setEnabled(jCheckBoxForzaImportTreniSenzaCategoria22.isSelected());
    }

    /**
     * Enabled only when both the family import box and the force-without-periodicity box are
     * ticked, the same condition buildImportParams uses for importServices.
     */
    void onPeriodicitaFamigliaChanged(ItemEvent evt) {
        jComboBoxPeriodicitaFamigliaPredefinita22.setEnabled(jCheckBoxForzaImportFamiglieSenzaPeriodicita22.isSelected() && jCheckBoxImportaFamiglie22.isSelected());
    }

    /**
     * The periodicity combo is refreshed here too because its enabled state depends on this box,
     * and changing only this box fires nothing on the other one.
     */
    void onImportaFamiglieChanged(ItemEvent evt) {
        jCheckBoxForzaImportFamiglieSenzaPeriodicita22.setEnabled( jCheckBoxImportaFamiglie22.isSelected() );
        onPeriodicitaFamigliaChanged(null);
    }

    /**
     * The transit checkbox is enabled only while the stop checkbox is ticked.
     */
    void onForzaBeginEndFermateChanged(ItemEvent evt) {
        jCheckBoxForzaBeginEndTransiti22.setEnabled(jCheckBoxForzaBeginEndFermate22.isSelected());
    }

    void onCancelClick(ActionEvent evt) {
        close();
    }

    /**
     * The full path of the chosen file, not its folder, is stored under 'logDir';
     * JFileChooser.setCurrentDirectory uses the parent when given a file, so the chooser reopens
     * in that folder. On the first use it starts from '.', the working directory.
     */
    void onBrowseLogFile(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        String startDir=(String) trenoBase.getScenarioData(nomeModulo).getOrDefault("logDir",".");
        chooser.setCurrentDirectory(new File(startDir));
        chooser.setDialogTitle(testi.getString("RailMLImport.fileLog"));
        chooser.setAcceptAllFileFilterUsed(false);
        if (chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION) {
            placeHolderTextFieldFileLog.setText(chooser.getSelectedFile().toString());
            trenoBase.getScenarioData(nomeModulo).put("logDir", chooser.getSelectedFile().toString());

        }
    }

    /**
     * The skip-inactive box is enabled only while the periodicity import box is ticked.
     */
    final void onImportaPeriodicitaChanged(ActionEvent event) {
        jCheckBoxSkipTreniInattivi22.setEnabled(jCheckBoxImportaPeriodicita22.isSelected());
    }

    /**
     * Runs one import from start to end: checks the input file, opens the log, shows the busy
     * state and delegates to executeImport. The finally block runs on every exit, including the
     * early return for a bad file, where additionalImportData is still null and so no result
     * message appears.
     */
    final void runImport() {
        try {
            String nomeFile=placeHolderTextFieldNomeFile.getText().trim();
            // The path is trimmed first; an empty path, a missing file or an unreadable one stops
            // here with an error dialog, before any log is opened.
            if (nomeFile.isEmpty() || (!new File(nomeFile).exists()) || (!new File(nomeFile).canRead())) {
                Dialogs.showMessageWithType(this, testi.getString("RailMLImport.fileRailMLNonValido"),
                        testi.getString("RailMLImport.fileRailMLNonValidoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
            // The log target is chosen before executeImport, whose call to importFile receives
            // this dialog as its log.
            openLogStream();
            setInCaricamento(testi.getString("RailMLImport.importazioneInCorso"));
            setIndeterminate(true);
            setAnnullabile(false);
            if (!executeImport()) return;
        }
        finally {
            // Non-null means buildImportParams succeeded and importFile was called, whatever it
            // returned; the flag set by annullaTask picks the cancelled message over the completed
            // one, both formatted with counters.parziale as argument {0} and counters.totale as
            // {1}.
            if (additionalImportData != null) {
                if (additionalImportData.flag) // se bailout esterno
                    Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("RailMLImport.annullato"), additionalImportData.counters.parziale, additionalImportData.counters.totale), testi.getString("RailMLImport.annullatoTitolo"), Dialogs.INFORMATION_MESSAGE_TYPE);
                else
                    Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("RailMLImport.completato"), additionalImportData.counters.parziale,additionalImportData.counters.totale), testi.getString("RailMLImport.completatoTitolo"), Dialogs.INFORMATION_MESSAGE_TYPE);
                // Reset so a cancel after this point no longer flags a finished import and the
                // next run starts without old settings.
                additionalImportData = null;
            }
            sblocca();
            // Closed inside the finally block, so the file stream is closed on every exit path.
            if (ps!=null) ps.close();
            // Clearing the worker reference reopens the guard in onImportClick for the next
            // import.
            threadImportazione=null;
        }
    }

    @Override
    public void print() {

    }

    @Override
    public void save() {

    }

    /**
     * Shared by the cancel button and window closing. Cancellation is flagged through annullaTask
     * before settings are saved from the widgets, and the timetable interface is released before
     * the window is disposed.
     */
    @Override
    public void close() {
        super.closeTrenoFrame();
        annullaTask();
        saveSettings();
        TimetableFactory.release(this);
        dispose();
    }

    /**
     * No action is needed on a data refresh; the dialog reads its lists only while it is being
     * built.
     */
    @Override
    public void dataRefreshed(FiltroTreni f) {

    }

    @Override
    public void aggiornaBottoneSalva() {

    }

    /**
     * Without a log file, entries go to the log frame together with their source; a log file
     * receives only the message text, one line per entry, and the source is dropped.
     */
    protected void logMessage(String from, String message) {
        if (this.ps==null)
            this.lf.logEntry(from,message);
        else
            this.ps.println(message);
    }

    /** The import writes its log lines here, through logMessage. */
    @Override
    public void writeLog(String rulesID, String message) {
        logMessage(rulesID, message);
    }

    /**
     * If the log file cannot be created or opened, the log frame is used instead.
     */
    private void openLogFrame() {
        // Clearing ps keeps logMessage from writing to a stream left over from an earlier run.
        ps = null;
        lf = new ParserLogFrame();
    }

    /**
     * Picks the log target for one run: with the log-file box ticked, the trimmed path is created
     * if missing and opened for writing, and any failure to create, write or open falls back to a
     * new log frame. With the box unticked, a new frame is opened on each run.
     */
    private void openLogStream() {
        if (this.jCheckBoxUsaFileLog.isSelected()) {
            // scrivi su file
            File f=new File(placeHolderTextFieldFileLog.getText().trim());
            if (!f.exists()) {
                try {
                    f.createNewFile();
                    if (!f.canWrite()) { openLogFrame(); return; }
                }
                catch (IOException e) {
                    openLogFrame();
                    return;
                }
            }
            try {
                // FileOutputStream replaces any existing content, so each run's log starts empty;
                // output is buffered and reaches the file in full when runImport's finally closes
                // the stream.
                ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(f.getAbsoluteFile())));
                this.lf = null;
            }
            catch (IOException e) {
                openLogFrame();
                return;
            }
        }
        else {
            ps = null;
            lf = new ParserLogFrame();
        }
    }

    /**
     * Reads each option from the scenario map with a default for missing keys; boolean options are
     * cast directly, so they must be stored as Boolean, as saveSettings does. A missing code-type
     * entry defaults to the first name in the code-type registry, or null when it holds none.
     * setSelectedItem on a non-editable combo ignores a value not in its list, so a saved name
     * that no longer exists leaves the current selection.
     */
    private void loadSettings() {
        Map<String,Object> scenario = trenoBase.getScenarioData(nomeModulo);
        WindowPlacement.restoreWindowState(this,scenario);

        jCheckBoxAutoTipoCodice22.setSelected( (Boolean) scenario.getOrDefault("autoTipoCodice22",true));

        jComboBoxTipoCodiceOCP22.setSelectedItem(scenario.getOrDefault("TipoCodiceOCP22",interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getMappaNomi().isEmpty()?null:interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
        jComboBoxTipoCodiceAbbrevation22.setSelectedItem(scenario.getOrDefault("TipoCodiceAbbrevation22",interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getMappaNomi().isEmpty()?null:interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
        jComboBoxTipoCodiceCategorie22.setSelectedItem(scenario.getOrDefault("TipoCodiceCategorie22",interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getMappaNomi().isEmpty()?null:interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
        jComboBoxTipoCodiceBinari22.setSelectedItem(scenario.getOrDefault("TipoCodiceBinari22",interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getMappaNomi().isEmpty()?null:interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
        jCheckBoxImportaPeriodicita22.setSelected((Boolean)scenario.getOrDefault("ImportaPeriodicita22",true));
        jCheckBoxSkipTreniInattivi22.setSelected((Boolean)scenario.getOrDefault("SkipTreniInattivi22",true));
        jCheckBoxForzaImportTreniSenzaCategoria22.setSelected((Boolean)scenario.getOrDefault("ForzaImportTreniSenzaCategoria22",true));
        jTextFieldMaxPassInt.setText((String)scenario.getOrDefault("MaxPassaggiInterpolati","20"));

        // Restored after the category code-type combo, whose selection decides which descriptions
        // the default-category list holds; a saved description absent from that list is ignored.
        if (scenario.containsKey("CategoriaPredefinita22")) {
            jComboBoxCategoriaPredefinita22.setSelectedItem(scenario.get("CategoriaPredefinita22"));
        }
        if (scenario.containsKey("PeriodicitaFamigliaPredefinita22")) {
            jComboBoxPeriodicitaFamigliaPredefinita22.setSelectedItem(scenario.get("PeriodicitaFamigliaPredefinita22"));
        }
        jCheckBoxImportaFamiglie22.setSelected((Boolean)scenario.getOrDefault("ImportaFamiglie22",true));

        jCheckBoxForzaBeginEndFermate22.setSelected((Boolean)scenario.getOrDefault("ForzaBeginEndFermate22",true));

        jCheckBoxForzaBeginEndTransiti22.setSelected((Boolean)scenario.getOrDefault("ForzaBeginEndTransiti22",true));

        jCheckBoxForzaImportFamiglieSenzaPeriodicita22.setSelected((Boolean)scenario.getOrDefault("ForzaImportFamiglieSenzaPeriodicita22",true));

    }

    /**
     * Writes every option back under the keys loadSettings reads; combo selections are stored as
     * the selected item, a description string or null, and the passes field as raw text that is
     * checked only when an import runs.
     */
    private void saveSettings() {
        Map<String,Object> scenario = trenoBase.getScenarioData(nomeModulo);
        WindowPlacement.saveWindowState(this,scenario);

        scenario.put("autoTipoCodice22",this.jCheckBoxAutoTipoCodice22.isSelected());

        scenario.put("TipoCodiceOCP22",this.jComboBoxTipoCodiceOCP22.getSelectedItem());
        scenario.put("TipoCodiceAbbrevation22",this.jComboBoxTipoCodiceAbbrevation22.getSelectedItem());
        scenario.put("TipoCodiceCategorie22",this.jComboBoxTipoCodiceCategorie22.getSelectedItem());
        scenario.put("TipoCodiceBinari22",this.jComboBoxTipoCodiceBinari22.getSelectedItem());

        scenario.put("ImportaPeriodicita22", jCheckBoxImportaPeriodicita22.isSelected());
        scenario.put("SkipTreniInattivi22",this.jCheckBoxSkipTreniInattivi22.isSelected());

        scenario.put("ForzaImportTreniSenzaCategoria22",this.jCheckBoxForzaImportTreniSenzaCategoria22.isSelected());
        scenario.put("MaxPassaggiInterpolati",this.jTextFieldMaxPassInt.getText());
        scenario.put("CategoriaPredefinita22",this.jComboBoxCategoriaPredefinita22.getSelectedItem());

        scenario.put("PeriodicitaFamigliaPredefinita22",this.jComboBoxPeriodicitaFamigliaPredefinita22.getSelectedItem());

        scenario.put("ImportaFamiglie22",this.jCheckBoxImportaFamiglie22.isSelected());
        scenario.put("ForzaBeginEndFermate22",this.jCheckBoxForzaBeginEndFermate22.isSelected());
        scenario.put("ForzaBeginEndTransiti22",this.jCheckBoxForzaBeginEndTransiti22.isSelected());
        scenario.put("ForzaImportFamiglieSenzaPeriodicita22",this.jCheckBoxForzaImportFamiglieSenzaPeriodicita22.isSelected());
    }

    /**
     * Every key must exist in the bundle, since ResourceBundle.getString throws
     * MissingResourceException for a missing one and nothing here catches it; the title key is
     * nomeModulo followed by '.titolo'.
     */
    private void applyTexts() {
        this.setTitle(testi.getString(nomeModulo+".titolo"));
        jLabelNomeFile.setText(testi.getString("RailMLImport.nomeFile"));
        placeHolderTextFieldNomeFile.setPlaceholder(testi.getString("RailMLImport.nomeFile"));
        jButtonSfogliaFile.setText(testi.getString("RailMLImport.sfoglia"));
        jButtonOK.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        jCheckBoxUsaFileLog.setText(testi.getString("RailMLImport.usaFileLog"));
        placeHolderTextFieldFileLog.setPlaceholder(testi.getString("RailMLImport.fileLog"));
        jButtonFileLog.setText(testi.getString("RailMLImport.sfogliaFileLog"));

        jCheckBoxAutoTipoCodice22.setText(testi.getString("RailMLImport.selezioneAutomaticaTipoCodice22"));
        jCheckBoxForzaBeginEndFermate22.setText(testi.getString("RailMLImport.forzaInizioFineFermate22"));
        jCheckBoxForzaBeginEndTransiti22.setText(testi.getString("RailMLImport.forzaInizioFineTransiti22"));
        jCheckBoxForzaImportTreniSenzaCategoria22.setText(testi.getString("RailMLImport.forzaImportazioneTreniSenzaCategoria22"));
        jCheckBoxImportaFamiglie22.setText(testi.getString("RailMLImport.importaFamiglie22"));
        jCheckBoxImportaPeriodicita22.setText(testi.getString("RailMLImport.importaPeriodicita22"));
        jCheckBoxSkipTreniInattivi22.setText(testi.getString("RailMLImport.skipTreniInattivi22"));

        jLabelTipoCodiceAbbrevation22.setText(testi.getString("RailMLImport.tipoCodiceAbbrevation22"));
        jLabelTipoCodiceCategorie22.setText(testi.getString("RailMLImport.tipoCodiceCategorie22"));
        jLabelTipoCodiceOCP22.setText(testi.getString("RailMLImport.tipoCodiceOCP22"));
        jLabelTipoCodiceBinari22.setText(testi.getString("RailMLImport.tipoCodiceBinari22"));
        jCheckBoxForzaImportFamiglieSenzaPeriodicita22.setText(testi.getString("RailMLImport.forzaImportazioneFamigliaSenzaPeriodicita22"));

        this.jLabelMaxPassInterpolati.setText(testi.getString("RailMLImport.maxPassaggiInterpolati"));

        this.jLabelCollezioni.setText(testi.getString("RailMLImport.collezioni"));
    }

    /**
     * Fills the four code-type combos in the order of getTipiCodice(), which the resolve methods
     * rely on when they turn a combo index back into a code type. For each code type it also
     * builds the description-to-ID map over every category, leaving out categories that have no
     * description for that type.
     */
    private void populateComboBoxes() {
        jComboBoxTipoCodiceOCP22.removeAllItems();
        jComboBoxTipoCodiceAbbrevation22.removeAllItems();
        jComboBoxTipoCodiceCategorie22.removeAllItems();
        jComboBoxTipoCodiceBinari22.removeAllItems();
        for (IDatiTipoCodice tipoCodice : interfacciaOrario.getAnagrafica().getTipiCodice()) {
            // The map for a code type is stored before its description is added to any combo;
            // Swing selects the first item added to an empty combo and fires an action event, so a
            // listener reacting to it already finds the categories.
            mapDescrizioneCategorie.put(tipoCodice,new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER));
            for (IDatiCategoriaTreno categoria : interfacciaOrario.getAnagrafica().getCategorieTreno().getLista()) {
                String nomeCateg=categoria.getDescrizione(tipoCodice);
                if (nomeCateg != null)
                    mapDescrizioneCategorie.get(tipoCodice).put(nomeCateg,categoria.getID());
            }
            jComboBoxTipoCodiceOCP22.addItem(tipoCodice.getDescrizione());
            jComboBoxTipoCodiceAbbrevation22.addItem(tipoCodice.getDescrizione());
            jComboBoxTipoCodiceCategorie22.addItem(tipoCodice.getDescrizione());
            jComboBoxTipoCodiceBinari22.addItem(tipoCodice.getDescrizione());
        }
    }

    /**
     * Rebuilds the default-category list for newTipoCodice and keeps the same category selected
     * when it can. Example: under the old type, category 7 shows as 'IC' and is selected; ID 7 is
     * read from the old type's map, the list is refilled with the new type's descriptions in
     * case-insensitive order, and category 7's description under the new type, say 'InterCity', is
     * selected. With no description there, the first item added stays selected.
     */
    private void refreshCategoriePredefinite(IDatiTipoCodice oldTipoCodice, IDatiTipoCodice newTipoCodice) {
        // Se c'è l'elemento con cui cambiare ricava l'elemento da cui è partito (se ce n'era uno)
        if (jComboBoxTipoCodiceCategorie22.getSelectedItem()==null) return;
        Integer oldCategID=null;
        // No old type, as on the first change, or no old selection means there is nothing to carry
        // over.
        if (oldTipoCodice!=null && jComboBoxCategoriaPredefinita22.getSelectedItem()!=null)
            oldCategID=mapDescrizioneCategorie.get(oldTipoCodice).get((String)jComboBoxCategoriaPredefinita22.getSelectedItem());
        // Ricarica l'elenco
        jComboBoxCategoriaPredefinita22.removeAllItems();
        for (String s : mapDescrizioneCategorie.get(newTipoCodice).keySet())
            jComboBoxCategoriaPredefinita22.addItem(s);
        // Riseleziona quello corrispondente
        if (oldCategID!=null) {
            String descrizioneAdattata=interfacciaOrario.getAnagrafica().getCategorieTreno().getByID(oldCategID).getDescrizione(newTipoCodice);
            if (descrizioneAdattata != null)
                this.jComboBoxCategoriaPredefinita22.setSelectedItem(descrizioneAdattata);
        }
    }

    /**
     * Gathers the checkbox values into a new ImportSettings, pre-scans the file, asks for a
     * timetable period and a confirmation of the detected code types, and resolves the default
     * category and periodicity IDs. It returns null after an error dialog, a failed scan or a
     * refusal by the user; executeImport then stops and runImport shows no result message.
     */
    private ImportSettings buildImportParams() {
        ImportSettings p=new ImportSettings(this);

        // Checkbox to field mapping as the import receives it: stop forcing to includeStops,
        // transit forcing to includeServices, family import to includeTransits, periodicity import
        // to importTrains, skip-inactive to importStations; the three fields below are always
        // false here.
        p.includeStops=jCheckBoxForzaBeginEndFermate22.isSelected();
        p.includeServices =jCheckBoxForzaBeginEndTransiti22.isSelected();

        p.file = new File(placeHolderTextFieldNomeFile.getText().trim());
        p.includeTransits = jCheckBoxImportaFamiglie22.isSelected();
        p.importTrains = jCheckBoxImportaPeriodicita22.isSelected();
        p.importStations = jCheckBoxSkipTreniInattivi22.isSelected();
        p.includeDepartures=false;
        p.includeArrivals=false;
        p.overwriteExisting=false;

        p.parent=this;
        p.trenoBase = trenoBase;
        // Starts uncancelled; annullaTask is what sets it.
        p.flag=false;

        p.dataCollection=collezioneListModel.getSelectedCollezione();

        setMessaggio(testi.getString("RailMLImport.scansione"));
        // Pre-scan of the file, passing the periodicity-import choice along; a null summary means
        // the scan failed and the import stops after the error dialog.
        TimetableSummary debuggg = TimetableXmlHandler.parse(this.interfacciaOrario,p.file,p.importTrains);
        if (debuggg == null) {
            Dialogs.showMessageWithType(this,testi.getString("RailMLImport.scanNonRiuscito"),
                    testi.getString("RailMLImport.scanNonRiuscitoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return null;
        }
        // With zero or one period no question is asked and p.label stays unset; with two or more
        // the user picks one, and when the dialog returns with timetablePeriod still null the
        // import is cancelled.
        if (debuggg.periods.size()>1) {
            // Deve chiedere quale periodo adottare, quindi apre un dialog
            TimetablePeriodDialog2 dialogo = new TimetablePeriodDialog2(this,true,debuggg.periods.values(),testi,trenoBase);
            dialogo.setVisible(true);
            // Recupera il periodo scelto
            if (dialogo.timetablePeriod==null) return null;
            p.label=dialogo.timetablePeriod;
        }

        if (jCheckBoxAutoTipoCodice22.isSelected()) {
            // Controlla se sono stati determinati i tipi codice, ed in caso sennò usa il primo definito sul database
            if (debuggg.ocpCodeType == null) debuggg.ocpCodeType = interfacciaOrario.getAnagrafica().getTipiCodice().get(0);
            if (debuggg.categoryType == null) debuggg.categoryType = interfacciaOrario.getAnagrafica().getTipiCodice().get(0);
            if (debuggg.ocpNameType == null) debuggg.ocpNameType = interfacciaOrario.getAnagrafica().getTipiCodice().get(0);
            if (debuggg.trackType == null) debuggg.trackType = interfacciaOrario.getAnagrafica().getTipiCodice().get(0);
            // Mostra dialog che chiedi conferma del tipo codice rilevato, con la possibilità di annullare l'import

            if ((debuggg.ocpNameType!=null) && (debuggg.ocpCodeType!=null) && (debuggg.categoryType!=null) && (debuggg.trackType != null)) {
                String tipi1=debuggg.ocpNameType.getDescrizione();
                String tipi2=debuggg.ocpCodeType.getDescrizione();
                String tipi3=debuggg.categoryType.getDescrizione();
                String tipi4=debuggg.trackType.getDescrizione();

                // The four code-type descriptions fill arguments {0} to {3} and their four
                // percentages {4} to {7}; any answer other than yes cancels the import.
                int response=Dialogs.askChoiceWithOptions(this, MessageFormat.format(testi.getString("RailMLImport.tipiCodiceRiconosciuti22"),tipi1,tipi2,tipi3,tipi4,formatta.format(debuggg.ocpNamePercent),formatta.format(debuggg.ocpCodePercent),formatta.format(debuggg.categoryPercent),formatta.format(debuggg.trackPercent)), testi.getString("RailMLImport.tipiCodiceRiconosciutiTitolo22"), Dialogs.YES_NO_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE);

                if (response != Dialogs.YES_RESULT) return null;
            }
        }
        else {
            // Null here makes each resolve method below use its combo's selected index instead of
            // the detection results.
            debuggg=null; // tell I'm not usin autodetected type codes
        }


        // Assignment: the secondary slot takes the detected OCP code type, the tertiary slot the
        // category type, the primary slot the OCP name type and the quaternary slot the track
        // type.
        p.secondaryCodeType = resolveTipoCodiceAbbrevation(debuggg);
        p.tertiaryCodeType = resolveTipoCodiceCategorie(debuggg);
        p.primaryCodeType = resolveTipoCodiceOCP(debuggg);
        p.quaternaryCodeType = resolveTipoCodiceBinari(debuggg);



        p.importRoutes =jCheckBoxForzaImportTreniSenzaCategoria22.isSelected();
        if (p.importRoutes) {
            // The default category's ID is looked up under the code type chosen in the category
            // code-type combo, even with detection ticked, because the default-category list was
            // filled for that combo's type.
            IDatiTipoCodice selectedCategoriaTipoCodice=interfacciaOrario.getAnagrafica().getRegistroTipiCodice().cercaPerDescrizione(
                    (String)jComboBoxTipoCodiceCategorie22.getSelectedItem());
            if (jComboBoxCategoriaPredefinita22.getSelectedItem()==null) {
                // show error and abort - this has to be assigned
                Dialogs.showMessageWithType(this,testi.getString("RailMLImport.categoriaNulla"),
                        testi.getString("RailMLImport.categoriaNullaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                return null;
            }
            // A description missing from the map gives a null startIndex through getOrDefault
            // rather than an error.
            p.startIndex =this.mapDescrizioneCategorie.get(selectedCategoriaTipoCodice).getOrDefault((String)(jComboBoxCategoriaPredefinita22.getSelectedItem()),null);
        }
        // Same condition that enables the default periodicity combo in
        // onPeriodicitaFamigliaChanged.
        p.importServices =this.jCheckBoxForzaImportFamiglieSenzaPeriodicita22.isSelected() && this.jCheckBoxImportaFamiglie22.isSelected();
        if (p.importServices) {
            if (jComboBoxPeriodicitaFamigliaPredefinita22.getSelectedItem()==null) {
                // show error and abort - this has to be assigned
                Dialogs.showMessageWithType(this,testi.getString("RailMLImport.periodicitaFamigliaNulla"),
                        testi.getString("RailMLImport.periodicitaFamigliaNullaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                return null;
            }
            // The periodicity name becomes its ID through the same name map the combo was filled
            // from in the constructor.
            p.endIndex =interfacciaOrario.getGestorePeriodicita().getMappaNomi().get((String)jComboBoxPeriodicitaFamigliaPredefinita22.getSelectedItem());
        }
        return(p);
    }

    /**
     * Each resolve method returns the detected type when a summary is passed, otherwise the code
     * type at the combo's selected index in getTipiCodice(); index and list line up because
     * populateComboBoxes added the descriptions in that list's order.
     */
    private IDatiTipoCodice resolveTipoCodiceAbbrevation(TimetableSummary useAutodetectedFields) {
        if (useAutodetectedFields != null) return useAutodetectedFields.ocpCodeType;
        return interfacciaOrario.getAnagrafica().getTipiCodice().get(jComboBoxTipoCodiceAbbrevation22.getSelectedIndex());
    }

    private IDatiTipoCodice resolveTipoCodiceCategorie(TimetableSummary useAutodetectedFields) {
        if (useAutodetectedFields != null) return useAutodetectedFields.categoryType;
        return (interfacciaOrario.getAnagrafica().getTipiCodice().get(jComboBoxTipoCodiceCategorie22.getSelectedIndex()));
    }

    private IDatiTipoCodice resolveTipoCodiceOCP(TimetableSummary useAutodetectedFields) {
        if (useAutodetectedFields != null) return useAutodetectedFields.ocpNameType;
        return (interfacciaOrario.getAnagrafica().getTipiCodice().get(jComboBoxTipoCodiceOCP22.getSelectedIndex()));
    }

    private IDatiTipoCodice resolveTipoCodiceBinari(TimetableSummary useAutodetectedFields) {
        if (useAutodetectedFields != null) return useAutodetectedFields.trackType;
        return (interfacciaOrario.getAnagrafica().getTipiCodice().get(jComboBoxTipoCodiceBinari22.getSelectedIndex()));
    }

    /**
     * Parses the interpolated-passes field first, so a non-numeric value such as 'abc' or an empty
     * field stops the run with an error before the file is scanned. Returns false on that error or
     * when buildImportParams gives null, otherwise whatever importFile returns.
     */
    private boolean executeImport() {
        int maxPassInt;

        try {
            maxPassInt=Integer.parseInt(jTextFieldMaxPassInt.getText());
        }
        catch (NumberFormatException e) {
            Dialogs.showMessageWithType(this,testi.getString("RailMLImport.numeroPassaggiInterpolatiNonValido"),testi.getString("RailMLImport.errore"),Dialogs.ERROR_MESSAGE_TYPE);
            return false;
        }

        // Stored in the field before the import starts, so annullaTask can flag it while
        // importFile runs and runImport's finally can report its counters.
        this.additionalImportData =this.buildImportParams();
        if (additionalImportData == null) return false;

        this.setMessaggio(testi.getString("RailMLImport.importazione"));
        return RailMLImportHandler.importFile(this.interfacciaOrario, this.additionalImportData,maxPassInt, this);
    }

    /**
     * Besides the base cancellation, flags the settings of a running import, and runImport's
     * finally then shows the cancelled message; between runs additionalImportData is null and only
     * the base call takes effect.
     */
    @Override
    public void annullaTask() {
        super.annullaTask();
        if (additionalImportData != null) additionalImportData.flag =true;
    }
}
