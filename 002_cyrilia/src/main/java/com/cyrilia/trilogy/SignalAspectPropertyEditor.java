/*
 * Shows a SignalAspect value as its display name and any other value, null included, as null.
 * setAsText always throws, so the value cannot be set from text.
 */
package com.cyrilia.trilogy;

import com.cyrilia.trilogy.regulations.signalling.SignalAspect;

import java.beans.PropertyEditorSupport;

public class SignalAspectPropertyEditor extends PropertyEditorSupport {

    @Override
    public String getAsText() {
        Object value = getValue();
        if (value instanceof SignalAspect) {
            SignalAspect signalAspect = (SignalAspect) value;
            return signalAspect.getDisplayName();
        } else {
            return null;
        }
    }

    @Override
    public void setAsText(String text) {
        throw new UnsupportedOperationException();
    }
    
}
