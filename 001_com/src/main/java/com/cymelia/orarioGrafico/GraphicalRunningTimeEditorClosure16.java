/*
 * Action listener whose actionPerformed delegates the unmodified event to
 * jTextFieldRMPctActionPerformed, keeping all handling inside GraphicalRunningTimeEditor rather
 * than in this small adapter class.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GraphicalRunningTimeEditorClosure16
implements ActionListener {
    final GraphicalRunningTimeEditor editor;

    GraphicalRunningTimeEditorClosure16(GraphicalRunningTimeEditor graphicalRunningTimeEditor) {
        this.editor = graphicalRunningTimeEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.jTextFieldRMPctActionPerformed(actionEvent);
    }
}
