/*
 * Holds one editable time cell: either an integer the user typed, or, in range mode, a summary of
 * the values the selected rows already hold. parseText switches between the modes, setFrom and
 * setRange load the summary, and toString renders the active mode.
 */
package com.cymelia.bulkedit;

class EditableTimeValue {
    // Either a value typed by the user or, while useRange is set, a summary of the range
    private boolean useRange = true;
    private Integer value = null;

    private final ValueRange range = new ValueRange();

    /**
     * Input is trimmed and lower-cased, so " X " also selects range mode; blank text stores a null
     * value in edit mode, and non-integer text throws before either field changes.
     */
    void parseText(String str) {
        String text = str.trim().toLowerCase();
        if (text.equals("x")) {
            useRange = true;
            value = null;
        }
        else {
            try {
                if (text.isEmpty()) value = null;
                else value = Integer.parseInt(text);
                useRange = false;
            }
            catch (Exception _e) {
                throw new IllegalArgumentException("Invalid value " + str);
            }
        }
    }

    boolean isUseRange() {
        return useRange;
    }

    /**
     * A range summary means the rows keep their own values.
     */
    boolean isUnchanged() {
        return useRange;
    }

    boolean isMixed() {
        return useRange;
    }

    Integer getValue() {
        return value;
    }

    public void setUseRange(boolean UseRange) {
        range.setHasNull(UseRange);
    }

    public void setRange(Integer min, Integer max) {
        range.setMin(min);
        range.setMax(max);
    }

    public void setFrom(ValueRange range) {
        setUseRange(range.getHasNull());
        setRange(range.getMin(), range.getMax());
    }

    @Override
    public String toString() {
        // For example, hasNull with min 3 and max 5 gives "(#/3/5)", and min and max both 4
        // without the null flag give "(4)".
        if (useRange) {
            if (!range.getHasNull() && range.getMin() == null) return "x";
            String rv = range.getHasNull() ? "#" : "";
            if (range.getMin() != null) {
                if (!rv.isEmpty()) rv += "/";
                if (range.getMin().intValue() == range.getMax()) {
                    rv += range.getMin().toString();
                }
                else {
                    rv += range.getMin().toString() + "/" + range.getMax().toString();
                }
            }
            return "(" + rv + ")";
        }
        else {
            // A null value renders as empty text, the same text parseText turns back into null.
            if (value == null) return "";
            else return value.toString();
        }
    }
}
