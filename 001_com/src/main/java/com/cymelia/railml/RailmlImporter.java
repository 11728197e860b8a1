/*
 * Imports a RailML timetable file into the timetable datastore, working as a SAX handler. While
 * the file is read, startElement and endElement keep a dotted element path and a stack of parsed
 * model objects in step, and they fill the Registry model. Nothing reaches the datastore until
 * endDocument. It first drops the train parts of timetable periods other than the chosen one, then
 * adds national holidays and finally runs importAllTrains. Each train becomes one or more
 * datastore trains through importTrain, which routes a path stop by stop with addStopToPath; with
 * family import enabled, trainGroup members are grouped by identical stop sequence and saved as
 * cadenced families by importFamily. Lookup maps built in the constructor turn RailML descriptions
 * into datastore ids per code type, and warnings and progress go to importOptions.owner.
 */
package com.cymelia.railml;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.cymelia.format.TimeFormatter;
import com.cymelia.periodicita.Service;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.PeriodicityCalculator;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.railml.model2.Address;
import com.cymelia.railml.model2.CodeSet;
import com.cymelia.railml.model2.Column;
import com.cymelia.railml.model2.CompositionRef;
import com.cymelia.railml.model2.Contact;
import com.cymelia.railml.model2.Coordinates;
import com.cymelia.railml.model2.Flag;
import com.cymelia.railml.model2.Formation;
import com.cymelia.railml.model2.Formatting;
import com.cymelia.railml.model2.Group;
import com.cymelia.railml.model2.Mapping;
import com.cymelia.railml.model2.Member;
import com.cymelia.railml.model2.Name;
import com.cymelia.railml.model2.PeriodicityRef;
import com.cymelia.railml.model2.Registry;
import com.cymelia.railml.model2.Report;
import com.cymelia.railml.model2.Rule;
import com.cymelia.railml.model2.Scope;
import com.cymelia.railml.model2.Selection;
import com.cymelia.railml.model2.Sheet2;
import com.cymelia.railml.model2.Slot;
import com.cymelia.railml.model2.Tags;
import com.cymelia.railml.model2.Train2;
import com.cymelia.railml.model2.TrainPart;
import com.cymelia.railml.model2.Validator;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaCodice;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaSpeciale;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Component;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RailmlImporter extends DefaultHandler {
	
	/**
	 * Progress counters for the train phase. importAllTrains resets them, and advanceProgress adds
	 * to termine on success or to errori on failure. totale always grows by the same delta, so it
	 * stays equal to termine plus errori.
	 */
	private int progressoTotale, progressoTermine, progressoErrori;
	/**
	 * Dotted path of the open XML elements, empty at the start. Inside <railml><timetable> it
	 * reads ".railml.timetable", and startElement switches on exactly this text.
	 */
	private String path = "";
	/**
	 * Parsed RailML content. It is filled during parsing and read only once endDocument runs.
	 */
	private Registry model;
	
	// UTILITA'
	private LinkedList<Object> elementstack;
	/**
	 * Target of the import. Every description-to-id map below is built from it in the constructor,
	 * and all created trains and families are written to it.
	 */
	private InterfacciaOrario datastore;
	/**
	 * First timetablePeriod met in the file. createPeriodicity uses its start and end dates for
	 * operating periods that lack their own dates and refer to it by id.
	 */
	private Report firstPeriod = null;
	/**
	 * Parses start, end, holiday and special-service dates as year-month-day text. The
	 * single-letter month and day fields also accept values with or without a leading zero.
	 */
	protected static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
	/**
	 * Hour:minute:second pattern, used by Scope when it parses arrival and departure, and by
	 * parseTime.
	 */
	protected static TimeFormatter timeFormat = new TimeFormatter("H:m:s");
	/**
	 * Turns run and stop times in xs:duration text into Duration objects. It stays null when
	 * DatatypeFactory.newInstance fails, because the constructor swallows that exception.
	 */
	private DatatypeFactory df;
	/**
	 * Routes between consecutive resolved localities, inserting the intermediate stops of train
	 * and family paths.
	 */
	private RoutePlanner pathFinder;
	/**
	 * Localized texts for every log line and progress message; the constructor also checks its
	 * version entry.
	 */
	private ResourceBundle messages;
	/**
	 * Options chosen for this import: feature flags, code types used for lookups, the scenario
	 * dates and length, fallback ids and the owner that receives log lines and progress.
	 */
	private SearchFormState importOptions;

	// RAPPORTO ID-DESCRIZIONE
	private Map<IDatiTipoCodice, Map<String, Integer>> categoryIdsByDescription, stationIdsByDescription, lineIdsByDescription, arcIdsByDescription;
	/**
	 * Operator descriptions. importTrain and importFamily turn an operator name into its id
	 * through getIdByDescrizione with the OCP code type.
	 */
	private final ElencoDescrizioni descriptions;
	
	// PERCORSI
	private Map<Integer, DatiLinea> lines;
	/**
	 * Arcs grouped by the id of the locality they leave. They are used to find the arc toward the
	 * next stop on a named line or arc, and to pair each arc with its reverse.
	 */
	private Map<Integer, Set<DatiArco>> arcsByOrigin;
	/**
	 * Symmetric map from an arc id to the id of its reverse arc. addFamilyStop rejects a family
	 * arc that has no entry here.
	 */
	private Map<Integer, Integer> reverseArcs;
	
	// GRUPPI DI TRENI
	private Map<String, String> trainGroupByTrain;
	/**
	 * Keys are group ids. Inner keys are 1-based stop numbers of the priority's stop list, and
	 * values are 1-based positions in the routed family path, as written by addFamilyStop.
	 */
	private Map<String, Map<Integer, Integer>> sequenceMappings; // per ogni gruppo di treni, mappa l'indice della fermata sulla posizione nel percorso
	/**
	 * Next sequence number for trainRef elements that lack a sequence attribute. It is reset to 1
	 * at each trainGroup.
	 */
	private int trainGroupSequence;
	/**
	 * Per group id, the concatenated stops of every train in the group, keyed by its slot.
	 * groupTrainPaths fills it once per group.
	 */
	private Map<String, Map<Slot, LinkedList<Sheet2>>> trainPartsByTrain;
	/**
	 * Per group id, one reference stop list per priority, with times shifted by buildGroupPaths.
	 */
	private Map<String, Map<Integer, LinkedList<Sheet2>>> pathsByGroup;
	/**
	 * Per group id and priority, the results of computeFamilyOffsets: smallest departure offset,
	 * largest offset, spacing between courses and number of courses.
	 */
	private Map<String, Map<Integer, Integer>> minOffsetsByGroup, maxOffsetsByGroup, minSpacingByGroup, periodicityCounts;
	/**
	 * Per train id, its course index in the family cadence. importFamily uses it to pick the
	 * matching ghost train.
	 */
	private Map<String, Integer> trainOffsets;
	/**
	 * Services already resolved or created, keyed by operating-period display name. Each operating
	 * period thus maps to a single service, however many trains use it.
	 */
	private Map<String, Service> periodicityCache;
	
	private Map<Integer, DatiCollezione> collections;
	/**
	 * Collection ids keyed by their exact, case-sensitive description, for matching the
	 * treno:collection attribute. If two collections share a description, the last one wins.
	 */
	private Map<String, Integer> collectionIdsByDescription;
	
	// STAZIONI
	private Map<String, String> stationTrackNames;
	
	/**
	 * Parent for the dialog that shows the save result at the end of importAllTrains.
	 */
	private Component parentComponent;

	/**
	 * Loads the message bundle, builds the description-to-id maps per code type, indexes arcs by
	 * origin and pairs each arc with its reverse. daMinuti is only handed on to the RoutePlanner.
	 */
	public RailmlImporter(InterfacciaOrario datastore, SearchFormState importOptions, int daMinuti, Component paripadre) {
		this.datastore = datastore;
		this.importOptions = importOptions;
		try {
			messages = ResourceBundle.getBundle("com.cymelia.railml.testi", TrenoMain.lingua);
			// The process exits when the bundle is missing or its VersioneProgramma entry differs
			// from TrenoMain.versioneProgramma. Bundle and program must therefore match.
			if(!messages.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) System.exit(0);
		} catch(MissingResourceException mre) {
			System.exit(0);
		}
		model = new Registry();
		elementstack = new LinkedList<Object>();
		
		pathFinder = new RoutePlanner(datastore, daMinuti);
		
		parentComponent = paripadre;
		
		categoryIdsByDescription = new HashMap<>();
		stationIdsByDescription = new HashMap<>();
		lineIdsByDescription = new HashMap<>();
		arcIdsByDescription = new HashMap<>();
		trainGroupByTrain = new HashMap<>();
		reverseArcs = new HashMap<Integer, Integer>();
		// The lines come straight from the network; this class only reads them.
		lines = datastore.getNetwork().getLines();
		arcsByOrigin = new HashMap<Integer, Set<DatiArco>>();
		sequenceMappings = new HashMap<>();
		trainPartsByTrain = new HashMap<>();
		pathsByGroup = new HashMap<>();
		minOffsetsByGroup = new HashMap<>();
		maxOffsetsByGroup = new HashMap<>();
		minSpacingByGroup = new HashMap<>();
		periodicityCounts = new HashMap<>();
		trainOffsets = new HashMap<>(); // per ogni treno, offset rispetto all'inizio del gruppo di appartenenza
		stationTrackNames = new HashMap<>();
		
		// One set of lookup maps per code type. Keys are lowercased descriptions, so every lookup
		// elsewhere lowercases its key first. A later entry with the same description replaces an
		// earlier one.
		for(IDatiTipoCodice c: datastore.getTables().getRegistroTipiCodice().getAll()) {
			categoryIdsByDescription.put(c, new HashMap<String, Integer>());
			stationIdsByDescription.put(c, new HashMap<String, Integer>());
			lineIdsByDescription.put(c, new HashMap<String, Integer>());
			arcIdsByDescription.put(c, new HashMap<String, Integer>());
			
			// Creo delle mappe per accedere facilmente agli ID specificati in RailML
			for(IDatiCategoriaTreno ctr: datastore.getTables().getCategorieTreno().getAll()) {
				String desc = ctr.getDescrizione(c);
				if(desc != null) categoryIdsByDescription.get(c).put(desc.toLowerCase(), ctr.getID());
			}
			// Each pass over the code types gives every known locality a fresh empty arc set,
			// which the arc loop below then refills. arcsByOrigin.get therefore finds a set for
			// any known locality.
			for(Integer idLocalita: datastore.getNetwork().getLocalities().keySet()) {
				String desc = datastore.getNetwork().getLocalityName(idLocalita, c.getID());
				if(desc != null) stationIdsByDescription.get(c).put(desc.toLowerCase(), idLocalita);
				
				// preparo la mappa vuota degli archi in partenza
				arcsByOrigin.put(idLocalita, new HashSet<DatiArco>());
			}
			for(DatiLinea dl: lines.values()) {
				String desc = dl.getDescrizione(c);
				if(desc != null) lineIdsByDescription.get(c).put(desc.toLowerCase(), dl.getID());
			}
			for(DatiArco da: datastore.getNetwork().getArcs().values()) {
				String desc = da.getDescrizione(c);
				if(desc != null) arcIdsByDescription.get(c).put(desc.toLowerCase(), da.idArco);
				
				// An arc goes into the set of its origin locality. The origin is expected to be a
				// known locality, or get returns null here.
				arcsByOrigin.get(da.idLocalitaProvenienza).add(da);
			}
		}
		
		// Rapporto tra arco e arco di senso inverso
		
		for(DatiArco da: datastore.getNetwork().getArcs().values()) {
			// An arc already paired as the reverse of an earlier arc is skipped, so each pair is
			// set up once.
			if(reverseArcs.containsKey(da.idArco)) continue;
			// cerco l'arco che mi fornisca il senso inverso a questo
			Set<DatiArco> destinazione = arcsByOrigin.get(da.idLocalitaDestinazione);
			if(da.idLinea != null) {
				for(DatiArco dad: destinazione) {
					if(dad.idLocalitaDestinazione == da.idLocalitaProvenienza) if(da.idLinea.equals(dad.idLinea)) {
						reverseArcs.put(da.idArco, dad.idArco);
						reverseArcs.put(dad.idArco, da.idArco);
						break;
					}
				}
			} else {
				for(DatiArco dad: destinazione) {
					if(dad.idLocalitaDestinazione == da.idLocalitaProvenienza) if(da.lunghezza == dad.lunghezza) {
						reverseArcs.put(da.idArco, dad.idArco);
						reverseArcs.put(dad.idArco, da.idArco);
						break;
					}
				}
			}
		}
		
		periodicityCache = new HashMap<>();
		// Operator descriptions, used later to resolve train and family operators.
		descriptions = datastore.getTables().getGestori();
		
		collections = datastore.getCollezioni().getCollections();
		collectionIdsByDescription = new HashMap<>();
		// Built once here and only read afterwards by the collection steps of importTrain and
		// importFamily.
		for(DatiCollezione c: collections.values()) collectionIdsByDescription.put(c.descrizione, c.idCollezione);
		
		// A failing factory is ignored here and leaves df null; every later duration conversion
		// goes through df.
		try {
			df = DatatypeFactory.newInstance();
		} catch(DatatypeConfigurationException ex) {}
	}

	/**
	 * Parses importOptions.file with a fresh importer. The whole import runs inside the SAX
	 * callbacks and ends in endDocument. Returns false, after printing the stack trace, when
	 * anything throws during construction or parsing.
	 */
	static boolean importRailml(InterfacciaOrario datastore, SearchFormState importOptions, int daMinuti, Component parent) {
		try {
			RailmlImporter inst = new RailmlImporter(datastore, importOptions, daMinuti, parent);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// nessuna entità esterna viene risolta dal file importato
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The external DTD is not loaded either, so a DOCTYPE declaration in the imported file
			// causes no further read.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The importer is the handler, so the parse fills its model and then triggers the
			// datastore import from endDocument.
			factory.newSAXParser().parse(importOptions.file, inst);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Viene eseguito all'entrare di un nuovo "nodo" nel parsing XML.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Appends the element to path, builds at most one model object for it, and pushes that
		// object, or null, onto elementstack. While the switch runs, the current element is not
		// yet pushed. getLast() is therefore the parent element's object and get(size - 2) the
		// grandparent's.
		pushElement(qName);
		Object added = null;

		// Elements are matched by their full path only. An element not listed leaves added null,
		// which still keeps elementstack as deep as path.
		switch(path) {
			// Operator units keyed by trimmed id. model.codes is later searched with the ref of
			// organizationalUnitBinding.operationalUndertaking, and getPreferred gives the name
			// used to resolve the operator.
			case ".railml.metadata.organizationalUnits.operationalUndertaking": {
				CodeSet gestore = new CodeSet();
				gestore.label = attributes.getValue("id");
				gestore.primary = attributes.getValue("name");
				gestore.fallback = attributes.getValue("description");
				gestore.code = attributes.getValue("code");
				if(gestore.label != null) {
					gestore.label = gestore.label.trim();
					model.codes.put(gestore.label, gestore);
				}
				added = gestore;
				break;
			}
			// Formations keyed by trimmed id. Compositions are later matched by the formation's
			// name, or by its description when the name is missing.
			case ".railml.rollingstock.formations.formation": {
				Formation intestazione = new Formation();
				intestazione.id = attributes.getValue("id");
				intestazione.name = attributes.getValue("name");
				intestazione.description = attributes.getValue("description");
				intestazione.bruttoWeight = attributes.getValue("bruttoWeight");
				intestazione.tareWeight = attributes.getValue("tareWeight");
				intestazione.nettoWeight = attributes.getValue("nettoWeight");
				intestazione.speed = attributes.getValue("speed");
				intestazione.length = attributes.getValue("length");
				if(intestazione.id != null) {
					intestazione.id = intestazione.id.trim();
					model.headers.put(intestazione.id, intestazione);
				}
				added = intestazione;
				break;
			}
			// Report.category holds startDate and status holds endDate; periodicityBits and
			// createPeriodicity parse them as dates. Without importaPeriodicita nothing is stored,
			// and the holiday children find no Report on the stack.
			case ".railml.timetable.timetablePeriods.timetablePeriod":
				if(importOptions.importaPeriodicita) {
					Report scheduzio = new Report();
					scheduzio.name = attributes.getValue("id");
					scheduzio.description = attributes.getValue("description");
					scheduzio.category = attributes.getValue("startDate");
					scheduzio.status = attributes.getValue("endDate");
					// An id attribute is expected. The map key is the trimmed id, while name keeps
					// the raw value, which pruneUnusedPeriods compares with the chosen label.
					model.reports.put(scheduzio.name.trim(), scheduzio);
					// Only the first period in file order becomes firstPeriod.
					if(firstPeriod == null) firstPeriod = scheduzio;
					added = scheduzio;
				}
				break;
			case ".railml.timetable.timetablePeriods.timetablePeriod.holidays.holiday": {
				// festività nazionali
				Mapping ponte = new Mapping();
				ponte.source = attributes.getValue("holidayDate");
				ponte.target = attributes.getValue("description");
				// The grandparent is the timetablePeriod Report, because the holidays wrapper
				// pushed null. Holidays are keyed by date text, so a repeated date keeps the last
				// description.
				if(elementstack.get(elementstack.size() - 2) instanceof Report) {
					Report temp = (Report) elementstack.get(elementstack.size() - 2);
					temp.attachments.put(ponte.source, ponte);
				}
				break;
			}
			// Selection fields: name is the id, alias the description, tooltip and hint the start
			// and end dates, color the bitMask and icon the timetablePeriodRef.
			// findOrCreatePeriodicity and createPeriodicity read them under these names.
			case ".railml.timetable.operatingPeriods.operatingPeriod":
				if(importOptions.importaPeriodicita) {
					// periodicità
					Selection periodicita = new Selection();
					periodicita.setName(attributes.getValue("id"));
					periodicita.setAlias(attributes.getValue("description"));
					periodicita.setTooltip(attributes.getValue("startDate"));
					periodicita.setHint(attributes.getValue("endDate"));
					periodicita.setColor(attributes.getValue("bitMask"));
					periodicita.setIcon(attributes.getValue("timetablePeriodRef"));
					model.selections.put(periodicita.getName(), periodicita);
					added = periodicita;
				}
				break;
			// Each operatingDay becomes a Group named after its operatingCode and is appended to
			// the enclosing Selection. Its deviances are attached below while it is on top of the
			// stack.
			case ".railml.timetable.operatingPeriods.operatingPeriod.operatingDay":
				if(importOptions.importaPeriodicita) {
					// formule
					Selection temp = (Selection) elementstack.getLast();
					Group formula = new Group();
					formula.name = attributes.getValue("operatingCode");
					temp.items.add(formula);
					added = formula;
				}
				break;
			// Deviances: id and contact both take holidayOffset, and role takes the operatingCode.
			// createPeriodicity parses id and contact as integers.
			case ".railml.timetable.operatingPeriods.operatingPeriod.operatingDay.operatingDayDeviance":
				if(importOptions.importaPeriodicita) {
					// formula-deroghe
					Group p = (Group) elementstack.getLast();
					Member fd = new Member();
					fd.id = attributes.getValue("holidayOffset");
					fd.role = attributes.getValue("operatingCode");
					fd.contact = attributes.getValue("holidayOffset");
					p.members.add(fd);
				}
				break;
			// Contact fields: phone is the type, include or another value, email is a single date,
			// and fax and website are the start and end of a range.
			case ".railml.timetable.operatingPeriods.operatingPeriod.specialService":
				if(importOptions.importaPeriodicita) {
					// includi/escludi date
					Selection periodicita = (Selection) elementstack.getLast();
					Contact in = new Contact();
					in.phone = attributes.getValue("type");
					in.email = attributes.getValue("singleDate");
					in.fax = attributes.getValue("startDate");
					in.website = attributes.getValue("endDate");
					periodicita.rows.addLast(in);
				}
				break;
			// Vehicles keyed by trimmed id; only the id is read.
			case ".railml.rollingstock.vehicles.vehicle": {
				// vagoni
				Flag vagone = new Flag();
				vagone.value = attributes.getValue("id");
				model.flags.put(vagone.value.trim(), vagone);
				added = vagone;
				break;
			}
			// Train parts keyed by trimmed id. Sequence refs are later looked up with their raw
			// text, so refs and ids must agree exactly after trimming.
			case ".railml.timetable.trainParts.trainPart": {
				TrainPart treno = new TrainPart();
				treno.id = attributes.getValue("id");
				treno.trainNumber = attributes.getValue("trainNumber");
				treno.processStatus = attributes.getValue("processStatus");
				treno.timetablePeriodRef = attributes.getValue("timetablePeriodRef");
				treno.categoryRef = attributes.getValue("categoryRef");
				treno.operator = attributes.getValue("operator");
				treno.collection = attributes.getValue("treno:collection");
				model.widgets.put(treno.id.trim(), treno);
				added = treno;
				break;
			}
			// The parent on the stack is the TrainPart; its operating period is kept only as a
			// reference here.
			case ".railml.timetable.trainParts.trainPart.operatingPeriodRef": {
				TrainPart ultimoTreno = (TrainPart) elementstack.getLast();
				ultimoTreno.operatingPeriod.ref = attributes.getValue("ref");
				break;
			}
			// formationTT fills the TrainPart's own formation reference. importTrain applies it
			// from that part's first path position onward.
			case ".railml.timetable.trainParts.trainPart.formationTT": {
				// composizione del train-part
				TrainPart t = (TrainPart) elementstack.getLast();
				t.formation.formationRef = attributes.getValue("formationRef");
				t.formation.weight = attributes.getValue("weight");
				t.formation.load = attributes.getValue("load");
				t.formation.length = attributes.getValue("length");
				t.formation.speed = attributes.getValue("speed");
				t.formation.timetableLoad = attributes.getValue("timetableLoad");
				break;
			}
			// Run times of a section: firstName is minimalTime, lastName operationalReserve and
			// title additionalReserve. All are xs:duration text, converted later by addStopToPath
			// and addFamilyStop.
			case ".railml.timetable.trainParts.trainPart.ocpsTT.ocpTT.sectionTT.runTimes": {
				Name sec = new Name();
				sec.firstName = attributes.getValue("minimalTime");
				sec.lastName = attributes.getValue("operationalReserve");
				sec.title = attributes.getValue("additionalReserve");
				if(elementstack.getLast() instanceof Address) {
					((Address) elementstack.getLast()).recipient = sec;
				}
				break;
			}
			// sectionTT: street is the section name, matched later against line or arc
			// descriptions, and city is the distance. It is attached to the enclosing ocpTT's
			// Sheet2.
			case ".railml.timetable.trainParts.trainPart.ocpsTT.ocpTT.sectionTT": {
				Address newAddress = new Address();
				newAddress.street = attributes.getValue("section");
				newAddress.city = attributes.getValue("distance");
				if(elementstack.getLast() instanceof Sheet2) {
					((Sheet2) elementstack.getLast()).address = newAddress;
				}
				added = newAddress;
				break;
			}
			// Arrival and departure are parsed by Scope with the H:m:s formatter. A missing or
			// non-numeric arrivalDay or departureDay leaves the Scope's default day offset.
			case ".railml.timetable.trainParts.trainPart.ocpsTT.ocpTT.times": {
				Scope newScope = new Scope(timeFormat);
				newScope.setScope(attributes.getValue("scope"));
				newScope.setStart(attributes.getValue("arrival"));
				newScope.setEnd(attributes.getValue("departure"));
				try {
					newScope.setStartDayOffset(Integer.parseInt(attributes.getValue("arrivalDay")));
				} catch(Exception ex) {}
				try {
					newScope.setEndDayOffset(Integer.parseInt(attributes.getValue("departureDay")));
				} catch(Exception ex) {}
				if(elementstack.getLast() instanceof Sheet2) {
					((Sheet2) elementstack.getLast()).scopes.add(newScope);
				}
				break;
			}
			// Stop times: latitude is minimalTime, longitude operationalReserve and altitude
			// additionalReserve, later used as minimum, supplementary and additional dwell.
			case ".railml.timetable.trainParts.trainPart.ocpsTT.ocpTT.stopDescription.stopTimes": {
				Coordinates newCoordinates = new Coordinates();
				newCoordinates.latitude = attributes.getValue("minimalTime");
				newCoordinates.longitude = attributes.getValue("operationalReserve");
				newCoordinates.altitude = attributes.getValue("additionalReserve");
				if(elementstack.getLast() instanceof Rule) {
					((Rule) elementstack.getLast()).criteria = newCoordinates;
				}
				break;
			}
			// commercial counts as true unless it is exactly false in any case, so an absent
			// attribute means a commercial stop. onOff refines the stop type in addStopToPath.
			case ".railml.timetable.trainParts.trainPart.ocpsTT.ocpTT.stopDescription": {
				Rule newRule = new Rule();
				newRule.enabled = !"false".equalsIgnoreCase(attributes.getValue("commercial"));
				newRule.expression = attributes.getValue("onOff");
				if(elementstack.getLast() instanceof Sheet2) {
					((Sheet2) elementstack.getLast()).rule = newRule;
				}
				added = newRule;
				break;
			}
			// ocpTT: title is the ocpRef, subtitle the ocpType and header the track name.
			// trackInfo is replaced by tps:trackPublicName, and only when both are absent is the
			// name looked up by trackRef. That lookup only finds station tracks parsed earlier in
			// the file.
			case ".railml.timetable.trainParts.trainPart.ocpsTT.ocpTT": {
				// località attraversata dal train-part
				Sheet2 sheet2 = new Sheet2();
				sheet2.title = attributes.getValue("ocpRef");
				sheet2.subtitle = attributes.getValue("ocpType");
				sheet2.header = attributes.getValue("trackInfo");
				if(attributes.getValue("tps:trackPublicName") != null) {
					sheet2.header = attributes.getValue("tps:trackPublicName");
				}
				if(sheet2.header == null && attributes.getValue("trackRef") != null) {
					sheet2.header = stationTrackNames.get(attributes.getValue("trackRef"));
				}
				added = sheet2;
				// The grandparent is the TrainPart, because the ocpsTT wrapper pushed null. Stops
				// keep file order.
				if(elementstack.get(elementstack.size() - 2) instanceof TrainPart) {
					TrainPart temp = (TrainPart) elementstack.get(elementstack.size() - 2);
					temp.stops.addLast(sheet2);
				}
				break;
			}
			// findLastOfType searches the whole stack, so the binding reaches its TrainPart
			// through the organizationalUnitBinding wrapper.
			case ".railml.timetable.trainParts.trainPart.organizationalUnitBinding.customer": {
				TrainPart trainPart = (TrainPart) findLastOfType(elementstack, TrainPart.class);
				if(trainPart != null) trainPart.binding.customerRef = attributes.getValue("ref");
				break;
			}
			case ".railml.timetable.trainParts.trainPart.organizationalUnitBinding.operationalUndertaking": {
				TrainPart trainPart = (TrainPart) findLastOfType(elementstack, TrainPart.class);
				if(trainPart != null) trainPart.binding.operatorRef = attributes.getValue("ref");
				break;
			}
			// RailML trains are kept by trimmed id. The treno: attributes carry the sequences read
			// by this program's own extension.
			case ".railml.timetable.trains.train": {
				// treno composto da sequenze di train-part
				Train2 supertreno = new Train2();
				supertreno.id = attributes.getValue("id");
				supertreno.trainNumber = attributes.getValue("trainNumber");
				supertreno.additionalTrainNumber = attributes.getValue("additionalTrainNumber");
				supertreno.description = attributes.getValue("description");
				supertreno.scope = attributes.getValue("scope");
				supertreno.type = attributes.getValue("type");
				supertreno.directSequence = attributes.getValue("treno:direct-sequence");
				supertreno.reverseSequence = attributes.getValue("treno:reverse-sequence");
				
				model.units.put(supertreno.id.trim(), supertreno);
				added = supertreno;
				break;
			}
			// Sequences are keyed by their integer number. A non-numeric number logs an error and
			// pushes null, so the trainPartRef children find no Tags.
			case ".railml.timetable.trains.train.trainPartSequence": {
				Tags sequenza = new Tags();
				sequenza.name = attributes.getValue("sequence");
				try {
					if(elementstack.getLast() instanceof Train2) {
						((Train2) elementstack.getLast()).sequences.put(Integer.parseInt(sequenza.name.trim()), sequenza);
					}
					added = sequenza;
				} catch(NumberFormatException nfe) {
					importOptions.owner.writeLog(messages.getString("RailMLImport.errore"), MessageFormat.format(messages.getString("RailMLImport.trainPartSequence"), sequenza.name.trim()));
				}
				break;
			}
			// Refs are appended in file order, which is the order importTrain and groupTrainPaths
			// use.
			case ".railml.timetable.trains.train.trainPartSequence.trainPartRef":
				((Tags) elementstack.getLast()).values.addLast(attributes.getValue("ref"));
				break;
			// Formatting fields: fontName is the category id, fontSize its name, color its
			// description and alignment its trainUsage. The map key is the trimmed id, and an
			// empty id stays as it is.
			case ".railml.timetable.categories.category": {
				// categorie
				Formatting attributo = new Formatting();
				attributo.fontName = attributes.getValue("id");
				attributo.fontSize = attributes.getValue("name");
				attributo.color = attributes.getValue("description");
				attributo.alignment = attributes.getValue("trainUsage");
				String fontName = attributo.fontName.equals("") ? attributo.fontName : attributo.fontName.trim();

				model.formats.put(fontName, attributo);
				added = attributo;
				break;
			}
			// The ocp's locality id is resolved by Validator.resolve from its name and code, or
			// from abbrevation when code is absent, against the station maps with the two code
			// types from the options. getValue later returns that id, or null when none matched.
			case ".railml.infrastructure.operationControlPoints.ocp": {
				// località (ocp)
				Validator term = new Validator();
				
				term.code = attributes.getValue("id"); // ID
				term.label = attributes.getValue("description"); // descrizione
				String value = attributes.getValue("name");
				
				// Cerco il codice a cui sono riferiti il nome della località.
				String value1 = attributes.getValue("code"); 
				if(value1 == null) {
					value1 = attributes.getValue("abbrevation"); // se vuoto, si cercherà per abbrev.
				}
				
				term.resolve(value, value1, stationIdsByDescription, importOptions.tipoCodiceOCP, importOptions.tipoCodiceAbbrevation);

				model.validators.put(term.code.trim(), term);
				added = term;
				break;
			}
			// The group attributes come from this program's treno: extension. importFamily reads
			// them as overrides of values it would otherwise derive from the member trains.
			case ".railml.timetable.trainGroups.trainGroup": {
				trainGroupSequence = 1;
				// inizio di un gruppo di treni
				Column colonna = new Column();
				colonna.id = attributes.getValue("id"); // ID
				colonna.description = attributes.getValue("description"); // descrizione
				colonna.departureStationRef = attributes.getValue("treno:departure-station-ref");
				colonna.arrivalStationRef = attributes.getValue("treno:arrival-station-ref");
				colonna.firstTrainDeparture = attributes.getValue("treno:first-train-departure");
				colonna.firstTrainArrival = attributes.getValue("treno:first-train-arrival");
				colonna.timeInterval = attributes.getValue("treno:time-interval");
				colonna.numberOfCourses = attributes.getValue("treno:number-of-courses");
				colonna.numberOfBackwardCourses = attributes.getValue("treno:number-of-backward-courses");
				colonna.collection = attributes.getValue("treno:collection");
				colonna.categoryRef = attributes.getValue("treno:categoryRef");
				colonna.formationRef = attributes.getValue("treno:formationRef");
				model.columns.put(colonna.id.trim(), colonna);
				added = colonna;
				break;
			}
			// The Column is the grandparent, because the skipped-courses wrapper pushed null;
			// values are kept as text.
			case ".railml.timetable.trainGroups.trainGroup.treno:skipped-courses.treno:skipped-course":
				((Column) elementstack.get(elementstack.size() - 2)).skippedCourses.add(attributes.getValue("value"));
				break;
			case ".railml.timetable.trainGroups.trainGroup.treno:backward-skipped-courses.treno:backward-skipped-course":
				((Column) elementstack.get(elementstack.size() - 2)).backwardSkippedCourses.add(attributes.getValue("value"));
				break;
			// An explicit sequence is parsed as an integer, and missing ones take 1, 2, 3 in order
			// of appearance. Each referenced train is also mapped to its group, so importAllTrains
			// can skip it when families are imported and pruning can drop the group.
			case ".railml.timetable.trainGroups.trainGroup.trainRef": {
				// riferimento tra gruppi di treni e treni
				int sequenza_treno;
				if(attributes.getValue("sequence") == null) sequenza_treno = trainGroupSequence++;
				else sequenza_treno = Integer.parseInt(attributes.getValue("sequence"));
				String trainPartRef = attributes.getValue("ref");

				Slot slot = new Slot(sequenza_treno, trainPartRef);
				if(elementstack.getLast() instanceof Column) {
					Column ultima = (Column) elementstack.getLast();
					ultima.addSlot(slot);
					trainGroupByTrain.put(slot.getLabel(), ultima.id);
				}
				break;
			}
			// Only station tracks that have both an id and a name are kept, for the trackRef
			// lookups of later ocpTT elements.
			case ".railml.infrastructure.tracks.track":
				if("stationTrack".equals(attributes.getValue("type"))) {
					String id = attributes.getValue("id");
					String name = attributes.getValue("name");
					if(id != null && name != null) stationTrackNames.put(id, name);
				}
				break;
		}

		// Pushed even when null, so endElement can pop exactly one entry per element.
		elementstack.addLast(added);
	}
	
	/**
	 * Scans from the top of the stack down and returns the nearest open object of the class, or
	 * null when none is open.
	 */
	private Object findLastOfType(List<Object> list, Class clazz) {
		for(int i = list.size() - 1; i >= 0; i--) {
			if(clazz.isInstance(list.get(i))) return list.get(i);
		}
		return null;
	}

	/**
	 * Viene eseguito quando si esce da un "nodo" del parsing XML.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		// Path and stack are popped together, which keeps both at one entry per open element.
		popElement();
		elementstack.removeLast();
	}

	/**
	 * Viene eseguito alla fine della lettura del documento XML.
	 */
	@Override
	public void endDocument() {
		// Pruning runs first, so the holiday and train import only see the chosen timetable
		// period. Holidays are stored before trains, because the periodicity checks read the
		// datastore's holiday list.
		pruneUnusedPeriods();
		
		// Importa le festività nazionali
		if(importOptions.importaPeriodicita) {
			for(Report s: model.reports.values()) {
				for(Mapping m: s.attachments.values()) {
					try {
						// se non l'ho già, ne aggiungo una nuova
						boolean present = false;
						Collection<DatiFestivitaNazionali> festivitaDaSalvare = datastore.getPeriodicities().getHolidays();
						// The holiday becomes a day index from the scenario start, as counted by
						// DateUtils2.daysBetween. A date that fails to parse falls into the catch
						// and only logs a warning.
						int holidayDate = DateUtils2.daysBetween(importOptions.rules.scenario.dataInizio, dateFormat.parse(m.source));
						// A holiday counts as present only when both day and description match, so
						// the same day with another description is added again.
						for(DatiFestivitaNazionali f: festivitaDaSalvare) if(f.data == holidayDate) if(f.descrizione.equals(m.target)) {
							present = true;
							break;
						}
						
						if(!present) {
							DatiFestivitaNazionali f = new DatiFestivitaNazionali();
							f.data = holidayDate;
							// A holiday without a description gets the bundle's default holiday
							// name.
							f.descrizione = (m.target == null) ? messages.getString("RailMLImport.nomePredefinitoHoliday") : m.target;
							datastore.getPeriodicities().addHoliday(f);
						}
					} catch(Exception ex) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString("RailMLImport.holidayNonImportato"), m.source));
					}
				}
			}
		}
		
		importAllTrains();
	}

	/*
	 * Metodi di utilità.
	 */

	private void pushElement(String qName) {
		// Builds the dotted path: after railml and then timetable it is ".railml.timetable".
		path += "." + qName;
	}

	private void popElement() {
		// Cuts off the last segment: ".railml.timetable" becomes ".railml", and ".railml" becomes
		// the empty string.
		path = (path.lastIndexOf(".") < 0) ? "" : path.substring(0, path.lastIndexOf("."));
	}
	
	/**
	 * Counts one train as done or failed.
	 */
	private void advanceProgressOne(boolean succeeded) {
		advanceProgress(succeeded, 1);
	}
	
	/**
	 * After two successes and one failure, termine is 2, errori is 1 and totale is 3, which is
	 * also the value given to the progress bar.
	 */
	private void advanceProgress(boolean succeeded, int delta) {
		if(succeeded) progressoTermine += delta; else progressoErrori += delta;
		progressoTotale += delta;
		
		importOptions.owner.setMessaggio(MessageFormat.format(messages
				.getString("RailMLImport.progresso"), progressoTermine, progressoErrori));
		importOptions.owner.setProgresso(progressoTotale);
	}
	
	/**
	 * Imports single trains first, then every trainGroup when importaFamiglie is set, and finally
	 * shows the save result. The progress maximum is the number of trains, and families add their
	 * slot counts. A set enabled flag in the options ends the loop early, and the finally block
	 * still stores done and total in scanState.
	 */
	private void importAllTrains() {
		try {
			progressoErrori = 0;
			progressoTermine = 0;
			progressoTotale = 0;
			importOptions.owner.setIndeterminate(false);
			importOptions.owner.setAnnullabile(true);
			importOptions.owner.setProgresso(progressoTotale);
			importOptions.owner.setProgressoMassimo(model.units.size());
			
			for(Train2 train: model.units.values()) {
				if(importOptions.enabled) return;
				// With family import, trains listed in a group are left to importFamilies and are
				// not imported on their own.
				if(importOptions.importaFamiglie && trainGroupByTrain.containsKey(train.id)) continue;
				
				advanceProgressOne(importTrain(train));
			}

			if(importOptions.importaFamiglie) {
				for(Column group: model.columns.values()) {
					// A group with 5 slots for which importFamilies reports 3 adds 3 successes and
					// 2 failures.
					int trainGroupSize = importFamilies(group);
					advanceProgress(true, trainGroupSize);
					advanceProgress(false, group.getSlots().size() - trainGroupSize);
				}
			}
		
			importOptions.owner.setAnnullabile(false);
			importOptions.owner.setIndeterminate(true);
			importOptions.owner.setMessaggio(messages.getString("RailMLImport.salvataggio"));
			
			SaveFeedback.showSaveResult(datastore, parentComponent);
		} finally {
			// Written even when the import stops early or throws, so the caller sees how many
			// trains succeeded out of all parsed.
			importOptions.scanState.done = progressoTermine;
			importOptions.scanState.total = model.units.size();
		}
	}
	
	/**
	 * Splits the group into priorities of identical stop sequence, stores them in pathsByGroup and
	 * builds one routed family path per priority. Returns null when groupTrainPaths rejects the
	 * group. A priority whose path has at most one stop is logged and left out.
	 */
	private Map<Integer, LinkedList<DatiFamigliaPercorsoLocalita>> buildFamilyPaths(Column group) {
		Map<Integer, LinkedList<DatiFamigliaPercorsoLocalita>> pathsWithoutTimings = new HashMap<>();
		Map<Integer, LinkedList<Sheet2>> trainPartsByPriority = groupTrainPaths(group);
		if(trainPartsByPriority == null) return null;
		pathsByGroup.put(group.id, trainPartsByPriority);
		
		for(Integer priority: group.getIndices()) {
			// costruisce nuovo gruppo di treni
			LinkedList<DatiFamigliaPercorsoLocalita> path = buildFamilyPathList(group, priority, trainPartsByPriority);
			
			if(path == null || path.size() <= 1) {
				String name = (group.description == null || group.description.trim().isEmpty()) ? group.id.trim() : group.description;
				importOptions.owner.writeLog(messages.getString("RailMLImport.errore"), MessageFormat.format(messages.getString("RailMLImport.percorsoImpossibileFamiglia"), name));
			} else {
				// The flags passed here select how TravelTimeInterpolator fills the travel times
				// of the family path.
				TravelTimeInterpolator.interpolateFamilyRoute(datastore, path, true, false, false, false);
				pathsWithoutTimings.put(priority, path);
			}
		}
		
		return pathsWithoutTimings;
	}

	/**
	 * Adds each stop of the priority's reference list through addFamilyStop; any false result
	 * makes the whole path null.
	 */
	private LinkedList<DatiFamigliaPercorsoLocalita> buildFamilyPathList(Column group, int priority, Map<Integer, LinkedList<Sheet2>> trainPartsByPriority) {
		LinkedList<DatiFamigliaPercorsoLocalita> path = new LinkedList<>();
		for(int i = 0;i < trainPartsByPriority.get(priority).size();i++) {
			// The group's stop-to-position map is created on first use and shared by all
			// priorities of the group.
			if(!sequenceMappings.containsKey(group.id)) sequenceMappings.put(group.id, new HashMap<>());
			if(addFamilyStop(trainPartsByPriority, priority, i, path, group) == false) return null;
		}
		
		while(path.size() > 0 && path.getFirst().orarioInterpolato) path.removeFirst();
		
		// Leading stops with interpolated times have been removed, so the family path starts at
		// its first timed stop.
		return path;
	}
	
	/**
	 * Builds, once per group, the stop list of every slot's train by joining the stops of all its
	 * train parts. The whole group is rejected with null when a train's first part is missing or
	 * its processStatus differs from the selected mode.
	 */
	private Map<Integer, LinkedList<Sheet2>> groupTrainPaths(Column group) {
		if(!trainPartsByTrain.containsKey(group.id)) {
			trainPartsByTrain.put(group.id, new HashMap<>());
			for(Slot s: group.getSlots()) {
				Train2 train = model.units.get(s.getLabel());
				LinkedList<TrainPart> treni = new LinkedList<>();
				// Parts are taken in the iteration order of train.sequences and, within a
				// sequence, in ref order.
				for(Entry<Integer, Tags> e: train.sequences.entrySet()) for(String id: e.getValue().values) treni.add(model.widgets.get(id));
				
				TrainPart treno = treni.getFirst();
				// A null mode accepts any processStatus.
				if(treno != null && (importOptions.mode == null || importOptions.mode.toString().equals(treno.processStatus))) {
					LinkedList<Sheet2> path = collectTrainPartStops(treni);
					trainPartsByTrain.get(group.id).put(s, path);
				} else {
					return null;
				}
			}
		}
		
		// Ora raggruppo i percorsi in base a se sono o meno esattamente uguali.
		return buildGroupPaths(group);
	}

	/**
	 * Joins the stop lists of the parts in the given order, so a junction stop that ends one part
	 * and starts the next appears twice.
	 */
	private LinkedList<Sheet2> collectTrainPartStops(LinkedList<TrainPart> treni) {
		LinkedList<Sheet2> path = new LinkedList<>();
		for(TrainPart t: treni) path.addAll(t.stops);
		return path;
	}
	
	/**
	 * For one priority, measures how far each train's first located departure lies from the
	 * reference path's first departure. From these offsets it derives the cadence spacing and the
	 * number of courses, and then gives every train of the group its index in the cadence. Results
	 * go to minOffsetsByGroup, maxOffsetsByGroup, minSpacingByGroup, periodicityCounts and
	 * trainOffsets.
	 */
	private void computeFamilyOffsets(Column column, int priority) {
		Map<Integer, LinkedList<Sheet2>> trainPartsByPriority = pathsByGroup.get(column.id);
		Integer min = null, max = null;
		TreeSet<Integer> offsets = new TreeSet<>();
		TreeSet<Integer> intervals = new TreeSet<>();
		
		for(Slot s: column.findSlots(priority)) {
			// scarta tutti i train-part non fermati
			LinkedList<Sheet2> parts = trainPartsByTrain.get(column.id).get(s);
			// Stops whose ocp has no resolved locality are dropped before the first departure is
			// read, so the offset is measured at a stop the family path can contain.
			parts = keepLocatedStops(parts);
			
			if(parts.size() > 1) {
				Scope scheduledTime = scheduledTime(trainPartsByPriority.get(priority).get(0));
				Scope time = scheduledTime(parts.get(0));
				Integer offset = null;
				// The offset is this train's departure minus the reference departure, for example
				// 30600 minus 28800 gives 1800 seconds. If either departure is missing, the train
				// contributes no offset.
				if(time.getEnd() != null && scheduledTime.getEnd() != null) offset = time.getEnd() - scheduledTime.getEnd();
				if(offset != null) {
					min = (min == null) ? offset : Math.min(min, offset);
					offsets.add(offset);
				}
			}
		}
		
		{
			Map<Integer, Integer> minOffsets = minOffsetsByGroup.get(column.id);
			if(minOffsets == null) {
				minOffsets = new HashMap<>();
				minOffsetsByGroup.put(column.id, minOffsets);
			}
			minOffsets.put(priority, min);
			
			Map<Integer, Integer> maxOffsets = maxOffsetsByGroup.get(column.id);
			if(maxOffsets == null) {
				maxOffsets = new HashMap<>();
				maxOffsetsByGroup.put(column.id, maxOffsets);
			}
			maxOffsets.put(priority, max);
		}
		
		// Spacing between courses, computed by PeriodicityUtils.computePeriod over the collected
		// offsets and over intervals; the smaller result is used.
		int minValue = Math.min(PeriodicityUtils.computePeriod(offsets, min), PeriodicityUtils.computePeriod(intervals, max));
		{
			Map<Integer, Integer> minValues = minSpacingByGroup.get(column.id);
			if(minValues == null) {
				minValues = new HashMap<>();
				minSpacingByGroup.put(column.id, minValues);
			}
			minValues.put(priority, minValue);
		}
		
		int periodsCount;
		// The course count spans the offsets at the chosen spacing. Offsets {0, 1800, 3600, 7200}
		// with spacing 1800 give 1 + 7200 / 1800 = 5; one offset gives 1 and none gives 0.
		if(offsets.isEmpty()) periodsCount = 0; else if(offsets.size() == 1) periodsCount = 1; else periodsCount = 1 + (offsets.last() - offsets.first()) / minValue;
		int intervalsCount;
		if(intervals.isEmpty()) intervalsCount = 0; else if(intervals.size() == 1) intervalsCount = 1; else intervalsCount = 1 + (intervals.last() - intervals.first()) / minValue;
		
		// The count is stored only when some offset was found. importFamily reads
		// periodicityCounts when numberOfCourses is absent.
		if(min != null) {
			Map<Integer, Integer> counts = periodicityCounts.get(column.id);
			if(counts == null) {
				counts = new HashMap<>();
				periodicityCounts.put(column.id, counts);
			}
			counts.put(priority, periodsCount);
		}
		
		// memorizzo per ogni treno la sua posizione nella cadenza
		
		for(Slot s: column.getSlots()) {
			// scarta tutti i train-part non fermati
			LinkedList<Sheet2> parts = trainPartsByTrain.get(column.id).get(s);
			parts = keepLocatedStops(parts);
			
			// Every slot of the group is placed, each against the reference of its own priority.
			// With min 0 and spacing 1800, an offset of 3600 gives index 2. Trains with fewer than
			// two located stops, or a group with no min, get no index.
			if(parts.size() > 1) {
				Scope scheduledTime = scheduledTime(trainPartsByPriority.get(s.getPriority()).get(0));
				Integer offset = scheduledTime(parts.get(0)).getEnd() - scheduledTime.getEnd();
				if(min != null) {
					trainOffsets.put(s.getLabel(), (offset - min) / minValue);
				}
			}
		}
	}

	/**
	 * Numbers the distinct stop sequences of the group from 1 upward, in the iteration order of
	 * the slot map, and tags each slot with its priority. For example, trains A and B through X,
	 * Y, Z and train C through X, Z give two priorities, with A and B sharing one. A new priority
	 * stores Sheet2 copies of the first matching train's stops, and their times then have that
	 * first stop's scheduled departure subtracted.
	 */
	private Map<Integer, LinkedList<Sheet2>> buildGroupPaths(Column group) {
		Map<Integer, LinkedList<Sheet2>> trainPartsByPriority = new HashMap<>();
		int priority = 0;

		// Qua divido in gruppi i percorsi (in base al loro essere diversi)
		for(Entry<Slot, LinkedList<Sheet2>> e: trainPartsByTrain.get(group.id).entrySet()) {
			boolean matchesOtherPriorities = false;
			for(Entry<Integer, LinkedList<Sheet2>> p: trainPartsByPriority.entrySet()) {
				// samePath compares only the order of ocpRefs, so trains at different times with
				// the same stops share a priority.
				if(samePath(e.getValue(), p.getValue())) {
					e.getKey().setPriority(p.getKey());
					matchesOtherPriorities = true;
				}
			}
			
			if(!matchesOtherPriorities) {
				priority++;
				LinkedList<Sheet2> parts = new LinkedList<>();
				// Each Sheet2 goes through its copy constructor before the times are shifted
				// below.
				for(Sheet2 part: e.getValue()) parts.add(new Sheet2(part));
				
				trainPartsByPriority.put(priority, parts);
				e.getKey().setPriority(priority);
			}
		}
		
		for(LinkedList<Sheet2> parts: trainPartsByPriority.values()) {
			// normalizzazione orari
			Integer firstDepartureTime = scheduledTime(parts.getFirst()).getEnd();
			
			for(Sheet2 part: parts) {
				Scope time = scheduledTime(part);
				if(time.getStart() != null) time.setStartTime(time.getStart() - firstDepartureTime);
				if(time.getEnd() != null) time.setEndTime(time.getEnd() - firstDepartureTime);
			}
		}
		
		return trainPartsByPriority;
	}

	/**
	 * Returns a filtered copy, or null for a null list. Every stop's ocpRef is expected to be a
	 * key of model.validators.
	 */
	private LinkedList<Sheet2> keepLocatedStops(LinkedList<Sheet2> parts) {
		if(parts == null) return null;
		LinkedList<Sheet2> filteredParts = new LinkedList<>();
		for(Sheet2 part: parts) {
			if(model.validators.get(part.title).getValue() != null) filteredParts.add(part);
		}
		return filteredParts;
	}

	/**
	 * Two stop lists are the same path when they have equal length and the same ocpRef at each
	 * position; times are not compared.
	 */
	private boolean samePath(LinkedList<Sheet2> a, LinkedList<Sheet2> b) {
		if(a.size() != b.size()) return false;
		for(int i = 0;i < a.size();i++) {
			Sheet2 stopA = a.get(i);
			Sheet2 stopB = b.get(i);
			if(!stopA.title.equals(stopB.title)) return false;
		}
		return true;
	}
	
	/**
	 * Importa tutti i treni di una famiglia.
	 * @param group la famiglia da importare
	 * @return numero di treni che sono stati importati
	 */
	private int importFamilies(Column group) {
		// Builds all priority paths of the group and adds up the trains imported by each family. A
		// group rejected by buildFamilyPaths counts as 0.
		Map<Integer, LinkedList<DatiFamigliaPercorsoLocalita>> paths = buildFamilyPaths(group);
		if(paths == null) return 0;
		int importedFamilies = 0;
		
		for(Entry<Integer, LinkedList<DatiFamigliaPercorsoLocalita>> entry: paths.entrySet()) {
			int priority = entry.getKey();
			importedFamilies += importFamily(group, priority, entry.getValue());
		}
		
		return importedFamilies;
	}
	
	/**
	 * Creates and fills one family for a priority: path, cadence, start time, course counts, name,
	 * ghost trains, operator, composition, category, periodicity and collection, in that order. A
	 * step that rejects the family deletes it and returns 0; success returns the number of the
	 * priority's slots.
	 */
	private int importFamily(Column group, int priority, LinkedList<DatiFamigliaPercorsoLocalita> fathers) {
		Integer id_sheet = null;
		
		try {
			// A family path needs at least two stops.
			if(fathers == null || fathers.size() < 2) return 0;
			
			String name = familyName(group, priority);

			// The family name must be new. It is the group description, or its id when the
			// description is blank, with -priority added when the group has several priorities.
			if(datastore.getFamilies().findByName(name) != null) {
				importOptions.owner.writeLog(messages.getString("RailMLImport.errore"),
						MessageFormat.format(messages.getString("RailMLImport.famigliaGiaPresente"), name));
				return 0;
			}
			
			// - CREO LA FAMIGLIA
			
			id_sheet = datastore.getFamilies().nextId();
			
			// - SALVO IL PERCORSO

			datastore.getFamilies().setPath(id_sheet, fathers);
			
			// - SALVO LA CADENZA
			
			computeFamilyOffsets(group, priority);
			
			// computeFamilyOffsets has just filled the spacing, counts and offsets read below. The
			// group's treno:time-interval wins, and an unparsable value leaves null and rejects
			// the family. Only when the attribute is absent is the computed spacing used.
			Integer cadenzaCarrozze = null;
			if(group.timeInterval != null) {
				try {
					cadenzaCarrozze = Integer.parseInt(group.timeInterval);
				} catch(Exception ex) {}
			} else {
				cadenzaCarrozze = minSpacingByGroup.get(group.id).get(priority);
			}
			
			// A family without a cadence is deleted at once, before any other attribute is set.
			if(cadenzaCarrozze == null) {
				importOptions.owner.writeLog(messages.getString("RailMLImport.errore"),
						MessageFormat.format(messages.getString("RailMLImport.cadenzaNonTrovataONonValida"), name));
				datastore.getFamilies().delete(new HashSet<Integer>(Arrays.asList(new Integer[] {id_sheet})));
				return 0;
			}
			
			datastore.getFamilies().setCadence(id_sheet, cadenzaCarrozze);
			
			// - SALVO LA PARTENZA DEL PRIMO TRENO
			
			if(group.firstTrainDeparture != null) {
				// An unparsable first-train departure is ignored, and the family keeps its default
				// start.
				try {
					datastore.getFamilies().setFamilyStartTime(id_sheet, Integer.parseInt(group.firstTrainDeparture));
				} catch(NumberFormatException ex) {}
			}
			
			// - SALVO IL NUMERO-TRENI
			
			Integer numeroTreni = null;
			// numberOfCourses overrides the computed count, and an unparsable value sets no count
			// at all. The count also decides, below, which forward ghost trains may stay active.
			if(group.numberOfCourses != null) {
				try {
					numeroTreni = Integer.parseInt(group.numberOfCourses);
				} catch(Exception ex) {}
				if(numeroTreni != null) datastore.getFamilies().setTrainCount(id_sheet, numeroTreni);
			} else {
				numeroTreni = periodicityCounts.get(group.id).get(priority);
				if(numeroTreni != null) datastore.getFamilies().setTrainCount(id_sheet, numeroTreni);
			}
			// The backward count exists only when given explicitly; without it, no backward ghost
			// trains are listed for deactivation.
			Integer numeroTreniInversioInverso = null;
			if(group.numberOfBackwardCourses != null) {
				try {
					numeroTreniInversioInverso = Integer.parseInt(group.numberOfBackwardCourses);
				} catch(Exception ex) {}
				if(numeroTreniInversioInverso != null) datastore.getFamilies().setBackwardTrainCount(id_sheet, numeroTreniInversioInverso);
			}
			
			// - SALVO L'ALIAS DELLA FAMIGLIA
			
			try {
				// When the alias parser rejects the name, the family keeps its previous name.
				datastore.getFamilies().setName(id_sheet, datastore.getAliases().parse(name));
			} catch(ErroreGenerico ex) {}
			
			// - CONFIGURO I TRENI "FANTASMA" DELLA FAMIGLIA
			
			Set<TrenoRiferimento> s = datastore.getFamilies().getTrains(id_sheet);
			// Ghost trains are split by which progressive is set: forward trains by
			// getProgressivaTrenoFamiglia, the others by their symmetric progressive.
			Map<Integer, TrenoRiferimento> trainsByForwardEpicycle = new HashMap<>(); // map nth train with nth cycle's train
			Map<Integer, TrenoRiferimento> trainsByInverseEpicycle = new HashMap<>();
			for(TrenoRiferimento treno: s) {
				if(treno.getProgressivaTrenoFamiglia() != null) {
					trainsByForwardEpicycle.put(treno.getProgressivaTrenoFamiglia(), treno);
				} else {
					trainsByInverseEpicycle.put(treno.getProgressivaTrenoFamigliaSimmetrico(), treno);
				}
			}

			// The offsets are stored only when known. maxOffsetsByGroup holds whatever
			// computeFamilyOffsets put there for this priority.
			Integer minimoInversione = minOffsetsByGroup.get(group.id).get(priority);
			Integer massimoInversione = maxOffsetsByGroup.get(group.id).get(priority);
			if(minimoInversione != null) {
				datastore.getFamilies().setMinOffset(id_sheet, minimoInversione);
			}
			if(massimoInversione != null) {
				datastore.getFamilies().setMaxOffset(id_sheet, massimoInversione);
			}
			
			// Every ghost train is switched off first, and only those matched by a RailML train
			// are switched on again below.
			for(TrenoRiferimento treno: s) {
				datastore.getTrains().impostaStato(treno, false);
			}
			
			// numbers1 and numbers2 start as 0 to count - 1 for forward and backward trains.
			// Indices matched by an imported train are removed below, and the rest are
			// deactivated.
			HashSet<Integer> numbers1 = new HashSet<>();
			if(numeroTreni != null) {
				for(int j = 0;j < numeroTreni;j++) {
					numbers1.add(j);
				}
			}
			HashSet<Integer> numbers2 = new HashSet<>();
			if(numeroTreniInversioInverso != null) {
				for(int j = 0;j < numeroTreniInversioInverso;j++) {
					numbers2.add(j);
				}
			}
			
			for(Slot treno: group.findSlots(priority)) {
				// rendo attivo il treno-fantasma corrispondente e ne assegno il numero
				TrenoRiferimento tr = trainsByForwardEpicycle.get(trainOffsets.getOrDefault(treno.getLabel(), null));
				if(tr != null) {
					datastore.getTrains().impostaStato(tr, true);
					// The last passage is the number of stops in the family path.
					datastore.getTrains().setUltimoPassaggio(tr, fathers.size());
					// With primo false, trainNumberById returns null when the number is missing,
					// invalid or already in use, and that null becomes the description.
					String trainNumber = trainNumberById(treno.getLabel(), false);
					datastore.getTrains().setDescription(tr, trainNumber);

					try {
						datastore.getTrains().setTrainNumber(tr, datastore.getAliases().parse(trainNumber));
					} catch(ErroreGenerico ex) {}
					numbers1.remove(tr.getProgressivaTrenoFamiglia());
					numbers2.remove(tr.getProgressivaTrenoFamigliaSimmetrico());
				}
			}
			for(Integer i: numbers1) {
				TrenoRiferimento tr = trainsByForwardEpicycle.get(i);
				datastore.getTrains().setActive(tr, false);
			}
			for(Integer i: numbers2) {
				TrenoRiferimento tr = trainsByInverseEpicycle.get(i);
				datastore.getTrains().setActive(tr, false);
			}
			
			// - SALVO IL GESTORE-TRENO DELLA FAMIGLIA
			
			String sc = null;
			// The first disagreement between two parts' operators logs once and leaves the family
			// without an operator. sc keeps the last non-null operator seen.
			boolean homonym = false;
			for(Slot treno: group.findSlots(priority)) {
				for(Tags sequenza: model.units.get(treno.getLabel()).sequences.values()) {
					for(String id_mapTreno: sequenza.values) {
						String operatore = null;

						TrainPart t = model.widgets.get(id_mapTreno);
						// The operator attribute of the part wins; otherwise the name comes from
						// the bound operator unit.
						if(t.operator != null) {
							operatore = t.operator;
						} else {
							// altrimenti uso l'organizational unit binding
							CodeSet gestore = model.codes.get(t.binding.operatorRef);
							if(gestore != null) operatore = gestore.getPreferred();
						}
						if(sc != null && !sc.equals(operatore)) if(!homonym) {
							importOptions.owner.writeLog(
									messages.getString("RailMLImport.attenzione"),
									MessageFormat.format(messages.getString("RailMLImport.gestoreTreniFamigliaNonOmogeneo"), name));
							homonym = true;
						}
						if(operatore != null) sc = operatore;
					}
				}
			}
			if(!homonym) {
				if(sc == null) importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages
						.getString("RailMLImport.famigliaSenzaGestore"), name));
				else {
					// The operator name is resolved with the OCP code type, and an unknown name is
					// only logged.
					Integer id_sc = descriptions.getIdByDescrizione(importOptions.tipoCodiceOCP.getID(), sc);
					if(id_sc == null) importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
							MessageFormat.format(messages.getString("RailMLImport.gestoreFamigliaNonTrovato"), name, sc));
					else datastore.getFamilies().setOperator(id_sheet, id_sc);
				}
			}
			
			// - CERCO LA COMPOSIZIONE DELLA FAMIGLIA
			
			if(group.formationRef == null) {
				String compositionId = null; // un solo riferimento alla composizione dev'essere presente
				// Without a group formationRef, the parts' formationRefs are compared. After a
				// mismatch the scan stops at the next slot, but the first reference found is still
				// the one applied.
				boolean multi = false;
				for(Slot treno: group.findSlots(priority)) {
					if(multi) break;
					for(Tags sequenza: model.units.get(treno.getLabel()).sequences.values()) {
						for(String id_mapTreno: sequenza.values) {
							TrainPart t = model.widgets.get(id_mapTreno);
							if(t.formation != null) {
								if(t.formation.formationRef == null) continue;
								if(compositionId == null) compositionId = t.formation.formationRef;
								if(!t.formation.formationRef.equals(compositionId)) {
									importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
											MessageFormat.format(messages.getString("RailMLImport.composizioneTreniFamigliaNonOmogenea"), name));
									multi = true;
									break;
								}
							}
						}
					}
				}
				
				if(compositionId != null) {
					Formation ih = model.headers.get(compositionId);
					// The formation is described by its name, or by its description when the name
					// is missing; a missing formation leaves no description.
					String st = (ih == null) ? null : (ih.name != null) ? ih.name : ih.description;
					if(st == null) importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
							MessageFormat.format(messages.getString("RailMLImport.composizioneFamigliaSenzaDescrizione"), name));
					else {
						IDatiComposizione compFinale = null;
						// The first composition whose description in the OCP code type equals that
						// text exactly is chosen.
						for(IDatiComposizione ic: datastore.getTables().getCompositionRepository().getAll()) {
							if(st.equals(ic.getDescrizione(importOptions.tipoCodiceOCP))) {
								compFinale = ic;
								break;
							}
						}
						
						if(compFinale != null) datastore.getFamilies().setComposition(id_sheet, compFinale);
						else importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
								MessageFormat.format(messages.getString("RailMLImport.composizioneFamigliaNonValida"), name, st));
					}
				}
			} else {
				// composizione indicata nel gruppo di treni
				
				IDatiComposizione compFinale = null;
				// A formationRef on the group itself overrides the parts, and an unknown ref is
				// logged as an unknown composition.
				Formation ih = model.headers.get(group.formationRef);
				
				if(ih != null) {
					String st = ih.name != null ? ih.name : ih.description;
					
					if(st == null) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
								MessageFormat.format(messages.getString("RailMLImport.composizioneFamigliaSenzaDescrizione"), name));
					} else {
						for(IDatiComposizione ic: datastore.getTables().getCompositionRepository().getAll()) {
							if(st.equals(ic.getDescrizione(importOptions.tipoCodiceOCP))) {
								compFinale = ic;
								break;
							}
						}
						
						if(compFinale != null) datastore.getFamilies().setComposition(id_sheet, compFinale);
						else importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
								MessageFormat.format(messages.getString("RailMLImport.composizioneFamigliaNonValida"), name, st));
					}
				} else {
					importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString(
							"RailMLImport.composizioneFamigliaNonValida"), name, messages.getString("RailMLImport.sconosciuto")));
				}
			}
			
			// - SALVO LA CATEGORIA DELLA FAMIGLIA

			if(group.categoryRef != null) {
				// Categoria esplicitamente indicata nei gruppi di treni.
				Formatting frmt = model.formats.get(group.categoryRef);
				// The category is looked up by name first, then by description, then by id, each
				// lowercased, in the map of tipoCodiceCategorie. A category named R with
				// description Regional and id c1 is tried as r, regional and c1. The group's
				// categoryRef is expected to name a parsed category.
				Integer id_categoria_formattata = (frmt.fontSize == null) ? null : categoryIdsByDescription.get(importOptions.tipoCodiceCategorie).get(frmt.fontSize.toLowerCase());
				if(id_categoria_formattata == null && frmt.color != null) id_categoria_formattata = categoryIdsByDescription.get(importOptions.tipoCodiceCategorie).get(frmt.color.
						toLowerCase());
				if(id_categoria_formattata == null && frmt.fontName != null) id_categoria_formattata = categoryIdsByDescription.get(importOptions.tipoCodiceCategorie).get(frmt.fontName.
						toLowerCase());
				
				if(id_categoria_formattata == null) {
					importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
							MessageFormat.format(messages.getString("RailMLImport.categoriaFamigliaNonValida"), name, categoryName(frmt)));
				} else {
					datastore.getFamilies().setCategory(id_sheet, id_categoria_formattata);
				}
			} else {
				// Categoria indicata nei train-part.
				
				String sfx = null;
				// Without a group category, the first categoryRef among the parts decides, and
				// every differing one is logged.
				for(Slot treno: group.findSlots(priority)) {
					for(Tags sequenza: model.units.get(treno.getLabel()).sequences.values()) {
						for(String id_mapTreno: sequenza.values) {
							TrainPart t = model.widgets.get(id_mapTreno);
							
							if(t.categoryRef != null) {
								if(sfx == null) sfx = t.categoryRef;
								if(!t.categoryRef.equals(sfx)) importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
										MessageFormat.format(messages.getString("RailMLImport.categoriaTreniFamigliaNonOmogenea"), name));
							}
						}
					}
				}
				
				if(sfx != null) {
					Formatting at = model.formats.get(sfx);
					
					Integer id_categoria = null;
					if(at.fontSize != null) id_categoria = categoryIdsByDescription.get(importOptions.tipoCodiceCategorie).get(at.fontSize.toLowerCase());
					if(id_categoria == null && at.color != null) id_categoria = categoryIdsByDescription.get(importOptions.tipoCodiceCategorie).get(at.color.toLowerCase());
					if(id_categoria == null && at.fontName != null) id_categoria = categoryIdsByDescription.get(importOptions.tipoCodiceCategorie).get(at.fontName.toLowerCase());
					
					if(id_categoria == null) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
								MessageFormat.format(messages.getString("RailMLImport.categoriaFamigliaNonValida"), name, categoryName(at)));
					} else {
						datastore.getFamilies().setCategory(id_sheet, id_categoria);
					}
				} else {
					// Without any category, the family is deleted unless
					// forzaImportTreniSenzaCategoria is set. In that case it gets
					// importOptions.minValue as its category.
					String message;
					// categoria predefinita, se ammessa
					if(!importOptions.forzaImportTreniSenzaCategoria) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.errore"),
								MessageFormat.format(messages.getString("RailMLImport.categoriaFamigliaNonTrovataErr"), name));
						datastore.getFamilies().delete(new HashSet<Integer>(Arrays.asList(new Integer[] {id_sheet})));
						return 0;
					} else {
						message = messages.getString("RailMLImport.categoriaFamigliaNonTrovata");
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(message, name));
					}
					datastore.getFamilies().setCategory(id_sheet, importOptions.minValue);
				}
			}
			
			// - SALVO LA PERIODICITA' DELLA FAMIGLIA
			
			PeriodicityRef periodicita = null;
			// The family's operating period must be shared by its parts. After a mismatch the
			// choice is cleared, and the next part that carries a reference becomes the new
			// candidate.
			for(Slot treno: group.findSlots(priority)) {
				for(Tags sequenza: model.units.get(treno.getLabel()).sequences.values()) {
					for(String id_mapTreno: sequenza.values) {
						TrainPart t = model.widgets.get(id_mapTreno);
						// The operating-period reference is optional; a part without one is
						// skipped, as for single trains.
						if(t.operatingPeriod.ref == null) continue;
						if(periodicita == null) periodicita = t.operatingPeriod;
						if(!t.operatingPeriod.ref.equals(periodicita.ref)) {
							importOptions.owner
									.writeLog(messages.getString("RailMLImport.attenzione"),
											MessageFormat.format(messages.getString("RailMLImport.periodicitaFamigliaNonOmogenea"), name));
							periodicita = null;
						}
					}
				}
			}
			
			// - CERCO LA PERIODICITA' GIUSTA
			
			if(periodicita != null) {
				// model.selections is keyed by the raw operatingPeriod id, the same text the refs
				// carry.
				Service p = findOrCreatePeriodicity(model.selections.get(periodicita.ref));
				
				DatiPeriodicitaFamiglia periodicitaFamiglia = new DatiPeriodicitaFamiglia();
				periodicitaFamiglia.idFamiglia = id_sheet;
				periodicitaFamiglia.daPassaggio = 1;
				// When no service can be found or created, importOptions.maxValue serves as
				// fallback, and without it the family is deleted.
				if(p == null) {
					if(importOptions.maxValue == null) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.errore"),
								MessageFormat.format(messages.getString("RailMLImport.famigliaSenzaPeriodicitaErr"), name));
						datastore.getFamilies().delete(new HashSet<Integer>(Arrays.asList(new Integer[] {id_sheet})));
						return 0;
					} else periodicitaFamiglia.idServizio = importOptions.maxValue;
				} else periodicitaFamiglia.idServizio = p.getId();
				
				datastore.getFamilies().setPeriodicities(new LinkedList<DatiPeriodicitaFamiglia>(Arrays.asList(new DatiPeriodicitaFamiglia[] {periodicitaFamiglia})));
			} else {
				// With no common operating period, the family is deleted unless
				// forzaImportFamiglieSenzaPeriodicita is set. In that case it gets
				// importOptions.maxValue from its first passage.
				if(!importOptions.forzaImportFamiglieSenzaPeriodicita) {
					importOptions.owner.writeLog(messages.getString("RailMLImport.errore"),
							MessageFormat.format(messages.getString("RailMLImport.famigliaSenzaPeriodicitaErr"), name));
					datastore.getFamilies().delete(new HashSet<Integer>(Arrays.asList(new Integer[] {id_sheet})));
					return 0;
				} else {
					importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
							MessageFormat.format(messages.getString("RailMLImport.famigliaSenzaPeriodicita"), name));
					DatiPeriodicitaFamiglia periodicitaFamiglia = new DatiPeriodicitaFamiglia();
					periodicitaFamiglia.idFamiglia = id_sheet;
					periodicitaFamiglia.daPassaggio = 1;
					periodicitaFamiglia.idServizio = importOptions.maxValue;
					datastore.getFamilies().setPeriodicities(new LinkedList<DatiPeriodicitaFamiglia>(Arrays.asList(new DatiPeriodicitaFamiglia[] {periodicitaFamiglia})));
				}
			}
			
			// - SALVO LA COLLEZIONE DI DATI DELLA FAMIGLIA
			
			if(importOptions.dataCollection == null) {
				// A collection chosen in the options overrides the group's own. Otherwise
				// treno:collection must match a collection description exactly, and a missing
				// attribute is logged as well.
				if(group.collection != null) {
					if(collectionIdsByDescription.containsKey(group.collection)) {
						datastore.getFamilies().setCollection(id_sheet, collectionIdsByDescription.get(group.collection));
					} else {
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
								MessageFormat.format(messages.getString("RailMLImport.collezioneFamigliaNonTrovata"), name, group.collection));
					}
				} else {
					importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
							MessageFormat.format(messages.getString("RailMLImport.collezioneFamigliaNonTrovata"), name, group.collection));
				}
			} else {
				datastore.getFamilies().setCollection(id_sheet, importOptions.dataCollection.idCollezione);
			}
		} catch(Exception e) {
			// Any unexpected exception deletes the half-built family, so no partial family is
			// kept; a failure of that delete is ignored.
			e.printStackTrace();
			if(id_sheet != null) {
				try {
					datastore.getFamilies().delete(new HashSet<Integer>(Arrays.asList(new Integer[] {id_sheet})));
				} catch(ErroreFamigliaNonValida ex) {}
			}
			return 0;
		}
		
		// Success counts every slot of the priority as imported, including trains that matched no
		// ghost train.
		return Iterables.size(group.findSlots(priority));
	}

	/**
	 * Turns an operating period's bitMask into one boolean per scenario day. Without dates of its
	 * own it uses the single timetablePeriod and gives up with null when there are several; a
	 * missing mask or any error also gives null. Mask character 0 maps to the period's start day:
	 * with start day cs = -2, end day ce = 10 and a 7-day scenario, days 0 to 6 read mask
	 * characters 2 to 8.
	 */
	private boolean[] periodicityBits(Selection p) {
		if(p == null) return null;
		
		try {
			if(p.getColor() == null) {
				// no data
				return null;
			} else {
				Date di, df;
				
				if(p.getTooltip() == null || p.getHint() == null) {
					// uso le date dell'unico timetablePeriod
					if(model.reports.size() == 1) {
						Report ss = model.reports.values().iterator().next();
						di = dateFormat.parse(ss.category);
						df = dateFormat.parse(ss.status);
					} else {
						return null;
					}
				} else {
					di = dateFormat.parse(p.getTooltip());
					df = dateFormat.parse(p.getHint());
				}
				
				int cs = DateUtils2.daysBetween(importOptions.rules.scenario.dataInizio, di);
				int ce = DateUtils2.daysBetween(importOptions.rules.scenario.dataInizio, df);
				
				boolean[] pattern = new boolean[importOptions.rules.scenario.durata];
				// A period lying wholly before or after the scenario gives an all-false array
				// rather than null.
				if(ce < 0 || cs >= importOptions.rules.scenario.durata) return pattern;
				// The upper bound includes ce, so the period's end day is set as well.
				for(int j = Math.max(0, cs);j <= Math.min(ce, importOptions.rules.scenario.durata - 1);j++) {
					// A mask shorter than the days covered makes charAt throw; the catch below
					// turns that into null.
					pattern[j] = ('1' == p.getColor().charAt(j - cs));
				}
				
				return pattern;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the service for an operating period, caching it by display name. A service found by
	 * description or full name is reused only when the operating period has a mask whose days
	 * equal those the existing service yields over the scenario with the current holidays.
	 * Otherwise a new service is created under the first free name.
	 */
	private Service findOrCreatePeriodicity(Selection p) {
		if(periodicityCache.containsKey(p.getDisplayName())) {
			return periodicityCache.get(p.getDisplayName());
		} else {
			Integer periodicityId = datastore.getPeriodicities().getDescriptionIds().get(p.getDisplayName());
			if(periodicityId == null) periodicityId = datastore.getPeriodicities().getFullNameIds().get(p.getDisplayName());
			
			if(periodicityId == null) {
				// se non esiste, va creata e basta
				Service created = createPeriodicity(p, null);
				periodicityCache.put(p.getDisplayName(), created);
				return created;
			} else {
				// se esiste, va vagliato
				Service existing = datastore.getPeriodicities().getService(periodicityId);
				// An operating period without a bitMask never matches an existing service and
				// always leads to a new, suffixed one.
				if(p.getColor() != null && Arrays.equals(periodicityBits(p), PeriodicityCalculator.computeDaysBounded(existing, importOptions.rules.scenario,
						datastore.getPeriodicities().getHolidays()))) {
					periodicityCache.put(p.getDisplayName(), existing);
					return existing;
				} else {
					// altrimenti, tocca chiamare <<nome>>_2 o <<nome>>_3...
					String name = p.getDisplayName();
					Service newp = null;
					// Suffixes start at 2: if Weekdays and Weekdays_2 already exist, the new
					// service is named Weekdays_3.
					for(int j = 2;newp == null;j++) {
						if(datastore.getPeriodicities().getFullNameIds().get(name) == null) {
							newp = createPeriodicity(p, name);
							periodicityCache.put(p.getDisplayName(), newp);
							return newp;
						} else {
							name = p.getDisplayName() + "_" + j;
						}
					}
					return null;
				}
			}
		}
	}

	/**
	 * Crea la periodicità corrispondente a un operatingPeriod.
	 */
	private Service createPeriodicity(Selection s, String name) {
		// Builds a service from an operating period under the given name, or under its display
		// name when name is null. An existing service with that full name is returned as it is,
		// without being changed.
		String calendario = (name == null) ? s.getDisplayName() : name;
		
		if(s == null) {
			return null;
		} else if(datastore.getPeriodicities().getFullNameIds().get(calendario) != null) {
			return datastore.getPeriodicities().getService(datastore.getPeriodicities().getFullNameIds().get(calendario));
		} else {
			Integer start = null, end = null;
			try {
				int startDay, endDay;
				// Without its own dates, the operating period takes firstPeriod's dates when it
				// refers to that period, and otherwise the whole scenario, days 0 to durata - 1.
				if(s.getTooltip() == null || s.getHint() == null) {
					if(firstPeriod.name.equals(s.getIcon())) {
						startDay = DateUtils2.daysBetween(importOptions.rules.scenario.dataInizio, dateFormat.parse(firstPeriod.category));
						endDay = DateUtils2.daysBetween(importOptions.rules.scenario.dataInizio, dateFormat.parse(firstPeriod.status));
					} else {
						startDay = 0;
						endDay = importOptions.rules.scenario.durata - 1;
					}
				} else {
					startDay = DateUtils2.daysBetween(importOptions.rules.scenario.dataInizio, dateFormat.parse(s.getTooltip()));
					endDay = DateUtils2.daysBetween(importOptions.rules.scenario.dataInizio, dateFormat.parse(s.getHint()));
				}
				start = startDay;
				// With a 365-day scenario, an end day of 400 becomes 364, while a start day of 365
				// or more returns null.
				end = Math.min(endDay, importOptions.rules.scenario.durata - 1);
				if(start >= importOptions.rules.scenario.durata) return null;
			} catch(ParseException ex) {}
			
			// A date that fails to parse leaves start and end null for createService.
			Service periodicita = datastore.getPeriodicities().createService(calendario, calendario, start, end);
			if(periodicita == null) return null;
			
			// solo bitmask
			if(s.getColor() != null && s.items.isEmpty() && s.rows.isEmpty()) {
				// Only a bare mask, with no operating days and no special services, is copied as a
				// mask by PeriodicityUtils.addPeriodicityFromMask.
				PeriodicityUtils.addPeriodicityFromMask(periodicita, s.getColor());
				return periodicita;
			}
			
			// giorni operativi e deroghe
			Integer primoGiornoEffettivo = null;
			// Each deviance adds a code built from its group's operatingCode, with its
			// holidayOffset as offset. A group without deviances adds one code whose offset is the
			// last holidayOffset parsed so far, null before any. PeriodicityUtils.parseDayMask
			// turns the operatingCode text into the code.
			for(Group f: s.items) {
				if(!f.members.isEmpty()) {
					for(Member c: f.members) {
						primoGiornoEffettivo = Integer.parseInt(c.id);
						DatiPeriodicitaCodice op = new DatiPeriodicitaCodice(null);
						op.offsetPeriodicita = primoGiornoEffettivo;
						if(f.name != null) {
							op.codice = PeriodicityUtils.parseDayMask(f.name);
							op.offsetPeriodicita = Integer.parseInt(c.contact);
							periodicita.addPeriodicitaCodici(op);
						}
					}
				} else {
					DatiPeriodicitaCodice op = new DatiPeriodicitaCodice(null);
					op.offsetPeriodicita = primoGiornoEffettivo;
					if(f.name != null) {
						op.codice = PeriodicityUtils.parseDayMask(f.name);
						periodicita.addPeriodicitaCodici(op);
					}
				}
			}
			
			// date incluse/escluse
			int numero_sci = 1;
			// A special date is kept only when its start is after dataInizio and its end before
			// dataFine, as Date.after and Date.before compare them. Kept dates are numbered 1, 2,
			// 3 in file order. Type include marks an inclusion, and any other value an exclusion.
			for(Contact sci: s.rows) {
				try {
					DatiPeriodicitaSpeciale sc = new DatiPeriodicitaSpeciale(null);
					sc.includi = "include".equals(sci.phone);
					sc.sequenza = numero_sci;
					Date inizio, fine;
					if(sci.email == null) {
						inizio = dateFormat.parse(sci.fax);
						fine = dateFormat.parse(sci.website);
					} else {
						inizio = dateFormat.parse(sci.email);
						fine = inizio;
					}
					
					if(inizio.after(importOptions.rules.scenario.dataInizio) && fine.before(importOptions.rules.scenario.dataFine)) {
						sc.daGiorno = DateUtils2.daysBetween(importOptions.rules.scenario.dataInizio, inizio);
						sc.aGiorno = DateUtils2.daysBetween(importOptions.rules.scenario.dataInizio, fine);
						periodicita.addPeriodicitaSpeciale(sc);
						numero_sci++;
					}
				} catch(ParseException e) {
					// One unparsable special date makes the method return null for the whole
					// operating period.
					return null;
				}
			}
			
			return periodicita;
		}
	}
	
	/**
	 * Same preference as the category lookup: name, then description, then id; used only in log
	 * messages.
	 */
	private String categoryName(Formatting attributoScg) {
		return attributoScg.fontSize == null ? (attributoScg.color == null) ? attributoScg.fontName : attributoScg.color : attributoScg.fontSize;
	}
	
	/**
	 * Imports one RailML train as one or more datastore trains, one per run of consecutive
	 * sequences that share a category. Each run is routed, created, numbered and given operator,
	 * composition, category, periodicity and collection. Returns false when the train is rejected;
	 * an unexpected exception removes the train being built.
	 */
	private boolean importTrain(Train2 train) {
		TrenoRiferimento trenoRiferimento = null;
		try {
			String original_name = trainNumberOf(train, true);
			
			// Sequence 1 must exist, even though sequences are later renumbered per run.
			if(!train.sequences.containsKey(1)) {
				importOptions.owner.writeLog(messages.getString("RailMLImport.errore"),
						MessageFormat.format(messages.getString("RailMLImport.trainPartSequence1Mancante"), original_name));
				return false;
			}
			
			// Le sequenze consecutive con la stessa categoria formano un treno distinto.
			
			boolean homonyms = false;
			// Sequences, in map iteration order, are split into runs of equal category. With
			// sequences 1 and 2 of category c1 and sequence 3 of c2, two datastore trains are
			// made, one from 1 and 2 and one from 3, each renumbered from 1.
			LinkedList<Tags> grezze = new LinkedList<>(train.sequences.values());
			
			while(!grezze.isEmpty()) {
				LinkedList<Tags> uguali = new LinkedList<>();
				String category = trainCategory(grezze.getFirst(), original_name);
				uguali.addLast(grezze.removeFirst());
				while(!grezze.isEmpty() && Objects.equals(category, trainCategory(grezze.getFirst(), original_name))) uguali.addLast(grezze.removeFirst());
				// homonyms becomes true once any run leaves sequences behind, and it stays true.
				// Every run of a split train therefore gets a category suffix, while an unsplit
				// train keeps its plain number.
				homonyms = homonyms || !grezze.isEmpty();
				
				TreeMap<Integer, Tags> trainSheetsByPriority = new TreeMap<>();
				int sequenza = 1;
				for(Tags m: uguali) trainSheetsByPriority.put(sequenza++, m);

				String categoryId = null; // suffisso del numero del treno
				if(category != null && homonyms) {
					// più treni dallo stesso train: il numero viene suffissato con la categoria
					Formatting s = model.formats.get(category);
					if(s.fontSize != null) categoryId = s.fontSize;
					else if(s.color != null) categoryId = s.color;
					else categoryId = s.fontName;
				}
				
				// Each run asks for its own unique number, so an already used number gets a
				// counter added.
				original_name = uniqueTrainNumber(train, categoryId, true);
				TreeMap<Integer, TrainPart> parts = new TreeMap<>();
				TreeMap<Integer, Integer> partOffsets1 = new TreeMap<>();
				TreeMap<Integer, Integer> partOffsets2 = new TreeMap<>();
				
				// Within a sequence, every referenced part must match the first one stop by stop,
				// as checked by samePartStops; only the first part is used for the path.
				for(Entry<Integer, Tags> e: trainSheetsByPriority.entrySet()) {
					TrainPart parte = null;
					for(String trainPartRef: e.getValue().values) {
						if(parte == null) {
							parte = model.widgets.get(trainPartRef); // prima parte
						} else if(!samePartStops(parte, model.widgets.get(trainPartRef))) {
							importOptions.owner.writeLog(messages.getString("RailMLImport.errore"),
									MessageFormat.format(messages.getString("RailMLImport.trainPartSequenceMismatch"), original_name));
							return false;
						}
					}
					if(parte != null) parts.put(e.getKey(), parte);
				}
				
				// A train whose type is set to anything other than commercial is skipped with a
				// warning.
				if(train.type != null && !train.type.equals("commercial")) {
					importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
							MessageFormat.format(messages.getString("RailMLImport.typeNotCommercial"), original_name, train.type));
					return false;
				}
				
				// buildTrainPath also fills the first and last path position of each sequence,
				// which the composition and periodicity steps below use.
				LinkedList<DatiPercorsoLocalita> path = buildTrainPath(parts, partOffsets1, partOffsets2, original_name);
				if(path == null || path.size() < 2) {
					importOptions.owner.writeLog(messages.getString("RailMLImport.errore"),
							MessageFormat.format(messages.getString("RailMLImport.percorsoImpossibile"), original_name));
					return false;
				}
				
				trenoRiferimento = datastore.getTrains().creaTreno();
				datastore.getTrains().setPath(trenoRiferimento, path);
				// The number is set as a number change at stop 1, after the alias parser has read
				// it.
				datastore.getTrains().setCambioNumero(trenoRiferimento, 1, datastore.getAliases().parse(original_name));
				
				if(train.description == null) datastore.getTrains().setDescription(trenoRiferimento, original_name);
				else datastore.getTrains().setDescription(trenoRiferimento, train.description);
				
				// - SALVO IL GESTORE DEL TRENO
				
				String operazione = null;
				// Same operator rule as for families: the first disagreement logs once and leaves
				// the train without an operator.
				boolean multi = false;
				for(Tags e: trainSheetsByPriority.values()) {
					for(String tp_riferimento: e.values) {
						String operatore = null;

						TrainPart t = model.widgets.get(tp_riferimento);
						if(t.operator != null) {
							operatore = t.operator;
						} else {
							// altrimenti uso l'organizational unit binding
							CodeSet gestore = model.codes.get(t.binding.operatorRef);
							if(gestore != null) operatore = gestore.getPreferred();
						}
						if(operazione != null && !operazione.equals(operatore)) {
							if(!multi) {
								importOptions.owner.writeLog(
										messages.getString("RailMLImport.attenzione"),
										MessageFormat.format(messages.getString("RailMLImport.gestoreTreniNonOmogeneo"), original_name));
							}
							multi = true;
						}
						if(operatore != null) operazione = operatore;
					}
				}
				
				if(!multi) {
					if(operazione == null) importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
							MessageFormat.format(messages.getString("RailMLImport.trenoSenzaGestore"), original_name));
					else {
						Integer id_sc = descriptions.getIdByDescrizione(importOptions.tipoCodiceOCP.getID(), operazione);
						if(id_sc == null) importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
								MessageFormat.format(messages.getString("RailMLImport.gestoreTrenoNonTrovato"), original_name, operazione));
						else datastore.getTrains().setOperator(trenoRiferimento, id_sc);
					}
				}
				
				// - SALVO LA COMPOSIZIONE DEL TRENO
				
				boolean success = false;
				// Each part with a formation sets its composition from the path position where its
				// sequence starts. Weight, load and length are parsed as doubles at the same
				// position.
				for(Entry<Integer, Tags> e: trainSheetsByPriority.entrySet()) {
					for(String id_mapTreno: e.getValue().values) {
						TrainPart t = model.widgets.get(id_mapTreno);
						if(t.formation != null) {
							CompositionRef ih = t.formation;
							Formation formation = model.headers.get(ih.formationRef);
							String st = (formation == null) ? null : (formation.name != null) ? formation.name : formation.description;
							if(st != null) {
								IDatiComposizione compFinale = null;
								for(IDatiComposizione ic: datastore.getTables().getCompositionRepository().getAll()) {
									if(st.equals(ic.getDescrizione(importOptions.tipoCodiceOCP))) {
										compFinale = ic;
										break;
									}
								}
								
								if(compFinale != null) {
									// a is the 1-based start position of the part's sequence in
									// the path.
									int a = partOffsets1.get(e.getKey());
									
									datastore.getTrains().setComposizione(trenoRiferimento, compFinale, a);
									success = true;
									if(ih.weight != null) datastore.getTrains().impostaPesoTotale(trenoRiferimento, Double.valueOf(Double.parseDouble(ih.weight)), a);
									if(ih.load != null) datastore.getTrains().impostaPesoTrailer(trenoRiferimento, Double.valueOf(Double.parseDouble(ih.load)), a);
									if(ih.length != null) datastore.getTrains().impostaLunghezzaTotale(trenoRiferimento, Double.valueOf(Double.parseDouble(ih.length)), a);
									if(ih.speed != null) {
										// With formationSpeedArco off, the speed is set at every
										// stop from the part's first to its last position, for
										// example 4 to 9. With it on, the speed is given once at
										// the start through impostaVelocitaMassima.
										boolean applicaSuIntera = !importOptions.formationSpeedArco;
										if(applicaSuIntera) {
											// imposto la velocità su ogni fermata del train-part
											int b = partOffsets2.get(e.getKey());
											for(int i = a;i <= b;i++) {
												datastore.getTrains().setMaximumSpeed(trenoRiferimento, i, Integer.valueOf(Integer.parseInt(ih.speed)));
											}
										} else {
											datastore.getTrains().impostaVelocitaMassima(trenoRiferimento, Double.valueOf(Double.parseDouble(ih.speed)), a);
										}
									}
									// timetableLoad is written after load to the same trailer
									// weight, so it replaces load when both are present.
									if(ih.timetableLoad != null) datastore.getTrains().impostaPesoTrailer(trenoRiferimento, Double.valueOf(Double.parseDouble(ih.timetableLoad)), a);
								} else {
									importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
											MessageFormat.format(messages.getString("RailMLImport.composizioneTrenoNonValida"), original_name, st));
								}
							} else {
								importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
										MessageFormat.format(messages.getString("RailMLImport.composizioneTrenoNonIndicata"), original_name));
							}
						}
					}
				}
				// When no part set a composition, the train gets the default trainset.
				if(!success) {
					importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
							MessageFormat.format(messages.getString("RailMLImport.composizioneTrenoSenzaDescrizione"), original_name));
					datastore.getTrains().impostaComposizione(trenoRiferimento, datastore.getAnagrafica().getComposizioni().getDefaultTrainset());
				}
				
				// - CERCO LA CATEGORIA DEL TRENO
				
				if(category != null) {
					Formatting frmt = model.formats.get(category);
					Integer id_categoria = null;
					if(frmt.fontSize != null) id_categoria = categoryIdsByDescription.get(importOptions.tipoCodiceCategorie).get(frmt.fontSize.toLowerCase());
					if(id_categoria == null && frmt.color != null) id_categoria = categoryIdsByDescription.get(importOptions.tipoCodiceCategorie).get(frmt.color.toLowerCase());
					if(id_categoria == null && frmt.fontName != null) id_categoria = categoryIdsByDescription.get(importOptions.tipoCodiceCategorie).get(frmt.fontName.toLowerCase());
					
					if(id_categoria == null) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
								MessageFormat.format(messages.getString("RailMLImport.categoriaTrenoNonValida"), original_name, categoryName(frmt)));
					} else {
						datastore.getTrains().setCategory(trenoRiferimento, id_categoria);
					}
				} else {
					String message;
					// categoria predefinita, se ammessa
					if(!importOptions.forzaImportTreniSenzaCategoria) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.errore"),
								MessageFormat.format(messages.getString("RailMLImport.categoriaTrenoNonTrovataErr"), original_name));
						datastore.getTrains().eliminaTreni(new HashSet<TrenoRiferimento>(Arrays.asList(new TrenoRiferimento[] {trenoRiferimento})));
						return false;
					} else {
						message = messages.getString("RailMLImport.categoriaTrenoNonTrovata");
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(message, original_name));
					}
					datastore.getTrains().setCategory(trenoRiferimento, importOptions.minValue);
				}
				
				// - SALVO LA PERIODICITA' DEL TRENO

				if(importOptions.importaPeriodicita) {
					// One operating period per sequence number; when several parts of a sequence
					// carry one, the last one wins.
					TreeMap<Integer, PeriodicityRef> res = new TreeMap<>();
					for(Entry<Integer, Tags> e: trainSheetsByPriority.entrySet()) {
						for(String id_mapTreno: e.getValue().values) {
							TrainPart t = model.widgets.get(id_mapTreno);
							if(t.operatingPeriod.ref != null) {
								res.put(e.getKey(), t.operatingPeriod);
							}
						}
					}
					
					boolean active = false;
					
					if(res.isEmpty()) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
								MessageFormat.format(messages.getString("RailMLImport.trenoSenzaPeriodicita"), original_name));
						datastore.getTrains().impostaPeriodicita(trenoRiferimento, new LinkedList<>());
					} else {
						LinkedList<DatiPeriodicitaTreno> periodicities = new LinkedList<>();
						for(Entry<Integer, PeriodicityRef> e: res.entrySet()) {
							Selection ui = model.selections.get(e.getValue().ref);
							Service p = findOrCreatePeriodicity(ui);
							boolean[] pattern = periodicityBits(ui);
							
							// Offsets above 1 are reduced by one: a part starting at position 4
							// gets 3, while the first part keeps 1.
							int offset = partOffsets1.get(e.getKey());
							if(offset > 1) offset = offset - 1;
							if(p != null) {
								periodicities.addLast(new DatiPeriodicitaTreno(trenoRiferimento, offset, Integer.valueOf(p.getId())));
								// The train counts as active when any of its services runs on a
								// scenario day, or when any day of a fallback bit pattern is set.
								active |= PeriodicityUtils.hasServiceDay(p, importOptions.rules.scenario, datastore.getPeriodicities().getHolidays());
							} else if(pattern != null) {
								periodicities.addLast(new DatiPeriodicitaTreno(trenoRiferimento, offset, pattern));
								active |= PeriodicityUtils.anyTrue(pattern);
							}
						}
						
						// With skipTreniInattivi, a train that never runs in the scenario is
						// removed after it has been built.
						if(!active && importOptions.skipTreniInattivi) {
							// rimuovo il treno mai attivo
							importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
									MessageFormat.format(messages.getString("RailMLImport.trenoSaltatoInattivo"), original_name));
							datastore.getTrains().remove(trenoRiferimento);
							return false;
						}
						
						datastore.getTrains().setPeriodicita(trenoRiferimento, (List<DatiPeriodicitaTreno>) periodicities);
					}
				} else {
					datastore.getTrains().impostaPeriodicita(trenoRiferimento, new LinkedList<>());
				}
				
				// - SALVO LA COLLEZIONE DI DATI DEL TRENO
				
				if(importOptions.dataCollection == null) {
					// The break only leaves the current sequence, so the first part with a
					// collection attribute in each sequence is considered.
					for(Tags e: trainSheetsByPriority.values()) {
						for(String id_mapTreno: e.values) {
							TrainPart t = model.widgets.get(id_mapTreno);
							if(t.collection != null) {
								if(collectionIdsByDescription.containsKey(t.collection)) {
									datastore.getTrains().setCollection(trenoRiferimento, collectionIdsByDescription.get(t.collection));
									break;
								}
								importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
										MessageFormat.format(messages.getString("RailMLImport.collezioneTrenoNonTrovata"), original_name, t.collection));
								break;
							}
						}
					}
				} else {
					datastore.getTrains().setCollection(trenoRiferimento, importOptions.dataCollection.idCollezione);
				}
			}
			
			return true;
		} catch(ErroreOperazione e) {
			Dialogs.showMessageWithType(null, e.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
			return false;
		} catch(Exception e2) {
			// A train created for a failing run is removed, and a failure of that removal is
			// ignored.
			e2.printStackTrace();
			if(trenoRiferimento != null) try {
				datastore.getTrains().remove(trenoRiferimento);
			} catch(ErroreFamigliaNonValida ex) {}
			return false;
		}
	}

	/**
	 * Returns the first categoryRef among the sequence's parts, or null when none has one. Each
	 * part with a differing category adds a warning.
	 */
	protected String trainCategory(Tags e, String original_name) {
		String category = null;
		for(String id_mapTreno: e.values) {
			TrainPart t = model.widgets.get(id_mapTreno);
			if(t.categoryRef != null) {
				if(category == null) category = t.categoryRef;
				if(!t.categoryRef.equals(category)) importOptions.owner.writeLog(
						messages.getString("RailMLImport.attenzione"),
						MessageFormat.format(messages.getString("RailMLImport.categoriaTrenoNonOmogenea"), original_name));
			}
		}
		return category;
	}

	/**
	 * 
	 * @param parts
	 * @param j
	 * @param path
	 * @param trainNumber
	 * @return se l'importazione è andata a buon fine
	 */
	private boolean addStopToPath(LinkedList<Sheet2> parts, int j, LinkedList<DatiPercorsoLocalita> path, String trainNumber) {
		// Appends stop j of the part list to the train path. An unknown ocp is only logged. An
		// unresolved locality is skipped, and its run times go to the previous arc. A resolved
		// locality is routed from the previous stop and given its stop type, dwell and scheduled
		// times, platform, outgoing arc and run times. Returns false only when routing fails,
		// times are missing or time runs backward.
		Sheet2 part = parts.get(j);
		Validator term = model.validators.get(part.title);
		
		DatiPercorsoLocalita base = new DatiPercorsoLocalita();
		
		// An ocpRef with no parsed ocp is skipped with a warning and does not fail the train.
		if(term == null) {
			importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString("RailMLImport.localitaSenzaRiferimento"), part.title));
		} else {
			
			Integer id_localita = term.getValue();
			
			if(id_localita == null) {
				// - ERRORE: nessuna corrispondenza
				
				// e' una località che avrebbe potuto essere importata, ma non e' stata indicata la corrispondenza!
				if((term.getAlias() == null || term.getAlias().isEmpty()) && (term.getName() == null || term.getName().isEmpty())) {
					importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages
							.getString("RailMLImport.trenoSenzaLocalita"), trainNumber));
				} else {
					if(part.subtitle.equals("pass")) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages
								.getString("RailMLImport.localitaNonRiconosciute"), locationName(term), locationDescription(term), trainNumber));
					} else {
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages
								.getString("RailMLImport.localitaNonRiconosciuteStop"), locationName(term), locationDescription(term), trainNumber));
					}
				}

				// i tempi di percorrenza si sommano all'arco precedente
				
				if(part.address.recipient != null && !path.isEmpty()) {
					// Run times of a skipped locality are added to the arc of the last stop
					// already in the path. On A–X–B with X unknown, both sections' times count on
					// the arc that leaves A. Durations are xs:duration text converted to seconds,
					// so PT2M30S gives 150.
					DatiPercorsoArco percorsoArco = path.getLast().datiPercorsoArco;
					
					if(part.address.recipient.title != null) {
						try {
							Duration du = df.newDuration(part.address.recipient.title);
							if(percorsoArco.tempoPercorrenzaAddizionale == null) {
								percorsoArco.tempoPercorrenzaAddizionale = (int) (du.getTimeInMillis(new Date(0L)) / 1000L);
							} else {
								percorsoArco.tempoPercorrenzaAddizionale += (int) (du.getTimeInMillis(new Date(0L)) / 1000L);
							}
						} catch(IllegalArgumentException ex) {}
					}
					if(part.address.recipient.firstName != null) {
						try {
							Duration du = df.newDuration(part.address.recipient.firstName);
							if(percorsoArco.tempoPercorrenzaMinimo == null) {
								percorsoArco.tempoPercorrenzaMinimo = (int) (du.getTimeInMillis(new Date(0L)) / 1000L);
							} else {
								percorsoArco.tempoPercorrenzaMinimo += (int) (du.getTimeInMillis(new Date(0L)) / 1000L);
							}
						} catch(IllegalArgumentException ex) {}
					}
					if(part.address.recipient.lastName != null) {
						try {
							Duration du = df.newDuration(part.address.recipient.lastName);
							if(percorsoArco.tempoPercorrenzaSupplementare == null) {
								percorsoArco.tempoPercorrenzaSupplementare = (int) (du.getTimeInMillis(new Date(0L)) / 1000L);
							} else {
								percorsoArco.tempoPercorrenzaSupplementare += (int) (du.getTimeInMillis(new Date(0L)) / 1000L);
							}
						} catch(IllegalArgumentException ex) {}
					}
					
				}
			} else {
				// The size before routing tells whether this call added a stop, which decides
				// below whether the arrival time is taken.
				int start_size = path.size();
				
				// TAPPA INIZIALE?
				
				if(path.isEmpty()) {
					base.idLocalita = id_localita;
					path.add(base);
				} else {
					// The previous arc's line is passed to the route planner as a preference.
					Integer id_tipo_linea = null;
					int i = -1;
					DatiPercorsoArco percorsoArco = path.getLast().datiPercorsoArco;
					if(percorsoArco != null) {
						int id_arco = percorsoArco.idArco;
						DatiArco a = datastore.getNetwork().getArcs().get(id_arco);
						if(a != null) id_tipo_linea = a.idLinea;
						
						// i marks that the previous arc carried run times that must survive the
						// rerouting.
						if(percorsoArco.tempoPercorrenzaAddizionale != null || percorsoArco.tempoPercorrenzaMinimo != null || percorsoArco.tempoPercorrenzaSupplementare != null) {
							i = path.size();
						}
					}
					
					// Routing counts arcs crossed, so the route with the fewest arcs from the last
					// stop to this locality is appended.
					RouteResult status = pathFinder.extendPath(path, id_localita, PathMetric.NUMERO_ARCHI_ATTRAVERSATI, id_tipo_linea);
					if(status == RouteResult.OK) {
						// riporto i tempi di percorrenza sull'arco originale
						if(i + 1 == path.size()) {
							// The carried times are copied to the former last stop at i - 1 only
							// when the extension added exactly one stop, that is, when size grew
							// from i to i + 1. With intermediate stops they are not carried over.
							DatiPercorsoArco cs = path.get(i - 1).datiPercorsoArco;
							cs.tempoPercorrenzaMinimo = percorsoArco.tempoPercorrenzaMinimo;
							cs.tempoPercorrenzaAddizionale = percorsoArco.tempoPercorrenzaAddizionale;
							cs.tempoPercorrenzaSupplementare = percorsoArco.tempoPercorrenzaSupplementare;
						}
					} else {
						// Both locality names use the OCP code type for the log message.
						String db = datastore.getNetwork().getLocalityName(path.getLast().idLocalita, importOptions.tipoCodiceOCP.getID());
						String staz = datastore.getNetwork().getLocalityName(id_localita, importOptions.tipoCodiceOCP.getID());
						importOptions.owner.writeLog(messages.getString("RailMLImport.errore"),
								MessageFormat.format(messages.getString("RailMLImport.percorsoImpossibileTraLocalita"), trainNumber, db, staz));
						return false;
					}
					
					// The stop just appended by the route planner receives this ocp's data.
					base = path.getLast();
				}
				
				// - DETERMINO IL TIPO DI PASSAGGIO
				
				if(part.subtitle.equals("pass")) {
					// pass means transit. A commercial stop is a normal stop, or boarding only
					// with onOff on, or alighting only with off. A non-commercial stop is a
					// service stop.
					base.tipoPassaggio = TipoPassaggio.TRANSITO;
				} else if(part.rule == null || part.rule.enabled) {
					if(part.rule != null && part.rule.expression != null) {
						if("on".equals(part.rule.expression)) {
							base.tipoPassaggio = TipoPassaggio.FERMATA_SALITA;
						} else if("off".equals(part.rule.expression)) {
							base.tipoPassaggio = TipoPassaggio.FERMATA_DISCESA;
						} else {
							base.tipoPassaggio = TipoPassaggio.FERMATA;
						}
					} else {
						base.tipoPassaggio = TipoPassaggio.FERMATA;
					}
				} else {
					base.tipoPassaggio = TipoPassaggio.FERMATA_SERVIZIO;
				}
				
				// - TEMPO DI SOSTA
				
				if(part.rule != null && part.rule.criteria != null) {
					if(part.rule.criteria.latitude != null) {
						try {
							Duration du = df.newDuration(part.rule.criteria.latitude);
							base.tempoDiSostaMinimo = (int) (du.getTimeInMillis(new Date(0L)) / 1000L);
						} catch(IllegalArgumentException ex) {
							importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages
									.getString("RailMLImport.tempoSostaMinimoErrato"), locationName(term), locationDescription(term), trainNumber));
						}
					}
					if(part.rule.criteria.altitude != null) {
						try {
							Duration du = df.newDuration(part.rule.criteria.altitude);
							base.tempoDiSostaAddizionale = (int) (du.getTimeInMillis(new Date(0L)) / 1000L);
						} catch(IllegalArgumentException ex) {
							importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat
									.format(messages.getString("RailMLImport.tempoSostaAddizionaleErrato"), locationName(term), locationDescription(term), trainNumber));
						}
					}
					if(part.rule.criteria.longitude != null) {
						try {
							Duration du = df.newDuration(part.rule.criteria.longitude);
							base.tempoDiSostaSupplementare = (int) (du.getTimeInMillis(new Date(0L)) / 1000L);
						} catch(IllegalArgumentException ex) {
							importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString(
									"RailMLImport.tempoSostaSupplementareErrato"), locationName(term), locationDescription(term), trainNumber));
						}
					}
				}
				
				// - ORARI
				
				for(Scope o: part.scopes) {
					if(o.getScope() != null && o.getScope().equals("scheduled")) {
						boolean interpolato = false;
						// Arrival is only taken when this call added a stop, so a locality that
						// routing did not append keeps its existing arrival.
						if(o.getStart() != null && start_size < path.size()) {
							base.oraArrivo = o.getStart();
							base.orarioInterpolato = interpolato;
						}
						if(o.getEnd() != null) {
							base.oraPartenza = o.getEnd();
							base.orarioInterpolato = interpolato;
						}
						// A transit or stop with only one scheduled time uses it for both arrival
						// and departure.
						if(base.oraArrivo == null && (base.tipoPassaggio.isTransito() || base.tipoPassaggio.isFermata())) base.oraArrivo = base.oraPartenza;
						if(base.oraPartenza == null && (base.tipoPassaggio.isTransito() || base.tipoPassaggio.isFermata())) base.oraPartenza = base.oraArrivo;
					} else if(o.getScope() != null && o.getScope().equals("published")) {
						if(o.getStart() != null && start_size < path.size()) base.arrivoPubblicato = o.getStart();
						if(o.getEnd() != null) base.partenzaPubblicata = o.getEnd();
					}
				}
				
				// A non-transit stop without any scheduled time rejects the whole train.
				if(base.oraArrivo == null && base.oraPartenza == null && !base.tipoPassaggio.isTransito()) {
					importOptions.owner.writeLog(messages.getString("RailMLImport.errore"),
							MessageFormat.format(messages.getString("RailMLImport.mancanzaOrari"), trainNumber, term.getAlias()));
					return false;
				}
				
				// The previous stop's departure must come before this arrival. On a tie or
				// reversal, a transit's times are cleared for later interpolation, the previous
				// stop first; between two timed stops the train is rejected. For example, a
				// previous transit at 600 and an arrival at 600 clear the transit's times.
				int previous_id = path.indexOf(base) - 1;
				if(previous_id >= 0) {
					DatiPercorsoLocalita previous = path.get(previous_id);
					if(!previous.orarioInterpolato && base.oraArrivo != null) {
						if(previous.oraPartenza >= base.oraArrivo) {
							if(previous.tipoPassaggio.isTransito()) {
								// il transito precedente viene interpolato
								previous.orarioInterpolato = true;
								previous.oraArrivo = null;
								previous.oraPartenza = null;
							} else if(base.tipoPassaggio.isTransito()) {
								// questo transito viene interpolato
								base.orarioInterpolato = true;
								base.oraArrivo = null;
								base.oraPartenza = null;
							} else {
								importOptions.owner.writeLog(messages.getString("RailMLImport.errore"), MessageFormat.format(messages
										.getString("RailMLImport.trenoVaIndietroNelTempo"), trainNumber));
								return false;
							}
						}
					}
				}
				
				// - BINARIO PIAZZAMENTO
				
				if(part.header != null) {
					// The platform is matched case-insensitively against the locality's track
					// names in tipoCodiceBinari; a name that matches none is only logged.
					Map<Integer, ?> binari = datastore.getNetwork().getTracks(id_localita);
					if(binari != null && !binari.isEmpty()) {
						for(Integer id_binario: binari.keySet()) {
							String bd = datastore.getNetwork().getTrackName(id_localita, id_binario, importOptions.tipoCodiceBinari.getID());
							if(part.header.equalsIgnoreCase(bd)) {
								base.idBinarioPiazzamento = id_binario;
								break;
							}
						}	
						if(base.idBinarioPiazzamento == null) {
							importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString(
									"RailMLImport.binarioNonRiconosciuto"), part.header, locationName(term), locationDescription(term), trainNumber));
						}
					}
				}
				
				// - DATI-ARCO
			
				if(part.address.street != null && (j < parts.size() - 1)) {
					String lineName = part.address.street.trim();
					Integer id_arco = null;
					
					Sheet2 nextPart = parts.get(j + 1);
					Validator nextStation = model.validators.get(nextPart.title);
					// The next stop's ocpRef is expected to be a key of model.validators.
					Integer nextLocalityId = nextStation.getValue();
					
					if(importOptions.nomeArcoDaSection) {
						// cerca l'arco della linea indicata verso la prossima località
						Integer lineId = lineIdsByDescription.get(importOptions.tipoCodiceOCP).get(lineName.toLowerCase());
						if(lineId == null) {
							importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString(
									"RailMLImport.lineaNonRiconosciuta"), lineName, trainNumber));
						} else {
							if(nextLocalityId != null) {
								for(DatiArco a: arcsByOrigin.get(id_localita)) {
									if(a.idLocalitaDestinazione == nextLocalityId && lineId.equals(a.idLinea)) {
										id_arco = a.idArco;
										break;
									}
								}
								if(id_arco == null) {
									importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages
											.getString("RailMLImport.localitaDestinazioneLineaSconosciuta"), lineName, locationName(term), locationDescription(term), trainNumber));
								}
							} else {
								importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages
										.getString("RailMLImport.localitaDestinazioneLineaSconosciuta"), lineName, locationName(term), locationDescription(term), trainNumber));
							}
						}
					}
					
					// When the next locality is unresolved, an arc found by description is kept
					// without checking its destination.
					if(id_arco == null) {
						// cerca l'arco per descrizione
						id_arco = arcIdsByDescription.get(importOptions.tipoCodiceOCP).get(lineName.toLowerCase());
						if(id_arco != null && nextLocalityId != null) {
							boolean found = false;
							for(DatiArco a: arcsByOrigin.get(id_localita)) {
								if(a.idLocalitaDestinazione == nextLocalityId) {
									if(id_arco.equals(a.idArco)) {
										found = true;
										break;
									}
								}
							}
							
							if(!found) id_arco = null;
						}
						
						// With nomeArcoDaSection, the failure has already been logged above, so
						// nothing more is logged here.
						if(id_arco == null && !importOptions.nomeArcoDaSection) {
							importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages
									.getString("RailMLImport.arcoNonTrovato"), lineName, locationName(term), locationDescription(term), trainNumber));
						}
					}
					
					if(id_arco != null) {
						base.datiPercorsoArco = new DatiPercorsoArco();
						base.datiPercorsoArco.idArco = id_arco;
					}
				}
				
				// - TEMPO DI PERCORRENZA
				
				if(part.address.recipient != null) {
					// Run times belong to the arc leaving this stop, created empty if no section
					// was resolved. Unlike those of a skipped locality, they replace earlier
					// values instead of adding to them.
					if(base.datiPercorsoArco == null) base.datiPercorsoArco = new DatiPercorsoArco();
					DatiPercorsoArco percorsoArco = base.datiPercorsoArco;
					String db = datastore.getNetwork().getLocalityName(base.idLocalita, importOptions.tipoCodiceOCP.getID());
					
					if(part.address.recipient.title != null) {
						try {
							Duration du = df.newDuration(part.address.recipient.title);
							percorsoArco.tempoPercorrenzaAddizionale = (int) (du.getTimeInMillis(new Date(0L)) / 1000L);
						} catch(IllegalArgumentException ex) {
							importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString(
									"RailMLImport.tempoPercorrenzaAggiuntoErrato"), db, locationName(term), locationDescription(term), trainNumber));
						}
					}
					if(part.address.recipient.firstName != null) {
						try {
							Duration du = df.newDuration(part.address.recipient.firstName);
							percorsoArco.tempoPercorrenzaMinimo = (int) (du.getTimeInMillis(new Date(0L)) / 1000L);
						} catch(IllegalArgumentException ex) {
							importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString(
									"RailMLImport.tempoPercorrenzaTecnicoErrato"), db, locationName(term), locationDescription(term), trainNumber));
						}
					}
					if(part.address.recipient.lastName != null) {
						try {
							Duration du = df.newDuration(part.address.recipient.lastName);
							percorsoArco.tempoPercorrenzaSupplementare = (int) (du.getTimeInMillis(new Date(0L)) / 1000L);
						} catch(IllegalArgumentException ex) {
							importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString(
									"RailMLImport.tempoPercorrenzaSupplementareErrato"), db, locationName(term), locationDescription(term), trainNumber));
						}
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Family counterpart of addStopToPath. An unresolved locality is skipped without carrying its
	 * run times. The position of each list stop in the routed path is recorded in
	 * sequenceMappings. Every family arc must have a reverse arc. Returns false when routing
	 * fails, time runs backward or an arc has no reverse.
	 */
	private boolean addFamilyStop(Map<Integer, LinkedList<Sheet2>> trainParts, int priority, int partId, LinkedList<DatiFamigliaPercorsoLocalita> path, Column group) {
		LinkedList<Sheet2> parts = trainParts.get(priority);
		Sheet2 part = parts.get(partId);
		Validator term = model.validators.get(part.title);
		DatiFamigliaPercorsoLocalita base = new DatiFamigliaPercorsoLocalita();
		
		// Every stop's ocpRef is expected to be a key of model.validators.
		Integer id_localita = term.getValue();
		String name = familyName(group, priority);

		// An unresolved locality only logs a warning and adds nothing to the family path.
		if(id_localita == null) {
			if((term.getAlias() == null || term.getAlias().isEmpty()) && (term.getName() == null || term.getName().isEmpty())) {
				importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages
						.getString("RailMLImport.trenoSenzaLocalitaFamiglia"), name));
			} else {
				importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages
						.getString("RailMLImport.localitaNonRiconosciuteFamiglia"), locationName(term), locationDescription(term), name));
			}
		} else {
			if(path.isEmpty()) {
				base.idLocalita = id_localita;
				path.add(base);
				// The first list stop is always path position 1.
				sequenceMappings.get(group.id).put(1, 1);
			} else {
				Integer id_tipo_linea = null;
				int i = -1;
				DatiFamigliaPercorsoArco percorsoArco = path.getLast().datiFamigliaPercorsoArco;
				if(percorsoArco != null) {
					int id_arco = percorsoArco.idArco;
					DatiArco a = datastore.getNetwork().getArcs().get(id_arco);
					if(a != null) id_tipo_linea = a.idLinea;
					
					if(percorsoArco.tempoPercorrenzaAddizionale != null || percorsoArco.tempoPercorrenzaMinimo != null || percorsoArco.tempoPercorrenzaSupplementare != null) {
						i = path.size();
					}
				}
				
				// Same routing rule as for trains: fewest arcs crossed, with the previous arc's
				// line as preference.
				RouteResult status = pathFinder.extendFamilyPath(path, id_localita, PathMetric.NUMERO_ARCHI_ATTRAVERSATI, id_tipo_linea);
				if(status != RouteResult.OK) {
					importOptions.owner.writeLog(messages.getString("RailMLImport.errore"),
							MessageFormat.format(messages.getString("RailMLImport.percorsoImpossibileFamiglia"), name));
					return false;
				}
				
				if(i + 1 == path.size()) {
					// riporto i tempi di percorrenza sull'arco originale
					DatiFamigliaPercorsoArco cs = path.get(i - 1).datiFamigliaPercorsoArco;
					cs.tempoPercorrenzaMinimo = percorsoArco.tempoPercorrenzaMinimo;
					cs.tempoPercorrenzaAddizionale = percorsoArco.tempoPercorrenzaAddizionale;
					cs.tempoPercorrenzaSupplementare = percorsoArco.tempoPercorrenzaSupplementare;
				}
				
				base = path.getLast();
				// If list stop 3 lands at path position 5 because routing added intermediate
				// stops, the mapping stores 3 → 5.
				sequenceMappings.get(group.id).put(partId + 1, path.size());
			}
			
			// tipo passaggio
			
			switch(part.subtitle) {
				// begin and end get their own types, and any other ocpType leaves tipoPassaggio
				// unset. stop reads the commercial flag from its stopDescription.
				case "stop":
					base.tipoPassaggio = (part.rule.enabled) ? TipoPassaggio.FERMATA : TipoPassaggio.FERMATA_SERVIZIO;
					break;
				case "pass":
					base.tipoPassaggio = TipoPassaggio.TRANSITO;
					break;
				case "begin":
					base.tipoPassaggio = TipoPassaggio.PARTENZA;
					break;
				case "end":
					base.tipoPassaggio = TipoPassaggio.ARRIVO;
					break;
			}
			
			// tempo di sosta
			
			if(part.rule != null && part.rule.criteria != null) {
				if(part.rule.criteria.latitude != null) {
					try {
						Duration du = df.newDuration(part.rule.criteria.latitude);
						base.tempoDiSostaMinimo = (int) (du.getTimeInMillis(new Date(0L)) / 1000L);
					} catch(IllegalArgumentException ex) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString(
								"RailMLImport.tempoSostaMinimoErratoFamiglia"), locationName(term), locationDescription(term), name));
					}
				}
				if(part.rule.criteria.altitude != null) {
					try {
						Duration du = df.newDuration(part.rule.criteria.altitude);
						base.tempoDiSostaAddizionale = (int) (du.getTimeInMillis(new Date(0L)) / 1000L);
					} catch(IllegalArgumentException ex) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
								MessageFormat.format(messages.getString("RailMLImport.tempoSostaAddizionaleErratoFamiglia"), locationName(term), locationDescription(term), name));
					}
				}
				if(part.rule.criteria.longitude != null) {
					try {
						Duration du = df.newDuration(part.rule.criteria.longitude);
						base.tempoDiSostaSupplementare = (int) (du.getTimeInMillis(new Date(0L)) / 1000L);
					} catch(IllegalArgumentException ex) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages
								.getString("RailMLImport.tempoSostaSupplementareErratoFamiglia"), locationName(term), locationDescription(term), name));
					}
				}
			}
			
			// orari
			
			for(Scope o: part.scopes) {
				if(o.getScope() != null && o.getScope().equals("scheduled")) {
					if(o.getStart() != null) base.oraArrivo = o.getStart();
					if(o.getEnd() != null) base.oraPartenza = o.getEnd();
					// Only a missing arrival is filled, from the departure; a missing departure
					// stays empty.
					if(base.oraArrivo == null) if(base.tipoPassaggio.isTransito() || base.tipoPassaggio.isFermata()) base.oraArrivo = base.oraPartenza;
				} else if(o.getScope() != null && o.getScope().equals("published")) {
					if(o.getStart() != null) base.arrivoPubblicato = o.getStart();
					if(o.getEnd() != null) base.partenzaPubblicata = o.getEnd();
				}
			}
			// A stop with neither time is left for interpolation, and buildFamilyPathList strips
			// such stops from the start of the path.
			base.orarioInterpolato = (base.oraArrivo == null && base.oraPartenza == null);
			
			// The same backward-time rule as for trains: a transit on either side is cleared, and
			// two timed stops reject the family.
			int previous_id = path.indexOf(base) - 1;
			if(previous_id >= 0) {
				DatiFamigliaPercorsoLocalita previous = path.get(previous_id);
				if(!previous.orarioInterpolato && base.oraArrivo != null) {
					if(previous.oraPartenza >= base.oraArrivo) {
						if(previous.tipoPassaggio.isTransito()) {
							// il transito precedente viene interpolato
							previous.orarioInterpolato = true;
							previous.oraArrivo = null;
							previous.oraPartenza = null;
						} else if(base.tipoPassaggio.isTransito()) {
							// questo transito viene interpolato
							base.orarioInterpolato = true;
							base.oraArrivo = null;
							base.oraPartenza = null;
						} else {
							importOptions.owner.writeLog(messages.getString("RailMLImport.errore"),
									MessageFormat.format(messages.getString("RailMLImport.trenoVaIndietroNelTempo"), name));
							return false;
						}
					}
				}
			}
			
			// binari di piazzamento
			
			if(part.header != null) {
				// The first platform name is matched case-insensitively in tipoCodiceBinari.
				Map<Integer, ?> binari = datastore.getNetwork().getTracks(id_localita);
				if(binari != null && !binari.isEmpty()) {
					for(Integer id_binario: binari.keySet()) {
						String bd = datastore.getNetwork().getTrackName(id_localita, id_binario, importOptions.tipoCodiceBinari.getID());
						if(part.header.equalsIgnoreCase(bd)) {
							base.setPiazzamento1(id_binario);
							break;
						}
					}

					if(base.getPiazzamento1()== null) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages
								.getString("RailMLImport.binarioNonRiconosciutoFamiglia"), part.header, locationName(term), locationDescription(term), name));
					}
				}
			}

			// A second platform name is matched the same way when the stop carries one.
			if(part.footer != null) {
				Map<Integer, ?> binari = datastore.getNetwork().getTracks(id_localita);
				if(binari != null && !binari.isEmpty()) {
					for(Integer id_binario: binari.keySet()) {
						String bd = datastore.getNetwork().getTrackName(id_localita, id_binario, importOptions.tipoCodiceBinari.getID());
						if(part.footer.equalsIgnoreCase(bd)) {
							base.setPiazzamento2(id_binario);
							break;
						}
					}

					if(base.getPiazzamento2()== null) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages
								.getString("RailMLImport.binarioNonRiconosciutoFamiglia"), part.footer, locationName(term), locationDescription(term), name));
					}
				}
			}

			// Arc resolution follows the same order as for trains, and the last stop of the list
			// takes no arc.
			if(part.address.street != null && (partId < parts.size() - 1)) {
				String lineName = part.address.street.trim();
				Integer id_arco = null;

				Sheet2 nextPart = parts.get(partId + 1);
				Validator nextStation = model.validators.get(nextPart.title);
				Integer nextLocalityId = nextStation.getValue();
				
				if(importOptions.nomeArcoDaSection) {
					Integer id_tipo_linea = lineIdsByDescription.get(importOptions.tipoCodiceOCP).get(lineName.toLowerCase());
					if(id_tipo_linea == null) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages
								.getString("RailMLImport.lineaNonRiconosciutaFamiglia"), lineName, name));
					} else {
						if(nextLocalityId != null) {
							for(DatiArco a: arcsByOrigin.get(id_localita)) {
								if(a.idLocalitaDestinazione == nextLocalityId && id_tipo_linea.equals(a.idLinea)) {
									id_arco = a.idArco;
									break;
								}
							}
							
							if(id_arco == null) {
								importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString(
										"RailMLImport.localitaDestinazioneLineaSconosciutaFamiglia"), lineName, locationName(term), locationDescription(term), name));
							}
						} else {
							importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString(
									"RailMLImport.localitaDestinazioneLineaSconosciutaFamiglia"), lineName, locationName(term), locationDescription(term), name));
						}
					}
				}
				
				if(id_arco == null) {
					// cerca l'arco per descrizione
					id_arco = arcIdsByDescription.get(importOptions.tipoCodiceOCP).get(lineName.toLowerCase());
					if(id_arco != null && nextLocalityId != null) {
						boolean found = false;
						for(DatiArco a: arcsByOrigin.get(id_localita)) {
							if(a.idLocalitaDestinazione == nextLocalityId) {
								if(id_arco.equals(a.idArco)) {
									found = true;
									break;
								}
							}
						}
						
						if(!found) id_arco = null;
					}
					
					if(id_arco == null && !importOptions.nomeArcoDaSection) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString(
								"RailMLImport.arcoNonTrovatoFamiglia"), lineName, locationName(term), locationDescription(term), name));
					}
				}
				
				// The family arc object is attached even when no arc was found, leaving its ids
				// unset.
				DatiFamigliaPercorsoArco percorsoArco = new DatiFamigliaPercorsoArco();
				if(id_arco != null) {
					percorsoArco.idArco = id_arco;
					
					// A family stores both directions of each arc, so an arc without a known
					// reverse rejects the whole family path.
					if(!reverseArcs.containsKey(id_arco)) return false;
					percorsoArco.idArcoInverso = reverseArcs.get(id_arco);
				}
				base.datiFamigliaPercorsoArco = percorsoArco;
			}

			// Run times replace the values of this stop's outgoing arc, which is created when no
			// section set one.
			if(part.address.recipient != null) {
				if(base.datiFamigliaPercorsoArco == null) base.datiFamigliaPercorsoArco = new DatiFamigliaPercorsoArco();
				DatiFamigliaPercorsoArco percorsoArco = base.datiFamigliaPercorsoArco;
				String db = datastore.getNetwork().getLocalityName(base.idLocalita, importOptions.tipoCodiceOCP.getID());
				
				if(part.address.recipient.title != null) {
					try {
						Duration du = df.newDuration(part.address.recipient.title);
						percorsoArco.tempoPercorrenzaAddizionale = (int) (du.getTimeInMillis(new Date(0L)) / 1000L);
					} catch(IllegalArgumentException ex) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString(
								"RailMLImport.tempoPercorrenzaAggiuntoErratoFamiglia"), db, locationName(term), locationDescription(term), name));
					}
				}
				if(part.address.recipient.firstName != null) {
					try {
						Duration du = df.newDuration(part.address.recipient.firstName);
						percorsoArco.tempoPercorrenzaMinimo = (int) (du.getTimeInMillis(new Date(0L)) / 1000L);
					} catch(IllegalArgumentException ex) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString(
								"RailMLImport.tempoPercorrenzaTecnicoErratoFamiglia"), db, locationName(term), locationDescription(term), name));
					}
				}
				if(part.address.recipient.lastName != null) {
					try {
						Duration du = df.newDuration(part.address.recipient.lastName);
						percorsoArco.tempoPercorrenzaSupplementare = (int) (du.getTimeInMillis(new Date(0L)) / 1000L);
					} catch(IllegalArgumentException ex) {
						importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString(
								"RailMLImport.tempoPercorrenzaSupplementareErratoFamiglia"), db, locationName(term), locationDescription(term), name));
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Costruisce il percorso del treno a partire dai suoi train-part.
	 */
	private LinkedList<DatiPercorsoLocalita> buildTrainPath(TreeMap<Integer, TrainPart> parts, TreeMap<Integer, Integer> partOffsets1, TreeMap<Integer, Integer> partOffsets2, String trainNumber) {
		// Routes every part's stops in sequence order into one path and records each sequence's
		// first and last 1-based positions. With a first part of 4 stops, that part spans 1 to 4
		// and the next part starts at 4. Any failing stop or exception gives null; otherwise
		// travel times are interpolated over the finished path.
		try {
			LinkedList<DatiPercorsoLocalita> path = new LinkedList<>(); 

			for(Entry<Integer, TrainPart> e: parts.entrySet()) {
				// Math.max keeps the first part at position 1 even though the path is still empty.
				partOffsets1.put(e.getKey(), Math.max(1, path.size()));
				for(int j = 0;j < e.getValue().stops.size();j++) {
					if(addStopToPath(e.getValue().stops, j, path, trainNumber) == false) return null;
				}
				partOffsets2.put(e.getKey(), Math.max(1, path.size()));
			}
			
			// Interpolation runs once, after all parts are in the path.
			TravelTimeInterpolator.interpolateRoute(datastore, path, true);
			
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			importOptions.owner.writeLog(messages.getString("RailMLImport.errore"), MessageFormat.format(messages.getString(
					"RailMLImport.erroreImportazioneTrenoGenerico"), trainNumber));
			return null;
		}
	}
	
	/**
	 * Number of a train looked up by id; see uniqueTrainNumber for the meaning of primo.
	 */
	private String trainNumberById(String trainId, boolean primo) {
		return trainNumberOf(model.units.get(trainId), primo);
	}
	
	/**
	 * Same as trainNumberById, with a suffix added before the uniqueness checks.
	 */
	private String trainNumberByIdSuffixed(String trainId, String suffix, boolean primo) {
		return uniqueTrainNumber(model.units.get(trainId), suffix, primo);
	}
	
	/**
	 * Number without suffix.
	 */
	private String trainNumberOf(Train2 train, boolean primo) {
		return uniqueTrainNumber(train, null, primo);
	}

	/**
	 * Builds the number from the base name, then, with usaNumeriTrenoAddizionali, the scope and
	 * the additional number, and then the suffix. Base 1234 with scope R, additional number A and
	 * suffix c1 gives 1234_R_A_c1. With primo, the result is always made usable: a missing or
	 * invalid number gets a placeholder name, and a number in use gets _2, _3 and so on. Without
	 * primo, any such case logs and returns null.
	 */
	private String uniqueTrainNumber(Train2 train, String suffix, boolean primo) {
		String codicetreno = trainBaseName(train);
		if(importOptions.usaNumeriTrenoAddizionali && train.scope != null) codicetreno += ("_" + train.scope);
		if(importOptions.usaNumeriTrenoAddizionali && train.additionalTrainNumber != null) codicetreno += ("_" + train.additionalTrainNumber);
		if(!Strings.isNullOrEmpty(suffix)) codicetreno += ("_" + suffix);
		
		if(primo) {
			if(codicetreno == null) {
				importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), messages.getString("RailMLImport.trenoSenzaNumero"));
				codicetreno = "emptyNumber1";
				int k = 2;
				while(datastore.getTrains().findByNumber(codicetreno) != null) {
					codicetreno = "emptyNumber" + k++;
				}
			}
			
			// A number containing any of these characters is replaced by the next free
			// invalidTrainNumber placeholder.
			if(StringUtils.containsAny(codicetreno, ",\\/:*?\"<>|")) {
				String original = codicetreno;
				codicetreno = "invalidTrainNumber1";
				int k = 2;
				while(datastore.getTrains().findByNumber(codicetreno) != null) {
					codicetreno = "invalidTrainNumber" + k++;
				}
				importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"),
						MessageFormat.format(messages.getString("RailMLImport.trenoConNumeroNonValido"), original, codicetreno));
			}
			
			// If 1234 and 1234_2 already exist, the number becomes 1234_3.
			if(datastore.getTrains().findByNumber(codicetreno) != null) {
				importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString(
						"RailMLImport.trenoGiaPresente"), codicetreno));
				String co = codicetreno;
				int k = 2;
				while(datastore.getTrains().findByNumber(codicetreno) != null) {
					codicetreno = co + "_" + k++;
				}
			}
		} else {
			// Without primo, nothing is renamed, and the caller gets null for a missing, invalid
			// or already used number.
			if(codicetreno == null) {
				importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), messages.getString("RailMLImport.trenoSenzaNumero"));
				return null;
			}
			
			if(StringUtils.containsAny(codicetreno, ",\\/:*?\"<>|")) {
				importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString("RailMLImport.trenoConNumeroNonValido"),
						codicetreno, ""));
				return null;
			}
			
			if(datastore.getTrains().findByNumber(codicetreno) != null) {
				importOptions.owner.writeLog(messages.getString("RailMLImport.attenzione"), MessageFormat.format(messages.getString(
						"RailMLImport.trenoGiaPresente"), codicetreno));
				return null;
			}
		}
		
		return codicetreno;
	}
	
	/**
	 * The base name comes from the train id with numeroTrenoDaID. With
	 * numeroTrenoDaTrainPartNumber it is the trainNumber of the first part of the first sequence
	 * in iteration order, falling back to the train's own number. Otherwise it is the train's own
	 * trainNumber.
	 */
	private String trainBaseName(Train2 train) {
		if(importOptions.numeroTrenoDaID) {
			return train.id;
		} else if(importOptions.numeroTrenoDaTrainPartNumber) {
			if(train.sequences.isEmpty()) return train.trainNumber;
			else {
				Tags seq = train.sequences.values().iterator().next();
				if(!seq.values.isEmpty()) {
					String id_treno1 = seq.values.getFirst();
					TrainPart firstPart = model.widgets.get(id_treno1);
					if(firstPart.trainNumber != null) return firstPart.trainNumber;
				}
				return train.trainNumber;
			}
		} else {
			return train.trainNumber;
		}
	}

	private String locationName(Validator term) {
		// A missing or empty name is shown as the bundle's none text in log messages.
		return ((term.getName() == null || term.getName().isEmpty()) ? messages.getString("RailMLImport.nessuno") : term.getName());
	}

	private String locationDescription(Validator term) {
		// A missing or empty description is shown as the bundle's none text in log messages.
		return ((term.getAlias() == null || term.getAlias().isEmpty()) ? messages
				.getString("RailMLImport.nessuno") : term.getAlias());
	}
	
	/**
	 * The group description is used as it is, or the trimmed id when it is blank. When the group
	 * has several priorities, the priority is added, so group G1 with two priorities gives G1-1
	 * and G1-2.
	 */
	private String familyName(Column group, int priority) {
		// se esiste più di una gruppo treni per questo padre va suffissato.
		String name = (group.description == null || group.description.trim().isEmpty()) ? group.id.trim() : group.description;
		int kMax = group.getIndices().size();
		if(kMax > 1) name += ("-" + priority);
		return name;
	}
	
	/**
	 * Drops fractional seconds before parsing, so 8:15:30.5 is read as 8:15:30. Any failure,
	 * including null text, gives null.
	 */
	private Integer parseTime(String text) {
		try {
			if(text.contains(".")) text = text.substring(0, text.indexOf("."));
			return timeFormat.parseSecondOfDay(text);
		} catch(Exception ex) {
			return null;
		}
	}
	
	/**
	 * Wraps at one day and prints without zero padding: 90061 seconds gives 3661, shown as 1:1:1.
	 */
	private String formatTime(int time) {
		int internal_time = time % 86400;
		return internal_time / 3600 + ":" + (internal_time % 3600) / 60 + ":" + internal_time % 60;
	}
	
	/**
	 * Two parts match when their operating periods are equal, as PeriodicityRef.equals decides,
	 * and they have the same stops in the same order. For every pair of time entries with the same
	 * scope, arrival and departure must also be equal. Entries with a scope missing from the other
	 * part are not compared.
	 */
	private boolean samePartStops(TrainPart a, TrainPart b) {
		if(!Objects.equals(a.operatingPeriod, b.operatingPeriod)) return false; // stessa periodicità
		
		if(a.stops.size() != b.stops.size()) return false;
		
		for(int i = 0; i < a.stops.size(); i++) {
			Sheet2 stopA = a.stops.get(i);
			Sheet2 stopB = b.stops.get(i);
			if(!stopA.title.equals(stopB.title)) return false;
			
			// confronta gli orari con lo stesso scope
			for(Scope o: stopA.scopes) {
				for(Scope otherScope: stopB.scopes) {
					if(o.getScope().equals(otherScope.getScope())) {
						if(!Objects.equals(o.getStart(), otherScope.getStart())) return false;
						if(!Objects.equals(o.getEnd(), otherScope.getEnd())) return false;
					}
				}
			}
		}
		
		return true;
	}

	/**
	 * When the file has several timetable periods, removes the train parts of every period whose
	 * name differs from importOptions.label, every train that references such a part, and the
	 * whole trainGroup of any removed train. With exactly one period, or none, nothing is removed.
	 */
	private void pruneUnusedPeriods() {
		if(model.reports.size() == 1) return;
		for(Report s: model.reports.values()) {
			if(!importOptions.label.equals(s.name)) {
				// rimuove i train-part del periodo non selezionato e i treni che li usano
				
				Iterator<Entry<String, TrainPart>> partIterator = model.widgets.entrySet().iterator();
				while(partIterator.hasNext()) {
					TrainPart v = partIterator.next().getValue();
					if(s.name.equals(v.timetablePeriodRef)) {
						partIterator.remove();
						
						Iterator<Entry<String, Train2>> trainIterator = model.units.entrySet().iterator();
						while(trainIterator.hasNext()) {
							Train2 j = trainIterator.next().getValue();
							boolean ok = false;
							for(Tags seq: j.sequences.values()) {
								for(String track: seq.values) {
									if(v.id.equals(track)) {
										ok = true;
										break;
									}
								}
								if(ok) break;
							}
							
							if(ok) trainIterator.remove();
							// Removing the group's column drops the whole family, including trains
							// of the group that use the chosen period.
							if(ok && trainGroupByTrain.containsKey(j.id)) {
								String trainRef = trainGroupByTrain.remove(j.id);
								model.columns.remove(trainRef);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the first scheduled time entry of a stop, or null when the stop has none.
	 */
	private Scope scheduledTime(Sheet2 part) {
		for(Scope s: part.scopes) {
			if("scheduled".equals(s.getScope())) return s;
		}
		return null;
	}
}
