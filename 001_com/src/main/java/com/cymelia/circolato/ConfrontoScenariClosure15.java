/*
 * Forwards each action event unchanged to ConfrontoScenari.jButtonCaricaActionPerformed on the
 * instance given at construction.
 */
package com.cymelia.circolato;

class ConfrontoScenariClosure15 implements java.awt.event.ActionListener {

    final ConfrontoScenari scenari;

    ConfrontoScenariClosure15(ConfrontoScenari scenari) {
        this.scenari = scenari;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        scenari.jButtonCaricaActionPerformed(evt);
    }

}
