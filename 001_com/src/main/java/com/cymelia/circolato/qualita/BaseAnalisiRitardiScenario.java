package com.cymelia.circolato.qualita;

import java.text.SimpleDateFormat;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A scenario that can be switched on and off; dates are written dd/MM/yyyy.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class BaseAnalisiRitardiScenario implements AnalisiRitardiScenario {

    /**
     * SimpleDateFormat holds mutable state, so this shared instance must not be used by several
     * threads at once.
     */
    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * JAXB accesses this field directly; a new scenario starts enabled.
     */
    private boolean enabled = true;

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
