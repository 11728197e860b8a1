/*
 * Shows a window for analysing secondary delays over one scenario day. The user picks a day, a
 * code type and optional station, operator, collection and category filters, and loads data from
 * the database. Trains that already have calculated fine data go to one tab, and raw circulation
 * data for the remaining trains goes to another. A calculation runs on a worker thread with a wait
 * dialog, and its completion reloads both tabs. The chosen date, code type and calculation
 * parameters are kept in per-scenario data on close and restored by the constructor.
 */
package com.cymelia.ritardisecondari.analisiFine;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrenoBase;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.circulation.HeadwayCalculator;
import com.cymelia.fondamentali.circulation.RailGraph;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.combo.CollezioneComboBoxModel;
import com.cymelia.fondamentali.combo.GenericDatoComboBox;
import com.cymelia.fondamentali.combo.LocalitaComboBox;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.main.TrenoMain;
import com.cymelia.ritardisecondari.RitardiSecondariEngine;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;

/**
 * Besides being the main window, it receives train code lists as a TrainsListener and forwards
 * them to the bulk calculation tab. The day chosen by the load button is shared state that every
 * later refresh and calculation reuses.
 */
public class AnalisiRitardiSecondariFine extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle {

    /**
     * Obtained from the factory with this window passed in; formWindowClosing unregisters the
     * window from the same factory before disposing.
     */
    private InterfacciaOrario dataContext;
    private TrenoBase session;
    private ResourceBundle testi;
    private TipoCodiceComboBox tipoCodiceModel;
    private LocalitaComboBox localitaModel;
    private CollezioneComboBoxModel collezioneModel;
    private GenericDatoComboBox<DescrizioneColorata> gestoreModel;
    private GenericDatoComboBox<IDatiCategoriaTreno> categoriaModel;
    /**
     * Day index within the scenario, set only by jButtonLoadDataActionPerformed. Until the load
     * button is pressed, getListTreni, the refresh methods and calcola all receive -1.
     */
    private int giornata = -1;
    private boolean isDefiningData = false;
    /**
     * Built once in the constructor and handed to every calculation thread that calcola starts.
     */
    private RitardiSecondariEngine rse;
    /**
     * Non-null only between calcola showing the dialog and calcoloCompletato hiding it.
     */
    private LoadingDialog waitDialog = null;

    /**
     * Order matters here: the text bundle and data context must exist before any model is built,
     * and tipoCodiceModel must exist before initComponents, which installs it as the code-type
     * combo model. Each filter model restores its saved id when the scenario map has one and
     * otherwise selects its first entry.
     */
    public AnalisiRitardiSecondariFine(TrenoBase session) {
        this.session = session;
        // Il programma termina se i testi mancano o non corrispondono alla versione in uso
        try {
            testi = ResourceBundle.getBundle("com.cymelia.ritardisecondari.analisiFine.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        } catch (MissingResourceException ex) {
            System.exit(0);
        }
        // Per-scenario map holding the values saved by formWindowClosing; getOrDefault supplies
        // defaults when a key was never saved.
        Map<String, Object> windowParams = session.getScenarioData("AnalisiRitardiSecondariFine");

        dataContext = TimetableFactory.getInstance(session, this);

        // The selected code type drives the station, operator and category models and both data
        // panels, so it is resolved first.
        tipoCodiceModel = new TipoCodiceComboBox(dataContext.getAnagrafiche().getTipiCodice());
        if (session.getScenarioData("AnalisiRitardiSecondariFine").containsKey("idTipoCodice"))
            tipoCodiceModel.selectById((int) session.getScenarioData("AnalisiRitardiSecondariFine").get("idTipoCodice"));
        else
            tipoCodiceModel.selectFirst();
        // All Swing components are created here; every panel reference below would be null without
        // this call.
        initComponents();
        // The bulk panel gets this window and the parameter panel, so it can reach the calculation
        // parameters and the window's package-private methods.
        analisiRitardiSecondariBulkCalculationPanel1.initialize(session, dataContext, testi, this, parametriRitardiSecondariPanel1);
        analisiRitardiSecondariAnalisiRitardiPanel1.initialize(session, dataContext, testi);
        // Tab indexes 0 to 3 follow the order in which initComponents adds the main tabs.
        jTabbedPaneMain.setTitleAt(0, testi.getString("AnalisiRitardiSecondariFine.tabDatiFini"));
        jTabbedPaneMain.setTitleAt(1, testi.getString("AnalisiRitardiSecondariFine.tabCalcoloBulk"));
        jTabbedPaneMain.setTitleAt(2, testi.getString("AnalisiRitardiSecondariFine.tabAnalisiRisultati"));
        jTabbedPaneMain.setTitleAt(3, testi.getString("AnalisiRitardiSecondariFine.parametersTab"));
        // Both data panels start with the current code type; jComboBoxTypeNameActionPerformed
        // later pushes any new selection to them.
        calculatedDataPanel.initialize(dataContext, session, tipoCodiceModel.getSelectedItem(), this);
        uncalculatedDataPanel.initialize(dataContext, tipoCodiceModel.getSelectedItem(), this);
        // When nothing was saved, the defaults are threshold 10, track occupation 60, maximum
        // separation 240, reversal time 300 and per-day off.
        parametriRitardiSecondariPanel1.initialize(this, (Integer) windowParams.getOrDefault("SogliaRitardiSecondari", 10),
                (Integer) windowParams.getOrDefault("OccupazioneBinarioRitardiSecondari", 60),
                (Integer) windowParams.getOrDefault("SeparazioneMassimaRitardiSecondari", 240),
                (Integer) windowParams.getOrDefault("TempoInversioneMassimoRitardiSecondari", 300),
                (Boolean) windowParams.getOrDefault("PerGiornataRitardiSecondari", false));

        setTitle(testi.getString("AnalisiRitardiSecondariFine.titolo"));
        jTabbedPaneData.setTitleAt(0, testi.getString("AnalisiRitardiSecondariFine.calculatedTab"));
        jTabbedPaneData.setTitleAt(1, testi.getString("AnalisiRitardiSecondariFine.uncalculatedTab"));
        jLabelDate.setText(testi.getString("AnalisiRitardiSecondariFine.date"));
        jLabelStation.setText(testi.getString("AnalisiRitardiSecondariFine.station"));
        jLabelTOC.setText(testi.getString("AnalisiRitardiSecondariFine.toc"));
        jLabelCollection.setText(testi.getString("AnalisiRitardiSecondariFine.collection"));
        jLabelCategory.setText(testi.getString("AnalisiRitardiSecondariFine.category"));
        jLabelTypeName.setText(testi.getString("AnalisiRitardiSecondariFine.typeName"));
        jButtonLoadData.setText(testi.getString("AnalisiRitardiSecondariFine.load"));
        // Starts on the saved date, or on the scenario start date when none was saved.
        definisciDatePicker(datePickerDateToLoad, (Date) windowParams.getOrDefault("Data", session.scenario.dataInizio));
        // The extra entry uses the localized "none" label. getListTreni applies the station filter
        // only when getSelectedLocalita returns non-null.
        localitaModel = LocalitaComboBox.createWithNoSelection(dataContext.getLocalita().getMappaLocalita().values(), testi.getString("AnalisiRitardiSecondari.nessuno"));
        // Station, operator and category models follow the code type. The collection model
        // receives no code type.
        localitaModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
        if (session.getScenarioData("AnalisiRitardiSecondariFine").containsKey("idLocalita"))
            localitaModel.selectById((int) session.getScenarioData("AnalisiRitardiSecondariFine").get("idLocalita"));
        else
            localitaModel.selectFirst();
        jComboBoxStation.setModel(localitaModel);
        collezioneModel = CollezioneComboBoxModel.createWithNoSelection(dataContext.getCollezioni().getMappaCollezioni().values(), testi.getString("AnalisiRitardiSecondari.nessuno"));
        if (session.getScenarioData("AnalisiRitardiSecondariFine").containsKey("idCollezione"))
            collezioneModel.setSelectedItem((int) session.getScenarioData("AnalisiRitardiSecondariFine").get("idCollezione"));
        else
            collezioneModel.selectFirst();
        jComboBoxCollection.setModel(collezioneModel);
        gestoreModel = GenericDatoComboBox.createWithNoSelection(dataContext.getAnagrafiche().getGestori().getValori(), testi.getString("AnalisiRitardiSecondari.nessuno"));
        gestoreModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
        if (session.getScenarioData("AnalisiRitardiSecondariFine").containsKey("idGestore"))
            gestoreModel.setSelectedItem((int) session.getScenarioData("AnalisiRitardiSecondariFine").get("idGestore"));
        else
            gestoreModel.selectFirst();
        jComboBoxTOC.setModel(gestoreModel);
        categoriaModel = GenericDatoComboBox.createWithNoSelection(dataContext.getAnagrafiche().getCategorieTreno().getElenco(), testi.getString("AnalisiRitardiSecondari.nessuno"));
        categoriaModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
        if (session.getScenarioData("AnalisiRitardiSecondariFine").containsKey("idCategoria"))
            categoriaModel.setSelectedItem((int) session.getScenarioData("AnalisiRitardiSecondariFine").get("idCategoria"));
        else
            categoriaModel.selectFirst();
        jComboBoxCategory.setModel(categoriaModel);
        // The separation times supply the rail graph, and the headway calculator is built on the
        // same separation times. The engine receives all three, so they are built once per window
        // rather than per calculation.
        SeparationTimes separationTimes = new SeparationTimes(dataContext, session);
        RailGraph railGraph = separationTimes.getGraph();
        HeadwayCalculator headwayCalculator = new HeadwayCalculator(dataContext, session, separationTimes);
        rse = new RitardiSecondariEngine(session, dataContext, separationTimes, railGraph, headwayCalculator);
        // Window geometry comes from default data, not from the per-scenario map, so placement is
        // shared across scenarios while filters and parameters are not.
        WindowPlacement.restoreWindow(this, session.getDefaultData("AnalisiRitardiSecondariFine"));

    }

    /**
     * Fixes the display format to day/month/year and hides the none button. A veto policy limits
     * choices to the scenario's start-to-end range. If the requested date cannot be set, the
     * scenario start is tried instead. A failure there is swallowed, and the picker keeps whatever
     * date it already had.
     */
    private void definisciDatePicker(DatePicker picker, Date dataDiInizio) {
        picker.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        picker.setShowNoneButton(false);
        picker.setVetoPolicy(new DateRangeVetoPolicy(session.scenario.dataInizio, session.scenario.dataFine));
        try {
            picker.setDate(dataDiInizio);
        } catch (Exception e) {
            try {
                picker.setDate(session.scenario.dataInizio);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Builds the Swing tree and layout. Label and tab texts set here are placeholders that the
     * constructor replaces with localized strings, and tipoCodiceModel must already exist when
     * this runs.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jTabbedPaneMain = new javax.swing.JTabbedPane();
        jPanelFineData = new javax.swing.JPanel();
        jComboBoxStation = new javax.swing.JComboBox<>();
        jComboBoxCollection = new javax.swing.JComboBox<>();
        jButtonLoadData = new javax.swing.JButton();
        jComboBoxCategory = new javax.swing.JComboBox<>();
        jLabelStation = new javax.swing.JLabel();
        jLabelDate = new javax.swing.JLabel();
        jLabelTypeName = new javax.swing.JLabel();
        datePickerDateToLoad = new com.michaelbaranov.microba.calendar.DatePicker();
        jComboBoxTOC = new javax.swing.JComboBox<>();
        jComboBoxTypeName = new javax.swing.JComboBox<>();
        jTabbedPaneData = new javax.swing.JTabbedPane();
        calculatedDataPanel = new com.cymelia.ritardisecondari.analisiFine.CalculatedDataPanel();
        uncalculatedDataPanel = new com.cymelia.ritardisecondari.analisiFine.UncalculatedDataPanel();
        jLabelCollection = new javax.swing.JLabel();
        jLabelTOC = new javax.swing.JLabel();
        jLabelCategory = new javax.swing.JLabel();
        analisiRitardiSecondariBulkCalculationPanel1 = new com.cymelia.ritardisecondari.analisiFine.AnalisiRitardiSecondariBulkCalculationPanel();
        analisiRitardiSecondariAnalisiRitardiPanel1 = new com.cymelia.ritardisecondari.analisiFine.AnalisiRitardiSecondariAnalisiRitardiPanel();
        parametriRitardiSecondariPanel1 = new com.cymelia.ritardisecondari.analisiFine.ParametriRitardiSecondariPanel();

        // Closing does nothing by itself, so every close passes through formWindowClosing, which
        // saves state and then disposes.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonLoadData.setText("jButton1");
        jButtonLoadData.addActionListener(new AnalisiRitardiSecondariFineClosure2(this));

        jLabelStation.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelStation.setText("stat");

        jLabelDate.setText("dt");

        jLabelTypeName.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelTypeName.setText("tn");

        // The model is installed before the listener is attached, so setting it fires no action
        // event here.
        jComboBoxTypeName.setModel(tipoCodiceModel);
        jComboBoxTypeName.addActionListener(new AnalisiRitardiSecondariFineClosure3(this));

        // Both data panels get an empty placeholder layout with a preferred size of 717 by 320
        // that grows to fill its tab.
        javax.swing.GroupLayout calculatedDataPanelLayout = new javax.swing.GroupLayout(calculatedDataPanel);
        calculatedDataPanel.setLayout(calculatedDataPanelLayout);
        calculatedDataPanelLayout.setHorizontalGroup(
            calculatedDataPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 717, Short.MAX_VALUE)
        );
        calculatedDataPanelLayout.setVerticalGroup(
            calculatedDataPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 320, Short.MAX_VALUE)
        );

        jTabbedPaneData.addTab("tab1", calculatedDataPanel);

        javax.swing.GroupLayout uncalculatedDataPanelLayout = new javax.swing.GroupLayout(uncalculatedDataPanel);
        uncalculatedDataPanel.setLayout(uncalculatedDataPanelLayout);
        uncalculatedDataPanelLayout.setHorizontalGroup(
            uncalculatedDataPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 717, Short.MAX_VALUE)
        );
        uncalculatedDataPanelLayout.setVerticalGroup(
            uncalculatedDataPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 320, Short.MAX_VALUE)
        );

        jTabbedPaneData.addTab("tab2", uncalculatedDataPanel);

        jLabelCollection.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelCollection.setText("coll");

        jLabelTOC.setText("toc");

        jLabelCategory.setText("categ");

        // Arranged as three column pairs: date and code type, station and collection, category and
        // operator. The load button sits between two flexible gaps that center it, and the data
        // tabs take the remaining height.
        javax.swing.GroupLayout jPanelFineDataLayout = new javax.swing.GroupLayout(jPanelFineData);
        jPanelFineData.setLayout(jPanelFineDataLayout);
        jPanelFineDataLayout.setHorizontalGroup(
            jPanelFineDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFineDataLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelFineDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPaneData, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelFineDataLayout.createSequentialGroup()
                        .addGroup(jPanelFineDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelFineDataLayout.createSequentialGroup()
                                .addComponent(jLabelTypeName)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanelFineDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(datePickerDateToLoad, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jComboBoxTypeName, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                            .addComponent(jLabelDate))
                        .addGap(18, 18, 18)
                        .addGroup(jPanelFineDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelStation)
                            .addComponent(jLabelCollection))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelFineDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jComboBoxStation, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboBoxCollection, 0, 1, Short.MAX_VALUE))
                        .addGap(18, 18, 18)
                        .addGroup(jPanelFineDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelCategory)
                            .addComponent(jLabelTOC))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelFineDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jComboBoxTOC, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboBoxCategory, 0, 1, Short.MAX_VALUE)))
                    .addGroup(jPanelFineDataLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonLoadData)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically, the date and code type rows align beside the two filter rows; the button and
        // the data tabs follow below.
        jPanelFineDataLayout.setVerticalGroup(
            jPanelFineDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFineDataLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelFineDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelFineDataLayout.createSequentialGroup()
                        .addGroup(jPanelFineDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabelDate, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(datePickerDateToLoad, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelFineDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelTypeName)
                            .addComponent(jComboBoxTypeName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanelFineDataLayout.createSequentialGroup()
                        .addGroup(jPanelFineDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jComboBoxStation, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelStation)
                            .addComponent(jLabelTOC)
                            .addComponent(jComboBoxTOC, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelFineDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jComboBoxCollection, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelCollection)
                            .addComponent(jLabelCategory)
                            .addComponent(jComboBoxCategory, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonLoadData)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jTabbedPaneData)
                .addContainerGap())
        );

        // The order here fixes tab indexes 0 to 3 as fine data, bulk calculation, analysis and
        // parameters, which the constructor's setTitleAt calls rely on.
        jTabbedPaneMain.addTab("tab1", jPanelFineData);
        jTabbedPaneMain.addTab("tab4", analisiRitardiSecondariBulkCalculationPanel1);

        jTabbedPaneMain.addTab("tab4", analisiRitardiSecondariAnalisiRitardiPanel1);
        jTabbedPaneMain.addTab("params", parametriRitardiSecondariPanel1);
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPaneMain)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPaneMain)
                .addContainerGap())
        );

        // Sizes the window to preferred sizes; the constructor's WindowPlacement.restoreWindow may
        // then override position and size.
        pack();
    }

    /**
     * Writes the date, the code type id and the five parameter values under the keys the
     * constructor reads back. It then lets the analysis and bulk panels save their own settings
     * and stores window geometry in default data. Unregistering from the factory happens before
     * dispose.
     */
    final void formWindowClosing(java.awt.event.WindowEvent evt) {
        session.getScenarioData("AnalisiRitardiSecondariFine").put("Data", datePickerDateToLoad.getDate());
        session.getScenarioData("AnalisiRitardiSecondariFine").put("idTipoCodice", tipoCodiceModel.getSelectedId());
        session.getScenarioData("AnalisiRitardiSecondariFine").put("SogliaRitardiSecondari", parametriRitardiSecondariPanel1.getSoglia());
        session.getScenarioData("AnalisiRitardiSecondariFine").put("OccupazioneBinarioRitardiSecondari", parametriRitardiSecondariPanel1.getOccupazioneBinario());
        session.getScenarioData("AnalisiRitardiSecondariFine").put("SeparazioneMassimaRitardiSecondari", parametriRitardiSecondariPanel1.getSeparazioneMassima());
        session.getScenarioData("AnalisiRitardiSecondariFine").put("TempoInversioneMassimoRitardiSecondari", parametriRitardiSecondariPanel1.getTempoInversioneMinimo());
        session.getScenarioData("AnalisiRitardiSecondariFine").put("PerGiornataRitardiSecondari", parametriRitardiSecondariPanel1.isPerGiornata());
        analisiRitardiSecondariAnalisiRitardiPanel1.salvaParametri();
        analisiRitardiSecondariBulkCalculationPanel1.salvaParametri();
        WindowPlacement.saveWindowState(this, session.getDefaultData("AnalisiRitardiSecondariFine"));
        TimetableFactory.unregisterWindow(this);

        dispose();

    }

    final void jButtonLoadDataActionPerformed(java.awt.event.ActionEvent evt) {
        // Fixes the day for this and every later refresh or calculation until the button is
        // pressed again.
        giornata = session.scenario.giornoDaData(datePickerDateToLoad.getDate());

        // The filtered list is a fresh ArrayList, so removing entries from it below does not touch
        // the timetable's own collection.
        List<TrenoRiferimento> listaTreniMetodo = getListTreni(giornata);
        DBConnector dbc = new DBConnector(session.trenoMain.connection, session.scenario.idScenario);
        // Fine data is fetched only for trains that already have it; its key set says which trains
        // count as calculated.
        Map mappaCalcolati = dbc.getCircolatoFineGrezzo(dataContext, listaTreniMetodo, giornata);
        calculatedDataPanel.caricaDati(mappaCalcolati, giornata);
        // Remaining trains are queried for raw data only. For example, 5 filtered trains with 2
        // keys in mappaCalcolati leave 3 for getCircolatoGrezzo. Removal matches entries by equals
        // against the map keys.
        listaTreniMetodo.removeAll(mappaCalcolati.keySet());
        Map mappaNonCalcolati = dbc.getCircolatoGrezzo(listaTreniMetodo, giornata);
        uncalculatedDataPanel.caricaDati(mappaNonCalcolati, giornata);

    }

    /**
     * Keeps filter models and data panels on the selected code type. The null checks skip
     * whichever part has not yet been built when the event arrives during construction.
     */
    final void jComboBoxTypeNameActionPerformed(java.awt.event.ActionEvent evt) {
        if (localitaModel != null && gestoreModel != null && categoriaModel != null && collezioneModel != null) {
            localitaModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
            gestoreModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
            categoriaModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
        }
        if (calculatedDataPanel != null && uncalculatedDataPanel != null) {
            calculatedDataPanel.aggiornaTipoCodice(tipoCodiceModel.getSelectedItem());
            uncalculatedDataPanel.aggiornaTipoCodice(tipoCodiceModel.getSelectedItem());
        }
    }

    /**
     * Recomputes the train list with the current filters and the stored day, then reloads only the
     * calculated tab. A filter changed since the last load therefore changes which trains appear.
     */
    void aggiornaDatiCalcolati() {
        List<TrenoRiferimento> listaTreniMetodo = getListTreni(giornata);
        DBConnector dbc = new DBConnector(session.trenoMain.connection, session.scenario.idScenario);
        Map mappaCalcolati = dbc.getCircolatoFineGrezzo(dataContext, listaTreniMetodo, giornata);
        calculatedDataPanel.caricaDati(mappaCalcolati, giornata);
    }

    /**
     * Same filtered list minus the given trains; calcoloCompletato passes the trains now shown in
     * the calculated tab.
     */
    void aggiornaDatiNonCalcolati(Collection<TrenoRiferimento> treniCalcolati) {
        DBConnector dbc = new DBConnector(session.trenoMain.connection, session.scenario.idScenario);
        List<TrenoRiferimento> listaTreniMetodo = getListTreni(giornata);
        listaTreniMetodo.removeAll(treniCalcolati);
        Map mappaNonCalcolati = dbc.getCircolatoGrezzo(listaTreniMetodo, giornata);
        uncalculatedDataPanel.caricaDati(mappaNonCalcolati, giornata);
    }

    private javax.swing.JButton jButtonLoadData;
    private javax.swing.JComboBox jComboBoxCategory;
    private javax.swing.JComboBox jComboBoxCollection;
    private javax.swing.JComboBox jComboBoxStation;
    private javax.swing.JComboBox jComboBoxTOC;
    private javax.swing.JComboBox<IDatiTipoCodice> jComboBoxTypeName;
    private javax.swing.JLabel jLabelCategory;
    private javax.swing.JLabel jLabelCollection;
    private javax.swing.JLabel jLabelDate;
    private javax.swing.JLabel jLabelStation;
    private javax.swing.JLabel jLabelTOC;
    private javax.swing.JLabel jLabelTypeName;
    private javax.swing.JPanel jPanelFineData;
    private javax.swing.JTabbedPane jTabbedPaneData;
    private javax.swing.JTabbedPane jTabbedPaneMain;
    private com.cymelia.ritardisecondari.analisiFine.AnalisiRitardiSecondariAnalisiRitardiPanel analisiRitardiSecondariAnalisiRitardiPanel1;
    private com.cymelia.ritardisecondari.analisiFine.AnalisiRitardiSecondariBulkCalculationPanel analisiRitardiSecondariBulkCalculationPanel1;
    private com.cymelia.ritardisecondari.analisiFine.CalculatedDataPanel calculatedDataPanel;
    private com.michaelbaranov.microba.calendar.DatePicker datePickerDateToLoad;
    private com.cymelia.ritardisecondari.analisiFine.ParametriRitardiSecondariPanel parametriRitardiSecondariPanel1;
    private com.cymelia.ritardisecondari.analisiFine.UncalculatedDataPanel uncalculatedDataPanel;

    @Override
    public void dataRefreshed(FiltroTreni tempFilter) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // Treni che circolano nella giornata e rispettano i filtri selezionati
    private List<TrenoRiferimento> getListTreni(int giornata) {
        // A train passes when it runs on the day and meets each selected filter. Any filter whose
        // selection is null is skipped, and order follows getTreniRiferimento.
        List<TrenoRiferimento> listaTreniMetodo = new ArrayList<>();
        for (TrenoRiferimento trenoDaVerificare : dataContext.getTreni().getTreniRiferimento()) {
            if (!dataContext.getPercorsi().isPassageOnDay(trenoDaVerificare, giornata, 1))
                continue;
            if (localitaModel.getSelectedLocalita() != null) {
                boolean trovato = false;
                // The station filter accepts a train if any entry of its route has the selected
                // station id.
                for (DatiPercorsoLocalita lin : dataContext.getTreni().getPercorso(trenoDaVerificare)) {
                    if (lin.idLocalita == localitaModel.getSelectedId()) {
                        trovato = true;
                        break;
                    }
                }
                if (!trovato) {
                    continue;
                }
            }
            // Objects.equals keeps the comparison valid when the train's operator or the selected
            // id is null; the category check below works the same way.
            if (gestoreModel.getSelectedDato() != null && !Objects.equals(dataContext.getTreni().getGestoreTreno(trenoDaVerificare), gestoreModel.getSelectedId()))
                continue;
            if (collezioneModel.getSelectedCollezione() != null && dataContext.getTreni().getCollezioneTreno(trenoDaVerificare) != collezioneModel.getSelectedId())
                continue;
            if (categoriaModel.getSelectedDato() != null && !Objects.equals(dataContext.getTreni().getCategoriaTreno(trenoDaVerificare), categoriaModel.getSelectedId()))
                continue;
            listaTreniMetodo.add(trenoDaVerificare);
        }
        return listaTreniMetodo;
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
    }

    /**
     * Hides and clears the wait dialog, then refreshes the calculated tab first. The second
     * refresh reads its exclusion set from that tab, so swapping the two calls would exclude the
     * stale list.
     */
    void calcoloCompletato() {
        if (waitDialog != null)
            waitDialog.setVisible(false);
        waitDialog = null;
        aggiornaDatiCalcolati();
        aggiornaDatiNonCalcolati(calculatedDataPanel.getTreni());
    }

    /**
     * Parameters are read from the parameter panel at call time, so edits made during a run do not
     * affect it. The worker is started before the wait dialog is shown, and calcoloCompletato is
     * the step that hides it again.
     */
    void calcola(Collection<TrenoRiferimento> treni) {
        ThreadCalcoloFine thcf = new ThreadCalcoloFine(rse, this, testi, session, dataContext, treni, giornata, parametriRitardiSecondariPanel1.getSoglia(), parametriRitardiSecondariPanel1.getOccupazioneBinario(), parametriRitardiSecondariPanel1.getSeparazioneMassima(), parametriRitardiSecondariPanel1.getTempoInversioneMinimo(), parametriRitardiSecondariPanel1.isPerGiornata());
        thcf.execute();
        waitDialog = new LoadingDialog(this, true);
        waitDialog.setVisible(true);
    }

    /**
     * Reads the combo directly; it returns the same selection as tipoCodiceModel because that is
     * the combo's model.
     */
    IDatiTipoCodice getTipoCodice() {
        return (IDatiTipoCodice) jComboBoxTypeName.getSelectedItem();
    }

    /**
     * Passes the received train code string unchanged to the bulk calculation tab.
     */
    @Override
    public void updateTrainsList(String codiciTreniDaStampare) {
        analisiRitardiSecondariBulkCalculationPanel1.setTrainsList(codiciTreniDaStampare);
    }
}
