/*
 * Runs the Trenissimo export on a SwingWorker thread: doInBackground checks and empties the chosen
 * folders, picks the trains to write, writes the timetable files and then distributions.xml, and
 * returns a TrenissimoExportResult. Messages go through publish, which ExportUtils2 also gets as
 * its callback, and reach the window in process on the event thread; done passes the result on.
 * The two sets of performance distributions are filled while trains are written and read only
 * afterwards for distributions.xml, so the timetable step has to come first.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.micro.DatiExportTimetable;
import com.cymelia.micro.DatiPrestazioneMicro;
import com.cymelia.micro.ExportUtils2;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Esporta verso <i>Trenissimo</i> l'orario (cartella timetable) e le distribuzioni (cartella
 * simulation) nelle cartelle temporanee della finestra Distribuzioni, usando ExportUtils2.
 * <p>
 * The timetable folder gets timetable.index (with the export window: date, start hour, duration
 * and simulation area), timetable.connections and one .train file per train of the bundles; the
 * simulation folder gets distributions.xml. In stochastic mode each passage inside the chosen
 * localities gets the distributions assigned to its bundle (initial delay at the origin, dwell
 * time at stops, departure inaccuracy and connection delay where the train departs, chosen by the
 * station load factor of the locality and by peak time), and the bundle's driver performances
 * become acceleration, braking and cruising distributions (lognormal when a variance is given,
 * uniform between the minimum and maximum otherwise) plus the delayed and early uniform
 * distributions. Messages go to Distribuzioni.writeLog; at the end
 * Distribuzioni.temporaryDataExportCompleted receives the result.
 */
class TrenissimoExportThread extends SwingWorker<TrenissimoExportResult, TrenissimoExportMessage> {

    private final Distribuzioni parent;
    private final File cartellaTimetable;
    private final File cartellaSimulation;
    /**
     * Handed unchanged to ExportUtils2 for the timetable.
     */
    private final List<TrenissimoTimeFixRow> timeFixes;
    private final List<TrenissimoTrainOffRow> trainsOff;
    /**
     * Seeds per passage and per train; a null map gives null seeds everywhere.
     */
    private final Map<DatiPercorsoLocalita, String> seedLocalita;
    private final Map<TrenoRiferimento, String> seedPerformance;
    private final InterfacciaOrario interfacciaOrario;
    private final MainWindowController trenoBase;
    private final IDatiTipoCodice tipoCodice;
    /**
     * Chooses scriviTrenoStocastico over the deterministic train write, and whether performance
     * distributions are built at all.
     */
    private final boolean stocastico;
    private final Date data;
    private final int oraInizio;
    private final int durata;
    private final AreaSimulazione areaSimulazione;
    /**
     * The iteration order of this map fixes the order of trains in the connections file and of the
     * train files written.
     */
    private final Map<DatiTrainBundle, List<TrenoRiferimento>> treniBundle;
    private final Map<DatiTrainBundle, DeterministicTrainGroupPerformance> prestazioniDeterministiche;
    private final double adhesion;
    private final int defaultTurnbackTime;
    private final boolean requirePlatforms;
    private final boolean seeding;
    private final Map<StationTrainsetPair, StepUpValue> stepUpValues;
    private final List<Distribution> distribuzioni;
    private final Map<DistributionAssignmentType, Map<Distribution, List<Assignment>>> assegnazioni;
    /**
     * Per bundle, the driver performance values keyed by column; valore finds a value by the
     * column's index.
     */
    private final Map<DatiTrainBundle, Map<ColumnDescriptor, Double>> prestazioniDriver;
    /**
     * A null variance makes the matching performance uniform instead of lognormal.
     */
    private final Double varianzaAccelerazione;
    private final Double varianzaFrenatura;
    private final Double varianzaRegime;
    private final boolean delaysFromWTT;
    /**
     * Locality ids where passages get distributions; null or empty means every locality.
     */
    private final Set<Integer> localitaDistribuzioni;
    /**
     * Subset of trains to export; null means all trains of the bundles.
     */
    private final Set<TrenoRiferimento> treniDisponibili;

    /** Distributions made here from the driver performances, written with the others. */
    private final Set<Distribution> distribuzioniPrestazioni = new LinkedHashSet<>();
    /**
     * Uniform delay and early distributions, handed to scriviFileDistribuzioni as a separate
     * argument.
     */
    private final Set<UniformDistribution> distribuzioniUniformi = new LinkedHashSet<>();

    /**
     * The window's texts and connector are taken with the other settings; this export does not
     * need them (its messages are TrenissimoExportMessage, its data come from the timetable).
     */
    TrenissimoExportThread(Distribuzioni parent, ResourceBundle testi, File cartellaTimetable, File cartellaSimulation,
            List<TrenissimoTimeFixRow> timeFixes, List<TrenissimoTrainOffRow> trainsOff,
            Map<DatiPercorsoLocalita, String> seedLocalita, Map<TrenoRiferimento, String> seedPerformance,
            InterfacciaOrario interfacciaOrario, MainWindowController trenoBase, IDatiTipoCodice tipoCodice, DBConnector dbConnector,
            boolean stocastico, Date data, int oraInizio, int durata, AreaSimulazione areaSimulazione,
            Map<DatiTrainBundle, List<TrenoRiferimento>> treniBundle,
            Map<DatiTrainBundle, DeterministicTrainGroupPerformance> prestazioniDeterministiche,
            double adhesion, int defaultTurnbackTime, boolean requirePlatforms, boolean seeding,
            Map<StationTrainsetPair, StepUpValue> stepUpValues, List<Distribution> distribuzioni,
            Map<DistributionAssignmentType, Map<Distribution, List<Assignment>>> assegnazioni,
            Map<DatiTrainBundle, Map<ColumnDescriptor, Double>> prestazioniDriver,
            Double varianzaAccelerazione, Double varianzaFrenatura, Double varianzaRegime,
            boolean delaysFromWTT, Set<Integer> localitaDistribuzioni, Set<TrenoRiferimento> treniDisponibili) {
        // References are stored as given, with no copy.
        this.parent = parent;
        this.cartellaTimetable = cartellaTimetable;
        this.cartellaSimulation = cartellaSimulation;
        this.timeFixes = timeFixes;
        this.trainsOff = trainsOff;
        this.seedLocalita = seedLocalita;
        this.seedPerformance = seedPerformance;
        this.interfacciaOrario = interfacciaOrario;
        this.trenoBase = trenoBase;
        this.tipoCodice = tipoCodice;
        this.stocastico = stocastico;
        this.data = data;
        this.oraInizio = oraInizio;
        this.durata = durata;
        this.areaSimulazione = areaSimulazione;
        this.treniBundle = treniBundle;
        this.prestazioniDeterministiche = prestazioniDeterministiche;
        this.adhesion = adhesion;
        this.defaultTurnbackTime = defaultTurnbackTime;
        this.requirePlatforms = requirePlatforms;
        this.seeding = seeding;
        this.stepUpValues = stepUpValues;
        this.distribuzioni = distribuzioni;
        this.assegnazioni = assegnazioni;
        this.prestazioniDriver = prestazioniDriver;
        this.varianzaAccelerazione = varianzaAccelerazione;
        this.varianzaFrenatura = varianzaFrenatura;
        this.varianzaRegime = varianzaRegime;
        this.delaysFromWTT = delaysFromWTT;
        this.localitaDistribuzioni = localitaDistribuzioni;
        this.treniDisponibili = treniDisponibili;
    }

    /**
     * Runs off the event thread, and its result reaches done through get. No usable folder gives
     * EXPORT_DIRECTORY_MISSING, a failed clean-up gives EXPORT_DIRECTORY_ERROR, an IOException on
     * one train gives TRAIN_EXPORT_ERROR and stops there, and any other IOException or
     * RuntimeException gives GENERIC_ERROR.
     */
    @Override
    protected TrenissimoExportResult doInBackground() {
        // The window prepares (creates or empties) the temporary folder of each export it selects;
        // a folder that does not exist was left from an earlier export and is not written.
        File cartellaTimetable = this.cartellaTimetable != null && this.cartellaTimetable.isDirectory() ? this.cartellaTimetable : null;
        File cartellaSimulation = this.cartellaSimulation != null && this.cartellaSimulation.isDirectory() ? this.cartellaSimulation : null;
        // Only when neither folder is usable; with just one, only that one is written.
        if (cartellaTimetable == null && cartellaSimulation == null) {
            return TrenissimoExportResult.EXPORT_DIRECTORY_MISSING;
        }
        try {
            if (cartellaTimetable != null) {
                // Old files are removed first so that nothing from a previous export is mixed in;
                // if this fails, nothing is written.
                ExportUtils2.deleteTimetable(cartellaTimetable);
            }
            if (cartellaSimulation != null) {
                ExportUtils2.deleteDistributions(cartellaSimulation);
            }
        } catch (IOException e) {
            publish(TrenissimoExportMessage.genericError(e));
            return TrenissimoExportResult.EXPORT_DIRECTORY_ERROR;
        }

        try {
            // The trains to write, by bundle; switched-off trains and, for a subset export, the
            // trains outside the subset are left out.
            Set<TrenoRiferimento> treniSpenti = new HashSet<>();
            // Rows are matched by train reference, so a switched-off train is dropped from every
            // bundle it is in.
            if (trainsOff != null) {
                for (TrenissimoTrainOffRow riga : trainsOff) {
                    treniSpenti.add(riga.getIdTreno());
                }
            }
            List<DatiTrainBundle> bundles = new ArrayList<>();
            List<TrenoRiferimento> treniEsportati = new ArrayList<>();
            // bundles and treniEsportati are parallel lists, entry i of one going with entry i of
            // the other; e.g. bundle B with trains t1 and t2, where t2 is off, gives bundles [B]
            // and treniEsportati [t1].
            for (Map.Entry<DatiTrainBundle, List<TrenoRiferimento>> entry : treniBundle.entrySet()) {
                for (TrenoRiferimento treno : entry.getValue()) {
                    if (treno == null || treniSpenti.contains(treno)
                            || (treniDisponibili != null && !treniDisponibili.contains(treno))) {
                        continue;
                    }
                    bundles.add(entry.getKey());
                    treniEsportati.add(treno);
                }
            }

            if (cartellaTimetable != null) {
                // this::publish lets ExportUtils2 send its own messages into the same log.
                ExportUtils2 exportUtils = new ExportUtils2(cartellaTimetable, interfacciaOrario, tipoCodice, this::publish);
                exportUtils.setTimeFixes(timeFixes);
                // Without an area, no station list is set on the exporter.
                if (areaSimulazione != null) {
                    exportUtils.setIdStazioniInAreaSimulazione(areaSimulazione.localitaComprese);
                }
                exportUtils.setStepUpValues(stepUpValues);
                exportUtils.setDelaysFromWTT(delaysFromWTT);
                exportUtils.setDefaultTurnbackTime(defaultTurnbackTime);
                exportUtils.setRequirePlatforms(requirePlatforms);
                exportUtils.setSeeding(seeding);

                // Index and connections are written before any train file, and the connections
                // cover only the exported trains.
                exportUtils.scriviFileIndex(trenoBase.scenario, new DatiExportTimetable(data, oraInizio, durata, areaSimulazione));
                exportUtils.scriviFileConnections(treniEsportati);

                for (int i = 0; i < treniEsportati.size(); i++) {
                    TrenoRiferimento treno = treniEsportati.get(i);
                    DatiTrainBundle bundle = bundles.get(i);
                    try {
                        if (stocastico) {
                            scriviTrenoStocastico(exportUtils, treno, bundle);
                        } else {
                            exportUtils.scriviOrarioTreno(treno, bundle, interfacciaOrario.getGestoreTreni().getPercorso(treno), prestazioniDeterministiche(bundle));
                        }
                    } catch (IOException e) {
                        publish(TrenissimoExportMessage.genericTrainError(treno, interfacciaOrario.getDatiTreni().getNumeroTreno(treno), e));
                        // The export stops here: the files already written stay in the folder and
                        // distributions.xml is not written.
                        return TrenissimoExportResult.TRAIN_EXPORT_ERROR;
                    } catch (RuntimeException e) {
                        // A train that cannot be written is reported and left out; the others
                        // are still written.
                        publish(TrenissimoExportMessage.genericTrainError(treno, interfacciaOrario.getDatiTreni().getNumeroTreno(treno), e));
                    }
                }
            } else if (stocastico) {
                // The performance distributions are built with the trains; without a timetable
                // folder they are built here so that distributions.xml still holds them.
                for (DatiTrainBundle bundle : new LinkedHashSet<>(bundles)) {
                    distribuzioniPrestazione(bundle);
                }
            }

            if (cartellaSimulation != null) {
                ExportUtils2 exportSimulazione = new ExportUtils2(cartellaSimulation, interfacciaOrario, tipoCodice, this::publish);
                // A set, so one object that is both listed and assigned is written once.
                Set<Distribution> daScrivere = new LinkedHashSet<>();
                if (distribuzioni != null) {
                    daScrivere.addAll(distribuzioni);
                }
                // The real distributions that replace the automatic ones stand only in the
                // assignments.
                if (assegnazioni != null) {
                    for (Map<Distribution, List<Assignment>> perTipo : assegnazioni.values()) {
                        for (Map.Entry<Distribution, List<Assignment>> entry : perTipo.entrySet()) {
                            // Only distributions with at least one assignment are added.
                            if (!entry.getValue().isEmpty()) {
                                daScrivere.add(entry.getKey());
                            }
                        }
                    }
                }
                daScrivere.addAll(distribuzioniPrestazioni);
                // The auto and empty distributions are taken out last, whichever source brought
                // them in, so they are never written.
                daScrivere.remove(Distribution.getAutoDistribution());
                daScrivere.remove(Distribution.getEmptyDistribution());
                exportSimulazione.scriviFileDistribuzioni(daScrivere, distribuzioniUniformi);
            }
        } catch (IOException | RuntimeException e) {
            publish(TrenissimoExportMessage.genericError(e));
            return TrenissimoExportResult.GENERIC_ERROR;
        }
        return TrenissimoExportResult.SUCCESS;
    }

    /**
     * The bundle's deterministic performances, with the window's adhesion; the defaults of
     * DatiPrestazioneMicro when the bundle has none.
     */
    private DatiPrestazioneMicro prestazioniDeterministiche(DatiTrainBundle bundle) {
        // Adhesion always comes from the window, for the defaults too, and each call builds a new
        // object.
        DeterministicTrainGroupPerformance p = prestazioniDeterministiche == null ? null : prestazioniDeterministiche.get(bundle);
        if (p == null) {
            DatiPrestazioneMicro predefinite = new DatiPrestazioneMicro();
            return new DatiPrestazioneMicro(predefinite.getAccelerazione(), predefinite.getRegime(), predefinite.getVMaxConvoglio(), predefinite.getFrenatura(), adhesion);
        }
        return new DatiPrestazioneMicro(p.getAcceleration(), p.getCruising(), p.getMaxTrainSpeed(), p.getBraking(), adhesion);
    }

    /**
     * Builds one stochastic record per passage of the train's route, in route order and with null
     * distributions where none applies, then writes them with the bundle's performance
     * distributions and the train's seed.
     */
    private void scriviTrenoStocastico(ExportUtils2 exportUtils, TrenoRiferimento treno, DatiTrainBundle bundle) throws IOException {
        LinkedList<DatiPercorsoLocalita> percorso = interfacciaOrario.getGestoreTreni().getPercorso(treno);
        Integer categoria = interfacciaOrario.getGestoreTreni().getCategoriaTreno(treno);
        List<DatiPercorsoLocalitaStochMicro> percorsoStocastico = new ArrayList<>();
        // True only for the first passage, so only the origin can get an initial delay; an origin
        // outside the localities or without a departure time leaves every passage without one.
        boolean origine = true;
        for (DatiPercorsoLocalita dpl : percorso) {
            Distribution initialDelay = null;
            Distribution dwellTime = null;
            Distribution departureInaccuracy = null;
            Distribution connectionDelay = null;
            // A passage departs unless it is a transit or an arrival, and only departing passages
            // with a departure time get distributions.
            boolean parte = dpl.tipoPassaggio != TipoPassaggio.TRANSITO && dpl.tipoPassaggio != TipoPassaggio.ARRIVO;
            if (parte && dpl.oraPartenza != null
                    && (localitaDistribuzioni == null || localitaDistribuzioni.isEmpty() || localitaDistribuzioni.contains(dpl.idLocalita))) {
                Integer idArco = dpl.datiPercorsoArco == null ? null : dpl.datiPercorsoArco.idArco;
                // Peak needs both a category and an arc; without either the passage counts as
                // off-peak.
                boolean punta = categoria != null && idArco != null
                        && interfacciaOrario.getGestorePeak().isPeak(categoria, idArco, dpl.oraPartenza);
                DatiLocalita localita = interfacciaOrario.getGestoreLocalita().getMappaLocalita().get(dpl.idLocalita);
                // Without a load factor, dwell time and departure inaccuracy stay null, while the
                // initial and connection delays do not need one.
                Integer stationLoadFactor = (localita == null || localita.getStationLoadFactor() == null) ? null : localita.getStationLoadFactor().getID();
                // Column 0 is on-peak and 1 off-peak for the initial and connection delays.
                Integer colonnaPunta = punta ? 0 : 1;
                if (origine) {
                    initialDelay = trovaDistribuzione(DistributionAssignmentType.INITIAL_DELAY, bundle, colonnaPunta, punta);
                }
                // Dwell time only where the train stops, matched on the load factor column and on
                // the peak flag.
                if (dpl.tipoPassaggio.isFermata() && stationLoadFactor != null) {
                    dwellTime = trovaDistribuzione(DistributionAssignmentType.DWELL_TIME, bundle, stationLoadFactor, punta);
                }
                if (stationLoadFactor != null) {
                    // Departure inaccuracy ignores peak: a null flag matches assignments of either
                    // kind.
                    departureInaccuracy = trovaDistribuzione(DistributionAssignmentType.DEPARTURE_INACCURACY, bundle, stationLoadFactor, null);
                }
                connectionDelay = trovaDistribuzione(DistributionAssignmentType.CONNECTION_DELAY, bundle, colonnaPunta, punta);
            }
            // Seeds are looked up by the passage object itself.
            String seed = seedLocalita == null ? null : seedLocalita.get(dpl);
            percorsoStocastico.add(new DatiPercorsoLocalitaStochMicro(initialDelay, dwellTime, departureInaccuracy, connectionDelay, seed, dpl));
            origine = false;
        }

        // Repeated calls for a bundle reuse the named distributions built on its first train.
        PrestazioniStocastiche p = distribuzioniPrestazione(bundle);
        DatiPrestazioneMicro predefinite = new DatiPrestazioneMicro();
        // Always the defaults with the window's adhesion, not the bundle's deterministic
        // performances.
        DatiPrestazioneMicro micro = new DatiPrestazioneMicro(predefinite.getAccelerazione(), predefinite.getRegime(), predefinite.getVMaxConvoglio(), predefinite.getFrenatura(), adhesion);
        exportUtils.scriviOrarioTrenoStocastico(treno, bundle, percorsoStocastico, micro,
                p.accelerazione, p.frenatura, p.regime,
                p.sogliaRitardo, p.ritardo, p.sogliaAnticipo, p.anticipo,
                null,
                seedPerformance == null ? null : seedPerformance.get(treno));
    }

    /**
     * The first distribution of the given kind assigned to the bundle on the given column (null
     * for any) and peak flag (null for any).
     */
    private Distribution trovaDistribuzione(DistributionAssignmentType tipo, DatiTrainBundle bundle, Integer colonna, Boolean punta) {
        // No assignments of this kind gives null.
        if (assegnazioni == null || assegnazioni.get(tipo) == null) {
            return null;
        }
        // Map order decides which distribution is first when several fit.
        for (Map.Entry<Distribution, List<Assignment>> entry : assegnazioni.get(tipo).entrySet()) {
            Distribution d = entry.getKey();
            if (d == Distribution.getAutoDistribution() || d == Distribution.getEmptyDistribution()) {
                continue;
            }
            for (Assignment a : entry.getValue()) {
                // Assignments without a bundle id never match.
                if (a.trainBundleId == null || a.trainBundleId.intValue() != bundle.getBundleId()) {
                    continue;
                }
                // The column is compared with the descriptor's value, e.g. colonna 0 matches only
                // descriptors whose value is 0, the on-peak column of the delays.
                if (colonna != null && (a.columnDescriptor == null || !colonna.equals(a.columnDescriptor.getValue()))) {
                    continue;
                }
                // An assignment without a peak flag matches both on-peak and off-peak.
                if (punta != null && a.peak != null && !punta.equals(a.peak)) {
                    continue;
                }
                return d;
            }
        }
        return null;
    }

    /** Distributions of a bundle's driver performances. */
    private static class PrestazioniStocastiche {
        /**
         * Any field stays null when its values are missing.
         */
        Distribution accelerazione;
        Distribution frenatura;
        Distribution regime;
        Double sogliaRitardo;
        UniformDistribution ritardo;
        Double sogliaAnticipo;
        UniformDistribution anticipo;
    }

    /**
     * Builds the bundle's performance distributions from its driver performance values and keeps
     * them for distributions.xml. The names carry the bundle id, so each bundle builds the same
     * distributions every time.
     */
    private PrestazioniStocastiche distribuzioniPrestazione(DatiTrainBundle bundle) {
        // A bundle without values gives performances that are all null.
        Map<ColumnDescriptor, Double> valori = prestazioniDriver == null ? null : prestazioniDriver.get(bundle);
        PrestazioniStocastiche p = new PrestazioniStocastiche();
        if (valori == null) {
            return p;
        }
        // E.g. bundle 3 with min 0.4, max 0.6 and a variance gives lognormal ACCELERATION_3 with
        // mean 0.5.
        p.accelerazione = distribuzionePrestazione("ACCELERATION_" + bundle.getBundleId(),
                valore(valori, DriverPerformanceData.ONTIME_MIN_ACC), valore(valori, DriverPerformanceData.ONTIME_MAX_ACC), varianzaAccelerazione);
        p.frenatura = distribuzionePrestazione("BRAKING_" + bundle.getBundleId(),
                valore(valori, DriverPerformanceData.ONTIME_MIN_BRA), valore(valori, DriverPerformanceData.ONTIME_MAX_BRA), varianzaFrenatura);
        p.regime = distribuzionePrestazione("CRUISING_" + bundle.getBundleId(),
                valore(valori, DriverPerformanceData.ONTIME_MIN_CRU), valore(valori, DriverPerformanceData.ONTIME_MAX_CRU), varianzaRegime);

        Double minRitardo = valore(valori, DriverPerformanceData.DELAY_MIN_INC);
        Double maxRitardo = valore(valori, DriverPerformanceData.DELAY_MAX_INC);
        p.sogliaRitardo = valore(valori, DriverPerformanceData.DELAY_THR);
        // The threshold is kept even when a bound is missing; the uniform is built only with the
        // threshold and both bounds.
        if (p.sogliaRitardo != null && minRitardo != null && maxRitardo != null) {
            p.ritardo = new UniformDistribution(minRitardo, maxRitardo);
            // Kept for the separate uniform list of distributions.xml.
            distribuzioniUniformi.add(p.ritardo);
        }
        Double minAnticipo = valore(valori, DriverPerformanceData.EARLY_MIN_INC);
        Double maxAnticipo = valore(valori, DriverPerformanceData.EARLY_MAX_INC);
        p.sogliaAnticipo = valore(valori, DriverPerformanceData.EARLY_THR);
        if (p.sogliaAnticipo != null && minAnticipo != null && maxAnticipo != null) {
            p.anticipo = new UniformDistribution(minAnticipo, maxAnticipo);
            distribuzioniUniformi.add(p.anticipo);
        }
        return p;
    }

    /**
     * Lognormal with the mean of min and max and the given variance, or uniform between min and
     * max without a variance; null without both bounds.
     */
    private Distribution distribuzionePrestazione(String nome, Double min, Double max, Double varianza) {
        if (min == null || max == null) {
            return null;
        }
        // A name already built returns that same object, so the set holds one distribution per
        // name.
        for (Distribution esistente : distribuzioniPrestazioni) {
            if (esistente.getName().equals(nome)) {
                return esistente;
            }
        }
        Distribution d;
        if (varianza != null) {
            // The mean is the midpoint, e.g. min 1.0 and max 2.0 give 1.5, with shift 0.
            d = new Distribution(nome, true, (min + max) / 2.0, varianza, 0.0, DistributionType.LOGNORMAL);
        } else {
            // Uniform from min to max with shift 0.
            d = new Distribution(nome, false, min, max, 0.0, DistributionType.UNIFORM);
        }
        distribuzioniPrestazioni.add(d);
        return d;
    }

    private static Double valore(Map<ColumnDescriptor, Double> valori, DriverPerformanceData dato) {
        // Linear scan: the first entry whose column value equals the index wins, and null keys are
        // skipped.
        Integer indice = DriverPerformanceData.getIndex(dato);
        for (Map.Entry<ColumnDescriptor, Double> entry : valori.entrySet()) {
            if (entry.getKey() != null && indice.equals(entry.getKey().getValue())) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Override
    protected void process(List<TrenissimoExportMessage> messaggi) {
        // Runs on the event thread with messages batched by SwingWorker, in publish order.
        for (TrenissimoExportMessage messaggio : messaggi) {
            parent.writeLog(messaggio);
        }
    }

    @Override
    protected void done() {
        TrenissimoExportResult esito;
        try {
            // get returns at once here, since done runs after doInBackground has finished; an
            // exception thrown out of doInBackground becomes GENERIC_ERROR.
            esito = get();
        } catch (InterruptedException | ExecutionException e) {
            parent.writeLog(TrenissimoExportMessage.genericError(e));
            esito = TrenissimoExportResult.GENERIC_ERROR;
        }
        // The window is told in each case caught above, with the result or with GENERIC_ERROR.
        parent.temporaryDataExportCompleted(esito);
    }
}
