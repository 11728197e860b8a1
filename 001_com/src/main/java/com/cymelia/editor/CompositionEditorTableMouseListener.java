/*
 * Only mouseClicked is overridden, so other mouse events do nothing. Every click, whatever the
 * button or count, goes to onTableMouseClicked.
 */
package com.cymelia.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CompositionEditorTableMouseListener
        extends MouseAdapter {
    final CompositionEditor editor;

    CompositionEditorTableMouseListener(CompositionEditor compositionEditor) {
        this.editor = compositionEditor;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        this.editor.onTableMouseClicked(e);
    }
}
