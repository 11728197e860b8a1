/*
 * Warning whose description is fixed when it is created; the no-action warning reported by the
 * loggers is built with this class.
 */
package com.cyrilia.trilogy.simulation.amendments;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;

public class AmendmentWarningImpl extends AmendmentWarning {

    private final String description;

    public AmendmentWarningImpl(String title, String description) {
        super(title);
        this.description = description;
    }

    /**
     * Formats once with String.format, so a format string that doesn't match its arguments throws
     * here rather than when the description is read.
     */
    public AmendmentWarningImpl(String title, String descriptionFormatString, Object... args) {
        super(title);
        this.description = String.format(descriptionFormatString, args);
    }

    @Override
    public String getDescription(MeasureUnitConversion measureUnitConversion) {
        return description;
    }

}
