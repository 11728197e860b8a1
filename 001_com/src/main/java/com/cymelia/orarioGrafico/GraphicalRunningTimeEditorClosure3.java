/*
 * Action listener forwarding each ActionEvent, without filtering, to jTextFieldSMActionPerformed
 * on the GraphicalRunningTimeEditor it was built with and holds in a final field.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GraphicalRunningTimeEditorClosure3
implements ActionListener {
    final GraphicalRunningTimeEditor editor;

    GraphicalRunningTimeEditorClosure3(GraphicalRunningTimeEditor graphicalRunningTimeEditor) {
        this.editor = graphicalRunningTimeEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.jTextFieldSMActionPerformed(actionEvent);
    }
}
