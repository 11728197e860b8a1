/*
 * Ant task that stores the result of DrivingPolicies.createEmpty() under the configured reference,
 * so the reference exists for later tasks without any policy file being loaded.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class LoadEmptyDrivingPoliciesTask extends Task {
    private String reference;

    public void setReference(String reference) {
        this.reference = reference;
    }

    @Override
    public void execute() throws BuildException {
        getProject().addReference(
                reference,
                DrivingPolicies.createEmpty()
        );
    }
}
