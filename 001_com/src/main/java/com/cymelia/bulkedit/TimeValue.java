package com.cymelia.bulkedit;

import com.cymelia.strutture.TipoPassaggio;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Value of the stop type column: either the stop types found in the edited rows, kept as they
 * are, or one stop type chosen for all of them.
 */
class TimeValue {
    /**
     * Filled through getCurrent; shown by toString only while no type is chosen.
     */
    private final StopTypeSet current = new StopTypeSet();
    private final TipoPassaggio chosen;
    private final String keepLabel;

    TimeValue(String keepLabel, TipoPassaggio chosen) {
        this.keepLabel = keepLabel;
        this.chosen = chosen;
    }

    /**
     * The first option keeps every row's stop type; the others set one type.
     */
    static List<TimeValue> buildOptions(ResourceBundle testi) {
        List<TimeValue> options = new ArrayList<>();
        // The keep option comes first, then one option per stop type in enum order.
        options.add(new TimeValue("x", null));
        for (TipoPassaggio t : TipoPassaggio.values())
            options.add(new TimeValue("x", t));
        return options;
    }

    static List<TimeValue> createChoices(ResourceBundle testi) {
        return buildOptions(testi);
    }

    StopTypeSet getCurrent() {
        return current;
    }

    /**
     * Null while the rows keep their own stop types.
     */
    TipoPassaggio getValue() {
        return chosen;
    }

    boolean isUnchanged() {
        return chosen == null;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the chosen type, so two keep options are equal whatever stop
        // types they hold.
        return o instanceof TimeValue && ((TimeValue) o).chosen == chosen;
    }

    @Override
    public int hashCode() {
        return chosen == null ? 0 : chosen.hashCode();
    }

    @Override
    public String toString() {
        if (chosen != null)
            return chosen.toCSV();
        if (!current.hasStops())
            return keepLabel;
        // Example: stops of types A and B give "(A/B)", each part from toCSV.
        String s = "";
        for (TipoPassaggio t : current.getStops())
            s += (s.isEmpty() ? "" : "/") + t.toCSV();
        return "(" + s + ")";
    }
}
