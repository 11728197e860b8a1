package com.cymelia.rostering;

import java.util.Comparator;

/**
 * Confronta le composizioni dei treni in base all'ora di arrivo; a parità di
 * ora confronta gli identificativi dei treni. Per oggetti di altro tipo
 * restituisce 0.
 */
public class ComparatoreArrivoComposizioni<E> implements Comparator<E> {

    @Override
    public int compare(Object o1, Object o2) {

        // If either object is not a ComposizioneTrenoOraria, the two count as equal.
        if (o1 instanceof ComposizioneTrenoOraria && o2 instanceof ComposizioneTrenoOraria) {
            ComposizioneTrenoOraria composizione1 = (ComposizioneTrenoOraria) o1;
            ComposizioneTrenoOraria composizione2 = (ComposizioneTrenoOraria) o2;
            if (composizione1.getOrarioFine() != composizione2.getOrarioFine()) {
                // A negative result puts the earlier end time first. For example, 600 against 650
                // gives -50.
                return (composizione1.getOrarioFine() - composizione2.getOrarioFine());
            } else {
                return composizione1.getIdTreno().compareTo(composizione2.getIdTreno());
            }
        } else {
            return 0;
        }
    }

}
