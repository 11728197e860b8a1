/*
 * Reads a fixes file line by line and turns each recognised row into one of four things: a time
 * fix, a train switched off, or, only when seeding is on, a distribution id attached to a route
 * stop or to a whole train. A rejected line is recorded in errorsMap with its error type instead
 * of throwing. The constructor does all the work. It passes every line to parseLine, which
 * dispatches on the first field to one parse method per row kind. It then groups the accepted time
 * fixes by train, and checkPercorsoValido replays them over that train's route, dropping all of a
 * train's fixes when the corrected times fall out of order. Results are read afterwards through
 * the getters, which return the fields themselves.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.BomAwareReader;
import com.cymelia.format.TimeFormatter;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**TrenissimoFixes: legge il file dei fix e organizza le correzioni agli
 * orari dei treni, i treni da disattivare e, se abilitato, il seeding
 * delle distribuzioni per stazioni e per performance dei treni.
 * 
 * Time fixing row:
 *	    TIME,{numeroTreno},{NomeStazione|NomeStazione#occorrenza},[A|D|P],[H:mm|H:mm:ss]
 *	    where A == arrival; D == departure; P == pass;
 * Train deactivation row:
 *	    OFF,{numeroTreno}
 * Stations seeding row:
 *	    STATION_SEED,{numeroTreno},{NomeStazione},{idDistribuzione}
 * Performances seeding row:
 *	    PERFORMANCE_SEED,{numeroTreno},{idDistribuzione}
 * 
 * I campi possono essere separati da ',' o da ';'.
**/

public class TrenissimoFixes {
    
    /**
     * Accepted time fixes in file order. checkPercorsoValido later removes the entries of any
     * train whose route fails, and parseTimeFix reads the entries already added when it resolves
     * an ARRIVAL row.
     */
    private List<TrenissimoTimeFixRow> listTimeFixes;
    private List<TrenissimoTrainOffRow> listOffTrains;
    
    /**
     * Null when seeding is off. Keyed by route stop, so a second row for the same train and
     * station moves on to the station's next occurrence instead of overwriting.
     */
    private Map<DatiPercorsoLocalita, String> mapSeedLocalitaTreni;
    /**
     * Null when seeding is off; a later PERFORMANCE_SEED row for the same train replaces the
     * earlier id.
     */
    private Map<TrenoRiferimento, String> mapSeedPerformanceTreni;
    
    /**
     * Maps a rejected line, or a built description for route-order errors, to its error type, in
     * insertion order; the same line rejected twice keeps a single entry holding the latest type.
     */
    private LinkedHashMap<String, TrenissimoTimeFixErrorType> errorsMap;

    private boolean isSeedingEnabled;
    
    // Elenco dei treni in generazione nell'export di questo Trenissimo.
    private final Set<TrenoRiferimento> setTreniInExport;

    
    /**
     * The whole file is read inside the constructor, so an IOException from opening or reading
     * reaches the caller; setTr must not be null because rows of every kind look their train up in
     * it.
     */
    TrenissimoFixes(File inputFile, InterfacciaOrario timetable, 
            IDatiTipoCodice tipoCodice, boolean isSeeding, Set<TrenoRiferimento> setTr)
            throws IOException {
        
        // Assigned before the read loop, since every parse method checks trains against this set.
        setTreniInExport = setTr;
        
        this.listTimeFixes = new ArrayList<>();
        this.listOffTrains = new ArrayList<>();
        
        if (isSeeding) {
            // Seeding: località del percorso (o treno) -> id della
            // distribuzione indicata nel file.
            this.mapSeedLocalitaTreni = new HashMap<>();
            this.mapSeedPerformanceTreni = new HashMap<>();
        } else {
            mapSeedLocalitaTreni = null;
            mapSeedPerformanceTreni = null;
        }
        
        errorsMap = new LinkedHashMap<>();
        
        // Must be set before the read loop: parseLine consults it to skip seed rows silently when
        // seeding is off.
        isSeedingEnabled = isSeeding;
        
        BufferedReader reader = BomAwareReader.open(inputFile);
        String line;
        while ((line = reader.readLine()) != null) {
            parseLine(line, timetable, tipoCodice);
        }
        reader.close();

        // Raggruppo i fix per treno e verifico il percorso di
        // ciascun treno; i fix dei percorsi non validi vengono scartati
        
        Map<TrenoRiferimento, List<TrenissimoTimeFixRow>> mapFixes = new HashMap<>();
        // Grouping by the train of the matched route stop lets each train be validated once
        // against all of its fixes together.
        for (TrenissimoTimeFixRow fix: listTimeFixes) {
            if (!mapFixes.containsKey(fix.getDatiPercorsoLocalita().idTreno)) {
                mapFixes.put(fix.getDatiPercorsoLocalita().idTreno, new ArrayList<>());
            }
            mapFixes.get(fix.getDatiPercorsoLocalita().idTreno).add(fix);
        }

        // The boolean result is not needed here: on failure checkPercorsoValido has already logged
        // the error and removed that train's fixes from listTimeFixes.
        for (TrenoRiferimento idTreno: mapFixes.keySet()) {
            
            checkPercorsoValido(idTreno, timetable, tipoCodice, mapFixes.get(idTreno));
        }
    }
    
    public List<TrenissimoTimeFixRow> getTimeFixes() {
        return listTimeFixes;
    }
    public List<TrenissimoTrainOffRow> getOffTrains() {
        return listOffTrains;
    }
    /**
     * Both seed getters return null when the object was built with seeding disabled.
     */
    public Map<DatiPercorsoLocalita, String> getMapSeedLocalitaTreni() {
        return mapSeedLocalitaTreni;
    }
    public Map<TrenoRiferimento, String> getMapSeedPerformanceTreni() {
        return mapSeedPerformanceTreni;
    }
    public LinkedHashMap<String, TrenissimoTimeFixErrorType> getErrorsMap() {
        return errorsMap;
    }
    
    /**
     * Empty lines are skipped without error, seed rows are skipped without error when seeding is
     * disabled, and an unknown first field is logged as TIPO_FIX.
     */
    private void parseLine(String line, InterfacciaOrario timetable, IDatiTipoCodice tipoCodice) {
        if (line.isEmpty()) {
            return;
        }
        
        // The pattern splits on either separator, and String.split drops trailing empty fields. So
        // "OFF,123," yields two fields and passes the count check, while a line made only of
        // separators, such as ",;,", yields no fields at all.
        String[] campi = line.split(",|;");

        if (campi.length == 0) {
            errorsMap.put(line, TrenissimoTimeFixErrorType.PARSE);
            return;
        }
        
        TrenissimoFixType tipoFix;
        // Only the first field is trimmed and upper-cased; later fields are used exactly as
        // written, so a space after a separator makes the train, station or type lookups fail.
        switch (campi[0].toUpperCase().trim()) {
            case "TIME":
                tipoFix = TrenissimoFixType.TIME_FIX;
                break;
            case "OFF":
                tipoFix = TrenissimoFixType.TRAIN_OFF;
                break;
            case "STATION_SEED":
                if (isSeedingEnabled) {
                    tipoFix = TrenissimoFixType.STATION_SEED;
                } else {
                    return;
                }
                break;
            case "PERFORMANCE_SEED":
                if (isSeedingEnabled) {
                    tipoFix = TrenissimoFixType.PERFORMANCE_SEED;
                } else {
                    return;
                }
                break;
            default:
                errorsMap.put(line, TrenissimoTimeFixErrorType.TIPO_FIX);
                return;
        }
        
        switch (tipoFix) {
            case TIME_FIX:
                parseTimeFix(line, campi, timetable, tipoCodice);
                break;
            case TRAIN_OFF:
                parseTrainOff(line, campi, timetable, tipoCodice);
                break;
            case STATION_SEED:
                parseStationSeed(line, campi, timetable, tipoCodice);
                break;
            case PERFORMANCE_SEED:
                parsePerformanceSeed(line, campi, timetable);
                break;
        }
    }

    /**
     * Accepts OFF,{numeroTreno} when the train exists in the timetable and belongs to the export
     * set; a repeated row adds the same train again.
     */
    private void parseTrainOff(String line, String[] campi, InterfacciaOrario timetable, IDatiTipoCodice tipoCodice) {
        // Numero campi corretto?
        if (campi.length != 2) {
            errorsMap.put(line, TrenissimoTimeFixErrorType.PARSE);
            return;
        }

        // Treno corretto?
        TrenoRiferimento idTreno = timetable.getTreni().getIdTreno(campi[1]);
        if (idTreno == null) {
            errorsMap.put(line, TrenissimoTimeFixErrorType.NUMERO_TRENO);
            return;
        }
        
        if (!setTreniInExport.contains(idTreno)) {
            // Treno non incluso nell'export: la riga viene scartata
            // con l'errore dedicato.
            errorsMap.put(line, TrenissimoTimeFixErrorType.TRENO_FUORI_LISTA_EXPORT);
            return;
        }

        TrenissimoTrainOffRow row = new TrenissimoTrainOffRow(idTreno);
        listOffTrains.add(row);
    }

    /**
     * Resolves a TIME row to exactly one stop of the train's route and a time in seconds of day.
     * It works in stages, each logging its own error type: field count, train, station (plain name
     * or name#occurrence), the station's stops on the route, fix type, type compatibility, time
     * parsing, and finally a choice among the remaining stops by time.
     */
    private void parseTimeFix(String line, String[] campi, InterfacciaOrario timetable, IDatiTipoCodice tipoCodice) {
        // Numero campi corretto?
        if (campi.length != 5) {
            errorsMap.put(line, TrenissimoTimeFixErrorType.PARSE);
            return;
        }

        // Treno corretto?
        TrenoRiferimento idTreno = timetable.getTreni().getIdTreno(campi[1]);
        if (idTreno == null) {
            errorsMap.put(line, TrenissimoTimeFixErrorType.NUMERO_TRENO);
            return;
        }
        
        if (!setTreniInExport.contains(idTreno)) {
            // Treno non incluso nell'export: la riga viene scartata
            // con l'errore dedicato.
            errorsMap.put(line, TrenissimoTimeFixErrorType.TRENO_FUORI_LISTA_EXPORT);
            return;
        }
        
        // Stazione corretta?
        Integer idLocalitaFissata = null;
        Integer indiceFisso = null;
        String token = campi[2];
        // The whole field is tried first as a station name, so a name that itself contains '#'
        // still resolves directly.
        idLocalitaFissata = timetable.getLocalita().getMappaIdLocalita(tipoCodice.getID())
                .get(token);
        if (idLocalitaFissata == null) {
            // Formato alternativo: NomeStazione#indice, dove indice è
            // l'occorrenza della stazione nel percorso del treno
            String[] nomiStazione = campi[2].split("#");
            // A field without '#', or ending in '#' as in "Roma#", splits into a single piece and
            // is reported as an unknown name.
            if (nomiStazione.length <= 1) {
                errorsMap.put(line, TrenissimoTimeFixErrorType.NOME_STAZIONE);
                return;
            }

            try {
                // The last piece is the occurrence number, and the name is everything before its
                // '#': "Roma#2" gives occurrence 2 and name "Roma", while "A#B#3" gives 3 and
                // "A#B". A non-numeric suffix is reported as NOME_STAZIONE.
                indiceFisso = Integer.parseInt(nomiStazione[nomiStazione.length - 1]);
            } catch (Exception e) {
                errorsMap.put(line, TrenissimoTimeFixErrorType.NOME_STAZIONE);
                return;
            }

            // Tolgo il suffisso '#indice' dal nome
            token = campi[2].substring(0,
                    campi[2].length() - nomiStazione[nomiStazione.length - 1].length() - 1);

            // Stazione 2a prova: corretta?
            idLocalitaFissata = timetable.getLocalita().getMappaIdLocalita(tipoCodice.getID())
                    .get(token);
            if (idLocalitaFissata == null) {
                errorsMap.put(line, TrenissimoTimeFixErrorType.NOME_STAZIONE);
                return;
            }
        }
        
        
        // Occorrenze della stazione nel percorso del treno (nell'ordine).
        List<DatiPercorsoLocalita> primaListaStazioni = new ArrayList<>();
        // Collects every stop of the train at that station in route order, so a station visited
        // twice yields two candidates.
        List<DatiPercorsoLocalita> listaStazioni = timetable.getTreni().getPercorso(idTreno);
        for (DatiPercorsoLocalita percorso: listaStazioni) {
            if (percorso.idLocalita == idLocalitaFissata) {
                primaListaStazioni.add(percorso);
            }
        }
        if (primaListaStazioni.isEmpty()) {
            errorsMap.put(line, TrenissimoTimeFixErrorType.STAZIONE_TRENO);
            return;
        }
        // se indicato, tengo solo l'occorrenza richiesta
        List<DatiPercorsoLocalita> listaNoIndice;
        // The occurrence is 1-based and counts only stops at this station: with the station at two
        // stops, "#2" keeps the second, and "#0" or "#3" is rejected as STAZIONE_TRENO.
        if (indiceFisso != null) {
            if (indiceFisso > primaListaStazioni.size() 
                    || indiceFisso <= 0) {
                errorsMap.put(line, TrenissimoTimeFixErrorType.STAZIONE_TRENO);
                return;
            }
            DatiPercorsoLocalita primoPercorso = primaListaStazioni.get(indiceFisso - 1);
            primaListaStazioni.clear();
            primaListaStazioni.add(primoPercorso);
            listaNoIndice = primaListaStazioni;
        } else {
            listaNoIndice = primaListaStazioni;
        }

        // Tipo fix ([A|P|D]) corretto?
        TipoTrenissimoTimeFix tipoFix;
        // Matched case-sensitively, so "a" is rejected as PARSE_TIPO.
        switch (campi[3]) {
            case "A":
                tipoFix = TipoTrenissimoTimeFix.ARRIVAL;
                break;
            case "D":
                tipoFix = TipoTrenissimoTimeFix.DEPARTURE;
                break;
            case "P":
                tipoFix = TipoTrenissimoTimeFix.PASS;
                break;
            default:
                errorsMap.put(line, TrenissimoTimeFixErrorType.PARSE_TIPO);
                return;
        }

        // Elimino le occorrenze non compatibili con il tipo di fix
        Set<DatiPercorsoLocalita> idStazioneDaEliminare = new HashSet<>();
        // PASS keeps only TRANSITO stops, ARRIVAL drops transit-type stops (per isTransito) whose
        // passaggio is above 1, and DEPARTURE drops ARRIVO and TRANSITO stops. Stops are collected
        // in a set and removed after the loop, so the list is not changed while it is being
        // iterated.
        for (DatiPercorsoLocalita percorso : listaNoIndice) {
            switch (tipoFix) {
                case PASS:
                    if (percorso.tipoPassaggio != TipoPassaggio.TRANSITO) {
                        idStazioneDaEliminare.add(percorso);
                    }
                    break;
                case ARRIVAL:
                    if (percorso.tipoPassaggio.isTransito()) {
                        if (percorso.passaggio > 1) {
                            idStazioneDaEliminare.add(percorso);
                        }
                    }
                    break;
                case DEPARTURE:
                    if (percorso.tipoPassaggio == TipoPassaggio.ARRIVO
                            || percorso.tipoPassaggio == TipoPassaggio.TRANSITO) {
                        idStazioneDaEliminare.add(percorso);
                    }
                    break;
            }
        }
        // Se non resta nessuna occorrenza segnalo l'errore
        listaNoIndice.removeAll(idStazioneDaEliminare);
        // VALORE_TIPO means the station is on the route but at no stop compatible with the
        // requested A, D or P.
        if (listaNoIndice.isEmpty()) {
            errorsMap.put(line, TrenissimoTimeFixErrorType.VALORE_TIPO);
            return;
        }

        // Controllo sul tempo
        int tempo;
        String tokenTempo = campi[4];
        try {
            // Riporto le ore >= 24 nell'intervallo 0-23; se la
            // conversione fallisce il testo resta invariato
            String[] nomiTempo = tokenTempo.split(":");
            // Folds hours of 24 and above back into 0-23: "25:30" becomes "1:30" and "49:05:00"
            // becomes "1:05:00". A non-numeric hour throws and is swallowed, and the unchanged
            // text then fails both formatters below.
            int iTempo = Integer.parseInt(nomiTempo[0]);
            if (iTempo >= 24) {
                do {
                    iTempo -= 24;
                } while (iTempo >= 24);
                tokenTempo = "" + iTempo;  // adesso è un'ora 0-23 valida
                for (int ix = 1; ix < nomiTempo.length; ix++) {
                    tokenTempo += ":" + nomiTempo[ix];
                }
            }
        } catch (Exception e) {}

        try {
            // H:mm is tried first and H:mm:ss only if that fails; the result counts seconds since
            // midnight, so "7:05" gives 25500.
            tempo = timeFormatter1.parseSecondOfDay(tokenTempo);
        } catch (ParseException e1) {
            try {
                tempo = timeFormatter2.parseSecondOfDay(tokenTempo);
            } catch (ParseException e2) {
                errorsMap.put(line, TrenissimoTimeFixErrorType.PARSE_ORARIO);
                return;
            }
        }

        Integer occurenceTime = null;
        DatiPercorsoLocalita occurenceDatiPercorsoTreno = null;
        Integer occurenceDiff = null;
        // For DEPARTURE and PASS the time is first moved by whole days to within 12 hours of the
        // stop's scheduled departure, then the stop with the smallest difference wins, the earlier
        // one on ties. Example: departure 86000 and fix "0:10" (600) differ by 85400, so 86400 is
        // added, giving 87000, which is 1000 seconds after the schedule.
        for (DatiPercorsoLocalita percorso : listaNoIndice) {
            switch (tipoFix) {
                
                case ARRIVAL:
                    // Un arrivo precedente alla partenza si può usare
                    // senza toccare la partenza
                    if (percorso.oraPartenza == null) {
                        if (occurenceDatiPercorsoTreno == null) { // fermata senza partenza
                            occurenceDatiPercorsoTreno = percorso;
                            occurenceTime = tempo;
                        }
                    } else {
                        // porto il tempo entro 12 ore dalla partenza
                        while (Math.abs(tempo - percorso.oraPartenza) > 43200) {
                            tempo += (percorso.oraPartenza > tempo ? 86400 : -86400);
                        }
                        
                        // partenza eventualmente già corretta da un fix DEPARTURE
                        int oraPartenza = percorso.oraPartenza;
                        // A DEPARTURE fix already accepted for this same stop object, compared by
                        // identity, replaces the scheduled departure. Only rows read earlier are
                        // in the list, so a DEPARTURE row placed after the ARRIVAL row is not
                        // considered here.
                        for (TrenissimoTimeFixRow fixRow : listTimeFixes) {
                            if (fixRow.getTipoFix() == TipoTrenissimoTimeFix.DEPARTURE 
                                    && fixRow.getDatiPercorsoLocalita() == percorso) {
                                oraPartenza = fixRow.getOrario();
                            }
                        }
                        if (tempo < oraPartenza) {
                            occurenceDatiPercorsoTreno = percorso;
                            occurenceTime = tempo;
                        }
                    }
                    break;
                    
                case DEPARTURE:
                    // Devo trovare la stazione più vicina all'orario
                    // indicato.
                    
                    int tempoPartenza = tempo;
                    while (Math.abs(tempoPartenza - percorso.oraPartenza) > 43200) {
                        tempoPartenza += (percorso.oraPartenza > tempoPartenza ? 86400 : -86400);
                    }
                    
                    int timeDiff = Math.abs(percorso.oraPartenza - tempoPartenza);
                    if (occurenceDiff == null || occurenceDiff > timeDiff) {
                        occurenceDatiPercorsoTreno = percorso;
                        occurenceTime = tempoPartenza;
                        occurenceDiff = timeDiff;
                    }
                    break;
                    
                case PASS:
                    // Devo trovare la stazione più vicina all'orario
                    // indicato.
                    int tempoPassaggio = tempo;
                    while (Math.abs(tempoPassaggio - percorso.oraPartenza) > 43200) {
                        tempoPassaggio += (percorso.oraPartenza > tempoPassaggio ? 86400 : -86400);
                    }
                    int diff = Math.abs(percorso.oraPartenza - tempoPassaggio);
                    if (occurenceDiff == null || occurenceDiff > diff) {
                        occurenceDatiPercorsoTreno = percorso;
                        occurenceTime = tempoPassaggio;
                        occurenceDiff = diff;
                    }
                    break;
            }
        }

        // Ho trovato l'occorrenza?
        if (occurenceDatiPercorsoTreno == null) {
            errorsMap.put("#" + line, TrenissimoTimeFixErrorType.ORARI_PERCORSO);
            return;
        }

        // The stored time is the shifted one, so it can be negative or exceed 86399 when the fix
        // crosses midnight.
        TrenissimoTimeFixRow timeFix = new TrenissimoTimeFixRow(occurenceDatiPercorsoTreno,
                tipoFix, occurenceTime);
        listTimeFixes.add(timeFix);
    }

    /**
     * Attaches a distribution id to one stop of an active train in the export set. The station
     * must be given as a plain name, and repeated rows for the same train and station go to its
     * successive occurrences along the route.
     */
    private void parseStationSeed(String line, String[] campi, InterfacciaOrario timetable, IDatiTipoCodice tipoCodice) {
        // Repeats the check already made in parseLine, so the method does nothing when seeding is
        // off.
        if (!isSeedingEnabled || mapSeedLocalitaTreni == null) {
            return;
        }
        
        // Numero campi corretto?
        if (campi.length != 4) {
            errorsMap.put(line, TrenissimoTimeFixErrorType.PARSE);
            return;
        }
                
        // Treno corretto?
        TrenoRiferimento idTreno = timetable.getTreni().getIdTreno(campi[1]);
        if (idTreno == null) {
            errorsMap.put(line, TrenissimoTimeFixErrorType.NUMERO_TRENO);
            return;
        }
        
        if (!setTreniInExport.contains(idTreno)) {
            // Treno non incluso nell'export: la riga viene scartata
            // con l'errore dedicato.
            errorsMap.put(line, TrenissimoTimeFixErrorType.TRENO_FUORI_LISTA_EXPORT);
            return;
        }
        
        // Treno attivo nello scenario?
        boolean isTrainActive = timetable.getTreni().isAttivo(idTreno);
        if (!isTrainActive) {
            errorsMap.put(line, TrenissimoTimeFixErrorType.TRENO_NON_ATTIVO);
            return;
        }
        
        // Stazione corretta?
        DatiPercorsoLocalita datiPercorsoTreno;
        Integer idLocalitaFissata = timetable.getLocalita().getMappaIdLocalita(tipoCodice.getID())
                .get(campi[2]);
        if (idLocalitaFissata == null) {
            errorsMap.put(line, TrenissimoTimeFixErrorType.STAZIONE_TRENO);
            return;
        }
        // Ciclo sui passaggi per trovare la prima occorrenza della
        // stazione che non ha ancora un seeding
        Integer indiceStazione = null; 
        // Example, assuming each stop's passaggio equals its 1-based route position and the
        // station sits at positions 3 and 7. The first row takes 3. The second finds 3 already
        // seeded, restarts from 5 (passaggio plus one, then incremented again) and takes 7. A
        // third finds nothing from 9 onward and is logged as STAZIONE_TRENO_RIPETUTA.
        do {
            if (indiceStazione != null) {
                indiceStazione++;
            }

            datiPercorsoTreno = getPrimoDatiPercorsoLocalitaDaPassaggio(idTreno,
                    idLocalitaFissata, indiceStazione, timetable);
            if (datiPercorsoTreno == null) {
                errorsMap.put(line, TrenissimoTimeFixErrorType.STAZIONE_TRENO_RIPETUTA);
                return;
            }

            indiceStazione = datiPercorsoTreno.passaggio + 1;
        }
        while (mapSeedLocalitaTreni.containsKey(datiPercorsoTreno));
        if (datiPercorsoTreno == null) {
            errorsMap.put(line, TrenissimoTimeFixErrorType.STAZIONE_TRENO_RIPETUTA);
            return;
        }

        // The id is stored as the raw fourth field, without trimming.
        mapSeedLocalitaTreni.put(datiPercorsoTreno, campi[3]);
    }

    /**
     * Runs the same checks as a station seed, without the station; the third field becomes the
     * train's distribution id.
     */
    private void parsePerformanceSeed(String line, String[] campi, InterfacciaOrario timetable) {
        if (!isSeedingEnabled || mapSeedPerformanceTreni == null) {
            return;
        }
        
        // Numero campi corretto?
        if (campi.length != 3) {
            errorsMap.put(line, TrenissimoTimeFixErrorType.PARSE);
            return;
        }
                
        // Treno corretto?
        TrenoRiferimento idTreno = timetable.getTreni().getIdTreno(campi[1]);
        if (idTreno == null) {
            errorsMap.put(line, TrenissimoTimeFixErrorType.NUMERO_TRENO);
            return;
        }
        
        if (!setTreniInExport.contains(idTreno)) {
            // Treno non incluso nell'export: la riga viene scartata
            // con l'errore dedicato.
            errorsMap.put(line, TrenissimoTimeFixErrorType.TRENO_FUORI_LISTA_EXPORT);
            return;
        }
        
        // Treno attivo nello scenario?
        boolean isTrainActive = timetable.getTreni().isAttivo(idTreno);
        if (!isTrainActive) {
            errorsMap.put(line, TrenissimoTimeFixErrorType.TRENO_NON_ATTIVO);
            return;
        }

        mapSeedPerformanceTreni.put(idTreno, campi[2]);
    }
    
    /**
     * Scans the route from the 1-based position indiceStazione (null meaning 1) to the end and
     * returns the first stop at the station, or null if there is none; a start beyond the route
     * size returns null without reading any stop.
     */
    private DatiPercorsoLocalita getPrimoDatiPercorsoLocalitaDaPassaggio(
            TrenoRiferimento idTreno, int idLocalitaFissata, Integer indiceStazione, InterfacciaOrario timetable) {
        List<DatiPercorsoLocalita> listaStazioni = timetable.getTreni().getPercorso(idTreno);
        int startIndice = (indiceStazione == null ? 1 : indiceStazione);
        for (int i = startIndice; i <= listaStazioni.size(); i++) {
            if (listaStazioni.get(i - 1).idLocalita == idLocalitaFissata) {
                return listaStazioni.get(i - 1);
            }
        }
        return null;
    }

    /**
     * Replays the train's route in order with the accepted fixes applied and checks that the times
     * stay consistent. After a stop that has a departure, the next stop's arrival must exist and
     * be strictly later, and at any stop the departure may not precede the arrival. The first
     * violation logs an ORARI_PERCORSO error keyed "numero,passaggio,nome,Distribuzioni.xxx",
     * removes all of this train's fixes from listTimeFixes and returns false.
     */
    private boolean checkPercorsoValido(TrenoRiferimento idTreno, InterfacciaOrario timetable, IDatiTipoCodice tipoCodice, List<TrenissimoTimeFixRow> listaFix) {

        // Raggruppo i fix del treno per località del percorso
        Map<DatiPercorsoLocalita, List<TrenissimoTimeFixRow>> fixPercorsoMap = new HashMap<>();
        for (TrenissimoTimeFixRow fix: listaFix) {
            if (!fixPercorsoMap.containsKey(fix.getDatiPercorsoLocalita())) {
                fixPercorsoMap.put(fix.getDatiPercorsoLocalita(), new ArrayList<>());
            }
            fixPercorsoMap.get(fix.getDatiPercorsoLocalita()).add(fix);
        }
        
        // Cercare i fix del treno nel suo percorso
        List<DatiPercorsoLocalita> percorsoTreno = timetable.getTreni().getPercorso(idTreno);
        Integer partenzaPrecedente = null;
        for (DatiPercorsoLocalita datiPercorsoLocalita: percorsoTreno) {
            // Valore corrente
            Integer arrivo = datiPercorsoLocalita.oraArrivo;
            Integer partenza = datiPercorsoLocalita.oraPartenza;
            if (fixPercorsoMap.containsKey(datiPercorsoLocalita)) {
                // Fixes for one stop are applied in list order, so a later fix of the same kind
                // wins; PASS sets arrival and departure to the same time.
                for (TrenissimoTimeFixRow fix : fixPercorsoMap.get(datiPercorsoLocalita)) {
                    switch (fix.getTipoFix()) {
                        case ARRIVAL:
                            arrivo = fix.getOrario();
                            break;
                        case DEPARTURE:
                            partenza = fix.getOrario();
                            break;
                        case PASS:
                            arrivo = partenza = fix.getOrario();
                            break;
                    }
                }
            }

            if (partenzaPrecedente != null) {
                if (arrivo == null) {
                    errorsMap.put("" + timetable.getTreni().getNumeroTreno(idTreno) + "," + datiPercorsoLocalita.passaggio + ","
                            + timetable.getLocalita().getNomeLocalita(datiPercorsoLocalita.idLocalita, tipoCodice.getID())
                            + ",Distribuzioni.arrivoNonDefinito", TrenissimoTimeFixErrorType.ORARI_PERCORSO);
                    listTimeFixes.removeAll(listaFix);
                    return false;
                } else if (arrivo <= partenzaPrecedente) {
                    errorsMap.put("" + timetable.getTreni().getNumeroTreno(idTreno) + "," + datiPercorsoLocalita.passaggio + ","
                            + timetable.getLocalita().getNomeLocalita(datiPercorsoLocalita.idLocalita, tipoCodice.getID())
                            + ",Distribuzioni.partenzaNonDopoArrivo", TrenissimoTimeFixErrorType.ORARI_PERCORSO);
                    listTimeFixes.removeAll(listaFix);
                    return false;
                }
            }
            
            if (arrivo != null && partenza != null) {
                // Equal arrival and departure at the same stop are accepted, unlike the comparison
                // with the previous stop.
                if (partenza < arrivo) {
                    errorsMap.put("" + timetable.getTreni().getNumeroTreno(idTreno) + "," + datiPercorsoLocalita.passaggio + ","
                            + timetable.getLocalita().getNomeLocalita(datiPercorsoLocalita.idLocalita, tipoCodice.getID())
                            + ",Distribuzioni.partenzaPrimaDiArrivo", TrenissimoTimeFixErrorType.ORARI_PERCORSO);
                    listTimeFixes.removeAll(listaFix);
                    return false;
                }
            }
           
            // A stop without a departure leaves this null, so the following stop is not compared
            // with anything.
            partenzaPrecedente = partenza;
        }

        // Valido
        return true;
    }
    
    // Parser per l'orario
    private static final TimeFormatter timeFormatter1 = new TimeFormatter("H:mm");
    /**
     * Fallback used only when the H:mm parse fails, for times that carry seconds.
     */
    private static final TimeFormatter timeFormatter2 = new TimeFormatter("H:mm:ss");
  
}
