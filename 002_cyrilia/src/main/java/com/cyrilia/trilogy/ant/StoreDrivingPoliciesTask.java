/*
 * Stores the driving policies held under a project reference, set through
 * setDrivingPoliciesReference, using an XStream setup for the driving-policy MIME types. The
 * regulations found under a second reference go to that setup through a fixed lookup, so both
 * references must be set before the XStream is created.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.regulations.model.Regulations;

import org.openide.util.lookup.Lookups;

public class StoreDrivingPoliciesTask extends AbstractStoreReferenceTask {

    private String regulationsReference;

    public void setDrivingPoliciesReference(String inputReference) {
        super.setInputReference(inputReference);
    }

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    @Override
    protected XStream createXStream() {
        // The cast throws ClassCastException if the reference holds something other than
        // Regulations.
        Regulations regulations = (Regulations) getProject().getReference(regulationsReference);
        return XStreamConfigurationSupport.create(Lookups.fixed(regulations),
                getClass().getClassLoader(), DrivingPolicies.MIME_TYPES);
    }

}
