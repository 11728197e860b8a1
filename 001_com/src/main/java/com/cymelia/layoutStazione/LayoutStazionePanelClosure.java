/*
 * Forwards each action event to jMenuItemRinominaBinarioActionPerformed on the LayoutStazionePanel
 * passed in. The listener is stateless apart from that final reference.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazionePanelClosure implements ActionListener {

    LayoutStazionePanelClosure(LayoutStazionePanel layoutstazionepanel) {
        panel = layoutstazionepanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        panel.jMenuItemRinominaBinarioActionPerformed(actionevent);
    }

    final LayoutStazionePanel panel;
}
