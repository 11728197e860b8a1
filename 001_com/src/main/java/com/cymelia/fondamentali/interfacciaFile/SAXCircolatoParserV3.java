/*
 * Reads a circulation XML file with SAX and writes the result into the owner's shared maps. The
 * constructor builds UUID lookup tables for categories, stations, tracks and arcs from the
 * timetable data. startElement then creates one train per train element, one passage per entry
 * element, and one set of per-day records per actualData element. endElement appends each passage
 * to its train and, when a train closes, turns the first and last passages into departure and
 * arrival. The handler keeps the current train and passage in fields, so it expects the nesting
 * train > entry > actualData.
 */
package com.cymelia.fondamentali.interfacciaFile;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for XML circulation files of versions 3 and 4 (train, entry, actualData elements,
 * stations, tracks and line tracks by UUID). It fills the maps of the backend that created it,
 * as the binary reader of that version does: trains and paths, and per passage and day the delay
 * (actual minus scheduled seconds), the track used and the arc left by.
 */
class SAXCircolatoParserV3 extends DefaultHandler {

    /**
     * These are the owner's own maps, not copies: everything parsed lands directly in the backend
     * that created this handler.
     */
    private final InterfacciaOrario interfacciaOrario;
    private final Map<OccorrenzaCircolato, Map<Integer, Integer>> circolato;
    private final Map<OccorrenzaCircolato, Map<Integer, Integer>> binariCircolato;
    private final Map<OccorrenzaCircolato, Map<Integer, Integer>> archiCircolato;
    private final Map<IDTrenoFile, TrenoRiferimento> corrispondenzeTreniFileDB;
    private final Map<IDTrenoFile, TrenoTeorico> teorico;
    private final Map<String, IDTrenoFile> mapNumeriTreni;

    /**
     * Lookup tables filled once in the constructor: category description to ID, station UUID to
     * locality ID, track UUID to track ID, and arc UUID to arc.
     */
    private final Map<String, Integer> categorie = new HashMap<>();
    private final Map<String, Integer> stazioni = new HashMap<>();
    private final Map<String, Integer> binari = new HashMap<>();
    private final Map<String, DatiArco> archi = new HashMap<>();
    /**
     * File train IDs are handed out 0, 1, 2, … in document order, counting anew for each handler
     * instance.
     */
    private int idTreno = 0;
    /**
     * Set by the train and entry start tags and cleared by their end tags; an entry outside a
     * train, or an actualData outside an entry, finds null here and throws NullPointerException.
     */
    private TrenoTeorico treno;
    private TrenoTeoricoPercorso passaggio;

    SAXCircolatoParserV3(InterfacciaFileBV3 owner) {
        this(owner.interfacciaOrario, owner.circolato, owner.binariCircolato, owner.archiCircolato, owner.corrispondenzeTreniFileDB, owner.teorico, owner.mapNumeriTreni);
    }

    /**
     * Both owner versions expose the same fields, so both funnel into the private constructor.
     */
    SAXCircolatoParserV3(InterfacciaFileBV4 owner) {
        this(owner.interfacciaOrario, owner.circolato, owner.binariCircolato, owner.archiCircolato, owner.corrispondenzeTreniFileDB, owner.teorico, owner.mapNumeriTreni);
    }

    private SAXCircolatoParserV3(InterfacciaOrario interfacciaOrario, Map<OccorrenzaCircolato, Map<Integer, Integer>> circolato,
            Map<OccorrenzaCircolato, Map<Integer, Integer>> binariCircolato, Map<OccorrenzaCircolato, Map<Integer, Integer>> archiCircolato,
            Map<IDTrenoFile, TrenoRiferimento> corrispondenzeTreniFileDB, Map<IDTrenoFile, TrenoTeorico> teorico, Map<String, IDTrenoFile> mapNumeriTreni) {
        this.interfacciaOrario = interfacciaOrario;
        this.circolato = circolato;
        this.binariCircolato = binariCircolato;
        this.archiCircolato = archiCircolato;
        this.corrispondenzeTreniFileDB = corrispondenzeTreniFileDB;
        this.teorico = teorico;
        this.mapNumeriTreni = mapNumeriTreni;
        for (IDatiCategoriaTreno categoria : interfacciaOrario.getAnagrafica().getCategorieTreno().getElementi()) {
            // putIfAbsent keeps the first category that uses a description for any code type; a
            // later category with the same text is not reachable by it.
            for (IDatiTipoCodice tipoCodice : interfacciaOrario.getAnagrafica().getTipiCodice()) {
                String descrizione = categoria.getDescrizione(tipoCodice);
                if (descrizione != null) {
                    categorie.putIfAbsent(descrizione, categoria.getID());
                }
            }
        }
        for (DatiLocalita localita : interfacciaOrario.getNetwork().getLocalita().values()) {
            stazioni.put(localita.uuid, localita.idLocalita);
            // Track UUIDs from all stations go into one map, so the station of a track is not
            // needed to resolve it.
            for (DatiBinario binario : interfacciaOrario.getNetwork().getBinari(localita.idLocalita).values()) {
                binari.put(binario.uuid, binario.idBinario);
            }
        }
        for (DatiArco arco : interfacciaOrario.getNetwork().getArchi().values()) {
            archi.put(arco.uuid, arco);
        }
    }

    private static Integer intero(Attributes attributes, String nome) {
        // A missing or empty attribute gives null; a non-numeric value throws
        // NumberFormatException.
        String valore = attributes.getValue(nome);
        return valore == null || valore.isEmpty() ? null : Integer.valueOf(valore);
    }

    /** The day is the last "/"-separated part of the run key, e.g. "a/b/12" gives 12. */
    private static int giorno(String runKey) {
        // A key with no "/" is parsed whole; a non-numeric last part throws NumberFormatException.
        String[] parti = runKey.split("/");
        return Integer.parseInt(parti[parti.length - 1]);
    }

    private static Map<Integer, Integer> mappa(Map<OccorrenzaCircolato, Map<Integer, Integer>> m, OccorrenzaCircolato chiave) {
        // Creates the per-day map on the first write for a given occurrence.
        return m.computeIfAbsent(chiave, k -> new HashMap<>());
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        switch (qName) {
            case "train" -> {
                treno = new TrenoTeorico(true);
                treno.idTreno = new IDTrenoFile(idTreno++);
                String numero = attributes.getValue("trainNumber");
                Integer corsa = intero(attributes, "courseIndex");
                // A missing courseIndex counts as 0. If trainNumber is missing, string
                // concatenation turns the null into "null".
                treno.numero = numero + InterfacciaFileBV3.getCourseSuffix(corsa == null ? 0 : corsa);
                treno.composizione = attributes.getValue("trainset");
                // An unknown or missing category falls back to the catalogue's default category.
                Integer categoria = categorie.get(attributes.getValue("category"));
                treno.idClassificaTreno = categoria != null ? categoria
                        : interfacciaOrario.getAnagrafica().getCategorieTreno().getDefaultCategory().getID();
                String colore = attributes.getValue("color");
                // Integer.decode accepts decimal, "0x"/"#" hex and leading-0 octal; a missing
                // attribute gives black.
                treno.colore = colore == null ? Color.BLACK : new Color(Integer.decode(colore));
                treno.percorso = new LinkedList<>();
                // Keyed by the number with the course suffix: a later train with the same number
                // and course replaces the earlier one here, while teorico keeps both under
                // distinct IDs.
                mapNumeriTreni.put(treno.numero, treno.idTreno);
                teorico.put(treno.idTreno, treno);
                // The database match uses the bare number, without the course suffix.
                TrenoRiferimento corrispondenza = interfacciaOrario.getTrains().getTrainByNumber(numero);
                if (corrispondenza != null) {
                    corrispondenzeTreniFileDB.put(treno.idTreno, corrispondenza);
                }
            }
            case "entry" -> {
                passaggio = new TrenoTeoricoPercorso();
                passaggio.idTreno = treno.idTreno;
                // The file index is zero-based, passages count from 1.
                passaggio.passaggio = Integer.parseInt(attributes.getValue("index")) + 1;
                Integer stazione = stazioni.get(attributes.getValue("stationUUID"));
                // An unknown or missing station UUID leaves locality 0.
                passaggio.idLocalita = stazione == null ? 0 : stazione;
                passaggio.tipoPassaggio = "pass".equals(attributes.getValue("type")) ? TipoPassaggio.TRANSITO : TipoPassaggio.FERMATA;
                Integer arrivo = intero(attributes, "scheduledArrival");
                Integer partenza = intero(attributes, "scheduledDeparture");
                // The absolute scheduled seconds are split into whole days (giornata) and the
                // remainder within the day (ora); a missing time leaves both fields untouched.
                if (arrivo != null) {
                    passaggio.giornataArrivo = arrivo / InterfacciaFileBV3.DAY_TO_SECONDS;
                    passaggio.oraArrivo = arrivo % InterfacciaFileBV3.DAY_TO_SECONDS;
                }
                if (partenza != null) {
                    passaggio.giornataPartenza = partenza / InterfacciaFileBV3.DAY_TO_SECONDS;
                    passaggio.oraPartenza = partenza % InterfacciaFileBV3.DAY_TO_SECONDS;
                }
                // Null when the track UUID is missing or unknown.
                passaggio.idBinario = binari.get(attributes.getValue("stationTrackUUID"));
                DatiArco arco = archi.get(attributes.getValue("lineTrackUUID"));
                passaggio.idArcoUscita = arco == null ? null : arco.getID();
            }
            case "actualData" -> {
                // Delays are measured against the schedule as read from the entry, before the
                // train end tag copies times over the first and last passages, so a first stop
                // without scheduledArrival records no arrival delay.
                int giorno = giorno(attributes.getValue("runKey"));
                OccorrenzaCircolato arrivo = new OccorrenzaCircolato(treno.idTreno, passaggio.passaggio, true);
                OccorrenzaCircolato partenza = new OccorrenzaCircolato(treno.idTreno, passaggio.passaggio, false);
                Integer arrivoEffettivo = intero(attributes, "actualArrival");
                Integer partenzaEffettiva = intero(attributes, "actualDeparture");
                if (arrivoEffettivo != null && passaggio.oraArrivo != null) {
                    // Rebuilds the absolute scheduled second as day times DAY_TO_SECONDS plus
                    // time, and stores actual minus scheduled: a train scheduled at S and arriving
                    // at S + 120 stores 120, and an early one stores a negative value.
                    mappa(circolato, arrivo).put(giorno, arrivoEffettivo - passaggio.oraArrivo - passaggio.giornataArrivo * InterfacciaFileBV3.DAY_TO_SECONDS);
                }
                if (partenzaEffettiva != null && passaggio.oraPartenza != null) {
                    mappa(circolato, partenza).put(giorno, partenzaEffettiva - passaggio.oraPartenza - passaggio.giornataPartenza * InterfacciaFileBV3.DAY_TO_SECONDS);
                }
                Integer binario = binari.get(attributes.getValue("stationTrackUUID"));
                if (binario != null) {
                    // Arrival and departure share one track per passage and day.
                    Map<Integer, Integer> m = mappa(binariCircolato, arrivo);
                    // The same map object is stored under both the arrival and the departure key,
                    // so a write through either key is seen under both.
                    binariCircolato.put(partenza, m);
                    m.put(giorno, binario);
                }
                DatiArco arco = archi.get(attributes.getValue("lineTrackUUID"));
                if (arco != null) {
                    // The arc left by is kept only under the departure occurrence.
                    mappa(archiCircolato, partenza).put(giorno, arco.getID());
                }
            }
            // Other elements, and the contents of known ones, are ignored.
            default -> {
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        switch (qName) {
            case "train" -> {
                // The first stop is a departure and the last an arrival, with the one scheduled
                // time copied to the other side.
                if (!treno.percorso.isEmpty()) {
                    TrenoTeoricoPercorso primo = treno.percorso.getFirst();
                    primo.tipoPassaggio = TipoPassaggio.PARTENZA;
                    primo.oraArrivo = primo.oraPartenza;
                    primo.giornataArrivo = primo.giornataPartenza;
                    TrenoTeoricoPercorso ultimo = treno.percorso.getLast();
                    ultimo.tipoPassaggio = TipoPassaggio.ARRIVO;
                    ultimo.oraPartenza = ultimo.oraArrivo;
                    ultimo.giornataPartenza = ultimo.giornataArrivo;
                }
                // Cleared so that an entry after this train closes does not attach to it.
                treno = null;
            }
            case "entry" -> {
                // Passages are appended in document order, not sorted by their index attribute.
                treno.percorso.add(passaggio);
                passaggio = null;
            }
            default -> {
            }
        }
    }
}
