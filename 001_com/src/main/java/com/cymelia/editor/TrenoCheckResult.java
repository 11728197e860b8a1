package com.cymelia.editor;

/**
 * Esito del controllo di un treno.
 */
enum TrenoCheckResult {

    /** nessun treno */
    NESSUN_TRENO,
    /** treno non appartenente a nessuna famiglia */
    NESSUNA_FAMIGLIA,
    /** esito del controllo positivo */
    OK
}
