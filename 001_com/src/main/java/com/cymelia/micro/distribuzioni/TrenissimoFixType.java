package com.cymelia.micro.distribuzioni;

/**
 * Kind of a row of a Trenissimo fixes file: TIME, OFF, STATION_SEED or PERFORMANCE_SEED.
 */
public enum TrenissimoFixType {
    /**
     * One constant per row kind, in the order the comment above names them.
     */
    TIME_FIX,
    TRAIN_OFF,
    STATION_SEED,
    PERFORMANCE_SEED
}
