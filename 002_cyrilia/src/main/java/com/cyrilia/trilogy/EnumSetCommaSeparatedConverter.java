/*
 * Converts a set of enum constants to and from one comma-separated string of constant names, so
 * that XStream can store the set as a single value.
 */
package com.cyrilia.trilogy;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.thoughtworks.xstream.converters.SingleValueConverter;

import java.util.Set;
import java.util.stream.Collectors;

public class EnumSetCommaSeparatedConverter<T extends Enum> implements SingleValueConverter {

	private final Class<T> enumClass;
	
	public EnumSetCommaSeparatedConverter(Class<T> enumClass) {
		this.enumClass = enumClass;
	}
	
	@Override
	public String toString(Object obj) {
		if (obj == null) {
			return null;
		}
		return Joiner.on(",").skipNulls().join(Iterables.transform((Set<T>) obj, Enum::name));
	}

	@Override
	public Object fromString(String str) {
		// Pieces are trimmed and empty ones dropped, so " A, ,B" gives {A, B}; an unknown name
		// makes Enum.valueOf throw IllegalArgumentException.
		return Splitter.on(",")
				.trimResults()
				.omitEmptyStrings()
				.splitToStream(str)
				.map(it -> Enum.valueOf(enumClass, it))
				.collect(Collectors.toSet());
	}

	@Override
	public boolean canConvert(Class type) {
		return Set.class.equals(type);
	}

}
