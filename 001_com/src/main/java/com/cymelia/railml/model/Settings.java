/*
 * Holds locale, timezone, theme and language strings; the copy constructor copies all four from
 * another Settings.
 */
package com.cymelia.railml.model;

public class Settings {

    public String locale;
    public String timezone;
    public String theme;
    public String language;

    public Settings() { }

    public Settings(Settings settings) {
        locale = settings.locale;
        timezone = settings.timezone;
        theme = settings.theme;
        language = settings.language;
    }

}
