/*
 * Forwards each action event unchanged to ConfrontoScenari.jButtonMoveLeftActionPerformed on the
 * instance given at construction.
 */
package com.cymelia.circolato;

class ConfrontoScenariClosure18 implements java.awt.event.ActionListener {

    final ConfrontoScenari scenari;

    ConfrontoScenariClosure18(ConfrontoScenari scenari) {
        this.scenari = scenari;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        scenari.jButtonMoveLeftActionPerformed(evt);
    }

}
