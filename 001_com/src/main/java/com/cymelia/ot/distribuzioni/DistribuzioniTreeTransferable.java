package com.cymelia.ot.distribuzioni;

import com.cymelia.fondamentali.TrainRef;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Set;

/**
 * The trains dragged within the distributions tree. The set is handed over as it is, whatever
 * flavor is asked for.
 */
public class DistribuzioniTreeTransferable implements Transferable {

    private final Set<TrainRef> treni;

    public DistribuzioniTreeTransferable(Set<TrainRef> treni) {
        this.treni = treni;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // Only the string flavor is offered, but the object handed over is always the set.
        return new DataFlavor[] {DataFlavor.stringFlavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.stringFlavor.equals(flavor);
    }

    /**
     * The flavor is not checked; every call returns the constructor's set itself, not a copy.
     */
    @Override
    public Object getTransferData(DataFlavor flavor) {
        return treni;
    }
}
