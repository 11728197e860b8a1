package com.cymelia.poi;

/**
 * Formati in cui un TableWriter puo' esportare.
 */
public enum TableWriterExportType {
    CSV,
    XLS,
    XLSX
}
