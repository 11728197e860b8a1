/*
 * Relays focus-lost events to the editor's jTextFieldSM100FocusLost; gaining focus falls through
 * to FocusAdapter's empty method, so the editor only hears when focus leaves.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class GraphicalRunningTimeEditorClosure17
extends FocusAdapter {
    final GraphicalRunningTimeEditor editor;

    GraphicalRunningTimeEditorClosure17(GraphicalRunningTimeEditor graphicalRunningTimeEditor) {
        this.editor = graphicalRunningTimeEditor;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        this.editor.jTextFieldSM100FocusLost(focusEvent);
    }
}
