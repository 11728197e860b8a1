/*
 * Mutable record of one measured delay: the train, the passage in its route, the day number, the
 * delay and whether it belongs to the departure or the arrival. The second constructor copies each
 * of the eight fields from another instance.
 */
package com.cymelia.importazioni;

import com.cymelia.strutture.TipoPassaggio;

public class DatiScostamento {
    public int idTreno;
    public int passaggio;
    public int giornata;
    public Integer ora;
    public Integer differenza;
    public boolean partenza;
    public Integer idBinarioPiazzamento;
    public TipoPassaggio tipoPassaggio;

    public DatiScostamento() {
    }

    public DatiScostamento(DatiScostamento ds) {
        idTreno = ds.idTreno;
        passaggio = ds.passaggio;
        giornata = ds.giornata;
        ora = ds.ora;
        differenza = ds.differenza;
        partenza = ds.partenza;
        idBinarioPiazzamento = ds.idBinarioPiazzamento;
        tipoPassaggio = ds.tipoPassaggio;
    }

}
