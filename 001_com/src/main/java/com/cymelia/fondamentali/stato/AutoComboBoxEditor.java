/*
 * Combo editor whose editing component is an AutoTextField tied to the owning AutoComboBox. The
 * constructor puts it into BasicComboBoxEditor's editor field, and getAutoTextField casts it back.
 */
package com.cymelia.fondamentali.stato;

import java.util.List;

import javax.swing.plaf.basic.BasicComboBoxEditor;

class AutoComboBoxEditor extends BasicComboBoxEditor {
	final AutoComboBox owner;

	final AutoTextField getAutoTextField() {
	  return (AutoTextField) editor;
	}

	AutoComboBoxEditor(AutoComboBox autoComboBox, List list) {
	  super();
  
	  owner = autoComboBox;  
	  editor = new AutoTextField(list, autoComboBox);
	}
}
