/*
 * Ant task that registers the result of RollingStock.createEmpty() under the configured reference,
 * so later tasks reading that reference find an empty RollingStock rather than nothing.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.rollingstock.RollingStock;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class LoadEmptyRollingStockTask extends Task {
    private String reference;

    public void setReference(String reference) {
        this.reference = reference;
    }

    @Override
    public void execute() throws BuildException {
        getProject().addReference(
                reference,
                RollingStock.createEmpty()
        );
    }
}
