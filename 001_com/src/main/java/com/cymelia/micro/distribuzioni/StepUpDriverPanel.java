/*
 * Builds and drives a Swing panel for editing step-up driver times per station–trainset pair.
 * After construction, initialize must run before any other call: it stores the timetable interface
 * and texts, creates the StepUpTableModel behind the table, fills the two checkbox lists and
 * builds the copy–paste helper. Checked stations and trainsets are kept in two sets that outlive
 * list refreshes, and the add button crosses them into pairs for the model. Buttons under the
 * table turn highlighted rows into the model's checked state, and the set and delete actions work
 * on checked rows.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.CheckBoxList;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SearchField;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * The {@link StepUpDriverPanel} has three parts.
 * <ul>
 * <li>
 * Lists part:
 * the user selects one or more stations and one or more trainsets.
 * </li>
 * <li>
 * Values part:
 * the user adds a step-up driver time, with an optional threshold,
 * for all station-trainset pairs selected in the lists.
 * </li>
 * <li>
 * Table part:
 * the user can see and paste the already set values, check rows,
 * set time or threshold for the checked rows and delete them.
 * </li>
 * </ul>
 */
@SuppressWarnings("serial")
public class StepUpDriverPanel extends javax.swing.JPanel {
	/**
	 * Timetable data source, null until initialize stores it; the list refreshes read stations and
	 * rolling stock through it.
	 */
	private InterfacciaOrario	io;
	/**
	 * Localized texts, null until initialize; every error and confirmation dialog reads its
	 * strings from here, so no handler may run before initialize.
	 */
	private ResourceBundle		testi;
	/**
	 * Maps each station name shown in the list to its station ID. It is replaced by a fresh map on
	 * every station refresh, so lookups always match the current code type. It is package-private,
	 * so other classes in this package can reach it.
	 */
	Map<String, Integer>	mapNomiLocalita;
	/**
	 * Maps each trainset description for the current code type to its trainset. The same map
	 * object is cleared and refilled on each trainset refresh, and a description shared by two
	 * trainsets keeps only the one met last.
	 */
	Map<String, IDatiComposizione>	mapNomiTrainset;
	
	/**
	 * IDs of the checked stations. Keyed by ID rather than name, so a station stays checked across
	 * refreshes as long as its ID still appears in the new name map.
	 */
	Set<Integer>	setLocalitaSelezionate;
	/**
	 * Checked trainsets, compared by the trainsets' own equals and hashCode; refreshes restore
	 * checkbox state from this set.
	 */
	Set<IDatiComposizione>		setTrainsetSelezionati;
	
	private JButton							jButtonAddTime;
	private JButton							jButtonCheckSelected;
	private JButton							jButtonClearSelectionsFromMainTable;
	private JButton							jButtonDeleteChecked;
	private JButton							jButtonPaste;
	private JButton							jButtonSelectAllInMainTable;
	private JButton							jButtonSetThreshold;
	private JButton							jButtonSetTime;
	private JButton							jButtonUncheckSelected;
	private JLabel							jLabelAddFromLists;
	private JLabel							jLabelSetForSelectedRows;
	private JLabel							jLabelStations;
	private JLabel							jLabelStepUpTime;
	private JLabel							jLabelStepUpTimeSet;
	private JLabel							jLabelThreshold;
	private JLabel							jLabelTitle;
	private JLabel							jLabelTrainsets;
	private JList<JCheckBox>				jListStations;
	private JList<JCheckBox>				jListTrainsets;
	private JTable							jTableStepUpTimes;
	private JPanel							jPanel1;
	private JPanel							jPanel2;
	private JPanel							jPanel3;
	private JPanel							jPanel4;
	private JPanel							jPanel5;
	private JPanel							jPanelAddTime;
	private JPanel							jPanelAddTime1;
	private JPanel							jPanelSettings;
	private JPanel							jPanelSettingsGrid;
	private JPanel							jPanelStations;
	private JPanel							jPanelTable;
	private JPanel							jPanelTime;
	private JPanel							jPanelTrainsets;
	private JScrollPane						jScrollPane1;
	private JScrollPane						jScrollPaneStations;
	private JScrollPane						jScrollPaneStationsTrainsets;
	private JTextField						jTextFieldThreshold;
	private JTextField						jTextFieldThresholdSet;
	private JTextField						jTextFieldTime;
	private JTextField						jTextFieldTimeSet;
	private PlaceholderTextField			placeHolderTextFieldStation;
	private PlaceholderTextField			placeHolderTextFieldTrainset;
	private JCheckBox jCheckBoxThresholdSet;

	
	/**
	 * Model behind the main table. It holds the values per pair and the per-row checked flag that
	 * the set, delete and check buttons work on; it is null until initialize.
	 */
	private StepUpTableModel				stepUpTM;
	/**
	 * Paste helper bound to the table and model; it is built last in initialize and must be told
	 * about code type changes.
	 */
	private StepUpDriverCopyPasteActionListener copyPaste;
	
	/**
	 * Creates new <code>StepUpDriverPanel</code>
	 */
	public StepUpDriverPanel() {
		// Components are built before the maps and sets exist, so nothing in initComponents may
		// read those collections.
		initComponents();
		
		// Empty placeholders so the search and pairing code find non-null maps even before the
		// lists are filled.
		mapNomiLocalita = new HashMap<>();
		mapNomiTrainset = new HashMap<>();
		
		setLocalitaSelezionate = new HashSet<>();
		setTrainsetSelezionati = new HashSet<>();
	}
	
	/**
	 * Localizes components' texts and initializes all aspects 
	 * 	related to general data
	 * @param io
	 * @param testi
	 * @param codice
	 */
	void initialize(InterfacciaOrario io, ResourceBundle testi, IDatiTipoCodice codice) {
		// Both are stored before anything else, because the list refreshes and handlers below read
		// them.
		this.io = io;
		this.testi = testi;
		
		jLabelTitle.setText(testi.getString("StepUpDriver.stepUpDriverTitle"));
		jLabelAddFromLists.setText(testi.getString("StepUpDriver.addFromList"));
		jLabelSetForSelectedRows.setText(testi.getString("StepUpDriver.setForSelected"));
		jLabelStations.setText(testi.getString("StepUpDriver.stations"));
		jLabelTrainsets.setText(testi.getString("StepUpDriver.trainsets"));
		jLabelStepUpTime.setText(testi.getString("StepUpDriver.time"));
		jLabelThreshold.setText(testi.getString("StepUpDriver.threshold"));
		// The help icon and tooltip mark the threshold label, the only field in the add area that
		// may be left empty.
		jLabelThreshold.setIcon(new ImageIcon(getClass().getResource("/com/cymelia/fondamentali/grafica/questionmark.png")));
		jLabelThreshold.setToolTipText(testi.getString("StepUpDriver.thresholdTooltip"));
		jButtonAddTime.setText(testi.getString("StepUpDriver.add"));
		jButtonCheckSelected.setText(testi.getString("StepUpDriver.check"));
		jButtonUncheckSelected.setText(testi.getString("StepUpDriver.uncheck"));
		jButtonDeleteChecked.setText(testi.getString("StepUpDriver.deleteSelected"));
		jButtonClearSelectionsFromMainTable.setText(testi.getString("StepUpDriver.clearSelection"));
		jButtonSetTime.setText(testi.getString("StepUpDriver.setTime"));
		jButtonSetThreshold.setText(testi.getString("StepUpDriver.setThreshold"));
		jLabelStepUpTimeSet.setText(testi.getString("StepUpDriver.time"));
		jCheckBoxThresholdSet.setText(testi.getString("StepUpDriver.threshold"));
		jButtonSelectAllInMainTable.setText(testi.getString("StepUpDriver.selectAll"));
		jButtonPaste.setText(testi.getString("StepUpDriver.paste"));
		placeHolderTextFieldStation.setPlaceholder(testi.getString("StepUpDriver.search"));
		placeHolderTextFieldTrainset.setPlaceholder(testi.getString("StepUpDriver.search"));
		
		// The model is created here rather than in the constructor because it needs the data
		// source, texts and code type; it replaces the placeholder model set in initComponents.
		stepUpTM = new StepUpTableModel(io, testi, codice);
		jTableStepUpTimes.setModel(stepUpTM);
		// The sorter lets the view order differ from the model order, which is why row indexes
		// read from the table are converted before they reach the model.
		jTableStepUpTimes.setRowSorter(new TableRowSorter<>(stepUpTM));
		
		// Stations are looked up by the code type's ID, trainsets by the whole code type, because
		// their descriptions depend on it.
		updateStationsList(codice.getID());
		updateTrainsetsList(codice);
		
		// Initializes the class that is in charge of copying and pasting
		copyPaste = new StepUpDriverCopyPasteActionListener(jTableStepUpTimes, stepUpTM, io, codice);
	}
	
	/**
	 * Sets new data to the main table
	 * @param codice
	 */
	void updateStepUpTable(IDatiTipoCodice codice) {
		// Only the table model and the paste helper change here; the two lists are refreshed
		// through their own methods.
		stepUpTM.setTipoCodice(codice);
		
		// Updates the code type used for copying and pasting
		copyPaste.aggiornaTipoCodice(codice);
	}
	
	/**
	 * Refreshes stations list
	 * according to the currently selected {@link IDatiTipoCodice}
	 * @param codiceId
	 */
	void updateStationsList(int codiceId) {
		// The shown items are replaced wholesale by setListData at the end of this method.
		jListStations.removeAll();
		
		// Creates new list of checkboxes for each station
		List<JCheckBox> listCheckboxes = new LinkedList<>();
		// A new map from the data source replaces the previous one, so stations absent for this
		// code ID drop out of both the list and the pairing.
		mapNomiLocalita = io.getStationData().getMappaNomiLocalita(codiceId);
		List<String> list = new ArrayList<>(mapNomiLocalita.keySet());
		// Natural String order, case-sensitive, so uppercase names come before lowercase ones; the
		// search uses case-insensitive order instead.
		Collections.sort(list);
		for (String key: list) {
			JCheckBox jCheckBox = new JCheckBox(key);
			// Restores the check mark from the ID set, so a station checked under one code type
			// stays checked when the list is rebuilt for another that also has it.
			jCheckBox.setSelected(setLocalitaSelezionate.contains(mapNomiLocalita.get(key)));
			// Each checkbox gets its own listener built with this panel and the station name.
			jCheckBox.addItemListener(new StepUpDriverPanelClosure(this, key));
			listCheckboxes.add(jCheckBox);
		}
		
		// The array is sized to the list so toArray fills it in place.
		jListStations.setListData(listCheckboxes.toArray(new JCheckBox[listCheckboxes.size()]));
	}

	/**
	 * Refreshes trainsets list, displays only trainsets associated with 
	 * the currently selected {@link IDatiTipoCodice}
	 * 
	 * @param codice
	 */
	void updateTrainsetsList(IDatiTipoCodice codice) {
		jListTrainsets.removeAll();
		
		// Creates new list of checkboxes for each trainset
		List<JCheckBox> listCheckboxes = new LinkedList<>();
		// Clearing first drops trainsets of the previous code type; without it they would stay
		// pairable though no longer shown.
		mapNomiTrainset.clear();
		for (IDatiComposizione trainset: io.getRollingStock().getComposizioni().getAll()) {
			// Trainsets with no description for this code type are left out, so they can be
			// neither shown nor paired.
			if (trainset.getDescrizione(codice) != null) {
				// A duplicate description overwrites the earlier entry, so only one of the two
				// trainsets can be checked through the list.
				mapNomiTrainset.put(trainset.getDescrizione(codice), trainset);
			}
		}
		List<String> list = new ArrayList<>(mapNomiTrainset.keySet());
		Collections.sort(list);
		for (String key: list) {
			JCheckBox jCheckBox = new JCheckBox(key);
			// Check state is restored from the selected-trainset set, as for stations.
			jCheckBox.setSelected(setTrainsetSelezionati.contains(mapNomiTrainset.get(key)));
			// Each checkbox gets its own listener built with this panel and the trainset
			// description.
			jCheckBox.addItemListener(new StepUpDriverPanelClosure2(this, key));
			listCheckboxes.add(jCheckBox);
		}
		
		jListTrainsets.setListData(listCheckboxes.toArray(new JCheckBox[listCheckboxes.size()]));
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
    //GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelSettings = new JPanel();
        jPanelSettingsGrid = new JPanel();
        jPanelStations = new JPanel();
        jScrollPaneStations = new JScrollPane();
        // Lists of JCheckBox items; the typed list fields expect this element type.
        jListStations = new CheckBoxList();
        jLabelStations = new JLabel();
        placeHolderTextFieldStation = new SearchField();
        jPanelTrainsets = new JPanel();
        jScrollPaneStationsTrainsets = new JScrollPane();
        jListTrainsets = new CheckBoxList();
        jLabelTrainsets = new JLabel();
        placeHolderTextFieldTrainset = new SearchField();
        jPanelTime = new JPanel();
        jLabelStepUpTime = new JLabel();
        jTextFieldTime = new JTextField();
        jTextFieldThreshold = new JTextField();
        jPanelAddTime = new JPanel();
        jButtonAddTime = new JButton();
        jPanelAddTime1 = new JPanel();
        jLabelAddFromLists = new JLabel();
        jLabelThreshold = new JLabel();
        jPanelTable = new JPanel();
        jScrollPane1 = new JScrollPane();
        // The table whose model is swapped for the step-up model in initialize.
        jTableStepUpTimes = new EditableTable();
        jPanel1 = new JPanel();
        jButtonCheckSelected = new JButton();
        jButtonUncheckSelected = new JButton();
        jButtonDeleteChecked = new JButton();
        jButtonClearSelectionsFromMainTable = new JButton();
        jButtonSelectAllInMainTable = new JButton();
        jButtonPaste = new JButton();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        jPanel5 = new JPanel();
        jLabelSetForSelectedRows = new JLabel();
        jPanel3 = new JPanel();
        jButtonSetTime = new JButton();
        jButtonSetThreshold = new JButton();
        jTextFieldThresholdSet = new JTextField();
        jCheckBoxThresholdSet = new JCheckBox();
        jLabelStepUpTimeSet = new JLabel();
        jTextFieldTimeSet = new JTextField();
        jLabelTitle = new JLabel();

        jPanelSettings.setLayout(new GridLayout(1, 0));

        jPanelSettingsGrid.setLayout(new GridLayout(1, 0, 5, 0));

        jScrollPaneStations.setViewportView(jListStations);

        jLabelStations.setText("stations");

        // Key releases in the search field go to the station search handler through this listener.
        placeHolderTextFieldStation.addKeyListener(new StepUpDriverPanelClosure3(this));

        GroupLayout jPanelStationsLayout = new GroupLayout(jPanelStations);
        jPanelStations.setLayout(jPanelStationsLayout);
        jPanelStationsLayout.setHorizontalGroup(
            jPanelStationsLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(jScrollPaneStations, GroupLayout.DEFAULT_SIZE, 211, Short.MAX_VALUE)
            .addGroup(jPanelStationsLayout.createSequentialGroup()
                .addComponent(jLabelStations)
                .addGap(0, 0, Short.MAX_VALUE))
            .addComponent(placeHolderTextFieldStation, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanelStationsLayout.setVerticalGroup(
            jPanelStationsLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanelStationsLayout.createSequentialGroup()
                .addComponent(jLabelStations)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jScrollPaneStations, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(placeHolderTextFieldStation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanelSettingsGrid.add(jPanelStations);

        jScrollPaneStationsTrainsets.setViewportView(jListTrainsets);

        jLabelTrainsets.setText("trainsets");

        // Key releases in this field go to the trainset search handler.
        placeHolderTextFieldTrainset.addKeyListener(new StepUpDriverPanelClosure4(this));

        GroupLayout jPanelTrainsetsLayout = new GroupLayout(jPanelTrainsets);
        jPanelTrainsets.setLayout(jPanelTrainsetsLayout);
        jPanelTrainsetsLayout.setHorizontalGroup(
            jPanelTrainsetsLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(jScrollPaneStationsTrainsets, GroupLayout.DEFAULT_SIZE, 211, Short.MAX_VALUE)
            .addGroup(jPanelTrainsetsLayout.createSequentialGroup()
                .addComponent(jLabelTrainsets)
                .addGap(0, 0, Short.MAX_VALUE))
            .addComponent(placeHolderTextFieldTrainset, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanelTrainsetsLayout.setVerticalGroup(
            jPanelTrainsetsLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanelTrainsetsLayout.createSequentialGroup()
                .addComponent(jLabelTrainsets)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jScrollPaneStationsTrainsets, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(placeHolderTextFieldTrainset, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanelSettingsGrid.add(jPanelTrainsets);

        jPanelSettings.add(jPanelSettingsGrid);

        jLabelStepUpTime.setText("time");

        jButtonAddTime.setText("add");
        // The add button's clicks reach jButtonAddTimeActionPerformed through this listener.
        jButtonAddTime.addActionListener(new StepUpDriverPanelClosure5(this));

        GroupLayout jPanelAddTimeLayout = new GroupLayout(jPanelAddTime);
        jPanelAddTime.setLayout(jPanelAddTimeLayout);
        jPanelAddTimeLayout.setHorizontalGroup(
            jPanelAddTimeLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanelAddTimeLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonAddTime)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelAddTimeLayout.setVerticalGroup(
            jPanelAddTimeLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanelAddTimeLayout.createSequentialGroup()
                .addComponent(jButtonAddTime)
                .addGap(0, 0, 0))
        );

        GroupLayout jPanelAddTime1Layout = new GroupLayout(jPanelAddTime1);
        jPanelAddTime1.setLayout(jPanelAddTime1Layout);
        jPanelAddTime1Layout.setHorizontalGroup(
            jPanelAddTime1Layout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 127, Short.MAX_VALUE)
        );
        jPanelAddTime1Layout.setVerticalGroup(
            jPanelAddTime1Layout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 23, Short.MAX_VALUE)
        );

        jLabelAddFromLists.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        jLabelAddFromLists.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelAddFromLists.setText("add from list");

        jLabelThreshold.setText("jLabel1");

        GroupLayout jPanelTimeLayout = new GroupLayout(jPanelTime);
        jPanelTime.setLayout(jPanelTimeLayout);
        jPanelTimeLayout.setHorizontalGroup(
            jPanelTimeLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanelTimeLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelTimeLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabelAddFromLists, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelAddTime, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelAddTime1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(Alignment.TRAILING, jPanelTimeLayout.createSequentialGroup()
                        .addGap(0, 39, Short.MAX_VALUE)
                        .addGroup(jPanelTimeLayout.createParallelGroup(Alignment.LEADING)
                            .addGroup(Alignment.TRAILING, jPanelTimeLayout.createSequentialGroup()
                                .addComponent(jLabelStepUpTime)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(jTextFieldTime, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                            .addGroup(Alignment.TRAILING, jPanelTimeLayout.createSequentialGroup()
                                .addComponent(jLabelThreshold)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jTextFieldThreshold, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap())
        );
        jPanelTimeLayout.setVerticalGroup(
            jPanelTimeLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanelTimeLayout.createSequentialGroup()
                .addContainerGap(23, Short.MAX_VALUE)
                .addComponent(jLabelAddFromLists)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanelTimeLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabelStepUpTime)
                    .addComponent(jTextFieldTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanelTimeLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jTextFieldThreshold, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelThreshold))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jPanelAddTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jPanelAddTime1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Placeholder model with four empty rows; it only serves until initialize installs the
        // step-up model.
        jTableStepUpTimes.setModel(new DefaultTableModel(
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
        jScrollPane1.setViewportView(jTableStepUpTimes);

        jButtonCheckSelected.setText("check");
        // Check, uncheck, delete, clear, select-all and paste each get their own listener object
        // calling the matching handler below.
        jButtonCheckSelected.addActionListener(new StepUpDriverPanelClosure6(this));

        jButtonUncheckSelected.setText("uncheck");
        jButtonUncheckSelected.addActionListener(new StepUpDriverPanelClosure7(this));

        jButtonDeleteChecked.setText("delete");
        jButtonDeleteChecked.addActionListener(new StepUpDriverPanelClosure8(this));

        jButtonClearSelectionsFromMainTable.setText("clear");
        jButtonClearSelectionsFromMainTable.addActionListener(new StepUpDriverPanelClosure9(this));

        jButtonSelectAllInMainTable.setText("select all");
        jButtonSelectAllInMainTable.addActionListener(new StepUpDriverPanelClosure10(this));

        jButtonPaste.setText("paste");
        jButtonPaste.addActionListener(new StepUpDriverPanelClosure11(this));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jButtonCheckSelected)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButtonUncheckSelected)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButtonSelectAllInMainTable)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButtonClearSelectionsFromMainTable)
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonPaste)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButtonDeleteChecked))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jButtonCheckSelected)
                    .addComponent(jButtonUncheckSelected)
                    .addComponent(jButtonDeleteChecked)
                    .addComponent(jButtonClearSelectionsFromMainTable)
                    .addComponent(jButtonSelectAllInMainTable)
                    .addComponent(jButtonPaste))
                .addGap(0, 0, 0))
        );

        jLabelSetForSelectedRows.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        jLabelSetForSelectedRows.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelSetForSelectedRows.setText("set for selected");

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelSetForSelectedRows, GroupLayout.PREFERRED_SIZE, 381, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(Alignment.LEADING)
            .addComponent(jLabelSetForSelectedRows)
        );

        jButtonSetTime.setText("set");
        jButtonSetTime.addActionListener(new StepUpDriverPanelClosure12(this));

        jButtonSetThreshold.setText("set");
        jButtonSetThreshold.addActionListener(new StepUpDriverPanelClosure13(this));

        // The threshold field for checked rows starts disabled and is enabled only while its
        // checkbox is selected.
        jTextFieldThresholdSet.setEnabled(false);

        jCheckBoxThresholdSet.setText("threshold");
        // Toggling the checkbox enables or disables the threshold field next to it.
        jCheckBoxThresholdSet.addActionListener(new StepUpDriverPanelClosure14(this));

        jLabelStepUpTimeSet.setText("time");

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelStepUpTimeSet)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jTextFieldTimeSet, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jButtonSetTime)
                .addGap(40, 40, 40)
                .addComponent(jCheckBoxThresholdSet)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jTextFieldThresholdSet, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jButtonSetThreshold)
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jCheckBoxThresholdSet)
                        .addComponent(jTextFieldThresholdSet, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButtonSetTime)
                        .addComponent(jButtonSetThreshold))
                    .addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelStepUpTimeSet)
                        .addComponent(jTextFieldTimeSet, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(0, 0, 0))
        );

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
            .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        GroupLayout jPanelTableLayout = new GroupLayout(jPanelTable);
        jPanelTable.setLayout(jPanelTableLayout);
        jPanelTableLayout.setHorizontalGroup(
            jPanelTableLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanelTableLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanelTableLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(10, 10, 10))
            .addGroup(jPanelTableLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanelTableLayout.setVerticalGroup(
            jPanelTableLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanelTableLayout.createSequentialGroup()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Placeholder caption; every label and button text set here is replaced by localized text
        // in initialize.
        jLabelTitle.setText("step-up driv");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelTitle)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jPanelSettings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jPanelTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10))
            .addComponent(jPanelTable, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTitle)
                .addGap(15, 15, 15)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jPanelSettings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanelTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(jPanelTable, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );
    }//GEN-END:initComponents

	/**
	 * Parses the time and optional threshold from the add area, crosses checked stations with
	 * checked trainsets and stores the value for every pair. Any parse error shows a dialog and
	 * leaves the model untouched.
	 */
	final void jButtonAddTimeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddTimeActionPerformed
		// Gets step-up driver times
		int stepUpTime;
		try {
			// parseInt accepts signs, so "-5" and "+5" pass, while "", "1.5" or "3000000000"
			// (beyond int range) throw and show the error.
			stepUpTime = Integer.parseInt(jTextFieldTime.getText());
		} catch (NumberFormatException ex) {
			// If time is not an integer
			Dialogs.showMessageWithType(this, testi.getString("StepUpDriver.invalidTimeValue"), testi.getString("StepUpDriver.error"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		
		StepUpValue stepUpValue;

		// Gets threshold value, if exists
		if (jTextFieldThreshold.getText().isEmpty()) {
			// If no threshold set
			stepUpValue = new StepUpValue(stepUpTime);
		} else {
			try {
				int threshold = Integer.parseInt(jTextFieldThreshold.getText());
				// Two-argument constructor carries the threshold; for time 12 and threshold 30 the
				// value holds both.
				stepUpValue = new StepUpValue(stepUpTime, threshold);
			} catch (NumberFormatException ex) {
				// If entered threshold string is not an integer
				Dialogs.showMessageWithType(this, testi.getString("StepUpDriver.invalidThresholdValue"), testi.getString("StepUpDriver.error"), Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
		}
		
		// Gets selected keys from lists
		List<StationTrainsetPair> keysForSelectedValues = getSelectedStationTrainsetPairs();

		// Checks if any of selected pairs already have a different value
		boolean overwritePrevious = false;
		// The question is asked only when some pair already holds a value different from the new
		// one.
		if (stepUpTM.containsKeysWithDifferentValues(keysForSelectedValues, stepUpValue)) {
			// Yes/No/Cancel: Cancel aborts the whole add; the other answers only decide the
			// overwrite flag.
			int result = Dialogs.askYesNo(this, testi.getString("StepUpDriver.overwriteExistingValuesYesNo"), testi.getString("StepUpDriver.existingValues"), Dialogs.YES_NO_CANCEL_OPTION_TYPE);
			if (result == Dialogs.CANCEL_RESULT) {
				return;
			}
			// Any answer other than Yes, including No, passes false to the model.
			overwritePrevious = (result == Dialogs.YES_RESULT);
		}
		
		stepUpTM.addValues(keysForSelectedValues, stepUpValue, overwritePrevious);
	}//GEN-LAST:event_jButtonAddTimeActionPerformed

	// Gets all pairs of a selected station and a selected trainset
	private List<StationTrainsetPair> getSelectedStationTrainsetPairs() {
		List<String> keysStationsList = new ArrayList<>(mapNomiLocalita.keySet());		// Collections.sort() cannot be applied to .keySet()
		// Sorting fixes the order of the returned pairs, which is the order handed to the model.
		Collections.sort(keysStationsList);
		List<String> keysTrainsetsList = new ArrayList<>(mapNomiTrainset.keySet());
		Collections.sort(keysTrainsetsList);
		List<StationTrainsetPair> selectedKeys = new ArrayList<>();
		for (String localita: keysStationsList) {
			int stationId = mapNomiLocalita.get(localita);
			if (setLocalitaSelezionate.contains(stationId)) {
				for (String trainsetDescription: keysTrainsetsList) {
					IDatiComposizione trainset = mapNomiTrainset.get(trainsetDescription);
					// Set membership relies on the trainsets' equals and hashCode, matching how
					// the set was filled.
					if (setTrainsetSelezionati.contains(trainset)) {
						StationTrainsetPair stationTrainsetPair = new StationTrainsetPair(stationId, trainset);
						selectedKeys.add(stationTrainsetPair);
					}
				}
			}
		}
		return selectedKeys;
	}

	final void jCheckBoxThresholdSetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxThresholdSetActionPerformed
		// Keeps the field's enabled state in step with the checkbox, which the set-threshold
		// handler reads.
		jTextFieldThresholdSet.setEnabled(jCheckBoxThresholdSet.isSelected());	// Only if checked in UI
	}//GEN-LAST:event_jCheckBoxThresholdSetActionPerformed

	/**
	 * Sets a new time on the rows checked in the model, not on the rows highlighted in the table.
	 */
	final void jButtonSetTimeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSetTimeActionPerformed
		// Gets and parses time
		int stepUpTime;
		try {
			// Any exception from parsing, including empty text, shows the invalid-time dialog and
			// changes nothing.
			stepUpTime = Integer.parseInt(jTextFieldTimeSet.getText());
		} catch (Exception ex) {
			Dialogs.showMessageWithType(this, testi.getString("StepUpDriver.invalidTimeValue"), testi.getString("StepUpDriver.error"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		// getSelectedKeys returns the model's checked rows; with none checked the model gets an
		// empty key list.
		stepUpTM.setTimeForRows(stepUpTM.getSelectedKeys(), stepUpTime);
	}//GEN-LAST:event_jButtonSetTimeActionPerformed

	final void jButtonClearSelectionsFromMainTableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonClearSelectionsFromMainTableActionPerformed
		// Clears the model's check marks on rows, not the table's highlight.
		stepUpTM.clearRowsSelection();
	}//GEN-LAST:event_jButtonClearSelectionsFromMainTableActionPerformed

	/**
	 * Sets or removes the threshold on checked rows: with the checkbox unchecked the threshold
	 * stays null and is passed as such.
	 */
	final void jButtonSetThresholdActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSetThresholdActionPerformed
		// Gets and parses threshold
		Integer threshold = null;
		if (jCheckBoxThresholdSet.isSelected()) {	// If checked in UI
			try {
				// An empty field with the checkbox ticked is forced into the same error path as
				// unparsable text, so null is never sent while the checkbox is ticked.
				if (jTextFieldThresholdSet.getText().isEmpty()) {
					throw new NumberFormatException();
				}
				threshold = Integer.parseInt(jTextFieldThresholdSet.getText());
			} catch (Exception ex) {
				Dialogs.showMessageWithType(this, testi.getString("StepUpDriver.invalidThresholdValue"), testi.getString("StepUpDriver.error"), Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
		}
		stepUpTM.setThresholdForRows(stepUpTM.getSelectedKeys(), threshold);
	}//GEN-LAST:event_jButtonSetThresholdActionPerformed

	/**
	 * Turns the table's highlighted view rows into model indexes in ascending order. Example: with
	 * the table sorted so view rows 0 and 2 show model rows 5 and 1, the result is [1, 5].
	 */
	private List<Integer> getSortedConvertedSelectedRows() {
		List<Integer> selectedRows = new ArrayList<>();
		for (int row: jTableStepUpTimes.getSelectedRows()) {
			// Needed because the row sorter can reorder rows; passing view indexes would mark the
			// wrong entries.
			selectedRows.add(jTableStepUpTimes.convertRowIndexToModel(row));
		}
		// Sorts in ascending order
		Collections.sort(selectedRows);
		return selectedRows;
	}

	final void jButtonCheckSelectedActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCheckSelectedActionPerformed
		// Marks the highlighted rows as checked in the model; with nothing highlighted an empty
		// list is passed.
		stepUpTM.selectRows(getSortedConvertedSelectedRows());
	}//GEN-LAST:event_jButtonCheckSelectedActionPerformed

	final void jButtonUncheckSelectedActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonUncheckSelectedActionPerformed
		// Unchecks the highlighted rows; rows already unchecked are passed along too.
		stepUpTM.deselectRows(getSortedConvertedSelectedRows());
	}//GEN-LAST:event_jButtonUncheckSelectedActionPerformed

	final void jButtonDeleteCheckedActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteCheckedActionPerformed
		// Removes every row checked in the model, regardless of which rows are highlighted.
		stepUpTM.deleteSelectedRows();
	}//GEN-LAST:event_jButtonDeleteCheckedActionPerformed

	final void jButtonSelectAllInMainTableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSelectAllInMainTableActionPerformed
		// Checks every row in the model, including rows the user never highlighted.
		stepUpTM.selectAll();
	}//GEN-LAST:event_jButtonSelectAllInMainTableActionPerformed

	final void placeHolderTextFieldStationKeyReleased(KeyEvent evt) {//GEN-FIRST:event_placeHolderTextFieldStationKeyReleased
		// Trimmed search text is matched against the current station names; an empty string does
		// nothing.
		searchJList(jListStations, mapNomiLocalita.keySet(), placeHolderTextFieldStation.getText().trim());
	}//GEN-LAST:event_placeHolderTextFieldStationKeyReleased

	final void placeHolderTextFieldTrainsetKeyReleased(KeyEvent evt) {//GEN-FIRST:event_placeHolderTextFieldTrainsetKeyReleased
		// Same search over the current trainset descriptions.
		searchJList(jListTrainsets, mapNomiTrainset.keySet(), placeHolderTextFieldTrainset.getText().trim());
	}//GEN-LAST:event_placeHolderTextFieldTrainsetKeyReleased

	final void jButtonPasteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonPasteActionPerformed
		// Pasting is handled entirely by the helper built in initialize, which writes into the
		// same model.
		copyPaste.paste();
	}//GEN-LAST:event_jButtonPasteActionPerformed

	// Searches and selects JList item which matches a string
	private void searchJList(JList<JCheckBox> list, Set<String> keySet, String searchString) {
		// Nothing to search for an empty string
		if (searchString.isEmpty()) {
			return;
		}
		String foundKey = null;
		int maxNEqualCharsAtBeginning = 0;
		// Cycles trough all string in alphabetical order for comparison
		List<String> sortedKeySet = new ArrayList<>(keySet);
		// Case-insensitive order decides ties, because the loop keeps the first key reaching the
		// best prefix length.
		Collections.sort(sortedKeySet, String.CASE_INSENSITIVE_ORDER);
		for (String key: sortedKeySet) {
			int nEqualCharsAtBeginning = getNCommonCharsAtBeginning(searchString, key);
			// Strictly greater, so a key with no common first character (length 0) never becomes
			// the best.
			if (nEqualCharsAtBeginning > maxNEqualCharsAtBeginning) {
				// Remembers the key with the greatest common beginning with search string
				maxNEqualCharsAtBeginning = nEqualCharsAtBeginning;
				foundKey = key;
			}
		}
		if (foundKey == null) {
			// No key shares a beginning with the search string
			return;
		}
		// Cycles through the list, skipping the first item
		for (int i=1; i<list.getModel().getSize(); i++) {
			// If item is found
			if (list.getModel().getElementAt(i).getText().toLowerCase().equals(foundKey.toLowerCase())) {
				// Selects it and scrolls to it in the list
				list.setSelectedIndex(i);
				list.ensureIndexIsVisible(i);
				break;
			}
		}
	}

	/**
	 * Counts leading characters that match ignoring case. Example: "mil" and "Milano" give 3, "Mx"
	 * and "Milano" give 1, and "" gives 0. When the shorter string is fully matched its length is
	 * returned.
	 */
	private int getNCommonCharsAtBeginning(String s1, String s2) {
		for (int i=0; i<Math.min(s1.length(), s2.length()); i++) {
			// Each single character is compared as a one-character string in lowercase.
			if (!s1.substring(i,i+1).toLowerCase().equals(s2.substring(i,i+1).toLowerCase())) {
				return i;
			}
		}
		return Math.min(s1.length(), s2.length());
	}
	
	private void clearCheckBoxList(JList<JCheckBox> jList, Set<? extends Object> setToCLear) {
		// If given Set to clear is not null
		if (setToCLear != null) {
			setToCLear.clear();		// Clears it
		}
		// Cycles trough all JList elements, and unchecks if any checked
		for (int i=0; i<jList.getModel().getSize(); i++) {
			if (jList.getModel().getElementAt(i).isSelected()) {
				jList.getModel().getElementAt(i).setSelected(false);
			}
		}
		jList.updateUI();
	}
	
	
	/* Data transfer */
	
	LinkedHashMap<StationTrainsetPair,StepUpValue> getStepUpDriverValuesMap() {
		return stepUpTM.getStepUpDriverValuesMapCopy();
	}
	
	void updateStepUpDriverData(LinkedHashMap<StationTrainsetPair,StepUpValue> valuesMap) {
		// Hands the whole map to the model, which redraws the table from it; requires initialize
		// to have run.
		stepUpTM.updateData(valuesMap);
	}
	
}
