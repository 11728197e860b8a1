package com.cymelia.consist;

/**
 * Provides colors for a specific cell in the editor.
 */
public interface CellColorProvider {
    /** Returns the color of the specified cell. */
    public java.awt.Color getCellColor(int row, int column);
    /** Returns the color of the specified row. */
    public java.awt.Color getRowColor(int row, int column);
}
