/*
 * Sends focus-lost events to the editor's jTextFieldRM100FocusLost; focusGained inherits
 * FocusAdapter's no-op, so gaining focus triggers nothing in the editor and only leaving does.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class GraphicalRunningTimeEditorClosure13
extends FocusAdapter {
    final GraphicalRunningTimeEditor editor;

    GraphicalRunningTimeEditorClosure13(GraphicalRunningTimeEditor graphicalRunningTimeEditor) {
        this.editor = graphicalRunningTimeEditor;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        this.editor.jTextFieldRM100FocusLost(focusEvent);
    }
}
