/*
 * Holds lists of times for one locality, keyed by an incoming arc, an outgoing arc and a passage
 * type; either arc may be null, but not both. insertTime is the only path that adds keys. It
 * records each arc id in origins or destinations and, when a timetable is present, rejects arcs
 * that do not end or start at the locality. addTime, removeTime, removeValue and removeStation may
 * notify the listener with idLocalita, while addTimeAt and discardTime only set the modified flag.
 * keyAt serves keys in sorted order from a cache that insertTime, removeTime, discardTime, clear
 * and fillTimes drop.
 */
package com.cymelia.fondamentali;

import com.google.common.base.Preconditions;
import com.cymelia.database.OrarioListener;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.TipoPassaggio;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

//~--- classes ----------------------------------------------------------------

public class PassageTimesTable implements PlatformLookup {
    /**
     * Each origin arc id seen by insertTime is stored once, including null for keys without an
     * origin; ids are not removed when keys are, only by clear.
     */
    public LinkedList<Integer>           origins = new LinkedList<>();
    /**
     * Each arrival id is added once, as origins is, and may also hold null.
     */
    public LinkedList<Integer>           destinations = new LinkedList<>();
    /**
     * Passed to the listener's markLocalityChanged on every notified change; insertTime also checks each arc
     * against it.
     */
    public int                           idLocalita;
    /**
     * The lists are positional: index order-1 holds the time for that sequence number. A list may
     * be empty when its key was created with value 0.
     */
    private Map<PassageKey, LinkedList<Integer>> timesByKey = new HashMap<>();
    /**
     * A sorted copy of the key set, rebuilt by keyAt whenever it is null.
     */
    private LinkedList<PassageKey>       sortedKeys;
    private InterfacciaOrario           orario;
    private OrarioListener               orarioListener;
    /**
     * Set by changes and cleared only by resetModified; removeValue and removeStation notify the
     * listener based on it.
     */
    private boolean                      modified = false;

    //~--- constructors -------------------------------------------------------

    public PassageTimesTable(int stazioneED, InterfacciaOrario orario, OrarioListener listener) {
        // The listener and orario may be null; a null listener skips notifications, and a null
        // orario skips the arc checks in insertTime.
        this.orarioListener   = listener;
        this.idLocalita   = stazioneED;
        this.orario = orario;
    }

    //~--- methods ------------------------------------------------------------

    public void setListener (OrarioListener listener) {
        // Unlike the constructor, this rejects a null listener.
        Preconditions.checkNotNull(listener);

        orarioListener = listener;
    }

    public void fillTimes(Set<Integer> partenze, Set<Integer> arrivi) {
        // Mutates the caller's sets, which must accept null. The null entries let the loops also
        // create origin-only AN keys and destination-only PN keys; the null/null pair is skipped.
        partenze.add(null);
        arrivi.add(null);

        for (Integer idLocalitaPartenza : partenze) {
            for (Integer idLocalitaArrivo : arrivi) {
                if ((idLocalitaPartenza != null) && (idLocalitaArrivo != null)) {
                    PassageKey key     = new PassageKey(idLocalitaPartenza, idLocalitaArrivo, "");
                    PassageKey ktn     = new PassageKey(idLocalitaPartenza, idLocalitaArrivo, "TN");
                    PassageKey kfn     = new PassageKey(idLocalitaPartenza, idLocalitaArrivo, "FN");

                    // For a pair with both arcs: if none of the "", TN and FN keys exist, an empty
                    // "" key is made; if only FN exists, TN is added; if only TN exists, FN is
                    // added. An existing "" key, or both TN and FN, leaves the pair alone.
                    if (!timesByKey.containsKey(key) &&!timesByKey.containsKey(ktn) &&!timesByKey.containsKey(kfn)) {
                        // Value 0 makes insertTime create the key without storing a time; the arc
                        // check can still reject it, in which case no key is created.
                        insertTime(idLocalitaPartenza, 0, 1,
                                   idLocalitaArrivo, "");
                    }

                    if (!timesByKey.containsKey(key) &&!timesByKey.containsKey(ktn) && timesByKey.containsKey(kfn)) {
                        insertTime(idLocalitaPartenza, 0, 1,
                                   idLocalitaArrivo, "TN");
                    }

                    if (!timesByKey.containsKey(key) && timesByKey.containsKey(ktn) &&!timesByKey.containsKey(kfn)) {
                        insertTime(idLocalitaPartenza, 0, 1,
                                   idLocalitaArrivo, "FN");
                    }
                }

                if ((idLocalitaPartenza == null) && (idLocalitaArrivo != null)) {
                    PassageKey kp = new PassageKey(idLocalitaPartenza, idLocalitaArrivo, "PN");

                    if (!timesByKey.containsKey(kp)) {
                        insertTime(idLocalitaPartenza, 0, 1,
                                   idLocalitaArrivo, "PN");
                    }
                }

                if ((idLocalitaPartenza != null) && (idLocalitaArrivo == null)) {
                    PassageKey ka = new PassageKey(idLocalitaPartenza, idLocalitaArrivo, "AN");

                    if (!timesByKey.containsKey(ka)) {
                        insertTime(idLocalitaPartenza, 0, 1,
                                   idLocalitaArrivo, "AN");
                    }
                }
            }
        }
        
        // Both lists are re-sorted here because insertTime appends new ids at the end.
        Collections.sort(origins, new TrainNumberComparator<>());
        Collections.sort(destinations, new TrainNumberComparator<>());
        
        sortedKeys = null;
    }

    /**
     * Does not reset the modified flag or notify the listener.
     */
    public void clear() {
        this.origins.clear();
        this.destinations.clear();
        timesByKey.clear();

        if (sortedKeys!= null) {
            sortedKeys = null;
        }
    }

    @Override
    public PassageKey keyAt(int i) {
        // The cache is a sorted copy of the key set, so indices follow PassageKey's own ordering
        // and stay valid until the cache is dropped; an index out of range throws.
        if (sortedKeys== null) {
            sortedKeys = new LinkedList<>(this.timesByKey.keySet());
            Collections.sort(sortedKeys);
        }

        return (sortedKeys.get(i));
    }
    
    @Override
    public LinkedList<Integer> getTimes(Integer idLocalitaPartenza, Integer idLocalitaArrivo, String tipo, boolean strictOrder) {
        LinkedList<Integer>  lista = null;
        
        if (tipo == null) {
            tipo = "";
        }
        
        PassageKey key = new PassageKey(idLocalitaPartenza, idLocalitaArrivo, tipo);
        lista = timesByKey.get(key);
        
        // The fallback happens only when the typed key is absent; an existing empty list is
        // returned as it is.
        if ((lista == null) && !tipo.equals("") && !strictOrder) {
            key = new PassageKey(idLocalitaPartenza, idLocalitaArrivo, "");
            lista = timesByKey.get(key);
        }
        
        return (lista);
    }
    
    @Override
    public LinkedList<Integer> getTimes(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder) {
        String tipoTemp = null;
        
        if (passaggio != null) {
            switch (passaggio) {
                case ARRIVO:
                    tipoTemp = "AN";
                    break;
                case PARTENZA:
                    tipoTemp = "PN";
                    break;
                case TRANSITO:
                    tipoTemp = "TN";
                    break;
                    
                default:
                    tipoTemp = "FN";
                    break;
            }
        }
        
        return (getTimes(idLocalitaPartenza, idLocalitaArrivo, tipoTemp, strictOrder));
    }
    
    @Override
    @Deprecated
    public Integer getFirstTime(Integer idLocalitaPartenza, Integer idLocalitaArrivo, String tipo, boolean strictOrder) {
        LinkedList<Integer> times = getTimes(idLocalitaPartenza, idLocalitaArrivo, tipo, strictOrder);
        
        if ((times != null) && (times.size() > 0)) {
            return (times.getFirst());
        }
        
        return (null);
    }
    
    @Override
    @Deprecated
    public Integer getFirstTime(Integer idLocalitaPartenza, Integer idLocalitaArrivo, TipoPassaggio passaggio, boolean strictOrder) {
        String tipoTemp = null;
        
        if (passaggio != null) {
            switch (passaggio) {
                case ARRIVO:
                    tipoTemp = "AN";
                    break;
                case PARTENZA:
                    tipoTemp = "PN";
                    break;
                case TRANSITO:
                    tipoTemp = "TN";
                    break;
                    
                default:
                    tipoTemp = "FN";
                    break;
            }
        }
        
        return (getFirstTime(idLocalitaPartenza, idLocalitaArrivo, tipoTemp, strictOrder));
    }
    
    @Override
    public boolean addTime(Integer idLocalitaPartenza, Integer idLocalitaArrivo, String tipo, int order, int value) {
        if (insertTime(idLocalitaPartenza, value, order, idLocalitaArrivo, tipo)) {
            if (this.orarioListener != null) {
                orarioListener.markLocalityChanged(idLocalita);
            }
            
            modified = true;
            return (true);
        }
        
        return (false);
    }
    
    /**
     * Same as addTime, except that the listener is not notified.
     */
    public boolean addTimeAt(Integer idLocalitaPartenza, int time, int atIndex, Integer idLocalitaArrivo, String tipo) {
        if (insertTime(idLocalitaPartenza, time, atIndex, idLocalitaArrivo, tipo)) {
            modified = true;
            return (true);
        }
        
        return (false);
    }
    
    /**
     * Creates the key if needed, then stores value at position order. The value is appended when
     * order is one past the end, replaces the current entry when order is within the list, and is
     * ignored when value is 0 or order is further out. With [600, 720], order 3 appends, order 1
     * replaces 600, and order 5 does nothing. order must be at least 1.
     */
    private boolean insertTime(Integer idLocalitaPartenza, int value, int order, Integer idLocalitaArrivo, String tipo) {
  
        if ((idLocalitaPartenza == null) && (idLocalitaArrivo == null)) return (false);

        // gli archi devono terminare e iniziare in questa località
        if (orario != null){
            // These checks run before any state change, so a rejected call leaves the table
            // untouched.
            if (idLocalitaPartenza != null && orario.getRete().getArchi().get(idLocalitaPartenza).idLocalitaDestinazione != idLocalita) return (false);
            if (idLocalitaArrivo != null && orario.getRete().getArchi().get(idLocalitaArrivo).idLocalitaProvenienza != idLocalita) return (false);
        }
        
        
        // The key set may change below, so the sorted cache is dropped.
        sortedKeys = null;
        
        if (!origins.contains(idLocalitaPartenza)) {
            this.origins.add(idLocalitaPartenza);
        }
        
        if (!destinations.contains(idLocalitaArrivo)) {
            this.destinations.add(idLocalitaArrivo);
        }
        
        PassageKey key = new PassageKey(idLocalitaPartenza, idLocalitaArrivo, tipo);
        LinkedList<Integer> lista = timesByKey.get(key);
        
        if (lista == null) {
            lista = new LinkedList<>();
            timesByKey.put(key, lista);
        }
        
        if ((value != 0) && (lista.size() >= order - 1)) {
            if (lista.size() == order - 1) {
                lista.addLast(value);
            } else {
                lista.set(order - 1, value);
            }
        }
        
        // Returns true for any accepted arc pair, whether or not a time was stored.
        return (true);
    }
    
    @Override
    public void removeTime(Integer idLocalitaPartenza, Integer idLocalitaArrivo, String tipo) {   
        sortedKeys = null;
        PassageKey key = new PassageKey(idLocalitaPartenza, idLocalitaArrivo, tipo);
        
        timesByKey.remove(key);
        modified = true;
        
        if (orarioListener != null) {
            orarioListener.markLocalityChanged(idLocalita);
        }
    }

    /**
     * The same removal as removeTime, but without notifying the listener.
     */
    public void discardTime(Integer idLocalitaPartenza, Integer idLocalitaArrivo, String tipo) {    
        sortedKeys = null;
        PassageKey key = new PassageKey(idLocalitaPartenza, idLocalitaArrivo, tipo);
        timesByKey.remove(key);
        modified = true;
    }
    
    @Override
    public int size() {
        return (timesByKey.size());
    }
    
    @Override
    public int countNonEmpty() {
        int count = 0;
        
        for (LinkedList<Integer> list : timesByKey.values()) {
            if (!list.isEmpty()) {
                ++count;
            }
        }
        
        return (count);
    }
    
    @Override
    public void removeValue(int value) {
        for (Iterator<Map.Entry<PassageKey, LinkedList<Integer>>> iterator =
                            timesByKey.entrySet().iterator(); iterator.hasNext();) {
            LinkedList<Integer> lista = iterator.next().getValue();

            if (lista != null) {
                for (Iterator<Integer> iterator2 = lista.iterator(); iterator2.hasNext();) {
                    // The Integer is unboxed for == against the int, so this compares values
                    // rather than references.
                    if (iterator2.next() == (value)) {
                        iterator2.remove();
                        modified = true;
                    }
                }

                if (lista.isEmpty()) {
                    iterator.remove();
                    modified = true;
                }
            }
        }

        if ((modified) && (orarioListener != null)) {
            orarioListener.markLocalityChanged(idLocalita);
        }
    }
    
    @Override
    public void removeStation(int stazioneID) {
        for (Iterator<Map.Entry<PassageKey, LinkedList<Integer>>> iterator =
                            timesByKey.entrySet().iterator(); iterator.hasNext();) {
            PassageKey key = iterator.next().getKey();

            if (Objects.equals(key.getOrigin(), stazioneID) ||
                        Objects.equals(key.getDestination(), stazioneID)) {
                iterator.remove();
                modified = true;
            }
        }

        // The flag may still be set from an earlier change, so after an addTime without
        // resetModified, even a call that matches nothing notifies.
        if ((modified) && (orarioListener != null)) {
            orarioListener.markLocalityChanged(idLocalita);
        }
    }
    
    @Override
    public Iterable<PassageRecord> toEntries() {
        Set<PassageRecord> entries = new HashSet<>();
        
        for (Map.Entry<PassageKey, LinkedList<Integer>> entry : timesByKey.entrySet()) {
            PassageKey key = entry.getKey();
            int sequence = 1;
            
            for (int time : entry.getValue()) {
                PassageRecord record = new PassageRecord();
                record.origin = key.getOrigin();
                record.destination = key.getDestination();
                record.time = time;
                record.type = key.getType();
                record.sequence = sequence++;
                
                entries.add(record);
            }
        }
        
        return (entries);
    }
    
    public boolean isModified() {
        return (modified);
    }
    
    /**
     * This is the only way to clear the flag; clear leaves it set.
     */
    public void resetModified() {
        this.modified = false;
    }
}
