/*
 * Passes each action event it receives, unchanged, to the exportCsv method of the CorridoioEditor
 * given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogApplyListener implements ActionListener
{
    final CorridoioEditor owner;
    DialogApplyListener( CorridoioEditor owner )
    {
        this.owner = owner;
    }
    @Override
    public void actionPerformed( ActionEvent evt )
    {
        owner.exportCsv( evt );
    }
}
