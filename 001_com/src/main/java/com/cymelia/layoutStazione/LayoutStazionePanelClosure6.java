/*
 * Forwards every action event unchanged to jMenuItemEliminaItinerarioActionPerformed of the
 * LayoutStazionePanel given at construction, with no state beyond that reference.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazionePanelClosure6 implements ActionListener {

    LayoutStazionePanelClosure6(LayoutStazionePanel layoutstazionepanel) {
        panel = layoutstazionepanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        panel.jMenuItemEliminaItinerarioActionPerformed(actionevent);
    }

    final LayoutStazionePanel panel;
}
