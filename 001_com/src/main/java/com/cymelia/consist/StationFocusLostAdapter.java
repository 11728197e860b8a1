package com.cymelia.consist;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Forwards focus loss of the family name field to onNomeFamigliaFocusLost.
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
