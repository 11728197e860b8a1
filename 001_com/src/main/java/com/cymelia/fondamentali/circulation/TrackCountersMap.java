package com.cymelia.fondamentali.circulation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An instance of this class associates to each track six counters.
 * Values recorded in each counter are summarised by a percentile.
 */

public class TrackCountersMap
{    
    /**
     * Keeps the track order of the constructor list, so every getter returns tracks in that order.
     */
    private Map<Integer, TrackCounters> mappa = new LinkedHashMap<>();
    
    // Associate to each track in list a set of empty counters
    TrackCountersMap(List<Integer> tracce)
    {
        int i = 0;
        for(int numeroTraccia: tracce)
        {                        
            i++;
            
            // i counts from 1, so the last track in the list gets the station-edge flag.
            mappa.put(numeroTraccia, new TrackCounters(i == 1, 
                    i == tracce.size()));
        }
    }
    
    // Record a value in the first counter of the track
    void addPrimoConteggio(int numeroTraccia, int valore)
    {
        // Values for tracks that are not in the map are dropped without error.
        if(mappa.containsKey(numeroTraccia))
        {
            mappa.get(numeroTraccia).addPrimo(valore);
        }        
    }
    
    // Record a value in the second counter of the track
    void addSecondoConteggio(int numeroTraccia, int valore)
    {
        if(mappa.containsKey(numeroTraccia))
        {
            mappa.get(numeroTraccia).addSecondo(valore);
        }        
    }
    
    // Record a value in the third counter of the track
    void addTerzoConteggio(int numeroTraccia, int valore)
    {
        if(mappa.containsKey(numeroTraccia))
        {
            mappa.get(numeroTraccia).addTerzo(valore);
        }
    }
    
    // Record a value in the fourth counter of the track
    void addQuartoConteggio(int numeroTraccia, int valore)
    {
        if (mappa.containsKey(numeroTraccia))
        {
            mappa.get(numeroTraccia).addQuarto(valore);
        }
    }

    // Record a value in the fifth counter of the track
    void addQuintoConteggio(int numeroTraccia, int valore)
    {
        if (mappa.containsKey(numeroTraccia))
        {
            mappa.get(numeroTraccia).addQuinto(valore);
        }
    }

    // Record a value in the sixth counter of the track
    public void addSestoConteggio(int numeroTraccia, int valore)
    {
        if (mappa.containsKey(numeroTraccia))
        {
            mappa.get(numeroTraccia).addSesto(valore);
        }
    }    

    public Map<Integer, Integer> getPrimoConteggio()
    {
        Map<Integer, Integer> risultato = new LinkedHashMap<>();
        // Tracks whose counter is missing are left out of the result, not mapped to null.
        for(int traccia: mappa.keySet())
        {
            if((mappa.get(traccia).getPrimo()) != null)
                risultato.put(traccia, mappa.get(traccia).getPrimo());
        }
        
        return risultato;
    }
    
    public Map<Integer, Integer> getSecondoConteggio()
    {
        Map<Integer, Integer> risultato = new LinkedHashMap<>();
        for(int traccia: mappa.keySet())
        {
            if((mappa.get(traccia).getSecondo()) != null)
                risultato.put(traccia, mappa.get(traccia).getSecondo());
        }
        
        return risultato;
    }
    
    public Map<Integer, Integer> getTerzoConteggio()
    {
        Map<Integer, Integer> risultato = new LinkedHashMap<>();
        for(int traccia: mappa.keySet())
        {
            if((mappa.get(traccia).getTerzo()) != null)
                risultato.put(traccia, mappa.get(traccia).getTerzo());
        }
        
        return risultato;
    }
    
    public Map<Integer, Integer> getQuartoConteggio()
    {
        Map<Integer, Integer> risultato = new LinkedHashMap<>();
        for (int traccia : mappa.keySet())
        {
            if ((mappa.get(traccia).getQuarto()) != null)
                risultato.put(traccia, mappa.get(traccia).getQuarto());
        }

        return risultato;
    }

    public Map<Integer, Integer> getQuintoConteggio()
    {
        Map<Integer, Integer> risultato = new LinkedHashMap<>();
        for (int traccia : mappa.keySet())
        {
            if ((mappa.get(traccia).getQuinto()) != null)
                risultato.put(traccia, mappa.get(traccia).getQuinto());
        }

        return risultato;
    }

    public Map<Integer, Integer> getSestoConteggio()
    {
        Map<Integer, Integer> risultato = new LinkedHashMap<>();
        for (int traccia : mappa.keySet())
        {
            if ((mappa.get(traccia).getSesto()) != null)
                risultato.put(traccia, mappa.get(traccia).getSesto());
        }

        return risultato;
    }

    public void addSixthCount(int numeroTraccia, int valore)
    {
        addSestoConteggio(numeroTraccia, valore);
    }

    public Map<Integer, Integer> firstCounts()
    {
        return getPrimoConteggio();
    }

    public Map<Integer, Integer> secondCounts()
    {
        return getSecondoConteggio();
    }

    public Map<Integer, Integer> fifthCounts()
    {
        return getQuintoConteggio();
    }

    public Map<Integer, Integer> sixthCounts()
    {
        return getSestoConteggio();
    }
}
