/*
 * DateFormat that renders a Date's millisecond value as a minutes:seconds duration, with each part
 * zero-padded to two digits; parsing is unsupported and always throws.
 */
package com.cymelia.circolato;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;

class CircolatoSenzaPianificatoClosure3 extends DateFormat {

    final CircolatoSenzaPianificato pianificato;

    CircolatoSenzaPianificatoClosure3(CircolatoSenzaPianificato pianificato) {
        this.pianificato = pianificato;
    }

    @Override
    public StringBuffer format(Date date,
            StringBuffer toAppendTo,
            FieldPosition fieldPosition) {

        // Integer division drops the leftover milliseconds before the split.
        long time = date.getTime() / 1000;
        long s = time % 60;
        // Minutes are not wrapped at 60: 125000 ms gives 02:05, while 3725000 ms gives 62:05.
        long m = time / 60;

        String sm = String.format("%02d", m);
        String ss = String.format("%02d", s);
        toAppendTo.append(sm).append(":").append(ss);

        return toAppendTo;
    }

    @Override
    public Date parse(String source, ParsePosition pos) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
