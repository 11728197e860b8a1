package com.cymelia.consist;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Item listener; fires on both select and deselect events.
 */
class PriceChangeListener implements ItemListener{
    
    final EditorOrarioFamiglia owner;
    
    PriceChangeListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent e) 
    {
        // Both state changes reach onAllungamentoTotaleSelected, which must check the event state.
        owner.onAllungamentoTotaleSelected(e);
    }
}
