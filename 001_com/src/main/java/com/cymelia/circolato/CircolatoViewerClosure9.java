/*
 * Runs ThreadCalcoloInterpolazioni with the frame, train and interfacciaOrario plus
 * giornoPartenza, scostamentoMassimo and idScenario, all passed unchanged to its constructor. On
 * completion it only hides the viewer's loading dialog, so any other result handling stays in the
 * superclass.
 */
package com.cymelia.circolato;

import com.cymelia.editor.TrenoBase;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.dialogs.BaseFrame;

class CircolatoViewerClosure9 extends ThreadCalcoloInterpolazioni{
    
    final CircolatoViewer viewer;
    
    CircolatoViewerClosure9(CircolatoViewer viewer, BaseFrame parent, TrenoBase trenoBase, InterfacciaOrario interfacciaOrario, Integer giornoPartenza, Integer scostamentoMassimo, Integer idScenario){
        super(parent, trenoBase, interfacciaOrario, giornoPartenza, scostamentoMassimo, idScenario);
        this.viewer = viewer;
    }

    @Override
    protected void done() {
        viewer.dialogCaricamento.setVisible(false);
    }
    
}
