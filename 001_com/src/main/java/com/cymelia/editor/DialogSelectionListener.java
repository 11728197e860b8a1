/*
 * Passes every list selection event, including those where getValueIsAdjusting is true, to
 * listaSxValueChanged on the CorridoioEditor given at construction.
 */
package com.cymelia.editor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DialogSelectionListener implements ListSelectionListener
{
    final CorridoioEditor owner;
    DialogSelectionListener( CorridoioEditor owner )
    {
        this.owner = owner;
    }
    @Override
    public void valueChanged( ListSelectionEvent evte )
    {
        owner.listaSxValueChanged( evte );
    }
}
