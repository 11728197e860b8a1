/*
 * Action listener that passes each ActionEvent straight to jTextFieldPMActionPerformed, so this
 * class carries no logic beyond its final back-reference to the editor.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GraphicalRunningTimeEditorClosure5
implements ActionListener {
    final GraphicalRunningTimeEditor editor;

    GraphicalRunningTimeEditorClosure5(GraphicalRunningTimeEditor graphicalRunningTimeEditor) {
        this.editor = graphicalRunningTimeEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.jTextFieldPMActionPerformed(actionEvent);
    }
}
