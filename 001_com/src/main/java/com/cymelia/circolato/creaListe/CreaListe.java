/*
 * Drives a Swing window where each row of the upper table defines a list of trains, held by
 * ListeTableModel, and two lower tables show the trains and stations of the selected lists. Almost
 * every user action changes the lists model and then calls datiAggiornati, which rebuilds
 * TrainsTableModel and StationsTableModel from the model's lists and the current mode. The
 * calculate button asks the lists model to work out trains and stations before that refresh. The
 * code type and the general / sim setup mode are shared by all three models and kept in step by
 * cambiaTipoCodice and aggiornaModalita. Rows, code type, mode and window placement are restored
 * from scenario data at construction and written back by close.
 */
package com.cymelia.circolato.creaListe;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.BomAwareReader;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.CellRenderer2;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.JTableHeader;

/**
 * Builds lists of trains from filters (date, categories, lines, operators, reference points and
 * times...), one list per row of the upper table. Calculating fills the trains and stations
 * tables below with what the selected lists hold; the results can be copied, pushed to the other
 * windows (train list, sim setup bundles) or exported.
 */
public class CreaListe extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Key under which this window's state is kept, both in scenario data (rows, code type, mode,
     * placement) and in default data (last CSV folder).
     */
    private static final String MODULO = "CreaListe";

    private final TrenoBase trenoBase;
    private final InterfacciaOrario interfacciaOrario;
    /**
     * Loaded once in the constructor; every label, title and dialog message is then read from it
     * by key.
     */
    private ResourceBundle testi;
    /**
     * Code type currently applied; cambiaTipoCodice compares the combo selection against it and
     * pushes each new value into all three table models.
     */
    private IDatiTipoCodice tipoCodice;
    private final TipoCodiceComboBox tipoCodiceModel;
    private final ListeTableModel listeTableModel;
    private final TrainsTableModel trainsTableModel;
    private final StationsTableModel stationsTableModel;
    /**
     * Rows the popup menu acts on, captured at the right click that opened it; each right click
     * replaces the whole list.
     */
    private List<Integer> selectedRows = new ArrayList<>();
    /**
     * Stays false until caricaDati has restored the saved state, so action events that the code
     * type combo fires during construction are ignored.
     */
    private boolean inizializzato = false;

    private JComboBox<IDatiTipoCodice> jComboBoxTipoCodice;
    private JLabel jLabelTipoCodice;
    private JRadioButton jRadioButtonGeneralMode;
    private JRadioButton jRadioButtonSimSetupMode;
    private JTable jTableListeTreni;
    private JTable jTableTreni;
    private JTable jTableStazioni;
    private JPopupMenu jPopupMenu;
    private JMenuItem jMenuItemAddRows;
    private JMenuItem jMenuItemDeleteRows;
    private JButton jButtonAddRow;
    private JButton jButtonDeleteSelected;
    private JButton jButtonClear;
    private JButton jButtonPaste;
    private JButton jButtonUseAllLists;
    private JButton jButtonUseNoList;
    private JButton jButtonCarica;
    private JButton jButtonSalva;
    private JButton jButtonCalculate;
    private JButton jButtonExportData;
    private JButton jButtonCopyTrainsToClipboardCommaList;
    private JButton jButtonCopyTrainsToClipboardVerticalList;
    private JButton jButtonPushTrainsList;
    private JButton jButtonPushToSimSetup;
    private JButton jButtonCopyStationsToClipboardCommaList;
    private JButton jButtonCopyStationsToClipboardVerticalList;
    private JLabel jLabelTreni;
    private JLabel jLabelStazioni;

    /**
     * Order matters: the models are built before initComponents because the tables and combo bind
     * to them, texts are set after it because the components exist only then, and caricaDati runs
     * last because it touches the radio button and the lists table.
     */
    public CreaListe(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        // If the text bundle is missing, or its program version string differs from the running
        // program's, the whole process exits here.
        try {
            testi = ResourceBundle.getBundle("com.cymelia.circolato.creaListe.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }
        tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());
        // The first code type is selected up front, so tipoCodice has a value before any saved one
        // is restored by caricaDati.
        tipoCodiceModel.selectFirst();
        tipoCodice = tipoCodiceModel.getSelectedItem();
        // The lists model is handed the network's line map and the registry's operators along with
        // the current code type.
        listeTableModel = new ListeTableModel(this, interfacciaOrario, trenoBase, testi, tipoCodice,
                interfacciaOrario.getRete().getMappaLinee(), interfacciaOrario.getAnagrafica().getGestori(), false);
        trainsTableModel = new TrainsTableModel(interfacciaOrario, testi);
        stationsTableModel = new StationsTableModel(interfacciaOrario, testi);
        trainsTableModel.setTipoCodice(tipoCodice);
        stationsTableModel.setTipoCodice(tipoCodice);

        initComponents();

        this.setTitle(testi.getString("CreaListe.titolo"));
        jLabelTipoCodice.setText(testi.getString("CreaListe.tipoCodice"));
        jRadioButtonGeneralMode.setText(testi.getString("CreaListe.generalMode"));
        jRadioButtonSimSetupMode.setText(testi.getString("CreaListe.simSetupMode"));
        jMenuItemAddRows.setText(testi.getString("CreaListe.addRows"));
        jMenuItemDeleteRows.setText(testi.getString("CreaListe.deleteRows"));
        jButtonAddRow.setText(testi.getString("CreaListe.addRow"));
        jButtonDeleteSelected.setText(testi.getString("CreaListe.deleteSelected"));
        jButtonClear.setText(testi.getString("CreaListe.clear"));
        jButtonPaste.setText(testi.getString("CreaListe.paste"));
        jButtonUseAllLists.setText(testi.getString("CreaListe.useAllLists"));
        jButtonUseNoList.setText(testi.getString("CreaListe.useNoList"));
        jButtonCarica.setText(testi.getString("CreaListe.carica"));
        jButtonSalva.setText(testi.getString("CreaListe.salva"));
        jButtonCalculate.setText(testi.getString("CreaListe.calcola"));
        jButtonExportData.setText(testi.getString("CreaListe.exportData"));
        jButtonCopyTrainsToClipboardCommaList.setText(testi.getString("CreaListe.copiaListaVirgole"));
        jButtonCopyTrainsToClipboardVerticalList.setText(testi.getString("CreaListe.copiaListaVerticale"));
        jButtonCopyStationsToClipboardCommaList.setText(testi.getString("CreaListe.copiaListaVirgole"));
        jButtonCopyStationsToClipboardVerticalList.setText(testi.getString("CreaListe.copiaListaVerticale"));
        jButtonPushTrainsList.setText(testi.getString("CreaListe.pushTrainsList"));
        jButtonPushToSimSetup.setText(testi.getString("CreaListe.pushToSimSetup"));
        jLabelTreni.setText(testi.getString("CreaListe.treni"));
        jLabelStazioni.setText(testi.getString("CreaListe.stazioni"));

        jTableListeTreni.setDefaultRenderer(Object.class, new CellRenderer2());
        jTableTreni.setDefaultRenderer(Object.class, new CellRenderer2());
        jTableStazioni.setDefaultRenderer(Object.class, new CellRenderer2());
        new CopyPasteActionListener(jTableListeTreni);

        caricaDati();
        inizializzato = true;
        pack();
    }

    /**
     * "true" and "false" (any case, blanks ignored) give the matching value; anything else gives
     * null.
     */
    static Boolean parseBoolean(String valore) {
        if (valore == null) {
            return null;
        }
        // Example: " TRUE " gives Boolean.TRUE, "False" gives Boolean.FALSE, "yes" gives null, so
        // callers can tell an unreadable value from false.
        String v = valore.trim();
        if (v.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        if (v.equalsIgnoreCase("false")) {
            return Boolean.FALSE;
        }
        return null;
    }

    private void initComponents() {
        jPopupMenu = new JPopupMenu();
        jMenuItemAddRows = new JMenuItem("add rows");
        jMenuItemAddRows.addActionListener(new CreaListeClosure(this));
        jPopupMenu.add(jMenuItemAddRows);
        jMenuItemDeleteRows = new JMenuItem("delete rows");
        jMenuItemDeleteRows.addActionListener(new CreaListeClosure2(this));
        jPopupMenu.add(jMenuItemDeleteRows);

        // DO_NOTHING_ON_CLOSE leaves closing to the window listener added next, so Swing does not
        // dispose the frame by itself.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new CreaListeClosure3(this));

        jLabelTipoCodice = new JLabel("code");
        jComboBoxTipoCodice = new JComboBox<>(tipoCodiceModel);
        jComboBoxTipoCodice.addActionListener(new CreaListeClosure5(this));
        jRadioButtonGeneralMode = new JRadioButton("general", true);
        jRadioButtonGeneralMode.addActionListener(new CreaListeClosure12(this));
        jRadioButtonSimSetupMode = new JRadioButton("sim setup");
        jRadioButtonSimSetupMode.addActionListener(new CreaListeClosure13(this));
        // Grouping makes the two modes exclusive; general mode is the one selected at start.
        ButtonGroup gruppoModalita = new ButtonGroup();
        gruppoModalita.add(jRadioButtonGeneralMode);
        gruppoModalita.add(jRadioButtonSimSetupMode);

        JPanel jPanelTop = new JPanel(new FlowLayout(FlowLayout.LEADING));
        jPanelTop.add(jLabelTipoCodice);
        jPanelTop.add(jComboBoxTipoCodice);
        jPanelTop.add(jRadioButtonGeneralMode);
        jPanelTop.add(jRadioButtonSimSetupMode);

        jTableListeTreni = new EditableTable();
        jTableListeTreni.setModel(listeTableModel);
        // each column header shows the tooltip the lists model gives for it
        jTableListeTreni.setTableHeader(new JTableHeader(jTableListeTreni.getColumnModel()) {
            @Override
            public String getToolTipText(MouseEvent e) {
                // columnAtPoint gives -1 outside any column, which yields no tooltip; the view
                // column is mapped to its model index so the tooltip stays with its column after
                // the user drags columns around.
                int colonna = columnAtPoint(e.getPoint());
                return colonna < 0 ? null : listeTableModel.getColumnToolTip(getColumnModel().getColumn(colonna).getModelIndex());
            }
        });
        jTableListeTreni.addMouseListener(new CreaListeClosure8(this));

        jButtonAddRow = new JButton("add");
        jButtonAddRow.addActionListener(new CreaListeClosure11(this));
        jButtonDeleteSelected = new JButton("del sel");
        jButtonDeleteSelected.addActionListener(new CreaListeClosure6(this));
        jButtonClear = new JButton("clear");
        jButtonClear.addActionListener(new CreaListeClosure4(this));
        jButtonPaste = new JButton("paste");
        jButtonPaste.addActionListener(new CreaListeClosure14(this));
        jButtonUseAllLists = new JButton("all");
        jButtonUseAllLists.addActionListener(new CreaListeClosure15(this));
        jButtonUseNoList = new JButton("none");
        jButtonUseNoList.addActionListener(new CreaListeClosure16(this));
        jButtonCarica = new JButton("load");
        jButtonCarica.addActionListener(new CreaListeClosure9(this));
        jButtonSalva = new JButton("save");
        jButtonSalva.addActionListener(new CreaListeClosure10(this));
        jButtonCalculate = new JButton("calculate");
        jButtonCalculate.addActionListener(new CreaListeClosure7(this));
        jButtonExportData = new JButton("export");
        jButtonExportData.addActionListener(new CreaListeClosure21(this));

        JPanel jPanelBottoniListe = new JPanel(new FlowLayout(FlowLayout.LEADING));
        for (JButton b : Arrays.asList(jButtonAddRow, jButtonDeleteSelected, jButtonClear, jButtonPaste,
                jButtonUseAllLists, jButtonUseNoList, jButtonCarica, jButtonSalva, jButtonCalculate, jButtonExportData)) {
            jPanelBottoniListe.add(b);
        }
        JPanel jPanelListe = new JPanel(new BorderLayout());
        jPanelListe.add(jPanelTop, BorderLayout.NORTH);
        jPanelListe.add(new JScrollPane(jTableListeTreni), BorderLayout.CENTER);
        jPanelListe.add(jPanelBottoniListe, BorderLayout.SOUTH);

        jTableTreni = new JTable(trainsTableModel);
        // Sorting reorders only the view: copiaNegliAppunti reads the view in its sorted order,
        // while getElencoTreni reads the model order.
        jTableTreni.setAutoCreateRowSorter(true);
        jLabelTreni = new JLabel("trains");
        jButtonCopyTrainsToClipboardCommaList = new JButton("a, b");
        jButtonCopyTrainsToClipboardCommaList.addActionListener(new CreaListeClosure17(this));
        jButtonCopyTrainsToClipboardVerticalList = new JButton("a \u21b5 b");
        jButtonCopyTrainsToClipboardVerticalList.addActionListener(new CreaListeClosure20(this));
        jButtonPushTrainsList = new JButton("push");
        jButtonPushTrainsList.addActionListener(new CreaListeClosure18(this));
        jButtonPushToSimSetup = new JButton("sim setup");
        jButtonPushToSimSetup.addActionListener(new CreaListeClosure19(this));
        // Disabled in general mode; aggiornaModalita enables it only while sim setup mode is
        // selected.
        jButtonPushToSimSetup.setEnabled(false);
        JPanel jPanelBottoniTreni = new JPanel(new FlowLayout(FlowLayout.LEADING));
        jPanelBottoniTreni.add(jButtonCopyTrainsToClipboardCommaList);
        jPanelBottoniTreni.add(jButtonCopyTrainsToClipboardVerticalList);
        jPanelBottoniTreni.add(jButtonPushTrainsList);
        jPanelBottoniTreni.add(jButtonPushToSimSetup);
        JPanel jPanelTreni = new JPanel(new BorderLayout());
        jPanelTreni.setBorder(BorderFactory.createEtchedBorder());
        jPanelTreni.add(jLabelTreni, BorderLayout.NORTH);
        jPanelTreni.add(new JScrollPane(jTableTreni), BorderLayout.CENTER);
        jPanelTreni.add(jPanelBottoniTreni, BorderLayout.SOUTH);

        jTableStazioni = new JTable(stationsTableModel);
        jTableStazioni.setAutoCreateRowSorter(true);
        jLabelStazioni = new JLabel("stations");
        jButtonCopyStationsToClipboardCommaList = new JButton("a, b");
        jButtonCopyStationsToClipboardCommaList.addActionListener(new CreaListeClosure22(this));
        jButtonCopyStationsToClipboardVerticalList = new JButton("a \u21b5 b");
        jButtonCopyStationsToClipboardVerticalList.addActionListener(new CreaListeClosure23(this));
        JPanel jPanelBottoniStazioni = new JPanel(new FlowLayout(FlowLayout.LEADING));
        jPanelBottoniStazioni.add(jButtonCopyStationsToClipboardCommaList);
        jPanelBottoniStazioni.add(jButtonCopyStationsToClipboardVerticalList);
        JPanel jPanelStazioni = new JPanel(new BorderLayout());
        jPanelStazioni.setBorder(BorderFactory.createEtchedBorder());
        jPanelStazioni.add(jLabelStazioni, BorderLayout.NORTH);
        jPanelStazioni.add(new JScrollPane(jTableStazioni), BorderLayout.CENTER);
        jPanelStazioni.add(jPanelBottoniStazioni, BorderLayout.SOUTH);

        JPanel jPanelRisultati = new JPanel(new GridLayout(1, 2, 5, 5));
        jPanelRisultati.add(jPanelTreni);
        jPanelRisultati.add(jPanelStazioni);

        JSplitPane jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jPanelListe, jPanelRisultati);
        // Extra height is shared evenly between the lists pane and the results pane.
        jSplitPane.setResizeWeight(0.5);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jSplitPane, BorderLayout.CENTER);
        pack();
    }

    /**
     * Restores the code type, the mode, the rows and the window placement saved by salvaDati.
     */
    private void caricaDati() {
        // Entries of an unexpected type are skipped, so a missing or malformed entry leaves the
        // start-up default in place.
        Map<String, Object> mappaScenario = trenoBase.getScenarioData(MODULO);
        Object idTipo = mappaScenario.get("idTipoCodice");
        if (idTipo instanceof Integer) {
            tipoCodiceModel.selectById((Integer) idTipo);
            // Called directly because the combo's own events are still ignored at this point.
            cambiaTipoCodice();
        }
        if (Boolean.TRUE.equals(mappaScenario.get("isSimSetupMode"))) {
            jRadioButtonSimSetupMode.setSelected(true);
            // Applies the mode to the lists model and the push button, as a user click would.
            aggiornaModalita();
        }
        Object tabella = mappaScenario.get("tabella");
        // Guarding the empty string keeps an empty saved table from adding a blank row, since
        // splitting an empty string on newlines gives one empty element.
        if (tabella instanceof String && !((String) tabella).isEmpty()) {
            // Rows are stored one per line, as salvaDati writes them, and go through the same
            // addRows used for loaded files.
            listeTableModel.addRows(Arrays.asList(((String) tabella).split("\n")));
        }
        WindowPlacement.restoreWindow(this, mappaScenario);
    }

    /**
     * Writes into the map returned by getScenarioData; the table is stored as its output lines
     * joined with newlines, the format caricaDati splits again.
     */
    private void salvaDati() {
        Map<String, Object> mappaScenario = trenoBase.getScenarioData(MODULO);
        mappaScenario.put("tabella", String.join("\n", listeTableModel.getStringaOutput()));
        // With no code type selected, any id saved earlier is left as it was.
        if (tipoCodice != null) {
            mappaScenario.put("idTipoCodice", tipoCodice.getID());
        }
        mappaScenario.put("isSimSetupMode", jRadioButtonSimSetupMode.isSelected());
        WindowPlacement.saveWindowState(this, mappaScenario);
    }

    private boolean isSimSetupMode() {
        return jRadioButtonSimSetupMode.isSelected();
    }

    /**
     * Returns early with no selection or when the type is already applied, so repeated combo
     * events do not rebuild the models.
     */
    private void cambiaTipoCodice() {
        IDatiTipoCodice selezionato = tipoCodiceModel.getSelectedItem();
        if (selezionato == null || selezionato.equals(tipoCodice)) {
            return;
        }
        tipoCodice = selezionato;
        listeTableModel.cambiaTipoCodice(tipoCodice);
        trainsTableModel.setTipoCodice(tipoCodice);
        stationsTableModel.setTipoCodice(tipoCodice);
    }

    /**
     * The mode changes what the trains and stations tables show, so they are rebuilt right away.
     */
    private void aggiornaModalita() {
        listeTableModel.setSimSetupMode(isSimSetupMode());
        jButtonPushToSimSetup.setEnabled(isSimSetupMode());
        datiAggiornati();
    }

    /**
     * Called by the lists table when a selection, folder or bundle changes: the trains and
     * stations tables are rebuilt from the selected lists.
     */
    void datiAggiornati() {
        // Both models get the whole list from the lists model, not the filtered one that
        // getListeSelezionate builds.
        trainsTableModel.aggiornaDati(listeTableModel.getListaTreni(), isSimSetupMode());
        stationsTableModel.aggiornaDati(listeTableModel.getListaTreni(), isSimSetupMode());
    }

    /**
     * Each train of the selected lists with the lists it belongs to.
     */
    Map<TrenoRiferimento, List<ListaTreni>> getAssegnazioneTreni() {
        return trainsTableModel.getMapAssegnazioni();
    }

    private List<ListaTreni> getListeSelezionate() {
        // Filters by each list's own selected flag, not by the table's row selection; the summary
        // and the report both work on this subset.
        return listeTableModel.getListaTreni().stream().filter(ListaTreni::isSelected).collect(Collectors.toList());
    }

    /**
     * Writes one summary line per selected list into a CSV file chosen by the user.
     */
    void createSummary() {
        File file = scegliFileCsv(true);
        if (file == null) {
            return;
        }
        // writeSummary reports success as a boolean, which chooses between the completed and the
        // error message.
        if (new SummaryListeTreni(interfacciaOrario, getListeSelezionate(), file).writeSummary()) {
            Dialogs.showMessageWithType(this, testi.getString("CreaListe.scritturaFileCompletata"), testi.getString("CreaListe.completato"), Dialogs.INFORMATION_MESSAGE_TYPE);
        } else {
            Dialogs.showMessageWithType(this, testi.getString("CreaListe.erroreScritturaFile"), testi.getString("CreaListe.errore"), Dialogs.ERROR_MESSAGE_TYPE);
        }
    }

    void createReport() {
        // The report window gets a new list holding the lists selected at the moment it opens.
        new ReportListeTreni(this, trenoBase, interfacciaOrario, getListeSelezionate()).setVisible(true);
    }

    /**
     * Asks for a CSV file, remembering its folder; when saving, ".csv" is added if missing and
     * overwriting is confirmed. Returns null if the user gives up.
     */
    private File scegliFileCsv(boolean salva) {
        JFileChooser fileChooser = new JFileChooser();
        // Only .csv files are offered, with no "all files" choice.
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(new SimpleFileFilter("csv"));
        // The last folder lives in default data rather than scenario data.
        Object cartella = trenoBase.getDefaultData(MODULO).get("Directory");
        if (cartella instanceof String) {
            fileChooser.setCurrentDirectory(new File((String) cartella));
        }
        int esito = salva ? fileChooser.showSaveDialog(this) : fileChooser.showOpenDialog(this);
        File file = fileChooser.getSelectedFile();
        if (esito != JFileChooser.APPROVE_OPTION || file == null) {
            return null;
        }
        // The folder is remembered as soon as a file is approved, even if the overwrite question
        // is then declined.
        trenoBase.getDefaultData(MODULO).put("Directory", file.getParent());
        if (salva) {
            if (!file.getName().toLowerCase().endsWith(".csv")) {
                // Example: "liste" becomes "liste.csv", while "LISTE.CSV" is kept because the
                // check ignores case.
                file = new File(file.getAbsolutePath() + ".csv");
            }
            // Anything other than an explicit yes cancels the save and returns null.
            if (file.exists() && Dialogs.askYesNo(this, testi.getString("CreaListe.confermaSovrascrivi"),
                    testi.getString("CreaListe.confermaSovrascriviTitolo"), Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT) {
                return null;
            }
        }
        return file;
    }

    /**
     * Reads the first column through the JTable, so rows come in the order the user sorted them,
     * and null cells are skipped. Example: 101 and 205 with ", " give "101, 205"; with "\n" they
     * give two lines.
     */
    private void copiaNegliAppunti(JTable tabella, String separatore) {
        List<String> valori = new ArrayList<>();
        for (int i = 0; i < tabella.getRowCount(); i++) {
            Object valore = tabella.getValueAt(i, 0);
            if (valore != null) {
                valori.add(valore.toString());
            }
        }
        StringSelection selezione = new StringSelection(String.join(separatore, valori));
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selezione, selezione);
    }

    /**
     * Same join as copiaNegliAppunti, but over the trains model, so the order is the model's and
     * not the sorted view's.
     */
    private String getElencoTreni(String separatore) {
        List<String> numeri = new ArrayList<>();
        for (int i = 0; i < trainsTableModel.getRowCount(); i++) {
            Object numero = trainsTableModel.getValueAt(i, 0);
            if (numero != null) {
                numeri.add(numero.toString());
            }
        }
        return String.join(separatore, numeri);
    }

    /**
     * Asks again until a positive whole number is given, offering "1"; cancelling returns null.
     * Example: "0", "-2" and "abc" ask again, " 3 " gives 3.
     */
    private Integer askHowMany(String msg) {
        Integer result = null;
        do {
            String in = Dialogs.promptTextWithInitial(this, msg, "1");
            if (in == null) {
                return null;
            }
            try {
                result = Integer.parseInt(in.trim());
            } catch (NumberFormatException e) {
                result = null;
            }
            if (result != null && result <= 0) {
                result = null;
            }
        } while (result == null);
        return result;
    }

    /**
     * Passes the first row captured by the last right click, with the count, to the model; nothing
     * happens if the count was cancelled or no row was captured.
     */
    final void jMenuItemAddRowsActionPerformed(ActionEvent evt) {
        Integer quanti = askHowMany(testi.getString("CreaListe.addRowsText"));
        if (quanti != null && !selectedRows.isEmpty()) {
            listeTableModel.addRows(selectedRows.get(0), quanti);
        }
    }

    /**
     * Removes the rows captured at the right click, not the current selection, and then refreshes
     * the result tables.
     */
    final void jMenuItemDeleteRowsActionPerformed(ActionEvent evt) {
        listeTableModel.removeRows(selectedRows.stream().mapToInt(Integer::intValue).toArray());
        datiAggiornati();
    }

    final void formWindowClosing(WindowEvent evt) {
        close();
    }

    /**
     * After confirmation every row index from 0 to n-1 is removed; with 3 rows, removeRows gets
     * {0, 1, 2}.
     */
    final void jButtonClearActionPerformed(ActionEvent evt) {
        if (Dialogs.askYesNo(this, testi.getString("CreaListe.confirmClear"), testi.getString("CreaListe.confirmDeleteTitle"), Dialogs.INPUT_TYPE) != Dialogs.YES_RESULT) {
            return;
        }
        int[] righe = new int[listeTableModel.getRowCount()];
        for (int i = 0; i < righe.length; i++) {
            righe[i] = i;
        }
        listeTableModel.removeRows(righe);
        datiAggiornati();
    }

    final void jComboBoxTipoCodiceActionPerformed(ActionEvent evt) {
        if (inizializzato) {
            cambiaTipoCodice();
        }
    }

    final void jButtonDeleteSelectedActionPerformed(ActionEvent evt) {
        // Nothing happens without a selection; the confirmation is asked only when at least one
        // row is selected.
        if (jTableListeTreni.getSelectedRowCount() == 0
                || Dialogs.askYesNo(this, testi.getString("CreaListe.confirmDelete"), testi.getString("CreaListe.confirmDeleteTitle"), Dialogs.INPUT_TYPE) != Dialogs.YES_RESULT) {
            return;
        }
        listeTableModel.removeRows(jTableListeTreni.getSelectedRows());
        datiAggiornati();
    }

    /**
     * Works out the trains and stations of every list; invalid or missing values stop it before
     * anything is computed.
     */
    final void jButtonCalculateActionPerformed(ActionEvent evt) {
        // A cell still being edited is committed first, otherwise its typed value would be missed
        // by the validity check and the calculation.
        if (jTableListeTreni.isEditing()) {
            jTableListeTreni.getCellEditor().stopCellEditing();
        }
        if (!listeTableModel.isTabellaValida()) {
            Dialogs.showMessageWithType(this, testi.getString("CreaListe.valoriNonValidi"), testi.getString("CreaListe.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        // The wait cursor is reset in finally, so an exception in the calculation does not leave
        // it showing.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        boolean ok;
        try {
            ok = listeTableModel.calcolaTreniEStazioni();
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        // The tables are refreshed even when the calculation reports failure, so they show
        // whatever the lists model holds afterwards.
        datiAggiornati();
        if (!ok) {
            Dialogs.showMessageWithType(this, testi.getString("CreaListe.erroreCalcolo"), testi.getString("CreaListe.errore"), Dialogs.ERROR_MESSAGE_TYPE);
        }
    }

    /**
     * Right click: shows the rows menu on the selected rows, or on the clicked row if none is
     * selected.
     */
    final void jTableListeTreniMouseClicked(MouseEvent evt) {
        // Only the right button opens the menu; other clicks keep the table's normal behaviour.
        if (evt.getButton() != MouseEvent.BUTTON3) {
            return;
        }
        if (jTableListeTreni.getSelectedRowCount() > 0) {
            selectedRows = Arrays.stream(jTableListeTreni.getSelectedRows()).boxed().collect(Collectors.toList());
        } else {
            selectedRows = new ArrayList<>();
            int riga = jTableListeTreni.rowAtPoint(evt.getPoint());
            if (riga != -1) {
                selectedRows.add(riga);
            }
        }
        // A right click outside any row with nothing selected shows no menu.
        if (!selectedRows.isEmpty()) {
            jPopupMenu.show(jTableListeTreni, evt.getX(), evt.getY());
        }
    }

    /**
     * Adds the lines of one or more CSV files as rows.
     */
    final void jButtonCaricaActionPerformed(ActionEvent evt) {
        File file = scegliFileCsv(false);
        if (file == null) {
            return;
        }
        List<String> righe = new ArrayList<>();
        // The file is read as UTF-8 and blank lines are dropped. Rows are added only after the
        // whole file is read, so a read error adds none.
        try (BomAwareReader br = BomAwareReader.open(file, StandardCharsets.UTF_8)) {
            String riga;
            while ((riga = br.readLine()) != null) {
                if (!riga.trim().isEmpty()) {
                    righe.add(riga);
                }
            }
        } catch (Exception e) {
            Dialogs.showMessageWithType(this, testi.getString("CreaListe.erroreLetturaFile"), testi.getString("CreaListe.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        listeTableModel.addRows(righe);
    }

    final void jButtonSalvaActionPerformed(ActionEvent evt) {
        File file = scegliFileCsv(true);
        if (file == null) {
            return;
        }
        // The file is written as UTF-8 with one output line per row, the same format that loading
        // reads back.
        try (PrintWriter pw = new PrintWriter(file, "UTF-8")) {
            for (String riga : listeTableModel.getStringaOutput()) {
                pw.println(riga);
            }
            Dialogs.showMessageWithType(this, testi.getString("CreaListe.scritturaFileCompletata"), testi.getString("CreaListe.completato"), Dialogs.INFORMATION_MESSAGE_TYPE);
        } catch (Exception e) {
            Dialogs.showMessageWithType(this, testi.getString("CreaListe.erroreScritturaFile"), testi.getString("CreaListe.errore"), Dialogs.ERROR_MESSAGE_TYPE);
        }
    }

    final void jButtonAddRowActionPerformed(ActionEvent evt) {
        listeTableModel.addRow();
    }

    final void jRadioButtonGeneralModeActionPerformed(ActionEvent evt) {
        aggiornaModalita();
    }

    final void jRadioButtonSimSetupModeActionPerformed(ActionEvent evt) {
        aggiornaModalita();
    }

    /**
     * Adds the clipboard's lines as rows; cells copied from a spreadsheet (tab separated) are read
     * like the ';' separated lines of a file.
     */
    final void jButtonPasteActionPerformed(ActionEvent evt) {
        try {
            // Reading the clipboard throws when it holds no text, which leads to the error message
            // below.
            String testo = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            List<String> righe = new ArrayList<>();
            for (String riga : testo.split("\\r?\\n")) {
                if (!riga.trim().isEmpty()) {
                    // Lines are split on both \n and \r\n and blank ones are dropped; a
                    // tab-separated line A, B, C becomes A;B;C.
                    righe.add(riga.replace('\t', ';'));
                }
            }
            listeTableModel.addRows(righe);
        } catch (Exception e) {
            Dialogs.showMessageWithType(this, testi.getString("CreaListe.erroreIncolla"), testi.getString("CreaListe.errore"), Dialogs.ERROR_MESSAGE_TYPE);
        }
    }

    final void jButtonUseAllListsActionPerformed(ActionEvent evt) {
        // Marks every list as selected in the lists model, then rebuilds the trains and stations
        // tables from them.
        listeTableModel.selectAll();
        datiAggiornati();
    }

    final void jButtonUseNoListActionPerformed(ActionEvent evt) {
        listeTableModel.deselectAll();
        datiAggiornati();
    }

    final void jButtonCopyTrainsToClipboardCommaListActionPerformed(ActionEvent evt) {
        copiaNegliAppunti(jTableTreni, ", ");
    }

    final void jButtonCopyTrainsToClipboardVerticalListActionPerformed(ActionEvent evt) {
        copiaNegliAppunti(jTableTreni, "\n");
    }

    final void jButtonCopyStationsToClipboardCommaListActionPerformed(ActionEvent evt) {
        copiaNegliAppunti(jTableStazioni, ", ");
    }

    final void jButtonCopyStationsToClipboardVerticalListActionPerformed(ActionEvent evt) {
        copiaNegliAppunti(jTableStazioni, "\n");
    }

    /**
     * Sends the trains found to the open windows that take a list of trains.
     */
    final void jButtonPushTrainsListActionPerformed(ActionEvent evt) {
        // The trains go out as one comma-separated string in model order.
        trenoBase.refreshTrainsList(getElencoTreni(", "));
    }

    /**
     * Sends each train with the folder and bundle of its first list to the open windows that take
     * train bundles (simulation setup).
     */
    final void jButtonPushToSimSetupActionPerformed(ActionEvent evt) {
        // The train list and the assignments are copied, so the collections handed on are not the
        // models' own.
        List<TrenoRiferimento> treni = new ArrayList<>(trainsTableModel.getListaTreni());
        // LinkedHashMap keeps the trains' order in the bundles map.
        Map<TrenoRiferimento, Pair<String, String>> bundles = new LinkedHashMap<>();
        Map<TrenoRiferimento, List<ListaTreni>> assegnazioni = new HashMap<>(getAssegnazioneTreni());
        for (TrenoRiferimento treno : treni) {
            List<ListaTreni> liste = assegnazioni.get(treno);
            // A train with no list stays in the train list but gets no bundle entry; a train in
            // several lists takes the folder and bundle of its first list.
            if (liste != null && !liste.isEmpty()) {
                bundles.put(treno, new Pair<>(liste.get(0).getCartella(), liste.get(0).getBundle()));
            }
        }
        trenoBase.refreshTrainBundles(treni, bundles);
    }

    final void jButtonExportDataActionPerformed(ActionEvent evt) {
        // The frame is disabled before the export window opens with the current code type.
        this.setEnabled(false);
        new ExportDatiCreaListe(this, trenoBase, tipoCodice).setVisible(true);
    }

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
        // State is saved before disposing, so the next opening restores rows, mode, code type and
        // placement.
        salvaDati();
        TimetableFactory.isEditable(this);
        this.dispose();
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }
}
