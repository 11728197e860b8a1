/*
 * Gathers values for one track into up to six FrequencyHistogram counters and reports each as a
 * single percentile. The two edge flags given to the constructor decide which counters exist. The
 * add methods record a value only into counters that exist, and silently drop values for absent
 * ones. Each getter returns null for an absent counter; otherwise it returns a percentile of
 * everything recorded so far.
 */
package com.cymelia.fondamentali.circulation;

/**
 * An instance of this class contains counters for one single track.
 * For each track, six counters are stored in class.
 */

public class TrackCounters
{
    /**
     * Percentile reported by the first five getters; the sixth uses 90 instead.
     */
    private final static int DEFAULT_PERCENTILE = 10;

    private FrequencyHistogram primo;

    private FrequencyHistogram secondo;

    private FrequencyHistogram terzo;

    private FrequencyHistogram quarto;

    /**
     * Created at declaration rather than in the constructor, so it exists for every track, and
     * addQuinto needs no null check.
     */
    private FrequencyHistogram quinto = new FrequencyHistogram();

    private FrequencyHistogram sesto;
    
    TrackCounters
    (
        boolean bordoCorridoio, 
        boolean bordoStazione
    )
    {
        // Third and fourth exist only when neither flag is set, the second only without
        // bordoCorridoio, and the first only without bordoStazione. For example, with both flags
        // true, only quinto and sesto exist.
        terzo = !bordoCorridoio && !bordoStazione ? 
                new FrequencyHistogram() : null;
                                
        quarto = !bordoCorridoio && !bordoStazione ? 
                new FrequencyHistogram() : null;
        
        secondo = !bordoCorridoio ? new FrequencyHistogram() : null;
        primo = !bordoStazione ? new FrequencyHistogram() : null;
        sesto = new FrequencyHistogram();
    }
    
    void addPrimo(int valore)
    {
        if(primo != null)
            primo.increment(valore);
    }
    
    void addSecondo(int valore)
    {
        if(secondo != null)
            secondo.increment(valore);
    }
    
    void addTerzo(int valore)
    {
        if(terzo != null)
            terzo.increment(valore);
    }
    
    void addQuarto(int valore)
    {
        if(quarto != null)
            quarto.increment(valore);
    }

    void addQuinto(int valore)
    {
        quinto.increment(valore);
    }

    void addSesto(int valore)
    {
        if (sesto != null)
            sesto.increment(valore);
    }
    
    Integer getPrimo()
    {
        if(primo == null)
        {
            return null;
        }
        
        return primo.percentile(DEFAULT_PERCENTILE);
    }
    
    Integer getSecondo()
    {
        if(secondo == null)
        {
            return null;
        }
        
        return secondo.percentile(DEFAULT_PERCENTILE);
    }
    
    Integer getTerzo()
    {
        if(terzo == null)
        {
            return null;
        }
        
        return terzo.percentile(DEFAULT_PERCENTILE);
    }
    
    Integer getQuarto()
    {
        if(quarto == null)
        {
            return null;
        }
        
        return quarto.percentile(DEFAULT_PERCENTILE);
    }

    Integer getQuinto()
    {
        if(quinto == null)
        {
            return null;
        }
        
        return quinto.percentile(DEFAULT_PERCENTILE);
    }
    
    Integer getSesto()
    {
        if (sesto == null)
        {
            return null;
        }

        // Unlike the other counters, sesto is summarised at the 90th percentile, not
        // DEFAULT_PERCENTILE.
        return sesto.percentile(90);
    }
}
