package com.cymelia.micro.distribuzioni;

import com.cymelia.data.model.TrenoRiferimento;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Set;

/**
 * The trains, and the tree leaves they come from, dragged within the train bundles tree. The set of
 * trains is handed over whatever flavor is asked for.
 */
public class TrainBundlesTreeTransferable implements Transferable {

    private final Set<TrenoRiferimento> treni;
    private final Set<TrainBundlesTreeMutableTreeNode> foglie;

    public TrainBundlesTreeTransferable(Set<TrenoRiferimento> treni, Set<TrainBundlesTreeMutableTreeNode> foglie) {
        this.treni = treni;
        // The sets are held as given, not copied; later changes to them show in the transfer.
        this.foglie = foglie;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {DataFlavor.stringFlavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.stringFlavor.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) {
        // The flavor is not checked: any flavor gets the Set of trains, never a String.
        return treni;
    }
}
