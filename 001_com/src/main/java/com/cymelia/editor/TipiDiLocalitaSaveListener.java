/*
 * Forwards each save-button action to the frame's onSaveClicked, which saves only when the
 * scenario is editable.
 */
package com.cymelia.editor;

class TipiDiLocalitaSaveListener implements java.awt.event.ActionListener {

    final TipiDiLocalitaFrame frame;

    TipiDiLocalitaSaveListener(TipiDiLocalitaFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        frame.onSaveClicked(evt);
    }
}
