/*
 * Hands each action event to the owner's onVisualizzazioneTrenoChanged without reading it. It
 * stores only the editor.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportCsvActionListener implements ActionListener{
    
    final EditorOrarioFamiglia owner;
    
    ExportCsvActionListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        owner.onVisualizzazioneTrenoChanged(ae);
    }
}
