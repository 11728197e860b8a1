/*
 * Passes each action event it receives, unchanged, to the saveLocality method of the
 * LocalityDialog given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelSaveListener implements ActionListener
{
    final LocalityDialog owner;
    PanelSaveListener( LocalityDialog owner )
    {
        this.owner = owner;
    }
    @Override
    public void actionPerformed( ActionEvent evte )
    {
        owner.saveLocality( evte );
    }
}
