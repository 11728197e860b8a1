package com.cymelia.famiglieImportExport;

/**
 * Perditempi di stazione di una localita' della famiglia nel file esportato; l'esportazione
 * attuale non ne scrive (il campo resta null).
 */
public class XSFamigliaPerditempiStazione {
}
