package com.cymelia.fondamentali.tree;

/**
 * Told when a node of a {@link CheckBoxTree} is checked or unchecked.
 */
public interface CheckBoxTreeListener {

    /**
     * Called after each toggle by mouse, with no node or new state given.
     */
    void checkBoxTreeChangedEvent();
}
