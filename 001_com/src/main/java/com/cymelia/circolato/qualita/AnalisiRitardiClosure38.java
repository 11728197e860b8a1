/*
 * File chooser that asks before replacing a file, but only when the selected file already exists
 * and the dialog is a save dialog; other selections are approved at once.
 */
package com.cymelia.circolato.qualita;

import com.cymelia.fondamentali.dialogs.Dialogs;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * File chooser that asks for confirmation before overwriting an existing file in a save dialog.
 */
class AnalisiRitardiClosure38 extends JFileChooser {
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure38(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void approveSelection() {
		File f = getSelectedFile();
		if (f.exists() && getDialogType() == JFileChooser.SAVE_DIALOG) {
			int result = Dialogs.askYesNo(this, "The file exists, overwrite?", "Existing file", Dialogs.YES_NO_CANCEL_OPTION_TYPE);
			// Yes approves; No or closing the prompt leaves the chooser open; Cancel dismisses it.
			// A result outside these cases reaches the final approval.
			switch (result) {
			case Dialogs.YES_RESULT:
				super.approveSelection();
				return;
			case Dialogs.NO_RESULT:
				return;
			case Dialogs.CANCEL_RESULT:
				cancelSelection();
				return;
			case Dialogs.CLOSED_RESULT:
				return;
			}
		}
		super.approveSelection();
	}
}
