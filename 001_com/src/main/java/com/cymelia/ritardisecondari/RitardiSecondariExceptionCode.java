package com.cymelia.ritardisecondari;

/**
 * Which step of the secondary-delay calculation failed.
 */
public enum RitardiSecondariExceptionCode {
    /**
     * Declaration order fixes ordinal(), so new codes go at the end to keep existing ordinals.
     */
    ERRORE_GENERICO,
    CALCOLO_RITARDO_CORRISPONDENZA,
    CALCOLO_RITARDO_BINARIO_STAZIONE,
    CALCOLO_CANCELLAZIONI,
    CALCOLO_RITARDO_TRENO_ARCO
}
