package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the button action to the panel's openLocationsPath handler.
 */
class ThirdListener implements ActionListener {

    private final TrainTablePanel editor;

    ThirdListener(TrainTablePanel editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.openLocationsPath(e);
    }
}
