/*
 * Parses both strings with a new formatter on each call and compares the resulting dates, so rows
 * sort by calendar order rather than by text order.
 */
package com.cymelia.ritardisecondari;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Confronta date scritte come stringhe nel formato dd/MM/yyyy; i valori null vanno in fondo.
 */
public class ComparatoreDateStringhe implements Comparator {

    @Override
    public int compare(Object sx, Object dx) {
        if (sx == null && dx == null) {
            return 0;
        }
        if (sx == null) {
            return 1;
        }
        if (dx == null) {
            return -1;
        }
        // When either value is not a String, or either fails to parse, the result is -1 whatever
        // the order of the arguments.
        if (sx instanceof String && dx instanceof String) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date dateSx = sdf.parse((String) sx);
                Date dateDx = sdf.parse((String) dx);
                return dateSx.compareTo(dateDx);
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

}
