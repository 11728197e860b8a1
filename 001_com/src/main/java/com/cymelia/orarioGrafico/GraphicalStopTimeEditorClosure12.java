/*
 * Sends focus-lost events to the stop-time editor's jTextFieldSTFocusLost; focusGained inherits
 * FocusAdapter's no-op, so only losing focus reaches the editor.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class GraphicalStopTimeEditorClosure12
extends FocusAdapter {
    final GraphicalStopTimeEditor editor;

    GraphicalStopTimeEditorClosure12(GraphicalStopTimeEditor graphicalStopTimeEditor) {
        this.editor = graphicalStopTimeEditor;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        this.editor.jTextFieldSTFocusLost(focusEvent);
    }
}
