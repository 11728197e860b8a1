package com.cymelia.fondamentali;

import com.cymelia.strutture.TipoPassaggio;

import java.util.LinkedList;

/**
 * Times of the passages through one locality, by origin arc, destination arc and passage type.
 */
public interface PlatformLookup {

    PassageKey keyAt(int i);

    LinkedList<Integer> getTimes(Integer idLocalitaPartenza, Integer idLocalitaArrivo, String tipo, boolean strictOrder);

    LinkedList<Integer> getTimes(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder);

    Integer getFirstTime(Integer idLocalitaPartenza, Integer idLocalitaArrivo, String tipo, boolean strictOrder);

    Integer getFirstTime(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder);

    boolean addTime(Integer idLocalitaPartenza, Integer idLocalitaArrivo, String tipo, int order, int value);

    void removeTime(Integer idLocalitaPartenza, Integer idLocalitaArrivo, String tipo);

    int size();

    int countNonEmpty();

    void removeValue(int value);

    void removeStation(int stazioneID);

    Iterable<PassageRecord> toEntries();

    // Names the callers use for getTimes and getFirstTime.

    default LinkedList<Integer> findBinari(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder) {
        return getTimes(idLocalitaPartenza, idLocalitaArrivo, passaggio, strictOrder);
    }

    default LinkedList<Integer> findPlatforms(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder) {
        return getTimes(idLocalitaPartenza, idLocalitaArrivo, passaggio, strictOrder);
    }

    default LinkedList<Integer> getBinariPreferiti(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder) {
        return getTimes(idLocalitaPartenza, idLocalitaArrivo, passaggio, strictOrder);
    }

    default LinkedList<Integer> getBinariAmmessi(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder) {
        return getTimes(idLocalitaPartenza, idLocalitaArrivo, passaggio, strictOrder);
    }

    default LinkedList<Integer> trovaBinari(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder) {
        return getTimes(idLocalitaPartenza, idLocalitaArrivo, passaggio, strictOrder);
    }

    default LinkedList<Integer> getBinariPossibili(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder) {
        return getTimes(idLocalitaPartenza, idLocalitaArrivo, passaggio, strictOrder);
    }

    default LinkedList<Integer> findTracks(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder) {
        return getTimes(idLocalitaPartenza, idLocalitaArrivo, passaggio, strictOrder);
    }

    default LinkedList<Integer> lookupPlatforms(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder) {
        return getTimes(idLocalitaPartenza, idLocalitaArrivo, passaggio, strictOrder);
    }

    default LinkedList<Integer> getBinariPiazzamento(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder) {
        return getTimes(idLocalitaPartenza, idLocalitaArrivo, passaggio, strictOrder);
    }

    default LinkedList<Integer> getBinari(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder) {
        return getTimes(idLocalitaPartenza, idLocalitaArrivo, passaggio, strictOrder);
    }

    default Integer findBinario(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder) {
        return getFirstTime(idLocalitaPartenza, idLocalitaArrivo, passaggio, strictOrder);
    }

    default Integer findDefaultTrack(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder) {
        return getFirstTime(idLocalitaPartenza, idLocalitaArrivo, passaggio, strictOrder);
    }

    default Integer getBinarioDefault(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder) {
        return getFirstTime(idLocalitaPartenza, idLocalitaArrivo, passaggio, strictOrder);
    }

    default Integer getDefaultPlatform(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder) {
        return getFirstTime(idLocalitaPartenza, idLocalitaArrivo, passaggio, strictOrder);
    }

    default Integer getPiazzamento(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder) {
        return getFirstTime(idLocalitaPartenza, idLocalitaArrivo, passaggio, strictOrder);
    }

    default Integer trovaBinario(Integer idLocalitaPartenza, Integer idLocalitaArrivo, String tipo, boolean strictOrder) {
        return getFirstTime(idLocalitaPartenza, idLocalitaArrivo, tipo, strictOrder);
    }

    default boolean aggiungi(Integer idLocalitaPartenza, Integer idLocalitaArrivo, String tipo, int order, int value) {
        return addTime(idLocalitaPartenza, idLocalitaArrivo, tipo, order, value);
    }

    default boolean addChoice(Integer idLocalitaPartenza, Integer idLocalitaArrivo, String tipo, int order, int value) {
        return addTime(idLocalitaPartenza, idLocalitaArrivo, tipo, order, value);
    }

    default boolean aggiungiBinarioPredefinito(Integer idLocalitaPartenza, Integer idLocalitaArrivo, String tipo, int order, int value) {
        return addTime(idLocalitaPartenza, idLocalitaArrivo, tipo, order, value);
    }

    /** Registers the passage with no value yet (a value of 0 is not stored). */
    default boolean aggiungiVoce(Integer idLocalitaPartenza, Integer idLocalitaArrivo, String tipo) {
        return addTime(idLocalitaPartenza, idLocalitaArrivo, tipo, 1, 0);
    }

    default void removeChoices(Integer idLocalitaPartenza, Integer idLocalitaArrivo, String tipo) {
        removeTime(idLocalitaPartenza, idLocalitaArrivo, tipo);
    }

    default Iterable<PassageRecord> getChoices() {
        return toEntries();
    }

    default int countBinari() {
        return size();
    }

    default int getNumeroBinariDefault() {
        return size();
    }

    /** @return the i-th passage, in the order of keyAt */
    default BinarioDefault getBinarioDefault(int i) {
        return new BinarioDefault(keyAt(i));
    }

    default LinkedList<Integer> getPiattaforme(Integer idLocalitaPartenza, Integer idLocalitaArrivo, String tipo, boolean strictOrder) {
        return getTimes(idLocalitaPartenza, idLocalitaArrivo, tipo, strictOrder);
    }
}
