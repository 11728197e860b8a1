/*
 * Callback invoked with the identifier of the newly selected row.
 */
package com.cymelia.editor;

public interface RowSelectionListener
{
    public void onRowSelected(final int selectedRowId);
}
