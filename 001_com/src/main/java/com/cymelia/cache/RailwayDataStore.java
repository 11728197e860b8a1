/*
 * Declares the access point for railway network data: localities and their links, arcs, tracks,
 * arc positions at localities, platforms, straight routes through stations and junctions, lines
 * with their progressives, and corridors. Implementations supply the abstract methods. Most
 * default methods are alternative names that forward to one abstract member unchanged. A few
 * defaults derive results from other members: the station and junction checks, the station map,
 * track-name lookup, line search by description, and arcs by description. Adding or updating a
 * locality or an arc returns a ValidationResult instead of throwing.
 */
package com.cymelia.cache;

import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiItinerarioDrittaBivio;
import com.cymelia.strutture.DatiItinerarioDrittaStazione;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLineaProgressive;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiMarciapiede;
import com.cymelia.strutture.DatiProgressivaLocalitaLinea;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiLinea;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

public interface RailwayDataStore {

    void reset();

    Map<Integer, DatiLocalita> getLocalita();

    String getDescrizioneLocalita(int idLocalita, int idTipoCodice);

    Map<String, Integer> getIdLocalitaPerCodice(int idTipoCodice);

    Map<String, IDatiLocalita> getLocalitaPerCodice(IDatiTipoCodice tipoCodice);

    Map<String, Integer> getIdLocalitaPerNome(int idTipoCodice);

    boolean esisteLocalita(int idLocalita);

    boolean isLocalitaModificata(int idLocalita);

    boolean isLocalitaNuova(int idLocalita);

    boolean isLocalitaEliminabile(int idLocalita);

    boolean isLocalitaUsata(int idLocalita);

    /**
     * isStazione and isGiunzione build on this lookup and read a null type as "neither".
     */
    @Deprecated
    IDatiTipoDiLocalita getTipoDiLocalita(int idLocalita);

    ValidationResult aggiungiLocalita(DatiLocalita localita);

    ValidationResult aggiornaLocalita(DatiLocalita localita);

    boolean eliminaLocalita(int idLocalita);

    Map<Integer, Set<Integer>> getCollegamenti();

    Set<Integer> getCollegamentiDi(int idLocalita);

    void aggiungiCollegamento(int idLocalita, int idCollegata);

    boolean rimuoviCollegamento(int idLocalita, int idCollegata);

    Map<Integer, DatiArco> getArchi();

    /**
     * getTipoArco forwards an Integer here, so a null id there fails with NullPointerException
     * when unboxed.
     */
    @Deprecated
    IDatiTipoDiArco getTipoDiArco(int idArco);

    ValidationResult aggiungiArco(DatiArco arco);

    ValidationResult aggiornaArco(DatiArco arco);

    boolean eliminaArco(int idArco);

    boolean esisteArco(int idArco);

    Map<Integer, DatiBinario> getBinari(int idLocalita);

    int contaBinari();

    String getDescrizioneBinario(int idLocalita, int idArco, int idBinario);

    DatiBinario trovaBinarioSuArco(int idLocalita, int idArco, String nome);

    DatiBinario trovaBinario(int idLocalita, String nome);

    /**
     * The one-argument salvaBinario overload fills nuovo from binario.isNuovo().
     */
    DatiBinario salvaBinario(DatiBinario binario, boolean nuovo);

    boolean eliminaBinario(DatiBinario binario);

    Set<Object> getRiferimenti(int idLocalita, int idArco);

    /** Removes the track if nothing uses it; otherwise returns the trains and families using it. */
    default Set<Object> getUtilizziBinario(int idLocalita, int idBinario) { return getRiferimenti(idLocalita, idBinario); }

    Map<Integer, Map<Integer, DatiArcoLocalita>> getArchiLocalita();

    Map<Integer, DatiArcoLocalita> getArchiDiLocalita(int idLocalita);

    Map<Integer, DatiArcoLocalita> getArchiInArrivo(int idLocalita);

    Map<Integer, DatiArcoLocalita> getArchiInPartenza(int idLocalita);

    DatiArcoLocalita.LatoStazione getLatoStazione(int idLocalita, int idArco);

    void setArchiLocalita(int idLocalita, Set<DatiArcoLocalita> archiLocalita);

    void rimuoviArchiLocalita(int idLocalita);

    PlatformLookup getPlatformLookup(int idLocalita);

    Map<Integer, DatiMarciapiede> getMarciapiedi(int idLocalita);

    DatiMarciapiede salvaMarciapiede(DatiMarciapiede marciapiede, boolean nuovo);

    boolean eliminaMarciapiede(DatiMarciapiede marciapiede);

    boolean esisteMarciapiede(int idLocalita, int idMarciapiede);

    Set<DatiItinerarioDrittaStazione> getItinerariDrittaStazione(int idLocalita);

    void setItinerariDrittaStazione(int idLocalita, Set<Integer> idBinari, int idArco);

    void aggiornaItinerariDrittaStazione(int idLocalita, Set<Integer> idBinari);

    Set<DatiItinerarioDrittaBivio> getItinerariDrittaBivio(int idLocalita);

    void setItinerariDrittaBivio(int idLocalita, Set<Integer> idArchiA, Set<Integer> idArchiB);

    void aggiornaItinerariDrittaBivio(int idLocalita, Set<Integer> idArchi);

    @Deprecated
    Map<Integer, DatiLinea> getMappaLinee();

    IDatiLinea getLineaById(int idLinea);

    List<IDatiLinea> getLinee();

    IDatiLinea creaLinea(IDatiTipoCodice tipoCodice, String nome);

    boolean hasLinea(int idLinea);

    List<DatiLineaProgressive> getProgressiveLinea(int idLinea);

    List<DatiProgressivaLocalitaLinea> getProgressiveLocalitaLinea(int idLinea);

    void setProgressiveLinea(int idLinea, List<DatiLineaProgressive> progressive);

    Map<Integer, List<DatiArco>> getArchiPerLinea();

    Map<Integer, IDatiCorridoio> getCorridoi();

    IDatiCorridoio getCorridoioPerNome(String nome);

    IDatiCorridoio creaCorridoio(String nome, String descrizione);

    boolean rinominaCorridoio(IDatiCorridoio corridoio, String nome);

    /**
     * The list-taking defaults setCorridorEdges and impostaArchiCorridoio copy their argument into
     * a new LinkedList before calling this, keeping its order.
     */
    boolean setArchiCorridoio(IDatiCorridoio corridoio, LinkedList<DatiCorridoioArco> archi);

    IDatiCorridoio getCorridoioPerCodice(String codice);

    @Deprecated
    void eliminaCorridoio(int idCorridoio);

    void rimuoviCorridoio(IDatiCorridoio corridoio);

    Boolean verificaBinario(int idLocalita, int idArco, int idBinario);

    /** TRUE when the two arcs meet the location on the same side, so the train reverses there. */
    default Boolean isInversioneMarcia(int idArcoArrivo, int idArcoPartenza, int idLocalita) { return verificaBinario(idArcoArrivo, idArcoPartenza, idLocalita); }

    void setLocalitaModificata(int idLocalita);

    void setArcoModificato(int idArco);

    Collection<Integer> cercaLocalita(String testo, IDatiTipoCodice tipoCodice);

    Collection<Integer> cercaLocalitaConAvvisi(String testo, IDatiTipoCodice tipoCodice, Consumer<? super String> avvisi);

    // Other names of the members above

    default Map<Integer, DatiLocalita> getMapLocalita() { return getLocalita(); }

    default Map<Integer, DatiLocalita> getMappaLocalita() { return getLocalita(); }

    default Map<Integer, DatiLocalita> getLocations() { return getLocalita(); }

    default Map<Integer, DatiLocalita> getLocalities() { return getLocalita(); }

    default Map<Integer, DatiArco> getMapArchi() { return getArchi(); }

    default Map<Integer, DatiArco> getMappaArchi() { return getArchi(); }

    default Map<Integer, DatiArco> getArcs() { return getArchi(); }

    default Map<Integer, DatiArco> getEdges() { return getArchi(); }

    default Map<Integer, DatiArco> getArcMap() { return getArchi(); }

    default Map<Integer, DatiLinea> getMapLinee() { return getMappaLinee(); }

    default Map<Integer, DatiLinea> getLines() { return getMappaLinee(); }

    default Map<Integer, IDatiCorridoio> getMapCorridoi() { return getCorridoi(); }

    default Map<Integer, IDatiCorridoio> getMapDatiCorridoi() { return getCorridoi(); }

    default Map<Integer, IDatiCorridoio> getCorridors() { return getCorridoi(); }

    default Map<Integer, DatiBinario> getTracks(int idLocalita) { return getBinari(idLocalita); }

    default Map<Integer, DatiBinario> getMapBinari(int idLocalita) { return getBinari(idLocalita); }

    default Map<Integer, DatiBinario> getBinariLocalita(int idLocalita) { return getBinari(idLocalita); }

    default Map<Integer, DatiBinario> getStationTracks(int idLocalita) { return getBinari(idLocalita); }

    /**
     * The code and name aliases below all return the same description; which one is meant depends
     * only on idTipoCodice.
     */
    default String getCodiceLocalita(int idLocalita, int idTipoCodice) { return getDescrizioneLocalita(idLocalita, idTipoCodice); }

    default String getNomeLocalita(int idLocalita, int idTipoCodice) { return getDescrizioneLocalita(idLocalita, idTipoCodice); }

    default String getLocationName(int idLocalita, int idTipoCodice) { return getDescrizioneLocalita(idLocalita, idTipoCodice); }

    default String getLocationCode(int idLocalita, int idTipoCodice) { return getDescrizioneLocalita(idLocalita, idTipoCodice); }

    /**
     * All these map aliases, including those named for names or descriptions, forward to
     * getIdLocalitaPerCodice; none of them uses getIdLocalitaPerNome.
     */
    default Map<String, Integer> getMappaNomiLocalita(int idTipoCodice) { return getIdLocalitaPerCodice(idTipoCodice); }

    default Map<String, Integer> getLocationIdsByName(int idTipoCodice) { return getIdLocalitaPerCodice(idTipoCodice); }

    default Map<String, Integer> getMappaDescrizioniLocalita(int idTipoCodice) { return getIdLocalitaPerCodice(idTipoCodice); }

    default Map<String, Integer> getLocationIdsByDescription(int idTipoCodice) { return getIdLocalitaPerCodice(idTipoCodice); }

    default Map<String, Integer> getLocationIdsByCode(int idTipoCodice) { return getIdLocalitaPerCodice(idTipoCodice); }

    default Map<String, Integer> getMapCodiciLocalita(int idTipoCodice) { return getIdLocalitaPerCodice(idTipoCodice); }

    default Collection<Integer> findIdLocalita(String testo, IDatiTipoCodice tipoCodice) { return cercaLocalita(testo, tipoCodice); }

    default ValidationResult addLocation(DatiLocalita localita) { return aggiungiLocalita(localita); }

    default ValidationResult addEdge(DatiArco arco) { return aggiungiArco(arco); }

    default ValidationResult updateEdge(DatiArco arco) { return aggiornaArco(arco); }

    /**
     * Despite its name, salvaArco always goes through the update path, never aggiungiArco.
     */
    default ValidationResult salvaArco(DatiArco arco) { return aggiornaArco(arco); }

    default boolean deleteEdge(int idArco) { return eliminaArco(idArco); }

    /**
     * The Integer parameter is unboxed on the call, so a null idArco throws NullPointerException.
     */
    default IDatiTipoDiArco getTipoArco(Integer idArco) { return getTipoDiArco(idArco); }

    default Map<Integer, DatiArcoLocalita> getEdgeLocations(int idLocalita) { return getArchiDiLocalita(idLocalita); }

    /**
     * This one-argument overload returns a single locality's arcs, while the no-argument
     * getArchiLocalita returns them for every locality.
     */
    default Map<Integer, DatiArcoLocalita> getArchiLocalita(int idLocalita) { return getArchiDiLocalita(idLocalita); }

    default void setEdgeLocations(int idLocalita, Set<DatiArcoLocalita> archiLocalita) { setArchiLocalita(idLocalita, archiLocalita); }

    /**
     * idLinea is unboxed, so a null value throws NullPointerException.
     */
    default void setLineProgressives(Integer idLinea, List<DatiLineaProgressive> progressive) { setProgressiveLinea(idLinea, progressive); }

    default boolean setCorridorEdges(IDatiCorridoio corridoio, List<DatiCorridoioArco> archi) {
        // The copy accepts any List implementation and leaves the caller's list out of the stored
        // data.
        return setArchiCorridoio(corridoio, new LinkedList<DatiCorridoioArco>(archi));
    }

    default boolean impostaArchiCorridoio(IDatiCorridoio corridoio, List<DatiCorridoioArco> archi) {
        return setArchiCorridoio(corridoio, new LinkedList<DatiCorridoioArco>(archi));
    }

    default void addStationRoute(int idLocalita, Set<Integer> idBinari, int idArco) { setItinerariDrittaStazione(idLocalita, idBinari, idArco); }

    default void addJunctionRoute(int idLocalita, Set<Integer> idArchiA, Set<Integer> idArchiB) { setItinerariDrittaBivio(idLocalita, idArchiA, idArchiB); }

    default Set<DatiItinerarioDrittaStazione> getStationRoutes(int idLocalita) { return getItinerariDrittaStazione(idLocalita); }

    default Set<DatiItinerarioDrittaBivio> getJunctionRoutes(int idLocalita) { return getItinerariDrittaBivio(idLocalita); }

    default Set<DatiItinerarioDrittaBivio> getStraightJunctionRoutes(int idLocalita) { return getItinerariDrittaBivio(idLocalita); }

    /**
     * Whether the locality exists and its type is a station.
     */
    default boolean isStazione(int idLocalita) {
        // An unknown locality yields a null type, so the result is false instead of an exception.
        IDatiTipoDiLocalita tipo = getTipoDiLocalita(idLocalita);
        return tipo != null && tipo.isStazione();
    }

    default boolean isStation(int idLocalita) { return isStazione(idLocalita); }

    /**
     * Whether the locality exists and its type is a junction.
     */
    default boolean isGiunzione(int idLocalita) {
        // The same null handling as isStazione, testing isBivio instead.
        IDatiTipoDiLocalita tipo = getTipoDiLocalita(idLocalita);
        return tipo != null && tipo.isBivio();
    }

    default boolean isJunction(int idLocalita) { return isGiunzione(idLocalita); }

    /**
     * The localities whose type is a station, by id.
     */
    default Map<Integer, DatiLocalita> getStazioni() {
        // A TreeMap orders the result by ascending id; e.g. localities 7 (station), 1 (junction)
        // and 3 (station) give {3, 7}. Each entry costs a second type lookup through isStazione.
        Map<Integer, DatiLocalita> stazioni = new TreeMap<Integer, DatiLocalita>();
        for (Map.Entry<Integer, DatiLocalita> e : getLocalita().entrySet()) {
            if (isStazione(e.getKey())) stazioni.put(e.getKey(), e.getValue());
        }
        return stazioni;
    }

    default Map<Integer, DatiLocalita> getStations() { return getStazioni(); }

    default Map<Integer, DatiLocalita> getLocationMap() { return getLocalita(); }

    default Map<Integer, DatiArco> getMappaDatiArco() { return getArchi(); }

    default Map<Integer, DatiArco> getMapDatiArchi() { return getArchi(); }

    default Map<Integer, DatiLinea> getLineMap() { return getMappaLinee(); }

    default Map<Integer, DatiLinea> getMappaDatiLinea() { return getMappaLinee(); }

    default String getLocalityName(int idLocalita, int idTipoCodice) { return getDescrizioneLocalita(idLocalita, idTipoCodice); }

    default String getStationName(int idLocalita, int idTipoCodice) { return getDescrizioneLocalita(idLocalita, idTipoCodice); }

    default Map<Integer, DatiArcoLocalita> getMapArchiLocalita(int idLocalita) { return getArchiDiLocalita(idLocalita); }

    default void creaItinerarioStazione(int idLocalita, Set<Integer> idBinari, int idArco) { setItinerariDrittaStazione(idLocalita, idBinari, idArco); }

    default void impostaItinerariBivio(int idLocalita, Set<Integer> idArchiA, Set<Integer> idArchiB) { setItinerariDrittaBivio(idLocalita, idArchiA, idArchiB); }

    default DatiBinario aggiungiBinario(DatiBinario binario, boolean nuovo) { return salvaBinario(binario, nuovo); }

    default Map<Integer, DatiMarciapiede> getPlatforms(int idLocalita) { return getMarciapiedi(idLocalita); }

    default Collection<Integer> getIdLocalitaDaGlobMultiplo(String testo, IDatiTipoCodice tipoCodice) { return cercaLocalita(testo, tipoCodice); }

    default String getLocationDescription(int idLocalita, int idTipoCodice) { return getDescrizioneLocalita(idLocalita, idTipoCodice); }

    /**
     * Returns whatever the map's get gives for an absent id, which is null for the standard maps.
     */
    default DatiLocalita getLocalita(int idLocalita) { return getLocalita().get(idLocalita); }

    default Map<String, Integer> getMappaLocalita(int idTipoCodice) { return getIdLocalitaPerCodice(idTipoCodice); }

    /**
     * A null binario throws NullPointerException here, because isNuovo is called before any
     * delegation.
     */
    default DatiBinario salvaBinario(DatiBinario binario) { return salvaBinario(binario, binario.isNuovo()); }

    /**
     * Same rule as the track overload: the platform's own isNuovo flag chooses between insert and
     * update.
     */
    default DatiMarciapiede salvaMarciapiede(DatiMarciapiede marciapiede) { return salvaMarciapiede(marciapiede, marciapiede.isNuovo()); }

    default Set<DatiItinerarioDrittaBivio> getJunctionItineraries(int idLocalita) { return getItinerariDrittaBivio(idLocalita); }

    /**
     * The description of a track of the locality under the code type idTipoCodice; null for an
     * unknown track.
     */
    default String getTrackName(int idLocalita, Integer idBinario, int idTipoCodice) {
        // Returns null at the first missing step: no track map, a null idBinario, an unknown
        // track, no description map, or no description for idTipoCodice. E.g. track 4 whose
        // descriptions are {2: "IV"} gives "IV" for code type 2 and null for code type 1.
        Map<Integer, DatiBinario> binari = getBinari(idLocalita);
        DatiBinario binario = (binari == null || idBinario == null) ? null : binari.get(idBinario);
        return (binario == null || binario.mappaDescrizioniBinario == null) ? null : binario.mappaDescrizioniBinario.get(idTipoCodice);
    }

    default String getTrackCode(int idLocalita, Integer idBinario, int idTipoCodice) { return getTrackName(idLocalita, idBinario, idTipoCodice); }

    default String getNomeBinario(int idLocalita, Integer idBinario, int idTipoCodice) { return getTrackName(idLocalita, idBinario, idTipoCodice); }

    default Map<String, Integer> getIdsByName(int idTipoCodice) { return getIdLocalitaPerCodice(idTipoCodice); }

    default Map<String, Integer> getMappaIdLocalita(int idTipoCodice) { return getIdLocalitaPerCodice(idTipoCodice); }

    default Map<String, Integer> getMappaNomi(int idTipoCodice) { return getIdLocalitaPerCodice(idTipoCodice); }

    /** The arcs' ids by their description under the code type. */
    Map<String, Integer> getMappaCodici(int idTipoCodice);

    default Map<Integer, DatiLocalita> getStationsById() { return getLocalita(); }

    default Map<Integer, DatiLocalita> getLocalitaById() { return getLocalita(); }

    default Map<Integer, DatiLocalita> getLocalitaMap() { return getLocalita(); }

    default Map<Integer, DatiArcoLocalita> getEdgePositions(int idLocalita) { return getArchiDiLocalita(idLocalita); }

    default String getCodiceBinario(int idLocalita, Integer idBinario, int idTipoCodice) { return getTrackName(idLocalita, idBinario, idTipoCodice); }

    default String describeTrack(int idLocalita, Integer idBinario, int idTipoCodice) { return getTrackName(idLocalita, idBinario, idTipoCodice); }

    // getCorridoioPerCodice and trovaBinario create a new corridor / track with a fresh uuid.

    default IDatiCorridoio nuovoCorridoio(String nome) { return getCorridoioPerCodice(nome); }

    default DatiBinario addTrack(int idLocalita, String nome) { return trovaBinario(idLocalita, nome); }

    // aggiornaItinerariDritta* remove the routes of the locality that use the given arcs.

    default void removeStationRoutes(int idLocalita, Set<Integer> idArchi) { aggiornaItinerariDrittaStazione(idLocalita, idArchi); }

    default void removeJunctionRoutes(int idLocalita, Set<Integer> idArchi) { aggiornaItinerariDrittaBivio(idLocalita, idArchi); }

    default void aggiungiItinerarioStazione(int idLocalita, Set<Integer> idArchi, int idBinario) { setItinerariDrittaStazione(idLocalita, idArchi, idBinario); }

    default void aggiungiItinerarioBivio(int idLocalita, Set<Integer> idEntrata, Set<Integer> idUscita) { setItinerariDrittaBivio(idLocalita, idEntrata, idUscita); }

    default Map<Integer, DatiBinario> getBinariStazione(int idLocalita) { return getBinari(idLocalita); }

    default Map<Integer, DatiBinario> getMappaBinari(int idLocalita) { return getBinari(idLocalita); }

    default Map<Integer, DatiBinario> getTrackMap(int idLocalita) { return getBinari(idLocalita); }

    /** Whether the locality has at least one track. */
    default boolean hasBinariDefiniti(int idLocalita) { Map<Integer, DatiBinario> binari = getBinari(idLocalita); return binari != null && !binari.isEmpty(); }

    /**
     * addArc and addEdge are both the same forward to aggiungiArco.
     */
    default ValidationResult addArc(DatiArco arco) { return aggiungiArco(arco); }

    default DatiMarciapiede aggiungiMarciapiede(DatiMarciapiede marciapiede, boolean nuovo) { return salvaMarciapiede(marciapiede, nuovo); }

    default IDatiLinea getLinea(int idLinea) { return getLineaById(idLinea); }

    /**
     * Same target as setLineProgressives, but with an int id, so there is no unboxing risk.
     */
    default void salvaProgressive(int idLinea, List<DatiLineaProgressive> progressive) { setProgressiveLinea(idLinea, progressive); }

    // getIdLocalitaPerCodice maps locality descriptions to ids, getMappaCodici arc descriptions to arc ids.
    default Map<String, Integer> getMappaCodiciLocalita(int idTipoCodice) { return getIdLocalitaPerCodice(idTipoCodice); }
    default Map<String, Integer> getMapDescrizioneLocalita(int idTipoCodice) { return getIdLocalitaPerCodice(idTipoCodice); }
    default Map<String, Integer> getNomiLocalita(int idTipoCodice) { return getIdLocalitaPerCodice(idTipoCodice); }
    default Map<String, Integer> getArcIdsByCode(int idTipoCodice) { return getMappaCodici(idTipoCodice); }
    default String getLocalityCode(int idLocalita, int idTipoCodice) { return getDescrizioneLocalita(idLocalita, idTipoCodice); }
    /**
     * Scans getLinee in its list order and returns the first line whose description for tipoCodice
     * equals nome. A null nome matches nothing, whereas LineaRepository.findLineaByDescrizione
     * would also match null descriptions.
     */
    default IDatiLinea findLine(IDatiTipoCodice tipoCodice, String nome) {
        for (IDatiLinea linea : getLinee()) {
            if (nome != null && nome.equals(linea.getDescrizione(tipoCodice))) return linea;
        }
        return null;
    }

    // The locality type checks: esisteLocalita a junction, isLocalitaNuova a halt,
    // isLocalitaEliminabile an "other" locality, isLocalitaUsata a station.
    /** A halt: its placement is fixed, so it is not edited. */
    default boolean hasFixedPlacement(int idLocalita) { return isLocalitaNuova(idLocalita); }
    /** An "other" locality: it takes no placement. */
    default boolean hasNoPlacement(int idLocalita) { return isLocalitaEliminabile(idLocalita); }
    default boolean isImpianto(int idLocalita) { return esisteLocalita(idLocalita); }
    default boolean haSegnaliPartenza(int idLocalita) { return isLocalitaUsata(idLocalita); }
    default boolean isLocalitaServizio(int idLocalita) { return isLocalitaEliminabile(idLocalita); }
    /**
     * Always the negation of isLocalitaServizio and isEsclusa, which forward to the same member.
     */
    default boolean isLocalitaRilevante(int idLocalita) { return !isLocalitaEliminabile(idLocalita); }
    default boolean isEsclusa(Integer idLocalita) { return isLocalitaEliminabile(idLocalita); }

    // esisteArco tells whether any train or family still runs on the arc.
    default boolean isArcoUtilizzato(int idArco) { return esisteArco(idArco); }

    /**
     * Removes the line with its arcs; false, removing nothing, when the line is unknown or one of
     * its arcs is still used by a train, a family or a corridor.
     */
    boolean eliminaLinea(int idLinea);

    /**
     * The arcs by their description under the code type idTipoCodice; arcs without one are left
     * out.
     */
    default Map<String, DatiArco> getArchiPerDescrizione(int idTipoCodice) {
        // Calls getArchi once per code entry. An id with no arc in getArchi is still put, with a
        // null value. E.g. codes {"A1": 5} with arc 5 present give {"A1": arc 5}.
        Map<String, DatiArco> archi = new HashMap<String, DatiArco>();
        for (Map.Entry<String, Integer> e : getMappaCodici(idTipoCodice).entrySet()) {
            archi.put(e.getKey(), getArchi().get(e.getValue()));
        }
        return archi;
    }
}
