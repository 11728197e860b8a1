/*
 * Action listener that forwards each ActionEvent unchanged to jButtonResetActionPerformed on the
 * GraphicalStopTimeEditor it was constructed with and keeps in a final field.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GraphicalStopTimeEditorClosure10
implements ActionListener {
    final GraphicalStopTimeEditor editor;

    GraphicalStopTimeEditorClosure10(GraphicalStopTimeEditor graphicalStopTimeEditor) {
        this.editor = graphicalStopTimeEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.jButtonResetActionPerformed(actionEvent);
    }
}
