/*
 * Mouse-motion adapter for LayoutStazionePanel that sends drag events to formMouseDragged and
 * plain moves to formMouseMoved. This way the panel sees pointer motion both with and without a
 * held button.
 */
package com.cymelia.layoutStazione;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class LayoutStazionePanelClosure7 extends MouseMotionAdapter {

    LayoutStazionePanelClosure7(LayoutStazionePanel layoutstazionepanel) {
        super();
        panel = layoutstazionepanel;
    }

    @Override
    public void mouseDragged(MouseEvent mouseevent)
    {
        panel.formMouseDragged(mouseevent);
    }

    @Override
    public void mouseMoved(MouseEvent mouseevent)
    {
        panel.formMouseMoved(mouseevent);
    }

    final LayoutStazionePanel panel;
}
