/*
 * Action listener passing each event to jMenuItemEliminaMarciapiedeActionPerformed on the owning
 * panel, so any removal logic stays inside LayoutStazionePanel.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazionePanelClosure5 implements ActionListener {

    LayoutStazionePanelClosure5(LayoutStazionePanel layoutstazionepanel) {
        panel = layoutstazionepanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        panel.jMenuItemEliminaMarciapiedeActionPerformed(actionevent);
    }

    final LayoutStazionePanel panel;
}
