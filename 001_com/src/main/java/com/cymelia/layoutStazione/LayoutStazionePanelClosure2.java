/*
 * Action listener that hands every event unchanged to
 * jMenuItemDescrizioneSegnaleSxBinarioActionPerformed of the owning LayoutStazionePanel, keeping
 * the handling logic in the panel.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazionePanelClosure2 implements ActionListener {

    LayoutStazionePanelClosure2(LayoutStazionePanel layoutstazionepanel) {
        panel = layoutstazionepanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        panel.jMenuItemDescrizioneSegnaleSxBinarioActionPerformed(actionevent);
    }

    final LayoutStazionePanel panel;
}
