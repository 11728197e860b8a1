/*
 * Builds a Swing panel where the user picks a day range, weekdays, filters (code type, collection,
 * category, locality, corridor) and an optional list of train numbers, then runs a background
 * delay calculation with those settings. After the constructor lays out the widgets, initialize
 * must be called once before the panel is used: it stores the shared context (trenoBase, io,
 * testi, parent, panelParametri), restores earlier choices from the scenario data map under the
 * key "AnalisiRitardiSecondariBulkCalculationPanel", and builds the combo models. When the
 * calculate button is pressed, the inputs are validated and turned into day indexes, weekday and
 * id filters. Those filters go to a ThreadCalcoloRitardi built on a fresh SeparationTimes,
 * RailGraph, HeadwayCalculator and RitardiSecondariEngine. salvaParametri writes the selections
 * back under the same keys, so the keys written there and the keys read in initialization must
 * stay identical.
 */
package com.cymelia.ritardisecondari.analisiFine;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.circulation.HeadwayCalculator;
import com.cymelia.fondamentali.circulation.RailGraph;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.combo.CollezioneComboBoxModel;
import com.cymelia.fondamentali.combo.CorridoioComboBoxModel;
import com.cymelia.fondamentali.combo.GenericDatoComboBox;
import com.cymelia.fondamentali.combo.LocalitaComboBox;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.ritardisecondari.RitardiSecondariEngine;
import com.cymelia.ritardisecondari.ThreadCalcoloRitardi;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Panel per il calcolo di massa dei ritardi secondari.
 */
public class AnalisiRitardiSecondariBulkCalculationPanel extends javax.swing.JPanel {

    // STATE
    private TrenoBase trenoBase;
    /**
     * Source of the timetable data: the trains manager, classifications, collections and network
     * read while building the combos and while preparing the calculation.
     */
    private InterfacciaOrario io;
    /**
     * Every label, combo "none" entry and error message is looked up here by key;
     * ResourceBundle.getString throws MissingResourceException when a key is absent.
     */
    private ResourceBundle testi;
    /**
     * Owner frame handed to each new LoadingDialog created by the calculation.
     */
    private BaseFrame parent;
    private LoadingDialog dialogCaricamento;                                       // Dialog caricamento per visualizzare l'evolversi del processo del worker
    /**
     * Read only when calculate is pressed, so the values used are the ones showing on that panel
     * at click time, not at initialization.
     */
    private ParametriRitardiSecondariPanel panelParametri;                         // Panel con i parametri da utilizzare
    /**
     * Null until the first calculation; then it holds the code type that was selected when the
     * last worker was created.
     */
    private IDatiTipoCodice tipoCodice = null;
    private String ultimoTipoCodiceVisualizzato = null;

    // COMBOBOX MODELS
    private TipoCodiceComboBox tipoCodiceModel;
    /**
     * The four filter models below and tipoCodiceModel stay null until inizializzaElementi runs,
     * and calcolaJBActionPerformed and salvaParametri dereference them, so both require initialize
     * to have been called first.
     */
    private CollezioneComboBoxModel collezioneModel;
    /**
     * Depends on the selected code type, which jComboBoxTypeNameActionPerformed pushes into it
     * whenever the type combo fires.
     */
    private GenericDatoComboBox<IDatiCategoriaTreno> categoriaModel;
    /**
     * Like categoriaModel, it is told the current code type at creation and on every type change.
     */
    private LocalitaComboBox localitaModel;
    private CorridoioComboBoxModel corridoioModel;


    /**
     * Costruttore classe.
     */
    public AnalisiRitardiSecondariBulkCalculationPanel() {
        // Only creates and lays out the widgets with placeholder English texts; the combos have no
        // models and the data-driven defaults are missing until initialize runs.
        initComponents();
    }

    /**
     * Inizializza il panel.
     *
     * @param trenoBase         trenoBase
     * @param io                io
     * @param testi             testi in base alla lingua
     * @param parent            frame principale
     * @param panelParametri    panel parametri
     */
    public void initialize(TrenoBase trenoBase, InterfacciaOrario io, ResourceBundle testi, BaseFrame parent, ParametriRitardiSecondariPanel panelParametri) {
        // These fields must be set before the calls below, because definisciDatePicker,
        // inizializzaElementi and caricaTesti all read trenoBase, io or testi.
        this.trenoBase = trenoBase;
        this.io = io;
        this.testi = testi;
        this.parent = parent;
        this.panelParametri = panelParametri;

        // Imposta data inizio e data fine
        definisciDatePicker(datePickerDataInizioSelezionata, (Date) trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").getOrDefault("DataInizio", trenoBase.scenario.dataInizio));
        // Same restore for the end date, defaulting to the scenario end; together with the line
        // above a fresh scenario opens on its whole range.
        definisciDatePicker(datePickerDataFineSelezionata, (Date) trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").getOrDefault("DataFine", trenoBase.scenario.dataFine));
        // Runs after testi is assigned, because the "none" entry of each filter combo takes its
        // label from the bundle.
        inizializzaElementi();
        // Overwrites the placeholder texts set by initComponents; calling it again after a
        // language change only refreshes labels and keeps the selections.
        caricaTesti();
    }

    /**
     * Imposta i testi sui componenti. Nel caso in cui la lingua dovesse cambiare, è sufficiente richiamare questo metodo
     * per aggiornare gli elementi.
     */
    private void caricaTesti() {
        // Each key is resolved from the current bundle; the checkbox fields named jComboBox... are
        // JCheckBox instances that get the day names.
        dataInizioJT.setText(testi.getString("RitardiSecondari.dataInizio"));
        dataFineJT.setText(testi.getString("RitardiSecondari.dataFine"));
        datesSelectionJL.setText(testi.getString("RitardiSecondari.selezioneDate"));
        daysSelectionJL.setText(testi.getString("RitardiSecondari.selezioneGiorni"));
        jComboBoxMonday.setText(testi.getString("RitardiSecondari.lunedi"));
        jComboBoxTuesday.setText(testi.getString("RitardiSecondari.martedi"));
        jComboBoxWednesday.setText(testi.getString("RitardiSecondari.mercoledi"));
        jComboBoxThursday.setText(testi.getString("RitardiSecondari.giovedi"));
        jComboBoxFriday.setText(testi.getString("RitardiSecondari.venerdi"));
        jComboBoxSaturday.setText(testi.getString("RitardiSecondari.sabato"));
        jComboBoxSunday.setText(testi.getString("RitardiSecondari.domenica"));
        filtersJL.setText(testi.getString("RitardiSecondari.filtri"));
        filterByCorridorJL.setText(testi.getString("RitardiSecondari.filtraCorridoio"));
        filterByCategoryJL.setText(testi.getString("RitardiSecondari.filtraCategoria"));
        filterByCollectionJL.setText(testi.getString("RitardiSecondari.filtraCollezione"));
        filterByStationJL.setText(testi.getString("RitardiSecondari.filtraStazione"));
        codeNameJL.setText(testi.getString("RitardiSecondari.tipoCodice"));
        jLabelTrainNumbers.setText(testi.getString("RitardiSecondari.numeriTreno"));
        // The button keeps its placeholder "Calculate" until this line gives it the bundle text.
        calcolaJB.setText(testi.getString("RitardiSecondari.calcola"));
    }

    /**
     * Inizializza il datepicker per la selezione della data.
     *
     * @param date  datepicker da inizializzare
     * @param data  data di default
     */
    private void definisciDatePicker(DatePicker date, Date data) {
        // Shown and typed dates use day/month/year order, e.g. 05/03/2024 is 5 March.
        date.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        // Hiding the none button stops the user from clearing the date through it;
        // controllaValiditaDate and getGiornataSelezionata call methods on getDate() with no null
        // check.
        date.setShowNoneButton(false);
        // The scenario start and end are passed to the veto policy that the picker consults to
        // decide which dates may be chosen.
        date.setVetoPolicy(new DateRangeVetoPolicy(trenoBase.scenario.dataInizio, trenoBase.scenario.dataFine));
        // setDate throws when the value is refused, for example a stored date outside the current
        // scenario range; the picker then falls back to the scenario start, and if that also fails
        // the exception is swallowed and the picker keeps its previous date.
        try { date.setDate(data); } catch (Exception ex) {
            try { date.setDate(trenoBase.scenario.dataInizio); } catch (Exception ex2) {}
        }
    }

    /**
     * Controlla che le date siano settate correttamente.
     *
     * @return false se la data di inizio è successiva alla data di fine o se nessun giorno della settimana è selezionato,
     *              true altrimenti
     */
    private boolean controllaValiditaDate() {
        // Se per caso i giorni sono sballati
        if (datePickerDataInizioSelezionata.getDate().after(datePickerDataFineSelezionata.getDate())) {
            // Only a start strictly after the end is rejected; equal dates pass and describe a
            // one-day range, which getInsiemeGiornate turns into at most one day index.
            return false;
        }

        // Almeno un giorno della settimana deve essere selezionato
        return jComboBoxMonday.isSelected() || jComboBoxTuesday.isSelected() || jComboBoxWednesday.isSelected() ||
                jComboBoxThursday.isSelected() || jComboBoxFriday.isSelected() ||
                jComboBoxSaturday.isSelected() || jComboBoxSunday.isSelected();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Generated form code: the components are created here and arranged by the layouts below;
        // the texts set in this method are placeholders that caricaTesti replaces.
        calcolaJB = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jComboBoxThursday = new javax.swing.JCheckBox();
        datesSelectionJL = new javax.swing.JLabel();
        jComboBoxWednesday = new javax.swing.JCheckBox();
        datePickerDataInizioSelezionata = new com.michaelbaranov.microba.calendar.DatePicker();
        jComboBoxMonday = new javax.swing.JCheckBox();
        dataInizioJT = new javax.swing.JLabel();
        jComboBoxSunday = new javax.swing.JCheckBox();
        jComboBoxTuesday = new javax.swing.JCheckBox();
        dataFineJT = new javax.swing.JLabel();
        jComboBoxFriday = new javax.swing.JCheckBox();
        jComboBoxSaturday = new javax.swing.JCheckBox();
        datePickerDataFineSelezionata = new com.michaelbaranov.microba.calendar.DatePicker();
        daysSelectionJL = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        filtersJL = new javax.swing.JLabel();
        codeNameJL = new javax.swing.JLabel();
        jComboBoxTypeName = new javax.swing.JComboBox<>();
        filterByCollectionJL = new javax.swing.JLabel();
        jComboBoxCollezione = new javax.swing.JComboBox<>();
        filterByCategoryJL = new javax.swing.JLabel();
        jComboBoxCategoria = new javax.swing.JComboBox<>();
        filterByStationJL = new javax.swing.JLabel();
        jComboBoxLocalita = new javax.swing.JComboBox<>();
        filterByCorridorJL = new javax.swing.JLabel();
        filterByCorridorJCB = new javax.swing.JComboBox<>();
        jLabelTrainNumbers = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        // Free text for train numbers; calcolaJBActionPerformed passes its whole content to the
        // trains manager for parsing, and a blank area means no train filter.
        jTextAreaNumeriTreno = new javax.swing.JTextArea();

        calcolaJB.setText("Calculate");
        // The listener object receives this panel; calcolaJBActionPerformed has package
        // visibility, so a listener class in this package can reach it.
        calcolaJB.addActionListener(new AnalisiRitardiSecondariBulkCalculationPanelClosure(this));

        // One row, two columns, 5 px horizontal gap: jPanel2 (dates and weekdays) is added first
        // and fills the left cell, jPanel1 (filters) the right one.
        jPanel3.setLayout(new java.awt.GridLayout(1, 2, 5, 0));

        // All seven day boxes start checked here, and inizializzaElementi also defaults each one
        // to true when the scenario has no stored value.
        jComboBoxThursday.setSelected(true);
        jComboBoxThursday.setText("thursday");

        // Font style 1 is Font.BOLD, so this section header and filtersJL stand out from the other
        // labels.
        datesSelectionJL.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        datesSelectionJL.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        datesSelectionJL.setText("dates selection");

        jComboBoxWednesday.setSelected(true);
        jComboBoxWednesday.setText("wednesday");

        jComboBoxMonday.setSelected(true);
        jComboBoxMonday.setText("monday");

        dataInizioJT.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        dataInizioJT.setText("Start date");

        jComboBoxSunday.setSelected(true);
        jComboBoxSunday.setText("sunday");

        jComboBoxTuesday.setSelected(true);
        jComboBoxTuesday.setText("tuesday");

        dataFineJT.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        dataFineJT.setText("End date");

        jComboBoxFriday.setSelected(true);
        jComboBoxFriday.setText("friday");

        jComboBoxSaturday.setSelected(true);
        jComboBoxSaturday.setText("saturday");

        daysSelectionJL.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        daysSelectionJL.setText("days selection");

        // Horizontal arrangement of the left panel: the section headers, the checkboxes indented
        // by 10 px, and the two date labels aligned with their pickers.
        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(daysSelectionJL, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(datesSelectionJL, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 189, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanel2Layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(jComboBoxSunday, javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jComboBoxFriday, javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jComboBoxSaturday, javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jComboBoxWednesday, javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jComboBoxTuesday, javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jComboBoxMonday, javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jComboBoxThursday, javax.swing.GroupLayout.Alignment.LEADING))))
                        .addGap(0, 28, Short.MAX_VALUE))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(dataInizioJT, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(dataFineJT, javax.swing.GroupLayout.PREFERRED_SIZE, 49, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(datePickerDataFineSelezionata, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(datePickerDataInizioSelezionata, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Vertical order of the left panel: date header, start row, end row, an 18 px gap, the
        // weekday header, then the checkboxes Monday through Sunday.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(datesSelectionJL)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(dataInizioJT, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(datePickerDataInizioSelezionata, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(datePickerDataFineSelezionata, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(dataFineJT, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(daysSelectionJL)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxMonday)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxTuesday)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxWednesday)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxThursday)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxFriday)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxSaturday)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxSunday)
                .addContainerGap(61, Short.MAX_VALUE))
        );

        // First component added to the 1x2 grid, so it fills the left cell.
        jPanel3.add(jPanel2);

        filtersJL.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        filtersJL.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        filtersJL.setText("filters");

        codeNameJL.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        codeNameJL.setText("code name");

        // The horizontal group below adds the filter combos with explicit sizes 0, 140 and
        // Short.MAX_VALUE, and GroupLayout uses those values along that axis.
        jComboBoxTypeName.setMaximumSize(new java.awt.Dimension(140, 32767));
        jComboBoxTypeName.setMinimumSize(new java.awt.Dimension(140, 20));
        // Fires when the code type selection changes, so the dependent category and locality
        // models can be given the new type.
        jComboBoxTypeName.addActionListener(new AnalisiRitardiSecondariBulkCalculationPanelClosure2(this));

        filterByCollectionJL.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        filterByCollectionJL.setText("collection");

        jComboBoxCollezione.setMaximumSize(new java.awt.Dimension(140, 32767));
        jComboBoxCollezione.setMinimumSize(new java.awt.Dimension(140, 20));

        filterByCategoryJL.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        filterByCategoryJL.setText("category");

        jComboBoxCategoria.setMaximumSize(new java.awt.Dimension(140, 32767));
        jComboBoxCategoria.setMinimumSize(new java.awt.Dimension(140, 20));

        filterByStationJL.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        filterByStationJL.setText("station");

        // Makes the locality combo open its list in a heavyweight window instead of a lightweight
        // Swing popup.
        jComboBoxLocalita.setLightWeightPopupEnabled(false);
        jComboBoxLocalita.setMaximumSize(new java.awt.Dimension(140, 32767));
        jComboBoxLocalita.setMinimumSize(new java.awt.Dimension(140, 20));

        filterByCorridorJL.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        filterByCorridorJL.setText("corridor");

        filterByCorridorJCB.setMaximumSize(new java.awt.Dimension(140, 32767));
        filterByCorridorJCB.setMinimumSize(new java.awt.Dimension(140, 20));

        jLabelTrainNumbers.setText("t numbers");

        // 20 columns by 5 rows only sets the preferred size; the scroll pane around it handles
        // longer lists.
        jTextAreaNumeriTreno.setColumns(20);
        jTextAreaNumeriTreno.setRows(5);
        jScrollPane1.setViewportView(jTextAreaNumeriTreno);

        // Right panel: the labels form one column, then an 18 px gap, then the combos, with the
        // train-number area spanning the full width below.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(filtersJL)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(codeNameJL)
                                    .addComponent(filterByCollectionJL)
                                    .addComponent(filterByCategoryJL)
                                    .addComponent(filterByStationJL)
                                    .addComponent(filterByCorridorJL))
                                .addGap(18, 18, 18)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(filterByCorridorJCB, 0, 140, Short.MAX_VALUE)
                                    .addComponent(jComboBoxLocalita, 0, 140, Short.MAX_VALUE)
                                    .addComponent(jComboBoxCategoria, 0, 140, Short.MAX_VALUE)
                                    .addComponent(jComboBoxCollezione, 0, 140, Short.MAX_VALUE)
                                    .addComponent(jComboBoxTypeName, 0, 140, Short.MAX_VALUE)))
                            .addComponent(jLabelTrainNumbers))
                        .addGap(7, 7, 7)))
                .addContainerGap())
        );
        // Each label is aligned with its combo on their shared text baseline, and the train-number
        // scroll pane takes any extra height.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(filtersJL)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(codeNameJL, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxTypeName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(filterByCollectionJL)
                    .addComponent(jComboBoxCollezione, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(filterByCategoryJL)
                    .addComponent(jComboBoxCategoria, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(filterByStationJL)
                    .addComponent(jComboBoxLocalita, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(filterByCorridorJL)
                    .addComponent(filterByCorridorJCB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jLabelTrainNumbers)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 131, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Second grid cell, to the right of the dates panel.
        jPanel3.add(jPanel1);

        // The two flexible container gaps around the button centre it horizontally under the grid
        // panel.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(calcolaJB)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(jPanel3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The grid panel takes all spare height, leaving the button at the bottom with its
        // preferred height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(calcolaJB)
                .addContainerGap())
        );
    }

    // STUDY FILTER COMPONENTS
    private javax.swing.JComboBox filterByCorridorJCB;
    /**
     * Labels of the filter section; caricaTesti sets their texts.
     */
    private javax.swing.JLabel filterByCorridorJL;
    private javax.swing.JLabel filterByCategoryJL;
    private javax.swing.JLabel filterByCollectionJL;
    private javax.swing.JLabel filterByStationJL;
    private javax.swing.JLabel codeNameJL;
    private javax.swing.JLabel jLabelTrainNumbers;
    /**
     * Its content is either blank, giving no train filter, or a list resolved to train ids when
     * calculate is pressed.
     */
    private javax.swing.JTextArea jTextAreaNumeriTreno;

    // CALCULATE BUTTON
    private javax.swing.JButton calcolaJB;

    // COMPONENTI PROGETTO STUDIO
    private javax.swing.JCheckBox jComboBoxThursday;
    private javax.swing.JLabel datesSelectionJL;
    private javax.swing.JCheckBox jComboBoxWednesday;
    /**
     * Its date, counted in days from the scenario start, becomes the first day index of the
     * calculation.
     */
    private com.michaelbaranov.microba.calendar.DatePicker datePickerDataInizioSelezionata;
    /**
     * Despite the jComboBox prefix, the seven day fields are JCheckBox instances, read by
     * controllaValiditaDate, giornoSettimanaleValido, getGiorniSettimana and salvaParametri.
     */
    private javax.swing.JCheckBox jComboBoxMonday;
    private javax.swing.JLabel dataInizioJT;
    private javax.swing.JCheckBox jComboBoxSunday;
    private javax.swing.JCheckBox jComboBoxTuesday;
    private javax.swing.JLabel dataFineJT;
    private javax.swing.JCheckBox jComboBoxFriday;
    private javax.swing.JCheckBox jComboBoxSaturday;
    /**
     * Its date gives the last day index, which is included in the calculation.
     */
    private com.michaelbaranov.microba.calendar.DatePicker datePickerDataFineSelezionata;
    private javax.swing.JLabel daysSelectionJL;
    private javax.swing.JLabel filtersJL;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Raw-typed combos; their models are installed in inizializzaElementi, and only the models'
     * selected ids are read afterwards.
     */
    private javax.swing.JComboBox jComboBoxCategoria;
    private javax.swing.JComboBox jComboBoxCollezione;
    private javax.swing.JComboBox jComboBoxLocalita;
    /**
     * Holds tipoCodiceModel; its selected item becomes tipoCodice for the worker.
     */
    private javax.swing.JComboBox<IDatiTipoCodice> jComboBoxTypeName;

    /**
     * Avvia il calcolo dei ritardi secondari con i parametri e i filtri selezionati; i treni possono essere
     * indicati tramite lista di numeri globali.
     *
     * @param evt evento
     */
    final void calcolaJBActionPerformed(java.awt.event.ActionEvent evt) {
        // Validation comes first, so an invalid range or a week with no day checked stops before
        // any parameter is read or any dialog is created.
        if (!controllaValiditaDate()) {
            // An error message is shown and nothing is started; the user can correct the dates and
            // press calculate again.
            Dialogs.showMessageWithType(this, testi.getString("RitardiSecondari.dateNonValide"), testi.getString("RitardiSecondari.erroreDatiInput"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        // Parametri presi dal panel dei parametri
        int soglia = panelParametri.getSoglia();
        // The time values come from the separate parameters panel as plain ints and are handed
        // unchanged to the worker constructor.
        int occupazioneBinario = panelParametri.getOccupazioneBinario();
        int separazioneMassima = panelParametri.getSeparazioneMassima();
        int tempoInversioneMinimo = panelParametri.getTempoInversioneMinimo();
        // This flag also goes unchanged to the worker.
        boolean perGiornata = panelParametri.isPerGiornata();
        // Day index relative to the scenario start: if the scenario starts on the 1st and the
        // picker shows the 4th, daysBetween is expected to give 3.
        Integer giornataSelezionata = getGiornataSelezionata(datePickerDataInizioSelezionata);
        // Index of the last day; with the example above and an end on the 10th it would be 9,
        // giving the range 3..9.
        Integer giornataSelezionataFine = getGiornataSelezionata(datePickerDataFineSelezionata);
        // A new dialog is created on every click so that the worker below can be given a reference
        // to it; the field is overwritten on the next calculation.
        dialogCaricamento = new LoadingDialog(parent, true);

        // Carica i filtri selezionati
        int idCorridoio = corridoioModel.getSelectedId();
        // Each filter id comes from its model, including the id of the "none" entry those models
        // were created with.
        int idCategoria = categoriaModel.getSelectedId();
        int idCollezione = collezioneModel.getSelectedId();
        int idLocalita = localitaModel.getSelectedId();
        // Null when the area is blank or whitespace, meaning no train filter; otherwise the
        // collection of ids the trains manager found for the typed numbers.
        Collection idTreni = (jTextAreaNumeriTreno.getText().trim().length() == 0 ? null : io.getGestoreTreni().getIDTrenoDaNumeroGlobMultiplo(jTextAreaNumeriTreno.getText()));
        // A non-null but empty collection means numbers were typed but none matched a train; the
        // calculation aborts here instead of starting with an empty train list.
        if (idTreni != null && idTreni.isEmpty()) {
            Dialogs.showMessageWithType(this, testi.getString("RitardiSecondari.trenoRicercatoNonEsiste"), testi.getString("RitardiSecondari.erroreDatiInput"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        // Weekdays are passed as a filter in addition to being applied to the day indexes in
        // getInsiemeGiornate.
        Set<DayOfWeek> giorniSettimana = getGiorniSettimana();

        // SeparationTimes is built first because the graph and the HeadwayCalculator are derived
        // from it; all these objects are rebuilt on every click from the current io and trenoBase.
        SeparationTimes separationTimes = new SeparationTimes(io, trenoBase);
        RailGraph railGraph = separationTimes.getGraph();
        HeadwayCalculator headwayCalculator = new HeadwayCalculator(io, trenoBase, separationTimes);
        // The engine receives the same separation times, graph and headway calculator instances so
        // that they share one view of the network.
        RitardiSecondariEngine engine = new RitardiSecondariEngine(trenoBase, io, separationTimes, railGraph, headwayCalculator);
        // Read at click time and stored in the field as well as handed to the worker.
        tipoCodice = tipoCodiceModel.getSelectedItem();
        // The day set passed here already has the unchecked weekdays removed and contains the
        // indexes from start to end inclusive.
        ThreadCalcoloRitardi ritardi = new ThreadCalcoloRitardi(engine, null, trenoBase, io, tipoCodice, soglia, occupazioneBinario,
                                                                separazioneMassima, getInsiemeGiornate(giornataSelezionata, giornataSelezionataFine),
                                                                tempoInversioneMinimo, perGiornata, dialogCaricamento, testi);
        // Filters are set on the worker before execute, so they are in place when the background
        // work begins.
        ritardi.impostaFiltri(idCorridoio, idCategoria, idCollezione, idLocalita, idTreni, giorniSettimana);
        ritardi.impostaRisultatiDaVisualizzare(false, false, false);
        // The worker is started before the dialog is made visible; it already holds the dialog
        // reference from its constructor.
        ritardi.execute();

        if (dialogCaricamento != null) {
            dialogCaricamento.setVisible(true);
        }
    }

    /**
     * Ottiene l'insieme di giornate corrette tra initDay e endDay.
     *
     * @param initDay   giornata inizio
     * @param endDay    giornata fine
     * @return          insieme di giornate corrette
     */
    private Set<Integer> getInsiemeGiornate(Integer initDay, Integer endDay) {
        // Walks every offset from initDay to endDay inclusive and keeps those whose weekday, as
        // returned by DateUtils2.weekdayAfter from the scenario start, is checked. If weekdayAfter
        // gives 5 and 6 for days 5 and 6 and only Saturday and Sunday are checked, range 0..6
        // yields {5, 6}. An initDay greater than endDay gives an empty set, and the Integer
        // arguments are unboxed, so null would throw.
        Set<Integer> daysSet = new HashSet<>();

        // Aggiunge i giorni sequenzialmente utilizzando DateUtils2.weekdayAfter
        for (int day = initDay; day <= endDay; day++) {
            // Se, tra tutti i giorni, il giorno settimanale considerato è uno di quelli che sono presenti tra tutti quelli selezionati
            if (giornoSettimanaleValido(DateUtils2.weekdayAfter(trenoBase.scenario.dataInizio, day))) {
                daysSet.add(day);
            }
        }
        // A HashSet, so the indexes have no defined iteration order; the worker receives it
        // unsorted.
        return daysSet;
    }

    /**
     * Controlla che il giorno passato come parametro sia stato selezionato.
     *
     * @param weekDay   giorno settimanale da controllare (0 = lunedì)
     * @return          true se il giorno è selezionato, false altrimenti
     */
    private boolean giornoSettimanaleValido(int weekDay) {
        // Numbering starts at 0 for Monday and ends at 6 for Sunday; this must match what
        // DateUtils2.weekdayAfter returns, or the wrong days are kept.
        switch (weekDay) {
            case 0: return jComboBoxMonday.isSelected();
            case 1: return jComboBoxTuesday.isSelected();
            case 2: return jComboBoxWednesday.isSelected();
            case 3: return jComboBoxThursday.isSelected();
            case 4: return jComboBoxFriday.isSelected();
            case 5: return jComboBoxSaturday.isSelected();
            case 6: return jComboBoxSunday.isSelected();
        }
        // Any value outside 0..6 counts as not selected, so that day index is dropped.
        return false;
    }

    /**
     * Ritorna l'insieme dei giorni della settimana selezionati.
     *
     * @return insieme dei giorni della settimana
     */
    private Set<DayOfWeek> getGiorniSettimana() {
        // Reads the same seven checkboxes as giornoSettimanaleValido, but as java.time DayOfWeek
        // values for the worker's filter.
        Set<DayOfWeek> giorniSelezionati = new HashSet<>();
        if (jComboBoxMonday.isSelected())
            giorniSelezionati.add(DayOfWeek.MONDAY);
        if (jComboBoxTuesday.isSelected())
            giorniSelezionati.add(DayOfWeek.TUESDAY);
        if (jComboBoxWednesday.isSelected())
            giorniSelezionati.add(DayOfWeek.WEDNESDAY);
        if (jComboBoxThursday.isSelected())
            giorniSelezionati.add(DayOfWeek.THURSDAY);
        if (jComboBoxFriday.isSelected())
            giorniSelezionati.add(DayOfWeek.FRIDAY);
        if (jComboBoxSaturday.isSelected())
            giorniSelezionati.add(DayOfWeek.SATURDAY);
        if (jComboBoxSunday.isSelected())
            giorniSelezionati.add(DayOfWeek.SUNDAY);
        // Empty only if no box is checked, which controllaValiditaDate rejects before this is
        // called.
        return giorniSelezionati;
    }

    /**
     * Inizializza la parte relativa ai filtri.
     */
    private void inizializzaElementi() {
        // Each day defaults to checked when the scenario has no stored value; the cast expects the
        // Boolean that salvaParametri writes, so another type under these keys would throw.
        jComboBoxMonday.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").getOrDefault("Monday", true));
        jComboBoxTuesday.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").getOrDefault("Tuesday", true));
        jComboBoxWednesday.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").getOrDefault("Wednesday", true));
        jComboBoxThursday.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").getOrDefault("Thursday", true));
        jComboBoxFriday.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").getOrDefault("Friday", true));
        jComboBoxSaturday.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").getOrDefault("Saturday", true));
        jComboBoxSunday.setSelected((Boolean) trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").getOrDefault("Sunday", true));

        // TipoCodice
        tipoCodiceModel = new TipoCodiceComboBox(io.getClassificazioni().getTipiCodice());
        // Selecting on this model can fire the type combo's listener before the category and
        // locality models exist, which is why jComboBoxTypeNameActionPerformed checks them for
        // null.
        jComboBoxTypeName.setModel(tipoCodiceModel);
        // The stored id is the int from tipoCodiceModel.getSelectedId that salvaParametri boxed
        // into an Integer; without one the first entry is chosen.
        if (trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").containsKey("idTipoCodice")) {
            tipoCodiceModel.selectById(((Integer) trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").get("idTipoCodice")).intValue());
        } else {
            tipoCodiceModel.selectFirst();
        }

        // Collezione
        collezioneModel = CollezioneComboBoxModel.createWithNoSelection(io.getGestoreCollezioni().getCollezioni().values(), testi.getString("AnalisiRitardiSecondari.nessuno"));
        // The model has an extra "none" entry labelled with the bundle text, so the user can leave
        // this filter unset.
        jComboBoxCollezione.setModel(collezioneModel);
        // Restores the collection id written by salvaParametri, otherwise selects the first entry.
        if (trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").containsKey("idCollezione")) {
            collezioneModel.selectById(((Integer) trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").get("idCollezione")).intValue());
        } else {
            collezioneModel.selectFirst();
        }

        // Categoria
        categoriaModel = GenericDatoComboBox.createWithNoSelection(io.getClassificazioni().getCategorieTreno().getElenco(), testi.getString("AnalisiRitardiSecondari.nessuno"));
        // Must come after the type model is built and selected, because it reads that selection;
        // the category model is then kept in step by jComboBoxTypeNameActionPerformed.
        categoriaModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
        jComboBoxCategoria.setModel(categoriaModel);
        // The previous category id is restored only after the code type has been set on the model.
        if (trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").containsKey("idCategoria")) {
            categoriaModel.selectById(((Integer) trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").get("idCategoria")).intValue());
        } else {
            categoriaModel.selectFirst();
        }

        // Località
        localitaModel = LocalitaComboBox.createWithNoSelection(io.getRete().getLocalita().values(), testi.getString("AnalisiRitardiSecondari.nessuno"));
        // Same dependency as the category model: the locality model gets the current code type
        // before it is attached and before a stored id is restored.
        localitaModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
        jComboBoxLocalita.setModel(localitaModel);
        if (trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").containsKey("idLocalita")) {
            localitaModel.selectById(((Integer) trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").get("idLocalita")).intValue());
        } else {
            localitaModel.selectFirst();
        }

        // Corridoio
        corridoioModel = CorridoioComboBoxModel.createWithNoSelection(io.getRete().getCorridoi().values(), testi.getString("AnalisiRitardiSecondari.nessuno"));
        // Built from the network's corridors, with the same "none" entry and restore-or-first rule
        // as the other filters.
        filterByCorridorJCB.setModel(corridoioModel);
        if (trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").containsKey("idCorridoio")) {
            corridoioModel.selectById(((Integer) trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").get("idCorridoio")).intValue());
        } else {
            corridoioModel.selectFirst();
        }
    }

    /**
     * Ritorna la giornata selezionata dal DatePicker, contata dalla data di inizio dello scenario.
     *
     * @return giornata
     */
    private Integer getGiornataSelezionata(DatePicker date) {
        // Counts days from the scenario start to the picked date; a picker showing the scenario
        // start gives 0.
        return DateUtils2.daysBetween(trenoBase.scenario.dataInizio, date.getDate());
    }

    /**
     * Keeps the category and locality models in step with the chosen code type.
     */
    final void jComboBoxTypeNameActionPerformed(java.awt.event.ActionEvent evt) {
        // Both models are null while inizializzaElementi is still building them, and this listener
        // can fire in that window, so the update is skipped until both exist.
        if (categoriaModel != null && localitaModel != null) {
            categoriaModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
            localitaModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
        }
    }

    // Salva le selezioni correnti nei dati dello scenario
    void salvaParametri() {
        // Keys and value types here must match what initialize and inizializzaElementi read back:
        // Boolean for days, Date for the two dates, Integer for the ids.
        trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").put("Monday", jComboBoxMonday.isSelected());
        trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").put("Tuesday", jComboBoxTuesday.isSelected());
        trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").put("Wednesday", jComboBoxWednesday.isSelected());
        trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").put("Thursday", jComboBoxThursday.isSelected());
        trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").put("Friday", jComboBoxFriday.isSelected());
        trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").put("Saturday", jComboBoxSaturday.isSelected());
        trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").put("Sunday", jComboBoxSunday.isSelected());
        // Stored as shown; if the scenario range later changes so that this date is refused,
        // definisciDatePicker falls back to the scenario start.
        trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").put("DataInizio", datePickerDataInizioSelezionata.getDate());
        trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").put("DataFine", datePickerDataFineSelezionata.getDate());
        // Stores the int id of each selection, boxed to Integer, which the restore code casts back
        // with intValue.
        trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").put("idTipoCodice", tipoCodiceModel.getSelectedId());
        trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").put("idCollezione", collezioneModel.getSelectedId());
        trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").put("idCategoria", categoriaModel.getSelectedId());
        trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").put("idLocalita", localitaModel.getSelectedId());
        trenoBase.getScenarioData("AnalisiRitardiSecondariBulkCalculationPanel").put("idCorridoio", corridoioModel.getSelectedId());
    }

    /**
     * Replaces the train-number area's text; the new list is parsed at the next calculation, and
     * an empty string removes the train filter.
     */
    void setTrainsList(String numeriTreno) {
        jTextAreaNumeriTreno.setText(numeriTreno);
    }
}
