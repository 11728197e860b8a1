/*
 * Collects the outcome of one validation run, tagged with a context string. It keeps a primary
 * channel of violations, with an optional per-field index and the exceptions behind them, a list
 * of warnings, and a separate fallback channel of violations and exceptions. The run is valid only
 * when both violation lists are empty. The getters show the primary channel and switch to the
 * fallback one only when the primary one is empty. Subclasses can react to recorded messages
 * through the onViolation and onWarning hooks, but only the String-based add, addField and
 * addWarning call them.
 */
package com.cyrilia.trilogy;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Streams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ValidationResults implements Serializable {

    private final String context;
    private final List<String> warnings = new ArrayList<>();
    private final List<String> violations = new ArrayList<>();
    private final Multimap<String, String> fieldViolations = HashMultimap.create();
    private final List<Exception> exceptions = new ArrayList<>();
    /**
     * Counted by isValid, but reported by getViolations only while the primary violations list is
     * empty.
     */
    private final List<String> fallbackViolations = new ArrayList<>();
    private final List<Exception> fallbackExceptions = new ArrayList<>();

    public ValidationResults(String context) {
        this.context = context;
    }

    public boolean isValid() {
        return violations.isEmpty() && fallbackViolations.isEmpty();
    }

    public void assertValid() throws ValidationException {
        if (!isValid()) {
            throw new ValidationException(this);
        }
    }

    public void add(Exception ex) {
        // A null or empty exception message becomes "Internal error", so every exception still
        // adds one violation entry; onViolation is not called on this path.
        if (Strings.isNullOrEmpty(ex.getMessage())) {
            violations.add("Internal error");
        } else {
            violations.add(ex.getMessage());
        }
        exceptions.add(ex);
    }

    public void add(String message) {
        violations.add(message);
        onViolation(message);
    }

    public void add(String format, Object... args) {
        add(String.format(format, args));
    }

    /**
     * The message goes into both the general list and the field index, so it affects isValid and
     * getViolations too. HashMultimap keeps one copy of a repeated field/message pair, while
     * violations keeps both.
     */
    public void addField(String field, String message) {
        violations.add(message);
        fieldViolations.put(field, message);
        onViolation(message);
    }

    /**
     * No-op hook, called after the message has been stored.
     */
    protected void onViolation(String message) {
    }

    public void addWarning(String message) {
        warnings.add(message);
        onWarning(message);
    }

    public void addWarning(String format, Object... args) {
        addWarning(String.format(format, args));
    }

    protected void onWarning(String message) {
    }

    public void addFallback(Exception ex) {
        if (Strings.isNullOrEmpty(ex.getMessage())) {
            fallbackViolations.add("Internal error");
        } else {
            fallbackViolations.add(ex.getMessage());
        }
        fallbackExceptions.add(ex);
    }

    public void addFallback(String message) {
        fallbackViolations.add(message);
    }

    public void addFallback(String format, Object... args) {
        fallbackViolations.add(String.format(format, args));
    }

    public List<String> getViolations() {
        // Example: violations empty and fallback ["x"] gives ["x"]; once violations holds ["a"],
        // the fallback entries are hidden, though they still make isValid false.
        if (violations.isEmpty()) {
            return Collections.unmodifiableList(fallbackViolations);
        }
        return Collections.unmodifiableList(violations);
    }

    public boolean hasWarnings() {
        return !warnings.isEmpty();
    }

    public List<String> getWarnings() {
        // Returns the live list, so changes made by the caller alter this result.
        return warnings;
    }

    public Multimap<String, String> getFieldViolations() {
        return fieldViolations;
    }

    public boolean isFieldValid(String field) {
        return !fieldViolations.containsKey(field);
    }

    /**
     * Guava's Multimap.get gives an empty collection for an unknown field, never null, so the
     * description methods return "" in that case.
     */
    public Collection<String> getFieldViolations(String field) {
        return fieldViolations.get(field);
    }


    public String getFieldViolationsDescription(String field) {
        return String.join(", ", getFieldViolations(field));
    }

    public String getFieldViolationsDescription(String field, String separator) {
        return String.join(separator, getFieldViolations(field));
    }

    public List<Exception> getExceptions() {
        // Fallback exceptions are returned only if there are no primary exceptions and no
        // violations, so a plain string violation also hides them.
        if (exceptions.isEmpty() && violations.isEmpty()) {
            return Collections.unmodifiableList(fallbackExceptions);
        }
        return Collections.unmodifiableList(exceptions);
    }

    public Exception getFirstExceptions() {
        if (exceptions.isEmpty() && violations.isEmpty()) {
            return Iterables.getFirst(fallbackExceptions, null);
        }
        return Iterables.getFirst(exceptions, null);
    }


    public boolean hasExceptions() {
        // Unlike getExceptions, this counts both channels.
        return !exceptions.isEmpty() || !fallbackExceptions.isEmpty();
    }

    @Override
    public String toString() {
        return toString("; ");
    }

    /**
     * Joins the shown violations and then the warnings, skipping null or empty entries; for
     * example violations ["a", ""] and warnings ["w"] give "a; w".
     */
    public String toString(String separator) {
        return Streams.concat(getViolations().stream(), getWarnings().stream())
                .filter(Predicates.not(Strings::isNullOrEmpty))
                .collect(Collectors.joining(separator));
    }

    public String getContext() {
        return context;
    }


}
