/*
 * Forwards each action event unchanged to ConfrontoScenari.jButtonLeggiListaStazActionPerformed on
 * the instance supplied when it was constructed.
 */
package com.cymelia.circolato;

class ConfrontoScenariClosure11 implements java.awt.event.ActionListener{
            
    final ConfrontoScenari scenari;
    
    ConfrontoScenariClosure11(ConfrontoScenari scenari){
        this.scenari = scenari;
    }
            
    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        scenari.jButtonLeggiListaStazActionPerformed(evt);
    }

}
