/*
 * Passes each item state change, selection and deselection alike, to comboLocalitàStateChanged on
 * the CorridoioEditor given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DialogItemListener implements ItemListener
{
    final CorridoioEditor owner;
    DialogItemListener( CorridoioEditor owner )
    {
        this.owner = owner;
    }
    @Override
    public void itemStateChanged( ItemEvent evte )
    {
        owner.comboLocalitàStateChanged( evte );
    }
}
