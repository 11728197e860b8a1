/*
 * Imports actual train times from a CSV file into the scenario, as delay records. The form sets
 * how each row is read: separator, number of leading lines to skip, charset, code type, and a CSV
 * column or fixed value for the train number, the location and the date. It also chooses whether
 * the time cells are clock times or differences in seconds, which columns hold arrival, departure
 * and optionally the track, and an optional log file. The Carica button first picks a file and
 * fills the column combos from its first line. A second press on the same file starts
 * ThreadImportazioneCircolato. carica resolves each row to a train route and location, collects
 * DatiScostamento records, then writes them in one transaction. Templates save and restore the
 * settings as Properties, and `threadImportazione` being non-null marks a running import.
 */
package com.cymelia.importazioni.csv;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.format.TimeFormatter;
import com.cymelia.importazioni.DatiScostamento;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Pattern;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Importa il circolato (orari effettivi o scostamenti) da un file CSV: ogni riga indica treno,
 * localita', giornata e orari di arrivo/partenza; le colonne si scelgono nella finestra.
 * Gli scostamenti sono scritti con il DBConnector del package.
 */
public class ImportaCircolatoCSV extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Written as the comment line at the top of every saved template file.
     */
    private static final String nomeModulo = "ImportaCircolatoCSV";

    private final TrenoBase trenoBase;
    /**
     * Source of the code types, the network locations, train lookup and routes, and station tracks
     * used by carica.
     */
    private InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi;
    /**
     * Bound at construction to the scenario's id and the main connection; carica wraps all inserts
     * of one import in a single transaction on it.
     */
    private DBConnector con;
    /**
     * Non-null from the moment the import thread is created until carica's finally block clears
     * it. Meanwhile Carica is disabled, its handler returns at once, and close() refuses to close.
     */
    private ThreadImportazioneCircolato threadImportazione;
    /** File scelto; letto dal thread di importazione quando parte. */
    String nomeFile;
    /**
     * Header cells of the file's first line; the combos list exactly these, in order. A length of
     * zero means no file has been read yet or the read failed, and Carica then re-reads instead of
     * importing.
     */
    private String[] intestazioni = new String[0];
    private boolean colonneInRiempimento;
    /**
     * Open only during carica when logging to file is enabled; log() writes to it while it is
     * non-null.
     */
    private BufferedWriter logWriter;

    private JTextField jTextSeparatoreColonna;
    private JTextField jTextSkipRighe;
    private JComboBox<String> jComboBoxCharset;
    private JComboBox<String> jComboBoxTipoCodice;
    private JRadioButton jRadioButtonLocalitaFissa;
    private JRadioButton jRadioButtonLocalitaSuColonna;
    private JTextField jTextLocalitaFissa;
    private JComboBox<String> jComboBoxColonnaLocalita;
    private JRadioButton jRadioButtonNumeroFisso;
    private JRadioButton jRadioButtonColonnaNumeroTreno;
    private JTextField jTextNumeroFisso;
    private JComboBox<String> jComboBoxColonnaNumeroTreno;
    private JRadioButton jRadioButtonOra;
    private JRadioButton jRadioButtonDifferenza;
    private JTextField jTextFormatoOra;
    private JRadioButton jRadioButtonDataColonna;
    private JRadioButton jRadioButtonDataFissa;
    private JComboBox<String> jComboBoxColonnaData;
    private JTextField jTextData;
    private JTextField jTextFormatoData;
    private JComboBox<String> jComboBoxColonnaOraArrivo;
    private JComboBox<String> jComboBoxColonnaOraPartenza;
    private JCheckBox jCheckBoxImportaBinari;
    private JComboBox<String> jComboBoxColonnaBinario;
    private JCheckBox jCheckBoxLogSuFile;
    private JTextField jTextLogFile;
    private JButton jButtonLogFile;
    private JButton jButtonCarica;
    private JButton jButtonCaricaTemplate;
    private JButton jButtonSalvaTemplate;
    private JLabel jLabelStato;

    /**
     * The bundle is loaded before initComponents because every label comes from it. The timetable
     * interface must exist before the code-type combo is filled, and aggiornaAbilitazioni runs
     * last so the initial radio choices set which fields are enabled.
     */
    public ImportaCircolatoCSV(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        testi = ResourceBundle.getBundle("com.cymelia.importazioni.csv.testi", TrenoMain.lingua);
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
        initComponents();
        // The combo holds the keys of the code-type map; carica turns the selected key back into
        // its numeric id with the same map.
        for (String s : interfacciaOrario.getTipiCodice().getMappa().keySet()) {
            jComboBoxTipoCodice.addItem(s);
        }
        aggiornaAbilitazioni();
    }

    private void initComponents() {
        // Closing the window does not dispose it by itself; formWindowClosing routes the request
        // to close(), which keeps the window open during an import.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(testi.getString("ImportaCircolatoCSV.titolo"));
        // Defaults: ';' separator, one header line skipped, dates as dd/MM/yyyy and times as
        // HH:mm:ss; templates fall back to the same values.
        jTextSeparatoreColonna = new JTextField(";");
        jTextSkipRighe = new JTextField("1");
        jComboBoxCharset = new JComboBox<>(new String[]{"UTF-8", "ISO-8859-1", "windows-1252", "UTF-16"});
        jComboBoxTipoCodice = new JComboBox<>();
        jRadioButtonLocalitaFissa = new JRadioButton(testi.getString("ImportaCircolatoCSV.localitaFissa"));
        jRadioButtonLocalitaSuColonna = new JRadioButton(testi.getString("ImportaCircolatoCSV.localitaSuColonna"), true);
        jTextLocalitaFissa = new JTextField();
        jComboBoxColonnaLocalita = new JComboBox<>();
        jRadioButtonNumeroFisso = new JRadioButton(testi.getString("ImportaCircolatoCSV.numeroFisso"));
        jRadioButtonColonnaNumeroTreno = new JRadioButton(testi.getString("ImportaCircolatoCSV.colonnaNumeroTreno"), true);
        jTextNumeroFisso = new JTextField();
        jComboBoxColonnaNumeroTreno = new JComboBox<>();
        jRadioButtonOra = new JRadioButton(testi.getString("ImportaCircolatoCSV.ora"), true);
        jRadioButtonDifferenza = new JRadioButton(testi.getString("ImportaCircolatoCSV.differenza"));
        jTextFormatoOra = new JTextField("HH:mm:ss");
        jRadioButtonDataColonna = new JRadioButton(testi.getString("ImportaCircolatoCSV.dataColonna"), true);
        jRadioButtonDataFissa = new JRadioButton(testi.getString("ImportaCircolatoCSV.dataFissa"));
        jComboBoxColonnaData = new JComboBox<>();
        jTextData = new JTextField();
        jTextFormatoData = new JTextField("dd/MM/yyyy");
        jComboBoxColonnaOraArrivo = new JComboBox<>();
        jComboBoxColonnaOraPartenza = new JComboBox<>();
        jCheckBoxImportaBinari = new JCheckBox(testi.getString("ImportaCircolatoCSV.importaBinari"));
        jComboBoxColonnaBinario = new JComboBox<>();
        jCheckBoxLogSuFile = new JCheckBox(testi.getString("ImportaCircolatoCSV.logSuFile"));
        jTextLogFile = new JTextField();
        jButtonLogFile = new JButton("...");
        jButtonCarica = new JButton(testi.getString("ImportaCircolatoCSV.carica"));
        jButtonCaricaTemplate = new JButton(testi.getString("ImportaCircolatoCSV.caricaTemplate"));
        jButtonSalvaTemplate = new JButton(testi.getString("ImportaCircolatoCSV.salvaTemplate"));
        jLabelStato = new JLabel(" ");
        // Each group makes its pair of radio buttons exclusive: fixed or column location, fixed or
        // column train number, clock time or difference, column or fixed date.
        ButtonGroup g1 = new ButtonGroup();
        g1.add(jRadioButtonLocalitaFissa);
        g1.add(jRadioButtonLocalitaSuColonna);
        ButtonGroup g2 = new ButtonGroup();
        g2.add(jRadioButtonNumeroFisso);
        g2.add(jRadioButtonColonnaNumeroTreno);
        ButtonGroup g3 = new ButtonGroup();
        g3.add(jRadioButtonOra);
        g3.add(jRadioButtonDifferenza);
        ButtonGroup g4 = new ButtonGroup();
        g4.add(jRadioButtonDataColonna);
        g4.add(jRadioButtonDataFissa);

        // Each listener is given this frame; the package-level handlers below are named after the
        // component and event they serve.
        addWindowListener(new ImportaCircolatoCSVClosure(this));
        jTextSeparatoreColonna.addKeyListener(new ImportaCircolatoCSVClosure2(this));
        jTextSkipRighe.addKeyListener(new ImportaCircolatoCSVClosure3(this));
        jComboBoxCharset.addItemListener(new ImportaCircolatoCSVClosure4(this));
        jRadioButtonLocalitaFissa.addItemListener(new ImportaCircolatoCSVClosure5(this));
        jRadioButtonLocalitaSuColonna.addItemListener(new ImportaCircolatoCSVClosure6(this));
        jComboBoxColonnaLocalita.addItemListener(new ImportaCircolatoCSVClosure7(this));
        jComboBoxTipoCodice.addItemListener(new ImportaCircolatoCSVClosure8(this));
        jRadioButtonNumeroFisso.addItemListener(new ImportaCircolatoCSVClosure9(this));
        jRadioButtonColonnaNumeroTreno.addItemListener(new ImportaCircolatoCSVClosure10(this));
        jComboBoxColonnaNumeroTreno.addItemListener(new ImportaCircolatoCSVClosure11(this));
        jRadioButtonOra.addItemListener(new ImportaCircolatoCSVClosure12(this));
        jRadioButtonDifferenza.addItemListener(new ImportaCircolatoCSVClosure13(this));
        jComboBoxColonnaData.addItemListener(new ImportaCircolatoCSVClosure14(this));
        jRadioButtonDataColonna.addItemListener(new ImportaCircolatoCSVClosure15(this));
        jRadioButtonDataFissa.addItemListener(new ImportaCircolatoCSVClosure16(this));
        jComboBoxColonnaOraArrivo.addItemListener(new ImportaCircolatoCSVClosure17(this));
        jComboBoxColonnaOraPartenza.addItemListener(new ImportaCircolatoCSVClosure18(this));
        jButtonCarica.addActionListener(new ImportaCircolatoCSVClosure19(this));
        jCheckBoxImportaBinari.addActionListener(new ImportaCircolatoCSVClosure20(this));
        jComboBoxColonnaBinario.addItemListener(new ImportaCircolatoCSVClosure21(this));
        jButtonCaricaTemplate.addActionListener(new ImportaCircolatoCSVClosure22(this));
        jButtonSalvaTemplate.addActionListener(new ImportaCircolatoCSVClosure23(this));
        jCheckBoxLogSuFile.addItemListener(new ImportaCircolatoCSVClosure24(this));
        jButtonLogFile.addActionListener(new ImportaCircolatoCSVClosure25(this));

        // Three columns wide, and riga always adds exactly three components, so each setting keeps
        // its label, field and extra in one row.
        JPanel p = new JPanel(new GridLayout(0, 3, 6, 4));
        p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        riga(p, new JLabel(testi.getString("ImportaCircolatoCSV.separatore")), jTextSeparatoreColonna, new JLabel());
        riga(p, new JLabel(testi.getString("ImportaCircolatoCSV.skipRighe")), jTextSkipRighe, new JLabel());
        riga(p, new JLabel(testi.getString("ImportaCircolatoCSV.charset")), jComboBoxCharset, new JLabel());
        riga(p, new JLabel(testi.getString("ImportaCircolatoCSV.tipoCodice")), jComboBoxTipoCodice, new JLabel());
        riga(p, jRadioButtonColonnaNumeroTreno, jComboBoxColonnaNumeroTreno, new JLabel());
        riga(p, jRadioButtonNumeroFisso, jTextNumeroFisso, new JLabel());
        riga(p, jRadioButtonLocalitaSuColonna, jComboBoxColonnaLocalita, new JLabel());
        riga(p, jRadioButtonLocalitaFissa, jTextLocalitaFissa, new JLabel());
        riga(p, jRadioButtonDataColonna, jComboBoxColonnaData, jTextFormatoData);
        riga(p, jRadioButtonDataFissa, jTextData, new JLabel());
        riga(p, jRadioButtonOra, jRadioButtonDifferenza, jTextFormatoOra);
        riga(p, new JLabel(testi.getString("ImportaCircolatoCSV.oraArrivo")), jComboBoxColonnaOraArrivo, new JLabel());
        riga(p, new JLabel(testi.getString("ImportaCircolatoCSV.oraPartenza")), jComboBoxColonnaOraPartenza, new JLabel());
        riga(p, jCheckBoxImportaBinari, jComboBoxColonnaBinario, new JLabel());
        riga(p, jCheckBoxLogSuFile, jTextLogFile, jButtonLogFile);
        riga(p, jButtonCaricaTemplate, jButtonSalvaTemplate, jButtonCarica);
        riga(p, jLabelStato, new JLabel(), new JLabel());
        getContentPane().add(p);
        pack();
    }

    private static void riga(JPanel p, java.awt.Component a, java.awt.Component b, java.awt.Component c) {
        p.add(a);
        p.add(b);
        p.add(c);
    }

    /**
     * Enables only the inputs that match the current radio and checkbox choices; for example the
     * date-format field is enabled only with the date read from a column. Carica is enabled only
     * while no import thread exists.
     */
    private void aggiornaAbilitazioni() {
        jTextLocalitaFissa.setEnabled(jRadioButtonLocalitaFissa.isSelected());
        jComboBoxColonnaLocalita.setEnabled(jRadioButtonLocalitaSuColonna.isSelected());
        jTextNumeroFisso.setEnabled(jRadioButtonNumeroFisso.isSelected());
        jComboBoxColonnaNumeroTreno.setEnabled(jRadioButtonColonnaNumeroTreno.isSelected());
        jComboBoxColonnaData.setEnabled(jRadioButtonDataColonna.isSelected());
        jTextFormatoData.setEnabled(jRadioButtonDataColonna.isSelected());
        jTextData.setEnabled(jRadioButtonDataFissa.isSelected());
        jTextFormatoOra.setEnabled(jRadioButtonOra.isSelected());
        jComboBoxColonnaBinario.setEnabled(jCheckBoxImportaBinari.isSelected());
        jTextLogFile.setEnabled(jCheckBoxLogSuFile.isSelected());
        jButtonLogFile.setEnabled(jCheckBoxLogSuFile.isSelected());
        jButtonCarica.setEnabled(threadImportazione == null);
    }

    /**
     * Legge l'intestazione del file scelto e riempie le combo delle colonne.
     */
    private void riempiComboColonne() {
        // With no file chosen yet there is nothing to read, so the combos keep their current
        // items.
        if (nomeFile == null) {
            return;
        }
        colonneInRiempimento = true;
        // Only the first line is read, with the current charset and separator; that is why a
        // change to either one calls this method again.
        try (BufferedReader reader = apriReader()) {
            String riga = reader.readLine();
            // An empty file gives an empty header, and every combo ends up empty.
            intestazioni = riga == null ? new String[0] : dividi(riga);
        } catch (IOException ex) {
            intestazioni = new String[0];
        }
        for (JComboBox<String> combo : List.of(jComboBoxColonnaLocalita, jComboBoxColonnaNumeroTreno, jComboBoxColonnaData,
                jComboBoxColonnaOraArrivo, jComboBoxColonnaOraPartenza, jComboBoxColonnaBinario)) {
            // Items are cleared and rebuilt. After the rebuild, the old selection is restored only
            // if the same text, number prefix included, still exists; otherwise the first column
            // stays selected.
            Object sel = combo.getSelectedItem();
            combo.removeAllItems();
            for (int i = 0; i < intestazioni.length; i++) {
                // Item text is the 1-based position plus the header cell: the header
                // "Treno;Stazione" gives "1 - Treno" and "2 - Stazione".
                combo.addItem((i + 1) + " - " + intestazioni[i]);
            }
            if (sel != null) {
                combo.setSelectedItem(sel);
            }
        }
        colonneInRiempimento = false;
    }

    private BufferedReader apriReader() throws IOException {
        return new BufferedReader(new InputStreamReader(new FileInputStream(nomeFile), Charset.forName((String) jComboBoxCharset.getSelectedItem())));
    }

    private String[] dividi(String riga) {
        // Pattern.quote makes separators such as '|' or '.' match literally, and an empty field
        // falls back to ';'. The -1 limit keeps trailing empty cells, so "101;ROMA;;" gives four
        // cells with the last two empty, instead of dropping them.
        return riga.split(Pattern.quote(jTextSeparatoreColonna.getText().isEmpty() ? ";" : jTextSeparatoreColonna.getText()), -1);
    }

    /**
     * The combo index equals the zero-based CSV column, because the items are built in header
     * order. An empty combo gives -1, and indexing with it throws inside carica's per-row handler.
     */
    private static int colonna(JComboBox<String> combo) {
        return combo.getSelectedIndex();
    }

    /**
     * A negative value counts as 0 lines, and text that is not a number also counts as 0.
     */
    private int righeDaSaltare() {
        try {
            return Math.max(0, Integer.parseInt(jTextSkipRighe.getText().trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    final void formWindowClosing(WindowEvent evt) {
        close();
    }

    final void jTextSeparatoreColonnaKeyReleased(KeyEvent evt) {
        riempiComboColonne();
    }

    /**
     * The skip count is read again by carica and by template saving, so a key press only has to
     * refresh which fields are enabled.
     */
    final void jTextSkipRigheKeyReleased(KeyEvent evt) {
        aggiornaAbilitazioni();
    }

    /**
     * A selection change fires a DESELECTED event and then a SELECTED one; reacting only to
     * SELECTED re-reads the header once per change.
     */
    final void jComboBoxCharsetItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            riempiComboColonne();
        }
    }

    final void jRadioButtonLocalitaFissaItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jRadioButtonLocalitaSuColonnaItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jComboBoxColonnaLocalitaItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jComboBoxTipoCodiceItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jRadioButtonNumeroFissoItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jRadioButtonColonnaNumeroTrenoItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jComboBoxColonnaNumeroTrenoItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jRadioButtonOraItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jRadioButtonDifferenzaItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jComboBoxColonnaDataItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jRadioButtonDataColonnaItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jRadioButtonDataFissaItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jComboBoxColonnaOraArrivoItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jComboBoxColonnaOraPartenzaItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jCheckBoxImportaBinariActionPerformed(ActionEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jComboBoxColonnaBinarioItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    final void jCheckBoxLogSuFileItemStateChanged(ItemEvent evt) {
        aggiornaAbilitazioni();
    }

    /**
     * Only stores the chosen path in the text field; the file is created when carica starts.
     */
    final void jButtonLogFileActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            jTextLogFile.setText(fc.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Alla prima pressione sceglie il file e ne legge le colonne; con il file gia' scelto avvia
     * l'importazione su un thread separato.
     */
    final void jButtonCaricaActionPerformed(ActionEvent evt) {
        // Ignored while an import is running.
        if (threadImportazione != null) {
            return;
        }
        JFileChooser fc = new JFileChooser();
        // Preselects the last file, so approving the dialog unchanged counts as choosing the same
        // file.
        if (nomeFile != null) {
            fc.setSelectedFile(new File(nomeFile));
        }
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String scelto = fc.getSelectedFile().getAbsolutePath();
        // A new file, or one whose header could not be read, only loads the columns and asks the
        // user to pick them. Approving the same file again, with its header loaded, starts the
        // import.
        if (!scelto.equals(nomeFile) || intestazioni.length == 0) {
            nomeFile = scelto;
            riempiComboColonne();
            jLabelStato.setText(testi.getString("ImportaCircolatoCSV.scegliColonne"));
            return;
        }
        // The button is disabled before the thread starts, so a click that arrives during start-up
        // is already blocked.
        threadImportazione = new ThreadImportazioneCircolato(this, this);
        aggiornaAbilitazioni();
        threadImportazione.start();
    }

    final void jButtonSalvaTemplateActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // Column choices are stored as combo indices, not header text, so a template applies by
        // position to any file with the same column order.
        Properties p = new Properties();
        p.setProperty("separatore", jTextSeparatoreColonna.getText());
        p.setProperty("skipRighe", jTextSkipRighe.getText());
        p.setProperty("charset", String.valueOf(jComboBoxCharset.getSelectedItem()));
        p.setProperty("numeroFisso", String.valueOf(jRadioButtonNumeroFisso.isSelected()));
        p.setProperty("colonnaNumeroTreno", String.valueOf(colonna(jComboBoxColonnaNumeroTreno)));
        p.setProperty("localitaFissa", String.valueOf(jRadioButtonLocalitaFissa.isSelected()));
        p.setProperty("colonnaLocalita", String.valueOf(colonna(jComboBoxColonnaLocalita)));
        p.setProperty("dataFissa", String.valueOf(jRadioButtonDataFissa.isSelected()));
        p.setProperty("colonnaData", String.valueOf(colonna(jComboBoxColonnaData)));
        p.setProperty("formatoData", jTextFormatoData.getText());
        p.setProperty("differenza", String.valueOf(jRadioButtonDifferenza.isSelected()));
        p.setProperty("formatoOra", jTextFormatoOra.getText());
        p.setProperty("colonnaOraArrivo", String.valueOf(colonna(jComboBoxColonnaOraArrivo)));
        p.setProperty("colonnaOraPartenza", String.valueOf(colonna(jComboBoxColonnaOraPartenza)));
        p.setProperty("importaBinari", String.valueOf(jCheckBoxImportaBinari.isSelected()));
        p.setProperty("colonnaBinario", String.valueOf(colonna(jComboBoxColonnaBinario)));
        try (FileWriter w = new FileWriter(fc.getSelectedFile())) {
            p.store(w, nomeModulo);
        } catch (IOException ex) {
            Dialogs.showMessageWithType(this, ex.getMessage(), testi.getString("ImportaCircolatoCSV.titolo"), 0);
        }
    }

    final void jButtonCaricaTemplateActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        Properties p = new Properties();
        try (FileReader r = new FileReader(fc.getSelectedFile())) {
            p.load(r);
        } catch (IOException ex) {
            Dialogs.showMessageWithType(this, ex.getMessage(), testi.getString("ImportaCircolatoCSV.titolo"), 0);
            return;
        }
        // Missing keys fall back to the form's defaults.
        jTextSeparatoreColonna.setText(p.getProperty("separatore", ";"));
        jTextSkipRighe.setText(p.getProperty("skipRighe", "1"));
        jComboBoxCharset.setSelectedItem(p.getProperty("charset", "UTF-8"));
        // The combos must be rebuilt with the loaded separator and charset before the stored
        // indices are applied, because seleziona checks each index against the current item count.
        riempiComboColonne();
        (Boolean.parseBoolean(p.getProperty("numeroFisso")) ? jRadioButtonNumeroFisso : jRadioButtonColonnaNumeroTreno).setSelected(true);
        (Boolean.parseBoolean(p.getProperty("localitaFissa")) ? jRadioButtonLocalitaFissa : jRadioButtonLocalitaSuColonna).setSelected(true);
        (Boolean.parseBoolean(p.getProperty("dataFissa")) ? jRadioButtonDataFissa : jRadioButtonDataColonna).setSelected(true);
        (Boolean.parseBoolean(p.getProperty("differenza")) ? jRadioButtonDifferenza : jRadioButtonOra).setSelected(true);
        jTextFormatoData.setText(p.getProperty("formatoData", "dd/MM/yyyy"));
        jTextFormatoOra.setText(p.getProperty("formatoOra", "HH:mm:ss"));
        // setSelected does not fire this checkbox's action listener, so the track combo's enabled
        // state is fixed by the aggiornaAbilitazioni call at the end.
        jCheckBoxImportaBinari.setSelected(Boolean.parseBoolean(p.getProperty("importaBinari")));
        seleziona(jComboBoxColonnaNumeroTreno, p.getProperty("colonnaNumeroTreno"));
        seleziona(jComboBoxColonnaLocalita, p.getProperty("colonnaLocalita"));
        seleziona(jComboBoxColonnaData, p.getProperty("colonnaData"));
        seleziona(jComboBoxColonnaOraArrivo, p.getProperty("colonnaOraArrivo"));
        seleziona(jComboBoxColonnaOraPartenza, p.getProperty("colonnaOraPartenza"));
        seleziona(jComboBoxColonnaBinario, p.getProperty("colonnaBinario"));
        aggiornaAbilitazioni();
    }

    /**
     * A missing key or an index outside the current items leaves the selection alone; for example
     * index 5 on a four-column file is ignored.
     */
    private static void seleziona(JComboBox<String> combo, String indice) {
        if (indice != null) {
            int i = Integer.parseInt(indice);
            if (i >= 0 && i < combo.getItemCount()) {
                combo.setSelectedIndex(i);
            }
        }
    }

    /**
     * The status label always shows the latest message. If a write to the log file fails, the
     * writer is dropped, and later messages go only to the label.
     */
    private void log(String messaggio) {
        jLabelStato.setText(messaggio);
        if (logWriter != null) {
            try {
                logWriter.write(messaggio);
                logWriter.newLine();
            } catch (IOException ex) {
                logWriter = null;
            }
        }
    }

    /**
     * Legge il file riga per riga e scrive, per ogni passaggio del treno nella localita' indicata,
     * gli scostamenti di arrivo e di partenza nel circolato della giornata.
     */
    void carica(String file) {
        // `scritti` counts the inserts that succeed. `scartati` counts rejected rows plus failed
        // inserts. One row can produce zero, one, two or more records, so the two totals need not
        // add up to the number of rows.
        int scritti = 0;
        int scartati = 0;
        try {
            // Logging to file needs both the checkbox and a non-blank path; FileWriter replaces
            // any existing content.
            if (jCheckBoxLogSuFile.isSelected() && !jTextLogFile.getText().trim().isEmpty()) {
                logWriter = new BufferedWriter(new FileWriter(jTextLogFile.getText().trim()));
            }
            // Turns the chosen code-type key back into the id used to index the descriptions of
            // locations and tracks.
            int idTipoCodice = interfacciaOrario.getTipiCodice().getMappa().get((String) jComboBoxTipoCodice.getSelectedItem());
            Map<String, Integer> mapLocalita = new HashMap<>();
            // Maps each location's description in the chosen code to its id; locations without a
            // description in that code cannot be matched. When two locations share a description,
            // the one iterated last wins.
            for (DatiLocalita dl : interfacciaOrario.getRete().getMappaLocalita().values()) {
                if (dl.mappaDescrizioni.get(idTipoCodice) != null) {
                    mapLocalita.put(dl.mappaDescrizioni.get(idTipoCodice), dl.idLocalita);
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat(jTextFormatoData.getText());
            TimeFormatter formatoOra = new TimeFormatter(jTextFormatoOra.getText());
            // With a fixed date, the day offset from the scenario start is computed once, here; a
            // parse failure ends the whole import through the outer catch.
            Integer giornataFissa = jRadioButtonDataFissa.isSelected()
                    ? DateUtils2.daysBetween(trenoBase.scenario.dataInizio, sdf.parse(jTextData.getText().trim())) : null;
            // Caches the route for each train number, storing null for numbers that were not
            // found, so each train is looked up once per import.
            Map<String, LinkedList<DatiPercorsoLocalita>> percorsi = new HashMap<>();
            List<DatiScostamento> scostamenti = new ArrayList<>();
            try (BufferedReader reader = apriReader()) {
                // The skipped lines include the header line used to fill the combos.
                for (int i = 0; i < righeDaSaltare(); i++) {
                    reader.readLine();
                }
                String riga;
                // Line numbers in the messages are 1-based file lines: with one line skipped, the
                // first data line is reported as 2. Blank lines are counted but otherwise ignored.
                int numeroRiga = righeDaSaltare();
                while ((riga = reader.readLine()) != null) {
                    numeroRiga++;
                    if (riga.trim().isEmpty()) {
                        continue;
                    }
                    String[] c = dividi(riga);
                    // Any ParseException or RuntimeException in this block, such as a column index
                    // past the end of a short row or a malformed number, rejects only this line;
                    // it is logged and counted, and reading continues.
                    try {
                        String numero = jRadioButtonNumeroFisso.isSelected() ? jTextNumeroFisso.getText().trim() : c[colonna(jComboBoxColonnaNumeroTreno)].trim();
                        String nomeLocalita = jRadioButtonLocalitaFissa.isSelected() ? jTextLocalitaFissa.getText().trim() : c[colonna(jComboBoxColonnaLocalita)].trim();
                        int giornata = giornataFissa != null ? giornataFissa
                                : DateUtils2.daysBetween(trenoBase.scenario.dataInizio, sdf.parse(c[colonna(jComboBoxColonnaData)].trim()));
                        Integer idLocalita = mapLocalita.get(nomeLocalita);
                        if (idLocalita == null) {
                            log(MessageFormat.format(testi.getString("ImportaCircolatoCSV.localitaNonTrovata"), numeroRiga, nomeLocalita));
                            scartati++;
                            continue;
                        }
                        // containsKey is used rather than a null check on get, because null is a
                        // cached result meaning the train is unknown.
                        if (!percorsi.containsKey(numero)) {
                            TrenoRiferimento tr = interfacciaOrario.getTreni().cercaTreno(numero);
                            percorsi.put(numero, tr == null ? null : interfacciaOrario.getTreni().getPercorso(tr));
                        }
                        LinkedList<DatiPercorsoLocalita> percorso = percorsi.get(numero);
                        if (percorso == null) {
                            log(MessageFormat.format(testi.getString("ImportaCircolatoCSV.trenoNonTrovato"), numeroRiga, numero));
                            scartati++;
                            continue;
                        }
                        String arrivo = c[colonna(jComboBoxColonnaOraArrivo)].trim();
                        String partenza = c[colonna(jComboBoxColonnaOraPartenza)].trim();
                        String binario = jCheckBoxImportaBinari.isSelected() ? c[colonna(jComboBoxColonnaBinario)].trim() : "";
                        boolean trovato = false;
                        // Every route entry at this location is processed, so a train that passes
                        // the same location twice gets records for each passage.
                        for (DatiPercorsoLocalita dpl : percorso) {
                            if (dpl.idLocalita != idLocalita) {
                                continue;
                            }
                            trovato = true;
                            Integer idBinario = null;
                            if (!binario.isEmpty()) {
                                // The track is matched by its description in the chosen code among
                                // the location's tracks; with no match it stays null, and with
                                // several matches the last one wins.
                                for (DatiBinario db : interfacciaOrario.getInfrastruttura().getBinari(idLocalita).values()) {
                                    if (binario.equals(db.mappaDescrizioniBinario.get(idTipoCodice))) {
                                        idBinario = db.idBinario;
                                    }
                                }
                            }
                            // A record is made only when the CSV cell is non-empty and the route
                            // has a scheduled time for that event; for example, an arrival cell at
                            // a location with no scheduled arrival is ignored.
                            if (!arrivo.isEmpty() && dpl.oraArrivo != null) {
                                scostamenti.add(scostamento(dpl, giornata, false, arrivo, dpl.oraArrivo, formatoOra, idBinario));
                            }
                            if (!partenza.isEmpty() && dpl.oraPartenza != null) {
                                scostamenti.add(scostamento(dpl, giornata, true, partenza, dpl.oraPartenza, formatoOra, idBinario));
                            }
                        }
                        if (!trovato) {
                            log(MessageFormat.format(testi.getString("ImportaCircolatoCSV.localitaNonNelPercorso"), numeroRiga, numero, nomeLocalita));
                            scartati++;
                        }
                    } catch (ParseException | RuntimeException ex) {
                        log(MessageFormat.format(testi.getString("ImportaCircolatoCSV.rigaNonValida"), numeroRiga, ex.getMessage()));
                        scartati++;
                    }
                }
            }
            // The whole file is read before the database is touched, so an error while reading
            // writes nothing. A failed insert is counted as rejected, but the others are still
            // committed.
            con.startTransaction();
            for (DatiScostamento ds : scostamenti) {
                if (con.inserisciScostamento(ds)) {
                    scritti++;
                } else {
                    scartati++;
                }
            }
            con.commit();
            log(MessageFormat.format(testi.getString("ImportaCircolatoCSV.completato"), scritti, scartati));
        } catch (IOException | ParseException ex) {
            // Reached for errors opening the CSV or the log file, reading a line, or parsing the
            // fixed date; the message goes to the label and to the log file if it is open.
            con.rollback();
            log(ex.getMessage());
        } finally {
            // The finally block always runs: it closes the log, clears the thread so Carica and
            // close() work again, and refreshes which fields are enabled.
            if (logWriter != null) {
                try {
                    logWriter.close();
                } catch (IOException ex) {
                    // il log resta com'e'
                }
                logWriter = null;
            }
            threadImportazione = null;
            aggiornaAbilitazioni();
        }
    }

    /**
     * Scostamento di un evento: con "ora" il valore letto e' l'orario effettivo e lo scostamento
     * e' la differenza dall'orario programmato; con "differenza" il valore e' gia' in secondi.
     */
    private DatiScostamento scostamento(DatiPercorsoLocalita dpl, int giornata, boolean partenza, String valore,
            int programmato, TimeFormatter formatoOra, Integer idBinario) throws ParseException {
        // Only the train, passage, day, event kind and track are taken from the route entry; the
        // value comes from the CSV cell.
        DatiScostamento ds = new DatiScostamento();
        ds.idTreno = dpl.idTreno.getIDTreno();
        ds.passaggio = dpl.passaggio;
        ds.giornata = giornata;
        ds.partenza = partenza;
        ds.idBinarioPiazzamento = idBinario;
        if (jRadioButtonOra.isSelected()) {
            // The value is parsed with the time-format field into seconds since midnight.
            ds.ora = formatoOra.parseSecondOfDay(valore);
            // Wraps the difference into the range -43200 to 43199 seconds, so crossing midnight
            // does not give a delay of almost a day. Scheduled 86100 (23:55) and actual 300
            // (00:05): 300-86100+43200 = -42600; floorMod gives 43800; minus 43200 gives 600, that
            // is 10 minutes late.
            ds.differenza = Math.floorMod(ds.ora - programmato + 43200, 86400) - 43200;
        } else {
            // In difference mode the cell holds signed whole seconds, and `ora` is left unset.
            ds.differenza = Integer.parseInt(valore);
        }
        return ds;
    }

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
        // While the import thread exists the close request is ignored, and the window stays open
        // until carica finishes.
        if (threadImportazione != null) {
            return;
        }
        super.closeTrenoFrame();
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
