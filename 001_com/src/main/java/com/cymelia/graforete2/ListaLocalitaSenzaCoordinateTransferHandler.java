/*
 * Serves as the drag source for a Swing list of localities that have no coordinates, and only
 * supports MOVE. exportString records the index of the first selected item and exports its text.
 * exportDone removes that item only when the shared LayerInfrastruttura field localitaDroppata
 * matches it, which PanelTransferHandler sets on a successful drop.
 */
package com.cymelia.graforete2;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

public class ListaLocalitaSenzaCoordinateTransferHandler extends TransferHandler {
    /**
     * Row of the dragged item; null outside a drag, and always reset in exportDone.
     */
    private Integer index = null;
    private int addIndex = -1;
    private LayerInfrastruttura li;
    
    ListaLocalitaSenzaCoordinateTransferHandler(LayerInfrastruttura li) {
        this.li = li;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        return new StringSelection(exportString(c));
    }
    
    @Override
    public int getSourceActions(JComponent c) {
        return MOVE;
    }
    
    @Override
    protected void exportDone(JComponent c, Transferable data, int action) {
        // The item leaves the list only if the panel accepted the drop of that same locality
        if (index != null ) {
            DefaultListModel listModel = (DefaultListModel) ((JList)c).getModel();
            String descLocalita = (String) listModel.get(index);
            // A failed drop leaves localitaDroppata null, so the item stays in the list.
            if (li.localitaDroppata != null && li.localitaDroppata.equals(descLocalita))
                listModel.remove(index);
        }
        index = null;
    }
    
    protected String exportString(JComponent c) {
        JList list = (JList)c;
        int[] indeces = list.getSelectedIndices();
        if (indeces.length == 0)
            return null;
        // With a multiple selection, only the first selected row is exported and can be removed.
        index = indeces[0];
        List<String> selected = list.getSelectedValuesList();
        if ( !selected.isEmpty()) {
            return selected.get(0);
        }
        else {
            return null;
        }
    }
}
