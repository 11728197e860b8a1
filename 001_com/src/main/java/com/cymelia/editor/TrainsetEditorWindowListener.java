/*
 * Routes the window-closing event to closeDialog, so closing the editor from its frame also
 * enables the parent before disposing, just as cancel does.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*package*/ class TrainsetEditorWindowListener extends WindowAdapter {

    final MultipleTrainsetEditor owner;

    TrainsetEditorWindowListener(MultipleTrainsetEditor owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        owner.closeDialog(evt);
    }

}
