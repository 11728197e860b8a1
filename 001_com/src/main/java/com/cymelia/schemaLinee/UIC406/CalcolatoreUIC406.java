/*
 * Computes UIC 406 capacity figures per infrastructure arc (occupancy time rate, capacity
 * consumption and train count) for groups of arcs, or loads them from a saved XML or
 * semicolon-separated file. A live run starts in caricaDatiECalcola, which stores the groups and
 * time window and starts this thread. run then selects the trains crossing the groups, builds one
 * Tratta per group, exports the trains and parses them into a planned model, and compresses each
 * section per direction. generaTratte must come before the mappa* methods, because they fold
 * results into the RisultatoArco objects held in mapTrattaToRisultatoArco. Results can then be
 * written out or shown in a CompressionViewer.
 */
package com.cymelia.schemaLinee.UIC406;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.LoadingDialog;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.micro.DatiPrestazioneMicro;
import com.cymelia.micro.ExportUtils2;
import com.cymelia.micro.ParserPrestazioniMicro;
import com.cymelia.micro.TrilogyException;
import com.cymelia.micro.TrilogyManager;
import com.cymelia.micro.WatcherResult;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TimeInterval;
import com.cyrilia.microaggr.UIC406.CompressionBoundsRenderer;
import com.cyrilia.microaggr.UIC406.LineSection;
import com.cyrilia.microaggr.UIC406.LineSectionResults;
import com.cyrilia.microaggr.UIC406.UIC406CompressionException;
import com.cyrilia.microaggr.UIC406.UIC406Configuration;
import com.cyrilia.microaggr.UIC406.UIC406LineSectionCalculator;
import com.cyrilia.microaggr.model.MAModel;
import com.cyrilia.microaggr.model.MicroAggrModelException;
import com.cyrilia.microaggr.model.Tds;
import com.cyrilia.microaggr.model.RouteInstance.TimingPointInstance;
import com.cyrilia.microaggr.model.Train;
import com.cyrilia.microaggr.utils.GraphicsManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.WatchService;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.xml.transform.TransformerConfigurationException;

import org.xml.sax.SAXException;

/**
 * Extends Thread so the compression work in run happens off the Swing event thread. A Thread can
 * be started only once, so each instance serves one call to caricaDatiECalcola. caricaRisultati
 * and caricaRisultatiXML run on the caller's thread instead.
 */
public class CalcolatoreUIC406 extends Thread {

    /**
     * Shared yyyy-MM-dd format: it builds the date part of model train names in
     * generatePlannedModel and parses the date column in parseDate.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private final MainWindowController trenoBase;
    private final InterfacciaOrario interfacciaOrario;
    private final ResourceBundle testi;
    private final boolean openCompressionViewer;
    private final IDatiTipoCodice tipoCodice;
    /**
     * Infrastructure lookups by id, taken once in the constructor; arcs, stations and lines are
     * resolved through these maps throughout the class.
     */
    private final Map<Integer, DatiArco> mapArchi;
    private final Map<Integer, DatiLinea> mapLinee;
    private final Map<Integer, DatiLocalita> mapLocalita;
    /**
     * Start and end stations of every arc id passed to the constructor, kept in insertion order; a
     * station shared by two arcs is held once.
     */
    private final HashSet<DatiLocalita> localitaDaCalcolare;
    // TRATTE
    private Set<Tratta> tratte;
    // MAPPA DELLA CAPACITY CONSUMPTION SUGLI ARCHI
    private Map<IDatiArco, Double> mapArcoToCapacityConsumption = null;
    // MAPPA CUI DO SAPER QUANTI TRENI SI TROVANO SU QUEGLI ARCHI
    private Map<IDatiArco, Integer> mapArcoToTreni = null;
    // MAPPA DELL'OCCUPANCY TIME RATE SUGLI ARCHI
    private Map<IDatiArco, Double> mapArcoToOccRate = null;
    // MAPPA DELLA TRATTA DI CIASCUN ARCO
    private Map<IDatiArco, Tratta> mapArcoToTratta;
    /**
     * Links each Tratta to the RisultatoArco of its group. Several tratte of one group point to
     * the same RisultatoArco, so per-direction figures written through one tratta are seen through
     * all of them.
     */
    private Map<Tratta, RisultatoArco> mapTrattaToRisultatoArco;
    /**
     * Arc groups to analyse, set by caricaDatiECalcola or by either load method before any other
     * step reads them.
     */
    private Collection<Raggruppamento> raggruppamenti;
    /**
     * Analysis window. Its start and end seconds and its first and last day drive the train
     * selection, the compression bounds and the day shifts from getShifts.
     */
    private TimeInterval timeInterval;
    /**
     * Progress dialog. Every progress update checks it for null, but caricaDatiECalcola uses it
     * directly.
     */
    private LoadingDialog jDialogCaricamento;
    private final File timesFile;
    private final Set<TrenoRiferimento> setTreni;
    private final CalcolatoreUIC406Callback callback;
    /**
     * Messages from the train export; generatePlannedModel treats any entry as a failure.
     */
    private ArrayList<String> trenissimoMessageSink = new ArrayList<>();
    /**
     * Per-section compression results. It stays null until run finishes compressing or
     * caricaRisultatiXML loads them, and scriviRisultatiXML writes nothing while it is null.
     */
    private Collection<RisultatiCompressioneTratta> risultatiCompressione = null;
    /**
     * When true, generatePlannedModel fits the model to the planned timetable with
     * imposePlannedTimetable; otherwise it only adjusts stop times with setStopTimes.
     */
    private boolean forceModelToPlanned = false;
    /**
     * Built in caricaDatiECalcola from the window and the additional time rate, or taken from an
     * XML bundle; it supplies the compression bounds to the calculator and to the viewer.
     */
    private UIC406Configuration uic406Configuration = null;
    /**
     * Suffix searched for in model train keys to cut out the numeric train id; when it is not
     * found after position 0, the key is cut at its last S instead.
     */
    private String suffissoTreno = "D";
    /**
     * Descriptors of sections whose compression came out unfeasible; cleared at the start of
     * comprimiTratte.
     */
    private final List<String> compressionWarnings = new ArrayList<>();
    /**
     * Arrival and departure mismatches of more than 60 seconds found while imposePlannedTimetable
     * fits the model.
     */
    private final List<String> modelWarnings = new ArrayList<>();
    private CompressionViewer compressionViewer = null;
    private boolean peakHour;
    private MAModel simulatedModel = null;
    private MAModel plannedModel = null;
    /**
     * Maps each model train name, including the day-shifted copies, back to its timetable train.
     * generatePlannedModel fills it; the stop-time methods and the train count read it.
     */
    private Map<String, TrenoRiferimento> nomeTrenoModelloToIDTreno = null;

    /**
     * Every id in idArchi must be a key of the infrastructure arc map, because the arc is read
     * without a null check. The arc's two end stations are then added to localitaDaCalcolare.
     */
    public CalcolatoreUIC406(MainWindowController trenoBase, InterfacciaOrario interfacciaOrario, IDatiTipoCodice tipoCodice, Set<Integer> idArchi, ResourceBundle testi, boolean openCompressionViewer) {

        mapLinee = interfacciaOrario.getInfrastruttura().getMapLinee();
        mapLocalita = interfacciaOrario.getInfrastruttura().getMapLocalita();
        mapArchi = interfacciaOrario.getInfrastruttura().getMapArchi();

        this.trenoBase = trenoBase;
        this.interfacciaOrario = interfacciaOrario;
        this.tipoCodice = tipoCodice;
        this.testi = testi;
        this.openCompressionViewer = openCompressionViewer;

        setTreni = interfacciaOrario.getGestoreTreni().getTreni();
        timesFile = new File(TrenoMain.baseDir + "UIC406Times.txt");
        callback = null;

        localitaDaCalcolare = new LinkedHashSet<>();

        for (int id : idArchi) {
            DatiArco arco = mapArchi.get(id);
            localitaDaCalcolare.add(mapLocalita.get(arco.idLocalitaProvenienza));
            localitaDaCalcolare.add(mapLocalita.get(arco.idLocalitaDestinazione));
        }
    }

    /**
     * Null until run or a load method fills it, and set back to null at the start of each run; the
     * same holds for the two getters below.
     */
    public Map<IDatiArco, Double> getMapArcoToCapacityConsumption() {
        return mapArcoToCapacityConsumption;
    }

    public Map<IDatiArco, Integer> getMapArcoToTreni() {
        return mapArcoToTreni;
    }

    public Map<IDatiArco, Double> getMapArcoToOccRate() {
        return mapArcoToOccRate;
    }

    /**
     * True when the train's times go backwards somewhere along its path, which
     * getCorrezioneCavalloMezzanotte takes as running past midnight.
     */
    private boolean circolaCavalloMezzanotte(TrenoRiferimento treno) {
        return getCorrezioneCavalloMezzanotte(treno).isPresent();
    }

    /**
     * Walks the path keeping the last time seen. It returns the index of the first entry whose
     * arrival (code 1) or departure (code 2) is earlier than that time. Example: departure 85800
     * at entry 0 and arrival 600 at entry 1 give (1, 1). An entry with no arrival only records its
     * departure without comparing, so such an entry must carry a departure. Empty means no time
     * goes backwards.
     */
    private Optional<Pair<Integer, Integer>> getCorrezioneCavalloMezzanotte(TrenoRiferimento treno) {
        int lastTime = -1;
        int index = 0;
        for (DatiPercorsoLocalita percorsoLocalita : interfacciaOrario.getGestoreTreni().getPercorso(treno)) {
            if (Objects.isNull(percorsoLocalita.oraArrivo)) {
                lastTime = percorsoLocalita.oraPartenza;
            } else {
                if (percorsoLocalita.oraArrivo < lastTime) {
                    return Optional.of(new Pair<>(index, 1));
                }
                lastTime = percorsoLocalita.oraArrivo;
                if (Objects.nonNull(percorsoLocalita.oraPartenza)) {
                    if (percorsoLocalita.oraPartenza < lastTime) {
                        return Optional.of(new Pair<>(index, 2));
                    }
                    lastTime = percorsoLocalita.oraPartenza;
                }
            }
            index++;
        }
        return Optional.empty();
    }

    /**
     * Lists the day offsets at which the train must appear in the model. -1 applies when the
     * window does not start on day 0, the train crosses midnight and it has a passage on the day
     * before. 0 applies when it has a passage on the first day. 1 applies when the window spans
     * more than one day and it has a passage on the last day. Example: window days 3 to 4 and an
     * overnight train with passages on days 2 and 3 give [-1, 0].
     */
    private List<Integer> getShifts(TrenoRiferimento treno) {
        List<Integer> shifts = new ArrayList<>();
        boolean circolaCavalloMezzanotte = circolaCavalloMezzanotte(treno);

        if (timeInterval.getGiornataInizio() > 0 && circolaCavalloMezzanotte && interfacciaOrario.getPercorsi().isPassageOnDay(treno, timeInterval.getGiornataInizio() - 1, 1)) {
            shifts.add(-1);
        }
        if (interfacciaOrario.getPercorsi().isPassageOnDay(treno, timeInterval.getGiornataInizio(), 1)) {
            shifts.add(0);
        }
        if (timeInterval.getGiornataFine() > timeInterval.getGiornataInizio() && interfacciaOrario.getPercorsi().isPassageOnDay(treno, timeInterval.getGiornataFine(), 1)) {
            shifts.add(1);
        }
        return shifts;
    }

    /**
     * Keeps the trains running in the window that are active, belong to an active collection and
     * have at least one path arc inside some group. The inner break stops at the first matching
     * group and the outer break at the first matching arc, so each train is tested only until it
     * qualifies.
     */
    private Set<TrenoRiferimento> getTreniAttivi() {
        HashSet<TrenoRiferimento> trenoRiferimentos = new LinkedHashSet<>();

        for (TrenoRiferimento treno : interfacciaOrario.getPercorsi().findRunningTrains(timeInterval)) {
            if (interfacciaOrario.getGestoreTreni().isAttivo(treno) && interfacciaOrario.getFiltroCollezioni().isCollezioneAttiva(interfacciaOrario.getGestoreTreni().getCollezioneTreno(treno))) {
                // test if it is useful to make the train simulation
                LinkedList<DatiPercorsoLocalita> percorso = interfacciaOrario.getGestoreTreni().getPercorso(treno);
                boolean passaPerRaggruppamento = false;

                for (DatiPercorsoLocalita datiPercorsoLocalita : percorso) {
                    if (datiPercorsoLocalita.datiPercorsoArco != null) {
                        for (Raggruppamento raggruppamento : raggruppamenti) {
                            if (raggruppamento.contieneArco(interfacciaOrario.getInfrastruttura().getMapArchi().get(datiPercorsoLocalita.datiPercorsoArco.idArco))) {
                                passaPerRaggruppamento = true;
                                break;
                            }
                        }
                        if (passaPerRaggruppamento) {
                            trenoRiferimentos.add(treno);
                            break;
                        }
                    }
                }
            }
        }

        return trenoRiferimentos;
    }

    @Override
    public void run() {
        // A short pause before the work starts; an interrupt is ignored and the calculation goes
        // on.
        try {
            sleep(10);
        } catch (InterruptedException e) {
        }

        try {
            // Clears the results of any earlier run, so while this one works the getters return
            // null rather than values from the earlier run.
            simulatedModel = null;
            plannedModel = null;
            risultatiCompressione = null;
            mapArcoToCapacityConsumption = null;
            mapArcoToTreni = null;
            mapArcoToOccRate = null;
            mapTrattaToRisultatoArco = new HashMap<>();

            // The selection depends only on the stored groups and window, so it can run before the
            // tratte are built.
            Set<TrenoRiferimento> treniAttivi = getTreniAttivi();

            // Progress goes 5, 10, 80, 90, 95 and 100 across the stages; the compression stage
            // takes the largest share.
            if (jDialogCaricamento != null) {
                jDialogCaricamento.setValue(5);
            }

            generaTratte();

            if (jDialogCaricamento != null) {
                jDialogCaricamento.setValue(10);
            }

            risultatiCompressione = comprimiTratte(treniAttivi);
            if (risultatiCompressione == null) {
                return;
            }

            // Built after compression and read later by isArcoOnTrattaSempliceBinario.
            mapArcoToTratta = mappaArcoToTratta();

            if (jDialogCaricamento != null) {
                jDialogCaricamento.setValue(80);
            }

            // The three per-arc maps come from the same results. Each call also updates the shared
            // RisultatoArco objects: occupancy and capacity by minimum, train count by maximum.
            mapArcoToOccRate = mappaOccRate(risultatiCompressione);

            if (jDialogCaricamento != null) {
                jDialogCaricamento.setValue(90);
            }

            mapArcoToCapacityConsumption = mappaCapacityConsumption(risultatiCompressione);

            if (jDialogCaricamento != null) {
                jDialogCaricamento.setValue(95);
            }

            mapArcoToTreni = mappaNoTreniPerArco(risultatiCompressione);

            if (jDialogCaricamento != null) {
                jDialogCaricamento.setValue(100);
                jDialogCaricamento.setVisible(false);
            }

            // Warnings do not stop the run: they are shown after the progress dialog closes, and
            // completion is still reported.
            if (!compressionWarnings.isEmpty() || !modelWarnings.isEmpty()) {
                Dialogs.showMessage(null, getCompressionWarningsMessage(), Dialogs.WARNING_MESSAGE_TYPE);
            }
        } catch (UIC406Exception e) {
            if (jDialogCaricamento != null) {
                try {
                    jDialogCaricamento.setVisible(false);
                } catch (Exception e1) {
                }
            }
            if (callback != null) {
                callback.calcoloUIC405fallito(e);
            } else {
                Dialogs.showMessageWithType(null, e.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            }
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (jDialogCaricamento != null) {
                jDialogCaricamento.setVisible(false);
            }
            UIC406Exception ex = new UIC406Exception(e.toString());
            if (callback != null) {
                callback.calcoloUIC405fallito(ex);
            } else {
                Dialogs.showMessageWithType(null, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            }
            return;
        }

        // Reached only when no exception was caught above.
        if (callback != null) {
            callback.calcoloUIC405completato();
        }
    }

    /**
     * Empty when the arc lies in no tratta; otherwise true for a single-track tratta.
     * mapArcoToTratta must already be set, which happens in run, caricaRisultatiXML or
     * caricaRisultati.
     */
    Optional<Boolean> isArcoOnTrattaSempliceBinario(IDatiArco arco) {
        Tratta tratta = mapArcoToTratta.get(arco);
        if (Objects.isNull(tratta)) {
            return Optional.empty();
        }
        return Optional.of(!tratta.isDoppioBinario());
    }

    /**
     * Model warnings come first, under a header ending in the TOL value followed by s, then
     * compression warnings, each item on its own tab-indented line. With both lists empty the
     * result is an empty string, though run only calls this when one list has entries.
     */
    private String getCompressionWarningsMessage() {
        String message = "";
        if (!modelWarnings.isEmpty()) {
            message += testi.getString("UIC406.erroriNelModello") + " " + TOL + "s\n" + String.join("\n", modelWarnings.stream().map(s -> "\t" + s).collect(Collectors.toList()));
        }
        if (!compressionWarnings.isEmpty()) {
            message += testi.getString("UIC406.trovataCompressioneInfattibile") + "\n" + String.join("\n", compressionWarnings.stream().map(s -> "\t" + s).collect(Collectors.toList()));
        }
        return message;
    }

    /**
     * Entry point for a live calculation. It stores the inputs and builds the configuration, then
     * starts the thread and shows the progress dialog, which must not be null.
     */
    public void caricaDatiECalcola(Collection<Raggruppamento> raggruppamenti, double additionalTimeRate, boolean peakHour, boolean plannedModel, TimeInterval timeInterval, LoadingDialog jDialogCaricamento) {
        this.raggruppamenti = raggruppamenti;
        this.timeInterval = timeInterval;
        this.peakHour = peakHour;
        forceModelToPlanned = plannedModel;

        // A window whose start is later than its end wraps past midnight, so a day is added to the
        // end. Example: start 79200 and end 7200 give an end of 93600 seconds.
        int secondiFine = timeInterval.getSecondiFine();
        if (timeInterval.getSecondiInizio() > timeInterval.getSecondiFine()) {
            secondiFine += 24 * 3600;
        }
        this.uic406Configuration = new UIC406Configuration(false, timeInterval.getSecondiInizio(), secondiFine, additionalTimeRate);
        this.jDialogCaricamento = jDialogCaricamento;

        jDialogCaricamento.setMaximum(100);

        // avvia calcoli; the thread is started from the event queue, so it begins after the
        // modal dialog is shown
        SwingUtilities.invokeLater(this::start);

        // apri finestra di caricamento
        jDialogCaricamento.setVisible(true);
    }

    /**
     * Returns the first station of the set, in its iteration order, that differs from the given
     * one, or null when the set holds nothing else. With the two ends of a group this yields the
     * opposite end.
     */
    private static DatiLocalita getTheOther(Set<DatiLocalita> stazioni, DatiLocalita localita) {
        for (DatiLocalita datiLocalita : stazioni) {
            if (!datiLocalita.equals(localita)) {
                return datiLocalita;
            }
        }
        return null;
    }

    /**
     * Builds one Tratta per group, in group order. When all arcs of a group leave from a single
     * station, the group is single track. Otherwise the station whose first arc is DN gives the
     * start, its opposite end gives the finish and its arcs form the direct list; any other entry
     * gives the inverse list. With no DN entry the start, finish and direct list stay null. The
     * method ends by rebuilding mapTrattaToRisultatoArco from the new tratte.
     */
    private void generaTratte() throws UIC406Exception {
        tratte = new LinkedHashSet<>();

        for (Raggruppamento raggruppamento : raggruppamenti) {
            Set<DatiLocalita> stazioniEstremita = raggruppamento.getStazioniEstremita(mapArchi, mapLocalita);
            Map<DatiLocalita, List<IDatiArco>> archiPerLocalitaPartenza = raggruppamento.getArchiPerLocalitaPartenza(mapArchi, mapLocalita);

            Tratta tratta;
            if (archiPerLocalitaPartenza.size() == 1) {
                DatiLocalita localita1 = archiPerLocalitaPartenza.keySet().iterator().next();
                DatiLocalita localita2 = getTheOther(stazioniEstremita, localita1);
                List<IDatiArco> archi = archiPerLocalitaPartenza.values().iterator().next();
                tratta = Tratta.onSingleTrack(interfacciaOrario, localita1, localita2, archi);
            } else {
                DatiLocalita localita1 = null, localita2 = null;
                List<IDatiArco> archiDritti = null, archiInversi = null;
                for (Map.Entry<DatiLocalita, List<IDatiArco>> entry : archiPerLocalitaPartenza.entrySet()) {
                    // The direction of each start station's list is judged from its first arc
                    // only.
                    if (entry.getValue().get(0).getUsoArco() == IDatiArco.UsoArco.DN) {
                        localita1 = entry.getKey();
                        localita2 = getTheOther(stazioniEstremita, localita1);
                        archiDritti = entry.getValue();
                    } else {
                        archiInversi = entry.getValue();
                    }
                }
                tratta = Tratta.onDoubleTrack(interfacciaOrario, localita1, localita2, archiDritti, archiInversi);
            }

            tratte.add(tratta);
        }

        mapTrattaToRisultatoArco = calcolaMappaTrattaRisultatoArco(raggruppamenti, tratte);
    }

    /**
     * Gives each group a fresh RisultatoArco and links to it every tratta that shares an arc with
     * the group. A tratta that touches a group must have all its direct arcs inside it, and the
     * RisultatoArco must place the tratta in its AB or BA direction; either failure throws. A
     * tratta touching several groups ends up linked to the last one, since put replaces the
     * earlier entry.
     */
    private Map<Tratta, RisultatoArco> calcolaMappaTrattaRisultatoArco(Collection<Raggruppamento> raggruppamenti, Set<Tratta> tratte) throws UIC406Exception {
        Map<Tratta, RisultatoArco> mapTrattaToRisultatoArco = new HashMap<>();

        for (Raggruppamento raggruppamento : raggruppamenti) {
            RisultatoArco risultatoArco = new RisultatoArco();
            Set<Tratta> tratteRaggruppamento = new LinkedHashSet<>();

            for (Tratta tratta : tratte) {
                // True when the tratta shares no arc, in either direction, with this group.
                boolean condizione1 = !raggruppamento.containsAny(tratta.getArchiDritti()) && !raggruppamento.containsAny(tratta.getArchiInversi());
                if (!condizione1) {
                    if (!raggruppamento.containsAll(tratta.getArchiDritti())) {
                        throw new UIC406Exception(testi.getString("UIC406.modelloNonCompatibile"));
                    } else {
                        tratteRaggruppamento.add(tratta);
                    }
                }
            }
            risultatoArco.setRaggruppamento(tratteRaggruppamento);

            for (Tratta tratta : tratteRaggruppamento) {
                if (!risultatoArco.doesRaggruppamentoABContainTratta(tratta) && !risultatoArco.doesRaggruppamentoBAContainTratta(tratta)) {
                    throw new UIC406Exception(testi.getString("UIC406.problemiModelloInfrastruttura"));
                } else {
                    mapTrattaToRisultatoArco.put(tratta, risultatoArco);
                }
            }
        }
        return mapTrattaToRisultatoArco;
    }

    /**
     * Writes one pattern file per train and returns the file names in train order. A train that
     * changes line at a halt or other-type station aborts the whole export. Performance data that
     * parse to null fall back to a default DatiPrestazioneMicro. Runtime errors are rethrown as
     * UIC406Exception with their message, and exporter messages go to messageSink.
     */
    private Set<String> scriviTrainFiles(Set<TrenoRiferimento> treni) throws UIC406Exception, IOException {
        Set<String> files = new LinkedHashSet<>();
        ExportUtils2 exportUtils2 = new ExportUtils2(TrilogyManager.getCurrentInputFolder(), interfacciaOrario, tipoCodice, trenissimoExportMessage -> messageSink(trenissimoExportMessage.getMessage()));
        for (TrenoRiferimento treno : treni) {
            Integer failedStationId = getCambiLineainHaltOService(treno);
            if (failedStationId != null) {
                throw new UIC406Exception("Train " + interfacciaOrario.getGestoreTreni().getNomeFamiglia(treno) + " has a line change in halt or service station " + mapLocalita.get(failedStationId).getDescrizione(tipoCodice));
            }
            DatiPrestazioneMicro datiPrestazioneMicro;
            try {
                // Performance data come from the train's TDP calculation string, parsed first to a
                // map and then to a DatiPrestazioneMicro.
                datiPrestazioneMicro = ParserPrestazioniMicro.prestazioniDaMap(ParserPrestazioniMicro.stringToMap(interfacciaOrario.getGestoreTreni().getDatiCalcoloTDP(treno)));
                if (datiPrestazioneMicro == null) {
                    datiPrestazioneMicro = new DatiPrestazioneMicro();
                }
                files.add(exportUtils2.scriviFilePatternFermataNormale(treno, datiPrestazioneMicro));
                suffissoTreno = "D";
            } catch (RuntimeException e) {
                throw new UIC406Exception(e.getMessage());
            }
        }
        return files;
    }

    /**
     * Exports the trains and waits for the files, then parses them into plannedModel and renames
     * each train to number@date. It adjusts stop times, adds day-shifted copies and drops trains
     * with no passage on the first day. The wait happens only when at least one file was written.
     */
    private void generatePlannedModel(Set<TrenoRiferimento> treni) throws TrilogyException, UIC406Exception, IOException {
        // create a watchKey and wait for the exported train files
        WatchService watchService = TrilogyManager.createWatchKey();

        Set<String> files = scriviTrainFiles(treni);

        List<WatcherResult> results;
        if (!files.isEmpty()) {
            // Blocks until the exported files are reported; each WatcherResult says whether one
            // train succeeded.
            results = TrilogyManager.waitForFiles(watchService, files);
        } else {
            results = new ArrayList<>();
        }

        // effettuata l'esportazione, si processano i dati del modello
        String messages = null;
        // Any collected export message makes messages non-null and so fails this step; a null
        // message adds no text but still counts. Example: the sink a, null gives a followed by one
        // newline.
        for (String messaggio : trenissimoMessageSink) {
            messages = (messages == null ? "" : messages) + (messaggio == null ? "" : (messaggio + "\n"));
        }

        // get the results
        for (WatcherResult result : results) {
            // Each failed watcher result is appended as descriptor: error, separated from earlier
            // text by a newline.
            if (!result.isSuccess()) {
                messages = (messages == null ? "" : messages + "\n") + result.getTrainDescriptor() + ": " + result.getErrorMessage();
            }
        }

        // throw if messages is not null
        if (messages != null) {
            throw new UIC406Exception(MessageFormat.format(testi.getString("UIC406.erroreRTCMicro"), messages));
        }

        // Parsed from the same input folder the train files were exported to.
        plannedModel = MAModel.parseFromTrenissimo(TrilogyManager.getCurrentInputFolder());
        this.nomeTrenoModelloToIDTreno = new HashMap<>();
        // Keys are read from a snapshot, so renaming during the loop cannot disturb the iteration.
        // The train id is the text before the last suffissoTreno when that suffix occurs after
        // position 0, otherwise the text before the last S. For example, key 1234D gives id 1234.
        // Non-numeric text throws NumberFormatException.
        for (String key : new ArrayList<>(plannedModel.getTrains().keySet())) {
            int idt;
            if (key.lastIndexOf(suffissoTreno) > 0) {
                idt = Integer.parseInt(key.substring(0, key.lastIndexOf(suffissoTreno)));
            } else {
                idt = Integer.parseInt(key.substring(0, key.lastIndexOf("S")));
            }
            TrenoRiferimento treno = interfacciaOrario.getTrain(idt);
            String numeroTreno = interfacciaOrario.getGestoreTreni().getNumeroTreno(treno);
            // Every train first gets the window's start date, whatever its day shifts; copies for
            // other days are named below.
            String name = numeroTreno + "@" + sdf.format(timeInterval.getDataInizio());

            plannedModel.renameTrain(key, name);
            nomeTrenoModelloToIDTreno.put(name, treno);
        }

        for (Train train : plannedModel.getTrains().values()) {
            // The colour is looked up through the name map filled just above, so this loop must
            // follow the renaming.
            train.setColor(interfacciaOrario.getGestoreTreni().getColore(nomeTrenoModelloToIDTreno.get(train.getTrainId()), true));
        }

        // Both branches look trains up by their new names in nomeTrenoModelloToIDTreno, so they
        // must run after the renaming and before any copies are added.
        if (forceModelToPlanned) {
            imposePlannedTimetable();
        } else {
            setStopTimes();
        }

        // duplica treni
        List<Train> trainsToRemove = new ArrayList<>();
        // Iterates a snapshot so copies created here are not visited again. For shift -1 or 1, the
        // copy is named from the text before @ followed by the shifted date, and it is moved by
        // shift × 86400 seconds, for example -86400 for the day before. The original stays only
        // when 0 is among the shifts.
        for (Train train : new ArrayList<>(plannedModel.getTrains().values())) {
            // attiva in almeno un giorno del periodo
            // cambia la data con le date del periodo
            TrenoRiferimento treno = nomeTrenoModelloToIDTreno.get(train.getTrainId());

            List<Integer> shifts = getShifts(treno);
            for (Integer shift : shifts) {
                if (shift != 0) {
                    // Converts the start date to a LocalDate in the system time zone before adding
                    // the shift, then back to a Date at the start of that day for formatting.
                    LocalDate ld = timeInterval.getDataInizio().toInstant().atZone(ZoneId.systemDefault()).toLocalDate().plusDays(shift);
                    String newName = train.getTrainId().split("@")[0] + sdf.format(Date.from(ld.atStartOfDay(ZoneId.systemDefault()).toInstant()));
                    Train nt = plannedModel.copyTrain(train, newName).shift(shift * 24 * 3600);
                    // The copy is registered under its own name so later lookups resolve it to the
                    // same timetable train.
                    nomeTrenoModelloToIDTreno.put(nt.getTrainId(), treno);
                }
            }
            if (!shifts.contains(0)) {
                trainsToRemove.add(train);
            }
        }
        // Trains without a shift-0 passage are removed only after the loop. Remaining trains still
        // without a colour then get a random one.
        plannedModel.removeTrains(trainsToRemove);
        // assegna colori casuali ai treni senza colore
        GraphicsManager.assignRandomColors(plannedModel.getTrains().values().stream().filter(train -> Objects.isNull(train.getColor())).collect(Collectors.toList()));
    }

    /**
     * Train number to timetable train for the trains being compressed, rebuilt by comprimiTratte;
     * when two trains share a number the later one wins.
     */
    Map<String, TrenoRiferimento> numeroTrenoToIDTreno = null;

    /**
     * Tolerance passed to stretchBetweenTimingPointsToArrival and quoted, followed by s, in the
     * model warnings header.
     */
    private static final int TOL = 30;

    /**
     * Builds the planned model, then runs the line-section calculator on section 0 of each tratta,
     * and on section 1 as well for double track. Each unfeasible run adds the tratta descriptor to
     * compressionWarnings, so a double-track tratta can appear twice. Input and output errors
     * print their trace to standard output and become a UIC406Exception with a generic message.
     */
    private Set<RisultatiCompressioneTratta> comprimiTratte(Set<TrenoRiferimento> treni) throws UIC406Exception {
        // get the erroneous results for visualisation
        compressionWarnings.clear();

        Set<RisultatiCompressioneTratta> risultati = new HashSet<>();

        numeroTrenoToIDTreno = new HashMap<>();
        treni.forEach(t -> numeroTrenoToIDTreno.put(interfacciaOrario.getGestoreTreni().getNumeroTreno(t), t));

        try {
            generatePlannedModel(treni);
            // Now I have the model, so I pass it to the UIC406 module
            Map<Tratta, List<LineSection>> mapTrattaToLineSections = mappaTratteToLineSections(plannedModel);
            // Index 0 of each list holds the direct or single-track section and index 1 the
            // inverse one, as built by mappaTratteToLineSections.
            for (Map.Entry<Tratta, List<LineSection>> trattaToLineSections : mapTrattaToLineSections.entrySet()) {
                Tratta tratta = trattaToLineSections.getKey();
                RisultatiCompressioneTratta ris;
                    LineSectionResults resultsDritti = UIC406LineSectionCalculator.forPlannedModel(plannedModel, trattaToLineSections.getValue().get(0), uic406Configuration).run();
                    if (resultsDritti.isUnfeasible()) {
                        compressionWarnings.add(tratta.getDescriptor(tipoCodice));
                    }
                    ris = new RisultatiCompressioneTratta(tratta, resultsDritti);
                if (ris.getTratta().isDoppioBinario()) {
                        LineSectionResults resultsInversi = UIC406LineSectionCalculator.forPlannedModel(plannedModel, trattaToLineSections.getValue().get(1), uic406Configuration).run();
                        if (resultsInversi.isUnfeasible()) {
                            compressionWarnings.add(tratta.getDescriptor(tipoCodice));
                        }
                        ris.setResultsInversi(resultsInversi);
                }
                risultati.add(ris);
            }
        } catch (IOException | TrilogyException e) {
            e.printStackTrace(System.out);
            throw new UIC406Exception(MessageFormat.format(testi.getString("UIC406.erroreRTCMicro"), "error during reading/writing RTC files"));
        }

        // Another short pause; an interrupt is ignored.
        try {
            sleep(10);
        } catch (InterruptedException e) {
        }

        return risultati;
    }

    /**
     * Walks each train's timing points side by side with its path, so the two must match entry for
     * entry. Entry 0 sets the base time from the planned departure; the last entry and
     * non-stopping points are left alone. At a stop, the stop time becomes the smaller of the
     * minimum stop and the gap between planned and model departure. Example: minimum 60, planned
     * departure 3600 and model departure 3580 give min(60, 20) = 20.
     */
    private void setStopTimes() throws UIC406Exception {
        // need to set the stop times of the model properly
        for (Train train : plannedModel.getTrains().values()) {
            TrenoRiferimento treno = nomeTrenoModelloToIDTreno.get(train.getTrainId());
            Optional<Pair<Integer, Integer>> correzioneCavalloMezzanotte = getCorrezioneCavalloMezzanotte(treno);
            int j = 0;
            int t = 0;
            for (TimingPointInstance tpi : train.getTimingPoints()) {
                DatiPercorsoLocalita elementoPercorso = interfacciaOrario.getGestoreTreni().getPercorso(treno).get(j);
                if (j == 0) {
                    train.setBaseTime(elementoPercorso.oraPartenza);
                }// sia la partenza che l'arrivo nell'ultima stazione non sono necessari
                else if (j < train.getTimingPoints().size() - 1 && tpi.isStop()) {
                    // Read before the stop time is changed, so it reflects the model's own
                    // running.
                    int effectiveDeparture = train.getDepartureTime(tpi);
                    int minimumStopping = elementoPercorso.tempoDiSostaMinimo;
                    // From the midnight index onwards, whether the backward step was at arrival or
                    // departure, planned times are taken one day later; t stays 86400 for the rest
                    // of the path.
                    if (correzioneCavalloMezzanotte.isPresent() && correzioneCavalloMezzanotte.get().getFirst() <= j) {
                        t = 24 * 3600;
                    }
                    minimumStopping = Math.min(minimumStopping, elementoPercorso.oraPartenza + t - effectiveDeparture);
                    try {
                        tpi.getLocationTiming().setStopTime(minimumStopping);
                        tpi.getLocationTiming().setMinimumStopTime(elementoPercorso.tempoDiSostaMinimo);
                    } catch (MicroAggrModelException e) {
                        throw new UIC406Exception(e.getMessage());
                    }
                }
                j++;
            }
        }
    }

    /**
     * Fits each train to its planned times. For every timing point after the first, the running
     * from the previous point is stretched so the model arrival meets the planned arrival within
     * TOL. Any arrival or departure off by more than 60 seconds is logged to modelWarnings. Timing
     * points and path entries are paired by index.
     */
    private void imposePlannedTimetable() throws UIC406Exception {
        // need to set the stop times of the model properly
        for (Train train : plannedModel.getTrains().values()) {
            TrenoRiferimento treno = nomeTrenoModelloToIDTreno.get(train.getTrainId());
            Optional<Pair<Integer, Integer>> correzioneCavalloMezzanotte = getCorrezioneCavalloMezzanotte(treno);
            List<TimingPointInstance> timingPoints = train.getTimingPoints();
            List<DatiPercorsoLocalita> percorso = interfacciaOrario.getGestoreTreni().getPercorso(treno);
            TimingPointInstance previousTp = null;

            int toffset = 0;
            for (int i = 0; i < timingPoints.size(); i++) {
                TimingPointInstance currentTp = timingPoints.get(i);
                DatiPercorsoLocalita next = percorso.get(i);

                if (i == 0) {
                    train.setBaseTime(next.oraPartenza);
                } else {
                    // toffset becomes 86400 at the index where a backward arrival was found and
                    // stays so for the rest of the path. A backward departure switches it only at
                    // the stop below, after the arrival there has been fitted.
                    if (correzioneCavalloMezzanotte.isPresent() && correzioneCavalloMezzanotte.get().getFirst() == i && correzioneCavalloMezzanotte.get().getSecond() == 1) {
                        toffset = 24 * 3600;
                    }
                    train.stretchBetweenTimingPointsToArrival(previousTp, currentTp, toffset + next.oraArrivo, TOL);
                    int effectiveArrival = train.getArrivalTime(currentTp);
                    // An arrival more than 60 seconds away from the plan is only reported; the fit
                    // continues.
                    if (Math.abs(effectiveArrival - (toffset + next.oraArrivo)) > 60) {
                        modelWarnings.add("train " + train.getTrainId() + " arr @ " + currentTp.getLocationId() + " planned: " + (toffset + next.oraArrivo) + ", model: " + effectiveArrival);
                    }

                    if (i < timingPoints.size() - 1 && currentTp.isStop()) {
                        // set minimum stop times
                        if (correzioneCavalloMezzanotte.isPresent() && correzioneCavalloMezzanotte.get().getFirst() == i && correzioneCavalloMezzanotte.get().getSecond() == 2) {
                            toffset = 24 * 3600;
                        }

                        // The stop time covers the wait until the planned departure but never
                        // drops below the minimum stop. Example: model arrival 3600, planned
                        // departure 3720 and minimum 60 give max(120, 60) = 120.
                        int stopTime = next.oraPartenza + toffset - effectiveArrival;
                        int derivedMinimumStop = Math.max(stopTime, next.tempoDiSostaMinimo);
                        try {
                            currentTp.getLocationTiming().setStopTime(derivedMinimumStop);
                            currentTp.getLocationTiming().setMinimumStopTime(next.tempoDiSostaMinimo);
                        } catch (MicroAggrModelException e) {
                            throw new UIC406Exception(e.getMessage());
                        }

                        // check if the departure is OK
                        int effectiveDeparture = train.getDepartureTime(currentTp);
                        // The departure is read after the stop time is set, so it shows whether
                        // the planned departure was reached.
                        if (Math.abs(effectiveDeparture - (toffset + next.oraPartenza)) > 60) {
                            modelWarnings.add("train " + train.getTrainId() + " dep @ " + currentTp.getLocationId() + " planned: " + (toffset + next.oraPartenza) + ", model: " + effectiveDeparture);
                        }
                    }
                }
                previousTp = currentTp;
            }
        }

    }

    // torna l'id della stazione in cui avvengono cambi linea in fermata o servizio
    private Integer getCambiLineainHaltOService(TrenoRiferimento treno) {
        DatiPercorsoLocalita prevfp = null;
        for (DatiPercorsoLocalita dpl : interfacciaOrario.getGestoreTreni().getPercorso(treno)) {
            // Skips the first entry and entries without an arc. It compares the line of the arc
            // reaching this entry with the line of the previous entry's arc, and the method
            // returns null when no such change happens at a halt or other-type station.
            if ((null != prevfp) && (null != dpl.datiPercorsoArco)) {
                if ((mapLocalita.get(dpl.idLocalita).getTipo().isFermata()) || (mapLocalita.get(dpl.idLocalita).getTipo().isOther())) {
                    if (!Objects.equals(
                            mapArchi.get(prevfp.datiPercorsoArco.idArco).idLinea,
                            mapArchi.get(dpl.datiPercorsoArco.idArco).idLinea)) {
                        return dpl.idLocalita;
                    }
                }
            }
            prevfp = dpl;
        }

        return null;
    }

    // crea la mappa arco -> capacity consumption
    private Map<IDatiArco, Double> mappaCapacityConsumption(Collection<RisultatiCompressioneTratta> risultatiCompressione) {
        // mappa singola per capacity consumption
        Map<IDatiArco, Double> retMapArcoToCapacityConsumption = new HashMap<>();

        // Tratte with no group result are skipped. For double track, the direct result goes to the
        // direct arcs and the AB figure, and the inverse result goes to the inverse arcs and the
        // BA figure, each only when the group places the tratta in that direction. A single-track
        // result applies to both directions and all arcs. Group figures keep the smallest value
        // met, so their starting value in RisultatoArco is an upper bound.
        for (RisultatiCompressioneTratta ris : risultatiCompressione) {
            RisultatoArco risArc = mapTrattaToRisultatoArco.get(ris.getTratta());
            if (risArc == null) {
                continue;
            }
            double capacityConsumption = 0;

            if (ris.getTratta().isDoppioBinario()) {
                // A->B
                if (risArc.doesRaggruppamentoABContainTratta(ris.getTratta())) {
                    capacityConsumption = ris.getResultsDritti().getCapacityConsumption();
                    risArc.capacityConsumptionAB = Math.min(capacityConsumption, risArc.capacityConsumptionAB);

                    for (IDatiArco ia : ris.getTratta().getArchiDritti()) {
                        retMapArcoToCapacityConsumption.put(ia, capacityConsumption);
                    }
                }
                // B->A
                if (risArc.doesRaggruppamentoBAContainTratta(ris.getTratta())) {
                    capacityConsumption = ris.getResultsInversi().getCapacityConsumption();
                    risArc.capacityConsumptionBA = Math.min(capacityConsumption, risArc.capacityConsumptionBA);

                    for (IDatiArco ia : ris.getTratta().getArchiInversi()) {
                        retMapArcoToCapacityConsumption.put(ia, capacityConsumption);
                    }
                }
            } else {
                // deve essere lo stesso valore
                capacityConsumption = ris.getResultsDritti().getCapacityConsumption();

                risArc.capacityConsumptionAB = Math.min(capacityConsumption, risArc.capacityConsumptionAB);
                risArc.capacityConsumptionBA = Math.min(capacityConsumption, risArc.capacityConsumptionBA);

                for (IDatiArco ia : ris.getTratta().getArchiDritti()) {
                    retMapArcoToCapacityConsumption.put(ia, capacityConsumption);
                }
                for (IDatiArco ia : ris.getTratta().getArchiInversi()) {
                    retMapArcoToCapacityConsumption.put(ia, capacityConsumption);
                }
            }

        }
        return retMapArcoToCapacityConsumption;
    }

    // crea la mappa arco -> occupancy time rate
    private Map<IDatiArco, Double> mappaOccRate(Collection<RisultatiCompressioneTratta> risultatiCompressione) {
        Map<IDatiArco, Double> retMapArcoToOccRate = new HashMap<>();

        // Same scheme as mappaCapacityConsumption, applied to the occupancy time rate:
        // per-direction results on double track, one shared value on single track, and the
        // smallest value kept in the group result.
        for (RisultatiCompressioneTratta ris : risultatiCompressione) {
            RisultatoArco risArc = mapTrattaToRisultatoArco.get(ris.getTratta());
            if (risArc == null) {
                continue;
            }
            double occRate = 0;

            if (ris.getTratta().isDoppioBinario()) {
                // A->B
                if (risArc.doesRaggruppamentoABContainTratta(ris.getTratta())) {
                    occRate = ris.getResultsDritti().getOccupancyTimeRate();
                    risArc.occRateAB = Math.min(occRate, risArc.occRateAB);

                    for (IDatiArco ia : ris.getTratta().getArchiDritti()) {
                        retMapArcoToOccRate.put(ia, occRate);
                    }
                }
                // B->A
                if (risArc.doesRaggruppamentoBAContainTratta(ris.getTratta())) {
                    occRate = ris.getResultsInversi().getOccupancyTimeRate();
                    risArc.occRateBA = Math.min(occRate, risArc.occRateBA);
                    for (IDatiArco ia : ris.getTratta().getArchiInversi()) {
                        retMapArcoToOccRate.put(ia, occRate);
                    }
                }
            } else {
                // deve essere lo stesso valore
                occRate = ris.getResultsDritti().getOccupancyTimeRate();

                risArc.occRateAB = Math.min(occRate, risArc.occRateAB);
                risArc.occRateBA = Math.min(occRate, risArc.occRateBA);

                for (IDatiArco ia : ris.getTratta().getArchiDritti()) {
                    retMapArcoToOccRate.put(ia, occRate);
                }
                for (IDatiArco ia : ris.getTratta().getArchiInversi()) {
                    retMapArcoToOccRate.put(ia, occRate);
                }
            }
        }

        return retMapArcoToOccRate;
    }

    /**
     * Copies the per-arc counts from calcolaTreniPerArco even when the tratta has no group result.
     * On double track, the largest count over all its arcs goes to each direction the group places
     * the tratta in. On single track, direct and inverse arcs are counted apart: direct arcs with
     * 4 and 6 trains and one inverse arc with 5 give 6 for AB and 5 for BA. Group figures keep the
     * largest value met.
     */
    private Map<IDatiArco, Integer> mappaNoTreniPerArco(Collection<RisultatiCompressioneTratta> risultatiCompressione) {
        // mappa singola per numero di treni
        Map<IDatiArco, Integer> retMapArcoToTreni = new HashMap<>();

        for (RisultatiCompressioneTratta ris : risultatiCompressione) {
            Tratta trattaInfra = ris.getTratta();
            RisultatoArco risArc = mapTrattaToRisultatoArco.get(trattaInfra);
            Map<IDatiArco, Integer> mapTrattaToNoTreni = ris.calcolaTreniPerArco(interfacciaOrario, mapArchi, nomeTrenoModelloToIDTreno);
            if (ris.getTratta().isDoppioBinario()) {
                int countA = 0;
                for (Map.Entry<IDatiArco, Integer> mapEntry : mapTrattaToNoTreni.entrySet()) {
                    retMapArcoToTreni.put(mapEntry.getKey(), mapEntry.getValue());
                    countA = Math.max(countA, mapEntry.getValue());
                }

                if (risArc != null) {
                    if (risArc.doesRaggruppamentoABContainTratta(trattaInfra)) {
                        risArc.numeroTreniAB = Math.max(risArc.numeroTreniAB, countA);
                    }
                    if (risArc.doesRaggruppamentoBAContainTratta(trattaInfra)) {
                        risArc.numeroTreniBA = Math.max(risArc.numeroTreniBA, countA);
                    }
                }
            } else {
                int countA = 0;
                int countB = 0;
                for (Map.Entry<IDatiArco, Integer> mapEntry : mapTrattaToNoTreni.entrySet()) {
                    retMapArcoToTreni.put(mapEntry.getKey(), mapEntry.getValue());
                    if (ris.getTratta().getArchiDritti().contains(mapEntry.getKey())) {
                        countA = Math.max(countA, mapEntry.getValue());
                    }
                    if (ris.getTratta().getArchiInversi().contains(mapEntry.getKey())) {
                        countB = Math.max(countB, mapEntry.getValue());
                    }
                }

                if (risArc != null) {
                    if (risArc.doesRaggruppamentoABContainTratta(trattaInfra)) {
                        risArc.numeroTreniAB = Math.max(risArc.numeroTreniAB, countA);
                    }
                    if (risArc.doesRaggruppamentoBAContainTratta(trattaInfra)) {
                        risArc.numeroTreniBA = Math.max(risArc.numeroTreniBA, countB);
                    }
                }
            }
        }

        return retMapArcoToTreni;
    }

    /**
     * Maps each direct and inverse arc to its tratta. An arc in two tratte keeps the later one,
     * and a null tratte set gives an empty map.
     */
    private Map<IDatiArco, Tratta> mappaArcoToTratta() {
        Map<IDatiArco, Tratta> map = new HashMap<>();
        if (tratte != null) {
            for (Tratta tratta : tratte) {
                for (IDatiArco arc : tratta.getArchiDritti()) {
                    map.put(arc, tratta);
                }
                for (IDatiArco arc : tratta.getArchiInversi()) {
                    map.put(arc, tratta);
                }
            }
        }
        return map;
    }

    // carica i risultati di una compressione pre-calcolata
    void caricaRisultatiXML(Collection<Raggruppamento> raggruppamenti, String filePath, ParserLogFrame2 parserLogFrame) {
        // Both models are cleared, so a viewer opened after this load is given a null planned
        // model.
        plannedModel = null;
        simulatedModel = null;
        RisultatiUIC406XmlImportExport.ResultsBundle resultsBundle;

        try {
            this.raggruppamenti = raggruppamenti;
            // Tratte come from the loaded results. A UIC406Exception raised in this block shows an
            // error and returns, with the fields already assigned left in place.
            resultsBundle = RisultatiUIC406XmlImportExport.fromXml(filePath, mapArchi, mapLocalita, mapLinee);
            if (jDialogCaricamento != null) {
                jDialogCaricamento.setValue(5);
            }
            risultatiCompressione = resultsBundle.getRisultatiCompressioneTratte(mapArchi, mapLocalita, mapLinee);
            tratte = risultatiCompressione.stream().map(RisultatiCompressioneTratta::getTratta).collect(Collectors.toSet());
            if (jDialogCaricamento != null) {
                jDialogCaricamento.setValue(10);
            }
            mapTrattaToRisultatoArco = calcolaMappaTrattaRisultatoArco(raggruppamenti, tratte);
            uic406Configuration = resultsBundle.getConfiguration();
        } catch (UIC406Exception e) {
            Dialogs.showMessageWithType(null, e.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        mapArcoToTratta = mappaArcoToTratta();
        // The window and peak flag come from the file, so later exports describe the loaded run.
        timeInterval = resultsBundle.getTimeInterval();
        peakHour = resultsBundle.isPeakHour();

        if (jDialogCaricamento != null) {
            jDialogCaricamento.setValue(80);
        }
        // Same order as in run; the maps also fold the loaded figures into the group results.
        mapArcoToOccRate = mappaOccRate(risultatiCompressione);
        if (jDialogCaricamento != null) {
            jDialogCaricamento.setValue(90);
        }
        mapArcoToCapacityConsumption = mappaCapacityConsumption(risultatiCompressione);
        if (jDialogCaricamento != null) {
            jDialogCaricamento.setValue(95);
        }
        mapArcoToTreni = mappaNoTreniPerArco(risultatiCompressione);
    }

    // carica i risultati da un file CSV, una riga per tratta,
    // e li applica agli archi e ai risultati dei raggruppamenti
    void caricaRisultati(Collection<Raggruppamento> raggruppamenti, File filePath, ParserLogFrame2 parserLogFrame) {
        boolean timeIntervalsPresent = false;

        try {
            // The groups are stored first because generaTratte below reads them to rebuild tratte
            // and mapTrattaToRisultatoArco. An exception there shows an error and stops before the
            // file is read.
            this.raggruppamenti = raggruppamenti;

            mapArcoToCapacityConsumption = new HashMap<>();
            mapArcoToTreni = new HashMap<>();
            mapArcoToOccRate = new HashMap<>();

            mapTrattaToRisultatoArco = new HashMap<>();

            // considera solo i treni che passano per i raggruppamenti
            HashSet<TrenoRiferimento> treniInRaggruppamenti = new LinkedHashSet<>();
            for (TrenoRiferimento treno : interfacciaOrario.getPercorsi().findRunningTrains(timeInterval)) {
                if (interfacciaOrario.getGestoreTreni().isAttivo(treno) && interfacciaOrario.getFiltroCollezioni().isCollezioneAttiva(interfacciaOrario.getGestoreTreni().getCollezioneTreno(treno))) {
                    // test if it is useful to make the train simulation
                    LinkedList<DatiPercorsoLocalita> percorso = interfacciaOrario.getGestoreTreni().getPercorso(treno);
                    boolean passaPerRaggruppamento = false;
                    for (DatiPercorsoLocalita datiPercorsoLocalita : percorso) {
                        if (datiPercorsoLocalita.datiPercorsoArco != null) {
                            for (Raggruppamento raggruppamento : raggruppamenti) {
                                if (raggruppamento.contieneArco(datiPercorsoLocalita.datiPercorsoArco.idArco)) {
                                    passaPerRaggruppamento = true;
                                }
                            }
                        }
                    }
                    if (passaPerRaggruppamento) {
                        treniInRaggruppamenti.add(treno);
                    }
                }
            }
            if (jDialogCaricamento != null) {
                jDialogCaricamento.setValue(5);
            }
            // generazione delle tratte
            generaTratte();
            if (jDialogCaricamento != null) {
                jDialogCaricamento.setValue(10);
            }
            mapArcoToTratta = mappaArcoToTratta();
        } catch (UIC406Exception e) {
            Dialogs.showMessageWithType(null, e.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        // The first line is a header and is skipped. Each row is split on semicolons and needs
        // exactly 17 fields: from, to, line, one unread field, then trains, occupancy rate and
        // capacity for AB, the same three for BA, date, begin hour, timespan, additional time
        // rate, two unread fields and the model name at index 16. String.split drops trailing
        // empty fields, so a row ending in empty fields counts as short and is skipped.
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;
            reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] elements = line.split(";");

                if (elements.length != 17) {
                    writeLog(parserLogFrame, "Wrong number of elements (found " + elements.length + ", expecting 17), skipping row: " + line);
                    continue;
                }

                // Stations and lines are matched by their description in the current code type;
                // the first match in map order wins.
                Optional<DatiLocalita> sa = mapLocalita.values().stream().filter(datiLocalita -> Objects.equals(datiLocalita.getDescrizione(tipoCodice), elements[0])).findFirst();
                if (!sa.isPresent()) {
                    writeLog(parserLogFrame, "From station name " + elements[0] + " not found, skipping row: " + line);
                    continue;
                }
                Optional<DatiLocalita> sb = mapLocalita.values().stream().filter(datiLocalita -> Objects.equals(datiLocalita.getDescrizione(tipoCodice), elements[1])).findFirst();
                if (!sb.isPresent()) {
                    writeLog(parserLogFrame, "To station name " + elements[1] + " not found, skipping row: " + line);
                    continue;
                }
                Optional<DatiLinea> sl = mapLinee.values().stream().filter(datiLinea -> Objects.equals(datiLinea.getDescrizione(tipoCodice), elements[2])).findFirst();
                if (!sl.isPresent()) {
                    writeLog(parserLogFrame, "Line name " + elements[2] + " not found, skipping row: " + line);
                    continue;
                }
                // Numeric fields have three outcomes: null skips the row, an empty value from a
                // dash leaves that quantity unset on the arcs, and a number is used.
                Optional<Integer> southbound = parseInt(elements[4]);
                if (southbound == null) {
                    writeLog(parserLogFrame, "Cannot parse TrainAB value " + elements[4] + " to integer, skipping row: " + line);
                    continue;
                }
                Optional<Double> occA = parseDouble(elements[5]);
                if (occA == null) {
                    writeLog(parserLogFrame, "Cannot parse occTimeRateAB value " + elements[5] + " to double, skipping row: " + line);
                    continue;
                }
                Optional<Double> capA = parseDouble(elements[6]);
                if (capA == null) {
                    writeLog(parserLogFrame, "Cannot parse capConsAB value " + elements[6] + " to double, skipping row: " + line);
                    continue;
                }
                Optional<Integer> northbound = parseInt(elements[7]);
                if (northbound == null) {
                    writeLog(parserLogFrame, "Cannot parse TrainBA value " + elements[7] + " to integer, skipping row: " + line);
                    continue;
                }
                Optional<Double> occB = parseDouble(elements[8]);
                if (occB == null) {
                    writeLog(parserLogFrame, "Cannot parse occTimeRateBA value " + elements[8] + " to double, skipping row: " + line);
                    continue;
                }
                Optional<Double> capB = parseDouble(elements[9]);
                if (capB == null) {
                    writeLog(parserLogFrame, "Cannot parse capConsBA value " + elements[9] + " to double, skipping row: " + line);
                    continue;
                }
                Date date = parseDate(elements[10]);
                if (date == null) {
                    writeLog(parserLogFrame, "Cannot parse date " + elements[10] + ", skipping row: " + line);
                    continue;
                }
                Optional<Integer> timestart = parseInt(elements[11]);
                if (timestart == null) {
                    writeLog(parserLogFrame, "Cannot parse Begin Hour value " + elements[11] + " to integer, skipping row: " + line);
                    continue;
                }
                Optional<Integer> timeperiod = parseInt(elements[12]);
                if (timeperiod == null) {
                    writeLog(parserLogFrame, "Cannot parse Timespan value " + elements[12] + " to integer, skipping row: " + line);
                    continue;
                }
                Optional<Double> additionalTimeRate = parseDouble(elements[13]);
                if (additionalTimeRate == null) {
                    writeLog(parserLogFrame, "Cannot parse additiona time rate value " + elements[13] + " to double, skipping row: " + line);
                    continue;
                }
                String modelName = elements[16].trim();

                // Only the first row that passes every check sets the window; the date and hours
                // of later rows are not used for it.
                if (!timeIntervalsPresent) {
                    timeInterval = trenoBase.scenario.timeIntervalForDateAndHours(date, timestart.get(), timeperiod.get());
                    timeIntervalsPresent = true;
                }

                // The first list receives the AB figures and the second the BA figures.
                Pair<List<IDatiArco>, List<IDatiArco>> percorsoTratta = retrieveArchiDirettiInversiTratta(sa.get().idLocalita, sb.get().idLocalita, sl.get().getID());
                if (percorsoTratta == null) {
                    writeLog(parserLogFrame, "Cannot find a path from " + sa.get().getDescrizione(tipoCodice) + " to " + sb.get().getDescrizione(tipoCodice) + " along line " + sl.get().getDescrizione(tipoCodice) + ", skipping row: " + line);
                    continue;
                }
                for (IDatiArco arco : percorsoTratta.getFirst()) {
                    if (capA.isPresent()) {
                        mapArcoToCapacityConsumption.put(arco, capA.get());
                    }

                    if (occA.isPresent()) {
                        mapArcoToOccRate.put(arco, occA.get());
                    }
                    mapArcoToTreni.put(arco, southbound.get());
                }
                for (IDatiArco arco : percorsoTratta.getSecond()) {
                    if (capB.isPresent()) {
                        mapArcoToCapacityConsumption.put(arco, capB.get());
                    }
                    if (occB.isPresent()) {
                        mapArcoToOccRate.put(arco, occB.get());
                    }
                    mapArcoToTreni.put(arco, northbound.get());
                }

                // The row's tratta is matched against the stored tratte by arc containment. With
                // no match it is reported on standard error and skipped, though its arc figures
                // were already stored above.
                Tratta tratta = new Tratta(interfacciaOrario, sa.get(), sb.get(), percorsoTratta.getFirst(), percorsoTratta.getSecond());
                if (getRisultatiArco(tratta).isEmpty()) {
                    System.err.println("Cannot apply results to infra for section " + tratta);
                    List<RisultatoArco> risultatoArcos = getRisultatiArco(tratta);
                    continue;
                }
                // Matching group results take the row's values outright, not a minimum or maximum,
                // so the last matching row wins.
                for (RisultatoArco risultatoArco : getRisultatiArco(tratta)) {
                    risultatoArco.numeroTreniAB = southbound.get();
                    risultatoArco.numeroTreniBA = northbound.get();
                    if (capA.isPresent()) {
                        risultatoArco.capacityConsumptionAB = capA.get();
                    }
                    if (occA.isPresent()) {
                        risultatoArco.occRateAB = occA.get();
                    }
                    if (capB.isPresent()) {
                        risultatoArco.capacityConsumptionBA = capB.get();
                    }
                    if (occB.isPresent()) {
                        risultatoArco.occRateBA = occB.get();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored tratta matches when it has at least one arc and its direct and inverse arcs are
     * subsets of the given tratta's lists. Tratte of one group share a RisultatoArco, so the list
     * can hold the same object more than once.
     */
    private List<RisultatoArco> getRisultatiArco(Tratta tratta) {
        List<RisultatoArco> list = new ArrayList<>();

        for (Tratta ttr : mapTrattaToRisultatoArco.keySet()) {
            if (!(ttr.getArchiDritti().isEmpty() && ttr.getArchiInversi().isEmpty()) && isCollectionAContainedInCollectionB(ttr.getArchiDritti(), tratta.getArchiDritti()) && isCollectionAContainedInCollectionB(ttr.getArchiInversi(), tratta.getArchiInversi())) {
                list.add(mapTrattaToRisultatoArco.get(ttr));
            }
        }

        return list;
    }

    /**
     * Null until run compresses or caricaRisultatiXML loads results; caricaRisultati does not set
     * it.
     */
    public Collection<RisultatiCompressioneTratta> getRisultatiCompressione() {
        return risultatiCompressione;
    }

    /**
     * True for an empty a; otherwise checks b.contains for each element.
     */
    private boolean isCollectionAContainedInCollectionB(Collection<IDatiArco> a, Collection<IDatiArco> b) {
        for (IDatiArco t : a) {
            if (!b.contains(t)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Messages are dropped when no log frame is given.
     */
    private void writeLog(ParserLogFrame2 parserLogFrame, String message) {
        if (parserLogFrame != null) {
            parserLogFrame.logMessage(message);
        }
    }

    /**
     * Three-state result: a dash gives empty, a number gives its value and anything else gives
     * null. Example: a padded 12 gives 12, a dash gives empty and x gives null.
     */
    private Optional<Integer> parseInt(String s) {
        if (s.trim().equals("-")) {
            return Optional.empty();
        }
        try {
            return Optional.of(Integer.parseInt(s.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Parses yyyy-MM-dd after trimming and returns null on any failure. SimpleDateFormat is
     * lenient by default, so out-of-range fields roll over rather than fail.
     */
    private Date parseDate(String s) {
        try {
            return sdf.parse(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same three-state rule as parseInt, for decimal values.
     */
    private Optional<Double> parseDouble(String s) {
        if (s.trim().equals("-")) {
            return Optional.empty();
        }
        try {
            return Optional.of(Double.parseDouble(s.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Finds the arcs of a line between two stations, one list per direction. The line's DN arcs,
     * keyed by progressivo, fix each station's position: progressivo when the station starts the
     * arc, progressivo plus 1 when it ends it, and the first match is kept. Example: DN arcs 3 (X
     * to Y) and 4 (Y to Z) place X at 3 and Z at 5. X to Z then takes indices 3 and 4 with DN arcs
     * first, and Z to X walks from 4 down to 3 with IN arcs first.
     */
    private Pair<List<IDatiArco>, List<IDatiArco>> retrieveArchiDirettiInversiTratta(int idLocalita1, int idLocalita2, int idLinea) {
        TreeMap<Integer, DatiArco> archiLineaA = new TreeMap<>();
        TreeMap<Integer, DatiArco> archiLineaB = new TreeMap<>();

        Integer progressiva1 = null;
        Integer progressiva2 = null;

        for (DatiArco datiArco : mapArchi.values()) {
            if (Objects.equals(datiArco.idLinea, idLinea)) {
                if (datiArco.usoArco == IDatiArco.UsoArco.DN) {
                    archiLineaA.put(datiArco.progressivo, datiArco);
                    if (progressiva1 == null) {
                        if (datiArco.idLocalitaProvenienza == idLocalita1) {
                            progressiva1 = datiArco.progressivo;
                        } else if (datiArco.idLocalitaDestinazione == idLocalita1) {
                            progressiva1 = datiArco.progressivo + 1;
                        }
                    }
                    if (progressiva2 == null) {
                        if (datiArco.idLocalitaProvenienza == idLocalita2) {
                            progressiva2 = datiArco.progressivo;
                        } else if (datiArco.idLocalitaDestinazione == idLocalita2) {
                            progressiva2 = datiArco.progressivo + 1;

                        }
                    }
                } else if (datiArco.usoArco == IDatiArco.UsoArco.IN) {
                    archiLineaB.put(datiArco.progressivo, datiArco);
                }
            }
        }

        if (progressiva1 != null && progressiva2 != null) {
            List<IDatiArco> listaA = new ArrayList<>();
            List<IDatiArco> listaB = new ArrayList<>();

            if (progressiva1 < progressiva2) {
                for (int i = progressiva1; i < progressiva2; i++) {
                    listaA.add(archiLineaA.get(i));
                    listaB.add(archiLineaB.get(i));
                }
            } else {
                for (int i = progressiva1 - 1; i >= progressiva2; i--) {
                    listaA.add(archiLineaB.get(i));
                    listaB.add(archiLineaA.get(i));
                }
            }
            // Equal positions give empty lists and therefore null, as does a station missing from
            // the line's DN arcs.
            if (listaA.isEmpty() || listaB.isEmpty() || listaA.size() != listaB.size()) {
                return null;
            } else {
                return new Pair<>(listaA, listaB);
            }
        } else {
            return null;
        }
    }

    // scrive il log dei risultati per un utilizzo ulteriore
    boolean scriviRisultatiXML(String file) {
        // Returns false when no compression results are held, for example after a CSV load;
        // otherwise writes the configuration, window, peak flag and results.
        if (risultatiCompressione != null) {
            RisultatiUIC406XmlImportExport.toXml(file, uic406Configuration, timeInterval, peakHour, risultatiCompressione, tipoCodice);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes one semicolon-separated row per group result under a 15-column header, and returns
     * false when there is nothing to write or any step fails.
     */
    boolean scriviRisultati(File file) {
        if ((mapTrattaToRisultatoArco != null) && (mapLinee != null)) {
            try {
                StringBuilder data;
                // At most one decimal: 73.26 prints as 73.3 and 40.0 as 40.
                NumberFormat formatter = new DecimalFormat("###.#");
                // A case-insensitive TreeSet sorts the rows and drops identical ones, which arise
                // because the tratte of one group share a RisultatoArco.
                TreeSet<String> righe = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

                for (RisultatoArco risultatoArco : mapTrattaToRisultatoArco.values()) {
                    String nomeArco;
                    String nomeLocalA, nomeLocalB;
                    String nomeLinea = "-";
                    nomeLocalA = (risultatoArco.getLocalita1().getDescrizione(tipoCodice));
                    nomeLocalB = (risultatoArco.getLocalita2().getDescrizione(tipoCodice));
                    // A row is skipped when either station has no description; a missing line name
                    // stays as a dash.
                    if ((nomeLocalA != null) && (nomeLocalB != null)) {
                        Integer idLinea = risultatoArco.getArcoDelRaggruppamento().getIDLinea();
                        if (idLinea != null) {
                            String nomeLinea2 = mapLinee.get(idLinea).getDescrizione(tipoCodice);
                            if (nomeLinea2 != null) {
                                nomeLinea = nomeLinea2;
                            }
                        }
                        if (risultatoArco.isDoubleTrack()) {
                            nomeArco = ("Double track");
                        } else {
                            nomeArco = "Single track";
                        }

                        data = new StringBuilder();
                        data.append(nomeLocalA + ";" + nomeLocalB + ";" + nomeLinea + ";" + nomeArco + ";");

                        // A direction with no trains, or with a capacity consumption above 100000,
                        // is written as 0;-;0;.
                        if ((risultatoArco.numeroTreniAB != 0)
                                && (!(risultatoArco.capacityConsumptionAB > 100000.0))) {
                            data.append(risultatoArco.numeroTreniAB + ";" + formatter.format(risultatoArco.occRateAB) + ";"
                                    + formatter.format(risultatoArco.capacityConsumptionAB) + ";");
                        } else {
                            data.append("0;-;0;");
                        }
                        if ((risultatoArco.numeroTreniBA != 0)
                                && (!(risultatoArco.capacityConsumptionBA > 100000.0))) {
                            data.append(risultatoArco.numeroTreniBA + ";" + formatter.format(risultatoArco.occRateBA) + ";"
                                    + formatter.format(risultatoArco.capacityConsumptionBA) + ";");
                        } else {
                            data.append("0;-;0;");
                        }
                        // Begin hour and timespan are whole hours from integer division: 27000
                        // seconds gives 7.
                        data.append(timeInterval.getDataInizio() + ";" + timeInterval.getSecondiInizio() / 3600 + ";" + timeInterval.getSecondiDurata() / 3600 + ";"
                                + formatter.format(uic406Configuration.getAdditionalTimeRate()) + ";" + interfacciaOrario.getScenario().descrizione);
                        righe.add(data.toString());
                    }
                }

                PrintStream output = new PrintStream(new BufferedOutputStream(new FileOutputStream(file)));
                String linea = "From;To;Line;Track type;TrainAB;OccTimeRateAB;CapConsAB;TrainsBA;OccTimeRateBA;CapConsBA;Date;Begin Hour;Timespan;addTimeRate;Scenario Name";
                output.println(linea);
                for (String riga : righe) {
                    output.println(riga);
                }
                output.close();
            } catch (Exception exception) {
                exception.printStackTrace();
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Collects export messages for generatePlannedModel, which fails when any entry is present.
     */
    void messageSink(String message) {
        trenissimoMessageSink.add(message);
    }

    /**
     * Collects the model Tdss of each tratta's arcs, looked up by arc UUID. Arcs with no Tdss
     * in the model contribute nothing, so a LineSection can end up empty.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private Map<Tratta, List<LineSection>> mappaTratteToLineSections(MAModel model) {
        Map mapTdssToEdges = model.getInfrastructure().mapTdssToEdgeUUIDs();
        Map<Tratta, List<LineSection>> trattaToEdges = new HashMap<>();
        // Each list holds the direct or single-track section at index 0 and the inverse one at
        // index 1, which comprimiTratte relies on. Tds reached from several arcs are merged in a
        // HashSet, so each counts once per section.
        for (Tratta tratta : tratte) {
            if (tratta.isDoppioBinario()) {
                Set<Tds> archiDritti = new HashSet<>();
                for (IDatiArco a : tratta.getArchiDritti()) {
                    archiDritti.addAll((Collection<Tds>) mapTdssToEdges.getOrDefault(a.getUUID(), Collections.emptySet()));
                }
                Set<Tds> archiInversi = new HashSet<>();
                for (IDatiArco a : tratta.getArchiInversi()) {
                    archiInversi.addAll((Collection<Tds>) mapTdssToEdges.getOrDefault(a.getUUID(), Collections.emptySet()));
                }
                trattaToEdges.put(tratta, Arrays.asList(LineSection.from(archiDritti), LineSection.from(archiInversi)));
            } else {
                Set<Tds> archi = new HashSet<>();
                for (IDatiArco a : tratta.getArchiDritti()) {
                    archi.addAll((Collection<Tds>) mapTdssToEdges.getOrDefault(a.getUUID(), Collections.emptySet()));
                }
                trattaToEdges.put(tratta, Arrays.asList(LineSection.from(archi)));
            }
        }
        return trattaToEdges;
    }

    /**
     * Set by caricaDatiECalcola, by the first valid CSV row, or from an XML bundle.
     */
    public TimeInterval getTimeInterval() {
        return timeInterval;
    }

    public UIC406Configuration getUic406Configuration() {
        return uic406Configuration;
    }

    public boolean isPeakHour() {
        return peakHour;
    }

    /**
     * Does nothing when no viewer is open.
     */
    void closeCompressionViewer() {
        if (Objects.nonNull(compressionViewer)) {
            compressionViewer.dispose();
            compressionViewer = null;
        }

    }

    /**
     * Replaces any open viewer with one built over a copy of the current results.
     * risultatiCompressione and uic406Configuration must be set, and the compression bounds come
     * from the configuration.
     */
    void issueCompressionViewer() {
        closeCompressionViewer();
        compressionViewer = new CompressionViewer(new ArrayList<>(risultatiCompressione), plannedModel, tipoCodice, new CompressionBoundsRenderer(uic406Configuration.getCompressionStart(), uic406Configuration.getCompressionEnd()));
        compressionViewer.setVisible(true);
    }

    CompressionViewer getCompressionViewer() {
        return compressionViewer;
    }

}
