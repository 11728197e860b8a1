package com.cyrilia.trilogy;

import com.google.common.base.Throwables;
import com.thoughtworks.xstream.converters.ConversionException;

import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Utility class to extract more easily readable error messages from an
 * XStream ConversionException.
 *
 */
public class XStreamErrorUtils {
    /**
     * Extract the line number from a ConversionException
     * @param ex the exception
     * @return the line number where the error happened (if available)
     */
    public static String extractLineNumber(ConversionException ex) {
        // The value is returned exactly as XStream stored it under "line number".
        return ex.get("line number");
    }

    /**
     * Extract the cause message from a ConversionException. This method tries
     * to extract several bits up the cause exception in order to lookup a
     * message that makes easier to the final user understand what the real
     * problem with the parsed file is.
     *
     * @param ex the exception
     * @return a human readable message that can be used to tell the user what
     * went wrong during the parsing.
     */
    public static String extractCauseMessage(ConversionException ex) {
        String message = ex.get("message");
        String causeMessage = ex.get("cause-message");
  
        // This replaces any cause message, because that XStream message alone says nothing useful
        // to the user.
        if (message != null && message.equals("Cannot construct type")) {
            causeMessage = "The class attribute is required";
        }
  
        // Fallback order: the offending field name, then XStream's short message, then the root
        // cause's message.
        if (causeMessage == null || causeMessage.isEmpty()) {
            //Invalid name
            String missingField = ex.get("field");
            if (missingField != null) {
                causeMessage = "Invalid element or attribute: \"" + missingField + "\"";
            } else {
                //Fallback to the short message
                causeMessage = ex.getShortMessage();
                if (causeMessage == null || causeMessage.isEmpty()) {
                    causeMessage = Throwables.getRootCause(ex).getLocalizedMessage();
                    if (causeMessage == null) {
                        // Returned at once, so the enum check below is skipped.
                        return "Null Pointer";
                    }
                    // Newlines are joined first because "." does not match line breaks by default.
                    // "a\nMessage: b" becomes "a Message: b" and yields "b". Because the prefix is
                    // greedy, only the text after the last "Message: " is kept.
                    causeMessage = causeMessage.replaceAll("\n", " ");
                    Pattern pattern = Pattern.compile(".*Message: (.*)$");
                    Matcher matcher = pattern.matcher(causeMessage);
                    if (matcher.matches()) {
                        causeMessage = matcher.group(1);
                    }
                }
            }
        }
        
        //Check for errors decoding enum values
        Pattern pattern = Pattern.compile("No enum constant (.*)\\.([A-Za-z0-9_]+)");
        // matches() needs the whole message to fit. The greedy class group ends at the last dot:
        // "No enum constant com.x.Color.RED" gives class "com.x.Color" and value "RED".
        Matcher matcher = pattern.matcher(causeMessage);
        
        if (matcher.matches()) {
            //Try to build the message with the enum values
            try {
              String className = matcher.group(1);
              String value = matcher.group(2);
              // The name is resolved with this class's loader; an enum it cannot load ends in the
              // catch and returns the raw message.
              Class enumClass = Class.forName(className);
              EnumSet<? extends Enum> allOf = EnumSet.allOf(enumClass);
              String values = allOf.stream().map(Enum::name).collect(Collectors.joining(", "));
              return String.format("Invalid value: %s. Valid values are: %s", value, values);
            } catch (EnumConstantNotPresentException | ClassNotFoundException ex2) {
              //Ignore exceptions here
              return causeMessage;
            }
        } else {
            return causeMessage;
        }
    }
}
