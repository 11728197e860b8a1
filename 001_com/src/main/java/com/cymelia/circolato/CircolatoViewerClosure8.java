package com.cymelia.circolato;

import com.cymelia.editor.MainWindowController;
import com.cymelia.database.TimetableInterface;
import com.cymelia.fondamentali.dialogs.BaseFrame;

class CircolatoViewerClosure8 extends ThreadCalcoloInterpolazioni{
    
    final CircolatoViewer viewer;
    
    CircolatoViewerClosure8(CircolatoViewer viewer, BaseFrame parent, MainWindowController trenoBase, TimetableInterface interfacciaOrario){
        super(parent, trenoBase, interfacciaOrario);
        this.viewer = viewer;
    }

    @Override
    protected void done() {
        viewer.dialogCaricamento.setVisible(false);
    }
    
}
