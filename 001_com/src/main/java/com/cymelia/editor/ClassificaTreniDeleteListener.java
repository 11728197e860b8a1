/*
 * Forwards each delete-button action to the frame's onDeleteClicked, so the deletion logic stays
 * inside ClassificaTreniFrame.
 */
package com.cymelia.editor;

class ClassificaTreniDeleteListener implements java.awt.event.ActionListener {

    final ClassificaTreniFrame frame;

    ClassificaTreniDeleteListener(ClassificaTreniFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        frame.onDeleteClicked(evt);
    }
}
