/*
 * Logs Ant project references at a chosen level, in one of three modes: one named reference, every
 * reference whose key starts with a prefix, or all references. Each mode reads the references
 * while holding the project's monitor.
 */
package com.cyrilia.trilogy.ant;

import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.LogLevel;

public class DumpReferenceTask extends Task {

    private String reference;
    private String referencePrefix;
    /**
     * Defaults to warning level, so the output shows under Ant's normal logging; setLevel
     * overrides it.
     */
    private int logLevel = Project.MSG_WARN;

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setReferencePrefix(String referencePrefix) {
        this.referencePrefix = referencePrefix;
    }

    public void setLevel(LogLevel logLevel) {
        this.logLevel = logLevel.getLevel();
    }

    @Override
    public void execute() throws BuildException {
        // Locks the project object, so other code that synchronizes on the same project waits
        // until the loop ends.
        synchronized (getProject()) {
            // A non-empty name wins over the prefix; an unknown name logs the value null rather
            // than failing.
            if (reference != null && !reference.isEmpty()) {
                log(String.format("Reference '%s': %s%n", reference, getProject().getReference(reference)), logLevel);
            } else if (referencePrefix != null && !referencePrefix.isEmpty()) {
                for (Map.Entry<String, Object> entry : getProject().getReferences().entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (key.startsWith(referencePrefix)) {
                        log(String.format("Reference '%s': %s%n", key, value), logLevel);
                    }
                }
            } else {
                for (Map.Entry<String, Object> entry : getProject().getReferences().entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    log(String.format("Reference '%s': %s%n", key, value), logLevel);
                }
            }
        }
    }
}
