package com.cymelia.circolato.qualita;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A statistic that can be switched on and off; its column header defaults to its display name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class BaseAnalisiRitardiStatistic implements AnalisiRitardiStatistic {

    /**
     * JAXB accesses this field directly; a new statistic starts enabled.
     */
    private boolean enabled = true;

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Subclasses override this to give a header different from the display name.
     */
    @Override
    public String columnGroupHeader() {
        return getDisplayName();
    }
}
