/*
 * Action listener delegating each ActionEvent to the stop-time editor's
 * jButtonCancelActionPerformed; the event is passed on exactly as received, without any inspection
 * here.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GraphicalStopTimeEditorClosure9
implements ActionListener {
    final GraphicalStopTimeEditor editor;

    GraphicalStopTimeEditorClosure9(GraphicalStopTimeEditor graphicalStopTimeEditor) {
        this.editor = graphicalStopTimeEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.jButtonCancelActionPerformed(actionEvent);
    }
}
