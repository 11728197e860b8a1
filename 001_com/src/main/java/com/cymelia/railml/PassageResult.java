package com.cymelia.railml;

/**
 * Linea trovata per un tratto: codice e descrizione della linea e verso (1 diretto, 2 inverso).
 */
public class PassageResult {

    private final String trainLine;
    private final String description;
    /**
     * 1 means direct and 2 means inverse. No other value is rejected here.
     */
    private final int direction;

    public PassageResult(String trainLine, String description, int direction) {
        this.trainLine = trainLine;
        this.description = description;
        this.direction = direction;
    }

    public String getTrainLine() {
        return trainLine;
    }

    public String getDescription() {
        return description;
    }

    public int getDirection() {
        return direction;
    }
}
