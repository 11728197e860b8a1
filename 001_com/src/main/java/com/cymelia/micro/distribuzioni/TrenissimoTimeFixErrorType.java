package com.cymelia.micro.distribuzioni;

/**
 * Why a row of a Trenissimo fixes file was rejected.
 */
public enum TrenissimoTimeFixErrorType {
    /** wrong number of fields or unreadable row */
    PARSE,
    /** unknown row type */
    TIPO_FIX,
    /** unknown train number */
    NUMERO_TRENO,
    /** train not active */
    TRENO_NON_ATTIVO,
    /** train not among the exported ones */
    TRENO_FUORI_LISTA_EXPORT,
    /** unknown station name */
    NOME_STAZIONE,
    /** station not on the train's route, or wrong occurrence */
    STAZIONE_TRENO,
    /** station more than once on the route and no occurrence given */
    STAZIONE_TRENO_RIPETUTA,
    /** unreadable A/D/P code */
    PARSE_TIPO,
    /** unreadable time */
    PARSE_ORARIO,
    /** unreadable value */
    VALORE_TIPO,
    /** the fixed times do not fit the route */
    ORARI_PERCORSO,
    /** unreadable seed row */
    PARSE_SEED
}
