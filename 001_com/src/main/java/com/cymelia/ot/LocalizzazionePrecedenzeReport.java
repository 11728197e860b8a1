/*
 * Plain data row of the precedence table: two trains, a location, passaggio1 and a track id in
 * piazzamentoStimato.
 */
package com.cymelia.ot;

import com.cymelia.data.model.TrenoRiferimento;

public class LocalizzazionePrecedenzeReport {
    public TrenoRiferimento idTreno1;
    public TrenoRiferimento idTreno2;
    public int idLocalita;
    public int passaggio1;
    public int piazzamentoStimato;
    public LocalizzazionePrecedenzeReport() {
    }
}
