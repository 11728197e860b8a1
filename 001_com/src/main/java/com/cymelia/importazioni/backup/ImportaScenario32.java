/*
 * Rebuilds a scenario from a backup XML stream inside the timetable that is already open, reusing
 * matching objects it finds there and creating the others. startElement receives each opening tag
 * with its attributes, and endElement receives each closing tag. A container tag raises an is…
 * flag or creates a gating set. An item tag fills a builder field, nested tags add names or rows
 * to it, and the item's closing tag matches or creates the object and records backup id to current
 * object in a conversione map. Later sections read those maps, so code types, managers, types,
 * locations, arcs and lines must come before the stations, rolling stock, families, trains and
 * connections that use them. Simulation zones and areas are only buffered, and terminaSalvataggio
 * writes them once parsing is over.
 */
package com.cymelia.importazioni.backup;

import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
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

import com.cymelia.database.DateUtils2;
import com.cymelia.core.operators.DescrizioniEnforcer;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiCambioComposizioneFamiglia;
import com.cymelia.strutture.DatiCambioComposizioneTreno;
import com.cymelia.strutture.DatiCapacitaDeposito;
import com.cymelia.strutture.DatiCorrezioneCircolatoBinario;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita.TipologiaPiazzamento;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiModelloManovra;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPeriodicitaCodice;
import com.cymelia.strutture.DatiPeriodicitaSpeciale;
import com.cymelia.strutture.DatiTDSMinimo;
import com.cymelia.strutture.DatiTipiDiCarico;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza.Stato;
import java.awt.Color;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.xml.sax.Attributes;
import com.cymelia.cache.ValidationResult;
import com.cymelia.routing.matching.TrenoCorrispondenzaException;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiSistemaTrazione;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.UUID;
/*
 * Imports a scenario from a backup: holds the scenario data, the conversion
 * tables from backup identifiers to current ones, and the flags that select
 * which parts of the scenario are imported.
 */
public class ImportaScenario32 implements ImportaScenario {

	/**
	 * Connector for the writes that do not go through interfacciaOrario: manoeuvre models, load
	 * types, depot capacities, running-time corrections of locations and tracks, allowance types,
	 * and the simulation zones and areas written by terminaSalvataggio.
	 */
	private DBConnector												con;
	/**
	 * Entry point to the open timetable. Nearly every match, lookup and creation goes through it,
	 * so the objects and ids it returns are already current ones, and these are the values stored
	 * in the conversion maps.
	 */
	private InterfacciaOrario										interfacciaOrario;
	/**
	 * Editor whose scenario field is read once in the constructor; nothing else in this class
	 * reads this field.
	 */
	private MainWindowController											trenoBase;
	/**
	 * Scenario built from the backup's scenario tag. Its start date is the origin for the day
	 * offsets of train bitmasks and holidays, so that tag has to be read before either of them, or
	 * datiScenario is still null when the offset is computed.
	 */
	private DatiScenario													datiScenario;
	/**
	 * Scenario open in the editor. Imported day indices are shifted onto its start date, and only
	 * days in 0 to durata-1 are kept.
	 */
	private DatiScenario													datiScenarioCorrente;

	/**
	 * Section switches set by the constructor. Each one enables a block of startElement.
	 * infrastrutturaBase also decides, at the loc and arco end tags, whether backup items with no
	 * match are queued for creation or only looked up among existing ones.
	 */
	private boolean													infrastrutturaBase;
	private boolean													layoutStazione;
	private boolean													corridoi;
	private boolean													rotabili;
	private boolean													periodicita;
	private boolean													tempiTreni;
	private boolean													treni;
	private boolean													manovre;
	private boolean													areeSim;

	/**
	 * Open-container flags. Each is set when its container tag opens and cleared when that
	 * container closes. It gates the item tags inside, so that a tag with the same name in another
	 * section is not read as one of these items.
	 */
	private boolean													isRanghi;
	private boolean													isSistemiTrazione;
	private boolean													isLinee;
	private boolean													isDepositi;
	private boolean													isCapacitaDepositi;
	private boolean													isCorridoi;
	private boolean													isLayoutStazione;
	private boolean													isZoneSim;
	private boolean													isSetSim;

	/**
	 * Flags for the rolling-stock containers, set and cleared the same way as the ones above.
	 */
	private boolean													isTipiDiCarico;
	private boolean													isComposizioni;
	private boolean													isPartiComposizione;
	private boolean													isRotabili;
	private boolean													isCollezioni;
	private boolean													isGruppiCollezioni;

	/**
	 * Flags for the periodicity and running-time containers.
	 */
	private boolean													isFestivitaNazionali;
	private boolean													isDatiPeriodicitaServizio;
	private boolean													isOreDiPunta;
	private boolean													isTDSMinimi;

	/**
	 * Flags for the manoeuvre-model, allowance, family, train and connection containers. isTreni
	 * gates datitreno, and isFamiglie gates famiglia.
	 */
	private boolean													isModelliManovra;
	private boolean													isTipiAllungamento;
	private boolean													isFamiglie;
	private boolean													isTreni;
	private boolean													isTreniCorrispondenti;

	/**
	 * Non-null only between the start and end tags of tipiCodice. It gates tipoCodice parsing and
	 * is never filled, so it acts only as an open flag.
	 */
	private Set<DatiTipoCodice>										setTipiCodice;
	/**
	 * Last imported code type that is mandatory in the current registry. Names under this type are
	 * the key for matching ranks, traction systems, locations and arcs, and placeholder creations
	 * use it too. It stays null until a mandatory tipoCodice has been read, so code types have to
	 * come first in the backup.
	 */
	private IDatiTipoCodice tipoCodiceObbligatorio = null;
	/**
	 * Builders for the item that is currently open. Each is created by the item's start tag,
	 * collects the item's nomi children, and is resolved and nulled by the item's end tag. In a
	 * well-nested backup at most one is non-null at a time, and that is how the many nomi handlers
	 * know whose names they are reading.
	 */
	private DatiRangoImport											datiRango;
	private DatiSistemaTrazioneImport								datiSistemaTrazione;
	private DatiGestoreImport										datiGestore;
	/**
	 * Non-null from the gestori start tag to its end tag. It gates both the gestore and the nomi
	 * handlers of the managers section.
	 */
	private ElencoDescrizioni										datiGestori;
	private DatiParteComposizioneImport								datiParteComposizione;

	/**
	 * Created on the tipiLocalita start tag and nulled on its end tag. It is only an open flag for
	 * tipolocalita parsing.
	 */
	private Set<DatiTipoDiLocalita>									tipiDiLocalita;
	private DatiTipoDiLocalitaImport								datiTipoDiLocalita;
	/**
	 * Open flag for stationLoadFactor rows. It is created by listaStationLoadFactor and never
	 * filled.
	 */
	private Set<DatiStationLoadFactor>								setDatiStationLoadFactor;
	/**
	 * Locations with no name match in the current network. The loc end tag buffers them, and all
	 * of them are added together when the localita container closes. The set also gates loc
	 * parsing.
	 */
	private Set<DatiLocalita>										setLocalitaDaAggiungere;
	/**
	 * Running-time corrections buffered per location object while that object still carries its
	 * backup id.
	 */
	private Map<DatiLocalita, DatiCorrezioneCircolatoLocalita>			mapCorrezioniCircolatoLoc;
	/**
	 * Location being read; its nomi and correction children attach to it until its loc end tag.
	 */
	private DatiLocalita											datiLocalita;
	private DatiCorrezioneCircolatoLocalita							datiCorrezioneCircolatoLocalita;

	/**
	 * Open flag for tipoarco parsing. It is created on the tipiLocalita start tag and cleared on
	 * the tipiArco end tag.
	 */
	private Set<DatiTipoDiArco>										tipiDiArco;
	private DatiTipoDiArcoImport								datiTipoDiArco;

	/**
	 * Unmatched arcs, added to the network at the archi end tag. While non-null the set also gates
	 * arco parsing in the arcs section.
	 */
	private Set<DatiArco>											setArchiDaAggiungere;
	/**
	 * Arc being read. It is null when one of its references could not be converted, and then its
	 * nomi children are ignored.
	 */
	private DatiArco												datiArco;
	/**
	 * Line being read. It is created with a placeholder name on the linea tag, and its nomi and
	 * progressiva children fill it.
	 */
	private IDatiLinea								datiLinea;
	/**
	 * Arcs of the open line. While non-null, arco tags are also read as line arcs.
	 */
	private LinkedList<DatiArcoLineaBackup>									datiArchiLinea;
	private LinkedList<DatiLineaProgressive>								datiProgressiveLinea;
	/**
	 * Current id of the location named by the last deposito tag. Each localitaDeposito row is
	 * linked to it.
	 */
	private Integer													localitaBaseDeposito;
	/**
	 * Corridor being read. It is set only when the corridoio tag has an id, a name and a UUID, so
	 * incomplete corridors collect no arcs.
	 */
	private DatiCorridoio													datiCorridoio;

	/**
	 * Converted location whose station layout is created by this import. It is null when that
	 * location existed before the import.
	 */
	private DatiLocalita													layoutStazioneLoc;
	/**
	 * Current id of a location that existed before the import. Its tracks are not created; they
	 * are matched by name so that backup track ids can still be converted.
	 */
	private Integer													layoutStazioneEsistente;
	/**
	 * Layout rows of the open datiloc. They are reset at each datiloc start and consumed at its
	 * end tag.
	 */
	private Set<DatiBinario>										binariStazione;
	private Set<DatiMarciapiede>									marciapiediStazione;
	private Set<DatiItinerarioDrittaStazione>						itinerariStazione;
	private Set<DatiItinerarioDrittaBivio>							itinerariBivio;
	private Set<DatiArcoLocalita>									setDatiArcoLocalita;

	/**
	 * Track being built; it moves into binariStazione at its datibinario end tag.
	 */
	private DatiBinario												datiBinario;
	/**
	 * Backup id of a track of an existing station, held until its nomiBinario names identify the
	 * current track.
	 */
	private Integer													idBinarioEsistente;

	/**
	 * Passage rows of the station. Each PassageRecord carries the ingress arc in origin, the exit
	 * arc in destination, the backup track id in time, tipoPassaggio in type and the priority in
	 * sequence.
	 */
	private LinkedList<PassageRecord>								listaMatriceStazione;
	private LinkedList<DatiCorrezioneCircolatoBinario>				correzioniCircolatoBinari;

	/**
	 * Temporary negative keys of the open zonasim and setsim. The poligono and loc rows inside
	 * collect under these keys.
	 */
	private Integer													idFileSimulazione;
	private Integer													idAreaSimulazione;
	/**
	 * Polygon lists of the open zone and set. The same list objects are stored in poligoniFileSim
	 * and poligoniAreeSim, so adding to them fills the buffered copy.
	 */
	private LinkedList<Posizione>									poligonoFileSim;
	private LinkedList<Posizione>									poligonoAreaSim;

	/**
	 * Current id of the collection group opened last; collezioneInGruppo rows are added to it.
	 */
	private Integer													idGruppoCollezioni;

	/**
	 * Composition being read, together with its names and ordered parts.
	 */
	private DatiComposizioneImport								datiComposizione;

	/**
	 * Service created by the open datoperiodicitaservizio. It is null when that service already
	 * existed, and then the special and code periodicities under it are skipped.
	 */
	private DatiPeriodicitaServizio									datiPeriodicitaServizio;
	/**
	 * Open flag for categoriatreni parsing; it is never filled.
	 */
	private Set<DatiCategoriaTreno>									setClassificaTreni;
	private DatiCategoriaTrenoImport								datiCategoriaTreno;
	/**
	 * Allowance type being read; it is written at its end tag.
	 */
	private DatiTipoAllungamento									datiTipoAllungamento;
	private DatiAllungamentoPercorso								datiAllungamentoPercorso;
	/**
	 * Current id of the family being read. While it is set, cambiocomposizione, percorsoarco,
	 * percorsolocalita and datiperiodicitafamiglia rows belong to this family.
	 */
	private Integer													idFamigliaTreni;
	private LinkedList<DatiPeriodicitaFamiglia>						listaDatiPeriodicitaFamiglia;
	private LinkedList<DatiFamigliaPercorsoLocalita>				percorsoFamiglia;
	private List<IDatiCambioComposizioneFamiglia> cambiComposizioneFamiglia;
	/**
	 * Symmetry progressives from the family's comma-separated attribute. They are added after the
	 * path at the famiglia end tag.
	 */
	private List<Integer>											progressiveSimmetriaFamiglia;

	/**
	 * Path of the single train being read. It becomes null when an arc does not match the last
	 * location, and the train is then deleted at its end tag.
	 */
	private LinkedList<DatiPercorsoLocalita>						percorsoTreno;
	private LinkedList<DatiPeriodicitaTreno>						cambiPeriodicitaTreno;
	private LinkedList<IDatiCambioComposizioneTreno> cambiComposizioneTreno;
	private LinkedList<DatiCambioNumero>							cambiNumeroTreno;
	private HashSet<DatiVincoliFamiglie>							vincoliFamiglie;
	/**
	 * Train being read: either a new single train or an existing family member found by
	 * progressive. It is null when no member matched, which makes every child row of that
	 * datitreno skip.
	 */
	private TrenoRiferimento idTreno;
	/**
	 * Connection being filled between trenocorrispondente and its end tag. Its rows and manoeuvres
	 * attach to it.
	 */
	private DatiTrenoCorrispondente									datiTrenoCorrispondente;

	/**
	 * Manoeuvres of all connections, buffered until trenicorrispondenti closes.
	 */
	private Set<DatiManovra>										setManovre;

	/**
	 * Tracks of each existing station, fetched once and reused for every track name row of that
	 * station.
	 */
	private Map<Integer, Map<Integer, DatiBinario>>					cacheBinariStazioneEsistenti;		// map stazioni -> map binari
	/**
	 * Conversion maps are keyed by backup id, and their values are current objects or ids. A
	 * backup id that was never converted gives null. Many callers dereference the result at once,
	 * so the NullPointerException leaves startElement uncaught.
	 */
	private Map<Integer, IDatiTipoCodice> conversioneTipiCodice;			// old -> new
	private Map<Integer, IDatiRango>								conversioneRanghi;										// old -> new
	private Map<Integer, DescrizioneColorata>					conversioneGestori;										// old -> new
	private Map<Integer, IDatiTipoDiLocalita>						conversioneTipiDiLocalita;								// old -> new
	private Map<Integer, IDatiStationLoadFactor>					conversioneStationLoadFactor;								// old -> new
	private Map<Integer, DatiLocalita>								conversioneLocalita;									// old -> new
	private Map<Integer, IDatiTipoDiArco>								conversioneTipiDiArco;									// old -> new
	/**
	 * Filled by the archi end tag and by name matches at the arco end tag. Station layouts,
	 * corridors, lines, peak hours and paths all read it, so arcs have to come earlier in the
	 * backup.
	 */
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
	/**
	 * Backup train id to current train reference. Connections and manoeuvres read it, so trains
	 * have to precede them.
	 */
	private Map<Integer, TrenoRiferimento>							conversioneTreni;										// old -> new
	/**
	 * Backup connection id to the id of the connection filled for it. Manoeuvres are kept only
	 * when their id is found here.
	 */
	private Map<Integer, Integer>										conversioneCorrispondenze;								// old ->new
	/**
	 * Symmetric shift per current family id. It is held until the treni end tag so that it is
	 * applied only after the family's trains exist.
	 */
	private Map<Integer, Integer>										shiftSimmetricoFamiglie;
	/**
	 * Current ids of arcs from the archi batch that carry a line id.
	 */
	private HashSet<Integer>										archiUsatiDaLinee;

	/**
	 * Current ids of the locations created by this import. Only these get their station layout
	 * created; others only have their tracks matched.
	 */
	private HashSet<Integer>										localitaNuove;

	/**
	 * Next temporary key for zones and sets. It starts at -1 and is decremented, so keys never
	 * repeat and never equal 0, which the poligono and loc handlers treat as "nothing open".
	 */
	private int														tempIndex			= 0 - 1;

	/**
	 * Descriptions, UUIDs and polygons of simulation zones and sets, keyed by temporary id. They
	 * are written by terminaSalvataggio once every location has been converted.
	 */
	private final HashMap<Integer, String>							descrizioniFileSim	= new HashMap<Integer, String>();
	private final HashMap<Integer, String>							descrizioniAreeSim	= new HashMap<Integer, String>();
	private final HashMap<Integer, String>							uuidAreeSim			= new HashMap<Integer, String>();
	private final HashMap<Integer, LinkedList<Posizione>>			poligoniFileSim		= new HashMap<Integer, LinkedList<Posizione>>();
	private final HashMap<Integer, LinkedList<Posizione>>			poligoniAreeSim		= new HashMap<Integer, LinkedList<Posizione>>();

	/**
	 * Backup location ids per temporary zone or set key. They stay backup ids because the
	 * locations are converted only in terminaSalvataggio.
	 */
	private final Map<Integer, Set<Integer>>						fileSimDaScrivere	= new HashMap<Integer, Set<Integer>>();	// <idZonaSim, set<idFileSim>>
	private final Map<Integer, Set<Integer>>						areaSimDaScrivere	= new HashMap<Integer, Set<Integer>>();	// <idZonaSim, set<idAreaSim>>

	/**
	 * Stores the target, the editor and the section switches, and creates the sets and conversion
	 * maps that the parse handlers fill. shiftSimmetricoFamiglie and setManovre are left null
	 * here; their container start tags create them.
	 */
	protected ImportaScenario32(final DBConnector con, final InterfacciaOrario interfacciaOrario, final MainWindowController trenoBase, final boolean infrastrutturaBase, final boolean layoutStazione, final boolean corridoi,
			final boolean rotabili, final boolean periodicita, final boolean tempiTreni, final boolean treni, final boolean manovre, final boolean areeSim) {

		this.con = con;
		this.interfacciaOrario = interfacciaOrario;
		this.trenoBase = trenoBase;
		// The open scenario is captured now. Later day shifts compare it with the scenario read
		// from the backup.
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

		archiUsatiDaLinee = new HashSet<Integer>();

		localitaNuove = new HashSet<Integer>();

		// Sets these flags to false explicitly; the flags not listed keep Java's default false.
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

		// Every conversion map starts empty. Lookups before the defining section has been read
		// return null.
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
	 * Leaves every field at its Java default, so the conversion maps and sets are null.
	 * consolidaConversioneStationLoadFactor guards its own map for this case.
	 */
	protected ImportaScenario32() {

	}


    /**
     * Dispatches one opening tag by its name. Each section block runs only when its constructor
     * switch is on. The blocks after infrastrutturaBase (arcs, types, locations, train categories,
     * load factors, managers, traction systems, ranks, code types, scenario) run whatever the
     * switches. An item handler needs the flag or builder set by an earlier tag, so a tag outside
     * its container is ignored. Family, parameter and invalid-train errors silently drop the rest
     * of the tag. ErroreOperazione is shown in a dialog and logged, and runtime exceptions
     * propagate to the caller.
     */
    @Override
    public void startElement(String qName, Attributes a)
    {
        try
        {
            /****
             *
             * MANOVRE DI COMPOSIZIONE DA TRENI CORRISPONDENTI
             *
             */
            if (manovre)
            {
                // A manoeuvre row is read only inside an open trenocorrispondente. Its connection
                // id is copied from that connection before any attribute is read.
                if (datiTrenoCorrispondente != null && (qName.equals("manovra")))
                {
                    Integer oraPartenza = null;

                    Integer deltaInizioRispettoArrivo = null;
                    Integer idTrenoArrivo = null;
                    Integer passaggioArrivo = null;
                    Boolean arrivoDaDeposito = null;

                    DatiManovra datiManovra = new DatiManovra();
                    datiManovra.idCorrispondenza = datiTrenoCorrispondente.getIDCorrispondenza();

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idLocalitaDeposito"))
                        {
                            // The depot location is converted now. An id missing from
                            // conversioneLocalita throws NullPointerException, which stops the
                            // import.
                            datiManovra.idLocalitaDeposito = conversioneLocalita.get(Integer.parseInt(a.getValue(i))).idLocalita;
                        }
                        if (a.getQName(i).equals("arrivoDaDeposito"))
                        {
                            datiManovra.arrivoDaDeposito = Boolean.parseBoolean(a.getValue(i));
                        }
                        if (a.getQName(i).equals("oraPartenza"))
                        {
                            oraPartenza = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("deltaInizioRispettoTreno"))
                        {
                            deltaInizioRispettoArrivo = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("idTreno"))
                        {
                            idTrenoArrivo = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("passaggio"))
                        {
                            passaggioArrivo = Integer.parseInt(a.getValue(i));
                        }
                        // trenoPassaggioArrivo fills the local arrivoDaDeposito, which is passed
                        // to setDeltaInizio. The attribute named arrivoDaDeposito sets the
                        // manoeuvre's own field instead.
                        if (a.getQName(i).equals("trenoPassaggioArrivo"))
                        {
                            arrivoDaDeposito = Boolean.parseBoolean(a.getValue(i));
                        }
                        if (a.getQName(i).equals("tdsMinimo"))
                        {
                            datiManovra.tdsMinimo = Integer.parseInt(a.getValue(i));
                        }

                        if (a.getQName(i).equals("durataManovra"))
                        {
                            datiManovra.durataManovra = Integer.parseInt(a.getValue(i));
                        }

                        
                        if (a.getQName(i).equals("idComposizione"))
                        {
                            // The composition must already be converted: a composition missing
                            // from the map makes getID throw.
                            datiManovra.idComposizione = conversioneComposizione.get(Integer.parseInt(a.getValue(i))).getID();
                        }
                        
                        if (a.getQName(i).equals("idRotabili"))
                        {
                            datiManovra.idRotabili = new LinkedList<Integer>();
                            // Comma-separated backup ids, each one trimmed and converted. For
                            // example "3, 7" gives the current ids of rolling stock 3 and 7, in
                            // that order. An unknown id throws when getID is called on null.
                            String idS[] = a.getValue(i).split(",");
                            for (String s : idS)
                            {
                                Integer id = Integer.parseInt(s.trim());
                                // accedo alla mappa rotabili
                                IDatiRotabile rotabile = conversioneRotabili.get(id);
                                datiManovra.idRotabili.add(rotabile.getID());
                            }
                        }
                    }

                    // A fixed departure time wins. Only without oraPartenza is the start expressed
                    // as a delta from the converted arriving train at passaggioArrivo; an unknown
                    // train id passes null.
                    if (oraPartenza != null)
                    {
                        datiManovra.setOrariFissi(oraPartenza);
                    } else
                    {
                        TrenoRiferimento trenoArrivo = conversioneTreni.get(idTrenoArrivo);
                        datiManovra.setDeltaInizio(deltaInizioRispettoArrivo, trenoArrivo, passaggioArrivo, arrivoDaDeposito);
                    }

                    // Buffered, not written: manoeuvres are saved when trenicorrispondenti closes,
                    // after every connection has been processed.
                    setManovre.add(datiManovra);
                }
                // An arriving-train row defaults to inArrivo true and passenger connection true.
                // An unknown backup train id leaves null in the row, which surfaces only when the
                // connection is saved.
                if (datiTrenoCorrispondente != null && qName.equals("idTreniInArrivo"))
                {
                    TrenoRiferimento idTreno = null;
                    int passaggio = 0;

                    boolean inArrivo = true;
                    boolean corrispondenza = true;

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idTreno"))
                        {
                            int id = Integer.parseInt(a.getValue(i));
                            idTreno = conversioneTreni.get(id);
                        }
                        if (a.getQName(i).equals("passaggio"))
                        {
                            passaggio = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("inArrivo"))
                        {
                            inArrivo = Boolean.parseBoolean(a.getValue(i));
                        }
                        if (a.getQName(i).equals("corrispondenzaPasseggeri"))
                        {
                            corrispondenza = Boolean.parseBoolean(a.getValue(i));
                        }
                    }

                    // The row's state follows inArrivo. An arriving-list row can therefore be
                    // marked IN_PARTENZA if its attribute says so.
                    TrenoPassaggioCorrispondenza.Stato stato = inArrivo ? Stato.IN_ARRIVO : Stato.IN_PARTENZA;
                    datiTrenoCorrispondente.idTreniInArrivo.add(new TrenoPassaggioCorrispondenza(idTreno, passaggio, stato, corrispondenza));
                }
                // A departing-train row has the same shape, but inArrivo defaults to false, so
                // rows without the attribute become IN_PARTENZA.
                if (datiTrenoCorrispondente != null && qName.equals("idTreniInPartenza"))
                {
                    TrenoRiferimento idTreno = null;
                    int passaggio = 0;

                    boolean inArrivo = false;
                    boolean corrispondenza = true;

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idTreno"))
                        {
                            int id = Integer.parseInt(a.getValue(i));
                            idTreno = conversioneTreni.get(id);
                        }
                        if (a.getQName(i).equals("passaggio"))
                        {
                            passaggio = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("inArrivo"))
                        {
                            inArrivo = Boolean.parseBoolean(a.getValue(i));
                        }
                        if (a.getQName(i).equals("corrispondenzaPasseggeri"))
                        {
                            corrispondenza = Boolean.parseBoolean(a.getValue(i));
                        }
                    }

                    TrenoPassaggioCorrispondenza.Stato stato = inArrivo ? Stato.IN_ARRIVO : Stato.IN_PARTENZA;
                    datiTrenoCorrispondente.idTreniInPartenza.add(new TrenoPassaggioCorrispondenza(idTreno, passaggio, stato, corrispondenza));
                }
                // getCorrispondenzaCorrente supplies the object to fill, and the backup id is
                // mapped to that object's id.
                if (isTreniCorrispondenti && qName.equals("trenocorrispondente"))
                {
                    datiTrenoCorrispondente = interfacciaOrario.getTreniCorrispondenti().getCorrispondenzaCorrente();

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idCorrispondenza"))
                        {
                            conversioneCorrispondenze.put(Integer.parseInt(a.getValue(i)), datiTrenoCorrispondente.getIDCorrispondenza());
                        }

                        if (a.getQName(i).equals("idLocalita"))
                        {
                            int id = Integer.parseInt(a.getValue(i));
                            // An unknown location id throws NullPointerException when idLocalita
                            // is read.
                            DatiLocalita loc = conversioneLocalita.get(id);
                            datiTrenoCorrispondente.idLocalita = loc.idLocalita;
                        }

                        if (a.getQName(i).equals("tempoMinimoInversione"))
                        {
                            datiTrenoCorrispondente.tempoMinimoInversione = Integer.parseInt(a.getValue(i));
                        }

                        if (a.getQName(i).equals("tempoMinimoProseguimento"))
                        {
                            datiTrenoCorrispondente.tempoMinimoProseguimento = Integer.parseInt(a.getValue(i));
                        }
                    }
                }

                // Opens the connection section: it raises the gate for trenocorrispondente rows
                // and starts an empty manoeuvre buffer.
                if (qName.equals("trenicorrispondenti"))
                {
                    isTreniCorrispondenti = true;
                    setManovre = new HashSet<DatiManovra>();

                    // controllo se ho l'attributo count
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("count"))
                        {
                            // The count attribute is passed to interfacciaOrario as an estimate of
                            // how many connections follow. The same pattern appears for the other
                            // containers below.
                            int stima = Integer.parseInt(a.getValue("count"));
                            interfacciaOrario.setStimaTreniCorrispondenti(stima);
                        }
                    }

                }
            }
            if (treni)
            {
                /****
                 *
                 * TRENI
                 *
                 */
                if (idTreno != null && !idTreno.isTrenoSingolo() && qName.equals("piazzamentoSpecificoTreno"))
                {
                    Integer idPiazzamentoPassaggio = null;
                    Integer idPiazzamentoBinario = null;

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("passaggio"))
                        {
                            idPiazzamentoPassaggio = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("idBinario"))
                        {
                            idPiazzamentoBinario = conversioneBinari.get(Integer.parseInt(a.getValue(i)));
                        }
                    }

                    // Without passaggio the row is dropped. An unknown track id passes null as the
                    // track.
                    if (idPiazzamentoPassaggio != null)
                    {
                        try
                        {
                            // An invalid placement is printed with the train number and skipped,
                            // and the import goes on. Composition errors are dropped silently.
                            interfacciaOrario.getTreni().setPiazzamentoSpecifico(idTreno, idPiazzamentoPassaggio, idPiazzamentoBinario);
                        } catch (IllegalArgumentException ex)
                        {
                            String numeroTreno = interfacciaOrario.getTreni().getNumeroTreno(idTreno);
                            System.out.println(MessageFormat.format("Errore piazzamento treno {0} passaggio {1}, proseguo", numeroTreno, idPiazzamentoPassaggio));

                        } catch (ErroreComposizione ex)
                        {
                        }
                    }
                }
                // Periodicity rows are read only for single trains; family trains get theirs from
                // the family.
                if (idTreno != null && idTreno.isTrenoSingolo() && qName.equals("periodicitatreno"))
                {
                    DatiPeriodicitaTreno dati = new DatiPeriodicitaTreno();
                    dati.idTreno = idTreno;
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("daPassaggio"))
                        {
                            int daPassaggio = Integer.parseInt(a.getValue(i));
                            dati.daPassaggio = daPassaggio;
                        }
                        if (a.getQName(i).equals("bitmask"))
                        {
                            String mask = a.getValue(i);
                            // The array always has the open scenario's length, whatever the length
                            // of the mask.
                            dati.occorrenze = new boolean[datiScenarioCorrente.durata];
                            
                            // la maschera parte dall'inizio dello scenario importato: la riallineo allo scenario corrente
                            int shift = DateUtils2.daysBetween(datiScenario.dataInizio, datiScenarioCorrente.dataInizio);
                            
                            // Example: shift 3, a 10-character mask and durata 14. Days 0 to 6
                            // read characters 3 to 9, and days 7 to 13 are false. With shift -2,
                            // days 0 and 1 are false and days 2 to 11 read characters 0 to 9.
                            for (int giorno = 0; giorno < datiScenarioCorrente.durata; giorno++)
                            {
                                if (giorno >= -shift  &&  giorno < -shift+mask.length())
                                {
                                    dati.occorrenze[giorno] = mask.charAt(giorno+shift) == '1';
                                }
                                else
                                {
                                    dati.occorrenze[giorno] = false;
                                }
                            }
                        }
                        if (a.getQName(i).equals("idServizio"))
                        {
                            // An unknown service id leaves idServizio null.
                            dati.idServizio = conversioneServizi.get(Integer.parseInt(a.getValue(i)));
                        }
                    }
                    cambiPeriodicitaTreno.addLast(dati);
                }
                // Composition changes are collected for single and family trains alike and applied
                // at the datitreno end tag.
                if (idTreno != null && qName.equals("cambiocomposizione"))
                {
                    int prog = -1;
                    IDatiComposizione idComposizione = null;
                    IDatiRango idRango = null;
                    Double pesoTrailer = null;
                    Double lunghezzaTrailer = null;
                    Double pesoTotale = null;
                    Double lunghezzaTotale = null;
                    Double velocitaMassima = null;
                    
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("daPassaggio"))
                        {
                            prog = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("idComposizione"))
                        {
                            idComposizione = conversioneComposizione.get(Integer.parseInt(a.getValue(i)));
                        }
                        if (a.getQName(i).equals("idRango"))
                        {
                            idRango = conversioneRanghi.get(Integer.parseInt(a.getValue(i)));
                        }
                        if (a.getQName(i).equals("pesoTrailer"))
                        {
                            pesoTrailer = Double.parseDouble(a.getValue(i));
                        }
                        if (a.getQName(i).equals("lunghezzaTrailer"))
                        {
                            lunghezzaTrailer = Double.parseDouble(a.getValue(i));
                        }
                        if (a.getQName(i).equals("pesoTotale"))
                        {
                            pesoTotale = Double.parseDouble(a.getValue(i));
                        }
                        if (a.getQName(i).equals("lunghezzaTotale"))
                        {
                            lunghezzaTotale = Double.parseDouble(a.getValue(i));
                        }
                        if (a.getQName(i).equals("velocitaMassima"))
                        {
                            velocitaMassima = Double.parseDouble(a.getValue(i));
                        }
                    }
                    // Rows with no daPassaggio above 0, or with an unknown composition, are
                    // dropped. Rank and the numeric fields may stay null and are passed on as they
                    // are.
                    if (prog > 0 && idComposizione != null)
                    {
                        DatiCambioComposizioneTreno dati = new DatiCambioComposizioneTreno(prog, null, idComposizione, idRango, pesoTrailer, lunghezzaTrailer, pesoTotale, lunghezzaTotale, velocitaMassima);
                        cambiComposizioneTreno.addLast(dati);
                    }
                }
                // Number changes are buffered, then renamed to avoid clashes and saved at the
                // datitreno end tag.
                if (idTreno != null && idTreno.isTrenoSingolo() && qName.equals("cambionumero"))
                {
                    DatiCambioNumero dati = new DatiCambioNumero();
                    dati.idTreno = idTreno;
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("daPassaggio"))
                        {
                            int daPassaggio = Integer.parseInt(a.getValue(i));
                            dati.daPassaggio = daPassaggio;
                        }
                        if (a.getQName(i).equals("numero"))
                        {
                            String numero = a.getValue(i);
                            dati.numero = numero;
                        }
                    }
                    cambiNumeroTreno.addLast(dati);
                }

                // An arc row describes the leg that follows the location row with the same
                // passaggio.
                if (idTreno != null && idTreno.isTrenoSingolo() && qName.equals("percorsoarco"))
                {
                    DatiPercorsoArco arco = new DatiPercorsoArco();
                    arco.idTreno = idTreno;
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("passaggio"))
                        {
                            int pas = Integer.parseInt(a.getValue(i));
                            arco.passaggio = pas;
                        }

                        if (a.getQName(i).equals("idArco"))
                        {
                            Integer id = conversioneArchi.get(Integer.parseInt(a.getValue(i)));
                    
                            // An unknown arc is printed and then ends the import through an
                            // uncaught NullPointerException.
                            if (id  == null)
                            {
                                System.out.println("Arco " + a.getValue(i) + " inesistente");
                                throw new NullPointerException();
                            }
                            arco.idArco = id;
                        }

                        if (a.getQName(i).equals("tempoPercorrenzaMinimo"))
                        {
                            int tp = Integer.parseInt(a.getValue(i));
                            arco.tempoPercorrenzaMinimo = tp;
                        }
                        if (a.getQName(i).equals("tempoPercorrenzaAggiunto"))
                        {
                            int tp = Integer.parseInt(a.getValue(i));
                            arco.tempoPercorrenzaAddizionale = tp;
                        }
                        if (a.getQName(i).equals("tempoPercorrenzaSupplementare"))
                        {
                            int tp = Integer.parseInt(a.getValue(i));
                            arco.tempoPercorrenzaSupplementare = tp;
                        }
                        if (a.getQName(i).equals("tempoPercorrenzaUlteriore"))
                        {
                            int tp = Integer.parseInt(a.getValue(i));
                            arco.tempoPercorrenzaUlteriore = tp;
                        }
                        if (a.getQName(i).equals("velocitaImpostazione"))
                        {
                            int tp = Integer.parseInt(a.getValue(i));
                            arco.setVelocitaImpostazione(tp);
                        }
                        if (a.getQName(i).equals("velocitaMassima"))
                        {
                            int tp = Integer.parseInt(a.getValue(i));
                            arco.setVelocitaMassima(tp);
                        }
                        if (a.getQName(i).equals("serviceCode"))
                        {
                            String tp = a.getValue(i);
                            arco.setServiceCode(tp);
                        }
                    }
                    // Nothing is attached once the path has been discarded.
                    if (percorsoTreno != null)
                    {
                        // An arc needs a location before it, because getLast on an empty path
                        // throws.
                        DatiPercorsoLocalita ultimo = percorsoTreno.getLast();

                        // A mismatch discards the whole path: for example, location 4 followed by
                        // arc 5. At the end tag a null path deletes the train.
                        if (ultimo.passaggio == arco.passaggio)
                        {
                            ultimo.datiPercorsoArco = arco;
                        }
                        else
                        {
                            percorsoTreno = null;
                        }

                    }
                }
                // Location rows are appended in document order, so the backup's order becomes the
                // path order.
                if (idTreno != null && idTreno.isTrenoSingolo() && qName.equals("percorsolocalita"))
                {
                    DatiPercorsoLocalita loc = new DatiPercorsoLocalita();
                    loc.idTreno = idTreno;

                    for (int i = 0; i < a.getLength(); i++)
                    {

                        if (a.getQName(i).equals("passaggio"))
                        {
                            int pas = Integer.parseInt(a.getValue(i));
                            loc.passaggio = pas;
                        }
                        if (a.getQName(i).equals("tipoPassaggio"))
                        {
                            // An unknown passage type name throws IllegalArgumentException, which
                            // is not caught here.
                            loc.tipoPassaggio = TipoPassaggio.valueOf(a.getValue(i));
                        }
                        if (a.getQName(i).equals("idLocalita"))
                        {
                            int id = Integer.parseInt(a.getValue(i));
                            DatiLocalita locXml = conversioneLocalita.get(id);
                            loc.idLocalita = locXml.idLocalita;
                        }
                        if (a.getQName(i).equals("idBinarioPiazzamento"))
                        {
                            int id = Integer.parseInt(a.getValue(i));
                            // An unknown track id leaves the placement null.
                            loc.idBinarioPiazzamento = conversioneBinari.get(id);
                        }
                        if (a.getQName(i).equals("oraArrivo"))
                        {
                            int ora = Integer.parseInt(a.getValue(i));
                            loc.oraArrivo = ora;
                        }

                        if (a.getQName(i).equals("oraPartenza"))
                        {
                            int ora = Integer.parseInt(a.getValue(i));
                            loc.oraPartenza = ora;
                        }
                        if (a.getQName(i).equals("arrivoPubblicato"))
                        {
                            int ora = Integer.parseInt(a.getValue(i));
                            loc.arrivoPubblicato = ora;
                        }
                        if (a.getQName(i).equals("partenzaPubblicata"))
                        {
                            int ora = Integer.parseInt(a.getValue(i));
                            loc.partenzaPubblicata = ora;
                        }

                        if (a.getQName(i).equals("tempoDiSostaMinimo"))
                        {
                            int soste = Integer.parseInt(a.getValue(i));
                            loc.tempoDiSostaMinimo = soste;
                        }
                        if (a.getQName(i).equals("tempoDiSostaAddizionale"))
                        {
                            int soste = Integer.parseInt(a.getValue(i));
                            loc.tempoDiSostaAddizionale = soste;
                        }
                        if (a.getQName(i).equals("tempoDiSostaSupplementare"))
                        {
                            int soste = Integer.parseInt(a.getValue(i));
                            loc.tempoDiSostaSupplementare = soste;
                        }
                        if (a.getQName(i).equals("orarioInterpolato"))
                        {
                            loc.orarioInterpolato = Boolean.parseBoolean(a.getValue(i));
                        }
                    }

                    // The arc is attached by the next percorsoarco. Rows after a discarded path
                    // are not collected.
                    loc.datiPercorsoArco = null;
                    if (percorsoTreno != null)
                    {
                        percorsoTreno.addLast(loc);
                    }
                }
                // Without trenoSingolo, parseBoolean(null) gives false and the train is treated as
                // a family member.
                if (isTreni && qName.equals("datitreno"))
                {
                    String singolo = a.getValue("trenoSingolo");
                    boolean trenoSingolo = Boolean.parseBoolean(singolo);
                    
                    // A new composition list is made for every datitreno, including family trains
                    // that are not found.
                    cambiComposizioneTreno = new LinkedList<IDatiCambioComposizioneTreno>();

                    if (trenoSingolo)
                    {
                        // creazione treno singolo
                        idTreno = interfacciaOrario.getTreni().creaTreno();
                        percorsoTreno = new LinkedList<DatiPercorsoLocalita>();
                        cambiNumeroTreno = new LinkedList<DatiCambioNumero>();
                        cambiPeriodicitaTreno = new LinkedList<DatiPeriodicitaTreno>();

                        int idTrenoXml = Integer.parseInt(a.getValue("idTreno"));
                        // idTreno is mandatory: parseInt(null) throws NumberFormatException, which
                        // is not caught here.
                        conversioneTreni.put(idTrenoXml, idTreno);

                        
                        // ciclo sugli attributi
                        for (int i = 0; i < a.getLength(); i++)
                        {
                            if (a.getQName(i).equals("attivo"))
                            {
                                // Failing to change the active state is ignored, and the other
                                // attributes are still read.
                                try
                                {
                                    interfacciaOrario.getTreni().setAttivo(idTreno, Boolean.parseBoolean(a.getValue(i)));
                                } catch (ErroreParametro ex)
                                {
                                    // se non riesco a cambiare lo stato del treno non importa
                                }
                            }

                            if (a.getQName(i).equals("nome"))
                            {
                                interfacciaOrario.getTreni().setNome(idTreno, a.getValue(i));
                            }

                            if (a.getQName(i).equals("idClassifica"))
                            {
                                int idClassificaTreno = Integer.parseInt(a.getValue(i));
                                // A category missing from the conversion throws
                                // NullPointerException when getID is called; the manager lookup
                                // below behaves the same.
                                IDatiCategoriaTreno classificaTreno = conversioneCategoriaTreno.get(idClassificaTreno);
                                interfacciaOrario.getTreni().setCategoriaTreno(idTreno, classificaTreno.getID());
                                
                            }

                            if (a.getQName(i).equals("idGestore"))
                            {
                                int idGestoreTreno = Integer.parseInt(a.getValue(i));
                                DescrizioneColorata gestore = conversioneGestori.get(idGestoreTreno);
                                interfacciaOrario.getTreni().setGestore(idTreno, gestore.getID());
                            }
                            
                            if (a.getQName(i).equals("bufferPrima"))
                            {
                                int buffer = Integer.parseInt(a.getValue(i));
                                interfacciaOrario.getTreni().setBufferPrima(idTreno, buffer);
                            }
                            
                            if (a.getQName(i).equals("idCollezione"))
                            {
                                int idCollezioneXml = Integer.parseInt(a.getValue(i));
                                // Collection 0 maps to 0, because collezione 0 is never created.
                                // An unknown collection passes null.
                                interfacciaOrario.getTreni().setCollezione(idTreno, conversioneCollezioni.get(idCollezioneXml));
                            }
                            
                            if (a.getQName(i).equals("colore"))
                            {
                                interfacciaOrario.getTreni().setColore(idTreno, DatiCategoriaTreno.daStringaAColore(a.getValue(i)));
                            }
                        }

                    } 
                    else // treno di famiglia 
                    {
                        // recupero la famiglia
                        int idFamigliaXml = Integer.parseInt(a.getValue("idFamiglia"));
                        Integer idFamiglia = conversioneFamiglie.get(idFamigliaXml);
                        
                        
                        // An unknown family leaves idTreno null, so the rows of this train are
                        // ignored and the train is not mapped.
                        if (idFamiglia != null)
                        {
                            Set<TrenoRiferimento> idTreniFamiglia = interfacciaOrario.getFamiglie().getTreniFamiglia(idFamiglia);
                            
                            idTreno = null;
                            
                            
                            // The member is found by its direct progressive. Each match overwrites
                            // the previous one, so with several matches the last one iterated
                            // wins.
                            if (a.getValue("progressivaTrenoFamiglia") != null)
                            {
                                int progressivaTreno = Integer.parseInt(a.getValue("progressivaTrenoFamiglia"));
                                
                                for (TrenoRiferimento t: idTreniFamiglia)
                                {
                                    if (t.getProgressivaTrenoFamiglia() != null)
                                    {
                                        if (t.getProgressivaTrenoFamiglia() == progressivaTreno)
                                        {
                                            idTreno = t;
                                        }
                                    }
                                }
                            }
                            
                            // The symmetric progressive is checked after the direct one, so a
                            // train matching it replaces an earlier match.
                            if (a.getValue("progressivaTrenoFamigliaSimmetrico") != null)
                            {
                                int progressivaTrenoSimmetrico = Integer.parseInt(a.getValue("progressivaTrenoFamigliaSimmetrico"));
                                
                                for (TrenoRiferimento t: idTreniFamiglia)
                                {
                                    if (t.getProgressivaTrenoFamigliaSimmetrico() != null)
                                    {
                                        if (t.getProgressivaTrenoFamigliaSimmetrico() == progressivaTrenoSimmetrico)
                                        {
                                            idTreno = t;
                                        }
                                    }
                                }
                            }
                            
                            /////////////////
                            // SETTO COLORE!
                            /////////////////
                            if (idTreno != null && a.getValue("colore") != null)
                            {
                                Color c = DatiCategoriaTreno.daStringaAColore(a.getValue("colore"));
                                interfacciaOrario.getTreni().setColore(idTreno, c);
                            }
                            
                            if (idTreno != null)
                            {
                                // Only a found member is mapped. Connections that name an unfound
                                // train get null from conversioneTreni.
                                int idTrenoXml = Integer.parseInt(a.getValue("idTreno"));
                                conversioneTreni.put(idTrenoXml, idTreno);

                                // A failing setter stops the remaining attributes of this train,
                                // but the mapping made above stays.
                                try
                                {
                                    // ciclo sugli attributi
                                    for (int i = 0; i < a.getLength(); i++)
                                    {
                                        if (a.getQName(i).equals("attivo"))
                                        {
                                            interfacciaOrario.getTreni().setAttivo(idTreno, Boolean.parseBoolean(a.getValue(i)));
                                        }

                                        if (a.getQName(i).equals("numeroTreno"))
                                        {
                                            String numero = a.getValue(i);
                                            // The number is normalized before it is set.
                                            String numeroCodificato = interfacciaOrario.getNormalizzatore().sanitize(numero);
                                                interfacciaOrario.getTreni().setNumeroTreno(idTreno, numeroCodificato);
                                        }    
                                        if (a.getQName(i).equals("daPassaggioFamiglia"))
                                        {
                                            int valore = Integer.parseInt(a.getValue(i));
                                            interfacciaOrario.getTreni().setDaPassaggioFamiglia(idTreno, valore);
                                        }   
                                        if (a.getQName(i).equals("aPassaggioFamiglia"))
                                        {
                                            int valore = Integer.parseInt(a.getValue(i));
                                            interfacciaOrario.getTreni().setAPassaggioFamiglia(idTreno, valore);
                                        }   
                                    }
                                } catch (ErroreParametro ex)
                                {
                                    // se non riesco a cambiare lo stato del treno non importo
                                }
                            }
                        }
                    }
                }

                if (qName.equals("treni"))
                {
                    // controllo se ho l'attributo count
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("count"))
                        {
                            int stima = Integer.parseInt(a.getValue("count"));
                            interfacciaOrario.setStimaTreni(stima);
                        }
                    }
                    
                    // Set after any datitreno check of this call, so the treni tag itself is never
                    // read as a train.
                    isTreni = true;
                }

                /*
                 * FAMIGLIE
                 */
                if (idFamigliaTreni != null && qName.equals("cambiocomposizione"))
                {
                    int prog = -1;
                    IDatiComposizione idComposizione = null;
                    IDatiRango idRango = null;
                    Double pesoTrailer = null;
                    Double lunghezzaTrailer = null;
                    Double pesoTotale = null;
                    Double lunghezzaTotale = null;
                    Double velocitaMassima = null;
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("daPassaggio"))
                        {
                            prog = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("idComposizione"))
                        {
                            idComposizione = conversioneComposizione.get(Integer.parseInt(a.getValue(i)));
                        }
                        if (a.getQName(i).equals("idRango"))
                        {
                            idRango = conversioneRanghi.get(Integer.parseInt(a.getValue(i)));
                        }
                        if (a.getQName(i).equals("pesoTrailer"))
                        {
                            pesoTrailer = Double.parseDouble(a.getValue(i));
                        }
                        if (a.getQName(i).equals("lunghezzaTrailer"))
                        {
                            lunghezzaTrailer = Double.parseDouble(a.getValue(i));
                        }
                        if (a.getQName(i).equals("pesoTotale"))
                        {
                            pesoTotale = Double.parseDouble(a.getValue(i));
                        }
                        if (a.getQName(i).equals("lunghezzaTotale"))
                        {
                            lunghezzaTotale = Double.parseDouble(a.getValue(i));
                        }
                        if (a.getQName(i).equals("velocitaMassima"))
                        {
                            velocitaMassima = Double.parseDouble(a.getValue(i));
                        }
                    }
                    if (prog > 0 && idComposizione != null)
                    {
                        DatiCambioComposizioneFamiglia dati = new DatiCambioComposizioneFamiglia(prog, null, idComposizione, idRango, pesoTrailer, lunghezzaTrailer, pesoTotale, lunghezzaTotale, velocitaMassima);
                        cambiComposizioneFamiglia.add(dati);
                    }
                }

                if (idFamigliaTreni != null && qName.equals("percorsoarco"))
                {
                    DatiFamigliaPercorsoArco arco = new DatiFamigliaPercorsoArco();
                    arco.idFamiglia = idFamigliaTreni;
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("passaggio"))
                        {
                            int pas = Integer.parseInt(a.getValue(i));
                            arco.passaggio = pas;
                        }

                        if (a.getQName(i).equals("idArco"))
                        {
                            // The direct and the inverse arc must both be converted; either one
                            // missing ends the import with a RuntimeException.
                            if (conversioneArchi.get(Integer.parseInt(a.getValue(i))) == null)
                            {
                                throw new RuntimeException("No edge found for id: " + a.getValue(i));
                            }
                            else
                            {
                                arco.idArco = conversioneArchi.get(Integer.parseInt(a.getValue(i)));
                            }
                        }
                        if (a.getQName(i).equals("idArcoInverso"))
                        {
                            if (conversioneArchi.get(Integer.parseInt(a.getValue(i))) == null)
                            {
                                throw new RuntimeException("No edge found for id: " + a.getValue(i));
                            }
                            else
                            {
                                arco.idArcoInverso = conversioneArchi.get(Integer.parseInt(a.getValue(i)));
                            }
                        }

                        if (a.getQName(i).equals("tempoPercorrenzaMinimo"))
                        {
                            int tp = Integer.parseInt(a.getValue(i));
                            arco.tempoPercorrenzaMinimo = tp;
                        }
                        if (a.getQName(i).equals("tempoPercorrenzaAggiunto"))
                        {
                            int tp = Integer.parseInt(a.getValue(i));
                            arco.tempoPercorrenzaAddizionale = tp;
                        }
                        if (a.getQName(i).equals("tempoPercorrenzaSupplementare"))
                        {
                            int tp = Integer.parseInt(a.getValue(i));
                            arco.tempoPercorrenzaSupplementare = tp;
                        }
                        if (a.getQName(i).equals("tempoPercorrenzaUlteriore"))
                        {
                            int tp = Integer.parseInt(a.getValue(i));
                            arco.tempoPercorrenzaUlteriore = tp;
                        }
                        if (a.getQName(i).equals("velocitaImpostazione"))
                        {
                            int tp = Integer.parseInt(a.getValue(i));
                            arco.setVelocitaImpostazione(tp);
                        }
                        if (a.getQName(i).equals("velocitaImpostazioneInversa"))
                        {
                            int tp = Integer.parseInt(a.getValue(i));
                            arco.setVelocitaImpostazioneInversa(tp);
                        }
                        if (a.getQName(i).equals("velocitaMassima"))
                        {
                            int tp = Integer.parseInt(a.getValue(i));
                            arco.setVelocitaMassima(tp);
                        }
                        if (a.getQName(i).equals("velocitaMassimaInversa"))
                        {
                            int tp = Integer.parseInt(a.getValue(i));
                            arco.setVelocitaMassimaInversa(tp);
                        }
                        if (a.getQName(i).equals("serviceCode"))
                        {
                            String serviceCode = a.getValue(i);
                            arco.setServiceCode(serviceCode);
                        }
                        if (a.getQName(i).equals("serviceCodeInverso"))
                        {
                            String serviceCode = a.getValue(i);
                            arco.setServiceCodeInverso(serviceCode);
                        }
                    }
                    // The same attach rule as for train arcs: the arc goes to the last location
                    // with the same passaggio, otherwise the family path is discarded and the
                    // family is deleted at its end tag.
                    if (percorsoFamiglia != null)
                    {
                        DatiFamigliaPercorsoLocalita ultimo = percorsoFamiglia.getLast();

                        if (ultimo.passaggio == arco.passaggio)
                        {
                            ultimo.datiFamigliaPercorsoArco = arco;
                        }
                        else
                        {
                            percorsoFamiglia = null;
                        }
                    }
                }

                if (idFamigliaTreni != null && qName.equals("percorsolocalita"))
                {
                    // Family location rows also carry two placement types and two tracks, together
                    // with a maximum stop time.
                    DatiFamigliaPercorsoLocalita loc = new DatiFamigliaPercorsoLocalita();
                    loc.idFamiglia = idFamigliaTreni;

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("passaggio"))
                        {
                            int pas = Integer.parseInt(a.getValue(i));
                            loc.passaggio = pas;
                        }
                        if (a.getQName(i).equals("tipoPassaggio"))
                        {
                            loc.tipoPassaggio = TipoPassaggio.valueOf(a.getValue(i));
                        }
                        if (a.getQName(i).equals("idLocalita"))
                        {
                            int id = Integer.parseInt(a.getValue(i));
                            DatiLocalita locXml = conversioneLocalita.get(id);
                            loc.idLocalita = locXml.idLocalita;
                        }
                        if (a.getQName(i).equals("oraArrivo"))
                        {
                            int ora = Integer.parseInt(a.getValue(i));
                            loc.oraArrivo = ora;
                        }

                        if (a.getQName(i).equals("oraPartenza"))
                        {
                            int ora = Integer.parseInt(a.getValue(i));
                            loc.oraPartenza = ora;
                        }

                        if (a.getQName(i).equals("tempoDiSostaMinimo"))
                        {
                            int soste = Integer.parseInt(a.getValue(i));
                            loc.tempoDiSostaMinimo = soste;
                        }
                        if (a.getQName(i).equals("tempoDiSostaAddizionale"))
                        {
                            int soste = Integer.parseInt(a.getValue(i));
                            loc.tempoDiSostaAddizionale = soste;
                        }
                        if (a.getQName(i).equals("tempoDiSostaSupplementare"))
                        {
                            int soste = Integer.parseInt(a.getValue(i));
                            loc.tempoDiSostaSupplementare = soste;
                        }
                        if (a.getQName(i).equals("tipologiaPiazzamento1"))
                        {
                            // Unknown placement type names throw IllegalArgumentException from
                            // valueOf.
                            loc.setTipologiaPiazzamento1(TipologiaPiazzamento.valueOf(a.getValue(i)));
                        }
                        if (a.getQName(i).equals("tipologiaPiazzamento2"))
                        {
                            loc.setTipologiaPiazzamento2(TipologiaPiazzamento.valueOf(a.getValue(i)));
                        }

                        if (a.getQName(i).equals("idBinarioStazione1"))
                        {
                            int id = Integer.parseInt(a.getValue(i));
                            // Backup track ids are converted now, so the station layouts must
                            // already have been read. An unknown track gives null.
                            loc.setPiazzamento1(conversioneBinari.get(id));

                        }

                        if (a.getQName(i).equals("idBinarioStazione2"))
                        {
                            int id = Integer.parseInt(a.getValue(i));
                            loc.setPiazzamento2(conversioneBinari.get(id));
                        }

                        if (a.getQName(i).equals("tempoDiSostaMassimo"))
                        {
                            int soste = Integer.parseInt(a.getValue(i));
                            loc.tempoDiSostaMassimo = soste;
                        }

                        if (a.getQName(i).equals("arrivoPubblicato"))
                        {
                            int ora = Integer.parseInt(a.getValue(i));
                            loc.arrivoPubblicato = ora;
                        }

                        if (a.getQName(i).equals("partenzaPubblicata"))
                        {
                            int ora = Integer.parseInt(a.getValue(i));
                            loc.partenzaPubblicata = ora;
                        }

                        if (a.getQName(i).equals("orarioInterpolato"))
                        {
                            loc.orarioInterpolato = Boolean.parseBoolean(a.getValue(i));
                        }
                    }

                    loc.datiFamigliaPercorsoArco = null;
                    if (percorsoFamiglia != null)
                    {
                        percorsoFamiglia.add(loc);
                    }
                }

                // Family periodicity rows are passed to aggiungiPeriodicita at the famiglia end
                // tag, and only when the path has at least two stops.
                if (idFamigliaTreni != null && qName.equals("datiperiodicitafamiglia"))
                {
                    DatiPeriodicitaFamiglia dati = new DatiPeriodicitaFamiglia();
                    dati.idFamiglia = idFamigliaTreni;
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("daPassaggio"))
                        {
                            dati.daPassaggio = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("idServizio"))
                        {
                            dati.idServizio = conversioneServizi.get(Integer.parseInt(a.getValue(i)));
                        }
                    }
                    listaDatiPeriodicitaFamiglia.add(dati);
                }

                // A famiglia without idFamiglia is skipped, and its child rows are ignored because
                // idFamigliaTreni stays null.
                if (isFamiglie && qName.equals("famiglia"))
                {
                    String id = a.getValue("idFamiglia");
                    if (id != null)
                    {
                        int idFamigliaXml = Integer.parseInt(id);
                        // The family is created at once, so its attributes can be set one by one.
                        // It is deleted again at the end tag if its path has fewer than two stops.
                        idFamigliaTreni = interfacciaOrario.getFamiglie().creaFamiglia();
                        conversioneFamiglie.put(idFamigliaXml, idFamigliaTreni);
                        listaDatiPeriodicitaFamiglia = new LinkedList<DatiPeriodicitaFamiglia>();
                        percorsoFamiglia = new LinkedList<DatiFamigliaPercorsoLocalita>();
                        cambiComposizioneFamiglia = new LinkedList<IDatiCambioComposizioneFamiglia>();

                        progressiveSimmetriaFamiglia = new LinkedList<Integer>();

                        for (int i = 0; i < a.getLength(); i++)
                        {
                            if (a.getQName(i).equals("colore"))
                            {
                                String col = a.getValue(i);
                                Color c = DatiCategoriaTreno.daStringaAColore(col);
                                interfacciaOrario.getFamiglie().setColore(idFamigliaTreni, c);
                            }
                            if (a.getQName(i).equals("cadenza"))
                            {
                                interfacciaOrario.getFamiglie().setCadenza(idFamigliaTreni, Integer.parseInt(a.getValue(i)));
                            }
                            if (a.getQName(i).equals("idClassificaTreno"))
                            {
                                int idClassificaTrenoXml = Integer.parseInt(a.getValue(i));
                                // An unknown category or manager throws NullPointerException when
                                // getID is called.
                                interfacciaOrario.getFamiglie().setCategoriaTreno(idFamigliaTreni, conversioneCategoriaTreno.get(idClassificaTrenoXml).getID());
                            }
                            if (a.getQName(i).equals("idGestore"))
                            {
                                int idGestoreTrenoXml = Integer.parseInt(a.getValue(i));
                                interfacciaOrario.getFamiglie().setGestore(idFamigliaTreni, conversioneGestori.get(idGestoreTrenoXml).getID());
                            }

                            if (a.getQName(i).equals("descrizione"))
                            {
                                String descr = a.getValue(i);

                                // The description is normalized first.
                                String normalized = interfacciaOrario.getNormalizzatore().sanitize(descr);

                                    interfacciaOrario.getFamiglie().setDescrizione(idFamigliaTreni, normalized);
                            }

                            if (a.getQName(i).equals("datiCalcoloTDP"))
                            {
                                interfacciaOrario.getFamiglie().setDatiCalcoloTDP(idFamigliaTreni, a.getValue(i));
                            }
                            if (a.getQName(i).equals("partenzaPrimoTreno"))
                            {
                                // A rejected first-departure time is ignored, and the remaining
                                // attributes are still read; the symmetric one below works the
                                // same way.
                                try
                                {
                                    interfacciaOrario.getFamiglie().setPartenzaPrimoTreno(idFamigliaTreni, Integer.parseInt(a.getValue(i)));
                                } catch (ErroreParametro ex)
                                {
                                }
                            }
                            if (a.getQName(i).equals("numeroCorse"))
                            {
                                interfacciaOrario.getFamiglie().setNumeroCorse(idFamigliaTreni, Integer.parseInt(a.getValue(i)));
                            }
                            if (a.getQName(i).equals("partenzaPrimoTrenoSimmetrico"))
                            {
                                try
                                {
                                    interfacciaOrario.getFamiglie().setPartenzaPrimoTrenoSimmetrico(idFamigliaTreni, Integer.parseInt(a.getValue(i)));
                                } catch (ErroreParametro ex)
                                {
                                }
                            }
                            if (a.getQName(i).equals("numeroCorseSimmetrico"))
                            {
                                interfacciaOrario.getFamiglie().setNumeroCorseSimmetrico(idFamigliaTreni, Integer.parseInt(a.getValue(i)));
                            }

                            if (a.getQName(i).equals("progressiveSimmetria"))
                            {
                                String progressive = a.getValue(i);
                                // For example "2, 5" adds 2 and then 5. A non-numeric element
                                // throws NumberFormatException.
                                String pro[] = progressive.split(",");
                                for (String s : pro)
                                {
                                    progressiveSimmetriaFamiglia.add(Integer.valueOf(s.trim()));
                                }
                            }

                            if (a.getQName(i).equals("bufferPrima"))
                            {
                                int valore = Integer.parseInt(a.getValue(i));
                                interfacciaOrario.getFamiglie().setBufferPrima(idFamigliaTreni, valore);
                            }

                            if (a.getQName(i).equals("idCollezione"))
                            {
                                int idCollezioneXml = Integer.parseInt(a.getValue(i));
                                interfacciaOrario.getFamiglie().setCollezione(idFamigliaTreni, conversioneCollezioni.get(idCollezioneXml));
                            }

                            if (a.getQName(i).equals("allungamentiObbigatori"))
                            {
                                interfacciaOrario.getFamiglie().setAllungamentiObbligatori(idFamigliaTreni, Boolean.parseBoolean(a.getValue(i)));
                            }
                            if (a.getQName(i).equals("allungamentiCalcolati"))
                            {
                                interfacciaOrario.getFamiglie().setAllungamentiCalcolati(idFamigliaTreni, Boolean.parseBoolean(a.getValue(i)));
                            }
                            if (a.getQName(i).equals("allungamentiPercentualiAdd"))
                            {
                                interfacciaOrario.getFamiglie().setAllungamentiPercentualiAdd(idFamigliaTreni, Boolean.parseBoolean(a.getValue(i)));
                            }
                            if (a.getQName(i).equals("allungamentiPercentualiSupp"))
                            {
                                interfacciaOrario.getFamiglie().setAllungamentiPercentualiSupp(idFamigliaTreni, Boolean.parseBoolean(a.getValue(i)));
                            }
                            if (a.getQName(i).equals("numeroPrimoTreno"))
                            {
                                interfacciaOrario.getFamiglie().setNumeroPrimoTreno(idFamigliaTreni, Integer.parseInt(a.getValue(i)));
                            }

                            if (a.getQName(i).equals("shiftSimmetrico"))
                            {
                                int valore = Integer.parseInt(a.getValue(i));
                                // The shift is keyed by the current family id and applied when the
                                // treni container closes.
                                shiftSimmetricoFamiglie.put(idFamigliaTreni, valore);
                            }
                            
                            if (a.getQName(i).equals("stepSomma"))
                            {
                                int valore = Integer.parseInt(a.getValue(i));
                                interfacciaOrario.getFamiglie().setStepSomma(idFamigliaTreni, valore);
                            }
                            if (a.getQName(i).equals("commento"))
                            {
                                String commento = a.getValue(i);
                                
                                // Stored as decoded bytes. A value that is not valid Base64 throws
                                // IllegalArgumentException, which is not caught here.
                                byte[] data = Base64.getDecoder().decode(commento);
                                
                                interfacciaOrario.getFamiglie().setCommento(idFamigliaTreni, data);
                            }
                        }
                    }
                }
                
                if (qName.equals("famiglie"))
                {
                    isFamiglie = true;
                    // The shift map exists only once a famiglie container has been seen; the treni
                    // end tag iterates it.
                    shiftSimmetricoFamiglie = new HashMap<>();
                }
            }
            if (periodicita)
            {
                // LETTURA DATI PERIODICITA SPECIALI
                if (datiPeriodicitaServizio != null && qName.equals("datoperiodicitaspeciale"))
                {
                    // Special periodicities are read only under a service created by this import.
                    DatiPeriodicitaSpeciale dati = new DatiPeriodicitaSpeciale(datiPeriodicitaServizio);
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("sequenza"))
                        {
                            dati.sequenza = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("includi"))
                        {
                            // Only the exact value "I" means include; any other value excludes.
                            dati.includi = a.getValue(i).equals("I");
                        }
                        if (a.getQName(i).equals("daGiorno"))
                        {
                            dati.daGiorno = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("aGiorno"))
                        {
                            dati.aGiorno = Integer.parseInt(a.getValue(i));
                        }
                    }
                    datiPeriodicitaServizio.periodicitaSpeciali.add(dati);
                }

                // LETTURA DATI PERIODICITA CODICI
                if (datiPeriodicitaServizio != null && qName.equals("datoperiodicitacodice"))
                {
                    DatiPeriodicitaCodice dati = new DatiPeriodicitaCodice(datiPeriodicitaServizio);
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("offsetPeriodicita"))
                        {
                            dati.offsetPeriodicita = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("progressivo"))
                        {
                            dati.progressivo = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("codice"))
                        {
                            // The code is seven flags from a seven-character string: "1111100"
                            // sets positions 0 to 4 and clears 5 and 6. A shorter string throws
                            // StringIndexOutOfBoundsException.
                            dati.codice = new boolean[7];
                            String reg = a.getValue(i);
                            for (int j = 0; j < 7; j++)
                            {
                                dati.codice[j] = reg.charAt(j) == '1';
                            }
                        }
                    }
                    datiPeriodicitaServizio.addPeriodicitaCodici(dati);
                }

                // LETTURA DEI DATI DI PERIODICITA PRIMARI 
                if (isDatiPeriodicitaServizio && qName.equals("datoperiodicitaservizio"))
                {
                    String descrizione = null;
                    String nomeBreve = null;
                    Integer daGiorno = null;
                    Integer aGiorno = null;
                    int idXml = 0;
                    for (int i = 0; i < a.getLength(); i++)
                    {

                        if (a.getQName(i).equals("idServizio"))
                        {
                            idXml = Integer.parseInt(a.getValue(i));
                        }

                        if (a.getQName(i).equals("descrizione"))
                        {
                            descrizione = a.getValue(i);
                        }
                        if (a.getQName(i).equals("nomeBreve"))
                        {
                            nomeBreve = a.getValue(i);
                        }
                        if (a.getQName(i).equals("daGiorno"))
                        {
                            daGiorno = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("aGiorno"))
                        {
                            aGiorno = Integer.parseInt(a.getValue(i));
                        }
                    }

                    // A null result means no service was created. The backup id then maps to the
                    // existing service with the same description, and datiPeriodicitaServizio
                    // stays null, so its child rows skip.
                    datiPeriodicitaServizio = (DatiPeriodicitaServizio) interfacciaOrario.getPeriodicita().createService(descrizione, nomeBreve);
                    if (datiPeriodicitaServizio == null)
                    {
                        Integer idEsistente = interfacciaOrario.getPeriodicita().getDescriptionIds().get(descrizione);
                        conversioneServizi.put(idXml, idEsistente);
                    } 
                    else
                    {
                        datiPeriodicitaServizio.daGiorno = daGiorno;
                        datiPeriodicitaServizio.aGiorno = aGiorno;
                        conversioneServizi.put(idXml, datiPeriodicitaServizio.idServizio);
                        // A missing short name takes the full description.
                        if (datiPeriodicitaServizio.nomeBreve == null)
                        {
                            datiPeriodicitaServizio.nomeBreve = datiPeriodicitaServizio.descrizione;
                        }
                    }
                }
                if (qName.equals("datiperiodicitaservizio"))
                {
                    // Raised after the datoperiodicitaservizio check, so the container tag itself
                    // is never read as a service.
                    isDatiPeriodicitaServizio = true;
                }
                if (isFestivitaNazionali && qName.equals("festa"))
                {
                    DatiFestivitaNazionali f = new DatiFestivitaNazionali();
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("data"))
                        {
                            f.data = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("nome"))
                        {
                            f.descrizione = a.getValue(i);
                        }
                    }
                    
                    // Example: a holiday on day 10 with an offset of 3 becomes day 7. Holidays
                    // that fall before day 0 or at durata or later are dropped.
                    int daysFromStart = DateUtils2.daysBetween(datiScenario.dataInizio, datiScenarioCorrente.dataInizio);
                    int newData = f.data -daysFromStart;
                    
                    // importo solo le festivita nel periodo dello scenario corrente
                    if (newData >= 0 && newData < datiScenarioCorrente.durata)
                    {
                        f.data = newData;
                        interfacciaOrario.getPeriodicita().aggiungiFestivita(f);
                    }
                }
                if (qName.equals("festivitanazionali"))
                {
                    isFestivitaNazionali = true;
                }
            }
            /*****
             *
             * TRENI (TIPI ALLUNGAMENTO E MODELLI MANOVRA)
             *
             */
            if (treni)
            {
                /*****
                 *
                 * TIPI DI ALLUNGAMENTO
                 *
                 */
                if (isTipiAllungamento && qName.equals("tipoallungamento"))
                {
                    // The allowance type is written at its end tag, where con returns the current
                    // id.
                    datiTipoAllungamento = new DatiTipoAllungamento();
                    for (int i = 0; i < a.getLength(); i++)
                    {

                        if (a.getQName(i).equals("idTipoAllungamento"))
                        {
                            datiTipoAllungamento.idTipoAllungamento = Integer.parseInt(a.getValue(i));
                        }

                        if (a.getQName(i).equals("descrizione"))
                        {
                            datiTipoAllungamento.descrizione = a.getValue(i);
                        }
                        if (a.getQName(i).equals("isAllungamentoPercorrenza"))
                        {
                            datiTipoAllungamento.isAllungamentoPercorrenza = Boolean.parseBoolean(a.getValue(i));
                        }
                        if (a.getQName(i).equals("isAllungamentoSoste"))
                        {
                            datiTipoAllungamento.isAllungamentoSoste = Boolean.parseBoolean(a.getValue(i));
                        }
                    }
                }
                if (qName.equals("tipiallungamento"))
                {
                    isTipiAllungamento = true;
                }

                /*****
                 *
                 * MODELLI MANOVRA
                 *
                 */
                if (isModelliManovra && qName.equals("ModelloManovra"))
                {
                    // A manoeuvre model is written immediately through con. idFamigliaModello
                    // keeps the backup value as it is.
                    DatiModelloManovra dati = new DatiModelloManovra();

                    for (int i = 0; i < a.getLength(); i++)
                    {

                        if (a.getQName(i).equals("idLocalitaArrivo"))
                        {
                            Integer idArrivo = Integer.parseInt(a.getValue(i));
                            // Unknown arrival or departure locations throw NullPointerException.
                            DatiLocalita loc = conversioneLocalita.get(idArrivo);
                            dati.idLocalitaArrivo = loc.idLocalita;
                        }

                        if (a.getQName(i).equals("idLocalitaPartenza"))
                        {
                            Integer idPartenza = Integer.parseInt(a.getValue(i));
                            DatiLocalita loc = conversioneLocalita.get(idPartenza);
                            dati.idLocalitaPartenza = loc.idLocalita;
                        }

                        if (a.getQName(i).equals("tempoMinimo"))
                        {
                            dati.tempoMinimo = Integer.parseInt(a.getValue(i));
                        }

                        if (a.getQName(i).equals("tempoMassimo"))
                        {
                            dati.tempoMassimo = Integer.parseInt(a.getValue(i));
                        }

                        if (a.getQName(i).equals("costo"))
                        {
                            dati.costo = Integer.parseInt(a.getValue(i));
                        }

                        if (a.getQName(i).equals("idFamigliaModello"))
                        {
                            dati.idFamigliaModello = Integer.parseInt(a.getValue(i));
                        }
                    }

                    con.aggiungiModelloManovra(dati);
                }
                if (qName.equals("ModelliManovra"))
                {
                    isModelliManovra = true;
                }

            }
            /*****
             *
             * TEMPI TRENI
             *
             */
            if (tempiTreni)
            {
                /****
                 *
                 * TDS MINIMI
                 *
                 */
                if (isTDSMinimi && qName.equals("TDSMinimo"))
                {
                    // The category is converted here, and an unknown one passes null. The minimum
                    // is added at once.
                    DatiTDSMinimo dati = new DatiTDSMinimo();
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idClassificaTreno"))
                        {
                            Integer idClassificaTrenoXml = Integer.parseInt(a.getValue(i));
                            IDatiCategoriaTreno classificaTreno = conversioneCategoriaTreno.get(idClassificaTrenoXml); 
                            dati.setCategoriaTreno(classificaTreno);
                        }
                        
                        if (a.getQName(i).equals("idTipoLocalita"))
                        {
                            Integer idTipoLocalitaXml = Integer.parseInt(a.getValue(i));
                            // The station load factor is looked up with the idTipoLocalita
                            // attribute as key. Keys in conversioneStationLoadFactor come from
                            // stationLoadFactor rows or from
                            // consolidaConversioneStationLoadFactor.
                            IDatiStationLoadFactor stationLoadFactor = conversioneStationLoadFactor.get(idTipoLocalitaXml); 
                            dati.setStationLoadFactor(stationLoadFactor);
                        }
                        if (a.getQName(i).equals("tdsMinimoPunta"))
                        {
                            dati.tdsMinimoPunta = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("tdsMinimoMorbida"))
                        {
                            dati.tdsMinimoMorbida = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("tdsPianificato"))
                        {
                            dati.tdsPianificato = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("deltaTDSGiro"))
                        {
                            dati.deltaTDSGiro = Integer.parseInt(a.getValue(i));
                        }
                    }
                    interfacciaOrario.getTempiTreni().aggiungiTDSMinimo(dati);
                }
                if (qName.equals("TDSMinimi"))
                {
                    isTDSMinimi = true;
                }
                
                /****
                 *
                 * ORE DI PUNTA
                 *
                 */
                if (isOreDiPunta && qName.equals("oraDiPunta"))
                {
                    Integer idArcoXml = null;
                    Integer inizio = null;
                    Integer fine = null;
                    IDatiCategoriaTreno classificaTreno = null;
                    
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idClassificaTreno"))
                        {
                            Integer idClassificaTrenoXml = Integer.parseInt(a.getValue(i));
                            classificaTreno = conversioneCategoriaTreno.get(idClassificaTrenoXml); 
                        }
                        
                        if (a.getQName(i).equals("idArco"))
                        {
                            // idArcoXml receives the current arc id from conversioneArchi.
                            idArcoXml = conversioneArchi.get(Integer.parseInt(a.getValue(i)));
                        }
                        if (a.getQName(i).equals("inizio"))
                        {
                            inizio = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("fine"))
                        {
                            fine = Integer.parseInt(a.getValue(i));
                        }
                    }
                    // A peak hour is added only when category, arc, start and end are all
                    // resolved; anything else drops it silently.
                    if (classificaTreno != null &&  idArcoXml != null && inizio != null  && fine != null)
                    {
                        interfacciaOrario.getTempiTreni().aggiungiOraDiPunta(classificaTreno, idArcoXml, inizio, fine);
                    }
                    
                }
                if (qName.equals("oreDiPunta"))
                {
                    isOreDiPunta = true;
                }
            }
            /****
             *
             * TRENI (COLLEZIONI)
             *
             */
            if (treni)
            {
                if (isCollezioni && qName.equals("collezione"))
                {
                    Integer idCollezioneXml = null;
                    Boolean attivo = null;
                    String descrizione = null;
                    String stroke = null;

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idCollezione"))
                        {
                            idCollezioneXml = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("attivo"))
                        {
                            attivo = Boolean.parseBoolean(a.getValue(i));
                        }

                        if (a.getQName(i).equals("descrizione"))
                        {
                            descrizione = a.getValue(i);
                        }

                        if (a.getQName(i).equals("stroke"))
                        {
                            stroke = a.getValue(i);
                        }

                    }

                    // Collection 0 maps to 0 without creating anything. The attribute must be
                    // present, because a null id fails the comparison with 0.
                    if (idCollezioneXml == 0)
                    {
                        conversioneCollezioni.put(0, 0);
                    } else
                    {
                        // Each other collection is created new, even when one with the same
                        // description exists.
                        int idCollezione = interfacciaOrario.getCollezioni().creaCollezione(descrizione);
                        interfacciaOrario.getCollezioni().setAttiva(idCollezione, attivo);
                        interfacciaOrario.getCollezioni().setStroke(idCollezione, stroke);
                        conversioneCollezioni.put(idCollezioneXml, idCollezione);
                    }
                }
                if (qName.equals("collezioni"))
                {
                    isCollezioni = true;
                }

                /****
                 *
                 * TRENI (GRUPPI COLLEZIONI)
                 *
                 */
                if (isGruppiCollezioni && idGruppoCollezioni != null && qName.equals("collezioneInGruppo"))
                {
                    Integer idCollezioneXml = null;
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idCollezione"))
                        {
                            idCollezioneXml = Integer.parseInt(a.getValue(i));
                        }
                    }
                    if (idCollezioneXml != null)
                    {
                        // Collections that were not imported are left out of the group.
                        if (conversioneCollezioni.containsKey(idCollezioneXml))
                        {
                            int idCollezione = conversioneCollezioni.get(idCollezioneXml);
                            interfacciaOrario.getCollezioni().aggiungiAGruppo(idGruppoCollezioni, idCollezione);
                        }
                    }
                }
                if (isGruppiCollezioni && qName.equals("gruppoCollezioni"))
                {
                    String descrizioneGruppo = null;

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("descrizione"))
                        {
                            descrizioneGruppo = a.getValue(i);
                        }
                    }
                    Set<Integer> collezioni = new HashSet<Integer>();
                    // The group is created empty, and collezioneInGruppo rows fill it.
                    idGruppoCollezioni = interfacciaOrario.getCollezioni().creaGruppo(descrizioneGruppo, collezioni);
                }
                if (qName.equals("gruppiCollezioni"))
                {
                    isGruppiCollezioni = true;
                }
            }
            /*****
             *
             *
             * INFRASTRUTTURA (ROTABILI)
             *
             *
             */
            if (rotabili)
            {
                // Composition names are keyed by the converted code type object; an unknown code
                // type id gives a null key.
                if (datiComposizione != null && qName.equals("nomi"))
                {
                    IDatiTipoCodice tipoCodiceXml = null;
                    String descrizione = null;

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idtipocodice"))
                        {
                            int idTipoCodice = Integer.parseInt(a.getValue(i));
                            tipoCodiceXml = conversioneTipiCodice.get(idTipoCodice);
                        }

                        if (a.getQName(i).equals("descrizione"))
                        {
                            descrizione = a.getValue(i);
                        }
                    }

                    datiComposizione.mappaDescrizioni.put(tipoCodiceXml, descrizione);
                }
                
                // Parts are appended in document order, and that order becomes their index in a
                // new composition. Unknown parts are skipped.
                if (datiComposizione != null && qName.equals("parteComposizione"))
                {
                    IDatiParteComposizione parteComposizione = null;
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idParteComposizione"))
                        {
                            int id = Integer.parseInt(a.getValue(i));
                            parteComposizione = conversionePartiComposizione.get(id);
                        }
                    }
                    if (parteComposizione != null)
                    {
                        datiComposizione.partiComposizione.addLast(parteComposizione);
                    }
                }
                if (isComposizioni && qName.equals("composizione"))
                {
                    
                    // The builder holds the backup values. They are applied only if no existing
                    // composition matches.
                    datiComposizione = new DatiComposizioneImport();

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idComposizione"))
                        {
                            datiComposizione.idComposizione = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("UUID"))
                        {
                            datiComposizione.uuid = a.getValue(i);
                        }
                        if (a.getQName(i).equals("lunghezza"))
                        {
                            datiComposizione.lunghezza = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("idGestore"))
                        {
                            int idGestoreXml = Integer.parseInt(a.getValue(i));
                            datiComposizione.gestore = conversioneGestori.get(idGestoreXml);
                        }
                        if (a.getQName(i).equals("tempoMinimoDiInversione"))
                        {
                            datiComposizione.tempoMinimoDiInversione = Integer.parseInt(a.getValue(i));
                        }
                        
                        if (a.getQName(i).equals("idRango"))
                        {
                            int idRangoXml = Integer.parseInt(a.getValue(i));
                            datiComposizione.rango = conversioneRanghi.get(idRangoXml);
                        }
                        
                        if (a.getQName(i).equals("velocitaMassima"))
                        {
                            // A value that does not parse as an integer keeps the builder's
                            // default. The fields below work the same way.
                            try {
                                datiComposizione.velocitaMassima = Integer.parseInt(a.getValue(i));
                            } catch (NumberFormatException ex) {
                                
                            }
                        }
                        
                        if (a.getQName(i).equals("tara"))
                        {
                            try {
                                datiComposizione.tara = Integer.parseInt(a.getValue(i));
                            } catch (NumberFormatException ex) {
                                
                            }
                        }
                        if (a.getQName(i).equals("pesoLordo"))
                        {
                            try {
                                datiComposizione.pesoLordo = Integer.parseInt(a.getValue(i));
                            } catch (NumberFormatException ex) {
                                
                            }
                        }
                        
                        if (a.getQName(i).equals("pesoRimorchiato"))
                        {
                            try {
                                datiComposizione.pesoRimorchiato = Integer.parseInt(a.getValue(i));
                            } catch (NumberFormatException ex) {
                                
                            }
                        }
                        
                        if (a.getQName(i).equals("bwp"))
                        {
                            try {
                                datiComposizione.bwp = Integer.parseInt(a.getValue(i));
                            } catch (NumberFormatException ex) {
                                
                            }
                        }
                        
                        if (a.getQName(i).equals("postiASedere"))
                        {
                            try {
                                datiComposizione.postiASedere = Integer.parseInt(a.getValue(i));
                            } catch (NumberFormatException ex) {
                                
                            }
                        }
                        
                        if (a.getQName(i).equals("postiInPiedi"))
                        {
                            try {
                                datiComposizione.postiInPiedi = Integer.parseInt(a.getValue(i));
                            } catch (NumberFormatException ex) {
                                
                            }
                        }
                    }
                }
                if (qName.equals("composizioni"))
                {
                    isComposizioni = true;
                    // controllo se ho l'attributo count
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("count"))
                        {
                            int stima = Integer.parseInt(a.getValue("count"));
                            interfacciaOrario.setStimaComposizioni(stima);
                        }
                    }
                    
                }

                if (datiParteComposizione != null && qName.equals("nomi"))
                {
                    int idTipoCodiceXml = -1;
                    String descrizione = null;

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idtipocodice"))
                        {
                            idTipoCodiceXml = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("descrizione"))
                        {
                            descrizione = a.getValue(i);
                        }
                    }

                    IDatiTipoCodice tipoCodiceConfe = conversioneTipiCodice.get(idTipoCodiceXml);
                    datiParteComposizione.mappaDescrizioni.put(tipoCodiceConfe, descrizione);

                }
                // A part comes in two forms. With a descrizione attribute it is resolved at once;
                // without one, nomi children carry its names and it is resolved at its end tag.
                if (isPartiComposizione && qName.equals("parteDiComposizione"))
                {
                    int idPartePt = 0;
                    String descrizionePt = null;
                    String vehicleCategory = null;
                    
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idParteComposizione"))
                        {
                            idPartePt = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("descrizione"))
                        {
                            descrizionePt = a.getValue(i);
                        }
                        
                        if (a.getQName(i).equals("vehicleCategory"))
                        {
                            vehicleCategory = a.getValue(i);
                        }
                    }
                    
                    if (idPartePt != 0  &&  descrizionePt != null)
                    {
                        // The flat form is searched by its description under the default code
                        // type.
                        IDatiTipoCodice tipoCodice = interfacciaOrario.getAnagrafiche().getRegistroTipiCodice().getTipoCodiceDefault();
                        IDatiParteComposizione parteComposizione = interfacciaOrario.getAnagrafiche().getPartiComposizione().trovaParteComposizione(tipoCodice, descrizionePt);
                        
                        if (parteComposizione == null)
                        {
                            Map<IDatiTipoCodice, String> hashDescrizioni = new HashMap<IDatiTipoCodice, String>();
                            // A new flat part gets the same description under every converted code
                            // type.
                            for (IDatiTipoCodice tipo: conversioneTipiCodice.values())
                            {
                                hashDescrizioni.put(tipo, descrizionePt);
                            }
                            parteComposizione = interfacciaOrario.getAnagrafiche().getPartiComposizione().creaParteComposizione(hashDescrizioni);
                            // The vehicle category is set only on a newly created part; a matched
                            // part keeps its own.
                            if (vehicleCategory != null)
                            {
                                parteComposizione.setVehicleCategory(IDatiParteComposizione.VehicleCategory.valueOf(vehicleCategory));
                            }
                            else
                            {
                                parteComposizione.setVehicleCategory(null);
                            }
                            
                        }
                        conversionePartiComposizione.put(idPartePt, parteComposizione);
                    }
                    if (idPartePt != 0 && descrizionePt == null)
                    {
                        // The structured form waits for its names, and the parteDiComposizione end
                        // tag resolves it.
                        datiParteComposizione = new DatiParteComposizioneImport();
                        datiParteComposizione.id = idPartePt;
                        
                        if (vehicleCategory != null)
                        {
                            datiParteComposizione.vehicleCategory = IDatiParteComposizione.VehicleCategory.valueOf(vehicleCategory);
                        }
                        
                    }
                }
                if (qName.equals("partiDiComposizione"))
                {
                    isPartiComposizione = true;

                    // controllo se ho l'attributo count
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("count"))
                        {
                            int stima = Integer.parseInt(a.getValue("count"));
                            interfacciaOrario.setStimaPartiComposizione(stima);
                        }
                    }
                }

                if (isRotabili && qName.equals("rotabile"))
                {
                    // idRotabile and idParteComposizione are mandatory; parseInt(null) throws.
                    int idXml = Integer.parseInt(a.getValue("idRotabile"));

                    int idPartePt = Integer.parseInt(a.getValue("idParteComposizione"));
                    IDatiParteComposizione parteNT = conversionePartiComposizione.get(idPartePt);

                    String descrizione = a.getValue("descrizione");

                    // Rolling stock without a description or with an unknown part is not mapped.
                    // Manoeuvres that name it then fail.
                    if (descrizione != null  &&  parteNT != null)
                    {
                        /*
                         * cerco se già ho rotabili corrispondenti
                         */
                        IDatiRotabile rotabile = interfacciaOrario.getCollezioni().trovaRotabile(descrizione);
                        // Existing rolling stock with the same description is reused; only the
                        // missing ones are created.
                        if (rotabile == null)
                        {
                            rotabile = interfacciaOrario.getCollezioni().creaRotabile(descrizione, parteNT);
                        }
                        
                        if (rotabile != null)
                        {
                            conversioneRotabili.put(idXml, rotabile);
                        }
                    }

                }
                if (qName.equals("rotabili")  &&  rotabili)
                {
                    isRotabili = true;

                    // controllo se ho l'attributo count
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("count"))
                        {
                            int stima = Integer.parseInt(a.getValue("count"));
                            interfacciaOrario.setStimaRotabili(stima);
                        }
                    }
                }
                
                if (isTipiDiCarico && qName.equals("tipoDiCarico"))
                {
                    // recupero dati tipo di carico
                    
                    DatiTipiDiCarico datiTipo = new DatiTipiDiCarico();
                    for (int i = 0 ; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idTipoDiCarico"))
                        {
                            datiTipo.idTipoDiCarico = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("descrizione"))
                        {
                            datiTipo.descrizione = a.getValue(i);
                        }
                        if (a.getQName(i).equals("unitaDiMisura"))
                        {
                            datiTipo.unitaDiMisura = a.getValue(i);
                        }
                        if (a.getQName(i).equals("idGrandezza"))
                        {
                            datiTipo.setIDGrandezza(Integer.parseInt(a.getValue(i)));
                        }
                    }
                    
                    // The backup id is read before the call. A returned id of 0 records no
                    // conversion.
                    int idXml = datiTipo.idTipoDiCarico;
                    int id = con.aggiungiTipoCarico(datiTipo);
                    if (id != 0)
                    {
                        conversioneTipiCarico.put(idXml, id);
                    }
                }
                if  (qName.equals("tipiDiCarico"))
                {
                    isTipiDiCarico = true;
                }
            }

            /*****
             *
             *
             * INFRASTRUTTURA (AREE E FILE DI SIMULAZIONE)
             *
             *
             */
            if (areeSim)
            {
                // ZONE SIMULAZIONE (POLIGONI)
                if ((idFileSimulazione != null) && qName.equals("poligono"))
                {
                    // Polygon points are kept only while a zone with a temporary key is open.
                    Posizione p = new Posizione();

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("lat"))
                        {
                            p.latitudine = Double.parseDouble(a.getValue(i));
                        }
                        if (a.getQName(i).equals("lon"))
                        {
                            p.longitudine = Double.parseDouble(a.getValue(i));
                        }
                    }
                    // Temporary keys are negative, so the 0 test never drops a point of a recorded
                    // zone.
                    if (idFileSimulazione != 0)
                    {
                        poligonoFileSim.addLast(p);
                    }
                }

                // ZONE SIMULAZIONE (LOCALITA)
                if ((idFileSimulazione != null) && qName.equals("loc"))
                {
                    Integer idXml = null;

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idLoc"))
                        {
                            idXml = Integer.parseInt(a.getValue(i));
                        }
                    }

                    if (idXml != null  &&  idFileSimulazione != 0)
                    {
                        Set<Integer> idLocalita = fileSimDaScrivere.get(idFileSimulazione);
                        if (idLocalita == null)
                        {
                            idLocalita = new HashSet<Integer>();
                            fileSimDaScrivere.put(idFileSimulazione, idLocalita);
                        }
                        // The backup location id is stored as it is; terminaSalvataggio converts
                        // it.
                        idLocalita.add(idXml);
                    }
                }

                // ZONE SIMULAZIONE (HEADER)
                if (isZoneSim && qName.equals("zonasim"))
                {
                    int id = -1;
                    String descrizione = null;

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idZonaSim"))
                        {
                            id = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("descrizione"))
                        {
                            descrizione = a.getValue(i);
                        }
                    }

                    // A zone without a description, or with id 0, gets no key, so its polygon and
                    // loc rows are ignored.
                    if (descrizione != null && !descrizione.isEmpty() && id != 0)
                    {
                        // Example: the first zone or set read gets -1 and the next one -2, so
                        // zones and sets share one key sequence.
                        idFileSimulazione = tempIndex;
                        tempIndex--;

                        descrizioniFileSim.put(idFileSimulazione, descrizione);

                        poligonoFileSim = new LinkedList<Posizione>();
                        poligoniFileSim.put(idFileSimulazione, poligonoFileSim);
                    }

                }
                if (!isZoneSim && qName.equals("zonesim"))
                {
                    // The flag is raised only once, on the first zonesim tag.
                    isZoneSim = true;
                }

                // AREE SIMULAZIONE (POLIGONI)
                if ((idAreaSimulazione != null) && qName.equals("poligono"))
                {
                    Posizione p = new Posizione();

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("lat"))
                        {
                            p.latitudine = Double.parseDouble(a.getValue(i));
                        }
                        if (a.getQName(i).equals("lon"))
                        {
                            p.longitudine = Double.parseDouble(a.getValue(i));
                        }
                    }
                    if (idAreaSimulazione != 0)
                    {
                        // The area polygon and location rows mirror the zone ones, under the set's
                        // temporary key.
                        poligonoAreaSim.addLast(p);
                    }
                }

                // AREE SIMULAZIONE (LOCALITA)
                if ((idAreaSimulazione != null) && qName.equals("loc"))
                {
                    Integer idXml = null;

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idLoc"))
                        {
                            idXml = Integer.parseInt(a.getValue(i));
                        }
                    }

                    if (idXml != null  &&  idAreaSimulazione != 0)
                    {
                        Set<Integer> idLocalita = areaSimDaScrivere.get(idAreaSimulazione);
                        if (idLocalita == null)
                        {
                            idLocalita = new HashSet<Integer>();
                            areaSimDaScrivere.put(idAreaSimulazione, idLocalita);
                        }
                        idLocalita.add(idXml);
                    }
                }

                // AREE SIMULAZIONE (HEADER)
                if (isSetSim && qName.equals("setsim"))
                {
                    int id = -1;
                    String descrizione = null;
                    String uuid = null;

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idSetSim"))
                        {
                            id = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("uuid"))
                        {
                            uuid = a.getValue(i);
                        }
                        if (a.getQName(i).equals("descrizione"))
                        {
                            descrizione = a.getValue(i);
                        }
                    }

                    if (descrizione != null && !descrizione.isEmpty() && id != 0)
                    {
                        idAreaSimulazione = tempIndex;
                        tempIndex--;

                        descrizioniAreeSim.put(idAreaSimulazione, descrizione);
                        // The UUID may be null here; terminaSalvataggio then generates one.
                        uuidAreeSim.put(idAreaSimulazione, uuid);

                        poligonoAreaSim = new LinkedList<Posizione>();
                        poligoniAreeSim.put(idAreaSimulazione, poligonoAreaSim);
                    }

                }
                if (!isSetSim && qName.equals("setssim"))
                {
                    isSetSim = true;
                }
            }

            /*****
             *
             *
             * INFRASTRUTTURA (LAYOUT STAZIONE)
             *
             *
             */
            if (layoutStazione)
            {
                /* DATI CORREZIONE CIRCOLATO BINARIO */
                if (layoutStazioneLoc != null && qName.equals("datiCorrezioneCircolatoBinario"))
                {
                    // Track corrections of a station whose layout is created now. They are
                    // buffered and written at the datiloc end tag.
                    DatiCorrezioneCircolatoBinario datiCircolatoBinario = new DatiCorrezioneCircolatoBinario();
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idBinario"))
                        {
                            // The track keeps its XML id: the station's tracks are created, and
                            // the id converted, when the datiloc closes.
                            datiCircolatoBinario.idBinario = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("deltaArrivoSx"))
                        {
                            datiCircolatoBinario.deltaArrivoSx = Integer.parseInt(a.getValue(i));
                        }

                        if (a.getQName(i).equals("deltaArrivoDx"))
                        {
                            datiCircolatoBinario.deltaArrivoDx = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("deltaPartenzaSx"))
                        {
                            datiCircolatoBinario.deltaPartenzaSx = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("deltaPartenzaDx"))
                        {
                            datiCircolatoBinario.deltaPartenzaDx = Integer.parseInt(a.getValue(i));
                        }

                    }
                    correzioniCircolatoBinari.add(datiCircolatoBinario);
                }

                /* DATI ITINERARIO DRITTA BIVI */
                if (layoutStazioneLoc != null && qName.equals("datiItinerarioDrittaBivio"))
                {
                    // Both bivio arcs must already be converted; a missing one ends the import
                    // with a RuntimeException.
                    DatiItinerarioDrittaBivio datiItinerarioDrittaBivio = new DatiItinerarioDrittaBivio();
                    for (int i = 0; i < a.getLength(); i++)
                    {

                        if (a.getQName(i).equals("idArcoIngresso"))
                        {
                            if (conversioneArchi.get(Integer.parseInt(a.getValue(i))) == null)
                            {
                                throw new RuntimeException("No edge found for id: " + a.getValue(i));
                            }
                            else
                            {
                                datiItinerarioDrittaBivio.idArcoIngresso = conversioneArchi.get(Integer.parseInt(a.getValue(i)));
                            }
                        }

                        if (a.getQName(i).equals("idArcoUscita"))
                        {
                            if (conversioneArchi.get(Integer.parseInt(a.getValue(i))) == null)
                            {
                                throw new RuntimeException("No edge found for id: " + a.getValue(i));
                            }
                            else
                            {
                                datiItinerarioDrittaBivio.idArcoUscita = conversioneArchi.get(Integer.parseInt(a.getValue(i)));
                            }
                        }

                    }
                    itinerariBivio.add(datiItinerarioDrittaBivio);
                }
                
                /* DATI ITINERARIO DRITTA STAZIONE */
                if (layoutStazioneLoc != null && qName.equals("datiItinerarioDrittaStazione"))
                {
                    // The arc is converted now. The track keeps its backup id until the datiloc
                    // end tag creates the tracks.
                    DatiItinerarioDrittaStazione datiItinerarioDrittaStazione = new DatiItinerarioDrittaStazione();
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idArco"))
                        {
                            if (conversioneArchi.get(Integer.parseInt(a.getValue(i))) == null)
                            {
                                throw new RuntimeException("No edge found for id: " + a.getValue(i));
                            }
                            else
                            {
                                datiItinerarioDrittaStazione.idArco = conversioneArchi.get(Integer.parseInt(a.getValue(i)));
                            }
                        }
                        if (a.getQName(i).equals("idBinarioStazione"))
                        {
                            datiItinerarioDrittaStazione.idBinarioStazione  = Integer.parseInt(a.getValue(i));
                        }
                    }
                    itinerariStazione.add(datiItinerarioDrittaStazione);
                }
                
                
                /* MATRICE STAZIONE */
                if (layoutStazioneLoc != null && qName.equals("matrice"))
                {
                    // Arcs are converted now, and a missing arc leaves null. The track id waits
                    // for the datiloc end tag.
                    PassageRecord datiDalMatricino = new PassageRecord();

                    for (int i = 0; i < a.getLength(); i++)
                    {

                        if (a.getQName(i).equals("idArcoIngresso"))
                        {
                            datiDalMatricino.origin = conversioneArchi.get(Integer.parseInt(a.getValue(i)));
                        }

                        if (a.getQName(i).equals("idArcoUscita"))
                        {
                            datiDalMatricino.destination = conversioneArchi.get(Integer.parseInt(a.getValue(i)));
                        }
                        if (a.getQName(i).equals("idBinarioStazione"))
                        {
                            datiDalMatricino.time = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("tipoPassaggio"))
                        {      
                            datiDalMatricino.type = a.getValue(i);
                        }
                        if (a.getQName(i).equals("priorita"))
                        {
                            // The priority becomes the sequence, and the end tag inserts rows in
                            // ascending sequence.
                            datiDalMatricino.sequence = Integer.parseInt(a.getValue(i));
                        }

                    }
                    /**
                     * se il binario di stazione e' zero non importo!
                     */
                    if (datiDalMatricino.time != 0)
                    {
                        listaMatriceStazione.add(datiDalMatricino);
                    }
                }

                // For an existing station, only the backup track id is kept, so that its names can
                // find the current track.
                if ( layoutStazioneEsistente != null && qName.equals("datibinario"))
                {
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idbinario"))
                        {
                            idBinarioEsistente = Integer.parseInt(a.getValue(i));
                        }
                    }
                }

                if (idBinarioEsistente != null && qName.equals("nomiBinario"))
                {
                    int idTipoCodiceXml = -1;
                    String descrizione = null;

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idtipocodice"))
                        {
                            idTipoCodiceXml = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("descrizione"))
                        {
                            descrizione = a.getValue(i);
                        }
                    }
                    
                    // The station's tracks are fetched on the first name row and cached for the
                    // rest of the import.
                    Map<Integer, DatiBinario> mappaBinari = cacheBinariStazioneEsistenti.get(layoutStazioneEsistente);
                    if (mappaBinari == null)
                    {
                        mappaBinari = interfacciaOrario.getInfrastruttura().getBinariStazione(layoutStazioneEsistente);
                        cacheBinariStazioneEsistenti.put(layoutStazioneEsistente, mappaBinari);
                    }
                    
                    if (mappaBinari != null)
                    {
                        // An unknown code type throws NullPointerException when getID is called.
                        int idTipoCodiceConfe = conversioneTipiCodice.get(idTipoCodiceXml).getID();

                        for (DatiBinario datiBinario : mappaBinari.values())
                        {
                            // Every track whose name under that code type equals the backup name
                            // is mapped. With two matches, the last one iterated wins.
                            if (descrizione != null  && descrizione.equals(datiBinario.mappaDescrizioniBinario.get(idTipoCodiceConfe)))
                            {
                                conversioneBinari.put(idBinarioEsistente, datiBinario.idBinario);
                            }
                        }
                    }
                }

                if (datiBinario != null && qName.equals("nomiBinario"))
                {
                    int idTipoCodiceXml = -1;
                    String descrizione = null;

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idtipocodice"))
                        {
                            idTipoCodiceXml = Integer.parseInt(a.getValue(i));

                        }
                        if (a.getQName(i).equals("descrizione"))
                        {
                            descrizione = a.getValue(i);
                        }
                    }

                    int idTipoCodiceConfe = conversioneTipiCodice.get(idTipoCodiceXml).getID();
                    // New-track names are keyed by the current code type id; an unknown type
                    // throws NullPointerException.
                    datiBinario.mappaDescrizioniBinario.put(idTipoCodiceConfe, descrizione);
                }

                if (datiBinario != null && qName.equals("nomiSegnaleSx"))
                {
                    int idTipoCodiceXml = -1;
                    String descrizione = null;

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idtipocodice"))
                        {
                            idTipoCodiceXml = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("descrizione"))
                        {
                            descrizione = a.getValue(i);
                        }
                    }
                    
                    int idTipoCodiceConfe = conversioneTipiCodice.get(idTipoCodiceXml).getID();
                    // Signal names use the same keying as track names.
                    datiBinario.mappaDescrizioniSegnaleSx.put(idTipoCodiceConfe, descrizione);
                }
                if (datiBinario != null && qName.equals("nomiSegnaleDx"))
                {
                    int idTipoCodiceXml = -1;
                    String descrizione = null;

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idtipocodice"))
                        {
                            idTipoCodiceXml = Integer.parseInt(a.getValue(i));

                        }
                        if (a.getQName(i).equals("descrizione"))
                        {
                            descrizione = a.getValue(i);
                        }
                    }
                    int idTipoCodiceConfe = conversioneTipiCodice.get(idTipoCodiceXml).getID();
                    datiBinario.mappaDescrizioniSegnaleDx.put(idTipoCodiceConfe, descrizione);
                }

                if (layoutStazioneLoc != null && qName.equals("datibinario"))
                {

                    // The track keeps its backup id until it is created at the datiloc end tag.
                    datiBinario = new DatiBinario(true);
                    datiBinario.idLocalita = layoutStazioneLoc.idLocalita;

                    // A track is not virtual unless the virtuale attribute says so.
                    datiBinario.setVirtuale(false);

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idbinario"))
                        {
                            datiBinario.idBinario = Integer.parseInt(a.getValue(i));

                        }
                        if (a.getQName(i).equals("UUID"))
                        {
                            datiBinario.uuid = a.getValue(i);

                        }
                        if (a.getQName(i).equals("lunghezza"))
                        {
                            datiBinario.lunghezza = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("posizione"))
                        {
                            datiBinario.posizione = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("posizioneAsseStazione"))
                        {
                            datiBinario.posizioneAsseStazione = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("ingressoSuOccupato"))
                        {
                            datiBinario.ingressoSuOccupato = Boolean.parseBoolean(a.getValue(i));
                        }
                        if (a.getQName(i).equals("idMarciapiede"))
                        {
                            int id = Integer.parseInt(a.getValue(i));
                            // The platform is converted now, while the station's platforms are
                            // created only later, at the datiloc end tag.
                            datiBinario.idMarciapiede = conversioneMarciapiedi.get(id);
                        }
                        if (a.getQName(i).equals("virtuale"))
                        {
                            datiBinario.setVirtuale(Boolean.parseBoolean(a.getValue(i)));
                        }

                    }
                }

                if (layoutStazioneLoc != null && qName.equals("datiMarciapiede"))
                {
                    DatiMarciapiede datiMarciapiede = new DatiMarciapiede(true);
                    datiMarciapiede.idLocalita = layoutStazioneLoc.idLocalita;
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idMarciapiede"))
                        {
                            datiMarciapiede.idMarciapiede = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("posizione"))
                        {
                            datiMarciapiede.posizione = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("lunghezza"))
                        {
                            datiMarciapiede.lunghezza = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("posizioneAsseStazione"))
                        {
                            datiMarciapiede.posizioneAsseStazione = Integer.parseInt(a.getValue(i));
                        }
                    }

                    // A platform row without an id is dropped.
                    if (datiMarciapiede.idMarciapiede != 0)
                    {
                        marciapiediStazione.add(datiMarciapiede);
                    }

                }

                if (layoutStazioneLoc != null && qName.equals("datiarcoloc"))
                {
                    DatiArcoLocalita datiArcoLocalita = new DatiArcoLocalita();
                    datiArcoLocalita.idLocalita = layoutStazioneLoc.idLocalita;

                    for (int i = 0; i < a.getLength(); i++)
                    {

                        if (a.getQName(i).equals("lato"))
                        {
                            try
                            {
                                // An unknown side name falls back to S.
                                datiArcoLocalita.lato = DatiArcoLocalita.LatoStazione.valueOf(a.getValue(i));
                            } catch (IllegalArgumentException ex)
                            {
                                datiArcoLocalita.lato = DatiArcoLocalita.LatoStazione.S;
                            }

                        }
                        if (a.getQName(i).equals("idarco"))
                        {
                            if (conversioneArchi.get(Integer.parseInt(a.getValue(i))) == null)
                            {
                                throw new RuntimeException("No edge found for id: " + a.getValue(i));
                            }
                            else
                            {
                                datiArcoLocalita.idArco = conversioneArchi.get(Integer.parseInt(a.getValue(i)));
                                
                            }
                        }
                        if (a.getQName(i).equals("posizione"))
                        {
                            datiArcoLocalita.posizione = Integer.parseInt(a.getValue(i));
                        }

                    }
                    // A row whose arc stayed 0 is dropped. An unknown arc id has already ended the
                    // import above.
                    if (datiArcoLocalita.idArco != 0)
                    {
                        setDatiArcoLocalita.add(datiArcoLocalita);
                    }

                }

                if (isLayoutStazione && qName.equals("datiloc"))
                {
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idloc"))
                        {
                            // The location has to be converted, from this import or by name; an
                            // unknown id leaves both layout fields null, and the station's rows
                            // are ignored.
                            layoutStazioneLoc = conversioneLocalita.get(Integer.parseInt(a.getValue(i)));
                            itinerariStazione = new HashSet<>();
                            itinerariBivio = new HashSet<>();
                        }
                    }
                    
                    if ((layoutStazioneLoc != null) && (!localitaNuove.contains(layoutStazioneLoc.idLocalita)))
                    {
                        // se la localita non e' nuova non ne importo il layout
                        layoutStazioneEsistente = layoutStazioneLoc.idLocalita;
                        layoutStazioneLoc = null;
                    }

                    // The row collections are reset at every station, so rows never carry over
                    // between stations.
                    binariStazione = new HashSet<DatiBinario>();
                    marciapiediStazione = new HashSet<DatiMarciapiede>();
                    setDatiArcoLocalita = new HashSet<DatiArcoLocalita>();
                    listaMatriceStazione = new LinkedList<PassageRecord>();
                    correzioniCircolatoBinari = new LinkedList<DatiCorrezioneCircolatoBinario>();
                }
                if (qName.equals("layoutstazione"))
                {
                    // Raised after the datiloc check, so the layoutstazione tag itself is never
                    // read as a station.
                    isLayoutStazione = true;
                    
                    // controllo se ho l'attributo count
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("countBinari"))
                        {
                            int countStima = Integer.parseInt(a.getValue("countBinari"));
                            interfacciaOrario.setStimaBinari(countStima);
                        }
                    }
                }
            }

            /*****
             *
             *
             * INFRASTRUTTURA (CORRIDOI)
             *
             *
             */
            if (corridoi)
            {
                if (datiCorridoio != null && (qName.equals("arco")))
                {
                    // Corridor arcs are appended in document order.
                    DatiCorridoioArco datiCorridoioArco = new DatiCorridoioArco();
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("progressivo"))
                        {
                            int p = Integer.parseInt(a.getValue(i));
                            datiCorridoioArco.progressivo = p;
                        }
                        if (a.getQName(i).equals("idarco"))
                        {
                            // The direct arc is mandatory and must be converted.
                            if (conversioneArchi.get(Integer.parseInt(a.getValue(i))) == null)
                            {
                                throw new RuntimeException("No edge found for id: " + a.getValue(i));
                            }
                            else
                            {
                                datiCorridoioArco.idArco = conversioneArchi.get(Integer.parseInt(a.getValue(i)));
                            }
                        }
                        if (a.getQName(i).equals("idarcoinverso"))
                        {
                            Integer idArcoInverso = conversioneArchi.get(Integer.parseInt(a.getValue(i)));
                            // An unknown inverse arc becomes 0 instead of failing.
                            if (idArcoInverso == null)
                            {
                                datiCorridoioArco.idArcoInverso = 0;
                            }
                            else
                            {
                                datiCorridoioArco.idArcoInverso = idArcoInverso;
                            }
                            
                        }
                    }
                    datiCorridoio.datiCorridoioArchi.addLast(datiCorridoioArco);
                }
                if (isCorridoi && (qName.equals("corridoio")))
                {
                    int idCorridoio = 0;
                    String nomeCorridoio = null;
                    String uuid = null;
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idcorridoio"))
                        {
                            idCorridoio = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("nomecorridoio"))
                        {
                            nomeCorridoio = a.getValue(i);
                        }
                        if (a.getQName(i).equals("UUID"))
                        {
                            uuid = a.getValue(i);
                        }
                    }

                    // A corridor needs a positive id, a name and a UUID. Without them its arcs are
                    // not collected.
                    if (idCorridoio > 0 && nomeCorridoio != null && uuid != null)
                    {
                        datiCorridoio = new DatiCorridoio(idCorridoio, uuid, false);
                        datiCorridoio.nomeCorridoio = nomeCorridoio;
                    }

                }
                if (qName.equals("corridoi"))
                {
                    isCorridoi = true;
                }
            }

            /*****
             *
             *
             * INFRASTRUTTURA BASE 
             *
             *
             */
            if (infrastrutturaBase)
            {
                if (isCapacitaDepositi && qName.equals("capacitaDeposito"))
                {
                    // Depot capacities are read only once at least one composition has been
                    // converted, because each row names one.
                    if (!conversioneComposizione.isEmpty())
                    {
                        DatiCapacitaDeposito dati = new DatiCapacitaDeposito();
                        for (int i = 0; i < a.getLength(); i++)
                        {
                            if (a.getQName(i).equals("idDeposito"))
                            {
                                Integer idDeposito = Integer.parseInt(a.getValue(i));
                                DatiLocalita loc = conversioneLocalita.get(idDeposito);
                                // An unknown depot location throws NullPointerException; an
                                // unknown composition throws the same way.
                                dati.idDeposito = loc.idLocalita;
                            }

                            if (a.getQName(i).equals("idComposizione"))
                            {
                                Integer idComposizione = Integer.parseInt(a.getValue(i));
                                dati.idComposizione = conversioneComposizione.get(idComposizione).getID();
                            }

                            if (a.getQName(i).equals("capacitaMassima"))
                            {
                                dati.capacitaMassima = Integer.parseInt(a.getValue(i));
                            }

                            if (a.getQName(i).equals("numeroTreniIniziali"))
                            {
                                dati.numeroTreniIniziali = Integer.parseInt(a.getValue(i));
                            }

                        }
                        con.aggiungiCapacitaDepositi(dati);
                    }
                }
                if (qName.equals("capacitaDepositi"))
                {
                    isCapacitaDepositi = true;
                }

                // ASSEGNA LOCALITA AI DEPOSITI
                if (localitaBaseDeposito != null && qName.equals("localitaDeposito"))
                {
                    // A row without idLocalita keeps the initial value -1.
                    int idLocalitaDeposito = -1;
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idLocalita"))
                        {
                            int id = Integer.parseInt(a.getValue(i));
                            DatiLocalita loc = conversioneLocalita.get(id);
                            idLocalitaDeposito = loc.idLocalita;
                        }
                    }
                    if (idLocalitaDeposito != 0)
                    {
                        interfacciaOrario.getInfrastruttura().aggiungiCollegamento(localitaBaseDeposito, idLocalitaDeposito);
                    }
                }
                // DEPOSITI
                if (isDepositi && qName.equals("deposito"))
                {
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idlocalita"))
                        {
                            int id = Integer.parseInt(a.getValue(i));

                            // An unknown depot location leaves localitaBaseDeposito as it was.
                            DatiLocalita dati = conversioneLocalita.get(id);
                            if (dati != null)
                            {
                                localitaBaseDeposito = dati.idLocalita;
                            }
                        }
                    }
                }
                if (qName.equals("depositi"))
                {
                    isDepositi = true;
                }

                // NOMI LINEE
                if (datiLinea != null && qName.equals("nomi"))
                {
                    // Line names are read only in infrastrutturaBase mode, where lines are
                    // created.
                    int idTipoCodiceXml = -1;
                    String descrizione = null;

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idtipocodice"))
                        {
                            idTipoCodiceXml = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("descrizione"))
                        {
                            descrizione = a.getValue(i);
                        }
                    }

                    IDatiTipoCodice tipoObbligatorio = conversioneTipiCodice.get(idTipoCodiceXml);

                    // An unknown code type throws NullPointerException. For a mandatory type the
                    // name is normalized, and when normalization returns null the description the
                    // line already has under the default code type is used instead.
                    if (tipoObbligatorio.isObbligatorio())
                    {
                        String descrizioneNormalizzata = DescrizioniEnforcer.normalizeDescrizione(descrizione);
                        if (descrizioneNormalizzata == null)
                        {
                            descrizione = datiLinea.getDescrizione(interfacciaOrario.getAnagrafiche().getRegistroTipiCodice().getTipoCodiceDefault());
                        }
                    }

                    datiLinea.setDescrizione(tipoObbligatorio, descrizione);
                }

                // ARCHI LINEE
                if (datiArchiLinea != null && qName.equals("arco"))
                {
                    DatiArcoLineaBackup dati = new DatiArcoLineaBackup();
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("progressivo"))
                        {
                            dati.progressivo = Integer.parseInt(a.getValue(i));
                        }

                        if (a.getQName(i).equals("idArco"))
                        {
                            // An unknown arc leaves idArco 0, and the row is dropped.
                            Integer id = conversioneArchi.get(Integer.parseInt(a.getValue(i)));
                            if (id != null)
                            {
                                dati.idArco = id;
                            }
                        }
                        if (a.getQName(i).equals("usoArco"))
                        {
                            dati.usoArco = IDatiArco.UsoArco.valueOf(a.getValue(i));
                        }

                    }
                    if (dati.idArco != 0)
                    {
                        datiArchiLinea.addLast(dati);
                    }
                }

                // PROGRESSIVE LINEE
                if (datiLinea != null && qName.equals("progressiva"))
                {
                    DatiLineaProgressive dati = new DatiLineaProgressive();
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("kmCrescente"))
                        {
                            dati.kmCrescente = Boolean.parseBoolean(a.getValue(i));
                        }

                        if (a.getQName(i).equals("nuovaProgressiva"))
                        {
                            dati.nuovaProgressiva = Integer.parseInt(a.getValue(i));
                        }

                        if (a.getQName(i).equals("progressivaArco"))
                        {
                            dati.progressivaArco = Integer.parseInt(a.getValue(i));
                        }

                        if (a.getQName(i).equals("puntoCambioProgressiva"))
                        {
                            dati.puntoCambioProgressiva = Integer.parseInt(a.getValue(i));
                        }

                    }
                    // Progressives are kept in document order and applied at the linea end tag.
                    datiProgressiveLinea.addLast(dati);
                }

                // LINEE
                if (isLinee && qName.equals("linea"))
                {
                    int idXml = 0;
                    String uuidXml = null;

                    // The lists are reset for every linea, even when the line itself is not
                    // created.
                    datiArchiLinea = new LinkedList<DatiArcoLineaBackup>();
                    datiProgressiveLinea = new LinkedList<DatiLineaProgressive>();

                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("idlinea"))
                        {
                            idXml = Integer.parseInt(a.getValue(i));
                        }
                        if (a.getQName(i).equals("UUID"))
                        {
                            uuidXml = a.getValue(i);
                        }
                    }

                    // A line needs a backup id and a UUID. Without them datiLinea stays null and
                    // its children are ignored.
                    if (idXml != 0 && uuidXml != null)
                    {
                        // Created with a placeholder name under the mandatory code type, which the
                        // nomi rows then overwrite.
                        datiLinea = interfacciaOrario.getInfrastruttura().creaLinea(tipoCodiceObbligatorio, "temp");
                        datiLinea.setUUID(uuidXml);
                        conversioneLinee.put(idXml, datiLinea.getID());
                    }
                }
                if (qName.equals("linee"))
                {
                    isLinee = true;
                    // controllo se ho l'attributo count
                    for (int i = 0; i < a.getLength(); i++)
                    {
                        if (a.getQName(i).equals("count"))
                        {
                            int stima = Integer.parseInt(a.getValue("count"));
                            interfacciaOrario.setStimaLinee(stima);
                            
                        }
                    }
                }
                
            }

            /*****
             *
             *
             * INFRASTRUTTURA (AGGIUNTA ARCHI AL GRAFO)
             *
             *
             */
            if (datiArco != null && qName.equals("nomi"))
            {
                // Arc names are keyed by the current code type id; an unknown type throws
                // NullPointerException.
                int idTipoCodiceXml = -1;
                String descrizione = null;

                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("idtipocodice"))
                    {
                        idTipoCodiceXml = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("descrizione"))
                    {
                        descrizione = a.getValue(i);
                    }
                }

                int idTipoCodiceConfe = conversioneTipiCodice.get(idTipoCodiceXml).getID();
                datiArco.mappaDescrizioni.put(idTipoCodiceConfe, descrizione);
            }

            if (setArchiDaAggiungere != null && qName.equals("arco"))
            {
                datiArco = new DatiArco(true);
                // Any unconverted type, manager or end location clears tuttoOk, and the arc is
                // then dropped whole.
                boolean tuttoOk = true;
                for (int i = 0; i < a.getLength(); i++)
                {

                    if (a.getQName(i).equals("idarco"))
                    {
                        datiArco.idArco = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("UUID"))
                    {
                        datiArco.uuid = a.getValue(i);
                    }
                    if (a.getQName(i).equals("idtipo"))
                    {
                        IDatiTipoDiArco dati = conversioneTipiDiArco.get(Integer.parseInt(a.getValue(i)));
                        if (dati != null)
                        {
                            datiArco.setTipo(dati);
                        } else
                        {
                            tuttoOk = false;
                        }
                    }
                    if (a.getQName(i).equals("idgestore"))
                    {
                        DescrizioneColorata g = conversioneGestori.get(Integer.parseInt(a.getValue(i)));
                        if (g != null)
                        {
                            datiArco.idGestore = g.getID();
                        } else
                        {
                            tuttoOk = false;
                        }
                    }
                    if (a.getQName(i).equals("idlocalitaprovenienza"))
                    {
                        DatiLocalita dati = conversioneLocalita.get(Integer.parseInt(a.getValue(i)));
                        if (dati != null)
                        {
                            datiArco.idLocalitaProvenienza = dati.idLocalita;
                        } else
                        {
                            tuttoOk = false;
                        }
                    }
                    if (a.getQName(i).equals("idlocalitadestinazione"))
                    {
                        DatiLocalita dati = conversioneLocalita.get(Integer.parseInt(a.getValue(i)));
                        if (dati != null)
                        {
                            datiArco.idLocalitaDestinazione = dati.idLocalita;
                        } else
                        {
                            tuttoOk = false;
                        }
                    }
                    if (a.getQName(i).equals("lunghezza"))
                    {
                        datiArco.lunghezza = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("trattaDiStazione"))
                    {
                        datiArco.trattaDiStazione = Boolean.parseBoolean(a.getValue(i));
                    }
                    if (a.getQName(i).equals("idLinea"))
                    {
                        // The line must have been read before the arcs for this to give an id;
                        // otherwise it is null.
                        datiArco.idLinea = conversioneLinee.get(Integer.parseInt(a.getValue(i)));
                    }
                    if (a.getQName(i).equals("progressivo"))
                    {
                        datiArco.progressivo = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("usoArco"))
                    {
                        datiArco.usoArco = IDatiArco.UsoArco.valueOf(a.getValue(i));
                    }
                }

                if (tuttoOk == false)
                {
                    // A null datiArco makes its nomi children and its end tag skip.
                    datiArco = null;

                }
            }
            if (qName.equals("archi"))
            {
                // Opens the arcs section. The set gates arco parsing and collects arcs that have
                // no match.
                setArchiDaAggiungere = new HashSet<DatiArco>();
                // controllo se ho l'attributo count
                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("count"))
                    {
                        int stima = Integer.parseInt(a.getValue("count"));
                        interfacciaOrario.setStimaArchi(stima);
                    }
                }
            }

            /*****
             *
             *
             * INFRASTRUTTURA (AGGIUNTA TIPO DI ARCO AL GRAFO)
             *
             *
             */
            if (datiTipoDiArco != null && qName.equals("nomi"))
            {

                int idTipoCodiceXml = -1;
                String descrizione = null;

                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("idtipocodice"))
                    {
                        idTipoCodiceXml = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("descrizione"))
                    {
                        descrizione = a.getValue(i);
                    }
                }

                IDatiTipoCodice tipoCodiceConfe = conversioneTipiCodice.get(idTipoCodiceXml);
                // Arc type names are keyed by the converted code type object.
                datiTipoDiArco.mappaDescrizioni.put(tipoCodiceConfe, descrizione);
            }

            if (tipiDiArco != null && qName.equals("tipoarco"))
            {
                datiTipoDiArco = new DatiTipoDiArcoImport();
                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("idtipo"))
                    {
                        datiTipoDiArco.idTipo = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("colore"))
                    {
                        String col = a.getValue(i);
                        // Black is the fallback: "255, 0, 64" gives Color(255, 0, 64), and a value
                        // that does not split into three integers stays black.
                        datiTipoDiArco.colore = Color.black;
                        try
                        {
                            String rgb[] = col.split(",");
                            int r = Integer.parseInt(rgb[0].trim());
                            int g = Integer.parseInt(rgb[1].trim());
                            int b = Integer.parseInt(rgb[2].trim());

                            datiTipoDiArco.colore = new Color(r, g, b);
                        } catch (Exception ex)
                        {

                        }

                    }
                    if (a.getQName(i).equals("tipo"))
                    {
                        // An unknown arc type name throws IllegalArgumentException from valueOf.
                        DatiTipoDiArco.TipoDiArco tipo = DatiTipoDiArco.TipoDiArco.valueOf(a.getValue(i));
                        datiTipoDiArco.tipo = tipo;
                    }
                }
            }
            if (qName.equals("tipiLocalita"))
            {
                tipiDiArco = new HashSet<DatiTipoDiArco>();
            }

            /*****
             *
             *
             * INFRASTRUTTURA (AGGIUNTA LOCALITA AL GRAFO)
             *
             *
             */
            if (qName.equals("localita"))
            {
                // Opens the locations section: the set gates loc parsing, and the map holds
                // corrections until the section closes.
                setLocalitaDaAggiungere = new HashSet<DatiLocalita>();
                mapCorrezioniCircolatoLoc = new HashMap<DatiLocalita, DatiCorrezioneCircolatoLocalita>();
                
                // controllo se ho l'attributo count
                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("count"))
                    {
                        int stima = Integer.parseInt(a.getValue("count"));
                        
                        interfacciaOrario.setStimaLocalita(stima);
                    }
                }
                
            }

            // CORREZIONE CIRCOLATO (TDP) PER LA LOCALITA' (DENTRO LOCALITA')
            if (datiLocalita != null && qName.equals("datiCorrezioneCircolatoLocalita"))
            {
                // The correction is attached to the open location and resolved at the loc end tag.
                datiCorrezioneCircolatoLocalita = new DatiCorrezioneCircolatoLocalita();

                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("deltaArrivoDx"))
                    {
                        datiCorrezioneCircolatoLocalita.deltaArrivoDx = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("deltaArrivoSx"))
                    {
                        datiCorrezioneCircolatoLocalita.deltaArrivoSx = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("deltaPartenzaDx"))
                    {
                        datiCorrezioneCircolatoLocalita.deltaPartenzaDx = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("deltaPartenzaSx"))
                    {
                        datiCorrezioneCircolatoLocalita.deltaPartenzaSx = Integer.parseInt(a.getValue(i));
                    }
                }

            }

            if (datiLocalita != null && qName.equals("nomi"))
            {
                int idTipoCodiceXml = -1;
                String descrizione = null;

                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("idtipocodice"))
                    {
                        idTipoCodiceXml = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("descrizione"))
                    {
                        descrizione = a.getValue(i);
                    }
                }

                // Location names are keyed by the current code type id; an unknown type throws
                // NullPointerException.
                int idTipoCodiceConfe = conversioneTipiCodice.get(idTipoCodiceXml).getID();

                datiLocalita.mappaDescrizioni.put(idTipoCodiceConfe, descrizione);
            }

            if (setLocalitaDaAggiungere != null && qName.equals("loc"))
            {
                // The location keeps its backup id until it is matched or created.
                datiLocalita = new DatiLocalita(true);

                for (int i = 0; i < a.getLength(); i++)
                {

                    if (a.getQName(i).equals("idlocalita"))
                    {
                        datiLocalita.idLocalita = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("UUID"))
                    {
                        datiLocalita.uuid = a.getValue(i);
                    }
                    if (a.getQName(i).equals("idtipo"))
                    {
                        IDatiTipoDiLocalita dati = conversioneTipiDiLocalita.get(Integer.parseInt(a.getValue(i)));
                        if (dati != null)
                        {
                            // Unknown types and load factors are left unset. The loc end tag then
                            // skips locations without a type and fills a default load factor.
                            datiLocalita.setTipo(dati);
                        }
                    }
                    if (a.getQName(i).equals("idStationLoadFactor"))
                    {
                        IDatiStationLoadFactor dato = conversioneStationLoadFactor.get(Integer.parseInt(a.getValue(i)));
                        if (dato != null)
                        {
                            datiLocalita.setStationLoadFactor(dato);
                        }
                    }
                    if (a.getQName(i).equals("idgestore"))
                    {
                        // An unknown manager throws NullPointerException when getID is called.
                        Integer idGestore = conversioneGestori.get(Integer.parseInt(a.getValue(i))).getID();
                        
                        if (idGestore != null)
                        {
                            datiLocalita.idGestore = idGestore;
                        }
                    }
                    if (a.getQName(i).equals("latitudine"))
                    {
                        datiLocalita.latitudine = Double.parseDouble(a.getValue(i));
                    }
                    if (a.getQName(i).equals("longitudine"))
                    {
                        datiLocalita.longitudine = Double.parseDouble(a.getValue(i));
                    }
                    if (a.getQName(i).equals("distanzaPSSx"))
                    {
                        datiLocalita.distanzaPSSx = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("distanzaPSDx"))
                    {
                        datiLocalita.distanzaPSDx = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("coincidenzaStessoMarciapiede"))
                    {
                        datiLocalita.coincidenzaStessoMarciapiede = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("coincidenzaAltroMarciapiede"))
                    {
                        datiLocalita.coincidenzaAltroMarciapiede = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("stazioneDiConfine"))
                    {
                        datiLocalita.stazioneDiConfine = Boolean.parseBoolean(a.getValue(i));
                    }
                    if (a.getQName(i).equals("gradoImportanza"))
                    {
                        datiLocalita.setGradoImportanza(Integer.parseInt(a.getValue(i)));
                    }
                    
                    if (a.getQName(i).equals("dataUltimaModifica"))
                    {
                        // The date is stored as epoch milliseconds.
                        datiLocalita.dataUltimaModifica = new java.sql.Date(Long.parseLong(a.getValue(i)));
                    }
                    
                    if (a.getQName(i).equals("commento"))
                    {
                        String commento = a.getValue(i);
                        // Decoded from Base64 into bytes. An invalid value throws
                        // IllegalArgumentException.
                        byte[] commentoBytes = Base64.getDecoder().decode(commento);
                        datiLocalita.setCommento(commentoBytes);
                    }
                    
                }
                
                
            }

            /*****
             *
             * SIMULAZIONE (CATEGORIE TRENI)
             *
             */
            if (qName.equals("categorietreni"))
            {
                // Opens the train categories section and gates categoriatreni parsing.
                setClassificaTreni = new HashSet<DatiCategoriaTreno>();
            }
            if (datiCategoriaTreno != null && qName.equals("nomi"))
            {
                int idTipoCodiceXml = -1;
                String descrizione = null;

                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("idtipocodice"))
                    {
                        idTipoCodiceXml = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("descrizione"))
                    {
                        descrizione = a.getValue(i);
                    }
                }

                IDatiTipoCodice tipoCodiceConfe = conversioneTipiCodice.get(idTipoCodiceXml);
                // Category names are keyed by the converted code type object.
                datiCategoriaTreno.mappaDescrizioni.put(tipoCodiceConfe, descrizione);

            }
            if (setClassificaTreni != null && qName.equals("categoriatreni"))
            {
                datiCategoriaTreno = new DatiCategoriaTrenoImport();
                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("idClassificaTreno"))
                    {
                        datiCategoriaTreno.idCategoriaTreno = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("colore"))
                    {
                        String col = a.getValue(i);
                        // Same colour fallback as the arc types: black unless three
                        // comma-separated integers are given.
                        datiCategoriaTreno.colore = Color.black;
                        try
                        {

                            String rgb[] = col.split(",");
                            int r = Integer.parseInt(rgb[0].trim());
                            int g = Integer.parseInt(rgb[1].trim());
                            int b = Integer.parseInt(rgb[2].trim());

                            datiCategoriaTreno.colore = new Color(r, g, b);
                        } catch (Exception ex)
                        {

                        }

                    }
                    if (a.getQName(i).equals("merci"))
                    {
                        datiCategoriaTreno.isMerci = Boolean.parseBoolean(a.getValue(i));
                    }
                    if (a.getQName(i).equals("vuoto"))
                    {
                        datiCategoriaTreno.isVuoto = Boolean.parseBoolean(a.getValue(i));
                    }
                }
            }

            /*****
             *
             * TIPI DI LOCALITA
             *
             */
            if (qName.equals("tipiLocalita"))
            {
                // Opens the location types section and gates tipolocalita parsing.
                tipiDiLocalita = new HashSet<DatiTipoDiLocalita>();
            }
            if (datiTipoDiLocalita != null && qName.equals("nomi"))
            {
                int idTipoCodiceXml = -1;
                String descrizione = null;

                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("idtipocodice"))
                    {
                        idTipoCodiceXml = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("descrizione"))
                    {
                        descrizione = a.getValue(i);
                    }
                }

                // Location type names are keyed by the converted code type object.
                IDatiTipoCodice tipoCodiceConfe = conversioneTipiCodice.get(idTipoCodiceXml);

                datiTipoDiLocalita.mappaDescrizioni.put(tipoCodiceConfe, descrizione);
            }

            if (tipiDiLocalita != null && qName.equals("tipolocalita"))
            {
                datiTipoDiLocalita = new DatiTipoDiLocalitaImport();
                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("idtipo"))
                    {
                        datiTipoDiLocalita.idTipo = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("carattere"))
                    {
                        // The font is decoded by DatiTipoDiLocalita from the attribute text.
                        datiTipoDiLocalita.carattere = DatiTipoDiLocalita.daStringaAFont(a.getValue(i));
                    }
                    if (a.getQName(i).equals("tipo"))
                    {
                        datiTipoDiLocalita.tipo = a.getValue(i);
                    }
                }
            }
            if (qName.equals("listaStationLoadFactor"))
            {
                setDatiStationLoadFactor = new HashSet<DatiStationLoadFactor>();
            }
            if (setDatiStationLoadFactor != null && qName.equals("stationLoadFactor"))
            {
                Integer idXml = null;
                String descrizione = null;
                
                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("idStationLoadFactor"))
                    {
                        idXml = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("descrizione"))
                    {
                        descrizione = a.getValue(i);
                    }
                }
                
                // A load factor is found by description or created, and the backup id is mapped to
                // it. Rows missing either attribute are skipped.
                if (idXml != null  &&  descrizione != null)
                {
                    IDatiStationLoadFactor stationLoadFactor = interfacciaOrario.getAnagrafiche().getStationLoadFactors().trovaStationLoadFactor(descrizione);
                    if (stationLoadFactor == null)
                    {
                        stationLoadFactor = interfacciaOrario.getAnagrafiche().getStationLoadFactors().creaStationLoadFactor(descrizione);
                    }
                    conversioneStationLoadFactor.put(idXml, stationLoadFactor);
                }
            }

            /*****
             *
             * GESTORI
             *
             */
            if (datiGestori != null && qName.equals("nomi"))
            {
                int idTipoCodiceXml = 0;
                String descrizione = null;

                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("idtipocodice"))
                    {
                        idTipoCodiceXml = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("descrizione"))
                    {
                        descrizione = a.getValue(i);
                    }
                }

                // Names are kept only with a code type id and inside a gestore that has an id.
                if (idTipoCodiceXml != 0 && datiGestore.idGestore != 0)
                {
                    IDatiTipoCodice tipoCodiceConfe = conversioneTipiCodice.get(idTipoCodiceXml);
                    datiGestore.mappaDescrizioni.put(tipoCodiceConfe, descrizione);
                }
            }

            if (datiGestori != null && qName.equals("gestore"))
            {
                // The manager is resolved at its end tag, by its mandatory name.
                datiGestore = new DatiGestoreImport();

                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("idgestore"))
                    {
                        datiGestore.idGestore = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("gestoreInfrastruttura"))
                    {
                        datiGestore.isIM = Boolean.parseBoolean(a.getValue(i));
                    }
                    if (a.getQName(i).equals("operatoreFerroviario"))
                    {
                        datiGestore.isTOC = Boolean.parseBoolean(a.getValue(i));
                    }
                    if (a.getQName(i).equals("colore"))
                    {
                        datiGestore.colore = DatiCategoriaTreno.daStringaAColore(a.getValue(i));
                    }
                }
            }
            if (qName.equals("gestori"))
            {
                // datiGestori only opens the section; the gestore end tag looks managers up
                // through interfacciaOrario again.
                datiGestori = interfacciaOrario.getAnagrafiche().getGestori();
            }

            /*****
             *
             * SIMULAZIONE (SISTEMI DI TRAZIONE)
             *
             */
            if (datiSistemaTrazione != null && qName.equals("nomi"))
            {

                int idTipoCodiceXml = -1;
                String descrizione = null;

                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("idtipocodice"))
                    {
                        idTipoCodiceXml = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("descrizione"))
                    {
                        descrizione = a.getValue(i);
                    }
                }

                // Traction system names are keyed by the converted code type object.
                IDatiTipoCodice tipoCodiceConfe = conversioneTipiCodice.get(idTipoCodiceXml);
                datiSistemaTrazione.mappaDescrizioni.put(tipoCodiceConfe, descrizione);
            }

            if (isSistemiTrazione && qName.equals("sistemaTrazione"))
            {
                datiSistemaTrazione = new DatiSistemaTrazioneImport();

                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("idSistemaTrazione"))
                    {
                        datiSistemaTrazione.idSistemaTrazione = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("UUID"))
                    {
                        datiSistemaTrazione.uuid = a.getValue(i);
                    }
                    if (a.getQName(i).equals("colore"))
                    {
                        datiSistemaTrazione.colore = a.getValue(i);
                    }
                }
            }
            if (qName.equals("sistemiTrazione"))
            {
                // Gates sistemaTrazione parsing.
                isSistemiTrazione = true;
            }

            /*****
             *
             * SIMULAZIONE (RANGHI)
             *
             */
            if (datiRango != null && qName.equals("nomi"))
            {

                int idTipoCodiceXml = -1;
                String descrizione = null;

                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("idtipocodice"))
                    {
                        idTipoCodiceXml = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("descrizione"))
                    {
                        descrizione = a.getValue(i);
                    }
                }

                // Rank names are keyed by the converted code type object.
                IDatiTipoCodice tipoCodiceConfe = conversioneTipiCodice.get(idTipoCodiceXml);
                datiRango.mappaDescrizioni.put(tipoCodiceConfe, descrizione);
            }

            if (isRanghi && qName.equals("rango"))
            {
                datiRango = new DatiRangoImport();
                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("idrango"))
                    {
                        datiRango.idRango = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("UUID"))
                    {
                        datiRango.uuid = a.getValue(i);
                    }
                }
            }
            if (qName.equals("ranghi"))
            {
                // Gates rango parsing.
                isRanghi = true;

            }

            /*****
             *
             * LETTURA TIPI CODICE
             *
             */
            if (setTipiCodice != null && qName.equals("tipoCodice"))
            {
                int idTipoCodiceXml = 0;
                String tipoCodice = null;
                boolean obbligatorio = false;

                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("idtipocodice"))
                    {
                        idTipoCodiceXml = Integer.parseInt(a.getValue(i));
                    }
                    if (a.getQName(i).equals("descrizionecodice"))
                    {
                        tipoCodice = a.getValue(i);
                    }
                    if (a.getQName(i).equals("obbligatorio"))
                    {
                        obbligatorio = Boolean.parseBoolean(a.getValue(i));
                    }
                }

                // A code type is found by description or created with the backup's mandatory flag.
                // Either way the registry's own flag decides below whether it becomes
                // tipoCodiceObbligatorio.
                if (idTipoCodiceXml != 0 && tipoCodice != null)
                {
                    IDatiTipoCodice dati = interfacciaOrario.getAnagrafiche().getRegistroTipiCodice().cercaPerDescrizione(tipoCodice);
                    if (dati == null)
                    {
                        dati = interfacciaOrario.getAnagrafiche().getRegistroTipiCodice().creaTipoCodice(tipoCodice, obbligatorio);
                    }

                    if (dati.isObbligatorio())
                    {
                        // With several mandatory code types, the last one read wins.
                        tipoCodiceObbligatorio = dati;
                    }
                    conversioneTipiCodice.put(idTipoCodiceXml, dati);
                }
            }
            if (qName.equals("tipiCodice"))
            {
                // Opens the code types section; tipoCodice rows are read only while it is open.
                setTipiCodice = new HashSet<DatiTipoCodice>();
            }

            /*****
             *
             * LETTURA SCENARIO
             *
             */
            if (qName.equals("scenario"))
            {
                String descrizione = null;
                Date datainizio = null;
                Date datafine = null;
                for (int i = 0; i < a.getLength(); i++)
                {
                    if (a.getQName(i).equals("descrizione"))
                    {
                        descrizione = a.getValue(i);
                    }
                    if (a.getQName(i).equals("datainizio"))
                    {
                        // The start and end dates are epoch milliseconds. A missing attribute
                        // leaves the date null.
                        datainizio = new Date(Long.parseLong(a.getValue(i)));
                    }
                    if (a.getQName(i).equals("datafine"))
                    {
                        datafine = new Date(Long.parseLong(a.getValue(i)));
                    }
                }
                datiScenario = new DatiScenario(datainizio, datafine, descrizione);
            }
        } 

        catch (ErroreFamigliaNonValida | ErroreParametro | ErroreTrenoNonValido ex)
        {
            
        } catch (ErroreOperazione ex)
        {
            // Shows the error to the user and logs it. The parse goes on with the next tag.
            Dialogs.showMessageWithType(null, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        

    }

    /**
     * Resolves whatever the closing tag completes. Buffered items are matched against existing
     * data or created, and their conversions recorded. Batches of locations, arcs and station
     * layouts are written. Container flags are cleared so that later tags are not read into them.
     * Each check needs the builder or flag that startElement set, so an unmatched closing tag has
     * no effect. Runtime exceptions propagate; parameter and family errors in the trains part are
     * printed and end this call.
     */
    @Override
    public void endElement(String nomeTag) {

        /* Tipo codice : può non concludere */
        if (setTipiCodice != null && nomeTag.equals("tipiCodice")) {
            // Closing tipiCodice stops tipoCodice parsing; the conversions remain.
            setTipiCodice = null;
        }

        /* Ranghi : può non concludere */
        if (isRanghi && nomeTag.equals("ranghi")) {
            isRanghi = false;
        }
        if (datiRango != null && nomeTag.equals("rango")) {
            // A rank is resolved only when it had an id; either way the builder is cleared below.
            if (datiRango.idRango != 0) {
                IDatiRango rangoScelto = null;
                for (IDatiRango ranghEsistente : interfacciaOrario.getAnagrafiche().getRanghi().getElenco()) {
                    // An existing rank qualifies on the same UUID or on a default description
                    // equal to the backup's mandatory name. The loop keeps the last one that
                    // qualifies. Objects.equals treats two null UUIDs as equal.
                    if (!Objects.equals(ranghEsistente.getUUID(), datiRango.uuid) && !Objects.equals(ranghEsistente.getDescrizioneDefault(), datiRango.mappaDescrizioni.get(tipoCodiceObbligatorio))) {
                        continue;
                    }
                    rangoScelto = ranghEsistente;
                }
                // With no match, the rank is created under the mandatory name, gets the backup
                // UUID, and receives every backup name.
                if (rangoScelto == null) {
                    rangoScelto = interfacciaOrario.getAnagrafiche().getRanghi().crea(tipoCodiceObbligatorio, datiRango.mappaDescrizioni.get(tipoCodiceObbligatorio));
                    rangoScelto.setUUID(datiRango.uuid);
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiRango.mappaDescrizioni.entrySet()) {
                        rangoScelto.setDescrizione(entry.getKey(), entry.getValue());
                    }
                }
                // Compositions and composition changes read this conversion.
                conversioneRanghi.put(datiRango.idRango, rangoScelto);
            }
            datiRango = null;
        }

        /* Sistemi di trazione : può non concludere */
        if (isRanghi && nomeTag.equals("sistemiTrazione")) {
            isRanghi = false;
        }
        if (datiSistemaTrazione != null && nomeTag.equals("sistemaTrazione")) {
            if (datiSistemaTrazione.idSistemaTrazione != 0) {
                IDatiSistemaTrazione sistemaScelto = null;
                for (IDatiSistemaTrazione trazioneEsistente : interfacciaOrario.getAnagrafiche().getSistemiTrazione().getAll()) {
                    // Traction systems use the same rule as ranks: same UUID or the same default
                    // name qualifies, and the last one that qualifies is kept.
                    if (!Objects.equals(trazioneEsistente.getUUID(), datiSistemaTrazione.uuid) && !Objects.equals(trazioneEsistente.getDescrizioneDefault(), datiSistemaTrazione.mappaDescrizioni.get(tipoCodiceObbligatorio))) {
                        continue;
                    }
                    sistemaScelto = trazioneEsistente;
                }
                // With no match, the system is created with the mandatory name, the UUID and all
                // the names.
                if (sistemaScelto == null) {
                    sistemaScelto = interfacciaOrario.getAnagrafiche().getSistemiTrazione().create(tipoCodiceObbligatorio, datiSistemaTrazione.mappaDescrizioni.get(tipoCodiceObbligatorio));
                    sistemaScelto.setUUID(datiSistemaTrazione.uuid);
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiSistemaTrazione.mappaDescrizioni.entrySet()) {
                        sistemaScelto.setDescrizione(entry.getKey(), entry.getValue());
                    }
                }
            }
            datiSistemaTrazione = null;
        }

        /* Gestori : può non concludere */
        if (datiGestori != null && nomeTag.equals("gestori")) {
            // Closing gestori stops gestore and nomi parsing in that section.
            datiGestori = null;
        }
        if (datiGestore != null && nomeTag.equals("gestore")) {
            if (datiGestore.idGestore != 0) {
                DescrizioneColorata gestoreScelto = null;

                // Only names under mandatory code types are searched, and the first one that finds
                // a manager decides.
                for (Map.Entry<IDatiTipoCodice, String> entry : datiGestore.mappaDescrizioni.entrySet()) {
                    if (entry.getKey().isObbligatorio() && gestoreScelto == null) {
                        gestoreScelto = interfacciaOrario.getAnagrafiche().getGestori().cercaPerDescrizione(entry.getKey(), entry.getValue());
                    }
                }
                // With no match, a new manager takes the backup's flags and colour and then every
                // name.
                if (gestoreScelto == null) {
                    gestoreScelto = interfacciaOrario.getAnagrafiche().getGestori().crea(datiGestore.isIM, datiGestore.isTOC, datiGestore.colore);
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiGestore.mappaDescrizioni.entrySet()) {
                        gestoreScelto.setDescrizione(entry.getKey(), entry.getValue());
                    }
                }
                conversioneGestori.put(datiGestore.idGestore, gestoreScelto);
            }
            datiGestore = null;
        }

        /* Tipi di localita' : può non concludere */
        if (tipiDiLocalita != null && nomeTag.equals("tipiLocalita")) {
            tipiDiLocalita = null;
        }
        if (datiTipoDiLocalita != null && nomeTag.equals("tipolocalita")) {
            if (datiTipoDiLocalita.idTipo != 0) {
                IDatiTipoDiLocalita localitaScelta = null;

                for (IDatiTipoDiLocalita localitaEsistente : interfacciaOrario.getAnagrafiche().getTipiDiLocalita().getElenco()) {
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiTipoDiLocalita.mappaDescrizioni.entrySet()) {
                        // The first existing type in list order whose mandatory name equals the
                        // backup's is chosen.
                        if (entry.getKey().isObbligatorio() && localitaScelta == null && entry.getValue().equals(localitaEsistente.getDescrizione(entry.getKey()))) {
                            localitaScelta = localitaEsistente;
                        }
                    }
                }
                if (localitaScelta == null) {
                    // Created with a placeholder name, which the loop below overwrites with the
                    // backup names. An unknown tipo string throws from valueOf.
                    localitaScelta = interfacciaOrario.getAnagrafiche().getTipiDiLocalita().crea(tipoCodiceObbligatorio, "newDTDL");
                    localitaScelta.setFont(datiTipoDiLocalita.carattere);
                    localitaScelta.setTipo(DatiTipoDiLocalita.TipoDiLocalita.valueOf(datiTipoDiLocalita.tipo));
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiTipoDiLocalita.mappaDescrizioni.entrySet()) {
                        localitaScelta.setDescrizione(entry.getKey(), entry.getValue());
                    }
                }
                conversioneTipiDiLocalita.put(datiTipoDiLocalita.idTipo, localitaScelta);
            }
            datiTipoDiLocalita = null;
        }

        /* Station Load Factor : può non concludere */
        if (setDatiStationLoadFactor != null && nomeTag.equals("listaStationLoadFactor")) {
            // Closing the list stops stationLoadFactor parsing.
            setDatiStationLoadFactor = null;
        }

        /* Localita da aggiungere : concludono insieme */
        if (setLocalitaDaAggiungere != null && nomeTag.equals("localita")) {
            // Creates every location that no name matched, once all loc tags of the section have
            // been read.
            for (DatiLocalita localita : setLocalitaDaAggiungere) {
                final int idLoc = localita.idLocalita;
                // The buffered correction is looked up while the location still has its XML id,
                // which its hash depends on.
                DatiCorrezioneCircolatoLocalita corr = mapCorrezioniCircolatoLoc.get(localita);
                // After this call the code reads the location's current id from the same object,
                // while idLoc keeps the backup id.
                ValidationResult result = interfacciaOrario.getInfrastruttura().aggiungiLocalita(localita);
                // A rejected location ends the import. When its mandatory name already exists, the
                // message names the duplicate; otherwise it is a generic message.
                if (result != ValidationResult.OK) {
                    // check if the problem lies with a mandatory field with same name already present
                    for (IDatiTipoCodice tc : interfacciaOrario.getAnagrafiche().getTipiCodice()) {
                        // For each mandatory code type, the names of all existing locations are
                        // collected in a set and checked for this location's name.
                        if (tc.isObbligatorio() && interfacciaOrario.getInfrastruttura().getLocalita().values().
                                stream().map(l -> l.getDescrizione(tc)).
                                collect(Collectors.toSet()).  // set: faster contains
                                contains(localita.getDescrizione(tc))) {
                            throw new RuntimeException(MessageFormat.format("Import failed: station #{0} has duplicate name {1}"
                                    + " for type name {2}, which is mandatory for the current database", idLoc, localita.
                                    getDescrizione(tc), tc.getDescrizione()));
                        }
                    }
                    throw new RuntimeException(MessageFormat.format("Import failed: unable create station {0} (original id #{1})", localita.getDescrizioneDefault(), idLoc));
                }
                // From here the location is new: its backup id converts to it, and its layout will
                // be created when its datiloc is read.
                conversioneLocalita.put(idLoc, localita);
                localitaNuove.add(localita.idLocalita);
                // The buffered correction is written with the location's current id.
                if (corr != null) {
                    corr.idLocalita = localita.idLocalita;
                    con.aggiungiDatiCorrezioneCircolatoLocalita(corr);
                }
            }
            setLocalitaDaAggiungere = null;
            mapCorrezioniCircolatoLoc = null;
        }

        /* Localita' : concludono insieme */
        if (datiLocalita != null && nomeTag.equals("loc")) {
            // Fills the default load factor per location type the first time a location closes, if
            // no load factor list filled the map already.
            consolidaConversioneStationLoadFactor();
            Integer idLocalitaCoincidente = null;
            // In infrastrutturaBase mode a location needs a manager and a type. Locations without
            // them are neither matched nor created.
            if (infrastrutturaBase) {
                if (datiLocalita.idGestore != 0 && datiLocalita.getTipo() != null) {
                    // A location without its own load factor gets the one mapped to its type's
                    // current id.
                    if (datiLocalita.getStationLoadFactor() == null) {
                        IDatiStationLoadFactor defaultStationLoadFactor = conversioneStationLoadFactor.get(datiLocalita.getTipo().getID());
                        datiLocalita.setStationLoadFactor(defaultStationLoadFactor);
                    }
                    boolean trovato = false;
                    String descrizioneOrigine = datiLocalita.getDescrizione(tipoCodiceObbligatorio);
                    for (DatiLocalita localita : interfacciaOrario.getInfrastruttura().getLocalita().values()) {
                        String descrizioneDestinazione = localita.getDescrizione(tipoCodiceObbligatorio);
                        // The first existing location with the same mandatory name is reused; the
                        // trovato flag stops later matches from replacing it.
                        if (!trovato && descrizioneDestinazione.equals(descrizioneOrigine)) {
                            conversioneLocalita.put(datiLocalita.idLocalita, localita);
                            trovato = true;
                        }
                    }
                    if (!trovato) {
                        // Unmatched locations are created together when the localita container
                        // closes.
                        setLocalitaDaAggiungere.add(datiLocalita);
                    }
                }
            } else {
                // Without infrastrutturaBase, locations are only looked up by mandatory name in
                // the code index. Exceptions are swallowed, so a location that cannot be resolved
                // is simply not imported.
                try {
                    String descrizioneOrigine = datiLocalita.getDescrizione(tipoCodiceObbligatorio);
                    idLocalitaCoincidente = interfacciaOrario.getInfrastruttura().getIdLocalitaPerCodice(tipoCodiceObbligatorio.getID()).get(descrizioneOrigine);
                    DatiLocalita locOrigin = interfacciaOrario.getInfrastruttura().getLocalita().get(idLocalitaCoincidente);
                    conversioneLocalita.put(datiLocalita.idLocalita, locOrigin);
                } catch (Exception ex) {
                    // localita' non trovata: ignorata
                }
            }
            // Corrections of locations found in the code index are written now with that id. All
            // others are buffered, and only those of locations created at the localita end tag are
            // written there.
            if (datiCorrezioneCircolatoLocalita != null) {
                if (idLocalitaCoincidente == null) {
                    mapCorrezioniCircolatoLoc.put(datiLocalita, datiCorrezioneCircolatoLocalita);
                } else {
                    datiCorrezioneCircolatoLocalita.idLocalita = idLocalitaCoincidente;
                    con.aggiungiDatiCorrezioneCircolatoLocalita(datiCorrezioneCircolatoLocalita);
                }
            }
            datiCorrezioneCircolatoLocalita = null;
            datiLocalita = null;
        }

        /* Tipi di arco : possono non concludere */
        if (tipiDiArco != null && nomeTag.equals("tipiArco")) {
            // Closing tipiArco stops tipoarco parsing.
            tipiDiArco = null;
        }
        if (datiTipoDiArco != null && nomeTag.equals("tipoarco")) {
            if (datiTipoDiArco.idTipo != 0) {
                IDatiTipoDiArco arcoScelto = null;

                for (IDatiTipoDiArco arcoEsistente : interfacciaOrario.getAnagrafiche().getTipiDiArco().getElenco()) {
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiTipoDiArco.mappaDescrizioni.entrySet()) {
                        // The first existing arc type in list order whose mandatory name equals
                        // the backup's is chosen.
                        if (entry.getKey().isObbligatorio() && arcoScelto == null && entry.getValue().equals(arcoEsistente.getDescrizione(entry.getKey()))) {
                            arcoScelto = arcoEsistente;
                        }
                    }
                }
                if (arcoScelto == null) {
                    // Created with a placeholder name, then given the backup colour, kind and
                    // names.
                    arcoScelto = interfacciaOrario.getAnagrafiche().getTipiDiArco().crea(tipoCodiceObbligatorio, "newDTDA");
                    arcoScelto.setColore(datiTipoDiArco.colore);
                    arcoScelto.setTipo(datiTipoDiArco.tipo);
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiTipoDiArco.mappaDescrizioni.entrySet()) {
                        arcoScelto.setDescrizione(entry.getKey(), entry.getValue());
                    }
                }
                conversioneTipiDiArco.put(datiTipoDiArco.idTipo, arcoScelto);
            }
            datiTipoDiArco = null;
        }

        /* Archi da aggiungere : concludono insieme */
        if (setArchiDaAggiungere != null && nomeTag.equals("archi")) {
            // Adds every arc that no name matched. Each one is converted only if the add returns
            // OK.
            for (DatiArco arco : setArchiDaAggiungere) {
                final int id = arco.idArco;
                switch (interfacciaOrario.getInfrastruttura().aggiungiArco(arco)) {
                    case OK:
                        // aggiungiArco leaves the arc with its current id, and that id is what
                        // gets recorded. The backup id was saved in id before the call for that
                        // reason.
                        conversioneArchi.put(id, arco.idArco);
                        break;

                    // A duplicate mandatory name prints the arc's mandatory names; the arc is not
                    // converted.
                    case NOME_OBBLIGATORIO_DUPLICATO:
                        System.out.print("ERROR: could not add edge with id=" + id + ", it's already present in DB with these type names: ");
                        interfacciaOrario.getAnagrafiche().getTipiCodice().stream().
                                filter(tc -> tc.isObbligatorio()).
                                forEach(tc -> System.out.print(tc.getDescrizione()
                                + "=\"" + arco.getDescrizione(tc) + "\""));
                        System.out.println("");
                        break;

                    // A missing mandatory name prints every name, marking mandatory types with *.
                    case NOME_OBBLIGATORIO_VUOTO:
                        System.out.print("ERROR: mandatory field missing for edge: ");
                        interfacciaOrario.getAnagrafiche().getTipiCodice().stream().
                                forEach(tc -> System.out.print(tc.getDescrizione() + (tc.isObbligatorio() ? "*" : "")
                                        + "=\"" + arco.getDescrizione(tc) + "\""));
                        System.out.println("");
                        break;

                    default:
                        System.out.print("ERROR: generic error while adding edge: ");
                        interfacciaOrario.getAnagrafiche().getTipiCodice().stream().
                                forEach(tc -> System.out.print(tc.getDescrizione() + (tc.isObbligatorio() ? "*" : "")
                                        + "=\"" + arco.getDescrizione(tc) + "\""));
                        System.out.println("");
                }
            }
            // Arcs that carry a line are recorded by the id they have after the add, whatever its
            // outcome.
            for (DatiArco arco : setArchiDaAggiungere) {
                if (arco.idLinea != null) {
                    archiUsatiDaLinee.add(arco.idArco);
                }
            }
            setArchiDaAggiungere = null;
        }

        /* Arco : concludono insieme */
        if (datiArco != null && nomeTag.equals("arco")) {
            // In infrastrutturaBase mode an arc needs a type and both end locations; otherwise it
            // is dropped.
            if (infrastrutturaBase) {
                if (datiArco.getTipo() != null && datiArco.idLocalitaProvenienza != 0 && datiArco.idLocalitaDestinazione != 0) {
                    // A missing mandatory name gets a placeholder built from the backup id: arc 57
                    // becomes "(57)".
                    if (datiArco.getDescrizione(tipoCodiceObbligatorio) == null) {
                        System.out.println("Creato nome obbligatorio arco mancante. Problemi nel database di origine?");
                        datiArco.setDescrizione(this.tipoCodiceObbligatorio, "(" + datiArco.idArco + ")");
                    }
                    boolean trovato = false;
                    String descrizioneOrigine = datiArco.getDescrizione(tipoCodiceObbligatorio);
                    for (DatiArco arcoEsistente : interfacciaOrario.getInfrastruttura().getArchi().values()) {
                        String descrizioneDestinazione = arcoEsistente.getDescrizione(tipoCodiceObbligatorio);
                        // The first existing arc with the same mandatory name is reused; only arcs
                        // with no match are queued for creation.
                        if (!trovato && descrizioneDestinazione.equals(descrizioneOrigine)) {
                            conversioneArchi.put(datiArco.idArco, arcoEsistente.idArco);
                            trovato = true;
                        }
                    }
                    if (!trovato) {
                        setArchiDaAggiungere.add(datiArco);
                    }
                }
            } else {
                // Without infrastrutturaBase, arcs are only matched by mandatory name, and
                // failures are swallowed.
                try {
                    String descrizioneOrigine = datiArco.getDescrizione(tipoCodiceObbligatorio);
                    boolean trovato = false;
                    for (DatiArco arcoEsistente : interfacciaOrario.getInfrastruttura().getArchi().values()) {
                        String descrizioneDestinazione = arcoEsistente.getDescrizione(tipoCodiceObbligatorio);
                        if (!trovato && descrizioneDestinazione.equals(descrizioneOrigine)) {
                            conversioneArchi.put(datiArco.idArco, arcoEsistente.idArco);
                            trovato = true;
                        }
                    }
                } catch (Exception ex) {
                    // arco non convertibile: ignorato
                }
            }
            datiArco = null;
        }

        /* Linee : può non concludere */
        if (isLinee && nomeTag.equals("linee")) {
            isLinee = false;
        }

        /* Linea con progressive : concludono insieme (e controllata per infrastrutturaBase) */
        if (datiLinea != null && nomeTag.equals("linea") && infrastrutturaBase) {
            // The progressives are written only in infrastrutturaBase mode, which is the only mode
            // that creates lines.
            interfacciaOrario.getInfrastruttura().setProgressiveLinea(datiLinea.getID(), datiProgressiveLinea);
            datiProgressiveLinea = null;
            datiLinea = null;
            datiArchiLinea = null;
        }

        /* Depositi : può non concludere */
        if (isDepositi && nomeTag.equals("depositi")) {
            isDepositi = false;
        }

        /* Capacita' depositi : può non concludere */
        if (nomeTag.equals("capacitaDepositi")) {
            // Cleared on the closing tag without checking the flag first.
            isCapacitaDepositi = false;
        }

        /* Corridoi : può non concludere */
        if (isCorridoi && nomeTag.equals("corridoi")) {
            isCorridoi = false;
        }

        /* Corridoio : concludono insieme */
        if (datiCorridoio != null && nomeTag.equals("corridoio")) {
            // A null result means the corridor could not be created. The message tells an empty
            // name apart from a possible duplicate name.
            IDatiCorridoio corExist = interfacciaOrario.getInfrastruttura().creaCorridoio(datiCorridoio.nomeCorridoio, datiCorridoio.getUUID());
            if (corExist == null) {
                System.out.println("Unable to import corridor: " + datiCorridoio.nomeCorridoio + ", "
                        + (datiCorridoio.nomeCorridoio == null || datiCorridoio.nomeCorridoio.isEmpty()
                        ? "name cannot be empty" : "check for possible duplicate corridor names in original scenario"));
            } else {
                interfacciaOrario.getInfrastruttura().setArchiCorridoio(corExist, datiCorridoio.datiCorridoioArchi);
            }
            datiCorridoio = null;
        }

        /* Layout stazione : può non concludere */
        if (isLayoutStazione && nomeTag.equals("layoutstazione")) {
            isLayoutStazione = false;
        }

        /* Layout stazioni esistente : può non concludere */
        if (layoutStazioneEsistente != null && nomeTag.equals("datiloc")) {
            // Closing datiloc of an existing station ends its track-name matching.
            layoutStazioneEsistente = null;
        }

        /* Stazioni con layout : concludono insieme */
        if (layoutStazioneLoc != null && nomeTag.equals("datiloc")) {

            // creo marciapiedi e binari rimappando gli ID
            int posizioneLista = 0;
            // Tracks and platforms are created in ascending posizione, tracks before platforms at
            // equal posizione. Example: tracks at 0 and 2 and a platform at 1 give track,
            // platform, track.
            int creati = 0;
            // The loop ends only after every track and platform has been created, so it relies on
            // every posizione being 0 or more.
            while (creati < binariStazione.size() + marciapiediStazione.size()) {
                for (DatiBinario binario : binariStazione) {
                    if (binario.posizione == posizioneLista) {
                        final int idOriginale = binario.idBinario;
                        // The returned track carries the current id, which is mapped from the
                        // backup id.
                        binario = interfacciaOrario.getInfrastruttura().aggiungiBinario(binario, false);
                        conversioneBinari.put(idOriginale, binario.idBinario);
                        creati++;
                    }
                }
                for (DatiMarciapiede marciapiede : marciapiediStazione) {
                    if (marciapiede.posizione == posizioneLista) {
                        final int idOriginale = marciapiede.idMarciapiede;
                        // The new platform id is read back from the object passed in.
                        interfacciaOrario.getInfrastruttura().aggiungiMarciapiede(marciapiede, true);
                        conversioneMarciapiedi.put(idOriginale, marciapiede.idMarciapiede);
                        creati++;
                    }
                }
                posizioneLista++;
            }
            binariStazione = null;
            marciapiediStazione = null;

            // correzioni del circolato dei binari, ora che i binari hanno il loro id
            for (DatiCorrezioneCircolatoBinario correzione : correzioniCircolatoBinari) {
                // Tracks now exist, so the backup track id of each correction can be converted
                // before it is written.
                correzione.idBinario = conversioneBinari.get(correzione.idBinario);
                con.aggiungiDatiCorrezioneCircolatoBinario(correzione);
            }
            correzioniCircolatoBinari = null;

            // Se ci sono archi provenienti da una parte del bivio riferiti a un archo di ingresso al nodo,
            // questi vengono spostati a sud
            LinkedHashSet<Integer> archiBivioSuSud = new LinkedHashSet<>();
            // Both arcs of every bivio itinerary start out as candidates for the south side of the
            // yard.
            for (DatiItinerarioDrittaBivio id : itinerariBivio) {
                archiBivioSuSud.add(id.idArcoIngresso);
                archiBivioSuSud.add(id.idArcoUscita);
            }

            // Prima elaborazione dei piazzali
            int ultimaPosizionePiazzaleSUD = -1;
            // An arc already placed on a yard side (lato other than X) stays where it is, so it is
            // removed from the candidates.
            for (DatiArcoLocalita dal : setDatiArcoLocalita) {
                if (dal.lato == DatiArcoLocalita.LatoStazione.S) {
                    // calcolo il numero di archi in piazzale
                    ultimaPosizionePiazzaleSUD = Math.max(ultimaPosizionePiazzaleSUD, dal.posizione);
                }
                // Se e' un arco di piazzale lo rimuovo da quelli da aggiungere a SUD
                if (dal.lato != DatiArcoLocalita.LatoStazione.X) {
                    archiBivioSuSud.remove(dal.idArco);
                }
            }

            // modifico le posizioni degli archi di bivio riferiti a nord e ora riferiti a sud e aggiungo
            // gli altri archi di bivio
            int posizioneUltimoBivio = -1;
            // Candidate arcs on side X move to S, after the last south position. Example: south
            // positions 0 to 2 and an X arc at 1 give a new position of 4.
            for (DatiArcoLocalita dal : setDatiArcoLocalita) {
                if (dal.lato == DatiArcoLocalita.LatoStazione.X && archiBivioSuSud.contains(dal.idArco)) {
                    dal.lato = DatiArcoLocalita.LatoStazione.S;
                    dal.posizione = dal.posizione + ultimaPosizionePiazzaleSUD + 1; // 1 è l'incremento per aggiungere i bivii a SUD nel piazzale
                    posizioneUltimoBivio = Math.max(posizioneUltimoBivio, dal.posizione);
                    archiBivioSuSud.remove(dal.idArco);
                }
            }
            // Candidates with no row at all are appended after the last moved arc. When none was
            // moved, posizioneUltimoBivio is still -1, and the first one gets 0.
            for (Integer idArcoBivio : archiBivioSuSud) {
                @SuppressWarnings("LocalVariableHidesMemberVariable")
                DatiArcoLocalita datiArcoLocalita = new DatiArcoLocalita();
                datiArcoLocalita.idArco = idArcoBivio;
                datiArcoLocalita.lato = DatiArcoLocalita.LatoStazione.S;
                datiArcoLocalita.posizione = posizioneUltimoBivio + 1;
                datiArcoLocalita.idLocalita = layoutStazioneLoc.idLocalita;
                setDatiArcoLocalita.add(datiArcoLocalita);
                posizioneUltimoBivio += 1;
            }
            interfacciaOrario.getInfrastruttura().setArchiLocalita(layoutStazioneLoc.idLocalita, setDatiArcoLocalita);
            setDatiArcoLocalita = null;

            // creo itinerari
            // correggo ID binari stazione
            for (DatiItinerarioDrittaStazione itinerarioDrittaStazione : itinerariStazione) {
                // Station itineraries get their track converted now and are added one arc at a
                // time.
                itinerarioDrittaStazione.idBinarioStazione = conversioneBinari.get(itinerarioDrittaStazione.idBinarioStazione);
                interfacciaOrario.getInfrastruttura().aggiungiItinerarioStazione(layoutStazioneLoc.idLocalita, Collections.singleton(itinerarioDrittaStazione.idArco), itinerarioDrittaStazione.idBinarioStazione);
            }

            // creo itinerari di bivio
            for (DatiItinerarioDrittaBivio itinerarioDrittaBivio : itinerariBivio) {
                // Each bivio itinerary is added with one ingress arc and one exit arc.
                interfacciaOrario.getInfrastruttura().aggiungiItinerarioBivio(layoutStazioneLoc.idLocalita, Collections.singleton(itinerarioDrittaBivio.idArcoIngresso), Collections.singleton(itinerarioDrittaBivio.idArcoUscita));
            }

            PlatformLookup lookup = interfacciaOrario.getInfrastruttura().getPlatformLookup(layoutStazioneLoc.idLocalita);

            // creo matrice
            int creatiInRegistro = 0;
            // Passage rows are inserted by ascending sequence starting at 1, so every sequence has
            // to be 1 or more for the loop to reach its count. Example: sequences 1, 1 and 2
            // insert two rows in the first pass and one in the second.
            int posizioneInRegistro = 1;
            while (creatiInRegistro < listaMatriceStazione.size()) {
                for (PassageRecord passageKey : listaMatriceStazione) {
                    if (passageKey.sequence == posizioneInRegistro) {
                        // The time field holds the track id, converted now that tracks exist.
                        passageKey.time = conversioneBinari.get(passageKey.time);
                        lookup.aggiungi(passageKey.origin, passageKey.destination, passageKey.type, passageKey.sequence, passageKey.time);
                        creatiInRegistro++;
                    }
                }
                posizioneInRegistro++;
            }
            itinerariStazione = null;
            itinerariBivio = null;
            listaMatriceStazione = null;
            layoutStazioneLoc = null;
            layoutStazioneEsistente = null;

        }

        /* Dati binari : concludono insieme */
        if (datiBinario != null && nomeTag.equals("datibinario")) {
            // A finished track joins the station's set, to be created at the datiloc end tag.
            binariStazione.add(datiBinario);
            datiBinario = null;
        }

        /* Id binario esistente : concludono insieme */
        if (idBinarioEsistente != null && nomeTag.equals("datibinario")) {
            // The existing track's name matching is finished.
            idBinarioEsistente = null;
        }

        /* Set di simulazione : può non concludere */
        if (isSetSim && nomeTag.equals("setssim")) {
            isSetSim = false;
        }

        /* Set di simulaizone : concludono insieme */
        if (idAreaSimulazione != null && nomeTag.equals("setsim")) {
            // Closing setsim stops collecting its polygon and locations; the buffered data stays
            // for terminaSalvataggio.
            idAreaSimulazione = null;
            poligonoAreaSim = null;
        }

        /* Zone di simulazine : può non concludere */
        if (isZoneSim && nomeTag.equals("zonesim")) {
            isZoneSim = false;
        }

        /* File di simulazione : concludono insieme */
        if (idFileSimulazione != null && nomeTag.equals("zonasim")) {
            // The same for a zone.
            idFileSimulazione = null;
            poligonoFileSim = null;
        }

        /* Rotabili : può non concludere */
        if (isRotabili && nomeTag.equals("rotabili")) {
            isRotabili = false;
        }

        /* Tipi di carico : può non concludere */
        if (isTipiDiCarico && nomeTag.equals("tipiDiCarico")) {
            isTipiDiCarico = false;
        }

        /* Parti di composizione : può non concludere */
        if (isPartiComposizione && nomeTag.equals("partiDiComposizione")) {
            isPartiComposizione = false;
        }

        /* Parti di composizione : concludono insieme */
        if (isPartiComposizione && nomeTag.equals("parteDiComposizione") && datiParteComposizione != null) {
            // Resolves a structured part. An existing part qualifies when any mandatory name
            // equals the backup's, with null matching null; the break leaves only the inner loop,
            // so the last qualifying part wins.
            IDatiParteComposizione composizioneScelta = null;
            for (IDatiParteComposizione compEsistente : interfacciaOrario.getAnagrafiche().getPartiComposizione().getElenco()) {
                for (IDatiTipoCodice tc : interfacciaOrario.getAnagrafiche().getTipiCodice()) {
                    if (tc.isObbligatorio()) {
                        if (Objects.equals(datiParteComposizione.mappaDescrizioni.get(tc), compEsistente.getDescrizione(tc))) { // match
                            composizioneScelta = compEsistente;
                            break;
                        }
                    }
                }
            }
            if (composizioneScelta == null) {
                // With no match the part is created from the backup names. A null result ends the
                // import.
                composizioneScelta = interfacciaOrario.getAnagrafiche().getPartiComposizione().crea(datiParteComposizione.mappaDescrizioni);
            }
            if (composizioneScelta == null) {
                throw new RuntimeException("Exception importing trainset parts"); // creazione non riuscita
            } else {
                // The backup vehicle category is applied to the chosen part, whether it is reused
                // or new.
                composizioneScelta.setVehicleCategory(datiParteComposizione.vehicleCategory);
            }
            conversionePartiComposizione.put(datiParteComposizione.id, composizioneScelta);
            datiParteComposizione = null;
        }

        /* Composizioni: concludono insieme */
        if (datiComposizione != null && nomeTag.equals("composizione")) {
            // A composition is resolved only when it had an id.
            if (datiComposizione.idComposizione != 0) {
                IDatiComposizione compScelta = null;
                for (IDatiComposizione compEsistente : interfacciaOrario.getAnagrafiche().getComposizioni().getElenco()) {
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiComposizione.mappaDescrizioni.entrySet()) {
                        // The first existing composition whose mandatory name equals the backup's
                        // is reused as it is; the backup's attributes and parts are not applied to
                        // it.
                        if (entry.getKey().isObbligatorio() && compScelta == null && entry.getValue().equals(compEsistente.getDescrizione(entry.getKey()))) {
                            compScelta = compEsistente;
                        }
                    }
                }
                if (compScelta == null) {
                    // Created with a placeholder name, then given every backup attribute and name.
                    compScelta = interfacciaOrario.getAnagrafiche().getComposizioni().crea(tipoCodiceObbligatorio, "newDC");
                    compScelta.setGestore(datiComposizione.gestore);
                    compScelta.setLunghezza(datiComposizione.lunghezza);
                    compScelta.setPesoFrenatoPercentuale(datiComposizione.bwp);
                    compScelta.setTara(datiComposizione.tara);
                    compScelta.setPesoLordo(datiComposizione.pesoLordo);
                    compScelta.setPesoRimorchiato(datiComposizione.pesoRimorchiato);
                    compScelta.setRango(datiComposizione.rango);
                    compScelta.setTempoMinimoDiInversione(datiComposizione.tempoMinimoDiInversione);
                    compScelta.setUUID(datiComposizione.uuid);
                    compScelta.setVelocitaMassima(datiComposizione.velocitaMassima);
                    compScelta.setPostiASedere(datiComposizione.postiASedere);
                    compScelta.setPostiInPiedi(datiComposizione.postiInPiedi);
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiComposizione.mappaDescrizioni.entrySet()) {
                        compScelta.setDescrizione(entry.getKey(), entry.getValue());
                    }
                    // Parts are set by index from 0, in the order their parteComposizione rows
                    // appeared.
                    int posizioneParte = 0;
                    for (IDatiParteComposizione parteComposizione : datiComposizione.partiComposizione) {
                        compScelta.setParteComposizione(posizioneParte++, parteComposizione);
                    }
                }
                conversioneComposizione.put(datiComposizione.idComposizione, compScelta);
            }
            datiComposizione = null;
        }

        /* Periodicita del servizio : può non concludere */
        if (datiPeriodicitaServizio != null && nomeTag.equals("datoperiodicitaservizio")) {
            // Closing the service re-enables neither its special rows nor its code rows; later
            // rows need a new service.
            datiPeriodicitaServizio = null;
        }

        /* Collezioni : può non concludere */
        if (isCollezioni && nomeTag.equals("collezioni")) {
            isCollezioni = false;
        }

        /* Gruppi collezioni : può non concludere */
        if (isGruppiCollezioni && nomeTag.equals("gruppiCollezioni")) {
            isGruppiCollezioni = false;
        }

        /* Classifica dei treni : può non concludere */
        if (nomeTag.equals("categorietreni")) {
            // Closing categorietreni stops categoriatreni parsing.
            setClassificaTreni = null;
        }

        /* Categoria treno : concludono insieme */
        if (datiCategoriaTreno != null && nomeTag.equals("categoriatreni")) {
            if (datiCategoriaTreno.idCategoriaTreno != 0) {
                IDatiCategoriaTreno categoriaScelta = null;

                // The first existing category whose mandatory name equals the backup's is chosen.
                for (IDatiCategoriaTreno treno : interfacciaOrario.getAnagrafiche().getCategorieTreno().getElenco()) {
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiCategoriaTreno.mappaDescrizioni.entrySet()) {
                        if (entry.getKey().isObbligatorio() && categoriaScelta == null && entry.getValue().equals(treno.getDescrizione(entry.getKey()))) {
                            categoriaScelta = treno;
                        }
                    }
                }
                if (categoriaScelta == null) {
                    // Created with a placeholder name, then given colour, freight and empty flags
                    // and the backup names.
                    categoriaScelta = interfacciaOrario.getAnagrafiche().getCategorieTreno().crea(tipoCodiceObbligatorio, "newCT");
                    categoriaScelta.setColore(datiCategoriaTreno.colore);
                    categoriaScelta.setMerci(datiCategoriaTreno.isMerci);
                    categoriaScelta.setVuoto(datiCategoriaTreno.isVuoto);
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiCategoriaTreno.mappaDescrizioni.entrySet()) {
                        categoriaScelta.setDescrizione(entry.getKey(), entry.getValue());
                    }
                }
                conversioneCategoriaTreno.put(datiCategoriaTreno.idCategoriaTreno, categoriaScelta);
            }
            // disconnetto
            datiCategoriaTreno = null;
        }

        /* Ore di punta : può non concludere */
        if (nomeTag.equals("oreDiPunta")) {
            isOreDiPunta = false;
        }

        /* Tipi di allungamento : può non concludere */
        if (nomeTag.equals("tipiallungamento")) {
            isTipiAllungamento = false;
        }

        /* Tipo di allungamento : concludono insieme */
        if (datiTipoAllungamento != null && nomeTag.equals("tipoallungamento")) {
            // The backup id is read before the write. Only an id above 0 is recorded.
            final int id = datiTipoAllungamento.idTipoAllungamento;
            final int idTipoAllungamento = con.aggiungiTipoAllungamento(datiTipoAllungamento);
            if (idTipoAllungamento > 0) {
                conversioneTipiAllungamento.put(id, idTipoAllungamento);
            }
            datiTipoAllungamento = null;
        }

        /* Tempi di stazionamento minimi : può non concludere */
        if (nomeTag.equals("TDSMinimi")) {
            isTDSMinimi = false;
        }

        /* Modelli di manovra : può non concludere */
        if (nomeTag.equals("ModelliManovra")) {
            isModelliManovra = false;
        }

        /* Famiglie di numeri di treno : può non concludere */
        try {
            // The trains part shares one catch: a parameter or family error prints its trace and
            // ends this call.
            if (isFamiglie && nomeTag.equals("famiglie")) {
                isFamiglie = false;
            }

            /* Famiglie di numeri di treno : concludono insieme */
            if (idFamigliaTreni != null && nomeTag.equals("famiglia")) {
                // A family needs at least two stops. Path, periodicity, composition changes and
                // symmetry progressives are then written, in that order.
                if (percorsoFamiglia != null && percorsoFamiglia.size() > 1) {

                    interfacciaOrario.getFamiglie().setPercorsoFamiglia(idFamigliaTreni, percorsoFamiglia);
                    interfacciaOrario.getFamiglie().aggiungiPeriodicita(listaDatiPeriodicitaFamiglia);

                    interfacciaOrario.getFamiglie().setCambiComposizione(idFamigliaTreni, cambiComposizioneFamiglia);

                    for (Integer progressivo : progressiveSimmetriaFamiglia) {
                        interfacciaOrario.getFamiglie().aggiungiProgressivaSimmetria(idFamigliaTreni, progressivo);
                    }
                } else {
                    // con meno di due fermate la famiglia non viene creata ma cancellata
                    HashSet<Integer> famiglieDaCancellare = new HashSet<>();
                    // A family with a shorter path is deleted. Its backup id stays in
                    // conversioneFamiglie and points to the deleted id.
                    famiglieDaCancellare.add(idFamigliaTreni);
                    interfacciaOrario.getFamiglie().eliminaFamiglie(famiglieDaCancellare);
                }

                idFamigliaTreni = null;
                percorsoFamiglia = null;
                listaDatiPeriodicitaFamiglia = null;
                cambiComposizioneFamiglia = null;
            }

            /* Allungamenti Percorso : possono non concludere */
            if (datiAllungamentoPercorso != null && idFamigliaTreni != null && nomeTag.equals("allungamentiPercorso")) {
                datiAllungamentoPercorso = null;
            }

            /* Vincoli di famiglie : possono non concludere */
            if (nomeTag.equals("vincoliFamiglie") && vincoliFamiglie != null) {
                vincoliFamiglie = null;
            }

            /* Treni : può non concludere */
            if (isTreni && nomeTag.equals("treni")) {
                isTreni = false;
                // Symmetric shifts are applied once every train of the families exists. A failing
                // family is printed and skipped.
                for (Map.Entry<Integer, Integer> entry : shiftSimmetricoFamiglie.entrySet()) {
                    try {
                        interfacciaOrario.getFamiglie().setShiftSimmetrico(entry.getKey(), entry.getValue());
                    } catch (ErroreTrenoNonValido ex) {
                        /* Shift simmetrico non effettuato */
                        ex.printStackTrace();
                    }
                }
                shiftSimmetricoFamiglie = null;
            }

            /* Dati treno : concludono insieme */
            if (idTreno != null && nomeTag.equals("datitreno")) {
                // A single train with at least two stops gets its path, its numbers and its
                // periodicity. Otherwise it is deleted, and its composition changes are discarded.
                if (idTreno.isTrenoSingolo()) {
                    if (percorsoTreno != null && percorsoTreno.size() > 1) {
                        interfacciaOrario.getTreni().setPercorso(idTreno, percorsoTreno);
                        for (DatiCambioNumero dcn : cambiNumeroTreno) {
                            String numero = dcn.numero;
                            // A number already used by another train is suffixed: "2041" becomes
                            // "2041#1", then "2041#2", until it is free. A number already held by
                            // this same train is kept.
                            for (int i = 1; interfacciaOrario.getTreni().cercaPerNumero(dcn.numero) != null && !interfacciaOrario.getTreni().cercaPerNumero(dcn.numero).equals(idTreno); i++) {
                                dcn.numero = numero + '#' + i;
                            }
                            // The final number is sanitized before it is added.
                            dcn.numero = interfacciaOrario.getFormatoNumeri().sanitize(dcn.numero);
                                interfacciaOrario.getTreni().aggiungiCambioNumero(idTreno, dcn.daPassaggio, dcn.numero);
                        }
                        interfacciaOrario.getTreni().impostaPeriodicita(idTreno, (List) cambiPeriodicitaTreno);
                    } else {
                        interfacciaOrario.getTreni().eliminaTreno(idTreno);
                        cambiComposizioneTreno = null;
                    }
                    cambiPeriodicitaTreno = null;
                    cambiNumeroTreno = null;
                    percorsoTreno = null;
                }

                // inserisco le composizioni differenti
                if (cambiComposizioneTreno != null) {
                    for (IDatiCambioComposizioneTreno cambio : cambiComposizioneTreno) {
                        // Each change sets composition, rank and the numeric values from its
                        // daPassaggio, for single and family trains alike.
                        interfacciaOrario.getTreni().setComposizione(idTreno, cambio.getComposizione(), cambio.getDaPassaggio());
                        interfacciaOrario.getTreni().setRango(idTreno, cambio.getRango(), cambio.getDaPassaggio());
                        interfacciaOrario.getTreni().setPesoTrailer(idTreno, cambio.getPesoTrailer(), cambio.getDaPassaggio());
                        interfacciaOrario.getTreni().setLunghezzaTrailer(idTreno, cambio.getLunghezzaTrailer(), cambio.getDaPassaggio());
                        interfacciaOrario.getTreni().setPesoTotale(idTreno, cambio.getPesoTotale(), cambio.getDaPassaggio());
                        interfacciaOrario.getTreni().setLunghezzaTotale(idTreno, cambio.getLunghezzaTotale(), cambio.getDaPassaggio());
                        interfacciaOrario.getTreni().setVelocitaMassima(idTreno, cambio.getVelocitaMassima(), cambio.getDaPassaggio());
                    }
                    cambiComposizioneTreno = null;
                }
                idTreno = null;
            }

            /* Allungamenti Percorso : possono non concludere */
            if (datiAllungamentoPercorso != null && idTreno != null && nomeTag.equals("allungamentiPercorso")) {
                datiAllungamentoPercorso = null;
            }

            if (datiTrenoCorrispondente != null && nomeTag.equals("trenocorrispondente")) {

                // connection error management
                try {
                    // Saves the connection. Failures print the trains involved and the message,
                    // and the connection is skipped.
                    interfacciaOrario.getCorrispondenze().aggiornaCorrispondenza(datiTrenoCorrispondente, false);
                } catch (IllegalArgumentException | TrenoCorrispondenzaException ex) {
                    StringBuilder sb = new StringBuilder("Errore connection tra ");

                    // record all trains involved
                    for (TrenoPassaggioCorrispondenza tpc : datiTrenoCorrispondente.idTreniInArrivo) {
                        sb.append(interfacciaOrario.getTreni().getNumeroTreno(tpc.getIDTreno())).append(", ");
                    }

                    for (TrenoPassaggioCorrispondenza tpc : datiTrenoCorrispondente.idTreniInPartenza) {
                        sb.append(interfacciaOrario.getTreni().getNumeroTreno(tpc.getIDTreno())).append(", ");
                    }
                    sb.append(ex.getMessage());
                    System.out.println(sb.toString());
                    // Stack traces are printed except for the three messages for unknown tracks
                    // and for conditions inside the connection.
                    if (!Objects.equals(ex.getMessage(), "Binario non noto")
                            && !ex.getMessage().startsWith("Trains within connection")
                            && !ex.getMessage().startsWith("Unable to determine track")) {
                        ex.printStackTrace();
                    }
                    /* Errore in importazione della corrispondenza tra treni */
                }
                datiTrenoCorrispondente = null;
            }

            /* Treni corrispondenti : può non concludere */
            if (isTreniCorrispondenti && nomeTag.equals("trenicorrispondenti")) {
                for (DatiManovra manovra : setManovre) {
                    // salvo la manovra solo se la sua corrispondenza e' stata importata
                    Integer idCorrispondendzaNiovo = conversioneCorrispondenze.get(manovra.idCorrispondenza);
                    // A manoeuvre is saved only when its stored id is a key of
                    // conversioneCorrispondenze. The id is then replaced by the value found.
                    if (idCorrispondendzaNiovo != null) {
                        manovra.idCorrispondenza = idCorrispondendzaNiovo;
                        interfacciaOrario.getCorrispondenze().aggiungiManovra(manovra);
                    }
                }
                isTreniCorrispondenti = false;
                setManovre = null;
            }

        } catch (ErroreParametro | ErroreFamigliaNonValida ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Gives each converted location type a load factor with the same default-code name, found or
     * created, keyed by the type's current id. It runs only while the map is empty, so a backup
     * that listed load factors keeps those entries unchanged. The loc end tag calls it first and
     * then reads the default from the map.
     */
    private void consolidaConversioneStationLoadFactor() {
        // The no-argument constructor leaves this map null.
        if (this.conversioneStationLoadFactor == null) this.conversioneStationLoadFactor = new HashMap<>();
        if (!this.conversioneStationLoadFactor.isEmpty()) return;
        // Keys of conversioneTipiDiLocalita are backup ids, but the entries are keyed by
        // td.getID(), the current id.
        for (int k : this.conversioneTipiDiLocalita.keySet()) {
            IDatiTipoDiLocalita td = this.conversioneTipiDiLocalita.get(k);
            // cerca lo station load factor con la stessa descrizione, altrimenti lo crea
            IDatiStationLoadFactor slf = this.interfacciaOrario.getModello().getGestoreStationLoadFactor().findByNomeOrNull(td.getDescrizione(
                    this.interfacciaOrario.getModello().getRegistroTipiCodice().getTipoCodiceDefault()));
            if (slf == null)
                slf = this.interfacciaOrario.getModello().getGestoreStationLoadFactor().create(td.getDescrizione(
                        this.interfacciaOrario.getModello().getRegistroTipiCodice().getTipoCodiceDefault()));
            this.conversioneStationLoadFactor.put(td.getID(), slf);
        }
    }

    /**
     * Reads only the scenario tag and returns a new DatiScenario with its description and
     * epoch-millisecond dates. It returns null for any other tag and changes no field of the
     * importer.
     */
    @Override
    public DatiScenario startElementScenario(String qName, Attributes attr) {
        DatiScenario sc = null;
        if (qName.equals("scenario")) {
            String descrizione = null;
            Date dInizio = null;
            Date dFine = null;

            for (int i = 0; i < attr.getLength(); i++) {
                if (attr.getQName(i).equals("descrizione"))
                    descrizione = attr.getValue(i);
                if (attr.getQName(i).equals("datainizio"))
                    dInizio = new Date(Long.parseLong(attr.getValue(i)));
                if (attr.getQName(i).equals("datafine"))
                    dFine = new Date(Long.parseLong(attr.getValue(i)));
            }

            sc = new DatiScenario(dInizio, dFine, descrizione);
        }
        return sc;
    }

    /**
     * Writes the buffered simulation zones and then the sets, once parsing is over and
     * conversioneLocalita is complete. Each one is created through con and written only when con
     * returns an id above 0; then it gets its converted locations and its polygon.
     */
    @Override
    public void terminaSalvataggio() {
        // scrivo questi File Sim / Aree Sim con le località convertite e i poligoni
        for (Map.Entry<Integer, String> fsim : this.descrizioniFileSim.entrySet()) {
            int idsim = this.con.aggiungiFileSimulazione(fsim.getValue());
            if (idsim > 0) {
                Set<Integer> locs = this.fileSimDaScrivere.get(fsim.getKey());
                if (locs != null) {
                    Set<Integer> setloccon = new HashSet<>();
                    for (int loc : locs) {
                        DatiLocalita locc = this.conversioneLocalita.get(loc);
                        // Backup locations that were never converted are left out of the zone.
                        if (locc == null) continue;
                        setloccon.add(locc.idLocalita);
                    }
                    this.con.assegnaLocalitaAFileSimulazione(idsim, setloccon);
                }
                LinkedList<Posizione> p = this.poligoniFileSim.get(fsim.getKey());
                if (p != null) {
                    this.con.salvaPoligonoFileSimulazione(idsim, p);
                }
            }
        }
        for (Map.Entry<Integer, String> fsim : this.descrizioniAreeSim.entrySet()) {
            String uuid = this.uuidAreeSim.get(fsim.getKey());
            // A set without a UUID in the backup gets a random one.
            if (uuid == null) uuid = UUID.randomUUID().toString();
            int idsim = this.con.aggiungiAreaSimulazione(fsim.getValue(), uuid);
            if (idsim > 0) {
                Set<Integer> locs = this.areaSimDaScrivere.get(fsim.getKey());
                if (locs != null) {
                    Set<Integer> setloccon = new HashSet<>();
                    for (int loc : locs) {
                        DatiLocalita locc = this.conversioneLocalita.get(loc);
                        if (locc == null) continue;
                        setloccon.add(locc.idLocalita);
                    }
                    this.con.assegnaLocalitaAdAreaSimulazione(idsim, setloccon);
                }
                LinkedList<Posizione> p = this.poligoniAreeSim.get(fsim.getKey());
                if (p != null) {
                    this.con.salvaPoligonoAreaSimulazione(idsim, p);
                }
            }
        }
    }
}
