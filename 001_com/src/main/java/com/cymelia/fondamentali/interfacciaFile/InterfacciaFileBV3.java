package com.cymelia.fondamentali.interfacciaFile;

import com.google.common.base.Preconditions;
import com.google.common.collect.Multimap;
import com.google.common.collect.TreeMultimap;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.modello.editor.ModalitaRicerca;
import com.cymelia.localita.StationStop;
import com.cymelia.fondamentali.GlobPatterns;
import com.cymelia.fondamentali.IntMultimap;
import com.cymelia.graforete.DatiCircolatoPassaggio;
import com.cymelia.orarioGrafico.ElementoPercorsoArcoRelativo;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Each loaded train gets an IDTrenoFile equal to its position in the stream, and that same ID is
 * the train part of every OccorrenzaCircolato key, so teorico, circolato, binariCircolato and
 * archiCircolato all join on it.
 */
public class InterfacciaFileBV3 implements InterfacciaFileInterface {
    /**
     * Seconds per day; absolute times in the stream are split with it into a day number and a
     * second of day, e.g. 90000 gives day 1 and 3600, and are recombined as time + day * 86400.
     */
    protected static final int DAY_TO_SECONDS = 86400;
    /**
     * Returned by the mode-based getColoreTreno when the chosen source yields no train colour,
     * category or company.
     */
    private static final Color COLORE_TRENI_DEFAULT = Color.BLACK;
    /**
     * Only read by getFileName.
     */
    private final File file;
    public String getFileName() {
        return file.getName();
    }
    /**
     * Supplies the network (stations, tracks, line tracks), the registry of categories, code types
     * and companies, and the database trains used for matching and colouring.
     */
    final InterfacciaOrario interfacciaOrario;
    /**
     * Key is (train, 1-based passage, true for arrival / false for departure); value maps each
     * record key read with that passage to actual minus planned seconds. The parser creates both
     * entries for every passage, even one with zero records, so an empty inner map means a passage
     * without records while a missing one means an unknown train, passage or side.
     */
    Map<OccorrenzaCircolato, Map<Integer, Integer>> circolato;
    /**
     * Per-record station track IDs; the parser puts one shared inner map under both the arrival
     * and the departure key of a passage.
     */
    Map<OccorrenzaCircolato, Map<Integer, Integer>> binariCircolato;
    /**
     * Keyed like circolato; for departure keys the inner map holds the line-track ID each record
     * reports, reoriented as the parser describes.
     */
    Map<OccorrenzaCircolato, Map<Integer, Integer>> archiCircolato;
    /**
     * File train to database train, matched by the number without the course suffix; trains with
     * no match have no entry.
     */
    Map<IDTrenoFile, TrenoRiferimento> corrispondenzeTreniFileDB;
    /**
     * Planned trains by file ID; each TrenoTeorico holds its passages in stream order, numbered
     * from 1.
     */
    Map<IDTrenoFile, TrenoTeorico> teorico;
    /**
     * Suffixed train number (see getCourseSuffix) to file ID; a later train with the same suffixed
     * number replaces the earlier one here, while both stay in teorico.
     */
    Map<String, IDTrenoFile> mapNumeriTreni;
    /**
     * Only stores the file and the timetable interface; every map starts empty.
     */
    public InterfacciaFileBV3(File file, InterfacciaOrario interfaceOrario) {
        this.file = file;
        this.interfacciaOrario = interfaceOrario;
        circolato = new HashMap<>();
        binariCircolato = new HashMap<>();
        archiCircolato = new HashMap<>();
        corrispondenzeTreniFileDB = new HashMap<>();
        teorico = new HashMap<>();
        mapNumeriTreni = new HashMap<>();
    }

    /**
     * Always throws; the maps of this format are filled by parseBinaryTrenoMicroDataV3, not
     * through caricaFile.
     */
    @Override
    public int caricaFile() {
        throw new IllegalStateException("Deserializing a file from binary V3 trenissimo file format?");
    }

    /* Legge il blocco binario V3 con treni, percorsi e differenze di circolato */
    protected void parseBinaryTrenoMicroDataV3(ObjectInputStream trainsubblock) throws ScenarioMismatchException, IOException {
        // Stream layout, read strictly in this order: scenario start epoch day and second of day,
        // end day and second, then the station, station-track and line-track tables as a count
        // plus (UUID, file index) pairs, then the trains. Any UUID missing from the loaded network
        // aborts with ScenarioMismatchException, so the stream must describe the same network; a
        // second value outside 0..86399 makes LocalTime throw.
        LocalDate scenarioStartDate = LocalDate.ofEpochDay(trainsubblock.readLong());
        LocalTime timeWindowStart   = LocalTime.ofSecondOfDay(trainsubblock.readInt());
        LocalDate scenarioEndDate   = LocalDate.ofEpochDay(trainsubblock.readLong());
        LocalTime timeWindowEnd     = LocalTime.ofSecondOfDay(trainsubblock.readInt());

        LocalDateTime scenarioStartDateTime = scenarioStartDate.atTime(timeWindowStart);
        LocalDateTime scenarioEndDateTime   = scenarioEndDate.atTime(timeWindowEnd);

        // Category description to category ID. Descriptions under optional code types are put
        // first and those under mandatory types second, so when both give the same text the
        // mandatory one wins: if category 3 has optional text "R" and category 5 has mandatory
        // text "R", "R" maps to 5.
        Map<String, Integer> trainCategoriesByName = new HashMap<>();
        // prima le descrizioni dei codici non obbligatori
        for (IDatiCategoriaTreno cat : this.interfacciaOrario.getAnagrafica().getCategorieTreno().getElementi()){
            for (IDatiTipoCodice code : this.interfacciaOrario.getAnagrafica().getTipiCodice()){
                if (code.isObbligatorio())
                    continue;
                // Categories without a description for this code type are skipped.
                String catdescr = cat.getDescrizione(code);
                if (catdescr != null)
                    trainCategoriesByName.put(catdescr, cat.getID());
            }
        }

        // ora pesco quelle obbligatorie
        for (IDatiCategoriaTreno cat : this.interfacciaOrario.getAnagrafica().getCategorieTreno().getElementi()){
            for (IDatiTipoCodice code : this.interfacciaOrario.getAnagrafica().getTipiCodice()){
                if (!code.isObbligatorio())
                    continue;
                String catdescr = cat.getDescrizione(code);
                if (catdescr != null)
                    trainCategoriesByName.put(catdescr, cat.getID());
            }
        }

        // Used for train records whose category text is unknown; needs at least one category in
        // the registry.
        int fallbackTrainCategory = this.interfacciaOrario.getAnagrafica().getCategorieTreno().getElementi().get(0).getID();
        // UUID to network ID for stations, filled from the network below; stationIDs then maps the
        // stream's own index to that network ID.
        Map<String, Integer> stationsByName = new HashMap<>();
        Map<Integer, Integer> stationIDs = new HashMap<>();

        // Same pair of maps for station tracks; tracks are gathered across all stations, so an
        // equal UUID at two stations keeps the last one seen.
        Map<String, Integer> binsByName = new HashMap<>();
        Map<Integer, Integer> binIDs = new HashMap<>();

        for (DatiLocalita l : this.interfacciaOrario.getNetwork().getLocalita().values()) {
            stationsByName.put(l.uuid, l.idLocalita);
            for (DatiBinario b : this.interfacciaOrario.getNetwork().getBinari(l.idLocalita).values())
                binsByName.put(b.uuid, b.idBinario);
        }

        // Each station record is a UTF UUID then an int index; the index means something only
        // inside this stream and is resolved through stationIDs when passages refer to it.
        int nStations = trainsubblock.readInt();

        for (int i=0; i<nStations; ++i){
            String stationName = trainsubblock.readUTF();
            int stationID = trainsubblock.readInt();
            if (!stationsByName.containsKey(stationName))
                throw new ScenarioMismatchException("Station UUID not found: " + stationName);
            stationIDs.put(stationID, stationsByName.get(stationName));
        }

        // Station-track table, with the same layout and failure rule as the stations.
        int nBins = trainsubblock.readInt();
        for (int i=0; i<nBins; ++i){
            String binName = trainsubblock.readUTF();
            int binID = trainsubblock.readInt();
            if (!binsByName.containsKey(binName))
                throw new ScenarioMismatchException("Station track UUID not found: " + binName);
            binIDs.put(binID, binsByName.get(binName));
        }

        // invertedMapByIndex maps an arc ID to the arc that isArcoInversoStessaLinea reports as
        // its reverse on the same line; it turns arcs read in the other direction into the one
        // leaving the current station.
        Map<String, DatiArco> linetrackByName = new HashMap<>();
        Map<Integer, DatiArco> linetrackIDs = new HashMap<>();
        Map<Integer, DatiArco> invertedMapByIndex = new HashMap<>();

        // Compares every arc with every arc, so the work grows with the square of the arc count;
        // if several arcs qualify as inverse, the last one in iteration order is kept.
        for (DatiArco at : this.interfacciaOrario.getNetwork().getArchi().values()){
            linetrackByName.put(at.uuid, at);
            for (DatiArco at2 : this.interfacciaOrario.getNetwork().getArchi().values()){
                if (at2.isArcoInversoStessaLinea(at))
                    invertedMapByIndex.put(at.idArco, at2);
            }
        }

        // Line-track table: UUID then stream index, resolved to the DatiArco itself rather than to
        // its ID.
        int nLinetracks = trainsubblock.readInt();
        for (int i=0; i<nLinetracks; ++i){
            String at = trainsubblock.readUTF();
            int atres = trainsubblock.readInt();
            if (!linetrackByName.containsKey(at))
                throw new ScenarioMismatchException("Line track UUID not found: " + at);
            linetrackIDs.put(atres, linetrackByName.get(at));
        }

        // Train record: number, an index field, calendar day offset, category text, composition,
        // RGB int, then its passages.
        int nTrains = trainsubblock.readInt();
        for (int i=0; i<nTrains; ++i){
            String number = trainsubblock.readUTF();
            int index = trainsubblock.readInt();
            int calDay = trainsubblock.readInt();
            String trainClassName = trainsubblock.readUTF();
            String composition = trainsubblock.readUTF();
            // Color(int) takes the low 24 bits as RGB and makes the colour opaque.
            java.awt.Color trainCol = new java.awt.Color(trainsubblock.readInt());

            TrenoTeorico tr = new TrenoTeorico(true);

            // IDs run 0..nTrains-1 in stream order.
            tr.idTreno = new IDTrenoFile(i);
            // The course suffix keeps runs of one number on different days apart: "1234" with day
            // 2 becomes "1234@day2", with day -1 "1234@yesterday", with day 0 stays "1234".
            tr.numero =  number + getCourseSuffix(calDay);
            tr.composizione = composition;

            // Unknown category text logs a warning and falls back to the first registry category
            // instead of failing the load.
            if (trainCategoriesByName.containsKey(trainClassName))
                tr.idClassificaTreno = trainCategoriesByName.get(trainClassName);
            else {
                Logger.getLogger("mainLogger").log(Level.WARNING, "Train category not found: {0}", trainClassName);
                tr.idClassificaTreno = fallbackTrainCategory;
            }
            tr.colore = trainCol;

            tr.percorso = new LinkedList<>();
            mapNumeriTreni.put(tr.numero, tr.idTreno);
            teorico.put(tr.idTreno, tr);

            // Looked up with the unsuffixed number, so every course of the same number links to
            // the same database train.
            TrenoRiferimento correspondingDBTID = this.interfacciaOrario.getTrains().getTrainByNumber(number);
            if (correspondingDBTID != null)
                corrispondenzeTreniFileDB.put(tr.idTreno, correspondingDBTID);


            // Passage record: passage index, planned arrival and departure as absolute seconds,
            // station, track and line-track stream indexes (-1 for none), stop type, then its
            // record list.
            int nPassages = trainsubblock.readInt();

            // loop to fill stops
            for (int j=0; j<nPassages; ++j){
                int passageIndex = trainsubblock.readInt();
                int arrivalTime = trainsubblock.readInt();
                int departureTime = trainsubblock.readInt();
                int stationIndex = trainsubblock.readInt();
                int trackIndex = trainsubblock.readInt();
                int linetrackIndex = trainsubblock.readInt();
                int stopType = trainsubblock.readInt();

                TrenoTeoricoPercorso tp = new TrenoTeoricoPercorso();
                tp.idTreno = tr.idTreno;
                // 0 is a stop; every other value is read as a transit.
                tp.tipoPassaggio = ((stopType == 0) ? TipoPassaggio.FERMATA : TipoPassaggio.TRANSITO);
                // Passage numbers become 1-based (stream index 0 is passage 1); leggiSosteAssolute
                // relies on this when it reads percorso.get(passaggio - 1), and other queries
                // treat passage 1 as the first.
                tp.passaggio = passageIndex + 1;
                tp.idLocalita = stationIDs.get(stationIndex);

                // Split into day and second of day: arrival 90060 gives giornataArrivo 1 and
                // oraArrivo 60.
                tp.giornataArrivo = (arrivalTime / DAY_TO_SECONDS);
                tp.oraArrivo = (arrivalTime % DAY_TO_SECONDS);
                tp.giornataPartenza = (departureTime / DAY_TO_SECONDS);
                tp.oraPartenza = (departureTime % DAY_TO_SECONDS);

                // -1 means the passage has no track.
                tp.idBinario = (trackIndex == -1) ? null : binIDs.get(trackIndex);
                // ho fiducia che l'uscita sia data dall'arco uscito

                DatiArco egressArc = ((linetrackIndex == -1) ? null : linetrackIDs.get(linetrackIndex));
                // A line track whose origin station is not this passage's station was read in the
                // reverse direction, e.g. arc A→B on a passage at B; where an inverse exists its
                // ID is stored, so idArcoUscita leaves from idLocalita whenever an inverse is
                // known.
                if (egressArc != null && egressArc.idLocalitaProvenienza != tp.idLocalita){
                    // arco percorso nel verso opposto: uso l'inverso della stessa linea
                    DatiArco inv = invertedMapByIndex.get(egressArc.getID());
                    if (inv == null)
                        tp.idArcoUscita = egressArc.getID();
                    else
                        tp.idArcoUscita = inv.getID();
                }
                // Otherwise the stored egress arc is the raw arc as read from the file.
                else
                    tp.idArcoUscita = ((egressArc == null) ? null : egressArc.getID());
                tr.percorso.add(tp);

                // Arrival (true) and departure (false) keys for this passage; circolato gets a
                // fresh inner map under each, replacing any earlier entry if a train repeats a
                // passage index.
                OccorrenzaCircolato oc = new OccorrenzaCircolato(tr.idTreno, tp.passaggio, true);
                OccorrenzaCircolato oc2 = new OccorrenzaCircolato(tr.idTreno, tp.passaggio, false);

                Map<Integer, Integer> mapdatoA = new HashMap<>();
                this.circolato.put(oc, mapdatoA);

                Map<Integer, Integer> mapdatoD = new HashMap<>();
                this.circolato.put(oc2, mapdatoD);

                // One map stands behind both keys, so a track written under the departure key
                // below is also seen under the arrival key.
                Map<Integer, Integer> mapdatiBinariB = new HashMap<>();
                Map<Integer, Integer> mapdatiBinariA = mapdatiBinariB;
                binariCircolato.put(oc, mapdatiBinariA);
                binariCircolato.put(oc2, mapdatiBinariB);

                // ora devo assegnare l'arco che ho attraversato che sono quelli che arrivo a passaggio

                if (tp.passaggio > 1){ // il primo passaggio non ha arco in ingresso
                    OccorrenzaCircolato oc3 = new OccorrenzaCircolato(tr.idTreno, tp.passaggio - 1, false);
                    Map<Integer,Integer> toassignA = this.circolato.get(oc3);
                    if (toassignA != null)
                        archiCircolato.put(oc, toassignA);
                }

                // Departure-side arc map of this passage, filled from the records.
                Map<Integer, Integer> arcs = new HashMap<>();
                archiCircolato.put(oc2, arcs);

                // Record: key, actual arrival and departure as absolute seconds, then track and
                // line-track stream indexes (-1 for none).
                int nDelays = trainsubblock.readInt();
                for (int k=0; k<nDelays; ++k){
                    int netID = trainsubblock.readInt();
                    int arrivalDelay = trainsubblock.readInt();
                    int departureDelay = trainsubblock.readInt();
                    int cbin = trainsubblock.readInt();
                    int carc = trainsubblock.readInt();

                    // Track index -1, or one absent from the table, stores nothing for this key.
                    Integer bin = ((cbin == -1) ? null : binIDs.get(cbin));
                    if (bin != null)
                        binariCircolato.get(oc2).put(netID, bin);

                    // Record arcs are reoriented by the same direction test as the exit arc;
                    // without an inverse the raw arc ID is kept.
                    DatiArco dat = ((carc == -1) ? null : linetrackIDs.get(carc));
                    Integer iddat = ((dat == null) ? null : dat.getID());
                    if (dat != null && dat.idLocalitaProvenienza != tp.idLocalita){
                        // come sopra
                        DatiArco inv = invertedMapByIndex.get(dat.getID());
                        if (inv != null)
                            iddat = inv.getID();
                    }
                    if (iddat != null)
                        arcs.put(netID, iddat);

                    // Deviation in seconds, actual minus planned on the same absolute scale:
                    // planned departure 36000 and actual 36120 give +120, two minutes late; early
                    // running gives a negative value.
                    int diff_a = arrivalDelay - arrivalTime;
                    int diff_p = departureDelay - departureTime;

                    // A key repeated within the same passage overwrites its earlier deviations.
                    mapdatoA.put(netID, diff_a);
                    mapdatoD.put(netID, diff_p);
                }
            }
        }
    }

    static String getCourseSuffix(int courseDay){
        String suffix;
        if (courseDay < 0)
            suffix = "@yesterday";
        else if (courseDay > 0)
            suffix = "@day" + courseDay;
        else
            suffix = "";
        return suffix;
    }

    /**
     * A new SAXCircolatoParserV3 built with this instance on each call.
     */
    @Override
    public DefaultHandler getSAXCircolatoParser() {
        // this is the file parser
        return new SAXCircolatoParserV3(this);
    }

    /**
     * Null when the parser found no database train with the same number.
     */
    @Override
    public TrenoRiferimento getIDTrenoDBDaIDTrenoFile(IDTrenoFile idtreno) {
        return corrispondenzeTreniFileDB.get(idtreno);
    }

    /**
     * Always throws; saving is not supported for this format.
     */
    @Override
    public boolean salvaFile() {
        throw new IllegalStateException("Invalid action for binary V3 trenissimo file format");
    }

    // deve cercare nella mappa occorrenzecircolato→mapdato: Map<Integer, Integer> (locID,diff) la diff di ogni locID
    // mappe necessarie: (id,p)→((loc,diff))

    @Override
    public Map<Integer, Integer> leggiCircolato(TrenoRiferimento idTreno, int passaggio, boolean arrivo, int idIniziale, int idFinale) {
        // Builds the deviation-to-key multimap for one train, passage and side with no deviation
        // filter, then collapses it with countsPerKey.
        return leggiCircolatoPerGiornata(idTreno, passaggio, arrivo, idIniziale, idFinale, null, null).countsPerKey();
    }

    /**
     * Keys outside [idIniziale, idFinale], inclusive, are skipped, as are deviations at or beyond
     * either bound: with minDiff -60 and maxDiff 300, -60 and 300 are dropped while -59 and 299
     * stay. A null bound disables that side. The multimap is keyed by deviation with the record
     * key as value; a non-IDTrenoFile train throws ClassCastException at the cast.
     */
    private IntMultimap leggiCircolatoPerGiornata(TrenoRiferimento idTreno, int passaggio, boolean arrivo,
                                                  int idIniziale, int idFinale, Integer maxDiff, Integer minDiff) {
        IntMultimap mult = new IntMultimap();
        OccorrenzaCircolato oc = new OccorrenzaCircolato((IDTrenoFile) idTreno, passaggio, arrivo);
        Map<Integer, Integer> mapdato = circolato.get(oc);
        // No entry for this train, passage and side: prints a message and returns an empty
        // multimap rather than null.
        if (mapdato == null) {
            System.out.println("non ho i dati di mapdatogiorno");
            return mult;
        }
        for (Entry<Integer, Integer> entry : mapdato.entrySet()) {
            int id = entry.getKey();
            if (idIniziale > id || id > idFinale) {
                continue;
            }
            Integer diff = entry.getValue();
            if (diff != null && (minDiff != null && diff <= minDiff || maxDiff != null && diff >= maxDiff)) {
                continue;
            }
            mult.put(diff, id);
        }
        return mult;
    }

    /**
     * Walks every circolato key and gathers its deviations into one TrenoSimulato per planned
     * train, created on first sight; keys whose train is not in teorico are skipped. Each record
     * is passed with its passage and side, so the arrival and departure data of every passage
     * reach the same TrenoSimulato.
     */
    @Override
    public Map<TrenoTeorico, TrenoSimulato> leggiCircolatoInTrenoSimulato() {
        Map<TrenoTeorico, TrenoSimulato> ritorno = new HashMap<>();
        for (OccorrenzaCircolato oc : circolato.keySet()) {
            TrenoTeorico pippo = teorico.get(oc.getIdTreno());
            if (pippo == null)
                continue;
            Map<Integer, Integer> mapdata = circolato.get(oc);
            if (!ritorno.containsKey(pippo))
                ritorno.put(pippo, new TrenoSimulato(oc.getIdTreno()));
            for (int locID : mapdata.keySet()) {
                ritorno.get(pippo).addDatoSimulato(locID, oc.getPassaggio(), mapdata.get(locID), oc.isArrivo());
            }
        }
        return ritorno;
    }

    /**
     * Copies key-to-deviation pairs whose key lies in [idIniziale, idFinale], inclusive, with no
     * deviation filter; missing data gives an empty map after a console message.
     */
    @Override
    public Map<Integer, Integer> leggiRitardiCircolatoPerGiornata(TrenoRiferimento idTreno, int passaggio, boolean arrivo,
                                                                  int idIniziale, int idFinale) {
        Map<Integer, Integer> ritorno = new HashMap<>();
        OccorrenzaCircolato oc = new OccorrenzaCircolato((IDTrenoFile) idTreno, passaggio, arrivo);
        Map<Integer, Integer> mapdato = circolato.get(oc);
        if (mapdato == null) {
            System.out.println("non ho i dati di mapdatogiorno");
            return ritorno;
        }
        for (Entry<Integer, Integer> lo : mapdato.entrySet()) {
            if (idIniziale <= lo.getKey() && lo.getKey() <= idFinale) {
                ritorno.put(lo.getKey(), lo.getValue());
            }
        }
        return ritorno;
    }

    /**
     * Returns the stored inner map itself, so changes by the caller alter this object's data; null
     * when the train, passage or side is unknown.
     */
    @Override
    public Map<Integer, Integer> leggiCircolatoGiornaliero(TrenoRiferimento idTreno, int passaggio, boolean arrivo) {
        OccorrenzaCircolato oc = new OccorrenzaCircolato((IDTrenoFile) idTreno, passaggio, arrivo);
        return circolato.get(oc);
    }

    /**
     * Histogram of dwell deviations: for each train and passage, every key in [locIni, locFin]
     * contributes departure deviation minus arrival deviation, counted by value. Arrival deviation
     * 60 and departure deviation 30 give -30, a dwell 30 s shorter than planned. A record counts
     * only when its arrival deviation is strictly between dif_min and dif_max; the parameter order
     * here is (dif_max, dif_min), the reverse of the running-time methods. Trains or passages
     * without data are skipped.
     */
    @Override
    public Map<Integer, Integer> leggiSoste(Map<TrenoRiferimento, Integer> mapTreniPassaggi, int locIni, int locFin, int dif_max, int dif_min) {
        Map<Integer, Integer> ritorno = new HashMap<>();
        for (Entry<TrenoRiferimento, Integer> to_check : mapTreniPassaggi.entrySet()) {
            IDTrenoFile idtreno = (IDTrenoFile) to_check.getKey();
            OccorrenzaCircolato oc = new OccorrenzaCircolato(idtreno, to_check.getValue(), true);
            Map<Integer, Integer> mapdatoA = circolato.get(oc);
            OccorrenzaCircolato ocD = new OccorrenzaCircolato(idtreno, to_check.getValue(), false);
            Map<Integer, Integer> mapdatoD = circolato.get(ocD);

            if (mapdatoA == null || mapdatoD == null) {
                continue;
            }
            for (int idLoc : mapdatoA.keySet()) {
                if (locIni > idLoc || idLoc > locFin) {
                    continue;
                }
                Integer diffA = mapdatoA.get(idLoc);
                Integer diffD = mapdatoD.get(idLoc);
                if (diffA == null || diffD == null || diffA >= dif_max || diffA <= dif_min) {
                    continue;
                }
                int diff = diffD - diffA;
                // Removing then re-putting increments the count for this dwell change, starting
                // from 1.
                Integer numero = ritorno.remove(diff);
                if (numero == null) {
                    numero = 1;
                } else {
                    numero += 1;
                }
                ritorno.put(diff, numero);
            }
        }
        return ritorno;
    }

    /**
     * Same selection and filter as leggiSoste, but each train gets its own multimap from dwell
     * change to key instead of a merged count; every input train appears in the result, with an
     * empty multimap when its data is missing.
     */
    @Override
    public Map<TrenoRiferimento, IntMultimap> leggiSostePerGiornata(Map<TrenoRiferimento, Integer> trenoPassaggi, int firstStation, int secondStation, int maxDiff, int minDiff) {
        Map<TrenoRiferimento, IntMultimap> mappa = new HashMap<>();
        for (Map.Entry<TrenoRiferimento, Integer> treno : trenoPassaggi.entrySet()) {
            IDTrenoFile idTreno = (IDTrenoFile) treno.getKey();
            IntMultimap mults = new IntMultimap();
            OccorrenzaCircolato oc = new OccorrenzaCircolato(idTreno, treno.getValue(), true);
            Map<Integer, Integer> mapdatoA = this.circolato.get(oc);
            OccorrenzaCircolato oc2 = new OccorrenzaCircolato(idTreno, treno.getValue(), false);
            Map<Integer, Integer> mapdatoD = this.circolato.get(oc2);

            if (mapdatoA == null || mapdatoD == null) {
                mappa.put(idTreno, mults);
                continue;
            }
            for (Integer idloc : mapdatoA.keySet()) {
                if (firstStation <= idloc && idloc <= secondStation) {
                    Integer diffArrivo = mapdatoA.get(idloc);
                    Integer diffPartenza = mapdatoD.get(idloc);
                    if (diffArrivo == null || diffPartenza == null) {
                        continue;
                    }
                    if (diffArrivo >= maxDiff || diffArrivo <= minDiff) {
                        continue;
                    }
                    int pois_ediscopa = diffPartenza - diffArrivo;
                    mults.put(pois_ediscopa, idloc);
                }
            }
            mappa.put(idTreno, mults);
        }
        return mappa;
    }

    /**
     * Histogram of running-time deviations between two passages of each train: destination arrival
     * deviation minus origin departure deviation per key in [locIni, locFin]. Origin deviation 120
     * and destination deviation 300 give 180 s lost on the way. A record counts only when its
     * origin deviation is strictly between dif_min and dif_max. Each origin train must also be in
     * mapTreniDestinazioni, since unboxing a missing value throws NullPointerException.
     */
    @Override
    public Map<Integer, Integer> leggiPercorrenza(Map<TrenoRiferimento, Integer> mapTreniOrigini, Map<TrenoRiferimento, Integer> mapTreniDestinazioni, int locIni, int locFin, int dif_min, int dif_max) {
        Map<Integer, Integer> ritorno = new HashMap<>();
        for (Entry<TrenoRiferimento, Integer> treno : mapTreniOrigini.entrySet()) {
            IDTrenoFile idtreno = (IDTrenoFile) treno.getKey();
            int first = treno.getValue();
            int second = mapTreniDestinazioni.get(idtreno);
            int passaggioOrigine, passaggioDestinazione;
            // Passages may come in either order: the smaller becomes the origin, so 7 and 3 give
            // origin 3 and destination 7.
            if (first > second) {
                int temp = first;
                first = second;
                second = temp;
            }
            passaggioOrigine = first;
            passaggioDestinazione = second;

            // Origin is read on the departure side and destination on the arrival side, so the
            // dwells at both ends are left out.
            OccorrenzaCircolato oc = new OccorrenzaCircolato(idtreno, passaggioOrigine, false);
            Map<Integer, Integer> mapdatoA = circolato.get(oc);
            OccorrenzaCircolato ocD = new OccorrenzaCircolato(idtreno, passaggioDestinazione, true);
            Map<Integer, Integer> mapdatoD = circolato.get(ocD);
            if (mapdatoA == null || mapdatoD == null)
                continue;
            for (int idLoc : mapdatoA.keySet()) {
                if (locIni > idLoc || idLoc > locFin) {
                    continue;
                }
                Integer diffA = mapdatoA.get(idLoc);
                Integer diffD = mapdatoD.get(idLoc);
                if (diffA == null || diffD == null || diffA <= dif_min || diffA >= dif_max) {
                    continue;
                }
                int dif = diffD - diffA;
                Integer contatore = ritorno.remove(dif);
                if (contatore == null) {
                    contatore = 1;
                } else {
                    contatore += 1;
                }
                ritorno.put(dif, contatore);
            }
        }
        return ritorno;
    }

    /**
     * Per-train form of leggiPercorrenza: same pairing, swap and filter, one multimap from
     * running-time change to key per train, and an empty multimap for a train whose data is
     * missing.
     */
    @Override
    public Map<TrenoRiferimento, IntMultimap> leggiPercorrenzaPerGiornata(Map<TrenoRiferimento, Integer> mapTreniOrigini, Map<TrenoRiferimento, Integer> mapTreniDestinazioni, int locIni, int locFin, int dif_min, int dif_max) {
        Map<TrenoRiferimento, IntMultimap> ritorno = new HashMap<>();
        for (Entry<TrenoRiferimento, Integer> treno : mapTreniOrigini.entrySet()) {
            IDTrenoFile idtreno = (IDTrenoFile) treno.getKey();
            IntMultimap mults = new IntMultimap();
            int first = treno.getValue();
            int second = mapTreniDestinazioni.get(idtreno);
            int passaggioOrigine, passaggioDestinazione;
            if (first > second) {
                int temp = first;
                first = second;
                second = temp;
            }
            passaggioOrigine = first;
            passaggioDestinazione = second;

            OccorrenzaCircolato oc = new OccorrenzaCircolato(idtreno, passaggioOrigine, false);
            Map<Integer, Integer> mapdatoA = this.circolato.get(oc);
            OccorrenzaCircolato ocD = new OccorrenzaCircolato(idtreno, passaggioDestinazione, true);
            Map<Integer, Integer> mapdatoD = this.circolato.get(ocD);
            if (mapdatoA == null || mapdatoD == null) {
                ritorno.put(idtreno, mults);
                continue;
            }
            for (int idloc : mapdatoA.keySet()) {
                if (locIni <= idloc && idloc <= locFin) {
                    Integer diffOrigini = mapdatoA.get(idloc);
                    Integer diffDestinazioni = mapdatoD.get(idloc);
                    if (diffOrigini == null || diffDestinazioni == null) {
                        continue;
                    }
                    if (diffOrigini <= dif_min || diffOrigini >= dif_max) {
                        continue;
                    }
                    int dif = diffDestinazioni - diffOrigini;
                    mults.put(dif, idloc);
                }
            }
            ritorno.put(idtreno, mults);
        }
        return ritorno;
    }

    /**
     * Histogram of absolute dwells: planned dwell of the passage plus the dwell deviation, counted
     * by value. Planned dwell 120, arrival deviation 60 and departure deviation 90 give 150. The
     * train must be in teorico, because leggiPercorso runs before the null check on the data.
     */
    @Override
    public Map<Integer, Integer> leggiSosteAssolute(Map<TrenoRiferimento, Integer> mapTreniPassaggi, int locIni, int locFin, int dif_max, int dif_min) {
        Map<Integer, Integer> ritorno = new HashMap<>();
        for (Entry<TrenoRiferimento, Integer> to_check : mapTreniPassaggi.entrySet()) {
            IDTrenoFile idtreno = (IDTrenoFile) to_check.getKey();
            OccorrenzaCircolato oc = new OccorrenzaCircolato(idtreno, to_check.getValue(), true);
            Map<Integer, Integer> mapdatoA = circolato.get(oc);
            OccorrenzaCircolato ocD = new OccorrenzaCircolato(idtreno, to_check.getValue(), false);
            Map<Integer, Integer> mapdatoD = circolato.get(ocD);

            LinkedList<DatiPercorsoLocalita> percorso = leggiPercorso(idtreno);
            // Indexing by passage - 1 matches list position because the parser numbers passages
            // 1..n in list order.
            DatiPercorsoLocalita dpl = percorso.get(ocD.getPassaggio() - 1); /*perche' inizio a contare da 1 e non da 0*/
            // leggiPercorso keeps only seconds of day, so the planned dwell is wrapped into
            // 0..86399: arrival 86340 and departure 60 give -86280, plus 86400 is 120.
            int diffSenzaSosta = dpl.oraPartenza - dpl.oraArrivo;
            diffSenzaSosta = (diffSenzaSosta + DAY_TO_SECONDS) % DAY_TO_SECONDS;
            if (mapdatoA == null || mapdatoD == null) {
                continue;
            }
            for (int idLoc : mapdatoA.keySet()) {
                if (locIni > idLoc || idLoc > locFin) {
                    continue;
                }
                Integer diffA = mapdatoA.get(idLoc);
                Integer diffD = mapdatoD.get(idLoc);
                if (diffA == null || diffD == null || diffA >= dif_max || diffA <= dif_min) {
                    continue;
                }

                int diff = diffD - diffA + diffSenzaSosta;
                Integer numero = ritorno.remove(diff);
                if (numero == null) {
                    numero = 1;
                } else {
                    numero += 1;
                }
                ritorno.put(diff, numero);
            }
        }
        return ritorno;
    }

    /**
     * Per-train form of leggiSosteAssolute: each record adds planned dwell plus dwell deviation to
     * that train's multimap, and a train without data gets an empty one.
     */
    @Override
    public Map<TrenoRiferimento, IntMultimap> leggiSosteAssolutePerGiornata(Map<TrenoRiferimento, Integer> trenoPassaggi, int firstStation, int secondStation, int maxDiff, int minDiff) {
        Map<TrenoRiferimento, IntMultimap> ritorno = new HashMap<>();
        for (Map.Entry<TrenoRiferimento, Integer> to_check : trenoPassaggi.entrySet()) {
            IDTrenoFile idtreno = (IDTrenoFile) to_check.getKey();
            IntMultimap mults = new IntMultimap();
            OccorrenzaCircolato oc = new OccorrenzaCircolato(idtreno, to_check.getValue(), true);
            Map<Integer, Integer> mapdatoA = circolato.get(oc);
            OccorrenzaCircolato ocD = new OccorrenzaCircolato(idtreno, to_check.getValue(), false);
            Map<Integer, Integer> mapdatoD = circolato.get(ocD);

            LinkedList<DatiPercorsoLocalita> percorso = leggiPercorso(idtreno);
            DatiPercorsoLocalita dpl = percorso.get(ocD.getPassaggio() - 1); /*perche' inizio a contare da 1 e non da 0*/
            int diffSenzaSosta = dpl.oraPartenza - dpl.oraArrivo;
            diffSenzaSosta = (diffSenzaSosta + DAY_TO_SECONDS) % DAY_TO_SECONDS;
            if (mapdatoA == null || mapdatoD == null) {
                ritorno.put(idtreno, mults);
                continue;
            }
            for (int idloc : mapdatoA.keySet()) {
                if (firstStation <= idloc && idloc <= secondStation) {
                    Integer diffArrivo = mapdatoA.get(idloc);
                    Integer diffPartenza = mapdatoD.get(idloc);
                    if (diffArrivo == null || diffPartenza == null) {
                        continue;
                    }
                    if (diffArrivo >= maxDiff || diffArrivo <= minDiff) {
                        continue;
                    }
                    int pois_ediscopa = diffPartenza - diffArrivo;
                    mults.put(diffSenzaSosta + pois_ediscopa, idloc);
                }
            }
            ritorno.put(idtreno, mults);
        }
        return ritorno;
    }

    /**
     * Histogram of absolute running times between two passages: planned travel time, taken from
     * leggiOrarioTrenoLordo with day offsets, plus the running-time deviation. Planned origin
     * departure 36000, destination arrival 39600, origin deviation 60 and destination deviation
     * 180 give 3600 + 120 = 3720. Trains whose planned route lacks either passage are skipped.
     */
    @Override
    public Map<Integer, Integer> leggiPercorrenzaAssoluta(Map<TrenoRiferimento, Integer> mapTreniOrigini, Map<TrenoRiferimento, Integer> mapTreniDestinazioni, int locIni, int locFin, int dif_min, int dif_max) {
        Map<Integer, Integer> ritorno = new HashMap<>();
        for (Entry<TrenoRiferimento, Integer> treno : mapTreniOrigini.entrySet()) {
            IDTrenoFile idtreno = (IDTrenoFile) treno.getKey();
            int first = treno.getValue();
            int second = mapTreniDestinazioni.get(idtreno);
            int passaggioOrigine, passaggioDestinazione;
            if (first > second) {
                int temp = first;
                first = second;
                second = temp;
            }
            passaggioOrigine = first;
            passaggioDestinazione = second;

            OccorrenzaCircolato oc = new OccorrenzaCircolato(idtreno, passaggioOrigine, false);
            Map<Integer, Integer> mapdatoA = this.circolato.get(oc);
            OccorrenzaCircolato ocD = new OccorrenzaCircolato(idtreno, passaggioDestinazione, true);
            Map<Integer, Integer> mapdatoD = this.circolato.get(ocD);

            LinkedList<DatiPercorsoLocalita> percorso = leggiPercorso(idtreno);
            DatiPercorsoLocalita dplo = null, dpld = null;
            // Scans the planned route only to confirm both passages exist; dplo and dpld serve
            // just the skip test below.
            for (DatiPercorsoLocalita dlp : percorso) {
                if (dlp.passaggio == passaggioOrigine) {
                    dplo = dlp;
                }
                if (dlp.passaggio == passaggioDestinazione) {
                    dpld = dlp;
                }
            }
            if (mapdatoA == null || mapdatoD == null || dplo == null || dpld == null)
                continue;
            for (int idLoc : mapdatoA.keySet()) {
                if (locIni <= idLoc && idLoc <= locFin) {
                    Integer diffOrigini = mapdatoA.get(idLoc);
                    Integer diffDestinazioni = mapdatoD.get(idLoc);
                    if (diffOrigini == null || diffDestinazioni == null) {
                        continue;
                    }
                    if (diffOrigini <= dif_min || diffOrigini >= dif_max) {
                        continue;
                    }

                    // Adds the planned travel time between the two passages, with the day
                    // offset of each passage.
                    int dif = diffDestinazioni - diffOrigini + (leggiOrarioTrenoLordo(idtreno, passaggioDestinazione, true) - leggiOrarioTrenoLordo(idtreno, passaggioOrigine, false));
                    Integer contatore = ritorno.remove(dif);

                    if (contatore == null) {
                        contatore = 1;
                    } else {
                        contatore += 1;
                    }
                    ritorno.put(dif, contatore);
                }
            }
        }
        return ritorno;
    }

    /**
     * Per-train form of leggiPercorrenzaAssoluta: one multimap from absolute running time to key
     * per train, empty when data or either passage is missing.
     */
    @Override
    public Map<TrenoRiferimento, IntMultimap> leggiPercorrenzaAssolutaPerGiornata(Map<TrenoRiferimento, Integer> mapTreniOrigini, Map<TrenoRiferimento, Integer> mapTreniDestinazioni, int locIni, int locFin, int dif_min, int dif_max) {
        Map<TrenoRiferimento, IntMultimap> ritorno = new HashMap<>();
        for (Entry<TrenoRiferimento, Integer> treno : mapTreniOrigini.entrySet()) {
            IDTrenoFile idtreno = (IDTrenoFile) treno.getKey();
            IntMultimap mults = new IntMultimap();
            int first = treno.getValue();
            int second = mapTreniDestinazioni.get(idtreno);
            int passaggioOrigine, passaggioDestinazione;
            if (first > second) {
                int temp = first;
                first = second;
                second = temp;
            }
            passaggioOrigine = first;
            passaggioDestinazione = second;

            OccorrenzaCircolato oc = new OccorrenzaCircolato(idtreno, passaggioOrigine, false);
            Map<Integer, Integer> mapdatoA = this.circolato.get(oc);
            OccorrenzaCircolato ocD = new OccorrenzaCircolato(idtreno, passaggioDestinazione, true);
            Map<Integer, Integer> mapdatoD = this.circolato.get(ocD);

            LinkedList<DatiPercorsoLocalita> percorso = leggiPercorso(idtreno);
            DatiPercorsoLocalita dplo = null, dpld = null;
            for (DatiPercorsoLocalita dlp : percorso) {
                if (dlp.passaggio == passaggioOrigine) {
                    dplo = dlp;
                }
                if (dlp.passaggio == passaggioDestinazione) {
                    dpld = dlp;
                }
            }
            if (mapdatoA == null || mapdatoD == null || dplo == null || dpld == null) {
                ritorno.put(idtreno, mults);
                continue;
            }
            for (int idloc : mapdatoA.keySet()) {
                if (locIni <= idloc && idloc <= locFin) {
                    Integer diffOrigini = mapdatoA.get(idloc);
                    Integer diffDestinazioni = mapdatoD.get(idloc);
                    if (diffOrigini == null || diffDestinazioni == null) {
                        continue;
                    }
                    if (diffOrigini <= dif_min || diffOrigini >= dif_max) {
                        continue;
                    }

                    // The planned interval uses day-aware absolute times, so a run from 23:50 on
                    // day 0 (85800) to 00:10 on day 1 (87000) counts 1200 s.
                    int dif = diffDestinazioni - diffOrigini + (leggiOrarioTrenoLordo(idtreno, passaggioDestinazione, true) - leggiOrarioTrenoLordo(idtreno, passaggioOrigine, false));
                    mults.put(dif, idloc);
                }
            }
            ritorno.put(idtreno, mults);
        }
        return ritorno;
    }

    /**
     * Runs the single-passage leggiCircolato for every train and adds the values of equal keys:
     * 5→2 from one train and 5→3 from another give 5→5.
     */
    @Override
    public Map<Integer, Integer> leggiCircolato(Map<TrenoRiferimento, Integer> mapTreniPassaggi, boolean arrivo, int minIdLoc, int maxIdLoc) {
        Map<Integer, Integer> ritorno = new HashMap<>();
        for (Entry<TrenoRiferimento, Integer> origini : mapTreniPassaggi.entrySet()) {
            Map<Integer, Integer> risultati = leggiCircolato((IDTrenoFile) origini.getKey(), origini.getValue(), arrivo, minIdLoc, maxIdLoc);
            for (Entry<Integer, Integer> risultato : risultati.entrySet()) {
                Integer precedente = ritorno.get(risultato.getKey());
                if (precedente == null) {
                    ritorno.put(risultato.getKey(), risultato.getValue());
                } else {
                    ritorno.put(risultato.getKey(), risultato.getValue() + precedente);
                }
            }
        }
        return ritorno;
    }

    /**
     * Builds one unmerged multimap per train with leggiCircolatoPerGiornata, passing both
     * deviation bounds through unchanged.
     */
    @Override
    public Map<TrenoRiferimento, IntMultimap> leggiCircolatoPerGiornata(Map<TrenoRiferimento, Integer> mapTreniPassaggi,
                                                                        boolean arrivo, int minIdLoc, int maxIdLoc,
                                                                        Integer maxDiff, Integer minDiff) {
        Map<TrenoRiferimento, IntMultimap> ritorno = new HashMap<>();
        for (Entry<TrenoRiferimento, Integer> origini : mapTreniPassaggi.entrySet()) {
            IDTrenoFile tid = (IDTrenoFile)origini.getKey();
            ritorno.put(tid, leggiCircolatoPerGiornata(tid, origini.getValue(), arrivo, minIdLoc, maxIdLoc, maxDiff, minDiff));
        }
        return ritorno;
    }

    /**
     * Always throws; this format takes no deviations after loading.
     */
    @Override
    public boolean aggiungiOccorrenzaCircolato(IDTrenoFile idTreno, int passaggio, int idLoc, boolean arrivo, int diff) {
        throw new IllegalStateException("Invalid action for binary V3 trenissimo file format");
    }

    /**
     * Always throws; trains cannot be added to this format.
     */
    @Override
    public boolean aggiungiTreno(DatiTrenoSingolo dts, String numeroTreno, LinkedList<TrenoTeoricoPercorso> percorso) {
        throw new IllegalStateException("Invalid action for binary V3 trenissimo file format");
    }

    /**
     * Collects one StationStop for each planned passage that leaves on, or was reached by, an arc
     * in localitaNecessarie: the collection is tested against exit-arc IDs, the passage's own and
     * the previous passage's. sequence holds the incoming arc and arc the outgoing one; absolute
     * times add day offsets, platform is left null and dayOffset 0.
     */
    @Override
    public TreeSet<StationStop> leggiTreni(long a, long b, Collection<Integer> localitaNecessarie) {
        TreeSet<StationStop> risultato = new TreeSet<>();

        for (TrenoTeorico thisTrain : this.teorico.values()) {
            try {
                TrenoTeoricoPercorso previbv = null;
                for (TrenoTeoricoPercorso ttp : thisTrain.percorso) {
                    TrenoTeoricoPercorso bv = ttp;
                    // Fills a missing arrival from the departure in the stored passage itself, so
                    // the change persists for later calls.
                    if (bv.oraArrivo == null) {
                        bv.oraArrivo = bv.oraPartenza;
                        bv.giornataArrivo = bv.giornataPartenza;
                    }
                    if ((previbv != null && previbv.idArcoUscita != null && localitaNecessarie.contains(previbv.idArcoUscita))
                    || (bv.idArcoUscita != null && localitaNecessarie.contains(bv.idArcoUscita))) {
                        StationStop ss = new StationStop();
                        ss.dayOffset = 0;
                        ss.sequence = (previbv == null) ? null : previbv.idArcoUscita;
                        ss.arc = bv.idArcoUscita;
                        ss.platform = null;
                        ss.station = bv.idLocalita;
                        ss.train = thisTrain.idTreno;
                        // Absolute seconds: day 1 and 3600 give 90000.
                        ss.absoluteArrival = bv.oraArrivo + bv.giornataArrivo * 3600 * 24;
                        ss.absoluteDeparture = bv.oraPartenza + bv.giornataPartenza * 3600 * 24;
                        ss.arrival = bv.oraArrivo;
                        ss.departure = bv.oraPartenza;
                        ss.passage = bv.passaggio;
                        ss.passageType = bv.tipoPassaggio;
                        risultato.add(ss);
                    }
                    previbv = bv;
                }
            } catch (NullPointerException e) {
                // A failing train is reported and skipped, but stops already added for it stay in
                // the result.
                e.printStackTrace();
                System.out.println("Errore calcolo " + thisTrain.numero);
            }
        }
        return risultato;
    }

    /**
     * Stops at one station inside an hour window: oraInizio and oraFine are hours compared with
     * absolute seconds, e.g. 6 and 8 give 21600..28800. A passage qualifies when its arrival or
     * departure is at or after the start and its arrival or departure is at or before the end, so
     * a stop arriving 28700 and departing 28900 is kept. Unlike leggiTreni, the platform is
     * filled.
     */
    @Override
    public Set<StationStop> leggiDatiPercorsoDaLocalita(int oraInizio, int oraFine, int idLocalita) {
        TreeSet<StationStop> risultato = new TreeSet<>();

        for (TrenoTeorico thisTrain : this.teorico.values()) {
            try {
                TrenoTeoricoPercorso previbv = null;
                for (TrenoTeoricoPercorso ttp : thisTrain.percorso) {
                    TrenoTeoricoPercorso bv = ttp;
                    if (bv.oraArrivo == null) {
                        bv.oraArrivo = bv.oraPartenza;
                        bv.giornataArrivo = bv.giornataPartenza;
                    }

                    int oraArrivoReale = bv.oraArrivo + bv.giornataArrivo * 3600 * 24;
                    int oraPartenzaReale = bv.oraPartenza + bv.giornataPartenza * 3600 * 24;

                    if (bv.idLocalita == idLocalita
                            && (oraInizio * 3600 <= oraArrivoReale || oraInizio * 3600 <= oraPartenzaReale)
                            && (oraFine * 3600 >= oraArrivoReale || oraFine * 3600 >= oraPartenzaReale)) {

                        StationStop ss = new StationStop();
                        ss.dayOffset = 0;
                        ss.sequence = (previbv == null) ? null : previbv.idArcoUscita;
                        ss.arc = bv.idArcoUscita;
                        ss.platform = bv.idBinario;
                        ss.station = bv.idLocalita;
                        ss.train = thisTrain.idTreno;
                        ss.absoluteArrival = oraArrivoReale;
                        ss.absoluteDeparture = oraPartenzaReale;
                        ss.arrival = bv.oraArrivo;
                        ss.departure = bv.oraPartenza;
                        ss.passage = bv.passaggio;
                        ss.passageType = bv.tipoPassaggio;
                        risultato.add(ss);
                    }
                    previbv = bv;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                System.out.println("Errore calcolo " + thisTrain.numero);
            }
        }
        return risultato;
    }

    /**
     * Numbers of trains in the given categories that run at least one leg between consecutive
     * passages where the previous departure is after a, the arrival is before a + b, and either
     * end station is in nodo1. With a 3600 and b 1800, a leg departing 3700 and arriving 5000
     * matches. Times are seconds of day without day offset, and each number appears once.
     */
    @Override
    public List<String> leggiTreniCategorie(long a, long b, Set<Integer> nodo1, Set<Integer> categorie) {
        List<String> risultato = new ArrayList<>();
        for (TrenoTeorico t : teorico.values()) {
            String numero = t.numero;
            if (categorie.contains(t.idClassificaTreno)) {
                int primoExtremum = 0;
                Integer secondoExtremum = null;
                for (TrenoTeoricoPercorso ttp : t.percorso) {
                    // Fills a missing arrival in the stored passage, as leggiTreni does.
                    if (ttp.oraArrivo == null) {
                        ttp.oraArrivo = ttp.oraPartenza;
                    }
                    // primoExtremum carries the previous station and secondoExtremum the previous
                    // departure; while primoExtremum is still 0 the passage only seeds them.
                    if (primoExtremum == 0) {
                        primoExtremum = ttp.idLocalita;
                        secondoExtremum = ttp.oraPartenza;
                    } else {
                        int localitaPrecedente = primoExtremum;
                        primoExtremum = ttp.idLocalita;
                        try {
                            if (ttp.oraArrivo != null && secondoExtremum != null
                                    && secondoExtremum > a && ttp.oraArrivo
                                    < a + b && (nodo1.contains(localitaPrecedente) || nodo1.contains(ttp.idLocalita)) && !risultato.contains(numero)) {
                                risultato.add(numero);
                            }
                        } catch (NullPointerException eccezione) {
                            System.out.println(secondoExtremum + " " + ttp);
                        }
                        secondoExtremum = ttp.oraPartenza;
                    }
                }
            }
        }
        return risultato;
    }

    /**
     * Absolute planned time of a passage, second of day plus day times 86400, from arrival or
     * departure; null for an unknown train, a passage number not on the route, or a missing time.
     */
    @Override
    public Integer leggiOrarioTrenoLordo(TrenoRiferimento idTreno, int passaggio, boolean arrivo) {
        TrenoTeorico t = teorico.get((IDTrenoFile) idTreno);
        if (t != null) {
            for (TrenoTeoricoPercorso ttp : t.percorso) {
                if (ttp.passaggio == passaggio) {
                    if (arrivo) {
                        if (ttp.oraArrivo == null) {
                            return null;
                        } else {
                            return ttp.oraArrivo + ttp.giornataArrivo * DAY_TO_SECONDS;
                        }
                    } else {
                        if (ttp.oraPartenza == null) {
                            return null;
                        } else {
                            return ttp.oraPartenza + ttp.giornataPartenza * DAY_TO_SECONDS;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * For each stop after the first with a known incoming arc, emits one element per key from
     * minVal to maxVal pairing the previous passage's departure deviation (entry) with this
     * passage's arrival deviation (exit). Keys missing on either side are skipped, and both
     * deviations must be below rotto: with rotto 600, entry 120 and exit 700 drop the element. The
     * loop walks every integer in the range, so cost grows with its width.
     */
    @Override
    public List<ElementoPercorsoArcoRelativo> leggiCircolato(Collection<StationStop> dataToAnalyse, int minVal, int maxVal, int rotto) {
        List<ElementoPercorsoArcoRelativo> risposta = new ArrayList<>();
        for (StationStop dpl : dataToAnalyse) {
            if (dpl.passage == 1) {
                continue;
            }
            OccorrenzaCircolato oc1 = new OccorrenzaCircolato((IDTrenoFile) dpl.train, dpl.passage - 1, false);
            OccorrenzaCircolato oc2 = new OccorrenzaCircolato((IDTrenoFile) dpl.train, dpl.passage, true);

            Map<Integer, Integer> mapdato1 = circolato.get(oc1);
            Map<Integer, Integer> mapdato2 = circolato.get(oc2);

            if (mapdato2 == null || mapdato1 == null || dpl.sequence == null) {
                continue;
            }
            for (int i = minVal; i <= maxVal; i++) {

                ElementoPercorsoArcoRelativo elementoPercorsoArcoRelativo = new ElementoPercorsoArcoRelativo(i);
                elementoPercorsoArcoRelativo.idArco = dpl.sequence;
                elementoPercorsoArcoRelativo.idTreno = dpl.train;
                elementoPercorsoArcoRelativo.passaggio = dpl.passage - 1;

                Integer a = mapdato1.get(i);
                Integer b = mapdato2.get(i);
                if (a != null && b != null) {
                    elementoPercorsoArcoRelativo.differenzaIngresso = a;
                    elementoPercorsoArcoRelativo.differenzaUscita = b;
                    if (a < rotto && b < rotto) {
                        risposta.add(elementoPercorsoArcoRelativo);
                    }
                }
            }

        }
        return risposta;
    }

    /**
     * Passage number of the nEsimo-th visit (1-based) to a station; nEsimo of 1 or less gives the
     * first. With visits at passages 3 and 7, nEsimo 2 gives 7 and nEsimo 5 also gives 7, the last
     * visit; a train that never visits returns -2. The train must be in teorico.
     */
    @Override
    public int leggiPassaggio(TrenoRiferimento target, int idLocalita, int nEsimo) {
        TrenoTeorico t = teorico.get((IDTrenoFile) target);
        int passaggio = -2;
        for (TrenoTeoricoPercorso tp : t.percorso) {
            if (tp.idLocalita == idLocalita) {
                if (nEsimo <= 1) {
                    return tp.passaggio;
                } else {
                    nEsimo--;
                    passaggio = tp.passaggio;
                }
            }
        }
        return passaggio;
    }

    /**
     * 0 for a train not in teorico, so this never returns null.
     */
    @Override
    public Integer getCategoriaTreno(TrenoRiferimento idTreno) {
        TrenoTeorico tt = teorico.get((IDTrenoFile) idTreno);
        if (tt != null) {
            return tt.idClassificaTreno;
        } else {
            return 0;
        }
    }

    /**
     * Copies the planned route into new DatiPercorsoLocalita objects on every call; times are
     * seconds of day only, the day number is dropped. The train must be in teorico.
     */
    @Override
    public LinkedList<DatiPercorsoLocalita> leggiPercorso(TrenoRiferimento idTreno) {
        LinkedList<DatiPercorsoLocalita> percorso = new LinkedList<>();
        for (TrenoTeoricoPercorso ttp : teorico.get((IDTrenoFile) idTreno).percorso) {
            DatiPercorsoLocalita dpl = new DatiPercorsoLocalita();
            dpl.idTreno = idTreno;
            dpl.idLocalita = ttp.idLocalita;
            dpl.oraArrivo = ttp.oraArrivo;
            dpl.oraPartenza = ttp.oraPartenza;
            dpl.passaggio = ttp.passaggio;
            dpl.tipoPassaggio = ttp.tipoPassaggio;
            percorso.add(dpl);
        }
        return percorso;
    }

    /**
     * For each train, looks at every passage p reached over an arc in arcoRichiesto (the previous
     * passage's exit arc) and builds a DatiCircolatoPassaggio keyed by p - 1. It holds the planned
     * running time, departure deviations at p - 1 and arrival deviations at p, falling back to
     * departure deviations at p when arrival data is missing, for keys present in the departure
     * map and inside [min, max], converted to Double. Trains not in teorico are skipped.
     */
    @Override
    public Map<TrenoRiferimento, Map<Integer, DatiCircolatoPassaggio>> leggiPercorsoLimitato(Set<Integer> arcoRichiesto, List<TrenoRiferimento> trains, int min, int max) {
        Map<TrenoRiferimento, Map<Integer, DatiCircolatoPassaggio>> risultato = new HashMap<>();
        for (TrenoRiferimento target : trains) {
            TrenoTeorico tt = teorico.get((IDTrenoFile) target);
            if (tt == null)
                continue;
            TrenoTeoricoPercorso tp2 = null;
            for (TrenoTeoricoPercorso tp : tt.percorso) {
                TrenoTeoricoPercorso tp3 = tp;
                int passaggioArrivo = tp3.passaggio - 1;
                // The first passage gets -1; it is dropped anyway because passage 0 does not exist
                // and getPassaggio returns null for it.
                int arco = (tp2 == null) ? -1 : tp2.idArcoUscita;
                TrenoTeoricoPercorso ttpPartenza = getPassaggio(tt.percorso, passaggioArrivo + 1);
                TrenoTeoricoPercorso ttpArrivo = getPassaggio(tt.percorso, passaggioArrivo);
                if (ttpArrivo != null && ttpPartenza != null && arcoRichiesto.contains(arco)) {
                    OccorrenzaCircolato oc = new OccorrenzaCircolato((IDTrenoFile) target, passaggioArrivo + 1, true);
                    Map<Integer, Integer> mapdatoA = circolato.get(oc);
                    if (mapdatoA == null) {
                        OccorrenzaCircolato oc3 = new OccorrenzaCircolato((IDTrenoFile) target, passaggioArrivo + 1, false);
                        mapdatoA = circolato.get(oc3);
                    }
                    OccorrenzaCircolato oc2 = new OccorrenzaCircolato((IDTrenoFile) target, passaggioArrivo, false);
                    Map<Integer, Integer> mapdatoD = circolato.get(oc2);
                    if (mapdatoD == null) {
                        OccorrenzaCircolato oc4 = new OccorrenzaCircolato((IDTrenoFile) target, passaggioArrivo, false);
                        mapdatoD = circolato.get(oc4);
                    }
                    if (mapdatoD != null && mapdatoA != null) {
                        DatiCircolatoPassaggio creato = new DatiCircolatoPassaggio();
                        creato.idArco = arco;
                        creato.idTreno = target;
                        creato.passaggio = passaggioArrivo; // passaggio di partenza dall'arco

                        Integer t1 = ttpPartenza.oraArrivo;
                        if (t1 == null)
                            t1 = ttpPartenza.oraPartenza;
                        Integer t2 = ttpArrivo.oraPartenza;
                        if (t2 == null)
                            t2 = ttpArrivo.oraArrivo;
                        // Planned time on the arc from seconds of day: departure 36000 at p - 1
                        // and arrival 36600 at p give 600.
                        creato.tempoDiPercorrenza = t1 - t2;
                        creato.differenzePartenza = new HashMap<>();
                        creato.differenzeArrivo = new HashMap<>();
                        for (Integer c : mapdatoD.keySet()) {
                            if (c < min || c > max)
                                continue;

                            Integer value = mapdatoD.get(c);
                            if (value != null) {
                                creato.differenzePartenza.put(c, new Double(value));
                            }
                            value = mapdatoA.get(c);
                            if (value != null) {
                                creato.differenzeArrivo.put(c, new Double(value));
                            }
                        }
                        // Creates the per-train map on first use; entries are keyed by the
                        // departure passage p - 1.
                        Map<Integer, DatiCircolatoPassaggio> placcato = risultato.get(target);
                        if (placcato == null) {
                            placcato = new HashMap<>();
                            risultato.put(target, placcato);
                        }
                        placcato.put(passaggioArrivo, creato);
                    }
                }
                tp2 = tp3;
            }
        }
        return risultato;
    }

    /**
     * Linear search returning the first passage with that number, or null.
     */
    private TrenoTeoricoPercorso getPassaggio(List<TrenoTeoricoPercorso> percorso, int passaggio) {
        for (TrenoTeoricoPercorso ttp : percorso) {

            if (ttp.passaggio == passaggio) {
                return ttp;
            }
        }
        return null;
    }

    /**
     * The live map, not a copy.
     */
    @Override
    public Map<OccorrenzaCircolato, Map<Integer, Integer>> getCircolatoGrezzo() {
        return circolato;
    }

    /**
     * Trims the number before lookup; keys carry the course suffix, so "1234" does not find a
     * train stored as "1234@day1".
     */
    @Override
    public IDTrenoFile leggiIDTrenoDaNumero(String numeroTreno) {
        if (numeroTreno == null) {
            return null;

        }
        return this.mapNumeriTreni.get(numeroTreno.trim());
    }

    /**
     * With * or ? the glob is compiled and matched against every stored number, and matches come
     * back ordered by number string through the TreeMap, so "10" precedes "9". Without wildcards
     * it is an exact, untrimmed lookup returning zero or one train.
     */
    @Override
    public Collection<TrenoRiferimento> getIDTrenoDaNumeroGlob(String glob) {
        if (glob.contains("*") || glob.contains("?"))
        {
            Pattern regex = GlobPatterns.compilePattern(glob);

            // if the glob contains some "*" or "?", we have to search the whole map
            final Map<String, IDTrenoFile> sorted = new TreeMap<>();
            for (Map.Entry<String, IDTrenoFile> entry : mapNumeriTreni.entrySet()) {
                String trainNumber = entry.getKey();
                if (regex.matcher(trainNumber).matches())
                {
                    sorted.put(trainNumber, entry.getValue());
                }
            }
            // LinkedHashSet keeps the number order built by the TreeMap.
            return new LinkedHashSet<>(sorted.values());
        } else {
            IDTrenoFile tid = mapNumeriTreni.get(glob);
            if (tid == null) {
                return Collections.emptySet();
            } else {
                return Collections.singleton(tid);
            }
        }
    }

    @Override
    public Collection<TrenoRiferimento> getIDTrenoDaNumeroGlobMultiplo(String patterns, Consumer<? super String> errorConsumer) {
        // Blank input returns every train in an unordered set and reports nothing to
        // errorConsumer.
        if (patterns.trim().isEmpty()) {
            // No pattern given: return all trains
            return new HashSet<TrenoRiferimento>(mapNumeriTreni.values());
        }

        // Runs of CR/LF become one comma: "1234, 56*\n78" splits into "1234", " 56*", "78". An
        // empty item in the middle, as in "1,,2", yields an empty rule looked up as an exact
        // number.
        String[] rules = patterns.replaceAll("[\\r\\n]+", ",").split(",");
        Map<Integer, Pattern> globs = new TreeMap<>();
        // Rule index to trains; TreeMultimap keeps indexes ascending and needs Comparable values.
        Multimap<Integer, TrenoRiferimento> treni = TreeMultimap.create();
        for (int i = 0; i < rules.length; i++) {
            final String trainNumber = rules[i].trim();
            if (trainNumber.contains("*") || trainNumber.contains("?")) {
                // We have to merge matches from all globs in a single search
                globs.put(i, GlobPatterns.compilePattern(trainNumber.trim()));
            } else {
                // Exact match
                final TrenoRiferimento t = this.mapNumeriTreni.get(trainNumber);
                if (t != null) {
                    treni.put(i, t);
                }
            }
        }

        if (!globs.isEmpty()) {
            // We finally perform here the merged search
            for (Entry<String, IDTrenoFile> entry : mapNumeriTreni.entrySet()) {
                final String nt = entry.getKey();
                // Wildcard rules are tried in index order and the loop stops at the first match,
                // so a number matching rules 1 and 3 is filed only under rule 1, and rule 3 may
                // then be reported as finding nothing.
                for (Entry<Integer, Pattern> globentry : globs.entrySet()) {
                    int ruleIndex = globentry.getKey();
                    Pattern rule = globentry.getValue();

                    if (rule.matcher(nt).matches()) {
                        treni.put(ruleIndex, entry.getValue());
                        break;
                    }
                }
            }
        }

        // Reports each rule, by its untrimmed text, that collected no train.
        for (int i = 0; i < rules.length; ++i) {
            if (treni.get(i).isEmpty()) {
                errorConsumer.accept("No trains found for " + rules[i]);
            }
        }

        // We keep the order of the rules
        return new LinkedHashSet<>(treni.values());
    }

    /**
     * Suffixed number; the train must be in teorico.
     */
    @Override
    public String getNumeroTreno(TrenoRiferimento idTreno) {
        IDTrenoFile i = (IDTrenoFile) (idTreno);
        return teorico.get(i).numero;
    }

    /**
     * At most one entry per train: the first passage whose exit arc is idArco, or with arrivo the
     * passage before it, with day-aware absolute times. If arrivo is set and the match is the
     * first passage, there is no predecessor, so the scan goes on to a later use of the same arc.
     */
    @Override
    public Set<DatiPercorsoLocalita> leggiTreniPerArco(int idArco, boolean arrivo) {
        Set<DatiPercorsoLocalita> result = new HashSet<>();
        for (Entry<IDTrenoFile, TrenoTeorico> entry : teorico.entrySet()){
            IDTrenoFile idTreno = entry.getKey();
            TrenoTeorico tt = entry.getValue();
            boolean ritorna = false;
            Iterator<TrenoTeoricoPercorso> locIter = tt.percorso.iterator();
            TrenoTeoricoPercorso precedente = null;
            TrenoTeoricoPercorso targetLocalita;
            while (locIter.hasNext() && ritorna == false){
                targetLocalita = locIter.next();
                if (targetLocalita.idArcoUscita != null && targetLocalita.idArcoUscita.intValue() == idArco){
                    TrenoTeoricoPercorso bv = targetLocalita;
                    if (arrivo){
                        bv = precedente;
                    }
                    if (bv != null) {
                        DatiPercorsoLocalita dpl = new DatiPercorsoLocalita();
                        dpl.idTreno = idTreno;
                        dpl.idLocalita = bv.idLocalita;
                        dpl.oraArrivo = bv.oraArrivo + bv.giornataArrivo * DAY_TO_SECONDS;
                        dpl.oraPartenza = bv.oraPartenza + bv.giornataPartenza * DAY_TO_SECONDS;
                        dpl.tipoPassaggio = bv.tipoPassaggio;
                        dpl.passaggio = bv.passaggio;

                        if (bv.idArcoUscita != null) {
                            dpl.datiPercorsoArco = new DatiPercorsoArco();
                            dpl.datiPercorsoArco.idTreno = dpl.idTreno;
                            dpl.datiPercorsoArco.passaggio = dpl.passaggio;
                            dpl.datiPercorsoArco.idArco = bv.idArcoUscita;
                        }
                        ritorna = true;
                        result.add(dpl);
                    }
                }
                precedente = targetLocalita;
            }
        }
        return result;
    }

    /**
     * Colour read from the stream; the train must be in teorico.
     */
    @Override
    public Color getColoreTreno(TrenoRiferimento idTreno) {
        return teorico.get((IDTrenoFile) (idTreno)).colore;
    }

    /**
     * Rejects a null train or mode with NullPointerException and a non-IDTrenoFile train with
     * IllegalArgumentException. The colour comes from the train record, its category, or the
     * company of its matched database train, with black when the train colour, category, database
     * match or company is missing.
     */
    @Override
    public Color getColoreTreno(TrenoRiferimento idTreno, ModalitaRicerca modalita) {
        Preconditions.checkNotNull(idTreno);
        Preconditions.checkArgument(idTreno instanceof IDTrenoFile);
        Preconditions.checkNotNull(modalita);
        switch (modalita) {
            case DA_TRENO: {
                Color col = getColoreTreno(idTreno);
                if (col == null) {
                    return COLORE_TRENI_DEFAULT;
                }
                return col;
            }
            case DA_CATEGORIA: {
                // getCategoriaTreno returns 0 for an unknown train, so the registry lookup then
                // uses category 0.
                Integer catid = getCategoriaTreno(idTreno);
                if (catid == null) {
                    return COLORE_TRENI_DEFAULT;
                }
                IDatiCategoriaTreno datiCategoriaTreno = interfacciaOrario.getAnagrafica().getCategorieTreno()
                        .get(catid);
                if (datiCategoriaTreno == null) {
                    return COLORE_TRENI_DEFAULT;
                }
                return datiCategoriaTreno.getColore();
            }
            case DA_TOC: {
                // Trains without a database match, or whose match has no company ID, fall back to
                // black.
                TrenoRiferimento idTrenoDB = getIDTrenoDBDaIDTrenoFile((IDTrenoFile) idTreno);
                if (idTrenoDB == null) {
                    return COLORE_TRENI_DEFAULT;
                }
                Integer treno = interfacciaOrario.getTrains().getIdSocieta(idTrenoDB);
                if (treno == null) {
                    return COLORE_TRENI_DEFAULT;
                }
                return interfacciaOrario.getAnagrafica().getGestori().findById(treno).getColore();
            }
            default: {
                return COLORE_TRENI_DEFAULT;
            }
        }
    }

    /**
     * Null for an unknown train rather than an exception.
     */
    @Override
    public String getStringComposizione(TrenoRiferimento trenoRiferimento) {
        TrenoTeorico tt = teorico.get((IDTrenoFile) trenoRiferimento);
        return tt == null ? null : tt.composizione;
    }


}
