package com.cymelia.automaticTimetabling;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.schemaLinee.UIC405.CalcolatoreUIC405;
import com.cymelia.schemaLinee.UIC405.CalcolatoreUIC405Callback;
import com.cymelia.schemaLinee.UIC405.UIC405Exception;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TimeInterval;
import com.michaelbaranov.microba.calendar.DatePicker;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

/**
 * Finestra del timetabling automatico: definisce i gruppi di treni fissi, spostabili e opzionali,
 * gestisce distanziamenti, tempi minimi di percorrenza e penalità dei binari, esporta i dati per
 * il modulo esterno e ne importa il risultato.
 */
public class AutoTTFrame extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle, AutoTTExportListener,
		CalcolatoreUIC405Callback {

	/** Modulo esterno che calcola l'orario (nella cartella del programma). */
	private static final String MODULO_ESTERNO = "AutoTT.jar";

	private final MainWindowController trenoBase;
	private final DBConnector con;
	final InterfacciaOrario io;
	private ResourceBundle testi;

	final TipoCodiceComboBox tipoCodiceComboBoxModel;
	/** Caselle delle località (per id), usate per restringere il calcolo dei distanziamenti. */
	final Map<Integer, JCheckBox> mapCheckBoxLocalita = new LinkedHashMap<>();

	private final HeadwaysTableModel headwaysTableModel;
	private final MRTsTableModel mrtsTableModel;
	private final TrackPenalisationsTableModel penalisationsTableModel;

	/** Valori predefiniti delle nuove aggregazioni. */
	private boolean minimumPercentageMargin = true;
	private int defaultMinimumPercentageMargin = 0;
	private boolean defaultDepartureDeltaPercentage = false;
	private int defaultDepartureDeltaBeforeSeconds = TrainGroupsAggregation.DEFAULT_SECONDS;
	private int defaultDepartureDeltaAfterSeconds = TrainGroupsAggregation.DEFAULT_SECONDS;
	private float defaultDepartureDeltaBeforePercentage = TrainGroupsAggregation.DEFAULT_PERCENTAGE;
	private float defaultDepartureDeltaAfterPercentage = TrainGroupsAggregation.DEFAULT_PERCENTAGE;
	private boolean defaultArrivalDeltaPercentage = false;
	private int defaultArrivalDeltaBeforeSeconds = TrainGroupsAggregation.DEFAULT_SECONDS;
	private int defaultArrivalDeltaAfterSeconds = TrainGroupsAggregation.DEFAULT_SECONDS;
	private float defaultArrivalDeltaBeforePercentage = TrainGroupsAggregation.DEFAULT_PERCENTAGE;
	private float defaultArrivalDeltaAfterPercentage = TrainGroupsAggregation.DEFAULT_PERCENTAGE;
	private float defaultMaximumRunningTimePercentage = TrainGroupsAggregation.DEFAULT_MAX_RUNNING_TIME_PERCENTAGE;
	private int defaultMaximumStopTime = TrainGroupsAggregation.DEFAULT_MAX_STOP_TIME;

	/** Calcolo in corso dei distanziamenti e dei tempi minimi, e se sostituisce i valori presenti. */
	private CalcolatoreUIC405 calcolatore;
	private boolean calcoloSostituisce;

	JTabbedPane jTabbedPaneMain;
	private JComboBox<IDatiTipoCodice> jComboBoxTypeName;
	private DatePicker datePickerPrimoGiorno;
	private DatePicker datePickerUltimoGiorno;
	private JTextArea jTextAreaFixedTrainGroups;
	private TrainGroupsAggregationsPanel movablePanel;
	private TrainGroupsAggregationsPanel optionalPanel;
	private JRadioButton jRadioButtonMinPctMargin;
	private JRadioButton jRadioButtonMargineDaOrario;
	private JSpinner jSpinnerMinPctMargin;
	private JRadioButton jRadioButtonKeepOriginalTrainGroupsCollections;
	private JRadioButton jRadioButtonChangeOriginalTrainGroupsCollections;
	private JComboBox<String> jComboBoxMoveOriginalTrainGroupsToCollection;
	private JRadioButton jRadioButtonKeepCalculatedTrainGroupsCollections;
	private JRadioButton jRadioButtonChangeCalculatedTrainGroupsCollections;
	private JComboBox<String> jComboBoxMoveCalculatedTrainGroupsToCollection;
	private JCheckBox jCheckBoxShowJarGUI;
	private JTable jTableHeadways;
	private JTable jTableMRT;
	private JTable jTablePenalisations;

	public AutoTTFrame(MainWindowController trenoBase) {
		this.trenoBase = trenoBase;
		try {
			testi = ResourceBundle.getBundle("com.cymelia.automaticTimetabling.testi", TrenoMain.lingua);
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
				System.exit(0);
		} catch (MissingResourceException e) {
			System.exit(0);
		}
		io = TimetableFactory.getInstance(trenoBase, this);
		con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
		tipoCodiceComboBoxModel = new TipoCodiceComboBox(io.getConfigurazione().getTipiCodice());

		headwaysTableModel = new HeadwaysTableModel(io, testi, tipoCodiceComboBoxModel.getSelectedItem(), con.leggiHeadways());
		mrtsTableModel = new MRTsTableModel(io, testi, tipoCodiceComboBoxModel.getSelectedItem(), con.leggiMRTs());
		penalisationsTableModel = new TrackPenalisationsTableModel(io, con.leggiPenalisations(io), tipoCodiceComboBoxModel.getSelectedItem(), testi);

		initComponents();
		setTitle(testi.getString("AutoTTFrame.title"));

		Map properties = trenoBase.getScenarioData("AutoTTFrame");
		if (properties.get("settings") instanceof AutoTTSettings)
			applicaImpostazioni((AutoTTSettings) properties.get("settings"));
		else {
			movablePanel.setTipoCodiceEAggregations(tipoCodiceComboBoxModel.getSelectedItem(), new ArrayList<>());
			optionalPanel.setTipoCodiceEAggregations(tipoCodiceComboBoxModel.getSelectedItem(), new ArrayList<>());
		}
		aggiornaLocalita();
		WindowPlacement.restoreWindow(this, properties);
	}

	private void initComponents() {
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new AutoTTFrameClosure2(this));

		jComboBoxTypeName = new JComboBox<>(tipoCodiceComboBoxModel);
		jComboBoxTypeName.addActionListener(new AutoTTFrameClosure3(this));
		datePickerPrimoGiorno = new DatePicker();
		datePickerUltimoGiorno = new DatePicker();
		for (DatePicker dp : new DatePicker[] {datePickerPrimoGiorno, datePickerUltimoGiorno}) {
			dp.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
			dp.setShowNoneButton(false);
			try {
				dp.setDate(trenoBase.scenario.dataDaGiornata(0));
			} catch (PropertyVetoException e) {
			}
		}
		datePickerPrimoGiorno.addActionListener(new AutoTTFrameClosure33(this));
		datePickerUltimoGiorno.addActionListener(new AutoTTFrameClosure32(this));

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel(testi.getString("AutoTTFrame.typeName")));
		top.add(jComboBoxTypeName);
		top.add(new JLabel(testi.getString("AutoTTFrame.primoGiorno")));
		top.add(datePickerPrimoGiorno);
		top.add(new JLabel(testi.getString("AutoTTFrame.ultimoGiorno")));
		top.add(datePickerUltimoGiorno);

		// gruppi di treni
		jTextAreaFixedTrainGroups = new JTextArea(3, 40);
		movablePanel = new TrainGroupsAggregationsPanel();
		movablePanel.initialize(this, io, tipoCodiceComboBoxModel.getSelectedItem(), testi, AutoTTTrainGroupPriority.MEDIUM);
		optionalPanel = new TrainGroupsAggregationsPanel();
		optionalPanel.initialize(this, io, tipoCodiceComboBoxModel.getSelectedItem(), testi, AutoTTTrainGroupPriority.LOW);
		JTabbedPane gruppi = new JTabbedPane();
		gruppi.addTab(testi.getString("AutoTTFrame.movable"), movablePanel);
		gruppi.addTab(testi.getString("AutoTTFrame.optional"), optionalPanel);

		jRadioButtonMinPctMargin = new JRadioButton(testi.getString("AutoTTFrame.minimoMarginePercentuale"), true);
		jRadioButtonMargineDaOrario = new JRadioButton(testi.getString("AutoTTFrame.margineDaOrario"));
		gruppo(jRadioButtonMinPctMargin, jRadioButtonMargineDaOrario);
		jRadioButtonMinPctMargin.addActionListener(new AutoTTFrameClosure30(this));
		jRadioButtonMargineDaOrario.addActionListener(new AutoTTFrameClosure31(this));
		jSpinnerMinPctMargin = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
		jSpinnerMinPctMargin.addChangeListener(e -> defaultMinimumPercentageMargin = (Integer) jSpinnerMinPctMargin.getValue());

		String[] collezioni = getNomiCollezioni();
		jRadioButtonKeepOriginalTrainGroupsCollections = new JRadioButton(testi.getString("AutoTTFrame.mantieniCollezioni"), true);
		jRadioButtonChangeOriginalTrainGroupsCollections = new JRadioButton(testi.getString("AutoTTFrame.spostaInCollezione"));
		gruppo(jRadioButtonKeepOriginalTrainGroupsCollections, jRadioButtonChangeOriginalTrainGroupsCollections);
		jComboBoxMoveOriginalTrainGroupsToCollection = new JComboBox<>(collezioni);
		jComboBoxMoveOriginalTrainGroupsToCollection.setEnabled(false);
		jRadioButtonKeepOriginalTrainGroupsCollections.addActionListener(new AutoTTFrameClosure24(this));
		jRadioButtonChangeOriginalTrainGroupsCollections.addActionListener(new AutoTTFrameClosure25(this));
		jComboBoxMoveOriginalTrainGroupsToCollection.addActionListener(new AutoTTFrameClosure26(this));
		jRadioButtonKeepCalculatedTrainGroupsCollections = new JRadioButton(testi.getString("AutoTTFrame.mantieniCollezioni"), true);
		jRadioButtonChangeCalculatedTrainGroupsCollections = new JRadioButton(testi.getString("AutoTTFrame.spostaInCollezione"));
		gruppo(jRadioButtonKeepCalculatedTrainGroupsCollections, jRadioButtonChangeCalculatedTrainGroupsCollections);
		jComboBoxMoveCalculatedTrainGroupsToCollection = new JComboBox<>(collezioni);
		jComboBoxMoveCalculatedTrainGroupsToCollection.setEnabled(false);
		jRadioButtonKeepCalculatedTrainGroupsCollections.addActionListener(new AutoTTFrameClosure27(this));
		jRadioButtonChangeCalculatedTrainGroupsCollections.addActionListener(new AutoTTFrameClosure28(this));
		jComboBoxMoveCalculatedTrainGroupsToCollection.addActionListener(new AutoTTFrameClosure29(this));
		jCheckBoxShowJarGUI = new JCheckBox(testi.getString("AutoTTFrame.showJarGUI"), true);

		JPanel opzioni = new JPanel(new GridLayout(0, 1));
		opzioni.add(riga(jRadioButtonMinPctMargin, jSpinnerMinPctMargin, jRadioButtonMargineDaOrario));
		opzioni.add(riga(new JLabel(testi.getString("AutoTTFrame.gruppiOriginali")), jRadioButtonKeepOriginalTrainGroupsCollections,
				jRadioButtonChangeOriginalTrainGroupsCollections, jComboBoxMoveOriginalTrainGroupsToCollection));
		opzioni.add(riga(new JLabel(testi.getString("AutoTTFrame.gruppiCalcolati")), jRadioButtonKeepCalculatedTrainGroupsCollections,
				jRadioButtonChangeCalculatedTrainGroupsCollections, jComboBoxMoveCalculatedTrainGroupsToCollection));
		opzioni.add(riga(jCheckBoxShowJarGUI,
				bottone("AutoTTFrame.salvaImpostazioni", new AutoTTFrameClosure7(this)),
				bottone("AutoTTFrame.caricaImpostazioni", new AutoTTFrameClosure8(this)),
				bottone("AutoTTFrame.esporta", new AutoTTFrameClosure4(this)),
				bottone("AutoTTFrame.runACO", new AutoTTFrameClosure10(this)),
				bottone("AutoTTFrame.importa", new AutoTTFrameClosure9(this))));

		JPanel pannelloGruppi = new JPanel(new BorderLayout());
		JPanel fissi = new JPanel(new BorderLayout());
		fissi.setBorder(BorderFactory.createTitledBorder(testi.getString("AutoTTFrame.fixed")));
		fissi.add(new JScrollPane(jTextAreaFixedTrainGroups));
		pannelloGruppi.add(fissi, BorderLayout.NORTH);
		pannelloGruppi.add(gruppi, BorderLayout.CENTER);
		pannelloGruppi.add(opzioni, BorderLayout.SOUTH);

		// località
		JPanel pannelloLocalita = new JPanel();
		pannelloLocalita.setLayout(new BoxLayout(pannelloLocalita, BoxLayout.Y_AXIS));
		JScrollPane scrollLocalita = new JScrollPane(pannelloLocalita);
		scrollLocalita.putClientProperty("pannello", pannelloLocalita);

		// distanziamenti, tempi minimi di percorrenza, penalità
		jTableHeadways = new JTable(headwaysTableModel);
		jTableHeadways.setAutoCreateRowSorter(true);
		jTableHeadways.addMouseListener(new AutoTTFrameClosure11(this));
		JPanel pannelloHeadways = pannelloTabella(jTableHeadways,
				bottone("AutoTTFrame.svuota", new AutoTTFrameClosure12(this)),
				bottone("AutoTTFrame.importaSovrascrivi", new AutoTTFrameClosure13(this)),
				bottone("AutoTTFrame.importaNonSovrascrivere", new AutoTTFrameClosure14(this)),
				bottone("AutoTTFrame.esportaCSV", new AutoTTFrameClosure15(this)),
				bottone("AutoTTFrame.calcolaTutti", new AutoTTFrameClosure5(this)),
				bottone("AutoTTFrame.calcolaMancanti", new AutoTTFrameClosure6(this)));
		jTableMRT = new JTable(mrtsTableModel);
		jTableMRT.setAutoCreateRowSorter(true);
		jTableMRT.addMouseListener(new AutoTTFrameClosure16(this));
		JPanel pannelloMRT = pannelloTabella(jTableMRT,
				bottone("AutoTTFrame.svuota", new AutoTTFrameClosure17(this)),
				bottone("AutoTTFrame.importaSovrascrivi", new AutoTTFrameClosure18(this)),
				bottone("AutoTTFrame.importaNonSovrascrivere", new AutoTTFrameClosure19(this)),
				bottone("AutoTTFrame.esportaCSV", new AutoTTFrameClosure20(this)));
		jTablePenalisations = new JTable(penalisationsTableModel);
		jTablePenalisations.addMouseListener(new AutoTTFrameClosure21(this));
		JPanel pannelloPenalita = pannelloTabella(jTablePenalisations,
				bottone("AutoTTFrame.importa", new AutoTTFrameClosure23(this)),
				bottone("AutoTTFrame.esportaCSV", new AutoTTFrameClosure22(this)));

		jTabbedPaneMain = new JTabbedPane();
		jTabbedPaneMain.addTab(testi.getString("AutoTTFrame.tabGruppi"), pannelloGruppi);
		jTabbedPaneMain.addTab(testi.getString("AutoTTFrame.tabLocalita"), scrollLocalita);
		jTabbedPaneMain.addTab(testi.getString("AutoTTFrame.tabHeadways"), pannelloHeadways);
		jTabbedPaneMain.addTab(testi.getString("AutoTTFrame.tabMRT"), pannelloMRT);
		jTabbedPaneMain.addTab(testi.getString("AutoTTFrame.tabPenalita"), pannelloPenalita);

		// incolla dagli appunti i codici delle località da selezionare
		jTabbedPaneMain.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "incollaLocalita");
		jTabbedPaneMain.getActionMap().put("incollaLocalita", new AutoTTFrameClosure(this));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(jTabbedPaneMain, BorderLayout.CENTER);
		pack();
	}

	private static void gruppo(JRadioButton... bottoni) {
		ButtonGroup g = new ButtonGroup();
		for (JRadioButton b : bottoni)
			g.add(b);
	}

	private static JPanel riga(JComponent... componenti) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (JComponent c : componenti)
			p.add(c);
		return p;
	}

	private JButton bottone(String chiave, java.awt.event.ActionListener l) {
		JButton b = new JButton(testi.getString(chiave));
		b.addActionListener(l);
		return b;
	}

	private static JPanel pannelloTabella(JTable tabella, JButton... bottoni) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(new JScrollPane(tabella), BorderLayout.CENTER);
		p.add(riga(bottoni), BorderLayout.SOUTH);
		return p;
	}

	private String[] getNomiCollezioni() {
		List<String> nomi = new ArrayList<>();
		for (DatiCollezione c : io.getCollezioniData().getMapCollezioni().values())
			nomi.add(c.getDescrizione());
		nomi.sort(String.CASE_INSENSITIVE_ORDER);
		return nomi.toArray(new String[0]);
	}

	/**
	 * Ricostruisce le caselle delle località nel tipo codice scelto, mantenendo la selezione.
	 */
	private void aggiornaLocalita() {
		Set<Integer> selezionate = getLocalitaSelezionate();
		JPanel pannello = (JPanel) ((JComponent) jTabbedPaneMain.getComponentAt(1)).getClientProperty("pannello");
		pannello.removeAll();
		mapCheckBoxLocalita.clear();
		TreeMap<String, Integer> ordinate = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (DatiLocalita l : io.getInfrastruttura().getLocalita().values())
			ordinate.put(l.getDescrizione(tipoCodiceComboBoxModel.getSelectedItem()) + "\u0000" + l.getID(), l.getID());
		for (Map.Entry<String, Integer> e : ordinate.entrySet()) {
			JCheckBox cb = new JCheckBox(e.getKey().substring(0, e.getKey().indexOf('\u0000')), selezionate.contains(e.getValue()));
			mapCheckBoxLocalita.put(e.getValue(), cb);
			pannello.add(cb);
		}
		pannello.revalidate();
		pannello.repaint();
	}

	private Set<Integer> getLocalitaSelezionate() {
		Set<Integer> s = new HashSet<>();
		for (Map.Entry<Integer, JCheckBox> e : mapCheckBoxLocalita.entrySet())
			if (e.getValue().isSelected())
				s.add(e.getKey());
		return s;
	}

	private TimeInterval getIntervallo() {
		int primo = trenoBase.scenario.giornoDaData(datePickerPrimoGiorno.getDate());
		int ultimo = trenoBase.scenario.giornoDaData(datePickerUltimoGiorno.getDate());
		return trenoBase.scenario.timeIntervalForDayIndexAndHours(primo, 0, 24 * (ultimo - primo + 1));
	}

	private Collection<Integer> getFamiglieFisse() {
		return io.getGestoreFamiglie().getIdFamiglie(jTextAreaFixedTrainGroups.getText());
	}

	private Set<Integer> getTutteLeFamiglie() {
		Set<Integer> famiglie = new HashSet<>(getFamiglieFisse());
		for (TrainGroupsAggregation a : movablePanel.getAggregations())
			famiglie.addAll(io.getGestoreFamiglie().getIdFamiglie(a.getTrainGroupsString()));
		for (TrainGroupsAggregation a : optionalPanel.getAggregations())
			famiglie.addAll(io.getGestoreFamiglie().getIdFamiglie(a.getTrainGroupsString()));
		return famiglie;
	}

	AutoTTSettings getImpostazioni() {
		return new AutoTTSettings(tipoCodiceComboBoxModel.getSelectedItem().getDescrizione(), jTextAreaFixedTrainGroups.getText(),
				movablePanel.getAggregations(), optionalPanel.getAggregations(), jCheckBoxShowJarGUI.isSelected(),
				jRadioButtonChangeOriginalTrainGroupsCollections.isSelected() ? (String) jComboBoxMoveOriginalTrainGroupsToCollection.getSelectedItem() : null,
				jRadioButtonChangeCalculatedTrainGroupsCollections.isSelected() ? (String) jComboBoxMoveCalculatedTrainGroupsToCollection.getSelectedItem() : null,
				minimumPercentageMargin, defaultMinimumPercentageMargin,
				defaultDepartureDeltaPercentage, defaultDepartureDeltaBeforeSeconds, defaultDepartureDeltaAfterSeconds,
				defaultDepartureDeltaBeforePercentage, defaultDepartureDeltaAfterPercentage,
				defaultArrivalDeltaPercentage, defaultArrivalDeltaBeforeSeconds, defaultArrivalDeltaAfterSeconds,
				defaultArrivalDeltaBeforePercentage, defaultArrivalDeltaAfterPercentage,
				defaultMaximumRunningTimePercentage, defaultMaximumStopTime,
				datePickerPrimoGiorno.getDate(), datePickerUltimoGiorno.getDate());
	}

	private void applicaImpostazioni(AutoTTSettings s) {
		tipoCodiceComboBoxModel.selectByDescrizione(s.getTypeName());
		jTextAreaFixedTrainGroups.setText(s.getFixedTrainGroups());
		movablePanel.setTipoCodiceEAggregations(tipoCodiceComboBoxModel.getSelectedItem(), s.getMovableTrainGroupsAggregations());
		optionalPanel.setTipoCodiceEAggregations(tipoCodiceComboBoxModel.getSelectedItem(), s.getOptionalTrainGroupsAggregations());
		jCheckBoxShowJarGUI.setSelected(s.isShowJarGUI());
		selezionaCollezione(s.getTargetCollectionOriginalTrainGroups(), jRadioButtonKeepOriginalTrainGroupsCollections,
				jRadioButtonChangeOriginalTrainGroupsCollections, jComboBoxMoveOriginalTrainGroupsToCollection);
		selezionaCollezione(s.getTargetCollectionCalculatedTrainGroups(), jRadioButtonKeepCalculatedTrainGroupsCollections,
				jRadioButtonChangeCalculatedTrainGroupsCollections, jComboBoxMoveCalculatedTrainGroupsToCollection);
		minimumPercentageMargin = s.isMinimumMarginGivenAsPercentage();
		(minimumPercentageMargin ? jRadioButtonMinPctMargin : jRadioButtonMargineDaOrario).setSelected(true);
		jSpinnerMinPctMargin.setEnabled(minimumPercentageMargin);
		defaultMinimumPercentageMargin = s.getMinimumPercentageMargin();
		jSpinnerMinPctMargin.setValue(defaultMinimumPercentageMargin);
		defaultDepartureDeltaPercentage = s.isDepartureDeltaPercentage();
		defaultDepartureDeltaBeforeSeconds = s.getDepartureDeltaBeforeSeconds();
		defaultDepartureDeltaAfterSeconds = s.getDepartureDeltaAfterSeconds();
		defaultDepartureDeltaBeforePercentage = s.getDepartureDeltaBeforePercentage();
		defaultDepartureDeltaAfterPercentage = s.getDepartureDeltaAfterPercentage();
		defaultArrivalDeltaPercentage = s.isArrivalDeltaPercentage();
		defaultArrivalDeltaBeforeSeconds = s.getArrivalDeltaBeforeSeconds();
		defaultArrivalDeltaAfterSeconds = s.getArrivalDeltaAfterSeconds();
		defaultArrivalDeltaBeforePercentage = s.getArrivalDeltaBeforePercentage();
		defaultArrivalDeltaAfterPercentage = s.getArrivalDeltaAfterPercentage();
		defaultMaximumRunningTimePercentage = s.getMaximumRunningTimePercentage();
		defaultMaximumStopTime = s.getMaximumStopTime();
		try {
			if (s.getGiornoInizio() != null)
				datePickerPrimoGiorno.setDate(s.getGiornoInizio());
			if (s.getGiornoFine() != null)
				datePickerUltimoGiorno.setDate(s.getGiornoFine());
		} catch (PropertyVetoException e) {
		}
	}

	private static void selezionaCollezione(String nome, JRadioButton mantieni, JRadioButton cambia, JComboBox<String> combo) {
		(nome == null ? mantieni : cambia).setSelected(true);
		combo.setEnabled(nome != null);
		if (nome != null)
			combo.setSelectedItem(nome);
	}

	private File scegliFile(boolean salva, String estensione) {
		JFileChooser fc = new JFileChooser();
		Object dir = trenoBase.getScenarioData("AutoTTFrame").get("Directory");
		if (dir instanceof File)
			fc.setCurrentDirectory((File) dir);
		if (estensione != null)
			fc.setFileFilter(new com.cymelia.fondamentali.SimpleFileFilter(estensione));
		int r = salva ? fc.showSaveDialog(this) : fc.showOpenDialog(this);
		if (r != JFileChooser.APPROVE_OPTION)
			return null;
		File f = fc.getSelectedFile();
		trenoBase.getScenarioData("AutoTTFrame").put("Directory", f.getParentFile());
		if (salva && estensione != null && !f.getName().endsWith(estensione))
			f = new File(f.getPath() + estensione);
		return f;
	}

	private AutoTTDataImportExport getImportExport(ParserLogFrame2 log) {
		return new AutoTTDataImportExport(io, tipoCodiceComboBoxModel.getSelectedItem(), testi, log);
	}

	private void errore(String messaggio) {
		Dialogs.showMessageWithType(this, messaggio, testi.getString("AutoTTFrame.errore"), Dialogs.ERROR_MESSAGE_TYPE);
	}

	// ---------------------------------------------------------------- gruppi e impostazioni

	final void jComboBoxTypeNameActionPerformed(ActionEvent evt) {
		IDatiTipoCodice tc = tipoCodiceComboBoxModel.getSelectedItem();
		if (tc == null || movablePanel == null)
			return;
		movablePanel.aggiornaTipoCodice(tc);
		optionalPanel.aggiornaTipoCodice(tc);
		headwaysTableModel.setTipoCodice(tc);
		mrtsTableModel.setTipoCodice(tc);
		penalisationsTableModel.setTipoCodice(tc);
		aggiornaLocalita();
	}

	final void datePickerPrimoGiornoActionPerformed(ActionEvent evt) {
		Date primo = datePickerPrimoGiorno.getDate();
		if (primo != null && datePickerUltimoGiorno.getDate() != null && primo.after(datePickerUltimoGiorno.getDate()))
			try {
				datePickerUltimoGiorno.setDate(primo);
			} catch (PropertyVetoException e) {
			}
	}

	final void datePickerUltimoGiornoActionPerformed(ActionEvent evt) {
		Date ultimo = datePickerUltimoGiorno.getDate();
		if (ultimo != null && datePickerPrimoGiorno.getDate() != null && ultimo.before(datePickerPrimoGiorno.getDate()))
			try {
				datePickerPrimoGiorno.setDate(ultimo);
			} catch (PropertyVetoException e) {
			}
	}

	final void jRadioButtonMinPctMarginActionPerformed(ActionEvent evt) {
		minimumPercentageMargin = true;
		jSpinnerMinPctMargin.setEnabled(true);
	}

	final void jRadioButtonMargineDaOrarioActionPerformed(ActionEvent evt) {
		minimumPercentageMargin = false;
		jSpinnerMinPctMargin.setEnabled(false);
	}

	final void jRadioButtonKeepOriginalTrainGroupsCollectionsActionPerformed(ActionEvent evt) {
		jComboBoxMoveOriginalTrainGroupsToCollection.setEnabled(false);
	}

	final void jRadioButtonChangeOriginalTrainGroupsCollectionsActionPerformed(ActionEvent evt) {
		jComboBoxMoveOriginalTrainGroupsToCollection.setEnabled(true);
	}

	final void jComboBoxMoveOriginalTrainGroupsToCollectionActionPerformed(ActionEvent evt) {
		jRadioButtonChangeOriginalTrainGroupsCollections.setSelected(jComboBoxMoveOriginalTrainGroupsToCollection.getSelectedItem() != null);
	}

	final void jRadioButtonKeepCalculatedTrainGroupsCollectionsActionPerformed(ActionEvent evt) {
		jComboBoxMoveCalculatedTrainGroupsToCollection.setEnabled(false);
	}

	final void jRadioButtonChangeCalculatedTrainGroupsCollectionsActionPerformed(ActionEvent evt) {
		jComboBoxMoveCalculatedTrainGroupsToCollection.setEnabled(true);
	}

	final void jComboBoxMoveCalculatedTrainGroupsToCollectionActionPerformed(ActionEvent evt) {
		jRadioButtonChangeCalculatedTrainGroupsCollections.setSelected(jComboBoxMoveCalculatedTrainGroupsToCollection.getSelectedItem() != null);
	}

	final void jButtonSaveSettingsActionPerformed(ActionEvent evt) {
		File f = scegliFile(true, ".autott");
		if (f == null)
			return;
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f))) {
			oos.writeObject(getImpostazioni());
		} catch (IOException e) {
			errore(MessageFormat.format(testi.getString("AutoTTFrame.erroreFile"), f.getPath()));
		}
	}

	final void jButtonLoadSettingsActionPerformed(ActionEvent evt) {
		File f = scegliFile(false, ".autott");
		if (f == null)
			return;
		try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f))) {
			applicaImpostazioni((AutoTTSettings) ois.readObject());
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			errore(MessageFormat.format(testi.getString("AutoTTFrame.erroreFile"), f.getPath()));
		}
	}

	// ---------------------------------------------------------------- esportazione e calcolo

	/**
	 * Scrive il file dei gruppi di treni per il timetabling automatico; l'esito arriva
	 * all'interfaccia {@code AutoTTExportListener}.
	 */
	private Object esporta(File f) {
		return new ExportFamiglieAutoTTThread(io, this, f.getPath(), tipoCodiceComboBoxModel.getSelectedItem(), getIntervallo(),
				getFamiglieFisse(), movablePanel.getAggregations(), optionalPanel.getAggregations(), mrtsTableModel.getMRTs()).export();
	}

	final void jButtonEsportaActionPerformed(ActionEvent evt) {
		File f = scegliFile(true, ".xml");
		if (f == null)
			return;
		Object esito = esporta(f);
		if (esito instanceof Exception)
			esportazioneFallitaFile((Exception) esito);
	}

	@Override
	public void esportazioneCompletata() {
		Dialogs.showMessageWithType(this, testi.getString("AutoTTFrame.esportazioneCompletata"), getTitle(), Dialogs.INFORMATION_MESSAGE_TYPE);
	}

	@Override
	public void esportazioneFallitaTreni(Exception e) {
		errore(MessageFormat.format(testi.getString("AutoTTFrame.esportazioneFallitaTreni"), e.getMessage()));
	}

	@Override
	public void esportazioneFallitaFile(Exception e) {
		errore(MessageFormat.format(testi.getString("AutoTTFrame.esportazioneFallitaFile"), e.getMessage()));
	}

	/**
	 * Esporta i gruppi di treni e li passa al modulo esterno, che scrive la soluzione in un file
	 * importabile con il bottone di importazione.
	 */
	final void jButtonRunACOActionPerformed(ActionEvent evt) {
		File modulo = new File(TrenoMain.baseDir + MODULO_ESTERNO);
		if (!modulo.exists()) {
			errore(MessageFormat.format(testi.getString("AutoTTFrame.moduloNonTrovato"), modulo.getAbsolutePath()));
			return;
		}
		File soluzione = scegliFile(true, ".xml");
		if (soluzione == null)
			return;
		File ingresso = new File(TrenoMain.baseDir + "AutoTTInput.xml");
		if (esporta(ingresso) != null || !ingresso.exists())
			return;
		List<String> comando = new ArrayList<>(List.of("java", "-jar", modulo.getAbsolutePath(), ingresso.getAbsolutePath(), soluzione.getAbsolutePath()));
		if (!jCheckBoxShowJarGUI.isSelected())
			comando.add("-nogui");
		setInCaricamento(testi.getString("AutoTTFrame.moduloInEsecuzione"));
		new SwingWorker<Integer, Void>() {
			@Override
			protected Integer doInBackground() throws Exception {
				return new ProcessBuilder(comando).inheritIO().start().waitFor();
			}

			@Override
			protected void done() {
				sblocca();
				try {
					if (get() == 0 && soluzione.exists())
						Dialogs.showMessageWithType(AutoTTFrame.this, MessageFormat.format(testi.getString("AutoTTFrame.moduloCompletato"),
								soluzione.getPath()), getTitle(), Dialogs.INFORMATION_MESSAGE_TYPE);
					else
						errore(MessageFormat.format(testi.getString("AutoTTFrame.moduloFallito"), get()));
				} catch (Exception e) {
					errore(MessageFormat.format(testi.getString("AutoTTFrame.moduloFallito"), e.getMessage()));
				}
			}
		}.execute();
	}

	/**
	 * Importa una soluzione del timetabling automatico: gli orari di arrivo e partenza dei gruppi
	 * spostabili e opzionali sostituiscono quelli dei percorsi dei gruppi, poi i dati vengono
	 * salvati.
	 */
	final void jButtonImportaActionPerformed(ActionEvent evt) {
		File f = scegliFile(false, ".xml");
		if (f == null)
			return;
		XSAutoTTDatiFamiglie soluzione;
		try (FileInputStream in = new FileInputStream(f)) {
			soluzione = (XSAutoTTDatiFamiglie) new FamiglieAutoTTXStream().fromXML(in);
		} catch (Exception e) {
			errore(MessageFormat.format(testi.getString("AutoTTFrame.erroreFile"), f.getPath()));
			return;
		}
		int aggiornati = 0;
		for (XSAutoTTFamigliaTreni famiglia : soluzione.getFamiglieTreni()) {
			if (famiglia.getTipoScheduling() == AutoTTTipoScheduling.FIXED)
				continue;
			List<DatiFamigliaPercorsoLocalita> percorso = io.getFamiglie().getPercorsoLocalita(famiglia.getIdFamiglia());
			for (XSAutoTTFamigliaPercorsoLocalita p : famiglia.getListFamigliaPercorsoLocalita()) {
				if (p.getPassaggio() < 1 || p.getPassaggio() > percorso.size())
					continue;
				DatiFamigliaPercorsoLocalita dfpl = percorso.get(p.getPassaggio() - 1);
				dfpl.oraArrivo = p.getArrivo();
				dfpl.oraPartenza = p.getPartenza();
			}
			aggiornati++;
		}
		io.saveData();
		Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("AutoTTFrame.importazioneCompletata"), aggiornati),
				getTitle(), Dialogs.INFORMATION_MESSAGE_TYPE);
	}

	/**
	 * Calcola distanziamenti e tempi minimi di percorrenza dei gruppi di treni scelti; con
	 * {@code soloMancanti} solo dei gruppi a cui ne manca qualcuno, senza toccare gli altri valori.
	 */
	private void calcolaHeadwaysEMRTs(boolean soloMancanti) {
		if (calcolatore != null && calcolatore.isAlive())
			return;
		Set<Integer> famiglie = getTutteLeFamiglie();
		if (soloMancanti) {
			Set<Integer> mancanti = new HashSet<>(AutoTTDataChecker.getTrainGroupsWithMissingMRTs(io, famiglie, mrtsTableModel.getMRTs()));
			mancanti.addAll(AutoTTDataChecker.getTrainGroupsWithMissingHeadways(io, famiglie, headwaysTableModel.getHeadways()));
			famiglie = mancanti;
		}
		if (famiglie.isEmpty()) {
			errore(testi.getString("AutoTTFrame.nessunGruppo"));
			return;
		}
		calcoloSostituisce = !soloMancanti;
		calcolatore = new CalcolatoreUIC405((TrenoBase) trenoBase, io, famiglie, new File(TrenoMain.baseDir + "AutoTTHeadways.csv"), true,
				tipoCodiceComboBoxModel.getSelectedItem(), this);
		setInCaricamento(testi.getString("AutoTTFrame.calcoloInCorso"));
		calcolatore.calcolaIntertempiSemplificati();
	}

	@Override
	public void calcoloUIC405completato() {
		java.awt.EventQueue.invokeLater(() -> {
			sblocca();
			Set<Integer> localita = getLocalitaSelezionate();
			List<Headway> headways = new ArrayList<>();
			for (Headway h : calcolatore.getHeadways())
				if (arcoInLocalita(h.getIdArco(), localita))
					headways.add(h);
			List<MRT> mrts = new ArrayList<>();
			for (MRT m : calcolatore.getMrts())
				if (arcoInLocalita(m.getIdArco(), localita))
					mrts.add(m);
			headwaysTableModel.addHeadways(headways, calcoloSostituisce);
			mrtsTableModel.addMRTs(mrts, calcoloSostituisce);
			con.scriviHeadways(headwaysTableModel.getHeadways());
			con.scriviMRTs(mrtsTableModel.getMRTs());
		});
	}

	@Override
	public void calcoloUIC405fallito(UIC405Exception e) {
		java.awt.EventQueue.invokeLater(() -> {
			sblocca();
			errore(MessageFormat.format(testi.getString("AutoTTFrame.calcoloFallito"), e.getMessage()));
		});
	}

	/** Senza località scelte ogni arco è compreso; altrimenti entrambi gli estremi devono esserlo. */
	private boolean arcoInLocalita(int idArco, Set<Integer> localita) {
		if (localita.isEmpty())
			return true;
		DatiArco arco = io.getInfrastruttura().getArchi().get(idArco);
		return arco != null && localita.contains(arco.idLocalitaProvenienza) && localita.contains(arco.idLocalitaDestinazione);
	}

	final void jButtonCalculateAllHeadwaysAndMRTsActionPerformed(ActionEvent evt) {
		calcolaHeadwaysEMRTs(false);
	}

	final void jButtonCalculateMissingHeadwaysAndMRTsActionPerformed(ActionEvent evt) {
		calcolaHeadwaysEMRTs(true);
	}

	// ---------------------------------------------------------------- tabelle

	private void mostraDescrizioneRiga(JTable tabella, MouseEvent evt, List<?> righe) {
		if (evt.getClickCount() != 2 || tabella.getSelectedRow() < 0)
			return;
		Object riga = righe.get(tabella.convertRowIndexToModel(tabella.getSelectedRow()));
		String descrizione = riga instanceof Headway ? ((Headway) riga).getDescrizione(io) : ((MRT) riga).getDescrizione(io);
		Dialogs.showMessageWithType(this, descrizione, getTitle(), Dialogs.INFORMATION_MESSAGE_TYPE);
	}

	final void jTableHeadwaysMouseClicked(MouseEvent evt) {
		mostraDescrizioneRiga(jTableHeadways, evt, headwaysTableModel.getHeadways());
	}

	final void jTableMRTMouseClicked(MouseEvent evt) {
		mostraDescrizioneRiga(jTableMRT, evt, mrtsTableModel.getMRTs());
	}

	/** Un doppio clic su una stazione la seleziona nella scheda delle località. */
	final void jTablePenalisationsMouseClicked(MouseEvent evt) {
		if (evt.getClickCount() != 2 || jTablePenalisations.getSelectedRow() < 0)
			return;
		StationTrackPenalisations p = penalisationsTableModel.getPenalisations().get(jTablePenalisations.getSelectedRow());
		JCheckBox cb = mapCheckBoxLocalita.get(p.getDatiLocalita().getID());
		if (cb != null)
			cb.setSelected(true);
	}

	final void jButtonClearHeadwaysActionPerformed(ActionEvent evt) {
		headwaysTableModel.clearHeadways();
		con.rimuoviHeadways();
	}

	final void jButtonClearMRTActionPerformed(ActionEvent evt) {
		mrtsTableModel.clearMRTs();
		con.rimuoviMRTs();
	}

	private void importaHeadways(boolean sovrascrivi) {
		File f = scegliFile(false, ".csv");
		if (f == null)
			return;
		ParserLogFrame2 log = new ParserLogFrame2();
		List<Headway> headways = getImportExport(log).readHeadways(f);
		log.finish();
		if (headways == null)
			return;
		headwaysTableModel.addHeadways(headways, sovrascrivi);
		con.scriviHeadways(headwaysTableModel.getHeadways());
	}

	private void importaMRTs(boolean sovrascrivi) {
		File f = scegliFile(false, ".csv");
		if (f == null)
			return;
		ParserLogFrame2 log = new ParserLogFrame2();
		List<MRT> mrts = getImportExport(log).readMRTs(f);
		log.finish();
		if (mrts == null)
			return;
		mrtsTableModel.addMRTs(mrts, sovrascrivi);
		con.scriviMRTs(mrtsTableModel.getMRTs());
	}

	final void jButtonImportHeadwaysOverwriteActionPerformed(ActionEvent evt) {
		importaHeadways(true);
	}

	final void jButtonImportHeadwaysDoNotOverwriteActionPerformed(ActionEvent evt) {
		importaHeadways(false);
	}

	final void jButtonImportMRTOverwriteActionPerformed(ActionEvent evt) {
		importaMRTs(true);
	}

	final void jButtonImportMRTDoNotOverwriteActionPerformed(ActionEvent evt) {
		importaMRTs(false);
	}

	final void jButtonExportHeadwaysActionPerformed(ActionEvent evt) {
		File f = scegliFile(true, ".csv");
		if (f != null)
			getImportExport(null).writeHeadways(f, headwaysTableModel.getHeadways());
	}

	final void jButtonExportMinRunningTimesActionPerformed(ActionEvent evt) {
		File f = scegliFile(true, ".csv");
		if (f != null)
			getImportExport(null).writeMRTs(f, mrtsTableModel.getMRTs());
	}

	final void jButtonImportPenalisationsActionPerformed(ActionEvent evt) {
		File f = scegliFile(false, ".csv");
		if (f == null)
			return;
		ParserLogFrame2 log = new ParserLogFrame2();
		List<StationTrackPenalisations> penalita = getImportExport(log).readPenalisations(f, io);
		log.finish();
		if (penalita == null)
			return;
		penalisationsTableModel.setPenalisations(penalita);
		con.scriviPenalisations(penalisationsTableModel.getPenalisations());
	}

	final void jButtonExportPenalisationsActionPerformed(ActionEvent evt) {
		File f = scegliFile(true, ".csv");
		if (f != null)
			getImportExport(null).writePenalisations(f, io, penalisationsTableModel.getPenalisations());
	}

	// ---------------------------------------------------------------- valori predefiniti delle aggregazioni

	boolean isMinimumPercentageMargin() {
		return minimumPercentageMargin;
	}

	int getDefaultMinimumPercentageMargin() {
		return defaultMinimumPercentageMargin;
	}

	boolean isDefaultDepartureDeltaPercentage() {
		return defaultDepartureDeltaPercentage;
	}

	int getDefaultDepartureDeltaBeforeSeconds() {
		return defaultDepartureDeltaBeforeSeconds;
	}

	int getDefaultDepartureDeltaAfterSeconds() {
		return defaultDepartureDeltaAfterSeconds;
	}

	float getDefaultDepartureDeltaBeforePercentage() {
		return defaultDepartureDeltaBeforePercentage;
	}

	float getDefaultDepartureDeltaAfterPercentage() {
		return defaultDepartureDeltaAfterPercentage;
	}

	boolean isDefaultArrivalDeltaPercentage() {
		return defaultArrivalDeltaPercentage;
	}

	int getDefaultArrivalDeltaBeforeSeconds() {
		return defaultArrivalDeltaBeforeSeconds;
	}

	int getDefaultArrivalDeltaAfterSeconds() {
		return defaultArrivalDeltaAfterSeconds;
	}

	float getDefaultArrivalDeltaBeforePercentage() {
		return defaultArrivalDeltaBeforePercentage;
	}

	float getDefaultArrivalDeltaAfterPercentage() {
		return defaultArrivalDeltaAfterPercentage;
	}

	float getDefaultMaximumRunningTimePercentage() {
		return defaultMaximumRunningTimePercentage;
	}

	int getDefaultMaximumStopTime() {
		return defaultMaximumStopTime;
	}

	// ---------------------------------------------------------------- interfacce

	final void formWindowClosing(WindowEvent evt) {
		close();
	}

	@Override
	public void updateTrainsList(String listaTreni) {
		jTextAreaFixedTrainGroups.setText(listaTreni);
	}

	@Override
	public void dataRefreshed(FiltroTreni filtroTreni) {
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
		if (penalisationsTableModel.wasModified())
			con.scriviPenalisations(penalisationsTableModel.getPenalisations());
		TimetableFactory.isEditable(this);
		trenoBase.getScenarioData("AutoTTFrame").put("settings", getImpostazioni());
		WindowPlacement.saveWindowState(this, trenoBase.getScenarioData("AutoTTFrame"));
		dispose();
	}
}
