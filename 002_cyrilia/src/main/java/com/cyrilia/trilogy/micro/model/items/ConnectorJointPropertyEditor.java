/*
 * Shows a ConnectorJoint property value as text made of its micro model's name, a slash, and its
 * own name.
 */
package com.cyrilia.trilogy.micro.model.items;

import java.beans.PropertyEditorSupport;

public class ConnectorJointPropertyEditor extends PropertyEditorSupport {
    @Override
    public String getAsText() {
        ConnectorJoint connectorJoint = (ConnectorJoint) getValue();
        // For example, model "North" and joint "C1" give "North/C1".
        return connectorJoint.getMicroModel().getName() + "/" + connectorJoint.getName();
    }
}
