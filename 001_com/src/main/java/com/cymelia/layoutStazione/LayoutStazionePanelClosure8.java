/*
 * Mouse adapter passing presses to formMousePressed and releases to formMouseReleased on the
 * panel. Clicks, enter and exit events keep MouseAdapter's empty defaults and are ignored here.
 */
package com.cymelia.layoutStazione;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LayoutStazionePanelClosure8 extends MouseAdapter {

    LayoutStazionePanelClosure8(LayoutStazionePanel layoutstazionepanel) {
        super();
        panel = layoutstazionepanel;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent)
    {
        panel.formMousePressed(mouseevent);
    }

    @Override
    public void mouseReleased(MouseEvent mouseevent)
    {
        panel.formMouseReleased(mouseevent);
    }

    final LayoutStazionePanel panel;
}
