/*
 * Action listener that delegates every ActionEvent unchanged to jTextFieldSMPctActionPerformed on
 * the GraphicalRunningTimeEditor passed in at construction and kept in a final field.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GraphicalRunningTimeEditorClosure20
implements ActionListener {
    final GraphicalRunningTimeEditor editor;

    GraphicalRunningTimeEditorClosure20(GraphicalRunningTimeEditor graphicalRunningTimeEditor) {
        this.editor = graphicalRunningTimeEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.jTextFieldSMPctActionPerformed(actionEvent);
    }
}
