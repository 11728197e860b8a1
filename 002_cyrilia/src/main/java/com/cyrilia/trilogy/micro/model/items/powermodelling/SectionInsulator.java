/*
 * Tags a joint as an electrical section boundary: Feeder's section search adds no edges beyond a
 * joint carrying this marker, and the marker holds no state, delegating both visitors to
 * AbstractMarker.
 */
package com.cyrilia.trilogy.micro.model.items.powermodelling;

import com.cyrilia.trilogy.micro.model.AbstractMarker;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Joint;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class SectionInsulator extends AbstractMarker<Joint> {

    public SectionInsulator(MicroModel model, Joint owner) {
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
