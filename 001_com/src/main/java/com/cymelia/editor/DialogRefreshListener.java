/*
 * Passes each action event it receives, unchanged, to the refreshClick method of the
 * CorridoioEditor given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogRefreshListener implements ActionListener
{
    final CorridoioEditor owner;
    DialogRefreshListener( CorridoioEditor owner )
    {
        this.owner = owner;
    }
    @Override
    public void actionPerformed( ActionEvent evte )
    {
        owner.refreshClick( evte );
    }
}
