/*
 * Passes each action event it receives, unchanged, to the onCancel method of the CorridoioEditor
 * given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCancelListener implements ActionListener
{
    final CorridoioEditor owner;
    DialogCancelListener( CorridoioEditor owner )
    {
        this.owner = owner;
    }
    @Override()
    public void actionPerformed( ActionEvent evte )
    {
        owner.onCancel( evte );
    }
}
