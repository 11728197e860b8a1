/*
 * Base for informational events. It reports the NOTICE type with a title fixed at construction and
 * leaves the unit-aware description to subclasses.
 */
package com.cyrilia.trilogy.simulation.amendments;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;

public abstract class AmendmentNotice implements AmendmentEvent {

    private final String title;

    public AmendmentNotice(String title) {
        this.title = title;
    }

    @Override
    public AmendmentEventType getType() {
        return AmendmentEventType.NOTICE;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Renders the description with the default unit conversion.
     */
    public String getDescription() {
        return getDescription(MeasureUnitConversion.getDefault());
    }

}
