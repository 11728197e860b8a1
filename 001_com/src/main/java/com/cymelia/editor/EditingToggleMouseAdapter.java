/*
 * On a double press, calls the editor's onEdit to start editing if the editing checkbox is not yet
 * selected, and consumes the event either way.
 */
package com.cymelia.editor;

class EditingToggleMouseAdapter extends java.awt.event.MouseAdapter {
    final ArchiEditor panel;

    EditingToggleMouseAdapter(ArchiEditor panel) {
        this.panel = panel;
    }

    @Override
	public void mousePressed(java.awt.event.MouseEvent e) {
        if (e.getClickCount() == 2) {
            if (!panel.jCheckBoxEditingAbilitato.isSelected()) {
                panel.onEdit(null);
            }
            e.consume();
        }
    }
}
