/*
 * Relays the cancel button's action event to the owning editor, which enables its parent and
 * disposes itself without changing any composition.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*package*/ class CancelListener2 implements ActionListener {

    final MultipleTrainsetEditor owner;

    CancelListener2(MultipleTrainsetEditor owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onCancel(evt);
    }

}
