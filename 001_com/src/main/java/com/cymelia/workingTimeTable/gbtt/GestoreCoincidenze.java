/*
 * Finds, for each train shown in timetable columns, a connecting train that links it with a
 * location the train itself does not serve, and caches the result per train. creaCoincidenze walks
 * the location rows in order, uses getLocalitaCoincidenza to choose the location where the train
 * meets the connection, then calls calcolaCoincidenza. calcolaCoincidenza scans the routes of
 * every train known to the timetable interface and returns the best connecting time and train.
 * Results go into the shared per-train map, which getCoincidenza reads back. Times are whole
 * seconds.
 */
package com.cymelia.workingTimeTable.gbtt;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.workingTimeTable.LocalitaTipo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GestoreCoincidenze {
    /**
     * Per-train cache of chosen connections; only creaCoincidenze adds to it, and
     * calcolaCoincidenza returns an entry from it instead of recomputing.
     */
    private Map<TrenoRiferimento, CoincidenzeTreno> coincidenze;
    private InterfacciaOrario io;
    private boolean usaWorkingSePubblicatoMancante;
    /**
     * Connections whose time is at or beyond 26 hours (93600 seconds) are discarded.
     */
    private static final int ORA_LIMITE = 26;

    public GestoreCoincidenze(InterfacciaOrario io, boolean usaWorkingSePubblicatoMancante) {
        coincidenze = new HashMap<TrenoRiferimento, CoincidenzeTreno>();
        this.io = io;
        this.usaWorkingSePubblicatoMancante = usaWorkingSePubblicatoMancante;
    }

    /* Ritorna la coincidenza se presente, altrimenti null
     */
    public Coincidenza getCoincidenza(TrenoRiferimento idTreno, int idLocalitaTipo, boolean daArrivoAPartenza) {
        if (coincidenze.containsKey(idTreno))
            return coincidenze.get(idTreno).getCoincidenza(idLocalitaTipo, daArrivoAPartenza);
        return null;
    }

    /**
     * Picks the connecting train for the stop with sequence number passaggio of idTreno. When
     * daArrivoAPartenza is true it looks for a train that leaves idLocalitaTipo and reaches the
     * stop strictly before idTreno departs from it, and returns that train's departure time from
     * idLocalitaTipo. When false it looks for a train leaving the stop strictly after idTreno
     * arrives, and returns its arrival time at idLocalitaTipo. Returns null if the passage is not
     * found, no train qualifies, or the time reaches the limit.
     */
    private Coincidenza calcolaCoincidenza(TrenoRiferimento idTreno, int passaggio, int idLocalitaTipo, boolean daArrivoAPartenza) {
        if (idTreno == null)
            return null;
        Coincidenza coincidenza = getCoincidenza(idTreno, idLocalitaTipo, daArrivoAPartenza);
        if (coincidenza != null)
            return coincidenza;
        TrenoRiferimento idTrenoNuovo = null;
        Integer ora = null;
        Integer oraAlternativa = null;
        Integer oraTreno = null;
        Integer idLoc = null;
        // The boolean passed to getOrarioPubblicato selects the departure time when true and the
        // arrival time when false, so oraTreno is this train's departure or arrival at the stop.
        for (DatiPercorsoLocalita dati:io.getGestoreTreni().getPercorso(idTreno)) {
            if (dati.passaggio == passaggio) {
                oraTreno = ColonneManager.getOrarioPubblicato(dati, daArrivoAPartenza, usaWorkingSePubblicatoMancante);
                idLoc = dati.idLocalita;
                break;
            }
        }
        if (oraTreno == null || idLoc == null)
            return null;
        // Orders the two locations so the candidate train must call at idLocPrima first and
        // idLocSeconda1 later: the connection location comes first when feeding into this train,
        // and the stop comes first when leaving from it.
        Integer idLocPrima = daArrivoAPartenza ? idLocalitaTipo : idLoc;
        Integer idLocSeconda1 = daArrivoAPartenza ? idLoc : idLocalitaTipo;
        for (TrenoRiferimento idTrenoAltri:io.getGestoreTreni().getIdTreni()) {
            Integer oraPrima = null;
            Integer oraSeconda = null;
            boolean trovatoTreno = false;
            boolean trovatoPrima = false;
            // Only the first call at idLocPrima with a published time counts, and the scan stops
            // at the first later call at idLocSeconda1 with a time. A train that never reaches the
            // second location after the first is skipped.
            for (DatiPercorsoLocalita dati:io.getGestoreTreni().getPercorso(idTrenoAltri)) {
                if (!trovatoPrima) {
                    if (idLocPrima.equals(dati.idLocalita)) {
                        if (daArrivoAPartenza)  {
                            oraSeconda = ColonneManager.getOrarioPubblicato(dati, true, usaWorkingSePubblicatoMancante);
                            if (oraSeconda != null)
                                trovatoPrima = true;
                        } else {
                            oraPrima = ColonneManager.getOrarioPubblicato(dati, true, usaWorkingSePubblicatoMancante);
                            if (oraPrima != null)
                                trovatoPrima = true;
                        }
                    }
                }
                else if (idLocSeconda1.equals(dati.idLocalita)) {
                    if (daArrivoAPartenza) {
                        oraPrima = ColonneManager.getOrarioPubblicato(dati, false, usaWorkingSePubblicatoMancante);
                        if (oraPrima != null)
                            trovatoTreno = true;
                    }
                    else {
                        oraSeconda = ColonneManager.getOrarioPubblicato(dati, false, usaWorkingSePubblicatoMancante);
                        if (oraSeconda != null)
                            trovatoTreno = true;
                    }
                    if (trovatoTreno)
                        break;
                }
            }
            if (!trovatoTreno)
                continue;
            // The first qualifying train is taken on the time condition alone. Later ones replace
            // it only if they also give a better result, which is a later departure when feeding
            // and an earlier arrival when leaving.
            if (oraAlternativa == null) {
                if (daArrivoAPartenza) {
                    if (oraPrima < oraTreno) {
                        oraAlternativa = oraPrima;
                        ora = oraSeconda;
                        idTrenoNuovo = idTrenoAltri;
                    }
                }
                else {
                    if (oraPrima > oraTreno) {
                        oraAlternativa = oraPrima;
                        ora = oraSeconda;
                        idTrenoNuovo = idTrenoAltri;
                    }
                }
            }
            else {
                if (daArrivoAPartenza) {
                    // Example feeding a 10:00 departure (36000): a train leaving at 09:10 and
                    // arriving at 09:50 replaces one leaving at 09:00, because 33000 > 32400 and
                    // 35400 < 36000.
                    if (oraPrima < oraTreno && oraSeconda > ora) {
                        oraAlternativa = oraPrima;
                        ora = oraSeconda;
                        idTrenoNuovo = idTrenoAltri;
                    }
                }
                else {
                    if (oraPrima > oraTreno && oraSeconda < ora) {
                        oraAlternativa = oraPrima;
                        ora = oraSeconda;
                        idTrenoNuovo = idTrenoAltri;
                    }
                }
            }
        }
        if (ora == null)
            return null;
        // 26 hours × 3600 = 93600 seconds.
        if (ora >= ORA_LIMITE*3600)
            return null;
        else
            return new Coincidenza(ora, idTrenoNuovo);
    }

    /**
     * Fills the cache for location rows that are secondary or flagged to show connections. Columns
     * are skipped when their train already serves the row's location, or when it does not serve
     * the meeting location. Departure rows walk the columns forward and keep a connection only if
     * its time is strictly later than the last one kept. Arrival rows walk backward and keep it
     * only if its time is strictly earlier. Either way, the kept times rise strictly from left to
     * right, and a column repeating an earlier time gets no entry.
     */
    void creaCoincidenze(List<LocalitaTipo> localitaTipi, List<ColonnaGBTT> colonne) {
        for (LocalitaTipo last:localitaTipi) {
            if (!last.isSecondaria() && !last.isMostraConnessioni())
                continue;
            if (last.isDatoPartenza()) {
                int oraArrivo = -1;
                for (ColonnaGBTT dati:colonne) {
                    if (dati.getPassaggioLocalita(last.getIdLocalita()) != null)
                        continue;
                    Integer localitaSeconda =
                            getLocalitaCoincidenza(dati.getIdTreno(), last, localitaTipi);
                    if (localitaSeconda == null)
                        continue;
                    if (dati.getPassaggioLocalita(localitaSeconda) == null)
                        continue;
                    Coincidenza coincidenza = calcolaCoincidenza(dati.getIdTreno(),
                            dati.getPassaggioLocalita(localitaSeconda), last.getIdLocalita(),
                            true);

                    if (coincidenza == null)
                        continue;
                    if (coincidenza.orario > oraArrivo) {
                        if (!coincidenze.containsKey(dati.getIdTreno()))
                            coincidenze.put(dati.getIdTreno(), new CoincidenzeTreno());
                        coincidenze.get(dati.getIdTreno()).addCoincidenza(last.getIdLocalita(), true, coincidenza.orario, coincidenza.idTreno);
                        oraArrivo = coincidenza.orario;
                    }
                }
            }
            else {
                // Starting bound of 72 hours (259200 seconds), above any time the limit lets
                // through.
                int oraPartenza = 72*3600;
                for (int j = colonne.size()-1; j >= 0; j--) {
                    ColonnaGBTT dati = colonne.get(j);
                    if (dati.getPassaggioLocalita(last.getIdLocalita()) != null)
                        continue;
                    Integer localitaSeconda =
                            getLocalitaCoincidenza(dati.getIdTreno(), last, localitaTipi);
                    if (localitaSeconda == null)
                        continue;
                    if (dati.getPassaggioLocalita(localitaSeconda) == null)
                        continue;
                    Coincidenza coincidenza = calcolaCoincidenza(dati.getIdTreno(),
                            dati.getPassaggioLocalita(localitaSeconda), last.getIdLocalita(),
                            false);

                    if (coincidenza == null)
                        continue;
                    if (coincidenza.orario < oraPartenza) {
                        if (!coincidenze.containsKey(dati.getIdTreno()))
                            coincidenze.put(dati.getIdTreno(), new CoincidenzeTreno());
                        coincidenze.get(dati.getIdTreno()).addCoincidenza(last.getIdLocalita(), false, coincidenza.orario, coincidenza.idTreno);
                        oraPartenza = coincidenza.orario;
                    }
                }
            }
        }
    }

    /**
     * Walks the rows in list order to find where the train meets the connection for localitaTipo.
     * For an arrival row it returns the last row above it where the train makes a stop that is
     * neither a pass nor a service stop. Otherwise it returns the first non-secondary row below
     * it, whether or not the train calls there; the caller checks that. Returns null if nothing
     * fits.
     */
    Integer getLocalitaCoincidenza(TrenoRiferimento idTreno, LocalitaTipo localitaTipo, List<LocalitaTipo> localitaTipi) {
        Integer idLocalitaRif = null;
        boolean trovato = false;
        for (LocalitaTipo dati:localitaTipi) {
            if (dati.getIdLocalita() != localitaTipo.getIdLocalita()) {
                if (trovato && !dati.isSecondaria())
                    return dati.getIdLocalita();
                for (DatiPercorsoLocalita dati1:io.getGestoreTreni().getPercorso(idTreno)) {
                    if (dati1.idLocalita == dati.getIdLocalita()) {
                        // Only real stops qualify, so pass-throughs and service stops cannot serve
                        // as the meeting location.
                        if (!dati1.tipoPassaggio.isTransito()
                                && !dati1.tipoPassaggio.equals(TipoPassaggio.FERMATA_SERVIZIO))
                            idLocalitaRif = dati1.idLocalita;
                    }
                }
            } else {
                // An arrival row returns here, so rows below it are never examined.
                if (localitaTipo.isDatoArrivo())
                    return idLocalitaRif;
                trovato = true;
            }
        }
        return null;
    }

}
