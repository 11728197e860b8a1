package com.cymelia.editor;

/**
 * Implemented by views that refresh their train group list.
 */
public interface TrainGroupsListener {

    /**
     * Update the train groups list using the given filter
     *
     * @param az new filter
     */
    void updateTrainGroupsList(final String az);
}
