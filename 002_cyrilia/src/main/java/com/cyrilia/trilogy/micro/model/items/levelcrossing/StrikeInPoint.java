/*
 * Signal placed on a vertex that triggers a level crossing, with a train activity setting. The
 * base behaviour always strikes in for the first train with zero delay; subclasses override this.
 * The crossing it belongs to is not stored. It is found by scanning the model's level crossings,
 * and the crossed edge is then found by walking from the point's vertex. Both lookups run again on
 * every call and may yield null.
 */
package com.cyrilia.trilogy.micro.model.items.levelcrossing;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class StrikeInPoint extends Signal {

    public static final String PROP_TRAIN_ACTIVITY = "trainActivity";

    public StrikeInPoint(MicroModel model, Vertex vertex) {
        super(model, vertex);
    }

    public StrikeInPoint(StrikeInPoint o) {
        super(o);
        this.trainActivity = o.trainActivity;
    }

    /**
     * toString returns the readable label, so lists and editors showing the enum display that text
     * rather than the constant name.
     */
    public enum TrainActivity {
        STOP("Stop only"),
        PASS("Pass only"),
        BOTH("Stop and pass");

        private final String description;

        private TrainActivity(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Default for plain strike-in points; AnotherTrainComingStrikeInPoint makes this depend on its
     * delay.
     */
    public boolean isStrikeInForFirstTrain() {
        return true;
    }

    public Double getFirstTrainDelay() {
        return Double.valueOf(0);
    }

    /**
     * New points apply to both stopping and passing trains.
     */
    private TrainActivity trainActivity = TrainActivity.BOTH;

    public TrainActivity getTrainActivity() {
        return trainActivity;
    }

    public void setTrainActivity(TrainActivity trainActivity) {
        TrainActivity oldTrainActivity = this.trainActivity;
        this.trainActivity = trainActivity;
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_ACTIVITY, oldTrainActivity, trainActivity,
                this::setTrainActivity);
    }

    public boolean isInsideStationArea() {
        return vertex.isInsideStationArea();
    }

    /**
     * Linear scan over all crossings in the model; returns the first that lists this point, or
     * null if none does.
     */
    public LevelCrossing getLevelCrossing() {
        for (LevelCrossing lc : getMicroModel().getLevelCrossings())
            if (lc.isLevelCrossingStrikeInPoint(this))
                return lc;
        return null;
    }

	/**
	 * Returns null when the point has no vertex or no crossing. Otherwise it searches from the
	 * vertex with findNextMatching for a vertex whose first edge is one of the crossing's edges,
	 * and returns that edge, or null if none is found.
	 */
	public Edge getLevelCrossingEdge() {
		if (getVertex() == null)
			return null;
		LevelCrossing lc = getLevelCrossing();
		if (lc == null)
			return null;
		Set<Edge> edges = lc.getEdges();
		Vertex lcVertex = getVertex().findNextMatching(v -> edges.contains(v.getFirstEdge()));
		if (lcVertex == null)
			return null;
		return lcVertex.getFirstEdge();
    }

    /**
     * Both lookups may return null, in which case null is handed to action.
     */
    @Override
    public void applyToRelatedObjects(BiConsumer<Object, Object> action) {
        super.applyToRelatedObjects(action);
        action.accept(getLevelCrossing(), null);

        action.accept(getLevelCrossingEdge(), null);
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> action) {
        super.applyToRelatedObjects(action);
        action.accept(getLevelCrossing());
        action.accept(getLevelCrossingEdge());
    }

}
