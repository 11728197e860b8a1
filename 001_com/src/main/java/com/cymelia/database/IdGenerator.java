package com.cymelia.database;

/**
 * Hands out new ids for the data of the open scenario, one per call, reserves ranges of them and
 * tells whether an operator is still referenced.
 */
public interface IdGenerator {
	/**
	 * Each next... call hands out one new id of its kind. The reserve, fill and refill calls
	 * receive the count that an import announces through the setStima methods of
	 * InterfacciaOrario.
	 */
	int nextCodeTypeId();
	int nextCategoryId();
	void reserveComposizioneIds(int nextIdRange);
	int nextComposizioneId();
	int nextIdGestore();
	void reservePartIds(int nextIdPorzione);
	int nextPartId();
	int nextRangeId();
	int nextTractionSystemId();
	int nextIdTipoLocalita();
	int nextIdTipoArco();
	void reserveLocalitaIds(int nextIdLocalita);
	int nextLocalitaId();
	void fillArcoIdCache(int nextIdRange);
	int nextArcoId();
	void reserveLineaIds(int nextIdLinea);
	int nextLineaId();
	void reserveBinarioIds(int nextIdBinario);
	int nextBinarioId();
	int nextMarciapiedeId();
	int nextCorridoioId();
	int nextCollezioneId();
	int nextGruppoCollezioniId();
	void fillRotabileIds(int nextIdRotabile);
	int nextRotabileId();
	int nextServiceId();
	void reserveTrainIds(int nextTrainId);
	int nextTrainId();
	int nextIdStationLoadFactor();
	int nextId();
	void refillCorrispondenzaIds(int nextCorrispondenzaId);
	int nextCorrispondenzaId();
	/**
	 * This is not an id source: it tells whether operator idGestore is still referenced.
	 */
	boolean isGestoreInUse(int idGestore);
}
