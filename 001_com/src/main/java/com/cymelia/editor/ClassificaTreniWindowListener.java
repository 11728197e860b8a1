/*
 * Forwards window-closing events to the frame's onWindowClosing, which runs close() to save the
 * layout and dispose.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;

class ClassificaTreniWindowListener extends WindowAdapter {
    final ClassificaTreniFrame frame;

    ClassificaTreniWindowListener(ClassificaTreniFrame frame) {
        this.frame = frame;
    }

    @Override
    public void windowClosing(java.awt.event.WindowEvent evt) {
        frame.onWindowClosing(evt);
    }
}
