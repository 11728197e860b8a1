/*
 * Relays focus-lost events to jTextFieldAddSTFocusLost on the GraphicalStopTimeEditor; only
 * focusLost is overridden, so gaining focus stays a no-op from FocusAdapter.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class GraphicalStopTimeEditorClosure4
extends FocusAdapter {
    final GraphicalStopTimeEditor editor;

    GraphicalStopTimeEditorClosure4(GraphicalStopTimeEditor graphicalStopTimeEditor) {
        this.editor = graphicalStopTimeEditor;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        this.editor.jTextFieldAddSTFocusLost(focusEvent);
    }
}
