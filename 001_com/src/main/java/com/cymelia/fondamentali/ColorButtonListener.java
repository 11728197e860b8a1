/*
 * Forwards each action event from the picker button to the owning ColorPickerPanel's
 * onColorButtonClick, so the dialog, the color change and listener notification all live in that
 * panel.
 */
package com.cymelia.fondamentali;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ColorButtonListener implements ActionListener {
    //~--- fields -------------------------------------------------------------

    final ColorPickerPanel jp;

    //~--- constructors -------------------------------------------------------

    ColorButtonListener(ColorPickerPanel jp) {
        this.jp = jp;
    }

    //~--- methods ------------------------------------------------------------

    @Override
    public void actionPerformed(ActionEvent evt) {
        jp.onColorButtonClick(evt);
    }
}
