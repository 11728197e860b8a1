/*
 * Orders Describable objects by the description each one gives for the code type fixed at
 * construction, using String.compareTo, which is case-sensitive and compares UTF-16 code units. A
 * null object counts the same as one without a description.
 */
package com.cymelia.strutture;

import com.cymelia.core.operators.Describable;

import java.util.Comparator;

public class ComparatoreNomeUnivocoTipiCodice
implements Comparator<Describable> {
    private IDatiTipoCodice tipoCodice;

    public ComparatoreNomeUnivocoTipiCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
    }

    @Override
    public int compare(Describable describable, Describable describable2) {
        String string = describable == null ? null : describable.getDescrizione(this.tipoCodice);
        String string2 = describable2 == null ? null : describable2.getDescrizione(this.tipoCodice);
        // missing or empty descriptions sort last
        if (!(string == null || string.isEmpty())) {
            if (!(string2 == null || string2.isEmpty())) return string.compareTo(string2);
            return -1;
        }
        // Two blank sides tie, so null against "" returns 0.
        if (string2 == null || string2.isEmpty()) return 0;
        return 1;
    }
}
