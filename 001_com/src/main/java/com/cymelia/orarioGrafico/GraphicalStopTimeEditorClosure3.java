/*
 * Action listener that passes each ActionEvent unchanged to the editor's
 * jTextFieldMinSTActionPerformed; its final editor reference means the target never changes after
 * construction.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GraphicalStopTimeEditorClosure3
implements ActionListener {
    final GraphicalStopTimeEditor editor;

    GraphicalStopTimeEditorClosure3(GraphicalStopTimeEditor graphicalStopTimeEditor) {
        this.editor = graphicalStopTimeEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.jTextFieldMinSTActionPerformed(actionEvent);
    }
}
