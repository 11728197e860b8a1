/*
 * Checks user-entered train numbers, family names, substitution names and suffixes against a fixed
 * set of forbidden characters and regex rules, and throws ErroreGenerico with a localized message
 * on the first problem found. The constructor builds the forbidden-character map once from the
 * editor's messages. Each validate method scans that map first. For numbers and family names, it
 * then strips line breaks, trims and applies isValidName. sanitize replaces forbidden characters
 * and fixes the first and last character. checkUnique passes the sanitized name to the editor's
 * train editor to find an existing train before it reports a duplicate.
 */
package com.cymelia.core.bitmask;

import com.cymelia.database.TimetableEditor;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.TrenoRiferimento;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class DefaultNameValidator implements NameValidator {

    /**
     * Maps each forbidden single-character string to the localized name of that character, which
     * becomes the second argument of the error messages; the backslash key is one backslash
     * character.
     */
    private final Map<String, String> forbiddenCharMessages;
    private final TimetableEditor context;

    public DefaultNameValidator(TimetableEditor context) {
        this.context = context;
        forbiddenCharMessages = new HashMap<>();
        // Message texts are looked up once here, so context and its messages must be ready before
        // construction.
        forbiddenCharMessages.put(",", context.messages.getString("InterfacciaOrario.carattereVirgola"));
        forbiddenCharMessages.put("\\", context.messages.getString("InterfacciaOrario.carattereBackslash"));
        forbiddenCharMessages.put("/", context.messages.getString("InterfacciaOrario.carattereSlash"));
        forbiddenCharMessages.put(":", context.messages.getString("InterfacciaOrario.carattereDuePunti"));
        forbiddenCharMessages.put("*", context.messages.getString("InterfacciaOrario.carattereAsterisco"));
        forbiddenCharMessages.put("?", context.messages.getString("InterfacciaOrario.caratterePuntoDomanda"));
        forbiddenCharMessages.put("\"", context.messages.getString("InterfacciaOrario.carattereVirgolette"));
        forbiddenCharMessages.put("<", context.messages.getString("InterfacciaOrario.carattereMinore"));
        forbiddenCharMessages.put(">", context.messages.getString("InterfacciaOrario.carattereMaggiore"));
        forbiddenCharMessages.put("|", context.messages.getString("InterfacciaOrario.carattereBarraVerticale"));
    }

    @Override
    public void validateTrainNumber(String sInput) throws ErroreGenerico {
        // The input must be non-null, and lastIndexOf >= 0 only means the character occurs
        // somewhere. When several forbidden characters occur, HashMap iteration order decides
        // which one is reported, and that order is unspecified.
        for (String car : forbiddenCharMessages.keySet()) {
            if (sInput.lastIndexOf(car) >= 0) {
                throw new ErroreGenerico(
                        MessageFormat.format(
                                context.messages.getString("InterfacciaOrario.carattereNumeroTrenoVietato"),
                                sInput,
                                forbiddenCharMessages.get(car))
                );
            }
        }
        // Line breaks are removed and whitespace trimmed only for the emptiness and regex checks;
        // the caller's string is left as it is, so " 42 " passes.
        String clean = sInput.replaceAll("[\\r\\n]+", "").trim();
        if (clean.isEmpty()) {
            throw new ErroreGenerico(
                    context.messages.getString("InterfacciaOrario.erroreNumeroTrenoVuoto")
            );
        } else if (!isValidName(clean)) {
            throw new ErroreGenerico(
                    context.messages.getString("InterfacciaOrario.carattereNumeroTrenoVietatoGeneric")
            );
        }
    }

    @Override
    public void validateSubstitutionName(String sInput) throws ErroreGenerico {
        // Only the forbidden characters are checked here, so an empty or blank substitution name
        // is accepted.
        for (String car : forbiddenCharMessages.keySet()) {
            if (sInput.lastIndexOf(car) >= 0) {
                throw new ErroreGenerico(
                        MessageFormat.format(
                                context.messages.getString("InterfacciaOrario.carattereSostituzioneVietato"),
                                sInput,
                                forbiddenCharMessages.get(car))
                );
            }
        }
    }

    @Override
    public void validateSuffix(String sInput) throws ErroreGenerico {
        for (String car : forbiddenCharMessages.keySet()) {
            if (sInput.lastIndexOf(car) >= 0) {
                throw new ErroreGenerico(
                        MessageFormat.format(
                                context.messages.getString("InterfacciaOrario.carattereSuffissoVietato"),
                                sInput,
                                forbiddenCharMessages.get(car))
                );
            }
        }
        // The final character class needs one character, so an empty suffix fails. Unlike in
        // isValidName, the first character may be punctuation: "-bis" matches while "bis-" does
        // not. Nothing is trimmed, so a trailing space fails.
        String regex = "^[a-zA-Z0-9\\p{L}\\p{N}\\p{P}_#\\-+@. ]*[a-zA-Z0-9\\p{L}\\p{N}_]$";
        //Il suffisso deve terminare con una lettera, una cifra o _
        Pattern pattern1 = Pattern.compile(regex);
        if (!pattern1.matcher(sInput).matches()) {
            throw new ErroreGenerico(
                    context.messages.getString("InterfacciaOrario.carattereSuffissoVietatoGeneric")
            );
        }
    }

    /**
     * The first and last characters must be letters, digits or underscore, and punctuation, #, -,
     * +, @, dot and space are allowed only in between. A single character matches through the
     * optional group. For example "IC 123" passes, while "-12" and "12." fail.
     */
    public static boolean isValidName(String input) {
        String regex = "^[a-zA-Z0-9\\p{L}\\p{N}_]([a-zA-Z0-9\\p{L}\\p{N}\\p{P}_#\\-+@. ]*[a-zA-Z0-9\\p{L}\\p{N}_])?$";
        //Ammetto solo lettere, cifre e _ come caratteri iniziali e finali
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(input).matches();
    }

    @Override
    public void validateFamilyName(String sInput) throws ErroreGenerico {
        for (String car : forbiddenCharMessages.keySet()) {
            if (sInput.lastIndexOf(car) >= 0) {
                throw new ErroreGenerico(
                        MessageFormat.format(
                                context.messages.getString("InterfacciaOrario.carattereNumeroFamigliaVietato"),
                                sInput,
                                forbiddenCharMessages.get(car))
                );
            }
        }
        // Uses the same cleaning and order as validateTrainNumber, with family-specific messages.
        String clean = sInput.replaceAll("[\\r\\n]+", "").trim();
        if (clean.isEmpty()) {
            throw new ErroreGenerico(
                    context.messages.getString("InterfacciaOrario.erroreDescrizioneFamigliaVuoto")
            );
        } else if (!isValidName(clean)) {
            throw new ErroreGenerico(
                    context.messages.getString("InterfacciaOrario.carattereNumeroFamigliaVietatoGeneric")
            );
        }
    }

    @Override
    public String sanitize(String input) {
        // A null input comes back as null rather than failing.
        if (input == null) {
            return null;
        }
        // Example: "  /A:b. " becomes "/A:b." after removing line breaks and trimming, then
        // "_A_b." once forbidden characters are replaced, then "_A_b_" once the last character is
        // fixed. Input made only of whitespace comes back empty.
        String clean = input.replaceAll("[\\r\\n]+", "").trim();

        for (var entry : forbiddenCharMessages.entrySet()) {
            String prefix = entry.getKey();
            while (clean.contains(prefix)) {
                clean = clean.replace(prefix, "_");
            }
        }
        // A bad first character is replaced by an underscore, which satisfies the pattern; the
        // next loop does the same for the last character.
        while (!clean.isEmpty() && !clean.matches("^[a-zA-Z0-9\\p{L}\\p{N}_].*")) {
            clean = "_" + clean.substring(1);
        }
        while (!clean.isEmpty() && !clean.matches("^.*[a-zA-Z0-9\\p{L}\\p{N}_]")) {
            clean = clean.substring(0, clean.length() - 1) + "_";
        }

        return clean;
    }

    @Override
    public void checkUnique(TrenoRiferimento id, String name) throws ErroreTrenoNonValido {

        // The name is sanitized before the lookup, so names that differ only in characters
        // sanitize replaces count as the same number. A match that equals the given train id is
        // not a duplicate.
        TrenoRiferimento idPresente = context.getTrainEditor().getTrainByNumber(sanitize(name));
        if (idPresente != null && !id.equals(idPresente)) {
            throw new ErroreTrenoNonValido(
                    context.messages.getString("InterfacciaOrario.numeroTrenoDuplicato")
            );
        }
    }
}
