package com.cymelia.circolato.qualita;

/**
 * One value a statistic produces: its group details, its name (the label given to the sink) and
 * its unit.
 */
public class StatisticsDescriptor {

    private final String details;
    /**
     * Must equal the label the statistic passes to the sink. Table2ExcelExporter matches values to
     * columns by this name.
     */
    private final String valueName;
    private final String unit;

    /**
     * The unit defaults to the empty string, not null.
     */
    public StatisticsDescriptor(String details, String valueName) {
        this(details, valueName, "");
    }

    public StatisticsDescriptor(String details, String valueName, String unit) {
        this.details = details;
        this.valueName = valueName;
        this.unit = unit;
    }

    public String getDetails() {
        return details;
    }

    public String getValueName() {
        return valueName;
    }

    public String getUnit() {
        return unit;
    }
}
