/*
 * Passes each mouse click on the arc type table to the frame's onTableMouseClicked, which ignores
 * everything but double clicks.
 */
package com.cymelia.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TipiDiArchiMouseListener extends MouseAdapter {
    final TipiDiArchiFrame frame;

    TipiDiArchiMouseListener(TipiDiArchiFrame frame)
    {
        this.frame = frame;
    }

    public void mouseClicked(MouseEvent evt)
    {
        frame.onTableMouseClicked(evt);
    }
}
