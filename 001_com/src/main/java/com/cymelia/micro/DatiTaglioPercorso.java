package com.cymelia.micro;

/**
 * The part of a route inside the micro: indexes of its first and last passage (-1 if none).
 */
public class DatiTaglioPercorso {

    private final int from;
    private final int to;

    /**
     * Stored unchecked. -1 marks a missing passage.
     */
    public DatiTaglioPercorso(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }
}
