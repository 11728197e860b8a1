/*
 * Same text form as the collection converter but for List. Elements are trimmed and comma-joined,
 * and null gives "". Parsing splits on commas, trims, drops empty parts and collects with
 * Collectors.toList, so "x,,y" gives [x, y].
 */
package com.cyrilia.trilogy;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.thoughtworks.xstream.converters.SingleValueConverter;

import java.util.List;
import java.util.stream.Collectors;

public class StringListCommaSeparatedConverter implements SingleValueConverter {

    @Override
    public String toString(Object obj) {
        if (obj == null) return "";
        return Joiner.on(",").skipNulls().join(Iterables.transform((List<String>) obj, str -> str.trim())); //NOI18N
    }

    @Override
    public Object fromString(String str) {
        return Splitter.on(",").trimResults().omitEmptyStrings().splitToStream(str).collect(Collectors.toList()); //NOI18N
    }

    @Override
    public boolean canConvert(Class type) {
        // Only the exact List type matches, not its implementations.
        return List.class.equals(type);
    }
}
