/*
 * Turns single fixed-width CIF lines into typed records whose public fields hold the text of fixed
 * column ranges. Each record constructor takes the whole line and slices it through campo, orario
 * and orarioPubblico, which count columns from 1 and include both ends. A line shorter than the
 * highest column a record reads throws StringIndexOutOfBoundsException. The three location record
 * types share the RecordL base, so the stops of a train can sit in one list of DatiPercorsoCIF.
 */
package com.cymelia.importazioni.NetworkRail.CIF;

import java.util.ArrayList;
import java.util.List;

/**
 * Record del formato CIF (record a lunghezza fissa di 80 caratteri). Ogni classe legge i campi
 * dalle colonne del proprio tipo di record; gli orari sono convertiti in "hh:mm:ss".
 */
public final class CIFRecords {

    /**
     * Only a holder for static helpers and nested record classes, so it is never instantiated.
     */
    private CIFRecords() {
    }

    /**
     * Campo tra le colonne inizio e fine (1-based, incluse) della riga, senza spazi esterni.
     */
    static String campo(String s, int inizio, int fine) {
        // Example: campo(s, 3, 9) becomes substring(2, 9), the seven characters of columns 3 to 9.
        // Trimming turns an all-blank field into "" rather than null.
        return s.substring(inizio - 1, fine).trim();
    }

    /**
     * Orario di servizio "HHMM" con eventuale "H" per il mezzo minuto; null se vuoto.
     */
    static String orario(String s, int inizio, int fine) {
        // The slice is kept untrimmed so that the hour, the minute and the optional fifth
        // character stay at fixed offsets 0-1, 2-3 and 4.
        String t = s.substring(inizio - 1, fine);
        if (t.trim().isEmpty()) {
            return null;
        }
        // Example: "1234H" gives "12:34:30" and "1234 " gives "12:34:00". The length test lets a
        // four-column slice through with ":00". A non-blank slice needs at least four characters,
        // or substring throws.
        return t.substring(0, 2) + ":" + t.substring(2, 4) + (t.length() > 4 && t.charAt(4) == 'H' ? ":30" : ":00");
    }

    /**
     * Orario pubblico "HHMM"; vuoto o "0000" indica che l'orario non e' pubblicato.
     */
    static String orarioPubblico(String s, int inizio, int fine) {
        // The "0000" test is made on the untrimmed slice, so it matches only when all four columns
        // hold zeros.
        String t = s.substring(inizio - 1, fine);
        if (t.trim().isEmpty() || "0000".equals(t)) {
            return null;
        }
        // Example: "0815" gives "08:15:00". Public times carry no half-minute, so the seconds are
        // always "00".
        return t.substring(0, 2) + ":" + t.substring(2, 4) + ":00";
    }

    /** Header record. */
    public static class RecordHD {
        public final String mainframeIdentity;
        public final String dateOfExtract;
        public final String currentFileRef;
        public final String lastFileRef;
        public final String updateIndicator;
        public final String userExtractStartDate;
        public final String userExtractEndDate;

        public RecordHD(String s) {
            // Every field is trimmed and is empty when its columns are blank. Columns 29 to 32 and
            // column 48 are not read.
            mainframeIdentity = campo(s, 3, 22);
            dateOfExtract = campo(s, 23, 28);
            currentFileRef = campo(s, 33, 39);
            lastFileRef = campo(s, 40, 46);
            updateIndicator = campo(s, 47, 47);
            userExtractStartDate = campo(s, 49, 54);
            userExtractEndDate = campo(s, 55, 60);
        }
    }

    /** TIPLOC insert / amend record. */
    public static class RecordTI {
        public final String tiploc;
        public final String nalco;
        public final String tpsDescription;
        public final String stanox;
        public final String crsCode;
        public final String description;

        public RecordTI(String s) {
            tiploc = campo(s, 3, 9);
            nalco = campo(s, 12, 17);
            tpsDescription = campo(s, 19, 44);
            stanox = campo(s, 45, 49);
            crsCode = campo(s, 54, 56);
            description = campo(s, 57, 72);
        }
    }

    /** Basic schedule record. */
    public static class RecordBS {
        public final String transactionType;
        public final String trainUID;
        public final String dateRunsFrom;
        public final String dateRunsTo;
        public final String daysRun;
        public final String trainCategory;
        public final String trainIdentity;
        public final String trainServiceCode;
        public final String powerType;
        public final String timingLoad;
        public final String speed;
        public final String opCharacteristics;
        public final String stpIndicator;

        public RecordBS(String s) {
            transactionType = campo(s, 3, 3);
            trainUID = campo(s, 4, 9);
            dateRunsFrom = campo(s, 10, 15);
            dateRunsTo = campo(s, 16, 21);
            // Read with substring instead of campo, so the seven characters of columns 22 to 28
            // keep their spaces and each character keeps its position.
            daysRun = s.substring(21, 28);
            trainCategory = campo(s, 31, 32);
            trainIdentity = campo(s, 33, 36);
            trainServiceCode = campo(s, 42, 49);
            powerType = campo(s, 51, 53);
            timingLoad = campo(s, 54, 57);
            speed = campo(s, 58, 60);
            opCharacteristics = campo(s, 61, 66);
            // Reading column 80 needs the full 80-character line. The category check in ImportaCIF
            // tests this length before it builds a RecordBS.
            stpIndicator = campo(s, 80, 80);
        }
    }

    /** Basic schedule extra details record. */
    public static class RecordBX {
        public final String tractionClass;
        public final String uicCode;
        public final String atocCode;

        public RecordBX(String s) {
            tractionClass = campo(s, 3, 6);
            uicCode = campo(s, 7, 11);
            // Only columns 3 to 13 are read, so a shorter BX line is still accepted.
            atocCode = campo(s, 12, 13);
        }
    }

    /**
     * Location record (origin, intermediate or terminating); the fields a record type lacks stay
     * null (times) or empty (allowances).
     */
    public abstract static class RecordL {
        public String tiploc;
        public String schedArr;
        public String schedDep;
        public String schedPass;
        public String pubArr;
        public String pubDep;
        public String platform;
        public String line;
        public String activity;
        /**
         * The allowances start as "" rather than null, so a subclass that never sets them, like
         * RecordLT, still yields empty strings, while unset times and fields stay null.
         */
        public String engAllowance = "";
        public String pathAllowance = "";
        public String perfAllowance = "";
    }

    /** Origin location record. */
    public static class RecordLO extends RecordL {
        public RecordLO(String s) {
            tiploc = campo(s, 3, 9);
            schedDep = orario(s, 11, 15);
            pubDep = orarioPubblico(s, 16, 19);
            platform = campo(s, 20, 22);
            line = campo(s, 23, 25);
            engAllowance = campo(s, 26, 27);
            pathAllowance = campo(s, 28, 29);
            // The activity field is columns 30 to 41, kept untrimmed at 12 characters so character
            // positions within it are preserved.
            activity = s.substring(29, 41);
            perfAllowance = campo(s, 42, 43);
        }
    }

    /** Intermediate location record. */
    public static class RecordLI extends RecordL {
        public RecordLI(String s) {
            tiploc = campo(s, 3, 9);
            // Each of the three scheduled times is null when its columns are blank, so callers
            // must check which of arrival, departure and pass is present.
            schedArr = orario(s, 11, 15);
            schedDep = orario(s, 16, 20);
            schedPass = orario(s, 21, 25);
            pubArr = orarioPubblico(s, 26, 29);
            pubDep = orarioPubblico(s, 30, 33);
            platform = campo(s, 34, 36);
            line = campo(s, 37, 39);
            // The activity field is columns 43 to 54, again untrimmed. Columns 40 to 42 are
            // skipped.
            activity = s.substring(42, 54);
            engAllowance = campo(s, 55, 56);
            pathAllowance = campo(s, 57, 58);
            perfAllowance = campo(s, 59, 60);
        }
    }

    /** Terminating location record. */
    public static class RecordLT extends RecordL {
        public RecordLT(String s) {
            // A terminating record sets no line, scheduled departure or pass time, so these stay
            // null, and its allowances keep their "" defaults.
            tiploc = campo(s, 3, 9);
            schedArr = orario(s, 11, 15);
            pubArr = orarioPubblico(s, 16, 19);
            platform = campo(s, 20, 22);
            activity = s.substring(25, 37);
        }
    }

    /** Changes en route record. */
    public static class RecordCR {
        public final String tiploc;
        public final String trainCategory;
        public final String trainIdentity;
        public final String trainServiceCode;
        public final String powerType;
        public final String timingLoad;
        public final String speed;
        public final String opCharacteristics;

        public RecordCR(String s) {
            // The same fields as RecordBS, read from different columns. The tiploc identifies
            // where the change takes effect.
            tiploc = campo(s, 3, 9);
            trainCategory = campo(s, 11, 12);
            trainIdentity = campo(s, 13, 16);
            trainServiceCode = campo(s, 22, 29);
            powerType = campo(s, 31, 33);
            timingLoad = campo(s, 34, 37);
            speed = campo(s, 38, 40);
            opCharacteristics = campo(s, 41, 46);
        }
    }

    /** Association record. */
    public static class RecordAA {
        public final String transactionType;
        public final String mainTrainUID;
        public final String associatedTrainUID;
        public final String dateRunsFrom;
        public final String dateRunsTo;
        public final String daysRun;
        public final String category;
        public final String location;
        public final String type;
        public final String stpIndicator;

        public RecordAA(String s) {
            transactionType = campo(s, 3, 3);
            mainTrainUID = campo(s, 4, 9);
            associatedTrainUID = campo(s, 10, 15);
            dateRunsFrom = campo(s, 16, 21);
            dateRunsTo = campo(s, 22, 27);
            // The days-run mask is columns 28 to 34, untrimmed like the one in RecordBS.
            daysRun = s.substring(27, 34);
            category = campo(s, 35, 36);
            location = campo(s, 38, 44);
            type = campo(s, 48, 48);
            stpIndicator = campo(s, 80, 80);
        }
    }

    /**
     * Un treno letto dal file: l'header in vigore, i record BS/BX, i record L e, allineati per
     * indice, gli eventuali record CR (null dove mancano).
     */
    public static class DatiPercorsoCIF {
        public RecordHD hd;
        public RecordBS bs;
        public RecordBX bx;
        /**
         * Both lists are final and created empty. The class itself does not fill them or keep them
         * the same length.
         */
        public final List<RecordL> ll = new ArrayList<>();
        public final List<RecordCR> lcr = new ArrayList<>();
    }
}
