/*
 * Carries the outcome of a backup run from the worker to the dialog: a status plus optional text
 * details, such as the two versions when they do not match.
 */
package com.cymelia.main;

import java.util.Arrays;
import java.util.List;

/** Esito di un backup del database. */
class BackupResult {

    enum Status {
        SUCCESS,
        INVALID_VERSION,
        EXCEPTION_VERSION_VERIFICATION,
        ERROR_BACKUP,
        EXCEPTION_RESTORE,
        EXCEPTION_GENERIC
    }

    private final Status status;
    private final List<String> details;

    BackupResult(Status status, String... details) {
        this.status = status;
        this.details = Arrays.asList(details);
    }

    Status getStatus() {
        return status;
    }

    List<String> getDetails() {
        return details;
    }
}
