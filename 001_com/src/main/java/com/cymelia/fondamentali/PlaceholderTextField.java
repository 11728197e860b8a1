/*
 * Text field that draws a hint in the disabled-text colour while it is empty, and also uses that
 * hint as its tooltip. The constructors pass their arguments straight to JTextField.
 */
package com.cymelia.fondamentali;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class PlaceholderTextField extends JTextField {

    private String placeholder;
    public PlaceholderTextField() {
    }
    public PlaceholderTextField(Document pDoc, String pText, int pColumns) {
        super(pDoc, pText, pColumns);
    }
    public PlaceholderTextField(int pColumns) {
        super(pColumns);
    }
    public PlaceholderTextField(String pText) {
        super(pText);
    }
    public PlaceholderTextField(String pText, int pColumns) {
        super(pText, pColumns);
    }
    public String getPlaceholder() {
        return placeholder;
    }

    @Override
    protected void paintComponent(final Graphics pG) {
        super.paintComponent(pG);
        // Paints nothing extra for a null or empty hint, or once the field has any text. The hint
        // is drawn after the component's own painting, over its background.
        if (placeholder == null) {return;}
        if (getText() == null) {return;}
        if (placeholder.length() == 0 || getText().length() > 0) {
            return;
        }
        final Graphics2D g = (Graphics2D) pG;
        g.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(getDisabledTextColor());
        // Text starts at the left inset, and its baseline lies the font's maximum ascent below the
        // top inset so that tall glyphs are not clipped.
        g.drawString(placeholder, getInsets().left, pG.
                getFontMetrics()
                .getMaxAscent() + getInsets().top);

    }
    public void setPlaceholder(final String s) {
        placeholder = s;
        setToolTipText( s );
    }
}
