/*
 * Expands a template into an Ant property by replacing each <name> placeholder. The replacement is
 * the host name, the user name, a sequence number, a free argument, or the task's timestamp
 * formatted with the name as pattern. The first pass fills everything but seq and arg. Its result
 * is turned into a regex and matched against existing file names to find the highest sequence
 * number in use. The second pass substitutes that number plus one. File names come from
 * destinationDir when set, otherwise from existingFileNames.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class ExpandTemplateTask extends Task {

    /**
     * This is a prefix check only, so it matches both "<seq>" and "<seq ###>".
     */
    private static final String SEQUENCE_TOKEN = "<seq";
    /**
     * The first pass leaves these alone: seq is unknown until existing names are scanned, and arg
     * gets its own regex handling.
     */
    private static final Set<String> SECOND_PASS_TOKENS = ImmutableSet.of("seq", "arg");

    private String propertyName;
    private String template;
    private File destinationDir;
    private String[] existingFileNames;
    private String arg;
    /**
     * Captured once, so both passes format the same instant and their date parts agree.
     */
    private LocalDateTime timestamp = LocalDateTime.now();

    public void setPropertyName(String propertyName) {
        if (propertyName == null || propertyName.trim().isEmpty()) {
            throw new BuildException("PropertyName attribute cannot be null or empty");
        }
        this.propertyName = propertyName;
    }

    public void setTemplate(String template) {
        if (template == null || template.trim().isEmpty()) {
            throw new BuildException("Template attribute cannot be null or empty");
        }
        // Trims the template and collapses each run of one repeated whitespace character, so "a
        // b" becomes "a b". Mixed runs such as space then tab stay as they are, because the
        // backreference needs the same character.
        this.template = template.trim().replaceAll("(\\s)\\1+", "$1");
    }

    public void setDestinationDir(File destinationDir) {
        this.destinationDir = destinationDir;
    }

    public void setArg(String arg) {
        this.arg = arg;
    }

    public void setTimestamp(LocalDateTime timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Expects ISO-8601 local date-time text; a parse failure throws DateTimeParseException.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = LocalDateTime.parse(timestamp);
    }

    public void setExistingFileNames(String[] existingFileNames) {
        this.existingFileNames = existingFileNames;
    }

    @Override
    public void execute() throws BuildException {
        String expandedValue = expand();
        // setNewProperty leaves an already-defined property unchanged.
        getProject().setNewProperty(propertyName, expandedValue);
    }

    String expand() {
        String firstPass = expand(false, -1);

        int sequence;
        // Without a seq placeholder, no file names are scanned and 1 is used.
        if (firstPass.contains(SEQUENCE_TOKEN)) {
            sequence = calculateNextSequenceNumber(firstPass);
        } else {
            sequence = 1;
        }

        String secondPass = expand(true, sequence);

        return secondPass;
    }

    /**
     * destinationDir wins over the explicit list. A directory that cannot be listed gives an empty
     * array, which leads to sequence 1.
     */
    private String[] getExistingFileNames() {
        if (destinationDir != null) {
            String[] names = destinationDir.list();
            return (names == null) ? new String[0] : names;
        }

        if (existingFileNames != null) {
            return existingFileNames;
        }

        return new String[0];
    }

    String expand(boolean secondPass, int sequence) {
        // A placeholder is <name> or <name ###>: the name holds no '>' or space, and the number of
        // '#' sets the zero-padding width.
        Pattern placeholderPattern = Pattern.compile("\\<(?<name>[^> ]+)( (?<param>#+))?\\>");
        Matcher matcher = placeholderPattern.matcher(template);

        StringBuffer sb = new StringBuffer();
        if (matcher.find()) {
            do {
                String placeholderName = matcher.group("name");

                if (!secondPass && SECOND_PASS_TOKENS.contains(placeholderName)) {
                    // Copies the matched text as it is, so the result still carries <seq> and
                    // <arg> for the regex step.
                    matcher.appendReplacement(sb, matcher.group());
                } else {
                    String placeholderParam = matcher.group("param");

                    String placeholderValue = getPlaceholderValue(placeholderName, placeholderParam, sequence);

                    // quoteReplacement stops '$' and '\' in values such as user names from being
                    // read as group references.
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(placeholderValue));
                }
            } while (matcher.find());
            matcher.appendTail(sb);

            // If everything expands to nothing, for example a template that is only <arg> with an
            // empty arg, the raw template is returned instead.
            if (sb.length() > 0) {
                return sb.toString();
            }
        }

        // A template with no placeholders is returned unchanged.
        return template;
    }

    String getPlaceholderValue(String placeholderName, String placeholderParam, int sequence) {
        switch (placeholderName) {
            case "host":
                try {
                    return InetAddress.getLocalHost().getHostName();
                } catch (UnknownHostException ex) {
                    log(ex.getMessage(), ex, Project.MSG_WARN);
                    return "???";
                }
            case "user":
                return System.getProperty("user.name");
            case "seq":
                if (placeholderParam == null) {
                    return Integer.toString(sequence);
                }
                // The width is the number of '#': "###" with sequence 7 gives "007", and larger
                // numbers are not cut.
                int digits = placeholderParam.trim().length();
                return String.format("%0" + digits + "d", sequence);
            case "arg":
                // An unset arg keeps the literal placeholder text.
                return (arg == null)? "<arg>" : arg;
            default:
                // Any other name is a DateTimeFormatter pattern, such as <yyyyMMdd>; an invalid
                // pattern throws IllegalArgumentException.
                return timestamp.format(DateTimeFormatter.ofPattern(placeholderName));
        }
    }

    int calculateNextSequenceNumber(String template) {
        String[] existingFileNames = getExistingFileNames();
        // Callers must pass text containing "<seq"; otherwise this throws
        // IllegalArgumentException.
        Preconditions.checkArgument(template.contains(ExpandTemplateTask.SEQUENCE_TOKEN));

        int sequence = 0;

        // Each remaining placeholder becomes a named digit group, so "run-<seq ###>.log" gives
        // "run-(?<seq>\d+).log". The literal text is used as regex without quoting.
        String templateLiteralRegex = template.replaceAll("\\<(?<name>[^> ]+)( #+)?\\>", "(?<${name}>\\\\d+)");
        // A set arg is matched as its literal value.
        if (arg != null) {
            templateLiteralRegex = templateLiteralRegex.replace("(?<arg>\\d+)", "(?<arg>" + Pattern.quote(arg) + ")");
        }
        Pattern templateLiteralPattern = Pattern.compile(templateLiteralRegex);
        // Only whole-name matches count, and the largest seq wins: run-003 and run-010 give 10, so
        // 11 is returned. A digit run beyond int range makes parseInt throw NumberFormatException.
        for (String existingFileName : existingFileNames) {
            Matcher existingFileNameMatcher = templateLiteralPattern.matcher(existingFileName);
            if (existingFileNameMatcher.matches()) {
                int existingSequenceNumber = Integer.parseInt(existingFileNameMatcher.group("seq"));
                sequence = Math.max(sequence, existingSequenceNumber);
            }
        }

        // With no matching file, the result is 0 + 1 = 1.
        return sequence + 1;
    }

}
