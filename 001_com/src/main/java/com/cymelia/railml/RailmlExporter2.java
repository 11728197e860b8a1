/*
 * Writes a railML 2.4 XML file for a chosen set of trains from a timetable scenario. The static
 * export method builds an instance that opens a UTF-8 file and a SAX TransformerHandler, and
 * writeRoot then emits metadata, infrastructure, visualizations, rolling stock and timetable
 * before endRailml closes the root. The call nesting of the write methods mirrors the XML nesting:
 * each caller opens its element, hands the children to further write methods and closes it. Arcs,
 * localities, vehicles and formations are derived from the trains in options.elements, through
 * their routes and their first composition change. Elements refer to each other through prefixed
 * ids such as dl_, rmlta, rmltb, cp_, cat_, tp_, tr_, bm_, opts_ and tt_, so a prefix changed in
 * one writer must change in every writer that refers to it. Most writers catch SAXException
 * themselves and set handler to null.
 */
package com.cymelia.railml;

import com.cymelia.format.TimeFormatter;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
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
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import com.cymelia.periodicita.PeriodicityCode;
import com.cymelia.periodicita.Service;
import com.cymelia.periodicita.SpecialPeriodicity;
import com.cymelia.database.DateUtils2;
import com.cymelia.core.bitmask.PeriodicityCalculator;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.fondamentali.PlatformLookup;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.helpers.AttributesImpl;

/**
 * Instances come only from export, through the private constructor, and the handler carries one
 * document, so each export needs a fresh instance.
 */
public class RailmlExporter2 {

    /**
     * Sink of the serializer; export closes it after writeRoot on the success path and tries again
     * in its catch block.
     */
    private PrintWriter writer;
    /**
     * SAX sink that every write method pushes into; a caught SAXException sets it to null, and
     * endRailml then skips closing the root and the document.
     */
    private TransformerHandler handler;
    /**
     * Source of trains, network, code tables, calendar, families and connections, read throughout
     * the export.
     */
    private InterfacciaOrario scenario;
    private ImportSettings2 options; // contains all user-selected settings for the export
    private ResourceBundle messages; // for warning messages
    /**
     * Formats every calendar date attribute, such as startDate, endDate, holidayDate and
     * singleDate, as yyyy-MM-dd.
     */
    private java.text.SimpleDateFormat dateFormat;
    /**
     * Turns seconds of the day into HH:mm:ss for the times attributes.
     */
    private TimeFormatter timeFormatter;
    /**
     * Operator descriptions, looked up per train in writeTrainPart.
     */
    private final ElencoDescrizioni operators;
    /**
     * Collections by id: writeTrainGroup needs the family's collection to be active, and a
     * treno:collection attribute is written only when the id is present here.
     */
    private final Map<Integer, DatiCollezione> collections;
    /**
     * Lines by id, used by sectionName to name an arc after its line.
     */
    private final Map<Integer, DatiLinea> lines;

    /**
     * Loads the message bundle for TrenoMain.lingua and ends the JVM with System.exit(0) when the
     * bundle is missing or its VersioneProgramma differs from the running program version. It then
     * opens options.file as UTF-8, caches operators, collections and lines, and connects a SAX
     * TransformerHandler that serializes into that writer.
     */
    private RailmlExporter2(InterfacciaOrario scenario, ImportSettings2 options) throws FileNotFoundException, UnsupportedEncodingException, TransformerConfigurationException {
        this.scenario = scenario;
        this.options = options;
        try {
            messages = ResourceBundle.getBundle("com.cymelia.railml.testi", TrenoMain.lingua);
            // controllo che il file con i messaggi abbia la stessa versione del programma
            if (!messages.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        } catch (java.util.MissingResourceException e) {
            System.exit(0);
        }
        dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd");
        timeFormatter = new TimeFormatter("HH:mm:ss");
        // The writer must exist before the StreamResult below wraps it, and every element written
        // later ends up in this file.
        this.writer = new PrintWriter(options.file, "UTF-8");
        operators = scenario.getCodeTables().getGestori();
        collections = scenario.getCollections().getMapCollezioni();
        lines = scenario.getNetwork().getLines();
        StreamResult streamResult = new StreamResult(writer);
        SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
        handler = tf.newTransformerHandler();
        Transformer serializer = handler.getTransformer();
        // The serializer writes an XML declaration and indents the output; INDENT alone does not
        // set a width, so the Apache indent-amount property sets it to four spaces.
        serializer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        serializer.setOutputProperty(OutputKeys.INDENT, "yes");
        serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        handler.setResult(streamResult);
    }

    /**
     * Runs one complete export and reports the outcome as a boolean instead of throwing.
     * startDocument must come before writeRoot, which writes every section and closes the document
     * through endRailml. Any exception reaching this method is printed, closing the writer is
     * attempted again, and false is returned; an exception raised while closing is only printed,
     * so the caller sees just the return value.
     */
    static boolean export(InterfacciaOrario scenario, ImportSettings2 options) {
        RailmlExporter2 exporter = null;
        try {
            exporter = new RailmlExporter2(scenario, options);
            exporter.handler.startDocument();
            exporter.writeRoot();
            exporter.writer.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exporter.writer.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Opens the railml root with its version, namespace and schema-location attributes, then
     * writes the sections in a fixed order.
     */
    protected void writeRoot() {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            atts.addAttribute("", "", "version", "CDATA", "2.4");
            atts.addAttribute("", "", "xmlns", "CDATA", "https://www.railml.org/schemas/2018");
            // The treno prefix is declared only when importTrains is set, and the same flag guards
            // every treno: attribute written in writeTrainGroup, writeTrain and writeTrainPart, so
            // the prefix is never used without its declaration.
            if (options.importTrains) {
                atts.addAttribute("", "", "xmlns:treno", "CDATA", "http://www.railsim.example"); // a single IRI-type URI for the entire Treno schema extension
            }
            atts.addAttribute("", "", "xmlns:dc", "CDATA", "http://purl.org/dc/elements/1.1/");
            atts.addAttribute("", "", "xmlns:xsi", "CDATA", "http://www.w3.org/2001/XMLSchema-instance");
            // schemaLocation holds namespace and location pairs; with importTrains the extension
            // schema is added as a second pair.
            if (options.importTrains) {
                atts.addAttribute("", "", "xsi:schemaLocation", "CDATA", "https://www.railml.org/schemas/2018 https://www.railml.org/schemas/2018/railML-2.4/schema/railML.xsd http://www.railsim.example http://www.railsim.example/extensions24.xsd");
            } else {
                atts.addAttribute("", "", "xsi:schemaLocation", "CDATA", "https://www.railml.org/schemas/2018 https://www.railml.org/schemas/2018/railML-2.4/schema/railML.xsd");
            }
            handler.startElement("", "", "railml", atts);

            // The call order is the section order in the file, and endRailml must come last
            // because it closes the root opened just above.
            writeMetadata();
            writeInfrastructure();
            writeInfrastructureVisualizations();
            writeRollingstock();
            writeTimetable();
            endRailml();

        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * The whole infrastructureVisualizations section appears only when importSignals is set;
     * otherwise nothing at all is written for it.
     */
    protected void writeInfrastructureVisualizations() {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            if (options.importSignals) {
                handler.startElement("", "", "infrastructureVisualizations", atts);
                writeVisualization();
                handler.endElement("", "", "infrastructureVisualizations");
            }
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Writes the single visualization vis1, holding the line visualization followed by the ocp
     * positions.
     */
    protected void writeVisualization() {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            atts.addAttribute("", "", "id", "CDATA", "vis1");
            // infrastructureRef must equal the id that writeInfrastructure gives its
            // infrastructure element, infrastructure01.
            atts.addAttribute("", "", "infrastructureRef", "CDATA", "infrastructure01");
            atts.addAttribute("", "", "version", "CDATA", "2.4");
            handler.startElement("", "", "visualization", atts);

            writeLineVisualization();
            writeOcpVisualizations(); // visualization data for the OPERATIONAL CONTROL POINTS goes here

            handler.endElement("", "", "visualization");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Writes one ocpVis for each distinct locality on the route of any selected train. It uses the
     * scaled latitude as x and the scaled longitude as y. Localities are collected in a HashMap
     * keyed by idLocalita, so their output order follows the map rather than the routes.
     */
    protected void writeOcpVisualizations() {
        DatiLocalita dl;

        scenario.getNetwork().getLocalities();
        try {
            Map<Integer, DatiLocalita> visLocalita = new HashMap<Integer, DatiLocalita>();
            // creo l'elenco delle localita' corrispondenti a tutti gli elementi
            for (TrenoRiferimento trn : options.elements) {
                for (DatiPercorsoLocalita dpl : scenario.getTrains().getRoute(trn)) {
                    dl = scenario.getNetwork().getLocalities().get(dpl.idLocalita);
                    // A locality shared by several trains or route points is kept once.
                    if (!visLocalita.containsKey(dl.idLocalita)) {
                        visLocalita.put(dl.idLocalita, dl);
                    }
                }
            }

            for (DatiLocalita dlVis : visLocalita.values()) {
                AttributesImpl atts = new AttributesImpl();

                atts.clear();
                atts.addAttribute("", "", "ref", "CDATA", "dl_" + dlVis.getID());
                handler.startElement("", "", "ocpVis", atts);

                atts.clear();
                atts.addAttribute("", "", "x", "CDATA", String.valueOf(scaleCoordinate(dlVis.latitudine)));
                atts.addAttribute("", "", "y", "CDATA", String.valueOf(scaleCoordinate(dlVis.longitudine)));
                handler.startElement("", "", "position", atts);
                handler.endElement("", "", "position");

                handler.endElement("", "", "ocpVis");
            }

        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Maps a coordinate to whole units of one hundred per degree, and a missing coordinate becomes
     * 0.0. Example: 45.123456 times 10000 is 451234.56, which rounds to 451235; the long division
     * by 100 then gives 4512, returned as 4512.0. Because Math.round yields a long, that division
     * drops any fraction.
     */
    protected Double scaleCoordinate(Double coord) {
        if (coord == null) {
            return 0.0;
        }
        return (double) (Math.round(coord * 10000) / 100);
    }

    /**
     * lineVis refers to line1, the line id written by writeTrackGroups. This method runs only
     * inside importSignals and, here, only with importTimetables, which is the same pair of flags
     * under which writeTrackGroups writes that line.
     */
    protected void writeLineVisualization() {
        try {
            if (options.importTimetables) {
                AttributesImpl atts = new AttributesImpl();

                atts.clear();
                atts.addAttribute("", "", "ref", "CDATA", "line1");
                handler.startElement("", "", "lineVis", atts);

                writeTrackVisualizations();

                handler.endElement("", "", "lineVis");
            }
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Collects the distinct arcs crossed by the selected trains, the same set that writeTracks and
     * writeTrackRefs build, and writes one trackVis per arc that refers to its rmlta track id.
     */
    protected void writeTrackVisualizations() {
        try {
            // creo la tabella degli ARCHI utilizzati dai treni richiesti
            Map<Integer, DatiArco> archi = new HashMap<Integer, DatiArco>();
            DatiArco da;
            for (TrenoRiferimento trn : options.elements) {
                for (DatiPercorsoLocalita dpl2 : scenario.getTrains().getRoute(trn)) {
                    DatiPercorsoArco dpa = dpl2.datiPercorsoArco; // per il primo Ocp il percorso arco e' null
                    if (dpa != null) {
                        da = scenario.getNetwork().getArcs().get(dpa.idArco);
                        // Keying by idArco writes an arc once even when many trains run over it.
                        if (!archi.containsKey(da.idArco)) {
                            archi.put(da.idArco, da);
                        }
                    }
                }
            }

            for (DatiArco arco : archi.values()) {
                AttributesImpl atts = new AttributesImpl();

                atts.clear();
                atts.addAttribute("", "", "ref", "CDATA", "rmlta" + arco.idArco);
                handler.startElement("", "", "trackVis", atts);

                writeTrackElementVisualizations(arco);

                handler.endElement("", "", "trackVis");
            }

        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Writes both ends of one arc as trackElementVis entries. Their refs, rmltb<id>b and
     * rmltb<id>e, equal the trackBegin and trackEnd ids that writeTrack gives the same arc, and
     * each end is placed at the scaled coordinates of the locality at that end.
     */
    protected void writeTrackElementVisualizations(DatiArco arco) {
        DatiLocalita dl;
        List<Integer> lstLoc = new ArrayList<Integer>(); // composta dagli id delle localita' che sono gia' stati utilizzati per una trackElementVis

        Map<Integer, DatiLocalita> dLocalita = scenario.getNetwork().getLocalities();
        try {
            AttributesImpl atts = new AttributesImpl();
            // lstLoc starts empty on every call and only the two adds below fill it. The begin end
            // is therefore always written, and the end end is skipped only when the arc leads back
            // to its own starting locality.
            if (!lstLoc.contains(arco.idLocalitaProvenienza)) {
                atts.clear();
                atts.addAttribute("", "", "ref", "CDATA", "rmltb" + arco.idArco + "b");
                handler.startElement("", "", "trackElementVis", atts);

                dl = dLocalita.get(arco.idLocalitaProvenienza);
                atts.clear();
                atts.addAttribute("", "", "x", "CDATA", String.valueOf(scaleCoordinate(dl.latitudine)));
                atts.addAttribute("", "", "y", "CDATA", String.valueOf(scaleCoordinate(dl.longitudine)));
                handler.startElement("", "", "position", atts);
                handler.endElement("", "", "position");

                handler.endElement("", "", "trackElementVis");
                lstLoc.add(arco.idLocalitaProvenienza);
            }

            if (!lstLoc.contains(arco.idLocalitaDestinazione)) {
                atts.clear();
                atts.addAttribute("", "", "ref", "CDATA", "rmltb" + arco.idArco + "e");
                handler.startElement("", "", "trackElementVis", atts);

                dl = dLocalita.get(arco.idLocalitaDestinazione);
                atts.clear();
                atts.addAttribute("", "", "x", "CDATA", String.valueOf(scaleCoordinate(dl.latitudine)));
                atts.addAttribute("", "", "y", "CDATA", String.valueOf(scaleCoordinate(dl.longitudine)));
                handler.startElement("", "", "position", atts);
                handler.endElement("", "", "position");

                handler.endElement("", "", "trackElementVis");
                lstLoc.add(arco.idLocalitaDestinazione);
            }

        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * infrastructure01 is the id that the visualization's infrastructureRef points at. Tracks, and
     * the line that groups them, are written only with importTimetables, while operation control
     * points are always written.
     */
    protected void writeInfrastructure() {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            atts.addAttribute("", "", "id", "CDATA", "infrastructure01");
            handler.startElement("", "", "infrastructure", atts);

            if (options.importTimetables) {
                writeTracks();
                writeTrackGroups(); // le tracce elementari si raggruppano in una Line
            }
            writeOperationControlPoints();

            handler.endElement("", "", "infrastructure");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Groups the track references in a single line named line1, the id that lineVis points at; it
     * is written only when importSignals is set as well.
     */
    protected void writeTrackGroups() {
        try {
            if (options.importSignals) {

                AttributesImpl atts = new AttributesImpl();

                atts.clear();
                handler.startElement("", "", "trackGroups", atts);

                // atts is not cleared after the empty trackGroups start, so id is the only
                // attribute on line.
                atts.addAttribute("", "", "id", "CDATA", "line1");
                handler.startElement("", "", "line", atts);

                writeTrackRefs();

                handler.endElement("", "", "line");
                handler.endElement("", "", "trackGroups");
            }
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * trackRef refs use the same rmlta<idArco> ids as writeTracks and are built from the same arc
     * set, so they name tracks written in this file.
     */
    protected void writeTrackRefs() {
        try {
            // creo la tabella degli ARCHI utilizzati dai treni richiesti
            Map<Integer, DatiArco> lstArchi = new HashMap<Integer, DatiArco>();
            DatiArco da;
            for (TrenoRiferimento trn : options.elements) {
                for (DatiPercorsoLocalita dpl : scenario.getTrains().getRoute(trn)) {
                    DatiPercorsoArco dpa = dpl.datiPercorsoArco; // per il primo Ocp il percorso arco e' null
                    if (dpa != null) {
                        da = scenario.getNetwork().getArcs().get(dpa.idArco);
                        if (!lstArchi.containsKey(da.idArco)) {
                            lstArchi.put(da.idArco, da);
                        }
                    }
                }
            }

            for (DatiArco arco : lstArchi.values()) {
                AttributesImpl atts = new AttributesImpl();

                atts.clear();
                atts.addAttribute("", "", "ref", "CDATA", "rmlta" + arco.idArco);
                handler.startElement("", "", "trackRef", atts);

                handler.endElement("", "", "trackRef");
            }

        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Builds the distinct set of arcs on the selected trains' routes and writes one track for each
     * arc inside tracks. The tracks element is written even when no arc is found.
     */
    protected void writeTracks() {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            handler.startElement("", "", "tracks", atts);

            // creo la tabella degli ARCHI utilizzati dai treni richiesti
            Map<Integer, DatiArco> lstArchi = new HashMap<Integer, DatiArco>();
            DatiArco da;
            for (TrenoRiferimento trn : options.elements) {
                for (DatiPercorsoLocalita dpl : scenario.getTrains().getRoute(trn)) {
                    DatiPercorsoArco dpa = dpl.datiPercorsoArco; // per il primo Ocp il percorso arco e' null
                    if (dpa != null) {
                        da = scenario.getNetwork().getArcs().get(dpa.idArco);
                        if (!lstArchi.containsKey(da.idArco)) {
                            lstArchi.put(da.idArco, da);
                        }
                    }
                }
            }

            for (DatiArco arco : lstArchi.values()) {
                writeTrack(arco);
            }

            handler.endElement("", "", "tracks");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Writes one arc as a track whose topology runs from pos 0 at the origin locality to pos equal
     * to the arc length at the destination. Each end is tied by a macroscopicNode to the ocp id
     * dl_<locality>. Example: arc 12 of length 2500 gives id rmlta12, trackBegin rmltb12b at 0 and
     * trackEnd rmltb12e at 2500.
     */
    protected void writeTrack(DatiArco arco) {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            atts.addAttribute("", "", "id", "CDATA", "rmlta" + arco.idArco);
            // The name comes from trackName, which falls back to sectionName when a locality name
            // is missing.
            atts.addAttribute("", "", "name", "CDATA", trackName(arco));
            handler.startElement("", "", "track", atts);
            atts.clear();
            handler.startElement("", "", "trackTopology", atts);

            atts.clear();
            atts.addAttribute("", "", "id", "CDATA", "rmltb" + arco.idArco + "b");
            atts.addAttribute("", "", "pos", "CDATA", "0"); // in railml e' sempre zero
            handler.startElement("", "", "trackBegin", atts);
            atts.clear();
            atts.addAttribute("", "", "ocpRef", "CDATA", "dl_" + arco.idLocalitaProvenienza);
            handler.startElement("", "", "macroscopicNode", atts);
            handler.endElement("", "", "macroscopicNode");
            handler.endElement("", "", "trackBegin");

            atts.clear();
            atts.addAttribute("", "", "id", "CDATA", "rmltb" + arco.idArco + "e");
            atts.addAttribute("", "", "pos", "CDATA", Integer.toString(arco.lunghezza));
            handler.startElement("", "", "trackEnd", atts);
            atts.clear();
            atts.addAttribute("", "", "ocpRef", "CDATA", "dl_" + arco.idLocalitaDestinazione);
            handler.startElement("", "", "macroscopicNode", atts);
            handler.endElement("", "", "macroscopicNode");
            handler.endElement("", "", "trackEnd");

            handler.endElement("", "", "trackTopology");
            handler.endElement("", "", "track");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Writes one ocp for each distinct locality visited by any selected train, deduplicated by
     * idLocalita. These dl_ ids are the ones that tracks, ocpVis and ocpTT refer to.
     */
    protected void writeOperationControlPoints() {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            handler.startElement("", "", "operationControlPoints", atts);

            // creo l'elenco di tutte le localita' utilizzate dai treni richiesti
            Map<Integer, DatiLocalita> elLoc = new HashMap<Integer, DatiLocalita>();
            DatiLocalita dl;
            for (TrenoRiferimento trn : options.elements) {
                for (DatiPercorsoLocalita dpl2 : scenario.getTrains().getRoute(trn)) {
                    dl = scenario.getNetwork().getLocalities().get(dpl2.idLocalita);
                    if (!elLoc.containsKey(dl.idLocalita)) {
                        elLoc.put(dl.idLocalita, dl);
                    }
                }
            }

            for (DatiLocalita loc : elLoc.values()) {
                writeOcp(loc);
            }
            handler.endElement("", "", "operationControlPoints");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Builds the ocp attributes from three code types chosen in options: stationTypeCode gives
     * code, trainTypeCode gives name and lineTypeCode gives description. code and description are
     * added only when their type and the locality's text for it are both non-null.
     */
    protected void writeOcp(DatiLocalita dl) {
        try {
            AttributesImpl atts = new AttributesImpl();
            atts.clear();
            atts.addAttribute("", "", "id", "CDATA", "dl_" + dl.idLocalita);
            if (options.stationTypeCode != null) {
                String str = dl.getDescrizione(options.stationTypeCode);
                if (str != null) {
                    atts.addAttribute("", "", "code", "CDATA", str);
                }
            }
            String strNome = dl.getDescrizione(options.trainTypeCode);
            // A missing name does not stop the export: the ocp is still written without a name,
            // and a warning naming the locality as #<id> is logged.
            if (strNome == null) {
                options.window.logMessage(java.text.MessageFormat.format(messages.getString("RailMLExport.warningLocalitaConNomeVuoto"), "#" + dl.idLocalita));
            } else {
                atts.addAttribute("", "", "name", "CDATA", strNome);
            }
            if (options.lineTypeCode != null) {
                String str = dl.getDescrizione(options.lineTypeCode);
                if (str != null) {
                    atts.addAttribute("", "", "description", "CDATA", str);
                }
            }
            handler.startElement("", "", "ocp", atts);
            if (options.overwriteExisting) {
                // scrivo la localita', prima come elemento ocp, poi come elemento designator per ciascun tipo di codice transcodificato presente nella localita'
                writeOcpDesignators(dl);
            }
            handler.endElement("", "", "ocp");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Adds one designator for each code type that has a register, using the locality's description
     * for that type as entry; types without a register are skipped.
     */
    private void writeOcpDesignators(DatiLocalita dl) throws org.xml.sax.SAXException {
        AttributesImpl atts = new AttributesImpl();
        for (IDatiTipoCodice dtc : scenario.getCodeTables().getRegistroTipiCodice().getAll()) {
            if (dtc.getRegister() != null) {
                // scrivo la localita', prima come elemento ocp, poi come elemento designator per ciascun tipo di codice transcodificato presente nella localita'
                atts.clear();
                atts.addAttribute("", "", "register", "CDATA", dtc.getRegister());
                atts.addAttribute("", "", "entry", "CDATA", dl.getDescrizione(dtc));
                handler.startElement("", "", "designator", atts);
                handler.endElement("", "", "designator");
            }
        }
    }

    /**
     * Writes Dublin Core metadata: the moment of export as dc:date in XML Schema dateTime form,
     * three dc:source entries for the program, the database and the scenario, and the scenario
     * file name as dc:creator.
     */
    protected void writeMetadata() {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            atts.addAttribute("", "", "xmlns:dc", "CDATA", "http://purl.org/dc/elements/1.1/");
            handler.startElement("", "", "metadata", atts);

            handler.startElement("", "", "dc:date", new AttributesImpl());
            String stringa = javax.xml.bind.DatatypeConverter.printDateTime(Calendar.getInstance());
            handler.characters(stringa.toCharArray(), 0, stringa.length());
            handler.endElement("", "", "dc:date");

            handler.startElement("", "", "dc:source", new AttributesImpl());
            stringa = TrenoMain.trenoNaming.getProductName() + " " + TrenoMain.versioneEstesaProgramma;
            handler.characters(stringa.toCharArray(), 0, stringa.length());
            handler.endElement("", "", "dc:source");

            handler.startElement("", "", "dc:source", new AttributesImpl());
            stringa = "Database name \"" + TrenoMain.defaultData.getDatabaseName() + "\"";
            handler.characters(stringa.toCharArray(), 0, stringa.length());
            handler.endElement("", "", "dc:source");

            handler.startElement("", "", "dc:source", new AttributesImpl());
            // The scenario's current version selects which history entry supplies the change date
            // and the user.
            int idSc = scenario.getVersion();
            String lastChange = scenario.getHistory().getChangeDate(idSc).toString();
            stringa = "Scenario name \"" + scenario.getScenario().descrizione + "\", last changed " + lastChange + " by " + scenario.getHistory().getChangeUser(idSc);
            handler.characters(stringa.toCharArray(), 0, stringa.length());
            handler.endElement("", "", "dc:source");

            handler.startElement("", "", "dc:creator", new AttributesImpl());
            stringa = scenario.getFileName();
            handler.characters(stringa.toCharArray(), 0, stringa.length());
            handler.endElement("", "", "dc:creator");

            handler.endElement("", "", "metadata");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * rollingstock carries the fixed id rs_1, and vehicles are written before formations inside
     * it.
     */
    protected void writeRollingstock() {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            atts.addAttribute("", "", "id", "CDATA", "rs_1");
            handler.startElement("", "", "rollingstock", atts);

            writeVehicles();
            writeFormations();

            handler.endElement("", "", "rollingstock");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Gathers the parts of each selected train's first composition change, keeping the order in
     * which they are first seen. Duplicates are dropped through contains, which compares with
     * equals. Only index 0 of each change list is read here, and when no part is found the
     * vehicles element is omitted.
     */
    protected void writeVehicles() {
        try {
            List<IDatiCambioComposizioneTreno> composizioni;
            LinkedList<IDatiParteComposizione> elComp = new LinkedList<>(); // l'elenco di tutte le componenti (veicoli) usati dai treni nel testo richiesto
            for (TrenoRiferimento trn : options.elements) {
                composizioni = scenario.getTrains().getCompositionChanges(trn, true);
                if (composizioni != null && composizioni.size() > 0) {
                    for (IDatiParteComposizione dComp : composizioni.get(0).getComposizione().getPartiComposizione()) {
                        if (!elComp.contains(dComp)) {
                            elComp.add(dComp);
                        }
                    }
                }
            }
            if (!elComp.isEmpty()) {
                AttributesImpl atts = new AttributesImpl();

                atts.clear();
                handler.startElement("", "", "vehicles", atts);

                for (IDatiParteComposizione dComp : elComp) {
                    writeVehicle(dComp);
                }

                handler.endElement("", "", "vehicles");
            }
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * The vehicle id is vRef_<id>. name always comes from trainTypeCode, while code and
     * description are added only when their type is set and the part has text for it.
     */
    protected void writeVehicle(IDatiParteComposizione comp) {
        try {
            AttributesImpl atts = new AttributesImpl();
            atts.addAttribute("", "", "id", "CDATA", "vRef_" + String.valueOf(comp.getID()));
            atts.addAttribute("", "", "name", "CDATA", comp.getDescrizione(options.trainTypeCode));
            if (options.stationTypeCode != null && comp.getDescrizione(options.stationTypeCode) != null) {
                atts.addAttribute("", "", "code", "CDATA", comp.getDescrizione(options.stationTypeCode));
            }
            if (options.lineTypeCode != null && comp.getDescrizione(options.lineTypeCode) != null) {
                atts.addAttribute("", "", "description", "CDATA", comp.getDescrizione(options.lineTypeCode));
            }
            handler.startElement("", "", "vehicle", atts);
            handler.endElement("", "", "vehicle");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Writes each composition once, taken from the first composition change of each selected train
     * in selection order and deduplicated with a HashSet. The formations element is written even
     * when it stays empty. The cp_ ids match the formationRef written by writeFormationTT.
     */
    protected void writeFormations() {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            handler.startElement("", "", "formations", atts);

            Set<IDatiComposizione> composizioniUsate = new HashSet<>();
            List<IDatiCambioComposizioneTreno> composizioni;
            for (TrenoRiferimento trn : options.elements) {
                composizioni = scenario.getTrains().getCompositionChanges(trn, true); // solo le composizioni che compaiono come primo cambio di composizione
                if (composizioni != null && composizioni.size() > 0) {
                    IDatiComposizione comp = composizioni.get(0).getComposizione();
                    if (!composizioniUsate.contains(comp)) {
                        writeFormation(composizioni.get(0));
                        composizioniUsate.add(comp);
                    }
                }
            }

            handler.endElement("", "", "formations");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Writes one composition as a formation with optional code and description, a mandatory name,
     * weight, speed and length attributes, and an optional trainBrakes child.
     */
    protected void writeFormation(IDatiCambioComposizioneTreno cc) {
        try {
            AttributesImpl atts = new AttributesImpl();

            IDatiComposizione comp = cc.getComposizione();
            atts.addAttribute("", "", "id", "CDATA", "cp_" + String.valueOf(comp.getID()));
            if (options.stationTypeCode != null) {
                String str = comp.getDescrizione(options.stationTypeCode);
                if (str != null) {
                    atts.addAttribute("", "", "code", "CDATA", str);
                }
            }
            String strNome = comp.getDescrizione(options.trainTypeCode);
            if (strNome == null) {
                // A composition without a name gets #<id> as its name, for example #7, and a
                // warning is logged, so a name is always present.
                strNome = "#" + comp.getID();
                options.window.logMessage(java.text.MessageFormat.format(messages.getString("RailMLExport.composizioneSenzaDescrizione"), strNome));
            }
            atts.addAttribute("", "", "name", "CDATA", strNome);
            if (options.lineTypeCode != null) {
                String str = comp.getDescrizione(options.lineTypeCode);
                if (str != null) {
                    atts.addAttribute("", "", "description", "CDATA", str);
                }
            }
            if (comp.getPesoLordo() != null) {
                // These weight, speed and length attributes are declared with the type Decimal in
                // the SAX attribute list; only their string values reach the output.
                atts.addAttribute("", "", "bruttoWeight", "Decimal", Integer.toString(comp.getPesoLordo()));
            }
            if (comp.getTara() != null) {
                atts.addAttribute("", "", "tareWeight", "Decimal", Integer.toString(comp.getTara()));
            }
            // nettoWeight is derived only when both weights exist: a gross weight of 400 and a
            // tare of 150 give 250.
            if (comp.getPesoLordo() != null && comp.getTara() != null) {
                atts.addAttribute("", "", "nettoWeight", "Decimal", Integer.toString(comp.getPesoLordo() - comp.getTara()));
            }
            if (comp.getVelocitaMassima() != null) {
                atts.addAttribute("", "", "speed", "Decimal", comp.getVelocitaMassima().toString());
            }
            if (comp.getLunghezza() != null) {
                atts.addAttribute("", "", "length", "Decimal", comp.getLunghezza().toString());
            }
            handler.startElement("", "", "formation", atts);

            // The emergency brake mass applies the braked-weight percentage to the gross weight:
            // 120 percent of 400 gives 480.0. Both values are needed, otherwise no trainBrakes is
            // written.
            if (comp.getPesoFrenatoPercentuale() != null && comp.getPesoLordo() != null) {
                atts.clear();
                atts.addAttribute("", "", "brakeType", "CDATA", "compressedAir");
                atts.addAttribute("", "", "emergencyBrakeMass", "Decimal", Double.toString(comp.getPesoFrenatoPercentuale() * comp.getPesoLordo() / 100.0));
                handler.startElement("", "", "trainBrakes", atts);
                handler.endElement("", "", "trainBrakes");
            }

            handler.endElement("", "", "formation");
        } catch (org.xml.sax.SAXException e) {

            handler = null;
        }
    }

    /**
     * A single timetablePeriods container holding the one period for the base scenario.
     */
    protected void writeTimetablePeriods() {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            handler.startElement("", "", "timetablePeriods", atts);

            writeTimetablePeriod();

            handler.endElement("", "", "timetablePeriods");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * The id tt_<idScenario> is what the timetablePeriodRef attributes of trainPart and
     * operatingPeriod point at. Name, comment and dates come from the base scenario in
     * options.trenoBase, not from the exported scenario object.
     */
    protected void writeTimetablePeriod() {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            atts.addAttribute("", "", "id", "CDATA", "tt_" + String.valueOf(options.trenoBase.scenario.idScenario));
            atts.addAttribute("", "", "name", "CDATA", options.trenoBase.scenario.descrizione);
            if (options.trenoBase.scenario.commento != null) {
                atts.addAttribute("", "", "description", "CDATA", options.trenoBase.scenario.commento);
            }
            atts.addAttribute("", "", "startDate", "CDATA", dateFormat.format(options.trenoBase.scenario.dataInizio));
            atts.addAttribute("", "", "endDate", "CDATA", dateFormat.format(options.trenoBase.scenario.dataFine));

            handler.startElement("", "", "timetablePeriod", atts);

            writeHolidays();

            handler.endElement("", "", "timetablePeriod");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Writes the calendar's holidays inside the period. Each holiday's data field is a day offset
     * added to the base scenario's dataInizio, so an offset of 10 gives the date ten days after
     * the scenario start. An empty collection produces no holidays element.
     */
    protected void writeHolidays() {
        try {
            String stringa;
            Date dtPeriodo;
            DatiFestivitaNazionali festNaz;
            AttributesImpl atts = new AttributesImpl();
            Collection<DatiFestivitaNazionali> festivita = scenario.getCalendar().getHolidays();
            if (festivita.size() > 0) {
                atts.clear();
                handler.startElement("", "", "holidays", atts);
                for (Iterator<?> it = festivita.iterator(); it.hasNext();) {
                    festNaz = (DatiFestivitaNazionali) it.next();
                    atts.clear();
                    atts.addAttribute("", "", "description", "CDATA", festNaz.descrizione);
                    dtPeriodo = DateUtils2.addDays(options.trenoBase.scenario.dataInizio, festNaz.data);
                    stringa = dateFormat.format(dtPeriodo);
                    atts.addAttribute("", "", "holidayDate", "CDATA", stringa);
                    handler.startElement("", "", "holiday", atts);
                    handler.endElement("", "", "holiday");
                }
                handler.endElement("", "", "holidays");
            }
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * timetablePeriods and operatingPeriods depend on importLines, and the same flag decides
     * whether writeTrainPart and the writeOperatingPeriodRef methods emit references to them, so
     * references and targets appear together.
     */
    protected void writeTimetable() {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            atts.addAttribute("", "", "id", "CDATA", "timetable01");
            handler.startElement("", "", "timetable", atts);

            if (options.importLines) {
                writeTimetablePeriods();
                writeOperatingPeriods();
            }
            // Categories and train parts come before the trains and train groups that refer to
            // them.
            writeCategories();
            writeTrainParts();
            writeTrains();
            writeTrainGroups();

            handler.endElement("", "", "timetable");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * A first pass looks for any selected family train (not isTrenoSingolo) whose family id the
     * scenario knows, so that a selection of single trains only opens no trainGroups element. The
     * second pass writes each such family once, because the break stops at its first matching
     * train. writeTrainGroup can still write nothing for a family, for example when its collection
     * is inactive.
     */
    protected void writeTrainGroups() {
        try {
            AttributesImpl atts = new AttributesImpl();
            atts.clear();

            boolean trovato = false;
            for (Integer idFamiglia : scenario.getFamilies().getIds()) {
                for (TrenoRiferimento trn : options.elements) {
                    if (!trn.isTrenoSingolo() && idFamiglia.equals(trn.getIDFamiglia())) {
                        trovato = true;
                        break;
                    }
                }
            }
            if (!trovato) {
                return;
            }

            handler.startElement("", "", "trainGroups", atts);

            for (Integer idFamiglia : scenario.getFamilies().getIds()) {
                for (TrenoRiferimento trn : options.elements) {
                    if (!trn.isTrenoSingolo() && idFamiglia.equals(trn.getIDFamiglia())) {
                        writeTrainGroup(idFamiglia);
                        break;
                    }
                }
            }

            handler.endElement("", "", "trainGroups");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Splits the family's active selected trains into a direct group keyed by
     * getProgressivaTrenoFamiglia and a return group keyed by the symmetric sequence, each sorted
     * by its TreeMap. Direct trains are referenced first and return trains after them, numbered
     * continuously: three direct and two return trains get sequences 1 to 5.
     */
    protected void writeTrainGroup(int idFamiglia) {
        try {
            // Families that do not exist and families whose collection is inactive produce no
            // trainGroup.
            if (!scenario.getFamilies().exists(idFamiglia)) {
                return;
            }
            int idCollezione = scenario.getFamilies().getCollectionId(idFamiglia);
            if (!collections.get(idCollezione).attivo) {
                return;
            }

            // creo il gruppo di treni di andata (se esiste) e quello di ritorno (se esiste)
            TreeMap<Integer, TrenoRiferimento> dirGroup = new TreeMap<Integer, TrenoRiferimento>();
            TreeMap<Integer, TrenoRiferimento> retGroup = new TreeMap<Integer, TrenoRiferimento>();
            for (TrenoRiferimento trn : options.elements) {
                if (!trn.isTrenoSingolo() && trn.getIDFamiglia() == idFamiglia && scenario.getTrains().isActive(trn)) {
                    // A train that has a direct sequence goes only to dirGroup, and the symmetric
                    // sequence is used just for trains without one. If two trains share a key, put
                    // keeps the later one.
                    if (trn.getProgressivaTrenoFamiglia() != null) {
                        dirGroup.put(trn.getProgressivaTrenoFamiglia(), trn);
                    } else {
                        retGroup.put(trn.getProgressivaTrenoFamigliaSimmetrico(), trn);
                    }
                }
            }

            if (dirGroup.size() + retGroup.size() > 0) {
                AttributesImpl atts = new AttributesImpl();
                atts.clear();
                atts.addAttribute("", "", "id", "CNAME", "ft_" + idFamiglia);
                String str = scenario.getFamilies().getDescription(idFamiglia);
                if (str != null) {
                    atts.addAttribute("", "", "description", "CNAME", str);
                } else {
                    atts.addAttribute("", "", "description", "CNAME", "");
                }

                // The treno: attributes carry the family parameters and are written only with
                // importTrains. The departure and arrival stations are the first and last
                // localities of the family route, added only when that route is non-empty.
                if (options.importTrains) {
                    LinkedList<DatiFamigliaPercorsoLocalita> dpl = scenario.getFamilies().getRoute(idFamiglia);
                    if (dpl != null && !dpl.isEmpty()) {
                        atts.addAttribute("", "", "treno:departure-station-ref", "CNAME", "dl_" + dpl.getFirst().idLocalita);
                        atts.addAttribute("", "", "treno:arrival-station-ref", "CNAME", "dl_" + dpl.getLast().idLocalita);
                    }
                    atts.addAttribute("", "", "treno:first-train-departure", "CNAME", Integer.toString(scenario.getFamilies().getFirstDeparture(idFamiglia)));
                    atts.addAttribute("", "", "treno:first-train-arrival", "CNAME", Integer.toString(scenario.getFamilies().getFirstArrival(idFamiglia)));
                    atts.addAttribute("", "", "treno:time-interval", "CNAME", Integer.toString(scenario.getFamilies().getTimeInterval(idFamiglia)));
                    atts.addAttribute("", "", "treno:number-of-courses", "CNAME", Integer.toString(scenario.getFamilies().getNumberOfCourses(idFamiglia)));
                    atts.addAttribute("", "", "treno:number-of-backward-courses", "CNAME", Integer.toString(scenario.getFamilies().getNumberOfBackwardCourses(idFamiglia)));
                    if (collections.containsKey(idCollezione)) {
                        atts.addAttribute("", "", "treno:collection", "CDATA", collections.get(idCollezione).descrizione);
                    }
                    atts.addAttribute("", "", "treno:categoryRef", "CDATA", "cat_" + scenario.getFamilies().getCategory(idFamiglia));
                    // formationRef points at cp_<id> of the family's first composition change.
                    atts.addAttribute("", "", "treno:formationRef", "CNAME", "cp_" + String.valueOf(scenario.getFamilies().getCompositionChanges(idFamiglia).get(0).getComposizione().getID()));
                }

                handler.startElement("", "", "trainGroup", atts);

                int cont = 0;
                for (TrenoRiferimento trn : dirGroup.values()) {
                    writeTrainRef(trn, ++cont);
                }
                for (TrenoRiferimento trn : retGroup.values()) {
                    writeTrainRef(trn, ++cont);
                }

                handler.endElement("", "", "trainGroup");
            }
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * sequence is the running number supplied by writeTrainGroup, and ref points at the tr_ id
     * written by writeTrain.
     */
    protected void writeTrainRef(TrenoRiferimento trn, int num) {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            atts.addAttribute("", "", "sequence", "CDATA", String.valueOf(num));
            atts.addAttribute("", "", "ref", "CDATA", "tr_" + String.valueOf(trn.getIDTreno()));
            handler.startElement("", "", "trainRef", atts);
            handler.endElement("", "", "trainRef");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Passes every selected train to writeTrain, which skips inactive ones, so the trains element
     * can stay empty.
     */
    protected void writeTrains() {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            handler.startElement("", "", "trains", atts);

            for (TrenoRiferimento trn : options.elements) {
                writeTrain(trn);
            }

            handler.endElement("", "", "trains");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Inactive trains are skipped entirely, the same check that writeTrainPart makes.
     */
    protected void writeTrain(TrenoRiferimento trn) {
        if (!scenario.getTrains().isActive(trn)) {
            return;
        }
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            atts.addAttribute("", "", "id", "CNAME", "tr_" + trn.getIDTreno());
            atts.addAttribute("", "", "trainNumber", "CNAME", scenario.getTrains().getNumeroTreno(trn));
            String str = scenario.getTrains().getDescription(trn);
            if (str != null) {
                atts.addAttribute("", "", "description", "CNAME", str);
            } else {
                atts.addAttribute("", "", "description", "CNAME", "");
            }
            atts.addAttribute("", "", "type", "CNAME", "operational"); // tutti i treni sono sempre presentati come "operational"
            // Family trains carry their direct and reverse sequences as treno: attributes when
            // importTrains is set, and either sequence may be absent.
            if (options.importTrains && !trn.isTrenoSingolo()) {
                if (trn.getProgressivaTrenoFamiglia() != null) {
                    atts.addAttribute("", "", "treno:direct-sequence", "CNAME", trn.getProgressivaTrenoFamiglia().toString());
                }
                if (trn.getProgressivaTrenoFamigliaSimmetrico() != null) {
                    atts.addAttribute("", "", "treno:reverse-sequence", "CNAME", trn.getProgressivaTrenoFamigliaSimmetrico().toString());
                }
            }
            handler.startElement("", "", "train", atts);

            writeTrainPartSequence(trn); // si assume che ogni spezzone di treno sia definito come singolo componente del treno

            handler.endElement("", "", "train");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Each train gets exactly one trainPartSequence holding one part reference, so a train and its
     * train part correspond one to one.
     */
    protected void writeTrainPartSequence(TrenoRiferimento trn) {

        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            atts.addAttribute("", "", "sequence", "CNAME", "1"); // si assume che ogni spezzone di treno sia definito come singolo componente del treno
            handler.startElement("", "", "trainPartSequence", atts);

            writeTrainPartRef(trn);

            handler.endElement("", "", "trainPartSequence");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * ref tp_<idTreno> is the id that writeTrainPart gives the same train.
     */
    protected void writeTrainPartRef(TrenoRiferimento trn) {

        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            atts.addAttribute("", "", "ref", "CNAME", "tp_" + trn.getIDTreno());
            handler.startElement("", "", "trainPartRef", atts);

            handler.endElement("", "", "trainPartRef");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * conta counts the selected trains that are single or have a family index of 0 or more; when
     * none qualifies, no trainParts element is written. The writing loop then passes all selected
     * trains, not only the counted ones, and writeTrainPart filters only on isActive.
     */
    protected void writeTrainParts() {
        try {
            int conta = 0;
            for (TrenoRiferimento trn : options.elements) {
                if (!trn.isTrenoSingolo() && scenario.getTrains().getFamilyIndex(trn) < 0) {
                    continue;
                }
                conta++;
            }
            if (conta == 0) {
                return;
            }

            AttributesImpl atts = new AttributesImpl();
            atts.clear();
            handler.startElement("", "", "trainParts", atts);

            for (TrenoRiferimento trn : options.elements) {
                writeTrainPart(trn);
            }

            handler.endElement("", "", "trainParts");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Writes the timetable part of one train: header attributes, formationTT, an operating-period
     * reference and one ocpTT for each route point, in route order.
     */
    protected void writeTrainPart(TrenoRiferimento trn) {
        if (!scenario.getTrains().isActive(trn)) {
            return;
        }
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            atts.addAttribute("", "", "id", "CDATA", "tp_" + trn.getIDTreno());
            atts.addAttribute("", "", "trainNumber", "CDATA", scenario.getTrains().getNumeroTreno(trn));
            // operator is the operator's description under the id of trainTypeCode; a missing
            // operator or missing text leaves the attribute out.
            Integer idOperatore = scenario.getTrains().getOperatorId(trn);
            if (idOperatore != null && operators.hasDescriptions(idOperatore)) {
                Map<Integer, String> descrOp = operators.getDescriptions(idOperatore);
                if (descrOp.containsKey(options.trainTypeCode.getID())) {
                    atts.addAttribute("", "", "operator", "CDATA", descrOp.get(options.trainTypeCode.getID()));
                }
            }

            atts.addAttribute("", "", "processStatus", "CDATA", "planned");

            if (options.importLines) {
                atts.addAttribute("", "", "timetablePeriodRef", "CDATA", "tt_" + String.valueOf(options.trenoBase.scenario.idScenario));
            }
            atts.addAttribute("", "", "categoryRef", "CDATA", "cat_" + scenario.getTrains().getCategoriaTreno(trn));
            if (options.importTrains) {
                int idCollezione = scenario.getTrains().getCollezioneTreno(trn);
                if (collections.containsKey(idCollezione)) {
                    atts.addAttribute("", "", "treno:collection", "CDATA", collections.get(idCollezione).descrizione);
                }
            }
            handler.startElement("", "", "trainPart", atts);

            writeFormationTT(trn);
            // A single train refers to its own first periodicity, which is either a bm_ service or
            // its own opts_ period. A family train refers to the bm_ service of its family's first
            // periodicity.
            if (trn.isTrenoSingolo()) {
                LinkedList<DatiPeriodicitaTreno> leccor = scenario.getTrains().getPeriodicities(trn);
                if (!leccor.isEmpty()) {
                    writeOperatingPeriodRef(leccor.getFirst());
                }
            } else {
                LinkedList<DatiPeriodicitaFamiglia> dpfa = scenario.getFamilies().getPeriodicities(trn.getIDFamiglia());
                if (!dpfa.isEmpty()) {
                    writeOperatingPeriodRefById(dpfa.getFirst().idServizio);
                }
            }

            atts.clear();
            handler.startElement("", "", "ocpsTT", atts);
            DatiPercorsoLocalita dpl = null;
            // Both potential flags come from the family and stay false for single trains;
            // writeRunTimes uses them to decide which reserves to rescale.
            boolean potenziale = false;
            boolean potenzialeRitorno = false;
            if (!trn.isTrenoSingolo()) {
                potenziale = scenario.getFamilies().isPotential(trn.getIDFamiglia());
                potenzialeRitorno = scenario.getFamilies().isPotentialReturn(trn.getIDFamiglia());
            }
            // dpl trails one step behind, so writeOcpTT receives the previous route point, null
            // for the first, for the platform lookup.
            for (DatiPercorsoLocalita dpl0 : scenario.getTrains().getRoute(trn)) {
                writeOcpTT(dpl, dpl0, potenziale, potenzialeRitorno);
                dpl = dpl0;
            }

            handler.endElement("", "", "ocpsTT");
            handler.endElement("", "", "trainPart");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Describes the train's first composition change: formationRef cp_<id>, plus weight, load,
     * length and speed when they are set. Without any composition change no formationTT is
     * written.
     */
    protected void writeFormationTT(TrenoRiferimento trn) {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            List<IDatiCambioComposizioneTreno> lstCambiaComp = scenario.getTrains().getCompositionChanges(trn, true);
            if (lstCambiaComp != null && lstCambiaComp.size() > 0) {
                IDatiCambioComposizioneTreno dcct = lstCambiaComp.get(0);
                atts.addAttribute("", "", "formationRef", "CNAME", "cp_" + String.valueOf(dcct.getComposizione().getID()));
                if (dcct.getPesoTotale() != null) {
                    atts.addAttribute("", "", "weight", "CNAME", String.valueOf(dcct.getPesoTotale()));
                }
                if (dcct.getPesoTrailer() != null) {
                    atts.addAttribute("", "", "load", "CNAME", String.valueOf(dcct.getPesoTrailer()));
                }
                if (dcct.getLunghezzaTotale() != null) {
                    atts.addAttribute("", "", "length", "CNAME", String.valueOf(dcct.getLunghezzaTotale()));
                }
                if (dcct.getVelocitaMassima() != null) {
                    atts.addAttribute("", "", "speed", "CNAME", String.valueOf(dcct.getVelocitaMassima()));
                }

                handler.startElement("", "", "formationTT", atts);

                handler.endElement("", "", "formationTT");
            }
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Writes an ocpTT for one route point: sequence is the passage number, ocpRef the dl_ locality
     * id, trackInfo an optional platform description, and ocpType either pass or stop. The
     * children follow in the order times, connections, sectionTT, stopDescription.
     */
    protected void writeOcpTT(DatiPercorsoLocalita dplPre, DatiPercorsoLocalita dpl0, boolean potenziale, boolean potenzialeRitorno) {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            atts.addAttribute("", "", "sequence", "CNAME", Integer.toString(dpl0.passaggio));
            atts.addAttribute("", "", "ocpRef", "CNAME", "dl_" + dpl0.idLocalita);
            Integer idPiazzamento;
            Map<Integer, DatiBinario> dBinario = scenario.getNetwork().getTracks(dpl0.idLocalita);
            // When the locality has no tracks, no trackInfo is attempted.
            if (dBinario == null || dBinario.isEmpty()) {
            } else {
                // An explicit platform on the route point takes precedence. Otherwise, with
                // importLines, the platform lookup is asked for candidate tracks given the arc on
                // the previous route point and the arc on this one, and the first candidate is
                // used. Without importLines and without an explicit platform, idPiazzamento stays
                // null and no trackInfo is written.
                if (dpl0.idBinarioPiazzamento == null && options.importLines) {
                    PlatformLookup dPiazzamenti = scenario.getNetwork().getPlatformLookup(dpl0.idLocalita);
                    if (dPiazzamenti == null) {
                        idPiazzamento = null;
                    } else {
                        LinkedList<Integer> idmBinari = dPiazzamenti.findTracks((dplPre == null || dplPre.datiPercorsoArco == null ? null : dplPre.datiPercorsoArco.idArco),
                                (dpl0.datiPercorsoArco == null ? null : dpl0.datiPercorsoArco.idArco),
                                dpl0.tipoPassaggio, false);

                        if (idmBinari == null || idmBinari.isEmpty()) {
                            idPiazzamento = null;
                        } else {
                            idPiazzamento = idmBinari.getFirst();
                        }
                    }
                } else {
                    idPiazzamento = dpl0.idBinarioPiazzamento;
                }
                if (idPiazzamento != null) {
                    DatiBinario db = dBinario.getOrDefault(idPiazzamento, null);
                    // trackInfo is the track's description for trackTypeCode; it is omitted when
                    // the track is unknown at this locality or has no such text.
                    if (db != null && db.getDescrizione(options.trackTypeCode) != null) {
                        atts.addAttribute("", "", "trackInfo", "CDATA", db.getDescrizione(options.trackTypeCode));
                    }
                }
            }

            // isTransito selects pass, and every other passage type is written as stop.
            if (dpl0.tipoPassaggio.isTransito()) {
                atts.addAttribute("", "", "ocpType", "CDATA", "pass");
            } else {
                atts.addAttribute("", "", "ocpType", "CDATA", "stop");
            }
            handler.startElement("", "", "ocpTT", atts);

            writeTimes(dpl0);
            writeConnections(dpl0);
            writeSectionTT(dpl0, potenziale, potenzialeRitorno);
            writeStopDescription(dpl0);
            handler.endElement("", "", "ocpTT");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * stopDescription is written only for passage types where isFermata is true. FERMATA,
     * FERMATA_SALITA and FERMATA_DISCESA are commercial, with onOff set to both, on and off; any
     * other stopping type is non-commercial and has no onOff.
     */
    protected void writeStopDescription(DatiPercorsoLocalita dpl0) {
        if (dpl0.tipoPassaggio.isFermata()) {
            try {
                AttributesImpl atts = new AttributesImpl();
                atts.clear();
                if (dpl0.tipoPassaggio == TipoPassaggio.FERMATA || dpl0.tipoPassaggio == TipoPassaggio.FERMATA_SALITA || dpl0.tipoPassaggio == TipoPassaggio.FERMATA_DISCESA) {
                    atts.addAttribute("", "", "commercial", "CDATA", "true");
                    switch (dpl0.tipoPassaggio) {
                        case FERMATA_SALITA:
                            atts.addAttribute("", "", "onOff", "CDATA", "on");
                            break;
                        case FERMATA_DISCESA:
                            atts.addAttribute("", "", "onOff", "CDATA", "off");
                            break;
                        case FERMATA:
                            atts.addAttribute("", "", "onOff", "CDATA", "both");
                            break;
                    }
                } else {
                    atts.addAttribute("", "", "commercial", "CDATA", "false");
                }

                handler.startElement("", "", "stopDescription", atts);

                atts.clear();
                if (dpl0.tempoDiSostaMinimo != null) {
                    atts.addAttribute("", "", "minimalTime", "CDATA", formatDuration(dpl0.tempoDiSostaMinimo));
                }
                if (dpl0.tempoDiSostaSupplementare != null) {
                    atts.addAttribute("", "", "operationalReserve", "CDATA", formatDuration(dpl0.tempoDiSostaSupplementare));
                }
                if (dpl0.tempoDiSostaAddizionale != null) {
                    atts.addAttribute("", "", "additionalReserve", "CDATA", formatDuration(dpl0.tempoDiSostaAddizionale));
                }

                // stopTimes appears only if at least one dwell time exists, and each dwell time
                // present is formatted by formatDuration.
                if (dpl0.tempoDiSostaMinimo != null || dpl0.tempoDiSostaSupplementare != null || dpl0.tempoDiSostaAddizionale != null) {
                    handler.startElement("", "", "stopTimes", atts);
                    handler.endElement("", "", "stopTimes");
                }

                handler.endElement("", "", "stopDescription");
            } catch (org.xml.sax.SAXException e) {
                handler = null;
            }
        }
    }

    /**
     * The scheduled entry is always written, even when both of its times are null, which leaves a
     * times element carrying only scope. A published entry follows when either published time
     * exists.
     */
    protected void writeTimes(DatiPercorsoLocalita dpl0) {
        writeTimesEntry(dpl0, true);
        if (dpl0.partenzaPubblicata != null || dpl0.arrivoPubblicato != null) {
            writeTimesEntry(dpl0, false);
        }
    }

    /**
     * Fills one times element from either the scheduled or the published pair of times, chosen by
     * the flag.
     */
    protected void writeTimesEntry(DatiPercorsoLocalita dpl0, boolean scheduled) {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            Integer oraPartenza = null;
            Integer oraArrivo = null;
            if (scheduled) {
                atts.addAttribute("", "", "scope", "CNAME", "scheduled");
                oraArrivo = dpl0.oraArrivo;
                oraPartenza = dpl0.oraPartenza;
            } else {
                atts.addAttribute("", "", "scope", "CNAME", "published");
                oraArrivo = dpl0.arrivoPubblicato;
                oraPartenza = dpl0.partenzaPubblicata;
            }

            if (oraArrivo != null) {
                atts.addAttribute("", "", "arrival", "CNAME", formatTime(oraArrivo));
                // Times are seconds counted from the start of the operating day, and whole days
                // beyond it go into arrivalDay: 90000 s gives 90000 / 86400 = 1, while anything
                // under 86400 gives 0 and no attribute.
                int nGiorni = (int) oraArrivo / 86400;
                if (nGiorni > 0) {
                    atts.addAttribute("", "", "arrivalDay", "CNAME", Integer.toString(nGiorni));
                }
            }

            if (oraPartenza != null) {
                atts.addAttribute("", "", "departure", "CNAME", formatTime(oraPartenza));
                // The day offset of the departure is computed the same way: 172800 s gives
                // departureDay 2.
                int nGiorni = (int) oraPartenza / 86400;
                if (nGiorni > 0) {
                    atts.addAttribute("", "", "departureDay", "CNAME", Integer.toString(nGiorni));
                }
            }

            handler.startElement("", "", "times", atts);

            handler.endElement("", "", "times");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Lists the connecting trains at this route point from the connections table, keyed by train
     * and passage. SAXException is not caught here but passed up to writeOcpTT.
     */
    protected void writeConnections(DatiPercorsoLocalita dpl0) throws org.xml.sax.SAXException {
        LinkedList<String> lstIdTreniColleg;
        DatiTrenoCorrispondente treniCoincidenze = scenario.getConnections().find(dpl0.idTreno, dpl0.passaggio);
        if (treniCoincidenze != null) {

            boolean lInArrivo = false;
            // This train counting as arriving means its connections are the departing trains;
            // otherwise its connections are the arriving ones.
            for (TrenoPassaggioCorrispondenza critcoinc : treniCoincidenze.idTreniInArrivo) {
                if (critcoinc.getIDTreno().equals(dpl0.idTreno)) {
                    lInArrivo = true;
                }
            }

            lstIdTreniColleg = new LinkedList<String>();
            if (lInArrivo) {
                for (TrenoPassaggioCorrispondenza IDTrenoColl : treniCoincidenze.idTreniInPartenza) {
                    // Only trains in options.elements are kept, so each trainRef names a selected
                    // train, and no connections element is written when none remain.
                    if (options.elements.contains(IDTrenoColl.getIDTreno())) {
                        lstIdTreniColleg.add("tr_" + IDTrenoColl.getIDTreno().getIDTreno());
                    }
                }
            } else {
                for (TrenoPassaggioCorrispondenza IDTrenoColl : treniCoincidenze.idTreniInArrivo) {
                    if (options.elements.contains(IDTrenoColl.getIDTreno())) {
                        lstIdTreniColleg.add("tr_" + IDTrenoColl.getIDTreno().getIDTreno());
                    }
                }
            }
            AttributesImpl atts = new AttributesImpl();
            atts.clear();
            if (!lstIdTreniColleg.isEmpty()) {

                handler.startElement("", "", "connections", atts);

                for (String trn : lstIdTreniColleg) {
                    atts.clear();
                    atts.addAttribute("", "", "trainRef", "CDATA", trn);
                    handler.startElement("", "", "connection", atts);

                    handler.endElement("", "", "connection");
                }

                handler.endElement("", "", "connections");
            }
        }
    }

    /**
     * Names a track origin -> destination from the localities' names for trainTypeCode, for
     * example A -> B. If either name is null or empty it falls back to sectionName.
     */
    private String trackName(DatiArco arco) {
        String nome1 = scenario.getNetwork().getLocalityName(arco.idLocalitaProvenienza, options.trainTypeCode.getID());
        String nome2 = scenario.getNetwork().getLocalityName(arco.idLocalitaDestinazione, options.trainTypeCode.getID());
        if (nome1 == null || nome1.isEmpty() || nome2 == null || nome2.isEmpty()) {
            return sectionName(arco);
        } else {
            return String.format("%s -> %s", nome1, nome2);
        }
    }

    /**
     * Returns the name of the arc's line, unless stations are imported; otherwise the name of the arc or, failing that, its id.
     *
     * @return name
     */
    private String sectionName(DatiArco arco) {
        if (!options.importStations && arco.idLinea != null) { // if stations are imported, lineas are ignored!
            String string = lines.get(arco.idLinea).getDescrizione(options.trainTypeCode);
            if (string != null) {
                return string;
            }
        }
        // The arc's own description is the second choice; an arc 57 without one is named 57.
        String string = arco.getDescrizione(options.trainTypeCode);
        if (string != null) {
            return string;
        }
        return Integer.toString(arco.idArco);
    }

    /**
     * Writes the run from the previous point to this one. The first route point has no arc and
     * gets no sectionTT. distance and section are added only when the network knows the arc.
     */
    protected void writeSectionTT(DatiPercorsoLocalita dpl0, boolean potenziale, boolean potenzialeRitorno // per decidere se si aggiunge un tempo supplementare per il percorso potenziale o per il ritorno
    ) {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            DatiPercorsoArco dpa = dpl0.datiPercorsoArco;
            if (dpa == null) {
                return;
            }
            DatiArco arco = scenario.getNetwork().getArcs().get(dpa.idArco);
            if (arco != null) {
                atts.addAttribute("", "", "distance", "CDATA", Integer.toString(arco.lunghezza));
                atts.addAttribute("", "", "section", "CDATA", sectionName(arco));
            }

            handler.startElement("", "", "sectionTT", atts);

            writeRunTimes(dpa, potenziale, potenzialeRitorno, arco);

            handler.endElement("", "", "sectionTT");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Writes the minimal time and the two reserves of one arc run. For a potential-return family
     * the operational reserve is rescaled by TravelTimeInterpolator.scaleFixedPoint from the
     * minimal time and the arc length; for a potential family the additional reserve is rescaled
     * the same way; otherwise the stored values are written.
     */
    protected void writeRunTimes(DatiPercorsoArco dpa, boolean potenziale, boolean potenzialeRitorno, DatiArco arco) {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            if (dpa.tempoPercorrenzaMinimo != null) {
                atts.addAttribute("", "", "minimalTime", "CDATA", formatDuration(dpa.tempoPercorrenzaMinimo));
            }
            if (dpa.tempoPercorrenzaSupplementare != null) {
                if (potenzialeRitorno) {
                    int interpolato = TravelTimeInterpolator.scaleFixedPoint(dpa.tempoPercorrenzaSupplementare, dpa.tempoPercorrenzaMinimo, arco.lunghezza);
                    atts.addAttribute("", "", "operationalReserve", "CDATA", formatDuration(interpolato));
                } else {
                    atts.addAttribute("", "", "operationalReserve", "CDATA", formatDuration(dpa.tempoPercorrenzaSupplementare));
                }
            }
            if (dpa.tempoPercorrenzaAddizionale != null) {
                if (potenziale) {
                    int interpolato = TravelTimeInterpolator.scaleFixedPoint(dpa.tempoPercorrenzaAddizionale, dpa.tempoPercorrenzaMinimo, arco.lunghezza);
                    atts.addAttribute("", "", "additionalReserve", "CDATA", formatDuration(interpolato));
                } else {
                    atts.addAttribute("", "", "additionalReserve", "CDATA", formatDuration(dpa.tempoPercorrenzaAddizionale));
                }
            }

            // runTimes is omitted when all three times are null, though the surrounding sectionTT
            // is still written.
            if (dpa.tempoPercorrenzaMinimo != null || dpa.tempoPercorrenzaSupplementare != null || dpa.tempoPercorrenzaAddizionale != null) {
                handler.startElement("", "", "runTimes", atts);
                handler.endElement("", "", "runTimes");
            }
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Writes a reference only with importLines, the flag under which writeOperatingPeriods writes
     * the targets. A periodicity without a service refers to opts_<train id>, the per-train period
     * that writeSingleOperatingPeriod creates; otherwise it refers to bm_<service id>.
     */
    protected void writeOperatingPeriodRef(DatiPeriodicitaTreno dptrn) {
        if (options.importLines) {
            try {
                AttributesImpl atts = new AttributesImpl();

                atts.clear();
                if (dptrn.idServizio == null) {
                    atts.addAttribute("", "", "ref", "CNAME", "opts_" + dptrn.idTreno.getIDTreno());
                } else {
                    atts.addAttribute("", "", "ref", "CNAME", "bm_" + String.valueOf(dptrn.idServizio));
                }
                handler.startElement("", "", "operatingPeriodRef", atts);
                handler.endElement("", "", "operatingPeriodRef");
            } catch (org.xml.sax.SAXException e) {
                handler = null;
            }
        }
    }

    /**
     * bm_<id> points at the operatingPeriod that writeOperatingPeriod writes for that calendar
     * service.
     */
    protected void writeOperatingPeriodRefById(Integer idPeriod) {
        if (options.importLines) {
            try {
                AttributesImpl atts = new AttributesImpl();

                atts.clear();
                atts.addAttribute("", "", "ref", "CNAME", "bm_" + String.valueOf(idPeriod));
                handler.startElement("", "", "operatingPeriodRef", atts);
                handler.endElement("", "", "operatingPeriodRef");
            } catch (org.xml.sax.SAXException e) {
                handler = null;
            }
        }
    }

    /**
     * Writes every train category in the code tables, whether or not a selected train uses it.
     */
    protected void writeCategories() {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            handler.startElement("", "", "categories", atts);

            for (IDatiCategoriaTreno dct : scenario.getCodeTables().getTrainCategories().getAll()) {
                writeCategory(dct);
            }

            handler.endElement("", "", "categories");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * The id cat_<id> is what the categoryRef of trainPart and the treno:categoryRef of trainGroup
     * use. code, name and description follow the same three code types as ocp. trainUsage is goods
     * for freight categories and passenger otherwise, and deadrun is isVuoto written as true or
     * false.
     */
    protected void writeCategory(IDatiCategoriaTreno dct) {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            atts.addAttribute("", "", "id", "CDATA", "cat_" + dct.getID());
            if (options.stationTypeCode != null) {
                String str = dct.getDescrizione(options.stationTypeCode);
                if (str != null) {
                    atts.addAttribute("", "", "code", "CDATA", str);
                }
            }
            String str = dct.getDescrizione(options.trainTypeCode);
            if (str != null) {
                atts.addAttribute("", "", "name", "CDATA", str);
            }
            if (options.lineTypeCode != null) {
                str = dct.getDescrizione(options.lineTypeCode);
                if (str != null) {
                    atts.addAttribute("", "", "description", "CDATA", str);
                }
            }
            if (dct.isMerci()) {
                atts.addAttribute("", "", "trainUsage", "CDATA", "goods");
            } else {
                atts.addAttribute("", "", "trainUsage", "CDATA", "passenger");
            }
            atts.addAttribute("", "", "deadrun", "CDATA", Boolean.toString(dct.isVuoto()));

            handler.startElement("", "", "category", atts);

            handler.endElement("", "", "category");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Writes one operatingPeriod per calendar service, then one per selected train from its first
     * periodicity. writeSingleOperatingPeriod decides which of those trains actually get a period.
     */
    protected void writeOperatingPeriods() {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            handler.startElement("", "", "operatingPeriods", atts);

            for (Integer idService : scenario.getCalendar().getServiceIds().values()) {
                Service service = scenario.getCalendar().getService(idService);
                writeOperatingPeriod(service);
            }

            for (TrenoRiferimento trn : options.elements) {
                LinkedList<DatiPeriodicitaTreno> leccor = scenario.getTrains().getPeriodicities(trn);
                if (!leccor.isEmpty()) {
                    writeSingleOperatingPeriod(leccor.getFirst());
                }
            }

            handler.endElement("", "", "operatingPeriods");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Describes one service: id bm_<id>, start and end days clamped into the scenario, and a
     * bitMask of running days computed by PeriodicityCalculator.computeDays from the service, the
     * base scenario and the holidays. Operating days and special services follow as children.
     */
    protected void writeOperatingPeriod(Service service) {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            atts.addAttribute("", "", "id", "CNAME", "bm_" + String.valueOf(service.getId()));
            atts.addAttribute("", "", "name", "CNAME", service.getNomeBreve());
            atts.addAttribute("", "", "description", "CNAME", service.getDescrizione());
            if (service.getDaGiorno() != null) {
                // Day offsets are clamped into the scenario. A negative start day becomes day 0,
                // and an end day past the scenario becomes durata - 1; with durata 365, an end day
                // of 400 becomes day 364.
                Date dt = DateUtils2.addDays(options.trenoBase.scenario.dataInizio, Math.max(0, service.getDaGiorno()));
                atts.addAttribute("", "", "startDate", "CDATA", dateFormat.format(dt));
            }
            if (service.getAGiorno() != null) {
                Date dt = DateUtils2.addDays(options.trenoBase.scenario.dataInizio, Math.min(options.trenoBase.scenario.durata - 1, service.getAGiorno()));
                atts.addAttribute("", "", "endDate", "CDATA", dateFormat.format(dt));
            } else {
                // A service without an end day runs to the last day of the scenario.
                Date dt = DateUtils2.addDays(options.trenoBase.scenario.dataInizio, options.trenoBase.scenario.durata - 1);
                atts.addAttribute("", "", "endDate", "CDATA", dateFormat.format(dt));
            }
            atts.addAttribute("", "", "timetablePeriodRef", "CDATA", "tt_" + String.valueOf(options.trenoBase.scenario.idScenario));
            atts.addAttribute("", "", "bitMask", "CDATA", toBitMask(PeriodicityCalculator.computeDays(service, options.trenoBase.scenario, scenario.getCalendar().getHolidays())));

            handler.startElement("", "", "operatingPeriod", atts);

            writeOperatingDays(service);
            writeSpecialServices(service);

            handler.endElement("", "", "operatingPeriod");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Writes the include or exclude exceptions of a service. Exceptions lying entirely outside
     * days 0 to durata - 1 are skipped, a one-day exception becomes singleDate, and a range is
     * clamped like the service dates.
     */
    protected void writeSpecialServices(Service service) {
        try {
            AttributesImpl atts = new AttributesImpl();
            atts.clear();
            String tipo;
            String strDataInizio;
            String strDataFine;
            for (SpecialPeriodicity servEx : service.getPeriodicitaSpeciale()) {
                if (servEx.getAGiorno() < 0 || servEx.getDaGiorno() >= options.trenoBase.scenario.durata) {
                    continue;
                }
                tipo = servEx.includi() ? "include" : "exclude";

                atts.clear();
                atts.addAttribute("", "", "type", "CDATA", tipo);
                // A one-day exception that got past the filter already lies in range, since both
                // aGiorno >= 0 and daGiorno < durata hold when the two days are equal.
                if (servEx.getDaGiorno() == servEx.getAGiorno()) {

                    Date dt = DateUtils2.addDays(options.trenoBase.scenario.dataInizio, servEx.getDaGiorno());
                    strDataInizio = dateFormat.format(dt);
                    atts.addAttribute("", "", "singleDate", "CDATA", strDataInizio);

                } else {

                    Date dt = DateUtils2.addDays(options.trenoBase.scenario.dataInizio, Math.max(0, servEx.getDaGiorno()));
                    Date dt2 = DateUtils2.addDays(options.trenoBase.scenario.dataInizio, Math.min(options.trenoBase.scenario.durata - 1, servEx.getAGiorno()));
                    strDataInizio = dateFormat.format(dt);
                    strDataFine = dateFormat.format(dt2);
                    atts.addAttribute("", "", "startDate", "CDATA", strDataInizio);
                    atts.addAttribute("", "", "endDate", "CDATA", strDataFine);

                }

                handler.startElement("", "", "specialService", atts);

                handler.endElement("", "", "specialService");
            }

        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Writes an operatingDay for the first periodicity code without an offset, its operatingCode
     * being a 0/1 string built from getCodice: {true, true, false} gives 110. Codes that have an
     * offset are skipped in both loops.
     */
    protected void writeOperatingDays(Service service) {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            String stringa = "";
            for (PeriodicityCode core : service.getPeriodicitaCodici()) {
                if (core.getOffsetPeriodicita() != null) {
                    continue;
                }
                atts.clear();
                stringa = "";
                for (int i = 0; i < core.getCodice().length; i++) {
                    if (core.getCodice()[i]) {
                        stringa += "1";
                    } else {
                        stringa += "0";
                    }
                }
                atts.addAttribute("", "", "operatingCode", "CDATA", stringa);

                handler.startElement("", "", "operatingDay", atts);

                int conta = 1;
                // Every code without an offset, including the one just written, becomes an
                // operatingDayDeviance, ranked 1, 2 and so on in list order.
                for (PeriodicityCode servEx2 : service.getPeriodicitaCodici()) {
                    if (servEx2.getOffsetPeriodicita() != null) {
                        continue;
                    }
                    writeOperatingDayDeviance(servEx2, conta++);
                }

                handler.endElement("", "", "operatingDay");
                // The return ends the method after the first code without an offset, so any later
                // such code appears only as a deviance.
                return;
            }
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Uses the same 0/1 encoding as operatingDay. holidayOffset is the code's offset, or 0 when it
     * has none, and ranking is the running counter supplied by the caller.
     */
    protected void writeOperatingDayDeviance(PeriodicityCode core, int contatoreClassi) {
        try {
            AttributesImpl atts = new AttributesImpl();

            atts.clear();
            String stringa = "";
            for (int i = 0; i < core.getCodice().length; i++) {
                if (core.getCodice()[i]) {
                    stringa += "1";
                } else {
                    stringa += "0";
                }
            }

            String strOffset = "0";
            if (core.getOffsetPeriodicita() != null) {
                strOffset = String.valueOf(core.getOffsetPeriodicita());
            }
            atts.addAttribute("", "", "operatingCode", "CDATA", stringa);
            atts.addAttribute("", "", "holidayOffset", "CDATA", strOffset);
            atts.addAttribute("", "", "ranking", "CDATA", String.valueOf(contatoreClassi));

            handler.startElement("", "", "operatingDayDeviance", atts);

            handler.endElement("", "", "operatingDayDeviance");
        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }
    }

    /**
     * Writes the per-train period opts_<id> only for single trains that have no service but
     * explicit occurrences. It spans the whole scenario, its bitMask comes straight from
     * occorrenze, and its name is train_ followed by the train number.
     */
    protected void writeSingleOperatingPeriod(DatiPeriodicitaTreno dptrn) {
        if (dptrn.idServizio == null && dptrn.occorrenze != null && dptrn.idTreno.isTrenoSingolo()) {
            try {
                AttributesImpl atts = new AttributesImpl();

                atts.clear();
                atts.addAttribute("", "", "id", "CNAME", "opts_" + dptrn.idTreno.getIDTreno());
                atts.addAttribute("", "", "name", "CNAME", "train_" + scenario.getTrains().getNumeroTreno(dptrn.idTreno));
                atts.addAttribute("", "", "startDate", "CDATA", dateFormat.format(options.trenoBase.scenario.dataInizio));
                atts.addAttribute("", "", "endDate", "CDATA", dateFormat.format(options.trenoBase.scenario.dataFine));
                atts.addAttribute("", "", "timetablePeriodRef", "CDATA", "tt_" + String.valueOf(options.trenoBase.scenario.idScenario));
                atts.addAttribute("", "", "bitMask", "CNAME", toBitMask(dptrn.occorrenze));

                handler.startElement("", "", "operatingPeriod", atts);

                handler.endElement("", "", "operatingPeriod");
            } catch (org.xml.sax.SAXException e) {
                handler = null;
            }
        }
    }

    /**
     * Closes the root and the document unless an earlier SAXException set handler to null, in
     * which case nothing more is written.
     */
    protected void endRailml() {
        if (handler == null) {
            return;
        }
        try {

            handler.endElement("", "", "railml");

            handler.endDocument();

        } catch (org.xml.sax.SAXException e) {
            handler = null;
        }

    }

    /**
     * Passes a seconds-of-day value to the HH:mm:ss formatter.
     */
    private String formatTime(int time) {
        return timeFormatter.formatSecondOfDay(time);
    }

    /**
     * Durations arrive in seconds. The 1000L makes the millisecond product a long, so large values
     * do not overflow int; 90 s becomes 90000 ms for ElapsedTime.
     */
    private String formatDuration(int duration) {
        return new ElapsedTime(duration * 1000L).toString();
    }

    /**
     * Writes one character per day: {true, false, true} becomes 101, and an empty array gives an
     * empty string.
     */
    private String toBitMask(boolean[] mask) {
        String string = "";
        for (int i = 0; i < mask.length; i++) {
            string += mask[i] ? 1 : 0;
        }
        return string;
    }
}
