/*
 * Bean property editor that shows a TrainCollection as its name text; getAsText casts the value,
 * so a null value throws instead of yielding text.
 */
package com.cyrilia.trilogy.macro.train;

import java.beans.PropertyEditorSupport;

public class TrainCollectionPropertyEditor extends PropertyEditorSupport {

    public TrainCollectionPropertyEditor() {
    }

    public TrainCollectionPropertyEditor(Object source) {
        super(source);
    }

    @Override
    public String getAsText() {
        TrainCollection trainCollection = (TrainCollection) getValue();
        return trainCollection.getName();
    }

}
