/*
 * Control frame for corridor train-path history windows. The user picks a corridor, a reference
 * date and hours, and either a range of days or an actual-running file with day indices, plus
 * weekday filters and display options. Each load opens or reuses one FinestraStoricoTracce per
 * corridor id in finestreStoriciTracce. Loading runs carica() on ThreadCaricamento behind a modal
 * LoadingDialog. carica sets up the window's StoricoTracce, and aggiornaContenutoStoricoTracce
 * fills it with planned passages, actual running, secondary delays, statistics and unplanned
 * trains. Most control handlers push one setting into every open window, while data changes
 * rebuild all windows on ThreadAggiornamentoStoriciTracce; settings are restored by caricaDati and
 * saved by salvaDati.
 */
package com.cymelia.orarioGrafico;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.circolato.TimeIntervalSource;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.editor.SecondaryDelaysUpdater;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.ColorChangeListener;
import com.cymelia.fondamentali.ColorPickerPanel;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SearchField;
import com.cymelia.fondamentali.circulation.HeadwayCalculator;
import com.cymelia.fondamentali.circulation.RailGraph;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.combo.AreaSimulazioneItem;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.main.TrenoMain;
import com.cymelia.ritardisecondari.LettoreRitardiSecondari;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import com.cymelia.fondamentali.CheckBoxList;
import java.awt.CardLayout;
import java.awt.GridLayout;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCircolatoTreno;
import com.cymelia.strutture.DatiCircolatoTrenoLocalita;
import com.cymelia.strutture.TimeInterval;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import com.cymelia.localita.StationStop;
import com.cymelia.fondamentali.FontChooser;
import com.cymelia.fondamentali.GlobPatterns;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFileException;
import com.cymelia.fondamentali.interfacciaFile.ScenarioMismatchException;
import com.cymelia.strutture.DatiTipoDiLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;
import javax.swing.event.ChangeEvent;
import com.cymelia.fondamentali.SimpleFileFilter;
import java.beans.PropertyVetoException;
import javax.swing.JFileChooser;
import com.cymelia.circolato.CircolatoMain;
import com.cymelia.circolato.StatisticheCorridoio;
import com.cymelia.circolato.StatisticheStazione;
import com.cymelia.circolato.analisiHeadway.AnalisiHeadway;
import com.cymelia.modello.editor.ModalitaRicerca;
import com.cymelia.fondamentali.WindowPlacement;
import javax.swing.UIManager;
import com.cymelia.data.model.FiltroTreni;
import java.util.TreeMap;
import java.awt.Dimension;
import javax.swing.JOptionPane;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import javax.swing.SwingUtilities;

public class ControlloStoricoTracce extends BaseFrame implements TrainsListener, SecondaryDelaysUpdater, AscoltatoreDati, TimeIntervalSource, DocumentHandle, ColorChangeListener {
	/**
	 * Key passed to trenoBase.getScenarioData; salvaDati, caricaDati and
	 * jButtonCaricaFileActionPerformed all read and write the same per-scenario map under it, so
	 * any new saved setting must use this key on both sides.
	 */
	private static final String NOME_MODULO = "ControlloStoricoTracce";

	/**
	 * Scenario context that supplies the scenario start date, end date and duration, the database
	 * connection and the scenario data map. Only the second constructor sets it; with the
	 * no-argument constructor it stays null and almost every method would fail.
	 */
	private TrenoBase trenoBase;
	
	/**
	 * Timetable access obtained from TimetableFactory in the constructor. It is the source of
	 * corridors, arcs, location names, code types, location types, trains, collections and
	 * passages read throughout this class.
	 */
	InterfacciaOrario interfacciaOrario;
	/**
	 * Built in the constructor and handed to HeadwayCalculator and
	 * TracceCircolato.getCircolatiArco; dataRefreshed calls its aggiorna method whenever trains
	 * are selected.
	 */
	private SeparationTimes pt;
	/**
	 * Graph taken from pt right after pt is built; dataRefreshed refreshes it when the
	 * infrastructure is reported as modified, and it is passed to
	 * TracceCircolato.getCircolatiArco.
	 */
	private RailGraph rete;
	/**
	 * Built from interfacciaOrario, trenoBase and pt, and passed on to
	 * TracceCircolato.getCircolatiArco when actual running is computed from the database.
	 */
	private HeadwayCalculator ct;
	/**
	 * Database reader bound to the scenario's connection and id; it feeds the unplanned-train
	 * queries and the actual-running computation in aggiornaContenutoStoricoTracce.
	 */
	private DBConnector con;

	/**
	 * Open history windows keyed by corridor id, at most one per corridor. It is a
	 * ConcurrentHashMap, so the loader and refresh threads can iterate it while handlers on the
	 * event thread put into it or clear it without ConcurrentModificationException.
	 */
	Map<Integer, FinestraStoricoTracce> finestreStoriciTracce = new ConcurrentHashMap<>();
	//: Modelli per le liste
	TipoCodiceComboBox tipoCodiceModel;
	/**
	 * Model of the simulation-area combo. It includes a "no filter" entry; when that entry is
	 * chosen getSelectedArea returns null and every corridor passes the area filter.
	 */
	private AreaComboBoxModel areaSimulazioneModel;
	/**
	 * Location types the windows are allowed to show. caricaDati replaces it with the saved
	 * selection, the location-type checkboxes edit it, and it is pushed to every window after each
	 * content update.
	 */
	Collection<IDatiTipoDiLocalita> tipiLocalitaPermessi = new HashSet<>();
	/**
	 * Corridors by id, replaced from the timetable when corridors change or aggiorna(true) runs.
	 * The corridor list, the station filter and the area filter all read it.
	 */
	private Map<Integer, IDatiCorridoio> mapDatiCorridoi = new HashMap<>();
	/**
	 * Id of the corridor chosen in the list; null means none. jListCorridoiValueChanged sets it
	 * and aggiornaCorridoi clears it when the corridor vanishes or fails a filter. controlloValori
	 * refuses to load while it is null.
	 */
	private Integer idCorridoioSelezionato = null;
	/**
	 * Collections by id, read once in the constructor. Only collections whose attivo flag is set
	 * become allowed collections in aggiornaContenutoStoricoTracce.
	 */
	private Map<Integer, DatiCollezione> mapCollezioni;

	/**
	 * Colour handed to TracceCircolato.statisticheMedia when the mean statistics are computed.
	 */
	private Color coloreMedia;
	/**
	 * Colour handed to TracceCircolato.statisticheMediana when the median statistics are computed.
	 */
	private Color coloreMediana;
	/**
	 * Non-null while a load is running. jButtonCaricaActionPerformed starts no second load while
	 * it is set, and carica's finally block resets it, on success, early return or exception.
	 */
	private ControlloStoricoTracce.ThreadCaricamento threadCaricamento;
	/**
	 * Non-null while a full refresh of all windows is running. aggiornaContenutoStoriciTracce
	 * waits for it to become null before starting another, and the thread's own finally block
	 * resets it.
	 */
	ControlloStoricoTracce.ThreadAggiornamentoStoriciTracce threadAggiornamentoStoriciTracce;
	/**
	 * Secondary-delay reader created at the end of the constructor. updateSecondaryDelays drops
	 * cached data through it, and each content update asks it for the delays of the loaded
	 * passages.
	 */
	private LettoreRitardiSecondari ritardiSecondari;
	/**
	 * Source of the last load: null before any load, TRUE for a file, FALSE for the database. When
	 * the file checkbox no longer matches it and windows are open, loads and analysis buttons
	 * first ask to close every window.
	 */
	private Boolean isUltimiDatiCaricatiDaFile;
	//: Parte relativa ai testi presenti nella maschera
	ResourceBundle testi;

	/**
	 * Modal dialog shown while ThreadCaricamento runs. carica's finally block takes it, resets the
	 * field and hides it on the event thread.
	 */
	private LoadingDialog dialogCaricamento;

	private ButtonGroup buttonGroup1;
	private ButtonGroup buttonGroup2;
	private ButtonGroup buttonGroup3;
	private ButtonGroup buttonGroup4;
	private ButtonGroup buttonGroupApplicazioneFiltroNumeriTreno;
	private ButtonGroup buttonGroupColori;
	private ButtonGroup buttonGroupEdgeTypeColors;
	private ButtonGroup buttonGroupMostraNTreniCircolato;
	private DatePicker datePickerData;
	private DatePicker datePickerPrimoGiorno;
	private DatePicker datePickerUltimoGiorno;
	private JButton jButtonCarica;
	private JButton jButtonCaricaFile;
	private JButton jButtonCorridorStatistics;
	private ButtonGroup jButtonGroupGraphTitle;
	private JButton jButtonHeadwayAnalysis;
	private JButton jButtonHistograms;
	private JButton jButtonRidimensionaFinestre;
	private JButton jButtonShiftAvanti;
	private JButton jButtonShiftIndietro;
	private JButton jButtonStampa;
	private JButton jButtonStationStatistics;
	private JPanel jCardPanel;
	private JCheckBox jCheckBoxCaricaFile;
	private JCheckBox jCheckBoxCircolato;
	private JCheckBox jCheckBoxDimensioniPersonalizzate;
	private JCheckBox jCheckBoxDisegnaRitardiSecondari;
	private JCheckBox jCheckBoxDom;
	private JCheckBox jCheckBoxEtichetteTreniSenzaPianificato;
	private JCheckBox jCheckBoxGio;
	private JCheckBox jCheckBoxKmPointsAssoluti;
	private JCheckBox jCheckBoxLun;
	private JCheckBox jCheckBoxMar;
	private JCheckBox jCheckBoxMedia;
	private JCheckBox jCheckBoxMediana;
	private JCheckBox jCheckBoxMer;
	private JCheckBox jCheckBoxMostraBinari;
	private JCheckBox jCheckBoxMostraData;
	private JCheckBox jCheckBoxMostraDirezioneInversa;
	private JCheckBox jCheckBoxMostraDirezioneNormale;
	private JCheckBox jCheckBoxMostraDistanze;
	private JCheckBox jCheckBoxMostraOreArriviPartenze;
	private JCheckBox jCheckBoxMostraTitolo;
	private JCheckBox jCheckBoxMostraTreniSenzaPianificato;
	private JCheckBox jCheckBoxNascondiPartePrimariaRitardiSecondari;
	private JCheckBox jCheckBoxOreInAlto;
	private JCheckBox jCheckBoxOreInBasso;
	private JCheckBox jCheckBoxPercentualeRitardo;
	private JCheckBox jCheckBoxPianificato;
	private JCheckBox jCheckBoxSab;
	private JCheckBox jCheckBoxVen;
	private JComboBox<AreaSimulazioneItem> jComboBoxAreaSimulazione;
	private JComboBox<IDatiTipoCodice> jComboBoxTipoCodice;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabelAltezza;
	private JLabel jLabelAnalysisButtons;
	private JLabel jLabelColore;
	private JLabel jLabelColore2;
	private JLabel jLabelColoreTreniSenzaPianificato;
	private JLabel jLabelCorridoi;
	private JLabel jLabelData;
	private JLabel jLabelEdgeTypeColor;
	private JLabel jLabelFont;
	private JLabel jLabelIntervalloTaccheCorte;
	private JLabel jLabelIntervalloTaccheGrigie;
	private JLabel jLabelIntervalloTaccheLunghe;
	private JLabel jLabelLarghezza;
	private JLabel jLabelLayers;
	private JLabel jLabelLayers2;
	private JLabel jLabelListaTreni;
	private JLabel jLabelOraInizioDurata;
	private JLabel jLabelPercentuale;
	private JLabel jLabelPosizioneNumeriTreni;
	private JLabel jLabelPrimoGiorno;
	private JLabel jLabelRitagliaRitardi;
	private JLabel jLabelSelezioneGiorni;
	private JLabel jLabelSimulationArea;
	private JLabel jLabelSpessoreLinea;
	private JLabel jLabelTipiDiLocalita;
	private JLabel jLabelTipoCodice;
	private JLabel jLabelTrasparenzaRitardiSecondariNonSelezionati;
	private JLabel jLabelUltimoGiorno;
	private JLabel jLabelVisualizzazioneNumeriTreni;
	private JLabel jLabelVisualizzazioneNumeriTreniCircolato;
	private JList<String> jListCorridoi;
	private JList<JCheckBox> jListTipiDiLocalita;
	private JPanel jPanel1;
	private JPanel jPanel10;
	private JPanel jPanel11;
	private JPanel jPanel12;
	private JPanel jPanel13;
	private JPanel jPanel14;
	private JPanel jPanel15;
	private JPanel jPanel16;
	private JPanel jPanel17;
	private JPanel jPanel18;
	private JPanel jPanel19;
	private JPanel jPanel2;
	private JPanel jPanel20;
	private JPanel jPanel21;
	private JPanel jPanel22;
	private JPanel jPanel23;
	private JPanel jPanel24;
	private JPanel jPanel25;
	private JPanel jPanel26;
	private JPanel jPanel27;
	private JPanel jPanel28;
	private JPanel jPanel29;
	private JPanel jPanel3;
	private JPanel jPanel30;
	private JPanel jPanel31;
	private JPanel jPanel32;
	private JPanel jPanel33;
	private JPanel jPanel34;
	private JPanel jPanel35;
	private JPanel jPanel36;
	private JPanel jPanel37;
	private JPanel jPanel38;
	private JPanel jPanel39;
	private JPanel jPanel4;
	private JPanel jPanel40;
	private JPanel jPanel41;
	private JPanel jPanel42;
	private JPanel jPanel43;
	private JPanel jPanel5;
	private JPanel jPanel6;
	private JPanel jPanel7;
	private JPanel jPanel8;
	private JPanel jPanel9;
	private JRadioButton jRadioButtonColoreCircolatoDaTreno;
	private JRadioButton jRadioButtonColoreCircolatoFisso;
	private JRadioButton jRadioButtonColoriCategorie;
	private JRadioButton jRadioButtonColoriTOC;
	private JRadioButton jRadioButtonColoriTreni;
	private JRadioButton jRadioButtonCorridorNameTitle;
	private JRadioButton jRadioButtonCustomEdgeTypeColors;
	private JRadioButton jRadioButtonDefaultEdgeTypeColors;
	private JRadioButton jRadioButtonFiltraPianificatoECircolato;
	private JRadioButton jRadioButtonFiltraSoloCircolato;
	private JRadioButton jRadioButtonMostraInterdistanze;
	private JRadioButton jRadioButtonMostraKmPoints;
	private JRadioButton jRadioButtonNumeriTreniCircolatoMai;
	private JRadioButton jRadioButtonNumeriTreniCircolatoOnOver;
	private JRadioButton jRadioButtonNumeriTreniCircolatoSempre;
	private JRadioButton jRadioButtonNumeriTreniInclinati;
	private JRadioButton jRadioButtonNumeriTreniMai;
	private JRadioButton jRadioButtonNumeriTreniOnOver;
	private JRadioButton jRadioButtonNumeriTreniOrizzontali;
	private JRadioButton jRadioButtonNumeriTreniSempre;
	private JRadioButton jRadioButtonODTitle;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane3;
	private JSeparator jSeparator1;
	private JSeparator jSeparator2;
	private JSpinner jSpinnerAltezza;
	private JSpinner jSpinnerCircolatoA;
	private JSpinner jSpinnerCircolatoDa;
	private JSpinner jSpinnerIntervalloTaccheCorte;
	private JSpinner jSpinnerIntervalloTaccheGrigie;
	private JSpinner jSpinnerIntervalloTaccheLunghe;
	private JSpinner jSpinnerLarghezza;
	private JSpinner jSpinnerSpessoreCircolatoSenzaPianificato;
	private JSpinner jSpinnerSpessoreMedia;
	private JSpinner jSpinnerSpessoreMediana;
	private JSpinner jSpinnerSpessorePianificato;
	private JSpinner jSpinnerTrasparenzaRitardiSecondariNonSelezionati;
	private JTabbedPane jTabbedPane1;
	private JTextArea jTextAreaListaTreni;
	private ColorPickerPanel pannelloColoreCircolato;
	private ColorPickerPanel pannelloColoreMedia;
	private ColorPickerPanel pannelloColoreMediana;
	private ColorPickerPanel pannelloColorePercentiliA;
	private ColorPickerPanel pannelloColorePercentiliDa;
	private ColorPickerPanel pannelloColoreTreniSenzaPianificato;
	private PlaceholderTextField placeHolderDurata;
	private PlaceholderTextField placeHolderFile;
	private PlaceholderTextField placeHolderFont;
	private PlaceholderTextField placeHolderOraInizio;
	private PlaceholderTextField placeHolderPercentuali;
	private PlaceholderTextField placeHolderTaglioCode;
	private SearchField searchFieldFiltroStazione;
	
	/**
	 * Creates new form ControlloStoricoTracce
	 */
	public ControlloStoricoTracce() {
		// Builds only the widgets. The combo models are still null at that point and trenoBase is
		// never set, so this form cannot load anything.
		initComponents();
	}

	/**
	 * Order matters here: the combo models must exist before initComponents installs them, the
	 * maps must be read before caricaDati and aggiorna, and the handler replay must come after
	 * caricaDati has restored the controls.
	 */
	public ControlloStoricoTracce(TrenoBase trenoBase)
	{	this.trenoBase = trenoBase;
		
		try
		{	testi = ResourceBundle.getBundle("com.cymelia.orarioGrafico.testi", TrenoMain.lingua);
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
				System.exit(0);
		}
		catch (MissingResourceException e)
		{	System.exit(0);
		}
		
		// Database reader for the current scenario, kept for unplanned trains and actual-running
		// computation.
		con = new DBConnector(this.trenoBase.trenoMain.connection, this.trenoBase.scenario.idScenario);
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		// Both models are built before initComponents, because initComponents calls setModel with
		// these fields; built afterwards, the combos would keep null models.
		tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());
		// A separate DBConnector reads the simulation areas; the model adds a "no filter" entry
		// labelled with the localised text.
		areaSimulazioneModel = AreaComboBoxModel.createWithNoSelection(new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario).leggiAreeSimulazione().values(), testi.getString("ControlloOrarioGrafico.nessunFiltroAreaSimulazione"));
		
		// Creates every widget, so any control field used below is null before this call.
		initComponents();
		
		//: Registrazione come ascoltatore dei pannelli colore
		pannelloColoreMedia			.addListener(this);
		pannelloColoreMediana		.addListener(this);
		pannelloColoreCircolato		.addListener(this);
		pannelloColorePercentiliDa	.addListener(this);
		pannelloColorePercentiliA	.addListener(this);
		pannelloColoreTreniSenzaPianificato.addListener(this);
		
		// pt must exist before rete and ct, which are both derived from it.
		pt = new SeparationTimes(interfacciaOrario, trenoBase);
		rete = pt.getGraph();
		ct = new HeadwayCalculator(interfacciaOrario, trenoBase, pt);
		
		//: Configurazione campi data
		datePickerData				.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
		datePickerData				.setShowNoneButton(false);
		datePickerData				.setVetoPolicy(new DateRangeVetoPolicy(this.trenoBase.scenario.dataInizio, this.trenoBase.scenario.dataFine));
		datePickerPrimoGiorno		.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
		datePickerPrimoGiorno		.setShowNoneButton(false);
		datePickerPrimoGiorno		.setVetoPolicy(new DateRangeVetoPolicy(this.trenoBase.scenario.dataInizio, this.trenoBase.scenario.dataFine));
		datePickerUltimoGiorno		.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
		datePickerUltimoGiorno		.setShowNoneButton(false);
		datePickerUltimoGiorno		.setVetoPolicy(new DateRangeVetoPolicy(this.trenoBase.scenario.dataInizio, this.trenoBase.scenario.dataFine));

		//: Impostazione dei messaggi
		caricaTesti();
		
		// Collections and corridors are read before caricaDati and aggiorna, because aggiorna
		// reaches aggiornaCorridoi, which iterates mapDatiCorridoi.
		mapCollezioni = interfacciaOrario.getCompositionStore().getCollections();
		mapDatiCorridoi = interfacciaOrario.getRete().getCorridoi();
		// caricaDati runs before aggiorna so that aggiornaFiltroTipoDiLocalita ticks the
		// location-type boxes from the tipiLocalitaPermessi set just restored.
		caricaDati();
		aggiorna(false);
		
		//: Forzatura impostazioni dei controlli
		jCheckBoxCaricaFileItemStateChanged(null);
		jCheckBoxDimensioniPersonalizzateItemStateChanged(null);
		jCheckBoxPercentualeRitardoItemStateChanged(null);
		jCheckBoxCircolatoItemStateChanged(null);
		jCheckBoxMediaItemStateChanged(null);
		jCheckBoxMedianaItemStateChanged(null);
		jCheckBoxPianificatoItemStateChanged(null);
		jRadioButtonColoreCircolatoFissoItemStateChanged(null);
		jRadioButtonColoreCircolatoDaTrenoItemStateChanged(null);
		jCheckBoxMostraTreniSenzaPianificatoItemStateChanged(null);
		jRadioButtonColoriTreniActionPerformed(null);
		
		// pt is built again here, after the first instance was used for rete and ct; the
		// secondary-delay reader is created last.
		pt = new SeparationTimes(interfacciaOrario, trenoBase);
		ritardiSecondari = new LettoreRitardiSecondari(interfacciaOrario, trenoBase);
	}
	
	//: Ottiene il numero di giorno del primo giorno dell'intervallo utilizzato per il circolato
	@Override
	public int getGiornoInizioCircolato()
	{	if (jCheckBoxCaricaFile.isSelected())
			return (Integer)jSpinnerCircolatoDa.getValue();
		// Database mode: day index of the first-day picker counted from the scenario start. For
		// example, a scenario starting on the 1st and a first day on the 4th give 3. File mode
		// returns the spinner value instead.
		return DateUtils2.daysBetween(trenoBase.scenario.dataInizio, datePickerPrimoGiorno.getDate());
	}

	//: Ottiene il numero di giorno dell'ultimo giorno dell'intervallo utilizzato per il circolato
	@Override
	public int getGiornoFineCircolato()
	{	if (jCheckBoxCaricaFile.isSelected())
			return (Integer)jSpinnerCircolatoA.getValue();
		// Same count for the last-day picker. With the start on the 1st and a last day on the 6th
		// the result is 5; file mode returns the "to" spinner.
		return DateUtils2.daysBetween(trenoBase.scenario.dataInizio, datePickerUltimoGiorno.getDate());
	}
	
	/**
	 * Shows the new train-number filter text and forwards it unchanged to every open window.
	 */
	@Override
	public void updateTrainsList(String trainsList)
	{	jTextAreaListaTreni.setText(trainsList);
		for (FinestraStoricoTracce f: finestreStoriciTracce.values())
			f.updateTrainsList(trainsList);
	}
	
	/**
	 * First drops the stored delays of the given trains for that day, then recomputes the delays
	 * for all selected days and hands them to every window. getGiornate may return an empty set in
	 * file mode or null for a date outside the scenario.
	 */
	@Override
	public void updateSecondaryDelays(Set<TrenoRiferimento> trens, int giorno)
	{	ritardiSecondari.removeData(trens, giorno);
		for (FinestraStoricoTracce f: finestreStoriciTracce.values())
			f.getStoricoTracce().setDatiRitardiSecondari(ritardiSecondari.getRitardiSecondari(trens, getGiornate()));
	}
	
	//: Ottiene la lista di tutti gli archi che compongono un corridoio e dei loro opposti
	private Collection<Integer> getArchiCorridoio(LinkedList<DatiCorridoioArco> corridoio)
	{	Collection<Integer> output = new HashSet<>();
		for (DatiCorridoioArco d: corridoio)
		{	output.add(d.idArco);
			output.add(d.idArcoInverso);
		}
		return output;
	}

    /**
     * Builds the form; component texts here are placeholders that caricaTesti replaces, and the
     * handlers are wired through the ControlloStoricoTracceClosure classes.
     */
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        buttonGroup2 = new ButtonGroup();
        buttonGroup3 = new ButtonGroup();
        buttonGroup4 = new ButtonGroup();
        buttonGroupMostraNTreniCircolato = new ButtonGroup();
        buttonGroupColori = new ButtonGroup();
        buttonGroupApplicazioneFiltroNumeriTreno = new ButtonGroup();
        buttonGroupEdgeTypeColors = new ButtonGroup();
        jButtonGroupGraphTitle = new ButtonGroup();
        jPanel1 = new JPanel();
        datePickerData = new DatePicker();
        jLabelData = new JLabel();
        placeHolderOraInizio = new PlaceholderTextField();
        placeHolderDurata = new PlaceholderTextField();
        jLabelOraInizioDurata = new JLabel();
        jComboBoxTipoCodice = new JComboBox<>();
        jLabelTipoCodice = new JLabel();
        jButtonCarica = new JButton();
        jButtonStampa = new JButton();
        jTabbedPane1 = new JTabbedPane();
        jPanel2 = new JPanel();
        jCheckBoxMostraDirezioneNormale = new JCheckBox();
        jCheckBoxMostraDirezioneInversa = new JCheckBox();
        jSeparator1 = new JSeparator();
        jLabelSelezioneGiorni = new JLabel();
        jCheckBoxLun = new JCheckBox();
        jCheckBoxMar = new JCheckBox();
        jCheckBoxMer = new JCheckBox();
        jCheckBoxGio = new JCheckBox();
        jCheckBoxVen = new JCheckBox();
        jCheckBoxSab = new JCheckBox();
        jCheckBoxDom = new JCheckBox();
        jCardPanel = new JPanel();
        jPanel35 = new JPanel();
        jLabelPrimoGiorno = new JLabel();
        datePickerUltimoGiorno = new DatePicker();
        datePickerPrimoGiorno = new DatePicker();
        jLabelUltimoGiorno = new JLabel();
        jButtonShiftIndietro = new JButton();
        jButtonShiftAvanti = new JButton();
        jPanel37 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jSpinnerCircolatoDa = new JSpinner();
        jSpinnerCircolatoA = new JSpinner();
        jPanel43 = new JPanel();
        jLabelAnalysisButtons = new JLabel();
        jButtonHistograms = new JButton();
        jButtonHeadwayAnalysis = new JButton();
        jButtonCorridorStatistics = new JButton();
        jButtonStationStatistics = new JButton();
        jSeparator2 = new JSeparator();
        jPanel3 = new JPanel();
        jCheckBoxDimensioniPersonalizzate = new JCheckBox();
        jSpinnerLarghezza = new JSpinner();
        jSpinnerAltezza = new JSpinner();
        jLabelLarghezza = new JLabel();
        jLabelAltezza = new JLabel();
        placeHolderFont = new PlaceholderTextField();
        jLabelFont = new JLabel();
        jSpinnerIntervalloTaccheCorte = new JSpinner();
        jSpinnerIntervalloTaccheLunghe = new JSpinner();
        jSpinnerIntervalloTaccheGrigie = new JSpinner();
        jCheckBoxMostraTitolo = new JCheckBox();
        jCheckBoxOreInBasso = new JCheckBox();
        jCheckBoxMostraData = new JCheckBox();
        jCheckBoxMostraDistanze = new JCheckBox();
        jRadioButtonMostraKmPoints = new JRadioButton();
        jRadioButtonMostraInterdistanze = new JRadioButton();
        jCheckBoxMostraBinari = new JCheckBox();
        jLabelIntervalloTaccheCorte = new JLabel();
        jLabelIntervalloTaccheLunghe = new JLabel();
        jLabelIntervalloTaccheGrigie = new JLabel();
        jButtonRidimensionaFinestre = new JButton();
        jCheckBoxMostraOreArriviPartenze = new JCheckBox();
        jCheckBoxMostraTreniSenzaPianificato = new JCheckBox();
        jCheckBoxEtichetteTreniSenzaPianificato = new JCheckBox();
        jLabelVisualizzazioneNumeriTreni = new JLabel();
        jRadioButtonNumeriTreniMai = new JRadioButton();
        jRadioButtonNumeriTreniOnOver = new JRadioButton();
        jRadioButtonNumeriTreniSempre = new JRadioButton();
        jRadioButtonNumeriTreniInclinati = new JRadioButton();
        jRadioButtonNumeriTreniOrizzontali = new JRadioButton();
        jLabelPosizioneNumeriTreni = new JLabel();
        jRadioButtonNumeriTreniCircolatoMai = new JRadioButton();
        jRadioButtonNumeriTreniCircolatoOnOver = new JRadioButton();
        jRadioButtonNumeriTreniCircolatoSempre = new JRadioButton();
        jLabelVisualizzazioneNumeriTreniCircolato = new JLabel();
        jRadioButtonColoriCategorie = new JRadioButton();
        jRadioButtonColoriTreni = new JRadioButton();
        jCheckBoxOreInAlto = new JCheckBox();
        jCheckBoxKmPointsAssoluti = new JCheckBox();
        jSpinnerTrasparenzaRitardiSecondariNonSelezionati = new JSpinner();
        jLabelTrasparenzaRitardiSecondariNonSelezionati = new JLabel();
        jLabelEdgeTypeColor = new JLabel();
        jRadioButtonDefaultEdgeTypeColors = new JRadioButton();
        jRadioButtonCustomEdgeTypeColors = new JRadioButton();
        jRadioButtonODTitle = new JRadioButton();
        jRadioButtonCorridorNameTitle = new JRadioButton();
        jRadioButtonColoriTOC = new JRadioButton();
        jPanel4 = new JPanel();
        jCheckBoxCaricaFile = new JCheckBox();
        placeHolderFile = new PlaceholderTextField();
        jButtonCaricaFile = new JButton();
        jPanel5 = new JPanel();
        jPanel6 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jListCorridoi = new JList<>();
        jLabelCorridoi = new JLabel();
        searchFieldFiltroStazione = new SearchField();
        jLabelSimulationArea = new JLabel();
        jComboBoxAreaSimulazione = new JComboBox<>();
        jPanel7 = new JPanel();
        jScrollPane2 = new JScrollPane();
        jListTipiDiLocalita = new CheckBoxList();
        jLabelTipiDiLocalita = new JLabel();
        jLabelListaTreni = new JLabel();
        jScrollPane3 = new JScrollPane();
        jTextAreaListaTreni = new JTextArea();
        jRadioButtonFiltraPianificatoECircolato = new JRadioButton();
        jRadioButtonFiltraSoloCircolato = new JRadioButton();
        jPanel33 = new JPanel();
        jPanel8 = new JPanel();
        jPanel21 = new JPanel();
        jCheckBoxMedia = new JCheckBox();
        jPanel22 = new JPanel();
        pannelloColoreMedia = new ColorPickerPanel();
        jPanel23 = new JPanel();
        jSpinnerSpessoreMedia = new JSpinner();
        jPanel24 = new JPanel();
        jCheckBoxMediana = new JCheckBox();
        jPanel25 = new JPanel();
        pannelloColoreMediana = new ColorPickerPanel();
        jPanel26 = new JPanel();
        jSpinnerSpessoreMediana = new JSpinner();
        jPanel27 = new JPanel();
        jCheckBoxPianificato = new JCheckBox();
        jPanel28 = new JPanel();
        jPanel29 = new JPanel();
        jSpinnerSpessorePianificato = new JSpinner();
        jPanel30 = new JPanel();
        jLabelRitagliaRitardi = new JLabel();
        jPanel31 = new JPanel();
        jPanel32 = new JPanel();
        placeHolderTaglioCode = new PlaceholderTextField();
        jPanel19 = new JPanel();
        jLabelColoreTreniSenzaPianificato = new JLabel();
        jPanel20 = new JPanel();
        pannelloColoreTreniSenzaPianificato = new ColorPickerPanel();
        jPanel42 = new JPanel();
        jSpinnerSpessoreCircolatoSenzaPianificato = new JSpinner();
        jPanel34 = new JPanel();
        jPanel9 = new JPanel();
        jLabelLayers = new JLabel();
        jPanel11 = new JPanel();
        jLabelColore2 = new JLabel();
        jPanel10 = new JPanel();
        jLabelPercentuale = new JLabel();
        jPanel36 = new JPanel();
        jPanel12 = new JPanel();
        jCheckBoxPercentualeRitardo = new JCheckBox();
        jPanel41 = new JPanel();
        pannelloColorePercentiliDa = new ColorPickerPanel();
        pannelloColorePercentiliA = new ColorPickerPanel();
        jPanel13 = new JPanel();
        placeHolderPercentuali = new PlaceholderTextField();
        jPanel38 = new JPanel();
        jPanel15 = new JPanel();
        jLabelLayers2 = new JLabel();
        jPanel16 = new JPanel();
        jLabelColore = new JLabel();
        jPanel17 = new JPanel();
        jPanel39 = new JPanel();
        jPanel18 = new JPanel();
        jCheckBoxCircolato = new JCheckBox();
        jCheckBoxDisegnaRitardiSecondari = new JCheckBox();
        jCheckBoxNascondiPartePrimariaRitardiSecondari = new JCheckBox();
        jPanel14 = new JPanel();
        jRadioButtonColoreCircolatoFisso = new JRadioButton();
        jRadioButtonColoreCircolatoDaTreno = new JRadioButton();
        pannelloColoreCircolato = new ColorPickerPanel();
        jPanel40 = new JPanel();
        jLabelSpessoreLinea = new JLabel();

        // The window does nothing by itself on close; closing is left to the listener registered
        // on the next line.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new ControlloStoricoTracceClosure(this));

        jPanel1.setBorder(BorderFactory.createEtchedBorder());

        jLabelData.setText("jLabel1");

        jLabelOraInizioDurata.setText("jLabel1");

        // Installs the code-type model built in the constructor; aggiornaTipiCodice later installs
        // a fresh one.
        jComboBoxTipoCodice.setModel(tipoCodiceModel);
        jComboBoxTipoCodice.addActionListener(new ControlloStoricoTracceClosure2(this));

        jLabelTipoCodice.setText("jLabel2");

        jButtonCarica.setText("jButton1");
        jButtonCarica.addActionListener(new ControlloStoricoTracceClosure3(this));

        jButtonStampa.setText("jButton2");
        jButtonStampa.addActionListener(new ControlloStoricoTracceClosure4(this));

        jCheckBoxMostraDirezioneNormale.setText("jCheckBox1");
        jCheckBoxMostraDirezioneNormale.addItemListener(new ControlloStoricoTracceClosure5(this));

        jCheckBoxMostraDirezioneInversa.setText("jCheckBox2");
        jCheckBoxMostraDirezioneInversa.addItemListener(new ControlloStoricoTracceClosure6(this));

        jLabelSelezioneGiorni.setText("jLabel4");

        // All seven weekday boxes start ticked, so by default every day in the range counts until
        // caricaDati restores the saved choice.
        jCheckBoxLun.setSelected(true);
        jCheckBoxLun.setText("jCheckBox1");

        jCheckBoxMar.setSelected(true);
        jCheckBoxMar.setText("jCheckBox2");

        jCheckBoxMer.setSelected(true);
        jCheckBoxMer.setText("jCheckBox3");

        jCheckBoxGio.setSelected(true);
        jCheckBoxGio.setText("jCheckBox4");

        jCheckBoxVen.setSelected(true);
        jCheckBoxVen.setText("jCheckBox5");

        jCheckBoxSab.setSelected(true);
        jCheckBoxSab.setText("jCheckBox6");

        jCheckBoxDom.setSelected(true);
        jCheckBoxDom.setText("jCheckBox7");

        // Two cards share this panel: "card2" holds the date pickers and shift buttons for
        // database mode, and "card3" holds the day-index spinners for file mode.
        // jCheckBoxCaricaFileItemStateChanged switches between them.
        jCardPanel.setLayout(new CardLayout());

        jLabelPrimoGiorno.setText("jLabel2");

        datePickerUltimoGiorno.addActionListener(new ControlloStoricoTracceClosure7(this));

        datePickerPrimoGiorno.addActionListener(new ControlloStoricoTracceClosure8(this));

        jLabelUltimoGiorno.setText("jLabel3");

        jButtonShiftIndietro.setText("jButton1");
        jButtonShiftIndietro.addActionListener(new ControlloStoricoTracceClosure9(this));

        jButtonShiftAvanti.setText("jButton2");
        jButtonShiftAvanti.addActionListener(new ControlloStoricoTracceClosure10(this));

        // Card for database mode: first and last day pickers with their labels, and the one-day
        // shift buttons below.
        GroupLayout layout = new GroupLayout(jPanel35);
        jPanel35.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(datePickerPrimoGiorno, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(datePickerUltimoGiorno, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelPrimoGiorno)
                            .addComponent(jLabelUltimoGiorno)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonShiftIndietro)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonShiftAvanti)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabelPrimoGiorno, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(datePickerPrimoGiorno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabelUltimoGiorno, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(datePickerUltimoGiorno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonShiftIndietro)
                    .addComponent(jButtonShiftAvanti))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The card names must match the strings used in jCheckBoxCaricaFileItemStateChanged.
        jCardPanel.add(jPanel35, "card2");

        jLabel1.setText("jLabel1");

        jLabel2.setText("jLabel2");

        // Day-index spinners for file mode start at 0, with no upper bound and step 1. carica
        // rejects a "from" value greater than the "to" value.
        jSpinnerCircolatoDa.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));

        jSpinnerCircolatoA.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));

        GroupLayout layout1 = new GroupLayout(jPanel37);
        jPanel37.setLayout(layout1);
        layout1.setHorizontalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout1.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jSpinnerCircolatoDa, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
                    .addComponent(jSpinnerCircolatoA))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout1.setVerticalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout1.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jSpinnerCircolatoDa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSpinnerCircolatoA, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(42, Short.MAX_VALUE))
        );

        jCardPanel.add(jPanel37, "card3");

        // Panel of the four analysis buttons; each one first runs checkPreUsoBottoniAnalisi.
        jLabelAnalysisButtons.setText("buttons");

        jButtonHistograms.setText("hist");
        jButtonHistograms.addActionListener(new ControlloStoricoTracceClosure11(this));

        jButtonHeadwayAnalysis.setText("hdwy");
        jButtonHeadwayAnalysis.addActionListener(new ControlloStoricoTracceClosure12(this));

        jButtonCorridorStatistics.setText("corr");
        jButtonCorridorStatistics.addActionListener(new ControlloStoricoTracceClosure13(this));

        jButtonStationStatistics.setText("stat");
        jButtonStationStatistics.addActionListener(new ControlloStoricoTracceClosure14(this));

        GroupLayout layout2 = new GroupLayout(jPanel43);
        jPanel43.setLayout(layout2);
        layout2.setHorizontalGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout2.createSequentialGroup()
                .addComponent(jLabelAnalysisButtons)
                .addGap(0, 0, Short.MAX_VALUE))
            .addComponent(jButtonHistograms, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButtonHeadwayAnalysis, GroupLayout.DEFAULT_SIZE, 238, Short.MAX_VALUE)
            .addComponent(jButtonCorridorStatistics, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButtonStationStatistics, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout2.setVerticalGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout2.createSequentialGroup()
                .addComponent(jLabelAnalysisButtons)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonHistograms)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonHeadwayAnalysis)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCorridorStatistics)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonStationStatistics))
        );

        // General tab: direction checkboxes, the card panel, the weekday boxes and the analysis
        // buttons stacked top to bottom.
        GroupLayout layout3 = new GroupLayout(jPanel2);
        jPanel2.setLayout(layout3);
        layout3.setHorizontalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout3.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jSeparator1)
                    .addGroup(layout3.createSequentialGroup()
                        .addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxMostraDirezioneNormale)
                            .addComponent(jCheckBoxMostraDirezioneInversa)
                            .addComponent(jLabelSelezioneGiorni)
                            .addGroup(layout3.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jCheckBoxMar)
                                    .addComponent(jCheckBoxLun)
                                    .addComponent(jCheckBoxMer)
                                    .addComponent(jCheckBoxGio)
                                    .addComponent(jCheckBoxVen)
                                    .addComponent(jCheckBoxSab)
                                    .addComponent(jCheckBoxDom)))
                            .addComponent(jCardPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jSeparator2)
                    .addComponent(jPanel43, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout3.setVerticalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout3.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxMostraDirezioneNormale)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMostraDirezioneInversa)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCardPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelSelezioneGiorni)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxLun)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMar)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMer)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxGio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxVen)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxSab)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxDom)
                .addGap(18, 18, 18)
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel43, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Tab titles set here are replaced by caricaTesti using the tab index, so tab order must
        // stay general first, appearance second.
        jTabbedPane1.addTab("tab1", jPanel2);

        jCheckBoxDimensioniPersonalizzate.setText("jCheckBox6");
        jCheckBoxDimensioniPersonalizzate.addItemListener(new ControlloStoricoTracceClosure15(this));

        // Custom window size in pixels, limited to 500 to 10000; both start disabled until the
        // custom-size box is ticked.
        jSpinnerLarghezza.setModel(new SpinnerNumberModel(500, 500, 10000, 1));

        jSpinnerAltezza.setModel(new SpinnerNumberModel(500, 500, 10000, 1));

        jLabelLarghezza.setText("jLabel4");

        jLabelAltezza.setText("jLabel5");

        placeHolderFont.setEnabled(false);
        // The font field is disabled so it cannot be typed into; its text is written by caricaDati
        // and by placeHolderFontMouseClicked.
        placeHolderFont.addMouseListener(new ControlloStoricoTracceClosure16(this));

        jLabelFont.setText("jLabel6");

        // The three tick-interval spinners accept 1 to 1440, with defaults 1, 5 and 60; each
        // change is pushed to every window at once.
        jSpinnerIntervalloTaccheCorte.setModel(new SpinnerNumberModel(1, 1, 1440, 1));
        jSpinnerIntervalloTaccheCorte.addChangeListener(new ControlloStoricoTracceClosure17(this));

        jSpinnerIntervalloTaccheLunghe.setModel(new SpinnerNumberModel(5, 1, 1440, 1));
        jSpinnerIntervalloTaccheLunghe.addChangeListener(new ControlloStoricoTracceClosure18(this));

        jSpinnerIntervalloTaccheGrigie.setModel(new SpinnerNumberModel(60, 1, 1440, 1));
        jSpinnerIntervalloTaccheGrigie.addChangeListener(new ControlloStoricoTracceClosure19(this));

        jCheckBoxMostraTitolo.setText("jCheckBox7");
        jCheckBoxMostraTitolo.addItemListener(new ControlloStoricoTracceClosure20(this));

        jCheckBoxOreInBasso.setText("jCheckBox8");
        jCheckBoxOreInBasso.addItemListener(new ControlloStoricoTracceClosure21(this));

        jCheckBoxMostraData.setText("jCheckBox9");
        jCheckBoxMostraData.addItemListener(new ControlloStoricoTracceClosure22(this));

        jCheckBoxMostraDistanze.setText("jCheckBox10");
        jCheckBoxMostraDistanze.addItemListener(new ControlloStoricoTracceClosure23(this));

        // buttonGroup1 makes km points and inter-distances exclusive. Both stay under the "show
        // distances" box, which enables them.
        buttonGroup1.add(jRadioButtonMostraKmPoints);
        jRadioButtonMostraKmPoints.setSelected(true);
        jRadioButtonMostraKmPoints.setText("jRadioButton7");
        jRadioButtonMostraKmPoints.addItemListener(new ControlloStoricoTracceClosure24(this));

        buttonGroup1.add(jRadioButtonMostraInterdistanze);
        jRadioButtonMostraInterdistanze.setText("jRadioButton8");
        jRadioButtonMostraInterdistanze.addItemListener(new ControlloStoricoTracceClosure25(this));

        jCheckBoxMostraBinari.setText("jCheckBox11");
        jCheckBoxMostraBinari.addItemListener(new ControlloStoricoTracceClosure26(this));

        jLabelIntervalloTaccheCorte.setText("jLabel1");

        jLabelIntervalloTaccheLunghe.setText("jLabel2");

        jLabelIntervalloTaccheGrigie.setText("jLabel3");

        jButtonRidimensionaFinestre.setText("jButton2");
        jButtonRidimensionaFinestre.addActionListener(new ControlloStoricoTracceClosure27(this));

        jCheckBoxMostraOreArriviPartenze.setText("jCheckBox1");
        jCheckBoxMostraOreArriviPartenze.addItemListener(new ControlloStoricoTracceClosure28(this));

        jCheckBoxMostraTreniSenzaPianificato.setText("jCheckBox1");
        jCheckBoxMostraTreniSenzaPianificato.addItemListener(new ControlloStoricoTracceClosure29(this));

        jCheckBoxEtichetteTreniSenzaPianificato.setText("jCheckBox1");
        jCheckBoxEtichetteTreniSenzaPianificato.addItemListener(new ControlloStoricoTracceClosure30(this));

        jLabelVisualizzazioneNumeriTreni.setText("Show train numbers");

        // No button of buttonGroup4 is selected here. getVisualizzazioneEtichettaTreno throws
        // IllegalStateException until caricaDati selects one.
        buttonGroup4.add(jRadioButtonNumeriTreniMai);
        jRadioButtonNumeriTreniMai.setText("Never");
        jRadioButtonNumeriTreniMai.addItemListener(new ControlloStoricoTracceClosure31(this));

        buttonGroup4.add(jRadioButtonNumeriTreniOnOver);
        jRadioButtonNumeriTreniOnOver.setText("On over");
        jRadioButtonNumeriTreniOnOver.addItemListener(new ControlloStoricoTracceClosure32(this));

        buttonGroup4.add(jRadioButtonNumeriTreniSempre);
        jRadioButtonNumeriTreniSempre.setText("Always");
        jRadioButtonNumeriTreniSempre.addItemListener(new ControlloStoricoTracceClosure33(this));

        // Tilted labels are selected by default, so getPosizioneEtichettaTreno has a value even
        // before caricaDati runs.
        buttonGroup2.add(jRadioButtonNumeriTreniInclinati);
        jRadioButtonNumeriTreniInclinati.setSelected(true);
        jRadioButtonNumeriTreniInclinati.setText("Tilted");
        jRadioButtonNumeriTreniInclinati.addItemListener(new ControlloStoricoTracceClosure34(this));

        buttonGroup2.add(jRadioButtonNumeriTreniOrizzontali);
        jRadioButtonNumeriTreniOrizzontali.setText("Horizontal");
        jRadioButtonNumeriTreniOrizzontali.addItemListener(new ControlloStoricoTracceClosure35(this));

        jLabelPosizioneNumeriTreni.setText("Show train numbers");

        // As with the planned-label group, no actual-running label option is selected until
        // caricaDati calls setVisualizzazioneEtichettaTrenoCircolato.
        buttonGroupMostraNTreniCircolato.add(jRadioButtonNumeriTreniCircolatoMai);
        jRadioButtonNumeriTreniCircolatoMai.setText("Never");
        jRadioButtonNumeriTreniCircolatoMai.addItemListener(new ControlloStoricoTracceClosure36(this));

        buttonGroupMostraNTreniCircolato.add(jRadioButtonNumeriTreniCircolatoOnOver);
        jRadioButtonNumeriTreniCircolatoOnOver.setText("On over");
        jRadioButtonNumeriTreniCircolatoOnOver.addItemListener(new ControlloStoricoTracceClosure37(this));

        buttonGroupMostraNTreniCircolato.add(jRadioButtonNumeriTreniCircolatoSempre);
        jRadioButtonNumeriTreniCircolatoSempre.setText("Always");
        jRadioButtonNumeriTreniCircolatoSempre.addItemListener(new ControlloStoricoTracceClosure38(this));

        jLabelVisualizzazioneNumeriTreniCircolato.setText("Show actual train numbers");

        // Colour-source radios use action listeners, which fire only for the clicked button. The
        // item listeners elsewhere fire for both the selected and the deselected button.
        buttonGroupColori.add(jRadioButtonColoriCategorie);
        jRadioButtonColoriCategorie.setSelected(true);
        jRadioButtonColoriCategorie.setText("col cat");
        jRadioButtonColoriCategorie.addActionListener(new ControlloStoricoTracceClosure39(this));

        buttonGroupColori.add(jRadioButtonColoriTreni);
        jRadioButtonColoriTreni.setText("col tr");
        jRadioButtonColoriTreni.addActionListener(new ControlloStoricoTracceClosure40(this));

        jCheckBoxOreInAlto.setText("jCheckBox1");
        jCheckBoxOreInAlto.addItemListener(new ControlloStoricoTracceClosure41(this));

        jCheckBoxKmPointsAssoluti.setText("jCheckBox1");
        jCheckBoxKmPointsAssoluti.addItemListener(new ControlloStoricoTracceClosure42(this));

        // Transparency of unselected secondary delays, 0 to 100 with default 80.
        jSpinnerTrasparenzaRitardiSecondariNonSelezionati.setModel(new SpinnerNumberModel(80, 0, 100, 1));
        jSpinnerTrasparenzaRitardiSecondariNonSelezionati.addChangeListener(new ControlloStoricoTracceClosure43(this));

        jLabelTrasparenzaRitardiSecondariNonSelezionati.setText("unsel sec del trasp");

        jLabelEdgeTypeColor.setText("e type col");

        buttonGroupEdgeTypeColors.add(jRadioButtonDefaultEdgeTypeColors);
        jRadioButtonDefaultEdgeTypeColors.setSelected(true);
        jRadioButtonDefaultEdgeTypeColors.setText("def");
        jRadioButtonDefaultEdgeTypeColors.addItemListener(new ControlloStoricoTracceClosure44(this));

        buttonGroupEdgeTypeColors.add(jRadioButtonCustomEdgeTypeColors);
        jRadioButtonCustomEdgeTypeColors.setText("cust");
        jRadioButtonCustomEdgeTypeColors.addItemListener(new ControlloStoricoTracceClosure45(this));

        // The two title radios share one group. Only the OD radio has a listener, but choosing the
        // corridor-name radio deselects it, which fires that listener too.
        jButtonGroupGraphTitle.add(jRadioButtonODTitle);
        jRadioButtonODTitle.setSelected(true);
        jRadioButtonODTitle.setText("OD");
        jRadioButtonODTitle.addItemListener(new ControlloStoricoTracceClosure46(this));

        jButtonGroupGraphTitle.add(jRadioButtonCorridorNameTitle);
        jRadioButtonCorridorNameTitle.setText("Corr");

        // The TOC radio joins buttonGroupColori, making three exclusive colour sources.
        buttonGroupColori.add(jRadioButtonColoriTOC);
        jRadioButtonColoriTOC.setText("col toc");
        jRadioButtonColoriTOC.addActionListener(new ControlloStoricoTracceClosure47(this));

        // Appearance tab: size, label, font, tick, title, time, edge-colour, distance, track,
        // unplanned-train, colour-source and transparency options.
        GroupLayout layout4 = new GroupLayout(jPanel3);
        jPanel3.setLayout(layout4);
        layout4.setHorizontalGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout4.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout4.createSequentialGroup()
                        .addComponent(jLabelEdgeTypeColor)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonDefaultEdgeTypeColors)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonCustomEdgeTypeColors))
                    .addGroup(layout4.createSequentialGroup()
                        .addComponent(jRadioButtonColoriCategorie)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonColoriTreni)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonColoriTOC))
                    .addComponent(jCheckBoxMostraOreArriviPartenze)
                    .addComponent(jCheckBoxMostraBinari)
                    .addComponent(jCheckBoxMostraDistanze)
                    .addComponent(jCheckBoxMostraTreniSenzaPianificato)
                    .addGroup(layout4.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxEtichetteTreniSenzaPianificato)
                            .addGroup(layout4.createSequentialGroup()
                                .addComponent(jRadioButtonMostraKmPoints)
                                .addGap(18, 18, 18)
                                .addComponent(jCheckBoxKmPointsAssoluti))
                            .addComponent(jRadioButtonMostraInterdistanze)))
                    .addGroup(layout4.createSequentialGroup()
                        .addComponent(jSpinnerTrasparenzaRitardiSecondariNonSelezionati, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelTrasparenzaRitardiSecondariNonSelezionati))
                    .addComponent(jCheckBoxMostraData)
                    .addGroup(layout4.createSequentialGroup()
                        .addComponent(jCheckBoxMostraTitolo)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonODTitle)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonCorridorNameTitle))
                    .addComponent(jCheckBoxDimensioniPersonalizzate)
                    .addGroup(layout4.createSequentialGroup()
                        .addComponent(placeHolderFont, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelFont))
                    .addGroup(layout4.createSequentialGroup()
                        .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(jSpinnerIntervalloTaccheGrigie, GroupLayout.Alignment.LEADING)
                            .addComponent(jSpinnerIntervalloTaccheLunghe, GroupLayout.Alignment.LEADING)
                            .addComponent(jSpinnerIntervalloTaccheCorte, GroupLayout.Alignment.LEADING))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelIntervalloTaccheCorte)
                            .addComponent(jLabelIntervalloTaccheLunghe)
                            .addComponent(jLabelIntervalloTaccheGrigie)))
                    .addGroup(layout4.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout4.createSequentialGroup()
                                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jSpinnerLarghezza)
                                    .addComponent(jSpinnerAltezza))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelLarghezza)
                                    .addComponent(jLabelAltezza)))
                            .addComponent(jButtonRidimensionaFinestre)))
                    .addComponent(jLabelVisualizzazioneNumeriTreni)
                    .addComponent(jLabelPosizioneNumeriTreni)
                    .addGroup(layout4.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout4.createSequentialGroup()
                                .addComponent(jRadioButtonNumeriTreniOrizzontali)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jRadioButtonNumeriTreniInclinati))
                            .addGroup(layout4.createSequentialGroup()
                                .addComponent(jRadioButtonNumeriTreniMai)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonNumeriTreniOnOver)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonNumeriTreniSempre))
                            .addGroup(layout4.createSequentialGroup()
                                .addComponent(jRadioButtonNumeriTreniCircolatoMai)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jRadioButtonNumeriTreniCircolatoOnOver)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonNumeriTreniCircolatoSempre))))
                    .addComponent(jLabelVisualizzazioneNumeriTreniCircolato)
                    .addGroup(layout4.createSequentialGroup()
                        .addComponent(jCheckBoxOreInAlto)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckBoxOreInBasso)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout4.setVerticalGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout4.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxDimensioniPersonalizzate)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerLarghezza, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelLarghezza))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerAltezza, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelAltezza))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonRidimensionaFinestre)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelVisualizzazioneNumeriTreni)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonNumeriTreniMai)
                    .addComponent(jRadioButtonNumeriTreniSempre)
                    .addComponent(jRadioButtonNumeriTreniOnOver))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelVisualizzazioneNumeriTreniCircolato)
                .addGap(3, 3, 3)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonNumeriTreniCircolatoMai)
                    .addComponent(jRadioButtonNumeriTreniCircolatoSempre)
                    .addComponent(jRadioButtonNumeriTreniCircolatoOnOver))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelPosizioneNumeriTreni)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonNumeriTreniOrizzontali)
                    .addComponent(jRadioButtonNumeriTreniInclinati))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderFont, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelFont))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerIntervalloTaccheCorte, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelIntervalloTaccheCorte))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerIntervalloTaccheLunghe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelIntervalloTaccheLunghe))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerIntervalloTaccheGrigie, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelIntervalloTaccheGrigie))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jRadioButtonODTitle)
                        .addComponent(jRadioButtonCorridorNameTitle))
                    .addComponent(jCheckBoxMostraTitolo))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMostraData)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxOreInBasso)
                    .addComponent(jCheckBoxOreInAlto))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonDefaultEdgeTypeColors)
                    .addComponent(jRadioButtonCustomEdgeTypeColors)
                    .addComponent(jLabelEdgeTypeColor))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMostraDistanze)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonMostraKmPoints)
                    .addComponent(jCheckBoxKmPointsAssoluti))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonMostraInterdistanze)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMostraBinari)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMostraOreArriviPartenze)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMostraTreniSenzaPianificato)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxEtichetteTreniSenzaPianificato)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonColoriCategorie)
                    .addComponent(jRadioButtonColoriTreni)
                    .addComponent(jRadioButtonColoriTOC))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerTrasparenzaRitardiSecondariNonSelezionati, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTrasparenzaRitardiSecondariNonSelezionati))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("tab2", jPanel3);

        // Left column: date, hours and duration, code type, load and print buttons, then the two
        // tabs.
        GroupLayout layout5 = new GroupLayout(jPanel1);
        jPanel1.setLayout(layout5);
        layout5.setHorizontalGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout5.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout5.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jTabbedPane1)
                    .addComponent(jButtonStampa, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonCarica, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, layout5.createSequentialGroup()
                        .addGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout5.createSequentialGroup()
                                .addComponent(datePickerData, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabelData))
                            .addGroup(layout5.createSequentialGroup()
                                .addGroup(layout5.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(jComboBoxTipoCodice, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 206, GroupLayout.PREFERRED_SIZE)
                                    .addGroup(layout5.createSequentialGroup()
                                        .addComponent(placeHolderOraInizio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(placeHolderDurata, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelOraInizioDurata)
                                    .addComponent(jLabelTipoCodice))))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout5.setVerticalGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout5.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(datePickerData, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabelData, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout5.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderOraInizio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(placeHolderDurata, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelOraInizioDurata))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout5.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTipoCodice))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCarica)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonStampa)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedPane1)
                .addContainerGap())
        );

        // Top-right panel: the load-from-file box, the file path field and the browse button.
        jPanel4.setBorder(BorderFactory.createEtchedBorder());

        jCheckBoxCaricaFile.setText("jCheckBox8");
        jCheckBoxCaricaFile.addItemListener(new ControlloStoricoTracceClosure48(this));

        jButtonCaricaFile.setText("jButton3");
        jButtonCaricaFile.addActionListener(new ControlloStoricoTracceClosure49(this));

        GroupLayout layout6 = new GroupLayout(jPanel4);
        jPanel4.setLayout(layout6);
        layout6.setHorizontalGroup(layout6.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout6.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout6.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout6.createSequentialGroup()
                        .addComponent(jCheckBoxCaricaFile)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout6.createSequentialGroup()
                        .addComponent(placeHolderFile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCaricaFile)))
                .addContainerGap())
        );
        layout6.setVerticalGroup(layout6.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout6.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxCaricaFile)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout6.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonCaricaFile))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel5.setBorder(BorderFactory.createEtchedBorder());
        // Two equal columns: the corridor list with its filters on the left, the location types
        // and train-number filter on the right.
        jPanel5.setLayout(new GridLayout(1, 2));

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        // Single selection, so idCorridoioSelezionato always names at most one corridor.
        jListCorridoi.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListCorridoi.addListSelectionListener(new ControlloStoricoTracceClosure50(this));

        jScrollPane1.setViewportView(jListCorridoi);

        jLabelCorridoi.setText("jLabel1");

        // Each key release rebuilds the corridor list with the station filter applied.
        searchFieldFiltroStazione.addKeyListener(new ControlloStoricoTracceClosure51(this));

        jLabelSimulationArea.setText("s ar");

        // Changing the area rebuilds the corridor list through aggiornaCorridoi.
        jComboBoxAreaSimulazione.setModel(areaSimulazioneModel);
        jComboBoxAreaSimulazione.addActionListener(new ControlloStoricoTracceClosure52(this));

        GroupLayout layout7 = new GroupLayout(jPanel6);
        jPanel6.setLayout(layout7);
        layout7.setHorizontalGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout7.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 347, Short.MAX_VALUE)
                    .addComponent(searchFieldFiltroStazione, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout7.createSequentialGroup()
                        .addComponent(jLabelCorridoi)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout7.createSequentialGroup()
                        .addComponent(jLabelSimulationArea)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jComboBoxAreaSimulazione, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout7.setVerticalGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout7.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelCorridoi)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 353, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(searchFieldFiltroStazione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout7.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxAreaSimulazione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSimulationArea))
                .addContainerGap())
        );

        jPanel5.add(jPanel6);

        jScrollPane2.setBorder(BorderFactory.createEtchedBorder());

        jScrollPane2.setViewportView(jListTipiDiLocalita);

        jLabelTipiDiLocalita.setText("jLabel2");

        jLabelListaTreni.setText("Train numbers");

        jTextAreaListaTreni.setColumns(20);
        jTextAreaListaTreni.setRows(5);
        jScrollPane3.setViewportView(jTextAreaListaTreni);

        // Scope of the train-number filter: "planned and actual" also filters the planned
        // passages, while "actual only" leaves planned passages unfiltered in
        // aggiornaContenutoStoricoTracce.
        buttonGroupApplicazioneFiltroNumeriTreno.add(jRadioButtonFiltraPianificatoECircolato);
        jRadioButtonFiltraPianificatoECircolato.setSelected(true);
        jRadioButtonFiltraPianificatoECircolato.setText("pianif e circ");

        buttonGroupApplicazioneFiltroNumeriTreno.add(jRadioButtonFiltraSoloCircolato);
        jRadioButtonFiltraSoloCircolato.setText("circ");

        GroupLayout layout8 = new GroupLayout(jPanel7);
        jPanel7.setLayout(layout8);
        layout8.setHorizontalGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout8.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout8.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane3)
                    .addComponent(jScrollPane2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 347, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, layout8.createSequentialGroup()
                        .addGroup(layout8.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabelTipiDiLocalita, GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.LEADING, layout8.createSequentialGroup()
                                .addComponent(jLabelListaTreni)
                                .addGap(18, 18, 18)
                                .addComponent(jRadioButtonFiltraPianificatoECircolato)
                                .addGap(18, 18, 18)
                                .addComponent(jRadioButtonFiltraSoloCircolato)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout8.setVerticalGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout8.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTipiDiLocalita)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout8.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelListaTreni)
                    .addComponent(jRadioButtonFiltraPianificatoECircolato)
                    .addComponent(jRadioButtonFiltraSoloCircolato))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jPanel5.add(jPanel7);

        jPanel33.setBorder(BorderFactory.createEtchedBorder());

        // Fifteen cells filled row by row in the order added below: mean, median, planned, delay
        // crop, unplanned trains; each row holds a checkbox or label, then a colour or empty cell,
        // then a thickness spinner or the crop field.
        jPanel8.setLayout(new GridLayout(5, 3, 4, 4));

        jCheckBoxMedia.setText("jCheckBox11");
        jCheckBoxMedia.addItemListener(new ControlloStoricoTracceClosure53(this));

        GroupLayout layout9 = new GroupLayout(jPanel21);
        jPanel21.setLayout(layout9);
        layout9.setHorizontalGroup(layout9.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout9.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxMedia)
                .addContainerGap(145, Short.MAX_VALUE))
        );
        layout9.setVerticalGroup(layout9.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout9.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jCheckBoxMedia))
        );

        jPanel8.add(jPanel21);

        GroupLayout layout10 = new GroupLayout(jPanel22);
        jPanel22.setLayout(layout10);
        layout10.setHorizontalGroup(layout10.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout10.createSequentialGroup()
                .addContainerGap()
                .addComponent(pannelloColoreMedia, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
        );
        layout10.setVerticalGroup(layout10.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout10.createSequentialGroup()
                .addGap(0, 11, Short.MAX_VALUE)
                .addComponent(pannelloColoreMedia, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel8.add(jPanel22);

        // Line thickness spinners use Float values from 1 to 30; the handlers and carica cast
        // their values to Float, so the model type must stay Float.
        jSpinnerSpessoreMedia.setModel(new SpinnerNumberModel(Float.valueOf(1.0F), Float.valueOf(1.0F), Float.valueOf(30.0F), Float.valueOf(1.0F)));
        jSpinnerSpessoreMedia.addChangeListener(new ControlloStoricoTracceClosure54(this));

        GroupLayout layout11 = new GroupLayout(jPanel23);
        jPanel23.setLayout(layout11);
        layout11.setHorizontalGroup(layout11.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout11.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSpinnerSpessoreMedia, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
        );
        layout11.setVerticalGroup(layout11.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout11.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jSpinnerSpessoreMedia, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel8.add(jPanel23);

        jCheckBoxMediana.setText("Median");
        jCheckBoxMediana.addItemListener(new ControlloStoricoTracceClosure55(this));

        GroupLayout layout12 = new GroupLayout(jPanel24);
        jPanel24.setLayout(layout12);
        layout12.setHorizontalGroup(layout12.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout12.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxMediana)
                .addContainerGap(173, Short.MAX_VALUE))
        );
        layout12.setVerticalGroup(layout12.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout12.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jCheckBoxMediana))
        );

        jPanel8.add(jPanel24);

        GroupLayout layout13 = new GroupLayout(jPanel25);
        jPanel25.setLayout(layout13);
        layout13.setHorizontalGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout13.createSequentialGroup()
                .addContainerGap()
                .addComponent(pannelloColoreMediana, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
        );
        layout13.setVerticalGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout13.createSequentialGroup()
                .addGap(0, 11, Short.MAX_VALUE)
                .addComponent(pannelloColoreMediana, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel8.add(jPanel25);

        jSpinnerSpessoreMediana.setModel(new SpinnerNumberModel(Float.valueOf(1.0F), Float.valueOf(1.0F), Float.valueOf(30.0F), Float.valueOf(1.0F)));
        jSpinnerSpessoreMediana.addChangeListener(new ControlloStoricoTracceClosure56(this));

        GroupLayout layout14 = new GroupLayout(jPanel26);
        jPanel26.setLayout(layout14);
        layout14.setHorizontalGroup(layout14.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout14.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSpinnerSpessoreMediana, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
        );
        layout14.setVerticalGroup(layout14.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout14.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jSpinnerSpessoreMediana, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel8.add(jPanel26);

        jCheckBoxPianificato.setText("jCheckBox13");
        jCheckBoxPianificato.addItemListener(new ControlloStoricoTracceClosure57(this));

        GroupLayout layout15 = new GroupLayout(jPanel27);
        jPanel27.setLayout(layout15);
        layout15.setHorizontalGroup(layout15.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout15.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxPianificato)
                .addContainerGap(145, Short.MAX_VALUE))
        );
        layout15.setVerticalGroup(layout15.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout15.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jCheckBoxPianificato))
        );

        jPanel8.add(jPanel27);

        GroupLayout layout16 = new GroupLayout(jPanel28);
        jPanel28.setLayout(layout16);
        layout16.setHorizontalGroup(layout16.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 238, Short.MAX_VALUE)
        );
        layout16.setVerticalGroup(layout16.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 32, Short.MAX_VALUE)
        );

        jPanel8.add(jPanel28);

        jSpinnerSpessorePianificato.setModel(new SpinnerNumberModel(Float.valueOf(1.0F), Float.valueOf(1.0F), Float.valueOf(30.0F), Float.valueOf(1.0F)));
        jSpinnerSpessorePianificato.addChangeListener(new ControlloStoricoTracceClosure58(this));

        GroupLayout layout17 = new GroupLayout(jPanel29);
        jPanel29.setLayout(layout17);
        layout17.setHorizontalGroup(layout17.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout17.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSpinnerSpessorePianificato, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
        );
        layout17.setVerticalGroup(layout17.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout17.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jSpinnerSpessorePianificato, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel8.add(jPanel29);

        jLabelRitagliaRitardi.setText("jLabel10");

        GroupLayout layout18 = new GroupLayout(jPanel30);
        jPanel30.setLayout(layout18);
        layout18.setHorizontalGroup(layout18.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout18.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelRitagliaRitardi)
                .addContainerGap(188, Short.MAX_VALUE))
        );
        layout18.setVerticalGroup(layout18.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout18.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabelRitagliaRitardi))
        );

        jPanel8.add(jPanel30);

        GroupLayout layout19 = new GroupLayout(jPanel31);
        jPanel31.setLayout(layout19);
        layout19.setHorizontalGroup(layout19.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 238, Short.MAX_VALUE)
        );
        layout19.setVerticalGroup(layout19.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 32, Short.MAX_VALUE)
        );

        jPanel8.add(jPanel31);

        GroupLayout layout20 = new GroupLayout(jPanel32);
        jPanel32.setLayout(layout20);
        layout20.setHorizontalGroup(layout20.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout20.createSequentialGroup()
                .addContainerGap()
                .addComponent(placeHolderTaglioCode, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
        );
        layout20.setVerticalGroup(layout20.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout20.createSequentialGroup()
                .addGap(0, 12, Short.MAX_VALUE)
                .addComponent(placeHolderTaglioCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel8.add(jPanel32);

        jLabelColoreTreniSenzaPianificato.setText("jLabel3");

        GroupLayout layout21 = new GroupLayout(jPanel19);
        jPanel19.setLayout(layout21);
        layout21.setHorizontalGroup(layout21.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout21.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelColoreTreniSenzaPianificato)
                .addContainerGap(194, Short.MAX_VALUE))
        );
        layout21.setVerticalGroup(layout21.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout21.createSequentialGroup()
                .addGap(0, 18, Short.MAX_VALUE)
                .addComponent(jLabelColoreTreniSenzaPianificato))
        );

        jPanel8.add(jPanel19);

        GroupLayout layout22 = new GroupLayout(jPanel20);
        jPanel20.setLayout(layout22);
        layout22.setHorizontalGroup(layout22.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout22.createSequentialGroup()
                .addContainerGap()
                .addComponent(pannelloColoreTreniSenzaPianificato, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
        );
        layout22.setVerticalGroup(layout22.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout22.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(pannelloColoreTreniSenzaPianificato, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel8.add(jPanel20);

        jSpinnerSpessoreCircolatoSenzaPianificato.setModel(new SpinnerNumberModel(Float.valueOf(1.0F), Float.valueOf(1.0F), Float.valueOf(30.0F), Float.valueOf(1.0F)));
        jSpinnerSpessoreCircolatoSenzaPianificato.addChangeListener(new ControlloStoricoTracceClosure59(this));

        GroupLayout layout23 = new GroupLayout(jPanel42);
        jPanel42.setLayout(layout23);
        layout23.setHorizontalGroup(layout23.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout23.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSpinnerSpessoreCircolatoSenzaPianificato, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
        );
        layout23.setVerticalGroup(layout23.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout23.createSequentialGroup()
                .addGap(0, 12, Short.MAX_VALUE)
                .addComponent(jSpinnerSpessoreCircolatoSenzaPianificato, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel8.add(jPanel42);

        jPanel34.setLayout(new GridLayout(1, 0));

        jLabelLayers.setText("jLabel5");

        GroupLayout layout24 = new GroupLayout(jPanel9);
        jPanel9.setLayout(layout24);
        layout24.setHorizontalGroup(layout24.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout24.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelLayers)
                .addContainerGap(194, Short.MAX_VALUE))
        );
        layout24.setVerticalGroup(layout24.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout24.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabelLayers))
        );

        jPanel34.add(jPanel9);

        jLabelColore2.setText("jLabel8");

        GroupLayout layout25 = new GroupLayout(jPanel11);
        jPanel11.setLayout(layout25);
        layout25.setHorizontalGroup(layout25.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout25.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelColore2)
                .addContainerGap(194, Short.MAX_VALUE))
        );
        layout25.setVerticalGroup(layout25.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout25.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabelColore2))
        );

        jPanel34.add(jPanel11);

        jLabelPercentuale.setText("jLabel6");

        GroupLayout layout26 = new GroupLayout(jPanel10);
        jPanel10.setLayout(layout26);
        layout26.setHorizontalGroup(layout26.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout26.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelPercentuale)
                .addContainerGap(194, Short.MAX_VALUE))
        );
        layout26.setVerticalGroup(layout26.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout26.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabelPercentuale))
        );

        jPanel34.add(jPanel10);

        jPanel36.setLayout(new GridLayout(1, 0));

        jCheckBoxPercentualeRitardo.setText("jCheckBox9");
        jCheckBoxPercentualeRitardo.addItemListener(new ControlloStoricoTracceClosure60(this));

        GroupLayout layout27 = new GroupLayout(jPanel12);
        jPanel12.setLayout(layout27);
        layout27.setHorizontalGroup(layout27.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout27.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxPercentualeRitardo)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        layout27.setVerticalGroup(layout27.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout27.createSequentialGroup()
                .addComponent(jCheckBoxPercentualeRitardo)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        jPanel36.add(jPanel12);

        GroupLayout layout28 = new GroupLayout(jPanel41);
        jPanel41.setLayout(layout28);
        layout28.setHorizontalGroup(layout28.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout28.createSequentialGroup()
                .addComponent(pannelloColorePercentiliDa, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(pannelloColorePercentiliA, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE))
        );
        layout28.setVerticalGroup(layout28.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout28.createSequentialGroup()
                .addGroup(layout28.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(pannelloColorePercentiliDa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pannelloColorePercentiliA, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, Short.MAX_VALUE))
        );

        jPanel36.add(jPanel41);

        // Initial percentile text, overwritten by caricaDati with the saved value or its own
        // default. getPercentuali splits it on semicolons and commas.
        placeHolderPercentuali.setText("0,30,60,90");
        placeHolderPercentuali.setToolTipText("");

        GroupLayout layout29 = new GroupLayout(jPanel13);
        jPanel13.setLayout(layout29);
        layout29.setHorizontalGroup(layout29.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout29.createSequentialGroup()
                .addContainerGap()
                .addComponent(placeHolderPercentuali, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout29.setVerticalGroup(layout29.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout29.createSequentialGroup()
                .addComponent(placeHolderPercentuali, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        jPanel36.add(jPanel13);

        jPanel38.setLayout(new GridLayout(1, 0));

        jLabelLayers2.setText("jLabel7");

        GroupLayout layout30 = new GroupLayout(jPanel15);
        jPanel15.setLayout(layout30);
        layout30.setHorizontalGroup(layout30.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout30.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelLayers2)
                .addContainerGap(194, Short.MAX_VALUE))
        );
        layout30.setVerticalGroup(layout30.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout30.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabelLayers2))
        );

        jPanel38.add(jPanel15);

        jLabelColore.setText("jLabel8");

        GroupLayout layout31 = new GroupLayout(jPanel16);
        jPanel16.setLayout(layout31);
        layout31.setHorizontalGroup(layout31.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout31.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelColore)
                .addContainerGap(194, Short.MAX_VALUE))
        );
        layout31.setVerticalGroup(layout31.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout31.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabelColore))
        );

        jPanel38.add(jPanel16);

        GroupLayout layout32 = new GroupLayout(jPanel17);
        jPanel17.setLayout(layout32);
        layout32.setHorizontalGroup(layout32.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 238, Short.MAX_VALUE)
        );
        layout32.setVerticalGroup(layout32.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 14, Short.MAX_VALUE)
        );

        jPanel38.add(jPanel17);

        jPanel39.setLayout(new GridLayout(1, 0));

        jCheckBoxCircolato.setText("jCheckBox10");
        jCheckBoxCircolato.addItemListener(new ControlloStoricoTracceClosure61(this));

        jCheckBoxDisegnaRitardiSecondari.setText("rs");
        jCheckBoxDisegnaRitardiSecondari.addItemListener(new ControlloStoricoTracceClosure62(this));

        jCheckBoxNascondiPartePrimariaRitardiSecondari.setText("jCheckBox1");
        jCheckBoxNascondiPartePrimariaRitardiSecondari.addItemListener(new ControlloStoricoTracceClosure63(this));

        GroupLayout layout33 = new GroupLayout(jPanel18);
        jPanel18.setLayout(layout33);
        layout33.setHorizontalGroup(layout33.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout33.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout33.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout33.createSequentialGroup()
                        .addComponent(jCheckBoxDisegnaRitardiSecondari)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout33.createSequentialGroup()
                        .addGroup(layout33.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout33.createSequentialGroup()
                                .addGap(21, 21, 21)
                                .addComponent(jCheckBoxNascondiPartePrimariaRitardiSecondari))
                            .addComponent(jCheckBoxCircolato))
                        .addGap(0, 130, Short.MAX_VALUE))))
        );
        layout33.setVerticalGroup(layout33.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout33.createSequentialGroup()
                .addComponent(jCheckBoxCircolato)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxDisegnaRitardiSecondari)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxNascondiPartePrimariaRitardiSecondari)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        jPanel39.add(jPanel18);

        buttonGroup3.add(jRadioButtonColoreCircolatoFisso);
        jRadioButtonColoreCircolatoFisso.setText("jRadioButton1");
        jRadioButtonColoreCircolatoFisso.addItemListener(new ControlloStoricoTracceClosure64(this));

        buttonGroup3.add(jRadioButtonColoreCircolatoDaTreno);
        jRadioButtonColoreCircolatoDaTreno.setSelected(true);
        jRadioButtonColoreCircolatoDaTreno.setText("jRadioButton2");
        jRadioButtonColoreCircolatoDaTreno.addItemListener(new ControlloStoricoTracceClosure65(this));

        GroupLayout layout34 = new GroupLayout(jPanel14);
        jPanel14.setLayout(layout34);
        layout34.setHorizontalGroup(layout34.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout34.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout34.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout34.createSequentialGroup()
                        .addGroup(layout34.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButtonColoreCircolatoFisso)
                            .addComponent(jRadioButtonColoreCircolatoDaTreno))
                        .addGap(0, 135, Short.MAX_VALUE))
                    .addComponent(pannelloColoreCircolato, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
                )
        );
        layout34.setVerticalGroup(layout34.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout34.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jRadioButtonColoreCircolatoDaTreno)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonColoreCircolatoFisso)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(pannelloColoreCircolato, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0))
        );

        jPanel39.add(jPanel14);

        jLabelSpessoreLinea.setText("jLabel9");

        GroupLayout layout35 = new GroupLayout(jPanel40);
        jPanel40.setLayout(layout35);
        layout35.setHorizontalGroup(layout35.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout35.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(jLabelSpessoreLinea)
                .addContainerGap(194, Short.MAX_VALUE))
        );
        layout35.setVerticalGroup(layout35.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout35.createSequentialGroup()
                .addGap(0, 54, Short.MAX_VALUE)
                .addComponent(jLabelSpessoreLinea))
        );

        jPanel39.add(jPanel40);

        // Delay panel stacks the header row, the percentile row, the second header row, the
        // actual-running row and the fifteen-cell grid, in that order.
        GroupLayout layout36 = new GroupLayout(jPanel33);
        jPanel33.setLayout(layout36);
        layout36.setHorizontalGroup(layout36.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout36.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout36.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel8, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(jPanel34, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel36, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel38, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel39, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout36.setVerticalGroup(layout36.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout36.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel34, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel36, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel38, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel39, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Content pane: the left panel spans the full height, and on its right the file panel, the
        // list panel and the delay panel are stacked.
        GroupLayout layout37 = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout37);
        layout37.setHorizontalGroup(layout37.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout37.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout37.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel33, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );
        layout37.setVerticalGroup(layout37.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout37.createSequentialGroup()
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel33, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the frame to its preferred layout; caricaDati later restores the saved placement.
        pack();
    }

    /**
     * A new code type changes station codes, names and location-type descriptions, so the corridor
     * list and type checkboxes are rebuilt without re-reading corridors.
     */
    final void jComboBoxTipoCodiceActionPerformed(ActionEvent evt) {
        aggiorna(false);
    }

    /**
     * Checks every input a load needs and shows a localised error on the first failure, returning
     * false. carica and checkPreUsoBottoniAnalisi both call it.
     */
    private boolean controlloValori() {
        if (idCorridoioSelezionato == null) {
            Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.corridoioNonSelezionato"),
                    testi.getString("ControlloStoricoTracce.corridoioNonSelezionatoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return false;
        }
        try {
            int oraInizio = Integer.parseInt(placeHolderOraInizio.getText().trim());
            // Since && binds tighter than ||, a negative hour always fails but an hour above 23
            // fails only in database mode. For example, 30 passes with a file and fails without;
            // -1 fails in both.
            if (oraInizio < 0 || oraInizio > 23 && !jCheckBoxCaricaFile.isSelected()) {
                Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.oraInizioNonValida"),
                        testi.getString("ControlloStoricoTracce.oraInizioNonValidaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                return false;
            }
        } catch (Exception e) {
            Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.oraInizioNonValida"),
                    testi.getString("ControlloStoricoTracce.oraInizioNonValidaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return false;
        }
        try {
            // The duration must be a whole number greater than zero; blank or non-numeric text
            // ends in the catch below.
            int durata = Integer.parseInt(placeHolderDurata.getText().trim());
            if (durata <= 0) {
                Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.durataNonValida"),
                        testi.getString("ControlloStoricoTracce.durataNonValidaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                return false;
            }
        } catch (Exception e) {
            Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.durataNonValida"),
                    testi.getString("ControlloStoricoTracce.durataNonValidaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return false;
        }
        // Rejects a first day at least a whole day (in milliseconds) after the last day. For
        // example, the 10th against the 9th differs by 86 400 000 ms and fails; equal dates pass.
        // File mode skips this check.
        if (!jCheckBoxCaricaFile.isSelected()
                && datePickerPrimoGiorno.getDate().getTime() - datePickerUltimoGiorno.getDate().getTime() >= 24 * 60 * 60 * 1000) {
            Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.dataInizioNonPrecedenteADataFine"),
                    testi.getString("ControlloStoricoTracce.dataInizioNonPrecedenteADataFineTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return false;

        }
        // In file mode the path must be non-blank and name a readable existing file; the file's
        // content is checked only when it is loaded.
        if (jCheckBoxCaricaFile.isSelected()) {
            String path = placeHolderFile.getText().trim();
            if (path.isEmpty()) {
                Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.fileNonValido"),
                        testi.getString("ControlloStoricoTracce.fileNonValidoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                return false;
            }
            File file = new File(path);
            if (!file.exists() || !file.canRead()) {
                Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.fileNonValido"),
                        testi.getString("ControlloStoricoTracce.fileNonValidoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                return false;
            }
        }
        return true;
    }

    /**
     * Titolo della finestra: località di partenza del primo arco e di
     * destinazione dell'ultimo arco del corridoio
     */
    private String getTitoloStoricoTracce(LinkedList<DatiCorridoioArco> arcoTracciato) {
        // Title is the code of the first arc's origin and the last arc's destination, using the
        // selected code type. The corridor list must not be empty, since LinkedList.getFirst
        // throws NoSuchElementException on an empty list.
        DatiArco arco1 = this.interfacciaOrario.getDatiRete().getArchi().get(arcoTracciato.getFirst().idArco);
        DatiArco arco2 = this.interfacciaOrario.getDatiRete().getArchi().get(arcoTracciato.getLast().idArco);
        return this.interfacciaOrario.getDatiRete().getCodiceLocalita(arco1.idLocalitaProvenienza, this.tipoCodiceModel.getSelectedItem().getID())
                + " - " + this.interfacciaOrario.getDatiRete().getCodiceLocalita(arco2.idLocalitaDestinazione, this.tipoCodiceModel.getSelectedItem().getID());
    }

    /**
     * Name of the selected corridor, used as the alternative title; null when the id is not among
     * the timetable's corridors.
     */
    private String getTitoloOrarioGraficoBaseNomeCorridoio() {
        IDatiCorridoio datiCorridoio = this.interfacciaOrario.getDatiRete().getCorridoi().get(this.idCorridoioSelezionato);
        if (datiCorridoio == null) {
            return null;
        }
        return datiCorridoio.getNomeCorridoio();
    }

    /**
     * Parses the percentile text into groups: semicolons separate groups, commas separate values.
     * For example, "5,30,60,90" gives one group of four values, and "5,30;50" gives {5,30} and
     * {50,50}.
     */
    private int[][] getPercentuali() {
        try {
            String[] percentuali = this.placeHolderPercentuali.getText().split(";", -1);
            int[][] percentuali2 = new int[percentuali.length][];
            for (int i = 0; i < percentuali.length; i++) {
                String[] percentualiDaDescrittore = percentuali[i].split(",", -1);
                // A lone value becomes a pair with both ends equal, so every group has at least
                // two entries.
                if (percentualiDaDescrittore.length == 1) {
                    percentuali2[i] = new int[2];
                    percentuali2[i][0] = percentuali2[i][1] = Integer.parseInt(percentualiDaDescrittore[0].trim());
                } else {
                    percentuali2[i] = new int[percentualiDaDescrittore.length];
                    for (int j = 0; j < percentualiDaDescrittore.length; j++) {
                        percentuali2[i][j] = Integer.parseInt(percentualiDaDescrittore[j].trim());
                    }
                }
            }
            return percentuali2;
        } catch (Exception e) {
            return new int[0][];
        }
    }

    /**
     * Notifica al pannello che è stato modificato il colore di disegno delle
     * tracce, o dei valori statistici
     */
    @Override
    public void colorChanged() {
        // Copies the current colours into every window. The fixed actual-running colour is copied
        // only while the fixed-colour radio is on; the other colours always are.
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            if (this.jRadioButtonColoreCircolatoFisso.isSelected()) {
                storicoTracce.setColoreCircolatiFisso(this.pannelloColoreCircolato.getColor());
            }
            storicoTracce.setColoreMedie(this.pannelloColoreMedia.getColor());
            storicoTracce.setColoreMediane(this.pannelloColoreMediana.getColor());
            storicoTracce.setColoreCircolatoSenzaPianificato(this.pannelloColoreTreniSenzaPianificato.getColor());
            storicoTracce.setColorePercentili(this.pannelloColorePercentiliDa.getColor(), this.pannelloColorePercentiliA.getColor());
            storicoTracce.repaint();
        }
    }

    /**
     * Pairs each element of the second list with the first-list element having the same train and
     * passage, and returns time differences. For example, entries at 100 and 160 give
     * differenzaIngresso 60. Unmatched second-list elements are dropped; results follow the second
     * list's order.
     */
    private List<ElementoPercorsoArcoRelativo> daAssolutoARelativo(List<ElementoPercorsoArcoAssoluto> percorsoPrimoValue, List<ElementoPercorsoArcoAssoluto> percorsoSecondoValue) {
        Map<TrenoRiferimento, Map<Integer, ElementoPercorsoArcoAssoluto>> indiciPercorsoPrimo = new HashMap<TrenoRiferimento, Map<Integer, ElementoPercorsoArcoAssoluto>>();
        List<ElementoPercorsoArcoRelativo> risultato = new LinkedList<ElementoPercorsoArcoRelativo>();
        for (ElementoPercorsoArcoAssoluto percorso : percorsoPrimoValue) {
            if (!indiciPercorsoPrimo.containsKey(percorso.idTreno)) {
                indiciPercorsoPrimo.put(percorso.idTreno, new HashMap<Integer, ElementoPercorsoArcoAssoluto>());
            }
            // When the first list repeats a train and passage, only the first occurrence is kept
            // as the reference.
            if (!indiciPercorsoPrimo.get(percorso.idTreno).containsKey(percorso.passaggio)) {
                indiciPercorsoPrimo.get(percorso.idTreno).put(percorso.passaggio, percorso);
            }
        }
        for (ElementoPercorsoArcoAssoluto percorsoSecondo : percorsoSecondoValue) {
            if (indiciPercorsoPrimo.containsKey(percorsoSecondo.idTreno) && indiciPercorsoPrimo.get(percorsoSecondo.idTreno).containsKey(percorsoSecondo.passaggio)) {
                ElementoPercorsoArcoAssoluto percorsoCorrispondente = indiciPercorsoPrimo.get(percorsoSecondo.idTreno).get(percorsoSecondo.passaggio);
                ElementoPercorsoArcoRelativo elemento = new ElementoPercorsoArcoRelativo(percorsoSecondo.getGiornata());
                elemento.differenzaIngresso = percorsoSecondo.oraIngresso - percorsoCorrispondente.oraIngresso;
                elemento.differenzaUscita = percorsoSecondo.oraUscita - percorsoCorrispondente.oraUscita;
                elemento.idArco = percorsoSecondo.idArco;
                elemento.idTreno = percorsoSecondo.idTreno;
                elemento.passaggio = percorsoSecondo.passaggio;
                risultato.add(elemento);
            }
        }

        return risultato;
    }

    /**
     * Ricava, per ogni circolato, i percorsi sugli archi selezionati ripetuti
     * per ogni giornata dell'intervallo corrente
     *
     * @param circolato circolati dei treni con le relative località
     * @param listaArchiSelezionati archi da considerare
     * @param treniEscludere numeri dei treni da considerare; se vuoto si considerano tutti
     * @return percorsi per identificativo del circolato
     */
    private Map<Integer, TreeSet<DatiPercorsoTrenoSenzaPianificato>> elaboraTreniSenzaPianificato(Map<DatiCircolatoTreno, TreeSet<DatiCircolatoTrenoLocalita>> circolato, Collection<Integer> listaArchiSelezionati, Set<String> treniEscludere) {
        // No input gives an empty map without reading the network.
        if (circolato.isEmpty()) {
            return new HashMap<Integer, TreeSet<DatiPercorsoTrenoSenzaPianificato>>();
        }
        TimeInterval intervalloValidita = this.getTimeInterval();
        Map<Integer, TreeSet<DatiPercorsoTrenoSenzaPianificato>> treniSenzaPianificato = new HashMap<Integer, TreeSet<DatiPercorsoTrenoSenzaPianificato>>();
        // Index of every network arc by origin location, then by destination location. Parallel
        // arcs between the same pair share one set, so a leg can map to several arcs.
        Map<Integer, Map<Integer, Set<Integer>>> indiceArchi = new HashMap<Integer, Map<Integer, Set<Integer>>>();
        for (DatiArco arco : this.interfacciaOrario.getDatiRete().getArchi().values()) {
            if (!indiceArchi.containsKey(arco.idLocalitaProvenienza)) {
                indiceArchi.put(arco.idLocalitaProvenienza, new HashMap<Integer, Set<Integer>>());
            }
            Map<Integer, Set<Integer>> indiceArchiProvenienza = indiceArchi.get(arco.idLocalitaProvenienza);
            if (!indiceArchiProvenienza.containsKey(arco.idLocalitaDestinazione)) {
                indiceArchiProvenienza.put(arco.idLocalitaDestinazione, new HashSet<Integer>());
            }
            indiceArchiProvenienza.get(arco.idLocalitaDestinazione).add(arco.idArco);
        }
        for (Map.Entry<DatiCircolatoTreno, TreeSet<DatiCircolatoTrenoLocalita>> entry : circolato.entrySet()) {
            DatiCircolatoTreno chiaveTreno = entry.getKey();
            // Despite its name, the set works as an inclusion list: when it is not empty, only
            // trains whose name it contains are processed; when it is empty, all trains are.
            if (!treniEscludere.isEmpty() && !treniEscludere.contains(chiaveTreno.nome)) {
                continue;
            }
            Set<DatiCircolatoTrenoLocalita> percorso = entry.getValue();
            DatiCircolatoTrenoLocalita localitaPrecedenteCircolatoTreno = null;
            // The TreeSet's order gives the stop sequence; the previous stop is carried in
            // localitaPrecedenteCircolatoTreno and updated at the end of each pass.
            for (DatiCircolatoTrenoLocalita localitaCircolatoTreno : percorso) {
                //controllo che siano in successione e collegate da almeno un arco
                if (localitaPrecedenteCircolatoTreno != null && localitaCircolatoTreno.progressivo - localitaPrecedenteCircolatoTreno.progressivo == 1
                        && indiceArchi.containsKey(localitaPrecedenteCircolatoTreno.idLocalita) && indiceArchi.get(localitaPrecedenteCircolatoTreno.idLocalita).containsKey(localitaCircolatoTreno.idLocalita)) {
                    //scorro gli archi tra le due località
                    for (Integer idArcoLocalitaPrecedente : indiceArchi.get(localitaPrecedenteCircolatoTreno.idLocalita).get(localitaCircolatoTreno.idLocalita)) {
                        //se è un arco selezionato
                        if (listaArchiSelezionati.contains(idArcoLocalitaPrecedente)) {
                            //ripeto per ogni giornata
                            for (int i = intervalloValidita.getGiornataInizio(); i <= intervalloValidita.getGiornataFine(); i++) {
                                // One note per arc and per day from giornataInizio to
                                // giornataFine. Each time is reduced modulo 86400 and shifted by
                                // whole days: departure 90000 on day 2 gives 3600 + 172800 =
                                // 176400.
                                DatiPercorsoTrenoSenzaPianificato nota = new DatiPercorsoTrenoSenzaPianificato();
                                nota.giornata = chiaveTreno.giornataInizio;
                                nota.numeroTreno = chiaveTreno.nome;
                                // The entry and exit times are folded separately, so a leg
                                // departing at 86000 and arriving at 87000 gets entry 86000 and
                                // exit 600 on the same day offset.
                                nota.secondiIngresso = (localitaPrecedenteCircolatoTreno.oraPartenza % 86400) + i * 86400;
                                nota.secondiUscita = (localitaCircolatoTreno.oraArrivo % 86400) + i * 86400;
                                nota.idArco = idArcoLocalitaPrecedente;
                                // The notes go into a TreeSet per actual-running id, so their
                                // order comes from DatiPercorsoTrenoSenzaPianificato's ordering.
                                if (!treniSenzaPianificato.containsKey(localitaCircolatoTreno.idCircolatoTreno)) {
                                    treniSenzaPianificato.put(chiaveTreno.idCircolatoTreno, new TreeSet<DatiPercorsoTrenoSenzaPianificato>());
                                }
                                treniSenzaPianificato.get(chiaveTreno.idCircolatoTreno).add(nota);
                            }
                        }
                    }
                }
                localitaPrecedenteCircolatoTreno = localitaCircolatoTreno;
            }
        }

        return treniSenzaPianificato;
    }

    /**
     * Reference date for the time window, as chosen in the date picker.
     */
    @Override
    public Date getData() {
        return this.datePickerData.getDate();
    }

    /**
     * Start hour as raw text; the load checks it in controlloValori.
     */
    @Override
    public String getOraInizio() {
        return this.placeHolderOraInizio.getText();
    }

    /**
     * Duration as raw text; the load checks it in controlloValori.
     */
    @Override
    public String getDurata() {
        return this.placeHolderDurata.getText();
    }

    @Override
    public Date getDataInizio() {
        return this.datePickerPrimoGiorno.getDate();
    }

    @Override
    public Date getDataFine() {
        return this.datePickerUltimoGiorno.getDate();
    }

    /**
     * Weekday flags from Monday to Sunday, in the same order as getGiornateOK.
     */
    @Override
    public boolean[] getEnabledDays() {
        return new boolean[]{this.jCheckBoxLun.isSelected(), this.jCheckBoxMar.isSelected(),
                this.jCheckBoxMer.isSelected(), this.jCheckBoxGio.isSelected(),
                this.jCheckBoxVen.isSelected(), this.jCheckBoxSab.isSelected(),
                this.jCheckBoxDom.isSelected()};
    }

    /**
     * Starts a load. If the data source has switched between file and database while windows are
     * open, the user must confirm, and every window is closed and forgotten before loading.
     */
    final void jButtonCaricaActionPerformed(ActionEvent evt) {
        if (this.isUltimiDatiCaricatiDaFile != null
                && this.isUltimiDatiCaricatiDaFile != this.jCheckBoxCaricaFile.isSelected()
                && !this.finestreStoriciTracce.isEmpty()) {
            //chiedo conferma prima di chiudere le finestre aperte
            int conferma = Dialogs.askYesNo(this,
                    this.testi.getString("ControlloStoricoTracce.confermaChiusuraFinestreAperte"),
                    this.testi.getString("ControlloStoricoTracce.conferma"), Dialogs.INPUT_TYPE);
            if (conferma != Dialogs.OK_RESULT) {
                return;
            }
            for (FinestraStoricoTracce finestreStoricoTracce : this.finestreStoriciTracce.values()) {
                finestreStoricoTracce.close();
            }
            this.finestreStoriciTracce.clear();
        }
        // The source is recorded even when the check below returns because a load is already
        // running.
        this.isUltimiDatiCaricatiDaFile = this.jCheckBoxCaricaFile.isSelected();
        if (this.threadCaricamento != null) {
            return;
        }
        // The thread starts before the modal dialog is shown. setVisible(true) blocks this handler
        // while still pumping events, and carica hides the dialog through invokeLater, which
        // cannot run before this handler reaches the modal loop.
        LoadingDialog dialog = new LoadingDialog(this, true);
        this.dialogCaricamento = dialog;
        this.threadCaricamento = new ThreadCaricamento(this);
        this.threadCaricamento.start();
        dialog.setVisible(true);
    }

    /**
     * Reuses a corridor's window only while it is visible. Otherwise a new window is built with
     * the current title, weekdays and planned day, and replaces any hidden one in the map.
     */
    private FinestraStoricoTracce provideFinestraStoricoTracceByIdCorridoio(int idCorridoio) {
        if (this.finestreStoriciTracce.containsKey(idCorridoio)
                && this.finestreStoriciTracce.get(idCorridoio).isVisible()) {
            return this.finestreStoriciTracce.get(idCorridoio);
        }
        LinkedList<DatiCorridoioArco> corridoioArchi = this.interfacciaOrario.getDatiRete().getCorridoi().get(idCorridoio).getDatiCorridoioArchi();
        FinestraStoricoTracce out = new FinestraStoricoTracce(
                this.trenoBase,
                this.interfacciaOrario,
                this.getTitoloStoricoTracce(corridoioArchi),
                idCorridoio,
                this.getGiornateOK(),
                this.trenoBase.scenario.giornoDaData(this.datePickerData.getDate())
        );
        this.finestreStoriciTracce.put(idCorridoio, out);
        return out;
    }

    /**
     * Aggiorna il contenuto di uno storico tracce.
     *
     * @param tracce storico da aggiornare
     * @param alreadyBlocked segnala se la finestra associata è già bloccata
     * dall'esterno
     * @return {@code true} se l'operazione ha successo
     */
    private boolean aggiornaContenutoStoricoTracce(StoricoTracce tracce, boolean alreadyBlocked) {

        // 0. Configurazione
        boolean applicaTreniFiltro = jRadioButtonFiltraPianificatoECircolato.isSelected();

        // 1. Blocco del grafico
        if (!alreadyBlocked && !tracce.isInBlocco()) {
            tracce.setInAttesa(testi.getString("ControlloStoricoTracce.caricamento"));
        }

        TimeInterval i = tracce.getTimeInterval();

        // 2. Lista collezioni
        // *************************************************************************
        Set<Integer> collezioniPermesse = new HashSet<>();
        // null is allowed on purpose: a passage whose train yields a null collection still passes
        // the collection filters below.
        collezioniPermesse.add(null);
        for (DatiCollezione c : this.mapCollezioni.values()) {
            if (c.attivo) {
                collezioniPermesse.add(c.idCollezione);
            }
        }
        tracce.setCollezioniPermesse(collezioniPermesse);
        // *************************************************************************

        // 3. Calcolo giornate
        // *************************************************************************
        if (jCheckBoxCaricaFile.isSelected()) {
            try {
                int g1 = (Integer) jSpinnerCircolatoDa.getValue();
                int g2 = (Integer) jSpinnerCircolatoA.getValue();
                tracce.setGiornoIniziale(g1);
                tracce.setGiornoFinale(g2);
            } catch (Exception ex) {
            }
        } else {
            // Database mode counts days from the scenario start to each picker date.
            tracce.setGiornoIniziale(DateUtils2.daysBetween(this.trenoBase.scenario.dataInizio, datePickerPrimoGiorno.getDate()));
            tracce.setGiornoFinale(DateUtils2.daysBetween(this.trenoBase.scenario.dataInizio, datePickerUltimoGiorno.getDate()));
            // *************************************************************************
        }

        // 5. Lettura percorsi e dati di circolazione
        Collection<Integer> archiDiretti = null;
        TreeSet<StationStop> percorsi;
        List circolati;
        // Forward and inverse arc ids together, so passages in both directions are read.
        Collection<Integer> idArchi = getArchiCorridoio(tracce.getListaDatiCorridoio());
        if (tracce.isCaricatoDaFile()) {

            int g1 = (Integer) jSpinnerCircolatoDa.getValue();
            int g2 = (Integer) jSpinnerCircolatoA.getValue();

            InterfacciaFile file = tracce.getInterfacciaFile();
            try {
                // The file is parsed again on each update; an unreadable file or one from another
                // scenario stops the update with an error dialog.
                file.caricaFile();
            } catch (InterfacciaFileException iex) {
                Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.fileCircolatoNonValido"), testi.getString("ControlloStoricoTracce.fileNonValidoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                return false;
            } catch (ScenarioMismatchException scex) {
                Dialogs.showMessage(this, testi.getString("ControlloStoricoTracce.erroreScenarioMismatch"), Dialogs.ERROR_MESSAGE_TYPE);
                return false;
            }

            // ids1 comes from the train-number text only when the "planned and actual" radio is
            // on; otherwise the lookup gets an empty filter. ids2 always uses the text.
            Set<TrenoRiferimento> ids1 = new HashSet<>(file.getIDTrenoDaNumeroGlobMultiplo(applicaTreniFiltro ? this.jTextAreaListaTreni.getText() : ""));
            Set<TrenoRiferimento> ids2 = new HashSet<>(file.getIDTrenoDaNumeroGlobMultiplo(jTextAreaListaTreni.getText()));

            // Planned passages and the passages given to the actual-running reader come from two
            // separate calls, one per set, and are filtered with different id sets.
            percorsi = file.leggiTreni(i.getTempoInizio(), i.getTempoFine(), idArchi);
            TreeSet<StationStop> treniCircolato = file.leggiTreni(i.getTempoInizio(), i.getTempoFine(), idArchi);
            circolati = file.leggiCircolato(treniCircolato, g1, g2, getTaglioCode());
            if (!ids1.isEmpty()) {
                percorsi.removeIf(t -> !ids1.contains(t.train));
            }
            if (!ids2.isEmpty()) {
                treniCircolato.removeIf(t -> !ids2.contains(t.train));
            }
        } else {
            // Database mode: a blank train-number text disables all train-number filtering of
            // passages.
            boolean applicaTreniFiltroCircolazione = !jTextAreaListaTreni.getText().trim().isEmpty();
            Set<TrenoRiferimento> ids1 = new HashSet<>(interfacciaOrario.getGestoreTreni().getIDTrenoDaNumeroGlobMultiplo(applicaTreniFiltro ? this.jTextAreaListaTreni.getText() : ""));
            Set<TrenoRiferimento> ids2 = new HashSet<>(interfacciaOrario.getGestoreTreni().getIDTrenoDaNumeroGlobMultiplo(jTextAreaListaTreni.getText()));

            // Planned passages within the window's interval on the corridor arcs, limited to
            // allowed collections and, when both the radio and the text ask for it, to the matched
            // trains.
            percorsi = interfacciaOrario.getPercorsi().findPassages(tracce.getTimeInterval(), idArchi);
            percorsi.removeIf(t -> !collezioniPermesse.contains(interfacciaOrario.getGestoreTreni().getCollezioneTreno(t.train)));

            if (applicaTreniFiltro && applicaTreniFiltroCircolazione) {
                percorsi.removeIf(t -> !ids1.contains(t.train));
            }

            // Passages used to build actual running are filtered by collection and, whenever the
            // text is not blank, by the train numbers, whatever the radio says.
            TreeSet<StationStop> eventiTreni = interfacciaOrario.getPercorsi().findPassages(tracce.getTimeInterval(), idArchi);
            eventiTreni.removeIf(t -> !collezioniPermesse.contains(interfacciaOrario.getGestoreTreni().getCollezioneTreno(t.train)));
            if (applicaTreniFiltroCircolazione) {
                eventiTreni.removeIf(t -> !ids2.contains(t.train));
            }

            // A null result means actual running could not be computed; the user is told and the
            // window is left without new data.
            circolati = TracceCircolato.getCircolatiArco(trenoBase, interfacciaOrario, pt, rete, ct, eventiTreni, tracce.getListaDatiCorridoio(), getTaglioCode(), getGiornate(), con);
            if (circolati == null) {
                Dialogs.showMessage(this, testi.getString("ControlloStoricoTracce.erroreCaricamentoCircolato"), Dialogs.INFORMATION_MESSAGE_TYPE);
                return false;
            }
        }

        // 6. Lettura e calcolo ritardi secondari
        Map mapRitardiSecondari = TracceCircolato.getRitardiSecondari(ritardiSecondari, percorsi, getGiornate());

        // 7. Calcolo statistiche (medie, mediane, percentuali)
        Map statichePercorsi = TracceCircolato.statisticheBase(circolati);
        Map fasce = TracceCircolato.calcolaBarre(statichePercorsi, getPercentuali(), Color.YELLOW, Color.RED);
        Map medie = TracceCircolato.statisticheMedia(statichePercorsi, coloreMedia);
        Map mediane = TracceCircolato.statisticheMediana(statichePercorsi, coloreMediana);

        // 8. Configurazione della finestra
        tracce.setDatiRitardiSecondari(mapRitardiSecondari);
        tracce.setFasce(fasce);
        // Delay bands are drawn only when the box is ticked and the percentile text parsed into at
        // least one group.
        tracce.setDisegnaRitardi(jCheckBoxPercentualeRitardo.isSelected() && getPercentuali().length > 0);
        tracce.setMedie(medie);
        tracce.setMediane(mediane);
        tracce.setCircolati(circolati);
        tracce.setPercorsi(percorsi);

        // Every train category in the registry is allowed, so this step never hides a category.
        Set<Integer> categoriePermesse = new HashSet<>();
        for (IDatiCategoriaTreno d : interfacciaOrario.getAnagrafiche().getCategorieTreno().getElementi()) {
            categoriePermesse.add(d.getID());
        }
        tracce.setCategoriePermesse(categoriePermesse);
        tracce.setIsFiltroTreniAttivo(!jTextAreaListaTreni.getText().trim().isEmpty());
        tracce.setColoreCircolatoFisso(jRadioButtonColoreCircolatoFisso.isSelected());
        tracce.setDisegnaCircolato(jCheckBoxCircolato.isSelected());
        tracce.setColoreCircolatiFisso(pannelloColoreCircolato.getColor());
        tracce.setColoreCircolatoSenzaPianificato(pannelloColoreTreniSenzaPianificato.getColor());
        tracce.setBinariPermessi(null);
        tracce.setMapCollezioni(mapCollezioni);

        Font f = DatiTipoDiLocalita.daStringaAFont(placeHolderFont.getText());
        tracce.layerOrarioGrafico.setFontNumeriTreno(f);

        // Forward and inverse arcs in corridor order, plus their union for the unplanned-train
        // search.
        LinkedList<Integer> archiDirettiCorridoio = getArchiDirettiCorridoio(tracce.getListaDatiCorridoio());
        LinkedList<Integer> archiInversi = getArchiInversiCorridoio(tracce.getListaDatiCorridoio());
        Collection<Integer> archiCorridoio = new HashSet<>(); // Tutti gli archi del corridoio (diretti e inversi)
        archiCorridoio.addAll(archiDirettiCorridoio);
        archiCorridoio.addAll(archiInversi);

        // Locations at both ends of each forward arc; the unplanned-train queries are limited to
        // them.
        Set<Integer> idLocalita = new HashSet<>();
        for (int idArco : archiDirettiCorridoio) {
            DatiArco a = interfacciaOrario.getRete().getMapArchi().get(idArco);
            idLocalita.add(a.idLocalitaProvenienza);
            idLocalita.add(a.idLocalitaDestinazione);
        }

        // I treni "senza pianificato" si considerano solo se richiesto.
        tracce.setArchiDiretti(archiDirettiCorridoio);
        // Both queries use the same locations, days and interval. The second yields the names that
        // pass the train-number filter, and elaboraTreniSenzaPianificato keeps only those when any
        // are found.
        if (jCheckBoxMostraTreniSenzaPianificato.isSelected()) {
            Map treniSenzaPianificato = con.leggiTreniSenzaPianificato(idLocalita, getGiornate(), i.getSecondiInizio(), i.getSecondiDurata());
            Collection<String> filtri = getNumeriTrenoNonPianificati(jTextAreaListaTreni.getText(), idLocalita, getGiornate(), i.getSecondiInizio(), i.getSecondiDurata());
            tracce.setTreniSenzaPianificato(elaboraTreniSenzaPianificato(treniSenzaPianificato, archiCorridoio, new HashSet<>(filtri)));
        } else {
            tracce.setTreniSenzaPianificato(Collections.emptyMap());
        }
        tracce.setArchiInversi(archiInversi);
        tracce.setTipoCodice(this.tipoCodiceModel.getSelectedItem());
        tracce.setFontNumeriTreno(f);
        tracce.setIntervalloTaccheCorte((Integer) jSpinnerIntervalloTaccheCorte.getValue());
        tracce.setIntervalloTaccheLunghe((Integer) jSpinnerIntervalloTaccheLunghe.getValue());
        tracce.setIntervalloTaccheGrigie((Integer) jSpinnerIntervalloTaccheGrigie.getValue());
        // These two recalculations run after the arcs and filters above are set, since they depend
        // on them.
        tracce.ricalcolaMapLocalitaArco();
        tracce.aggiornaMatriciStazione();
        tracce.setMostraOreArrivoPartenza(jCheckBoxMostraOreArriviPartenze.isSelected());
        tracce.setMostraEtichetteTreniSenzaPianificato(jCheckBoxEtichetteTreniSenzaPianificato.isSelected());

        // 9. Aggiornamento dei sottografici
        tracce.aggiornaSottoGrafici();

        // 10. Sblocco grafico
        if (!alreadyBlocked) {
            tracce.sblocca();
        }

        // Allowed location types are set after release, so this call does not depend on the
        // blocking state.
        tracce.setTipiLocalitaPermessi(tipiLocalitaPermessi);
        return true;
    }

    /**
     * Restituisce i numeri dei treni senza pianificato che corrispondono al
     * filtro, esclusi quelli che corrispondono a treni dell'orario.
     *
     * @param filtro filtro sui numeri di treno
     * @param idLocalita insieme delle località da considerare nella ricerca
     * @param giornate lista di giornate di riferimento
     * @param secondiGiornata secondi di inizio della ricerca
     * @param secondiDurata durata della ricerca (in secondi)
     * @return numeri dei treni senza pianificato
     */
    private Collection<String> getNumeriTrenoNonPianificati(String filtro, Collection<Integer> idLocalita, Collection<Integer> giornate, int secondiGiornata, int secondiDurata) {
        Map<DatiCircolatoTreno, ?> m = this.con.leggiTreniSenzaPianificato(idLocalita, getGiornate(), secondiGiornata, secondiDurata);
        Set<String> lista = new HashSet<>();
        for (DatiCircolatoTreno d : m.keySet()) {
            lista.add(d.nome);
        }
        Set<Pattern> patterns = new LinkedHashSet<>();
        // Newlines count as commas, and every part is trimmed and compiled as a glob pattern.
        String[] iteratore = filtro.replaceAll("\n", ",").split(",");
        for (String s : iteratore) {
            patterns.add(GlobPatterns.compilePattern(s.trim()));
        }
        Set<String> rimossi = new HashSet<>();
        for (String s : lista) {
            for (Pattern p : patterns) {
                if (p.matcher(s).matches()) {
                    rimossi.add(s);
                    break;
                }
            }
        }

        Set<String> aggiunti = new HashSet<>();
        Collection<TrenoRiferimento> id = interfacciaOrario.getGestoreTreni().getIDTrenoDaNumeroGlobMultiplo(filtro);
        for (TrenoRiferimento trenoRif : id) {
            aggiunti.add(interfacciaOrario.getGestoreTreni().getNumeroTreno(trenoRif));
        }

        rimossi.removeAll(aggiunti);
        return rimossi;
    }

    /**
     * Forward arc ids in corridor order; duplicates are kept, unlike getArchiCorridoio.
     */
    private LinkedList<Integer> getArchiDirettiCorridoio(LinkedList<DatiCorridoioArco> lista) {
        LinkedList<Integer> corridoio = new LinkedList<>();
        for (DatiCorridoioArco a : lista) {
            corridoio.add(a.idArco);
        }
        return corridoio;
    }

    /**
     * Inverse arc ids, each at the same position as its forward arc.
     */
    private LinkedList<Integer> getArchiInversiCorridoio(LinkedList<DatiCorridoioArco> lista) {

        LinkedList<Integer> corridoio = new LinkedList<>();
        for (DatiCorridoioArco a : lista) {
            corridoio.add(a.idArcoInverso);
        }
        return corridoio;
    }

    /**
     * Invalida tutti gli storici tracce.
     */
    final void invalidaStoriciTracce() {
        for (FinestraStoricoTracce fs : finestreStoriciTracce.values()) {
            StoricoTracce tracce = fs.getStoricoTracce();
            if (tracce != null) {
                tracce.layerOrarioGrafico.invalidaBackBuffer();
                tracce.repaint();
            }
        }
    }

    /**
     * Restituisce l'insieme delle giornate associate al pannello di controllo
     * del grafico degli storici di tracce.
     *
     * @param giornate abilitazioni logiche sulla settimana
     * @return insieme delle giornate, vuoto se il circolato è caricato da
     * file, oppure null se la data scelta è fuori dallo scenario o non valida
     */
    private Set<Integer> giornate(boolean[] giornate) {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

        try {
            // File mode ignores weekdays and dates and always returns an empty set.
            if (jCheckBoxCaricaFile.isSelected()) {
                return new HashSet<>();
            }
            // Formatting and parsing back drops the time of day, so the day count below uses a
            // date at midnight.
            String dataScelta = df.format(datePickerData.getDate());

            java.sql.Date inizioScenario = trenoBase.scenario.dataInizio;
            int g1 = DateUtils2.daysBetween(inizioScenario, df.parse(dataScelta));
            // La data di riferimento per la visualizzazione grafici deve essere compresa all'interno dello scenario corrente.
            if (g1 < 0 || g1 >= trenoBase.scenario.durata) {
                return null;
            }
            // Il primo giorno non può precedere l'inizio dello scenario.
            int k1 = Math.max(0, DateUtils2.daysBetween(inizioScenario, datePickerPrimoGiorno.getDate()));
            int k2 = DateUtils2.daysBetween(inizioScenario, datePickerUltimoGiorno.getDate());

            // Day i is checked against flag (i + offset) % 7. For example, with offset 2, day 0
            // checks Wednesday's flag and day 5 checks Monday's.
            int offset = DateUtils2.weekdayAfter(this.trenoBase.scenario.dataInizio, 0);
            Set<Integer> insieme = new HashSet<Integer>();
            try {
                for (int i = k1; i <= k2; i++) {
                    if (giornate[(i + offset) % 7]) {
                        insieme.add(i);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }
            return insieme;

        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * Gestisce la casella di abilitazione delle dimensioni personalizzate.
     *
     * @param evt evento associato
     */
    final void jCheckBoxDimensioniPersonalizzateItemStateChanged(java.awt.event.ItemEvent evt) {
        // Size spinners, their labels and the resize button follow the custom-size box; the sizes
        // are applied only by that button or on load.
        this.jSpinnerLarghezza.setEnabled(jCheckBoxDimensioniPersonalizzate.isSelected());
        this.jSpinnerAltezza.setEnabled(jCheckBoxDimensioniPersonalizzate.isSelected());
        this.jLabelLarghezza.setEnabled(jCheckBoxDimensioniPersonalizzate.isSelected());
        this.jLabelAltezza.setEnabled(jCheckBoxDimensioniPersonalizzate.isSelected());
        this.jButtonRidimensionaFinestre.setEnabled(jCheckBoxDimensioniPersonalizzate.isSelected());
    }

    /**
     * Gestisce la modifica del font dei numeri di treno sull'orario grafico.
     *
     * @param evt evento associato
     */
    final void placeHolderFontMouseClicked(MouseEvent evt) {
        // Opens the font chooser on the current font; a cancelled chooser leaves fontSelezionato
        // null and nothing changes.
        Font f = DatiTipoDiLocalita.daStringaAFont(placeHolderFont.getText());
        FontChooser fc = new FontChooser(this.trenoBase.trenoMain, f);
        fc.setVisible(true);
        f = fc.fontSelezionato;
        if (f == null) {
            return;
        }
        placeHolderFont.setText(DatiTipoDiLocalita.daFontAStringa(f));

        // The new font goes to every window's timetable layer, then their cached drawing is
        // discarded so the next paint uses it.
        for (FinestraStoricoTracce fs : finestreStoriciTracce.values()) {
            StoricoTracce tracce = fs.getStoricoTracce();
            if (tracce != null) {
                tracce.layerOrarioGrafico.setFontNumeriTreno(f);
            }
        }
        invalidaStoriciTracce();
    }

    /**
     * Gestisce la modifica dell'intervallo tra tacche corte.
     *
     * @param evt evento associato
     */
    final void jSpinnerIntervalloTaccheCorteStateChanged(ChangeEvent evt) {
        // Each tick spinner pushes its value to all windows, without repainting here.
        int d = (Integer) jSpinnerIntervalloTaccheCorte.getValue();
        for (FinestraStoricoTracce fs : finestreStoriciTracce.values()) {
            fs.getStoricoTracce().setIntervalloTaccheCorte(d);
        }
    }

    /**
     * Gestisce la modifica dell'intervallo tra tacche lunghe.
     *
     * @param evt evento associato
     */
    final void jSpinnerIntervalloTaccheLungheStateChanged(ChangeEvent evt) {
        int d = (Integer) jSpinnerIntervalloTaccheLunghe.getValue();
        for (FinestraStoricoTracce fs : finestreStoriciTracce.values()) {
            fs.getStoricoTracce().setIntervalloTaccheLunghe(d);
        }
    }

    /**
     * Gestisce la modifica dell'intervallo tra tacche grigie.
     *
     * @param evt evento associato
     */
    final void jSpinnerIntervalloTaccheGrigieStateChanged(ChangeEvent evt) {
        int d = (Integer) jSpinnerIntervalloTaccheGrigie.getValue();
        for (FinestraStoricoTracce fs : finestreStoriciTracce.values()) {
            fs.getStoricoTracce().setIntervalloTaccheGrigie(d);
        }
    }

    /**
     * Gestisce la modifica delle abilitazioni di titolo sull'orario grafico.
     *
     * @param evt evento associato
     */
    final void jCheckBoxMostraTitoloItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce fs : finestreStoriciTracce.values()) {
            StoricoTracce tracce = fs.getStoricoTracce();
            // The second argument picks the title style: origin–destination codes when true,
            // corridor name otherwise.
            tracce.setMostraTitolo(jCheckBoxMostraTitolo.isSelected(), jRadioButtonODTitle.isSelected());
            tracce.repaint();
        }
    }

    /**
     * Gestisce la modifica dell'abilitazione della visualizzazione degli orari
     * sotto le tracce.
     *
     * @param evt evento associato
     */
    final void jCheckBoxOreInBassoItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce fs : finestreStoriciTracce.values()) {
            StoricoTracce tracce = fs.getStoricoTracce();
            tracce.setMostraOreSotto(jCheckBoxOreInBasso.isSelected());
            tracce.repaint();
        }
    }

    /**
     * Gestisce la modifica dell'abilitazione della visualizzazione della data.
     *
     * @param evt evento associato
     */
    final void jCheckBoxMostraDataItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce fs : finestreStoriciTracce.values()) {
            StoricoTracce tracce = fs.getStoricoTracce();
            // The date is never shown in file mode, whatever the box says, because that mode has
            // no reference date.
            tracce.setMostraData(jCheckBoxMostraData.isSelected() && !jCheckBoxCaricaFile.isSelected());
            tracce.repaint();
        }
    }

    /**
     * Distance options: km points and inter-distances are shown only while "show distances" is
     * ticked, and their radios are enabled only then.
     */
    final void jCheckBoxMostraDistanzeaggiornaRappresentazioneInterdistanze(java.awt.event.ItemEvent evt) {
        jRadioButtonMostraKmPoints.setEnabled(jCheckBoxMostraDistanze.isSelected());
        jRadioButtonMostraInterdistanze.setEnabled(jCheckBoxMostraDistanze.isSelected());
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setMostraKmPoints(jCheckBoxMostraDistanze.isSelected() && jRadioButtonMostraKmPoints.isSelected());
            storicoTracce.setMostraInterdistanze(jCheckBoxMostraDistanze.isSelected() && jRadioButtonMostraInterdistanze.isSelected());
            storicoTracce.repaint();
        }
    }

    /**
     * Same update as the distance checkbox, run when the km-point radio toggles.
     */
    final void jRadioButtonMostraKmPointsaggiornaRappresentazioneInterdistanze(java.awt.event.ItemEvent evt) {
        jRadioButtonMostraKmPoints.setEnabled(jCheckBoxMostraDistanze.isSelected());
        jRadioButtonMostraInterdistanze.setEnabled(jCheckBoxMostraDistanze.isSelected());
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setMostraKmPoints(jCheckBoxMostraDistanze.isSelected() && jRadioButtonMostraKmPoints.isSelected());
            storicoTracce.setMostraInterdistanze(jCheckBoxMostraDistanze.isSelected() && jRadioButtonMostraInterdistanze.isSelected());
            storicoTracce.repaint();
        }
    }

    /**
     * Same update again for the inter-distance radio; it sets the flags without repainting.
     */
    final void jRadioButtonMostraInterdistanzeaggiornaRappresentazioneInterdistanze(java.awt.event.ItemEvent evt) {
        jRadioButtonMostraKmPoints.setEnabled(jCheckBoxMostraDistanze.isSelected());
        jRadioButtonMostraInterdistanze.setEnabled(jCheckBoxMostraDistanze.isSelected());
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setMostraKmPoints(jCheckBoxMostraDistanze.isSelected() && jRadioButtonMostraKmPoints.isSelected());
            storicoTracce.setMostraInterdistanze(jCheckBoxMostraDistanze.isSelected() && jRadioButtonMostraInterdistanze.isSelected());
        }
    }

    /**
     * Resizes every window's content pane to the spinner values and repacks; nothing happens
     * unless custom sizes are ticked.
     */
    final void jButtonRidimensionaFinestreActionPerformed(java.awt.event.ActionEvent evt) {
        if (jCheckBoxDimensioniPersonalizzate.isSelected()) {
            for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
                finestra.getContentPane().setPreferredSize(new java.awt.Dimension((Integer) jSpinnerLarghezza.getValue(), (Integer) jSpinnerAltezza.getValue()));
                finestra.getContentPane().setSize(new java.awt.Dimension((Integer) jSpinnerLarghezza.getValue(), (Integer) jSpinnerAltezza.getValue()));
                finestra.pack();
            }
        }
    }

    /**
     * File mode disables the reference date, date display, shift buttons and weekday boxes,
     * enables the file controls, shows the day-index card and hides headway analysis; clearing the
     * box reverses all of this.
     */
    final void jCheckBoxCaricaFileItemStateChanged(java.awt.event.ItemEvent evt) {
        datePickerData.setEnabled(!jCheckBoxCaricaFile.isSelected());
        this.jCheckBoxMostraData.setEnabled(!jCheckBoxCaricaFile.isSelected());
        jButtonShiftIndietro.setEnabled(!jCheckBoxCaricaFile.isSelected());
        jButtonShiftAvanti.setEnabled(!jCheckBoxCaricaFile.isSelected());
        placeHolderFile.setEnabled(jCheckBoxCaricaFile.isSelected());
        jButtonCaricaFile.setEnabled(jCheckBoxCaricaFile.isSelected());
        ((CardLayout) jCardPanel.getLayout()).show(jCardPanel, jCheckBoxCaricaFile.isSelected() ? "card3" : "card2");
        this.jButtonHeadwayAnalysis.setVisible(!jCheckBoxCaricaFile.isSelected());
        jCheckBoxLun.setEnabled(!jCheckBoxCaricaFile.isSelected());
        jCheckBoxMar.setEnabled(!jCheckBoxCaricaFile.isSelected());
        jCheckBoxMer.setEnabled(!jCheckBoxCaricaFile.isSelected());
        jCheckBoxGio.setEnabled(!jCheckBoxCaricaFile.isSelected());
        jCheckBoxVen.setEnabled(!jCheckBoxCaricaFile.isSelected());
        jCheckBoxSab.setEnabled(!jCheckBoxCaricaFile.isSelected());
        jCheckBoxDom.setEnabled(!jCheckBoxCaricaFile.isSelected());
    }

    /**
     * Settings are saved first, while the controls still hold them; close then shuts the windows
     * and unregisters from TimetableFactory before disposal.
     */
    final void formWindowClosing(java.awt.event.WindowEvent evt) {
        salvaDati();
        this.close();
        this.dispose();
    }

    final void searchFieldFiltroStazioneKeyReleased(java.awt.event.KeyEvent evt) {
        aggiornaCorridoi();
    }

    /**
     * The percentile text is editable only while the box is ticked; windows get only the flag, and
     * the text is parsed on the next load.
     */
    final void jCheckBoxPercentualeRitardoItemStateChanged(java.awt.event.ItemEvent evt) {
        placeHolderPercentuali.setEnabled(jCheckBoxPercentualeRitardo.isSelected());
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setDisegnaRitardi(jCheckBoxPercentualeRitardo.isSelected());
        }
    }

    /**
     * Colour-source radios follow the actual-running box, and the fixed-colour panel is enabled
     * only when that box and the fixed radio are both on.
     */
    final void jCheckBoxCircolatoItemStateChanged(java.awt.event.ItemEvent evt) {
        jRadioButtonColoreCircolatoDaTreno.setEnabled(jCheckBoxCircolato.isSelected());
        jRadioButtonColoreCircolatoFisso.setEnabled(jCheckBoxCircolato.isSelected());
        pannelloColoreCircolato.setEnabled(jCheckBoxCircolato.isSelected() && jRadioButtonColoreCircolatoFisso.isSelected());
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setDisegnaCircolato(jCheckBoxCircolato.isSelected());
        }
    }

    /**
     * The mean colour and thickness controls follow the mean box, and the flag goes to every
     * window.
     */
    final void jCheckBoxMediaItemStateChanged(java.awt.event.ItemEvent evt) {
        pannelloColoreMedia.setEnabled(jCheckBoxMedia.isSelected());
        jSpinnerSpessoreMedia.setEnabled(jCheckBoxMedia.isSelected());
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setDisegnaMedia(jCheckBoxMedia.isSelected());
        }
    }

    /**
     * The median colour and thickness controls follow the median box, and the flag goes to every
     * window.
     */
    final void jCheckBoxMedianaItemStateChanged(java.awt.event.ItemEvent evt) {
        pannelloColoreMediana.setEnabled(jCheckBoxMediana.isSelected());
        jSpinnerSpessoreMediana.setEnabled(jCheckBoxMediana.isSelected());
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setDisegnaMediana(jCheckBoxMediana.isSelected());
        }
    }

    /**
     * Planned-line thickness follows the planned box, and the flag goes to every window.
     */
    final void jCheckBoxPianificatoItemStateChanged(java.awt.event.ItemEvent evt) {
        jSpinnerSpessorePianificato.setEnabled(jCheckBoxPianificato.isSelected());
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setDisegnaPianificato(jCheckBoxPianificato.isSelected());
        }
    }

    /**
     * Browses for an actual-running file. The last chosen path is remembered under "UltimoFile";
     * JFileChooser opens in the parent folder when given a file, and defaults to "." when nothing
     * is saved.
     */
    final void jButtonCaricaFileActionPerformed(java.awt.event.ActionEvent evt) {
        final Map<String, Object> mapDatiLocali = trenoBase.getScenarioData(NOME_MODULO);
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File((String) mapDatiLocali.getOrDefault("UltimoFile", ".")));
        fc.setDialogTitle(testi.getString("ControlloStoricoTracce.apri"));
        // Only files with one of these four extensions are listed.
        fc.setFileFilter(new SimpleFileFilter(".circolato", ".stoch.gz", ".det.gz", ".bin.gz"));
        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            mapDatiLocali.put("UltimoFile", fc.getSelectedFile().toString());
            placeHolderFile.setText(fc.getSelectedFile().toString());
        }
    }

    /**
     * Shifts the selected period back by one day and refreshes the history windows.
     *
     * @param evt
     */
    final void jButtonShiftIndietroActionPerformed(java.awt.event.ActionEvent evt) {
        // Moves the first day back 24 hours. A date refused by the scenario-range veto is put back
        // as it was, so the range never leaves the scenario.
        Date primoGiornoCorrente = datePickerPrimoGiorno.getDate();
        Date nuovoPrimoGiornoCorrente = new Date(primoGiornoCorrente.getTime() - 24 * 3600 * 1000);
        try {
            datePickerPrimoGiorno.setDate(nuovoPrimoGiornoCorrente);
            datePickerPrimoGiorno.repaint();
        } catch (PropertyVetoException ex) {
            try {
                datePickerPrimoGiorno.setDate(primoGiornoCorrente);
                datePickerPrimoGiorno.repaint();
            } catch (PropertyVetoException ex1) {
                ex1.printStackTrace();
            }
        }

        // The last day moves separately, so near a scenario edge one picker may move while the
        // other stays, shortening or lengthening the range by one day.
        Date ultimoGiornoCorrente = datePickerUltimoGiorno.getDate();
        Date nuovoUltimoGiornoCorrente = new Date(ultimoGiornoCorrente.getTime() - 24 * 3600 * 1000);
        try {
            datePickerUltimoGiorno.setDate(nuovoUltimoGiornoCorrente);
            datePickerUltimoGiorno.repaint();
        } catch (PropertyVetoException ex) {
            try {
                datePickerUltimoGiorno.setDate(ultimoGiornoCorrente);
                datePickerUltimoGiorno.repaint();
            } catch (PropertyVetoException ex1) {
                ex1.printStackTrace();
            }
        }
        // Rebuilds every window on the refresh thread with the new range.
        aggiornaContenutoStoriciTracce();
    }

    /**
     * Shifts the selected period forward by one day and refreshes the history windows.
     *
     * @param evt
     */
    final void jButtonShiftAvantiActionPerformed(java.awt.event.ActionEvent evt) {
        Date primoGiornoCorrente = datePickerPrimoGiorno.getDate();
        // Forward shift by 24 hours with the same veto recovery as the backward shift.
        Date nuovoPrimoGiornoCorrente = new Date(primoGiornoCorrente.getTime() + 24 * 3600 * 1000);
        try {
            datePickerPrimoGiorno.setDate(nuovoPrimoGiornoCorrente);
            datePickerPrimoGiorno.repaint();
        } catch (PropertyVetoException ex) {
            try {
                datePickerPrimoGiorno.setDate(primoGiornoCorrente);
                datePickerPrimoGiorno.repaint();
            } catch (PropertyVetoException ex1) {
                ex1.printStackTrace();
            }
        }

        Date ultimoGiornoCorrente = datePickerUltimoGiorno.getDate();
        Date nuovoUltimoGiornoCorrente = new Date(ultimoGiornoCorrente.getTime() + 24 * 3600 * 1000);
        try {
            datePickerUltimoGiorno.setDate(nuovoUltimoGiornoCorrente);
            datePickerUltimoGiorno.repaint();
        } catch (PropertyVetoException ex) {
            try {
                datePickerUltimoGiorno.setDate(ultimoGiornoCorrente);
                datePickerUltimoGiorno.repaint();
            } catch (PropertyVetoException ex1) {
                ex1.printStackTrace();
            }
        }

        // All windows are rebuilt for the shifted range.
        aggiornaContenutoStoriciTracce();
    }

    /**
     * Maps the chosen name back to a corridor id by scanning the map. A null selection, as when
     * the list is emptied, leaves the previous id as it is; with duplicate names the first match
     * in map order wins.
     */
    final void jListCorridoiValueChanged(javax.swing.event.ListSelectionEvent evt) {
        String selectedValue = jListCorridoi.getSelectedValue();
        if (selectedValue != null)
            for (int idCorridoio : mapDatiCorridoi.keySet()) {
                if (mapDatiCorridoi.get(idCorridoio).getNomeCorridoio().equals(selectedValue)) {
                    idCorridoioSelezionato = idCorridoio;
                    return;
                }
            }
    }

    /**
     * Track display flag pushed to every window with a repaint.
     */
    final void jCheckBoxMostraBinariItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setMostraBinariALato(jCheckBoxMostraBinari.isSelected());
            storicoTracce.repaint();
        }
    }

    /**
     * Normal-direction flag pushed to every window with a repaint.
     */
    final void jCheckBoxMostraDirezioneNormaleItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setMostraDirezioneNormale(jCheckBoxMostraDirezioneNormale.isSelected());
            storicoTracce.repaint();
        }
    }

    /**
     * Inverse-direction flag pushed to every window with a repaint.
     */
    final void jCheckBoxMostraDirezioneInversaItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setMostraDirezioneInversa(jCheckBoxMostraDirezioneInversa.isSelected());
            storicoTracce.repaint();
        }
    }

    /**
     * Both colour radios run the same update, so each switch applies twice with the same final
     * state.
     */
    final void jRadioButtonColoreCircolatoDaTrenoItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setColoreCircolatoFisso(jRadioButtonColoreCircolatoFisso.isSelected());
            storicoTracce.repaint();
        }
        // The fixed-colour panel is usable only when actual running is drawn and the fixed radio
        // is on.
        pannelloColoreCircolato.setEnabled(jCheckBoxCircolato.isSelected() && jRadioButtonColoreCircolatoFisso.isSelected());
    }

    final void jRadioButtonColoreCircolatoFissoItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setColoreCircolatoFisso(jRadioButtonColoreCircolatoFisso.isSelected());
            storicoTracce.repaint();
        }
        pannelloColoreCircolato.setEnabled(jCheckBoxCircolato.isSelected() && jRadioButtonColoreCircolatoFisso.isSelected());
    }

    /**
     * Arrival and departure time flag pushed to every window.
     */
    final void jCheckBoxMostraOreArriviPartenzeItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setMostraOreArrivoPartenza(jCheckBoxMostraOreArriviPartenze.isSelected());
            storicoTracce.repaint();
        }
    }

    /**
     * The unplanned-train colour label, colour panel and labels box follow this box, and the
     * drawing flag goes to every window.
     */
    final void jCheckBoxMostraTreniSenzaPianificatoItemStateChanged(java.awt.event.ItemEvent evt) {
        jLabelColoreTreniSenzaPianificato.setEnabled(jCheckBoxMostraTreniSenzaPianificato.isSelected());
        pannelloColoreTreniSenzaPianificato.setEnabled(jCheckBoxMostraTreniSenzaPianificato.isSelected());
        jCheckBoxEtichetteTreniSenzaPianificato.setEnabled(jCheckBoxMostraTreniSenzaPianificato.isSelected());
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setDisegnaTreniSenzaPianificato(jCheckBoxMostraTreniSenzaPianificato.isSelected());
            storicoTracce.repaint();
        }
    }

    /**
     * Label flag for unplanned trains pushed to every window.
     */
    final void jCheckBoxEtichetteTreniSenzaPianificatoItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setMostraEtichetteTreniSenzaPianificato(jCheckBoxEtichetteTreniSenzaPianificato.isSelected());
            storicoTracce.repaint();
        }
    }

    /**
     * The spinner holds a Float, so the cast unboxes it; a different model type would throw
     * ClassCastException here.
     */
    final void jSpinnerSpessoreMediaStateChanged(javax.swing.event.ChangeEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setSpessoreMedia((float) jSpinnerSpessoreMedia.getValue());
            storicoTracce.repaint();
        }
    }

    /**
     * Median thickness pushed to every window; Float unboxing as above.
     */
    final void jSpinnerSpessoreMedianaStateChanged(javax.swing.event.ChangeEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setSpessoreMediana((float) jSpinnerSpessoreMediana.getValue());
            storicoTracce.repaint();
        }
    }

    /**
     * Planned-line thickness pushed to every window; Float unboxing as above.
     */
    final void jSpinnerSpessorePianificatoStateChanged(javax.swing.event.ChangeEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setSpessorePianificato((float) jSpinnerSpessorePianificato.getValue());
            storicoTracce.repaint();
        }
    }

    /**
     * Unplanned-train line thickness pushed to every window; Float unboxing as above.
     */
    final void jSpinnerSpessoreCircolatoSenzaPianificatoStateChanged(javax.swing.event.ChangeEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setSpessoreCircolatoSenzaPianificato((float) jSpinnerSpessoreCircolatoSenzaPianificato.getValue());
            storicoTracce.repaint();
        }
    }

    /**
     * Date changes trigger nothing here; the new range is used on the next load or shift.
     */
    final void datePickerPrimoGiornoActionPerformed(java.awt.event.ActionEvent evt) {

    }

    /**
     * As for the first day, the last day is read only when loading or shifting.
     */
    final void datePickerUltimoGiornoActionPerformed(java.awt.event.ActionEvent evt) {

    }

    final void jButtonStampaActionPerformed(java.awt.event.ActionEvent evt) {
        // When no corridor is selected the id is null and nothing is printed. A hidden window is
        // not printed either.
        if (idCorridoioSelezionato != null && finestreStoriciTracce.containsKey(idCorridoioSelezionato)) {
            FinestraStoricoTracce finestra = finestreStoriciTracce.get(idCorridoioSelezionato);
            if (finestra.isVisible())
                finestra.print();
        }
    }

    /**
     * Runs when evt is null, as carica calls it, or for a SELECTED event. The DESELECTED event
     * from the button losing selection is ignored, so each switch is applied once with the new
     * value.
     */
    final void aggiornaRappresentazioneNumeriTreni(java.awt.event.ItemEvent evt) {
        if (evt == null || evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            // applica la modifica a tutte le finestre
            for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
                StoricoTracce storicoTracce = finestra.getStoricoTracce();
                storicoTracce.setVisualizzazioneEtichettaTreno(getVisualizzazioneEtichettaTreno());
                storicoTracce.setPosizioneEtichettaTreno(getPosizioneEtichettaTreno());
                storicoTracce.repaint();
            }
        }
    }
    


    
    /**
     * Sets the actual-running label mode and reapplies the current label position on every window.
     */
    private void aggiornaRappresentazioneNumeriTreniCircolato(VisualizzazioneEtichettaTreno v){
        for(FinestraStoricoTracce f : finestreStoriciTracce.values())
        {
            StoricoTracce s = f.getStoricoTracce(); 
            s.setVisualizzazioneEtichettaTrenoCircolato(v);
            s.setPosizioneEtichettaTreno(getPosizioneEtichettaTreno());
            s.repaint();
        }
    }
    
    /**
     * These three handlers do not check the event state, so the button losing selection also
     * pushes its own value; the windows keep whichever call runs last.
     */
    final void jRadioButtonNumeriTreniCircolatoMaiaggiornaRappresentazioneNumeriTreni(java.awt.event.ItemEvent evt) {
        aggiornaRappresentazioneNumeriTreniCircolato(VisualizzazioneEtichettaTreno.MAI);
    }
                                                           

    final void jRadioButtonNumeriTreniCircolatoOnOveraggiornaRappresentazioneNumeriTreni(java.awt.event.ItemEvent evt) {
        aggiornaRappresentazioneNumeriTreniCircolato(VisualizzazioneEtichettaTreno.ONMOUSEOVER);
    }
                                                                 

    final void jRadioButtonNumeriTreniCircolatoSempreaggiornaRappresentazioneNumeriTreni(java.awt.event.ItemEvent evt) {
        aggiornaRappresentazioneNumeriTreniCircolato(VisualizzazioneEtichettaTreno.SEMPRE);
    }
                                                                 

    /**
     * All three colour-source radios lead to one update that reads the whole group.
     */
    final void jRadioButtonColoriCategorieActionPerformed(java.awt.event.ActionEvent evt) {
        selezioneColoreTrenoEvent();
    }
                                                    

    final void jRadioButtonColoriTreniActionPerformed(java.awt.event.ActionEvent evt) {
        selezioneColoreTrenoEvent();
    }
                                                    

    final void jRadioButtonColoriTOCActionPerformed(java.awt.event.ActionEvent evt) {
        selezioneColoreTrenoEvent();
    }
                                                 
    
    /**
     * Gives every window the colour source from getSelezioneColoreTrenoEnum and repaints it.
     */
    private void selezioneColoreTrenoEvent()
    {
        for(FinestraStoricoTracce f : finestreStoriciTracce.values())
        {
            f.setUsaColoriTreni(getSelezioneColoreTrenoEnum());
            f.repaint();
        }
    }

    /**
     * TOC is checked first, then categories; any other state, including none selected, means
     * colours by train.
     */
    private ModalitaRicerca getSelezioneColoreTrenoEnum() {
        if (jRadioButtonColoriTOC.isSelected()) {
            return ModalitaRicerca.DA_TOC;
        } else if (jRadioButtonColoriCategorie.isSelected()) {
            return ModalitaRicerca.DA_CATEGORIA;
        } 
        return ModalitaRicerca.DA_TRENO;
    }

    /**
     * Flag for times above the paths pushed to every window.
     */
    final void jCheckBoxOreInAltoItemStateChanged(java.awt.event.ItemEvent evt) {
        for(FinestraStoricoTracce f : finestreStoriciTracce.values())
        {
            StoricoTracce s = f.getStoricoTracce(); 
            s.setMostraOreSopra(jCheckBoxOreInAlto.isSelected());
            s.repaint();
        }
    }
                                               

    /**
     * Delegates to aggiornaRappresentazioneKmPointsAssoluti, which carica also reaches with a null
     * event.
     */
    final void jCheckBoxKmPointsAssolutiItemStateChanged(java.awt.event.ItemEvent evt) {
        aggiornaRappresentazioneKmPointsAssoluti(evt);
    }
                                                            

    /**
     * The hide-primary-part box is usable only while secondary delays are drawn.
     */
    final void jCheckBoxDisegnaRitardiSecondariItemStateChanged(java.awt.event.ItemEvent evt) {
        for(FinestraStoricoTracce f : finestreStoriciTracce.values())
        {
            f.getStoricoTracce().setDisegnaRitardiSecondari(jCheckBoxDisegnaRitardiSecondari.isSelected());
        }
        jCheckBoxNascondiPartePrimariaRitardiSecondari.setEnabled(jCheckBoxDisegnaRitardiSecondari.isSelected());
    }
                                                              

    /**
     * The box says "hide", so the window gets the negated value as "draw primary part".
     */
    final void jCheckBoxNascondiPartePrimariaRitardiSecondariItemStateChanged(java.awt.event.ItemEvent evt) {
        for(FinestraStoricoTracce f : finestreStoriciTracce.values())
        {
            f.getStoricoTracce().setDisegnaPartePrimariaRitardiSecondari( !jCheckBoxNascondiPartePrimariaRitardiSecondari.isSelected());
        }

    }
                                                                      

    /**
     * Spinner value from 0 to 100 pushed to every window without repainting.
     */
    final void jSpinnerTrasparenzaRitardiSecondariNonSelezionatiStateChanged(javax.swing.event.ChangeEvent evt) {
        int valoreSpinner = (int) jSpinnerTrasparenzaRitardiSecondariNonSelezionati.getValue();
        for(FinestraStoricoTracce f : finestreStoriciTracce.values())
        {
            f.getStoricoTracce().setTrasparenzaRitardiSecondariNonSelezionati(valoreSpinner);
        }
    }
                                                                                        

    /**
     * Both edge-colour radios push whether custom edge-type colours are selected, so the handler
     * may run for either event of the switch.
     */
    final void jRadioButtonDefaultEdgeTypeColorsItemStateChanged(java.awt.event.ItemEvent evt) {                                                                   
        for(FinestraStoricoTracce f : finestreStoriciTracce.values())
        {
            f.getStoricoTracce().setUsaColoriTipoDiArcoCustom(jRadioButtonCustomEdgeTypeColors.isSelected());
            f.getStoricoTracce().repaint();
        }
    }
                                                                  

    final void jRadioButtonCustomEdgeTypeColorsItemStateChanged(java.awt.event.ItemEvent evt) { 
        for(FinestraStoricoTracce f : finestreStoriciTracce.values())
        {
            f.getStoricoTracce().setUsaColoriTipoDiArcoCustom(jRadioButtonCustomEdgeTypeColors.isSelected());
            f.getStoricoTracce().repaint();
        }
    }
                                                                    

    /**
     * Both title settings are passed again, so switching style keeps the title's visibility.
     */
    final void jRadioButtonODTitleItemStateChanged(java.awt.event.ItemEvent evt) {
        for(FinestraStoricoTracce f : finestreStoriciTracce.values())
        {
            StoricoTracce s = f.getStoricoTracce();
            s.setMostraTitolo(jCheckBoxMostraTitolo.isSelected(), jRadioButtonODTitle.isSelected()); 
            s.repaint();
        }
    }
                                      

    /**
     * Opens the histogram frame for the selected corridor. In file mode the file is loaded first,
     * and a failure stops with an error; in database mode the frame gets null for the file.
     */
    final void jButtonHistogramsActionPerformed(java.awt.event.ActionEvent evt) {
        if (!checkPreUsoBottoniAnalisi()) return;
        InterfacciaFile circolatoPartenze = null;
        if(jCheckBoxCaricaFile.isSelected())
        {
            circolatoPartenze=InterfacciaFile.createNew(new File(placeHolderFile.getText().trim()),interfacciaOrario,true);
            try {
                circolatoPartenze.caricaFile();
            } catch (InterfacciaFileException e) {
                Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.fileCircolatoNonValido"),testi.getString("ControlloStoricoTracce.fileNonValidoTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
                return;
            } catch (ScenarioMismatchException e) {
                Dialogs.showMessage(this, testi.getString("ControlloStoricoTracce.erroreScenarioMismatch"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }
        // checkPreUsoBottoniAnalisi has run controlloValori, so a corridor id is set here.
        IDatiCorridoio datiCorridoio = interfacciaOrario.getDatiRete().getMapDatiCorridoi().get(idCorridoioSelezionato);
        LinkedList<DatiCorridoioArco> listaArchiCorridoio = datiCorridoio.getDatiCorridoioArchi();
        CircolatoMain hgDialog = new CircolatoMain(trenoBase,tipoCodiceModel.getSelectedItem(),listaArchiCorridoio,null,circolatoPartenze,this,interfacciaOrario);
        hgDialog.setVisible(true);
    }
                                  

    /**
     * Headway analysis has no file branch; its button is hidden in file mode by
     * jCheckBoxCaricaFileItemStateChanged.
     */
    final void jButtonHeadwayAnalysisActionPerformed(java.awt.event.ActionEvent evt) {                                                     
        if (!checkPreUsoBottoniAnalisi()) return;

        IDatiCorridoio datiCorridoio = interfacciaOrario.getDatiRete().getMapDatiCorridoi().get(idCorridoioSelezionato);
        LinkedList<DatiCorridoioArco> listaArchiCorridoio = datiCorridoio.getDatiCorridoioArchi();
        AnalisiHeadway headwayAnalysisJFrame = new AnalisiHeadway(trenoBase,tipoCodiceModel.getSelectedId(),idCorridoioSelezionato,getGiornateOK(),listaArchiCorridoio,null,this,interfacciaOrario);
        headwayAnalysisJFrame.setVisible(true);
    }
                                            

    /**
     * Corridor statistics get the optional loaded file and the day range from
     * getGiornoInizioCircolato and getGiornoFineCircolato, which follow the current mode.
     */
    final void jButtonCorridorStatisticsActionPerformed(java.awt.event.ActionEvent evt)  {                                      
        if (!checkPreUsoBottoniAnalisi()) return;
        InterfacciaFile circolatoPartenze = null;
        if(jCheckBoxCaricaFile.isSelected())
        {
            circolatoPartenze=InterfacciaFile.createNew(new File(placeHolderFile.getText().trim()),interfacciaOrario,true);
            try {
                circolatoPartenze.caricaFile();
            } catch (InterfacciaFileException e) {
                Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.fileCircolatoNonValido"),testi.getString("ControlloStoricoTracce.fileNonValidoTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
                return;
            } catch (ScenarioMismatchException e) {
                Dialogs.showMessage(this, testi.getString("ControlloStoricoTracce.erroreScenarioMismatch"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }
        IDatiCorridoio datiCorridoio = interfacciaOrario.getDatiRete().getMapDatiCorridoi().get(idCorridoioSelezionato);
        LinkedList<DatiCorridoioArco> listaArchiCorridoio = datiCorridoio.getDatiCorridoioArchi();
        StatisticheCorridoio hgDialog = new StatisticheCorridoio(trenoBase,tipoCodiceModel.getSelectedItem(),listaArchiCorridoio,null,circolatoPartenze
                                                ,getGiornoInizioCircolato(),getGiornoFineCircolato());
        hgDialog.setVisible(true);
    }
                                     

    /**
     * Station statistics also receive the planned day of the reference date and the current time
     * interval.
     */
    final void jButtonStationStatisticsActionPerformed(java.awt.event.ActionEvent evt) {                                      
        if (!checkPreUsoBottoniAnalisi()) return;
        InterfacciaFile circolatoPartenze = null;
        if(jCheckBoxCaricaFile.isSelected())
        {
            circolatoPartenze=InterfacciaFile.createNew(new File(placeHolderFile.getText().trim()),interfacciaOrario,true);
            try {
                circolatoPartenze.caricaFile();
            } catch (InterfacciaFileException e) {
                Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.fileCircolatoNonValido"),testi.getString("ControlloStoricoTracce.fileNonValidoTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
                return;
            } catch (ScenarioMismatchException e) {
                Dialogs.showMessage(this, testi.getString("ControlloStoricoTracce.erroreScenarioMismatch"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }
        IDatiCorridoio datiCorridoio = interfacciaOrario.getDatiRete().getMapDatiCorridoi().get(idCorridoioSelezionato);
        LinkedList<DatiCorridoioArco> listaArchiCorridoio = datiCorridoio.getDatiCorridoioArchi();
        StatisticheStazione updateStationsJFrame = new StatisticheStazione(trenoBase,tipoCodiceModel.getSelectedItem(),listaArchiCorridoio,null,circolatoPartenze
                                                ,getGiornoInizioCircolato(),getGiornoFineCircolato()
                                                ,trenoBase.scenario.giornoDaData(datePickerData.getDate()),getTimeInterval());
        updateStationsJFrame.setVisible(true);
    }
                                     

    /**
     * A new area changes which corridors pass the filter, so the list is rebuilt.
     */
    final void jComboBoxAreaSimulazioneActionPerformed(java.awt.event.ActionEvent evt) {                                                         
        aggiornaCorridoi();
    }
 
    
    /**
     * Controllo preliminare prima di lanciare l'azione dei bottoni di analisi
     * @return true se tutti i controlli vanno a buon fine, false se si deve interrompere l'azione
     */
    private boolean checkPreUsoBottoniAnalisi()
    {
        // Same check as the load button: a data source that no longer matches open windows needs
        // confirmation, and all windows are closed before the analysis. Unlike a load, the source
        // is not recorded here.
        if (isUltimiDatiCaricatiDaFile!=null && isUltimiDatiCaricatiDaFile.booleanValue()!=jCheckBoxCaricaFile.isSelected() && !finestreStoriciTracce.isEmpty())
        {
            // c'è già una finestra di tracce ma i dati sono diversi (dal file o dal dato attuale)
            if (Dialogs.askYesNo(this, testi.getString("ControlloStoricoTracce.confermaChiusuraFinestreAperte"),testi.getString("ControlloStoricoTracce.conferma"),Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT) return false;
            else
            {
                for (FinestraStoricoTracce finestra :  finestreStoriciTracce.values())
                {
                    finestra.close();
                }
                finestreStoriciTracce.clear();
            }
        }
        return controlloValori();
    }
    
    /**
     * Restituisce l'elenco dei dati dell'arco dato un corridoio e considerando solo gli archi diretti del corridoio
     * @param listaArchiCorridoio lista dei dati degli archi del corridoio
     * @return lista dei dati dell'arco diretto (ordinata come il primo parametro)
     */
    private LinkedList<DatiArco> getListaDatiArcoDirettiCorridoio(LinkedList<DatiCorridoioArco> listaArchiCorridoio)
    {
        LinkedList<DatiArco>archiDirettiCorridoio = new LinkedList<>();
        for (DatiCorridoioArco d : listaArchiCorridoio)
        {
            archiDirettiCorridoio.addLast(interfacciaOrario.getDatiRete().getMapDatiArchi().get(d.idArco));
        }
        return archiDirettiCorridoio;
    }
    
    /**
     * Restituisce l'elenco dei dati dell'arco dato un corridoio e considerando solo gli archi inversi del corridoio
     * @param listaArchiCorridoio lista dei dati degli archi del corridoio
     * @return lista dei dati dell'arco inverso (ordinata come il primo parametro)
     */
    private LinkedList<DatiArco> getListaDatiArcoInversiCorridoio(LinkedList<DatiCorridoioArco> listaArchiCorridoio)
    {
        LinkedList<DatiArco>archiInversiCorridoio = new LinkedList<>();
        for (DatiCorridoioArco d : listaArchiCorridoio)
        {
            archiInversiCorridoio.addLast(interfacciaOrario.getDatiRete().getMapDatiArchi().get(d.idArcoInverso));
        }
        return archiInversiCorridoio;
    }

    
    /**
     * Rebuilds the corridor list from both filters and restores the selection when the chosen
     * corridor still passes; otherwise it selects the first name. Changing the list's data or
     * selection fires jListCorridoiValueChanged, which sets idCorridoioSelezionato.
     */
    private void aggiornaCorridoi()
    {

        // Emptying the list first fires a null selection, which jListCorridoiValueChanged ignores.
        jListCorridoi.setListData(new String[]{});
        // restituisce lista di stringhe fatta dai nomi dei corridoi ordinati (ignore case)
        TreeSet<String> listaNomiTreeSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        
        // The case-insensitive TreeSet sorts names alphabetically; names differing only in case
        // count as one entry.
        for (Map.Entry<Integer, IDatiCorridoio> c : mapDatiCorridoi.entrySet())
        {
            if (corridoioSoddisfaFiltroStazioni(c.getKey()) && corridoioSoddisfaFiltroAreaSimulazione(c.getKey())) listaNomiTreeSet.add(c.getValue().getNomeCorridoio());
        }
        if (!(idCorridoioSelezionato==null || 
                (
                        mapDatiCorridoi.containsKey(idCorridoioSelezionato) &&  corridoioSoddisfaFiltroStazioni(idCorridoioSelezionato) && corridoioSoddisfaFiltroAreaSimulazione(idCorridoioSelezionato)))) 
        {
            // se il corridoio selezionato non esiste più o non soddisfa più i filtri,  si considera come non selezionato
            idCorridoioSelezionato=null;
        }
        // Only names are listed, so selection works by name and the id is found again by scanning
        // the map.
        jListCorridoi.setListData(listaNomiTreeSet.toArray(new String[listaNomiTreeSet.size()]));
        if (idCorridoioSelezionato!=null)
        {
            IDatiCorridoio corridoio = mapDatiCorridoi.getOrDefault(idCorridoioSelezionato, null);
            if (corridoio!=null)
            {
                jListCorridoi.setSelectedValue(corridoio.getNomeCorridoio(), true);
            }
            else
            {
                jListCorridoi.setSelectedIndex(-1);
            }
            
        } 
        else 
        {
            if (!listaNomiTreeSet.isEmpty()) {
                jListCorridoi.setSelectedIndex(0);
            }
        }
    }
    
    /**
     * Controlla se il corridoio rispetta il filtro sulle stazioni. Si suppone che venga usato il tipo codice comboBox attuale
     * @param idCorridoio identificativo del corridoio
     * @return true in caso positivo, false altrimenti o se il corridoio non ha archi
     */
    private boolean corridoioSoddisfaFiltroStazioni(int idCorridoio)
    {
        IDatiCorridoio datiCorridoio = mapDatiCorridoi.get(idCorridoio);
        LinkedList<DatiArco> listaArchiDiretti = getListaDatiArcoDirettiCorridoio(datiCorridoio.getDatiCorridoioArchi());
        
        if (listaArchiDiretti.isEmpty()) return false;
        String filtroStringa = searchFieldFiltroStazione.getText().trim();
        if (filtroStringa.isEmpty()) return true;
        // controllo la stazione iniziale del corridoio
        String nomeStazione = interfacciaOrario.getDatiRete().getNomeLocalita(listaArchiDiretti.getFirst().idLocalitaProvenienza, tipoCodiceModel.getSelectedId());
        if (nomeStazione!=null && nomeStazione.toLowerCase().contains(filtroStringa.toLowerCase())) return true;
        
        // controllo ogni fermata
        for (DatiArco d : listaArchiDiretti)
        {
            nomeStazione = interfacciaOrario.getDatiRete().getNomeLocalita(d.idLocalitaDestinazione, tipoCodiceModel.getSelectedId());
            if (nomeStazione!=null && nomeStazione.toLowerCase().contains(filtroStringa.toLowerCase())) return true;
        }
        // nessuna stazione ha soddisfatto il filtro
        return false;
    }

    /**
     * Prints every open window, whether or not it is visible.
     */
    @Override
    public void print() {
        for (FinestraStoricoTracce finestra :  finestreStoriciTracce.values())
        {
            finestra.print();
        }
    }

    /**
     * Saving a document does nothing for this frame; settings are stored by salvaDati when the
     * window closes.
     */
    @Override
    public void save() {
    }

    /**
     * Chiude l'intero controllo storico tracce, chiudendo tutte le finestre di tracce aperte!
     */
    @Override
    public void close()
    {
        // The windows are closed but kept in the map, and the frame is unregistered from
        // TimetableFactory.
        for (FinestraStoricoTracce finestra :  finestreStoriciTracce.values())
        {
            finestra.close();
        }
        TimetableFactory.unregisterWindow(this);
    }
    
    
    /**
     * Writes every setting into the scenario data map. Each key and value type must match the
     * casts in caricaDati, since a wrong type there throws ClassCastException.
     */
    private void salvaDati() {
        Map<String, Object> d = trenoBase.getScenarioData(NOME_MODULO);
        // Position and size of this frame are stored in the same map.
        WindowPlacement.saveWindowState(this, d);

        d.put("IdTipoCodice", tipoCodiceModel.getSelectedId());
        d.put("Data", datePickerData.getDate());
        d.put("DataPrimoGiorno", datePickerPrimoGiorno.getDate());
        d.put("DataUltimoGiorno", datePickerUltimoGiorno.getDate());
        d.put("OraInizio", placeHolderOraInizio.getText());
        d.put("Durata", placeHolderDurata.getText());
        d.put("MostraDirezioneNormale", jCheckBoxMostraDirezioneNormale.isSelected());
        d.put("MostraDirezioneInversa", jCheckBoxMostraDirezioneInversa.isSelected());
        // Spinner values are stored as their Float or Integer objects, matching the casts in
        // caricaDati.
        d.put("SpessoreMedia", jSpinnerSpessoreMedia.getValue());
        d.put("SpessoreMediana", jSpinnerSpessoreMediana.getValue());
        d.put("SpessorePianificato", jSpinnerSpessorePianificato.getValue());
        d.put("DimensioniPersonalizzate", jCheckBoxDimensioniPersonalizzate.isSelected());
        d.put("Larghezza", jSpinnerLarghezza.getValue());
        d.put("Altezza", jSpinnerAltezza.getValue());
        d.put("PosizioneEtichettaTreno", getPosizioneEtichettaTreno().name());
        d.put("VisualizzazioneEtichettaTreno", getVisualizzazioneEtichettaTreno().name());
        // The font is stored as its text form under "Font32", the key caricaDati reads.
        d.put("Font32", placeHolderFont.getText());
        d.put("VisualizzazioneEtichettaTrenoCircolato", getVisualizzazioneEtichettaTrenoCircolato().name());
        d.put("TaccheCorte", jSpinnerIntervalloTaccheCorte.getValue());
        d.put("TaccheLunghe", jSpinnerIntervalloTaccheLunghe.getValue());
        d.put("TaccheGrigie", jSpinnerIntervalloTaccheGrigie.getValue());
        d.put("MostraTitolo", jCheckBoxMostraTitolo.isSelected());
        d.put("OreInAlto", jCheckBoxOreInAlto.isSelected());
        d.put("OreInBasso", jCheckBoxOreInBasso.isSelected());
        d.put("MostraData", jCheckBoxMostraData.isSelected());
        d.put("MostraDistanze", jCheckBoxMostraDistanze.isSelected());        
        d.put("MostraKmPoints", jRadioButtonMostraKmPoints.isSelected());
        d.put("MostraKmPointsAssoluti", jCheckBoxKmPointsAssoluti.isSelected());        
        // Key spelling must match caricaDati, which reads "MostraInteristanze".
        d.put("MostraInteristanze", jRadioButtonMostraInterdistanze.isSelected());        
        
        d.put("MostraBinari", jCheckBoxMostraBinari.isSelected());     
        
        // Si salvano solo gli ID dei tipi di località permessi
        Set<Integer> selectedLocType = new HashSet<>();
        // Only ids are stored; caricaDati turns them back into objects from the current registry.
        for (IDatiTipoDiLocalita t : tipiLocalitaPermessi) selectedLocType.add(t.getID());
        d.put("TipiLocalitaPermessi", selectedLocType);
        
        d.put("Lun", jCheckBoxLun.isSelected());
        d.put("Mar", jCheckBoxMar.isSelected());
        d.put("Mer", jCheckBoxMer.isSelected());
        d.put("Gio", jCheckBoxGio.isSelected());
        d.put("Ven", jCheckBoxVen.isSelected());
        d.put("Sab", jCheckBoxSab.isSelected());
        d.put("Dom", jCheckBoxDom.isSelected());
        d.put("CaricaDaFile", jCheckBoxCaricaFile.isSelected());
        d.put("FileCircolato", placeHolderFile.getText());
        // Day indices are stored as int values, matching the int casts on reading.
        d.put("CircolatoDaInt", (int)jSpinnerCircolatoDa.getValue());
        d.put("CircolatoAInt", (int)jSpinnerCircolatoA.getValue());
        d.put("PercentualeRitardo", jCheckBoxPercentualeRitardo.isSelected());
        d.put("Circolato", jCheckBoxCircolato.isSelected());
        d.put("RitardiSecondari", jCheckBoxDisegnaRitardiSecondari.isSelected());
        d.put("NascondiPartePrimariaRitardiSecondari", jCheckBoxNascondiPartePrimariaRitardiSecondari.isSelected());
        d.put("Media", jCheckBoxMedia.isSelected());
        d.put("Mediana", jCheckBoxMediana.isSelected());
        d.put("Pianificato", jCheckBoxPianificato.isSelected());
        d.put("ColoreMedia", pannelloColoreMedia.getColor());
        d.put("ColoreMediana", pannelloColoreMediana.getColor());
        d.put("ColoreCircolato", pannelloColoreCircolato.getColor());
        d.put("ColorePercentiliDa", pannelloColorePercentiliDa.getColor());
        d.put("ColorePercentiliA", pannelloColorePercentiliA.getColor());
        d.put("CircolatoDaTreno", jRadioButtonColoreCircolatoDaTreno.isSelected());
        d.put("CircolatoFisso", jRadioButtonColoreCircolatoFisso.isSelected());
        d.put("MostraOreArriviPartenza", jCheckBoxMostraOreArriviPartenze.isSelected());
        d.put("MostraTreniSenzaPianificato", jCheckBoxMostraTreniSenzaPianificato.isSelected());
        d.put("MostraEtichetteTreniSenzaPianificato", jCheckBoxEtichetteTreniSenzaPianificato.isSelected());
        d.put("TrasparenzaRitardiSecondariNonSelezionati", (int)jSpinnerTrasparenzaRitardiSecondariNonSelezionati.getValue());
        // Percent display is stored under two keys with the same value; caricaDati reads both, and
        // the later one wins.
        d.put("MostraPercentualiRitardo", jCheckBoxPercentualeRitardo.isSelected());        
        d.put("PercentualiRitardo", placeHolderPercentuali.getText());        
        // Colour source stored as the enum name, read back with ModalitaRicerca.valueOf.
        d.put("SelezioneColoreTreno", getSelezioneColoreTrenoEnum().name());
        d.put("ColoriTipoDiArcoCustom", jRadioButtonCustomEdgeTypeColors.isSelected());
        d.put("TitoloOD", jRadioButtonODTitle.isSelected());
        // Area id stored through a second lookup of the same scenario map; caricaDati defaults it
        // to -1.
        trenoBase.getScenarioData(NOME_MODULO).put("IDAreaSimulazioneSelezionata", areaSimulazioneModel.getSelectedId());


    }

    /**
     * Restores every setting, using defaults for missing keys. Must run after initComponents and
     * after the corridor and collection maps are read, and before the constructor's handler
     * replay.
     */
    private void caricaDati() {
        Map<String, Object> d = trenoBase.getScenarioData(NOME_MODULO);
        WindowPlacement.restoreWindow(this, d);

        try {
            // A missing last day defaults to one day (24 hours in milliseconds) after the scenario
            // start.
            datePickerData.setDate((Date)d.getOrDefault("Data", trenoBase.scenario.dataInizio));
            datePickerPrimoGiorno.setDate((Date)d.getOrDefault("DataPrimoGiorno", trenoBase.scenario.dataInizio));
            datePickerUltimoGiorno.setDate((Date)d.getOrDefault("DataUltimoGiorno", new Date(trenoBase.scenario.dataInizio.getTime() + 24*3600*1000)));            
        } catch (PropertyVetoException e) {
            try {
                datePickerData.setDate(trenoBase.scenario.dataInizio);
                datePickerPrimoGiorno.setDate(trenoBase.scenario.dataInizio);
                datePickerUltimoGiorno.setDate(trenoBase.scenario.dataFine);
            } catch (PropertyVetoException ex) {

            }
        }

        try {
            // With no saved id the null cannot be unboxed to int; the exception is swallowed and
            // the model keeps its current selection.
            tipoCodiceModel.selectById((int)d.get("IdTipoCodice"));
        } catch (Exception ex) {

        }


        // Hours and duration default to the texts "6" and "4".
        placeHolderOraInizio.setText((String)d.getOrDefault("OraInizio", "6"));
        placeHolderDurata.setText((String)d.getOrDefault("Durata", "4"));
        jCheckBoxMostraDirezioneNormale.setSelected((Boolean)d.getOrDefault("MostraDirezioneNormale", true));
        jCheckBoxMostraDirezioneInversa.setSelected((Boolean)d.getOrDefault("MostraDirezioneInversa", true));
        jCheckBoxDimensioniPersonalizzate.setSelected((Boolean)d.getOrDefault("DimensioniPersonalizzate", false));
        jSpinnerLarghezza.setValue((int)d.getOrDefault("Larghezza", 500));
        jSpinnerAltezza.setValue((int)d.getOrDefault("Altezza", 500));
        // Label modes are stored as enum names; an unknown name makes valueOf throw, which is not
        // caught.
        setPosizioneEtichettaTreno(PosizioneEtichettaTreno.valueOf(d.getOrDefault("PosizioneEtichettaTreno", PosizioneEtichettaTreno.INCLINATA.name()).toString()));
        setVisualizzazioneEtichettaTreno(VisualizzazioneEtichettaTreno.valueOf(d.getOrDefault("VisualizzazioneEtichettaTreno", VisualizzazioneEtichettaTreno.ONMOUSEOVER.name()).toString()));
        setVisualizzazioneEtichettaTrenoCircolato(VisualizzazioneEtichettaTreno.valueOf(d.getOrDefault("VisualizzazioneEtichettaTrenoCircolato", VisualizzazioneEtichettaTreno.MAI.name()).toString()));
        try {
            // The default font depends on the theme: a font from UIManager for the light or dark
            // theme, otherwise a fixed font string; any failure falls back to the same default.
            placeHolderFont.setText(d.getOrDefault("Font32", TrenoMain.isLightOrDarkTheme() ? DatiTipoDiLocalita.daFontAStringa(UIManager.getFont("verySmallDefaultFont")): "Tahoma, PLAIN, 11").toString());
        } catch (Exception b1) {
            placeHolderFont.setText(TrenoMain.isLightOrDarkTheme() ? DatiTipoDiLocalita.daFontAStringa(UIManager.getFont("verySmallDefaultFont")): "Tahoma, PLAIN, 11");
        }
        jSpinnerIntervalloTaccheCorte.setValue((int)d.getOrDefault("TaccheCorte", 1));
        jSpinnerIntervalloTaccheLunghe.setValue((int)d.getOrDefault("TaccheLunghe", 5));
        jSpinnerIntervalloTaccheGrigie.setValue((int)d.getOrDefault("TaccheGrigie", 60));


        jCheckBoxMostraTitolo.setSelected((Boolean)d.getOrDefault("MostraTitolo", true));
        jCheckBoxOreInAlto.setSelected((Boolean)d.getOrDefault("OreInAlto", true));
        jCheckBoxOreInBasso.setSelected((Boolean)d.getOrDefault("OreInBasso", false));
        jCheckBoxMostraData.setSelected((Boolean)d.getOrDefault("MostraData", true));
        jCheckBoxMostraDistanze.setSelected((Boolean)d.getOrDefault("MostraDistanze", true));
        jRadioButtonMostraKmPoints.setSelected((Boolean)d.getOrDefault("MostraKmPoints", true));
        jCheckBoxKmPointsAssoluti.setSelected((Boolean)d.getOrDefault("MostraKmPointsAssoluti", false));    
        jRadioButtonMostraInterdistanze.setSelected((Boolean)d.getOrDefault("MostraInteristanze", false));
        
        
        jCheckBoxMostraBinari.setSelected((Boolean)d.getOrDefault("MostraBinari", true));
    
        // Senza una selezione salvata tutti i tipi di località sono permessi
        tipiLocalitaPermessi = new HashSet<>();
        // A null saved set means no selection was ever saved, and then every location type is
        // allowed.
        Set<Integer> selectedLocType = (Set<Integer>)d.get("TipiLocalitaPermessi");
        for (IDatiTipoDiLocalita t : interfacciaOrario.getAnagrafica().getTipiDiLocalita().getAll()) 
            if (selectedLocType == null) tipiLocalitaPermessi.add(t);
            else if (selectedLocType.contains(t.getID())) tipiLocalitaPermessi.add(t);

        jSpinnerSpessoreMedia.setValue((Float)d.getOrDefault("SpessoreMedia", 2f));
        jSpinnerSpessoreMediana.setValue((Float)d.getOrDefault("SpessoreMediana", 2f));
        jSpinnerSpessorePianificato.setValue((Float)d.getOrDefault("SpessorePianificato", 2f));

        // Keeps only types still present in the registry.
        tipiLocalitaPermessi.retainAll(interfacciaOrario.getAnagrafica().getTipiDiLocalita().getAll());

        jCheckBoxLun.setSelected((Boolean)d.getOrDefault("Lun", true));
        jCheckBoxMar.setSelected((Boolean)d.getOrDefault("Mar", true));
        jCheckBoxMer.setSelected((Boolean)d.getOrDefault("Mer", true));
        jCheckBoxGio.setSelected((Boolean)d.getOrDefault("Gio", true));
        jCheckBoxVen.setSelected((Boolean)d.getOrDefault("Ven", true));
        jCheckBoxSab.setSelected((Boolean)d.getOrDefault("Sab", true));
        jCheckBoxDom.setSelected((Boolean)d.getOrDefault("Dom", true));
        // Setting the file box fires its item listener, which adjusts the file-mode controls right
        // away.
        jCheckBoxCaricaFile.setSelected((Boolean)d.getOrDefault("CaricaDaFile", false));
        placeHolderFile.setText((String)d.getOrDefault("FileCircolato", ""));
        jSpinnerCircolatoDa.setValue((int)d.getOrDefault("CircolatoDaInt", 0));
        // The "to" day index defaults to 100, the "from" index to 0.
        jSpinnerCircolatoA.setValue((int)d.getOrDefault("CircolatoAInt", 100));
        jCheckBoxPercentualeRitardo.setSelected((Boolean)d.getOrDefault("PercentualeRitardo", false));
        jCheckBoxCircolato.setSelected((Boolean)d.getOrDefault("Circolato", true));
        jCheckBoxDisegnaRitardiSecondari.setSelected((Boolean)d.getOrDefault("RitardiSecondari", false));
        jCheckBoxNascondiPartePrimariaRitardiSecondari.setSelected((Boolean)d.getOrDefault("NascondiPartePrimariaRitardiSecondari", false));
        jCheckBoxNascondiPartePrimariaRitardiSecondari.setEnabled(jCheckBoxDisegnaRitardiSecondari.isSelected());
        jCheckBoxMedia.setSelected((Boolean)d.getOrDefault("Media", false));
        jCheckBoxMediana.setSelected((Boolean)d.getOrDefault("Mediana", false));
        jCheckBoxPianificato.setSelected((Boolean)d.getOrDefault("Pianificato", true));
        // Saved colours or fixed default RGB values.
        pannelloColoreMedia.setColor((Color)d.getOrDefault("ColoreMedia", new Color(50, 182, 80)));
        pannelloColoreMediana.setColor((Color)d.getOrDefault("ColoreMediana", new Color(43, 43, 189)));
        pannelloColoreCircolato.setColor((Color)d.getOrDefault("ColoreCircolato", new Color(13, 201, 255)));
        pannelloColorePercentiliDa.setColor((Color)d.getOrDefault("ColorePercentiliDa", new Color(0, 0, 221)));
        pannelloColorePercentiliA.setColor((Color)d.getOrDefault("ColorePercentiliA", new Color(136, 187, 221)));
        jRadioButtonColoreCircolatoDaTreno.setSelected((Boolean)d.getOrDefault("CircolatoDaTreno", true));
        jRadioButtonColoreCircolatoFisso.setSelected((Boolean)d.getOrDefault("CircolatoFisso", false));
        jCheckBoxMostraOreArriviPartenze.setSelected((Boolean)d.getOrDefault("MostraOreArriviPartenza", false));
        jCheckBoxMostraTreniSenzaPianificato.setSelected((Boolean)d.getOrDefault("MostraTreniSenzaPianificato", false));
        jCheckBoxEtichetteTreniSenzaPianificato.setSelected((Boolean)d.getOrDefault("MostraEtichetteTreniSenzaPianificato", false));        
        jSpinnerTrasparenzaRitardiSecondariNonSelezionati.setValue((int)d.getOrDefault("TrasparenzaRitardiSecondariNonSelezionati", 80));        
        // Read after "PercentualeRitardo" and written with the same value, so this key decides the
        // box.
        jCheckBoxPercentualeRitardo.setSelected((Boolean)d.getOrDefault("MostraPercentualiRitardo", false));
        placeHolderPercentuali.setText((String)d.getOrDefault("PercentualiRitardo", "5,30,60,90"));

        // A missing value selects colours by category.
        ModalitaRicerca s = ModalitaRicerca.valueOf((String)d.getOrDefault("SelezioneColoreTreno", ModalitaRicerca.DA_CATEGORIA.name()));
        switch (s) {
            case DA_TRENO -> { jRadioButtonColoriTreni.setSelected(true); jRadioButtonColoriCategorie.setSelected(false); jRadioButtonColoriTOC.setSelected(false);}
            case DA_CATEGORIA -> { jRadioButtonColoriTreni.setSelected(false); jRadioButtonColoriCategorie.setSelected(true); jRadioButtonColoriTOC.setSelected(false);}
            case DA_TOC -> { jRadioButtonColoriTreni.setSelected(false); jRadioButtonColoriCategorie.setSelected(false); jRadioButtonColoriTOC.setSelected(true);}
        }
        
        // The two edge-colour radios are set as complements of one saved flag.
        boolean customColor = (Boolean)d.getOrDefault("ColoriTipoDiArcoCustom", false);
        jRadioButtonCustomEdgeTypeColors.setSelected(customColor);
        jRadioButtonDefaultEdgeTypeColors.setSelected(!customColor);
        
        // Title style comes from one flag: true chooses the origin–destination title.
        boolean odTitle = (Boolean)d.getOrDefault("TitoloOD", true);        
        jRadioButtonODTitle.setSelected(odTitle);
        jRadioButtonCorridorNameTitle.setSelected(!odTitle);        
        
        // A missing area id passes -1 to selectById.
        areaSimulazioneModel.selectById((int)trenoBase.getScenarioData(NOME_MODULO).getOrDefault("IDAreaSimulazioneSelezionata", -1));
    }
	
	// End of variables declaration

	private void caricaTesti() {
		// Titolo
		this.setTitle(testi.getString("ControlloStoricoTracce.titolo"));
	
		// Replaces every placeholder text from initComponents with localised strings; every key
		// used must exist in the bundle, or getString throws MissingResourceException.
		jLabelData.setText(testi.getString("ControlloStoricoTracce.data"));
		jLabelPrimoGiorno.setText(testi.getString("ControlloStoricoTracce.dataInizio"));
		jLabelUltimoGiorno.setText(testi.getString("ControlloStoricoTracce.dataFine"));
		// The file-mode labels reuse the first-day and last-day texts.
		jLabel1.setText(testi.getString("ControlloStoricoTracce.dataInizio"));
		jLabel2.setText(testi.getString("ControlloStoricoTracce.dataFine"));
		
		placeHolderOraInizio.setPlaceholder(testi.getString("ControlloStoricoTracce.oraInizio"));
		placeHolderDurata.setPlaceholder(testi.getString("ControlloStoricoTracce.durata"));
		jLabelOraInizioDurata.setText(testi.getString("ControlloStoricoTracce.oraInizioDurata"));
		
		jLabelTipoCodice.setText(testi.getString("ControlloStoricoTracce.tipoCodice"));
		
		jButtonCarica.setText(testi.getString("ControlloStoricoTracce.carica"));
		jButtonStampa.setText(testi.getString("ControlloStoricoTracce.stampa"));
		
		jCheckBoxCaricaFile.setText(testi.getString("ControlloStoricoTracce.caricaDaFile"));
		jButtonCaricaFile.setText(testi.getString("ControlloStoricoTracce.apri"));
		placeHolderFile.setPlaceholder(testi.getString("ControlloStoricoTracce.fileCircolato"));
		
		// Titoli Tab
		jTabbedPane1.setTitleAt(0, testi.getString("ControlloStoricoTracce.generale"));
		jTabbedPane1.setTitleAt(1, testi.getString("ControlloStoricoTracce.aspetto"));
		
		searchFieldFiltroStazione.setPlaceholder(testi.getString("ControlloStoricoTracce.filtraPerStazione"));
		jCheckBoxMostraDirezioneNormale.setText(testi.getString("ControlloStoricoTracce.mostraDirezioneNormale"));
		jCheckBoxMostraDirezioneInversa.setText(testi.getString("ControlloStoricoTracce.mostraDirezioneInversa"));
		
		jCheckBoxDimensioniPersonalizzate.setText(testi.getString("ControlloStoricoTracce.dimensioniPersonalizzate"));
		jLabelAltezza.setText(testi.getString("ControlloStoricoTracce.altezza"));
		jLabelLarghezza.setText(testi.getString("ControlloStoricoTracce.larghezza"));
		jLabelFont.setText(testi.getString("ControlloStoricoTracce.font"));
		jLabelIntervalloTaccheCorte.setText(testi.getString("ControlloStoricoTracce.intervalloTaccheCorte"));
		jLabelIntervalloTaccheLunghe.setText(testi.getString("ControlloStoricoTracce.intervalloTaccheLunghe"));
		jLabelIntervalloTaccheGrigie.setText(testi.getString("ControlloStoricoTracce.intervalloTaccheGrigie"));	
			
		jCheckBoxMostraTitolo.setText(testi.getString("ControlloStoricoTracce.mostraTitolo"));
		jCheckBoxOreInAlto.setText(testi.getString("ControlloStoricoTracce.mostraOraSopra"));
		jCheckBoxOreInBasso.setText(testi.getString("ControlloStoricoTracce.mostraOraSotto"));
		jCheckBoxMostraData.setText(testi.getString("ControlloStoricoTracce.mostraData"));
		jCheckBoxMostraDistanze.setText(testi.getString("ControlloStoricoTracce.mostraDistanza"));
		jRadioButtonMostraKmPoints.setText(testi.getString("ControlloStoricoTracce.mostraKmPoint"));
		jCheckBoxKmPointsAssoluti.setText(testi.getString("ControlloStoricoTracce.mostraKmPointAssoluti"));
		jRadioButtonMostraInterdistanze.setText(testi.getString("ControlloStoricoTracce.mostraInterdistanza"));
		jCheckBoxMostraBinari.setText(testi.getString("ControlloStoricoTracce.mostraBinari"));	
		
		jLabelCorridoi.setText(testi.getString("ControlloStoricoTracce.corridoi"));
		
		jLabelTipiDiLocalita.setText(testi.getString("ControlloStoricoTracce.tipiDiLocalita"));
		jButtonRidimensionaFinestre.setText(testi.getString("ControlloStoricoTracce.ridimensionaFinestre"));
		// Selezione Giorni
		jLabelSelezioneGiorni.setText(testi.getString("ControlloStoricoTracce.selezioneGiorni"));
		jCheckBoxLun.setText(testi.getString("ControlloStoricoTracce.lunedi"));
		jCheckBoxMar.setText(testi.getString("ControlloStoricoTracce.martedi"));
		jCheckBoxMer.setText(testi.getString("ControlloStoricoTracce.mercoledi"));
		jCheckBoxGio.setText(testi.getString("ControlloStoricoTracce.giovedi"));
		jCheckBoxVen.setText(testi.getString("ControlloStoricoTracce.venerdi"));
		jCheckBoxSab.setText(testi.getString("ControlloStoricoTracce.sabato"));
		jCheckBoxDom.setText(testi.getString("ControlloStoricoTracce.domenica"));
		
		// Pulsanti di shift avanti e indietro
		jButtonShiftAvanti.setText(testi.getString("ControlloStoricoTracce.shiftAvanti"));
		jButtonShiftIndietro.setText(testi.getString("ControlloStoricoTracce.shiftIndietro"));

		// Ritardi
		jLabelLayers.setText(testi.getString("ControlloStoricoTracce.layers"));
		jLabelPercentuale.setText(testi.getString("ControlloStoricoTracce.percentuale"));
		jLabelColore.setText(testi.getString("ControlloStoricoTracce.colore"));
		jLabelColore2.setText(testi.getString("ControlloStoricoTracce.colori"));
		jLabelSpessoreLinea.setText(testi.getString("ControlloStoricoTracce.spessoreLinea"));
	
		jCheckBoxPercentualeRitardo.setText(testi.getString("ControlloStoricoTracce.percentualeRitardo"));

		// Ritardi Secondari
		jCheckBoxCircolato.setText(testi.getString("ControlloStoricoTracce.circolato"));
		jCheckBoxDisegnaRitardiSecondari.setText(testi.getString("ControlloStoricoTracce.ritardiSecondari"));
		jCheckBoxNascondiPartePrimariaRitardiSecondari.setText(testi.getString("ControlloStoricoTracce.nascondiPartePrimariaRitardiSecondari"));
		
		// Media/Mediana
		jCheckBoxMedia.setText(testi.getString("ControlloStoricoTracce.media"));
		jCheckBoxMediana.setText(testi.getString("ControlloStoricoTracce.mediana"));

		// Treni Pianificati
		jCheckBoxPianificato.setText(testi.getString("ControlloStoricoTracce.pianificato"));
		jLabelLayers2.setText(testi.getString("ControlloStoricoTracce.layers"));		
	
		jLabelRitagliaRitardi.setText(testi.getString("ControlloStoricoTracce.ritagliaRitardi"));
		jRadioButtonColoreCircolatoDaTreno.setText(testi.getString("ControlloStoricoTracce.coloreRitardiDaTreno"));
		jRadioButtonColoreCircolatoFisso.setText(testi.getString("ControlloStoricoTracce.coloreRitardiFisso"));
		jCheckBoxMostraOreArriviPartenze.setText(testi.getString("ControlloStoricoTracce.mostraOreArrivoPartenza"));
		jCheckBoxMostraTreniSenzaPianificato.setText(testi.getString("ControlloStoricoTracce.mostraTreniSenzaPianificato"));
		jCheckBoxEtichetteTreniSenzaPianificato.setText(testi.getString("ControlloStoricoTracce.mostraEtichetteTreniSenzaPianificato"));
		jLabelColoreTreniSenzaPianificato.setText(testi.getString("ControlloStoricoTracce.coloreTreniSenzaPianificato"));
		jLabelTrasparenzaRitardiSecondariNonSelezionati.setText(testi.getString("ControlloStoricoTracce.trasparenzaRitardiSecondariNonSelezionati"));
		
		// Numeri Treni
		jRadioButtonNumeriTreniInclinati.setText(testi.getString("ControlloStoricoTracce.numeriTreniInclinati"));
		jRadioButtonNumeriTreniOrizzontali.setText(testi.getString("ControlloStoricoTracce.numeriTreniIOrizzontali"));
		jRadioButtonNumeriTreniMai.setText(testi.getString("ControlloStoricoTracce.numeriTreniMai"));
		jRadioButtonNumeriTreniSempre.setText(testi.getString("ControlloStoricoTracce.numeriTreniSempre"));
		jRadioButtonNumeriTreniOnOver.setText(testi.getString("ControlloStoricoTracce.numeriTreniOnOver"));
		jLabelVisualizzazioneNumeriTreni.setText(testi.getString("ControlloStoricoTracce.visualizzazioneNumeriTreni"));
		jLabelPosizioneNumeriTreni.setText(testi.getString("ControlloStoricoTracce.posizioneNumeriTreni"));
		
		// Numeri Treni Circolato
		jLabelVisualizzazioneNumeriTreniCircolato.setText(testi.getString("ControlloStoricoTracce.visualizzazioneNumeriTreniCircolato"));
		jRadioButtonNumeriTreniCircolatoMai.setText(testi.getString("ControlloStoricoTracce.numeriTreniCircolatoMai"));
		jRadioButtonNumeriTreniCircolatoSempre.setText(testi.getString("ControlloStoricoTracce.numeriTreniCircolatoSempre"));
		jRadioButtonNumeriTreniCircolatoOnOver.setText(testi.getString("ControlloStoricoTracce.numeriTreniCircolatoOnOver"));
		
		// Colori Treni
		jRadioButtonColoriCategorie.setText(testi.getString("ControlloStoricoTracce.coloriCategorie"));
		jRadioButtonColoriTreni.setText(testi.getString("ControlloStoricoTracce.coloriTreni"));
		jRadioButtonColoriTOC.setText(testi.getString("ControlloStoricoTracce.coloriTOC"));
		
		jRadioButtonFiltraPianificatoECircolato.setText(testi.getString("ControlloStoricoTracce.filtraPianificatoECircolato"));
		jRadioButtonFiltraSoloCircolato.setText(testi.getString("ControlloStoricoTracce.filtraSoloCircolato"));
		
		// Colore Tipi di Arco
		jLabelEdgeTypeColor.setText(testi.getString("ControlloOrarioGrafico.coloreTipoDiArco"));
		jRadioButtonDefaultEdgeTypeColors.setText(testi.getString("ControlloOrarioGrafico.coloreTipoDiArcoDefault"));
		jRadioButtonCustomEdgeTypeColors.setText(testi.getString("ControlloOrarioGrafico.coloreTipoDiArcoCustom"));
		
		jRadioButtonODTitle.setText(testi.getString("ControlloStoricoTracce.titoloOD"));
		jRadioButtonCorridorNameTitle.setText(testi.getString("ControlloStoricoTracce.titoloNomeCorridoio"));
		
		// Bottoni Analysis
		jLabelAnalysisButtons.setText(testi.getString("ControlloStoricoTracce.bottoniAnalysis"));
		jButtonHistograms.setText(testi.getString("ControlloStoricoTracce.bottoneHistograms"));
		jButtonHeadwayAnalysis.setText(testi.getString("ControlloStoricoTracce.bottoneHeadwayAnalysis"));
		jButtonCorridorStatistics.setText(testi.getString("ControlloStoricoTracce.bottoneCorridorStatistics"));
		jButtonStationStatistics.setText(testi.getString("ControlloStoricoTracce.bottoneStationStatistics"));
		
		// Area di simulazione
		jLabelSimulationArea.setText(testi.getString("ControlloOrarioGrafico.areaSimulazione"));
	}
	
	/**
	 * Reagisce all'aggiornamento dei dati e aggiorna le finestre interessate
	 */
	@Override
	public void dataRefreshed(FiltroTreni filtroTreni){
		// infrastrutturaModificata refreshes the network view. A non-empty selection, by id or by train object,
		// refreshes pt. Both conditions also decide whether the windows are reloaded further down.
		if(filtroTreni.infrastrutturaModificata) rete.aggiorna();
		// Both selection tests accept either ids or train objects, and a null list counts as
		// empty.
		if(filtroTreni.idSelezionati != null && !filtroTreni.idSelezionati.isEmpty() ||
				filtroTreni.treniSelezionati != null && !filtroTreni.treniSelezionati.isEmpty())
			pt.aggiorna();

		//ricarica il contenuto delle finestre solo se necessario
		boolean aggiorna=false;
		
		if(filtroTreni.infrastrutturaModificata) aggiorna = true;
		// corridoiModificati holds corridor numbers, which are compared with the keys of
		// finestreStoriciTracce. Those windows are marked as being in error rather than closed,
		// and the corridor data is read again before the corridor list is rebuilt.
		if(filtroTreni.corridoiModificati!=null && !filtroTreni.corridoiModificati.isEmpty()){
			//marca come in errore le finestre dei corridoi modificati
			for(Map.Entry<Integer, FinestraStoricoTracce> entry : finestreStoriciTracce.entrySet()){
				// Affected windows stay open with an error message, while the corridor map and
				// list are refreshed below.
				if(filtroTreni.corridoiModificati.contains(entry.getKey())){
					entry.getValue().getStoricoTracce().setInErrore(testi.getString("OrarioGraficoBase.corridoioModificato"));	
					entry.getValue().getStoricoTracce().repaint();
				}
			}
			mapDatiCorridoi = interfacciaOrario.getDatiRete().getCorridoi();
			aggiornaCorridoi();
		}
		if((filtroTreni.idSelezionati != null && !filtroTreni.idSelezionati.isEmpty() ||
				filtroTreni.treniSelezionati != null && !filtroTreni.treniSelezionati.isEmpty()) ) aggiorna =true;

		// A refresh runs only for infrastructure changes or a non-empty selection; a corridor
		// change alone marks windows in error without reloading them.
		if(aggiorna){
			aggiornaContenutoStoriciTracce();
		}
	}

	@Override
	public void aggiornaBottoneSalva() {}

	
	/**
	 * Waits on the calling thread for any running refresh, polling every 10 ms, then starts a new
	 * refresh thread. After more than 10000 ms of waiting it gives up, marks every window for
	 * manual update and starts nothing.
	 */
	private void aggiornaContenutoStoriciTracce() {
		int sleepTime = 0;
		boolean istructionExecuted=false;
		//attende la fine dell'aggiornamento in corso
		while(threadAggiornamentoStoriciTracce!=null){
				sleepTime+=10;
				try {
					Thread.sleep(10L);
					if(sleepTime>10000){//10s
						
						//dopo 10 s rinuncia e marca tutti gli storici per l'aggiornamento manuale
						for(FinestraStoricoTracce storicoTracce:finestreStoriciTracce.values()){
							storicoTracce.getStoricoTracce().setInErrore(testi.getString("OrarioGraficoBase.aggiornamentoManuale"));
						}
						istructionExecuted=true;
						break;
					}
				} catch (Exception e) {
					
					for(FinestraStoricoTracce storicoTracce:finestreStoriciTracce.values()){
						storicoTracce.getStoricoTracce().setInErrore(testi.getString("OrarioGraficoBase.aggiornamentoManuale"));
					}
				}
		}
		
		//avvia un nuovo thread di aggiornamento
		if(istructionExecuted==false){
			threadAggiornamentoStoriciTracce = new ThreadAggiornamentoStoriciTracce(this);
			threadAggiornamentoStoriciTracce.start();
		}
	}
	
	/**
	 * The code type is refreshed first, because both the corridor station filter and the
	 * location-type descriptions read the selected code type.
	 */
	private void aggiorna(boolean ricaricaDati) {
		//ricarica i corridoi dall'interfaccia orario
		if(ricaricaDati) mapDatiCorridoi = interfacciaOrario.getDatiRete().getCorridoi();
		
		this.aggiornaTipiCodice();
		
		this.aggiornaCorridoi();
	
		aggiornaFiltroTipoDiLocalita();

	}
	
	/**
	 * Builds a fresh model from the registry and puts back the previous choice, so new or removed
	 * code types appear without losing the selection.
	 */
	private void aggiornaTipiCodice(){
		IDatiTipoCodice selezionato = tipoCodiceModel.getSelectedItem();
		tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());
		jComboBoxTipoCodice.setModel(tipoCodiceModel);
		tipoCodiceModel.setSelectedItem(selezionato);
	}
	
	/**
	 * Rebuilds the location-type checkboxes sorted by description in the selected code type. Types
	 * without a description are left out, and descriptions equal when case is ignored keep only
	 * the last type.
	 */
	protected void aggiornaFiltroTipoDiLocalita() {
		//Ordino i tipi localita in ordine alfabetico
		TreeMap<String, IDatiTipoDiLocalita> tipiDiLocalitaOrdinati = new TreeMap<String, IDatiTipoDiLocalita>(String.CASE_INSENSITIVE_ORDER);
		for(IDatiTipoDiLocalita localita: interfacciaOrario.getAnagrafica().getTipiDiLocalita().getAll())  {
			if(localita.getDescrizione(tipoCodiceModel.getSelectedItem())!=null)
				tipiDiLocalitaOrdinati.put(localita.getDescrizione(tipoCodiceModel.getSelectedItem()), localita);
		}

		LinkedList<JCheckBox> lista = new LinkedList<>();
		for(IDatiTipoDiLocalita localita: tipiDiLocalitaOrdinati.values()) {

			JCheckBox item = new JCheckBox();
			item.setText(localita.getDescrizione(tipoCodiceModel.getSelectedItem()));
			// A box starts ticked when its type is in tipiLocalitaPermessi, so restored or edited
			// choices survive a rebuild.
			if (tipiLocalitaPermessi.contains(localita)){
				item.setSelected(true);
			}
			// Every box's listener receives the shared list, which is still being filled and is
			// complete once this loop ends.
			item.addItemListener(new ControlloStoricoTracceClosure66(this, lista));
			lista.add(item);						
		}
		jListTipiDiLocalita.setListData(lista.toArray(new JCheckBox[lista.size()]));
		repaint();
	}

	/**
	 * Pushes the current allowed location types to every open window.
	 */
	final void aggiornaTipiLocalitaPermessiStoriciTracce(){
		for(FinestraStoricoTracce ecd:finestreStoriciTracce.values()){
			ecd.getStoricoTracce().setTipiLocalitaPermessi(tipiLocalitaPermessi);
		}
	}
	
	/**
	 * With no area selected every corridor passes. Otherwise it passes when any forward arc starts
	 * or ends at a location in the area; a corridor with no forward arcs fails.
	 */
	private boolean corridoioSoddisfaFiltroAreaSimulazione(Integer numeroCorridoio){
		//se area è senza filtro, allora il corridoio soddisfa
		if (areaSimulazioneModel.getSelectedArea() == null) return true;
		
		LinkedList<Integer>          archiDiretti =   getArchiDirettiCorridoio(mapDatiCorridoi.get(numeroCorridoio).getDatiCorridoioArchi());
		
		//se corridoio non possiede archi diretti, esco
		if (archiDiretti.isEmpty()) return false;
		
		//archi di una rete
		Map<Integer,DatiArco> archiMap= interfacciaOrario.getDatiRete().getArchi();
		
		for(Integer arcoId: archiDiretti) {
			//se località di partenza e/o arrivo di questo arco, sono contenute dell'area
			if(areaSimulazioneModel.getSelectedArea().localitaComprese.contains(archiMap.get(arcoId).idLocalitaProvenienza) ||
					areaSimulazioneModel.getSelectedArea().localitaComprese.contains(archiMap.get(arcoId).idLocalitaDestinazione))
				return true;
		}
		
		//questo corridoio non soddisfa il filtro
		return false;
	}

  /**
   * Carica lo storico tracce del corridoio selezionato e ne mostra la finestra
   */
  final void carica() {
    try {
      if(!controlloValori()) return;
      
      //verifica che ora di inizio e durata siano numeri interi
      Integer.parseInt(placeHolderOraInizio.getText().trim());
      Integer.parseInt(placeHolderDurata.getText().trim());
      
      //giorno del pianificato corrispondente alla data scelta
      int giornata = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, datePickerData.getDate());
      FinestraStoricoTracce storicoTracce = provideFinestraStoricoTracceByIdCorridoio(idCorridoioSelezionato);
      //array di archi del corridoio
      LinkedList<DatiCorridoioArco> daCor = interfacciaOrario.getRete().getCorridoi().get(idCorridoioSelezionato).getDatiCorridoioArchi();

      TimeInterval timeInterval = getTimeInterval();
      // inizializza runs first, since the setters below change state that it sets up.
      storicoTracce.getStoricoTracce().inizializza(idCorridoioSelezionato
        , daCor, getTitoloStoricoTracce(daCor)
        , getTitoloOrarioGraficoBaseNomeCorridoio(), timeInterval, getArchiDirettiCorridoio(daCor), getArchiInversiCorridoio(daCor)
        , null, null);
      storicoTracce.getStoricoTracce().setGiornataPianificato(giornata);
      storicoTracce.getStoricoTracce().setTimeIntervalSource(this);
      storicoTracce.getStoricoTracce().setListaDatiCorridoio(daCor);
      
      storicoTracce.getStoricoTracce().setMostraDirezioneNormale(jCheckBoxMostraDirezioneNormale.isSelected());
      storicoTracce.getStoricoTracce().setMostraDirezioneInversa(jCheckBoxMostraDirezioneInversa.isSelected());

      storicoTracce.getStoricoTracce().setDisegnaPianificato(jCheckBoxPianificato.isSelected());
      // In file mode, a "from" day after the "to" day stops the load with a warning. The window
      // obtained above stays in the map without being shown.
      if(jCheckBoxCaricaFile.isSelected()) {
        int da = ((Integer)jSpinnerCircolatoDa.getValue()).intValue();
        int a = ((Integer)jSpinnerCircolatoA.getValue()).intValue();
        if(da > a) {
          Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.dataInizioNonPrecedenteADataFine"), testi.getString("ControlloStoricoTracce.dataInizioNonPrecedenteADataFineTitolo"),
                                                JOptionPane.WARNING_MESSAGE);
          return;
        }
        // The file is only wrapped here; aggiornaContenutoStoricoTracce parses it.
        InterfacciaFile interfacciaFile = InterfacciaFile.createNew(new File(placeHolderFile.getText().trim())
          , interfacciaOrario, true);
        
        storicoTracce.getStoricoTracce().setGiornoIniziale(da);
        storicoTracce.getStoricoTracce().setGiornoFinale(a);
        storicoTracce.getStoricoTracce().setInterfacciaFile(interfacciaFile);
      } else {
        storicoTracce.getStoricoTracce().setGiornoIniziale(DateUtils2.daysBetween(trenoBase.scenario.dataInizio, datePickerPrimoGiorno.getDate()));
        storicoTracce.getStoricoTracce().setGiornoFinale(DateUtils2.daysBetween(trenoBase.scenario.dataInizio, datePickerUltimoGiorno.getDate()));
        storicoTracce.getStoricoTracce().setInterfacciaFile(null);
      }

      // A failed update ends the load here, before the window is shown.
      if(!aggiornaContenutoStoricoTracce(storicoTracce.getStoricoTracce())) return;
      // Days are set after the content update, from the same weekday and date selection.
      storicoTracce.getStoricoTracce().setListaGiorni(getGiornate());
      storicoTracce.getStoricoTracce().setDisegnaRitardi(
          jCheckBoxPercentualeRitardo.isSelected()
        && (getPercentuali().length > 0));
      
      storicoTracce.getStoricoTracce().setDisegnaRitardiSecondari(jCheckBoxDisegnaRitardiSecondari.isSelected());
      storicoTracce.getStoricoTracce().setDisegnaPartePrimariaRitardiSecondari(!jCheckBoxNascondiPartePrimariaRitardiSecondari.isSelected());
      
      storicoTracce.getStoricoTracce().setDisegnaCircolato(jCheckBoxCircolato.isSelected());
      storicoTracce.getStoricoTracce().setDisegnaMedia(jCheckBoxMedia.isSelected());
      storicoTracce.getStoricoTracce().setDisegnaMediana(jCheckBoxMediana.isSelected());
      storicoTracce.getStoricoTracce().setColoreMedie(pannelloColoreMedia.getColor());
      storicoTracce.getStoricoTracce().setColoreMediane(pannelloColoreMediana.getColor());
      storicoTracce.getStoricoTracce().setColorePercentili(pannelloColorePercentiliDa.getColor(), pannelloColorePercentiliA.getColor());
      storicoTracce.getStoricoTracce().setMostraOreArrivoPartenza(jCheckBoxMostraOreArriviPartenze.isSelected());
      storicoTracce.getStoricoTracce().setDisegnaTreniSenzaPianificato(jCheckBoxMostraTreniSenzaPianificato.isSelected());
      storicoTracce.getStoricoTracce().setSpessoreMedia(((Float)jSpinnerSpessoreMedia.getValue()).floatValue());
      storicoTracce.getStoricoTracce().setSpessoreMediana(((Float)jSpinnerSpessoreMediana.getValue()).floatValue());
      storicoTracce.getStoricoTracce().setSpessorePianificato(((Float)jSpinnerSpessorePianificato.getValue()).floatValue());
      storicoTracce.getStoricoTracce().setSpessoreCircolatoSenzaPianificato(((Float)jSpinnerSpessoreCircolatoSenzaPianificato.getValue()).floatValue());
      storicoTracce.getStoricoTracce().setVisualizzazioneEtichettaTrenoCircolato(getVisualizzazioneEtichettaTrenoCircolato());
      storicoTracce.getStoricoTracce().setTrasparenzaRitardiSecondariNonSelezionati(((Integer)jSpinnerTrasparenzaRitardiSecondariNonSelezionati.getValue()).intValue());

      storicoTracce.getStoricoTracce().setUsaColoriTreni(getSelezioneColoreTrenoEnum());
      
      storicoTracce.getStoricoTracce().aggiornaSottoGrafici();
      storicoTracce.getStoricoTracce().repaint();
      // These handlers run with null events to copy the current display settings into every open
      // window, including the one just loaded.
      aggiornaRappresentazioneNumeriTreni(null);
      aggiornaRappresentazioneInterdistanze(null);
      jCheckBoxOreInAltoItemStateChanged(null);
      jCheckBoxOreInBassoItemStateChanged(null);
      jCheckBoxMostraDataItemStateChanged(null);
      jCheckBoxMostraTitoloItemStateChanged(null);
      jCheckBoxKmPointsAssolutiItemStateChanged(null);
      jRadioButtonCustomEdgeTypeColorsItemStateChanged(null);
      // The window is shown first and then resized when custom sizes are ticked, so pack works on
      // a displayed frame.
      storicoTracce.setVisible(true);
      if(jCheckBoxDimensioniPersonalizzate.isSelected()) {
        storicoTracce.getContentPane().setPreferredSize(new Dimension(
          ((Integer)jSpinnerLarghezza.getValue()).intValue()
          , ((Integer)jSpinnerAltezza.getValue()).intValue()));
        storicoTracce.getContentPane().setSize(new Dimension(
          ((Integer)jSpinnerLarghezza.getValue()).intValue()
          , ((Integer)jSpinnerAltezza.getValue()).intValue()));
        storicoTracce.pack();
      }
      storicoTracce.requestFocus();
  } finally {
    // The dialog is captured before the field is reset and hidden later on the event thread, since
    // this code runs on ThreadCaricamento.
    final LoadingDialog dialog = dialogCaricamento;
    dialogCaricamento = null;
    threadCaricamento = null;
    SwingUtilities.invokeLater(() -> dialog.setVisible(false));
  }

  }

  @Override
  public TimeInterval getTimeInterval() {
    // File mode has no calendar date, so the interval is built on day index 0 with the given
    // hours; database mode uses the reference date.
    if(jCheckBoxCaricaFile.isSelected()) {
      return trenoBase.scenario.timeIntervalForDayIndexAndHours(0, 
      placeHolderOraInizio.getText(), placeHolderDurata.getText());
    } else {
      return trenoBase.scenario.timeIntervalForDateAndHours(
      datePickerData.getDate(), 
      placeHolderOraInizio.getText(), placeHolderDurata.getText());
    }
  }

  /**
   * Restituisce i giorni della settimana selezionati, da lunedì a domenica
   * @return un elemento per giorno, true se selezionato
   */
  private boolean[] getGiornateOK() {
    // Index 0 is Monday and 6 is Sunday; giornate and FinestraStoricoTracce read the flags in this
    // order.
    boolean[] giorniOK = new boolean[7];
    giorniOK[0] = jCheckBoxLun.isSelected();
    giorniOK[1] = jCheckBoxMar.isSelected();
    giorniOK[2] = jCheckBoxMer.isSelected();
    giorniOK[3] = jCheckBoxGio.isSelected();
    giorniOK[4] = jCheckBoxVen.isSelected();
    giorniOK[5] = jCheckBoxSab.isSelected();
    giorniOK[6] = jCheckBoxDom.isSelected();
    return giorniOK;
  }

  /**
   * Days selected by the date range and weekday boxes: empty in file mode, null when the reference
   * date is outside the scenario.
   */
  private Set<Integer> getGiornate() {
    return giornate(getGiornateOK());
  }

  /**
   * Throws IllegalStateException when no radio in the group is selected, which is the case before
   * caricaDati runs.
   */
  private VisualizzazioneEtichettaTreno getVisualizzazioneEtichettaTreno() {
    if(jRadioButtonNumeriTreniMai.isSelected()) return VisualizzazioneEtichettaTreno.MAI;
    else if(jRadioButtonNumeriTreniOnOver.isSelected()) return VisualizzazioneEtichettaTreno.ONMOUSEOVER;
    else if(jRadioButtonNumeriTreniSempre.isSelected()) return VisualizzazioneEtichettaTreno.SEMPRE;
    else throw new IllegalStateException("Visualizzazione etichetta treno non selezionata");
  }

  private VisualizzazioneEtichettaTreno getVisualizzazioneEtichettaTrenoCircolato() {
    if(jRadioButtonNumeriTreniCircolatoMai.isSelected()) return VisualizzazioneEtichettaTreno.MAI;
    else if(jRadioButtonNumeriTreniCircolatoOnOver.isSelected()) return VisualizzazioneEtichettaTreno.ONMOUSEOVER;
    else if(jRadioButtonNumeriTreniCircolatoSempre.isSelected()) return VisualizzazioneEtichettaTreno.SEMPRE;
    else throw new IllegalStateException("Visualizzazione etichetta treno non selezionata");
  }

  /**
   * Within a ButtonGroup only the call with true moves the selection, so exactly one radio ends up
   * selected.
   */
  private void setVisualizzazioneEtichettaTrenoCircolato(VisualizzazioneEtichettaTreno etichettaTreno) {
    jRadioButtonNumeriTreniCircolatoMai.setSelected(etichettaTreno.isMai());
    jRadioButtonNumeriTreniCircolatoOnOver.setSelected(etichettaTreno.isOnMouseOver());
    jRadioButtonNumeriTreniCircolatoSempre.setSelected(etichettaTreno.isSempre());
  }

  /**
   * Same rule for the planned-label radios: the matching enum predicate selects one.
   */
  private void setVisualizzazioneEtichettaTreno(VisualizzazioneEtichettaTreno etichettaTreno) {
    jRadioButtonNumeriTreniMai.setSelected(etichettaTreno.isMai());
    jRadioButtonNumeriTreniOnOver.setSelected(etichettaTreno.isOnMouseOver());
    jRadioButtonNumeriTreniSempre.setSelected(etichettaTreno.isSempre());
  }

  /**
   * Horizontal is checked first; with neither radio selected an IllegalStateException is thrown.
   */
  private PosizioneEtichettaTreno getPosizioneEtichettaTreno() {
    if(jRadioButtonNumeriTreniOrizzontali.isSelected()) return PosizioneEtichettaTreno.ORIZZONTALE;
    else if(jRadioButtonNumeriTreniInclinati.isSelected()) return PosizioneEtichettaTreno.INCLINATA;
    else throw new IllegalStateException("Posizione etichetta treno non selezionata");
  }

  private void setPosizioneEtichettaTreno(PosizioneEtichettaTreno posizione) {
    jRadioButtonNumeriTreniInclinati.setSelected(posizione.isInclinata());
    jRadioButtonNumeriTreniOrizzontali.setSelected(posizione.isOrizzontale());
  }

  /**
   * Same distance update as the checkbox and radio handlers, called by carica with a null event.
   */
  private void aggiornaRappresentazioneInterdistanze(ItemEvent e) {
    jRadioButtonMostraKmPoints.setEnabled(jCheckBoxMostraDistanze.isSelected());
    jRadioButtonMostraInterdistanze.setEnabled(jCheckBoxMostraDistanze.isSelected());
    for(FinestraStoricoTracce f : finestreStoriciTracce.values()) {
      StoricoTracce s = f.getStoricoTracce();
      s.setMostraKmPoints(jCheckBoxMostraDistanze.isSelected() && jRadioButtonMostraKmPoints.isSelected());
      s.setMostraInterdistanze(jCheckBoxMostraDistanze.isSelected() && jRadioButtonMostraInterdistanze.isSelected());
      s.repaint();
    }
  }
  /**
   * Absolute km-point flag pushed to every window with a repaint.
   */
  private void aggiornaRappresentazioneKmPointsAssoluti(ItemEvent e) {
    for(FinestraStoricoTracce f : finestreStoriciTracce.values()) {
      StoricoTracce s = f.getStoricoTracce();
      s.setMostraKmPointsAssoluti(jCheckBoxKmPointsAssoluti.isSelected());
      s.repaint();
    }
  }

  /**
   * Treats a window that is already blocked as blocked by the caller, so the update neither blocks
   * it again nor releases it.
   */
  final boolean aggiornaContenutoStoricoTracce(StoricoTracce aggiornata) {
    return aggiornaContenutoStoricoTracce(aggiornata, aggiornata.isInBlocco());
  }

  /**
   * Queue-crop value for actual running; a blank or non-numeric field gives Integer.MAX_VALUE.
   */
  private int getTaglioCode() {
    int taglioCode = Integer.MAX_VALUE;
    try {
      taglioCode = Integer.parseInt(placeHolderTaglioCode.getText().trim());
    } catch(Exception ex) {
    }
    return taglioCode;
  }

    /**
     * Background thread for one load; it calls carica on the instance passed in, which
     * jButtonCaricaActionPerformed sets to this frame.
     */
    class ThreadCaricamento extends Thread {

        ControlloStoricoTracce cst;
        final ControlloStoricoTracce controllo;

        public ThreadCaricamento(ControlloStoricoTracce cst) {
            super();
            controllo = ControlloStoricoTracce.this;
            this.cst = cst;
        }

        @Override
        public void run() {
            cst.carica();
        }
    }

    /**
     * Background thread that rebuilds every open window: it marks all as waiting, updates them one
     * by one, then releases them all.
     */
    class ThreadAggiornamentoStoriciTracce extends Thread {

        ControlloStoricoTracce cst;
        final ControlloStoricoTracce controllo;

        public ThreadAggiornamentoStoriciTracce(ControlloStoricoTracce cst) {
            super();
            controllo = ControlloStoricoTracce.this;
            this.cst = cst;
        }

        @Override
        public void run() {
            try {
                StoricoTracce storicotracce;
                // First pass puts every window into waiting state with the loading text before any
                // data is read.
                for (Iterator iterator = controllo.finestreStoriciTracce.values().iterator(); iterator.hasNext(); ((FinestraStoricoTracce) iterator.next()).getStoricoTracce().setInAttesa(controllo.testi.getString("ControlloStoricoTracce.caricamento")));
                Iterator iterator1 = controllo.finestreStoriciTracce.values().iterator();
                // Updates windows until one fails. On failure the loop ends without the release
                // pass, so the remaining windows stay in waiting state.
                do {
                    if (!iterator1.hasNext()) {
                        // all updated: release every window
                        for (Iterator iterator2 = controllo.finestreStoriciTracce.values().iterator(); iterator2.hasNext(); ((FinestraStoricoTracce) iterator2.next()).getStoricoTracce().sblocca());
                        return;
                    }
                    storicotracce = ((FinestraStoricoTracce) iterator1.next()).getStoricoTracce();
                } while (controllo.aggiornaContenutoStoricoTracce(storicotracce));
            } finally {
                // Clearing the field in finally lets aggiornaContenutoStoriciTracce start the next
                // refresh even after an exception.
                controllo.threadAggiornamentoStoriciTracce = null;
            }
        }
    }
}
