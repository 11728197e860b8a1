/*
 * A Swing action that closes the document handle it wraps; WindowPlacement binds it to Ctrl+W on
 * document windows.
 */
package com.cymelia.fondamentali;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseAction extends AbstractAction {

    final DocumentHandle dh;

    CloseAction(DocumentHandle dh) {
        this.dh = dh;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        dh.close();
    }
}
