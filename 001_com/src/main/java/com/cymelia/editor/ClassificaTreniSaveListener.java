/*
 * Forwards each save-button action to the frame's onSaveClicked, which saves and reinstalls the
 * color renderer.
 */
package com.cymelia.editor;

class ClassificaTreniSaveListener implements java.awt.event.ActionListener {

    final ClassificaTreniFrame frame;

    ClassificaTreniSaveListener(ClassificaTreniFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        frame.onSaveClicked(evt);
    }
}
