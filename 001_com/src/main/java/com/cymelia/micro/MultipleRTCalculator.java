/*
 * Runs a batch running-time calculation for a list of trains and a list of train families in two
 * phases. calcola writes input files for each train and family that is not out of infrastructure
 * through ExportUtils2, then hands the written paths to TrilogyManager.waitForFiles. elaborate
 * then reads the resulting passage-time lists back through ImportUtils, rejects any whose length
 * differs from the route, and stores the accepted ones in a MultipleRunningTimeData. The failure
 * maps are created by calcola and filled by both phases, so calcola must run before elaborate and
 * before the error getters. Each failed train or family gets one RTCError, with its messages keyed
 * by variant label.
 */
package com.cymelia.micro;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.ParserLogFrame;
import com.cymelia.micro.distribuzioni.TrenissimoExportMessage;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class MultipleRTCalculator {

    /**
     * Timetable source for routes, TDP strings, normal-performance flags and inverse-train counts;
     * both phases read from it.
     */
    private InterfacciaOrario i;
    private IDatiTipoCodice tipoCodice;
    private List<TrenoRiferimento> listTreni;
    private List<Integer> listFamiglie;
    /**
     * Default normal and max performance data. They are replaced per train or family only when
     * usaPrestazioniTreniFamiglie is set and that item's TDP string parses.
     */
    private DatiPrestazioneMicro prestazioni;
    private DatiPrestazioneMicro prestazioniMax;
    private boolean usaPrestazioniTreniFamiglie;

    /**
     * Log window, created lazily by writeLog and closed at the start of each calcola, so each
     * run's messages open a new window.
     */
    private ParserLogFrame tplog;

    /**
     * Result holder returned by getMultipleRunningTimeData; each elaborate replaces its maps and
     * refills its lists.
     */
    private MultipleRunningTimeData mrtd;
    /**
     * Failures per train and per family. calcola recreates both as empty TreeMaps, so they stay
     * null until it has run once.
     */
    private Map<TrenoRiferimento, RTCError> mapTreniFalliti;
    private Map<Integer, RTCError> mapFamiglieFallite;

    public MultipleRTCalculator(InterfacciaOrario i, IDatiTipoCodice tipoCodice, List<TrenoRiferimento> treni, List<Integer> famiglie, DatiPrestazioneMicro prestazioni, DatiPrestazioneMicro prestazioniMax, boolean usaPrestazioniTreniFamiglie) {
        this.i = i;
        this.tipoCodice = tipoCodice;
        this.listTreni = treni;
        this.listFamiglie = famiglie;
        this.mrtd = new MultipleRunningTimeData();
        this.prestazioni = prestazioni;
        this.prestazioniMax = prestazioniMax;
        this.usaPrestazioniTreniFamiglie = usaPrestazioniTreniFamiglie;

    }

    void calcola(TrilogyAwaiter esiti) throws TrilogyException {

        mapTreniFalliti = new TreeMap<>();
        mapFamiglieFallite = new TreeMap<>();

        WatchService watchService = TrilogyManager.createWatchKey();

        if (tplog != null) {
            tplog.close();
            tplog = null;
        }

        // Collects every path the writers return. Being a set, a path returned twice is passed on
        // only once.
        Set<String> pathCreated = new HashSet<>();

        // this::writeLog lets the exporter send its messages to the log window while it writes.
        ExportUtils2 eu = new ExportUtils2(TrilogyManager.getCurrentInputFolder(), i, tipoCodice, this::writeLog);

        //treni
        for (TrenoRiferimento idTreno : listTreni) {

            // An uncalculable train gets an "Out of infra" error and no files. elaborate later
            // skips it because it is already in mapTreniFalliti.
            if (TrilogyManager.getRTCState(i, idTreno) == RTCState.UNCALCULABLE) {
                addRTCError(mapTreniFalliti, idTreno, i.getTreni().getNumeroTreno(idTreno), "Out of infra");
                continue;
            }

            DatiPrestazioneMicro pr = prestazioni;
            DatiPrestazioneMicro prMax = prestazioniMax;

            // A null or empty TDP string keeps the defaults, and a parse that throws also keeps
            // the default. A string that parses but lacks a needed key makes the parser return an
            // empty DatiPrestazioneMicro, which does replace the default. Normal and max are
            // parsed separately, so one can be overridden while the other keeps its default.
            if (usaPrestazioniTreniFamiglie) {
                if (i.getTreni().getDatiCalcoloTDP(idTreno) == null || i.getTreni().getDatiCalcoloTDP(idTreno).isEmpty()) {
                    //nothing
                } else {
                    try {
                        pr = ParserPrestazioniMicro.prestazioniDaString(i.getTreni().getDatiCalcoloTDP(idTreno));
                    } catch (Exception e) {
                        //nothing
                    }
                    try {
                        prMax = ParserPrestazioniMicro.prestazioniMaxDaString(i.getTreni().getDatiCalcoloTDP(idTreno));
                    } catch (Exception e) {
                        //nothing
                    }

            }
            }

            // The normal file is written only when the train's lengthenings are computed, while
            // the max file below is written for every calculable train. Any writer exception
            // aborts the whole run with a TrilogyException naming the train.
            if (i.getTreni().isAllungamentiCalcolati(idTreno)) {
                try {
                    pathCreated.add(eu.scriviFilePatternFermataNormale(idTreno, pr));
                } catch (Exception ex) {
                    throw new TrilogyException(idTreno.getIDTreno() + ": " + ex.getMessage());
                }
            }

            try {
                pathCreated.add(eu.scriviFilePatternFermataNormaleMax(idTreno, prMax));
            } catch (Exception ex) {
                throw new TrilogyException(idTreno + " (max): " + ex.getMessage());
            }

        }

        //famiglie
        for (int idFamiglia : listFamiglie) {

            // Same screening as for trains, recorded under the family id in mapFamiglieFallite.
            if (TrilogyManager.getRTCState(i, idFamiglia) == RTCState.UNCALCULABLE) {
                addRTCError(mapFamiglieFallite, idFamiglia, i.getFamiglie().getDescrizione(idFamiglia), "Out of infra");
                continue;
            }

            DatiPrestazioneMicro pr = prestazioni;
            DatiPrestazioneMicro prMax = prestazioniMax;

            if (usaPrestazioniTreniFamiglie) {
                if (i.getFamiglie().getDatiCalcoloTDP(idFamiglia) == null || i.getFamiglie().getDatiCalcoloTDP(idFamiglia).isEmpty()) {
                    //nothing
                } else {
                    try {
                        pr = ParserPrestazioniMicro.prestazioniDaString(i.getFamiglie().getDatiCalcoloTDP(idFamiglia));
                    } catch (Exception e) {
                        //nothing
                    }
                    try {
                        prMax = ParserPrestazioniMicro.prestazioniMaxDaString(i.getFamiglie().getDatiCalcoloTDP(idFamiglia));
                    } catch (Exception e) {
                        //nothing
                    }

            }
            }

            // Families without normal performance get only max files, both direct and inverse.
            if (i.getFamiglie().hasPrestazioniNormali(idFamiglia)) {
                try {
                    pathCreated.add(eu.scriviFilePatternFermataNormale(idFamiglia, pr));
                } catch (Exception e) {
                    throw new TrilogyException(idFamiglia + " direct: " + e.getMessage());
                }
            }

            try {
                pathCreated.add(eu.scriviFilePatternFermataNormaleMax(idFamiglia, prMax));
            } catch (Exception e) {
                throw new TrilogyException(idFamiglia + " direct (max): " + e.getMessage());
            }

            // Only families with inverse trains get inverse files; elaborate uses the same
            // test to decide whether to read them back.
            if (i.getFamiglie().getNumeroTreniInversi(idFamiglia) > 0) {

                if (i.getFamiglie().hasPrestazioniNormali(idFamiglia)) {
                    try {
                        pathCreated.add(eu.scriviFilePatternFermataInverso(idFamiglia, pr));
                    } catch (Exception e) {
                        throw new TrilogyException(idFamiglia + " inverse: " + e.getMessage());
                    }
                }

                try {
                    pathCreated.add(eu.scriviFilePatternFermataInversoMax(idFamiglia, prMax));
                } catch (Exception e) {
                    throw new TrilogyException(idFamiglia + " inverse (max): " + e.getMessage());
                }
            }
        }

        // The set is empty when every train and family was out of infra, in which case nothing was
        // written.
        TrilogyManager.waitForFiles(watchService, pathCreated, esiti);

    }

    /**
     * Callback for ExportUtils2. It creates the window on first use, shows it again if it was
     * hidden, and then logs the message under its category name.
     */
    void writeLog(TrenissimoExportMessage msg) {

        if (tplog == null) {
            tplog = new ParserLogFrame("Running time calculator messages");
            tplog.setVisible(true);
        } else {
            if (!tplog.isVisible()) {
                tplog.setVisible(true);
            }
        }

        tplog.logEntry(msg.getCategory().toString(), msg.getMessage());
    }

    public Map<Integer, RTCError> getMapFamiglieFallite() {
        return mapFamiglieFallite;
    }

    /**
     * Joins every message of every failed family, sorted as strings, one per line. Messages
     * recorded for trains in mapTreniFalliti are not included.
     */
    public String getStringErrori() {
        return mapFamiglieFallite.values().stream().flatMap(e2
                -> e2.getMapErrori().values().stream()).sorted().collect(Collectors.joining("\n"));
    }

    /**
     * True when at least one family has an error; errors recorded only for trains do not count.
     */
    public boolean hasErrori() {
        return !mapFamiglieFallite.isEmpty();
    }

    /**
     * Second phase, after calcola. It first records an error for each unsuccessful watcher result,
     * so those families are skipped below. A list is accepted only when its size equals the number
     * of route passages. For example, with a 6-passage route, a normal list of 6 and a max list of
     * 5 stores only the normal list and records no error, whereas lists of 5 and 5 record
     * "Simulation failed".
     */
    public void elaborate(List<WatcherResult> iterable) throws IOException {

        for (WatcherResult wr : iterable) {
            if (!wr.isSuccess()) {
                addRTCError(mapFamiglieFallite, wr.getIdFamiglia(), wr.getTrainDescriptor(), wr.getErrorMessage());
            }
        }

        ImportUtils iu = new ImportUtils(TrilogyManager.getCurrentInputFolder(), i);

        //treni
        Map<TrenoRiferimento, List<Integer>> mapNormaleTreni = new HashMap<>();
        Map<TrenoRiferimento, List<Integer>> mapNormaleMaxTreni = new HashMap<>();

        for (TrenoRiferimento idTreno : listTreni) {

            // Trains screened out in calcola have no files to read.
            if (mapTreniFalliti.containsKey(idTreno)) {
                continue;
            }

            int numPassaggi = i.getTreni().getPercorso(idTreno).size();

            boolean error = true;

            List<Integer> passaggiNormale = iu.leggiPassaggiNormale(idTreno);
            if (passaggiNormale.size() == numPassaggi) {
                error = false;
                mapNormaleTreni.put(idTreno, passaggiNormale);
            }

            List<Integer> passaggiNormaleMax = iu.leggiPassaggiNormaleMax(idTreno);
            if (passaggiNormaleMax.size() == numPassaggi) {
                error = false;
                mapNormaleMaxTreni.put(idTreno, passaggiNormaleMax);
            }

            if (error) {
                // The variant key is the train's string form with S appended.
                addRTCError(mapTreniFalliti, idTreno, idTreno + "S", "Simulation failed");
            }

        }

        mrtd.setMapTempiPassaggiNormaleTreni(mapNormaleTreni);
        mrtd.setMapTempiPassaggiNormaleMaxTreni(mapNormaleMaxTreni);

        // Refills the shared list in input order, then drops each train with no accepted list.
        // getTreniCalcolati reads the two maps set just above, so those setters must run first.
        mrtd.getListTreni().clear();
        mrtd.getListTreni().addAll(listTreni);
        mrtd.getListTreni().retainAll(getTreniCalcolati());

        Map<Integer, List<Integer>> mapNormale = new HashMap<>();
        Map<Integer, List<Integer>> mapNormaleMax = new HashMap<>();
        Map<Integer, List<Integer>> mapInverso = new HashMap<>();
        Map<Integer, List<Integer>> mapInversoMax = new HashMap<>();

        //famiglie
        for (int idFamiglia : listFamiglie) {

            // Skips families that were out of infra and those the watcher reported as failed.
            if (mapFamiglieFallite.containsKey(idFamiglia)) {
                continue;
            }

            int numPassaggi = i.getFamiglie().getPercorso(idFamiglia).size();

            boolean error = true;

            List<Integer> passaggiNormale = iu.leggiPassaggiNormale(idFamiglia);
            if (passaggiNormale.size() == numPassaggi) {
                error = false;
                mapNormale.put(idFamiglia, passaggiNormale);
            }

            List<Integer> passaggiNormaleMax = iu.leggiPassaggiNormaleMax(idFamiglia);
            if (passaggiNormaleMax.size() == numPassaggi) {
                error = false;
                mapNormaleMax.put(idFamiglia, passaggiNormaleMax);
            }

            // A direct failure skips the inverse check, so this loop adds at most a D entry for
            // such a family. For example, family 12 gets the variant key 12D.
            if (error) {
                addRTCError(mapFamiglieFallite, idFamiglia, idFamiglia + "D", "Simulation failed");
                continue;
            }

            // Inverse lists are checked against the same route length. For example, if both
            // inverse lists of family 12 are short, it gets a 12U error while its direct lists
            // stay in mapNormale and mapNormaleMax; getFamiglieCalcolate then leaves it out of the
            // final family list.
            if (i.getFamiglie().getNumeroTreniInversi(idFamiglia) > 0) {

                error = true;

                List<Integer> passaggiInverso = iu.leggiPassaggiInverso(idFamiglia);
                if (passaggiInverso.size() == numPassaggi) {
                    error = false;
                    mapInverso.put(idFamiglia, passaggiInverso);
                }

                List<Integer> passaggiInversoMax = iu.leggiPassaggiInversoMax(idFamiglia);
                if (passaggiInversoMax.size() == numPassaggi) {
                    error = false;
                    mapInversoMax.put(idFamiglia, passaggiInversoMax);
                }

                if (error) {
                    addRTCError(mapFamiglieFallite, idFamiglia, idFamiglia + "U", "Simulation failed");
                }

            }
        }

        mrtd.setMapTempiPassaggiNormale(mapNormale);
        mrtd.setMapTempiPassaggiNormaleMax(mapNormaleMax);
        mrtd.setMapTempiPassaggiInverso(mapInverso);
        mrtd.setMapTempiPassaggiInversoMax(mapInversoMax);

        // Same refill as for trains. getFamiglieCalcolate needs the four family maps set just
        // above, including the inverse maps it reads without a null check.
        mrtd.getListFamiglie().clear();
        mrtd.getListFamiglie().addAll(listFamiglie);
        mrtd.getListFamiglie().retainAll(getFamiglieCalcolate());

    }

    /**
     * Creates the train's RTCError on its first failure and adds the message under the variant
     * key. A second message with the same key replaces the first.
     */
    private void addRTCError(Map<TrenoRiferimento, RTCError> map, TrenoRiferimento idTreno, String treno, String error) {
        if (!map.containsKey(idTreno)) {
            map.put(idTreno, new RTCError(idTreno));
        }
        map.get(idTreno).addError(treno, error);

    }

    /**
     * Family counterpart of the method above; the RTCError is built with the family id.
     */
    private void addRTCError(Map<Integer, RTCError> map, int idFamiglia, String treno, String error) {
        if (!map.containsKey(idFamiglia)) {
            map.put(idFamiglia, new RTCError(idFamiglia));
        }
        map.get(idFamiglia).addError(treno, error);

    }

    public MultipleRunningTimeData getMultipleRunningTimeData() {
        return mrtd;
    }

    /**
     * Trains with at least one accepted list, normal or max. A map that has not been set yet
     * counts as empty.
     */
    Set<TrenoRiferimento> getTreniCalcolati() {
        Set<TrenoRiferimento> set = new HashSet<>();

        if (mrtd.getMapTempiPassaggiNormaleTreni() != null) {
            set.addAll(mrtd.getMapTempiPassaggiNormaleTreni().keySet());
        }
        if (mrtd.getMapTempiPassaggiNormaleMaxTreni() != null) {
            set.addAll(mrtd.getMapTempiPassaggiNormaleMaxTreni().keySet());
        }

        return set;
    }

    /**
     * Starts from families with an accepted direct list, normal or max, and then applies the
     * inverse rule below. The inverse maps are read without a null check, so they must be set
     * first, as elaborate does.
     */
    Set<Integer> getFamiglieCalcolate() {
        Set<Integer> set = new HashSet<>();

        Set<Integer> set1 = new HashSet<>();

        if (mrtd.getMapTempiPassaggiNormale() != null) {
            set1.addAll(mrtd.getMapTempiPassaggiNormale().keySet());
        }

        if (mrtd.getMapTempiPassaggiNormaleMax() != null) {
            set1.addAll(mrtd.getMapTempiPassaggiNormaleMax().keySet());
        }

        for (int famiglia : set1) {
            int idFamiglia = famiglia;
            // una famiglia con inversa conta solo se è calcolata anche l'inversa
            if (i.getFamiglie().getNumeroTreniInversi(idFamiglia) == 0) {
                set.add(idFamiglia);
            } else {
                if (mrtd.getMapTempiPassaggiInverso().containsKey(idFamiglia) || mrtd.getMapTempiPassaggiInversoMax().containsKey(idFamiglia)) {
                    set.add(idFamiglia);
                }
            }
        }

        return set;
    }

}
