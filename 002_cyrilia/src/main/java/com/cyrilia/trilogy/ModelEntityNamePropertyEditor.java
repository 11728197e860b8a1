/*
 * JavaBeans editor that shows a ModelEntity as its name followed by its id in parentheses, e.g.
 * "Pump (42)".
 */
package com.cyrilia.trilogy;

import java.beans.PropertyEditorSupport;

public class ModelEntityNamePropertyEditor extends PropertyEditorSupport{

    @Override
    public String getAsText() {
        Object value = getValue();
        if(value instanceof ModelEntity) {
            ModelEntity entity = (ModelEntity) value;
            return entity.getName()  + " (" + entity.getId() + ")";
        }        
        // Null or non-entity values give null text.
        return null;
    }
}
