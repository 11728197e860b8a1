package com.cymelia.fondamentali;

/**
 * End of a scroll bar to move to.
 */
public enum ScrollPosition {
    TOP, BOTTOM
}
