package com.cymelia.workingTimeTable.gbtt;

/**
 * Tag html di una cella: nome (es. "b", "font") e parametri (es. "color=red").
 */
public class HtmlTag {

    public final String tagName;
    public final String tagParam;

    public HtmlTag(String tagName, String tagParam) {
        this.tagName = tagName;
        // A null parameter becomes empty, so callers can append it without checking.
        this.tagParam = tagParam == null ? "" : tagParam;
    }
}
