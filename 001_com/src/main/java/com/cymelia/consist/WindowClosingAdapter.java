/*
 * Relays window-closing events to the owner's onWindowClosing. All other window events fall back
 * to WindowAdapter's empty methods.
 */
package com.cymelia.consist;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingAdapter extends WindowAdapter
{
    
    final EditorOrarioFamiglia owner;

    WindowClosingAdapter(EditorOrarioFamiglia owner)
    {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent we)
    {
        // Any exit or confirmation logic lives in onWindowClosing.
        owner.onWindowClosing(we);
    }
}
