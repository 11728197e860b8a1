package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action to toggleArchi, which switches the extra column on and off.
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
