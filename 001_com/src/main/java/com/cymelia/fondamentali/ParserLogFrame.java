package com.cymelia.fondamentali;

/**
 * Message window of the calculators and importers: a ParserLogFrame2 with a title, whose entries
 * carry the category they come from.
 */
public class ParserLogFrame extends ParserLogFrame2 {

    public ParserLogFrame() {
        super();
    }

    public ParserLogFrame(String titolo) {
        super();
        setTitle(titolo);
    }

    public void logEntry(String categoria, String messaggio) {
        // For example, category "Import" and message "done" log "Import: done".
        logMessage(categoria + ": " + messaggio);
    }
}
