package com.cymelia.database;

/**
 * Hands out new ids for the data of the open scenario, one per call.
 */
public interface IdGenerator {
	int nextCodeTypeId();
	int nextCategoryId();
	int nextComposizioneId();
	int nextIdGestore();
	int nextPartId();
	int nextRangeId();
	int nextTractionSystemId();
	int nextIdTipoLocalita();
	int nextIdTipoArco();
	int nextLocalitaId();
	int nextArcoId();
	int nextLineaId();
	int nextBinarioId();
	int nextMarciapiedeId();
	int nextCorridoioId();
	int nextCollezioneId();
	int nextGruppoCollezioniId();
	int nextRotabileId();
	int nextServiceId();
	int nextTrainId();
	int nextIdStationLoadFactor();
	int nextId();
	int nextCorrispondenzaId();
}
