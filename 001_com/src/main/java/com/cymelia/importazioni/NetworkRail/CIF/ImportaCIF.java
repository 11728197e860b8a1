/*
 * Swing frame that gathers import options for a CIF timetable file, turns them into an
 * ImportaCIFParametri and runs the import in a background worker while a ParserLogFrame2 shows its
 * events. The constructor loads the timetable interface, the code-type combo models and the
 * simulation areas before it builds the controls. It then restores remembered settings from
 * TrenoMain.defaultData.datiModuli under the module key and sets which controls are enabled.
 * Carica saves the settings, builds the parameters, opens the log and launches the worker. Annulla
 * cancels that worker, and close() refuses to run while isImporting is set. A separate check reads
 * the BS records of a file and lists the train categories that have no matching description in the
 * scenario.
 */
package com.cymelia.importazioni.NetworkRail.CIF;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.tasks.ProgressWorker;
import com.cymelia.main.TrenoMain;
import com.cymelia.importazioni.NetworkRail.DBConnector;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeSet;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.WindowConstants;

/**
 * Finestra di importazione dell'orario pianificato da un file CIF di Network Rail: raccoglie le
 * opzioni in un ImportaCIFParametri e lancia ImportaCIFTask in un worker (ImportaCIFClosure20).
 */
public class ImportaCIF extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * This key is used in datiModuli for the remembered directory and the option values, so all of
     * them share one map.
     */
    private static final String nomeModulo = "ImportaCIF";

    TrenoBase trenoBase;
    InterfacciaOrario interfacciaOrario;
    ResourceBundle testi;
    /**
     * Set when an import starts. While it is non-null, Annulla cancels it instead of closing the
     * frame, and Carica refuses to start another import.
     */
    ProgressWorker<String> worker;
    /**
     * Created anew for each import. Until the first import starts it is null, and addEvent drops
     * any message.
     */
    ParserLogFrame2 log;
    File file;
    /**
     * While true, close() returns without doing anything, and aggiornaAbilitazioni keeps Carica
     * disabled.
     */
    boolean isImporting;

    /**
     * Loaded once in the constructor. Its values give both the labels of the area combo and the
     * locality sets used when the import is restricted to an area.
     */
    private Map<Integer, AreaSimulazione> aree;
    private TipoCodiceComboBox tipoCodiceLocalitaModel;
    private TipoCodiceComboBox tipoCodiceCategoriaModel;

    JButton jButtonCarica;
    JButton jButtonAnnulla;
    JProgressBar jProgressBar;
    JLabel jLabelStatus;
    private JButton jButtonLogFile;
    private JButton jButtonControllaCategorie;
    private JTextField jTextFieldLogFile;
    private JComboBox<IDatiTipoCodice> jComboBoxTipoCodiceLocalita;
    private JComboBox<IDatiTipoCodice> jComboBoxTipoCodiceCategoria;
    private JCheckBox jCheckBoxImportaGiornoSingolo;
    private JSpinner jSpinnerGiorno;
    private JCheckBox jCheckBoxImportaPlatform;
    private JCheckBox jCheckBoxImportaConnections;
    private JCheckBox jCheckBoxImportaSoloPassengerConnections;
    private JCheckBox jCheckBoxImportaSoloPermanent;
    private JCheckBox jCheckBoxModoRigoroso;
    private JCheckBox jCheckBoxRestringiArea;
    private JComboBox<String> jComboBoxArea;
    private JCheckBox jCheckBoxRestringiTOC;
    private JTextField jTextFieldTOC;
    private JCheckBox jCheckBoxScriviCRS;
    private JCheckBox jCheckBoxScriviDesc;
    private JCheckBox jCheckBoxScriviStanox;
    private JCheckBox jCheckBoxUnisciTreniSimili;
    private JCheckBox jCheckBoxVerboseLog;

    public ImportaCIF(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        testi = ResourceBundle.getBundle("com.cymelia.importazioni.NetworkRail.CIF.testi", TrenoMain.lingua);
        // The two combo models, the areas and the timetable interface must exist before
        // initComponents, because that method wires them into the controls.
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        tipoCodiceLocalitaModel = new TipoCodiceComboBox(interfacciaOrario.getTipiCodice().getElenco());
        tipoCodiceCategoriaModel = new TipoCodiceComboBox(interfacciaOrario.getTipiCodice().getElenco());
        aree = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario).mapAreeSimulazione();
        // The order matters: controls first, then caricaDati sets their remembered state, then
        // aggiornaAbilitazioni enables controls to match that restored state.
        initComponents();
        caricaDati();
        aggiornaAbilitazioni();
    }

    private void initComponents() {
        // With this setting the window does not close itself. The only dispose call in this class
        // is in close(), which returns early during an import.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(testi.getString("ImportaCIF.titolo"));
        addWindowListener(new ImportaCIFClosure(this));

        jButtonCarica = new JButton(testi.getString("ImportaCIF.carica"));
        jButtonCarica.addActionListener(new ImportaCIFClosure2(this));
        jButtonAnnulla = new JButton(testi.getString("ImportaCIF.annulla"));
        jButtonAnnulla.addActionListener(new ImportaCIFClosure3(this));
        jButtonLogFile = new JButton("...");
        jButtonLogFile.addActionListener(new ImportaCIFClosure18(this));
        jButtonControllaCategorie = new JButton(testi.getString("ImportaCIF.controllaCategorie"));
        jButtonControllaCategorie.addActionListener(new ImportaCIFClosure7(this));
        jTextFieldLogFile = new JTextField();
        jProgressBar = new JProgressBar();
        jProgressBar.setVisible(false);
        jLabelStatus = new JLabel(" ");

        jComboBoxTipoCodiceLocalita = new JComboBox<>(tipoCodiceLocalitaModel);
        jComboBoxTipoCodiceCategoria = new JComboBox<>(tipoCodiceCategoriaModel);
        jComboBoxTipoCodiceCategoria.addItemListener(new ImportaCIFClosure4(this));

        jCheckBoxImportaGiornoSingolo = new JCheckBox(testi.getString("ImportaCIF.importaGiornoSingolo"));
        jCheckBoxImportaGiornoSingolo.addItemListener(new ImportaCIFClosure9(this));
        jSpinnerGiorno = new JSpinner(new SpinnerDateModel());
        // The spinner starts at the scenario's first day, which is also the base day that
        // creaParametri counts from.
        jSpinnerGiorno.setEditor(new JSpinner.DateEditor(jSpinnerGiorno, "dd/MM/yyyy"));
        jSpinnerGiorno.setValue(trenoBase.scenario.dataInizio);
        jCheckBoxImportaPlatform = new JCheckBox(testi.getString("ImportaCIF.importaPlatform"));
        jCheckBoxImportaPlatform.addItemListener(new ImportaCIFClosure5(this));
        jCheckBoxImportaConnections = new JCheckBox(testi.getString("ImportaCIF.importaConnections"));
        jCheckBoxImportaConnections.addItemListener(new ImportaCIFClosure10(this));
        jCheckBoxImportaSoloPassengerConnections = new JCheckBox(testi.getString("ImportaCIF.importaSoloPassengerConnections"));
        jCheckBoxImportaSoloPassengerConnections.addItemListener(new ImportaCIFClosure13(this));
        jCheckBoxImportaSoloPermanent = new JCheckBox(testi.getString("ImportaCIF.importaSoloPermanent"));
        jCheckBoxImportaSoloPermanent.addItemListener(new ImportaCIFClosure17(this));
        jCheckBoxModoRigoroso = new JCheckBox(testi.getString("ImportaCIF.modoRigoroso"));
        jCheckBoxModoRigoroso.addItemListener(new ImportaCIFClosure15(this));
        jCheckBoxRestringiArea = new JCheckBox(testi.getString("ImportaCIF.restringiArea"));
        jCheckBoxRestringiArea.addItemListener(new ImportaCIFClosure14(this));
        jComboBoxArea = new JComboBox<>();
        // The combo lists area descriptions in the map's iteration order. creaParametri later
        // finds the area again by comparing descriptions.
        for (AreaSimulazione area : aree.values()) {
            jComboBoxArea.addItem(area.descrizione);
        }
        jCheckBoxRestringiTOC = new JCheckBox(testi.getString("ImportaCIF.restringiTOC"));
        jCheckBoxRestringiTOC.addItemListener(new ImportaCIFClosure16(this));
        jTextFieldTOC = new JTextField();
        jCheckBoxScriviCRS = new JCheckBox(testi.getString("ImportaCIF.scriviCRS"));
        jCheckBoxScriviCRS.addItemListener(new ImportaCIFClosure11(this));
        jCheckBoxScriviDesc = new JCheckBox(testi.getString("ImportaCIF.scriviDesc"));
        jCheckBoxScriviDesc.addItemListener(new ImportaCIFClosure12(this));
        jCheckBoxScriviStanox = new JCheckBox(testi.getString("ImportaCIF.scriviStanox"));
        jCheckBoxScriviStanox.addItemListener(new ImportaCIFClosure6(this));
        jCheckBoxUnisciTreniSimili = new JCheckBox(testi.getString("ImportaCIF.unisciTreniSimili"));
        jCheckBoxUnisciTreniSimili.addItemListener(new ImportaCIFClosure8(this));
        jCheckBoxVerboseLog = new JCheckBox(testi.getString("ImportaCIF.verboseLog"));
        jCheckBoxVerboseLog.addItemListener(new ImportaCIFClosure19(this));

        // Zero rows and two columns, so rows grow as needed. Components are added in pairs so that
        // each label or checkbox sits beside its control.
        JPanel p = new JPanel(new GridLayout(0, 2, 6, 4));
        p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        p.add(new JLabel(testi.getString("ImportaCIF.tipoCodiceLocalita")));
        p.add(jComboBoxTipoCodiceLocalita);
        p.add(new JLabel(testi.getString("ImportaCIF.tipoCodiceCategoria")));
        p.add(jComboBoxTipoCodiceCategoria);
        p.add(jCheckBoxImportaGiornoSingolo);
        p.add(jSpinnerGiorno);
        p.add(jCheckBoxRestringiArea);
        p.add(jComboBoxArea);
        p.add(jCheckBoxRestringiTOC);
        p.add(jTextFieldTOC);
        p.add(jCheckBoxImportaPlatform);
        p.add(jCheckBoxUnisciTreniSimili);
        p.add(jCheckBoxImportaConnections);
        p.add(jCheckBoxImportaSoloPassengerConnections);
        p.add(jCheckBoxImportaSoloPermanent);
        p.add(jCheckBoxModoRigoroso);
        p.add(jCheckBoxScriviStanox);
        p.add(jCheckBoxScriviCRS);
        p.add(jCheckBoxScriviDesc);
        p.add(jCheckBoxVerboseLog);
        p.add(jTextFieldLogFile);
        p.add(jButtonLogFile);
        p.add(jButtonControllaCategorie);
        p.add(jLabelStatus);
        p.add(jProgressBar);
        // This empty cell pads the progress bar's row, so that Carica and Annulla share the last
        // row.
        p.add(new JLabel());
        p.add(jButtonCarica);
        p.add(jButtonAnnulla);
        getContentPane().add(p);
        pack();
    }

    /**
     * Abilita i controlli che dipendono da altre opzioni.
     */
    private void aggiornaAbilitazioni() {
        jSpinnerGiorno.setEnabled(jCheckBoxImportaGiornoSingolo.isSelected());
        jComboBoxArea.setEnabled(jCheckBoxRestringiArea.isSelected());
        jTextFieldTOC.setEnabled(jCheckBoxRestringiTOC.isSelected());
        // Le coincidenze si valutano su una sola giornata.
        jCheckBoxImportaConnections.setEnabled(jCheckBoxImportaGiornoSingolo.isSelected());
        // The passenger-only option makes sense only on top of connections, so it needs both the
        // single-day box and the connections box to be ticked.
        jCheckBoxImportaSoloPassengerConnections.setEnabled(jCheckBoxImportaGiornoSingolo.isSelected() && jCheckBoxImportaConnections.isSelected());
        jButtonCarica.setEnabled(!isImporting);
    }

    final void formWindowClosing(WindowEvent evt) {
        close();
    }

    final void jButtonAnnullaActionPerformed(ActionEvent evt) {
        // Once a worker exists, this button cancels it. Closing the frame is then left to the
        // window's close action.
        if (worker != null) {
            worker.cancel();
        } else {
            close();
        }
    }

    final void jButtonLogFileActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new SimpleFileFilter("txt"));
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            jTextFieldLogFile.setText(fc.getSelectedFile().getAbsolutePath());
        }
    }

    final void jButtonCaricaActionPerformed(ActionEvent evt) {
        // This guard keeps a second click from starting a parallel import.
        if (isImporting || worker != null) {
            return;
        }
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The module map is always present here, because caricaDati creates it in the constructor.
        // The first time, no directory has been saved and the chooser opens at its default
        // location.
        Object dir = TrenoMain.defaultData.datiModuli.get(nomeModulo).get("Directory");
        if (dir != null) {
            fc.setCurrentDirectory((File) dir);
        }
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        file = fc.getSelectedFile();
        // The parent folder is remembered so the next chooser opens there. The settings are saved
        // before the import starts, so they persist even if the import fails.
        TrenoMain.defaultData.datiModuli.get(nomeModulo).put("Directory", file.getParentFile());
        salvaDati();

        ImportaCIFParametri parametri = creaParametri();
        String logFile = jTextFieldLogFile.getText().trim();
        // A blank path gives a log frame without a file. Otherwise the log is also written to the
        // chosen path.
        log = logFile.isEmpty() ? new ParserLogFrame2() : new ParserLogFrame2(logFile);
        log.setVisible(true);
        jButtonCarica.setEnabled(false);
        // The status label and the progress bar share the panel, so they are swapped while the
        // import runs.
        jLabelStatus.setVisible(false);
        jProgressBar.setVisible(true);
        worker = new ImportaCIFClosure20(this, 2, new int[]{1, 4}, parametri);
        worker.executeInNewThread();
    }

    private ImportaCIFParametri creaParametri() {
        ImportaCIFParametri parametri = new ImportaCIFParametri();
        // Either selection may be null if the combo model has nothing selected. The value is
        // passed on as it is.
        IDatiTipoCodice tipoLocalita = tipoCodiceLocalitaModel.getSelectedItem();
        IDatiTipoCodice tipoCategoria = tipoCodiceCategoriaModel.getSelectedItem();
        parametri.setTipoCodiceLocalita(tipoLocalita);
        parametri.setTipoCodiceCategoria(tipoCategoria);
        // The line and platform code types reuse the locality code type, so all three kinds of
        // code are looked up under one type.
        parametri.setTipoCodiceLinea(tipoLocalita);
        parametri.setTipoCodicePlatform(tipoLocalita);
        // The type names come from the parameters object itself. The lookups must run before the
        // write flags below, because those flags test the results.
        parametri.setTipoCodiceStanox(interfacciaOrario.getDataModel().getRegistroTipiCodice().getTypeByName(parametri.getNomeTipoCodiceStanox()));
        parametri.setTipoCodiceCRS(interfacciaOrario.getDataModel().getRegistroTipiCodice().getTypeByName(parametri.getNomeTipoCodiceCrs()));
        parametri.setTipoCodiceDesc(interfacciaOrario.getDataModel().getRegistroTipiCodice().getTypeByName(parametri.getNomeTipoCodiceDesc()));
        parametri.setImportaComposizioni(true);
        parametri.setImportaPiazzamenti(jCheckBoxImportaPlatform.isSelected());
        parametri.setUnisciTreniSimili(jCheckBoxUnisciTreniSimili.isSelected());
        // A write flag stays false when its code type was not found by name, even if the user
        // ticked the box.
        parametri.setScriviStanox(jCheckBoxScriviStanox.isSelected() && parametri.getTipoCodiceStanox() != null);
        parametri.setScriviCRS(jCheckBoxScriviCRS.isSelected() && parametri.getTipoCodiceCRS() != null);
        parametri.setScriviDesc(jCheckBoxScriviDesc.isSelected() && parametri.getTipoCodiceDesc() != null);
        parametri.setImportaSoloPermanent(jCheckBoxImportaSoloPermanent.isSelected());
        parametri.setModoRigoroso(jCheckBoxModoRigoroso.isSelected());
        parametri.setVerboseLog(jCheckBoxVerboseLog.isSelected());
        parametri.setRunsAsRequiredCollectionId(interfacciaOrario.getCollections().getIdByDescription("Runs as required"));
        // Without a single day, the day offset and both connection options are left at the
        // defaults of ImportaCIFParametri.
        if (jCheckBoxImportaGiornoSingolo.isSelected()) {
            // The day is stored as an offset from the scenario's start date, computed by
            // DateUtils2.daysBetween with the spinner date.
            parametri.setGiornataSelezionata(DateUtils2.daysBetween(trenoBase.scenario.dataInizio, (java.util.Date) jSpinnerGiorno.getValue()));
            parametri.setImportaConnections(jCheckBoxImportaConnections.isSelected());
            parametri.setImportaSoloPassengerConnections(jCheckBoxImportaSoloPassengerConnections.isSelected());
        }
        if (jCheckBoxRestringiArea.isSelected() && jComboBoxArea.getSelectedItem() != null) {
            // The loop does not stop at the first match, so if two areas share a description, the
            // last one in iteration order wins.
            for (AreaSimulazione area : aree.values()) {
                if (area.descrizione.equals(jComboBoxArea.getSelectedItem())) {
                    parametri.setIdLocalitaInteressanti(area.localitaComprese);
                }
            }
        }
        // A blank TOC field means no operator restriction, even when the box is ticked.
        if (jCheckBoxRestringiTOC.isSelected() && !jTextFieldTOC.getText().trim().isEmpty()) {
            parametri.setTocSelezionato(jTextFieldTOC.getText().trim());
        }
        return parametri;
    }

    /**
     * Legge le categorie (colonne 31-32 dei record BS) del file scelto e mostra quelle che non
     * hanno una categoria dello scenario con la stessa descrizione nel tipo codice scelto.
     */
    final void jButtonControllaCategorieActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        IDatiTipoCodice tipoCategoria = tipoCodiceCategoriaModel.getSelectedItem();
        // These are the descriptions the scenario's categories have in the chosen code type. A
        // TreeSet removes duplicates and keeps them sorted.
        TreeSet<String> note = new TreeSet<>();
        for (IDatiCategoriaTreno categoria : interfacciaOrario.getAnagrafiche().getCategorieTreno().getElementi()) {
            String d = categoria.getDescrizione(tipoCategoria);
            if (d != null) {
                // "<empty>" is stored as "", so it matches a BS record whose category columns are
                // blank, which campo also reduces to "".
                note.add("<empty>".equals(d) ? "" : d);
            }
        }
        TreeSet<String> mancanti = new TreeSet<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(fc.getSelectedFile()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only full 80-character BS lines are parsed, which keeps every RecordBS column in
                // range. Lines whose column 80 holds "C" are skipped.
                if (line.length() == 80 && line.startsWith("BS") && !"C".equals(line.substring(79))) {
                    String cat = new CIFRecords.RecordBS(line).trainCategory;
                    if (!note.contains(cat)) {
                        mancanti.add(cat);
                    }
                }
            }
        } catch (IOException ex) {
            // On a read error the message is shown and no category result appears, even if part of
            // the file was already read.
            JOptionPane.showMessageDialog(this, ex.getMessage(), testi.getString("ImportaCIF.controllaCategorie"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The missing categories come out sorted and comma-separated, for example "EE, OO",
        // inserted into the localized message.
        JOptionPane.showMessageDialog(this, mancanti.isEmpty() ? testi.getString("ImportaCIF.categorieOK")
                : MessageFormat.format(testi.getString("ImportaCIF.categorieMancanti"), String.join(", ", mancanti)));
    }

    final void jComboBoxTipoCodiceCategoriaItemStateChanged(ItemEvent evt) {
        // All item listeners funnel into aggiornaAbilitazioni. The control states themselves are
        // read only later, by creaParametri and salvaDati.
        aggiornaAbilitazioni();
    }

    final void jCheckBoxImportaGiornoSingoloItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jCheckBoxImportaPlatformItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jCheckBoxImportaConnectionsItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jCheckBoxImportaSoloPassengerConnectionsItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jCheckBoxImportaSoloPermanentItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jCheckBoxModoRigorosoItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jCheckBoxRestringiAreaItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jCheckBoxRestringiTOCItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jCheckBoxScriviCRSItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jCheckBoxScriviDescItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jCheckBoxScriviStanoxItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jCheckBoxUnisciTreniSimiliItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jCheckBoxVerboseLogItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    /**
     * Riceve gli eventi pubblicati dal task e li scrive nel log.
     */
    final void addEvent(Object description) {
        // Events that arrive before the first import, when no log exists, are dropped.
        // String.valueOf writes a null description as "null".
        if (log != null) {
            log.logMessage(String.valueOf(description));
        }
    }

    private void caricaDati() {
        // The module map is created on first use, so the later get calls in salvaDati and
        // jButtonCaricaActionPerformed never return null.
        if (!TrenoMain.defaultData.datiModuli.containsKey(nomeModulo)) {
            TrenoMain.defaultData.datiModuli.put(nomeModulo, new java.util.HashMap<>());
        }
        Map<String, Object> dati = TrenoMain.defaultData.datiModuli.get(nomeModulo);
        // The type ids were stored as Integer by salvaDati, which is why the cast is taken as it
        // stands.
        if (dati.get("TipoCodiceLocalita") != null) {
            tipoCodiceLocalitaModel.selectById((Integer) dati.get("TipoCodiceLocalita"));
        }
        if (dati.get("TipoCodiceCategoria") != null) {
            tipoCodiceCategoriaModel.selectById((Integer) dati.get("TipoCodiceCategoria"));
        }
        // Boolean.TRUE.equals treats a missing or non-Boolean value as false, so a first run
        // starts with these boxes unticked.
        jCheckBoxImportaPlatform.setSelected(Boolean.TRUE.equals(dati.get("ImportaPlatform")));
        jCheckBoxUnisciTreniSimili.setSelected(Boolean.TRUE.equals(dati.get("UnisciTreniSimili")));
        jCheckBoxVerboseLog.setSelected(Boolean.TRUE.equals(dati.get("VerboseLog")));
    }

    private void salvaDati() {
        Map<String, Object> dati = TrenoMain.defaultData.datiModuli.get(nomeModulo);
        // A type id is saved only when a type is selected, so an empty selection leaves the
        // previously saved id in place.
        if (tipoCodiceLocalitaModel.getSelectedItem() != null) {
            dati.put("TipoCodiceLocalita", tipoCodiceLocalitaModel.getSelectedId());
        }
        if (tipoCodiceCategoriaModel.getSelectedItem() != null) {
            dati.put("TipoCodiceCategoria", tipoCodiceCategoriaModel.getSelectedId());
        }
        // Only these three checkboxes are remembered. The other options start unticked each time
        // the frame opens.
        dati.put("ImportaPlatform", jCheckBoxImportaPlatform.isSelected());
        dati.put("UnisciTreniSimili", jCheckBoxUnisciTreniSimili.isSelected());
        dati.put("VerboseLog", jCheckBoxVerboseLog.isSelected());
    }

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
        // While an import is running, closing is ignored, so neither the settings nor the frame
        // are touched.
        if (isImporting) {
            return;
        }
        // After the base-class close step, the settings are saved and TimetableFactory.isEditable
        // is called with this frame before the frame is disposed.
        super.closeTrenoFrame();
        salvaDati();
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
