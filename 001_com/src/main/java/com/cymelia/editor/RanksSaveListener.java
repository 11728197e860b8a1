/*
 * Forwards clicks on the save button to RanksFrame.onSaveClicked, which calls save().
 */
package com.cymelia.editor;

class RanksSaveListener implements java.awt.event.ActionListener {
    final RanksFrame frame;

    RanksSaveListener(RanksFrame frame) {
        this.frame = frame;
    }

    @Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {
        frame.onSaveClicked(evt);
    }
}
