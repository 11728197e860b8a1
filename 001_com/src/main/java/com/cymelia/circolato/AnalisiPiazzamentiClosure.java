/*
 * Forwards each window-closing event, unchanged, to formWindowClosing of the AnalisiPiazzamenti
 * instance given to the constructor, which handles the closing itself.
 */
package com.cymelia.circolato;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AnalisiPiazzamentiClosure extends WindowAdapter {
    final AnalisiPiazzamenti analisiPiazzamenti;

    AnalisiPiazzamentiClosure(final AnalisiPiazzamenti analisiPiazzamenti) {
        this.analisiPiazzamenti = analisiPiazzamenti;
    }

    @Override
    public void windowClosing(final WindowEvent windowEvent) {
        this.analisiPiazzamenti.formWindowClosing(windowEvent);
    }
}
