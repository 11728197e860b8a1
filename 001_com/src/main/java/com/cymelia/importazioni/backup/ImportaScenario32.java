package com.cymelia.importazioni.backup;

import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableInterface;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.PassageRecord;
import com.cymelia.importazioni.backup.struct.DatiCategoriaTrenoImport;
import com.cymelia.importazioni.backup.struct.DatiComposizioneImport;
import com.cymelia.importazioni.backup.struct.DatiGestoreImport;
import com.cymelia.importazioni.backup.struct.DatiParteComposizioneImport;
import com.cymelia.importazioni.backup.struct.DatiRangoImport;
import com.cymelia.importazioni.backup.struct.DatiSistemaTrazioneImport;
import com.cymelia.importazioni.backup.struct.DatiTipoDiArcoImport;
import com.cymelia.importazioni.backup.struct.DatiTipoDiLocalitaImport;
import com.cymelia.ot.Posizione;
import com.cymelia.strutture.DatiAllungamentoPercorso;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiCorrezioneCircolatoLocalita;
import com.cymelia.strutture.DatiCorridoio;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiItinerarioDrittaBivio;
import com.cymelia.strutture.DatiItinerarioDrittaStazione;
import com.cymelia.strutture.DatiLineaProgressive;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.DatiMarciapiede;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaServizio;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiScenario;
import com.cymelia.strutture.DatiStationLoadFactor;
import com.cymelia.strutture.DatiTipoAllungamento;
import com.cymelia.strutture.DatiTipoCodice;
import com.cymelia.strutture.DatiTipoDiArco;
import com.cymelia.strutture.DatiTipoDiLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.DatiVincoliFamiglie;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiLinea;
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiRotabile;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Imports a scenario from a backup: holds the scenario data, the conversion
 * tables from backup identifiers to current ones, and the flags that select
 * which parts of the scenario are imported.
 */
public class ImportaScenario32 implements ImportaScenario {

	/**
	 * This connector and interfacciaOrario are stored as given. They are not null-checked here.
	 */
	private DBConnector												con;
	private TimetableInterface										interfacciaOrario;
	private MainWindowController											trenoBase;
	private DatiScenario													datiScenario;
	private DatiScenario													datiScenarioCorrente;

	private boolean													infrastrutturaBase;
	private boolean													layoutStazione;
	private boolean													corridoi;
	private boolean													rotabili;
	private boolean													periodicita;
	private boolean													tempiTreni;
	private boolean													treni;
	private boolean													manovre;
	private boolean													areeSim;

	private boolean													isRanghi;
	private boolean													isSistemiTrazione;
	private boolean													isLinee;
	private boolean													isDepositi;
	private boolean													isCapacitaDepositi;
	private boolean													isCorridoi;
	private boolean													isLayoutStazione;
	private boolean													isZoneSim;
	private boolean													isSetSim;

	private boolean													isTipiDiCarico;
	private boolean													isComposizioni;
	private boolean													isPartiComposizione;
	private boolean													isRotabili;
	private boolean													isCollezioni;
	private boolean													isGruppiCollezioni;

	private boolean													isFestivitaNazionali;
	private boolean													isDatiPeriodicitaServizio;
	private boolean													isOreDiPunta;
	private boolean													isTDSMinimi;

	private boolean													isModelliManovra;
	private boolean													isTipiAllungamento;
	private boolean													isFamiglie;
	private boolean													isTreni;
	private boolean													isTreniCorrispondenti;

	/**
	 * The order of these sets carries no meaning. Element equality decides what counts as a
	 * duplicate, so adding an equal element a second time leaves the set unchanged.
	 */
	private Set<DatiTipoCodice>										setTipiCodice;
	/**
	 * This starts as null. A null here means no mandatory code type has been set.
	 */
	private IDatiTipoCodice tipoCodiceObbligatorio = null;
	private DatiRangoImport											datiRango;
	private DatiSistemaTrazioneImport								datiSistemaTrazione;
	private DatiGestoreImport										datiGestore;
	private ElencoDescrizioni										datiGestori;
	private DatiParteComposizioneImport								datiParteComposizione;

	private Set<DatiTipoDiLocalita>									tipiDiLocalita;
	private DatiTipoDiLocalitaImport								datiTipoDiLocalita;
	private Set<DatiStationLoadFactor>								setDatiStationLoadFactor;
	private Set<DatiLocalita>										setLocalitaDaAggiungere;
	/**
	 * This is keyed by the locality object itself, so lookups depend on how DatiLocalita defines
	 * equals and hashCode.
	 */
	private Map<DatiLocalita, DatiCorrezioneCircolatoLocalita>			mapCorrezioniCircolatoLoc;
	private DatiLocalita											datiLocalita;
	private DatiCorrezioneCircolatoLocalita							datiCorrezioneCircolatoLocalita;

	private Set<DatiTipoDiArco>										tipiDiArco;
	private DatiTipoDiArcoImport								datiTipoDiArco;

	private Set<DatiArco>											setArchiDaAggiungere;
	private DatiArco												datiArco;
	private IDatiLinea								datiLinea;
	/**
	 * These are LinkedLists, so they keep insertion order. That order is the order in which the
	 * backup rows were added.
	 */
	private LinkedList<DatiArcoLineaBackup>									datiArchiLinea;
	private LinkedList<DatiLineaProgressive>								datiProgressiveLinea;
	/**
	 * This is an Integer rather than an int, so it can be null when no base locality has been set.
	 */
	private Integer													localitaBaseDeposito;
	private DatiCorridoio													datiCorridoio;

	private DatiLocalita													layoutStazioneLoc;
	/**
	 * This is null until it is set. A null and a real identifier must be told apart before the
	 * value is unboxed, because unboxing a null throws a NullPointerException.
	 */
	private Integer													layoutStazioneEsistente;
	private Set<DatiBinario>										binariStazione;
	private Set<DatiMarciapiede>									marciapiediStazione;
	private Set<DatiItinerarioDrittaStazione>						itinerariStazione;
	private Set<DatiItinerarioDrittaBivio>							itinerariBivio;
	private Set<DatiArcoLocalita>									setDatiArcoLocalita;

	private DatiBinario												datiBinario;
	/**
	 * As with layoutStazioneEsistente, a null here must be checked before the value is used as an
	 * int.
	 */
	private Integer													idBinarioEsistente;

	private LinkedList<PassageRecord>								listaMatriceStazione;

	private Integer													idFileSimulazione;
	private Integer													idAreaSimulazione;
	private LinkedList<Posizione>									poligonoFileSim;
	private LinkedList<Posizione>									poligonoAreaSim;

	private Integer													idGruppoCollezioni;

	private DatiComposizioneImport								datiComposizione;

	private DatiPeriodicitaServizio									datiPeriodicitaServizio;
	private Set<DatiCategoriaTreno>									setClassificaTreni;
	private DatiCategoriaTrenoImport								datiCategoriaTreno;
	private DatiTipoAllungamento									datiTipoAllungamento;
	private DatiAllungamentoPercorso								datiAllungamentoPercorso;
	private Integer													idFamigliaTreni;
	private LinkedList<DatiPeriodicitaFamiglia>						listaDatiPeriodicitaFamiglia;
	private LinkedList<DatiFamigliaPercorsoLocalita>				percorsoFamiglia;
	private List<IDatiCambioComposizioneFamiglia> cambiComposizioneFamiglia;
	private List<Integer>											progressiveSimmetriaFamiglia;

	private LinkedList<DatiPercorsoLocalita>						percorsoTreno;
	private LinkedList<DatiPeriodicitaTreno>						cambiPeriodicitaTreno;
	private LinkedList<IDatiCambioComposizioneTreno> cambiComposizioneTreno;
	private LinkedList<DatiCambioNumero>							cambiNumeroTreno;
	private HashSet<DatiVincoliFamiglie>							vincoliFamiglie;
	private TrenoRiferimento idTreno;
	private DatiTrenoCorrispondente									datiTrenoCorrispondente;

	private Set<DatiManovra>										setManovre;

	/**
	 * The outer key is a station identifier and the inner key a track identifier. It starts empty,
	 * so the first lookup for a station returns null.
	 */
	private Map<Integer, Map<Integer, DatiBinario>>					cacheBinariStazioneEsistenti;		// map stazioni -> map binari
	/**
	 * Where a table maps to a data object instead of an Integer, a hit gives the current record
	 * directly and needs no second lookup.
	 */
	private Map<Integer, IDatiTipoCodice> conversioneTipiCodice;			// old -> new
	private Map<Integer, IDatiRango>								conversioneRanghi;										// old -> new
	private Map<Integer, DescrizioneColorata>					conversioneGestori;										// old -> new
	private Map<Integer, IDatiTipoDiLocalita>						conversioneTipiDiLocalita;								// old -> new
	private Map<Integer, IDatiStationLoadFactor>					conversioneStationLoadFactor;								// old -> new
	private Map<Integer, DatiLocalita>								conversioneLocalita;									// old -> new
	private Map<Integer, IDatiTipoDiArco>								conversioneTipiDiArco;									// old -> new
	private Map<Integer, Integer>										conversioneArchi;										// old -> new
	private Map<Integer, Integer>										conversioneLinee;										// old -> new
	private Map<Integer, Integer>										conversioneBinari;										// old -> new
	private Map<Integer, Integer>										conversioneMarciapiedi;									// old -> new
	private Map<Integer, Integer>										conversioneCollezioni;									// old -> new
	private Map<Integer, IDatiParteComposizione>					conversionePartiComposizione;												// old -> new
	private Map<Integer, IDatiComposizione>					conversioneComposizione; // old -> new
	private Map<Integer, Integer>										conversioneTipiCarico;									// old -> new
	private Map<Integer, IDatiRotabile>									conversioneRotabili;										// old -> new
	private Map<Integer, Integer>										conversioneServizi;										// old -> new
	private Map<Integer, IDatiCategoriaTreno>						conversioneCategoriaTreno;									// old -> new
	private Map<Integer, Integer>										conversioneTipiAllungamento;							// old -> new
	private Map<Integer, Integer>										conversioneFamiglie;									// old -> new
	private Map<Integer, TrenoRiferimento>							conversioneTreni;										// old -> new
	private Map<Integer, Integer>										conversioneCorrispondenze;								// old ->new
	private Map<Integer, Integer>										shiftSimmetricoFamiglie;
	private HashSet<Integer>										archiUsatiDaLinee;

	private HashSet<Integer>										localitaNuove;

	/**
	 * This starts at -1, because 0 - 1 is -1. It is reset only when a new instance is created.
	 */
	private int														tempIndex			= 0 - 1;

	/**
	 * These final maps are created where they are declared rather than in a constructor. That way
	 * they exist on instances built by either constructor, and they cannot be replaced, only
	 * filled.
	 */
	private final HashMap<Integer, String>							descrizioniFileSim	= new HashMap<Integer, String>();
	private final HashMap<Integer, String>							descrizioniAreeSim	= new HashMap<Integer, String>();
	private final HashMap<Integer, String>							uuidAreeSim			= new HashMap<Integer, String>();
	private final HashMap<Integer, LinkedList<Posizione>>			poligoniFileSim		= new HashMap<Integer, LinkedList<Posizione>>();
	private final HashMap<Integer, LinkedList<Posizione>>			poligoniAreeSim		= new HashMap<Integer, LinkedList<Posizione>>();

	/**
	 * The outer key is a simulation zone identifier. Its set holds the simulation file identifiers
	 * to write for that zone. A zone with no entry has nothing to write, which is different from a
	 * zone mapped to an empty set.
	 */
	private final Map<Integer, Set<Integer>>						fileSimDaScrivere	= new HashMap<Integer, Set<Integer>>();	// <idZonaSim, set<idFileSim>>
	/**
	 * This follows the same layout as fileSimDaScrivere, but the inner set holds area identifiers.
	 */
	private final Map<Integer, Set<Integer>>						areaSimDaScrivere	= new HashMap<Integer, Set<Integer>>();	// <idZonaSim, set<idAreaSim>>

	/**
	 * The nine boolean parameters pick which parts of the backup are imported. They are stored
	 * unchanged and are separate from the is* flags below, which all start false.
	 */
	protected ImportaScenario32(final DBConnector con, final TimetableInterface interfacciaOrario, final MainWindowController trenoBase, final boolean infrastrutturaBase, final boolean layoutStazione, final boolean corridoi,
			final boolean rotabili, final boolean periodicita, final boolean tempiTreni, final boolean treni, final boolean manovre, final boolean areeSim) {

		this.con = con;
		this.interfacciaOrario = interfacciaOrario;
		this.trenoBase = trenoBase;
		// trenoBase must not be null, because its scenario field is read here. The current
		// scenario is captured once at construction, so if trenoBase.scenario is later replaced,
		// this object keeps the value it read.
		datiScenarioCorrente = trenoBase.scenario;
		this.infrastrutturaBase = infrastrutturaBase;
		this.layoutStazione = layoutStazione;
		this.corridoi = corridoi;
		this.rotabili = rotabili;
		this.periodicita = periodicita;
		this.tempiTreni = tempiTreni;
		this.treni = treni;
		this.manovre = manovre;
		this.areeSim = areeSim;

		// This set starts empty and is owned by this instance. It is never shared between imports.
		archiUsatiDaLinee = new HashSet<Integer>();

		// This set also starts empty for each import.
		localitaNuove = new HashSet<Integer>();

		// These flags are reset to false explicitly. The is* fields not listed here are also
		// false, since that is the Java default for an unassigned boolean. Either way, every is*
		// flag starts false for each new import.
		isRanghi = false;
		isSistemiTrazione = false;
		isLinee = false;
		isCapacitaDepositi = false;
		isDepositi = false;
		isLayoutStazione = false;
		isZoneSim = false;
		isCollezioni = false;
		isGruppiCollezioni = false;
		isComposizioni = false;
		isTipiDiCarico = false;
		isRotabili = false;
		isFestivitaNazionali = false;
		isDatiPeriodicitaServizio = false;
		isTipiAllungamento = false;
		isTDSMinimi = false;
		isModelliManovra = false;
		isFamiglie = false;
		isTreniCorrispondenti = false;

		// Every conversion table starts empty. A get on a backup identifier returns null until
		// that identifier has been converted. Code that reads a table must therefore run after the
		// code that fills it, or be ready for a null result.
		cacheBinariStazioneEsistenti = new HashMap<>();
		conversioneTipiCodice = new HashMap<>();
		conversioneRanghi = new HashMap<>();
		conversioneGestori = new HashMap<>();
		conversioneTipiDiLocalita = new HashMap<>();
		conversioneStationLoadFactor = new HashMap<>();
		conversioneLocalita = new HashMap<>();
		conversioneTipiDiArco = new HashMap<>();
		conversioneArchi = new HashMap<>();
		conversioneLinee = new HashMap<>();
		conversioneBinari = new HashMap<>();

		conversioneMarciapiedi = new HashMap<>();
		conversioneCollezioni = new HashMap<>();
		conversionePartiComposizione = new HashMap<>();
		conversioneComposizione = new HashMap<>();
		conversioneTipiCarico = new HashMap<>();
		conversioneRotabili = new HashMap<>();
		conversioneServizi = new HashMap<>();
		conversioneCategoriaTreno = new HashMap<>();
		conversioneTipiAllungamento = new HashMap<>();
		conversioneFamiglie = new HashMap<>();
		conversioneTreni = new HashMap<>();
		conversioneCorrispondenze = new HashMap<>();

	}

	/**
	 * This constructor assigns nothing. Conversion tables, sets and the current scenario stay
	 * null, and all flags stay false. Only the fields initialised where they are declared are
	 * ready: the simulation-area maps and tempIndex. Any method that uses the other fields fails
	 * with a NullPointerException on an instance built this way.
	 */
	protected ImportaScenario32() {

	}

}
