/*
 * Makes the drawing panel a drop target for locality names given as strings. importData places the
 * dropped locality at the drop point, redraws the panel, and stores the name in localitaDroppata.
 * Each rejected or failed import sets that field to null, so the source list keeps its item.
 */
package com.cymelia.graforete2;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.TransferHandler;

public class PanelTransferHandler extends TransferHandler {
    private int[] indices = null;
    private int addIndex = -1;
    private int addCount = 0;
    private LayerInfrastruttura li;
    
    public PanelTransferHandler(LayerInfrastruttura li) {
        this.li = li;
    }
    
    @Override
    public boolean canImport(TransferSupport support) {
        if(!support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            return false;
        }
        return true;
    }
    
    @Override
    public boolean importData(TransferHandler.TransferSupport info) {
        // Non-drop transfers such as paste are refused.
        if (!info.isDrop())
        { 
            li.localitaDroppata = null;
            return false;
        }
  
        Transferable t = info.getTransferable();
        String data = null;
        Point p = null;
        try {
            data = (String) t.getTransferData(DataFlavor.stringFlavor);
            p = info.getDropLocation().getDropPoint();
            // Reject drops outside the drawing panel
            if (! new Rectangle(0,0, li.pannelloGrafico.getWidth(), li.pannelloGrafico.getHeight()).contains(p)) {
                li.localitaDroppata = null;
                return false;
            }
        }
        catch (Exception e) { 
            li.localitaDroppata = null;
            return false; 
        }
        
        li.posizionaLocalitaSenzaCoordinate(data, p);
        li.invalidaArchi();
        li.invalidaBackBuffer();
        li.pannelloGrafico.repaint(); 
        // This is set only after the locality has been placed.
        li.localitaDroppata = data;
        return true;
    }
}
