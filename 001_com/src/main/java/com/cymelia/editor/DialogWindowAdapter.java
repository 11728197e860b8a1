/*
 * Routes the windowClosing event to formWindowClosing on the CorridoioEditor given at
 * construction; other window events keep WindowAdapter's empty handlers.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowAdapter extends WindowAdapter
{
    final CorridoioEditor owner;
    DialogWindowAdapter( CorridoioEditor owner )
    {
        this.owner = owner;
    }
    @Override
    public void windowClosing( WindowEvent evt )
    {
        owner.formWindowClosing( evt );
    }
}
