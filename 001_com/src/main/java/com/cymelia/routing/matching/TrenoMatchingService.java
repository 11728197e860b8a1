package com.cymelia.routing.matching;

import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.util.List;
import java.util.Set;

/**
 * Interface defining operations for managing {@link DatiTrenoCorrispondente}
 * objects.
 */
public interface TrenoMatchingService {
	/**
	 * Returns the number of corresponding trains.
	 *
	 * @return the number of corresponding trains.
	 */
	int countCorrispondenze();

	/**
	 * Registers a new correspondence for a train passage.
	 *
	 * @param manovra the shunting object associated with the correspondence
	 * @param tcp the passing correspondence to be registered
	 * @param idCorrispondenza the ID of the correspondence
	 * @param train whether the correspondence is for a train
	 * @throws ErroreFamigliaNonValida on an invalid family
	 */
	void registraPassaggio(DatiManovra manovra, TrenoPassaggioCorrispondenza tcp,
			int idCorrispondenza, boolean train)
			throws ErroreFamigliaNonValida;

	/**
	 * Removes a corresponding train.
	 *
	 * @param idCorrispondenza the ID of the `DatiTrenoCorrispondente` to remove
	 * @throws ErroreFamigliaNonValida on an invalid family
	 */
	void rimuoviCorrispondenza(int idCorrispondenza) throws ErroreFamigliaNonValida;

	/**
	 * Assigns a locality to a train.
	 *
	 * @param idLocalita the ID of the `DatiLocalita` to assign
	 * @param treno the train to be assigned to the locality
	 * @throws ErroreFamigliaNonValida on an invalid family
	 */
	void assegnaLocalita(int idLocalita, TrenoRiferimento treno)
			throws ErroreFamigliaNonValida;

	/**
	 * Sets the active state of a `DatiTrenoCorrispondente`.
	 *
	 * @param idCorrispondenza the ID of the correspondence
	 * @param active whether the correspondence should be active or not
	 * @throws ErroreFamigliaNonValida on an invalid family
	 */
	void setCorrispondenzaAttiva(int idCorrispondenza, boolean active) throws ErroreFamigliaNonValida;

	/**
	 * Return a `DatiTrenoCorrispondente`, given its ID.
	 *
	 * @param idCorrispondenza the ID of the correspondence
	 * @return a `DatiTrenoCorrispondente` with the corresponding ID
	 */
	DatiTrenoCorrispondente getCorrispondenza(int idCorrispondenza);

	/**
	 * Return the `DatiTrenoCorrispondente`s associated with a given train.
	 *
	 * @param treno il treno di cui si vogliono recuperare le corrispondenze
	 * @return a list of `DatiTrenoCorrispondente`s associated with the given
	 * train
	 */
	List<DatiTrenoCorrispondente> getCorrispondenzeDi(TrenoRiferimento treno);

	/**
	 * Returns the correspondence of the given train at one locality.
	 */
	DatiTrenoCorrispondente getCorrispondenzaDi(TrenoRiferimento treno, int idLocalita);

	/**
	 * Return the `DatiTrenoCorrispondente`s associated with a given train using
	 * its ID.
	 *
	 * @param idTreno the ID of the train
	 * @return the `DatiTrenoCorrispondente`s with the associated train ID
	 */
	Set<DatiTrenoCorrispondente> getCorrispondenzeTreno(int idTreno);

	/**
	 * Return the `DatiManovra`s associated with a given train using its ID.
	 *
	 * @param idTreno the ID of the train
	 * @return the `DatiManovra`s with the associated train ID
	 */
	Set<DatiManovra> getManovre(int idTreno);

	/**
	 * Returns the correspondence the service is currently working on.
	 */
	DatiTrenoCorrispondente getCorrispondenzaCorrente();

	/**
	 * Invalid data can come back as false or as a TrenoCorrispondenzaException, which can list the
	 * ids at fault.
	 */
	boolean isCorrispondenzaValida(DatiTrenoCorrispondente corrispondenza) throws TrenoCorrispondenzaException;
	void aggiungiCorrispondenza(DatiTrenoCorrispondente corrispondenza) throws TrenoCorrispondenzaException, ErroreFamigliaNonValida;
	/**
	 * With ignoraLocalitaMancanti set, localities that cannot be found do not stop the update.
	 */
	void aggiornaCorrispondenza(DatiTrenoCorrispondente corrispondenza, boolean ignoraLocalitaMancanti) throws TrenoCorrispondenzaException, ErroreFamigliaNonValida;
	void eliminaManovra(DatiManovra manovra) throws ErroreFamigliaNonValida;
	/**
	 * Removes the locality assignments of the given train.
	 */
	void clearLocalita(TrenoRiferimento treno) throws TrenoCorrispondenzaException;

	/**
	 * Adds a shunting to the correspondence named by its idCorrispondenza.
	 */
	void aggiungiManovra(DatiManovra manovra) throws ErroreFamigliaNonValida;

	default void aggiungi(DatiTrenoCorrispondente corrispondenza, boolean ignoraLocalitaMancanti) throws TrenoCorrispondenzaException, ErroreFamigliaNonValida { aggiornaCorrispondenza(corrispondenza, ignoraLocalitaMancanti); }
	default void eliminaCorrispondenza(int idCorrispondenza) throws ErroreFamigliaNonValida { rimuoviCorrispondenza(idCorrispondenza); }
	default DatiTrenoCorrispondente createConnection() { return getCorrispondenzaCorrente(); }
	default DatiTrenoCorrispondente find(TrenoRiferimento treno, int passaggio) { return getCorrispondenzaDi(treno, passaggio); }
	default DatiTrenoCorrispondente getConnection(TrenoRiferimento treno, int passaggio) { return getCorrispondenzaDi(treno, passaggio); }
	/** The correspondence of the train at that passage, which holds its placement track. */
	default DatiTrenoCorrispondente getPiazzamento(TrenoRiferimento treno, int passaggio) { return getCorrispondenzaDi(treno, passaggio); }
	default List<DatiTrenoCorrispondente> forTrain(TrenoRiferimento treno) { return getCorrispondenzeDi(treno); }
	default List<DatiTrenoCorrispondente> getForTrain(TrenoRiferimento treno) { return getCorrispondenzeDi(treno); }
	default List<DatiTrenoCorrispondente> getConnections(TrenoRiferimento treno) { return getCorrispondenzeDi(treno); }
	default List<DatiTrenoCorrispondente> getCorrespondences(TrenoRiferimento treno) { return getCorrispondenzeDi(treno); }
	default List<DatiTrenoCorrispondente> getCorrespondencesByTrainId(TrenoRiferimento treno) { return getCorrispondenzeDi(treno); }
	default List<DatiTrenoCorrispondente> getCorrespondingTrains(TrenoRiferimento treno) { return getCorrispondenzeDi(treno); }
	/** Correspondences at a locality (getCorrispondenzeTreno is keyed by locality). */
	default Set<DatiTrenoCorrispondente> getCorrispondenzeInLocalita(int idLocalita) { return getCorrispondenzeTreno(idLocalita); }
	default Set<DatiTrenoCorrispondente> getCorrespondencesAt(int idLocalita) { return getCorrispondenzeTreno(idLocalita); }
	/** Shuntings of a correspondence. */
	default Set<DatiManovra> getTreniCorrispondenza(int idCorrispondenza) { return getManovre(idCorrispondenza); }
	default Set<DatiManovra> getLinkedEntries(int idCorrispondenza) { return getManovre(idCorrispondenza); }
}
