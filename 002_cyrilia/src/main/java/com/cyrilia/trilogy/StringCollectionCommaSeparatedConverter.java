/*
 * Joins a string collection into comma-separated text with each element trimmed, and null gives an
 * empty string. Parsing yields an unmodifiable list without blank entries, so " a, ,b " reads as
 * [a, b].
 */
package com.cyrilia.trilogy;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.thoughtworks.xstream.converters.SingleValueConverter;

import java.util.Collection;

public class StringCollectionCommaSeparatedConverter implements SingleValueConverter {

    @Override
    public String toString(Object obj) {
        if (obj == null) return "";
        return Joiner.on(",").skipNulls().join(Iterables.transform((Collection<String>) obj, str -> str.trim())); //NOI18N
    }

    @Override
    public Object fromString(String str) {
        return Splitter.on(",").trimResults().omitEmptyStrings().splitToList(str); //NOI18N
    }

    @Override
    public boolean canConvert(Class type) {
        // Only the exact Collection type matches, not its subtypes.
        return Collection.class.equals(type);
    }
}
