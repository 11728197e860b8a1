/*
 * Action listener delegating each ActionEvent unchanged to the editor's jButtonOKActionPerformed;
 * what happens in response is decided entirely by GraphicalRunningTimeEditor, not here.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GraphicalRunningTimeEditorClosure6
implements ActionListener {
    final GraphicalRunningTimeEditor editor;

    GraphicalRunningTimeEditorClosure6(GraphicalRunningTimeEditor graphicalRunningTimeEditor) {
        this.editor = graphicalRunningTimeEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.jButtonOKActionPerformed(actionEvent);
    }
}
