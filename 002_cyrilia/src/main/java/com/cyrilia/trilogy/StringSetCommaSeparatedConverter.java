/*
 * Converts a set of strings to and from a single comma-separated value for XStream, trimming each
 * element both when writing and when reading.
 */
package com.cyrilia.trilogy;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.thoughtworks.xstream.converters.SingleValueConverter;

import java.util.Set;
import java.util.stream.Collectors;

public class StringSetCommaSeparatedConverter implements SingleValueConverter {

    @Override
    public String toString(Object obj) {
        if (obj == null) {
            return "";
        }
        // A null set becomes the empty string. Null elements are skipped and the rest are trimmed,
        // so {" a", "b "} is written as "a,b" in the set's iteration order.
        return Joiner.on(",").skipNulls().join(Iterables.transform((Set<String>)obj, String::trim));
    }

    @Override
    public Object fromString(String str) {
        // Blank pieces are dropped and duplicates collapse into one entry, so "a, ,b,a" yields
        // {"a", "b"}.
        return Splitter.on(",")
                .trimResults()
                .omitEmptyStrings()
                .splitToStream(str)
                .collect(Collectors.toSet());
    }

    @Override
    public boolean canConvert(Class type) {
        return Set.class.equals(type);
    }

}
