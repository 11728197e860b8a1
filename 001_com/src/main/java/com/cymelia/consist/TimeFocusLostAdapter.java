package com.cymelia.consist;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * On focus loss of a time field, asks the owner to derive arrival from departure.
 */
class TimeFocusLostAdapter extends FocusAdapter{
    
    final EditorOrarioFamiglia owner;
    
    TimeFocusLostAdapter(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent e) 
    {
        // Runs on every focus loss, even if the text did not change.
        owner.onShiftSimmetricoFocusLost(e);
    }
    
}
