/*
 * Forwards each action event unchanged to ConfrontoScenari.jButtonSalvaListaStazActionPerformed on
 * the instance supplied when it was constructed.
 */
package com.cymelia.circolato;

class ConfrontoScenariClosure12 implements java.awt.event.ActionListener{
            
    final ConfrontoScenari scenari;
    
    ConfrontoScenariClosure12(ConfrontoScenari scenari){
        this.scenari = scenari;
    }
            
    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        scenari.jButtonSalvaListaStazActionPerformed(evt);
    }

}
