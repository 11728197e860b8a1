/*
 * Delegates every action event to jMenuItemEliminaBinarioActionPerformed of the
 * LayoutStazionePanel supplied to the constructor, holding only that final panel reference.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazionePanelClosure4 implements ActionListener {

    LayoutStazionePanelClosure4(LayoutStazionePanel layoutstazionepanel) {
        panel = layoutstazionepanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        panel.jMenuItemEliminaBinarioActionPerformed(actionevent);
    }

    final LayoutStazionePanel panel;
}
