/*
 * Relays clicks on the train length "no change" checkbox to the editor, which enables the length
 * field only while that box is cleared.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*package*/ class TrainLengthNoChangeListener implements ActionListener {

    final MultipleTrainsetEditor owner;

    TrainLengthNoChangeListener(MultipleTrainsetEditor owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onTrainLengthNoChange(evt);
    }

}
