package com.cymelia.micro.distribuzioni;

/**
 * Severity of a message of the export to Trenissimo.
 */
public enum TrenissimoMessageLevel {
    /**
     * Declared from least to most severe, so ordinal() and compareTo follow severity.
     */
    NOTICE,
    WARNING,
    ERROR;

    public boolean isError() {
        return this == ERROR;
    }

    public boolean isWarning() {
        return this == WARNING;
    }

    public boolean isNotice() {
        return this == NOTICE;
    }
}
