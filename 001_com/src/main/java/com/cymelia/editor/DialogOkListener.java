/*
 * Passes each action event it receives, unchanged, to the applyAndClose method of the
 * CorridoioEditor given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogOkListener implements ActionListener
{
    final CorridoioEditor owner;
    DialogOkListener( CorridoioEditor owner )
    {
        this.owner = owner;
    }
    @Override()
    public void actionPerformed( ActionEvent evte )
    {
        owner.applyAndClose( evte );
    }
}
