/*
 * SAX handler used only through parseFile, since its constructor is private. The constructor
 * collects, for each code type, every location description in the scenario. startElement tracks
 * the element path to collect entry posIDs and, if requested, timetable periods. After parsing,
 * risultato picks the code type whose descriptions match the most posIDs and works out the matched
 * percentage.
 */
package com.cymelia.railml;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.railml.model.Cell2;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Scansione preliminare di un file railML 1.x: per ogni tipo codice conta quante localita' delle
 * fermate (posID delle entry) hanno quella descrizione nello scenario, e raccoglie i periodi
 * d'orario come li legge RailMLHandler.
 */
final class RailMLScanner extends DefaultHandler {

    /**
     * Built once before parsing; for each code type, the set of all non-null descriptions.
     */
    private final Map<IDatiTipoCodice, Set<String>> nomiLocalita = new HashMap<>();
    /**
     * A Set, so a posID repeated across many trains counts once.
     */
    private final Set<String> posIds = new HashSet<>();
    /**
     * Stack of open element qNames, so names are compared with any namespace prefix they carry.
     */
    private final LinkedList<String> percorso = new LinkedList<>();
    private final boolean includePeriods;
    private final LocationCounterResult result = new LocationCounterResult();

    private RailMLScanner(InterfacciaOrario source, boolean includePeriods) {
        this.includePeriods = includePeriods;
        for (IDatiTipoCodice type : source.getDictionaries().getRegistroTipiCodice().getAll()) {
            Set<String> nomi = new HashSet<>();
            for (DatiLocalita loc : source.getNetwork().getLocalities().values()) {
                if (loc.getDescrizione(type) != null) {
                    nomi.add(loc.getDescrizione(type));
                }
            }
            nomiLocalita.put(type, nomi);
        }
    }

    /**
     * @return l'esito, o null se il file non si puo' leggere
     */
    static LocationCounterResult parseFile(InterfacciaOrario source, File file, boolean includePeriods) {
        try {
            RailMLScanner scanner = new RailMLScanner(source, includePeriods);
            // A new parser is made per call; any exception, including one thrown while building
            // the scanner, returns null.
            SAXParserFactory.newInstance().newSAXParser().parse(file, scanner);
            return scanner.risultato();
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        percorso.addLast(qName);
        // After <railml><timetable><train>, path is ".railml.timetable.train".
        String path = "." + String.join(".", percorso);
        if (path.equals(".railml.timetable.train.timetableentries.entry") && attributes.getValue("posID") != null) {
            // Trimmed so surrounding spaces don't stop a match; entries without posID are skipped.
            posIds.add(attributes.getValue("posID").trim());
        } else if (includePeriods && path.equals(".railml.timetable.timetablePeriods.timetablePeriod")) {
            Cell2 periodo = new Cell2();
            // Cell2 fields are reused: row is the id, column the description, value startDate,
            // format endDate.
            periodo.row = attributes.getValue("timetablePeriodID");
            periodo.column = attributes.getValue("description");
            periodo.value = attributes.getValue("startDate");
            periodo.format = attributes.getValue("endDate");
            // A period without id is dropped; a repeated id replaces the value, and LinkedHashMap
            // keeps the key's first position.
            if (periodo.row != null) {
                result.countsByCode.put(periodo.row, periodo);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Pairs with addLast in startElement, keeping the stack equal to the open elements.
        percorso.removeLast();
    }

    private LocationCounterResult risultato() {
        int max = 0;
        for (Map.Entry<IDatiTipoCodice, Set<String>> e : nomiLocalita.entrySet()) {
            int n = 0;
            for (String id : posIds) {
                if (e.getValue().contains(id)) {
                    n++;
                }
            }
            // Strict > keeps the first type reached in HashMap order on a tie, and that order is
            // not fixed; if no posID matches any type, tipoCodice stays null.
            if (n > max) {
                max = n;
                result.tipoCodice = e.getKey();
            }
        }
        // The float cast comes before dividing, so 30 of 40 gives 75.0 and not integer 0; an empty
        // set gives 0 rather than NaN from 0/0.
        result.percentage = posIds.isEmpty() ? 0 : (float) max / posIds.size() * 100F;
        return result;
    }
}
