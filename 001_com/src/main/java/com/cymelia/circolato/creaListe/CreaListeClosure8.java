/*
 * Passes mouse clicks to jTableListeTreniMouseClicked on the given CreaListe; presses, releases
 * and other mouse events fall to the empty MouseAdapter defaults.
 */
package com.cymelia.circolato.creaListe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CreaListeClosure8 extends MouseAdapter {

    final CreaListe creaListe;

    CreaListeClosure8(CreaListe creaListe) {
        super();
        this.creaListe = creaListe;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        creaListe.jTableListeTreniMouseClicked(e);
    }

}
