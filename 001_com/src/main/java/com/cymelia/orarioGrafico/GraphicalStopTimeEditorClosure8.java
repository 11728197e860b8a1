/*
 * Action listener whose actionPerformed hands the unchanged event to jButtonOKActionPerformed on
 * the GraphicalStopTimeEditor it stores, leaving all handling to that editor.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GraphicalStopTimeEditorClosure8
implements ActionListener {
    final GraphicalStopTimeEditor editor;

    GraphicalStopTimeEditorClosure8(GraphicalStopTimeEditor graphicalStopTimeEditor) {
        this.editor = graphicalStopTimeEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.jButtonOKActionPerformed(actionEvent);
    }
}
