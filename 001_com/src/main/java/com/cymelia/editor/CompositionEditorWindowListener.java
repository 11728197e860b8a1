/*
 * Only windowClosing is overridden; the other window events keep the adapter's empty defaults.
 * Closing is left entirely to onWindowClosing.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CompositionEditorWindowListener
        extends WindowAdapter {
    final CompositionEditor editor;

    CompositionEditorWindowListener(CompositionEditor compositionEditor) {
        this.editor = compositionEditor;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.editor.onWindowClosing(e);
    }
}
