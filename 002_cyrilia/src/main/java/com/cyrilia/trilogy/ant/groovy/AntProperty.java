/*
 * Describes one named value from a build file and turns its text into a typed Groovy value. When
 * the type is set, it is checked against a fixed table of parsers, and getValue converts the text
 * with the matching one. With array set, the text is split first and each piece is converted,
 * giving a List.
 */
package com.cyrilia.trilogy.ant.groovy;

import groovy.lang.GroovyObjectSupport;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.tools.ant.BuildException;

public class AntProperty {
  private String name;
  private String value;
  private String type;
  private boolean array = false;
  /**
   * Splits on runs of commas, semicolons or newlines plus any whitespace after them, e.g. "a,
   * b;;c" gives a, b and c; whitespace before a separator stays.
   */
  private Pattern separator = Pattern.compile("[,;\n]+\\s*");

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public void setArray(boolean array) {
    this.array = array;
  }

  public void setSeparator(String separator) {
    this.separator = Pattern.compile(separator);
  }

  public Object getValue() {
    if (value == null) {
      return null;
    }

    if (array) {
      String[] split = separator.split(value);

      // Without a type, the pieces stay strings.
      if (type == null) {
        return Arrays.stream(split).collect(Collectors.toList());
      } else {
        Function<String, Object> unmarshaller = UNMARSHALLERS.get(type);

        return Arrays.stream(split).map(unmarshaller::apply).collect(Collectors.toList());
      }
    } else {
      if (type == null) {
        return value;
      } else {
        // Only a typed single value treats empty text as null; an untyped one returns it
        // unchanged.
        if (value.isEmpty()) {
          return null;
        } else {
          return UNMARSHALLERS.get(type).apply(value);
        }
      }
    }
  }

  public void setValue(final String value) {
    this.value = value;
  }

  public void setLocation(final File location) {
    setValue(location.getAbsolutePath());
  }

  /**
   * An unknown name fails at once with a BuildException listing the accepted names in table order.
   */
  public void setType(String type) {
    if (UNMARSHALLERS.containsKey(type)) {
      this.type = type;
    } else {
      throw new BuildException("Unsupported property type. Supported types are: "
          + String.join(", ", UNMARSHALLERS.keySet()));
    }
  }

  @Override
  public String toString() {

    return "Property " + name + " => " + value;
  }

  private static final Map<String, Function<String, Object>> UNMARSHALLERS;

  static {
    UNMARSHALLERS = new LinkedHashMap<>();
    UNMARSHALLERS.put("string", String::valueOf);
    // parseBoolean gives true only for "true" in any letter case; all other text gives false.
    UNMARSHALLERS.put("bool", Boolean::parseBoolean);
    UNMARSHALLERS.put("boolean", Boolean::parseBoolean);
    UNMARSHALLERS.put("byte", Byte::parseByte);
    UNMARSHALLERS.put("short", Short::parseShort);
    UNMARSHALLERS.put("int", Integer::parseInt);
    UNMARSHALLERS.put("integer", Integer::parseInt);
    UNMARSHALLERS.put("long", Long::parseLong);
    UNMARSHALLERS.put("float", Float::parseFloat);
    UNMARSHALLERS.put("double", Double::parseDouble);
    UNMARSHALLERS.put("file", File::new);
    // Yields an ErrorObject carrying the text, so the error surfaces only when the script touches
    // the value.
    UNMARSHALLERS.put("exception", ErrorObject::new);
    UNMARSHALLERS.put("null", (str) -> null);
  }

  /**
   * Throws a RuntimeException with the stored message on method calls, property access, asType,
   * toString, equals and hashCode, so even printing it or putting it in a hash map fails.
   */
  @SuppressWarnings("serial")
  private static class ErrorObject extends GroovyObjectSupport {

    private final String message;

    public ErrorObject(String message) {
      this.message = message;
    }

    @Override
    public Object invokeMethod(String name, Object args) {
      throw new RuntimeException(message);
    }

    @Override
    public Object getProperty(String propertyName) {
      throw new RuntimeException(message);
    }

    @Override
    public void setProperty(String propertyName, Object newValue) {
      throw new RuntimeException(message);
    }

    public Object asType(Class target) {
      throw new RuntimeException(message);
    }

    @Override
    public String toString() {
      throw new RuntimeException(message);
    }

    @Override
    public boolean equals(Object obj) {
      throw new RuntimeException(message);
    }

    @Override
    public int hashCode() {
      throw new RuntimeException(message);
    }

  }
}
