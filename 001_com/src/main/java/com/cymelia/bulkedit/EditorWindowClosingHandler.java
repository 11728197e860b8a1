/*
 * Window adapter that reacts only to window closing, passing that event on to the editor window's
 * onWindowClosing method.
 */
package com.cymelia.bulkedit;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditorWindowClosingHandler extends WindowAdapter {

    final BulkEditorWindow editor;

    EditorWindowClosingHandler(BulkEditorWindow editor) {
        this.editor = editor;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        editor.onWindowClosing(e);
    }
}
