/*
 * Removes project references, either one by exact name, all whose names start with a prefix, or
 * both in that order. Empty or unset attributes skip their step. The whole removal runs while
 * holding the project's monitor.
 */
package com.cyrilia.trilogy.ant;

import java.util.HashSet;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class ClearReferenceTask extends Task {

    private String reference;
    private String referencePrefix;

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setReferencePrefix(String referencePrefix) {
        this.referencePrefix = referencePrefix;
    }

    @Override
    public void execute() throws BuildException {
        synchronized (getProject()) {
            // A name with no stored reference is skipped without logging.
            if (reference != null && !reference.isEmpty() && getProject().getReference(reference) != null) {
                getProject().getReferences().remove(reference);
                log(String.format("Removed reference '%s', %d references left%n", reference, getProject().getReferences().size()), Project.MSG_DEBUG);
            }

            if (referencePrefix != null && !referencePrefix.isEmpty()) {
                Set<String> referencesToClear = new HashSet<>();

                // Names are gathered first and removed afterwards, so the key set is not changed
                // while it is being iterated. For example, prefix "sim." removes "sim.a" and
                // "sim.b" but keeps "x.sim.a".
                for (String referenceKey : getProject().getReferences().keySet()) {
                    if (referenceKey.startsWith(referencePrefix)) {
                        referencesToClear.add(referenceKey);
                    }
                }

                for (String referenceToClear : referencesToClear) {
                    getProject().getReferences().remove(referenceToClear);
                }

                log(String.format("Removed references '%s', %d references left%n", String.join(",", referencesToClear), getProject().getReferences().size()), Project.MSG_DEBUG);
            }
        }
    }
}
