/*
 * Sends focus-lost events to jTextFieldRTFocusLost on the stored editor; FocusAdapter's empty
 * focusGained stays, so only losing focus calls into the editor at all.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class GraphicalRunningTimeEditorClosure21
extends FocusAdapter {
    final GraphicalRunningTimeEditor editor;

    GraphicalRunningTimeEditorClosure21(GraphicalRunningTimeEditor graphicalRunningTimeEditor) {
        this.editor = graphicalRunningTimeEditor;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        this.editor.jTextFieldRTFocusLost(focusEvent);
    }
}
