package com.cymelia.ot;

import com.google.common.collect.Iterables;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiArco;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;

/**
 * Class that manages all the generation of the routes and the schedule
 * alternatives.
 */
public class CalcoloItinerari {

    private DBConnector con;
    private ResourceBundle testi;
    private InterfacciaOrario interfacciaOrario;
    /**
     * The tipoTracciato to be used to select the correct codes in the OT file.
     */
    private IDatiTipoCodice tipoCodice;
    /**
     * If true, when there is no correct platform assignment, assign a simple
     * (non FSB) track if available
     */
    private boolean piazzamentoDefaultSuSempliceBinario;
    /**
     * A map from stations to their simulation data. It should contain only
     * selected stations.
     */
    private Map<Integer, DatiLocalitaFileSimulazione> mapDatiLocalitaFileSimulazione;
    /**
     * The simulation zone with the selection of trains for which the algorithms
     * is used.
     */
    private AreaSimulazione setSimulazione;
    /**
     * The output format of the saved file.
     */
    private String formatoOutput;
    /**
     * The log where all messages are shown.
     */
    private ParserLogFrame2 log;
    /**
     * The document with the routes to be imported with the application.
     */
    private Document fileItinerari;
    /**
     * A map from a train to its route.
     */
    private Map<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>> mapPercorsi;
    private Map<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>> mapPercorsiRidotti;
    private Map<TrenoRiferimento, List<Path>> mapItinerari;
    private Map<List<Path>, String> mapItinerariInverso;
    /**
     * A map form the shunting moves to the data about the shunting given its
     * arrival/departure.
     */
    protected HashMap<DatiManovra, DatiCostruzioneManovra> mapManovre;
    /**
     * A map from the original train name to prepend to the paths file to the
     * final name to be used.
     *
     * They can be different if the same route is used for two different trains.
     */
    protected HashMap<String, String> mapCorrispondenzeNomiTrenoItinerario;
    /**
     * The route name inserted.
     */
    private HashSet<String> itinerariManovraInseriti;
    /**
     * The set of already dumped alternative paths.
     */
    private Set<Integer> pathAlternativiScritti;
    /**
     * The stations excluded from the default assignment on simple tracks.
     */
    private Set<Integer> setStazioniEscluseBinarioSemplice;

    /**
     * Cache containing the shunting paths of a given station, in order to
     * prevent repeated reads on the DB. The key is the id of the station.
     */
    private HashMap<Integer, List<PathManovra>> cachePathManovre = new HashMap<Integer, List<PathManovra>>();

    /**
     * The set of paths dumped. Used to prevent dumping several times.
     */
    private Set<Integer> pathItinerarioScritti;

    /**
     * Set the parameters for the algorithm that computes the default paths.
     *
     * @param con The connection to the DB source for the paths.
     * @param interfacciaOrario The timetable.
     * @param log The LOG to print the possible messages.
     * @param setSimulazione The simulation zone.
     * @param testi The resource bundle for the texts.
     * @param tipoCodice The subset of information to select in the OT file.
     */
    public CalcoloItinerari(DBConnector con, InterfacciaOrario interfacciaOrario, ParserLogFrame2 log, AreaSimulazione setSimulazione, ResourceBundle testi, IDatiTipoCodice tipoCodice) {
        this.con = con;
        this.log = log;
        this.interfacciaOrario = interfacciaOrario;
        this.setSimulazione = setSimulazione;
        this.testi = testi;
        this.tipoCodice = tipoCodice;
        pathItinerarioScritti = new HashSet<Integer>();
    }

    /**
     * Compute the default paths for the trains selected in input. If specified
     * the paths and relative schedule for a corresponding shunting activities
     * are calculated too.
     *
     * @param mapIDTreniItinerari The trains for which the routes are computed.
     * @param salvaItinerari If true keep the written routes for the low
     * priority alternatives
     * @param utilizzaCorrispondenze If true use the connections to assign the
     * tracks
     * @param calcolaManovre If true, compute the shunting activities
     * @param piazzamentoDefaultSuSempliceBinario If to try using simple tracks
     * if not assignment is present
     * @param riutilizzaCalcoli If true reuse an identical route already written
     * for another train
     * @param mapDatiLocalitaFileSimulazione A map from stations to their
     * simulation data. It should contain only selected stations.
     * @param setStazioniEscluseBinarioSemplice The set of stations that should
     * be skipped by the algorithms
     * @param formatoOutput The format of the file to save.
     * @return The reduced routes of the trains with a valid route.
     */
    public Map<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>> calcolaItinerarioPrincipale(Map<String, TrenoRiferimento> mapIDTreniItinerari, boolean salvaItinerari, boolean utilizzaCorrispondenze, boolean calcolaManovre, boolean piazzamentoDefaultSuSempliceBinario,
            boolean riutilizzaCalcoli, Map<Integer, DatiLocalitaFileSimulazione> mapDatiLocalitaFileSimulazione, Set<Integer> setStazioniEscluseBinarioSemplice,
            String formatoOutput) {
        // Each call rebuilds the reduced routes from scratch; trains whose route fails validation
        // are never added or are removed below, so the returned map holds only trains with a valid
        // route.
        mapPercorsiRidotti = new HashMap<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>>();

        // The shunting map and the set of written shunting route names exist only when shunting is
        // requested; calcolaManovra relies on itinerariManovraInseriti being non-null.
        if (calcolaManovre) {
            mapManovre = new HashMap<DatiManovra, DatiCostruzioneManovra>();
            itinerariManovraInseriti = new HashSet<String>();
        }
        // A null exclusion set is replaced by an empty one, so later contains() calls need no null
        // check.
        if (setStazioniEscluseBinarioSemplice == null) {
            this.setStazioniEscluseBinarioSemplice = new HashSet<Integer>();
        } else {
            this.setStazioniEscluseBinarioSemplice = setStazioniEscluseBinarioSemplice;
        }
        this.mapDatiLocalitaFileSimulazione = mapDatiLocalitaFileSimulazione;
        this.formatoOutput = formatoOutput;
        this.piazzamentoDefaultSuSempliceBinario = piazzamentoDefaultSuSempliceBinario;
        // A fresh routes document is created per call; routes written by earlier calls are not
        // carried over.
        fileItinerari = ItinerariFile.creaFileItinerari(setSimulazione);
        // Creo le mappe.
        mapPercorsi = new HashMap<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>>();
        // All full routes are loaded before any route is computed, because calcolaPiazzamento
        // reads the routes of connected trains from mapPercorsi, not only the current one.
        for (Map.Entry<String, TrenoRiferimento> entry : mapIDTreniItinerari.entrySet()) {
            LinkedList<DatiPercorsoLocalita> percorsi = interfacciaOrario.getTreni().getPercorso(entry.getValue());
            mapPercorsi.put(entry.getValue(), percorsi);
        }
        mapItinerari = new HashMap<TrenoRiferimento, List<Path>>();
        mapItinerariInverso = new HashMap<List<Path>, String>();
        mapCorrispondenzeNomiTrenoItinerario = new HashMap<String, String>();
        // Scorro la mappa e calcolo gli itinerari.
        for (Map.Entry<String, TrenoRiferimento> entry : mapIDTreniItinerari.entrySet()) {
            TrenoRiferimento idTreno = entry.getValue();
            String nomeTreno = interfacciaOrario.getTreni().getNumeroTreno(idTreno);
            // Calcola l'itinerario
            List<DatiTrenoCorrispondente> corrispondenze = null;
            // Connections are read only when they are used; otherwise corrispondenze stays null
            // and calcolaItinerarioTreno falls back to the train's own assignment.
            if (calcolaManovre || utilizzaCorrispondenze) {
                corrispondenze = interfacciaOrario.getCorrispondenze().getCorrispondenzeDi(idTreno);
            }
            LinkedList<Path> paths = calcolaItinerarioTreno(nomeTreno, idTreno,
                    mapDatiLocalitaFileSimulazione, corrispondenze);
            // A null result means validation failed and has already been logged by
            // calcolaItinerarioTreno, so nothing more is done here.
            if (paths != null) {
                // An empty list comes from a reduced route with at most one station with a track:
                // there is no pair of tracks to join, so nothing is written.
                if (paths.isEmpty()) {
                    // Conto le stazioni per distinguere un itinerario vuoto da uno non valido.
                    LinkedList<DatiPercorsoLocalita> percorsiRidotti = mapPercorsiRidotti.get(idTreno);
                    int contaStazioni = 0;
                    for (DatiPercorsoLocalita datiPercorso : percorsiRidotti) {
                        if (interfacciaOrario.getInfrastruttura().isStazione(datiPercorso.idLocalita)) {
                            contaStazioni++;
                        }
                    }
                    // With zero or one station there is nothing to connect, so the route is
                    // reported as empty rather than invalid.
                    if (contaStazioni <= 1) {
                        //Itinerario vuoto
                        log.logMessage(MessageFormat.format(testi.getString("Corse.itinerarioVuoto"), nomeTreno));
                    } else {
                        //Itinerario non valido
                        log.logMessage(MessageFormat.format(testi.getString("Corse.itinerarioNonValido"), nomeTreno));
                    }
                    // The train is dropped from the result so the later alternative-route steps
                    // never see it.
                    mapPercorsiRidotti.remove(idTreno);

                } else if (riutilizzaCalcoli && mapItinerariInverso.containsKey(paths)) {
                    String nomeItinerarioDaUtilizzare = mapItinerariInverso.get(paths);
                    mapCorrispondenzeNomiTrenoItinerario.put(nomeTreno, nomeItinerarioDaUtilizzare);
                } else if (scriviItinerario(fileItinerari, paths, nomeTreno)) {
                    mapCorrispondenzeNomiTrenoItinerario.put(nomeTreno, nomeTreno);
                    mapItinerariInverso.put(paths, nomeTreno);
                    if (salvaItinerari) {
                        mapItinerari.put(idTreno, paths);
                    }
                } else {
                    mapPercorsiRidotti.remove(idTreno);
                    //Itinerario non valido
                    log.logMessage(MessageFormat.format(testi.getString("Corse.itinerarioNonValido"), nomeTreno));
                }
            }
            // This block runs even when the route failed, but each shunting move checks that the
            // reduced route still exists.
            if (calcolaManovre) {
                // Calcola le manovre.
                // Corrispondenze.
                for (DatiTrenoCorrispondente corrispondenza : corrispondenze) {
                    Set<TrenoPassaggioCorrispondenza> treniCorrispondenza = new HashSet<TrenoPassaggioCorrispondenza>(corrispondenza.idTreniInArrivo);
                    treniCorrispondenza.addAll(corrispondenza.idTreniInPartenza);
                    // Manovre.
                    for (DatiManovra manovra : interfacciaOrario.getCorrispondenze().getManovre(corrispondenza.getIDCorrispondenza())) {
                        LinkedList<DatiPercorsoLocalita> percorsoTreno = mapPercorsiRidotti.get(idTreno);
                        if (mapDatiLocalitaFileSimulazione.containsKey(corrispondenza.idLocalita) && percorsoTreno != null) {
                            // Stays -1 if the train is not among the arriving or departing trains
                            // of the connection; passaggioDaPercorso then returns null and the
                            // next line would fail.
                            int passaggioTrenoRiferimento = -1;
                            int tdsTreno = 0;
                            tdsTreno = interfacciaOrario.getTreni().getCategoriaTreno(idTreno);
                            for (TrenoPassaggioCorrispondenza trenoPassaggioCorrispondenza : treniCorrispondenza) {
                                if (trenoPassaggioCorrispondenza.getIDTreno().equals(idTreno)) {
                                    passaggioTrenoRiferimento = trenoPassaggioCorrispondenza.getPassaggio();
                                }
                            }
                            // The stop is looked up by passage number in the reduced route, since
                            // stops outside the zone have been removed from it.
                            Integer idBinarioPiazzamento = passaggioDaPercorso(percorsoTreno, passaggioTrenoRiferimento).idBinarioPiazzamento;
                            if (idBinarioPiazzamento == null) {
                                log.logMessage(MessageFormat.format(testi.getString("Corse.richiestoPiazzamentoManovra"), nomeTreno));
                                continue;
                            }
                            // Ora di arrivo, o di partenza se manca l'arrivo.
                            Integer oraRiferimento = passaggioDaPercorso(percorsoTreno, passaggioTrenoRiferimento).oraArrivo;
                            if (oraRiferimento == null) {
                                oraRiferimento = passaggioDaPercorso(percorsoTreno, passaggioTrenoRiferimento).oraPartenza;
                            }
                            HashMap<DatiManovra, DatiCostruzioneManovra> manovre = calcolaManovra(manovra, oraRiferimento, idBinarioPiazzamento,
                                    corrispondenza.idLocalita, nomeTreno, tdsTreno);
                            // A null or empty result means no stored shunting path matches the
                            // direction, track and depot.
                            if (manovre != null && !manovre.isEmpty()) {
                                mapManovre.putAll(manovre);
                            } else {
                                // Nessun percorso di manovra: segnalo quello richiesto.
                                String nomeZonaSimulazione = mapDatiLocalitaFileSimulazione.get(corrispondenza.idLocalita).descrizione;
                                if (mapDatiLocalitaFileSimulazione.get(manovra.idLocalitaDeposito) != null) {
                                    String nomeDeposito = mapDatiLocalitaFileSimulazione.get(manovra.idLocalitaDeposito).descrizione;
                                    DatiBinario binarioPiazzamento = interfacciaOrario.getInfrastruttura().getBinari(corrispondenza.idLocalita).get(idBinarioPiazzamento);
                                    String nomeBinarioPiazzamento = binarioPiazzamento.getDescrizione(tipoCodice);
                                    // The message names the missing path as "P:<from>-<to>/M"; by
                                    // default the direction is depot to zone track, and it is
                                    // reversed below when the move goes to the depot.
                                    String divisioneBinario = "P:" + nomeDeposito + "-" + nomeZonaSimulazione + "_" + nomeBinarioPiazzamento + "/M";
                                    if (!manovra.arrivoDaDeposito) {
                                        divisioneBinario = "P:" + nomeZonaSimulazione + "_" + nomeBinarioPiazzamento + "-" + nomeDeposito + "/M";
                                    }
                                    log.logMessage(MessageFormat.format(testi.getString("Corse.richiestoPathPerManovra"), divisioneBinario, nomeTreno + "M"));
                                } else {
                                    log.logMessage(MessageFormat.format(testi.getString("Corse.depositoFuoriDaZonaSim"), nomeTreno + "M"));
                                }
                            }
                        } else {
                            log.logMessage(testi.getString("Corse.erroreNelleManovre"));
                        }
                    }
                }
            }
        }
        return mapPercorsiRidotti;
    }

    public void salva(String titolo) {
        // A null or empty title means nothing is saved.
        if (titolo == null) {
            return;
        }
        if (titolo.equals("")) {
            return;
        }
        //Salvo il file.
        ItinerariFile.salva(titolo + "-itineraries.xml", fileItinerari, formatoOutput);
    }

    /**
     * Scrive i percorsi alternativi fra le stazioni collegate da archi FSB e
     * restituisce una mappa da treno agli itinerari alternativi.
     *
     * @param riferimenti The trains on which the algorithm is being applied.
     * @param calcolaItinerariAlternativi If true, check all the tracks of a
     * station when the train has no alternative assignment.
     * @return The alternative routes of each train, or null if the routes have
     * not been computed.
     */
    public Map<TrenoRiferimento, LinkedHashSet<String>> calcolaItinerariIncrocio(
            Collection<TrenoRiferimento> riferimenti, boolean calcolaItinerariAlternativi) {

        Map<TrenoRiferimento, LinkedHashSet<String>> itinerariAlternativi = new HashMap<TrenoRiferimento, LinkedHashSet<String>>();
        // If there are no simulations zones, terminate.
        if (mapDatiLocalitaFileSimulazione == null) {
            return null;
        }
        if (mapPercorsi == null) {
            return null;
        }
        // Cache of the paths between stations, to avoid repeated reads.
        HashMap<Integer, Map<Integer, LinkedList<Path>>> cachePath = new HashMap<Integer, Map<Integer, LinkedList<Path>>>();
        for (TrenoRiferimento treno : riferimenti) {
            String nomeTreno = interfacciaOrario.getTreni().getNumeroTreno(treno);
            LinkedHashSet<String> itinerariAlternativiTreno = new LinkedHashSet<String>();
            // Recupero il percorso treno.
            List<DatiPercorsoLocalita> percorsoTreno = mapPercorsiRidotti.get(treno);
            // The arc of the previous locality.
            Integer idArcoPrecedente = null;
            // -1 means "no station seen yet"; pathDaLocalita returns an empty list for
            // non-positive ids.
            int localitaPrecedente = -1;
            int binarioFSBLocalitaPrecedente = 0;
            // Tracks reached from the previous station, with the name of the route.
            Map<Integer, String> binariRaggiuntiConItinerario = new HashMap<Integer, String>();
            for (int i = 0; i < percorsoTreno.size(); i++) {
                DatiPercorsoLocalita percorso = percorsoTreno.get(i);
                IDatiTipoDiArco tipoArco = null;
                if (percorso.datiPercorsoArco != null) {
                    Integer idArco = percorso.datiPercorsoArco.idArco;
                    tipoArco = interfacciaOrario.getInfrastruttura().getTipoArco(idArco);
                } else if (idArcoPrecedente != null) {
                    tipoArco = interfacciaOrario.getInfrastruttura().getTipoArco(idArcoPrecedente);
                }
                DatiLocalitaFileSimulazione datiLocalitaFileSimulazione = mapDatiLocalitaFileSimulazione.get(percorso.idLocalita);
                if (datiLocalitaFileSimulazione.tipoLocalita.isStazione()) {
                    if (percorso.idBinarioPiazzamento == null) {
                        // Every station in a valid reduced route gets a track in
                        // calcolaItinerarioTreno; a null here means that step was skipped.
                        throw new RuntimeException("Piazzamento non ancora fissato (idTreno " + treno + ")?!");
                    }
                    // The track assigned to the train.
                    int idBinariopiazzamento = percorso.idBinarioPiazzamento;
                    // Tracks of this station with a path towards the next station.
                    LinkedList<Integer> idPathSuccessiviPrecedenti = new LinkedList<Integer>();
                    // The set of alternative and possible tracks for the train.
                    LinkedList<Integer> binariFSBAlternativiTreno = interfacciaOrario.getInfrastruttura().getPlatformLookup(percorso.idLocalita)
                            .getBinariPossibili(idArcoPrecedente,
                                    percorso.datiPercorsoArco == null ? null : Integer.valueOf(percorso.datiPercorsoArco.idArco),
                                    percorso.tipoPassaggio, false);
                    // If we have a FSB arc.
                    if (tipoArco != null && tipoArco.isFSB()) {
                        Set<Integer> binariSuArcoFSBDaControllare = null;
                        boolean controllaTuttiBinariFSB = false;
                        Map<Integer, DatiBinario> mappaBinariDatiBinario = interfacciaOrario.getInfrastruttura().getBinari(percorso.idLocalita);
                        // When the train has fewer than two possible tracks, every track of the
                        // station except the assigned one is checked, but only if the train leaves
                        // on an arc.
                        if (calcolaItinerariAlternativi && (binariFSBAlternativiTreno == null || binariFSBAlternativiTreno.size() < 2) && percorso.datiPercorsoArco != null) {
                            // Check all the tracks of the station.
                            binariSuArcoFSBDaControllare = new HashSet<Integer>();
                            binariSuArcoFSBDaControllare.addAll(mappaBinariDatiBinario.keySet());
                            // Skip the assigned track.
                            binariSuArcoFSBDaControllare.remove(percorso.idBinarioPiazzamento);
                        }
                        // With two or more possible tracks, only those are checked; this overrides
                        // the all-tracks set above, and only this case enables the missing-path
                        // reports.
                        if (binariFSBAlternativiTreno != null && binariFSBAlternativiTreno.size() > 1) {
                            binariSuArcoFSBDaControllare = new HashSet<Integer>();
                            // Tracks suitable for the train.
                            binariSuArcoFSBDaControllare.addAll(binariFSBAlternativiTreno);
                            // Skip the assigned track.
                            binariSuArcoFSBDaControllare.remove(percorso.idBinarioPiazzamento);
                            controllaTuttiBinariFSB = true;
                        }

                        if (binariSuArcoFSBDaControllare != null) {
                            // I binari dell'arco raggiunti da un itinerario.
                            Set<Integer> idBinariRaggiuntiSuArcoFSB = new HashSet<Integer>();
                            // At the first station there is no previous track, so every candidate
                            // track counts as reached.
                            if (localitaPrecedente < 0 && binariFSBAlternativiTreno != null && binariFSBAlternativiTreno.size() > 1) {
                                idBinariRaggiuntiSuArcoFSB.addAll(binariSuArcoFSBDaControllare);
                            }
                            // Recupero tutti i percorsi dalla fermata precedente alla fermata attuale.
                            for (Path path : pathDaLocalita(localitaPrecedente, datiLocalitaFileSimulazione.idLocalita, cachePath)) {
                                // Dal binario precedente a uno dei binari da controllare.
                                if (path.idBinarioStart == binarioFSBLocalitaPrecedente && binariSuArcoFSBDaControllare.contains(path.idBinarioStop)) {
                                    idBinariRaggiuntiSuArcoFSB.add(path.idBinarioStop);
                                }
                            }
                            // Without a real previous station and track, reports would use invalid
                            // ids, so they are disabled.
                            if (localitaPrecedente <= 0 || binarioFSBLocalitaPrecedente <= 0) {
                                controllaTuttiBinariFSB = false;
                            }
                            // If the set of reachable tracks does not match the possible one.
                            if (idBinariRaggiuntiSuArcoFSB.size() != binariSuArcoFSBDaControllare.size() && controllaTuttiBinariFSB) {
                                for (int idBinarioI : binariSuArcoFSBDaControllare) {
                                    if (!idBinariRaggiuntiSuArcoFSB.contains(idBinarioI)) {
                                        DatiBinario binarioP = interfacciaOrario.getInfrastruttura().getBinari(localitaPrecedente).get(binarioFSBLocalitaPrecedente);
                                        String nomeP = mapDatiLocalitaFileSimulazione.get(localitaPrecedente).descrizione + "_"
                                                + binarioP.mappaDescrizioniBinario.get(tipoCodice.getID());
                                        DatiBinario binario = interfacciaOrario.getInfrastruttura().getBinari(
                                                percorso.idLocalita).get(idBinarioI);
                                        String nome = datiLocalitaFileSimulazione.descrizione + "_"
                                                + binario.mappaDescrizioniBinario.get(tipoCodice.getID());
                                        String nomeZonaSimulazione = datiLocalitaFileSimulazione.descizioneZonaSim;
                                        log.logMessage(MessageFormat.format(testi.getString("Corse.pathAlternativoMancante"), nomeP, nome, nomeTreno, nomeZonaSimulazione));
                                    }
                                }
                            }
                            // Cerco la stazione successiva.
                            int j = i + 1;
                            DatiPercorsoLocalita datiPercorso = null;
                            while (j < percorsoTreno.size() && datiPercorso == null) {
                                DatiPercorsoLocalita datiPercorsoTemp = percorsoTreno.get(j);
                                if (mapDatiLocalitaFileSimulazione.get(datiPercorsoTemp.idLocalita).tipoLocalita.isStazione()) {
                                    datiPercorso = datiPercorsoTemp;
                                }
                                j++;
                            }
                            // At the last station there is no onward path to check, so every
                            // reached track is kept as valid.
                            if (j == percorsoTreno.size() && datiPercorso == null) {
                                // Non ci sono stazioni successive.
                                idPathSuccessiviPrecedenti.addAll(idBinariRaggiuntiSuArcoFSB);
                            }
                            if (datiPercorso != null) {
                                // Recupero il percorso verso localita successiva.
                                LinkedList<Path> pathConAltreLocalita = pathDaLocalita(
                                        datiLocalitaFileSimulazione.idLocalita,
                                        datiPercorso.idLocalita,
                                        cachePath);
                                for (Path path : pathConAltreLocalita) {
                                    // From a reached track to the assigned track of the next station.
                                    if (idBinariRaggiuntiSuArcoFSB.contains(path.idBinarioStart) && datiPercorso.idBinarioPiazzamento.intValue() == path.idBinarioStop) {
                                        idPathSuccessiviPrecedenti.add(path.idBinarioStart);
                                    }
                                }
                                if (idBinariRaggiuntiSuArcoFSB.size() != idPathSuccessiviPrecedenti.size() && controllaTuttiBinariFSB) {
                                    for (int idBinarioI : idBinariRaggiuntiSuArcoFSB) {
                                        if (!idPathSuccessiviPrecedenti.contains(idBinarioI)) {
                                            DatiBinario binario = interfacciaOrario.getInfrastruttura().getBinari(
                                                    percorso.idLocalita).get(idBinarioI);
                                            String nomeP = datiLocalitaFileSimulazione.descrizione + "_"
                                                    + binario.mappaDescrizioniBinario.get(tipoCodice.getID());
                                            DatiBinario binarioSucc = interfacciaOrario.getInfrastruttura().getBinari(
                                                    datiPercorso.idLocalita).get(datiPercorso.idBinarioPiazzamento);
                                            String nomeSucc = mapDatiLocalitaFileSimulazione.get(datiPercorso.idLocalita).descrizione + "_"
                                                    + binarioSucc.mappaDescrizioniBinario.get(tipoCodice.getID());
                                            String nomeZonaSimulazione = datiLocalitaFileSimulazione.descizioneZonaSim;
                                            log.logMessage(MessageFormat.format(testi.getString("Corse.pathAlternativoMancante"), nomeP, nomeSucc, nomeTreno, nomeZonaSimulazione));
                                        }
                                    }
                                }
                                // Alla prima stazione scrivo i percorsi verso la stazione successiva.
                                if (localitaPrecedente < 0 && binariFSBAlternativiTreno != null && binariFSBAlternativiTreno.size() > 1
                                        && !setStazioniEscluseBinarioSemplice.contains(datiLocalitaFileSimulazione.idLocalita)) {
                                    for (Path path : pathDaLocalita(
                                            datiLocalitaFileSimulazione.idLocalita,
                                            datiPercorso.idLocalita, cachePath)) {
                                        if (idPathSuccessiviPrecedenti.contains(path.idBinarioStart)
                                                && path.idBinarioStop == datiPercorso.idBinarioPiazzamento.intValue()) {
                                            // The first two characters of the stored path name are
                                            // dropped and replaced by the "I:" prefix.
                                            String nomePathreal = path.name.substring(2);
                                            itinerariAlternativiTreno.add("I:" + nomePathreal);
                                            // Inserisco il path, se non è già stato fatto.
                                            if (!pathItinerarioScritti.contains(path.idPath)) {
                                                String nomePath = path.name.substring(2);
                                                List<Path> listPath = new LinkedList<Path>();
                                                listPath.add(path);
                                                ItinerariFile.aggiungiItinerario(fileItinerari, "I:" + nomePath, listPath);
                                                pathItinerarioScritti.add(path.idPath);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Recupero i percorsi fra le due stazioni.
                    LinkedList<Path> paths = pathDaLocalita(
                            localitaPrecedente, datiLocalitaFileSimulazione.idLocalita, cachePath);
                    // This closes the detours opened at the previous station: a path from a detour
                    // track to the track assigned here.
                    for (Path path : paths) {
                        // Da un binario raggiunto in precedenza al binario assegnato.
                        if (binariRaggiuntiConItinerario.containsKey(path.idBinarioStart)
                                && path.idBinarioStop == idBinariopiazzamento
                                && !setStazioniEscluseBinarioSemplice.contains(localitaPrecedente)) {
                            // Il binario è raggiungibile. Lo tolgo dalla mappa binari raggiunti con intinerario.
                            binariRaggiuntiConItinerario.remove(path.idBinarioStart);
                            String nomePathreal = path.name.substring(2);
                            itinerariAlternativiTreno.add("I:" + nomePathreal);
                            // Inserisco il path, se non è già stato fatto.
                            if (!pathItinerarioScritti.contains(path.idPath)) {
                                String nomePath = path.name.substring(2);
                                List<Path> listPath = new LinkedList<Path>();
                                listPath.add(path);
                                ItinerariFile.aggiungiItinerario(fileItinerari, "I:" + nomePath, listPath);
                                pathItinerarioScritti.add(path.idPath);
                            }
                        }
                    }
                    // Tolgo gli itinerari che non proseguono verso il binario assegnato.
                    for (String itinerarioDaTogliere : binariRaggiuntiConItinerario.values()) {
                        itinerariAlternativiTreno.remove(itinerarioDaTogliere);
                    }
                    binariRaggiuntiConItinerario.clear();
                    // This opens the detours for the next station: paths from the previous
                    // assigned track to a track here that continues onward.
                    for (Path path : paths) {
                        // Dal binario precedente a un binario con percorso verso la stazione successiva.
                        if (path.idBinarioStart == binarioFSBLocalitaPrecedente
                                && idPathSuccessiviPrecedenti.contains(path.idBinarioStop)
                                && !setStazioniEscluseBinarioSemplice.contains(datiLocalitaFileSimulazione.idLocalita)) {
                            String nomePathreal = path.name.substring(2);
                            binariRaggiuntiConItinerario.put(path.idBinarioStop, "I:" + nomePathreal);
                            itinerariAlternativiTreno.add("I:" + nomePathreal);
                            // Inserisco il path, se non è già stato fatto.
                            if (!pathItinerarioScritti.contains(path.idPath)) {
                                String nomePath = path.name.substring(2);
                                List<Path> listPath = new LinkedList<Path>();
                                listPath.add(path);
                                ItinerariFile.aggiungiItinerario(fileItinerari, "I:" + nomePath, listPath);
                                pathItinerarioScritti.add(path.idPath);
                            }
                        }
                    }
                    // The station state is updated only at stations; non-station stops leave the
                    // previous station unchanged.
                    binarioFSBLocalitaPrecedente = idBinariopiazzamento;
                    localitaPrecedente = datiLocalitaFileSimulazione.idLocalita;
                }
                // Stored for every stop, including non-stations, so the next stop can infer the
                // type of arc it arrived on.
                idArcoPrecedente = percorso.datiPercorsoArco == null ? null : Integer.valueOf(percorso.datiPercorsoArco.idArco);
            }
            // Aggiorno la mappatura tra treni ed it. alternativi.
            itinerariAlternativi.put(treno, itinerariAlternativiTreno);
        }
        return itinerariAlternativi;
    }

    /**
     * Calculate the routes towards and from the alternative track assignments.
     *
     * @param riferimenti The trains on which the algorithm is being applied.
     * @return The new map.
     */
    Map<TrenoRiferimento, LinkedHashSet<String>> calcolaPiazzamentiAlternativi(Collection<TrenoRiferimento> riferimenti) {
        // Mappa da treno a itinerari alternativi.
        Map<TrenoRiferimento, LinkedHashSet<String>> percorsiAlternativi = new HashMap<TrenoRiferimento, LinkedHashSet<String>>();
        // Se non ci sono zone di simulazione, non devo fare niente.
        if (mapDatiLocalitaFileSimulazione == null) {
            return null;
        }
        if (mapPercorsi == null) {
            return null;
        }
        // Cache dei path fra le località, per non rileggerli ogni volta.
        HashMap<Integer, Map<Integer, LinkedList<Path>>> cachePath = new HashMap<Integer, Map<Integer, LinkedList<Path>>>();
        for (TrenoRiferimento treno : riferimenti) {
            String nomeTreno = interfacciaOrario.getTreni().getNumeroTreno(treno);
            LinkedHashSet<String> itinerariAlternativiTreno = new LinkedHashSet<String>();
            // Recupero il percorso treno.
            List<DatiPercorsoLocalita> percorsoTreno = mapPercorsiRidotti.get(treno);
            // The arc of the previous locality.
            Integer idArcoPrecedente = null;
            int localitaPrecedente = -1;
            int idBinarioFSBLocalitaPrecedente = 0;
            // The alternative tracks of the previous station.
            LinkedList<Integer> binariAlternativiPrecedenti = new LinkedList<Integer>();
            // Map the tracks reached in the previous iteration to the
            // corresponding paths.
            Map<Integer, Path> binariRaggiuntiConItinerarioPiaz = null;
            for (int i = 0; i < percorsoTreno.size(); i++) {
                DatiPercorsoLocalita percorso = percorsoTreno.get(i);
                if (percorso.datiPercorsoArco != null) {
                    Integer idArco = percorso.datiPercorsoArco.idArco;
                    // The result is not used.
                    interfacciaOrario.getInfrastruttura().getTipoArco(idArco);
                }
                DatiLocalitaFileSimulazione datiLocalitaFileSimulazione = mapDatiLocalitaFileSimulazione.get(percorso.idLocalita);
                if (interfacciaOrario.getInfrastruttura().isStazione(percorso.idLocalita)) {
                    if (percorso.idBinarioPiazzamento == null) {
                        throw new RuntimeException("Piazzamento non ancora fissato (idTreno " + treno + ")?!");
                    }
                    // The track assigned to the train.
                    int idBinariopiazzamento = percorso.idBinarioPiazzamento;
                    PlatformLookup trackLookup = interfacciaOrario.getInfrastruttura().getPlatformLookup(percorso.idLocalita);
                    // The set of alternative and possible tracks for the train.
                    LinkedList<Integer> binariFSBAlternativiTreno = new LinkedList<Integer>();
                    // Unlike calcolaItinerariIncrocio, stations are detected through the
                    // infrastructure and no FSB arc is required.
                    LinkedList<Integer> binariDaEsaminare = trackLookup.getBinariPossibili(idArcoPrecedente,
                            percorso.datiPercorsoArco == null ? null : Integer.valueOf(percorso.datiPercorsoArco.idArco),
                            percorso.tipoPassaggio, false);
                    // More than one possible platform.
                    if (binariDaEsaminare != null && binariDaEsaminare.size() > 1) {
                        binariFSBAlternativiTreno.addAll(binariDaEsaminare);
                        // Remove the assigned track.
                        binariFSBAlternativiTreno.remove(percorso.idBinarioPiazzamento);
                    }
                    // Map the alternative tracks of this station to the paths reaching them.
                    Map<Integer, Path> nuoviBinariRaggiuntiConItinerarioPiaz = new HashMap<Integer, Path>();

                    // The first station has no incoming paths; it only records its own
                    // alternatives for the next station.
                    if (localitaPrecedente > 0) {
                        Map<Integer, DatiBinario> mappaBinariPrecedenti = interfacciaOrario.getInfrastruttura().getBinari(localitaPrecedente);
                        Map<Integer, DatiBinario> mappaBinariAttuali = interfacciaOrario.getInfrastruttura().getBinari(datiLocalitaFileSimulazione.idLocalita);
                        // Recupero tutti i percorsi dalla fermata precedente alla fermata attuale.
                        LinkedList<Path> paths = pathDaLocalita(localitaPrecedente, datiLocalitaFileSimulazione.idLocalita, cachePath);
                        // The alternative tracks of the previous station that reach the assigned track.
                        Set<Integer> binariPrecedentireachable = new HashSet<Integer>();
                        for (Path path : paths) {
                            // These paths come back from an alternative of the previous station to
                            // the track assigned here.
                            if (binariAlternativiPrecedenti.contains(path.idBinarioStart) && path.idBinarioStop == idBinariopiazzamento) {
                                binariPrecedentireachable.add(path.idBinarioStart);
                                // Skip the tracks not reached in the previous iteration.
                                if (binariRaggiuntiConItinerarioPiaz != null && !binariRaggiuntiConItinerarioPiaz.containsKey(path.idBinarioStart)) {
                                    continue;
                                }
                                String nomePathreal = path.name.substring(2);
                                itinerariAlternativiTreno.add("I:" + nomePathreal);
                                // Inserisco il path, se non è già stato fatto.
                                if (!pathItinerarioScritti.contains(path.idPath)) {
                                    String nomePath = path.name.substring(2);
                                    List<Path> listPath = new LinkedList<Path>();
                                    listPath.add(path);
                                    ItinerariFile.aggiungiItinerario(fileItinerari, "I:" + nomePath, listPath);
                                    pathItinerarioScritti.add(path.idPath);
                                }
                            }
                        }
                        // Report the previous alternative tracks that do not reach the assigned track.
                        if (binariAlternativiPrecedenti.size() != binariPrecedentireachable.size()) {
                            for (int idBinariopiazzamentoPrecedente : binariAlternativiPrecedenti) {
                                DatiBinario binarioI = mappaBinariAttuali.get(idBinariopiazzamento);
                                String nomeI = datiLocalitaFileSimulazione.descrizione + "_"
                                        + binarioI.mappaDescrizioniBinario.get(tipoCodice.getID());
                                if (!binariPrecedentireachable.contains(idBinariopiazzamentoPrecedente)) {
                                    DatiBinario binarioPrec = mappaBinariPrecedenti.get(idBinariopiazzamentoPrecedente);
                                    DatiLocalitaFileSimulazione datiLocalitaPrecedente = mapDatiLocalitaFileSimulazione.get(localitaPrecedente);
                                    String nomePrec = datiLocalitaPrecedente.descrizione + "_"
                                            + binarioPrec.mappaDescrizioniBinario.get(tipoCodice.getID());
                                    String nomeZonaSimulazione = datiLocalitaFileSimulazione.descizioneZonaSim;
                                    log.logMessage(MessageFormat.format(testi.getString("Corse.pathAlternativoMancante"), nomePrec, nomeI, nomeTreno, nomeZonaSimulazione));
                                    // A previous alternative that cannot reach the track assigned
                                    // here has its incoming path withdrawn from the train's list.
                                    if (binariRaggiuntiConItinerarioPiaz != null) {
                                        Path path = binariRaggiuntiConItinerarioPiaz.get(idBinariopiazzamentoPrecedente);
                                        if (path == null) {
                                            log.logMessage(testi.getString("Corse.piazzamentoAlternativoNonPossibile"));
                                            continue;
                                        }
                                        String nomePath = path.name.substring(2);
                                        itinerariAlternativiTreno.remove("I:" + nomePath);
                                    }
                                }
                            }
                        }
                        // The alternative tracks of this station reached from the previous assigned track.
                        Set<Integer> binariRaggiuntiConProposta = new HashSet<Integer>();

                        for (Path path : paths) {
                            // These paths go out from the previous assigned track to an
                            // alternative track of this station.
                            if (path.idBinarioStart == idBinarioFSBLocalitaPrecedente && binariFSBAlternativiTreno.contains(path.idBinarioStop)) {
                                nuoviBinariRaggiuntiConItinerarioPiaz.put(path.idBinarioStop, path);
                                binariRaggiuntiConProposta.add(path.idBinarioStop);
                                String nomePathreal = path.name.substring(2);
                                itinerariAlternativiTreno.add("I:" + nomePathreal);
                                // Inserisco il path, se non è già stato fatto.
                                if (!pathItinerarioScritti.contains(path.idPath)) {
                                    String nomePath = path.name.substring(2);
                                    List<Path> listPath = new LinkedList<Path>();
                                    listPath.add(path);
                                    ItinerariFile.aggiungiItinerario(fileItinerari, "I:" + nomePath, listPath);
                                    pathItinerarioScritti.add(path.idPath);
                                }
                            }
                        }
                        // If the set of reachable tracks does not match the possible one.
                        if (binariFSBAlternativiTreno.size() != binariRaggiuntiConProposta.size()) {
                            if (localitaPrecedente > 0) {
                                for (int idBinarioToUse : binariFSBAlternativiTreno) {
                                    DatiBinario binarioPrec = mappaBinariPrecedenti.get(idBinarioFSBLocalitaPrecedente);
                                    DatiLocalitaFileSimulazione temp = mapDatiLocalitaFileSimulazione.get(localitaPrecedente);
                                    String nomePrec;
                                    if (binarioPrec == null || binarioPrec.getDescrizione(tipoCodice) == null) {
                                        nomePrec = temp.descrizione + "_(empty)";
                                    } else {
                                        nomePrec = temp.descrizione + "_"
                                                + binarioPrec.getDescrizione(tipoCodice);
                                    }
                                    String nomeZonaSimulazione = datiLocalitaFileSimulazione.descizioneZonaSim;
                                    if (!binariRaggiuntiConProposta.contains(idBinarioToUse)) {
                                        // Costruisco il nome del binario alternativo.
                                        String nome;
                                        DatiBinario binario = mappaBinariAttuali.get(idBinarioToUse);
                                        if (binario == null || binario.getDescrizione(tipoCodice) == null) {
                                            nome = datiLocalitaFileSimulazione.descrizione + "_(empty)";
                                        } else {
                                            nome = datiLocalitaFileSimulazione.descrizione + "_" + binario.getDescrizione(tipoCodice);
                                        }
                                        log.logMessage(MessageFormat.format(testi.getString("Corse.pathAlternativoMancante"), nomePrec, nome, nomeTreno, nomeZonaSimulazione));
                                    }
                                }
                            }
                        }
                    }
                    idBinarioFSBLocalitaPrecedente = idBinariopiazzamento;
                    // At the first station the map is left null, so the second station accepts
                    // every previous alternative.
                    if (localitaPrecedente > 0) {
                        binariRaggiuntiConItinerarioPiaz = nuoviBinariRaggiuntiConItinerarioPiaz;
                    }
                    localitaPrecedente = datiLocalitaFileSimulazione.idLocalita;
                    binariAlternativiPrecedenti = binariFSBAlternativiTreno;
                }
                idArcoPrecedente = percorso.datiPercorsoArco == null ? null : Integer.valueOf(percorso.datiPercorsoArco.idArco);
            }
            // Aggiorno la mappatura tra treni ed it. alternative.
            percorsiAlternativi.put(treno, itinerariAlternativiTreno);
        }
        return percorsiAlternativi;
    }

    /**
     * Write down the low priority alternative routes of the trains whose main
     * route has been kept.
     *
     * @return The alternative routes of each train, or null if the main routes
     * have not been kept.
     */
    public Map<TrenoRiferimento, LinkedHashSet<String>> calcolaItinerariPrioritaBassa() {
        // Mappa da treno a itinerari alternativi.
        Map<TrenoRiferimento, LinkedHashSet<String>> percorsiAlternativi = new HashMap<TrenoRiferimento, LinkedHashSet<String>>();
        // Senza itinerari principali non devo fare niente.
        if (mapItinerari == null) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, "mapItinerari null");
            return null;
        }
        // Cache of the alternative paths by path id.
        HashMap<Integer, LinkedList<Path>> mappaPathAlternativi = new HashMap<Integer, LinkedList<Path>>();
        // The set of written alternatives persists across calls, so each path is written only once
        // per instance.
        if (pathAlternativiScritti == null) {
            pathAlternativiScritti = new HashSet<Integer>();
        }
        // Only trains whose main route was written with salvaItinerari are in mapItinerari; trains
        // that reused another route are not.
        for (TrenoRiferimento treno : mapItinerari.keySet()) {
            LinkedHashSet<String> idPathAlternativi = calcolaPathsPrioritaBassa(mapItinerari.get(treno), mappaPathAlternativi);
            percorsiAlternativi.put(treno, idPathAlternativi);
        }
        return percorsiAlternativi;
    }

    /**
     * Calculate the alternative routes for a single train route.
     *
     * @param itinerario The paths of the main route.
     * @param mappaPathAlternativi The cache of the alternative paths by path id.
     * @return The names of the alternative routes.
     */
    private LinkedHashSet<String> calcolaPathsPrioritaBassa(List<Path> itinerario,
            Map<Integer, LinkedList<Path>> mappaPathAlternativi) {
        LinkedHashSet<String> idItinerariUsati = new LinkedHashSet<String>();
        for (Path path : itinerario) {
            // The alternatives of a path are read once per path id and shared by every train using
            // it; an empty list is cached too.
            if (!mappaPathAlternativi.containsKey(path.idPath)) {
                // Se non ho già calcolato quest'itinerario lo calcolo.
                LinkedList<Path> percorsiPotenziali = con.leggiPathDaBinariStazione(path.idBinarioStart, path.idBinarioStop);
                LinkedList<Path> potenzialiAlternative = new LinkedList<Path>();
                for (Path pathAlternativo : percorsiPotenziali) {
                    // Verifico che abbiano lo stesso arco iniziale.
                    if (pathAlternativo.idArcoStart == path.idArcoStart) {
                        if (pathAlternativo.idPath != path.idPath) {
                            potenzialiAlternative.add(pathAlternativo);
                        }
                    }
                }
                // Inserisco i percorsi alternativi.
                mappaPathAlternativi.put(path.idPath, potenzialiAlternative);
            }
            // Scrivo i percorsi alternativi.
            LinkedList<Path> pathAlternativi = mappaPathAlternativi.get(path.idPath);
            if (pathAlternativi != null && !pathAlternativi.isEmpty()) {
                for (Path pathTemp : pathAlternativi) {
                    String nomePath = pathTemp.name.substring(2);
                    idItinerariUsati.add("I:" + nomePath);
                    if (!pathAlternativiScritti.contains(pathTemp.idPath)) {
                        nomePath = pathTemp.name.substring(2);
                        List<Path> listPath = new LinkedList<Path>();
                        listPath.add(pathTemp);
                        ItinerariFile.aggiungiItinerario(fileItinerari, "I:" + nomePath, listPath);
                        pathAlternativiScritti.add(pathTemp.idPath);
                    }
                }
            }
        }
        return idItinerariUsati;
    }

    /**
     * Calcola l'itinerario di un treno nella zona di simulazione.
     *
     * @param nomeTreno Il nome del treno.
     * @param treno Il treno.
     * @param localitaFileSimulazione I dati delle località della zona.
     * @param corrispondenze Le corrispondenze del treno, o null.
     * @return L'itinerario, o null se è stato individuato un errore.
     */
    private LinkedList<Path> calcolaItinerarioTreno(String nomeTreno, TrenoRiferimento treno,
            Map<Integer, DatiLocalitaFileSimulazione> localitaFileSimulazione, List<DatiTrenoCorrispondente> corrispondenze) {
        // Mappa degli archi.
        Map<Integer, DatiArco> mappaArchi = interfacciaOrario.getInfrastruttura().getArchi();
        // Used as a count of stations with a track, not as an id; zero means no earlier station
        // has a track yet.
        int localitaPrecedente = 0;
        LinkedList<Path> itinerario = new LinkedList<Path>();
        boolean erroreValidita = false;
        DatiPercorsoLocalita percorsoPrecedente = null;
        LinkedList<DatiPercorsoLocalita> percorsoTreno = mapPercorsi.get(treno);
        // Calcolo il percorso ridotto.
        LinkedList<DatiPercorsoLocalita> percorsoTrenoRidotto = new LinkedList<DatiPercorsoLocalita>();
        // Each stop is copied, so setting idBinarioPiazzamento below does not change mapPercorsi.
        for (DatiPercorsoLocalita datiPercorsoLocalita : percorsoTreno) {
            DatiPercorsoLocalita percorsoLocalit = new DatiPercorsoLocalita(datiPercorsoLocalita);
            if (setSimulazione.localitaComprese.contains(datiPercorsoLocalita.idLocalita)) {
                percorsoTrenoRidotto.add(percorsoLocalit);
            }
        }
        Iterator<DatiPercorsoLocalita> iteratore = percorsoTrenoRidotto.iterator();
        while (iteratore.hasNext()) {
            DatiPercorsoLocalita percorso = iteratore.next();
            DatiLocalitaFileSimulazione datiLocalitaFileSimulazione = localitaFileSimulazione.get(percorso.idLocalita);
            boolean stazione = datiLocalitaFileSimulazione.tipoLocalita.isStazione();
            boolean binarioSempliceSaltato = false;
            // With the simple-track default on, a station next to an FSB arc has its stored track
            // recomputed, except at the first and last stations.
            if (piazzamentoDefaultSuSempliceBinario) {
                if (!setStazioniEscluseBinarioSemplice.contains(percorso.idLocalita)) {
                    // Controllo l'arco su cui mi sono mosso.
                    if (percorsoPrecedente != null) {
                        // Assumes every stop before the current one has an arc; a null arc here
                        // throws.
                        IDatiTipoDiArco tipoArco = mappaArchi.get(percorsoPrecedente.datiPercorsoArco.idArco).getTipo();
                        if (tipoArco.isFSB()) {
                            // FSB arc: the assignment has to be computed.
                            binarioSempliceSaltato = true;
                        }
                    }
                    if (percorso.datiPercorsoArco != null) {
                        DatiArco arco = mappaArchi.get(percorso.datiPercorsoArco.idArco);
                        if (arco != null && arco.getTipo().isFSB()) {
                            // FSB arc: the assignment has to be computed.
                            binarioSempliceSaltato = true;
                        }
                    }
                }
            }
            // Only stations have a track assignment.
            if (stazione) {
                if (percorso.idBinarioPiazzamento != null
                        && (!binarioSempliceSaltato || localitaPrecedente == 0 || !iteratore.hasNext())) {
                    localitaPrecedente++;
                } else {
                    Integer idPiazzamento = null;
                    if (corrispondenze != null) {
                        // I treni in corrispondenza.
                        DatiTrenoCorrispondente treniCorrispondenti = null;
                        // If more than one connection is at the same locality, the last one in the
                        // list wins.
                        for (DatiTrenoCorrispondente corrispondenza : corrispondenze) {
                            if (corrispondenza.idLocalita == percorso.idLocalita) {
                                treniCorrispondenti = corrispondenza;
                            }
                        }
                        // If I have a correspondence.
                        if (treniCorrispondenti != null) {
                            Set<TrenoPassaggio> treniCorrispondenti2 = new HashSet<TrenoPassaggio>();
                            for (TrenoPassaggioCorrispondenza idTreniPassaggio : Iterables.concat(
                                    treniCorrispondenti.idTreniInArrivo, treniCorrispondenti.idTreniInPartenza)) {
                                // Compared by reference, not with equals(), so only the same
                                // TrenoRiferimento instance is skipped.
                                if (idTreniPassaggio.getIDTreno() != treno) {
                                    treniCorrispondenti2.add(idTreniPassaggio.getTrenoPassaggio());
                                }
                            }
                            // Each connected train overwrites the result, so the last one in set
                            // order wins, even when its value is null.
                            for (TrenoPassaggio idTrenoPassaggio : treniCorrispondenti2) {
                                idPiazzamento = calcolaPiazzamento(idTrenoPassaggio);
                            }
                        }
                    }
                    if (idPiazzamento == null) {
                        // Otherwise use the assignment of the train itself.
                        idPiazzamento = calcolaPiazzamento(new TrenoPassaggio(treno, percorso.passaggio));
                    }
                    if (idPiazzamento != null) {
                        // Negative values are passed on as the track; only -1 is reported as an
                        // error in the station's assignment matrix.
                        if (idPiazzamento < 0) {
                            if (idPiazzamento == -1) {
                                // Errore nella matrice dei piazzamenti della stazione.
                                log.logMessage(MessageFormat.format(testi.getString("Corse.erroreMatriceStazione"), datiLocalitaFileSimulazione.descrizione, nomeTreno));
                                erroreValidita = true;
                            }
                        }
                        localitaPrecedente++;
                    } else {
                        // Impossibile trovare un piazzamento per la stazione del treno.
                        log.logMessage(MessageFormat.format(testi.getString("Corse.piazzamentoIgnoto"), nomeTreno, datiLocalitaFileSimulazione.descrizione));
                        erroreValidita = true;
                    }
                    // Set the platform to be used.
                    percorso.idBinarioPiazzamento = idPiazzamento;
                }
                // We have to read a path.
                if (percorsoPrecedente != null && percorsoPrecedente.idBinarioPiazzamento != null && percorso.idBinarioPiazzamento != null) {
                    // Leggo il path più "normale".
                    Path path = null;
                    LinkedList<Path> pathM = con.leggiPathDaBinariStazione(
                            percorsoPrecedente.idBinarioPiazzamento, percorso.idBinarioPiazzamento);
                    if (pathM.isEmpty()) {
                        // No path between the two tracks.
                        DatiBinario binarioA =
                                interfacciaOrario.getInfrastruttura().getBinari(percorsoPrecedente.idLocalita).get(percorsoPrecedente.idBinarioPiazzamento);
                        if (binarioA != null) {
                            DatiLocalitaFileSimulazione datiLocalitaA = localitaFileSimulazione.get(percorsoPrecedente.idLocalita);
                            String nome1 = datiLocalitaA.descrizione + "_" + binarioA.getDescrizione(tipoCodice);
                            Map<Integer, DatiBinario> mappaBinariB = interfacciaOrario.getInfrastruttura().getBinari(percorso.idLocalita);
                            String nomeZonaSimulazione = datiLocalitaFileSimulazione.descizioneZonaSim;
                            // Costruisco il nome del binario di arrivo (piazzamento).
                            DatiBinario binarioB = mappaBinariB.get(percorso.idBinarioPiazzamento);
                            if (binarioB != null) {
                                DatiLocalitaFileSimulazione datiLocalitaB = localitaFileSimulazione.get(percorso.idLocalita);
                                String nome2 = datiLocalitaB.descrizione + "_" + binarioB.getDescrizione(tipoCodice);
                                log.logMessage(MessageFormat.format(testi.getString("Corse.pathMancante"), nome1, nome2, nomeTreno, nomeZonaSimulazione));
                            }
                        }
                        erroreValidita = true;
                    }
                    for (Path pathE : pathM) {
                        // Paths on other arcs are skipped; arc 0 marks a manual path, which is
                        // kept as a fallback.
                        if (pathE.idArcoStart != percorsoPrecedente.datiPercorsoArco.idArco) {
                            if (pathE.idArcoStart != 0) {
                                // Paths of other arcs are skipped, manual paths (arc 0) are kept.
                                continue;
                            }
                        }
                        // An arc path always replaces a manual one that was chosen earlier.
                        if (path != null && path.idArcoStart == 0 && pathE.idArcoStart > 0) {
                            // A path of the arc replaces a manual one.
                            path = null;
                        }
                        if (path == null) {
                            path = pathE;
                        } else if (path.priorita > pathE.priorita) {
                            // Lower priority wins only between paths on the same arc, so a manual
                            // path cannot displace an arc path.
                            if (path.idArcoStart == pathE.idArcoStart) {
                                path = pathE;
                            }
                        }
                    }
                    // Paths exist, but none starts from the arc of the train.
                    if (path == null && !pathM.isEmpty()) {
                        DatiBinario binarioA = interfacciaOrario.getInfrastruttura().getBinari(percorsoPrecedente.idLocalita).get(percorsoPrecedente.idBinarioPiazzamento);
                        String nome1 = localitaFileSimulazione.get(percorsoPrecedente.idLocalita).descrizione + "_" + binarioA.getDescrizione(tipoCodice);
                        // Costruisco il nome del binario di arrivo (piazzamento).
                        DatiBinario binarioB = interfacciaOrario.getInfrastruttura().getBinari(percorso.idLocalita).get(percorso.idBinarioPiazzamento);
                        String nome2 = localitaFileSimulazione.get(percorso.idLocalita).descrizione + "_" + binarioB.getDescrizione(tipoCodice);
                        IDatiArco arco = mappaArchi.get(percorsoPrecedente.datiPercorsoArco.idArco);
                        log.logMessage(MessageFormat.format(testi.getString("Corse.pathMultiploMancante"), nome1, nome2, arco.getDescrizione(tipoCodice), nomeTreno));
                        erroreValidita = true;
                    }
                    // The path is added even when it is null after an error; the list is discarded
                    // below in that case.
                    itinerario.add(path);
                }
                // Only stations become the previous stop, so paths join consecutive stations.
                percorsoPrecedente = percorso;
            }
        }
        // Inserisco il percorso solo se non viene individuato un errore.
        if (!erroreValidita) {
            mapPercorsiRidotti.put(treno, percorsoTrenoRidotto);
        }
        if (erroreValidita) {
            itinerario = null;
        }
        return itinerario;
    }

    /**
     * Calculate the track assignment for a train.
     *
     * @param trenoPassaggio The reference to the train.
     * @return The assigned track. Can be null.
     */
    private Integer calcolaPiazzamento(TrenoPassaggio trenoPassaggio) {
        // Read the stop record.
        List<DatiPercorsoLocalita> percorsoTreno = mapPercorsi.get(trenoPassaggio.getIDTreno());
        // Trains outside the requested set have no route here, so null is returned and the caller
        // falls back.
        if (percorsoTreno == null) {
            return null;
        }
        // Passage numbers are 1-based positions in the full route; passage 3 is index 2, and its
        // predecessor is index 1.
        DatiPercorsoLocalita datiPercorso = percorsoTreno.get(trenoPassaggio.getPassaggio() - 1);
        // If the track is already assigned.
        if (datiPercorso.idBinarioPiazzamento != null) {
            return datiPercorso.idBinarioPiazzamento;
        }
        // We have the previous node.
        Integer idArcoProvenienza = null;
        DatiPercorsoLocalita datiPercorsoPrecedente = null;
        if (trenoPassaggio.getPassaggio() > 1) {
            datiPercorsoPrecedente = percorsoTreno.get(trenoPassaggio.getPassaggio() - 2);
        }
        if (datiPercorsoPrecedente != null) {
            if (datiPercorsoPrecedente.datiPercorsoArco != null) {
                idArcoProvenienza = datiPercorsoPrecedente.datiPercorsoArco.idArco;
            }
        }
        Integer idArcoUscita = null;
        if (datiPercorso.datiPercorsoArco != null) {
            idArcoUscita = datiPercorso.datiPercorsoArco.idArco;
        }
        Integer idPiazzamento = null;

        idPiazzamento = cercaPiazzamentoDaMatrice(
                datiPercorso.idLocalita, idArcoProvenienza, idArcoUscita,
                datiPercorso.tipoPassaggio);

        // If I have not got the platform and the train is in a family, use the
        // arcs of the family route.
        if ((idPiazzamento == null) && !trenoPassaggio.getIDTreno().isTrenoSingolo()) {
            LinkedList<DatiFamigliaPercorsoLocalita> percorsoFamiglia;
            int progressivaPassaggio;
            percorsoFamiglia = interfacciaOrario.getFamiglie().getPercorsoFamiglia(trenoPassaggio.getIDTreno().getIDFamiglia());
            progressivaPassaggio = interfacciaOrario.getTreni().getPassaggioFamiglia(trenoPassaggio.getIDTreno(),
                    datiPercorso.passaggio);
            DatiFamigliaPercorsoLocalita datiFamiglia = percorsoFamiglia.get(progressivaPassaggio - 1);
            TipoPassaggio tOld = datiFamiglia.tipoPassaggio;
            // When the train has a position within the family, the arc entering the previous
            // family stop is used; otherwise the reverse of the arc leaving toward the next family
            // stop is used.
            if (trenoPassaggio.getIDTreno().getProgressivaTrenoFamiglia() != null) {
                // Cerco l'ingresso precedente.
                if (progressivaPassaggio >= 2) {
                    DatiFamigliaPercorsoLocalita datiFamigliaPassaggioPrecedente = percorsoFamiglia.get(progressivaPassaggio - 2);
                    idArcoProvenienza = datiFamigliaPassaggioPrecedente.datiFamigliaPercorsoArco.idArco;
                    idPiazzamento = cercaPiazzamentoDaMatrice(
                            datiPercorso.idLocalita,
                            idArcoProvenienza, idArcoUscita, tOld);
                }
            } else {
                // Uso l'arco inverso del passaggio successivo.
                if (progressivaPassaggio < percorsoFamiglia.size()) {
                    DatiFamigliaPercorsoLocalita datiFamigliaPassaggioPrecedente = percorsoFamiglia.get(progressivaPassaggio - 1);
                    idArcoProvenienza = datiFamigliaPassaggioPrecedente.datiFamigliaPercorsoArco.idArcoInverso;
                    idPiazzamento = cercaPiazzamentoDaMatrice(
                            datiPercorso.idLocalita, idArcoProvenienza,
                            idArcoUscita, tOld);
                }
            }
        }

        // Ritorno il piazzamento trovato.
        return idPiazzamento;
    }

    /**
     * Recupera il binario di piazzamento su una data matrice.
     *
     * @param idLocalita
     * @param idArcoProvenienza
     * @param idArcoUscita
     * @param tOld
     * @return Il binario in cui piazzare.
     */
    private Integer cercaPiazzamentoDaMatrice(int idLocalita, Integer idArcoProvenienza,
            Integer idArcoUscita, TipoPassaggio tOld) {
        PlatformLookup trackLookup = interfacciaOrario.getInfrastruttura().getPlatformLookup(idLocalita);
        // A station without an assignment matrix gives no track.
        if (trackLookup == null) {
            return null;
        }
        return trackLookup.getPiazzamento(
                idArcoProvenienza,
                idArcoUscita, tOld, false);
    }

    /**
     * Scrive un itinerario.
     *
     * @param fileItinerari Il file in cui scrivere.
     * @param paths Il percorso da scrivere.
     * @param nomeTreno Il nome del treno (senza M).
     * @return Se è stato scritto qualcosa.
     */
    private boolean scriviItinerario(Document fileItinerari, LinkedList<? extends PathBase> paths, String nomeTreno) {
        if (paths == null) {
            // Itinerario non valido
            return false;
        }
        if (paths.isEmpty()) {
            // Itinerario vuoto
            return false;
        }
        ItinerariFile.aggiungiItinerario(fileItinerari, "I:" + nomeTreno, paths);
        return true;
    }

    /**
     * Calcola l'itinerario manovra.
     *
     * @param manovraPattern La manovra.
     * @param oraRiferimento
     * @param idBinarioItinerarioIngresso
     * @param idItinerarioEntrata
     * @param nomeTreno
     * @param tdsTreno
     * @return
     */
    private HashMap<DatiManovra, DatiCostruzioneManovra> calcolaManovra(DatiManovra manovraPattern,
            int oraRiferimento, int idBinarioItinerarioIngresso, int idItinerarioEntrata,
            String nomeTreno,
            int tdsTreno) {
        if (manovraPattern == null) {
            // Non ci sono manovre.
            return null;
        }
        HashMap<DatiManovra, DatiCostruzioneManovra> mappaManovre = new HashMap<DatiManovra, DatiCostruzioneManovra>();
        // Controllo se esistono itinerari da e verso il deposito.
        List<PathManovra> percorsiManovra = cachePathManovre.get(idItinerarioEntrata);
        if (percorsiManovra == null) {
            percorsiManovra = con.leggiPathManovre(idItinerarioEntrata);
            cachePathManovre.put(idItinerarioEntrata, percorsiManovra);
        }
        for (PathManovra pathManovra : percorsiManovra) {
            // A path matches when its direction, its station track and its depot all agree with
            // the shunting move.
            if (pathManovra.daDeposito == manovraPattern.arrivoDaDeposito
                    && pathManovra.idBinarioStazione == idBinarioItinerarioIngresso
                    && pathManovra.idDeposito == manovraPattern.idLocalitaDeposito) {
                // The shunting route name is the path name with its first character replaced by
                // "I".
                String numeroManovra = "I" + pathManovra.name.substring(1);
                if (!itinerariManovraInseriti.contains(numeroManovra)) {
                    // Scrivo su file gli itinerari.
                    LinkedList<PathManovra> paths = new LinkedList<PathManovra>();
                    paths.add(pathManovra);
                    ItinerariFile.aggiungiItinerario(fileItinerari, numeroManovra, paths);
                    // Inserisco.
                    itinerariManovraInseriti.add(numeroManovra);
                }
                // Recupero i dati per la manovra.
                DatiCostruzioneManovra costruzioneManovra;
                // The construction data is built once per move; later matching paths only append
                // their route name.
                if (mappaManovre.get(manovraPattern) == null) {
                    costruzioneManovra = new DatiCostruzioneManovra();
                    // Recupero il treno corrispondente.
                    DatiTrenoCorrispondente corrispondenza = interfacciaOrario.getCorrispondenze().getCorrispondenza(manovraPattern.idCorrispondenza);
                    if (corrispondenza != null) {
                        for (TrenoPassaggioCorrispondenza idTrenoInCorrispondenza : corrispondenza.idTreniInArrivo) {
                            // For moves coming from the depot, arriving trains count as entering
                            // and departing trains as leaving; for moves to the depot the roles
                            // are swapped.
                            if (manovraPattern.arrivoDaDeposito) {
                                costruzioneManovra.numeriTrenoIngresso.add(interfacciaOrario.getTreni().getNumeroTreno(idTrenoInCorrispondenza.getIDTreno()));
                            } else {
                                costruzioneManovra.numeriTrenoUscita.add(interfacciaOrario.getTreni().getNumeroTreno(idTrenoInCorrispondenza.getIDTreno()));
                            }
                        }
                        for (TrenoPassaggioCorrispondenza idTrenoInCorrispondenza : corrispondenza.idTreniInPartenza) {
                            if (manovraPattern.arrivoDaDeposito) {
                                costruzioneManovra.numeriTrenoUscita.add(interfacciaOrario.getTreni().getNumeroTreno(idTrenoInCorrispondenza.getIDTreno()));
                            } else {
                                costruzioneManovra.numeriTrenoIngresso.add(interfacciaOrario.getTreni().getNumeroTreno(idTrenoInCorrispondenza.getIDTreno()));
                            }
                        }
                    }
                    // The name ends in "MI" for moves from the depot and "MU" for moves to the
                    // depot, after the train name.
                    costruzioneManovra.numeroManovra = nomeTreno + "M" + (manovraPattern.arrivoDaDeposito ? "I" : "U");
                    costruzioneManovra.idCorrispondenza = manovraPattern.idCorrispondenza;
                    costruzioneManovra.oraInizioManovra = manovraPattern.getOraInizioManovra();
                    costruzioneManovra.arrivoDaDeposito = manovraPattern.arrivoDaDeposito;
                    Map<Integer, IDatiComposizione> map = interfacciaOrario.getDatiGenerali().getComposizioni().getMappaComposizioni();
                    costruzioneManovra.composizione = map.get(manovraPattern.idComposizione);
                    costruzioneManovra.categoria = interfacciaOrario.getDatiGenerali().getCategorieTreno().getCategoria(tdsTreno);
                    costruzioneManovra.localita = interfacciaOrario.getInfrastruttura().getLocalita().get(idItinerarioEntrata);
                    costruzioneManovra.deposito = interfacciaOrario.getInfrastruttura().getLocalita().get(manovraPattern.idLocalitaDeposito);
                    costruzioneManovra.tdsMinimo = manovraPattern.tdsMinimo;
                    costruzioneManovra.durataManovra = manovraPattern.durataManovra;
                    mappaManovre.put(manovraPattern, costruzioneManovra);
                } else {
                    costruzioneManovra = mappaManovre.get(manovraPattern);
                }
                // Aggiungo l'itinerario.
                costruzioneManovra.itinerariManovra.addLast(numeroManovra);
            }
        }
        return mappaManovre;
    }

    /**
     * Recupera il path fra le due localita, se non esiste lo crea.
     *
     * @param idLocalitaPartenza
     * @param idLocalitaArrivo
     * @param cachePath
     */
    private LinkedList<Path> pathDaLocalita(int idLocalitaPartenza, int idLocalitaArrivo,
            Map<Integer, Map<Integer, LinkedList<Path>>> cachePath) {
        // Callers always pass a cache, so a null result is never produced by them.
        if (cachePath == null) {
            return null;
        }
        // se il nodo è già stato esaminato recupero i dati cache oppure li creo.
        Map<Integer, LinkedList<Path>> mappaAlternativi = cachePath.get(idLocalitaPartenza);
        if (mappaAlternativi == null) {
            mappaAlternativi = new HashMap<Integer, LinkedList<Path>>();
            cachePath.put(idLocalitaPartenza, mappaAlternativi);
        }
        // mi procuro la lista di path.
        LinkedList<Path> paths = mappaAlternativi.get(idLocalitaArrivo);
        if (paths == null) {
            //Leggo i path.
            if (idLocalitaPartenza > 0 && idLocalitaArrivo > 0) {
                Set<Integer> binariLocalitaPartenza = interfacciaOrario.getInfrastruttura().getBinari(idLocalitaPartenza).keySet();
                Set<Integer> binariLocalitaArrivo = interfacciaOrario.getInfrastruttura().getBinari(idLocalitaArrivo).keySet();
                paths = con.leggiPathDaLocalita(binariLocalitaPartenza, binariLocalitaArrivo);
                mappaAlternativi.put(idLocalitaArrivo, paths);
            } else {
                paths = new LinkedList<Path>();
                mappaAlternativi.put(idLocalitaArrivo, paths);
            }
        }
        return paths;
    }

    /**
     * Returns the stop with the given passage number, or null if there is none; callers
     * dereference it directly.
     */
    private DatiPercorsoLocalita passaggioDaPercorso(LinkedList<DatiPercorsoLocalita> percorsoTreno, int progressivoFermata) {
        // Cerco il passaggio corretto.
        for (DatiPercorsoLocalita percorsoLocalita : percorsoTreno) {
            if (percorsoLocalita.passaggio == progressivoFermata) {
                return percorsoLocalita;
            }
        }
        return null;
    }
}
