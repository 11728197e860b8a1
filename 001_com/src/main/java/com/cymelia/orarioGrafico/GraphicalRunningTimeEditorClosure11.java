/*
 * Passes focus-lost events to the editor's jTextFieldMRTFocusLost; focusGained keeps
 * FocusAdapter's empty default, so only losing focus reaches the editor, with the event unchanged.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class GraphicalRunningTimeEditorClosure11
extends FocusAdapter {
    final GraphicalRunningTimeEditor editor;

    GraphicalRunningTimeEditorClosure11(GraphicalRunningTimeEditor graphicalRunningTimeEditor) {
        this.editor = graphicalRunningTimeEditor;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        this.editor.jTextFieldMRTFocusLost(focusEvent);
    }
}
