/*
 * Builds a window that takes a selected stretch of a train's path, looks up timing data for it
 * through a RouteFinder backed by a database, shows the resulting times in an editable preview and
 * writes them back into the train. The "calc" button stores the feasible solutions for the section
 * in srtFeasibleSolutions, which then feeds the traction, speed, load and gauge combos. The
 * "search" button turns those combo choices into an Origin and asks for one route, which fills the
 * preview. Rows of the preview can then be changed one at a time from the graph browser tab or the
 * reroute combo, and a separate tab imports timing-link files into the database. Stop positions
 * passed between the tables and the calculator are 1-based, so a path list index is always
 * position minus one, and the lock flags keep the filter combos from rebuilding each other in a
 * loop.
 */
package com.cymelia.presentation.periodicita.listeners;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.main.TrenoMain;
import com.cymelia.editor.MainWindowController;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFileChooser;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.table.TableRowSorter;

/**
 * Frame for calculating sectional running times along a section of a train's
 * path.
 *
 */
public class SectionalRunningTimesFrame extends BaseFrame {

	/**
	 * Supplies the per-window default data map that the import dialog uses to remember its last
	 * folder.
	 */
	private MainWindowController trenoBase;
	/**
	 * Timetable access used to read the train's path (getTreni) and the network's locations and
	 * names (getRete).
	 */
	private InterfacciaOrario io;
	/**
	 * Localised texts; every label and message in the frame is read from here by key, so a missing
	 * key throws MissingResourceException when that text is first needed.
	 */
	private ResourceBundle testi;
	/**
	 * The train whose path is shown and whose times are previewed and applied.
	 */
	private TrenoRiferimento idTreno;
	/**
	 * Selects which location description and name the network lookups return; its ID is passed to
	 * the calculator and to every table-model call that needs it.
	 */
	private IDatiTipoCodice tipoCodice;

	// Train path table model
	private StopTableModel trainPathTM = null;

	// SRT table model
	private SrtTableModel srtTM = null;

	// Linee usabili
	private GraphTableModel graphTM = null;

	// Mappa id stazione -> descrizione
	private Map<Integer, String> stationsMap = null;

	// Calculation engine
	private RouteFinder calculator = null;

	// DB Connection
	private Database conn = null;

	private File outputFile = new File("srt.csv");

	private File srtFile = null;

	private final static String WINDOW_TITLE = "Sectional Running Times";

	// Soluzioni fattibili da combobox filtri
	private Collection<FeasibleSolution> srtFeasibleSolutions;

	// Lock aggiornamento combobox filtri
	private boolean lockAll = false;

	// Lock aggiornamento singoli filtri
	private boolean lockSpeedCombo;
	private boolean lockLoadCombo;
	private boolean lockGaugeCombo;

	// Mappa linee per cambio percorso
	private Map<String, TimingLink> mapAlternativeRoutes;

	//////////////////
	// UI
	/////////////////
	private javax.swing.JButton jButtonApply;
	private javax.swing.JButton jButtonCalculate;
	private javax.swing.JButton jButtonLoadData;
	private javax.swing.JButton jButtonReroute;
	private javax.swing.JButton jButtonSearchApplicableData;
	private javax.swing.JButton jButtonUseOriginalData;
	private javax.swing.JCheckBox jCheckBoxDeleteExistingData;
	private javax.swing.JComboBox<String> jComboBoxGauge;
	private javax.swing.JComboBox<String> jComboBoxLoad;
	private javax.swing.JComboBox<String> jComboBoxRerouteOnLine;
	private javax.swing.JComboBox<String> jComboBoxSpeed;
	private javax.swing.JComboBox<Journey> jComboBoxTiplocNameSource;
	private javax.swing.JComboBox<String> jComboBoxTractionType;
	private javax.swing.JLabel jLabelGauge;
	private javax.swing.JLabel jLabelLineNameInitialsToIgnore;
	private javax.swing.JLabel jLabelLoad;
	private javax.swing.JLabel jLabelNameSource;
	private javax.swing.JLabel jLabelPathSelection;
	private javax.swing.JLabel jLabelPreview;
	private javax.swing.JLabel jLabelRerouteOnLine;
	private javax.swing.JLabel jLabelSelectInPreview;
	private javax.swing.JLabel jLabelSpeed;
	private javax.swing.JLabel jLabelTractionType;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel6;
	private javax.swing.JPanel jPanel7;
	private javax.swing.JPanel jPanelLeft;
	private javax.swing.JPanel jPanelLoadData;
	private javax.swing.JPanel jPanelRerouteOnLine;
	private javax.swing.JPanel jPanelRight;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JScrollPane jScrollPane3;
	private javax.swing.JSplitPane jSplitPane;
	private javax.swing.JTabbedPane jTabbedPaneSearch;
	private javax.swing.JTable jTableGraphBrowser;
	private javax.swing.JTable jTablePreview;
	private javax.swing.JTable jTableTrainPath;
	private javax.swing.JTextField jTextFieldLineNameInitialsToIgnore;

	/**
	 * Main frame constructor
	 * 
	 * @param trenoBase
	 * @param io
	 * @param idTreno
	 * @param tipoCodice
	 * @param mappaCodici
	 */
	public SectionalRunningTimesFrame(MainWindowController trenoBase, InterfacciaOrario io, TrenoRiferimento idTreno,
			IDatiTipoCodice tipoCodice, Map<Integer, DatiLinea> mappaCodici) {

		// Init base variables
		this.trenoBase = trenoBase;
		this.io = io;
		this.idTreno = idTreno;
		this.tipoCodice = tipoCodice;

		// Init testi resources
		try {
			// The bundle has to load before any other step, because the constructor reads all its
			// texts from it right after initComponents.
			testi = ResourceBundle.getBundle("com.cymelia.base.orario.srt.testi", TrenoMain.lingua);
			String versione = testi.getString("VersioneProgramma");
			// A bundle whose version string differs from the program's makes the whole process
			// exit, not just this window.
			if (!versione.equals(TrenoMain.versioneProgramma))
				System.exit(0);
		} catch (MissingResourceException e) {
			// A missing bundle also ends the process with status 0, so no error dialog is shown.
			System.exit(0);
		}

		// Init UI
		initComponents();
		// initComponents sets placeholder texts; these calls replace them with localised ones, so
		// they must run after initComponents has created the components.
		jLabelNameSource.setText(testi.getString("Srt.TiplocNameSource"));
		jLabelTractionType.setText(testi.getString("Srt.TractionType"));
		jLabelLoad.setText(testi.getString("Srt.Load"));
		jLabelSpeed.setText(testi.getString("Srt.Speed"));
		jLabelGauge.setText(testi.getString("Srt.Gauge"));
		jLabelSelectInPreview.setText(testi.getString("Srt.SelectInPreview"));
		jLabelLineNameInitialsToIgnore.setText(testi.getString("Srt.IgnoreLineNameInitials"));
		jTextFieldLineNameInitialsToIgnore.setToolTipText(testi.getString("Srt.IgnoreLineNameInitialsTooltip"));
		jLabelPathSelection.setText(testi.getString("Srt.TrainPath"));
		jButtonSearchApplicableData.setText(testi.getString("Srt.Search"));
		jTabbedPaneSearch.setTitleAt(0, testi.getString("Srt.SearchFilters"));
		jTabbedPaneSearch.setTitleAt(1, testi.getString("Srt.BrowseGraph"));
		jTabbedPaneSearch.setTitleAt(2, testi.getString("Srt.LoadData"));
		jButtonCalculate.setText(testi.getString("Srt.Calculate"));
		jButtonApply.setText(testi.getString("Srt.Apply"));
		jButtonUseOriginalData.setText(testi.getString("Srt.UseOriginal"));
		jButtonLoadData.setText(testi.getString("Srt.LoadData"));
		jLabelPreview.setText(testi.getString("Srt.Preview"));
		// Reroute stays disabled until updateRerouteOptions finds at least one alternative for the
		// selected preview row.
		jButtonReroute.setEnabled(false);
		jLabelRerouteOnLine.setText(testi.getString("Srt.RerouteOnLine"));
		jButtonReroute.setText(testi.getString("Srt.Reroute"));
		jCheckBoxDeleteExistingData.setText(testi.getString("Srt.DeleteExistingData"));

		// Init table models
		trainPathTM = new StopTableModel(io, testi, tipoCodice, idTreno);
		// The path table lists the train's stops; its rows map to 1-based path positions through
		// getPositionAt.
		jTableTrainPath.setModel(trainPathTM);
		// The preview model receives the code-type ID and the line code map, and every later
		// change of previewed times goes through it.
		srtTM = new SrtTableModel(io, testi, idTreno, tipoCodice.getID(), mappaCodici);
		jTablePreview.setModel(srtTM);
		graphTM = new GraphTableModel(testi);
		// Replaces the placeholder four-column model that initComponents put on the graph browser.
		jTableGraphBrowser.setModel(graphTM);
		// Must run after graphTM is set, since the row sorter is built from it.
		initGraphBrowser();

		// Init renderers
		jTablePreview.setDefaultRenderer(Object.class, new TimetableCellRenderer());

		// Init database
		try {
			// If the connection fails, conn stays null; the import action and the window-closing
			// handler both check for that.
			conn = new Database();
		} catch (DatabaseException e) {
			Dialogs.showMessageWithType(this, testi.getString(e.getErrorMessageCode()), testi.getString("Srt.ErrorTitle"),
					Dialogs.ERROR_MESSAGE_TYPE);
			// dispose does not stop the constructor, so the rest still runs and the calculator is
			// built with a null connection.
			dispose();
		}

		// Init calculator
		calculator = new RouteFinder(io, idTreno, mappaCodici, conn);

		// Init frame (UI)
		setTitle(WINDOW_TITLE);
		// The name-source combo offers every Journey constant, and its current item is passed to
		// each calculator call.
		jComboBoxTiplocNameSource.setModel(new DefaultComboBoxModel<Journey>(Journey.values()));
		jComboBoxTiplocNameSource.setSelectedItem("TIPLOC");

		// Init soluzioni fattibili
		srtFeasibleSolutions = new ArrayList<FeasibleSolution>();

		// Init lista stazioni
		loadStations();

	}

	/**
	 * Carica le stazioni dal treno
	 */
	private void loadStations() {
		// Resets the traction combo to the single "Any" entry, dropping any tractions from an
		// earlier calculation.
		jComboBoxTractionType.removeAllItems();
		jComboBoxTractionType.addItem(testi.getString("Srt.Any"));

		// Cambia struttura dati da lista a mappa
		stationsMap = new HashMap<Integer, String>();
		// Maps each path stop's location ID to its description; locations with no description for
		// this code type are left out, and a location visited twice just writes the same value
		// again.
		for (DatiPercorsoLocalita linea : io.getTreni().getPercorsoTreno(idTreno)) {
			if (io.getRete().getMappaLocalita().get(linea.idLocalita).getDescrizione(tipoCodice) != null) {
				stationsMap.put(linea.idLocalita,
						io.getRete().getMappaLocalita().get(linea.idLocalita).getDescrizione(tipoCodice));
			}
		}
		Collections.sort(new ArrayList<String>(stationsMap.values()));

	}

	/**
	 * Init linee usabili
	 */
	private void initGraphBrowser() {
		TableRowSorter<GraphTableModel> sorter = new TableRowSorter<GraphTableModel>(graphTM);
		// The graph browser view can be sorted, so its row indexes must be converted to model
		// indexes before looking up a link, as onPreviewDoubleClick does.
		jTableGraphBrowser.setRowSorter(graphTM.createRowSorter());
	}

	/**
	 * Aggiorna i tipi di trazione fattibili
	 */
	private void refreshTractionTypes() {
		// Rebuilds the traction list from srtFeasibleSolutions, keeping index 0 as "Any", which
		// every reader of this combo treats as no filter.
		jComboBoxTractionType.removeAllItems();
		jComboBoxTractionType.addItem(testi.getString("Srt.Any"));

		// Collects each distinct traction once, in first-seen order, then sorts it; for solutions
		// with tractions E, D, E the combo ends up as Any, D, E.
		List<String> trazioni = new ArrayList<String>();
		for (FeasibleSolution f : srtFeasibleSolutions) {
			if (!trazioni.contains(f.getOrigin().getTraction())) {
				trazioni.add(f.getOrigin().getTraction());
			}
		}
		Collections.sort(trazioni);

		for (String t : trazioni) {
			jComboBoxTractionType.addItem(t);
		}

	}

	/**
	 * Aggiorna i filtri
	 * 
	 * @param cSpeed
	 * @param cLoad
	 * @param cGauge
	 */
	private void refreshFilters(Integer cSpeed, Integer cLoad, String cGauge) {

		// Index 0 is the "Any" entry, so no traction filter is applied; the speed and load lists
		// below are then left holding only "Any".
		String tractionType = jComboBoxTractionType.getSelectedIndex() == 0 ? null
				: (String) jComboBoxTractionType.getSelectedItem();

		// lockAll makes any call that re-enters this method while a combo is being rebuilt do
		// nothing, because each block first checks the flag and changing combo items can fire
		// action listeners.
		if (!lockAll) {
			// Force lock combos
			lockAll = true;
			// Speed
			jComboBoxSpeed.removeAllItems();
			jComboBoxSpeed.addItem(testi.getString("Srt.Any"));
			if (tractionType != null) {
				List<Integer> speeds = new ArrayList<Integer>();
				for (FeasibleSolution f : srtFeasibleSolutions) {
					// A solution counts only if it matches the chosen traction and each non-null
					// current choice; with cSpeed 100, speed, load and gauge lists all come only
					// from speed-100 solutions.
					if (f.getOrigin().getTraction().equals(tractionType)
							&& (cLoad == null || f.getOrigin().getLoad().equals(cLoad))
							&& (cSpeed == null || f.getOrigin().getSpeed().equals(cSpeed))
							&& (cGauge == null || f.getOrigin().getGauge().equals(cGauge))) {
						// Keeps distinct values only; since the filter also checks speed, a set
						// cSpeed leaves just that one speed in the list.
						if (!speeds.contains(f.getOrigin().getSpeed()))
							speeds.add(f.getOrigin().getSpeed());
					}
				}
				// Sorted ascending before being added after "Any", so with speeds 120 and 100 the
				// combo reads Any, 100, 120.
				Collections.sort(speeds);
				for (Integer s : speeds)
					jComboBoxSpeed.addItem(s == null ? "" : String.valueOf(s));
				// Selects the chosen speed again by its text, because removeAllItems dropped the
				// old selection.
				if (cSpeed != null) {
					String selected = String.valueOf(cSpeed);
					jComboBoxSpeed.setSelectedItem(selected);
				}
			}
			// Remove combos lock
			lockAll = false;
		}

		// Same steps as the speed block, for the load values of matching solutions.
		if (!lockAll) {
			// Force lock combos
			lockAll = true;
			// Load
			jComboBoxLoad.removeAllItems();
			jComboBoxLoad.addItem(testi.getString("Srt.Any"));
			if (tractionType != null) {
				List<Integer> loads = new ArrayList<Integer>();
				for (FeasibleSolution f : srtFeasibleSolutions) {
					if (f.getOrigin().getTraction().equals(tractionType)
							&& (cLoad == null || f.getOrigin().getLoad().equals(cLoad))
							&& (cSpeed == null || f.getOrigin().getSpeed().equals(cSpeed))
							&& (cGauge == null || f.getOrigin().getGauge().equals(cGauge))) {
						if (!loads.contains(f.getOrigin().getLoad()))
							loads.add(f.getOrigin().getLoad());
					}
				}
				Collections.sort(loads);
				for (Integer l : loads)
					jComboBoxLoad.addItem(l == null ? "" : String.valueOf(l));
				if (cLoad != null) {
					String selected = String.valueOf(cLoad);
					jComboBoxLoad.setSelectedItem(selected);
				}
			}
			// Remove combos lock
			lockAll = false;
		}

		// The gauge list is rebuilt only when no gauge is chosen, so after a gauge is picked, its
		// list keeps every earlier entry rather than narrowing to that gauge.
		if (!lockAll && cGauge == null) {
			// Force lock combos
			lockAll = true;
			// Gauge
			jComboBoxGauge.removeAllItems();
			jComboBoxGauge.addItem(testi.getString("Srt.Any"));
			if (tractionType != null) {
				List<String> gauges = new ArrayList<String>();
				for (FeasibleSolution f : srtFeasibleSolutions) {
					if (f.getOrigin().getTraction().equals(tractionType)
							&& (cLoad == null || f.getOrigin().getLoad().equals(cLoad))
							&& (cSpeed == null || f.getOrigin().getSpeed().equals(cSpeed))
							&& (cGauge == null || f.getOrigin().getGauge().equals(cGauge))) {
						if (!gauges.contains(f.getOrigin().getGauge()))
							gauges.add(f.getOrigin().getGauge());
					}
				}
				Collections.sort(gauges);
				for (String g : gauges)
					jComboBoxGauge.addItem(g == null ? "" : String.valueOf(g));
				if (cGauge != null) {
					String selected = String.valueOf(cGauge);
					jComboBoxGauge.setSelectedItem(selected);
				}
			}
			// Remove combos lock
			lockAll = false;
		}

	}

	/******************************************************************************
	 * Sorts a map by values.
	 * 
	 * @param map
	 *            Map
	 * @return Map
	 *****************************************************************************/

	public <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
		// Copies the entries into a list so they can be sorted by value; the map passed in is not
		// changed.
		List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());

		// Collections.sort is stable, so entries with equal values keep the order of the map's
		// entry set.
		Collections.sort(list, ( o1,  o2) -> o1.getValue().compareTo(o2.getValue()));

		// A LinkedHashMap keeps insertion order, so the result iterates by ascending value: {a=3,
		// b=1, c=2} becomes {b=1, c=2, a=3}.
		Map<K, V> result = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : list) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	/**
	 * Creates and lays out every component and attaches a listener object, built on this frame, to
	 * each button, combo and table; the texts set here are placeholders that the constructor
	 * replaces.
	 */
	private void initComponents() {
		jSplitPane = new javax.swing.JSplitPane();
		jPanelLeft = new javax.swing.JPanel();
		jTabbedPaneSearch = new javax.swing.JTabbedPane();
		jPanel4 = new javax.swing.JPanel();
		jLabelPathSelection = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		jTableTrainPath = new javax.swing.JTable();
		jPanel6 = new javax.swing.JPanel();
		jButtonSearchApplicableData = new javax.swing.JButton();
		jButtonUseOriginalData = new javax.swing.JButton();
		jPanel2 = new javax.swing.JPanel();
		jLabelNameSource = new javax.swing.JLabel();
		jComboBoxTiplocNameSource = new javax.swing.JComboBox<Journey>();
		jLabelTractionType = new javax.swing.JLabel();
		jComboBoxTractionType = new javax.swing.JComboBox<String>();
		jLabelSpeed = new javax.swing.JLabel();
		jComboBoxSpeed = new javax.swing.JComboBox<String>();
		jLabelLoad = new javax.swing.JLabel();
		jComboBoxLoad = new javax.swing.JComboBox<String>();
		jLabelGauge = new javax.swing.JLabel();
		jComboBoxGauge = new javax.swing.JComboBox<String>();
		jLabelLineNameInitialsToIgnore = new javax.swing.JLabel();
		jTextFieldLineNameInitialsToIgnore = new javax.swing.JTextField();
		jPanel1 = new javax.swing.JPanel();
		jButtonCalculate = new javax.swing.JButton();
		jPanel7 = new javax.swing.JPanel();
		jScrollPane3 = new javax.swing.JScrollPane();
		jTableGraphBrowser = new javax.swing.JTable();
		jLabelSelectInPreview = new javax.swing.JLabel();
		jPanelLoadData = new javax.swing.JPanel();
		jButtonLoadData = new javax.swing.JButton();
		jCheckBoxDeleteExistingData = new javax.swing.JCheckBox();
		jPanelRight = new javax.swing.JPanel();
		jPanel3 = new javax.swing.JPanel();
		jButtonApply = new javax.swing.JButton();
		jPanelRerouteOnLine = new javax.swing.JPanel();
		jButtonReroute = new javax.swing.JButton();
		jLabelRerouteOnLine = new javax.swing.JLabel();
		jComboBoxRerouteOnLine = new javax.swing.JComboBox<String>();
		jScrollPane2 = new javax.swing.JScrollPane();
		jTablePreview = new EditableTable();
		jLabelPreview = new javax.swing.JLabel();

		// The frame ignores the close button by itself; the added WindowCloseListener gets the
		// closing event instead.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowCloseListener(this));

		jSplitPane.setDividerSize(3);

		jLabelPathSelection.setText("path sel");

		jTableTrainPath
				.setToolTipText("");
		// Only one contiguous block of rows can be selected, so the first and last selected rows
		// mark the ends of the path section.
		jTableTrainPath.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		jScrollPane1.setViewportView(jTableTrainPath);

		jButtonSearchApplicableData.setText("search");
		// Search and "use original" each get a listener object built on this frame.
		jButtonSearchApplicableData.addActionListener(new SearchListener(this));

		jButtonUseOriginalData.setText("use original");
		jButtonUseOriginalData.addActionListener(new UseOriginalListener(this));

		javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
		jPanel6.setLayout(jPanel6Layout);
		jPanel6Layout.setHorizontalGroup(jPanel6Layout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING,
						jPanel6Layout.createSequentialGroup().addContainerGap(84, Short.MAX_VALUE)
								.addComponent(jButtonSearchApplicableData).addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(jButtonUseOriginalData).addContainerGap(81, Short.MAX_VALUE)));
		jPanel6Layout.setVerticalGroup(jPanel6Layout.createParallelGroup(Alignment.LEADING).addGroup(jPanel6Layout
				.createSequentialGroup().addGap(0, 0, 0).addGroup(jPanel6Layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jButtonSearchApplicableData).addComponent(jButtonUseOriginalData))
				.addGap(0, 0, 0)));

		jLabelNameSource.setText("name source");

		// Changing the name source goes to ResetFiltersListener.
		jComboBoxTiplocNameSource.addActionListener(new ResetFiltersListener(this));

		jLabelTractionType.setText("traction type");

		// The traction, speed, load and gauge combos each get their own listener, so every item
		// change made to them, including those made by refreshFilters, reaches that listener.
		jComboBoxTractionType.addActionListener(new TractionChangedListener(this));

		jLabelSpeed.setText("speed");

		jComboBoxSpeed.addActionListener(new SpeedListener(this));

		jLabelLoad.setText("load");

		jComboBoxLoad.addActionListener(new LoadListener(this));

		jLabelGauge.setText("gauge");

		jComboBoxGauge.addActionListener(new GaugeListener(this));

		jLabelLineNameInitialsToIgnore.setText("ignore line initials");

		// Default text for the line initials to ignore; getIgnoredLineInitials splits it on
		// commas.
		jTextFieldLineNameInitialsToIgnore.setText("U,D");

		javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING).addGroup(jPanel2Layout
				.createSequentialGroup().addGap(10, 10, 10)
				.addGroup(jPanel2Layout.createParallelGroup(Alignment.TRAILING)
						.addComponent(jLabelLineNameInitialsToIgnore).addComponent(jLabelNameSource)
						.addComponent(jLabelGauge).addComponent(jLabelLoad).addComponent(jLabelSpeed)
						.addComponent(jLabelTractionType))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
						.addComponent(jComboBoxTiplocNameSource, 0, javax.swing.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.addComponent(jComboBoxGauge, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jComboBoxLoad, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jComboBoxSpeed, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jComboBoxTractionType, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jTextFieldLineNameInitialsToIgnore))
				.addGap(10, 10, 10)));
		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING).addGroup(jPanel2Layout
				.createSequentialGroup().addContainerGap()
				.addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE).addComponent(jLabelNameSource)
						.addComponent(jComboBoxTiplocNameSource, javax.swing.GroupLayout.PREFERRED_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addGap(18, 18, 18)
				.addGroup(
						jPanel2Layout.createParallelGroup(Alignment.BASELINE).addComponent(jLabelTractionType).addComponent(
								jComboBoxTractionType, javax.swing.GroupLayout.PREFERRED_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE).addComponent(jLabelSpeed)
						.addComponent(jComboBoxSpeed, javax.swing.GroupLayout.PREFERRED_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE).addComponent(jLabelLoad)
						.addComponent(jComboBoxLoad, javax.swing.GroupLayout.PREFERRED_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(
						jPanel2Layout.createParallelGroup(Alignment.BASELINE).addComponent(jLabelGauge).addComponent(
								jComboBoxGauge, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
								javax.swing.GroupLayout.PREFERRED_SIZE))
				.addGap(18, 18, 18)
				.addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE).addComponent(jLabelLineNameInitialsToIgnore)
						.addComponent(jTextFieldLineNameInitialsToIgnore, javax.swing.GroupLayout.PREFERRED_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addContainerGap()));

		jButtonCalculate.setText("calc");
		jButtonCalculate.addActionListener(new CalculateFeasibleListener(this));

		javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING).addGroup(jPanel1Layout
				.createSequentialGroup().addContainerGap(-1, Short.MAX_VALUE).addComponent(jButtonCalculate)
				.addContainerGap(-1, Short.MAX_VALUE)));
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(Alignment.LEADING).addComponent(jButtonCalculate));

		javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
		jPanel4.setLayout(jPanel4Layout);
		jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING).addGroup(jPanel4Layout
				.createSequentialGroup().addContainerGap()
				.addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
						.addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0,
								Short.MAX_VALUE)
						.addGroup(jPanel4Layout.createSequentialGroup().addComponent(jLabelPathSelection)
								.addGap(0, 0, Short.MAX_VALUE))
						.addComponent(jPanel6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE))
				.addContainerGap())
				.addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE));
		jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING).addGroup(jPanel4Layout
				.createSequentialGroup().addContainerGap().addComponent(jLabelPathSelection)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 185, Short.MAX_VALUE)
				.addGap(11, 11, 11).addComponent(jPanel6, javax.swing.GroupLayout.PREFERRED_SIZE,
						javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGap(18, 18, 18)
				.addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE)
				.addContainerGap()));

		jTabbedPaneSearch.addTab("tab1", jPanel4);

		// Placeholder model with four empty rows; the constructor replaces it with graphTM.
		jTableGraphBrowser
				.setModel(new javax.swing.table.DefaultTableModel(
						new Object[][] { { null, null, null, null }, { null, null, null, null }, { null, null, null, null },
								{ null, null, null, null } },
						new String[] { "Title 1", "Title 2", "Title 3", "Title 4" }));
		// Mouse clicks on the graph browser go to MouseClickAdapter.
		jTableGraphBrowser.addMouseListener(new MouseClickAdapter(this));
		jScrollPane3.setViewportView(jTableGraphBrowser);

		jLabelSelectInPreview.setText("select in preview");

		javax.swing.GroupLayout jPanel7Layout = new javax.swing.GroupLayout(jPanel7);
		jPanel7.setLayout(jPanel7Layout);
		jPanel7Layout.setHorizontalGroup(jPanel7Layout.createParallelGroup(Alignment.LEADING).addGroup(jPanel7Layout
				.createSequentialGroup().addContainerGap()
				.addGroup(jPanel7Layout.createParallelGroup(Alignment.LEADING)
						.addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE)
						.addGroup(jPanel7Layout.createSequentialGroup().addComponent(jLabelSelectInPreview)
								.addGap(0, 0, Short.MAX_VALUE)))
				.addContainerGap()));
		jPanel7Layout.setVerticalGroup(jPanel7Layout.createParallelGroup(Alignment.LEADING).addGroup(jPanel7Layout
				.createSequentialGroup().addGap(13, 13, 13).addComponent(jLabelSelectInPreview)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 460, Short.MAX_VALUE)
				.addContainerGap()));

		jTabbedPaneSearch.addTab("tab2", jPanel7);

		jButtonLoadData.setText("load");
		// The load-data button gets StartActionListener.
		jButtonLoadData.addActionListener(new StartActionListener(this));

		jCheckBoxDeleteExistingData.setText("del existing data");

		javax.swing.GroupLayout jPanelLoadDataLayout = new javax.swing.GroupLayout(jPanelLoadData);
		jPanelLoadData.setLayout(jPanelLoadDataLayout);
		jPanelLoadDataLayout.setHorizontalGroup(jPanelLoadDataLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanelLoadDataLayout.createSequentialGroup().addContainerGap().addComponent(jButtonLoadData)
						.addGap(18, 18, 18).addComponent(jCheckBoxDeleteExistingData)
						.addContainerGap(161, Short.MAX_VALUE)));
		jPanelLoadDataLayout.setVerticalGroup(jPanelLoadDataLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanelLoadDataLayout.createSequentialGroup().addContainerGap()
						.addGroup(jPanelLoadDataLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(jButtonLoadData).addComponent(jCheckBoxDeleteExistingData))
						.addContainerGap(475, Short.MAX_VALUE)));

		jTabbedPaneSearch.addTab("tab3", jPanelLoadData);

		javax.swing.GroupLayout jPanelLeftLayout = new javax.swing.GroupLayout(jPanelLeft);
		jPanelLeft.setLayout(jPanelLeftLayout);
		jPanelLeftLayout.setHorizontalGroup(jPanelLeftLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanelLeftLayout.createSequentialGroup().addContainerGap().addComponent(jTabbedPaneSearch)
						.addGap(10, 10, 10)));
		jPanelLeftLayout.setVerticalGroup(jPanelLeftLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelLeftLayout
				.createSequentialGroup().addContainerGap().addComponent(jTabbedPaneSearch).addContainerGap()));

		jSplitPane.setLeftComponent(jPanelLeft);

		jButtonApply.setText("apply");
		// The apply button gets ExportActionListener.
		jButtonApply.addActionListener(new ExportActionListener(this));

		javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING,
						jPanel3Layout.createSequentialGroup().addContainerGap(-1, Short.MAX_VALUE).addComponent(jButtonApply)
								.addContainerGap(-1, Short.MAX_VALUE)));
		jPanel3Layout.setVerticalGroup(
				jPanel3Layout.createParallelGroup(Alignment.LEADING).addComponent(jButtonApply, Alignment.TRAILING));

		jButtonReroute.setText("reroute");
		// The reroute button gets ClearActionListener.
		jButtonReroute.addActionListener(new ClearActionListener(this));

		jLabelRerouteOnLine.setText("reroute on line:");

		javax.swing.GroupLayout jPanelRerouteOnLineLayout = new javax.swing.GroupLayout(jPanelRerouteOnLine);
		jPanelRerouteOnLine.setLayout(jPanelRerouteOnLineLayout);
		jPanelRerouteOnLineLayout.setHorizontalGroup(jPanelRerouteOnLineLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanelRerouteOnLineLayout.createSequentialGroup().addGap(0, 0, 0).addComponent(jLabelRerouteOnLine)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jComboBoxRerouteOnLine, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGap(18, 18, 18).addComponent(jButtonReroute).addGap(0, 0, 0)));
		jPanelRerouteOnLineLayout.setVerticalGroup(
				jPanelRerouteOnLineLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelRerouteOnLineLayout
						.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE)
						.addGroup(jPanelRerouteOnLineLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(jPanelRerouteOnLineLayout.createParallelGroup(Alignment.BASELINE)
										.addComponent(jComboBoxRerouteOnLine, javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(jLabelRerouteOnLine))
								.addComponent(jButtonReroute))));

		// Single-interval selection; the handlers read only getSelectedRow, the first selected
		// row, and add one to get its path position.
		jTablePreview.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// Clicks on the preview go to TableMouseAdapter.
		jTablePreview.addMouseListener(new TableMouseAdapter(this));
		jScrollPane2.setViewportView(jTablePreview);

		jLabelPreview.setText("calculation preview");

		javax.swing.GroupLayout jPanelRightLayout = new javax.swing.GroupLayout(jPanelRight);
		jPanelRight.setLayout(jPanelRightLayout);
		jPanelRightLayout.setHorizontalGroup(jPanelRightLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanelRightLayout.createSequentialGroup().addContainerGap()
						.addGroup(jPanelRightLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(jPanel3, javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jScrollPane2, Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 403,
										Short.MAX_VALUE)
								.addGroup(jPanelRightLayout.createSequentialGroup().addComponent(jLabelPreview)
										.addGap(0, 0, Short.MAX_VALUE))
								.addComponent(jPanelRerouteOnLine, javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addContainerGap()));
		jPanelRightLayout.setVerticalGroup(jPanelRightLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelRightLayout
				.createSequentialGroup().addContainerGap().addComponent(jLabelPreview)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jPanelRerouteOnLine, javax.swing.GroupLayout.PREFERRED_SIZE,
						javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jPanel3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE)
				.addContainerGap()));

		jSplitPane.setRightComponent(jPanelRight);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING).addComponent(jSplitPane));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup()
				.addComponent(jSplitPane)
				.addGap(0, 0, 0)));

		// Sizes the frame from the preferred sizes of the layouts above.
		pack();
	}

	/**
	 * Runs the route search for the selected section using the current filter values and fills the
	 * preview with the result.
	 */
	void onSearch(java.awt.event.ActionEvent evt) {

		runCalculation(false);

	}

	/**
	 * Reloads the preview model's data and redraws the table; the reload error is reported with
	 * the bundle's "Srt.PermessiExceptionText" text.
	 */
	void onReloadData(java.awt.event.ActionEvent evt) {
		try {
			srtTM.reloadData();
			srtTM.fireTableDataChanged();
		} catch (ErroreFamigliaNonValida e) {
			Dialogs.showMessageWithType(this, testi.getString("Srt.PermessiExceptionText"),
					testi.getString("Srt.ErrorTitle"), Dialogs.ERROR_MESSAGE_TYPE);
		}

	}

	/**
	 * Rebuilds the filter combos with no current speed, load or gauge choice, so each lists every
	 * value for the selected traction.
	 */
	final void onResetFilters(ActionEvent evt) {
		refreshFilters(null, null, null);
	}

	/**
	 * While the speed combo drives a refresh, the load and gauge handlers are locked out, so the
	 * item changes that refreshFilters makes to those combos do not start their own refresh.
	 */
	final void onSpeedChanged(ActionEvent evt) {
		if (!lockSpeedCombo) {
			lockGaugeCombo = true;
			lockLoadCombo = true;
			Integer cSpeed = null;
			Integer cLoad = null;
			String cGuage = null;
			// Index 0 means "Any" and gives null; all three values are read in one try, so if the
			// speed text cannot be parsed, load and gauge also stay null.
			try {
				cSpeed = jComboBoxSpeed.getSelectedIndex() == 0 ? null
						: Integer.parseInt((String) jComboBoxSpeed.getSelectedItem());
				cLoad = jComboBoxLoad.getSelectedIndex() == 0 ? null
						: Integer.parseInt((String) jComboBoxLoad.getSelectedItem());
				cGuage = jComboBoxGauge.getSelectedIndex() == 0 ? null : (String) jComboBoxGauge.getSelectedItem();
			} catch (Exception e) {
			}
			// The three current choices narrow the other lists; see refreshFilters.
			refreshFilters(cSpeed, cLoad, cGuage);
			lockGaugeCombo = false;
			lockLoadCombo = false;
		}
	}

	/**
	 * Same steps as onSpeedChanged, with the speed and gauge handlers locked instead.
	 */
	final void onLoadChanged(ActionEvent evt) {
		if (!lockLoadCombo) {
			lockGaugeCombo = true;
			lockSpeedCombo = true;
			Integer cSpeed = null;
			Integer cLoad = null;
			String cGuage = null;
			try {
				cSpeed = jComboBoxSpeed.getSelectedIndex() == 0 ? null
						: Integer.parseInt((String) jComboBoxSpeed.getSelectedItem());
				cLoad = jComboBoxLoad.getSelectedIndex() == 0 ? null
						: Integer.parseInt((String) jComboBoxLoad.getSelectedItem());
				cGuage = jComboBoxGauge.getSelectedIndex() == 0 ? null : (String) jComboBoxGauge.getSelectedItem();
			} catch (Exception e) {
			}
			refreshFilters(cSpeed, cLoad, cGuage);
			lockGaugeCombo = false;
			lockSpeedCombo = false;
		}
	}

	/**
	 * Same steps as onSpeedChanged, with the speed and load handlers locked instead.
	 */
	final void onGaugeChanged(ActionEvent evt) {
		if (!lockGaugeCombo) {
			lockLoadCombo = true;
			lockSpeedCombo = true;
			Integer cSpeed = null;
			Integer cLoad = null;
			String cGuage = null;
			try {
				cSpeed = jComboBoxSpeed.getSelectedIndex() == 0 ? null
						: Integer.parseInt((String) jComboBoxSpeed.getSelectedItem());
				cLoad = jComboBoxLoad.getSelectedIndex() == 0 ? null
						: Integer.parseInt((String) jComboBoxLoad.getSelectedItem());
				cGuage = jComboBoxGauge.getSelectedIndex() == 0 ? null : (String) jComboBoxGauge.getSelectedItem();
			} catch (Exception e) {
			}
			refreshFilters(cSpeed, cLoad, cGuage);
			lockLoadCombo = false;
			lockSpeedCombo = false;
		}
	}

	/**
	 * A new traction drops any speed, load or gauge choice and rebuilds those lists for it.
	 */
	final void onTractionChanged(ActionEvent evt) {
		refreshFilters(null, null, null);
	}

	/**
	 * Loads the selected path section into the preview; at least two rows are needed, since the
	 * section runs from the first selected stop to the last.
	 */
	final void onSelectPathSection(ActionEvent evt) {
		if (jTableTrainPath.getSelectedRows().length < 2) {
			Dialogs.showMessageWithType(this, testi.getString("Srt.NoSelectionSpecified"),
					testi.getString("Srt.ErrorTitle"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		// Converts table rows to 1-based path positions; with rows mapped to positions 4 and 9,
		// the preview loads positions 4 through 9.
		int startIndex = trainPathTM.getPositionAt(jTableTrainPath.getSelectedRows()[0]);
		int endIndex = trainPathTM
				.getPositionAt(jTableTrainPath.getSelectedRows()[jTableTrainPath.getSelectedRows().length - 1]);
		srtTM.loadSection(startIndex, endIndex);
		srtTM.fireTableDataChanged();
	}

	/**
	 * Fills srtFeasibleSolutions for the selected section and refreshes the traction list from it;
	 * see runCalculation.
	 */
	final void onCalculateFeasible(ActionEvent evt) {
		runCalculation(true);
	}

	/**
	 * A double click sets the link currently selected in the graph browser on the selected preview
	 * row, then moves the selection to the next row and reloads the candidates for it.
	 */
	void onPreviewDoubleClick(MouseEvent evt) {
		if (evt.getClickCount() != 2)
			return;
		// Preview rows are 0-based while the model's positions are 1-based, so row 0 is position
		// 1.
		int position = jTablePreview.getSelectedRow() + 1;
		// Rows the model reports as not selectable are left unchanged.
		if (!srtTM.isSelectable(position, tipoCodice.getID()))
			return;
		// The browser's selected view row is converted to a model row, because its sorter may have
		// reordered the view.
		TimingLink selectedLink = graphTM.getLinkAt(jTableGraphBrowser.convertRowIndexToModel(jTableGraphBrowser.getSelectedRow()));
		if (selectedLink != null) {
			srtTM.setLink(selectedLink, position, tipoCodice.getID());
			srtTM.fireTableDataChanged();
			// getNextRow returns a 1-based position or null; row nextRow - 1 is then selected, and
			// with null the selection stays where it was.
			Integer nextRow = srtTM.getNextRow(position);
			if (nextRow != null) {
				jTablePreview.setRowSelectionInterval(nextRow - 1, nextRow - 1);
				updateGraphBrowser();
			}
		}
	}

	/**
	 * A single selection in the preview refreshes both the candidate links and the reroute options
	 * for the row.
	 */
	void onPreviewSelected(MouseEvent evt) {
		updateGraphBrowser();
		updateRerouteOptions();
	}

	/**
	 * Writes the previewed times into the train.
	 */
	final void onExportClick(ActionEvent evt) {
		try {
			// The preview model writes its times into the train; the table is then redrawn, and
			// the same error text as onReloadData is shown when apply throws.
			srtTM.apply();
			srtTM.fireTableDataChanged();
		} catch (ErroreFamigliaNonValida e) {
			Dialogs.showMessageWithType(this, testi.getString("Srt.PermessiExceptionText"),
					testi.getString("Srt.ErrorTitle"), Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	/**
	 * Replaces the selected preview row's link with the alternative chosen in the reroute combo,
	 * whose keys are via locations; then moves to the next row like a double click does.
	 */
	final void onRerouteClick(ActionEvent evt) {
		TimingLink sel = null;
		// Index -1 means the combo is empty, which is the case until updateRerouteOptions has
		// filled it.
		if (jComboBoxRerouteOnLine.getSelectedIndex() != -1) {
			sel = mapAlternativeRoutes.get(jComboBoxRerouteOnLine.getSelectedItem());
		}
		if (sel != null) {
			int position = jTablePreview.getSelectedRow() + 1;
			// The position is 1-based, as elsewhere in the preview.
			srtTM.reroute(position, sel, tipoCodice.getID());
			srtTM.fireTableDataChanged();
			Integer nextRow = srtTM.getNextRow(position);
			if (nextRow != null) {
				jTablePreview.setRowSelectionInterval(nextRow - 1, nextRow - 1);
				updateGraphBrowser();
			}
		}
		// Rebuilds the reroute options for whatever row is selected now.
		updateRerouteOptions();
	}

	/**
	 * Imports a timing-link file into the database, optionally removing existing data first, on an
	 * ImportWorker.
	 */
	final void onLoadDataClick(ActionEvent evt) {

		// Without a database connection there is nothing to import into, so the import stops with
		// an error message.
		if (conn == null) {
			Dialogs.showMessageWithType(this, testi.getString("Srt.ErrorText"), testi.getString("Srt.ErrorTitle"),
					0);
			return;
		}

		// Deleting existing data needs an explicit confirmation; any answer other than OK cancels
		// the whole import.
		if (jCheckBoxDeleteExistingData.isSelected()) {
			if (Dialogs.askYesNo(this, testi.getString("Srt.ConfirmDeleteExistingData"), testi.getString("Srt.Confirm"),
					Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT)
				return;
		}

		JFileChooser fc = new JFileChooser();
		// Opens the chooser in the folder remembered under "ImportBplanFolder" if that folder
		// still exists; any failure there just keeps the chooser's default folder.
		Map<String, Object> data = trenoBase.getDefaultData("SRT");
		if (data.containsKey("ImportBplanFolder")) {
			try {
				File f = new File((String) data.get("ImportBplanFolder"));
				if (f.exists())
					fc.setCurrentDirectory(f);
			} catch (Exception e) {
			}
		}

		// Only files ending in .txt.gz are offered, and only one can be picked.
		fc.setFileFilter(new SimpleFileFilter(".txt.gz"));
		fc.setMultiSelectionEnabled(false);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// Stores the chosen file's folder under the same key in the data map for the next
			// import.
			data.put("ImportBplanFolder", fc.getSelectedFile().getParent());
			// Prepares the frame's progress display (maximum 100, current 0) before the worker
			// starts.
			setInCaricamento(testi.getString("Srt.ReadingTimingLinks"));
			setProgressoMassimo(100);
			setProgresso(0);
			// The worker gets the connection's data source, the chosen file and the delete choice
			// read at this moment.
			new ImportWorker(this, conn.getDataSource(), fc.getSelectedFile(), jCheckBoxDeleteExistingData.isSelected()).execute();
		}

	}

	/**
	 * Handles the end of an import: sblocca is called first, then a success or error message is
	 * shown.
	 */
	void onImportFinished(boolean success) {
		sblocca();
		// After a successful import the station map is rebuilt and the traction combo reset.
		if (success) {
			// Ricarica le stazioni
			loadStations();
			Dialogs.showMessageWithType(this, testi.getString("Srt.ImportCompleted"), testi.getString("Srt.Done"),
					Dialogs.PLAIN_MESSAGE_TYPE);
		} else {
			Dialogs.showMessageWithType(this, testi.getString("Srt.ErrorText"), testi.getString("Srt.ErrorTitle"),
					0);
		}
	}

	/**
	 * Closes the database connection if one was opened, then disposes the frame.
	 */
	void onWindowClosing(WindowEvent evt) {
		if (conn != null)
			conn.close2();
		dispose();
	}

	/**
	 * Fills the reroute combo with links that could replace the selected preview row's link, keyed
	 * by via location, and enables the button only when there is at least one.
	 */
	private void updateRerouteOptions() {
		// With no row selected, the combo is emptied and the button disabled.
		if (jTablePreview.getSelectedRow() == -1) {
			jComboBoxRerouteOnLine.removeAllItems();
			jButtonReroute.setEnabled(false);
			return;
		}
		// Preview row plus one gives the 1-based path position, as in the other preview handlers.
		int index = jTablePreview.getSelectedRow() + 1;
		TimingLink selectedLink = srtTM.getLink(index);
		Set<TimingLink> links = new HashSet<TimingLink>();
		// When the row has no link, the set stays empty, so the loop below never reads
		// selectedLink and the combo ends up empty.
		if (selectedLink != null)
			try {
				// Cerca la fine del percorso
				int endIndex = index + 1;
				// The stretch ends at the first stop after the row that is not a TRANSITO passage;
				// from position 5 with stops 6 and 7 in transit and 8 not, endIndex is 8, and if
				// every later stop is in transit it is size + 1.
				while (endIndex <= io.getTreni().getPercorsoTreno(idTreno).size()
						&& io.getTreni().getPercorsoTreno(idTreno).get(endIndex - 1).tipoPassaggio == TipoPassaggio.TRANSITO) {
					endIndex++;
				}
				// Scansiona soluzioni e scegli i link candidati come percorso
				for (FeasibleSolution f : calculator.findFeasibleSolutions(index, endIndex, selectedLink.toRouteInfo(),
						(Journey) jComboBoxTiplocNameSource.getSelectedItem(), tipoCodice.getID(), getIgnoredLineInitials(), false)) {
					// Only solutions that already use the selected link provide alternatives,
					// found with that link's own route info as the origin.
					if (f.contains(selectedLink)) {
						links.addAll(f.getAlternativeLinks(io, idTreno, tipoCodice.getID(), selectedLink));
					}
				}
			} catch (StationNotFoundException e) {
				// A missing station leaves the combo and button as they were.
				return;
			}
		// Costruisci mappa dei link
		mapAlternativeRoutes = new TreeMap<String, TimingLink>();
		// Alternatives with the same via location as the current link are skipped; the TreeMap
		// sorts the rest by via location, and for two links with one via location only one is
		// kept.
		for (TimingLink tl : links) {
			if (!tl.getViaLocation().equals(selectedLink.getViaLocation()))
				mapAlternativeRoutes.put(tl.getViaLocation(), tl);
		}
		// Aggiorna combobox e stato
		jComboBoxRerouteOnLine.removeAllItems();
		// No alternatives leaves the reroute button disabled.
		if (mapAlternativeRoutes.isEmpty()) {
			jButtonReroute.setEnabled(false);
		} else {
			for (String sel : mapAlternativeRoutes.keySet()) {
				jComboBoxRerouteOnLine.addItem(sel);
			}
			jButtonReroute.setEnabled(true);
		}
	}

	/**
	 * Lists in the graph browser every candidate link for the selected preview row, taken from all
	 * feasible solutions that start from that row's origin.
	 */
	private void updateGraphBrowser() {
		// With no selected row the browser keeps its current contents.
		if (jTablePreview.getSelectedRow() == -1)
			return;
		int index = jTablePreview.getSelectedRow() + 1;
		// A row the model reports as not selectable empties the browser instead.
		if (!srtTM.isSelectable(index, tipoCodice.getID())) {
			graphTM.clear();
			graphTM.fireTableDataChanged();
			return;
		}
		// The row's own origin drives the search, so candidates match the traction, speed, load
		// and gauge already used there.
		Origin o = srtTM.getOrigin(index);
		// Cerca la fine del percorso
		int endIndex = index + 1;
		// Same search for the end of the stretch as in updateRerouteOptions: it stops at the first
		// stop that is not a TRANSITO passage.
		while (endIndex <= io.getTreni().getPercorsoTreno(idTreno).size()
				&& io.getTreni().getPercorsoTreno(idTreno).get(endIndex - 1).tipoPassaggio == TipoPassaggio.TRANSITO) {
			endIndex++;
		}
		try {
			// Processa percorso
			List<FeasibleSolution> soluzioni = calculator.findFeasibleSolutions(index, endIndex, o,
					(Journey) jComboBoxTiplocNameSource.getSelectedItem(), tipoCodice.getID(), getIgnoredLineInitials(), false);
			// Links from every solution are appended in turn, so a link used by several solutions
			// appears once for each.
			List<TimingLink> candidates = new ArrayList<TimingLink>();
			for (FeasibleSolution sol : soluzioni)
				candidates.addAll(sol.getLinks(io, idTreno, tipoCodice.getID()));
			graphTM.setLinks(candidates);
			graphTM.fireTableDataChanged();
		} catch (Exception e) {
			// Any failure is only printed, and the browser keeps its earlier contents.
			e.printStackTrace();
		}
	}

	/**
	 * Shared by the search and calculate buttons: feasible true stores every feasible solution for
	 * the section and refreshes the traction combo, false finds one route for the chosen filters
	 * and loads it into the preview.
	 */
	private void runCalculation(boolean feasible) {

		// Check that a path section was selected
		if (jTableTrainPath.getSelectedRows().length < 2) {
			// A section needs at least two selected stops, so with fewer the calculation does not
			// start.
			Dialogs.showMessageWithType(this, testi.getString("Srt.NoPathSectionSelected"),
					testi.getString("Srt.ErrorTitle"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}

		// Controlla i nomi mancanti
		List<String> suggestions = calculator.suggest(tipoCodice.getID(),
				(Journey) jComboBoxTiplocNameSource.getSelectedItem());
		// The calculator's suggestions are names it reports for the chosen name source; if there
		// are any, the user must confirm before the calculation goes on.
		if (!suggestions.isEmpty()) {
			// Ciclo di controllo
			String notFound = "";
			// At most 100 names are listed, separated by commas, with a line break before the
			// 11th, 21st and so on; with 130 names the first 100 are shown and the
			// "Srt.MissingNamesOther" text reports the other 30.
			int count = 0;
			for (String s : suggestions) {
				// Reached only when a 101st name exists, so a list of exactly 100 gets no trailing
				// count.
				if (count == 100) {
					notFound += "\n\n" + MessageFormat.format(testi.getString("Srt.MissingNamesOther"),
							suggestions.size() - 100);
					break;
				} else {
					// The separator goes before each name but the first, and the newline after it,
					// so the 11th name begins a new line.
					notFound += (notFound.isEmpty() ? "" : ", ") + (count % 10 == 0 && count > 0 ? "\n" : "") + s;
					count++;
				}
			}
			// Anything other than OK cancels the calculation.
			if (Dialogs.askYesNo(this, MessageFormat.format(testi.getString("Srt.MissingNames"), notFound),
					testi.getString("Srt.Warning"), Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT) {
				return;
			}
		}

		// Prepare start and destination
		int startIndex = trainPathTM.getPositionAt(jTableTrainPath.getSelectedRows()[0]);
		// First and last selected rows give the 1-based section ends, read from the path as index
		// - 1.
		int endIndex = trainPathTM
				.getPositionAt(jTableTrainPath.getSelectedRows()[jTableTrainPath.getSelectedRows().length - 1]);

		// Path terminals
		DatiPercorsoLocalita datiOrigine = io.getTreni().getPercorsoTreno(idTreno).get(startIndex - 1);
		// Both ends must be valid path positions, or get throws IndexOutOfBoundsException.
		DatiPercorsoLocalita datiDestinazioni = io.getTreni().getPercorsoTreno(idTreno).get(endIndex - 1);

		// Stop names
		List<String> stopNames = new ArrayList<String>();
		// One name per stop from start to end inclusive, so positions 4 to 9 give six names.
		for (int x = startIndex; x <= endIndex; x++) {
			stopNames.add(io.getRete().getNomeLocalita(
					io.getTreni().getPercorsoTreno(idTreno).get(x - 1).idLocalita, tipoCodice.getID()));
		}

		// Create train origin
		Origin trainOrigin = null;
		// An Origin is built only if at least one filter is set; with all four at "Any",
		// trainOrigin stays null for findRoute.
		if (jComboBoxTractionType.getSelectedIndex() != 0 || jComboBoxSpeed.getSelectedIndex() != 0
				|| jComboBoxLoad.getSelectedIndex() != 0 || jComboBoxGauge.getSelectedIndex() != 0) {

			// Each combo at index 0 gives null for that field.
			String cTraction = jComboBoxTractionType.getSelectedIndex() == 0 ? null
					: (String) jComboBoxTractionType.getSelectedItem();
			Integer cSpeed = null;
			// Text that cannot be parsed as a number, such as the empty entry for a null speed,
			// leaves the value null.
			try {
				cSpeed = jComboBoxSpeed.getSelectedIndex() == 0 ? null
						: Integer.parseInt((String) jComboBoxSpeed.getSelectedItem());
			} catch (Exception e) {
			}
			Integer cLoad = null;
			try {
				cLoad = jComboBoxLoad.getSelectedIndex() == 0 ? null
						: Integer.parseInt((String) jComboBoxLoad.getSelectedItem());
			} catch (Exception e) {
			}
			String cGuage = jComboBoxGauge.getSelectedIndex() == 0 ? null : (String) jComboBoxGauge.getSelectedItem();
			// Any mix of null and set fields is passed on as it is.
			trainOrigin = new Origin(cTraction, cGuage, cLoad, cSpeed);

		}

		// Get ignored lines
		List<String> ignoreLineInitials = getIgnoredLineInitials();

		try {

			// The feasible search passes a null origin, so it is not narrowed by the combos, and
			// the result replaces srtFeasibleSolutions for later filter refreshes.
			if (feasible) {

				srtFeasibleSolutions = calculator.findFeasibleSolutions(startIndex, endIndex, null,
						(Journey) jComboBoxTiplocNameSource.getSelectedItem(), tipoCodice.getID(), ignoreLineInitials, true);

				// Only the traction list is rebuilt here; resetting it fires its listener, which
				// rebuilds the other filter lists.
				refreshTractionTypes();

			} else {

				// findRoute returns null when nothing fits, which only shows a warning and leaves
				// the preview as it was.
				Route2 candidates = calculator.findRoute(
						startIndex, endIndex, trainOrigin,
						(Journey) jComboBoxTiplocNameSource.getSelectedItem(), tipoCodice.getID(), ignoreLineInitials, true);

				if (candidates == null)
					Dialogs.showMessageWithType(this, testi.getString("Srt.NoSolutionFound"),
							testi.getString("Srt.Warning"), Dialogs.WARNING_MESSAGE_TYPE);
				else {
					// The preview receives the name source, the code type, the route and the
					// section ends so it can show the new times.
					srtTM.setSolution((Journey) jComboBoxTiplocNameSource.getSelectedItem(),
							tipoCodice.getID(), candidates, startIndex, endIndex);
					srtTM.fireTableDataChanged();
				}

			}

		} catch (StationNotFoundException e) {

			// A missing station is reported by name through the "Srt.MissingStationName" text.
			Dialogs.showMessageWithType(this,
					MessageFormat.format(testi.getString("Srt.MissingStationName"), e.getStationName()),
					testi.getString("Srt.ErrorTitle"), Dialogs.ERROR_MESSAGE_TYPE);

		} catch (Exception e) {

			// Any other failure shows a generic error and prints the stack trace.
			Dialogs.showMessageWithType(this, testi.getString("Srt.CalculationFailed"),
					testi.getString("Srt.ErrorTitle"), Dialogs.ERROR_MESSAGE_TYPE);
			e.printStackTrace();

		}

	}

	/**
	 * Ritorna la lista delle linee da ignorare
	 * 
	 * @return
	 */
	private List<String> getIgnoredLineInitials() {
		// An empty field gives an empty list, so no lines are ignored.
		List<String> initials = new ArrayList<String>();
		String content = jTextFieldLineNameInitialsToIgnore.getText();
		if (content.isEmpty()) {
			return initials;
		} else {
			// Splits on commas and trims each part: " U , D " gives [U, D], "U,,D" keeps an empty
			// entry in the middle, and a trailing comma in "U," adds nothing, since split drops
			// trailing empty strings.
			String[] splitted = content.split(",");
			for (String s : splitted)
				initials.add(s.trim());
		}
		return initials;
	}

	/**
	 * Shows the count of loaded timing links both as progress and through the
	 * "Srt.LoadedTimingLinks" message.
	 */
	void onImportProgress(int count) {
		setProgresso(count);
		setMessaggio(MessageFormat.format(testi.getString("Srt.LoadedTimingLinks"), count));
	}

	/**
	 * The message is a bundle key, so an unknown key throws MissingResourceException instead of
	 * showing text.
	 */
	void onImportMessage(String message) {
		setMessaggio(testi.getString(message));
	}

}
