/*
 * Passes focus-lost events to jTextFieldSMPctFocusLost on the editor fixed at construction;
 * focusGained is not overridden, so FocusAdapter leaves it doing nothing.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class GraphicalRunningTimeEditorClosure19
extends FocusAdapter {
    final GraphicalRunningTimeEditor editor;

    GraphicalRunningTimeEditorClosure19(GraphicalRunningTimeEditor graphicalRunningTimeEditor) {
        this.editor = graphicalRunningTimeEditor;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        this.editor.jTextFieldSMPctFocusLost(focusEvent);
    }
}
