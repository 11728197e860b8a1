/*
 * Runs ThreadCalcoloInterpolazioni with the given frame, train and interfacciaOrario, and on
 * completion only hides the viewer's loading dialog; the viewer is kept solely for that.
 */
package com.cymelia.circolato;

import com.cymelia.editor.TrenoBase;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.dialogs.BaseFrame;

class CircolatoViewerClosure8 extends ThreadCalcoloInterpolazioni{
    
    final CircolatoViewer viewer;
    
    CircolatoViewerClosure8(CircolatoViewer viewer, BaseFrame parent, TrenoBase trenoBase, InterfacciaOrario interfacciaOrario){
        super(parent, trenoBase, interfacciaOrario);
        this.viewer = viewer;
    }

    @Override
    protected void done() {
        viewer.dialogCaricamento.setVisible(false);
    }
    
}
