/*
 * Builds a Swing window that collects options for importing a RailML file into the timetable, runs
 * the import and reports how far it got. The TrenoBase constructor loads the localized texts, lays
 * out the controls, fills the code-type and periodicity combos, restores saved settings and then
 * syncs which controls are enabled. Pressing OK hands the window to a BackgroundWorker. runImport
 * checks the file and opens a log (a file or a ParserLogFrame), and buildImportOptions pre-scans
 * the file and turns the controls into a PanelState that RailMLHandler.importFile consumes.
 * importContext, threadImportazione and logStream are shared by these steps and are reset in
 * runImport's finally block, while settings live in TrenoMain.defaultData.values under nomeModulo.
 */
package com.cymelia.railml;

import com.cymelia.editor.TrenoBase;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;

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
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

/**
 * Classe indipendente che realizza l'importatore RailML, con possibilità di avere l'output scritto su di un file di log
 */
public class RailMLImportPanel extends BaseFrame implements AscoltatoreDati, DocumentHandle {
    /**
     * Key for this window's entry in TrenoMain.defaultData.values and in the scenario data of
     * trenoBase; loadSettings, saveSettings and both file choosers read or write under it.
     */
    private static final String nomeModulo = "RailMLImportQR";

    /**
     * Timetable data given to the constructor; it holds the remembered input directory in its
     * scenario data and is passed on as the rules of each PanelState.
     */
    private TrenoBase trenoBase;

    /**
     * Obtained from TimetableFactory with this window as owner and released in close with the same
     * key; it supplies code types, categories and periodicities.
     */
    private InterfacciaOrario interfacciaOrario;


    // Mappa tra le categorie (valore, in caratteri di stampa) e il numero di categoria
    private java.util.HashMap<IDatiTipoCodice, TreeMap<String, Integer>> mapDescrizioneCategorie = new java.util.HashMap<IDatiTipoCodice, TreeMap<String, Integer>>();

    
    /**
     * Non-null while an import is running. startImport refuses a second start while it is set, and
     * runImport's finally block clears it.
     */
    private BackgroundWorker threadImportazione = null;
    
    /**
     * Log per l'importazione 
     */
    private com.cymelia.fondamentali.ParserLogFrame log;

    
    /**
     * Stream di output nel caso sia richiesto di output su file
     */
    private PrintStream logStream = null;

    
    
    /**
     * Loaded only by the TrenoBase constructor; the no-argument constructor leaves it null.
     */
    private ResourceBundle testi;
    
    // Oggetto che incapsula i parametri di import
    private PanelState importContext = null;
    
    /**
     * Code type that the category combo was last filled for. onTipoCodiceChanged passes it to
     * updateCategorie as the old type so the chosen default category can be carried over.
     */
    private IDatiTipoCodice ultimoTipoCodiceCategoria10 = null;
    private IDatiTipoCodice ultimoTipoCodiceCategoria22 = null;

    /**
     * Costruttore senza dati: inizializza solo i componenti
     */
    public RailMLImportPanel() {
        // Only the Swing components are built here; trenoBase, interfacciaOrario and the texts
        // stay null, and no settings are loaded.
        initComponents();
    }

    /**
     * Costruttore
     * 
     * @param dati
     */
    public RailMLImportPanel(TrenoBase dati) {
        super();
        trenoBase = dati;
        // The window itself is the owner key; close releases the instance with
        // TimetableFactory.release(this).
        interfacciaOrario = TimetableFactory.getInstance(dati, this);
        
        try {
            // The bundle is resolved for TrenoMain.lingua.
            testi = ResourceBundle.getBundle("com.cymelia.railml.testi", TrenoMain.lingua);
            // If the bundle's VersioneProgramma entry differs from the running program's version,
            // the process exits. A missing bundle or missing key exits too, through the catch
            // below.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        }
        catch (MissingResourceException e) {
            System.exit(0);
        }

        
        
        // The components must exist before the combos are filled and the texts set in the
        // following steps.
        initComponents();
        
        // Maps each periodicity description to its ID. buildImportOptions uses the same map to
        // turn the selected default periodicity back into an ID.
        Map<String, Integer> codiciPeriodicita = interfacciaOrario.getPeriodicita().getDescriptionIds(); 
        
        // Notare il comparatore
        TreeSet<String> keys = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        // With the case-insensitive order, "annuale", "Feriale" and "festivo" are listed in that
        // order, whereas natural order would put "Feriale" first because 'F' sorts before 'a'.
        // Descriptions that differ only in case collapse into one entry.
        keys.addAll(codiciPeriodicita.keySet());
        for (String s : keys) {
        	jComboBoxPeriodicitaFamigliaPredefinita10.addItem(s);
        }
    
        
        
        // Replaces the placeholder labels set in initComponents with localized texts.
        localizeTexts();

        // Fills mapDescrizioneCategorie and the code-type combo. This must happen before
        // loadSettings selects a code type, so that updateCategorie finds a map entry for it.
        populateTipiCodice();
        
        
        
        
        
        // Runs after the combos are filled, because setSelectedItem on a non-editable combo
        // ignores values that are not in its list.
        loadSettings();
        
        // Item listeners fire only when a box changes, so each dependent control's enabled state
        // is set once here from the restored boxes. Null is passed because none of the refresh
        // methods reads the event.
        refreshTipoCodiceEnabled(null);
        refreshSourceEnabled(null);
        refreshCategoriaEnabled(null);
        refreshFamiglieSenzaPeriodicitaEnabled(null);
        refreshForzaBeginEndTransitiEnabled(null);
    }    

        
        


    /**
     * Metodo chiamato per inizializzare i componenti
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        buttonGroup3 = new javax.swing.ButtonGroup();
        buttonGroup4 = new javax.swing.ButtonGroup();
        buttonGroup5 = new javax.swing.ButtonGroup();
        buttonGroup6 = new javax.swing.ButtonGroup();
        jButtonSfogliaFile = new javax.swing.JButton();
        placeHolderTextFieldNomeFile = new com.cymelia.fondamentali.PlaceholderTextField();
        jLabelNomeFile = new javax.swing.JLabel();
        jButtonOK = new javax.swing.JButton();
        jButtonAnnulla = new javax.swing.JButton();
        jButtonFileLog = new javax.swing.JButton();
        placeHolderTextFieldFileLog = new com.cymelia.fondamentali.PlaceholderTextField();
        jCheckBoxUsaFileLog = new javax.swing.JCheckBox();
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jComboBoxTipoCodice10 = new javax.swing.JComboBox<>();
        jLabelTipoCodice10 = new javax.swing.JLabel();
        jCheckBoxImportaPeriodicita10 = new javax.swing.JCheckBox();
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
        jCheckBoxImportOnePerWeekday = new javax.swing.JCheckBox();

        //======== this ========
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        // Window-closing events go to ImportPanelWindowListener, which is given this window.
        addWindowListener(new ImportPanelWindowListener(this));

        //---- jButtonSfogliaFile ----
        jButtonSfogliaFile.setText("jButton1");
        // The "jButtonN" and "jCheckBoxN" texts are placeholders that localizeTexts replaces.
        jButtonSfogliaFile.addActionListener(this::chooseInputFile);

        //---- jLabelNomeFile ----
        jLabelNomeFile.setText("jLabel1");

        //---- jButtonOK ----
        jButtonOK.setText("jButton2");
        // OK starts the import through startImport. Annulla and the window's close both end in
        // close().
        jButtonOK.addActionListener(this::startImport);

        //---- jButtonAnnulla ----
        jButtonAnnulla.setText("jButton3");
        jButtonAnnulla.addActionListener(this::onCancel);

        //---- jButtonFileLog ----
        jButtonFileLog.setText("jButton4");
        // Opens the chooser for the log file. The log file is used only when jCheckBoxUsaFileLog
        // is ticked at import time.
        jButtonFileLog.addActionListener(this::chooseLogFile);

        //---- jCheckBoxUsaFileLog ----
        jCheckBoxUsaFileLog.setText("jCheckBox1");

        //======== jPanel1 ========
        {
            // The options panel uses a CardLayout with the single card "card2", so that card is
            // always the one shown.
            jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
            jPanel1.setLayout(new java.awt.CardLayout());

            //======== jPanel2 ========
            {

                //---- jComboBoxTipoCodice10 ----
                jComboBoxTipoCodice10.addActionListener(this::onTipoCodiceChanged);

                //---- jLabelTipoCodice10 ----
                jLabelTipoCodice10.setText("jLabel2");

                //---- jCheckBoxImportaPeriodicita10 ----
                jCheckBoxImportaPeriodicita10.setText("jCheckBox2");

                //---- jCheckBoxImportaFamiglie10 ----
                jCheckBoxImportaFamiglie10.setText("jCheckBox4");
                // The families-without-periodicity box, and through it the periodicity combo,
                // follow this box.
                jCheckBoxImportaFamiglie10.addItemListener(this::refreshFamiglieSenzaPeriodicitaEnabled);

                //---- jCheckBoxForzaBeginEndFermate10 ----
                jCheckBoxForzaBeginEndFermate10.setText("jCheckBox5");
                // The transit option is usable only while begin/end is forced on stops.
                jCheckBoxForzaBeginEndFermate10.addItemListener(this::refreshForzaBeginEndTransitiEnabled);

                //---- jCheckBoxForzaBeginEndTransiti10 ----
                jCheckBoxForzaBeginEndTransiti10.setText("jCheckBox6");

                //---- jCheckBoxFiltraPerSource10 ----
                jCheckBoxFiltraPerSource10.setText("jCheckBox7");
                // The source combo that follows this box holds exactly the names "planned",
                // "actual" and "calculated", which buildImportOptions converts with
                // PlanningStatus.valueOf.
                jCheckBoxFiltraPerSource10.addItemListener(new SourceEnabledListener(this));

                //---- jComboBoxSource10 ----
                jComboBoxSource10.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] {
                    "planned",
                    "actual",
                    "calculated"
                }));

                //---- jCheckBoxAutoTipoCodice10 ----
                jCheckBoxAutoTipoCodice10.setText("jCheckBox17");
                // Automatic code-type selection disables the manual code-type combo.
                jCheckBoxAutoTipoCodice10.addItemListener(new TipoCodiceEnabledListener(this));

                //---- jCheckBoxForzaImportTreniSenzaCategoria10 ----
                jCheckBoxForzaImportTreniSenzaCategoria10.setText("jCheckBox16");
                // The default-category combo is enabled only while trains without a category are
                // forced in.
                jCheckBoxForzaImportTreniSenzaCategoria10.addItemListener(new CategoriaEnabledListener(this));

                //---- jCheckBoxForzaImportFamiglieSenzaPeriodicita10 ----
                jCheckBoxForzaImportFamiglieSenzaPeriodicita10.setText("jCheckBox1");
                // The default-periodicity combo depends on both this box and the family-import
                // box.
                jCheckBoxForzaImportFamiglieSenzaPeriodicita10.addItemListener(this::refreshPeriodicitaEnabled);

                //---- jCheckBoxImportOnePerWeekday ----
                jCheckBoxImportOnePerWeekday.setText("jCheckBox1");

                GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
                jPanel2.setLayout(jPanel2Layout);
                // Dependent options are nested with 21-pixel gaps. The
                // families-without-periodicity box, the category combo and the transit box are
                // indented once, and the periodicity combo twice, for 42 pixels.
                jPanel2Layout.setHorizontalGroup(
                    jPanel2Layout.createParallelGroup()
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(jPanel2Layout.createParallelGroup()
                                .addComponent(jCheckBoxImportOnePerWeekday)
                                .addComponent(jCheckBoxAutoTipoCodice10)
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                    .addComponent(jComboBoxTipoCodice10, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jLabelTipoCodice10))
                                .addComponent(jCheckBoxImportaPeriodicita10)
                                .addComponent(jCheckBoxImportaFamiglie10)
                                .addComponent(jCheckBoxForzaImportTreniSenzaCategoria10)
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                    .addComponent(jCheckBoxFiltraPerSource10)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jComboBoxSource10, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
                                .addComponent(jCheckBoxForzaBeginEndFermate10)
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                    .addGap(21, 21, 21)
                                    .addGroup(jPanel2Layout.createParallelGroup()
                                        .addComponent(jCheckBoxForzaImportFamiglieSenzaPeriodicita10)
                                        .addGroup(jPanel2Layout.createSequentialGroup()
                                            .addGap(21, 21, 21)
                                            .addComponent(jComboBoxPeriodicitaFamigliaPredefinita10, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(jComboBoxCategoriaPredefinita10, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jCheckBoxForzaBeginEndTransiti10))))
                            .addContainerGap(74, Short.MAX_VALUE))
                );
                // Top to bottom: automatic code type, code-type row, periodicity and family
                // options with their default periodicity, category options, begin/end options,
                // source filter, and one-per-weekday.
                jPanel2Layout.setVerticalGroup(
                    jPanel2Layout.createParallelGroup()
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(jCheckBoxAutoTipoCodice10)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jComboBoxTipoCodice10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelTipoCodice10))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(jCheckBoxImportaPeriodicita10)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jCheckBoxImportaFamiglie10)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jCheckBoxForzaImportFamiglieSenzaPeriodicita10)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jComboBoxPeriodicitaFamigliaPredefinita10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jCheckBoxForzaImportTreniSenzaCategoria10)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jComboBoxCategoriaPredefinita10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jCheckBoxForzaBeginEndFermate10)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jCheckBoxForzaBeginEndTransiti10)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jCheckBoxFiltraPerSource10)
                                .addComponent(jComboBoxSource10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jCheckBoxImportOnePerWeekday)
                            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
            }
            // The card name is the only one added, so no code switches cards.
            jPanel1.add(jPanel2, "card2");
        }

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The main layout stacks the file row, the options panel, the log-file row and the
        // OK/Annulla row. The flexible gap in the button row pushes Annulla to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup()
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jLabelNomeFile)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(placeHolderTextFieldNomeFile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jButtonSfogliaFile))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jButtonOK)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonAnnulla))
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                            .addComponent(jCheckBoxUsaFileLog)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(placeHolderTextFieldFileLog, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jButtonFileLog)))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonSfogliaFile)
                        .addComponent(placeHolderTextFieldNomeFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelNomeFile))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonFileLog)
                        .addComponent(placeHolderTextFieldFileLog, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jCheckBoxUsaFileLog))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonOK)
                        .addComponent(jButtonAnnulla))
                    .addContainerGap())
        );
        // Sizes the window to its preferred layout, which cannot then be resized by the user.
        pack();
    }//GEN-END:initComponents
    /**
     * Chiamato quando la finestra viene richiusa
     */
    void onWindowClosing(WindowEvent e) {
        // Follows the same path as Annulla: cancel any running task, save settings, release the
        // timetable and dispose.
        close();
    }

    /**
     * Causato dalla pressione del pulsante OK
     */
    private void startImport(ActionEvent e) {
        // Pressing OK again while a worker exists does nothing. The field is cleared only in
        // runImport's finally block.
        if (threadImportazione != null) return; // Non può partire troppe volte insieme
        // The worker receives this window for both of its constructor arguments.
        threadImportazione = new BackgroundWorker(this,this);
        threadImportazione.start();
    }
    
    
    

  
  
    /**
     * Permette di scegliere il nome del file da importare
     */
    private void chooseInputFile(ActionEvent e) {
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        
        fc.setDialogTitle(testi.getString("RailMLImport.selezionaFile"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Preselects a filter for .xml and .rml files; the all-files filter stays available
        // because of the call above.
        fc.setFileFilter(new SimpleFileFilter(".xml", ".rml"));
        // The directory is remembered in trenoBase's scenario data, not in the global settings
        // used for the log directory.
        if (trenoBase.getScenarioData(nomeModulo).get("Directory") != null)
            fc.setCurrentDirectory((File) trenoBase.getScenarioData(nomeModulo).get("Directory"));
        
        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            placeHolderTextFieldNomeFile.setText(fc.getSelectedFile().getPath());
            // Stores the parent directory as a File, which the cast before setCurrentDirectory
            // depends on the next time this dialog opens.
            trenoBase.getScenarioData(nomeModulo).put("Directory", fc.getSelectedFile().getParentFile());
        }
    }



   

    /**
     * Chiamato alla pressione del pulsante Annulla
     * 
     * @param e
     */
    private void onCancel(ActionEvent e) {
        // Same shutdown as closing the window.
        close();
    }

    /**
     * Metodo chiamato per aprire una finestra di input dei dati del file di log in cui scrivere l'esito dell'importazione
     */
    private void chooseLogFile(ActionEvent e) {
        // Predispone un FileChooser e presenta la finestra all'utente
        JFileChooser fc = new JFileChooser();
        
        // The map for nomeModulo exists because loadSettings creates it. The value stored below is
        // the chosen file's full path, not its directory; setCurrentDirectory falls back to the
        // parent of a non-directory file, so the next dialog opens in that folder. With nothing
        // saved, "." is used.
        String dir = (String) TrenoMain.defaultData.values.get(nomeModulo).getOrDefault("logDir",".");
        fc.setCurrentDirectory(new File(dir));
            
        fc.setDialogTitle(testi.getString("RailMLImport.fileLog"));
        // No filter is installed, so the user may pick or type any name.
        fc.setAcceptAllFileFilterUsed(false);
        // An open dialog is used even though the log file may not exist yet; setupLog creates it
        // when the import starts.
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) { 
            placeHolderTextFieldFileLog.setText(fc.getSelectedFile().toString());
            TrenoMain.defaultData.values.get(nomeModulo).put("logDir", fc.getSelectedFile().toString());
        }
    }


    /**
     * Chiamato quando cambia lo stato della checkbox relativa all'obbligatorietà della periodicità famiglia
     */
    private void refreshPeriodicitaEnabled(ItemEvent e) {
        // The combo is enabled only when both boxes are ticked. For example, families ticked and
        // the force box unticked leaves it disabled.
        jComboBoxPeriodicitaFamigliaPredefinita10.setEnabled(jCheckBoxForzaImportFamiglieSenzaPeriodicita10.isSelected() && jCheckBoxImportaFamiglie10.isSelected());
    }


    /**
     * Chiamato al cambio di stato della checkbox relativa all'obbligatorietà della categoria
     */
    void refreshCategoriaEnabled(ItemEvent e) {
        // The event is ignored, so the method is also called directly with null.
        jComboBoxCategoriaPredefinita10.setEnabled(jCheckBoxForzaImportTreniSenzaCategoria10.isSelected());
    }

    /**
     * Abilita e disabilita il pannello a seconda del flag relativo alla selezione automatica del tipo codice
     */
    void refreshTipoCodiceEnabled(ItemEvent e) {
        // Automatic selection and the manual combo are mutually exclusive in the UI; the combo is
        // still read later to resolve the default category.
        jComboBoxTipoCodice10.setEnabled(!jCheckBoxAutoTipoCodice10.isSelected());
    }

    /**
     * Abilita e disabilita la scelta della source a seconda del flag relativo al filtro per source
     */
    void refreshSourceEnabled(ItemEvent e) {
        // With the filter off, buildImportOptions sets the mode to null regardless of the combo's
        // value.
        jComboBoxSource10.setEnabled(jCheckBoxFiltraPerSource10.isSelected());
    }

    
   

    /**
     * Abilita l'opzione sui transiti solo se è forzato inizio/fine sulle fermate
     */
    private void refreshForzaBeginEndTransitiEnabled(ItemEvent e) {
        // Only enablement changes; the transit box keeps its ticked state while disabled, and
        // buildImportOptions reads it regardless.
        jCheckBoxForzaBeginEndTransiti10.setEnabled(jCheckBoxForzaBeginEndFermate10.isSelected());
    }

    
    /**
     * Abilita e disabilita l'opzione sulle famiglie senza periodicità a seconda del flag di importazione delle famiglie
     */
    final void refreshFamiglieSenzaPeriodicitaEnabled(ItemEvent e) {
        // The families-without-periodicity box is enabled only while family import is ticked.
        jCheckBoxForzaImportFamiglieSenzaPeriodicita10.setEnabled(jCheckBoxImportaFamiglie10.isSelected());
        // The periodicity combo depends on the same family box, so its state is recomputed here as
        // well.
        refreshPeriodicitaEnabled(null);
    }

    /**
     * Aggiorna le categorie proposte al cambio del tipo codice
     */
    private void onTipoCodiceChanged(ActionEvent e) {
        // The code type is found by the description shown in the combo, as added by
        // populateTipiCodice.
        IDatiTipoCodice tipoCodice = interfacciaOrario.getTipiCodice().getByDescrizione(jComboBoxTipoCodice10.getSelectedItem().toString());
        // If no code type matches the description, the category combo is left as it is.
        if (tipoCodice != null)
            updateCategorie(ultimoTipoCodiceCategoria10,tipoCodice);
        // The last type is updated even when the lookup failed. With null stored, the next change
        // has no old type, so the chosen category is not carried over.
        ultimoTipoCodiceCategoria10 = tipoCodice;
    }

    /**
     * Il vero importatore
     */
    final void runImport() {
        // The finally block runs on every exit, including the early returns. It shows the result
        // dialog only when options were built, and it always unlocks the window, clears the worker
        // and closes the log file.
        try {
            // Prepara il file da caricare
            // Controllo l'esistenza e la leggibilità del file
            String nomeFile = placeHolderTextFieldNomeFile.getText().trim();
            // An empty, missing or unreadable path stops with a warning. importContext is still
            // null in that case, so no completion dialog follows.
            if (nomeFile.isEmpty() || !(new File(nomeFile)).exists() || !(new File(nomeFile)).canRead()) {
                Dialogs.showMessageWithType(this, testi.getString("RailMLImport.fileRailMLNonValido"),testi.getString("RailMLImport.fileRailMLNonValidoTitolo"), javax.swing.JOptionPane.WARNING_MESSAGE);
                return;
            }

            
            
            // The log is opened only after the file check passes, so a rejected file creates no
            // log.
            setupLog();
            
            setInCaricamento(testi.getString("RailMLImport.importazioneInCorso"));
            setIndeterminate(true);
            // Cancelling is switched off before the scan and import begin.
            setAnnullabile(false); // Ovvio che in questa fase non si possa annullare un caricamento
            
            // executeImport returns false both when building the options is aborted and when
            // RailMLHandler reports failure.
            if (!executeImport())
                return;
            
        }
        finally {
            
            // importContext is set only if buildImportOptions succeeded. The cancelled or
            // completed message receives scanState.done and scanState.total as its format
            // arguments.
            if (importContext != null) {
                if (importContext.annullato)
                    Dialogs.showMessageWithType(this,MessageFormat.format(testi.getString("RailMLImport.annullato"), importContext.scanState.done, importContext.scanState.total),testi.getString("RailMLImport.annullatoTitolo"), javax.swing.JOptionPane.QUESTION_MESSAGE);
                else 
                    Dialogs.showMessageWithType(this,MessageFormat.format(testi.getString("RailMLImport.completato"), importContext.scanState.done, importContext.scanState.total),testi.getString("RailMLImport.completatoTitolo"), javax.swing.JOptionPane.QUESTION_MESSAGE);
                // Cleared so that a later annullaTask does not flag a finished import.
                importContext = null;
            }
            
            
            // Called on every exit, before OK is accepted again.
            sblocca();
            // Allows OK to start a new import.
            threadImportazione = null;
            if (logStream != null) {
                logStream.close();
                // Closing flushes the buffered file output; the next setupLog decides afresh
                // between file and window.
                logStream = null;
            }
            
            
        }

        
    }

    /**
     * Printing does nothing for this window.
     */
    @Override
    public void print() {
    }

    /**
     * Saving does nothing for this window.
     */
    @Override
    public void save() {
    }

    /**
     * Order matters: any running import is flagged as cancelled, and the settings are read from
     * the controls before they are released and the window disposed.
     */
    @Override
    public void close() {
        super.closeTrenoFrame();
        // A running import sees importContext.annullato set to true.
        annullaTask();
        
        saveSettings();
        // Releases the instance obtained in the constructor with this window as key.
        TimetableFactory.release(this);
        dispose();
    }

    /**
     * Timetable refreshes do not affect this window.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    /**
     * This window has no save button to update.
     */
    @Override
    public void aggiornaBottoneSalva() {
    }

    


    /**
     * Scrive sul file di log se presente, altrimenti sulla finestra di log
     * 
     * @param categoria
     * @param msg
     */
    protected void logMessage(String categoria, String msg) {
        // The category reaches only the window log. A file gets only the message, so
        // logMessage("Errore", "x") writes the line "x".
        if (logStream == null)
            log.logEntry(categoria,msg);
        else
            logStream.println(msg);
    }

    
    /**
     * Prepara l'output del log, su file o su finestra, secondo la scelta dell'utente
     */
    private void setupLog() {
        // logStream is null on entry here because runImport's finally block closes it and clears
        // it.
        if (jCheckBoxUsaFileLog.isSelected()) {
            File f = new File(placeHolderTextFieldFileLog.getText().trim());
            // A missing log file is created first. If creation fails, or the new file is not
            // writable, the method falls back to a log window.
            if (!f.exists())
                try {
                    // A false return from createNewFile, meaning the file already existed, is not
                    // treated as an error.
                    f.createNewFile();
                    if (!f.canWrite()) {
                        log = new com.cymelia.fondamentali.ParserLogFrame();
                        return;
                    }
                }
                catch (IOException e1) {
                    log = new com.cymelia.fondamentali.ParserLogFrame();
                    return;
                }
            try {
                // FileOutputStream without append truncates an existing log file, so each import
                // starts it empty.
                logStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(f.getAbsoluteFile())));
                // With log null, logMessage must take the file branch, which holds because
                // logStream is now set.
                log = null;
            }
            catch (IOException e) {
                // If the file cannot be opened for writing, output goes to a new log window
                // instead.
                log = new com.cymelia.fondamentali.ParserLogFrame();
            }
        }
        else {
            logStream = null;
            // Each import without a log file gets a new ParserLogFrame.
            log = new com.cymelia.fondamentali.ParserLogFrame();
        }
    }


    /**
     * Must run before saveSettings or chooseLogFile, which expect the per-module map to exist.
     */
    private void loadSettings() {
        if (!TrenoMain.defaultData.values.containsKey(nomeModulo))
            TrenoMain.defaultData.values.put(nomeModulo, new java.util.HashMap<String, Object>());
        Map<String, Object> h = TrenoMain.defaultData.values.get(nomeModulo);
        WindowPlacement.restoreWindow(this, h);

        // Every stored flag is cast to Boolean, so values under these keys must have been written
        // as Booleans, as saveSettings does.
        jCheckBoxAutoTipoCodice10.setSelected((Boolean) h.getOrDefault("autoTipoCodice10",true));
        // With nothing saved, the first name in getMappaNomi is selected, or null when there are
        // no code types. A saved name that is no longer in the combo is ignored.
        jComboBoxTipoCodice10.setSelectedItem(h.getOrDefault("TipoCodice10", interfacciaOrario.getTipiCodice().getMappaNomi().isEmpty()?(Object)null:interfacciaOrario.getTipiCodice().getMappaNomi().keySet().iterator().next()));

        // Most flags default to true on first use; only one-per-weekday defaults to false.
        jCheckBoxImportaPeriodicita10.setSelected(((Boolean) h.getOrDefault("ImportaPeriodicita10",true)).booleanValue());
        jCheckBoxImportaFamiglie10.setSelected(((Boolean) h.getOrDefault("ImportaFamiglie10",true)).booleanValue());
        jCheckBoxForzaBeginEndFermate10.setSelected(((Boolean) h.getOrDefault("ForzaBeginEndFermate10",true)).booleanValue());
        jCheckBoxForzaBeginEndTransiti10.setSelected(((Boolean) h.getOrDefault("ForzaBeginEndTransiti10",true)).booleanValue());
        jCheckBoxFiltraPerSource10.setSelected(((Boolean) h.getOrDefault("FiltraPerSource10",true)).booleanValue());
        // The saved source must be one of the combo items "planned", "actual" or "calculated". The
        // default is the name of PlanningStatus.planned.
        jComboBoxSource10.setSelectedItem(h.getOrDefault("Source10",PlanningStatus.planned.toString()));
        
        jCheckBoxForzaImportTreniSenzaCategoria10.setSelected(((Boolean) h.getOrDefault("ForzaImportTreniSenzaCategoria10",true)).booleanValue());
        jCheckBoxForzaImportFamiglieSenzaPeriodicita10.setSelected(((Boolean) h.getOrDefault("ForzaImportFamiglieSenzaPeriodicita10",true)).booleanValue());
        
        // Without a saved periodicity, the combo keeps its first entry in case-insensitive order.
        if (h.containsKey("PeriodicitaFamigliaPredefinita10"))
            jComboBoxPeriodicitaFamigliaPredefinita10.setSelectedItem(h.get("PeriodicitaFamigliaPredefinita10"));
        
        // The key "ImportOnePerDay" is shared with saveSettings and does not follow the check
        // box's name.
        jCheckBoxImportOnePerWeekday.setSelected(((Boolean) h.getOrDefault("ImportOnePerDay",false)).booleanValue());
    }

    private void saveSettings() {
        // Relies on the map created by loadSettings in the constructor.
        Map<String, Object> h = TrenoMain.defaultData.values.get(nomeModulo);

        WindowPlacement.saveWindowState(this, h);
        if (null != jComboBoxTipoCodice10.getSelectedItem())
            h.put("TipoCodice10",jComboBoxTipoCodice10.getSelectedItem());

        // Keys and value types here must match the ones loadSettings reads back.
        h.put("autoTipoCodice10",jCheckBoxAutoTipoCodice10.isSelected());
        h.put("TipoCodice10", jComboBoxTipoCodice10.getSelectedItem());
        h.put("ImportaPeriodicita10", jCheckBoxImportaPeriodicita10.isSelected());
        h.put("ForzaImportTreniSenzaCategoria10", jCheckBoxForzaImportTreniSenzaCategoria10.isSelected());
        // A null selection is stored as null when the combo is empty.
        h.put("CategoriaPredefinita10", jComboBoxCategoriaPredefinita10.getSelectedItem());
        h.put("PeriodicitaFamigliaPredefinita10", jComboBoxPeriodicitaFamigliaPredefinita10.getSelectedItem());
        h.put("ImportaFamiglie10", jCheckBoxImportaFamiglie10.isSelected());
        h.put("ForzaBeginEndFermate10", jCheckBoxForzaBeginEndFermate10.isSelected());
        h.put("ForzaBeginEndTransiti10", jCheckBoxForzaBeginEndTransiti10.isSelected());
        h.put("ForzaImportFamiglieSenzaPeriodicita10", jCheckBoxForzaImportFamiglieSenzaPeriodicita10.isSelected());
        h.put("FiltraPerSource10", jCheckBoxFiltraPerSource10.isSelected());
        // Stores one of the three source names, which loadSettings restores with setSelectedItem.
        h.put("Source10", jComboBoxSource10.getSelectedItem());

        h.put("ImportOnePerDay", jCheckBoxImportOnePerWeekday.isSelected());
    }

    private void localizeTexts() {
        // Each key must exist in the bundle; here getString's MissingResourceException is not
        // caught.
        setTitle(testi.getString("RailMLImport.titolo"));
        
        jLabelNomeFile.setText(testi.getString("RailMLImport.nomeFile"));
        placeHolderTextFieldNomeFile.setPlaceholder(testi.getString("RailMLImport.nomeFile"));
        jButtonSfogliaFile.setText(testi.getString("RailMLImport.sfoglia"));
        
        jButtonOK.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        
        jCheckBoxUsaFileLog.setText(testi.getString("RailMLImport.usaFileLog"));
        placeHolderTextFieldFileLog.setPlaceholder(testi.getString("RailMLImport.fileLog"));
        jButtonFileLog.setText(testi.getString("RailMLImport.sfogliaFileLog"));

        jCheckBoxAutoTipoCodice10.setText(testi.getString("RailMLImport.selezioneAutomaticaTipoCodice10"));
        jCheckBoxFiltraPerSource10.setText(testi.getString("RailMLImport.filtraPerSource10"));
        jCheckBoxForzaBeginEndFermate10.setText(testi.getString("RailMLImport.forzaInizioFineFermate10"));
        jCheckBoxForzaBeginEndTransiti10.setText(testi.getString("RailMLImport.forzaInizioFineTransiti10"));
        jCheckBoxForzaImportTreniSenzaCategoria10.setText(testi.getString("RailMLImport.forzaImportazioneTreniSenzaCategoria10"));
        jCheckBoxImportaFamiglie10.setText(testi.getString("RailMLImport.importaFamiglie10"));
        jCheckBoxImportaPeriodicita10.setText(testi.getString("RailMLImport.importaPeriodicita10"));
        jLabelTipoCodice10.setText(testi.getString("RailMLImport.tipoCodice10"));
        
        jCheckBoxForzaImportFamiglieSenzaPeriodicita10.setText(testi.getString("RailMLImport.forzaImportazioneFamigliaSenzaPeriodicita10"));
        
        jCheckBoxImportOnePerWeekday.setText(testi.getString("RailMLImport.importOnePerWeekday"));
    }


    /**
     * Builds, for every code type, a case-insensitive map from a category's description under that
     * type to the category's ID. For example, a category with ID 7 described as "REG" under type A
     * and with no description under B is listed only for A. If two categories share a description
     * differing only in case, the key keeps its first spelling and the later ID.
     */
    private void populateTipiCodice() {
        jComboBoxTipoCodice10.removeAllItems();
        for (final IDatiTipoCodice tipoCodice : interfacciaOrario.getTipiCodice().getElenco()) {
            mapDescrizioneCategorie.put(tipoCodice, new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
            for (IDatiCategoriaTreno categoria : interfacciaOrario.getAnagrafiche().getCategorieTreno().getElencoCategorie()) {
                String desc = categoria.getDescrizione(tipoCodice);
                if (desc != null)
                    mapDescrizioneCategorie.get(tipoCodice).put(desc,categoria.getID());
            }
            // Descriptions are added in getElenco order. resolveTipoCodice relies on that, since
            // it maps a combo index back into the same list.
            jComboBoxTipoCodice10.addItem(tipoCodice.getDescrizione());
        }
    }

    private void updateCategorie(IDatiTipoCodice tipoCodiceVecchio, IDatiTipoCodice tipoCodiceNuovo) {
        // With no code type selected, the categories are left untouched.
        if (jComboBoxTipoCodice10.getSelectedItem() == null) return;
        Integer modelloSelezionato = null;
        // Remembers the ID of the default category as described under the old code type.
        if (tipoCodiceVecchio != null && jComboBoxCategoriaPredefinita10.getSelectedItem() != null)
            modelloSelezionato = mapDescrizioneCategorie.get(tipoCodiceVecchio).get((String) jComboBoxCategoriaPredefinita10.getSelectedItem());
        
        // Refills the combo with the new type's descriptions, sorted case-insensitively by the
        // TreeMap.
        jComboBoxCategoriaPredefinita10.removeAllItems();
        for (final String desc : mapDescrizioneCategorie.get(tipoCodiceNuovo).keySet())
            jComboBoxCategoriaPredefinita10.addItem(desc);
        
        // The remembered ID is turned into the new type's description. If the category has none
        // under the new type, the combo keeps the selection made while it was refilled.
        if (modelloSelezionato != null) {
            String s = interfacciaOrario.getAnagrafiche().getCategorieTreno().getCategoria(modelloSelezionato.intValue()).getDescrizione(tipoCodiceNuovo);
            if (s != null)
                jComboBoxCategoriaPredefinita10.setSelectedItem(s);
        }
    }

    /**
     * Raccoglie i parametri di importazione dalla finestra
     * 
     * @return i parametri, oppure null se l'utente annulla o mancano dati
     */
    private PanelState buildImportOptions() {
        // Each call starts from a fresh PanelState tied to this window.
        PanelState premessa = new PanelState(this);

        premessa.forzaBeginEndFermate = jCheckBoxForzaBeginEndFermate10.isSelected();
        premessa.forzaBeginEndTransiti = jCheckBoxForzaBeginEndTransiti10.isSelected();

        // outputFile receives the path of the RailML file to read, the same path runImport has
        // just checked.
        premessa.outputFile = new File(placeHolderTextFieldNomeFile.getText().trim());
        
        premessa.importaFamiglie = jCheckBoxImportaFamiglie10.isSelected();
        premessa.importaPeriodicita = jCheckBoxImportaPeriodicita10.isSelected();
        premessa.seByNomeFile = false;
        premessa.seInCorsoOpzioni = false;
        premessa.combinaInCorsoOpzioni = false;
        // Null means no source filter. The combo holds only names of PlanningStatus constants, so
        // valueOf maps the selected item directly.
        premessa.mode = jCheckBoxFiltraPerSource10.isSelected() ? PlanningStatus.valueOf((String) jComboBoxSource10.getSelectedItem()) : null;
        premessa.owner = this;
        premessa.rules = trenoBase;
        // The flag starts false; annullaTask sets it once this object has become importContext.
        premessa.annullato = false;
        
        // Scansione preliminare del file
        setMessaggio(testi.getString("RailMLImport.scansione"));
        // The pre-scan reads the whole file before import; a null result means it failed, so the
        // user is warned and the options are abandoned.
        LocationCounterResult scanResult = RailMLScanner.parseFile(interfacciaOrario, premessa.outputFile, premessa.importaPeriodicita);
        if (scanResult == null) {
        	Dialogs.showMessageWithType(this, testi.getString("RailMLImport.scanNonRiuscito"),testi.getString("RailMLImport.scanNonRiuscitoTitolo"),JOptionPane.WARNING_MESSAGE);
        	return null;
        }

        // More than one entry in countsByCode makes the user pick a timetable period in a modal
        // dialog. Closing it without a choice aborts the import.
        if (scanResult.countsByCode.size() > 1) {
            TimetablePeriodDialog d = new TimetablePeriodDialog(this, true, scanResult.countsByCode.values(),testi,trenoBase);
            d.setVisible(true);
            if (d.timetablePeriod == null)
            	return null;
            premessa.label = d.timetablePeriod;
        }

        // In automatic mode the scanned code type is used, falling back to the first known code
        // type when the scan recognized none.
        if (jCheckBoxAutoTipoCodice10.isSelected()) {
            if (scanResult.tipoCodice == null)
            	scanResult.tipoCodice = interfacciaOrario.getTipiCodice().getElenco().get(0); 
            if (scanResult.tipoCodice != null) {
            	String msg = testi.getString("RailMLImport.tipiCodiceRiconosciuti10");
	        	String nome = scanResult.tipoCodice == null ? (testi.getString("RailMLImport.nessuno")) : scanResult.tipoCodice.getDescrizione();
	        	// The user confirms the recognized type and its percentage, formatted with one
	        	// decimal, for example 87.456 as "87.5". Any answer other than Yes aborts.
	        	if (Dialogs.askChoiceWithOptions(this, MessageFormat.format(msg, nome, floatFormatter.format(scanResult.percentage)), testi.getString("RailMLImport.tipiCodiceRiconosciutiTitolo10"), Dialogs.YES_NO_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE) != Dialogs.YES_RESULT) 
	        			return null;
            }
        }
        // With automatic selection the scanned code type is used. Otherwise null is passed, so the
        // combo index applies.
        premessa.tipoCodice = resolveTipoCodice(jCheckBoxAutoTipoCodice10.isSelected() ? scanResult : null);
        
        // Forcing in trains without a category requires a default category. Its ID goes into
        // minValue.
        premessa.enabled = jCheckBoxForzaImportTreniSenzaCategoria10.isSelected();
        if (premessa.enabled) {
        	// A ticked box with an empty category combo stops with a warning.
        	if (jComboBoxCategoriaPredefinita10.getSelectedItem() == null) {
        		Dialogs.showMessageWithType(this, testi.getString("RailMLImport.categoriaNulla"),testi.getString("RailMLImport.categoriaNullaTitolo"),JOptionPane.WARNING_MESSAGE);
        		return null;
        	}
            // The default category is resolved to its ID through the map of the code type selected
            // in the combo, which the category combo was filled for.
            premessa.minValue = mapDescrizioneCategorie.get(resolveTipoCodice(null)).get((String) jComboBoxCategoriaPredefinita10.getSelectedItem());
        }
        
        // Forcing families without periodicity counts only while family import is on, the same
        // rule that enables the combo.
        premessa.forzaFamiglieSenzaPeriodicita = jCheckBoxForzaImportFamiglieSenzaPeriodicita10.isSelected() && jCheckBoxImportaFamiglie10.isSelected();
        if (premessa.forzaFamiglieSenzaPeriodicita) {
        	if (jComboBoxPeriodicitaFamigliaPredefinita10.getSelectedItem() == null) {
        		Dialogs.showMessageWithType(this, testi.getString("RailMLImport.periodicitaFamigliaNulla"),testi.getString("RailMLImport.periodicitaFamigliaNullaTitolo"),JOptionPane.WARNING_MESSAGE);
        		return null;
        	}
        	
            // The description is mapped back to its ID through the same map that filled the combo
            // in the constructor.
            premessa.maxValue = interfacciaOrario.getPeriodicita().getDescriptionIds().get((String)jComboBoxPeriodicitaFamigliaPredefinita10.getSelectedItem());
        }
		premessa.importOnePerWeekday = jCheckBoxImportOnePerWeekday.isSelected();
        return premessa;
    }

    
    /**
     * With a scan result, its code type is returned. Otherwise the combo's selected index is
     * mapped into getElenco, whose order populateTipiCodice preserved.
     */
    private IDatiTipoCodice resolveTipoCodice(LocationCounterResult scanResult) {
    	if (scanResult != null)
    		return scanResult.tipoCodice;
    	return interfacciaOrario.getTipiCodice().getElenco().get(jComboBoxTipoCodice10.getSelectedIndex());
    }
    
    private boolean executeImport() {
    	// Stored in the field so that runImport's finally block and annullaTask can reach it.
    	importContext = buildImportOptions();
    	// A null result means the scan failed or the user aborted; the reason has already been
    	// shown in a dialog.
    	if (importContext == null)
    		return false;
		setMessaggio(testi.getString("RailMLImport.importazione"));
		// The import's own success flag becomes runImport's result.
		return RailMLHandler.importFile(interfacciaOrario, importContext , this);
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
    private javax.swing.JCheckBox jCheckBoxAutoTipoCodice10;
    private javax.swing.JCheckBox jCheckBoxFiltraPerSource10;
    private javax.swing.JCheckBox jCheckBoxForzaBeginEndFermate10;
    private javax.swing.JCheckBox jCheckBoxForzaBeginEndTransiti10;
    private javax.swing.JCheckBox jCheckBoxForzaImportFamiglieSenzaPeriodicita10;
    private javax.swing.JCheckBox jCheckBoxForzaImportTreniSenzaCategoria10;
    private javax.swing.JCheckBox jCheckBoxImportOnePerWeekday;
    private javax.swing.JCheckBox jCheckBoxImportaFamiglie10;
    private javax.swing.JCheckBox jCheckBoxImportaPeriodicita10;
    private javax.swing.JCheckBox jCheckBoxUsaFileLog;
    private javax.swing.JComboBox<String> jComboBoxCategoriaPredefinita10;
    private javax.swing.JComboBox<String> jComboBoxPeriodicitaFamigliaPredefinita10;
    private javax.swing.JComboBox<String> jComboBoxSource10;
    private javax.swing.JComboBox<String> jComboBoxTipoCodice10;
    private javax.swing.JLabel jLabelNomeFile;
    private javax.swing.JLabel jLabelTipoCodice10;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private com.cymelia.fondamentali.PlaceholderTextField placeHolderTextFieldFileLog;
    private com.cymelia.fondamentali.PlaceholderTextField placeHolderTextFieldNomeFile;

    /**
     * Prints at least one integer digit and exactly one decimal: 5 becomes "5.0", and 0.25 becomes
     * "0.2" under DecimalFormat's default half-even rounding.
     */
    private DecimalFormat floatFormatter = new DecimalFormat("#0.0");

	@Override
	public void annullaTask() {
		// The base class's cancellation runs first. Then the flag is set that the import can check
		// through its PanelState.
		super.annullaTask();

		// Before the options are built, or after an import has finished, there is no context to
		// flag.
		if (importContext != null)
			importContext.annullato = true;
	}
        
}
