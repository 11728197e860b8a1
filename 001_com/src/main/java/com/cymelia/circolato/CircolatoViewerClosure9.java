package com.cymelia.circolato;

import com.cymelia.editor.MainWindowController;
import com.cymelia.database.TimetableInterface;
import com.cymelia.fondamentali.dialogs.BaseFrame;

class CircolatoViewerClosure9 extends ThreadCalcoloInterpolazioni{
    
    final CircolatoViewer viewer;
    
    CircolatoViewerClosure9(CircolatoViewer viewer, BaseFrame parent, MainWindowController trenoBase, TimetableInterface interfacciaOrario, Integer giornoPartenza, Integer scostamentoMassimo, Integer idScenario){
        super(parent, trenoBase, interfacciaOrario, giornoPartenza, scostamentoMassimo, idScenario);
        this.viewer = viewer;
    }

    @Override
    protected void done() {
        viewer.dialogCaricamento.setVisible(false);
    }
    
}
