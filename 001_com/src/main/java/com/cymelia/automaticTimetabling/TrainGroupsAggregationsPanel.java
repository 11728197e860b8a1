/*
 * Swing panel that lists train-group aggregations on the left and, on the right, edits the
 * selected one: its name, train groups, priority, optional stop stations, flexible tracks, minimum
 * margin, departure and arrival time deltas, and maximum running and stop times. After
 * construction, initialize must run before any entry is selected or added, because it creates the
 * flexible-tracks table model, stores the resources used to translate priorities, and stores the
 * parent frame that supplies defaults for new aggregations. setTipoCodiceEAggregations fills the
 * list. Selecting an entry makes updateAggregationDetail point selectedAggregation at it and copy
 * its values into the widgets, and each widget handler then writes its value straight back into
 * that object. getAggregations returns the edited objects, and the package methods at the end let
 * the owner push new train-group or station text, a new station code type or a refreshed station
 * list into the panel.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.stato.AutoComboBox;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.table.TableRowSorter;

/**
 * Questa classe implementa un pannello per visualizzare e modificare i valori 
 * caratteristici degli aggregati di gruppi di treni.
 * 
 */
public class TrainGroupsAggregationsPanel extends javax.swing.JPanel {

    // variabili  
    private AutoTTFrame parentFrame;
    /**
     * Timetable data access, used to turn station text into stations in aggiornaTipoCodice and
     * passed to the flexible-tracks model. It stays null until initialize runs, and
     * aggiornaTipoCodice returns early in that case.
     */
    private InterfacciaOrario dataAccess;
    /**
     * Station code type the station text is currently written in. aggiornaTipoCodice reads the old
     * value from here before replacing it, so this field must always match the format of the text
     * in the optional-stops area.
     */
    private IDatiTipoCodice tipoCodice = null;
    /**
     * Backing model of the aggregations list. It is a raw type, so elements are cast to
     * TrainGroupsAggregation when read. The elements are the same objects the handlers edit, and
     * getAggregations returns them in list order.
     */
    private DefaultListModel aggregationsModel = new DefaultListModel();
    /**
     * Aggregation whose values the detail widgets show and write to. It is null while the list has
     * no selection, so every handler checks it before writing. Only updateAggregationDetail and
     * its clearing branch change this field.
     */
    private TrainGroupsAggregation selectedAggregation = null;
    /**
     * Reverse lookup from the translated priority text in the combo box to the priority value,
     * filled once in initialize. If two priorities had the same translation, the later one in
     * values() order would overwrite the earlier entry.
     */
    private Map<String, AutoTTTrainGroupPriority> mapPriorityTranslations = new HashMap<>();

    /**
     * Language resources, null until initialize. updateAggregationDetail needs them to turn the
     * selected aggregation's priority into the combo text.
     */
    private java.util.ResourceBundle testi = null;
    /**
     * Model of the flexible-tracks table, created in initialize. updateAggregationDetail and
     * aggiornaListaStazioni both call it, so neither can run before initialize.
     */
    private FlexibleTracksTableModel flexibleTracksTableModel;

    /**
     * Costruttore predefinito.
     */
    public TrainGroupsAggregationsPanel() {
        // Builds the widgets with placeholder texts and registers their listeners. initialize
        // later replaces the texts with translated ones.
        initComponents();
        // The detail area stays hidden until updateAggregationDetail finds a valid selection, so
        // no widget can be edited without an aggregation behind it.
        jPanelAggregationDetail.setVisible(false);
    }

    /**
     * Inizializza il pannello.
     * 
     * @param parentFrame       form padre
     * @param dataAccess        accesso ai dati dell'orario
     * @param tipoCodice        tipo di codice utilizzato per la visualizzazione
     *                          delle stazioni
     * @param testi             risorse del linguaggio selezionato
     * @param defaultPriority   priorità di default per i gruppi di treni
     */
    public void initialize(AutoTTFrame parentFrame, InterfacciaOrario dataAccess,
            IDatiTipoCodice tipoCodice, ResourceBundle testi,
            AutoTTTrainGroupPriority defaultPriority) {
        // The collaborators are stored first, because the table model built next and the later
        // handlers read these fields.
        this.parentFrame = parentFrame;
        this.dataAccess = dataAccess;
        this.tipoCodice = tipoCodice;
        this.testi = testi;
        // configura la tabella delle tracce passanti flessibili
        AutoComboCellEditor cellEditor =
                new AutoComboCellEditor(new AutoComboBox(new ArrayList<>()));
        // One editor instance is given both to the model and, below, to column 0, so the model and
        // that table column work on the same combo box.
        flexibleTracksTableModel =
                new FlexibleTracksTableModel(dataAccess, testi, tipoCodice, cellEditor);
        jTableRelaxationStations.setModel(flexibleTracksTableModel);
        // Only column 0 uses the shared combo editor. Any other columns keep the table's default
        // editors.
        jTableRelaxationStations.getColumnModel().getColumn(0).setCellEditor(cellEditor);
        // The row sorter lets the user reorder rows by clicking a header, so a view row index may
        // then differ from the model row index.
        TableRowSorter sorter = new TableRowSorter(flexibleTracksTableModel);
        jTableRelaxationStations.setRowSorter(sorter);
        // imposta le scritte
        jLabelName.setText(testi.getString("TrainGroupsAggregationsPanel.name"));
        jLabelPriority.setText(testi.getString("TrainGroupsAggregationsPanel.priority"));
        // Each priority adds its translated text to the combo box and to the reverse map, in
        // values() order, so combo items and map keys come from the same strings. Adding the first
        // item selects it and fires the combo's action listener, which does nothing here because
        // no aggregation is selected yet.
        for (AutoTTTrainGroupPriority priority : AutoTTTrainGroupPriority.values()) {
            String translation =
                    testi.getString(AutoTTTrainGroupPriority.getTranslationKey(priority));
            mapPriorityTranslations.put(translation, priority);
            jComboBoxPriority.addItem(translation);
        }
        // Preselects the default priority by its translated text. setSelectedItem fires the action
        // listener, again with no aggregation to write to.
        jComboBoxPriority.setSelectedItem(testi.getString(
                AutoTTTrainGroupPriority.getTranslationKey(defaultPriority)));
        jLabelAggregations.setText(testi.getString("TrainGroupsAggregationsPanel.aggregations"));
        jLabelTrainGroups.setText(testi.getString("TrainGroupsAggregationsPanel.gruppiTreno"));
        jLabelDeltaTimes.setText(testi.getString("TrainGroupsAggregationsPanel.delta"));
        jRadioButtonMinPctMargin.setText(testi.getString("TrainGroupsAggregationsPanel.minimoMarginePercentuale"));
        jRadioButtonRMFromTimetable.setText(testi.getString("TrainGroupsAggregationsPanel.margineDaOrario"));
        jLabelDepartureDelta.setText(testi.getString("TrainGroupsAggregationsPanel.partenza"));
        jLabelDepartureBefore.setText(testi.getString("TrainGroupsAggregationsPanel.prima"));
        jLabelDepartureAfter.setText(testi.getString("TrainGroupsAggregationsPanel.dopo"));
        jRadioButtonDepartureSeconds.setText(testi.getString("TrainGroupsAggregationsPanel.secondi"));
        jRadioButtonDeparturePercentage.setText(testi.getString("TrainGroupsAggregationsPanel.percentuale"));
        jLabelArrivalDelta.setText(testi.getString("TrainGroupsAggregationsPanel.arrivo"));
        jLabelArrivalBefore.setText(testi.getString("TrainGroupsAggregationsPanel.prima"));
        jLabelArrivalAfter.setText(testi.getString("TrainGroupsAggregationsPanel.dopo"));
        jRadioButtonArrivalSeconds.setText(testi.getString("TrainGroupsAggregationsPanel.secondi"));
        jRadioButtonArrivalPercentage.setText(testi.getString("TrainGroupsAggregationsPanel.percentuale"));
        jLabelMaximumRunningTime.setText(testi.getString("TrainGroupsAggregationsPanel.tdpMax"));
        jLabelMaximumStopTime.setText(testi.getString("TrainGroupsAggregationsPanel.tdsMax"));
        // imposta la domanda
        jLabelQuestionMark.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/cymelia/fondamentali/grafica/questionmark.png")));
        jLabelQuestionMark.setToolTipText(testi.getString("TrainGroupsAggregationsPanel.aggregationsTooltip"));
        jLabelQuestionMark.setText("");
        jLabelOptionalStopStations.setText(testi.getString("TrainGroupsAggregationsPanel.optionalStops"));
        jLabelOptionalStopStationsQuestionMark.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/cymelia/fondamentali/grafica/questionmark.png")));
        jLabelOptionalStopStationsQuestionMark.setToolTipText(testi.getString("TrainGroupsAggregationsPanel.optionalStopStationsTooltip"));
        jLabelOptionalStopStationsQuestionMark.setText("");
        jLabelPeriodicTimetableRelaxationStations.setText(testi.getString("TrainGroupsAggregationsPanel.periodicTimetableRelaxationStations"));
        jLabelPeriodicTimetableRelaxationStationsQuestionMark.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/cymelia/fondamentali/grafica/questionmark.png")));
        jLabelPeriodicTimetableRelaxationStationsQuestionMark.setToolTipText(testi.getString("TrainGroupsAggregationsPanel.periodicTimetableRelaxationStationsTooltip"));
        jLabelPeriodicTimetableRelaxationStationsQuestionMark.setText("");
    }

    /**
     * Restituisce la lista di aggregazioni di gruppi di treni visualizzati nel
     * pannello.
     * 
     * @return  lista di aggregazioni definite nel pannello
     */
    public List<TrainGroupsAggregation> getAggregations() {
        // Builds a new list on each call, in list order. The panel's own model is not exposed, but
        // the aggregation objects inside are the ones the panel edits, so later edits in the panel
        // show through. An empty model gives an empty list.
        List<TrainGroupsAggregation> aggregations = new ArrayList<>();
        for (int i = 0; i < aggregationsModel.getSize(); i++) {
            aggregations.add((TrainGroupsAggregation) aggregationsModel
                    .getElementAt(i));
        }
        return aggregations;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout code. Each listener object receives this panel, and the handler methods
        // further down move values between the widgets and selectedAggregation.
        buttonGroupDepartureDelta = new javax.swing.ButtonGroup();
        buttonGroupArrivalDelta = new javax.swing.ButtonGroup();
        buttonGroupMargins = new javax.swing.ButtonGroup();
        jLabelAggregations = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        // The list shows TrainGroupsAggregation objects directly, so each entry's text comes from
        // that object's string form.
        jListAggregations = new javax.swing.JList<TrainGroupsAggregation>();
        jButtonAddAggregation = new javax.swing.JButton();
        jButtonRemoveAggregation = new javax.swing.JButton();
        jPanelAggregationDetail = new javax.swing.JPanel();
        jPanelDepartureDelta = new javax.swing.JPanel();
        jLabelDepartureDelta = new javax.swing.JLabel();
        jLabelDepartureBefore = new javax.swing.JLabel();
        jLabelDepartureAfter = new javax.swing.JLabel();
        jRadioButtonDepartureSeconds = new javax.swing.JRadioButton();
        jSpinnerDepartureBeforeSeconds = new javax.swing.JSpinner();
        jSpinnerDepartureAfterSeconds = new javax.swing.JSpinner();
        jRadioButtonDeparturePercentage = new javax.swing.JRadioButton();
        jSpinnerDepartureBeforePercentage = new javax.swing.JSpinner();
        jSpinnerDepartureAfterPercentage = new javax.swing.JSpinner();
        jLabelDeltaTimes = new javax.swing.JLabel();
        jLabelTrainGroups = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextAreaTrainGroups = new javax.swing.JTextArea();
        jPanelArrivalDelta = new javax.swing.JPanel();
        jLabelArrivalDelta = new javax.swing.JLabel();
        jLabelArrivalBefore = new javax.swing.JLabel();
        jLabelArrivalAfter = new javax.swing.JLabel();
        jRadioButtonArrivalSeconds = new javax.swing.JRadioButton();
        jSpinnerArrivalBeforeSeconds = new javax.swing.JSpinner();
        jSpinnerArrivalAfterSeconds = new javax.swing.JSpinner();
        jRadioButtonArrivalPercentage = new javax.swing.JRadioButton();
        jSpinnerArrivalBeforePercentage = new javax.swing.JSpinner();
        jSpinnerArrivalAfterPercentage = new javax.swing.JSpinner();
        jLabelMaximumRunningTime = new javax.swing.JLabel();
        jSpinnerMaxRunningTime = new javax.swing.JSpinner();
        jLabelPriority = new javax.swing.JLabel();
        jComboBoxPriority = new javax.swing.JComboBox<String>();
        jLabelMaximumStopTime = new javax.swing.JLabel();
        jSpinnerMaxStopTime = new javax.swing.JSpinner();
        jSpinnerMinPctMargin = new javax.swing.JSpinner();
        jLabelName = new javax.swing.JLabel();
        jTextFieldName = new javax.swing.JTextField();
        jPanelStationLists = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTextAreaOptionalStopStations = new javax.swing.JTextArea();
        jScrollPane5 = new javax.swing.JScrollPane();
        jTableRelaxationStations = new javax.swing.JTable();
        jPanelStationsLabels = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jLabelOptionalStopStationsQuestionMark = new javax.swing.JLabel();
        jLabelOptionalStopStations = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jLabelPeriodicTimetableRelaxationStations = new javax.swing.JLabel();
        jLabelPeriodicTimetableRelaxationStationsQuestionMark = new javax.swing.JLabel();
        jRadioButtonMinPctMargin = new javax.swing.JRadioButton();
        jRadioButtonRMFromTimetable = new javax.swing.JRadioButton();
        jLabelQuestionMark = new javax.swing.JLabel();

        jLabelAggregations.setText("aggr");

        // The list is bound to aggregationsModel, so adding, removing or clearing there updates
        // the list at once.
        jListAggregations.setModel(aggregationsModel);
        jListAggregations.addListSelectionListener(new TrainGroupsAggregationsPanelClosure(this));
        jScrollPane1.setViewportView(jListAggregations);

        jButtonAddAggregation.setText("+");
        jButtonAddAggregation.addActionListener(new TrainGroupsAggregationsPanelClosure2(this));

        jButtonRemoveAggregation.setText("-");
        jButtonRemoveAggregation.addActionListener(new TrainGroupsAggregationsPanelClosure3(this));

        // Three rows of three cells: the title with the before and after headings, then the
        // seconds radio with its two spinners, then the percentage radio with its two spinners.
        jPanelDepartureDelta.setLayout(new java.awt.GridLayout(3, 3, 5, 5));

        jLabelDepartureDelta.setText("dep");
        jPanelDepartureDelta.add(jLabelDepartureDelta);

        jLabelDepartureBefore.setText("bef");
        jPanelDepartureDelta.add(jLabelDepartureBefore);

        jLabelDepartureAfter.setText("aft");
        jPanelDepartureDelta.add(jLabelDepartureAfter);

        // The button group keeps seconds and percentage mutually exclusive for the departure
        // delta.
        buttonGroupDepartureDelta.add(jRadioButtonDepartureSeconds);
        jRadioButtonDepartureSeconds.setText("sec");
        jRadioButtonDepartureSeconds.addActionListener(new TrainGroupsAggregationsPanelClosure4(this));
        jPanelDepartureDelta.add(jRadioButtonDepartureSeconds);

        // The seconds spinners hold Integer values from 0 upward in steps of 1, with no maximum.
        // Their handlers cast getValue to Integer, so the model type and the casts must change
        // together or the handlers throw ClassCastException.
        jSpinnerDepartureBeforeSeconds.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));
        jSpinnerDepartureBeforeSeconds.addChangeListener(new TrainGroupsAggregationsPanelClosure5(this));
        jPanelDepartureDelta.add(jSpinnerDepartureBeforeSeconds);

        jSpinnerDepartureAfterSeconds.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));
        jSpinnerDepartureAfterSeconds.addChangeListener(new TrainGroupsAggregationsPanelClosure6(this));
        jPanelDepartureDelta.add(jSpinnerDepartureAfterSeconds);

        buttonGroupDepartureDelta.add(jRadioButtonDeparturePercentage);
        jRadioButtonDeparturePercentage.setText("pct");
        jRadioButtonDeparturePercentage.addActionListener(new TrainGroupsAggregationsPanelClosure7(this));
        jPanelDepartureDelta.add(jRadioButtonDeparturePercentage);

        // The percentage spinners use Float values with a minimum of 0, a step of 1 and no
        // maximum, matching the Float casts in their handlers.
        jSpinnerDepartureBeforePercentage.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0), Float.valueOf(0), null, Float.valueOf(1)));
        jSpinnerDepartureBeforePercentage.addChangeListener(new TrainGroupsAggregationsPanelClosure8(this));
        jPanelDepartureDelta.add(jSpinnerDepartureBeforePercentage);

        jSpinnerDepartureAfterPercentage.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0), Float.valueOf(0), null, Float.valueOf(1)));
        jSpinnerDepartureAfterPercentage.addChangeListener(new TrainGroupsAggregationsPanelClosure9(this));
        jPanelDepartureDelta.add(jSpinnerDepartureAfterPercentage);

        jLabelDeltaTimes.setText("dlta");

        jLabelTrainGroups.setText("t groups");

        // Twenty columns by five rows is only the preferred size; the scroll pane and the layout
        // decide the shown size.
        jTextAreaTrainGroups.setColumns(20);
        jTextAreaTrainGroups.setRows(5);
        // Key-released listener: the train-group text is copied into the selected aggregation
        // after each key.
        jTextAreaTrainGroups.addKeyListener(new TrainGroupsAggregationsPanelClosure10(this));
        jScrollPane2.setViewportView(jTextAreaTrainGroups);

        // Same three-by-three arrangement as the departure panel, used for the arrival deltas.
        jPanelArrivalDelta.setLayout(new java.awt.GridLayout(3, 3, 5, 5));

        jLabelArrivalDelta.setText("arr");
        jPanelArrivalDelta.add(jLabelArrivalDelta);

        jLabelArrivalBefore.setText("bef");
        jPanelArrivalDelta.add(jLabelArrivalBefore);

        jLabelArrivalAfter.setText("aft");
        jPanelArrivalDelta.add(jLabelArrivalAfter);

        buttonGroupArrivalDelta.add(jRadioButtonArrivalSeconds);
        // Arrival starts in seconds mode. updateAggregationDetail overwrites this once an
        // aggregation is selected.
        jRadioButtonArrivalSeconds.setSelected(true);
        jRadioButtonArrivalSeconds.setText("sec");
        jRadioButtonArrivalSeconds.addActionListener(new TrainGroupsAggregationsPanelClosure11(this));
        jPanelArrivalDelta.add(jRadioButtonArrivalSeconds);

        jSpinnerArrivalBeforeSeconds.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));
        jSpinnerArrivalBeforeSeconds.addChangeListener(new TrainGroupsAggregationsPanelClosure12(this));
        jPanelArrivalDelta.add(jSpinnerArrivalBeforeSeconds);

        jSpinnerArrivalAfterSeconds.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));
        jSpinnerArrivalAfterSeconds.addChangeListener(new TrainGroupsAggregationsPanelClosure13(this));
        jPanelArrivalDelta.add(jSpinnerArrivalAfterSeconds);

        buttonGroupArrivalDelta.add(jRadioButtonArrivalPercentage);
        jRadioButtonArrivalPercentage.setText("pct");
        jRadioButtonArrivalPercentage.addActionListener(new TrainGroupsAggregationsPanelClosure14(this));
        jPanelArrivalDelta.add(jRadioButtonArrivalPercentage);

        jSpinnerArrivalBeforePercentage.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0), Float.valueOf(0), null, Float.valueOf(1)));
        jSpinnerArrivalBeforePercentage.addChangeListener(new TrainGroupsAggregationsPanelClosure15(this));
        jPanelArrivalDelta.add(jSpinnerArrivalBeforePercentage);

        jSpinnerArrivalAfterPercentage.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0), Float.valueOf(0), null, Float.valueOf(1)));
        jSpinnerArrivalAfterPercentage.addChangeListener(new TrainGroupsAggregationsPanelClosure16(this));
        jPanelArrivalDelta.add(jSpinnerArrivalAfterPercentage);

        jLabelMaximumRunningTime.setText("maxrt");

        // Maximum running time is a Float percentage starting at 50, read with a Float cast in its
        // handler.
        jSpinnerMaxRunningTime.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(50), Float.valueOf(0), null, Float.valueOf(1)));
        jSpinnerMaxRunningTime.addChangeListener(new TrainGroupsAggregationsPanelClosure17(this));

        jLabelPriority.setText("prty");

        jComboBoxPriority.addActionListener(new TrainGroupsAggregationsPanelClosure18(this));

        jLabelMaximumStopTime.setText("maxst");

        // Maximum stop time is an Integer starting at 600, read with an Integer cast in its
        // handler.
        jSpinnerMaxStopTime.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(600), Integer.valueOf(0), null, Integer.valueOf(1)));
        jSpinnerMaxStopTime.addChangeListener(new TrainGroupsAggregationsPanelClosure19(this));

        // No model is set here, so the spinner keeps JSpinner's default integer number model.
        // aggiornaMarginePercentuale relies on this with its Integer cast.
        jSpinnerMinPctMargin.addChangeListener(new TrainGroupsAggregationsPanelClosure20(this));

        jLabelName.setText("nm");

        // The name is written to the aggregation when the field loses focus, not on each key.
        jTextFieldName.addFocusListener(new TrainGroupsAggregationsPanelClosure21(this));

        // One row, two columns: optional stop text on the left and the flexible-tracks table on
        // the right. The labels panel below uses the same grid, so each heading sits over its
        // column.
        jPanelStationLists.setLayout(new java.awt.GridLayout(1, 2, 5, 0));

        jTextAreaOptionalStopStations.setColumns(20);
        jTextAreaOptionalStopStations.setRows(5);
        // Like the train-group area, the optional stop text is copied into the aggregation on each
        // key release.
        jTextAreaOptionalStopStations.addKeyListener(new TrainGroupsAggregationsPanelClosure22(this));
        jScrollPane3.setViewportView(jTextAreaOptionalStopStations);

        jPanelStationLists.add(jScrollPane3);

        // Empty placeholder model. initialize replaces it with the flexible-tracks model.
        jTableRelaxationStations.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        jScrollPane5.setViewportView(jTableRelaxationStations);

        jPanelStationLists.add(jScrollPane5);

        jPanelStationsLabels.setLayout(new java.awt.GridLayout(1, 2, 5, 0));

        jLabelOptionalStopStationsQuestionMark.setText("?");

        jLabelOptionalStopStations.setText("opt stp");

        // Each heading panel puts its label and question mark on one baseline, with an 18-pixel
        // gap between them.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jLabelOptionalStopStations)
                .addGap(18, 18, 18)
                .addComponent(jLabelOptionalStopStationsQuestionMark)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelOptionalStopStations)
                    .addComponent(jLabelOptionalStopStationsQuestionMark))
                .addGap(0, 0, 0))
        );

        jPanelStationsLabels.add(jPanel1);

        jLabelPeriodicTimetableRelaxationStations.setText("rlx stat");

        jLabelPeriodicTimetableRelaxationStationsQuestionMark.setText("?");

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jLabelPeriodicTimetableRelaxationStations)
                .addGap(18, 18, 18)
                .addComponent(jLabelPeriodicTimetableRelaxationStationsQuestionMark)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPeriodicTimetableRelaxationStationsQuestionMark)
                    .addComponent(jLabelPeriodicTimetableRelaxationStations))
                .addGap(0, 0, 0))
        );

        jPanelStationsLabels.add(jPanel2);

        // The margin button group makes the percentage margin and the timetable margin exclusive.
        // The percentage margin starts selected.
        buttonGroupMargins.add(jRadioButtonMinPctMargin);
        jRadioButtonMinPctMargin.setSelected(true);
        jRadioButtonMinPctMargin.setText("min pct marg");
        jRadioButtonMinPctMargin.addActionListener(new TrainGroupsAggregationsPanelClosure23(this));

        buttonGroupMargins.add(jRadioButtonRMFromTimetable);
        jRadioButtonRMFromTimetable.setText("rm from TT");
        jRadioButtonRMFromTimetable.addActionListener(new TrainGroupsAggregationsPanelClosure24(this));

        // Detail layout from top to bottom: name, train groups with priority, optional stops and
        // flexible tracks, margin choice, departure and arrival deltas, then maximum running and
        // stop times.
        javax.swing.GroupLayout jPanelAggregationDetailLayout = new javax.swing.GroupLayout(jPanelAggregationDetail);
        jPanelAggregationDetail.setLayout(jPanelAggregationDetailLayout);
        jPanelAggregationDetailLayout.setHorizontalGroup(
            jPanelAggregationDetailLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane2)
            .addGroup(jPanelAggregationDetailLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelAggregationDetailLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelDepartureDelta, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelArrivalDelta, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
            .addGroup(jPanelAggregationDetailLayout.createSequentialGroup()
                .addComponent(jLabelName)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jTextFieldName))
            .addComponent(jPanelStationLists, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelStationsLabels, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanelAggregationDetailLayout.createSequentialGroup()
                .addGroup(jPanelAggregationDetailLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelDeltaTimes)
                    .addGroup(jPanelAggregationDetailLayout.createSequentialGroup()
                        .addComponent(jLabelTrainGroups)
                        .addGap(185, 185, 185)
                        .addComponent(jLabelPriority)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxPriority, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanelAggregationDetailLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabelMaximumRunningTime)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jSpinnerMaxRunningTime, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabelMaximumStopTime)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jSpinnerMaxStopTime, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanelAggregationDetailLayout.createSequentialGroup()
                        .addComponent(jRadioButtonMinPctMargin)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jSpinnerMinPctMargin, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonRMFromTimetable)))
                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanelAggregationDetailLayout.setVerticalGroup(
            jPanelAggregationDetailLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAggregationDetailLayout.createSequentialGroup()
                .addGroup(jPanelAggregationDetailLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelName)
                    .addComponent(jTextFieldName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelAggregationDetailLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxPriority, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTrainGroups)
                    .addComponent(jLabelPriority, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(7, 7, 7)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 43, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelStationsLabels, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelStationLists, javax.swing.GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
                .addGap(10, 10, 10)
                .addGroup(jPanelAggregationDetailLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerMinPctMargin, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jRadioButtonMinPctMargin)
                    .addComponent(jRadioButtonRMFromTimetable))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelDeltaTimes)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelDepartureDelta, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanelArrivalDelta, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelAggregationDetailLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelAggregationDetailLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelMaximumStopTime)
                        .addComponent(jSpinnerMaxStopTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanelAggregationDetailLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelMaximumRunningTime)
                        .addComponent(jSpinnerMaxRunningTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        jLabelQuestionMark.setText("?");

        // The outer layout keeps the list column at a fixed 150-pixel width and gives all
        // remaining space to the detail panel.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelAggregations)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabelQuestionMark))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonAddAggregation)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonRemoveAggregation))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanelAggregationDetail, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelAggregations)
                            .addComponent(jLabelQuestionMark))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jButtonAddAggregation)
                            .addComponent(jButtonRemoveAggregation)))
                    .addComponent(jPanelAggregationDetail, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /*
     * Azioni eseguite quando si genera un evento.
     */
    final void jRadioButtonDeparturePercentageActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonDeparturePercentageActionPerformed
    {//GEN-HEADEREND:event_jRadioButtonDeparturePercentageActionPerformed
        // Writes only the departure mode flag, not the spinner values. With no selection, the
        // click changes just the widget.
        if (selectedAggregation != null) {
            selectedAggregation.setDepartureDeltaInSeconds(false);
        }
    }//GEN-LAST:event_jRadioButtonDeparturePercentageActionPerformed

    final void jRadioButtonDepartureSecondsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonDepartureSecondsActionPerformed
    {//GEN-HEADEREND:event_jRadioButtonDepartureSecondsActionPerformed
        // Mirror of the percentage handler: only the flag is written, set to seconds.
        if (selectedAggregation != null) {
            selectedAggregation.setDepartureDeltaInSeconds(true);
        }
    }//GEN-LAST:event_jRadioButtonDepartureSecondsActionPerformed

    final void jRadioButtonArrivalPercentageActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonArrivalPercentageActionPerformed
    {//GEN-HEADEREND:event_jRadioButtonArrivalPercentageActionPerformed
        // Writes only the arrival mode flag, set to percentage.
        if (selectedAggregation != null) {
            selectedAggregation.setArrivalDeltaInSeconds(false);
        }
    }//GEN-LAST:event_jRadioButtonArrivalPercentageActionPerformed

    final void jRadioButtonArrivalSecondsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonArrivalSecondsActionPerformed
    {//GEN-HEADEREND:event_jRadioButtonArrivalSecondsActionPerformed
        // Writes only the arrival mode flag, set to seconds.
        if (selectedAggregation != null) {
            selectedAggregation.setArrivalDeltaInSeconds(true);
        }
    }//GEN-LAST:event_jRadioButtonArrivalSecondsActionPerformed

    final void jListAggregationsValueChanged(javax.swing.event.ListSelectionEvent evt)//GEN-FIRST:event_jListAggregationsValueChanged
    {//GEN-HEADEREND:event_jListAggregationsValueChanged
        // Ignores the intermediate events of a mouse drag, so the detail is reloaded once, when
        // the selection settles.
        if (!evt.getValueIsAdjusting()) {
            updateAggregationDetail();
        }
    }//GEN-LAST:event_jListAggregationsValueChanged

    final void jSpinnerArrivalAfterSecondsStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerArrivalAfterSecondsStateChanged
    {//GEN-HEADEREND:event_jSpinnerArrivalAfterSecondsStateChanged
        // Spinner change events also fire while updateAggregationDetail loads values.
        // selectedAggregation already points at the new aggregation then, so the loaded value is
        // written back to the same object.
        if (selectedAggregation != null) {
            selectedAggregation.setArrivalDeltaAfterSeconds(
                    (Integer) jSpinnerArrivalAfterSeconds.getValue());
        }
    }//GEN-LAST:event_jSpinnerArrivalAfterSecondsStateChanged

    final void jSpinnerArrivalAfterPercentageStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerArrivalAfterPercentageStateChanged
    {//GEN-HEADEREND:event_jSpinnerArrivalAfterPercentageStateChanged
        // The Float cast matches the Float model given to this spinner in initComponents.
        if (selectedAggregation != null) {
            selectedAggregation.setArrivalDeltaAfterPercentage(
                    (Float) jSpinnerArrivalAfterPercentage.getValue());
        }
    }//GEN-LAST:event_jSpinnerArrivalAfterPercentageStateChanged

    final void jSpinnerArrivalBeforeSecondsStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerArrivalBeforeSecondsStateChanged
    {//GEN-HEADEREND:event_jSpinnerArrivalBeforeSecondsStateChanged
        // The Integer cast matches the Integer seconds model of this spinner.
        if (selectedAggregation != null) {
            selectedAggregation.setArrivalDeltaBeforeSeconds(
                    (Integer) jSpinnerArrivalBeforeSeconds.getValue());
        }
    }//GEN-LAST:event_jSpinnerArrivalBeforeSecondsStateChanged

    final void jSpinnerArrivalBeforePercentageStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerArrivalBeforePercentageStateChanged
    {//GEN-HEADEREND:event_jSpinnerArrivalBeforePercentageStateChanged
        if (selectedAggregation != null) {
            selectedAggregation.setArrivalDeltaBeforePercentage(
                    (Float) jSpinnerArrivalBeforePercentage.getValue());
        }
    }//GEN-LAST:event_jSpinnerArrivalBeforePercentageStateChanged

    final void jSpinnerDepartureAfterSecondsStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerDepartureAfterSecondsStateChanged
    {//GEN-HEADEREND:event_jSpinnerDepartureAfterSecondsStateChanged
        if (selectedAggregation != null) {
            selectedAggregation.setDepartureDeltaAfterSeconds(
                    (Integer) jSpinnerDepartureAfterSeconds.getValue());
        }
    }//GEN-LAST:event_jSpinnerDepartureAfterSecondsStateChanged

    final void jSpinnerDepartureAfterPercentageStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerDepartureAfterPercentageStateChanged
    {//GEN-HEADEREND:event_jSpinnerDepartureAfterPercentageStateChanged
        if (selectedAggregation != null) {
            selectedAggregation.setDepartureDeltaAfterPercentage(
                    (Float) jSpinnerDepartureAfterPercentage.getValue());
        }
    }//GEN-LAST:event_jSpinnerDepartureAfterPercentageStateChanged

    final void jSpinnerDepartureBeforeSecondsStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerDepartureBeforeSecondsStateChanged
    {//GEN-HEADEREND:event_jSpinnerDepartureBeforeSecondsStateChanged
        // Like the other delta handlers, this writes one value and leaves the mode flag and the
        // other deltas alone.
        if (selectedAggregation != null) {
            selectedAggregation.setDepartureDeltaBeforeSeconds(
                    (Integer) jSpinnerDepartureBeforeSeconds.getValue());
        }
    }//GEN-LAST:event_jSpinnerDepartureBeforeSecondsStateChanged

    final void jSpinnerDepartureBeforePercentageStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerDepartureBeforePercentageStateChanged
    {//GEN-HEADEREND:event_jSpinnerDepartureBeforePercentageStateChanged
        if (selectedAggregation != null) {
            selectedAggregation.setDepartureDeltaBeforePercentage(
                    (Float) jSpinnerDepartureBeforePercentage.getValue());
        }
    }//GEN-LAST:event_jSpinnerDepartureBeforePercentageStateChanged

    final void jSpinnerMaxRunningTimeStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerMaxRunningTimeStateChanged
    {//GEN-HEADEREND:event_jSpinnerMaxRunningTimeStateChanged
        // The Float cast matches the Float model of the maximum running time spinner.
        if (selectedAggregation != null) {
            selectedAggregation.setMaximumRunningTimePercentage(
                    (Float) jSpinnerMaxRunningTime.getValue());
        }
    }//GEN-LAST:event_jSpinnerMaxRunningTimeStateChanged

    final void jButtonAddAggregationActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonAddAggregationActionPerformed
    {//GEN-HEADEREND:event_jButtonAddAggregationActionPerformed
        // A new aggregation takes every default from the parent frame, so parentFrame must have
        // been stored by initialize before the add button is used.
        TrainGroupsAggregation newAggregation =
                new TrainGroupsAggregation(parentFrame.isMinimumPercentageMargin(),
                        parentFrame.getDefaultMinimumPercentageMargin(),
                        parentFrame.isDefaultDepartureDeltaPercentage(),
                        parentFrame.getDefaultDepartureDeltaBeforeSeconds(),
                        parentFrame.getDefaultDepartureDeltaAfterSeconds(),
                        parentFrame.getDefaultDepartureDeltaBeforePercentage(),
                        parentFrame.getDefaultDepartureDeltaAfterPercentage(),
                        parentFrame.isDefaultArrivalDeltaPercentage(),
                        parentFrame.getDefaultArrivalDeltaBeforeSeconds(),
                        parentFrame.getDefaultArrivalDeltaAfterSeconds(),
                        parentFrame.getDefaultArrivalDeltaBeforePercentage(),
                        parentFrame.getDefaultArrivalDeltaAfterPercentage(),
                        parentFrame.getDefaultMaximumRunningTimePercentage(),
                        parentFrame.getDefaultMaximumStopTime());
        // Appends at the end. The list selection is not moved to the new entry, so
        // updateAggregationDetail keeps showing the current aggregation or stays hidden. Example:
        // with two entries and index 1 selected, adding gives three entries with index 1 still
        // selected and nothing reloaded.
        aggregationsModel.add(aggregationsModel.getSize(), newAggregation);
        updateAggregationDetail();
    }//GEN-LAST:event_jButtonAddAggregationActionPerformed

    final void jButtonRemoveAggregationActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonRemoveAggregationActionPerformed
    {//GEN-HEADEREND:event_jButtonRemoveAggregationActionPerformed
        // Removes the selected entry only if the list is not empty and something is selected.
        // Otherwise the click only refreshes the detail.
        if (!aggregationsModel.isEmpty()
                && jListAggregations.getSelectedIndex() >= 0) {
            aggregationsModel.remove(jListAggregations.getSelectedIndex());
        }
        // Runs in both cases. If the removal leaves no selection, the detail panel is hidden and
        // selectedAggregation is cleared.
        updateAggregationDetail();
    }//GEN-LAST:event_jButtonRemoveAggregationActionPerformed

    final void jTextAreaTrainGroupsKeyReleased(java.awt.event.KeyEvent evt)//GEN-FIRST:event_jTextAreaTrainGroupsKeyReleased
    {//GEN-HEADEREND:event_jTextAreaTrainGroupsKeyReleased
        if (selectedAggregation != null) {
            // Copies the whole text on each key release, so the stored string matches the area
            // after every keystroke.
            selectedAggregation.setTrainGroupsString(
                    jTextAreaTrainGroups.getText());
        }
    }//GEN-LAST:event_jTextAreaTrainGroupsKeyReleased

    final void jComboBoxPriorityActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jComboBoxPriorityActionPerformed
    {//GEN-HEADEREND:event_jComboBoxPriorityActionPerformed
        if (selectedAggregation != null) {
            // Translates the shown text back through the map. A text that is not a key in the map
            // yields null.
            selectedAggregation.setPriority(mapPriorityTranslations.get((String) jComboBoxPriority.getSelectedItem()));
        }
    }//GEN-LAST:event_jComboBoxPriorityActionPerformed

    final void jSpinnerMaxStopTimeStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerMaxStopTimeStateChanged
    {//GEN-HEADEREND:event_jSpinnerMaxStopTimeStateChanged
        if (selectedAggregation != null) {
            // The Integer cast matches the Integer model of the maximum stop time spinner.
            selectedAggregation.setMaximumStopTime(
                    (Integer) jSpinnerMaxStopTime.getValue());
        }
    }//GEN-LAST:event_jSpinnerMaxStopTimeStateChanged

    final void jTextAreaOptionalStopStationsKeyReleased(java.awt.event.KeyEvent evt)//GEN-FIRST:event_jTextAreaOptionalStopStationsKeyReleased
    {//GEN-HEADEREND:event_jTextAreaOptionalStopStationsKeyReleased
        if (selectedAggregation != null) {
            // Copies the whole optional-stop text as typed. It is only reformatted into station
            // descriptions by aggiornaTipoCodice.
            selectedAggregation.setStationsString(
                    jTextAreaOptionalStopStations.getText());
        }
    }//GEN-LAST:event_jTextAreaOptionalStopStationsKeyReleased

    final void jTextFieldNameFocusLost(java.awt.event.FocusEvent evt)//GEN-FIRST:event_jTextFieldNameFocusLost
    {//GEN-HEADEREND:event_jTextFieldNameFocusLost
        // Reading the field only on focus loss means a name typed but never left is not yet
        // stored.
        if (selectedAggregation != null) {
            selectedAggregation.setName(jTextFieldName.getText());
        }
    }//GEN-LAST:event_jTextFieldNameFocusLost

    final void jRadioButtonMinPctMarginActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonMinPctMarginActionPerformed
    {//GEN-HEADEREND:event_jRadioButtonMinPctMarginActionPerformed
        // Both margin radios and the margin spinner lead to the same method, which rewrites the
        // flag and the percentage together.
        aggiornaMarginePercentuale();
    }//GEN-LAST:event_jRadioButtonMinPctMarginActionPerformed

    final void jRadioButtonRMFromTimetableActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonRMFromTimetableActionPerformed
    {//GEN-HEADEREND:event_jRadioButtonRMFromTimetableActionPerformed
        aggiornaMarginePercentuale();
    }//GEN-LAST:event_jRadioButtonRMFromTimetableActionPerformed

    final void jSpinnerMinPctMarginStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerMinPctMarginStateChanged
    {//GEN-HEADEREND:event_jSpinnerMinPctMarginStateChanged
        // Also runs when updateAggregationDetail changes the spinner value while loading an
        // aggregation.
        aggiornaMarginePercentuale();
    }//GEN-LAST:event_jSpinnerMinPctMarginStateChanged

    // <editor-fold defaultstate="collapsed" desc="Variable declarations">//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupArrivalDelta;
    /**
     * The button groups only keep each pair of radios exclusive. The mode itself is stored in the
     * aggregation by the handlers.
     */
    private javax.swing.ButtonGroup buttonGroupDepartureDelta;
    private javax.swing.ButtonGroup buttonGroupMargins;
    private javax.swing.JButton jButtonAddAggregation;
    private javax.swing.JButton jButtonRemoveAggregation;
    private javax.swing.JComboBox<String> jComboBoxPriority;
    private javax.swing.JLabel jLabelAggregations;
    private javax.swing.JLabel jLabelArrivalAfter;
    private javax.swing.JLabel jLabelArrivalBefore;
    private javax.swing.JLabel jLabelArrivalDelta;
    private javax.swing.JLabel jLabelDeltaTimes;
    private javax.swing.JLabel jLabelDepartureAfter;
    private javax.swing.JLabel jLabelDepartureBefore;
    private javax.swing.JLabel jLabelDepartureDelta;
    private javax.swing.JLabel jLabelMaximumRunningTime;
    private javax.swing.JLabel jLabelMaximumStopTime;
    private javax.swing.JLabel jLabelName;
    private javax.swing.JLabel jLabelOptionalStopStations;
    private javax.swing.JLabel jLabelOptionalStopStationsQuestionMark;
    private javax.swing.JLabel jLabelPeriodicTimetableRelaxationStations;
    private javax.swing.JLabel jLabelPeriodicTimetableRelaxationStationsQuestionMark;
    private javax.swing.JLabel jLabelPriority;
    private javax.swing.JLabel jLabelQuestionMark;
    private javax.swing.JLabel jLabelTrainGroups;
    private javax.swing.JList<TrainGroupsAggregation> jListAggregations;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanelAggregationDetail;
    private javax.swing.JPanel jPanelArrivalDelta;
    private javax.swing.JPanel jPanelDepartureDelta;
    private javax.swing.JPanel jPanelStationLists;
    private javax.swing.JPanel jPanelStationsLabels;
    private javax.swing.JRadioButton jRadioButtonArrivalPercentage;
    private javax.swing.JRadioButton jRadioButtonArrivalSeconds;
    private javax.swing.JRadioButton jRadioButtonDeparturePercentage;
    private javax.swing.JRadioButton jRadioButtonDepartureSeconds;
    private javax.swing.JRadioButton jRadioButtonMinPctMargin;
    private javax.swing.JRadioButton jRadioButtonRMFromTimetable;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JSpinner jSpinnerArrivalAfterPercentage;
    private javax.swing.JSpinner jSpinnerArrivalAfterSeconds;
    private javax.swing.JSpinner jSpinnerArrivalBeforePercentage;
    private javax.swing.JSpinner jSpinnerArrivalBeforeSeconds;
    private javax.swing.JSpinner jSpinnerDepartureAfterPercentage;
    private javax.swing.JSpinner jSpinnerDepartureAfterSeconds;
    private javax.swing.JSpinner jSpinnerDepartureBeforePercentage;
    private javax.swing.JSpinner jSpinnerDepartureBeforeSeconds;
    private javax.swing.JSpinner jSpinnerMaxRunningTime;
    private javax.swing.JSpinner jSpinnerMaxStopTime;
    private javax.swing.JSpinner jSpinnerMinPctMargin;
    private javax.swing.JTable jTableRelaxationStations;
    private javax.swing.JTextArea jTextAreaOptionalStopStations;
    private javax.swing.JTextArea jTextAreaTrainGroups;
    private javax.swing.JTextField jTextFieldName;
    // End of variables declaration//GEN-END:variables

    /*
     * Aggiorna il margine percentuale.
     */
    private void aggiornaMarginePercentuale() {
        // The spinner can be edited only in percentage mode, and this is recomputed from the radio
        // on each call.
        jSpinnerMinPctMargin.setEnabled(jRadioButtonMinPctMargin.isSelected());
        // Both values are written each time, so the percentage stays stored even when the
        // timetable margin is chosen. Example: with the spinner at 5, clicking the timetable radio
        // writes flag false and percentage 5.
        selectedAggregation.setMinimumMarginGivenAsPercentage(jRadioButtonMinPctMargin.isSelected());
        selectedAggregation.setMinimumMarginPercentage((Integer) jSpinnerMinPctMargin.getValue());
    }

    /*
     * Aggiorna i campi di editazione dati per il gruppo selezionato.
     */
    private void updateAggregationDetail() {
        // Looks up the aggregation at the selected index, or null when nothing is selected.
        TrainGroupsAggregation aggregation =
                jListAggregations.getSelectedIndex() >= 0
                ? (TrainGroupsAggregation) aggregationsModel
                        .getElementAt(jListAggregations.getSelectedIndex())
                : null;
        // Compares by identity, so reselecting the aggregation already shown does nothing and the
        // widgets keep their current contents. Example: with A shown, selecting B loads B, and
        // clearing the selection then hides the detail. With nothing shown and nothing selected,
        // both sides are null and nothing happens.
        if (aggregation != selectedAggregation) {
            if (jListAggregations.getSelectedIndex() >= 0) {
                // selezione valida
                jPanelAggregationDetail.setVisible(true);
                // Assigned before any widget is set, because setting widgets fires their
                // listeners, and those must write to the new aggregation, not to the one shown
                // before.
                selectedAggregation = aggregation;
                jTextFieldName.setText(selectedAggregation.getName());
                // setText raises no key event, so the loaded text is not written back. The
                // priority selection that follows does fire the combo's action listener, which
                // writes the same priority back through the translation map.
                jTextAreaTrainGroups
                        .setText(selectedAggregation.getTrainGroupsString());
                // impostazione della priorità
                jComboBoxPriority.setSelectedItem(testi.getString(
                        AutoTTTrainGroupPriority.getTranslationKey(
                                selectedAggregation.getPriority())));
                jTextAreaOptionalStopStations
                        .setText(selectedAggregation.getStationsString());
                // Loads the selected aggregation's tracks into the table model.
                flexibleTracksTableModel.setFlexibleTracks(
                        selectedAggregation.getFlexibleTracks());
                // The margin radio is set before the spinner value. The spinner's change event
                // runs aggiornaMarginePercentuale, which reads the radio, so setting the radio
                // first keeps the aggregation's own flag instead of the one left by the previous
                // aggregation. setSelected does not fire the radio's action listener.
                if (selectedAggregation.isMinimumMarginGivenAsPercentage()) {
                    jRadioButtonMinPctMargin.setSelected(true);
                    jSpinnerMinPctMargin.setEnabled(true);
                } else {
                    jRadioButtonRMFromTimetable.setSelected(true);
                    jSpinnerMinPctMargin.setEnabled(false);
                }
                jSpinnerMinPctMargin.setValue(
                        selectedAggregation.getMinimumMarginPercentage());
                // Radio setSelected raises no action event, so the delta mode flags are only shown
                // here, not written back.
                if (selectedAggregation.isDepartureDeltaInSeconds()) {
                    jRadioButtonDepartureSeconds.setSelected(true);
                } else {
                    jRadioButtonDeparturePercentage.setSelected(true);
                }
                if (selectedAggregation.isArrivalDeltaInSeconds()) {
                    jRadioButtonArrivalSeconds.setSelected(true);
                } else {
                    jRadioButtonArrivalPercentage.setSelected(true);
                }
                // Each spinner raises a change event only when its value differs from the current
                // one. The handler then writes the same value back to selectedAggregation.
                jSpinnerDepartureBeforeSeconds.setValue(
                        selectedAggregation.getDepartureDeltaBeforeSeconds());
                jSpinnerDepartureBeforePercentage.setValue(
                        selectedAggregation.getDepartureDeltaBeforePercentage());
                jSpinnerDepartureAfterSeconds.setValue(
                        selectedAggregation.getDepartureDeltaAfterSeconds());
                jSpinnerDepartureAfterPercentage.setValue(
                        selectedAggregation.getDepartureDeltaAfterPercentage());
                jSpinnerArrivalBeforeSeconds.setValue(
                        selectedAggregation.getArrivalDeltaBeforeSeconds());
                jSpinnerArrivalBeforePercentage.setValue(
                        selectedAggregation.getArrivalDeltaBeforePercentage());
                jSpinnerArrivalAfterSeconds.setValue(
                        selectedAggregation.getArrivalDeltaAfterSeconds());
                jSpinnerArrivalAfterPercentage.setValue(
                        selectedAggregation.getArrivalDeltaAfterPercentage());
                jSpinnerMaxRunningTime.setValue(
                        selectedAggregation.getMaximumRunningTimePercentage());
                jSpinnerMaxStopTime
                        .setValue(selectedAggregation.getMaximumStopTime());
            } else {
                // selezione annullata
                selectedAggregation = null;
                // selectedAggregation is already null, so the handlers ignore any widget events
                // while the detail is hidden.
                jPanelAggregationDetail.setVisible(false);
            }
        }
    }

    /**
     * Aggiorna il tipo di codice utilizzato per la visualizzazione delle stazioni.
     * 
     * @param tipoCodice    tipo di codice utilizzato per la visualizzazione delle
     *                      stazioni
     */
    void aggiornaTipoCodice(IDatiTipoCodice tipoCodice) {
        // Before initialize there is no data access to resolve stations, so the call does nothing
        // and the code type field is left unchanged.
        if (dataAccess == null) {
            return;
        }
        // Reads the text with the old code type still in this.tipoCodice and turns it into station
        // keys through cercaLocalita. It then writes each station's description in the new code
        // type, joined by a comma and a space. The field is replaced only at the end; moving that
        // assignment up would parse the text with the new code type. If no stations are found, the
        // result is an empty string.
        String stations = String.join(", ",
                dataAccess.getStationRegistry().cercaLocalita(
                jTextAreaOptionalStopStations.getText(), this.tipoCodice)
                .stream()
                .map(integer ->
                        dataAccess.getStationRegistry().getStations().get(integer)
                        .getDescrizione(tipoCodice))
                .collect(Collectors.toList()));
        // Only the selected aggregation's stored string is rewritten here. The text area is
        // updated either way.
        if (selectedAggregation != null) {
            selectedAggregation.setStationsString(stations);
        }
        jTextAreaOptionalStopStations.setText(stations);
        // The table model gets the new code type before the field does, and the field then holds
        // the type the text area now uses.
        flexibleTracksTableModel.setTipoCodice(tipoCodice);
        this.tipoCodice = tipoCodice;
    }

    /**
     * Assegna il tipo di codice delle stazioni e la lista di aggregazioni da
     * visualizzare.
     * 
     * @param tipoCodice                    tipo di codice utilizzato per la
     *                                      visualizzazione delle stazioni
     * @param trainGroupsAggregations       lista di aggregazioni
     */
    void setTipoCodiceEAggregations(IDatiTipoCodice tipoCodice,
            List<TrainGroupsAggregation> trainGroupsAggregations) {
        // Sets the code type used to read station text later, then replaces the list content with
        // the given aggregations, keeping their order.
        this.tipoCodice = tipoCodice;
        aggregationsModel.clear();
        // The objects themselves are added, so edits made in the panel change the caller's
        // aggregations.
        for (TrainGroupsAggregation trainGroupsAggregation : trainGroupsAggregations) {
            aggregationsModel.add(aggregationsModel.size(),
                    trainGroupsAggregation);
        }
    }

    /*
     * Aggiorna la lista di gruppi di treni.
     */
    void updateTrainGroupsList(String trainGroupsList) {
        // Ignored when nothing is selected. Both the aggregation and the text area are set,
        // because setText raises no key event and so would not reach the key-released handler.
        if (selectedAggregation != null) {
            selectedAggregation.setTrainGroupsString(trainGroupsList);
            jTextAreaTrainGroups.setText(trainGroupsList);
        }
    }

    /*
     * Aggiorna le stazioni in cui fermare opzionalmente i gruppi di treni dell'aggregato
     * selezionato.
     */
    void updateOptionalStopStations(String optionalStopStationsList) {
        // Same pattern as updateTrainGroupsList: with no selection nothing changes, otherwise the
        // stored string and the shown text are set together.
        if (selectedAggregation != null) {
            selectedAggregation.setStationsString(optionalStopStationsList);
            jTextAreaOptionalStopStations.setText(optionalStopStationsList);
        }
    }

    /**
     * Aggiorna la lista delle stazioni.
     */
    void aggiornaListaStazioni() {
        // Passes the request to the flexible-tracks model, which initialize must have created.
        flexibleTracksTableModel.aggiornaListaStazioni();
    }
}
