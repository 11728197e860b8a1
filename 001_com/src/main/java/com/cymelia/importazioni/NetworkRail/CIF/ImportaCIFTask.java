/*
 * Imports a CIF timetable file, plain or gzip-compressed, into the timetable held by
 * InterfacciaOrario. The constructor snapshots lookup maps from the current infrastructure and
 * registries, and doImport reads the file twice: first to count BS records for the progress bar,
 * then in parse. parse maps TI/TA locations to TIPLOCs, groups BS..LT records into DatiPercorsoCIF
 * entries and collects AA associations. After reading, it persists location code changes, imports
 * schedules in STP order P, O, C, N through importaTreno, then adds connections, reports UIDs that
 * run twice on one day and saves. The UID, schedule and headcode caches are rebuilt at each parse
 * and updated as trains are created or merged.
 */
package com.cymelia.importazioni.NetworkRail.CIF;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveResult;
import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.cache.ValidationResult;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.routing.matching.TrenoCorrispondenzaException;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.tasks.ProgressUpdater;
import com.cymelia.importazioni.NetworkRail.CIF.CIFRecords.DatiPercorsoCIF;
import com.cymelia.importazioni.NetworkRail.CIF.CIFRecords.RecordAA;
import com.cymelia.importazioni.NetworkRail.CIF.CIFRecords.RecordBS;
import com.cymelia.importazioni.NetworkRail.CIF.CIFRecords.RecordBX;
import com.cymelia.importazioni.NetworkRail.CIF.CIFRecords.RecordCR;
import com.cymelia.importazioni.NetworkRail.CIF.CIFRecords.RecordHD;
import com.cymelia.importazioni.NetworkRail.CIF.CIFRecords.RecordL;
import com.cymelia.importazioni.NetworkRail.CIF.CIFRecords.RecordLI;
import com.cymelia.importazioni.NetworkRail.CIF.CIFRecords.RecordLO;
import com.cymelia.importazioni.NetworkRail.CIF.CIFRecords.RecordLT;
import com.cymelia.importazioni.NetworkRail.CIF.CIFRecords.RecordTI;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiScenario;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import com.cymelia.format.TimeFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

import org.apache.commons.collections4.comparators.FixedOrderComparator;

/**
 * One instance serves one import: the constructor fixes the infrastructure snapshot and
 * parameters, and parse resets only the train caches, so TIPLOC maps from an earlier parse on the
 * same instance remain.
 */
public class ImportaCIFTask {

    protected final ResourceBundle testi;
    protected final InterfacciaOrario interfacciaOrario;
    protected final ImportaCIFParametri parametri;
    protected final DatiScenario datiScenario;
    protected final RoutePlanner umpt;
    private final boolean verbose;
    protected final ProgressUpdater progressUpdater;
    protected final Consumer<Object[]> eventSink;
    /**
     * Multimap from a location id to the arcs that start there, filled once in the constructor;
     * getIDLineaUscente reads it to resolve a CIF line code into a line id.
     */
    private final SetMultimap<Integer, DatiArco> mapLocalitaArchiUscenti = HashMultimap.create();
    /**
     * Train categories keyed by their description under the configured category code type; the
     * description "<empty>" is stored under "" so that a BS record with a blank category still
     * finds a category.
     */
    private final Map<String, IDatiCategoriaTreno> categorie = new HashMap<>();
    private final Map<Integer, DatiLocalita> mapLocalita = new HashMap<>();
    private final Map<Integer, DatiArco> mapArchi = new HashMap<>();
    /**
     * Compositions keyed by description (power type plus timing load, see
     * getDescrizioneComposizione); checkComposizione adds entries as new combinations are met
     * during the import.
     */
    private final Map<String, IDatiComposizione> mapNomiComposizioni = new HashMap<>();
    /**
     * For every arc endpoint there is an entry, even when its arcs have no line, but only arcs
     * with a line are stored inside, keyed by arc id.
     */
    private final Map<Integer, Map<Integer, DatiArco>> mapLocalitaArchiLinea = new HashMap<>();
    private final Map<Integer, DatiLinea> mapLinee = new HashMap<>();
    private final Map<String, Integer> mapCollezioni = new HashMap<>();
    /**
     * Location description under the configured location code type, mapped to the location id; TI
     * records are matched through it and addConnection looks up the AA location field in it.
     */
    private final Map<String, Integer> mapDescrizioneLocalitaIdLocalita = new HashMap<>();
    /**
     * Schedule key (UID_STP_runs-from, see getScheduleTreno) to the train that holds that
     * schedule; several keys can point to one train after a merge.
     */
    private final Map<String, TrenoRiferimento> scheduleToIDTreno = new HashMap<>();
    /**
     * UID, the first 6 characters of a schedule key, to every train carrying a schedule with that
     * UID.
     */
    private final Map<String, HashSet<TrenoRiferimento>> uidToIDTreno = new HashMap<>();
    /**
     * The first 8 characters of a train number (headcode, "_", two origin characters, call code)
     * to the trains that share them; used to find merge candidates and to make new numbers unique.
     */
    private final Map<String, HashSet<TrenoRiferimento>> headcodeAndOriginToIDTreno = new HashMap<>();
    /**
     * Every TI/TA record read so far, keyed by TIPLOC, so later L records and messages can show a
     * readable description.
     */
    private final Map<String, RecordTI> mapTiplocRecordTI = new HashMap<>();
    /**
     * TIPLOC to location id, only for TIPLOCs whose description matched a known location, or from
     * the TIPLOC-code fallback at the first BS record; L records with a TIPLOC missing here are
     * left out of the built path.
     */
    private final Map<String, Integer> mapTiplocIdLocalita = new HashMap<>();
    /**
     * Locations whose code map was changed by updateTypeName; salvaModificheInfrastruttura saves
     * and empties it once all records are read.
     */
    private final Set<DatiLocalita> localitaModificate = new HashSet<>();
    /**
     * Parses the HD extract start and end dates, which are day-month-year.
     */
    private static final DateFormat DDMMYY = new SimpleDateFormat("ddMMyy");
    /**
     * Parses the run-from and run-to dates of BS and AA records, which are year-month-day.
     */
    private static final DateFormat YYMMDD = new SimpleDateFormat("yyMMdd");
    private static final TimeFormatter HHSS = new TimeFormatter("HHmm");
    private static final DateFormat DDMMYYYY = new SimpleDateFormat("dd/MM/yyyy");
    private static final TimeFormatter HHMM = new TimeFormatter("HH:mm");

    /**
     * Builds every lookup map from the current timetable before any file is read; parse relies on
     * these maps being complete.
     */
    public ImportaCIFTask(ImportaCIFParametri parametri, DatiScenario datiScenario, InterfacciaOrario interfacciaOrario, ProgressUpdater progressUpdater, Consumer<Object[]> eventSink) {
        this.parametri = parametri;
        this.testi = ResourceBundle.getBundle("com.cymelia.importazioni.NetworkRail.CIF.testi", TrenoMain.lingua);
        this.interfacciaOrario = interfacciaOrario;
        this.umpt = new RoutePlanner(interfacciaOrario);
        this.datiScenario = datiScenario;
        this.progressUpdater = progressUpdater;
        this.eventSink = eventSink;
        verbose = parametri.isVerboseLog();

        // Registers each arc under its origin location only, so a line lookup only sees arcs that
        // leave the location.
        for (DatiArco arco : interfacciaOrario.getInfrastruttura().getArchi().values()) {
            mapLocalitaArchiUscenti.put(arco.idLocalitaProvenienza, arco);
        }

        final IDatiTipoCodice tipoCodiceCategoria = parametri.getTipoCodiceCategoria();
        for (IDatiCategoriaTreno treno : interfacciaOrario.getAnagrafiche().getCategorieTreno().getElementi()) {
            String descrizione = treno.getDescrizione(tipoCodiceCategoria);
            if (descrizione != null) {
                // A category described as "<empty>" is stored under the empty key; any other
                // non-null description is stored as it is, and categories without a description
                // under this code type are left out.
                if (descrizione.equals("<empty>")) {
                    categorie.put("", treno);
                } else {
                    categorie.put(treno.getDescrizione(tipoCodiceCategoria), treno);
                }
            }
        }

        // Copies of the infrastructure maps; updateTypeName edits the DatiLocalita objects reached
        // from them, and those edits are persisted later.
        mapLocalita.putAll(interfacciaOrario.getInfrastruttura().getLocalita());
        mapArchi.putAll(interfacciaOrario.getInfrastruttura().getArchi());
        mapLinee.putAll(interfacciaOrario.getInfrastruttura().getMappaLinee());

        for (IDatiComposizione composizione : interfacciaOrario.getAnagrafiche().getComposizioni().getElementi()) {
            String descrizione = composizione.getDescrizione(tipoCodiceCategoria);
            if (descrizione != null) {
                mapNomiComposizioni.put(descrizione, composizione);
            }
        }

        // Both endpoints always receive a map, but an arc is added only when it has a line, so a
        // location whose arcs all lack a line maps to an empty map.
        mapLocalitaArchiLinea.clear();

        for (DatiArco arco : mapArchi.values()) {

            if (!mapLocalitaArchiLinea.containsKey(arco.idLocalitaProvenienza)) {
                mapLocalitaArchiLinea.put(arco.idLocalitaProvenienza, new HashMap<>());
            }

            if (!mapLocalitaArchiLinea.containsKey(arco.idLocalitaDestinazione)) {
                mapLocalitaArchiLinea.put(arco.idLocalitaDestinazione, new HashMap<>());
            }

            if (arco.idLinea != null) {
                mapLocalitaArchiLinea.get(arco.idLocalitaProvenienza).put(arco.idArco, arco);
                mapLocalitaArchiLinea.get(arco.idLocalitaDestinazione).put(arco.idArco, arco);
            }
        }

        // Must run after mapLocalita is filled; locations without a description under the
        // configured code type cannot be matched to TI records. If two locations share a
        // description, the one iterated last wins.
        final IDatiTipoCodice tipoCodiceLocalita = parametri.getTipoCodiceLocalita();
        for (DatiLocalita localita : mapLocalita.values()) {
            if (localita.mappaDescrizioni.containsKey(tipoCodiceLocalita.getID())) {
                mapDescrizioneLocalitaIdLocalita.put(localita.mappaDescrizioni.get(tipoCodiceLocalita.getID()), localita.idLocalita);
            }
        }

        // Collections keyed by description; when two share a description, the later one overwrites
        // the earlier.
        for (DatiCollezione collezione : interfacciaOrario.getCollezioni().getCollections().values()) {
            mapCollezioni.put(collezione.descrizione, collezione.idCollezione);
        }
    }

    /**
     * Verbose-only message; the varargs array goes to the sink as it is.
     */
    private void publish(String... msg) {
        if (verbose) {
            eventSink.accept(msg);
        }
    }

    /**
     * Always sent, whatever the verbose setting; used for problems that affect the import result.
     */
    private void publishImportant(String... msg) {
        eventSink.accept(msg);
    }

    /**
     * Reads only the first line and treats it as the HD record, so a file that does not start with
     * HD gives a header built from some other record.
     */
    public static CIFRecords.RecordHD parseHeader(File f) {
        try (BufferedReader reader = openReader(f)) {
            String line = reader.readLine();
            return new RecordHD(line);
        } catch (IOException ex) {
            throw new RuntimeException("Error reading CIF file header", ex);
        }
    }

    /**
     * Constructing GZIPInputStream reads the gzip header at once, so a plain file raises
     * ZipException here and the file is reopened without decompression. Text is decoded as
     * US-ASCII in both cases.
     */
    public static BufferedReader openReader(File f) throws IOException {
        try {
            return new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(f)), StandardCharsets.US_ASCII));
        } catch (ZipException ex) {
            return new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.US_ASCII));
        }
    }

    /**
     * Any IOException in either pass becomes an ImportaCIFException with the localized bad-format
     * message; other runtime exceptions from parse propagate unchanged.
     */
    public String doImport(File f, String sourceDescription) {
        // scansione iniziale del file: conta i record BS, usati come totale per l'avanzamento
        int counter = 0;
        // The BS count becomes the total of the first progress phase, because parse advances
        // progress once per BS record.
        try (BufferedReader reader = openReader(f)) {
            String line = reader.readLine();

            while (line != null) {
                if (line.startsWith("BS")) {
                    counter++;
                }

                line = reader.readLine();
            }
        } catch (IOException ex) {
            throw new ImportaCIFException(testi.getString("ImportaCIF.formatoFileNonCorretto"));
        }

        // apertura del file vero e proprio
        try (BufferedReader reader = openReader(f)) {
            return parse(reader, sourceDescription, counter);
        } catch (IOException ex) {
            throw new ImportaCIFException(testi.getString("ImportaCIF.formatoFileNonCorretto"));
        }
    }

    /**
     * Runs the whole import for one open reader and returns a summary such as "I: 10, M: 2, S: 5,
     * E: 1" (created, merged, skipped, errors). Schedules are only collected during reading;
     * trains are created after the file ends, so that all TI records and HD dates are known and
     * the STP order can be applied.
     */
    private String parse(BufferedReader reader, String sourceDescription, int counter) throws IOException {
        // Messages for save failures come from a different bundle than the importer's own texts.
        final ResourceBundle bundle = ResourceBundle.getBundle("com.cymelia.motoreOrario.testi", TrenoMain.lingua);
        uidToIDTreno.clear();
        localitaModificate.clear();
        scheduleToIDTreno.clear();
        uidToIDTreno.clear();
        headcodeAndOriginToIDTreno.clear();

        // Reloads the caches from trains already in the timetable, so a second file can cancel,
        // overlay or merge into trains created by an earlier import.
        for (TrenoRiferimento idTreno : interfacciaOrario.getTreni().getIdTreni()) {
            if (!idTreno.isTrenoSingolo()) {
                continue;
            }
            String numero = interfacciaOrario.getTreni().getNumeroTreno(idTreno);
            String schedule = interfacciaOrario.getTreni().getNoteTreno(idTreno);

            // The caches take substring(0, 8) of the number and substring(0, 6) of each schedule
            // key, so trains with shorter values are skipped here to keep those calls in range.
            if (schedule == null || schedule.isEmpty() || numero.length() < 8 || schedule.length() < 15) {
                System.out.println("Invalid train " + numero + " " + schedule);
                continue;
            }

            addNumeroTrenoToCache(numero, idTreno);

            // The schedule list is comma-separated because merges append ", " plus the new key;
            // each key is cached separately so all of them resolve to this train.
            for (String s : schedule.split(", ")) {
                addScheduleToCache(s, idTreno);
            }
        }

        progressUpdater.iniziaFase("Parse " + sourceDescription, counter);
        int countC, countN, countSkip, countErrori;
        countC = countN = countSkip = countErrori = 0;
        String line = reader.readLine();
        long riga = 1;
        DatiPercorsoCIF dpc = null;

        RecordHD headrecord = null;
        List<RecordAA> aa = new ArrayList<>();
        List<DatiPercorsoCIF> voci = new ArrayList<>();

        while (line != null) {

            // Every CIF record is 80 characters; any other line is skipped with a verbose warning,
            // while the record counter still advances so that warnings name the right record.
            if (line.length() != 80) {
                publish("WARNING: record " + riga + " has an unexpected length (" + line.length() + " characters found, 80 expected)");
            } else {
                String recordID = line.substring(0, 2);

                switch (recordID) {
                    // caso particolare, elemento di definizione del file
                    case "HD":
                        // Each later BS is bound to the most recent HD, whose extract dates bound
                        // the days written by parsePeriodicita.
                        headrecord = leggiRecordHD(line);
                        break;

                    // TA is handled like TI; a later record for the same TIPLOC replaces the
                    // earlier one in mapTiplocRecordTI.
                    case "TA":
                    case "TI":
                        RecordTI ti = leggiRecordTI(line);
                        // li teniamo tutti in memoria, potrebbero essere utili nella fase di lettura dei record L
                        mapTiplocRecordTI.put(ti.tiploc, ti);
                        String descrizione = getDescrizioneLocalita(ti);
                        // A TIPLOC is mapped only when its description, in the configured form,
                        // matches a known location; unmatched TIPLOCs stay unmapped and their L
                        // records are skipped when paths are built.
                        if (mapDescrizioneLocalitaIdLocalita.containsKey(descrizione)) {
                            int idLocalita = mapDescrizioneLocalitaIdLocalita.get(descrizione);
                            mapTiplocIdLocalita.put(ti.tiploc, idLocalita);
                            // For each enabled code (CRS, STANOX, description), a blank value is
                            // replaced by "~" plus the TIPLOC, so every matched location receives
                            // a value and the code stays distinct per location.
                            if (parametri.isScriviCRS()) {
                                String crs = ti.crsCode;
                                if (Strings.isNullOrEmpty(crs)) {
                                    crs = "~" + ti.tiploc;
                                }
                                updateTypeName(idLocalita, parametri.getIdTipoCodiceCRS(), parametri.getNomeTipoCodiceCrs(), crs, descrizione);
                            }
                            if (parametri.isScriviStanox()) {
                                String stanox = ti.stanox;
                                if (Strings.isNullOrEmpty(stanox)) {
                                    stanox = "~" + ti.tiploc;
                                }
                                updateTypeName(idLocalita, parametri.getIdTipoCodiceStanox(), parametri.getNomeTipoCodiceStanox(), stanox, descrizione);
                            }
                            if (parametri.isScriviDesc()) {
                                String desc = ti.tpsDescription;
                                if (Strings.isNullOrEmpty(desc)) {
                                    desc = "~" + ti.tiploc;
                                }
                                updateTypeName(idLocalita, parametri.getIdTipoCodiceDesc(), parametri.getNomeTipoCodiceDesc(), desc, descrizione);
                            }
                        }
                        break;

                    // inizio descrizione treno
                    case "BS":
                        // Checked at every BS, but acts only while no TIPLOC is mapped. When
                        // locations are described by TIPLOC code, their descriptions are used
                        // directly as TIPLOCs; if the map is still empty, the import stops,
                        // because no path could be built.
                        if (mapTiplocIdLocalita.isEmpty()) {
                            if ("TIPLOC code".equals(parametri.getTipoDescrizioneLoc())) {
                                publish(testi.getString("ImportaCIF.localitaMancanti"));
                                final IDatiTipoCodice tipoCodiceLocalita = parametri.getTipoCodiceLocalita();
                                for (DatiLocalita localita : mapLocalita.values()) {
                                    if (localita.mappaDescrizioni.containsKey(tipoCodiceLocalita.getID())) {
                                        mapTiplocIdLocalita.put(localita.mappaDescrizioni.get(tipoCodiceLocalita.getID()), localita.idLocalita);
                                    }
                                }
                            }
                            if (mapTiplocIdLocalita.isEmpty()) {
                                throw new RuntimeException(testi.getString("ImportaCIF.localitaMancanti"));
                            }
                        }

                        // One step per BS, matching the total counted by doImport.
                        progressUpdater.avanza();

                        // BX, LO, LI, LT and CR records fill the entry created here, so they
                        // require a preceding BS in the file; dpc starts as null.
                        dpc = new DatiPercorsoCIF();
                        RecordBS bs = leggiRecordBS(line);
                        dpc.bs = bs;
                        // ad ogni nuovo BS viene inizializzato un nuovo dpc, associato all'ultimo record HD letto
                        dpc.hd = headrecord;

                        // A cancellation (STP C) is queued at its BS, since it only removes days;
                        // every other schedule is queued at its LT, once its location list is
                        // complete.
                        if ("C".equals(bs.stpIndicator)) {
                            // cancellazione di un treno
                            if (inPeriodoScenario(dpc)) {
                                // se il treno è nel periodo dello scenario allora lo tiene in memoria, altrimenti ignora
                                voci.add(dpc);
                            }

                        }
                        break;

                    case "BX":
                        dpc.bx = leggiRecordBX(line);
                        break;

                    // ll and lcr are kept index-aligned: lcr.get(i) is the CR record in force at
                    // ll.get(i), or null. LO adds a null slot for itself.
                    case "LO":
                        RecordLO lo = leggiRecordLO(line);
                        dpc.ll.add(lo);
                        dpc.lcr.add(null);
                        break;

                    // A CR record arrives before the LI it applies to and has already filled this
                    // slot, so a null is added only when no CR did. Trace: LO, CR, LI, LI, LT
                    // gives lcr [null, CR, null, null], with the CR at the index of the first LI.
                    case "LI":
                        RecordLI li = leggiRecordLI(line);
                        dpc.ll.add(li);
                        if (dpc.lcr.size() < dpc.ll.size()) {
                            dpc.lcr.add(null);
                        }
                        break;

                    // LT closes the schedule; it is dropped when it never runs in the scenario, or
                    // when only permanent (P) schedules are wanted and this one is not P.
                    case "LT":
                        RecordLT lt = leggiRecordLT(line);
                        // il record LT chiude la descrizione di un treno
                        dpc.ll.add(lt);
                        dpc.lcr.add(null);
                        if (!inPeriodoScenario(dpc)) {
                            break;
                        }

                        if (parametri.isImportaSoloPermanent() && !dpc.bs.stpIndicator.equals("P")) {
                            break;
                        }
                        // l'importazione è differita a dopo la lettura dell'intero file
                        voci.add(dpc);
                        break;

                    // Takes the slot of the next LI; see the LI case for the alignment.
                    case "CR":
                        CIFRecords.RecordCR cr = leggiRecordCR(line);
                        dpc.lcr.add(cr);
                        break;

                    // Associations are only collected here; they are applied after all trains
                    // exist, since both UIDs must resolve to imported trains.
                    case "AA":
                        if (parametri.isImportaConnections()) {
                            RecordAA a = leggiRecordAA(line);
                            // Cancellations are always kept. Other associations are kept only when
                            // they are for passengers, if that filter is on. With a selected day,
                            // only associations valid on that day are kept.
                            if ((parametri.getGiornataSelezionata() == null || validoGiornataSelezionata(a)) && ("C".equals(a.stpIndicator) || !parametri.isImportaSoloPassengerConnections() || "P".equals(a.type))) {
                                aa.add(a);
                            }
                        }
                        break;

                    default:
                        break;

                }
            }
            riga++;
            line = reader.readLine();
        }

        // rende persistente la descrizione delle nuove localita caricate dal file
        salvaModificheInfrastruttura();

        progressUpdater.iniziaFase("Import " + sourceDescription, voci.size());

        // ordina per indicatore STP: prima i permanenti (P), poi O, C e N
        final FixedOrderComparator<String> comparator = new FixedOrderComparator<>("P", "O", "C", "N");
        Collections.sort(voci, Comparator.comparing(c -> c.bs.stpIndicator, comparator));

        for (DatiPercorsoCIF c : voci) {
            progressUpdater.advanceStepFormatted("I: %d, M: %d, S: %d, E: %d", countC, countN, countSkip, countErrori);

            // A cancellation counts as merged (M) when it touched trains with its UID; otherwise
            // it counts as skipped.
            if ("C".equals(c.bs.stpIndicator)) {
                if (inPeriodoScenario(c) && uidToIDTreno.containsKey(c.bs.trainUID)) {
                    // cancellazione: rimuove i giorni di circolazione dai treni già importati con lo stesso UID
                    eliminaPeriodicitaDaTreno(c.hd, c.bs);
                    countN++;
                    continue;
                }

                countSkip++;
                continue;
            }

            // Every non-cancellation goes through importaTreno, whose outcome picks the counter to
            // raise.
            EsitoImportaTreno esito = importaTreno(c);
            switch (esito) {
                case CREATO:
                    countC++;
                    break;
                case UNITO:
                    countN++;
                    break;
                case SALTATO:
                    countSkip++;
                    break;
                case ERRORE:
                    countErrori++;
                    break;
            }
        }
        
        voci.clear();

        progressUpdater.aggiorna(countC + countN + countSkip + countErrori, "I: %d, M: %d, S: %d, E: %d", new Object[]{countC, countN, countSkip, countErrori});

        // Only associations whose two UIDs both belong to imported trains are applied;
        // addConnection still rejects UIDs held by more than one train.
        if (parametri.isImportaConnections()) {
            for (RecordAA record : aa) {
                if (uidToIDTreno.containsKey(record.mainTrainUID) && uidToIDTreno.containsKey(record.associatedTrainUID)) {
                    addConnection(record, mapDescrizioneLocalitaIdLocalita);
                }
            }
        }

        // For each UID held by several trains, scans the scenario day by day and reports days on
        // which more than one of them runs. Only the first periodicity entry is read. Example:
        // train A runs days 0-4 and train B days 4-6, so day 4 is reported.
        for (Map.Entry<String, HashSet<TrenoRiferimento>> entry : uidToIDTreno.entrySet()) {
            String uid = entry.getKey();
            HashSet<TrenoRiferimento> setTreni = entry.getValue();
            if (setTreni.size() > 1) {
                Map<TrenoRiferimento, boolean[]> esecuzioniTreni = new HashMap<>();
                for (TrenoRiferimento c : setTreni) {
                    LinkedList<DatiPeriodicitaTreno> lpt = interfacciaOrario.getTreni().getPeriodicita(c);
                    if (lpt == null || lpt.isEmpty()) {
                        publish(MessageFormat.format(testi.getString("ImportaCIF.errorePeriodicita"), interfacciaOrario.getTreni().getNumeroTreno(c)));
                        continue;
                    }

                    DatiPeriodicitaTreno dpt = lpt.getFirst();
                    esecuzioniTreni.put(c, dpt.occorrenze);
                }

                for (int i = 0; i < datiScenario.durata; i++) {
                    Set<TrenoRiferimento> treniGiorno = new HashSet<>();
                    for (Map.Entry<TrenoRiferimento, boolean[]> t : esecuzioniTreni.entrySet()) {
                        TrenoRiferimento idTreno = t.getKey();
                        if (t.getValue()[i]) {
                            treniGiorno.add(idTreno);
                        }
                    }

                    if (treniGiorno.size() > 1) {
                        publish("UID " + uid + " runs " + treniGiorno.size() + " times on " + datiScenario.dataDaGiornata(i).toString() + ": " + treniGiorno.stream().map(c2 -> interfacciaOrario.getTreni().getSchedule(c2) + " (" + interfacciaOrario.getTreni().getNumeroTreno(c2) + ")").collect(Collectors.joining(", ")));
                    }
                }
            }
        }

        // The save must not be interrupted halfway, so interruption is turned off until it
        // returns.
        progressUpdater.aggiorna(countC + countN + countSkip + countErrori, "I: %d, M: %d, S: %d, E: %d. Saving... ", new Object[]{countC, countN, countSkip, countErrori});
        progressUpdater.setInterruptible(false);
        SaveResult saveResult = interfacciaOrario.salva();
        // NESSUNA_MODIFICA is accepted like OK; empty values get a specific message, and every
        // other result raises a generic save error.
        if (saveResult != SaveResult.OK) {
            switch (saveResult) {
                case VALORI_VUOTI_NON_PERMESSI:
                    throw new RuntimeException(bundle.getString("InterfacciaOrario.valoriVuotiNonPermessi"));
                case NESSUNA_MODIFICA:
                    break;
                default:
                    throw new RuntimeException(bundle.getString("InterfacciaOrario.erroreSalvataggioGenerico"));
            }
        }
        progressUpdater.aggiorna(countC + countN + countSkip + countErrori, "I: %d, M: %d, S: %d, E: %d. Saved", new Object[]{countC, countN, countSkip, countErrori});
        progressUpdater.setInterruptible(true);
        return String.format("I: %d, M: %d, S: %d, E: %d", countC, countN, countSkip, countErrori);
    }

    /**
     * Adds, replaces or removes the connection between a main and an associated train at the AA
     * location. Each early return publishes one verbose reason; if no pair of stops qualifies, the
     * last reason found is published as important. Runtime failures anywhere in the method are
     * printed and otherwise ignored.
     */
    private void addConnection(RecordAA record, Map<String, Integer> mapDescrizioneLocalitaIdLocalita) {
        try {
            Set<TrenoRiferimento> mainTrainIDs = uidToIDTreno.get(record.mainTrainUID);
            Set<TrenoRiferimento> assocTrainIDs = uidToIDTreno.get(record.associatedTrainUID);

            // A UID shared by several trains is ambiguous for a connection, so such associations
            // are skipped.
            if (mainTrainIDs.size() > 1) {
                publish("Too many trains for a singe UUID: " + record.mainTrainUID);
                return;
            }

            if (assocTrainIDs.size() > 1) {
                publish("Too many trains for a singe UUID: " + record.associatedTrainUID);
                return;
            }

            TrenoRiferimento mainTrainID = mainTrainIDs.iterator().next();
            TrenoRiferimento assocTrainID = assocTrainIDs.iterator().next();

            // AA locations are matched through the location description map, which only equals the
            // TIPLOC when locations are described by TIPLOC code.
            Integer idLocalita = mapDescrizioneLocalitaIdLocalita.get(record.location);
            if (idLocalita == null) {
                publish("TIPLOC not known: " + record.location);
                return;
            }

            if (!interfacciaOrario.getInfrastruttura().isStazione(idLocalita)) {
                publish("TIPLOC not of STA type: " + record.location);
                return;
            }

            List<DatiPercorsoLocalita> mainTrainStops = findPassaggi(mainTrainID, idLocalita);
            if (mainTrainStops.isEmpty()) {
                publish("Train " + record.mainTrainUID + " does not stop at " + record.location);
                return;
            }

            List<DatiPercorsoLocalita> assocTrainStops = findPassaggi(assocTrainID, idLocalita);
            if (assocTrainStops.isEmpty()) {
                publish("Train " + record.associatedTrainUID + " does not stop at " + record.location);
                return;
            }

            // cerca una coppia di passaggi compatibili dei due treni nella località
            String lastProblem = "";
            // Tries every pair of a main-train stop and an associated-train stop at the location,
            // as a train may pass it more than once. The first pair where both stops have a
            // platform, at least one time, and the same platform is used, and the method returns
            // after it.
            for (DatiPercorsoLocalita sunday : mainTrainStops) {
                for (DatiPercorsoLocalita monday : assocTrainStops) {
                    if (sunday.idBinarioPiazzamento == null) {
                        lastProblem = "Platform not found for train " + record.mainTrainUID + " stopping at " + record.location;
                        continue;
                    }

                    if (sunday.oraArrivo == null && sunday.oraPartenza == null) {
                        lastProblem = "A/D times not found for train " + record.mainTrainUID + " at station " + record.location;
                        continue;
                    }

                    boolean isPassengerOperation = "P".equals(record.type);
                    TrenoPassaggio sundayTP = new TrenoPassaggio(mainTrainID, sunday.passaggio);

                    if (monday.idBinarioPiazzamento == null) {
                        lastProblem = "Platform not found for train " + record.associatedTrainUID + " stopping at " + record.location;
                        continue;
                    }

                    if (monday.oraArrivo == null && monday.oraPartenza == null) {
                        lastProblem = "A/D times not found for train " + record.associatedTrainUID + " at station " + record.location;
                        continue;
                    }

                    if (!monday.idBinarioPiazzamento.equals(sunday.idBinarioPiazzamento)) {
                        String nomeBinarioMainTrain = interfacciaOrario.getInfrastruttura().getBinari(sunday.idLocalita).get(sunday.idBinarioPiazzamento).mappaDescrizioniBinario.get(parametri.getIdTipoCodicePlatform());
                        String nomeBinarioAssociatedTrain = interfacciaOrario.getInfrastruttura().getBinari(sunday.idLocalita).get(monday.idBinarioPiazzamento).mappaDescrizioniBinario.get(parametri.getIdTipoCodicePlatform());
                        lastProblem = "Different platforms for trains " + record.mainTrainUID + " and " + record.associatedTrainUID + " at station " + record.location + ": " + nomeBinarioMainTrain + " vs " + nomeBinarioAssociatedTrain;
                        continue;
                    }

                    TrenoPassaggio mondayTP = new TrenoPassaggio(assocTrainID, monday.passaggio);

                    // associazione sovrascritta (O) o cancellata (C): rimuove i due passaggi dalla corrispondenza esistente
                    if ("O".equals(record.stpIndicator) || "C".equals(record.stpIndicator)) {
                        DatiTrenoCorrispondente dtc = interfacciaOrario.getCorrispondenze().getCorrispondenzaDi(mainTrainID, sunday.passaggio);
                        if (dtc != null) {
                            dtc.removeArrivo(sundayTP);
                            dtc.removeArrivo(mondayTP);
                            dtc.removePartenza(sundayTP);
                            dtc.removePartenza(mondayTP);
                            try {
                                if (dtc.idTreniInArrivo.isEmpty() || dtc.idTreniInPartenza.isEmpty()) {
                                    interfacciaOrario.getCorrispondenze().eliminaCorrispondenza(dtc.getIDCorrispondenza());
                                } else {
                                    interfacciaOrario.getCorrispondenze().aggiornaCorrispondenza(dtc, false);
                                }
                            } catch (ErroreFamigliaNonValida | TrenoCorrispondenzaException ex) {
                                Logger.getLogger(ImportaCIF.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }

                    // For any association other than C, the passes are added to the connection
                    // found for the main pass, or to the registry's current connection with this
                    // location when none is found. Each pass is added as arriving and/or departing
                    // according to which of its times exist.
                    if (!"C".equals(record.stpIndicator)) {
                        // se il tipo di operazione non è la cancellazione, allora va modificata la connessione esistente, oppure va creata una nuova connessione
                        DatiTrenoCorrispondente dtc = interfacciaOrario.getCorrispondenze().getCorrispondenzaDi(mainTrainID, sunday.passaggio);
                        if (dtc == null) {
                            dtc = interfacciaOrario.getCorrispondenze().getCorrispondenzaCorrente();
                            dtc.idLocalita = idLocalita;
                        }

                        // da and a collect the earliest and latest of the four times for the
                        // message; times are seconds and can pass 86400 after midnight, so they
                        // are reduced modulo one day for display, for example 90000 shown as
                        // 01:00.
                        int da = Integer.MAX_VALUE;
                        int a = Integer.MIN_VALUE;

                        if (sunday.oraArrivo != null) {
                            dtc.idTreniInArrivo.add(new com.cymelia.strutture.TrenoPassaggioCorrispondenza(sundayTP.getIDTreno(), sundayTP.getPassaggio(), TrenoPassaggioCorrispondenza.Stato.IN_ARRIVO, isPassengerOperation));
                            da = Math.min(da, sunday.oraArrivo);
                            a = Math.max(a, sunday.oraArrivo);
                        }

                        if (sunday.oraPartenza != null) {
                            dtc.idTreniInPartenza.add(new com.cymelia.strutture.TrenoPassaggioCorrispondenza(sundayTP.getIDTreno(), sundayTP.getPassaggio(), TrenoPassaggioCorrispondenza.Stato.IN_PARTENZA, isPassengerOperation));
                            da = Math.min(da, sunday.oraPartenza);
                            a = Math.max(a, sunday.oraPartenza);
                        }

                        if (monday.oraArrivo != null) {
                            dtc.idTreniInArrivo.add(new com.cymelia.strutture.TrenoPassaggioCorrispondenza(mondayTP.getIDTreno(), mondayTP.getPassaggio(), TrenoPassaggioCorrispondenza.Stato.IN_ARRIVO, isPassengerOperation));
                            da = Math.min(da, monday.oraArrivo);
                            a = Math.max(a, monday.oraArrivo);
                        }

                        if (monday.oraPartenza != null) {
                            dtc.idTreniInPartenza.add(new com.cymelia.strutture.TrenoPassaggioCorrispondenza(mondayTP.getIDTreno(), mondayTP.getPassaggio(), TrenoPassaggioCorrispondenza.Stato.IN_PARTENZA, isPassengerOperation));
                            da = Math.min(da, monday.oraPartenza);
                            a = Math.max(a, monday.oraPartenza);
                        }

                        // gli orari oltre la mezzanotte vengono riportati nella giornata
                        publish("Creating " + record.category + " association between " + record.mainTrainUID + " and " + record.associatedTrainUID + " at station " + record.location + " between " + LocalTime.ofSecondOfDay(da % 86400) + " and " + LocalTime.ofSecondOfDay(a % 86400));

                        try {
                            interfacciaOrario.getCorrispondenze().aggiornaCorrispondenza(dtc, false);
                        } catch (ErroreFamigliaNonValida | TrenoCorrispondenzaException ex) {
                            Logger.getLogger(ImportaCIF.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();
                        }

                        return;
                    }
                }
            }

            publishImportant(lastProblem);

        } catch (RuntimeException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Decides what one queued schedule becomes: a new train (CREATO), days merged into an existing
     * train (UNITO), skipped (SALTATO) or failed (ERRORE). Any train created here is deleted again
     * if a later step fails or throws, so a failed schedule leaves no partial train.
     */
    private EsitoImportaTreno importaTreno(DatiPercorsoCIF c) {
        TrenoRiferimento idTreno = null;

        // With a selected day, a schedule that does not run on that day is skipped before any
        // check or change.
        if (parametri.getGiornataSelezionata() != null) {
            if (!circolaGiornataSelezionata(c.bs)) {
                return EsitoImportaTreno.SALTATO;
            }
        }

        // The key has the form UID_STP_runs-from, as built in getScheduleTreno.
        String scheduleTreno = getScheduleTreno(c);

        try {
            // A category missing from the registry is an error, not a skip, so it shows in the E
            // count.
            if (!categorie.containsKey(c.bs.trainCategory)) {
                publish(MessageFormat.format(testi.getString("ImportaCIF.erroreCategoria"), c.bs.trainCategory, getScheduleTreno(c)));
                return EsitoImportaTreno.ERRORE;
            }

            // rimuove i giorni di circolazione dello schedule dai treni già importati con lo stesso UID
            eliminaPeriodicitaDaTreno(c.hd, c.bs);

            // The same schedule key already imported under a known UID: only its days are
            // rewritten onto that train, and the schedule counts as skipped.
            if (scheduleToIDTreno.containsKey(scheduleTreno) && uidToIDTreno.containsKey(c.bs.trainUID)) {
                // schedule già importato: ne aggiorna solo la periodicità
                publish(MessageFormat.format(testi.getString("ImportaCIF.erroreTrenoPresente"), scheduleTreno));
                if (!parsePeriodicita(scheduleToIDTreno.get(scheduleTreno), c)) {
                    publish(MessageFormat.format(testi.getString("ImportaCIF.errorePeriodicita"), getScheduleTreno(c)));
                    return EsitoImportaTreno.ERRORE;
                }
                return EsitoImportaTreno.SALTATO;
            }

            // calcola il numero treno (headcode, area di origine e codice orario)
            String numeroTreno = getNumeroTreno(c);
            if (numeroTreno == null) {
                return EsitoImportaTreno.ERRORE;
            }

            // se l'operatore non è di interesse, salta il treno
            if (!isTocInteressante(c)) {
                return EsitoImportaTreno.SALTATO;
            }

            // se il treno non circola nel periodo dello scenario, allora salta
            if (!inPeriodoScenario(c)) {
                return EsitoImportaTreno.SALTATO;
            }

            if (!circolaAreaInteressante(c)) {
                return EsitoImportaTreno.SALTATO;
            }

            // aggiustamento dei record L: nel caso in cui i record intermedi siano vuoti, allora si recupera la linea
            // del record precedente
            String linea = null;
            // Blank line codes inherit the last non-blank one, so each L record carries the line
            // it is on. Example: lines "FL", "", "", "SL" become "FL", "FL", "FL", "SL".
            for (RecordL l : c.ll) {
                if (l.line == null || l.line.isEmpty()) {
                    l.line = linea;
                } else {
                    linea = l.line;
                }
            }

            LinkedList<DatiPercorsoLocalita> percorso = null;
            Map<Integer, DatiPercorsoLocalita> platforms = new HashMap<>();

            // controllaPercorso may shorten the path; if its last location is unchanged the path
            // is accepted, otherwise it is rebuilt from the records and checked again, up to 100
            // attempts, after which the schedule is an error. platforms is shared across attempts;
            // each rebuild overwrites its entries by record index.
            int tentativi = 1;
            // ripete finché la verifica del percorso non ne modifica più l'ultima località (al massimo 100 tentativi)
            do {
                percorso = parsePercorso(numeroTreno, c, platforms);
                if (percorso == null || percorso.size() < 2) {
                    publishImportant(MessageFormat.format(testi.getString("ImportaCIF.errorePercorso"), numeroTreno, getScheduleTreno(c)));
                    return EsitoImportaTreno.ERRORE;
                }

                int idUltimoLoc = percorso.getLast().idLocalita;
                interfacciaOrario.getTreni().controllaPercorso(null, percorso, this::addEventLocalita);

                if (percorso.size() < 2) {
                    publishImportant(MessageFormat.format(testi.getString("ImportaCIF.errorePercorso"), numeroTreno, getScheduleTreno(c)));
                    return EsitoImportaTreno.ERRORE;
                }

                if (idUltimoLoc == percorso.getLast().idLocalita) {

                    if (tentativi > 1) {
                        System.out.println("Percorso troncato per il treno " + getScheduleTreno(c) + ", importato al " + tentativi + "° tentativo");
                    }

                    // A schedule without a headcode can join an existing train with the same UID
                    // whose path matches by location, pass type and times within two minutes; the
                    // merged train takes this schedule's days and key.
                    if (numeroTreno.startsWith("XXXX") && parametri.isUnisciTreniSimili() && uidToIDTreno.containsKey(c.bs.trainUID)) {
                        // treno senza headcode: prova a unirlo a un treno simile con lo stesso UID
                        boolean unito = false;

                        for (TrenoRiferimento promo : uidToIDTreno.get(c.bs.trainUID)) {
                            if (!interfacciaOrario.isTrenoValido(promo)) {
                                continue;
                            }

                            LinkedList<DatiPercorsoLocalita> percorso2 = interfacciaOrario.getTreni().getPercorso(promo);
                            if (!percorso2.isEmpty() && percorsoSimile(percorso2, percorso)) {

                                if (!inPeriodoScenario(c)) {
                                    return EsitoImportaTreno.SALTATO;
                                }

                                if (!parsePeriodicita(promo, c)) {
                                    publish(MessageFormat.format(testi.getString("ImportaCIF.errorePeriodicita"), numeroTreno, getScheduleTreno(c)));
                                    return EsitoImportaTreno.ERRORE;
                                }

                                String lista = interfacciaOrario.getTreni().getNoteTreno(promo);
                                interfacciaOrario.getTreni().impostaNumeroTreno(promo, lista + ", " + scheduleTreno);
                                unito = true;
                                addScheduleToCache(scheduleTreno, promo);
                                break;
                            }
                        }

                        if (unito) {
                            // mergiato con successo
                            return EsitoImportaTreno.UNITO;
                        }
                    }

                    // A schedule with a headcode can join a train sharing the first 8 characters
                    // of its number when the paths match; these are the same checks as the UID
                    // merge above.
                    if (headcodeAndOriginToIDTreno.containsKey(numeroTreno.substring(0, 8)) && !numeroTreno.startsWith("XXXX") && parametri.isUnisciTreniSimili()) {
                        boolean ok = false;

                        for (TrenoRiferimento promo : headcodeAndOriginToIDTreno.get(numeroTreno.substring(0, 8))) {
                            if (!interfacciaOrario.isTrenoValido(promo)) {
                                continue;
                            }

                            LinkedList<DatiPercorsoLocalita> percorso2 = interfacciaOrario.getTreni().getPercorso(promo);
                            if (!percorso2.isEmpty() && percorsoSimile(percorso2, percorso)) {
                                if (!inPeriodoScenario(c)) {
                                    return EsitoImportaTreno.SALTATO;
                                }
                                if (!parsePeriodicita(promo, c)) {
                                    publish(MessageFormat.format(testi.getString("ImportaCIF.errorePeriodicita"), numeroTreno, getScheduleTreno(c)));
                                    return EsitoImportaTreno.ERRORE;
                                }

                                String lista = interfacciaOrario.getTreni().getNoteTreno(promo);
                                interfacciaOrario.getTreni().impostaNumeroTreno(promo, lista + ", " + scheduleTreno);
                                addScheduleToCache(scheduleTreno, promo);
                                ok = true;
                                break;
                            }
                        }

                        if (ok) {
                            return EsitoImportaTreno.UNITO;
                        }
                    }

                    // caricamento informazioni dati generali del treno
                    if (headcodeAndOriginToIDTreno.containsKey(numeroTreno.substring(0, 8))) {
                        numeroTreno = getNumeroTrenoUnivoco(c);
                    }

                    idTreno = interfacciaOrario.getTreni().creaTreno(numeroTreno, percorso);
                    // The value set here is the schedule list; merges elsewhere in this class read
                    // it back with getNoteTreno and append ", " plus their key.
                    interfacciaOrario.getTreni().impostaNumeroTreno(idTreno, getScheduleTreno(c));
                    interfacciaOrario.getTreni().setAttivo(idTreno, true);
                    interfacciaOrario.getTreni().setCategoria(idTreno, categorie.get(c.bs.trainCategory).getID());
                    // The operator comes from the BX ATOC code looked up under the category code
                    // type; a code not found leaves the operator unset.
                    if (c.bx != null) {
                        DescrizioneColorata atoc = interfacciaOrario.getAnagrafiche().getGestori().cerca(parametri.getTipoCodiceCategoria(), c.bx.atocCode);
                        if (atoc != null) {
                            interfacciaOrario.getTreni().setOperatore(idTreno, Integer.valueOf(atoc.getID()));
                        }
                    }

                    if (!parsePeriodicita(idTreno, c)) {
                        interfacciaOrario.getTreni().eliminaTreno(idTreno);
                        publish(MessageFormat.format(testi.getString("ImportaCIF.errorePeriodicita"), numeroTreno, getScheduleTreno(c)));
                        return EsitoImportaTreno.ERRORE;
                    }

                    // Compositions are written after the periodicity; a failure deletes the new
                    // train, just as a periodicity failure does.
                    if (parametri.isImportaComposizioni()) {
                        if (!parseComposizione(c, idTreno, platforms)) {
                            interfacciaOrario.getTreni().eliminaTreno(idTreno);
                            publish(MessageFormat.format(testi.getString("ImportaCIF.erroreComposizioni"), numeroTreno, getScheduleTreno(c)));
                            return EsitoImportaTreno.ERRORE;
                        }
                    }

                    // Schedules with Q or Y among their operating characteristics are put in the
                    // collection configured as runs-as-required.
                    if (c.bs.opCharacteristics.contains("Q") || c.bs.opCharacteristics.contains("Y")) {
                        interfacciaOrario.getTreni().aggiungiACollezione(idTreno, parametri.getRunsAsRequiredCollectionId());
                    }

                    // aggiorna le cache dei numeri treno e degli schedule
                    addNumeroTrenoToCache(numeroTreno, idTreno);
                    addScheduleToCache(scheduleTreno, idTreno);
                    return EsitoImportaTreno.CREATO;
                }
            } while (++tentativi <= 100);

            publishImportant(MessageFormat.format(testi.getString("ImportaCIF.errorePercorso"), numeroTreno, getScheduleTreno(c)));
            return EsitoImportaTreno.ERRORE;

        } catch (ErroreFamigliaNonValida | ErroreParametro | RuntimeException ex) {
            Logger.getLogger(ImportaCIF.class.getName()).log(Level.SEVERE, null, ex);
            // inserire il treno ha generato un'eccezione, rimuovo l'oggetto creato
            if (idTreno != null) {
                    interfacciaOrario.getTreni().eliminaTreno(idTreno);
            }
            publishImportant("Error saving " + scheduleTreno + ": " + ex.getMessage());
            return EsitoImportaTreno.ERRORE;
        }
    }

    /**
     * Callback given to controllaPercorso; adds the location description to the message when the
     * id is known.
     */
    private void addEventLocalita(String msg, Integer idLoc) {
        DatiLocalita loc = mapLocalita.get(idLoc);
        if (loc != null) {
            publish(msg + " (at " + loc.mappaDescrizioni.get(parametri.getIdTipoCodiceLocalita()) + ")");
        } else {
            publish(msg);
        }
    }

    /**
     * True when at least two L records are at mapped locations of interest; a location appearing
     * twice counts twice. Example: a schedule touching one interesting location is skipped.
     */
    private boolean circolaAreaInteressante(DatiPercorsoCIF c) {
        int counter = 0;
        for (RecordL l : c.ll) {
            if (mapTiplocIdLocalita.containsKey(l.tiploc)) {
                int idLoc = mapTiplocIdLocalita.get(l.tiploc);
                if (parametri.isLocalitaInteressante(idLoc)) {
                    counter++;
                }
            }
        }

        return counter > 1;
    }

    /**
     * Scales the CIF speed by 1.60934 (miles to kilometres) and rounds up, so "75" gives 120.7005
     * and then 121; a blank or null speed gives null.
     */
    private Integer parsePlannedSpeed(String velocita) {
        if (velocita != null && !velocita.trim().isEmpty()) {
            return (int) Math.ceil(Integer.parseInt(velocita) * 1.60934);
        } else {
            return null;
        }
    }

    /**
     * Turns the L records into a path of known locations, routing between consecutive mapped
     * TIPLOCs over the infrastructure, and fills times, pass types, allowances, speeds and
     * platforms. Returns null when a leg cannot be routed. platforms receives, for each L index
     * that reached the path, the entry it updated.
     */
    private LinkedList<DatiPercorsoLocalita> parsePercorso(String numeroTreno, DatiPercorsoCIF c, Map<Integer, DatiPercorsoLocalita> platforms) {

        LinkedList<DatiPercorsoLocalita> percorso = new LinkedList<>();
        RecordL old = null;
        Integer idLineaUscente = null;

        // BS speed and service code apply from the origin until a CR record replaces them; the new
        // values then stay for all later locations.
        Integer velocitaImpostazione = parsePlannedSpeed(c.bs.speed);
        String serviceCode = c.bs.trainServiceCode;

        int idTipoCodiceLocalita = parametri.getIdTipoCodiceLocalita();
        Map<Integer, Integer> map = new HashMap<>();

        // Size of the window of neighbouring records checked when the first or last TIPLOC is
        // unknown.
        int offset = 5;

        // controllo sul primo elemento della lista
        String tiplocPrimoElemento = c.ll.get(0).tiploc;
        if (!mapTiplocIdLocalita.containsKey(tiplocPrimoElemento)) {
            if (c.ll.subList(1, Math.min(1 + offset, c.ll.size() - 1)).stream()
                    .allMatch(
                            l -> mapTiplocIdLocalita.containsKey(l.tiploc) && parametri.isLocalitaInteressante(mapTiplocIdLocalita.get(l.tiploc))
                    )) {
                publishImportant(MessageFormat.format(testi.getString("ImportaCIF.primaLocalitaNonTrovata"), getDescrizioneLocalita(tiplocPrimoElemento), tiplocPrimoElemento, numeroTreno, getScheduleTreno(c)));
            } else {
                publish(MessageFormat.format(testi.getString("ImportaCIF.localitaNonTrovata"), getDescrizioneLocalita(tiplocPrimoElemento), tiplocPrimoElemento, numeroTreno, getScheduleTreno(c)));
            }
        }

        // controllo sull'ultimo elemento della lista
        String tiplocUltimoElemento = c.ll.get(c.ll.size() - 1).tiploc;
        if (!mapTiplocIdLocalita.containsKey(tiplocUltimoElemento)) {
            if (c.ll.subList(Math.max(1, c.ll.size() - 1 - offset), c.ll.size() - 1).stream()
                    .allMatch(
                            l -> mapTiplocIdLocalita.containsKey(l.tiploc) && parametri.isLocalitaInteressante(mapTiplocIdLocalita.get(l.tiploc))
                    )) {
                publishImportant(MessageFormat.format(testi.getString("ImportaCIF.ultimaLocalitaNonTrovata"), getDescrizioneLocalita(tiplocUltimoElemento), tiplocUltimoElemento, numeroTreno, getScheduleTreno(c)));
            } else {
                publish(MessageFormat.format(testi.getString("ImportaCIF.localitaNonTrovata"), getDescrizioneLocalita(tiplocUltimoElemento), tiplocUltimoElemento, numeroTreno, getScheduleTreno(c)));
            }
        }

        // controllo su tutti gli altri elementi della lista
        for (int i = 2; i < c.ll.size(); i++) {
            String tiplocA = c.ll.get(i - 2).tiploc;
            String tiplocB = c.ll.get(i - 1).tiploc;
            String tiplocC = c.ll.get(i).tiploc;

            if (!mapTiplocIdLocalita.containsKey(tiplocB)) {
                if (mapTiplocIdLocalita.containsKey(tiplocA) && mapTiplocIdLocalita.containsKey(tiplocC)) {
                    if (parametri.isLocalitaInteressante(mapTiplocIdLocalita.get(tiplocA)) && parametri.isLocalitaInteressante(mapTiplocIdLocalita.get(tiplocC))) {
                        publishImportant(MessageFormat.format(testi.getString("ImportaCIF.localitaNonTrovataInArea"), getDescrizioneLocalita(tiplocB), tiplocB, numeroTreno, getScheduleTreno(c)));
                        continue;
                    }
                }
                publish(MessageFormat.format(testi.getString("ImportaCIF.localitaNonTrovata"), getDescrizioneLocalita(tiplocB), tiplocB, numeroTreno, getScheduleTreno(c)));
            }
        }

        // Unmapped records are skipped but still kept as old, so the next mapped location tries
        // the line of the record just before it; for an unmapped one that lookup gives null.
        for (int i = 0; i < c.ll.size(); i++) {
            RecordL l = c.ll.get(i);

            if (!mapTiplocIdLocalita.containsKey(l.tiploc)) {
                old = l;
                continue;
            }

            int idLoc = mapTiplocIdLocalita.get(l.tiploc);
            DatiPercorsoLocalita dpp = null;

            // The first mapped location starts the path with pass number 1 and needs no routing.
            if (percorso.isEmpty()) {
                // è l'origine
                dpp = new DatiPercorsoLocalita();
                dpp.idLocalita = idLoc;
                dpp.passaggio = 1;
                percorso.add(dpp);
            } else {
                // lcr is index-aligned with ll (see the LI case in parse), so this is the CR in
                // force at this record.
                RecordCR cr = c.lcr.get(i);

                // se il record CR è valorizzato per la stazione, i dati di default vengono modificati
                if (cr != null) {
                    velocitaImpostazione = parsePlannedSpeed(cr.speed);
                    serviceCode = cr.trainServiceCode;
                }

                // cerca la linea uscente dal record L precedente
                Integer idLinea = getIDLineaUscente(old);
                if (idLinea == null) {
                    if (idLineaUscente != null) {
                        // propaga la linea uscente trovata per l'ultima località del percorso
                        idLinea = idLineaUscente;
                    } else if (percorso.size() > 1) {
                        // altrimenti usa la linea dell'arco precedente, se presente
                        int idArco = percorso.get(percorso.size() - 2).datiPercorsoArco.idArco;
                        if (idArco > 0) {
                            idLinea = mapArchi.get(idArco).idLinea;
                        }
                    }
                }
                // Extends the path to this location with the fewest arcs, preferring the chosen
                // line, and honours strict mode from the parameters. The new location becomes the
                // last path entry.
                RouteResult import_esito = umpt.completePathIterating(percorso, idLoc, PathMetric.NUMERO_ARCHI_ATTRAVERSATI, idLinea, parametri.isModoRigoroso());

                // Any non-OK result abandons the whole schedule; only the unreachable and
                // not-found cases get a message naming both locations.
                if (import_esito != RouteResult.OK) {
                    // percorso verso la località non possibile
                    if (import_esito == RouteResult.LOCALITA_NON_RAGGIUNGIBILE || import_esito == RouteResult.PERCORSO_NON_TROVATO) {
                        int idUltimaLoc = percorso.getLast().idLocalita;
                        String nomeUltimaLoc = interfacciaOrario.getInfrastruttura().getDescrizioneLocalita(idUltimaLoc, idTipoCodiceLocalita);
                        String nomeLoc = interfacciaOrario.getInfrastruttura().getDescrizioneLocalita(idLoc, idTipoCodiceLocalita);
                        publishImportant(MessageFormat.format(testi.getString("ImportaCIF.localitaNonRaggiungibile"), nomeUltimaLoc, nomeLoc, numeroTreno, getScheduleTreno(c)));
                    }
                    // salta il treno, il percorso è troncato
                    return null;
                }

                // linea uscente della località corrente, usata per l'arco successivo
                idLineaUscente = getIDLineaUscente(l);

                dpp = percorso.getLast();
            }

            // Keyed by record index, so parseComposizione can turn a CR position into the pass
            // number where a composition changes.
            platforms.put(i, dpp);

            if (dpp.datiPercorsoArco == null) {
                dpp.datiPercorsoArco = new DatiPercorsoArco();
            }

            // A passing time sets arrival and departure to the same second and marks transit;
            // otherwise the activity codes decide the pass type, and working and public times are
            // copied, null when absent.
            if (l.schedPass != null) {
                dpp.tipoPassaggio = TipoPassaggio.TRANSITO;
                dpp.oraArrivo = getSecondiDaHHMMSS(l.schedPass);
                dpp.oraPartenza = getSecondiDaHHMMSS(l.schedPass);
            } else {
                dpp.tipoPassaggio = tipoPassaggioDaActivty(l.activity);
                dpp.oraArrivo = getSecondiDaHHMMSS(l.schedArr);
                dpp.oraPartenza = getSecondiDaHHMMSS(l.schedDep);
                dpp.arrivoPubblicato = getSecondiDaHHMMSS(l.pubArr);
                dpp.partenzaPubblicata = getSecondiDaHHMMSS(l.pubDep);
            }

            dpp.datiPercorsoArco.setVelocitaImpostazione(velocitaImpostazione);
            dpp.datiPercorsoArco.setServiceCode(serviceCode);

            // tempi di percorrenza supplementari
            if (!l.engAllowance.isEmpty()) {
                dpp.datiPercorsoArco.tempoPercorrenzaAddizionale = getSecondiFromAllowance(l.engAllowance);
            } else {
                dpp.datiPercorsoArco.tempoPercorrenzaAddizionale = 0;
            }

            if (!l.pathAllowance.isEmpty()) {
                dpp.datiPercorsoArco.tempoPercorrenzaSupplementare = getSecondiFromAllowance(l.pathAllowance);
            } else {
                dpp.datiPercorsoArco.tempoPercorrenzaSupplementare = 0;
            }

            if (!l.perfAllowance.isEmpty()) {
                dpp.datiPercorsoArco.tempoPercorrenzaUlteriore = getSecondiFromAllowance(l.perfAllowance);
            } else {
                dpp.datiPercorsoArco.tempoPercorrenzaUlteriore = 0;
            }

            // se il record contiene un binario, lo cerca tra i binari della località
            if (parametri.isImportaPiazzamenti() && l.platform != null && !l.platform.trim().isEmpty()) {
                DatiLocalita localita = mapLocalita.get(dpp.idLocalita);

                Integer binarioTrovato = null;

                for (DatiBinario binario : interfacciaOrario.getInfrastruttura().getBinari(dpp.idLocalita).values()) {
                    if (binario.mappaDescrizioniBinario.containsKey(parametri.getIdTipoCodicePlatform()) && binario.mappaDescrizioniBinario.get(parametri.getIdTipoCodicePlatform()).equals(l.platform.trim())) {
                        dpp.idBinarioPiazzamento = binario.idBinario;
                        binarioTrovato = binario.idBinario;
                        break;
                    }
                }

                // A missing platform is reported only at stations or locations that have
                // platforms, with a separate message for locations outside the area of interest.
                if (binarioTrovato == null) { // non ho trovato un binario con quel numero

                    if (localita.getTipo().isStazione() || !interfacciaOrario.getInfrastruttura().getBinari(dpp.idLocalita).isEmpty()) {
                        // se non ho trovato un binario adatto e sono in stazione
                        if (parametri.isLocalitaInteressante(idLoc)) {
                            publish(MessageFormat.format(testi.getString("ImportaCIF.platformNonTrovato"), l.platform, localita.mappaDescrizioni.get(idTipoCodiceLocalita), numeroTreno, getScheduleTreno(c)));
                        } else {
                            publish(MessageFormat.format(testi.getString("ImportaCIF.platformNonTrovatoFuoriArea"), l.platform, localita.mappaDescrizioni.get(idTipoCodiceLocalita), numeroTreno, getScheduleTreno(c)));
                        }
                    }
                } else {
                    // Only locations with defined platforms enter map, which drives the
                    // consistency check against PlatformLookup below.
                    if (interfacciaOrario.getInfrastruttura().hasBinariDefiniti(dpp.idLocalita)) {
                        map.put(dpp.passaggio, binarioTrovato);
                    }
                }
                dpp.idBinarioPiazzamento = binarioTrovato;
            }

            old = l;
        }

        // completa gli orari mancanti: sulle località di origine/destinazione può mancare l'ora di arrivo o di partenza
        for (DatiPercorsoLocalita dpl : percorso) {
            if (dpl.oraArrivo == null) {    // se manca l'ora di arrivo usa quella di partenza
                dpl.oraArrivo = dpl.oraPartenza;
            }
            if (dpl.oraPartenza == null) {   // idem
                dpl.oraPartenza = dpl.oraArrivo;
            }

            dpl.orarioInterpolato = dpl.oraArrivo == null;
        }

        // controllo se la prima e ultima localita hanno i binari giusti
        if (percorso.size() > 1) {

            if (percorso.getFirst().idBinarioPiazzamento == null) {
                PlatformLookup platformLookup = interfacciaOrario.getInfrastruttura().getPlatformLookup(percorso.getFirst().idLocalita);
                if (platformLookup == null) {
                    DatiLocalita localita = mapLocalita.get(percorso.getFirst().idLocalita);
                    publish(MessageFormat.format(testi.getString("ImportaCIF.platformNonDefinitoOrigine"), localita.mappaDescrizioni.get(idTipoCodiceLocalita), numeroTreno, getScheduleTreno(c)));
                } else {
                    LinkedList<Integer> list = platformLookup.trovaBinari(null, percorso.getFirst().datiPercorsoArco.idArco, percorso.getFirst().tipoPassaggio, false);
                    if (list == null || list.isEmpty()) {
                        DatiLocalita localita = mapLocalita.get(percorso.getFirst().idLocalita);
                        publish(MessageFormat.format(testi.getString("ImportaCIF.platformNonDefinitoOrigine"), localita.mappaDescrizioni.get(idTipoCodiceLocalita), numeroTreno, getScheduleTreno(c)));
                    }
                }
            }

            if (percorso.getLast().idBinarioPiazzamento == null) {
                PlatformLookup platformLookup = interfacciaOrario.getInfrastruttura().getPlatformLookup(percorso.getLast().idLocalita);
                if (platformLookup == null) {
                    DatiLocalita localita = mapLocalita.get(percorso.getLast().idLocalita);
                    publish(MessageFormat.format(testi.getString("ImportaCIF.platformNonDefinitoDestinazione"), localita.mappaDescrizioni.get(idTipoCodiceLocalita), numeroTreno, getScheduleTreno(c)));
                } else {
                    LinkedList<Integer> list = platformLookup.trovaBinari(percorso.get(percorso.size() - 2).datiPercorsoArco.idArco, null, percorso.getLast().tipoPassaggio, false);
                    if (list == null || list.isEmpty()) {
                        DatiLocalita localita = mapLocalita.get(percorso.getLast().idLocalita);
                        publish(MessageFormat.format(testi.getString("ImportaCIF.platformNonDefinitoDestinazione"), localita.mappaDescrizioni.get(idTipoCodiceLocalita), numeroTreno, getScheduleTreno(c)));
                    }
                }
            }

            // Set after the lookups above, which used the pass types taken from the records.
            percorso.getFirst().tipoPassaggio = TipoPassaggio.PARTENZA;
            percorso.getLast().tipoPassaggio = TipoPassaggio.ARRIVO;

            // verifica che il binario indicato nel record L sia coerente con quello del PlatformLookup
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                int passaggio = entry.getKey();
                int idBinarioPresoInCarico = entry.getValue();
                DatiPercorsoLocalita dpl = percorso.get(passaggio - 1);
                int idLocalita = dpl.idLocalita;
                DatiLocalita localita = mapLocalita.get(dpl.idLocalita);
                PlatformLookup lookup = interfacciaOrario.getInfrastruttura().getPlatformLookup(idLocalita);
                if (lookup == null) {
                    continue;
                }

                Integer idArcoPrec = null, idArcoSucc = null;

                if (passaggio > 1) {
                    idArcoPrec = percorso.get(passaggio - 2).datiPercorsoArco.idArco;
                }
                if (passaggio < percorso.size()) {
                    idArcoSucc = percorso.get(passaggio - 1).datiPercorsoArco.idArco;
                }

                LinkedList<Integer> list = lookup.trovaBinari(idArcoPrec, idArcoSucc, dpl.tipoPassaggio, false);
                if (list == null || list.isEmpty()) {
                    continue;
                }

                Integer idBinario = list.getFirst();
                if (!Objects.equals(idBinario, idBinarioPresoInCarico)) {
                    String nomeBinarioRecord, nomeBinarioCalcolato;
                    DatiBinario datiBinario = interfacciaOrario.getInfrastruttura().getBinari(dpl.idLocalita).get(idBinario);
                    DatiBinario datiBinarioRecord = interfacciaOrario.getInfrastruttura().getBinari(dpl.idLocalita).get(idBinarioPresoInCarico);
                    nomeBinarioRecord = datiBinarioRecord.mappaDescrizioniBinario.get(idTipoCodiceLocalita);
                    nomeBinarioCalcolato = datiBinario.mappaDescrizioniBinario.get(idTipoCodiceLocalita);
                    publish(MessageFormat.format(testi.getString("ImportaCIF.platformNonCoerente"), nomeBinarioRecord, nomeBinarioCalcolato, localita.mappaDescrizioni.get(idTipoCodiceLocalita), numeroTreno, getScheduleTreno(c)));
                }

            }

        }

        // Fills the times of entries that have none; this runs after the check above, while
        // orarioInterpolato already marks them.
        TravelTimeInterpolator.interpolateRoute(interfacciaOrario, percorso, true);
        return percorso;
    }

    /**
     * Resolves the line code of L record l into the id of a line leaving that record's location,
     * or null. l must not be null. Six matching rules are tried in order on all outgoing arcs with
     * a line, the first match wins; if none matches, the first character of the code is dropped
     * and the rules are repeated. Example: "XFL" is tried as "XFL", then "FL", then "L".
     */
    private Integer getIDLineaUscente(RecordL l) {

        Objects.requireNonNull(l);
        Integer tiplocid = mapTiplocIdLocalita.get(l.tiploc);

        if (tiplocid == null) {
            return null;
        }

        Integer idind = parametri.getIdTipoCodiceLinea();
        // ottiene tutti gli archi uscenti dalla località
        Set<DatiArco> archiuscenti = mapLocalitaArchiUscenti.get(tiplocid);

        if (archiuscenti != null && mapTiplocIdLocalita.containsKey(l.tiploc) && tiplocid.equals(mapTiplocIdLocalita.get(l.tiploc))) {

            String lineaUscente = l.line;
            if (lineaUscente == null || lineaUscente.isEmpty()) {
                return null;
            }

            // prova con il codice linea completo, poi togliendo via via il primo carattere
            while (!lineaUscente.isEmpty()) {

                // Rule 1: exact match with the line description under the configured line code
                // type. Rule 2 repeats it ignoring case.
                for (DatiArco arcoUscente : archiuscenti) {

                    if (arcoUscente.idLinea == null) {
                        continue;
                    }

                    DatiLinea linea = mapLinee.get(arcoUscente.idLinea);
                    if (linea.mappaDescrizioni.containsKey(idind) && linea.mappaDescrizioni.get(idind).equals(lineaUscente)) {
                        return arcoUscente.idLinea;
                    }
                }
                for (DatiArco a : archiuscenti) {
                    if (a.idLinea == null) {
                        continue;
                    }

                    DatiLinea linea = mapLinee.get(a.idLinea);
                    if (linea.mappaDescrizioni.containsKey(idind) && linea.mappaDescrizioni.get(idind).equalsIgnoreCase(lineaUscente)) {
                        return a.idLinea;
                    }
                }
                // Rule 3: the line description starts with the code, optionally followed by "L",
                // then a non-alphanumeric character. Example: code "F" matches "FL-Fast". The code
                // is placed into the regular expression as it is. Rule 4 compares lowercased
                // texts.
                for (DatiArco a : archiuscenti) {
                    if (a.idLinea == null) {
                        continue;
                    }
                    DatiLinea linea = mapLinee.get(a.idLinea);
                    String descrizioneLinea = linea.mappaDescrizioni.get(idind);
                    if (linea.mappaDescrizioni.containsKey(idind) && descrizioneLinea.matches("^" + lineaUscente + "L?[^a-zA-Z0-9].*$")) {
                        return a.idLinea;
                    }
                }
                for (DatiArco a : archiuscenti) {
                    if (a.idLinea == null) {
                        continue;
                    }

                    DatiLinea linea = mapLinee.get(a.idLinea);
                    String descrizioneLinea = linea.mappaDescrizioni.get(idind);
                    if (linea.mappaDescrizioni.containsKey(idind) && descrizioneLinea.toLowerCase().matches("^" + lineaUscente.toLowerCase() + "L?[^a-zA-Z0-9].*$")) {
                        return a.idLinea;
                    }
                }
                // confronto con le parti della descrizione dell'arco separate da '#'
                for (DatiArco a : archiuscenti) {
                    if (a.idLinea == null) {
                        continue;
                    }

                    if (a.mappaDescrizioni.containsKey(idind) && a.mappaDescrizioni.get(idind).contains("#")) {
                        String[] v = a.mappaDescrizioni.get(idind).split("#");

                        for (int k = 0; k < v.length - 1; k++) {
                            if (lineaUscente.equalsIgnoreCase(v[k])) {

                                return a.idLinea;
                            }
                        }
                    }
                }

                // Rule 6: the trimmed text between the first and second '+' of the arc
                // description, compared ignoring case. Example: "abc + DF" tests "DF".
                for (DatiArco a : archiuscenti) {
                    if (a.idLinea == null) {
                        continue;
                    }

                    if (a.mappaDescrizioni.containsKey(idind) && a.mappaDescrizioni.get(idind).contains("+") && lineaUscente.equalsIgnoreCase(a.mappaDescrizioni.get(idind).split("\\+")[1].trim())) {
                        return a.idLinea;
                    }
                }

                lineaUscente = lineaUscente.substring(1);
            }

        }
        return null;
    }

    /**
     * Two paths are similar when, after skipping entries without times, they visit the same
     * locations in the same order with the same transit flag and with arrival and departure within
     * two minutes, and neither has entries left over. Used to decide whether a schedule can join
     * an existing train.
     */
    private boolean percorsoSimile(LinkedList<DatiPercorsoLocalita> percorso1, LinkedList<DatiPercorsoLocalita> percorso2) {
        if (percorso1 == null || percorso2 == null) {
            throw new IllegalStateException();
        }

        Iterator<DatiPercorsoLocalita> ita1 = percorso1.iterator();
        Iterator<DatiPercorsoLocalita> ita2 = percorso2.iterator();
        while (ita1.hasNext() && ita2.hasNext()) {
            DatiPercorsoLocalita dpp1 = ita1.next();
            DatiPercorsoLocalita dpp2 = ita2.next();

            // Entries flagged orarioInterpolato carry no timetable data of their own, so only
            // entries with times are compared.
            while (dpp1.orarioInterpolato) {
                dpp1 = ita1.next();
            }
            while (dpp2.orarioInterpolato) {
                dpp2 = ita2.next();
            }

            if (dpp1.idLocalita != dpp2.idLocalita) {
                return false;
            }
            if (dpp1.tipoPassaggio.isTransito() != dpp2.tipoPassaggio.isTransito()) {
                return false;
            }
            if (!oreSimili(dpp1.oraArrivo, dpp2.oraArrivo)) {
                return false;
            }
            if (!oreSimili(dpp1.oraPartenza, dpp2.oraPartenza)) {
                return false;
            }

        }
        return !ita1.hasNext() && !ita2.hasNext();
    }

    /**
     * Equal, or less than 120 seconds apart: 600 and 719 are similar, 600 and 720 are not. Two
     * nulls are similar, one null is not.
     */
    boolean oreSimili(Integer ora1, Integer ora2) {
        if (ora1 == null && ora2 == null) {
            return true;
        }
        if (ora1 == null || ora2 == null) {
            return false;
        }
        if (ora1.equals(ora2)) {
            return true;
        }
        // orari che differiscono per meno di due minuti sono considerati simili
        if (Math.abs(ora1 - ora2) < 120) {
            return true;
        }

        return false;
    }

    /**
     * A schedule without a BX record is always of interest; otherwise its ATOC code decides.
     */
    private boolean isTocInteressante(DatiPercorsoCIF c) {
        return c.bx == null || parametri.isTocInteressante(c.bx.atocCode);
    }

    /**
     * Without a selected day, true when the run period overlaps the scenario days 0 to durata-1.
     * Example: durata 7, run from day -3 to day 2 overlaps; from day 7 onward does not. A
     * malformed date or a days-run field that is not 7 characters gives false.
     */
    private boolean inPeriodoScenario(DatiPercorsoCIF c) {

        boolean ok;
        try {
            if (c.bs.daysRun.trim().length() != 7) {
                return false;
            }

            Date inizioEsecuzione, fineEsecuzione;

            inizioEsecuzione = YYMMDD.parse(c.bs.dateRunsFrom);
            fineEsecuzione = YYMMDD.parse(c.bs.dateRunsTo);

            int diffInizio = DateUtils2.daysBetween(datiScenario.dataInizio, inizioEsecuzione);
            int diffFine = DateUtils2.daysBetween(datiScenario.dataInizio, fineEsecuzione);

            if (parametri.getGiornataSelezionata() == null) {
                ok = diffInizio < datiScenario.durata && diffFine >= 0;
            } else {
                // importando da giornata
                ok = circolaGiornataSelezionata(c.bs);
            }
        } catch (Exception exc) {
            ok = false;
        }
        return ok;
    }

    /**
     * Writes the days this schedule runs into the train's first periodicity entry, OR-ed with days
     * already set, so merged schedules add up. The train then has a single periodicity with code
     * 1. False on a bad days-run field, no overlap, a parse error or any other exception.
     */
    private boolean parsePeriodicita(TrenoRiferimento idTreno, DatiPercorsoCIF c) {
        try {
            if (c.bs.daysRun.trim().length() != 7) {
                return false;
            }

            LinkedList<DatiPeriodicitaTreno> periodicita = new LinkedList<>();
            LinkedList<DatiPeriodicitaTreno> periodicita2 = interfacciaOrario.getTreni().getPeriodicita(idTreno);

            // Starts from a copy of the existing days, so writing never clears days a merged
            // schedule already set.
            boolean[] esecuzioni = new boolean[datiScenario.durata];
            if (!periodicita2.isEmpty()) {
                DatiPeriodicitaTreno dpt = periodicita2.getFirst();
                System.arraycopy(dpt.occorrenze, 0, esecuzioni, 0, esecuzioni.length);
            }

            if (parametri.getGiornataSelezionata() == null) {
                // Character j of daysRun is '1' when the schedule runs on the weekday that
                // DateUtils2.weekdayAfter reports as j.
                boolean circolaGiornodiSettimana[] = new boolean[7];
                for (int j = 0; j < 7; j++) {
                    circolaGiornodiSettimana[j] = c.bs.daysRun.charAt(j) == '1';
                }

                // determina in quali date lo schedule è valido
                Date inizioEsecuzione, fineEsecuzione;

                inizioEsecuzione = YYMMDD.parse(c.bs.dateRunsFrom);
                fineEsecuzione = YYMMDD.parse(c.bs.dateRunsTo);

                int diffInizio = DateUtils2.daysBetween(datiScenario.dataInizio, inizioEsecuzione);
                int diffFine = DateUtils2.daysBetween(datiScenario.dataInizio, fineEsecuzione);

                // se il periodo dello scenario non è compreso fra inizio e fine di periodicità, salta il treno
                if (diffInizio >= datiScenario.durata || diffFine < 0) {
                    return false;
                }

                // calcola l'intersezione con il periodo di estrazione indicato nel record HD
                int inizio = Math.max(0, Math.max(diffInizio, DateUtils2.daysBetween(datiScenario.dataInizio, DDMMYY.parse(c.hd.userExtractStartDate))));
                int fine = Math.min(datiScenario.durata, Math.min(diffFine + 1, DateUtils2.daysBetween(datiScenario.dataInizio, DDMMYY.parse(c.hd.userExtractEndDate)) + 1));

                for (int i = inizio; i < fine; i++) {
                    int g = DateUtils2.weekdayAfter(datiScenario.dataInizio, i);
                    esecuzioni[i] |= circolaGiornodiSettimana[g];
                }
            } else {
                if (!circolaGiornataSelezionata(c.bs)) {
                    return false;
                }

                // With a selected day, every scenario day is set.
                Arrays.fill(esecuzioni, true);
            }

            periodicita.add(new DatiPeriodicitaTreno(idTreno, 1, esecuzioni));
            interfacciaOrario.getTreni().setPeriodicita(idTreno, periodicita);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Takes the days a schedule covers off every train with its UID, limited to the scenario and
     * HD extract window, so overlays and cancellations can replace them. A train without
     * periodicity, or a schedule outside the scenario, ends the whole method. With a selected day,
     * the trains are deleted and the UID leaves the cache.
     */
    private void eliminaPeriodicitaDaTreno(RecordHD hd, RecordBS bs) {
        String uid = bs.trainUID;
        if (!uidToIDTreno.containsKey(uid)) {
            return;
        }

        if (parametri.getGiornataSelezionata() == null) {
            for (TrenoRiferimento idTreno : uidToIDTreno.get(uid)) {
                try {
                    LinkedList<DatiPeriodicitaTreno> periodicita = interfacciaOrario.getTreni().getPeriodicita(idTreno);

                    if (periodicita.isEmpty()) {
                        return;
                    }

                    // determina in quali date lo schedule è valido
                    Date inizioEsecuzione, fineEsecuzione;

                    inizioEsecuzione = YYMMDD.parse(bs.dateRunsFrom);
                    fineEsecuzione = YYMMDD.parse(bs.dateRunsTo);

                    int diffInizio = DateUtils2.daysBetween(datiScenario.dataInizio, inizioEsecuzione);
                    int diffFine = DateUtils2.daysBetween(datiScenario.dataInizio, fineEsecuzione);

                    // se il periodo dello scenario non è compreso fra inizio e fine di periodicità, termina
                    if (diffInizio >= datiScenario.durata || diffFine < 0) {
                        return;
                    }

                    // calcola l'intersezione con il periodo di estrazione indicato nel record HD
                    int inizio = Math.max(0, Math.max(diffInizio, DateUtils2.daysBetween(datiScenario.dataInizio, DDMMYY.parse(hd.userExtractStartDate))));
                    int fine = Math.min(datiScenario.durata, Math.min(diffFine + 1, DateUtils2.daysBetween(datiScenario.dataInizio, DDMMYY.parse(hd.userExtractEndDate)) + 1));

                    boolean[] occorrenze = periodicita.getFirst().occorrenze;

                    // Only days already set and matching the schedule's weekdays are cleared;
                    // other days stay untouched.
                    for (int i = inizio; i < fine; i++) {
                        int g = DateUtils2.weekdayAfter(datiScenario.dataInizio, i);
                        if (bs.daysRun.charAt(g) == '1') {
                            if (occorrenze[i]) {
                                occorrenze[i] = false;
                            }
                        }
                    }

                    interfacciaOrario.getTreni().setPeriodicita(idTreno, periodicita);
                } catch (Exception e) {
                    publish(MessageFormat.format(testi.getString("ImportaCIF.errorePeriodicita"), bs.trainUID));
                }
            }
        } else {
                if (circolaGiornataSelezionata(bs)) {
                    interfacciaOrario.getTreni().eliminaTreni(uidToIDTreno.remove(uid));
                }
        }
    }

    /**
     * Indica se il treno rappresentato dalla RecordBS passato come parametro
     * circola nella giornata selezionata. La giornata selezionata viene
     * ottenuta tramite parametri.getGiornataSelezionata(). Prima va controllato
     * se la data della giornata ricade tra il periodo di validità della
     * circolazione (tramite attributi dateRunsFrom e dateRunsTo). Se la verifica
     * di ciò ha esito positivo, viene quindi controllato se circola in quel
     * giorno della settimana (attributo daysRun).
     *
     * @param bs L'oggetto RecordBS da verificare.
     * @return true se il treno descritto dalla RecordBS passata circola nella
     * giornata selezionata, false altrimenti.
     */
    private boolean circolaGiornataSelezionata(final RecordBS bs) {
        // The selected day is unboxed in the comparisons, so it must be non-null when this is
        // called.
        Integer gs = parametri.getGiornataSelezionata();

        try {
            Date inizioEsecuzione, fineEsecuzione;

            inizioEsecuzione = YYMMDD.parse(bs.dateRunsFrom);
            fineEsecuzione = YYMMDD.parse(bs.dateRunsTo);

            int diffInizio = DateUtils2.daysBetween(datiScenario.dataInizio, inizioEsecuzione);
            int diffFine = DateUtils2.daysBetween(datiScenario.dataInizio, fineEsecuzione);

            // se la giornata selezionata non ricade nel periodo di validità del treno, restituisci false
            if (diffInizio > gs || diffFine < gs) {
                return false;
            }

            int g = DateUtils2.weekdayAfter(datiScenario.dataInizio, gs);
            return bs.daysRun.charAt(g) == '1';

        } catch (ParseException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Salva le località la cui descrizione è stata modificata durante la
     * lettura del file e svuota l'insieme delle località modificate.
     */
    private void salvaModificheInfrastruttura() {
        if (localitaModificate.isEmpty()) {
            return;
        }

        for (DatiLocalita loc : localitaModificate) {
            ValidationResult validationResult = interfacciaOrario.getInfrastruttura().aggiornaLocalita(loc);
            if (validationResult != ValidationResult.OK) {
                // A failed location is reported as important; the set is still emptied, so it is
                // not retried.
                publishImportant("Cannot save station: " + loc.getDescrizione(parametri.getTipoCodiceLocalita()));
            }
        }

        localitaModificate.clear();
    }

    /**
     * Returns every path entry at the location, in path order, since a train can pass the same
     * location more than once.
     */
    private List<DatiPercorsoLocalita> findPassaggi(TrenoRiferimento idTreno, int idLoc) {
        List<DatiPercorsoLocalita> passaggi = new ArrayList<>();

        for (DatiPercorsoLocalita dpp : interfacciaOrario.getTreni().getPercorso(idTreno)) {
            if (dpp.idLocalita == idLoc) {
                passaggi.add(dpp);
            }
        }

        return passaggi;
    }

    /**
     * The key is the first 8 characters, so numbers with a suffix from getNumeroTrenoUnivoco, such
     * as "2B10_87K_2", fall under the same key "2B10_87K". Callers must pass numbers of at least 8
     * characters.
     */
    private void addNumeroTrenoToCache(String numero, TrenoRiferimento idTreno) {
        String headcodeAndOrigin = numero.substring(0, 8);
        if (!headcodeAndOriginToIDTreno.containsKey(headcodeAndOrigin)) {
            headcodeAndOriginToIDTreno.put(headcodeAndOrigin, new HashSet<>());
        }

        headcodeAndOriginToIDTreno.get(headcodeAndOrigin).add(idTreno);
    }

    /**
     * The UID is taken as the first 6 characters of the schedule key; a key stored again points to
     * the new train, while the UID set only grows.
     */
    private void addScheduleToCache(String schedule, TrenoRiferimento idTreno) {
        scheduleToIDTreno.put(schedule, idTreno);
        String uid = schedule.substring(0, 6);
        if (!uidToIDTreno.containsKey(uid)) {
            uidToIDTreno.put(uid, new HashSet<>());
        }
        uidToIDTreno.get(uid).add(idTreno);

    }

    /**
     * A TIPLOC without a TI record is shown as it is.
     */
    private String getDescrizioneLocalita(String tiploc) {
        if (mapTiplocRecordTI.containsKey(tiploc)) {
            return getDescrizioneLocalita(mapTiplocRecordTI.get(tiploc));
        } else {
            return tiploc;
        }
    }

    /**
     * The configured description type picks the TI field used to match locations; an unlisted type
     * falls back to the TIPLOC. Every result is trimmed.
     */
    private String getDescrizioneLocalita(RecordTI record) {
        switch (parametri.getTipoDescrizioneLoc()) {
            case "TIPLOC code":
                return record.tiploc.trim();
            case "National Location code":
                return record.nalco.trim();
            case "TPS Description":
                return record.tpsDescription.trim();
            case "TOPS Location code":
                return record.stanox.trim();
            case "CAPRI Description":
                return record.description.trim();
        }
        return record.tiploc.trim();
    }

    /**
     * Map.put returns the previous value, so the location is marked as modified only when the code
     * is new or different.
     */
    private void updateTypeName(int idLoc, int idTipo, String typeName, String value, String localitaDesc) {
        DatiLocalita dl = mapLocalita.get(idLoc);
        String curr = dl.mappaDescrizioni.put(idTipo, value);

        if (curr == null || !curr.equals(value)) {
            localitaModificate.add(dl);
        }
    }

    /**
     * Key used in every cache and message: UID, STP indicator and run-from date joined by "_".
     */
    private String getScheduleTreno(DatiPercorsoCIF c) {
        return c.bs.trainUID + "_" + c.bs.stpIndicator + "_" + c.bs.dateRunsFrom;
    }

    /**
     * Number built as identity (or "XXXX" when blank), "_", first two characters of the origin
     * STANOX, then the call code. Example: "2B10", STANOX starting "87" and departure 07:45 give
     * "2B10_87B". When the origin TI record is missing, the location's STANOX code is used, and
     * when the location is unknown, the first two TIPLOC characters.
     */
    private String getNumeroTreno(DatiPercorsoCIF c) {
        String uid = c.bs.trainIdentity;
        if (uid.isEmpty()) {
            uid = "XXXX";
        }
        if (!c.ll.isEmpty()) {
            String tiploc = c.ll.get(0).tiploc;
            RecordTI ti = mapTiplocRecordTI.get(tiploc);
            if (ti == null) {
                Integer idLoc = mapTiplocIdLocalita.get(tiploc);
                if (idLoc == null) {
                    publishImportant(String.format("Origin location unknown for train %s_%s_%s: %s", c.bs.trainUID, c.bs.stpIndicator, c.bs.dateRunsFrom, tiploc));
                    return uid + "_" + tiploc.substring(0, 2) + getCallCode(c);
                }
                String stanox = interfacciaOrario.getInfrastruttura().getDescrizioneLocalita(idLoc, parametri.getIdTipoCodiceStanox());
                return uid + "_" + stanox.substring(0, 2) + getCallCode(c);
            }

            return uid + "_" + ti.stanox.substring(0, 2) + getCallCode(c);
        } else {
            return uid;
        }
    }

    /**
     * Adds "_2", "_3" and so on until no train has the number. Example: "2B10_87B" and
     * "2B10_87B_2" taken gives "2B10_87B_3".
     */
    private String getNumeroTrenoUnivoco(DatiPercorsoCIF c) {
        String proposta = getNumeroTreno(c);
        if (proposta.isEmpty()) {
            return null;
        }

        String toCheck = proposta;
        int nTest = 2;
        while (interfacciaOrario.getTreni().getTreno(toCheck) != null) {
            toCheck = proposta + "_" + nTest++;
        }

        return toCheck;
    }

    /**
     * Same selected-day test as circolaGiornataSelezionata, applied to the run dates and days of
     * an AA record.
     */
    private boolean validoGiornataSelezionata(RecordAA a) {

        try {
            Date inizioEsecuzione = YYMMDD.parse(a.dateRunsFrom);
            Date fineEsecuzione = YYMMDD.parse(a.dateRunsTo);

            int diffInizio = DateUtils2.daysBetween(datiScenario.dataInizio, inizioEsecuzione);
            int diffFine = DateUtils2.daysBetween(datiScenario.dataInizio, fineEsecuzione);

            // se la giornata selezionata non ricade nel periodo di validità del treno, restituisci false
            if (diffInizio > parametri.getGiornataSelezionata() || diffFine < parametri.getGiornataSelezionata()) {
                return false;
            }

            int g = DateUtils2.weekdayAfter(datiScenario.dataInizio, parametri.getGiornataSelezionata());

            return a.daysRun.charAt(g) == '1';
        } catch (ParseException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Maps the origin's scheduled departure to one character. Hours 00-06 give their own digit,
     * each half hour from 07:00 to 18:59 gives A to X, 19 and 20 give Y and Z, and 21-23 give 7-9.
     * Example: 07:45 becomes "0745", in 0730-0759, giving "B". schedDep is read as "HH:MM...", the
     * colon skipped.
     */
    private String getCallCode(DatiPercorsoCIF c) {
        if (c.ll.isEmpty()) {
            return "";
        }

        String part = c.ll.get(0).schedDep;
        String hhmm = part.substring(0, 2) + part.substring(3, 5);

        if (isBetween(hhmm, "0000", "0059")) {
            return "0";
        }
        if (isBetween(hhmm, "0100", "0159")) {
            return "1";
        }
        if (isBetween(hhmm, "0200", "0259")) {
            return "2";
        }
        if (isBetween(hhmm, "0300", "0359")) {
            return "3";
        }
        if (isBetween(hhmm, "0400", "0459")) {
            return "4";
        }
        if (isBetween(hhmm, "0500", "0559")) {
            return "5";
        }
        if (isBetween(hhmm, "0600", "0659")) {
            return "6";
        }
        if (isBetween(hhmm, "0700", "0729")) {
            return "A";
        }
        if (isBetween(hhmm, "0730", "0759")) {
            return "B";
        }
        if (isBetween(hhmm, "0800", "0829")) {
            return "C";
        }
        if (isBetween(hhmm, "0830", "0859")) {
            return "D";
        }
        if (isBetween(hhmm, "0900", "0929")) {
            return "E";
        }
        if (isBetween(hhmm, "0930", "0959")) {
            return "F";
        }
        if (isBetween(hhmm, "1000", "1029")) {
            return "G";
        }
        if (isBetween(hhmm, "1030", "1059")) {
            return "H";
        }
        if (isBetween(hhmm, "1100", "1129")) {
            return "I";
        }
        if (isBetween(hhmm, "1130", "1159")) {
            return "J";
        }
        if (isBetween(hhmm, "1200", "1229")) {
            return "K";
        }
        if (isBetween(hhmm, "1230", "1259")) {
            return "L";
        }
        if (isBetween(hhmm, "1300", "1329")) {
            return "M";
        }
        if (isBetween(hhmm, "1330", "1359")) {
            return "N";
        }
        if (isBetween(hhmm, "1400", "1429")) {
            return "O";
        }
        if (isBetween(hhmm, "1430", "1459")) {
            return "P";
        }
        if (isBetween(hhmm, "1500", "1529")) {
            return "Q";
        }
        if (isBetween(hhmm, "1530", "1559")) {
            return "R";
        }
        if (isBetween(hhmm, "1600", "1629")) {
            return "S";
        }
        if (isBetween(hhmm, "1630", "1659")) {
            return "T";
        }
        if (isBetween(hhmm, "1700", "1729")) {
            return "U";
        }
        if (isBetween(hhmm, "1730", "1759")) {
            return "V";
        }
        if (isBetween(hhmm, "1800", "1829")) {
            return "W";
        }
        if (isBetween(hhmm, "1830", "1859")) {
            return "X";
        }
        if (isBetween(hhmm, "1900", "1959")) {
            return "Y";
        }
        if (isBetween(hhmm, "2000", "2059")) {
            return "Z";
        }
        if (isBetween(hhmm, "2100", "2159")) {
            return "7";
        }
        if (isBetween(hhmm, "2200", "2259")) {
            return "8";
        }
        if (isBetween(hhmm, "2300", "2359")) {
            return "9";
        }

        // Reached only when the four characters are outside the bands above; the number then has 7
        // characters.
        return "";
    }

    /**
     * Inclusive string comparison; correct for times because all values are four zero-padded
     * digits.
     */
    private boolean isBetween(final String value, final String from, final String to) {
        return value.compareTo(from) >= 0 && value.compareTo(to) <= 0;
    }

    /**
     * Sets the BS composition from pass 1, then each CR whose record reached the path and names a
     * different composition changes it from that record's pass number. A true result from
     * checkComposizione aborts with false.
     */
    private boolean parseComposizione(DatiPercorsoCIF c, TrenoRiferimento idTreno, Map<Integer, DatiPercorsoLocalita> platforms) throws ErroreFamigliaNonValida {

        String dc = getDescrizioneComposizione(c.bs);
        if (checkComposizione(dc)) {
            return false;
        }

        interfacciaOrario.getTreni().setComposizione(idTreno, mapNomiComposizioni.get(dc), 1);

        int i = 0;
        for (RecordCR e : c.lcr) {
            if (e != null && platforms.containsKey(i)) {
                String dc2 = getDescrizioneComposizione(e);

                if (!dc2.equals(dc)) {
                    if (checkComposizione(dc2)) {
                        return false;
                    }

                    int passaggio = platforms.get(i).passaggio;
                    interfacciaOrario.getTreni().setComposizione(idTreno, mapNomiComposizioni.get(dc2), passaggio);

                    dc = dc2;
                }
            }
            i++;
        }

        return true;
    }

    /**
     * Makes sure the description maps to a composition: an empty one maps to the default trainset,
     * and an unknown one is created in the registry and cached.
     */
    private boolean checkComposizione(String dc) {
        if (!mapNomiComposizioni.containsKey(dc)) {
            if (dc.isEmpty()) {
                mapNomiComposizioni.put("", interfacciaOrario.getDatiGenerali().getComposizioni().getDefaultTrainset());
                return false;
            }

            System.out.println("Info: sto aggiungendo una nuova composizione: " + dc);

            IDatiComposizione composizioneDaAggiungere = interfacciaOrario.getAnagrafiche().getComposizioni().crea(dc);
            mapNomiComposizioni.put(dc, composizioneDaAggiungere);
        }

        return false;
    }

    /**
     * Scans six two-character activity slots from the left, so activity must be at least 12
     * characters; the first recognised code sets the pass type, and no recognised code gives
     * FERMATA_SERVIZIO.
     */
    private static TipoPassaggio tipoPassaggioDaActivty(String activity) {

        for (int i = 0; i < 12; i += 2) {
            switch (activity.substring(i, i + 2)) {
                case "TF":
                    return TipoPassaggio.ARRIVO;
                case "TB":
                    return TipoPassaggio.PARTENZA;
                case "T ":
                    return TipoPassaggio.FERMATA;
                case "R ":
                    return TipoPassaggio.FERMATA;
                case "D ":
                    return TipoPassaggio.FERMATA_DISCESA;
                case "U ":
                    return TipoPassaggio.FERMATA_SALITA;
            }
        }

        return TipoPassaggio.FERMATA_SERVIZIO;
    }

    /**
     * An "H" adds 30 seconds and the remaining digits count as minutes: "1H" gives 90, "H" gives
     * 30, "3" gives 180.
     */
    private static int getSecondiFromAllowance(String a) {
        int t = 0;

        if (a.contains("H")) {
            t += 30;
            a = a.replace("H", "");
        }
        if (!a.isEmpty()) {
            t += Integer.parseInt(a) * 60;
        }

        return t;
    }

    /**
     * Splits "HH:MM:SS" into seconds, for example "12:34:30" gives 45270; hours above 23 are kept,
     * so times after midnight stay larger. Malformed text is printed and gives null, so that entry
     * gets no time.
     */
    private static Integer getSecondiDaHHMMSS(String s) {

        if (s == null) {
            return null;
        }

        String[] split = s.split(":", -1);

        try {
            return Integer.parseInt(split[0]) * 3600 + Integer.parseInt(split[1]) * 60 + Integer.parseInt(split[2]);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("stringa di partenza: " + s);
        }

        return null;
    }

    /**
     * The composition key joins power type and timing load without a separator; BS and CR build it
     * the same way, so both find the same composition.
     */
    private String getDescrizioneComposizione(RecordCR cr) {
        return cr.powerType + cr.timingLoad;
    }

    private String getDescrizioneComposizione(RecordBS bs) {
        return bs.powerType + bs.timingLoad;
    }

    /**
     * The leggiRecord methods wrap the CIFRecords constructors, each parsing one 80-character
     * line.
     */
    private RecordTI leggiRecordTI(String s) {
        return new RecordTI(s);
    }

    private RecordLO leggiRecordLO(String s) {
        return new RecordLO(s);
    }

    private RecordLI leggiRecordLI(String s) {
        return new RecordLI(s);
    }

    private RecordLT leggiRecordLT(String s) {
        return new RecordLT(s);
    }

    private RecordBS leggiRecordBS(String s) {
        return new RecordBS(s);
    }

    private RecordBX leggiRecordBX(String s) {
        return new RecordBX(s);
    }

    private RecordCR leggiRecordCR(String s) {
        return new RecordCR(s);
    }

    private RecordHD leggiRecordHD(String s) {
        return new RecordHD(s);
    }

    private RecordAA leggiRecordAA(String s) {
        return new RecordAA(s);
    }

    /**
     * Outcome of importaTreno; parse turns each value into one of the I, M, S and E counters.
     */
    public enum EsitoImportaTreno {
            CREATO,
            UNITO,
            SALTATO,
            ERRORE
        }
}
