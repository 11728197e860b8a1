/*
 * DateFormat that renders a Date's millisecond value as an hours:minutes:seconds clock, with each
 * part zero-padded to two digits; parsing is unsupported and always throws.
 */
package com.cymelia.circolato;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;

class CircolatoSenzaPianificatoClosure4 extends DateFormat {

    final CircolatoSenzaPianificato pianificato;

    CircolatoSenzaPianificatoClosure4(CircolatoSenzaPianificato pianificato) {
        this.pianificato = pianificato;
    }

    @Override
    public StringBuffer format(Date date,
            StringBuffer toAppendTo,
            FieldPosition fieldPosition) {

        long time = date.getTime() / 1000;
        long s = time % 60;
        long m = time / 60 % 60;
        // Hours wrap at 24, so whole days are lost: 90061000 ms is 90061 s, which gives 25 h, 1
        // min and 1 s, and so prints 01:01:01.
        long h = time / 60 / 60 % 24;

        String sh = String.format("%02d", h);
        String sm = String.format("%02d", m);
        String ss = String.format("%02d", s);
        toAppendTo.append(sh).append(":").append(sm).append(":").append(ss);

        return toAppendTo;
    }

    @Override
    public Date parse(String source, ParsePosition pos) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
