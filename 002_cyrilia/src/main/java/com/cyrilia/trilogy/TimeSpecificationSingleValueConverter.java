/*
 * Adapts the static TimeSpecification text mapping to an XStream single-value converter.
 * canConvert matches only fields declared as the TimeSpecification interface itself, not an
 * implementing class.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.converters.SingleValueConverter;

public class TimeSpecificationSingleValueConverter implements SingleValueConverter {

    @Override
    public String toString(Object obj) {
        return TimeSpecification.toString((TimeSpecification)obj);
    }

    @Override
    public Object fromString(String str) {
        return TimeSpecification.fromString(str);
    }

    @Override
    public boolean canConvert(Class type) {
        return TimeSpecification.class.equals(type);
    }

}
