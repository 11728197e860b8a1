package com.cymelia.consist;

/**
 * Handy thing for checking if the row is editable.
 */
public interface RowPermissionCheck {
    /** Checks if the row is editable.
     * @param rowIndex Index of the row to check
     * @return true If the row is editable.
     */
    public boolean isRowAllowed(int rowIndex);
}
