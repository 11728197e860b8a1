/*
 * Editable combo box that completes typed text against a list of strings. The constructor gives
 * the editor the list itself and gives an AutoComboBoxModel an array copy of it. AutoTextDocument
 * calls fireItemSelected whenever a match is found. The isFired flag is read by the model and by
 * fireActionEvent, so while the combo's selection follows the text, neither contents-changed nor
 * action events go out.
 */
package com.cymelia.fondamentali.stato;

import java.awt.event.ItemEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class AutoComboBox extends JComboBox<String> {
	
	AutoTextField textField = null;
	private AutoComboBoxEditor autoTextFieldEditor;
	boolean isFired = false;

	public AutoComboBox(List<String> values) {
	  super();

	  autoTextFieldEditor = new AutoComboBoxEditor(this, values);
	  setEditable(true);
	  // The editor and the model hold separate copies of the values, so setItems below replaces
	  // both to keep them in step.
	  setModel(new AutoComboBoxModel(this, values.toArray(new String[values.size()])));
	  setEditor(autoTextFieldEditor);
	  setMaximumRowCount(10);
	}

	public boolean isCaseSensitive() {
	  return autoTextFieldEditor.getAutoTextField().isCaseSensitive();
	}

	public void setCaseSensitive(boolean isCaseSensitive) {
	  autoTextFieldEditor.getAutoTextField().setCaseSensitive(isCaseSensitive);
	}

	public boolean isStrict() {
	  return autoTextFieldEditor.getAutoTextField().isStrict();
	}

	public void setStrict(boolean isStrict) {
	  autoTextFieldEditor.getAutoTextField().setStrict(isStrict);
	}

	public List<String> getItems() {
	  return autoTextFieldEditor.getAutoTextField().getDataList();
	}

	public void setItems(List<String> dataList) {
	  autoTextFieldEditor.getAutoTextField().setDataList(dataList);
	  setModel(new AutoComboBoxModel(this, dataList.toArray(new String[dataList.size()])));
	}
	
	void fireItemSelected(Object item) {
		// Returns at once when already inside a call, so a selection that sets off more matching
		// cannot recurse. The flag is cleared only after the item event, so listeners get
		// ITEM_STATE_CHANGED SELECTED while action events stay muted.
		if ( isFired ) return;

			isFired = true;
			setSelectedItem( item );
			fireItemStateChanged( new ItemEvent( this, ItemEvent.ITEM_STATE_CHANGED, selectedItemReminder, ItemEvent.SELECTED ) );
			isFired = false;
	}
	
	@Override
	protected void fireActionEvent() {
	  if (!isFired) {
	    super.fireActionEvent();
	  }
	}
	
	@Override
	public void addKeyListener(KeyListener keyListener) {
		// Adds the listener only when getListeners reports none of the TableKeyListener type.
		// AutoComboCellEditor.setKeyListener removes every key listener before it calls this.
		KeyListener[] listeners = getListeners( com.cymelia.fondamentali.TableKeyListener.class );
		if ( listeners.length == 0 ) {
		  super.addKeyListener(keyListener);
		}
	}


}
