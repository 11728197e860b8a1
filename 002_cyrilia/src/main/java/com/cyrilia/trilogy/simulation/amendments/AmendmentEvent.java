/*
 * Common shape of events produced while an amendment is applied: a type (action, warning or
 * notice), a title, and a description rendered with a given unit conversion.
 */
package com.cyrilia.trilogy.simulation.amendments;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;

public interface AmendmentEvent {

    public static enum AmendmentEventType {
        ACTION, WARNING, NOTICE
    }

    public AmendmentEventType getType();

    /**
     * A warning is recognized by its reported type, not by its class.
     */
    public default boolean isWarning() {
        return getType() == AmendmentEventType.WARNING;
    }

    public String getTitle();

    public String getDescription(MeasureUnitConversion measureUnitConversion);

}
