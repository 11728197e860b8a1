/*
 * Passes each item state change, selection and deselection alike, to tipoTrenoStateChanged on the
 * CorridoioEditor given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DialogItemStateListener implements ItemListener
{
    final CorridoioEditor owner;
    DialogItemStateListener( CorridoioEditor owner )
    {
        this.owner = owner;
    }
    @Override
    public void itemStateChanged( ItemEvent evte )
    {
        owner.tipoTrenoStateChanged( evte );
    }
}
