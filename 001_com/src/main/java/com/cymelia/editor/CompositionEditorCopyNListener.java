/*
 * One listener per editor instance. Each press is forwarded with its event unchanged, and this
 * class does no checks of its own before the copy handler runs.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the copy-N button action to CompositionEditor.onCopyNClicked.
 */
class CompositionEditorCopyNListener
        implements ActionListener {
    final CompositionEditor editor;

    CompositionEditorCopyNListener(CompositionEditor compositionEditor) {
        this.editor = compositionEditor;
    }

    @Override
    public void actionPerformed(ActionEvent action) {
        this.editor.onCopyNClicked(action);
    }
}
