/*
 * Item listener that passes every item state change it receives, unchanged, to
 * jComboBoxTipiCodiceItemStateChanged of the AnalisiPiazzamenti instance supplied to its
 * constructor.
 */
package com.cymelia.circolato;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AnalisiPiazzamentiClosure2 implements ItemListener {
    final AnalisiPiazzamenti analisiPiazzamenti;

    AnalisiPiazzamentiClosure2(final AnalisiPiazzamenti analisiPiazzamenti) {
        this.analisiPiazzamenti = analisiPiazzamenti;
    }

    @Override
    public void itemStateChanged(final ItemEvent itemEvent) {
        this.analisiPiazzamenti.jComboBoxTipiCodiceItemStateChanged(itemEvent);
    }
}
