package com.cymelia.fondamentali;

import java.awt.event.KeyListener;

/**
 * Key listener that a table puts on an editor component; an {@code AutoComboBox} holding one
 * takes no other key listener.
 */
public interface TableKeyListener extends KeyListener {
}
