/*
 * Lets the user choose a CSV file, a code type and a separator, then turns each row into a
 * composition change for a train. All rows are read and resolved first: the train by its number,
 * the location and the composition through the chosen code type, and finally the train's departing
 * passage at that location. Only then are the collected changes applied, inside one edit batch.
 * The last directory, code type, separator and window placement are kept in the scenario data
 * under NOME_MODULO; the constructor restores them and close stores them again. Rows that fail go
 * to a ParserLogFrame2, and a dialog reports how many changes were applied.
 */
package com.cymelia.importazioni.NetworkRail.SPG;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Importa i cambi di composizione dei treni da un file CSV.
 * <p>
 * The file format read here is the plainest working form: a header line, then one row per change
 * with three fields, train number, code of the location from which the composition applies and
 * description of the composition, both in the chosen code type. The change is set at the first
 * passage of the train at that location where the train departs (not a transit, not its
 * arrival), through the editor's impostaComposizioneConIndice; all changes are one edit batch.
 * Rows that cannot be applied are listed in the log.
 */
public class ImportaCambiComposizione extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * This is the key of this window's entry in the scenario data; DIRECTORY, TIPO_CODICE and
     * SEPARATORE are keys inside that entry.
     */
    private static final String NOME_MODULO = "ImportaCambiComposizione";
    private static final String DIRECTORY = "Directory";
    private static final String TIPO_CODICE = "TipoCodice";
    private static final String SEPARATORE = "CSVSeparator";
    private static final String DEFAULT_CSV_SEPARATOR = ",";

    private TrenoBase trenoBase;
    private InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi;
    /**
     * Combo model over the scenario's code types; the selected type is used to resolve both
     * location codes and composition descriptions.
     */
    private TipoCodiceComboBox tipoCodiceModel;

    private JLabel jLabelFile;
    private JTextField jTextFieldFile;
    private JButton jButtonSelectFile;
    private JLabel jLabelTipoCodice;
    private JComboBox<IDatiTipoCodice> jComboBoxTipoCodice;
    private JLabel jLabelCSVSeparator;
    private JTextField jTextFieldCSVSeparator;
    private JButton jButtonImport;

    public ImportaCambiComposizione(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        // The text bundle must load and must carry the same version string as the running program;
        // otherwise the process exits immediately.
        try {
            testi = ResourceBundle.getBundle("com.cymelia.base.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }
        this.tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getDatiBase().getTipiCodice());
        initComponents();

        setTitle(testi.getString("MenuOrario.importaCambiComposizione"));
        jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));

        // Restores the settings that close saved: the code type only when an Integer ID is stored,
        // the separator with a comma as default, and then the window placement.
        Map<String, Object> dati = trenoBase.getScenarioData(NOME_MODULO);
        if (dati.get(TIPO_CODICE) instanceof Integer) {
            tipoCodiceModel.selectById((Integer) dati.get(TIPO_CODICE));
        }
        jTextFieldCSVSeparator.setText((String) dati.getOrDefault(SEPARATORE, DEFAULT_CSV_SEPARATOR));
        WindowPlacement.restoreWindow(this, dati);
    }

    private void initComponents() {
        jLabelFile = new JLabel();
        jTextFieldFile = new JTextField();
        jButtonSelectFile = new JButton();
        jLabelTipoCodice = new JLabel();
        jComboBoxTipoCodice = new JComboBox<>();
        jLabelCSVSeparator = new JLabel();
        jTextFieldCSVSeparator = new JTextField();
        jButtonImport = new JButton();

        // Closing the window is routed through close, so the settings are saved before the window
        // is disposed.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                close();
            }
        });

        jLabelFile.setText("CSV file");
        jButtonSelectFile.setText("...");
        jButtonSelectFile.addActionListener(evt -> jButtonSelectFileActionPerformed());
        jLabelTipoCodice.setText("Code type");
        jComboBoxTipoCodice.setModel(tipoCodiceModel);
        jLabelCSVSeparator.setText("CSV separator");
        jButtonImport.setText("Import");
        jButtonImport.addActionListener(evt -> jButtonImportActionPerformed());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelFile)
                            .addComponent(jLabelTipoCodice)
                            .addComponent(jLabelCSVSeparator))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jTextFieldFile, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonSelectFile))
                            .addComponent(jComboBoxTipoCodice, 0, 200, Short.MAX_VALUE)
                            .addComponent(jTextFieldCSVSeparator, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jButtonImport, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelFile)
                    .addComponent(jTextFieldFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSelectFile))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTipoCodice)
                    .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCSVSeparator)
                    .addComponent(jTextFieldCSVSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonImport)
                .addContainerGap())
        );
        pack();
    }

    /**
     * The chooser opens in the folder remembered from the last pick and preselects the csv filter
     * while keeping the all-files filter. The chosen file's folder is stored back at once, not
     * only when the window is closed.
     */
    final void jButtonSelectFileActionPerformed() {
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("csv"));
        Map<String, Object> dati = trenoBase.getScenarioData(NOME_MODULO);
        if (dati.get(DIRECTORY) instanceof File) {
            fc.setCurrentDirectory((File) dati.get(DIRECTORY));
        }
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jTextFieldFile.setText(fc.getSelectedFile().getPath());
            dati.put(DIRECTORY, fc.getSelectedFile().getParentFile());
        }
    }

    /**
     * Reads the whole file first, then applies the changes train by train in passage order.
     */
    final void jButtonImportActionPerformed() {
        // The path comes from the text field, so a typed path works as well as one picked in the
        // chooser; anything that is not an existing regular file stops the import.
        File file = new File(jTextFieldFile.getText());
        if (!file.isFile()) {
            Dialogs.showMessage(this, "File not found: " + file.getPath(), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        IDatiTipoCodice tipoCodice = tipoCodiceModel.getSelectedItem();
        if (tipoCodice == null) {
            Dialogs.showMessage(this, "No code type selected", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        ParserLogFrame2 log = new ParserLogFrame2();
        // This map from location code to location ID, for the selected code type, is fetched once
        // per import.
        Map<String, Integer> idLocalitaPerCodice = interfacciaOrario.getRete().getIdLocalitaPerCodice(tipoCodice.getID());
        // Per train, the compositions keyed by the passage they start from, in passage order.
        Map<TrenoRiferimento, TreeMap<Integer, IDatiComposizione>> cambi = new LinkedHashMap<>();

        // Only the first character of the separator is used, and the first row is treated as a
        // header that is never imported.
        CSVFormat formato = CSVFormat.newFormat(getCSVSeparator().charAt(0)).withFirstRecordAsHeader();
        try (FileReader reader = new FileReader(file)) {
            // getRecords reads the whole file before any row is processed.
            for (CSVRecord riga : new CSVParser(reader, formato).getRecords()) {
                // Rows with fewer than three fields are logged and skipped, and any extra fields
                // are ignored.
                if (riga.size() < 3) {
                    log.logMessage("Line " + riga.getRecordNumber() + ": 3 fields expected");
                    continue;
                }
                String numeroTreno = riga.get(0).trim();
                String codiceLocalita = riga.get(1).trim();
                String codiceComposizione = riga.get(2).trim();

                // Each failed lookup logs the value that was not found and skips only that row.
                TrenoRiferimento treno = interfacciaOrario.getTrains().getTrainByNumber(numeroTreno);
                if (treno == null) {
                    log.logMessage("Train not found: " + numeroTreno);
                    continue;
                }
                Integer idLocalita = idLocalitaPerCodice.get(codiceLocalita);
                if (idLocalita == null) {
                    log.logMessage("Location not found: " + codiceLocalita);
                    continue;
                }
                // The composition column is matched by description within the same code type that
                // was used for the location.
                IDatiComposizione composizione = interfacciaOrario.getRollingStock().getComposizioni().findByDescrizione(codiceComposizione, tipoCodice);
                if (composizione == null) {
                    log.logMessage("Composition not found: " + codiceComposizione);
                    continue;
                }
                // Takes the first passage, in route order, at that location whose passage type is
                // set and is neither a transit nor an arrival. For example, with a route of A as
                // departure, then B as transit, then B as a stop, a row for B picks the stop. A
                // row for a location that the train only passes through or ends at is rejected.
                Integer passaggio = null;
                for (DatiPercorsoLocalita localita : interfacciaOrario.getTrains().getPercorso(treno)) {
                    if (localita.idLocalita == idLocalita && localita.tipoPassaggio != null
                            && !localita.tipoPassaggio.isTransito() && !localita.tipoPassaggio.isArrivo()) {
                        passaggio = localita.passaggio;
                        break;
                    }
                }
                if (passaggio == null) {
                    log.logMessage(MessageFormat.format("Train {0} does not depart from {1}", numeroTreno, codiceLocalita));
                    continue;
                }
                // Trains keep the order in which they first appear in the file. A second row for
                // the same train and passage replaces the earlier composition.
                cambi.computeIfAbsent(treno, t -> new TreeMap<>()).put(passaggio, composizione);
            }
        } catch (IOException | IllegalArgumentException ex) {
            // A read or parse failure ends the import before anything is applied, because changes
            // are only applied after the loop.
            log.logMessage(ex.getMessage());
            log.finish();
            Dialogs.showMessage(this, "Import failed: " + ex.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        int applicati = 0;
        // All changes form one edit batch, and end is called in finally so the batch is closed
        // even if an unexpected exception escapes.
        interfacciaOrario.getEditBatch().begin();
        try {
            for (Map.Entry<TrenoRiferimento, TreeMap<Integer, IDatiComposizione>> cambiTreno : cambi.entrySet()) {
                TrenoRiferimento treno = cambiTreno.getKey();
                for (Map.Entry<Integer, IDatiComposizione> cambio : cambiTreno.getValue().entrySet()) {
                    try {
                        // The changes for a train are applied in ascending passage order; for
                        // example, passage 1 comes before passage 4.
                        interfacciaOrario.getTrains().impostaComposizioneConIndice(treno, cambio.getValue(), cambio.getKey());
                        // Only successful calls are counted, and this count is the number shown in
                        // the final dialog.
                        applicati++;
                    } catch (ErroreFamigliaNonValida ex) {
                        log.logMessage(MessageFormat.format("Train {0}: {1}", interfacciaOrario.getTrains().getNumeroTreno(treno), ex.getMessage()));
                        // An invalid family stops the remaining changes for this train only; later
                        // trains are still processed.
                        break;
                    }
                }
            }
        } finally {
            interfacciaOrario.getEditBatch().end();
        }
        log.finish();
        Dialogs.showMessage(this, MessageFormat.format("{0} composition changes imported", applicati), Dialogs.INFORMATION_MESSAGE_TYPE);
    }

    /**
     * A blank field falls back to the comma; only the first character is used.
     */
    private String getCSVSeparator() {
        // Trimming makes a space or tab typed as the separator count as blank, so it falls back to
        // the comma.
        String s = jTextFieldCSVSeparator.getText().trim();
        return s.isEmpty() ? DEFAULT_CSV_SEPARATOR : s;
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
        super.closeTrenoFrame();
        // Saves the window state, the selected code type ID and the raw separator text, which the
        // constructor reads back the next time the window opens.
        Map<String, Object> dati = trenoBase.getScenarioData(NOME_MODULO);
        WindowPlacement.saveWindowState(this, dati);
        // When no code type is selected, the previously stored ID is left in place.
        if (tipoCodiceModel.getSelectedItem() != null) {
            dati.put(TIPO_CODICE, tipoCodiceModel.getSelectedItem().getID());
        }
        dati.put(SEPARATORE, jTextFieldCSVSeparator.getText());
        TimetableFactory.isEditable(this);
        dispose();
    }
}
