/*
 * A MouseAdapter that overrides only mouseClicked and forwards it to placeHolderFontMouseClicked.
 * Presses, releases and motion keep the adapter's empty defaults.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ControlloCircolatoLineaClosure6 extends MouseAdapter {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure6(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        this.controllo.placeHolderFontMouseClicked(event);
    }
}
