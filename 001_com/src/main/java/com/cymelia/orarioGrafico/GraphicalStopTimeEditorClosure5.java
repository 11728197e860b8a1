/*
 * Action listener that delegates each ActionEvent, unread and unchanged, to
 * jTextFieldAddSTActionPerformed on the stop-time editor given at construction and kept final.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GraphicalStopTimeEditorClosure5
implements ActionListener {
    final GraphicalStopTimeEditor editor;

    GraphicalStopTimeEditorClosure5(GraphicalStopTimeEditor graphicalStopTimeEditor) {
        this.editor = graphicalStopTimeEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.jTextFieldAddSTActionPerformed(actionEvent);
    }
}
