/*
 * Relays the refresh button's action events to ShuntingFrame.onRefresh, which reloads the
 * location's trains, depots and table.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener implements ActionListener {

    final ShuntingFrame owner;

    RefreshListener(ShuntingFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.onRefresh(event);
    }

}
