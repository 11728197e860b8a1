package com.cymelia.importazioni.NetworkRail;

import com.cymelia.editor.TrenoBase;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.fondamentali.ConnectionOpener;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.AreaSimulazioneItem;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.combo.OptionalDatoItem;
import com.cymelia.fondamentali.combo.OptionalDatoComboBox;
import com.cymelia.fondamentali.dialogs.BaseDialog;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.tasks.ProgressWorker;
import com.cymelia.fondamentali.tasks.DelayedAction;
import com.cymelia.main.TrenoMain;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Scanner;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Dialog that configures and runs the automatic import of the NetworkRail timetable, downloading the full CIF files
 * and the TD output files listed in the index files of a configurable server.
 */
public class AutoImportUK extends BaseDialog implements
        AscoltatoreDati {
    /**
     * Localized texts for this dialog's messages, loaded for the language in TrenoMain.lingua.
     */
    private ResourceBundle testi;
    /**
     * TrenoBase reference
     */
    @SuppressWarnings("CanBeFinal")
    TrenoBase trenoBase;
    InterfacciaOrario interfacciaOrario;
    ProgressWorker<Object> worker;
    private AreaComboBoxModel areaComboBoxModel;
    private OptionalDatoComboBox tocComboBoxModel;
    /**
     * Reads scenario-scoped data (simulation areas) through the main connection and the current
     * scenario id.
     */
    private DBConnector dbConnector;
    /**
     * Set to true only by a successful Test. Cleared again when the URL loses focus, when the
     * Enabled box is unchecked, or when a Test fails.
     */
    boolean valid;
    private static final String MODULE_NAME = "AutoImportUK";
    private JButton jButtonReset;
    private JButton jButtonSave;
    /**
     * Button to start the auto import
     */
    JButton jButtonStartImport;
    private JButton jButtonTest;
    private JCheckBox jCheckBoxEnabled;
    private JCheckBox jCheckBoxVerbose;
    private JComboBox<AreaSimulazioneItem> jComboBoxArea;
    private JComboBox<String> jComboBoxRef;
    private JComboBox<OptionalDatoItem> jComboBoxToc;
    private JLabel jLabelArea;
    private JLabel jLabelRef;
    private JLabel jLabelServerURL;
    private JLabel jLabelToc;
    /**
     * Progress bar for the current step
     */
    JProgressBar jProgressBarStage;
    /**
     * Progress bar for the total
     */
    JProgressBar jProgressBarTotal;
    private JScrollPane jScrollPane1;
    /**
     * Text area to show the current status
     */
    JTextArea jTextAreaOutput;
    private JTextField jTextServerUrl;

    /**
     * Creates new form AutoImportUK
     */
    @SuppressWarnings("unused")
    public AutoImportUK() {
    }

    /**
     * Creates new form AutoImportUK
     *
     * @param parent the parent window
     */
    public AutoImportUK(TrenoBase parent) {
        this(parent, false);
    }

    /**
     * Creates new form AutoImportUK
     *
     * @param parent     the parent window
     * @param closeAfter if true, starts the import automatically
     */
    @SuppressWarnings("unchecked")
    public AutoImportUK(TrenoBase parent,
                        boolean closeAfter) {
        // closeAfter is also handed to the base dialog. Here it decides whether the import starts
        // by itself.
        super(parent.trenoMain, closeAfter);
        this.trenoBase = parent;
        testi = ResourceBundle.getBundle("com.cymelia.importazioni.NetworkRail.testi", TrenoMain.lingua);
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        dbConnector = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
        // The areas are read before the checks because an empty map is itself one of the reasons
        // to refuse configuration.
        final Map<Integer, AreaSimulazione> areas = dbConnector.mapAreeSimulazione();
        IDatiTipoCodice tiplocType = interfacciaOrario.getDataModel().getRegistroTipiCodice().getTypeByName("TIPLOC");
        // Each missing prerequisite releases the timetable with isEditable and disposes before
        // initComponents runs. After such a return the Swing fields stay null, so nothing may
        // touch them.
        if (tiplocType == null) {
            Dialogs.showMessageWithType(null, "Please create the TIPLOC type name before configuring the Auto-Import",
                    "Auto Import config error",
                    JOptionPane.WARNING_MESSAGE);
            TimetableFactory.isEditable(this);
            dispose();
            return;
        }
        if (interfacciaOrario.getDataModel().getRegistroTipiCodice().getTypeByName("STANOX") == null) {
            Dialogs.showMessageWithType(null, "Please create the STANOX type name before configuring the Auto-Import",
                    "Auto Import config error",
                    JOptionPane.WARNING_MESSAGE);
            TimetableFactory.isEditable(this);
            dispose();
            return;
        }
        if (interfacciaOrario.getDataModel().getRegistroTipiCodice().getTypeByName("NLCDESC") == null) {
            Dialogs.showMessageWithType(null, "Please create the NLCDESC type name before configuring the Auto-Import",
                    "Auto Import config error",
                    JOptionPane.WARNING_MESSAGE);
            TimetableFactory.isEditable(this);
            dispose();
            return;
        }

        if (areas.isEmpty()) {
            Dialogs.showMessageWithType(null,
                    "Please create at least one simulation area before configuring the Auto-Import",
                    "Auto Import config error",
                    JOptionPane.WARNING_MESSAGE);
            TimetableFactory.isEditable(this);
            dispose();
            return;
        }
        // "<All>" is the no-selection entry. Saving it stores the model's id for no selection, and
        // the -1 default below is used when no area was ever saved.
        areaComboBoxModel = AreaComboBoxModel.createWithNoSelection(areas.values(), "<All>");

        tocComboBoxModel = OptionalDatoComboBox.createWithTipoCodiceAndNoSelection(
                interfacciaOrario.getDataModel().getTocs().getAll(), tiplocType, "<All>");

        initComponents();
        // The keys read here must match the keys written in jButtonSaveActionPerformed. The casts
        // assume the stored values have exactly these types.
        final Map<String, Object> scenarioData = parent.getScenarioData(MODULE_NAME);
        WindowPlacement.restoreWindow(this, scenarioData);
        jCheckBoxEnabled.setSelected((Boolean) scenarioData.getOrDefault("enabled", false));
        jTextServerUrl.setText((String) scenarioData.getOrDefault("serverUrl", ""));
        areaComboBoxModel.selectById((Integer) scenarioData.getOrDefault("area", -1));
        tocComboBoxModel.selectById((Integer) scenarioData.getOrDefault("toc", -1));
        // Only "WTT" and "GBTT" are offered by the combo. Any other stored value does not match an
        // entry.
        jComboBoxRef.setSelectedItem((String) scenarioData.getOrDefault("ref", "WTT"));
        jCheckBoxVerbose.setSelected((Boolean) scenarioData.getOrDefault("verbose", false));
        jTextAreaOutput.setText("");
        if (closeAfter) {
            jTextAreaOutput.append("Starting auto import...\n");
            // Automatic runs wait 2500 ms before starting. doImport(boolean) checks isVisible, so
            // a dialog closed during this delay does not start an import.
            DelayedAction.runAfterDelay(2500, () -> doImport(true));
        }
    }

    private void initComponents() {

        jButtonSave = new JButton();
        jTextServerUrl = new JTextField();
        jButtonTest = new JButton();
        jLabelServerURL = new JLabel();
        jCheckBoxEnabled = new JCheckBox();
        jProgressBarStage = new JProgressBar();
        jProgressBarTotal = new JProgressBar();
        jScrollPane1 = new JScrollPane();
        jTextAreaOutput = new JTextArea();
        jButtonStartImport = new JButton();
        jButtonReset = new JButton();
        jLabelArea = new JLabel();
        jComboBoxArea = new JComboBox<>();
        jLabelToc = new JLabel();
        jComboBoxToc = new JComboBox<>();
        jLabelRef = new JLabel();
        jComboBoxRef = new JComboBox<>();
        jCheckBoxVerbose = new JCheckBox();

        // Closing is handled in formWindowClosing, so a running worker can be cancelled and the
        // timetable released before dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Auto Import - UK Data");
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonSave.setText("Save");
        jButtonSave.setToolTipText("");
        // Save is enabled by a successful Test or by unchecking Enabled, so an untested URL cannot
        // be saved while the import is enabled.
        jButtonSave.setEnabled(false);
        jButtonSave.addActionListener(new AutoImportUKClosure2(this));

        jTextServerUrl.addFocusListener(new AutoImportUKClosure3(this));

        jTextServerUrl.addKeyListener(new AutoImportUKClosure4(this));

        jButtonTest.setText("Test");
        jButtonTest.addActionListener(new AutoImportUKClosure5(this));

        jLabelServerURL.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelServerURL.setText("URL");

        jCheckBoxEnabled.setText("Enabled");
        jCheckBoxEnabled.addItemListener(new AutoImportUKClosure6(this));
        jCheckBoxEnabled.addActionListener(new AutoImportUKClosure7(this));

        jProgressBarStage.setStringPainted(true);

        jProgressBarTotal.setStringPainted(true);

        jTextAreaOutput.setEditable(false);
        jTextAreaOutput.setColumns(20);
        jTextAreaOutput.setRows(5);
        jScrollPane1.setViewportView(jTextAreaOutput);

        jButtonStartImport.setText("Start");
        jButtonStartImport.addActionListener(new AutoImportUKClosure8(this));

        jButtonReset.setText("Reset");
        jButtonReset.addActionListener(new AutoImportUKClosure9(this));

        jLabelArea.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelArea.setText("Area");

        jComboBoxArea.setModel(areaComboBoxModel);

        jLabelToc.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelToc.setText("TOC");

        jComboBoxToc.setModel(tocComboBoxModel);

        jLabelRef.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelRef.setText("Ref");

        jComboBoxRef.setModel(new DefaultComboBoxModel<>(new String[]{"WTT", "GBTT"}));

        jCheckBoxVerbose.setText("Verbose");
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jScrollPane1)
                                .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                        .addComponent(jCheckBoxEnabled)
                                        .addGap(18, 18, 18)
                                        .addComponent(jLabelServerURL)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jTextServerUrl, GroupLayout.DEFAULT_SIZE, 134, Short.MAX_VALUE)
                                        .addGap(18, 18, 18)
                                        .addComponent(jLabelArea)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jComboBoxArea, 0, 111, Short.MAX_VALUE)
                                        .addGap(18, 18, 18)
                                        .addComponent(jLabelToc)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jComboBoxToc, 0, 89, Short.MAX_VALUE)
                                        .addGap(18, 18, 18)
                                        .addComponent(jLabelRef)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jComboBoxRef, 0, 89, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonTest)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonReset)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonSave))
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(jProgressBarStage, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jProgressBarTotal, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                .addComponent(jCheckBoxVerbose, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButtonStartImport, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                        .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelRef)
                                        .addComponent(jComboBoxRef, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jTextServerUrl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonTest)
                                        .addComponent(jLabelServerURL)
                                        .addComponent(jCheckBoxEnabled)
                                        .addComponent(jButtonSave)
                                        .addComponent(jButtonReset)
                                        .addComponent(jLabelArea)
                                        .addComponent(jComboBoxArea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelToc)
                                        .addComponent(jComboBoxToc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 133, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jProgressBarStage, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jCheckBoxVerbose))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jProgressBarTotal, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jButtonStartImport))
                        .addContainerGap()));

        pack();
    }

    /**
     * Cancels the worker with interruption, then waits up to 5 seconds for it to finish. get on a
     * cancelled task throws CancellationException, and that case and every other failure are
     * ignored, because the dialog closes regardless.
     */
    final void formWindowClosing(WindowEvent event) {
        // cancel the worker, if running
        if (worker != null) {
            worker.cancel(true);
            try {
                // wait for the worker (at most 5 seconds)
                if (worker != null) {
                    worker.get(5L, TimeUnit.SECONDS);
                }
            } catch (InterruptedException | ExecutionException | TimeoutException | CancellationException ignored) {
            }
        }
        // Every exit path of the dialog calls isEditable(this) before dispose, as the
        // constructor's early returns also do.
        TimetableFactory.isEditable(this);
        dispose();
    }

    /**
     * Stores the current form values under the keys the constructor reads back. The last-imported
     * file names are not touched here.
     */
    final void jButtonSaveActionPerformed(ActionEvent event) {
        final Map<String, Object> scenarioData = trenoBase.getScenarioData(MODULE_NAME);
        scenarioData.put("enabled", jCheckBoxEnabled.isSelected());
        scenarioData.put("serverUrl", jTextServerUrl.getText());
        scenarioData.put("area", areaComboBoxModel.getSelectedId());
        scenarioData.put("toc", tocComboBoxModel.getSelectedId());
        scenarioData.put("ref", jComboBoxRef.getSelectedItem());
        scenarioData.put("verbose", jCheckBoxVerbose.isSelected());
        Dialogs.showMessageWithType(this, "Configuration saved", "Auto Import UK",
                JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Start the auto import
     *
     * @param closeAfter true when the import was started automatically
     */
    public void doImport(boolean closeAfter) {
        // Guards the delayed automatic start: if the dialog has already been closed, nothing is
        // fetched.
        if (!isVisible()) {
            return;
        }
        final Map<String, Object> scenarioData = trenoBase.getScenarioData(MODULE_NAME);
        jTextAreaOutput.setText("");
        final java.util.Date scenarioStartDate = trenoBase.scenario.dataInizio;
        final java.util.Date scenarioEndDate = trenoBase.scenario.dataFine;
        try {
            // An invalid URL or an unreadable index file ends the run here. The message goes to
            // the output area and no worker is started.
            final URL serverURL = getServerURL();
            final List<String> cifFiles = getCifFilesToImport(serverURL, scenarioData, scenarioStartDate,
                    scenarioEndDate);
            final List<String> tdOutputFiles = getTdOutputFilesToImport(serverURL, scenarioData, scenarioStartDate,
                    scenarioEndDate);
            doImport(serverURL, cifFiles, tdOutputFiles, closeAfter);
        } catch (AutoImportException e) {
            jTextAreaOutput.append(e.getMessage() + '\n');
        }
    }

    /**
     * Produces the list of TD output files to import
     *
     * @param serverURL         the target server URL
     * @param scenarioData      scenario's private data
     * @param scenarioStartDate simulation scenario start date
     * @param scenarioEndDate   simulation scenario end date
     * @return the list of TD output files to import; empty if the scenario is editable
     */
    public List<String> getTdOutputFilesToImport(URL serverURL, Map<String, Object> scenarioData,
                                                 java.util.Date scenarioStartDate,
                                                 java.util.Date scenarioEndDate) {
        // An editable scenario imports only CIF files. No TD output files are listed or downloaded
        // for it.
        if (trenoBase.scenario.editabile) {
            return Collections.emptyList();
        }
        final List<String> list = getList(getTDListURL(serverURL));
        // Holds null until the first import, and again after Reset, so that the file selection
        // falls back to the scenario dates.
        final String lastTdOutputFile = (String) scenarioData.get("lastImportedTDOutput");
        return getTDOutputFilesToImport(list, lastTdOutputFile, scenarioStartDate, scenarioEndDate);
    }

    /**
     * Produces the list of CIF files to import
     *
     * @param serverURL         the target server URL
     * @param scenarioData      scenario's private data
     * @param scenarioStartDate simulation scenario start date
     * @param scenarioEndDate   simulation scenario end date
     * @return the list of full CIF files to import
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public List<String> getCifFilesToImport(URL serverURL, Map<String, Object> scenarioData,
                                            java.util.Date scenarioStartDate,
                                            java.util.Date scenarioEndDate) {
        final List<String> list = getList(getCifListURL(serverURL));
        // Holds null until the first import, and again after Reset, so that the file selection
        // falls back to the scenario dates.
        final String lastImportedCif = (String) scenarioData.get("lastImportedCifFull");
        return getCifFullFilesToImport(list, lastImportedCif, scenarioStartDate, scenarioEndDate);
    }

    /**
     * Performs the actual import
     *
     * @param serverURL   the target server URL
     * @param cifFiles    the CIF files to import
     * @param tdOutFiles the TD CSV files to import
     * @param closeAfter  true when the import was started automatically
     */
    private void doImport(URL serverURL, List<String> cifFiles, List<String> tdOutFiles,
                          boolean closeAfter) {
        jTextAreaOutput.setText("Starting import...\n");
        // The types are looked up again because they may have been deleted since the dialog
        // opened. Any missing one aborts before the worker is created.
        final IDatiTipoCodice tipoTiploc = interfacciaOrario.getDataModel().getRegistroTipiCodice().getTypeByName("TIPLOC");
        final IDatiTipoCodice tipoStanox = interfacciaOrario.getDataModel().getRegistroTipiCodice().getTypeByName("STANOX");
        final IDatiTipoCodice tipoNlcDesc = interfacciaOrario.getDataModel().getRegistroTipiCodice().getTypeByName("NLCDESC");
        /* check mandatory types */
        if (tipoTiploc == null) {
            Dialogs.showMessageWithType(trenoBase.trenoMain,
                    MessageFormat.format(testi.getString("ImportaCircolatoNetworkRail.missingTypeName_NAME"),
                            "TIPLOC"),
                    "", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (tipoStanox == null) {
            Dialogs.showMessageWithType(trenoBase.trenoMain,
                    MessageFormat.format(testi.getString("ImportaCircolatoNetworkRail.missingTypeName_NAME"),
                            "STANOX"),
                    "", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (tipoNlcDesc == null) {
            Dialogs.showMessageWithType(trenoBase.trenoMain,
                    MessageFormat.format(testi.getString("ImportaCircolatoNetworkRail.missingTypeName_NAME"),
                            "NLCDESC"),
                    "", JOptionPane.WARNING_MESSAGE);
            return;
        }

        final AreaSimulazione selectedArea = areaComboBoxModel.getSelectedArea();
        final DescrizioneColorata selectedTOC = tocComboBoxModel.getSelectedDato();
        // Any selection other than "GBTT" is treated as WTT.
        final boolean useGBTT = "GBTT".equals(jComboBoxRef.getSelectedItem());
        final boolean verbose = jCheckBoxVerbose.isSelected();
        final long submitTime = System.currentTimeMillis();
        // The count passed to the worker is 3 per file plus 1. For example, 2 CIF files and 5 TD
        // files give 3 * 7 + 1 = 22.
        worker = new AutoImportUKClosure10(this, 3 * (cifFiles.size() + tdOutFiles.size()) + 1, new int[0],
                submitTime, closeAfter, cifFiles, tipoTiploc, tipoNlcDesc, verbose, tipoStanox, selectedArea,
                selectedTOC, serverURL, tdOutFiles, useGBTT);
        // Start stays disabled while the worker runs, which prevents a second concurrent import.
        jButtonStartImport.setEnabled(false);
        worker.execute();
    }

    @SuppressWarnings("unused")
    final int getRunsAsRequiredCollectionId() {
        for (Map.Entry<Integer, DatiCollezione> collezione : interfacciaOrario.getCollections()
                .getMapCollezioni().entrySet()) {
            if (collezione.getValue().descrizione.equals("Runs as required")) {
                return collezione.getKey();
            }
        }
        return interfacciaOrario.getCollections().getIdByDescription("Runs as required");
    }

    /**
     * Return the list of the TD output files to import
     *
     * @param origList          the list of TD output files file names as from the server index
     * @param lastTdOutputFile  the name of the last TD output file already imported
     * @param scenarioStartDate the start date of the simulation scenario
     * @param scenarioEndDate   the end date of the simulation scenario
     * @return the list of file names to (later actually) download and import
     */
    private List<String> getTDOutputFilesToImport(List<String> origList, String lastTdOutputFile,
                                                  java.util.Date scenarioStartDate,
                                                  java.util.Date scenarioEndDate) {
        // Selection relies on string order matching date order. That holds because the names embed
        // a zero-padded yyyy-MM-dd date after the same prefix.
        final SimpleDateFormat cifDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // if last TD output file not specified, use scenario start date minus one day
        if (lastTdOutputFile == null) {
            // The default bound is one day (86_400_000 ms = 24 * 60 * 60 * 1000) before the start.
            // Because the comparison below is strictly greater, the file for the start day itself
            // is included.
            lastTdOutputFile = "output." + cifDateFormat.format(
                    new java.util.Date(scenarioStartDate.getTime() - 86_400_000L)) + ".csv.gz";
        }
        // The upper bound is exclusive and set one day after the end, so the file for the end day
        // is still imported. For example, an end day D gives "output.<D+1>.csv.gz".
        final String maxFile = "output." + cifDateFormat.format(
                new java.util.Date(scenarioEndDate.getTime() + 86_400_000L)) + ".csv.gz";
        final List<String> result = new ArrayList<>(origList.size());
        for (String s : origList) {
            // break rather than continue: the index is assumed to be sorted ascending. Any entry
            // after the first one at or past the bound is never considered.
            if (s.compareTo(maxFile) >= 0) break;
            if (s.compareTo(lastTdOutputFile) > 0) {
                result.add(s);
            }
        }
        return result;
    }

    /**
     * Return the list of the CIF full files to import
     *
     * @param origList          the list of CIF files file names as from the server index
     * @param lastCifFull       the name of the last full CIF file already imported
     * @param scenarioStartDate the start date of the simulation scenario
     * @param scenarioEndDate   the end date of the simulation scenario
     * @return the list of CIF file names to (later actually) download and import
     */
    private List<String> getCifFullFilesToImport(List<String> origList, String lastCifFull,
                                                 java.util.Date scenarioStartDate, java.util.Date scenarioEndDate) {
        // yyMMdd is zero-padded, so string order follows date order within one century.
        final SimpleDateFormat cifDateFormat = new SimpleDateFormat("yyMMdd");
        final String prefix = "CIF_ALL_FULL_DAILY-toc-full-";
        // if last CIF full file not specified, use scenario start date minus one week
        if (lastCifFull == null) {
            // The default bound is one week (604_800_000 ms = 7 * 86_400_000) before the start.
            // Files dated later than that are imported.
            lastCifFull = prefix + cifDateFormat.format(
                    new java.util.Date(scenarioStartDate.getTime() - 604_800_000L)) + ".CIF.gz";
        }
        // Unlike the TD bound, there is no extra day: the CIF file dated on the end day itself is
        // excluded.
        final String maxFile = prefix + cifDateFormat.format(new java.util.Date(scenarioEndDate.getTime())) +
                ".CIF.gz";
        final List<String> result = new ArrayList<>(origList.size());
        for (String s : origList) {
            // The index is assumed to be sorted ascending, so the scan stops at the first name at
            // or past the bound.
            if (s.compareTo(maxFile) >= 0) break;
            if (s.compareTo(lastCifFull) > 0) {
                result.add(s);
            }
        }
        return result;
    }

    /**
     * Runs the same listing as an import but downloads nothing. Save and Start are enabled only if
     * both index files could be read.
     */
    final void jButtonTestActionPerformed(ActionEvent event) {
        try {
            jTextAreaOutput.setText("Test started\n");
            final URL serverURL = getServerURL();
            final Map<String, Object> scenarioData = trenoBase.getScenarioData(MODULE_NAME);
            final java.util.Date scenarioStartDate = trenoBase.scenario.dataInizio;
            final java.util.Date scenarioEndDate = trenoBase.scenario.dataFine;
            final List<String> cifFiles = getCifFilesToImport(serverURL, scenarioData, scenarioStartDate,
                    scenarioEndDate);
            jTextAreaOutput.append("CIF file to download:\n");
            for (String file : cifFiles) {
                jTextAreaOutput.append("  " + file + '\n');
            }
            final List<String> tdOutputFiles = getTdOutputFilesToImport(serverURL, scenarioData, scenarioStartDate,
                    scenarioEndDate);
            jTextAreaOutput.append("TD Output file to download:\n");
            for (String file : tdOutputFiles) {
                jTextAreaOutput.append("  " + file + '\n');
            }
            jTextAreaOutput.append("Test passed");
            valid = true;
            jButtonSave.setEnabled(true);
            jButtonStartImport.setEnabled(true);
        } catch (AutoImportException e) {
            jTextAreaOutput.setText(e.getMessage());
            jButtonSave.setEnabled(false);
            jButtonStartImport.setEnabled(false);
            valid = false;
        }
    }

    final void jCheckBoxEnabledActionPerformed(ActionEvent event) {
    }

    final void jButtonStartImportActionPerformed(ActionEvent event) {
        doImport(false);
    }

    /**
     * After this, the next run recomputes its starting points from the scenario dates: one week
     * earlier for CIF files and one day earlier for TD files. The change is not confirmed to the
     * user.
     */
    final void jButtonResetActionPerformed(ActionEvent event) {
        final Map<String, Object> scenarioData = trenoBase.getScenarioData(MODULE_NAME);
        scenarioData.remove("lastImportedCifFull");
        scenarioData.remove("lastImportedTDOutput");
    }

    /**
     * Unchecking allows saving the disabled state without a Test. Checking again requires a new
     * Test before Save is enabled.
     */
    final void jCheckBoxEnabledItemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.DESELECTED) {
            // the user wants to disable the automatic import
            jButtonStartImport.setEnabled(false);
            jButtonSave.setEnabled(true);
            valid = false;
        } else {
            // the user wants to enable the automatic import
            jButtonSave.setEnabled(false);
        }
    }

    final void jTextServerUrlKeyTyped(KeyEvent event) {
    }

    /**
     * Any edit of the URL can make the last Test outdated, so Start stays off until the URL is
     * tested again.
     */
    final void jTextServerUrlFocusLost(FocusEvent event) {
        // disable the actual import, the user should do test first
        jButtonStartImport.setEnabled(false);
        valid = false;
    }

    @Override
    public void dataRefreshed(FiltroTreni filtroTreni) {
        // nothing to do
    }

    @Override
    public void aggiornaBottoneSalva() {
        // nothing to do
    }

    /**
     * Return a list of the lines of the resource pointed by the given URL
     *
     * @param url the resource URL
     * @return the lines of the resource
     */
    private List<String> getList(URL url) {
        final List<String> list = new ArrayList<>();
        try {
            final URLConnection conn = ConnectionOpener.openConnection(url);
            // The 3-second connect and read timeouts keep the index fetch, which runs on the
            // calling Swing thread, from blocking the dialog for long.
            conn.setConnectTimeout(3_000);
            conn.setReadTimeout(3_000);
            conn.connect();
            try (InputStream is = conn.getInputStream()) {
                try (Scanner scanner = new Scanner(is, StandardCharsets.UTF_8.toString())) {
                    // change the scanner delimiter to take one whole line at the time
                    scanner.useDelimiter("\\n");
                    while (scanner.hasNext()) {
                        list.add(scanner.next());
                    }
                }
            }
        } catch (IOException e) {
            // Wrapped in AutoImportException so that callers report it in the output area like the
            // other import errors.
            throw new AutoImportException("Cannot read index file", e);
        }
        return list;
    }

    /**
     * Return the URL of the (text) list of the full CIF files currently available for download
     *
     * @param serverURL root URL of the resource to download
     * @return the URL of the (text) list of the full CIF files currently available for download
     */
    private URL getCifListURL(URL serverURL) {
        try {
            // Relative resolution: the server URL must end with "/", or its last path segment
            // would be replaced instead of extended.
            return new URL(serverURL, "planned/" + "CIF_ALL_FULL_DAILY-toc-full.txt");
        } catch (MalformedURLException e) {
            throw new RuntimeException("Invalid planned timetable index URL", e);
        }
    }

    /**
     * Return the URL of the given CIF file to download
     *
     * @param serverURL root URL of the resource to download
     * @param file      name of the file to download
     * @return the URL of the file to download
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    final URL getCifURL(URL serverURL, String file) {
        try {
            return new URL(serverURL, "planned/" + file);
        } catch (MalformedURLException e) {
            throw new RuntimeException("Invalid planned timetable file URL", e);
        }
    }

    /**
     * Return the URL of the list of the TD output CSV files currently available for download
     *
     * @param serverURL root URL of the resource to download
     * @return the URL of the list of the TD output CSV files currently available for download
     */
    private URL getTDListURL(URL serverURL) {
        try {
            // Relative resolution: the server URL must end with "/", or its last path segment
            // would be replaced instead of extended.
            return new URL(serverURL, "actual/" + "output.txt");
        } catch (MalformedURLException e) {
            throw new RuntimeException("Invalid actual timetable index URL", e);
        }
    }

    /**
     * Return the URL of the given TD output CSV file to download
     *
     * @param serverURL root URL of the resource to download
     * @param file      name of the file to download
     * @return the URL of the file to download
     */
    final URL getTDOutputURL(URL serverURL, String file) {
        try {
            return new URL(serverURL, "actual/" + file);
        } catch (MalformedURLException e) {
            throw new RuntimeException("Invalid actual timetable file URL", e);
        }
    }

    /**
     * Retrieves and validates the server's URL
     *
     * @return the server local URL
     * @throws AutoImportException if the URL is malformed
     */
    private URL getServerURL() {
        URL serverURL = null;
        try {
            String s = jTextServerUrl.getText();
            if (!s.endsWith("/")) {
                s += "/";
            }
            serverURL = new URL(s);
        } catch (MalformedURLException e) {
            // Only the syntax is checked here. Reachability is found out later, when an index file
            // is read.
            throw new AutoImportException("Invalid server URL");
        }
        return serverURL;
    }

    /**
     * Unchecked, so it can be thrown from the import code without declaring it.
     */
    static class AutoImportException extends RuntimeException {

    	public AutoImportException(String message) {
    		super(message);
    	}

    	public AutoImportException(String message, Throwable cause) {
    		super(message, cause);
    	}
    }
}
