/*
 * Keeps no state besides the editor it was built with. The event object is passed on unchanged, so
 * the handler receives the original source and command.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the apply button action to CompositionEditor.applyRollingStockData.
 */
class CompositionEditorApplyListener
        implements ActionListener {
    final CompositionEditor editor;

    CompositionEditorApplyListener(CompositionEditor compositionEditor) {
        this.editor = compositionEditor;
    }

    @Override
    public void actionPerformed(ActionEvent action) {
        this.editor.applyRollingStockData(action);
    }
}
