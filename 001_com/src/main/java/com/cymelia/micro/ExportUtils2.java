/*
 * Exports a railway timetable and its reference data as XML files into one destination directory
 * for a microscopic simulation. The outputs are an index of categories, operators and collections,
 * a connections file, one .train or .traintemplate file per train, stop-pattern .train files per
 * train or per family, and a distributions file. Configuration is set first through the setters:
 * user-defined times, simulation-area stations, step-up values, delay source, default turnback
 * time, platform requirement and seeding. The writers then read these fields while building each
 * path entry from a passage plus its inbound and outbound edges, which decide turnbacks, track
 * choice, area border crossings and trainset changes. Problems are reported as
 * TrenissimoExportMessage values through the logger, and a RuntimeException while writing a train
 * file deletes that partial file. Static helpers remove previously exported files by extension or
 * name.
 */
package com.cymelia.micro;

import com.google.common.base.Preconditions;
import com.cymelia.format.TimeFormatter;
import com.cymelia.periodicita.Service;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.Describable;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.XmlElementWriter;
import com.cymelia.main.TrenoMain;
import com.cymelia.micro.distribuzioni.DatiPercorsoLocalitaStochMicro;
import com.cymelia.micro.distribuzioni.DatiTrainBundle;
import com.cymelia.micro.distribuzioni.Distribution;
import com.cymelia.micro.distribuzioni.StationTrainsetPair;
import com.cymelia.micro.distribuzioni.StepUpValue;
import com.cymelia.micro.distribuzioni.TrenissimoExportMessage;
import com.cymelia.micro.distribuzioni.TrenissimoTimeFixRow;
import com.cymelia.micro.distribuzioni.UniformDistribution;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiArcoLocalita.LatoStazione;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiItinerarioDrittaBivio;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.IDatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiScenario;
import com.cymelia.strutture.DatiTipoDiArco.TipoDiArco;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiArco.UsoArco;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiRotabile;
import com.cymelia.strutture.IDatiRotabiliTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.CharBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.function.Consumer;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * An instance carries the configuration for one destination directory in mutable fields. The
 * setters and the writers share these fields, so the settings in place when a write method runs
 * are the ones applied to that file.
 */
public class ExportUtils2 {

    /**
     * Suffixes are appended to the train or family id to form file names, and they also appear in
     * the trainNumber label. For example, train id 42 with SINGLE_TRAIN_SUFFIX gives 42S.train and
     * the label "<number> (S)". The Max variants change only this suffix; the writers they call
     * and the arguments passed are otherwise the same.
     */
    public static final String SINGLE_TRAIN_SUFFIX = "S";
    public static final String SINGLE_TRAIN_SUFFIX_MAX = "Smax";
    /**
     * Family suffixes: D goes with the forward (normale) passage order and U with the reversed
     * order, as chosen by the public scriviFilePatternFermata overloads that take a family id.
     */
    public static final String TRAIN_GROUP_SUFFIX_UP = "U";
    public static final String TRAIN_GROUP_SUFFIX_DOWN = "D";
    public static final String TRAIN_GROUP_SUFFIX_UP_MAX = "Umax";
    public static final String TRAIN_GROUP_SUFFIX_DOWN_MAX = "Dmax";

    /**
     * Every output file is created directly inside this directory. The constructor creates it with
     * mkdir, which makes only the last level of the path.
     */
    private final File destinationDir;
    /**
     * Fonte dati.
     */
    private final InterfacciaOrario interfacciaOrario;
    /**
     * Tipo di nome della stazione da usare nella simulazione
     */
    private final IDatiTipoCodice tipoCodice;
    /**
     * Receives every warning, notice and error produced during export. The writers keep going
     * after reporting, so the consumer decides what a message means for the export.
     */
    private final Consumer<TrenissimoExportMessage> logger;
    /**
     * Mappa dei dati rilevanti inerenti i tempi definiti dall'utente (Fix di orario)
     *
     */
    private final Map<DatiPercorsoLocalita, Set<TrenissimoTimeFixRow>> timeFixesMap;
    /**
     * Insieme degli id delle stazioni che sono in area simulazione
     */
    private Set<Integer> idStazioniInAreaSimulazione;
    /**
     * Mappa dei tempi minimi di inversione aumentati per specifici convogli (step up values)
     */
    private Map<StationTrainsetPair, StepUpValue> stepUpValues;
    /**
     * When true, the original times are the working times (oraArrivo, oraPartenza). When false,
     * getOrarioArrivoOriginale and getOrarioPartenzaOriginale use the published times, moved onto
     * the same day as the working time.
     */
    private boolean isDelaysFromWTT = true;

    /**
     * Passed as the default to hasConnectionLink in scriviFileConnections. It stays 360 until
     * setDefaultTurnbackTime changes it, and it affects only the connections file in this class.
     */
    private int defaultTurnbackTime = 360;
    /**
     * When true, calculateStationPathEntryData drops alternate tracks without a platform for
     * passenger stops.
     */
    private boolean requirePlatforms = false;

    /**
     * Selects the WithSeed class names for stochastic performances and entries, and allows their
     * seed attributes to be written.
     */
    private boolean seeding = false;

    /**
     * Creates the destination directory at construction, so building the exporter touches the file
     * system even if nothing is written later. The boolean result of mkdir is not read, and an
     * existing directory is left as it is.
     */
    public ExportUtils2(File destinationDir, InterfacciaOrario orario, IDatiTipoCodice tipoCodice, Consumer<TrenissimoExportMessage> logger) {
        this.destinationDir = destinationDir;
        destinationDir.mkdir();
        this.interfacciaOrario = orario;
        this.tipoCodice = tipoCodice;
        this.logger = logger;
        timeFixesMap = new HashMap<>();
    }

    /**
     * Adds rows grouped by their passage. Repeated calls add to the rows already stored rather
     * than replacing them, and a null list changes nothing. Within one passage, rows that are
     * equal under their own equals collapse into one set element.
     */
    public void setTimeFixes(List<TrenissimoTimeFixRow> timeFixes) {
        if (timeFixes != null) {
            for (TrenissimoTimeFixRow row : timeFixes) {
                // The first row for a key creates that key's set; later rows with an equal key are
                // added to the same set.
                if (!timeFixesMap.containsKey((row.getDatiPercorsoLocalita()))) {
                    timeFixesMap.put(row.getDatiPercorsoLocalita(), new HashSet<>());
                }
                timeFixesMap.get(row.getDatiPercorsoLocalita()).add(row);
            }
        }
    }

    /**
     * Imposta gli id delle stazioni che sono in area simulazione.
     */
    public void setIdStazioniInAreaSimulazione(Set<Integer> idStazioniInAreaSimulazione) {
        // The set is stored by reference, so later changes to it by the caller are seen here.
        // null, which is also the initial value, makes inSimulationArea treat every station as
        // inside the area.
        this.idStazioniInAreaSimulazione = idStazioniInAreaSimulazione;
    }

    /**
     * Imposta la mappa di stepUpValues, ovvero i valori di step-up (tempi minimi di inversione aumentati per
     * specifici convogli).
     */
    public void setStepUpValues(Map<StationTrainsetPair, StepUpValue> stepUpValues) {
        // Stored by reference. With null, getStepUpTime returns null for every passage, and
        // scriviFileConnections passes the field unchanged to hasConnectionLink.
        this.stepUpValues = stepUpValues;
    }

    /**
     * Imposta il flag isDelaysFromWTT.
     * TRUE => orari originali uguali ad orario base
     * FALSE => orari originali ricavati dagli orari pubblicati
     *
     * @param val TRUE se gli orari originali sono quelli dell'orario base
     */
    public void setDelaysFromWTT(boolean val) {
        isDelaysFromWTT = val;
    }

    /**
     * Only scriviFileConnections reads this value, as the default argument of both connection-time
     * lookups.
     */
    public void setDefaultTurnbackTime(int time) {
        this.defaultTurnbackTime = time;
    }

    /**
     * Read only by calculateStationPathEntryData, when it filters alternate tracks for passenger
     * stops.
     */
    public void setRequirePlatforms(boolean val) {
        this.requirePlatforms = val;
    }

    /**
     * Abilita la scrittura dei seed.
     */
    public void setSeeding(boolean val) {
        this.seeding = val;
    }

    /**
     * Scrive il file timetable.index tramite la classe XmlElementWriter.
     * Il file include le categorie, i gestori e le collezioni.
     *
     * @param scenario  DatiScenario (scenario corrente)
     * @param timetable DatiExportTimetable (tabella di configurazione dell'orario)
     * @throws IOException errore I/O
     */
    public void scriviFileIndex(DatiScenario scenario, DatiExportTimetable timetable) throws IOException {
        // The index always goes to the fixed name timetable.index and is overwritten on each call.
        // The try-with-resources blocks close the XML writer before the underlying stream.
        try (FileOutputStream stream = new FileOutputStream(new File(destinationDir, "timetable.index"))) {
            try (XmlElementWriter w = new XmlElementWriter(stream)) {

                // Every file this class writes starts with this same header from the application's
                // naming configuration.
                w.writeHeader(TrenoMain.trenoNaming.getHeader());

                w.element("index", index -> {

                    // Scenario start and end are reduced to their date part and written with
                    // LocalDate.toString, which gives year-month-day text.
                    index.element("timetablePeriod", period -> {
                        period.attribute("name", scenario.descrizione);
                        period.attribute("description", scenario.commento);
                        period.attribute("startDate", scenario.dataInizio.toLocalDate().toString());
                        period.attribute("endDate", scenario.dataFine.toLocalDate().toString());
                    });

                    // exportSettings is optional. Without a DatiExportTimetable, only the period,
                    // categories, operators and collections are written.
                    if (timetable != null) {
                        index.element("exportSettings", settings -> {
                            settings.attribute("startDate", new SimpleDateFormat("yyyy-MM-dd").format(timetable.getSelectedDate()));
                            // startHour 7 becomes "07:00:00" and a duration of 6 becomes "PT06H",
                            // an ISO-8601 style duration in whole hours. Values of 100 or more
                            // print with three digits, because %02d only pads and never cuts.
                            settings.attribute("startTime", String.format("%02d:00:00", timetable.getStartHour()));
                            settings.attribute("duration", String.format("PT%02dH", timetable.getDuration()));
                            AreaSimulazione simArea = timetable.getSimArea();
                            // The simulation area element is written only when the timetable has
                            // an area selected.
                            if (simArea != null) {
                                settings.element("simulationArea", area -> {
                                    area.attribute("uuid", simArea.uuid);
                                    area.attribute("name", simArea.descrizione);
                                });
                            }
                        });
                    }

                    w.element("categories", c -> {
                        // Collections.sort reorders the list returned by the DAO in place,
                        // ordering categories by their default description.
                        List<IDatiCategoriaTreno> list = interfacciaOrario.getAnagrafica().getCategorieDao().getCategorie();
                        Collections.sort(list, Comparator.comparing(Describable::getDescrizioneDefault));
                        for (IDatiCategoriaTreno categoria : list) {
                            scriviElementoCategoria(categoria, c);
                        }
                    });

                    w.element("operators", o -> {
                        // Operators are sorted the same way, in place in the DAO's returned list,
                        // by default description.
                        List<DescrizioneColorata> list = interfacciaOrario.getAnagrafica().getGestoriDao().getAll();
                        Collections.sort(list, Comparator.comparing(Describable::getDescrizioneDefault));
                        for (DescrizioneColorata operatore : list) {
                            scriviElementoGestore(operatore, o);
                        }
                    });

                    w.element("collections", c -> {
                        // The collections map's values are first copied into an ArrayList, because
                        // a values() view cannot be sorted; the copy is then ordered by
                        // description.
                        List<DatiCollezione> list = new ArrayList<>(interfacciaOrario.getCollezioniDao().getCollezioni().values());
                        Collections.sort(list, Comparator.comparing(DatiCollezione::getDescrizione));
                        for (DatiCollezione collection : list) {
                            scriviElementoCollezione(collection, c);
                        }
                    });
                });

            }
        }
    }

    /**
     * Scrive il file timetable.connections tramite la classe XmlElementWriter.
     * Il file include le coincidenze fra treni, ovvero un elemento connection per ogni corrispondenza.
     *
     * @param treni Collection<TrenoRiferimento> (collezione di treni dalla quale verranno calcolate le connessioni)
     * @throws IOException errore I/O
     */
    public void scriviFileConnections(Collection<TrenoRiferimento> treni) throws IOException {
        // Gathers the connections of all given trains into a set, so a connection shared by two
        // exported trains is written once. This merging depends on the equality of
        // DatiTrenoCorrispondente.
        try (FileOutputStream stream = new FileOutputStream(new File(destinationDir, "timetable.connections"))) {
            try (XmlElementWriter writer = new XmlElementWriter(stream)) {
                writer.writeHeader(TrenoMain.trenoNaming.getHeader());
                writer.element("connections", c -> {
                    Set<DatiTrenoCorrispondente> corrs = new HashSet<>();
                    for (TrenoRiferimento treno : treni) {
                        for (DatiTrenoCorrispondente corr : interfacciaOrario.getCorrispondenzeDao().getCorrispondenzeDi(treno)) {
                            corrs.add(corr);
                        }
                    }

                    for (DatiTrenoCorrispondente corr : corrs) {
                        // Only connections in which at least two of the exported trains take part
                        // are written. A connection between one exported train and trains outside
                        // the export is skipped entirely.
                        if (contaTreni(corr, treni) >= 2) { // almeno due treni
                            c.element("connection", connection -> {
                                int idLocalita = corr.idLocalita;
                                // 1° parametro: minimum connection time, statico e con step-up.
                                Integer defConnTime = interfacciaOrario.getTempiDao().hasConnectionLink(corr, defaultTurnbackTime, Collections.emptyMap());
                                // The minimum time is looked up twice: with an empty step-up map
                                // for the static value, and with stepUpValues for the value after
                                // step-up. A difference marks the connection as needing a step-up
                                // driver. For example, static 300 and step-up 420 give
                                // minConnectionTime 420 and requiresStepUpDriver true.
                                Integer connTime = interfacciaOrario.getTempiDao().hasConnectionLink(corr, defaultTurnbackTime, stepUpValues);
                                if (connTime != null) {
                                    connection.attribute("minConnectionTime", connTime);
                                    if (!Objects.equals(defConnTime, connTime)) { // tempo minimo dinamico diverso da statico
                                        connection.attribute("requiresStepUpDriver", "true");
                                    }
                                } else {
                                    // With no defined connection time, the warning lists each
                                    // involved train number as numbered at its passage, together
                                    // with the station name. The fixed fallback value 15 is then
                                    // written as minConnectionTime.
                                    TrenoRiferimento trenoClient = null;
                                    StringJoiner sj = new StringJoiner(", ");
                                    for (TrenoPassaggioCorrispondenza t : corr.getTreniPassaggiCorrispondenze()) {
                                        if (trenoClient == null) {
                                            trenoClient = t.getIDTreno();
                                        }
                                        sj.add(interfacciaOrario.getTreniDao().getNumeroTrenoAPassaggio(t.getIDTreno(), t.getPassaggio()));
                                    }
                                    logger.accept(TrenissimoExportMessage.warningMinConnectionTimeUndefined(sj.toString(), interfacciaOrario.getLocalitaDao().getNomeLocalita(idLocalita, tipoCodice.getID())));
                                    // Valore di default
                                    connection.attribute("minConnectionTime", 15);
                                }
                                // 2° parametro: <controlPoint>, ovvero la stazione in cui si svolge la coincidenza.
                                // 1° attributo: class = stazione
                                // 2° attributo: uuid = DatiLocalita.UUID
                                // 3° attributo: station = nome della localita'
                                connection.element("controlPoint", controlPoint -> {
                                    controlPoint.attribute("class", "station");
                                    // corr.idLocalita must be present in the locality map, since
                                    // its uuid is read from the map entry without a check.
                                    controlPoint.attribute("uuid", interfacciaOrario.getLocalitaDao().getLocalita().get(idLocalita).uuid);
                                    controlPoint.attribute("station", interfacciaOrario.getLocalitaDao().getNomeLocalita(idLocalita, tipoCodice.getID()));
                                });
                                // Ad ogni treno esportato coinvolto nella corrispondenza viene associato un elemento <train>,
                                // con il numero del treno e l'indice del passaggio.
                                for (TrenoPassaggio treno : corr.getTreniPassaggi()) {
                                    // Only trains that are part of this export get a train
                                    // element. entryIndex is the zero-based position, so passage 3
                                    // is written as 2.
                                    if (treni.contains(treno.getIDTreno())) {
                                        connection.element("train", train -> {
                                            train.attribute("trainNumber", interfacciaOrario.getTreniDao().getNumeroTreno(treno.getIDTreno()));
                                            train.attribute("entryIndex", treno.getPassaggio() - 1);
                                        });
                                    }
                                }
                                // Step-up notices are raised only for the departing trains, and
                                // only when step-up changed the minimum time.
                                if (connTime != null && !Objects.equals(defConnTime, connTime)) {
                                    // Genera messaggi.
                                    for (TrenoPassaggioCorrispondenza passIngresso : corr.idTreniInPartenza) {
                                        String numeroTreno = interfacciaOrario.getTreniDao().getNumeroTreno(passIngresso.getIDTreno());
                                        logger.accept(TrenissimoExportMessage.noticeStepUpDriver(passIngresso.getIDTreno(), numeroTreno, interfacciaOrario.getLocalitaDao().getNomeLocalita(idLocalita, tipoCodice.getID()), passIngresso.getPassaggio()));
                                    }
                                }
                                // Every arriving and departing pair is checked against the times
                                // actually exported, including user-defined times. Pairs with a
                                // missing arrival or departure are skipped.
                                if (connTime != null) {
                                    for (TrenoPassaggioCorrispondenza arr : corr.idTreniInArrivo) {
                                        for (TrenoPassaggioCorrispondenza par : corr.idTreniInPartenza) {
                                            // Passage numbers are one-based positions in the
                                            // train's path list, hence the -1 when indexing.
                                            DatiPercorsoLocalita datiPercorsoLocalitaArr = interfacciaOrario.getTreniDao().getPercorso(arr.getIDTreno()).get(arr.getPassaggio() - 1);
                                            DatiPercorsoLocalita datiPercorsoLocalitaPar = interfacciaOrario.getTreniDao().getPercorso(par.getIDTreno()).get(par.getPassaggio() - 1);
                                            // Controlla la durata della coincidenza sugli orari effettivamente esportati.
                                            if (getOrarioPartenza(datiPercorsoLocalitaPar) != null && getOrarioArrivo(datiPercorsoLocalitaArr) != null) {
                                                // diff is departure minus arrival in seconds. A
                                                // value below minus half a day is treated as a
                                                // departure on the next day. For example, arrival
                                                // 86000 and departure 400 give -85600, and adding
                                                // 86400 gives 800.
                                                int diff = getOrarioPartenza(datiPercorsoLocalitaPar) - getOrarioArrivo(datiPercorsoLocalitaArr);
                                                while (diff < -43200) {
                                                    diff += 86400;
                                                }
                                                // A negative difference is ignored when more than
                                                // one train arrives or departs. With exactly one of
                                                // each, it falls through and is reported as a short
                                                // connection, because it is below any non-negative
                                                // connTime. For example, connTime 300 and diff 180
                                                // produce warningShortConnection with 180 and 300.
                                                if (diff < 0 && (corr.idTreniInArrivo.size() != 1 || corr.idTreniInPartenza.size() != 1)) {
                                                    // Differenza negativa con piu' treni coinvolti: non segnalata.
                                                } else if (diff < connTime) {
                                                    // The station named in the message is the locality
                                                    // of the departing passage.
                                                    DatiLocalita datiLocalita = interfacciaOrario.getLocalitaDao().getLocalita().get(datiPercorsoLocalitaPar.idLocalita);
                                                    logger.accept(TrenissimoExportMessage.warningShortConnection(interfacciaOrario.getTreniDao().getNumeroTreno(arr.getIDTreno()),
                                                            interfacciaOrario.getTreniDao().getNumeroTreno(par.getIDTreno()), datiLocalita.getDescrizione(tipoCodice), diff, connTime));
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Conta quanti dei treni dati partecipano alla corrispondenza.
     *
     * @param corr   DatiTrenoCorrispondente
     * @param treni  Collection<TrenoRiferimento>
     * @return int
     */
    private int contaTreni(DatiTrenoCorrispondente corr, Collection<TrenoRiferimento> treni) {
        int res = 0;
        // Each element of treni is tested on its own, so a train listed twice in the collection is
        // counted twice.
        for (TrenoRiferimento tr : treni) {
            if (corr.hasTreno(tr)) {
                res++;
            }
        }
        return res;
    }

    /**
     * Scrive il file di un singolo treno, con nome idtreno ed estensione .train.
     *
     * @param trenoRiferimento TrenoRiferimento (id treno)
     * @param micro            DatiPrestazioneMicro
     * @throws IOException errore I/O
     */
    public String scriviFilePatternFermataNormale(TrenoRiferimento trenoRiferimento, DatiPrestazioneMicro micro) throws IOException {
        // Delegates with the single-train suffix and no path cut. The returned string is the flag
        // file name built by scriviFilePatternFermataTreno.
        return scriviFilePatternFermataTreno(trenoRiferimento, SINGLE_TRAIN_SUFFIX, micro, null);
    }

    /**
     * Same as the plain variant except for the Smax suffix, which changes only the file name and
     * the trainNumber label.
     */
    public String scriviFilePatternFermataNormaleMax(TrenoRiferimento trenoRiferimento, DatiPrestazioneMicro micro) throws IOException {
        return scriviFilePatternFermataTreno(trenoRiferimento, SINGLE_TRAIN_SUFFIX_MAX, micro, null);
    }

    /**
     * The Tagliato variants pass a DatiTaglioPercorso, which marks the path element with class
     * limited and the from and to indices.
     */
    public String scriviFilePatternFermataNormaleTagliato(TrenoRiferimento trenoRiferimento, DatiPrestazioneMicro micro,
                                                          DatiTaglioPercorso taglioPercorso) throws IOException {
        return scriviFilePatternFermataTreno(trenoRiferimento, SINGLE_TRAIN_SUFFIX, micro, taglioPercorso);
    }

    public String scriviFilePatternFermataNormaleMaxTagliato(TrenoRiferimento trenoRiferimento, DatiPrestazioneMicro micro,
                                                             DatiTaglioPercorso taglioPercorso) throws IOException {
        return scriviFilePatternFermataTreno(trenoRiferimento, SINGLE_TRAIN_SUFFIX_MAX, micro, taglioPercorso);
    }

    /**
     * Scrive il file .train di una famiglia di treni.
     *
     * @param idFamiglia int (id della famiglia)
     * @throws IOException errore I/O
     */
    public String scriviFilePatternFermataNormale(int idFamiglia, DatiPrestazioneMicro micro) throws IOException {
        // The family overloads are chosen by the int parameter. This one writes the family in
        // forward passage order with suffix D.
        return scriviFilePatternFermataVerso(idFamiglia, true, TRAIN_GROUP_SUFFIX_DOWN, micro, null);
    }

    /**
     * Writes the family in reversed passage order with suffix U.
     */
    public String scriviFilePatternFermataInverso(int idFamiglia, DatiPrestazioneMicro micro) throws IOException {
        return scriviFilePatternFermataVerso(idFamiglia, false, TRAIN_GROUP_SUFFIX_UP, micro, null);
    }

    public String scriviFilePatternFermataNormaleMax(int idFamiglia, DatiPrestazioneMicro micro) throws IOException {
        return scriviFilePatternFermataVerso(idFamiglia, true, TRAIN_GROUP_SUFFIX_DOWN_MAX, micro, null);
    }

    public String scriviFilePatternFermataNormaleTagliato(int idFamiglia, DatiPrestazioneMicro micro,
                                                          DatiTaglioPercorso taglioPercorso) throws IOException {
        return scriviFilePatternFermataVerso(idFamiglia, true, TRAIN_GROUP_SUFFIX_DOWN, micro, taglioPercorso);
    }

    public String scriviFilePatternFermataInversoMax(int idFamiglia, DatiPrestazioneMicro micro) throws IOException {
        return scriviFilePatternFermataVerso(idFamiglia, false, TRAIN_GROUP_SUFFIX_UP_MAX, micro, null);
    }

    public String scriviFilePatternFermataInversoTagliato(int idFamiglia, DatiPrestazioneMicro micro,
                                                          DatiTaglioPercorso taglioPercorso) throws IOException {
        return scriviFilePatternFermataVerso(idFamiglia, false, TRAIN_GROUP_SUFFIX_UP, micro, taglioPercorso);
    }

    public String scriviFilePatternFermataNormaleMaxTagliato(int idFamiglia, DatiPrestazioneMicro micro,
                                                             DatiTaglioPercorso taglioPercorso) throws IOException {
        return scriviFilePatternFermataVerso(idFamiglia, true, TRAIN_GROUP_SUFFIX_DOWN_MAX, micro, taglioPercorso);
    }

    public String scriviFilePatternFermataInversoMaxTagliato(int idFamiglia, DatiPrestazioneMicro micro,
                                                             DatiTaglioPercorso taglioPercorso) throws IOException {
        return scriviFilePatternFermataVerso(idFamiglia, false, TRAIN_GROUP_SUFFIX_UP_MAX, micro, taglioPercorso);
    }

    /**
     * Writes <idFamiglia><suffisso>.train for a train family and returns the matching .flag name;
     * that flag file is only named here, not created. For example, family 12 with Dmax gives
     * 12Dmax.train and returns 12Dmax.flag. With normale false the path runs from the last passage
     * to the first using inverse edges, and a family with one passage gets an empty path. A
     * RuntimeException deletes the partial file before propagating; an IOException is not caught
     * here, so the file stays as written.
     */
    private String scriviFilePatternFermataVerso(int idFamiglia, boolean normale, String suffisso, DatiPrestazioneMicro micro,
                                                 DatiTaglioPercorso taglioPercorso) throws IOException {
        File trainFile = new File(destinationDir, idFamiglia + suffisso + ".train");
        String flagFilename = idFamiglia + suffisso + ".flag";
        try {
            try (FileOutputStream stream = new FileOutputStream(trainFile)) {
                try (XmlElementWriter w = new XmlElementWriter(stream)) {
                    w.writeHeader(TrenoMain.trenoNaming.getHeader());
                    w.element("train", t -> {

                        String numeroFamiglia = interfacciaOrario.getFamiglieDao().getNumeroFamiglia(idFamiglia);
                        // The label joins the family number and the suffix, as "<number> (D)".
                        t.attribute("trainNumber", numeroFamiglia + " (" + suffisso + ")");
                        // The family comment is stored as HTML bytes and parsed with Swing's
                        // HTMLEditorKit into plain text. Each run of CR and LF becomes one space
                        // and both ends are trimmed, so "Line\r\n\r\nNorth" becomes "Line North".
                        // An unreadable comment is dropped without any message.
                        byte[] comment = interfacciaOrario.getFamiglieDao().getCommento(idFamiglia);
                        if (comment != null) {
                            try (ByteArrayInputStream bais = new ByteArrayInputStream(comment)) {
                                HTMLEditorKit rtfKit = new HTMLEditorKit();
                                HTMLDocument doc = new HTMLDocument();
                                rtfKit.read(bais, doc, 0);
                                t.attribute("comment", doc.getText(0, doc.getLength()).replaceAll("[\r\n]+", " ").trim());
                            } catch (IOException | BadLocationException ex) {
                                // Commento illeggibile: viene omesso.
                            }
                        }

                        // Reference elements follow a fixed order: category, collection, the
                        // optional operator, then the family's group element. The single-train
                        // writers use the same order.
                        scriviElementoCategoria(interfacciaOrario.getFamiglieDao().getCategoria(idFamiglia), t);
                        scriviElementoCollezione(interfacciaOrario.getFamiglieDao().getCollezione(idFamiglia), t);
                        Integer idGestore = interfacciaOrario.getFamiglieDao().getGestore(idFamiglia);
                        if (idGestore != null) {
                            scriviElementoGestore(idGestore, t);
                        }
                        scriviElementoFamiglia(idFamiglia, t);
                        // Performance values come straight from micro, which must be non-null here
                        // because it is read without a check.
                        t.element("performances", performances -> {
                            performances.attribute("acceleration", micro.getAccelerazione());
                            performances.attribute("adhesion", micro.getAderenza());
                            performances.attribute("braking", micro.getFrenatura());
                            performances.attribute("cruising", micro.getRegime());
                            performances.attribute("maximumSpeed", micro.getVMaxConvoglio());
                        });
                        t.element("path", p -> {
                            // A cut path gets class limited and the from and to indices from the
                            // DatiTaglioPercorso. Without a cut, the whole path is written and no
                            // class attribute is set.
                            if (taglioPercorso != null) {
                                p.attribute("class", "limited");
                                p.attribute("from", taglioPercorso.getFrom());
                                p.attribute("to", taglioPercorso.getTo());
                            }
                            Integer lastIdArco = null;
                            // Forward order: each entry's outbound edge is the edge stored on its
                            // own passage, and the previous entry's edge is passed as the inbound
                            // edge. The first entry therefore has a null inbound edge, and the
                            // last one a null outbound edge whenever its passage has no edge data.
                            if (normale) {
                                for (DatiFamigliaPercorsoLocalita pl : interfacciaOrario.getFamiglieDao().getPercorso(idFamiglia)) {
                                    Integer idArco = (pl.datiFamigliaPercorsoArco == null) ? null : pl.datiFamigliaPercorsoArco.idArco;
                                    scriviPathEntryFamigliaRTC(p, idFamiglia, pl, idArco, lastIdArco, normale);
                                    lastIdArco = idArco;
                                }
                            } else if (interfacciaOrario.getFamiglieDao().getPercorso(idFamiglia).size() > 1) {
                                // Reverse example: passages A, B, C with edges A->B and B->C.
                                // Iteration starts at C, which is written with the inverse of B's
                                // edge; B is written with the inverse of A's edge; A comes last
                                // with no outbound edge. The edge passed as inbound is always the
                                // one written for the entry before.
                                Iterator<DatiFamigliaPercorsoLocalita> it = interfacciaOrario.getFamiglieDao().getPercorso(idFamiglia).descendingIterator();
                                DatiFamigliaPercorsoLocalita currentPassage = it.next();
                                // Percorso inverso: l'arco in uscita e' l'inverso dell'arco del passaggio successivo nell'iterazione.
                                while (it.hasNext()) {
                                    DatiFamigliaPercorsoLocalita next = it.next();
                                    // idArcoInverso is read without a null check on
                                    // datiFamigliaPercorsoArco. Every passage met as next in this
                                    // loop, that is all but the last in forward order, must
                                    // therefore have edge data.
                                    int idArco = next.datiFamigliaPercorsoArco.idArcoInverso;
                                    scriviPathEntryFamigliaRTC(p, idFamiglia, currentPassage, idArco, lastIdArco, normale);
                                    lastIdArco = idArco;
                                    currentPassage = next;
                                }
                                scriviPathEntryFamigliaRTC(p, idFamiglia, currentPassage, null, lastIdArco, normale);
                            }
                        });
                    });
                }
            }
        } catch (RuntimeException ex) {
            // Removing the partial file keeps a half-written .train out of the directory before
            // the exception continues upward.
            trainFile.delete();
            throw ex;
        }
        return flagFilename;
    }

    /**
     * Scrive l'elemento famiglia nel file .train
     * @param idFamiglia int (id della famiglia)
     * @param w XmlElementWriter
     */
    private void scriviElementoFamiglia(int idFamiglia, XmlElementWriter w) {
        // Writes the group element for a family. It holds the family number as name, an optional
        // color and the family comment, turned into plain text the same way as in
        // scriviFilePatternFermataVerso.
        String numeroFamiglia = interfacciaOrario.getFamiglieDao().getNumeroFamiglia(idFamiglia);
        w.element("group", e -> {
            e.attribute("name", numeroFamiglia);
            Color colore = interfacciaOrario.getFamiglieDao().getColore(idFamiglia);
            if (colore != null) {
                // getRGB packs alpha into the top byte. Masking with 0xFFFFFF keeps only red,
                // green and blue, and %06x pads to six lowercase hex digits, so opaque blue
                // 0xFF0000FF becomes #0000ff.
                e.attribute("color", String.format("#%06x", colore.getRGB() & 0xFFFFFF));
            }

            byte[] comment = interfacciaOrario.getFamiglieDao().getCommento(idFamiglia);
            if (comment != null) {
                try (ByteArrayInputStream bais = new ByteArrayInputStream(comment)) {
                    HTMLEditorKit rtfKit = new HTMLEditorKit();
                    HTMLDocument doc = new HTMLDocument();
                    rtfKit.read(bais, doc, 0);
                    e.attribute("comment", doc.getText(0, doc.getLength()).replaceAll("[\r\n]+", " ").trim());
                } catch (IOException | BadLocationException ex) {
                    // Commento illeggibile: viene omesso.
                }
            }
        });
    }

    private String scriviFilePatternFermataTreno(TrenoRiferimento t, String suffisso, DatiPrestazioneMicro micro,
                                                 DatiTaglioPercorso taglioPercorso) throws IOException {

        // Single-train counterpart of scriviFilePatternFermataVerso. The file is <train
        // id><suffix>.train, the path is always in stored order, and the comment is written as a
        // text element rather than an attribute. It returns the .flag name without creating that
        // file.
        File trainFile = new File(destinationDir, t.getIDTreno() + suffisso + ".train");
        String flagFilename = t.getIDTreno() + suffisso + ".flag";
        try {
            try (FileOutputStream stream = new FileOutputStream(trainFile)) {
                try (XmlElementWriter w = new XmlElementWriter(stream)) {
                    w.writeHeader(TrenoMain.trenoNaming.getHeader());
                    w.element("train", e -> {

                        String numeroTreno = interfacciaOrario.getTreniDao().getNumeroTreno(t);
                        e.attribute("trainNumber", numeroTreno + " (" + suffisso + ")");

                        String comment = interfacciaOrario.getTreniDao().getCommento(t);
                        // Empty comments are skipped, so no empty comment element is written.
                        if (comment != null && !comment.isEmpty()) {
                            e.textElement("comment", comment);
                        }

                        scriviElementoCategoria(interfacciaOrario.getTreniDao().getCategoriaTreno(t), e);
                        scriviElementoCollezione(interfacciaOrario.getTreniDao().getCollezioneTreno(t), e);
                        Integer idGestore = interfacciaOrario.getTreniDao().getGestoreTreno(t);
                        if (idGestore != null) { // <operator>
                            scriviElementoGestore(idGestore, e);
                        }
                        scriviElementoTreno(t, e);

                        e.element("performances", p -> {
                            p.attribute("acceleration", micro.getAccelerazione());
                            p.attribute("adhesion", micro.getAderenza());
                            p.attribute("braking", micro.getFrenatura());
                            p.attribute("cruising", micro.getRegime());
                            p.attribute("maximumSpeed", micro.getVMaxConvoglio());
                        });
                        e.element("path", p -> {
                            if (taglioPercorso != null) {
                                p.attribute("class", "limited");
                                p.attribute("from", taglioPercorso.getFrom());
                                p.attribute("to", taglioPercorso.getTo());
                            }
                            Integer lastIdArco = null;
                            // Each entry receives the previous passage's edge as its inbound edge,
                            // so turnback detection and track lookup in scriviPathEntryTrenoRTC
                            // see both edges.
                            for (DatiPercorsoLocalita pl : interfacciaOrario.getTreniDao().getPercorso(t)) {
                                Integer idArco = (pl.datiPercorsoArco == null) ? null : pl.datiPercorsoArco.idArco;
                                scriviPathEntryTrenoRTC(p, t, pl, idArco, lastIdArco);
                                lastIdArco = idArco;
                            }
                        });
                    });
                }
            }
        } catch (RuntimeException ex) {
            trainFile.delete();
            throw ex;
        }
        return flagFilename;
    }

    /**
     * Metodo che serve per l'export di un singolo treno.
     * Scrive l'elemento group del file di output.
     *
     * @param t TrenoRiferimento (treno corrente)
     * @param w XmlElementWriter
     */
    private void scriviElementoTreno(TrenoRiferimento t, XmlElementWriter w) {
        // Unlike scriviElementoFamiglia, no comment attribute is added here, because the
        // single-train writers emit the comment as a separate element.
        String numeroTreno = interfacciaOrario.getTreniDao().getNumeroTreno(t);
        w.element("group", e -> {
            e.attribute("name", numeroTreno);
            Color colore = interfacciaOrario.getTreniDao().getColoreTreno(t);
            if (colore != null) {
                e.attribute("color", String.format("#%06x", colore.getRGB() & 0xFFFFFF));
            }
        });
    }

    /**
     * Scrive l'elemento category del file di output.
     *
     * @param idCategoria Integer (id della categoria del treno esportato)
     * @param w           XmlElementWriter
     */
    private void scriviElementoCategoria(Integer idCategoria, XmlElementWriter w) {
        // Resolves the category id through the registry and delegates. The result must be
        // non-null, because the other overload reads from it directly.
        scriviElementoCategoria(interfacciaOrario.getAnagrafica().getCategorieDao().getCategoria(idCategoria), w);
    }

    /**
     * Metodo parallelo a scriviElementoCategoria.
     * Differisce dal precedente per il parametro categoria che deriva da una collezione.
     *
     * @param categoria IDatiCategoriaTreno
     * @param w         XmlElementWriter
     */
    private void scriviElementoCategoria(IDatiCategoriaTreno categoria, XmlElementWriter w) {
        // The category color is written without alpha, and it must be non-null here, unlike the
        // optional colors of trains and families. The freight and empty flags are written as
        // booleans.
        w.element("category", e -> {
            e.attribute("name", categoria.getDescrizione(tipoCodice));
            e.attribute("color", String.format("#%06x", categoria.getColore().getRGB() & 0xFFFFFF));
            e.attribute("freight", categoria.isMerci());
            e.attribute("empty", categoria.isVuoto());
        });
    }

    /**
     * Scrive l'elemento operator del file di output.
     *
     * @param idOperatore Integer (id dell'operatore che esegue il treno dato)
     * @param w           XmlElementWriter
     */
    private void scriviElementoGestore(Integer idOperatore, XmlElementWriter w) {
        // Resolves the operator id through the registry. The result must be non-null, because the
        // overload reads its fields directly.
        scriviElementoGestore(interfacciaOrario.getAnagrafica().getGestoriDao().getGestore(idOperatore), w);
    }

    private void scriviElementoGestore(DescrizioneColorata operatore, XmlElementWriter w) {
        // Both role flags are written independently, so one operator can be marked as
        // infrastructure manager and train operating company at the same time.
        w.element("operator", e -> {
            e.attribute("name", operatore.getDescrizione(tipoCodice));
            e.attribute("infrastructureManager", operatore.isGestoreInfrastruttura());
            e.attribute("trainOperatingCompany", operatore.isImpresaFerroviaria());
            e.attribute("color", String.format("#%06x", operatore.getColore().getRGB() & 0xFFFFFF));
        });
    }

    private void scriviElementoCollezione(int idCollezione, XmlElementWriter w) {
        // The id must be a key of the collections map, since the overload reads fields from the
        // looked-up value without a check.
        scriviElementoCollezione(interfacciaOrario.getCollezioniDao().getCollezioni().get(idCollezione), w);
    }

    private void scriviElementoCollezione(DatiCollezione collezione, XmlElementWriter w) {
        w.element("collection", e -> {
            e.attribute("name", collezione.descrizione);
            e.attribute("stroke", collezione.stroke);
            e.attribute("active", collezione.attivo);
        });
    }

    /**
     * Finds the run of a family's passages that lies in the selected micro areas and returns it as
     * zero-based from and to indices. A station counts as in some area when its uuid is among the
     * micro station UUIDs, and as selected when it is in localiteArias. Forward example: S0
     * outside, S1 and S2 selected, S3 outside give from 1 and to 2. A run that lasts to the end
     * gets the last index, and reaching a selected station after the run has ended throws.
     */
    public DatiTaglioPercorso calcolaTaglioPercorso(int idFamiglia, boolean normale, Set<DatiLocalita> localiteArias) {
        Map<Integer, DatiLocalita> mappa = interfacciaOrario.getLocalitaDao().getLocalita();
        // Contains the UUIDs of all stations in any micro area. Reaching a station outside this
        // collection ends a run that has started.
        Collection<String> arias = TrilogyManager.getMicroStationsUUIDs();
        int index = 0;
        int indiceTrovato = -1;
        int from = -1;
        int to = -1;
        if (normale) {
            int lastIndex = -1;
            for (DatiFamigliaPercorsoLocalita p : interfacciaOrario.getFamiglieDao().getPercorso(idFamiglia)) {
                DatiLocalita l = mappa.get(p.idLocalita);
                if (arias.contains(l.uuid)) {
                    // Found. It's either currently underway or before it started.
                    indiceTrovato = index;
                    if (localiteArias.contains(l)) {
                        if (from < 0) {
                            // Did not start.
                            from = indiceTrovato;
                        }
                        if (to >= 0) {
                            // Already finished. So did something wrong...
                            throw new RuntimeException("Problem in cutting down train path of train group #" + idFamiglia + " in station " + l.getDescrizioneDefault());
                        }
                    } else if (from >= 0 && to < 0) {
                        // Started, but now that's in another area. So the last ok place is to be maintained.
                        to = lastIndex;
                    }
                } else if (from >= 0 && to < 0) {
                    // Started, but now that's outside the area. So the last ok place is to be maintained.
                    to = lastIndex;
                }
                // lastIndex is the index of the most recent area station, not of the previous
                // passage. When a run ends at a station outside every area, to points back to the
                // last area station seen; for example, after S2 at index 2, S3 outside sets to to
                // 2.
                lastIndex = indiceTrovato;
                if (localiteArias.contains(l)) {
                    // A selected station must lie inside the run. It throws when no run has
                    // started yet, or when the run has already ended at an index other than this
                    // one.
                    if (from < 0 || to >= 0 && to != index) {
                        // Didn't start as it was never found, but found now. Or already terminated.
                        throw new RuntimeException("Problem in cutting down train path of train group #" + idFamiglia + " in station " + l.getDescrizioneDefault());
                    }
                }
                ++index;
            }
            // If the loop finishes while still inside, the run reaches the last passage, index -
            // 1. When no selected station was found at all, from stays -1 and to becomes the last
            // index.
            if (to < 0) {
                // Path ended while inside the area.
                to = index - 1;
            }
        } else if (interfacciaOrario.getFamiglieDao().getPercorso(idFamiglia).size() > 1) {
            // Reverse order counts index from the last passage, so from and to are positions in
            // the reversed path, the order in which scriviFilePatternFermataVerso writes it. Here
            // from is set at the first station of any micro area, not only a selected one.
            // Example: P0 to P3 with P2 and P1 in an area; iterating P3, P2, P1, P0 gives from 1,
            // and at P0 to = 3 - 1 = 2.
            Iterator<DatiFamigliaPercorsoLocalita> it = interfacciaOrario.getFamiglieDao().getPercorso(idFamiglia).descendingIterator();
            while (it.hasNext()) {
                DatiLocalita l = mappa.get(it.next().idLocalita);
                if (arias.contains(l.uuid)) {
                    // Found. It's either currently underway or before it started.
                    if (from < 0) {
                        // Before it started.
                        from = index;
                    }
                    if (to >= 0) {
                        // Already finished. So did something wrong...
                        throw new RuntimeException("Problem in cutting down train path of train group #" + idFamiglia + " in station " + l.getDescrizioneDefault());
                    }
                } else if (from >= 0 && to < 0) {
                    // Started, now it's finished
                    to = index - 1;
                }
                ++index;
                if (localiteArias.contains(l)) {
                    if (from < 0 || to >= 0 && to != index) {
                        // Didn't start as it was never found, but found now. Or already terminated.
                        throw new RuntimeException("Problem in cutting down train path of train group #" + idFamiglia + " in station " + l.getDescrizioneDefault());
                    }
                }
            }
            if (to < 0) {
                // Path ended while inside the area.
                to = index - 1;
            }
        } else {
            // Nothing to do: reversed direction with only one station.
        }
        // A reversed family with a single passage skips both branches and returns (-1, -1).
        return new DatiTaglioPercorso(from, to);
    }

    /**
     * Indica se il treno effettua una ribattuta nella localita'.
     * Se oldArco o newArco sono nulli il treno non ribatte.
     *
     * @param localita                IDatiLocalita (localita corrente)
     * @param oldArco                 Integer (arco di provenienza)
     * @param newArco                 Integer (arco di uscita)
     * @return boolean (TRUE se il treno ribatte)
     */
    private boolean isRibattuta(TrenoRiferimento t, String numeroTreno, IDatiLocalita localita, Integer oldArco,
                                Integer newArco, int passaggio) {
        // Train number and locality must be non-null even when t is null, which is how the family
        // and RTC writers call this method. t is used only in the edge-side warnings.
        Preconditions.checkNotNull(numeroTreno);
        Preconditions.checkNotNull(localita);

        // A missing inbound or outbound edge, at the origin or destination of the path, is never
        // treated as a turnback.
        if (oldArco == null || newArco == null) {
            return false;
        }
        DatiArco old = interfacciaOrario.getLocalitaDao().getArchi().get(oldArco);
        DatiArco neo = interfacciaOrario.getLocalitaDao().getArchi().get(newArco);
        // Leaving towards the station the train came from is a turnback whatever the track data
        // says. For example, arriving on an edge from X and leaving on an edge towards X.
        if (old.idLocalitaProvenienza == neo.idLocalitaDestinazione) {
            // Classic turnback.
            return true;
        }
        // Otherwise the station's track data decides. A null answer means that data cannot tell,
        // and the method then returns false.
        Boolean result = interfacciaOrario.getLocalitaDao().verificaBinario(oldArco, newArco, localita.getID());
        if (result == null) {
            // Inside the simulation area, if at least one edge of the station has a side other
            // than X, each of the two edges still marked X gets a warning. Stations whose edges
            // are all marked X produce no warning, and the result is false in every case.
            if (inSimulationArea(localita.getID())) {
                Map<Integer, DatiArco> archi = interfacciaOrario.getLocalitaDao().getArchi();
                boolean found = false;
                Map<Integer, DatiArcoLocalita> map2 = interfacciaOrario.getLocalitaDao().getArchiLocalita(localita.getID());
                for (DatiArcoLocalita dal : map2.values()) {
                    if (dal.lato != LatoStazione.X) {
                        found = true;
                    }
                }
                if (found) {
                    // Segnala gli archi senza lato definito.
                    if (map2.get(oldArco).lato == LatoStazione.X) {
                        logger.accept(TrenissimoExportMessage.warningStationEdgeSideUndefined(t, numeroTreno, localita.getDescrizione(tipoCodice), archi.get(oldArco).getDescrizione(tipoCodice), passaggio));
                    }
                    if (map2.get(newArco).lato == LatoStazione.X) {
                        logger.accept(TrenissimoExportMessage.warningStationEdgeSideUndefined(t, numeroTreno, localita.getDescrizione(tipoCodice), archi.get(newArco).getDescrizione(tipoCodice), passaggio));
                    }
                }
                return false;
            } else {
                return false;
            }
        } else {
            return result;
        }
    }

    /**
     * @param idLocalita int (id della stazione)
     * @return boolean (TRUE se la stazione è appartenente all'area di simulazione)
     */
    private boolean inSimulationArea(int idLocalita) {
        // A null set means no area was configured, so every station counts as inside.
        if ((idStazioniInAreaSimulazione == null) || idStazioniInAreaSimulazione.contains(idLocalita)) {
            return true;
        }
        return false;
    }

    /**
     * Creates a string representation of the ON-OFF vector.
     *
     * @param bitMask valori ON-OFF
     * @return String (stringa rappresentativa)
     */
    private String bitmaskToString(boolean[] bitMask) {
        // Each flag becomes one character, so {true, false, true} gives "101". The absolute put
        // leaves the buffer position at 0, so toString returns the whole buffer.
        CharBuffer buffer = CharBuffer.allocate(bitMask.length);
        for (int i = 0; i < bitMask.length; i++) {
            buffer.put(i, bitMask[i] ? '1' : '0');
        }
        return buffer.toString();
    }

    /**
     * Write the operating period associated with the train.
     *
     * @param trenoRiferimento TrenoRiferimento (riferimento al treno)
     * @param w                XmlElementWriter (writer degli elementi xml)
     */
    private void writeOperatingPeriod(TrenoRiferimento trenoRiferimento, XmlElementWriter w) {
        // A single train uses its first periodicity entry that starts at passage 1 or earlier
        // (daPassaggio <= 1), either through its service or as a raw day mask. A family uses the
        // service of its first such entry. Later-starting entries are skipped; if none qualifies,
        // an error is logged and the element gets no attributes.
        if (trenoRiferimento.isTrenoSingolo()) {
            for (DatiPeriodicitaTreno dpt : interfacciaOrario.getTreniDao().getPeriodicita(trenoRiferimento)) {
                if (dpt.daPassaggio > 1) {
                    // Wrong entry, go forward
                    continue;
                } else if (dpt.idServizio != null) {
                    // Use service
                    writeOperatingPeriod(interfacciaOrario.getServiziDao().getServizio(dpt.idServizio),
                            w);
                } else {
                    // Use plain bitmask
                    w.attribute("bitMask", bitmaskToString(dpt.occorrenze));
                }
                // Only the first usable entry is written; any later entries are ignored.
                return;
            }
        } else {
            for (DatiPeriodicitaFamiglia dpf : interfacciaOrario.getFamiglieDao().getPeriodicita(trenoRiferimento.getIDFamiglia())) {
                if (dpf.daPassaggio > 1) {
                    // Wrong entry, go forward
                    continue;
                }
                writeOperatingPeriod(interfacciaOrario.getServiziDao().getServizio(dpf.idServizio), w);
                return;
            }
        }
        // Incomplete entry in the train or family.
        logger.accept(TrenissimoExportMessage.errorMissingOperatingPeriod(trenoRiferimento, interfacciaOrario.getTreniDao().getNumeroTreno(trenoRiferimento)));
    }

    /**
     * @param servizio Service (servizio)
     * @param w        XmlElementWriter
     */
    private void writeOperatingPeriod(Service servizio, XmlElementWriter w) {
        // The day mask is computed from the service over the current scenario, taking the holidays
        // into account. It is written as a 0/1 string along with the service's short name and
        // description.
        w.attribute("bitMask", bitmaskToString(com.cymelia.core.bitmask.PeriodicityCalculator.computeDays(servizio, interfacciaOrario.getScenario(), interfacciaOrario.getServiziDao().getHolidays())));
        w.attribute("name", servizio.getNomeBreve());
        w.attribute("description", servizio.getDescrizione());
    }

    /**
     * @param dpl1 DatiPercorsoLocalita (localita uno)
     * @param dpl2 DatiPercorsoLocalita (localita due)
     * @return boolean (TRUE se le due localita sono identiche)
     */
    private boolean areSameDpl(DatiPercorsoLocalita dpl1, DatiPercorsoLocalita dpl2) {
        // Passages are matched on idTreno and passaggio, both compared with ==, rather than on the
        // objects themselves. Two nulls count as the same passage, and one null against a non-null
        // passage never matches.
        if (dpl1 == null && dpl2 == null) {
            return true;
        } else if (dpl1 == null || dpl2 == null) {
            return false;
        } else {
            return dpl1.idTreno == dpl2.idTreno
                    && dpl1.passaggio == dpl2.passaggio;
        }
    }

    /**
     * Restituisce l'orario di arrivo originale
     *
     * @param dpl DatiPercorsoLocalita (DatiPercorsoLocalita riferimento)
     * @return Integer (orario di arrivo in secondi)
     */
    private Integer getOrarioArrivoOriginale(DatiPercorsoLocalita dpl) {
        // With published times as originals, the published arrival is moved by whole days until it
        // lies within half a day of the working arrival. For example, working 90000 and published
        // 3600: 3600 is below 90000 - 43200, so it becomes 90000. A missing working arrival gives
        // null. Otherwise, or when isDelaysFromWTT is true, the working arrival is returned
        // without the user-defined times.
        if (!isDelaysFromWTT && dpl.arrivoPubblicato != null) {
            if (dpl.oraArrivo == null) {
                return null;
            } else {
                int ari = dpl.arrivoPubblicato;
                while (ari > dpl.oraArrivo + 43200) {
                    ari -= 86400;
                }
                while (ari < dpl.oraArrivo - 43200) {
                    ari += 86400;
                }
                return ari;
            }
        } else {
            return dpl.oraArrivo;
        }
    }

    /**
     * Restituisce l'orario di partenza originale
     *
     * @param dpl DatiPercorsoLocalita (DatiPercorsoLocalita riferimento)
     * @return Integer (orario di partenza in secondi)
     */
    private Integer getOrarioPartenzaOriginale(DatiPercorsoLocalita dpl) {
        // Applies the same day alignment as getOrarioArrivoOriginale, to departures.
        if (!isDelaysFromWTT && dpl.partenzaPubblicata != null) {
            if (dpl.oraPartenza == null) {
                return null;
            } else {
                int ari = dpl.partenzaPubblicata;
                while (ari > dpl.oraPartenza + 43200) {
                    ari -= 86400;
                }
                while (ari < dpl.oraPartenza - 43200) {
                    ari += 86400;
                }
                return ari;
            }
        } else {
            return dpl.oraPartenza;
        }
    }

    /**
     * Restituisce l'orario di arrivo pubblicato, riportato al giorno dell'orario di arrivo
     *
     * @param dpl DatiPercorsoLocalita (DatiPercorsoLocalita riferimento)
     * @return Integer (orario di arrivo pubblicato in secondi)
     */
    private Integer getOrarioArrivoPubblicato(DatiPercorsoLocalita dpl) {
        // Unlike the Originale variant, this ignores isDelaysFromWTT and returns the aligned
        // published arrival whenever both times exist. For example, published 85000 against
        // working 200 is above 200 + 43200 and becomes 85000 - 86400 = -1400.
        if (dpl.arrivoPubblicato == null) {
            return null;
        } else if (dpl.oraArrivo == null) {
            return null;
        } else {
            int ari = dpl.arrivoPubblicato;
            while (ari > dpl.oraArrivo + 43200) {
                ari -= 86400;
            }
            while (ari < dpl.oraArrivo - 43200) {
                ari += 86400;
            }
            return ari;
        }
    }

    /**
     * Restituisce l'orario di partenza pubblicato, riportato al giorno dell'orario di partenza
     *
     * @param dpl DatiPercorsoLocalita (DatiPercorsoLocalita riferimento)
     * @return Integer (orario di partenza pubblicato in secondi)
     */
    private Integer getOrarioPartenzaPubblicata(DatiPercorsoLocalita dpl) {
        // Departure counterpart of getOrarioArrivoPubblicato, with the same half-day window around
        // the working departure.
        if (dpl.partenzaPubblicata == null) {
            return null;
        } else if (dpl.oraPartenza == null) {
            return null;
        } else {
            int par = dpl.partenzaPubblicata;
            while (par > dpl.oraPartenza + 43200) {
                par -= 86400;
            }
            while (par < dpl.oraPartenza - 43200) {
                par += 86400;
            }
            return par;
        }
    }

    /**
     * Restituisce l'orario di arrivo registrato nei dati del micro. Nel caso in cui un utente abbia impostato
     * manualmente un tempo di arrivo ad un treno ad una stazione (fix di orario),
     * allora verrà restituito tale tempo
     *
     * @param dpl DatiPercorsoLocalita (DatiPercorsoLocalita riferimento)
     * @return Integer (arrivo registrato / arrivo impostato in secondi)
     */
    private Integer getOrarioArrivo(DatiPercorsoLocalita dpl) {
        // A null passage gives null. Otherwise the keys are scanned, and for the first key
        // matching this passage the first ARRIVAL or PASS row of its set is returned. DEPARTURE
        // rows are skipped, and when several rows match, the set's iteration order picks one. A
        // PASS row therefore sets both arrival and departure. With no match the working arrival is
        // returned; each call is linear in the number of keys.
        if (dpl == null) {
            return null;
        }

        for (DatiPercorsoLocalita datiPercorsoLocalita : timeFixesMap.keySet()) {
            if (areSameDpl(datiPercorsoLocalita, dpl)) {
                for (TrenissimoTimeFixRow row : timeFixesMap.get(datiPercorsoLocalita)) {
                    switch (row.getTipoFix()) {
                        case ARRIVAL:
                            return row.getOrario();
                        case PASS:
                            return row.getOrario();
                    }
                }
            }
        }
        return dpl.oraArrivo;
    }

    /**
     * Restituisce l'orario di partenza registrato nei dati del micro. Nel caso in cui un utente abbia impostato
     * manualmente un tempo di partenza ad un treno ad una stazione (fix di orario),
     * allora verrà restituito tale tempo
     *
     * @param dpl DatiPercorsoLocalita (DatiPercorsoLocalita riferimento)
     * @return Integer (orario di partenza in secondi)
     */
    private Integer getOrarioPartenza(DatiPercorsoLocalita dpl) {
        // Departure counterpart of getOrarioArrivo: PASS and DEPARTURE rows apply, and ARRIVAL
        // rows are skipped.
        if (dpl == null) {
            return null;
        }

        for (DatiPercorsoLocalita datiPercorsoLocalita : timeFixesMap.keySet()) {
            if (areSameDpl(datiPercorsoLocalita, dpl)) {
                for (TrenissimoTimeFixRow row : timeFixesMap.get(datiPercorsoLocalita)) {
                    switch (row.getTipoFix()) {
                        case PASS:
                            return row.getOrario();
                        case DEPARTURE:
                            return row.getOrario();
                    }
                }
            }
        }

        return dpl.oraPartenza;
    }

    /**
     * Unlike scriviOrarioTreno, the .traintemplate file has no operating period and no bundle.
     *
     * @param trenoRiferimento TrenoRiferimento (treno riferimento)
     * @param path             List<DatiPercorsoLocalita> (orario treno, lista di localita)
     * @throws IOException errore I/O
     */
    public void scriviOrarioTemplateTreno(TrenoRiferimento trenoRiferimento, List<? extends DatiPercorsoLocalita> path,
                                          DatiPrestazioneMicro micro) throws IOException {

        // The template file is named after the train number. Trains that share a number write to
        // the same file, and the later one replaces the earlier.
        String numeroTreno = interfacciaOrario.getTreniDao().getNumeroTreno(trenoRiferimento);
        Color coloreTreno = interfacciaOrario.getTreniDao().getColoreVisualizzato(trenoRiferimento, true);

        // A path with fewer than two passages is reported as empty, and no file is written.
        if (path.size() < 2) {
            logger.accept(TrenissimoExportMessage.errorEmptyPath(trenoRiferimento, numeroTreno));
            return;
        }

        // File di output delle informazioni sul convoglio.
        File trainFile = new File(destinationDir, numeroTreno + ".traintemplate");
        try {
            try (FileOutputStream stream = new FileOutputStream(trainFile)) {
                try (XmlElementWriter w = new XmlElementWriter(stream)) {
                    w.writeHeader(TrenoMain.trenoNaming.getHeader());
                    w.element("train", e -> {
                        e.attribute("trainNumber", numeroTreno);
                        // class template sets this file apart from the schedule files, which also
                        // carry an operating period and a bundle.
                        e.attribute("class", "template");
                        if (coloreTreno != null) {
                            e.attribute("color", String.format("#%06x", coloreTreno.getRGB() & 0xFFFFFF));
                        }

                        String comment = interfacciaOrario.getTreniDao().getCommento(trenoRiferimento);
                        if (comment != null && !comment.isEmpty()) {
                            e.textElement("comment", comment);
                        }

                        scriviElementoCategoria(interfacciaOrario.getTreniDao().getCategoriaTreno(trenoRiferimento), e);
                        scriviElementoCollezione(interfacciaOrario.getTreniDao().getCollezioneTreno(trenoRiferimento), e);
                        Integer idGestore = interfacciaOrario.getTreniDao().getGestoreTreno(trenoRiferimento);
                        if (idGestore != null) { // <operator>
                            scriviElementoGestore(idGestore, e);
                        }
                        // Trains that belong to a family also carry the family's group element.
                        if (!trenoRiferimento.isTrenoSingolo()) {
                            scriviElementoFamiglia(trenoRiferimento.getIDFamiglia(), e);
                        }
                        // Without micro performances, a newly constructed DatiPrestazioneMicro
                        // supplies its default values.
                        if (micro != null) {
                            e.element("performances", p -> {
                                p.attribute("acceleration", micro.getAccelerazione());
                                p.attribute("adhesion", micro.getAderenza());
                                p.attribute("braking", micro.getFrenatura());
                                p.attribute("cruising", micro.getRegime());
                                p.attribute("maximumSpeed", micro.getVMaxConvoglio());
                            });
                        } else {
                            DatiPrestazioneMicro dpm = new DatiPrestazioneMicro();
                            e.element("performances", p -> {
                                p.attribute("acceleration", dpm.getAccelerazione());
                                p.attribute("adhesion", dpm.getAderenza());
                                p.attribute("braking", dpm.getFrenatura());
                                p.attribute("cruising", dpm.getRegime());
                                p.attribute("maximumSpeed", dpm.getVMaxConvoglio());
                            });
                        }

                        // Entries are written by scriviPathEntry, with each entry's inbound edge
                        // being the previous passage's outbound edge.
                        e.element("path", p -> {
                            Integer lastIdArco = null;
                            for (DatiPercorsoLocalita pl : path) {
                                Integer idArco = (pl.datiPercorsoArco == null) ? null : pl.datiPercorsoArco.idArco;
                                scriviPathEntry(p, trenoRiferimento, pl, idArco, lastIdArco);
                                lastIdArco = idArco;
                            }
                        });
                    });
                }
            }
        } catch (RuntimeException ex) {
            trainFile.delete();
            throw ex;
        }

    }

    /**
     * Scrive su un file con estensione .train le informazioni che regolano l'avanzamento del convoglio.
     *
     * @param trenoRiferimento TrenoRiferimento (treno riferimento)
     * @param path             List<DatiPercorsoLocalita> (orario treno, lista di localita)
     * @throws IOException errore I/O
     */
    public void scriviOrarioTreno(TrenoRiferimento trenoRiferimento, DatiTrainBundle bundle, List<? extends DatiPercorsoLocalita> path,
                                  DatiPrestazioneMicro micro) throws IOException {

        // Before writing, the path is split into runs inside the simulation area. This is used to
        // warn about several runs and to check that at least one run has two stations with a known
        // track. Failing that check logs an error, but the file is still written.
        String numeroTreno = interfacciaOrario.getTreniDao().getNumeroTreno(trenoRiferimento);
        Color coloreTreno = interfacciaOrario.getTreniDao().getColoreVisualizzato(trenoRiferimento, true);

        if (path.size() < 2) {
            logger.accept(TrenissimoExportMessage.errorEmptyPath(trenoRiferimento, numeroTreno));
            return;
        }

        // Estrae i tratti di percorso contenuti in area simulazione.
        List<PercorsoInSimArea> percorsi = new ArrayList<PercorsoInSimArea>();
        String localitaIngresso = null;
        int passaggioIngresso = 0;

        // A run opens at the first passage inside the area and is closed at the next passage
        // outside, with its exit passage set to the one before. For example, passages 1 to 5 with
        // only 2 and 3 inside give a run from 2 to 3.
        for (DatiPercorsoLocalita dpl : path) {
            String localita = interfacciaOrario.getLocalitaDao().getNomeLocalita(dpl.idLocalita, tipoCodice.getID());
            int passaggio = dpl.passaggio;
            if (inSimulationArea(dpl.idLocalita) && localitaIngresso == null) {
                localitaIngresso = localita;
                passaggioIngresso = passaggio;
            } else if (!inSimulationArea(dpl.idLocalita) && localitaIngresso != null) {
                percorsi.add(new PercorsoInSimArea(localitaIngresso, passaggioIngresso, localita, passaggio - 1));
                localitaIngresso = null;
            }
        }
        // A run still open at the end of the path closes at the last passage.
        if (localitaIngresso != null) {
            DatiPercorsoLocalita dpl = path.get(path.size() - 1);
            String str = interfacciaOrario.getLocalitaDao().getNomeLocalita(dpl.idLocalita, tipoCodice.getID());
            int passaggio = dpl.passaggio;
            percorsi.add(new PercorsoInSimArea(localitaIngresso, passaggioIngresso, str, passaggio));
        }
        // Only the first two runs appear in the warning, even when there are more.
        if (percorsi.size() > 1) {
            PercorsoInSimArea p1 = percorsi.get(0);
            PercorsoInSimArea p2 = percorsi.get(1);
            logger.accept(TrenissimoExportMessage.warningMultiplePathsInSimArea(trenoRiferimento, numeroTreno, p1.getLocalitaIngresso(), p1.getPassaggioIngresso(), p1.getLocalitaUscita(), p1.getPassaggioUscita(), p2.getLocalitaIngresso(), p2.getPassaggioIngresso(), p2.getLocalitaUscita(), p2.getPassaggioUscita()));
        }

        // Genera un errore se non ci sono percorsi validi nell'area, ovvero con almeno due stazioni con binario.
        int effPercorsi = 0;
        for (PercorsoInSimArea p : percorsi) {
            int numStazioniPiazzam = 0;
            int pos;
            Integer idArcoPrec = null;
            // Passage numbers serve as one-based list positions. This loop only walks up to the
            // passage before the run, to find the edge that is inbound to the run's first station;
            // each of those passages must carry edge data.
            for (pos = 1; pos < p.passaggioIngresso; pos++) {
                DatiPercorsoLocalita datiPercorsoLocalita = path.get(pos - 1);
                idArcoPrec = datiPercorsoLocalita.datiPercorsoArco.idArco;
            }
            // pos == p.passaggioIngresso.
            for (; pos <= p.passaggioUscita; pos++) {
                DatiPercorsoLocalita dpl = path.get(pos - 1);
                // A station counts if the passage has a user-placed track, or if
                // calculateStationPathEntryData returns data with a main track id.
                if (dpl.idBinarioPiazzamento != null) {
                    numStazioniPiazzam++;
                } else {
                    StationPathEntryData data = calculateStationPathEntryData(trenoRiferimento, dpl, (dpl.datiPercorsoArco == null) ? null : dpl.datiPercorsoArco.idArco, idArcoPrec);
                    if (data != null && data.getMainTrackId() != null) {
                        numStazioniPiazzam++;
                    }
                }
                // Keeps the outbound edge so the next station sees it as its inbound edge.
                idArcoPrec = (dpl.datiPercorsoArco == null) ? null : dpl.datiPercorsoArco.idArco;
            }
            // A run counts as valid only when at least two of its stations have a track.
            if (numStazioniPiazzam >= 2) {
                effPercorsi++;
            }
        }
        if (effPercorsi == 0) {
            logger.accept(TrenissimoExportMessage.errorNoValidPaths(trenoRiferimento, numeroTreno));
        }

        // File di output delle informazioni sul convoglio.
        File trainFile = new File(destinationDir, numeroTreno + ".train");
        try {
            try (FileOutputStream stream = new FileOutputStream(trainFile)) {
                try (XmlElementWriter w = new XmlElementWriter(stream)) {
                    w.writeHeader(TrenoMain.trenoNaming.getHeader());
                    w.element("train", e -> {
                        e.attribute("trainNumber", numeroTreno);
                        e.attribute("class", "schedule");
                        if (coloreTreno != null) {
                            e.attribute("color", String.format("#%06x", coloreTreno.getRGB() & 0xFFFFFF));
                        }
                        // operatingPeriod is always written. writeOperatingPeriod either fills its
                        // attributes or logs an error and leaves the element empty.
                        e.element("operatingPeriod", p -> writeOperatingPeriod(trenoRiferimento, p));
                        String comment = interfacciaOrario.getTreniDao().getCommento(trenoRiferimento);
                        if (comment != null && !comment.isEmpty()) {
                            e.textElement("comment", comment);
                        }

                        scriviElementoCategoria(interfacciaOrario.getTreniDao().getCategoriaTreno(trenoRiferimento), e); // category
                        scriviElementoCollezione(interfacciaOrario.getTreniDao().getCollezioneTreno(trenoRiferimento), e); // collection
                        Integer idGestore = interfacciaOrario.getTreniDao().getGestoreTreno(trenoRiferimento);
                        if (idGestore != null) { // <operator>
                            scriviElementoGestore(idGestore, e);
                        }
                        if (!trenoRiferimento.isTrenoSingolo()) {
                            scriviElementoFamiglia(trenoRiferimento.getIDFamiglia(), e);
                        }
                        // The bundle is optional here; its color is written without alpha.
                        if (bundle != null) {
                            e.element("bundle", b -> {
                                b.attribute("folder", bundle.folder);
                                b.attribute("name", bundle.nome);
                                b.attribute("color", String.format("#%06x", bundle.colore.getRGB() & 0xFFFFFF));
                            });
                        }
                        if (micro != null) {
                            e.element("performances", p -> {
                                p.attribute("acceleration", micro.getAccelerazione());
                                p.attribute("adhesion", micro.getAderenza());
                                p.attribute("braking", micro.getFrenatura());
                                p.attribute("cruising", micro.getRegime());
                                p.attribute("maximumSpeed", micro.getVMaxConvoglio());
                            });
                        } else {
                            DatiPrestazioneMicro dpm = new DatiPrestazioneMicro();
                            e.element("performances", p -> {
                                p.attribute("acceleration", dpm.getAccelerazione());
                                p.attribute("adhesion", dpm.getAderenza());
                                p.attribute("braking", dpm.getFrenatura());
                                p.attribute("cruising", dpm.getRegime());
                                p.attribute("maximumSpeed", dpm.getVMaxConvoglio());
                            });
                        }

                        e.element("path", p -> {
                            Integer lastIdArco = null;
                            for (DatiPercorsoLocalita pl : path) {
                                Integer idArco = (pl.datiPercorsoArco == null) ? null : pl.datiPercorsoArco.idArco;
                                scriviPathEntry(p, trenoRiferimento, pl, idArco, lastIdArco);
                                lastIdArco = idArco;
                            }
                        });
                    });
                }
            }
        } catch (RuntimeException ex) {
            trainFile.delete();
            throw ex;
        }

    }

    /**
     * Scrive il file con estensione .train contenente le informazioni sull'avanzamento del treno in modalita stocastica.
     *
     * @param trenoRiferimento TrenoRiferimento (treno riferimento)
     * @param path             List<DatiPercorsoLocalita> (orario treno, lista di localita)
     * @throws IOException errore I/O
     */
    public void scriviOrarioTrenoStocastico(TrenoRiferimento trenoRiferimento, DatiTrainBundle bundle, List<DatiPercorsoLocalitaStochMicro> path,
                                            DatiPrestazioneMicro micro, Distribution distributionAcceleration, Distribution distributionBraking,
                                            Distribution distributionCruising, Double upperDelayThreshold, UniformDistribution upperDelayDistribution,
                                            Double lowerDelayThreshold, UniformDistribution lowerDelayDistribution, UniformDistribution personalityDistribution, String seed) throws IOException {
        // Stochastic variant: it writes the same header elements as scriviOrarioTreno but skips
        // the simulation-area run check. bundle and micro are read without null checks, so callers
        // must pass both.
        String numeroTreno = interfacciaOrario.getTreniDao().getNumeroTreno(trenoRiferimento);
        Color coloreTreno = interfacciaOrario.getTreniDao().getColoreVisualizzato(trenoRiferimento, true);

        if (path.size() < 2) {
            logger.accept(TrenissimoExportMessage.errorEmptyPath(trenoRiferimento, numeroTreno));
            return;
        }

        // File di output delle informazioni sul convoglio.
        File trainFile = new File(destinationDir, numeroTreno + ".train");
        try {
            try (FileOutputStream stream = new FileOutputStream(trainFile)) {
                try (XmlElementWriter w = new XmlElementWriter(stream)) {
                    w.writeHeader(TrenoMain.trenoNaming.getHeader());
                    w.element("train", e -> {
                        e.attribute("trainNumber", numeroTreno);
                        e.attribute("class", "schedule");
                        if (coloreTreno != null) {
                            e.attribute("color", String.format("#%06x", coloreTreno.getRGB() & 0xFFFFFF));
                        }
                        e.element("operatingPeriod", p -> writeOperatingPeriod(trenoRiferimento, p));
                        String comment = interfacciaOrario.getTreniDao().getCommento(trenoRiferimento);
                        if (comment != null && !comment.isEmpty()) {
                            e.textElement("comment", comment);
                        }

                        scriviElementoCategoria(interfacciaOrario.getTreniDao().getCategoriaTreno(trenoRiferimento), e); // category
                        scriviElementoCollezione(interfacciaOrario.getTreniDao().getCollezioneTreno(trenoRiferimento), e); // collection
                        Integer idGestore = interfacciaOrario.getTreniDao().getGestoreTreno(trenoRiferimento);
                        if (idGestore != null) { // <operator>
                            scriviElementoGestore(idGestore, e);
                        }

                        if (!trenoRiferimento.isTrenoSingolo()) {
                            scriviElementoFamiglia(trenoRiferimento.getIDFamiglia(), e);
                        }

                        e.element("bundle", b -> {
                            b.attribute("folder", bundle.folder);
                            b.attribute("name", bundle.nome);
                            b.attribute("color", String.format("#%06x", bundle.colore.getRGB() & 0xFFFFFF));
                        });

                        e.element("performances", p -> {

                            // With seeding on, the class gains the WithSeed suffix, and the seed
                            // is written only when one is given. With seeding off, any seed
                            // argument is ignored.
                            if (seeding) {
                                p.attribute("class", "distributionsAwarePerformancesWithSeed");
                                if (seed != null) {
                                    p.attribute("seed", seed);
                                }
                            } else {
                                p.attribute("class", "distributionsAwarePerformances");
                            }

                            p.attribute("acceleration", micro.getAccelerazione());
                            p.attribute("adhesion", micro.getAderenza());
                            p.attribute("braking", micro.getFrenatura());
                            p.attribute("cruising", micro.getRegime());
                            p.attribute("maximumSpeed", micro.getVMaxConvoglio());
                            // Thresholds are written as truncated integers, and only when the
                            // matching distribution is also present; for example, 120.7 becomes
                            // 120.
                            if (upperDelayThreshold != null && upperDelayDistribution != null) {
                                p.attribute("delayedThreshold", upperDelayThreshold.intValue());
                            }
                            if (lowerDelayThreshold != null && lowerDelayDistribution != null) {
                                p.attribute("earlyThreshold", lowerDelayThreshold.intValue());
                            }
                            // Each optional ON_TIME distribution adds one namedDistribution. Each
                            // delay band adds three entries, ACCELERATION, BRAKING and CRUISING,
                            // all naming the same uniform distribution, and the personality
                            // distribution adds one entry with status ANY.
                            p.element("performancesDistributions", diz -> {
                                if (distributionAcceleration != null) {
                                    diz.element("namedDistribution", d -> {
                                        d.attribute("type", "ACCELERATION");
                                        d.attribute("trainStatus", "ON_TIME");
                                        d.attribute("name", distributionAcceleration.getName());
                                    });
                                }
                                if (distributionBraking != null) {
                                    diz.element("namedDistribution", d -> {
                                        d.attribute("type", "BRAKING");
                                        d.attribute("trainStatus", "ON_TIME");
                                        d.attribute("name", distributionBraking.getName());
                                    });
                                }
                                if (distributionCruising != null) {
                                    diz.element("namedDistribution", d -> {
                                        d.attribute("type", "CRUISING");
                                        d.attribute("trainStatus", "ON_TIME");
                                        d.attribute("name", distributionCruising.getName());
                                    });
                                }
                                if (upperDelayThreshold != null && upperDelayDistribution != null) {
                                    diz.element("namedDistribution", d -> {
                                        d.attribute("type", "ACCELERATION");
                                        d.attribute("trainStatus", "DELAYED");
                                        d.attribute("name", upperDelayDistribution.getName());
                                    });
                                    diz.element("namedDistribution", d -> {
                                        d.attribute("type", "BRAKING");
                                        d.attribute("trainStatus", "DELAYED");
                                        d.attribute("name", upperDelayDistribution.getName());
                                    });
                                    diz.element("namedDistribution", d -> {
                                        d.attribute("type", "CRUISING");
                                        d.attribute("trainStatus", "DELAYED");
                                        d.attribute("name", upperDelayDistribution.getName());
                                    });
                                }
                                if (lowerDelayThreshold != null && lowerDelayDistribution != null) {
                                    diz.element("namedDistribution", d -> {
                                        d.attribute("type", "ACCELERATION");
                                        d.attribute("trainStatus", "EARLY");
                                        d.attribute("name", lowerDelayDistribution.getName());
                                    });
                                    diz.element("namedDistribution", d -> {
                                        d.attribute("type", "BRAKING");
                                        d.attribute("trainStatus", "EARLY");
                                        d.attribute("name", lowerDelayDistribution.getName());
                                    });
                                    diz.element("namedDistribution", d -> {
                                        d.attribute("type", "CRUISING");
                                        d.attribute("trainStatus", "EARLY");
                                        d.attribute("name", lowerDelayDistribution.getName());
                                    });
                                }
                                if (personalityDistribution != null) {
                                    diz.element("namedDistribution", d -> {
                                        d.attribute("type", "PERSONALITY");
                                        d.attribute("trainStatus", "ANY");
                                        d.attribute("name", personalityDistribution.getName());
                                    });
                                }
                            });
                        });

                        e.element("path", p -> {
                            Integer lastIdArco = null;
                            // The entries here are DatiPercorsoLocalitaStochMicro, so
                            // scriviPathEntry gives each one the distributions-aware class, and
                            // each entry with an outbound edge also gets its delay distributions.
                            for (DatiPercorsoLocalita pl : path) {
                                Integer idArco = (pl.datiPercorsoArco == null) ? null : pl.datiPercorsoArco.idArco;
                                scriviPathEntry(p, trenoRiferimento, pl, idArco, lastIdArco);
                                lastIdArco = idArco;
                            }
                        });

                    });
                }
            }
        } catch (RuntimeException ex) {
            trainFile.delete();
            throw ex;
        }

    }

    /**
     * Shared formatter for every arrivalTimeDesc and departureTimeDesc attribute, using the
     * pattern HH:mm:ss.
     */
    private static final TimeFormatter formatOra = new TimeFormatter("HH:mm:ss");

    /**
     * Writes one path entry of a family: its type, speeds, a station or track control point and,
     * when there is an outbound edge, the outbound track and trainset. No times are written. The
     * type gives a turnback priority over the passage kind, and falls back to stop; messages carry
     * the family id and number.
     */
    private void scriviPathEntryFamigliaRTC(XmlElementWriter w, int idFamiglia, DatiFamigliaPercorsoLocalita dpl,
                                            Integer idArco, Integer idArcoPrec, boolean normale) {
        String numeroFamiglia = interfacciaOrario.getFamiglieDao().getNumeroFamiglia(idFamiglia);
        String localita = interfacciaOrario.getLocalitaDao().getNomeLocalita(dpl.idLocalita, tipoCodice.getID());
        int passaggio = dpl.passaggio;

        w.element("entry", e -> {
            // Attribute 1: "type"
            DatiLocalita datiLocalita = interfacciaOrario.getLocalitaDao().getLocalita().get(dpl.idLocalita);
            // Turnback detection gets no train reference, so any edge-side warning it raises
            // carries a null train.
            boolean ribattuta = isRibattuta(null, interfacciaOrario.getFamiglieDao().getNumeroFamiglia(idFamiglia), datiLocalita, idArcoPrec, idArco, dpl.passaggio);

            if (ribattuta) {
                e.attribute("type", "turnback");
            } else if (dpl.tipoPassaggio == TipoPassaggio.TRANSITO) {
                e.attribute("type", "pass");
            } else if (dpl.tipoPassaggio == TipoPassaggio.FERMATA_DISCESA) {
                e.attribute("type", "setDownOnly");
            } else if (dpl.tipoPassaggio == TipoPassaggio.FERMATA_SALITA) {
                e.attribute("type", "pickUpOnly");
            } else if (dpl.tipoPassaggio == TipoPassaggio.FERMATA_SERVIZIO) {
                e.attribute("type", "serviceStop");
            } else if (dpl.tipoPassaggio == TipoPassaggio.FERMATA_SENZA_ORARIO) {
                e.attribute("type", "requestStop");
            } else {
                e.attribute("type", "stop");
            }

            // Attribute 4 (a): "plannedSpeed" in m/s
            if (dpl.datiFamigliaPercorsoArco != null && dpl.datiFamigliaPercorsoArco.getVelocitaImpostazione() != null) {
                // Speeds are divided by 3.6 to turn km/h into m/s, so 72 becomes 20.0.
                e.attribute("plannedSpeed", dpl.datiFamigliaPercorsoArco.getVelocitaImpostazione() / 3.6);
            }
            // Attribute 4 (b): "maximumSpeed" in m/s
            if (dpl.datiFamigliaPercorsoArco != null && dpl.datiFamigliaPercorsoArco.getVelocitaMassima() != null) {
                e.attribute("maximumSpeed", dpl.datiFamigliaPercorsoArco.getVelocitaMassima() / 3.6);
            }

            // The composition change in force at this passage. It is used without a null check, so
            // every passage must resolve to one.
            IDatiCambioComposizioneFamiglia composizione = interfacciaOrario.getFamiglieDao().getCambioComposizione(idFamiglia, dpl.passaggio);

            boolean first = (idArcoPrec == null);
            boolean last = (idArco == null);
            // A trainset change is any entry other than the first where the current composition
            // starts. For example, a change starting at passage 4, seen at passage 4 with an
            // inbound edge, gives conv true.
            boolean conv = (!first && (composizione.getDaPassaggio() == dpl.passaggio));

            // Turnbacks and trainset changes at a pass are reported as errors, but the entry is
            // still written.
            if (ribattuta && dpl.tipoPassaggio.isTransito()) {
                logger.accept(TrenissimoExportMessage.errorTurnbackAtPass(idFamiglia, numeroFamiglia, localita, passaggio));
            }

            if (conv && dpl.tipoPassaggio.isTransito()) {
                logger.accept(TrenissimoExportMessage.errorTrainsetChangeAtPass(idFamiglia, numeroFamiglia, localita, passaggio));
            }

            // <controlPoint>: la stazione intera oppure uno dei suoi binari.
            e.element("controlPoint", p -> {
                Map<Integer, DatiBinario> tracks = interfacciaOrario.getLocalitaDao().getBinari(dpl.idLocalita);
                // A station without tracks is written as a whole station, with no missing-track
                // messages.
                if (tracks == null || tracks.isEmpty()) {
                    p.attribute("class", "station");
                    p.attribute("uuid", datiLocalita.getUUID());
                } else {
                    // Tracks exist; find the user-assigned one
                    Integer id = normale ? dpl.getPiazzamento1() : dpl.getPiazzamento2();
                    if (id != null && !tracks.containsKey(id)) {
                        // Unknown track.
                        id = null;
                    }
                    // Fall back to the default track of the station
                    if (id == null) {
                        PlatformLookup lookup = interfacciaOrario.getLocalitaDao().getPlatformLookup(dpl.idLocalita);
                        if (normale) {
                            id = lookup.findBinario(idArcoPrec, idArco, dpl.tipoPassaggio, false);
                        } else {
                            // For reversed paths, the passage type is inverted with
                            // TipoPassaggio.inverti before the lookup, matching the inverse edges
                            // used for reversed paths.
                            id = lookup.findBinario(idArcoPrec, idArco, TipoPassaggio.inverti(dpl.tipoPassaggio), false);
                        }
                    }
                    // No track, or a virtual one, falls back to the whole station. In that case
                    // the origin and destination get warnings, and a trainset change or turnback
                    // is an error, since each needs a specific track.
                    if (id == null || tracks.get(id).isVirtuale()) {
                        // Use the whole station when no track is found
                        // or when the id is that of a virtual track
                        if (first) {
                            logger.accept(TrenissimoExportMessage.warningMissingTrackAtOrigin(idFamiglia, numeroFamiglia, localita, passaggio));
                        }
                        if (last) {
                            logger.accept(TrenissimoExportMessage.warningMissingTrackAtDestination(idFamiglia, numeroFamiglia, localita, passaggio));
                        }
                        if (conv) {
                            logger.accept(TrenissimoExportMessage.errorTrainsetChangeNotOnTrack(idFamiglia, numeroFamiglia, localita, passaggio));
                        }
                        if (ribattuta) {
                            logger.accept(TrenissimoExportMessage.errorTurnbackNotOnTrack(idFamiglia, numeroFamiglia, localita, passaggio));
                        }
                        p.attribute("class", "station");
                        p.attribute("uuid", datiLocalita.getUUID());
                    } else {
                        p.attribute("class", "stationTrack");
                        p.attribute("uuid", tracks.get(id).uuid);
                        // The track name is looked up from the station, the track id and the
                        // naming type.
                        p.attribute("track", interfacciaOrario.getLocalitaDao().getNomeBinario(dpl.idLocalita, id, tipoCodice.getID()));
                    }
                }
                p.attribute("station", datiLocalita.getDescrizione(tipoCodice));
            });

            // The last entry has no outbound edge, so it gets no outboundTrack or trainset.
            if (idArco != null) { // rotabili, treno, linea
                scriviPathEntryOutboundTrack(e, idArco);
                scriviPathEntryTrainset(e, composizione);
            }
        });
    }

    /**
     * Single-train counterpart of scriviPathEntryFamigliaRTC, using the passage's own placement
     * track. The station's tracks map is used without an empty or null check, so getBinari must
     * return a map for every station on the path.
     */
    private void scriviPathEntryTrenoRTC(XmlElementWriter w, TrenoRiferimento trenoRiferimento, DatiPercorsoLocalita dpl,
                                         Integer idArco, Integer idArcoPrec) {
        String numeroTreno = interfacciaOrario.getTreniDao().getNumeroTreno(trenoRiferimento);
        String localita = interfacciaOrario.getLocalitaDao().getNomeLocalita(dpl.idLocalita, tipoCodice.getID());
        int passaggio = dpl.passaggio;

        w.element("entry", e -> {
            // Attribute 1: "type"
            DatiLocalita datiLocalita = interfacciaOrario.getLocalitaDao().getLocalita().get(dpl.idLocalita);
            // As in the family writer, turnback detection gets no train reference.
            boolean ribattuta = isRibattuta(null, interfacciaOrario.getTreniDao().getNumeroTreno(trenoRiferimento), datiLocalita, idArcoPrec, idArco, dpl.passaggio);

            if (ribattuta) {
                e.attribute("type", "turnback");
            } else if (dpl.tipoPassaggio == TipoPassaggio.TRANSITO) {
                e.attribute("type", "pass");
            } else if (dpl.tipoPassaggio == TipoPassaggio.FERMATA_DISCESA) {
                e.attribute("type", "setDownOnly");
            } else if (dpl.tipoPassaggio == TipoPassaggio.FERMATA_SALITA) {
                e.attribute("type", "pickUpOnly");
            } else if (dpl.tipoPassaggio == TipoPassaggio.FERMATA_SERVIZIO) {
                e.attribute("type", "serviceStop");
            } else if (dpl.tipoPassaggio == TipoPassaggio.FERMATA_SENZA_ORARIO) {
                e.attribute("type", "requestStop");
            } else {
                e.attribute("type", "stop");
            }

            // Attribute 4 (a): "plannedSpeed" in m/s
            if (dpl.datiPercorsoArco != null && dpl.datiPercorsoArco.getVelocitaImpostazione() != null) {
                e.attribute("plannedSpeed", dpl.datiPercorsoArco.getVelocitaImpostazione() / 3.6);
            }
            // Attribute 4 (b): "maximumSpeed" in m/s
            if (dpl.datiPercorsoArco != null && dpl.datiPercorsoArco.getVelocitaMassima() != null) {
                e.attribute("maximumSpeed", dpl.datiPercorsoArco.getVelocitaMassima() / 3.6);
            }

            IDatiCambioComposizioneTreno composizione = interfacciaOrario.getTreniDao().getComposizioneTreno(trenoRiferimento, dpl.passaggio);

            boolean first = (idArcoPrec == null);
            boolean last = (idArco == null);
            boolean conv = (!first && (composizione.getDaPassaggio() == dpl.passaggio));

            if (ribattuta && dpl.tipoPassaggio.isTransito()) {
                logger.accept(TrenissimoExportMessage.errorTurnbackAtPass(trenoRiferimento, numeroTreno, localita, passaggio));
            }

            if (conv && dpl.tipoPassaggio.isTransito()) {
                logger.accept(TrenissimoExportMessage.errorTrainsetChangeAtPass(trenoRiferimento, numeroTreno, localita, passaggio));
            }

            // <controlPoint>: la stazione intera oppure uno dei suoi binari.
            e.element("controlPoint", p -> {
                Map<Integer, DatiBinario> tracks = interfacciaOrario.getLocalitaDao().getBinari(dpl.idLocalita);
                Integer id = dpl.idBinarioPiazzamento;
                if (id != null && !tracks.containsKey(id)) {
                    // Unknown track.
                    id = null;
                }
                // Fall back to the default track of the station
                if (id == null) {
                    // Without a placement, the platform lookup picks a track from the inbound
                    // edge, outbound edge and passage type.
                    id = interfacciaOrario.getLocalitaDao().getPlatformLookup(dpl.idLocalita).findBinario(idArcoPrec, idArco, dpl.tipoPassaggio, false);
                }
                // Use the whole station when no track is found
                // or when the id is that of a virtual track
                if (id == null || tracks.get(id).isVirtuale()) {
                    if (first) {
                        logger.accept(TrenissimoExportMessage.warningMissingTrackAtOrigin(trenoRiferimento, numeroTreno, localita, passaggio));
                    }
                    if (last) {
                        logger.accept(TrenissimoExportMessage.warningMissingTrackAtDestination(trenoRiferimento, numeroTreno, localita, passaggio));
                    }
                    if (conv) {
                        logger.accept(TrenissimoExportMessage.errorTrainsetChangeNotOnTrack(trenoRiferimento, numeroTreno, localita, passaggio));
                    }
                    if (ribattuta) {
                        logger.accept(TrenissimoExportMessage.errorTurnbackNotOnTrack(trenoRiferimento, numeroTreno, localita, passaggio));
                    }
                    p.attribute("class", "station");
                    p.attribute("uuid", datiLocalita.getUUID());
                } else {
                    p.attribute("class", "stationTrack");
                    // The track name comes from DatiBinario.getDescrizione here, while the family
                    // writer uses getNomeBinario.
                    DatiBinario b = tracks.get(id);
                    p.attribute("uuid", b.uuid);
                    p.attribute("track", b.getDescrizione(tipoCodice));
                }
                p.attribute("station", datiLocalita.getDescrizione(tipoCodice));
            });

            if (idArco != null) { // rotabili, treno, linea
                scriviPathEntryOutboundTrack(e, idArco);
                scriviPathEntryTrainset(e, composizione);
            }
        });
    }

    /**
     * Scrive l'elemento trainset, che descrive la composizione in circolazione.
     *
     * @param w            XmlElementWriter
     * @param composizione IDatiCambioComposizioneTreno (cambio di composizione)
     */
    protected void scriviPathEntryTrainset(XmlElementWriter w, IDatiCambioComposizioneTreno composizione) {
        // uuid and name are always written, so getComposizione must be non-null. The other
        // attributes appear only when set, and maximumSpeed is converted from km/h to m/s like the
        // entry speeds.
        w.element("trainset", e -> {
            // Attributo 1: uuid
            e.attribute("uuid", composizione.getComposizione().getUUID());
            // Attributo 2: "name"
            e.attribute("name", composizione.getComposizione().getDescrizione(tipoCodice));
            // Attributo 3: "speedType"
            if (composizione.getRango() != null) {
                e.attribute("speedType", composizione.getRango().getUUID());
            }
            // Attributo 4: "maximumSpeed" in m/s
            if (composizione.getVelocitaMassima() != null) {
                e.attribute("maximumSpeed", composizione.getVelocitaMassima() / 3.6);
            }
            // Attributo 5: "trailingLength"
            if (composizione.getLunghezzaTrailer() != null) {
                e.attribute("trailingLength", composizione.getLunghezzaTrailer());
            }
            // Attributo 6: "trailingWeight"
            if (composizione.getPesoTrailer() != null) {
                e.attribute("trailingWeight", composizione.getPesoTrailer());
            }
            // Attributo 7: "totalLength"
            if (composizione.getLunghezzaTotale() != null) {
                e.attribute("totalLength", composizione.getLunghezzaTotale());
            }
            // Attributo 8: "totalWeight"
            if (composizione.getPesoTotale() != null) {
                e.attribute("totalWeight", composizione.getPesoTotale());
            }
        });
    }

    /**
     * Writes the same trainset element for a family composition change; the two overloads differ
     * only in their parameter type.
     */
    protected void scriviPathEntryTrainset(XmlElementWriter w, IDatiCambioComposizioneFamiglia composizione) {
        w.element("trainset", e -> {
            // Attributo 1: uuid
            e.attribute("uuid", composizione.getComposizione().getUUID());
            // Attributo 2: "name"
            e.attribute("name", composizione.getComposizione().getDescrizione(tipoCodice));
            // Attributo 3: "speedType"
            if (composizione.getRango() != null) {
                e.attribute("speedType", composizione.getRango().getUUID());
            }
            // Attributo 4: "maximumSpeed" in m/s
            if (composizione.getVelocitaMassima() != null) {
                e.attribute("maximumSpeed", composizione.getVelocitaMassima() / 3.6);
            }
            // Attributo 5: "trailingLength"
            if (composizione.getLunghezzaTrailer() != null) {
                e.attribute("trailingLength", composizione.getLunghezzaTrailer());
            }
            // Attributo 6: "trailingWeight"
            if (composizione.getPesoTrailer() != null) {
                e.attribute("trailingWeight", composizione.getPesoTrailer());
            }
            // Attributo 7: "totalLength"
            if (composizione.getLunghezzaTotale() != null) {
                e.attribute("totalLength", composizione.getLunghezzaTotale());
            }
            // Attributo 8: "totalWeight"
            if (composizione.getPesoTotale() != null) {
                e.attribute("totalWeight", composizione.getPesoTotale());
            }
        });
    }

    /**
     * Scrive l'elemento outboundTrack in base al binario di linea percorso in uscita.
     *
     * @param w      XmlElementWriter
     * @param idArco int (id dell'arco di uscita)
     */
    protected void scriviPathEntryOutboundTrack(XmlElementWriter w, int idArco) {
        // An edge whose line is not in the line map stops the export with a RuntimeException. In
        // the train writers this makes them delete the partial .train file.
        DatiArco arco = interfacciaOrario.getLocalitaDao().getArchi().get(idArco);
        IDatiLinea line = interfacciaOrario.getLocalitaDao().getMappaLinee().get(arco.idLinea);
        if (line == null) {
            throw new RuntimeException("Line not defined for edge " + arco.getDescrizione(tipoCodice));
        }
        w.element("outboundTrack", e -> {
            // one is true when every edge of the network on this line has type FSB. Working this
            // out scans all edges for each outbound entry.
            boolean one = true;
            // Check whether all the edges of the line are of type FSB.
            for (DatiArco a : interfacciaOrario.getLocalitaDao().getArchi().values()) {
                if (a.idLinea != null && a.idLinea.equals(arco.idLinea)) {
                    if (a.getTipo().getTipo() != TipoDiArco.FSB) {
                        one = false;
                        break;
                    }
                }
            }
            String uuid = null;
            String number = null;
            // Track label rules: a line made only of FSB edges gives "Up/Down", an FSB edge on a
            // mixed line gives "Down", and other edges give "Down" when used as DN and "Up"
            // otherwise. For FSB edges the uuid is that of the DN edge with the same progressivo,
            // or the edge's own uuid when it is the DN one. If no partner matches, uuid is still
            // null when written.
            if (one) {
                number = "Up/Down";
                if (arco.usoArco == UsoArco.DN) {
                    // It is its own DN track. We are ok.
                    uuid = arco.getUUID();
                } else {
                    // Look for the DN track.
                    for (DatiArco a : interfacciaOrario.getLocalitaDao().getArchi().values()) {
                        if (a.idLinea != null && a.idLinea.equals(arco.idLinea)) {
                            // progressivo is compared with equals, so it must be non-null on every
                            // edge of the line that this scan reaches.
                            if (a.progressivo.equals(arco.progressivo) && a.usoArco == UsoArco.DN) {
                                uuid = a.getUUID();
                                break;
                            }
                        }
                    }
                }
            } else {
                // Check FSB.
                if (arco.getTipo().getTipo() == TipoDiArco.FSB) {
                    number = "Down";
                    if (arco.usoArco == UsoArco.DN) {
                        // It is its own DN track. We are ok.
                        uuid = arco.getUUID();
                    } else {
                        // Look for the DN track.
                        for (DatiArco a : interfacciaOrario.getLocalitaDao().getArchi().values()) {
                            if (a.idLinea != null && a.idLinea.equals(arco.idLinea)) {
                                if (a.progressivo.equals(arco.progressivo) && a.usoArco == UsoArco.DN) {
                                    uuid = a.getUUID();
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    uuid = arco.getUUID();
                    if (arco.usoArco == UsoArco.DN) {
                        number = "Down";
                    } else {
                        number = "Up";
                    }
                }
            }
            e.attribute("uuid", uuid);
            e.attribute("track", number);
            e.attribute("line", line.getDescrizione(tipoCodice));
        });
    }

    /**
     * Scrive l'elemento entry di un passaggio del treno.
     *
     * @param w                XmlElementWriter
     * @param trenoRiferimento TrenoRiferimento (treno di cui scrivere le informazioni)
     * @param dpl              DatiPercorsoLocalita (dpl riferimento, orario passaggio)
     * @param idArco           Integer (id dell'arco di uscita)
     * @param idArcoPrec       Integer (id dell'arco di provenienza)
     */
    private void scriviPathEntry(XmlElementWriter w, TrenoRiferimento trenoRiferimento, DatiPercorsoLocalita dpl,
                                 Integer idArco, Integer idArcoPrec) {
        // Writes a full timetable entry: an optional stochastic class, the type, times with
        // original and published values, speeds, running and stop times, the peak flag and track
        // control points. Except for the last entry, it also writes the outbound track, trainset,
        // rolling stock diagrams and delay distributions. Most messages about tracks and stops are
        // limited to stations inside the simulation area.
        IDatiCambioComposizioneTreno composizione = interfacciaOrario.getTreniDao().getComposizioneTreno(trenoRiferimento, dpl.passaggio);
        int idLocalita = dpl.idLocalita;
        String numeroTreno = interfacciaOrario.getTreniDao().getNumeroTreno(trenoRiferimento);
        IDatiLocalita datiLocalita = interfacciaOrario.getLocalitaDao().getLocalita().get(idLocalita);
        String localita = datiLocalita.getDescrizione(tipoCodice);
        int passaggio = dpl.passaggio;

        w.element("entry", e -> {
            // Attribute "class" for stochastic data.
            if (dpl instanceof DatiPercorsoLocalitaStochMicro) {
                DatiPercorsoLocalitaStochMicro dplsm = (DatiPercorsoLocalitaStochMicro) dpl;
                if (seeding) {
                    e.attribute("class", "distributionsAwareEntryWithSeed");
                    if (dplsm.getSeed() != null) {
                        e.attribute("seed", dplsm.getSeed());
                    }
                } else {
                    e.attribute("class", "distributionsAwareEntry");
                }
            }

            DatiArco arco = (idArco == null) ? null : interfacciaOrario.getLocalitaDao().getArchi().get(idArco);
            DatiArco arcoPrec = (idArcoPrec == null) ? null : interfacciaOrario.getLocalitaDao().getArchi().get(idArcoPrec);
            // The origin of the inbound edge and the destination of the outbound edge are the
            // neighbouring stations used to detect a crossing of the area border.
            Integer stazioneOrigine = (arcoPrec == null) ? null : arcoPrec.idLocalitaProvenienza;
            Integer stazioneDestinazione = (arco == null) ? null : arco.idLocalitaDestinazione;
            // entrata is true at the path origin, or when this station is inside the area and the
            // previous one is outside. uscita is likewise true at the destination, or when the
            // next station is outside. For example, an inside station whose inbound edge starts
            // outside has entrata true.
            boolean entrata = (stazioneOrigine == null) ? true : ((inSimulationArea(idLocalita) && !inSimulationArea(stazioneOrigine)) ? true : false);
            boolean uscita = (stazioneDestinazione == null) ? true : ((inSimulationArea(idLocalita) && !inSimulationArea(stazioneDestinazione)) ? true : false);

            // Having both at once means the train touches the area only at this single station.
            if (entrata && uscita) {
                logger.accept(TrenissimoExportMessage.warningSingleEntryInSimArea(trenoRiferimento, numeroTreno, localita, passaggio));
            }

            boolean first = (idArcoPrec == null);
            boolean last = (idArco == null);

            // The line-change warning needs both edges on different lines and a station inside the
            // area whose type is neither station nor junction.
            if (arco != null && arcoPrec != null && !Objects.equals(arco.idLinea, arcoPrec.idLinea)) {
                // Due archi su linee diverse: in area simulazione il cambio di linea e' ammesso solo in
                // stazioni e bivi.
                if (inSimulationArea(idLocalita)) {
                    IDatiTipoDiLocalita tipoLocalita = datiLocalita.getTipo();
                    if (!tipoLocalita.isStazione() && !tipoLocalita.isBivio()) {
                        logger.accept(TrenissimoExportMessage.warningLineChange(trenoRiferimento, numeroTreno, localita, passaggio));
                    }
                }
            }

            boolean ribattuta = isRibattuta(trenoRiferimento, numeroTreno, datiLocalita, idArcoPrec, idArco, passaggio);
            // Unlike the RTC writers, this turnback-at-pass error is raised only inside the
            // simulation area.
            if (ribattuta && dpl.tipoPassaggio.isTransito()) {
                if (inSimulationArea(idLocalita)) {
                    logger.accept(TrenissimoExportMessage.errorTurnbackAtPass(trenoRiferimento, numeroTreno, localita, passaggio));
                }
            }

            if (ribattuta) {
                e.attribute("type", "turnback");
            } else if (dpl.tipoPassaggio.isTransito()) {
                e.attribute("type", "pass");
            } else if (dpl.tipoPassaggio == TipoPassaggio.FERMATA_DISCESA) {
                e.attribute("type", "setDownOnly");
            } else if (dpl.tipoPassaggio == TipoPassaggio.FERMATA_SALITA) {
                e.attribute("type", "pickUpOnly");
            } else if (dpl.tipoPassaggio == TipoPassaggio.FERMATA_SERVIZIO) {
                e.attribute("type", "serviceStop");
            } else if (dpl.tipoPassaggio == TipoPassaggio.FERMATA_SENZA_ORARIO) {
                e.attribute("type", "requestStop");
            } else {
                e.attribute("type", "stop");
            }

            // With no arrival, even after the user-defined times, the entry borrows the earliest
            // arrival of trains that turn back into this one. The original and published arrival
            // attributes are then left out.
            Integer arrivo = getOrarioArrivo(dpl);
            if (arrivo != null) {
                e.attribute("arrivalTime", arrivo);
                e.attribute("arrivalTimeDesc", formatOra.formatSecondOfDay(arrivo));
                // Both getters can return null, when the published time or the working time is
                // missing.
                e.attribute("originalArrivalTime", getOrarioArrivoOriginale(dpl));
                e.attribute("publishedArrivalTime", getOrarioArrivoPubblicato(dpl));
            } else {
                // Usa l'arrivo del treno precedente.
                addOraArrivoTrenoPrecedente(trenoRiferimento, e);
            }
            // With no departure, the latest departure of the trains this one turns back into is
            // used, and the original and published departure attributes are left out.
            Integer partenza = getOrarioPartenza(dpl);
            if (partenza != null) {
                e.attribute("departureTime", partenza);
                e.attribute("departureTimeDesc", formatOra.formatSecondOfDay(partenza));
                e.attribute("originalDepartureTime", getOrarioPartenzaOriginale(dpl));
                e.attribute("publishedDepartureTime", getOrarioPartenzaPubblicata(dpl));
            } else {
                // Usa la partenza del treno successivo.
                addOraPartenzaTrenoSuccessivo(trenoRiferimento, e);
            }

            // <plannedSpeed> in m/s
            if (dpl.datiPercorsoArco != null && dpl.datiPercorsoArco.getVelocitaImpostazione() != null) {
                e.attribute("plannedSpeed", dpl.datiPercorsoArco.getVelocitaImpostazione() / 3.6);
            }

            // "maximumSpeed" in m/s
            if (dpl.datiPercorsoArco != null && dpl.datiPercorsoArco.getVelocitaMassima() != null) {
                e.attribute("maximumSpeed", dpl.datiPercorsoArco.getVelocitaMassima() / 3.6);
            }

            // "minimumRunningTime"
            if (dpl.datiPercorsoArco != null && dpl.datiPercorsoArco.getTempoPercorrenzaMinimo() > 0) {
                // Scritto solo se maggiore di 0.
                e.attribute("minimumRunningTime", dpl.datiPercorsoArco.getTempoPercorrenzaMinimo() + dpl.datiPercorsoArco.getTempoPercorrenzaAddizionale());
            }

            // <serviceCode>
            if (dpl.datiPercorsoArco != null && dpl.datiPercorsoArco.getServiceCode() != null) {
                e.attribute("serviceCode", dpl.datiPercorsoArco.getServiceCode());
            }

            // "minimumStopTime"
            if (ribattuta || dpl.tipoPassaggio != TipoPassaggio.TRANSITO && dpl.tipoPassaggio != TipoPassaggio.FERMATA_SERVIZIO) {
                // minimumStopTime is written for turnbacks and for every passage type except
                // TRANSITO and FERMATA_SERVIZIO, since && binds tighter than ||. A shorter
                // scheduled dwell is warned about only inside the area. For example, arrival
                // 36000, departure 36060 and minimum 120 give a warning with 60 and 120.
                int minStopTime = getMinStopTimeTreno(dpl, ribattuta);
                e.attribute("minimumStopTime", minStopTime);
                if (arrivo != null && partenza != null && partenza - arrivo < minStopTime) {
                    if (inSimulationArea(idLocalita)) {
                        logger.accept(TrenissimoExportMessage.warningShortStop(trenoRiferimento, numeroTreno, localita, passaggio, partenza - arrivo, minStopTime));
                    }
                }
            }

            // "peakHour"
            if (dpl.datiPercorsoArco != null) {
                // Peak hour is decided from the train category, the outbound edge and the
                // departure time after the user-defined times.
                e.attribute("peakHour", interfacciaOrario.getTempiDao().isOraDiPunta(interfacciaOrario.getTreniDao().getCategoriaTreno(trenoRiferimento), dpl.datiPercorsoArco.idArco, getOrarioPartenza(dpl)) ? "true" : "false");
            }

            e.attribute("interpolation", dpl.orarioInterpolato ? "true" : "false");
            // userDefinedTrack marks only a placement stored on the passage. A placement taken
            // from connections data in calculateStationPathEntryData does not set it.
            if (dpl.idBinarioPiazzamento != null) {
                e.attribute("userDefinedTrack", Boolean.valueOf(true));
            }

            // Same trainset-change test as in the RTC writers, checked against this train's
            // composition at this passage.
            boolean conv = (!first && (passaggio == composizione.getDaPassaggio()));

            if (conv && dpl.tipoPassaggio.isTransito()) {
                logger.accept(TrenissimoExportMessage.errorTrainsetChangeAtPass(trenoRiferimento, numeroTreno, localita, passaggio));
            }

            // <controlPoint>: binari della stazione.
            StationPathEntryData spd = calculateStationPathEntryData(trenoRiferimento, dpl, idArco, idArcoPrec);
            // Real tracks give three kinds of elements: the main track as controlPoint, the pass
            // track as passStationTrack, and one alternateControlPoint per alternate. Their uuids
            // are read from the station's tracks map, so every id returned by
            // calculateStationPathEntryData must be a key of it.
            if (spd != null && !spd.isVirtual()) {
                e.element("controlPoint", p -> {
                    p.attribute("class", "stationTrack");
                    p.attribute("uuid", interfacciaOrario.getLocalitaDao().getBinari(idLocalita).get(spd.getMainTrackId()).uuid);
                    p.attribute("track", interfacciaOrario.getLocalitaDao().getNomeBinario(idLocalita, spd.getMainTrackId(), tipoCodice.getID()));
                    p.attribute("station", localita);
                });
                e.element("passStationTrack", p -> {
                    p.attribute("uuid", interfacciaOrario.getLocalitaDao().getBinari(idLocalita).get(spd.getPassTrackId()).uuid);
                    p.attribute("track", interfacciaOrario.getLocalitaDao().getNomeBinario(idLocalita, spd.getPassTrackId(), tipoCodice.getID()));
                    p.attribute("station", localita);
                });
                e.elements("alternateControlPoint", spd.getAlternateTracks().stream(), (bid, p) -> {
                    p.attribute("uuid", interfacciaOrario.getLocalitaDao().getBinari(idLocalita).get(bid).uuid);
                    p.attribute("track", interfacciaOrario.getLocalitaDao().getNomeBinario(idLocalita, bid, tipoCodice.getID()));
                    p.attribute("station", localita);
                });
            } else if (!ribattuta && !conv && !entrata && !uscita || !inSimulationArea(idLocalita)) {
                // No error.
                e.element("controlPoint", p -> {
                    // Without a usable track, the whole station is written with no message when
                    // nothing needs a track, or when the station lies outside the area.
                    p.attribute("class", "station");
                    p.attribute("uuid", datiLocalita.getUUID());
                    p.attribute("station", localita);
                });
            } else {
                // A track would be needed for a trainset change, a turnback, or entering/leaving the area.
                if (conv) {
                    // At most one message is raised per entry, in priority order: trainset change,
                    // turnback, entering, leaving. Origin and destination have their own warnings.
                    logger.accept(TrenissimoExportMessage.errorTrainsetChangeNotOnTrack(trenoRiferimento, numeroTreno, localita, passaggio));
                } else if (ribattuta) {
                    logger.accept(TrenissimoExportMessage.errorTurnbackNotOnTrack(trenoRiferimento, numeroTreno, localita, passaggio));
                } else if (entrata) {
                    if (first) {
                        logger.accept(TrenissimoExportMessage.warningMissingTrackAtOrigin(trenoRiferimento, numeroTreno, localita, passaggio));
                    } else {
                        logger.accept(TrenissimoExportMessage.warningMissingTrackEnteringSimArea(trenoRiferimento, numeroTreno, localita, passaggio));
                    }
                } else if (uscita) {
                    if (last) {
                        logger.accept(TrenissimoExportMessage.warningMissingTrackAtDestination(trenoRiferimento, numeroTreno, localita, passaggio));
                    } else {
                        logger.accept(TrenissimoExportMessage.warningMissingTrackLeavingSimArea(trenoRiferimento, numeroTreno, localita, passaggio));
                    }
                }
                e.element("controlPoint", p -> {
                    p.attribute("class", "station");
                    p.attribute("uuid", datiLocalita.getUUID());
                    p.attribute("station", localita);
                });
            }

            // The last entry has no outbound edge, so it gets none of the following elements.
            if (idArco != null) { // rotabili, treno, linea
                scriviPathEntryOutboundTrack(e, idArco);
                scriviPathEntryTrainset(e, composizione);

                // One diagram per rolling stock unit of the trainset.
                for (IDatiRotabiliTreno rotabili : interfacciaOrario.getTreniDao().getComposizioneTreno(trenoRiferimento, passaggio).getRotabili()) {
                    // One diagram per rolling stock unit of the composition at this passage,
                    // giving its name, its part type and its index in the trainset.
                    e.element("diagram", d -> {
                        IDatiRotabile rast = rotabili.getRotabile();
                        String name = rast.getDescrizione();
                        String type = rast.getParteComposizione().getDescrizione(tipoCodice);
                        int ord = rotabili.getIndice();
                        d.attribute("name", name);
                        d.attribute("type", type);
                        d.attribute("index", ord);
                    });
                }
                // Delay distributions are attached only to stochastic passages with an outbound
                // edge, so the final passage carries none. Each of the four kinds is optional.
                if (dpl instanceof DatiPercorsoLocalitaStochMicro) {
                    DatiPercorsoLocalitaStochMicro dplsm = (DatiPercorsoLocalitaStochMicro) dpl;
                    e.element("delayDistributions", delay -> {
                        if (dplsm.getDepartureInaccuracy() != null) {
                            delay.startElement("namedDistribution").attribute("type", "DEPARTURE_INACCURACY")
                                    .attribute("name", dplsm.getDepartureInaccuracy().getName())
                                    .endElement();
                        }
                        if (dplsm.getInitialDelay() != null) {
                            delay.startElement("namedDistribution").attribute("type", "INITIAL_DELAY")
                                    .attribute("name", dplsm.getInitialDelay().getName())
                                    .endElement();
                        }
                        if (dplsm.getDwellTime() != null) {
                            delay.startElement("namedDistribution").attribute("type", "DWELL_TIME_DELAY")
                                    .attribute("name", dplsm.getDwellTime().getName())
                                    .endElement();
                        }
                        if (dplsm.getConnectionDelay() != null) {
                            delay.startElement("namedDistribution").attribute("type", "CONNECTION_DELAY")
                                    .attribute("name", dplsm.getConnectionDelay().getName())
                                    .endElement();
                        }
                    });
                }
            }
        });
    }

    /**
     * Scrive come arrivo il primo arrivo dei treni che ribattono nel treno dato, riportato
     * all'offset di giornata del treno stesso.
     *
     * @param trenoRiferimento TrenoRiferimento (treno riferimento)
     * @param w                XmlElementWriter
     */
    private void addOraArrivoTrenoPrecedente(TrenoRiferimento trenoRiferimento, XmlElementWriter w) {
        // The first pass takes this train's day offset from its simple turnback connections where
        // it departs. If several match, the last one wins; with none, the offset stays 0.
        int offsetGiornata = 0;
        List<DatiTrenoCorrispondente> corrs = interfacciaOrario.getCorrispondenzeDao().getCorrispondenzeDi(trenoRiferimento);
        for (DatiTrenoCorrispondente c : corrs) {
            if (c.isInPartenza(trenoRiferimento)) {
                if (c.isRibattutaSemplice()) {
                    TrenoPassaggioCorrispondenza tpc = c.findTrenoPassaggioCorrispondenza(trenoRiferimento);
                    offsetGiornata = tpc.offsetGiornata;
                }
            }
        }
        // Conterra' tutti i possibili tempi con relativo offset normalizzato.
        Set<Integer> tempi = new TreeSet<>();
        // The second pass collects the arrivals of the other trains in those connections, shifted
        // by whole days to this train's offset. They go into an ascending TreeSet, so duplicates
        // merge and the earliest is written. For example, another train arriving at 85800 with
        // offset 0, while this train has offset 1, gives 85800 - 86400 = -600.
        for (DatiTrenoCorrispondente c : corrs) {
            if (c.isInPartenza(trenoRiferimento)) {
                if (c.isRibattutaSemplice()) {
                    for (TrenoPassaggioCorrispondenza tpc : c.getTreniPassaggiCorrispondenze()) {
                        if (!tpc.getIDTreno().equals(trenoRiferimento)) {
                            int offsetVero = tpc.offsetGiornata;
                            // The arrival goes through getOrarioArrivo, so user-defined times
                            // apply; passage numbers are one-based, hence the -1.
                            tempi.add(getOrarioArrivo(interfacciaOrario.getTreniDao().getPercorso(tpc.getIDTreno()).get(tpc.getPassaggio() - 1)) + 86400 * (offsetVero - offsetGiornata));
                        }
                    }
                }
            }
        }
        // With no such connection, nothing is written and the entry has no arrival time.
        if (!tempi.isEmpty()) {
            int temp = tempi.iterator().next();
            w.attribute("arrivalTime", temp);
            w.attribute("arrivalTimeDesc", formatOra.formatSecondOfDay(temp));
        }
    }

    /**
     * Scrive come partenza l'ultima partenza dei treni in cui il treno dato ribatte, riportata
     * all'offset di giornata del treno stesso.
     *
     * @param trenoRiferimento TrenoRiferimento (treno riferimento)
     * @param w                XmlElementWriter
     */
    private void addOraPartenzaTrenoSuccessivo(TrenoRiferimento trenoRiferimento, XmlElementWriter w) {
        // Mirror of addOraArrivoTrenoPrecedente for departures. The offset comes from the simple
        // turnback connections where this train arrives.
        int offsetGiornata = 0;
        List<DatiTrenoCorrispondente> corrs = interfacciaOrario.getCorrispondenzeDao().getCorrispondenzeDi(trenoRiferimento);
        for (DatiTrenoCorrispondente c : corrs) {
            if (c.isInArrivo(trenoRiferimento)) {
                if (c.isRibattutaSemplice()) {
                    TrenoPassaggioCorrispondenza tpc = c.findTrenoPassaggioCorrispondenza(trenoRiferimento);
                    offsetGiornata = tpc.offsetGiornata;
                }
            }
        }
        // Conterra' tutti i possibili tempi con relativo offset normalizzato.
        Set<Integer> tempi = new TreeSet<>(Comparator.reverseOrder());
        // The reversed TreeSet puts the latest shifted departure first, and that one is written.
        // Each other train contributes the departure of its first passage (index 0), not of its
        // connection passage. For example, departures 600 and 300 at offset 1, against own offset
        // 0, become 87000 and 86700, and 87000 is written.
        for (DatiTrenoCorrispondente c : corrs) {
            if (c.isInArrivo(trenoRiferimento)) {
                if (c.isRibattutaSemplice()) {
                    for (TrenoPassaggioCorrispondenza tpc : c.getTreniPassaggiCorrispondenze()) {
                        if (!tpc.getIDTreno().equals(trenoRiferimento)) {
                            int offsetVero = tpc.offsetGiornata;
                            tempi.add(getOrarioPartenza(interfacciaOrario.getTreniDao().getPercorso(tpc.getIDTreno()).get(0)) + 86400 * (offsetVero - offsetGiornata));
                        }
                    }
                }
            }
        }
        if (!tempi.isEmpty()) {
            int temp = tempi.iterator().next();
            w.attribute("departureTime", temp);
            w.attribute("departureTimeDesc", formatOra.formatSecondOfDay(temp));
        }
    }

    /**
     * Restituisce il tempo minimo di inversione aumentato (step-up) associato ad una stazione, per specifici convogli,
     * se la sosta non supera la soglia.
     *
     * @param de           DatiPercorsoLocalita
     * @param composizione IDatiComposizione
     * @return Integer (tempo di step-up, oppure null)
     */
    private Integer getStepUpTime(DatiPercorsoLocalita de, IDatiComposizione composizione) {
        // Returns the step-up time for the first key whose station and composition match, but only
        // when both times are known and the dwell is at most the threshold. For example, threshold
        // 600 with dwell 480 returns the time, while dwell 700 returns null. Once a key matches,
        // no later keys are tried.
        if (stepUpValues == null || composizione == null) {
            return null;
        }
        for (StationTrainsetPair stp : stepUpValues.keySet()) {
            if (stp.getIdLocalita() == de.idLocalita) {
                if (stp.getComposizione().equals(composizione)) {
                    if (getOrarioPartenza(de) != null && getOrarioArrivo(de) != null) {
                        if (getOrarioPartenza(de) - getOrarioArrivo(de) <= stepUpValues.get(stp).getThreshold()) {
                            return stepUpValues.get(stp).getTime();
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Restituisce il tempo minimo di sosta alla localita' di uno specifico treno.
     *
     * @param dpl       DatiPercorsoLocalita
     * @param ribattuta boolean (se il treno ribatte nella stazione)
     * @return tempo minimo di sosta in secondi.
     */
    private int getMinStopTimeTreno(DatiPercorsoLocalita dpl, boolean ribattuta) {
        // Sources in order: a fixed turnaround from TempiDao (taking the smaller of it and the
        // step-up time at a turnback), then the passage's own minimum stop time, then the
        // scheduled dwell, then 0. A step-up time alone is never returned. For example, fixed 300
        // with step-up 420 gives 300.
        DatiLocalita datiLocalita = interfacciaOrario.getLocalitaDao().getLocalita().get(dpl.idLocalita);
        String numeroTreno = interfacciaOrario.getTreniDao().getNumeroTreno(dpl.idTreno);
        String localita = datiLocalita.getDescrizione(tipoCodice);

        Integer stepup = null;
        LinkedList<DatiPercorsoLocalita> track = interfacciaOrario.getTreniDao().getPercorso(dpl.idTreno);
        // The turnback checks apply only to a passage that is neither first nor last and whose
        // previous passage has an edge. The composition is fetched with passaggio - 2 and must
        // define a minimum turnback time unless a step-up time applies. A missing value logs an
        // error and returns 0; the turnback time is only checked here, never returned.
        if (dpl.passaggio > 1 && dpl.passaggio < track.size() && track.get(dpl.passaggio - 2).datiPercorsoArco != null && ribattuta) {
            // Turnback possible, DPL AND ARCO exist.
            IDatiCambioComposizioneTreno composizione = interfacciaOrario.getTreniDao().getComposizioneTreno(dpl.idTreno, dpl.passaggio - 2);
            if (composizione == null) {
                logger.accept(TrenissimoExportMessage.errorUnknownStopTimeAtTurnback(dpl.idTreno, numeroTreno, localita, dpl.passaggio - 1));
                return 0;
            }
            stepup = getStepUpTime(dpl, composizione.getComposizione());
            if (stepup == null) {
                IDatiComposizione composizione2 = composizione.getComposizione();
                // Check that the composition has turnback definition.
                if (composizione2 == null) {
                    logger.accept(TrenissimoExportMessage.errorUnknownStopTimeAtTurnback(dpl.idTreno, numeroTreno, localita, dpl.passaggio - 1));
                    return 0;
                } else if (composizione2.getTempoMinimoDiInversione() == null) {
                    logger.accept(TrenissimoExportMessage.errorUnknownStopTimeAtTurnback(dpl.idTreno, numeroTreno, localita, dpl.passaggio, composizione2.getDescrizione(tipoCodice)));
                    return 0;
                }
            }
        }

        // This fixed turnaround, keyed by train and passage, overrides every later source in this
        // method.
        Integer fisso = interfacciaOrario.getTempiDao().getTurnaroundAt(dpl.idTreno, dpl.passaggio);
        if (fisso != null) {
            if (ribattuta && stepup != null) {
                return Math.min(fisso, stepup);
            }
            return fisso;
        }

        if (dpl.tempoDiSostaMinimo != null) {
            return dpl.tempoDiSostaMinimo;
        }

        // When the scheduled dwell is used, it is the same dwell that scriviPathEntry compares
        // against, so no short-stop warning can arise from this value.
        if (getOrarioArrivo(dpl) != null && getOrarioPartenza(dpl) != null) {
            return getOrarioPartenza(dpl) - getOrarioArrivo(dpl);
        }

        return 0;

    }

    /**
     * Scrive il file contenente le informazioni sulle distribuzioni.
     *
     * @param distribuzioni Collection<Distribution> (collezione delle distribuzioni)
     * @throws IOException errore I/O
     */
    public void scriviFileDistribuzioni(Collection<Distribution> distribuzioni,
                                        Set<UniformDistribution> uniforms) throws IOException {
        // Uniform samplers come first, each with min and max. Then comes one histogram sampler per
        // distribution with a non-empty histogram; distributions whose histogram is null or empty
        // are skipped.
        try (FileOutputStream stream = new FileOutputStream(new File(destinationDir, "distributions.xml"))) {
            try (XmlElementWriter w = new XmlElementWriter(stream)) {

                w.writeHeader(TrenoMain.trenoNaming.getHeader());

                w.element("distributions", e -> {

                    e.element("samplers", c -> {

                        for (UniformDistribution d : uniforms) {
                            c.element("entry", n -> {

                                n.attribute("name", d.getName());
                                n.element("sampler", s -> {
                                    s.attribute("class", "uniform");
                                    s.attribute("min", d.getMin());
                                    s.attribute("max", d.getMax());
                                });

                            });
                        }

                        for (Distribution d : distribuzioni) {

                            Integer minIndex = null;
                            Integer maxIndex = null;
                            List<Integer> histo = new ArrayList<>();

                            if (d.histogram == null) {
                                continue;
                            }

                            // The first pass finds the smallest and the largest histogram key.
                            for (int index : d.histogram.keySet()) {
                                int value = d.histogram.get(index);
                                if (minIndex == null || minIndex > index) {
                                    minIndex = index;
                                }
                                if (maxIndex == null || maxIndex < index) {
                                    maxIndex = index;
                                }
                            }

                            if (minIndex == null || maxIndex == null) {
                                continue;
                            }

                            // Populate data.
                            for (int index = minIndex; index <= maxIndex; index++) {
                                // Gaps between keys are filled with 0, so the values form a dense
                                // list starting at lowerBound. For example, {2: 5, 4: 1} gives
                                // lowerBound 2 and values "5,0,1".
                                if (d.histogram.containsKey(index)) {
                                    histo.add(d.histogram.get(index));
                                } else {
                                    histo.add(0);
                                }
                            }

                            String outMin = minIndex.toString();
                            StringBuilder outHisto = new StringBuilder();
                            for (int value : histo) {
                                if (outHisto.length() > 0) {
                                    outHisto.append(",");
                                }
                                outHisto.append(value);
                            }

                            c.element("entry", n -> {

                                n.attribute("name", d.getName());
                                n.element("sampler", s -> {
                                    s.attribute("class", "histogram");
                                    s.attribute("lowerBound", outMin);
                                    s.attribute("values", outHisto.toString());
                                });

                            });
                        }
                    });

                    // Default samplers, named by their class attributes, for anything not covered
                    // by a named distribution.
                    e.element("defaultDelayDistributionSampler", o -> o.attribute("class", "zeroDelay"));
                    e.element("defaultPerformancesDistributionSampler", o -> o.attribute("class", "unitPerformances"));

                });

            }
        }
    }

    /**
     * Calcola i dati sui binari di stazione.
     *
     * @param trenoRiferimento TrenoRiferimento (treno di cui valutare le info)
     * @param dpl              DatiPercorsoLocalita (dpl riferimento)
     * @param idArco           Integer (arco di uscita dalla stazione)
     * @param idArcoPrec       Integer (arco di arrivo alla stazione)
     * @return StationPathEntryData (dati del binario)
     */
    public StationPathEntryData calculateStationPathEntryData(TrenoRiferimento trenoRiferimento, DatiPercorsoLocalita dpl, Integer idArco, Integer idArcoPrec) {
        // A straight or diverging itinerary from the inbound to the outbound edge marks the
        // station as a junction for this train. The no-argument result is then returned, without
        // any track ids.
        if (idArco != null && idArcoPrec != null) {
            Set<DatiItinerarioDrittaBivio> l = interfacciaOrario.getLocalitaDao().getItinerariDrittaBivio(dpl.idLocalita);
            for (DatiItinerarioDrittaBivio idb : l) {
                if (idb.idArcoIngresso == idArcoPrec) {
                    if (idb.idArcoUscita == idArco) {
                        // Found to be a junction. Return empty.
                        return new StationPathEntryData();
                    }
                }
            }
        }

        PlatformLookup lookup = interfacciaOrario.getLocalitaDao().getPlatformLookup(dpl.idLocalita);
        // Without a platform lookup or any tracks, only a placement on the passage can give a
        // track. A virtual placement gives the no-argument result, a real one becomes both main
        // and pass track with no alternates, and no placement gives null.
        if (lookup == null || lookup.countBinari() == 0) {
            if (dpl.idBinarioPiazzamento == null) {
                // Nessun binario determinabile.
                return null;
            } else {
                // Binario di piazzamento.
                if (interfacciaOrario.getLocalitaDao().getBinari(dpl.idLocalita).get(dpl.idBinarioPiazzamento).isVirtuale()) {
                    return new StationPathEntryData();
                } else {
                    return new StationPathEntryData(dpl.idBinarioPiazzamento, dpl.idBinarioPiazzamento, Collections.emptyList());
                }
            }
        } else {
            // The train length comes from the composition at this passage and is used to drop
            // short alternates, so that composition must be present.
            Integer lunghezza = interfacciaOrario.getTreniDao().getComposizioneTreno(trenoRiferimento, dpl.passaggio).getComposizione().getLunghezza();
            Map<Integer, DatiBinario> mappa = interfacciaOrario.getLocalitaDao().getBinari(dpl.idLocalita);
            Integer idBinarioPiazzamento = dpl.idBinarioPiazzamento;
            // A placement stored on the passage takes priority. Otherwise a placement from the
            // connections data is used, and failing that the first track the lookup finds.
            if (idBinarioPiazzamento == null && interfacciaOrario.getCorrispondenzeDao().getPiazzamento(dpl.idTreno, dpl.passaggio) != null) {
                idBinarioPiazzamento = interfacciaOrario.getCorrispondenzeDao().getPiazzamento(dpl.idTreno, dpl.passaggio).getIDBinario();
            }
            LinkedList<Integer> l = lookup.findBinari(idArcoPrec, idArco, dpl.tipoPassaggio, false);
            // Alternates are computed with the same lookup and filtered by length before the main
            // track is settled.
            List<Integer> binariAlternativi = getBinariAlternativi(lookup, idArcoPrec, idArco, dpl, mappa, lunghezza);
            if (idBinarioPiazzamento == null) {
                if (l == null || l.isEmpty()) {
                    // Nessun binario di arrivo.
                    return null;
                } else {
                    idBinarioPiazzamento = l.get(0);
                }
            }

            // idBinarioPiazzamento is an Integer, so this calls List.remove(Object) and removes
            // the main track from the alternates, not an element by position.
            binariAlternativi.remove(idBinarioPiazzamento);

            // The platform filter touches only the alternates; the main track is kept even if it
            // has no platform.
            if (requirePlatforms) {
                // Non va fatto per treni merci o vuoti.
                IDatiCategoriaTreno categoria = interfacciaOrario.getAnagrafica().getCategorieDao().getCategoria(interfacciaOrario.getTreniDao().getCategoriaTreno(trenoRiferimento));
                if (categoria != null && !categoria.isMerci() && !categoria.isVuoto()) {
                    // Non va fatto per transiti e fermate di servizio, ne' se la stazione non ha marciapiedi.
                    if (!dpl.tipoPassaggio.isTransito() && !dpl.tipoPassaggio.isFermataServizio()
                            && !interfacciaOrario.getLocalitaDao().getMarciapiedi(dpl.idLocalita).isEmpty()) {
                        // Scarta i binari che non hanno marciapiede.
                        for (DatiBinario b : interfacciaOrario.getLocalitaDao().getBinari(dpl.idLocalita).values()) {
                            if (b.idMarciapiede == null) {
                                // Integer.valueOf forces remove(Object); passing the int would
                                // remove by position instead.
                                binariAlternativi.remove(Integer.valueOf(b.idBinario));
                            }
                        }
                    }
                }
            }

            // Binario di transito.
            LinkedList<Integer> l2 = lookup.findBinari(idArcoPrec, idArco, TipoPassaggio.TRANSITO, false);
            Integer b2;
            // The pass track is the first track the lookup gives for a pass through the same
            // edges, falling back to the main track. A virtual pass track makes the whole result
            // the no-argument one.
            if (l2 == null || l2.isEmpty()) {
                b2 = idBinarioPiazzamento;
            } else {
                b2 = l2.get(0);
            }
            if (interfacciaOrario.getLocalitaDao().getBinari(dpl.idLocalita).get(b2).isVirtuale()) {
                return new StationPathEntryData();
            } else {
                return new StationPathEntryData(idBinarioPiazzamento, b2, binariAlternativi);
            }
        }
    }

    /**
     * Estrae i binari alternativi, scartando quelli troppo corti per il convoglio.
     *
     * @param platformLookup PlatformLookup (binari della stazione)
     * @param idArcoPrec     Integer (id dell'arco di provenienza)
     * @param idArco         Integer (id dell'arco di uscita)
     * @param dpl            DatiPercorsoLocalita (passaggio attuale)
     * @param mappa          Map<Integer, DatiBinario> (mappa dei binari)
     * @param lunghezza      Integer (lunghezza del convoglio)
     * @return List<Integer> (binari alternativi)
     */
    private List<Integer> getBinariAlternativi(PlatformLookup platformLookup, Integer idArcoPrec, Integer idArco, DatiPercorsoLocalita dpl,
                                               Map<Integer, DatiBinario> mappa, Integer lunghezza) {
        // A single candidate is returned in a mutable ArrayList, because the caller removes
        // entries from it. With several candidates, tracks of unknown length or at least the train
        // length are kept. For example, candidates 7, 8 and 9 of length 400, 250 and 300 with a
        // 320 train keep only 7, the first candidate, and log
        // warningAlternativeStationTracksTooShort.
        LinkedList<Integer> b1 = platformLookup.findBinari(idArcoPrec, idArco, dpl.tipoPassaggio, false);
        if (b1 == null || b1.isEmpty()) {
            return Collections.emptyList();
        } else {
            if (b1.size() == 1) {
                return new ArrayList<Integer>(b1);
            } else {
                List<Integer> corretti = new ArrayList<>();
                boolean uno = false;
                for (Integer tmp : b1) {
                    // Controlla che il binario sia di lunghezza sufficiente.
                    Integer lunghezzaBinario = mappa.get(tmp).lunghezza;
                    // An unknown length, of either the track or the train, counts as fitting.
                    if (lunghezzaBinario == null || lunghezza == null || lunghezzaBinario >= lunghezza) {
                        corretti.add(tmp);
                    } else if (!dpl.tipoPassaggio.isTransito()) {
                        uno = true;
                    }
                }
                if (uno) {
                    String numeroTreno = interfacciaOrario.getTreniDao().getNumeroTreno(dpl.idTreno);
                    String localita = interfacciaOrario.getLocalitaDao().getNomeLocalita(dpl.idLocalita, tipoCodice.getID());
                    int passaggio = dpl.passaggio;
                    if (corretti.isEmpty()) {
                        logger.accept(TrenissimoExportMessage.warningAllStationTracksTooShort(dpl.idTreno, numeroTreno, localita, passaggio, lunghezza));
                    } else if (corretti.size() == 1 && corretti.get(0).equals(b1.get(0))) {
                        logger.accept(TrenissimoExportMessage.warningAlternativeStationTracksTooShort(dpl.idTreno, numeroTreno, localita, passaggio, lunghezza));
                    } else {
                        logger.accept(TrenissimoExportMessage.warningSomeStationTracksTooShort(dpl.idTreno, numeroTreno, localita, passaggio, lunghezza));
                    }
                }
                // If nothing fits, the first candidate is kept, so this filter never leaves the
                // list empty when there were candidates.
                if (corretti.isEmpty()) {
                    // Nessun binario adatto: si mantiene il primo.
                    corretti.add(b1.get(0));
                }
                return corretti;
            }
        }
    }

    /**
     * Delete all the .train files contained in the specified directory.
     * @param scenarioDir File (cartella in cui sono presenti le informazioni)
     * @throws IOException errore I/O
     */
    public static void deleteTimetable(File scenarioDir) throws IOException {
        // Recurses into subdirectories and deletes every file ending in .train. The first file
        // that cannot be deleted stops the walk with an IOException, leaving later files in place.
        // A missing path or a non-directory returns without doing anything.
        if (!scenarioDir.exists() || !scenarioDir.isDirectory()) {
            return;
        }
        // listFiles returns null on an I/O error; the loop below calls it again instead of reusing
        // this result.
        if (scenarioDir.listFiles() == null) {
            return;
        }
        for (File f : scenarioDir.listFiles()) {
            if (f.isDirectory()) {
                deleteTimetable(f);
            } else {
                if (f.getName().endsWith(".train")) {
                    if (!f.delete()) {
                        throw new IOException("File cannot be deleted: " + f);
                    }
                }
            }
        }
    }

    /**
     * Delete all the train templates contained in the specified directory.
     * @param scenarioDir File (cartella in cui sono presenti le informazioni)
     * @throws IOException errore I/O
     */
    public static void deleteTrainTemplates(File scenarioDir) throws IOException {
        // Same walk as deleteTimetable, applied to .traintemplate files.
        if (!scenarioDir.exists() || !scenarioDir.isDirectory()) {
            return;
        }
        if (scenarioDir.listFiles() == null) {
            return;
        }
        for (File f : scenarioDir.listFiles()) {
            if (f.isDirectory()) {
                deleteTrainTemplates(f);
            } else {
                if (f.getName().endsWith(".traintemplate")) {
                    if (!f.delete()) {
                        throw new IOException("File cannot be deleted: " + f);
                    }
                }
            }
        }
    }

    /**
     * Delete all the rolling stock files contained in the specified directory.
     * @param scenarioDir File (cartella in cui sono presenti le informazioni)
     * @throws IOException errore I/O
     */
    public static void deleteRollingStock(File scenarioDir) throws IOException {
        // Same walk, applied to rolling stock files ending in .trainset, .engine, .pwagon or
        // .fwagon.
        if (!scenarioDir.exists() || !scenarioDir.isDirectory()) {
            return;
        }
        if (scenarioDir.listFiles() == null) {
            return;
        }
        for (File f : scenarioDir.listFiles()) {
            String filename = f.getName();
            if (f.isDirectory()) {
                deleteRollingStock(f);
            } else {
                if (filename.endsWith(".trainset") || filename.endsWith(".engine") || filename.endsWith(".pwagon") || filename.endsWith(".fwagon")) {
                    if (!f.delete()) {
                        throw new IOException("File cannot be deleted: " + f);
                    }
                }
            }
        }
    }

    /**
     * Delete the distribution file contained in the specified directory.
     * @param scenarioDir File (cartella in cui sono presenti le informazioni)
     * @throws IOException errore I/O
     */
    public static void deleteDistributions(File scenarioDir) throws IOException {
        // Same walk, deleting only files named exactly distributions.xml, at any depth.
        if (!scenarioDir.exists() || !scenarioDir.isDirectory()) {
            return;
        }
        if (scenarioDir.listFiles() == null) {
            return;
        }
        for (File f : scenarioDir.listFiles()) {
            String filename = f.getName();
            if (f.isDirectory()) {
                deleteDistributions(f);
            } else {
                if (filename.equals("distributions.xml")) {
                    if (!f.delete()) {
                        throw new IOException("File cannot be deleted: " + f);
                    }
                }
            }
        }
    }

    /**
     * Immutable record of one run of consecutive passages inside the simulation area, with station
     * names and one-based entry and exit passage numbers. The passage fields are package-visible
     * and are read directly by the validation loop in scriviOrarioTreno.
     */
    static class PercorsoInSimArea
    {
      private final String localitaIngresso;
      final int passaggioIngresso;
      private final String localitaUscita;
      final int passaggioUscita;
  
      public PercorsoInSimArea(String localitaIngresso, int passaggioIngresso, String localitaUscita, int passaggioUscita)
      {
        this.localitaIngresso = localitaIngresso;
        this.passaggioIngresso = passaggioIngresso;
        this.localitaUscita = localitaUscita;
        this.passaggioUscita = passaggioUscita;
      }
  
      public String getLocalitaIngresso()
      {
        return this.localitaIngresso;
      }
  
      public int getPassaggioIngresso()
      {
        return this.passaggioIngresso;
      }
  
      public String getLocalitaUscita()
      {
        return this.localitaUscita;
      }
  
      public int getPassaggioUscita()
      {
        return this.passaggioUscita;
      }
    }
}
