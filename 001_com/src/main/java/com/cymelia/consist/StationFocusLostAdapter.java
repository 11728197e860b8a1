package com.cymelia.consist;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Forwards station field focus loss to the owner.
 */
class StationFocusLostAdapter extends FocusAdapter{
    
    final EditorOrarioFamiglia owner;

    StationFocusLostAdapter(EditorOrarioFamiglia owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void focusLost(FocusEvent e) 
    {
        // Fires however focus was lost, including on window switches.
        owner.onNomeFamigliaFocusLost(e);
    }
}
