/*
 * Forwards each action event from jButtonOK, where CompositionEditor2 registers it, to that
 * editor's saveComposition, which writes the form back.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CompositionOkListener implements ActionListener
{
    final CompositionEditor2 owner;
    CompositionOkListener( CompositionEditor2 owner )
    {
        this.owner = owner;
    }
    @Override
    public void actionPerformed( ActionEvent evt )
    {
        owner.saveComposition( evt );
    }
}
