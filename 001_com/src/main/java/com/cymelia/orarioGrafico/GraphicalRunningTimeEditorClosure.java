/*
 * Relays the window-closing request of a GraphicalRunningTimeEditor to its formWindowClosing
 * handler; other window events keep WindowAdapter's empty defaults, so they do nothing here.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class GraphicalRunningTimeEditorClosure
extends WindowAdapter {
    final GraphicalRunningTimeEditor editor;

    GraphicalRunningTimeEditorClosure(GraphicalRunningTimeEditor graphicalRunningTimeEditor) {
        this.editor = graphicalRunningTimeEditor;
    }

    @Override
    public void windowClosing(WindowEvent windowEvent) {
        this.editor.formWindowClosing(windowEvent);
    }
}
