package com.cymelia.cache;

/**
 * Risultato di una validazione.
 */
public enum ValidationResult {
    /**
     * La modifica è valida.
     */
    OK, 
    /**
     * Il nome obbligatorio è vuoto.
     */
    NOME_OBBLIGATORIO_VUOTO, 
    /**
     * Il nome obbligatorio è duplicato.
     */
    NOME_OBBLIGATORIO_DUPLICATO, 
    /**
     * Il motivo della validazione negativa è diverso.
     */
    ALTRO
}
