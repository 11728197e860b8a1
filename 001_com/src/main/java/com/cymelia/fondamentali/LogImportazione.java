package com.cymelia.fondamentali;

/**
 * Where an import writes its messages (ParserLogFrame2).
 */
public interface LogImportazione {

    /**
     * Adds one message to the import log.
     */
    void logMessage(String messaggio);

    /**
     * Marks the end of the import messages.
     */
    void finish();
}
