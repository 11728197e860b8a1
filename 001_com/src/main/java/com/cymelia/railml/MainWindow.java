/*
 * Swing window that gathers options for importing a RailML timetable file, in one of two option
 * sets chosen by radio buttons, and runs the import. The constructor loads the texts, fills the
 * code-type, category and periodicity combos, restores saved settings from the scenario data map
 * and syncs which controls are enabled. Pressing OK starts a PlannerThread. runImport checks the
 * file, opens the log target, builds a parameter object with collectParams10 or collectParams22
 * (both scan the file and may ask the user to pick a period or confirm), then passes it to the
 * matching importer. annullaTask raises cancel flags on those objects, and runImport's finally
 * block reports the outcome, clears them and closes the log.
 */
package com.cymelia.railml;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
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

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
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

/**
 * Importazione da formato standard RailML.
 */
public class MainWindow extends BaseFrame implements AscoltatoreDati, DocumentHandle, ImportLog
{

    /**
     * Key for the settings map that trenoBase.getScenarioData returns. loadSettings, saveSettings
     * and both browse dialogs read and write this one map, so a value stored by one of them is
     * seen by the others.
     */
    private static final String nomeModulo = "RailMLImport";

    /**
     * Set only by the rules constructor. It supplies the scenario data map and is copied into each
     * parameter object as rules.
     */
    private TrenoBase trenoBase;
    /**
     * Obtained from TimetableFactory with this window as the key and handed back with
     * TimetableFactory.release(this) in close. Every lookup of code types, categories,
     * periodicities and collections goes through it.
     */
    private InterfacciaOrario interfacciaOrario;
    /**
     * Bundle for every label, placeholder and dialog text. It is loaded in the constructor before
     * initComponents' placeholders are replaced by applyTexts.
     */
    private ResourceBundle testi;

    /**
     * Created before initComponents because initComponents installs it on the collection combo.
     * Its selected collection is copied into each parameter object as dataCollection.
     */
    private CollezioneComboBoxModel collezioneComboBoxModel;

    // tabella di corrispondenza categoria treno-codici
    private HashMap<IDatiTipoCodice, TreeMap<String, Integer>> mapDescrizioneCategorie = new HashMap<>();

    /**
     * Holds the import thread while a run is in progress, so startImport ignores further OK
     * clicks. It is reset to null only in runImport's finally block.
     */
    private PlannerThread threadImportazione = null;
    /**
     * Window that receives messages when no log file is open. openLogStream builds a new one for
     * every run that does not write to a file and sets it to null when a file is used.
     */
    private ParserLogFrame log;
    private PrintStream logStream = null;  // se != null, scrivi su file

    /**
     * Code type for which the 1.0 category combo was last filled. updateCategorieCombo10 uses it
     * to find the ID of the category shown before the refill. It starts null, so the first fill
     * has no selection to carry over.
     */
    private IDatiTipoCodice ultimoTipoCodiceCategoria10 = null;
    /**
     * Same role as the previous field, for the 2.x category combo and updateCategorieCombo22.
     */
    private IDatiTipoCodice ultimoTipoCodiceCategoria22 = null;

    // formattatore di float con una cifra decimale
    private DecimalFormat floatFormatter = new DecimalFormat("#0.0");

    // struttura per i parametri di import RailML
    private SearchPanelState params10 = null;
    /**
     * Both parameter objects exist only during one import. importRailML10/22 assign them,
     * annullaTask sets their cancel flags, and runImport's finally block reads their counts for
     * the summary and then sets them back to null.
     */
    private SearchFormState params22 = null;


    /**
     * Builds the components only. No texts, combo contents or settings are loaded, and
     * collezioneComboBoxModel is still null when initComponents installs it on the collection
     * combo.
     */
    public MainWindow()
    {
        initComponents();
    }


    /**
     * Order matters: the timetable interface and texts must exist before the collection model, the
     * model before initComponents, and the combos must be filled before loadSettings can select
     * saved values in them.
     */
    public MainWindow(TrenoBase rules)
    {
        trenoBase = rules;
        // Paired with TimetableFactory.release(this) in close, so each window returns the instance
        // it obtained.
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

        try
        {
            // The bundle must exist and its VersioneProgramma must equal
            // TrenoMain.versioneProgramma. Otherwise, and also when the bundle is missing, the
            // whole process ends with status 0 before any window appears.
            testi = ResourceBundle.getBundle("com.cymelia.railml.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        }
        catch (MissingResourceException e)
        {
            System.exit(0);
        }

        // The list holds every collection plus an entry for no selection, labelled by the
        // nonImpostareCollezione text.
        collezioneComboBoxModel = CollezioneComboBoxModel.createWithNoSelection(interfacciaOrario.getCollectionData().getCollections().values(),
                                                                                testi.getString("RailMLImport.nonImpostareCollezione"));

        // disegna i componenti
        initComponents();


        // riempi la lista delle periodicità per l'importazione RailML
        jComboBoxPeriodicitaFamigliaPredefinita22.removeAllItems();
        // Maps each periodicity's full name to its ID. collectParams10/22 later read the ID back
        // using the name selected in the default-periodicity combo.
        Map<String, Integer> m = interfacciaOrario.getPeriodicities().getFullNameIds();

        // Sorts the names without regard to case for display. Names that differ only in case
        // collapse into one entry; for example "Daily" and "daily" yield a single item.
        TreeSet<String> mk = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        mk.addAll(m.keySet());

        // Both default-periodicity combos receive the same sorted list. The 1.0 combo is not
        // cleared first because initComponents leaves it empty.
        for (String n : mk)
        {
            jComboBoxPeriodicitaFamigliaPredefinita10.addItem(n);
            jComboBoxPeriodicitaFamigliaPredefinita22.addItem(n);
        }

        // Texts come first, then the code-type combos, whose selection changes refill the category
        // combos, and then loadSettings restores saved choices into the filled lists.
        applyTexts();
        fillTipoCodiciCombos();
        loadSettings();
        // Each handler reads only component state and ignores its event, so passing null works.
        // The calls are needed because setSelected fires item events only when the state actually
        // changes, so a saved value equal to the initial one would otherwise leave the card or the
        // enabled states out of sync.
        onRailML10Changed((ItemEvent) null);
        onRailML22Changed((ItemEvent) null);
        onAutoTipoCodice10Changed((ItemEvent) null);
        onAutoTipoCodice22Changed((ItemEvent) null);
        onFiltraSource22Changed((ItemEvent) null);
        onFiltraSource10Changed((ItemEvent) null);
        updateCategoria10Enabled(null);
        onForzaCategoria22Changed((ItemEvent) null);
        onImportaFamiglie10Changed(null);
        onImportaFamiglie22Changed(null);
        updateBeginEndTransiti10(null);
        updateBeginEndTransiti22(null);
    }


    // <editor-fold defaultstate="collapsed" desc="Codice generato dal GUI Builder">
    // posiziona i componenti nel frame
    private void initComponents()
    {
        // Radio groups: 1 chooses the format, 2 and 3 the 1.0 train-number and section choices, 6
        // the 1.0 track choice, 4 the 2.x train number (three buttons), 5 the 2.x section choice
        // and 7 the 2.x formation speed. Within a group, selecting one button clears the others.
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        buttonGroup3 = new javax.swing.ButtonGroup();
        buttonGroup4 = new javax.swing.ButtonGroup();
        buttonGroup5 = new javax.swing.ButtonGroup();
        buttonGroup6 = new javax.swing.ButtonGroup();
        buttonGroup7 = new javax.swing.ButtonGroup();
        jButtonSfogliaFile = new javax.swing.JButton();
        placeHolderTextFieldNomeFile = new PlaceholderTextField();
        jLabelNomeFile = new javax.swing.JLabel();
        jRadioButtonRailML10 = new javax.swing.JRadioButton();
        jRadioButtonRailML22 = new javax.swing.JRadioButton();
        jButtonOK = new javax.swing.JButton();
        jButtonAnnulla = new javax.swing.JButton();
        jButtonFileLog = new javax.swing.JButton();
        placeHolderTextFieldFileLog = new PlaceholderTextField();
        jCheckBoxUsaFileLog = new javax.swing.JCheckBox();
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jComboBoxTipoCodice10 = new javax.swing.JComboBox<>();
        jLabelTipoCodice10 = new javax.swing.JLabel();
        jCheckBoxImportaPeriodicita10 = new javax.swing.JCheckBox();
        jRadioButtonNumeroTrenoDaID10 = new javax.swing.JRadioButton();
        jRadioButtonNomeArcoDaSectionID10 = new javax.swing.JRadioButton();
        jRadioButtonNumeroTrenoDaTrainNumber10 = new javax.swing.JRadioButton();
        jRadioButtonNomeLineaDaSectionID10 = new javax.swing.JRadioButton();
        jCheckBoxImportaFamiglie10 = new javax.swing.JCheckBox();
        jCheckBoxForzaBeginEndFermate10 = new javax.swing.JCheckBox();
        jCheckBoxForzaBeginEndTransiti10 = new javax.swing.JCheckBox();
        jCheckBoxFiltraPerSource10 = new javax.swing.JCheckBox();
        jComboBoxSource10 = new javax.swing.JComboBox<>();
        jCheckBoxAutoTipoCodice10 = new javax.swing.JCheckBox();
        jCheckBoxForzaImportTreniSenzaCategoria10 = new javax.swing.JCheckBox();
        jComboBoxCategoriaPredefinita10 = new javax.swing.JComboBox<>();
        jCheckBoxForzaImportFamiglieSenzaPeriodicita10 = new javax.swing.JCheckBox();
        jComboBoxPeriodicitaFamigliaPredefinita10 = new javax.swing.JComboBox<>();
        jRadioButtonNomeBinarioDaTrackID10 = new javax.swing.JRadioButton();
        jRadioButtonNomeBinarioDaTrackInfo10 = new javax.swing.JRadioButton();
        jPanel3 = new javax.swing.JPanel();
        jCheckBoxAutoTipoCodice22 = new javax.swing.JCheckBox();
        jComboBoxTipoCodiceOCP22 = new javax.swing.JComboBox<>();
        jComboBoxTipoCodiceAbbrevation22 = new javax.swing.JComboBox<>();
        jComboBoxTipoCodiceCategorie22 = new javax.swing.JComboBox<>();
        jLabelTipoCodiceOCP22 = new javax.swing.JLabel();
        jLabelTipoCodiceAbbrevation22 = new javax.swing.JLabel();
        jLabelTipoCodiceCategorie22 = new javax.swing.JLabel();
        jCheckBoxImportaPeriodicita22 = new javax.swing.JCheckBox();
        jRadioButtonNumeroTrenoDaID22 = new javax.swing.JRadioButton();
        jRadioButtonNumeroTrenoDaTrainNumber22 = new javax.swing.JRadioButton();
        jRadioButtonNomeArcoDaSection22 = new javax.swing.JRadioButton();
        jRadioButtonNomeLineaDaSection22 = new javax.swing.JRadioButton();
        jCheckBoxImportaFamiglie22 = new javax.swing.JCheckBox();
        jCheckBoxForzaBeginEndFermate22 = new javax.swing.JCheckBox();
        jCheckBoxForzaBeginEndTransiti22 = new javax.swing.JCheckBox();
        jCheckBoxUsaNumeriTrenoAddizionali22 = new javax.swing.JCheckBox();
        jCheckBoxFiltraPerSource22 = new javax.swing.JCheckBox();
        jComboBoxSource22 = new javax.swing.JComboBox<>();
        jCheckBoxForzaImportTreniSenzaCategoria22 = new javax.swing.JCheckBox();
        jComboBoxCategoriaPredefinita22 = new javax.swing.JComboBox<>();
        jCheckBoxForzaImportFamiglieSenzaPeriodicita22 = new javax.swing.JCheckBox();
        jComboBoxPeriodicitaFamigliaPredefinita22 = new javax.swing.JComboBox<>();
        jCheckBoxSkipTreniInattivi22 = new javax.swing.JCheckBox();
        jComboBoxTipoCodiceBinari22 = new javax.swing.JComboBox<>();
        jLabelTipoCodiceBinari22 = new javax.swing.JLabel();
        jLabelMaxPassInterpolati = new javax.swing.JLabel();
        jTextFieldMaxPassInt = new javax.swing.JTextField();
        jRadioButtonNumeroTrenoDaTrainPartNumber22 = new javax.swing.JRadioButton();
        jRadioButtonFormationSpeedComposizione22 = new javax.swing.JRadioButton();
        jRadioButtonFormationSpeedArco22 = new javax.swing.JRadioButton();
        jComboBoxCollezione = new javax.swing.JComboBox<>();
        jLabelCollezioni = new javax.swing.JLabel();

        // Disposal alone would skip cleanup, so the windowClosing listener calls close, which
        // cancels a running import, saves the settings and releases the timetable instance before
        // disposing.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                onWindowClosing(evt);
            }
        });

        // The builder's placeholder texts such as this one are all replaced in applyTexts by
        // strings from the bundle.
        jButtonSfogliaFile.setText("jButton1");
        jButtonSfogliaFile.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                browseInputFile(evt);
            }
        });

        jLabelNomeFile.setText("jLabel1");

        buttonGroup1.add(jRadioButtonRailML10);
        jRadioButtonRailML10.setText("jRadioButton1");
        jRadioButtonRailML10.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                onRailML10Changed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonRailML22);
        // Preselected, so the 2.x card appears by default. loadSettings then overrides this with
        // the saved format choice.
        jRadioButtonRailML22.setSelected(true);
        jRadioButtonRailML22.setText("jRadioButton2");
        jRadioButtonRailML22.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                onRailML22Changed(evt);
            }
        });

        jButtonOK.setText("jButton2");
        jButtonOK.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                startImport(evt);
            }
        });

        jButtonAnnulla.setText("jButton3");
        jButtonAnnulla.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onCancel(evt);
            }
        });

        jButtonFileLog.setText("jButton4");
        jButtonFileLog.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                browseLogFile(evt);
            }
        });

        jCheckBoxUsaFileLog.setText("jCheckBox1");

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // The card names "card2" (1.0 options) and "card3" (2.x options) given when the panels are
        // added are the names onRailML10Changed and onRailML22Changed pass to show, so both places
        // must change together.
        jPanel1.setLayout(new java.awt.CardLayout());

        // ActionListener runs on every selection change of the combo, including programmatic ones
        // from addItem, setSelectedItem or loadSettings, and each run refills the 1.0 category
        // combo for the newly chosen code type.
        jComboBoxTipoCodice10.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onTipoCodice10Changed(evt);
            }
        });

        jLabelTipoCodice10.setText("jLabel2");

        jCheckBoxImportaPeriodicita10.setText("jCheckBox2");

        buttonGroup2.add(jRadioButtonNumeroTrenoDaID10);
        jRadioButtonNumeroTrenoDaID10.setText("jRadioButton3");

        buttonGroup3.add(jRadioButtonNomeArcoDaSectionID10);
        jRadioButtonNomeArcoDaSectionID10.setText("jRadioButton4");

        buttonGroup2.add(jRadioButtonNumeroTrenoDaTrainNumber10);
        jRadioButtonNumeroTrenoDaTrainNumber10.setText("jRadioButton5");

        buttonGroup3.add(jRadioButtonNomeLineaDaSectionID10);
        jRadioButtonNomeLineaDaSectionID10.setText("jRadioButton6");

        jCheckBoxImportaFamiglie10.setText("jCheckBox4");
        jCheckBoxImportaFamiglie10.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                onImportaFamiglie10Changed(evt);
            }
        });

        jCheckBoxForzaBeginEndFermate10.setText("jCheckBox5");
        jCheckBoxForzaBeginEndFermate10.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                updateBeginEndTransiti10(evt);
            }
        });

        jCheckBoxForzaBeginEndTransiti10.setText("jCheckBox6");

        jCheckBoxFiltraPerSource10.setText("jCheckBox7");
        jCheckBoxFiltraPerSource10.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                onFiltraSource10Changed(evt);
            }
        });

        // These strings must equal PlanningStatus constant names, because collectParams10 passes
        // the selection to PlanningStatus.valueOf. A name with no matching constant makes valueOf
        // throw IllegalArgumentException.
        jComboBoxSource10.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]
        {
            "planned", "actual", "calculated"
        }));

        jCheckBoxAutoTipoCodice10.setText("jCheckBox17");
        jCheckBoxAutoTipoCodice10.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                onAutoTipoCodice10Changed(evt);
            }
        });

        jCheckBoxForzaImportTreniSenzaCategoria10.setText("jCheckBox16");
        jCheckBoxForzaImportTreniSenzaCategoria10.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                updateCategoria10Enabled(evt);
            }
        });

        jCheckBoxForzaImportFamiglieSenzaPeriodicita10.setText("jCheckBox1");
        jCheckBoxForzaImportFamiglieSenzaPeriodicita10.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                updatePeriodicita10Enabled(evt);
            }
        });

        buttonGroup6.add(jRadioButtonNomeBinarioDaTrackID10);
        jRadioButtonNomeBinarioDaTrackID10.setText("jRadioButton1");

        buttonGroup6.add(jRadioButtonNomeBinarioDaTrackInfo10);
        jRadioButtonNomeBinarioDaTrackInfo10.setText("jRadioButton2");

        // Layout of the 1.0 card. The 21-pixel gaps indent each dependent option under the
        // checkbox that enables it, for example the default-periodicity combo sits two levels
        // under "import families".
        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jCheckBoxFiltraPerSource10)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxSource10, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jCheckBoxForzaBeginEndFermate10)
                    .addComponent(jCheckBoxAutoTipoCodice10)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jComboBoxTipoCodice10, javax.swing.GroupLayout.PREFERRED_SIZE, 160, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelTipoCodice10))
                    .addComponent(jCheckBoxImportaPeriodicita10)
                    .addComponent(jCheckBoxImportaFamiglie10)
                    .addComponent(jCheckBoxForzaImportTreniSenzaCategoria10)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxForzaBeginEndTransiti10)
                            .addComponent(jCheckBoxForzaImportFamiglieSenzaPeriodicita10)
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addGap(21, 21, 21)
                                .addComponent(jComboBoxPeriodicitaFamigliaPredefinita10, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addComponent(jComboBoxCategoriaPredefinita10, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButtonNumeroTrenoDaID10)
                            .addComponent(jRadioButtonNomeArcoDaSectionID10)
                            .addComponent(jRadioButtonNomeBinarioDaTrackID10))
                        .addGap(100, 100, 100)
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButtonNomeBinarioDaTrackInfo10)
                            .addComponent(jRadioButtonNomeLineaDaSectionID10)
                            .addComponent(jRadioButtonNumeroTrenoDaTrainNumber10))))
                .addContainerGap(110, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxAutoTipoCodice10)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxTipoCodice10, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTipoCodice10))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxImportaPeriodicita10)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxImportaFamiglie10)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxForzaImportFamiglieSenzaPeriodicita10)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxPeriodicitaFamigliaPredefinita10, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxForzaImportTreniSenzaCategoria10)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxCategoriaPredefinita10, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonNumeroTrenoDaID10)
                    .addComponent(jRadioButtonNumeroTrenoDaTrainNumber10))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonNomeArcoDaSectionID10)
                    .addComponent(jRadioButtonNomeLineaDaSectionID10))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonNomeBinarioDaTrackID10)
                    .addComponent(jRadioButtonNomeBinarioDaTrackInfo10))
                .addGap(31, 31, 31)
                .addComponent(jCheckBoxForzaBeginEndFermate10)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxForzaBeginEndTransiti10)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxFiltraPerSource10)
                    .addComponent(jComboBoxSource10, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(154, Short.MAX_VALUE))
        );

        // Name used by onRailML10Changed to bring this card to the front.
        jPanel1.add(jPanel2, "card2");

        jCheckBoxAutoTipoCodice22.setText("jCheckBox8");
        jCheckBoxAutoTipoCodice22.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                onAutoTipoCodice22Changed(evt);
            }
        });

        // Refills the 2.x default-category combo whenever the categories code type changes,
        // through onTipoCodiceCategorie22Changed.
        jComboBoxTipoCodiceCategorie22.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onTipoCodiceCategorie22Changed(evt);
            }
        });

        jLabelTipoCodiceOCP22.setText("jLabel3");

        jLabelTipoCodiceAbbrevation22.setText("jLabel4");

        jLabelTipoCodiceCategorie22.setText("jLabel5");

        jCheckBoxImportaPeriodicita22.setText("jCheckBox9");
        // An ActionListener runs on user clicks but not on setSelected. So when loadSettings
        // restores this checkbox, the enabled state of the skip-inactive-trains option is not
        // updated; only a user toggle updates it.
        jCheckBoxImportaPeriodicita22.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onSkipTreniInattiviEnable(evt);
            }
        });

        buttonGroup4.add(jRadioButtonNumeroTrenoDaID22);
        jRadioButtonNumeroTrenoDaID22.setText("jRadioButton7");

        buttonGroup4.add(jRadioButtonNumeroTrenoDaTrainNumber22);
        jRadioButtonNumeroTrenoDaTrainNumber22.setText("jRadioButton8");

        buttonGroup5.add(jRadioButtonNomeArcoDaSection22);
        jRadioButtonNomeArcoDaSection22.setText("jRadioButton9");

        buttonGroup5.add(jRadioButtonNomeLineaDaSection22);
        jRadioButtonNomeLineaDaSection22.setText("jRadioButton10");

        jCheckBoxImportaFamiglie22.setText("jCheckBox11");
        jCheckBoxImportaFamiglie22.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                onImportaFamiglie22Changed(evt);
            }
        });

        jCheckBoxForzaBeginEndFermate22.setText("jCheckBox12");
        jCheckBoxForzaBeginEndFermate22.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                updateBeginEndTransiti22(evt);
            }
        });

        jCheckBoxForzaBeginEndTransiti22.setText("jCheckBox13");

        jCheckBoxUsaNumeriTrenoAddizionali22.setText("jCheckBox14");

        jCheckBoxFiltraPerSource22.setText("jCheckBox15");
        jCheckBoxFiltraPerSource22.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                onFiltraSource22Changed(evt);
            }
        });

        // Same PlanningStatus name rule as the 1.0 source combo; collectParams22 calls valueOf on
        // the selection.
        jComboBoxSource22.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]
        {
            "planned", "actual", "calculated"
        }));

        jCheckBoxForzaImportTreniSenzaCategoria22.setText("jCheckBox16");
        jCheckBoxForzaImportTreniSenzaCategoria22.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                onForzaCategoria22Changed(evt);
            }
        });

        jCheckBoxForzaImportFamiglieSenzaPeriodicita22.setText("jCheckBox1");
        jCheckBoxForzaImportFamiglieSenzaPeriodicita22.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                updatePeriodicita22Enabled(evt);
            }
        });

        jCheckBoxSkipTreniInattivi22.setText("jCheckBox1");

        jLabelTipoCodiceBinari22.setText("jLabel5");

        jLabelMaxPassInterpolati.setText("max pass int");

        // Initial value; the same "20" is the loadSettings default and the saveSettings fallback
        // for a text that does not parse.
        jTextFieldMaxPassInt.setText("20");

        // Third member of group 4, so the train number for 2.x comes from exactly one of ID, train
        // number or train part number.
        buttonGroup4.add(jRadioButtonNumeroTrenoDaTrainPartNumber22);
        jRadioButtonNumeroTrenoDaTrainPartNumber22.setText("jRadioButton8");

        buttonGroup7.add(jRadioButtonFormationSpeedComposizione22);
        jRadioButtonFormationSpeedComposizione22.setText("jRadioButton9");

        buttonGroup7.add(jRadioButtonFormationSpeedArco22);
        jRadioButtonFormationSpeedArco22.setText("jRadioButton10");

        // Layout of the 2.x card, with the four code-type combos at a fixed width of 160 and their
        // labels beside them.
        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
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
                        .addComponent(jCheckBoxFiltraPerSource22)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxSource22, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jCheckBoxUsaNumeriTrenoAddizionali22)
                    .addComponent(jCheckBoxForzaBeginEndFermate22)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButtonNumeroTrenoDaID22)
                            .addComponent(jRadioButtonNomeArcoDaSection22))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButtonNomeLineaDaSection22)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addComponent(jRadioButtonNumeroTrenoDaTrainNumber22)
                                .addGap(18, 18, 18)
                                .addComponent(jRadioButtonNumeroTrenoDaTrainPartNumber22))))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jCheckBoxImportaPeriodicita22)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxSkipTreniInattivi22))
                    .addComponent(jCheckBoxImportaFamiglie22)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jComboBoxCategoriaPredefinita22, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jCheckBoxForzaBeginEndTransiti22)
                            .addComponent(jCheckBoxForzaImportFamiglieSenzaPeriodicita22)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addGap(21, 21, 21)
                                .addComponent(jComboBoxPeriodicitaFamigliaPredefinita22, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE))))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabelMaxPassInterpolati)
                        .addGap(18, 18, 18)
                        .addComponent(jTextFieldMaxPassInt, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jRadioButtonFormationSpeedComposizione22)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonFormationSpeedArco22)))
                .addContainerGap(54, Short.MAX_VALUE))
        );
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
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonNumeroTrenoDaID22)
                    .addComponent(jRadioButtonNumeroTrenoDaTrainNumber22)
                    .addComponent(jRadioButtonNumeroTrenoDaTrainPartNumber22))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonNomeArcoDaSection22)
                    .addComponent(jRadioButtonNomeLineaDaSection22))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonFormationSpeedComposizione22)
                    .addComponent(jRadioButtonFormationSpeedArco22))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxForzaBeginEndFermate22)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxForzaBeginEndTransiti22)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxUsaNumeriTrenoAddizionali22)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxFiltraPerSource22)
                    .addComponent(jComboBoxSource22, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelMaxPassInterpolati)
                    .addComponent(jTextFieldMaxPassInt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Name used by onRailML22Changed to show this card.
        jPanel1.add(jPanel3, "card3");

        jComboBoxCollezione.setModel(collezioneComboBoxModel);

        jLabelCollezioni.setText("jLabel1");

        // Main layout, top to bottom: input file row, format radios, the card panel, collection
        // combo, log-file row, then OK and Cancel.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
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
                        .addComponent(placeHolderTextFieldFileLog, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonFileLog))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jRadioButtonRailML10)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonRailML22)
                        .addGap(0, 0, Short.MAX_VALUE))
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
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonRailML10)
                    .addComponent(jRadioButtonRailML22))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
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

        pack();
    } // </editor-fold>


    /**
     * Closing the window goes through the same cleanup as the Cancel button.
     */
    private void onWindowClosing(java.awt.event.WindowEvent evt)
    {
        close();
    }


    /**
     * Item events fire for both the deselected and the selected button. Checking isSelected lets
     * only the newly selected button switch the card, so the event for the button being cleared
     * does nothing.
     */
    private void onRailML10Changed(java.awt.event.ItemEvent evt)
    {
        CardLayout cl = (CardLayout) jPanel1.getLayout();
        if (jRadioButtonRailML10.isSelected()) cl.show(jPanel1, "card2");
    }


    /**
     * Counterpart for the 2.x format, showing "card3" only when its button is the selected one.
     */
    private void onRailML22Changed(java.awt.event.ItemEvent evt)
    {
        CardLayout cl = (CardLayout) jPanel1.getLayout();
        if (jRadioButtonRailML22.isSelected()) cl.show(jPanel1, "card3");
    }


    /**
     * Resolves the combo's description back to a code type. The category list is refilled only for
     * a known type, but the remembered type is updated even to null, so after an unknown
     * description the next refill carries no selection over.
     */
    private void onTipoCodiceCategorie22Changed(java.awt.event.ActionEvent evt)
    {
        IDatiTipoCodice tipoCodice = interfacciaOrario.getTypeData().getRegistroTipiCodice()
                .getTypeByDescription(jComboBoxTipoCodiceCategorie22.getSelectedItem().toString());
        if (tipoCodice != null) updateCategorieCombo22(ultimoTipoCodiceCategoria22, tipoCodice);
        ultimoTipoCodiceCategoria22 = tipoCodice;
    }


    /**
     * The null check keeps a single import at a time. The thread reference is cleared only in
     * runImport's finally block, so OK works again after a run ends, however it ends.
     */
    private void startImport(java.awt.event.ActionEvent evt)
    {
        if (threadImportazione != null) return;

        threadImportazione = new PlannerThread(this, this);
        threadImportazione.start();
    }


    /**
     * Offers .xml and .railml files, with the accept-all filter still available. It starts in the
     * directory remembered under "Directory" and, on approval, stores the chosen file's parent
     * directory there as a File.
     */
    private void browseInputFile(java.awt.event.ActionEvent evt)
    {
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.setDialogTitle(testi.getString("RailMLImport.selezionaFile"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter(".xml", ".railml"));

        if (trenoBase.getScenarioData(nomeModulo).get("Directory") != null)
            fc.setCurrentDirectory((File) trenoBase.getScenarioData(nomeModulo).get("Directory"));

        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            placeHolderTextFieldNomeFile.setText(fc.getSelectedFile().getPath());
            trenoBase.getScenarioData(nomeModulo).put("Directory", fc.getSelectedFile().getParentFile());
        }
    }


    /**
     * With automatic detection on, the scan decides the code type, so the manual combo is
     * disabled. The choice is still saved and still used for the default-category lookup.
     */
    private void onAutoTipoCodice10Changed(java.awt.event.ItemEvent evt)
    {
        jComboBoxTipoCodice10.setEnabled(!jCheckBoxAutoTipoCodice10.isSelected());
    }


    /**
     * Automatic detection covers all four 2.x code types at once, so all four combos follow the
     * one checkbox.
     */
    private void onAutoTipoCodice22Changed(java.awt.event.ItemEvent evt)
    {
        jComboBoxTipoCodiceOCP22.setEnabled(!jCheckBoxAutoTipoCodice22.isSelected());
        jComboBoxTipoCodiceAbbrevation22.setEnabled(!jCheckBoxAutoTipoCodice22.isSelected());
        jComboBoxTipoCodiceCategorie22.setEnabled(!jCheckBoxAutoTipoCodice22.isSelected());
        jComboBoxTipoCodiceBinari22.setEnabled(!jCheckBoxAutoTipoCodice22.isSelected());
    }


    /**
     * The source combo is meaningful only while source filtering is on; collectParams22 sets the
     * mode to null otherwise.
     */
    private void onFiltraSource22Changed(java.awt.event.ItemEvent evt)
    {
        jComboBoxSource22.setEnabled(jCheckBoxFiltraPerSource22.isSelected());
    }


    /**
     * Same rule for 1.0: without filtering, collectParams10 sets the mode to null and the combo
     * value is ignored.
     */
    private void onFiltraSource10Changed(java.awt.event.ItemEvent evt)
    {
        jComboBoxSource10.setEnabled(jCheckBoxFiltraPerSource10.isSelected());
    }


    /**
     * The default category is needed only when trains without a category are force-imported.
     */
    private void onForzaCategoria22Changed(java.awt.event.ItemEvent evt)
    {
        jComboBoxCategoriaPredefinita22.setEnabled(jCheckBoxForzaImportTreniSenzaCategoria22.isSelected());
    }


    /**
     * Enabled only if both checkboxes are set. For example, with families imported but no forced
     * import the combo is disabled, and with forced import on but families off it is disabled as
     * well, matching how forzaImportFamiglieSenzaPeriodicita is computed in collectParams22.
     */
    final void updatePeriodicita22Enabled(java.awt.event.ItemEvent evt)
    {
        jComboBoxPeriodicitaFamigliaPredefinita22.setEnabled(jCheckBoxForzaImportFamiglieSenzaPeriodicita22.isSelected() &&
                                                             jCheckBoxImportaFamiglie22.isSelected());
    }


    /**
     * Enables or disables the dependent checkbox, then recomputes the periodicity combo so that
     * toggling the parent also updates the grandchild.
     */
    final void onImportaFamiglie22Changed(java.awt.event.ItemEvent evt)
    {
        jCheckBoxForzaImportFamiglieSenzaPeriodicita22.setEnabled(jCheckBoxImportaFamiglie22.isSelected());
        updatePeriodicita22Enabled(null);
    }


    /**
     * Same rule for 1.0: the default-category combo is enabled only while forced import of trains
     * without a category is chosen.
     */
    final void updateCategoria10Enabled(java.awt.event.ItemEvent evt)
    {
        jComboBoxCategoriaPredefinita10.setEnabled(jCheckBoxForzaImportTreniSenzaCategoria10.isSelected());
    }


    /**
     * 1.0 counterpart of onTipoCodiceCategorie22Changed: it refills the default-category combo for
     * the new type and remembers that type for the next change.
     */
    private void onTipoCodice10Changed(java.awt.event.ActionEvent evt)
    {
        IDatiTipoCodice tipoCodice = interfacciaOrario.getTypeData().getRegistroTipiCodice()
                .getTypeByDescription(jComboBoxTipoCodice10.getSelectedItem().toString());
        if (tipoCodice != null) updateCategorieCombo10(ultimoTipoCodiceCategoria10, tipoCodice);
        ultimoTipoCodiceCategoria10 = tipoCodice;
    }


    /**
     * Forcing begin/end on transits depends on forcing it on stops, so the transit option is
     * enabled only while the stop option is checked.
     */
    final void updateBeginEndTransiti10(java.awt.event.ItemEvent evt)
    {
        jCheckBoxForzaBeginEndTransiti10.setEnabled(jCheckBoxForzaBeginEndFermate10.isSelected());
    }


    /**
     * Same dependency for the 2.x options.
     */
    final void updateBeginEndTransiti22(java.awt.event.ItemEvent evt)
    {
        jCheckBoxForzaBeginEndTransiti22.setEnabled(jCheckBoxForzaBeginEndFermate22.isSelected());
    }


    /**
     * Mirrors updatePeriodicita22Enabled for 1.0, with the same two-checkbox condition used in
     * collectParams10.
     */
    final void updatePeriodicita10Enabled(java.awt.event.ItemEvent evt)
    {
        jComboBoxPeriodicitaFamigliaPredefinita10.setEnabled(jCheckBoxForzaImportFamiglieSenzaPeriodicita10.isSelected() &&
                                                             jCheckBoxImportaFamiglie10.isSelected());
    }


    /**
     * Updates the dependent checkbox first, then the combo below it, so the whole chain follows
     * the parent.
     */
    final void onImportaFamiglie10Changed(java.awt.event.ItemEvent evt)
    {
        jCheckBoxForzaImportFamiglieSenzaPeriodicita10.setEnabled(jCheckBoxImportaFamiglie10.isSelected());
        updatePeriodicita10Enabled(null);
    }


    /**
     * Cancel shares close with the window's close button, so a running import is flagged as
     * cancelled there too.
     */
    private void onCancel(java.awt.event.ActionEvent evt)
    {
        close();
    }


    /**
     * The selected file is stored under "logDir" as a full path string. On the next opening it is
     * passed to setCurrentDirectory, which uses the parent folder when the path is not a
     * directory. When nothing is stored, the chooser starts at ".".
     */
    private void browseLogFile(java.awt.event.ActionEvent evt)
    {
        JFileChooser chooser = new JFileChooser();

        String s = (String) trenoBase.getScenarioData(nomeModulo).getOrDefault("logDir", ".");
        chooser.setCurrentDirectory(new File(s));
        chooser.setDialogTitle(testi.getString("RailMLImport.fileLog"));
        chooser.setAcceptAllFileFilterUsed(false);

        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            placeHolderTextFieldFileLog.setText(chooser.getSelectedFile().toString());
            trenoBase.getScenarioData(nomeModulo).put("logDir", chooser.getSelectedFile().toString());
        }
    }


    /**
     * Skipping inactive trains only matters when periodicities are imported, so the checkbox
     * follows that option.
     */
    private void onSkipTreniInattiviEnable(java.awt.event.ActionEvent evt)
    {
        jCheckBoxSkipTreniInattivi22.setEnabled(jCheckBoxImportaPeriodicita22.isSelected());
    }


    // avvia l'importazione del file RailML; il file di log viene chiuso al termine dell'importazione
    final void runImport()
    {
        try
        {
            // The path is trimmed before the checks. An empty, missing or unreadable file shows an
            // error and returns; the finally block still runs, but both parameter objects are
            // null, so no summary appears.
            String inputFilename = placeHolderTextFieldNomeFile.getText().trim();

            if (inputFilename.isEmpty() || !new File(inputFilename).exists() || !new File(inputFilename).canRead())
            {
                Dialogs.showMessageWithType(this, testi.getString("RailMLImport.fileRailMLNonValido"),
                                            testi.getString("RailMLImport.fileRailMLNonValidoTitolo"),
                                            Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }

            // Opened before either importer runs, so writeLog has a file or a window to write to
            // for the whole run.
            openLogStream();  // apri il file di log (o la finestra)
            // Puts the window in its busy state with a message, an indeterminate progress
            // indicator and cancelling disabled. sblocca in the finally block undoes this.
            setInCaricamento(testi.getString("RailMLImport.importazioneInCorso"));
            setIndeterminate(true);
            setAnnullabile(false);

            // The selected format radio decides which option set is collected and which importer
            // runs.
            if (jRadioButtonRailML10.isSelected())
            {
                // A false result leaves through the finally block, which still shows a summary if
                // the parameter object was built before the failure.
                if (!importRailML10()) return;
            }
            else
            {
                if (!importRailML22()) return;
            }
        }
        finally
        {
            // params10 is non-null only when collectParams10 returned an object. The annullato
            // flag chooses between the cancelled and completed messages, and scanState.done and
            // total fill the two placeholders, for example 40 and 120 for a run stopped after 40
            // of 120 items.
            if (params10 != null)
            {
                if (params10.annullato)
                {
                    Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("RailMLImport.annullato"),
                                                                           params10.scanState.done,
                                                                           params10.scanState.total),
                                                testi.getString("RailMLImport.annullatoTitolo"),
                                                Dialogs.INFORMATION_MESSAGE_TYPE);
                }
                else
                {
                    Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("RailMLImport.completato"),
                                                                           params10.scanState.done,
                                                                           params10.scanState.total),
                                                testi.getString("RailMLImport.completatoTitolo"),
                                                Dialogs.INFORMATION_MESSAGE_TYPE);
                }
                params10 = null;
            }

            // For 2.x the enabled flag is the cancel marker: collectParams22 sets it to false and
            // annullaTask sets it to true, so true here selects the cancelled message.
            if (params22 != null)
            {
                if (params22.enabled)
                {
                    Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("RailMLImport.annullato"),
                                                                           params22.scanState.done,
                                                                           params22.scanState.total),
                                                testi.getString("RailMLImport.annullatoTitolo"),
                                                Dialogs.INFORMATION_MESSAGE_TYPE);
                }
                else
                {
                    Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("RailMLImport.completato"),
                                                                           params22.scanState.done,
                                                                           params22.scanState.total),
                                                testi.getString("RailMLImport.completatoTitolo"),
                                                Dialogs.INFORMATION_MESSAGE_TYPE);
                }
                params22 = null;
            }

            // Leaves the busy state; clearing the thread reference lets the next OK click start a
            // new import.
            sblocca();  // sblocca l'interfaccia
            threadImportazione = null;

            // The log stream is closed on every exit from the try, so buffered lines are written
            // and the next run opens a fresh stream.
            if (logStream != null) logStream.close();
            logStream = null;
        }
    }


    /**
     * Printing has no meaning for this window, so the DocumentHandle method is empty.
     */
    public void print()
    {
    }


    /**
     * Nothing here is saved as a document; settings are stored through saveSettings when the
     * window closes.
     */
    public void save()
    {
    }


    /**
     * Order: the inherited close step, then cancel flags on any running import, then the current
     * UI is written to the settings map, the timetable instance is released and the frame is
     * disposed. The settings are saved while the components still exist.
     */
    public void close()
    {
        super.closeTrenoFrame();
        annullaTask();
        saveSettings();
        TimetableFactory.release(this);
        dispose();
    }


    /**
     * Data refresh notifications need no action here.
     */
    @Override
    public void dataRefreshed(FiltroTreni filters)
    {
    }


    /**
     * The window has no save button, so this hook does nothing.
     */
    @Override
    public void aggiornaBottoneSalva()
    {
    }


    // scrivi un messaggio sul log
    public void writeLog(String rulesID, String message)
    {
        // se e' aperto un file di log scrivi su file, altrimenti sulla finestra del log
        if (logStream == null)
            log.logEntry(rulesID, message);
        else
            logStream.println(message);
    }


    /**
     * Sets exactly one target per run: logStream for a file, or log for a new window. writeLog
     * picks between them by whether logStream is null.
     */
    private void openLogStream()
    {
        if (jCheckBoxUsaFileLog.isSelected())
        {
            // Uses the trimmed text of the log field as the path.
            File f = new File(placeHolderTextFieldFileLog.getText().trim());

            // A missing file is created first. If it cannot be created or written, the messages
            // go to a new log window instead.
            if (!f.exists())
            {
                try
                {
                    // Creates the empty file. A file that is still not writable afterwards, or an
                    // IOException, sends the messages to a new log window.
                    f.createNewFile();
                    if (!f.canWrite())
                    {
                        logStream = null;
                        log = new ParserLogFrame();
                        return;
                    }
                }
                catch (IOException e)
                {
                    logStream = null;
                    log = new ParserLogFrame();
                    return;
                }
            }

            try
            {
                // FileOutputStream opens the file for overwriting, so each import replaces the
                // previous contents of the log file.
                logStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(f.getAbsoluteFile())));
                log = null; // scartiamo la finestra del log
            }
            catch (IOException e)
            {
                // If the file cannot be opened, the messages go to a new log window instead.
                logStream = null;
                log = new ParserLogFrame();
                return;
            }
        }
        else
        {
            // With the checkbox off, every run gets its own new log window.
            logStream = null;
            log = new ParserLogFrame();
        }
    }


    private void loadSettings()
    {
        // Raw map from the scenario data. The (Boolean) and (String) casts assume the types
        // saveSettings wrote; a value of another type under one of these keys would throw
        // ClassCastException.
        Map m = trenoBase.getScenarioData(nomeModulo);

        // Restores the window's placement from the same map that saveSettings writes with
        // saveWindowState.
        WindowPlacement.restoreWindow(this, m);

        // Within a ButtonGroup, setSelected(true) clears the other buttons and setSelected(false)
        // has no effect, so whichever button of a group is set true last ends up selected.
        jRadioButtonRailML10.setSelected((Boolean) m.getOrDefault("RailML10", false));
        jRadioButtonRailML22.setSelected((Boolean) m.getOrDefault("RailML22", true));

        jCheckBoxAutoTipoCodice10.setSelected((Boolean) m.getOrDefault("autoTipoCodice10", true));
        // The default is the first key of getMappaNomi, or null if there are none. For an
        // uneditable JComboBox, a value not in its list leaves the current selection unchanged, so
        // a stale saved description keeps the first item that fillTipoCodiciCombos added.
        jComboBoxTipoCodice10.setSelectedItem(m.getOrDefault("TipoCodice10", interfacciaOrario.getTypeData().getRegistroTipiCodice().getMappaNomi().isEmpty() ?
                                                                             null : interfacciaOrario.getTypeData().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
        jCheckBoxImportaPeriodicita10.setSelected((Boolean) m.getOrDefault("ImportaPeriodicita10", true));
        jRadioButtonNumeroTrenoDaID10.setSelected((Boolean) m.getOrDefault("NumeroTrenoDaID10", true));
        jRadioButtonNumeroTrenoDaTrainNumber10.setSelected((Boolean) m.getOrDefault("NumeroTrenoDaTrainNumber10", false));
        jRadioButtonNomeArcoDaSectionID10.setSelected((Boolean) m.getOrDefault("NomeArcoDaSectionID10", true));
        jRadioButtonNomeLineaDaSectionID10.setSelected((Boolean) m.getOrDefault("NomeLineaDaSectionID10", false));
        jRadioButtonNomeBinarioDaTrackID10.setSelected(!(Boolean) m.getOrDefault("NomeBinarioDaTrackInfo10", true));
        jRadioButtonNomeBinarioDaTrackInfo10.setSelected((Boolean) m.getOrDefault("NomeBinarioDaTrackInfo10", false));
        jCheckBoxImportaFamiglie10.setSelected((Boolean) m.getOrDefault("ImportaFamiglie10", true));
        jCheckBoxForzaBeginEndFermate10.setSelected((Boolean) m.getOrDefault("ForzaBeginEndFermate10", true));
        jCheckBoxForzaBeginEndTransiti10.setSelected((Boolean) m.getOrDefault("ForzaBeginEndTransiti10", true));
        jCheckBoxFiltraPerSource10.setSelected((Boolean) m.getOrDefault("FiltraPerSource10", true));
        // Defaults to the "planned" constant's name, which is one of the three strings in the
        // source combo.
        jComboBoxSource10.setSelectedItem(m.getOrDefault("Source10", PlanningStatus.planned.toString()));
        jCheckBoxForzaImportTreniSenzaCategoria10.setSelected((Boolean) m.getOrDefault("ForzaImportTreniSenzaCategoria10", true));
        jCheckBoxForzaImportFamiglieSenzaPeriodicita10.setSelected((Boolean) m.getOrDefault("ForzaImportFamiglieSenzaPeriodicita10", true));
        // Restored only if it was saved before. Otherwise the combo keeps its first sorted name.
        if (m.containsKey("PeriodicitaFamigliaPredefinita10")) jComboBoxPeriodicitaFamigliaPredefinita10.setSelectedItem(m.get("PeriodicitaFamigliaPredefinita10"));
        jCheckBoxAutoTipoCodice22.setSelected((Boolean) m.getOrDefault("autoTipoCodice22", true));
        jComboBoxTipoCodiceOCP22.setSelectedItem(m.getOrDefault("TipoCodiceOCP22", interfacciaOrario.getTypeData().getRegistroTipiCodice().getMappaNomi().isEmpty() ?
                                                                               null : interfacciaOrario.getTypeData().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
        jComboBoxTipoCodiceAbbrevation22.setSelectedItem(m.getOrDefault("TipoCodiceAbbrevation22", interfacciaOrario.getTypeData().getRegistroTipiCodice().getMappaNomi().isEmpty() ?
                                                                                                 null : interfacciaOrario.getTypeData().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
        jComboBoxTipoCodiceCategorie22.setSelectedItem(m.getOrDefault("TipoCodiceCategorie22", interfacciaOrario.getTypeData().getRegistroTipiCodice().getMappaNomi().isEmpty() ?
                                                                                               null : interfacciaOrario.getTypeData().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
        jComboBoxTipoCodiceBinari22.setSelectedItem(m.getOrDefault("TipoCodiceBinari22", interfacciaOrario.getTypeData().getRegistroTipiCodice().getMappaNomi().isEmpty() ?
                                                                                         null : interfacciaOrario.getTypeData().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
        jCheckBoxImportaPeriodicita22.setSelected((Boolean) m.getOrDefault("ImportaPeriodicita22", true));
        jCheckBoxSkipTreniInattivi22.setSelected((Boolean) m.getOrDefault("SkipTreniInattivi22", true));
        jCheckBoxForzaImportTreniSenzaCategoria22.setSelected((Boolean) m.getOrDefault("ForzaImportTreniSenzaCategoria22", true));
        // Stored as a string by saveSettings, so it goes straight back into the text field.
        jTextFieldMaxPassInt.setText((String) m.getOrDefault("MaxPassaggiInterpolati", "20"));

        // trova la prima categoria in ordine alfabetico e selezionala per impostazione predefinita
        String categoriaPrima = null;
        // Finds the alphabetically first category description, ignoring case, under the code type
        // currently selected in the 1.0 combo. For descriptions "Regionale", "Espresso" and
        // "intercity" the result is "Espresso". Categories with no description for that type give
        // null and are ignored, except that a null first value is replaced by the next non-null
        // one.
        for (IDatiCategoriaTreno categoria : interfacciaOrario.getTypeData().getCategorieTreno().getAll())
        {
            // Read on each pass. A null selection means no code types exist, so the loop stops and
            // categoriaPrima stays null.
            String currentCategory10 = (String) jComboBoxTipoCodice10.getSelectedItem();
            if (currentCategory10 == null) break;  // non ci sono tipi codice definiti

            String catName = categoria.getDescrizione(interfacciaOrario.getTypeData().getRegistroTipiCodice().getTypeByDescription(currentCategory10));
            if (categoriaPrima == null) categoriaPrima = catName;

            if (catName != null && catName.compareToIgnoreCase(categoriaPrima) < 0)
                categoriaPrima = catName;
        }

        // A saved category wins over the computed first one. Because saveSettings always writes
        // this key, a saved null also counts as present and is passed through as null.
        if (m.containsKey("CategoriaPredefinita10")) jComboBoxCategoriaPredefinita10.setSelectedItem(m.get("CategoriaPredefinita10"));
        else if (categoriaPrima != null) jComboBoxCategoriaPredefinita10.setSelectedItem(categoriaPrima);

        // Reset, then the same search is repeated for the type selected in the 2.x categories
        // combo.
        categoriaPrima = null;
        for (IDatiCategoriaTreno categoria : interfacciaOrario.getTypeData().getCategorieTreno().getAll())
        {
            String currentCategory22 = (String) jComboBoxTipoCodiceCategorie22.getSelectedItem();
            if (currentCategory22 == null) break;  // non ci sono tipi codice definiti

            String catName = categoria.getDescrizione(interfacciaOrario.getTypeData().getRegistroTipiCodice().getTypeByDescription(currentCategory22));
            if (categoriaPrima == null) categoriaPrima = catName;

            if (catName != null && catName.compareToIgnoreCase(categoriaPrima) < 0)
                categoriaPrima = catName;
        }

        // Same precedence as for 1.0: a saved value, even a null one, replaces the computed first
        // category.
        if (m.containsKey("CategoriaPredefinita22")) jComboBoxCategoriaPredefinita22.setSelectedItem(m.get("CategoriaPredefinita22"));
        else if (categoriaPrima != null) jComboBoxCategoriaPredefinita22.setSelectedItem(categoriaPrima);

        if (m.containsKey("PeriodicitaFamigliaPredefinita22")) jComboBoxPeriodicitaFamigliaPredefinita22.setSelectedItem(m.get("PeriodicitaFamigliaPredefinita22"));
        // These three buttons share group 4. On a first run both the train number and the train
        // part number default to true, and the later call wins, so train part number ends
        // selected.
        jRadioButtonNumeroTrenoDaID22.setSelected((Boolean) m.getOrDefault("NumeroTrenoDaID22", false));
        jRadioButtonNumeroTrenoDaTrainNumber22.setSelected((Boolean) m.getOrDefault("NumeroTrenoDaTrainNumber22", true));
        jRadioButtonNumeroTrenoDaTrainPartNumber22.setSelected((Boolean) m.getOrDefault("NumeroTrenoDaTrainPartNumber22", true));
        // Group 5: on a first run the line-from-section button ends selected.
        jRadioButtonNomeArcoDaSection22.setSelected((Boolean) m.getOrDefault("NomeArcoDaSection22", false));
        jRadioButtonNomeLineaDaSection22.setSelected((Boolean) m.getOrDefault("NomeLineaDaSection22", true));
        jRadioButtonFormationSpeedComposizione22.setSelected((Boolean) m.getOrDefault("VelocitaMassimaArco22", true));
        jRadioButtonFormationSpeedArco22.setSelected((Boolean) m.getOrDefault("VelocitaMassimaComposizione22", false));
        // Restored after the category and periodicity combos; the constructor then calls the
        // enable handlers to match these values.
        jCheckBoxImportaFamiglie22.setSelected((Boolean) m.getOrDefault("ImportaFamiglie22", true));
        jCheckBoxForzaBeginEndFermate22.setSelected((Boolean) m.getOrDefault("ForzaBeginEndFermate22", true));
        jCheckBoxForzaBeginEndTransiti22.setSelected((Boolean) m.getOrDefault("ForzaBeginEndTransiti22", true));
        jCheckBoxForzaImportFamiglieSenzaPeriodicita22.setSelected((Boolean) m.getOrDefault("ForzaImportFamiglieSenzaPeriodicita22", true));
        jCheckBoxUsaNumeriTrenoAddizionali22.setSelected((Boolean) m.getOrDefault("UsaNumeriTrenoAddizionali22", true));
        jCheckBoxFiltraPerSource22.setSelected((Boolean) m.getOrDefault("FiltraPerSource22", false));
        jComboBoxSource22.setSelectedItem(m.getOrDefault("Source22", PlanningStatus.planned.toString()));
    }


    private void saveSettings()
    {
        // Same map loadSettings reads, so every key written here is restored on the next opening.
        Map m = trenoBase.getScenarioData(nomeModulo);

        // Stores the window placement for WindowPlacement.restoreWindow in loadSettings.
        WindowPlacement.saveWindowState(this, m);

        if (jComboBoxTipoCodice10.getSelectedItem() != null) m.put("TipoCodice10", jComboBoxTipoCodice10.getSelectedItem());
        m.put("RailML10", jRadioButtonRailML10.isSelected());
        m.put("RailML22", jRadioButtonRailML22.isSelected());
        m.put("autoTipoCodice10", jCheckBoxAutoTipoCodice10.isSelected());
        m.put("TipoCodice10", jComboBoxTipoCodice10.getSelectedItem());
        m.put("ImportaPeriodicita10", jCheckBoxImportaPeriodicita10.isSelected());
        m.put("ForzaImportTreniSenzaCategoria10", jCheckBoxForzaImportTreniSenzaCategoria10.isSelected());

        try
        {
            // Stored as the normalized number string. For example "007" is saved as "7", and "abc"
            // fails to parse, so "20" is stored instead.
            m.put("MaxPassaggiInterpolati", "" + Integer.parseInt(jTextFieldMaxPassInt.getText()));
        }
        catch (NumberFormatException ignore)
        {
            m.put("MaxPassaggiInterpolati", "20");
        }

        // Written even when nothing is selected, so the key then maps to null, and loadSettings'
        // containsKey check restores that null.
        m.put("CategoriaPredefinita10", jComboBoxCategoriaPredefinita10.getSelectedItem());
        m.put("PeriodicitaFamigliaPredefinita10", jComboBoxPeriodicitaFamigliaPredefinita10.getSelectedItem());
        m.put("NumeroTrenoDaID10", jRadioButtonNumeroTrenoDaID10.isSelected());
        m.put("NumeroTrenoDaTrainNumber10", jRadioButtonNumeroTrenoDaTrainNumber10.isSelected());
        m.put("NomeArcoDaSectionID10", jRadioButtonNomeArcoDaSectionID10.isSelected());
        m.put("NomeLineaDaSectionID10", jRadioButtonNomeLineaDaSectionID10.isSelected());
        m.put("NomeBinarioDaTrackInfo10", jRadioButtonNomeBinarioDaTrackInfo10.isSelected());
        m.put("ImportaFamiglie10", jCheckBoxImportaFamiglie10.isSelected());
        m.put("ForzaBeginEndFermate10", jCheckBoxForzaBeginEndFermate10.isSelected());
        m.put("ForzaBeginEndTransiti10", jCheckBoxForzaBeginEndTransiti10.isSelected());
        m.put("ForzaImportFamiglieSenzaPeriodicita10", jCheckBoxForzaImportFamiglieSenzaPeriodicita10.isSelected());

        m.put("FiltraPerSource10", jCheckBoxFiltraPerSource10.isSelected());
        m.put("Source10", jComboBoxSource10.getSelectedItem());
        // The 2.x values follow; every key here has a matching read in loadSettings.
        m.put("autoTipoCodice22", jCheckBoxAutoTipoCodice22.isSelected());
        m.put("TipoCodiceOCP22", jComboBoxTipoCodiceOCP22.getSelectedItem());
        m.put("TipoCodiceAbbrevation22", jComboBoxTipoCodiceAbbrevation22.getSelectedItem());
        m.put("TipoCodiceCategorie22", jComboBoxTipoCodiceCategorie22.getSelectedItem());
        m.put("TipoCodiceBinari22", jComboBoxTipoCodiceBinari22.getSelectedItem());
        m.put("ImportaPeriodicita22", jCheckBoxImportaPeriodicita22.isSelected());
        m.put("SkipTreniInattivi22", jCheckBoxSkipTreniInattivi22.isSelected());
        m.put("ForzaImportTreniSenzaCategoria22", jCheckBoxForzaImportTreniSenzaCategoria22.isSelected());
        m.put("CategoriaPredefinita22", jComboBoxCategoriaPredefinita22.getSelectedItem());
        m.put("PeriodicitaFamigliaPredefinita22", jComboBoxPeriodicitaFamigliaPredefinita22.getSelectedItem());
        m.put("NumeroTrenoDaID22", jRadioButtonNumeroTrenoDaID22.isSelected());
        m.put("NumeroTrenoDaTrainNumber22", jRadioButtonNumeroTrenoDaTrainNumber22.isSelected());
        m.put("NumeroTrenoDaTrainPartNumber22", jRadioButtonNumeroTrenoDaTrainPartNumber22.isSelected());
        m.put("NomeArcoDaSection22", jRadioButtonNomeArcoDaSection22.isSelected());
        m.put("NomeLineaDaSection22", jRadioButtonNomeLineaDaSection22.isSelected());
        m.put("VelocitaMassimaArco22", jRadioButtonFormationSpeedComposizione22.isSelected());
        m.put("VelocitaMassimaComposizione22", jRadioButtonFormationSpeedArco22.isSelected());
        m.put("ImportaFamiglie22", jCheckBoxImportaFamiglie22.isSelected());
        m.put("ForzaBeginEndFermate22", jCheckBoxForzaBeginEndFermate22.isSelected());
        m.put("ForzaBeginEndTransiti22", jCheckBoxForzaBeginEndTransiti22.isSelected());
        m.put("ForzaImportFamiglieSenzaPeriodicita22", jCheckBoxForzaImportFamiglieSenzaPeriodicita22.isSelected());
        m.put("UsaNumeriTrenoAddizionali22", jCheckBoxUsaNumeriTrenoAddizionali22.isSelected());
        m.put("FiltraPerSource22", jCheckBoxFiltraPerSource22.isSelected());
        m.put("Source22", jComboBoxSource22.getSelectedItem());
    }


    private void applyTexts()
    {
        // getString throws MissingResourceException for an absent key and nothing here catches it,
        // so every key used below must exist in the bundle.
        setTitle(testi.getString("RailMLImport.titolo"));

        jLabelNomeFile.setText(testi.getString("RailMLImport.nomeFile"));
        // The file field's placeholder reuses the label text, so it shows while the field is
        // empty.
        placeHolderTextFieldNomeFile.setPlaceholder(testi.getString("RailMLImport.nomeFile"));
        jButtonSfogliaFile.setText(testi.getString("RailMLImport.sfoglia"));

        jButtonOK.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));

        jCheckBoxUsaFileLog.setText(testi.getString("RailMLImport.usaFileLog"));
        placeHolderTextFieldFileLog.setPlaceholder(testi.getString("RailMLImport.fileLog"));
        jButtonFileLog.setText(testi.getString("RailMLImport.sfogliaFileLog"));

        jRadioButtonRailML10.setText(testi.getString("RailMLImport.railML10"));
        // Label of the 2.x format button, taken from the railML23 key.
        jRadioButtonRailML22.setText(testi.getString("RailMLImport.railML23"));
        jLabelCollezioni.setText(testi.getString("RailMLImport.collezioni"));

        // The 1.0 card's texts follow, then the 2.x card's.
        jCheckBoxAutoTipoCodice10.setText(testi.getString("RailMLImport.selezioneAutomaticaTipoCodice10"));
        jCheckBoxFiltraPerSource10.setText(testi.getString("RailMLImport.filtraPerSource10"));
        jCheckBoxForzaBeginEndFermate10.setText(testi.getString("RailMLImport.forzaInizioFineFermate10"));
        jCheckBoxForzaBeginEndTransiti10.setText(testi.getString("RailMLImport.forzaInizioFineTransiti10"));
        jCheckBoxForzaImportTreniSenzaCategoria10.setText(testi.getString("RailMLImport.forzaImportazioneTreniSenzaCategoria10"));
        jCheckBoxImportaFamiglie10.setText(testi.getString("RailMLImport.importaFamiglie10"));
        jCheckBoxImportaPeriodicita10.setText(testi.getString("RailMLImport.importaPeriodicita10"));
        jLabelTipoCodice10.setText(testi.getString("RailMLImport.tipoCodice10"));
        jRadioButtonNomeArcoDaSectionID10.setText(testi.getString("RailMLImport.sectionIDContieneNomeArco10"));
        jRadioButtonNomeLineaDaSectionID10.setText(testi.getString("RailMLImport.sectionIDContieneNomeLinea10"));
        jRadioButtonNumeroTrenoDaID10.setText(testi.getString("RailMLImport.usaIDComeNumeroTreno10"));
        jRadioButtonNumeroTrenoDaTrainNumber10.setText(testi.getString("RailMLImport.usaTrainNumberComeNumeroTreno10"));
        jRadioButtonNomeBinarioDaTrackID10.setText(testi.getString("RailMLImport.nomeBinarioDaTrackID10"));
        jRadioButtonNomeBinarioDaTrackInfo10.setText(testi.getString("RailMLImport.nomeBinarioDaTrackInfo10"));
        jCheckBoxForzaImportFamiglieSenzaPeriodicita10.setText(testi.getString("RailMLImport.forzaImportazioneFamigliaSenzaPeriodicita10"));

        jCheckBoxAutoTipoCodice22.setText(testi.getString("RailMLImport.selezioneAutomaticaTipoCodice22"));
        jCheckBoxFiltraPerSource22.setText(testi.getString("RailMLImport.filtraPerSource22"));
        jCheckBoxForzaBeginEndFermate22.setText(testi.getString("RailMLImport.forzaInizioFineFermate22"));
        jCheckBoxForzaBeginEndTransiti22.setText(testi.getString("RailMLImport.forzaInizioFineTransiti22"));
        jCheckBoxForzaImportTreniSenzaCategoria22.setText(testi.getString("RailMLImport.forzaImportazioneTreniSenzaCategoria22"));
        jCheckBoxImportaFamiglie22.setText(testi.getString("RailMLImport.importaFamiglie22"));
        jCheckBoxImportaPeriodicita22.setText(testi.getString("RailMLImport.importaPeriodicita22"));
        jCheckBoxSkipTreniInattivi22.setText(testi.getString("RailMLImport.skipTreniInattivi22"));
        jCheckBoxUsaNumeriTrenoAddizionali22.setText(testi.getString("RailMLImport.usaNumeroTrenoAddizionaleDovePossibile22"));
        jLabelTipoCodiceAbbrevation22.setText(testi.getString("RailMLImport.tipoCodiceAbbrevation22"));
        jLabelTipoCodiceCategorie22.setText(testi.getString("RailMLImport.tipoCodiceCategorie22"));
        jLabelTipoCodiceOCP22.setText(testi.getString("RailMLImport.tipoCodiceOCP22"));
        jLabelTipoCodiceBinari22.setText(testi.getString("RailMLImport.tipoCodiceBinari22"));
        jRadioButtonNomeArcoDaSection22.setText(testi.getString("RailMLImport.sectionContieneNomeArco22"));
        jRadioButtonNomeLineaDaSection22.setText(testi.getString("RailMLImport.sectionContieneNomeLinea22"));
        jRadioButtonFormationSpeedArco22.setText(testi.getString("RailMLImport.formationSpeedArco22"));
        jRadioButtonFormationSpeedComposizione22.setText(testi.getString("RailMLImport.formationSpeedComposizione22"));
        jRadioButtonNumeroTrenoDaID22.setText(testi.getString("RailMLImport.usaIDComeNumeroTreno22"));
        jRadioButtonNumeroTrenoDaTrainNumber22.setText(testi.getString("RailMLImport.usaTrainNumberComeNumeroTreno22"));
        jRadioButtonNumeroTrenoDaTrainPartNumber22.setText(testi.getString("RailMLImport.usaTrainPartNumberComeNumeroTreno22"));
        jCheckBoxForzaImportFamiglieSenzaPeriodicita22.setText(testi.getString("RailMLImport.forzaImportazioneFamigliaSenzaPeriodicita22"));
        // Replaces the builder's "max pass int" label.
        jLabelMaxPassInterpolati.setText(testi.getString("RailMLImport.maxPassaggiInterpolati"));
    }


    private void fillTipoCodiciCombos()
    {
        // All five code-type combos are cleared and refilled together from the same list, so their
        // indexes stay in step.
        jComboBoxTipoCodice10.removeAllItems();
        jComboBoxTipoCodiceOCP22.removeAllItems();
        jComboBoxTipoCodiceAbbrevation22.removeAllItems();
        jComboBoxTipoCodiceCategorie22.removeAllItems();
        jComboBoxTipoCodiceBinari22.removeAllItems();

        // Registry order. tipoCodice10 and the four 2.x helpers convert a combo index straight
        // into this list's index, which is correct only because every combo gets the descriptions
        // in this same order.
        for (IDatiTipoCodice tipoCodice : interfacciaOrario.getTypeData().getRegistroTipiCodice().getTipiCodice())
        {
            // Per code type, a case-insensitive TreeMap from category description to category ID.
            // The entry is stored before the description is added to the combos, so any selection
            // change that addItem triggers finds it already there.
            mapDescrizioneCategorie.put(tipoCodice, new TreeMap<>(String.CASE_INSENSITIVE_ORDER));

            for (IDatiCategoriaTreno categoria : interfacciaOrario.getTypeData().getCategorieTreno().getAll())
            {
                String descrizione = categoria.getDescrizione(tipoCodice);
                // Categories without a description for this type are left out. Two descriptions
                // that differ only in case share one key, and the ID put last replaces the earlier
                // one.
                if (descrizione != null) mapDescrizioneCategorie.get(tipoCodice).put(descrizione, categoria.getID());
            }

            // The combos show descriptions, not the type objects; getTypeByDescription maps a
            // selection back to its type.
            jComboBoxTipoCodice10.addItem(tipoCodice.getDescrizione());
            jComboBoxTipoCodiceOCP22.addItem(tipoCodice.getDescrizione());
            jComboBoxTipoCodiceAbbrevation22.addItem(tipoCodice.getDescrizione());
            jComboBoxTipoCodiceCategorie22.addItem(tipoCodice.getDescrizione());
            jComboBoxTipoCodiceBinari22.addItem(tipoCodice.getDescrizione());
        }
    }


    /**
     * Refills the 2.x default-category list for a new code type while keeping the same category
     * selected. The category ID is found through the old type's map, and its description is then
     * looked up under the new type.
     */
    private void updateCategorieCombo22(IDatiTipoCodice tipoCodiceVecchio, IDatiTipoCodice nuovoTipoCodice)
    {
        // Nothing to refill while the categories code-type combo has no selection.
        if (jComboBoxTipoCodiceCategorie22.getSelectedItem() == null) return;

        Integer c = null;
        // With no previous type, or no category selected, c stays null and no selection is carried
        // over.
        if (tipoCodiceVecchio != null && jComboBoxCategoriaPredefinita22.getSelectedItem() != null)
        {
            c = mapDescrizioneCategorie.get(tipoCodiceVecchio).get((String) jComboBoxCategoriaPredefinita22.getSelectedItem());
        }

        // DefaultComboBoxModel selects the first element added to an empty model, so after the
        // refill the first sorted description is selected unless it is replaced below.
        jComboBoxCategoriaPredefinita22.removeAllItems();

        // Keys come out in case-insensitive order, so the list is sorted.
        for (String s : mapDescrizioneCategorie.get(nuovoTipoCodice).keySet())
            jComboBoxCategoriaPredefinita22.addItem(s);

        // Example: category ID 5 is "IC" under the old type and "Intercity" under the new one, so
        // "Intercity" is selected. If the category has no description under the new type, the
        // first item stays selected.
        if (c != null)
        {
            String s = interfacciaOrario.getTypeData().getCategorieTreno().getCategory(c).getDescrizione(nuovoTipoCodice);
            if (s != null) jComboBoxCategoriaPredefinita22.setSelectedItem(s);
        }
    }


    /**
     * 1.0 counterpart, with the same steps: remember the ID under the old type, refill sorted
     * descriptions, reselect the same ID under the new type.
     */
    private void updateCategorieCombo10(IDatiTipoCodice tipoCodiceVecchio, IDatiTipoCodice nuovoTipoCodice)
    {
        // Skipped while the 1.0 code-type combo is empty, for example while fillTipoCodiciCombos
        // has cleared it.
        if (jComboBoxTipoCodice10.getSelectedItem() == null) return;

        Integer c = null;
        if (tipoCodiceVecchio != null && jComboBoxCategoriaPredefinita10.getSelectedItem() != null)
        {
            // Converts the shown description into the category ID using the map of the type it was
            // listed under.
            c = mapDescrizioneCategorie.get(tipoCodiceVecchio).get((String) jComboBoxCategoriaPredefinita10.getSelectedItem());
        }

        jComboBoxCategoriaPredefinita10.removeAllItems();

        for (String s : mapDescrizioneCategorie.get(nuovoTipoCodice).keySet())
            jComboBoxCategoriaPredefinita10.addItem(s);

        // Reselects by ID when the new type also describes that category; otherwise the first
        // description added stays selected.
        if (c != null)
        {
            String s = interfacciaOrario.getTypeData().getCategorieTreno().getCategory(c).getDescrizione(nuovoTipoCodice);
            if (s != null) jComboBoxCategoriaPredefinita10.setSelectedItem(s);
        }
    }


    /**
     * Builds the 1.0 parameter object from the UI, scans the file and asks the needed questions.
     * Null means stop: the scan failed, the user cancelled a dialog, or a required default is
     * missing. An error dialog is shown first in the failed and missing cases.
     */
    private SearchPanelState collectParams10()
    {
        SearchPanelState p = new SearchPanelState(this);

        p.forzaBeginEndFermate = jCheckBoxForzaBeginEndFermate10.isSelected();
        p.forzaBeginEndTransiti = jCheckBoxForzaBeginEndTransiti10.isSelected();
        p.file = new File(placeHolderTextFieldNomeFile.getText().trim());
        p.importaFamiglie = jCheckBoxImportaFamiglie10.isSelected();
        p.importaPeriodicita = jCheckBoxImportaPeriodicita10.isSelected();
        p.numeroTrenoDaID = jRadioButtonNumeroTrenoDaID10.isSelected();
        p.nomeBinarioDaTrackInfo = jRadioButtonNomeBinarioDaTrackInfo10.isSelected();
        // A null mode means no source filter. Otherwise the selected string must be a
        // PlanningStatus constant name.
        p.mode = jCheckBoxFiltraPerSource10.isSelected() ? PlanningStatus.valueOf((String) jComboBoxSource10.getSelectedItem()) : null;
        p.owner = this;
        p.rules = trenoBase;
        // Cancel flag for this run; annullaTask sets it to true and runImport chooses the summary
        // by it.
        p.annullato = false;
        // The collection selected at the bottom of the window, or the no-selection entry's result.
        p.dataCollection = collezioneComboBoxModel.getSelectedCollezione();

        setMessaggio(testi.getString("RailMLImport.scansione"));
        // Pre-scan of the whole file before the import itself. It reports the periods found and,
        // for automatic detection, a code type with a percentage.
        LocationCounterResult s = RailMLScanner.parseFile(interfacciaOrario, p.file, p.importaPeriodicita);

        if (s == null)
        {
            Dialogs.showMessageWithType(this, testi.getString("RailMLImport.scanNonRiuscito"),
                                        testi.getString("RailMLImport.scanNonRiuscitoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return null;
        }

        // The period is asked for only when the scan finds more than one. With exactly one,
        // p.label keeps its default value.
        if (s.countsByCode.size() > 1)
        {
            TimetablePeriodDialog pd = new TimetablePeriodDialog(this, true, s.countsByCode.values(), testi, trenoBase);
            pd.setVisible(true);

            // A null period means the user closed the dialog without choosing, so the import
            // stops.
            if (pd.timetablePeriod == null) return null;
            p.label = pd.timetablePeriod;
        }

        // se il tipo codice non e' stato riconosciuto usa il primo, poi chiedi conferma
        if (jCheckBoxAutoTipoCodice10.isSelected())
        {
            // An unrecognized type falls back to the first type in the registry, and the
            // confirmation dialog below still shows it to the user.
            if (s.tipoCodice == null) s.tipoCodice = interfacciaOrario.getTypeData().getRegistroTipiCodice().getTipiCodice().get(0);

            if (s.tipoCodice != null)
            {
                String thinksThisIs = (s.tipoCodice == null) ? testi.getString("RailMLImport.nessuno") : s.tipoCodice.getDescrizione();
                // The percentage is shown with one decimal by floatFormatter, so 93.46 appears as
                // "93.5".
                int continuare = Dialogs.askChoiceWithOptions(this, MessageFormat.format(testi.getString("RailMLImport.tipiCodiceRiconosciuti10"),
                                                                thinksThisIs, floatFormatter.format(s.percentage)),
                                                              testi.getString("RailMLImport.tipiCodiceRiconosciutiTitolo10"),
                                                              Dialogs.YES_NO_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE);
                // Any answer other than 11 aborts. A null return makes importRailML10 return
                // false, which skips the import.
                if (continuare != Dialogs.YES_RESULT) return null;
            }
        }

        // With automatic detection the scanned or fallback type is used; otherwise the type at the
        // combo's index in the registry list.
        p.tipoCodice = tipoCodice10(jCheckBoxAutoTipoCodice10.isSelected() ? s : null);

        // For 1.0, enabled records whether trains without a category are force-imported; minValue
        // then holds the default category's ID.
        p.enabled = jCheckBoxForzaImportTreniSenzaCategoria10.isSelected();
        if (p.enabled)
        {
            if (jComboBoxCategoriaPredefinita10.getSelectedItem() == null)
            {
                Dialogs.showMessageWithType(this, testi.getString("RailMLImport.categoriaNulla"),
                                            testi.getString("RailMLImport.categoriaNullaTitolo"),
                                            Dialogs.ERROR_MESSAGE_TYPE);
                return null;
            }

            // The default category's ID is looked up under the code type selected in the combo,
            // which is the type the category combo was filled for.
            p.minValue = mapDescrizioneCategorie.get(tipoCodice10(null)).get((String) jComboBoxCategoriaPredefinita10.getSelectedItem());
        }

        // Forcing families without periodicity applies only when families are imported at all,
        // matching the enabled state set by updatePeriodicita10Enabled.
        p.forzaImportFamiglieSenzaPeriodicita = jCheckBoxForzaImportFamiglieSenzaPeriodicita10.isSelected() &&
                  jCheckBoxImportaFamiglie10.isSelected();
        if (p.forzaImportFamiglieSenzaPeriodicita)
        {
            if (jComboBoxPeriodicitaFamigliaPredefinita10.getSelectedItem() == null)
            {
                Dialogs.showMessageWithType(this, testi.getString("RailMLImport.periodicitaFamigliaNulla"),
                                            testi.getString("RailMLImport.periodicitaFamigliaNullaTitolo"),
                                            Dialogs.ERROR_MESSAGE_TYPE);
                return null;
            }

            // maxValue receives the periodicity ID for the selected full name, through the same
            // name-to-ID map that filled the combo.
            p.maxValue = interfacciaOrario.getPeriodicities().getFullNameIds().get((String) jComboBoxPeriodicitaFamigliaPredefinita10.getSelectedItem());
        }

        return p;
    }


    /**
     * 2.x counterpart of collectParams10: UI values, a file scan, an optional period choice,
     * confirmation of four detected code types, then checks on the default category and
     * periodicity. Null means stop.
     */
    private SearchFormState collectParams22()
    {
        SearchFormState p = new SearchFormState(this);

        p.forzaBeginEndFermate = jCheckBoxForzaBeginEndFermate22.isSelected();
        p.forzaBeginEndTransiti = jCheckBoxForzaBeginEndTransiti22.isSelected();
        p.file = new File(placeHolderTextFieldNomeFile.getText().trim());
        p.importaFamiglie = jCheckBoxImportaFamiglie22.isSelected();
        p.importaPeriodicita = jCheckBoxImportaPeriodicita22.isSelected();
        p.skipTreniInattivi = jCheckBoxSkipTreniInattivi22.isSelected();
        p.nomeArcoDaSection = jRadioButtonNomeArcoDaSection22.isSelected();
        p.numeroTrenoDaID = jRadioButtonNumeroTrenoDaID22.isSelected();
        p.numeroTrenoDaTrainPartNumber = jRadioButtonNumeroTrenoDaTrainPartNumber22.isSelected();
        p.mode = jCheckBoxFiltraPerSource22.isSelected() ? PlanningStatus.valueOf((String) jComboBoxSource22.getSelectedItem()) : null;
        p.usaNumeriTrenoAddizionali = jCheckBoxUsaNumeriTrenoAddizionali22.isSelected();
        p.formationSpeedArco = jRadioButtonFormationSpeedArco22.isSelected();
        p.owner = this;
        p.rules = trenoBase;
        // Cancel flag for the 2.x run: false here, set to true by annullaTask, and read by
        // runImport to choose the cancelled or completed message.
        p.enabled = false;
        p.dataCollection = collezioneComboBoxModel.getSelectedCollezione();

        setMessaggio(testi.getString("RailMLImport.scansione"));
        // Scans the file for its periods and for the detected code types of station names, station
        // codes, categories and tracks, each with a percentage.
        TimetableSummary s = TimetableXmlHandler.parse(interfacciaOrario, p.file, p.importaPeriodicita);

        if (s == null)
        {
            Dialogs.showMessageWithType(this, testi.getString("RailMLImport.scanNonRiuscito"),
                                        testi.getString("RailMLImport.scanNonRiuscitoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return null;
        }

        // Same rule as for 1.0: only more than one period needs a choice, and closing the dialog
        // without one stops the import.
        if (s.periods.size() > 1)
        {
            TimetablePeriodDialog2 pd = new TimetablePeriodDialog2(this, true, s.periods.values(), testi, trenoBase);
            pd.setVisible(true);

            if (pd.timetablePeriod == null) return null;
            p.label = pd.timetablePeriod;
        }


        // In automatic mode each undetected type falls back to the first registry type, and the
        // user must confirm all four. In manual mode s becomes null, so the four helpers below
        // read the combos instead.
        if (jCheckBoxAutoTipoCodice22.isSelected())
        {
            // i tipi codice non riconosciuti diventano il primo tipo codice, poi chiedi conferma
            if (s.ocpCodeType == null) s.ocpCodeType = interfacciaOrario.getTypeData().getRegistroTipiCodice().getTipiCodice().get(0);
            if (s.categoryType == null) s.categoryType = interfacciaOrario.getTypeData().getRegistroTipiCodice().getTipiCodice().get(0);
            if (s.ocpNameType == null) s.ocpNameType = interfacciaOrario.getTypeData().getRegistroTipiCodice().getTipiCodice().get(0);
            if (s.trackType == null) s.trackType = interfacciaOrario.getTypeData().getRegistroTipiCodice().getTipiCodice().get(0);

            // The dialog appears only when all four types are known, which after the fallbacks
            // holds whenever the registry has a first type.
            if (s.ocpNameType != null &&
                s.ocpCodeType != null &&
                s.categoryType != null &&
                s.trackType != null)
            {
                String thinksThisIs1 = s.ocpNameType.getDescrizione();
                String thinksThisIs2 = s.ocpCodeType.getDescrizione();
                String thinksThisIs3 = s.categoryType.getDescrizione();
                String thinksThisIs4 = s.trackType.getDescrizione();

                // Placeholders 0 to 3 receive the four type descriptions and 4 to 7 their
                // percentages, each with one decimal.
                int continuare = Dialogs.askChoiceWithOptions(this, MessageFormat.format(testi.getString("RailMLImport.tipiCodiceRiconosciuti22"),
                                                thinksThisIs1, thinksThisIs2, thinksThisIs3, thinksThisIs4,
                                                floatFormatter.format(s.ocpNamePercent), floatFormatter.format(s.ocpCodePercent),
                                                floatFormatter.format(s.categoryPercent), floatFormatter.format(s.trackPercent)),
                                                testi.getString("RailMLImport.tipiCodiceRiconosciutiTitolo22"),
                                                Dialogs.YES_NO_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE);
                // Any answer other than yes stops the import, and importRailML22 then returns
                // false.
                if (continuare != Dialogs.YES_RESULT) return null;
            }
        }
        else s = null;

        // With a summary, abbreviation takes ocpCodeType, OCP takes ocpNameType, categories take
        // categoryType and tracks take trackType; without one, each comes from its combo's index.
        p.tipoCodiceAbbrevation = tipoCodiceAbbrevation22(s);
        p.tipoCodiceCategorie = tipoCodiceCategorie22(s);
        p.tipoCodiceOCP = tipoCodiceOcp22(s);
        p.tipoCodiceBinari = tipoCodiceBinari22(s);

        p.forzaImportTreniSenzaCategoria = jCheckBoxForzaImportTreniSenzaCategoria22.isSelected();
        if (p.forzaImportTreniSenzaCategoria)
        {
            // The category ID is looked up under the type selected in the categories combo, which
            // is the type the default-category list was filled for.
            IDatiTipoCodice tipoCodice = interfacciaOrario.getTypeData().getRegistroTipiCodice().getTypeByDescription((String) jComboBoxTipoCodiceCategorie22.getSelectedItem());

            if (jComboBoxCategoriaPredefinita22.getSelectedItem() == null)
            {
                Dialogs.showMessageWithType(this, testi.getString("RailMLImport.categoriaNulla"),
                                            testi.getString("RailMLImport.categoriaNullaTitolo"),
                                            Dialogs.ERROR_MESSAGE_TYPE);

                return null;
            }

            // Null when the selected description is not a key of that type's map.
            p.minValue = mapDescrizioneCategorie.get(tipoCodice).getOrDefault(jComboBoxCategoriaPredefinita22.getSelectedItem(), null);
        }

        // Same combined condition as updatePeriodicita22Enabled.
        p.forzaImportFamiglieSenzaPeriodicita = jCheckBoxForzaImportFamiglieSenzaPeriodicita22.isSelected() &&
                  jCheckBoxImportaFamiglie22.isSelected();
        if (p.forzaImportFamiglieSenzaPeriodicita)
        {
            if (jComboBoxPeriodicitaFamigliaPredefinita22.getSelectedItem() == null)
            {
                Dialogs.showMessageWithType(this, testi.getString("RailMLImport.periodicitaFamigliaNulla"),
                                            testi.getString("RailMLImport.periodicitaFamigliaNullaTitolo"),
                                            Dialogs.ERROR_MESSAGE_TYPE);
                return null;
            }

            // Periodicity ID for the chosen full name.
            p.maxValue = interfacciaOrario.getPeriodicities().getFullNameIds().get((String) jComboBoxPeriodicitaFamigliaPredefinita22.getSelectedItem());
        }

        return p;
    }


    /**
     * With a scan result, its type wins. Otherwise the combo index selects from the registry list,
     * so a selection is required and the combo must have been filled in registry order.
     */
    private IDatiTipoCodice tipoCodice10(LocationCounterResult s)
    {
        if (s != null) return s.tipoCodice;
        return interfacciaOrario.getTypeData().getRegistroTipiCodice().getTipiCodice().get(jComboBoxTipoCodice10.getSelectedIndex());
    }


    /**
     * Abbreviation type for 2.x: from the summary when present, else by the abbreviation combo's
     * index in the registry list.
     */
    private IDatiTipoCodice tipoCodiceAbbrevation22(TimetableSummary s)
    {
        if (s != null) return s.ocpCodeType;
        return interfacciaOrario.getTypeData().getRegistroTipiCodice().getTipiCodice().get(jComboBoxTipoCodiceAbbrevation22.getSelectedIndex());
    }


    /**
     * Category type for 2.x: from the summary when present, else by the categories combo's index.
     */
    private IDatiTipoCodice tipoCodiceCategorie22(TimetableSummary s)
    {
        if (s != null) return s.categoryType;
        return interfacciaOrario.getTypeData().getRegistroTipiCodice().getTipiCodice().get(jComboBoxTipoCodiceCategorie22.getSelectedIndex());
    }


    /**
     * OCP type for 2.x: the summary's ocpNameType when present, else the OCP combo's index.
     */
    private IDatiTipoCodice tipoCodiceOcp22(TimetableSummary s)
    {
        if (s != null) return s.ocpNameType;
        return interfacciaOrario.getTypeData().getRegistroTipiCodice().getTipiCodice().get(jComboBoxTipoCodiceOCP22.getSelectedIndex());
    }


    /**
     * Track type for 2.x: from the summary when present, else the tracks combo's index.
     */
    private IDatiTipoCodice tipoCodiceBinari22(TimetableSummary s)
    {
        if (s != null) return s.trackType;
        return interfacciaOrario.getTypeData().getRegistroTipiCodice().getTipiCodice().get(jComboBoxTipoCodiceBinari22.getSelectedIndex());
    }


    /**
     * Collects the parameters and runs the 1.0 importer. The field is set first so annullaTask and
     * runImport's summary can reach the object during and after the run.
     */
    private boolean importRailML10()
    {
        params10 = collectParams10();
        if (params10 == null) return false;

        setMessaggio(testi.getString("RailMLImport.importazione"));
        // The importer's result becomes runImport's result. This window is passed along as the
        // target for its log output.
        return RailMLImporter.importTimetable(interfacciaOrario, params10, this);
    }


    /**
     * The interpolation limit is checked before any scan. For example "20" gives 20, while "2O"
     * shows an error and returns false without touching params22.
     */
    private boolean importRailML22()
    {
        int maxPassaggiInterpolati;
        try
        {
            maxPassaggiInterpolati = Integer.parseInt(jTextFieldMaxPassInt.getText());
        }
        catch (NumberFormatException ignore)
        {
            Dialogs.showMessageWithType(this, testi.getString("RailMLImport.numeroPassaggiInterpolatiNonValido"),
                                        testi.getString("RailMLImport.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return false;
        }

        params22 = collectParams22();
        if (params22 == null) return false;

        setMessaggio(testi.getString("RailMLImport.importazione"));
        // Runs the 2.x importer with the parsed limit and this window as the log target.
        return RailmlImporter.importRailml(interfacciaOrario, params22, maxPassaggiInterpolati, this);
    }


    /**
     * Cancels the inherited task, then raises the flag that the running importer's parameter
     * object carries: enabled for 2.x and annullato for 1.0. Null checks cover calls when no
     * import is active, such as from close.
     */
    public void annullaTask()
    {
        super.annullaTask();

        if (params22 != null) params22.enabled = true;
        if (params10 != null) params10.annullato = true;
    }


    // <editor-fold defaultstate="collapsed" desc="Dichiarazione variabili - non modificare">
    // Dichiarazione variabili - non modificare
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * Groups 2 to 7 keep each option set's radio buttons mutually exclusive, as assigned in
     * initComponents.
     */
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.ButtonGroup buttonGroup3;
    private javax.swing.ButtonGroup buttonGroup4;
    private javax.swing.ButtonGroup buttonGroup5;
    private javax.swing.ButtonGroup buttonGroup6;
    private javax.swing.ButtonGroup buttonGroup7;
    private javax.swing.JButton jButtonAnnulla;
    private javax.swing.JButton jButtonFileLog;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonSfogliaFile;
    private javax.swing.JCheckBox jCheckBoxAutoTipoCodice10;
    private javax.swing.JCheckBox jCheckBoxAutoTipoCodice22;
    private javax.swing.JCheckBox jCheckBoxFiltraPerSource10;
    private javax.swing.JCheckBox jCheckBoxFiltraPerSource22;
    private javax.swing.JCheckBox jCheckBoxForzaBeginEndFermate10;
    private javax.swing.JCheckBox jCheckBoxForzaBeginEndFermate22;
    private javax.swing.JCheckBox jCheckBoxForzaBeginEndTransiti10;
    private javax.swing.JCheckBox jCheckBoxForzaBeginEndTransiti22;
    private javax.swing.JCheckBox jCheckBoxForzaImportFamiglieSenzaPeriodicita10;
    private javax.swing.JCheckBox jCheckBoxForzaImportFamiglieSenzaPeriodicita22;
    private javax.swing.JCheckBox jCheckBoxForzaImportTreniSenzaCategoria10;
    private javax.swing.JCheckBox jCheckBoxForzaImportTreniSenzaCategoria22;
    private javax.swing.JCheckBox jCheckBoxImportaFamiglie10;
    private javax.swing.JCheckBox jCheckBoxImportaFamiglie22;
    private javax.swing.JCheckBox jCheckBoxImportaPeriodicita10;
    private javax.swing.JCheckBox jCheckBoxImportaPeriodicita22;
    private javax.swing.JCheckBox jCheckBoxSkipTreniInattivi22;
    private javax.swing.JCheckBox jCheckBoxUsaFileLog;
    private javax.swing.JCheckBox jCheckBoxUsaNumeriTrenoAddizionali22;
    private javax.swing.JComboBox<String> jComboBoxCategoriaPredefinita10;
    private javax.swing.JComboBox<String> jComboBoxCategoriaPredefinita22;
    /**
     * Raw type, because its model is the collection model built in the constructor rather than a
     * list of strings.
     */
    private javax.swing.JComboBox jComboBoxCollezione;
    private javax.swing.JComboBox<String> jComboBoxPeriodicitaFamigliaPredefinita10;
    private javax.swing.JComboBox<String> jComboBoxPeriodicitaFamigliaPredefinita22;
    private javax.swing.JComboBox<String> jComboBoxSource10;
    private javax.swing.JComboBox<String> jComboBoxSource22;
    private javax.swing.JComboBox<String> jComboBoxTipoCodice10;
    private javax.swing.JComboBox<String> jComboBoxTipoCodiceAbbrevation22;
    private javax.swing.JComboBox<String> jComboBoxTipoCodiceBinari22;
    private javax.swing.JComboBox<String> jComboBoxTipoCodiceCategorie22;
    private javax.swing.JComboBox<String> jComboBoxTipoCodiceOCP22;
    private javax.swing.JLabel jLabelCollezioni;
    private javax.swing.JLabel jLabelMaxPassInterpolati;
    private javax.swing.JLabel jLabelNomeFile;
    private javax.swing.JLabel jLabelTipoCodice10;
    private javax.swing.JLabel jLabelTipoCodiceAbbrevation22;
    private javax.swing.JLabel jLabelTipoCodiceBinari22;
    private javax.swing.JLabel jLabelTipoCodiceCategorie22;
    private javax.swing.JLabel jLabelTipoCodiceOCP22;
    /**
     * Uses a CardLayout holding the 1.0 card (jPanel2) and the 2.x card (jPanel3).
     */
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JRadioButton jRadioButtonFormationSpeedArco22;
    private javax.swing.JRadioButton jRadioButtonFormationSpeedComposizione22;
    private javax.swing.JRadioButton jRadioButtonNomeArcoDaSection22;
    private javax.swing.JRadioButton jRadioButtonNomeArcoDaSectionID10;
    private javax.swing.JRadioButton jRadioButtonNomeBinarioDaTrackID10;
    private javax.swing.JRadioButton jRadioButtonNomeBinarioDaTrackInfo10;
    private javax.swing.JRadioButton jRadioButtonNomeLineaDaSection22;
    private javax.swing.JRadioButton jRadioButtonNomeLineaDaSectionID10;
    private javax.swing.JRadioButton jRadioButtonNumeroTrenoDaID10;
    private javax.swing.JRadioButton jRadioButtonNumeroTrenoDaID22;
    private javax.swing.JRadioButton jRadioButtonNumeroTrenoDaTrainNumber10;
    private javax.swing.JRadioButton jRadioButtonNumeroTrenoDaTrainNumber22;
    private javax.swing.JRadioButton jRadioButtonNumeroTrenoDaTrainPartNumber22;
    private javax.swing.JRadioButton jRadioButtonRailML10;
    private javax.swing.JRadioButton jRadioButtonRailML22;
    /**
     * Parsed as an integer both by importRailML22 and by saveSettings.
     */
    private javax.swing.JTextField jTextFieldMaxPassInt;
    private PlaceholderTextField placeHolderTextFieldFileLog;
    private PlaceholderTextField placeHolderTextFieldNomeFile;
    // End of variables declaration//GEN-END:variables
    // </editor-fold>
}
