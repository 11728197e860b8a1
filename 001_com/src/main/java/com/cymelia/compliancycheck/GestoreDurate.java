/*
 * Groups trains by station pair and journey duration in a list of Durate entries. addDurata either
 * appends a train to an existing entry or stores a new one, and both lookups scan the whole list
 * for the matching pair. All state lives in one list, which reset empties.
 */
package com.cymelia.compliancycheck;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GestoreDurate {
    private List<Durate> durate;
    
    public GestoreDurate() {
        durate = new ArrayList<>();
    }

    public void addDurata(String stazionePartenza, String stazioneDestinazione, int durata, TrenoRiferimento treno) {
        Durate nuovaDurate = new Durate(stazionePartenza, stazioneDestinazione, durata, treno);
        // contains and indexOf rely on Durate.equals; on a match the new object is discarded and
        // only its train is kept.
        if(durate.contains(nuovaDurate))
            durate.get(durate.indexOf(nuovaDurate)).treni.add(treno);
        else
            durate.add(nuovaDurate);
    }

    public Map<Integer, Integer> getDurate(String stazionePartenza, String stazioneDestinazione) {
        Map<Integer, Integer> durateGiuste = new HashMap<>();
        for(Durate d : durate) {
            // If two entries share the pair and the duration, the later one overwrites the count.
            if(d.stazionePartenza.equals(stazionePartenza) && d.stazioneDestinazione.equals(stazioneDestinazione))
                durateGiuste.put(d.durata, d.treni.size());
        }
        return durateGiuste;
    }

    public List<TrenoRiferimento> getTreniDurata(String stazionePartenza, String stazioneDestinazione, int durata) {
        for(Durate d : durate) {
            if(d.stazionePartenza.equals(stazionePartenza) && d.stazioneDestinazione.equals(stazioneDestinazione) && d.durata == durata) {
                // Returns the entry's own list, so a caller that modifies it changes the stored
                // data.
                return d.treni;
            }
        }
        return new ArrayList<>();
    }
    
    void reset() {
        durate.clear();
    }
}
