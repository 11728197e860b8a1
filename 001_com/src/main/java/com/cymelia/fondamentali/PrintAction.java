/*
 * A Swing action that asks its document handle to print; WindowPlacement binds it to Ctrl+P on
 * document windows.
 */
package com.cymelia.fondamentali;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PrintAction extends AbstractAction {

    final DocumentHandle dh;

    PrintAction(DocumentHandle dh) {
        this.dh = dh;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        dh.print();
    }
}
