/*
 * Forwards each action event unchanged to
 * ConfrontoScenari.jButtonAggiornaNumeroScenariActionPerformed on the instance given at
 * construction time.
 */
package com.cymelia.circolato;

class ConfrontoScenariClosure14 implements java.awt.event.ActionListener {

    final ConfrontoScenari scenari;

    ConfrontoScenariClosure14(ConfrontoScenari scenari) {
        this.scenari = scenari;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        scenari.jButtonAggiornaNumeroScenariActionPerformed(evt);
    }

}
