/*
 * Holds the train of one accepted OFF row; the reference is set once by the constructor and only
 * read afterwards.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.data.model.TrenoRiferimento;

public class TrenissimoTrainOffRow {
    private TrenoRiferimento idTreno;
    
    public TrenissimoTrainOffRow(TrenoRiferimento idTreno) {
        this.idTreno = idTreno;
    }
    
    public TrenoRiferimento getIdTreno() {
        return idTreno;
    }
}
