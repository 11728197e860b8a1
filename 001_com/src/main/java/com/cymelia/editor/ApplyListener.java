/*
 * Relays the apply button's action event to the owning MultipleTrainsetEditor, which checks the
 * fields and then updates the compositions.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*package*/ class ApplyListener implements ActionListener {

    final MultipleTrainsetEditor owner;

    ApplyListener(MultipleTrainsetEditor owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onApply(evt);
    }

}
