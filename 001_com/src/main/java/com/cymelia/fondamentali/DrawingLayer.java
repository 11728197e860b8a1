package com.cymelia.fondamentali;

/**
 * Table model that takes the value chosen in a cell editor.
 */
public interface DrawingLayer {

    /**
     * Stores the value chosen in the editor into the given cell.
     */
    void setCellValue(Object value, int row, int column);
}
