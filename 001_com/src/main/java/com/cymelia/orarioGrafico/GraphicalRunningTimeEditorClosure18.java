/*
 * Action listener holding a final reference to its GraphicalRunningTimeEditor and handing each
 * ActionEvent, unchanged and unread, to jTextFieldSM100ActionPerformed on that same editor.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GraphicalRunningTimeEditorClosure18
implements ActionListener {
    final GraphicalRunningTimeEditor editor;

    GraphicalRunningTimeEditorClosure18(GraphicalRunningTimeEditor graphicalRunningTimeEditor) {
        this.editor = graphicalRunningTimeEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.jTextFieldSM100ActionPerformed(actionEvent);
    }
}
