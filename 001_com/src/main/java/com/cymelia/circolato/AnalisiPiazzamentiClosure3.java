/*
 * Action listener that hands every action event it receives, unchanged, to
 * jButtonPopolaListaActionPerformed of the AnalisiPiazzamenti instance supplied to its
 * constructor, so the handling stays in that class.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiPiazzamentiClosure3 implements ActionListener {
    final AnalisiPiazzamenti analisiPiazzamenti;

    AnalisiPiazzamentiClosure3(final AnalisiPiazzamenti analisiPiazzamenti) {
        this.analisiPiazzamenti = analisiPiazzamenti;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        this.analisiPiazzamenti.jButtonPopolaListaActionPerformed(actionEvent);
    }
}
