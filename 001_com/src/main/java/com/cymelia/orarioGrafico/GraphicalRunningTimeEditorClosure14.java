/*
 * Action listener bound to one editor instance for its whole life; every ActionEvent goes straight
 * to jTextFieldRM100ActionPerformed without filtering or inspecting the event.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GraphicalRunningTimeEditorClosure14
implements ActionListener {
    final GraphicalRunningTimeEditor editor;

    GraphicalRunningTimeEditorClosure14(GraphicalRunningTimeEditor graphicalRunningTimeEditor) {
        this.editor = graphicalRunningTimeEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.jTextFieldRM100ActionPerformed(actionEvent);
    }
}
