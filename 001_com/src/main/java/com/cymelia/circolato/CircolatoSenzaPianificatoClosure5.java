/*
 * Window adapter that overrides only windowClosing, handing that event unchanged to
 * formWindowClosing on the CircolatoSenzaPianificato instance it was built with.
 */
package com.cymelia.circolato;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CircolatoSenzaPianificatoClosure5 extends WindowAdapter {

    final CircolatoSenzaPianificato pianificato;

    CircolatoSenzaPianificatoClosure5(CircolatoSenzaPianificato pianificato) {
        this.pianificato = pianificato;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        pianificato.formWindowClosing(evt);
    }
}
