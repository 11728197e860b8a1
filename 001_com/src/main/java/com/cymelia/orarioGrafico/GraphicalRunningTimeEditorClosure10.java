/*
 * Action listener that hands each ActionEvent unchanged to the editor's
 * jTextFieldRMActionPerformed, so the handling stays in GraphicalRunningTimeEditor and this class
 * holds only the back-reference.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GraphicalRunningTimeEditorClosure10
implements ActionListener {
    final GraphicalRunningTimeEditor editor;

    GraphicalRunningTimeEditorClosure10(GraphicalRunningTimeEditor graphicalRunningTimeEditor) {
        this.editor = graphicalRunningTimeEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.jTextFieldRMActionPerformed(actionEvent);
    }
}
