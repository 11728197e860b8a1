package com.cymelia.editorlinee;

/**
 * Whether an arc of a line may be deleted, and if not, what prevents it.
 */
enum PermessoCancellazione {
    /**
     * Only this value allows the deletion; every other value names what prevents it.
     */
    CONSENTITA,
    STATO_INCOMPATIBILE,
    TRENI_RIBATTUTA,
    FAMIGLIE_RIBATTUTA,
    TRENI_ESISTENTI_PRIMO_ARCO,
    TRENI_ESISTENTI_ULTIMO_ARCO,
    FAMIGLIE_ESISTENTI_PRIMO_ARCO,
    FAMIGLIE_ESISTENTI_ULTIMO_ARCO,
    CORRIDOI_ESISTENTI
}
