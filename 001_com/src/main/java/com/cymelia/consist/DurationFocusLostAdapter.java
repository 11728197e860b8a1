package com.cymelia.consist;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Forwards focus loss of the step field to onStepSommaFocusLost.
 */
class DurationFocusLostAdapter extends FocusAdapter{
    
    final EditorOrarioFamiglia owner;
    
    DurationFocusLostAdapter(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent e) 
    {
        // Runs on every focus loss, even if the text did not change.
        owner.onStepSommaFocusLost(e);
    }
}
