/*
 * Shows a SignalAspectSequence value as its display name and any other value as null, and refuses
 * text input by throwing UnsupportedOperationException.
 */
package com.cyrilia.trilogy;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;

import java.beans.PropertyEditorSupport;

public class SignalAspectSequencePropertyEditor extends PropertyEditorSupport {

    /**
     * Route given to the one-argument constructor; it stays null with the no-argument constructor.
     */
    private MicroRoute microRoute;
    
    public SignalAspectSequencePropertyEditor() {
        super();
    }
    
    public SignalAspectSequencePropertyEditor(MicroRoute microRoute) {
        super();
        this.microRoute = microRoute;
    }
    
    @Override
    public String getAsText() {
        Object value = getValue();
        // The instanceof test also turns a null value into null text.
        if (value instanceof SignalAspectSequence) {
            SignalAspectSequence signalAspectSequence = (SignalAspectSequence) value;
            return signalAspectSequence.getDisplayName();
        } else {
            return null;
        }
    }

    @Override
    public void setAsText(String text) {
        throw new UnsupportedOperationException();
    }
    
}
