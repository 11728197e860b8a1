package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action to onVisualizzazioneChanged, which applies the line or arc view.
 */
class ToggleViewActionListener implements ActionListener{
    
    final EditorOrarioFamiglia owner;
    
    ToggleViewActionListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        // The event is handed on unchanged.
        owner.onVisualizzazioneChanged(ae);
    }
}
