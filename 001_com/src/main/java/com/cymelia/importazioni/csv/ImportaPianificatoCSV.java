package com.cymelia.importazioni.csv;

import com.cymelia.database.TimetableFactory;
import com.cymelia.database.TimetableInterface;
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

@SuppressWarnings("Convert2Diamond")
public class ImportaPianificatoCSV extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    private static String nomeModulo = "ImportaPianificatoCSV2";
    private ThreadImportazionePianificato threadImportazionePianificato = null;
    private TrenoBase trenoBase;
    private TimetableInterface interfacciaOrario;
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
        gestoreComboBoxModel = GenericDatoComboBox.create(interfacciaOrario.getScenario().getStaticData().getDescriptions());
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
        tipoCodiceComboBoxModel = new TipoCodiceComboBox(interfacciaOrario.getScenario().getTipiCodice().getList());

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
        mapLinee = interfacciaOrario.getLines().getMap();
        mapCollezioni = interfacciaOrario.getCollezioni().getMap();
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
        mapLinee = interfacciaOrario.getLines().getMap();
        mapCollezioni = interfacciaOrario.getCollezioni().getMap();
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
            // The stream and parser are not closed here; every refresh opens the file again.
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

}
