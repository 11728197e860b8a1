/*
 * Loads optional feature flags once, when the class is initialised, into public static fields that
 * the rest of the program reads. Each flag is looked up first among system properties, then in a
 * properties file under the user's home directory, and otherwise takes a default. Values are
 * parsed with Boolean.parseBoolean, so only "true" in any letter case switches a flag on.
 */
package com.cyrilia.trilogy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Properties;

/*
 * Reads feature flags from ~/.trenissimo/features.properties;
 * system properties with the same name take precedence.
 */
public class Features {

    private static final Properties FEATURES = new Properties();
    
    public static boolean APPLY_DWELL_TIME_AT_ORIGIN;
    public static boolean FIX_EXIT_SIGNALS_INSIDE_RELEASE_GROUPS;
    public static boolean FIX_MICRO_MODELS_BEFORE_SIMULATION;
    public static boolean RESTART_AT_DEPARTURE_TIME;
    public static boolean KM_POINT_CHECK_IGNORE_DIVERGING_TRACKS;
    
    static {
        String homeDirectoryPath = System.getProperty("user.home");
        File homeDirectory = new File(homeDirectoryPath);
        File trenissimoDir = new File(homeDirectory, ".trenissimo");
        File featuresFile = new File(trenissimoDir, "features.properties");
        // A missing or unreadable file is skipped, and an IOException while reading is ignored,
        // leaving FEATURES with whatever had been loaded.
        if (featuresFile.exists() && featuresFile.canRead()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(featuresFile), Charset.forName("US-ASCII"))) {
                FEATURES.load(reader);
            } catch (IOException ex) {
            }
        }
        APPLY_DWELL_TIME_AT_ORIGIN =
                getFeatureFlag("APPLY_DWELL_TIME_AT_ORIGIN");
        FIX_EXIT_SIGNALS_INSIDE_RELEASE_GROUPS =
                getFeatureFlag("FIX_EXIT_SIGNALS_INSIDE_RELEASE_GROUPS");
        FIX_MICRO_MODELS_BEFORE_SIMULATION =
                getFeatureFlag("FIX_MICRO_MODELS_BEFORE_SIMULATION", true);
        RESTART_AT_DEPARTURE_TIME =
                getFeatureFlag("RESTART_AT_DEPARTURE_TIME");
        KM_POINT_CHECK_IGNORE_DIVERGING_TRACKS =
                getFeatureFlag("KM_POINT_CHECK_IGNORE_DIVERGING_TRACKS");
    }

    private static boolean getFeatureFlag(String name) {
        // The file value serves only as the system property's default, so a system property wins
        // even when it says false.
        return Boolean.parseBoolean(System.getProperty(name, FEATURES.getProperty(name, "false")));
    }
    
    private static boolean getFeatureFlag(String name, boolean defaultValue) {
        return Boolean.parseBoolean(System.getProperty(name, FEATURES.getProperty(name, Boolean.toString(defaultValue))));
    }
}
