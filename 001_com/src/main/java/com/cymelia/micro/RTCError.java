/*
 * Collects the failure messages for one train or one family, keyed by variant label, as filled by
 * MultipleRTCalculator.addRTCError.
 */
package com.cymelia.micro;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.HashMap;
import java.util.Map;

class RTCError {
    
    /**
     * Only one id is meaningful: the train constructor sets idFamiglia to 0, and the family
     * constructor sets idTreno to null.
     */
    private final TrenoRiferimento idTreno;
    private final int idFamiglia;
    private final Map<String, String> mapErrori;

    public RTCError(TrenoRiferimento idTreno) {
        this.idTreno = idTreno;
        this.idFamiglia = 0;
        mapErrori = new HashMap<>();
    }
    
    public RTCError(int idFamiglia) {
        this.idTreno = null;
        this.idFamiglia = idFamiglia;
        mapErrori = new HashMap<>();
    }
    
    /**
     * A second message for the same variant replaces the first.
     */
    public void addError(String variante, String messaggio){
        mapErrori.put(variante, messaggio);
    }
    
    public TrenoRiferimento getIDTreno() {
        return idTreno;
    }

    public int getIdFamiglia() {
        return idFamiglia;
    }

    /**
     * Returns the live map, so callers see later additions.
     */
    public Map<String, String> getMapErrori() {
        return mapErrori;
    }
}
