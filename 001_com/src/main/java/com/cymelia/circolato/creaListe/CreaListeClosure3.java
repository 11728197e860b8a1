/*
 * Passes window-closing events to formWindowClosing on the given CreaListe; every other window
 * event falls to the empty WindowAdapter defaults.
 */
package com.cymelia.circolato.creaListe;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CreaListeClosure3 extends WindowAdapter {

    final CreaListe creaListe;

    CreaListeClosure3(CreaListe creaListe) {
        super();
        this.creaListe = creaListe;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        creaListe.formWindowClosing(e);
    }

}
