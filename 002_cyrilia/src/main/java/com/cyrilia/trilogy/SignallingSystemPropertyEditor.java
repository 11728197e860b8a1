/*
 * Shows a SignallingSystem value as its display name and any other value as null. Text input is
 * left to PropertyEditorSupport's own setAsText.
 */
package com.cyrilia.trilogy;

import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;

import java.beans.PropertyEditorSupport;

public class SignallingSystemPropertyEditor extends PropertyEditorSupport {

    @Override
    public String getAsText() {
        Object value = getValue();
        if (value instanceof SignallingSystem) {
            SignallingSystem signallingSystem = (SignallingSystem) value;
            return signallingSystem.getDisplayName();
        } else {
            return null;
        }
    }
    
}
