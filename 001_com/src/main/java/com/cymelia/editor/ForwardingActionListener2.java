/*
 * Forwards each action event to deleteSelectedRanks on the RanksFrame passed at construction, so
 * any source it is registered on triggers that deletion.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingActionListener2 implements ActionListener {
    final RanksFrame target;

    ForwardingActionListener2(RanksFrame target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        target.deleteSelectedRanks(actionEvent);
    }
}
