/*
 * Only window closing is forwarded, to ConfrontoScenari.formWindowClosing; other window events
 * keep WindowAdapter's empty handlers.
 */
package com.cymelia.circolato;

class ConfrontoScenariClosure4 extends java.awt.event.WindowAdapter {

    final ConfrontoScenari scenari;

    ConfrontoScenariClosure4(ConfrontoScenari scenari) {
        this.scenari = scenari;
    }

    @Override
    public void windowClosing(java.awt.event.WindowEvent evt) {
        scenari.formWindowClosing(evt);
    }

}
