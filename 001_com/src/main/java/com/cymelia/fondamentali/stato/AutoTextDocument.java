/*
 * Document that snaps typed and deleted text to an entry found by AutoTextField.findMatch, then
 * selects the completed tail so further typing overwrites it. In strict mode the text stays on
 * list entries; otherwise unmatched edits pass through unchanged. Each match is pushed to the
 * combo box, if there is one, before the text is rewritten.
 */
package com.cymelia.fondamentali.stato;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

@SuppressWarnings("serial")
class AutoTextDocument extends PlainDocument {
       final AutoTextField autoTextField;

       AutoTextDocument(AutoTextField autoTextField) {
         super();
         this.autoTextField = autoTextField;
       }

       public void replace(int i, int j, String s, AttributeSet attributeset)
           throws BadLocationException {
         super.remove(i, j);
         insertString(i, s, attributeset);
       }

       public void insertString(int i, String s, AttributeSet attributeset)
           throws BadLocationException {
         if (s == null || "".equals(s))
           return;
         // Only the text before the insertion point is joined with the new string, so text after
         // the caret plays no part in matching.
         String text = getText(0, i);
         String text2 = autoTextField.findMatch(text + s);
         int j = i + s.length() - 1;

         // With list [apple], text ap and x typed at 2, apx has no match. Strict mode then matches
         // ap and j drops from 2 to 1. The text becomes apple with ple selected, and x is
         // discarded.
         if (autoTextField.isStrict && text2 == null) {
           text2 = autoTextField.findMatch(text);
           j--;
         } else if (!autoTextField.isStrict && text2 == null) {
           super.insertString(i, s, attributeset);
           return;
         }

         if (autoTextField.autoComboBox != null && text2 != null) {
           autoTextField.autoComboBox.fireItemSelected(text2);
         }

         super.remove(0, getLength());
         super.insertString(0, text2, attributeset);

         // Selection starts just past the typed characters: typing a at 0 gives apple with pple
         // selected.
         autoTextField.setSelectionStart(j + 1);
         autoTextField.setSelectionEnd(getLength());
       }

       public void remove(int i, int j) throws BadLocationException {
         // Deletion ignores i and j and matches the text before the selection start minus one.
         // With apple showing and ple selected (start 2), backspace makes k equal 1, matches a and
         // selects pple.
         int k = autoTextField.getSelectionStart();
         if (k > 0) {
           k--;
         }
         String text = autoTextField.findMatch(getText(0, k));

         if (!autoTextField.isStrict && text == null) {
           super.remove(i, j);
         } else {
           super.remove(0, getLength());
           super.insertString(0, text, null);
         }

         if (autoTextField.autoComboBox != null && text != null) {
           autoTextField.autoComboBox.fireItemSelected(text);
         }

         try {
           autoTextField.setSelectionStart(k);
           autoTextField.setSelectionEnd(getLength());
         } catch (Exception e) {}
       }
}
