package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;

/**
 * A signal that can be switched off: a disabled one is ignored by trains and by the search of
 * the next enabled signal.
 */
public abstract class ConditionallyEnabledSignal extends Signal {

    /**
     * Boxed so that a value missing from a read file stays null, which isEnabled treats as
     * enabled.
     */
    private Boolean enabled = true;

    public ConditionallyEnabledSignal(MicroModel model, Vertex vertex) {
        super(model, vertex);
    }

    public ConditionallyEnabledSignal(ConditionallyEnabledSignal o) {
        super(o);
        enabled = o.enabled;
    }

    public boolean isEnabled() {
        // A signal read without the attribute has no value (XStream skips the initializer): enabled.
        return enabled == null || enabled;
    }
}
