/*
 * Forwards each mouse click on the table to the frame's onTableMouseClicked, which acts only on
 * double clicks.
 */
package com.cymelia.editor;

import java.awt.event.MouseAdapter;

class TipiDiLocalitaMouseListener extends MouseAdapter {

    final TipiDiLocalitaFrame frame;

    TipiDiLocalitaMouseListener(TipiDiLocalitaFrame frame) {
        this.frame = frame;
    }

    @Override
    public void mouseClicked(java.awt.event.MouseEvent evt) {
        frame.onTableMouseClicked(evt);
    }
}
