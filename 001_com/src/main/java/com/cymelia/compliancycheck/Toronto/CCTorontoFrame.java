/*
 * Provides a Swing window that runs timetable compliancy checks against requirements read from
 * .xlsx files. The user sets the parameters (code type, reference station, date, day start hour,
 * phase, regular or express trains, passenger-level year) and locks them. Locking enables the load
 * buttons: the time file fills four time data sets, and these must be present before the line
 * requirements or the passenger capacity level (PCL) requirements can be loaded. The PCL
 * requirements also need the sitting/standing station types first. Running the check builds one
 * CompliancyCheckEngine per line and direction, filtered by the allowed categories and
 * collections, and logs each error message to a log frame. Settings are read from the "CCToronto"
 * catalog and scenario data maps in the constructor and written back in close().
 */
package com.cymelia.compliancycheck.Toronto;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.compliancycheck.CallingStation;
import com.cymelia.compliancycheck.CompliancyCheckEngine;
import com.cymelia.compliancycheck.Requisiti;
import com.cymelia.compliancycheck.Stazione;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.CheckBoxList;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.LocalitaComboBox;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;

/**
 * Window for the check; as an AscoltatoreDati it rebuilds the category and collection lists when
 * data is refreshed, and as a DocumentHandle its close() saves settings and disposes the frame.
 */
@SuppressWarnings("serial")
public class CCTorontoFrame extends BaseFrame implements AscoltatoreDati, DocumentHandle {
	
	/**
	 * Passed to setVisible on the five passenger-level controls in the constructor; with true they
	 * are all shown.
	 */
	private static final boolean PASSENGER_REQUIREMENTS_ENABLED = true;
	
	private MainWindowController mainWindow;
	private InterfacciaOrario timetable;
	
	/**
	 * The four time data sets are filled together by the time file button, one per combination of
	 * day type and train type. A null value means "not loaded", and both requirement loaders
	 * refuse to run unless all four are non-null. The loaders then use only the set that matches
	 * the selected date's day type and the regular/express choice.
	 */
	private TorontoTimeData businessRegularTimeData;
	private TorontoTimeData weekendRegularTimeData;
	private TorontoTimeData businessExpressTimeData;
	private TorontoTimeData weekendExpressTimeData;
	
	/**
	 * Line requirements keyed by line name, one map per direction. Both are set from the same
	 * reader or both are nulled on failure, and the run button needs both to be non-null.
	 */
	private Map<String, TorontoLineRequirements> mapInboundRequirements;
	private Map<String, TorontoLineRequirements> mapOutboundRequirements;
	
	/**
	 * Station types read from the SI/ST file; they are a precondition for loading the PCL
	 * requirements, which receive this map.
	 */
	private Map<IDatiLocalita, PassengerCapacityLevelStationType> mapSittingStandingStations;
	/**
	 * Stays null unless a PCL file loaded successfully; when it is null, the run skips the
	 * passenger-level part entirely.
	 */
	private PassengerCapacityLevelRequirements pclRequirements;
	
	private TipoCodiceComboBox tipoCodiceModel;
	private LocalitaComboBox localitaModel;
	
	/**
	 * Categories and collections passed to every engine run. Both sets are package-private, so
	 * other classes in this package can reach them. They are created and first filled in
	 * definisciListaCategorie/definisciListaCollezioni and survive list rebuilds.
	 */
	Set<IDatiCategoriaTreno> categoriePermesse;
	Set<DatiCollezione> collezioniPermesse;
	
	/**
	 * While true, the parameter controls are disabled and the load/run buttons are enabled, so the
	 * parameters cannot change between loading data and running the check; see
	 * updateControlsLocking.
	 */
	private boolean isDataLocked = false;
	
	/** Creates new form CCTorontoFrame */
	public CCTorontoFrame(MainWindowController mainWindow) {
		// The timetable and both combo models must exist before initComponents, because
		// initComponents installs the models into the combo boxes and builds the lists from the
		// timetable catalog.
		this.mainWindow = mainWindow;
		timetable = TimetableFactory.getInstance(mainWindow, this);
		tipoCodiceModel = new TipoCodiceComboBox(timetable.getCatalogo().getTipiCodice());
		localitaModel = LocalitaComboBox.create(timetable.getLocalita().getMappaLocalita().values());
		// The station model is given the current code type so station descriptions match it;
		// jComboBoxTypeNameActionPerformed repeats this whenever the code type changes.
		localitaModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
		initComponents();
		
		setTitle("Toronto Compliancy Check");
		
		jDatePickerDate.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
		jDatePickerDate.setShowNoneButton(false);
		// Date picking is bounded by a veto policy built from the scenario's start and end dates.
		DateRangeVetoPolicy vetoPolicy = new DateRangeVetoPolicy(mainWindow.scenario.dataInizio, mainWindow.scenario.dataFine);
		jDatePickerDate.setVetoPolicy(vetoPolicy);
		
		// The lists are built here for the first time, while both allowed sets are still null, so
		// every category and every non-zero collection starts allowed.
		definisciListaCategorie();
		definisciListaCollezioni();
		
		// Each saved setting is applied only if its key exists. The casts rely on the value types
		// that close() stores under the same keys.
		if (mainWindow.getCatalogData("CCToronto").containsKey("IDTipoCodice"))
			tipoCodiceModel.selectById((int)mainWindow.getCatalogData("CCToronto").get("IDTipoCodice"));
		// The phase radios share one ButtonGroup, so if more than one stored flag is true the last
		// one applied wins. If none is true, the initial phase stays selected as set in
		// initComponents.
		if (mainWindow.getCatalogData("CCToronto").containsKey("InitialPhase") && ((boolean)mainWindow.getCatalogData("CCToronto").get("InitialPhase")))
			jRadioButtonInitialPhase.setSelected(true);
		if (mainWindow.getCatalogData("CCToronto").containsKey("EarlyPhase") && ((boolean)mainWindow.getCatalogData("CCToronto").get("EarlyPhase")))
			jRadioButtonEarlyPhase.setSelected(true);
		if (mainWindow.getCatalogData("CCToronto").containsKey("EnhancedPhase") && ((boolean)mainWindow.getCatalogData("CCToronto").get("EnhancedPhase")))
			jRadioButtonEnhancedPhase.setSelected(true);
		// Both radios are set explicitly, so a stored false selects express trains.
		if (mainWindow.getCatalogData("CCToronto").containsKey("RegularTrains")) {
			boolean regularTrains = (boolean)mainWindow.getCatalogData("CCToronto").get("RegularTrains");
			jRadioButtonRegularTrains.setSelected(regularTrains);
			jRadioButtonExpressTrains.setSelected(!regularTrains);
		}
		if (mainWindow.getCatalogData("CCToronto").containsKey("CheckPassengerLevels"))
			jCheckBoxCheckPassengerLevels.setSelected((boolean)mainWindow.getCatalogData("CCToronto").get("CheckPassengerLevels"));
		// The year model only accepts values from 2022 to 2056. A stored value such as 2060 makes
		// setValue throw, the exception is swallowed, and the spinner keeps its current value.
		Integer year = (Integer)mainWindow.getCatalogData("CCToronto").get("PassengerLevelsYear");
		if (year != null) 
			try {
				jSpinnerPassengerLevelsYear.setValue(year);
			}
			catch (Exception e) {}
		
		// The date is restored from the scenario data first. If none is stored, or setting it
		// throws, the scenario start date is used instead. updateDayTypeLabel runs only after a
		// successful setDate, so the label matches the date actually shown.
		boolean loadedDate = false;
		Date dataDataTrains = (Date)mainWindow.getScenarioData("CCToronto").getOrDefault("DateToCheck", null);
		if (dataDataTrains != null) {
			try {
				jDatePickerDate.setDate(dataDataTrains);
				updateDayTypeLabel();
				loadedDate = true;
			}
			catch (Exception e) {}
		}
		if (!loadedDate) {
			try {
				jDatePickerDate.setDate(mainWindow.scenario.dataInizio);
				updateDayTypeLabel();
			}
			catch (Exception e) {}
		}
		
		// selects Union Station by default
		Integer idLocalitaUnionStation = (Integer)mainWindow.getScenarioData("CCToronto").getOrDefault("IDUnionStation", timetable.getRete().getIdLocalitaPerCodice(tipoCodiceModel.getSelectedId()).get("Union Station"));
		if (idLocalitaUnionStation != null)
			localitaModel.selectById(idLocalitaUnionStation);
		
		// The hour model ranges from 0 to 24; a stored value outside that range throws, the
		// exception is swallowed, and the spinner keeps its default of 2.
		Integer startHour = (Integer)mainWindow.getCatalogData("CCToronto").get("StartHour");
		if (startHour != null)
			try {
				jSpinnerDayStartHour.setValue(startHour);
			}
			catch (Exception e) {}
		
		jCheckBoxCheckPassengerLevels.setVisible(PASSENGER_REQUIREMENTS_ENABLED);
		jSpinnerPassengerLevelsYear.setVisible(PASSENGER_REQUIREMENTS_ENABLED);
		jButtonLoadSittingStandingStations.setVisible(PASSENGER_REQUIREMENTS_ENABLED);
		jButtonLoadPCLRequirements.setVisible(PASSENGER_REQUIREMENTS_ENABLED);
		jLabelPCLRequirements.setVisible(PASSENGER_REQUIREMENTS_ENABLED);
		// pack runs after the visibility changes so the preferred size accounts for them;
		// restoreWindow then applies the saved window placement on top of it.
		pack();
		
		WindowPlacement.restoreWindow(this, mainWindow.getDefaultData("CCToronto"));
	}
	
	/**
	 * Sets the day type label from isDataSelezionataBusinessDay; it is called in the constructor
	 * and on every date change, so the label tracks the date that the requirement loaders will
	 * use.
	 */
	private void updateDayTypeLabel() {
		if (isDataSelezionataBusinessDay()) {
			jLabelDayType.setText("Business day schedule");
		}
		else {
			jLabelDayType.setText("Weekend schedule");
		}
	}
	
	
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		// Builds the controls and their GroupLayout. Every listener object is constructed with
		// this frame. The load and run buttons start disabled, and only locking enables them,
		// through updateControlsLocking.
		buttonGroupPhase = new javax.swing.ButtonGroup();
		buttonGroupTrainsType = new javax.swing.ButtonGroup();
		jPanelButtons = new javax.swing.JPanel();
		jComboBoxTypeName = new javax.swing.JComboBox<>();
		jSpinnerPassengerLevelsYear = new javax.swing.JSpinner();
		jLabelTypeName = new javax.swing.JLabel();
		jCheckBoxCheckPassengerLevels = new javax.swing.JCheckBox();
		jRadioButtonInitialPhase = new javax.swing.JRadioButton();
		jButtonRunCheck = new javax.swing.JButton();
		jLabelRequirements = new javax.swing.JLabel();
		jButtonLoadXlsFile = new javax.swing.JButton();
		jButtonLoadTimeFile = new javax.swing.JButton();
		jRadioButtonEnhancedPhase = new javax.swing.JRadioButton();
		jLabelPeriods = new javax.swing.JLabel();
		jLabelUnionStation = new javax.swing.JLabel();
		jComboBoxUnionStation = new javax.swing.JComboBox<>();
		jLabelDate = new javax.swing.JLabel();
		jDatePickerDate = new DatePicker();
		jRadioButtonRegularTrains = new javax.swing.JRadioButton();
		jRadioButtonExpressTrains = new javax.swing.JRadioButton();
		jLabelDayType = new javax.swing.JLabel();
		jLabelDayStartHour = new javax.swing.JLabel();
		jSpinnerDayStartHour = new javax.swing.JSpinner();
		jButtonLoadPCLRequirements = new javax.swing.JButton();
		jLabelPCLRequirements = new javax.swing.JLabel();
		jButtonLockUnlock = new javax.swing.JButton();
		jButtonLoadSittingStandingStations = new javax.swing.JButton();
		jLabelSittingStandingStations = new javax.swing.JLabel();
		jRadioButtonEarlyPhase = new javax.swing.JRadioButton();
		jLabelCategorie = new javax.swing.JLabel();
		jScrollPane4 = new javax.swing.JScrollPane();
		jListCategoria = new CheckBoxList();
		jLabelCollezioni = new javax.swing.JLabel();
		jScrollPane3 = new javax.swing.JScrollPane();
		jListCollezione = new CheckBoxList();

		// The window does not close by itself; closing goes through the window listener, so that
		// close() can persist the settings before calling dispose.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new CCTorontoFrameClosure(this));

		jComboBoxTypeName.setModel(tipoCodiceModel);
		jComboBoxTypeName.addActionListener(new CCTorontoFrameClosure2(this));

		// The year model starts at 2022 and ranges from 2022 to 2056 in steps of 1. The
		// constructor may then replace the value with a stored year.
		jSpinnerPassengerLevelsYear.setModel(new javax.swing.SpinnerNumberModel(2022, 2022, 2056, 1));

		jLabelTypeName.setText("Type name");

		jCheckBoxCheckPassengerLevels.setText("Check passenger levels");

		buttonGroupPhase.add(jRadioButtonInitialPhase);
		// Initial phase is the default phase, so getPhaseIdentifier has a selection to read even
		// with no stored settings.
		jRadioButtonInitialPhase.setSelected(true);
		jRadioButtonInitialPhase.setText("Initial phase");

		jButtonRunCheck.setText("Run compliancy check");
		jButtonRunCheck.setEnabled(false);
		jButtonRunCheck.addActionListener(new CCTorontoFrameClosure3(this));

		jLabelRequirements.setText("Requirements not loaded");

		jButtonLoadXlsFile.setText("Load requirements from Excel file");
		jButtonLoadXlsFile.setEnabled(false);
		jButtonLoadXlsFile.addActionListener(new CCTorontoFrameClosure4(this));

		jButtonLoadTimeFile.setText("Load periods from time file");
		jButtonLoadTimeFile.setEnabled(false);
		jButtonLoadTimeFile.addActionListener(new CCTorontoFrameClosure5(this));

		buttonGroupPhase.add(jRadioButtonEnhancedPhase);
		jRadioButtonEnhancedPhase.setText("Enhanced phase");

		jLabelPeriods.setText("Periods not loaded");

		jLabelUnionStation.setText("Union Station name");

		jComboBoxUnionStation.setModel(localitaModel);

		jLabelDate.setText("Trains date");

		jDatePickerDate.addActionListener(new CCTorontoFrameClosure6(this));

		buttonGroupTrainsType.add(jRadioButtonRegularTrains);
		jRadioButtonRegularTrains.setSelected(true);
		jRadioButtonRegularTrains.setText("Regular trains");

		buttonGroupTrainsType.add(jRadioButtonExpressTrains);
		jRadioButtonExpressTrains.setText("Express trains");

		jLabelDayType.setText("Day type");

		jLabelDayStartHour.setText("Day start hour");

		// The day start hour defaults to 2 and ranges from 0 to 24; it is passed both to the
		// requirements reader and to every engine.
		jSpinnerDayStartHour.setModel(new javax.swing.SpinnerNumberModel(2, 0, 24, 1));

		jButtonLoadPCLRequirements.setText("Load PCL requirements from Excel file");
		jButtonLoadPCLRequirements.setEnabled(false);
		jButtonLoadPCLRequirements.addActionListener(new CCTorontoFrameClosure7(this));

		jLabelPCLRequirements.setText("PCL requirements not loaded");

		jButtonLockUnlock.setText("Lock");
		jButtonLockUnlock.addActionListener(new CCTorontoFrameClosure8(this));

		jButtonLoadSittingStandingStations.setText("Load SI/ST stations from Excel file");
		jButtonLoadSittingStandingStations.setEnabled(false);
		jButtonLoadSittingStandingStations.addActionListener(new CCTorontoFrameClosure9(this));

		jLabelSittingStandingStations.setText("SI/ST stations not loaded");

		buttonGroupPhase.add(jRadioButtonEarlyPhase);
		jRadioButtonEarlyPhase.setText("Early phase");

		// Left panel: the parameter rows with right-aligned labels, then the phase and train-type
		// radio rows, the passenger-level row, the lock button, the four load buttons with their
		// status labels, and the centred run button.
		javax.swing.GroupLayout jPanelButtonsLayout = new javax.swing.GroupLayout(jPanelButtons);
		jPanelButtons.setLayout(jPanelButtonsLayout);
		jPanelButtonsLayout.setHorizontalGroup(
				jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanelButtonsLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jButtonLockUnlock, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(jPanelButtonsLayout.createSequentialGroup()
										.addGroup(jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
												.addGroup(jPanelButtonsLayout.createSequentialGroup()
														.addComponent(jCheckBoxCheckPassengerLevels)
														.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
														.addComponent(jSpinnerPassengerLevelsYear, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE))
												.addGroup(jPanelButtonsLayout.createSequentialGroup()
														.addGroup(jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
																.addComponent(jLabelUnionStation)
																.addComponent(jLabelTypeName)
																.addComponent(jLabelDate)
																.addComponent(jLabelDayStartHour))
														.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
														.addGroup(jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
																.addComponent(jComboBoxTypeName, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.addComponent(jComboBoxUnionStation, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.addComponent(jDatePickerDate, javax.swing.GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
																.addComponent(jLabelDayType)
																.addComponent(jSpinnerDayStartHour, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)))
												.addGroup(jPanelButtonsLayout.createSequentialGroup()
														.addGroup(jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
																.addComponent(jButtonLoadSittingStandingStations, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.addComponent(jButtonLoadPCLRequirements, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.addComponent(jButtonLoadXlsFile, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.addComponent(jButtonLoadTimeFile, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
														.addGap(18, 18, 18)
														.addGroup(jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
																.addComponent(jLabelSittingStandingStations)
																.addComponent(jLabelPeriods)
																.addComponent(jLabelRequirements)
																.addComponent(jLabelPCLRequirements)))
												.addGroup(jPanelButtonsLayout.createSequentialGroup()
														.addGroup(jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
																.addGroup(jPanelButtonsLayout.createSequentialGroup()
																		.addComponent(jRadioButtonRegularTrains)
																		.addGap(18, 18, 18)
																		.addComponent(jRadioButtonExpressTrains))
																.addGroup(jPanelButtonsLayout.createSequentialGroup()
																		.addComponent(jRadioButtonInitialPhase)
																		.addGap(18, 18, 18)
																		.addComponent(jRadioButtonEarlyPhase)))
														.addGap(18, 18, 18)
														.addComponent(jRadioButtonEnhancedPhase)))
										.addGap(0, 10, Short.MAX_VALUE))
								.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelButtonsLayout.createSequentialGroup()
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(jButtonRunCheck)
										.addGap(0, 0, Short.MAX_VALUE)))
						.addContainerGap())
				);
		jPanelButtonsLayout.setVerticalGroup(
				jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanelButtonsLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jComboBoxTypeName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabelTypeName))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jLabelUnionStation)
								.addComponent(jComboBoxUnionStation, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jLabelDayStartHour)
								.addComponent(jSpinnerDayStartHour, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
								.addComponent(jDatePickerDate, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jLabelDate, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jLabelDayType)
						.addGap(18, 18, 18)
						.addGroup(jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jRadioButtonInitialPhase)
								.addComponent(jRadioButtonEnhancedPhase)
								.addComponent(jRadioButtonEarlyPhase))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jRadioButtonExpressTrains)
								.addComponent(jRadioButtonRegularTrains))
						.addGap(18, 18, 18)
						.addGroup(jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jCheckBoxCheckPassengerLevels)
								.addComponent(jSpinnerPassengerLevelsYear, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jButtonLockUnlock)
						.addGap(18, 18, Short.MAX_VALUE)
						.addGroup(jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jButtonLoadTimeFile)
								.addComponent(jLabelPeriods))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jButtonLoadXlsFile)
								.addComponent(jLabelRequirements))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jButtonLoadSittingStandingStations)
								.addComponent(jLabelSittingStandingStations))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanelButtonsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jButtonLoadPCLRequirements)
								.addComponent(jLabelPCLRequirements))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jButtonRunCheck)
						.addContainerGap())
				);

		jLabelCategorie.setText("Train categories");

		jScrollPane4.setViewportView(jListCategoria);

		jLabelCollezioni.setText("Collections");

		jScrollPane3.setViewportView(jListCollezione);

		// Content pane: the button panel on the left, with the category and collection lists
		// stacked on the right and sharing the extra height.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addComponent(jPanelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
												.addComponent(jLabelCategorie)
												.addComponent(jLabelCollezioni))
										.addGap(0, 0, Short.MAX_VALUE))
								.addComponent(jScrollPane4, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE))
						.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jLabelCategorie)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jScrollPane4)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jLabelCollezioni)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jScrollPane3)
						.addContainerGap())
				.addComponent(jPanelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				);

		pack();
	}// </editor-fold>                        

	/**
	 * Loads the four time data sets from one .xlsx file. The reads run in the order business
	 * regular, business express, weekend regular, weekend express; judging by the dialog titles,
	 * the first readData argument is business day and the second is express. Each failure shows
	 * its own error and stops the remaining reads. Only a failure of the last read also calls
	 * resetData.
	 */
	final void jButtonLoadTimeFileActionPerformed(java.awt.event.ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new SimpleFileFilter(".xlsx"));
		// The chooser opens in the last used time-file folder, but only if that folder still
		// exists as a directory.
		if (mainWindow.getCatalogData("CCToronto").containsKey("TimeFileFolder")) {
			File f = (File)mainWindow.getCatalogData("CCToronto").get("TimeFileFolder");
			if (f.exists() && f.isDirectory())
				fc.setCurrentDirectory(f);
		}
		int state = fc.showOpenDialog(this);
		if (state != JFileChooser.APPROVE_OPTION)
			return;
		
		// The folder is stored as soon as a file is chosen, even if reading it fails afterwards.
		mainWindow.getCatalogData("CCToronto").put("TimeFileFolder", fc.getSelectedFile().getParentFile());
		
		TorontoTimeFileReader timeFileReader = new TorontoTimeFileReader(fc.getSelectedFile());
		try {
			businessRegularTimeData = timeFileReader.readData(true, false);
		}
		catch (Exception th) {
			Dialogs.showMessageWithType(this, th.getMessage(), "Error loading business day - regular trains", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		try {
			businessExpressTimeData = timeFileReader.readData(true, true);
		}
		catch (Exception th) {
			Dialogs.showMessageWithType(this, th.getMessage(), "Error loading business day - express trains", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		try {
			weekendRegularTimeData = timeFileReader.readData(false, false);
		}
		catch (Exception th) {
			Dialogs.showMessageWithType(this, th.getMessage(), "Error loading weekend day - regular trains", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		try {
			weekendExpressTimeData = timeFileReader.readData(false, true);
		}
		catch (Exception th) {
			Dialogs.showMessageWithType(this, th.getMessage(), "Error loading weekend day - express trains", Dialogs.ERROR_MESSAGE_TYPE);
			resetData();
			return;
		}
		
		Dialogs.showMessageWithType(this, "Data successfully loaded", "Completed", Dialogs.INFORMATION_MESSAGE_TYPE);
		jLabelPeriods.setText("Periods loaded");
	}
	
	/**
	 * Clears all loaded data, including the station types and PCL requirements, and resets the
	 * periods label; it is called when unlocking and when the weekend express read fails.
	 */
	private void resetData() {
		businessRegularTimeData = null;
		businessExpressTimeData = null;
		weekendRegularTimeData = null;
		weekendExpressTimeData = null;
		
		mapSittingStandingStations = null;
		pclRequirements = null;
		mapInboundRequirements = null;
		mapOutboundRequirements = null;
		jLabelPeriods.setText("Periods not loaded");
	}
	
	/**
	 * Loads the line requirements for the selected parameters, and it requires all four time data
	 * sets. Only the time data set matching the chosen day and train type is passed to the reader.
	 * For example, a Saturday with express selected uses weekendExpressTimeData, and a Tuesday
	 * that is not a holiday with regular selected uses businessRegularTimeData.
	 */
	final void jButtonLoadXlsFileActionPerformed(java.awt.event.ActionEvent evt) {
		if (businessRegularTimeData == null || businessExpressTimeData == null || weekendRegularTimeData == null || weekendExpressTimeData == null) {
			Dialogs.showMessageWithType(this, "The file containing time information must be loaded first", "Time data not loaded", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new SimpleFileFilter(".xlsx"));
		// The chooser opens in the requirements folder if it is stored and still exists, and
		// otherwise falls back in turn to the time, PCL requirements and station types folders.
		File defaultFolder = getDefaultFolder("RequirementsFileFolder", "TimeFileFolder", "PCLRequirementsFileFolder", "PCLStationTypesFolder");
		if (defaultFolder != null)
			fc.setCurrentDirectory(defaultFolder);
		int state = fc.showOpenDialog(this);
		if (state != JFileChooser.APPROVE_OPTION)
			return;
		
		mainWindow.getCatalogData("CCToronto").put("RequirementsFileFolder", fc.getSelectedFile().getParentFile());
		
		boolean businessDay = isDataSelezionataBusinessDay();
		
		boolean regularTrains = jRadioButtonRegularTrains.isSelected();
		
		ParserLogFrame2 logFrame = new ParserLogFrame2();
		TorontoTimeData straightRegularTimeData = null;
		if (businessDay)
			straightRegularTimeData = (regularTrains ? businessRegularTimeData : businessExpressTimeData);
		else
			straightRegularTimeData = (regularTrains ? weekendRegularTimeData : weekendExpressTimeData);
		// giornoDaData turns the picked date into the scenario's day number, the same form that
		// isDataSelezionataBusinessDay compares against holiday dates.
		TorontoRequirementsFileReader requirementsReader = new TorontoRequirementsFileReader(fc.getSelectedFile(), straightRegularTimeData, getPhaseIdentifier(), regularTrains, timetable, tipoCodiceModel.getSelectedItem(), localitaModel.getSelectedLocalita(), mainWindow.scenario.giornoDaData(jDatePickerDate.getDate()), businessDay, (Integer)jSpinnerDayStartHour.getValue(), logFrame);
		try {
			requirementsReader.readData();
			mapInboundRequirements = requirementsReader.getInboundRequirements();
			mapOutboundRequirements = requirementsReader.getOutboundRequirements();
		}
		catch (Exception th) {
			// Both maps are nulled together, so the run button never sees the result of a
			// half-finished load.
			mapInboundRequirements = null;
			mapOutboundRequirements = null;
			jLabelRequirements.setText("Requirements not loaded");
			Dialogs.showMessageWithType(this, "An exception occurred: " + th.getMessage(), "Error loading requirements", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		
		jLabelRequirements.setText("Requirements loaded");
		Dialogs.showMessageWithType(this, "Data successfully loaded", "Completed", Dialogs.INFORMATION_MESSAGE_TYPE);
	}
	
	/**
	 * Maps the selected phase radio to the identifier that the requirement readers receive; the
	 * empty string is returned only if none of the three is selected.
	 */
	private String getPhaseIdentifier() {
		if (jRadioButtonInitialPhase.isSelected())
			return "initial";
		else if (jRadioButtonEarlyPhase.isSelected())
			return "early";
		else if (jRadioButtonEnhancedPhase.isSelected())
			return "enhanced";
		else
			return "";
	}
	
	private ButtonGroup buttonGroupPhase;
	private ButtonGroup buttonGroupTrainsType;
	private javax.swing.JButton jButtonLoadPCLRequirements;
	private javax.swing.JButton jButtonLoadSittingStandingStations;
	private javax.swing.JButton jButtonLoadTimeFile;
	private javax.swing.JButton jButtonLoadXlsFile;
	private javax.swing.JButton jButtonLockUnlock;
	private javax.swing.JButton jButtonRunCheck;
	private javax.swing.JCheckBox jCheckBoxCheckPassengerLevels;
	private javax.swing.JComboBox<IDatiTipoCodice> jComboBoxTypeName;
	private javax.swing.JComboBox jComboBoxUnionStation;
	private DatePicker jDatePickerDate;
	private javax.swing.JLabel jLabelCategorie;
	private javax.swing.JLabel jLabelCollezioni;
	private javax.swing.JLabel jLabelDate;
	private javax.swing.JLabel jLabelDayStartHour;
	private javax.swing.JLabel jLabelDayType;
	private javax.swing.JLabel jLabelPCLRequirements;
	private javax.swing.JLabel jLabelPeriods;
	private javax.swing.JLabel jLabelRequirements;
	private javax.swing.JLabel jLabelSittingStandingStations;
	private javax.swing.JLabel jLabelTypeName;
	private javax.swing.JLabel jLabelUnionStation;
	private javax.swing.JList<JCheckBox> jListCategoria;
	private javax.swing.JList<JCheckBox> jListCollezione;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JRadioButton jRadioButtonEarlyPhase;
	private javax.swing.JRadioButton jRadioButtonEnhancedPhase;
	private javax.swing.JRadioButton jRadioButtonExpressTrains;
	private javax.swing.JRadioButton jRadioButtonInitialPhase;
	private javax.swing.JRadioButton jRadioButtonRegularTrains;
	private javax.swing.JScrollPane jScrollPane3;
	private javax.swing.JScrollPane jScrollPane4;
	private javax.swing.JSpinner jSpinnerDayStartHour;
	private javax.swing.JSpinner jSpinnerPassengerLevelsYear;
	// End of variables declaration                    

	final void formWindowClosing(java.awt.event.WindowEvent evt) {
		close();
	}

	/**
	 * Runs all checks and writes every engine error message to one new log frame, prefixed by the
	 * line name and direction. The first exception stops the whole run with an error dialog, and
	 * messages already logged stay in the log frame.
	 */
	final void jButtonRunCheckActionPerformed(java.awt.event.ActionEvent evt) {
		if (mapInboundRequirements == null || mapOutboundRequirements == null) {
			Dialogs.showMessageWithType(this, "Requirements must be loaded first", "Data not loaded", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}

		ParserLogFrame2 logFrame = new ParserLogFrame2();

		// build list of lines contained in loaded data
		List<String> lineList = new ArrayList<String>();
		// The line list is the union of both key sets, with no case-sensitive duplicates, sorted
		// ignoring case. For example, inbound {"b","A"} and outbound {"A","c"} give ["A","b","c"],
		// and line "A" is then checked inbound and then outbound.
		lineList.addAll(mapInboundRequirements.keySet());
		for (String linea : mapOutboundRequirements.keySet())
			if (!lineList.contains(linea))
				lineList.add(linea);
		Collections.sort(lineList, String.CASE_INSENSITIVE_ORDER);

		for (String nomeLinea : lineList) {
			if (mapInboundRequirements != null && mapInboundRequirements.containsKey(nomeLinea)) {
				// The third argument of getRequisiti is true here for inbound and false in the
				// outbound branch; the station and code type are the ones the requirements were
				// loaded with, because locking keeps them fixed.
				Requisiti reqL = mapInboundRequirements.get(nomeLinea).getRequisiti(localitaModel.getSelectedLocalita(), tipoCodiceModel.getSelectedItem(), true);
				// A new engine is created for each line and direction, so error messages from one
				// check do not appear under another line.
				CompliancyCheckEngine engine = new CompliancyCheckEngine(mainWindow, timetable, reqL, jDatePickerDate.getDate(), (Integer)jSpinnerDayStartHour.getValue(), tipoCodiceModel.getSelectedItem(), false);
				try {
					engine.effettuaCompliancyCheckDaDati(categoriePermesse, collezioniPermesse);
					for (String s : engine.getErrorMessages())
						logFrame.logMessage(nomeLinea + " inbound - " + s);
				} catch (Exception e) {
					e.printStackTrace();
					Dialogs.showMessageWithType(this,  "An exception has occurred while performing checks on the " + nomeLinea + " line with inbound direction: " + e.getMessage(), "Error", Dialogs.ERROR_MESSAGE_TYPE);
					return;
				}
			}
			if (mapOutboundRequirements != null && mapOutboundRequirements.containsKey(nomeLinea)) {
				Requisiti reqL = mapOutboundRequirements.get(nomeLinea).getRequisiti(localitaModel.getSelectedLocalita(), tipoCodiceModel.getSelectedItem(), false);
				CompliancyCheckEngine engine = new CompliancyCheckEngine(mainWindow, timetable, reqL, jDatePickerDate.getDate(), (Integer)jSpinnerDayStartHour.getValue(), tipoCodiceModel.getSelectedItem(), false);
				try {
					engine.effettuaCompliancyCheckDaDati(categoriePermesse, collezioniPermesse);
					for (String s : engine.getErrorMessages())
						logFrame.logMessage(nomeLinea + " outbound - " + s);
				} catch (Exception e) {
					e.printStackTrace();
					Dialogs.showMessageWithType(this,  "An exception has occurred while performing checks on the " + nomeLinea + " line with outbound direction: " + e.getMessage(), "Error", Dialogs.ERROR_MESSAGE_TYPE);
					return;
				}
			}
		}
		// The PCL checks run whenever PCL requirements are loaded; the passenger-level checkbox
		// only gates the load buttons. The year spinner cannot change while locked, so the lines
		// are picked for the same year that was used for loading.
		if (pclRequirements != null) {
			// check passenger capacity level requirements
			for (String nomeLinea : pclRequirements.getNomiLineePerAnno((int)jSpinnerPassengerLevelsYear.getValue())) {
				// d = 0 checks inbound and d = 1 checks outbound; a direction with no passenger
				// levels for the line is skipped.
				for (int d = 0; d < 2; d++) {
					boolean inbound = (d == 0);
					List livelliPasseggeri = pclRequirements.getRequisitiPasseggeriLinea(nomeLinea, inbound);
					if (livelliPasseggeri.isEmpty())
						continue;
					Requisiti reqL = new Requisiti();
					// The requirement is built in code rather than read from the file: the key
					// station is the selected station, described for the current code type.
					reqL.setStazioneChiave(new Stazione(localitaModel.getSelectedLocalita().getDescrizione(tipoCodiceModel.getSelectedItem()), false, false, false, true));
					List<CallingStation> callingStationList = new ArrayList<CallingStation>();
					for (IDatiLocalita stazione : pclRequirements.getLineStations(nomeLinea))
						callingStationList.add(new CallingStation(stazione.getDescrizione(tipoCodiceModel.getSelectedItem()), d == 1));
					reqL.setCallingStations(callingStationList);
					reqL.setLivelliPasseggeri(livelliPasseggeri);
					
					CompliancyCheckEngine engine = new CompliancyCheckEngine(mainWindow, timetable, reqL, jDatePickerDate.getDate(), (Integer)jSpinnerDayStartHour.getValue(), tipoCodiceModel.getSelectedItem(), false);
					try {
						engine.effettuaCompliancyCheckDaDati(categoriePermesse, collezioniPermesse);
						for (String s : engine.getErrorMessages())
							logFrame.logMessage(nomeLinea + " " + (inbound ? "inbound" : "outbound") + " - " + s);
					} catch (Exception e) {
						e.printStackTrace();
						Dialogs.showMessageWithType(this,  "An exception has occurred while performing checks on the " + nomeLinea + " line with " + (inbound ? "inbound" : "outbound") + " direction: " + e.getMessage(), "Error", Dialogs.ERROR_MESSAGE_TYPE);
						return;
					}
				}
			}
		}

		// This is reached only when no engine threw, so the dialog means every line and direction
		// was checked.
		Dialogs.showMessageWithType(this, "Compliancy check completed!", "Done", Dialogs.INFORMATION_MESSAGE_TYPE);
	}

	/**
	 * Category and collection descriptions depend on the code type, so both lists are rebuilt. The
	 * allowed sets hold the objects themselves, so their selection survives the rebuild.
	 */
	final void jComboBoxTypeNameActionPerformed(java.awt.event.ActionEvent evt) {
		definisciListaCategorie();
		definisciListaCollezioni();
		localitaModel.setTipoCodice(tipoCodiceModel.getSelectedItem());
	}

	final void jDatePickerDateActionPerformed(java.awt.event.ActionEvent evt) {
		updateDayTypeLabel();
	}

	/**
	 * Loads the PCL requirements; it needs the time data and the station types first, in that
	 * order of checks. The time data set is picked in the same way as in
	 * jButtonLoadXlsFileActionPerformed.
	 */
	final void jButtonLoadPCLRequirementsActionPerformed(java.awt.event.ActionEvent evt) {
		if (businessRegularTimeData == null || businessExpressTimeData == null || weekendRegularTimeData == null || weekendExpressTimeData == null) {
			Dialogs.showMessageWithType(this, "The file containing time information must be loaded first", "Time data not loaded", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		if (mapSittingStandingStations == null) {
			Dialogs.showMessageWithType(this, "The file containing sitting/standing stations must be loaded first", "Station types data not loaded", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new SimpleFileFilter(".xlsx"));
		
		// Folder preference: the PCL requirements folder first, then the station types,
		// requirements and time folders.
		File defaultFolder = getDefaultFolder("PCLRequirementsFileFolder", "PCLStationTypesFolder", "RequirementsFileFolder", "TimeFileFolder");
		if (defaultFolder != null)
			fc.setCurrentDirectory(defaultFolder);
		int state = fc.showOpenDialog(this);
		if (state != JFileChooser.APPROVE_OPTION)
			return;
		
		mainWindow.getCatalogData("CCToronto").put("PCLRequirementsFileFolder", fc.getSelectedFile().getParentFile());
		
		TorontoTimeData straightRegularTimeData = null;
		if (isDataSelezionataBusinessDay())
			straightRegularTimeData = (jRadioButtonRegularTrains.isSelected() ? businessRegularTimeData : businessExpressTimeData);
		else
			straightRegularTimeData = (jRadioButtonRegularTrains.isSelected() ? weekendRegularTimeData : weekendExpressTimeData);
		
		try {
			// The requirements get their own log frame, separate from the one created by the run.
			// A failure in either the constructor or readData leaves pclRequirements null.
			pclRequirements = new PassengerCapacityLevelRequirements(straightRegularTimeData, getPhaseIdentifier(), (int)jSpinnerPassengerLevelsYear.getValue(), mapSittingStandingStations, timetable, tipoCodiceModel.getSelectedItem(), new ParserLogFrame2());
			pclRequirements.readData(fc.getSelectedFile());
		}
		catch (Exception th) {
			pclRequirements = null;
			jLabelPCLRequirements.setText("PCL requirements not loaded");
			Dialogs.showMessageWithType(this, "An exception occurred: " + th.getMessage(), "Error loading PCL requirements", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		
		jLabelPCLRequirements.setText("Requirements loaded");
		Dialogs.showMessageWithType(this, "Data successfully loaded", "Completed", Dialogs.INFORMATION_MESSAGE_TYPE);
	}

	/**
	 * Locking only switches the controls. Unlocking asks for confirmation when any time data,
	 * requirement map or PCL requirements are loaded. Answering no keeps everything locked and
	 * loaded, while unlocking always clears all loaded data through resetData.
	 */
	final void jButtonLockUnlockActionPerformed(java.awt.event.ActionEvent evt) {
		if (isDataLocked) {
			if (businessRegularTimeData != null || businessExpressTimeData != null || weekendRegularTimeData != null || weekendExpressTimeData != null
			|| mapInboundRequirements != null || mapOutboundRequirements != null || pclRequirements != null) {
				if (Dialogs.askYesNo(this, "Are you sure you wish to unlock parameters? This will reset all loaded data.", "Unlock", Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT)
					return;
			}
			
			resetData();
			isDataLocked = false;
			updateControlsLocking();
		}
		else {
			isDataLocked = true;
			updateControlsLocking();
		}
	}
	
	/**
	 * Returns the first stored folder, taken in argument order, that still exists as a directory,
	 * or null if none does. Each stored value is cast to File, as the load handlers store it.
	 */
	private File getDefaultFolder(String... keys) {
		for (String key : keys) {
			if (mainWindow.getCatalogData("CCToronto").containsKey(key)) {
				File f = (File)mainWindow.getCatalogData("CCToronto").get(key);
				if (f.exists() && f.isDirectory())
					return f;
			}
		}
		return null;
	}
	
	/**
	 * Reads the sitting/standing station types. Unlike the other loaders it has no precondition,
	 * and only its result is needed before the PCL requirements can be loaded.
	 */
	final void jButtonLoadSittingStandingStationsActionPerformed(java.awt.event.ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new SimpleFileFilter(".xlsx"));
		
		// Folder preference: the station types folder first, then the PCL requirements,
		// requirements and time folders.
		File defaultFolder = getDefaultFolder("PCLStationTypesFolder", "PCLRequirementsFileFolder", "RequirementsFileFolder", "TimeFileFolder");
		if (defaultFolder != null)
			fc.setCurrentDirectory(defaultFolder);
		int state = fc.showOpenDialog(this);
		if (state != JFileChooser.APPROVE_OPTION)
			return;
		
		mainWindow.getCatalogData("CCToronto").put("PCLStationTypesFolder", fc.getSelectedFile().getParentFile());
		
		try {
			mapSittingStandingStations = PassengerCapacityLevelStationTypeReader.readData(fc.getSelectedFile(), tipoCodiceModel.getSelectedItem(), timetable);
		}
		catch (Exception th) {
			mapSittingStandingStations = null;
			jLabelSittingStandingStations.setText("SI/ST stations not loaded");
			Dialogs.showMessageWithType(this, "An exception occurred: " + th.getMessage(), "Error loading PCL requirements", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		
		jLabelSittingStandingStations.setText("SI/ST stations loaded");
		Dialogs.showMessageWithType(this, "Data successfully loaded", "Completed", Dialogs.INFORMATION_MESSAGE_TYPE);
	}
	
	/**
	 * Parameter controls are enabled only while unlocked, and the load and run buttons only while
	 * locked. The SI/ST and PCL load buttons also need the passenger-level checkbox. That checkbox
	 * is disabled while locked, so its state at the moment of locking decides whether they are
	 * enabled.
	 */
	private void updateControlsLocking() {
		jComboBoxTypeName.setEnabled(!isDataLocked);
		jComboBoxUnionStation.setEnabled(!isDataLocked);
		jSpinnerDayStartHour.setEnabled(!isDataLocked);
		jDatePickerDate.setEnabled(!isDataLocked);
		jRadioButtonInitialPhase.setEnabled(!isDataLocked);
		jRadioButtonEarlyPhase.setEnabled(!isDataLocked);
		jRadioButtonEnhancedPhase.setEnabled(!isDataLocked);
		jRadioButtonRegularTrains.setEnabled(!isDataLocked);
		jRadioButtonExpressTrains.setEnabled(!isDataLocked);
		jCheckBoxCheckPassengerLevels.setEnabled(!isDataLocked);
		jSpinnerPassengerLevelsYear.setEnabled(!isDataLocked);
		jButtonLockUnlock.setText(isDataLocked ? "Unlock" : "Lock");
		jButtonLoadTimeFile.setEnabled(isDataLocked);
		jButtonLoadXlsFile.setEnabled(isDataLocked);
		jButtonLoadSittingStandingStations.setEnabled(isDataLocked && jCheckBoxCheckPassengerLevels.isSelected());
		jButtonLoadPCLRequirements.setEnabled(isDataLocked && jCheckBoxCheckPassengerLevels.isSelected());
		jButtonRunCheck.setEnabled(isDataLocked);
	}
	
	/**
	 * Definisce lista categorie
	 */
	private void definisciListaCategorie() {
		jListCategoria.removeAll();
		List<JCheckBox> items = new ArrayList<JCheckBox>();
		
		boolean firstTime = false;
		if (categoriePermesse == null) {
			firstTime = true;
			categoriePermesse = new HashSet<IDatiCategoriaTreno>();
		}
		
		Map<String, IDatiCategoriaTreno> categorieMappa = new TreeMap<String, IDatiCategoriaTreno>();
		
		for (IDatiCategoriaTreno categoria : timetable.getCatalogo().getCategorieTreno().getElementi()) {
			if (firstTime) // le setto come permesse la prima volta
				categoriePermesse.add(categoria);
			
			categorieMappa.put(categoria.getDescrizione(tipoCodiceModel.getSelectedItem()), categoria);
		}
		
		for (Map.Entry<String, IDatiCategoriaTreno> e : categorieMappa.entrySet()) {
			final JCheckBox c = new JCheckBox(e.getKey());
			c.setSelected(categoriePermesse.contains(e.getValue()));
			c.addItemListener(new CCTorontoFrameClosure10(this, e));
			
			items.add(c);
		}
		
		jListCategoria.setListData(items.toArray(new JCheckBox[items.size()]));
	}
	
	/**
	 * Definisce la lista delle collezioni
	 */
	private void definisciListaCollezioni() {
		jListCollezione.removeAll();
		List<JCheckBox> items = new ArrayList<JCheckBox>();
		
		boolean firstTime = false;
		if (collezioniPermesse == null) {
			firstTime = true;
			collezioniPermesse = new HashSet<DatiCollezione>();
		}
		
		DatiCollezione collezioneFasullaNomeVuoto = timetable.getCollezioni().getMappaCollezioni().get(0);
		Map<String, DatiCollezione> collezioniMappa = new TreeMap<String, DatiCollezione>();
		
		for (DatiCollezione collezione : timetable.getCollezioni().getMappaCollezioni().values()) {
			if (collezione.idCollezione == 0)
				continue;
			
			if (firstTime) // le setto come permesse la prima volta
				collezioniPermesse.add(collezione);
			
			collezioniMappa.put(collezione.descrizione, collezione);
		}
		
		if (collezioneFasullaNomeVuoto != null) {
			final JCheckBox c = new JCheckBox(collezioneFasullaNomeVuoto.descrizione);
			c.setSelected(collezioniPermesse.contains(collezioneFasullaNomeVuoto));
			c.addItemListener(new CCTorontoFrameClosure11(this, collezioneFasullaNomeVuoto));
			
			items.add(c);
		}
		
		for (Map.Entry<String, DatiCollezione> e : collezioniMappa.entrySet()) {
			final JCheckBox c = new JCheckBox(e.getKey());
			c.setSelected(collezioniPermesse.contains(e.getValue()));
			c.addItemListener(new CCTorontoFrameClosure12(this, e));
			
			items.add(c);
		}
		
		jListCollezione.setListData(items.toArray(new JCheckBox[items.size()]));
	}
	
	/**
	 * Returns true for a business day. Calendar.DAY_OF_WEEK is 1 for Sunday and 7 for Saturday, so
	 * weekend dates return false at once. Any other date returns false if a national holiday has
	 * the same scenario day number. For example, a Wednesday whose day number matches a holiday's
	 * data is treated as a weekend.
	 */
	private boolean isDataSelezionataBusinessDay() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(jDatePickerDate.getDate());
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek == 1 || dayOfWeek == 7)
			return false;
		int idxDataSelected = mainWindow.scenario.giornoDaData(jDatePickerDate.getDate());
		for (DatiFestivitaNazionali festa : timetable.getFestivitaNazionali().getHolidays()) {
			if (festa.data == idxDataSelected)
				return false;
		}
		return true;
	}

	/**
	 * When timetable data is refreshed, both lists are rebuilt against the current catalog while
	 * the existing allowed selections are kept.
	 */
	@Override
	public void dataRefreshed(FiltroTreni filter) {
		definisciListaCategorie();
		definisciListaCollezioni();
	}
	
	@Override
	public void aggiornaBottoneSalva() {}

	@Override
	public void print() {
	}

	@Override
	public void save() {
	}

	/**
	 * Saves the window placement and every setting before dispose. The date and station go to the
	 * scenario data; the code type, phase flags, train type, passenger-level choice, year and
	 * start hour go to the catalog data. The constructor reads the same keys back, so the two must
	 * stay in step.
	 */
	@Override
	public void close() {
		// salva la posizione della finestra
		WindowPlacement.saveWindowState(this, mainWindow.getDefaultData("CCToronto"));
		// conserva le impostazioni dell'utente
		mainWindow.getCatalogData("CCToronto").put("IDTipoCodice", tipoCodiceModel.getSelectedItem().getID());
		mainWindow.getCatalogData("CCToronto").put("InitialPhase", jRadioButtonInitialPhase.isSelected());
		mainWindow.getCatalogData("CCToronto").put("EarlyPhase", jRadioButtonEarlyPhase.isSelected());
		mainWindow.getCatalogData("CCToronto").put("EnhancedPhase", jRadioButtonEnhancedPhase.isSelected());
		mainWindow.getCatalogData("CCToronto").put("RegularTrains", jRadioButtonRegularTrains.isSelected());
		mainWindow.getCatalogData("CCToronto").put("CheckPassengerLevels", jCheckBoxCheckPassengerLevels.isSelected());
		mainWindow.getCatalogData("CCToronto").put("PassengerLevelsYear", (Integer)jSpinnerPassengerLevelsYear.getValue());
		mainWindow.getScenarioData("CCToronto").put("DateToCheck", jDatePickerDate.getDate());
		mainWindow.getScenarioData("CCToronto").put("IDUnionStation", localitaModel.getSelectedId());
		mainWindow.getCatalogData("CCToronto").put("StartHour", (Integer)jSpinnerDayStartHour.getValue());
		TimetableFactory.isEditable(this);
		dispose();
	}
}
