/*
 * Item listener bound to one category id, which keeps that id in
 * WorkingTimeTable.categoriePermesse while its control is selected.
 */
package com.cymelia.workingTimeTable.wtt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class WorkingTimeTableClosure23 implements ItemListener {

    //Constructor
    WorkingTimeTableClosure23(final WorkingTimeTable workingTimeTable, final Integer categoriaID) {
        super();
        this.workingTimeTable = workingTimeTable;
        this.categoryId = categoriaID;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        // SELECTED adds the id, and any other state change removes it; because categoryId is a
        // boxed Integer, remove resolves to remove(Object) and matches by value, even if the
        // collection is a List.
        if (evt.getStateChange() == ItemEvent.SELECTED)
            workingTimeTable.categoriePermesse.add(categoryId);
        else
            workingTimeTable.categoriePermesse.remove(categoryId);
    }

    private final WorkingTimeTable workingTimeTable;
    @SuppressWarnings("FieldCanBeLocal")
    private final Integer categoryId;
}
