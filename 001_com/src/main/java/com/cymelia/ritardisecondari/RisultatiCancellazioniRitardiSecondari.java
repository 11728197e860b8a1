/*
 * Shows a Swing table with one row for each combination of cancelled train, cancelled day and
 * location that the engine's planned-train data returns for that train, and lets the user filter,
 * sort, search and export those rows. The constructor builds the widgets, computes the corridor
 * data, builds the table model, fills the filter combos and then applies the chosen code type.
 * Each step reads what an earlier one set, so the order matters. Every filter and search control
 * passes its value to the shared CancellazioniRitardiSecondariTableModel. Row ordering lives in a
 * TableRowSorter that is rebuilt whenever the ordering choice changes. The code type is shared
 * state: it decides which entries the station and category combos offer, and it is pushed into the
 * model.
 */
package com.cymelia.ritardisecondari;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.DateUtils2;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SearchField;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.circulation.RailGraph;
import com.cymelia.fondamentali.circulation.PlatformKey;
import com.cymelia.main.TrenoMain;
import com.cymelia.poi.TableWriter;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.table.TableRowSorter;

/**
 * Secondary delays cancellations result frame.
 */
public class RisultatiCancellazioniRitardiSecondari extends BaseFrame implements DocumentHandle {

    /**
     * Source of the cancellation results; it is read when the row keys are built and is also
     * handed to the table model.
     */
    private RitardiSecondariEngine engine;
    /**
     * Model behind risultatiJT, assigned only by definisciTableModel; every filter handler calls
     * into it.
     */
    private CancellazioniRitardiSecondariTableModel rsTableModel;
    /**
     * Category display name to category id, rebuilt whenever the code type changes so that lookups
     * match the names now in filterCategoryJCB.
     */
    private Map<String, Integer> mapNomiCategorie;
    private Integer tempoInversioneMassimo;
    /**
     * Scenario data; its start date and duration bound the date filter, and it is passed to
     * RailGraph and to the model.
     */
    private TrenoBase trenoBase;
    /**
     * Timetable that supplies the infrastructure maps, the code-type registry, and the category
     * and collection entries.
     */
    private InterfacciaOrario timetable;
    /**
     * Corridor id to corridor data; it fills the corridor combo and turns the selected name back
     * into an id.
     */
    private Map<Integer, IDatiCorridoio> mapCorridoi;
    /**
     * Parent frame, used here only to read the last saved code-type choice.
     */
    private RitardiSecondari rsFrame;

    /**
     * Code type now applied. It is null until impostaLayout picks one from the combo, and it is
     * replaced on each new selection.
     */
    private IDatiTipoCodice tipoCodice;
    /**
     * Becomes true only after idTipoCodiceJCB has been filled; until then selezionaTipoCodice
     * ignores every call, so events raised while the combo is being built cannot reach filters
     * that are not yet set up.
     */
    private boolean jcbIdTipoCodiceDefinita;
    /**
     * Description of the code type last pushed into the table; null means none has been applied,
     * which lets the first selection through.
     */
    private String ultimoTipoCodiceVisualizzato = null;

    private ResourceBundle testi;
    /**
     * Ordering entry shown in trainOrderingJCB, mapped to its code; the code "N" selects numeric
     * train-number sorting.
     */
    private Map<String, String> ordinamentiTreni;
    /**
     * Location id to location data; this is where the station combo gets its entries.
     */
    private Map<Integer, DatiLocalita> mapLocalita;
    /**
     * Station display name to location id, rebuilt together with the station combo whenever the
     * code type changes.
     */
    private Map<String, Integer> mapNomiLocalita;
    /**
     * Collection display name to collection id, filled once in impostaLayout and never rebuilt.
     */
    private Map<String, Integer> mapNomiCollezioni;
    /**
     * Corridor id to a set of integers computed by RailGraph.corridorArcSets; it is given to the
     * table model unchanged.
     */
    private Map<Integer, Set<Integer>> mapCorridoioArchi;

    /**
     * Creates new form RisultatiCancellazioniRitardiSecondari
     *
     * @param rsFrame parent secondary delays frame
     * @param trenoBase scenario data
     * @param tt timetable
     * @param engine secondary delays engine
     * @param tempoInversioneMassimo maximum reversal time
     */
    public RisultatiCancellazioniRitardiSecondari(RitardiSecondari rsFrame, TrenoBase trenoBase, InterfacciaOrario tt, RitardiSecondariEngine engine,
            Integer tempoInversioneMassimo) {
        this.rsFrame = rsFrame;
        this.trenoBase = trenoBase;
        this.timetable = tt;
        this.engine = engine;
        // No code type is known yet, so the model built below starts with null and gets the real
        // one from selezionaTipoCodice at the end of this constructor.
        this.tipoCodice = null;
        this.tempoInversioneMassimo = tempoInversioneMassimo;
        this.jcbIdTipoCodiceDefinita = false;
        mapLocalita = timetable.getDatiInfrastruttura().getMapLocalita();
        mapNomiLocalita = new HashMap<>();
        mapNomiCollezioni = new HashMap<>();
        // Texts follow the language held in TrenoMain.lingua. The labels, placeholders and the
        // "none" collection entry all read from this bundle, so it must be loaded before
        // impostaLayout and impostaEtichette run.
        testi = ResourceBundle.getBundle("com.cymelia.ritardisecondari.testi", TrenoMain.lingua);
        mapCorridoi = timetable.getDatiInfrastruttura().getMapCorridoi();
        // Widgets come first: definisciTableModel writes into risultatiJT and impostaLayout fills
        // the combos, and both would hit null fields otherwise.
        initComponents();
        // Computed before definisciTableModel because the model receives this map in its
        // constructor.
        mapCorridoioArchi = new RailGraph(timetable, trenoBase).corridorArcSets();
        definisciTableModel();
        // Must follow definisciTableModel. It ends in impostaOrdinamento, which wraps rsTableModel
        // in a sorter, and it sets the flag that lets selezionaTipoCodice do its work.
        impostaLayout();
        impostaEtichette();
        // Runs while ultimoTipoCodiceVisualizzato is still null, so the code type chosen in
        // impostaLayout is always pushed into the model here.
        selezionaTipoCodice();
    }

    /**
     * Defines CancellazioniRitardiSecondariTableModel: one row per cancelled
     * train, day and planned location
     */
    protected final void definisciTableModel() {
        // One key per table row. For example, a train cancelled on days 3 and 5 with two entries
        // from getConflicts yields four keys: two locations times two days.
        List<ChiaveRitardoSecondario> lista = new LinkedList<>();
        // Cancelled trains keyed by reference, each with the days on which it is cancelled.
        Map<TrenoRiferimento, RitardiSecondariTreniCancellati> mapCancellazioniTreni = engine.gr.getCancellazioniTreni();

        for (TrenoRiferimento treno : mapCancellazioniTreni.keySet()) {
            RitardiSecondariTreniCancellati rstc = mapCancellazioniTreni.get(treno);
            // A train with no cancelled days adds no rows.
            for (Integer giornata : rstc.getGiornate()) {
                // The innermost loop runs over the locations returned for this train, so a train
                // with no entries there adds no rows even if it has cancelled days.
                for (PlatformKey piano : engine.getPianificatoTreni().getConflicts(treno)) {
                    // Every key gets the same constant fourth and fifth arguments, 1 and true;
                    // only the train, location and day change from row to row.
                    lista.add(new ChiaveRitardoSecondario(treno, piano.getLocation(), giornata, 1, true));
                }
            }
        }
        // When called from the constructor, tipoCodice is still null here; selezionaTipoCodice
        // later sets the code type on this same model instance.
        rsTableModel = new CancellazioniRitardiSecondariTableModel(trenoBase, engine, lista, mapCorridoioArchi, tipoCodice);
        // Replaces the empty placeholder model that initComponents set up.
        risultatiJT.setModel(rsTableModel);
        risultatiJT.updateUI();
    }

    /**
     * Prepares the layout of the combo boxes
     */
    private void impostaLayout() {
        // The date placeholder hints at the day/month/year text that filterDatePHActionPerformed
        // parses.
        filterDatePH.setPlaceholder(testi.getString("RitardiSecondari.ggmmaaaa"));
        // Both search fields use the same placeholder text.
        searchTrainNumberPH.setPlaceholder(testi.getString("RitardiSecondari.cerca"));
        searchTrainIDPH.setPlaceholder(testi.getString("RitardiSecondari.cerca"));
        // Empty string is the fallback when no saved choice can be read.
        String ultimoTipoCodiceEsaminato = "";
        // Fills the ordering combo and returns the mapping that trainOrderingJCBActionPerformed
        // reads.
        ordinamentiTreni = FunzionalitaFinestreRitardiSecondari.definisciJCBTrainOrdering(trainOrderingJCB);
        // If reading or casting the saved parameter fails, the fallback stays and the frame still
        // opens.
        try {
            ultimoTipoCodiceEsaminato = (String) rsFrame.getParametroSalvato("RisultatiRitardiSecondari.tipoCodice");
        } catch (Exception e) {
        }
        //definisci ID tipo codice
        tipoCodice = FunzionalitaFinestreRitardiSecondari.definisciJCBIDTipoCodice(idTipoCodiceJCB, timetable, ultimoTipoCodiceEsaminato);
        // Set only after the combo is filled, so selection events raised while filling it were
        // dropped by selezionaTipoCodice.
        jcbIdTipoCodiceDefinita = true;
        //definisci filtro categoria
        mapNomiCategorie = FunzionalitaFinestreRitardiSecondari.definisciJCBFilterCategory(filterCategoryJCB, timetable, tipoCodice);
        // Corridor names do not depend on the code type, so this combo is filled only here.
        FunzionalitaFinestreRitardiSecondari.definisciJCBFilterCorridor(filterCorridorJCB, mapCorridoi);
        // Collection entries are also built just once.
        mapNomiCollezioni = FunzionalitaFinestreRitardiSecondari.definisciJCBFilterCollection(filterCollectionJCB, timetable);
        // The station and category combos depend on the code type chosen just above, which is why
        // they come after it; selezionaTipoCodice rebuilds both on every change.
        mapNomiLocalita = FunzionalitaFinestreRitardiSecondari.definisciJCBFilterStation(filterStationJCB, mapLocalita, tipoCodice);
        // Starts with numeric train-number ordering.
        impostaOrdinamento(true);
    }

    /**
     * Prepares labels and texts based on the provided resource bundle
     */
    private void impostaEtichette() {
        // Replaces the English default texts set in initComponents with the bundle's texts; a
        // missing key makes getString throw and stops the constructor.
        setTitle(testi.getString("RitardiSecondari.risultatiCancellazioniTitolo"));
        idTipoCodiceJL.setText(testi.getString("RitardiSecondari.tipoCodice"));
        filterCorridorJL.setText(testi.getString("RitardiSecondari.filtraCorridoio"));
        filterCollectionJL.setText(testi.getString("RitardiSecondari.filtraCollezione"));
        trainOrderingJL.setText(testi.getString("RitardiSecondari.ordineTreni"));
        filterDateJL.setText(testi.getString("RitardiSecondari.filtraData"));
        filterStationJL.setText(testi.getString("RitardiSecondari.filtraStazione"));
        filterCategoryJL.setText(testi.getString("RitardiSecondari.filtraCategoria"));
        searchTrainNumberJL.setText(testi.getString("RitardiSecondari.cercaNumeroTreno"));
        searchTrainIDJL.setText(testi.getString("RitardiSecondari.cercaIDLocalita"));
        jButtonExport.setText(testi.getString("RitardiSecondari.esporta"));
    }

    /**
     * Creates every widget, wires listeners and arranges the layout. The texts and the table model
     * set here are placeholders that the constructor replaces afterwards.
     */
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        risultatiJT = new javax.swing.JTable();
        filterDateJL = new javax.swing.JLabel();
        filterStationJL = new javax.swing.JLabel();
        filterStationJCB = new javax.swing.JComboBox<String>();
        idTipoCodiceJCB = new javax.swing.JComboBox<String>();
        filterCategoryJL = new javax.swing.JLabel();
        idTipoCodiceJL = new javax.swing.JLabel();
        filterCategoryJCB = new javax.swing.JComboBox<String>();
        filterCorridorJL = new javax.swing.JLabel();
        searchTrainNumberJL = new javax.swing.JLabel();
        filterCorridorJCB = new javax.swing.JComboBox<String>();
        searchTrainIDJL = new javax.swing.JLabel();
        filterCollectionJL = new javax.swing.JLabel();
        filterDatePH = new SearchField();
        filterCollectionJCB = new javax.swing.JComboBox<String>();
        searchTrainNumberPH = new SearchField();
        trainOrderingJL = new javax.swing.JLabel();
        searchTrainIDPH = new SearchField();
        trainOrderingJCB = new javax.swing.JComboBox<String>();
        jButtonExport = new JButton();

        // The window does nothing on close by default; the listener below sends closing through
        // close(), which disposes the frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setLocation(new java.awt.Point(40, 40));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Empty placeholder model with English headers; definisciTableModel replaces it with the
        // real model.
        risultatiJT.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{

                },
                new String[]{
                    "#", "Train number", "Date", "Dep. Station", "Sched. departure", "Secondary delay", "Secondary train #", "Secondary train number"
                }
        ));
        risultatiJT.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Users may select several row ranges, though searchTreno always selects a single row.
        risultatiJT.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane1.setViewportView(risultatiJT);

        filterDateJL.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        filterDateJL.setText("filter by date");

        filterStationJL.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        filterStationJL.setText("filter by station");

        filterStationJCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                filterStationJCBActionPerformed(evt);
            }
        });

        idTipoCodiceJCB.addActionListener(new RisultatiCancellazioniRitardiSecondariClosure3(this));

        filterCategoryJL.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        filterCategoryJL.setText("filter by category");

        idTipoCodiceJL.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        idTipoCodiceJL.setText("Type name");

        filterCategoryJCB.addActionListener(new RisultatiCancellazioniRitardiSecondariClosure4(this));

        filterCorridorJL.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        filterCorridorJL.setText("filter by corridor");

        searchTrainNumberJL.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        searchTrainNumberJL.setText("search train number");

        filterCorridorJCB.addActionListener(new RisultatiCancellazioniRitardiSecondariClosure5(this));

        searchTrainIDJL.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        searchTrainIDJL.setText("search #");

        filterCollectionJL.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        filterCollectionJL.setText("filter by collection");

        filterDatePH.addActionListener(new RisultatiCancellazioniRitardiSecondariClosure6(this));

        filterCollectionJCB.addActionListener(new RisultatiCancellazioniRitardiSecondariClosure7(this));

        searchTrainNumberPH.addKeyListener(new RisultatiCancellazioniRitardiSecondariClosure8(this));

        trainOrderingJL.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        trainOrderingJL.setText("train ordering");

        searchTrainIDPH.addKeyListener(new RisultatiCancellazioniRitardiSecondariClosure9(this));

        trainOrderingJCB.setMinimumSize(new java.awt.Dimension(110, 20));
        trainOrderingJCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                trainOrderingJCBActionPerformed(evt);
            }
        });

        jButtonExport.setText("export");
        jButtonExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExportActionPerformed(evt);
            }
        });

        // The table sits at the top and stretches with the window. Three rows of label and control
        // pairs, mostly 110 pixels wide, sit beneath it, with the export button and the code-type
        // combo on the last row.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane1)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                                        .addGroup(layout.createSequentialGroup()
                                                                                .addComponent(filterStationJL, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(filterStationJCB, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                                        .addGroup(layout.createSequentialGroup()
                                                                                .addComponent(filterCorridorJL, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(filterCorridorJCB, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                                        .addGroup(layout.createSequentialGroup()
                                                                                .addComponent(filterCollectionJL, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(filterCollectionJCB, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                                .addComponent(trainOrderingJL, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                                        .addGroup(layout.createSequentialGroup()
                                                                                .addComponent(filterCategoryJL, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(filterCategoryJCB, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                                .addComponent(searchTrainNumberJL, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                                        .addComponent(trainOrderingJCB, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(searchTrainNumberPH, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addComponent(jButtonExport)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(filterDateJL, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(searchTrainIDJL, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(idTipoCodiceJL, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                                .addComponent(idTipoCodiceJCB, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .addComponent(filterDatePH, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                        .addComponent(searchTrainIDPH, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE))))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(filterCorridorJL)
                                        .addComponent(filterCollectionJL)
                                        .addComponent(filterCollectionJCB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(trainOrderingJL)
                                        .addComponent(trainOrderingJCB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(filterDateJL)
                                        .addComponent(filterCorridorJCB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(filterDatePH, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(filterStationJL)
                                        .addComponent(filterStationJCB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(filterCategoryJL)
                                        .addComponent(filterCategoryJCB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(searchTrainNumberJL)
                                        .addComponent(searchTrainIDJL)
                                        .addComponent(searchTrainNumberPH, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(searchTrainIDPH, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(idTipoCodiceJCB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(idTipoCodiceJL, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonExport))
                                .addContainerGap())
        );

        // Sizes the frame to the preferred sizes, including the table's 393-pixel preferred
        // height.
        pack();
    }//GEN-END:initComponents

    final void filterStationJCBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_filterStationJCBActionPerformed
        try {
            // A station name missing from mapNomiLocalita sends null to the model; any exception
            // here is swallowed and leaves the station filter as it was.
            Integer idLocalitaSelezionata = mapNomiLocalita.get((String) filterStationJCB.getSelectedItem());
            rsTableModel.selezionaStazione(idLocalitaSelezionata);
        } catch (Exception e) {
        }
    }//GEN-LAST:event_filterStationJCBActionPerformed

    /**
     * Every action on the code-type combo ends up here.
     */
    final void idTipoCodiceJCBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_idTipoCodiceJCBActionPerformed
        selezionaTipoCodice();
    }//GEN-LAST:event_idTipoCodiceJCBActionPerformed

    /**
     * Applies the code type selected in idTipoCodiceJCB to the table and
     * rebuilds the station and category filters
     */
    private void selezionaTipoCodice() {
        // Does nothing until impostaLayout has filled idTipoCodiceJCB.
        if (jcbIdTipoCodiceDefinita) {
            String tipoCodiceSelezionato = (String) idTipoCodiceJCB.getSelectedItem();
            // Choosing the type already shown again does nothing, so the filters and their current
            // choices are not rebuilt.
            if (tipoCodiceSelezionato.equals(ultimoTipoCodiceVisualizzato)) {
                return; //early exit
            }
            // Looks up the code-type object from the description shown in the combo.
            tipoCodice = timetable.getDatiCodici().getRegistroTipiCodice().cercaPerDescrizione(tipoCodiceSelezionato);

            // The model keeps its row keys; only its code type changes.
            rsTableModel.setTipoCodice(tipoCodice);
            // Because of the early exit above, one of these two branches always runs when this
            // point is reached: the null case on the first application, and a different
            // description afterwards. Both refresh the table and remember the new description.
            if (ultimoTipoCodiceVisualizzato == null) {
                risultatiJT.updateUI();
                ultimoTipoCodiceVisualizzato = tipoCodiceSelezionato;
            } else if (!ultimoTipoCodiceVisualizzato.equals(tipoCodiceSelezionato)) {
                risultatiJT.updateUI();
                ultimoTipoCodiceVisualizzato = tipoCodiceSelezionato;
            }

            // Refilling these combos for the new code type also replaces the name maps, so later
            // lookups match the new entries.
            mapNomiLocalita = FunzionalitaFinestreRitardiSecondari.definisciJCBFilterStation(filterStationJCB, mapLocalita, tipoCodice);

            mapNomiCategorie = FunzionalitaFinestreRitardiSecondari.definisciJCBFilterCategory(filterCategoryJCB, timetable, tipoCodice);
        }
    }

    final void filterCategoryJCBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_filterCategoryJCBActionPerformed
        // null is what the model gets when no category can be found, including when the lookup
        // throws.
        Integer idCategoria = null;
        try {
            //fetch category
            idCategoria = mapNomiCategorie.get((String) filterCategoryJCB.getSelectedItem());
        } catch (Exception e) {
        }
        // Called even after a failed lookup, so the model then receives null.
        rsTableModel.selezionaCategoria(idCategoria);
    }//GEN-LAST:event_filterCategoryJCBActionPerformed

    /**
     * Installs a new sorter on each call. A new sorter starts with no sort keys, so a column the
     * user had sorted by is no longer sorted once the ordering choice changes.
     */
    private void impostaOrdinamento(boolean ordineTreniNumerico) {
        TableRowSorter<CancellazioniRitardiSecondariTableModel> sorter = new TableRowSorter<CancellazioniRitardiSecondariTableModel>(rsTableModel);
        // The date renderer is attached by view column index, while the sorter comparators below
        // use model indexes; column 2's values are compared as Strings in natural order.
        risultatiJT.getColumnModel().getColumn(2).setCellRenderer(new DateRenderer());
        sorter.setComparator(2, Comparator.<String>naturalOrder());
        // Column 5 is compared with MixedComparator whichever ordering is chosen.
        sorter.setComparator(5, new MixedComparator<String>());
        // true, which comes from the constructor or from the "N" ordering entry, compares columns
        // 1 and 7 with TrainNumberComparator; otherwise those columns sort as text, ignoring case.
        if (ordineTreniNumerico) {
            sorter.setComparator(1, new TrainNumberComparator<String>());
            sorter.setComparator(7, new TrainNumberComparator<String>());
        } else {
            sorter.setComparator(1, String.CASE_INSENSITIVE_ORDER);
            sorter.setComparator(7, String.CASE_INSENSITIVE_ORDER);
        }
        // No RowFilter is set on the sorter, so all filtering stays in the model's selection
        // methods.
        risultatiJT.setRowSorter(sorter);
        risultatiJT.updateUI();
    }

    final void filterCorridorJCBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_filterCorridorJCBActionPerformed
        //fetch corridor
        String nomeCorridoioSelezionato = (String) filterCorridorJCB.getSelectedItem();
        // Turns the selected corridor name back into its id through mapCorridoi before filtering.
        rsTableModel.selezionaCorridoio(FunzionalitaFinestreRitardiSecondari.getIDCorridoioDaNome(mapCorridoi, nomeCorridoioSelezionato));
    }//GEN-LAST:event_filterCorridorJCBActionPerformed

    final void filterDatePHActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_filterDatePHActionPerformed
        // Expects day/month/four-digit year, as in the placeholder.
        String data = filterDatePH.getText();
        try {
            Date d = new SimpleDateFormat("dd/MM/yyyy").parse(data);
            // Day offset from the scenario start: a date three days after dataInizio gives 3.
            int dataInteger = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, d);
            // Offsets from 0 up to and including durata count as scenario days. With durata 7, an
            // offset of 8, or any date before the start, sends -1 instead.
            if (dataInteger < 0 || dataInteger > trenoBase.scenario.durata) {
                rsTableModel.selezionaGiornata(-1);
            } else {
                rsTableModel.selezionaGiornata(dataInteger);
            }
        } catch (Exception e) {
            // Text that cannot be parsed, including an empty field, sends null; this keeps it
            // apart from the -1 sent for a valid date outside the scenario.
            rsTableModel.selezionaGiornata(null);
        }
    }//GEN-LAST:event_filterDatePHActionPerformed

    final void filterCollectionJCBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_filterCollectionJCBActionPerformed
        try {
            Integer idColPredefinita = null;
            // Filtering stays on unless the bundle's "none" entry is chosen.
            boolean filtro = true;
            // A null selection makes the comparison below throw, and the outer catch then skips
            // the model update.
            String nomeCollezioneSelezionata = (String) filterCollectionJCB.getSelectedItem();
            // The "none" entry turns collection filtering off and leaves the id null.
            if (nomeCollezioneSelezionata.equals(testi.getString("RitardiSecondari.nessuno"))) {
                filtro = false;
            } else {
                try {
                    // A name missing from mapNomiCollezioni gives null while filtering stays on.
                    idColPredefinita = mapNomiCollezioni.get((String) filterCollectionJCB.getSelectedItem());
                } catch (Exception e) {
                }
            }
            rsTableModel.selezionaCollezione(idColPredefinita, filtro, timetable);
        } catch (Exception e) {
        }
    }//GEN-LAST:event_filterCollectionJCBActionPerformed

    final void searchTrainNumberPHKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_searchTrainNumberPHKeyReleased
        // Search by train number.
        searchTreno(searchTrainNumberPH, true);
    }//GEN-LAST:event_searchTrainNumberPHKeyReleased

    final void searchTrainIDPHKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_searchTrainIDPHKeyReleased
        // Search by the second search field, using the same helper with the flag set to false.
        searchTreno(searchTrainIDPH, false);
    }//GEN-LAST:event_searchTrainIDPHKeyReleased

    /**
     * Selects and scrolls to the row the model reports for the typed text; a blank field selects
     * and shows row 0.
     */
    private void searchTreno(PlaceholderTextField textField, boolean cercaTrenoDaNumeroTreno) {
        int rigaInizio = 0;
        if (!textField.getText().trim().isEmpty()) {
            String numeroTrenoDaCercare = textField.getText().trim();
            // Returns a model index; the flag picks matching by train number when true, or by the
            // other search field when false.
            rigaInizio = rsTableModel.getRigaCorrispondente(numeroTrenoDaCercare, cercaTrenoDaNumeroTreno);
            //converti dall'indice tableModel all'indice della vista
            rigaInizio = risultatiJT.convertRowIndexToView(rigaInizio);
        }
        // Selects only that one row, replacing any earlier multi-row selection.
        risultatiJT.getSelectionModel().setSelectionInterval(rigaInizio, rigaInizio);
        // Scrolls so that column 0 of that view row is visible.
        risultatiJT.scrollRectToVisible(new Rectangle(risultatiJT.getCellRect(rigaInizio, 0, true)));
    }

    final void trainOrderingJCBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_trainOrderingJCBActionPerformed
        try {
            String tipoOrdineSelezionato = (String) trainOrderingJCB.getSelectedItem();
            // Only the code "N" means numeric ordering. An entry missing from the map makes get
            // return null so the comparison throws, and the current sorter stays in place.
            boolean ordineNumerico = (ordinamentiTreni.get(tipoOrdineSelezionato)).equals("N");
            impostaOrdinamento(ordineNumerico);
        } catch (Exception e) {
        }
    }//GEN-LAST:event_trainOrderingJCBActionPerformed

    final void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Reached through the window listener, because the default close operation is set to do
        // nothing.
        close();
    }//GEN-LAST:event_formWindowClosing

    final void jButtonExportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExportActionPerformed
        // Offers CSV, XLS and XLSX output. This frame, the table model and the label "sec canc"
        // are passed to launchWriter.
        TableWriter writer = new TableWriter();
        writer.supportCSV();
        writer.supportXLS();
        writer.supportXLSX();
        writer.launchWriter(this, null, this.rsTableModel, "sec canc");
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox<String> filterCategoryJCB;
    private javax.swing.JLabel filterCategoryJL;
    private javax.swing.JComboBox<String> filterCollectionJCB;
    private javax.swing.JLabel filterCollectionJL;
    private javax.swing.JComboBox<String> filterCorridorJCB;
    private javax.swing.JLabel filterCorridorJL;
    private javax.swing.JLabel filterDateJL;
    private PlaceholderTextField filterDatePH;
    private javax.swing.JComboBox<String> filterStationJCB;
    private javax.swing.JLabel filterStationJL;
    private javax.swing.JComboBox<String> idTipoCodiceJCB;
    private javax.swing.JLabel idTipoCodiceJL;
    private javax.swing.JButton jButtonExport;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable risultatiJT;
    private javax.swing.JLabel searchTrainIDJL;
    private PlaceholderTextField searchTrainIDPH;
    private javax.swing.JLabel searchTrainNumberJL;
    private PlaceholderTextField searchTrainNumberPH;
    private javax.swing.JComboBox<String> trainOrderingJCB;
    private javax.swing.JLabel trainOrderingJL;
    // End of variables declaration//GEN-END:variables

    @Override
    public void close() {
        // Disposes the frame; closing the window also comes here through formWindowClosing.
        dispose();
    }

    @Override
    public void print() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void save() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
