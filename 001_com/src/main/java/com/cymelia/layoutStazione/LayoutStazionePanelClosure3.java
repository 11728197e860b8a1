/*
 * Routes each action event to jMenuItemDescrizioneSegnaleDxBinarioActionPerformed on the panel
 * given at construction. The event is neither inspected nor filtered.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazionePanelClosure3 implements ActionListener {

    LayoutStazionePanelClosure3(LayoutStazionePanel layoutstazionepanel) {
        panel = layoutstazionepanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        panel.jMenuItemDescrizioneSegnaleDxBinarioActionPerformed(actionevent);
    }

    final LayoutStazionePanel panel;
}
