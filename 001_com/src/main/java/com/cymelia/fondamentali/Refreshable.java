package com.cymelia.fondamentali;

/**
 * an object whose structure can be refreshed after a paste.
 * Also see {@link TableClipboardHandler#actionPerformed(java.awt.event.ActionEvent) }
 */
public interface Refreshable {
    /**
     * Called after a paste has written cell values.
     */
    void refresh();
}
