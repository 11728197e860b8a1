/*
 * Base for warning events. It reports the WARNING type, which isWarning and the console logger use
 * to flag and route it; the title is fixed at construction.
 */
package com.cyrilia.trilogy.simulation.amendments;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;

public abstract class AmendmentWarning implements AmendmentEvent {

    private final String title;

    public AmendmentWarning(String title) {
        this.title = title;
    }

    @Override
    public AmendmentEventType getType() {
        return AmendmentEventType.WARNING;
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
