/*
 * Forwards only mouse clicks to pannelloGraficoMouseClicked on the Reticolare fixed at
 * construction; MouseAdapter leaves presses, releases, moves and drags as no-ops.
 */
package com.cymelia.reticolare2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ReticolareClosure2
        extends MouseAdapter {
    final Reticolare reticolare;

    ReticolareClosure2(Reticolare reticolare) {
        this.reticolare = reticolare;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        this.reticolare.pannelloGraficoMouseClicked(event);
    }
}
