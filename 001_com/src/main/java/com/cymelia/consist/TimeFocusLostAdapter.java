package com.cymelia.consist;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Forwards focus loss of the symmetric shift field to onShiftSimmetricoFocusLost.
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
