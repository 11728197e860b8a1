/*
 * Routes the windowClosing event to formWindowClosing on the LocalityDialog given at construction;
 * other window events keep WindowAdapter's empty handlers.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PanelWindowAdapter extends WindowAdapter
{
    final LocalityDialog owner;
    PanelWindowAdapter( LocalityDialog owner )
    {
        this.owner = owner;
    }
    @Override
    public void windowClosing( WindowEvent evte )
    {
        owner.formWindowClosing( evte );
    }
}
