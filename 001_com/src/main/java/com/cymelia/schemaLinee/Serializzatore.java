/*
 * Saves a line diagram from the panel to an XML file and loads it back. Saving writes a header,
 * then the localities, lines, arcs with their bend points, and free labels through a SAX
 * transformer. References in the file are the descriptions of the current code type, not numeric
 * IDs. Loading uses this class as a SAX handler: start tags fill plain holder objects, and at end
 * of document creaElementiPanel matches every reference against the network and the panel's lines,
 * builds the diagram objects and collects error messages. carica then moves the result onto the
 * panel and shows any errors.
 */
package com.cymelia.schemaLinee;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoCodice;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writing is done only by the static methods. Reading uses one instance per carica call, whose
 * fields carry state from one SAX callback to the next and then into creaElementiPanel.
 */
public class Serializzatore extends DefaultHandler {

    /**
     * Static, so it is shared by every save. Each written locality maps its numeric ID, as a
     * string, to its description, and salvaArco reads it to fill refLocDa and refLocA.
     */
    static Map<String, String> mapRiferimentoLocalita = new HashMap<String, String>();
    static Map<String, String> mapRiferimentoArchi = new HashMap<String, String>();

    /**
     * Result collections for a load. carica creates them before parsing, creaElementiPanel fills
     * them, and carica assigns them to the panel afterwards.
     */
    private Map<Integer, LocalitaSchema> mapLocalitaCaricate;
    private Set<Integer> setLineeCaricate;
    private LinkedList<EtichettaSchema> listaEtichetteCaricate;
    private Map<Integer, ArcoSchema> mapArchiCaricati;

    /**
     * Scenario hash of the panel at load time. It is compared with the hash attribute of the
     * file's scenario element.
     */
    private String hashCodeScenario;

    /**
     * Result codes returned by carica. NO_ERR means nothing was recorded; any other value is the
     * code of the last problem recorded.
     */
    public static int NO_ERR = 0;
    public static int WRONG_SCENARIO_ERR = 1;
    public static int GENERIC_ERR = 2;
    public static int NO_TIPO_CODICE_ERR = 3;
    public static int LOCALITA_NON_RICONOSCIUTA_ERR = 4;
    public static int LINEA_NON_RICONOSCIUTA_ERR = 5;
    public static int LINEA_MODIFICATA_ERR = 6;

    /**
     * Overwritten by each new problem, so only the latest code survives. Every problem also adds a
     * readable message to listaErrori.
     */
    private int err = NO_ERR;
    private LinkedList<String> listaErrori = new LinkedList<>();

    /**
     * Description of the code type read from the tipoCodice element. creaElementiPanel resolves it
     * to an ID by searching the panel's code types.
     */
    private String descrTipoCodice = null;

    /**
     * Parsing context. ultimaLocalita is non-null only between a localita start and end tag, so a
     * nested etichetta goes to that locality. ultimoArco receives the following vertice elements,
     * and ultimaEtichetta receives the following font element.
     */
    private StrutturaLocalitaMeso ultimaLocalita = null;
    private StrutturaArcoMeso ultimoArco = null;
    private StrutturaEtichettaMeso ultimaEtichetta = null;

    /**
     * Raw holders in document order, built in startElement and resolved in creaElementiPanel.
     */
    private LinkedList<StrutturaLocalitaMeso> listaLocalitaInserite = new LinkedList<>();
    private LinkedList<StrutturaArcoMeso> listaArchiInseriti = new LinkedList<>();
    private LinkedList<StrutturaLineaMeso> listaLineeInserite = new LinkedList<>();
    private LinkedList<StrutturaEtichettaMeso> listaEtichetteInserite = new LinkedList<>();

    /**
     * Arcs grouped by usoArco, then keyed by both progressivo values, so one holder appears under
     * two keys.
     */
    private Map<String, Map<Integer, StrutturaArcoMeso>> mapArchiInseriti = new HashMap<String, Map<Integer, StrutturaArcoMeso>>();

    private PanelSchemaLinee panel;
    private final InterfacciaOrario interfacciaOrario;

    /**
     * Private: instances are created only inside carica, which also sets panel and the result
     * collections before parsing.
     */
    private Serializzatore(String hashCodeScenario, InterfacciaOrario interfacciaOrario) {
        this.hashCodeScenario = hashCodeScenario;
        this.interfacciaOrario = interfacciaOrario;
    }

    /**
     * Every line and locality written to the file is identified by its description in the current
     * code type, so saving is refused when any of them has none. Only the first offender is
     * reported, in an error dialog.
     */
    private static boolean verificaOk(PanelSchemaLinee panel) {
        //verifico preliminarmente che tutte le LINEE abbiano nome

        for (int inseritaID : panel.setLineeMesoInserite) {
            if (panel.mapLinee.get(inseritaID).getDescrizione(panel.tipoCodice) == null) {
                Dialogs.showMessageWithType(panel.rm,
                        panel.testi.getString("SchemaLinee.lineaDeveAvereNome"),
                        panel.testi.getString("SchemaLinee.lineaDeveAvereNomeTitolo"),
                        Dialogs.ERROR_MESSAGE_TYPE);

                return false;
            }

        }

        //verifico preliminarmente che tutte le LOCALITA' abbiano nome
        for (LocalitaSchema dls : panel.mapLocalitaSchemaInserite.values()) {
            if (dls.dl.getDescrizione(panel.tipoCodice) == null) {
                Dialogs.showMessageWithType(panel.rm,
                        panel.testi.getString("SchemaLinee.localitaDeveAvereNome"),
                        panel.testi.getString("SchemaLinee.localitaDeveAvereNomeTitolo"),
                        Dialogs.ERROR_MESSAGE_TYPE);

                return false;
            }
        }

        return true;
    }

    /**
     * Returns false if validation fails or any exception occurs; the exception is printed, not
     * rethrown. The stream is closed in finally whether or not writing succeeded. Elements go
     * under a root data element in this order: comment, treno version, scenario hash, tipoCodice
     * description, localities, lines, arcs, free labels.
     */
    public static boolean salva(File destinationFile, PanelSchemaLinee panel) {

        SAXTransformerFactory tf = null;
        TransformerHandler handler = null;
        Transformer t;
        StreamResult result;
        OutputStream out = null;

        if (!verificaOk(panel)) {
            return false;
        }

        try {
            out = new FileOutputStream(destinationFile);
            result = new StreamResult(out);

            tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
            handler = tf.newTransformerHandler();

            t = handler.getTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            handler.setResult(result);

            handler.startDocument();

            AttributesImpl attr = new AttributesImpl();

            String commento = TrenoMain.trenoNaming.getCommentoFile();
            handler.comment(commento.toCharArray(), 0, commento.length());

            attr.clear();
            handler.startElement("", "", "data", attr);

            // The version attribute sits on the treno element; attr is cleared before the scenario
            // element, so it is not repeated.
            attr.addAttribute("", "", "version", "CDATA", TrenoMain.versioneProgramma);

            handler.startElement("", "", "treno", attr);
            handler.endElement("", "", "treno");

            attr.clear();
            attr.addAttribute("", "", "hash", "CDATA", panel.trenoBase.scenario.hashCodeScenario);
            handler.startElement("", "", "scenario", attr);
            handler.endElement("", "", "scenario");

            attr.clear();
            attr.addAttribute("", "", "descrizione", "CDATA",
                    String.valueOf(panel.mapTipiCodice.get(panel.tipoCodice.getID()).descrizioneCodice));
            handler.startElement("", "", "tipoCodice", attr);
            handler.endElement("", "", "tipoCodice");

            attr.clear();

            // Localities must be written before arcs, because salvaLocalita fills
            // mapRiferimentoLocalita, which salvaArco uses to turn locality IDs into descriptions.
            List<LocalitaSchema> listaLocalita = new ArrayList<>(panel.mapLocalitaSchemaInserite.values());
            Collections.sort(listaLocalita);

            for (LocalitaSchema dls : listaLocalita) {
                salvaLocalita(handler, dls, panel);
            }

            ArrayList<DatiLinea> listaLinee = new ArrayList<>();
            for (int inseritaID : panel.setLineeMesoInserite) {
                DatiLinea dl = panel.mapLinee.get(inseritaID);
                // The line's sort key is set to the current code type, so Collections.sort orders
                // the lines by that description.
                dl.setSortTipoCodice(panel.tipoCodice);
                listaLinee.add(dl);
            }
            Collections.sort(listaLinee); //ordino per descrizione

            for (DatiLinea dl : listaLinee) {
                salvaLinea(handler, dl, panel);
            }

            ArrayList<ArcoSchema> listaArchi = new ArrayList<>();
            for (ArcoSchema a : panel.mapArchiMesoInseriti.values()) {
                DatiLinea dl = panel.mapLinee.get(a.arcoPartenza.idLinea);
                // Each arc gets its line's description as sort key before sorting.
                dl.setSortTipoCodice(panel.tipoCodice);

                a.setSortDatiLinea(dl);
                listaArchi.add(a);
            }
            Collections.sort(listaArchi);

            for (ArcoSchema a : listaArchi) {
                salvaArco(handler, a, panel);
            }

            // Labels not attached to a locality. Locality labels are written nested inside their
            // localita element.
            for (EtichettaSchema es : panel.listaEtichetteMesoInserite) {
                salvaEtichetta(handler, es, panel);
            }

            handler.endElement("", "", "data");

            handler.endDocument();

            return true;

        } catch (Exception e) {
        	
        	e.printStackTrace();
        	
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null label writes nothing. Colours are stored as the integer from getRGB, and the font
     * goes into a nested font element with name, style and size.
     */
    private static void salvaEtichetta(TransformerHandler handler, EtichettaSchema es, PanelSchemaLinee panel) throws SAXException {
        if (es == null) {
            return;
        }

        AttributesImpl attr = new AttributesImpl();

        attr.addAttribute("", "", "x", "CDATA", String.valueOf(es.coordinate.x));
        attr.addAttribute("", "", "y", "CDATA", String.valueOf(es.coordinate.y));
        attr.addAttribute("", "", "testo", "CDATA", String.valueOf(es.getTesto()));
        attr.addAttribute("", "", "angolo", "CDATA", String.valueOf(es.angolo));
        attr.addAttribute("", "", "foreground", "CDATA", String.valueOf(es.foregroundColor.getRGB()));
        attr.addAttribute("", "", "background", "CDATA", String.valueOf(es.backgroundColor.getRGB()));
        attr.addAttribute("", "", "mostraSfondo", "CDATA", String.valueOf(es.mostraSfondo));
        attr.addAttribute("", "", "mostraOmbra", "CDATA", String.valueOf(es.mostraOmbra));

        handler.startElement("", "", "etichetta", attr);

        attr.clear();

        attr.addAttribute("", "", "name", "CDATA", String.valueOf(es.getFont().getName()));
        attr.addAttribute("", "", "style", "CDATA", String.valueOf(es.getFont().getStyle()));
        attr.addAttribute("", "", "size", "CDATA", String.valueOf(es.getFont().getSize()));

        handler.startElement("", "", "font", attr);
        handler.endElement("", "", "font");

        handler.endElement("", "", "etichetta");

    }

    /**
     * Writes position, angle and the description as refLocalita, records the ID-to-description
     * pair for later arcs, and nests the locality's own label.
     */
    private static void salvaLocalita(TransformerHandler handler, LocalitaSchema dls, PanelSchemaLinee panel) throws SAXException {

        if (dls == null) {
            return;
        }

        AttributesImpl attr = new AttributesImpl();
        attr.addAttribute("", "", "x", "CDATA", String.valueOf(dls.getCoordinate().x));
        attr.addAttribute("", "", "y", "CDATA", String.valueOf(dls.getCoordinate().y));

        attr.addAttribute("", "", "angolo", "CDATA", String.valueOf(dls.getAngolo()));
        attr.addAttribute("", "", "angolo", "CDATA", String.valueOf(dls.getAngolo()));

        if (dls.dl.getDescrizione(panel.tipoCodice) != null) {
            mapRiferimentoLocalita.put(String.valueOf(dls.dl.idLocalita),
                    dls.dl.getDescrizione(panel.tipoCodice));
        }

        attr.addAttribute("", "", "refLocalita", "CDATA", dls.dl.getDescrizione(panel.tipoCodice));

        handler.startElement("", "", "localita", attr);

        attr.clear();

        salvaEtichetta(handler, dls.getEtichetta(), panel);

        handler.endElement("", "", "localita");
    }

    /**
     * A line without a description for the current code type is silently skipped, so it leaves no
     * linea element.
     */
    private static void salvaLinea(TransformerHandler handler, DatiLinea dl, PanelSchemaLinee panel) throws SAXException {

        if (dl.mappaDescrizioni.containsKey(panel.tipoCodice.getID())) {

            AttributesImpl attr = new AttributesImpl();
            attr.addAttribute("", "", "refLinea", "CDATA",
                    dl.mappaDescrizioni.get(panel.tipoCodice.getID()));

            handler.startElement("", "", "linea", attr);
            handler.endElement("", "", "linea");
        }

    }

    /**
     * The arc spans from arcoPartenza to arcoArrivo. Their progressivo values and the locality at
     * each end let the loader find the same pair again. If the line has no description for the
     * code type, refLinea is left out.
     */
    private static void salvaArco(TransformerHandler handler, ArcoSchema as, PanelSchemaLinee panel) throws SAXException {

        AttributesImpl attr = new AttributesImpl();
        DatiLinea dl = panel.mapLinee.get(as.arcoPartenza.idLinea);
        if (dl.mappaDescrizioni.containsKey(panel.tipoCodice.getID())) {
            attr.addAttribute("", "", "refLinea", "CDATA", dl.mappaDescrizioni.get(panel.tipoCodice.getID()));
        }

        attr.addAttribute("", "", "progressivo1", "CDATA", String.valueOf(as.arcoPartenza.progressivo));
        attr.addAttribute("", "", "progressivo2", "CDATA", String.valueOf(as.arcoArrivo.progressivo));

        attr.addAttribute("", "", "usoArco", "CDATA", as.arcoPartenza.usoArco.name());

        // The lookup yields null when that locality was not written in this save or in an earlier
        // one, because the map is static and never cleared.
        attr.addAttribute("", "", "refLocDa", "CDATA",
                mapRiferimentoLocalita.get(String.valueOf(as.arcoPartenza.idLocalitaProvenienza)));

        attr.addAttribute("", "", "refLocA", "CDATA",
                mapRiferimentoLocalita.get(String.valueOf(as.arcoArrivo.idLocalitaDestinazione)));

        handler.startElement("", "", "arco", attr);

        // Each bend point becomes an empty vertice child, in list order. The loader adds them back
        // in the same order.
        for (ArcoSchema.VerticeArcoSchema vs : as.vertici) {
            attr.clear();
            attr.addAttribute("", "", "x", "CDATA", String.valueOf(vs.coordinate.x));
            attr.addAttribute("", "", "y", "CDATA", String.valueOf(vs.coordinate.y));

            handler.startElement("", "", "vertice", attr);
            handler.endElement("", "", "vertice");
        }

        handler.endElement("", "", "arco");

    }

    /**
     * Parses the file with this class as handler. Then it copies the four result collections onto
     * the panel and recentres the view, even when errors were recorded, so a partly recognised
     * file still loads what matched. A parse or runtime error, for example a missing numeric
     * attribute, is caught and mapped to GENERIC_ERR unless a more specific code was already set.
     * In that case the panel assignments after parse are skipped.
     */
    static int carica(File file, PanelSchemaLinee panel, InterfacciaOrario interfacciaOrario) {

        Serializzatore mioHandler = new Serializzatore(panel.trenoBase.scenario.hashCodeScenario, interfacciaOrario);

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // il file non prevede DOCTYPE: si escludono le entità esterne
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            SAXParser saxParser = factory.newSAXParser();

            mioHandler.panel = panel;

            mioHandler.mapLocalitaCaricate = new HashMap<Integer, LocalitaSchema>();
            mioHandler.setLineeCaricate = new HashSet<Integer>();
            mioHandler.listaEtichetteCaricate = new LinkedList<>();
            mioHandler.mapArchiCaricati = new HashMap<Integer, ArcoSchema>();

            saxParser.parse(file, mioHandler);

            panel.mapLocalitaSchemaInserite = mioHandler.mapLocalitaCaricate;
            panel.setLineeMesoInserite = mioHandler.setLineeCaricate;
            panel.listaEtichetteMesoInserite = mioHandler.listaEtichetteCaricate;
            panel.mapArchiMesoInseriti = mioHandler.mapArchiCaricati;

            panel.centraSchermata();

            if (!mioHandler.listaErrori.isEmpty()) {

                // The case-insensitive TreeSet sorts the messages and merges repeats, so a
                // locality that fails on several arcs is listed once.
                TreeSet<String> ts = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
                ts.addAll(mioHandler.listaErrori);

                ParserLogFrame2 parserLogFrame = new ParserLogFrame2();
                for (String s : ts) {
                    parserLogFrame.logMessage(s);
                }
                parserLogFrame.setVisible(true);

                parserLogFrame.finish();

            }

            return mioHandler.err;

        } catch (Exception e) {
        	
        	e.printStackTrace();
        	
            if (mioHandler.err == NO_ERR) {
                mioHandler.err = GENERIC_ERR;
            }

            return mioHandler.err;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        switch (qName) {
            case "scenario":
                // A wrong hash is recorded, but parsing continues.
                if (!hashCodeScenario.equals(attributes.getValue("hash"))) {
                    err = WRONG_SCENARIO_ERR;
                    listaErrori.add(panel.testi.getString("SchemaLinee.scenarioNonRiconosciuto"));
                }
                break;

            case "tipoCodice":
                descrTipoCodice = attributes.getValue("descrizione");
                break;

            case "localita":
                StrutturaLocalitaMeso sl = new StrutturaLocalitaMeso(this);
                sl.coordinate.x = Double.parseDouble(attributes.getValue("x"));
                sl.coordinate.y = Double.parseDouble(attributes.getValue("y"));
                sl.angolo = Double.parseDouble(attributes.getValue("angolo"));
                sl.refLocalita = attributes.getValue("refLocalita");

                listaLocalitaInserite.add(sl);
                ultimaLocalita = sl;

                break;

            case "linea":
                StrutturaLineaMeso slmeso = new StrutturaLineaMeso(this);
                slmeso.refLinea = attributes.getValue("refLinea");

                listaLineeInserite.add(slmeso);

                break;

            case "arco":
                StrutturaArcoMeso sam = new StrutturaArcoMeso(this);
                sam.refLinea = attributes.getValue("refLinea");
                sam.progressivo1 = Integer.parseInt(attributes.getValue("progressivo1"));
                sam.progressivo2 = Integer.parseInt(attributes.getValue("progressivo2"));
                sam.usoArco = attributes.getValue("usoArco");
                sam.refLocDa = attributes.getValue("refLocDa");
                sam.refLocA = attributes.getValue("refLocA");

                ultimoArco = sam;

                listaArchiInseriti.add(sam);

                if (!mapArchiInseriti.containsKey(sam.usoArco)) {
                    mapArchiInseriti.put(sam.usoArco, new HashMap<Integer, StrutturaArcoMeso>());
                }

                // Both ends' progressivo point to the same holder, e.g. progressivo1 3 and
                // progressivo2 7 give keys 3 and 7.
                mapArchiInseriti.get(sam.usoArco).put(sam.progressivo1, sam);
                mapArchiInseriti.get(sam.usoArco).put(sam.progressivo2, sam);

                break;

            case "vertice":
                StrutturaVerticeMeso svm = new StrutturaVerticeMeso(this);
                svm.coordinate.x = Double.parseDouble(attributes.getValue("x"));
                svm.coordinate.y = Double.parseDouble(attributes.getValue("y"));

                // Assumes a vertice always follows an arco start tag, as salvaArco writes it.
                ultimoArco.vertici.addLast(svm);

                break;

            case "etichetta":
                StrutturaEtichettaMeso sem = new StrutturaEtichettaMeso(this);
                sem.coordinate.x = Double.parseDouble(attributes.getValue("x"));
                sem.coordinate.y = Double.parseDouble(attributes.getValue("y"));
                sem.testo = attributes.getValue("testo");
                sem.angolo = Double.parseDouble(attributes.getValue("angolo"));
                sem.mostraOmbra = Boolean.parseBoolean(attributes.getValue("mostraOmbra"));
                sem.mostraSfondo = Boolean.parseBoolean(attributes.getValue("mostraSfondo"));
                // Colours are rebuilt from the integer written by getRGB.
                sem.foreground = new Color(Integer.parseInt(attributes.getValue("foreground")));
                sem.background = new Color(Integer.parseInt(attributes.getValue("background")));

                // A label inside a locality becomes that locality's label; any other label is
                // free.
                if (ultimaLocalita != null) {
                    ultimaLocalita.sem = sem;
                } else {
                    listaEtichetteInserite.add(sem);
                }

                ultimaEtichetta = sem;

                break;
            case "font":

                String name = attributes.getValue("name");
                int style = Integer.parseInt(attributes.getValue("style"));
                int size = Integer.parseInt(attributes.getValue("size"));

                // The font belongs to the label most recently opened.
                ultimaEtichetta.font = new Font(name, style, size);

                break;

        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        // le etichette successive alla località non le appartengono
        if ("localita".equals(qName)) {
            ultimaLocalita = null;
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Runs the resolution once the whole file is read, so lines and arcs can refer to
        // localities from anywhere in the document.
        super.endDocument();

        creaElementiPanel();

    }

    /**
     * Resolves the parsed holders in a fixed order: code type, then localities, lines, arcs, free
     * labels, and finally the view offset. Each unknown reference adds a message, sets err and
     * skips that item, so the rest still load. If the code type is unknown it returns at once,
     * leaving every result collection empty.
     */
    private void creaElementiPanel() {

        Integer tipoCodiceID = null;

        // Matches by description. If several code types share it, the last one iterated wins.
        for (DatiTipoCodice dtc : panel.mapTipiCodice.values()) {
            if (dtc.descrizioneCodice.equals(descrTipoCodice)) {
                tipoCodiceID = dtc.idTipoCodice;
            }
        }

        if (tipoCodiceID == null) {
            err = NO_TIPO_CODICE_ERR;
            String msg = MessageFormat.format(panel.testi.getString("SchemaLinee.tipoCodiceNonRiconosciuto"),
                    descrTipoCodice);
            listaErrori.add(msg);

            return;
        }

        Map<StrutturaLocalitaMeso, LocalitaSchema> mappa = new HashMap<>();

        for (StrutturaLocalitaMeso sl : listaLocalitaInserite) {

            DatiLocalita dl = recuperaLocalitaDaRefLocalita(tipoCodiceID, sl.refLocalita);

            // A locality must exist in the network under that description and pass panel.isSTAJUN,
            // otherwise it is reported and left out.
            if ((dl == null) || (!panel.isSTAJUN(dl))) {
                err = LOCALITA_NON_RICONOSCIUTA_ERR;
                String msg = MessageFormat.format(panel.testi.getString("SchemaLinee.localitaNonRiconosciuta"),
                        sl.refLocalita, descrTipoCodice);
                listaErrori.add(msg);

                continue;
            }

            boolean esTurno = panel.isSTAJUN(dl);

            LocalitaSchema dls = new LocalitaSchema(panel, sl.coordinate, dl, esTurno);

            if (esTurno) {
                dls.setAngolo(sl.angolo);

                // Label settings come from the nested etichetta stored in sl.sem by startElement.
                dls.getEtichetta().setAngolo(sl.sem.angolo);
                dls.getEtichetta().setFont(sl.sem.font);

                dls.getEtichetta().backgroundColor = sl.sem.background;
                dls.getEtichetta().foregroundColor = sl.sem.foreground;
                dls.getEtichetta().mostraOmbra = sl.sem.mostraOmbra;
                dls.getEtichetta().mostraSfondo = sl.sem.mostraSfondo;
                dls.getEtichetta().coordinate = sl.sem.coordinate;

                mapLocalitaCaricate.put(dl.idLocalita, dls);

            } else {
                mappa.put(sl, dls);
            }

        }

        Integer mappaSize = null;

        // Repeats passes over mappa while the last pass removed at least one entry; mappaSize
        // holds the size at the start of the previous pass. An entry leaves when its inizializza
        // call returns true, and entries that never succeed stay behind and are not loaded.
        while (mappaSize == null || (mappa.size() < mappaSize)) {

            mappaSize = mappa.size();
            Iterator<Entry<StrutturaLocalitaMeso, LocalitaSchema>> iterator = mappa.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<StrutturaLocalitaMeso, LocalitaSchema> entry = iterator.next();

                StrutturaLocalitaMeso sl = entry.getKey();
                LocalitaSchema dls = entry.getValue();

                if (dls.inizializza()) {

                    dls.setAngolo(sl.angolo);
                    dls.getEtichetta().setAngolo(sl.sem.angolo);
                    dls.getEtichetta().setFont(sl.sem.font);

                    dls.getEtichetta().backgroundColor = sl.sem.background;
                    dls.getEtichetta().foregroundColor = sl.sem.foreground;
                    dls.getEtichetta().mostraOmbra = sl.sem.mostraOmbra;
                    dls.getEtichetta().mostraSfondo = sl.sem.mostraSfondo;

                    mapLocalitaCaricate.put(dls.dl.idLocalita, dls);

                    iterator.remove();
                }
            }
        }

        // The loaded localities are placed on the panel before lines and arcs are resolved.
        panel.mapLocalitaSchemaInserite = mapLocalitaCaricate;

        for (StrutturaLineaMeso sl : listaLineeInserite) {
            DatiLinea dl = recuperaLineaDaRefLinea(tipoCodiceID, sl.refLinea);

            if (dl == null) {
                err = LINEA_NON_RICONOSCIUTA_ERR;
                String msg = MessageFormat.format(panel.testi.getString("SchemaLinee.lineaNonRiconosciuta"),
                        sl.refLinea, descrTipoCodice);
                listaErrori.add(msg);

                continue;
            }

            // Lines are stored by ID; an unrecognised line is reported and skipped.
            this.setLineeCaricate.add(dl.getID());
        }

        for (StrutturaArcoMeso sam : listaArchiInseriti) {
            DatiLinea dl = recuperaLineaDaRefLinea(tipoCodiceID, sam.refLinea);
            if (dl == null) {
                err = LINEA_NON_RICONOSCIUTA_ERR;
                String msg = MessageFormat.format(panel.testi.getString("SchemaLinee.lineaNonRiconosciuta"),
                        sam.refLinea, descrTipoCodice);
                listaErrori.add(msg);

                continue;
            }

            LinkedList<DatiArco> archi = null;

            // DN and DC select the line's outbound arc list; IN and IC select the return list.
            switch (sam.usoArco) {
                case "DN":
                case "DC":
                    archi = panel.mapLineaListaArchiAndata.get(dl.getID());
                    break;
                case "IN":
                case "IC":
                    archi = panel.mapLineaListaArchiRitorno.get(dl.getID());
                    break;
            }

            DatiArco da = null;
            DatiArco da2 = null;

            // Finds the first arc whose origin is the locality named by refLocDa. Its progressivo
            // must equal the saved progressivo1, otherwise the line is reported as modified, but
            // the arc is still used.
            linea:
            for (DatiArco arco : archi) {

                DatiLocalita ldl = recuperaLocalitaDaRefLocalita(tipoCodiceID, sam.refLocDa);
                DatiLocalita lal = recuperaLocalitaDaRefLocalita(tipoCodiceID, sam.refLocA);

                if (ldl == null || (!panel.isSTAJUN(ldl))) {
                    err = LOCALITA_NON_RICONOSCIUTA_ERR;
                    String msg = MessageFormat.format(panel.testi.getString("SchemaLinee.localitaNonRiconosciuta"),
                            sam.refLocDa, descrTipoCodice);
                    listaErrori.add(msg);
                    continue;
                }

                if (lal == null || (!panel.isSTAJUN(lal))) {
                    err = LOCALITA_NON_RICONOSCIUTA_ERR;
                    String msg = MessageFormat.format(panel.testi.getString("SchemaLinee.localitaNonRiconosciuta"),
                            sam.refLocA, descrTipoCodice);
                    listaErrori.add(msg);
                    continue;
                }

                if (arco.idLocalitaProvenienza != ldl.idLocalita) {
                    continue;
                }

                da = arco;

                if (arco.progressivo != sam.progressivo1) {
                    err = LINEA_MODIFICATA_ERR;
                    String msg = MessageFormat.format(panel.testi.getString("SchemaLinee.lineaModificata"),
                            sam.refLinea);
                    listaErrori.add(msg);
                }

                break linea;
            }

            // Same search for the end: the first arc whose destination is the locality named by
            // refLocA, checked against progressivo2.
            linea:
            for (DatiArco arco : archi) {

                DatiLocalita ldl = recuperaLocalitaDaRefLocalita(tipoCodiceID, sam.refLocDa);
                DatiLocalita lal = recuperaLocalitaDaRefLocalita(tipoCodiceID, sam.refLocA);

                if (ldl == null || (!panel.isSTAJUN(ldl))) {
                    err = LOCALITA_NON_RICONOSCIUTA_ERR;
                    String msg = MessageFormat.format(panel.testi.getString("SchemaLinee.localitaNonRiconosciuta"),
                            sam.refLocDa, descrTipoCodice);
                    listaErrori.add(msg);
                    continue;
                }

                if (lal == null || (!panel.isSTAJUN(lal))) {
                    err = LOCALITA_NON_RICONOSCIUTA_ERR;
                    String msg = MessageFormat.format(panel.testi.getString("SchemaLinee.localitaNonRiconosciuta"),
                            sam.refLocA, descrTipoCodice);
                    listaErrori.add(msg);
                    continue;
                }

                if (arco.idLocalitaDestinazione != lal.idLocalita) {
                    continue;
                }

                da2 = arco;

                if (arco.progressivo != sam.progressivo2) {
                    err = LINEA_MODIFICATA_ERR;
                    String msg = MessageFormat.format(panel.testi.getString("SchemaLinee.lineaModificata"),
                            sam.refLinea);
                    listaErrori.add(msg);
                }

                break linea;

            }

            // Without both ends the diagram arc cannot be rebuilt, so it is reported as a modified
            // line and skipped.
            if (da == null || da2 == null) {
                err = LINEA_MODIFICATA_ERR;
                String msg = MessageFormat.format(panel.testi.getString("SchemaLinee.lineaModificata"),
                        sam.refLinea);
                listaErrori.add(msg);

                continue;
            }

            // The last argument is the distance between the two saved progressivo values, e.g. 3
            // and 7 give 4.
            ArcoSchema as = new ArcoSchema(panel, da, da2, mapLocalitaCaricate, Math.abs(sam.progressivo2 - sam.progressivo1));

            // The constructor's default vertices are replaced with the saved bend points, and
            // aggiorna is then called on the arc.
            as.vertici.clear();

            for (StrutturaVerticeMeso svm : sam.vertici) {
                ArcoSchema.VerticeArcoSchema vas = new ArcoSchema.VerticeArcoSchema(as, svm.coordinate);
                as.vertici.addLast(vas);
            }

            as.aggiorna();

            // The same diagram arc is stored under the ID of its first and last network arc.
            mapArchiCaricati.put(da.idArco, as);
            mapArchiCaricati.put(da2.idArco, as);

        }

        // Free labels need no lookup and are always rebuilt from their holders.
        for (StrutturaEtichettaMeso sem : listaEtichetteInserite) {
            EtichettaSchema es = new EtichettaSchema(panel, sem.coordinate, sem.testo);
            es.setFont(sem.font);
            es.backgroundColor = sem.background;
            es.foregroundColor = sem.foreground;
            es.mostraOmbra = sem.mostraOmbra;
            es.mostraSfondo = sem.mostraSfondo;
            es.angolo = sem.angolo;

            listaEtichetteCaricate.add(es);
        }

        Double xMin = null;
        Double yMin = null;

        Double xMax = null;
        Double yMax = null;

        // Bounding box of the loaded localities; x and y are handled separately.
        for (LocalitaSchema dls : mapLocalitaCaricate.values()) {

            Point2D.Double coordinate = dls.getCoordinate();

            if (xMin == null) {
                xMin = coordinate.x;
            } else {
                xMin = Math.min(xMin, coordinate.x);
            }

            if (yMin == null) {
                yMin = coordinate.y;
            } else {
                yMin = Math.min(yMin, coordinate.y);
            }

            if (xMax == null) {
                xMax = coordinate.x;
            } else {
                xMax = Math.max(xMax, coordinate.x);
            }

            if (yMax == null) {
                yMax = coordinate.y;
            } else {
                yMax = Math.max(yMax, coordinate.y);
            }

        }

        if (xMin == null) {
            xMin = 0.0;
        }

        if (yMin == null) {
            yMin = 0.0;
        }

        if (xMax == null) {
            xMax = new Double(panel.getWidth());
        }

        if (yMax == null) {
            yMax = new Double(panel.getHeight());
        }

        // The view offset takes the smallest x and y, e.g. localities at (120,40) and (300,-10)
        // give offset (120,-10). With no localities it is (0,0). Zoom is reset to 1.
        panel.offset.x = xMin;
        panel.offset.y = yMin;

        panel.zoom = 1;
    }

    /**
     * Cerca la località la cui descrizione per il tipo codice indicato coincide con il riferimento.
     */
    private DatiLocalita recuperaLocalitaDaRefLocalita(int tipoCodiceID, String refLocalita) {
        // Linear scan of the network's localities; the first one whose description for this code
        // type equals the reference is returned, and null if none matches, including when the
        // reference is null.
        DatiLocalita retDl = null;

        for (DatiLocalita dl : interfacciaOrario.getRete().getMapLocalita().values()) {

            if (!dl.mappaDescrizioni.containsKey(tipoCodiceID)) {
                continue;
            }

            if (dl.mappaDescrizioni.get(tipoCodiceID).equals(refLocalita)) {
                retDl = dl;

                break;
            }
        }

        return retDl;
    }

    /**
     * Same lookup over the panel's lines, keyed by their description for the code type.
     */
    private DatiLinea recuperaLineaDaRefLinea(int tipoCodiceID, String refLocalita) {
        DatiLinea retDl = null;

        for (DatiLinea dl : panel.mapLinee.values()) {

            if (!dl.mappaDescrizioni.containsKey(tipoCodiceID)) {
                continue;
            }

            if (dl.mappaDescrizioni.get(tipoCodiceID).equals(refLocalita)) {
                retDl = dl;

                break;
            }
        }

        return retDl;
    }

	/**
	 * Bend point read from a vertice element, waiting to become an ArcoSchema.VerticeArcoSchema.
	 */
	static class StrutturaVerticeMeso {
	    Point2D.Double coordinate;
	    final Serializzatore serializzatore;

	    StrutturaVerticeMeso(Serializzatore serializzatore) {
	        this.serializzatore = serializzatore;
	        this.coordinate = new Point2D.Double();
	    }
	}

	/**
	 * Label attributes read from etichetta and font, before being copied onto a locality label or
	 * a new EtichettaSchema.
	 */
	static class StrutturaEtichettaMeso {
	    String testo;
	    Point2D.Double coordinate;
	    double angolo;
	    Color foreground;
	    Color background;
	    boolean mostraSfondo;
	    boolean mostraOmbra;
	    Font font;
	    final Serializzatore serializzatore;

	    StrutturaEtichettaMeso(Serializzatore serializzatore) {
	        this.serializzatore = serializzatore;
	        coordinate = new Point2D.Double();
	    }
	}

	/**
	 * Locality read from the file, still identified only by its description. sem stays null if the
	 * element had no nested etichetta.
	 */
	static class StrutturaLocalitaMeso {
	    String refLocalita;
	    Point2D.Double coordinate;
	    double angolo;
	    StrutturaEtichettaMeso sem;
	    final Serializzatore serializzatore;

	    StrutturaLocalitaMeso(Serializzatore serializzatore) {
	        this.serializzatore = serializzatore;
	        coordinate = new Point2D.Double();
	    }
	}

	/**
	 * Line reference read from a linea element, resolved through recuperaLineaDaRefLinea.
	 */
	static class StrutturaLineaMeso {
	    String refLinea;
	    final Serializzatore serializzatore;

	    StrutturaLineaMeso(Serializzatore serializzatore) {
	        this.serializzatore = serializzatore;
	    }
	}

	/**
	 * Arc read from the file, with both end references, both progressivo values, usoArco and its
	 * bend points in document order.
	 */
	static class StrutturaArcoMeso {
	    String refLinea;
	    String refLocDa;
	    String refLocA;
	    int progressivo1;
	    int progressivo2;
	    String usoArco;
	    LinkedList<StrutturaVerticeMeso> vertici;
	    final Serializzatore serializzatore;

	    StrutturaArcoMeso(Serializzatore serializzatore) {
	        this.serializzatore = serializzatore;
	        vertici = new LinkedList<>();
	    }
	}
}
