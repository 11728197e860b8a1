/*
 * Declares what a train-data store must provide. It covers lookups between train numbers,
 * TrenoRiferimento references and IDTrenoFile identifiers, and reads of routes, colours,
 * categories and composition strings. Most methods are queries that take a day range and return
 * integer-keyed maps, or per-train IntMultimap results from the PerGiornata variants. Other
 * methods add trains or occurrences, and caricaFile and salvaFile load and save. Implementations
 * hold all state, so callers work only with references, location ids and day numbers.
 */
package com.cymelia.fondamentali.interfacciaFile;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.modello.editor.ModalitaRicerca;
import com.cymelia.localita.StationStop;
import com.cymelia.fondamentali.IntMultimap;
import com.cymelia.graforete.DatiCircolatoPassaggio;
import com.cymelia.orarioGrafico.ElementoPercorsoArcoRelativo;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoSingolo;

import java.awt.Color;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.xml.sax.helpers.DefaultHandler;

public interface InterfacciaFileInterface {

	String getNumeroTreno(TrenoRiferimento idTrenoDB);

	Collection<TrenoRiferimento> getIDTrenoDaNumeroGlob(String numeroTreno);

	IDTrenoFile leggiIDTrenoDaNumero(String numeroTreno);

	LinkedList<DatiPercorsoLocalita> leggiPercorso(TrenoRiferimento idTrenoDB);

	/**
	 * Two overloads: the second also takes a ModalitaRicerca, and implementations decide how that
	 * mode affects the colour returned.
	 */
	Color getColoreTreno(TrenoRiferimento idTrenoDB);

	Color getColoreTreno(TrenoRiferimento idTrenoDB, ModalitaRicerca modalitaRicerca);

	Integer getCategoriaTreno(TrenoRiferimento idTrenoDB);

	/**
	 * Unlike getIDTrenoDaNumeroGlob, this takes a Consumer that is handed String messages, letting
	 * the caller collect them during the lookup.
	 */
	Collection<TrenoRiferimento> getIDTrenoDaNumeroGlobMultiplo(String numeroTreno, Consumer<? super String> messaggi);

	/**
	 * One overload takes a single train and location id, and the other takes a map from train
	 * reference to Integer. Both return an Integer-to-Integer map over giornataInizio to
	 * giornataFine.
	 */
	Map<Integer, Integer> leggiCircolato(TrenoRiferimento idTrenoDB, int idLocalita, boolean arrivo, int giornataInizio, int giornataFine);

	Map<Integer, Integer> leggiCircolato(Map<TrenoRiferimento, Integer> chiaviTreni, boolean arrivo, int giornataInizio, int giornataFine);

	Map<Integer, Integer> leggiRitardiCircolatoPerGiornata(TrenoRiferimento idTrenoDB, int idLocalita, boolean arrivo, int giornataInizio, int giornataFine);

	/**
	 * Per-train form returning an IntMultimap for each TrenoRiferimento. Its extra giornataMinima
	 * and giornataMassima are boxed Integer, so the type admits null for them.
	 */
	Map<TrenoRiferimento, IntMultimap> leggiCircolatoPerGiornata(Map<TrenoRiferimento, Integer> chiaviTreni, boolean arrivo, int giornataInizio, int giornataFine, Integer giornataMinima, Integer giornataMassima);

	Map<Integer, Integer> leggiCircolatoGiornaliero(TrenoRiferimento idTrenoDB, int giornata, boolean arrivo);

	/**
	 * The Assoluta and plain percorrenza variants share one parameter shape: separate key maps for
	 * departure and arrival trains plus two location ids and a day range.
	 */
	Map<Integer, Integer> leggiPercorrenzaAssoluta(Map<TrenoRiferimento, Integer> chiaviTreniPartenza, Map<TrenoRiferimento, Integer> chiaviTreniArrivo, int idLocalitaPartenza, int idLocalitaArrivo, int giornataInizio, int giornataFine);

	Map<TrenoRiferimento, IntMultimap> leggiPercorrenzaAssolutaPerGiornata(Map<TrenoRiferimento, Integer> chiaviTreniPartenza, Map<TrenoRiferimento, Integer> chiaviTreniArrivo, int idLocalitaPartenza, int idLocalitaArrivo, int giornataInizio, int giornataFine);

	Map<Integer, Integer> leggiPercorrenza(Map<TrenoRiferimento, Integer> chiaviTreniPartenza, Map<TrenoRiferimento, Integer> chiaviTreniArrivo, int idLocalitaPartenza, int idLocalitaArrivo, int giornataInizio, int giornataFine);

	Map<TrenoRiferimento, IntMultimap> leggiPercorrenzaPerGiornata(Map<TrenoRiferimento, Integer> chiaviTreniPartenza, Map<TrenoRiferimento, Integer> chiaviTreniArrivo, int idLocalitaPartenza, int idLocalitaArrivo, int giornataInizio, int giornataFine);

	/**
	 * The soste variants mirror the percorrenza ones but take a single key map instead of separate
	 * departure and arrival maps.
	 */
	Map<Integer, Integer> leggiSosteAssolute(Map<TrenoRiferimento, Integer> chiaviTreni, int idLocalitaPartenza, int idLocalitaArrivo, int giornataInizio, int giornataFine);

	Map<TrenoRiferimento, IntMultimap> leggiSosteAssolutePerGiornata(Map<TrenoRiferimento, Integer> chiaviTreni, int idLocalitaPartenza, int idLocalitaArrivo, int giornataInizio, int giornataFine);

	Map<Integer, Integer> leggiSoste(Map<TrenoRiferimento, Integer> chiaviTreni, int idLocalitaPartenza, int idLocalitaArrivo, int giornataInizio, int giornataFine);

	Map<TrenoRiferimento, IntMultimap> leggiSostePerGiornata(Map<TrenoRiferimento, Integer> chiaviTreni, int idLocalitaPartenza, int idLocalitaArrivo, int giornataInizio, int giornataFine);

	/**
	 * Third leggiCircolato overload: keyed by StationStop entries plus a durata, and it returns a
	 * list of ElementoPercorsoArcoRelativo rather than a map.
	 */
	List<ElementoPercorsoArcoRelativo> leggiCircolato(Collection<StationStop> datiPartenza, int giornataInizio, int giornataFine, int durata);

	Map<TrenoTeorico, TrenoSimulato> leggiCircolatoInTrenoSimulato();

	Integer leggiOrarioTrenoLordo(TrenoRiferimento idTrenoDB, int idLocalita, boolean arrivo);

	int leggiPassaggio(TrenoRiferimento idTrenoDB, int idLocalita, int giornata);

	/**
	 * Converts from the file identifier type to TrenoRiferimento, the reference type most other
	 * queries take.
	 */
	TrenoRiferimento getIDTrenoDBDaIDTrenoFile(IDTrenoFile idTrenoFilePartenza);

	boolean salvaFile();

	/**
	 * Takes the IDTrenoFile form of identifier, not TrenoRiferimento, and reports the outcome as a
	 * boolean.
	 */
	boolean aggiungiOccorrenzaCircolato(IDTrenoFile idTrenoFile, int idLocalita, int giornataTreno, boolean arrivo, int ritardo);

	String getStringComposizione(TrenoRiferimento idTrenoDB);

	/**
	 * Time bounds here are long, while leggiDatiPercorsoDaLocalita takes int bounds. The TreeSet
	 * orders StationStop by natural ordering or a comparator chosen by the implementation.
	 */
	TreeSet<StationStop> leggiTreni(long oraInizio, long oraFine, Collection<Integer> listaIDTipoTreno);

	Set<StationStop> leggiDatiPercorsoDaLocalita(int idLocalita, int oraInizio, int oraFine);

	DefaultHandler getSAXCircolatoParser();

	Set<DatiPercorsoLocalita> leggiTreniPerArco(int idFrom, boolean isPartenza);

    /**
     * Keys are OccorrenzaCircolato, whose equals and hashCode use only the numeric train id, the
     * passage and the arrival flag.
     */
    Map<OccorrenzaCircolato, Map<Integer, Integer>> getCircolatoGrezzo();

    int caricaFile();

    /**
     * The route is a LinkedList of TrenoTeoricoPercorso, the same type TrenoTeorico keeps in its
     * percorso field.
     */
    boolean aggiungiTreno(DatiTrenoSingolo datiSelTreno, String s, LinkedList<TrenoTeoricoPercorso> percorsoTreno);

	/**
	 * The result holds, for each train, a map from Integer to DatiCircolatoPassaggio, narrowed by
	 * a set of days and two passage values.
	 */
	Map<TrenoRiferimento, Map<Integer, DatiCircolatoPassaggio>> leggiPercorsoLimitato(Set<Integer> giornate, List<TrenoRiferimento> treni, int passaggioPartenza, int passaggioArrivo);

    /**
     * Returns strings rather than train objects, filtered by millisecond bounds and two sets of
     * Integer codes.
     */
    List<String> leggiTreniCategorie(long millisecInizio, long millisecFine, Set<Integer> categorie, Set<Integer> operatori);
}
