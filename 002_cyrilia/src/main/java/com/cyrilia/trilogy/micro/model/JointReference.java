/*
 * A final reference to a Joint that takes its micro model from the joint itself and reports Joint
 * as its entity class.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.micro.model.items.Joint;

public final class JointReference extends AbstractModelEntityReference<Joint> {
    public JointReference(Joint joint) {
        super(joint.getMicroModel(), joint);
    }

    @Override
    public Class<Joint> getEntityClass() {
        return Joint.class;
    }
}
