/*
 * Checked exception wrapping a ValidationResults. Its message is the results' text and its cause
 * comes from getFirstExceptions; violations and context are read from the results on each call.
 */
package com.cyrilia.trilogy;

import java.util.List;

public class ValidationException extends Exception {

    private final ValidationResults validationResults;

    public ValidationException(ValidationResults validationResults) {
        super(validationResults.toString(), validationResults.getFirstExceptions());
        this.validationResults = validationResults;
    }

    public List<String> getViolations() {
        return validationResults.getViolations();
    }

    public String getContext() {
        return validationResults.getContext();
    }

}
