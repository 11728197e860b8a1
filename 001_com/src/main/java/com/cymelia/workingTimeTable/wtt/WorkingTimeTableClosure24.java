package com.cymelia.workingTimeTable.wtt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * One listener per collection checkbox; it updates the allowed collections and leaves the group
 * selection if needed.
 */
class WorkingTimeTableClosure24 implements ItemListener {

    //Constructor
    WorkingTimeTableClosure24(final WorkingTimeTable workingTimeTable, final Integer collectionId) {
        super();
        this.workingTimeTable = workingTimeTable;
        this.collectionId = collectionId;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        // SELECTED adds the id; any other state removes it.
        if (evt.getStateChange() == ItemEvent.SELECTED)
            workingTimeTable.collezioniPermesse.add(collectionId);
        else
            workingTimeTable.collezioniPermesse.remove(collectionId);
        //non c'è equivalenza fra gruppo e promiscuo quindi deselezionare
        //una qualsiasi collezione fa uscire dal gruppo
        if (!workingTimeTable.isSelectingGroupOfCollections) {
            //meglio ignorare gli eventi (ma è ottusamente scomodo)
            workingTimeTable.isSelectingGroupOfCollections = true;
            // Clearing the group combo may raise its own events, so the flag is raised first and
            // handlers that check it can tell the change is not a user choice. Setting index -1
            // leaves no group selected.
            workingTimeTable.gruppoCollezioniModel.setSelectedIndex(-1);
            // Reset afterwards so the next real user change to the group combo is handled
            // normally.
            workingTimeTable.isSelectingGroupOfCollections = false;
        }
    }

    private final WorkingTimeTable workingTimeTable;
    @SuppressWarnings("FieldCanBeLocal")
    private final Integer collectionId;
}
