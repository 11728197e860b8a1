/*
 * Lets JavaBeans text editing read and write a ValueSpecification through the static toString and
 * fromString, which use no unit converter. Null or empty text clears the value.
 */
package com.cyrilia.trilogy;

import java.beans.PropertyEditorSupport;

public class ValueSpecificationPropertyEditor extends PropertyEditorSupport {

    public ValueSpecificationPropertyEditor() {
        super();
    }

    public ValueSpecificationPropertyEditor(Object source) {
        super(source);
    }

    @Override
    public String getAsText() {
        ValueSpecification value = (ValueSpecification) getValue();
        if (value != null) {
            return ValueSpecification.toString(value);
        }
        return super.getAsText();
    }

    @Override
    public void setAsText(String text) {
        if (text == null || text.isEmpty()) {
            setValue(null);
        } else {
            // Text that cannot be parsed throws NumberFormatException, and out-of-range values
            // throw IllegalArgumentException.
            setValue(ValueSpecification.fromString(text));
        }
    }
}
