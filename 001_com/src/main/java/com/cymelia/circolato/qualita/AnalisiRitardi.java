/*
 * Lets the user build a delay-analysis configuration in a Swing frame and export it to an .xlsx
 * workbook in the background. The configuration holds scenarios taken from picked result files or
 * from collected data over a date range, plus train lists, statistics and the Excel worksheets to
 * write. The constructor restores it from the scenario's settings map as JAXB XML, builds the
 * widgets and calls loadFieldsFromConfiguration, which wraps its lists in table models. Handlers
 * change that one configuration object and fire table events so the tables redraw. Load and reset
 * replace the object and must rebuild the models; closing marshals it back into the settings map.
 */
package com.cymelia.circolato.qualita;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiTipoCodice;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * AnalisiRitardi (Delay Analysis)
 * calcola statistiche sui ritardi (media, soglie, percentili, ecc)
 * per scenari simulati o circolati, in base al tipo codice.
 * in output esporta excel
 */
public class AnalisiRitardi extends BaseFrame implements AscoltatoreDati,
        DocumentHandle
{
    /**
     * Used only by the split-by-day path of the collected-data add handler. It parses the strings
     * that sdf produced from the pickers and formats each single day, so both formats must keep
     * the same dd/MM/yyyy layout. For example, the text 05/03/2021 parses to the fifth day of the
     * third month and formats back to the same text, and that text becomes both the from and the
     * to date of a one-day scenario.
     */
    static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /**
     * Host object reached throughout the frame: it gives the shared database connection, the open
     * scenario's id and its start and end dates, and the per-scenario settings map. The frame
     * reads and writes that map under the key AnalisiRitardi for the stored configuration, the
     * last folder and the window placement.
     */
    TrenoBase trenoBase;
    /**
     * Localized texts for every label, title and dialog message. getString throws
     * MissingResourceException for an absent key. Outside the constructor's try block, that
     * exception propagates out of whatever handler asked for the text.
     */
    private ResourceBundle testi;
    /**
     * Database connector bound to the shared connection and to the id of the scenario open at
     * construction. It is package-visible, so other classes in this package that receive this
     * frame can use it.
     */
    DBConnector con;
    /**
     * Stays false for the whole constructor and becomes true as its last step. The code-type combo
     * handler returns early while it is false, so selection changes made during setup are not
     * written back into the configuration through that handler.
     */
    private boolean inizializzato;
    /**
     * Timetable interface obtained for writing, with this frame passed as owner. It supplies the
     * list of code types for the combo box and the registry that resolves a stored code-type id
     * back to an object, both at load time and on reset.
     */
    InterfacciaOrario interfacciaOrario;

    /**
     * Each table model is rebuilt by loadFieldsFromConfiguration from the lists that the current
     * configuration returns. A model built for an older configuration object no longer matches the
     * configuration after a load or reset, so the models are replaced rather than updated at those
     * times.
     */
    private ThresholdStatisticsTableModel thresholdStatisticsTableModel;
    /**
     * Model of the other-statistics table. Every add-statistic handler fires its data-changed
     * event right after appending a statistic to the configuration, so the table shows the new
     * row.
     */
    OtherStatisticsTableModel otherStatisticsTableModel;
    /**
     * Both train-list models are built with the configuration's scenario list as well as their own
     * lists. onTrainListsTableStructureChanged refreshes the two together and then re-applies the
     * editor and column widths.
     */
    private TrainListsTableModel trainListsTableModel;
    private RunningTimeTrainListsTableModel runningTimeTrainListsTableModel;
    /**
     * Model of the scenarios table. The add, update and group-add handlers fire its data-changed
     * event after changing the configuration's scenarios, and a listener created with this frame
     * is attached to each new instance.
     */
    ScenarioTableModel scenarioTableModel;
    /**
     * Combo model listing the timetable's code types, installed into jComboBoxTipiCodice by
     * initComponents. Its current selection is the fallback when the configured code-type id is
     * not found in the registry.
     */
    private DefaultComboBoxModel<IDatiTipoCodice> tipiCodiceComboBoxModel;
    /**
     * The one mutable state edited by every handler. Load and reset replace it outright, and
     * loadFieldsFromConfiguration must run after each replacement so the tables, checkboxes and
     * fields point at the new object.
     */
    AnalisiRitardiConfiguration configuration;

    // null when creating a new scenario
    AnalisiRitardiScenario currentEditedScenario;

    /**
     * Files picked on the multiple-file tab. It is an empty list after construction and is
     * replaced only when the group browse dialog is approved. The group add button is enabled only
     * while the list holds at least one file.
     */
    private List<File> selectedFiles;

    /**
     * Log window of the current or last export. A new export closes the previous window before
     * opening another, and formWindowClosing closes it and sets the field back to null.
     */
    ParserLogFrame2 log = null;
    /**
     * Converts between picker dates and the dd/MM/yyyy strings stored in database scenarios.
     * SimpleDateFormat is not thread-safe; every use in this class runs in the constructor or in
     * event handlers.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Builds only the widgets. It sets up no texts, no configuration, no table models and no
     * settings map, so the handlers that read those fields depend on the other constructor.
     */
    public AnalisiRitardi()
    {
        initComponents();
    }

    /**
     * The order of steps matters. The timetable interface, the texts and the configuration must
     * exist before initComponents, because that method installs tipiCodiceComboBoxModel into the
     * combo box. The localized texts are applied after initComponents, since the widgets exist
     * only then, and loadFieldsFromConfiguration needs both the widgets and the configuration.
     */
    public AnalisiRitardi(TrenoBase tb)
    {
        inizializzato = false;

        // The same frame is later handed to TimetableFactory.isEditable when the window closes.
        interfacciaOrario = TimetableFactory.getInstance_forWriting(tb,this);
        trenoBase = tb;
        try
        {
            // The bundle is chosen by the application language. Its VersioneProgramma entry must
            // equal the running program version, otherwise the whole JVM exits with status 0. A
            // missing bundle or a missing version key ends in the same exit through the catch
            // below.
            testi = ResourceBundle.getBundle(
                "com.cymelia.circolato.qualita.testi", TrenoMain.lingua);
            if(!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
            {
                System.exit(0);
            }
        }
        catch(MissingResourceException mre)
        {
            System.exit(0);
        }

        // The connector gets the shared connection and the id of the scenario open now; nothing in
        // this class rebinds it afterwards.
        con = new DBConnector(trenoBase.trenoMain.connection,
            trenoBase.scenario.idScenario);

        // Per-scenario settings map under the key AnalisiRitardi. The entries Configurazione and
        // Directory, and the window placement, are read here and written by the file choosers and
        // by formWindowClosing through the same key.
        Map<String, Object> settings = trenoBase.getScenarioData("AnalisiRitardi");

        // load configuration
        if(settings.containsKey("Configurazione"))
        {
            // try...
            try
            {
                // The entry is expected to be the XML string written by formWindowClosing. A value
                // of another type throws ClassCastException here, and the catch below handles it
                // like broken XML.
                final String externalFormString = (String) settings.get("Configurazione");
                // The JAXB context covers the whole package, so the XML root must map to a package
                // class. If it maps to a class other than AnalisiRitardiConfiguration, the cast
                // fails and the same fallback to defaults applies.
                configuration = (AnalisiRitardiConfiguration) JAXBContext.newInstance("com.cymelia.circolato.qualita").createUnmarshaller().unmarshal(
                    new StringReader(externalFormString));
            }
            catch(Exception e)
            {
                // ... or fallback to defaults and remove existing setting
                configuration = new AnalisiRitardiConfiguration();
                // Drops the unreadable entry from the settings map so that it is not read again.
                // The next closing then writes the default configuration under the same key.
                settings.remove("Configurazione");
            }
        }
        else
        {
            configuration = new AnalisiRitardiConfiguration();
        }

        // Starts empty, so the call to refreshAddMultipleScenariosButton at the end of
        // construction leaves the group add button disabled.
        selectedFiles = new ArrayList<>();
        // Must be created before initComponents, which passes this model to the code-type combo
        // box.
        tipiCodiceComboBoxModel = new TipoCodiceComboBox(
                interfacciaOrario.getDati().getTipiCodice());

        // Creates and lays out every widget with English placeholder texts; the localized texts
        // below replace most of them.
        initComponents();

        setTitle(testi.getString("AnalisiRitardi.titolo"));

        // fields related to the main configuration
        jLabelTipiCodice.setText(testi.getString("Generic.tipoCodice"));
        jButtonCalcola.setText(testi.getString("AnalisiRitardi.calcola"));
        // Tab indices follow the order in which initComponents adds the tabs: 0 Scenarios, 1
        // Trains, 2 Statistics.
        jTabbedPaneInput.setTitleAt(0, testi.getString("AnalisiRitardi.scenari"));
        jTabbedPaneInput.setTitleAt(1, testi.getString("AnalisiRitardi.treni"));
        jTabbedPaneInput.setTitleAt(2, testi.getString("AnalisiRitardi.statistiche"));
        jButtonLoadConfiguration.setText(testi.getString("AnalisiRitardi.carica"));
        jButtonSaveConfiguration.setText(testi.getString("AnalisiRitardi.salva"));
        jButtonResetConfiguration.setText(testi.getString("AnalisiRitardi.nuova"));

        // fields related to scenario creation
        jTabbedPaneAddScenario.setTitleAt(0, testi.getString("AnalisiRitardi.aggiungiSimulato"));
        // Add-scenario tabs in insertion order: 0 single simulated file, 1 collected data, 2
        // multiple simulated files.
        jTabbedPaneAddScenario.setTitleAt(1, testi.getString("AnalisiRitardi.aggiungiCircolato"));
        jTabbedPaneAddScenario.setTitleAt(2, testi.getString("AnalisiRitardi.aggiungiGruppoSimulato"));

        // fields related to create a simulated scenario (bin file) single file
        jLabelScenarioName.setText(testi.getString("AnalisiRitardi.nomeScenario"));
        jLabelScenarioFirstDay.setText(testi.getString("AnalisiRitardi.primoGiornoScenario"));
        jLabelScenarioLastDay.setText(testi.getString("AnalisiRitardi.ultimoGiornoScenario"));
        jLabelScenarioFileName.setText(testi.getString("AnalisiRitardi.nomeFileScenario"));

        // fields related to create a simulated scenario (bin file) multiple files
        jLabelScenarioFirstDayGroup.setText(testi.getString("AnalisiRitardi.primoGiornoScenario"));
        jLabelScenarioLastDayGroup.setText(testi.getString("AnalisiRitardi.ultimoGiornoScenario"));
        jButtonUpdateSimulatedScenarioGroup.setText(testi.getString("AnalisiRitardi.aggiornaScenario"));

        // fields related to create a simulated scenario (bin file) common to both single and multiple files
        jLabelScenarioFileName.setText(testi.getString("AnalisiRitardi.nomeFileScenario"));
        jCheckBoxSplitByDaySimulated.setText(testi.getString("AnalisiRitardi.splitDays"));
        jCheckBoxSplitByDaySimulatedGroup.setText(testi.getString("AnalisiRitardi.splitDays"));
        jButtonAddSimulatedScenario.setText(testi.getString("AnalisiRitardi.aggiungiScenario"));
        jButtonUpdateSimulatedScenario.setText(testi.getString("AnalisiRitardi.aggiornaScenario"));
        jButtonBrowseFile.setText(testi.getString("AnalisiRitardi.caricaFile"));
        jButtonBrowseFileGroup.setText(testi.getString("AnalisiRitardi.caricaFile"));


        // fields related to create a scenario from collected data (database)
        jLabelCollectedScenarioName.setText(testi.getString("AnalisiRitardi.nomeScenario"));
        jLabelCollectedScenarioFirstDay.setText(testi.getString("AnalisiRitardi.primoGiornoScenario"));
        jLabelCollectedScenarioLastDay.setText(testi.getString("AnalisiRitardi.ultimoGiornoScenario"));
        jButtonAddCollectedScenario.setText(testi.getString("AnalisiRitardi.aggiungiScenario"));
        jButtonUpdateCollectedScenario.setText(testi.getString("AnalisiRitardi.aggiornaScenario"));
        jLabelDatsOfWeek.setText(testi.getString("AnalisiRitardi.giorniSettimana"));
        jLabelByStation.setText(testi.getString("AnalisiRitardi.perStazione"));
        jLabelBySection.setText(testi.getString("AnalisiRitardi.perSezione"));

        // Weekday labels come from java.time in the bundle's locale in short standalone style, not
        // from bundle keys, so they follow the locale even when the bundle has no day names.
        jCheckBoxCollectedDataSun.setText(DayOfWeek.SUNDAY.getDisplayName(TextStyle.SHORT_STANDALONE, testi.getLocale()));
        jCheckBoxCollectedDataMon.setText(DayOfWeek.MONDAY.getDisplayName(TextStyle.SHORT_STANDALONE, testi.getLocale()));
        jCheckBoxCollectedDataTue.setText(DayOfWeek.TUESDAY.getDisplayName(TextStyle.SHORT_STANDALONE, testi.getLocale()));
        jCheckBoxCollectedDataWed.setText(DayOfWeek.WEDNESDAY.getDisplayName(TextStyle.SHORT_STANDALONE, testi.getLocale()));
        jCheckBoxCollectedDataThu.setText(DayOfWeek.THURSDAY.getDisplayName(TextStyle.SHORT_STANDALONE, testi.getLocale()));
        jCheckBoxCollectedDataFri.setText(DayOfWeek.FRIDAY.getDisplayName(TextStyle.SHORT_STANDALONE, testi.getLocale()));
        jCheckBoxCollectedDataSat.setText(DayOfWeek.SATURDAY.getDisplayName(TextStyle.SHORT_STANDALONE, testi.getLocale()));

        // fields related to the statistics tab
        jLabelStatistics.setText(testi.getString("AnalisiRitardi.statistiche"));
        jCheckBoxStatisticMean.setText(testi.getString("AnalisiRitardi.media"));
        jCheckBoxStatisticNonNegativeMean.setText(testi.getString("AnalisiRitardi.mediaNonNegativa"));
        jLabelTrimHeavyDelays.setText(testi.getString("AnalisiRitardi.taglioCode"));
        jLabelThresholds.setText(testi.getString("AnalisiRitardi.soglie"));
        jLabelOtherStatistics.setText(testi.getString("AnalisiRitardi.altreStatistiche"));
        jLabelThresold.setText(testi.getString("AnalisiRitardi.soglia"));
        jLabelThresold1.setText(testi.getString("AnalisiRitardi.from"));
        jLabelThresold2.setText(testi.getString("AnalisiRitardi.to"));
        jLabelThresold3.setText(testi.getString("AnalisiRitardi.soglia"));

        // fields related to the statistics add tab panels
        jButtonAddMeanDelayBeyondThresholdStatistic.setText(testi.getString("AnalisiRitardi.aggiungi"));
        // Only tab 0 of the statistic tabs gets a localized title here; the other three keep the
        // titles set in initComponents.
        jTabbedPaneAddStatistic.setTitleAt(0, testi.getString("AnalisiRitardi.mediaOltreSoglia"));
        jButtonAddTotalDelayBeyondThresholdStatistic.setText(testi.getString("AnalisiRitardi.aggiungi"));

        // The pattern is filled with a single argument, 0, since no files are selected yet.
        jLabelScenarioFileNameGroup.setText(MessageFormat.format(testi.getString("AnalisiRitardi.nSelectedFiles"), 0));

        // Both pickers show dd/MM/yyyy and hide the none button, so they always hold a date. The
        // veto policy rejects dates outside the open scenario's start and end dates.
        datePickerDataFrom.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        datePickerDataFrom.setShowNoneButton(false);
        datePickerDataFrom.setVetoPolicy(new DateRangeVetoPolicy(trenoBase.scenario.dataInizio, trenoBase.scenario.dataFine));
        datePickerDataTo.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        datePickerDataTo.setShowNoneButton(false);
        datePickerDataTo.setVetoPolicy(new DateRangeVetoPolicy(trenoBase.scenario.dataInizio, trenoBase.scenario.dataFine));

        // Each picker starts at the scenario's own bounds. The date is formatted with sdf and
        // parsed back, and the Date itself serves as fallback if parsing or setting fails.
        setDatePickerValue(datePickerDataFrom, sdf.format(trenoBase.scenario.dataInizio), trenoBase.scenario.dataInizio);
        setDatePickerValue(datePickerDataTo, sdf.format(trenoBase.scenario.dataFine), trenoBase.scenario.dataFine);

        // Placement comes from the same settings map where formWindowClosing saves it, and it may
        // change the size that pack chose in initComponents.
        WindowPlacement.restoreWindow(this, settings);

        // Needs the widgets from initComponents and the configuration built above. It creates the
        // table models and sets editors, renderers and column widths on them.
        loadFieldsFromConfiguration();

        // double click on a scenario row to edit it
        jTableScenarios.addMouseListener(new AnalisiRitardiClosure(this));

        // copy and paste from clipboard
        new TableClipboardHandler(jTableTrains);
        new TableClipboardHandler(jTableTrains1);

        // The instance is not kept in any field, so whatever it does takes effect while it is
        // being constructed with this frame.
        new AnalisiRitardiClosure2(this);

        // validation of fields added to the analysis and related buttons
        AnalisiRitardiClosure3 validatorBeyondThreshold = new AnalisiRitardiClosure3(this);

        // One validator object is shared by every numeric input below and stored on each field
        // under the client property key validator. The same object serves the threshold,
        // percentile and simulated-day fields.
        jTextFieldBeyondThreshold.putClientProperty("validator", validatorBeyondThreshold);
        // Ties the add button to its field. Every button wired this way starts disabled in
        // initComponents.
        JTextComponentValidator.attach(jButtonAddMeanDelayBeyondThresholdStatistic, jTextFieldBeyondThreshold);

        // The total-delay threshold field reuses the mean-delay validator.
        jTextFieldBeyondThreshold1.putClientProperty("validator", validatorBeyondThreshold);
        JTextComponentValidator.attach(jButtonAddTotalDelayBeyondThresholdStatistic, jTextFieldBeyondThreshold1);

        // The percentile field is checked by the same validator object as the thresholds.
        jTextFieldPercentile.putClientProperty("validator", validatorBeyondThreshold);
        JTextComponentValidator.attach(jButtonAddPercentile, jTextFieldPercentile);

        jTextFieldFromThreshold.putClientProperty("validator", validatorBeyondThreshold);
        jTextFieldToThreshold.putClientProperty("validator", validatorBeyondThreshold);
        // The between-thresholds button is tied to both the from field and the to field.
        JTextComponentValidator.attach(jButtonAddBetweenThresholdsStatistic,
            jTextFieldFromThreshold, jTextFieldToThreshold);


        // The collected add button depends only on the name field; the dates come from pickers
        // that always hold a value.
        JTextComponentValidator.attach(jButtonAddCollectedScenario, jTextFieldCollectedDataScenarioName);
        // The extra condition limits the update button to editing a database scenario. The update
        // handler checks the same condition again before writing anything.
        JTextComponentValidator.attach(jButtonUpdateCollectedScenario,
            // have to update only if editing a database scenario
            () -> currentEditedScenario != null
                    && currentEditedScenario instanceof AnalisiRitardiScenarioDatabase,
            jTextFieldCollectedDataScenarioName);

        // Adding a simulated scenario needs all four fields. The two day fields receive the shared
        // numeric validator further down.
        JTextComponentValidator.attach(jButtonAddSimulatedScenario,
            jTextFieldSimulatedDataScenarioName,
            jTextFieldSimulatedDataFrom,
            jTextFieldSimulatedDataTo,
            jTextFieldSimulatedDataFileName);
        // Same fields as the add button, plus the condition that a file scenario is currently
        // being edited.
        JTextComponentValidator.attach(jButtonUpdateSimulatedScenario,
            // have to update only if editing a file scenario
            () -> currentEditedScenario != null
                    && currentEditedScenario instanceof AnalisiRitardiScenarioFile,
            jTextFieldSimulatedDataScenarioName,
            jTextFieldSimulatedDataFrom,
            jTextFieldSimulatedDataTo,
            jTextFieldSimulatedDataFileName);

        new AnalisiRitardiClosure4(this);

        // The simulated day fields get the same numeric validator as the threshold fields.
        jTextFieldSimulatedDataFrom.putClientProperty("validator", validatorBeyondThreshold);
        jTextFieldSimulatedDataTo.putClientProperty("validator", validatorBeyondThreshold);


        // final things
        refreshAddMultipleScenariosButton();

        // Set last, after loadFieldsFromConfiguration has already chosen the combo selection, so
        // that selection never reached the combo handler.
        inizializzato = true;
    }

    /**
     * Tries the text first and then the fallback Date. Both failures are swallowed, so a vetoed or
     * unparsable value leaves the picker on its previous date. SimpleDateFormat is lenient by
     * default, so the text 31/02/2021 parses to the third day of the following month rather than
     * failing.
     */
    final void setDatePickerValue(DatePicker where, final String what,
                                  final Date fallback)
    {
        try
        {
            where.setDate(sdf.parse(what));
        }
        catch (Exception e)
        {
            try
            {
                where.setDate(fallback);
            }
            catch (Exception e2)
            {
                // ignore
            }
        }
    }

    /**
     * Formats the picker's date with sdf; for example, the fifth day of the third month of 2021
     * becomes 05/03/2021. Any exception, such as a picker with no date, yields null instead.
     */
    private String getFormattedDateFromDatePicker(DatePicker datePicker)
    {
        try
        {
            return sdf.format(datePicker.getDate());
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Creates every widget, sets placeholder texts, attaches listeners and lays out the panels
     * with GroupLayout, then calls pack. It reads tipiCodiceComboBoxModel, so that field must be
     * set before this method runs.
     */
    private void initComponents()
    {
        jPanel2 = new JPanel();
        jButtonCalcola = new JButton();
        jLabelTipiCodice = new JLabel();
        jComboBoxTipiCodice = new JComboBox<>();
        jButtonLoadConfiguration = new JButton();
        jButtonSaveConfiguration = new JButton();
        jButtonResetConfiguration = new JButton();
        jTabbedPaneInput = new JTabbedPane();
        jPanelScenarios = new JPanel();
        jScrollPane2 = new JScrollPane();
        jTableScenarios = new JTable();
        jTabbedPaneAddScenario = new JTabbedPane();
        jPanelAddSimulatedData = new JPanel();
        jLabelScenarioName = new JLabel();
        jTextFieldSimulatedDataScenarioName = new JTextField();
        jLabelScenarioFirstDay = new JLabel();
        jTextFieldSimulatedDataFrom = new JTextField();
        jTextFieldSimulatedDataTo = new JTextField();
        jLabelScenarioLastDay = new JLabel();
        jButtonAddSimulatedScenario = new JButton();
        jLabelScenarioFileName = new JLabel();
        jTextFieldSimulatedDataFileName = new JTextField();
        jButtonBrowseFile = new JButton();
        jButtonUpdateSimulatedScenario = new JButton();
        jCheckBoxSplitByDaySimulated = new JCheckBox();
        jPanelAddCollectedData = new JPanel();
        jLabelCollectedScenarioFirstDay = new JLabel();
        jTextFieldCollectedDataScenarioName = new JTextField();
        jLabelCollectedScenarioLastDay = new JLabel();
        jLabelCollectedScenarioName = new JLabel();
        jCheckBoxCollectedDataSun = new JCheckBox();
        jCheckBoxCollectedDataMon = new JCheckBox();
        jCheckBoxCollectedDataWed = new JCheckBox();
        jCheckBoxCollectedDataTue = new JCheckBox();
        jCheckBoxCollectedDataThu = new JCheckBox();
        jCheckBoxCollectedDataFri = new JCheckBox();
        jCheckBoxCollectedDataSat = new JCheckBox();
        jButtonAddCollectedScenario = new JButton();
        jLabelDatsOfWeek = new JLabel();
        jButtonUpdateCollectedScenario = new JButton();
        jCheckBoxSplitByDayCollected = new JCheckBox();
        datePickerDataFrom = new DatePicker();
        datePickerDataTo = new DatePicker();
        jPanel1 = new JPanel();
        jButtonAddSimulatedScenarioGroup = new JButton();
        jLabelScenarioFirstDayGroup = new JLabel();
        jTextFieldSimulatedDataToGroup = new JTextField();
        jTextFieldSimulatedDataFromGroup = new JTextField();
        jLabelScenarioLastDayGroup = new JLabel();
        jCheckBoxSplitByDaySimulatedGroup = new JCheckBox();
        jLabelScenarioFileNameGroup = new JLabel();
        jButtonBrowseFileGroup = new JButton();
        jLabelCollectedScenarioName1 = new JLabel();
        jTextFieldCollectedDataScenarioName1 = new JTextField();
        jTextFieldSimulatedDataFileNameGroup = new JTextField();
        jButtonUpdateSimulatedScenarioGroup = new JButton();
        jPanelTrains = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTableTrains = new JTable();
        jScrollPane5 = new JScrollPane();
        jTableTrains1 = new JTable();
        jLabelBySection = new JLabel();
        jLabelByStation = new JLabel();
        jPanelStatistics = new JPanel();
        jScrollPane3 = new JScrollPane();
        jTableStatisticsOther = new JTable();
        jTabbedPaneAddStatistic = new JTabbedPane();
        jPanelAddMeanDelayBeyondTresholdStatistic = new JPanel();
        jButtonAddMeanDelayBeyondThresholdStatistic = new JButton();
        jLabelThresold = new JLabel();
        jTextFieldBeyondThreshold = new JTextField();
        jPanelAddTotalDelayBeyondTresholdStatistic = new JPanel();
        jButtonAddTotalDelayBeyondThresholdStatistic = new JButton();
        jLabelThresold3 = new JLabel();
        jTextFieldBeyondThreshold1 = new JTextField();
        jPanelAddMeanDelayBetweenTresholdsStatistic = new JPanel();
        jButtonAddBetweenThresholdsStatistic = new JButton();
        jLabelThresold1 = new JLabel();
        jTextFieldFromThreshold = new JTextField();
        jLabelThresold2 = new JLabel();
        jTextFieldToThreshold = new JTextField();
        jPanelAddPercentileStatistics = new JPanel();
        jButtonAddPercentile = new JButton();
        jLabelPercentile = new JLabel();
        jTextFieldPercentile = new JTextField();
        jLabelStatistics = new JLabel();
        jCheckBoxStatisticMean = new JCheckBox();
        jCheckBoxStatisticNonNegativeMean = new JCheckBox();
        jLabelTrimHeavyDelays = new JLabel();
        jTextFieldTrimHeavyDelays = new JTextField();
        jLabelThresholds = new JLabel();
        jScrollPane4 = new JScrollPane();
        jTableStatisticsThresholds = new JTable();
        jLabelOtherStatistics = new JLabel();
        jCheckBoxStatisticStdDev = new JCheckBox();
        jTabbedPaneOutput = new JTabbedPane();
        jPanelExcelOutput = new JPanel();
        jCheckBoxOutputTable1 = new JCheckBox();
        jCheckBoxOutputTable2 = new JCheckBox();
        jCheckBoxOutputTable3 = new JCheckBox();
        jCheckBoxOutputList = new JCheckBox();
        jLabel1 = new JLabel();

        // The frame is not hidden or disposed automatically on close; disposal happens in
        // formWindowClosing, which close() also calls.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new AnalisiRitardiClosure5(this));

        // The English texts set in this method are placeholders that the main constructor replaces
        // with bundle texts.
        jButtonCalcola.setText("Calculate");
        jButtonCalcola.addActionListener(new AnalisiRitardiClosure6(this));

        jLabelTipiCodice.setText("Tipo Codice");

        // The combo box and the field share one model, so a selection made through either is the
        // same state.
        jComboBoxTipiCodice.setModel(tipiCodiceComboBoxModel);
        jComboBoxTipiCodice.addItemListener(new AnalisiRitardiClosure7(this));

        jButtonLoadConfiguration.setText("Load");
        jButtonLoadConfiguration.addActionListener(new AnalisiRitardiClosure8(this));

        jButtonSaveConfiguration.setText("Save");
        jButtonSaveConfiguration.addActionListener(new AnalisiRitardiClosure9(this));

        jButtonResetConfiguration.setText("Reset");
        jButtonResetConfiguration.addActionListener(new AnalisiRitardiClosure10(this));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Top bar layout: the code-type label, a stretchable combo box, a fixed 144 px gap, the
        // load, save and reset buttons, then Calculate at the trailing edge.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTipiCodice)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxTipiCodice, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(144, 144, 144)
                .addComponent(jButtonLoadConfiguration)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonSaveConfiguration)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonResetConfiguration)
                .addGap(18, 18, 18)
                .addComponent(jButtonCalcola)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCalcola)
                    .addComponent(jLabelTipiCodice)
                    .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonLoadConfiguration)
                    .addComponent(jButtonSaveConfiguration)
                    .addComponent(jButtonResetConfiguration)))
        );

        jScrollPane2.setViewportView(jTableScenarios);

        jLabelScenarioName.setText("Scenario name");

        jLabelScenarioFirstDay.setText("From");

        // Default day range for a simulated file is 0 to 100. The add handler later clears these
        // fields instead of restoring these defaults.
        jTextFieldSimulatedDataFrom.setText("0");

        jTextFieldSimulatedDataTo.setText("100");

        jLabelScenarioLastDay.setText("To");

        jButtonAddSimulatedScenario.setText("Add");
        // Starts disabled; the constructor ties its enabled state to the name, day and file
        // fields.
        jButtonAddSimulatedScenario.setEnabled(false);
        jButtonAddSimulatedScenario.addActionListener(new AnalisiRitardiClosure11(this));

        jLabelScenarioFileName.setText("File name");

        jButtonBrowseFile.setText("Browse");
        jButtonBrowseFile.addActionListener(new AnalisiRitardiClosure12(this));

        jButtonUpdateSimulatedScenario.setText("Update");
        jButtonUpdateSimulatedScenario.setEnabled(false);
        jButtonUpdateSimulatedScenario.addActionListener(new AnalisiRitardiClosure13(this));

        jCheckBoxSplitByDaySimulated.setText("Split days");
        jCheckBoxSplitByDaySimulated.addItemListener(new AnalisiRitardiClosure14(this));

        GroupLayout jPanelAddSimulatedDataLayout = new GroupLayout(jPanelAddSimulatedData);
        jPanelAddSimulatedData.setLayout(jPanelAddSimulatedDataLayout);
        // Simulated tab layout: labels in one column, fields in the next, and the add, update and
        // browse buttons stretched to equal width in a trailing column.
        jPanelAddSimulatedDataLayout.setHorizontalGroup(
            jPanelAddSimulatedDataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAddSimulatedDataLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelAddSimulatedDataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelScenarioName)
                    .addComponent(jLabelScenarioFirstDay, GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabelScenarioFileName, GroupLayout.Alignment.TRAILING))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelAddSimulatedDataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanelAddSimulatedDataLayout.createSequentialGroup()
                        .addComponent(jTextFieldSimulatedDataFrom, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabelScenarioLastDay)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldSimulatedDataTo, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckBoxSplitByDaySimulated)
                        .addGap(0, 255, Short.MAX_VALUE))
                    .addComponent(jTextFieldSimulatedDataFileName)
                    .addComponent(jTextFieldSimulatedDataScenarioName))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelAddSimulatedDataLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jButtonUpdateSimulatedScenario, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonBrowseFile, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonAddSimulatedScenario, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelAddSimulatedDataLayout.setVerticalGroup(
            jPanelAddSimulatedDataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAddSimulatedDataLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelAddSimulatedDataLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelScenarioName)
                    .addComponent(jTextFieldSimulatedDataScenarioName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonAddSimulatedScenario))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelAddSimulatedDataLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelScenarioFirstDay)
                    .addComponent(jTextFieldSimulatedDataFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextFieldSimulatedDataTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelScenarioLastDay)
                    .addComponent(jButtonUpdateSimulatedScenario)
                    .addComponent(jCheckBoxSplitByDaySimulated))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelAddSimulatedDataLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelScenarioFileName)
                    .addComponent(jTextFieldSimulatedDataFileName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonBrowseFile))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jTabbedPaneAddScenario.addTab("Add simulated data", jPanelAddSimulatedData);

        jLabelCollectedScenarioFirstDay.setText("From");

        jLabelCollectedScenarioLastDay.setText("To");

        jLabelCollectedScenarioName.setText("Scenario name");

        // All weekdays start ticked, which is the same state that the collected add and update
        // handlers restore after they run.
        jCheckBoxCollectedDataSun.setSelected(true);
        jCheckBoxCollectedDataSun.setText("Sun");

        jCheckBoxCollectedDataMon.setSelected(true);
        jCheckBoxCollectedDataMon.setText("Mon");

        jCheckBoxCollectedDataWed.setSelected(true);
        jCheckBoxCollectedDataWed.setText("Wed");

        jCheckBoxCollectedDataTue.setSelected(true);
        jCheckBoxCollectedDataTue.setText("Tue");

        jCheckBoxCollectedDataThu.setSelected(true);
        jCheckBoxCollectedDataThu.setText("Thu");

        jCheckBoxCollectedDataFri.setSelected(true);
        jCheckBoxCollectedDataFri.setText("Fri");

        jCheckBoxCollectedDataSat.setSelected(true);
        jCheckBoxCollectedDataSat.setText("Sat");

        jButtonAddCollectedScenario.setText("Add");
        jButtonAddCollectedScenario.setEnabled(false);
        jButtonAddCollectedScenario.addActionListener(new AnalisiRitardiClosure15(this));

        jLabelDatsOfWeek.setText("Days of week");

        jButtonUpdateCollectedScenario.setText("Update");
        jButtonUpdateCollectedScenario.setEnabled(false);
        jButtonUpdateCollectedScenario.addActionListener(new AnalisiRitardiClosure16(this));

        jCheckBoxSplitByDayCollected.setText("Split days");
        jCheckBoxSplitByDayCollected.addItemListener(new AnalisiRitardiClosure17(this));

        GroupLayout jPanelAddCollectedDataLayout = new GroupLayout(jPanelAddCollectedData);
        jPanelAddCollectedData.setLayout(jPanelAddCollectedDataLayout);
        // Collected tab layout: both date pickers are fixed at 140 px, and the seven weekday boxes
        // sit in one row.
        jPanelAddCollectedDataLayout.setHorizontalGroup(
            jPanelAddCollectedDataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAddCollectedDataLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelAddCollectedDataLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabelCollectedScenarioName)
                    .addComponent(jLabelCollectedScenarioFirstDay)
                    .addComponent(jLabelDatsOfWeek))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelAddCollectedDataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelAddCollectedDataLayout.createSequentialGroup()
                        .addComponent(jCheckBoxCollectedDataSun)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxCollectedDataMon)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxCollectedDataTue)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxCollectedDataWed)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxCollectedDataThu)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxCollectedDataFri)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxCollectedDataSat)
                        .addGap(0, 316, Short.MAX_VALUE))
                    .addGroup(jPanelAddCollectedDataLayout.createSequentialGroup()
                        .addGroup(jPanelAddCollectedDataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelAddCollectedDataLayout.createSequentialGroup()
                                .addComponent(datePickerDataFrom, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabelCollectedScenarioLastDay)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(datePickerDataTo, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(jCheckBoxSplitByDayCollected)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jTextFieldCollectedDataScenarioName))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelAddCollectedDataLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jButtonUpdateCollectedScenario, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonAddCollectedScenario, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())))
        );
        jPanelAddCollectedDataLayout.setVerticalGroup(
            jPanelAddCollectedDataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAddCollectedDataLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelAddCollectedDataLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCollectedScenarioName)
                    .addComponent(jTextFieldCollectedDataScenarioName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonAddCollectedScenario))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelAddCollectedDataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelAddCollectedDataLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelCollectedScenarioLastDay)
                        .addComponent(jLabelCollectedScenarioFirstDay)
                        .addComponent(jButtonUpdateCollectedScenario)
                        .addComponent(jCheckBoxSplitByDayCollected))
                    .addComponent(datePickerDataFrom, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(datePickerDataTo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelAddCollectedDataLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxCollectedDataSun)
                    .addComponent(jCheckBoxCollectedDataMon)
                    .addComponent(jCheckBoxCollectedDataWed)
                    .addComponent(jCheckBoxCollectedDataTue)
                    .addComponent(jCheckBoxCollectedDataThu)
                    .addComponent(jCheckBoxCollectedDataSat)
                    .addComponent(jCheckBoxCollectedDataFri)
                    .addComponent(jLabelDatsOfWeek))
                .addContainerGap(26, Short.MAX_VALUE))
        );

        jTabbedPaneAddScenario.addTab("Add collected data", jPanelAddCollectedData);

        jButtonAddSimulatedScenarioGroup.setText("Add");
        jButtonAddSimulatedScenarioGroup.setEnabled(false);
        jButtonAddSimulatedScenarioGroup.addActionListener(new AnalisiRitardiClosure18(this));

        jLabelScenarioFirstDayGroup.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelScenarioFirstDayGroup.setText("From");
        jLabelScenarioFirstDayGroup.setPreferredSize(new Dimension(91, 16));

        jTextFieldSimulatedDataToGroup.setText("100");

        jTextFieldSimulatedDataFromGroup.setText("0");

        jLabelScenarioLastDayGroup.setText("To");

        jCheckBoxSplitByDaySimulatedGroup.setText("Split days");

        jLabelScenarioFileNameGroup.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelScenarioFileNameGroup.setText("File names");

        jButtonBrowseFileGroup.setText("Browse");
        jButtonBrowseFileGroup.addActionListener(new AnalisiRitardiClosure19(this));

        jLabelCollectedScenarioName1.setText("Scenario name");

        // The name field of the multiple-file tab stays disabled, because the group add handler
        // names each scenario after its file.
        jTextFieldCollectedDataScenarioName1.setEnabled(false);

        // Read-only field that shows how many files were chosen by the group browse.
        jTextFieldSimulatedDataFileNameGroup.setEnabled(false);

        jButtonUpdateSimulatedScenarioGroup.setText("Browse");
        jButtonUpdateSimulatedScenarioGroup.setEnabled(false);
        jButtonUpdateSimulatedScenarioGroup.addActionListener(new AnalisiRitardiClosure20(this));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Multiple-file tab layout: it mirrors the single-file tab, with the file count field and
        // a browse button on the last row.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabelCollectedScenarioName1)
                    .addComponent(jLabelScenarioFirstDayGroup, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelScenarioFileNameGroup))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jTextFieldSimulatedDataFileNameGroup)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonBrowseFileGroup))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jTextFieldSimulatedDataFromGroup, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(jLabelScenarioLastDayGroup)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldSimulatedDataToGroup, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(jCheckBoxSplitByDaySimulatedGroup)
                                .addGap(0, 255, Short.MAX_VALUE))
                            .addComponent(jTextFieldCollectedDataScenarioName1))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jButtonUpdateSimulatedScenarioGroup, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonAddSimulatedScenarioGroup, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCollectedScenarioName1)
                    .addComponent(jTextFieldCollectedDataScenarioName1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonAddSimulatedScenarioGroup))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelScenarioFirstDayGroup, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelScenarioLastDayGroup)
                    .addComponent(jTextFieldSimulatedDataToGroup, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxSplitByDaySimulatedGroup)
                    .addComponent(jTextFieldSimulatedDataFromGroup, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonUpdateSimulatedScenarioGroup))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonBrowseFileGroup)
                    .addComponent(jLabelScenarioFileNameGroup)
                    .addComponent(jTextFieldSimulatedDataFileNameGroup, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(26, Short.MAX_VALUE))
        );

        jTabbedPaneAddScenario.addTab("Add multiple sim data", jPanel1);

        GroupLayout jPanelScenariosLayout = new GroupLayout(jPanelScenarios);
        jPanelScenarios.setLayout(jPanelScenariosLayout);
        jPanelScenariosLayout.setHorizontalGroup(
            jPanelScenariosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelScenariosLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelScenariosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, GroupLayout.Alignment.TRAILING)
                    .addComponent(jTabbedPaneAddScenario))
                .addContainerGap())
        );
        jPanelScenariosLayout.setVerticalGroup(
            jPanelScenariosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelScenariosLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 473, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedPaneAddScenario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jTabbedPaneInput.addTab("Scenarios", jPanelScenarios);

        // Reordering is off because column editors and widths are set through the column model by
        // position. A dragged column would otherwise receive another column's editor or width.
        jTableTrains.getTableHeader().setReorderingAllowed(false);
        jScrollPane1.setViewportView(jTableTrains);

        jTableTrains1.getTableHeader().setReorderingAllowed(false);
        jScrollPane5.setViewportView(jTableTrains1);

        jLabelBySection.setText("sect");

        jLabelByStation.setText("stat");

        GroupLayout jPanelTrainsLayout = new GroupLayout(jPanelTrains);
        jPanelTrains.setLayout(jPanelTrainsLayout);
        jPanelTrainsLayout.setHorizontalGroup(
            jPanelTrainsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTrainsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelTrainsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 704, Short.MAX_VALUE)
                    .addComponent(jScrollPane5)
                    .addGroup(jPanelTrainsLayout.createSequentialGroup()
                        .addGroup(jPanelTrainsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelByStation)
                            .addComponent(jLabelBySection))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanelTrainsLayout.setVerticalGroup(
            jPanelTrainsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanelTrainsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelByStation)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelBySection)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane5, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addContainerGap())
        );

        jTabbedPaneInput.addTab("Trains", jPanelTrains);

        jScrollPane3.setViewportView(jTableStatisticsOther);

        jButtonAddMeanDelayBeyondThresholdStatistic.setText("Add");
        jButtonAddMeanDelayBeyondThresholdStatistic.setEnabled(false);
        jButtonAddMeanDelayBeyondThresholdStatistic.addActionListener(new AnalisiRitardiClosure21(this));

        jLabelThresold.setText("Threshold (s)");

        GroupLayout jPanelAddMeanDelayBeyondTresholdStatisticLayout = new GroupLayout(jPanelAddMeanDelayBeyondTresholdStatistic);
        jPanelAddMeanDelayBeyondTresholdStatistic.setLayout(jPanelAddMeanDelayBeyondTresholdStatisticLayout);
        jPanelAddMeanDelayBeyondTresholdStatisticLayout.setHorizontalGroup(
            jPanelAddMeanDelayBeyondTresholdStatisticLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAddMeanDelayBeyondTresholdStatisticLayout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(jLabelThresold)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldBeyondThreshold, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 464, Short.MAX_VALUE)
                .addComponent(jButtonAddMeanDelayBeyondThresholdStatistic))
        );
        jPanelAddMeanDelayBeyondTresholdStatisticLayout.setVerticalGroup(
            jPanelAddMeanDelayBeyondTresholdStatisticLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAddMeanDelayBeyondTresholdStatisticLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelAddMeanDelayBeyondTresholdStatisticLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonAddMeanDelayBeyondThresholdStatistic)
                    .addComponent(jLabelThresold)
                    .addComponent(jTextFieldBeyondThreshold, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jTabbedPaneAddStatistic.addTab("Mean delay beyond threshold", jPanelAddMeanDelayBeyondTresholdStatistic);

        jButtonAddTotalDelayBeyondThresholdStatistic.setText("Add");
        jButtonAddTotalDelayBeyondThresholdStatistic.setEnabled(false);
        jButtonAddTotalDelayBeyondThresholdStatistic.addActionListener(new AnalisiRitardiClosure22(this));

        jLabelThresold3.setText("Threshold (s)");

        GroupLayout jPanelAddTotalDelayBeyondTresholdStatisticLayout = new GroupLayout(jPanelAddTotalDelayBeyondTresholdStatistic);
        jPanelAddTotalDelayBeyondTresholdStatistic.setLayout(jPanelAddTotalDelayBeyondTresholdStatisticLayout);
        jPanelAddTotalDelayBeyondTresholdStatisticLayout.setHorizontalGroup(
            jPanelAddTotalDelayBeyondTresholdStatisticLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAddTotalDelayBeyondTresholdStatisticLayout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(jLabelThresold3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldBeyondThreshold1, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 464, Short.MAX_VALUE)
                .addComponent(jButtonAddTotalDelayBeyondThresholdStatistic))
        );
        jPanelAddTotalDelayBeyondTresholdStatisticLayout.setVerticalGroup(
            jPanelAddTotalDelayBeyondTresholdStatisticLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAddTotalDelayBeyondTresholdStatisticLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelAddTotalDelayBeyondTresholdStatisticLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonAddTotalDelayBeyondThresholdStatistic)
                    .addComponent(jLabelThresold3)
                    .addComponent(jTextFieldBeyondThreshold1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jTabbedPaneAddStatistic.addTab("Total delay beyond treshold", jPanelAddTotalDelayBeyondTresholdStatistic);

        jButtonAddBetweenThresholdsStatistic.setText("Add");
        jButtonAddBetweenThresholdsStatistic.setEnabled(false);
        jButtonAddBetweenThresholdsStatistic.addActionListener(new AnalisiRitardiClosure23(this));

        jLabelThresold1.setText("From (s)");

        jLabelThresold2.setText("To (s)");

        GroupLayout jPanelAddMeanDelayBetweenTresholdsStatisticLayout = new GroupLayout(jPanelAddMeanDelayBetweenTresholdsStatistic);
        jPanelAddMeanDelayBetweenTresholdsStatistic.setLayout(jPanelAddMeanDelayBetweenTresholdsStatisticLayout);
        jPanelAddMeanDelayBetweenTresholdsStatisticLayout.setHorizontalGroup(
            jPanelAddMeanDelayBetweenTresholdsStatisticLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAddMeanDelayBetweenTresholdsStatisticLayout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(jLabelThresold1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldFromThreshold, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelThresold2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldToThreshold, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 342, Short.MAX_VALUE)
                .addComponent(jButtonAddBetweenThresholdsStatistic))
        );
        jPanelAddMeanDelayBetweenTresholdsStatisticLayout.setVerticalGroup(
            jPanelAddMeanDelayBetweenTresholdsStatisticLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAddMeanDelayBetweenTresholdsStatisticLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelAddMeanDelayBetweenTresholdsStatisticLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelAddMeanDelayBetweenTresholdsStatisticLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelThresold2)
                        .addComponent(jTextFieldToThreshold, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanelAddMeanDelayBetweenTresholdsStatisticLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonAddBetweenThresholdsStatistic)
                        .addComponent(jLabelThresold1)
                        .addComponent(jTextFieldFromThreshold, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jTabbedPaneAddStatistic.addTab("Mean delay between thresholds", jPanelAddMeanDelayBetweenTresholdsStatistic);

        jButtonAddPercentile.setText("Add");
        jButtonAddPercentile.setEnabled(false);
        jButtonAddPercentile.addActionListener(new AnalisiRitardiClosure24(this));

        jLabelPercentile.setText("Percentile (%)");

        GroupLayout jPanelAddPercentileStatisticsLayout = new GroupLayout(jPanelAddPercentileStatistics);
        jPanelAddPercentileStatistics.setLayout(jPanelAddPercentileStatisticsLayout);
        jPanelAddPercentileStatisticsLayout.setHorizontalGroup(
            jPanelAddPercentileStatisticsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAddPercentileStatisticsLayout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(jLabelPercentile)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldPercentile, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 458, Short.MAX_VALUE)
                .addComponent(jButtonAddPercentile))
        );
        jPanelAddPercentileStatisticsLayout.setVerticalGroup(
            jPanelAddPercentileStatisticsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAddPercentileStatisticsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelAddPercentileStatisticsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonAddPercentile)
                    .addComponent(jLabelPercentile)
                    .addComponent(jTextFieldPercentile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jTabbedPaneAddStatistic.addTab("Percentiles", jPanelAddPercentileStatistics);

        jLabelStatistics.setText("Statistics");

        jCheckBoxStatisticMean.setText("Mean");
        jCheckBoxStatisticMean.addItemListener(new AnalisiRitardiClosure25(this));

        jCheckBoxStatisticNonNegativeMean.setText("Non negative mean");
        jCheckBoxStatisticNonNegativeMean.addItemListener(new AnalisiRitardiClosure26(this));

        jLabelTrimHeavyDelays.setText("Trim heavy delays (s)");

        // Default trim of 3600 s. loadFieldsFromConfiguration overwrites it with the configured
        // value, and the focus-lost handler stores edits back into the configuration.
        jTextFieldTrimHeavyDelays.setText("3600");
        jTextFieldTrimHeavyDelays.addFocusListener(new AnalisiRitardiClosure27(this));

        jLabelThresholds.setText("Threshold analysis");

        // Empty placeholder model until loadFieldsFromConfiguration installs the threshold
        // statistics model.
        jTableStatisticsThresholds.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        jTableStatisticsThresholds.setColumnSelectionAllowed(true);
        jTableStatisticsThresholds.getTableHeader().setReorderingAllowed(false);
        jScrollPane4.setViewportView(jTableStatisticsThresholds);
        // Only one column of the threshold table can be selected at a time.
        jTableStatisticsThresholds.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        jLabelOtherStatistics.setText("Other statistics");

        jCheckBoxStatisticStdDev.setText("Std Dev");
        jCheckBoxStatisticStdDev.addItemListener(new AnalisiRitardiClosure28(this));

        // The worksheet checkboxes start ticked; loadFieldsFromConfiguration then sets each one
        // from the configuration.
        jCheckBoxOutputTable1.setSelected(true);
        jCheckBoxOutputTable1.setText("Table 1");
        jCheckBoxOutputTable1.addItemListener(new AnalisiRitardiClosure29(this));

        jCheckBoxOutputTable2.setSelected(true);
        jCheckBoxOutputTable2.setText("Table 2");
        jCheckBoxOutputTable2.addItemListener(new AnalisiRitardiClosure30(this));

        jCheckBoxOutputTable3.setSelected(true);
        jCheckBoxOutputTable3.setText("Table 3");
        jCheckBoxOutputTable3.addItemListener(new AnalisiRitardiClosure31(this));

        jCheckBoxOutputList.setSelected(true);
        jCheckBoxOutputList.setText("List");
        jCheckBoxOutputList.addItemListener(new AnalisiRitardiClosure32(this));

        jLabel1.setText("Worksheets");

        GroupLayout jPanelExcelOutputLayout = new GroupLayout(jPanelExcelOutput);
        jPanelExcelOutput.setLayout(jPanelExcelOutputLayout);
        jPanelExcelOutputLayout.setHorizontalGroup(
            jPanelExcelOutputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelExcelOutputLayout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(jLabel1)
                .addGap(54, 54, 54)
                .addComponent(jCheckBoxOutputTable1)
                .addGap(18, 18, 18)
                .addComponent(jCheckBoxOutputTable2)
                .addGap(18, 18, 18)
                .addComponent(jCheckBoxOutputTable3)
                .addGap(18, 18, 18)
                .addComponent(jCheckBoxOutputList)
                .addContainerGap(353, Short.MAX_VALUE))
        );
        jPanelExcelOutputLayout.setVerticalGroup(
            jPanelExcelOutputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelExcelOutputLayout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addGroup(jPanelExcelOutputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxOutputTable1)
                    .addComponent(jCheckBoxOutputTable2)
                    .addComponent(jCheckBoxOutputTable3)
                    .addComponent(jCheckBoxOutputList)
                    .addComponent(jLabel1))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jTabbedPaneOutput.addTab("Excel file", jPanelExcelOutput);

        GroupLayout jPanelStatisticsLayout = new GroupLayout(jPanelStatistics);
        jPanelStatistics.setLayout(jPanelStatisticsLayout);
        // Statistics tab layout, top to bottom: statistic flags with the trim field, the threshold
        // table, the other-statistics table, the add-statistic tabs and the output tabs.
        jPanelStatisticsLayout.setHorizontalGroup(
            jPanelStatisticsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelStatisticsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelStatisticsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane3, GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane4)
                    .addComponent(jTabbedPaneAddStatistic, GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanelStatisticsLayout.createSequentialGroup()
                        .addComponent(jLabelStatistics, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxStatisticMean)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxStatisticNonNegativeMean)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxStatisticStdDev)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabelTrimHeavyDelays)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldTrimHeavyDelays, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jTabbedPaneOutput)
                    .addGroup(jPanelStatisticsLayout.createSequentialGroup()
                        .addGroup(jPanelStatisticsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelOtherStatistics, GroupLayout.PREFERRED_SIZE, 132, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelThresholds, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanelStatisticsLayout.setVerticalGroup(
            jPanelStatisticsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelStatisticsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelStatisticsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelStatisticsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelTrimHeavyDelays)
                        .addComponent(jTextFieldTrimHeavyDelays, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanelStatisticsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelStatistics)
                        .addComponent(jCheckBoxStatisticMean)
                        .addComponent(jCheckBoxStatisticNonNegativeMean)
                        .addComponent(jCheckBoxStatisticStdDev)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelThresholds)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(jLabelOtherStatistics)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(jTabbedPaneAddStatistic, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                .addGap(9, 9, 9)
                .addComponent(jTabbedPaneOutput, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jTabbedPaneInput.addTab("Statistics", jPanelStatistics);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Root layout: the input tabs fill the window, and the top bar panel sits below them at
        // its preferred height.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jTabbedPaneInput)
                        .addContainerGap())
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPaneInput)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // pack sizes the frame to the preferred sizes computed above, before the constructor
        // restores any saved placement.
        pack();
    }


    // Variables declaration
    private JButton jButtonCalcola;
    private JComboBox<IDatiTipoCodice> jComboBoxTipiCodice;
    private JLabel jLabelTipiCodice;
    private JPanel jPanel2;
    private JScrollPane jScrollPane2;
    /**
     * The package-visible widgets can be reached by the listener classes of this package that are
     * built with this frame.
     */
    JTabbedPane jTabbedPaneAddScenario;
    private JTabbedPane jTabbedPaneInput;
    private JTabbedPane jTabbedPaneOutput;
    JTable jTableScenarios;
    private JTable jTableTrains;
    private JTable jTableTrains1;
    /**
     * Date range of collected-data scenarios; the vetoes set in the constructor keep it within the
     * open scenario's dates.
     */
    DatePicker datePickerDataFrom;
    DatePicker datePickerDataTo;
    private JLabel jLabelOtherStatistics;
    private JLabel jLabelPercentile;
    private JLabel jLabelScenarioFileName;
    private JLabel jLabelScenarioFileNameGroup;
    private JLabel jLabelScenarioFirstDay;
    private JLabel jLabelScenarioFirstDayGroup;
    private JLabel jLabelScenarioLastDay;
    private JLabel jLabelScenarioLastDayGroup;
    private JLabel jLabelScenarioName;
    private JLabel jLabelStatistics;
    private JLabel jLabelThresholds;
    private JLabel jLabelThresold;
    private JLabel jLabelThresold1;
    private JLabel jLabelThresold2;
    private JLabel jLabelThresold3;
    private JLabel jLabelTrimHeavyDelays;
    private JLabel jLabel1;
    private JLabel jLabelByStation;
    private JLabel jLabelBySection;
    private JLabel jLabelCollectedScenarioName;
    private JLabel jLabelCollectedScenarioFirstDay;
    private JLabel jLabelCollectedScenarioLastDay;
    private JLabel jLabelDatsOfWeek;
    private JPanel jPanelAddCollectedData;
    private JPanel jPanelAddMeanDelayBeyondTresholdStatistic;
    private JPanel jPanelAddMeanDelayBetweenTresholdsStatistic;
    private JPanel jPanelAddPercentileStatistics;
    private JPanel jPanelAddSimulatedData;
    private JPanel jPanelAddTotalDelayBeyondTresholdStatistic;
    private JPanel jPanelExcelOutput;
    private JPanel jPanelScenarios;
    private JPanel jPanelStatistics;
    private JPanel jPanelTrains;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    private JTabbedPane jTabbedPaneAddStatistic;
    JTable jTableStatisticsOther;
    private JTable jTableStatisticsThresholds;
    private JTextField jTextFieldBeyondThreshold;
    private JTextField jTextFieldBeyondThreshold1;
    private JTextField jTextFieldFromThreshold;
    private JTextField jTextFieldPercentile;
    private JTextField jTextFieldSimulatedDataFileNameGroup;
    private JTextField jTextFieldSimulatedDataFromGroup;
    private JTextField jTextFieldSimulatedDataToGroup;
    private JTextField jTextFieldToThreshold;
    private JTextField jTextFieldTrimHeavyDelays;
    JCheckBox jCheckBoxCollectedDataFri;
    JCheckBox jCheckBoxCollectedDataMon;
    JCheckBox jCheckBoxCollectedDataSat;
    JCheckBox jCheckBoxCollectedDataSun;
    JCheckBox jCheckBoxCollectedDataThu;
    JCheckBox jCheckBoxCollectedDataTue;
    JCheckBox jCheckBoxCollectedDataWed;
    private JCheckBox jCheckBoxOutputList;
    private JCheckBox jCheckBoxOutputTable1;
    private JCheckBox jCheckBoxOutputTable2;
    private JCheckBox jCheckBoxOutputTable3;
    private JCheckBox jCheckBoxSplitByDaySimulatedGroup;
    private JCheckBox jCheckBoxStatisticMean;
    private JCheckBox jCheckBoxStatisticNonNegativeMean;
    private JCheckBox jCheckBoxStatisticStdDev;

    JButton jButtonUpdateCollectedScenario;
    private JButton jButtonAddCollectedScenario;
    private JButton jButtonBrowseFile;
    private JButton jButtonBrowseFileGroup;
    private JButton jButtonAddSimulatedScenarioGroup;
    private JButton jButtonUpdateSimulatedScenarioGroup;
    private JPanel jPanel1;
    private JLabel jLabelCollectedScenarioName1;
    private JTextField jTextFieldCollectedDataScenarioName1;
    private JButton jButtonAddSimulatedScenario;
    private JButton jButtonAddPercentile;
    private JButton jButtonAddTotalDelayBeyondThresholdStatistic;
    private JButton jButtonAddBetweenThresholdsStatistic;
    JButton jButtonUpdateSimulatedScenario;
    private JButton jButtonAddMeanDelayBeyondThresholdStatistic;
    private JButton jButtonLoadConfiguration;
    private JButton jButtonResetConfiguration;
    private JButton jButtonSaveConfiguration;
    JCheckBox jCheckBoxSplitByDaySimulated;
    JCheckBox jCheckBoxSplitByDayCollected;
    JTextField jTextFieldSimulatedDataFileName;
    JTextField jTextFieldCollectedDataScenarioName;
    JTextField jTextFieldSimulatedDataTo;
    JTextField jTextFieldSimulatedDataFrom;
    JTextField jTextFieldSimulatedDataScenarioName;

    // End of variables declaration

    /**
     * Utility method to avoid passing multiple parameters to add a
     * collected data scenario to the configuration. If only one day is
     * used, "From" and "To" are equal, making process easier when adding
     * multiple days and splitting.
     *
     * @param name        name of the scenario
     * @param from        date from
     * @param to          date to
     * @param daysOfWeek  days of week to consider
     */
    private void addCollectedScenario(String name, String from, String to,
                                      final Set<DayOfWeek> daysOfWeek)
    {
        AnalisiRitardiScenarioDatabase scenario;

        {
            scenario = new AnalisiRitardiScenarioDatabase();
            scenario.setName(name);
            scenario.setFromDate(from);
            scenario.setToDate(to);
            scenario.setDaysOfWeek(daysOfWeek);
        }

        // Only appends to the configuration. The caller fires the scenario table event once after
        // all additions, so a split of many days triggers one redraw.
        configuration.addScenario(scenario);
    }


    /**
     * Stores the configuration as XML under Configurazione, saves the window placement, closes the
     * log, notifies TimetableFactory and disposes. A marshalling failure is printed and skipped,
     * so the placement is still saved and the window still closes. evt is never read, which lets
     * close() pass null.
     */
    final void formWindowClosing(WindowEvent evt) {
        final Map<String,Object> datiScenario = trenoBase.getScenarioData("AnalisiRitardi");

        try
        {
            // A fresh JAXB context is built for the whole package on every close.
            final JAXBContext context = JAXBContext.newInstance("com.cymelia.circolato.qualita");
            final Marshaller marshaller = context.createMarshaller();
            final StringWriter sw = new StringWriter();
            marshaller.marshal(configuration, sw);

            // Replaces the XML loaded at startup, including the case where the constructor fell
            // back to defaults.
            datiScenario.put("Configurazione", sw.toString());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        WindowPlacement.saveWindowState(this,datiScenario);

        // Only an export creates a log, so the window may be absent; setting the field to null
        // prevents a second close of the same window.
        if(log != null)
        {
            log.close();
            log = null;
        }
        // Receives the same frame that was passed to getInstance_forWriting in the constructor.
        TimetableFactory.isEditable(this);
        dispose();
    }

    /**
     * Requires at least one enabled worksheet, then asks for an .xlsx target, remembers its
     * folder, opens a fresh log window and starts the background task. A cancelled dialog leaves
     * everything unchanged and computes nothing.
     */
    final void jButtonCalcolaActionPerformed(ActionEvent evt) {
        if (!configuration.isAnyWorksheetEnabled())
        {
            Dialogs.showMessage(this, "Please enable at least one Excel Worksheet", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The chooser is a subclass built with this frame; the settings below are applied to it
        // before it is shown.
        JFileChooser fc = new AnalisiRitardiClosure33(this);

        fc.setAcceptAllFileFilterUsed(false);
        fc.setDialogTitle(testi.getString("AnalisiRitardi.finestraEsportaDati"));
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        Map<String,Object> datiScenario = trenoBase.getScenarioData("AnalisiRitardi");
        fc.setFileFilter(new SimpleFileFilter("xlsx"));
        // Every chooser in this window shares the Directory entry, so each one opens in the folder
        // of the last approved choice.
        if(datiScenario.get("Directory") != null)
        {
            fc.setCurrentDirectory(
                (File) datiScenario.get("Directory"));
        }

        int esito = fc.showSaveDialog(this);
        if(esito == JFileChooser.APPROVE_OPTION)
        {
            String fileName = fc.getSelectedFile().getAbsolutePath();
            // The extension is added when missing, compared case-insensitively: report becomes
            // report.xlsx, while report.XLSX is kept as typed.
            if (!fileName.toLowerCase().endsWith(".xlsx"))
                fileName += ".xlsx";

            final File selectedFile = new File(fileName);

            // The folder is stored as a File, which is the type the choosers cast the entry back
            // to.
            datiScenario.put("Directory", selectedFile.getParentFile());

            // The frame is marked as exporting, with an indeterminate progress bar, before the
            // background task is started.
            setInCaricamento("Exporting");
            setIndeterminate(true);

            // Closes any log window left by an earlier export before the field is replaced.
            if(log != null)
            {
                log.close();
            }
            log = new ParserLogFrame2();
            log.setVisible(true);

            // runs the analysis and writes the workbook in background
            new AnalisiRitardiClosure34(this, selectedFile).execute();
        }

    }

    /**
     * Builds an EnumSet from the seven checkboxes. The set is empty when no box is ticked, and
     * then a split-by-day add creates no scenarios. The set iterates Monday to Sunday whatever the
     * order of the checks.
     */
    private Set<DayOfWeek> getSelectedDaysOfWeek()
    {
        final EnumSet<DayOfWeek> selectedDaysOfWeek = EnumSet.noneOf(DayOfWeek.class);
        if (jCheckBoxCollectedDataSun.isSelected())
                selectedDaysOfWeek.add(DayOfWeek.SUNDAY);
        if (jCheckBoxCollectedDataMon.isSelected())
            selectedDaysOfWeek.add(DayOfWeek.MONDAY);
        if (jCheckBoxCollectedDataTue.isSelected())
            selectedDaysOfWeek.add(DayOfWeek.TUESDAY);
        if (jCheckBoxCollectedDataWed.isSelected())
            selectedDaysOfWeek.add(DayOfWeek.WEDNESDAY);
        if (jCheckBoxCollectedDataThu.isSelected())
            selectedDaysOfWeek.add(DayOfWeek.THURSDAY);
        if (jCheckBoxCollectedDataFri.isSelected())
            selectedDaysOfWeek.add(DayOfWeek.FRIDAY);
        if (jCheckBoxCollectedDataSat.isSelected())
            selectedDaysOfWeek.add(DayOfWeek.SATURDAY);
        return selectedDaysOfWeek;
    }

    /**
     * Single-file chooser for result files. On approval it stores the path and the folder, and it
     * fills the scenario name only when that field is still empty, so a typed name is never
     * overwritten.
     */
    final void jButtonBrowseFileActionPerformed(
        ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.setDialogTitle(
            testi.getString("AnalisiRitardi.apriFileCircolato"));
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The filter lists the accepted suffixes, and the accept-all filter stays available as
        // well.
        fc.setFileFilter(
            new SimpleFileFilter(".circolato", ".stoch.gz", ".det.gz", ".bin.gz"));
        Map<String, Object> datiScenario = trenoBase.getScenarioData("AnalisiRitardi");
        if(datiScenario.get("Directory") != null)
        {
            fc.setCurrentDirectory((File) datiScenario.get("Directory"));
        }
        int esito = fc.showOpenDialog(this);
        if(esito == JFileChooser.APPROVE_OPTION)
        {
            File percorso = fc.getSelectedFile();
            datiScenario.put("Directory",fc.getSelectedFile().getParentFile());
            jTextFieldSimulatedDataFileName.setText(percorso.getPath());

            if (jTextFieldSimulatedDataScenarioName.getText().isEmpty())
            {
                String name = percorso.getName();
                // default scenario name: file name without extension
                int dot = name.lastIndexOf(".");
                // Only the last suffix is removed: run1.stoch.gz becomes run1.stoch, and a name
                // without a dot is kept whole.
                jTextFieldSimulatedDataScenarioName.setText(dot >= 0 ? name.substring(0, dot) : name);
            }

        }
    }

    /**
     * Parses the threshold in seconds and appends a mean-beyond-threshold statistic. Text that is
     * not an integer throws NumberFormatException before anything is added. The button is tied to
     * the field through the validator set in the constructor.
     */
    final void jButtonAddMeanDelayBeyondThresholdStatisticActionPerformed(final java.awt.event.ActionEvent evt)
    {
        // The assertion runs only with -ea; the main constructor sets configuration before any
        // handler can fire.
        assert configuration != null;

        final int threshold = Integer.parseInt(jTextFieldBeyondThreshold.getText());

        configuration.addStatistic(
            new MeanDelayBeyondThresholdStatistic(threshold));

        // Redraws the other-statistics table from the configuration that was just changed.
        otherStatisticsTableModel.fireTableDataChanged();
    }

    /**
     * Ignores events until construction ends. It handles only SELECTED, because Swing sends a
     * DESELECTED event for the old item and a SELECTED event for the new one on each change.
     */
    final void jComboBoxTipiCodiceItemStateChanged(java.awt.event.ItemEvent evt) {
        if(!inizializzato) return;
        if(evt.getStateChange() == ItemEvent.SELECTED) {
            final Object selectedItem = evt.getItem();
            // Assumes the combo items are DatiTipoCodice; the cast below throws ClassCastException
            // for any other item type.
            assert selectedItem instanceof DatiTipoCodice;
            configuration.setIdTipoCodice(((DatiTipoCodice) selectedItem).idTipoCodice);
        }
    }

    /**
     * Reads the day range and rejects from greater than to with a warning. It then adds either one
     * scenario per day or one scenario over the whole range, refreshes the table, clears the form
     * and ends any edit in progress.
     */
    final void jButtonAddSimulatedScenarioActionPerformed(
        java.awt.event.ActionEvent evt)
    {
        // Text that is not an integer throws NumberFormatException here, before any scenario is
        // added.
        int from = Integer.parseInt(jTextFieldSimulatedDataFrom.getText());
        int to = Integer.parseInt(jTextFieldSimulatedDataTo.getText());

        if (from>to)
        {
            Dialogs.showMessageWithType(this,
                testi.getString("AnalisiRitardi.rangeGiorniNonValido"),
                testi.getString("AnalisiRitardi.errore"),
                JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (jCheckBoxSplitByDaySimulated.isSelected())
        {
            // one scenario for each day of the range, named after the day
            for (int i=from;i<=to;i++)
            {
                // Example: name Base, from 3 and to 5 add Base (day 3), Base (day 4) and Base (day
                // 5). Each has from equal to to equal to its day, and all use the same file.
                final AnalisiRitardiScenarioFile scFile = new AnalisiRitardiScenarioFile();
                scFile.setName(jTextFieldSimulatedDataScenarioName.getText() + " (day " + i + ")");
                scFile.setFrom(i);
                scFile.setTo(i);
                scFile.setFileName(jTextFieldSimulatedDataFileName.getText());
                configuration.addScenario(scFile);
            }
        } else {
            final AnalisiRitardiScenarioFile scFile = new AnalisiRitardiScenarioFile();
            scFile.setName(jTextFieldSimulatedDataScenarioName.getText());
            // Parses the same texts again; the values equal from and to read above.
            scFile.setFrom(Integer.parseInt(jTextFieldSimulatedDataFrom.getText()));
            scFile.setTo(Integer.parseInt(jTextFieldSimulatedDataTo.getText()));
            scFile.setFileName(jTextFieldSimulatedDataFileName.getText());
            configuration.addScenario(scFile);
        }
        scenarioTableModel.fireTableDataChanged();

        //reset fields
        jTextFieldSimulatedDataScenarioName.setText("");
        // The day fields become empty rather than going back to the 0 and 100 defaults.
        jTextFieldSimulatedDataFrom.setText("");
        jTextFieldSimulatedDataTo.setText("");
        jTextFieldSimulatedDataFileName.setText("");
        jCheckBoxSplitByDaySimulated.setSelected(false);
        jButtonUpdateSimulatedScenario.setEnabled(false);
        currentEditedScenario = null; //not editing anymore
    }

    /**
     * Writes the form back into the scenario being edited, but only when it is a file scenario;
     * otherwise nothing happens. The edited object is already in the configuration, so only a
     * table refresh is needed, not an add.
     */
    final void jButtonUpdateSimulatedScenarioActionPerformed(ActionEvent evt)
    {
        // update button is enabled only if currently editing a scenario
        if(currentEditedScenario != null
                && currentEditedScenario instanceof AnalisiRitardiScenarioFile)
        {
            final AnalisiRitardiScenarioFile scFile
                = (AnalisiRitardiScenarioFile) currentEditedScenario;
            scFile.setName(jTextFieldSimulatedDataScenarioName.getText());
            // A day that is not an integer throws here, after setName has already applied the new
            // name.
            scFile.setFrom(Integer.parseInt(jTextFieldSimulatedDataFrom.getText()));
            scFile.setTo(Integer.parseInt(jTextFieldSimulatedDataTo.getText()));
            scFile.setFileName(jTextFieldSimulatedDataFileName.getText());
            scenarioTableModel.fireTableDataChanged();

            //reset fields
            jTextFieldSimulatedDataScenarioName.setText("");
            jTextFieldSimulatedDataFrom.setText("");
            jTextFieldSimulatedDataTo.setText("");
            jTextFieldSimulatedDataFileName.setText("");
            jButtonUpdateSimulatedScenario.setEnabled(false);
            currentEditedScenario = null; //not editing anymore
        }
    }

    /**
     * Replaces the configuration with one unmarshalled from a .dadata file and rebuilds all
     * models. If unmarshalling fails, the previous configuration stays in place and a warning is
     * shown.
     */
    final void jButtonLoadConfigurationActionPerformed(
        java.awt.event.ActionEvent evt)
    {
        JFileChooser fc = new JFileChooser();

        fc.setAcceptAllFileFilterUsed(false);
        fc.setDialogTitle(testi.getString("AnalisiRitardi.finestraCaricaConfigurazione"));
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Only dadata files are offered; the save handler appends .dadata when it is missing.
        fc.setFileFilter(new SimpleFileFilter("dadata"));
        Map<String, Object> datiScenario = trenoBase.getScenarioData("AnalisiRitardi");
        if(datiScenario.get("Directory") != null)
        {
            fc.setCurrentDirectory((File) datiScenario.get("Directory"));
        }
        int esito = fc.showOpenDialog(this);

        if(esito == JFileChooser.APPROVE_OPTION)
        {
            File percorso = fc.getSelectedFile();
            datiScenario.put("Directory", fc.getSelectedFile().getParentFile());
            try
            {
                // load from file, then set again the table models
                configuration =
                    (AnalisiRitardiConfiguration) JAXBContext.newInstance(
                        "com.cymelia.circolato.qualita").createUnmarshaller().unmarshal(
                        percorso);

                // Required because the existing table models were built from the previous
                // configuration's lists.
                loadFieldsFromConfiguration();
            } catch (Exception e)
            {
                Dialogs.showMessageWithType(this,
                    "Invalid configuration file",
                    "Error",
                    JOptionPane.WARNING_MESSAGE);
            }

        }
    }

    /**
     * Rebuilds all five table models from the current configuration and installs them. It then
     * sets editors, renderers and column widths, and copies the flags, trim threshold, worksheet
     * switches and code type into the widgets. It runs at construction, after a load and after a
     * reset.
     */
    private void loadFieldsFromConfiguration()
    {
        thresholdStatisticsTableModel =
            new ThresholdStatisticsTableModel(testi, configuration.getThresholdStatistics());
        otherStatisticsTableModel =
            new OtherStatisticsTableModel(testi, configuration.getOtherStatistics());
        trainListsTableModel =
            new TrainListsTableModel(testi, configuration.getTrainLists(),
                    configuration.getScenarios());
        runningTimeTrainListsTableModel =
            new RunningTimeTrainListsTableModel(testi, configuration.getRunningTimeTrainLists(),
                    configuration.getScenarios());
        scenarioTableModel =
            new ScenarioTableModel(testi, configuration.getScenarios());
        // A listener built with this frame is attached to each new scenario model. The older
        // model, together with its listener, is dropped when the table receives the new model.
        scenarioTableModel.addTableModelListener(new AnalisiRitardiClosure35(this));


        // With the default auto-create setting, setModel recreates the columns, which is why
        // editors and widths are set only after these calls.
        jTableStatisticsThresholds.setModel(thresholdStatisticsTableModel);
        jTableStatisticsOther.setModel(otherStatisticsTableModel);
        jTableTrains.setModel(trainListsTableModel);
        jTableTrains1.setModel(runningTimeTrainListsTableModel);
        jTableScenarios.setModel(scenarioTableModel);

        // attach delete key keyboard shortcut to delete rows
        DeleteRowAdapter.attachTo(jTableTrains);
        DeleteRowAdapter.attachTo(jTableTrains1);

        // The field shows the configured trim in seconds; an edit is stored back only when focus
        // leaves the field.
        jTextFieldTrimHeavyDelays.setText(Integer.toString(configuration.getTrimThreshold()));

        jCheckBoxStatisticMean.setSelected(configuration.isMeanEnabled());
        jCheckBoxStatisticNonNegativeMean.setSelected(configuration.isNonNegativeMeanEnabled());
        jCheckBoxStatisticStdDev.setSelected(configuration.isStdDevEnabled());

        // These names must match the ones used by the worksheet checkbox handlers: Table 1, Table
        // 2, Table 3 and List.
        jCheckBoxOutputTable1.setSelected(configuration.isWorksheetEnabled("Table 1"));
        jCheckBoxOutputTable2.setSelected(configuration.isWorksheetEnabled("Table 2"));
        jCheckBoxOutputTable3.setSelected(configuration.isWorksheetEnabled("Table 3"));
        jCheckBoxOutputList.setSelected(configuration.isWorksheetEnabled("List"));

        // Looks the stored id up in the timetable registry. When found, that code type becomes the
        // combo selection and its id is written back into the configuration.
        final IDatiTipoCodice selectedTipoCodice = interfacciaOrario.getDati().getRegistroTipiCodice().findById(configuration.getIdTipoCodice());
        if(selectedTipoCodice != null) {
            tipiCodiceComboBoxModel.setSelectedItem(selectedTipoCodice);
            configuration.setIdTipoCodice(selectedTipoCodice.getID());
        } else {
            // tipo codice not found: use the one currently selected in the combo box
            configuration.setIdTipoCodice(((IDatiTipoCodice) tipiCodiceComboBoxModel.getSelectedItem()).getID());
        }


        // A single TableButton instance serves as both editor and renderer of a remove column:
        // column 3 of the other-statistics table and column 5 of the scenarios table.
        final TableButton jButton1 = new TableButton(testi.getString("AnalisiRitardi.rimuovi"));

        jTableStatisticsOther.getColumnModel().getColumn(3).setCellEditor(jButton1);
        jTableStatisticsOther.getColumnModel().getColumn(3).setCellRenderer(jButton1);

        jButton1.addTableButtonListener(new AnalisiRitardiClosure36(this));

        final TableButton jButton2 = new TableButton(testi.getString("AnalisiRitardi.rimuovi"));
        jTableScenarios.getColumnModel().getColumn(5).setCellEditor(jButton2);
        jTableScenarios.getColumnModel().getColumn(5).setCellRenderer(jButton2);
        jButton2.addTableButtonListener(new AnalisiRitardiClosure37(this));

        // These widths assume the scenarios table has six columns, indexed 0 to 5. getColumn
        // throws ArrayIndexOutOfBoundsException if the model has fewer.
        jTableScenarios.getColumnModel().getColumn(0).setPreferredWidth(200);
        jTableScenarios.getColumnModel().getColumn(0).setMaxWidth(300);
        jTableScenarios.getColumnModel().getColumn(1).setMinWidth(70);
        jTableScenarios.getColumnModel().getColumn(1).setMaxWidth(70);
        jTableScenarios.getColumnModel().getColumn(2).setMinWidth(100);
        jTableScenarios.getColumnModel().getColumn(2).setMaxWidth(100);
        jTableScenarios.getColumnModel().getColumn(3).setMinWidth(100);
        jTableScenarios.getColumnModel().getColumn(3).setMaxWidth(100);
        jTableScenarios.getColumnModel().getColumn(4).setMinWidth(200);
        jTableScenarios.getColumnModel().getColumn(5).setMinWidth(80);
        jTableScenarios.getColumnModel().getColumn(5).setMaxWidth(80);

        // Threshold table widths: column 0 is at most 100 px, and columns 1 to 4 are fixed at 70
        // px.
        jTableStatisticsThresholds.getColumnModel().getColumn(0).setPreferredWidth(100);
        jTableStatisticsThresholds.getColumnModel().getColumn(0).setMaxWidth(100);
        jTableStatisticsThresholds.getColumnModel().getColumn(1).setMinWidth(70);
        jTableStatisticsThresholds.getColumnModel().getColumn(1).setMaxWidth(70);
        jTableStatisticsThresholds.getColumnModel().getColumn(2).setMinWidth(70);
        jTableStatisticsThresholds.getColumnModel().getColumn(2).setMaxWidth(70);
        jTableStatisticsThresholds.getColumnModel().getColumn(3).setMinWidth(70);
        jTableStatisticsThresholds.getColumnModel().getColumn(3).setMaxWidth(70);
        jTableStatisticsThresholds.getColumnModel().getColumn(4).setMinWidth(70);
        jTableStatisticsThresholds.getColumnModel().getColumn(4).setMaxWidth(70);

        // Column 2 of the other-statistics table has no limits, so it takes the remaining width.
        jTableStatisticsOther.getColumnModel().getColumn(0).setPreferredWidth(200);
        jTableStatisticsOther.getColumnModel().getColumn(0).setMaxWidth(300);
        jTableStatisticsOther.getColumnModel().getColumn(1).setMinWidth(70);
        jTableStatisticsOther.getColumnModel().getColumn(1).setMaxWidth(70);
        jTableStatisticsOther.getColumnModel().getColumn(3).setMinWidth(80);
        jTableStatisticsOther.getColumnModel().getColumn(3).setMaxWidth(80);

        // The structure refresh runs before the data refresh, so the columns are rebuilt and sized
        // first.
        onTrainListsTableStructureChanged();
        trainListsTableModel.fireTableDataChanged();
        runningTimeTrainListsTableModel.fireTableDataChanged();
        scenarioTableModel.fireTableDataChanged();
        otherStatisticsTableModel.fireTableDataChanged();
    }


    /**
     * Fires structure events on both train-list models, which recreates the columns of both
     * tables, then re-applies the widths and the event combo editor on jTableTrains. The recreated
     * columns lose any editor set earlier, so every caller that changes train-list columns must go
     * through this method.
     */
    final void onTrainListsTableStructureChanged()
    {
        trainListsTableModel.fireTableStructureChanged();
        runningTimeTrainListsTableModel.fireTableStructureChanged();

        jTableTrains.getColumnModel().getColumn(0).setPreferredWidth(200);
        jTableTrains.getColumnModel().getColumn(0).setMaxWidth(300);
        jTableTrains.getColumnModel().getColumn(1).setPreferredWidth(200);
        jTableTrains.getColumnModel().getColumn(1).setMaxWidth(300);
        // combo box editor for the selected events column
        JComboBox<SelectedEvents> studiaCombo =
            new JComboBox<>(SelectedEvents.values());
        // Column 2 is edited through a combo box listing every SelectedEvents constant.
        jTableTrains.getColumnModel().getColumn(2).setCellEditor(
            new DefaultCellEditor(studiaCombo));
        jTableTrains.getColumnModel().getColumn(2).setMinWidth(70);
        jTableTrains.getColumnModel().getColumn(2).setMinWidth(70);
        jTableTrains.getColumnModel().getColumn(3).setMinWidth(70);
        jTableTrains.getColumnModel().getColumn(3).setMaxWidth(70);
    }

    /**
     * Writes the current configuration as XML to a .dadata file chosen by the user. A failure
     * shows a warning and prints the stack trace, and the configuration in memory is left
     * unchanged.
     */
    final void jButtonSaveConfigurationActionPerformed(
        java.awt.event.ActionEvent evt)
    {
        JFileChooser fc = new AnalisiRitardiClosure38(this);

        fc.setAcceptAllFileFilterUsed(false);
        fc.setDialogTitle(testi.getString("AnalisiRitardi.finestraSalvaConfigurazione"));
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("dadata"));
        Map<String, Object> datiScenario = trenoBase.getScenarioData("AnalisiRitardi");
        if(datiScenario.get("Directory") != null)
        {
            fc.setCurrentDirectory((File) datiScenario.get("Directory"));
        }
        int esito = fc.showSaveDialog(this);

        if(esito == JFileChooser.APPROVE_OPTION)
        {

            File file = fc.getSelectedFile();
            final String path = file.getPath();
            // The extension is added when missing: cfg becomes cfg.dadata, while CFG.DADATA is
            // kept, since the check is case-insensitive.
            if ( (!path.toLowerCase().endsWith(".dadata")))
                file = new File(path + ".dadata");
            // The folder is remembered before writing, so it is kept even if the write fails.
            datiScenario.put("Directory", file.getParentFile());
            try
            {
                JAXBContext.newInstance("com.cymelia.circolato.qualita").
                    createMarshaller().marshal(configuration, file);
            } catch (Exception e)
            {
                Dialogs.showMessageWithType(this,
                        "Error saving configuration file",
                        "Error",
                        JOptionPane.WARNING_MESSAGE);
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads the checkbox rather than the event, so the stored flag always equals what the box
     * shows, including after changes made in code.
     */
    final void jCheckBoxStatisticMeanItemStateChanged(ItemEvent e)
    {
        configuration.setMeanEnabled(jCheckBoxStatisticMean.isSelected());
    }

    final void jCheckBoxStatisticNonNegativeMeanItemStateChanged(ItemEvent e)
    {
        configuration.setNonNegativeMeanEnabled(jCheckBoxStatisticNonNegativeMean.isSelected());
    }

    /**
     * Stores the trim threshold in seconds when the field loses focus. Empty text or text that is
     * not an integer becomes 0 in both the configuration and the field, and any integer is stored
     * as typed. Example: 1800 stores 1800, 30m stores 0, and -5 stores -5.
     */
    final void jTextFieldTrimHeavyDelaysFocusLost(FocusEvent evt)
    {
        final String valueText = jTextFieldTrimHeavyDelays.getText();

        if (valueText == null || valueText.isEmpty())
        {
            configuration.setTrimThreshold(0);
            jTextFieldTrimHeavyDelays.setText("0");
        } else {
            try
            {
                configuration.setTrimThreshold(Integer.parseInt(valueText));
                // The normal look-and-feel background is restored only when the value is a valid
                // integer.
                jTextFieldTrimHeavyDelays.setBackground(UIManager.getColor("TextField.background"));
            }
            catch(NumberFormatException e)
            {
                configuration.setTrimThreshold(0);
                jTextFieldTrimHeavyDelays.setText("0");
            }
        }
    }

    /**
     * Replaces the configuration with defaults, selects the registry's default code type and
     * rebuilds the widgets. The selection is made first, so the fallback in
     * loadFieldsFromConfiguration can use it when the default configuration's id is not in the
     * registry.
     */
    final void jButtonResetConfigurationActionPerformed(java.awt.event.ActionEvent evt)
    {
        configuration = new AnalisiRitardiConfiguration();
        tipiCodiceComboBoxModel.setSelectedItem(interfacciaOrario.getDati().getRegistroTipiCodice().getTipoCodiceDefault());

        loadFieldsFromConfiguration();

    }

    /**
     * Adds a mean-between-thresholds statistic. The from and to values are passed as typed; this
     * handler does not compare them.
     */
    final void jButtonAddBetweenThresholdsStatisticActionPerformed(java.awt.event.ActionEvent evt)
    {
        assert configuration != null;

        final int threshold1 = Integer.parseInt(jTextFieldFromThreshold.getText());
        final int threshold2 = Integer.parseInt(jTextFieldToThreshold.getText());

        configuration.addStatistic(
            new MeanDelayBetweenThresholdsStatistic(threshold1, threshold2));

        otherStatisticsTableModel.fireTableDataChanged();

    }

    /**
     * Reads the checkbox rather than the event, like the other statistic flags.
     */
    final void jCheckBoxStatisticStdDevItemStateChanged(ItemEvent e)
    {
        configuration.setStdDevEnabled(jCheckBoxStatisticStdDev.isSelected());
    }

    final void jButtonAddTotalDelayBeyondThresholdStatisticActionPerformed(java.awt.event.ActionEvent evt)
    {
        assert configuration != null;

        final int threshold = Integer.parseInt(jTextFieldBeyondThreshold1.getText());
        configuration.addStatistic(
            new TotalDelayBeyondThresholdStatistic(threshold));

        otherStatisticsTableModel.fireTableDataChanged();
    }

    /**
     * The percentile is an integer percent, for example 95.
     */
    final void jButtonAddPercentileActionPerformed(java.awt.event.ActionEvent evt)
    {
        assert configuration != null;

        final int percentile = Integer.parseInt(jTextFieldPercentile.getText());

        configuration.addStatistic(
            new PercentileStatistic(percentile));

        otherStatisticsTableModel.fireTableDataChanged();
    }

    /**
     * Writes the name, date range and weekdays back into the database scenario being edited and
     * refreshes the table. The form then returns to the open scenario's full range with all days
     * ticked.
     */
    final void jButtonUpdateCollectedScenarioActionPerformed(
        final java.awt.event.ActionEvent evt)
    {
        // update button is enabled only if currently editing a scenario
        if(currentEditedScenario != null
                && currentEditedScenario instanceof AnalisiRitardiScenarioDatabase)
        {
            final AnalisiRitardiScenarioDatabase scCollected
                    = (AnalisiRitardiScenarioDatabase) currentEditedScenario;
            scCollected.setName(jTextFieldCollectedDataScenarioName.getText());
            scCollected.setFromDate(getFormattedDateFromDatePicker(datePickerDataFrom));
            scCollected.setToDate(getFormattedDateFromDatePicker(datePickerDataTo));

            // The weekday set is taken from the checkboxes at the moment of the update.
            scCollected.setDaysOfWeek(getSelectedDaysOfWeek());
            scenarioTableModel.fireTableDataChanged();

            //reset fields
            jTextFieldCollectedDataScenarioName.setText("");
            setDatePickerValue(datePickerDataFrom, sdf.format(trenoBase.scenario.dataInizio), trenoBase.scenario.dataInizio);
            setDatePickerValue(datePickerDataTo, sdf.format(trenoBase.scenario.dataFine), trenoBase.scenario.dataFine);

            jCheckBoxCollectedDataSun.setSelected(true);
            jCheckBoxCollectedDataMon.setSelected(true);
            jCheckBoxCollectedDataTue.setSelected(true);
            jCheckBoxCollectedDataWed.setSelected(true);
            jCheckBoxCollectedDataThu.setSelected(true);
            jCheckBoxCollectedDataFri.setSelected(true);
            jCheckBoxCollectedDataSat.setSelected(true);
        }
    }

    /**
     * With split off, adds one scenario over the whole range with the ticked weekdays. With split
     * on, walks the range day by day, last day included, and adds one single-day scenario for each
     * date whose weekday is ticked.
     */
    final void jButtonAddCollectedScenarioActionPerformed(java.awt.event.ActionEvent evt)
    {
        final Set<DayOfWeek> daysOfWeek = getSelectedDaysOfWeek();
        if (jCheckBoxSplitByDayCollected.isSelected())
        {
            // add a collected data scenario for each selected day in the date range

            final LocalDate from = LocalDate.parse(getFormattedDateFromDatePicker(datePickerDataFrom), DATE_FORMAT);
            // Example: a seven-day range with only Monday ticked yields exactly one scenario,
            // named after the name field plus that Monday's date in brackets, with from and to
            // both equal to that date.
            final LocalDate to = LocalDate.parse(getFormattedDateFromDatePicker(datePickerDataTo), DATE_FORMAT);
            LocalDate current = from;
            // isBefore or isEqual makes the last day inclusive; when from is after to, the loop
            // adds nothing.
            while (current.isBefore(to) || current.isEqual(to))
            {
                if (daysOfWeek.contains(current.getDayOfWeek()))
                {
                    final String singleDate = current.format(DATE_FORMAT);
                    addCollectedScenario(jTextFieldCollectedDataScenarioName.getText() + " (" + singleDate + ")",
                            singleDate, singleDate,
                            Collections.singleton(current.getDayOfWeek()));
                }
                // plus(1, DAYS) moves across month and year ends correctly.
                current = current.plus(1, ChronoUnit.DAYS);
            }

        } else {
            addCollectedScenario(jTextFieldCollectedDataScenarioName.getText(),
                    getFormattedDateFromDatePicker(datePickerDataFrom),
                    getFormattedDateFromDatePicker(datePickerDataTo),
                    daysOfWeek);
        }

        // reset fields
        jTextFieldCollectedDataScenarioName.setText("");
        setDatePickerValue(datePickerDataFrom, sdf.format(trenoBase.scenario.dataInizio), trenoBase.scenario.dataInizio);
        setDatePickerValue(datePickerDataTo, sdf.format(trenoBase.scenario.dataFine), trenoBase.scenario.dataFine);

        jCheckBoxCollectedDataSun.setSelected(true);
        jCheckBoxCollectedDataMon.setSelected(true);
        jCheckBoxCollectedDataTue.setSelected(true);
        jCheckBoxCollectedDataWed.setSelected(true);
        jCheckBoxCollectedDataThu.setSelected(true);
        jCheckBoxCollectedDataFri.setSelected(true);
        jCheckBoxCollectedDataSat.setSelected(true);
        // Adding ends any edit in progress, so the update button is disabled and the edited
        // scenario is forgotten.
        jButtonUpdateCollectedScenario.setEnabled(false);
        currentEditedScenario = null;
        // One table refresh covers every scenario added above.
        scenarioTableModel.fireTableDataChanged();
    }

    /**
     * Called at the end of construction and after every group browse, whether or not the dialog
     * was approved.
     */
    private void refreshAddMultipleScenariosButton()
    {
        // enable button only if at least one file is selected
        jButtonAddSimulatedScenarioGroup.setEnabled(selectedFiles != null && !selectedFiles.isEmpty());
    }

    /**
     * Toggling split while editing disables update, because the update handler ignores the split
     * flag and always writes back a single scenario.
     */
    final void jCheckBoxSplitByDaySimulatedItemStateChanged(ItemEvent e)
    {
        // do not allow update if currently editing a scenario
        if(currentEditedScenario != null)
            jButtonUpdateSimulatedScenario.setEnabled(false);
    }

    /**
     * Same rule for collected data: the update handler ignores the split flag.
     */
    final void jCheckBoxSplitByDayCollectedItemStateChanged(ItemEvent e)
    {
        // do not allow update if currently editing a scenario

        if(currentEditedScenario != null)
        {
            jButtonUpdateCollectedScenario.setEnabled(false);
        }
    }

    /**
     * Multi-select chooser. On approval the selection list is replaced by the chosen files and
     * their count is shown; a cancel keeps the earlier list.
     */
    final void jButtonBrowseFileGroupActionPerformed(java.awt.event.ActionEvent evt)
    {
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.setDialogTitle(
            testi.getString("AnalisiRitardi.apriFileCircolato"));
        fc.setMultiSelectionEnabled(true);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(
            new SimpleFileFilter(".circolato", ".stoch.gz", ".det.gz", ".bin.gz"));

        Map<String, Object> datiScenario = trenoBase.getScenarioData("AnalisiRitardi");
        if(datiScenario.get("Directory") != null)
        {
            fc.setCurrentDirectory((File) datiScenario.get("Directory"));
        }
        int esito = fc.showOpenDialog(this);
        if(esito == JFileChooser.APPROVE_OPTION)
        {
            selectedFiles = new ArrayList<>();
            selectedFiles.addAll(Arrays.asList(fc.getSelectedFiles()));
            // The folder comes from getSelectedFile, the chooser's lead selection among the picked
            // files.
            datiScenario.put("Directory", fc.getSelectedFile().getParentFile());
            jTextFieldSimulatedDataFileNameGroup.setText(Integer.toString(selectedFiles.size()));
        }

        refreshAddMultipleScenariosButton();
    }

    /**
     * Validates the day range once, then adds scenarios for every selected file: either one per
     * day or one over the whole range, each named after its file without the last extension.
     */
    final void jButtonAddSimulatedScenarioGroupActionPerformed(java.awt.event.ActionEvent evt)
    {
        int from;
        int to;
        // Unlike the single-file add, text that is not an integer shows the invalid-range warning
        // instead of throwing.
        try
        {
            from = Integer.parseInt(jTextFieldSimulatedDataFromGroup.getText());
            to = Integer.parseInt(jTextFieldSimulatedDataToGroup.getText());
        }
        catch (NumberFormatException e)
        {
            Dialogs.showMessageWithType(this,
                    testi.getString("AnalisiRitardi.rangeGiorniNonValido"),
                    testi.getString("AnalisiRitardi.errore"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (from > to)
        {
            Dialogs.showMessageWithType(this,
                    testi.getString("AnalisiRitardi.rangeGiorniNonValido"),
                    testi.getString("AnalisiRitardi.errore"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Example: two files and a split range of 1 to 2 add four scenarios, two per file, in file
        // order.
        for (File selectedFile : selectedFiles)
        {
            if (jCheckBoxSplitByDaySimulatedGroup.isSelected())
            {
                // one scenario for each day of the range, named after the day
                for (int i = from; i <= to; i++)
                {
                    final AnalisiRitardiScenarioFile scFile = new AnalisiRitardiScenarioFile();
                    // As for a single file, the scenario name is the file name without the part
                    // after its last dot.
                    scFile.setName(selectedFile.getName().replaceFirst("\\.[^.]*$", "") + " (day " + i + ")");
                    scFile.setFrom(i);
                    scFile.setTo(i);
                    scFile.setFileName(selectedFile.getAbsolutePath());
                    configuration.addScenario(scFile);
                }
            } else
            {
                final AnalisiRitardiScenarioFile scFile = new AnalisiRitardiScenarioFile();
                // drop the file extension
                scFile.setName(selectedFile.getName().replaceFirst("\\.[^.]*$", ""));
                // Parses the texts again; they already passed the checks above.
                scFile.setFrom(Integer.parseInt(jTextFieldSimulatedDataFromGroup.getText()));
                scFile.setTo(Integer.parseInt(jTextFieldSimulatedDataToGroup.getText()));
                scFile.setFileName(selectedFile.getAbsolutePath());
                configuration.addScenario(scFile);
            }
        }


        scenarioTableModel.fireTableDataChanged();

        //reset fields
        jTextFieldSimulatedDataScenarioName.setText("");
        // These fields belong to the single-file tab; the group tab keeps its day range and its
        // file list.
        jTextFieldSimulatedDataFrom.setText("");
        jTextFieldSimulatedDataTo.setText("");
        jTextFieldSimulatedDataFileName.setText("");
        jCheckBoxSplitByDaySimulated.setSelected(false);
        jButtonUpdateSimulatedScenario.setEnabled(false);
        currentEditedScenario = null; //not editing anymore
    }

    final void jButtonUpdateSimulatedScenarioGroupActionPerformed(ActionEvent evt)
    {
    }

    /**
     * The worksheet flag follows the event state: SELECTED turns Table 1 on, and DESELECTED turns
     * it off.
     */
    final void jCheckBoxOutputTable1ItemStateChanged(ItemEvent e) {
        configuration.setWorksheet("Table 1",e.getStateChange()==ItemEvent.SELECTED);
    }

    final void jCheckBoxOutputTable2ItemStateChanged(ItemEvent e) {
        configuration.setWorksheet("Table 2",e.getStateChange()==ItemEvent.SELECTED);
    }

    final void jCheckBoxOutputTable3ItemStateChanged(ItemEvent e) {
        configuration.setWorksheet("Table 3",e.getStateChange()==ItemEvent.SELECTED);
    }

    final void jCheckBoxOutputListItemStateChanged(ItemEvent e) {
        configuration.setWorksheet("List",e.getStateChange()==ItemEvent.SELECTED);
    }

    @Override
    public void print()
    {
    }

    @Override
    public void save()
    {
    }

    @Override
    public void close()
    {
        // Closing through the document interface takes the same path as closing the window, with a
        // null event that formWindowClosing never reads.
        formWindowClosing(null);
    }

    @Override
    public void dataRefreshed(FiltroTreni filtroTreni)
    {
    }

    @Override
    public void aggiornaBottoneSalva()
    {
    }

}
