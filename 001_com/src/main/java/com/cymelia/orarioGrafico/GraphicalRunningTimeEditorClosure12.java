/*
 * Action listener that forwards each ActionEvent unchanged to jTextFieldMRTActionPerformed on the
 * GraphicalRunningTimeEditor given at construction, which it keeps in a final field.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GraphicalRunningTimeEditorClosure12
implements ActionListener {
    final GraphicalRunningTimeEditor editor;

    GraphicalRunningTimeEditorClosure12(GraphicalRunningTimeEditor graphicalRunningTimeEditor) {
        this.editor = graphicalRunningTimeEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.jTextFieldMRTActionPerformed(actionEvent);
    }
}
