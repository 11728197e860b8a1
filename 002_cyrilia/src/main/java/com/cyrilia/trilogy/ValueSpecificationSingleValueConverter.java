/*
 * Lets XStream store a ValueSpecification as a single string, using the static toString and
 * fromString.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.converters.SingleValueConverter;

public class ValueSpecificationSingleValueConverter implements SingleValueConverter {

    @Override
    public String toString(Object obj) {
        return ValueSpecification.toString((ValueSpecification) obj);
    }

    @Override
    public Object fromString(String str) {
        return ValueSpecification.fromString(str);
    }

    @Override
    public boolean canConvert(Class type) {
        // Matches only the interface type itself, not the concrete variant classes.
        return ValueSpecification.class.equals(type);
    }

}
