package com.cymelia.timetableChecker;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Source of timetable data for the checker: trains per day, paths, stations and exclusions.
 */
public interface CheckData {
	/**
	 * Keyed by day, with the set of train references running on that day.
	 */
	Map<Integer, Set<TrenoRiferimento>> getTreniGiornata();

	IDatiTipoCodice getTipoCodice();

	Date getDate();

	AreaSimulazione getSimulationArea();

	boolean isLocalitaInAreaSim(Integer codiceLocalita);

	Set<Integer> getStations();

	Set<String> getExcludedEdges();

    /**
     * Compares two trains, each on its own day and path; the meaning of the returned int is fixed
     * by the implementation.
     */
    int getCircolaStessoGiorno(TrenoRiferimento primoTreno, int primoGiorno, TrenoRiferimento secondoTreno, int secondoGiorno,
                               DatiPercorsoLocalita primoPercorso,
                               DatiPercorsoLocalita secondoPercorso);

    /**
	 * Per ogni giorno considerato li caricamento dei percorsi dei treni, diviso
	 * per giorno di circolazione.
	 */
	Map<Integer, Map<TrainWrapper, List<TrainPathWrapper>>> getSplitTrainPaths(
			Map<Integer, Set<TrenoRiferimento>> treniGiornata);

	/**
	 * Serve per recuperare le informazioni dei percorsi di un treno.
	 * 
	 * @param treno
	 *            . L'id del treno
	 * @param giorno
	 *            . il giorno in cui il treno circola
	 * 
	 * @return la lista dei percorsi del treno.
	 */
	List<DatiPercorsoLocalita> getPercorsoInIntervallo(TrenoRiferimento treno,
			int giorno);

	/**
	 * 
	 * Restituisce una mappa che rappresenta la seguente struttura: <br>
	 * 1- a livello 1 una mappa che ha per chiave il <b>giorno considerato</b> e
	 * per valore la seguente partizione: <br>
	 * 2- a livello 2 una seconda mappa che ha per chiave la <b>localita</b> e
	 * per valore <br>
	 * 3- una mappa che ha per chiave <b>il treno considerato</b> e
	 * per valore la lista di <strong>TrainPathWrapper</strong>.
	 */
	Map<Integer, Map<Integer, Map<TrainWrapper, List<TrainPathWrapper>>>> getMapPercorsiTreniPerLocalita(
			Map<Integer, Map<TrainWrapper, List<TrainPathWrapper>>> percorsiTreni,
			Set<Integer> stazioni);

	/**
	 * Stations arrive as strings here while other station sets in this interface are Integer
	 * codes.
	 */
	void excludeStations(Set<String> stazioni);

	void excludeTrains(Set<TrenoRiferimento> treni);
	
	boolean controlloValori();

	/**
	 * Keyed by train reference for the requested trains, with their list of location paths.
	 */
	Map<TrenoRiferimento, List<DatiPercorsoLocalita>> getTrainPaths(Set<TrenoRiferimento> trainList);

	String getFullTrainNumber(TrenoRiferimento trainRef);
}
