/*
 * Marks a joint as carrying an autotransformer; it adds no state of its own, and both
 * related-object visitors simply hand off to AbstractMarker, so an instance is a pure tag on its
 * owning joint.
 */
package com.cyrilia.trilogy.micro.model.items.powermodelling;

import com.cyrilia.trilogy.micro.model.AbstractMarker;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Joint;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class Autotransformer extends AbstractMarker<Joint> {

    public Autotransformer(MicroModel model, Joint owner) {
        super(model, owner);
    }

    @Override
    public void applyToRelatedObjects(BiConsumer<Object, Object> accept) {
        super.applyToRelatedObjects(accept);
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> accept) {
        super.applyToRelatedObjects(accept);
    }

}
