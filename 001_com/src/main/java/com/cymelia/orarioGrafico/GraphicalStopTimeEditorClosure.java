/*
 * Relays the window-closing request of a GraphicalStopTimeEditor to its formWindowClosing handler;
 * other window events keep WindowAdapter's empty defaults and do nothing here.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class GraphicalStopTimeEditorClosure
extends WindowAdapter {
    final GraphicalStopTimeEditor editor;

    GraphicalStopTimeEditorClosure(GraphicalStopTimeEditor graphicalStopTimeEditor) {
        this.editor = graphicalStopTimeEditor;
    }

    @Override
    public void windowClosing(WindowEvent windowEvent) {
        this.editor.formWindowClosing(windowEvent);
    }
}
