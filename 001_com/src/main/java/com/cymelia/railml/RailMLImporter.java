/*
 * Imports a RailML timetable XML file into the timetable database through a SAX handler. Parsing
 * only records the document: startElement keeps a dotted element path and a stack of open model
 * objects, and attaches each recognised element to its parent in an in-memory Holder. When the
 * document ends, cleanup filters trains, services and groups by the chosen options. saveImport
 * then stores service periodicities and holidays, imports each ungrouped train as a single route,
 * and turns each interval group into a family whose member routes are aligned, checked for
 * matching times and given a period and cadence numbers. Lookup maps built once in the constructor
 * translate file codes into database ids throughout.
 */
package com.cymelia.railml;

import com.cymelia.format.TimeFormatter;
import com.cymelia.periodicita.PeriodicityCode;
import com.cymelia.periodicita.Service;
import com.cymelia.periodicita.SpecialPeriodicity;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.railml.model.Attribute;
import com.cymelia.railml.model.Cell2;
import com.cymelia.railml.model.Document2;
import com.cymelia.railml.model.Attachment;
import com.cymelia.railml.model.Holder;
import com.cymelia.railml.model.Item;
import com.cymelia.railml.model.Note;
import com.cymelia.railml.model.Pair;
import com.cymelia.railml.model.Range2;
import com.cymelia.railml.model.Record;
import com.cymelia.railml.model.Section;
import com.cymelia.railml.model.SectionData;
import com.cymelia.railml.model.Settings;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaCodice;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaServizio;
import com.cymelia.strutture.DatiPeriodicitaSpeciale;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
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
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The constructor must run before parsing, because the lookup maps it fills are read by every
 * later step. The parser then calls startElement and endElement in document order, and finally
 * endDocument, which runs cleanup and then saveImport. The instance holds per-import state, so it
 * is built fresh for each file by importTimetable.
 */
public class RailMLImporter extends DefaultHandler
{
	/**
	 * Parses the plain dates in the file (holiday dates, special-day from and until, and service
	 * start dates) into Date values. These are then turned into day indexes counted from the
	 * scenario start.
	 */
	protected static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
	/**
	 * parseTime tries these patterns in order, with fractional seconds first, and keeps the first
	 * that parses. The strings written by formatSeconds, such as "1:2:5.0", match the first
	 * pattern.
	 */
	protected static TimeFormatter[] timeFormats = { new TimeFormatter("H:m:s.S"),
		new TimeFormatter("H:m:s") };
	private final InterfacciaOrario importContext;
	private final SearchPanelState importOptions;
	private final ElencoDescrizioni timetableSource;
	private ResourceBundle lang;
	/**
	 * Dotted chain of the open element names, for example
	 * ".railml.timetable.train.timetableentries.entry". startElement switches on this exact
	 * string, so an element is recognised only at its full expected nesting.
	 */
	private String pathInFile;
	/**
	 * In-memory copy of the parsed document: services, holidays, timetable periods, trains by
	 * trainID and interval groups by group ID. All later import steps read from here.
	 */
	private Holder timetableData;
	/**
	 * One slot per open element, holding its model object or null for elements that are not
	 * modelled. Because every startElement pushes and every endElement pops, the parent of the
	 * current element is always at a fixed depth from the top.
	 */
	private LinkedList<Object> docStack;
	/**
	 * trainID to intervalGroupID for trains that declare a group. saveImport uses it to skip those
	 * trains as singles when families are imported.
	 */
	private Map<String, String> intervalGroupMap;
	/**
	 * Locality code, in the code type chosen in the options, to locality id. An entry's posID is
	 * resolved through it, so an unknown code leaves stationID null and the entry is later skipped
	 * or warned about.
	 */
	private Map<String, Integer> siglaLoc;
	private int total;
	private int ok;
	private int ko;
	private RoutePlanner routes;
	private DatatypeFactory dtf;
	/**
	 * Every line in the network, keyed by line id; it is read only to fill idLineeByIntestazione.
	 */
	private Map<Integer, DatiLinea> allLines;
	private Map<String, Integer> idLineeByIntestazione;
	/**
	 * Arc description under the chosen code type to arc id. It is used when a section ID names an
	 * arc directly, or when the line lookup gave no arc.
	 */
	private Map<String, Integer> idArcoByIntestazione;
	/**
	 * Train category description to category id. A train's kind attribute is looked up here.
	 */
	private Map<String, Integer> idCatTrenoByDescrizione;
	/**
	 * Composition description to composition. A compID, or else a trainData rsID, is looked up
	 * here.
	 */
	private Map<String, IDatiComposizione> idComposizioneByDescrizione;
	/**
	 * Outgoing arcs of each locality, keyed by origin locality id. The constructor gives every
	 * locality an entry, even one with no arcs.
	 */
	private Map<Integer, Set<DatiArco>> archiUscenti;
	/**
	 * Existing periodicity services by description and by short name. resolvePeriodicity uses it
	 * to find a service it can reuse.
	 */
	private Map<String, Integer> idPeriodiciByNome;
	/**
	 * serviceID to the database service chosen for it. storePeriodicity fills it before any train
	 * is imported, so importTrain and importFamily can look services up.
	 */
	private Map<String, Service> periodicitaServizio;
	/**
	 * For each family, the smallest start offset among its trains that run in the direction of the
	 * merged route. importFamily passes it to setOffset.
	 */
	private Map<String, Integer> minFamigliaOffset;
	/**
	 * For each family, the smallest start offset among trains that run against the merged route,
	 * since computeFamilyOffsets also uses Math.min here. importFamily passes it to
	 * setInverseOffset.
	 */
	private Map<String, Integer> maxFamigliaOffset;
	/**
	 * Pairs each arc with its reverse arc, in both directions. addFamilyStop fails a family stop
	 * when an arc has no entry here.
	 */
	private HashMap<Integer, Integer> idArcoInverso;
	/**
	 * For each train of a family, whether its entries run with the merged family route (Diretto)
	 * or reversed (Inverso). Once set, findAlignment refuses the other direction for that train.
	 */
	private Map<String, Direzione> versoServizio;
	/**
	 * For each family, maps a 1-based position in the merged entry list to the 1-based position of
	 * the same locality in the built family route. Positions of unknown localities have no key.
	 */
	private Map<String, Map<Integer, Integer>> mappaPunti;
	/**
	 * For each family, trainID to that train's own entry list. getFamilyRoute fills it once per
	 * family.
	 */
	private Map<String, Map<String, LinkedList<Attachment>>> mappaFermateTreniFamiglia;
	/**
	 * For each family, the merged entry list whose times are rebased so that its first departure
	 * is 0.
	 */
	private Map<String, LinkedList<Attachment>> mappaFermateFamiglie;
	/**
	 * Despite its name, this holds the period computed for each family, which importFamily passes
	 * to setPeriod.
	 */
	private Map<String, Integer> offsetMinimo;
	/**
	 * For each family, the number of cadence slots covered by the trains that run with the merged
	 * route.
	 */
	private Map<String, Integer> periodoMinimo;
	/**
	 * For each family, the number of cadence slots covered by the trains that run against the
	 * merged route.
	 */
	private Map<String, Integer> periodicitaOffset;
	/**
	 * For each train that runs with the merged route, its cadence index (offset minus smallest
	 * offset, divided by the period). It selects the matching generated family train.
	 */
	private Map<String, Integer> periodicitaOffsetTreni;
	/**
	 * The same cadence index for trains that run against the merged route. It is matched against
	 * the symmetric progressive of the generated trains.
	 */
	private Map<String, Integer> periodicitaOffsetTreniInverso;
	private Component parent;

	public RailMLImporter(InterfacciaOrario importContext, SearchPanelState options, Component parent)
	{
		super();
		this.importContext = importContext;
		this.importOptions = options;
		this.parent = parent;

		try
		{
			// The import texts must match the program version. On a mismatch, or when the bundle
			// is missing, the constructor throws and the import fails.
			lang = ResourceBundle.getBundle("com.cymelia.railml.testi", TrenoMain.lingua);
			// Check software version against the resource bundle version
			String versioneLingua = lang.getString("VersioneProgramma");
			if (versioneLingua.equals(TrenoMain.versioneProgramma) == false)
			{
				throw new IllegalStateException(versioneLingua);
			}
		}
		catch (MissingResourceException mre)
		{
			throw mre;
		}

		// Everything below builds the lookups that translate file codes into database ids; it must
		// finish before parsing starts.
		timetableSource = importContext.getRegistry().getGestori();
		timetableData = new Holder();
		docStack = new LinkedList<Object>();
		intervalGroupMap = new HashMap<String, String>();
		total = 0;
		ok = 0;
		ko = 0;
		pathInFile = "";

		siglaLoc = new HashMap<String, Integer>();
		idLineeByIntestazione = new HashMap<String, Integer>();
		idArcoByIntestazione = new HashMap<String, Integer>();
		idCatTrenoByDescrizione = new HashMap<String, Integer>();
		idComposizioneByDescrizione = new HashMap<String, IDatiComposizione>();
		archiUscenti = new HashMap<Integer, Set<DatiArco>>();
		idPeriodiciByNome = new HashMap<String, Integer>();
		periodicitaServizio = new HashMap<String, Service>();

		// Short-name keys are added after description keys, so when one string is both a
		// description and a short name, the short name's id wins.
		idPeriodiciByNome.putAll(importContext.getPeriodicities().getDescriptionIds());
		idPeriodiciByNome.putAll(importContext.getPeriodicities().getIdsByShortName());

		allLines = importContext.getNetwork().getLines();
		minFamigliaOffset = new HashMap<String, Integer>();
		maxFamigliaOffset = new HashMap<String, Integer>();
		idArcoInverso = new HashMap<Integer, Integer>();
		versoServizio = new HashMap<String, Direzione>();
		mappaPunti = new HashMap<String, Map<Integer, Integer>>();
		mappaFermateTreniFamiglia = new HashMap<String, Map<String, LinkedList<Attachment>>>();
		mappaFermateFamiglie = new HashMap<String, LinkedList<Attachment>>();
		offsetMinimo = new HashMap<String, Integer>();
		periodoMinimo = new HashMap<String, Integer>();
		periodicitaOffset = new HashMap<String, Integer>();
		periodicitaOffsetTreni = new HashMap<String, Integer>();
		periodicitaOffsetTreniInverso = new HashMap<String, Integer>();
		routes = new RoutePlanner(importContext);

		// Each locality gets an empty outgoing-arc set even when it has no code. This way
		// archiUscenti.get returns a set for any locality id the network knows.
		for (Integer idLocalita : importContext.getNetwork().getLocalities().keySet())
		{
			String siglaLocalita = importContext.getNetwork().getLocalityCode(idLocalita, options.tipoCodice.getID());
			if (siglaLocalita != null)
			{
				siglaLoc.put(siglaLocalita, idLocalita);
			}

			archiUscenti.put(idLocalita, new HashSet<DatiArco>());
		}

		for (DatiLinea l : allLines.values())
		{
			if (l.isNomeAutogenerato(options.tipoCodice) == false)
				idLineeByIntestazione.put(l.getDescrizione(options.tipoCodice), l.getID());
		}

		for (DatiArco a : importContext.getNetwork().getArcs().values())
		{
			if (a.mappaDescrizioni.containsKey(options.tipoCodice.getID()))
			{
				idArcoByIntestazione.put(a.mappaDescrizioni.get(options.tipoCodice.getID()), a.idArco);
			}

			// This adds the arc to the set of its origin locality, which the locality loop above
			// created.
			archiUscenti.get(a.idLocalitaProvenienza).add(a);
		}

		for (DatiArco a1 : importContext.getNetwork().getArcs().values())
		{
			if (idArcoInverso.containsKey(a1.idArco) == true)
				continue;

			Set<DatiArco> sa = archiUscenti.get(a1.idLocalitaDestinazione);
			if (a1.idLinea != null)
			{
				for (DatiArco a2 : sa)
				{
					if (a2.idLocalitaDestinazione == a1.idLocalitaProvenienza)
					{
						if (a1.idLinea.equals(a2.idLinea))
						{
							idArcoInverso.put(a1.idArco, a2.idArco);
							idArcoInverso.put(a2.idArco, a1.idArco);
							break;
						}
					}
				}
			}
			else
			{
				for (DatiArco a2 : sa)
				{
					if (a2.idLocalitaDestinazione == a1.idLocalitaProvenienza)
					{
						if (a1.lunghezza == a2.lunghezza)
						{
							idArcoInverso.put(a1.idArco, a2.idArco);
							idArcoInverso.put(a2.idArco, a1.idArco);
							break;
						}
					}
				}
			}
		}

		for (IDatiCategoriaTreno c : importContext.getRegistry().getTrainCategories().getAll())
		{
			if (c.getDescrizione(options.tipoCodice) != null)
				idCatTrenoByDescrizione.put(c.getDescrizione(options.tipoCodice), c.getID());
		}

		for (IDatiComposizione c : importContext.getRegistry().getCompositionRepository().getAll())
		{
			if (c.getDescrizione(options.tipoCodice) != null)
				idComposizioneByDescrizione.put(c.getDescrizione(options.tipoCodice), c);
		}

		try
		{
			// The XML DatatypeFactory parses ISO 8601 duration strings such as "PT1M30S" for stop
			// and run times.
			dtf = DatatypeFactory.newInstance();
		}
		catch (DatatypeConfigurationException dce)
		{
		}
	}

	/**
	 * Importa l'orario dal file RailML indicato nelle opzioni.
	 */
	static boolean importTimetable(InterfacciaOrario database, SearchPanelState options, Component parent)
	{
		// The handler is built inside the try block, so a missing language bundle or a version
		// mismatch also ends here with false.
		try
		{
			RailMLImporter dh = new RailMLImporter(database, options, parent);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External general entities, external parameter entities and external DTD loading are
			// all turned off. The parser therefore reads only the named file.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Parsing drives the whole import, because endDocument runs cleanup and saveImport. So
			// true means that no exception escaped from either parsing or storing.
			factory.newSAXParser().parse(options.file, dh);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Records each recognised element into a model object and links it to its parent, which is
	 * found on docStack. Attribute values are copied as raw strings; a missing attribute gives
	 * null.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		Object doc = null;
		// The path is extended before the switch, so the case labels include the element's own
		// name.
		pathUp(qName);

		switch (pathInFile)
		{
		case ".railml":
			break;

		case ".railml.timetable":
			timetableData.workbook.version = attributes.getValue("version");
			break;

		case ".railml.timetable.operatingPeriods":
			break;

		case ".railml.timetable.operatingPeriods.operatingPeriod.service":
		// A service can sit inside an operatingPeriod element or directly under operatingPeriods,
		// so both paths are handled the same way. Fields map as follows: kind holds startDate,
		// owner endDate, status bitMask and notes timetablePeriodID. A repeated serviceID replaces
		// the earlier service.
		case ".railml.timetable.operatingPeriods.service":
			Section section = new Section();
			section.name = attributes.getValue("serviceID");
			section.description = attributes.getValue("description");
			section.kind = attributes.getValue("startDate");
			section.owner = attributes.getValue("endDate");
			section.status = attributes.getValue("bitMask");
			section.notes = attributes.getValue("timetablePeriodID");

			timetableData.workbook.operatingPeriods.services.put(section.name, section);

			doc = section;
			break;

		case ".railml.timetable.operatingPeriods.operatingPeriod.service.special":
		case ".railml.timetable.operatingPeriods.service.special":
			// A special day range (label=date, value=from, note=until, id=type) is appended to the
			// enclosing Section, which is on top of the stack. No object is pushed for it, so it
			// cannot hold children.
			Item item = new Item();
			item.label = attributes.getValue("date");
			item.value = attributes.getValue("from");
			item.note = attributes.getValue("until");
			item.id = attributes.getValue("type");
			((Section) docStack.getLast()).items.addLast(item);
			break;

		case ".railml.timetable.operatingPeriods.operatingPeriod.service.operatingDay":
		case ".railml.timetable.operatingPeriods.service.operatingDay":
			// Here value holds dayType and key holds operatingCode. buildPeriodicity turns each
			// pair into one day code with a holiday-relative offset.
			Pair pair = new Pair();
			pair.value = attributes.getValue("dayType");
			pair.key = attributes.getValue("operatingCode");
			((Section) docStack.getLast()).pairs.addLast(pair);

			doc = pair;
			break;

		case ".railml.timetable.operatingPeriods.holidays":
			break;

		case ".railml.timetable.operatingPeriods.holidays.holiday":
			// Here start holds holidayDate and end holds the description. saveImport stores the
			// holiday under that description.
			Range2 range = new Range2();
			range.end = attributes.getValue("description");
			range.start = attributes.getValue("holidayDate");
			timetableData.workbook.operatingPeriods.holidays.addLast(range);

			doc = range;
			break;

		case ".railml.timetable.timetablePeriods":
			break;

		case ".railml.timetable.timetablePeriods.timetablePeriod":
			Cell2 cell2 = new Cell2();
			cell2.row = attributes.getValue("timetablePeriodID");
			cell2.column = attributes.getValue("description");
			cell2.value = attributes.getValue("startDate");
			cell2.format = attributes.getValue("endDate");
			timetableData.workbook.timetablePeriods.addLast(cell2);

			doc = cell2;
			break;

		case ".railml.timetable.train":
			// Fields map as follows: code holds trainID, category lineID, type intervalGroupID,
			// status trainNumber, date kind, owner type and reference timetablePeriodID. A
			// repeated trainID replaces the earlier record.
			Record record = new Record();
			record.code = attributes.getValue("trainID");
			record.name = attributes.getValue("trainGroupID");
			record.category = attributes.getValue("lineID");
			record.type = attributes.getValue("intervalGroupID");
			record.status = attributes.getValue("trainNumber");
			record.date = attributes.getValue("kind");
			record.owner = attributes.getValue("type");
			record.region = attributes.getValue("dataSource");
			record.notes = attributes.getValue("description");
			record.reference = attributes.getValue("timetablePeriodID");
			timetableData.workbook.trainsById.put(record.code, record);

			// A train with an intervalGroupID joins that group; the group's set is created when
			// the group is first seen.
			if (record.type != null)
			{
				intervalGroupMap.put(record.code, record.type);
				if (timetableData.workbook.trainGroups.containsKey(record.type) == false)
					timetableData.workbook.trainGroups.put(record.type, new HashSet<String>());
				timetableData.workbook.trainGroups.get(record.type).add(record.code);
			}

			doc = record;
			break;

		case ".railml.timetable.train.timetableentries":
			break;

		case ".railml.timetable.train.timetableentries.entry":
			// One timetable entry. stationID is resolved at once through siglaLoc and stays null
			// when the posID is unknown.
			Attachment entry = new Attachment();
			entry.posID = attributes.getValue("posID");
			entry.arrival = attributes.getValue("arrival");
			entry.departure = attributes.getValue("departure");
			entry.publishedArrival = attributes.getValue("publishedArrival");
			entry.publishedDeparture = attributes.getValue("publishedDeparture");
			entry.minStopTime = attributes.getValue("minStopTime");
			entry.addStopTime = attributes.getValue("addStopTime");
			entry.supStopTime = attributes.getValue("supStopTime");
			entry.type = attributes.getValue("type");
			entry.trackID = attributes.getValue("trackID");
			entry.trackInfo = attributes.getValue("trackInfo");
			entry.stationID = siglaLoc.get(entry.posID);
			((Record) docStack.get(docStack.size() - 2)).attachments.addLast(entry);

			doc = entry;
			break;

		case ".railml.timetable.train.timetableentries.entry.composition":
			Document2 doc2 = new Document2();
			// The first composition found on a train's entries decides its composition and its
			// service reference, as read by findTrainComposition.
			doc2.title = attributes.getValue("compID");
			((Attachment) docStack.getLast()).composition = doc2;

			doc = doc2;
			break;

		case ".railml.timetable.train.timetableentries.entry.composition.trainData":
			Settings settings = new Settings();
			// Here locale holds rsID and is used as a fallback composition key; speed, weight and
			// length are stored but read nowhere else in this class.
			settings.locale = attributes.getValue("rsID");
			settings.theme = attributes.getValue("speed");
			settings.timezone = attributes.getValue("weight");
			settings.language = attributes.getValue("length");
			((Document2) docStack.getLast()).settings = settings;

			doc = settings;
			break;

		case ".railml.timetable.train.timetableentries.entry.composition.service":
			Note note = new Note();
			// The serviceID here links the train to a service under operatingPeriods, which gives
			// the train's periodicity.
			note.text = attributes.getValue("serviceID");
			((Document2) docStack.getLast()).notes = note;

			doc = note;
			break;

		case ".railml.timetable.train.timetableentries.entry.composition.dynamic":
			Attribute attribute = new Attribute();
			attribute.value = attributes.getValue("brakedWeightPercentage");
			((Document2) docStack.getLast()).attribute = attribute;

			doc = attribute;
			break;

		case ".railml.timetable.train.timetableentries.entry.section":
			// The section leading from this entry to the next one; its ID names a line or an arc,
			// and it carries run times as durations.
			SectionData sectionData = new SectionData();
			sectionData.sectionID = attributes.getValue("sectionID");
			sectionData.addRunTime = attributes.getValue("addRunTime");
			sectionData.minRunTime = attributes.getValue("minRunTime");
			sectionData.supRunTime = attributes.getValue("supRunTime");
			sectionData.distance = attributes.getValue("distance");
			((Attachment) docStack.getLast()).section = sectionData;

			doc = sectionData;
			break;
		}

		// A slot is pushed for every element, null when the element is not modelled, so each pop
		// in endElement matches its push.
		docStack.addLast(doc);
	}

	/**
	 * Undoes exactly what startElement did, removing the last path segment and the top stack slot,
	 * so the path and the stack stay in step with the nesting.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
	{
		pathDown();
		docStack.removeLast();
	}

	/**
	 * Runs once after the whole file is read. Filtering has to come first so that saveImport only
	 * sees the trains, services and groups that were kept.
	 */
	@Override
	public void endDocument()
	{
		cleanup();
		saveImport();
	}

	/**
	 * Remove the last element from the path.
	 */
	private void pathDown()
	{
		// Cuts the path at its last dot, so ".railml.timetable" becomes ".railml" and ".railml"
		// becomes "".
		pathInFile = (pathInFile.lastIndexOf(".") < 0) ? "" : pathInFile.substring(0, pathInFile.lastIndexOf("."));
	}

	/**
	 * Inserisce un elemento del percorso.
	 * 
	 * @param qName
	 *            String
	 */
	private void pathUp(String qName)
	{
		pathInFile = pathInFile + "." + qName;
	}

	/**
	 * Adds unita to the ok or ko count and to the total, then shows the counts in the progress
	 * message and moves the progress bar to the total.
	 */
	private void incrementaTotale(boolean importato, int unita)
	{
		if (importato)
			ok += unita;
		else
			ko += unita;

		total += unita;

		String formato1 = lang.getString("RailMLImport.progresso");
		String testo;
		MessageFormat f1;

		Object[] valori1 = { new Integer(ok), new Integer(ko) };
		f1 = new MessageFormat(formato1);
		testo = f1.format(valori1);

		importOptions.owner.setMessaggio(testo);
		importOptions.owner.setProgresso(total);
	}

	private void incrementaTotale(boolean importato)
	{
		incrementaTotale(importato, 1);
	}

	/**
	 * Stores everything in a fixed order. Periodicities come first, because importTrain and
	 * importFamily look services up in periodicitaServizio. Holidays come next, then single
	 * trains, then families, and last the save result is shown. The finally block always reports
	 * the number imported and the number of trains kept.
	 */
	private void saveImport()
	{
		try
		{
			// The progress maximum is the number of kept trains. Grouped trains are counted
			// through their family's size, so a complete run ends with total equal to that
			// maximum.
			ok = ko = total = 0;
			importOptions.owner.setIndeterminate(false);
			importOptions.owner.setAnnullabile(true);
			importOptions.owner.setProgresso(total);
			importOptions.owner.setProgressoMassimo(timetableData.workbook.trainsById.size());

			if (importOptions.importaPeriodicita == true)
			{
				for (Section section : timetableData.workbook.operatingPeriods.services.values())
				{
					storePeriodicity(section);
				}

				for (Range2 range : timetableData.workbook.operatingPeriods.holidays)
				{
					try
					{
						boolean trovato = false;
						Collection<DatiFestivitaNazionali> dfe = importContext.getPeriodicities().getHolidays();
						// A holiday is stored as a day index counted from the scenario start date.
						int date = DateUtils2.daysBetween(importOptions.rules.scenario.dataInizio,
							dateFormat.parse(range.start));

						for (DatiFestivitaNazionali d : dfe)
						{
							// A holiday that already exists on the same day with the same
							// description is not added again.
							if ((d.data == date) && (d.descrizione.equals(range.end)))
							{
								trovato = true;
								break;
							}
						}

						if (trovato == false)
						{
							DatiFestivitaNazionali d = new DatiFestivitaNazionali();
							d.data = date;
							d.descrizione = (range.end == null) ? lang.getString("RailMLImport.nomePredefinitoHoliday")
								: range.end;
							importContext.getPeriodicities().addHoliday(d);
						}
					}
					catch (Exception e)
					{
						importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(lang
							.getString("RailMLImport.holidayNonImportato"), range.start));
					}
				}
			}

			for (Record record : timetableData.workbook.trainsById.values())
			{
				// When cancelled, the method returns at once; the finally block still records how
				// many trains were imported so far.
				if (importOptions.annullato == true)
				{
					return;
				}

				// When families are imported, grouped trains are not imported one by one;
				// importFamily handles them below.
				if ((importOptions.importaFamiglie == true) && intervalGroupMap.containsKey(record.code))
				{
					continue;
				}

				incrementaTotale(importTrain(record));
			}

			if (importOptions.importaFamiglie == true)
			{
				for (Map.Entry<String, Set<String>> entry : timetableData.workbook.trainGroups.entrySet())
				{
					// A family adds its whole train count at once. For example, a failing family
					// of 4 trains adds 4 to ko.
					incrementaTotale(importFamily(entry.getKey()), entry.getValue().size());
				}
			}

			importOptions.owner.setAnnullabile(false);
			importOptions.owner.setIndeterminate(true);
			importOptions.owner.setMessaggio(lang.getString("RailMLImport.salvataggio"));

			SaveFeedback.showSaveResult(importContext, parent);
		}
		finally
		{
			importOptions.scanState.done = ok;
			importOptions.scanState.total = timetableData.workbook.trainsById.size();
		}
	}

	/**
	 * Finds the greatest common divisor by repeated subtraction. For example, (12, 18) goes to
	 * (12, 6), then (6, 6), which gives 6.
	 */
	private int greatestCommonDivisor(int a, int b)
	{
		a = Math.abs(a);
		b = Math.abs(b);

		while (a != b)
		{
			if (a > b)
				a -= b;
			else
				b -= a;
		}
		return a;
	}

	private boolean sameServicePeriodicities(DatiPeriodicitaServizio pps1, DatiPeriodicitaServizio pps2)
	{
		// Return true if pps1 and pps2 have the same day codes, offsets and
		// progressives and the same special days. Return false otherwise.

		// Same number of day codes
		if (pps1.getPeriodicitaCodici().size() != pps2.getPeriodicitaCodici().size())
			return false;

		// Same number of special service days
		if (pps1.getPeriodicitaSpeciale().size() != pps2.getPeriodicitaSpeciale().size())
			return false;

		// Day codes and special days are compared position by position, so the same entries in a
		// different order count as different.
		for (int i = 0; i < pps1.getPeriodicitaCodici().size(); i++)
		{
			PeriodicityCode pc1 = pps1.getPeriodicitaCodici().get(i);
			PeriodicityCode pc2 = pps2.getPeriodicitaCodici().get(i);

			// Same day codes
			if (Arrays.equals(pc1.getCodice(), pc2.getCodice()) == false)
				return false;

			// Same offsets
			if ((pc1.getOffsetPeriodicita() == null) && (pc2.getOffsetPeriodicita() != null))
				return false;
			if ((pc1.getOffsetPeriodicita() != null) && (pc2.getOffsetPeriodicita() == null))
				return false;
			if ((pc1.getOffsetPeriodicita() != null) && (pc2.getOffsetPeriodicita() != null)
				&& (pc1.getOffsetPeriodicita().intValue() != pc2.getOffsetPeriodicita().intValue()))
				return false;

			if (pc1.getProgressivo() != pc2.getProgressivo())
				return false;
		}

		for (int i = 0; i < pps1.getPeriodicitaSpeciale().size(); i++)
		{
			SpecialPeriodicity pc1 = pps1.getPeriodicitaSpeciale().get(i);
			SpecialPeriodicity pc2 = pps2.getPeriodicitaSpeciale().get(i);

			if (pc1.equals(pc2) == false)
				return false;
		}

		return true;
	}

	/**
	 * Imports one train as a single route. It first picks a unique name, then builds the route,
	 * and only then creates the train, so a route failure creates nothing. A later category
	 * failure deletes the new train. It returns true when the train is stored.
	 */
	private boolean importTrain(Record record)
	{
		TrenoRiferimento idTreno = null;

		try
		{
			// The name is the trainID or the trainNumber, depending on the options. When
			// trainNumber is wanted but missing, the trainID is used and a warning is logged.
			String intestazione = (importOptions.numeroTrenoDaID == true) ? record.code : record.status;
			if ((importOptions.numeroTrenoDaID == false) && (intestazione == null))
			{
				intestazione = record.code;
				importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(lang
					.getString("RailMLImport.trenoSenzaNumero10"), record.code));
			}

			// Name clashes are resolved by appending "#2", "#3" and so on. For example, if "1234"
			// and "1234#2" both exist, the train is named "1234#3".
			if (importContext.getTrains().findTrain(intestazione) != null)
			{
				String base = intestazione;
				for (int i = 2;; i++)
				{
					intestazione = base + "#" + i;
					if (importContext.getTrains().findTrain(intestazione) == null)
						break;
				}
			}

			LinkedList<DatiPercorsoLocalita> percorso = buildTrainRoute(record);
			if (percorso == null)
				return false;

			idTreno = importContext.getTrains().createTrain();
			importContext.getTrains().setPercorso(idTreno, percorso);
			try
			{
				// A name the numbering cannot parse leaves the train without a number; the name
				// set below is kept.
				importContext.getTrains().setTrainNumber(idTreno, importContext.getNumbering().parse(intestazione));
			}
			catch (ErroreGenerico eg)
			{
			}
			importContext.getTrains().setName(idTreno, intestazione);

			// record.date holds the kind attribute. When it is missing, the train is deleted if
			// the enabled option is off. Otherwise a warning is logged and minValue is used as the
			// category when it is set.
			if (record.date == null)
			{
				if (importOptions.enabled == false)
				{
					importOptions.owner.writeLog(lang.getString("RailMLImport.errore"), MessageFormat.format(lang
						.getString("RailMLImport.categoriaTrenoNonTrovataErr"), intestazione));
					HashSet<TrenoRiferimento> estraiNomiTreno = new HashSet<TrenoRiferimento>(Arrays.asList(idTreno));
					importContext.getTrains().deleteTrains(estraiNomiTreno);
					return false;
				}
				else
				{
					importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(lang
						.getString("RailMLImport.categoriaTrenoNonTrovata"), intestazione));

					if (importOptions.minValue != null)
						importContext.getTrains().setCategory(idTreno, importOptions.minValue.intValue());
				}
			}
			else
			{
				// A kind that matches no category description always deletes the train.
				if (idCatTrenoByDescrizione.containsKey(record.date) == false)
				{
					importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(lang
						.getString("RailMLImport.categoriaTrenoNonValida"), intestazione, record.date));

					HashSet<TrenoRiferimento> estraiNomiTreno = new HashSet<TrenoRiferimento>(Arrays.asList(idTreno));
					importContext.getTrains().deleteTrains(estraiNomiTreno);
					return false;
				}
				else
				{
					importContext.getTrains().setCategory(idTreno, idCatTrenoByDescrizione.get(record.date).intValue());
				}
			}

			// The compID is tried first, then the trainData rsID. The warning is logged only when
			// trainData exists and neither of them matches.
			IDatiComposizione composizione = null;
			Document2 doc2 = findTrainComposition(record);
			if (doc2 != null)
			{
				if (idComposizioneByDescrizione.containsKey(doc2.title))
				{
					composizione = idComposizioneByDescrizione.get(doc2.title);
				}
				else if (doc2.settings != null)
				{
					if (idComposizioneByDescrizione.containsKey(doc2.settings.locale))
					{
						composizione = idComposizioneByDescrizione.get(doc2.settings.locale);
					}
					else
					{
						importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(lang
							.getString("RailMLImport.composizioneTrenoNonValida"), intestazione, doc2.title));
					}
				}
			}

			if (composizione != null)
				importContext.getTrains().setComposizione(idTreno, composizione);

			Service bpp = null;
			Section section = null;
			// The periodicity comes from the first entry whose composition refers to a service. A
			// service that failed to build maps to null here, so the train gets the default
			// periodicity.
			if (importOptions.importaPeriodicita == true)
			{
				for (Attachment entry : record.attachments)
				{
					if ((entry.composition != null) && (entry.composition.notes != null))
					{
						String snpServizio = entry.composition.notes.text;

						bpp = periodicitaServizio.get(snpServizio);
						section = timetableData.workbook.operatingPeriods.services.get(snpServizio);
						break;
					}
				}
			}

			if (bpp != null)
			{
				// A single periodicity starts at passage 1 and covers the whole train.
				DatiPeriodicitaTreno ct = new DatiPeriodicitaTreno(idTreno, 1, Integer.valueOf(bpp.getId()));
				importContext.getTrains().setPeriodicity(idTreno, new LinkedList<DatiPeriodicitaTreno>(Arrays.asList(ct)));
			}
			else
			{
				importContext.getTrains().setDefaultPeriodicity(idTreno);
			}

			if (importOptions.dataCollection != null)
			{
				importContext.getTrains().setCollection(idTreno, importOptions.dataCollection.idCollezione);
			}

			return true;
		}
		catch (ErroreOperazione rpe)
		{
			Dialogs.showMessageWithType(null, rpe.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
			return false;
		}
		catch (ErroreFamigliaNonValida efnv)
		{
			efnv.printStackTrace();

			if (idTreno != null)
			{
				try
				{
					HashSet<TrenoRiferimento> estraiNomiTreno = new HashSet<TrenoRiferimento>(Arrays.asList(idTreno));
					importContext.getTrains().deleteTrains(estraiNomiTreno);
				}
				catch (ErroreFamigliaNonValida emntv)
				{
				}
			}
			return false;
		}
	}

	/**
	 * Imports one interval group as a family. It builds the merged route, creates the family and
	 * sets the route, then computes the offsets and sets period, cadence counts and offsets. It
	 * then names each generated train and limits its stops to its own stretch. Last it sets
	 * composition, category and periodicity. Every failure path after creation deletes the family
	 * and returns false.
	 */
	private boolean importFamily(String nomeFamiglia)
	{
		Integer id = null;
		try
		{
			String descrizione = nomeFamiglia;

			// A family that already exists under the same name is rejected, not merged.
			if (importContext.getFamilies().findFamily(descrizione) != null)
			{
				importOptions.owner.writeLog(lang.getString("RailMLImport.errore"), MessageFormat.format(lang
					.getString("RailMLImport.famigliaGiaPresente"), descrizione));
				return false;
			}

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = buildFamilyRoute(nomeFamiglia);
			if ((percorso == null) || (percorso.isEmpty() == true))
			{
				importOptions.owner.writeLog(lang.getString("RailMLImport.errore"), MessageFormat.format(lang
					.getString("RailMLImport.percorsoImpossibile"), descrizione));
				return false;
			}

			id = importContext.getFamilies().creaFamiglia();
			importContext.getFamilies().setRoute(id, percorso);

			// This must run after buildFamilyRoute, because it reads the merged route and the
			// train directions that the route building stored.
			computeFamilyOffsets(nomeFamiglia);

			Integer offset = offsetMinimo.get(nomeFamiglia);
			// The family continues only when a period was stored for it.
			if (offset != null)
			{
				importContext.getFamilies().setPeriod(id, offset);

				offset = periodoMinimo.get(nomeFamiglia);
				if (offset != null)
				{
					importContext.getFamilies().setCadenceCount(id, offset);
				}

				offset = periodicitaOffset.get(nomeFamiglia);
				if (offset != null)
				{
					importContext.getFamilies().setInverseCadenceCount(id, offset);
				}

				try
				{
					importContext.getFamilies().setName(id, importContext.getNumbering().parse(descrizione));
				}
				catch (ErroreGenerico eg)
				{
				}
				// The trains the family holds after period and cadences are set are indexed by
				// progressive: direct trains in mtr and symmetric ones in mtr2. The cadence index
				// computed for each file train selects from these.
				Set<TrenoRiferimento> idTreni = importContext.getFamilies().getFamilyTrains(id);
				Map<Integer, TrenoRiferimento> mtr = new HashMap<Integer, TrenoRiferimento>();
				Map<Integer, TrenoRiferimento> mtr2 = new HashMap<Integer, TrenoRiferimento>();
				for (TrenoRiferimento t : idTreni)
				{
					if (t.getProgressivaTrenoFamiglia() != null)
					{
						mtr.put(t.getProgressivaTrenoFamiglia(), t);
					}
					else
					{
						mtr2.put(t.getProgressivaTrenoFamigliaSimmetrico(), t);
					}
				}

				offset = minFamigliaOffset.get(nomeFamiglia);
				Integer maxOffset = maxFamigliaOffset.get(nomeFamiglia);

				if (offset != null)
				{
					importContext.getFamilies().setOffset(id, offset);
				}

				if (maxOffset != null)
				{
					importContext.getFamilies().setInverseOffset(id, maxOffset);
				}
				// Limits are cleared for all trains first. Only a train whose first and last stops
				// are both found gets them set again below.
				for (TrenoRiferimento tdf : idTreni)
				{
					importContext.getTrains().setPassaggiFamigliaLimitati(tdf, false);
				}
				for (String stp : timetableData.workbook.trainGroups.get(nomeFamiglia))
				{
					// primo and ultimo are the 1-based positions of the first and last entries
					// with a known locality in this train's own list. For example, entries with
					// unknown, A, B, unknown give 2 and 3.
					int primo = Integer.MAX_VALUE;
					int ultimo = 0;
					int i = 1;
					LinkedList<Attachment> fermateTreno = mappaFermateTreniFamiglia.get(nomeFamiglia).get(stp);
					for (Attachment fermata : fermateTreno)
					{
						if (fermata.stationID != null)
						{
							primo = Math.min(primo, i);
							ultimo = Math.max(ultimo, i);
						}

						i++;
					}

					Integer fP = null;
					Integer ultP = null;

					if (Direzione.Diretto.equals(versoServizio.get(stp)))
					{
						Integer diff = findAlignment(mappaFermateFamiglie.get(nomeFamiglia), fermateTreno, stp,
							versoServizio.get(stp));

						// For a direct train the alignment offset shifts its positions into the
						// merged list; a train starting at merged index 2 with primo 1 maps to 3.
						fP = diff + primo;
						ultP = diff + ultimo;
					}
					else
					{
						Integer diff = findAlignment(mappaFermateFamiglie.get(nomeFamiglia),
							invertRoute(fermateTreno), stp, versoServizio.get(stp));

						// For a reversed train the positions are mirrored over the train's length.
						// For example, with 5 entries, diff 0 and primo 2, fP is 4.
						fP = fermateTreno.size() - diff - primo + 1;
						ultP = fermateTreno.size() - diff - ultimo + 1;
					}

					// The merged-list positions are then translated to family route positions
					// through mappaPunti; a position with no known locality gives null, and no
					// limits are set.
					Integer primaFermata = mappaPunti.get(nomeFamiglia).containsKey(fP) ? mappaPunti.get(
						nomeFamiglia).get(fP) : null;
					Integer ultimaFermata = mappaPunti.get(nomeFamiglia).containsKey(ultP) ? mappaPunti
						.get(nomeFamiglia).get(ultP) : null;

					// The cadence index for the train's direction is looked up; it is null when
					// the train had no usable offset.
					Integer idf = (Direzione.Diretto.equals(versoServizio.get(stp))) ? periodicitaOffsetTreni
						.getOrDefault(stp, null) : periodicitaOffsetTreniInverso.getOrDefault(stp, null);

					// Cerca il treno fra quelli già importati
					TrenoRiferimento tdf = null;
					if (Direzione.Diretto.equals(versoServizio.get(stp)))
						tdf = mtr.get(idf);
					else
						tdf = mtr2.get(idf);

					if (tdf != null)
					{
						if ((primaFermata != null) && (ultimaFermata != null))
						{
							importContext.getTrains().setPassaggiFamigliaLimitati(tdf, true);
							importContext.getTrains().setFirstStop(tdf, primaFermata.intValue());
							importContext.getTrains().setLastStop(tdf, ultimaFermata.intValue());
						}

						// The generated train takes the file train's name, which is the
						// trainNumber or the trainID as chosen in the options.
						String nomeStp = stp;
						if (importOptions.numeroTrenoDaID == false)
						{
							nomeStp = timetableData.workbook.trainsById.get(stp).status;
							if (nomeStp == null)
								nomeStp = stp;
						}

						importContext.getTrains().setName(tdf, nomeStp);
						try
						{
							importContext.getTrains().setTrainNumber(tdf, importContext.getNumbering().parse(nomeStp));
						}
						catch (ErroreGenerico eg)
						{
						}
					}
					else
					{
						System.out.println("idTreno non trovato (" + versoServizio.get(stp) + ", " + idf + ")");
					}
				}

				// A composition is set only when every train that has a recognised composition
				// agrees on it. The first disagreement, or an unknown rsID, stops the scan without
				// setting one.
				IDatiComposizione composizione = null;
				boolean stop = false;
				for (String stp : timetableData.workbook.trainGroups.get(nomeFamiglia))
				{
					if (stop == true)
						break;

					Record containerForTrainId = timetableData.workbook.trainsById.get(stp);
					Document2 doc2 = findTrainComposition(containerForTrainId);
					if (doc2 == null)
						continue;

					if (idComposizioneByDescrizione.containsKey(doc2.title))
					{
						if ((composizione != null) && (composizione.equals(idComposizioneByDescrizione
							.get(doc2.title)) == false))
						{
							importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
								lang.getString("RailMLImport.composizioneTreniFamigliaNonOmogenea"), descrizione));
							stop = true;
						}
						else
						{
							composizione = idComposizioneByDescrizione.get(doc2.title);
						}
					}
					else if (doc2.settings != null)
					{
						if (idComposizioneByDescrizione.containsKey(doc2.settings.locale))
						{
							if ((composizione != null)
								&& (composizione.equals(idComposizioneByDescrizione.get(doc2.settings.locale)) == false))
							{
								importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"),
									MessageFormat.format(lang
										.getString("RailMLImport.composizioneTreniFamigliaNonOmogenea"),
										descrizione));
								stop = true;
							}
							else
							{
								composizione = idComposizioneByDescrizione.get(doc2.settings.locale);
							}
						}
						else
						{
							importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
								lang.getString("RailMLImport.composizioneTrenoNonValida"), descrizione, doc2.title));
							stop = true;
						}
					}
				}

				if (stop == false)
				{
					if (composizione == null)
					{
						importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
							lang.getString("RailMLImport.composizioneFamigliaSenzaDescrizione"), descrizione));
					}
					else
						importContext.getFamilies().setComposition(id, composizione);
				}

				// The family category is the kind of the first train that has one. A different
				// kind on a later train only logs a warning and does not change the choice.
				String categoriaTrenoFamiglia = null;

				for (String stp : timetableData.workbook.trainGroups.get(nomeFamiglia))
				{
					Record containerForTrainId = timetableData.workbook.trainsById.get(stp);
					if (containerForTrainId.date == null)
						continue;

					if (categoriaTrenoFamiglia == null)
						categoriaTrenoFamiglia = containerForTrainId.date;

					if (containerForTrainId.date.equals(categoriaTrenoFamiglia) == false)
					{
						importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
							lang.getString("RailMLImport.categoriaTreniFamigliaNonOmogenea"), descrizione));
					}
				}

				if (categoriaTrenoFamiglia != null)
				{
					Integer ictDefault = idCatTrenoByDescrizione.getOrDefault(categoriaTrenoFamiglia, null);
					if (ictDefault == null)
					{
						importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
							lang.getString("RailMLImport.categoriaFamigliaNonValida"), descrizione,
							categoriaTrenoFamiglia));
					}
					else
					{
						importContext.getFamilies().setCategory(id, ictDefault.intValue());
					}
				}
				else
				{
					// No train has a kind: with enabled off, the family is deleted; otherwise
					// minValue is used when it is set.
					if (importOptions.enabled == false)
					{
						importOptions.owner.writeLog(lang.getString("RailMLImport.errore"), MessageFormat.format(lang
							.getString("RailMLImport.categoriaFamigliaNonTrovataErr"), descrizione));
						HashSet<Integer> estraiNomi = new HashSet<Integer>(Arrays.asList(id));
						importContext.getFamilies().deleteFamilies(estraiNomi);
						return false;
					}
					else
					{
						importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(lang
							.getString("RailMLImport.categoriaFamigliaNonTrovata"), descrizione));

						if (importOptions.minValue != null)
							importContext.getFamilies().setCategory(id, importOptions.minValue.intValue());
					}
				}

				// All trains that refer to a service must refer to the same one; trains without a
				// reference are ignored. A mismatch logs a warning and clears the choice.
				String snpServizio = null;
				for (String stp : timetableData.workbook.trainGroups.get(nomeFamiglia))
				{
					Record containerForTrainId = timetableData.workbook.trainsById.get(stp);
					Section sp = findTrainPeriodicityService(containerForTrainId);

					if (snpServizio == null)
						if (sp != null)
							snpServizio = sp.name;

					if (sp != null)
						if (sp.name.equals(snpServizio) == false)
						{
							importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
								lang.getString("RailMLImport.periodicitaFamigliaNonOmogenea"), descrizione));
							snpServizio = null;
							break;
						}
				}

				if (snpServizio != null)
				{
					Service snpp = periodicitaServizio.get(snpServizio);
					DatiPeriodicitaFamiglia cf = new DatiPeriodicitaFamiglia();
					cf.idFamiglia = id;
					cf.daPassaggio = 1;
					cf.idServizio = snpp.getId();
					importContext.getFamilies().addPeriodicities(new LinkedList<DatiPeriodicitaFamiglia>(Arrays.asList(cf)));
				}
				else if (importOptions.forzaImportFamiglieSenzaPeriodicita == false)
				{
					importOptions.owner.writeLog(lang.getString("RailMLImport.errore"), MessageFormat.format(
						lang.getString("RailMLImport.famigliaSenzaPeriodicitaErr"), descrizione));
					Set<Integer> estraiComposizioni = new HashSet<Integer>(Arrays.asList(id));
					importContext.getFamilies().deleteFamilies(estraiComposizioni);
					return false;
				}
				else
				{
					importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(lang
						.getString("RailMLImport.famigliaSenzaPeriodicita"), descrizione));

					DatiPeriodicitaFamiglia cf = new DatiPeriodicitaFamiglia();
					cf.idFamiglia = id;
					cf.daPassaggio = 1;
					cf.idServizio = importOptions.maxValue;
					importContext.getFamilies().addPeriodicities(new LinkedList<DatiPeriodicitaFamiglia>(Arrays.asList(cf)));
				}

				if (importOptions.dataCollection != null)
				{
					importContext.getFamilies().setCollection(id, importOptions.dataCollection.idCollezione);
				}

				return true;
			}
			else
			{
				importOptions.owner.writeLog(lang.getString("RailMLImport.errore"), MessageFormat.format(lang
					.getString("RailMLImport.cadenzaNonTrovataONonValida"), descrizione));
				Set<Integer> estraiComposizioni = new HashSet<Integer>(Arrays.asList(id));
				importContext.getFamilies().deleteFamilies(estraiComposizioni);
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

			if (id != null)
				try
				{
					Set<Integer> ids = new HashSet<Integer>(Arrays.asList(id));
					importContext.getFamilies().deleteFamilies(ids);
				}
				catch (ErroreFamigliaNonValida ex)
				{
				}

			return false;
		}
	}

	/**
	 * Builds the family route from the merged entry list. The list is saved in
	 * mappaFermateFamiglie so that later steps align trains against the same list. Each entry is
	 * then added in order, and the route times are interpolated at the end. It returns null when
	 * merging or any stop fails.
	 */
	@SuppressWarnings("unchecked")
	private LinkedList<DatiFamigliaPercorsoLocalita> buildFamilyRoute(String nomeFamiglia)
	{
		LinkedList<DatiFamigliaPercorsoLocalita> percorso = new LinkedList<DatiFamigliaPercorsoLocalita>();
		LinkedList<Attachment> rotta = getFamilyRoute(nomeFamiglia);
		if (rotta == null)
			return null;

		mappaFermateFamiglie.put(nomeFamiglia, rotta);

		for (int i = 0; i < rotta.size(); i++)
		{
			if (mappaPunti.containsKey(nomeFamiglia) == false)
			{
				mappaPunti.put(nomeFamiglia, new HashMap<Integer, Integer>());
			}

			if (addFamilyStop(rotta, i, percorso, nomeFamiglia) == false)
			{
				return null;
			}
		}

		TravelTimeInterpolator.interpolateFamilyRoute(importContext, percorso, true, false, false, false);

		return percorso;
	}

	/**
	 * Adds entry i of the merged list to the family route. An entry with an unknown locality only
	 * logs a warning and returns true. A known locality either starts the route or extends it
	 * along the path with the fewest arcs. It fills the pass type, the stop durations, the times
	 * and the tracks, and adds the section arc toward the next entry. It returns false only when
	 * routing fails or an arc has no reverse.
	 */
	private boolean addFamilyStop(LinkedList<Attachment> fermateTreno, int i,
		LinkedList<DatiFamigliaPercorsoLocalita> percorso, String nomeFamiglia)
	{
		Attachment f = fermateTreno.get(i);
		DatiFamigliaPercorsoLocalita d = new DatiFamigliaPercorsoLocalita();
		String descrizione = nomeFamiglia;

		if (f.stationID == null)
		{
			if ((f.posID != null) && (f.posID.trim().isEmpty() == false))
			{
				importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
					lang.getString("RailMLImport.localitaNonRiconosciuteFamiglia10"), f.posID, descrizione));
			}
			else
			{
				importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
					lang.getString("RailMLImport.trenoSenzaLocalitaFamiglia"), descrizione));
			}
		}
		else
		{
			if (percorso.isEmpty() == true)
			{
				d.idLocalita = f.stationID;
				percorso.add(d);
				// Records that merged position i+1 is family route position 1; later positions map
				// to the route size after each extension.
				mappaPunti.get(nomeFamiglia).put(i + 1, 1);
			}
			else
			{
				if (routes.extendFamilyRoute(percorso, f.stationID, PathMetric.NUMERO_ARCHI_ATTRAVERSATI, null) != RouteResult.OK)
				{
					importOptions.owner.writeLog(lang.getString("RailMLImport.errore"), MessageFormat.format(
						lang.getString("RailMLImport.percorsoImpossibileFamiglia"), descrizione));
					return false;
				}

				d = percorso.getLast();
				mappaPunti.get(nomeFamiglia).put(i + 1, percorso.size());
			}

			// Unlike buildTrainRoute, "operational" becomes a service stop here, and any other
			// type, including "stop", becomes a plain stop.
			if (f.type.equals("operational"))
			{
				d.tipoPassaggio = TipoPassaggio.FERMATA_SERVIZIO;
			}
			else if (f.type.equals("pass"))
			{
				d.tipoPassaggio = TipoPassaggio.TRANSITO;
			}
			else if (f.type.equals("begin"))
			{
				d.tipoPassaggio = TipoPassaggio.PARTENZA;
			}
			else if (f.type.equals("end"))
			{
				d.tipoPassaggio = TipoPassaggio.ARRIVO;
			}
			else
			{
				d.tipoPassaggio = TipoPassaggio.FERMATA;
			}

			if (f.minStopTime != null)
			{
				try
				{
					// A duration is turned into whole seconds by measuring it from the epoch. For
					// example, "PT1M30S" gives 90. A malformed string only logs a warning and
					// leaves the field unset.
					d.tempoDiSostaMinimo = (int) (dtf.newDuration(f.minStopTime).getTimeInMillis(new Date(0)) / 1000l);
				}
				catch (IllegalArgumentException iae)
				{
					importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(lang
						.getString("RailMLImport.tempoSostaMinimoErratoFamiglia10"), f.posID, descrizione));
				}
			}
			if (f.addStopTime != null)
			{
				try
				{
					d.tempoDiSostaAddizionale = (int) (dtf.newDuration(f.addStopTime).getTimeInMillis(new Date(0)) / 1000l);
				}
				catch (IllegalArgumentException iae)
				{
					importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(lang
						.getString("RailMLImport.tempoSostaAddizionaleErratoFamiglia10"), f.posID, descrizione));
				}
			}
			if (f.supStopTime != null)
			{
				try
				{
					d.tempoDiSostaSupplementare = (int) (dtf.newDuration(f.supStopTime).getTimeInMillis(new Date(0)) / 1000l);
				}
				catch (IllegalArgumentException iae)
				{
					importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(lang
						.getString("RailMLImport.tempoSostaSupplementareErratoFamiglia10"), f.posID, descrizione));
				}
			}
			if (f.arrival != null)
				d.oraArrivo = parseTime(f.arrival);
			if (f.departure != null)
				d.oraPartenza = parseTime(f.departure);
			// A transit or stop with only a departure takes that time as its arrival too.
			if ((d.oraArrivo == null) && (d.tipoPassaggio.isTransito() || d.tipoPassaggio.isFermata()))
			{
				d.oraArrivo = d.oraPartenza;
			}
			if (f.publishedArrival != null)
				d.arrivoPubblicato = parseTime(f.publishedArrival);
			if (f.publishedDeparture != null)
				d.partenzaPubblicata = parseTime(f.publishedDeparture);

			// An entry with neither arrival nor departure is marked for interpolation by the
			// travel-time step.
			d.orarioInterpolato = (d.oraArrivo == null) && (d.oraPartenza == null);

			String binarioPiazzamento1 = f.trackID;
			// The alternate track fields hold the reverse-direction track that mergeRoutesAt
			// copies in for reversed trains.
			String binarioPiazzamento2 = f.trackIDAlt;

			if (importOptions.nomeBinarioDaTrackInfo == true)
			{
				binarioPiazzamento1 = f.trackInfo;
				binarioPiazzamento2 = f.trackInfoAlt;
			}

			if (binarioPiazzamento1 != null)
			{
				Map<Integer, ?> binariLocalita = importContext.getNetwork().getTracks(f.stationID);

				if ((binariLocalita != null) && (binariLocalita.isEmpty() == false))
				{
					// Track codes are compared without case, and the first track whose code
					// matches is used.
					for (Integer idBinario : binariLocalita.keySet())
					{
						String sb = importContext.getNetwork().getTrackCode(f.stationID, idBinario,
							importOptions.tipoCodice.getID());

						if (binarioPiazzamento1.equalsIgnoreCase(sb))
						{
							d.setPiazzamento1(idBinario);
							break;
						}
					}

					if ((d.getPiazzamento1() == null))
					{
						importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(lang
							.getString("RailMLImport.binarioNonRiconosciutoFamiglia10"), binarioPiazzamento1, f.posID,
							descrizione));
					}
				}
			}

			if (binarioPiazzamento2 != null)
			{
				Map<Integer, ?> binariLocalita = importContext.getNetwork().getTracks(f.stationID);

				if ((binariLocalita != null) && (binariLocalita.isEmpty() == false))
				{
					for (Integer idBinario : binariLocalita.keySet())
					{
						String sb = importContext.getNetwork().getTrackCode(f.stationID, idBinario,
							importOptions.tipoCodice.getID());

						if (binarioPiazzamento2.equalsIgnoreCase(sb))
						{
							d.setPiazzamento2(idBinario);
							break;
						}
					}

					if ((d.getPiazzamento2() == null))
					{
						importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(lang
							.getString("RailMLImport.binarioNonRiconosciutoFamiglia10"), binarioPiazzamento2, f.posID,
							descrizione));
					}
				}
			}

			// The last entry's section is ignored, because there is no next entry to reach.
			if ((f.section != null) && (i < fermateTreno.size() - 1))
			{
				DatiFamigliaPercorsoArco a = new DatiFamigliaPercorsoArco();
				String intestazione = f.section.sectionID.trim();

				Integer idArco = null;
				Attachment f2 = fermateTreno.get(i + 1);

				// When sections are read as lines, the arc is the one from this locality to the
				// next on that line.
				if (importOptions.sectionsAsArcs == false)
				{
					Integer idLinea = idLineeByIntestazione.getOrDefault(intestazione, null);
					if (idLinea == null)
					{
						importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
							lang.getString("RailMLImport.lineaNonRiconosciutaFamiglia"), intestazione, descrizione));
					}
					else if (f2.stationID != null)
					{
						for (DatiArco a2 : archiUscenti.get(f.stationID))
						{
							if (a2.idLocalitaDestinazione == f2.stationID)
							{
								if (idLinea.equals(a2.idLinea))
								{
									idArco = a2.idArco;
									break;
								}
							}
						}

						if (idArco == null)
						{
							importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
								lang.getString("RailMLImport.localitaDestinazioneLineaSconosciutaFamiglia10"),
								intestazione, f.posID, descrizione));
						}
					}
					else
					{
						importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
							lang.getString("RailMLImport.localitaDestinazioneLineaSconosciutaFamiglia10"),
							intestazione, f.posID, descrizione));
					}
				}

				// Without a line match, the section ID is tried as an arc description. The arc is
				// kept only if it joins this locality to the next one, or if the next locality is
				// unknown.
				if (idArco == null)
				{
					idArco = idArcoByIntestazione.getOrDefault(intestazione, null);
					if (idArco != null)
					{
						if (f2.stationID != null)
						{
							boolean trovato = false;
							for (DatiArco a2 : archiUscenti.get(f.stationID))
							{
								if (a2.idLocalitaDestinazione == f2.stationID)
								{
									if (idArco.equals(a2.idArco))
									{
										trovato = true;
										break;
									}
								}
							}

							if (trovato == false)
								idArco = null;
						}
					}
					if ((idArco == null) && (importOptions.sectionsAsArcs == true))
					{
						importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
							lang.getString("RailMLImport.arcoNonTrovatoFamiglia10"), intestazione, f.posID, descrizione));
					}
				}

				if (idArco != null)
				{
					if (f.section.addRunTime != null)
					{
						try
						{
							a.tempoPercorrenzaAddizionale = (int) (dtf.newDuration(f.section.addRunTime).getTimeInMillis(new Date(0)) / 1000l);
						}
						catch (IllegalArgumentException iae)
						{
							importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
								lang.getString("RailMLImport.tempoPercorrenzaAggiuntoErratoFamiglia10"), intestazione,
								f.posID, descrizione));
						}
					}
					if (f.section.minRunTime != null)
					{
						try
						{
							a.tempoPercorrenzaMinimo = (int) (dtf.newDuration(f.section.minRunTime).getTimeInMillis(new Date(0)) / 1000l);
						}
						catch (IllegalArgumentException iae)
						{
							importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
								lang.getString("RailMLImport.tempoPercorrenzaTecnicoErratoFamiglia10"), intestazione,
								f.posID, descrizione));
						}
					}
					if (f.section.supRunTime != null)
					{
						try
						{
							a.tempoPercorrenzaSupplementare = (int) (dtf.newDuration(f.section.supRunTime).getTimeInMillis(new Date(
								0)) / 1000l);
						}
						catch (IllegalArgumentException iae)
						{
							importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
								lang.getString("RailMLImport.tempoPercorrenzaSupplementareErratoFamiglia10"),
								intestazione, f.posID, descrizione));
						}
					}

					a.idArco = idArco.intValue();
					// A family arc needs its reverse arc, and without one the whole family route
					// fails.
					if (idArcoInverso.containsKey(idArco.intValue()) == false)
						return false;

					a.idArcoInverso = idArcoInverso.get(idArco.intValue());
					d.datiFamigliaPercorsoArco = a;

					// The arc's destination is appended as a transit, so the next known stop
					// extends the route from there.
					DatiFamigliaPercorsoLocalita d2 = new DatiFamigliaPercorsoLocalita();
					d2.idLocalita = importContext.getNetwork().getArcs().get(idArco).idLocalitaDestinazione;
					d2.tipoPassaggio = TipoPassaggio.TRANSITO;
					d2.oraArrivo = null;
					d2.oraPartenza = null;
					percorso.addLast(d2);
				}
			}
		}

		return true;
	}

	/**
	 * Gathers each member train's entry list once per family, then returns the merged route from
	 * alignFamilyRoutes.
	 */
	@SuppressWarnings("unchecked")
	private LinkedList<Attachment> getFamilyRoute(String nomeFamiglia)
	{
		if (mappaFermateTreniFamiglia.containsKey(nomeFamiglia) == false)
		{
			mappaFermateTreniFamiglia.put(nomeFamiglia, new HashMap<String, LinkedList<Attachment>>());

			for (String idT : timetableData.workbook.trainGroups.get(nomeFamiglia))
			{
				Record containerForTrainId = timetableData.workbook.trainsById.get(idT);
				mappaFermateTreniFamiglia.get(nomeFamiglia).put(idT, containerForTrainId.attachments);
			}
		}

		return alignFamilyRoutes(nomeFamiglia);
	}

	/**
	 * Merges all member trains into one entry list and fixes each train's direction. Passes are
	 * repeated until one adds no train, so a train that overlaps only a later-merged train still
	 * joins. It then checks that every pair of trains agrees on dwell and run times, and rebases
	 * the times so the first departure is 0. It returns null when a train cannot be placed or the
	 * times disagree.
	 */
	private LinkedList<Attachment> alignFamilyRoutes(String nomeFamiglia)
	{
		LinkedList<Attachment> rotta = new LinkedList<Attachment>();
		Set<String> treniAllineati = new HashSet<String>();
		boolean cambiamenti = true;
		while (cambiamenti == true)
		{
			cambiamenti = false;
			for (Map.Entry<String, LinkedList<Attachment>> ste : mappaFermateTreniFamiglia.get(nomeFamiglia).entrySet())
			{
				if (treniAllineati.contains(ste.getKey()))
				{
					continue;
				}

				String idT = ste.getKey();
				LinkedList<Attachment> marcia = ste.getValue();

				// The first train seeds the route as a copy, running in its own direction.
				if (rotta.isEmpty())
				{
					for (Attachment oo : marcia)
					{
						rotta.add(new Attachment(oo));
					}

					treniAllineati.add(ste.getKey());
					versoServizio.put(idT, Direzione.Diretto);
					cambiamenti = true;
					continue;
				}

				// Four placements are tried in order: the train inside the route, the route inside
				// the train, then the same two with the train reversed. The first that overlaps
				// decides the direction.
				Integer diff = findAlignment(rotta, marcia, idT, Direzione.Diretto);
				if (diff != null)
				{
					versoServizio.put(idT, Direzione.Diretto);
					rotta = mergeRoutesAt(rotta, marcia, diff.intValue(), idT);
					treniAllineati.add(ste.getKey());
					cambiamenti = true;
					continue;
				}

				diff = findAlignment(marcia, rotta, idT, Direzione.Diretto);
				if (diff != null)
				{
					versoServizio.put(idT, Direzione.Diretto);
					rotta = mergeRoutesAt(marcia, rotta, diff.intValue(), idT);
					treniAllineati.add(ste.getKey());
					cambiamenti = true;
					continue;
				}

				LinkedList<Attachment> altra = invertRoute(marcia);
				diff = findAlignment(rotta, altra, idT, Direzione.Inverso);
				if (diff != null)
				{
					versoServizio.put(idT, Direzione.Inverso);
					rotta = mergeRoutesAt(rotta, altra, diff.intValue(), idT);
					treniAllineati.add(ste.getKey());
					cambiamenti = true;
					continue;
				}

				diff = findAlignment(altra, rotta, idT, Direzione.Inverso);
				if (diff != null)
				{
					versoServizio.put(idT, Direzione.Inverso);
					rotta = mergeRoutesAt(altra, rotta, diff.intValue(), idT);
					treniAllineati.add(ste.getKey());
					cambiamenti = true;
					continue;
				}
			}
		}

		LinkedList<LinkedList<Attachment>> tutteLeRotte = new LinkedList<LinkedList<Attachment>>(mappaFermateTreniFamiglia
			.get(nomeFamiglia).values());
		// A train that could not be placed in any pass means the group has no common route.
		if (treniAllineati.size() < tutteLeRotte.size())
		{
			importOptions.owner.writeLog(lang.getString("RailMLImport.errore"), MessageFormat.format(lang
				.getString("RailMLImport.treniFamigliaConPercorsoIncompatibile"), nomeFamiglia));
			return null;
		}

		for (int i = 0; i < tutteLeRotte.size() - 1; i++)
		{
			for (int j = i; j < tutteLeRotte.size(); j++)
			{
				if (compatibleRoutes(tutteLeRotte.get(i), tutteLeRotte.get(j)) == false)
				{
					importOptions.owner.writeLog(lang.getString("RailMLImport.errore"), MessageFormat.format(lang
						.getString("RailMLImport.treniFamigliaConTempiPercorsoIncompatibile"), nomeFamiglia));
					return null;
				}

				if (compatibleRoutes(tutteLeRotte.get(j), tutteLeRotte.get(i)) == false)
				{
					importOptions.owner.writeLog(lang.getString("RailMLImport.errore"), MessageFormat.format(lang
						.getString("RailMLImport.treniFamigliaConTempiPercorsoIncompatibile"), nomeFamiglia));
					return null;
				}
			}
		}

		// Rebasing makes times relative. For example, a first departure at 08:10:00 moves every
		// time back by 29400 seconds.
		if (rotta.isEmpty() == false)
		{
			Attachment primoo = rotta.getFirst();
			Integer primoOrarioPartenza = parseTime(primoo.departure);

			for (Attachment oo : rotta)
			{
				if (oo.arrival != null)
					oo.arrival = formatSeconds(parseTime(oo.arrival).intValue() - primoOrarioPartenza.intValue());
				if (oo.departure != null)
					oo.departure = formatSeconds(parseTime(oo.departure).intValue() - primoOrarioPartenza.intValue());
			}
		}

		return rotta;
	}

	/**
	 * Lays rotta2 over a copy of rotta1 from index diff onward, appending what runs past its end.
	 * It then shifts rotta2's times so its first departure equals rotta1's departure at diff, and
	 * finally rebases so the first departure is 0. For example, if rotta1 departs at 600 at diff
	 * and rotta2 starts at 28800, deltal is 28200, so a rotta2 time of 29100 becomes 900.
	 */
	private LinkedList<Attachment> mergeRoutesAt(LinkedList<Attachment> rotta1, LinkedList<Attachment> rotta2, int diff,
		String idT)
	{
		LinkedList<Attachment> rottaUnica = new LinkedList<Attachment>();

		for (Attachment oo : rotta1)
		{
			rottaUnica.add(new Attachment(oo));
		}

		int i = 0;
		for (Attachment oo2 : rotta2)
		{
			if (diff + i < rotta1.size())
			{
				rottaUnica.set(diff + i, new Attachment(oo2));
				i++;
			}
			else
			{
				rottaUnica.addLast(new Attachment(oo2));
				i++;
			}
		}

		if (rotta1.isEmpty())
		{
			return new LinkedList<Attachment>();
		}

		Attachment oo1i = rotta1.get(diff);
		Attachment oo2a = rotta2.get(0);
		Integer orarioAllineamento = parseTime(oo1i.departure);
		int deltal = parseTime(oo2a.departure) - orarioAllineamento;

		oo2a = rottaUnica.get(diff);
		// The join keeps rotta1's departure time. Its track goes to trackInfo for a direct train
		// or to trackInfoAlt for a reversed one.
		oo2a.departure = oo1i.departure;
		if (versoServizio.getOrDefault(idT, Direzione.Diretto) == Direzione.Diretto)
		{
			oo2a.trackInfo = rotta2.get(0).trackInfo;
		}
		else
		{
			oo2a.trackInfoAlt = rotta2.get(0).trackInfo;
		}

		if (diff > 0)
		{
			oo2a.arrival = formatSeconds(parseTime(rotta1.get(diff).arrival));
		}

		for (int j1 = diff; j1 < rottaUnica.size() && (j1 - diff) < rotta2.size(); j1++)
		{
			Attachment oo22 = rotta2.get(j1 - diff);
			Attachment oo2f = rottaUnica.get(j1);

			oo2f.trackInfo = oo22.trackInfo;

			if (oo22.departure != null)
			{
				oo2f.departure = formatSeconds(parseTime(oo22.departure).intValue() - deltal);
			}
			if (oo22.arrival != null)
			{
				oo2f.arrival = formatSeconds(parseTime(oo22.arrival).intValue() - deltal);
			}
		}

		Attachment ultft = rottaUnica.getFirst();
		Integer zero = parseTime(ultft.departure);
		if (zero.intValue() != 0)
		{
			for (Attachment oo : rottaUnica)
			{
				if (oo.arrival != null)
					oo.arrival = formatSeconds(parseTime(oo.arrival).intValue() - zero.intValue());
				if (oo.departure != null)
					oo.departure = formatSeconds(parseTime(oo.departure).intValue() - zero.intValue());
			}
		}

		return rottaUnica;
	}

	/**
	 * Two routes are compatible when any pairing of them, each forward or reversed, matches.
	 */
	private boolean compatibleRoutes(LinkedList<Attachment> rotta1, LinkedList<Attachment> rotta2)
	{
		return routesMatch(rotta1, rotta2) || routesMatch(rotta1, invertRoute(rotta2))
			|| routesMatch(invertRoute(rotta1), rotta2) || routesMatch(invertRoute(rotta1), invertRoute(rotta2));
	}

	/**
	 * Checks that two routes agree where they overlap. Stop durations must be equal in seconds,
	 * the dwell at each shared locality must be equal, and the run time between consecutive shared
	 * localities must be equal. Routes with no overlap count as matching, since nothing can
	 * disagree.
	 */
	private boolean routesMatch(LinkedList<Attachment> rotta1, LinkedList<Attachment> rotta2)
	{
		if ((rotta1 == null) || (rotta2 == null))
		{
			return false;
		}

		Integer indiceAllineamento = findOverlapIndex(rotta1, rotta2);

		if (indiceAllineamento == null)
			return true;

		int i = 0;
		int ultimo = Math.min(rotta1.size() - indiceAllineamento, rotta2.size());

		for (i = 0; i < ultimo; i++)
		{
			Attachment oo1 = rotta1.get(indiceAllineamento + i);
			Attachment oo2 = rotta2.get(i);

			if (oo1.minStopTime != null)
			{
				Duration tm1;
				Duration tm2;
				try
				{
					tm1 = dtf.newDuration(oo1.minStopTime);
					tm2 = dtf.newDuration(oo2.minStopTime);
				}
				catch (Exception e)
				{
					return false;
				}

				// Durations are compared in whole seconds, so "PT60S" and "PT1M" count as equal.
				if ((tm1.getTimeInMillis(new Date(0)) / 1000l) != (tm2.getTimeInMillis(new Date(0)) / 1000l))
				{
					return false;
				}
			}
			if (oo1.addStopTime != null)
			{
				Duration tm1;
				Duration tm2;
				try
				{
					tm1 = dtf.newDuration(oo1.addStopTime);
					tm2 = dtf.newDuration(oo2.addStopTime);
				}
				catch (Exception e)
				{
					return false;
				}
				if ((tm1.getTimeInMillis(new Date(0)) / 1000l) != (tm2.getTimeInMillis(new Date(0)) / 1000l))
				{
					return false;
				}
			}
			if (oo1.supStopTime != null)
			{
				Duration tm1;
				Duration tm2;
				try
				{
					tm1 = dtf.newDuration(oo1.supStopTime);
					tm2 = dtf.newDuration(oo2.supStopTime);
				}
				catch (Exception e)
				{
					return false;
				}
				if ((tm1.getTimeInMillis(new Date(0)) / 1000l) != (tm2.getTimeInMillis(new Date(0)) / 1000l))
				{
					return false;
				}
			}

			if ((oo1.arrival != null) && (oo2.arrival != null) && (oo1.departure != null) && (oo2.departure != null))
			{
				Integer ort1a = parseTime(oo1.arrival);
				Integer ort2a = parseTime(oo2.arrival);
				Integer ort1p = parseTime(oo1.departure);
				Integer ort2p = parseTime(oo2.departure);

				// A departure earlier than its arrival is taken to cross midnight and gets a day
				// added. For example, an arrival at 23:59 and a departure at 00:01 give a
				// 120-second dwell.
				if (ort1p.intValue() < ort1a.intValue())
				{
					ort1p = ort1p.intValue() + 24 * 3600;
				}
				if (ort2p.intValue() < ort2a.intValue())
				{
					ort2p = ort2p.intValue() + 24 * 3600;
				}

				// Equal differences here mean equal dwells. For example, 10:00–10:02 and
				// 11:00–11:02 differ by 3600 at both ends.
				if ((ort1a.intValue() - ort2a.intValue()) != (ort1p.intValue() - ort2p.intValue()))
					return false;
			}
		}

		if (rotta2.size() < 2)
			return true;

		ultimo = Math.min(rotta1.size() - indiceAllineamento, rotta2.size()) - 1;
		for (i = 0; i < ultimo; i++)
		{
			Attachment oo1 = rotta1.get(indiceAllineamento + i);
			Attachment oo2 = rotta2.get(i);
			Attachment oo1a = rotta1.get(indiceAllineamento + i + 1);
			Attachment oo2a = rotta2.get(i + 1);

			if ((oo1a.arrival != null) && (oo2a.arrival != null) && (oo1.departure != null) && (oo2.departure != null))
			{
				Integer ort1p = parseTime(oo1.departure);
				Integer ort2p = parseTime(oo2.departure);
				Integer ort1a = parseTime(oo1a.arrival);
				Integer ort2a = parseTime(oo2a.arrival);

				if (ort1a.intValue() < ort1p.intValue())
				{
					ort1a = ort1a.intValue() + 24 * 3600;
				}
				if (ort2a.intValue() < ort2p.intValue())
				{
					ort2a = ort2a.intValue() + 24 * 3600;
				}

				if ((ort1a.intValue() - ort1p.intValue()) != (ort2a.intValue() - ort2p.intValue()))
					return false;
			}
		}

		return true;
	}

	/**
	 * Finds each aligned train's start offset. This is the departure at the train's first known
	 * locality minus the merged route's departure at the train's alignment point. Offsets are
	 * collected separately for the two directions, and the smaller of the two periods is kept.
	 * From these come the cadence counts and each train's cadence index, all stored in the
	 * per-family maps.
	 */
	private void computeFamilyOffsets(String nomeFamiglia)
	{
		LinkedList<Attachment> famiglia = mappaFermateFamiglie.get(nomeFamiglia);

		Integer offsetMinimo = null;
		Integer maxOffset = null;
		TreeSet<Integer> offsetTTM1 = new TreeSet<Integer>();
		TreeSet<Integer> offsetTTM2 = new TreeSet<Integer>();

		for (String idT : timetableData.workbook.trainGroups.get(nomeFamiglia))
		{
			Record containerForTrainId = timetableData.workbook.trainsById.get(idT);
			LinkedList<Attachment> fermate = containerForTrainId.attachments;
			Integer offsetT = null;

			if (versoServizio.containsKey(idT) == false)
				continue;

			Direzione verso = versoServizio.get(idT);
			Integer diff = null;

			if (Direzione.Diretto.equals(verso))
			{
				diff = findAlignment(famiglia, fermate, idT, verso);
			}
			else
			{
				diff = findAlignment(famiglia, invertRoute(fermate), idT, verso);
			}

			// Merged route times start at 0, so the offset is close to the train's clock time; a
			// departure at 08:15:00 against 0 gives 29700.
			Attachment f1 = famiglia.get(diff);
			Attachment f2 = null;
			for (Attachment f : fermate)
			{
				if ((f2 == null) && (f.stationID != null))
				{
					f2 = f;
				}
			}

			if (f2 != null)
			{
				if ((f2.departure != null) && (f1.departure != null))
				{
					offsetT = parseTime(f2.departure) - parseTime(f1.departure);
				}

				if (offsetT != null)
				{
					if (Direzione.Diretto.equals(verso))
					{
						offsetMinimo = (offsetMinimo == null) ? offsetT.intValue() : Math.min(
							offsetMinimo.intValue(), offsetT.intValue());
						offsetTTM1.add(offsetT);
					}
					else
					{
						maxOffset = (maxOffset == null) ? offsetT.intValue() : Math.min(maxOffset.intValue(),
							offsetT.intValue());
						offsetTTM2.add(offsetT);
					}
				}
			}
		}

		minFamigliaOffset.put(nomeFamiglia, offsetMinimo);
		maxFamigliaOffset.put(nomeFamiglia, maxOffset);
		// PeriodicityUtils.computePeriod derives each direction's period from its offset set and
		// smallest offset; the family uses the smaller of the two.
		int periodo = PeriodicityUtils.computePeriod(offsetTTM1, offsetMinimo).intValue();
		int periodo2 = PeriodicityUtils.computePeriod(offsetTTM2, maxOffset).intValue();
		periodo = Math.min(periodo, periodo2);
		this.offsetMinimo.put(nomeFamiglia, periodo);

		// Calcola i numeri di cadenza
		int cadenze = 0;
		// The count covers every slot from the first to the last offset. For example, offsets
		// 29700, 33300 and 36900 with a period of 3600 give 1 + 7200/3600 = 3.
		if (offsetTTM1.isEmpty())
			cadenze = 0;
		else if (offsetTTM1.size() == 1)
			cadenze = 1;
		else
			cadenze = 1 + (offsetTTM1.last() - offsetTTM1.first()) / periodo;
		int cadenze2 = 0;
		if (offsetTTM2.isEmpty())
			cadenze2 = 0;
		else if (offsetTTM2.size() == 1)
			cadenze2 = 1;
		else
			cadenze2 = 1 + (offsetTTM2.last() - offsetTTM2.first()) / periodo;

		if (offsetMinimo != null)
			periodoMinimo.put(nomeFamiglia, cadenze);
		if (maxOffset != null)
			periodicitaOffset.put(nomeFamiglia, cadenze2);

		// Aggiorna le cadenze
		for (String idT : timetableData.workbook.trainGroups.get(nomeFamiglia))
		{
			Record containerForTrainId = timetableData.workbook.trainsById.get(idT);
			LinkedList<Attachment> fermate = containerForTrainId.attachments;
			if (versoServizio.containsKey(idT) == false)
				continue;

			Direzione verso = versoServizio.get(idT);
			Integer diff = null;
			if (Direzione.Diretto.equals(verso))
			{
				diff = findAlignment(famiglia, fermate, idT, verso);
			}
			else
			{
				diff = findAlignment(famiglia, invertRoute(fermate), idT, verso);
			}

			Attachment f1 = famiglia.get(diff);
			Attachment f2 = null;
			for (Attachment f : fermate)
			{
				if ((f2 == null) && (f.stationID != null))
				{
					f2 = f;
				}
			}

			if (f2 != null)
			{
				Integer offsetT = parseTime(f2.departure) - parseTime(f1.departure);

				if (Direzione.Diretto.equals(verso))
				{
					// Each train's index is its slot counted from the smallest offset; the example
					// above gives 0, 1 and 2.
					if (offsetMinimo != null)
						periodicitaOffsetTreni.put(idT, (offsetT - offsetMinimo.intValue()) / periodo);
				}
				else
				{
					if (maxOffset != null)
						periodicitaOffsetTreniInverso.put(idT, (offsetT - maxOffset.intValue()) / periodo);
				}
			}
		}
	}

	/**
	 * Wraps findOverlapIndex. A train already given the other direction gets null, so a train's
	 * direction cannot change once set.
	 */
	private Integer findAlignment(LinkedList<Attachment> rotta, LinkedList<Attachment> marcia, String idT,
		Direzione verso)
	{
		if (versoServizio.containsKey(idT) && (verso.equals(versoServizio.get(idT)) == false))
			return null;

		return findOverlapIndex(rotta, marcia);
	}

	/**
	 * Looks for a 0-based index in cors1 from which the posIDs of cors2 follow one for one until
	 * either list ends. It returns null when there is no such index, or when the overlap would
	 * start at cors1's last entry. For example, A,B,C,D with C,D,E gives 2, but with D,E it gives
	 * null.
	 */
	private Integer findOverlapIndex(LinkedList<Attachment> cors1, LinkedList<Attachment> cors2)
	{
		if ((cors1 == null) || (cors2 == null))
			return null;

		Iterator<Attachment> i1 = cors1.iterator();
		Iterator<Attachment> i2 = cors2.iterator();

		Integer res = null;
		int index = -1;

		while (i1.hasNext())
		{
			Attachment oo1 = i1.next();
			index++;

			while (i2.hasNext())
			{
				Attachment oo2 = i2.next();
				if (oo1.posID.equals(oo2.posID))
				{
					if (res == null)
						res = index;

					if (i1.hasNext())
					{
						oo1 = i1.next();
						index++;
						continue;
					}

					break;
				}

				i2 = cors2.iterator();
				res = null;
				break;
			}
		}

		if ((res != null) && (cors1.size() - 1 == res.intValue()))
			return null;

		return res;
	}

	/**
	 * Builds the reversed run of a route. It collects the run and dwell durations in order, then
	 * walks the entries backwards and restarts the clock at 0. Midnight crossings add a day, and
	 * the result has no arrival at its first entry and no departure at its last. It returns null
	 * when a departure or the next arrival is missing. For example, A dep 0:00, B 0:10–0:12, C arr
	 * 0:30 gives C dep 0, B 1080–1200, A arr 1800.
	 */
	private LinkedList<Attachment> invertRoute(LinkedList<Attachment> linkedList)
	{
		if (linkedList.isEmpty())
		{
			return new LinkedList<Attachment>();
		}

		// Crea l'elenco dei tempi di percorrenza e di sosta
		LinkedList<Integer> tempiPercorrenza = new LinkedList<Integer>();
		LinkedList<Attachment> fermateInverse = new LinkedList<Attachment>();

		Iterator<Attachment> i = linkedList.iterator();
		Attachment f1 = i.next();
		while (i.hasNext() == true)
		{
			Attachment f2 = i.next();
			Integer orap1 = parseTime(f1.departure);
			Integer orar1 = parseTime(f2.arrival);
			Integer orap2 = parseTime(f2.departure);

			if ((orap1 == null) || (orar1 == null))
				return null;

			if (orar1.intValue() < orap1.intValue())
				orar1 = orar1.intValue() + 24 * 3600;

			tempiPercorrenza.add(Integer.valueOf(Math.abs(orar1.intValue() - orap1.intValue())));

			if (orap2 != null)
			{
				if (orap2.intValue() < orar1.intValue())
					orap2 = orap2.intValue() + 24 * 3600;

				tempiPercorrenza.add(Integer.valueOf(Math.abs(orap2.intValue() - orar1.intValue())));
			}

			f1 = f2;
		}

		// Inverte l'itinerario
		Iterator<Attachment> dli = linkedList.descendingIterator();
		f1 = new Attachment(dli.next());
		Iterator<Integer> idi = tempiPercorrenza.descendingIterator();
		fermateInverse.add(f1);
		int orario = 0;

		while (idi.hasNext())
		{
			int delta = idi.next();
			Attachment f = new Attachment(dli.next());
			f1.departure = formatSeconds(orario);

			orario += delta;
			f.arrival = formatSeconds(orario);

			if (idi.hasNext())
			{
				delta = idi.next();
				orario += delta;
				f.departure = formatSeconds(orario);
			}

			fermateInverse.add(f);
			f1 = f;
		}

		if (fermateInverse.isEmpty() == false)
		{
			fermateInverse.getFirst().arrival = null;
			fermateInverse.getLast().departure = null;
		}

		return fermateInverse;
	}

	/**
	 * Wraps any second count into one day and writes it as H:m:s.0 without padding. For example,
	 * 3725 gives "1:2:5.0" and -60 gives "23:59:0.0".
	 */
	private String formatSeconds(int i)
	{
		i = Math.floorMod(i, 24 * 3600);
		int ore = i / 3600;
		int minuti = (i % 3600) / 60;
		int secondi = i % 60;

		return ore + ":" + minuti + ":" + secondi + ".0";
	}

	/**
	 * Builds a single train route from the entries whose locality is known. Returns null when
	 * routing fails, when fewer than two localities are known or when the first departure or last
	 * arrival is missing, and reports why.
	 */
	private LinkedList<DatiPercorsoLocalita> buildTrainRoute(Record record)
	{
		// Only entries with known localities join the route; the gaps between them are filled by
		// the route planner along the path with the fewest arcs.
		LinkedList<DatiPercorsoLocalita> percorso = new LinkedList<DatiPercorsoLocalita>();
		String descrizione = (importOptions.numeroTrenoDaID == true || record.status == null) ? record.code
			: record.status;
		int i = 0;

		for (i = 0; i < record.attachments.size(); i++)
		{
			Attachment f = record.attachments.get(i);

			// Considera solo le località presenti in archivio
			if (f.stationID != null)
			{
				DatiPercorsoLocalita d;
				if (percorso.isEmpty() == true)
				{
					d = new DatiPercorsoLocalita();
					d.idLocalita = f.stationID;
					percorso.add(d);
				}
				else
				{
					if (routes.extendRoute(percorso, f.stationID.intValue(), PathMetric.NUMERO_ARCHI_ATTRAVERSATI,
						null) != RouteResult.OK)
					{
						importOptions.owner.writeLog(lang.getString("RailMLImport.errore"), MessageFormat.format(
							lang.getString("RailMLImport.percorsoImpossibile"), descrizione));
						return null;
					}

					d = percorso.getLast();
				}

				// A stop with only one of its two times uses it for both. A stop with neither is
				// left for interpolation.
				d.oraArrivo = parseTime(f.arrival);
				d.oraPartenza = parseTime(f.departure);
				d.arrivoPubblicato = parseTime(f.publishedArrival);
				d.partenzaPubblicata = parseTime(f.publishedDeparture);
				d.orarioInterpolato = (d.oraArrivo == null) && (d.oraPartenza == null);
				if (d.orarioInterpolato == false)
				{
					if (d.oraArrivo == null)
						d.oraArrivo = d.oraPartenza;
					if (d.oraPartenza == null)
						d.oraPartenza = d.oraArrivo;
				}

				// Only "stop", "pass", "begin" and "end" set the pass type; any other type leaves
				// the default.
				if ("stop".equals(f.type))
				{
					d.tipoPassaggio = TipoPassaggio.FERMATA;
				}
				else if ("pass".equals(f.type))
				{
					d.tipoPassaggio = TipoPassaggio.TRANSITO;
				}
				else if ("begin".equals(f.type))
				{
					d.tipoPassaggio = TipoPassaggio.PARTENZA;
				}
				else if ("end".equals(f.type))
				{
					d.tipoPassaggio = TipoPassaggio.ARRIVO;
				}

				String binarioPiazzamento = f.trackID;

				if (importOptions.nomeBinarioDaTrackInfo == true)
				{
					binarioPiazzamento = f.trackInfo;
				}

				if (binarioPiazzamento != null)
				{
					Map<Integer, ?> binariLocalita = importContext.getNetwork().getTracks(f.stationID);

					if ((binariLocalita != null) && (binariLocalita.isEmpty() == false))
					{
						for (Integer idBinario : binariLocalita.keySet())
						{
							String sb = importContext.getNetwork().getTrackCode(f.stationID, idBinario,
								importOptions.tipoCodice.getID());

							if (binarioPiazzamento.equalsIgnoreCase(sb))
							{
								d.idBinarioPiazzamento = idBinario;
								break;
							}
						}

						if ((d.idBinarioPiazzamento == null))
						{
							importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
								lang.getString("RailMLImport.binarioNonRiconosciuto10"), binarioPiazzamento, f.posID,
								descrizione));
						}
					}
				}

				if (f.minStopTime != null)
				{
					try
					{
						d.tempoDiSostaMinimo = (int) (dtf.newDuration(f.minStopTime).getTimeInMillis(new Date(0)) / 1000l);
					}
					catch (IllegalArgumentException iae)
					{
						importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
							lang.getString("RailMLImport.tempoSostaMinimoErrato10"), f.posID, descrizione));
					}
				}
				if (f.addStopTime != null)
				{
					try
					{
						d.tempoDiSostaAddizionale = (int) (dtf.newDuration(f.addStopTime).getTimeInMillis(new Date(0)) / 1000l);
					}
					catch (IllegalArgumentException iae)
					{
						importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
							lang.getString("RailMLImport.tempoSostaAddizionaleErrato10"), f.posID, descrizione));
					}
				}
				if (f.supStopTime != null)
				{
					try
					{
						d.tempoDiSostaSupplementare = (int) (dtf.newDuration(f.supStopTime).getTimeInMillis(new Date(0)) / 1000l);
					}
					catch (IllegalArgumentException iae)
					{
						importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
							lang.getString("RailMLImport.tempoSostaSupplementareErrato10"), f.posID, descrizione));
					}
				}

				// The section joins this entry to the next one in the file. Three lookups are
				// tried in turn: the line, then an arc description, then any arc between the two
				// localities. Run times are parsed even when no arc is found, and in that case the
				// arc id stays unset.
				if ((f.section != null) && (i < record.attachments.size() - 1))
				{
					DatiPercorsoArco a = new DatiPercorsoArco();
					String intestazione = f.section.sectionID;
					Integer idArco = null;

					Attachment f2 = record.attachments.get(i + 1);
					if (importOptions.sectionsAsArcs == false)
					{
						Integer idLinea = idLineeByIntestazione.getOrDefault(intestazione, null);
						if (idLinea != null)
						{
							for (DatiArco a2 : archiUscenti.get(f.stationID))
							{
								if ((f2.stationID != null) && (a2.idLocalitaDestinazione == f2.stationID))
								{
									if (idLinea.equals(a2.idLinea))
									{
										idArco = a2.idArco;
										break;
									}
								}
							}

							if (idArco == null)
							{
								importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
									lang.getString("RailMLImport.localitaDestinazioneLineaSconosciuta10"),
									intestazione, f.posID, descrizione));
							}
						}
						else
						{
							importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"),
								MessageFormat.format(lang.getString("RailMLImport.lineaNonRiconosciuta"),
									intestazione, descrizione));
						}
					}

					if (idArco == null)
					{
						idArco = idArcoByIntestazione.getOrDefault(intestazione, null);
						if ((idArco != null) && (f2.stationID != null))
						{
							boolean trovato = false;

							for (DatiArco a2 : archiUscenti.get(f.stationID))
							{
								if (a2.idLocalitaDestinazione == f2.stationID)
								{
									if (idArco.equals(a2.idArco))
									{
										trovato = true;
										break;
									}
								}
							}

							if (trovato == false)
								idArco = null;
						}

						if ((idArco == null) && (importOptions.sectionsAsArcs == true))
						{
							importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
								lang.getString("RailMLImport.arcoNonTrovato10"), intestazione, f.posID, descrizione));
						}
					}

					if ((idArco == null) && (f2.stationID != null))
					{
						for (DatiArco a2 : archiUscenti.get(f.stationID))
						{
							if (a2.idLocalitaDestinazione == f2.stationID)
							{
								idArco = a2.idArco;
								break;
							}
						}

						if (idArco == null)
						{
							importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
								lang.getString("RailMLImport.localitaDestinazioneLineaSconosciuta10"),
								intestazione, f.posID, descrizione));
						}
					}

					if (f.section.addRunTime != null)
					{
						try
						{
							a.tempoPercorrenzaAddizionale = (int) (dtf.newDuration(f.section.addRunTime)
								.getTimeInMillis(new Date(0)) / 1000l);
						}
						catch (IllegalArgumentException iae)
						{
							importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
								lang.getString("RailMLImport.tempoPercorrenzaAggiuntoErrato10"), intestazione, f.posID,
								descrizione));
						}
					}
					if (f.section.minRunTime != null)
					{
						try
						{
							a.tempoPercorrenzaMinimo = (int) (dtf.newDuration(f.section.minRunTime).getTimeInMillis(new Date(0)) / 1000l);
						}
						catch (IllegalArgumentException iae)
						{
							importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
								lang.getString("RailMLImport.tempoPercorrenzaTecnicoErrato10"), intestazione, f.posID,
								descrizione));
						}
					}
					if (f.section.supRunTime != null)
					{
						try
						{
							a.tempoPercorrenzaSupplementare = (int) (dtf.newDuration(f.section.supRunTime)
								.getTimeInMillis(new Date(0)) / 1000l);
						}
						catch (IllegalArgumentException iae)
						{
							importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
								lang.getString("RailMLImport.tempoPercorrenzaSupplementareErrato10"), intestazione,
								f.posID, descrizione));
						}
					}

					if (idArco != null)
						a.idArco = idArco.intValue();

					d.datiPercorsoArco = a;
				}
			}
		}

		// At least two known localities are needed for a route.
		if (percorso.size() < 2)
		{
			importOptions.owner.writeLog(lang.getString("RailMLImport.errore"), MessageFormat.format(
				lang.getString("RailMLImport.percorsoImpossibile"), descrizione));
			return null;
		}

		// A route must have a departure at its first locality and an arrival at its last. Only
		// then are the missing times in between interpolated.
		if ((percorso.isEmpty() == false) && (percorso.getFirst().oraPartenza != null)
			&& (percorso.getLast().oraArrivo != null))
		{
			TravelTimeInterpolator.interpolateRoute(importContext, percorso, false);
			return percorso;
		}
		else
		{
			importOptions.owner.writeLog(lang.getString("RailMLImport.errore"), MessageFormat.format(lang
				.getString("RailMLImport.mancanzaOrari"), descrizione));
			return null;
		}
	}

	/**
	 * Returns the value of TimeFormatter.parseSecondOfDay for the first pattern that parses;
	 * callers treat it as seconds since midnight. It returns null for null, empty or unparseable
	 * text.
	 */
	private Integer parseTime(String testo)
	{
		if ((testo == null) || (testo.isEmpty() == true))
			return null;

		for (TimeFormatter sdf : timeFormats)
		{
			try
			{
				return sdf.parseSecondOfDay(testo);
			}
			catch (ParseException ignore)
			{
			}
		}

		return null;
	}

	private void cleanup()
	{
		// Filtra i treni da importare
		for (Iterator<Record> it = timetableData.workbook.trainsById.values().iterator(); it.hasNext();)
		{
			Record containerForTrainId = it.next();

			// A train is kept only when it matches the chosen timetable period label and the
			// chosen train type; a missing value on either side keeps it. A train with no entries
			// is dropped.
			if ((containerForTrainId.reference != null) && (importOptions.label != null)
				&& (containerForTrainId.reference.equals(importOptions.label) == false))
			{
				it.remove();
				continue;
			}

			if ((importOptions.mode != null) && (containerForTrainId.owner != null)
				&& (importOptions.mode.toString().equals(containerForTrainId.owner) == false))
			{
				it.remove();
				continue;
			}

			if (containerForTrainId.attachments.isEmpty())
				it.remove();
		}

		// Filtra i servizi da importare
		for (Iterator<Section> sit = timetableData.workbook.operatingPeriods.services.values().iterator(); sit.hasNext();)
		{
			Section s = sit.next();
			// A service from another timetable period is dropped, together with every train whose
			// entries refer to it.
			if ((s.notes != null) && (importOptions.label != null)
				&& (s.notes.equals(importOptions.label) == false))
			{
				sit.remove();

				for (Iterator<Record> tit = timetableData.workbook.trainsById.values().iterator(); tit.hasNext();)
				{
					Record containerForTrainId = tit.next();
					for (Attachment f : containerForTrainId.attachments)
					{
						if ((f.composition != null) && (f.composition.notes != null)
							&& s.name.equals(f.composition.notes.text))
						{
							tit.remove();
							break;
						}
					}
				}
			}
		}

		// Groups keep only the trains left after filtering; groups left empty are dropped.
		for (Iterator<Set<String>> git = timetableData.workbook.trainGroups.values().iterator(); git.hasNext();)
		{
			Set<String> gruppo = git.next();
			gruppo.retainAll(timetableData.workbook.trainsById.keySet());
			if (gruppo.isEmpty())
				git.remove();
		}
	}

	/**
	 * The result is stored even when it is null, so importTrain finds no service for that ID and
	 * uses the default periodicity.
	 */
	private void storePeriodicity(Section s)
	{
		periodicitaServizio.put(s.name, resolvePeriodicity(s));
	}

	/**
	 * Builds the service from the file and reuses an existing one only when its periodicity is the
	 * same. An existing name holding a different periodicity makes the method try numbered names.
	 * For example, if "Weekdays" differs, it tries "Weekdays_2", then "Weekdays_3", until a new
	 * service is created or an equal one is found. A new or renamed service then takes the file's
	 * day codes and special days.
	 */
	private Service resolvePeriodicity(Section section)
	{
		/*
		 * Se esiste già un servizio con la stessa periodicità, lo riutilizza
		 */

		Service snpp = buildPeriodicity(section);

		// A null service or one with no codes and no special days is returned as it is, without
		// looking for a match.
		if ((snpp == null)
			|| ((snpp.getPeriodicitaCodici().isEmpty() == true) && (snpp.getPeriodicitaSpeciale().isEmpty() == true)))
			return snpp;

		Integer cod = null;
		Service dbrs = null;

		if ((idPeriodiciByNome.containsKey(snpp.getNomeBreve()) == true)
			|| (idPeriodiciByNome.containsKey(snpp.getDescrizione()) == true))
		{
			// The short name is preferred over the description when both map to ids.
			cod = idPeriodiciByNome.getOrDefault(snpp.getNomeBreve(),
				idPeriodiciByNome.get(snpp.getDescrizione()));
		}

		if (cod == null)
		{
			int suffisso = 2;
			String nuovoNome = snpp.getDescrizione();

			Service bpp = null;
			while (dbrs == null)
			{
				dbrs = importContext.getPeriodicities().createService(nuovoNome, snpp.getNomeBreve());
				if (dbrs == null)
				{
					Integer idt = importContext.getPeriodicities().getDescriptionIds().get(nuovoNome);
					bpp = importContext.getPeriodicities().getService(idt);

					if (PeriodicityUtils.samePeriodicity(bpp, snpp))
					{
						dbrs = bpp;
						break;
					}
				}

				nuovoNome = snpp.getDescrizione() + "_" + (suffisso++);
			}

			// Usa la cadenza del servizio importato
			dbrs.setPeriodicitaCodici(snpp.getPeriodicitaCodici());
			dbrs.setPeriodicitaSpeciale(snpp.getPeriodicitaSpeciale());

			return dbrs;
		}
		else
		{
			dbrs = importContext.getPeriodicities().getService(cod.intValue());

			if (PeriodicityUtils.samePeriodicity(dbrs, snpp) == false)
			{
				dbrs = null;
				int suffisso = 2;
				String nuovoNome = snpp.getDescrizione();

				Service bpp = null;
				while (dbrs == null)
				{
					dbrs = importContext.getPeriodicities().createService(nuovoNome, snpp.getNomeBreve());
					if (dbrs == null)
					{
						Integer idt = importContext.getPeriodicities().getDescriptionIds().get(nuovoNome);
						bpp = importContext.getPeriodicities().getService(idt);

						if (PeriodicityUtils.samePeriodicity(bpp, snpp))
						{
							dbrs = bpp;
							break;
						}
					}

					nuovoNome = snpp.getDescrizione() + "_" + (suffisso++);
				}

				// Usa la cadenza del servizio importato
				dbrs.setPeriodicitaCodici(snpp.getPeriodicitaCodici());
				dbrs.setPeriodicitaSpeciale(snpp.getPeriodicitaSpeciale());

				return dbrs;
			}
		}

		return dbrs;
	}

	/**
	 * Gets a service named by the description, or by the serviceID when there is no description,
	 * creating it when needed. It then adds one day code for each operatingDay with an
	 * operatingCode and one special period for each range inside the scenario. An invalid dayType
	 * or a bad date makes the whole result null.
	 */
	private Service buildPeriodicity(Section s)
	{
		Service snpp;
		if (s.description == null)
		{
			snpp = importContext.getPeriodicities().createService(s.name, s.name);

			if (snpp == null)
			{
				Integer idt = importContext.getPeriodicities().getDescriptionIds().get(s.name);
				snpp = importContext.getPeriodicities().getService(idt);
			}
		}
		else
		{
			snpp = importContext.getPeriodicities().createService(s.description, s.name);

			if (snpp == null)
			{
				Integer idt = importContext.getPeriodicities().getDescriptionIds().get(s.description);
				snpp = importContext.getPeriodicities().getService(idt);
			}
		}

		DatiPeriodicitaCodice cp = null;
		if (s.pairs.isEmpty() == false)
		{
			for (Pair d : s.pairs)
			{
				Integer offset;
				try
				{
					offset = dayTypeOffset(d);
				}
				catch (Exception ex)
				{
					return null;
				}
				cp = new DatiPeriodicitaCodice(null);
				cp.offsetPeriodicita = offset;

				if (d.key != null)
				{
					// The operatingCode becomes the day mask through
					// PeriodicityUtils.parseDayMask, and the dayType gives its holiday offset.
					cp.codice = PeriodicityUtils.parseDayMask(d.key);
					try
					{
						cp.offsetPeriodicita = dayTypeOffset(d);
					}
					catch (Exception ex)
					{
						return null;
					}
					snpp.addPeriodicitaCodici(cp);
				}
			}
		}

		int i = 1;
		for (Iterator<Item> si = s.items.iterator(); si.hasNext();)
		{
			Item e = si.next();

			try
			{
				DatiPeriodicitaSpeciale ps = new DatiPeriodicitaSpeciale(null);
				// Only the type "include" includes a range; any other type, including null,
				// excludes it.
				ps.includi = "include".equals(e.id);
				ps.sequenza = i;

				Date daGiorno = dateFormat.parse(e.value);
				Date aGiorno = dateFormat.parse(e.note);

				// Only ranges lying strictly inside the scenario are kept. They are stored as day
				// indexes counted from the scenario start and numbered 1, 2, … among the kept
				// ranges.
				if (daGiorno.after(importOptions.rules.scenario.dataInizio)
					&& aGiorno.before(importOptions.rules.scenario.dataFine))
				{
					ps.daGiorno = DateUtils2.daysBetween(importOptions.rules.scenario.dataInizio, daGiorno);
					ps.aGiorno = DateUtils2.daysBetween(importOptions.rules.scenario.dataInizio, aGiorno);
					snpp.addPeriodicitaSpeciale(ps);
					i++;
				}
			}
			catch (java.text.ParseException pe)
			{
				return null;
			}
		}

		return snpp;
	}

	/**
	 * Spreads the service's bitMask over the scenario days, starting at the day index of its
	 * startDate; '1' marks a running day. For example, a start 3 days in with mask "101" marks
	 * days 3 and 5. An unparseable start date gives an all-false mask.
	 */
	private boolean[] buildDayMask(Section periodicity)
	{
		boolean[] maschera = new boolean[importOptions.rules.scenario.durata];
		int offset = 0;

		try
		{
			offset = DateUtils2.daysBetween(importOptions.rules.scenario.dataInizio, dateFormat.parse(periodicity.kind));
		}
		catch (java.text.ParseException pe)
		{
			return maschera;
		}

		for (int i = 0; i < importOptions.rules.scenario.durata; i++)
		{
			boolean attivo = false;

			if (((i - offset) >= 0) && ((i - offset) < periodicity.status.length()))
			{
				attivo = periodicity.status.charAt(i - offset) == '1';
			}

			maschera[i] = attivo;
		}

		return maschera;
	}

	/**
	 * Maps a RailML dayType, without regard to case, to a day offset from a holiday: Holiday 0,
	 * BeforeHoliday -1, AfterHoliday 1 and AfterAfterHoliday 2. RegularDay and a missing dayType
	 * give null. Any other value logs a warning and throws, and this makes buildPeriodicity return
	 * null.
	 */
	private Integer dayTypeOffset(Pair d) throws Exception
	{
		if (d.value == null)
			return null;

		// RegularDay
		// BeforeHoliday
		// Holiday
		// AfterHoliday
		// AfterAfterHoliday
		switch (d.value.toLowerCase())
		{
		case "regularday":
			return null;
		case "holiday":
			return 0;
		case "beforeholiday":
			return -1;
		case "afterholiday":
			return 1;
		case "afterafterholiday":
			return 2;
		default:
			importOptions.owner.writeLog(lang.getString("RailMLImport.attenzione"), MessageFormat.format(
				lang.getString("RailMLImport.dayTipeNonValido"), d.value));
			throw new Exception();
		}
	}

	/**
	 * Only the first entry that has a composition counts; compositions on later entries are
	 * ignored.
	 */
	private Document2 findTrainComposition(Record record)
	{
		Document2 result = null;
		for (Attachment f : record.attachments)
		{
			if (f.composition != null)
			{
				result = f.composition;
				break;
			}
		}

		return result;
	}

	/**
	 * Gives the service referred to by the train's first composition. It is null when there is no
	 * reference, or when cleanup removed that service.
	 */
	private Section findTrainPeriodicityService(Record record)
	{
		Section result = null;
		Document2 doc2 = findTrainComposition(record);
		if ((doc2 != null) && (doc2.notes != null))
		{
			result = timetableData.workbook.operatingPeriods.services.get(doc2.notes.text);
		}

		return result;
	}
}
