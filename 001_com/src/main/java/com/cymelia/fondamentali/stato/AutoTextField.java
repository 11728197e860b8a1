/*
 * Text field that completes input against a list of strings and, when placed inside a JTable, ends
 * the table's edit on Enter or on focus loss. findMatch holds the matching, and AutoTextDocument
 * drives it while reading isStrict and autoComboBox directly. replaceSelection sends typed text
 * through that document. When built for an AutoComboBox, the field stores itself in the combo's
 * textField so each side can reach the other.
 */
package com.cymelia.fondamentali.stato;

import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class AutoTextField extends JTextField implements FocusListener, KeyListener {

	/**
	 * Set while this field is stopping the table's edit. editingStopped removes the editor, which
	 * can take focus from this field, and the flag makes the resulting nested focusLost or
	 * keyReleased return.
	 */
	private boolean azioneInCorso = false;
	
	@Override
	public void keyPressed(KeyEvent e) {}

	@Override
	public void keyReleased(KeyEvent kpe) {
		if ( azioneInCorso ) return;
		if ( kpe.getKeyCode() == KeyEvent.VK_ENTER ) {
			Container parent = this.getParent();
			// Walks up the parent chain to the nearest JTable. Outside a table, Enter does nothing
			// here.
			while ( parent != null ) {
				if ( parent instanceof javax.swing.JTable ) {
					azioneInCorso = true;
					
					JTable tabella = (JTable) parent;
					int row = tabella.getSelectedRow();
					int col = tabella.getSelectedColumn();
					
					tabella.editingStopped( null );
					
					// Reselects the row and column read before editing stopped, so the same cell
					// stays selected. A value of -1 means nothing was selected.
					if ( ( row >= 0 ) && ( col >= 0 ) ) {
					    tabella.changeSelection( row, col, false, false );
					}
					
					azioneInCorso = false;
					break;
				} else {
					parent = parent.getParent();
				}
			}		
		}
		
	}

	@Override
	public void keyTyped(KeyEvent e) {}
	
	@Override
	public void focusGained(FocusEvent e) {}

	@Override
	public void focusLost(FocusEvent fe) {
		if ( azioneInCorso ) return;
		
		Container parent = this.getParent();
		while ( parent != null ) {
			if ( parent instanceof javax.swing.JTable ) {
				azioneInCorso = true;
				
				JTable tabella = (JTable) parent;
				int row = tabella.getSelectedRow();
				int col = tabella.getSelectedColumn();
				
				tabella.editingStopped( null );
				
				if ( ( row >= 0 ) && ( col >= 0 ) ) {
				    tabella.changeSelection( row, col, false, false );
				}
				
				azioneInCorso = false;
				break;
			} else {
				parent = parent.getParent();
			}
		}		
	}
	
 private boolean isCaseSensitive = false;
  private List<String> dataList;
  boolean isStrict = true;
  AutoComboBox autoComboBox = null;

  public AutoTextField(List<String> values) {
    super();
    
    setBorder( null );
    addKeyListener( this );
    addFocusListener( this );
    
    if (values == null) {
      throw new IllegalArgumentException("values can not be null");
    }
    // The list is stored by reference, so later changes to it change matching.
    dataList = values;
    initText();
  }

  AutoTextField(List<String> values, AutoComboBox autoComboBox) {
	super();

	setBorder( null );
	addKeyListener( this );
	addFocusListener( this );
	
	if (values == null) {
	  throw new IllegalArgumentException("values can not be null");
	}
    dataList = values;
    this.autoComboBox = autoComboBox;
    autoComboBox.textField = this;
    initText();
  }

  private void initText() {
    setDocument(new AutoTextDocument(this));
    // In strict mode a non-empty list starts with its first entry, set through the new document so
    // it goes through matching.
    if (isStrict && dataList.size() > 0) {
      setText(dataList.get(0));
    }
  }

  /**
   * Three passes, each in list order and each returning the list's own string. First exact
   * equality, then equality with str lowercased, then a prefix match that ignores case unless
   * isCaseSensitive. For [Milano, Roma] and ro, the third pass returns Roma. An empty str matches
   * the first non-null entry, and no match returns null.
   */
  String findMatch(String str) {
    int i;
    
    for (i = 0; i < dataList.size(); i++) {
      String value = dataList.get(i);
      if (value != null && value.equals(str)) {
        return value;
      }
    }

    for (i = 0; i < dataList.size(); i++) {
      String value = dataList.get(i);
      if (value != null ) {
    	if ( value.equals( str.toLowerCase() ) ) {
    	  return value;
    	} else if ( isCaseSensitive && value.equals( str ) ) {
    	  return value;
    	}
      }
    }
    
    for (i = 0; i < dataList.size(); i++) {
      String value = dataList.get(i);
      if (value != null ) {
    	if ( !isCaseSensitive && value.toLowerCase().startsWith( str.toLowerCase() ) ) {
    	  return value;
    	} else if ( isCaseSensitive && value.startsWith( str ) ) {
    	  return value;
    	}
      }
    }

    return null;
  }

  public void replaceSelection(String content) {
    AutoTextDocument doc = (AutoTextDocument) getDocument();
    if (doc != null) {
      try {
        // Dot and mark are ordered so a selection made right to left still gives a non-negative
        // length. Exceptions from the document are swallowed.
        int start = Math.min(getCaret().getDot(), getCaret().getMark());
        int end = Math.max(getCaret().getDot(), getCaret().getMark());
        doc.replace(start, end - start, content, null);
      } catch (Exception e) {}
    }
  }

  public boolean isCaseSensitive() {
    return isCaseSensitive;
  }

  public void setCaseSensitive(boolean isCaseSensitive) {
    this.isCaseSensitive = isCaseSensitive;
  }

  public boolean isStrict() {
    return isStrict;
  }

  public void setStrict(boolean isStrict) {
    this.isStrict = isStrict;
  }

  public List<String> getDataList() {
    return dataList;
  }

  public void setDataList(List<String> dataList) {
    if (dataList == null) {
      throw new IllegalArgumentException("values can not be null");
    }
    // Only the list changes; the current text is not matched again.
    this.dataList = dataList;
  }


}
