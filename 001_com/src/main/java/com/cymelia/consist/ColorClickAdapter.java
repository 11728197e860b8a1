package com.cymelia.consist;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse clicks to the owning editor, so the editor needs no anonymous listener of its
 * own.
 */
class ColorClickAdapter extends MouseAdapter {
    final EditorOrarioMultiplo owner;

    ColorClickAdapter(EditorOrarioMultiplo owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        owner.onColorClick(evt);
    }
}
