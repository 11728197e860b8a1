/*
 * Supplies localized strings for this package, each looked up through NbBundle with a key that
 * equals the method name. The keys come in _DN and _SD pairs for each field that the XStream
 * configurer maps on TrilogyVersionData, DelayScenarioData and SimulationSummary.
 */
package com.cyrilia.trilogy.simulation.summary;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Every accessor reads from the resource bundle that NbBundle resolves relative to this
     * class's package, so a key must exist there with exactly this spelling. A missing key
     * surfaces as a MissingResourceException at call time, not at class load. Adding a field means
     * adding both the method pair and both bundle entries.
     */
    static String authorName_DN() {
        return NbBundle.getMessage(Bundle.class, "authorName_DN");
    }

    static String authorName_SD() {
        return NbBundle.getMessage(Bundle.class, "authorName_SD");
    }

    static String authorEmail_DN() {
        return NbBundle.getMessage(Bundle.class, "authorEmail_DN");
    }

    static String authorEmail_SD() {
        return NbBundle.getMessage(Bundle.class, "authorEmail_SD");
    }

    static String dirty_DN() {
        return NbBundle.getMessage(Bundle.class, "dirty_DN");
    }

    static String dirty_SD() {
        return NbBundle.getMessage(Bundle.class, "dirty_SD");
    }

    static String message_DN() {
        return NbBundle.getMessage(Bundle.class, "message_DN");
    }

    static String message_SD() {
        return NbBundle.getMessage(Bundle.class, "message_SD");
    }

    static String branch_DN() {
        return NbBundle.getMessage(Bundle.class, "branch_DN");
    }

    static String branch_SD() {
        return NbBundle.getMessage(Bundle.class, "branch_SD");
    }

    static String hash_DN() {
        return NbBundle.getMessage(Bundle.class, "hash_DN");
    }

    static String hash_SD() {
        return NbBundle.getMessage(Bundle.class, "hash_SD");
    }

    static String timestamp_DN() {
        return NbBundle.getMessage(Bundle.class, "timestamp_DN");
    }

    static String timestamp_SD() {
        return NbBundle.getMessage(Bundle.class, "timestamp_SD");
    }

    static String id_DN() {
        return NbBundle.getMessage(Bundle.class, "id_DN");
    }

    static String id_SD() {
        return NbBundle.getMessage(Bundle.class, "id_SD");
    }

    static String simulationName_DN() {
        return NbBundle.getMessage(Bundle.class, "simulationName_DN");
    }

    static String simulationName_SD() {
        return NbBundle.getMessage(Bundle.class, "simulationName_SD");
    }

    static String runIndex_DN() {
        return NbBundle.getMessage(Bundle.class, "runIndex_DN");
    }

    static String runIndex_SD() {
        return NbBundle.getMessage(Bundle.class, "runIndex_SD");
    }

    static String setKey_DN() {
        return NbBundle.getMessage(Bundle.class, "setKey_DN");
    }

    static String setKey_SD() {
        return NbBundle.getMessage(Bundle.class, "setKey_SD");
    }

    static String runKey_DN() {
        return NbBundle.getMessage(Bundle.class, "runKey_DN");
    }

    static String runKey_SD() {
        return NbBundle.getMessage(Bundle.class, "runKey_SD");
    }

    static String successful_DN() {
        return NbBundle.getMessage(Bundle.class, "successful_DN");
    }

    static String successful_SD() {
        return NbBundle.getMessage(Bundle.class, "successful_SD");
    }

    static String elapsedMillis_DN() {
        return NbBundle.getMessage(Bundle.class, "elapsedMillis_DN");
    }

    static String elapsedMillis_SD() {
        return NbBundle.getMessage(Bundle.class, "elapsedMillis_SD");
    }

    /**
     * The private constructor keeps the class a holder of static lookups only, and its
     * package-private visibility keeps these strings local to this package.
     */
    private Bundle() {
    }
}
