/*
 * A Swing action that saves through its document handle; WindowPlacement binds it to Ctrl+S on
 * document windows.
 */
package com.cymelia.fondamentali;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SaveAction extends AbstractAction {

    final DocumentHandle dh;

    SaveAction(DocumentHandle dh) {
        this.dh = dh;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        dh.save();
    }
}
