/*
 * Passes every list selection event to the owner's onTrenoSelected, including those fired while
 * getValueIsAdjusting is still true, since nothing here filters them.
 */
package com.cymelia.consist;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Forwards list selection changes to onTrenoSelected.
 */
class SelectionChangeListener implements ListSelectionListener{
    
    final EditorOrarioFamiglia owner;
    
    SelectionChangeListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) 
    {
        owner.onTrenoSelected(e);
    }
}
