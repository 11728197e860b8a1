/*
 * Builds, for every locality in a locality-to-(train-to-passaggio) map, a histogram from delay
 * value to occurrence count, then derives per-locality figures from it. caricaDati must run first.
 * It stores the connector, the timetable and the map. It fills the histograms either from an
 * InterfacciaFile or, when none is given, by querying the DBConnector train by train through the
 * private leggiCircolato. Each statistica method then walks the stored map's localities, reads
 * each one's histogram and applies thresholds, so calling them before caricaDati hits the
 * still-null fields.
 */
package com.cymelia.circolato;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ElaborazioneStatistiche {

    /**
     * Database source set by caricaDati and used only by the private leggiCircolato.
     */
    private DBConnector con;
    /**
     * Planned timetable read by leggiTDS and leggiTDP to get planned stop and travel times.
     */
    private InterfacciaOrario interfacciaOrario;
    /**
     * Kept by reference from caricaDati; its key set decides which localities every statistica
     * method reports on.
     */
    private Map<Integer, Map<TrenoRiferimento, Integer>> mapStazioneTrenoPassaggio;
    /**
     * Locality id to a map from delay value to number of occurrences; a locality's entry is null
     * when the file branch gets an unhandled tipoRitardo.
     */
    private Map<Integer, Map<Integer, Integer>> mappaRitardiTutteLocalita;

    /**
     * Replaces the histograms on every call, so a second call discards earlier results rather than
     * adding to them; tipoRitardo selects what is counted.
     */
    protected void caricaDati(InterfacciaFile interfacciaFile, DBConnector con, InterfacciaOrario interfacciaOrario,
            Map<Integer, Map<TrenoRiferimento, Integer>> mapStazioneTrenoPassaggio, int tipoRitardo, int giornoInizio,
            int giornoFine, boolean[] giornateOK, int oraInizio, int durata) {

        this.con = con;
        this.interfacciaOrario = interfacciaOrario;
        this.mapStazioneTrenoPassaggio = mapStazioneTrenoPassaggio;

        mappaRitardiTutteLocalita = new HashMap<>();

        // Without a file interface, each locality's histogram is assembled from per-train database
        // queries.
        if (interfacciaFile == null) {
            for (Map.Entry<Integer, Map<TrenoRiferimento, Integer>> entrySetLocalitaMapTreni : mapStazioneTrenoPassaggio
                    .entrySet()) {
                int idLocalita = entrySetLocalitaMapTreni.getKey();
                Map<TrenoRiferimento, Integer> mappaTreniLocalita = entrySetLocalitaMapTreni.getValue();
                Map<Integer, Integer> mappaRitardiStazione = leggiCircolato(mappaTreniLocalita, null, tipoRitardo,
                        giornoInizio, giornoFine, giornateOK, oraInizio, durata);
                mappaRitardiTutteLocalita.put(idLocalita, mappaRitardiStazione);
            }
        } else {
            for (int idLocalita : mapStazioneTrenoPassaggio.keySet()) {
                Map<TrenoRiferimento, Integer> mappaTreniLocalita = mapStazioneTrenoPassaggio.get(idLocalita);
                Map<Integer, Integer> mappaRitardiStazione = null;
                // Values 1 and 2 read the file's circolato with the flag false or true, and 3
                // reads soste; this branch does not use giornateOK.
                if (tipoRitardo == 1) {
                    mappaRitardiStazione = interfacciaFile.leggiCircolato(mappaTreniLocalita, false, giornoInizio,
                            giornoFine);
                }
                if (tipoRitardo == 2) {
                    mappaRitardiStazione = interfacciaFile.leggiCircolato(mappaTreniLocalita, true, giornoInizio,
                            giornoFine);
                }
                if (tipoRitardo == 3) {
                    mappaRitardiStazione = interfacciaFile.leggiSoste(mappaTreniLocalita, giornoInizio, giornoFine,
                            oraInizio, durata);
                }
                // Any other tipoRitardo stores null here; statisticaIp then omits the locality,
                // and the other statistics report null for it.
                mappaRitardiTutteLocalita.put(idLocalita, mappaRitardiStazione);
            }
        }
    }

    /**
     * Sums the per-train histograms from the connector into one, so counts for the same delay add
     * up: {2:3, 5:1} and {2:1} give {2:4, 5:1}. A tipoRitardo outside 1 to 6 yields an empty map.
     */
    private Map<Integer, Integer> leggiCircolato(Map<TrenoRiferimento, Integer> mapTrenoPassaggio,
            Map<TrenoRiferimento, Integer> mapTrenoPercorrenza, int tipoRitardo, int giornoInizio, int giornoFine,
            boolean[] giornateOK, int oraInizio, int durata) {
        // conteggio
        Map<Integer, Integer> mappaConteggioRitardi = new HashMap<>();
        // Values 1 and 2 share one query and pass tipoRitardo on to the connector.
        if (tipoRitardo < 3) {
            for (Map.Entry<TrenoRiferimento, Integer> entryTreniLocalita : mapTrenoPassaggio.entrySet()) {
                TrenoRiferimento idTreno = entryTreniLocalita.getKey();
                Integer passaggio = entryTreniLocalita.getValue();
                Map<Integer, Integer> mappaConteggioRitardiTreno = con.leggiCircolato(idTreno, passaggio, tipoRitardo,
                        giornoInizio, giornoFine, giornateOK);
                for (Integer ritardo : mappaConteggioRitardiTreno.keySet()) {
                    if (mappaConteggioRitardi.containsKey(ritardo)) {
                        // remove returns the old count, so the put stores the old count plus the
                        // new one.
                        mappaConteggioRitardi.put(ritardo, mappaConteggioRitardi.remove(ritardo) + mappaConteggioRitardiTreno.get(ritardo));
                    } else {
                        mappaConteggioRitardi.put(ritardo, mappaConteggioRitardiTreno.get(ritardo));
                    }
                }
            }
        }
        // Value 3 counts stop values from the connector, which also receives oraInizio and durata.
        if (tipoRitardo == 3) {
            // soste
            for (Map.Entry<TrenoRiferimento, Integer> entryTreniLocalita : mapTrenoPassaggio.entrySet()) {
                TrenoRiferimento idTreno = entryTreniLocalita.getKey();
                Integer passaggio = entryTreniLocalita.getValue();
                Map<Integer, Integer> mappaConteggioRitardiTreno = con.leggiSoste(idTreno, passaggio, giornoInizio,
                        giornoFine, giornateOK, oraInizio, durata);
                for (Integer ritardo : mappaConteggioRitardiTreno.keySet()) {
                    if (mappaConteggioRitardi.containsKey(ritardo)) {
                        mappaConteggioRitardi.put(ritardo, mappaConteggioRitardi.remove(ritardo) + mappaConteggioRitardiTreno.get(ritardo));
                    } else {
                        mappaConteggioRitardi.put(ritardo, mappaConteggioRitardiTreno.get(ritardo));
                    }
                }
            }
        }
        // Value 4 needs a non-null mapTrenoPercorrenza holding each train's arrival passaggio;
        // trains missing from it are skipped.
        if (tipoRitardo == 4) {
            // percorrenza
            for (Map.Entry<TrenoRiferimento, Integer> entryTreniLocalita : mapTrenoPassaggio.entrySet()) {
                TrenoRiferimento idTreno = entryTreniLocalita.getKey();
                int passaggioPartenza = entryTreniLocalita.getValue();
                if (mapTrenoPercorrenza.get(idTreno) != null) {
                    Map<Integer, Integer> mappaConteggioRitardiTreno = con.leggiPercorrenza(idTreno, passaggioPartenza,
                            mapTrenoPercorrenza.get(idTreno), giornoInizio, giornoFine, giornateOK);
                    for (Integer ritardo : mappaConteggioRitardiTreno.keySet()) {
                        if (mappaConteggioRitardi.containsKey(ritardo)) {
                            mappaConteggioRitardi.put(ritardo, mappaConteggioRitardi.remove(ritardo) + mappaConteggioRitardiTreno.get(ritardo));
                        } else {
                            mappaConteggioRitardi.put(ritardo, mappaConteggioRitardiTreno.get(ritardo));
                        }
                    }
                }
            }
        }
        // Value 5 shifts every stop value by the train's planned stop time: a count of 2 at 60
        // with a planned stop of 120 lands at 180. Trains whose planned arrival or departure is
        // missing contribute nothing.
        if (tipoRitardo == 5) {
            // soste con aggiunta del TDS
            for (Map.Entry<TrenoRiferimento, Integer> entryTreniLocalita : mapTrenoPassaggio.entrySet()) {
                TrenoRiferimento idTreno = entryTreniLocalita.getKey();
                Integer passaggio = entryTreniLocalita.getValue();
                Map<Integer, Integer> mappaConteggioRitardiTreno = con.leggiSoste(idTreno, passaggio, giornoInizio,
                        giornoFine, giornateOK, oraInizio, durata);
                Integer ritardoSoprapposto = leggiTDS(idTreno, passaggio);
                if (ritardoSoprapposto != null) {
                    for (Integer ritardo : mappaConteggioRitardiTreno.keySet()) {
                        int ritardoNew = ritardo + ritardoSoprapposto;
                        if (mappaConteggioRitardi.containsKey(ritardoNew)) {
                            // Shifted keys from different trains can coincide, so their counts are
                            // merged the same way as in the unshifted cases.
                            int nuovoValore = mappaConteggioRitardi.remove(ritardoNew) + mappaConteggioRitardiTreno.get(ritardo);
                            mappaConteggioRitardi.put(ritardoNew, nuovoValore);
                        } else {
                            Integer valore = mappaConteggioRitardiTreno.get(ritardo);
                            mappaConteggioRitardi.put(ritardoNew, valore);
                        }
                    }
                }
            }
        }
        // Value 6 works like 4 but shifts each value by the planned travel time between the
        // departure and arrival passaggi; trains without those planned times are skipped.
        if (tipoRitardo == 6) {
            // percorrenza con aggiunta del TD di percorrenza
            for (Map.Entry<TrenoRiferimento, Integer> entryTreniLocalita : mapTrenoPassaggio.entrySet()) {
                TrenoRiferimento idTreno = entryTreniLocalita.getKey();
                int passaggioPartenza = entryTreniLocalita.getValue();
                if (mapTrenoPercorrenza.get(idTreno) != null) {
                    Map<Integer, Integer> mappaConteggioRitardiTreno = con.leggiPercorrenza(idTreno, passaggioPartenza,
                            mapTrenoPercorrenza.get(idTreno), giornoInizio, giornoFine, giornateOK);
                    Integer TD = leggiTDP(idTreno, passaggioPartenza, mapTrenoPercorrenza.get(idTreno));
                    if (TD != null) {
                        for (Integer ritardo : mappaConteggioRitardiTreno.keySet()) {
                            int ritardoNew = ritardo + TD;
                            if (mappaConteggioRitardi.containsKey(ritardoNew)) {
                                int nuovoValore = mappaConteggioRitardi.remove(ritardoNew) + mappaConteggioRitardiTreno.get(ritardo);
                                mappaConteggioRitardi.put(ritardoNew, nuovoValore);
                            } else {
                                Integer valore = mappaConteggioRitardiTreno.get(ritardo);
                                mappaConteggioRitardi.put(ritardoNew, valore);
                            }
                        }
                    }
                }
            }
        }
        return mappaConteggioRitardi;
    }

    // tempo di sosta pianificato nella localita
    private Integer leggiTDS(TrenoRiferimento idTreno, int passaggio) {
        DatiPercorsoLocalita datiPercorso = interfacciaOrario.getPercorsi().getLocalita(idTreno, passaggio);
        if (datiPercorso.oraArrivo == null || datiPercorso.oraPartenza == null) {
            return null;
        } else {
            return datiPercorso.oraPartenza - datiPercorso.oraArrivo;
        }
    }

    // tempo di percorrenza pianificato tra i due passaggi
    private Integer leggiTDP(TrenoRiferimento idTreno, Integer passaggioPartenza, int passaggioArrivo) {
        DatiPercorsoLocalita datiPercorsoPartenza = interfacciaOrario.getPercorsi().getLocalita(idTreno, passaggioPartenza);
        DatiPercorsoLocalita datiPercorsoArrivo = interfacciaOrario.getPercorsi().getLocalita(idTreno, passaggioArrivo);
        if (datiPercorsoArrivo.oraArrivo == null || datiPercorsoPartenza.oraPartenza == null) {
            return null;
        } else {
            return datiPercorsoArrivo.oraArrivo - datiPercorsoPartenza.oraPartenza;
        }
    }

    /**
     * Percentage of a locality's occurrences with delay below sogliaF, among those below sogliaS;
     * delays at or above sogliaS are ignored. E.g. {0:6, 3:2, 10:2} with sogliaF 5 and sogliaS 100
     * gives 8 of 10, so 80.0. A locality with no histogram, or with nothing below sogliaS, maps to
     * null.
     */
    protected Map<Integer, Double> statisticaI(int sogliaF, int sogliaS) {
        double soglia = sogliaF;
        Map<Integer, Double> res = new HashMap<>();
        for (int idLocalita : mapStazioneTrenoPassaggio.keySet()) {
            int somma = 0;
            int totGen = 0;
            Map<Integer, Integer> mapRitardi = mappaRitardiTutteLocalita.get(idLocalita);
            if (mapRitardi != null) {
                for (int ritardo : mapRitardi.keySet()) {
                    if (ritardo < sogliaS) {
                        if (ritardo < soglia) {
                            somma += mapRitardi.get(ritardo);
                        }
                        totGen += mapRitardi.get(ritardo);
                    }
                }
            }
            if (totGen > 0) {
                res.put(idLocalita, (double) (somma * 100) / totGen);
            } else {
                res.put(idLocalita, null);
            }
        }
        return res;
    }

    /**
     * Smallest delay at which the running count over ascending delays reaches percentile per cent
     * of the occurrences below soglia. E.g. {0:6, 3:2, 10:2} with percentile 90 and soglia 100
     * gives target 9; the running count is 6, then 8, then 10 at delay 10, so the result is 10.0.
     */
    protected Map<Integer, Double> statisticaIp(int percentile, int soglia) {
        Map<Integer, Double> res = new HashMap<>();
        for (int idLocalita : mapStazioneTrenoPassaggio.keySet()) {
            Map<Integer, Integer> mapRitardi = mappaRitardiTutteLocalita.get(idLocalita);
            Integer risultato = null;
            if (mapRitardi != null) {
                double somma = 0;
                for (int ritardo : mapRitardi.keySet()) {
                    if (ritardo < soglia) {
                        somma += mapRitardi.get(ritardo);
                    }
                }
                // When nothing lies below soglia the target is 0, so the smallest delay in the
                // histogram is returned.
                double target = somma * percentile / 100.0;
                int counter = 0;
                // All keys are sorted, including those at or above soglia; those are reached only
                // if the smaller keys fall short of the target.
                LinkedList<Integer> listaRitardi = new LinkedList<>(mapRitardi.keySet());
                Collections.sort(listaRitardi);
                for (int ritardo : listaRitardi) {
                    // The check sits at the top, so the loop stops on the iteration after a match;
                    // the extra counter update is never read.
                    if (risultato != null) {
                        break;
                    }
                    int treniRitardo = mapRitardi.get(ritardo);
                    if (treniRitardo + counter >= target) {
                        risultato = ritardo;
                    }
                    counter += treniRitardo;
                }
            }
            // Unlike the other statistics, a locality without a result is left out of the map
            // rather than mapped to null.
            if (risultato != null) {
                res.put(idLocalita, (double) risultato);
            }
        }
        return res;
    }

    /**
     * Weighted mean of delays below soglia, each delay counted as many times as it occurred: {0:6,
     * 3:2, 10:2} with soglia 5 gives 6 / 8 = 0.75. The result is null when no delay qualifies.
     */
    protected Map<Integer, Double> statisticaM(int soglia) {
        Map<Integer, Double> res = new HashMap<>();
        for (int idLocalita : mapStazioneTrenoPassaggio.keySet()) {
            int totGen = 0;
            Map<Integer, Integer> mapRitardi = mappaRitardiTutteLocalita.get(idLocalita);
            double somma = 0;
            if (mapRitardi != null) {
                for (int ritardo : mapRitardi.keySet()) {
                    if (ritardo < soglia) {
                        somma += ritardo * mapRitardi.get(ritardo);
                        totGen += mapRitardi.get(ritardo);
                    }
                }
            }
            if (totGen > 0) {
                res.put(idLocalita, somma / totGen);
            } else {
                res.put(idLocalita, null);
            }
        }
        return res;
    }

    /**
     * Same as statisticaM, but negative delays count as 0 while still adding to the divisor:
     * {-2:1, 4:1} gives 2.0 here and 1.0 in statisticaM.
     */
    protected Map<Integer, Double> statisticaMNonNeg(int soglia) {
        Map<Integer, Double> res = new HashMap<>();
        for (int idLocalita : mapStazioneTrenoPassaggio.keySet()) {
            int totGen = 0;
            Map<Integer, Integer> mapRitardi = mappaRitardiTutteLocalita.get(idLocalita);
            double somma = 0;
            if (mapRitardi != null) {
                for (int ritardo : mapRitardi.keySet()) {
                    if (ritardo < soglia) {
                        double ritardoNonNeg = ritardo;
                        if (ritardoNonNeg < 0) {
                            ritardoNonNeg = 0;
                        }
                        somma += ritardoNonNeg * mapRitardi.get(ritardo);
                        totGen += mapRitardi.get(ritardo);
                    }
                }
            }
            if (totGen > 0) {
                res.put(idLocalita, somma / totGen);
            } else {
                res.put(idLocalita, null);
            }
        }
        return res;
    }

    /**
     * Weighted sum of delays below soglia, e.g. {0:6, 3:2, 10:2} with soglia 100 gives 26.0;
     * totGen only decides between that sum and null when no delay qualifies.
     */
    protected Map<Integer, Double> statisticaSum(int soglia) {
        Map<Integer, Double> res = new HashMap<>();
        for (int idLocalita : mapStazioneTrenoPassaggio.keySet()) {
            int totGen = 0;
            Map<Integer, Integer> mapRitardi = mappaRitardiTutteLocalita.get(idLocalita);
            double somma = 0;
            if (mapRitardi != null) {
                for (int ritardo : mapRitardi.keySet()) {
                    if (ritardo < soglia) {
                        somma += ritardo * mapRitardi.get(ritardo);
                        totGen += mapRitardi.get(ritardo);
                    }
                }
            }
            if (totGen > 0) {
                res.put(idLocalita, somma);
            } else {
                res.put(idLocalita, null);
            }
        }
        return res;
    }
}
