/*
 * Relays every item event from the component it is attached to onward to the owner's
 * onAllungamentoMinimoSelected.
 */
package com.cymelia.consist;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Both SELECTED and DESELECTED events pass through, so the receiving method sees each change twice
 * when selection moves.
 */
class StopChangeListener implements ItemListener{
    
    final EditorOrarioFamiglia owner;
    
    StopChangeListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent e) 
    {
        // Both state changes reach onAllungamentoMinimoSelected.
        owner.onAllungamentoMinimoSelected(e);
    }


}
