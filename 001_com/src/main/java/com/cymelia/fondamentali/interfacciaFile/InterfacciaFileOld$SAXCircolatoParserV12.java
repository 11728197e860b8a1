package com.cymelia.fondamentali.interfacciaFile;

import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that rebuilds timetable trains and their recorded delays; trains go into teorico,
 * and delays into circolato keyed by day number only at endDocument.
 */
class InterfacciaFileOld$SAXCircolatoParserV12 extends DefaultHandler {
    private final Map<String, Integer> trainCategoryLookup = new HashMap<>();
    private final Map<String, Integer> stationsLookup = new HashMap<>();
    private final Set<String> dayKeys = new TreeSet<>();
    private final Map<OccorrenzaCircolato, Map<String, Integer>> circolatoByDayKey= new HashMap<>();
    /**
     * Counter for file-local train ids; it starts at 0 and grows by one per train element in
     * document order.
     */
    private int idTreno;
    private TrenoTeorico currentTreno;
    private OccorrenzaCircolato currentArrival;
    private OccorrenzaCircolato currentDeparture;
    private TrenoTeoricoPercorso currentPathEntry;
    final InterfacciaFileOld interfacciaFileOld;

    public InterfacciaFileOld$SAXCircolatoParserV12(InterfacciaFileOld interfacciaFileOld) {
        this.interfacciaFileOld = interfacciaFileOld;
        // descrizioni dei codici facoltativi prima, cosi' quelle obbligatorie prevalgono
        for (IDatiCategoriaTreno datiCategoriaTreno : interfacciaFileOld.interfacciaOrario.getConfigurazione().getCategorieTreno().getElencoCategorie()) {
            for (IDatiTipoCodice tipoCodice : interfacciaFileOld.interfacciaOrario.getConfigurazione().getTipiCodice().getElencoTipiCodice()) {
                if (tipoCodice.isObbligatorio()) {
                    continue;
                }
                String value = datiCategoriaTreno.getDescrizione(tipoCodice);
                if (value != null) {
                    trainCategoryLookup.put(value, datiCategoriaTreno.getID());
                }
            }
        }
        // Mandatory code descriptions are put second so they overwrite an optional one sharing the
        // same text.
        for (IDatiCategoriaTreno datiCategoriaTreno : interfacciaFileOld.interfacciaOrario.getConfigurazione().getCategorieTreno().getElencoCategorie()) {
            for (IDatiTipoCodice tipoCodice : interfacciaFileOld.interfacciaOrario.getConfigurazione().getTipiCodice().getElencoTipiCodice()) {
                if (!tipoCodice.isObbligatorio()) {
                    continue;
                }
                String value = datiCategoriaTreno.getDescrizione(tipoCodice);
                if (value != null) {
                    trainCategoryLookup.put(value, datiCategoriaTreno.getID());
                }
            }
        }
        // Maps station UUIDs from the file to internal locality ids; an unknown UUID makes the
        // entry lookup return null.
        for (DatiLocalita datiLocalita : interfacciaFileOld.interfacciaOrario.getGestoreLocalita().getMappaLocalita().values()) {
            stationsLookup.put(datiLocalita.uuid, datiLocalita.idLocalita);
        }
    }

    /**
     * Only "pass" becomes a transit; "stop", "turnback" and any other value, null excepted, become
     * a stop.
     */
    private TipoPassaggio tipoPassaggioFromString(String tipoString) {
        return switch (tipoString) {
            case "pass" -> TipoPassaggio.TRANSITO;
            case "stop", "turnback" -> TipoPassaggio.FERMATA;
            default -> TipoPassaggio.FERMATA;
        };
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        switch (qName) {
            case "train" -> {
                currentTreno = new TrenoTeorico(true);
                // Ids follow element order, so the same file always yields the same ids.
                currentTreno.idTreno = new IDTrenoFile(idTreno++);
                currentTreno.composizione = attributes.getValue("trainset");
                int courseIndex;
                String courseIndexString = attributes.getValue("courseIndex");
                // A missing or empty courseIndex counts as course 0.
                if (courseIndexString != null && !courseIndexString.isEmpty()) {
                    courseIndex = Integer.parseInt(courseIndexString);
                } else {
                    courseIndex = 0;
                }
                currentTreno.numero = attributes.getValue("trainNumber") + InterfacciaFileOld.getCourseSuffix(courseIndex);
                // An unknown or absent category gives null here, which cannot be unboxed into the
                // int field.
                currentTreno.idClassificaTreno = trainCategoryLookup.get(attributes.getValue("category"));
                String colore = attributes.getValue("color");
                Color color;
                if (colore == null) {
                    color = Color.black;
                } else {
                    // Integer.decode accepts "0x", "#" and leading-zero octal forms, e.g.
                    // "0xFF0000" gives red.
                    int noteColori = Integer.decode(colore);
                    color = new Color(noteColori);
                }
                interfacciaFileOld.mapNumeriTreni.put(currentTreno.numero, currentTreno.idTreno);
            }
            case "entry" -> {
                String indexString = attributes.getValue("index");
                String scheduledDepartureString = attributes.getValue("scheduledDeparture");
                String scheduledArrivalString = attributes.getValue("scheduledArrival");
                String stationUUID = attributes.getValue("stationUUID");
                String tipo = attributes.getValue("type");
                currentPathEntry = new TrenoTeoricoPercorso();
                currentPathEntry.idTreno = currentTreno.idTreno;
                currentPathEntry.tipoPassaggio = tipoPassaggioFromString(tipo);
                // The file index is zero-based while passaggio is one-based: index 0 becomes
                // passaggio 1.
                currentPathEntry.passaggio = Integer.parseInt(indexString) + 1;
                currentPathEntry.idLocalita = stationsLookup.get(stationUUID);
                if (scheduledArrivalString != null) {
                    currentArrival = new OccorrenzaCircolato(currentTreno.idTreno, currentPathEntry.passaggio, true);
                    int scheduledArrival = Integer.parseInt(scheduledArrivalString);
                    // Times are seconds from the start of day 0, e.g. 90000 gives day 1 and 3600
                    // seconds.
                    currentPathEntry.giornataArrivo = scheduledArrival / 86400;
                    currentPathEntry.oraArrivo = scheduledArrival % 86400;
                }
                if (scheduledDepartureString != null) {
                    currentDeparture = new OccorrenzaCircolato(currentTreno.idTreno, currentPathEntry.passaggio, false);
                    int scheduledDeparture = Integer.parseInt(scheduledDepartureString);
                    currentPathEntry.giornataPartenza = scheduledDeparture / 86400;
                    currentPathEntry.oraPartenza = scheduledDeparture % 86400;
                }
            }
            case "actualData" -> {
                String runKey = attributes.getValue("runKey");
                // Every runKey is collected, even when no delay follows, so endDocument can map
                // each one to a day.
                dayKeys.add(runKey);
                String astro = attributes.getValue("actualArrival");
                int delta;
                // A delay is only recorded when the entry has a scheduled time on the same side.
                if (astro != null && currentArrival != null) {
                    // The delta is actual minus scheduled absolute seconds, with both scheduled
                    // fields rebuilt into one count.
                    delta = interfacciaFileOld.getFixedDelta(Integer.parseInt(astro) - currentPathEntry.oraArrivo - currentPathEntry.giornataArrivo * 86400);
                    circolatoByDayKey.computeIfAbsent(currentArrival, circolato -> new HashMap<>()).put(runKey, delta);
                }
                astro = attributes.getValue("actualDeparture");
                if (astro != null && currentDeparture != null) {
                    delta = interfacciaFileOld.getFixedDelta(Integer.parseInt(astro) - currentPathEntry.oraPartenza - currentPathEntry.giornataPartenza * 86400);
                    circolatoByDayKey.computeIfAbsent(currentDeparture, circolato -> new HashMap<>()).put(runKey, delta);
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        TrenoTeoricoPercorso lastPathEntry;
        switch (qName) {
            case "train" -> {
                // The first stop is turned into a departure and the last into an arrival, copying
                // the one scheduled time onto the other side; a train with no entries throws here.
                lastPathEntry = currentTreno.percorso.getFirst();
                lastPathEntry.tipoPassaggio = TipoPassaggio.PARTENZA;
                lastPathEntry.oraArrivo = lastPathEntry.oraPartenza;
                lastPathEntry.giornataArrivo = lastPathEntry.giornataPartenza;
                lastPathEntry = currentTreno.percorso.getLast();
                lastPathEntry.tipoPassaggio = TipoPassaggio.ARRIVO;
                lastPathEntry.oraPartenza = lastPathEntry.oraArrivo;
                lastPathEntry.giornataPartenza = lastPathEntry.giornataArrivo;
                // Per-train state is cleared so the next train element starts fresh.
                interfacciaFileOld.teorico.put(currentTreno.idTreno, currentTreno);
                currentTreno = null;
                currentPathEntry = null;
                currentArrival = null;
                currentDeparture = null;
            }
            case "entry" -> {
                // Entries are appended in document order, so percorso order follows the file, not
                // the index.
                currentTreno.percorso.add(currentPathEntry);
                currentPathEntry = null;
                currentArrival = null;
                currentDeparture = null;
            }
        }
    }

    @Override
    public void endDocument() {
        Map<String, Integer> map = new HashMap<>();
        for (String dayKey : dayKeys) {
            // The day number is the last "/"-separated part of the runKey, e.g. "a/b/12" gives 12.
            String[] parts = dayKey.split("\\/");
            int dayNumber = Integer.parseInt(parts[parts.length - 1]);
            map.put(dayKey, dayNumber++);
        }
        for (Map.Entry<OccorrenzaCircolato, Map<String, Integer>> entry : circolatoByDayKey.entrySet()) {
            OccorrenzaCircolato occorrenzaCircolato = entry.getKey();
            for (Map.Entry<String, Integer> dayKeyEntry : entry.getValue().entrySet()) {
                // Every runKey used below was added to dayKeys, so this lookup finds a value.
                int day = map.get(dayKeyEntry.getKey());
                int delta = dayKeyEntry.getValue();
                // Delays from different runKeys that end in the same day number overwrite each
                // other.
                interfacciaFileOld.circolato.computeIfAbsent(occorrenzaCircolato, circolato2 -> new HashMap<>()).put(day, delta);
            }
        }
    }

}
