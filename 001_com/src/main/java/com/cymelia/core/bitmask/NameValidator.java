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

    /**
     * The number as given, once validateTrainNumber accepts it; an import sets it on a train or
     * family only when it passes.
     */
    default String parse(String input) throws ErroreGenerico {
        validateTrainNumber(input);
        return input;
    }

    default String parseNumero(String input) throws ErroreGenerico { return parse(input); }

    void validateSubstitutionName(String input) throws ErroreGenerico;

    void validateSuffix(String input) throws ErroreGenerico;

    /**
     * Throws when another train already uses the name.
     */
    void checkUnique(TrenoRiferimento id, String name) throws ErroreTrenoNonValido;
}
