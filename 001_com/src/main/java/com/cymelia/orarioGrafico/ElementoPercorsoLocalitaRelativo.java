/*
 * Plain holder of a train's entry and exit differences at a location identified by progressivo on
 * a given day, where null means the difference is absent.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.data.model.TrenoRiferimento;

public class ElementoPercorsoLocalitaRelativo {

    public TrenoRiferimento idTreno;
    public int progressivo;
    public int giornata;
    public Integer differenzaIngresso, differenzaUscita;

}
