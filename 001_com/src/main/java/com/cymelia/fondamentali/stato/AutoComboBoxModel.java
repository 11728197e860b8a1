/*
 * Combo model over a string array that drops contents-changed events while its AutoComboBox is
 * inside fireItemSelected.
 */
package com.cymelia.fondamentali.stato;

import javax.swing.DefaultComboBoxModel;

class AutoComboBoxModel extends DefaultComboBoxModel<String> {
	final AutoComboBox autoComboBox;

	AutoComboBoxModel(AutoComboBox acb, String[] values) {
	  super(values);
	  autoComboBox = acb;
	}

	protected void fireContentsChanged(Object obj, int i, int j) {
	  if (!autoComboBox.isFired) {
	    super.fireContentsChanged(obj, i, j);
	  }
	}
}
