/*
 * Password field that draws a hint in the disabled-text colour while it is empty, and also shows
 * that hint as its tooltip. The constructors pass their arguments straight to JPasswordField.
 */
package com.cymelia.fondamentali;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPasswordField;
import javax.swing.text.Document;

public class PlaceholderPasswordField extends JPasswordField {

    private String placeholder;
    public PlaceholderPasswordField() {
    }
    public PlaceholderPasswordField(Document pDoc, String pText, int pColumns) {
        super(pDoc, pText, pColumns);
    }
    public PlaceholderPasswordField(int pColumns) {
        super(pColumns);
    }
    public PlaceholderPasswordField(String pText) {
        super(pText);
    }
    public PlaceholderPasswordField(String pText, int pColumns) {
        super(pText, pColumns);
    }
    public String getPlaceholder() {
        return placeholder;
    }

    @Override
    protected void paintComponent(final Graphics pG) {
        super.paintComponent(pG);
        // The hint is drawn only when it is non-null and non-empty and the field holds no
        // characters. It is painted after the normal painting, so it lies on top of the
        // background.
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
        // The baseline sits one maximum font ascent below the top inset, so the tallest glyphs
        // start at the inset. The x position is the left inset.
        g.drawString(placeholder, getInsets().left, pG.
                getFontMetrics()
                .getMaxAscent() + getInsets().top);

    }
    public void setPlaceholder(final String s) {
        placeholder = s;
        setToolTipText( s );
    }
}
