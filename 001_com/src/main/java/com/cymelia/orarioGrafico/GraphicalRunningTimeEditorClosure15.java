/*
 * Forwards focus-lost events to jTextFieldRMPctFocusLost on the stored editor; only focusLost is
 * overridden, so FocusAdapter's empty focusGained stays in effect and does nothing.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class GraphicalRunningTimeEditorClosure15
extends FocusAdapter {
    final GraphicalRunningTimeEditor editor;

    GraphicalRunningTimeEditorClosure15(GraphicalRunningTimeEditor graphicalRunningTimeEditor) {
        this.editor = graphicalRunningTimeEditor;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        this.editor.jTextFieldRMPctFocusLost(focusEvent);
    }
}
