/*
 * Passes each action event it receives, unchanged, to the editComment method of the LocalityDialog
 * given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener implements ActionListener
{
    final LocalityDialog owner;
    PanelActionListener( LocalityDialog owner )
    {
        this.owner = owner;
    }
    @Override
    public void actionPerformed( ActionEvent evte )
    {
        owner.editComment( evte );
    }
}
