/*
 * Pairs a train reference with an int giornata, stored unchecked in package-visible, non-final
 * fields.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.data.model.TrenoRiferimento;

public class IDTrenoGiornata {
    TrenoRiferimento idTreno;
    int giornata;

    public IDTrenoGiornata(TrenoRiferimento idTreno, int giornata) {
        this.idTreno = idTreno;
        this.giornata = giornata;
    }
}
