/*
 * Passes each mouse click to jListCorridoio1MouseClicked on the CorridoioEditor given at
 * construction; other mouse events are ignored.
 */
package com.cymelia.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogRowMouseAdapter extends MouseAdapter
{
    final CorridoioEditor owner;
    DialogRowMouseAdapter( CorridoioEditor owner )
    {
        this.owner = owner;
    }
    @Override()
    public void mouseClicked( MouseEvent evte )
    {
        owner.jListCorridoio1MouseClicked( evte );
    }
}
