/*
 * Keeps the dialog's size preview in step with the multiplier field. Every insert, removal or
 * attribute change re-parses the text, stores it in the dialog's moltiplicatore and shows the
 * truncated scaled size. If the text is empty or not a number, the preview shows "#" instead.
 */
package com.cymelia.fondamentali;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class MultiplierDocumentListener implements DocumentListener
{
	private final CustomExportImageSizeDialog dialog;
	MultiplierDocumentListener(CustomExportImageSizeDialog dialog) {
	    this.dialog = dialog;
	  }

		public void changedUpdate(DocumentEvent e)
		{
			updateDimensionLabel();
		}

		public void removeUpdate(DocumentEvent e)
		{
			updateDimensionLabel();
		}

		public void insertUpdate(DocumentEvent e)
		{
			updateDimensionLabel();
		}

		void updateDimensionLabel() {
			try {
				// Example: "0.5" with a 1001x600 base shows "500x300".
				dialog.moltiplicatore = Double.parseDouble(dialog.jTextFieldMoltiplicatore.getText());				
				dialog.jTextFieldDimensioni.setText((int)(dialog.moltiplicatore * dialog.width) + "x"
														  +(int)(dialog.moltiplicatore * dialog.height));
			} catch (NumberFormatException ex) {
				dialog.jTextFieldDimensioni.setText("#");
			}
		}
	}
