/*
 * Exports a chosen set of trains from a timetable model as a railML 2.2 XML document, optionally
 * wrapped in a SOAP envelope. It streams SAX events through an identity TransformerHandler into a
 * UTF-8 file. export builds the exporter; writeRailml first runs buildTrains, which groups trains
 * linked by mid-route connections and cuts each route into stop sequences, then writes metadata,
 * infrastructure, rolling stock and the timetable. Elements refer to each other through prefixed
 * string ids (dl_, cp_, tt_, bm_, opts_, cat_, tr_) and through integer train part ids from
 * partId, so the id formats built in different writers must stay in step. Most writers catch
 * SAXException by setting xmlHandler to null instead of rethrowing.
 */
package com.cymelia.railml;

import com.cymelia.format.TimeFormatter;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.DateUtils2;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.core.bitmask.PeriodicityCalculator;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.periodicita.Service;
import com.cymelia.periodicita.PeriodicityCode;
import com.cymelia.periodicita.SpecialPeriodicity;
import com.cymelia.fondamentali.StringHashTable;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Instances are created only inside export, and each one writes a single document, so the counters
 * and part ids below grow within one export only.
 */
public class RailmlExporter
{
	/**
	 * trainNumber asks this table for the next counter of each key made of the origin and
	 * destination station names joined together.
	 */
	private final StringHashTable<String> trainNumberCounters = new StringHashTable<String>();

	private PrintWriter writer;
	/**
	 * Receives every SAX event. A writer that catches a SAXException sets it to null, and
	 * endRailml checks for that.
	 */
	private TransformerHandler xmlHandler;

	/**
	 * The timetable model that every writer reads: trains, families, network, registry, calendar
	 * and connections.
	 */
	InterfacciaOrario data;
	/**
	 * Export settings read throughout: selected train keys, code types for names, feature flags,
	 * output file, base scenario, log sink and the passage rule lookup used for trainLine
	 * attributes.
	 */
	private PassageRuleResolver options;

	/**
	 * Filled by buildTrains before any element is written, and read by writeTrainParts and
	 * writeTrains. As a HashSet, its iteration order sets the order of train and trainPart
	 * elements.
	 */
	private Set<TrainRoute> trainEntries;
	
	private ResourceBundle messages;
	private SimpleDateFormat dateFormat;

	private TimeFormatter formatter;
	private final ElencoDescrizioni elencoOperatori;
	private final Map<Integer,DatiCollezione> collezioni;
	private final Map<Integer,DatiLinea> linee;
	/**
	 * Maps a train part key string to its integer id; see partId.
	 */
	private final Map<String, Integer> trainPartIds;
	
	private RailmlExporter(final InterfacciaOrario data, PassageRuleResolver options) throws FileNotFoundException, UnsupportedEncodingException, TransformerConfigurationException
	{
		this.data = data;
		this.options = options;

		try
		{
			// The bundle supplies the log message templates and a version string. If the bundle or
			// a key is absent, or the version differs from TrenoMain.versioneProgramma,
			// System.exit(0) ends the process before the output file is opened.
			this.messages = ResourceBundle.getBundle("com.cymelia.railml.testi", TrenoMain.lingua);

			// Controllo versione programma
			String versioneProgramma = this.messages.getString("VersioneProgramma");
			if (!versioneProgramma.equals(TrenoMain.versioneProgramma))
			{
				System.exit(0);
			}
		}
		catch (MissingResourceException ex)
		{
			// ResourceBoundle mancante o KEY mancanti
			System.exit(0);
		}
	
		/*  Inizializzazione di formattatori di date e orari.
		 */
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		this.formatter = new TimeFormatter("HH:mm:ss");

		// Opening the writer creates or truncates options.file; a failure throws out of the
		// constructor, and export turns that into false.
		this.writer = new PrintWriter(options.file, "UTF-8");
		this.elencoOperatori = data.getRegistry().getGestori();
		this.collezioni = data.getCollections().getMapCollezioni();
		this.linee = data.getNetwork().getLineMap();
		this.trainPartIds = new HashMap<>();
		
		final StreamResult streamResult = new StreamResult(writer);
		// No stylesheet is given, so the handler is an identity transform that serializes the SAX
		// events as they arrive.
		final SAXTransformerFactory tf = (SAXTransformerFactory)SAXTransformerFactory.newInstance();
		this.xmlHandler = tf.newTransformerHandler();
		final Transformer serializer = xmlHandler.getTransformer();
		serializer.setOutputProperty(OutputKeys.ENCODING,"utf-8");
		serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		serializer.setOutputProperty(OutputKeys.INDENT,"yes");
		// Namespaced output property for the indentation width, recognised by Xalan-derived
		// transformers such as the one in the JDK.
		serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		xmlHandler.setResult(streamResult);
	}

	/**
	 * Runs one complete export and reports the outcome as a boolean instead of throwing. With
	 * soapEnvelope, the envelope is opened before the railML body and closed after it. endRailml
	 * leaves endDocument to endSoapEnvelope in that case, so the document is ended once. Any
	 * exception, including one thrown by the constructor, is printed and yields false.
	 */
	static boolean export(final InterfacciaOrario timetable, PassageRuleResolver options)
	{
		RailmlExporter exporter = null;
		
		try
		{
			exporter = new RailmlExporter(timetable, options);
			exporter.xmlHandler.startDocument();
			
			if (options.soapEnvelope)
			{
				exporter.startSoapEnvelope();
			}
			
			exporter.writeRailml();
			
			if (options.soapEnvelope)
			{
				exporter.endSoapEnvelope();
			}
			
			exporter.writer.close();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// exporter is still null when the constructor failed; this nested try absorbs the
			// NullPointerException that close then raises.
			try
			{
				exporter.writer.close();
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
			return false;
		}
	}
	
	/**
	 * Opens Envelope, an empty Header, Body and importTripRequest. endSoapEnvelope closes them in
	 * reverse order after writeRailml has closed the railml root.
	 */
	protected void startSoapEnvelope()
	{
		try
		{
			final AttributesImpl attr = new AttributesImpl();
			attr.addAttribute("","","xmlns:soapenv","CDATA","http://schemas.xmlsoap.org/soap/envelope/");
			attr.addAttribute("","","xmlns","CDATA","http://www.ivu.de/IVU.rail/VehicleWorkingImport/2.0/");
			
			xmlHandler.startElement("","","soapenv:Envelope",attr);
			
			// The namespace declarations belong on Envelope alone, so the attribute list is
			// emptied before the nested elements reuse it.
			attr.clear();
			xmlHandler.startElement("","","soapenv:Header",attr);
			xmlHandler.endElement("","","soapenv:Header");
			
			xmlHandler.startElement("","","soapenv:Body",attr);
			
			xmlHandler.startElement("","","importTripRequest",attr);
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
		
	}

	protected void endSoapEnvelope()
	{
		try
		{
			xmlHandler.endElement("","","importTripRequest");
			xmlHandler.endElement("","","soapenv:Body");
			xmlHandler.endElement("","","soapenv:Envelope");
			xmlHandler.endDocument();
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
		
	}
	
	/**
	 * buildTrains runs first because writeTrainParts and writeTrains iterate the trainEntries it
	 * fills. The four sections then follow in a fixed order inside the railml root, which
	 * endRailml closes.
	 */
	protected void writeRailml()
	{
		try
		{
			this.buildTrains();
		
			AttributesImpl attr = new AttributesImpl();

			attr.clear();
			// The root declares the default namespace together with the prefixes used elsewhere by
			// extension attributes, dc:creator and the trainLine attributes.
			attr.addAttribute("", "","version", "CDATA", "2.2");
			attr.addAttribute("", "", "xmlns", "CDATA", "http://www.ivu.de/IVU.rail/RailML/schemas/2010");
			attr.addAttribute("", "", "xmlns:treno", "CDATA", "http://www.timetable-tools.example");
			attr.addAttribute("", "", "xmlns:dc", "CDATA", "http://purl.org/dc/elements/1.1/");
			attr.addAttribute("", "", "xmlns:xsi", "CDATA", "http://www.w3.org/2001/XMLSchema-instance");
			attr.addAttribute("", "", "xmlns:ivu", "CDATA", "http://www.ivu.de/2012");
			attr.addAttribute("", "", "xsi:schemaLocation", "CDATA", "http://www.railml.org/schemas/2013 http://schemas.railml.org/2013/railML-2.2/railML.xsd http://www.timetable-tools.example http://www.timetable-tools.example/extensions.xsd");
			
			xmlHandler.startElement("", "", "railml", attr);				

			writeMetadata();
			writeInfrastructure();
			writeRollingStock();
			writeTimetable();

			endRailml();
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
	
	/**
	 * Operation control points are always written; tracks only when exportTracks is set. The
	 * macroscopicNode ocpRef values of the tracks point at the dl_ ids written here.
	 */
	protected void writeInfrastructure()
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			attr.addAttribute("", "", "id", "CDATA", "infrastructure01");
			
			xmlHandler.startElement("","","infrastructure",attr);
			writeOperationalPoints();
			
			if (options.exportTracks)
			{
				writeTracks();
			}
			
			xmlHandler.endElement("","","infrastructure");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
		
	protected void writeTracks()
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			xmlHandler.startElement("","","tracks",attr);
			
			// Keyed by arc id, so an arc shared by several selected trains is written once.
			// HashMap iteration order decides the order of the tracks.
			Map<Integer,DatiArco> grafoDaElaborare = new HashMap<Integer,DatiArco>();
			for (TrenoRiferimento trenoRif : options.keys)
			{
				LinkedList<DatiPercorsoLocalita> datiFamigliaTreno = data.getTrains().getRoute(trenoRif);
		
				for (DatiPercorsoLocalita dpl : datiFamigliaTreno)
				{
					DatiPercorsoArco dpa = dpl.datiPercorsoArco;
					if (dpa != null)
					{
						// Precondition: every arc id on a selected route is in the network arc
						// map, since arco.idArco is read without a null check.
						DatiArco arco = data.getNetwork().getArcMap().get(dpa.idArco);
						if (!grafoDaElaborare.containsKey(arco.idArco))
						{
							grafoDaElaborare.put(arco.idArco, arco);
						}
					}
				}						
			}
			
			for (DatiArco a : grafoDaElaborare.values())
			{
				writeTrack(a);
			}
			
			xmlHandler.endElement("","","tracks");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}		
	}
	
	/**
	 * The track, trackBegin and trackEnd ids all reuse the arc id with different prefixes. The
	 * begin and end nodes refer to the origin and destination localities through dl_ ids, and
	 * absPosOffset carries the arc length.
	 */
	protected void writeTrack(DatiArco arco)
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			attr.addAttribute("","","id","CDATA", "rmlta" + arco.idArco);
			attr.addAttribute("","", "name","CDATA", this.trackName(arco));
			xmlHandler.startElement("","","track",attr);
			
			attr.clear();
			xmlHandler.startElement("","", "trackTopology", attr);
			
			attr.clear();
			attr.addAttribute("","","id","CDATA", "rmltb" + arco.idArco);
			xmlHandler.startElement("","","trackBegin", attr);

			attr.clear();
			attr.addAttribute("", "", "ocpRef", "CDATA", "dl_" + arco.idLocalitaProvenienza);
			xmlHandler.startElement("","", "macroscopicNode", attr);
			xmlHandler.endElement("", "", "macroscopicNode");
			
			xmlHandler.endElement("","","trackBegin");

			attr.clear();
			attr.addAttribute("","","id","CDATA", "rmlte" + arco.idArco);
			attr.addAttribute("","","absPosOffset","CDATA", Integer.toString(arco.lunghezza));
			xmlHandler.startElement("","","trackEnd", attr);
			
			attr.clear();
			attr.addAttribute("", "", "ocpRef", "CDATA", "dl_" + arco.idLocalitaDestinazione);
			xmlHandler.startElement("","", "macroscopicNode", attr);
			xmlHandler.endElement("", "", "macroscopicNode");
			
			xmlHandler.endElement("","", "trackEnd");
			
			xmlHandler.endElement("","","trackTopology");
			xmlHandler.endElement("","","track");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}

	protected void writeOperationalPoints()
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			xmlHandler.startElement("","","operationControlPoints",attr);

			// Only localities on the routes of selected trains are exported, each once, keyed by
			// locality id.
			Map<Integer,DatiLocalita> localitaDaElaborare = new HashMap<Integer,DatiLocalita>();
			for (TrenoRiferimento trenoRif : options.keys)
			{
				List<DatiPercorsoLocalita> listPercorsoTreno = data.getTrains().getRoute(trenoRif);
				for (DatiPercorsoLocalita percorsoTreno : listPercorsoTreno)
				{
					DatiLocalita localita = data.getNetwork().getLocationMap().get(percorsoTreno.idLocalita);
					if (!localitaDaElaborare.containsKey(localita.idLocalita))
					{
						localitaDaElaborare.put(localita.idLocalita, localita);
					}
				}
			}

			for (DatiLocalita datiLoc : localitaDaElaborare.values())
			{
				writeOperationalPoint(datiLoc);
			}
			
			xmlHandler.endElement("","","operationControlPoints");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
			
	/**
	 * name comes from nameCodeType and abbrevation from mainCodeType, and each is left out when
	 * that code type has no description. When both are absent, a warning naming the locality as
	 * #id is logged and the ocp is still written.
	 */
	protected void writeOperationalPoint(DatiLocalita localita)
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
	
			String descrA = localita.getDescrizione(options.mainCodeType);
			String descrB = localita.getDescrizione(options.nameCodeType);
			
			attr.addAttribute("", "", "id", "CDATA", "dl_" + Integer.toString(localita.idLocalita));
			attr.addAttribute("", "", "number", "CDATA", Integer.toString(localita.idLocalita));
			if (descrB != null)
			{
				attr.addAttribute("", "", "name", "CDATA", descrB);
			}
			if (descrA != null)
			{
				attr.addAttribute("", "", "abbrevation", "CDATA", descrA);				
			}
			attr.addAttribute("", "", "number", "CDATA", Integer.toString(localita.idLocalita));
			
			if ((descrA == null) && (descrB == null))
			{
				String msg = MessageFormat.format(messages.getString("RailMLExport.warningLocalitaConNomeVuoto"), 
						"#" + Integer.toString(localita.idLocalita));
				this.options.settings.logMessage(msg);
			}
			
			xmlHandler.startElement("","","ocp",attr);

			xmlHandler.endElement("","","ocp");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
	
	/**
	 * dc:creator holds the program name followed by the program version, as element text.
	 */
	protected void writeMetadata()
	{
		try
		{
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();

			final String descrizioneProgramma = TrenoMain.trenoNaming.getProgramName() + " " + TrenoMain.versioneProgramma;

			xmlHandler.startElement("", "","metadata", attr);
			{
				// Programma che ha generato il file
				attr.clear();
				xmlHandler.startElement("", "","dc:creator", attr);
				xmlHandler.characters(descrizioneProgramma.toCharArray(), 0, descrizioneProgramma.length());
				xmlHandler.endElement("", "","dc:creator");
			}
			
			
			xmlHandler.endElement("", "","metadata");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
	
	protected void writeRollingStock()
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			attr.addAttribute("", "", "id", "CDATA", "rs_1");
			
			xmlHandler.startElement("", "", "rollingstock", attr);
				writeFormations();
			xmlHandler.endElement("", "", "rollingstock");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
	
	/**
	 * Every formation in the registry is written, whether or not a selected train uses it.
	 */
	protected void writeFormations()
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			xmlHandler.startElement("", "", "formations", attr);
			for (IDatiComposizione composizione : data.getRegistry().getComposizioni().getAll())
			{
				writeFormation(composizione);
			}	
			xmlHandler.endElement("", "", "formations");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
	
	/**
	 * A formation without a mainCodeType description is named #id and a warning is logged. length
	 * is added only when exportFormationLength is set and the formation has a length.
	 */
	protected void writeFormation(IDatiComposizione composizione)
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();

			String description = composizione.getDescrizione(options.mainCodeType);
			if (description == null)
			{
				description = "#" + composizione.getID();
				String msg = MessageFormat.format(messages.getString("RailMLExport.composizioneSenzaDescrizione"), 
						description);
				
				this.options.settings.logMessage(msg);
			}

			attr.addAttribute("", "", "id", "CDATA", "cp_" + composizione.getID());
			attr.addAttribute("", "", "name", "CDATA", description);
			
			if ((options.exportFormationLength == true) && 
				(composizione.getLunghezza() != null))
			{
				attr.addAttribute("", "", "length", "Decimal", composizione.getLunghezza().toString());
			}

			xmlHandler.startElement("", "", "formation", attr);
			xmlHandler.endElement("", "", "formation");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
		
	protected void writeTimetablePeriods()
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			xmlHandler.startElement("", "", "timetablePeriods", attr);
			
			writeTimetablePeriod();
			
			xmlHandler.endElement("", "", "timetablePeriods");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}

	/**
	 * A single period spanning the base scenario. Its tt_ id is the one each trainPart names in
	 * timetablePeriodRef.
	 */
	protected void writeTimetablePeriod()
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			attr.addAttribute("", "", "id", "CDATA", "tt_" + String.valueOf(options.trenoBase.scenario.idScenario));
			attr.addAttribute("", "", "description", "CDATA", options.trenoBase.scenario.descrizione);
			attr.addAttribute("", "", "startDate", "CDATA", dateFormat.format(options.trenoBase.scenario.dataInizio));
			attr.addAttribute("", "", "endDate", "CDATA", dateFormat.format(options.trenoBase.scenario.dataFine));

			xmlHandler.startElement("", "", "timetablePeriod", attr);
			
			writeHolidays();
			
			xmlHandler.endElement("", "", "timetablePeriod");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
	
	/**
	 * The holidays element appears only when the calendar has at least one holiday. Each holiday
	 * date comes from DateUtils2.addDays applied to the scenario start date and festivita.data.
	 */
	protected void writeHolidays()
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			Collection<DatiFestivitaNazionali> festivitaNazionali = data.getCalendar().getHolidays();
			
			if (festivitaNazionali.size() > 0)
			{
				attr.clear();
				xmlHandler.startElement("", "", "holidays", attr);
				
				for (DatiFestivitaNazionali festivita : festivitaNazionali)
				{
					attr.clear();
					attr.addAttribute("", "", "description", "CDATA", festivita.descrizione);
					Date day = DateUtils2.addDays(options.trenoBase.scenario.dataInizio, festivita.data);
					attr.addAttribute("", "", "holidayDate", "CDATA", this.dateFormat.format(day));
					
					xmlHandler.startElement("", "", "holiday", attr);
					xmlHandler.endElement("", "", "holiday");
				}
				xmlHandler.endElement("", "", "holidays");
			}
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}		
	}
	
	/**
	 * writeTrainParts runs before writeTrains, so partId numbers the parts in trainParts order.
	 * The trainPartRef lookups made later by writeTrains then find those same numbers.
	 */
	protected void writeTimetable()
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			attr.addAttribute("", "", "id", "CDATA", "timetable01");
			xmlHandler.startElement("", "", "timetable", attr);
			
			this.writeTimetablePeriods();
			this.writeOperatingPeriods();
			this.writeCategories();
			this.writeTrainParts();
			this.writeTrains();
			this.writeTrainGroups();
			
			xmlHandler.endElement("", "", "timetable");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
	
	/**
	 * The first pass only checks whether any selected non-single train belongs to a known family,
	 * so that no empty trainGroups element is written. The second pass writes each such family
	 * once, because the break stops at the first matching train.
	 */
	protected void writeTrainGroups()
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			boolean esistonoFamiglie = false;
			for (Integer idCollezione : data.getFamilies().getIds())
			{
				for (TrenoRiferimento trenoRif : options.keys)
				{
					if ((trenoRif.isTrenoSingolo() == false) &&
						(idCollezione.equals(trenoRif.getIDFamiglia())))
					{
						esistonoFamiglie = true;
						break;
					}
				}
			}
			
			if (esistonoFamiglie == false)
			{
				return;
			}
			
			xmlHandler.startElement("", "", "trainGroups", attr);
			
			for (Integer idCollezione : data.getFamilies().getIds())
			{
				for (TrenoRiferimento trenoRif : options.keys)
				{
					if ((trenoRif.isTrenoSingolo() == false) &&
						(idCollezione.equals(trenoRif.getIDFamiglia())))
					{
						writeTrainGroup(idCollezione);
						break;
					}
				}
			}
			
			xmlHandler.endElement("", "", "trainGroups");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}		
	}
	
	protected void writeTrainGroup(int idFamiglia)
	{
		try
		{
			// Invalid families, and families whose collection is inactive, produce no element.
			boolean risultato = data.getFamilies().isValid(idFamiglia);
			if (risultato == false)
			{
				return;
			}
			
			int idCollezione = data.getFamilies().getCollectionId(idFamiglia);
			
			// Precondition: the family's collection id is a key of collezioni, since collezione is
			// dereferenced without a null check.
			DatiCollezione collezione = this.collezioni.get(idCollezione);
			if (collezione.attivo == false)
			{
				return;
			}
			
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			attr.addAttribute("", "", "id", "CNAME", "ft_" + idFamiglia);
			
			String descrizioneFamiglia = data.getFamilies().getDescription(idFamiglia);
			if (descrizioneFamiglia != null)
			{
				attr.addAttribute("", "", "description", "CNAME", descrizioneFamiglia);
			}
			else
			{
				attr.addAttribute("", "", "description", "CNAME", "");
			}
			
			// The extension attributes describe the family as a whole: first and last locality of
			// its route, first departure and arrival, interval, course counts, collection,
			// category and formation.
			if (options.exportExtensions)
			{
				LinkedList<DatiFamigliaPercorsoLocalita> percorso = data.getFamilies().getRoute(idFamiglia);
				if ((percorso != null) &&
					(!percorso.isEmpty()))
				{
					attr.addAttribute("", "", "treno:departure-station-ref", "CNAME", "dl_" + percorso.getFirst().idLocalita);
					attr.addAttribute("", "", "treno:arrival-station-ref", "CNAME", "dl_" + percorso.getLast().idLocalita);
				}
				
				attr.addAttribute("", "", "treno:first-train-departure", "CNAME", Integer.toString(data.getFamilies().getFirstDeparture(idFamiglia)));
				attr.addAttribute("", "", "treno:first-train-arrival", "CNAME", Integer.toString(data.getFamilies().getFirstArrival(idFamiglia)));
				attr.addAttribute("", "", "treno:time-interval", "CNAME", Integer.toString(data.getFamilies().getInterval(idFamiglia)));
				attr.addAttribute("", "", "treno:number-of-courses", "CNAME", Integer.toString(data.getFamilies().getCourseCount(idFamiglia)));
				attr.addAttribute("", "", "treno:number-of-backward-courses", "CNAME", Integer.toString(data.getFamilies().getBackwardCourseCount(idFamiglia)));
				
				if (collezioni.containsKey(idCollezione))
				{
					attr.addAttribute("", "", "treno:collection", "CDATA", collezioni.get(idCollezione).descrizione);
				}
				
				// Built by trainGroupCategoryId in the same cat_<id>_<label> form that
				// writeCategory uses for its ids.
				attr.addAttribute("", "", "treno:categoryRef", "CDATA", this.trainGroupCategoryId(idFamiglia));
				attr.addAttribute("", "", "treno:formationRef", "CNAME", "cp_" + data.getFamilies().getFormationId(idFamiglia));
			}
			xmlHandler.startElement("", "", "trainGroup", attr);
			
			int sequence = 0;
			// The TreeMaps order the family's trains by progressive number. Trains with a direct
			// progressive go to corse; the others go to corseRitorno, keyed by their symmetric
			// progressive, which must then be non-null because TreeMap rejects null keys. When two
			// trains share a progressive, only the later one is kept.
			Map<Integer, TrenoRiferimento> corse = new TreeMap<Integer, TrenoRiferimento>();
			Map<Integer, TrenoRiferimento> corseRitorno = new TreeMap<Integer, TrenoRiferimento>();
			
			// Inserisce le progressive delle prime corse e successivamente le corse di ritorno.
			for (TrenoRiferimento trenoRif : this.options.keys)
			{
				if ((!trenoRif.isTrenoSingolo()) &&
					(trenoRif.getIDFamiglia() == idFamiglia))
				{
					if (trenoRif.getProgressivaTrenoFamiglia() != null)
					{
						corse.put(trenoRif.getProgressivaTrenoFamiglia(), trenoRif);
					}
					else
					{
						corseRitorno.put(trenoRif.getProgressivaTrenoFamigliaSimmetrico(), trenoRif);						
					}
				}
			}
			
			// Sequence numbers continue across both maps and skip inactive trains. For example,
			// active direct trains at progressives 1 and 3 plus one active return train get
			// sequences 1, 2 and 3.
			for (TrenoRiferimento trenoRif : corse.values())
			{
				if ((!trenoRif.isTrenoSingolo()) &&
					(data.getTrains().isActive(trenoRif)))
				{
					sequence++;
					writeTrainRef(trenoRif, sequence);
				}
			}
			
			for (TrenoRiferimento trenoRif : corseRitorno.values())
			{
				
				if ((!trenoRif.isTrenoSingolo()) &&
					(data.getTrains().isActive(trenoRif)))
				{
					sequence++;
					writeTrainRef(trenoRif, sequence);
				}
			}
			
			xmlHandler.endElement("", "", "trainGroup");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}			
	}
	
	/**
	 * ref uses the same tr_ id that writeTrain gives the train, so the group points at its train
	 * element.
	 */
	protected void writeTrainRef(TrenoRiferimento trenoRif, int sequence)
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();

			attr.addAttribute("", "", "sequence", "CDATA", String.valueOf(sequence));
			attr.addAttribute("", "", "ref", "CDATA", "tr_" + String.valueOf(trenoRif.getIDTreno()));

			xmlHandler.startElement("", "", "trainRef", attr);

			xmlHandler.endElement("", "", "trainRef");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}			
	}

	protected void writeTrains()
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			xmlHandler.startElement("", "", "trains", attr);

			for (TrainRoute trainRoute : trainEntries)
			{
				writeTrain(trainRoute);
			}
			
			xmlHandler.endElement("", "", "trains");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}

	/**
	 * Inactive trains produce no element, matching writeTrainPart, which skips them too. The
	 * train's trainPartSequence children are written by writeTrainPartSequences.
	 */
	protected void writeTrain(TrainRoute route)
	{
		if (data.getTrains().isActive(route.routeKey) == false)
		{
			return;
		}
		
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();			

			attr.addAttribute("", "", "id", "CNAME", "tr_" + route.routeKey.getIDTreno());
			String numeroTreno = trainNumber(route);
			attr.addAttribute("", "", "trainNumber", "CNAME", numeroTreno);
			
			String descrizione = data.getTrains().getDescription(route.routeKey);
			if (descrizione != null)
			{
				attr.addAttribute("", "", "description", "CNAME", descrizione);
			}
			else
			{
				attr.addAttribute("", "", "description", "CNAME", "");				
			}
			attr.addAttribute("", "", "type", "CNAME", "operational");

			// With extensions on, a family train also carries its direct and reverse progressive
			// within the family, each only when present.
			if (options.exportExtensions)
			{
				if (route.routeKey.isTrenoSingolo() == false)
				{
					if (route.routeKey.getProgressivaTrenoFamiglia() != null)
					{
						attr.addAttribute("", "", "treno:direct-sequence", "CNAME", route.routeKey.getProgressivaTrenoFamiglia().toString());
					}

					if (route.routeKey.getProgressivaTrenoFamigliaSimmetrico() != null)
					{
						attr.addAttribute("", "", "treno:reverse-sequence", "CNAME", route.routeKey.getProgressivaTrenoFamigliaSimmetrico().toString());
					}
				}
			}
			
			xmlHandler.startElement("", "", "train", attr);
			
			writeTrainPartSequences(route);
			
			xmlHandler.endElement("", "", "train");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
	
	private String stationName(final int locationId)
	{
		final DatiLocalita localita = data.getNetwork().getLocationMap().get(locationId);
		if (!localita.isNomeAutogenerato(options.numberCodeType))
		{
			return localita.getDescrizione(options.numberCodeType);
		}
		else if (!localita.isNomeAutogenerato(options.mainCodeType))
		{
			return localita.getDescrizione(options.mainCodeType);
		}
		else
		{
			return localita.getDescrizione(data.getRegistry().getRegistroTipiCodice().getTipoCodiceDefault());
		}		
	}
	
	/**
	 * Builds the number from the origin and destination station names followed by the counter for
	 * that name pair, zero-padded to four digits. With names A and B and counter 7 the result is
	 * AB0007; counters above 9999 simply take more digits. The route needs at least one passage,
	 * or get(0) throws.
	 */
	private String trainNumber(final TrainRoute route)
	{
		final List<DatiPercorsoLocalita> passaggi = data.getTrains().getRoute(route.routeKey);
		
		final int locationIdA = passaggi.get(0).idLocalita;
		final int locationIdB = passaggi.get(passaggi.size() - 1).idLocalita;
		
		final int contatore;
		
		final String nomeA = this.stationName(locationIdA);
		final String nomeB = this.stationName(locationIdB);
		final String nomeComposto = nomeA + nomeB;
		
		contatore = trainNumberCounters.nextCounter(nomeComposto);
		return nomeComposto + String.format("%04d", contatore); 				
	}
	
	/**
	 * The key strings passed to partId here must equal those used by writeTrainPart and
	 * writeTrainPartsOfSequence, so that each ref points at the id of a written part.
	 */
	protected void writeTrainPartSequences(TrainRoute route)
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			// An empty list means buildTrains found no interval with first below second, for
			// instance on a route of a single passage. In that case one part, keyed tp_<train id>,
			// is referenced.
			if (route.stopSequences.isEmpty())
			{
				// Un solo trainPart unico.
				attr.addAttribute("", "", "sequence", "CNAME", "1");
				xmlHandler.startElement("", "", "trainPartSequence", attr);
				
				writeTrainPartRef(
						Integer.toString(partId("tp_" + route.routeKey.getIDTreno())), 
						1);
				
				xmlHandler.endElement("", "", "trainPartSequence");
			}
			else
			{
				// One trainPartSequence per stop sequence, with its count as the sequence number.
				// Each entry of seq.stops gets one ref, with positions counted from 1 in list
				// order.
				for (StopSequence seq : route.stopSequences)
				{
					attr.addAttribute("", "", "sequence", "CNAME", Integer.toString(seq.count));
					xmlHandler.startElement("", "", "trainPartSequence", attr);
					
					int ordinale = 1;
					for (int inizio : seq.stops)
					{
						writeTrainPartRef(
								Integer.toString(partId("tp_" + route.routeKey.getIDTreno() + "_p" + seq.count + "-" + ordinale)), 
								ordinale);
						ordinale++;
					}
					
					xmlHandler.endElement("", "", "trainPartSequence");
				}				
			}
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
	
	protected void writeTrainPartRef(String partId, int position)
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();

			attr.addAttribute("", "", "ref", "CNAME", partId);
			attr.addAttribute("", "", "position", "CNAME", Integer.toString(position));

			xmlHandler.startElement("", "", "trainPartRef", attr);

			xmlHandler.endElement("", "", "trainPartRef");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}			
	}

	/**
	 * The element is written only when some entry is a single train or has a non-negative family
	 * index. Once it is written, every entry goes to writeTrainPart, whatever that test gave.
	 */
	protected void writeTrainParts()
	{
		try
		{
			boolean esisteTreno = false;
			for (TrainRoute trenoRif : trainEntries)
			{
				if ((trenoRif.routeKey.isTrenoSingolo()) ||
					(this.data.getTrains().getFamilyIndex(trenoRif.routeKey) >= 0))
				{
					esisteTreno = true;
					break;
				}
			}
			
			if (esisteTreno == false)
			{
				return;
			}
			
			AttributesImpl attr = new AttributesImpl();
			attr.clear();

			xmlHandler.startElement("", "","trainParts", attr);
			for (TrainRoute route : trainEntries)
				{
						writeTrainPart(route);
				}
			xmlHandler.endElement("", "","trainParts");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
		
	/**
	 * A route without stop sequences becomes one trainPart covering all its passages. Otherwise
	 * each stop sequence is handed to writeTrainPartsOfSequence.
	 */
	protected void writeTrainPart(TrainRoute route)
	{
		if (data.getTrains().isActive(route.routeKey) == false)
		{
			return;
		}

		try
		{
			if (route.stopSequences.isEmpty())
			{
				AttributesImpl attr = new AttributesImpl();
				attr.clear();

				attr.addAttribute("", "", "id", "CDATA", Integer.toString(partId("tp_" + route.routeKey.getIDTreno())));
				// trainNumber here is the numeric train id, not the generated number that
				// writeTrain emits.
				attr.addAttribute("", "", "trainNumber", "CDATA", Integer.toString(route.routeKey.getIDTreno()));
				
				// operator is added only when the train has an operator id known to the operator
				// list and that operator has a description for mainCodeType.
				Integer idOperatore = data.getTrains().getOperatorId(route.routeKey);
				if ((idOperatore != null) &&
					(this.elencoOperatori.containsId(idOperatore)))
				{
					Map<Integer,String> descrOperatore = this.elencoOperatori.getDescriptions(idOperatore);
					
					if (descrOperatore.containsKey(options.mainCodeType.getID()))
					{
						attr.addAttribute("", "", "operator", "CDATA", descrOperatore.get(options.mainCodeType.getID()));
					}
				}		
				
				attr.addAttribute("", "", "processStatus", "CDATA", "planned");
				attr.addAttribute("", "", "timetablePeriodRef", "CDATA", "tt_" + String.valueOf(options.trenoBase.scenario.idScenario));
				attr.addAttribute("", "", "categoryRef", "CDATA", categoryId(route.routeKey));
				
				if (options.exportExtensions)
				{
					Integer idCollezione = data.getTrains().getCollezioneTreno(route.routeKey);
					if ((idCollezione != null) &&
							(collezioni.containsKey(idCollezione)))
					{
						attr.addAttribute("", "", "treno:collection", "CDATA", collezioni.get(idCollezione).descrizione);
					}
				}

				LinkedList<DatiPercorsoLocalita> passaggi = data.getTrains().getRoute(route.routeKey);
			
				int idLocalitaDiOrigine = passaggi.getFirst().idLocalita;
				int idLocalitaDiDestinazione = passaggi.getLast().idLocalita;
				
				// The passage rule lookup uses the category description and the mainCodeType codes
				// of the first and last locality. When no rule matches, the three trainLine
				// attributes are left out.
				String codiceDaTratta = data.getNetwork().getLocationCode(idLocalitaDiOrigine, options.mainCodeType.getID());
				String codiceATratta  = data.getNetwork().getLocationCode(idLocalitaDiDestinazione,  options.mainCodeType.getID());
				// Precondition: the train's category id is in the category registry, since
				// getById's result is dereferenced directly.
				String categoria = data.getRegistry().getCategorieTreno().getById(data.getTrains().getCategoriaTreno(route.routeKey)).getDescrizione(options.mainCodeType);
				PassageResult passage = options.findPassage(categoria, codiceDaTratta, codiceATratta);
				if (passage !=  null)
				{		
					attr.addAttribute("", "", "trainLine", "CDATA", passage.getTrainLine());
					attr.addAttribute("", "", "ivu:trainLineDescription", "CDATA", passage.getDescription());
					attr.addAttribute("", "", "ivu:direction", "CDATA", Integer.toString(passage.getDirection()));
				}
				
				xmlHandler.startElement("", "", "trainPart", attr);
				
				// formationTT names the formation that getComposizioneTreno returns for this train
				// with argument 1.
				writeFormationRef(data.getTrains().getComposizioneTreno(route.routeKey, 1).getIdComposizione());
				
				// Family trains refer to the service of the family's first periodicity through a
				// bm_ id. Single trains refer to their own first periodicity, which
				// writeOperatingPeriodRef turns into a bm_ or opts_ id.
				if (route.routeKey.isTrenoSingolo() == false)
				{
					LinkedList<DatiPeriodicitaFamiglia> periodicitaFamiglia = this.data.getFamilies().getPeriodicities(route.routeKey.getIDFamiglia());
					if (periodicitaFamiglia.isEmpty() == false)
					{
						writeOperatingPeriodRefById(periodicitaFamiglia.getFirst().idServizio);
					}
				}
				else
				{
					LinkedList<DatiPeriodicitaTreno> periodicita = data.getTrains().getPeriodicities(route.routeKey);
						if (periodicita.isEmpty() == false)
					{
						writeOperatingPeriodRef(periodicita.getFirst());
					}	
				}
				
				attr.clear();
				xmlHandler.startElement("", "", "ocpsTT", attr);

				// prevStation lets writeOcpTT find the arc that brought the train to the current
				// locality; it is null for the first passage.
				DatiPercorsoLocalita prevStation = null;

				for (DatiPercorsoLocalita percorso : passaggi)
				{
					writeOcpTT(prevStation, percorso);
					prevStation = percorso;
				}

				xmlHandler.endElement("", "", "ocpsTT");

				xmlHandler.endElement("", "", "trainPart");
			}
			else
			{
				// Il treno è diviso in più TrainPart.
				for (StopSequence seq : route.stopSequences)
				{
					this.writeTrainPartsOfSequence(route.routeKey, seq);
				}
			}
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}	
	}

	/**
	 * Writes one trainPart for each entry of stopSequence.stops, taking the entry as the formation
	 * id for formationTT. The part key ends in _p<count>-<n>, with n counted from 1, which is the
	 * same key writeTrainPartSequences builds. Unlike most writers it lets SAXException propagate
	 * to writeTrainPart.
	 */
	private void writeTrainPartsOfSequence(TrenoRiferimento trenoRif, StopSequence stopSequence)
			throws SAXException
	{
		int contatore = 1;
		for (final int idFormazione : stopSequence.stops)
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();

			attr.addAttribute("", "", "id", "CDATA", Integer.toString(partId("tp_" + trenoRif.getIDTreno() + "_p" + stopSequence.count + "-" + contatore)));
			attr.addAttribute("", "", "trainNumber", "CDATA", Integer.toString(trenoRif.getIDTreno()));

			int idOperatore;
			Integer idOperatoreObj = data.getTrains().getOperatorId(trenoRif);
			if ((idOperatoreObj != null) &&
					(this.elencoOperatori.containsId(idOperatoreObj)))
			{
				idOperatore = idOperatoreObj;

				Map<Integer, String> descrOperatore = this.elencoOperatori.getDescriptions(idOperatore);

				if (descrOperatore.containsKey(options.mainCodeType.getID()))
				{
					attr.addAttribute("", "", "operator", "CDATA", descrOperatore.get(options.mainCodeType.getID()));
				}
			}

			attr.addAttribute("", "", "processStatus", "CDATA", "planned");
			attr.addAttribute("", "", "timetablePeriodRef", "CDATA", "tt_" + String.valueOf(options.trenoBase.scenario.idScenario));
			attr.addAttribute("", "", "categoryRef", "CDATA", categoryId(trenoRif));

			if (options.exportExtensions)
			{
				// The collection id is unboxed to int here, so getCollezioneTreno must not return
				// null for this train.
				int idCollezione = data.getTrains().getCollezioneTreno(trenoRif);
				if (collezioni.containsKey(idCollezione))
				{
					attr.addAttribute("", "", "treno:collection", "CDATA", collezioni.get(idCollezione).descrizione);
				}
			}

			// The route is copied before the trimming below, so the list held by data stays
			// unchanged.
			LinkedList<DatiPercorsoLocalita> passaggi = new LinkedList<DatiPercorsoLocalita>(data.getTrains().getRoute(trenoRif));

			int idLocalitaDiOrigine = passaggi.getFirst().idLocalita;
			int idLocalitaDiDestinazione = passaggi.getLast().idLocalita;

			String codiceDaTratta = data.getNetwork().getLocationCode(idLocalitaDiOrigine, options.mainCodeType.getID());
			String codiceATratta = data.getNetwork().getLocationCode(idLocalitaDiDestinazione, options.mainCodeType.getID());
			String categoria = data.getRegistry().getCategorieTreno().getById(data.getTrains().getCategoriaTreno(trenoRif)).getDescrizione(options.mainCodeType);
			PassageResult passage = options.findPassage(categoria, codiceDaTratta, codiceATratta);
			if (passage !=  null)
			{
				attr.addAttribute("", "", "trainLine", "CDATA", passage.getTrainLine());
				attr.addAttribute("", "", "ivu:trainLineDescription", "CDATA", passage.getDescription());
				attr.addAttribute("", "", "ivu:direction", "CDATA", Integer.toString(passage.getDirection()));
			}

			// Keeps only the passages numbered first through second, inclusive. With first 4 and
			// second 7 on a ten-passage route, passages 1-3 and 8-10 are removed, and neighbouring
			// parts share their boundary passage. Both bounds must lie within the route, otherwise
			// the loops empty the list and getFirst or getLast throws NoSuchElementException.
			// buildTrains numbers its sequences from 1, so all of them take this branch.
			if (stopSequence.count > 0)
			{
				// Sequences differenti dalla 0 devono rimuovere delle fermate all'inizio e/o alla fine.
				DatiPercorsoLocalita passaggioIniziale = passaggi.getFirst();
				while (passaggioIniziale.passaggio < stopSequence.first)
				{
					passaggi.removeFirst();
					passaggioIniziale = passaggi.getFirst();
				}

				DatiPercorsoLocalita passaggioFinale = passaggi.getLast();
				while (passaggioFinale.passaggio > stopSequence.second)
				{
					passaggi.removeLast();
					passaggioFinale = passaggi.getLast();
				}
			}

			xmlHandler.startElement("", "", "trainPart", attr);

			writeFormationRef(idFormazione);

			if (trenoRif.isTrenoSingolo() == false)
			{
				LinkedList<DatiPeriodicitaFamiglia> periodicitaFamiglia = this.data.getFamilies().getPeriodicities(trenoRif.getIDFamiglia());
				if (periodicitaFamiglia.isEmpty() == false)
				{
					writeOperatingPeriodRefById(periodicitaFamiglia.getFirst().idServizio);
				}
			}
			else
			{
				LinkedList<DatiPeriodicitaTreno> periodicita = data.getTrains().getPeriodicities(trenoRif);
				if (periodicita.isEmpty() == false)
				{
					writeOperatingPeriodRef(periodicita.getFirst());
				}
			}

			attr.clear();
			xmlHandler.startElement("", "", "ocpsTT", attr);

			DatiPercorsoLocalita prevStation = null;
			for (DatiPercorsoLocalita percorso : passaggi)
			{
				writeOcpTT(prevStation, percorso);
				prevStation = percorso;
			}

			xmlHandler.endElement("", "", "ocpsTT");

			xmlHandler.endElement("", "", "trainPart");

			contatore++;
		}
	}
	
	protected void writeFormationRef(int idFormazione)
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			attr.addAttribute("", "", "formationRef", "CNAME", "cp_" + Integer.toString(idFormazione));
			xmlHandler.startElement("", "", "formationTT", attr);
			
			xmlHandler.endElement("", "", "formationTT");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
		
	protected void writeOcpTT(DatiPercorsoLocalita previous, DatiPercorsoLocalita act)
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			attr.addAttribute("", "", "ocpRef", "CNAME", "dl_" + act.idLocalita);
			
			// trackInfo is attempted only when the locality has a non-empty track map.
			final Map<Integer, DatiBinario> mappaBinari = data.getNetwork().getTrackMap(act.idLocalita);
			if (mappaBinari != null)
			{
				if (!mappaBinari.isEmpty())
				{
					// Provo a recuperare il binario da associare alla stazione.
					Integer idBinario;
					// The passage's own assigned track takes priority. Only when it has none and
					// useVirtualTracks is set is a track chosen through the locality's
					// PlatformLookup, using the arc of the previous passage (the one that led
					// here) and the arc leaving this passage.
					if ((act.idBinarioPiazzamento == null) &&
							(options.useVirtualTracks))
					{
						
						// Ho scelto di usare i binari fittizi e quindi tramite le regole di binari fittizi ne seleziono uno.
						final PlatformLookup binariFittizi = data.getNetwork().getPlatformLookup(act.idLocalita);
						if (binariFittizi == null)
						{
							idBinario = null;
						}
						else
						{
							// Ottengo l'ultimo arco percorso da questo treno sull'altra stazione, rispetto a quella corrente.
							final Integer idUltimoArcoPercorso = (previous == null ? null : previous.datiPercorsoArco.idArco);
							// Ottengo l'arco da percorrere durante questo passaggio sulla stazione, rispetto a quella corrente.
							final Integer idProssimoArcoDaPercorrere = (act.datiPercorsoArco == null ? null : act.datiPercorsoArco.idArco);

							// When previous is non-null, its datiPercorsoArco has already been
							// dereferenced above, so each passage except the last needs arc data.
							// Of the candidate tracks returned, the first one is used.
							final List<Integer> binari = binariFittizi.findTracks(
									idUltimoArcoPercorso, 
									idProssimoArcoDaPercorrere, 
									act.tipoPassaggio, 
									false);

							if ((binari != null) &&
									(!binari.isEmpty()))
							{
								idBinario = binari.get(0);
							}
							else
							{
								idBinario = null;
							}
						}
						
					}
					else
					{
						idBinario = act.idBinarioPiazzamento;
					}
					
					if (idBinario != null)
					{
						// trackInfo is the chosen track's mainCodeType description; without one,
						// the attribute is left out.
						final DatiBinario binario = mappaBinari.getOrDefault(idBinario,null);
						if ((binario != null) &&
							(binario.mappaDescrizioniBinario.containsKey(this.options.mainCodeType.getID())))
						{
							final String descrBinario = binario.mappaDescrizioniBinario.get(this.options.mainCodeType.getID());
							
							attr.addAttribute("", "", "trackInfo", "CDATA", descrBinario);
						}
					}
				}
			}		
			
			// Each passage-type flag that is set adds its own ocpType value: begin, pass, stop or
			// end.
			if (act.tipoPassaggio.isPartenza())
			{
				attr.addAttribute("", "", "ocpType", "CDATA", "begin");				
			}

			if (act.tipoPassaggio.isTransito())
			{
				attr.addAttribute("", "", "ocpType", "CDATA", "pass");								
			}

			if (act.tipoPassaggio.isFermata())
			{
				attr.addAttribute("", "", "ocpType", "CDATA", "stop");								
			}

			if (act.tipoPassaggio.isArrivo())
			{
				attr.addAttribute("", "", "ocpType", "CDATA", "end");								
			}
			
			// Child order inside ocpTT is times, connections, sectionTT, then stopDescription.
			xmlHandler.startElement("", "", "ocpTT", attr);
			writeOcpTimes(act);
			
			writeConnections(act);
			
			writeSectionTT(act);
			
			writeStopDescription(act);			
				
			xmlHandler.endElement("", "", "ocpTT");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}	
	}
	
	/**
	 * When any dwell value exists, stopDescription is opened with no attributes, and the minimal,
	 * operational and additional durations go onto the nested stopTimes element. When all three
	 * are null, nothing is written.
	 */
	protected void writeStopDescription(final DatiPercorsoLocalita passaggio)
	{
		try
		{
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			if ((passaggio.tempoDiSostaMinimo != null) ||
				(passaggio.tempoDiSostaSupplementare != null) ||
				(passaggio.tempoDiSostaAddizionale != null))
			{
				xmlHandler.startElement("", "", "stopDescription", attr);
			}
			
			if (passaggio.tempoDiSostaMinimo != null)
			{
				attr.addAttribute("", "", "minimalTime", "CDATA", formatDuration(passaggio.tempoDiSostaMinimo));
			}
			
			if (passaggio.tempoDiSostaSupplementare != null)
			{
				attr.addAttribute("", "", "operationalReserve", "CDATA", formatDuration(passaggio.tempoDiSostaSupplementare));
			}
			
			if (passaggio.tempoDiSostaAddizionale != null)
			{
				attr.addAttribute("", "", "additionalReserve", "CDATA", formatDuration(passaggio.tempoDiSostaAddizionale));
			}
			
			if ((passaggio.tempoDiSostaMinimo != null) ||
				(passaggio.tempoDiSostaSupplementare != null) ||
				(passaggio.tempoDiSostaAddizionale != null))
			{
				xmlHandler.startElement("", "", "stopTimes", attr);
				xmlHandler.endElement("", "", "stopTimes");

				xmlHandler.endElement("", "", "stopDescription");
			}
			else
			{
				return;
			}
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}			
	}
	
	/**
	 * Scheduled times are always written, even when both are null. Published times are written
	 * only when at least one published value exists.
	 */
	protected void writeOcpTimes(DatiPercorsoLocalita act)
	{
		this.writeScheduledTimes(act);
		if ((act.partenzaPubblicata != null) ||
			(act.arrivoPubblicato != null))
		{
			writePublishedTimes(act);
		}		
	}
	
	protected void writeScheduledTimes(DatiPercorsoLocalita act)
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			attr.addAttribute("", "", "scope", "CNAME", "scheduled");
			
			if (act.oraArrivo != null)
			{
				attr.addAttribute("", "", "arrival","CNAME", formatTime(act.oraArrivo));
				// Times are seconds counted from the start of the first day, so values of 86400 or
				// more carry a day offset. An arrival of 90000 seconds gives arrivalDay 1 next to
				// formatTime(90000); below 86400 no arrivalDay is written.
				if (act.oraArrivo >= 86400)
				{
					int dayOffset = act.oraArrivo / 86400;
					attr.addAttribute("", "", "arrivalDay","CNAME", Integer.toString(dayOffset));
				}
			}
			if (act.oraPartenza != null)
			{
				attr.addAttribute("", "", "departure","CNAME", formatTime(act.oraPartenza));
				if (act.oraPartenza >= 86400)
				{
					int dayOffset = act.oraPartenza / 86400;
					attr.addAttribute("", "", "departureDay","CNAME", Integer.toString(dayOffset));
				}

			}
			
			xmlHandler.startElement("", "", "times",attr);
			xmlHandler.endElement("", "", "times");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
	
	/**
	 * Tells whether the published second b lies on the day before (-1), the same day as (0) or the
	 * day after (1) the scheduled second-of-day a, treating gaps under 43200 seconds as the same
	 * day. With a 3600 and b 85800, b-a is 82200, giving -1. With a 86000 and b 300, a-b is 85700,
	 * giving 1. Equal values give 0.
	 */
	static int compareDayOffset(int a, int b)
	{
		if (b-a > 0)
		{
			if (b-a < 43200)
			{
				return 0;
			}
			else
			{
				return -1;
			}
		}
		else
		{
			if (a-b < 43200)
			{
				return 0;
			}
			else
			{
				return 1;
			}
		}
	}

	protected void writePublishedTimes(DatiPercorsoLocalita act)
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			attr.addAttribute("", "", "scope", "CNAME", "published");
			
			if ((act.arrivoPubblicato != null) &&
				(act.oraArrivo != null))
			{
				attr.addAttribute("", "", "arrival","CNAME", formatTime(act.arrivoPubblicato));
				
				// The published day is the scheduled day plus the correction from
				// compareDayOffset. Scheduled 86000 with published 300 gives 0 + 1 = 1, so
				// arrivalDay 1. Scheduled 90000 (day 1, second 3600) with published 85800 gives 1
				// - 1 = 0, so no arrivalDay. A published value without its scheduled counterpart
				// is not written.
				int dayOffset = (act.oraArrivo / 86400) + compareDayOffset(act.oraArrivo % 86400, act.arrivoPubblicato);
				if (dayOffset > 0)
				{
					attr.addAttribute("", "", "arrivalDay","CNAME", Integer.toString(dayOffset));
				}
			}
			
			if ((act.partenzaPubblicata != null) &&
				(act.oraPartenza != null))
			{
				attr.addAttribute("", "", "departure","CNAME", formatTime(act.partenzaPubblicata));

				int dayOffset = (act.oraPartenza / 86400) + compareDayOffset(act.oraPartenza % 86400, act.partenzaPubblicata);
				if (dayOffset > 0)
				{
					attr.addAttribute("", "", "departureDay","CNAME", Integer.toString(dayOffset));
				}
			}
			
			xmlHandler.startElement("", "", "times",attr);
			xmlHandler.endElement("", "", "times");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
		
	/**
	 * Looks up the connection at this train's passage. If the train is among the arriving trains
	 * there, the departing trains are listed; otherwise the arriving ones are, each by its tr_ id.
	 * Without a connection nothing is written, and a SAXException passes to writeOcpTT.
	 */
	protected void writeConnections(DatiPercorsoLocalita passaggio) throws SAXException
	{
		DatiTrenoCorrispondente dtc = data.getConnections().getConnection(passaggio.idTreno, passaggio.passaggio);
		
		if (dtc != null)
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			xmlHandler.startElement("", "", "connections", attr);		

			boolean inArrivo = false;
			for (TrenoPassaggioCorrispondenza tpc : dtc.idTreniInArrivo)
			{
				if (tpc.getIDTreno().equals(passaggio.idTreno))
				{
					inArrivo = true;
				}
			}
			
			if (inArrivo)
			{
				for (TrenoPassaggioCorrispondenza tpc : dtc.idTreniInPartenza)
				{
					attr.clear();
					attr.addAttribute("", "", "trainRef", "CDATA", "tr_" + tpc.getIDTreno().getIDTreno());
					xmlHandler.startElement("", "", "connection", attr);		
					xmlHandler.endElement("", "", "connection");
				}			
			}
			else
			{
				for (TrenoPassaggioCorrispondenza tpc : dtc.idTreniInArrivo)
				{
					attr.clear();
					attr.addAttribute("", "", "trainRef", "CDATA", "tr_" + tpc.getIDTreno().getIDTreno());
					xmlHandler.startElement("", "", "connection", attr);		
					xmlHandler.endElement("", "", "connection");
				}			
			}		
			xmlHandler.endElement("", "", "connections");
		}
	}

	
	/**
	 * Names the track A -> B from the mainCodeType codes of its two localities. When either code
	 * is null or empty, sectionName supplies the name instead.
	 */
	private String trackName(DatiArco arco)
	{
		final String nomeA = data.getNetwork().getLocationCode(arco.idLocalitaProvenienza, options.mainCodeType.getID());
		final String nomeB = data.getNetwork().getLocationCode(arco.idLocalitaDestinazione, options.mainCodeType.getID());
		
		if ((nomeA == null) ||
			(nomeA.isEmpty()) ||
			(nomeB == null) ||
			(nomeB.isEmpty()))
		{
			return sectionName(arco);
		}
		else
		{
			return String.format("%s -> %s", nomeA, nomeB);
		}
	}
	
	/**
	 * Prefers the line's description, unless skipLineNames is set or the arc has no line, then the
	 * arc's own description, and finally the arc id as text, all for mainCodeType. Precondition: a
	 * non-null idLinea is a key of linee.
	 */
	private String sectionName(DatiArco arco)
	{		
		if ((options.skipLineNames == false) && 
			(arco.idLinea != null))
		{
			DatiLinea linea = linee.get(arco.idLinea);
			String ret = linea.mappaDescrizioni.get(options.mainCodeType.getID());
			if (ret != null)
			{
				return ret;
			}			
		}
		
		String ret = arco.mappaDescrizioni.get(options.mainCodeType.getID());
		if (ret != null)
		{
			return ret;
		}
		else
		{
			return Integer.toString(arco.idArco);
		}
	}
	
	/**
	 * Written only for passages that carry arc data. When the arc id is not in the arc map,
	 * distance and section are left out but the run times are still written.
	 */
	protected void writeSectionTT(DatiPercorsoLocalita act)
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			DatiPercorsoArco arco = act.datiPercorsoArco;
			if (arco == null)
			{
				return;
			}
			
			DatiArco arcoVero = data.getNetwork().getArcMap().get(arco.idArco);
			if (arcoVero != null)
			{
				attr.addAttribute("", "", "distance", "CDATA", Integer.toString(arcoVero.lunghezza));
				attr.addAttribute("", "", "section", "CDATA", sectionName(arcoVero));				
			}
			
			xmlHandler.startElement("", "", "sectionTT",attr);
			writeRunTimes(arco);
			xmlHandler.endElement("", "", "sectionTT");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
	
	/**
	 * runTimes appears only when at least one of the three run-time durations exists; each present
	 * one is converted by formatDuration.
	 */
	protected void writeRunTimes(DatiPercorsoArco arco)
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();

			if (arco.tempoPercorrenzaMinimo != null)
			{
				attr.addAttribute("", "", "minimalTime", "CDATA", formatDuration(arco.tempoPercorrenzaMinimo));				
			}
			if (arco.tempoPercorrenzaSupplementare != null)
			{
				attr.addAttribute("", "", "operationalReserve", "CDATA", formatDuration(arco.tempoPercorrenzaSupplementare));				
			}
			if (arco.tempoPercorrenzaAddizionale != null)
			{
				attr.addAttribute("", "", "additionalReserve", "CDATA", formatDuration(arco.tempoPercorrenzaAddizionale));				
			}
			
			
			if ((arco.tempoPercorrenzaMinimo != null) ||
					(arco.tempoPercorrenzaSupplementare != null) ||
					(arco.tempoPercorrenzaAddizionale != null))
			{
				xmlHandler.startElement("", "", "runTimes", attr);
				xmlHandler.endElement("", "", "runTimes");
			}
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}		
	}
	
	/**
	 * A periodicity without a service id refers to the train's own opts_ period, written by
	 * writeOperatingPeriods for single trains; otherwise it refers to the shared bm_ service
	 * period.
	 */
	protected void writeOperatingPeriodRef(DatiPeriodicitaTreno treno)
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();

			if (treno.idServizio == null)
			{
				attr.addAttribute("", "", "ref", "CNAME", "opts_" + treno.idTreno.getIDTreno());				
			}
			else
			{
				attr.addAttribute("", "", "ref", "CNAME", "bm_" + String.valueOf(treno.idServizio));				
			}

			xmlHandler.startElement("", "", "operatingPeriodRef", attr);
			xmlHandler.endElement("", "", "operatingPeriodRef");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}			
	}

	protected void writeOperatingPeriodRefById(Integer id)
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			attr.addAttribute("", "", "ref", "CNAME", "bm_" + String.valueOf(id));				
			xmlHandler.startElement("", "", "operatingPeriodRef", attr);
			xmlHandler.endElement("", "", "operatingPeriodRef");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}			
	}
	
	/**
	 * Maps a category description to the label used inside cat_ ids and as the category name: XX
	 * gives 1, OO and XR give 2, EE gives 5, and anything else gives 0. A null description throws
	 * NullPointerException, as a switch on a String does.
	 */
	private String categoryCode(final String categoria)
	{
		switch (categoria)
		{
		case "XX":
			return "1";
			
		case "OO":
		case "XR":
			return "2";
			
		case "EE":
			return "5";
			
		default:
			return "0";
		}
	}
	
	private String categoryCodeOfTrain(final TrenoRiferimento trenoRif)
	{
		final Integer idCategoria = data.getTrains().getCategoriaTreno(trenoRif);		
		final String categoria = data.getRegistry().getCategorieTreno().getById(idCategoria).getDescrizione(options.mainCodeType);
		
		return this.categoryCode(categoria);
	}
	
	/**
	 * Example: category id 12 whose description is EE yields cat_12_5, the same id writeCategory
	 * emits for that key.
	 */
	private String categoryId(TrenoRiferimento trenoRif)
	{
		return "cat_" + data.getTrains().getCategoriaTreno(trenoRif) + "_" + this.categoryCodeOfTrain(trenoRif);
	}

	private String categoryCodeOfTrainGroup(final int idCollezioneTreni)
	{
		final Integer idCategoria = data.getFamilies().getCategoryId(idCollezioneTreni);		
		final String categoria = data.getRegistry().getCategorieTreno().getById(idCategoria).getDescrizione(options.mainCodeType);
		
		return this.categoryCode(categoria);
	}
	
	/**
	 * Same cat_<id>_<label> scheme as categoryId, built from the family's category id instead of a
	 * train's.
	 */
	private String trainGroupCategoryId(int idCollezioneTreni)
	{
		return "cat_" + data.getFamilies().getCategoryId(idCollezioneTreni) + "_" + this.categoryCodeOfTrainGroup(idCollezioneTreni);
	}
	
	/**
	 * Only the categories of selected trains are written. The HashSet keeps one entry for keys
	 * that TrainCategoryKey's equals treats as equal.
	 */
	protected void writeCategories()
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			xmlHandler.startElement("", "", "categories", attr);
			
			Set<TrainCategoryKey> categories = new HashSet<TrainCategoryKey>();
			for (TrenoRiferimento trenoRif : options.keys)
			{
				Integer idCategoria = data.getTrains().getCategoriaTreno(trenoRif);
				String etichetta = this.categoryCodeOfTrain(trenoRif);
				
				categories.add(new TrainCategoryKey(this, idCategoria, etichetta));
			}
			
			for (TrainCategoryKey key : categories)
			{
				writeCategory(key);
			}
			
			xmlHandler.endElement("", "", "categories");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
	
	/**
	 * The id repeats categoryId's format with the key's label. trainUsage is goods when isMerci is
	 * true and passenger otherwise.
	 */
	protected void writeCategory(TrainCategoryKey k)
	{
		try
		{
			IDatiCategoriaTreno cat = k.getCategory();
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			attr.addAttribute("", "", "id","CDATA", "cat_" + cat.getID() + "_" + k.getLabel());

			String descr = cat.getDescrizione(options.mainCodeType);
			String nomeBreve = k.getLabel();
			
			if (descr != null)
			{
				attr.addAttribute("", "", "description","CDATA", descr);
			}

			if (nomeBreve != null)
			{
				attr.addAttribute("", "", "name","CDATA", nomeBreve);
			}

			// Merci o passeggeri.
			if (cat.isMerci())
			{
				attr.addAttribute("", "", "trainUsage","CDATA", "goods");
			}
			else
			{
				attr.addAttribute("", "", "trainUsage","CDATA", "passenger");
			}

			xmlHandler.startElement("", "", "category", attr);
			xmlHandler.endElement("", "", "category");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}			
	}

	/**
	 * Writes a bm_ period for every service in the calendar's service map, then an opts_ period
	 * for each selected single train whose first periodicity has no service id. These are the two
	 * id forms that writeOperatingPeriodRef and writeOperatingPeriodRefById point at.
	 */
	protected void writeOperatingPeriods()
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			xmlHandler.startElement("", "", "operatingPeriods", attr);
			
						
			for (Integer idServizio : data.getCalendar().getServiceMap().values())
			{
				Service service = data.getCalendar().getService(idServizio);
				writeOperatingPeriod(service);
			}

			for (TrenoRiferimento trenoRif : options.keys)
			{
				if (trenoRif.isTrenoSingolo())
				{
					LinkedList<DatiPeriodicitaTreno> periodicita = data.getTrains().getPeriodicities(trenoRif);
					if (periodicita.isEmpty() == false)
					{
						DatiPeriodicitaTreno dpt = periodicita.getFirst();
						if (dpt.idServizio == null)
						{
							System.out.println("Treno con periodicità: " + data.getTrains().getNumeroTreno(trenoRif));
							writeOperatingPeriodOfTrain(dpt);							
						}
					}
				}
			}
			
			xmlHandler.endElement("", "", "operatingPeriods");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
	
	protected void writeOperatingPeriod(Service service)
	{		
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			attr.addAttribute("", "", "id", "CNAME", "bm_" + String.valueOf(service.getId()));
			attr.addAttribute("", "", "description", "CNAME", service.getDescrizione());
			attr.addAttribute("", "", "startDate", "CDATA", this.dateFormat.format(options.trenoBase.scenario.dataInizio));
			attr.addAttribute("", "", "endDate", "CDATA", this.dateFormat.format(options.trenoBase.scenario.dataFine));

			// The bitMask is the per-day result of PeriodicityCalculator.computeDays for this
			// service over the base scenario and the calendar holidays, turned into text by
			// bitMaskString.
			boolean[] bitmask = PeriodicityCalculator.computeDays(service, options.trenoBase.scenario, data.getCalendar().getHolidays());
			String bitString = this.bitMaskString(bitmask);
			attr.addAttribute("", "", "bitMask", "CNAME", bitString);
				
			xmlHandler.startElement("", "", "operatingPeriod", attr);
			xmlHandler.endElement("", "", "operatingPeriod");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}	
	}
	
	/**
	 * Each special periodicity becomes an include or exclude specialService. Its day numbers are
	 * turned into dates with DateUtils2.addDays from the scenario start, giving a singleDate when
	 * both ends compare equal and a start/end range otherwise.
	 */
	protected void writeSpecialServices(Service service)
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			for (SpecialPeriodicity sp : service.getPeriodicitaSpeciale())
			{
				String type;
				if (sp.includi())
				{
					type = "include";
				}
				else
				{
					type = "exclude";
				}
				
				attr.clear();
				
				attr.addAttribute("", "", "type", "CDATA", type);
				if (sp.getDaGiorno() == sp.getAGiorno())
				{
					Date a = DateUtils2.addDays(options.trenoBase.scenario.dataInizio, sp.getDaGiorno());
					
					attr.addAttribute("", "", "singleDate", "CDATA", dateFormat.format(a));
				}
				else
				{
					Date da = DateUtils2.addDays(options.trenoBase.scenario.dataInizio, sp.getDaGiorno());
					Date a = DateUtils2.addDays(options.trenoBase.scenario.dataInizio, sp.getAGiorno());
					String startDate = dateFormat.format(da);
					String endDate = dateFormat.format(a);
					
					attr.addAttribute("", "", "startDate", "CDATA", startDate);
					attr.addAttribute("", "", "endDate", "CDATA", endDate);
				}
				
				xmlHandler.startElement("", "", "specialService", attr);
				xmlHandler.endElement("", "", "specialService");
			}			
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}		
	}
	
	/**
	 * Writes at most one operatingDay. The first code without a periodicity offset supplies its
	 * operatingCode, and every code without an offset, that first one included, is nested as a
	 * deviance ranked from 1 in list order. The return then ends the loop; when every code has an
	 * offset, nothing is written.
	 */
	protected void writeOperatingDay(Service service)
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			String operatingCode = "";
			
			for (PeriodicityCode pc : service.getPeriodicitaCodici())
			{
				if (pc.getOffsetPeriodicita() != null)
				{
					continue;
				}
				
				attr.clear();
				
				operatingCode = "";
				// operatingCode has one character per boolean of the code, 1 for true and 0 for
				// false.
				for (int i=0; i<pc.getCodice().length; i++)
				{
					if (pc.getCodice()[i])
					{
						operatingCode += "1";
					}
					else
					{
						operatingCode += "0";						
					}
				}
				
				attr.addAttribute("", "", "operatingCode", "CDATA", operatingCode);
				
				xmlHandler.startElement("", "", "operatingDay", attr);			
				
				int ranking = 1;
				for (PeriodicityCode pc2 : service.getPeriodicitaCodici())
				{
					if (pc2.getOffsetPeriodicita() != null)
					{
						continue;
					}					
					
					writeOperatingDayDeviance(pc2, ranking++);
				}
				xmlHandler.endElement("", "", "operatingDay");
				
				return;
			}			
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}		
	}
	
	/**
	 * Uses the same 1/0 encoding as writeOperatingDay, and holidayOffset falls back to 0 when the
	 * code has no offset.
	 */
	protected void writeOperatingDayDeviance(PeriodicityCode pc, int ranking)
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();

			String operatingCode = "";
			for (int i=0; i<pc.getCodice().length; i++)
			{
				if (pc.getCodice()[i])
				{
					operatingCode += "1";
				}
				else
				{
					operatingCode += "0";						
				}
			}

			String holidayOffset = "0";
			if (pc.getOffsetPeriodicita() != null)
			{
				holidayOffset = String.valueOf(pc.getOffsetPeriodicita());
			}
			
			attr.addAttribute("", "", "operatingCode", "CDATA", operatingCode);
			attr.addAttribute("", "", "holidayOffset", "CDATA", holidayOffset);
			attr.addAttribute("", "", "ranking", "CDATA", String.valueOf(ranking));

			xmlHandler.startElement("", "", "operatingDayDeviance", attr);			
			xmlHandler.endElement("", "", "operatingDayDeviance");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}		
	}
	
	/**
	 * An opts_ period built from the train's own occurrence flags rather than from a calendar
	 * service, over the same scenario dates.
	 */
	protected void writeOperatingPeriodOfTrain(DatiPeriodicitaTreno treno)
	{
		try
		{
			AttributesImpl attr = new AttributesImpl();
			attr.clear();

			attr.addAttribute("", "", "id", "CNAME", "opts_" + Integer.toString(treno.idTreno.getIDTreno()));
			attr.addAttribute("", "", "startDate", "CDATA", this.dateFormat.format(options.trenoBase.scenario.dataInizio));
			attr.addAttribute("", "", "endDate", "CDATA", this.dateFormat.format(options.trenoBase.scenario.dataFine));

			String bitString = this.bitMaskString(treno.occorrenze);
			attr.addAttribute("", "", "bitMask", "CNAME", bitString);
			xmlHandler.startElement("", "", "operatingPeriod", attr);
			xmlHandler.endElement("", "", "operatingPeriod");
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}		
	}
	
	/**
	 * Does nothing once a writer has set the handler to null. With a SOAP envelope, endDocument is
	 * left to endSoapEnvelope, which still has elements to close.
	 */
	protected void endRailml()
	{
		if (xmlHandler == null) return;
		try
		{
			xmlHandler.endElement("", "", "railml");
			if (!options.soapEnvelope)
			{
				xmlHandler.endDocument();
			}
		}
		catch (SAXException e)
		{
			xmlHandler = null;
		}
	}
	
	private String formatTime(final int seconds)
	{
		return formatter.formatSecondOfDay(seconds);
	}
	
	private String formatDuration(final int seconds)
	{
		// 1000L makes the product a long, so large second counts do not overflow int: 3,000,000
		// seconds becomes 3,000,000,000 ms, which is beyond Integer.MAX_VALUE.
		return (new ElapsedTime(seconds * 1000L)).toString();
	}
	
	/**
	 * Example: true, false, true gives 101; an empty array gives an empty string.
	 */
	private String bitMaskString(final boolean[] bitMask)
	{
		String ret = "";
		
		for (int i = 0; i < bitMask.length; i++)
		{
			ret += bitMask[i] ? 1 : 0; 
		}
		return ret;
	}
	
	
	/**
	 * Turns the selected trains into TrainRoute entries. For each train of each group from
	 * groupLinkedTrains, the passages where it appears in any connection, arriving or departing,
	 * are gathered in a TreeSet. That keeps them sorted and free of duplicates, and they become
	 * cut points that split the route into consecutive intervals.
	 */
	private void buildTrains()
	{
		this.trainEntries = new HashSet<>();

		final Set<Set<TrenoRiferimento>> groups = groupLinkedTrains();

		final Set<String> simpleNumbers = new HashSet<>();
		
		final Map<Integer,Integer> numeriComposizioni = new HashMap<>();
		
		final Set<Integer> idComposizioni = new HashSet<>();
		for (final Set<TrenoRiferimento> infrastruttura : groups)
		{
			for (final TrenoRiferimento trenoRif : infrastruttura)
			{
				final List<IDatiCambioComposizioneTreno> cambiComposizione = data.getTrains().getFormationChanges(trenoRif, true);

				for (IDatiCambioComposizioneTreno idCambioComposizioneTreno : cambiComposizione)
				{
					idComposizioni.add(idCambioComposizioneTreno.getComposizione().getID());
				}
			}
		}

		System.out.println(simpleNumbers);

		for (final Set<TrenoRiferimento> infrastruttura : groups)
		{
			for (final TrenoRiferimento trenoRif : infrastruttura)
			{
				final TrainRoute route = new TrainRoute(this);
				route.routeKey = trenoRif;
				route.name = data.getTrains().getNumeroTreno(trenoRif);

				final Set<Integer> stops = new TreeSet<>();

				// Aggiunge i passaggi in cui il treno ha una connessione.
				final List<DatiTrenoCorrispondente> corrispondenzeConnessioni = data.getConnections().getConnections(trenoRif);
				for (DatiTrenoCorrispondente corrispondenza : corrispondenzeConnessioni)
				{
					for (TrenoPassaggioCorrispondenza tpc : corrispondenza.idTreniInArrivo)
					{
						if (tpc.getIDTreno().equals(trenoRif))
						{
							stops.add(tpc.getPassaggio());
						}
					}

					for (TrenoPassaggioCorrispondenza tpc : corrispondenza.idTreniInPartenza)
					{
						if (tpc.getIDTreno().equals(trenoRif))
						{
							stops.add(tpc.getPassaggio());
						}
					}
				}

				// Cicla sulla lista di stops e crea i treni.
				int contatore = 1;
				// Cut points {1, 4, 7} on a ten-passage route: 1 is skipped because its interval
				// would start and end at 1. Intervals 1-4 (count 1) and 4-7 (count 2) follow, and
				// after the loop the tail 7-10 (count 3) is added. With no cut points, the tail
				// alone gives 1-10 with count 1.
				int inizioIntervallo = 1;
				for (final int fine : stops)
				{
					if (inizioIntervallo >= fine) continue;

					final StopSequence stopSequence = this.createTrainPart(trenoRif, contatore, inizioIntervallo, fine, numeriComposizioni);
					if (stopSequence != null)
					{
						route.stopSequences.addLast(stopSequence);
					}

					contatore++;
					inizioIntervallo = fine;
				}
				
				final int fine = data.getTrains().getRoute(trenoRif).size();

				final StopSequence stopSequence = this.createTrainPart(trenoRif, contatore, inizioIntervallo, fine, numeriComposizioni);
				if (stopSequence != null)
				{
					route.stopSequences.addLast(stopSequence);
				}

				trainEntries.add(route);
			}
		}

		System.out.println(groups);
	}

	/**
	 * Partitions the selected trains into groups, returned as a set of train sets. Trains with
	 * fewer than two formation changes start out as singletons. Trains with two or more are joined
	 * with the selected trains they meet at intermediate connections.
	 */
	private Set<Set<TrenoRiferimento>> groupLinkedTrains()
	{	   
		// Suddivide i treni per infrastrutture.
		final Set<Set<TrenoRiferimento>> infrastrutture = new HashSet<>();
		final Map<TrenoRiferimento, TrainRoute> treniSenzaComposizioneMultiple = new HashMap<>();
		final Set<TrenoRiferimento> selezionati = new HashSet<>();
		for (final TrenoRiferimento t : options.keys)
		{
			selezionati.add(t);
		}

		// Cerca le infrastrutture.
		for (final TrenoRiferimento trenoRif : options.keys)
		{
			final List<IDatiCambioComposizioneTreno> cambiComposizione = data.getTrains().getFormationChanges(trenoRif, true);

			// A train with fewer than two formation changes is set aside here. It becomes a
			// singleton group at the end, unless another train's connection pulls it into a group
			// first.
			if (cambiComposizione.size() < 2)
			{
				final TrainRoute route = new TrainRoute(this);
				route.routeKey = trenoRif;
				route.name = data.getTrains().getNumeroTreno(trenoRif);

				treniSenzaComposizioneMultiple.put(trenoRif, route);
				continue;
			}

			final LinkedList<DatiPercorsoLocalita> passaggi = data.getTrains().getRoute(trenoRif);

			// Treno con composizioni multiple.
			// Fila di connessioni che unisce tutti e i treni collegati.
			final Set<TrenoRiferimento> trenoOttenuto = new HashSet<>();
			final List<DatiTrenoCorrispondente> connessioniTrenoAttuale = data.getConnections().getConnections(trenoRif);

			// For each formation change after the first passage, a connection of this train at
			// that passage is expected; when none is found, a warning is logged and processing
			// continues.
			for (IDatiCambioComposizioneTreno cambio : cambiComposizione)
			{
				if (cambio.getDaPassaggio() > 1)
				{
					boolean errore = true;
					for (DatiTrenoCorrispondente connessione : connessioniTrenoAttuale)
					{
						for (TrenoPassaggioCorrispondenza tpc : connessione.idTreniInArrivo)
						{
							if (tpc.getIDTreno().equals(trenoRif))
							{
								if (tpc.getPassaggio() == cambio.getDaPassaggio())
								{
									errore = false;
								}
							}
						}

						for (TrenoPassaggioCorrispondenza tpc : connessione.idTreniInPartenza)
						{
							if (tpc.getIDTreno().equals(trenoRif))
							{
								if (tpc.getPassaggio() == cambio.getDaPassaggio())
								{
									errore = false;
								}
							}
						}
					}

					if (errore)
					{
						String msg = MessageFormat.format(messages.getString("RailMLExport.trenoConComposizioneMultiplaSenzaConnections"), 
								data.getTrains().getNumeroTreno(trenoRif));
						this.options.settings.logMessage(msg);
					}
				}
			}

			// Only connections at intermediate passages, after the first and before the last, link
			// trains. trenoOttenuto is declared outside this loop, so it gathers the selected
			// trains of all such connections of this train. It is merged into the first existing
			// group that shares any of them, or added as a new group.
			boolean errore = true;
			for (DatiTrenoCorrispondente connessione : connessioniTrenoAttuale)
			{
				boolean verificaPassaggio = false;
				for (TrenoPassaggioCorrispondenza tpc : connessione.idTreniInArrivo)
				{
					if (tpc.getIDTreno().equals(trenoRif))
					{
						// Passaggio intermedio del treno
						if ((tpc.getPassaggio() > 1) && 
								(tpc.getPassaggio() < passaggi.size()))
						{
							verificaPassaggio = true;
						}
					}
				}

				for (TrenoPassaggioCorrispondenza tpc : connessione.idTreniInPartenza)
				{
					if (tpc.getIDTreno().equals(trenoRif))
					{
						// Passaggio intermedio del treno
						if ((tpc.getPassaggio() > 1) && 
								(tpc.getPassaggio() < passaggi.size()))
						{
							verificaPassaggio = true;
						}
					}
				}

				if (verificaPassaggio)
				{
					errore = false;

					for (TrenoPassaggioCorrispondenza tpc : connessione.idTreniInArrivo)
					{
						if (selezionati.contains(tpc.getIDTreno())) trenoOttenuto.add(tpc.getIDTreno());
					}

					for (TrenoPassaggioCorrispondenza tpc : connessione.idTreniInPartenza)
					{
						if (selezionati.contains(tpc.getIDTreno())) trenoOttenuto.add(tpc.getIDTreno());
					}

					boolean sonoCollegati = false;
					for (Set<TrenoRiferimento> nextTrenoOttenuto : infrastrutture)
					{
						for (TrenoRiferimento trenoRif2 : nextTrenoOttenuto)
						{
							if (trenoOttenuto.contains(trenoRif2))
							{
								sonoCollegati = true;
							}
						}
						if (sonoCollegati)
						{
							// Aggiunge alla lista i treni aggiunti.
							nextTrenoOttenuto.addAll(trenoOttenuto);
							break;
						}
					}

					if (sonoCollegati == false)
					{
						infrastrutture.add(trenoOttenuto);
					}
				}
			}

			// With no intermediate connection a warning is logged, and this train joins a group
			// only if another train's connection includes it.
			if (errore)
			{
				String msg = MessageFormat.format(messages.getString("RailMLExport.trenoConComposizioneMultiplaSenzaConnections"), 
						data.getTrains().getNumeroTreno(trenoRif));
				this.options.settings.logMessage(msg);
			}
		}

		// Elimina i treni collegati da quelli da elaborare singolarmente.
		for (Set<TrenoRiferimento> infrastruttura : infrastrutture)
		{
			// A train that is already in a group is taken off the singleton candidates, so it does
			// not also get a group of its own.
			for (TrenoRiferimento trenoRif : infrastruttura)
			{
				treniSenzaComposizioneMultiple.remove(trenoRif);
			}
		}

		// Treni che non sono in nessuna infrastruttura.
		for (TrenoRiferimento trenoRif : treniSenzaComposizioneMultiple.keySet())
		{
			Set<TrenoRiferimento> trenoOttenuto = new HashSet<>();
			trenoOttenuto.add(trenoRif);
			infrastrutture.add(trenoOttenuto);
		}

		return infrastrutture;
	}
	
	/**
	 * Returns null for an empty or reversed interval; otherwise a StopSequence holding the count
	 * and the passage bounds used later for trimming and for part keys.
	 */
	private StopSequence createTrainPart(TrenoRiferimento trenoRif, int count, int first, int second, Map<Integer,Integer> numeriComposizioni)
	{
		if (first >= second) return null;

		final StopSequence stopSequence = new StopSequence(this);
		stopSequence.count = count;
		stopSequence.first = first;
		stopSequence.second = second;
		return stopSequence;
	}	
	
	// Assegna un identificativo numerico progressivo a ogni chiave di trainPart.
	private int partId(final String chiave)
	{
		// Ids start at 1 and grow with the map size, and entries are never removed, so ids stay
		// unique. A key seen before returns its earlier id, which is how trainPart and
		// trainPartRef agree: the keys tp_5, tp_9, tp_5 give 1, 2, 1.
		Integer trainPartId = this.trainPartIds.get(chiave);
		if (trainPartId == null)
		{
			trainPartId = this.trainPartIds.size() + 1;
			this.trainPartIds.put(chiave, trainPartId);
		}
		return trainPartId;
	}

}
