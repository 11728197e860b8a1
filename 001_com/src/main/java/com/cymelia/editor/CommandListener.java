package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Filters the train table by the given column and text.
 */
class CommandListener implements ActionListener {

    final int column;
    final String text;
    final TrenoBase owner;

    CommandListener(final TrenoBase owner, final int column, final String text) {
        this.owner = owner;
        this.column = column;
        this.text = text;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The event itself is ignored; every firing applies the same filter.
        owner.filtraTabellaTreni(this.column, text);
    }
}
