/*
 * Forwards each delete-button action to the frame's onDeleteClicked, where the location-type
 * deletion checks are performed.
 */
package com.cymelia.editor;

class TipiDiLocalitaDeleteListener implements java.awt.event.ActionListener {

    final TipiDiLocalitaFrame frame;

    TipiDiLocalitaDeleteListener(TipiDiLocalitaFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        frame.onDeleteClicked(evt);
    }
}
