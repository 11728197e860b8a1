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
}
