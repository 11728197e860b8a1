package com.cymelia.core.bitmask;

import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.TrenoRiferimento;

/**
 * Interfaccia per la validazione delle stringhe (conformità a regex e ausilio grafico all'utente)
 */
public interface NameValidator {

    /**
     * Returns the input rewritten into a form that passes the name rules.
     */
    String sanitize(String input);

    void validateFamilyName(String input) throws ErroreGenerico;

    void validateTrainNumber(String input) throws ErroreGenerico;

    void validateSubstitutionName(String input) throws ErroreGenerico;

    void validateSuffix(String input) throws ErroreGenerico;

    /**
     * Throws when another train already uses the name.
     */
    void checkUnique(TrenoRiferimento id, String name) throws ErroreTrenoNonValido;
}
