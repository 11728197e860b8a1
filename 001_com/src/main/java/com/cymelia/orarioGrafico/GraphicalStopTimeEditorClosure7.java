/*
 * Action listener that forwards every ActionEvent to jTextFieldSuppSTActionPerformed on the
 * stop-time editor, holding nothing but the final reference to that editor.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GraphicalStopTimeEditorClosure7
implements ActionListener {
    final GraphicalStopTimeEditor editor;

    GraphicalStopTimeEditorClosure7(GraphicalStopTimeEditor graphicalStopTimeEditor) {
        this.editor = graphicalStopTimeEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.jTextFieldSuppSTActionPerformed(actionEvent);
    }
}
