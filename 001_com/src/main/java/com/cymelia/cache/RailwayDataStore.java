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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Data store for localities, arcs, tracks, platforms, lines and corridors, addressed by integer
 * ids. Lookups take an id and the code type under which descriptions and codes are keyed.
 */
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

    @Deprecated
    IDatiTipoDiLocalita getTipoDiLocalita(int idLocalita);

    /**
     * Returns a ValidationResult rather than throwing, so a caller can tell an empty or duplicate
     * mandatory name apart from other rejections.
     */
    ValidationResult aggiungiLocalita(DatiLocalita localita);

    ValidationResult aggiornaLocalita(DatiLocalita localita);

    boolean eliminaLocalita(int idLocalita);

    Map<Integer, Set<Integer>> getCollegamenti();

    Set<Integer> getCollegamentiDi(int idLocalita);

    /**
     * Links are kept per locality as a set of linked ids, so adding the same pair twice leaves one
     * entry.
     */
    void aggiungiCollegamento(int idLocalita, int idCollegata);

    boolean rimuoviCollegamento(int idLocalita, int idCollegata);

    Map<Integer, DatiArco> getArchi();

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
     * The nuovo flag tells the store whether to insert the track or to update an existing one; the
     * returned object is the one the store keeps.
     */
    DatiBinario salvaBinario(DatiBinario binario, boolean nuovo);

    boolean eliminaBinario(DatiBinario binario);

    Set<Object> getRiferimenti(int idLocalita, int idArco);

    Map<Integer, Map<Integer, DatiArcoLocalita>> getArchiLocalita();

    Map<Integer, DatiArcoLocalita> getArchiDiLocalita(int idLocalita);

    Map<Integer, DatiArcoLocalita> getArchiInArrivo(int idLocalita);

    Map<Integer, DatiArcoLocalita> getArchiInPartenza(int idLocalita);

    DatiArcoLocalita.LatoStazione getLatoStazione(int idLocalita, int idArco);

    /**
     * Replaces the whole set of arc bindings of a locality instead of merging into it.
     */
    void setArchiLocalita(int idLocalita, Set<DatiArcoLocalita> archiLocalita);

    void rimuoviArchiLocalita(int idLocalita);

    PlatformLookup getPlatformLookup(int idLocalita);

    Map<Integer, DatiMarciapiede> getMarciapiedi(int idLocalita);

    DatiMarciapiede salvaMarciapiede(DatiMarciapiede marciapiede, boolean nuovo);

    boolean eliminaMarciapiede(DatiMarciapiede marciapiede);

    boolean esisteMarciapiede(int idLocalita, int idMarciapiede);

    Set<DatiItinerarioDrittaStazione> getItinerariDrittaStazione(int idLocalita);

    /**
     * Only the given track ids and the single arc are involved; aggiornaItinerariDrittaStazione
     * takes the track ids alone.
     */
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
     * Takes a LinkedList because the order of the arcs in a corridor is kept.
     */
    boolean setArchiCorridoio(IDatiCorridoio corridoio, LinkedList<DatiCorridoioArco> archi);

    IDatiCorridoio getCorridoioPerCodice(String codice);

    @Deprecated
    void eliminaCorridoio(int idCorridoio);

    void rimuoviCorridoio(IDatiCorridoio corridoio);

    /**
     * Boxed result, so a caller must allow for null as well as true and false.
     */
    Boolean verificaBinario(int idLocalita, int idArco, int idBinario);

    void setLocalitaModificata(int idLocalita);

    void setArcoModificato(int idArco);

    Collection<Integer> cercaLocalita(String testo, IDatiTipoCodice tipoCodice);

    /**
     * Like cercaLocalita, but every warning raised during the search is passed to the given
     * consumer.
     */
    Collection<Integer> cercaLocalitaConAvvisi(String testo, IDatiTipoCodice tipoCodice, Consumer<? super String> avvisi);
}
