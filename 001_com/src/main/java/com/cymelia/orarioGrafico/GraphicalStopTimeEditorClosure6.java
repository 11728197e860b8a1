/*
 * Passes focus-lost events to the editor's jTextFieldSuppSTFocusLost; FocusAdapter's empty
 * focusGained remains, so only focus leaving the component calls the editor.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class GraphicalStopTimeEditorClosure6
extends FocusAdapter {
    final GraphicalStopTimeEditor editor;

    GraphicalStopTimeEditorClosure6(GraphicalStopTimeEditor graphicalStopTimeEditor) {
        this.editor = graphicalStopTimeEditor;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        this.editor.jTextFieldSuppSTFocusLost(focusEvent);
    }
}
