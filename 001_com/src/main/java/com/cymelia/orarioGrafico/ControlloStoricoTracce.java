package com.cymelia.orarioGrafico;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.circolato.TimeIntervalSource;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.TimetableInterface;
import com.cymelia.editor.MainWindowController;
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

public class ControlloStoricoTracce extends BaseFrame implements TrainsListener, SecondaryDelaysUpdater, AscoltatoreDati, TimeIntervalSource, DocumentHandle, ColorChangeListener {
	private static final String NOME_MODULO = "ControlloStoricoTracce";

	private MainWindowController trenoBase;
	
	TimetableInterface interfacciaOrario;
	private SeparationTimes pt;
	private RailGraph rete;
	private HeadwayCalculator ct;
	private DBConnector con;

	Map<Integer, FinestraStoricoTracce> finestreStoriciTracce = new HashMap<>();
	//: Modelli per le liste
	TipoCodiceComboBox tipoCodiceModel;
	private AreaComboBoxModel areaSimulazioneModel;
	Collection<IDatiTipoDiLocalita> tipiLocalitaPermessi = new HashSet<>();
	private Map<Integer, IDatiCorridoio> mapDatiCorridoi = new HashMap<>();
	private Integer idCorridoioSelezionato = null;
	private Map<Integer, DatiCollezione> mapCollezioni;

	private Color coloreMedia;
	private Color coloreMediana;
	private ControlloStoricoTracce.ThreadCaricamento threadCaricamento;
	ControlloStoricoTracce.ThreadAggiornamentoStoriciTracce threadAggiornamentoStoriciTracce;
	private LettoreRitardiSecondari ritardiSecondari;
	private Boolean isUltimiDatiCaricatiDaFile;
	//: Parte relativa ai testi presenti nella maschera
	ResourceBundle testi;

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
		initComponents();
	}

	public ControlloStoricoTracce(MainWindowController trenoBase)
	{	this.trenoBase = trenoBase;
		
		try
		{	testi = ResourceBundle.getBundle("com.cymelia.orarioGrafico.testi", TrenoMain.lingua);
			// Any mismatch between the text bundle's recorded program version and the running
			// program ends the process, so bundle and code must always be released together. A
			// missing bundle or key ends it the same way, through the catch below.
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
				System.exit(0);
		}
		catch (MissingResourceException e)
		{	System.exit(0);
		}
		
		// The connector needs the database connection and the scenario id, so trenoBase must
		// already carry both; a null trenoBase fails here before any component exists.
		con = new DBConnector(this.trenoBase.database.connection, this.trenoBase.scenario.idScenario);
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getTipiCodice().getElenco().getValori());
		// The list of areas begins with an entry meaning no filter, taken from the text bundle,
		// which is why the bundle has to be loaded before this line.
		areaSimulazioneModel = AreaComboBoxModel.createWithNoSelection(new DBConnector(trenoBase.database.connection, trenoBase.scenario.idScenario).leggiAreeSimulazione().values(), testi.getString("ControlloOrarioGrafico.nessunFiltroAreaSimulazione"));
		
		// Components are created only after the bundle and the combo models exist, since the form
		// uses tipoCodiceModel and areaSimulazioneModel while it builds; the listener
		// registrations below need the panels made here.
		initComponents();
		
		//: Registrazione come ascoltatore dei pannelli colore
		pannelloColoreMedia			.addListener(this);
		pannelloColoreMediana		.addListener(this);
		pannelloColoreCircolato		.addListener(this);
		pannelloColorePercentiliDa	.addListener(this);
		pannelloColorePercentiliA	.addListener(this);
		pannelloColoreTreniSenzaPianificato.addListener(this);
		
		// The graph and the headway calculator are both derived from this SeparationTimes
		// instance, so ct and rete share one set of separation data.
		pt = new SeparationTimes(interfacciaOrario, trenoBase);
		rete = pt.getGraph();
		ct = new HeadwayCalculator(interfacciaOrario, trenoBase, pt);
		
		//: Configurazione campi data
		datePickerData				.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
		datePickerData				.setShowNoneButton(false);
		// All three date pickers refuse dates outside the scenario's start and end, so the day
		// numbers derived from them stay inside the scenario.
		datePickerData				.setVetoPolicy(new DateRangeVetoPolicy(this.trenoBase.scenario.dataInizio, this.trenoBase.scenario.dataFine));
		datePickerPrimoGiorno		.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
		datePickerPrimoGiorno		.setShowNoneButton(false);
		datePickerPrimoGiorno		.setVetoPolicy(new DateRangeVetoPolicy(this.trenoBase.scenario.dataInizio, this.trenoBase.scenario.dataFine));
		datePickerUltimoGiorno		.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
		datePickerUltimoGiorno		.setShowNoneButton(false);
		datePickerUltimoGiorno		.setVetoPolicy(new DateRangeVetoPolicy(this.trenoBase.scenario.dataInizio, this.trenoBase.scenario.dataFine));

		//: Impostazione dei messaggi
		caricaTesti();
		
		// Collections and corridors must be in place before caricaDati, which fills the lists from
		// them.
		mapCollezioni = interfacciaOrario.getCollezioni().getMappaCollezioni();
		mapDatiCorridoi = interfacciaOrario.getCorridoi().getMappaCorridoi();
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
		
		// A second SeparationTimes replaces the first after the controls are set; rete and ct keep
		// referring to the one built earlier.
		pt = new SeparationTimes(interfacciaOrario, trenoBase);
		ritardiSecondari = new LettoreRitardiSecondari(interfacciaOrario, trenoBase);
	}
	
	//: Ottiene il numero di giorno del primo giorno dell'intervallo utilizzato per il circolato
	@Override
	public int getGiornoInizioCircolato()
	{	if (jCheckBoxCaricaFile.isSelected())
			return (Integer)jSpinnerCircolatoDa.getValue();
		return DateUtils2.daysBetween(trenoBase.scenario.dataInizio, datePickerPrimoGiorno.getDate());
	}

	//: Ottiene il numero di giorno dell'ultimo giorno dell'intervallo utilizzato per il circolato
	@Override
	public int getGiornoFineCircolato()
	{	if (jCheckBoxCaricaFile.isSelected())
			return (Integer)jSpinnerCircolatoA.getValue();
		return DateUtils2.daysBetween(trenoBase.scenario.dataInizio, datePickerUltimoGiorno.getDate());
	}
	
	/**
	 * The text area and every open history window get the same list, so all of them show the same
	 * trains.
	 */
	@Override
	public void updateTrainsList(String trainsList)
	{	jTextAreaListaTreni.setText(trainsList);
		for (FinestraStoricoTracce f: finestreStoriciTracce.values())
			f.updateTrainsList(trainsList);
	}
	
	/**
	 * Cached secondary delays for these trains on that day are dropped first, so the following
	 * read fetches fresh data for every open window over the days currently selected.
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
}
