/*
 * Ant task that registers the result of Micro.createEmpty() under the configured reference, so
 * later tasks reading that reference find an empty Micro rather than nothing.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.micro.Micro;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class LoadEmptyMicroTask extends Task {
    private String reference;

    public void setReference(String reference) {
        this.reference = reference;
    }

    @Override
    public void execute() throws BuildException {
        getProject().addReference(
                reference,
                Micro.createEmpty()
        );
    }
}
