/*
 * Forwards only key-release events to the owning ArchiEditor's onNameFilterKey handler; pressed
 * and typed keys reach the adapter's empty methods.
 */
package com.cymelia.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/*package*/ class KeyReleaseListener extends KeyAdapter {

    final ArchiEditor owner;

    KeyReleaseListener(ArchiEditor owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent evt) {
        owner.onNameFilterKey(evt);
    }

}
