package com.cymelia.database;

/**
 * Result of {@link InterfacciaOrario#save()}
 */
public enum SaveResult {
    /** Save completed successfully */
    OK,
    /** The timetable is locked */
    SCENARIO_BLOCCATO,
    /** Generic save error */
    ERRORE_SALVATAGGIO_GENERICO,
    /** Some data is in use */
    ERRORE_DATI_IN_USO,
    /** Some strings were empty */
    VALORI_VUOTI_NON_PERMESSI,
    /** Error saving the trains */
    ERRORE_SALVATAGGIO_TRENI,
    /** There is nothing to save */
    NESSUNA_MODIFICA
}
