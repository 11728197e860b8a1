package com.cymelia.railml;

/**
 * Durata in millisecondi scritta come xs:duration (es. "PT1H2M30S"), il formato dei tempi di
 * percorrenza e di sosta del railML.
 */
class ElapsedTime {

    private final long millis;

    ElapsedTime(long millis) {
        this.millis = millis;
    }

    @Override
    public String toString() {
        // Any part below a whole second is dropped. For example, 90500 ms gives PT1M30S.
        long s = Math.abs(millis) / 1000;
        StringBuilder sb = new StringBuilder(millis < 0 ? "-PT" : "PT");
        if (s >= 3600) {
            sb.append(s / 3600).append('H');
        }
        if (s % 3600 >= 60) {
            sb.append(s % 3600 / 60).append('M');
        }
        // A zero duration still needs one field, so 0 gives PT0S. A whole hour, 3600000 ms, gives
        // just PT1H.
        if (s % 60 != 0 || s == 0) {
            sb.append(s % 60).append('S');
        }
        return sb.toString();
    }
}
