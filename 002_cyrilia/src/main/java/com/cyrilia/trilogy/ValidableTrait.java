/*
 * Lets a type check itself by filling a ValidationResults labelled with getValidationContext,
 * which defaults to toString. assertValid delegates to the results' assertValid, validate returns
 * the filled results, and isValid reports their outcome. The boolean returned by the abstract
 * validate is not used by these defaults.
 */
package com.cyrilia.trilogy;

public interface ValidableTrait {

    public default void assertValid() throws ValidationException {
        ValidationResults validationResults = new ValidationResults(getValidationContext());
        validate(validationResults);
        validationResults.assertValid();
    }

    public default ValidationResults validate() {
        ValidationResults validationResults = new ValidationResults(getValidationContext());
        validate(validationResults);
        return validationResults;
    }

    public default boolean isValid() {
        return validate().isValid();
    }

    public default String getValidationContext() {
        return toString();
    }

    public boolean validate(ValidationResults validationResults);

}
