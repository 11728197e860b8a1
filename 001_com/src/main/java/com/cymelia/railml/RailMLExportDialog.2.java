package com.cymelia.railml;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.data.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Window that collects RailML export options and writes the selected trains to an XML file. The
 * export itself runs on a separate thread started from the OK button. The options are kept between
 * sessions in the module's entry of the shared settings map.
 */
public class RailMLExportDialog extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle {

    private final static String nomeModulo = "RailMLExportIVU";

    private TrenoBase trenoBase;
    private InterfacciaOrario interfacciaOrario;

    private ResourceBundle testi;

    private RefreshThread threadEsportazione = null;

    private ParserLogFrame2 log;

    /**
     * Builds only the components. The order, the text bundle and the settings stay null, so
     * nothing that reads them can be called on this instance.
     */
    public RailMLExportDialog() {
        initComponents();
    }

    public RailMLExportDialog(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

        try {
            testi = ResourceBundle.getBundle("com.cymelia.railml.testi", TrenoMain.lingua);
            // The text bundle has to match the running program version. On a mismatch, or if the
            // bundle is missing, the whole application exits before any component is built.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        } catch (MissingResourceException e) {
            System.exit(0);
        }

        // Order matters. The combos have to be filled before loadSettings selects in them, or the
        // saved selection finds no matching item.
        initComponents();
        applyLocalizedTexts();
        fillTipoCodiceCombos();

        // loadSettings also creates the module's settings map if it is absent. runExport,
        // onBrowseLinesFile and saveSettings read that map without checking, so this has to run in
        // every constructor that uses the settings.
        loadSettings();
    }

    protected void logMessage(String messaggio) {
        log.logMessage(messaggio, false);
    }

    final void runExport() {

        int errore = 0;

        try {

            JFileChooser fc = new JFileChooser();
            fc.setAcceptAllFileFilterUsed(true);
            fc.setDialogTitle(testi.getString("RailMLExport.selezionaFile"));
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setFileFilter(new SimpleFileFilter("xml"));
            if (TrenoMain.defaultData.impostazioni.get(nomeModulo).get("Directory") != null)
                fc.setCurrentDirectory((File) TrenoMain.defaultData.impostazioni.get(nomeModulo).get("Directory"));
            int returnVal = fc.showOpenDialog(this);

            if (returnVal != JFileChooser.APPROVE_OPTION)
                return;

            log = new ParserLogFrame2();

            File file = fc.getSelectedFile();
            // The check is on the canonical path and is case-sensitive. For example, "orario"
            // becomes "orario.xml", and "orario.XML" becomes "orario.XML.xml".
            if (!file.getCanonicalPath().endsWith(".xml"))
                file = new File(file.getCanonicalPath() + ".xml");

            // Remembers the target folder for the next export. This is the parent of the final
            // file, after ".xml" was added.
            TrenoMain.defaultData.impostazioni.get(nomeModulo).put("Directory", file.getParentFile());

            setInCaricamento(testi.getString("RailMLExport.esportazioneInCorso"));
            setIndeterminate(true);
            setAnnullabile(false);

            Set<TrenoRiferimento> filtroTreniRif;

            // With an empty train list, every train whose collection passes the collection filter
            // is exported. Otherwise the text is resolved as one or more train-number patterns.
            if (jTextAreaNumeriTreno.getText().trim().isEmpty()) {
                filtroTreniRif = interfacciaOrario.getGestoreTreni().getTreni();
                Iterator<TrenoRiferimento> iter = filtroTreniRif.iterator();
                while (iter.hasNext()) {
                    TrenoRiferimento trenoRif = iter.next();
                    int indiceTreno = interfacciaOrario.getGestoreTreni().getCollezioneTreno(trenoRif);
                    // Trains are removed through the iterator, so the set is changed in place
                    // while it is being walked.
                    if (!interfacciaOrario.getFiltroCollezioni().accetta(indiceTreno))
                        iter.remove();
                }
            } else
                filtroTreniRif = new HashSet<TrenoRiferimento>(
                        interfacciaOrario.getGestoreTreni().getIDTrenoDaNumeroGlobMultiplo(jTextAreaNumeriTreno.getText()));

            PassageRuleResolver rs = new PassageRuleResolver();

            final String fileLinee = jTextFieldLinesFile.getText();

            if (fileLinee != null && !fileLinee.isEmpty()) {
                // each line of the lines file: 4 or 5 fields separated by ';', other lines are skipped
                rs.regoleLinee = Files.lines(Paths.get(fileLinee)).map(s -> {
                    String[] blocks = s.split(";");

                    if (blocks.length == 4) {
                        return new PassageRule(blocks[0], blocks[1], blocks[2], blocks[3]);
                    }

                    if (blocks.length == 5) {
                        return new PassageRule(blocks[0], blocks[1], blocks[2], blocks[3], blocks[4]);
                    }

                    return null;

                }).filter(Objects::nonNull).collect(Collectors.toList());
            } else {
                // Without a lines file, the rule list is empty rather than null.
                rs.regoleLinee = Collections.emptyList();
            }

            // Result passed to the resolver as its default, alongside the rules read above.
            rs.risultatoDefault = new PassageResult("DEFAULT", "Default line", 1);

            rs.treni = filtroTreniRif;
            rs.fileDestinazione = file;
            rs.trenoBase = trenoBase;
            rs.esportaNomeArchi = jRadioButtonEsportaNomeArchi.isSelected();
            rs.esportaPeriodicita = jCheckBoxEsportaPeriodicita.isSelected();
            rs.esportaDatiEstesiComposizione = jCheckBoxEsportaDatiEstesiComposizione.isSelected();
            // This dialog never exports the additional data; there is no control for it.
            rs.esportaDatiAggiuntivi = false;
            rs.esportaSemprePiazzamento = jCheckBoxEsportaSemprePiazzamento.isSelected();
            rs.esportaArchi = jCheckBoxEsportaArchi.isSelected();
            rs.finestra = this;
            // A null combo selection passes a null code type to the exporter. Otherwise the type
            // is looked up by its displayed name.
            rs.tipoCodiceAbbreviazione = jComboBoxTipoCodiceAbbrevation.getSelectedItem() == null ? null
                    : interfacciaOrario.getGestoreCodici().getElencoTipi()
                    .getTipoDaNome((String) jComboBoxTipoCodiceAbbrevation.getSelectedItem());
            rs.tipoCodiceNome = jComboBoxTipoCodiceName.getSelectedItem() == null ? null
                    : interfacciaOrario.getGestoreCodici().getElencoTipi()
                    .getTipoDaNome((String) jComboBoxTipoCodiceName.getSelectedItem());
            rs.tipoCodiceBreve = jComboBoxTipoCodiceCode.getSelectedItem() == null ? null
                    : interfacciaOrario.getGestoreCodici().getElencoTipi()
                    .getTipoDaNome((String) jComboBoxTipoCodiceCode.getSelectedItem());
            rs.soapEnvelope = jCheckBoxSoapEnvelope.isSelected();

            // A false return from the exporter is reported to the user the same way as an
            // exception.
            if (!RailmlExporter.export(interfacciaOrario, rs)) {
                errore = 1;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            errore = 1;
        } finally {
            // Clearing the reference lets the OK button start a new export. This runs on every
            // path, including when the file chooser was dismissed.
            threadEsportazione = null;
            sblocca();
            log.finish();

            // errore stays 0 only if no exception was thrown and the exporter returned true.
            if (errore == 0) {
                Dialogs.showMessageWithType(this,
                        testi.getString("RailMLExport.esportazioneCompletata"),
                        testi.getString("RailMLExport.esportazioneCompletataTitolo"),
                        3);
            } else {
                Dialogs.showMessageWithType(this, testi.getString("RailMLExport.erroreEsportazione"),
                        testi.getString("RailMLExport.erroreEsportazioneTitolo"),
                        2);
            }
        }
    }

    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaNumeriTreno = new javax.swing.JTextArea();
        jComboBoxTipoCodiceAbbrevation = new javax.swing.JComboBox<String>();
        jComboBoxTipoCodiceName = new javax.swing.JComboBox<String>();
        jRadioButtonEsportaNomeArchi = new javax.swing.JRadioButton();
        jRadioButtonEsportaNomiLinee = new javax.swing.JRadioButton();
        jCheckBoxEsportaPeriodicita = new javax.swing.JCheckBox();
        jCheckBoxEsportaDatiEstesiComposizione = new javax.swing.JCheckBox();
        jLabelTipoCodiceAbbrevation = new javax.swing.JLabel();
        jLabelTipoCodiceName = new javax.swing.JLabel();
        jButtonOK = new javax.swing.JButton();
        jButtonAnnulla = new javax.swing.JButton();
        jLabelListaTreni = new javax.swing.JLabel();
        jCheckBoxEsportaSemprePiazzamento = new javax.swing.JCheckBox();
        jCheckBoxEsportaArchi = new javax.swing.JCheckBox();
        jCheckBoxSoapEnvelope = new javax.swing.JCheckBox();
        jTextFieldLinesFile = new javax.swing.JTextField();
        jButtonBrowseLinesFile = new javax.swing.JButton();
        jLabelFileLinee = new javax.swing.JLabel();
        jComboBoxTipoCodiceCode = new javax.swing.JComboBox<String>();
        jLabelTipoCodiceCode = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }
        });

        jTextAreaNumeriTreno.setColumns(20);
        jTextAreaNumeriTreno.setRows(5);
        jScrollPane1.setViewportView(jTextAreaNumeriTreno);

        buttonGroup2.add(jRadioButtonEsportaNomeArchi);
        jRadioButtonEsportaNomeArchi.setSelected(true);
        jRadioButtonEsportaNomeArchi
                .setText("Nome archi"); // NOI18N

        buttonGroup2.add(jRadioButtonEsportaNomiLinee);
        jRadioButtonEsportaNomiLinee
                .setText("Nomi linee"); // NOI18N

        jCheckBoxEsportaPeriodicita.setSelected(true);
        jCheckBoxEsportaPeriodicita
                .setText("Esporta periodicit\u00e0"); // NOI18N

        jCheckBoxEsportaDatiEstesiComposizione.setSelected(true);
        jCheckBoxEsportaDatiEstesiComposizione
                .setText("Esporta composizione"); // NOI18N

        jLabelTipoCodiceAbbrevation.setText("Tipo codice"); // NOI18N

        jLabelTipoCodiceName.setText("Tipo codice esteso"); // NOI18N

        jButtonOK.setText("Ok"); // NOI18N
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExportClicked(evt);
            }
        });

        jButtonAnnulla.setText("Annulla"); // NOI18N
        jButtonAnnulla.addActionListener(new FirstActionListener(this));

        jLabelListaTreni.setText("Treni"); // NOI18N

        jCheckBoxEsportaSemprePiazzamento
                .setText("Esporta piazzamenti"); // NOI18N

        jCheckBoxEsportaArchi.setSelected(true);
        jCheckBoxEsportaArchi.setText("Esporta archi"); // NOI18N

        jCheckBoxSoapEnvelope.setSelected(true);
        jCheckBoxSoapEnvelope.setText("SOAP Envelope"); // NOI18N
        jCheckBoxSoapEnvelope.addActionListener(new SecondActionListener(this));

        jTextFieldLinesFile.addActionListener(new ThirdActionListener(this));

        jButtonBrowseLinesFile.setText("Browse"); // NOI18N
        jButtonBrowseLinesFile.addActionListener(new FourthActionListener(this));

        jLabelFileLinee.setText("File linee"); // NOI18N

        jLabelTipoCodiceCode.setText("Tipo codice breve"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jScrollPane1)
                                                .addGroup(layout.createSequentialGroup()
                                                        .addComponent(jButtonOK)
                                                        .addPreferredGap(
                                                                LayoutStyle.ComponentPlacement.RELATED,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(jButtonAnnulla)))
                                        .addContainerGap())
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(
                                                jTextFieldLinesFile,
                                                GroupLayout.PREFERRED_SIZE,
                                                278,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED,
                                                GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)
                                        .addComponent(jButtonBrowseLinesFile))
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabelListaTreni)
                                                .addComponent(jCheckBoxEsportaSemprePiazzamento)
                                                .addComponent(jCheckBoxEsportaDatiEstesiComposizione)
                                                .addComponent(jCheckBoxEsportaPeriodicita)
                                                .addComponent(jRadioButtonEsportaNomiLinee)
                                                .addComponent(jRadioButtonEsportaNomeArchi)
                                                .addComponent(jCheckBoxEsportaArchi)
                                                .addComponent(jCheckBoxSoapEnvelope)
                                                .addComponent(jLabelFileLinee)
                                                .addGroup(layout.createSequentialGroup()
                                                        .addGroup(layout.createParallelGroup(
                                                                GroupLayout.Alignment.TRAILING,
                                                                false)
                                                                .addComponent(
                                                                        jComboBoxTipoCodiceCode,
                                                                        GroupLayout.Alignment.LEADING,
                                                                        0,
                                                                        GroupLayout.DEFAULT_SIZE,
                                                                        Short.MAX_VALUE)
                                                                .addComponent(
                                                                        jComboBoxTipoCodiceAbbrevation,
                                                                        GroupLayout.Alignment.LEADING,
                                                                        0,
                                                                        GroupLayout.DEFAULT_SIZE,
                                                                        Short.MAX_VALUE)
                                                                .addComponent(
                                                                        jComboBoxTipoCodiceName,
                                                                        GroupLayout.Alignment.LEADING,
                                                                        0,
                                                                        GroupLayout.DEFAULT_SIZE,
                                                                        Short.MAX_VALUE))
                                                        .addPreferredGap(
                                                                LayoutStyle.ComponentPlacement.RELATED)
                                                        .addGroup(layout.createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                                .addComponent(jLabelTipoCodiceAbbrevation)
                                                                .addComponent(jLabelTipoCodiceName)
                                                                .addComponent(jLabelTipoCodiceCode))))
                                        .addGap(0, 0, Short.MAX_VALUE)))));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(
                                        jComboBoxTipoCodiceAbbrevation,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelTipoCodiceAbbrevation))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(
                                        jComboBoxTipoCodiceName,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelTipoCodiceName))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(
                                        jComboBoxTipoCodiceCode,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelTipoCodiceCode))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonEsportaNomeArchi)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonEsportaNomiLinee)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxEsportaPeriodicita)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxEsportaDatiEstesiComposizione)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxEsportaSemprePiazzamento)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxEsportaArchi)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxSoapEnvelope)
                        .addGap(18, 18, 18)
                        .addComponent(
                                jLabelFileLinee,
                                GroupLayout.PREFERRED_SIZE, 16,
                                GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(
                                        jTextFieldLinesFile,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(jButtonBrowseLinesFile))
                        .addGap(18, 18, 18)
                        .addComponent(
                                jLabelListaTreni,
                                GroupLayout.PREFERRED_SIZE, 16,
                                GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(
                                jScrollPane1,
                                GroupLayout.DEFAULT_SIZE, 171,
                                Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButtonOK)
                                .addComponent(jButtonAnnulla))
                        .addContainerGap()));
        pack();
    }

    private void onWindowClosing(java.awt.event.WindowEvent evt) {
        close();
    }

    /**
     * Ignores further clicks while an export is running. The reference is cleared again in the
     * finally block of runExport.
     */
    private void onExportClicked(java.awt.event.ActionEvent evt) {
        if (threadEsportazione != null)
            return;

        threadEsportazione = new RefreshThread(this, this);
        threadEsportazione.start();
    }

    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;

    final void onCancelClicked(java.awt.event.ActionEvent evt) {
        close();
    }

    final void onSoapEnvelopeToggled(java.awt.event.ActionEvent evt) {
    }

    final void onLinesFileEntered(java.awt.event.ActionEvent evt) {
    }

    final void onBrowseLinesFile(java.awt.event.ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.setDialogTitle(testi.getString("RailMLExport.selezionaFile"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.addChoosableFileFilter(new FileNameExtensionFilter("CSV", "csv"));
        if (TrenoMain.defaultData.impostazioni.get(nomeModulo).get("DirectoryFileLinee") != null)
            fc.setCurrentDirectory((File) TrenoMain.defaultData.impostazioni.get(nomeModulo).get("DirectoryFileLinee"));
        int returnVal = fc.showOpenDialog(this);

        if (returnVal != JFileChooser.APPROVE_OPTION)
            return;

        // Stores the chooser's current directory, which is the folder shown when the file was
        // picked.
        TrenoMain.defaultData.impostazioni.get(nomeModulo).put("DirectoryFileLinee", fc.getCurrentDirectory());

        // The field holds an absolute path, which runExport opens directly with Paths.get.
        jTextFieldLinesFile.setText(fc.getSelectedFile().getAbsolutePath());
    }

    private javax.swing.JButton jButtonAnnulla;
    private javax.swing.JButton jButtonBrowseLinesFile;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JCheckBox jCheckBoxEsportaArchi;
    private javax.swing.JCheckBox jCheckBoxEsportaDatiEstesiComposizione;
    private javax.swing.JCheckBox jCheckBoxEsportaPeriodicita;
    private javax.swing.JCheckBox jCheckBoxEsportaSemprePiazzamento;
    private javax.swing.JCheckBox jCheckBoxSoapEnvelope;
    private javax.swing.JComboBox<String> jComboBoxTipoCodiceAbbrevation;
    private javax.swing.JComboBox<String> jComboBoxTipoCodiceCode;
    private javax.swing.JComboBox<String> jComboBoxTipoCodiceName;
    private javax.swing.JLabel jLabelFileLinee;
    private javax.swing.JLabel jLabelListaTreni;
    private javax.swing.JLabel jLabelTipoCodiceAbbrevation;
    private javax.swing.JLabel jLabelTipoCodiceCode;
    private javax.swing.JLabel jLabelTipoCodiceName;
    private javax.swing.JRadioButton jRadioButtonEsportaNomeArchi;
    private javax.swing.JRadioButton jRadioButtonEsportaNomiLinee;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextAreaNumeriTreno;
    private javax.swing.JTextField jTextFieldLinesFile;

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    /**
     * The running task is cancelled and the settings saved before dispose, while the components
     * can still be read.
     */
    @Override
    public void close() {
        super.closeTrenoFrame();
        annullaTask();
        saveSettings();

        TimetableFactory.registerWindow(this);
        dispose();
    }

    @Override
    public void dataRefreshed(FiltroTreni f) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    private void loadSettings() {
        if (!TrenoMain.defaultData.impostazioni.containsKey(nomeModulo))
            TrenoMain.defaultData.impostazioni.put(nomeModulo, new HashMap<String, Object>());

        Map<String, Object> config = TrenoMain.defaultData.impostazioni.get(nomeModulo);

        WindowPlacement.restoreWindow(this, config);
        // The saved name is used if present, otherwise the first type name, or null when there are
        // no types. A saved name that is no longer in the list does not change the selection.
        jComboBoxTipoCodiceAbbrevation.setSelectedItem(config.getOrDefault("TipoCodice",
                interfacciaOrario.getGestoreCodici().getTipiPerNome().isEmpty()
                        ? null : interfacciaOrario.getGestoreCodici().getTipiPerNome().keySet().iterator().next()));
        jComboBoxTipoCodiceName.setSelectedItem(config.getOrDefault("TipoCodiceEsteso",
                interfacciaOrario.getGestoreCodici().getTipiPerNome().isEmpty()
                        ? null : interfacciaOrario.getGestoreCodici().getTipiPerNome().keySet().iterator().next()));
        jComboBoxTipoCodiceCode.setSelectedItem(config.getOrDefault("TipoCodiceBreve",
                interfacciaOrario.getGestoreCodici().getTipiPerNome().isEmpty()
                        ? null : interfacciaOrario.getGestoreCodici().getTipiPerNome().keySet().iterator().next()));
        // Both radio buttons are in one ButtonGroup, so the later call wins. With no saved
        // settings this ends on "line names", even though initComponents preselected "arc names".
        jRadioButtonEsportaNomeArchi.setSelected((boolean) config.getOrDefault("EsportaNomeArchi", false));
        jRadioButtonEsportaNomiLinee.setSelected((boolean) config.getOrDefault("EsportaNomeLinee", true));
        jCheckBoxEsportaDatiEstesiComposizione.setSelected((boolean) config.getOrDefault("EsportaDatiEstesiComposizione", true));
        jCheckBoxEsportaPeriodicita.setSelected((boolean) config.getOrDefault("EsportaPeriodicita", true));
        jCheckBoxSoapEnvelope.setSelected((boolean) config.getOrDefault("EsportaSoapEnvelope", true));
        // A missing "FileLinee" entry gives a null argument here. runExport treats an empty field
        // as "no lines file".
        jTextFieldLinesFile.setText((String) config.get("FileLinee"));
    }

    private void saveSettings() {
        Map<String, Object> config = TrenoMain.defaultData.impostazioni.get(nomeModulo);

        WindowPlacement.saveWindowState(this, config);

        // A null selection is not written, so the last saved type name survives a session with an
        // empty combo.
        if (null != jComboBoxTipoCodiceAbbrevation.getSelectedItem())
            config.put("TipoCodice", jComboBoxTipoCodiceAbbrevation.getSelectedItem());
        if (null != jComboBoxTipoCodiceName.getSelectedItem())
            config.put("TipoCodiceEsteso", jComboBoxTipoCodiceName.getSelectedItem());
        if (null != jComboBoxTipoCodiceCode.getSelectedItem())
            config.put("TipoCodiceBreve", jComboBoxTipoCodiceCode.getSelectedItem());
        config.put("EsportaNomeArchi", jRadioButtonEsportaNomeArchi.isSelected());
        config.put("EsportaNomeLinee", jRadioButtonEsportaNomiLinee.isSelected());
        config.put("EsportaDatiEstesiComposizione", jCheckBoxEsportaDatiEstesiComposizione.isSelected());
        config.put("EsportaPeriodicita", jCheckBoxEsportaPeriodicita.isSelected());
        config.put("FileLinee", jTextFieldLinesFile.getText());
        config.put("EsportaSoapEnvelope", jCheckBoxSoapEnvelope.isSelected());
    }

    private void applyLocalizedTexts() {
        setTitle(testi.getString("RailMLExportIVU.titolo"));
        jLabelTipoCodiceAbbrevation.setText(testi.getString("RailMLExport.tipoCodiceAbbrevation"));
        jLabelTipoCodiceName.setText(testi.getString("RailMLExport.tipoCodiceName"));
        jLabelTipoCodiceCode.setText(testi.getString("RailMLExport.tipoCodiceCode"));
        jCheckBoxEsportaPeriodicita.setText(testi.getString("RailMLExport.esportaPeriodicita"));
        jCheckBoxEsportaDatiEstesiComposizione.setText(testi.getString("RailMLExport.esportaDatiComposizioneEstesi"));
        jRadioButtonEsportaNomeArchi.setText(testi.getString("RailMLExport.esportaNomiArchi"));
        jRadioButtonEsportaNomiLinee.setText(testi.getString("RailMLExport.esportaNomiLinee"));
        jCheckBoxEsportaSemprePiazzamento.setText(testi.getString("RailMLExport.esportaSemprePiazzamento"));
        jCheckBoxEsportaArchi.setText(testi.getString("RailMLExport.esportaArchi"));
        jLabelListaTreni.setText(testi.getString("RailMLExport.listaTreni"));
        jButtonOK.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        jLabelFileLinee.setText(testi.getString("RailMLExportIVU.FileLinee"));
    }

    /**
     * All three combos get the same type names, in the key order of getTipiPerNome. loadSettings
     * picks its fallback from that same first key, so the default matches the first entry shown.
     */
    private void fillTipoCodiceCombos() {
        jComboBoxTipoCodiceAbbrevation.removeAllItems();
        jComboBoxTipoCodiceName.removeAllItems();
        jComboBoxTipoCodiceCode.removeAllItems();

        for (String tipo : interfacciaOrario.getGestoreCodici().getTipiPerNome().keySet()) {
            jComboBoxTipoCodiceAbbrevation.addItem(tipo);
            jComboBoxTipoCodiceName.addItem(tipo);
            jComboBoxTipoCodiceCode.addItem(tipo);
        }
    }

    @Override
    public void updateTrainsList(String numeri) {
        // Replaces the whole train list text with the given numbers; nothing is appended.
        jTextAreaNumeriTreno.setText(numeri);
    }

}
