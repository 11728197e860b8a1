/*
 * Displays a collection of model entities as "name (id)" entries separated by commas, such as "A
 * (3), B (7)", skipping elements that are not entities.
 */
package com.cyrilia.trilogy;

import java.beans.PropertyEditorSupport;
import java.util.Collection;

public class ModelEntitiesNamePropertyEditor extends PropertyEditorSupport {

    @Override
    public String getAsText() {
        StringBuilder sb = new StringBuilder();
        Collection values = (Collection) getValue();
        if (values.isEmpty()) {
            return "";
        }
        for (Object value : values) {
            if (value instanceof ModelEntity) {
                ModelEntity entity = (ModelEntity) value;
                sb.append(", ").append(entity.getName()).append(" (").append(entity.getId()).append(')');
            }
        }
        // Each entry is appended with a leading ", ", so the first two characters are dropped.
        return sb.substring(2);
    }

}
