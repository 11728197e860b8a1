/*
 * Swing window that edits the running days of one service at a time and previews them on a month
 * calendar. A service has a weekday code, optional holiday-offset codes shown one per tab, a table
 * of special periods and a from/to date range. Picking a name in the combo box (onServiceSelected)
 * loads a working DatiPeriodicitaServizio copy, computes its day mask with PeriodicityCalculator
 * and fills the widgets through refreshView. The edit handlers mark that copy as modified, and
 * onApplyClicked rebuilds it from the widgets and recomputes the preview. Only commitChanges
 * writes the copy back to the data interface, and save calls it. Three flags guard against
 * re-entry: salvando, bloccoComboBoxNomeServizio and bloccoRicalcolo.
 */
package com.cymelia.periodicita;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.core.bitmask.PeriodicityCalculator;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.CalendarioTable;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.MeseButton;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.AutoComboBox;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiPeriodicitaCodice;
import com.cymelia.strutture.DatiPeriodicitaServizio;
import com.cymelia.strutture.DatiScenario;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.text.DateFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
*  Editor calendario.
*
*  In questa finestra vengono definite le periodicita' dei servizi.
*
*/
public class PeriodicitaEditor extends BaseFrame implements AscoltatoreDati,
                                                            DocumentHandle {


    //Parametri

    protected MainWindowController trenoBase;
    /**
     * Data access taken from TimetableFactory in the constructor and handed back with
     * TimetableFactory.release in close. Every read and write of services goes through its
     * calendar editor, service manager or change manager.
     */
    private InterfacciaOrario interfacciaOrario;
    /**
     * Localized labels and messages. The constructor also compares its VersioneProgramma entry
     * with the running program version.
     */
    private ResourceBundle testi;

    /**
     * Scenario of the main controller. Its dataInizio is day 0 for the daGiorno/aGiorno offsets
     * and for the calendar table, and its dataFine is the default end shown in the "to" picker.
     */
    private DatiScenario datiScenario;
    /**
     * Model of the special-days table. onServiceSelected loads it from the working copy, and
     * onApplyClicked reads its rows back into the copy.
     */
    private SpecialiTableModel specialiTableModel;

    /**
     * Working copy of the service being edited, or null when none is loaded. Edits stay here until
     * commitChanges writes them. For a new service, commitChanges then copies the created
     * service's id into it.
     */
    private DatiPeriodicitaServizio datiPeriodicitaCorrente;

    /**
     * True from onCreateService until commitChanges. It makes commitChanges create instead of
     * update. It also lets onServiceSelected accept a name that is not yet in the database.
     */
    private boolean periodicitaCorrenteNuova;
    /**
     * True after any edit to the working copy. It triggers the abandon-changes question in
     * onCreateService, onServiceSelected and close. Every handler that sets or clears it also
     * enables or disables jButtonApplica to match.
     */
    private boolean periodicitaCorrenteModificata;
    /**
     * Day mask last computed by PeriodicityCalculator.computeDays for the working copy, handed to
     * the calendar table as is. It stays null until a service has been loaded.
     */
    private boolean[] periodicitaVisualizzata;

    /** Informazioni sull'internazionalizzazione dei campi*/
    private DateFormatSymbols dateFormatSymbols= new DateFormatSymbols();

    /**
     * Shown month, 0 to 11 as in Calendar.MONTH. The same value indexes
     * DateFormatSymbols.getMonths() in refreshView.
     */
    private int meseCorrente;
    /**
     * Shown year. onNextMonth and onPreviousMonth change it when the month wraps past December or
     * January.
     */
    private int annoCorrente;

    /**
     * While true, onServiceSelected returns at once. It is set around programmatic changes to the
     * combo box (removeAllItems, addItem, setSelectedItem), because those fire action events that
     * would otherwise start a service switch.
     */
    private boolean bloccoComboBoxNomeServizio = false;
    /**
     * While true, onApplyClicked returns at once. onServiceSelected sets it while it fills the
     * date pickers. Any apply triggered by those picker changes then does not mark the freshly
     * loaded service as modified and rebuild it.
     */
    private boolean bloccoRicalcolo = false;

    /** Inibisce il refresh globale mentre si sta salvando */
    private boolean salvando = false;

    /**
     * Holiday-offset panels in tab order. The panel at list index i sits at tab index i+2, after
     * the fixed weekday and special tabs. onAddHolidayTab, onRemoveHolidayTab and
     * setHolidayTabTitle all rely on this mapping.
     */
    private LinkedList<PeriodicityPanel> listaPanelFestivi;


    //Finestra


    public PeriodicitaEditor() {}

    /**
    *  Costruttore.
    */
    public PeriodicitaEditor(MainWindowController trenoBase) {

        // Construction order matters. datiScenario and specialiTableModel must exist before
        // initComponents, which builds the calendar from dataInizio and installs the table model.
        // The service list is loaded last, once every widget exists.
        this.trenoBase=trenoBase;
        listaPanelFestivi = new LinkedList<PeriodicityPanel>();
        // Paired with TimetableFactory.release(this) in close.
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

        try {
            // The bundle must exist and its VersioneProgramma entry must equal
            // TrenoMain.versioneProgramma. Otherwise the whole JVM exits with status 0 and the
            // window never opens.
            testi= ResourceBundle.getBundle("com.cymelia.base.periodicita.testi",TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        } catch (MissingResourceException e1) {
            // A missing bundle ends the program in the same way as a version mismatch.
            System.exit(0);
        }

        datiScenario=this.trenoBase.scenario;

        // The model gets the scenario start date and length (durata). It also gets this editor.
        specialiTableModel=new SpecialiTableModel(testi,datiScenario.dataInizio,
                                                  datiScenario.durata, this);

        // Widgets are created here with placeholder texts, which the setText calls below replace
        // with localized strings.
        initComponents();

        aggiornaBottoneSalva();
        // Window geometry is restored from the scenario data stored under "EditorCalendario", the
        // same key that close saves to.
        WindowPlacement.restoreWindow(this,
                                      this.trenoBase.getScenarioData(
                                                   "EditorCalendario"));
        calendarTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // A read-only scenario keeps Save disabled. Apply always starts disabled because nothing
        // has been modified yet.
        if (!trenoBase.scenario.editabile)
            jButtonSalva.setEnabled(false);
        jButtonApplica.setEnabled(false);

        // Both pickers show day/month/year and hide the "none" button, so the user cannot clear a
        // date.
        datePickerDa.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        datePickerDa.setShowNoneButton(false);

        datePickerA.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        datePickerA.setShowNoneButton(false);

        // One veto policy, built from the scenario start and end dates, is shared by both pickers.
        DateRangeVetoPolicy vetoPolicy = new DateRangeVetoPolicy(
                trenoBase.scenario.dataInizio, trenoBase.scenario.dataFine);
        datePickerDa.setVetoPolicy(vetoPolicy);
        datePickerA.setVetoPolicy(vetoPolicy);

        jButtonApplica.setText(testi.getString("EditorPeriodicita.applica"));
        jButtonSalva.setText(testi.getString("Generic.salva"));
        jButtonAggiungiTab.setText(testi.getString(
                                           "EditorPeriodicita.aggiungiTab"));
        jButtonRimuoviTab.setText(testi.getString(
                                          "EditorPeriodicita.rimuoviTab"));
        this.setTitle(testi.getString("EditorPeriodicita.titoloCalendario"));
        jLabelNomeServizio.setText(testi.getString(
                                           "EditorPeriodicita.nomeServizio"));
        jButtonNuovoServizio.setText(testi.getString(
                                             "EditorPeriodicita.nuovoServizio"));
        jButtonRinominaServizio.setText(testi.getString(
                                                "EditorPeriodicita.rinominaServizio"));
        jButtonEliminaServizio.setText(testi.getString(
                                               "EditorPeriodicita.eliminaServizio"));
        jTabbedPane1.setTitleAt(0,testi.getString(
                                        "EditorPeriodicita.giornoNormale"));
        jTabbedPane1.setTitleAt(1,testi.getString("EditorPeriodicita.speciali"));
        jCheckBoxLunedi.setText(testi.getString("EditorPeriodicita.lunedi"));
        jCheckBoxMartedi.setText(testi.getString("EditorPeriodicita.martedi"));
        jCheckBoxMercoledi.setText(testi.getString(
                                           "EditorPeriodicita.mercoledi"));
        jCheckBoxGiovedi.setText(testi.getString("EditorPeriodicita.giovedi"));
        jCheckBoxVenerdi.setText(testi.getString("EditorPeriodicita.venerdi"));
        jCheckBoxSabato.setText(testi.getString("EditorPeriodicita.sabato"));
        jCheckBoxDomenica.setText(testi.getString(
                                          "EditorPeriodicita.domenica"));
        jLabelGiornoNormale.setText(testi.getString(
                                            "EditorPeriodicita.giornoNormale"));
        jLabelGiorniSpeciali.setText(testi.getString(
                                             "EditorPeriodicita.speciali"));
        jLabelDa.setText(testi.getString("EditorPeriodicita.daGiorno"));
        jLabelA.setText(testi.getString("EditorPeriodicita.aGiorno"));

        jButtonEliminaMultiplo.setText(testi.getString("EditorPeriodicita.eliminaMultiplo"));
        // Column 0 of the special table is edited through an auto-completing combo box, starting
        // with an empty suggestion list. The table model is given the same editor as its change
        // listener.
        AutoComboBox jComboBoxDescrizione = new AutoComboBox(new LinkedList<String>());
        AutoComboCellEditor cellEditor = new AutoComboCellEditor(jComboBoxDescrizione);
        jTableSpeciali.getColumnModel().getColumn(0).setCellEditor(cellEditor);
        specialiTableModel.setChangeListener(cellEditor);

        // The month view starts at the month of the scenario start. For example, a start in March
        // gives meseCorrente 2.
        Calendar calendar=new GregorianCalendar();
        calendar.setTime(datiScenario.dataInizio);
        meseCorrente=calendar.get(Calendar.MONTH);
        annoCorrente=calendar.get(Calendar.YEAR);

        periodicitaCorrenteNuova = false;
        periodicitaCorrenteModificata = false;

        // refreshServiceList fills the combo box and ends by calling onServiceSelected. With no
        // working copy, the default combo model selects the first name added, so the
        // alphabetically first service is loaded before refreshView draws the month.
        refreshServiceList();
        refreshView();

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
@SuppressWarnings("unchecked")
    private void initComponents() {

        // The arrow buttons, calendar table and special table are project classes. Everything else
        // is plain Swing or the microba DatePicker.
        jButtonSalva = new JButton();
        jPanel1 = new JPanel();
        jButtonMeseIndietro = new MeseButton(SwingConstants.WEST, 1, 5);
        jLabelMese = new JLabel();
        jScrollPane1 = new JScrollPane();
        // The calendar table is anchored to the scenario start date. The field type is JTable, so
        // refreshView and onApplyClicked cast it back to CalendarioTable.
        calendarTable = new CalendarioTable(datiScenario.dataInizio);
        jButtonMeseAvanti = new MeseButton(SwingConstants.EAST, 1, 5);
        jTabbedPane1 = new JTabbedPane();
        jPanelNormale = new JPanel();
        jCheckBoxLunedi = new JCheckBox();
        jCheckBoxMartedi = new JCheckBox();
        jCheckBoxMercoledi = new JCheckBox();
        jCheckBoxGiovedi = new JCheckBox();
        jCheckBoxVenerdi = new JCheckBox();
        jCheckBoxSabato = new JCheckBox();
        jCheckBoxDomenica = new JCheckBox();
        jLabelGiornoNormale = new JLabel();
        jPanelSpeciali = new JPanel();
        jLabelGiorniSpeciali = new JLabel();
        jScrollPane2 = new JScrollPane();
        jTableSpeciali = new EditableTable();
        jPanel2 = new JPanel();
        jLabelNomeServizio = new JLabel();
        jButtonEliminaServizio = new JButton();
        jComboBoxNomeServizio = new JComboBox<String>();
        jButtonRinominaServizio = new JButton();
        jButtonNuovoServizio = new JButton();
        jButtonAggiungiTab = new JButton();
        jButtonRimuoviTab = new JButton();
        jButtonApplica = new JButton();
        jPanel3 = new JPanel();
        datePickerDa = new DatePicker();
        datePickerA = new DatePicker();
        jLabelDa = new JLabel();
        jLabelA = new JLabel();
        jButtonEliminaMultiplo = new JButton();

        // The frame does not close on its own. Closing runs through the window listener, and
        // close() disposes the window only after the unsaved-changes check.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        addWindowListener(new WindowCloseListener(this));

        jButtonSalva.setText("jButton1");
        // Each widget's event is passed to this editor through a small forwarder object that holds
        // a reference to it.
        jButtonSalva.addActionListener(new ActionForwarderM(this));

        jButtonMeseIndietro.setText(" ");
        jButtonMeseIndietro.addActionListener(new ActionForwarderP(this));

        jLabelMese.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelMese.setText("jLabel1");

        jScrollPane1.setViewportView(calendarTable);

        jButtonMeseAvanti.setText(" ");
        jButtonMeseAvanti.addActionListener(new ActionForwarderQ(this));

        // Month panel: a row with the back arrow, the month label and the forward arrow, above the
        // scrollable calendar table.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(jScrollPane1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 343, Short.MAX_VALUE)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jButtonMeseIndietro, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jLabelMese, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButtonMeseAvanti, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGap(12, 12, 12)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jButtonMeseIndietro)
                        .addComponent(jLabelMese)
                        .addComponent(jButtonMeseAvanti))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addContainerGap())
        );

        jTabbedPane1.setMinimumSize(new Dimension(38, 10));

        jCheckBoxLunedi.setText("jCheckBox1");
        jCheckBoxLunedi.addActionListener(new ActionForwarderC(this));

        jCheckBoxMartedi.setText("jCheckBox2");
        jCheckBoxMartedi.addActionListener(new ActionForwarderD(this));

        jCheckBoxMercoledi.setText("jCheckBox3");
        jCheckBoxMercoledi.addActionListener(new ActionForwarderR(this));

        jCheckBoxGiovedi.setText("jCheckBox4");
        jCheckBoxGiovedi.addActionListener(new ActionForwarderS(this));

        jCheckBoxVenerdi.setText("jCheckBox5");
        jCheckBoxVenerdi.addActionListener(new ActionForwarderT(this));

        jCheckBoxSabato.setText("jCheckBox6");
        jCheckBoxSabato.addActionListener(new ActionForwarderU(this));

        jCheckBoxDomenica.setText("jCheckBox7");
        jCheckBoxDomenica.addActionListener(new ActionForwarderV(this));

        jLabelGiornoNormale.setText("jLabel1");
        jLabelGiornoNormale.setMaximumSize(new Dimension(41, 18));
        jLabelGiornoNormale.setMinimumSize(new Dimension(41, 18));
        jLabelGiornoNormale.setPreferredSize(new Dimension(41, 18));

        // Weekday tab: the label on top, with Monday to Thursday in a left column and Friday to
        // Sunday in a right column.
        GroupLayout jPanelNormaleLayout = new GroupLayout(jPanelNormale);
        jPanelNormale.setLayout(jPanelNormaleLayout);
        jPanelNormaleLayout.setHorizontalGroup(
            jPanelNormaleLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelNormaleLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanelNormaleLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jLabelGiornoNormale, GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE)
                        .addGroup(jPanelNormaleLayout.createSequentialGroup()
                            .addGroup(jPanelNormaleLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jCheckBoxLunedi)
                                .addComponent(jCheckBoxMartedi)
                                .addComponent(jCheckBoxMercoledi)
                                .addComponent(jCheckBoxGiovedi))
                            .addPreferredGap(ComponentPlacement.RELATED, 156, Short.MAX_VALUE)
                            .addGroup(jPanelNormaleLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jCheckBoxVenerdi)
                                .addComponent(jCheckBoxSabato)
                                .addComponent(jCheckBoxDomenica))))
                    .addContainerGap())
        );
        jPanelNormaleLayout.setVerticalGroup(
            jPanelNormaleLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelNormaleLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabelGiornoNormale, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanelNormaleLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanelNormaleLayout.createSequentialGroup()
                            .addComponent(jCheckBoxLunedi)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jCheckBoxMartedi)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jCheckBoxMercoledi)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jCheckBoxGiovedi))
                        .addGroup(jPanelNormaleLayout.createSequentialGroup()
                            .addComponent(jCheckBoxVenerdi)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jCheckBoxSabato)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jCheckBoxDomenica)))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Tab 0 is the weekday code and tab 1, added below, is the special days. Holiday-offset
        // tabs are inserted after these two, starting at index 2.
        jTabbedPane1.addTab("tab1", jPanelNormale);

        jLabelGiorniSpeciali.setText("jLabel1");

        jTableSpeciali.setModel(specialiTableModel);
        jTableSpeciali.setMinimumSize(new Dimension(30, 30));
        jScrollPane2.setViewportView(jTableSpeciali);

        // Special tab: the label above the scrolling special-days table.
        GroupLayout jPanelSpecialiLayout = new GroupLayout(jPanelSpeciali);
        jPanelSpeciali.setLayout(jPanelSpecialiLayout);
        jPanelSpecialiLayout.setHorizontalGroup(
            jPanelSpecialiLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelSpecialiLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanelSpecialiLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE)
                        .addComponent(jLabelGiorniSpeciali))
                    .addContainerGap())
        );
        jPanelSpecialiLayout.setVerticalGroup(
            jPanelSpecialiLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelSpecialiLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabelGiorniSpeciali)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 128, Short.MAX_VALUE))
        );

        // The placeholder tab titles are replaced by setTitleAt in the constructor.
        jTabbedPane1.addTab("tab6", jPanelSpeciali);

        jLabelNomeServizio.setText("jLabel1");

        jButtonEliminaServizio.setText("jButton1");
        jButtonEliminaServizio.addActionListener(new ActionForwarderE(this));

        jComboBoxNomeServizio.addActionListener(new ActionForwarderF(this));

        jButtonRinominaServizio.setText("jButton1");
        jButtonRinominaServizio.addActionListener(new ActionForwarderG(this));

        jButtonNuovoServizio.setText("jButton2");
        jButtonNuovoServizio.addActionListener(new ActionForwarderH(this));

        // Top row: the service name label, then the combo box, which takes the spare width, then
        // the new, rename and delete buttons.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabelNomeServizio)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jComboBoxNomeServizio, 0, 414, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jButtonNuovoServizio)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jButtonRinominaServizio)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jButtonEliminaServizio)
                    .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelNomeServizio)
                        .addComponent(jComboBoxNomeServizio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButtonEliminaServizio)
                        .addComponent(jButtonRinominaServizio)
                        .addComponent(jButtonNuovoServizio))
                    .addContainerGap())
        );

        jButtonAggiungiTab.setText("jButton1");
        jButtonAggiungiTab.addActionListener(new ActionForwarderI(this));

        jButtonRimuoviTab.setText("jButton2");
        jButtonRimuoviTab.addActionListener(new ActionForwarderJ(this));

        jButtonApplica.setText("jButton1");
        jButtonApplica.addActionListener(new ActionForwarderK(this));

        datePickerDa.addActionListener(new ActionForwarderL(this));

        datePickerA.addActionListener(new ActionForwarderN(this));

        jLabelDa.setText("jLabel1");

        jLabelA.setText("jLabel2");

        // Date range panel: the "from" and "to" labels on one row with the two pickers below them,
        // each 130 pixels wide.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                    .addComponent(datePickerDa, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(datePickerA, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
                .addGroup(jPanel3Layout.createSequentialGroup()
                    .addComponent(jLabelDa)
                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabelA))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                    .addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelDa)
                        .addComponent(jLabelA))
                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(datePickerA, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addComponent(datePickerDa, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                )
        );

        jButtonEliminaMultiplo.setText("del mult");
        jButtonEliminaMultiplo.addActionListener(new ActionForwarderO(this));

        // Content pane: the service row spans the full width on top. Below it, the month panel
        // sits on the left. On the right are the date panel, the tabs and the add/remove tab
        // buttons. Apply, Save and the multiple-delete button form the bottom row.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(jButtonAggiungiTab)
                                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jButtonRimuoviTab))
                                .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                        .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(jButtonApplica)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButtonSalva)
                            .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonEliminaMultiplo)))
                    .addContainerGap())
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 187, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jButtonAggiungiTab)
                                .addComponent(jButtonRimuoviTab))))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jButtonSalva)
                            .addComponent(jButtonApplica))
                        .addComponent(jButtonEliminaMultiplo))
                    .addContainerGap())
        );

        // Sizes the frame to the preferred layout. WindowPlacement.restoreWindow in the
        // constructor can then apply the saved geometry.
        pack();
    }

    void onWindowClosing(WindowEvent event) {
        // Goes through close(), so unsaved changes still get the confirmation question.
        this.close();
    }

    final void onSaveClicked(ActionEvent event) {
        this.save();
    }

    /**
     * Advances one month and wraps the year. For example, month 11 of year Y becomes month 0 of
     * year Y+1. Only the view is redrawn; the mask is not recomputed.
     */
    final void onNextMonth(ActionEvent event) {
        meseCorrente++;
        if (meseCorrente>11) {
            meseCorrente=0;
            annoCorrente++;
        }
        refreshView();
    }

    /**
     * Goes back one month. Month 0 of year Y becomes month 11 of year Y-1.
     */
    final void onPreviousMonth(ActionEvent event) {
        meseCorrente--;
        if (meseCorrente<0) {
            meseCorrente=11;
            annoCorrente--;
        }
        refreshView();
    }

    /**
     * Deletes the loaded service after a yes/no confirmation that names its description. With no
     * service loaded, it only refreshes the list.
     */
    final void onDeleteService(ActionEvent event) {
        if (datiPeriodicitaCorrente != null) {

            int esito = Dialogs.askYesNo( this,
                    MessageFormat.format(
                            testi.getString("EditorPeriodicita.confermaEliminazioneServizio"),
                            datiPeriodicitaCorrente.getDescrizione()), "", Dialogs.YES_NO_OPTION_TYPE);
            // On a declined confirmation the list is reloaded, so the combo box matches the
            // working copy again.
            if (esito != Dialogs.YES_RESULT) {
                refreshServiceList();
                return;
            }

            // salvando is true during the delete. A dataRefreshed notification arriving in that
            // time then does not reload the current service.
            salvando = true;
            int risultato = interfacciaOrario.getCalendarEditor().deleteService(
                    datiPeriodicitaCorrente.getId());
            salvando = false;

            // Any non-negative result counts as success, and the working copy is dropped. The
            // refreshServiceList call at the end then lists every name and loads the one the combo
            // box selects.
            if (risultato >= 0) {
                datiPeriodicitaCorrente = null;
                periodicitaCorrenteNuova = false;
                periodicitaCorrenteModificata = false;
                jButtonApplica.setEnabled(false);
            }
            // -1 means the service is in use and -2 is a delete error. Both show a message and
            // return before the list is refreshed. Any other negative value keeps the working copy
            // and just refreshes the list.
            if (risultato == -1) {
                Dialogs.showMessageWithType(this,
                        testi.getString("EditorPeriodicita.servizioInUso"), "", Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
            if (risultato == -2) {
                Dialogs.showMessageWithType(this,
                        testi.getString("EditorPeriodicita.erroreDelete"), "", Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }
        refreshServiceList();
    }

    final void onCreateService(ActionEvent event) {

        // Because && binds tighter than ||, the abandon question is only asked when there is a new
        // or modified service. A "no" leaves everything unchanged.
        if ( (!periodicitaCorrenteNuova) && (!periodicitaCorrenteModificata) ||
                Dialogs.askYesNo(this, testi.getString(
                        "EditorPeriodicita.confermaAbbandonoModifiche"),
                        "", Dialogs.YES_NO_OPTION_TYPE) == Dialogs.YES_RESULT) {
            String nome = Dialogs.askText(this, testi.getString(
                    "EditorPeriodicita.nomeNuovoServizio"), "", Dialogs.QUESTION_MESSAGE_TYPE);
            // Cancelling either name prompt ends the creation without any message.
            if (nome==null) {
                return;
            }
            String shortName = Dialogs.askText( this, testi.getString(
                    "EditorPeriodicita.nomeNuovoServizioBreve"), "", Dialogs.QUESTION_MESSAGE_TYPE);
            if (shortName ==null) {
                return;
            }
            // Empty names are rejected only after both prompts have been answered.
            if (nome.isEmpty() || shortName.isEmpty()) {
                Dialogs.showMessage( this,
                        testi.getString("EditorPeriodicita.erroreNomeServizio"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }

            //Verifico che il nome scelto non sia gia' in uso
            if (interfacciaOrario.getCalendarEditor().getDescriptionIds().containsKey(nome)
                    || interfacciaOrario.getCalendarEditor().getShortNameIds().containsKey(shortName)) {
                Dialogs.showMessage( this,
                        testi.getString("EditorPeriodicita.erroreNomeDuplicatoServizio"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }

            // Nothing is written to the data interface here. The service exists only as a working
            // copy marked new and modified, and commitChanges later creates it from descrizione,
            // nomeBreve and the day range.
            salvando = true;
            periodicitaCorrenteNuova = true;
            periodicitaCorrenteModificata = true;
            jButtonApplica.setEnabled(true);
            datiPeriodicitaCorrente = new DatiPeriodicitaServizio(true,null);

            //Lo inizializzo con il primo tab "giorni normali"
            DatiPeriodicitaCodice codice= new DatiPeriodicitaCodice(datiPeriodicitaCorrente);
            datiPeriodicitaCorrente.addPeriodicitaCodici(codice);

            // The names are set directly on the working copy. refreshServiceList adds its full
            // name to the combo box and selects it. onServiceSelected then finds no id for it and,
            // because the copy is new, uses 0.
            datiPeriodicitaCorrente.descrizione = nome;
            datiPeriodicitaCorrente.nomeBreve = shortName;
            salvando = false;
            refreshServiceList();

        }
    }

    final void onRenameService(ActionEvent event) {
        // Renaming needs a loaded service, which may be new or already saved.
        if (datiPeriodicitaCorrente == null) return;

        // qui ho un servizio nuovo o vecchio
        String nome = Dialogs.askText(this, testi.getString(
                "EditorPeriodicita.nomeNuovoServizio"), "", Dialogs.QUESTION_MESSAGE_TYPE);
        if (nome==null) {
            return;
        }
        String shortName = Dialogs.askText( this, testi.getString(
                "EditorPeriodicita.nomeNuovoServizioBreve"), "", Dialogs.QUESTION_MESSAGE_TYPE);
        if (shortName ==null) {
            return;
        }
        // Same prompts and empty-name rule as in onCreateService.
        if (nome.isEmpty() || shortName.isEmpty()) {
            Dialogs.showMessage( this,
                    testi.getString("EditorPeriodicita.erroreNomeServizio"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        //Verifico che il nome scelto non sia gia' in uso
        Integer idNome = interfacciaOrario.getCalendarEditor().getDescriptionIds().get(nome);
        Integer idBreve = interfacciaOrario.getCalendarEditor().getShortNameIds().get(shortName);
        if (( idNome != null && idNome.intValue() != datiPeriodicitaCorrente.idServizio) ||
                (idBreve != null && idBreve.intValue() != datiPeriodicitaCorrente.idServizio)) {
            Dialogs.showMessage( this,
                    testi.getString("EditorPeriodicita.erroreNomeDuplicatoServizio"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        datiPeriodicitaCorrente.descrizione = nome;
        datiPeriodicitaCorrente.nomeBreve = shortName;
        // Unlike the other edits, a rename is committed at once. commitChanges creates the service
        // if it is still new, or does nothing if the scenario is read-only.
        periodicitaCorrenteModificata = true;
        jButtonApplica.setEnabled(true);
        commitChanges();
        refreshServiceList();
    }

    /**
    *  Cambia il riepilogo grafico in base alle nuove modifiche.
    */
    protected void onApplyClicked(ActionEvent event) {
        // Both guards make this a no-op while onServiceSelected is filling the pickers, or when no
        // service is loaded. This matters because the date-change handlers call it with a null
        // event.
        if (bloccoRicalcolo) return;
        if (datiPeriodicitaCorrente == null) return;
        periodicitaCorrenteModificata = true;
        jButtonApplica.setEnabled(true);

        // Picker dates become day offsets from the scenario start. onServiceSelected turns them
        // back into dates with DateUtils2.addDays.
        datiPeriodicitaCorrente.daGiorno = DateUtils2.daysBetween(datiScenario.dataInizio, datePickerDa.getDate());
        datiPeriodicitaCorrente.aGiorno = DateUtils2.daysBetween(datiScenario.dataInizio, datePickerA.getDate());

        // The codes are rebuilt from scratch in a fixed order: the weekday code first, then one
        // code per holiday panel in tab order. onRemoveHolidayTab relies on that order when it
        // drops the last code.
        datiPeriodicitaCorrente.periodicitaCodici.clear();
        datiPeriodicitaCorrente.periodicitaSpeciali.clear();

        // A null offset marks the weekday code, and refreshView uses that test to fill the
        // checkboxes. Slots 0 to 6 are Monday to Sunday.
        DatiPeriodicitaCodice codice= new DatiPeriodicitaCodice(null);
        codice.offsetPeriodicita = null;
        codice.progressivo = 0;
        codice.getCodice()[0]=jCheckBoxLunedi.isSelected();
        codice.getCodice()[1]=jCheckBoxMartedi.isSelected();
        codice.getCodice()[2]=jCheckBoxMercoledi.isSelected();
        codice.getCodice()[3]=jCheckBoxGiovedi.isSelected();
        codice.getCodice()[4]=jCheckBoxVenerdi.isSelected();
        codice.getCodice()[5]=jCheckBoxSabato.isSelected();
        codice.getCodice()[6]=jCheckBoxDomenica.isSelected();
        datiPeriodicitaCorrente.addPeriodicitaCodici(codice);

        // Each holiday panel supplies its own code, which carries that tab's offset.
        Iterator<PeriodicityPanel> iterator = listaPanelFestivi.iterator();
        while (iterator.hasNext()) {
            PeriodicityPanel panelCorrente = iterator.next();
            DatiPeriodicitaCodice codiceFestivo = panelCorrente.getPeriodicitaCodice();
            datiPeriodicitaCorrente.addPeriodicitaCodici(codiceFestivo);
        }

        // The special periods are taken from the table model as they are.
        datiPeriodicitaCorrente.setPeriodicitaSpeciale(specialiTableModel.getSpeciali());

        //Non permetto di inserire periodicita' speciali se giorno finale è minore di iniziale
        Iterator<SpecialPeriodicity> itera = datiPeriodicitaCorrente.getPeriodicitaSpeciale().iterator();
        while (itera.hasNext()) {
            SpecialPeriodicity corrente = itera.next();
            if (corrente.getDaGiorno()>corrente.getAGiorno()) {
                itera.remove();
            }
        }

        // The holiday list comes from the calendar editor. computeDays uses it together with the
        // working copy and the scenario.
        Collection<DatiFestivitaNazionali> servizi = interfacciaOrario.getCalendarEditor().getHolidays();

        // The preview is recomputed for the current service against the holidays and then
        // pushed to the calendar table.
        periodicitaVisualizzata = PeriodicityCalculator.computeDays(datiPeriodicitaCorrente, datiScenario, servizi);
        ((CalendarioTable) calendarTable).setPeriodicita(periodicitaVisualizzata);
        // updateUI is needed to repaint the calendar table with the new mask.
        calendarTable.updateUI();
    }

    /**
     * Adds an empty holiday panel with title offset 0. Its code is appended to the working copy
     * right away, so the order of the codes keeps matching the order of the tabs.
     */
    final void onAddHolidayTab(ActionEvent event) {
        if (datiPeriodicitaCorrente == null) return;
        PeriodicityPanel panel= new PeriodicityPanel(testi, this);
        listaPanelFestivi.add(panel);
        // After the add, size()+1 equals the new panel's list index plus 2, which places the tab
        // just after the last holiday tab. For example, with two panels already present, the third
        // one goes to tab 4.
        jTabbedPane1.add(panel, listaPanelFestivi.size()+1);
        jTabbedPane1.setTitleAt(listaPanelFestivi.size()+1,
                MessageFormat.format(testi.
                                     getString("EditorPeriodicita.offsetFestivoTitolo"),0));
        DatiPeriodicitaCodice codice = panel.getPeriodicitaCodice();
        datiPeriodicitaCorrente.periodicitaCodici.add(codice);
        periodicitaCorrenteModificata = true;
        jButtonApplica.setEnabled(true);
    }

    final void onRemoveHolidayTab(ActionEvent event) {
        // Removes the newest holiday tab. Once the list has shrunk by one, size()+2 is the tab
        // index the removed panel had.
        if (listaPanelFestivi.isEmpty()) return;
        listaPanelFestivi.removeLast();
        jTabbedPane1.remove(listaPanelFestivi.size()+2);
        // The last code is assumed to belong to the last panel. This holds because codes are built
        // with the weekday code first and then the panels in tab order.
        datiPeriodicitaCorrente.periodicitaCodici.removeLast();
        periodicitaCorrenteModificata = true;
        jButtonApplica.setEnabled(true);
    }

    final void onCommitClicked(ActionEvent event) {
        // Writes the working copy without the save feedback that save shows.
        this.commitChanges();
    }
    
    /**
     * A date change in either picker reruns the full rebuild and preview. bloccoRicalcolo stops it
     * while the pickers are being filled programmatically.
     */
    final void onStartDateChanged(ActionEvent event) {
        this.onApplyClicked(null);
    }
    
    final void onEndDateChanged(ActionEvent event) {
        this.onApplyClicked(null);
    }

    final void onServiceSelected(ActionEvent event) {
        // Switches the editor to the service named in the combo box. It also refreshes the
        // preview, the special table and the date pickers from the working copy.
        if (bloccoComboBoxNomeServizio) return;

        if (jComboBoxNomeServizio.getSelectedItem()==null) return;
        String nomeServizio = jComboBoxNomeServizio.getSelectedItem().toString();
        // Names are looked up by full name. An unknown name is only accepted for a new unsaved
        // service, which uses id 0. Otherwise the event is ignored.
        Integer idServizio = interfacciaOrario.getCalendarEditor().getFullNameIds().get(nomeServizio);
        if (idServizio == null) {
            if (periodicitaCorrenteNuova)
                idServizio = 0;
            else
                return;
        }

        // A new working copy is loaded only when none exists or the chosen id differs. If the same
        // service is chosen again, the existing copy, with any edits, is kept and simply redrawn.
        if (datiPeriodicitaCorrente==null ||
            datiPeriodicitaCorrente.idServizio != idServizio.intValue()) {
            if (periodicitaCorrenteModificata) {
                bloccoComboBoxNomeServizio = true;
                // If the user declines to abandon changes, the combo box goes back to the current
                // copy's name. The block flag stops that setSelectedItem from re-entering this
                // method.
                if (Dialogs.askYesNo(this, testi.getString(
                        "EditorPeriodicita.confermaAbbandonoModifiche"),
                        "", Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT) {
                    bloccoComboBoxNomeServizio = true;
                    jComboBoxNomeServizio.setSelectedItem(datiPeriodicitaCorrente.getNomeCompleto());
                    bloccoComboBoxNomeServizio = false;
                    return;
                }
                bloccoComboBoxNomeServizio = false;
                // Accepting drops the copy and rebuilds the list. refreshServiceList ends with its
                // own call to this method, which may load another entry. The lines below select
                // nomeServizio again, and the load that follows replaces whatever that inner call
                // loaded.
                datiPeriodicitaCorrente = null;
                periodicitaCorrenteModificata = false;
                jButtonApplica.setEnabled(false);
                refreshServiceList();
                bloccoComboBoxNomeServizio = true;
                jComboBoxNomeServizio.setSelectedItem(nomeServizio);
                bloccoComboBoxNomeServizio = false;
            }
            // The working copy is built from the stored service. It starts unmodified and not new,
            // so Apply is disabled.
            datiPeriodicitaCorrente = new DatiPeriodicitaServizio(
                    interfacciaOrario.getServiceManager().getServizio(idServizio.intValue()),null);
            periodicitaCorrenteNuova = false;
            periodicitaCorrenteModificata = false;
            jButtonApplica.setEnabled(false);
        }

        Collection<DatiFestivitaNazionali> servizi = interfacciaOrario.getCalendarEditor().getHolidays();

        // bloccoRicalcolo is raised before the widgets and pickers are filled. Action events fired
        // by setDate then cannot call into onApplyClicked and mark the service as modified.
        bloccoRicalcolo = true;
        periodicitaVisualizzata = PeriodicityCalculator.computeDays(datiPeriodicitaCorrente, datiScenario, servizi);
        // The special table shows the loaded periods, and refreshView syncs the checkboxes and
        // holiday tabs.
        specialiTableModel.setSpeciali(datiPeriodicitaCorrente.getPeriodicitaSpeciale());
        refreshView();
        jComboBoxNomeServizio.setToolTipText(nomeServizio);

        try {
            // A null day offset means "no limit": the "from" picker shows the scenario start and
            // the "to" picker shows the scenario end. Otherwise the date is the start plus the
            // offset. For example, daGiorno 9 shows the date nine days after dataInizio.
            if (datiPeriodicitaCorrente.daGiorno==null)
                datePickerDa.setDate(datiScenario.dataInizio);
            else{
                datePickerDa.setDate(DateUtils2.addDays(
                        datiScenario.dataInizio, datiPeriodicitaCorrente.daGiorno.intValue()));
            }
            if (datiPeriodicitaCorrente.aGiorno==null)
                datePickerA.setDate(datiScenario.dataFine);
            else{
                datePickerA.setDate(DateUtils2.addDays(
                        datiScenario.dataInizio, datiPeriodicitaCorrente.aGiorno.intValue()));
            }
        } catch (PropertyVetoException ignore) {
        }
        // The flag must be cleared again here, or later edits through onApplyClicked would be
        // ignored.
        bloccoRicalcolo = false;
    }

    final void onOpenMultipleDelete(ActionEvent event) {
        // The dialog works on the same data interface and texts. This editor does not reload
        // anything when it closes.
        DeletePeriodicitaDialog dialogo = new DeletePeriodicitaDialog(
                trenoBase, interfacciaOrario, testi);
        dialogo.setVisible(true);
    }

    /**
     * Aggiorna le celle della tabella visuale.
     */
    private void refreshView() {
        // The month name is localized. For example, meseCorrente 0 gives getMonths()[0] followed
        // by the year.
        String nomeMese = dateFormatSymbols.getMonths()[meseCorrente]+ " " + annoCorrente;
        jLabelMese.setText(nomeMese);
        ((CalendarioTable) calendarTable).setMeseVisualizzato(meseCorrente, annoCorrente);
        ((CalendarioTable) calendarTable).setPeriodicita(periodicitaVisualizzata);
        calendarTable.updateUI();

        // The calendar is always redrawn. The checkboxes and holiday tabs are only synced when a
        // service is loaded.
        if (datiPeriodicitaCorrente == null) {
            return;
        }

        /** Panel attualmente visibili */
        LinkedList<PeriodicityPanel> rimossi = new LinkedList<PeriodicityPanel>(listaPanelFestivi);

        for (PeriodicityCode codice : datiPeriodicitaCorrente.getPeriodicitaCodici()) {
            // The weekday code, marked by a null offset, sets the seven checkboxes. If a service
            // has no such code, the checkboxes keep their last state.
            if (codice.getOffsetPeriodicita() == null) {
                jCheckBoxLunedi.setSelected(codice.getCodice()[0]);
                jCheckBoxMartedi.setSelected(codice.getCodice()[1]);
                jCheckBoxMercoledi.setSelected(codice.getCodice()[2]);
                jCheckBoxGiovedi.setSelected(codice.getCodice()[3]);
                jCheckBoxVenerdi.setSelected(codice.getCodice()[4]);
                jCheckBoxSabato.setSelected(codice.getCodice()[5]);
                jCheckBoxDomenica.setSelected(codice.getCodice()[6]);
            } else {
                // A panel is matched by its offset field. An existing panel gets the new code in
                // place, so its tab keeps its position.
                boolean trovato = false;
                for (PeriodicityPanel panel : listaPanelFestivi) {
                    if (panel.offset == codice.getOffsetPeriodicita().intValue()) {
                        trovato = true;
                        panel.setPeriodicitaCodice(codice);
                        rimossi.remove(panel);
                    }
                }
                if (!trovato) {
                    //Codice per un nuovo offset, va creato un nuovo panel
                    PeriodicityPanel panel= new PeriodicityPanel(testi, this);
                    panel.setPeriodicitaCodice(codice);
                    listaPanelFestivi.add(panel);
                    jTabbedPane1.add(panel, listaPanelFestivi.size() + 1);
                    jTabbedPane1.setTitleAt(listaPanelFestivi.size() + 1,
                            MessageFormat.format(testi.getString("EditorPeriodicita.offsetFestivoTitolo"), codice.getOffsetPeriodicita()));
                }
            }
        }

        //utilizzo una copia per non andare in concorrenza nel remove
        for (PeriodicityPanel panel2 : rimossi) {
            jTabbedPane1.remove(panel2);
            listaPanelFestivi.remove(panel2);
        }
    }

    /**
     * In base al contenuto del database ricarica l'elenco con i nomi
     * dei servizi.
     */
    protected void refreshServiceList() {
        // Lists the names from the database, but shows the working copy under its current full
        // name in place of its stored entry. For example, if copy id 7 was renamed, the old name
        // mapped to 7 is skipped and the new name is added. A new unsaved copy is added in the
        // same way.
        Map<String, Integer> mappaServizi = interfacciaOrario.getCalendarEditor().getFullNameIds();
        LinkedList<String> nomi = new LinkedList<String>();

        if (datiPeriodicitaCorrente == null) {
            nomi.addAll(mappaServizi.keySet());
        } else {
            for (Map.Entry<String, Integer> entry : mappaServizi.entrySet()) {
                if (entry.getValue().intValue() != datiPeriodicitaCorrente.idServizio)
                    nomi.add(entry.getKey());
            }
            nomi.add(datiPeriodicitaCorrente.getNomeCompleto());
        }
        // Names are sorted ignoring case, so the combo order does not depend on the map's
        // iteration order.
        Collections.sort(nomi, String.CASE_INSENSITIVE_ORDER);
        // Rebuilding the items fires action events, so the block flag stays up until the list and
        // selection are final.
        bloccoComboBoxNomeServizio = true;
        jComboBoxNomeServizio.removeAllItems();
        for (String nome : nomi) {
            jComboBoxNomeServizio.addItem(nome);
        }
        if (datiPeriodicitaCorrente != null)
            jComboBoxNomeServizio.setSelectedItem(datiPeriodicitaCorrente.getNomeCompleto());
        bloccoComboBoxNomeServizio = false;
        // Called with the block lowered, so the selected entry is loaded and the preview
        // refreshed. This also happens when the list is rebuilt for the current service.
        onServiceSelected(null);

    }

    /**
     * Imposta il titolo del tab associato al PeriodicityPanel indicato.
     */
    protected void setHolidayTabTitle(PeriodicityPanel panel, String titolo) {

        // Sets the title of the tab that belongs to the given holiday panel.
        int indexOf = listaPanelFestivi.indexOf(panel);

        // A panel that is not in the list has no tab, so the call is ignored.
        if (indexOf < 0) {
            //Se mi arriva un PeriodicityPanel per il quale non avevo un tab, ho finito
            return;
        }

        // Holiday panels start after the two fixed tabs, hence the +2.
        jTabbedPane1.setTitleAt(indexOf + 2, titolo);
    }


    @Override
    public void dataRefreshed(final FiltroTreni filtro) {
        // Called when the underlying data changes. The save button state is updated for every
        // change.
        aggiornaBottoneSalva();
        // A null periodicitaFiltro means the change is not about services. Only the save button
        // state is updated then.
        if (filtro.periodicitaFiltro == null) {
            //cambiamento non riferito a periodicità
            return;
        }

        //Durante il salvataggio non si ricarica il servizio corrente
        if (datiPeriodicitaCorrente != null &&
                filtro.periodicitaFiltro.contains(datiPeriodicitaCorrente.getId()) && !salvando){
            // If the selected full name is no longer in the database, the service was deleted, and
            // the working copy and its flags are dropped. If the copy is kept, onServiceSelected
            // only recomputes the preview from the copy as it stands.
            if (jComboBoxNomeServizio!=null&&jComboBoxNomeServizio.getSelectedItem()!=null && !interfacciaOrario.getCalendarEditor().getFullNameIds().containsKey((String)jComboBoxNomeServizio.getSelectedItem())) {
                //Il servizio in questione non esiste più
                datiPeriodicitaCorrente=null;
                periodicitaCorrenteNuova = false;
                periodicitaCorrenteModificata = false;
                jButtonApplica.setEnabled(false);
            }
            onServiceSelected(null);
        }

        // The name list is rebuilt for every periodicity change, which also renames and removes
        // entries changed elsewhere.
        refreshServiceList();
    }


    /**
     * Si assicura che il bottone salva rifletta lo stato dell'interfaccia dati.
     */
    @Override
    public void aggiornaBottoneSalva() {
        // Delegates to the inherited helper with this editor's data interface and Save button.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
    }


    /** Chiude la finestra. Interrompe se non si conferma la volontà di chiudere. */
    @Override
    public void close() {
        // Unsaved edits are asked about and, if confirmed, discarded. close never commits them.
        if (periodicitaCorrenteModificata) {
            if (Dialogs.askYesNo( this, testi.getString(
                   "EditorPeriodicita.confermaAbbandonoModifiche"), "", Dialogs.YES_NO_OPTION_TYPE)!= Dialogs.YES_RESULT)
                return;
        }
        // Order: the frame closes, the geometry is saved under the key the constructor restores
        // from, the data interface is handed back, and the window is disposed.
        super.closeTrenoFrame();
        WindowPlacement.saveWindowState(this,
                                        trenoBase.getScenarioData(
                "EditorCalendario"));
        TimetableFactory.release(this);
        dispose();
    }

    @Override
    public void print() {
    }


    /** Salva sull'interfaccia dati le modifiche. */
    private void commitChanges() {
        // Silent no-op on a read-only scenario, with no service loaded, or when nothing is
        // modified.
        if (!trenoBase.scenario.editabile) {
            return;
        }
        if (datiPeriodicitaCorrente == null || !periodicitaCorrenteModificata) {
            return;
        }

        // salvando keeps dataRefreshed from reloading the service mid-write. beginGroup/endGroup
        // bracket every change made here so the change manager records them as one group.
        salvando = true;
        interfacciaOrario.getGestoreModifiche().beginGroup();
        Service servizio;
        // A new service is created from its names and day range, and the new id is copied back.
        // Later list refreshes and data notifications can then match the working copy to its
        // stored entry.
        if (periodicitaCorrenteNuova) {
            servizio = interfacciaOrario.getCalendarEditor().createService(datiPeriodicitaCorrente.descrizione,
                    datiPeriodicitaCorrente.nomeBreve, datiPeriodicitaCorrente.daGiorno, datiPeriodicitaCorrente.aGiorno);
            datiPeriodicitaCorrente.idServizio = servizio.getId();
        } else {
            // An existing service is updated field by field in place.
            servizio = interfacciaOrario.getServiceManager().getServizio(datiPeriodicitaCorrente.idServizio);
            servizio.setDescrizione(datiPeriodicitaCorrente.descrizione);
            servizio.setNomeBreve(datiPeriodicitaCorrente.nomeBreve);
            servizio.setDaGiorno(datiPeriodicitaCorrente.daGiorno);
            servizio.setAGiorno(datiPeriodicitaCorrente.aGiorno);
        }
        // Codes and special periods are set for both paths, in the order built by onApplyClicked
        // or loaded from the service.
        servizio.setPeriodicitaCodici(datiPeriodicitaCorrente.getPeriodicitaCodici());
        servizio.setPeriodicitaSpeciale(datiPeriodicitaCorrente.getPeriodicitaSpeciale());

        // After a successful write the copy counts as stored: it is no longer new or modified, and
        // Apply is disabled.
        periodicitaCorrenteNuova = false;
        periodicitaCorrenteModificata = false;
        jButtonApplica.setEnabled(false);
        interfacciaOrario.getGestoreModifiche().endGroup();
        salvando = false;
    }

    /**
     * Salva le modifiche.
     */
    @Override
    public void save() {
        // A read-only scenario returns without any feedback.
        if (!trenoBase.scenario.editabile) {
            return;
        }

        commitChanges();
        // The save result is shown for the data interface as a whole, even when commitChanges had
        // nothing to write.
        SaveFeedback.showSaveResult(interfacciaOrario, this);
    }

    /** Accesso alla gestione della chiusura per il listener della finestra. */
    static void handleWindowClosing(PeriodicitaEditor editor, WindowEvent event) {
        editor.onWindowClosing(event);
    }


    private javax.swing.JButton jButtonAggiungiTab;
    private javax.swing.JButton jButtonApplica;
    private javax.swing.JButton jButtonEliminaMultiplo;
    private javax.swing.JButton jButtonEliminaServizio;
    private javax.swing.JButton jButtonMeseAvanti;
    private javax.swing.JButton jButtonMeseIndietro;
    private javax.swing.JButton jButtonNuovoServizio;
    private javax.swing.JButton jButtonRimuoviTab;
    private javax.swing.JButton jButtonRinominaServizio;
    private javax.swing.JButton jButtonSalva;
    private javax.swing.JCheckBox jCheckBoxDomenica;
    private javax.swing.JCheckBox jCheckBoxGiovedi;
    private javax.swing.JCheckBox jCheckBoxLunedi;
    private javax.swing.JCheckBox jCheckBoxMartedi;
    private javax.swing.JCheckBox jCheckBoxMercoledi;
    private javax.swing.JCheckBox jCheckBoxSabato;
    private javax.swing.JCheckBox jCheckBoxVenerdi;
    /**
     * Protected, unlike the other widgets. Every programmatic change to it must go through
     * bloccoComboBoxNomeServizio.
     */
    protected javax.swing.JComboBox<String> jComboBoxNomeServizio;
    private javax.swing.JLabel jLabelA;
    private javax.swing.JLabel jLabelDa;
    private javax.swing.JLabel jLabelGiorniSpeciali;
    private javax.swing.JLabel jLabelGiornoNormale;
    private javax.swing.JLabel jLabelMese;
    private javax.swing.JLabel jLabelNomeServizio;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanelNormale;
    private javax.swing.JPanel jPanelSpeciali;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JTable jTableSpeciali;
    /**
     * Declared as JTable but always created as a CalendarioTable, which the casts in refreshView
     * and onApplyClicked depend on.
     */
    private javax.swing.JTable calendarTable;
    private DatePicker datePickerA;
    private DatePicker datePickerDa;
}
