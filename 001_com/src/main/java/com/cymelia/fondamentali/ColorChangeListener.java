package com.cymelia.fondamentali;

/**
 * Told when the colour of a {@link ColorPickerPanel} changes.
 */
public interface ColorChangeListener {

    /**
     * The new colour is not passed. The listener reads it from the panel.
     */
    void colorChanged();
}
