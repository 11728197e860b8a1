/*
 * Imports a railML timetable into the InterfacciaOrario model through a SAX parse. startElement
 * turns each recognised element into a model object and pushes it on a stack that stays in step
 * with a dotted path string, filling the Holder. endDocument then filters the trains and runs the
 * import. Single trains get routes from RoutePlanner and can be split into per-weekday copies.
 * Trains sharing an intervalGroupID are merged into one unified time list, checked for equal dwell
 * and run times, and imported as a family with a computed period. Connections come last because
 * they need the train references set by the earlier steps, and the timetable is saved at the end.
 */
package com.cymelia.railml;

import com.cymelia.format.TimeFormatter;
import com.cymelia.periodicita.PeriodicityCode;
import com.cymelia.periodicita.Service;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.routing.matching.TrenoCorrispondenzaException;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.railml.model.Attachment;
import com.cymelia.railml.model.Attribute;
import com.cymelia.railml.model.Cell2;
import com.cymelia.railml.model.Document2;
import com.cymelia.railml.model.ExtendedNote;
import com.cymelia.railml.model.Header;
import com.cymelia.railml.model.Holder;
import com.cymelia.railml.model.Item;
import com.cymelia.railml.model.Label2;
import com.cymelia.railml.model.Pair;
import com.cymelia.railml.model.Range2;
import com.cymelia.railml.model.Record;
import com.cymelia.railml.model.Section;
import com.cymelia.railml.model.SectionData;
import com.cymelia.railml.model.Settings;
import com.cymelia.railml.model.Tag;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.awt.Component;
import java.nio.CharBuffer;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance serves one parse, and importFile builds a fresh one for each file. The constructor
 * fills the lookup maps from the existing timetable. The family maps are filled during import and
 * passed between buildFamiglia, computePeriod and importaFamiglia through fields rather than
 * through parameters.
 */
public class RailMLHandler extends DefaultHandler {
    private final ElencoDescrizioni tipiDescrizione;
    private final InterfacciaOrario timetable;
    private final PanelState panel;
    private ResourceBundle res;
    private Component owner;

    /**
     * Dot-joined qNames of the open elements, e.g. ".railml.timetable.train" while inside a train
     * element. startElement switches on this whole string, so only these exact absolute paths are
     * recognised.
     */
    private String path;
    /**
     * One slot for each open element, holding the model object created for it or null. It is kept
     * in step with path, so getLast() is the object of the enclosing element when a child starts.
     */
    private LinkedList<Object> stack;

    /**
     * Everything read from the file. filterTrains and the import methods work only on its
     * trainsById, trainGroups, connections and operatingPeriods collections.
     */
    private Holder workbook;

    // progressi
    private int progresso;
    /**
     * Counts reported in the progress message. importData resets them, so only the import phase is
     * counted, not parsing.
     */
    private int imported;
    private int skipped;

    // costanti
    protected static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d") ;
    /**
     * Tried in order by parseTime: the pattern with fractional seconds first, then the plain one.
     */
    protected static TimeFormatter[] timeFormats = new TimeFormatter[] {
            new TimeFormatter("H:m:s.S"),
            new TimeFormatter("H:m:s")
    };

    // elementi referenziati
    /** trainIDs e intervalGroupIDs dei treni appartenenti ad una famiglia */
    private Map<String, String> trainGroups;
    /**
     * Location description, in the code type chosen on the panel, mapped to location id. Entry
     * posID values are resolved here while parsing, and an unmatched posID leaves stationID null
     * so route building skips that entry.
     */
    private Map<String, Integer> stations;
    /**
     * Extends routes between two located stops; buildPercorso uses it for trains and addFamily for
     * families.
     */
    private RoutePlanner planner;
    /**
     * Parses xs:duration strings such as "PT2M" for stop, run and connection times; it is set to
     * null if the factory cannot be created.
     */
    private DatatypeFactory df;
    private Map<Integer, DatiLinea> lines;
    /**
     * Line description to line id; a section's sectionID is first tried here as a line name.
     */
    private Map<String, Integer> lineDescs;
    /**
     * Arc description to arc id; used when a sectionID does not name a line, or when soloArchi is
     * set.
     */
    private Map<String, Integer> arcDescs;
    /**
     * Category description to id; a train's railsys trainCategory and a family's kind are looked
     * up here.
     */
    private Map<String, Integer> categories;
    private Map<String, IDatiComposizione> compositions;
    /**
     * Origin location id to the arcs leaving it. Every known location gets a set, even an empty
     * one.
     */
    private Map<Integer, Set<DatiArco>> arcs;
    private Map<String, Integer> serviceGroups;

    // periodicità
    private Map<String, Service> periodicities;

    // famiglie
    /** scostamento minimo dei treni in direzione diretta per ogni famiglia */
    private Map<String, Integer> minTime;
    /** scostamento minimo dei treni in direzione inversa per ogni famiglia */
    private Map<String, Integer> maxTime;
    /**
     * Arc id to the id of the arc running the opposite way, stored in both directions. addFamily
     * rejects an arc that has no entry here.
     */
    private HashMap<Integer, Integer> revArcs;
    /**
     * For each train id, whether unifyTimes merged it as recorded (Diretto) or reversed (Inverso).
     * Once set, it pins every later lineUndecoder call for that train to the same direction.
     */
    private Map<String, DirezioneTreno> directions;
    /** mappa da "idFamiglia -> (posizioneNegliOrariUnificati -> passaggioNellaFamiglia)" */
    private Map<String, Map<Integer, Integer>> indices;
    /**
     * For each family key, each member's train id mapped to its raw entry list; getTimes builds
     * this once per key.
     */
    private Map<String, Map<String, LinkedList<Attachment>>> lists;
    /**
     * For each family key, the unified entry list with times rebased so the first departure is 0;
     * it is stored by buildFamiglia and read by computePeriod and importaFamiglia.
     */
    private Map<String, LinkedList<Attachment>> times;
    /** periodi in secondi delle cadenze di ogni famiglia */
    private Map<String, Integer> periods;
    /**
     * Number of forward trains per family as counted by computePeriod; occs2 holds the reverse
     * count.
     */
    private Map<String, Integer> occs1;
    private Map<String, Integer> occs2;
    /**
     * Train id to its ordinal inside the family cadence, (offset - minimum offset) / period.
     * offsets1 holds forward trains and offsets2 reverse ones.
     */
    private Map<String, Integer> offsets1;
    private Map<String, Integer> offsets2;

    /**
     * Builds every lookup from the current timetable before parsing starts, so names in the file
     * can be matched to ids while the document is still being read.
     */
    public RailMLHandler(InterfacciaOrario timetable, PanelState panel, Component owner) {
        // inizializza
        this.timetable = timetable;
        this.panel = panel;
        this.owner = owner;

        // controlla la versione del programma
        try {
            // carica le stringhe localizzate
            res = ResourceBundle.getBundle("com.cymelia.railml.testi", TrenoMain.lingua);

            // controlla la versione del programma
            if (!res.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        }
        catch (MissingResourceException e) {
            System.exit(0);
        }

        // ottiene i riferimenti statici necessari
        tipiDescrizione = timetable.getAnagrafica().getGestori();

        // inizializza
        workbook = new Holder();
        stack = new LinkedList<>();
        trainGroups = new HashMap<>();
        progresso = 0;
        imported = 0;
        skipped = 0;
        path = "";
        stations = new HashMap<>();
        lineDescs = new HashMap<>();
        arcDescs = new HashMap<>();
        categories = new HashMap<>();
        compositions = new HashMap<>();
        arcs = new HashMap<>();
        serviceGroups = new HashMap<>();
        periodicities = new HashMap<>();
        serviceGroups.putAll(timetable.getPeriodicita().getCodiciGruppi());
        serviceGroups.putAll(timetable.getPeriodicita().getCodiciSettimanali());
        lines = timetable.getInfrastruttura().getMappaLinee();
        minTime = new HashMap<>();
        maxTime = new HashMap<>();
        revArcs = new HashMap<>();
        directions = new HashMap<>();
        indices = new HashMap<>();
        lists = new HashMap<>();
        times = new HashMap<>();
        periods = new HashMap<>();
        occs1 = new HashMap<>();
        occs2 = new HashMap<>();
        offsets1 = new HashMap<>();
        offsets2 = new HashMap<>();

        // costruisce il 'planner'
        planner = new RoutePlanner(timetable);

        // crea riferimenti semplici
        for (Integer idLocalita : timetable.getInfrastruttura().getLocalita().keySet()) {
            // Only locations with a description in the chosen code type are indexed by name. Each
            // location still gets an empty arc set, so arcs.get never returns null for a known
            // location id.
            String descrizione = timetable.getInfrastruttura().getDescrizioneLocalita(idLocalita,
                    panel.tipoCodice.getID());
            if (descrizione != null) stations.put(descrizione, idLocalita);
            arcs.put(idLocalita, new HashSet<>());
        }
        // A line without a description in the chosen code type cannot be matched by sectionID.
        for (DatiLinea linea : lines.values()) {
            if (linea.mappaDescrizioni.containsKey(panel.tipoCodice.getID()))
                lineDescs.put(linea.mappaDescrizioni.get(panel.tipoCodice.getID()), linea.getID());
        }
        // indice degli archi
        for (DatiArco arco : timetable.getInfrastruttura().getArchi().values()) {
            if (arco.mappaDescrizioni.containsKey(panel.tipoCodice.getID()))
                arcDescs.put(arco.mappaDescrizioni.get(panel.tipoCodice.getID()), arco.idArco);
            // Each arc is listed under its origin, so route code can scan the arcs that leave a
            // station.
            arcs.get(arco.idLocalitaProvenienza).add(arco);
        }
        // archi inversi
        for (DatiArco arco : timetable.getInfrastruttura().getArchi().values()) {
            // Arcs already paired from the other side are skipped, so each pair is written once,
            // in both directions.
            if (revArcs.containsKey(arco.idArco))
                continue;

            Set<DatiArco> origini = arcs.get(arco.idLocalitaDestinazione);
            if (arco.idLinea != null) {
                for (DatiArco candidato : origini) {
                    if (candidato.idLocalitaDestinazione == arco.idLocalitaProvenienza
                            && arco.idLinea.equals(candidato.idLinea)) {
                        revArcs.put(arco.idArco, candidato.idArco);
                        revArcs.put(candidato.idArco, arco.idArco);
                        break;
                    }
                }
            }
            else {
                for (DatiArco candidato : origini) {
                    if (candidato.idLocalitaDestinazione == arco.idLocalitaProvenienza
                            && arco.lunghezza == candidato.lunghezza) {
                        revArcs.put(arco.idArco, candidato.idArco);
                        revArcs.put(candidato.idArco, arco.idArco);
                        break;
                    }
                }
            }
        }
        // Categories and compositions without a description in the chosen code type cannot be
        // matched from the file.
        for (IDatiCategoriaTreno categoria : timetable.getAnagrafica().getCategorieTreno().getElementi()) {
            if (categoria.getDescrizione(panel.tipoCodice) != null)
                categories.put(categoria.getDescrizione(panel.tipoCodice), categoria.getID());
        }
        for (IDatiComposizione composizione : timetable.getAnagrafica().getComposizioni().getElementi()) {
            if (composizione.getDescrizione(panel.tipoCodice) != null)
                compositions.put(composizione.getDescrizione(panel.tipoCodice), composizione);
        }

        // costruisce la fabbrica di durate
        try {
            // Needed for every duration string; every later newDuration call goes through this
            // field.
            df = DatatypeFactory.newInstance();
        }
        catch (DatatypeConfigurationException e) {
            df = null;
        }
    }

    /**
     * Runs the whole import. parse drives the handler, and endDocument does the filtering,
     * importing and saving, so an exception anywhere in that chain ends up here, is printed, and
     * gives false.
     */
    static boolean importFile(InterfacciaOrario timetable, PanelState panel, Component owner) {
        try {
            RailMLHandler handler = new RailMLHandler(timetable, panel, owner);
            SAXParserFactory.newInstance().newSAXParser().parse(panel.outputFile, handler);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // ------------------------------
    // ------ handler SAX -----------
    // ------------------------------

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // aggiorna path
        pushPath(qName);
        // parent is the object pushed for this element. It stays null for wrapper elements and
        // unknown paths, which still take a stack slot so that endElement can pop.
        Object parent = null;

        // Children of an unrecognised element also fall to the default case, because their full
        // path never matches any case.
        switch (path) {
        case ".railml":
            // niente da fare
            break;
        case ".railml.timetable":
            // Holder nests the parsed model in a field also called workbook; the railML version is
            // stored without being checked.
            workbook.workbook.version = attributes.getValue("version");
            break;
        case ".railml.timetable.operatingPeriods":
            // niente da fare
            break;
        case ".railml.timetable.operatingPeriods.service":
            // Section fields are reused for service attributes: name is the serviceID, which
            // filterTrains matches against entry services, and notes is the timetablePeriodID,
            // which filterTrains compares with panel.label. A repeated serviceID replaces the
            // earlier service.
            Section service = new Section();
            service.name = attributes.getValue("serviceID");
            service.description = attributes.getValue("description");
            service.kind = attributes.getValue("startDate");
            service.owner = attributes.getValue("endDate");
            service.status = attributes.getValue("bitMask");
            service.notes = attributes.getValue("timetablePeriodID");
            workbook.workbook.operatingPeriods.services.put(service.name, service);
            parent = service;
            break;
        case ".railml.timetable.operatingPeriods.service.special":
            // A special date is added to the service on top of the stack. Its enclosing service
            // pushed its Section, so the cast holds for well-nested input.
            Item date = new Item();
            date.label = attributes.getValue("date");
            date.value = attributes.getValue("from");
            date.note = attributes.getValue("until");
            date.id = attributes.getValue("type");
            ((Section) stack.getLast()).items.addLast(date);
            break;
        case ".railml.timetable.operatingPeriods.service.operatingDay":
            // The day pair is also pushed so that nested elements have a non-null parent.
            Pair day = new Pair();
            day.value = attributes.getValue("dayType");
            day.key = attributes.getValue("operatingCode");
            ((Section) stack.getLast()).pairs.addLast(day);
            parent = day;
            break;
        case ".railml.timetable.operatingPeriods.holidays":
            // niente da fare
            break;
        case ".railml.timetable.operatingPeriods.holidays.holiday":
            // Holiday description and date are kept in Range2 end and start.
            Range2 festivo = new Range2();
            festivo.end = attributes.getValue("description");
            festivo.start = attributes.getValue("holidayDate");
            workbook.workbook.operatingPeriods.holidays.addLast(festivo);
            parent = festivo;
            break;
        case ".railml.timetable.timetablePeriods":
            // niente da fare
            break;
        case ".railml.timetable.timetablePeriods.timetablePeriod":
            // Timetable periods are stored but not used by the import steps.
            Cell2 periodo = new Cell2();
            periodo.row = attributes.getValue("timetablePeriodID");
            periodo.column = attributes.getValue("description");
            periodo.value = attributes.getValue("startDate");
            periodo.format = attributes.getValue("endDate");
            workbook.workbook.timetablePeriods.addLast(periodo);
            parent = periodo;
            break;
        case ".railml.timetable.train":
            // Record fields are reused: code is trainID (the trainsById key), type is
            // intervalGroupID (the family), status is trainNumber, date is kind (read as the
            // family category), owner is type (compared with panel.mode) and reference is
            // timetablePeriodID (compared with panel.label).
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
            workbook.workbook.trainsById.put(record.code, record);
            // A train with an intervalGroupID joins that family: trainGroups maps train to group,
            // and the workbook's trainGroups maps group to its set of train ids.
            if (record.type != null) {
                trainGroups.put(record.code, record.type);
                if (!workbook.workbook.trainGroups.containsKey(record.type))
                    workbook.workbook.trainGroups.put(record.type, new HashSet<>());
                workbook.workbook.trainGroups.get(record.type).add(record.code);
            }
            parent = record;
            break;
        case ".railml.timetable.train.timetableentries":
            // niente da fare
            break;
        case ".railml.timetable.train.timetableentries.entry":
            // posID is resolved to a location id right away through stations. The train is two
            // slots down the stack because the timetableentries wrapper pushed null between them.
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
            entry.stationID = stations.get(entry.posID);
            Record treno2 = (Record) stack.get(stack.size() - 2);
            treno2.attachments.addLast(entry);
            parent = entry;
            break;
        case ".railml.timetable.train.timetableentries.entry.composition":
            // compID is the first key tried when matching a timetable composition.
            Document2 composizione = new Document2();
            composizione.title = attributes.getValue("compID");
            ((Attachment) stack.getLast()).composition = composizione;
            parent = composizione;
            break;
        case ".railml.timetable.train.timetableentries.entry.composition.trainData":
            // rsID, stored in locale, is the second composition key tried after compID.
            Settings dati = new Settings();
            dati.locale = attributes.getValue("rsID");
            dati.theme = attributes.getValue("speed");
            dati.timezone = attributes.getValue("weight");
            dati.language = attributes.getValue("length");
            ((Document2) stack.getLast()).settings = dati;
            parent = dati;
            break;
        case ".railml.timetable.train.timetableentries.entry.composition.formation":
            // formationID is the third and last composition key tried.
            Tag tag = new Tag();
            tag.value = attributes.getValue("formationID");
            ((Document2) stack.getLast()).tag = tag;
            parent = tag;
            break;
        case ".railml.timetable.train.timetableentries.entry.composition.service":
            // text holds the serviceID, which filterTrains uses to drop trains whose service was
            // removed.
            ExtendedNote extra = new ExtendedNote();
            extra.text = attributes.getValue("serviceID");
            ((Document2) stack.getLast()).notes = extra;
            parent = extra;
            break;
        case ".railml.timetable.train.timetableentries.entry.composition.service.operatingDay":
            // No new object is made: the operatingCode is written into the enclosing service
            // note's extra and the same note is pushed again. extra is the key into periodicities,
            // so it has to be a weekday mask string such as "1111100" to match.
            ExtendedNote extra2 = (ExtendedNote) stack.getLast();
            extra2.extra = attributes.getValue("operatingCode");
            parent = extra2;
            break;
        case ".railml.timetable.train.timetableentries.entry.composition.dynamic":
            // Braked weight percentage is stored but not used by the import steps.
            Attribute dinamica = new Attribute();
            dinamica.value = attributes.getValue("brakedWeightPercentage");
            ((Document2) stack.getLast()).attribute = dinamica;
            parent = dinamica;
            break;
        case ".railml.timetable.train.timetableentries.entry.connection":
            // key is the connected trainID, which importaCorrispondenza treats as the arriving
            // train. label is minConnTime as a duration, and summary is connOperation, checked for
            // "turnaround". Walking down from the top of the stack, the nearest Record found is
            // stored in layout: the train whose entry holds the connection, which departs.
            Header connessione = new Header();
            connessione.key = attributes.getValue("trainID");
            connessione.label = attributes.getValue("minConnTime");
            connessione.subtitle = attributes.getValue("maxConnTime");
            connessione.summary = attributes.getValue("connOperation");
            Attachment entry2 = (Attachment) stack.getLast();
            entry2.connection = connessione;
            connessione.attachment = entry2;
            Iterator<Object> iterator = stack.descendingIterator();
            while (iterator.hasNext() && connessione.layout == null) {
                Object precedente = iterator.next();
                if (precedente instanceof Record) {
                    connessione.layout = (Record) precedente;
                }
            }
            workbook.workbook.connections.add(connessione);
            parent = connessione;
            break;
        case ".railml.timetable.train.timetableentries.entry.section":
            // Section data gives the arc for the leg from this entry to the next one, plus its run
            // times.
            SectionData tronco = new SectionData();
            tronco.sectionID = attributes.getValue("sectionID");
            tronco.addRunTime = attributes.getValue("addRunTime");
            tronco.minRunTime = attributes.getValue("minRunTime");
            tronco.supRunTime = attributes.getValue("supRunTime");
            tronco.distance = attributes.getValue("distance");
            tronco.trackID = attributes.getValue("trackID");
            ((Attachment) stack.getLast()).section = tronco;
            parent = tronco;
            break;
        // The qName keeps its namespace prefix, so the path has to match "railsys:entry"
        // literally. Its trainCategory is the category that importaTreno looks up.
        case ".railml.timetable.train.timetableentries.entry.railsys:entry":
            Label2 sistema = new Label2();
            sistema.text = attributes.getValue("railsys:trainCategory");
            ((Attachment) stack.getLast()).railsys = sistema;
            parent = sistema;
            break;
        default:
            break;
        }

        // aggiorna lo stack
        stack.addLast(parent);
    }

    /**
     * Pops path and stack together. This mirrors the single push in startElement for every
     * element, recognised or not, so both stay at the same depth.
     */
    @Override
    public void endElement(String uri, String localName, String qName) {
        // aggiorna path
        popPath();

        // aggiorna lo stack
        stack.removeLast();
    }

    /**
     * The import waits for the end of the document because connections and families refer to
     * trains that can appear anywhere in the file.
     */
    @Override
    public void endDocument() {
        // filtra i treni che vanno selezionati
        filterTrains();

        // importa i treni
        importData();
    }

    // ------------------------
    // ------ percorso XML ----
    // ------------------------

    private void pushPath(String qName) {
        // For example, ".railml.timetable" plus "train" gives ".railml.timetable.train".
        path += "." + qName;
    }

    private void popPath() {
        // Drops the last segment: ".railml.timetable" becomes ".railml", and ".railml" becomes ""
        // because its only dot is at index 0.
        path = path.lastIndexOf(".") < 0 ? "" : path.substring(0, path.lastIndexOf("."));
    }

    // --------------------------------
    // ------ avanzamento -------------
    // --------------------------------

    /** Conta un treno importato o scartato. */
    private void aggiornaProgresso(boolean importato) {
        // One train counts as one unit of progress.
        aggiornaProgresso(importato, 1);
    }

    /** Incrementa i treni importati o scartati e l'avanzamento. */
    private void aggiornaProgresso(boolean importato, int numero) {
        // Families pass their member count, so a family of 4 trains that imports adds 4 to
        // imported and to progresso, matching a maximum counted in trains.
        if (importato) {
            imported += numero;
        }
        else {
            skipped += numero;
        }

        progresso += numero;
        // The message shows the running imported and skipped totals after each update.
        panel.owner.setMessaggio(MessageFormat.format(res.getString("RailMLImport.progresso"), imported, skipped));
        panel.owner.setProgresso(progresso);
    }

    // ----------------------------------------------------
    // ------ importazione --------------------------------
    // ----------------------------------------------------

    private void importData() {
        // Counters restart at zero, and the progress maximum is the number of trains left after
        // filterTrains.
        try {
            // aggiorna la gui
            skipped = 0;
            imported = 0;
            progresso = 0;
            panel.owner.setIndeterminate(false);
            panel.owner.setAnnullabile(true);
            panel.owner.setProgresso(progresso);
            panel.owner.setProgressoMassimo(workbook.workbook.trainsById.size());

            // Without periodicity import the map stays empty, so every train falls back to the
            // default periodicity.
            if (panel.importaPeriodicita)
                loadPeriodicities();

            // importa, splittando possibilmente i treni
            Map<String, List<Record>> splittedTrains = new HashMap<>();
            for (Record treno : workbook.workbook.trainsById.values()) {
                // splitta il treno
                List<Record> temp;
                // With one-per-weekday mode each record becomes per-day copies. The originals are
                // remembered so they can be swapped for their copies once the loop ends.
                if (panel.importaPeriodicita && panel.importOnePerWeekday) {
                    temp = splittaTreno(treno);
                    splittedTrains.put(treno.code, temp);
                }
                else
                    temp = Collections.singletonList(treno);

                // importa i treni temporanei
                for (Record t : temp) {
                    // Cancelling returns at once and skips families, connections and saving, but
                    // the finally block still records the counts.
                    if (panel.annullato)
                        return;

                    // i treni di una famiglia sono importati con la famiglia
                    if (panel.importaFamiglie && trainGroups.containsKey(treno.code)) {
                        // Family members, including their split copies, are skipped here;
                        // importaFamiglia imports them later under their original codes.
                        continue;
                    }

                    aggiornaProgresso(importaTreno(t));
                }
            }

            // ripristina i treni splittati
            for (Map.Entry<String, List<Record>> entry : splittedTrains.entrySet()) {
                // Each split original is replaced by its copies, e.g. "T1" by "T1_Mo" and "T1_Tu",
                // so connection lookups and the constraint references see the imported copies.
                // Family members keep their original records because importaFamiglia looks them up
                // by the original code.
                if (panel.importaFamiglie && trainGroups.containsKey(entry.getKey()))
                    continue;
                workbook.workbook.trainsById.remove(entry.getKey());
                for (Record t : entry.getValue()) {
                    workbook.workbook.trainsById.put(t.code, t);
                }
            }

            // importa le famiglie
            if (panel.importaFamiglie) {
                // Each family succeeds or fails as a whole, and all of its members count toward
                // the progress bar.
                for (Map.Entry<String, Set<String>> famiglia : workbook.workbook.trainGroups.entrySet()) {
                    aggiornaProgresso(importaFamiglia(famiglia.getKey()), famiglia.getValue().size());
                }
            }

            // importa le corrispondenze
            for (Header corrispondenza : workbook.workbook.connections) {
                // A connection whose trainID is no longer in trainsById after the swap above
                // belongs to a split train, so it is expanded into per-day connections.
                if (panel.importaPeriodicita && panel.importOnePerWeekday
                        && !workbook.workbook.trainsById.containsKey(corrispondenza.key)) {
                    for (Header temp : splittaCorrispondenza(corrispondenza)) {
                        if (!importaCorrispondenza(temp)) {
                            panel.owner.logMessage(res.getString("RailMLImport.attenzione"),
                                    MessageFormat.format(res.getString("RailMLImport.connectionImpossibile10"),
                                            temp.layout.code));
                        }
                    }
                }
                else {
                    if (!importaCorrispondenza(corrispondenza)) {
                        panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat.format(
                                res.getString("RailMLImport.connectionImpossibile10"), corrispondenza.layout.code));
                    }
                }
            }

            // aggiorna la gui
            panel.owner.setAnnullabile(false);
            // Saving cannot be cancelled and has no measurable progress, so the bar switches to
            // indeterminate.
            panel.owner.setIndeterminate(true);
            panel.owner.setMessaggio(res.getString("RailMLImport.salvataggio"));
            // salva
            SaveFeedback.showSaveResult(timetable, owner);
        }
        finally {
            // Runs on every exit, including cancel and exceptions, so the panel always gets the
            // final counts.
            panel.scanState.done = imported;
            panel.scanState.total = workbook.workbook.trainsById.size();
        }
    }

    private List<Header> splittaCorrispondenza(Header corrispondenza) {
        // Builds one connection per weekday on which the referenced train has a copy, e.g. trainID
        // "T2" with copies "T2_Mo" and "T2_Fr" gives two connections.
        List<Header> temp = new ArrayList<>();

        for (int i = 0; i < 7; i++) {
            // ignora il treno shiftato se non c'e' quello base
            String ending = "_" + giorno(i);
            // Days without a copy of the referenced train produce no connection.
            if (!workbook.workbook.trainsById.containsKey(corrispondenza.key + ending))
                continue;

            // ricerca il treno corrispondente
            Record layout = workbook.workbook.trainsById.get(corrispondenza.layout.code + ending);
            // The departing train is paired with its copy for the same day, or with its unsplit
            // record if it was not split; if neither exists the day is dropped.
            if (layout == null)
                layout = workbook.workbook.trainsById.get(corrispondenza.layout.code);
            if (layout == null)
                continue;

            // The copy keeps the original minimum time, operation and entry, and only the two
            // train references change.
            Header corrispondenza2 = new Header(corrispondenza);
            corrispondenza2.layout = layout;
            corrispondenza2.key += ending;
            temp.add(corrispondenza2);
        }

        return temp;
    }

    /** Splitta il treno per giorno della settimana secondo la periodicità. */
    private List<Record> splittaTreno(Record treno) {
        // inizializza
        List<Record> temp = new ArrayList<>();
        // The periodicity comes from the first entry whose composition names a service, and its
        // operatingCode has to equal a weekday mask string to be found in periodicities.
        Service periodicity = null;

        // ricava la chiave della periodicità
        if (panel.importaPeriodicita) {
            for (Attachment entry : treno.attachments) {
                if (entry.composition != null && entry.composition.notes != null) {
                    String key = ((ExtendedNote) entry.composition.notes).extra;
                    periodicity = periodicities.get(key);
                    break;
                }
            }
        }

        // nel caso non splitta
        if (periodicity == null) {
            // No periodicity means no split: the original record is returned alone, so the caller
            // imports it unchanged.
            temp.add(treno);
            return temp;
        }

        // Only the first code of the service is read; each true slot becomes one copy.
        boolean[] mask = periodicity.getPeriodicitaCodici().get(0).getCodice();

        // per ogni giorno attivo crea il treno
        for (int i = 0; i < mask.length; i++) {
            // Slot index and day suffix come from the same i, so index 0 is paired with "_Mo".
            if (!mask[i])
                continue;

            // Each copy gets a one-day mask, e.g. i = 2 gives "0010000", which importaTreno later
            // looks up in periodicities.
            String day = weekdayMaskToString(maschera(i));
            if (day == null) {
                panel.owner.logMessage(res.getString("RailMLImport.errore"),
                        MessageFormat.format(res.getString("RailMLImport.periodicitaWeekdayNonTrovata"), day));
                continue;
            }

            // nuovo treno
            Record nuovo = copiaTreno(treno);
            // For example, code "T1" becomes "T1_We", and the trainNumber gets the same suffix, so
            // usaIdTreno on or off still gives distinct train codes.
            String shift = "_" + giorno(i);

            nuovo.code += shift;
            nuovo.status += shift;
            ((ExtendedNote) primoServizio(nuovo).composition.notes).extra = day;
            temp.add(nuovo);
        }

        return temp;
    }

    /**
     * splittaTreno only calls this after finding an entry with a service, so primoServizio finds
     * one here as well.
     */
    private Record copiaTreno(Record treno) {
        Record temp = new Record(treno);

        // riprende il service del primo attachment che lo indica
        Attachment primo = primoServizio(temp);
        String service = null;
        try {
            service = primo.composition.notes.text;
        }
        catch (Exception ignore) {
        }

        // The first service note is replaced by a new ExtendedNote that keeps only the serviceID
        // text. Its extra starts empty until splittaTreno writes the one-day mask into it.
        primo.composition.notes = new ExtendedNote();
        primo.composition.notes.text = service;

        return temp;
    }

    /** Restituisce il primo attachment con un servizio associato. */
    private Attachment primoServizio(Record treno) {
        // Returns null when no entry has a composition with a service.
        for (Attachment entry : treno.attachments) {
            if (entry.composition != null && entry.composition.notes != null)
                return entry;
        }
        return null;
    }

    private boolean[] maschera(int giorno) {
        // One-hot mask of seven slots, e.g. giorno 4 gives only slot 4 set.
        boolean[] temp = new boolean[7];

        for (int i = 0; i < 7; i++) {
            temp[i] = (i == giorno);
        }

        return temp;
    }

    private String giorno(int giorno) {
        // Suffixes for slots 0 to 6; any other value gives "??".
        switch (giorno) {
        case 0:
            return "Mo";
        case 1:
            return "Tu";
        case 2:
            return "We";
        case 3:
            return "Th";
        case 4:
            return "Fr";
        case 5:
            return "Sa";
        case 6:
            return "Su";
        }
        return "??";
    }

    private int gcd(int m, int n) {
        int a = Math.abs(m);
        int b = Math.abs(n);
        while (a != b) {
            if (a > b)
                a -= b;
            else
                b -= a;
        }

        return a;
    }

    /**
     * Imports one record as a single train. A route is built first, then the train is created, and
     * code, category, composition and periodicity are set on it. The new reference is stored in
     * treno.constraint. It returns true only when the train stays in the timetable, and rejections
     * after creation remove the train again.
     */
    private boolean importaTreno(Record treno) {
        // inizializza
        TrenoRiferimento idTreno = null;

        try {
            // The timetable code is the trainID when usaIdTreno is set, otherwise the trainNumber,
            // falling back to the trainID with a warning when the number is missing.
            String codice = panel.usaIdTreno ? treno.code : treno.status;
            if (!panel.usaIdTreno && codice == null) {
                codice = treno.code;
                panel.owner.logMessage(res.getString("RailMLImport.attenzione"),
                        MessageFormat.format(res.getString("RailMLImport.trenoSenzaNumero10"), treno.code));
            }

            // verifica se c'e' gia' un treno con quel codice
            if (timetable.getTreni().cercaTreno(codice) != null) {
                // An existing train with the same code means this record is skipped and nothing is
                // created.
                panel.owner.logMessage(res.getString("RailMLImport.errore"),
                        MessageFormat.format(res.getString("RailMLImport.trenoGiaPresente"), codice));
                return false;
            }

            // costruisce il percorso a partire dai dati lineari
            LinkedList<DatiPercorsoLocalita> percorso = buildPercorso(treno);

            // A route with fewer than two located stops is not imported; buildPercorso has already
            // logged the reason when it returned null.
            if (percorso == null || percorso.size() < 2) {
                return false;
            }

            // aggiunge il treno vero e proprio
            idTreno = timetable.getTreni().nuovoTreno();
            // From here on the train exists in the timetable, so each later rejection has to
            // remove it again.
            timetable.getTreni().setPercorso(idTreno, percorso);

            // setta l'eventuale progressivo come commerciale
            try {
                // A code that does not parse as a number leaves the commercial number unset
                // without failing the import.
                timetable.getTreni().setNumeroTreno(idTreno, timetable.getNumerazione().parseNumero(codice));
            }
            catch (ErroreGenerico ignore) {
            }

            // setta il codice della linea
            timetable.getTreni().setCodice(idTreno, 1, treno.category);

            // categoria
            if (!treno.attachments.isEmpty() && treno.attachments.getFirst().railsys != null
                    && treno.attachments.getFirst().railsys.text != null) {
                // A category present but unknown rejects the train. A missing category only
                // rejects it when panel.enabled is false; otherwise a warning is logged and
                // panel.minValue is used, if set.
                if (!categories.containsKey(treno.attachments.getFirst().railsys.text)) {
                    panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat
                            .format(res.getString("RailMLImport.categoriaTrenoNonValida"), codice, treno.date));
                    timetable.getTreni().rimuoviTreni(new HashSet<>(Arrays.asList(idTreno)));
                    return false;
                }

                int categoria = categories.get(treno.attachments.getFirst().railsys.text);
                timetable.getTreni().setCategoria(idTreno, categoria);
            }
            else {
                if (!panel.enabled) {
                    panel.owner.logMessage(res.getString("RailMLImport.errore"),
                            MessageFormat.format(res.getString("RailMLImport.categoriaTrenoNonTrovataErr"), codice));
                    timetable.getTreni().rimuoviTreni(new HashSet<>(Arrays.asList(idTreno)));
                    return false;
                }
                panel.owner.logMessage(res.getString("RailMLImport.attenzione"),
                        MessageFormat.format(res.getString("RailMLImport.categoriaTrenoNonTrovata"), codice));
                if (panel.minValue != null)
                    timetable.getTreni().setCategoria(idTreno, panel.minValue);
            }

            // prepara la composizione del treno
            IDatiComposizione datiComposizione = null;
            // Composition lookup tries compID, then rsID, then formationID. If none matches, the
            // train keeps no composition and only a warning is logged.
            Document2 mezzo = getMezzo(treno);
            if (mezzo != null) {
                if (compositions.containsKey(mezzo.title))
                    datiComposizione = compositions.get(mezzo.title);

                if (datiComposizione == null && mezzo.settings != null
                        && compositions.containsKey(mezzo.settings.locale))
                    datiComposizione = compositions.get(mezzo.settings.locale);

                if (datiComposizione == null && mezzo.tag != null && compositions.containsKey(mezzo.tag.value))
                    datiComposizione = compositions.get(mezzo.tag.value);
            }

            if (datiComposizione == null) {
                panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat
                        .format(res.getString("RailMLImport.composizioneTrenoNonValida"), codice,
                                mezzo != null ? mezzo.title : null));
            }
            else {
                timetable.getTreni().setComposizione(idTreno, datiComposizione);
            }

            // setta il valore della periodicità
            Service dati_periodicita = null;
            // The same rule as in splittaTreno: the first entry with a service decides, and its
            // operatingCode mask selects the weekly periodicity.
            if (panel.importaPeriodicita) {
                for (Attachment entry : treno.attachments) {
                    if (entry.composition != null && entry.composition.notes != null) {
                        String key = ((ExtendedNote) entry.composition.notes).extra;
                        dati_periodicita = periodicities.get(key);
                        break;
                    }
                }
            }

            // applica
            if (dati_periodicita != null) {
                DatiPeriodicitaTreno dp = new DatiPeriodicitaTreno(idTreno, 1, dati_periodicita.getId());
                timetable.getTreni().setPeriodicita(idTreno, new LinkedList<>(Arrays.asList(dp)));
            }
            else {
                // An unknown or missing mask gives the default periodicity instead of rejecting
                // the train.
                timetable.getTreni().setPeriodicitaPredefinita(idTreno);
            }

            // aggiorna il riferimento
            treno.constraint = idTreno;
            // The constraint just stored is what importaCorrispondenza checks, so connections only
            // attach to trains that were imported.
            return true;
        }
        catch (ErroreOperazione e) {
            // Operation errors are shown to the user in a dialog and count as skipped.
            Dialogs.showMessageWithType(null, e.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            return false;
        }
        catch (Exception e) {
            // Any other failure removes the train if it was already created, so no half-built
            // train stays in the timetable.
            e.printStackTrace();
            try {
                // rimuove il treno
                if (idTreno != null) {
                    timetable.getTreni().rimuoviTreni(new HashSet<>(Arrays.asList(idTreno)));
                }
            }
            catch (ErroreFamigliaNonValida ignore) {
            }

            return false;
        }
    }

    /** Importa la corrispondenza tra due treni. */
    private boolean importaCorrispondenza(Header corrispondenza) {
        // Returns false, so the caller logs a warning, when either train is missing or not
        // imported, the station is unknown, or the timetable refuses the connection.
        try {
            Record in = workbook.workbook.trainsById.get(corrispondenza.key);
            if (in == null)
                return false;
            // Both ends need a constraint, set only by a successful train or family import.
            if (in.constraint == null || corrispondenza.layout.constraint == null)
                return false;
            if (corrispondenza.attachment.stationID == null)
                return false;

            // il treno in arrivo deve concludersi nella località indicata
            List<DatiPercorsoLocalita> percorso = timetable.getTreni().getPercorso(in.constraint);
            // The arriving train has to end at the connection's station: its last route stop is
            // compared with the station of the entry holding the connection.
            int numero = percorso.size();
            DatiPercorsoLocalita tappa = percorso.get(numero - 1);
            if (tappa.idLocalita != corrispondenza.attachment.stationID.intValue()) {
                return false;
            }

            // The link joins the arriving train's last passage (number = route size) to the
            // departing train's first passage, so only end-to-start connections are represented.
            TrenoPassaggioCorrispondenza i = new TrenoPassaggioCorrispondenza(in.constraint, numero,
                    TrenoPassaggioCorrispondenza.Stato.IN_ARRIVO, true);
            TrenoPassaggioCorrispondenza u = new TrenoPassaggioCorrispondenza(corrispondenza.layout.constraint, 1,
                    TrenoPassaggioCorrispondenza.Stato.IN_PARTENZA, true);

            DatiTrenoCorrispondente dati = timetable.getCorrispondenze().getCorrispondenzaCorrente();
            dati.idLocalita = corrispondenza.attachment.stationID;
            dati.idTreniInArrivo.add(i);
            dati.idTreniInPartenza.add(u);

            // A "turnaround" operation sets the minimum reversal time, and anything else the
            // minimum continuation time. Both are the minConnTime duration in seconds, e.g. "PT5M"
            // gives 300.
            if ("turnaround".equalsIgnoreCase(corrispondenza.summary))
                dati.tempoMinimoInversione = (int) (df.newDuration(corrispondenza.label)
                        .getTimeInMillis(new Date(0)) / 1000);
            else
                dati.tempoMinimoProseguimento = (int) (df.newDuration(corrispondenza.label)
                        .getTimeInMillis(new Date(0)) / 1000);

            try {
                // A refusal by the timetable is reported as an ordinary failure rather than an
                // exception.
                timetable.getCorrispondenze().aggiungi(dati, false);
            }
            catch (IllegalArgumentException e) {
                return false;
            }

            return true;
        }
        catch (ErroreFamigliaNonValida | TrenoCorrispondenzaException ignore) {
            // Family and connection errors are printed and give false.
            ignore.printStackTrace();
        }

        return false;
    }

    /**
     * Imports one intervalGroupID as a family. It builds the unified route, computes period, train
     * counts and offsets, then links each member record to the family train with the same ordinal
     * and direction and sets its first and last passage. Composition, category and periodicity are
     * set only when every member agrees. Failures remove the family and return false.
     */
    private boolean importaFamiglia(String key) {
        // inizializza
        Integer familyId = null;

        try {
            // verifica se c'e' gia' una famiglia con quel codice
            String codice = key;
            // An existing family with the same code rejects the whole group.
            if (timetable.getFamiglie().cercaFamiglia(codice) != null) {
                panel.owner.logMessage(res.getString("RailMLImport.errore"),
                        MessageFormat.format(res.getString("RailMLImport.famigliaGiaPresente"), codice));
                return false;
            }

            // costruisce il percorso a partire dai dati lineari
            LinkedList<DatiFamigliaPercorsoLocalita> percorso = buildFamiglia(key);

            // buildFamiglia gives null when members cannot be merged or routed; a route with fewer
            // than two stops is also rejected.
            if (percorso == null || percorso.size() < 2) {
                panel.owner.logMessage(res.getString("RailMLImport.errore"),
                        MessageFormat.format(res.getString("RailMLImport.percorsoImpossibile"), codice));
                return false;
            }

            // nuova famiglia
            familyId = timetable.getFamiglie().nuovaFamiglia();
            timetable.getFamiglie().setPercorso(familyId, percorso);

            // numero di treni e periodo
            computePeriod(key);
            // computePeriod has filled periods, occs1, occs2, minTime, maxTime, offsets1 and
            // offsets2 for this key. Without a period the family is removed again.
            Integer period1 = periods.get(key);
            if (period1 != null) {
                timetable.getFamiglie().setPeriodo(familyId, period1);
                Integer occ1 = occs1.get(key);
                if (occ1 != null)
                    timetable.getFamiglie().setNumeroTreniDiretti(familyId, occ1);
                Integer occ2 = occs2.get(key);
                if (occ2 != null)
                    timetable.getFamiglie().setNumeroTreniInversi(familyId, occ2);
            }
            else {
                panel.owner.logMessage(res.getString("RailMLImport.errore"),
                        MessageFormat.format(res.getString("RailMLImport.cadenzaNonTrovataONonValida"), codice));
                timetable.getFamiglie().rimuoviFamiglie(new HashSet<>(Arrays.asList(familyId)));
                return false;
            }

            // setta il valore progressivo commerciale
            try {
                timetable.getFamiglie().setNomeFamiglia(familyId, timetable.getNumerazione().parseNumero(codice));
            }
            catch (ErroreGenerico ignore) {
            }

            // indicizza i treni della famiglia per progressiva
            Set<TrenoRiferimento> idTreni = timetable.getFamiglie().getTreni(familyId);
            // Family trains are indexed by ordinal. Those with a forward ordinal go to treni1, the
            // others to treni2 under their symmetric ordinal, matching offsets1 and offsets2.
            Map<Integer, TrenoRiferimento> treni1 = new HashMap<>();
            Map<Integer, TrenoRiferimento> treni2 = new HashMap<>();
            for (TrenoRiferimento id : idTreni) {
                if (id.getProgressivaTrenoFamiglia() != null)
                    treni1.put(id.getProgressivaTrenoFamiglia(), id);
                else
                    treni2.put(id.getProgressivaTrenoFamigliaSimmetrico(), id);
            }
            // The smallest forward and reverse departure offsets become the family's forward and
            // reverse offsets.
            Integer offset1 = minTime.get(key);
            Integer offset2 = maxTime.get(key);
            {
                if (offset1 != null)
                    timetable.getFamiglie().setOffsetDiretti(familyId, offset1);
                if (offset2 != null)
                    timetable.getFamiglie().setOffsetInversi(familyId, offset2);
            }
            // Every member is first set to unlimited passages, so only trains matched below become
            // limited to a first and last passage.
            for (TrenoRiferimento id : idTreni) {
                timetable.getTreni().setPassaggiFamigliaLimitati(id, false);
            }
            // per ogni treno della famiglia setta i passaggi iniziale e finale
            for (String codiceTreno : workbook.workbook.trainGroups.get(key)) {
                // 1-based positions of the first and last entries with a known station; they stay
                // at MAX_VALUE and 0 when none is known.
                int minIndex = Integer.MAX_VALUE, maxIndex = 0;

                int index = 1;
                LinkedList<Attachment> entries = lists.get(key).get(codiceTreno);
                for (Attachment entry : entries) {
                    if (entry.stationID != null) {
                        minIndex = Math.min(minIndex, index);
                        maxIndex = Math.max(maxIndex, index);
                    }

                    index++;
                }

                Integer initialIndex;
                Integer finalIndex;
                // For a forward train the 0-based start in the unified list plus the 1-based entry
                // index gives the unified position, e.g. idx 2, minIndex 1 and maxIndex 4 give 3
                // and 6.
                if (DirezioneTreno.Diretto.equals(directions.get(codiceTreno))) {
                    // posizione del treno negli orari unificati
                    Integer idx = lineUndecoder(times.get(key), entries, codiceTreno, directions.get(codiceTreno));

                    initialIndex = idx + minIndex;
                    finalIndex = idx + maxIndex;
                }
                else {
                    // posizione del treno invertito negli orari unificati
                    Integer idx = lineUndecoder(times.get(key), reverse(entries), codiceTreno,
                            directions.get(codiceTreno));

                    // For a reversed train positions are counted from the other end, e.g. 5
                    // entries, idx 1, minIndex 2 and maxIndex 4 give initialIndex 3 and finalIndex
                    // 1.
                    initialIndex = entries.size() - idx - minIndex + 1;
                    finalIndex = entries.size() - idx - maxIndex + 1;
                }

                // rimappa initialIndex, finalIndex sui passaggi della famiglia
                Integer invio = indices.get(key).containsKey(initialIndex) ? indices.get(key).get(initialIndex) : null;
                Integer pdir = indices.get(key).containsKey(finalIndex) ? indices.get(key).get(finalIndex) : null;
                // The member's ordinal in its direction selects the matching family train.
                Integer progressiva = DirezioneTreno.Diretto.equals(directions.get(codiceTreno))
                        ? offsets1.getOrDefault(codiceTreno, null)
                        : offsets2.getOrDefault(codiceTreno, null);
                TrenoRiferimento ids;
                if (DirezioneTreno.Diretto.equals(directions.get(codiceTreno)))
                    ids = treni1.get(progressiva);
                else
                    ids = treni2.get(progressiva);
                // Passages are limited only when both ends were mapped; otherwise the train keeps
                // the full family route.
                if (ids != null) {
                    if (invio != null && pdir != null) {
                        timetable.getTreni().setPassaggiFamigliaLimitati(ids, true);

                        timetable.getTreni().setPrimoPassaggio(ids, invio);
                        timetable.getTreni().setUltimoPassaggio(ids, pdir);
                    }

                    // The commercial number comes from trainNumber unless usaIdTreno is set,
                    // falling back to the trainID.
                    String tno = codiceTreno;
                    if (!panel.usaIdTreno) {
                        tno = workbook.workbook.trainsById.get(codiceTreno).status;
                        tno = tno != null ? tno : codiceTreno;
                    }

                    // setta l'eventuale progressivo come commerciale
                    timetable.getTreni().setNumeroTreno(ids, tno);
                    try {
                        timetable.getTreni().setNumeroTreno(ids, timetable.getNumerazione().parseNumero(tno));
                    }
                    catch (ErroreGenerico ignore) {
                    }

                    // riferimento
                    Record t = workbook.workbook.trainsById.get(codiceTreno);
                    // constraint lets connections attach to this family train.
                    if (t != null)
                        t.constraint = ids;
                }
                else {
                    // A member with no matching family train is only printed, and the family
                    // import goes on.
                    System.out.println(
                            "idTreno non trovato (" + directions.get(codiceTreno) + ", " + progressiva + ")");
                }
            }

            // composizione
            IDatiComposizione datiComposizione = null;
            // The composition is set only if every member that resolves one, by compID or rsID,
            // gives the same one. A conflict, or an rsID that is unknown, stops the scan and
            // leaves the family without a composition.
            boolean exit = false;
            for (String codiceTreno : workbook.workbook.trainGroups.get(key)) {
                if (exit)
                    break;
                Document2 mezzo = getMezzo(workbook.workbook.trainsById.get(codiceTreno));

                if (mezzo == null)
                    continue;

                if (compositions.containsKey(mezzo.title)) {
                    if (datiComposizione == null || datiComposizione.equals(compositions.get(mezzo.title)))
                        datiComposizione = compositions.get(mezzo.title);
                    else {
                        panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat
                                .format(res.getString("RailMLImport.composizioneTreniFamigliaNonOmogenea"), key));
                        exit = true;
                        continue;
                    }
                }
                else if (mezzo.settings != null) {
                    if (compositions.containsKey(mezzo.settings.locale)) {
                        if (datiComposizione == null
                                || datiComposizione.equals(compositions.get(mezzo.settings.locale)))
                            datiComposizione = compositions.get(mezzo.settings.locale);
                        else {
                            panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat
                                    .format(res.getString("RailMLImport.composizioneTreniFamigliaNonOmogenea"), key));
                            exit = true;
                            continue;
                        }
                    }
                    else {
                        panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat
                                .format(res.getString("RailMLImport.composizioneTrenoNonValida"), key, mezzo.title));
                        exit = true;
                    }
                }
            }

            // assegna la composizione solo se omogenea e valida
            if (!exit) {
                // If no member gave a composition, only a warning is logged.
                if (datiComposizione == null) {
                    panel.owner.logMessage(res.getString("RailMLImport.attenzione"),
                            MessageFormat.format(res.getString("RailMLImport.composizioneFamigliaSenzaDescrizione"), key));
                }
                else
                    timetable.getFamiglie().setComposizione(familyId, datiComposizione);
            }

            // categoria
            String temp = null;
            // The category comes from each member's kind attribute. Differing values are logged
            // but the first non-null one is used. A missing category follows the same
            // panel.enabled and minValue rules as single trains.
            for (String trainID : workbook.workbook.trainGroups.get(key)) {
                Record treno = workbook.workbook.trainsById.get(trainID);
                if (treno.date == null)
                    continue;
                if (temp == null)
                    temp = treno.date;
                if (!treno.date.equals(temp)) {
                    panel.owner.logMessage(res.getString("RailMLImport.attenzione"),
                            MessageFormat.format(res.getString("RailMLImport.categoriaTreniFamigliaNonOmogenea"), key));
                }
            }
            if (temp != null) {
                Integer idCategoria = categories.getOrDefault(temp, null);
                if (idCategoria == null) {
                    panel.owner.logMessage(res.getString("RailMLImport.attenzione"),
                            MessageFormat.format(res.getString("RailMLImport.categoriaFamigliaNonValida"), key, temp));
                }
                else
                    timetable.getFamiglie().setCategoria(familyId, idCategoria);
            }
            else {
                if (!panel.enabled) {
                    panel.owner.logMessage(res.getString("RailMLImport.errore"),
                            MessageFormat.format(res.getString("RailMLImport.categoriaFamigliaNonTrovataErr"), key));
                    timetable.getFamiglie().rimuoviFamiglie(new HashSet<>(Arrays.asList(familyId)));
                    return false;
                }
                panel.owner.logMessage(res.getString("RailMLImport.attenzione"),
                        MessageFormat.format(res.getString("RailMLImport.categoriaFamigliaNonTrovata"), key));
                if (panel.minValue != null)
                    timetable.getFamiglie().setCategoria(familyId, panel.minValue);
            }

            // setta il valore della periodicità
            temp = null;
            // The periodicity key is read from each member's first entry. A different key logs a
            // warning and clears the choice, so no mask-based periodicity is set.
            for (String trainID : workbook.workbook.trainGroups.get(key)) {
                String chiave = ((ExtendedNote) workbook.workbook.trainsById.get(trainID).attachments.getFirst()
                        .composition.notes).extra;
                if (temp == null && chiave != null)
                    temp = chiave;

                if (chiave != null && !chiave.equals(temp)) {
                    panel.owner.logMessage(res.getString("RailMLImport.attenzione"),
                            MessageFormat.format(res.getString("RailMLImport.periodicitaFamigliaNonOmogenea"), key));
                    temp = null;
                    break;
                }
            }
            // A common key with no matching weekly periodicity sets none and the family is still
            // kept.
            if (temp != null) {
                Service dati_periodicita = periodicities.get(temp);
                if (dati_periodicita != null) {
                    DatiPeriodicitaFamiglia dp = new DatiPeriodicitaFamiglia();
                    dp.idFamiglia = familyId;
                    dp.daPassaggio = 1;
                    dp.idServizio = dati_periodicita.getId();
                    timetable.getFamiglie().setPeriodicita(new LinkedList<>(Arrays.asList(dp)));
                }
            }
            else {
                // Without a common periodicity the family either gets panel.maxValue as its
                // service, when forzaFamiglieSenzaPeriodicita is set, or is removed.
                if (panel.forzaFamiglieSenzaPeriodicita) {
                    panel.owner.logMessage(res.getString("RailMLImport.attenzione"),
                            MessageFormat.format(res.getString("RailMLImport.famigliaSenzaPeriodicita"), key));
                    // assegna la periodicità predefinita
                    DatiPeriodicitaFamiglia dp = new DatiPeriodicitaFamiglia();
                    dp.idFamiglia = familyId;
                    dp.daPassaggio = 1;
                    dp.idServizio = panel.maxValue;
                    timetable.getFamiglie().setPeriodicita(new LinkedList<>(Arrays.asList(dp)));
                }
                else {
                    // rimuove la famiglia
                    panel.owner.logMessage(res.getString("RailMLImport.errore"),
                            MessageFormat.format(res.getString("RailMLImport.famigliaSenzaPeriodicitaErr"), key));
                    timetable.getFamiglie().rimuoviFamiglie(new HashSet<>(Arrays.asList(familyId)));
                    return false;
                }
            }

            return true;
        }
        catch (Exception e) {
            // Any unexpected failure removes the family if it was already created.
            e.printStackTrace();
            try {
                // rimuove la famiglia
                if (familyId != null) {
                    timetable.getFamiglie().rimuoviFamiglie(new HashSet<>(Arrays.asList(familyId)));
                }
            }
            catch (ErroreFamigliaNonValida ignore) {
            }

            return false;
        }
    }

    // -------------------------------------------------------------
    // ------ costruzione percorso di un treno/famiglia ------------
    // -------------------------------------------------------------

    /** Costruisce il percorso di una famiglia. */
    private LinkedList<DatiFamigliaPercorsoLocalita> buildFamiglia(String chiave) {
        // Builds the family route from the unified time list, one unified entry at a time,
        // recording in indices which family passage each unified position became.
        LinkedList<DatiFamigliaPercorsoLocalita> route = new LinkedList<>();
        LinkedList<Attachment> unified = getTimes(chiave);
        if (unified == null)
            return null;
        // The unified list is kept for computePeriod and importaFamiglia, which need the same
        // positions as indices.
        times.put(chiave, unified);

        // costruisce il percorso
        for (int i = 0; i < unified.size(); i++) {
            // indices is created lazily, and a second call for the same key adds to the existing
            // map.
            if (!indices.containsKey(chiave))
                indices.put(chiave, new HashMap<>());

            // A single failing stop, unroutable or with an arc lacking its inverse, discards the
            // whole family route.
            if (!addFamily(unified, i, route, chiave))
                return null;
        }

        // An empty route is returned as is and importaFamiglia rejects it. Times are only
        // interpolated when both the first and the last stop carry a time.
        if (route.isEmpty())
            return route;

        // interpola solo se partenza e arrivo hanno un orario
        if (!route.getFirst().orarioInterpolato && !route.getLast().orarioInterpolato)
            TravelTimeInterpolator.interpolateFamilyRoute(timetable, route, true, false, false, false);

        return route;
    }

    /**
     * Appends unified entry i to the family route d. It returns false only when the route cannot
     * be extended or a chosen arc has no inverse. Unrecognised stations are logged and skipped by
     * returning true, and missing or bad data below only logs warnings.
     */
    private boolean addFamily(LinkedList<Attachment> times, int i,
            LinkedList<DatiFamigliaPercorsoLocalita> d, String chiave) {
        // inizializza
        Attachment entry = times.get(i);
        DatiFamigliaPercorsoLocalita tappa = new DatiFamigliaPercorsoLocalita();
        // Messages name the family key, because a unified entry no longer belongs to one train.
        String tno = chiave;

        // controlla l'id della località
        if (entry.stationID == null) {
            // A skipped position leaves no entry in indices, so a member whose limits fall on it
            // stays unlimited.
            if (entry.posID != null && !entry.posID.trim().isEmpty())
                panel.owner.logMessage(res.getString("RailMLImport.attenzione"),
                        MessageFormat.format(res.getString("RailMLImport.localitaNonRiconosciuteFamiglia10"), entry.posID, tno));
            else
                panel.owner.logMessage(res.getString("RailMLImport.attenzione"),
                        MessageFormat.format(res.getString("RailMLImport.trenoSenzaLocalitaFamiglia"), tno));
            return true;
        }

        // aggiunge la tappa al percorso
        if (d.isEmpty()) {
            // The first located stop becomes passage 1, keyed by the 1-based unified position i +
            // 1.
            tappa.idLocalita = entry.stationID;
            d.add(tappa);

            // memorizza il legame
            indices.get(chiave).put(i + 1, 1);
        }
        else {
            DatiFamigliaPercorsoLocalita ultima = d.getLast();
            // The planner may add intermediate stops; the unified position is mapped to the new
            // last stop, which is then the one configured below.
            if (planner.estendiPercorsoFamiglia(d, entry.stationID,
                    PathMetric.NUMERO_ARCHI_ATTRAVERSATI, null) == RouteResult.OK) {
                tappa = d.getLast();

                // memorizza il legame
                indices.get(chiave).put(i + 1, d.size());
            }
            else {
                panel.owner.logMessage(res.getString("RailMLImport.errore"), MessageFormat.format(res.getString("RailMLImport.percorsoImpossibileFamigliaTraLocalita"), tno,
                        timetable.getInfrastruttura().getDescrizioneLocalita(ultima.idLocalita, panel.tipoCodice.getID()), entry.posID));
                return false;
            }
        }

        // tipo di passaggio nella nuova stazione
        switch (entry.type) {
        // Family stop types also accept "operational" as a service stop; any other value, "stop"
        // included, becomes an ordinary stop.
        case "operational":
            tappa.tipoPassaggio = TipoPassaggio.FERMATA_SERVIZIO;
            break;
        case "pass":
            tappa.tipoPassaggio = TipoPassaggio.TRANSITO;
            break;
        case "begin":
            tappa.tipoPassaggio = TipoPassaggio.PARTENZA;
            break;
        case "end":
            tappa.tipoPassaggio = TipoPassaggio.ARRIVO;
            break;
        default:
            tappa.tipoPassaggio = TipoPassaggio.FERMATA;
            break;
        }

        // dati della località (durate)
        if (entry.minStopTime != null) {
            // xs:duration to whole seconds measured from the epoch, e.g. "PT1M30S" gives 90; a bad
            // string logs a warning and leaves the field unchanged.
            try {
                tappa.tempoDiSostaMinimo = (int) (df.newDuration(entry.minStopTime).getTimeInMillis(new Date(0)) / 1000);
            }
            catch (IllegalArgumentException e) {
                panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat
                        .format(res.getString("RailMLImport.tempoSostaMinimoErratoFamiglia10"), entry.posID, tno));
            }
        }
        if (entry.addStopTime != null) {
            try {
                tappa.tempoDiSostaAddizionale = (int) (df.newDuration(entry.addStopTime).getTimeInMillis(new Date(0))
                        / 1000);
            }
            catch (IllegalArgumentException e) {
                panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat
                        .format(res.getString("RailMLImport.tempoSostaAddizionaleErratoFamiglia10"), entry.posID, tno));
            }
        }
        if (entry.supStopTime != null) {
            try {
                tappa.tempoDiSostaSupplementare = (int) (df.newDuration(entry.supStopTime).getTimeInMillis(new Date(0))
                        / 1000);
            }
            catch (IllegalArgumentException e) {
                panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat.format(
                        res.getString("RailMLImport.tempoSostaSupplementareErratoFamiglia10"), entry.posID, tno));
            }
        }

        // orario
        if (entry.arrival != null)
            tappa.oraArrivo = parseTime(entry.arrival);
        // A transit or stop with only a departure time gets it as its arrival too.
        if (entry.departure != null)
            tappa.oraPartenza = parseTime(entry.departure);
        // ora di arrivo mancante per transiti e fermate
        if (tappa.oraArrivo == null)
            if (tappa.tipoPassaggio.isTransito() || tappa.tipoPassaggio.isFermata())
                tappa.oraArrivo = tappa.oraPartenza;

        // orari pubblicati
        if (entry.publishedArrival != null) {
            tappa.arrivoPubblicato = parseTime(entry.publishedArrival);
        }
        if (entry.publishedDeparture != null) {
            tappa.partenzaPubblicata = parseTime(entry.publishedDeparture);
        }

        // A stop with neither time is marked for interpolation.
        tappa.orarioInterpolato = tappa.oraArrivo == null && tappa.oraPartenza == null;

        // binario
        String trackID = entry.trackID;
        // The alternative track comes from the Alt fields, which pathMerge fills at a junction
        // when the joined train was reversed.
        String trackID2 = entry.trackIDAlt;
        // se richiesto, usa trackInfo al posto di trackID
        if (panel.usaTrackInfo) {
            trackID = entry.trackInfo;
            trackID2 = entry.trackInfoAlt;
        }
        // A prefix of one character and a hyphen is removed before matching, e.g. "A-12" becomes
        // "12"; matching is case-insensitive on the track description.
        if (trackID != null) {
            // controlla se ha un prefisso del tipo x-xxxx ed in tal caso lo rimuove
            if (Pattern.matches("^.-..*$", trackID))
                trackID = trackID.substring(2);

            // Stations without tracks skip matching silently; an unknown track only logs a
            // warning.
            Map<Integer, ?> bins = timetable.getInfrastruttura().getBinari(entry.stationID);
            if (bins != null && !bins.isEmpty()) {
                for (Integer binario : bins.keySet()) {
                    if (trackID.equalsIgnoreCase(
                            timetable.getInfrastruttura().getDescrizioneBinario(entry.stationID, binario, panel.tipoCodice.getID()))) {
                        tappa.setPiazzamento1(binario);
                        break;
                    }
                }

                if (tappa.getPiazzamento1() == null) {
                    panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat
                            .format(res.getString("RailMLImport.binarioNonRiconosciutoFamiglia10"), trackID, entry.posID, tno));
                }
            }
        }
        // The second track is matched the same way and stored as the second placement.
        if (trackID2 != null) {
            // controlla se ha un prefisso del tipo x-xxxx ed in tal caso lo rimuove
            if (Pattern.matches("^.-..*$", trackID2))
                trackID2 = trackID2.substring(2);

            Map<Integer, ?> bins = timetable.getInfrastruttura().getBinari(entry.stationID);
            if (bins != null && !bins.isEmpty()) {
                for (Integer binario : bins.keySet()) {
                    if (trackID2.equalsIgnoreCase(
                            timetable.getInfrastruttura().getDescrizioneBinario(entry.stationID, binario, panel.tipoCodice.getID()))) {
                        tappa.setPiazzamento2(binario);
                        break;
                    }
                }

                if (tappa.getPiazzamento2() == null) {
                    panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat
                            .format(res.getString("RailMLImport.binarioNonRiconosciutoFamiglia10"), trackID2, entry.posID, tno));
                }
            }
        }

        // arco di collegamento
        if (entry.section != null && i < times.size() - 1) {
            // The last entry has no outgoing leg, so its section is ignored.
            DatiFamigliaPercorsoArco arco = new DatiFamigliaPercorsoArco();
            String tuo = entry.section.sectionID.trim();
            Integer arco_id = null;
            Attachment entry2 = times.get(i + 1);

            // per prima cosa cerca una linea con il nome dato
            if (!panel.soloArchi && !tuo.equals("dummy")) {
                // A sectionID first names a line, unless soloArchi is set or it is "dummy"; the
                // arc from this station to the next one on that line is used.
                Integer lineId = lineDescs.get(tuo);
                if (lineId == null) {
                    panel.owner.logMessage(res.getString("RailMLImport.attenzione"),
                            MessageFormat.format(res.getString("RailMLImport.lineaNonRiconosciutaFamiglia"), tuo, tno));
                }
                else if (entry2.stationID != null) {
                    // cerca l'arco verso la stazione giusta che appartiene alla linea
                    for (DatiArco a : arcs.get(entry.stationID)) {
                        if (a.idLocalitaDestinazione == entry2.stationID.intValue() && lineId.equals(a.idLinea)) {
                            arco_id = a.idArco;
                            break;
                        }
                    }

                    if (arco_id == null) {
                        panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat.format(
                                res.getString("RailMLImport.localitaDestinazioneLineaSconosciutaFamiglia10"), tuo, entry.posID, tno));
                    }
                }
                else {
                    panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat.format(
                            res.getString("RailMLImport.localitaDestinazioneLineaSconosciutaFamiglia10"), tuo, entry.posID, tno));
                }
            }
            // Otherwise the sectionID is looked up as an arc description, and the arc is dropped
            // if it does not lead to the next station.
            if (arco_id == null) {
                // prova a cercare un arco con quell'id
                arco_id = arcDescs.get(tuo);

                if (arco_id != null) {
                    // ma controlla che vada alla stazione giusta
                    if (entry2.stationID != null) {
                        boolean trovato = false;
                        for (DatiArco a : arcs.get(entry.stationID)) {
                            if (a.idLocalitaDestinazione == entry2.stationID.intValue() && arco_id.equals(a.idArco)) {
                                trovato = true;
                                break;
                            }
                        }

                        if (!trovato) {
                            arco_id = null;
                        }
                    }
                }

                if (arco_id == null) {
                    if (panel.soloArchi) {
                        panel.owner.logMessage(res.getString("RailMLImport.attenzione"),
                                MessageFormat.format(res.getString("RailMLImport.arcoNonTrovatoFamiglia10"), tuo, entry.posID, tno));
                    }
                }
            }

            // Run times are only read when an arc was found; a leg without an arc keeps no arc
            // data.
            if (arco_id != null) {
                if (entry.section.addRunTime != null) {
                    try {
                        arco.tempoPercorrenzaAddizionale = (int) (df.newDuration(entry.section.addRunTime)
                                .getTimeInMillis(new Date(0)) / 1000);
                    }
                    catch (IllegalArgumentException e) {
                        panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat.format(
                                res.getString("RailMLImport.tempoPercorrenzaAggiuntoErratoFamiglia10"), tuo, entry.posID, tno));
                    }
                }
                if (entry.section.minRunTime != null) {
                    try {
                        arco.tempoPercorrenzaMinimo = (int) (df.newDuration(entry.section.minRunTime)
                                .getTimeInMillis(new Date(0)) / 1000);
                    }
                    catch (IllegalArgumentException e) {
                        panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat.format(
                                res.getString("RailMLImport.tempoPercorrenzaTecnicoErratoFamiglia10"), tuo, entry.posID, tno));
                    }
                }
                if (entry.section.supRunTime != null) {
                    try {
                        arco.tempoPercorrenzaSupplementare = (int) (df.newDuration(entry.section.supRunTime)
                                .getTimeInMillis(new Date(0)) / 1000);
                    }
                    catch (IllegalArgumentException e) {
                        panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat.format(
                                res.getString("RailMLImport.tempoPercorrenzaSupplementareErratoFamiglia10"), tuo, entry.posID, tno));
                    }
                }

                // A family arc needs its inverse for trains running the other way; without one the
                // family route fails.
                arco.idArco = arco_id;
                if (revArcs.containsKey(arco_id))
                    arco.idArcoInverso = revArcs.get(arco_id);
                else
                    return false;
                tappa.datiFamigliaPercorsoArco = arco;

                // costruisce la stazione successiva
                DatiFamigliaPercorsoLocalita nextLocality = new DatiFamigliaPercorsoLocalita();
                // The arc's destination is appended as a transit without times. The next entry
                // then extends the route from there.
                nextLocality.idLocalita = timetable.getInfrastruttura().getArchi().get(arco_id).idLocalitaDestinazione;
                nextLocality.tipoPassaggio = TipoPassaggio.TRANSITO;
                nextLocality.oraArrivo = null;
                nextLocality.oraPartenza = null;

                // aggiunge
                d.addLast(nextLocality);
            }
        }

        return true;
    }

    /** Retrieve the list of <i>times</i> by train group. */
    private LinkedList<Attachment> getTimes(String chiave) {
        // raccoglie gli orari dei treni della famiglia una sola volta
        if (!lists.containsKey(chiave)) {
            // Members' entry lists are collected once per family; later calls reuse lists but
            // unify again.
            lists.put(chiave, new HashMap<>());

            for (String trenoID : workbook.workbook.trainGroups.get(chiave)) {
                Record temp = workbook.workbook.trainsById.get(trenoID);
                lists.get(chiave).put(trenoID, temp.attachments);
            }
        }

        return unifyTimes(chiave);
    }

    /**
     * Merges all members' entry lists into one list that every member overlaps, in recorded or
     * reversed order. It returns null if some member cannot be joined, if times are incompatible,
     * or if a merge or rebase fails. The direction chosen for each member is recorded in
     * directions.
     */
    private LinkedList<Attachment> unifyTimes(String chiave) {
        LinkedList<Attachment> d = new LinkedList<>();

        // treni gia' uniti al percorso
        Set<String> utilizzati = new HashSet<>();

        // Passes repeat while any member joined, because a member that overlaps nothing now may
        // overlap once others have extended the list.
        boolean good = true;
        while (good) {
            good = false;

            for (Map.Entry<String, LinkedList<Attachment>> entry : lists.get(chiave).entrySet()) {
                // A failed merge leaves d null and ends unification.
                if (d == null)
                    return null;
                if (utilizzati.contains(entry.getKey()))
                    continue;
                String idTreno = entry.getKey();
                LinkedList<Attachment> next = entry.getValue();

                // il primo treno viene copiato cosi' com'e'
                if (d.isEmpty()) {
                    // The first member seeds the list as copies and counts as forward.
                    for (Attachment orario : next) {
                        d.add(new Attachment(orario));
                    }
                    utilizzati.add(entry.getKey());
                    directions.put(idTreno, DirezioneTreno.Diretto);
                    good = true;
                    continue;
                }

                // il treno prosegue il percorso
                Integer idx = lineUndecoder(d, next, idTreno, DirezioneTreno.Diretto);
                // Four joins are tried in order: the member continues the list, the list continues
                // the member, and then the same two with the member reversed.
                if (idx != null) {
                    directions.put(idTreno, DirezioneTreno.Diretto);
                    d = pathMerge(d, next, idx, idTreno);
                    utilizzati.add(entry.getKey());
                    good = true;
                    continue;
                }

                // il percorso prosegue il treno
                idx = lineUndecoder(next, d, idTreno, DirezioneTreno.Diretto);
                if (idx != null) {
                    directions.put(idTreno, DirezioneTreno.Diretto);
                    d = pathMerge(next, d, idx, idTreno);
                    utilizzati.add(entry.getKey());
                    good = true;
                    continue;
                }

                // prova con il treno invertito
                next = reverse(next);

                // Reversed joins record Inverso, so later lookups for this member also reverse its
                // entries.
                idx = lineUndecoder(d, next, idTreno, DirezioneTreno.Inverso);
                if (idx != null) {
                    directions.put(idTreno, DirezioneTreno.Inverso);
                    d = pathMerge(d, next, idx, idTreno);
                    utilizzati.add(entry.getKey());
                    good = true;
                    continue;
                }

                idx = lineUndecoder(next, d, idTreno, DirezioneTreno.Inverso);
                if (idx != null) {
                    directions.put(idTreno, DirezioneTreno.Inverso);
                    d = pathMerge(next, d, idx, idTreno);
                    utilizzati.add(entry.getKey());
                    good = true;
                    continue;
                }
            }
        }

        // tutti i treni devono essere stati uniti al percorso
        LinkedList<LinkedList<Attachment>> temp = new LinkedList<>(lists.get(chiave).values());
        // A member still unjoined after the last pass makes the family invalid.
        if (utilizzati.size() < temp.size()) {
            panel.owner.logMessage(res.getString("RailMLImport.errore"), MessageFormat
                    .format(res.getString("RailMLImport.treniFamigliaConPercorsoIncompatibile"), chiave));
            return null;
        }

        // testa la compatibilita tra i vari tempi
        for (int i = 0; i < temp.size() - 1; i++) {
            // Every pair of members must have equal dwell and run times where they overlap, in one
            // of the four orientations.
            for (int j = i; j < temp.size(); j++) {
                if (!isCompatible(temp.get(i), temp.get(j))) {
                    panel.owner.logMessage(res.getString("RailMLImport.errore"),
                            MessageFormat.format(res.getString("RailMLImport.treniFamigliaConTempiPercorsoIncompatibile"), chiave));
                    return null;
                }
                if (!isCompatible(temp.get(j), temp.get(i))) {
                    panel.owner.logMessage(res.getString("RailMLImport.errore"),
                            MessageFormat.format(res.getString("RailMLImport.treniFamigliaConTempiPercorsoIncompatibile"), chiave));
                    return null;
                }
            }
        }

        if (d == null)
            return null;

        // trasla gli orari rispetto alla partenza del primo elemento
        if (!d.isEmpty()) {
            // Times are rebased to the first departure, e.g. departures at 3600 and 4200 become 0
            // and 600.
            int partenza = parseTime(d.getFirst().departure);
            try {
                for (Attachment element : d) {
                    if (element.arrival != null)
                        element.arrival = formatTime(parseTime(element.arrival) - partenza);
                    if (element.departure != null)
                        element.departure = formatTime(parseTime(element.departure) - partenza);
                }
            }
            catch (NullPointerException e) {
                return null;
            }
        }

        return d;
    }

    /**
     * Overlays second onto first starting at index idx and extends the result past first's end,
     * shifting second's times so they line up with first at the join. Example: first has A dep 0,
     * B arr 600 dep 660; second starts at B dep 4260 and reaches C arr 4860. With idx 1 the shift
     * is 3600 and C arrives at 1260.
     */
    private LinkedList<Attachment> pathMerge(LinkedList<Attachment> first, LinkedList<Attachment> second, int idx,
                                             String trainId) {
        // inizializza
        LinkedList<Attachment> temp = new LinkedList<>();

        for (Attachment orario : first) {
            temp.add(new Attachment(orario));
        }

        // i counts second's entries: those landing inside first overwrite it, the rest are
        // appended.
        int i = 0;

        for (Attachment d : second) {
            if (idx + i < first.size()) {
                temp.set(idx + i++, new Attachment(d));
            }
            else {
                temp.addLast(new Attachment(d));
                i++;
            }
        }

        // An empty first gives an empty result.
        if (first.isEmpty())
            return new LinkedList<>();
        Attachment corsa1 = first.get(idx);
        Attachment corsa2 = second.get(0);

        // calcola differenze temporali
        Integer diff1 = parseTime(corsa1.departure);
        // diff is the time shift that brings second's first departure onto first's departure at
        // idx.
        int diff = parseTime(corsa2.departure) - diff1;

        // ripristina la partenza nel punto di attacco
        Attachment sostituito = temp.get(idx);
        // The join entry keeps first's departure.
        sostituito.departure = corsa1.departure;
        // The joining train's track at the join goes into trackInfo when it is forward, or into
        // trackInfoAlt when reversed.
        if (directions.getOrDefault(trainId, DirezioneTreno.Diretto) == DirezioneTreno.Diretto)
            sostituito.trackInfo = second.get(0).trackInfo;
        else
            sostituito.trackInfoAlt = second.get(0).trackInfo;

        if (idx > 0)
            sostituito.arrival = formatTime(parseTime(first.get(idx).arrival));
        // trasla gli orari del secondo tratto a partire dal punto di attacco
        for (int j = idx; j < temp.size() && j - idx < second.size(); j++) {
            // Each overlaid entry takes second's track and second's times minus diff.
            Attachment orario = second.get(j - idx);
            Attachment sostituto = temp.get(j);

            // copia binario
            sostituto.trackInfo = orario.trackInfo;

            // trasla
            if (orario.departure != null)
                sostituto.departure = formatTime(parseTime(orario.departure) - diff);
            if (orario.arrival != null)
                sostituto.arrival = formatTime(parseTime(orario.arrival) - diff);
        }

        // trasla gli orari rispetto alla partenza del primo elemento
        int partenza = parseTime(temp.getFirst().departure);
        // The merged list is rebased so it starts at 0.
        if (partenza != 0) {
            try {
                for (Attachment d : temp) {
                    if (d.arrival != null)
                        d.arrival = formatTime(parseTime(d.arrival) - partenza);
                    if (d.departure != null)
                        d.departure = formatTime(parseTime(d.departure) - partenza);
                }
            }
            catch (NullPointerException e) {
                return null;
            }
        }

        return temp;
    }

    /** Controlla che l'aggiunta di un treno alla famiglia avvenga con compatibilita' temporale. */
    private boolean isCompatible(LinkedList<Attachment> first, LinkedList<Attachment> second) {
        // controlla le 4 possibili combinazioni
        return everything(first, second)
                || everything(first, reverse(second))
                || everything(reverse(first), second)
                || everything(reverse(first), reverse(second));
    }

    /**
     * Checks that where second overlaps first, the stop durations (min, additional,
     * supplementary), the dwell times and the run times are equal. Two lists with no overlap are
     * compatible. A stop duration given on first but missing or unparsable on second makes them
     * incompatible.
     */
    private boolean everything(LinkedList<Attachment> first, LinkedList<Attachment> second) {
        if (first == null || second == null)
            return false;

        // trova l'indice di inizio della sovrapposizione
        Integer startIndex = lineUndecoder(first, second);
        // se due treni non hanno nessun punto in comune sono perfettamente compatibili
        if (startIndex == null)
            return true;

        // controlla ogni passaggio
        for (int i = 0; i < Math.min(first.size() - startIndex, second.size()); i++) {
            // Entries are compared pairwise from the overlap start until either list ends.
            Attachment firstEntry = first.get(startIndex + i);
            Attachment secondEntry = second.get(i);

            // controlla che i due treni abbiano gli stessi tempi di sosta
            if (firstEntry.minStopTime != null) {
                // Compared in whole seconds, so "PT60S" and "PT1M" count as equal.
                try {
                    Duration b = df.newDuration(firstEntry.minStopTime);
                    Duration e = df.newDuration(secondEntry.minStopTime);
                    if (b.getTimeInMillis(new Date(0)) / 1000 != e.getTimeInMillis(new Date(0)) / 1000) {
                        return false;
                    }
                }
                catch (Exception e) {
                    return false;
                }
            }
            if (firstEntry.addStopTime != null) {
                try {
                    Duration b = df.newDuration(firstEntry.addStopTime);
                    Duration e = df.newDuration(secondEntry.addStopTime);
                    if (b.getTimeInMillis(new Date(0)) / 1000 != e.getTimeInMillis(new Date(0)) / 1000) {
                        return false;
                    }
                }
                catch (Exception e) {
                    return false;
                }
            }
            if (firstEntry.supStopTime != null) {
                try {
                    Duration b = df.newDuration(firstEntry.supStopTime);
                    Duration e = df.newDuration(secondEntry.supStopTime);
                    if (b.getTimeInMillis(new Date(0)) / 1000 != e.getTimeInMillis(new Date(0)) / 1000) {
                        return false;
                    }
                }
                catch (Exception e) {
                    return false;
                }
            }

            // controlla che la durata delle soste coincida
            if (firstEntry.arrival == null || secondEntry.arrival == null || firstEntry.departure == null
                    || secondEntry.departure == null)
                continue;
            // Dwell is departure minus arrival, with a departure before the arrival read as the
            // next day, e.g. arrival 86100 and departure 300 give 86700 - 86100 = 600.
            Integer arrivo1 = parseTime(firstEntry.arrival);
            Integer arrivo2 = parseTime(secondEntry.arrival);
            Integer p1 = parseTime(firstEntry.departure);
            Integer p2 = parseTime(secondEntry.departure);
            // controlla se qualcuno passa la mezzanotte
            if (p1 < arrivo1)
                p1 += 86400;
            if (p2 < arrivo2)
                p2 += 86400;

            int sosta1 = Math.abs(arrivo1 - p1);
            int sosta2 = Math.abs(arrivo2 - p2);

            if (sosta1 - sosta2 != 0)
                return false;
        }

        // controlla anche la rigidità dei tempi di percorrenza
        if (second.size() < 2)
            return true;
        // Run time of each overlapping leg is next arrival minus departure, corrected for midnight
        // the same way. Legs missing a time are skipped.
        for (int i = 0; i < Math.min(first.size() - startIndex, second.size()) - 1; i++) {
            Attachment first1 = first.get(startIndex + i);
            Attachment second1 = second.get(i);
            Attachment first2 = first.get(startIndex + i + 1);
            Attachment second2 = second.get(i + 1);

            // controlla la durata di percorrenza di ogni tratta
            if (first2.arrival == null || second2.arrival == null)
                continue;
            if (first1.departure == null || second1.departure == null)
                continue;
            Integer partenza1 = parseTime(first1.departure);
            Integer partenza2 = parseTime(second1.departure);
            Integer arrivo1 = parseTime(first2.arrival);
            Integer arrivo2 = parseTime(second2.arrival);

            // controlla se qualcuno passa la mezzanotte
            if (arrivo1 < partenza1)
                arrivo1 += 86400;
            if (arrivo2 < partenza2)
                arrivo2 += 86400;

            int tratta1 = arrivo1 - partenza1;
            int tratta2 = arrivo2 - partenza2;

            if (tratta1 - tratta2 != 0)
                return false;
        }

        return true;
    }

    /**
     * Computes, for each member, its departure offset against the unified list, separately for
     * forward and reverse members. From the offsets it derives the period, the number of trains in
     * each direction and each member's ordinal. Members without a direction are ignored.
     */
    private void computePeriod(String chiave) {
        LinkedList<Attachment> entries = times.get(chiave);

        // scostamenti minimi e insiemi degli scostamenti per direzione
        Integer b1 = null;
        Integer b2 = null;
        TreeSet<Integer> occBs1 = new TreeSet<>();
        TreeSet<Integer> occBs2 = new TreeSet<>();

        // calcola lo scostamento di ogni treno rispetto agli orari unificati
        for (String idTreno : workbook.workbook.trainGroups.get(chiave)) {
            LinkedList<Attachment> d = workbook.workbook.trainsById.get(idTreno).attachments;

            // Members without a direction are ignored.
            if (!directions.containsKey(idTreno))
                continue;

            // individua la direzione
            DirezioneTreno direzione = directions.get(idTreno);

            // posizione del treno negli orari unificati
            Integer indice;
            if (DirezioneTreno.Diretto.equals(direzione))
                indice = lineUndecoder(entries, d, idTreno, direzione);
            else
                indice = lineUndecoder(entries, reverse(d), idTreno, direzione);

            // primo is the unified entry where this member's overlap starts.
            Attachment primo = entries.get(indice);

            // prima tappa riconosciuta del treno
            Attachment d_old = null;
            for (Attachment d2 : d) {
                // d_old is the member's first entry with a known station, taken from its recorded
                // order even for reversed members.
                if (d_old == null && d2.stationID != null)
                    d_old = d2;
            }
            if (d_old != null) {
                Integer occ = null;
                // The offset is the member's departure minus the unified departure, e.g. 7200 - 0
                // = 7200; members missing either time add nothing.
                if (d_old.departure != null && primo.departure != null)
                    occ = parseTime(d_old.departure) - parseTime(primo.departure);
                if (occ != null) {
                    if (DirezioneTreno.Diretto.equals(direzione)) {
                        b1 = (b1 == null) ? occ : Math.min(b1, occ);
                        occBs1.add(occ);
                    }
                    else {
                        b2 = (b2 == null) ? occ : Math.min(b2, occ);
                        occBs2.add(occ);
                    }
                }
            }
        }

        // memorizza i valori minimi
        minTime.put(chiave, b1);
        // The smallest offsets become the family's forward and reverse offsets; null when a
        // direction has no members.
        maxTime.put(chiave, b2);

        // calcola i periodi delle due direzioni
        Integer p1 = PeriodicityUtils.computePeriod(occBs1,
                b1);
        // Each direction's period comes from its set of offsets and minimum, and the family uses
        // the smaller of the two.
        Integer p2 = PeriodicityUtils.computePeriod(occBs2,
                b2);

        // prendi il valore minimo tra il primo ed il secondo periodo
        int period = Math.min(p1, p2);
        periods.put(chiave, period);

        // calcolo il numero di occorrenze
        int n1 = 0, n2 = 0;
        // Counts span the first to the last offset, e.g. forward offsets {0, 1800, 5400} with
        // period 1800 give 1 + 5400 / 1800 = 4 trains.
        if (occBs1.isEmpty())
            n1 = 0;
        else if (occBs1.size() == 1) {
            n1 = 1;
        }
        else
            n1 = 1 + (occBs1.last() - occBs1.first()) / period;

        if (occBs2.isEmpty())
            n2 = 0;
        else if (occBs2.size() == 1) {
            n2 = 1;
        }
        else
            n2 = 1 + (occBs2.last() - occBs2.first()) / period;

        // Counts are stored only for directions that have members.
        if (b1 != null)
            occs1.put(chiave, n1);
        if (b2 != null)
            occs2.put(chiave, n2);

        // per ogni treno calcola la progressiva nella famiglia
        for (String idTreno : workbook.workbook.trainGroups.get(chiave)) {
            LinkedList<Attachment> d = workbook.workbook.trainsById.get(idTreno).attachments;

            if (!directions.containsKey(idTreno))
                continue;

            // individua la direzione
            DirezioneTreno direzione = directions.get(idTreno);

            // posizione del treno negli orari unificati
            Integer indice;
            if (DirezioneTreno.Diretto.equals(direzione))
                indice = lineUndecoder(entries, d, idTreno, direzione);
            else
                indice = lineUndecoder(entries, reverse(d), idTreno, direzione);
            Attachment primo = entries.get(indice);

            // prima tappa riconosciuta del treno
            Attachment d_old = null;
            for (Attachment d2 : d) {
                if (d_old == null && d2.stationID != null)
                    d_old = d2;
            }
            if (d_old != null) {
                // Ordinal is the offset above the minimum divided by the period, e.g. 5400 with
                // minimum 0 and period 1800 gives 3; importaFamiglia uses it to find the family
                // train.
                Integer occ = parseTime(d_old.departure) - parseTime(primo.departure);

                if (DirezioneTreno.Diretto.equals(direzione)) {
                    if (b1 != null) {
                        offsets1.put(idTreno, (occ - b1) / period);
                    }
                }
                else {
                    if (b2 != null) {
                        offsets2.put(idTreno, (occ - b2) / period);
                    }
                }
            }
        }
    }

    /**
     * Returns the 0-based position in entries where d starts to match by posID and runs
     * contiguously, or null. Example: entries A,B,C,D and d B,C give 1, and entries A,B,C and d
     * B,C,D also give 1, since d may run past the end.
     */
    private Integer lineUndecoder(LinkedList<Attachment> entries, LinkedList<Attachment> d) {
        if (d == null || entries == null)
            return null;

        Iterator<Attachment> it1 = entries.iterator();
        Iterator<Attachment> it2 = d.iterator();
        Integer i = null;
        int j = -1;

        // Each outer step takes the next entry of entries and compares it with d's entries in
        // order.
        while (it1.hasNext()) {
            Attachment next1 = it1.next();
            ++j;

            while (it2.hasNext()) {
                Attachment next2 = it2.next();

                // On a match the first matching position is kept and both sides advance.
                if (next1.posID.equals(next2.posID)) {
                    if (i == null)
                        i = j;
                    if (it1.hasNext()) {
                        next1 = it1.next();
                        j++;
                    }
                    else
                        break;
                }
                else {
                    // A mismatch restarts d from its first entry and drops the partial match.
                    it2 = d.iterator();
                    i = null;
                    break;
                }
            }
        }

        if (i != null) {
            // A match starting at the last entry is rejected, e.g. entries A,B and d B,C give
            // null, so a single shared end point never counts as overlap.
            if (!(entries.size() - 1 == i))
                return i;
        }

        return null;
    }

    /**
     * Cerca da quale posizione di entries il percorso d si sovrappone.
     *
     * @return la posizione in entries, oppure null se non c'e' sovrapposizione o la direzione del treno e' diversa.
     */
    private Integer lineUndecoder(LinkedList<Attachment> entries, LinkedList<Attachment> d, String idTreno,
                                  DirezioneTreno direzione) {
        // A train already pinned to the other direction cannot match, which keeps merge and later
        // position lookups consistent.
        if (directions.containsKey(idTreno) && !direzione.equals(directions.get(idTreno)))
            return null;

        return lineUndecoder(entries, d);
    }

    /**
     * Reverses a train's entries and rebuilds the times so run and dwell durations are kept,
     * starting from 0. Example: A dep 0, B arr 600 dep 660, C arr 1200 becomes C dep 0, B arr 540
     * dep 600, A arr 1200. It returns null if a leg lacks its departure or arrival.
     */
    private LinkedList<Attachment> reverse(LinkedList<Attachment> corse) {
        if (corse.isEmpty())
            return new LinkedList<>();

        // inizializza
        LinkedList<Integer> intervals = new LinkedList<>();
        LinkedList<Attachment> temp = new LinkedList<>();

        Iterator<Attachment> it = corse.iterator();
        Attachment d1 = it.next();
        while (it.hasNext()) {
            Attachment d2 = it.next();

            // Intervals alternate run and dwell, e.g. 600, 60, 540; a stop without a departure
            // adds no dwell.
            Integer prec = parseTime(d1.departure);
            Integer succ1 = parseTime(d2.arrival);
            Integer succ2 = parseTime(d2.departure);

            // A leg with a missing time cannot be reversed.
            if (prec == null || succ1 == null)
                return null;

            // controlla se qualcuno passa la mezzanotte
            if (succ1 < prec)
                succ1 += 86400;
            // percorrenza
            intervals.add(Math.abs(succ1 - prec));

            // sosta
            if (succ2 != null) {
                if (succ2 < succ1)
                    succ2 += 86400;
                intervals.add(Math.abs(succ2 - succ1));
            }

            d1 = d2;
        }

        // Reading the intervals from the end and walking the entries backwards rebuilds each run,
        // then the dwell that follows it.
        it = corse.descendingIterator();
        Attachment d2 = new Attachment(it.next());
        Iterator<Integer> reverse = intervals.descendingIterator();
        temp.add(d2);

        // ricalcola i tempi dalla fine
        int prog = 0;
        // prog holds the running time from the reversed start: departure, then prog plus run time
        // is the next arrival, then plus dwell is its departure.
        while (reverse.hasNext()) {
            int percorrenza = reverse.next();

            d1 = new Attachment(it.next());

            d2.departure = formatTime(prog);
            prog += percorrenza;
            d1.arrival = formatTime(prog);

            if (reverse.hasNext()) {
                int sosta = reverse.next();
                prog += sosta;
                d1.departure = formatTime(prog);
            }

            temp.add(d1);
            d2 = d1;
        }

        // The new first stop has no arrival and the new last stop no departure.
        if (!temp.isEmpty()) {
            temp.getFirst().arrival = null;
            temp.getLast().departure = null;
        }

        return temp;
    }

    /** Formatta il tempo inteso in secondi in formato H:M:S. */
    private String formatTime(int time) {
        // Wraps at one day and writes unpadded fields, e.g. 3725 gives "1:2:5.0" and 90000 gives
        // "1:0:0.0".
        time %= 86400;
        return time / 3600 + ":" + time % 3600 / 60 + ":" + time % 60 + ".0";
    }

    /** Costruisce il percorso di un treno. */
    private LinkedList<DatiPercorsoLocalita> buildPercorso(Record treno) {
        // inizializza
        String temp = panel.usaIdTreno || treno.status == null ? treno.code : treno.status;
        // temp is the name used in messages: the trainNumber unless usaIdTreno is set or the
        // number is missing.
        LinkedList<DatiPercorsoLocalita> d = new LinkedList<>();

        for (int i = 0; i < treno.attachments.size(); i++) {
            Attachment entry = treno.attachments.get(i);

            // Entries whose posID matched no station are skipped, so the route runs between
            // located stops only.
            if (entry.stationID == null)
                continue;

            DatiPercorsoLocalita tappa;

            // The first located stop starts the route with no routing.
            if (d.isEmpty()) {
                // prima tappa
                tappa = new DatiPercorsoLocalita();
                tappa.idLocalita = entry.stationID;
                d.add(tappa);
            }
            else {
                // inizializza
                DatiPercorsoLocalita ultima = d.getLast();
                DatiPercorsoArco arco = ultima.datiPercorsoArco;
                // The previous stop's arc, written from its section, is remembered as 0 when
                // absent, because extending the route may replace it.
                int id_arco_old = arco == null ? 0 : arco.idArco;
                int grandezza = d.size();

                // The planner connects the last stop to this station, possibly through
                // intermediate stops.
                if (planner.estendiPercorso(d, entry.stationID,
                        PathMetric.NUMERO_ARCHI_ATTRAVERSATI, null) == RouteResult.OK) {
                    // se e' stata aggiunta una sola tappa, riporta i dati del vecchio arco
                    if (grandezza + 1 == d.size()) {
                        // When exactly one stop was added, the section's run times and arc id are
                        // copied onto the arc the planner wrote; otherwise nothing is copied back.
                        if (id_arco_old > 0) {
                            DatiPercorsoArco nuovo = d.get(grandezza - 1).datiPercorsoArco;
                            nuovo.tempoPercorrenzaMinimo = arco.tempoPercorrenzaMinimo;
                            nuovo.tempoPercorrenzaAddizionale = arco.tempoPercorrenzaAddizionale;
                            nuovo.tempoPercorrenzaSupplementare = arco.tempoPercorrenzaSupplementare;
                            nuovo.idArco = id_arco_old;
                        }
                    }

                    tappa = d.getLast();
                }
                else {
                    // An unroutable stop rejects the whole train.
                    panel.owner.logMessage(res.getString("RailMLImport.errore"),
                            MessageFormat.format(res.getString("RailMLImport.percorsoImpossibileTraLocalita"), temp,
                                    timetable.getInfrastruttura().getDescrizioneLocalita(ultima.idLocalita, panel.tipoCodice.getID()), entry.posID));
                    return null;
                }
            }

            // orari
            tappa.oraArrivo = parseTime(entry.arrival);
            // A missing time stays null, and an unparsable one also becomes null.
            tappa.oraPartenza = parseTime(entry.departure);

            // orari pubblicati
            tappa.arrivoPubblicato = parseTime(entry.publishedArrival);
            tappa.partenzaPubblicata = parseTime(entry.publishedDeparture);

            // controlla se devono essere interpolati
            tappa.orarioInterpolato = tappa.oraArrivo == null && tappa.oraPartenza == null;
            // A stop with one time gets it for both arrival and departure; a stop with neither is
            // marked for interpolation.
            if (!tappa.orarioInterpolato) {
                // completa l'orario mancante
                if (tappa.oraArrivo == null)
                    tappa.oraArrivo = tappa.oraPartenza;
                if (tappa.oraPartenza == null)
                    tappa.oraPartenza = tappa.oraArrivo;
            }

            // tipo di attraversamento
            switch (entry.type) {
            // Only "stop", "pass", "begin" and "end" set the stop type; any other value keeps the
            // type the planner or constructor gave.
            case "stop":
                tappa.tipoPassaggio = TipoPassaggio.FERMATA;
                break;
            case "pass":
                tappa.tipoPassaggio = TipoPassaggio.TRANSITO;
                break;
            case "begin":
                tappa.tipoPassaggio = TipoPassaggio.PARTENZA;
                break;
            case "end":
                tappa.tipoPassaggio = TipoPassaggio.ARRIVO;
                break;
            default:
                break;
            }

            // binario di arrivo
            String trackID = entry.trackID;
            // se richiesto, usa trackInfo al posto di trackID
            if (panel.usaTrackInfo) {
                trackID = entry.trackInfo;
            }
            // A prefix of one character and a hyphen is removed before matching, e.g. "B-3"
            // becomes "3"; an unknown track only logs a warning.
            if (trackID != null) {
                // controlla se ha un prefisso del tipo x-xxxx ed in tal caso lo rimuove
                if (Pattern.matches("^.-..*$", trackID))
                    trackID = trackID.substring(2);

                Map<Integer, ?> bins = timetable.getInfrastruttura().getBinari(entry.stationID);
                if (bins != null && !bins.isEmpty()) {
                    for (Integer binario : bins.keySet()) {
                        if (trackID.equalsIgnoreCase(
                                timetable.getInfrastruttura().getDescrizioneBinario(entry.stationID, binario, panel.tipoCodice.getID()))) {
                            tappa.idBinarioPiazzamento = binario;
                            break;
                        }
                    }

                    if (tappa.idBinarioPiazzamento == null) {
                        panel.owner.logMessage(res.getString("RailMLImport.attenzione"),
                                MessageFormat.format(res.getString("RailMLImport.binarioNonRiconosciuto10"), trackID, entry.posID, temp));
                    }
                }
            }

            // tempi in sosta
            if (entry.minStopTime != null) {
                // Durations to whole seconds, e.g. "PT30S" gives 30; bad strings log a warning.
                try {
                    tappa.tempoDiSostaMinimo = (int) (df.newDuration(entry.minStopTime).getTimeInMillis(new Date(0))
                            / 1000);
                }
                catch (IllegalArgumentException e) {
                    panel.owner.logMessage(res.getString("RailMLImport.attenzione"),
                            MessageFormat.format(res.getString("RailMLImport.tempoSostaMinimoErrato10"), entry.posID, temp));
                }
            }
            if (entry.addStopTime != null) {
                try {
                    tappa.tempoDiSostaAddizionale = (int) (df.newDuration(entry.addStopTime).getTimeInMillis(new Date(0))
                            / 1000);
                }
                catch (IllegalArgumentException e) {
                    panel.owner.logMessage(res.getString("RailMLImport.attenzione"),
                            MessageFormat.format(res.getString("RailMLImport.tempoSostaAddizionaleErrato10"), entry.posID, temp));
                }
            }
            if (entry.supStopTime != null) {
                try {
                    tappa.tempoDiSostaSupplementare = (int) (df.newDuration(entry.supStopTime)
                            .getTimeInMillis(new Date(0)) / 1000);
                }
                catch (IllegalArgumentException e) {
                    panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat.format(
                            res.getString("RailMLImport.tempoSostaSupplementareErrato10"), entry.posID, temp));
                }
            }

            // scrive il tronco
            if (entry.section != null && i < treno.attachments.size() - 1) {
                // inizializza
                DatiPercorsoArco arco = new DatiPercorsoArco();
                // sectionID picks the arc to the next entry, and the section's trackID is only
                // used to prefer lines for "dummy" sections.
                String tuo = entry.section.sectionID;
                String desc = entry.section.trackID;
                Integer arco_id = null;
                Attachment next = treno.attachments.get(i + 1);

                // per prima cosa cerca una linea con il nome dato
                if (!panel.soloArchi && !tuo.equals("dummy")) {
                    // A sectionID naming a line selects the arc from this station to the next one
                    // on that line, unless soloArchi is set or the section is "dummy".
                    Integer lineId = lineDescs.get(tuo);
                    if (lineId != null) {
                        for (DatiArco a : arcs.get(entry.stationID)) {
                            if (Objects.equals(a.idLocalitaDestinazione, next.stationID)
                                    && lineId.equals(a.idLinea)) {
                                arco_id = a.idArco;
                                break;
                            }
                        }

                        if (arco_id == null) {
                            panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat.format(
                                    res.getString("RailMLImport.localitaDestinazioneLineaSconosciuta10"), tuo, entry.posID, temp));
                        }
                    }
                    else {
                        panel.owner.logMessage(res.getString("RailMLImport.attenzione"),
                                MessageFormat.format(res.getString("RailMLImport.lineaNonRiconosciuta"), tuo, temp));
                    }
                }
                // Otherwise the sectionID is tried as an arc description, and the arc is dropped
                // if it does not lead to the next station.
                if (arco_id == null) {
                    // prova a cercare un arco con quell'id
                    arco_id = arcDescs.get(tuo);

                    if (arco_id != null) {
                        // ma controlla che vada alla stazione giusta
                        if (next.stationID != null) {
                            boolean trovato = false;
                            for (DatiArco a : arcs.get(entry.stationID)) {
                                if (a.idLocalitaDestinazione == next.stationID.intValue()
                                        && arco_id.equals(a.idArco)) {
                                    trovato = true;
                                    break;
                                }
                            }

                            if (!trovato) {
                                arco_id = null;
                            }
                        }
                    }
                    else {
                        // For "dummy" sections arcs to the next station are preferred when their
                        // line description starts with the section's trackID. Arcs without a line,
                        // or whose line has no description, stay preferred.
                        Set<DatiArco> auri = arcs.get(entry.stationID);

                        // per le sezioni "dummy" preferisce gli archi la cui linea ha una descrizione
                        // che inizia con il trackID della sezione
                        if (tuo.equals("dummy") && desc != null && next.stationID != null) {
                            desc = desc.trim();
                            Set<DatiArco> da_rimuovere = new HashSet<>();
                            for (DatiArco a : auri) {
                                String nome_arco = a.idLinea == null ? null
                                        : lines.get(a.idLinea).getDescrizione(panel.tipoCodice);
                                if (nome_arco != null && !nome_arco.startsWith(desc)) {
                                    da_rimuovere.add(a);
                                }
                            }

                            // If filtering would drop every arc, the preferred set is left as the
                            // full set.
                            if (da_rimuovere.size() < auri.size()) {
                                auri = new HashSet<>(auri);
                                auri.removeAll(da_rimuovere);
                            }

                            // There is no break, so when several arcs qualify the last one in set
                            // iteration order is kept.
                            for (DatiArco a : auri) {
                                if (a.idLocalitaDestinazione == next.stationID.intValue()) {
                                    arco_id = a.idArco;
                                }
                            }
                            // Arcs dropped by the trackID filter are only used when no preferred
                            // arc reaches the next station.
                            if (arco_id == null) {
                                for (DatiArco a : da_rimuovere) {
                                    if (a.idLocalitaDestinazione == next.stationID.intValue()) {
                                        arco_id = a.idArco;
                                    }
                                }
                            }
                        }
                    }

                    if (arco_id == null) {
                        if (panel.soloArchi) {
                            panel.owner.logMessage(res.getString("RailMLImport.attenzione"),
                                    MessageFormat.format(res.getString("RailMLImport.arcoNonTrovato10"), tuo, entry.posID, temp));
                        }
                    }
                }
                // in ultima istanza usa il primo arco verso la stazione successiva
                if (arco_id == null && next.stationID != null) {
                    // As a last resort the first arc from this station to the next one in set
                    // order is used.
                    for (DatiArco a : arcs.get(entry.stationID)) {
                        if (a.idLocalitaDestinazione == next.stationID.intValue()) {
                            arco_id = a.idArco;
                            break;
                        }
                    }

                    if (arco_id == null) {
                        panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat.format(
                                res.getString("RailMLImport.localitaDestinazioneLineaSconosciuta10"), tuo, entry.posID, temp));
                    }
                }

                // Run times are parsed whether or not an arc was found.
                if (entry.section.addRunTime != null) {
                    try {
                        arco.tempoPercorrenzaAddizionale = (int) (df.newDuration(entry.section.addRunTime)
                                .getTimeInMillis(new Date(0)) / 1000);
                    }
                    catch (IllegalArgumentException e) {
                        panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat
                                .format(res.getString("RailMLImport.tempoPercorrenzaAggiuntoErrato10"), tuo, entry.posID, temp));
                    }
                }
                if (entry.section.minRunTime != null) {
                    try {
                        arco.tempoPercorrenzaMinimo = (int) (df.newDuration(entry.section.minRunTime)
                                .getTimeInMillis(new Date(0)) / 1000);
                    }
                    catch (IllegalArgumentException e) {
                        panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat
                                .format(res.getString("RailMLImport.tempoPercorrenzaTecnicoErrato10"), tuo, entry.posID, temp));
                    }
                }
                if (entry.section.supRunTime != null) {
                    try {
                        arco.tempoPercorrenzaSupplementare = (int) (df.newDuration(entry.section.supRunTime)
                                .getTimeInMillis(new Date(0)) / 1000);
                    }
                    catch (IllegalArgumentException e) {
                        panel.owner.logMessage(res.getString("RailMLImport.attenzione"), MessageFormat.format(
                                res.getString("RailMLImport.tempoPercorrenzaSupplementareErrato10"), tuo, entry.posID, temp));
                    }
                }
                // The arc id is set only when resolved, but the section's run times are attached
                // to the stop in any case.
                if (arco_id != null) {
                    arco.idArco = arco_id;
                }

                tappa.datiPercorsoArco = arco;
            }
        }

        // le stazioni iniziale e finale devono avere un orario
        if (!d.isEmpty() && d.getFirst().oraPartenza != null && d.getLast().oraArrivo != null) {
            // Times are interpolated only when the first stop has a departure and the last an
            // arrival; otherwise the train is rejected.
            TravelTimeInterpolator.interpolateRoute(timetable, d, false);
        }
        else {
            panel.owner.logMessage(res.getString("RailMLImport.errore"),
                    MessageFormat.format(res.getString("RailMLImport.mancanzaOrari"), temp));
            return null;
        }

        return d;
    }

    /** Converte la stringa con l'orario in secondi, secondo il formato H:m:s[.S]. */
    private Integer parseTime(String time) {
        // null atteso
        if (time == null || time.isEmpty())
            return null;

        // prova col primo formato, poi col secondo
        for (TimeFormatter formatter : timeFormats) {
            try {
                // The first pattern that parses wins; empty or unparsable strings give null, which
                // callers treat as no time.
                return formatter.parseSecondOfDay(time);
            }
            catch (ParseException ignore) {
            }
        }

        return null;
    }

    // ------------------------------------------------
    // ------ filtri e utilita' -----------------------
    // ------------------------------------------------

    private void filterTrains() {
        // scarta i treni di altri periodi, di altro tipo o senza orari
        Iterator<Record> it = workbook.workbook.trainsById.values().iterator();
        // Drops trains of another timetable period than panel.label, or of another type than
        // panel.mode, and trains without entries. A train missing the attribute passes that check.
        while (it.hasNext()) {
            Record treno = it.next();

            if ((treno.reference != null && panel.label != null
                    && !treno.reference.equals(panel.label))
                    || (panel.mode != null && treno.owner != null && !panel.mode.toString().equals(treno.owner))) {
                it.remove();
                continue;
            }

            // ricontrolla se ha attachments
            if (treno.attachments.isEmpty()) {
                // A train with no entries has nothing to route.
                it.remove();
            }
        }

        // scarta le periodicità di altri periodi
        Iterator<Section> it2 = workbook.workbook.operatingPeriods.services.values().iterator();
        while (it2.hasNext()) {
            Section periodicita = it2.next();

            if (periodicita.notes != null) {
                // A service of another timetable period is removed together with every train whose
                // entries name it through their composition service.
                if (panel.label != null && !periodicita.notes.equals(panel.label)) {
                    // rimuove la periodicità
                    it2.remove();

                    // rimuove i treni che la usano
                    Iterator<Record> it3 = workbook.workbook.trainsById.values().iterator();
                    while (it3.hasNext()) {
                        Record treno = it3.next();

                        // controlla se un attachment usa quel servizio
                        for (Attachment entry : treno.attachments) {
                            if (entry.composition != null && entry.composition.notes != null
                                    && periodicita.name.equals(entry.composition.notes.text)) {
                                it3.remove();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /** Carica le periodicità settimanali, indicizzate per maschera dei giorni. */
    private void loadPeriodicities() {
        // Weekly periodicities are keyed by the mask string of their first code, e.g. Monday to
        // Friday as "1111100"; when two share a mask the later one replaces the earlier.
        periodicities.clear();

        for (Integer id : timetable.getPeriodicita().getCodiciSettimanali().values()) {
            Service p = timetable.getPeriodicita().getServizio(id);
            String descrizione = weekdayMaskToString(
                    p.getPeriodicitaCodici().get(0).getCodice());
            periodicities.put(descrizione, p);
        }
    }

    private String weekdayMaskToString(boolean[] masks) {
        // Absolute puts leave the buffer position at 0, so toString returns all characters, e.g.
        // {true,false,true} gives "101".
        CharBuffer buffer = CharBuffer.allocate(masks.length);
        for (int i = 0; i < masks.length; i++) {
            buffer.put(i, masks[i] ? '1' : '0');
        }

        return buffer.toString();
    }

    private Document2 getMezzo(Record treno) {
        // The composition of the first entry that has one stands for the whole train.
        for (Attachment entry : treno.attachments) {
            if (entry.composition != null)
                return entry.composition;
        }

        return null;
    }
}
