/*
 * Models a substation as a model item holding a set of feeders, which addFeeder and removeFeeder
 * change while firing property changes. Feeder finds its substation by scanning the model for a
 * set that contains it, readResolve repairs deserialized state, and validateAndFix drops feeders
 * from other models.
 */
package com.cyrilia.trilogy.micro.model.items.powermodelling;

import com.cyrilia.trilogy.micro.model.MicroItem;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroModelEntity;
import com.cyrilia.trilogy.micro.model.items.Edge;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * A substation can feed various feeders.
 */
public class Substation extends MicroItem {

    public static final String PROP_FEEDERS = "feeders";

    private Set<Feeder> feeders = new HashSet<>();
    
    public Substation(MicroModel model, String identifier) {
        super(model, identifier);
    }

    @SuppressWarnings("CopyConstructorMissesField")
    public Substation(Substation original) {
        super(original);
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> accept) {
        super.applyToRelatedObjects(accept);
        for (Feeder feeder : feeders) {
            accept.accept(feeder);
            // Each feeder's own pass reports a substation containing it and its section edges, so
            // a consumer may be handed this substation again.
            feeder.applyToRelatedObjects(accept);
        }
    }

    @Override
    public boolean isCopyable() {
        return false;
    }

    @Override
    public Object readResolve() {
        // Deserialization may leave the field null; an empty set is restored so contains, add and
        // remove need no null check.
        if (feeders == null) {
            feeders = new HashSet<>();
        }
        return super.readResolve();
    }

    public boolean isSubstationFeeder(Feeder feeder) {
        return feeders.contains(feeder);
    }
    
    public Set<Feeder> getFeeders() {
        return feeders;
    }

    public void addFeeder(Feeder feeder) {
        if (feeders.add(feeder)) {
            // Fires only when the set actually changed, so adding a duplicate is silent; the
            // opposite operation is passed before the repeated one, mirrored in removeFeeder.
            propertyChangeSupport.firePropertyChange(PROP_FEEDERS, this::removeFeeder, this::addFeeder, feeder);
        }
    }

    public void removeFeeder(Feeder feeder) {
        if (feeders.remove(feeder)) {
            propertyChangeSupport.firePropertyChange(PROP_FEEDERS, this::addFeeder, this::removeFeeder, feeder);
        }
    }

    @Override
    public void removeFromParent() {
        getMicroModel().removeSubstation(this);
    }
    
    public boolean validateAndFix(BiConsumer<MicroModelEntity, String> errorSink) {
        // A feeder whose model is not this substation's is reported and removed; the method
        // returns true whatever it removes.
        feeders.removeIf(feeder -> {
            if (feeder.getMicroModel() != this.getMicroModel()) {
                errorSink.accept(this, "Invalid feeder will be unlinked from substation: " + feeder);
                return true;
            }
            return false;
        });
        return true;
    }

    public static Substation findSubstation(Edge edge) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
