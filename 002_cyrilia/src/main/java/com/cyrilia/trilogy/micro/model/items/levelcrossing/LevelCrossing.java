/*
 * Level crossing in the micro model: timing parameters, a control type, the set of track edges it
 * covers and the strike-in points linked to it. Every setter stores the new value, then fires a
 * change event carrying the old value, the new value and a callback to the setter itself.
 * setControlType also fires derived "…Available" flags so that dependent properties can be enabled
 * or disabled. Edges and strike-in points are checked against the owning model by validateAndFix,
 * and edges are pushed into a newly assigned model by setMicroModel.
 */
package com.cyrilia.trilogy.micro.model.items.levelcrossing;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.MicroItem;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroModelEntity;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class LevelCrossing extends MicroItem {

	public static final String PROP_CONTROL_TYPE = "controlType";
	public static final String PROP_CLOSURE_TIME = "closureTime";
	public static final String PROP_OPENING_TIME = "openingTime";
	public static final String PROP_AUTO_RAISE_DELAY = "autoRaiseDelay";
	public static final String PROP_MINIMUM_ROAD_OPEN_TIME = "minimumRoadOpenTime";
	public static final String PROP_SPEED_DISCRIMINATION = "speedDiscrimination";
	public static final String PROP_WARNING_TIME = "warningTime";
	public static final String PROP_EDGES = "edges";

	public enum LevelCrossingControlType {
		AUTOMATIC,
		INTERLOCKED;
	}

	/**
	 * New crossings start as AUTOMATIC with the timing defaults below.
	 */
	private LevelCrossingControlType controlType = LevelCrossingControlType.AUTOMATIC;

	private double closureTime = 5;
	private double openingTime = 5;
	private double autoRaiseDelay = 0;
	private double minimumRoadOpenTime = 0;
	private boolean speedDiscrimination = false;
	private double warningTime = 30; // ignored in case speedDiscrimination == false
	
	private Set<Edge> edges = new HashSet<>();
	private Set<StrikeInPoint> strikeInPoints = new HashSet<>();

	public LevelCrossing(MicroModel model, String id) {
		super(model, id);
	}

	public LevelCrossing(MicroModel model) {
		super(model);
	}

	/**
	 * Copies only scalar settings; the new crossing starts with empty edge and strike-in point
	 * sets.
	 */
	public LevelCrossing(LevelCrossing o) {
		super(o);
		this.controlType = o.controlType;
		this.closureTime = o.closureTime;
		this.openingTime = o.openingTime;
		this.autoRaiseDelay = o.autoRaiseDelay;
		this.minimumRoadOpenTime = o.minimumRoadOpenTime;
		this.speedDiscrimination = o.speedDiscrimination;
		this.warningTime = o.warningTime;
	}

	public LevelCrossingControlType getControlType() {
		return controlType;
	}

	public boolean isInterlocked() {
		return controlType == LevelCrossingControlType.INTERLOCKED;
	}

	public boolean isAutomatic() {
		return controlType == LevelCrossingControlType.AUTOMATIC;
	}

	/**
	 * Same condition as isWarningTimeAvailable: automatic control with speed discrimination
	 * switched on.
	 */
	public boolean isPredictor() {
		return controlType == LevelCrossingControlType.AUTOMATIC && speedDiscrimination;
	}

	/**
	 * The three extra events mirror the is…Available getters. warningTimeAvailable uses the
	 * current speedDiscrimination for both old and new values. For example, switching AUTOMATIC to
	 * INTERLOCKED with speedDiscrimination true reports warningTimeAvailable going from true to
	 * false.
	 */
	public void setControlType(LevelCrossingControlType controlType) {
		LevelCrossingControlType oldControlType = this.controlType;
		this.controlType = controlType;
		propertyChangeSupport.firePropertyChange(PROP_CONTROL_TYPE, oldControlType, controlType, this::setControlType);
		propertyChangeSupport.firePropertyChange("minimumRoadOpenTimeAvailable",
				oldControlType == LevelCrossingControlType.INTERLOCKED, controlType == LevelCrossingControlType.INTERLOCKED);
		propertyChangeSupport.firePropertyChange("speedDiscriminationAvailable",
				oldControlType == LevelCrossingControlType.AUTOMATIC, controlType == LevelCrossingControlType.AUTOMATIC);
		propertyChangeSupport.firePropertyChange("warningTimeAvailable",
				oldControlType == LevelCrossingControlType.AUTOMATIC && speedDiscrimination,
				controlType == LevelCrossingControlType.AUTOMATIC && speedDiscrimination);
	}

	public double getClosureTime() {
		return closureTime;
	}

	public void setClosureTime(double closureTime) {
		double oldClosureTime = this.closureTime;
		this.closureTime = closureTime;
		propertyChangeSupport.firePropertyChange(PROP_CLOSURE_TIME, oldClosureTime, closureTime, this::setClosureTime);
	}

	public double getOpeningTime() {
		return openingTime;
	}

	public void setOpeningTime(double openingTime) {
		double oldOpeningTime = this.openingTime;
		this.openingTime = openingTime;
		propertyChangeSupport.firePropertyChange(PROP_OPENING_TIME, oldOpeningTime, openingTime, this::setOpeningTime);
	}

	public double getAutoRaiseDelay() {
		return autoRaiseDelay;
	}

	public void setAutoRaiseDelay(double autoRaiseDelay) {
		double oldAutoRaiseDelay = this.autoRaiseDelay;
		this.autoRaiseDelay = autoRaiseDelay;
		propertyChangeSupport.firePropertyChange(PROP_AUTO_RAISE_DELAY, oldAutoRaiseDelay, autoRaiseDelay,
				this::setAutoRaiseDelay);
	}

	public boolean isMinimumRoadOpenTimeAvailable() {
		return this.controlType == LevelCrossingControlType.INTERLOCKED;
	}

	public double getMinimumRoadOpenTime() {
		return minimumRoadOpenTime;
	}

	public void setMinimumRoadOpenTime(double minimumRoadOpenTime) {
		double oldMinimumRoadOpenTime = this.minimumRoadOpenTime;
		this.minimumRoadOpenTime = minimumRoadOpenTime;
		propertyChangeSupport.firePropertyChange(PROP_MINIMUM_ROAD_OPEN_TIME, oldMinimumRoadOpenTime,
				minimumRoadOpenTime, this::setMinimumRoadOpenTime);
	}

	public boolean isSpeedDiscriminationAvailable() {
		return this.controlType == LevelCrossingControlType.AUTOMATIC;
	}

	public boolean isSpeedDiscrimination() {
		return speedDiscrimination;
	}

	public void setSpeedDiscrimination(boolean speedDiscrimination) {
		boolean oldSpeedDiscrimination = this.speedDiscrimination;
		this.speedDiscrimination = speedDiscrimination;
		propertyChangeSupport.firePropertyChange(PROP_SPEED_DISCRIMINATION, oldSpeedDiscrimination,
				speedDiscrimination, this::setSpeedDiscrimination);
	}

	public boolean isWarningTimeAvailable() {
		return this.controlType == LevelCrossingControlType.AUTOMATIC && this.speedDiscrimination;
	}

	public double getWarningTime() {
		return warningTime;
	}

	public void setWarningTime(double warningTime) {
		double oldWarningTime = this.warningTime;
		this.warningTime = warningTime;
		propertyChangeSupport.firePropertyChange(PROP_WARNING_TIME, oldWarningTime, warningTime, this::setWarningTime);
	}

	public Set<Edge> getEdges() {
		return edges;
	}

	public boolean isLevelCrossingEdge(Edge edge) {
		return edges.contains(edge);
	}

	public void addEdge(Edge edge) {
		// Set.add returns false for an edge already present, so duplicates fire no event.
		// removeEdge is passed in the undo position and addEdge in the redo position.
		if (edges.add(edge))
			propertyChangeSupport.firePropertyChange(PROP_EDGES, this::removeEdge, this::addEdge, edge);
	}

	public void removeEdge(Edge edge) {
		if (edges.remove(edge))
			propertyChangeSupport.firePropertyChange(PROP_EDGES, this::addEdge, this::removeEdge, edge);
	}

	/**
	 * The incoming collection is copied before clear(), so passing getEdges() itself does not
	 * empty the set. Duplicates in the argument collapse into the set. The event still reports the
	 * caller's collection as the new value.
	 */
	public void setEdges(Collection<Edge> edges) {
		Collection<Edge> oldEdges = new HashSet<>(this.edges);
		Collection<Edge> newEdges = new HashSet<>(edges);
		this.edges.clear();
		this.edges.addAll(newEdges);
		propertyChangeSupport.firePropertyChange(PROP_EDGES, oldEdges, edges, this::setEdges);
	}

	public Set<StrikeInPoint> getStrikeInPoints() {
		return strikeInPoints;
	}

	public boolean isLevelCrossingStrikeInPoint(StrikeInPoint strikeInPoint) {
		return strikeInPoints.contains(strikeInPoint);
	}

	public void addStrikeInPoint(StrikeInPoint strikeInPoint) {
		// As with edges, only an actual change to the set fires an event.
		if (strikeInPoints.add(strikeInPoint))
			propertyChangeSupport.firePropertyChange(PROP_EDGES, this::removeStrikeInPoint, this::addStrikeInPoint,
					strikeInPoint);
	}

	public void removeStrikeInPoint(StrikeInPoint strikeInPoint) {
		if (strikeInPoints.remove(strikeInPoint))
			propertyChangeSupport.firePropertyChange(PROP_EDGES, this::addStrikeInPoint, this::removeStrikeInPoint,
					strikeInPoint);
	}

	/**
	 * Snapshot-then-copy as in setEdges, so the current set can be passed back in.
	 */
	public void setStrikeInPoints(Collection<StrikeInPoint> strikeInPoints) {
		Collection<StrikeInPoint> oldStrikeInPoints = new HashSet<>(this.strikeInPoints);
		Collection<StrikeInPoint> newStrikeInPoints = new HashSet<>(strikeInPoints);
		this.strikeInPoints.clear();
		this.strikeInPoints.addAll(newStrikeInPoints);
		propertyChangeSupport.firePropertyChange(PROP_EDGES, oldStrikeInPoints, strikeInPoints,
				this::setStrikeInPoints);
	}

	/**
	 * XStream creates objects without running field initializers, so sets absent from the XML
	 * arrive as null; they are replaced with empty sets before the base class finishes resolving.
	 */
	@Override
	public Object readResolve() {
		if (edges == null)
			edges = new HashSet<>();
		if (strikeInPoints == null)
			strikeInPoints = new HashSet<>();
		return super.readResolve();
	}

	/**
	 * Each linked edge that belongs to another model is added to the new one, so the crossing
	 * never points at edges outside its model after being attached.
	 */
	@Override
	protected void setMicroModel(MicroModel model) {
		super.setMicroModel(model);
		// Add level crossing edges when microModel is set
		for (Edge edge : edges)
			if (edge.getMicroModel() != model)
				model.addEdge(edge);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Nothing to propagate
	}

	/**
	 * Detaching is done by the model, which owns the list of level crossings.
	 */
	@Override
	public void removeFromParent() {
		getMicroModel().removeLevelCrossing(this);
	}

	/**
	 * Returning false excludes crossings from copy operations, which fits the copy constructor
	 * leaving edges and strike-in points behind.
	 */
	@Override
	public boolean isCopyable() {
		return false;
	}
	
	/**
	 * Visits the base class's related objects first, then each covered edge; strike-in points are
	 * not visited here.
	 */
	@Override
	public void applyToRelatedObjects(Consumer<Object> action) {
		super.applyToRelatedObjects(action);
		for (Edge edge: edges)
			action.accept(edge);
	}

	public boolean isInStationArea() {
		return getStation() != null;
	}

	/**
	 * Returns the dispatcher station of the first edge end that has one, or null when no end does
	 * or there are no edges. HashSet iteration order is unspecified, so if ends belong to
	 * different stations, which station is returned is not fixed.
	 */
	public MacroStation getStation() {
		for (Edge edge: edges)
			for (Vertex end: edge.getEnds()) {
				MacroStation station = end.getDispatcherStation();
				if (station != null)
					return station;
			}
		return null;
	}

	/**
	 * Removes, and reports through errorsHandler, each edge and strike-in point whose model is not
	 * this crossing's model. No change events are fired for these removals. The result is always
	 * true, even after removals.
	 */
	public boolean validateAndFix(BiConsumer<MicroModelEntity, String> errorsHandler) {
		// If edge belongs to different model than level crossing self, unlink edge from level crossing
		edges.removeIf(edge -> {
			if (edge.getMicroModel() != getMicroModel()) {
				errorsHandler.accept(this, "Invalid edge will be unlinked from level crossing: " + edge);
				return true;
			}
			return false;
		});
		// If strikeInPoint belongs to different model than level crossing self, unlink strike-in point from level crossing
		strikeInPoints.removeIf(strikeInPoint -> {
			if (strikeInPoint.getMicroModel() != getMicroModel()) {
				errorsHandler.accept(this, "Invalid strike-in point will be unlinked from level crossing: "
						+ strikeInPoint);
				return true;
			}
			return false;
		});
		return true;
	}

}
