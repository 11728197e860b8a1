/*
 * A marker on a Vertex that carries a train position, defaulting to HEAD, and an action,
 * defaulting to TRIGGER. Each setter saves the old value, stores the new one, and fires a property
 * change with both values and the setter itself as a method reference. When related objects are
 * visited, every other incident marker in the same micro model with an equal name is visited as
 * well.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.TrainPosition;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.util.function.Consumer;

public class IncidentMarker extends AbstractMarker<Vertex> {
    public static final String PROP_TRAIN_POSITION = "trainPosition";
    
    public IncidentMarker(MicroModel microModel, Vertex owner) {
        super(microModel, owner);
    }

    /**
     * toString returns the readable description instead of the constant name.
     */
    public enum Action {
        TRIGGER("Trigger"),
        BEGIN("Begin"),
        END("End");

        private final String description;

        private Action(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    private TrainPosition trainPosition = TrainPosition.HEAD;

    public TrainPosition getTrainPosition() {
        return trainPosition;
    }

    public void setTrainPosition(TrainPosition trainPosition) {
        TrainPosition oldTrainPosition = this.trainPosition;
        this.trainPosition = trainPosition;
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_POSITION, oldTrainPosition, trainPosition, this::setTrainPosition);
    }

    private Action action = Action.TRIGGER;

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        Action oldAction = this.action;
        this.action = action;
        // Fires under the literal name "action", which has no PROP_ constant, so listeners must
        // match this string.
        propertyChangeSupport.firePropertyChange("action", oldAction, action, this::setAction);
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        super.applyToRelatedObjects(consumer);
        // Excludes this instance by identity and matches the others by name, so markers that share
        // a name are visited as one group.
        for (IncidentMarker item : getMicroModel().getItems(IncidentMarker.class, marker -> marker != this && marker.name.equals(name))) {
            consumer.accept(item);
        }
    }
}
