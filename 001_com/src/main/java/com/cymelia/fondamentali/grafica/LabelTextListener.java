/*
 * Keeps the dialog's preview label in step with its text field. Any insertion, removal or
 * attribute change sets the preview text to the field's trimmed contents and repaints the preview
 * panel.
 */
package com.cymelia.fondamentali.grafica;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class LabelTextListener implements DocumentListener {

    final LabelEditorDialog editor;

    LabelTextListener(LabelEditorDialog editor) {
        this.editor = editor;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // The text is trimmed, so "  abc " previews as "abc".
        editor.egAnteprima.setTesto(editor.placeHolderTextField1.getText().trim());
        editor.pannelloGraficoAnteprima.repaint();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        editor.egAnteprima.setTesto(editor.placeHolderTextField1.getText().trim());
        editor.pannelloGraficoAnteprima.repaint();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        editor.egAnteprima.setTesto(editor.placeHolderTextField1.getText().trim());
        editor.pannelloGraficoAnteprima.repaint();
    }

}
