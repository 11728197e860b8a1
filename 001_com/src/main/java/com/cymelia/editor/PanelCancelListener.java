/*
 * Passes each action event it receives, unchanged, to the confirmChanges method of the
 * LocalityDialog given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelCancelListener implements ActionListener
{
    final LocalityDialog owner;
    PanelCancelListener( LocalityDialog owner )
    {
        this.owner = owner;
    }
    @Override
    public void actionPerformed( ActionEvent evt )
    {
        owner.confirmChanges( evt );
    }
}
