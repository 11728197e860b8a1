/*
 * Forwards each action event from jButtonAnnulla, where CompositionEditor2 registers it, to that
 * editor's cancelEdit, which closes without saving.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CompositionCancelListener implements ActionListener
{
    final CompositionEditor2 owner;
    CompositionCancelListener( CompositionEditor2 owner )
    {
        this.owner = owner;
    }
    @Override
    public void actionPerformed( ActionEvent evt )
    {
        owner.cancelEdit( evt );
    }
}
