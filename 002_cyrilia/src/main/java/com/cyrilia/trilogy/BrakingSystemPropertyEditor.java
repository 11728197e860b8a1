/*
 * Shows a BrakingSystem value as its display name in property editors; any other value, null
 * included, yields null, which PropertyEditor treats as not expressible as text.
 */
package com.cyrilia.trilogy;

import com.cyrilia.trilogy.regulations.braking.BrakingSystem;

import java.beans.PropertyEditorSupport;

public class BrakingSystemPropertyEditor extends PropertyEditorSupport {

    @Override
    public String getAsText() {
        final Object value = getValue();
        
        if (value instanceof BrakingSystem) {
            final BrakingSystem brakingSystem = (BrakingSystem) value;
            return brakingSystem.getDisplayName();
        }

        return null;//set default text to none
    }

}
