/*
 * Keeps only the editor reference. The import handler runs on the event thread that delivers the
 * button action, with the event passed through unchanged.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the import button action to CompositionEditor.onImportRollingStockClicked.
 */
class CompositionEditorImportListener
        implements ActionListener {
    final CompositionEditor editor;

    CompositionEditorImportListener(CompositionEditor compositionEditor) {
        this.editor = compositionEditor;
    }

    @Override
    public void actionPerformed(ActionEvent action) {
        this.editor.onImportRollingStockClicked(action);
    }
}
