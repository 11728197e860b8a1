/*
 * Component adapter that calls formComponentResized on the panel whenever the component it listens
 * to is resized; move, show and hide events are ignored.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class LayoutStazionePanelClosure9 extends ComponentAdapter {

    LayoutStazionePanelClosure9(LayoutStazionePanel layoutstazionepanel) {
        super();
        panel = layoutstazionepanel;
    }

    @Override
    public void componentResized(ComponentEvent componentevent)
    {
        panel.formComponentResized(componentevent);
    }

    final LayoutStazionePanel panel;
}
