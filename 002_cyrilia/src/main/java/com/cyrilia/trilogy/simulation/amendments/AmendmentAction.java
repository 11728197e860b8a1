/*
 * Base for events that record an action taken at a given time. It reports the ACTION type, and its
 * title and time are fixed at construction.
 */
package com.cyrilia.trilogy.simulation.amendments;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;

public abstract class AmendmentAction implements AmendmentEvent {

    private final int time;
    private final String title;

    public AmendmentAction(int time, String title) {
        this.time = time;
        this.title = title;
    }

    @Override
    public AmendmentEventType getType() {
        return AmendmentEventType.ACTION;
    }

    public int getTime() {
        return time;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Convenience form that renders the description with the default unit conversion. Subclasses
     * supply the conversion-aware variant.
     */
    public String getDescription() {
        return getDescription(MeasureUnitConversion.getDefault());
    }

}
