/*
 * Passes each mouse click to listaDxMouseClicked on the CorridoioEditor given at construction;
 * other mouse events are ignored.
 */
package com.cymelia.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogClickAdapter extends MouseAdapter
{
    final CorridoioEditor owner;
    DialogClickAdapter( CorridoioEditor owner )
    {
        this.owner = owner;
    }
    @Override()
    public void mouseClicked( MouseEvent evte )
    {
        owner.listaDxMouseClicked( evte );
    }
}
