package com.cymelia.consist;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Routes the window close request to the owner.
 */
class WindowClosingAdapter extends WindowAdapter
{
    
    final TimetableEditor owner;

    WindowClosingAdapter(TimetableEditor owner)
    {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent we)
    {
        // Any exit or confirmation logic lives in exitForm.
        owner.exitForm(we);
    }
}
