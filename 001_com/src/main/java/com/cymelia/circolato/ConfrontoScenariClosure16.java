/*
 * Forwards each action event unchanged to ConfrontoScenari.jButtonSalvaActionPerformed on the
 * instance given at construction.
 */
package com.cymelia.circolato;

class ConfrontoScenariClosure16 implements java.awt.event.ActionListener {

    final ConfrontoScenari scenari;

    ConfrontoScenariClosure16(ConfrontoScenari scenari) {
        this.scenari = scenari;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        scenari.jButtonSalvaActionPerformed(evt);
    }

}
