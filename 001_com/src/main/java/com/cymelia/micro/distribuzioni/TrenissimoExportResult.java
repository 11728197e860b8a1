package com.cymelia.micro.distribuzioni;

/**
 * Outcome of an export to Trenissimo's temporary folders.
 */
public enum TrenissimoExportResult {
    /**
     * Returned even when single trains were skipped after a runtime error; only failures that stop
     * the export change it.
     */
    SUCCESS,
    /** unexpected failure */
    GENERIC_ERROR,
    /** no destination folder chosen */
    EXPORT_DIRECTORY_MISSING,
    /** the destination folder could not be emptied */
    EXPORT_DIRECTORY_ERROR,
    /** a train could not be written */
    TRAIN_EXPORT_ERROR
}
