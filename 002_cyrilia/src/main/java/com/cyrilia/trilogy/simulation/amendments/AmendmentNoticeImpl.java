/*
 * Notice whose description is fixed when it is created; the unit conversion passed later is
 * ignored.
 */
package com.cyrilia.trilogy.simulation.amendments;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;

public class AmendmentNoticeImpl extends AmendmentNotice {

    private final String description;

    public AmendmentNoticeImpl(String title, String description) {
        super(title);
        this.description = description;
    }

    /**
     * Formats once with String.format, so "%d trains" with 3 gives "3 trains", and the text no
     * longer changes afterwards.
     */
    public AmendmentNoticeImpl(String title, String descriptionFormatString, Object... args) {
        super(title);
        this.description = String.format(descriptionFormatString, args);
    }

    @Override
    public String getDescription(MeasureUnitConversion measureUnitConversion) {
        return description;
    }

}
