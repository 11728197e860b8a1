/*
 * Relays clicks on the minimum turnback time "no change" checkbox to the editor, which enables the
 * time field only while that box is cleared.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*package*/ class MinTurnbackNoChangeListener implements ActionListener {

    final MultipleTrainsetEditor owner;

    MinTurnbackNoChangeListener(MultipleTrainsetEditor owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onMinTurnbackNoChange(evt);
    }

}
