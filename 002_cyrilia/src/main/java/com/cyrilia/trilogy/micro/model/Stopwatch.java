/*
 * Marker attached to a vertex that records which train position it applies to (HEAD by default)
 * and which timing action it performs (ABSOLUTE_TIME by default). Each setter stores the new value
 * and then fires a property change with the old value, the new value and the setter itself.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.TrainPosition;
import com.cyrilia.trilogy.micro.model.items.Vertex;

public class Stopwatch extends AbstractMarker<Vertex>
{
    public static final String PROP_TRAIN_POSITION = "trainPosition";

    public Stopwatch(MicroModel microModel, Vertex owner)
    {
        super(microModel, owner);
    }

    private TrainPosition trainPosition = TrainPosition.HEAD;

    public TrainPosition getTrainPosition()
    {
        return this.trainPosition;
    }

    public void setTrainPosition(TrainPosition trainPosition)
    {
        TrainPosition oldTrainPosition = this.trainPosition;
        this.trainPosition = trainPosition;
        // Fired after the field is updated, so a listener reading the property sees the new value.
        // The setter reference is passed alongside the old and new values.
        propertyChangeSupport.firePropertyChange(
            PROP_TRAIN_POSITION,
            oldTrainPosition,
            trainPosition,
            this::setTrainPosition);
    }

    public static final String PROP_ACTION = "action";

    /**
     * toString returns the readable description rather than the constant name, so START_STOP
     * prints as "Start/Stop".
     */
    public enum Action
    {
        ABSOLUTE_TIME("Absolute time"),
        START("Start"),
        STOP("Stop"),
        START_STOP("Start/Stop");

        private final String description;

        private Action(String description)
        {
            this.description = description;
        }

        @Override
        public String toString()
        {
            return description;
        }
    }

    private Action action = Action.ABSOLUTE_TIME;

    public Action getAction()
    {
        return this.action;
    }

    public void setAction(Action action)
    {
        Action oldAction = this.action;
        this.action = action;
        propertyChangeSupport.firePropertyChange(
            PROP_ACTION,
            oldAction,
            action,
            this::setAction);
    }
}
