/*
 * Checks a timetable for one selected day against a set of requirements and returns one
 * semicolon-separated row per finding, each starting with a short code. The same run also fills
 * errorMessages with readable text for each finding. effettuaCompliancyCheck first rejects dates
 * outside the scenario range. It then narrows the trains by category, collection and the origin,
 * destination and excluded-station rules, builds a GestoreOrari over that set, and runs the checks
 * in a fixed order. checkTreniSpecifici runs first because it can remove trains from the filtered
 * set that later checks read. The time-limit results and call-count results are also kept for the
 * two getters.
 */
package com.cymelia.compliancycheck;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class CompliancyCheckEngine
{
    /**
     * Codes written as the first field of output rows; the N-prefixed ones mark a requirement that
     * failed, and the W-prefixed ones mark a failure that still falls within the tolerance.
     */
    public static final String STATION_CODE = "ST";
    public static final String EXTENSION_CODE = "EX";
    public static final String CALL_CODE = "CALL";
    public static final String EXCLUSION_CODE = "EXCL";
    public static final String INFO_CODE = "INFO";
    public static final String TITLE_CODE = "TITLE";
    public static final String MANDATORYSTATION_CODE = "MS";
    public static final String ROLLINGSTOCK_CODE = "RS";
    public static final String TIMELIMIT_CODE = "TL";
    public static final String FREQUENCY_CODE = "FR";
    public static final String SERVICENUMBER_CODE = "SN";
    public static final String CALLNUMBER_CODE = "CN";
    public static final String SPECIFICTRAIN_CODE = "SP";
    public static final String MAXIMUMDURATION_CODE = "MD";
    public static final String ADDITIONALTRAIN_CODE = "AT";
    public static final String PASSENGER_CAPACITY_LEVEL_CODE = "PCL";
    public static final String NOT_EXTENSION_CODE = "NEX";
    public static final String NOT_MANDATORYSTATION_CODE = "NMS";
    public static final String NOT_ROLLINGSTOCK_CODE = "NRS";
    public static final String NOT_TIMELIMIT_CODE = "NTL";
    public static final String NOT_FREQUENCY_CODE = "NFR";
    public static final String NOT_SERVICENUMBER_CODE = "NSN";
    public static final String NOT_CALLNUMBER_CODE = "NCN";
    public static final String NOT_SPECIFICTRAIN_CODE = "NSP";
    public static final String NOT_MAXIMUMDURATION_CODE = "NMD";
    public static final String NOT_ADDITIONALTRAIN_CODE = "NAT";
    public static final String NOT_PASSENGER_CAPACITY_LEVEL_CODE = "NPCL";
    public static final String CORRECT_TIMELIMIT_CODE = "CTL";
    public static final String CORRECT_CALLNUMBER_CODE = "CCN";
    public static final String WRN_TIMELIMIT_CODE = "WTL";
    public static final String WRN_CALLNUMBER_CODE = "WCN";
    /**
     * Labels written into the fields of output rows, so that a reader of a row can tell which
     * variant of a requirement produced it.
     */
    public static final String STR_STATIONA = "Station A";
    public static final String STR_STATIONB = "Station B";
    public static final String STR_KEY = "Key";
    public static final String STR_MANDATORY = "Mandatory";
    public static final String STR_OPTIONAL = "Optional";
    public static final String STR_EXTENDS = "Extends";
    public static final String STR_DEPARTURE = "Departure";
    public static final String STR_ARRIVAL = "Arrival";
    public static final String STR_FIRST = "First";
    public static final String STR_LAST = "Last";
    public static final String STR_ABSOLUTE = "Absolute";
    public static final String STR_PERCENTAGE = "Percentage";
    public static final String STR_EXCEPTIONS = "Exceptions";
    public static final String STR_TIME = "Time";
    public static final String STR_CLOSE = "Close";
    public static final String STR_FAR = "Far";
    public static final String STR_BEFORE = "Before";
    public static final String STR_AFTER = "After";
    public static final String STR_ADDITIONAL = "Additional";
    public static final String STR_INCLUDED = "Included";
    public static final String STR_TO = "To";
    public static final String STR_FROM = "From";
    public static final String STR_STOP = "Stop";
    public static final String STR_PASS = "Pass";
    public static final String STR_MANDATORYFILTER = "Filter";
    public static final String STR_STANDING = "ST";
    public static final String STR_SITTING = "SI";
    public static final String STR_INBOUND = "Inbound";
    public static final String STR_OUTBOUND = "Outbound";
    
    /**
     * Only the scenario start and end dates are read from it: they bound the selected date and
     * serve as day zero in getGiornata.
     */
    private MainWindowController timetableData;
    private Requisiti requisiti;
    private Date dataSelezionata;
    /**
     * Passed to GestoreOrari each time a check runs.
     */
    private int oraInizio;
    private InterfacciaOrario interfacciaOrario;
    /**
     * Replaced on every run by filtraListaTreni as a TreeSet, so trains are visited in that set's
     * order; checkTreniSpecifici then removes additional trains from it.
     */
    private Set<TrenoRiferimento> idTreniFiltratiSet;
    /**
     * Every train in the timetable; the specific-train and additional-train checks scan this set
     * and apply only the category and collection filter themselves.
     */
    private Set<TrenoRiferimento> idTreniNonFiltratiSet;
    /**
     * Reset before each maximum-duration requirement and refilled by creaDurate, so it holds one
     * requirement's durations at a time.
     */
    private GestoreDurate gestoreDurate;
    /**
     * Null until effettuaCompliancyCheck builds it, so the private checks that use it can only run
     * from there.
     */
    private GestoreOrari gestoreOrari;
    /**
     * Chooses published times instead of operational ones wherever a passing time is read.
     */
    private boolean orarioPubblicato;
    private TimeTableServiceLevels timeTableServiceLevels;
    /**
     * Maps each time-limit requirement to the movement found for it, with null when none was
     * found; it is created only in the constructor and filled by checkTreniLimite.
     */
    private Map<ServizioLimite, Movimento> serviziLimite;
    /**
     * Replaced at the start of every run, so a list obtained earlier from getErrorMessages keeps
     * the previous run's messages.
     */
    private List<String> errorMessages;
    private IDatiTipoCodice tipoCodice;
    
    /**
     * Stores the inputs only; the train sets and gestoreOrari are filled in by
     * effettuaCompliancyCheck.
     */
    public CompliancyCheckEngine(MainWindowController td, InterfacciaOrario c, Requisiti r, Date s, int inizio, IDatiTipoCodice tipoCodice, boolean orarioPubblicato) {
        timetableData = td;
        requisiti = r;
        dataSelezionata = s;
        interfacciaOrario = c;
        oraInizio = inizio;
        idTreniFiltratiSet = new HashSet();
        gestoreDurate = new GestoreDurate();
        this.tipoCodice = tipoCodice;
        this.orarioPubblicato = orarioPubblicato;
        timeTableServiceLevels = new TimeTableServiceLevels();
        serviziLimite = new HashMap();
        errorMessages = new ArrayList();
    }
    
    /**
     * Reduces the category and collection objects to their numeric ids and delegates to
     * effettuaCompliancyCheck.
     */
    public List<String> effettuaCompliancyCheckDaDati(Set<IDatiCategoriaTreno> idCategorie, Set<DatiCollezione> idCollezioni) {
        Set<Integer> idCategorieSi = new HashSet();
        Set<Integer> idCollezioniSi = new HashSet();
        for (IDatiCategoriaTreno d : idCategorie) {
            idCategorieSi.add(d.getID());
        }
        for (DatiCollezione d : idCollezioni) {
            idCollezioniSi.add(d.idCollezione);
        }
        return effettuaCompliancyCheck(idCategorieSi, idCollezioniSi);
    }
    
    /**
     * Runs every check for the selected day and concatenates their rows in a fixed order; category
     * id -1 and collection id -1 in the sets admit trains with no category or collection.
     */
    public List<String> effettuaCompliancyCheck(Set<Integer> idCategorie, Set<Integer> idCollezioni) {
        List<String> output = new ArrayList();
        errorMessages = new ArrayList();
        // A date outside the scenario range yields the single row "WD" and no other check runs;
        // errorMessages has already been emptied.
        if (dataSelezionata.getTime() < timetableData.scenario.dataInizio.getTime() || dataSelezionata.getTime() > timetableData.scenario.dataFine.getTime()) {
            output.add("WD");
            return output;
        }
        int oraFine = oraInizio + 24;
        int giorno = getGiornata(dataSelezionata);
        // The full train set is kept because the specific-train and additional-train checks scan
        // it instead of the route-filtered set.
        idTreniNonFiltratiSet = interfacciaOrario.getTreni().getIdTreni();
        idTreniFiltratiSet = filtraListaTreni(idTreniNonFiltratiSet, idCategorie, idCollezioni);
        // Built from the filtered set before checkTreniSpecifici runs, so every check that calls
        // gestoreOrari must come after this line.
        gestoreOrari = new GestoreOrari(this, idTreniFiltratiSet, interfacciaOrario, oraInizio, orarioPubblicato);
        // Runs first because it removes matched additional trains from idTreniFiltratiSet, which
        // checkTreni, checkDurateMassime and checkLivelliPasseggeri read later.
        output.addAll(checkTreniSpecifici(idCategorie, idCollezioni));
        output.addAll(checkTreni());
        output.addAll(checkTreniLimite());
        output.addAll(checkFrequenzeServizi());
        output.addAll(checkNumeriServizi());
        output.addAll(checkNumeriFermate());
        output.addAll(checkDurateMassime());
        output.addAll(checkTreniAggiuntivi(idCategorie, idCollezioni));
        output.addAll(checkLivelliPasseggeri());
        return output;
    }
    
    /**
     * For each filtered train, adds a row for every missing mandatory station and at most one
     * rolling-stock row.
     */
    private List<String> checkTreni() {
        List<String> output = new ArrayList();
        for (TrenoRiferimento idTreno : idTreniFiltratiSet) {
            output.addAll(checkFermateTreno(idTreno));
            String s = checkRollingStock(idTreno);
            if (s != null) {
                output.add(s);
            }
        }
        return output;
    }
    
    /**
     * Category 0 counts as "no category" and a null collection as "no collection"; for example, a
     * train with category 0 and collection 5 passes sets {-1} and {5}, but a train with a null
     * collection fails against {5}.
     */
    private boolean isTrenoInCollezioniECategoriePermesse(TrenoRiferimento idTreno, Set<Integer> idCategorie, Set<Integer> idCollezioni) {
        int idCategoria = interfacciaOrario.getTreni().getCategoriaTreno(idTreno);
        Integer idCollezione = interfacciaOrario.getTreni().getCollezioneTreno(idTreno);
        // -1 in the allowed sets stands for "no category" / "no collection"
        return (idCategorie.contains(idCategoria) || (idCategoria == 0 && idCategorie.contains(-1))) && (idCollezioni.contains(idCollezione) || (idCollezione == null && idCollezioni.contains(-1)));
    }
    
    /**
     * Keeps a train only if its category and collection are allowed and its stop and passage lists
     * satisfy partenzaArrivoSoddisfanoCriteri; the TreeSet result orders the trains for every
     * later check.
     */
    private Set<TrenoRiferimento> filtraListaTreni(Set<TrenoRiferimento> idTreni, Set<Integer> idCategorie, Set<Integer> idCollezioni) {
        Set<TrenoRiferimento> output = new TreeSet();
        try {
            for (TrenoRiferimento idTreno : idTreni) {
                if (!isTrenoInCollezioniECategoriePermesse(idTreno, idCategorie, idCollezioni)) {
                    continue;
                }
                List<String> fermate = getFermateTreno(idTreno);
                List<String> passaggi = getPassaggiTreno(idTreno);
                if (partenzaArrivoSoddisfanoCriteri(passaggi, fermate, requisiti)) {
                    output.add(idTreno);
                }
            }
            return output;
        } catch (Exception e) {
            throw e;
        }
    }
    
    /**
     * Returns, in route order, the names of the points where the train does not merely transit;
     * names use the code type in tipoCodice, the same form the requirements use.
     */
    List<String> getFermateTreno(TrenoRiferimento idTreno) {
        List<DatiPercorsoLocalita> listaFermate = interfacciaOrario.getTreni().getPercorso(idTreno);
        List<String> output = new LinkedList();
        for (DatiPercorsoLocalita passaggio : listaFermate) {
            if (!passaggio.tipoPassaggio.isTransito()) {
                output.add(interfacciaOrario.getLocalita().getNomeLocalita(passaggio.idLocalita, tipoCodice.getID()));
            }
        }
        return output;
    }
    
    /**
     * Like getFermateTreno but keeps transit points too, so excluded stations can be matched even
     * where the train only passes through.
     */
    List<String> getPassaggiTreno(TrenoRiferimento idTreno) {
        List<DatiPercorsoLocalita> listaFermate = interfacciaOrario.getTreni().getPercorso(idTreno);
        List<String> output = new LinkedList();
        for (DatiPercorsoLocalita passaggio : listaFermate) {
            output.add(interfacciaOrario.getLocalita().getNomeLocalita(passaggio.idLocalita, tipoCodice.getID()));
        }
        return output;
    }
    
    /**
     * Counts the stops that are the origin, the destination or a mandatory station, and returns
     * true as soon as the count reaches two. When the requirement lists mandatory stations, at
     * least one of them must already have been counted by then. Example with one mandatory station
     * M and stops [A, B, M]: A gives 1 and B gives 2, but no mandatory stop has been seen yet; M
     * then gives 3, so the result is false. Stops [A, M] return true.
     */
    private boolean trenoTraStazioni(List<String> fermateTrenoObbligatorie, Requisiti r) {
        int nStazioni = 0;
        int fermateValide = 0;
        if (r.fermate.size() > 0) {
            fermateValide = 0;
        }
        else {
            fermateValide = 1;
        }
        for (String s : fermateTrenoObbligatorie) {
            if (s.equals(r.stazioneProvenienza.nomeStazione)) {
                ++nStazioni;
                if (nStazioni != 2 || fermateValide <= 0) {
                    continue;
                }
                return true;
            }
            else if (s.equals(r.stazioneDestinazione.nomeStazione)) {
                ++nStazioni;
                if (nStazioni != 2 || fermateValide <= 0) {
                    continue;
                }
                return true;
            }
            else {
                // Mandatory-station names are matched regardless of case, unlike the exact matches
                // against origin and destination above.
                if (!caseInsensitiveContains(getStazioniDaFermateObbligatorie(r.fermate), s)) {
                    continue;
                }
                ++nStazioni;
                ++fermateValide;
                if (nStazioni != 2) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Collects the names of the mandatory stations, in order.
     */
    private List<String> getStazioniDaFermateObbligatorie(List<FermataObbligatoria> fermate) {
        List<String> output = new ArrayList();
        for (FermataObbligatoria f : fermate) {
            output.add(f.nomeFermata);
        }
        return output;
    }
    
    /**
     * Applies the route rules to one train, with each rule able to reject it. An empty list is
     * rejected. Each filtering mandatory station must be a stop. An excluded station must not be a
     * stop, or must not be any passage when the exclusion covers transits too. With a key station
     * set, the key-station rule decides alone; otherwise the origin and destination rules do.
     */
    private boolean partenzaArrivoSoddisfanoCriteri(List<String> passaggi, List<String> fermate, Requisiti requisiti) {
        try {
            if (passaggi.isEmpty() || fermate.isEmpty()) {
                return false;
            }
            for (FermataObbligatoria fermata : requisiti.fermate) {
                if (fermata.filtra && !fermate.contains(fermata.nomeFermata)) {
                    return false;
                }
            }
            for (StazioneEsclusa stazioneEsclusa : requisiti.stazioniEscluse) {
                if (stazioneEsclusa.fermata) {
                    if (fermate.contains(stazioneEsclusa.nomeStazione)) {
                        return false;
                    }
                }
                else if (passaggi.contains(stazioneEsclusa.nomeStazione)) {
                    return false;
                }
            }
            if (requisiti.stazioneChiave != null) {
                if (!fermate.contains(requisiti.stazioneChiave.nomeStazione)) {
                    return false;
                }
                // indexOf finds the first occurrence, so a train that calls twice at the key
                // station is measured from its first call.
                int indiceChiave = fermate.indexOf(requisiti.stazioneChiave.nomeStazione);
                for (CallingStation cs : requisiti.callingStations) {
                    if (!fermate.contains(cs.nomeStazione)) {
                        continue;
                    }
                    int indiceCallingStation = fermate.indexOf(cs.nomeStazione);
                    // Skips unless the calling station comes after the key station when
                    // daKeyVersoCallingStation is set, or before it when that flag is clear.
                    // Example: stops [K, C] with the flag set gives 1 > 0 and returns true; equal
                    // indices never match.
                    if (indiceCallingStation == -1 || ((indiceCallingStation <= indiceChiave || !cs.daKeyVersoCallingStation) && (indiceCallingStation >= indiceChiave || cs.daKeyVersoCallingStation))) {
                        continue;
                    }
                    return true;
                }
                // With a key station set, no calling station on the required side means rejection,
                // whatever the origin and destination say.
                return false;
            }
            // the train may run in either direction between the two stations
            List<String> listaReverse = getListaOrdineInverso(fermate);
            // Both ends must hold on the same list; a departure match on the forward list combined
            // with an arrival match on the reversed list is not enough.
            boolean tPartenza = partenzaArrivoSoddisfaCriteri(true, fermate, requisiti);
            boolean tArrivo = partenzaArrivoSoddisfaCriteri(false, fermate, requisiti);
            boolean rPartenza = partenzaArrivoSoddisfaCriteri(true, listaReverse, requisiti);
            boolean rArrivo = partenzaArrivoSoddisfaCriteri(false, listaReverse, requisiti);
            if ((tPartenza && tArrivo) || (rPartenza && rArrivo)) {
                return true;
            }
            return false;
        }
        catch (Exception e) {
            throw e;
        }
    }
    
    /**
     * Returns the input list itself when it is empty; otherwise it returns a new reversed copy.
     */
    private List<String> getListaOrdineInverso(List<String> lista) {
        if (lista.isEmpty()) {
            return lista;
        }
        List<String> output = new LinkedList();
        for (int i = lista.size() - 1; i >= 0; --i) {
            output.add(lista.get(i));
        }
        return output;
    }
    
    /**
     * Tests one end of the stop list: with partenza set, the first stop against the origin
     * requirement; otherwise, the last stop against the destination requirement. The list must not
     * be empty. The required station must be a stop, and being the end stop itself is enough. A
     * mandatory end must be that station. Otherwise the train may run beyond it: freely when the
     * requirement does not extend, and only to a listed extension when it does.
     */
    private boolean partenzaArrivoSoddisfaCriteri(boolean partenza, List<String> fermate, Requisiti r) {
        if (r.stazioneChiave != null) {
            return false;
        }
        String ultima = fermate.get((partenza ? 0 : (fermate.size() - 1)));
        if (ultima == null) {
            return false;
        }
        if ((partenza && !fermate.contains(r.stazioneProvenienza.nomeStazione)) || (!partenza && !fermate.contains(r.stazioneDestinazione.nomeStazione))) {
            return false;
        }
        if ((r.stazioneProvenienza.nomeStazione.equals(ultima) && partenza) || (r.stazioneDestinazione.nomeStazione.equals(ultima) && !partenza)) {
            return true;
        }
        if ((r.stazioneProvenienza.obbligatoria && partenza) || (r.stazioneDestinazione.obbligatoria && !partenza)) {
            return false;
        }
        if (fermate.get(fermate.size() - 1) == null) {
            return false;
        }
        // The first half is always true because the end stop comes from the list; the rest rejects
        // a train whose first and last stop names are equal.
        if (fermate.contains(ultima) && (!fermate.get(fermate.size() - 1).equals(ultima) || !partenza) && (!fermate.get(0).equals(ultima) || partenza)) {
            if ((!r.stazioneProvenienza.estende && partenza) || (!r.stazioneDestinazione.estende && !partenza)) {
                return true;
            }
            // Example: origin A not mandatory but extending, with a departure extension E. Stops
            // [E, A, B] return true here, while [F, A, B] return false.
            for (Estensione e : r.estensioni) {
                if (e.partenza == partenza && e.nomeStazione.equals(ultima)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * Each mandatory station the train does not stop at gives an NMS row; the third field is the
     * string form of the requirement object, not its name.
     */
    private List<String> checkFermateTreno(TrenoRiferimento idTreno) {
        List<String> output = new ArrayList();
        List<String> fermateTreno = getFermateTreno(idTreno);
        for (FermataObbligatoria fermata : requisiti.fermate) {
            if (!fermateTreno.contains(fermata.nomeFermata)) {
                output.add("NMS;" + idTreno.getIDTreno() + ";" + fermata);
                errorMessages.add("Mandatory station " + fermata.nomeFermata + " not found for train " + interfacciaOrario.getTreni().getNumeroTreno(idTreno));
            }
        }
        return output;
    }
    
    /**
     * Compares the composition of the train's first composition-change entry with the required
     * rolling stock. That list must have at least one entry. Objects.equals makes two nulls count
     * as a match. The row carries the train number, while NMS rows carry the train id.
     */
    private String checkRollingStock(TrenoRiferimento idTreno) {
        if (requisiti.rollingStock == null) {
            return null;
        }
        if (!Objects.equals(interfacciaOrario.getTreni().getCambiComposizione(idTreno, true).get(0).getComposizione(), requisiti.rollingStock.getRollingStock(interfacciaOrario, tipoCodice))) {
            errorMessages.add("Wrong rolling stock used by train " + interfacciaOrario.getTreni().getNumeroTreno(idTreno));
            return "NRS;" + getNumeroTreno(idTreno);
        }
        return null;
    }
    
    private List<String> checkTreniLimite() {
        List<String> output = new ArrayList();
        for (ServizioLimite sl : requisiti.serviziLimite) {
            // Asks gestoreOrari for the first or last (iniziale) departure or arrival (partenza)
            // between the two stations.
            Movimento movimento = gestoreOrari.getTrenoLimite(sl.nomeStazione, sl.nomeAltraStazione, tipoCodice.getID(), sl.partenza, sl.iniziale);
            serviziLimite.put(sl, movimento);
            String errorDescription = "Time limit not respected at station " + sl.nomeStazione;
            errorDescription += sl.partenza ? " towards " : " from ";
            errorDescription = errorDescription + sl.nomeAltraStazione + ", requested " + (sl.iniziale ? "first" : "last") + " ";
            errorDescription = errorDescription + (sl.partenza ? "departure" : "arrival") + " ";
            errorDescription = errorDescription + (sl.entro ? "before" : "after") + " ";
            errorDescription = errorDescription + getOrarioDaInt(sl.orario) + (sl.tolleranza == 0 ? "" : (" with " + (int)(sl.tolleranza / 60.0) + " minutes of tolerance"));
            if (movimento == null) {
                errorDescription = errorDescription + ", no train found";
                errorMessages.add(errorDescription);
                output.add("NTL;" + sl.nomeStazione + ";" + sl.nomeAltraStazione + ";" + getOrarioDaInt(sl.orario) + ";" + (sl.partenza ? STR_DEPARTURE : STR_ARRIVAL) + ";" + (sl.entro ? STR_BEFORE : STR_AFTER) + ";" + (sl.iniziale ? STR_FIRST : STR_LAST) + ";NULL;NULL");
            }
            else {
                // Passes when a "before" limit is met at or before the time, or an "after" limit
                // at or after it. Times and tolerance are seconds; the tolerance is divided by 60
                // for minutes in the text.
                if ((!sl.entro || sl.orario >= movimento.orario) && (sl.entro || sl.orario <= movimento.orario)) {
                    continue;
                }
                // outside the limit: an error if also outside the tolerance, otherwise a warning
                boolean errore = false;
                // Example: a "before" limit at 28800 (08:00:00) with tolerance 300 and a movement
                // at 28980 misses the limit but meets 29100, so the result is a WTL warning; a
                // movement at 29200 gives NTL.
                if ((!sl.entro || sl.orario + sl.tolleranza >= movimento.orario) && (sl.entro || sl.orario - sl.tolleranza <= movimento.orario)) {
                    errore = false;
                }
                else {
                    errore = true;
                }
                errorDescription = errorDescription + ", closest match is train " + getNumeroTreno(movimento.idTreno) + " at " + getOrarioDaInt(movimento.orario);
                if (!errore) {
                    errorDescription += " (within tolerance)";
                }
                errorMessages.add(errorDescription);
                // The tolerance field appears only when the tolerance is positive, so the number
                // of fields in these rows varies; readers must use the leading code and count
                // fields to parse them.
                output.add((errore ? NOT_TIMELIMIT_CODE : WRN_TIMELIMIT_CODE) + ";" + sl.nomeStazione + ";" + sl.nomeAltraStazione + ";" + getOrarioDaInt(sl.orario) + ((sl.tolleranza > 0) ? (";" + sl.tolleranza / 60) : "") + ";" + (sl.partenza ? STR_DEPARTURE : STR_ARRIVAL) + ";" + (sl.entro ? STR_BEFORE : STR_AFTER) + ";" + (sl.iniziale ? STR_FIRST : STR_LAST) + ";" + getOrarioDaInt(movimento.orario) + ";" + getNumeroTreno(movimento.idTreno));
            }
        }
        return output;
    }
    
    /**
     * For each time band, sorts the departure or arrival times from gestoreOrari and checks the
     * gap from each time to the one before it. The check runs only when the current time lies
     * inside the band; the previous time may fall outside it. Spacing and tolerance are minutes
     * converted to seconds. Rows produced before any exception are still returned.
     */
    private List<String> checkFrequenzeServizi() {
        List<String> output = new ArrayList();
        try {
            int precedenteFineFascia = -1;
            int precedenteInizioFascia = -1;
            // The -1 bounds can only contain a previous time of -1, which is never tested, so the
            // first band never borrows a previous band's spacing.
            float precedenteSpaziamento = 999.0f;
            float precedenteTolleranza = 999.0f;
            for (FrequenzaServizio fs : requisiti.fasceOrarie) {
                int prec = -1;
                List<Integer> orari = gestoreOrari.getOrari(fs.nomeStazione, fs.nomeStazioneDestinazione, tipoCodice.getID(), fs.partenza);
                Collections.sort(orari);
                for (int time : orari) {
                    if ((time >= fs.orarioInizio || fs.daInizioGiornata) && (time <= fs.orarioFine || fs.aFineGiornata) && prec != -1) {
                        int spaziamento = (int)(fs.spaziamento * 60.0f);
                        int tolleranza = (int)(fs.tolleranza * 60.0f);
                        int inizio = fs.orarioInizio;
                        int fine = fs.orarioFine;
                        Boolean tipo = fs.isSpaziamentoMassimo;
                        boolean precedenteSelezionato = false;
                        // a previous train inside the previous band with a tighter spacing uses that band's requirement
                        if (prec >= precedenteInizioFascia && prec <= precedenteFineFascia && precedenteSpaziamento - precedenteTolleranza < spaziamento - tolleranza) {
                            // Once the previous band's values are borrowed, the row shows its
                            // bounds instead of First or Last.
                            precedenteSelezionato = true;
                            spaziamento = (int)precedenteSpaziamento;
                            tolleranza = (int)precedenteTolleranza;
                            inizio = precedenteInizioFascia;
                            fine = precedenteFineFascia;
                        }
                        String errorString = "Frequency of trains not respected at station " + fs.nomeStazione;
                        errorString = errorString + " for " + (fs.partenza ? "departing" : "arriving") + " services towards " + fs.nomeStazioneDestinazione;
                        errorString = errorString + " between " + (fs.daInizioGiornata ? "start of day" : getOrarioDaInt(inizio)) + " and " + (fs.aFineGiornata ? "end of day" : getOrarioDaInt(fine));
                        errorString = errorString + ", requested spacing between trains was " + spaziamento / 60.0 + " minutes";
                        errorString += ((tolleranza == 0) ? "" : (" (with " + tolleranza / 60.0 + " minutes of tolerance)"));
                        errorString = errorString + ", trains " + getNumeroTreno(gestoreOrari.getTrenoAdOrario(prec, fs.nomeStazione, fs.nomeStazioneDestinazione, tipoCodice.getID(), fs.partenza)) + " ";
                        errorString = errorString + "(" + getOrarioDaInt(prec) + ") ";
                        errorString = errorString + "and " + getNumeroTreno(gestoreOrari.getTrenoAdOrario(time, fs.nomeStazione, fs.nomeStazioneDestinazione, tipoCodice.getID(), fs.partenza)) + " ";
                        errorString = errorString + "(" + getOrarioDaInt(time) + ") ";
                        // A null tipo checks both directions; true checks only the maximum gap
                        // ("Far"), and false checks only the minimum ("Close").
                        boolean min = tipo != null && !tipo;
                        boolean max = tipo != null && tipo;
                        // Example with spacing 600 and tolerance 120 after a train at 28800: a
                        // train at 29600 exceeds 29520 and is "Far". A train at 29200 gives 28720,
                        // which is below 28800, so it is "Close". The two tests are exclusive, and
                        // the "Far" test goes first.
                        if (time > prec + spaziamento + tolleranza && !min) {
                            errorString += "are too far from each other";
                            errorMessages.add(errorString);
                            output.add("NFR;" + fs.nomeStazione + ";" + fs.nomeStazioneDestinazione + ";" + (fs.partenza ? STR_DEPARTURE : STR_ARRIVAL) + ";" + ((fs.daInizioGiornata && !precedenteSelezionato) ? STR_FIRST : getOrarioDaInt(inizio)) + ";" + ((fs.aFineGiornata && !precedenteSelezionato) ? STR_LAST : getOrarioDaInt(fine)) + ";" + spaziamento / 60.0 + ";" + tolleranza / 60.0 + ";" + ((tipo != null) ? ((tipo ? "Max" : "Min") + ";") : "") + "Far;" + getNumeroTreno(gestoreOrari.getTrenoAdOrario(prec, fs.nomeStazione, fs.nomeStazioneDestinazione, tipoCodice.getID(), fs.partenza)) + ";" + getOrarioDaInt(prec) + ";" + getNumeroTreno(gestoreOrari.getTrenoAdOrario(time, fs.nomeStazione, fs.nomeStazioneDestinazione, tipoCodice.getID(), fs.partenza)) + ";" + getOrarioDaInt(time));
                        }
                        else if (time - spaziamento + tolleranza < prec && !max) {
                            errorString += "are too close to each other";
                            errorMessages.add(errorString);
                            output.add("NFR;" + fs.nomeStazione + ";" + fs.nomeStazioneDestinazione + ";" + (fs.partenza ? STR_DEPARTURE : STR_ARRIVAL) + ";" + ((fs.daInizioGiornata && !precedenteSelezionato) ? STR_FIRST : getOrarioDaInt(inizio)) + ";" + ((fs.aFineGiornata && !precedenteSelezionato) ? STR_LAST : getOrarioDaInt(fine)) + ";" + spaziamento / 60.0 + ";" + tolleranza / 60.0 + ";" + ((tipo != null) ? ((tipo ? "Max" : "Min") + ";") : "") + "Close;" + getNumeroTreno(gestoreOrari.getTrenoAdOrario(prec, fs.nomeStazione, fs.nomeStazioneDestinazione, tipoCodice.getID(), fs.partenza)) + ";" + getOrarioDaInt(prec) + ";" + getNumeroTreno(gestoreOrari.getTrenoAdOrario(time, fs.nomeStazione, fs.nomeStazioneDestinazione, tipoCodice.getID(), fs.partenza)) + ";" + getOrarioDaInt(time));
                        }
                    }
                    // Updated for every time in the list, including times outside the band, so the
                    // first time inside a band is compared with the last time before it.
                    prec = time;
                }
                // Saved in seconds, so the next band's comparison with its own seconds-based
                // values is consistent.
                precedenteInizioFascia = fs.orarioInizio;
                precedenteFineFascia = fs.orarioFine;
                precedenteSpaziamento = (int)(fs.spaziamento * 60.0f);
                precedenteTolleranza = (int)(fs.tolleranza * 60.0f);
            }
        }
        catch (Exception ex) {}
        return output;
    }
    
    /**
     * Compares the number of services from gestoreOrari between the two stations in the window
     * with the required minimum; the window fields appear in the row only when the requirement
     * does not cover the whole day.
     */
    private List<String> checkNumeriServizi() {
        List<String> output = new ArrayList();
        for (NumeroServizi nServizi : requisiti.numeriServizi) {
            final int nServiziTreni = gestoreOrari.getNumeroServizi(nServizi.nomeStazione, nServizi.nomeStazioneDestinazione, tipoCodice.getID(), nServizi.orarioInizio, nServizi.orarioFine);
            if (nServiziTreni < nServizi.numeroServizi) {
                String errorString = "Minimum number of service not respected at station " + nServizi.nomeStazione;
                errorString = errorString + " for services towards " + nServizi.nomeStazioneDestinazione;
                errorString = errorString + ", " + nServizi.numeroServizi + " services were requested, " + nServiziTreni + " found";
                errorString += (nServizi.giornataIntera ? " over the whole day" : (" between" + getOrarioDaInt(nServizi.orarioInizio) + " and " + getOrarioDaInt(nServizi.orarioFine)));
                errorMessages.add(errorString);
                output.add("NSN;" + nServizi.nomeStazione + ";" + nServizi.nomeStazioneDestinazione + ";" + nServiziTreni + ";" + nServizi.numeroServizi + (nServizi.giornataIntera ? "" : (";" + getOrarioDaInt(nServizi.orarioInizio) + ";" + getOrarioDaInt(nServizi.orarioFine))));
            }
        }
        return output;
    }
    
    private List<String> checkNumeriFermate() {
        List<String> output = new ArrayList();
        for (NumeroFermate nf : requisiti.numeriFermate) {
            // Counts calls twice: once in the exact window, and once in the window widened by the
            // tolerance in seconds on both sides.
            final int nFermate = gestoreOrari.getNumeroFermate(nf.stazioneA, nf.stazioneB, nf.riferimentoA, nf.partenza, tipoCodice.getID(), nf.orarioInizio, nf.orarioFine);
            final int nFermateTolleranza = gestoreOrari.getNumeroFermate(nf.stazioneA, nf.stazioneB, nf.riferimentoA, nf.partenza, tipoCodice.getID(), nf.orarioInizio - nf.tolleranza, nf.orarioFine + nf.tolleranza);
            // Records every requirement, whether it passes or fails, so getTimeTableServiceLevels
            // also reports the compliant levels.
            timeTableServiceLevels.addRequisitoECompliancy(nf.riferimentoA ? nf.stazioneB : nf.stazioneA, nf.orarioInizio, nf.orarioFine, nf.giornataIntera, nf.numeroFermate, nFermate, nFermateTolleranza);
            if (nFermate < nf.numeroFermate) {
                boolean warning = false;
                // Example with 4 required calls: 3 found with 4 in the widened window gives a WCN
                // warning, while 3 in both gives NCN.
                if (nFermateTolleranza >= nf.numeroFermate) {
                    warning = true;
                }
                String errorString = "Minimum number of calls not respected at " + (nf.riferimentoA ? nf.stazioneA : nf.stazioneB);
                errorString = errorString + " for " + (nf.partenza ? "departing" : "arriving") + " services travelling from " + nf.stazioneA + " to " + nf.stazioneB;
                errorString += (nf.giornataIntera ? " over all day" : (" between " + getOrarioDaInt(nf.orarioInizio) + " and " + getOrarioDaInt(nf.orarioFine)));
                errorString = errorString + ", requested " + nf.numeroFermate;
                errorString = errorString + ", found " + nFermate;
                errorString += ((nf.tolleranza == 0) ? "" : (" (" + nFermateTolleranza + " using tolerance)"));
                errorMessages.add(errorString);
                output.add((warning ? WRN_CALLNUMBER_CODE : NOT_CALLNUMBER_CODE) + ";" + nf.stazioneA + ";" + nf.stazioneB + ";" + (nf.riferimentoA ? STR_STATIONA : STR_STATIONB) + ";" + (nf.partenza ? STR_DEPARTURE : STR_ARRIVAL) + ";" + nFermate + ((nf.tolleranza > 0) ? (";" + nFermateTolleranza) : "") + ";" + nf.numeroFermate + (nf.giornataIntera ? "" : (";" + getOrarioDaInt(nf.orarioInizio) + ";" + getOrarioDaInt(nf.orarioFine) + ((nf.tolleranza > 0) ? (";" + nf.tolleranza / 60) : ""))));
            }
        }
        return output;
    }
    
    /**
     * For each requirement, rebuilds the durations of filtered trains between the two stations. It
     * counts trains within the limit, plus over-limit trains within the exception limit up to
     * numeroEccezioni. That total is compared with valore, either as a percentage or as a count.
     * On failure, every over-limit train is reported, including those counted as exceptions.
     */
    private List<String> checkDurateMassime() {
        List<String> output = new ArrayList();
        for (DurataMassima dm : requisiti.durateMassime) {
            gestoreDurate.reset();
            creaDurate(dm.nomeStazioneProvenienza, dm.nomeStazioneDestinazione, dm.startTime, dm.endTime);
            Map<Integer, Integer> durate = gestoreDurate.getDurate(dm.nomeStazioneProvenienza, dm.nomeStazioneDestinazione);
            int nTreniOk = 0;
            int nTreniExc = 0;
            int nTotal = 0;
            Map<Integer, List<TrenoRiferimento>> treniErrore = new HashMap();
            // The durations map is keyed by duration in seconds; its value is added as a train
            // count, while nTotal counts the trains listed for each duration.
            for (int durata : durate.keySet()) {
                nTotal += gestoreDurate.getTreniDurata(dm.nomeStazioneProvenienza, dm.nomeStazioneDestinazione, durata).size();
                if (durata <= dm.durataMassima * 60.0f) {
                    nTreniOk += durate.get(durata);
                }
                else {
                    treniErrore.put(durata, gestoreDurate.getTreniDurata(dm.nomeStazioneProvenienza, dm.nomeStazioneDestinazione, durata));
                    if (dm.numeroEccezioni <= 0 || durata > dm.durataMassimaEccezioni * 60.0f) {
                        continue;
                    }
                    nTreniExc += durate.get(durata);
                }
            }
            // Example: 10 trains, 7 within the limit, 2 within the exception limit and
            // numeroEccezioni 1 give 8, which is 80%; against a valore of 90, each over-limit
            // train gets a row.
            int nTreniOkExc = nTreniOk + Math.min(dm.numeroEccezioni, nTreniExc);
            // With no matching trains, the percentage is 0/0f, which is NaN; NaN < valore is
            // false, so no row is produced.
            float percentuale = dm.percentuale ? (nTreniOkExc / (float)nTotal * 100.0f) : nTreniOkExc;
            if (percentuale < dm.valore) {
                for (int durata : treniErrore.keySet()) {
                    for (TrenoRiferimento i : treniErrore.get(durata)) {
                        String errorString = "";
                        errorString = errorString + "Maximum journey time of " + getOrarioDaInt(durata) + " minutes by train " + getNumeroTreno(i) + " exceeds limit";
                        errorString = errorString + ", maximum requested duration between " + dm.nomeStazioneProvenienza + " and " + dm.nomeStazioneDestinazione;
                        errorString = errorString + " is " + getOrarioDaInt((int)dm.durataMassima * 60);
                        errorString = errorString + " for " + dm.valore;
                        errorString += (dm.percentuale ? "% of trains" : " trains");
                        errorString = errorString + ", " + percentuale + (dm.percentuale ? "% of trains" : " trains") + " satisfy requirement";
                        errorMessages.add(errorString);
                        String s = "NMD;" + dm.nomeStazioneProvenienza + ";" + dm.nomeStazioneDestinazione + ";" + getOrarioDaInt((int)dm.durataMassima * 60) + ";" + (dm.percentuale ? STR_PERCENTAGE : STR_ABSOLUTE) + ";" + (int)percentuale + (dm.percentuale ? "%" : "") + ";" + (int)dm.valore + (dm.percentuale ? "%" : "") + ";" + getNumeroTreno(i) + ";" + getOrarioDaInt(durata);
                        // Rows for requirements without a time window end with the exception
                        // fields, if any; windowed rows end with "Time" and the two bounds, with
                        // "null" for an open bound.
                        if (dm.startTime == null && dm.endTime == null) {
                            s += ((dm.numeroEccezioni > 0) ? (";Exceptions;" + nTreniExc + ";" + dm.numeroEccezioni + ";" + getOrarioDaInt((int)dm.durataMassimaEccezioni * 60)) : "");
                        }
                        else {
                            s += (";Time;" + ((dm.startTime != null) ? getOrarioDaInt(dm.startTime) : "null") + ";" + ((dm.endTime != null) ? getOrarioDaInt(dm.endTime) : "null"));
                        }
                        output.add(s);
                    }
                }
            }
        }
        return output;
    }
    
    /**
     * Matches passenger demand at stations against the spare capacity of filtered trains that call
     * at the key station. Demand is held per station, separately for inbound and outbound levels.
     * Each train serves inbound levels at points before the key station and outbound levels after
     * it. Whatever demand remains is reported as NPCL rows.
     */
    private List<String> checkLivelliPasseggeri() {
        List<String> output = new ArrayList();
        Stazione stazioneChiave = requisiti.stazioneChiave;
        if (stazioneChiave == null) {
            output.add("NPCL;KEY_STATION");
            errorMessages.add("Passenger levels can only be verified when a key station is given");
            return output;
        }
        Map<String, Integer> dizStazioni = interfacciaOrario.getLocalita().getIdLocalitaPerCodice(tipoCodice.getID());
        // Names are resolved to ids through the code type in tipoCodice; a key station unknown
        // under that code is reported the same way as a missing one.
        Integer idStazioneChiave = dizStazioni.get(stazioneChiave.nomeStazione);
        if (idStazioneChiave == null) {
            output.add("NPCL;KEY_STATION");
            errorMessages.add("Passenger levels can only be verified when a key station is given");
            return output;
        }
        Map<String, TrainPassengerCapacityLevelUsages> allSegmentUsages = new HashMap();
        Map<String, TrainPassengerCapacityLevelUsages> allSegmentUsagesOtherWay = new HashMap();
        Map<IdentificatoreLivelloPasseggeri, Integer> orariInizio = new HashMap();
        Map<IdentificatoreLivelloPasseggeri, Integer> orariFine = new HashMap();
        Map<IdentificatoreLivelloPasseggeri, Integer> requisitoInPiedi = new HashMap();
        Map<IdentificatoreLivelloPasseggeri, Integer> requisitoASedere = new HashMap();
        for (final LivelloPasseggeri lp : requisiti.livelliPasseggeri) {
            final IdentificatoreLivelloPasseggeri i = new IdentificatoreLivelloPasseggeri(lp);
            // A passenger count of -1 or less leaves the level out of the demand maps entirely, so
            // trains never serve it.
            if (lp.passeggeri > -1) {
                // The first requirement for an identifier fixes its time window, while the
                // standing and seating demands are overwritten by later ones.
                if (!orariInizio.containsKey(i)) {
                    orariInizio.put(i, lp.orarioInizio);
                    orariFine.put(i, lp.orarioFine);
                }
                if (lp.standing) {
                    requisitoInPiedi.put(i, lp.passeggeri);
                }
                else {
                    requisitoASedere.put(i, lp.passeggeri);
                }
                TrainPassengerCapacityLevelUsages trainSegmentUsages;
                if (lp.inbound) {
                    if (!allSegmentUsages.containsKey(lp.nomeStazione)) {
                        trainSegmentUsages = new TrainPassengerCapacityLevelUsages();
                        allSegmentUsages.put(lp.nomeStazione, trainSegmentUsages);
                    }
                    else {
                        trainSegmentUsages = allSegmentUsages.get(lp.nomeStazione);
                    }
                }
                else if (!allSegmentUsagesOtherWay.containsKey(lp.nomeStazione)) {
                    trainSegmentUsages = new TrainPassengerCapacityLevelUsages();
                    allSegmentUsagesOtherWay.put(lp.nomeStazione, trainSegmentUsages);
                }
                else {
                    trainSegmentUsages = allSegmentUsagesOtherWay.get(lp.nomeStazione);
                }
                trainSegmentUsages.addLivello(i, lp.standing ? lp.passeggeri : 0, lp.standing ? 0 : lp.passeggeri);
            }
        }
        Map<TrenoRiferimento, TrainPassengerCapacityLevelUsages> differentTrainsUsages = new HashMap();
        // Trains are visited in the TreeSet order, so earlier trains take demand first and later
        // trains see only what is left.
        for (TrenoRiferimento trenoRif : idTreniFiltratiSet) {
            // Only trains with exactly one composition entry are used, because a single seat and
            // standing capacity applies along the whole route.
            if (interfacciaOrario.getTreni().getCambiComposizione(trenoRif, true).size() != 1) {
                continue;
            }
            final IDatiComposizione composizione = interfacciaOrario.getTreni().getCambiComposizione(trenoRif, true).get(0).getComposizione();
            if (composizione.getPostiASedere() == null && composizione.getPostiInPiedi() == null) {
                continue;
            }
            int nPostiInPiedi = (composizione.getPostiInPiedi() == null) ? 0 : composizione.getPostiInPiedi();
            int nPostiASedere = (composizione.getPostiASedere() == null) ? 0 : composizione.getPostiASedere();
            Integer tipoPassaggioChiave = null;
            Integer oraArrivoChiave = null;
            Integer oraPartenzaChiave = null;
            boolean errore = false;
            for (final DatiPercorsoLocalita percorso : interfacciaOrario.getTreni().getPercorso(trenoRif)) {
                if (percorso.idLocalita != idStazioneChiave) {
                    continue;
                }
                // A train that passes the key station more than once adds one MULTIPLE_PASSES row
                // per extra pass and is skipped.
                if (tipoPassaggioChiave != null) {
                    output.add("NPCL;MULTIPLE_PASSES;" + stazioneChiave.nomeStazione);
                    errore = true;
                }
                else {
                    tipoPassaggioChiave = percorso.passaggio;
                    oraArrivoChiave = percorso.oraArrivo;
                    oraPartenzaChiave = percorso.oraPartenza;
                }
            }
            if (errore) {
                continue;
            }
            // Registered even when no level ends up applying to this train.
            TrainPassengerCapacityLevelUsages trainSegmentUsages2 = new TrainPassengerCapacityLevelUsages();
            differentTrainsUsages.put(trenoRif, trainSegmentUsages2);
            for (final DatiPercorsoLocalita percorso : interfacciaOrario.getTreni().getPercorso(trenoRif)) {
                for (final LivelloPasseggeri lp2 : requisiti.livelliPasseggeri) {
                    final IdentificatoreLivelloPasseggeri i2 = new IdentificatoreLivelloPasseggeri(lp2);
                    if (!interfacciaOrario.getLocalita().getMappaLocalita().get(percorso.idLocalita).getDescrizione(tipoCodice).equals(lp2.nomeStazione)) {
                        continue;
                    }
                    // A train that never reaches the key station keeps both key times null, so
                    // both flags are false and every level is skipped below.
                    boolean oraArrivoInRange = this.isOrarioCompreso(oraArrivoChiave, lp2.orarioInizio, lp2.orarioFine);
                    boolean oraPartenzaInRange = this.isOrarioCompreso(oraPartenzaChiave, lp2.orarioInizio, lp2.orarioFine);
                    if (!oraArrivoInRange && !oraPartenzaInRange) {
                        continue;
                    }
                    // The train receives its full capacity once per identifier; later stations
                    // draw down that same allowance.
                    if (!trainSegmentUsages2.getMapLevelAvailability().containsKey(i2)) {
                        trainSegmentUsages2.addLivello(i2, nPostiInPiedi, nPostiASedere);
                    }
                    TrainPassengerCapacityLevelUsages usageStazione;
                    if (lp2.inbound) {
                        usageStazione = allSegmentUsages.get(interfacciaOrario.getLocalita().getNomeLocalita(percorso.idLocalita, tipoCodice.getID()));
                    }
                    else {
                        usageStazione = allSegmentUsagesOtherWay.get(interfacciaOrario.getLocalita().getNomeLocalita(percorso.idLocalita, tipoCodice.getID()));
                    }
                    if (usageStazione == null || !usageStazione.getMapLevelAvailability().containsKey(i2)) {
                        continue;
                    }
                    // At the key station itself, capacity is restored to full, so inbound
                    // passengers alight before outbound ones board.
                    if (percorso.passaggio == tipoPassaggioChiave) {
                        trainSegmentUsages2.setLivello(i2, nPostiInPiedi, nPostiASedere);
                    }
                    else {
                        // inbound levels are served before the key station, outbound levels after it
                        if ((percorso.passaggio >= tipoPassaggioChiave || !oraArrivoInRange || !lp2.inbound) && (percorso.passaggio <= tipoPassaggioChiave || !oraPartenzaInRange || lp2.inbound)) {
                            continue;
                        }
                        // Only inbound levels before the key station with the key arrival in the
                        // window, or outbound levels after it with the key departure in the
                        // window, reach here. The value returned by each decrease call is treated
                        // as the amount left unserved.
                        int rimanentiInPiedi = 0;
                        int rimanentiASedere = 0;
                        if (lp2.standing) {
                            rimanentiInPiedi = trainSegmentUsages2.decreaseStandingAvailability(i2, usageStazione.getMapLevelAvailability().get(i2).getStanding());
                            usageStazione.getMapLevelAvailability().get(i2).removeStanding(usageStazione.getMapLevelAvailability().get(i2).getStanding() - rimanentiInPiedi);
                        }
                        if (lp2.standing && rimanentiInPiedi <= 0) {
                            continue;
                        }
                        // Standing demand the train could not take spills over into seats;
                        // otherwise the seating demand is used.
                        final int postiDaUsare = (rimanentiInPiedi > 0) ? rimanentiInPiedi : usageStazione.getMapLevelAvailability().get(i2).getSeating();
                        rimanentiASedere = trainSegmentUsages2.decreaseSeatingAvailability(i2, postiDaUsare);
                        if (!lp2.standing) {
                            usageStazione.getMapLevelAvailability().get(i2).removeSeating(postiDaUsare - rimanentiASedere);
                        }
                        else {
                            usageStazione.getMapLevelAvailability().get(i2).removeStanding(postiDaUsare - rimanentiASedere);
                        }
                    }
                }
            }
        }
        // Any positive remainder gives an inbound NPCL row. Its window is written as raw seconds,
        // and "0" is written when no requirement of that kind was set. The message describes
        // standing if any standing remains, otherwise seating.
        for (final String nomeStazione : allSegmentUsages.keySet()) {
            final TrainPassengerCapacityLevelUsages trainSegmentUsages3 = allSegmentUsages.get(nomeStazione);
            for (IdentificatoreLivelloPasseggeri i3 : trainSegmentUsages3.getMapLevelAvailability().keySet()) {
                final TrainPassengerCapacityAvailability avail = trainSegmentUsages3.getMapLevelAvailability().get(i3);
                if (avail.getSeating() <= 0 && avail.getStanding() <= 0) {
                    continue;
                }
                output.add("NPCL;" + i3 + ";" + nomeStazione + ";" + orariInizio.get(i3) + ";" + orariFine.get(i3) + ";" + (requisitoInPiedi.containsKey(i3) ? requisitoInPiedi.get(i3) : "0") + ";" + avail.getStanding() + ";" + (requisitoASedere.containsKey(i3) ? requisitoASedere.get(i3) : "0") + ";" + avail.getSeating() + ";" + STR_INBOUND);
                if (avail.getStanding() > 0) {
                    errorMessages.add("Passenger level at station " + nomeStazione + " from " + getOrarioDaInt(orariInizio.get(i3)) + " to " + getOrarioDaInt(orariFine.get(i3)) + " not satisfied by inbound services: " + avail.getStanding() + " out of " + requisitoInPiedi.get(i3) + " standing passengers are unaccommodated");
                }
                else {
                    errorMessages.add("Passenger level at station " + nomeStazione + " from " + getOrarioDaInt(orariInizio.get(i3)) + " to " + getOrarioDaInt(orariFine.get(i3)) + " not satisfied by inbound services: " + avail.getSeating() + " out of " + requisitoASedere.get(i3) + " seating passengers are unaccommodated");
                }
            }
        }
        // Same report for outbound levels.
        for (final String nomeStazione : allSegmentUsagesOtherWay.keySet()) {
            final TrainPassengerCapacityLevelUsages trainSegmentUsages3 = allSegmentUsagesOtherWay.get(nomeStazione);
            for (IdentificatoreLivelloPasseggeri i3 : trainSegmentUsages3.getMapLevelAvailability().keySet()) {
                final TrainPassengerCapacityAvailability avail = trainSegmentUsages3.getMapLevelAvailability().get(i3);
                if (avail.getSeating() <= 0 && avail.getStanding() <= 0) {
                    continue;
                }
                output.add("NPCL;" + i3 + ";" + nomeStazione + ";" + orariInizio.get(i3) + ";" + orariFine.get(i3) + ";" + (requisitoInPiedi.containsKey(i3) ? requisitoInPiedi.get(i3) : "0") + ";" + avail.getStanding() + ";" + (requisitoASedere.containsKey(i3) ? requisitoASedere.get(i3) : "0") + ";" + avail.getSeating() + ";" + STR_OUTBOUND);
                if (avail.getStanding() > 0) {
                    errorMessages.add("Passenger level at station " + nomeStazione + " from " + getOrarioDaInt(orariInizio.get(i3)) + " to " + getOrarioDaInt(orariFine.get(i3)) + " not satisfied by outbound services: " + avail.getStanding() + " out of " + requisitoInPiedi.get(i3) + " standing passengers are unaccommodated");
                }
                else {
                    errorMessages.add("Passenger level at station " + nomeStazione + " from " + getOrarioDaInt(orariInizio.get(i3)) + " to " + getOrarioDaInt(orariFine.get(i3)) + " not satisfied by outbound services: " + avail.getSeating() + " out of " + requisitoASedere.get(i3) + " seating passengers are unaccommodated");
                }
            }
        }
        return output;
    }
    
    /**
     * The bounds are inclusive, and a null time is never in range.
     */
    boolean isOrarioCompreso(Integer orario, int inizio, int fine) {
        if (orario == null) {
            return false;
        }
        return orario >= inizio && orario <= fine;
    }
    
    /**
     * For each specific-train requirement, searches all trains allowed by category and collection
     * for one that qualifies. The train must satisfy any mandatory first or last stop and must
     * stop at both stations in order. Its departure or arrival time must fall within the window,
     * and an open bound always passes.
     */
    private List<String> checkTreniSpecifici(Set<Integer> idCategorie, Set<Integer> idCollezioni) {
        List<String> output = new ArrayList();
        try {
            List<TrenoRiferimento> daRimuovere = new ArrayList();
            for (final TrenoSpecifico treno : requisiti.treniSpecifici) {
                boolean trovato = false;
                for (TrenoRiferimento trenoSpecifico : idTreniNonFiltratiSet) {
                    if (!isTrenoInCollezioniECategoriePermesse(trenoSpecifico, idCategorie, idCollezioni)) {
                        continue;
                    }
                    boolean ok = true;
                    String partenzaTreno = getPrimaStazione(trenoSpecifico);
                    String arrivoTreno = getUltimaStazione(trenoSpecifico);
                    // A mandatory departure requires the train to start at that station; otherwise
                    // the train may start earlier and only needs to call there before the arrival
                    // station.
                    if (treno.partenzaObbligatoria && (partenzaTreno == null || !treno.nomeStazionePartenza.equals(getPrimaStazione(trenoSpecifico)))) {
                        ok = false;
                    }
                    if (treno.destinazioneObbligatoria && (arrivoTreno == null || !treno.nomeStazioneArrivo.equals(getUltimaStazione(trenoSpecifico)))) {
                        ok = false;
                    }
                    if (ok) {
                        ok = this.trenoDaStazioneAStazione(trenoSpecifico, treno.nomeStazionePartenza, treno.nomeStazioneArrivo);
                    }
                    if (ok) {
                        if (treno.partenza) {
                            Integer orarioDaVerificare = Orari.getOrario(interfacciaOrario.getPercorsi().getPassaggio(trenoSpecifico, this.getIdLocalita(treno.nomeStazionePartenza)), true, orarioPubblicato);
                            if (orarioDaVerificare != null && (orarioDaVerificare >= treno.orarioInizio || treno.orarioInizioAperto)) {
                                if (orarioDaVerificare <= treno.orarioFine || treno.orarioFineAperto) {
                                    if (treno.aggiuntivo) {
                                        // Only the first qualifying train per requirement is
                                        // collected, because the search stops on a match; the same
                                        // train may still match several requirements.
                                        daRimuovere.add(trenoSpecifico);
                                    }
                                    trovato = true;
                                }
                            }
                        }
                        else {
                            Integer orarioDaVerificare = Orari.getOrario(interfacciaOrario.getPercorsi().getPassaggio(trenoSpecifico, this.getIdLocalita(treno.nomeStazioneArrivo)), false, orarioPubblicato);
                            if (orarioDaVerificare != null && (orarioDaVerificare >= treno.orarioInizio || treno.orarioInizioAperto)) {
                                if (orarioDaVerificare <= treno.orarioFine || treno.orarioFineAperto) {
                                    if (treno.aggiuntivo) {
                                        daRimuovere.add(trenoSpecifico);
                                    }
                                    trovato = true;
                                }
                            }
                        }
                    }
                    if (trovato) {
                        break;
                    }
                }
                // Collected trains leave idTreniFiltratiSet after the loop. If an exception
                // escapes, the stack trace is printed, that removal is skipped, and rows built so
                // far are returned.
                if (!trovato) {
                    output.add("NSP;" + treno.nomeStazionePartenza + ";" + (treno.partenzaObbligatoria ? STR_MANDATORY : STR_OPTIONAL) + ";" + treno.nomeStazioneArrivo + ";" + (treno.destinazioneObbligatoria ? STR_MANDATORY : STR_OPTIONAL) + ";" + (treno.aggiuntivo ? STR_ADDITIONAL : STR_INCLUDED) + ";" + (treno.partenza ? STR_DEPARTURE : STR_ARRIVAL) + ";" + (treno.orarioInizioAperto ? "" : getOrarioDaInt(treno.orarioInizio)) + ";" + (treno.orarioFineAperto ? "" : getOrarioDaInt(treno.orarioFine)));
                    String errore = "Specific train from " + treno.nomeStazionePartenza;
                    errore = errore + " " + (treno.partenzaObbligatoria ? "(mandatory)" : "(optional)");
                    errore = errore + " to " + treno.nomeStazioneArrivo;
                    errore = errore + " " + (treno.destinazioneObbligatoria ? "(mandatory)" : "(optional)");
                    errore = errore + " as " + (treno.aggiuntivo ? "additional" : "included") + " train";
                    errore = errore + " " + (treno.partenza ? "departing" : "arriving");
                    errore = errore + " between " + getOrarioDaInt(treno.orarioInizio) + " and " + getOrarioDaInt(treno.orarioFine);
                    errorMessages.add(errore);
                }
            }
            // additional specific trains are excluded from the other checks
            idTreniFiltratiSet.removeAll(daRimuovere);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return output;
    }
    
    /**
     * Maps each start time to its end time for call-count requirements that do not cover the whole
     * day; a repeated start keeps the later end.
     */
    private Map<Integer, Integer> getFasceOrarie() {
        Map<Integer, Integer> output = new HashMap();
        for (NumeroFermate nf : requisiti.numeriFermate) {
            if (nf.giornataIntera) {
                continue;
            }
            output.put(nf.orarioInizio, nf.orarioFine);
        }
        return output;
    }
    
    /**
     * For each additional-train requirement, counts allowed trains that run between the call
     * station and the check station and have a passing time inside the window. Trains within the
     * tolerance margin are counted separately. Each counted train's time at the reporting station
     * is also placed into the bands from getFasceOrarie. The row lists the counters and then one
     * group per band, in HashMap order.
     */
    private List<String> checkTreniAggiuntivi(Set<Integer> idCategorie, Set<Integer> idCollezioni) {
        List<String> output = new ArrayList();
        Map<Integer, Integer> fasceOrarie = getFasceOrarie();
        try {
            for (TrenoAggiuntivo ta : requisiti.treniAggiuntivi) {
                int nTreniVerificati = 0;
                int nTreniVerificatiFuoriOrario = 0;
                int nTreniReportingOrarioEntroFasceOrarie = 0;
                int nTreniReportingOrarioFuoriFasceOrarie = 0;
                Map<Integer, Integer> nTreniFasceReportingOrario = new HashMap();
                Map<Integer, Integer> nTreniFasceVerificati = new HashMap();
                for (int f : fasceOrarie.keySet()) {
                    nTreniFasceReportingOrario.put(f, 0);
                    nTreniFasceVerificati.put(f, 0);
                }
                for (TrenoRiferimento trenoRif : idTreniNonFiltratiSet) {
                    if (!isTrenoInCollezioniECategoriePermesse(trenoRif, idCategorie, idCollezioni)) {
                        continue;
                    }
                    boolean fuoriOrario = false;
                    boolean esiste;
                    // verificaDaAltra reverses the required order, so the train must run from the
                    // check station to the call station.
                    if (ta.verificaDaAltra) {
                        esiste = this.trenoDaStazioneAStazione(trenoRif, ta.nomeStazioneVerificaPartenzaArrivo, ta.nomeStazioneVerificaCall);
                    }
                    else {
                        esiste = this.trenoDaStazioneAStazione(trenoRif, ta.nomeStazioneVerificaCall, ta.nomeStazioneVerificaPartenzaArrivo);
                    }
                    if (!esiste) {
                        continue;
                    }
                    // The time tested is the check station's when it is the route's origin and a
                    // departure is checked, or its destination and an arrival is checked;
                    // otherwise the call station's time is used.
                    String nomeStazioneDaControllare = ta.nomeStazioneVerificaCall;
                    if (ta.verificaDaAltra) {
                        if (ta.verificaPartenza) {
                            nomeStazioneDaControllare = ta.nomeStazioneVerificaPartenzaArrivo;
                        }
                    }
                    else if (!ta.verificaPartenza) {
                        nomeStazioneDaControllare = ta.nomeStazioneVerificaPartenzaArrivo;
                    }
                    Integer orarioMovimentoTrenoInStazione = this.getOrarioMovimentoTrenoInStazione(trenoRif, nomeStazioneDaControllare, ta.verificaPartenza);
                    if (orarioMovimentoTrenoInStazione == null) {
                        continue;
                    }
                    // trains within the tolerance around the time window are counted separately
                    if (ta.orarioInizio != null && orarioMovimentoTrenoInStazione < ta.orarioInizio - ((ta.tolleranza != null) ? (ta.tolleranza * 60) : 0)) {
                        continue;
                    }
                    // The start bound is inclusive and the end bound is exclusive; tolerance is
                    // minutes. Example: start 25200 with tolerance 10 gives 24600, so 24800 counts
                    // as out of hours and 24500 is skipped.
                    if (ta.orarioInizio != null && orarioMovimentoTrenoInStazione < ta.orarioInizio) {
                        fuoriOrario = true;
                    }
                    if (ta.orarioFine != null && orarioMovimentoTrenoInStazione >= ta.orarioFine + ((ta.tolleranza != null) ? (ta.tolleranza * 60) : 0)) {
                        continue;
                    }
                    if (ta.orarioFine != null && orarioMovimentoTrenoInStazione >= ta.orarioFine) {
                        fuoriOrario = true;
                    }
                    String nomeStazioneDa;
                    String nomeStazioneA;
                    if (ta.reportingOrarioPartenza) {
                        nomeStazioneDa = ta.nomeStazioneReportingOrario;
                        nomeStazioneA = ta.nomeStazioneVerificaCall;
                    }
                    else {
                        nomeStazioneDa = ta.nomeStazioneVerificaCall;
                        nomeStazioneA = ta.nomeStazioneReportingOrario;
                    }
                    // The reporting station must come before the call station when its departure
                    // is reported, or after it when its arrival is reported.
                    if (this.trenoDaStazioneAStazione(trenoRif, nomeStazioneDa, nomeStazioneA)) {
                        if (fuoriOrario) {
                            ++nTreniVerificatiFuoriOrario;
                        }
                        else {
                            ++nTreniVerificati;
                        }
                        if (this.getOrarioMovimentoTrenoInStazione(trenoRif, ta.nomeStazioneReportingOrario, ta.reportingOrarioPartenza) != null) {
                            Integer fasciaCorrispondente = this.getFasciaCorrispondente(fasceOrarie, this.getOrarioMovimentoTrenoInStazione(trenoRif, ta.nomeStazioneReportingOrario, ta.reportingOrarioPartenza));
                            Integer doppiaFascia = null;
                            // doppiaFascia is a different band reached by moving the time forward
                            // by the tolerance, or backward if forward gives none or the same
                            // band.
                            if (ta.tolleranza != null) {
                                doppiaFascia = this.getFasciaCorrispondente(fasceOrarie, this.getOrarioMovimentoTrenoInStazione(trenoRif, ta.nomeStazioneReportingOrario, ta.reportingOrarioPartenza) + ta.tolleranza * 60);
                                if (doppiaFascia == null || doppiaFascia.equals(fasciaCorrispondente)) {
                                    doppiaFascia = this.getFasciaCorrispondente(fasceOrarie, this.getOrarioMovimentoTrenoInStazione(trenoRif, ta.nomeStazioneReportingOrario, ta.reportingOrarioPartenza) - ta.tolleranza * 60);
                                }
                            }
                            if (doppiaFascia != null && doppiaFascia.equals(fasciaCorrispondente)) {
                                doppiaFascia = null;
                            }
                            if (fasciaCorrispondente != null) {
                                nTreniFasceReportingOrario.put(fasciaCorrispondente, nTreniFasceReportingOrario.get(fasciaCorrispondente) + 1);
                            }
                            if (doppiaFascia != null) {
                                nTreniFasceVerificati.put(doppiaFascia, nTreniFasceVerificati.get(doppiaFascia) + 1);
                            }
                        }
                    }
                    else if (fuoriOrario) {
                        ++nTreniReportingOrarioFuoriFasceOrarie;
                    }
                    else {
                        ++nTreniReportingOrarioEntroFasceOrarie;
                    }
                }
                String riga = "NAT;" + ta.nTreniAggiuntivi + ";" + ta.nomeStazioneVerificaCall + ";" + (ta.verificaDaAltra ? STR_FROM : STR_TO) + ";" + ta.nomeStazioneVerificaPartenzaArrivo + ";" + (ta.verificaPartenza ? STR_DEPARTURE : STR_ARRIVAL) + ";" + ((ta.orarioInizio != null) ? getOrarioDaInt(ta.orarioInizio) : "") + ";" + ((ta.orarioFine != null) ? getOrarioDaInt(ta.orarioFine) : "") + ";" + ((ta.tolleranza != null) ? ta.tolleranza : "") + ";" + ta.nomeStazioneReportingOrario + ";" + (ta.reportingOrarioPartenza ? STR_DEPARTURE : STR_ARRIVAL) + ";" + nTreniVerificati + ";" + nTreniVerificatiFuoriOrario + ";" + nTreniReportingOrarioEntroFasceOrarie + ";" + nTreniReportingOrarioFuoriFasceOrarie;
                for (final int k : fasceOrarie.keySet()) {
                    riga = riga + ";" + getOrarioDaInt(k) + ";" + getOrarioDaInt(fasceOrarie.get(k)) + ";" + nTreniFasceReportingOrario.get(k) + ";" + nTreniFasceVerificati.get(k);
                }
                output.add(riga);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return output;
    }
    
    /**
     * Returns the start of the first band, in HashMap order, that contains the time, with an
     * inclusive start and exclusive end; a band whose end is not after its start never matches.
     */
    private Integer getFasciaCorrispondente(Map<Integer, Integer> fasceOrarie, Integer orarioTrovato) {
        if (orarioTrovato == null) {
            return null;
        }
        for (int inizio : fasceOrarie.keySet()) {
            if (orarioTrovato >= inizio && orarioTrovato < fasceOrarie.get(inizio)) {
                return inizio;
            }
        }
        return null;
    }
    
    /**
     * Finds the train's first non-transit point with that name and returns its departure or
     * arrival, published or operational; it returns null when there is no such point or the time
     * itself is null.
     */
    private Integer getOrarioMovimentoTrenoInStazione(TrenoRiferimento trenoRif, String stazione, boolean partenza) {
        List<DatiPercorsoLocalita> richiesta = interfacciaOrario.getTreni().getPercorso(trenoRif);
        for (DatiPercorsoLocalita i : richiesta) {
            if (interfacciaOrario.getLocalita().getNomeLocalita(i.idLocalita, tipoCodice.getID()).equals(stazione) && i.tipoPassaggio != TipoPassaggio.TRANSITO) {
                if (partenza) {
                    return (orarioPubblicato ? i.partenzaPubblicata : i.oraPartenza);
                }
                return (orarioPubblicato ? i.arrivoPubblicato : i.oraArrivo);
            }
        }
        return null;
    }
    
    /**
     * Returns the first argument, plus 86400 when both are present and it is earlier than the
     * second; for example, 3600 and 7200 give 90000.
     */
    private Integer getOrarioFineCorretto(Integer oraInizio, Integer oraFine) {
        if (oraInizio == null || oraFine == null) {
            return oraInizio;
        }
        if (oraInizio < oraFine) {
            return oraInizio + 86400;
        }
        return oraInizio;
    }
    
    /**
     * Checks whether the named required station acts as this train's departure end (partenza) or
     * arrival end. The other end is whichever of origin and destination it is not, and both must
     * be stops. A mandatory end must be the train's first or last stop. An extending end must
     * instead have a listed extension as that first or last stop. Otherwise, being in the right
     * order is enough.
     */
    private boolean isStazionePartenza(boolean partenza, String nomeStazione, TrenoRiferimento idTreno) {
        List<String> fermateTreno = getFermateTreno(idTreno);
        String nomeStazione2 = requisiti.stazioneProvenienza.nomeStazione.equals(nomeStazione) ? requisiti.stazioneDestinazione.nomeStazione : requisiti.stazioneProvenienza.nomeStazione;
        if (!fermateTreno.contains(nomeStazione) || !fermateTreno.contains(nomeStazione2)) {
            return false;
        }
        if (partenza) {
            if (fermateTreno.indexOf(nomeStazione) > fermateTreno.indexOf(nomeStazione2)) {
                return false;
            }
            if (requisiti.stazioneProvenienza.obbligatoria) {
                return fermateTreno.get(0).equals(nomeStazione);
            }
            if (requisiti.stazioneProvenienza.estende) {
                for (Estensione estensione : requisiti.estensioni) {
                    if (estensione.partenza && fermateTreno.get(0).equals(estensione.nomeStazione)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        else {
            if (fermateTreno.indexOf(nomeStazione) < fermateTreno.indexOf(nomeStazione2)) {
                return false;
            }
            if (requisiti.stazioneDestinazione.obbligatoria) {
                if (fermateTreno.get(fermateTreno.size() - 1).equals(nomeStazione)) {
                    return true;
                }
                return false;
            }
            else {
                if (requisiti.stazioneDestinazione.estende) {
                    for (Estensione estensione : requisiti.estensioni) {
                        if (!estensione.partenza && fermateTreno.get(fermateTreno.size() - 1).equals(estensione.nomeStazione)) {
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            }
        }
    }
    
    /**
     * Adds to gestoreDurate the time, in seconds, from departure at the first station to arrival
     * at the second for each filtered train that stops at both in that order. For example, 28800
     * to 31500 gives 2700. The optional window is applied to the departure time only, with
     * inclusive bounds.
     */
    private void creaDurate(String nomeStazione1, String nomeStazione2, Integer startTime, Integer endTime) {
        for (TrenoRiferimento trenoRif : idTreniFiltratiSet) {
            List<String> fermateTreno = getFermateTreno(trenoRif);
            if (!fermateTreno.contains(nomeStazione1) || !fermateTreno.contains(nomeStazione2)) {
                continue;
            }
            if (fermateTreno.indexOf(nomeStazione1) > fermateTreno.indexOf(nomeStazione2)) {
                continue;
            }
            int idStazione1 = this.getIdLocalita(nomeStazione1);
            if (idStazione1 == -1) {
                continue;
            }
            int idStazione2 = this.getIdLocalita(nomeStazione2);
            if (idStazione2 == -1) {
                continue;
            }
            final DatiPercorsoLocalita percorso1 = interfacciaOrario.getPercorsi().getPassaggio(trenoRif, idStazione1);
            final DatiPercorsoLocalita percorso2 = interfacciaOrario.getPercorsi().getPassaggio(trenoRif, idStazione2);
            final Integer partenzaOrario = Orari.getOrario(percorso1, true, orarioPubblicato);
            final Integer arrivoOrario = Orari.getOrario(percorso2, false, orarioPubblicato);
            if (partenzaOrario == null || arrivoOrario == null) {
                continue;
            }
            if (startTime != null && partenzaOrario < startTime) {
                continue;
            }
            if (endTime != null && partenzaOrario > endTime) {
                continue;
            }
            gestoreDurate.addDurata(nomeStazione1, nomeStazione2, arrivoOrario - partenzaOrario, trenoRif);
        }
    }
    
    /**
     * Returns -1 for a name not known under the code type in tipoCodice.
     */
    private int getIdLocalita(String nomeLocalita) {
        Map<String, Integer> mappa = interfacciaOrario.getLocalita().getIdLocalitaPerCodice(tipoCodice.getID());
        if (mappa.containsKey(nomeLocalita)) {
            return mappa.get(nomeLocalita);
        }
        return -1;
    }
    
    /**
     * Returns whichever required end station comes later in the stops; a missing station has index
     * -1 and counts as earlier. For example, stops [B, A] with origin A and destination B give A.
     */
    private String getStazioneDestinazione(TrenoRiferimento idTreno) {
        List<String> fermate = getFermateTreno(idTreno);
        if (fermate.indexOf(requisiti.stazioneProvenienza.nomeStazione) < fermate.indexOf(requisiti.stazioneDestinazione.nomeStazione)) {
            return requisiti.stazioneDestinazione.nomeStazione;
        }
        return requisiti.stazioneProvenienza.nomeStazione;
    }
    
    /**
     * Mirror of getStazioneDestinazione: returns the required end station that comes earlier in
     * the stops.
     */
    private String getStazionePartenza(TrenoRiferimento idTreno) {
        List<String> fermate = getFermateTreno(idTreno);
        if (fermate.indexOf(requisiti.stazioneProvenienza.nomeStazione) < fermate.indexOf(requisiti.stazioneDestinazione.nomeStazione)) {
            return requisiti.stazioneProvenienza.nomeStazione;
        }
        return requisiti.stazioneDestinazione.nomeStazione;
    }
    
    private String getPrimaStazione(TrenoRiferimento idTreno) {
        if (getFermateTreno(idTreno).isEmpty()) {
            return null;
        }
        return getFermateTreno(idTreno).get(0);
    }
    
    private String getUltimaStazione(TrenoRiferimento idTreno) {
        List<String> fermate = getFermateTreno(idTreno);
        if (fermate.isEmpty()) {
            return null;
        }
        return fermate.get(fermate.size() - 1);
    }
    
    /**
     * True when the train's destination-side required station comes at or before nomeStazioneDest
     * in its stops; matching ignores case, and any exception gives false.
     */
    public boolean versoStazione(TrenoRiferimento idTreno, String nomeStazioneDest) {
        try {
            List<String> serviceList = getFermateTreno(idTreno);
            String stazioneDestinazione = getStazioneDestinazione(idTreno);
            if (!caseInsensitiveContains(serviceList, stazioneDestinazione) || !caseInsensitiveContains(serviceList, nomeStazioneDest)) {
                return false;
            }
            return caseInsensitiveIndexOf(serviceList, stazioneDestinazione) <= caseInsensitiveIndexOf(serviceList, nomeStazioneDest);
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * A null element never matches and null entries are skipped; both sides use toLowerCase, so
     * the default locale applies.
     */
    private boolean caseInsensitiveContains(List<String> lista, String elemento) {
        if (elemento == null) {
            return false;
        }
        for (String s : lista) {
            if (s != null && s.toLowerCase().equals(elemento.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same matching as caseInsensitiveContains, returning the first matching index or -1.
     */
    private int caseInsensitiveIndexOf(List<String> lista, String elemento) {
        if (elemento == null) {
            return -1;
        }
        int i = -1;
        for (String s : lista) {
            ++i;
            if (s != null && s.toLowerCase().equals(elemento.toLowerCase())) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Whole days since the scenario start, with the division truncating toward zero.
     */
    private int getGiornata(Date data) {
        return (int)((data.getTime() - timetableData.scenario.dataInizio.getTime()) / 86400000L);
    }
    
    /**
     * Formats seconds as HH:MM:SS and adds "(+Nd)" past the first day; for example, 90061 gives h
     * 25, d 1, h 1, m 1, s 1, and so "01:01:01 (+1d)".
     */
    private String getOrarioDaInt(int orario) {
        int h = orario / 3600;
        int d = h / 24;
        h -= 24 * d;
        int m = orario % 3600 / 60;
        int s = orario % 60;
        return ((h < 10) ? "0" : "") + h + ":" + ((m < 10) ? "0" : "") + m + ":" + ((s < 10) ? "0" : "") + s + ((d > 0) ? (" (+" + d + "d)") : "");
    }
    
    private String getNumeroTreno(TrenoRiferimento i) {
        return interfacciaOrario.getTreni().getNumeroTreno(i);
    }
    
    /**
     * True only when both stations are stops and the first occurrence of the origin comes strictly
     * before that of the destination; matching ignores case, and an exception gives false.
     */
    public boolean trenoDaStazioneAStazione(TrenoRiferimento idTreno, String nomeStazioneOr, String nomeStazioneDest) {
        try {
            List<String> serviceList = getFermateTreno(idTreno);
            final int ori = caseInsensitiveIndexOf(serviceList, nomeStazioneOr);
            final int dest = caseInsensitiveIndexOf(serviceList, nomeStazioneDest);
            if (ori == -1 || dest == -1) {
                return false;
            }
            return ori < dest;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Filled by checkNumeriFermate and created only in the constructor.
     */
    public TimeTableServiceLevels getTimeTableServiceLevels() {
        return timeTableServiceLevels;
    }
    
    /**
     * The same map that checkTreniLimite fills, not a copy.
     */
    public Map<ServizioLimite, Movimento> getMovimentiLimite() {
        return serviziLimite;
    }
    
    public List<String> getErrorMessages() {
        return errorMessages;
    }
}
