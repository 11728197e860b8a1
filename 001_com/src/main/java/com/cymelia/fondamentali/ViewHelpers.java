/*
 * Static view helpers. One sets up a DatePicker bounded by the scenario's start and end dates and
 * loads its value from a map; the other joins strings into lines, with an optional note of how
 * many items were left out.
 */
package com.cymelia.fondamentali;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.editor.MainWindowController;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ViewHelpers {
    public static void setupDatePicker(MainWindowController windowController, DatePicker datePicker, Map<String, Object> map, String field) {
        // The veto policy limits choices to the scenario range. A stored value that is missing,
        // not a Date, rejected by the picker, or outside the range is replaced by a copy of the
        // scenario start.
        datePicker.setVetoPolicy(new DateRangeVetoPolicy(windowController.scenario.dataInizio, windowController.scenario.dataFine));
        datePicker.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        Date date = null;

        try {
            if (map.get(field) != null) {
                date = (Date) map.get(field);
                datePicker.setDate(date);
            }
        } catch (Exception e) {
            date = null;
        }

        if ((date == null) || (datePicker.getDate().getTime() < windowController.scenario.dataInizio.getTime()) ||
                (datePicker.getDate().getTime() > windowController.scenario.dataFine.getTime())) {
            try {
                datePicker.setDate(new Date(windowController.scenario.dataInizio.getTime()));
            } catch (Exception e2) {
            }
        }
    }

    public static String formatTruncatedList(List<String> elenco, Integer maxToShow, int itemsPerLine, String suffissoMoreTemplate) {
        StringBuffer sb = new StringBuffer();
        // Lines needed is ceil(size/itemsPerLine), capped by maxToShow. For example, 7 items at 3
        // per line with maxToShow 2 gives 2 lines, counts as truncated, and fills the template
        // with 1. An empty list still yields one empty line.
        int numLines = maxToShow == null ? ((elenco.size() - 1) / itemsPerLine) + 1 : Math.min(maxToShow, (((elenco.size() - 1) / itemsPerLine) + 1));
        boolean truncated = maxToShow == null ? false : (elenco.size() > maxToShow * itemsPerLine);

        for (int j = 0; j < numLines; j++) {
            sb.append(String.join(", ", elenco.subList(j * itemsPerLine, Math.min(elenco.size(), (j + 1) * itemsPerLine))));

            if ((j < (numLines - 1)) || (truncated && (maxToShow > 1))) {
                sb.append(",\n");
            }
        }

        if (truncated) {
            // With a single line, the suffix follows on the same line after a comma; with more
            // lines, it starts on a new line.
            if (maxToShow == 1) {
                sb.append(", ");
            }
            sb.append(MessageFormat.format(suffissoMoreTemplate, elenco.size() - (maxToShow * itemsPerLine)));
        }

        return (sb.toString());
    }
}
