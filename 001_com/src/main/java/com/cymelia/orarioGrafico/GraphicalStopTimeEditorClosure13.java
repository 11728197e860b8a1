/*
 * Action listener that hands each ActionEvent to jTextFieldSTActionPerformed on the
 * GraphicalStopTimeEditor fixed at construction, adding no logic of its own to the call.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GraphicalStopTimeEditorClosure13
implements ActionListener {
    final GraphicalStopTimeEditor editor;

    GraphicalStopTimeEditorClosure13(GraphicalStopTimeEditor graphicalStopTimeEditor) {
        this.editor = graphicalStopTimeEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.jTextFieldSTActionPerformed(actionEvent);
    }
}
