/*
 * Collects the inputs of a secondary-delay calculation: a date range, weekdays, four values in
 * seconds, a per-day flag, a code type, four filters, train numbers and the result windows wanted.
 * The constructor restores these inputs from this module's scenario map, and salvaParametri writes
 * them back under the same keys on calculate and on close. Calculate validates the dates and train
 * numbers, builds the separation-time, graph and headway objects, hands everything to a background
 * worker and waits behind a modal loading dialog. It then shows or disposes each window the worker
 * returns. The category and station filters depend on the chosen code type and are rebuilt
 * whenever it changes.
 */
package com.cymelia.ritardisecondari;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.circulation.HeadwayCalculator;
import com.cymelia.fondamentali.circulation.RailGraph;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Secondary-delay analysis: for the chosen days, parameters and filters it runs the engine in the
 * background and opens the chosen result windows (detail, aggregated, cancellations). Every choice
 * is kept in the scenario data under "RitardiSecondari".
 */
public class RitardiSecondari extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Key for both the scenario values and the window-placement defaults of this window.
     */
    private static final String MODULO = "RitardiSecondari";

    private final TrenoBase trenoBase;
    private final InterfacciaOrario io;
    private ResourceBundle testi;
    private IDatiTipoCodice tipoCodice;
    /**
     * Each filter map goes from the text shown in its combo to the id passed to the worker.
     * categorie and stazioni are replaced whenever the code type changes.
     */
    private Map<String, Integer> categorie;
    private Map<String, Integer> collezioni;
    private Map<String, Integer> stazioni;
    /**
     * Corridor data keyed by id. A chosen corridor name is turned back into an id through this
     * map.
     */
    private Map<Integer, IDatiCorridoio> corridoi;
    /**
     * An EnumMap iterates in Monday-to-Sunday order, so the panel layout, saving and restoring all
     * walk the week in order.
     */
    private final Map<DayOfWeek, JCheckBox> giorni = new EnumMap<>(DayOfWeek.class);
    /**
     * A new dialog is created for each calculation and shared with the worker.
     */
    private LoadingDialog dialogCaricamento;

    private JLabel dataInizioJL;
    private JLabel dataFineJL;
    private DatePicker dataInizioSelezionataJDP;
    private DatePicker dataFineSelezionataJDP;
    private JCheckBox mondayJCB;
    private JCheckBox tuesdayJCB;
    private JCheckBox wednesdayJCB;
    private JCheckBox thursdayJCB;
    private JCheckBox fridayJCB;
    private JCheckBox saturdayJCB;
    private JCheckBox sundayJCB;
    private JLabel sogliaJL;
    private JLabel occupazioneBinarioJL;
    private JLabel separazioneMassimaJL;
    private JLabel tempoInversioneMassimoJL;
    private JFormattedTextField sogliaJFF;
    private JFormattedTextField occupazioneBinarioJFF;
    private JFormattedTextField separazioneMassimaJFF;
    private JFormattedTextField tempoInversioneMassimoJFF;
    private JCheckBox perGiornataJCB;
    private JLabel codeNameJL;
    private JComboBox<String> codeNameJCB;
    private JLabel filterByCorridorJL;
    private JLabel filterByCategoryJL;
    private JLabel filterByCollectionJL;
    private JLabel filterByStationJL;
    private JComboBox<String> filterByCorridorJCB;
    private JComboBox<String> filterByCategoryJCB;
    private JComboBox<String> filterByCollectionJCB;
    private JComboBox<String> filterByStationJCB;
    private JLabel numeriTrenoJL;
    private JTextArea numeriTrenoJTA;
    private JCheckBox outputRitardiSecondariJCB;
    private JCheckBox outputRisultatiAggregatiJCB;
    private JCheckBox outputCancellazioniSecondarieJCB;
    private JButton calcolaJB;

    public RitardiSecondari(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        // The timetable interface is obtained once, and every later read of the network, trains
        // and services goes through it.
        this.io = TimetableFactory.getInstance(trenoBase, this);
        try {
            testi = ResourceBundle.getBundle("com.cymelia.ritardisecondari.testi", TrenoMain.lingua);
            // A missing bundle, or a bundle whose version text differs from the running program's,
            // terminates the whole JVM, not just this window.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException ex) {
            System.exit(0);
        }
        // initComponents must run first, because caricaTesti and the restore code below use the
        // fields it creates.
        initComponents();
        caricaTesti();

        // Any value never saved falls back to a default. Dates default to the scenario start,
        // every weekday is ticked, threshold is 10, track occupation 60, maximum separation 240,
        // maximum reversal 300, per-day is off, all three outputs are on, and the train list is
        // empty.
        Map<String, Object> dati = trenoBase.getScenarioData(MODULO);
        definisciDatePicker(dataInizioSelezionataJDP, (Date) dati.getOrDefault("DataInizio", trenoBase.scenario.dataInizio));
        // The end date also defaults to the scenario start, so a first run covers a single day.
        definisciDatePicker(dataFineSelezionataJDP, (Date) dati.getOrDefault("DataFine", trenoBase.scenario.dataInizio));
        // Weekdays are stored under their enum names, such as "MONDAY", which are the same keys
        // the weekday handlers and salvaParametri write.
        for (Map.Entry<DayOfWeek, JCheckBox> giorno : giorni.entrySet()) {
            giorno.getValue().setSelected((Boolean) dati.getOrDefault(giorno.getKey().name(), true));
        }
        sogliaJFF.setValue(dati.getOrDefault("Soglia", 10));
        occupazioneBinarioJFF.setValue(dati.getOrDefault("OccupazioneBinario", 60));
        separazioneMassimaJFF.setValue(dati.getOrDefault("SeparazioneMassima", 240));
        tempoInversioneMassimoJFF.setValue(dati.getOrDefault("TempoInversioneMassimo", 300));
        perGiornataJCB.setSelected((Boolean) dati.getOrDefault("PerGiornata", false));
        outputRitardiSecondariJCB.setSelected((Boolean) dati.getOrDefault("OutputRitardiSecondari", true));
        outputRisultatiAggregatiJCB.setSelected((Boolean) dati.getOrDefault("OutputRisultatiAggregati", true));
        outputCancellazioniSecondarieJCB.setSelected((Boolean) dati.getOrDefault("OutputCancellazioniSecondarie", true));
        numeriTrenoJTA.setText((String) dati.getOrDefault("NumeriTreno", ""));

        // The code type must be chosen before definisciFiltriTipoCodice fills the category and
        // station combos with that type's descriptions. The saved description selects the previous
        // choice again.
        tipoCodice = FunzionalitaFinestreRitardiSecondari.definisciJCBIDTipoCodice(codeNameJCB, io, (String) dati.get("TipoCodice"));
        corridoi = io.getRete().getCorridoi();
        FunzionalitaFinestreRitardiSecondari.definisciJCBFilterCorridor(filterByCorridorJCB, corridoi);
        collezioni = FunzionalitaFinestreRitardiSecondari.definisciJCBFilterCollection(filterByCollectionJCB, io);
        // Saved filter texts are applied only after every combo is filled. For a non-editable
        // JComboBox, a text that is no longer in the list leaves the current selection unchanged.
        definisciFiltriTipoCodice();
        seleziona(filterByCorridorJCB, dati.get("Corridoio"));
        seleziona(filterByCollectionJCB, dati.get("Collezione"));
        seleziona(filterByCategoryJCB, dati.get("Categoria"));
        seleziona(filterByStationJCB, dati.get("Stazione"));

        // The button state follows the restored output boxes: with all three unticked, it starts
        // disabled.
        aggiornaBottoneCalcola();
        // Placement comes from the module's default data, which is kept apart from the scenario
        // values restored above.
        WindowPlacement.restoreWindow(this, trenoBase.getDefaultData(MODULO));
        pack();
    }

    /**
     * Replaces the English placeholder texts set in initComponents with localized ones. Each key
     * must exist, or getString throws MissingResourceException.
     */
    private void caricaTesti() {
        setTitle(testi.getString("RitardiSecondari.titolo"));
        dataInizioJL.setText(testi.getString("RitardiSecondari.dataInizio"));
        dataFineJL.setText(testi.getString("RitardiSecondari.dataFine"));
        mondayJCB.setText(testi.getString("RitardiSecondari.lunedi"));
        tuesdayJCB.setText(testi.getString("RitardiSecondari.martedi"));
        wednesdayJCB.setText(testi.getString("RitardiSecondari.mercoledi"));
        thursdayJCB.setText(testi.getString("RitardiSecondari.giovedi"));
        fridayJCB.setText(testi.getString("RitardiSecondari.venerdi"));
        saturdayJCB.setText(testi.getString("RitardiSecondari.sabato"));
        sundayJCB.setText(testi.getString("RitardiSecondari.domenica"));
        sogliaJL.setText(testi.getString("RitardiSecondari.soglia"));
        occupazioneBinarioJL.setText(testi.getString("RitardiSecondari.occupazioneBinario"));
        separazioneMassimaJL.setText(testi.getString("RitardiSecondari.separazioneMassima"));
        tempoInversioneMassimoJL.setText(testi.getString("RitardiSecondari.tempoInversioneMassimo"));
        perGiornataJCB.setText(testi.getString("RitardiSecondari.perGiornata"));
        codeNameJL.setText(testi.getString("RitardiSecondari.tipoCodice"));
        filterByCorridorJL.setText(testi.getString("RitardiSecondari.filtraCorridoio"));
        filterByCategoryJL.setText(testi.getString("RitardiSecondari.filtraCategoria"));
        filterByCollectionJL.setText(testi.getString("RitardiSecondari.filtraCollezione"));
        filterByStationJL.setText(testi.getString("RitardiSecondari.filtraStazione"));
        numeriTrenoJL.setText(testi.getString("RitardiSecondari.numeriTreno"));
        outputRitardiSecondariJCB.setText(testi.getString("RitardiSecondari.outputRitardiSecondari"));
        outputRisultatiAggregatiJCB.setText(testi.getString("RitardiSecondari.outputRisultatiAggregati"));
        outputCancellazioniSecondarieJCB.setText(testi.getString("RitardiSecondari.outputCancellazioniSecondarie"));
        calcolaJB.setText(testi.getString("RitardiSecondari.calcola"));
    }

    private void initComponents() {
        // The default close does nothing, and formWindowClosing calls close(), so the parameters
        // are saved before the window is disposed.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new RitardiSecondariClosure(this));

        dataInizioJL = new JLabel("from");
        dataFineJL = new JLabel("to");
        dataInizioSelezionataJDP = new DatePicker();
        dataInizioSelezionataJDP.addActionListener(new RitardiSecondariClosure9(this));
        dataFineSelezionataJDP = new DatePicker();
        dataFineSelezionataJDP.addActionListener(new RitardiSecondariClosure10(this));
        JPanel jPanelDate = new JPanel(new FlowLayout(FlowLayout.LEADING));
        jPanelDate.add(dataInizioJL);
        jPanelDate.add(dataInizioSelezionataJDP);
        jPanelDate.add(dataFineJL);
        jPanelDate.add(dataFineSelezionataJDP);

        mondayJCB = new JCheckBox("Mo");
        mondayJCB.addActionListener(new RitardiSecondariClosure11(this));
        tuesdayJCB = new JCheckBox("Tu");
        tuesdayJCB.addActionListener(new RitardiSecondariClosure3(this));
        wednesdayJCB = new JCheckBox("We");
        wednesdayJCB.addActionListener(new RitardiSecondariClosure4(this));
        thursdayJCB = new JCheckBox("Th");
        thursdayJCB.addActionListener(new RitardiSecondariClosure5(this));
        fridayJCB = new JCheckBox("Fr");
        fridayJCB.addActionListener(new RitardiSecondariClosure6(this));
        saturdayJCB = new JCheckBox("Sa");
        saturdayJCB.addActionListener(new RitardiSecondariClosure7(this));
        sundayJCB = new JCheckBox("Su");
        sundayJCB.addActionListener(new RitardiSecondariClosure8(this));
        giorni.put(DayOfWeek.MONDAY, mondayJCB);
        giorni.put(DayOfWeek.TUESDAY, tuesdayJCB);
        giorni.put(DayOfWeek.WEDNESDAY, wednesdayJCB);
        giorni.put(DayOfWeek.THURSDAY, thursdayJCB);
        giorni.put(DayOfWeek.FRIDAY, fridayJCB);
        giorni.put(DayOfWeek.SATURDAY, saturdayJCB);
        giorni.put(DayOfWeek.SUNDAY, sundayJCB);
        JPanel jPanelGiorni = new JPanel(new FlowLayout(FlowLayout.LEADING));
        // The boxes are added in EnumMap order, so they appear Monday to Sunday, whatever order
        // they were put in.
        for (JCheckBox giorno : giorni.values()) {
            jPanelGiorni.add(giorno);
        }

        sogliaJL = new JLabel("threshold");
        // An Integer initial value gives the field an integer formatter. The real values are set
        // later by the constructor.
        sogliaJFF = new JFormattedTextField(Integer.valueOf(0));
        sogliaJFF.addFocusListener(new RitardiSecondariClosure16(this));
        occupazioneBinarioJL = new JLabel("track occupation");
        occupazioneBinarioJFF = new JFormattedTextField(Integer.valueOf(0));
        occupazioneBinarioJFF.addFocusListener(new RitardiSecondariClosure18(this));
        separazioneMassimaJL = new JLabel("max separation");
        separazioneMassimaJFF = new JFormattedTextField(Integer.valueOf(0));
        separazioneMassimaJFF.addFocusListener(new RitardiSecondariClosure12(this));
        tempoInversioneMassimoJL = new JLabel("max reversal");
        tempoInversioneMassimoJFF = new JFormattedTextField(Integer.valueOf(0));
        tempoInversioneMassimoJFF.addFocusListener(new RitardiSecondariClosure13(this));
        perGiornataJCB = new JCheckBox("per day");
        perGiornataJCB.addActionListener(new RitardiSecondariClosure17(this));
        // Zero rows and two columns make a label/field grid that grows one row per pair. The
        // per-day box fills the last row by itself.
        JPanel jPanelParametri = new JPanel(new GridLayout(0, 2, 5, 5));
        jPanelParametri.setBorder(BorderFactory.createEtchedBorder());
        jPanelParametri.add(sogliaJL);
        jPanelParametri.add(sogliaJFF);
        jPanelParametri.add(occupazioneBinarioJL);
        jPanelParametri.add(occupazioneBinarioJFF);
        jPanelParametri.add(separazioneMassimaJL);
        jPanelParametri.add(separazioneMassimaJFF);
        jPanelParametri.add(tempoInversioneMassimoJL);
        jPanelParametri.add(tempoInversioneMassimoJFF);
        jPanelParametri.add(perGiornataJCB);

        codeNameJL = new JLabel("code");
        codeNameJCB = new JComboBox<>();
        // The code-type combo reacts to both selection and focus loss. aggiornaTipoCodice ignores
        // a repeat of the same description, so the double trigger does not rebuild the filters
        // twice.
        codeNameJCB.addActionListener(new RitardiSecondariClosure21(this));
        codeNameJCB.addFocusListener(new RitardiSecondariClosure20(this));
        filterByCorridorJL = new JLabel("corridor");
        filterByCorridorJCB = new JComboBox<>();
        filterByCategoryJL = new JLabel("category");
        filterByCategoryJCB = new JComboBox<>();
        filterByCollectionJL = new JLabel("collection");
        filterByCollectionJCB = new JComboBox<>();
        filterByStationJL = new JLabel("station");
        filterByStationJCB = new JComboBox<>();
        JPanel jPanelFiltri = new JPanel(new GridLayout(0, 2, 5, 5));
        jPanelFiltri.setBorder(BorderFactory.createEtchedBorder());
        jPanelFiltri.add(codeNameJL);
        jPanelFiltri.add(codeNameJCB);
        jPanelFiltri.add(filterByCorridorJL);
        jPanelFiltri.add(filterByCorridorJCB);
        jPanelFiltri.add(filterByCategoryJL);
        jPanelFiltri.add(filterByCategoryJCB);
        jPanelFiltri.add(filterByCollectionJL);
        jPanelFiltri.add(filterByCollectionJCB);
        jPanelFiltri.add(filterByStationJL);
        jPanelFiltri.add(filterByStationJCB);

        numeriTrenoJL = new JLabel("trains");
        // Three rows by 30 columns, with line wrap, so a long list of train numbers grows downward
        // inside the scroll pane.
        numeriTrenoJTA = new JTextArea(3, 30);
        numeriTrenoJTA.setLineWrap(true);
        JPanel jPanelTreni = new JPanel(new BorderLayout());
        jPanelTreni.add(numeriTrenoJL, BorderLayout.NORTH);
        jPanelTreni.add(new JScrollPane(numeriTrenoJTA), BorderLayout.CENTER);

        outputRitardiSecondariJCB = new JCheckBox("delays");
        outputRitardiSecondariJCB.addActionListener(new RitardiSecondariClosure14(this));
        outputRisultatiAggregatiJCB = new JCheckBox("aggregated");
        outputRisultatiAggregatiJCB.addActionListener(new RitardiSecondariClosure19(this));
        outputCancellazioniSecondarieJCB = new JCheckBox("cancellations");
        outputCancellazioniSecondarieJCB.addActionListener(new RitardiSecondariClosure15(this));
        calcolaJB = new JButton("calculate");
        calcolaJB.addActionListener(new RitardiSecondariClosure2(this));
        JPanel jPanelOutput = new JPanel(new FlowLayout(FlowLayout.LEADING));
        jPanelOutput.add(outputRitardiSecondariJCB);
        jPanelOutput.add(outputRisultatiAggregatiJCB);
        jPanelOutput.add(outputCancellazioniSecondarieJCB);
        jPanelOutput.add(calcolaJB);

        JPanel jPanelMain = new JPanel();
        jPanelMain.setLayout(new BoxLayout(jPanelMain, BoxLayout.Y_AXIS));
        jPanelMain.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanelMain.add(jPanelDate);
        jPanelMain.add(jPanelGiorni);
        jPanelMain.add(jPanelParametri);
        jPanelMain.add(jPanelFiltri);
        jPanelMain.add(jPanelTreni);
        jPanelMain.add(jPanelOutput);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jPanelMain, BorderLayout.CENTER);
        pack();
    }

    /**
     * Also used to move one date when the other passes it, so every call re-applies the format,
     * the missing "none" button and the scenario-range veto policy.
     */
    private void definisciDatePicker(DatePicker picker, Date data) {
        picker.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        picker.setShowNoneButton(false);
        picker.setVetoPolicy(new DateRangeVetoPolicy(trenoBase.scenario.dataInizio, trenoBase.scenario.dataFine));
        try {
            // If the picker rejects the date, for example one outside the scenario range, the
            // scenario start is tried. If that also fails, the picker keeps whatever date it had.
            picker.setDate(data);
        } catch (Exception ex) {
            try {
                picker.setDate(trenoBase.scenario.dataInizio);
            } catch (Exception ex2) {
            }
        }
    }

    /**
     * The category and station filters show descriptions of the chosen code type, so they are
     * rebuilt whenever it changes.
     */
    private void definisciFiltriTipoCodice() {
        categorie = FunzionalitaFinestreRitardiSecondari.definisciJCBFilterCategory(filterByCategoryJCB, io, tipoCodice);
        stazioni = FunzionalitaFinestreRitardiSecondari.definisciJCBFilterStation(filterByStationJCB, io.getRete().getLocalita(), tipoCodice);
    }

    /**
     * A null value, meaning never saved, leaves the combo's current selection unchanged.
     */
    private static void seleziona(JComboBox<String> combo, Object valore) {
        if (valore != null) {
            combo.setSelectedItem(valore);
        }
    }

    /**
     * Index 0 of each filter is the "none" entry, which means no filter.
     */
    private static String getFiltro(JComboBox<String> combo) {
        // Both index 0 and -1 (nothing selected) give null, so either case means "not filtered".
        return combo.getSelectedIndex() > 0 ? (String) combo.getSelectedItem() : null;
    }

    /**
     * Reads one value from the module's scenario map, giving null if it was never saved.
     */
    Object getParametroSalvato(String chiave) {
        return trenoBase.getScenarioData(MODULO).get(chiave);
    }

    /**
     * Writes into the map returned by getScenarioData, so a later getParametroSalvato or
     * constructor call reads the new value.
     */
    void salvaParametro(String chiave, Object valore) {
        trenoBase.getScenarioData(MODULO).put(chiave, valore);
    }

    /**
     * Each key matches one read by the constructor, so reopening the window restores exactly these
     * inputs. Dates are stored as Date, numbers as Integer or null, and combos as the text they
     * show.
     */
    private void salvaParametri() {
        salvaParametro("DataInizio", dataInizioSelezionataJDP.getDate());
        salvaParametro("DataFine", dataFineSelezionataJDP.getDate());
        for (Map.Entry<DayOfWeek, JCheckBox> giorno : giorni.entrySet()) {
            salvaParametro(giorno.getKey().name(), giorno.getValue().isSelected());
        }
        salvaParametro("Soglia", getIntero(sogliaJFF));
        salvaParametro("OccupazioneBinario", getIntero(occupazioneBinarioJFF));
        salvaParametro("SeparazioneMassima", getIntero(separazioneMassimaJFF));
        salvaParametro("TempoInversioneMassimo", getIntero(tempoInversioneMassimoJFF));
        salvaParametro("PerGiornata", perGiornataJCB.isSelected());
        salvaParametro("OutputRitardiSecondari", outputRitardiSecondariJCB.isSelected());
        salvaParametro("OutputRisultatiAggregati", outputRisultatiAggregatiJCB.isSelected());
        salvaParametro("OutputCancellazioniSecondarie", outputCancellazioniSecondarieJCB.isSelected());
        salvaParametro("NumeriTreno", numeriTrenoJTA.getText());
        // The code type is stored by its description, the same form the constructor passes to
        // definisciJCBIDTipoCodice.
        salvaParametro("TipoCodice", tipoCodice == null ? null : tipoCodice.getDescrizione());
        // The index-0 entry is saved like any other text and restores as "no filter".
        salvaParametro("Corridoio", filterByCorridorJCB.getSelectedItem());
        salvaParametro("Collezione", filterByCollectionJCB.getSelectedItem());
        salvaParametro("Categoria", filterByCategoryJCB.getSelectedItem());
        salvaParametro("Stazione", filterByStationJCB.getSelectedItem());
        // The window position is saved with the parameters, so it is stored both on calculate and
        // on close.
        WindowPlacement.saveWindowState(this, trenoBase.getDefaultData(MODULO));
    }

    /**
     * Returns null when the field holds no Number. Otherwise it returns the int value, so a Long
     * 60 becomes 60.
     */
    private static Integer getIntero(JFormattedTextField campo) {
        Object valore = campo.getValue();
        return valore instanceof Number ? ((Number) valore).intValue() : null;
    }

    /**
     * Commits the typed text if it is a whole number of seconds not below zero, else puts back the
     * last valid value.
     */
    private void validaCampoSecondi(JFormattedTextField campo) {
        try {
            // Trimming lets " 45 " commit as 45. "-5" parses but fails the check, and "abc"
            // throws; both fall through to the restore below.
            int valore = Integer.parseInt(campo.getText().trim());
            if (valore >= 0) {
                campo.setValue(valore);
                return;
            }
        } catch (NumberFormatException e) {
        }
        // Setting the current value again rewrites the text from it, which discards the rejected
        // input.
        campo.setValue(campo.getValue());
    }

    /**
     * At least one output must be ticked for calculate to be enabled.
     */
    private void aggiornaBottoneCalcola() {
        calcolaJB.setEnabled(outputRitardiSecondariJCB.isSelected() || outputRisultatiAggregatiJCB.isSelected()
                || outputCancellazioniSecondarieJCB.isSelected());
    }

    /**
     * Valid only when both dates are set, the start is not after the end (equal dates are
     * allowed), and at least one weekday is ticked.
     */
    private boolean controllaValiditaDate() {
        if (dataInizioSelezionataJDP.getDate() == null || dataFineSelezionataJDP.getDate() == null
                || dataInizioSelezionataJDP.getDate().after(dataFineSelezionataJDP.getDate())) {
            return false;
        }
        for (JCheckBox giorno : giorni.values()) {
            if (giorno.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The scenario days between the two dates (as offsets from the scenario start) whose weekday
     * is chosen.
     */
    private Set<Integer> getInsiemeGiornate() {
        // Both ends are offsets from the scenario start, and the loop includes both. For example,
        // start offset 2 and end offset 8 check the seven offsets 2 to 8, keeping those on ticked
        // weekdays.
        int inizio = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, dataInizioSelezionataJDP.getDate());
        int fine = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, dataFineSelezionataJDP.getDate());
        Set<Integer> giornate = new HashSet<>();
        for (int giorno = inizio; giorno <= fine; giorno++) {
            // weekdayAfter counts 0 as Monday
            if (giorni.get(DayOfWeek.of(DateUtils2.weekdayAfter(trenoBase.scenario.dataInizio, giorno) + 1)).isSelected()) {
                // Adding 1 maps 0..6 onto DayOfWeek.of(1..7). For example, 4 becomes
                // DayOfWeek.of(5), which is FRIDAY.
                giornate.add(giorno);
            }
        }
        return giornate;
    }

    /**
     * Sent to the worker as a filter, alongside the concrete day offsets from getInsiemeGiornate.
     */
    private Set<DayOfWeek> getGiorniSettimana() {
        Set<DayOfWeek> selezionati = new HashSet<>();
        for (Map.Entry<DayOfWeek, JCheckBox> giorno : giorni.entrySet()) {
            if (giorno.getValue().isSelected()) {
                selezionati.add(giorno.getKey());
            }
        }
        return selezionati;
    }

    /**
     * Runs the engine in the background behind a modal wait dialog, then shows the result windows
     * asked for.
     */
    final void calcolaJBActionPerformed(ActionEvent evt) {
        // With invalid dates or no weekday ticked, an error is shown and nothing is saved or
        // started.
        if (!controllaValiditaDate()) {
            Dialogs.showMessageWithType(this, testi.getString("RitardiSecondari.dateNonValide"), testi.getString("RitardiSecondari.erroreDatiInput"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        String numeri = numeriTrenoJTA.getText().trim();
        // Empty text means no train filter (null). Otherwise the text is resolved to trains, and
        // an empty result means no train matched, so the run is refused.
        Collection<TrenoRiferimento> treni = numeri.isEmpty() ? null : io.getGestoreTreni().getIDTrenoDaNumeroGlobMultiplo(numeri);
        if (treni != null && treni.isEmpty()) {
            Dialogs.showMessageWithType(this, testi.getString("RitardiSecondari.trenoRicercatoNonEsiste"), testi.getString("RitardiSecondari.erroreDatiInput"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        // A null filter means "not filtered". The texts are read before saving, and only a run
        // that passes validation saves its parameters.
        String corridoio = getFiltro(filterByCorridorJCB);
        String categoria = getFiltro(filterByCategoryJCB);
        String collezione = getFiltro(filterByCollectionJCB);
        String stazione = getFiltro(filterByStationJCB);
        salvaParametri();

        // New separation-time, graph and headway objects are built for each run, so every
        // calculation uses the current timetable data.
        SeparationTimes separationTimes = new SeparationTimes(io, trenoBase);
        RailGraph railGraph = separationTimes.getGraph();
        HeadwayCalculator headwayCalculator = new HeadwayCalculator(io, trenoBase, separationTimes);
        RitardiSecondariEngine engine = new RitardiSecondariEngine(trenoBase, io, separationTimes, railGraph, headwayCalculator);
        dialogCaricamento = new LoadingDialog(this, true);
        // The four values in seconds are passed as Integer and may be null if a field holds no
        // number. The day offsets honour both the date range and the weekdays.
        ThreadCalcoloRitardi calcolo = new ThreadCalcoloRitardi(engine, this, trenoBase, io, tipoCodice,
                getIntero(sogliaJFF), getIntero(occupazioneBinarioJFF), getIntero(separazioneMassimaJFF), getInsiemeGiornate(),
                getIntero(tempoInversioneMassimoJFF), perGiornataJCB.isSelected(), dialogCaricamento, testi);
        // Shown texts are turned back into ids through the maps filled when the combos were built.
        // A null text gives a null id.
        calcolo.impostaFiltri(corridoio == null ? null : FunzionalitaFinestreRitardiSecondari.getIDCorridoioDaNome(corridoi, corridoio),
                categoria == null ? null : categorie.get(categoria),
                collezione == null ? null : collezioni.get(collezione),
                stazione == null ? null : stazioni.get(stazione),
                treni, getGiorniSettimana());
        calcolo.impostaRisultatiDaVisualizzare(outputRitardiSecondariJCB.isSelected(), outputRisultatiAggregatiJCB.isSelected(),
                outputCancellazioniSecondarieJCB.isSelected());
        // The worker must start before the modal dialog is shown, because setVisible on a modal
        // dialog blocks this thread until it is hidden.
        calcolo.execute();
        // modal: returns once the worker is done and has hidden the dialog
        dialogCaricamento.setVisible(true);

        List<?> risultati;
        try {
            // The worker has finished by now, so get returns at once. A failed or interrupted run
            // ends quietly, with no window opened.
            risultati = (List<?>) calcolo.get();
        } catch (Exception e) {
            return;
        }
        // the worker builds the detail, aggregated and cancellations windows in this order
        boolean[] daMostrare = {outputRitardiSecondariJCB.isSelected(), outputRisultatiAggregatiJCB.isSelected(),
            outputCancellazioniSecondarieJCB.isSelected()};
        // The bound ignores missing or extra results. Unticked windows are disposed rather than
        // left hidden. For example, if only the aggregated output is ticked, window 1 is shown and
        // windows 0 and 2 are disposed.
        for (int i = 0; i < risultati.size() && i < daMostrare.length; i++) {
            BaseFrame finestra = (BaseFrame) risultati.get(i);
            if (daMostrare[i]) {
                trenoBase.addOpenWindow(finestra);
                finestra.setVisible(true);
            } else {
                finestra.dispose();
            }
        }
    }

    final void codeNameJCBActionPerformed(ActionEvent evt) {
        aggiornaTipoCodice();
    }

    final void codeNameJCBFocusLost(FocusEvent e) {
        aggiornaTipoCodice();
    }

    /**
     * categorie is null until the constructor first builds the filters, so events fired while the
     * code combo is being filled do nothing. An unchanged description also returns early.
     */
    private void aggiornaTipoCodice() {
        if (categorie == null || codeNameJCB.getSelectedItem() == null) {
            return;
        }
        String descrizione = (String) codeNameJCB.getSelectedItem();
        if (tipoCodice != null && descrizione.equals(tipoCodice.getDescrizione())) {
            return;
        }
        // The previous category and station texts are applied again after the rebuild and are kept
        // only if the new lists still contain them.
        Object categoria = filterByCategoryJCB.getSelectedItem();
        Object stazione = filterByStationJCB.getSelectedItem();
        tipoCodice = FunzionalitaFinestreRitardiSecondari.definisciJCBIDTipoCodice(codeNameJCB, io, descrizione);
        definisciFiltriTipoCodice();
        seleziona(filterByCategoryJCB, categoria);
        seleziona(filterByStationJCB, stazione);
    }

    /**
     * The start date may not pass the end date: the other picker follows.
     */
    final void dataInizioSelezionataJDPActionPerformed(ActionEvent evt) {
        Date inizio = dataInizioSelezionataJDP.getDate();
        // For example, if the start is set to the 10th while the end is the 5th, the end moves to
        // the 10th. Equal dates are left alone.
        if (inizio != null && dataFineSelezionataJDP.getDate() != null && inizio.after(dataFineSelezionataJDP.getDate())) {
            definisciDatePicker(dataFineSelezionataJDP, inizio);
        }
    }

    final void dataFineSelezionataJDPActionPerformed(ActionEvent evt) {
        Date fine = dataFineSelezionataJDP.getDate();
        // Mirrors the start handler: an end before the start pulls the start back to the end date.
        if (fine != null && dataInizioSelezionataJDP.getDate() != null && fine.before(dataInizioSelezionataJDP.getDate())) {
            definisciDatePicker(dataInizioSelezionataJDP, fine);
        }
    }

    /**
     * Each weekday box is saved as soon as it is clicked, under its enum name, so the choice is
     * kept even if calculate is never pressed.
     */
    final void mondayJCBActionPerformed(ActionEvent evt) {
        salvaParametro(DayOfWeek.MONDAY.name(), mondayJCB.isSelected());
    }

    final void tuesdayJCBActionPerformed(ActionEvent evt) {
        salvaParametro(DayOfWeek.TUESDAY.name(), tuesdayJCB.isSelected());
    }

    final void wednesdayJCBActionPerformed(ActionEvent evt) {
        salvaParametro(DayOfWeek.WEDNESDAY.name(), wednesdayJCB.isSelected());
    }

    final void thursdayJCBActionPerformed(ActionEvent evt) {
        salvaParametro(DayOfWeek.THURSDAY.name(), thursdayJCB.isSelected());
    }

    final void fridayJCBActionPerformed(ActionEvent evt) {
        salvaParametro(DayOfWeek.FRIDAY.name(), fridayJCB.isSelected());
    }

    final void saturdayJCBActionPerformed(ActionEvent evt) {
        salvaParametro(DayOfWeek.SATURDAY.name(), saturdayJCB.isSelected());
    }

    final void sundayJCBActionPerformed(ActionEvent evt) {
        salvaParametro(DayOfWeek.SUNDAY.name(), sundayJCB.isSelected());
    }

    /**
     * Leaving a field validates it, so a bad entry is reverted before calculate reads the value.
     */
    final void sogliaJFFFocusLost(FocusEvent e) {
        validaCampoSecondi(sogliaJFF);
    }

    final void occupazioneBinarioJFFFocusLost(FocusEvent e) {
        validaCampoSecondi(occupazioneBinarioJFF);
    }

    final void separazioneMassimaJFFFocusLost(FocusEvent e) {
        validaCampoSecondi(separazioneMassimaJFF);
    }

    final void tempoInversioneMassimoJFFFocusLost(FocusEvent e) {
        validaCampoSecondi(tempoInversioneMassimoJFF);
    }

    /**
     * Saved at once, under the same key salvaParametri uses.
     */
    final void perGiornataJCBActionPerformed(ActionEvent evt) {
        salvaParametro("PerGiornata", perGiornataJCB.isSelected());
    }

    /**
     * Each of the three output boxes re-checks whether calculate can be enabled.
     */
    final void outputRitardiSecondariJCBActionPerformed(ActionEvent evt) {
        aggiornaBottoneCalcola();
    }

    final void outputRisultatiAggregatiJCBActionPerformed(ActionEvent evt) {
        aggiornaBottoneCalcola();
    }

    final void outputCancellazioniSecondarieJCBActionPerformed(ActionEvent evt) {
        aggiornaBottoneCalcola();
    }

    final void formWindowClosing(WindowEvent e) {
        close();
    }

    /**
     * Printing and saving do nothing for this window.
     */
    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    /**
     * Parameters and placement are saved before the window is disposed.
     */
    @Override
    public void close() {
        salvaParametri();
        TimetableFactory.isEditable(this);
        this.dispose();
    }

    /**
     * A data refresh does not rebuild the filters, which are filled only at construction and when
     * the code type changes.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }
}
