/*
 * Holds only the editor given at construction. Every action event it receives, from whatever
 * source, ends in the same save handler.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends generic action events to CompositionEditor.onSaveClicked.
 */
class CompositionEditorActionListener
        implements ActionListener {
    final CompositionEditor editor;

    CompositionEditorActionListener(CompositionEditor compositionEditor) {
        this.editor = compositionEditor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.editor.onSaveClicked(e);
    }
}
