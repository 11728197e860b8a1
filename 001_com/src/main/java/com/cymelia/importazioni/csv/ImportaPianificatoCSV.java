package com.cymelia.importazioni.csv;

import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.combo.GenericDatoComboBox;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.stato.MultiColumnTableModel;
import com.cymelia.main.TrenoMain;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.IDatiComposizione;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.dialogs.Dialogs;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import java.util.Collection;
import java.util.HashMap;
import com.cymelia.database.SaveFeedback;
import com.cymelia.modello.editor.ErroreOperazione;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import javax.swing.JOptionPane;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import com.cymelia.strutture.TipoPassaggio;
import java.util.Collections;
import java.util.Objects;
import com.cymelia.format.TimeFormatter;
import java.text.SimpleDateFormat;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCategoriaTreno;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileReader;
@SuppressWarnings("Convert2Diamond")
public class ImportaPianificatoCSV extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    private static String nomeModulo = "ImportaPianificatoCSV2";
    private ThreadImportazionePianificato threadImportazionePianificato = null;
    private TrenoBase trenoBase;
    private InterfacciaOrario interfacciaOrario;
    private TipoCodiceComboBox tipoCodiceComboBoxModel;
    private ResourceBundle testi;
    private int numeroColonne;
    private Charset charset;
    private ParametriPianificatoCSV parametri;
    private String nomeFile = null;
    private MultiColumnTableModel tm;
    private int numeroRigheAnteprima = 10;

    private Map<String, Integer> mapDescrizioneAree;
    private Map<String, Integer> mapDescrizioneCategorie;
    private Map<String, Integer> mapDescrizioneCollezioni;
    private Map<String, IDatiComposizione> mapDescrizioneComposizioni;
    private Map<String, Integer> mapDescrizioneLinee;
    private TreeMap<String, Integer> mapDescrizioneServizi;
    private Map<Integer, Set<DatiArco>> mapLocalitaArchiUscenti;
    private Map<Integer, DatiLinea> mapLinee;
    private Map<Integer, DatiCollezione> mapCollezioni;
    private Map<Integer, AreaSimulazione> mapAree;
    private GenericDatoComboBox<DescrizioneColorata> gestoreComboBoxModel;
    private boolean colonneInRiempimento = false;
    private File logFile = null;
    private BufferedWriter logWriter = null;
    private ParserLogFrame2 log;
    private int treniSkipped;
    private int treniSuccess;
    private boolean annullato = false;
    private boolean modificaConcorrente;
    private ButtonGroup buttonGroup1;
    private ButtonGroup buttonGroup2;
    private ButtonGroup buttonGroup3;
    private ButtonGroup buttonGroup4;
    private ButtonGroup buttonGroup5;
    private ButtonGroup buttonGroup6;
    private ButtonGroup buttonGroup7;
    private ButtonGroup buttonGroup8;
    private ButtonGroup buttonGroup9;
    private ButtonGroup buttonGroupAddRunningTime;
    private ButtonGroup buttonGroupMinRunningTime;
    private ButtonGroup buttonGroupMinStopTime;
    private ButtonGroup buttonGroupPerfRunningTime;
    private ButtonGroup buttonGroupRecStopTime;
    private ButtonGroup buttonGroupSM;
    private ButtonGroup buttonGroupSuppStopTime;
    private JButton jButtonCaricaPianificato;
    private JButton jButtonCaricaTemplate;
    private JButton jButtonLogFile;
    private JButton jButtonSalvaTemplate;
    private JCheckBox jCheckBoxCategoriaDaColonna;
    private JCheckBox jCheckBoxImportaAddRunningTime;
    private JCheckBox jCheckBoxImportaArcoDaNome;
    private JCheckBox jCheckBoxImportaCambioNumeroTreno;
    private JCheckBox jCheckBoxImportaCollezione;
    private JCheckBox jCheckBoxImportaColoreTreno;
    private JCheckBox jCheckBoxImportaCommento;
    private JCheckBox jCheckBoxImportaComposizione;
    private JCheckBox jCheckBoxImportaInterpolazione;
    private JCheckBox jCheckBoxImportaLinea;
    private JCheckBox jCheckBoxImportaMinRunningTime;
    private JCheckBox jCheckBoxImportaMinStopTime;
    private JCheckBox jCheckBoxImportaOrarioPubblicato;
    private JCheckBox jCheckBoxImportaPerfRunningTime;
    private JCheckBox jCheckBoxImportaPeriodicita;
    private JCheckBox jCheckBoxImportaPiazzamento;
    private JCheckBox jCheckBoxImportaRecStopTime;
    private JCheckBox jCheckBoxImportaServiceCode;
    private JCheckBox jCheckBoxImportaStopType;
    private JCheckBox jCheckBoxImportaSuppRunningTime;
    private JCheckBox jCheckBoxImportaSuppStopTime;
    private JCheckBox jCheckBoxImportaVelocitaImpostazione;
    private JCheckBox jCheckBoxImportaVelocitaMassima;
    private JCheckBox jCheckBoxLogSuFile;
    private JCheckBox jCheckBoxMatchLineaParziale;
    private JCheckBox jCheckBoxModoRigoroso;
    private JCheckBox jCheckBoxOrdineTemporale;
    private JCheckBox jCheckBoxRestringiArea;
    private JCheckBox jCheckBoxTOCDaColonna;
    private JCheckBox jCheckBoxTransitoSuColonna;
    private JComboBox<String> jComboBoxArea;
    private JComboBox<String> jComboBoxCategoriaPredefinita;
    private JComboBox<String> jComboBoxCharset;
    private JComboBox<String> jComboBoxCollezioneFissa;
    private JComboBox<String> jComboBoxColonnaAddRunningTime;
    private JComboBox<String> jComboBoxColonnaArco;
    private JComboBox<String> jComboBoxColonnaArrivo;
    private JComboBox<String> jComboBoxColonnaArrivoPub;
    private JComboBox<String> jComboBoxColonnaCambioNumeroTreno;
    private JComboBox<String> jComboBoxColonnaCategoria;
    private JComboBox<String> jComboBoxColonnaCollezione;
    private JComboBox<String> jComboBoxColonnaColoreTreno;
    private JComboBox<String> jComboBoxColonnaCommento;
    private JComboBox<String> jComboBoxColonnaComposizione;
    private JComboBox<String> jComboBoxColonnaInterpolazione;
    private JComboBox<String> jComboBoxColonnaLinea;
    private JComboBox<String> jComboBoxColonnaLocalita;
    private JComboBox<String> jComboBoxColonnaMinRunningTime;
    private JComboBox<String> jComboBoxColonnaMinStopTime;
    private JComboBox<String> jComboBoxColonnaNumeroTreno;
    private JComboBox<String> jComboBoxColonnaPartenza;
    private JComboBox<String> jComboBoxColonnaPartenzaPub;
    private JComboBox<String> jComboBoxColonnaPerfRunningTime;
    private JComboBox<String> jComboBoxColonnaPeriodicita;
    private JComboBox<String> jComboBoxColonnaPiazzamento;
    private JComboBox<String> jComboBoxColonnaRecStopTime;
    private JComboBox<String> jComboBoxColonnaServiceCode;
    private JComboBox<String> jComboBoxColonnaSosta;
    private JComboBox<String> jComboBoxColonnaStopType;
    private JComboBox<String> jComboBoxColonnaSuppRunningTime;
    private JComboBox<String> jComboBoxColonnaSuppStopTime;
    private JComboBox<String> jComboBoxColonnaTOC;
    private JComboBox<String> jComboBoxColonnaTransito;
    private JComboBox<String> jComboBoxColonnaVelocitaImpostazione;
    private JComboBox<String> jComboBoxColonnaVelocitaMassima;
    private JComboBox<String> jComboBoxComposizioneFissa;
    private JComboBox<String> jComboBoxLineaFissa;
    private JComboBox<String> jComboBoxPeriodicitaFissa;
    private JComboBox jComboBoxTOCPredefinito;
    private JComboBox jComboBoxTipoCodice;
    private JComboBox<TipoPesiModel> jComboBoxTipoPesi;
    private JLabel jLabelArrivo;
    private JLabel jLabelArrivoPub;
    private JLabel jLabelCategoriaPredefinita;
    private JLabel jLabelCharset;
    private JLabel jLabelFormatoData;
    private JLabel jLabelFormatoOra;
    private JLabel jLabelLocalita;
    private JLabel jLabelMaxAutoPasses;
    private JLabel jLabelPartenza;
    private JLabel jLabelPartenzaPub;
    private JLabel jLabelSeparatore;
    private JLabel jLabelSkipRighe;
    private JLabel jLabelSosta;
    private JLabel jLabelTOCPredefinito;
    private JLabel jLabelTipiPesi;
    private JLabel jLabelTipoCodice;
    private JLabel jLabelTransito;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanelAdditionalRunningTime;
    private JPanel jPanelArco;
    private JPanel jPanelCambioNumeroTreno;
    private JPanel jPanelCategoria;
    private JPanel jPanelCategoria1;
    private JPanel jPanelCollezione;
    private JPanel jPanelCommentoTreno;
    private JPanel jPanelComposizione;
    private JPanel jPanelData;
    private JPanel jPanelFile;
    private JPanel jPanelLinea;
    private JPanel jPanelLocalita;
    private JPanel jPanelMinRunningTime;
    private JPanel jPanelNumeroTreno;
    private JPanel jPanelOra;
    private JPanel jPanelPerfRunningTime;
    private JPanel jPanelPerfRunningTime1;
    private JPanel jPanelPerfRunningTime2;
    private JPanel jPanelPeriodicita;
    private JPanel jPanelPiazzamento;
    private JPanel jPanelTipoCodice;
    private JRadioButton jRadioButtonAddRunningTimeFormattato;
    private JRadioButton jRadioButtonAddRunningTimeInSecondi;
    private JRadioButton jRadioButtonArrivoPartenza;
    private JRadioButton jRadioButtonArrivoSosta;
    private JRadioButton jRadioButtonCollezioneDaColonna;
    private JRadioButton jRadioButtonCollezioneFissa;
    private JRadioButton jRadioButtonComposizioneDaColonna;
    private JRadioButton jRadioButtonComposizioneFissa;
    private JRadioButton jRadioButtonLineaDaColonna;
    private JRadioButton jRadioButtonLineaFissa;
    private JRadioButton jRadioButtonMinRunningTimeFormattato;
    private JRadioButton jRadioButtonMinRunningTimeInSecondi;
    private JRadioButton jRadioButtonMinStopTimeFormattato;
    private JRadioButton jRadioButtonMinStopTimeInSecondi;
    private JRadioButton jRadioButtonNumeroTrenoDaColonna;
    private JRadioButton jRadioButtonNumeroTrenoFisso;
    private JRadioButton jRadioButtonPerfRunningTimeFormattato;
    private JRadioButton jRadioButtonPerfRunningTimeInSecondi;
    private JRadioButton jRadioButtonPeriodicitaDaColonna;
    private JRadioButton jRadioButtonPeriodicitaFissa;
    private JRadioButton jRadioButtonRecStopTimeFormattato;
    private JRadioButton jRadioButtonRecStopTimeInSecondi;
    private JRadioButton jRadioButtonSostaFormattata;
    private JRadioButton jRadioButtonSostaInSecondi;
    private JRadioButton jRadioButtonSuppRunningTimeFormattato;
    private JRadioButton jRadioButtonSuppRunningTimeInSecondi;
    private JRadioButton jRadioButtonSuppStopTimeFormattato;
    private JRadioButton jRadioButtonSuppStopTimeInSecondi;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JTable jTableAnteprima;
    private JTextField jTextFieldMaxAutoPasses;
    private PlaceholderTextField placeHolderFormatoData;
    private PlaceholderTextField placeHolderFormatoOra;
    private PlaceholderTextField placeHolderLogFile;
    private PlaceholderTextField placeHolderNumeroTrenoFisso;
    private PlaceholderTextField placeHolderSeparatore;
    private PlaceholderTextField placeHolderSkipRighe;
    private RoutePlanner umpt;

    /**
     * Builds only the Swing components; no timetable, file or data maps are set up, so nothing
     * beyond the bare form is usable.
     */
    public ImportaPianificatoCSV() {
        initComponents();
    }

    /**
     * Builds the import window and asks for the CSV file to import.
     */
    public ImportaPianificatoCSV(TrenoBase trenoBase) {
        // The timetable interface is created first because the combo models, the route planner and
        // the data maps below are all built from it.
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        gestoreComboBoxModel = GenericDatoComboBox.create(interfacciaOrario.getAnagrafiche().getGestori().getElementi());
        umpt = new RoutePlanner(interfacciaOrario);
        this.trenoBase = trenoBase;
        try {
            testi = ResourceBundle.getBundle("com.cymelia.importazioni.csv.testi", TrenoMain.lingua);
            // The text bundle must carry the same program version as the running program, and a
            // missing bundle or key ends the whole JVM rather than just this window.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException ex) {
            System.exit(0);
        }
        tipoCodiceComboBoxModel = new TipoCodiceComboBox(interfacciaOrario.getTipiCodice().getList());

        // initComponents must run before any jComboBox or jTable field is touched below, since it
        // creates them.
        initComponents();
        jComboBoxTOCPredefinito.setModel(gestoreComboBoxModel);
        tm = new MultiColumnTableModel();
        jTableAnteprima.setModel(tm);
        // Charset names are listed case-insensitively sorted. The platform default is preselected,
        // so the first preview uses the default encoding.
        TreeSet<String> s = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        s.addAll(Charset.availableCharsets().keySet());
        jComboBoxCharset.removeAllItems();
        for (String t : s) {
            jComboBoxCharset.addItem(t);
        }
        jComboBoxCharset.setSelectedItem(Charset.defaultCharset().name());
        mapLinee = interfacciaOrario.getLines().getMappaLinee();
        mapCollezioni = interfacciaOrario.getCollezioni().getMapCollezioni();
        mapAree = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario).mapAreeSimulazione();
        caricaTesti();
        pack();
        caricaDati();
        JFileChooser jfc = new JFileChooser();
        jfc.setAcceptAllFileFilterUsed(true);
        jfc.setDialogType(JFileChooser.OPEN_DIALOG);

        jfc.setMultiSelectionEnabled(false);
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setFileFilter(new SimpleFileFilter("csv", "csv.gz"));
        // The last directory used is remembered in the scenario data under this module name and
        // offered again next time.
        Map m = this.trenoBase.getScenarioData(nomeModulo);
        if (m.get("Directory") != null) {
            jfc.setCurrentDirectory((File) m.get("Directory"));
        }
        if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            nomeFile = jfc.getSelectedFile().getPath();
            m.put("Directory", jfc.getSelectedFile().getParentFile());
        }
        // Cancelling the chooser leaves nomeFile null. The constructor then stops before wiring
        // listeners or loading the preview, and setVisible never shows the window.
        if (nomeFile == null) {
            return;
        }
        fireEventi();
        // Every edit of the separator or of the rows-to-skip field re-reads the file and rebuilds
        // the preview and the column combos.
        placeHolderSeparatore.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                aggiornaAnteprima();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                aggiornaAnteprima();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                aggiornaAnteprima();
            }
        });
        placeHolderSkipRighe.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                aggiornaAnteprima();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                aggiornaAnteprima();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                aggiornaAnteprima();
            }
        });

        // These steps fill the lookup maps before the combos and the preview that depend on them;
        // riaggiorna repeats the same order after a reload.
        aggiornaCollezioni();
        precalcolaMappe();
        riempiComboBox();
        aggiornaAnteprima();
    }

    @Override
    public void setVisible(boolean visible) {
        // The window is shown only when a file was chosen and is still present and readable;
        // otherwise the call does nothing, even when hiding.
        if (nomeFile == null) {
            return;
        }
        File f = new File(nomeFile);
        if (!f.exists() || !f.canRead()) {
            return;
        }
        super.setVisible(visible);
    }

    /**
     * Reloads lines, collections and simulation areas from the timetable and database, then
     * rebuilds the derived maps, combos and preview in the same order as the constructor.
     */
    private void riaggiorna() {
        mapLinee = interfacciaOrario.getLines().getMappaLinee();
        mapCollezioni = interfacciaOrario.getCollezioni().getMapCollezioni();
        mapAree = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario).mapAreeSimulazione();
        aggiornaCollezioni();
        precalcolaMappe();
        riempiComboBox();
        aggiornaAnteprima();
    }

    /**
     * Re-reads at most numeroRigheAnteprima records from the start of the file with the current
     * separator and charset, and updates the preview table and numeroColonne.
     */
    final void aggiornaAnteprima() {
        int maxNumeroColonne = 1;
        try {
            String separator = unescape(placeHolderSeparatore.getText());
            // Every refresh opens the file again; the parser is closed once the preview records are read.
            InputStream is = new FileInputStream(nomeFile);
            // Files whose name ends in ".gz" are read through a gzip decoder, matching the
            // "csv.gz" filter of the file chooser.
            if (nomeFile.endsWith(".gz")) {
                is = new GZIPInputStream(is);
            }
            InputStreamReader reader = new InputStreamReader(is, Charset.forName(((String) jComboBoxCharset.getSelectedItem())));
            // Only the first character of the separator is used as the delimiter; an empty
            // separator makes charAt(0) throw, which the catch below swallows, so the preview
            // stays as it was.
            CSVFormat csvf = CSVFormat.RFC4180.withDelimiter(separator.charAt(0));
            CSVParser csvp = new CSVParser(reader, csvf);
            List<CSVRecord> records = new LinkedList<CSVRecord>();
            for (CSVRecord cr : csvp) {
                records.add(cr);
                if (records.size() >= numeroRigheAnteprima) {
                    break;
                }
            }
            csvp.close();
            // Shrinks the preview row count to the number of records actually read. The field is
            // never raised again, so a short file or a wrong separator lowers the limit for every
            // later refresh of this window.
            numeroRigheAnteprima = Math.min(numeroRigheAnteprima, records.size());
            if (separator.isEmpty()) {
                maxNumeroColonne = 1;
            } else {
                for (CSVRecord r : records) {
                    // Record numbers in Commons CSV start at 1, so this keeps only records whose
                    // position is within the current preview limit.
                    if (r != null && r.getRecordNumber() <= numeroRigheAnteprima) {
                        maxNumeroColonne = Math.max(r.size(), maxNumeroColonne);
                    }
                }
            }

            // Cells of rows shorter than the widest row stay null here and are turned into empty
            // strings below, so every cell of the table model is non-null.
            String[][] data = new String[numeroRigheAnteprima][maxNumeroColonne];
            if (!separator.isEmpty()) {
                for (int a = 0; a < numeroRigheAnteprima; a++) {
                    CSVRecord r = records.get(a);
                    if (r != null) {
                        for (int b = 0; b < r.size(); b++) {
                            data[a][b] = r.get(b);
                        }
                    }
                }
            } else {
                for (int a = 0; a < numeroRigheAnteprima; a++) {
                    if (records.get(a) != null) {
                        // With no separator each record is shown as a single column holding only
                        // its first field.
                        String s = records.get(a).get(0);
                        data[a][0] = s;
                    }
                }
            }
            for (int a = 0; a < data.length; a++) {
                for (int b = 0; b < data[a].length; b++) {
                    if (data[a][b] == null) {
                        data[a][b] = "";
                    }
                }
            }
            // the last column is dropped when it is blank in every preview row
            boolean removeLast = true;
            for (int a = 0; a < numeroRigheAnteprima; a++) {
                // With zero preview rows this loop does not run and removeLast stays true, so the
                // column count falls to 0 and is then raised to 1 below.
                if (!data[a][maxNumeroColonne - 1].trim().isEmpty()) {
                    removeLast = false;
                }
            }
            // Example: rows "a;b;" and "c;d;" give 3 fields each with a blank third one, so 2
            // columns are shown.
            numeroColonne = removeLast ? maxNumeroColonne - 1 : maxNumeroColonne;
            // At least one column is always kept, so the column combo boxes never end up empty.
            numeroColonne = Math.max(1, numeroColonne);
            tm.setData(numeroRigheAnteprima, numeroColonne, data);
            // The column combos are rebuilt after the table model so their choices match the new
            // column count.
            riempiComboBoxColonne();
            aggiornaTitoliColonneAnteprima();
        } catch (Exception ex) {

        }
    }

    private void riempiComboBoxColonne() {
        // The flag is raised while the combos are rebuilt, so listeners that read it can tell
        // these changes apart from user choices; it is reset only if no call throws.
        colonneInRiempimento = true;
        riempiComboBoxColonne(jComboBoxColonnaArco);
        riempiComboBoxColonne(jComboBoxColonnaArrivo);
        riempiComboBoxColonne(jComboBoxColonnaCambioNumeroTreno);
        riempiComboBoxColonne(jComboBoxColonnaMinRunningTime);
        riempiComboBoxColonne(jComboBoxColonnaAddRunningTime);
        riempiComboBoxColonne(jComboBoxColonnaPerfRunningTime);
        riempiComboBoxColonne(jComboBoxColonnaSuppRunningTime);
        riempiComboBoxColonne(jComboBoxColonnaVelocitaImpostazione);
        riempiComboBoxColonne(jComboBoxColonnaVelocitaMassima);
        riempiComboBoxColonne(jComboBoxColonnaCategoria);
        riempiComboBoxColonne(jComboBoxColonnaCommento);
        riempiComboBoxColonne(jComboBoxColonnaComposizione);
        riempiComboBoxColonne(jComboBoxColonnaCollezione);
        riempiComboBoxColonne(jComboBoxColonnaLinea);
        riempiComboBoxColonne(jComboBoxColonnaLocalita);
        riempiComboBoxColonne(jComboBoxColonnaNumeroTreno);
        riempiComboBoxColonne(jComboBoxColonnaPartenza);
        riempiComboBoxColonne(jComboBoxColonnaPeriodicita);
        riempiComboBoxColonne(jComboBoxColonnaPiazzamento);
        riempiComboBoxColonne(jComboBoxColonnaTransito);
        riempiComboBoxColonne(jComboBoxColonnaSosta);
        riempiComboBoxColonne(jComboBoxColonnaArrivoPub);
        riempiComboBoxColonne(jComboBoxColonnaPartenzaPub);
        riempiComboBoxColonne(jComboBoxColonnaInterpolazione);
        riempiComboBoxColonne(jComboBoxColonnaStopType);
        riempiComboBoxColonne(jComboBoxColonnaMinStopTime);
        riempiComboBoxColonne(jComboBoxColonnaRecStopTime);
        riempiComboBoxColonne(jComboBoxColonnaSuppStopTime);
        riempiComboBoxColonne(jComboBoxColonnaServiceCode);
        riempiComboBoxColonne(jComboBoxColonnaColoreTreno);
        riempiComboBoxColonne(jComboBoxColonnaTOC);
        colonneInRiempimento = false;
    }

    /**
     * Rebuilds one column combo with the choices "1" to numeroColonne, one-based. The previous
     * choice is restored when it is still listed. If the column count shrank below it,
     * setSelectedItem on this non-editable combo leaves the selection unchanged, and the combo
     * keeps the first item selected after the rebuild.
     */
    private void riempiComboBoxColonne(JComboBox<String> combo) {
        String v = null;
        if (combo.getSelectedItem() != null) {
            v = (String) combo.getSelectedItem();
        }
        combo.removeAllItems();
        for (int a = 1; a <= this.numeroColonne; a++) {
            combo.addItem(String.valueOf(a));
        }
        if (v != null) {
            combo.setSelectedItem(v);
        }
    }


    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        buttonGroup2 = new ButtonGroup();
        buttonGroup3 = new ButtonGroup();
        buttonGroup4 = new ButtonGroup();
        buttonGroup5 = new ButtonGroup();
        buttonGroup6 = new ButtonGroup();
        buttonGroup7 = new ButtonGroup();
        buttonGroup8 = new ButtonGroup();
        buttonGroup9 = new ButtonGroup();
        buttonGroupMinRunningTime = new ButtonGroup();
        buttonGroupAddRunningTime = new ButtonGroup();
        buttonGroupPerfRunningTime = new ButtonGroup();
        buttonGroupMinStopTime = new ButtonGroup();
        buttonGroupRecStopTime = new ButtonGroup();
        buttonGroupSuppStopTime = new ButtonGroup();
        buttonGroupSM = new ButtonGroup();
        jButtonCaricaPianificato = new JButton();
        jButtonCaricaTemplate = new JButton();
        jButtonSalvaTemplate = new JButton();
        jCheckBoxLogSuFile = new JCheckBox();
        placeHolderLogFile = new PlaceholderTextField();
        jButtonLogFile = new JButton();
        jScrollPane1 = new JScrollPane();
        jTableAnteprima = new JTable();
        jSeparator1 = new JSeparator();
        jPanel2 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        jPanelFile = new javax.swing.JPanel();
        jLabelCharset = new javax.swing.JLabel();
        jComboBoxCharset = new JComboBox<>();
        placeHolderSeparatore = new PlaceholderTextField();
        placeHolderSkipRighe = new PlaceholderTextField();
        jLabelSkipRighe = new javax.swing.JLabel();
        jLabelSeparatore = new javax.swing.JLabel();
        jPanelTipoCodice = new javax.swing.JPanel();
        jComboBoxTipoCodice = new JComboBox<>();
        jLabelTipoCodice = new javax.swing.JLabel();
        jPanelData = new javax.swing.JPanel();
        placeHolderFormatoData = new PlaceholderTextField();
        jLabelFormatoData = new javax.swing.JLabel();
        jPanelLocalita = new javax.swing.JPanel();
        jComboBoxColonnaLocalita = new JComboBox<>();
        jLabelLocalita = new javax.swing.JLabel();
        jCheckBoxRestringiArea = new JCheckBox();
        jComboBoxArea = new JComboBox<>();
        jPanelNumeroTreno = new javax.swing.JPanel();
        jRadioButtonNumeroTrenoFisso = new javax.swing.JRadioButton();
        placeHolderNumeroTrenoFisso = new PlaceholderTextField();
        jRadioButtonNumeroTrenoDaColonna = new javax.swing.JRadioButton();
        jComboBoxColonnaNumeroTreno = new JComboBox<>();
        jPanelCambioNumeroTreno = new javax.swing.JPanel();
        jComboBoxColonnaCambioNumeroTreno = new JComboBox<>();
        jCheckBoxImportaCambioNumeroTreno = new JCheckBox();
        jPanelCollezione = new javax.swing.JPanel();
        jComboBoxCollezioneFissa = new JComboBox<>();
        jCheckBoxImportaCollezione = new JCheckBox();
        jRadioButtonCollezioneFissa = new javax.swing.JRadioButton();
        jRadioButtonCollezioneDaColonna = new javax.swing.JRadioButton();
        jComboBoxColonnaCollezione = new JComboBox<>();
        jPanel1 = new javax.swing.JPanel();
        jComboBoxColonnaServiceCode = new JComboBox<>();
        jCheckBoxImportaServiceCode = new JCheckBox();
        jPanelCategoria = new javax.swing.JPanel();
        jComboBoxCategoriaPredefinita = new JComboBox<>();
        jLabelCategoriaPredefinita = new javax.swing.JLabel();
        jComboBoxColonnaCategoria = new JComboBox<>();
        jCheckBoxCategoriaDaColonna = new JCheckBox();
        jPanelCategoria1 = new javax.swing.JPanel();
        jComboBoxTOCPredefinito = new JComboBox<>();
        jLabelTOCPredefinito = new javax.swing.JLabel();
        jComboBoxColonnaTOC = new JComboBox<>();
        jCheckBoxTOCDaColonna = new JCheckBox();
        jPanel7 = new javax.swing.JPanel();
        jPanelOra = new javax.swing.JPanel();
        placeHolderFormatoOra = new PlaceholderTextField();
        jLabelFormatoOra = new javax.swing.JLabel();
        jRadioButtonArrivoPartenza = new javax.swing.JRadioButton();
        jCheckBoxTransitoSuColonna = new JCheckBox();
        jRadioButtonArrivoSosta = new javax.swing.JRadioButton();
        jComboBoxColonnaArrivo = new javax.swing.JComboBox<>();
        jLabelArrivo = new javax.swing.JLabel();
        jComboBoxColonnaPartenza = new javax.swing.JComboBox<>();
        jLabelPartenza = new javax.swing.JLabel();
        jComboBoxColonnaTransito = new javax.swing.JComboBox<>();
        jLabelTransito = new javax.swing.JLabel();
        jRadioButtonSostaFormattata = new javax.swing.JRadioButton();
        jRadioButtonSostaInSecondi = new javax.swing.JRadioButton();
        jComboBoxColonnaSosta = new javax.swing.JComboBox<>();
        jLabelSosta = new javax.swing.JLabel();
        jCheckBoxOrdineTemporale = new JCheckBox();
        jPanel4 = new javax.swing.JPanel();
        jCheckBoxImportaOrarioPubblicato = new JCheckBox();
        jLabelArrivoPub = new javax.swing.JLabel();
        jLabelPartenzaPub = new javax.swing.JLabel();
        jComboBoxColonnaArrivoPub = new JComboBox<>();
        jComboBoxColonnaPartenzaPub = new JComboBox<>();
        jPanel6 = new javax.swing.JPanel();
        jCheckBoxImportaInterpolazione = new JCheckBox();
        jComboBoxColonnaInterpolazione = new JComboBox<>();
        jCheckBoxImportaStopType = new JCheckBox();
        jComboBoxColonnaStopType = new JComboBox<>();
        jComboBoxColonnaMinStopTime = new JComboBox<>();
        jCheckBoxImportaMinStopTime = new JCheckBox();
        jRadioButtonMinStopTimeFormattato = new javax.swing.JRadioButton();
        jRadioButtonMinStopTimeInSecondi = new javax.swing.JRadioButton();
        jCheckBoxImportaRecStopTime = new JCheckBox();
        jComboBoxColonnaRecStopTime = new JComboBox<>();
        jRadioButtonRecStopTimeFormattato = new javax.swing.JRadioButton();
        jRadioButtonRecStopTimeInSecondi = new javax.swing.JRadioButton();
        jCheckBoxImportaSuppStopTime = new JCheckBox();
        jComboBoxColonnaSuppStopTime = new JComboBox<>();
        jRadioButtonSuppStopTimeFormattato = new javax.swing.JRadioButton();
        jRadioButtonSuppStopTimeInSecondi = new javax.swing.JRadioButton();
        jPanelPeriodicita = new javax.swing.JPanel();
        jCheckBoxImportaPeriodicita = new JCheckBox();
        jComboBoxPeriodicitaFissa = new JComboBox<>();
        jComboBoxColonnaPeriodicita = new JComboBox<>();
        jRadioButtonPeriodicitaFissa = new javax.swing.JRadioButton();
        jRadioButtonPeriodicitaDaColonna = new javax.swing.JRadioButton();
        jPanel8 = new javax.swing.JPanel();
        jCheckBoxImportaColoreTreno = new JCheckBox();
        jComboBoxColonnaColoreTreno = new JComboBox<>();
        jPanel3 = new javax.swing.JPanel();
        jPanelPiazzamento = new javax.swing.JPanel();
        jCheckBoxImportaPiazzamento = new JCheckBox();
        jComboBoxColonnaPiazzamento = new JComboBox<>();
        jPanelLinea = new javax.swing.JPanel();
        jCheckBoxImportaLinea = new JCheckBox();
        jComboBoxLineaFissa = new JComboBox<>();
        jComboBoxColonnaLinea = new JComboBox<>();
        jRadioButtonLineaFissa = new javax.swing.JRadioButton();
        jRadioButtonLineaDaColonna = new javax.swing.JRadioButton();
        jCheckBoxMatchLineaParziale = new JCheckBox();
        jCheckBoxModoRigoroso = new JCheckBox();
        jPanelArco = new javax.swing.JPanel();
        jComboBoxColonnaArco = new JComboBox<>();
        jCheckBoxImportaArcoDaNome = new JCheckBox();
        jPanelCommentoTreno = new javax.swing.JPanel();
        jCheckBoxImportaCommento = new JCheckBox();
        jComboBoxColonnaCommento = new JComboBox<>();
        jPanelComposizione = new javax.swing.JPanel();
        jCheckBoxImportaComposizione = new JCheckBox();
        jComboBoxComposizioneFissa = new JComboBox<>();
        jComboBoxColonnaComposizione = new JComboBox<>();
        jRadioButtonComposizioneFissa = new javax.swing.JRadioButton();
        jRadioButtonComposizioneDaColonna = new javax.swing.JRadioButton();
        jPanelMinRunningTime = new javax.swing.JPanel();
        jRadioButtonMinRunningTimeFormattato = new javax.swing.JRadioButton();
        jRadioButtonMinRunningTimeInSecondi = new javax.swing.JRadioButton();
        jCheckBoxImportaMinRunningTime = new JCheckBox();
        jComboBoxColonnaMinRunningTime = new JComboBox<>();
        jPanelAdditionalRunningTime = new javax.swing.JPanel();
        jCheckBoxImportaAddRunningTime = new JCheckBox();
        jComboBoxColonnaAddRunningTime = new JComboBox<>();
        jRadioButtonAddRunningTimeFormattato = new javax.swing.JRadioButton();
        jRadioButtonAddRunningTimeInSecondi = new javax.swing.JRadioButton();
        jPanelPerfRunningTime = new javax.swing.JPanel();
        jCheckBoxImportaPerfRunningTime = new JCheckBox();
        jComboBoxColonnaPerfRunningTime = new JComboBox<>();
        jRadioButtonPerfRunningTimeFormattato = new javax.swing.JRadioButton();
        jRadioButtonPerfRunningTimeInSecondi = new javax.swing.JRadioButton();
        jPanelPerfRunningTime1 = new javax.swing.JPanel();
        jCheckBoxImportaVelocitaImpostazione = new JCheckBox();
        jComboBoxColonnaVelocitaImpostazione = new JComboBox<>();
        jPanelPerfRunningTime2 = new javax.swing.JPanel();
        jCheckBoxImportaSuppRunningTime = new JCheckBox();
        jComboBoxColonnaSuppRunningTime = new JComboBox<>();
        jRadioButtonSuppRunningTimeFormattato = new javax.swing.JRadioButton();
        jRadioButtonSuppRunningTimeInSecondi = new javax.swing.JRadioButton();
        jComboBoxColonnaVelocitaMassima = new JComboBox<>();
        jCheckBoxImportaVelocitaMassima = new JCheckBox();
        jLabelMaxAutoPasses = new javax.swing.JLabel();
        jTextFieldMaxAutoPasses = new javax.swing.JTextField();
        jComboBoxTipoPesi = new JComboBox<>();
        jLabelTipiPesi = new javax.swing.JLabel();

        // Closing the window does not hide or dispose it by itself. Only formWindowClosing runs,
        // so that handler decides whether the frame actually goes away.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // This is the only route from the window's close button into this class. It stays in
        // effect because the default close operation above does nothing.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Starts the import. It is the only button here whose caption is set to real text.
        jButtonCaricaPianificato.setText("Importa");
        jButtonCaricaPianificato.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCaricaPianificatoActionPerformed(evt);
            }
        });

        jButtonCaricaTemplate.setText("jButton2");
        jButtonCaricaTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCaricaTemplateActionPerformed(evt);
            }
        });

        jButtonSalvaTemplate.setText("jButton3");
        jButtonSalvaTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSalvaTemplateActionPerformed(evt);
            }
        });

        jCheckBoxLogSuFile.setText("jCheckBox1");
        jCheckBoxLogSuFile.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxLogSuFileItemStateChanged(evt);
            }
        });

        jButtonLogFile.setText("jButton4");
        jButtonLogFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLogFileActionPerformed(evt);
            }
        });

        jScrollPane1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        // The preview table starts with an empty model of 4 rows by 4 columns and generic headers.
        // Until a new model is set, the preview shows only these placeholders.
        jTableAnteprima.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String [] {
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        jScrollPane1.setViewportView(jTableAnteprima);

        jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // The three column panels added further down (jPanel5, jPanel7, jPanel3) share the width
        // equally. They fill the grid in the order they are added.
        jPanel2.setLayout(new java.awt.GridLayout(1, 3));

        jLabelCharset.setText("charset");

        // A one-letter prototype stops the preferred width from growing with the longest entry.
        // The group layout then decides the actual width.
        jComboBoxCharset.setPrototypeDisplayValue("X");
        jComboBoxCharset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxCharsetActionPerformed(evt);
            }
        });

        // Initial field separator for the CSV. The user can overwrite it before importing.
        placeHolderSeparatore.setText(";");

        jLabelSkipRighe.setText("skipRighe");

        jLabelSeparatore.setText("separatore");

        javax.swing.GroupLayout jPanelFileLayout = new javax.swing.GroupLayout(jPanelFile);
        jPanelFile.setLayout(jPanelFileLayout);
        jPanelFileLayout.setHorizontalGroup(
            jPanelFileLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFileLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelFileLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelFileLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addComponent(jLabelCharset, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabelSkipRighe, javax.swing.GroupLayout.DEFAULT_SIZE, 221, Short.MAX_VALUE))
                    .addComponent(jLabelSeparatore))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelFileLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jComboBoxCharset, 0, 130, Short.MAX_VALUE)
                    .addComponent(placeHolderSkipRighe, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(placeHolderSeparatore, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelFileLayout.setVerticalGroup(
            jPanelFileLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFileLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelFileLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxCharset, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelCharset))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelFileLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderSeparatore, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSeparatore))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelFileLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderSkipRighe, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSkipRighe))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The combo takes whatever tipoCodiceComboBoxModel holds at this moment. The field must
        // already be assigned before this method runs, or the combo will not show those entries.
        jComboBoxTipoCodice.setModel(tipoCodiceComboBoxModel);
        jComboBoxTipoCodice.setPrototypeDisplayValue("X");
        jComboBoxTipoCodice.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxTipoCodiceActionPerformed(evt);
            }
        });

        jLabelTipoCodice.setText("tipoCodice");

        javax.swing.GroupLayout jPanelTipoCodiceLayout = new javax.swing.GroupLayout(jPanelTipoCodice);
        jPanelTipoCodice.setLayout(jPanelTipoCodiceLayout);
        jPanelTipoCodiceLayout.setHorizontalGroup(
            jPanelTipoCodiceLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelTipoCodiceLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTipoCodice, javax.swing.GroupLayout.PREFERRED_SIZE, 221, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxTipoCodice, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanelTipoCodiceLayout.setVerticalGroup(
            jPanelTipoCodiceLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTipoCodiceLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelTipoCodiceLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxTipoCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTipoCodice))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Initial date pattern in the style of a date-format string: day, month and four-digit
        // year separated by slashes.
        placeHolderFormatoData.setText("dd/MM/yyyy");

        jLabelFormatoData.setText("formatoData");

        jComboBoxColonnaLocalita.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaLocalitaActionPerformed(evt);
            }
        });

        jLabelLocalita.setText("localita");

        jCheckBoxRestringiArea.setText("Restrict area");
        jCheckBoxRestringiArea.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxRestringiAreaItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout jPanelLocalitaLayout = new javax.swing.GroupLayout(jPanelLocalita);
        jPanelLocalita.setLayout(jPanelLocalitaLayout);
        jPanelLocalitaLayout.setHorizontalGroup(
            jPanelLocalitaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelLocalitaLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelLocalitaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelLocalita, javax.swing.GroupLayout.PREFERRED_SIZE, 215, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxRestringiArea))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelLocalitaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jComboBoxArea, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jComboBoxColonnaLocalita, 0, 124, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelLocalitaLayout.setVerticalGroup(
            jPanelLocalitaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelLocalitaLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelLocalitaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxColonnaLocalita, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelLocalita))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelLocalitaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxRestringiArea)
                    .addComponent(jComboBoxArea, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The buttons in buttonGroup5 are mutually exclusive. The train number comes either from a
        // fixed value or from a column, never from both.
        buttonGroup5.add(jRadioButtonNumeroTrenoFisso);
        // Set before the item listener is attached, so selecting the default here raises no event
        // in jRadioButtonNumeroTrenoFissoItemStateChanged.
        jRadioButtonNumeroTrenoFisso.setSelected(true);
        jRadioButtonNumeroTrenoFisso.setText("numeroTrenoFisso");
        jRadioButtonNumeroTrenoFisso.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButtonNumeroTrenoFissoItemStateChanged(evt);
            }
        });

        buttonGroup5.add(jRadioButtonNumeroTrenoDaColonna);
        jRadioButtonNumeroTrenoDaColonna.setText("numeroTrenoDaColonna");
        jRadioButtonNumeroTrenoDaColonna.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButtonNumeroTrenoDaColonnaItemStateChanged(evt);
            }
        });

        jComboBoxColonnaNumeroTreno.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaNumeroTrenoActionPerformed(evt);
            }
        });

        jComboBoxColonnaCambioNumeroTreno.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaCambioNumeroTrenoActionPerformed(evt);
            }
        });

        jCheckBoxImportaCambioNumeroTreno.setText("importaCambioNumeroTreno");
        jCheckBoxImportaCambioNumeroTreno.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaCambioNumeroTrenoItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout jPanelCambioNumeroTrenoLayout = new javax.swing.GroupLayout(jPanelCambioNumeroTreno);
        jPanelCambioNumeroTreno.setLayout(jPanelCambioNumeroTrenoLayout);
        jPanelCambioNumeroTrenoLayout.setHorizontalGroup(
            jPanelCambioNumeroTrenoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelCambioNumeroTrenoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxImportaCambioNumeroTreno, javax.swing.GroupLayout.PREFERRED_SIZE, 215, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxColonnaCambioNumeroTreno, 0, 130, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanelCambioNumeroTrenoLayout.setVerticalGroup(
            jPanelCambioNumeroTrenoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCambioNumeroTrenoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelCambioNumeroTrenoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxColonnaCambioNumeroTreno, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxImportaCambioNumeroTreno))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout jPanelNumeroTrenoLayout = new javax.swing.GroupLayout(jPanelNumeroTreno);
        jPanelNumeroTreno.setLayout(jPanelNumeroTrenoLayout);
        jPanelNumeroTrenoLayout.setHorizontalGroup(
            jPanelNumeroTrenoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelNumeroTrenoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelNumeroTrenoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jRadioButtonNumeroTrenoFisso, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jRadioButtonNumeroTrenoDaColonna, javax.swing.GroupLayout.DEFAULT_SIZE, 215, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelNumeroTrenoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jComboBoxColonnaNumeroTreno, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(placeHolderNumeroTrenoFisso, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
            .addComponent(jPanelCambioNumeroTreno, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanelNumeroTrenoLayout.setVerticalGroup(
            jPanelNumeroTrenoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelNumeroTrenoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelNumeroTrenoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonNumeroTrenoFisso)
                    .addComponent(placeHolderNumeroTrenoFisso, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelNumeroTrenoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonNumeroTrenoDaColonna)
                    .addComponent(jComboBoxColonnaNumeroTreno, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelCambioNumeroTreno, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jComboBoxCollezioneFissa.setPrototypeDisplayValue("X");

        jCheckBoxImportaCollezione.setText("ImportaCollezioni");
        jCheckBoxImportaCollezione.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaCollezioneItemStateChanged(evt);
            }
        });

        // The selection is made before the listener exists, so the initial fixed-collection state
        // produces no item event.
        buttonGroup9.add(jRadioButtonCollezioneFissa);
        jRadioButtonCollezioneFissa.setSelected(true);
        jRadioButtonCollezioneFissa.setText("CollezioneFissa");
        jRadioButtonCollezioneFissa.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButtonCollezioneFissaItemStateChanged(evt);
            }
        });

        buttonGroup9.add(jRadioButtonCollezioneDaColonna);
        jRadioButtonCollezioneDaColonna.setText("CollezioneDaColonna");
        jRadioButtonCollezioneDaColonna.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButtonCollezioneDaColonnaItemStateChanged(evt);
            }
        });

        jComboBoxColonnaCollezione.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaCollezioneActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanelCollezioneLayout = new javax.swing.GroupLayout(jPanelCollezione);
        jPanelCollezione.setLayout(jPanelCollezioneLayout);
        jPanelCollezioneLayout.setHorizontalGroup(
            jPanelCollezioneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCollezioneLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelCollezioneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelCollezioneLayout.createSequentialGroup()
                        .addComponent(jCheckBoxImportaCollezione)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanelCollezioneLayout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(jPanelCollezioneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jRadioButtonCollezioneFissa, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jRadioButtonCollezioneDaColonna, javax.swing.GroupLayout.DEFAULT_SIZE, 194, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelCollezioneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jComboBoxCollezioneFissa, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboBoxColonnaCollezione, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        jPanelCollezioneLayout.setVerticalGroup(
            jPanelCollezioneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCollezioneLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jCheckBoxImportaCollezione)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelCollezioneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonCollezioneFissa)
                    .addComponent(jComboBoxCollezioneFissa, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelCollezioneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonCollezioneDaColonna)
                    .addComponent(jComboBoxColonnaCollezione, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );

        // Starts disabled. Nothing in this method enables it again.
        jComboBoxColonnaServiceCode.setEnabled(false);
        jComboBoxColonnaServiceCode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaServiceCodeActionPerformed(evt);
            }
        });

        jCheckBoxImportaServiceCode.setText("imp service code");
        jCheckBoxImportaServiceCode.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaServiceCodeItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxImportaServiceCode, javax.swing.GroupLayout.PREFERRED_SIZE, 215, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxColonnaServiceCode, 0, 130, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxImportaServiceCode)
                    .addComponent(jComboBoxColonnaServiceCode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        javax.swing.GroupLayout jPanelDataLayout = new javax.swing.GroupLayout(jPanelData);
        jPanelData.setLayout(jPanelDataLayout);
        jPanelDataLayout.setHorizontalGroup(
            jPanelDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelDataLayout.createSequentialGroup()
                .addGroup(jPanelDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelNumeroTreno, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelCollezione, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanelDataLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanelDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelDataLayout.createSequentialGroup()
                                .addComponent(jLabelFormatoData, javax.swing.GroupLayout.PREFERRED_SIZE, 221, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(placeHolderFormatoData, javax.swing.GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE))
                            .addComponent(jPanelLocalita, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelDataLayout.setVerticalGroup(
            jPanelDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelDataLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderFormatoData, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelFormatoData))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelLocalita, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelNumeroTreno, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelCollezione, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jComboBoxCategoriaPredefinita.setPrototypeDisplayValue("X");

        jLabelCategoriaPredefinita.setText("CategoriaPredefinita");

        jComboBoxColonnaCategoria.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaCategoriaActionPerformed(evt);
            }
        });

        jCheckBoxCategoriaDaColonna.setText("CategoriaDaColonna");
        jCheckBoxCategoriaDaColonna.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxCategoriaDaColonnaItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout jPanelCategoriaLayout = new javax.swing.GroupLayout(jPanelCategoria);
        jPanelCategoria.setLayout(jPanelCategoriaLayout);
        jPanelCategoriaLayout.setHorizontalGroup(
            jPanelCategoriaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelCategoriaLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelCategoriaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabelCategoriaPredefinita, javax.swing.GroupLayout.PREFERRED_SIZE, 209, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxCategoriaDaColonna, javax.swing.GroupLayout.DEFAULT_SIZE, 215, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelCategoriaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jComboBoxCategoriaPredefinita, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jComboBoxColonnaCategoria, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelCategoriaLayout.setVerticalGroup(
            jPanelCategoriaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCategoriaLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelCategoriaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxCategoriaPredefinita, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelCategoriaPredefinita))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelCategoriaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxColonnaCategoria, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxCategoriaDaColonna)))
        );

        jComboBoxTOCPredefinito.setPrototypeDisplayValue("X");

        jLabelTOCPredefinito.setText("TOCPredefinito");

        jComboBoxColonnaTOC.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaTOCActionPerformed(evt);
            }
        });

        jCheckBoxTOCDaColonna.setText("TOCDaColonna");
        jCheckBoxTOCDaColonna.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxTOCDaColonnaItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout jPanelCategoria1Layout = new javax.swing.GroupLayout(jPanelCategoria1);
        jPanelCategoria1.setLayout(jPanelCategoria1Layout);
        jPanelCategoria1Layout.setHorizontalGroup(
            jPanelCategoria1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelCategoria1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelCategoria1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabelTOCPredefinito, javax.swing.GroupLayout.PREFERRED_SIZE, 209, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxTOCDaColonna, javax.swing.GroupLayout.DEFAULT_SIZE, 215, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelCategoria1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jComboBoxTOCPredefinito, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jComboBoxColonnaTOC, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelCategoria1Layout.setVerticalGroup(
            jPanelCategoria1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCategoria1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelCategoria1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxTOCPredefinito, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTOCPredefinito))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelCategoria1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxColonnaTOC, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxTOCDaColonna))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelFile, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelData, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelTipoCodice, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelCategoria, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelCategoria1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
                .addComponent(jPanelFile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelTipoCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelData, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelCategoria, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelCategoria1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel2.add(jPanel5);

        placeHolderFormatoOra.setText("HH:mm:ss");

        jLabelFormatoOra.setText("formatoOra");

        // In buttonGroup3, arrival/departure mode and arrival/dwell mode are mutually exclusive.
        // Arrival/departure is the default, and it is set before its listener is added, so no
        // event fires for it.
        buttonGroup3.add(jRadioButtonArrivoPartenza);
        jRadioButtonArrivoPartenza.setSelected(true);
        jRadioButtonArrivoPartenza.setText("ArrivoPartenza");
        jRadioButtonArrivoPartenza.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButtonArrivoPartenzaItemStateChanged(evt);
            }
        });

        jCheckBoxTransitoSuColonna.setText("TransitoSuColonna");
        jCheckBoxTransitoSuColonna.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxTransitoSuColonnaItemStateChanged(evt);
            }
        });

        buttonGroup3.add(jRadioButtonArrivoSosta);
        jRadioButtonArrivoSosta.setText("ArrivoSosta");
        jRadioButtonArrivoSosta.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButtonArrivoSostaItemStateChanged(evt);
            }
        });

        jComboBoxColonnaArrivo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaArrivoActionPerformed(evt);
            }
        });

        jLabelArrivo.setText("Arrivo");

        jComboBoxColonnaPartenza.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaPartenzaActionPerformed(evt);
            }
        });

        jLabelPartenza.setText("Partenza");

        jComboBoxColonnaTransito.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaTransitoActionPerformed(evt);
            }
        });

        jLabelTransito.setText("Transito");

        // These two radios have no listeners. Their state only matters when some code reads it.
        buttonGroup4.add(jRadioButtonSostaFormattata);
        jRadioButtonSostaFormattata.setSelected(true);
        jRadioButtonSostaFormattata.setText("SostaFormattata");

        buttonGroup4.add(jRadioButtonSostaInSecondi);
        jRadioButtonSostaInSecondi.setText("SostaInSecondi");

        jComboBoxColonnaSosta.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaSostaActionPerformed(evt);
            }
        });

        jLabelSosta.setText("Sosta");

        // No listener is attached. The checkbox is only read when needed.
        jCheckBoxOrdineTemporale.setText("OrdineTemporale");

        javax.swing.GroupLayout jPanelOraLayout = new javax.swing.GroupLayout(jPanelOra);
        jPanelOra.setLayout(jPanelOraLayout);
        jPanelOraLayout.setHorizontalGroup(
            jPanelOraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOraLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelOraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelOraLayout.createSequentialGroup()
                        .addGroup(jPanelOraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelOraLayout.createSequentialGroup()
                                .addComponent(jLabelFormatoOra)
                                .addGap(155, 155, 155)
                                .addComponent(placeHolderFormatoOra, javax.swing.GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE))
                            .addGroup(jPanelOraLayout.createSequentialGroup()
                                .addGroup(jPanelOraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanelOraLayout.createSequentialGroup()
                                        .addGap(21, 21, 21)
                                        .addComponent(jCheckBoxTransitoSuColonna))
                                    .addComponent(jRadioButtonArrivoPartenza))
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(jPanelOraLayout.createSequentialGroup()
                                .addGroup(jPanelOraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(jLabelSosta, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabelTransito, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabelPartenza, javax.swing.GroupLayout.DEFAULT_SIZE, 221, Short.MAX_VALUE)
                                    .addComponent(jLabelArrivo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanelOraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jComboBoxColonnaArrivo, 0, 1, Short.MAX_VALUE)
                                    .addComponent(jComboBoxColonnaPartenza, 0, 1, Short.MAX_VALUE)
                                    .addComponent(jComboBoxColonnaTransito, 0, 1, Short.MAX_VALUE)
                                    .addComponent(jComboBoxColonnaSosta, 0, 1, Short.MAX_VALUE))))
                        .addContainerGap())
                    .addGroup(jPanelOraLayout.createSequentialGroup()
                        .addGroup(jPanelOraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButtonArrivoSosta)
                            .addGroup(jPanelOraLayout.createSequentialGroup()
                                .addGap(21, 21, 21)
                                .addComponent(jRadioButtonSostaFormattata)
                                .addGap(18, 18, 18)
                                .addComponent(jRadioButtonSostaInSecondi))
                            .addComponent(jCheckBoxOrdineTemporale))
                        .addGap(0, 0, Short.MAX_VALUE))))
        );
        jPanelOraLayout.setVerticalGroup(
            jPanelOraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOraLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelOraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderFormatoOra, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelFormatoOra))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonArrivoPartenza)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxTransitoSuColonna)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonArrivoSosta)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelOraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonSostaFormattata)
                    .addComponent(jRadioButtonSostaInSecondi))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelOraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxColonnaArrivo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelArrivo))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelOraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxColonnaPartenza, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelPartenza))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelOraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxColonnaTransito, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTransito))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelOraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxColonnaSosta, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSosta))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxOrdineTemporale)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jCheckBoxImportaOrarioPubblicato.setText("ImportaOrarioPubblicato");
        jCheckBoxImportaOrarioPubblicato.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaOrarioPubblicatoItemStateChanged(evt);
            }
        });

        jLabelArrivoPub.setText("Arrivo");

        jLabelPartenzaPub.setText("Partenza");

        // The published-time column combos start disabled, like the other optional columns in this
        // panel.
        jComboBoxColonnaArrivoPub.setEnabled(false);
        jComboBoxColonnaArrivoPub.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaArrivoPubActionPerformed(evt);
            }
        });

        jComboBoxColonnaPartenzaPub.setEnabled(false);
        jComboBoxColonnaPartenzaPub.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaPartenzaPubActionPerformed(evt);
            }
        });

        jCheckBoxImportaInterpolazione.setText("ImportaInterpolazione");
        jCheckBoxImportaInterpolazione.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaInterpolazioneItemStateChanged(evt);
            }
        });

        jComboBoxColonnaInterpolazione.setEnabled(false);
        jComboBoxColonnaInterpolazione.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaInterpolazioneActionPerformed(evt);
            }
        });

        jCheckBoxImportaStopType.setText("ImportaStopType");
        jCheckBoxImportaStopType.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaStopTypeItemStateChanged(evt);
            }
        });
        // The checkbox has both an item listener and an action listener. A user click fires both.
        // A call to setSelected from code fires only the item event, so logic placed in the action
        // handler is skipped in that case.
        jCheckBoxImportaStopType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxImportaStopTypeActionPerformed(evt);
            }
        });

        jComboBoxColonnaStopType.setEnabled(false);
        jComboBoxColonnaStopType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaStopTypeActionPerformed(evt);
            }
        });

        jComboBoxColonnaMinStopTime.setEnabled(false);
        jComboBoxColonnaMinStopTime.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaMinStopTimeActionPerformed(evt);
            }
        });

        jCheckBoxImportaMinStopTime.setText("ImportaMinStopTime");
        jCheckBoxImportaMinStopTime.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaMinStopTimeItemStateChanged(evt);
            }
        });

        // Formatted versus seconds for the minimum stop time. There are no listeners, so the
        // choice is read on demand. Formatted is the default.
        buttonGroupMinStopTime.add(jRadioButtonMinStopTimeFormattato);
        jRadioButtonMinStopTimeFormattato.setSelected(true);
        jRadioButtonMinStopTimeFormattato.setText("MSTForm");
        buttonGroupMinStopTime.add(jRadioButtonMinStopTimeInSecondi);
        jRadioButtonMinStopTimeInSecondi.setText("MSTInSec");

        jCheckBoxImportaRecStopTime.setText("ImportaRecStopTime");
        jCheckBoxImportaRecStopTime.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaRecStopTimeItemStateChanged(evt);
            }
        });

        jComboBoxColonnaRecStopTime.setEnabled(false);
        jComboBoxColonnaRecStopTime.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaRecStopTimeActionPerformed(evt);
            }
        });

        buttonGroupRecStopTime.add(jRadioButtonRecStopTimeFormattato);
        jRadioButtonRecStopTimeFormattato.setSelected(true);
        jRadioButtonRecStopTimeFormattato.setText("RSTForm");
        buttonGroupRecStopTime.add(jRadioButtonRecStopTimeInSecondi);
        jRadioButtonRecStopTimeInSecondi.setText("RSTInSec");
        // An empty tooltip text shows no tooltip.
        jRadioButtonRecStopTimeInSecondi.setToolTipText("");

        jCheckBoxImportaSuppStopTime.setText("ImportaSuppStopTime");
        jCheckBoxImportaSuppStopTime.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaSuppStopTimeItemStateChanged(evt);
            }
        });

        jComboBoxColonnaSuppStopTime.setEnabled(false);
        jComboBoxColonnaSuppStopTime.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaSuppStopTimeActionPerformed(evt);
            }
        });

        buttonGroupSuppStopTime.add(jRadioButtonSuppStopTimeFormattato);
        jRadioButtonSuppStopTimeFormattato.setSelected(true);
        jRadioButtonSuppStopTimeFormattato.setText("SSTForm");
        buttonGroupSuppStopTime.add(jRadioButtonSuppStopTimeInSecondi);
        jRadioButtonSuppStopTimeInSecondi.setText("SSTInSec");
        jRadioButtonSuppStopTimeInSecondi.setToolTipText("");

        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel6Layout.createSequentialGroup()
                                .addComponent(jRadioButtonMinStopTimeFormattato)
                                .addGap(18, 18, 18)
                                .addComponent(jRadioButtonMinStopTimeInSecondi))
                            .addGroup(jPanel6Layout.createSequentialGroup()
                                .addComponent(jRadioButtonRecStopTimeFormattato)
                                .addGap(18, 18, 18)
                                .addComponent(jRadioButtonRecStopTimeInSecondi))
                            .addGroup(jPanel6Layout.createSequentialGroup()
                                .addComponent(jRadioButtonSuppStopTimeFormattato)
                                .addGap(18, 18, 18)
                                .addComponent(jRadioButtonSuppStopTimeInSecondi)))
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel6Layout.createSequentialGroup()
                                .addComponent(jCheckBoxImportaInterpolazione, javax.swing.GroupLayout.PREFERRED_SIZE, 221, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxColonnaInterpolazione, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addGroup(jPanel6Layout.createSequentialGroup()
                                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(jCheckBoxImportaMinStopTime, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jCheckBoxImportaStopType, javax.swing.GroupLayout.DEFAULT_SIZE, 221, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(jComboBoxColonnaStopType, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jComboBoxColonnaMinStopTime, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel6Layout.createSequentialGroup()
                                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jCheckBoxImportaRecStopTime, javax.swing.GroupLayout.PREFERRED_SIZE, 145, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jCheckBoxImportaSuppStopTime, javax.swing.GroupLayout.PREFERRED_SIZE, 145, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(78, 78, 78)
                                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jComboBoxColonnaRecStopTime, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jComboBoxColonnaSuppStopTime, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                        .addContainerGap())))
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxImportaInterpolazione)
                    .addComponent(jComboBoxColonnaInterpolazione, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxImportaStopType)
                    .addComponent(jComboBoxColonnaStopType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxImportaMinStopTime)
                    .addComponent(jComboBoxColonnaMinStopTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonMinStopTimeFormattato)
                    .addComponent(jRadioButtonMinStopTimeInSecondi))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxImportaRecStopTime)
                    .addComponent(jComboBoxColonnaRecStopTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonRecStopTimeFormattato)
                    .addComponent(jRadioButtonRecStopTimeInSecondi))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxImportaSuppStopTime)
                    .addComponent(jComboBoxColonnaSuppStopTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonSuppStopTimeFormattato)
                    .addComponent(jRadioButtonSuppStopTimeInSecondi))
                .addGap(0, 0, 0))
        );

        jCheckBoxImportaPeriodicita.setText("ImportaPeriodicita");
        jCheckBoxImportaPeriodicita.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaPeriodicitaItemStateChanged(evt);
            }
        });

        jComboBoxPeriodicitaFissa.setPrototypeDisplayValue("X");

        jComboBoxColonnaPeriodicita.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaPeriodicitaActionPerformed(evt);
            }
        });

        // The default choice is made before the listener is added, so the fixed-periodicity state
        // starts without an item event.
        buttonGroup6.add(jRadioButtonPeriodicitaFissa);
        jRadioButtonPeriodicitaFissa.setSelected(true);
        jRadioButtonPeriodicitaFissa.setText("PeriodicitaFissa");
        jRadioButtonPeriodicitaFissa.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButtonPeriodicitaFissaItemStateChanged(evt);
            }
        });

        buttonGroup6.add(jRadioButtonPeriodicitaDaColonna);
        jRadioButtonPeriodicitaDaColonna.setText("PeriodicitaDaColonna");
        jRadioButtonPeriodicitaDaColonna.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButtonPeriodicitaDaColonnaItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout jPanelPeriodicitaLayout = new javax.swing.GroupLayout(jPanelPeriodicita);
        jPanelPeriodicita.setLayout(jPanelPeriodicitaLayout);
        jPanelPeriodicitaLayout.setHorizontalGroup(
            jPanelPeriodicitaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPeriodicitaLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPeriodicitaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelPeriodicitaLayout.createSequentialGroup()
                        .addComponent(jCheckBoxImportaPeriodicita)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanelPeriodicitaLayout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(jPanelPeriodicitaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jRadioButtonPeriodicitaFissa, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jRadioButtonPeriodicitaDaColonna, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelPeriodicitaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jComboBoxPeriodicitaFissa, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboBoxColonnaPeriodicita, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        jPanelPeriodicitaLayout.setVerticalGroup(
            jPanelPeriodicitaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPeriodicitaLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxImportaPeriodicita)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPeriodicitaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxPeriodicitaFissa, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jRadioButtonPeriodicitaFissa))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPeriodicitaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxColonnaPeriodicita, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jRadioButtonPeriodicitaDaColonna))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jCheckBoxImportaColoreTreno.setText("color treno");
        jCheckBoxImportaColoreTreno.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaColoreTrenoItemStateChanged(evt);
            }
        });

        jComboBoxColonnaColoreTreno.setEnabled(false);
        jComboBoxColonnaColoreTreno.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaColoreTrenoActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel8Layout = new javax.swing.GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxImportaColoreTreno, javax.swing.GroupLayout.PREFERRED_SIZE, 221, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxColonnaColoreTreno, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxColonnaColoreTreno, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxImportaColoreTreno))
                .addGap(0, 0, 0))
        );

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxImportaOrarioPubblicato)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGap(27, 27, 27)
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabelPartenzaPub, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                    .addComponent(jLabelArrivoPub, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jComboBoxColonnaArrivoPub, 0, 1, Short.MAX_VALUE)
                    .addComponent(jComboBoxColonnaPartenzaPub, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
            .addComponent(jPanel6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelPeriodicita, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel8, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxImportaOrarioPubblicato)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxColonnaArrivoPub, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelArrivoPub))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxColonnaPartenzaPub, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelPartenzaPub))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel6, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelPeriodicita, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel8, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout jPanel7Layout = new javax.swing.GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelOra, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addComponent(jPanelOra, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel2.add(jPanel7);

        jCheckBoxImportaPiazzamento.setText("ImportaPiazzamento");
        jCheckBoxImportaPiazzamento.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaPiazzamentoItemStateChanged(evt);
            }
        });

        jComboBoxColonnaPiazzamento.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaPiazzamentoActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanelPiazzamentoLayout = new javax.swing.GroupLayout(jPanelPiazzamento);
        jPanelPiazzamento.setLayout(jPanelPiazzamentoLayout);
        jPanelPiazzamentoLayout.setHorizontalGroup(
            jPanelPiazzamentoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPiazzamentoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxImportaPiazzamento, javax.swing.GroupLayout.PREFERRED_SIZE, 221, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxColonnaPiazzamento, 0, 130, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanelPiazzamentoLayout.setVerticalGroup(
            jPanelPiazzamentoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPiazzamentoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPiazzamentoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxImportaPiazzamento)
                    .addComponent(jComboBoxColonnaPiazzamento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jCheckBoxImportaLinea.setText("ImportaLinea");
        jCheckBoxImportaLinea.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaLineaItemStateChanged(evt);
            }
        });

        jComboBoxLineaFissa.setPrototypeDisplayValue("X");

        jComboBoxColonnaLinea.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaLineaActionPerformed(evt);
            }
        });

        buttonGroup8.add(jRadioButtonLineaFissa);
        jRadioButtonLineaFissa.setSelected(true);
        jRadioButtonLineaFissa.setText("LineaFissa");
        jRadioButtonLineaFissa.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButtonLineaFissaItemStateChanged(evt);
            }
        });

        buttonGroup8.add(jRadioButtonLineaDaColonna);
        jRadioButtonLineaDaColonna.setText("LineaDaColonna");
        jRadioButtonLineaDaColonna.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButtonLineaDaColonnaItemStateChanged(evt);
            }
        });

        jCheckBoxMatchLineaParziale.setText("Partial match");
        jCheckBoxMatchLineaParziale.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxMatchLineaParzialeItemStateChanged(evt);
            }
        });

        jCheckBoxModoRigoroso.setText("Strict mode");
        jCheckBoxModoRigoroso.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxModoRigorosoItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout jPanelLineaLayout = new javax.swing.GroupLayout(jPanelLinea);
        jPanelLinea.setLayout(jPanelLineaLayout);
        jPanelLineaLayout.setHorizontalGroup(
            jPanelLineaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelLineaLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelLineaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelLineaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addComponent(jRadioButtonLineaDaColonna, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jRadioButtonLineaFissa, javax.swing.GroupLayout.DEFAULT_SIZE, 227, Short.MAX_VALUE))
                    .addComponent(jCheckBoxImportaLinea, javax.swing.GroupLayout.PREFERRED_SIZE, 122, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelLineaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jComboBoxColonnaLinea, javax.swing.GroupLayout.Alignment.TRAILING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jComboBoxLineaFissa, javax.swing.GroupLayout.Alignment.TRAILING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jCheckBoxMatchLineaParziale, javax.swing.GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
                    .addComponent(jCheckBoxModoRigoroso, javax.swing.GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelLineaLayout.setVerticalGroup(
            jPanelLineaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelLineaLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelLineaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxImportaLinea)
                    .addComponent(jCheckBoxMatchLineaParziale, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxModoRigoroso, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelLineaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxLineaFissa, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jRadioButtonLineaFissa))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelLineaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxColonnaLinea, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jRadioButtonLineaDaColonna))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jComboBoxColonnaArco.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaArcoActionPerformed(evt);
            }
        });

        jCheckBoxImportaArcoDaNome.setText("ImportaArcoDaNome");
        jCheckBoxImportaArcoDaNome.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaArcoDaNomeItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout jPanelArcoLayout = new javax.swing.GroupLayout(jPanelArco);
        jPanelArco.setLayout(jPanelArcoLayout);
        jPanelArcoLayout.setHorizontalGroup(
            jPanelArcoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelArcoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxImportaArcoDaNome, javax.swing.GroupLayout.PREFERRED_SIZE, 221, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxColonnaArco, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanelArcoLayout.setVerticalGroup(
            jPanelArcoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelArcoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelArcoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxColonnaArco, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxImportaArcoDaNome))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jCheckBoxImportaCommento.setText("ImportaCommento");
        jCheckBoxImportaCommento.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaCommentoItemStateChanged(evt);
            }
        });

        jComboBoxColonnaCommento.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaCommentoActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanelCommentoTrenoLayout = new javax.swing.GroupLayout(jPanelCommentoTreno);
        jPanelCommentoTreno.setLayout(jPanelCommentoTrenoLayout);
        jPanelCommentoTrenoLayout.setHorizontalGroup(
            jPanelCommentoTrenoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCommentoTrenoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxImportaCommento, javax.swing.GroupLayout.PREFERRED_SIZE, 221, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxColonnaCommento, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanelCommentoTrenoLayout.setVerticalGroup(
            jPanelCommentoTrenoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCommentoTrenoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelCommentoTrenoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxImportaCommento)
                    .addComponent(jComboBoxColonnaCommento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jCheckBoxImportaComposizione.setText("ImportaComposizione");
        jCheckBoxImportaComposizione.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaComposizioneItemStateChanged(evt);
            }
        });

        jComboBoxComposizioneFissa.setPrototypeDisplayValue("X");

        jComboBoxColonnaComposizione.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaComposizioneActionPerformed(evt);
            }
        });

        buttonGroup7.add(jRadioButtonComposizioneFissa);
        jRadioButtonComposizioneFissa.setSelected(true);
        jRadioButtonComposizioneFissa.setText("Fissa");
        jRadioButtonComposizioneFissa.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButtonComposizioneFissaItemStateChanged(evt);
            }
        });

        buttonGroup7.add(jRadioButtonComposizioneDaColonna);
        jRadioButtonComposizioneDaColonna.setText("DaColonna");
        jRadioButtonComposizioneDaColonna.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButtonComposizioneDaColonnaItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout jPanelComposizioneLayout = new javax.swing.GroupLayout(jPanelComposizione);
        jPanelComposizione.setLayout(jPanelComposizioneLayout);
        jPanelComposizioneLayout.setHorizontalGroup(
            jPanelComposizioneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelComposizioneLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelComposizioneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxImportaComposizione)
                    .addGroup(jPanelComposizioneLayout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(jPanelComposizioneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jRadioButtonComposizioneFissa, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jRadioButtonComposizioneDaColonna, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelComposizioneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jComboBoxComposizioneFissa, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboBoxColonnaComposizione, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        jPanelComposizioneLayout.setVerticalGroup(
            jPanelComposizioneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelComposizioneLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxImportaComposizione)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelComposizioneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxComposizioneFissa, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jRadioButtonComposizioneFissa))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelComposizioneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxColonnaComposizione, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jRadioButtonComposizioneDaColonna))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        buttonGroupMinRunningTime.add(jRadioButtonMinRunningTimeFormattato);
        jRadioButtonMinRunningTimeFormattato.setSelected(true);
        jRadioButtonMinRunningTimeFormattato.setText("MRTFormattato");
        buttonGroupMinRunningTime.add(jRadioButtonMinRunningTimeInSecondi);
        jRadioButtonMinRunningTimeInSecondi.setText("MRTInSecondi");

        jCheckBoxImportaMinRunningTime.setText("MinRunningTime");
        jCheckBoxImportaMinRunningTime.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaMinRunningTimeItemStateChanged(evt);
            }
        });

        jComboBoxColonnaMinRunningTime.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaMinRunningTimeActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanelMinRunningTimeLayout = new javax.swing.GroupLayout(jPanelMinRunningTime);
        jPanelMinRunningTime.setLayout(jPanelMinRunningTimeLayout);
        jPanelMinRunningTimeLayout.setHorizontalGroup(
            jPanelMinRunningTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMinRunningTimeLayout.createSequentialGroup()
                .addGroup(jPanelMinRunningTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelMinRunningTimeLayout.createSequentialGroup()
                        .addGap(43, 43, 43)
                        .addComponent(jRadioButtonMinRunningTimeFormattato)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonMinRunningTimeInSecondi)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanelMinRunningTimeLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jCheckBoxImportaMinRunningTime, javax.swing.GroupLayout.PREFERRED_SIZE, 174, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(47, 47, 47)
                        .addComponent(jComboBoxColonnaMinRunningTime, 0, 136, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanelMinRunningTimeLayout.setVerticalGroup(
            jPanelMinRunningTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMinRunningTimeLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanelMinRunningTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxImportaMinRunningTime)
                    .addComponent(jComboBoxColonnaMinRunningTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelMinRunningTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonMinRunningTimeFormattato)
                    .addComponent(jRadioButtonMinRunningTimeInSecondi))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jCheckBoxImportaAddRunningTime.setText("add run time");
        jCheckBoxImportaAddRunningTime.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaAddRunningTimeItemStateChanged(evt);
            }
        });

        jComboBoxColonnaAddRunningTime.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaAddRunningTimeActionPerformed(evt);
            }
        });

        buttonGroupAddRunningTime.add(jRadioButtonAddRunningTimeFormattato);
        jRadioButtonAddRunningTimeFormattato.setSelected(true);
        // setLabel does the same thing as setText on a button.
        jRadioButtonAddRunningTimeFormattato.setLabel("Formattato");
        buttonGroupAddRunningTime.add(jRadioButtonAddRunningTimeInSecondi);
        jRadioButtonAddRunningTimeInSecondi.setLabel("In secondi");

        javax.swing.GroupLayout jPanelAdditionalRunningTimeLayout = new javax.swing.GroupLayout(jPanelAdditionalRunningTime);
        jPanelAdditionalRunningTime.setLayout(jPanelAdditionalRunningTimeLayout);
        jPanelAdditionalRunningTimeLayout.setHorizontalGroup(
            jPanelAdditionalRunningTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAdditionalRunningTimeLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxImportaAddRunningTime, javax.swing.GroupLayout.PREFERRED_SIZE, 174, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(46, 46, 46)
                .addComponent(jComboBoxColonnaAddRunningTime, 0, 137, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(jPanelAdditionalRunningTimeLayout.createSequentialGroup()
                .addGap(43, 43, 43)
                .addComponent(jRadioButtonAddRunningTimeFormattato)
                .addGap(18, 18, 18)
                .addComponent(jRadioButtonAddRunningTimeInSecondi)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelAdditionalRunningTimeLayout.setVerticalGroup(
            jPanelAdditionalRunningTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAdditionalRunningTimeLayout.createSequentialGroup()
                .addGroup(jPanelAdditionalRunningTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxImportaAddRunningTime)
                    .addComponent(jComboBoxColonnaAddRunningTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelAdditionalRunningTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonAddRunningTimeFormattato)
                    .addComponent(jRadioButtonAddRunningTimeInSecondi))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jCheckBoxImportaPerfRunningTime.setText("perf run time");
        jCheckBoxImportaPerfRunningTime.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaPerfRunningTimeItemStateChanged(evt);
            }
        });

        jComboBoxColonnaPerfRunningTime.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaPerfRunningTimeActionPerformed(evt);
            }
        });

        buttonGroupPerfRunningTime.add(jRadioButtonPerfRunningTimeFormattato);
        jRadioButtonPerfRunningTimeFormattato.setSelected(true);
        // Trailing alignment plus text on the right changes how these two radios look compared
        // with the other format pairs. It does not change the grouping.
        jRadioButtonPerfRunningTimeFormattato.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jRadioButtonPerfRunningTimeFormattato.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        jRadioButtonPerfRunningTimeFormattato.setLabel("Formattato");
        buttonGroupPerfRunningTime.add(jRadioButtonPerfRunningTimeInSecondi);
        jRadioButtonPerfRunningTimeInSecondi.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jRadioButtonPerfRunningTimeInSecondi.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        jRadioButtonPerfRunningTimeInSecondi.setLabel("In secondi");

        javax.swing.GroupLayout jPanelPerfRunningTimeLayout = new javax.swing.GroupLayout(jPanelPerfRunningTime);
        jPanelPerfRunningTime.setLayout(jPanelPerfRunningTimeLayout);
        jPanelPerfRunningTimeLayout.setHorizontalGroup(
            jPanelPerfRunningTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPerfRunningTimeLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxImportaPerfRunningTime, javax.swing.GroupLayout.PREFERRED_SIZE, 174, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(46, 46, 46)
                .addComponent(jComboBoxColonnaPerfRunningTime, 0, 137, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(jPanelPerfRunningTimeLayout.createSequentialGroup()
                .addGap(43, 43, 43)
                .addComponent(jRadioButtonPerfRunningTimeFormattato)
                .addGap(18, 18, 18)
                .addComponent(jRadioButtonPerfRunningTimeInSecondi)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelPerfRunningTimeLayout.setVerticalGroup(
            jPanelPerfRunningTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPerfRunningTimeLayout.createSequentialGroup()
                .addGroup(jPanelPerfRunningTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxImportaPerfRunningTime)
                    .addComponent(jComboBoxColonnaPerfRunningTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPerfRunningTimeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonPerfRunningTimeFormattato)
                    .addComponent(jRadioButtonPerfRunningTimeInSecondi))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jCheckBoxImportaVelocitaImpostazione.setText("tpspeed");
        jCheckBoxImportaVelocitaImpostazione.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaVelocitaImpostazioneItemStateChanged(evt);
            }
        });

        jComboBoxColonnaVelocitaImpostazione.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaVelocitaImpostazioneActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanelPerfRunningTime1Layout = new javax.swing.GroupLayout(jPanelPerfRunningTime1);
        jPanelPerfRunningTime1.setLayout(jPanelPerfRunningTime1Layout);
        jPanelPerfRunningTime1Layout.setHorizontalGroup(
            jPanelPerfRunningTime1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPerfRunningTime1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxImportaVelocitaImpostazione, javax.swing.GroupLayout.PREFERRED_SIZE, 174, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(46, 46, 46)
                .addComponent(jComboBoxColonnaVelocitaImpostazione, 0, 137, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanelPerfRunningTime1Layout.setVerticalGroup(
            jPanelPerfRunningTime1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPerfRunningTime1Layout.createSequentialGroup()
                .addGroup(jPanelPerfRunningTime1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxImportaVelocitaImpostazione)
                    .addComponent(jComboBoxColonnaVelocitaImpostazione, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jCheckBoxImportaSuppRunningTime.setText("supp run time");
        jCheckBoxImportaSuppRunningTime.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaSuppRunningTimeItemStateChanged(evt);
            }
        });

        jComboBoxColonnaSuppRunningTime.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaSuppRunningTimeActionPerformed(evt);
            }
        });

        // The supplementary running time format uses buttonGroupSM. It is a group of its own, so
        // this choice is independent of the other format pairs.
        buttonGroupSM.add(jRadioButtonSuppRunningTimeFormattato);
        jRadioButtonSuppRunningTimeFormattato.setSelected(true);
        jRadioButtonSuppRunningTimeFormattato.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jRadioButtonSuppRunningTimeFormattato.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        jRadioButtonSuppRunningTimeFormattato.setLabel("Formattato");
        buttonGroupSM.add(jRadioButtonSuppRunningTimeInSecondi);
        jRadioButtonSuppRunningTimeInSecondi.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jRadioButtonSuppRunningTimeInSecondi.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        jRadioButtonSuppRunningTimeInSecondi.setLabel("In secondi");

        javax.swing.GroupLayout jPanelPerfRunningTime2Layout = new javax.swing.GroupLayout(jPanelPerfRunningTime2);
        jPanelPerfRunningTime2.setLayout(jPanelPerfRunningTime2Layout);
        jPanelPerfRunningTime2Layout.setHorizontalGroup(
            jPanelPerfRunningTime2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPerfRunningTime2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxImportaSuppRunningTime, javax.swing.GroupLayout.PREFERRED_SIZE, 174, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(46, 46, 46)
                .addComponent(jComboBoxColonnaSuppRunningTime, 0, 137, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(jPanelPerfRunningTime2Layout.createSequentialGroup()
                .addGap(43, 43, 43)
                .addComponent(jRadioButtonSuppRunningTimeFormattato)
                .addGap(18, 18, 18)
                .addComponent(jRadioButtonSuppRunningTimeInSecondi)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelPerfRunningTime2Layout.setVerticalGroup(
            jPanelPerfRunningTime2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPerfRunningTime2Layout.createSequentialGroup()
                .addGroup(jPanelPerfRunningTime2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxImportaSuppRunningTime)
                    .addComponent(jComboBoxColonnaSuppRunningTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPerfRunningTime2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonSuppRunningTimeFormattato)
                    .addComponent(jRadioButtonSuppRunningTimeInSecondi))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jComboBoxColonnaVelocitaMassima.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColonnaVelocitaMassimaActionPerformed(evt);
            }
        });

        jCheckBoxImportaVelocitaMassima.setText("maxspeed");
        jCheckBoxImportaVelocitaMassima.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxImportaVelocitaMassimaItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelPiazzamento, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelLinea, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelArco, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelCommentoTreno, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelComposizione, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelMinRunningTime, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelAdditionalRunningTime, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelPerfRunningTime, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelPerfRunningTime1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelPerfRunningTime2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxImportaVelocitaMassima, javax.swing.GroupLayout.PREFERRED_SIZE, 174, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(46, 46, 46)
                .addComponent(jComboBoxColonnaVelocitaMassima, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        // The vertical order puts jPanelPerfRunningTime2 above jPanelPerfRunningTime and
        // jPanelPerfRunningTime1. This differs from the order in the horizontal group, but the
        // vertical group is the one that decides what is shown on screen.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(jPanelPiazzamento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelLinea, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelArco, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelCommentoTreno, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelComposizione, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanelMinRunningTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelAdditionalRunningTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelPerfRunningTime2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelPerfRunningTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelPerfRunningTime1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxImportaVelocitaMassima)
                    .addComponent(jComboBoxColonnaVelocitaMassima, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(128, Short.MAX_VALUE))
        );

        jPanel2.add(jPanel3);

        jLabelMaxAutoPasses.setText("w max auto pass");

        jLabelTipiPesi.setText("Minimize");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, 1112, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jButtonCaricaPianificato)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelMaxAutoPasses)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldMaxAutoPasses, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(25, 25, 25)
                        .addComponent(jLabelTipiPesi)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxTipoPesi, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCaricaTemplate)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSalvaTemplate)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jCheckBoxLogSuFile)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(placeHolderLogFile, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonLogFile))
                    .addComponent(jScrollPane1)
                    .addComponent(jSeparator1))
                .addContainerGap())
        );
        // jPanel2 stays at its preferred height, so extra window height goes to the preview scroll
        // pane. The pane starts at 92 pixels.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCaricaPianificato)
                    .addComponent(jButtonCaricaTemplate)
                    .addComponent(jButtonSalvaTemplate)
                    .addComponent(jCheckBoxLogSuFile)
                    .addComponent(placeHolderLogFile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonLogFile)
                    .addComponent(jLabelMaxAutoPasses)
                    .addComponent(jTextFieldMaxAutoPasses, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxTipoPesi, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTipiPesi))
                .addContainerGap())
        );

        // pack must come after every layout has been set, because it sizes the frame from the
        // preferred sizes those layouts compute.
        pack();
    }

	/**
	 * Reads the maximum number of automatic passes and starts the import. If the field does not
	 * parse as an int, the text is reset to the planner default and a warning with message type 2
	 * is shown. It then returns before a planner is built or a thread is started.
	 */
	final void jButtonCaricaPianificatoActionPerformed(ActionEvent evt) {
		int maxAutoPasses = 0;
		try {
			// Any exception from the parse, not only a number format error, takes the reset path
			// below.
			maxAutoPasses = Integer.parseInt(jTextFieldMaxAutoPasses.getText());
		} catch (Exception e) {
			// Puts the default back in the field so the next click parses a valid number without
			// the user retyping it.
			jTextFieldMaxAutoPasses.setText("" + RoutePlanner.defaultMaxLocalities());
			Dialogs.showMessageWithType(this, testi.getString("ImportaPianificatoDaCSV.valoreProlungamentoNonValido"), "",
					Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		// The planner is replaced on every valid click, before the running-thread check below.
		umpt = new RoutePlanner(interfacciaOrario, maxAutoPasses);
		// Only one import thread is allowed. While the field still holds a thread, further clicks
		// start nothing new.
		if (threadImportazionePianificato != null)
			return;
		threadImportazionePianificato = new ImportaPianificatoCSV.ThreadImportazionePianificato();
		threadImportazionePianificato.start();
	}

    /**
     * The departure column and its label apply only to arrival/departure mode. The transit column
     * also needs its own checkbox, so it is enabled only when both are selected.
     */
    final void jRadioButtonArrivoPartenzaItemStateChanged(java.awt.event.ItemEvent evt) {
        jCheckBoxTransitoSuColonna.setEnabled(jRadioButtonArrivoPartenza.isSelected());
        jLabelPartenza.setEnabled(jRadioButtonArrivoPartenza.isSelected());
        // The transit label and combo depend on two controls, so this handler and the checkbox
        // handler both recompute the same conjunction.
        jLabelTransito.setEnabled(jRadioButtonArrivoPartenza.isSelected() && jCheckBoxTransitoSuColonna.isSelected());
        jComboBoxColonnaTransito.setEnabled(jRadioButtonArrivoPartenza.isSelected() && jCheckBoxTransitoSuColonna.isSelected());
        jComboBoxColonnaPartenza.setEnabled(jRadioButtonArrivoPartenza.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jCheckBoxTransitoSuColonnaItemStateChanged(ItemEvent evt) {
        jLabelTransito.setEnabled(jCheckBoxTransitoSuColonna.isSelected());
        jComboBoxColonnaTransito.setEnabled(jCheckBoxTransitoSuColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    /**
     * The dwell format choice and dwell column matter only in arrival/dwell mode.
     */
    final void jRadioButtonArrivoSostaItemStateChanged(ItemEvent evt) {
        jRadioButtonSostaFormattata.setEnabled(jRadioButtonArrivoSosta.isSelected());
        jRadioButtonSostaInSecondi.setEnabled(jRadioButtonArrivoSosta.isSelected());
        jLabelSosta.setEnabled(jRadioButtonArrivoSosta.isSelected());
        jComboBoxColonnaSosta.setEnabled(jRadioButtonArrivoSosta.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jCheckBoxCategoriaDaColonnaItemStateChanged(ItemEvent evt) {
        jComboBoxColonnaCategoria.setEnabled(jCheckBoxCategoriaDaColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    /**
     * In each "fixed or from column" group, the outer checkbox enables both radio buttons. Each
     * combo is enabled only when the checkbox and its own radio are both selected, so a disabled
     * group never leaves a combo active.
     */
    final void jCheckBoxImportaComposizioneItemStateChanged(ItemEvent evt) {
        jRadioButtonComposizioneFissa.setEnabled(jCheckBoxImportaComposizione.isSelected());
        jComboBoxComposizioneFissa.setEnabled(jCheckBoxImportaComposizione.isSelected() && jRadioButtonComposizioneFissa.isSelected());
        jRadioButtonComposizioneDaColonna.setEnabled(jCheckBoxImportaComposizione.isSelected());
        jComboBoxColonnaComposizione.setEnabled(jCheckBoxImportaComposizione.isSelected() && jRadioButtonComposizioneDaColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jRadioButtonComposizioneFissaItemStateChanged(ItemEvent evt) {
        jComboBoxComposizioneFissa.setEnabled(jCheckBoxImportaComposizione.isSelected() && jRadioButtonComposizioneFissa.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jRadioButtonComposizioneDaColonnaItemStateChanged(ItemEvent evt) {
        jComboBoxColonnaComposizione.setEnabled(jCheckBoxImportaComposizione.isSelected() && jRadioButtonComposizioneDaColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jCheckBoxImportaCommentoItemStateChanged(ItemEvent evt) {
        jComboBoxColonnaCommento.setEnabled(jCheckBoxImportaCommento.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jCheckBoxImportaPeriodicitaItemStateChanged(ItemEvent evt) {
        jRadioButtonPeriodicitaFissa.setEnabled(jCheckBoxImportaPeriodicita.isSelected());
        jComboBoxPeriodicitaFissa.setEnabled(jCheckBoxImportaPeriodicita.isSelected() && jRadioButtonPeriodicitaFissa.isSelected());
        jRadioButtonPeriodicitaDaColonna.setEnabled(jCheckBoxImportaPeriodicita.isSelected());
        jComboBoxColonnaPeriodicita.setEnabled(jCheckBoxImportaPeriodicita.isSelected() && jRadioButtonPeriodicitaDaColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jRadioButtonPeriodicitaFissaItemStateChanged(ItemEvent evt) {
        jComboBoxPeriodicitaFissa.setEnabled(jCheckBoxImportaPeriodicita.isSelected() && jRadioButtonPeriodicitaFissa.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jRadioButtonPeriodicitaDaColonnaItemStateChanged(ItemEvent evt) {
        jComboBoxColonnaPeriodicita.setEnabled(jCheckBoxImportaPeriodicita.isSelected() && jRadioButtonPeriodicitaDaColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jCheckBoxImportaPiazzamentoItemStateChanged(java.awt.event.ItemEvent evt) {
        jComboBoxColonnaPiazzamento.setEnabled(jCheckBoxImportaPiazzamento.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    /**
     * Partial line match and strict mode apply only when the line is read from a column. They
     * follow the same checkbox-and-radio rule as the column combo.
     */
    final void jCheckBoxImportaLineaItemStateChanged(ItemEvent evt) {
        jRadioButtonLineaFissa.setEnabled(jCheckBoxImportaLinea.isSelected());
        jComboBoxLineaFissa.setEnabled(jCheckBoxImportaLinea.isSelected() && jRadioButtonLineaFissa.isSelected());
        jRadioButtonLineaDaColonna.setEnabled(jCheckBoxImportaLinea.isSelected());
        jComboBoxColonnaLinea.setEnabled(jCheckBoxImportaLinea.isSelected() && jRadioButtonLineaDaColonna.isSelected());
        jCheckBoxMatchLineaParziale.setEnabled(jCheckBoxImportaLinea.isSelected() && jRadioButtonLineaDaColonna.isSelected());
        jCheckBoxModoRigoroso.setEnabled(jCheckBoxImportaLinea.isSelected() && jRadioButtonLineaDaColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jRadioButtonLineaFissaItemStateChanged(ItemEvent evt) {
        jComboBoxLineaFissa.setEnabled(jCheckBoxImportaLinea.isSelected() && jRadioButtonLineaFissa.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jRadioButtonLineaDaColonnaItemStateChanged(java.awt.event.ItemEvent evt) {
        jComboBoxColonnaLinea.setEnabled(jCheckBoxImportaLinea.isSelected() && jRadioButtonLineaDaColonna.isSelected());
        jCheckBoxMatchLineaParziale.setEnabled(jCheckBoxImportaLinea.isSelected() && jRadioButtonLineaDaColonna.isSelected());
        jCheckBoxModoRigoroso.setEnabled(jCheckBoxImportaLinea.isSelected() && jRadioButtonLineaDaColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

	final void jCheckBoxImportaArcoDaNomeItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaArco.setEnabled(jCheckBoxImportaArcoDaNome.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	/**
	 * Offers a save dialog limited to .tmpl files, starting in the last template directory if one
	 * is stored.
	 */
	final void jButtonSalvaTemplateActionPerformed(ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		Object objTemplate=null;
		String pathTemplate = null;
		try {
			// When no directory is stored, the lookup yields null and toString throws. The empty
			// catch turns that into a null path, so the chooser keeps its default directory.
			objTemplate = trenoBase.getScenarioData(nomeModulo).get("templateDir");
			pathTemplate = objTemplate.toString();
		} catch (Exception e) {
		}
		if (pathTemplate != null)
			fc.setCurrentDirectory(new java.io.File(pathTemplate));
		fc.setDialogTitle(testi.getString("ImportaPianificatoCSV2.salvaTemplate"));
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(new SimpleFileFilter("tmpl"));

		int returnVal = fc.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String selectedFileName = fc.getSelectedFile().getPath();
			// Appends the extension when the user typed a name without it. For example, "orari" is
			// saved as "orari.tmpl", while "orari.tmpl" is left unchanged.
			if (!selectedFileName.endsWith(".tmpl"))
				selectedFileName += ".tmpl";
			// Stores the parent directory of the chosen file, so the next save dialog opens there.
			trenoBase.getScenarioData(nomeModulo).put("templateDir", fc.getSelectedFile().getParentFile().toString());
			this.salvaTemplate(selectedFileName);
		}
	}

	/**
	 * Opens a .tmpl file and loads its settings. If no template directory is stored, the dialog
	 * starts in ".".
	 */
	final void jButtonCaricaTemplateActionPerformed(ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		String pathTemplate = trenoBase.getScenarioData(nomeModulo).getOrDefault("templateDir", ".").toString();
		fc.setCurrentDirectory(new java.io.File(pathTemplate));
		fc.setDialogTitle(testi.getString("ImportaPianificatoCSV2.caricaTemplate"));
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(new SimpleFileFilter("tmpl"));

		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File f = fc.getSelectedFile();
			// This stores the chosen file's full path under the directory key, not its parent.
			trenoBase.getScenarioData(nomeModulo).put("templateDir", f.toString());
			this.caricaTemplate(f);
		}
	}

	/**
	 * Every column combo change refreshes the preview headers, so the preview always shows the
	 * current column mapping.
	 */
	final void jComboBoxColonnaArrivoActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaPartenzaActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaTransitoActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaSostaActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaCategoriaActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaPeriodicitaActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaPiazzamentoActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaLineaActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaArcoActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaCommentoActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaComposizioneActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	/**
	 * Lets the user pick the log destination. The chosen path goes into the text field and is also
	 * kept as the start location for the next dialog.
	 */
	final void jButtonLogFileActionPerformed(ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		String pathLOG = trenoBase.getScenarioData(nomeModulo).getOrDefault("logDir", ".").toString();
		fc.setCurrentDirectory(new java.io.File(pathLOG));
		fc.setDialogTitle(testi.getString("ImportaPianificatoCSV2.logFile"));
		// All-files filtering is disabled and no filter is added, so the chooser shows no
		// selectable file type.
		fc.setAcceptAllFileFilterUsed(false);

		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			placeHolderLogFile.setText(fc.getSelectedFile().toString());
			trenoBase.getScenarioData(nomeModulo).put("logDir", fc.getSelectedFile().toString());
		}
	}

	/**
	 * Closing the window goes through close() so it is handled like any other close.
	 */
	final void formWindowClosing(WindowEvent evt) {
		close();
	}

	/**
	 * The log path field and its browse button are usable only when logging to file is on.
	 */
	final void jCheckBoxLogSuFileItemStateChanged(ItemEvent evt) {
		placeHolderLogFile.setEnabled(jCheckBoxLogSuFile.isSelected());
		jButtonLogFile.setEnabled(jCheckBoxLogSuFile.isSelected());
	}

    final void jCheckBoxImportaCollezioneItemStateChanged(ItemEvent evt) {
        jRadioButtonCollezioneFissa.setEnabled(jCheckBoxImportaCollezione.isSelected());
        jComboBoxCollezioneFissa.setEnabled(jCheckBoxImportaCollezione.isSelected() && jRadioButtonCollezioneFissa.isSelected());
        jRadioButtonCollezioneDaColonna.setEnabled(jCheckBoxImportaCollezione.isSelected());
        jComboBoxColonnaCollezione.setEnabled(jCheckBoxImportaCollezione.isSelected() && jRadioButtonCollezioneDaColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jRadioButtonCollezioneFissaItemStateChanged(ItemEvent evt) {
        jComboBoxCollezioneFissa.setEnabled(jCheckBoxImportaCollezione.isSelected() && jRadioButtonCollezioneFissa.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jRadioButtonCollezioneDaColonnaItemStateChanged(ItemEvent evt) {
        jComboBoxColonnaCollezione.setEnabled(jCheckBoxImportaCollezione.isSelected() && jRadioButtonCollezioneDaColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jComboBoxColonnaCollezioneActionPerformed(ActionEvent evt) {
        aggiornaTitoliColonneAnteprima();
    }

	final void jCheckBoxImportaCambioNumeroTrenoItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaCambioNumeroTreno.setEnabled(jCheckBoxImportaCambioNumeroTreno.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

    final void jComboBoxColonnaCambioNumeroTrenoActionPerformed(java.awt.event.ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

    final void jComboBoxColonnaNumeroTrenoActionPerformed(java.awt.event.ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

    /**
     * The train number column combo follows its radio alone, with no enclosing checkbox.
     */
    final void jRadioButtonNumeroTrenoDaColonnaItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaNumeroTreno.setEnabled(jRadioButtonNumeroTrenoDaColonna.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

    /**
     * The fixed train number field is editable only when the fixed option is chosen.
     */
    final void jRadioButtonNumeroTrenoFissoItemStateChanged(ItemEvent evt) {
		placeHolderNumeroTrenoFisso.setEnabled(jRadioButtonNumeroTrenoFisso.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

    final void jComboBoxColonnaLocalitaActionPerformed(java.awt.event.ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	/**
	 * Rebuilds every catalogue combo for the newly selected code type while keeping the user's
	 * choices. Descriptions depend on the code type, so a choice is carried across by its ID, not
	 * by its text. Nothing happens while no code type is selected.
	 */
	final void jComboBoxTipoCodiceActionPerformed(ActionEvent evt) {
		if (tipoCodiceComboBoxModel.getSelectedItem() != null) {
			/*
			 * devo salvare le selezioni precedenti per poter risettare i valori giusti
			 */
			Integer numCategoria = null;
			IDatiComposizione composizione = null;
			Integer numLinea = null;
			// periodicita
			Integer numServizio = null;
			Integer numCollezione = null;
			if ((mapDescrizioneCategorie != null) && (jComboBoxCategoriaPredefinita.getSelectedItem() != null)) {
				// A null ID here means the selected text is not a key in the current map. That
				// choice is then dropped rather than restored.
				numCategoria = mapDescrizioneCategorie.get((String) jComboBoxCategoriaPredefinita.getSelectedItem());
			}
			if ((mapDescrizioneComposizioni != null) && (jComboBoxComposizioneFissa.getSelectedItem() != null)) {
				composizione = mapDescrizioneComposizioni.get((String) jComboBoxComposizioneFissa.getSelectedItem());
			}
			if ((mapDescrizioneLinee != null) && (jComboBoxLineaFissa.getSelectedItem() != null)) {
				numLinea = mapDescrizioneLinee.get((String) jComboBoxLineaFissa.getSelectedItem());
			}
			// periodicita
			if ((mapDescrizioneServizi != null) && (jComboBoxPeriodicitaFissa.getSelectedItem() != null)) {
				numServizio = mapDescrizioneServizi.get((String) jComboBoxPeriodicitaFissa.getSelectedItem());
			}
			if ((mapDescrizioneCollezioni != null) && (jComboBoxCollezioneFissa.getSelectedItem() != null)) {
				numCollezione = mapDescrizioneCollezioni.get((String) jComboBoxCollezioneFissa.getSelectedItem());
			}
			// From here on the maps are keyed by descriptions for the new code type.
			precalcolaMappe();
			IDatiTipoCodice ic = tipoCodiceComboBoxModel.getSelectedItem();
			if (mapDescrizioneCategorie != null) {
				// After the combo is refilled, it keeps whatever selection the refill left. This
				// stays in place when the saved category has no description for the new code type.
				jComboBoxCategoriaPredefinita.removeAllItems();
				for (String nome : mapDescrizioneCategorie.keySet()) {
					jComboBoxCategoriaPredefinita.addItem(nome);
				}
				if (numCategoria != null) {
					// estraggo la descrizione della categoria per il tipo codice corrente
					String descr = interfacciaOrario.getCataloghi().getCategorieTreno().getCategoria(numCategoria.intValue())
							.getDescrizione(ic);
					if (descr != null) {
						jComboBoxCategoriaPredefinita.setSelectedItem(descr);
					}
				}
			}
			// The colour combo model follows the same code type as the catalogue combos.
			gestoreComboBoxModel.setTipoCodice(ic);
			if (mapDescrizioneComposizioni != null) {
				jComboBoxComposizioneFissa.removeAllItems();
				// The composition map is a HashMap, so these items appear in no particular order.
				// The other combos are filled from case-insensitive TreeMaps and come out sorted.
				for (String nome : mapDescrizioneComposizioni.keySet()) {
					jComboBoxComposizioneFissa.addItem(nome);
				}
				if (composizione != null) {
					// Composition descriptions are looked up on the saved object itself, not
					// through a catalogue lookup by ID.
					jComboBoxComposizioneFissa.setSelectedItem(composizione.getDescrizione(ic));
				}
			}
			if (mapDescrizioneLinee != null) {
				jComboBoxLineaFissa.removeAllItems();
				for (String nome : mapDescrizioneLinee.keySet()) {
					jComboBoxLineaFissa.addItem(nome);
				}
				if (numLinea != null) {
					// estraggo la descrizione della linea per il tipo codice corrente
					DatiLinea linea = mapLinee.get(numLinea);
					String descr = linea.getDescrizione(ic);
					if (descr != null) {
						jComboBoxLineaFissa.setSelectedItem(descr);
					}
				}
			}
			if (mapDescrizioneServizi != null) {
				jComboBoxPeriodicitaFissa.removeAllItems();
				for (String nome : mapDescrizioneServizi.keySet()) {
					jComboBoxPeriodicitaFissa.addItem(nome);
				}
				if (numServizio != null) {
					// estraggo la descrizione della periodicita
					jComboBoxPeriodicitaFissa.setSelectedItem(interfacciaOrario.getServizi().getServizio(numServizio.intValue())
							.getDescrizione());
				}
			}
			// mappa con le collezioni
			if (mapDescrizioneCollezioni != null) {
				jComboBoxCollezioneFissa.removeAllItems();
				for (String nome : mapDescrizioneCollezioni.keySet()) {
					jComboBoxCollezioneFissa.addItem(nome);
				}
				if (numCollezione != null) {
					// estraggo l'oggetto collezione tramite l'id selezionato
					DatiCollezione dati = mapCollezioni.get(numCollezione);
					jComboBoxCollezioneFissa.setSelectedItem(dati.descrizione);
				}
			}
		}
	}

	final void jComboBoxCharsetActionPerformed(ActionEvent evt) {
		aggiornaAnteprima();
	}

	final void jCheckBoxImportaOrarioPubblicatoItemStateChanged(ItemEvent evt) {
		// Each importa check box enables only its own column combo and, where present, its format
		// radio buttons. The preview headers are then refreshed so they show only the columns that
		// will be imported.
		jComboBoxColonnaArrivoPub.setEnabled(jCheckBoxImportaOrarioPubblicato.isSelected());
		jComboBoxColonnaPartenzaPub.setEnabled(jCheckBoxImportaOrarioPubblicato.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaArrivoPubActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaPartenzaPubActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	/**
	 * Intentionally does nothing. The option is presumably read only when the import runs.
	 */
	final void jCheckBoxMatchLineaParzialeItemStateChanged(ItemEvent evt) {
	}

	final void jComboBoxColonnaMinRunningTimeActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaMinRunningTimeItemStateChanged(ItemEvent evt) {
		jRadioButtonMinRunningTimeFormattato.setEnabled(jCheckBoxImportaMinRunningTime.isSelected());
		jRadioButtonMinRunningTimeInSecondi.setEnabled(jCheckBoxImportaMinRunningTime.isSelected());
		jComboBoxColonnaMinRunningTime.setEnabled(jCheckBoxImportaMinRunningTime.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaAddRunningTimeItemStateChanged(ItemEvent evt) {
		jRadioButtonAddRunningTimeFormattato.setEnabled(jCheckBoxImportaAddRunningTime.isSelected());
		jRadioButtonAddRunningTimeInSecondi.setEnabled(jCheckBoxImportaAddRunningTime.isSelected());
		jComboBoxColonnaAddRunningTime.setEnabled(jCheckBoxImportaAddRunningTime.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaPerfRunningTimeItemStateChanged(ItemEvent evt) {
		jRadioButtonPerfRunningTimeFormattato.setEnabled(jCheckBoxImportaPerfRunningTime.isSelected());
		jRadioButtonPerfRunningTimeInSecondi.setEnabled(jCheckBoxImportaPerfRunningTime.isSelected());
		jComboBoxColonnaPerfRunningTime.setEnabled(jCheckBoxImportaPerfRunningTime.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaAddRunningTimeActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaPerfRunningTimeActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaServiceCodeActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaColoreTrenoItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaColoreTreno.setEnabled(jCheckBoxImportaColoreTreno.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaColoreTrenoActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaServiceCodeItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaServiceCode.setEnabled(jCheckBoxImportaServiceCode.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaVelocitaImpostazioneItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaVelocitaImpostazione.setEnabled(jCheckBoxImportaVelocitaImpostazione.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaVelocitaImpostazioneActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	/**
	 * Intentionally does nothing. The option is presumably read only when the import runs.
	 */
	final void jCheckBoxModoRigorosoItemStateChanged(ItemEvent evt) {
	}

	final void jComboBoxColonnaTOCActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxTOCDaColonnaItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaTOC.setEnabled(jCheckBoxTOCDaColonna.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaSuppRunningTimeItemStateChanged(ItemEvent evt) {
		// definisco se abilitare o disabilitare le radio button e il jcombobox per il
		// supp running
		jRadioButtonSuppRunningTimeFormattato.setEnabled(jCheckBoxImportaSuppRunningTime.isSelected());
		jRadioButtonSuppRunningTimeInSecondi.setEnabled(jCheckBoxImportaSuppRunningTime.isSelected());
		jComboBoxColonnaSuppRunningTime.setEnabled(jCheckBoxImportaSuppRunningTime.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaSuppRunningTimeActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaRecStopTimeActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaRecStopTimeItemStateChanged(ItemEvent evt) {
		jRadioButtonRecStopTimeFormattato.setEnabled(jCheckBoxImportaRecStopTime.isSelected());
		jRadioButtonRecStopTimeInSecondi.setEnabled(jCheckBoxImportaRecStopTime.isSelected());
		jComboBoxColonnaRecStopTime.setEnabled(jCheckBoxImportaRecStopTime.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaMinStopTimeItemStateChanged(ItemEvent evt) {
		jRadioButtonMinStopTimeFormattato.setEnabled(jCheckBoxImportaMinStopTime.isSelected());
		jRadioButtonMinStopTimeInSecondi.setEnabled(jCheckBoxImportaMinStopTime.isSelected());
		jComboBoxColonnaMinStopTime.setEnabled(jCheckBoxImportaMinStopTime.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaMinStopTimeActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaStopTypeActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	/**
	 * Does the same work as the item listener below. Running both on one click only repeats an
	 * idempotent enable and refresh.
	 */
	final void jCheckBoxImportaStopTypeActionPerformed(ActionEvent evt) {
		jComboBoxColonnaStopType.setEnabled(jCheckBoxImportaStopType.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaStopTypeItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaStopType.setEnabled(jCheckBoxImportaStopType.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaInterpolazioneActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaInterpolazioneItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaInterpolazione.setEnabled(jCheckBoxImportaInterpolazione.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaSuppStopTimeItemStateChanged(ItemEvent evt) {
		jRadioButtonSuppStopTimeFormattato.setEnabled(jCheckBoxImportaSuppStopTime.isSelected());
		jRadioButtonSuppStopTimeInSecondi.setEnabled(jCheckBoxImportaSuppStopTime.isSelected());
		jComboBoxColonnaSuppStopTime.setEnabled(jCheckBoxImportaSuppStopTime.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaSuppStopTimeActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaVelocitaMassimaItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaVelocitaMassima.setEnabled(jCheckBoxImportaVelocitaMassima.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaVelocitaMassimaActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	/**
	 * Only enables the area combo. The area does not affect the preview headers, so no refresh is
	 * needed.
	 */
	final void jCheckBoxRestringiAreaItemStateChanged(ItemEvent evt) {
		jComboBoxArea.setEnabled(jCheckBoxRestringiArea.isSelected());
	}

	@Override
	public void print() {
	}

	@Override
	public void save() {
	}

	/**
	 * Se i dati vengono modificati durante un'importazione, la annulla e avvisa
	 * l'utente.
	 */
	@Override
	public void dataRefreshed(FiltroTreni f) {
		// Refresh notifications where neither flag is set are ignored entirely: the import is not
		// cancelled and the catalogues are not reloaded.
		if (f.datiComuniModificati || f.infrastrutturaModificata) {
			if (threadImportazionePianificato != null) {
				// The flag is set before the cancel, so it is already true by the time
				// cancellation is handled. This lets that handling tell a cancel caused by a data
				// change apart from a user cancel.
				modificaConcorrente = true;
				annullaTask();
				Dialogs.showMessageWithType(this,
						testi.getString("ImportaPianificatoCSV2.infrastrutturaModificata"),
						testi.getString("ImportaPianificatoCSV2.infrastrutturaModificataTitolo"),
						Dialogs.ERROR_MESSAGE_TYPE);
			}
			// esegue il riaggiornamento dei dati
			riaggiorna();
		}
	}

	@Override
	public void aggiornaBottoneSalva() {
	}

	@Override
	public void close() {
		// Frame bookkeeping runs first, then the window state is saved. dispose comes last because
		// saving reads the placement of a window that still exists.
		super.closeTrenoFrame();
		TimetableFactory.release(this);
		salvaDati();
		dispose();
	}

	private void salvaDati() {
		{
			// Placement is stored under nomeModulo. caricaDati must use the same key, or the saved
			// state will never be restored.
			WindowPlacement.saveWindowState(this, trenoBase.getScenarioData(nomeModulo));
		}
	}

	private void caricaDati() {
		WindowPlacement.restoreWindow(this, trenoBase.getScenarioData(nomeModulo));
	}

	/**
	 * Calcola le mappe descrizione ID per il tipo codice selezionato.
	 */
	private void precalcolaMappe() {
		// Every map except composizioni is rebuilt as a new case-insensitive TreeMap. Two
		// descriptions that differ only in case collapse into one key, and the entry put last
		// wins.
		IDatiTipoCodice ic = tipoCodiceComboBoxModel.getSelectedItem();
		// categorie
		mapDescrizioneCategorie = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (IDatiCategoriaTreno ct : interfacciaOrario.getCataloghi().getCategorieTreno().getElenco()) {
			// Categories with no description for this code type are left out, so they cannot be
			// chosen in the combo.
			if (ct.getDescrizione(ic) != null) {
				mapDescrizioneCategorie.put(ct.getDescrizione(ic), ct.getID());
			}
		}
		// composizioni
		mapDescrizioneComposizioni = new HashMap<>();
		for (IDatiComposizione coco : interfacciaOrario.getCataloghi().getComposizioni().getElenco()) {
			// Unlike categories and lines, compositions are added even when their description is
			// null. A HashMap accepts null as a key, and duplicate descriptions keep only the last
			// composition.
			mapDescrizioneComposizioni.put(coco.getDescrizione(ic), coco);
		}
		// linee
		mapDescrizioneLinee = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		Collection<DatiLinea> linee = mapLinee.values();
		for (DatiLinea linea : linee) {
			// The line maps are built from mapLinee, not from the catalogue, so only lines already
			// loaded there can be chosen.
			Object ser = linea.getDescrizione(ic);
			// una linea puo non avere una descrizione per il tipo codice
			if (ser != null) {
				mapDescrizioneLinee.put((String) ser, linea.getID());
			}
		}
		// collezioni
		mapDescrizioneCollezioni = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		Collection<DatiCollezione> colle = mapCollezioni.values();
		for (DatiCollezione coll : colle) {
			// Collections and areas are keyed by their plain descriptions, which do not change
			// with the code type.
			mapDescrizioneCollezioni.put(coll.descrizione, coll.idCollezione);
		}
		// modello delle aree di simulazione
		mapDescrizioneAree = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		Collection<AreaSimulazione> listaAree = mapAree.values();
		for (AreaSimulazione area : listaAree) {
			mapDescrizioneAree.put(area.descrizione, area.idArea);
		}
		// mappa servizi
		mapDescrizioneServizi = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		// Copying into a case-insensitive TreeMap re-sorts the services by description. Names that
		// differ only in case merge into one entry.
		mapDescrizioneServizi.putAll(interfacciaOrario.getServizi().getMappaDescrizioni());
		// Keeps the colour combo model in step with the maps just built, even when the caller sets
		// it again afterwards.
		gestoreComboBoxModel.setTipoCodice(ic);
	}
    
	/**
	 * Metodo che si occupa di inizializzare il file di log
	 */
	private void inizializzaLog() {
		
		logFile=null;
		//se si e' intenzionati a creare il file di log
		if (this.jCheckBoxLogSuFile.isSelected()) {
			//creo e verifico la sua correttezza
			File f= new File(placeHolderLogFile.getText().trim());
			// An existing file is not tested for writability here; a failure then surfaces only
			// when FileWriter opens it below.
			if (!f.exists()) {
				try {
					f.createNewFile();
					if (!f.canWrite()) {
						Dialogs.showMessageWithType(this,testi.getString("ImportaPianificatoCSV2.fileLogNonCorretto"), testi.getString("ImportaPianificatoCSV2.fileLogNonCorrettoTitolo"),JOptionPane.WARNING_MESSAGE);
						f=null;
					}
				} catch (IOException ioe) {
					Dialogs.showMessageWithType(this,testi.getString("ImportaPianificatoCSV2.fileLogNonCorretto"), testi.getString("ImportaPianificatoCSV2.fileLogNonCorrettoTitolo"),JOptionPane.WARNING_MESSAGE);
					f=null;
				}
			}
			// f is null only after a failed creation, so the import continues without a log file
			// and logWriter stays null.
			if (f != null) {
				// se tutto e' stato creato correttamente
				try {
					// FileWriter truncates an existing log file rather than appending to it.
					FileWriter fileWriter = new FileWriter(f.getAbsoluteFile());
					logWriter=new BufferedWriter(fileWriter);
					logFile=f;
				} catch (IOException ioe) {
					Dialogs.showMessageWithType(this,testi.getString("ImportaPianificatoCSV2.fileLogNonCorretto"), testi.getString("ImportaPianificatoCSV2.fileLogNonCorrettoTitolo"),JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		
		
		//avviso a video inizio operazioni
		log = new ParserLogFrame2();
		// The log window is created even when file logging is off, so later calls to log can rely
		// on it being non-null.
		log.setVisible(true);
	}
		
	@Override
	public void annullaTask() {
		// Setting the flag only stops processing between trains; a train already being parsed
		// finishes first.
		super.annullaTask();
		annullato=true;
	}
	
    /**
     * Importazione dati
     */
    final void carica() {
    	//crea la mappa effettiva localita-archiUscenti effettiva
		this.mapLocalitaArchiUscenti = new HashMap<Integer, Set<DatiArco>>();
		//per ogni arco nel grafo
		for (DatiArco da :interfacciaOrario.getGrafo().getArchi().values()) {
			// se la mappa non contiene la chiave dell'elemento di partenza dell'arco...
			if (!mapLocalitaArchiUscenti.containsKey(da.idLocalitaProvenienza)) {
				//aggiungilo
				mapLocalitaArchiUscenti.put(da.idLocalitaProvenienza, new HashSet<DatiArco>());
			}
			//aggiungi arco a localita in HashSet
			mapLocalitaArchiUscenti.get(da.idLocalitaProvenienza).add(da);
		}

    	boolean importaIniziato=false;
		try {
			//resetta annullato
			annullato=false;
			// The flags are reset on every run, so a cancel or error from a previous import does
			// not affect this one.
			modificaConcorrente=false;
			
			//precalcola array di corrispondenza
			precalcolaMappe();
			
			//se errore in caricamento parametri ritorna
			if (!caricaParametri())
				return;
			
			inizializzaLog();
			azzeraProgresso();
			setInCaricamento(testi.getString("ImportaPianificatoCSV2.importazioneInCorso"));
			setIndeterminate(true);
			// The combo item must be a charset name known to the JVM, or Charset.forName throws an
			// unchecked exception.
			charset=Charset.forName(jComboBoxCharset.getSelectedItem().toString());
			
			// leggi da file CSV
			try {
				importaIniziato=true;
				
				// A name ending in ".gz" is decompressed on the fly; any other name is read as
				// plain text in the chosen charset.
				InputStream s = new FileInputStream(nomeFile);
				//se e' un file gz
				if (nomeFile.endsWith(".gz"))
					s=new GZIPInputStream(s);
				// apri il file modalita stream con charset specificato
				InputStreamReader reader=new InputStreamReader(s,charset);
								
				// Only the first character of the separator is used. For example ";;" gives a ';'
				// delimiter. An empty separator throws StringIndexOutOfBoundsException.
				CSVFormat formato = CSVFormat.RFC4180.withDelimiter(parametri.separatore.charAt(0));
				
			    // Read the CSV file
			    CSVParser parser = new CSVParser(reader,formato);

			    // Get the records in the CSV file
			    List<CSVRecord> records = parser.getRecords();
			    
			    //converti file
			    //se le righe sono in ordine temporale raggruppa le righe per numero di treno
			    if (parametri.righeInOrdineTemporale) {
			    
			    	// In time-ordered mode the rows of a train may be scattered, so all rows are
			    	// grouped by train number first. HashMap order means trains are not processed
			    	// in file order.
			    	Map<String,List<RigaCSVPianificato>> hm = new HashMap<>();
			    	
			    	for (CSVRecord record : records) {
			    		//salta se riga saltata
			    		if (record.getRecordNumber()-1<parametri.skipRighe)
			    			continue;
			    		RigaCSVPianificato c = parseRigaCSV(record);
			    		if (c!=null) {
			    			// Unlike the consecutive branch, a null numeroTreno is not filtered
			    			// out, so such rows are grouped together under the null key.
			    			if (!hm.containsKey(c.numeroTreno))
			    				hm.put(c.numeroTreno, new ArrayList<RigaCSVPianificato>());
			    			hm.get(c.numeroTreno).add(c); 
			    		}
			    	}
			    	
			    	//effettua parsing di ogni treno
			    	for (List<RigaCSVPianificato> treno:hm.values()) {
			    		// se annullato effettua uscita
			    		if (annullato)
							break;
			    		boolean parseResult=parseTreno(treno);
			    		aggiornaProgresso(parseResult);
			    	}
			    	
			    } else { // righe di uno stesso treno consecutive
				    // Consecutive mode assumes all rows of one train are adjacent; a train number
				    // that appears again later after another train starts a separate group and is
				    // parsed as a separate train.
				    String ultimoTreno=null;
				    List<RigaCSVPianificato> treno= null;
				    for (CSVRecord record : records) {
				    	//salta se riga saltata
			    		if (record.getRecordNumber()-1<parametri.skipRighe)
			    			continue;
			    		
			    		RigaCSVPianificato c;
			    		try {
			    			//converti proprieta' riga in oggetto
			    			c = parseRigaCSV(record);
			    		} catch (NumberFormatException nfe) {
			    			//log parser errore di formato
			    			log.logMessage("Unable to parse row due to invalid numeric value: "+nfe.getMessage());
			    			// In consecutive mode one bad numeric value drops only that row. In
			    			// time-ordered mode the same exception is not caught per row and ends
			    			// the import.
			    			continue;
			    		}
			    		//se correttamente inizializzato
			    		if (c!=null) {
			    			// se treno non nullo...
			    			if (c.numeroTreno!=null) {
			    				// se treno differente dall'ultimo
			    	    		if (!c.numeroTreno.equals(ultimoTreno)) {
			    	    			// chiude il precedente
			    	    			ultimoTreno=c.numeroTreno;
			    	    			// se treno non null (dovrebbe essere sempre true meno la prima volta)
			    	    			if (treno!=null) {
				    	    			//effettua parsing del treno
			    	    				if (annullato)
						    				break;
			    	    				boolean parseResult=parseTreno(treno);
			    	    			    aggiornaProgresso(parseResult);
			    	    			}
			    	    			// A train is parsed only when a different number arrives, so
			    	    			// the group being built is still pending here and the last one
			    	    			// is handled after the loop.
			    	    			treno = new ArrayList<>();  // inizializza un nuovo contenitore che diventa il treno
			    	    			treno.add(c); // aggiungi head
			    	    		} else
			    	    			// aggiungi
			    	    			treno.add(c);
			    	    	}
				    	}
				    
					}
				    
				    // The last group never meets a change of number inside the loop, so it is
				    // parsed here; treno stays null when no row was usable.
				    if (treno != null) 
				    	//se non si e' annullato
				    	if (!annullato) {
					    	//effettua ultimo parsing
				    		boolean parseResult=parseTreno(treno);
			    		    aggiornaProgresso(parseResult);
				    	}
				}		
			    
			    
			    //chiudi stream
			    s.close();
				}					
			
			// catch le varie eccezioni possibili
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
			
		} catch (ErroreOperazione erroreModifica) {
			// Setting this flag skips the save-result step in the finally block, because the
			// timetable could not be changed consistently.
			modificaConcorrente=true;
			importaIniziato=false;
			//mostra messaggio errore
			Dialogs.showMessageWithType(this, erroreModifica.getMessage(), "",JOptionPane.WARNING_MESSAGE);
		}
		finally {
			// The finally block runs on every exit, including an early return when caricaParametri
			// fails, so cleanup and unlocking always happen; the log window and writer are closed
			// only if they were created.
			threadImportazionePianificato=null;
			//chiudi finestra log se ce ne e' una
			if (log!=null)
				log.finish();
			
			//chiudi file writer se ce ne e' uno
	        if(logWriter!=null) {
	        	try {
					logWriter.close();
				} catch (IOException ioe) {
				}
				logWriter=null;
	        }
            
			if (!modificaConcorrente) {
				setMessaggio(testi.getString("ImportaPianificatoCSV2.salvataggioInCorso"));
				//mostra risultato salvataggio
				SaveFeedback.showSaveResult(interfacciaOrario,this);
			}
			//sblocca interfaccia
			this.sblocca();
						
			// Only a run that got past parameter loading reaches here with importaIniziato true; a
			// concurrent-modification error resets it, so that case shows only the warning dialog
			// and no completed or cancelled summary.
			if (importaIniziato) { // se importazione effettiva iniziata
				//avvisa utente di importazione completata/annullata
				if (annullato) 
					Dialogs.showMessageWithType(null,MessageFormat.format(testi.getString("ImportaPianificatoCSV2.importazioneAnnullata"),treniSuccess,treniSkipped),testi.getString("ImportaPianificatoCSV2.importazioneAnnullataTitolo"),JOptionPane.QUESTION_MESSAGE);
				else
					Dialogs.showMessageWithType(null,MessageFormat.format(testi.getString("ImportaPianificatoCSV2.importazioneCompletata"),treniSuccess,treniSkipped),testi.getString("ImportaPianificatoCSV2.importazioneCompletataTitolo"),JOptionPane.QUESTION_MESSAGE);
			
			}
		}
	}
	
	/**
	 * Each train counts exactly once, as either success or skipped. The message shows the running
	 * totals, for example 12 imported and 3 skipped.
	 */
	private void aggiornaProgresso(boolean ok) {
		treniSkipped += ok ? 0 : 1;
		treniSuccess += ok ? 1 : 0;
		setMessaggio(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.importazioneInCorsoNumeri"),treniSuccess,treniSkipped));
	}
	
	private void azzeraProgresso() {
		treniSkipped=treniSuccess=0;
	}
	
	/**
	 * A train qualifies when at least two of its rows are at included locations, which gives at
	 * least one movement inside the area. With no set of included locations, every train
	 * qualifies.
	 */
	private boolean circolaAreaInteressante(List<RigaCSVPianificato> treno) {
		//se non ci sono le localita interessanti
		if (parametri.localitaComprese==null)
			return true;
		
		// conta le righe la cui localita' e' nel Set delle localita
		int c = 0;
		// Rows are counted, not distinct locations, so two rows at the same location also reach
		// the threshold.
		for (RigaCSVPianificato rcsvp : treno)
			if (parametri.localitaComprese.contains(rcsvp.idLocalita))
				c++;
		// se contiene almeno 2 elementi
		return (c > 1);
	}

	// trasforma le righe CSV di un treno in percorso, orari e attributi nell'orario
	private boolean parseTreno(List<RigaCSVPianificato> righe) throws ErroreOperazione
	{
		boolean modoRigoroso = jCheckBoxModoRigoroso.isSelected();

		// controllo che il treno passi almeno da una stazione dell'area di interesse
		if(!circolaAreaInteressante(righe))
			return false;

		// numero del treno, preso dalla prima riga
		String numeroTreno = righe.isEmpty() ? null : righe.get(0).numeroTreno;

		// righe con localita' ignote da rimuovere e fermate perse tra due localita' note
		List<Integer> daRimuovere = new ArrayList<>();
		// Indices of unknown-locality rows with a real stop (arrival differs from departure) seen
		// since the last known locality; a warning is logged only once a known locality follows
		// and another came before.
		List<Integer> perdermi = new ArrayList<>();
		Integer ultimaLocalitaNota = null;

		for(int r=0; r<righe.size(); r++)
		{
			if(righe.get(r).idLocalita==null)
			{
				// contiene una sosta?
				if(righe.get(r).oraArrivo!=null && righe.get(r).oraPartenza!=null && !righe.get(r).oraArrivo.equals(righe.get(r).oraPartenza))
					perdermi.add(r);

				daRimuovere.add(r);
			}
			else
			{
				if(!perdermi.isEmpty())
				{
					// avviso di aver perso una fermata
					if(ultimaLocalitaNota!=null)
					{
						for(int p : perdermi)
							addEvent("Lost stop warning: unknown station "+righe.get(p).nomeLocalita+" between "+righe.get(ultimaLocalitaNota).nomeLocalita+" and "+righe.get(r).nomeLocalita+" for stopping train "+righe.get(r).numeroTreno);
					}
				}

				// A known locality resets the pending lost stops, so stops after the last known
				// locality are dropped with no warning.
				ultimaLocalitaNota = r;
				perdermi.clear();
			}
		}

		// cancello dalla fine in poi per non alterare gli indici
		Collections.sort(daRimuovere, Collections.reverseOrder());
		// Indices are sorted in descending order so that each removal leaves the indices still to
		// be removed unchanged; remove(int) removes by position because p unboxes to int.
		for(int p : daRimuovere)
			righe.remove(p);

		if(righe.isEmpty())
		{
			// numeroTreno is null only when the list was empty on entry, so a message without the
			// number is used.
			if(numeroTreno==null)
				addEvent(testi.getString("ImportaPianificatoCSV2.percorsoVuotoTrenoSconosciuto"));
			else
				addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.percorsoVuoto"),numeroTreno));

			return false;
		}

		RigaCSVPianificato primaRiga = righe.get(0);

		// One known locality cannot form a route, so no train is created.
		if(righe.size()==1)
		{
			// solo una localita': non creo un treno di una fermata sola
			addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.percorsoUnaLocalita"), primaRiga.numeroTreno));
			return false;
		}

		// orario di partenza dalla prima stazione
		if(primaRiga.oraPartenza==null)
		{
			addEvent("Error: Missing departure time from origin for train "+primaRiga.numeroTreno);
			return false;
		}

		// orario di arrivo all'ultima stazione
		if(righe.get(righe.size()-1).oraArrivo==null)
		{
			addEvent("Error: Missing arrival time to destination for train "+primaRiga.numeroTreno);
			return false;
		}

		// acquisisco gli orari mancanti nella riga
		for(int r=1; r<righe.size()-1; r++)
		{
			RigaCSVPianificato corrente = righe.get(r);

			// An intermediate row with neither time is only reported, and its times stay null; the
			// loops below skip such rows.
			if(corrente.oraArrivo==null && corrente.oraPartenza==null && !corrente.interpolato)
			{
				addEvent("Missing arrival and departure times for train " + primaRiga.numeroTreno + " at station " + interfacciaOrario.getInfrastruttura().getDescrizioneLocalita(corrente.idLocalita, parametri.idTipoCodice));
			}
			else if(corrente.oraPartenza==null)
				corrente.oraPartenza = corrente.oraArrivo;
			else if(corrente.oraArrivo==null)
				corrente.oraArrivo = corrente.oraPartenza;
		}

		// controllo loop orari di arrivo/partenza
		int giorno = 0;
		// Day rollover pass, with times in seconds. When a time is more than 300 s earlier than
		// the previous departure, it is taken to be past midnight and one day is added. For
		// example, a departure at 86100 (23:55) followed by an arrival at 300 (00:05) makes the
		// arrival 86700. Drops of up to 300 s are kept as they are and are fixed by the clamp pass
		// below.
		int oraOld = righe.get(0).oraPartenza;

		for(int r=1; r<righe.size()-1; r++)
		{
			// controllo loop orario di arrivo
			if(righe.get(r-1).oraPartenza!=null)
				oraOld = righe.get(r-1).oraPartenza;

			if(righe.get(r).oraArrivo!=null && righe.get(r).oraPartenza!=null)
			{
				int arrivo = righe.get(r).oraArrivo + giorno*86400;
				if(arrivo<oraOld && arrivo-oraOld<-300)
					giorno++;

				// The offset is cumulative: once giorno is raised, every later row gets at least
				// that many days added.
				righe.get(r).oraArrivo += giorno*86400;

				// controllo loop orario di partenza
				if(righe.get(r).oraPartenza + giorno*86400<arrivo && righe.get(r).oraPartenza + giorno*86400-arrivo<-300)
					giorno++;

				righe.get(r).oraPartenza += giorno*86400;
			}
		}

		// controllo loop orario di arrivo all'ultima localita'
		int u = righe.size()-2;
		// Finds the last intermediate row that has a departure time; if none has one, the search
		// falls back to the origin, which is known to be non-null.
		while(righe.get(u).oraPartenza==null)
			u--;
		oraOld = righe.get(u).oraPartenza;

		if(righe.get(righe.size()-1).oraArrivo + giorno*86400<oraOld && righe.get(righe.size()-1).oraArrivo + giorno*86400-oraOld<-300)
			giorno++;

		righe.get(righe.size()-1).oraArrivo += giorno*86400;

		// controllo eventuale presenza di treni retrogradi
		for(int z=1; z<righe.size(); z++)
		{
			// Makes times strictly increasing across rows: each arrival is pushed to at least the
			// previous departure plus 1 s, and each departure to no earlier than its own arrival.
			RigaCSVPianificato gt = righe.get(z-1);
			RigaCSVPianificato git = righe.get(z);

			if(gt.oraPartenza!=null && git.oraArrivo!=null && gt.oraPartenza>=git.oraArrivo)
				git.oraArrivo = gt.oraPartenza+1;

			// la partenza non puo' precedere l'arrivo
			if(git.oraPartenza!=null && git.oraArrivo!=null && git.oraPartenza<git.oraArrivo)
				git.oraPartenza = git.oraArrivo;
		}

		// acquisisco i pesi per la definizione dei percorsi locorif
		PathMetric tipoPesi = ((TipoPesiModel)jComboBoxTipoPesi.getSelectedItem()).getTipoPesi();

		// Stays null until the train is created, so the cleanup at the end deletes only a train
		// that this call made.
		TrenoRiferimento idFamiglia = null;
		try
		{
			// controllo l'assenza delle virgole nel numero treno
			if(numeroTreno.lastIndexOf(',') >= 0)
			{
				addEvent("Error: Illegal train number: " + numeroTreno + " contains a comma");
				return false;
			}

			if(numeroTreno.trim().isEmpty())
			{
				addEvent("Error: Illegal train number: it cannot be empty");
				return false;
			}

			// se il numero treno e' gia' definito, gli aggiungo un suffisso #n libero
			if(interfacciaOrario.getTreni().cercaTreno(numeroTreno)!=null)
			{
				// When the number is taken, the first free suffix from #2 upward is used, e.g.
				// 1234 becomes 1234#2 or 1234#3. Number changes in the rows that point to the old
				// number are renamed the same way.
				int q = 2;

				while(interfacciaOrario.getTreni().cercaTreno(numeroTreno+'#'+q) != null)
					q++;

				String nuovoNumeroTreno = numeroTreno+'#'+q;

				addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.trenoEsistente"), numeroTreno, nuovoNumeroTreno));

				for(RigaCSVPianificato rcp : righe)
					if(rcp.cambioNumeroTreno!=null && rcp.cambioNumeroTreno.equals(numeroTreno))
						rcp.cambioNumeroTreno = nuovoNumeroTreno;

				numeroTreno = nuovoNumeroTreno;
			}

			// Maps each CSV row index to the route passage number it ended on. The number-change,
			// composition-change and periodicity steps use it to attach data to the right node, so
			// every row index must get an entry.
			Map<Integer, Integer> aggiornaPassaggio = new HashMap<>();
			LinkedList<DatiPercorsoLocalita> route = new LinkedList<>();

			// stazione di partenza
			RigaCSVPianificato oldRow = primaRiga;

			DatiPercorsoLocalita percorso = new DatiPercorsoLocalita();
			percorso.idBinarioPiazzamento = oldRow.idBinarioPiazzamento;
			percorso.idLocalita = oldRow.idLocalita;
			percorso.oraArrivo = null;
			// Stored times are kept within one day (0..86399). Days added above are dropped here;
			// at intermediate stops they are brought back by the while loops below.
			percorso.oraPartenza = oldRow.oraPartenza%86400;
			percorso.passaggio = 1;
			percorso.tipoPassaggio = TipoPassaggio.PARTENZA;
			percorso.tempoDiSostaMinimo = null;
			percorso.partenzaPubblicata = oldRow.oraPartenzaPub;

			if(oldRow.velocitaImpostazione!=null)
			{
				if(percorso.datiPercorsoArco==null)
					percorso.datiPercorsoArco = new DatiPercorsoArco();

				percorso.datiPercorsoArco.setVelocitaImpostazione(oldRow.velocitaImpostazione);
			}

			if(oldRow.velocitaMassima!=null)
			{
				if(percorso.datiPercorsoArco==null)
					percorso.datiPercorsoArco = new DatiPercorsoArco();

				percorso.datiPercorsoArco.setVelocitaMassima(oldRow.velocitaMassima);
			}

			if(oldRow.perfRunningTime!=null)
			{
				if(percorso.datiPercorsoArco==null)
					percorso.datiPercorsoArco = new DatiPercorsoArco();

				percorso.datiPercorsoArco.tempoPercorrenzaUlteriore = oldRow.perfRunningTime;
			}

			if(oldRow.addRunningTime!=null)
			{
				if(percorso.datiPercorsoArco==null)
					percorso.datiPercorsoArco = new DatiPercorsoArco();

				percorso.datiPercorsoArco.tempoPercorrenzaAddizionale = oldRow.addRunningTime;
			}

			if(oldRow.suppRunningTime!=null)
			{
				if(percorso.datiPercorsoArco==null)
					percorso.datiPercorsoArco = new DatiPercorsoArco();

				percorso.datiPercorsoArco.tempoPercorrenzaSupplementare = oldRow.suppRunningTime;
			}

			if(oldRow.minRunningTime != null)
			{
				if(percorso.datiPercorsoArco == null)
					percorso.datiPercorsoArco=new DatiPercorsoArco();

				// The supplementary running time absorbs the slack to the next arrival. For
				// example, 600 s scheduled, 420 minimum and 60 additional give 600-420-60 = 120
				// added to the supplementary time. The result can be negative if the listed times
				// go beyond the schedule.
				if(righe.get(1).oraArrivo != null)
				{
					int t = righe.get(1).oraArrivo - primaRiga.oraPartenza;
					while(t < 0)
						t += 86400;

					t -= primaRiga.minRunningTime;
					if(percorso.datiPercorsoArco.tempoPercorrenzaAddizionale != null)
						t -= percorso.datiPercorsoArco.tempoPercorrenzaAddizionale;
					if(percorso.datiPercorsoArco.tempoPercorrenzaUlteriore != null)
						t -= percorso.datiPercorsoArco.tempoPercorrenzaUlteriore;
					if(percorso.datiPercorsoArco.tempoPercorrenzaSupplementare != null)
						t -= percorso.datiPercorsoArco.tempoPercorrenzaSupplementare;
					percorso.datiPercorsoArco.tempoPercorrenzaSupplementare = (percorso.datiPercorsoArco.tempoPercorrenzaSupplementare==null ? 0 : percorso.datiPercorsoArco.tempoPercorrenzaSupplementare) + t;
				}
			}

			if(oldRow.serviceCode!=null)
			{
				if(percorso.datiPercorsoArco==null)
					percorso.datiPercorsoArco = new DatiPercorsoArco();

				percorso.datiPercorsoArco.setServiceCode(oldRow.serviceCode);
			}

			route.addLast(percorso);

			aggiornaPassaggio.put(0, 1);

			// ultimo orario valido di riferimento per eventuali controlli sull'inversione temporale
			int q = route.size()-1;
			DatiPercorsoLocalita last = route.get(q);

			while(last.orarioInterpolato)
			{
				q--;
				last = route.get(q);
			}

			for(int i=1; i<righe.size(); i++)
			{
				// stazione da raggiungere
				RigaCSVPianificato newRow = righe.get(i);

				DatiPercorsoLocalita serviamiLocalitaPrecedente = route.getLast();
				// Two consecutive rows at the same locality cannot be routed, so the whole train
				// is rejected.
				if(serviamiLocalitaPrecedente.idLocalita==newRow.idLocalita)
				{
					IDatiTipoCodice tipoCodice = interfacciaOrario.getConfigurazione().getRegistroTipiCodice().getTipoCodice(parametri.idTipoCodice);
					addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.passaggioRipetuto"), numeroTreno, interfacciaOrario.getInfrastruttura().getLocalita().get(newRow.idLocalita).getDescrizione(tipoCodice)));
					return false;
				}

				// pianifico il percorso
				if(umpt.pianificaPercorso(route, newRow.idLocalita, tipoPesi, oldRow.idLinea, modoRigoroso)!=RouteResult.OK)
				{
					IDatiTipoCodice tipoCodice = interfacciaOrario.getConfigurazione().getRegistroTipiCodice().getTipoCodice(parametri.idTipoCodice);
					addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.percorsoTrenoImpossibile"), numeroTreno, interfacciaOrario.getInfrastruttura().getLocalita().get(serviamiLocalitaPrecedente.idLocalita).getDescrizione(tipoCodice), interfacciaOrario.getInfrastruttura().getLocalita().get(newRow.idLocalita).getDescrizione(tipoCodice)));
					return false;
				}

				DatiPercorsoLocalita percorsoLocalita = route.getLast();
				percorsoLocalita.idBinarioPiazzamento = newRow.idBinarioPiazzamento;
				percorsoLocalita.arrivoPubblicato = newRow.oraArrivoPub;
				percorsoLocalita.partenzaPubblicata = newRow.oraPartenzaPub;
				percorsoLocalita.tempoDiSostaMinimo = newRow.minStopTime;
				percorsoLocalita.orarioInterpolato = newRow.interpolato;

				if(newRow.interpolato)
				{
					percorsoLocalita.oraArrivo = null;
					percorsoLocalita.oraPartenza = null;
					percorsoLocalita.tipoPassaggio = TipoPassaggio.TRANSITO;
				}
				else
				{
					// An arrival equal to the reference departure is moved forward by 1 s, and its
					// departure with it, to keep times strictly increasing.
					if(last.oraPartenza != null && last.oraPartenza.equals(newRow.oraArrivo))
					{
						if(newRow.oraArrivo != null)
							percorsoLocalita.oraArrivo = (newRow.oraArrivo+1)%86400;

						if(newRow.oraPartenza != null)
							percorsoLocalita.oraPartenza = (newRow.oraPartenza+1)%86400;

					}
					else
					{
						// partenza e arrivo sono sempre entrambi valorizzati, anche se uno dei due e' mancante
						if(newRow.oraArrivo == null)
							percorsoLocalita.oraArrivo = newRow.oraPartenza%86400;
						else
							percorsoLocalita.oraArrivo = newRow.oraArrivo%86400;

						if(newRow.oraPartenza == null)
							percorsoLocalita.oraPartenza = newRow.oraArrivo%86400;
						else
							percorsoLocalita.oraPartenza = newRow.oraPartenza%86400;
					}

					// tipo di passaggio: se e' specificato lo prendo, altrimenti lo ricavo dagli orari
					// se manca la partenza o l'arrivo il passaggio e' un transito
					if(newRow.oraArrivo != null && newRow.oraPartenza != null)
					{
						// impongo il tipo di passaggio, se specificato
						if(newRow.tipoPassaggio != null)
							percorsoLocalita.tipoPassaggio = newRow.tipoPassaggio;
						else
						{
							if(newRow.oraArrivo.equals(newRow.oraPartenza))
								percorsoLocalita.tipoPassaggio = TipoPassaggio.TRANSITO;
							else
							{
								percorsoLocalita.tipoPassaggio = TipoPassaggio.FERMATA;
								// Dwell is the difference of the times reduced to one day, brought
								// into 0..86399. For example, 86100 to 300 gives -85800, which
								// becomes 600.
								percorsoLocalita.tempoDiSostaMinimo = percorsoLocalita.oraPartenza-percorsoLocalita.oraArrivo;

								while(percorsoLocalita.tempoDiSostaMinimo < 0) // se l'orario va dopo le 24 (passaggio notturno)...
									percorsoLocalita.tempoDiSostaMinimo += 86400;

								percorsoLocalita.tempoDiSostaMinimo %= 86400; // se supero le 24 ore, lo riporto sotto
							}
						}
					}
					else  // tipo di passaggio di default: transito
						percorsoLocalita.tipoPassaggio = TipoPassaggio.TRANSITO;

					percorsoLocalita.tempoDiSostaAddizionale = newRow.recStopTime;
					percorsoLocalita.tempoDiSostaSupplementare = newRow.suppStopTime;

					// controllo che non produca uno snodo del tempo
					while(percorsoLocalita.oraArrivo < last.oraPartenza)
						percorsoLocalita.oraArrivo += 86400;

					while(percorsoLocalita.oraPartenza < percorsoLocalita.oraArrivo)
						percorsoLocalita.oraPartenza += 86400;
				}

				// Recorded before an arc transit is appended, so the row keeps its own node and
				// not the added transit.
				aggiornaPassaggio.put(i, route.getLast().passaggio);

				// l'ultimo passaggio e' sempre un arrivo
				if(i==righe.size()-1)
					percorsoLocalita.tipoPassaggio = TipoPassaggio.ARRIVO;
				else
				{
					// se e' indicato un arco, aggiungo in transito la sua localita' di destinazione
					if(newRow.idArco!=null)
					{
						DatiArco arco = interfacciaOrario.getInfrastruttura().getArchi().get(newRow.idArco);

						// The arc is used only if it starts at the current node. An arc that does
						// not match is ignored silently, and getArchi().get must find
						// newRow.idArco.
						if(arco.idLocalitaProvenienza==route.getLast().idLocalita)
						{
							DatiPercorsoLocalita transito = new DatiPercorsoLocalita();
							transito.idLocalita = arco.idLocalitaDestinazione;
							transito.orarioInterpolato = true;
							transito.tipoPassaggio = TipoPassaggio.TRANSITO;
							transito.passaggio = route.getLast().passaggio+1;

							percorsoLocalita.datiPercorsoArco = new DatiPercorsoArco();
							percorsoLocalita.datiPercorsoArco.idArco = arco.idArco;
							percorsoLocalita.datiPercorsoArco.passaggio = route.getLast().passaggio;
							route.addLast(transito);
						}
					}

					if(newRow.velocitaImpostazione!=null)
					{
						if(percorsoLocalita.datiPercorsoArco==null)
							percorsoLocalita.datiPercorsoArco = new DatiPercorsoArco();

						percorsoLocalita.datiPercorsoArco.setVelocitaImpostazione(newRow.velocitaImpostazione);
					}

					if(newRow.velocitaMassima!=null)
					{
						if(percorsoLocalita.datiPercorsoArco==null)
							percorsoLocalita.datiPercorsoArco = new DatiPercorsoArco();

						percorsoLocalita.datiPercorsoArco.setVelocitaMassima(newRow.velocitaMassima);
					}

					if(newRow.perfRunningTime!=null)
					{
						if(percorsoLocalita.datiPercorsoArco==null)
							percorsoLocalita.datiPercorsoArco = new DatiPercorsoArco();

						percorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore = newRow.perfRunningTime;
					}

					if(newRow.addRunningTime!=null)
					{
						if(percorsoLocalita.datiPercorsoArco==null)
							percorsoLocalita.datiPercorsoArco = new DatiPercorsoArco();

						percorsoLocalita.datiPercorsoArco.tempoPercorrenzaAddizionale = newRow.addRunningTime;
					}

					// Here the slack is added to any supplementary time already set on the arc,
					// not subtracted from it as at the origin; the next row's arrival already
					// includes day offsets.
					if(newRow.minRunningTime != null && newRow.oraPartenza != null)
					{
						if(percorsoLocalita.datiPercorsoArco == null)
							percorsoLocalita.datiPercorsoArco=new DatiPercorsoArco();

						if(righe.get(i + 1).oraArrivo != null)
						{
							int t = righe.get(i + 1).oraArrivo-newRow.oraPartenza;
							while(t < 0)
								t+= 86400;

							t -= newRow.minRunningTime;
							if(percorsoLocalita.datiPercorsoArco.tempoPercorrenzaAddizionale != null)
								t -= percorsoLocalita.datiPercorsoArco.tempoPercorrenzaAddizionale;
							if(percorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore != null)
								t -= percorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore;
							percorsoLocalita.datiPercorsoArco.tempoPercorrenzaSupplementare = (percorsoLocalita.datiPercorsoArco.tempoPercorrenzaSupplementare == null ? 0 : percorsoLocalita.datiPercorsoArco.tempoPercorrenzaSupplementare) + t;
						}
					}

					if(newRow.serviceCode!=null)
					{
						if(percorsoLocalita.datiPercorsoArco==null)
							percorsoLocalita.datiPercorsoArco = new DatiPercorsoArco();

						percorsoLocalita.datiPercorsoArco.setServiceCode(newRow.serviceCode);
					}
				}

				oldRow = newRow;
			}

			// creo il treno solo se il percorso ha piu' di una localita'
			if(route.size()>1)
			{
				// creo il treno
				idFamiglia = interfacciaOrario.getTreni().creaTreno();

				// interpolo l'itinerario locorif
				TravelTimeInterpolator.interpolateRouteTimes(interfacciaOrario, route, true, true);

				// scrivo l'itinerario
				interfacciaOrario.getTreni().sostituisciPercorso(idFamiglia, route);
				interfacciaOrario.getTreni().verificaNumero(idFamiglia, 1, numeroTreno);

				// Number currently in force along the route, used to skip number changes that
				// repeat it.
				String piroga = numeroTreno; // numero treno corrente

				interfacciaOrario.getTreni().impostaCategoria(idFamiglia, primaRiga.idCategoria);
				interfacciaOrario.getTreni().impostaToc(idFamiglia, Integer.valueOf(primaRiga.idToc));

				// imposto la composizione di partenza
				IDatiComposizione composizioneVia = null;
				if(primaRiga.composizione!=null)
				{
					composizioneVia = primaRiga.composizione;
					interfacciaOrario.getTreni().impostaComposizione(idFamiglia, composizioneVia);
				}

				// imposto i cambi di numero treno e i cambi composizione
				for(int r = 0; r<righe.size(); r++)
				{
					RigaCSVPianificato riga = righe.get(r);

					// Unboxing: every row index was put in aggiornaPassaggio above; a missing
					// entry would throw and the train would be deleted.
					int idNodo = aggiornaPassaggio.get(r);

					// cambio di numero treno
					if(riga.cambioNumeroTreno!=null && !riga.cambioNumeroTreno.equals(piroga))
					{
						if(interfacciaOrario.getTreni().cercaTreno(riga.cambioNumeroTreno)!=null)
						{
							int n = 2;

							while(interfacciaOrario.getTreni().cercaTreno(riga.cambioNumeroTreno+'#'+n) != null)
								n++;

							String nuovoNumeroTreno = riga.cambioNumeroTreno+'#'+n;

							addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.trenoEsistente"), riga.cambioNumeroTreno, nuovoNumeroTreno));
							riga.cambioNumeroTreno = nuovoNumeroTreno;
						}

						// aggiorno il proseguimento in itinerario, se non e' un cambio fittizio
						if(!riga.cambioNumeroTreno.equals(piroga))
						{
							interfacciaOrario.getTreni().verificaNumero(idFamiglia, idNodo, riga.cambioNumeroTreno);
							piroga = riga.cambioNumeroTreno;
						}
					}

					// cambio di composizione
					if(riga.composizione!=null && !riga.composizione.equals(composizioneVia))
					{
						// A composition change on a transit (stated, or implied by equal times) is
						// reported and not applied. composizioneVia is updated anyway, so the same
						// composition is not reported twice.
						if( (riga.tipoPassaggio==null && Objects.equals(riga.oraArrivo, riga.oraPartenza)) || riga.tipoPassaggio==TipoPassaggio.TRANSITO)
						{
							// non ammetto cambi di composizione in transito
							addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.cambioComposizioneSuTransito"), numeroTreno, interfacciaOrario.getInfrastruttura().getLocalita().get(riga.idLocalita).getDescrizioneDefault()));
						}
						else
						{
							IDatiTipoDiLocalita tipoDiLocalita = interfacciaOrario.getInfrastruttura().getLocalita().get(riga.idLocalita).getTipo();

							if(!tipoDiLocalita.isStazione() && !tipoDiLocalita.isBivio())
							{
								// non ammetto cambi di composizione fuori stazione o bivio
								addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.cambioComposizioneFuoriStazioneBivio"), numeroTreno, interfacciaOrario.getInfrastruttura().getLocalita().get(riga.idLocalita).getDescrizioneDefault()));
							}
							else
								interfacciaOrario.getTreni().impostaCambioComposizione(idFamiglia, riga.composizione, idNodo);
						}

						// aggiorno la composizione in via
						composizioneVia = riga.composizione;
					}
				}

				// periodicita' del treno
				LinkedList<DatiPeriodicitaTreno> periodicita = new LinkedList<>();
				Integer idPeriodicita = null;

				if(parametri.idPeriodicitaFissa==null)
				{
					if(parametri.colonnaPeriodicita!=null)
					{
						for(int r=0; r<righe.size(); r++)
						{
							RigaCSVPianificato riga = righe.get(r);

							// A new periodicity entry starts only where the value changes from the
							// previous row, so runs of equal values collapse into one entry at
							// their first node.
							if(riga.idPeriodicita!=null && !riga.idPeriodicita.equals(idPeriodicita))
							{
								DatiPeriodicitaTreno dpt = new DatiPeriodicitaTreno(idFamiglia, aggiornaPassaggio.get(r), riga.idPeriodicita);
								idPeriodicita = riga.idPeriodicita;
								periodicita.addLast(dpt);
							}
						}

						if(!periodicita.isEmpty())
							interfacciaOrario.getTreni().impostaPeriodicita(idFamiglia, periodicita);
						else
							interfacciaOrario.getTreni().impostaPeriodicitaPredefinita(idFamiglia);
					}
					else
					{
						interfacciaOrario.getTreni().impostaPeriodicitaPredefinita(idFamiglia);
					}
				}
				else
				{
					if(parametri.idPeriodicitaFissa==null)
						interfacciaOrario.getTreni().impostaPeriodicitaPredefinita(idFamiglia);
					else
					{
						periodicita.addLast(new DatiPeriodicitaTreno(idFamiglia, 1, parametri.idPeriodicitaFissa));
						interfacciaOrario.getTreni().impostaPeriodicita(idFamiglia, periodicita);
					}
				}

				if(primaRiga.idCollezione!=null)
					interfacciaOrario.getTreni().impostaCollezione(idFamiglia, primaRiga.idCollezione);

				if(primaRiga.commento!=null)
					interfacciaOrario.getTreni().impostaNumeroTreno(idFamiglia, primaRiga.commento);

				if(primaRiga.color!=null)
					interfacciaOrario.getTreni().impostaColore(idFamiglia, primaRiga.color);

				return true;
			}
		}
		catch(ErroreOperazione erroreOperazione)
		{
			throw erroreOperazione;
		}
		catch(Exception eccezione)
		{
			// Any other failure falls through to the cleanup and the false return.
			eccezione.printStackTrace();
		}

		// se sono uscito con errore, cancello il treno appena creato
		if(idFamiglia!=null)
		{
				interfacciaOrario.getTreni().eliminaTreno(idFamiglia);
		}

		return false;
	}
                                
    /**
     * Sets every visible text from the resource bundle, so switching language only needs a new
     * bundle and another call. Every key must exist in the bundle, because
     * ResourceBundle.getString throws MissingResourceException for a missing key instead of
     * returning a default. The bundle and all the listed controls must be created before this
     * runs, or the first setText fails with a NullPointerException.
     */
    private void caricaTesti() {
        setTitle(testi.getString("ImportaPianificatoCSV2.titolo"));
        
        jButtonCaricaPianificato.setText(testi.getString("ImportaPianificatoCSV2.carica"));
        jButtonCaricaTemplate.setText(testi.getString("ImportaPianificatoCSV2.caricaTemplate"));
        jButtonSalvaTemplate.setText(testi.getString("ImportaPianificatoCSV2.salvaTemplate"));
        jButtonLogFile.setText(testi.getString("ImportaPianificatoCSV2.selezionaLogFile"));
        
        placeHolderFormatoData.setPlaceholder(testi.getString("ImportaPianificatoCSV2.formatoData"));
        placeHolderFormatoOra.setPlaceholder(testi.getString("ImportaPianificatoCSV2.formatoOra"));
        placeHolderLogFile.setPlaceholder(testi.getString("ImportaPianificatoCSV2.logFile"));
        placeHolderNumeroTrenoFisso.setPlaceholder(testi.getString("ImportaPianificatoCSV2.numeroTrenoFisso"));
        placeHolderSeparatore.setPlaceholder(testi.getString("ImportaPianificatoCSV2.separatore"));
        placeHolderSkipRighe.setPlaceholder(testi.getString("ImportaPianificatoCSV2.skipRighe"));
        
        jRadioButtonArrivoPartenza.setText(testi.getString("ImportaPianificatoCSV2.arrivoPartenza"));
        jRadioButtonArrivoSosta.setText(testi.getString("ImportaPianificatoCSV2.arrivoSosta"));
        jRadioButtonCollezioneFissa.setText(testi.getString("ImportaPianificatoCSV2.collezioneFissa"));
        jRadioButtonCollezioneDaColonna.setText(testi.getString("ImportaPianificatoCSV2.collezioneDaColonna"));
        jRadioButtonComposizioneDaColonna.setText(testi.getString("ImportaPianificatoCSV2.composizioneDaColonna"));
        jRadioButtonComposizioneFissa.setText(testi.getString("ImportaPianificatoCSV2.composizioneFissa"));
        jRadioButtonLineaDaColonna.setText(testi.getString("ImportaPianificatoCSV2.lineaDaColonna"));
        jRadioButtonLineaFissa.setText(testi.getString("ImportaPianificatoCSV2.lineaFissa"));
        jRadioButtonNumeroTrenoDaColonna.setText(testi.getString("ImportaPianificatoCSV2.numeroTrenoDaColonna"));
        jRadioButtonNumeroTrenoFisso.setText(testi.getString("ImportaPianificatoCSV2.numeroTrenoFisso"));
        jRadioButtonPeriodicitaDaColonna.setText(testi.getString("ImportaPianificatoCSV2.periodicitaDaColonna"));
        // The radio button and the column combo box share one tooltip key, so the hint reads the
        // same whichever control the pointer is over.
        jRadioButtonPeriodicitaDaColonna.setToolTipText(testi.getString("ImportaPianificatoCSV2.periodicitaDaColonnaTooltip"));
        jComboBoxColonnaPeriodicita.setToolTipText(testi.getString("ImportaPianificatoCSV2.periodicitaDaColonnaTooltip"));
        jRadioButtonPeriodicitaFissa.setText(testi.getString("ImportaPianificatoCSV2.periodicitaFissa"));
        jLabelSeparatore.setText(testi.getString("ImportaPianificatoCSV2.separatore"));
        jRadioButtonSostaFormattata.setText(testi.getString("ImportaPianificatoCSV2.sostaFormattata"));
        jRadioButtonSostaInSecondi.setText(testi.getString("ImportaPianificatoCSV2.sostaInSecondi"));
        
        jCheckBoxCategoriaDaColonna.setText(testi.getString("ImportaPianificatoCSV2.categoriaDaColonna"));
        jCheckBoxImportaArcoDaNome.setText(testi.getString("ImportaPianificatoCSV2.importaArcoDaNome"));
        jCheckBoxImportaCambioNumeroTreno.setText(testi.getString("ImportaPianificatoCSV2.importaCambioNumero"));
        jCheckBoxImportaCollezione.setText(testi.getString("ImportaPianificatoCSV2.importaCollezione"));
        jCheckBoxImportaCommento.setText(testi.getString("ImportaPianificatoCSV2.importaCommento"));
        jCheckBoxImportaComposizione.setText(testi.getString("ImportaPianificatoCSV2.importaComposizione"));
        jCheckBoxImportaLinea.setText(testi.getString("ImportaPianificatoCSV2.importaLinea"));
        jCheckBoxImportaPeriodicita.setText(testi.getString("ImportaPianificatoCSV2.importaPeriodicita"));
        jCheckBoxImportaPiazzamento.setText(testi.getString("ImportaPianificatoCSV2.importaPiazzamento"));
        jCheckBoxLogSuFile.setText(testi.getString("ImportaPianificatoCSV2.logSuFile"));
        jCheckBoxOrdineTemporale.setText(testi.getString("ImportaPianificatoCSV2.ordineTemporale"));
        jCheckBoxTransitoSuColonna.setText(testi.getString("ImportaPianificatoCSV2.transitoSuColonna"));
        
        jLabelArrivo.setText(testi.getString("ImportaPianificatoCSV2.arrivo"));
        jLabelCategoriaPredefinita.setText(testi.getString("ImportaPianificatoCSV2.categoriaPredefinita"));
        jLabelCharset.setText(testi.getString("ImportaPianificatoCSV2.charset"));
        jLabelFormatoData.setText(testi.getString("ImportaPianificatoCSV2.formatoData"));
        jLabelFormatoOra.setText(testi.getString("ImportaPianificatoCSV2.formatoOra"));
        jLabelLocalita.setText(testi.getString("ImportaPianificatoCSV2.localita"));
        jLabelPartenza.setText(testi.getString("ImportaPianificatoCSV2.partenza"));
        jLabelSkipRighe.setText(testi.getString("ImportaPianificatoCSV2.skipRighe"));
        jLabelSosta.setText(testi.getString("ImportaPianificatoCSV2.sosta"));
        jLabelTransito.setText(testi.getString("ImportaPianificatoCSV2.transito"));
        jLabelTipoCodice.setText(testi.getString("ImportaPianificatoCSV2.tipoCodice"));
        
        jCheckBoxImportaMinRunningTime.setText(testi.getString("ImportaPianificatoCSV2.importaMinRunningTime"));
        jRadioButtonMinRunningTimeFormattato.setText(testi.getString("ImportaPianificatoCSV2.minRunningTimeFormattato"));
        jRadioButtonMinRunningTimeInSecondi.setText(testi.getString("ImportaPianificatoCSV2.minRunningTimeInSecondi"));
        jCheckBoxImportaAddRunningTime.setText(testi.getString("ImportaPianificatoCSV2.importaAddRunningTime"));
        jRadioButtonAddRunningTimeFormattato.setText(testi.getString("ImportaPianificatoCSV2.addRunningTimeFormattato"));
        jRadioButtonAddRunningTimeInSecondi.setText(testi.getString("ImportaPianificatoCSV2.addRunningTimeInSecondi"));
        jCheckBoxImportaPerfRunningTime.setText(testi.getString("ImportaPianificatoCSV2.importaPerfRunningTime"));
        jCheckBoxImportaVelocitaImpostazione.setText(testi.getString("ImportaPianificatoCSV2.importaVelocitaImpostazione"));
        jCheckBoxImportaVelocitaMassima.setText(testi.getString("ImportaPianificatoCSV2.importaVelocitaMassima"));
        jRadioButtonPerfRunningTimeFormattato.setText(testi.getString("ImportaPianificatoCSV2.perfRunningTimeFormattato"));
        jRadioButtonPerfRunningTimeInSecondi.setText(testi.getString("ImportaPianificatoCSV2.perfRunningTimeInSecondi"));
        jCheckBoxImportaSuppRunningTime.setText(testi.getString("ImportaPianificatoCSV2.importaSuppRunningTime"));
        jRadioButtonSuppRunningTimeFormattato.setText(testi.getString("ImportaPianificatoCSV2.suppRunningTimeFormattato"));
        jRadioButtonSuppRunningTimeInSecondi.setText(testi.getString("ImportaPianificatoCSV2.suppRunningTimeInSecondi"));
        
        jCheckBoxImportaOrarioPubblicato.setText(testi.getString("ImportaPianificatoCSV2.importaOrarioPubblicato"));
        jLabelArrivoPub.setText(testi.getString("ImportaPianificatoCSV2.colonnaArrivoPub"));
        jLabelPartenzaPub.setText(testi.getString("ImportaPianificatoCSV2.colonnaPartenzaPub"));
        jCheckBoxImportaInterpolazione.setText(testi.getString("ImportaPianificatoCSV2.importaInterpolazione"));
        
        jCheckBoxImportaStopType.setText(testi.getString("ImportaPianificatoCSV2.importaStopType"));
        jCheckBoxImportaMinStopTime.setText(testi.getString("ImportaPianificatoCSV2.importaMinStopTime"));
        jRadioButtonMinStopTimeFormattato.setText(testi.getString("ImportaPianificatoCSV2.minStopTimeFormattato"));
        jRadioButtonMinStopTimeInSecondi.setText(testi.getString("ImportaPianificatoCSV2.minStopTimeInSecondi"));
        jCheckBoxImportaRecStopTime.setText(testi.getString("ImportaPianificatoCSV2.importaRecStopTime"));
        jRadioButtonRecStopTimeFormattato.setText(testi.getString("ImportaPianificatoCSV2.recStopTimeFormattato"));
        jRadioButtonRecStopTimeInSecondi.setText(testi.getString("ImportaPianificatoCSV2.recStopTimeInSecondi"));
        jCheckBoxImportaSuppStopTime.setText(testi.getString("ImportaPianificatoCSV2.importaSuppStopTime"));
        jRadioButtonSuppStopTimeFormattato.setText(testi.getString("ImportaPianificatoCSV2.recStopTimeFormattato"));
        jRadioButtonSuppStopTimeInSecondi.setText(testi.getString("ImportaPianificatoCSV2.recStopTimeInSecondi"));
 
        // This label takes its text from a key with a different prefix from the rest of this
        // method, so that key has to exist in the same bundle.
        jLabelMaxAutoPasses.setText(testi.getString("ImportaPianificatoDaCSV.maxAutoPass"));
        // The field starts at the planner's default limit, turned into text by the string
        // concatenation. A user edit replaces this value, and calling this method again puts the
        // default back.
        jTextFieldMaxAutoPasses.setText("" + RoutePlanner.defaultMaxLocalities()); 
         
        jCheckBoxImportaServiceCode.setText(testi.getString("ImportaPianificatoCSV2.importaServiceCode"));
        jCheckBoxImportaColoreTreno.setText(testi.getString("ImportaPianificatoCSV2.importaColoreTreno"));
        jLabelTOCPredefinito.setText(testi.getString("ImportaPianificatoCSV2.TOCPredefinito"));
        jCheckBoxTOCDaColonna.setText(testi.getString("ImportaPianificatoCSV2.TOCDaColonna"));
        jCheckBoxRestringiArea.setText(testi.getString("ImportaPianificatoCSV2.RestringiArea"));        
    }
    
    /**
     * Runs each state handler once with a null event, so the controls start out matching the
     * initial selections rather than waiting for the user's first click. Each handler called here
     * must therefore never read its event argument, and must work only from the current state of
     * the controls. Call this after the controls exist and their initial selections are set.
     */
    private void fireEventi() {
        // Calls the item state handlers with no event, to set the initial state of the controls.
        
        jRadioButtonArrivoPartenzaItemStateChanged(null);
        // Where two handlers in this list set the same control, the later call decides its final
        // state, so reordering the calls within a group can change which fields start enabled.
        jCheckBoxTransitoSuColonnaItemStateChanged(null);
        jRadioButtonArrivoSostaItemStateChanged(null);
        
        // Both radio buttons of a pair are replayed, not just the selected one, so each handler
        // only needs to handle its own button and the pair still ends up consistent.
        jRadioButtonNumeroTrenoFissoItemStateChanged(null);
        jRadioButtonNumeroTrenoDaColonnaItemStateChanged(null);
        jCheckBoxImportaCambioNumeroTrenoItemStateChanged(null);
        
        jCheckBoxCategoriaDaColonnaItemStateChanged(null);
        
        // In this group the import checkbox runs before its radio buttons, so the radio handlers
        // see the checkbox's final state when they run.
        jCheckBoxImportaComposizioneItemStateChanged(null);
        jRadioButtonComposizioneFissaItemStateChanged(null);
        jRadioButtonComposizioneDaColonnaItemStateChanged(null);
        
        jCheckBoxImportaCommentoItemStateChanged(null);
        
        jCheckBoxImportaPeriodicitaItemStateChanged(null);
        jRadioButtonPeriodicitaFissaItemStateChanged(null);
        jRadioButtonPeriodicitaDaColonnaItemStateChanged(null);
        
        jCheckBoxImportaPiazzamentoItemStateChanged(null);
        jCheckBoxImportaLineaItemStateChanged(null);
        jRadioButtonLineaFissaItemStateChanged(null);
        jRadioButtonLineaDaColonnaItemStateChanged(null);
        
        jCheckBoxImportaArcoDaNomeItemStateChanged(null);
        
        jCheckBoxLogSuFileItemStateChanged(null);
        
        jCheckBoxImportaCollezioneItemStateChanged(null);
        jRadioButtonCollezioneFissaItemStateChanged(null);
        jRadioButtonCollezioneDaColonnaItemStateChanged(null);
        
        jCheckBoxImportaInterpolazioneItemStateChanged(null);
        
        jCheckBoxImportaMinRunningTimeItemStateChanged(null);
        jCheckBoxImportaSuppRunningTimeItemStateChanged(null);
        jCheckBoxImportaAddRunningTimeItemStateChanged(null);
        jCheckBoxImportaPerfRunningTimeItemStateChanged(null);
        jCheckBoxImportaVelocitaImpostazioneItemStateChanged(null);
        jCheckBoxImportaVelocitaMassimaItemStateChanged(null);
        
        // The column-based TOC choice is replayed on its own, after the running-time and speed
        // options.
        jCheckBoxTOCDaColonnaItemStateChanged(null);
        
        // The stop-time options are replayed last. Any handler earlier in the list that touches
        // these controls is overridden by these calls.
        jCheckBoxImportaMinStopTimeItemStateChanged(null);
        jCheckBoxImportaRecStopTimeItemStateChanged(null);
        jCheckBoxImportaSuppStopTimeItemStateChanged(null);
    }

    /**
     * Reads every dialog control into a new ParametriPianificatoCSV. It returns false after
     * showing a warning when a required choice is missing or a value cannot be parsed, and true
     * when parametri is fully set. Column combos list 1-based numbers and are stored 0-based, e.g.
     * "3" becomes 2. A null column means that field is not imported.
     */
    private boolean caricaParametri() {
        try {
            parametri = new ParametriPianificatoCSV();
            parametri.charset = jComboBoxCharset.getSelectedItem().toString();
            parametri.separatore = placeHolderSeparatore.getText();
            // A null separator stays null. Any other text is unescaped, so "\t" becomes a real
            // tab.
            parametri.separatore = parametri.separatore == null ? null : unescape(parametri.separatore);
            // A blank row count means no rows are skipped. Other text must parse as an integer,
            // otherwise it falls to the catch block.
            parametri.skipRighe = placeHolderSkipRighe.getText().trim().isEmpty() ? 0 : Integer.parseInt(placeHolderSkipRighe.getText());
            IDatiTipoCodice tipoCodiceSelezionato = tipoCodiceComboBoxModel.getSelectedItem();
            // -1 is stored when no code type is selected.
            parametri.idTipoCodice = tipoCodiceSelezionato == null ? -1 : tipoCodiceSelezionato.getID();
            // The time format is mandatory and is checked before TimeFormatter is built from it.
            if (placeHolderFormatoOra.getText().trim().isEmpty()) {
                Dialogs.showMessageWithType(
                        ImportaPianificatoCSV.this, testi.getString("ImportaPianificatoCSV2.formatoOraNonValido"),
                        testi.getString("ImportaPianificatoCSV2.valoriErratiTitolo"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            parametri.formatoDate = new SimpleDateFormat(placeHolderFormatoData.getText());
            parametri.formatoOre = new TimeFormatter(placeHolderFormatoOra.getText());
            parametri.oraArrivoOraPartenza = jRadioButtonArrivoPartenza.isSelected();
            parametri.oraArrivoSosta = jRadioButtonArrivoSosta.isSelected();
            parametri.colonnaOraArrivo = Integer.parseInt((String) jComboBoxColonnaArrivo.getSelectedItem()) - 1;
            // The departure column is only read in arrival/departure mode. In arrival/dwell mode
            // the dwell column is used instead.
            parametri.colonnaOraPartenza = !jRadioButtonArrivoPartenza.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaPartenza.getSelectedItem()) - 1;
            // The transit column applies only in arrival/departure mode with the transit checkbox
            // ticked.
            parametri.colonnaTransito = !jRadioButtonArrivoPartenza.isSelected() || !jCheckBoxTransitoSuColonna.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaTransito.getSelectedItem()) - 1;
            parametri.colonnaSosta = !jRadioButtonArrivoSosta.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaSosta.getSelectedItem()) - 1;
            parametri.sostaFormattata = jRadioButtonSostaFormattata.isSelected();
            parametri.sostaInSecondi = jRadioButtonSostaInSecondi.isSelected();
            parametri.righeInOrdineTemporale = jCheckBoxOrdineTemporale.isSelected();
            // The published-time columns keep whatever default ParametriPianificatoCSV gives them
            // unless the option is ticked. The same holds for the stop-time columns below.
            if (jCheckBoxImportaOrarioPubblicato.isSelected()) {
                parametri.colonnaOraArrivoPub = Integer.parseInt((String) jComboBoxColonnaArrivoPub.getSelectedItem()) - 1;
                parametri.colonnaOraPartenzaPub = Integer.parseInt((String) jComboBoxColonnaPartenzaPub.getSelectedItem()) - 1;
            }
            if (jCheckBoxImportaInterpolazione.isSelected())
                parametri.colonnaInterpolazione = Integer.parseInt((String) jComboBoxColonnaInterpolazione.getSelectedItem()) - 1;
            if (jCheckBoxImportaStopType.isSelected())
                parametri.colonnaStopType = Integer.parseInt((String) jComboBoxColonnaStopType.getSelectedItem()) - 1;
            if (jCheckBoxImportaMinStopTime.isSelected())
                parametri.colonnaMinStopTime = Integer.parseInt((String) jComboBoxColonnaMinStopTime.getSelectedItem()) - 1;
            parametri.minStopTimeInSecondi = jRadioButtonMinStopTimeInSecondi.isSelected();
            if (jCheckBoxImportaRecStopTime.isSelected())
                parametri.colonnaRecStopTime = Integer.parseInt((String) jComboBoxColonnaRecStopTime.getSelectedItem()) - 1;
            if (jCheckBoxImportaSuppStopTime.isSelected())
                parametri.colonnaSuppStopTime = Integer.parseInt((String) jComboBoxColonnaSuppStopTime.getSelectedItem()) - 1;
            parametri.recStopTimeInSecondi = jRadioButtonRecStopTimeInSecondi.isSelected();
            parametri.suppStopTimeInSecondi = jRadioButtonSuppStopTimeInSecondi.isSelected();
            parametri.colonnaLocalita = Integer.parseInt((String) jComboBoxColonnaLocalita.getSelectedItem()) - 1;
            // The fixed train number and the number column are set from two radio buttons, so
            // normally only one of them is non-null.
            parametri.numeroTrenoFisso = jRadioButtonNumeroTrenoFisso.isSelected() ? placeHolderNumeroTrenoFisso.getText().trim() : null;
            parametri.colonnaNumeroTreno = !jRadioButtonNumeroTrenoDaColonna.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaNumeroTreno.getSelectedItem()) - 1;
            parametri.colonnaCambioNumeroTreno = !jCheckBoxImportaCambioNumeroTreno.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaCambioNumeroTreno.getSelectedItem()) - 1;
            parametri.colonnaMinRunningTime = !jCheckBoxImportaMinRunningTime.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaMinRunningTime.getSelectedItem()) - 1;
            parametri.colonnaAddRunningTime = !jCheckBoxImportaAddRunningTime.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaAddRunningTime.getSelectedItem()) - 1;
            parametri.colonnaPerfRunningTime = !jCheckBoxImportaPerfRunningTime.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaPerfRunningTime.getSelectedItem()) - 1;
            parametri.colonnaSuppRunningTime = !jCheckBoxImportaSuppRunningTime.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaSuppRunningTime.getSelectedItem()) - 1;
            parametri.colonnaVelocitaImpostazione = !jCheckBoxImportaVelocitaImpostazione.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaVelocitaImpostazione.getSelectedItem()) - 1;
            parametri.colonnaVelocitaMassima = !jCheckBoxImportaVelocitaMassima.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaVelocitaMassima.getSelectedItem()) - 1;
            parametri.minRunningTimeInSecondi = jRadioButtonMinRunningTimeInSecondi.isSelected();
            parametri.addRunningTimeInSecondi = jRadioButtonAddRunningTimeInSecondi.isSelected();
            parametri.perfRunningTimeInSecondi = jRadioButtonPerfRunningTimeInSecondi.isSelected();
            parametri.suppRunningTimeInSecondi = jRadioButtonSuppRunningTimeInSecondi.isSelected();
            // A default category is mandatory. It is checked before the lookup, which would
            // otherwise fail on a null selection.
            if (jComboBoxCategoriaPredefinita.getSelectedItem() == null) {
                Dialogs.showMessageWithType(
                        ImportaPianificatoCSV.this, testi.getString("ImportaPianificatoCSV2.categoriaPredefinitaVuota"),
                        testi.getString("ImportaPianificatoCSV2.valoriErratiTitolo"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            // The lookup is by the displayed description. An unmatched description leaves the id
            // null.
            parametri.idCategoriaPredefinita = mapDescrizioneCategorie.get(jComboBoxCategoriaPredefinita.getSelectedItem().toString());
            parametri.colonnaCategoria = jCheckBoxCategoriaDaColonna.isSelected() ? Integer.parseInt((String) jComboBoxColonnaCategoria.getSelectedItem()) - 1 : null;
            parametri.idTOCPredefinito = gestoreComboBoxModel.getSelectedId();
            parametri.colonnaTOC = jCheckBoxTOCDaColonna.isSelected() ? Integer.parseInt((String) jComboBoxColonnaTOC.getSelectedItem()) - 1 : null;
            // The fixed composition is read only when composition import is on and the fixed mode
            // is chosen. A null selection in that mode is rejected just below.
            String descrZonaCommercialeF = !jCheckBoxImportaComposizione.isSelected() || !jRadioButtonComposizioneFissa.isSelected() ? null : (String) jComboBoxComposizioneFissa.getSelectedItem();
            if (jCheckBoxImportaComposizione.isSelected() && jRadioButtonComposizioneFissa.isSelected() && descrZonaCommercialeF == null) {
                Dialogs.showMessageWithType(
                        ImportaPianificatoCSV.this, testi.getString("ImportaPianificatoCSV2.composizioneFissaVuota"),
                        testi.getString("ImportaPianificatoCSV2.valoriErratiTitolo"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            if (descrZonaCommercialeF != null)
                parametri.composizioneFissa = mapDescrizioneComposizioni.get(descrZonaCommercialeF);
            parametri.colonnaComposizione = !jCheckBoxImportaComposizione.isSelected() || !jRadioButtonComposizioneDaColonna.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaComposizione.getSelectedItem()) - 1;
            // The same rule applies to the fixed periodicity, which is resolved through
            // mapDescrizioneServizi.
            String descrServizioF = !jCheckBoxImportaPeriodicita.isSelected() || !jRadioButtonPeriodicitaFissa.isSelected() ? null : (String) jComboBoxPeriodicitaFissa.getSelectedItem();
            if (jCheckBoxImportaPeriodicita.isSelected() && jRadioButtonPeriodicitaFissa.isSelected() && descrServizioF == null) {
                Dialogs.showMessageWithType(
                        ImportaPianificatoCSV.this, testi.getString("ImportaPianificatoCSV2.periodicitaFissaVuota"),
                        testi.getString("ImportaPianificatoCSV2.valoriErratiTitolo"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            if (descrServizioF != null)
                parametri.idPeriodicitaFissa = mapDescrizioneServizi.get(descrServizioF);
            parametri.colonnaPeriodicita = !jCheckBoxImportaPeriodicita.isSelected() || !jRadioButtonPeriodicitaDaColonna.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaPeriodicita.getSelectedItem()) - 1;
            parametri.colonnaPiazzamenti = !jCheckBoxImportaPiazzamento.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaPiazzamento.getSelectedItem()) - 1;
            // This check must run before idLineaFissa is computed, because that lookup calls
            // toString on the selection.
            if (jCheckBoxImportaLinea.isSelected() && jRadioButtonLineaFissa.isSelected() && jComboBoxLineaFissa.getSelectedItem() == null) {
                Dialogs.showMessageWithType(
                        ImportaPianificatoCSV.this, testi.getString("ImportaPianificatoCSV2.lineaFissaVuota"),
                        testi.getString("ImportaPianificatoCSV2.valoriErratiTitolo"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            parametri.idLineaFissa = !jCheckBoxImportaLinea.isSelected() || !jRadioButtonLineaFissa.isSelected() ?
                    null : mapDescrizioneLinee.get(jComboBoxLineaFissa.getSelectedItem().toString());
            parametri.colonnaLinea = !jCheckBoxImportaLinea.isSelected() || !jRadioButtonLineaDaColonna.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaLinea.getSelectedItem()) - 1;
            parametri.matchLineaParziale = jCheckBoxMatchLineaParziale.isSelected();
            parametri.idCollezioneFissa = !jCheckBoxImportaCollezione.isSelected() || !jRadioButtonCollezioneFissa.isSelected() ?
                    null : mapDescrizioneCollezioni.get((String) jComboBoxCollezioneFissa.getSelectedItem());
            parametri.colonnaCollezione = !jCheckBoxImportaCollezione.isSelected() || !jRadioButtonCollezioneDaColonna.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaCollezione.getSelectedItem()) - 1;
            // This check runs after the lookup because a fixed collection can be selected yet have
            // no id in mapDescrizioneCollezioni. Either case shows the unknown-collection warning.
            if (jCheckBoxImportaCollezione.isSelected() && jRadioButtonCollezioneFissa.isSelected() && parametri.idCollezioneFissa == null) {
                Dialogs.showMessageWithType(
                        ImportaPianificatoCSV.this, MessageFormat.format(testi.getString("ImportaPianificatoCSV2.collezioneSconosciuta"), jComboBoxCollezioneFissa.getSelectedItem()),
                        testi.getString("ImportaPianificatoCSV2.valoriErratiTitolo"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            parametri.colonnaArco = !jCheckBoxImportaArcoDaNome.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaArco.getSelectedItem()) - 1;
            parametri.colonnaCommento = !jCheckBoxImportaCommento.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaCommento.getSelectedItem()) - 1;
            parametri.colonnaServiceCode = !jCheckBoxImportaServiceCode.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaServiceCode.getSelectedItem()) - 1;
            parametri.colonnaColore = !jCheckBoxImportaColoreTreno.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaColoreTreno.getSelectedItem()) - 1;
            // Without the restrict option, or without a selected area, no location filter is
            // applied.
            if (!jCheckBoxRestringiArea.isSelected() || jComboBoxArea.getSelectedItem() == null) parametri.localitaComprese = null;
            else {
                String descrizioneArea = jComboBoxArea.getSelectedItem().toString();
                // The areas of the current scenario are loaded from the database, and the first
                // one whose description matches is used. If none matches, localitaComprese keeps
                // its default value.
                for (AreaSimulazione area : new DBConnector(
                        trenoBase.trenoMain.connection, trenoBase.scenario.idScenario).mapAreeSimulazione().values()) {
                    if (area.descrizione.equals(descrizioneArea)) {
                        // The area's locations are copied into a new set, so the import does not
                        // share the area's own collection.
                        parametri.localitaComprese = new HashSet<>(area.localitaComprese);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Dialogs.showMessageWithType(
                    ImportaPianificatoCSV.this, testi.getString("ImportaPianificatoCSV2.valoriErrati"),
                    testi.getString("ImportaPianificatoCSV2.valoriErratiTitolo"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    public String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i ++) {
            char c = s.charAt(i);
            if (c == '\\') {
                // A backslash at the very end has nothing after it, so it is read as an escaped
                // backslash and a single '\' is emitted.
                char nextChar = (i == s.length() - 1) ? '\\' : s.charAt(i + 1);
                // Octal escape: the first digit is taken here and up to two more are read
                // greedily. Example: "\101" gives 65, which is 'A', and "\0" gives the NUL
                // character.
                if (nextChar >= '0' && nextChar <= '7') {
                    String numCode = "" + nextChar;
                    i ++;
                    // Each further digit is read only while another character exists and falls in
                    // '0'..'7', so the escape stops at the end of the string or at the first
                    // non-octal character.
                    if ((i < s.length() - 1) && s.charAt(i + 1) >= '0' && s.charAt(i + 1) <= '7') {
                        numCode += s.charAt(i + 1);
                        i ++;
                        if ((i < s.length() - 1) && s.charAt(i + 1) >= '0' && s.charAt(i + 1) <= '7') {
                            numCode += s.charAt(i + 1);
                            i ++;
                        }
                    }
                    // A three-digit code reaches at most 0777 (511), which still fits in one char.
                    sb.append((char) Integer.parseInt(numCode, 8));
                    // The index already points at the last octal digit, so skip the generic
                    // advance and append below.
                    continue;
                }
                switch (nextChar) {
                    case 't': c = '\t'; break;
                    case 'b': c = '\b'; break;
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 'f': c = '\f'; break;
                    case '\'': c = '\''; break;
                    case '\"': c = '\"'; break;
                    case '\\': c = '\\'; break;
                    case 'u': // unicode
                        if (i >= s.length() - 5) {
                            c = 'u';
                            break;
                        }
                        // A non-hex digit throws NumberFormatException. Inside caricaParametri
                        // this becomes the generic invalid-values warning.
                        int code = Integer.parseInt(
                                "" + s.charAt(i + 2) + s.charAt(i + 3) + s.charAt(i + 4) + s.charAt(i + 5), 16);
                        sb.append(Character.toChars(code));
                        // This skips the 'u' and the four hex digits. The loop increment then
                        // moves past the last of them.
                        i += 5;
                        continue;
                }
                // This skips the character after the backslash, which has been consumed as part of
                // the escape.
                i ++;
            }
            sb.append(c);
        }
        return sb.toString();
    }
	
	
	////////////////////////////////////////////
	///////////////AGGIORNAMENTO DATI///////////
	//////////////////////////////////////////		
	private void aggiornaCollezioni() {
		// Sorted ignoring case, so descriptions differing only in case collapse into one combo box
		// entry.
		TreeSet<String> collezioniOrdinate = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for(int idCollezione : interfacciaOrario.getGestoreCollezioni().getIdCollezioni())
			collezioniOrdinate.add(interfacciaOrario.getGestoreCollezioni().getDescrizioneCollezione(idCollezione));
		
		// The combo box is cleared first so repeated refreshes don't accumulate duplicate entries.
		jComboBoxCollezioneFissa.removeAllItems();
		for(String descrizioneCollezione : collezioniOrdinate)
			jComboBoxCollezioneFissa.addItem(descrizioneCollezione);
	}
	
	
	
	//////////////////////////////////////////
	////////////////IMPORTAZIONE//////////////
	/////////////////////////////////////////
	private RigaCSVPianificato parseRigaCSV(CSVRecord riga){
		
		RigaCSVPianificato rigaImportata = new RigaCSVPianificato();
		
		String[] colonne = new String[riga.size()];
		for (int i=0;i<riga.size();++i)
			colonne[i] = riga.get(i);
		
		rigaImportata.numeroTreno = ricavaNumeroTreno(colonne);
		// The location column is read without a bounds check, unlike ricavaIdLocalita, so a row
		// shorter than colonnaLocalita throws here.
		rigaImportata.nomeLocalita = colonne[parametri.colonnaLocalita].trim();
		rigaImportata.idLocalita = ricavaIdLocalita(colonne);
		rigaImportata.cambioNumeroTreno = ricavaCambioNumeroTreno(colonne);
		rigaImportata.oraArrivo = ricavaOraArrivo(colonne);
		rigaImportata.oraPartenza = ricavaOraPartenza(colonne);
		rigaImportata.idCategoria = ricavaIdCategoria(colonne);
		rigaImportata.idPeriodicita = ricavaIdPeriodicita(colonne);
		
		// Platform, line and arc depend on the location, so they are resolved only when the
		// location name was found.
		if(rigaImportata.idLocalita != null){		
			rigaImportata.idBinarioPiazzamento = ricavaIdPiazzamento(colonne, rigaImportata.idLocalita);
			rigaImportata.idLinea = ricavaIdLinea(colonne, rigaImportata.idLocalita);
			rigaImportata.idArco = ricavaIdArco(colonne, rigaImportata.idLocalita);
		}
		
		rigaImportata.commento = ricavaCommento(colonne);
		rigaImportata.composizione = ricavaComposizione(colonne);
		rigaImportata.idCollezione = ricavaIdCollezione(colonne);
		rigaImportata.minRunningTime = ricavaMinRunningTime(colonne);
		rigaImportata.addRunningTime = ricavaAddRunningTime(colonne);
		rigaImportata.perfRunningTime = ricavaPerfRunningTime(colonne);
		rigaImportata.suppRunningTime = ricavaSuppRunningTime(colonne);
		rigaImportata.velocitaImpostazione = ricavaVelocitaImpostazione(colonne);
		rigaImportata.velocitaMassima = ricavaVelocitaMassima(colonne);
		rigaImportata.oraArrivoPub = ricavaOraArrivoPub(colonne);
		rigaImportata.oraPartenzaPub = ricavaOraPartenzaPub(colonne);
		rigaImportata.interpolato = ricavaInterpolazione(colonne);
		
		// Interpolated rows keep their publication and running times but drop the planned arrival
		// and departure, so the times must be read before this and cleared afterwards.
		if(rigaImportata.interpolato){
			rigaImportata.oraArrivo=null;
			rigaImportata.oraPartenza=null;
		}
		
		rigaImportata.tipoPassaggio = ricavaStopType(colonne);
		rigaImportata.minStopTime = ricavaMinStopTime(colonne);
		rigaImportata.recStopTime = ricavaRecStopTime(colonne);
		rigaImportata.suppStopTime = ricavaSuppStopTime(colonne);
		rigaImportata.serviceCode = ricavaServiceCode(colonne);
		rigaImportata.color = ricavaColoreTreno(colonne);
		rigaImportata.idToc = ricavaIdToc(colonne);
		
		return rigaImportata;
	}
	
	/**
	 * Missing or blank cells mean not interpolated; any text other than "true", ignoring case,
	 * also gives false.
	 */
	private boolean ricavaInterpolazione(String[] colonne){
		if(parametri.colonnaInterpolazione==null || parametri.colonnaInterpolazione >= colonne.length)
			return false;
		else if (colonne[parametri.colonnaInterpolazione].trim().isEmpty())
			return false;
		else
			return Boolean.parseBoolean(colonne[parametri.colonnaInterpolazione].trim());
	}
	
	/**
	 * Unknown stop types are reported and treated as absent rather than failing the row.
	 */
	private TipoPassaggio ricavaStopType(String[] colonne){
		if(parametri.colonnaStopType==null || parametri.colonnaStopType >= colonne.length)
			return null;
		else {
			String tipoPassaggioDescrizione = colonne[parametri.colonnaStopType].trim();
			if(tipoPassaggioDescrizione.isEmpty())
				return null;
			else {
				try {
					return TipoPassaggio.fromCSV(tipoPassaggioDescrizione);
				} catch (IllegalArgumentException e){
					addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.stopTypeSconosciuto"), tipoPassaggioDescrizione));
					return null;
				}
			}
		}
	}	

	private Integer ricavaMinStopTime(String[] colonne){
		if(parametri.colonnaMinStopTime==null || parametri.colonnaMinStopTime >= colonne.length)
			return null;
		else {
			// The value is not trimmed, so surrounding spaces make Integer.parseInt throw
			// NumberFormatException, which is not caught; the same holds for all the time and
			// speed columns read this way.
			String minStopTimeCSV = colonne[parametri.colonnaMinStopTime];
			if(minStopTimeCSV == null || minStopTimeCSV.isEmpty())
				return null;
			else {
				// Either a plain count of seconds or a value in the configured hour format, chosen
				// per column by the parameters.
				if (parametri.minStopTimeInSecondi)
					return Integer.parseInt(minStopTimeCSV);
				else 
					return ricavaOra(minStopTimeCSV);
			}
		}
	}
	
	private Integer ricavaRecStopTime(String[] colonne){
		if(parametri.colonnaRecStopTime==null || parametri.colonnaRecStopTime >= colonne.length)
			return null;
		else {
			String recStopTimeCSV = colonne[parametri.colonnaRecStopTime];
			if(recStopTimeCSV == null || recStopTimeCSV.isEmpty())
				return null;
			else {
				if (parametri.recStopTimeInSecondi)
					return Integer.parseInt(recStopTimeCSV);
				else
					return ricavaOra(recStopTimeCSV);
			}
		}
	}
	
	private Integer ricavaSuppStopTime(String[] colonne){
		if(parametri.colonnaSuppStopTime==null || parametri.colonnaSuppStopTime >= colonne.length)
			return null;
		else {
			String suppStopTimeCSV = colonne[parametri.colonnaSuppStopTime];
			if(suppStopTimeCSV == null || suppStopTimeCSV.isEmpty())
				return null;
			else {
				if (parametri.suppStopTimeInSecondi)
					return Integer.parseInt(suppStopTimeCSV);
				else
					return ricavaOra(suppStopTimeCSV);
			}
		}
	}	
	
	/**
	 * A fixed periodicity overrides the column; the column value is looked up untrimmed and
	 * exactly, so an unknown or padded value gives null without an event.
	 */
	private Integer ricavaIdPeriodicita(String[] colonne){
		if(parametri.idPeriodicitaFissa != null)
			return parametri.idPeriodicitaFissa;
		else {
			if(parametri.colonnaPeriodicita != null){
				if(colonne.length > parametri.colonnaPeriodicita)
					return mapDescrizioneServizi.get(colonne[parametri.colonnaPeriodicita]);
				else 
					return null;
			} else 
				return null;
		}
	}
	
	/**
	 * A fixed composition overrides the column; an unknown code is reported and yields null.
	 */
	private IDatiComposizione ricavaComposizione(String[] colonne){
		if(parametri.composizioneFissa != null)
			return parametri.composizioneFissa;
		else {
			if(parametri.colonnaComposizione == null || parametri.colonnaComposizione >= colonne.length)
				return null;
			else if (colonne[parametri.colonnaComposizione].trim().isEmpty())
				return null;
			else{
				String codiceComposizione = colonne[parametri.colonnaComposizione].trim();
				IDatiComposizione composizione = mapDescrizioneComposizioni.getOrDefault(codiceComposizione, null);
				if(composizione == null)
					addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.composizioneSconosciuta"), codiceComposizione));
				return composizione;
			}
		}
	}
	
	/**
	 * A fixed line overrides the column and the matching below.
	 */
	private Integer ricavaIdLinea(String[] colonne, int idLocalita){
		if (parametri.idLineaFissa != null)
			return parametri.idLineaFissa;
		else{		
			if(parametri.colonnaLinea == null || parametri.colonnaLinea >= colonne.length)
				return null;
			else {
				String descrizioneCodiceLinea = colonne[parametri.colonnaLinea].trim();
				if (descrizioneCodiceLinea.isEmpty())
					return null;
				else {
					Integer idLinea = mapDescrizioneLinee.get(descrizioneCodiceLinea);
					
					// A code not found among the known line descriptions is looked up instead
					// among the lines of the arcs leaving the location, in order: exact, exact
					// ignoring case, then the partial rules.
					if (idLinea==null){
						Set<DatiArco> archiUscenti = mapLocalitaArchiUscenti.get(idLocalita);
						
						// With no outgoing arcs for the location there is nothing to match
						// against, so null is returned.
						if(archiUscenti == null)
							return idLinea;
						
						// Each pass tries every match rule on the remaining code, then drops its
						// first character and retries, so "XL12" is tried as "XL12", "L12", "12",
						// "2"; an empty remainder ends the loop and null is returned.
						while(!descrizioneCodiceLinea.isEmpty()){
							//Corrispondenza esatta
							for(DatiArco arco : archiUscenti){
								if (arco.idLinea == null)
									continue;
								
								// Assumes every non-null arco.idLinea has an entry in mapLinee; a
								// missing one throws NullPointerException here.
								DatiLinea linea = mapLinee.get(arco.idLinea);
								if(linea.mappaDescrizioni.containsKey(parametri.idTipoCodice) && linea.mappaDescrizioni.get(parametri.idTipoCodice).equals(descrizioneCodiceLinea)) 
									return arco.idLinea;
							}							
							
							//Corrispondenza esatta - Case Insensitive
							for(DatiArco arco : archiUscenti){
								if (arco.idLinea == null)
									continue;
								
								DatiLinea linea = mapLinee.get(arco.idLinea);
								if(linea.mappaDescrizioni.containsKey(parametri.idTipoCodice) && linea.mappaDescrizioni.get(parametri.idTipoCodice).equalsIgnoreCase(descrizioneCodiceLinea)) 
									return arco.idLinea;
							}
                            
							//Se non e' abilitato il matching parziale, esci subito
							if(!parametri.matchLineaParziale)
                                return idLinea;
                            
							//Prefisso + separatore non alfanumerico
							for(DatiArco arco : archiUscenti){
								if (arco.idLinea == null)
									continue;
								
								DatiLinea linea = mapLinee.get(arco.idLinea);
								// The line code is placed into the pattern as is, so any regex
								// metacharacter in the CSV value changes the match; the pattern
								// requires a non-alphanumeric character right after the prefix, so
								// "L1" matches "L1-Nord" but not "L12".
								if(linea.mappaDescrizioni.containsKey(parametri.idTipoCodice) && linea.mappaDescrizioni.get(parametri.idTipoCodice).matches("^"+descrizioneCodiceLinea+"[^a-zA-Z0-9].*$")) 
									return arco.idLinea;
							}							
							
							//Prefisso + separatore non alfanumerico - Case Insensitive
							for(DatiArco arco : archiUscenti){
								if (arco.idLinea == null)
									continue;
								
								DatiLinea linea = mapLinee.get(arco.idLinea);
								// Both sides are lowercased so the prefix rule ignores case; only
								// ASCII letters and digits count as alphanumeric for the separator
								// test.
								if(linea.mappaDescrizioni.containsKey(parametri.idTipoCodice) && linea.mappaDescrizioni.get(parametri.idTipoCodice).toLowerCase().matches("^"+descrizioneCodiceLinea.toLowerCase()+"[^a-zA-Z0-9].*$")) 
									return arco.idLinea;
							}

							
							//Contenuta nelle varianti della descrizione dell'arco separate da cancelletto (esclusa l'ultima)
							for(DatiArco arco : archiUscenti){
								if (arco.idLinea == null || !arco.mappaDescrizioni.containsKey(parametri.idTipoCodice))
									continue;

								String descrizioneArco = arco.mappaDescrizioni.get(parametri.idTipoCodice);
								if (descrizioneArco.contains("#")){
									String[] descrizioneSplittata = descrizioneArco.split("#");
									// The last segment after the final '#' is left out on purpose,
									// so in "A#B#C" only "A" and "B" can match.
									for(int i=0;i<descrizioneSplittata.length-1;++i){
										if(descrizioneCodiceLinea.equalsIgnoreCase(descrizioneSplittata[i]))
											return arco.idLinea;
									}
								}
							}							
							
							//Preferenziale: parte dopo il + nella descrizione dell'arco
							for(DatiArco arco : archiUscenti){
								if (arco.idLinea == null || !arco.mappaDescrizioni.containsKey(parametri.idTipoCodice))
									continue;

								String descrizioneArco = arco.mappaDescrizioni.get(parametri.idTipoCodice);
								// Only the text between the first and second '+' is compared; a
								// description ending in "+" yields no segment at index 1 and
								// throws ArrayIndexOutOfBoundsException.
								if (descrizioneArco.contains("+") && descrizioneCodiceLinea.equalsIgnoreCase(descrizioneArco.split("\\+")[1].trim()))
									return arco.idLinea;
							}

							//Riprovo togliendo il primo carattere
							descrizioneCodiceLinea = descrizioneCodiceLinea.substring(1);
						}							
						
					}
					
					return idLinea;
				}
			}
		}
	}
	
	private Integer ricavaIdCollezione(String[] colonne){
		if(parametri.idCollezioneFissa != null)
			return parametri.idCollezioneFissa;
		else {
			if(parametri.colonnaCollezione == null || parametri.colonnaCollezione >= colonne.length)
				return null;
			else if (colonne[parametri.colonnaCollezione].trim().isEmpty())
				return null;
			else {
				String descrizioneCodiceCollezione = colonne[parametri.colonnaCollezione].trim();
				Integer idCollezione = mapDescrizioneCollezioni.getOrDefault(descrizioneCodiceCollezione, null);
				if(idCollezione == null)
					addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.collezioneSconosciuta"), descrizioneCodiceCollezione));
				return idCollezione;
			}
		}
	}
	
	private String ricavaCommento(String[] colonne){
		if(parametri.colonnaCommento == null || parametri.colonnaCommento >= colonne.length)
			return null;
		else if (colonne[parametri.colonnaCommento].trim().isEmpty())
			return null;
		else
			return colonne[parametri.colonnaCommento].trim();
	}
	
	/**
	 * The location column has no null check, so colonnaLocalita must always be set.
	 */
	private Integer ricavaIdLocalita(String[] colonne){
		//controllo che esista almeno la colonna della localita'
		if (parametri.colonnaLocalita >= colonne.length)
			return null;
		else { 
			String descrizioneCodiceLocalita = colonne[parametri.colonnaLocalita].trim();
			Integer idLocalita = getIDLocalitaDaNome(descrizioneCodiceLocalita);
			if(idLocalita == null)
				addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.localitaSconosciuta"), descrizioneCodiceLocalita));
			return idLocalita;
		}
	}
	
	/**
	 * Always returns a category: the predefined one when the column is absent, blank or unknown.
	 */
	private int ricavaIdCategoria(String[] colonne){	
		if(parametri.colonnaCategoria == null || parametri.colonnaCategoria >= colonne.length)
			return parametri.idCategoriaPredefinita;
		else {
			String descrizioneCodiceCategoria = colonne[parametri.colonnaCategoria].trim();
			if(descrizioneCodiceCategoria.isEmpty())
				return parametri.idCategoriaPredefinita;
			
			//controllo che la categoria esista
			if (!mapDescrizioneCategorie.containsKey(descrizioneCodiceCategoria)){
				addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.categoriaSconosciuta"), descrizioneCodiceCategoria));
				return parametri.idCategoriaPredefinita;
			} else 
				return mapDescrizioneCategorie.get(descrizioneCodiceCategoria);
		}
	}
	
	/**
	 * Always returns a TOC id; codes are looked up using the code type currently selected in the
	 * combo box, not parametri.idTipoCodice.
	 */
	private int ricavaIdToc(String[] colonne){
		if(parametri.colonnaTOC == null || parametri.colonnaTOC >= colonne.length)
			return parametri.idTOCPredefinito;
		else {
			String codiceToc = colonne[parametri.colonnaTOC].trim();
			if(codiceToc.isEmpty())
				return parametri.idTOCPredefinito;
			else{
				DescrizioneColorata descrizioneToc = interfacciaOrario.getAnagrafiche().getGestoreToc().findByCodiceDescrizione(tipoCodiceComboBoxModel.getSelectedItem(), codiceToc);
				if(descrizioneToc == null){
					addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.tocSconosciuto"), codiceToc));
					return parametri.idTOCPredefinito;
				} else
					return descrizioneToc.getID();
			}
		}
	}
	
	/**
	 * Only platforms of the given location are considered, matched exactly on the configured code
	 * type; no match is reported with the location's description.
	 */
	private Integer ricavaIdPiazzamento(String[] colonne, Integer idLocalita){
		if(parametri.colonnaPiazzamenti == null)
			return null;
		else if(parametri.colonnaPiazzamenti >= colonne.length)
			return null;
		else {
			if(colonne[parametri.colonnaPiazzamenti].trim().isEmpty())
				return null;
			else {			
				Map<Integer, DatiBinario> binariLocalita = interfacciaOrario.getInfrastruttura().getBinariLocalita(idLocalita);
				String descrizioneCodiceBinario = colonne[parametri.colonnaPiazzamenti].trim();				
				
				//controllo che il binario faccia parte della localita'
				if(binariLocalita != null){
					for(DatiBinario binario : binariLocalita.values()){
						if(descrizioneCodiceBinario.equals(binario.mappaDescrizioniBinario.getOrDefault(parametri.idTipoCodice, null)))
							return binario.idBinario;
					}
				}
				
				addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.binarioSconosciuto"), interfacciaOrario.getInfrastruttura().getDescrizioneLocalita(idLocalita, parametri.idTipoCodice), descrizioneCodiceBinario));
				return null;			
			}
		}
	}
	
	/**
	 * A fixed train number overrides the column; unlike other text fields, a blank cell gives an
	 * empty string, not null.
	 */
	private String ricavaNumeroTreno(String[] colonne){
		if(parametri.numeroTrenoFisso != null)
			return parametri.numeroTrenoFisso;
		else { 
			if(parametri.colonnaNumeroTreno != null && parametri.colonnaNumeroTreno < colonne.length)
				return colonne[parametri.colonnaNumeroTreno].trim();
			else 
				return null;
		}
	}
	
	private String ricavaCambioNumeroTreno(String[] colonne){
		if(parametri.colonnaCambioNumeroTreno == null || parametri.colonnaCambioNumeroTreno >= colonne.length)
			return null;
		else if (colonne[parametri.colonnaCambioNumeroTreno].trim().isEmpty())
			return null;
		else
			return colonne[parametri.colonnaCambioNumeroTreno].trim();
	}	
	
	/**
	 * Linear scan over all locations, returning the first whose description for the configured
	 * code type equals the name exactly, case included.
	 */
	private Integer getIDLocalitaDaNome(String descrizioneCodiceLocalita){
		for(DatiLocalita localita : interfacciaOrario.getInfrastruttura().getMappaLocalita().values())
			if(descrizioneCodiceLocalita.equals(localita.mappaDescrizioni.getOrDefault(parametri.idTipoCodice, null)))
				return localita.idLocalita;
		
		return null;
	}
	
	/**
	 * Any parse failure, including an empty string, becomes null; callers decide whether to report
	 * it, so blank cells stay silent.
	 */
	private Integer ricavaOra(String orario){
		try {
			return parametri.formatoOre.parse(orario);
		} catch (Exception e) {			
			return null;
		}
	}
	
	private Integer ricavaOraArrivo(String[] colonne){
		if(parametri.colonnaOraArrivo == null || parametri.colonnaOraArrivo >= colonne.length)
			return null;
		else {
			// A non-empty transit column takes precedence over the arrival column and its time is
			// returned as the arrival time.
			if(parametri.colonnaTransito != null && parametri.colonnaTransito < colonne.length && !colonne[parametri.colonnaTransito].trim().isEmpty()){
				Integer oraTransito = ricavaOra(colonne[parametri.colonnaTransito].trim());
				// The emptiness test is always true here because the branch was entered only for a
				// non-empty transit value.
				if (oraTransito == null && !colonne[parametri.colonnaTransito].trim().isEmpty())
					addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.formatoOraTransitoErrato"), colonne[parametri.colonnaTransito].trim()));
				return oraTransito;
			} else {
				Integer oraArrivo = ricavaOra(colonne[parametri.colonnaOraArrivo].trim());
				if (oraArrivo == null && !colonne[parametri.colonnaOraArrivo].trim().isEmpty())
					addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.formatoOraArrivoErrato"), colonne[parametri.colonnaOraArrivo].trim()));
				return oraArrivo;
			}
		}
	}
	
	private Integer ricavaOraArrivoPub(String[] colonne){
		if(parametri.colonnaOraArrivoPub == null || parametri.colonnaOraArrivoPub >= colonne.length)
			return null;
		else {			
			Integer ora = ricavaOra(colonne[parametri.colonnaOraArrivoPub].trim());
			// Unlike arrival and departure, this message does not include the offending value.
			if(ora == null && !colonne[parametri.colonnaOraArrivoPub].trim().isEmpty())
				addEvent(testi.getString("ImportaPianificatoCSV2.formatoOraArrivoPubErrato"));
			return ora;	
		}
	}
	private Integer ricavaOraPartenzaPub(String[] colonne){
		if(parametri.colonnaOraPartenzaPub == null || parametri.colonnaOraPartenzaPub >= colonne.length)
			return null;
		else {			
			Integer ora = ricavaOra(colonne[parametri.colonnaOraPartenzaPub].trim());
			if(ora == null && !colonne[parametri.colonnaOraPartenzaPub].trim().isEmpty())
				addEvent(testi.getString("ImportaPianificatoCSV2.formatoOraPartenzaPubErrato"));
			return ora;
		}
	}	
	
	private Integer ricavaMinRunningTime(String[] colonne){
		if(parametri.colonnaMinRunningTime==null || parametri.colonnaMinRunningTime >= colonne.length)
			return null;
		else {
			String minRunningTimeCSV = colonne[parametri.colonnaMinRunningTime];
			if(minRunningTimeCSV == null || minRunningTimeCSV.isEmpty())
				return null;
			else {
				if (parametri.minRunningTimeInSecondi)
					return Integer.parseInt(minRunningTimeCSV);
				else
					return ricavaOra(minRunningTimeCSV);
			}
		}
	}
	
	private Integer ricavaAddRunningTime(String[] colonne){
		if(parametri.colonnaAddRunningTime==null || parametri.colonnaAddRunningTime >= colonne.length)
			return null;
		else {
			String addRunningTimeCSV = colonne[parametri.colonnaAddRunningTime];
			if(addRunningTimeCSV == null || addRunningTimeCSV.isEmpty())
				return null;
			else {
				if (parametri.addRunningTimeInSecondi)
					return Integer.parseInt(addRunningTimeCSV);
				else
					return ricavaOra(addRunningTimeCSV);
			}
		}
	}
	
	private Integer ricavaPerfRunningTime(String[] colonne){
		if(parametri.colonnaPerfRunningTime==null || parametri.colonnaPerfRunningTime >= colonne.length)
			return null;
		else {
			String perfRunningTimeCSV = colonne[parametri.colonnaPerfRunningTime];
			if(perfRunningTimeCSV == null || perfRunningTimeCSV.isEmpty())
				return null;
			else {
				if (parametri.perfRunningTimeInSecondi)
					return Integer.parseInt(perfRunningTimeCSV);
				else
					return ricavaOra(perfRunningTimeCSV);
			}
		}
	}

	private Integer ricavaSuppRunningTime(String[] colonne){
		if(parametri.colonnaSuppRunningTime==null || parametri.colonnaSuppRunningTime >= colonne.length)
			return null;
		else {
			String suppRunningTimeCSV = colonne[parametri.colonnaSuppRunningTime];
			if(suppRunningTimeCSV == null || suppRunningTimeCSV.isEmpty())
				return null;
			else {
				if (parametri.suppRunningTimeInSecondi)
					return Integer.parseInt(suppRunningTimeCSV);
				else
					return ricavaOra(suppRunningTimeCSV);
			}
		}
	}

	private Integer ricavaVelocitaImpostazione(String[] colonne){
		if(parametri.colonnaVelocitaImpostazione==null || parametri.colonnaVelocitaImpostazione >= colonne.length)
			return null;
		else {
			String velocitaImpostazioneCSV = colonne[parametri.colonnaVelocitaImpostazione];
			if(velocitaImpostazioneCSV == null || velocitaImpostazioneCSV.isEmpty())
				return null;
			else 
				return Integer.parseInt(velocitaImpostazioneCSV);
		}
	}

  /**
   * Estrae dalla riga letta dal file la velocit&agrave; massima a partire dalla definizione della colonna.
   *
   * @param valoriColonne i valori delle colonne di cui &egrave; costituita la riga.
   * @return la velocit&agrave; massima, oppure {@code null} se non disponibile.
   */
  private Integer ricavaVelocitaMassima(String[] valoriColonne) {
    Integer velocitaMassimaColonna = null;

    // A null column index means the field is not mapped. An index beyond the row length, as in a
    // short row, is treated as absent rather than raising an error.
    if (this.parametri.colonnaVelocitaMassima != null && this.parametri.colonnaVelocitaMassima < valoriColonne.length) {
      String tmp = valoriColonne[this.parametri.colonnaVelocitaMassima];

      if (tmp != null && !tmp.isEmpty()) {
        // Integer.parseInt throws NumberFormatException on non-numeric or padded text; this method
        // does not catch it, so the caller sees the failure.
        velocitaMassimaColonna = Integer.parseInt(tmp);
      }
    }
    return velocitaMassimaColonna;
  }

  /**
   * Estrae dalla riga letta dal file l'ora partenza a partire dalla definizione della colonna.
   * In caso vi siano problemi di formato scrive un messaggio nell'area di log.
   *
   * @param valoriColonne i valori delle colonne di cui &egrave; costituita la riga.
   * @return l'ora partenza, oppure {@code null} se non disponibile.
   */
  private Integer ricavaOraPartenza(String[] valoriColonne) {
    // With oraArrivoOraPartenza set, a non-blank transit column takes priority over the departure
    // column: the departure column is read only when the transit column is unset, out of range or
    // blank after trimming.
    if (this.parametri.oraArrivoOraPartenza) {
      if (this.parametri.colonnaTransito != null && this.parametri.colonnaTransito < valoriColonne.length && !valoriColonne[this.parametri.colonnaTransito].trim().isEmpty()) {
        Integer oraPartenzaColonna = ricavaOra(valoriColonne[this.parametri.colonnaTransito].trim());

        // A null here with non-blank text means ricavaOra rejected the format, so the cell is
        // reported and null is still returned. Blank cells never reach this point.
        if (oraPartenzaColonna == null && !valoriColonne[this.parametri.colonnaTransito].trim().isEmpty()) {
          addEvent(MessageFormat.format(this.testi.getString("ImportaPianificatoCSV2.formatoOraTransitoErrato"), valoriColonne[this.parametri.colonnaTransito].trim()));
        }
        return oraPartenzaColonna;

      } else if (this.parametri.colonnaOraPartenza != null && this.parametri.colonnaOraPartenza < valoriColonne.length) {
        Integer oraPartenzaColonna = ricavaOra(valoriColonne[this.parametri.colonnaOraPartenza].trim());

        // A blank departure cell returns null without a message; only non-blank text that
        // ricavaOra cannot parse is reported.
        if (oraPartenzaColonna == null && !valoriColonne[this.parametri.colonnaOraPartenza].trim().isEmpty()) {
          addEvent(MessageFormat.format(this.testi.getString("ImportaPianificatoCSV2.formatoOraPartenzaErrato"), valoriColonne[this.parametri.colonnaOraPartenza].trim()));
        }
        return oraPartenzaColonna;
      }
    } else if (this.parametri.colonnaSosta != null && this.parametri.colonnaSosta < valoriColonne.length) {
      Integer arrivoColonna = ricavaOraArrivo(valoriColonne);

      if (arrivoColonna == null) {
        return null;

      } else if (!valoriColonne[this.parametri.colonnaSosta].trim().isEmpty()) {
        // The stop value is read in one of two exclusive formats: formatted as a time through
        // ricavaOra, or a plain integer count of seconds. If neither flag is set, or the cell is
        // blank, the method falls through and returns null.
        if (this.parametri.sostaFormattata) {
          Integer sostaColonna = ricavaOra(valoriColonne[this.parametri.colonnaSosta]);

          if (sostaColonna == null) {
            addEvent(MessageFormat.format(this.testi.getString("ImportaPianificatoCSV2.formatoTempoSostaErrato"), valoriColonne[this.parametri.colonnaSosta]));
            return null;
          }
          // The stop time is added to the base time in the same unit ricavaOra returns. If that
          // unit is seconds, a base of 3600 with a stop of 120 gives 3720.
          return arrivoColonna + sostaColonna;

        } else if (this.parametri.sostaInSecondi) {
          // Any parse failure, including a cell with surrounding spaces (this value is not
          // trimmed), is reported as a wrong stop-time format and yields null rather than
          // propagating.
          try {
            int sostaInSecondi = Integer.parseInt(valoriColonne[this.parametri.colonnaSosta]);

            return arrivoColonna + sostaInSecondi;

          } catch (Exception eccezione) {
            addEvent(MessageFormat.format(this.testi.getString("ImportaPianificatoCSV2.formatoTempoSostaErrato"), valoriColonne[this.parametri.colonnaSosta]));
            return null;
          }
        }
      }
    }
    return null;
  }

  /**
   * Estrae dalla riga letta dal file l'id dell'arco a partire dalla definizione della colonna.
   *
   * @param valoriColonne i valori delle colonne di cui &egrave; costituita la riga.
   * @param idLocalita    l'id della localit&agrave; di partenza.
   * @return l'id dell'arco, oppure {@code null} se non disponibile.
   */
  private Integer ricavaIdArco(String[] valoriColonne, int idLocalita) {
    Integer idArcoColonna = null;

    // The arc is looked up by its description under the code type idTipoCodice, not by id. Arcs
    // without a description of that type are skipped.
    if (this.parametri.colonnaArco != null && this.parametri.colonnaArco < valoriColonne.length) {
      String descrizioneArco = valoriColonne[this.parametri.colonnaArco].trim();

      if (!descrizioneArco.isEmpty()) {
        boolean arcoTrovato = false;

        for (DatiArco arco : this.interfacciaOrario.getRete().getArchi().values()) {
          if (arco.mappaDescrizioni.containsKey(this.parametri.idTipoCodice)) {
            // Both sides are trimmed before comparing, so padding in the file or in the network
            // data does not stop a match.
            if (descrizioneArco.trim().equals(arco.mappaDescrizioni.get(this.parametri.idTipoCodice).trim())) {
              // The arc must leave from the given locality. A match by description that starts
              // elsewhere is reported and yields null, but still counts as found, so the
              // unknown-arc message is not added as well.
              if (arco.idLocalitaProvenienza == idLocalita) {
                idArcoColonna = arco.idArco;
              } else {
                addEvent(MessageFormat.format(this.testi.getString("ImportaPianificatoCSV2.arcoNonUscenteDaLocalita"), descrizioneArco, valoriColonne[this.parametri.colonnaLocalita].trim()));
              }
              arcoTrovato = true;
              // The search stops at the first arc whose description matches. If several arcs share
              // a description, later ones are never checked, even when the first starts from a
              // different locality.
              break;
            }
          }
        }
        // Only a description that matches no arc at all reaches here. The message names the
        // description and the locality cell of the row.
        if (!arcoTrovato) {
          addEvent(MessageFormat.format(this.testi.getString("ImportaPianificatoCSV2.arcoSconosciuto"), descrizioneArco, valoriColonne[this.parametri.colonnaLocalita].trim()));
        }
      }
    }
    return idArcoColonna;
  }

  /**
   * Estrae dalla riga letta dal file il codice di servizio a partire dalla definizione della colonna.
   *
   * @param valoriColonne i valori delle colonne di cui &egrave; costituita la riga.
   * @return il codice di servizio, oppure {@code null} se non disponibile.
   */
  private String ricavaServiceCode(String[] valoriColonne) {
    // The service code is returned as read, without trimming. An empty cell or an unmapped or
    // out-of-range column gives null.
    if (this.parametri.colonnaServiceCode != null && this.parametri.colonnaServiceCode < valoriColonne.length) {
      String tmp = valoriColonne[this.parametri.colonnaServiceCode];

      if (tmp != null && !tmp.isEmpty()) {
        return tmp;
      }
    }
    return null;
  }

  /**
   * Estrae dalla riga letta dal file il colore del treno a partire dalla definizione della colonna.
   *
   * @param valoriColonne i valori delle colonne di cui &egrave; costituita la riga.
   * @return il colore del treno, oppure {@code null} se non disponibile.
   */
  private Color ricavaColoreTreno(String[] valoriColonne) {
    // The colour cell is handed as is to DatiCategoriaTreno.daStringaHexAColore; an empty cell or
    // an unmapped or out-of-range column gives null without calling it.
    if (this.parametri.colonnaColore != null && this.parametri.colonnaColore < valoriColonne.length) {
      String tmp = valoriColonne[this.parametri.colonnaColore];

      if (tmp != null && !tmp.isEmpty()) {
        return DatiCategoriaTreno.daStringaHexAColore(tmp);
      }
    }
    return null;
  }

  /**
   * Aggiunge un messaggio al file di log, se richiesto.
   * Altrimenti aggiunge un messaggio nel log dell'applicazione.
   *
   * @param messaggio il messaggio da aggiungere.
   */
  private void addEvent(String messaggio) {
    // The choice of destination depends on logFile, but writing uses logWriter, so both must be
    // set together for file logging. A write failure is printed and the message is lost, with no
    // fallback to the application log.
    if (this.logFile != null) {
      try {
        this.logWriter.write(messaggio);
        this.logWriter.newLine();
      } catch (IOException eccezione) {
        eccezione.printStackTrace();
      }

    } else {
      this.log.logMessage(messaggio);
    }
  }

  /**
   * Riempie le combo box con le descrizioni dei vari oggetti da associare al treno.
   */
  private void riempiComboBox() {
    // Each combo is rebuilt only when its map exists. A null map leaves the previous items in
    // place instead of clearing them. Items follow the key order of each map; for the TreeMap of
    // services that order is sorted.
    if (this.mapDescrizioneCategorie != null) {
      this.jComboBoxCategoriaPredefinita.removeAllItems();
      for (String descrizione : this.mapDescrizioneCategorie.keySet()) {
        this.jComboBoxCategoriaPredefinita.addItem(descrizione);
      }
    }

    if (this.mapDescrizioneComposizioni != null) {
      this.jComboBoxComposizioneFissa.removeAllItems();
      for (String descrizione : this.mapDescrizioneComposizioni.keySet()) {
        this.jComboBoxComposizioneFissa.addItem(descrizione);
      }
    }

    if (this.mapDescrizioneLinee != null) {
      this.jComboBoxLineaFissa.removeAllItems();
      for (String descrizione : this.mapDescrizioneLinee.keySet()) {
        this.jComboBoxLineaFissa.addItem(descrizione);
      }
    }

    if (this.mapDescrizioneServizi != null) {
      this.jComboBoxPeriodicitaFissa.removeAllItems();
      for (String descrizione : this.mapDescrizioneServizi.keySet()) {
        this.jComboBoxPeriodicitaFissa.addItem(descrizione);
      }
    }

    if (this.mapDescrizioneCollezioni != null) {
      this.jComboBoxCollezioneFissa.removeAllItems();
      for (String descrizione : this.mapDescrizioneCollezioni.keySet()) {
        this.jComboBoxCollezioneFissa.addItem(descrizione);
      }
    }

    if (this.mapDescrizioneAree != null) {
      this.jComboBoxArea.removeAllItems();
      for (String descrizione : this.mapDescrizioneAree.keySet()) {
        this.jComboBoxArea.addItem(descrizione);
      }
    }

    // The weight-type combo is always cleared and refilled with the same two path metrics, so
    // repeated calls do not add duplicates.
    this.jComboBoxTipoPesi.removeAllItems();

    this.jComboBoxTipoPesi.addItem(new TipoPesiModel(PathMetric.NUMERO_ARCHI_ATTRAVERSATI, "Edges count"));
    this.jComboBoxTipoPesi.addItem(new TipoPesiModel(PathMetric.DISTANZA_PERCORSA, "Path length"));
  }

  /**
   * Aggiorna i titoli delle colonne della tabella di anteprima.
   */
  private void aggiornaTitoliColonneAnteprima() {
    // While the combo boxes are being filled, selection events would trigger this method
    // repeatedly on partial data, so it returns at once until filling is finished.
    if (this.colonneInRiempimento) {
      return;
    }

    // Titles are rebuilt from scratch every time, so a column unmapped since the last call loses
    // its title.
    this.tm.clearColumnNames();

    // A non-numeric selection or a failure inside the model ends the whole update here. Columns
    // handled before the failure keep their new titles and the rest stay untitled.
    try {
      // The combos list column numbers starting at 1, while the table model indexes from 0, hence
      // the subtraction: choosing "3" titles model column 2. Disabled combos and combos with no
      // selection are skipped.
      if (this.jComboBoxColonnaArco.isEnabled() && this.jComboBoxColonnaArco.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaArco.getSelectedItem()) - 1, this.testi.getString("ImportaPianificatoCSV2.colonnaArco"));
      }

      if (this.jComboBoxColonnaArrivo.isEnabled() && this.jComboBoxColonnaArrivo.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaArrivo.getSelectedItem()) - 1, this.testi.getString("ImportaPianificatoCSV2.colonnaArrivo"));
      }
      // The same pattern repeats for every mappable column. If two combos point at the same
      // column, the title added last is the one kept, provided the model overwrites by index.
      if (this.jComboBoxColonnaCambioNumeroTreno.isEnabled() && this.jComboBoxColonnaCambioNumeroTreno.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaCambioNumeroTreno.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaCambioNumeroTreno"));
      }

      if (this.jComboBoxColonnaCollezione.isEnabled() && this.jComboBoxColonnaCollezione.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaCollezione.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaCollezione"));
      }

      if (this.jComboBoxColonnaMinRunningTime.isEnabled() && this.jComboBoxColonnaMinRunningTime.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaMinRunningTime.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaMinRunningTime"));
      }
      if (this.jComboBoxColonnaAddRunningTime.isEnabled() && this.jComboBoxColonnaAddRunningTime.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaAddRunningTime.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaAddRunningTime"));
      }
      if (this.jComboBoxColonnaPerfRunningTime.isEnabled() && this.jComboBoxColonnaPerfRunningTime.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaPerfRunningTime.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaPerfRunningTime"));
      }
      if (this.jComboBoxColonnaSuppRunningTime.isEnabled() && this.jComboBoxColonnaSuppRunningTime.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaSuppRunningTime.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaSuppRunningTime"));
      }

      if (this.jComboBoxColonnaVelocitaImpostazione.isEnabled() && this.jComboBoxColonnaVelocitaImpostazione.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaVelocitaImpostazione.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaVelocitaImpostazione"));
      }
      if (this.jComboBoxColonnaVelocitaMassima.isEnabled() && this.jComboBoxColonnaVelocitaMassima.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaVelocitaMassima.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaVelocitaMassima"));
      }

      if (this.jComboBoxColonnaCategoria.isEnabled() && this.jComboBoxColonnaCategoria.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaCategoria.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaCategoria"));
      }

      if (this.jComboBoxColonnaCommento.isEnabled() && this.jComboBoxColonnaCommento.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaCommento.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaCommento"));
      }
      if (this.jComboBoxColonnaComposizione.isEnabled() && this.jComboBoxColonnaComposizione.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaComposizione.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaComposizione"));
      }

      if (this.jComboBoxColonnaLinea.isEnabled() && this.jComboBoxColonnaLinea.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaLinea.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaLinea"));
      }
      if (this.jComboBoxColonnaLocalita.isEnabled() && this.jComboBoxColonnaLocalita.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaLocalita.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaLocalita"));
      }

      if (this.jComboBoxColonnaNumeroTreno.isEnabled() && this.jComboBoxColonnaNumeroTreno.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaNumeroTreno.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaNumeroTreno"));
      }
      if (this.jComboBoxColonnaPartenza.isEnabled() && this.jComboBoxColonnaPartenza.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaPartenza.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaPartenza"));
      }
      if (this.jComboBoxColonnaPeriodicita.isEnabled() && this.jComboBoxColonnaPeriodicita.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaPeriodicita.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaPeriodicita"));
      }
      if (this.jComboBoxColonnaPiazzamento.isEnabled() && this.jComboBoxColonnaPiazzamento.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaPiazzamento.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaPiazzamento"));
      }

      if (this.jComboBoxColonnaSosta.isEnabled() && this.jComboBoxColonnaSosta.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaSosta.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaSosta"));
      }
      if (this.jComboBoxColonnaTransito.isEnabled() && this.jComboBoxColonnaTransito.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaTransito.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaTransito"));
      }

      if (this.jComboBoxColonnaArrivoPub.isEnabled() && this.jComboBoxColonnaArrivoPub.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaArrivoPub.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaArrivoPub"));
      }
      if (this.jComboBoxColonnaPartenzaPub.isEnabled() && this.jComboBoxColonnaPartenzaPub.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaPartenzaPub.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaPartenzaPub"));
      }

      if (this.jComboBoxColonnaInterpolazione.isEnabled() && this.jComboBoxColonnaInterpolazione.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaInterpolazione.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaInterpolazione"));
      }
      if (this.jComboBoxColonnaStopType.isEnabled() && this.jComboBoxColonnaStopType.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaStopType.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaStopType"));
      }
      if (this.jComboBoxColonnaMinStopTime.isEnabled() && this.jComboBoxColonnaMinStopTime.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaMinStopTime.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaMinStopTime"));
      }
      if (this.jComboBoxColonnaRecStopTime.isEnabled() && this.jComboBoxColonnaRecStopTime.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaRecStopTime.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaRecStopTime"));
      }
      if (this.jComboBoxColonnaSuppStopTime.isEnabled() && this.jComboBoxColonnaSuppStopTime.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaSuppStopTime.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaSuppStopTime"));
      }

      if (this.jComboBoxColonnaServiceCode.isEnabled() && this.jComboBoxColonnaServiceCode.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaServiceCode.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaServiceCode"));
      }
      if (this.jComboBoxColonnaColoreTreno.isEnabled() && this.jComboBoxColonnaColoreTreno.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaColoreTreno.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaColoreTreno"));
      }
      if (this.jComboBoxColonnaTOC.isEnabled() && this.jComboBoxColonnaTOC.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaTOC.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaTOC"));
      }
    } catch (Exception eccezione) {
      eccezione.printStackTrace();
    }
  }

  /**
   * Scrive un record nel file, scrivendo prima la chiave e quindi il valore, separati da un TAB.
   *
   * @param writer il writer su cui scrivere.
   * @param chiave la chiave.
   * @param valore il valore.
   * @throws IOException in casi di errore di IO.
   */
  private void scriviKeyValue(BufferedWriter writer, String chiave, Object valore) throws IOException {
    // Each record is one line made of the key, a TAB and the value's toString. A null value writes
    // an empty field, so the line still has its TAB and a reader can tell an empty value from a
    // missing key.
    writer.append(chiave + "\t");
    writer.append(valore != null ? valore.toString() : "");
    writer.newLine();
  }

    /**
     * Applies one saved setting, written as a key and a value separated by a tab, to the matching
     * control of the form. Keys are matched exactly and are case sensitive, so "Area" and "area"
     * differ. A key with no case is ignored without error.
     */
    private void leggiKeyValue(String riga) {
        // The limit of -1 keeps trailing empty fields, so "fixedTrainNumber\t" yields campi[1]
        // equal to "" instead of a one-element array. A line with no tab at all still yields one
        // element, and reading campi[1] below then throws ArrayIndexOutOfBoundsException.
        String[] campi = riga.split("\t", -1);
        // Each line is applied on its own, in file order. When two keys drive the same control,
        // the one read last decides what the form shows.
        switch(campi[0]) {
            case "charset":
				// On a non-editable JComboBox, an item that is not in its list leaves the current
				// selection unchanged. An unknown charset name is therefore skipped quietly rather
				// than rejected.
				jComboBoxCharset.setSelectedItem(campi[1]);
				break;
            case "separator":
				placeHolderSeparatore.setText(campi[1]);
				break;
			case "skipped":
                placeHolderSkipRighe.setText(campi[1]);
                break;
            case "typeName":
                // The type is chosen by its visible description, not by a code, so renaming a
                // description breaks matching for settings saved under the old name.
                tipoCodiceComboBoxModel.selectByDescrizione(campi[1]);
                break;
            case "dateFormat":
                placeHolderFormatoData.setText(campi[1]);
                break;
            case "stationColumn":
                jComboBoxColonnaLocalita.setSelectedItem(campi[1]);
                break;
            case "isFixedTrainNumber":
                // Boolean.parseBoolean returns true only for "true", ignoring case. Any other
                // text, including "" or "yes", reads as false.
                jRadioButtonNumeroTrenoFisso.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "fixedTrainNumber":
                placeHolderNumeroTrenoFisso.setText(campi[1]);
                break;
            case "isTrainNumberFromColumn":
                jRadioButtonNumeroTrenoDaColonna.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "trainNumberColumn":
                jComboBoxColonnaNumeroTreno.setSelectedItem(campi[1]);
                break;
            // This key string is compared literally and must stay as written, or settings saved
            // under it will no longer load.
            case "isTmportTrainNumberVariation":
                jCheckBoxImportaCambioNumeroTreno.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "trainNumberVariationColumn":
                jComboBoxColonnaCambioNumeroTreno.setSelectedItem(campi[1]);
                break;
            case "importMinRunningTime":
                jCheckBoxImportaMinRunningTime.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "minRunningTimeColumn":
                jComboBoxColonnaMinRunningTime.setSelectedItem(campi[1]);
                break;
            case "isMinRunningTimeInSeconds":
                jRadioButtonMinRunningTimeInSecondi.setSelected(Boolean.parseBoolean(campi[1]));
                break;
			case "importAddRunningTime":
				jCheckBoxImportaAddRunningTime.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "addRunningTimeColumn":
				jComboBoxColonnaAddRunningTime.setSelectedItem(campi[1]);
				break;
			case "isAddRunningTimeInSeconds":
				jRadioButtonAddRunningTimeInSecondi.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "importPerfRunningTime":
                jCheckBoxImportaPerfRunningTime.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "perfRunningTimeColumn":
                jComboBoxColonnaPerfRunningTime.setSelectedItem(campi[1]);
                break;
            case "isPerfRunningTimeInSeconds":
                jRadioButtonPerfRunningTimeInSecondi.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "importSuppRunningTime":
                jCheckBoxImportaSuppRunningTime.setSelected(Boolean.parseBoolean(campi[1]));
                break;
			case "suppRunningTimeColumn":
				jComboBoxColonnaSuppRunningTime.setSelectedItem(campi[1]);
				break;
			case "isSuppRunningTimeInSeconds":
				jRadioButtonSuppRunningTimeInSecondi.setSelected(Boolean.parseBoolean(campi[1]));
				break;
            case "trainPlannedSpeedColumn":
                jComboBoxColonnaVelocitaImpostazione.setSelectedItem(campi[1]);
                break;
            case "isImportTrainPlannedSpeed":
                jCheckBoxImportaVelocitaImpostazione.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "trainMaximumSpeedColumn":
                jComboBoxColonnaVelocitaMassima.setSelectedItem(campi[1]);
                break;
            case "isImportTrainMaximumSpeed":
                jCheckBoxImportaVelocitaMassima.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "timeFormat":
                placeHolderFormatoOra.setText(campi[1]);
                break;
            case "isArrivalTimeDepartureTime":
                jRadioButtonArrivoPartenza.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isPassTimeOnDifferentColumn":
                jCheckBoxTransitoSuColonna.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isArrivalTimeStopTime":
                jRadioButtonArrivoSosta.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isFormattedStopTime":
                jRadioButtonSostaFormattata.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isStopTimeInSeconds":
                jRadioButtonSostaInSecondi.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "arrivalTimeColumn":
                jComboBoxColonnaArrivo.setSelectedItem(campi[1]);
                break;
            case "departureTimeColumn":
                jComboBoxColonnaPartenza.setSelectedItem(campi[1]);
                break;
            case "passTimeColumn":
                jComboBoxColonnaTransito.setSelectedItem(campi[1]);
                break;
            case "stopTimeColumn":
                jComboBoxColonnaSosta.setSelectedItem(campi[1]);
                break;
            case "isTemporalOrder":
                jCheckBoxOrdineTemporale.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isImportCollection":
                jCheckBoxImportaCollezione.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isFixedCollection":
                jRadioButtonCollezioneFissa.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isCollectionFromColumn":
                jRadioButtonCollezioneDaColonna.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "fixedCollection":
				jComboBoxColonnaCollezione.setSelectedItem(campi[1]);
                break;
            case "collectionColumn":
                jComboBoxColonnaCollezione.setSelectedItem(campi[1]);
                break;
			case "defaultTrainGroupColumn":
				jComboBoxCollezioneFissa.setSelectedItem(campi[1]);
				break;
            case "defaultTrainCategory":
                jComboBoxCategoriaPredefinita.setSelectedItem(campi[1]);
                break;
            case "isTrainCategoryFromColumn":
                jCheckBoxCategoriaDaColonna.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "trainCategoryColumn":
                jComboBoxColonnaCategoria.setSelectedItem(campi[1]);
                break;
            case "isImportOperatingDays":
                jCheckBoxImportaPeriodicita.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isFixedOperatingDays":
                jRadioButtonPeriodicitaFissa.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "fixedOperatingDays":
                jComboBoxPeriodicitaFissa.setSelectedItem(campi[1]);
                break;
            case "isOperatingDaysFromColumn":
                jRadioButtonPeriodicitaDaColonna.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "operatingDaysColumn":
                jComboBoxColonnaPeriodicita.setSelectedItem(campi[1]);
                break;
            case "isImportPlatformOccupation":
                jCheckBoxImportaPiazzamento.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "platformOccupationColumn":
                jComboBoxColonnaPiazzamento.setSelectedItem(campi[1]);
                break;
            case "isImportLine":
                jCheckBoxImportaLinea.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isFixedLine":
                jRadioButtonLineaFissa.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "fixedLine":
                jComboBoxLineaFissa.setSelectedItem(campi[1]);
                break;
			case "isLineFromColumn":
				jRadioButtonLineaDaColonna.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "isPartialMatch":
            	jCheckBoxMatchLineaParziale.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isStrictMode":
                jCheckBoxModoRigoroso.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "lineColumn":
                jComboBoxColonnaLinea.setSelectedItem(campi[1]);
                break;
            case "isImportEdgeByName":
                jCheckBoxImportaArcoDaNome.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "edgeColumn":
                jComboBoxColonnaArco.setSelectedItem(campi[1]);
                break;
            case "isImportTrainComment":
                jCheckBoxImportaCommento.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "commentColumn":
                jComboBoxColonnaCommento.setSelectedItem(campi[1]);
                break;
            case "isImportTrainset":
                jCheckBoxImportaComposizione.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isFixedTrainset":
                jRadioButtonComposizioneFissa.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "fixedTrainset":
                jComboBoxComposizioneFissa.setSelectedItem(campi[1]);
                break;
            case "isTrainsetFromColumn":
                jRadioButtonComposizioneDaColonna.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "trainsetColumn":
                jComboBoxColonnaComposizione.setSelectedItem(campi[1]);
                break;
			case "importPublishedTimetable":
                jCheckBoxImportaOrarioPubblicato.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "pubArrivalTimeColumn":
                jComboBoxColonnaArrivoPub.setSelectedItem(campi[1]);
                break;
            case "pubDepartureTimeColumn":
                jComboBoxColonnaPartenzaPub.setSelectedItem(campi[1]);
                break;
			case "importInterpolation":
				jCheckBoxImportaInterpolazione.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "interpolationColumn":
				jComboBoxColonnaInterpolazione.setSelectedItem(campi[1]);
				break;
			case "importStopType":
				jCheckBoxImportaStopType.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "stopTypeColumn":
				jComboBoxColonnaStopType.setSelectedItem(campi[1]);
				break;
			case "importMinStopTime":
				jCheckBoxImportaMinStopTime.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "minStopTimeColumn":
				jComboBoxColonnaMinStopTime.setSelectedItem(campi[1]);
				break;
			case "isMinStopTimeInSeconds":
				jRadioButtonMinStopTimeInSecondi.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "importRecStopTime":
				jCheckBoxImportaRecStopTime.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "recStopTimeColumn":
				jComboBoxColonnaRecStopTime.setSelectedItem(campi[1]);
				break;
			case "isRecStopTimeInSeconds":
				jRadioButtonRecStopTimeInSecondi.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "importSuppStopTime":
				jCheckBoxImportaSuppStopTime.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "suppStopTimeColumn":
				jComboBoxColonnaSuppStopTime.setSelectedItem(campi[1]);
				break;
			case "isSuppStopTimeInSeconds":
				jRadioButtonSuppStopTimeInSecondi.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "weightFunction":
				// PathMetric.valueOf needs the exact enum constant name and throws
				// IllegalArgumentException for any other text, including an empty value. That
				// exception leaves this method, unlike the quiet misses of the other keys. The
				// model is built with an empty description, so the selection can only land on a
				// list entry if TipoPesiModel equality does not depend on that text.
				jComboBoxTipoPesi.setSelectedItem(new TipoPesiModel(PathMetric.valueOf(campi[1]), ""));
				break;
			case "maxAutoPasses":
				// The text is copied unchecked; whether it is a number is decided wherever the
				// field is read.
				jTextFieldMaxAutoPasses.setText(campi[1]);
				break;
			case "isServiceCode":
				jCheckBoxImportaServiceCode.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "isColor":
				jCheckBoxImportaColoreTreno.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "serviceCode":
				jComboBoxColonnaServiceCode.setSelectedItem(campi[1]);
				break;
			case "color":
				jComboBoxColonnaColoreTreno.setSelectedItem(campi[1]);
				break;
			case "isTOCFromColumn":
				jCheckBoxTOCDaColonna.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "TOCColumn":
				jComboBoxColonnaTOC.setSelectedItem(campi[1]);
				break;
			case "defaultTOC":
				// The default TOC is matched by description in the same way as typeName above.
				gestoreComboBoxModel.selectByDescrizione(campi[1]);
				break;
			case "isArea":
				jCheckBoxRestringiArea.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			// "Area" holds the area name, while "isArea" only turns the area restriction on or
			// off. Loading the name does not enable the restriction by itself.
			case "Area":
				jComboBoxArea.setSelectedItem(campi[1]);
				break;
		}

    }

	/**
	 * Restores the import settings from a template file with one key/value entry per line. Each
	 * non-blank line goes to leggiKeyValue in file order, so if a key appears twice the later line
	 * is applied last.
	 */
	private void caricaTemplate(File templateFile) {
		try (BufferedReader reader = new BufferedReader(new FileReader(templateFile))) {
			String line = reader.readLine();
			// Lines made only of whitespace are skipped so that they never reach leggiKeyValue.
			while (null != line) {
				if (null != line && !line.trim().isEmpty())
					leggiKeyValue(line);
				line = reader.readLine();
			}
		} catch (IOException e) {
			// A read error stops the loop but keeps the settings already applied from earlier
			// lines, so the form can end up partly loaded.
			e.printStackTrace();
		}
		// Listeners are notified once, after every key has been applied, and even after a read
		// error. This lets them see the final combined state instead of each intermediate change.
		fireEventi();
	}

	/**
	 * Writes every import setting as a key/value line. FileWriter without append truncates an
	 * existing file, so the template is always replaced as a whole. The key names must match the
	 * ones leggiKeyValue recognises, or those settings are silently not restored.
	 */
	private void salvaTemplate(String filePath) {
		BufferedWriter writer = null;
		try {
			// If the file cannot be opened, nothing is written, writer stays null, and the finally
			// block skips the close.
			writer = new BufferedWriter(new FileWriter(filePath));
			this.scriviKeyValue(writer, "charset", this.jComboBoxCharset.getSelectedItem());
			this.scriviKeyValue(writer, "separator", this.placeHolderSeparatore.getText());
			this.scriviKeyValue(writer, "skipped", this.placeHolderSkipRighe.getText());
			// A code type must be selected here. Only IOException is caught, so a null selection
			// would throw NullPointerException out of this method and leave a truncated file
			// behind.
			this.scriviKeyValue(writer, "typeName", this.tipoCodiceComboBoxModel.getSelectedItem().getDescrizione());
			this.scriviKeyValue(writer, "dateFormat", this.placeHolderFormatoData.getText());

			this.scriviKeyValue(writer, "stationColumn", this.jComboBoxColonnaLocalita.getSelectedItem());

			// Both radio buttons of each fixed/from-column pair are stored, together with both the
			// fixed value and the column. A template therefore keeps the unselected alternative's
			// value as well.
			this.scriviKeyValue(writer, "isFixedTrainNumber", this.jRadioButtonNumeroTrenoFisso.isSelected());
			this.scriviKeyValue(writer, "fixedTrainNumber", this.placeHolderNumeroTrenoFisso.getText());
			this.scriviKeyValue(writer, "isTrainNumberFromColumn", this.jRadioButtonNumeroTrenoDaColonna.isSelected());
			this.scriviKeyValue(writer, "trainNumberColumn", this.jComboBoxColonnaNumeroTreno.getSelectedItem());

			// This key is written with this exact spelling. Loading depends on the same string, so
			// changing it here would stop existing templates from restoring this checkbox.
			this.scriviKeyValue(writer, "isTmportTrainNumberVariation",
					this.jCheckBoxImportaCambioNumeroTreno.isSelected());
			this.scriviKeyValue(writer, "trainNumberVariationColumn",
					this.jComboBoxColonnaCambioNumeroTreno.getSelectedItem());

			this.scriviKeyValue(writer, "importMinRunningTime", this.jCheckBoxImportaMinRunningTime.isSelected());
			this.scriviKeyValue(writer, "minRunningTimeColumn", this.jComboBoxColonnaMinRunningTime.getSelectedItem());
			this.scriviKeyValue(writer, "isMinRunningTimeInSeconds",
					this.jRadioButtonMinRunningTimeInSecondi.isSelected());

			this.scriviKeyValue(writer, "importAddRunningTime", this.jCheckBoxImportaAddRunningTime.isSelected());
			this.scriviKeyValue(writer, "addRunningTimeColumn", this.jComboBoxColonnaAddRunningTime.getSelectedItem());
			this.scriviKeyValue(writer, "isAddRunningTimeInSeconds",
					this.jRadioButtonAddRunningTimeInSecondi.isSelected());

			// The column keys and their import flags are not written in a fixed pairing order. The
			// reader must not rely on a flag appearing before its column.
			this.scriviKeyValue(writer, "perfRunningTimeColumn", this.jComboBoxColonnaPerfRunningTime.getSelectedItem());

			this.scriviKeyValue(writer, "importSuppRunningTime", this.jCheckBoxImportaSuppRunningTime.isSelected());
			this.scriviKeyValue(writer, "suppRunningTimeColumn", this.jComboBoxColonnaSuppRunningTime.getSelectedItem());
			this.scriviKeyValue(writer, "isSuppRunningTimeInSeconds",
					this.jRadioButtonSuppRunningTimeInSecondi.isSelected());

			this.scriviKeyValue(writer, "trainPlannedSpeedColumn",
					this.jComboBoxColonnaVelocitaImpostazione.getSelectedItem());
			this.scriviKeyValue(writer, "isImportTrainPlannedSpeed", this.jCheckBoxImportaVelocitaImpostazione.isSelected());
			
			this.scriviKeyValue(writer, "trainMaximumSpeedColumn",
					this.jComboBoxColonnaVelocitaMassima.getSelectedItem());
			this.scriviKeyValue(writer, "isImportTrainMaximumSpeed", this.jCheckBoxImportaVelocitaMassima.isSelected());

			this.scriviKeyValue(writer, "importPerfRunningTime", this.jCheckBoxImportaPerfRunningTime.isSelected());
			this.scriviKeyValue(writer, "isPerfRunningTimeInSeconds",
					this.jRadioButtonPerfRunningTimeInSecondi.isSelected());

			// The time format is stored as raw text from the placeholder field, so an empty field
			// is saved as an empty value.
			this.scriviKeyValue(writer, "timeFormat", this.placeHolderFormatoOra.getText());
			this.scriviKeyValue(writer, "isArrivalTimeDepartureTime", this.jRadioButtonArrivoPartenza.isSelected());
			this.scriviKeyValue(writer, "isPassTimeOnDifferentColumn", this.jCheckBoxTransitoSuColonna.isSelected());
			this.scriviKeyValue(writer, "isArrivalTimeStopTime", this.jRadioButtonArrivoSosta.isSelected());
			this.scriviKeyValue(writer, "isFormattedStopTime", this.jRadioButtonSostaFormattata.isSelected());
			this.scriviKeyValue(writer, "isStopTimeInSeconds", this.jRadioButtonSostaInSecondi.isSelected());

			this.scriviKeyValue(writer, "arrivalTimeColumn", this.jComboBoxColonnaArrivo.getSelectedItem());
			this.scriviKeyValue(writer, "departureTimeColumn", this.jComboBoxColonnaPartenza.getSelectedItem());
			this.scriviKeyValue(writer, "passTimeColumn", this.jComboBoxColonnaTransito.getSelectedItem());
			this.scriviKeyValue(writer, "stopTimeColumn", this.jComboBoxColonnaSosta.getSelectedItem());
			this.scriviKeyValue(writer, "isTemporalOrder", this.jCheckBoxOrdineTemporale.isSelected());

			this.scriviKeyValue(writer, "isImportCollection", this.jCheckBoxImportaCollezione.isSelected());
			this.scriviKeyValue(writer, "isFixedCollection", this.jRadioButtonCollezioneFissa.isSelected());
			this.scriviKeyValue(writer, "isCollectionFromColumn", this.jRadioButtonCollezioneDaColonna.isSelected());
			this.scriviKeyValue(writer, "fixedCollection", this.jComboBoxColonnaCollezione.getSelectedItem());
			this.scriviKeyValue(writer, "collectionColumn", this.jComboBoxColonnaCollezione.getSelectedItem());

			this.scriviKeyValue(writer, "defaultTrainCategory", this.jComboBoxCategoriaPredefinita.getSelectedItem());
			this.scriviKeyValue(writer, "isTrainCategoryFromColumn", this.jCheckBoxCategoriaDaColonna.isSelected());
			this.scriviKeyValue(writer, "trainCategoryColumn", this.jComboBoxColonnaCategoria.getSelectedItem());

			this.scriviKeyValue(writer, "isImportOperatingDays", this.jCheckBoxImportaPeriodicita.isSelected());
			this.scriviKeyValue(writer, "isFixedOperatingDays", this.jRadioButtonPeriodicitaFissa.isSelected());
			this.scriviKeyValue(writer, "fixedOperatingDays", this.jComboBoxPeriodicitaFissa.getSelectedItem());
			this.scriviKeyValue(writer, "isOperatingDaysFromColumn", this.jRadioButtonPeriodicitaDaColonna.isSelected());
			this.scriviKeyValue(writer, "operatingDaysColumn", this.jComboBoxColonnaPeriodicita.getSelectedItem());

			this.scriviKeyValue(writer, "isImportPlatformOccupation", this.jCheckBoxImportaPiazzamento.isSelected());
			this.scriviKeyValue(writer, "platformOccupationColumn", this.jComboBoxColonnaPiazzamento.getSelectedItem());

			this.scriviKeyValue(writer, "isImportLine", this.jCheckBoxImportaLinea.isSelected());
			this.scriviKeyValue(writer, "isFixedLine", this.jRadioButtonLineaFissa.isSelected());
			this.scriviKeyValue(writer, "fixedLine", this.jComboBoxLineaFissa.getSelectedItem());
			this.scriviKeyValue(writer, "isLineFromColumn", this.jRadioButtonLineaDaColonna.isSelected());
			this.scriviKeyValue(writer, "isPartialMatch", this.jCheckBoxMatchLineaParziale.isSelected());
			this.scriviKeyValue(writer, "isStrictMode", this.jCheckBoxModoRigoroso.isSelected());
			this.scriviKeyValue(writer, "lineColumn", this.jComboBoxColonnaLinea.getSelectedItem());
			this.scriviKeyValue(writer, "isImportEdgeByName", this.jCheckBoxImportaArcoDaNome.isSelected());
			this.scriviKeyValue(writer, "edgeColumn", this.jComboBoxColonnaArco.getSelectedItem());

			this.scriviKeyValue(writer, "isImportTrainComment", this.jCheckBoxImportaCommento.isSelected());
			this.scriviKeyValue(writer, "commentColumn", this.jComboBoxColonnaCommento.getSelectedItem());
			this.scriviKeyValue(writer, "isImportTrainset", this.jCheckBoxImportaComposizione.isSelected());
			this.scriviKeyValue(writer, "isFixedTrainset", this.jRadioButtonComposizioneFissa.isSelected());
			this.scriviKeyValue(writer, "fixedTrainset", this.jComboBoxComposizioneFissa.getSelectedItem());
			this.scriviKeyValue(writer, "isTrainsetFromColumn", this.jRadioButtonComposizioneDaColonna.isSelected());
			this.scriviKeyValue(writer, "trainsetColumn", this.jComboBoxColonnaComposizione.getSelectedItem());
			this.scriviKeyValue(writer, "defaultTrainGroupColumn", this.jComboBoxCollezioneFissa.getSelectedItem());

			this.scriviKeyValue(writer, "importPublishedTimetable", this.jCheckBoxImportaOrarioPubblicato.isSelected());
			this.scriviKeyValue(writer, "pubArrivalTimeColumn", this.jComboBoxColonnaArrivoPub.getSelectedItem());
			this.scriviKeyValue(writer, "pubDepartureTimeColumn", this.jComboBoxColonnaPartenzaPub.getSelectedItem());

			this.scriviKeyValue(writer, "importInterpolation", this.jCheckBoxImportaInterpolazione.isSelected());
			this.scriviKeyValue(writer, "interpolationColumn", this.jComboBoxColonnaInterpolazione.getSelectedItem());

			this.scriviKeyValue(writer, "importStopType", this.jCheckBoxImportaStopType.isSelected());
			this.scriviKeyValue(writer, "stopTypeColumn", this.jComboBoxColonnaStopType.getSelectedItem());

			this.scriviKeyValue(writer, "importMinStopTime", this.jCheckBoxImportaMinStopTime.isSelected());
			this.scriviKeyValue(writer, "minStopTimeColumn", this.jComboBoxColonnaMinStopTime.getSelectedItem());
			this.scriviKeyValue(writer, "isMinStopTimeInSeconds", this.jRadioButtonMinStopTimeInSecondi.isSelected());

			this.scriviKeyValue(writer, "importRecStopTime", this.jCheckBoxImportaRecStopTime.isSelected());
			this.scriviKeyValue(writer, "recStopTimeColumn", this.jComboBoxColonnaRecStopTime.getSelectedItem());
			this.scriviKeyValue(writer, "isRecStopTimeInSeconds", this.jRadioButtonRecStopTimeInSecondi.isSelected());

			this.scriviKeyValue(writer, "importSuppStopTime", this.jCheckBoxImportaSuppStopTime.isSelected());
			this.scriviKeyValue(writer, "suppStopTimeColumn", this.jComboBoxColonnaSuppStopTime.getSelectedItem());
			this.scriviKeyValue(writer, "isSuppStopTimeInSeconds", this.jRadioButtonSuppStopTimeInSecondi.isSelected());

			// The weight function is stored as the enum constant's name(). Renaming a constant
			// makes older templates unreadable for this key. A weight type must be selected, or a
			// NullPointerException escapes.
			this.scriviKeyValue(writer, "weightFunction",
					((TipoPesiModel) this.jComboBoxTipoPesi.getSelectedItem()).getTipoPesi().name());

			// The value is saved as typed, without any numeric check. Validation, if any, happens
			// when the template is used.
			this.scriviKeyValue(writer, "maxAutoPasses", this.jTextFieldMaxAutoPasses.getText());

			this.scriviKeyValue(writer, "isServiceCode", this.jCheckBoxImportaServiceCode.isSelected());
			this.scriviKeyValue(writer, "isColor", this.jCheckBoxImportaColoreTreno.isSelected());
			this.scriviKeyValue(writer, "serviceCode", this.jComboBoxColonnaServiceCode.getSelectedItem());
			this.scriviKeyValue(writer, "color", this.jComboBoxColonnaColoreTreno.getSelectedItem());

			this.scriviKeyValue(writer, "isTOCFromColumn", this.jCheckBoxTOCDaColonna.isSelected());
			this.scriviKeyValue(writer, "TOCColumn", this.jComboBoxColonnaTOC.getSelectedItem());
			// This combo is raw-typed, so whatever object is selected is written as-is.
			this.scriviKeyValue(writer, "defaultTOC", this.jComboBoxTOCPredefinito.getSelectedItem());

			this.scriviKeyValue(writer, "isArea", this.jCheckBoxRestringiArea.isSelected());
			this.scriviKeyValue(writer, "area", this.jComboBoxArea.getSelectedItem());

		} catch (IOException e) {
			// write errors are ignored; the writer is closed below
		} finally {
			// Closing the BufferedWriter flushes its buffer. Without this step the last buffered
			// lines would never reach the file. It runs even when a write failed part-way, so the
			// lines written so far are kept.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Esegue carica() fuori dal thread della finestra.
     */
    class ThreadImportazionePianificato extends Thread {
        @Override
        public void run() {
            carica();
        }
    }
}
