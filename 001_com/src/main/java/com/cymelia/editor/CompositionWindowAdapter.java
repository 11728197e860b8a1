/*
 * Routes the windowClosing event of a CompositionEditor2 frame to its handleWindowClosing, which
 * closes the frame without writing data.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CompositionWindowAdapter extends WindowAdapter
{
    final CompositionEditor2 owner;
    CompositionWindowAdapter( CompositionEditor2 owner )
    {
        this.owner = owner;
    }
    @Override
    public void windowClosing( WindowEvent evt )
    {
        owner.handleWindowClosing( evt );
    }
}
