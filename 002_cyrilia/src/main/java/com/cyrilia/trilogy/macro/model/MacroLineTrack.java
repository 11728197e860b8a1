package com.cyrilia.trilogy.macro.model;

/**
 * A track of a line (e.g. the odd or the even track of a double track line). The line is transient
 * and set again by the line after loading.
 */
public class MacroLineTrack {

    private final long id;

    private final String code;

    private final String name;

    private transient MacroLine macroLine;

    public MacroLineTrack(String code, String name, MacroLine macroLine) {
        this.code = code;
        this.name = name;
        this.macroLine = macroLine;
        // The id comes from the model, so the line must be non-null when constructing, unlike
        // after loading and before setMacroLine.
        this.id = macroLine.getMacroModel().assignId();
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public MacroLine getMacroLine() {
        return macroLine;
    }

    void setMacroLine(MacroLine macroLine) {
        this.macroLine = macroLine;
    }

    /**
     * The code without the line code in front of it, e.g. "1" for "L1-1" on line "L1".
     */
    public String getShortCode() {
        // Strips only when the code is longer than the line code, so "L1" on line "L1" stays "L1".
        if (macroLine != null && macroLine.getCode() != null && code.startsWith(macroLine.getCode())
                && code.length() > macroLine.getCode().length()) {
            // Leading separators are removed: "L1-1" gives "-1", then "1".
            return code.substring(macroLine.getCode().length()).replaceFirst("^[-/_ .]+", "");
        }
        return code;
    }

    /**
     * E.g. "L1/1".
     */
    public String getLineAndTrackShortCode() {
        // Without a line this is just the short code.
        return (macroLine == null ? "" : macroLine.getCode() + "/") + getShortCode();
    }

    /**
     * E.g. "L1/1 (Odd track)".
     */
    public String getTrackDescription() {
        return (macroLine == null ? "" : macroLine.getCode() + "/") + code + " (" + name + ")";
    }

    @Override
    public String toString() {
        return getTrackDescription();
    }
}
