package com.cymelia.importazioni.FNM.json;

/**
 * Conversione degli orari "HH:mm" o "HH:mm:ss" dei file in secondi dalla mezzanotte.
 */
final class Orari {

    private Orari() {
    }

    static Integer secondi(String orario) {
        if (orario == null || orario.trim().isEmpty()) {
            return null;
        }
        String[] parti = orario.trim().split(":");
        // Example: "07:05" gives 25500 and "07:05:30" gives 25530. No range check is made. A value
        // without ":" throws.
        int s = Integer.parseInt(parti[0]) * 3600 + Integer.parseInt(parti[1]) * 60;
        return parti.length > 2 ? s + Integer.parseInt(parti[2]) : s;
    }
}
