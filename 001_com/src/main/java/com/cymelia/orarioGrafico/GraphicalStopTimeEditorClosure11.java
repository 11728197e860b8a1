/*
 * Action listener delegating every ActionEvent to the stop-time editor's
 * jComboBoxStopTypeActionPerformed; the event passes through without filtering, leaving all
 * handling to the editor.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GraphicalStopTimeEditorClosure11
implements ActionListener {
    final GraphicalStopTimeEditor editor;

    GraphicalStopTimeEditorClosure11(GraphicalStopTimeEditor graphicalStopTimeEditor) {
        this.editor = graphicalStopTimeEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.jComboBoxStopTypeActionPerformed(actionEvent);
    }
}
