/*
 * Writes a railML 2.4 document for the selected trains of a timetable scenario by streaming SAX
 * events through an identity transformer into a UTF-8 file. The static export entry builds the
 * exporter, then writeRoot emits metadata, infrastructure, rollingstock and timetable in that
 * order, each section handing off to per-element writers. Elements point at each other through
 * prefixed ids (dl_, cp_, vRef_, tr_, tp_, cat_, bm_, opts_, tt_), so a writer and every place
 * that refers to its output must use the same prefix. Vehicles and formations come from a parsed
 * rollingstock file when one is configured, and otherwise from the scenario's own formation data.
 */
package com.cymelia.railml;

import com.cymelia.format.TimeFormatter;
import com.cymelia.periodicita.PeriodicityCode;
import com.cymelia.periodicita.Service;
import com.cymelia.periodicita.SpecialPeriodicity;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.bitmask.PeriodicityCalculator;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.main.TrenoMain;
import com.cymelia.rollingstock.Engine;
import com.cymelia.rollingstock.FreightWagon;
import com.cymelia.rollingstock.PassengerWagon;
import com.cymelia.rollingstock.PowerSupply;
import com.cymelia.rollingstock.RollingstockParser;
import com.cymelia.rollingstock.TractivePoint;
import com.cymelia.rollingstock.Trainset;
import com.cymelia.rollingstock.UicBrakes;
import com.cymelia.rollingstock.VehiclePlacement;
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
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.bind.DatatypeConverter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * One exporter serves one export run. It owns the output writer and the SAX handler, and every
 * write method adds to the same open element stack, so the methods must be called in the nesting
 * order that writeRoot follows.
 */
public class RailmlExporter3 {
	/**
	 * Output stream opened on options.outputFile. export closes it after the document ends, which
	 * also flushes everything the transformer has written.
	 */
	private PrintWriter writer;
	/**
	 * Receives every SAX event. A write method sets it to null when the handler throws a
	 * SAXException; writeEnd then skips closing the root element.
	 */
	private TransformerHandler handler;
	private InterfacciaOrario scenario;
	private TimeWindow options;
	/**
	 * Parsed rollingstock file, or null when the options name none. Whether it is set decides the
	 * source for vehicles, formations, formationTT and brakeUsage: the parsed data when set, the
	 * scenario data when null.
	 */
	private RollingstockParser rollingStock;
	/**
	 * Localized texts. The constructor requires their VersioneProgramma entry to equal the running
	 * program version.
	 */
	private ResourceBundle bundle;
	private SimpleDateFormat dateFormat;
	private TimeFormatter timeFormat;
	/**
	 * Formats numbers with at most two decimals and no trailing zeros. Locale.ROOT keeps the
	 * decimal separator a dot whatever the default locale: 12.5 gives "12.5" and 3.0 gives "3".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
	/**
	 * Operator descriptions keyed by operator id, used for the operator attribute of each
	 * trainPart.
	 */
	private final ElencoDescrizioni operatorMap;
	/**
	 * Collections by id. Used for collection train groups, for the treno:collection extension, and
	 * to skip families whose collection is inactive.
	 */
	private final Map<Integer, DatiCollezione> collections;
	/**
	 * Lines by id, used by sectionName to prefer a line's name for a section.
	 */
	private final Map<Integer, DatiLinea> lines;
	
	/**
	 * Sets up all state before any output: it checks the text bundle, parses the optional
	 * rollingstock file, opens the output file (which creates or truncates it), caches lookup maps
	 * and configures an indenting identity transformer. It throws if the output file cannot be
	 * opened or the transformer cannot be created.
	 */
	private RailmlExporter3(final InterfacciaOrario scenario, final TimeWindow timeWindow) throws FileNotFoundException, UnsupportedEncodingException, TransformerConfigurationException {
		this.scenario = scenario;
		this.options = timeWindow;
		
		// controllo che la versione dei testi sia la stessa del programma
		try {
			// A missing bundle or a version mismatch ends the whole JVM through System.exit(0),
			// not just this export.
			bundle = ResourceBundle.getBundle("com.cymelia.railml.testi", TrenoMain.lingua);
			if(!bundle.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
				System.exit(0);
		}
		catch(final MissingResourceException ex) {
			System.exit(0);
		}
		
		// The file is parsed only when the options name one; otherwise rollingStock stays null and
		// the scenario's formations are exported instead.
		if(timeWindow.rollingstockFile != null) {
			rollingStock = new RollingstockParser();
			rollingStock.parse2(timeWindow.rollingstockFile);
		}
		
		// crea SimpleDateFormat
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		// crea il formattatore di tempo
		this.timeFormat = new TimeFormatter("HH:mm:ss");
		
		// apre il file di output
		this.writer = new PrintWriter(timeWindow.outputFile, "UTF-8");
				
		// carica le mappe necessarie
		this.operatorMap = scenario.getDatiTipi().getGestori();
		this.collections = scenario.getCollezioni().getMapCollezioni();
		this.lines = scenario.getInfrastructure().getMappaLinee();
		
		// prepara l'output XML
		final StreamResult result = new StreamResult(this.writer);
		final SAXTransformerFactory factory = (SAXTransformerFactory)SAXTransformerFactory.newInstance();
     
		// With no stylesheet, newTransformerHandler gives an identity transform, so the SAX events
		// are serialized as they are to the stream result.
		this.handler = factory.newTransformerHandler();
		final Transformer transformer = this.handler.getTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");//设置Transformer对象的解析属性为 utf-8
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");// 不可省略 XML 声明
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");// 对输出的XML进行缩进
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");// 设置缩进量
		// The result must be set before export calls startDocument.
		this.handler.setResult(result);// 设置输出目标
	}

	/**
	 * Runs a complete export and reports success as a boolean instead of throwing. Any exception
	 * is printed and the writer closed before returning false. On success the writer is closed
	 * too, and that close is what completes the file content.
	 */
	static boolean export(final InterfacciaOrario scenario, final TimeWindow options) {
		RailmlExporter3 exporter = null;
		try {
			
			exporter = new RailmlExporter3(scenario, options);
			// startDocument must come first so the transformer writes the XML declaration ahead of
			// the root element.
			exporter.handler.startDocument();
			exporter.writeRoot();
			exporter.writer.close();
			return true;
		}
		catch(final Exception ex) {
			ex.printStackTrace();
			try {
				exporter.writer.close();
			}
			catch(final Exception ex2) {
				ex2.printStackTrace();
			}
			return false;
		}
	}
	
	/**
	 * Opens the railml root with its namespace declarations, writes the four sections in schema
	 * order and leaves closing the root to writeEnd. The declarations are passed as ordinary
	 * attributes because the handler is driven with empty namespace URIs.
	 */
	protected void writeRoot() {
		try {
			
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			attr.addAttribute("", "", "version", "CDATA", "2.4");
			attr.addAttribute("", "", "xmlns", "CDATA", "https://www.railml.org/schemas/2018");
			// The treno prefix is declared only when trenoExtensions is set. Every treno:
			// attribute elsewhere is guarded by the same flag, so the prefix never appears without
			// its declaration.
			if(options.trenoExtensions)
				attr.addAttribute("", "", "xmlns:treno", "CDATA", "http://www.railtools.example");
			attr.addAttribute("", "", "xmlns:dc", "CDATA", "http://purl.org/dc/elements/1.1/");
			attr.addAttribute("", "", "xmlns:xsi", "CDATA", "http://www.w3.org/2001/XMLSchema-instance");
			// With extensions, schemaLocation pairs each namespace with its schema: railML first,
			// then the treno extension schema.
			if(options.trenoExtensions)
				attr.addAttribute("", "", "xsi:schemaLocation", "CDATA", "https://www.railml.org/schemas/2018 https://www.railml.org/schemas/2018/railML-2.4/schema/railML.xsd http://www.railtools.example http://www.railtools.example/extensions24.xsd");
			else
				attr.addAttribute("", "", "xsi:schemaLocation", "CDATA", "https://www.railml.org/schemas/2018 https://www.railml.org/schemas/2018/railML-2.4/schema/railML.xsd");
			
			this.handler.startElement("", "", "railml", attr);
			
			writeMetadata();
			
			writeInfrastructure();
			
			writeRollingstock();
			
			writeTimetable();
			
			writeEnd();
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Tracks are optional. Operation control points are always written, because trackBegin and
	 * trackEnd nodes and every ocpTT refer to them by their dl_ ids.
	 */
	protected void writeInfrastructure() {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();			
			attr.addAttribute("", "", "id", "CDATA", "infrastructure01");
			this.handler.startElement("", "", "infrastructure", attr);
			if(options.exportTracks)
				writeTracks();
			writeOperationControlPoints();
			this.handler.endElement("", "", "infrastructure");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Writes one track for each distinct arc that any selected train crosses, found by walking
	 * each train's path and taking the arc data of its points.
	 */
	protected void writeTracks() {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			this.handler.startElement("", "", "tracks", attr);

			// arcs being used by the selected trains
			final Map<Integer, DatiArco> arcs = new HashMap<>();
			for(final TrenoRiferimento train : options.trains) {
				for(final DatiPercorsoLocalita spoint : scenario.getTrains().getPercorsoLocalita(train)) {
					final DatiPercorsoArco apoint = spoint.datiPercorsoArco;
					// A path point without arc data adds no track.
					if(apoint != null) {
						final DatiArco arc = scenario.getInfrastructure().getArchi().get(apoint.idArco);
						if(!arcs.containsKey(arc.idArco))
							arcs.put(arc.idArco, arc);
					}
				}
			}
			
			// write tracks individually
			for(final DatiArco arc : arcs.values())
				writeTrack(arc);

			this.handler.endElement("", "", "tracks");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Models an arc as a track running from position 0 to the arc's length. The begin node sits on
	 * idLocalitaProvenienza and the end node on idLocalitaDestinazione, both referencing ocp ids.
	 * Begin and end ids share rmltb plus the arc id and differ only by a b or e suffix: arc 42
	 * gives rmltb42b and rmltb42e.
	 */
	protected void writeTrack(final DatiArco arc) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();			
			attr.addAttribute("", "", "id", "CDATA", "rmlta" + arc.idArco);
			attr.addAttribute("", "", "name", "CDATA", trackName(arc));
			this.handler.startElement("", "", "track", attr);
			attr.clear();
			this.handler.startElement("", "", "trackTopology", attr);
			
			attr.clear();
			attr.addAttribute("", "", "id", "CDATA", "rmltb" + arc.idArco + "b");
			attr.addAttribute("", "", "pos", "CDATA", "0");
			this.handler.startElement("", "", "trackBegin", attr);
			attr.clear();
			attr.addAttribute("", "", "ocpRef", "CDATA", "dl_" + arc.idLocalitaProvenienza);
			this.handler.startElement("", "", "macroscopicNode", attr);
			this.handler.endElement("", "", "macroscopicNode");
			this.handler.endElement("", "", "trackBegin");
			
			attr.clear();			
			attr.addAttribute("", "", "id", "CDATA", "rmltb" + arc.idArco + "e");
			attr.addAttribute("", "", "pos", "CDATA", Integer.toString(arc.lunghezza));
			this.handler.startElement("", "", "trackEnd", attr);
			attr.clear();
			attr.addAttribute("", "", "ocpRef", "CDATA", "dl_" + arc.idLocalitaDestinazione);
			this.handler.startElement("", "", "macroscopicNode", attr);
			this.handler.endElement("", "", "macroscopicNode");
			this.handler.endElement("", "", "trackEnd");
			
			this.handler.endElement("", "", "trackTopology");
			this.handler.endElement("", "", "track");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Writes an ocp for each distinct locality on any selected train's path, so every dl_
	 * reference from tracks and ocpTT has a target. The order follows HashMap iteration.
	 */
	protected void writeOperationControlPoints() {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			this.handler.startElement("", "", "operationControlPoints", attr);
			
			final Map<Integer, DatiLocalita> points = new HashMap<>();
			for(final TrenoRiferimento train : options.trains) {
				for(final DatiPercorsoLocalita spoint : scenario.getTrains().getPercorsoLocalita(train)) {
					final DatiLocalita point = scenario.getInfrastructure().getLocalita().get(spoint.idLocalita);
					if(!points.containsKey(point.idLocalita))
						points.put(point.idLocalita, point);
				}
			}
			
			for(final DatiLocalita point : points.values())
				writeOperationControlPoint(point);
			
			this.handler.endElement("", "", "operationControlPoints");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Fills code, name and description from three configurable code types. Code and description
	 * are optional and quietly left out when missing. A missing primary name is reported to the
	 * dialog, and the name attribute is then omitted.
	 */
	protected void writeOperationControlPoint(final DatiLocalita point) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			attr.addAttribute("", "", "id", "CDATA", "dl_" + point.idLocalita);
			
			if(options.nameCodeType != null) {
				final String desc = point.getDescrizione(options.nameCodeType);
				if(desc != null)
					attr.addAttribute("", "", "code", "CDATA", desc);
			}
			
			final String name = point.getDescrizione(options.codeType);
			if(name == null) {
				final String message = bundle.getString("RailMLExport.warningLocalitaConNomeVuoto");
				// The warning identifies the locality as # plus its id, since there is no name to
				// show.
				options.dialog.logMessage(MessageFormat.format(message, "#" + point.idLocalita));
			}
			else
				attr.addAttribute("", "", "name", "CDATA", name);
		
			if(options.descriptionCodeType != null) {
				final String desc = point.getDescrizione(options.descriptionCodeType);
				if(desc != null)
					attr.addAttribute("", "", "description", "CDATA", desc);
			}
		
			this.handler.startElement("", "", "ocp", attr);
		
			if(options.includeDesignators)
				writeDesignators(point);
		
			this.handler.endElement("", "", "ocp");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Emits one designator for each code type that has a register, pairing that register with the
	 * locality's description under the same type.
	 */
	private void writeDesignators(final DatiLocalita point) throws SAXException {
		final AttributesImpl attr = new AttributesImpl();
		for(final IDatiTipoCodice type : scenario.getDatiTipi().getTipiCodice()) {
			final String register = type.getRegister();
			if(register != null) {
				attr.clear();
				attr.addAttribute("", "", "register", "CDATA", register);
				attr.addAttribute("", "", "entry", "CDATA", point.getDescrizione(type));
				this.handler.startElement("", "", "designator", attr);
				this.handler.endElement("", "", "designator");
			}
		}
	}
	
	/**
	 * Writes Dublin Core metadata: the export time, three dc:source lines (application, database,
	 * and scenario with its last change) and the scenario file name as creator.
	 */
	protected void writeMetadata() {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			attr.addAttribute("", "", "xmlns:dc", "CDATA", "http://purl.org/dc/elements/1.1/");
			this.handler.startElement("", "", "metadata", attr);
			
			this.handler.startElement("", "", "dc:date", new AttributesImpl());
			// printDateTime renders the current time in xsd:dateTime form.
			final String xmlDate = DatatypeConverter.printDateTime(Calendar.getInstance());
			this.handler.characters(xmlDate.toCharArray(), 0, xmlDate.length());
			this.handler.endElement("", "", "dc:date");
			
			this.handler.startElement("", "", "dc:source", new AttributesImpl());
			final String treno = TrenoMain.trenoNaming.getApplicationName() + " " + TrenoMain.versioneEstesaProgramma;
			this.handler.characters(treno.toCharArray(), 0, treno.length());
			this.handler.endElement("", "", "dc:source");

			this.handler.startElement("", "", "dc:source", new AttributesImpl());
			final String dbname = "Database name \"" + TrenoMain.defaultData.getName() + "\"";
			this.handler.characters(dbname.toCharArray(), 0, dbname.length());
			this.handler.endElement("", "", "dc:source");

			this.handler.startElement("", "", "dc:source", new AttributesImpl());
			// The last change date and user are the ones recorded for the current user id.
			final int id = scenario.getCurrentUserId();
			final String change_date = scenario.getChangeLog().getDataModifica(id).toString();
			final String scendesc = "Scenario name \"" + scenario.getScenario().descrizione + "\", last changed " + change_date + " by " + scenario.getChangeLog().getUtenteModifica(id);
			this.handler.characters(scendesc.toCharArray(), 0, scendesc.length());
			this.handler.endElement("", "", "dc:source");

			this.handler.startElement("", "", "dc:creator", new AttributesImpl());
			final String cname = scenario.getFileName();
			this.handler.characters(cname.toCharArray(), 0, cname.length());
			this.handler.endElement("", "", "dc:creator");

			this.handler.endElement("", "", "metadata");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Picks the source for vehicles and formations: the parsed rollingstock file when present,
	 * otherwise the scenario's formation parts and the first formation of each selected train. The
	 * formation ids differ between the two paths, so writeFormationTT follows the same choice when
	 * it builds formationRef.
	 */
	protected void writeRollingstock() {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			attr.addAttribute("", "", "id", "CDATA", "rs_1");
			this.handler.startElement("", "", "rollingstock", attr);
			if(rollingStock != null) {
				writeVehicles();
				writeFormations();
			}
			else {
				writeFormationVehicles();
				writeFormationsFromTrains();
			}
			this.handler.endElement("", "", "rollingstock");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Writes all parsed engines, then passenger wagons, then freight wagons, including those no
	 * selected train uses.
	 */
	protected void writeVehicles() {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			this.handler.startElement("", "", "vehicles", attr);
			
			for(final Engine vehicle : rollingStock.engines.values())
				writeEngineVehicle(vehicle);
			
			for(final PassengerWagon vehicle : rollingStock.passengerWagons.values())
				writeCoachVehicle(vehicle);
			
			for(final FreightWagon vehicle : rollingStock.freightWagons.values())
				writeFreightVehicle(vehicle);
			
			this.handler.endElement("", "", "vehicles");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Writes an engine with its weights and one propulsion per power supply. Each propulsion holds
	 * a tractive effort table of speed in km/h against effort in N.
	 */
	protected void writeEngineVehicle(final Engine vehicle) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			
			attr.addAttribute("", "", "id", "CDATA", vehicle.getIdentifier());
			attr.addAttribute("", "", "name", "CDATA", vehicle.name);
			attr.addAttribute("", "", "code", "CDATA", vehicle.getName());
			attr.addAttribute("", "", "vehicleCategory", "CDATA", "motorVehicles");
			attr.addAttribute("", "", "length", "CDATA", decimalFormat.format(vehicle.length));
			attr.addAttribute("", "", "bruttoWeight", "CDATA", decimalFormat.format(vehicle.grossWeight));
			attr.addAttribute("", "", "tareWeight", "CDATA", decimalFormat.format(vehicle.tareWeight));
			attr.addAttribute("", "", "tareAdhesionWeight", "CDATA", decimalFormat.format(vehicle.adhesiveWeight));
			
			this.handler.startElement("", "", "vehicle", attr);

				attr.clear();
				this.handler.startElement("", "", "engine", attr);

				// count2 numbers the supplies from 1 so propulsion ids are unique within the
				// vehicle: the second supply of vehicle 7 gets engineProp_7_2.
				int count2 = 1;
				for(final PowerSupply power : vehicle.powerSupplies) {
					final AttributesImpl attr2 = new AttributesImpl();
					attr2.addAttribute("", "", "id", "CDATA", "engineProp_" + vehicle.number + "_" + count2);
					attr2.addAttribute("", "", "name", "CDATA", power.name);
					attr2.addAttribute("", "", "power", "CDATA", Integer.toString(power.getMaxSpeed()));
					// powerType reuses the supply name in lower case.
					attr2.addAttribute("", "", "powerType", "CDATA", power.name.toLowerCase());

					this.handler.startElement("", "", "propulsion", attr2);
						// attr2 is cleared for tractiveEffort, which takes no attributes, and then
						// refilled with the axis descriptions for valueTable.
						attr2.clear();
						this.handler.startElement("", "", "tractiveEffort", attr2);
							attr2.addAttribute("", "", "xValueName", "CDATA", "speed");
							attr2.addAttribute("", "", "xValueUnit", "CDATA", "km/h");
							attr2.addAttribute("", "", "yValueName", "CDATA", "Tractive effort");
							attr2.addAttribute("", "", "yValueUnit", "CDATA", "N");
							this.handler.startElement("", "", "valueTable", attr2);

								// Each tractive point becomes a valueLine keyed by its speed, with
								// a single values child that carries the effort.
								for(final TractivePoint point : power.tractivePoints) {
									attr2.clear();
									attr2.addAttribute("", "", "xValue", "CDATA", decimalFormat.format(point.speed));
									this.handler.startElement("", "", "valueLine", attr2);
										attr2.clear();
										attr2.addAttribute("", "", "yValue", "CDATA", decimalFormat.format(point.tractiveEffort));
										this.handler.startElement("", "", "values", attr2);
										this.handler.endElement("", "", "values");
									this.handler.endElement("", "", "valueLine");
								}

							this.handler.endElement("", "", "valueTable");
						this.handler.endElement("", "", "tractiveEffort");
					this.handler.endElement("", "", "propulsion");
					count2++;
				}
				
				this.handler.endElement("", "", "engine");
				attr.clear();
			
			this.handler.endElement("", "", "vehicle");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Writes a passenger wagon as an empty vehicle element of category coach, with its length and
	 * weights.
	 */
	protected void writeCoachVehicle(final PassengerWagon vehicle) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.addAttribute("", "", "id", "CDATA", vehicle.getIdentifier());
			attr.addAttribute("", "", "name", "CDATA", vehicle.name);
			attr.addAttribute("", "", "code", "CDATA", vehicle.getName());
			attr.addAttribute("", "", "vehicleCategory", "CDATA", "coach");
			attr.addAttribute("", "", "length", "CDATA", decimalFormat.format(vehicle.length));
			attr.addAttribute("", "", "bruttoWeight", "CDATA", decimalFormat.format(vehicle.grossWeight));
			attr.addAttribute("", "", "tareWeight", "CDATA", decimalFormat.format(vehicle.tareWeight));
			
			this.handler.startElement("", "", "vehicle", attr);	
				attr.clear();
			this.handler.endElement("", "", "vehicle");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Same as the coach writer, but with category freightWagon.
	 */
	protected void writeFreightVehicle(final FreightWagon vehicle) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.addAttribute("", "", "id", "CDATA", vehicle.getIdentifier());
			attr.addAttribute("", "", "name", "CDATA", vehicle.name);
			attr.addAttribute("", "", "code", "CDATA", vehicle.getName());
			attr.addAttribute("", "", "vehicleCategory", "CDATA", "freightWagon");
			attr.addAttribute("", "", "length", "CDATA", decimalFormat.format(vehicle.length));
			attr.addAttribute("", "", "bruttoWeight", "CDATA", decimalFormat.format(vehicle.grossWeight));
			attr.addAttribute("", "", "tareWeight", "CDATA", decimalFormat.format(vehicle.tareWeight));
			
			this.handler.startElement("", "", "vehicle", attr);	
				attr.clear();
			this.handler.endElement("", "", "vehicle");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Writes every parsed trainset as a formation, whether or not a selected train uses it.
	 */
	protected void writeFormations() {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			this.handler.startElement("", "", "formations", attr);
			
			for(final Trainset formation : rollingStock.trainsets.values())
				writeFormation(formation);
			
			this.handler.endElement("", "", "formations");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Writes one parsed trainset with its totals, a trainOrder of its loadable vehicles and its
	 * train brakes. The id, cp_ plus the trainset number, is the one
	 * addFormationAttributesFromRollingstock refers to.
	 */
	protected void writeFormation(final Trainset formation) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.addAttribute("", "", "id", "CDATA", "cp_" + formation.number);
			attr.addAttribute("", "", "name", "CDATA", formation.name);
			// The code comes from the scenario formation whose UUID matches the trainset, under
			// nameCodeType. If nameCodeType is unset, no formation matches, or that formation has
			// no such description, the trainset name is used instead. If several formations match,
			// the last one wins, because the loop does not stop early.
			if(options.nameCodeType != null) {
				IDatiComposizione dbFormation = null;
				for(final IDatiComposizione f : scenario.getDatiTipi().getComposizioni().getAll())
					if(f.getUUID().equals(formation.uuid))
						dbFormation = f;
				
				if(dbFormation != null) {
					final String desc = dbFormation.getDescrizione(options.nameCodeType);
					if(desc != null)
						attr.addAttribute("", "", "code", "CDATA", desc);     // SECONDARY
					else
						attr.addAttribute("", "", "code", "CDATA", formation.name);
				}
				else
					attr.addAttribute("", "", "code", "CDATA", formation.name);
			}
			else
				attr.addAttribute("", "", "code", "CDATA", formation.name);
			attr.addAttribute("", "", "bruttoWeight", "Decimal", decimalFormat.format(formation.getTotalGrossWeight()));
			attr.addAttribute("", "", "tareWeight", "Decimal", decimalFormat.format(formation.getTotalTareWeight()));
			attr.addAttribute("", "", "nettoWeight", "Decimal", decimalFormat.format(formation.getTotalPayload()));
			attr.addAttribute("", "", "speed", "Decimal", decimalFormat.format(formation.maximumSpeed));
			attr.addAttribute("", "", "length", "Decimal", decimalFormat.format(formation.getTotalLength()));
			this.handler.startElement("", "", "formation", attr);
				attr.clear();

				// the order is written only if at least one vehicle is loadable
				boolean prohibitOrder = true;
				// trainOrder is emitted only when at least one part is loadable, because only
				// loadable parts are listed in it.
				for(final VehiclePlacement part : formation.parts) {
					if(part.vehicle.isLoadable())
						prohibitOrder = false;
				}

				if(prohibitOrder == false) {
					this.handler.startElement("", "", "trainOrder", attr);

						// orderNumber counts only the listed parts. Take a locomotive, wagon A x3
						// and wagon B x2 where only the wagons are loadable: A gets order 1 with
						// vehicleCount 3 and B gets order 2 with vehicleCount 2.
						int j = 1;
						for(final VehiclePlacement part : formation.parts) {
							if(part.vehicle.isLoadable()) {
								attr.clear();
								attr.addAttribute("", "", "orderNumber", "CDATA", Integer.toString(j));
								attr.addAttribute("", "", "vehicleRef", "CDATA", part.vehicle.getIdentifier());
								attr.addAttribute("", "", "vehicleCount", "Decimal", Integer.toString(part.count));
								this.handler.startElement("", "", "vehicleRef", attr);
								this.handler.endElement("", "", "vehicleRef");
								j++;
							}
						}

					this.handler.endElement("", "", "trainOrder");
				}

				attr.clear();
				attr.addAttribute("", "", "brakeType", "CDATA", "compressedAir");
				// trainBrakes is always written. The emergency brake mass is added only for UIC
				// brakes, as brake weight percentage times total gross weight over 100: 80 percent
				// of 500 gives 400.
				if(formation.brakes instanceof UicBrakes) {
					final UicBrakes brakes = (UicBrakes)(formation.brakes);
					final double emergencyBrakeMass = brakes.brakeWeightPercentage * formation.getTotalGrossWeight() / 100.0;
					attr.addAttribute("", "", "emergencyBrakeMass", "Decimal", decimalFormat.format(emergencyBrakeMass));
				}
				this.handler.startElement("", "", "trainBrakes", attr);
				this.handler.endElement("", "", "trainBrakes");

			this.handler.endElement("", "", "formation");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Without a rollingstock file, every formation part defined in the scenario becomes a vehicle
	 * with id vRef_ plus its id. writeFormationFromTrain refers to these ids in its trainOrder.
	 */
	protected void writeFormationVehicles() {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			this.handler.startElement("", "", "vehicles", attr);
			
			final Collection<IDatiParteComposizione> gestioneVehicles = scenario.getDatiTipi().getPartiComposizione().getAll();
			for(final IDatiParteComposizione gestioneVehicle : gestioneVehicles)
				writeFormationVehicle(gestioneVehicle);
			
			this.handler.endElement("", "", "vehicles");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Builds the vehicle's name, code, description and category from the scenario part. Code and
	 * description are added only when their code type is set and the part has a description for
	 * it. A missing category is written as other:unknown.
	 */
	protected void writeFormationVehicle(final IDatiParteComposizione gestioneVehicle) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			
			// Add vehicle type_id
			attr.addAttribute("", "", "id", "CDATA", "vRef_" + gestioneVehicle.getID());
			
			// Add vehicle PRIMARY name
			attr.addAttribute("", "", "name", "CDATA", gestioneVehicle.getDescrizione(options.codeType)); // PRIMARY
			
			// Add vehicle SECONDARY name: "code" attribute
			if(options.nameCodeType != null)
				if(gestioneVehicle.getDescrizione(options.nameCodeType) != null)
					attr.addAttribute("", "", "code", "CDATA", gestioneVehicle.getDescrizione(options.nameCodeType));
			
			// Add OPTIONAL LONG DESCRIPTION
			if(options.descriptionCodeType != null)
				if(gestioneVehicle.getDescrizione(options.descriptionCodeType) != null)
					attr.addAttribute("", "", "description", "CDATA", gestioneVehicle.getDescrizione(options.descriptionCodeType)); // OPTIONALE
			
			// Add vehicle category
			if(gestioneVehicle.getVehicleCategory() != null)
				attr.addAttribute("", "", "vehicleCategory", "CDATA", gestioneVehicle.getVehicleCategory().toString());
			else
				attr.addAttribute("", "", "vehicleCategory", "CDATA", "other:unknown");
			
			this.handler.startElement("", "", "vehicle", attr);
				attr.clear();
			this.handler.endElement("", "", "vehicle");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Writes the first formation from each selected train's formation changes, once per formation.
	 * Later changes within a train are not exported.
	 */
	protected void writeFormationsFromTrains() {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			this.handler.startElement("", "", "formations", attr);
			
			// Remembers the formations already written, so trains sharing a formation produce a
			// single formation element. Whether two formations count as the same follows their
			// equals and hashCode.
			final Set<IDatiComposizione> alreadyWritten = new HashSet<>();
			for(final TrenoRiferimento train : options.trains) {
				final List<IDatiCambioComposizioneTreno> fcs = scenario.getTrains().getCambiComposizione(train, true);
				if(fcs != null) {
					if(fcs.size() > 0) {
						final IDatiCambioComposizioneTreno formation = fcs.get(0);
						if(alreadyWritten.contains(formation.getComposizione()) == false) {
							writeFormationFromTrain(formation);
							alreadyWritten.add(formation.getComposizione());
						}
					}
				}
			}
			
			this.handler.endElement("", "", "formations");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Writes a scenario formation with its optional weights, speed and length, its parts in order
	 * and, when the needed data exists, its train brakes.
	 */
	protected void writeFormationFromTrain(final IDatiCambioComposizioneTreno fc) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			final IDatiComposizione formation = fc.getComposizione();
			attr.addAttribute("", "", "id", "CDATA", "cp_" + formation.getID());
			
			if(options.nameCodeType != null) {
				final String tipo = formation.getDescrizione(options.nameCodeType);
				if(tipo != null)
					attr.addAttribute("", "", "code", "CDATA", tipo);       // SECONDARY
			}
			
			// A formation with no primary name is named # plus its id, and the substitution is
			// logged: formation 12 becomes #12.
			String nomeComposizione = formation.getDescrizione(options.codeType);
			if(nomeComposizione == null) {
				nomeComposizione = "#" + formation.getID();
				options.dialog.logMessage(MessageFormat.format(bundle.getString("RailMLExport.composizioneSenzaDescrizione"), nomeComposizione));
			}
			attr.addAttribute("", "", "name", "CDATA", nomeComposizione); // PRIMARY; name

			if(options.descriptionCodeType != null) {
				final String tipo = formation.getDescrizione(options.descriptionCodeType);
				if(tipo != null)
					attr.addAttribute("", "", "description", "CDATA", tipo);       // OPTIONAL
			}
			
			if(formation.getPesoLordo() != null)
				attr.addAttribute("", "", "bruttoWeight", "Decimal", Integer.toString(formation.getPesoLordo()));
			if(formation.getTara() != null)
				attr.addAttribute("", "", "tareWeight", "Decimal", Integer.toString(formation.getTara()));
			// nettoWeight is derived only when both gross and tare are known: gross 500 and tare
			// 300 give 200.
			if(formation.getPesoLordo() != null && formation.getTara() != null)
				attr.addAttribute("", "", "nettoWeight", "Decimal", Integer.toString(formation.getPesoLordo() - formation.getTara()));
			if(formation.getVelocitaMassima() != null)
				attr.addAttribute("", "", "speed", "Decimal", formation.getVelocitaMassima().toString());
			if(formation.getLunghezza() != null)
				attr.addAttribute("", "", "length", "Decimal", formation.getLunghezza().toString());
			this.handler.startElement("", "", "formation", attr);
				attr.clear();
				// Each part gets its own vehicleRef with vehicleCount 1, and orderNumber counts
				// from 1 in part order. An empty part list leaves out trainOrder.
				if(formation.getPartiComposizione().isEmpty() == false) {
					this.handler.startElement("", "", "trainOrder", attr);
					
						int j = 1;
						for(final IDatiParteComposizione vehicle : formation.getPartiComposizione()) { 
							attr.clear();
							attr.addAttribute("", "", "orderNumber", "CDATA", Integer.toString(j));
							attr.addAttribute("", "", "vehicleRef", "CDATA", "vRef_" + vehicle.getID());
							attr.addAttribute("", "", "vehicleCount", "Decimal", "1");
							this.handler.startElement("", "", "vehicleRef", attr);
							this.handler.endElement("", "", "vehicleRef");
							j++;
						}
					
					this.handler.endElement("", "", "trainOrder");
				}
				
				// Brakes need both the braked weight percentage and the gross weight, because the
				// mass is the percentage times the gross weight over 100: 75 and 400 give 300.
				if(formation.getPesoFrenatoPercentuale() != null && formation.getPesoLordo() != null) {
					attr.clear();
					attr.addAttribute("", "", "brakeType", "CDATA", "compressedAir");
					final double emergencyBrakeMass = formation.getPesoFrenatoPercentuale() * formation.getPesoLordo() / 100.0;
					attr.addAttribute("", "", "emergencyBrakeMass", "Decimal", decimalFormat.format(emergencyBrakeMass));
					this.handler.startElement("", "", "trainBrakes", attr);
					this.handler.endElement("", "", "trainBrakes");
				}
			this.handler.endElement("", "", "formation");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	protected void writeTimetablePeriods() {
		try {
			AttributesImpl attr = new AttributesImpl();
			attr.clear();
			this.handler.startElement("", "", "timetablePeriods", attr);
			writeTimetablePeriod();
			this.handler.endElement("", "", "timetablePeriods");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * The period spans the base scenario's start and end dates. Its id, tt_ plus the scenario id,
	 * is the target of the references from trainPart and operatingPeriod elements.
	 */
	protected void writeTimetablePeriod() {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			attr.addAttribute("", "", "id", "CDATA", "tt_" + Integer.toString(options.trenoBase.scenario.idScenario));
			attr.addAttribute("", "", "name", "CDATA", options.trenoBase.scenario.descrizione);
			if(options.trenoBase.scenario.commento != null)
				attr.addAttribute("", "", "description", "CDATA", options.trenoBase.scenario.commento);
			final String inizio = dateFormat.format(options.trenoBase.scenario.dataInizio);
			attr.addAttribute("", "", "startDate", "CDATA", inizio); // YYYY-MM-DD
			final String fine = dateFormat.format(options.trenoBase.scenario.dataFine);
			attr.addAttribute("", "", "endDate", "CDATA", fine); // YYYY-MM-DD
			
			this.handler.startElement("", "", "timetablePeriod", attr);
			writeHolidays();
			this.handler.endElement("", "", "timetablePeriod");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Each national holiday's date is found by passing its data value to DateUtils2.addDays as an
	 * offset from the scenario start. The holidays element is skipped when there are none.
	 */
	protected void writeHolidays() {
		try {
			final AttributesImpl attr = new AttributesImpl();
			final Collection<DatiFestivitaNazionali> fest = scenario.getFestivita().getHolidays();
			if(fest.size() > 0) {
				attr.clear();
				this.handler.startElement("", "", "holidays", attr);

				for(final DatiFestivitaNazionali f : fest) {
					attr.clear();
					attr.addAttribute("", "", "description", "CDATA", f.descrizione);
					final Date d = DateUtils2.addDays(options.trenoBase.scenario.dataInizio, f.data);
					final String date = dateFormat.format(d);
					attr.addAttribute("", "", "holidayDate", "CDATA", date);

					this.handler.startElement("", "", "holiday", attr);
						this.handler.endElement("", "", "holiday");
				}

				this.handler.endElement("", "", "holidays");
			}
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Timetable periods and operating periods are written only when exportTimetables is set. The
	 * writers of timetablePeriodRef and operatingPeriodRef check the same flag, so no reference is
	 * left without a target. Categories, train parts, trains and groups then follow in that order.
	 */
	protected void writeTimetable() {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			attr.addAttribute("", "", "id", "CDATA", "timetable01");
			this.handler.startElement("", "", "timetable", attr);
			
			if(options.exportTimetables) {
				writeTimetablePeriods();
				writeOperatingPeriods();
			}
			
			writeCategories();
			writeTrainParts();
			writeTrains();
			writeTrainGroups();
			
			this.handler.endElement("", "", "timetable");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * The whole trainGroups element, collection groups included, is written only when at least one
	 * selected non-single train belongs to a family id the scenario knows.
	 */
	protected void writeTrainGroups() {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			boolean found = false;
			for(final Integer id : scenario.getFamiglie().getIds()) {
				for(final TrenoRiferimento train : options.trains)
					if(train.isTrenoSingolo() == false)
						if(id.equals(train.getIDFamiglia()))
							found = true;
			}
			
			if(found == false)
				return;

			this.handler.startElement("", "", "trainGroups", attr);

			// Each family with at least one selected member is written once; break leaves the
			// train loop after the first match.
			for(final Integer id : scenario.getFamiglie().getIds()) {
				for(final TrenoRiferimento train : options.trains)
					if(train.isTrenoSingolo() == false)
						if(id.equals(train.getIDFamiglia())) {
							writeTrainGroup(id);
							break;
						}
			}
			
			// A collection group is tried for every collection, and writeCollectionGroup itself
			// skips collections with no visible selected train.
			for(final DatiCollezione collection : collections.values())
				writeCollectionGroup(collection);
			
			this.handler.endElement("", "", "trainGroups");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Writes one family as a trainGroup of its visible selected trains: direct trains first in
	 * ascending progressive number, then reverse trains the same way. Invalid families, and
	 * families whose collection is inactive, are skipped.
	 */
	protected void writeTrainGroup(final int idFamiglia) {
		try {
			if(scenario.getFamiglie().isFamigliaValida(idFamiglia) == false)
				return;
			
			final int idCollezione = scenario.getFamiglie().getIdCollezioneFamiglia(idFamiglia);
			if(collections.get(idCollezione).attivo == false)
				return;
	
			// The TreeMaps sort trains by their progressive number within the family. A train
			// without a direct number is filed under its symmetric number. If two trains share a
			// number within one map, only the last one is kept.
			final TreeMap<Integer, TrenoRiferimento> direct = new TreeMap<>();
			final TreeMap<Integer, TrenoRiferimento> reverse = new TreeMap<>();
			for(final TrenoRiferimento train : options.trains)
				if(train.isTrenoSingolo() == false && train.getIDFamiglia() == idFamiglia) {
					if(scenario.isTrainVisible(train)) { // can be invisible
						if(train.getProgressivaTrenoFamiglia() != null)
							direct.put(train.getProgressivaTrenoFamiglia(), train);
						else
							reverse.put(train.getProgressivaTrenoFamigliaSimmetrico(), train);
					}
				}

			if(direct.size() + reverse.size() > 0) { // can be invisible
				final AttributesImpl attr = new AttributesImpl();
				attr.clear();
				attr.addAttribute("", "", "id", "CNAME", "ft_" + idFamiglia);

				final String desc = scenario.getFamiglie().getDescrizioneFamiglia(idFamiglia);
				if(desc != null)
					attr.addAttribute("", "", "description", "CNAME", desc);
				else
					attr.addAttribute("", "", "description", "CNAME", "");

				if(options.trenoExtensions) {
					// write train family extension attributes
					final LinkedList<DatiFamigliaPercorsoLocalita> percorso = scenario.getFamiglie().getPercorsoFamiglia(idFamiglia);
					// The departure and arrival stations are the first and last localities of the
					// family path, and are written only when the path has points.
					if(percorso != null && percorso.isEmpty() == false) {
						attr.addAttribute("", "", "treno:departure-station-ref", "CNAME", "dl_" + percorso.getFirst().idLocalita);
						attr.addAttribute("", "", "treno:arrival-station-ref", "CNAME", "dl_" + percorso.getLast().idLocalita);
					}
					attr.addAttribute("", "", "treno:first-train-departure", "CNAME", Integer.toString(scenario.getFamiglie().getPrimaPartenza(idFamiglia)));
					attr.addAttribute("", "", "treno:first-train-arrival", "CNAME", Integer.toString(scenario.getFamiglie().getPrimoArrivo(idFamiglia)));
					attr.addAttribute("", "", "treno:time-interval", "CNAME", Integer.toString(scenario.getFamiglie().getIntervallo(idFamiglia)));
					attr.addAttribute("", "", "treno:number-of-courses", "CNAME", Integer.toString(scenario.getFamiglie().getNumeroCorse(idFamiglia)));
					attr.addAttribute("", "", "treno:number-of-backward-courses", "CNAME", Integer.toString(scenario.getFamiglie().getNumeroCorseRitorno(idFamiglia)));
					if(collections.containsKey(idCollezione))
						attr.addAttribute("", "", "treno:collection", "CDATA", collections.get(idCollezione).descrizione);
					attr.addAttribute("", "", "treno:categoryRef", "CDATA", "cat_" + scenario.getFamiglie().getIdCategoria(idFamiglia));
					// The formation reference is built from the id of the family's first
					// formation.
					attr.addAttribute("", "", "treno:formationRef", "CNAME", "cp_" + scenario.getFamiglie().getCambiComposizioneFamiglia(idFamiglia).get(0).getComposizione().getID());
				}

				// write NOR namespace attributes
				final Integer numeroTrenoIniziale = scenario.getFamiglie().getNumeroTrenoIniziale(idFamiglia); 
				final Integer numeroCorse = scenario.getFamiglie().getNumeroCorse(idFamiglia);
				final Integer incremento = scenario.getFamiglie().getIncremento(idFamiglia);
				
				// The train number range covers numeroCorse runs from the initial number in steps
				// of incremento: initial 100, 5 runs and step 2 give numbers 100 to 108. These
				// attributes do not depend on trenoExtensions.
				if(numeroTrenoIniziale != null && numeroCorse != null && incremento != null) {
					attr.addAttribute("", "", "nor:TrainNumbersFrom", "CNAME", numeroTrenoIniziale.toString());
					attr.addAttribute("", "", "nor:TrainNumbersTo", "CNAME", Integer.toString(numeroTrenoIniziale + ((numeroCorse - 1) * incremento)));
				}
				
				this.handler.startElement("", "", "trainGroup", attr);
				// Sequence numbers carry on from the direct trains into the reverse trains: 2
				// direct and 3 reverse give 1 and 2, then 3 to 5.
				int count = 0;

				for(final TrenoRiferimento train : direct.values()) {
					count++;
					writeTrainRef(train, count);
				}
				for(final TrenoRiferimento train : reverse.values()) {
					count++;
					writeTrainRef(train, count);
				}

				this.handler.endElement("", "", "trainGroup");
			}
		}
		catch(final SAXException ex) {
			handler = null;
		}

	}
	
	/**
	 * Writes a collection as a trainGroup of type other:collection. It lists the collection's
	 * visible selected trains in their natural sort order, numbered from 1, and writes nothing
	 * when there are none.
	 */
	protected void writeCollectionGroup(final DatiCollezione dc) {
		try {
			final LinkedList<TrenoRiferimento> temp = new LinkedList<>();
			for(final TrenoRiferimento train : options.trains) {
				if(scenario.getTrains().getCollezioneTreno(train) == dc.idCollezione)
					if(scenario.isTrainVisible(train)) // can be invisible
						temp.add(train);
			}

			if(temp.size() > 0) { // can be invisible
				Collections.sort(temp);

				final AttributesImpl attr = new AttributesImpl();
				attr.clear();
				attr.addAttribute("", "", "id", "CNAME", "coll_" + dc.idCollezione);
				attr.addAttribute("", "", "name", "CNAME", dc.descrizione);
				attr.addAttribute("", "", "type", "CNAME", "other:collection");
				this.handler.startElement("", "", "trainGroup", attr);

				// count advances for every entry. temp already passed the selection and visibility
				// checks when it was built.
				int count = 1;
				for(final TrenoRiferimento train : temp) {
					if(options.trains.contains(train))
						if(scenario.isTrainVisible(train))
							writeTrainRef(train, count);
					count++;
				}

				this.handler.endElement("", "", "trainGroup");
			}
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Refers to a train by the tr_ id that writeTrain gives it.
	 */
	protected void writeTrainRef(final TrenoRiferimento train, final int sequence) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			attr.addAttribute("", "", "sequence", "CDATA", String.valueOf(sequence));
			attr.addAttribute("", "", "ref", "CDATA", "tr_" + train.getIDTreno());
			this.handler.startElement("", "", "trainRef", attr);
			this.handler.endElement("", "", "trainRef");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Writes each selected train; writeTrain itself filters out invisible ones.
	 */
	protected void writeTrains() {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			this.handler.startElement("", "", "trains", attr);
			
			for(final TrenoRiferimento train : options.trains)
				writeTrain(train);
			
			this.handler.endElement("", "", "trains");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * A train holds one trainPartSequence that points at its trainPart (tp_ with the same train
	 * id) and carries its brake usage. The description attribute is always present, and is empty
	 * when the scenario has none.
	 */
	protected void writeTrain(final TrenoRiferimento train) {
		if(scenario.isTrainVisible(train) == false) // can be invisible
			return;

		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			attr.addAttribute("", "", "id", "CNAME", "tr_" + train.getIDTreno());
			attr.addAttribute("", "", "trainNumber", "CNAME", scenario.getTrains().getNumeroTreno(train));
			
			final String desc = scenario.getTrains().getDescrizioneTreno(train);
			if(desc != null)
				attr.addAttribute("", "", "description", "CNAME", desc);
			else
				attr.addAttribute("", "", "description", "CNAME", "");
			
			attr.addAttribute("", "", "type", "CNAME", "operational");
			
			// The direct and reverse sequence extensions are written only for family members, and
			// only for the numbers that exist.
			if(options.trenoExtensions) {
				// write train extension attributes
				if(!train.isTrenoSingolo()) {
					if(train.getProgressivaTrenoFamiglia() != null)
						attr.addAttribute("", "", "treno:direct-sequence", "CNAME", train.getProgressivaTrenoFamiglia().toString());
					if(train.getProgressivaTrenoFamigliaSimmetrico() != null)
						attr.addAttribute("", "", "treno:reverse-sequence", "CNAME", train.getProgressivaTrenoFamigliaSimmetrico().toString());
				}
			}
			
			this.handler.startElement("", "", "train", attr);
				writeTrainPartSequence(train);
			this.handler.endElement("", "", "train");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	protected void writeTrainPartSequence(final TrenoRiferimento train) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			// The sequence is fixed at 1 because each train is exported as a single train part.
			attr.addAttribute("", "", "sequence", "CNAME", "1");

			this.handler.startElement("", "", "trainPartSequence", attr);

				writeTrainPartRef(train);
				writeBrakeUsage(train);
				
			this.handler.endElement("", "", "trainPartSequence");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	protected void writeTrainPartRef(final TrenoRiferimento train) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			attr.addAttribute("", "", "ref", "CNAME", "tp_" + train.getIDTreno());
			this.handler.startElement("", "", "trainPartRef", attr);
			this.handler.endElement("", "", "trainPartRef");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Takes braking data from the train's first formation change. Without rollingstock it uses the
	 * scenario's percentage; with rollingstock it uses the UIC brake weight percentage of the
	 * parsed trainset with the same UUID. brakeUsage is written even when nothing was found, and
	 * then has no attributes.
	 */
	protected void writeBrakeUsage(final TrenoRiferimento train) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			final List<IDatiCambioComposizioneTreno> fcs = scenario.getTrains().getCambiComposizione(train, true);
			if(fcs != null) {
				if(fcs.size() > 0) {
					final IDatiCambioComposizioneTreno fc = fcs.get(0);
					if(rollingStock == null) {
						if(fc.getComposizione().getPesoFrenatoPercentuale() != null) {
							attr.addAttribute("", "", "brakeType ", "CNAME", "compressedAir");
							attr.addAttribute("", "", "emergencyBrakePercentage ", "CNAME", fc.getComposizione().getPesoFrenatoPercentuale().toString());
						}
					}
					else {
						final Trainset composition = rollingStock.trainsets.get(fc.getComposizione().getUUID());
						if(composition != null)
							if(composition.brakes instanceof UicBrakes) {
								final UicBrakes brakes = (UicBrakes)(composition.brakes);
								attr.addAttribute("", "", "brakeType ", "CNAME", "compressedAir");
									attr.addAttribute("", "", "emergencyBrakePercentage ", "CNAME", decimalFormat.format(brakes.brakeWeightPercentage));
							}
					}
				}
			}

			this.handler.startElement("", "", "brakeUsage", attr);
			this.handler.endElement("", "", "brakeUsage");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Counts the selected trains that are single or have a family index of 0 or more, and skips
	 * trainParts entirely when the count is zero. Otherwise every selected train is passed on, and
	 * writeTrainPart filters out invisible ones.
	 */
	protected void writeTrainParts() {
		try {
			int countTrains = 0;
			for(final TrenoRiferimento train : options.trains) {
				if(train.isTrenoSingolo() == false) {
					if(scenario.getTrains().getFamilyIndex(train) >= 0)
						countTrains++;
				}
				else
					countTrains++;
			}
			
			if(countTrains == 0)
				return;
			
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			this.handler.startElement("", "", "trainParts", attr);
			
			for(final TrenoRiferimento train : options.trains)
				writeTrainPart(train);
				
			this.handler.endElement("", "", "trainParts");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Writes a train's timetable part: its formation, the reference to its operating period, and
	 * one ocpTT for each point of its path.
	 */
	protected void writeTrainPart(final TrenoRiferimento train) {
		if(scenario.isTrainVisible(train) == false) // can be invisible
			return;

		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			attr.addAttribute("", "", "id", "CDATA", "tp_" + train.getIDTreno());
			attr.addAttribute("", "", "trainNumber", "CDATA", scenario.getTrains().getNumeroTreno(train));
			
			// The operator is the operator's description under the primary code type. It is left
			// out when the operator id, the operator itself or that description is missing.
			final Integer idOperatore = scenario.getTrains().getOperatorId(train);
			if(idOperatore != null) {
				if(operatorMap.containsId(idOperatore)) {
					final Map<Integer, String> mappa = operatorMap.getDescriptions(idOperatore);
					if(mappa.containsKey(options.codeType.getID()))
						attr.addAttribute("", "", "operator", "CDATA", mappa.get(options.codeType.getID())); // PRIMARY
				}
			}
			
			attr.addAttribute("", "", "processStatus", "CDATA", "planned");
		
			if(options.exportTimetables)
				attr.addAttribute("", "", "timetablePeriodRef", "CDATA", "tt_" + Integer.toString(options.trenoBase.scenario.idScenario));
			
			attr.addAttribute("", "", "categoryRef", "CDATA", "cat_" + scenario.getTrains().getCategoriaTreno(train));
			
			if(options.trenoExtensions) {
				// write train collection extension attributes
				final int idCollezione = scenario.getTrains().getCollezioneTreno(train);
				if(collections.containsKey(idCollezione))
					attr.addAttribute("", "", "treno:collection", "CDATA", collections.get(idCollezione).descrizione);
			}

			this.handler.startElement("", "", "trainPart", attr);
			
				writeFormationTT(train);
				
				if(train.isTrenoSingolo() == false) { // add operational family calendar in place of single train calendar
					// Family members refer to the service of the family's first periodicity as bm_
					// plus its id. Single trains refer to their own first periodicity through
					// writeOperatingPeriodRef.
					final LinkedList<DatiPeriodicitaFamiglia> per = scenario.getFamiglie().getPeriodicitaFamiglia(train.getIDFamiglia());
					if(!per.isEmpty())
						writeOperatingPeriodRefById(per.getFirst().idServizio);
				}
				else {
					final LinkedList<DatiPeriodicitaTreno> per = scenario.getTrains().getPeriodicita(train);
					if(!per.isEmpty())
						writeOperatingPeriodRef(per.getFirst()); // only the first period is referenced
				}
				
				attr.clear();
				this.handler.startElement("", "", "ocpsTT", attr);

					// prev carries the previous path point so platform resolution in writeOcpTT
					// can use its arc data; it is null for the first point.
					DatiPercorsoLocalita prev = null;
					boolean needTravelDirectionDownload = false;
					boolean needTravelDirectionOnline = false;
					// The two direction flags come from the train's family and choose which
					// reserve times writeRunTimes rescales. Single trains use their stored
					// reserves unchanged.
					if(train.isTrenoSingolo() == false) {
						needTravelDirectionDownload = scenario.getFamiglie().hasDirectOrder(train.getIDFamiglia());
						needTravelDirectionOnline = scenario.getFamiglie().hasReverseOrder(train.getIDFamiglia());
					}
					for(final DatiPercorsoLocalita current : scenario.getTrains().getPercorsoLocalita(train)) {
						writeOcpTT(prev, current, needTravelDirectionDownload, needTravelDirectionOnline);
						prev = current;
					}

				this.handler.endElement("", "", "ocpsTT");
			this.handler.endElement("", "", "trainPart");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * formationTT is written only when the train has at least one formation change, and only the
	 * first change is described.
	 */
	protected void writeFormationTT(final TrenoRiferimento train) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			final List<IDatiCambioComposizioneTreno> fcs = scenario.getTrains().getCambiComposizione(train, true);
			if(fcs != null) {
				if(fcs.size() > 0) {
					final IDatiCambioComposizioneTreno fc = fcs.get(0);
					if(rollingStock == null)
						addFormationAttributes(attr, fc);
					else
						addFormationAttributesFromRollingstock(attr, fc);
					
					this.handler.startElement("", "", "formationTT", attr);
						this.handler.endElement("", "", "formationTT");
				}
			}
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * For weight, load and length, values on the formation change take precedence over those of
	 * the formation. For speed the formation's maximum comes first and the change's value is only
	 * the fallback. load and timetableLoad always carry the same value.
	 */
	protected void addFormationAttributes(final AttributesImpl attr, final IDatiCambioComposizioneTreno fc) {
		final IDatiComposizione formation = fc.getComposizione();
		attr.addAttribute("", "", "formationRef", "CNAME", "cp_" + formation.getID());
		
		if(fc.getPesoTotale() != null)
			attr.addAttribute("", "", "weight", "CNAME", String.valueOf(fc.getPesoTotale()));
		else
			if(formation.getPesoLordo() != null)
				attr.addAttribute("", "", "weight", "CNAME", formation.getPesoLordo().toString());
		
		if(fc.getPesoTrailer() != null) {
			attr.addAttribute("", "", "load", "CNAME", String.valueOf(fc.getPesoTrailer()));
			attr.addAttribute("", "", "timetableLoad", "CNAME", String.valueOf(fc.getPesoTrailer()));
		}
		else
			if(formation.getPesoRimorchiato() != null) {
				attr.addAttribute("", "", "load", "CNAME", formation.getPesoRimorchiato().toString());
				attr.addAttribute("", "", "timetableLoad", "CNAME", formation.getPesoRimorchiato().toString());
			}
		
		if(fc.getLunghezzaTotale() != null)
			attr.addAttribute("", "", "length", "CNAME", String.valueOf(fc.getLunghezzaTotale()));
		else
			if(formation.getLunghezza() != null)
				attr.addAttribute("", "", "length", "CNAME", formation.getLunghezza().toString());
		
		if(formation.getVelocitaMassima() != null)
			attr.addAttribute("", "", "speed", "CNAME", formation.getVelocitaMassima().toString());
		else
			if(fc.getVelocitaMassima() != null)
				attr.addAttribute("", "", "speed", "CNAME", String.valueOf(fc.getVelocitaMassima()));
	}
	
	/**
	 * Finds the parsed trainset by the formation's UUID. If it is missing, the gap is logged and
	 * formationTT is written without attributes.
	 */
	protected void addFormationAttributesFromRollingstock(final AttributesImpl attr, final IDatiCambioComposizioneTreno fc) {
		final Trainset composition = rollingStock.trainsets.get(fc.getComposizione().getUUID());
		if(composition == null) {
			options.dialog.logMessage(MessageFormat.format("{0} missing from rollingstock.dist file!", fc.getComposizione().getDescrizioneDefault()));
		}
		else {
			// cp_ plus the trainset number matches the id that writeFormation gives the trainset.
			attr.addAttribute("", "", "formationRef", "CNAME", "cp_" + composition.number);
			attr.addAttribute("", "", "weight", "CNAME", decimalFormat.format(composition.getTotalGrossWeight()));
			attr.addAttribute("", "", "load", "CNAME", decimalFormat.format(composition.getTrailingGrossWeight()));
			attr.addAttribute("", "", "length", "CNAME", decimalFormat.format(composition.getTotalLength()));
			attr.addAttribute("", "", "speed", "CNAME", decimalFormat.format(composition.maximumSpeed));
		}
	}
	
	/**
	 * Writes one path point: the sequence from its pass number, the ocp reference, the station
	 * track when it can be found, and pass or stop from the pass type. The children follow in
	 * order: times, connections, section and stop description.
	 */
	protected void writeOcpTT(final DatiPercorsoLocalita prev, final DatiPercorsoLocalita next, 
			boolean needTravelDirectionDownload, boolean needTravelDirectionOnline) {

		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			attr.addAttribute("", "", "sequence", "CNAME", Integer.toString(next.passaggio));
			attr.addAttribute("", "", "ocpRef", "CNAME", "dl_" + next.idLocalita);
		
			// fetch platforms
			final Map<Integer, DatiBinario> platforms = scenario.getInfrastructure().getBinari(next.idLocalita);
			// Track info is looked up only at localities that have platforms.
			if(platforms != null && !platforms.isEmpty()) {
				final Integer platform;
				// An explicitly assigned platform is used as it is, and with resolvePlatforms off
				// the assigned value is used even when it is null. Otherwise the locality's
				// platform lookup is asked for tracks matching the arc data of the previous and
				// current points and the pass type, and the first candidate is taken.
				if(next.idBinarioPiazzamento != null || !options.resolvePlatforms)
					platform = next.idBinarioPiazzamento;
				else {
					final PlatformLookup lookup = scenario.getInfrastructure().getPlatformLookup(next.idLocalita);
					if(lookup == null)
						platform = null;
					else {
						final LinkedList<Integer> candidates = lookup.findTracks(prev == null ? null : prev.datiPercorsoArco.idArco, next.datiPercorsoArco == null ? null : next.datiPercorsoArco.idArco, next.tipoPassaggio, false);
						if(candidates == null || candidates.isEmpty())
							platform = null;
						else
							platform = candidates.getFirst();
					}
				}
				
				// trackInfo is the platform's description under stationTrackCodeType. An unknown
				// platform id or a missing description leaves it out.
				if(platform != null) {
					final DatiBinario binario = platforms.getOrDefault(platform, null);
					if(binario != null) {
						if(binario.getDescrizione(options.stationTrackCodeType) != null)
							attr.addAttribute("", "", "trackInfo", "CDATA", binario.getDescrizione(options.stationTrackCodeType));
					}
				}
			}
			
			if(next.tipoPassaggio.isTransito())
				attr.addAttribute("", "", "ocpType", "CDATA", "pass");
			else
				attr.addAttribute("", "", "ocpType", "CDATA", "stop");
					
			this.handler.startElement("", "", "ocpTT", attr);
				writeTimes(next);
				writeConnections(next);
				writeSectionTT(next, needTravelDirectionDownload, needTravelDirectionOnline);
				writeStopDescription(next);
			this.handler.endElement("", "", "ocpTT");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Only points whose pass type is a stop get a stopDescription. The three passenger stop types
	 * are commercial, with onOff set to on for boarding, off for alighting, or both; any other
	 * stop type is written as non-commercial.
	 */
	protected void writeStopDescription(final DatiPercorsoLocalita point) {
		if(point.tipoPassaggio.isFermata()) {
			try {
				final AttributesImpl attr = new AttributesImpl();
				attr.clear();
				
				if(point.tipoPassaggio == TipoPassaggio.FERMATA || point.tipoPassaggio == TipoPassaggio.FERMATA_SALITA || point.tipoPassaggio == TipoPassaggio.FERMATA_DISCESA) {
					attr.addAttribute("", "", "commercial", "CDATA", "true");
					
					switch(point.tipoPassaggio) {
						case FERMATA_SALITA:
							attr.addAttribute("", "", "onOff", "CDATA", "on");
							break;
							
						case FERMATA_DISCESA:
							attr.addAttribute("", "", "onOff", "CDATA", "off");
							break;
							
						case FERMATA:
							attr.addAttribute("", "", "onOff", "CDATA", "both");
							break;
					}
				}
				else {
					attr.addAttribute("", "", "commercial", "CDATA", "false");
				}
				this.handler.startElement("", "", "stopDescription", attr);
				
					// stopTimes is added only when at least one dwell time is set, and each time
					// is formatted as a duration.
					attr.clear();
					if(point.tempoDiSostaMinimo != null)
						attr.addAttribute("", "", "minimalTime", "CDATA", formatDuration(point.tempoDiSostaMinimo));
						
					if(point.tempoDiSostaSupplementare != null)
						attr.addAttribute("", "", "operationalReserve", "CDATA", formatDuration(point.tempoDiSostaSupplementare));
					
					if(point.tempoDiSostaAddizionale != null)
						attr.addAttribute("", "", "additionalReserve", "CDATA", formatDuration(point.tempoDiSostaAddizionale));
					
					if(point.tempoDiSostaMinimo != null || point.tempoDiSostaSupplementare != null || point.tempoDiSostaAddizionale != null) {
						this.handler.startElement("", "", "stopTimes", attr);
						 this.handler.endElement("", "", "stopTimes");
					}
			
				this.handler.endElement("", "", "stopDescription");
			}
			catch(final SAXException ex) {
				handler = null;
			}
		}
	}
	
	/**
	 * Scheduled times are always written. Published times get their own times entry only when at
	 * least one of them is set.
	 */
	protected void writeTimes(final DatiPercorsoLocalita point) {
		writeTimesEntry(point, true);
		if(point.partenzaPubblicata != null || point.arrivoPubblicato != null)
			writeTimesEntry(point, false);
	}
	
	/**
	 * Times are seconds, and a value of a full day or more also gets a day count: an arrival at
	 * 90000 seconds gives arrivalDay 1, since 90000 / 86400 = 1, while 80000 gives 0 and no
	 * arrivalDay.
	 */
	protected void writeTimesEntry(final DatiPercorsoLocalita point, final boolean scheduled) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			final Integer arrivoOra;
			final Integer partenzaOra;
			if(scheduled) {
				attr.addAttribute("", "", "scope", "CNAME", "scheduled");
				arrivoOra = point.oraArrivo;
				partenzaOra = point.oraPartenza;
			}
			else {
				attr.addAttribute("", "", "scope", "CNAME", "published");
				arrivoOra = point.arrivoPubblicato;
				partenzaOra = point.partenzaPubblicata;
			}
			
			if(arrivoOra != null) {
				final String s1 = formatTime(arrivoOra);
				attr.addAttribute("", "", "arrival", "CNAME", s1);
				final int days = arrivoOra / 86400;
				if(days > 0) {
					final String s2 = Integer.toString(days);
					attr.addAttribute("", "", "arrivalDay", "CNAME", s2);
				}
			}
			if(partenzaOra != null) {
				final String s1 = formatTime(partenzaOra);
				attr.addAttribute("", "", "departure", "CNAME", s1);
				final int days = partenzaOra / 86400;
				if(days > 0) {
					final String s2 = Integer.toString(days);
					attr.addAttribute("", "", "departureDay", "CNAME", s2);
				}
			}
			this.handler.startElement("", "", "times", attr);
			this.handler.endElement("", "", "times");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Looks up the connection record for this train at this pass. If the train is among the
	 * arriving trains, the departing trains are listed as its connections; otherwise the arriving
	 * trains are. Only selected trains are referenced, and no element is written when none remain.
	 */
	protected void writeConnections(final DatiPercorsoLocalita point) throws SAXException {
		final DatiTrenoCorrispondente coincidences = scenario.getCorrispondenze().getCorrispondenzaDi(point.idTreno, point.passaggio);
		if(coincidences != null) {
			boolean inBound = false;
			for(final TrenoPassaggioCorrispondenza c : coincidences.idTreniInArrivo)
				if(c.getIDTreno().equals(point.idTreno))
					inBound = true;
			
			List<String> links = new LinkedList<>();
			if(inBound)
				for(final TrenoPassaggioCorrispondenza c : coincidences.idTreniInPartenza)
					if(options.trains.contains(c.getIDTreno()))
						links.add("tr_" + c.getIDTreno().getIDTreno());
					else
						;
			else
				for(final TrenoPassaggioCorrispondenza c : coincidences.idTreniInArrivo)
					if(options.trains.contains(c.getIDTreno()))
						links.add("tr_" + c.getIDTreno().getIDTreno());
					
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			if(!links.isEmpty()) {
				this.handler.startElement("", "", "connections", attr);
				
				for(final String train : links) {
					attr.clear();
					attr.addAttribute("", "", "trainRef", "CDATA", train);
					this.handler.startElement("", "", "connection", attr);
					this.handler.endElement("", "", "connection");
				}
				this.handler.endElement("", "", "connections");
			}
		}
	}
	
	/**
	 * Names a track "origin -> destination" from the primary names of its two localities, e.g. "A
	 * -> B". It falls back to sectionName when either name is null or empty.
	 */
	private String trackName(final DatiArco arc) {
		// Use the names of both end points when available
		final String partenza = scenario.getInfrastructure().getDescrizioneLocalita(arc.idLocalitaProvenienza, options.codeType.getID());
		final String arrivo = scenario.getInfrastructure().getDescrizioneLocalita(arc.idLocalitaDestinazione, options.codeType.getID());
		if(partenza != null && !partenza.isEmpty() && arrivo != null && !arrivo.isEmpty())
			return String.format("%s -> %s", partenza, arrivo);
		else
			return sectionName(arc);
	}
	
	/**
	 * Picks a section name in this order: the line's name, unless useArcNames is set or the arc
	 * has no line; then the arc's own name; then the arc id as text. A name is therefore always
	 * returned.
	 */
	private String sectionName(final DatiArco arc) {
		// Give precedence to the line name
		if(!options.useArcNames && arc.idLinea != null) {
			final String name = lines.get(arc.idLinea).getDescrizione(options.codeType);
			if(name != null)
				return name;
		}
		
		// If that fails, try the arc name
		final String arcName = arc.getDescrizione(options.codeType);
		if(arcName != null)
			return arcName;
				
		// If that fails, try the arc identifier
		return Integer.toString(arc.idArco);
	}
	
	/**
	 * Describes the arc reached at this point; points without arc data get no sectionTT. distance
	 * and section are left out when the arc id is not found in the infrastructure.
	 */
	protected void writeSectionTT(final DatiPercorsoLocalita point, final boolean needTravelDirectionDownload, final boolean needTravelDirectionOnline) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();

			final DatiPercorsoArco infoArc = point.datiPercorsoArco;
			if(infoArc == null)
				return;

			final DatiArco arc = scenario.getInfrastructure().getArchi().get(infoArc.idArco);
			if(arc != null) {
				attr.addAttribute("", "", "distance", "CDATA", Integer.toString(arc.lunghezza));
				attr.addAttribute("", "", "section", "CDATA", sectionName(arc));
			}
			this.handler.startElement("", "", "sectionTT", attr);
				writeRunTimes(infoArc, needTravelDirectionDownload, needTravelDirectionOnline, arc);
			this.handler.endElement("", "", "sectionTT");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Writes the minimal time and the two reserves as durations. When the family has a reverse
	 * order, the operational reserve is passed through TravelTimeInterpolator.scaleFixedPoint with
	 * the minimal time and arc length; with a direct order the additional reserve gets the same
	 * treatment. Without arc data the stored values are written, and runTimes is omitted when all
	 * three are null.
	 */
	protected void writeRunTimes(final DatiPercorsoArco infoArc, final boolean needTravelDirectionDownload, final boolean needTravelDirectionOnline, final DatiArco arc) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();

			if(infoArc.tempoPercorrenzaMinimo != null)
				attr.addAttribute("", "", "minimalTime", "CDATA", formatDuration(infoArc.tempoPercorrenzaMinimo));
			
			if(infoArc.tempoPercorrenzaSupplementare != null) {
				if(needTravelDirectionOnline && arc != null) {
					final int operational = TravelTimeInterpolator.scaleFixedPoint(infoArc.tempoPercorrenzaSupplementare, infoArc.tempoPercorrenzaMinimo, arc.lunghezza);
					attr.addAttribute("", "", "operationalReserve", "CDATA", formatDuration(operational));
				}
				else
					attr.addAttribute("", "", "operationalReserve", "CDATA", formatDuration(infoArc.tempoPercorrenzaSupplementare));
			}

			if(infoArc.tempoPercorrenzaAddizionale != null) {
				if(needTravelDirectionDownload && arc != null) {
					final int operational = TravelTimeInterpolator.scaleFixedPoint(infoArc.tempoPercorrenzaAddizionale, infoArc.tempoPercorrenzaMinimo, arc.lunghezza);
					attr.addAttribute("", "", "additionalReserve", "CDATA", formatDuration(operational));
				}
				else
					attr.addAttribute("", "", "additionalReserve", "CDATA", formatDuration(infoArc.tempoPercorrenzaAddizionale));
			}
		
			if(infoArc.tempoPercorrenzaMinimo != null || infoArc.tempoPercorrenzaSupplementare != null || infoArc.tempoPercorrenzaAddizionale != null) {
				this.handler.startElement("", "", "runTimes", attr);
				this.handler.endElement("", "", "runTimes");
			}
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}

	/**
	 * A periodicity tied to a service refers to bm_ plus the service id, written by
	 * writeOperatingPeriod. One without a service refers to the train's own period, opts_ plus the
	 * train id, written by writeSingleOperatingPeriod. Nothing is written when timetables are not
	 * exported, because the targets are then absent.
	 */
	protected void writeOperatingPeriodRef(final DatiPeriodicitaTreno per) {
		if(options.exportTimetables) {
			try {
				final AttributesImpl attr = new AttributesImpl();
				attr.clear();
				if(per.idServizio == null)
					attr.addAttribute("", "", "ref", "CNAME", "opts_" + per.idTreno.getIDTreno());
				else
					attr.addAttribute("", "", "ref", "CNAME", "bm_" + per.idServizio);
				this.handler.startElement("", "", "operatingPeriodRef", attr);
				this.handler.endElement("", "", "operatingPeriodRef");
			}
			catch(final SAXException ex) {
				handler = null;
			}
		}
	}

	/**
	 * Family variant that always refers to a service period, bm_ plus the given id.
	 */
	protected void writeOperatingPeriodRefById(final Integer id) {
		if(options.exportTimetables) {
			try {
				final AttributesImpl attr = new AttributesImpl();
				attr.clear();
				attr.addAttribute("", "", "ref", "CNAME", "bm_" + String.valueOf(id));
				this.handler.startElement("", "", "operatingPeriodRef", attr);
				this.handler.endElement("", "", "operatingPeriodRef");
			}
			catch(final SAXException ex) {
				handler = null;
			}
		}
	}
	
	/**
	 * Writes every train category of the scenario, used or not, so every cat_ reference from train
	 * parts or family extensions has a target.
	 */
	protected void writeCategories() {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			this.handler.startElement("", "", "categories", attr);
			
			final Collection<IDatiCategoriaTreno> categories = scenario.getDatiTipi().getCategorieTreno().getAll();
			for(final IDatiCategoriaTreno category : categories)
				writeCategory(category);
			
			this.handler.endElement("", "", "categories");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	protected void writeCategory(final IDatiCategoriaTreno dati) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			attr.addAttribute("", "", "id", "CDATA", "cat_" + dati.getID());
			
			if(options.nameCodeType != null) {
				final String desc = dati.getDescrizione(options.nameCodeType);
				if(desc != null)
					attr.addAttribute("", "", "code", "CDATA", desc);
			}
			final String desc = dati.getDescrizione(options.codeType);
			if(desc != null)
				attr.addAttribute("", "", "name", "CDATA", desc);
		
			if(options.descriptionCodeType != null) {
				final String description = dati.getDescrizione(options.descriptionCodeType);
				if(description != null)
					attr.addAttribute("", "", "description", "CDATA", description);
			}
			
			// trainUsage is goods or passenger depending on the goods flag, and deadrun states
			// whether the category is an empty run.
			if(dati.isMerci())
				attr.addAttribute("", "", "trainUsage", "CDATA", "goods");
			else
				attr.addAttribute("", "", "trainUsage", "CDATA", "passenger");
			attr.addAttribute("", "", "deadrun", "CDATA", Boolean.toString(dati.isVuoto()));
		
			this.handler.startElement("", "", "category", attr);
			this.handler.endElement("", "", "category");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Writes every service period of the scenario, then a period for each selected train whose
	 * first periodicity qualifies. Only the first periodicity of a train is considered.
	 */
	protected void writeOperatingPeriods() {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			this.handler.startElement("", "", "operatingPeriods", attr);
			
			for(final Integer id : scenario.getFestivita().getPeriodi().values()) {
				final Service period = scenario.getFestivita().getPeriodo(id);
				writeOperatingPeriod(period);
			}
			
			for(final TrenoRiferimento train : options.trains) {
				final LinkedList<DatiPeriodicitaTreno> periods = scenario.getTrains().getPeriodicita(train);
				if(!periods.isEmpty())
					writeSingleOperatingPeriod(periods.getFirst()); // only the first period is written
			}
			
			this.handler.endElement("", "", "operatingPeriods");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Writes a service as bm_ plus its id, with a date range and a day bitmask from
	 * PeriodicityCalculator.computeDays, followed by its operating day codes and special services.
	 * Start and end days are offsets from the scenario start. Without an end offset the range ends
	 * on offset durata - 1: a 365-day scenario ends at start plus 364.
	 */
	protected void writeOperatingPeriod(final Service service) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			attr.addAttribute("", "", "id", "CNAME", "bm_" + service.getId());
			attr.addAttribute("", "", "name", "CNAME", service.getNomeBreve());
			attr.addAttribute("", "", "description", "CNAME", service.getDescrizione());
			
			if(service.getDaGiorno() != null) {
				final Date d = DateUtils2.addDays(options.trenoBase.scenario.dataInizio, service.getDaGiorno());
				final String date = dateFormat.format(d);
				attr.addAttribute("", "", "startDate", "CDATA", date);
			}
			
			if(service.getAGiorno() != null) {
				final Date d = DateUtils2.addDays(options.trenoBase.scenario.dataInizio, service.getAGiorno());
				final String date = dateFormat.format(d);
				attr.addAttribute("", "", "endDate", "CDATA", date);
			}
			else {
				final Date d = DateUtils2.addDays(options.trenoBase.scenario.dataInizio, options.trenoBase.scenario.durata - 1);
				final String date = dateFormat.format(d);
				attr.addAttribute("", "", "endDate", "CDATA", date);
			}
			
			attr.addAttribute("", "", "timetablePeriodRef", "CDATA", "tt_" + Integer.toString(options.trenoBase.scenario.idScenario));
			
			attr.addAttribute("", "", "bitMask", "CDATA", bitMaskString(PeriodicityCalculator.computeDays(service, options.trenoBase.scenario, scenario.getFestivita().getHolidays())));
			
			this.handler.startElement("", "", "operatingPeriod", attr);
			writeOperatingDay(service);
			writeSpecialServices(service);
			this.handler.endElement("", "", "operatingPeriod");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Each special periodicity becomes an include or exclude specialService. It is written as a
	 * single date when its first and last day compare equal and as a date range otherwise, both as
	 * offsets from the scenario start.
	 */
	protected void writeSpecialServices(final Service service) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			for(final SpecialPeriodicity period : service.getPeriodicitaSpeciale()) {
				String type;
				if(period.includi())
					type = "include";
				else
					type = "exclude";
				
				attr.clear();
				
				attr.addAttribute("", "", "type", "CDATA", type);
				
				if(period.getDaGiorno() == period.getAGiorno()) {
					final Date d = DateUtils2.addDays(options.trenoBase.scenario.dataInizio, period.getDaGiorno());
					final String date = dateFormat.format(d);
					attr.addAttribute("", "", "singleDate", "CDATA", date);
				}
				else {
					final Date d1 = DateUtils2.addDays(options.trenoBase.scenario.dataInizio, period.getDaGiorno());
					final Date d2 = DateUtils2.addDays(options.trenoBase.scenario.dataInizio, period.getAGiorno());
					final String start = dateFormat.format(d1);
					final String end = dateFormat.format(d2);
					attr.addAttribute("", "", "startDate", "CDATA", start);
					attr.addAttribute("", "", "endDate", "CDATA", end);
				}
				
				this.handler.startElement("", "", "specialService", attr);
				this.handler.endElement("", "", "specialService");
			}
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Writes the first code without an offset as the master operatingDay and nests every code that
	 * has an offset as a deviance, ranked from 1 in list order. It returns after that first master
	 * and writes nothing when there is no master code.
	 */
	protected void writeOperatingDay(final Service service) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			String operatingCode = "";
			for(final PeriodicityCode c : service.getPeriodicitaCodici()) {
				if(c.getOffsetPeriodicita() == null) { // get master code
					attr.clear();
					
					// The boolean day flags become a string of digits: true, true, false gives
					// "110".
					operatingCode = "";
					for(int i = 0; i < c.getCodice().length; i++)
						if(c.getCodice()[i])
							operatingCode += "1";
						else
							operatingCode += "0";
					attr.addAttribute("", "", "operatingCode", "CDATA", operatingCode);
					
					this.handler.startElement("", "", "operatingDay", attr);
					
					// codes with an offset are written as deviances
					int count = 1;
					for(final PeriodicityCode pc : service.getPeriodicitaCodici()) {
						if(pc.getOffsetPeriodicita() == null)
							continue;
						
						writeOperatingDayDeviance(pc, count);
						count++;
					}
					
					this.handler.endElement("", "", "operatingDay");
					return;
				}
			}
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * holidayOffset falls back to "0" when no offset is set, although writeOperatingDay passes
	 * only codes that have an offset.
	 */
	protected void writeOperatingDayDeviance(final PeriodicityCode dati, final int count) {
		try {
			final AttributesImpl attr = new AttributesImpl();
			attr.clear();
			
			String operatingCode = "";
			for(int i = 0; i < dati.getCodice().length; i++)
				if(dati.getCodice()[i])
					operatingCode += "1";
				else
					operatingCode += "0";
			
			String holidayOffset = "0";
			if(dati.getOffsetPeriodicita() != null)
				holidayOffset = String.valueOf(dati.getOffsetPeriodicita());
			
			attr.addAttribute("", "", "operatingCode", "CDATA", operatingCode);
			attr.addAttribute("", "", "holidayOffset", "CDATA", holidayOffset);
			attr.addAttribute("", "", "ranking", "CDATA", String.valueOf(count));
			
			this.handler.startElement("", "", "operatingDayDeviance", attr);
			this.handler.endElement("", "", "operatingDayDeviance");
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Writes a train's own period only for a single train whose periodicity has no service but
	 * explicit occurrences. Its id, opts_ plus the train id, matches writeOperatingPeriodRef, and
	 * its bitmask comes directly from those occurrences over the whole scenario range.
	 */
	protected void writeSingleOperatingPeriod(final DatiPeriodicitaTreno treno) {
		if(treno.idServizio == null && treno.occorrenze != null && treno.idTreno.isTrenoSingolo()) {
			try {
				final AttributesImpl attr = new AttributesImpl();
				attr.clear();
				
				attr.addAttribute("", "", "id", "CNAME", "opts_" + treno.idTreno.getIDTreno());
				attr.addAttribute("", "", "name", "CNAME", "train_" + scenario.getTrains().getNumeroTreno(treno.idTreno));
				
				final String start = dateFormat.format(options.trenoBase.scenario.dataInizio);
				attr.addAttribute("", "", "startDate", "CDATA", start);
				
				final String end = dateFormat.format(options.trenoBase.scenario.dataFine);
				attr.addAttribute("", "", "endDate", "CDATA", end);
				
				attr.addAttribute("", "", "timetablePeriodRef", "CDATA", "tt_" + Integer.toString(options.trenoBase.scenario.idScenario));
				
				attr.addAttribute("", "", "bitMask", "CNAME", bitMaskString(treno.occorrenze));
				
				this.handler.startElement("", "", "operatingPeriod", attr);
				this.handler.endElement("", "", "operatingPeriod");
			}
			catch(final SAXException ex) {
				handler = null;
			}
		}
	}
	
	/**
	 * Closes the root and ends the document so the transformer can finish its output. It is
	 * skipped when an earlier write has set handler to null.
	 */
	protected void writeEnd() {
		if(this.handler == null)
			return;
	
		try {
			this.handler.endElement("", "", "railml");
			this.handler.endDocument();
		}
		catch(final SAXException ex) {
			handler = null;
		}
	}
	
	/**
	 * Formats through the HH:mm:ss TimeFormatter built in the constructor.
	 */
	private String formatTime(final int seconds) {
		return timeFormat.formatSecondOfDay(seconds);
	}
	
	/**
	 * Multiplying by 1000L computes the milliseconds as a long; int arithmetic would overflow for
	 * durations above about 24.8 days (2147483 seconds).
	 */
	private String formatDuration(final int seconds) {
		return new ElapsedTime(seconds * 1000L).toString();
	}
	
	/**
	 * One digit per day, 1 where the flag is true: true, false, true gives "101", and an empty
	 * array gives an empty string.
	 */
	private String bitMaskString(final boolean[] operativita) {
		String bitmask = "";
		for(int i = 0; i < operativita.length; i++)
			bitmask += (operativita[i] ? 1 : 0);
		return bitmask;
	}
}
