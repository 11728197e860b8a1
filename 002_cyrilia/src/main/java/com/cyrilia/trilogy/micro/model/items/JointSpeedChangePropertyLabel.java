/*
 * Labels a joint with one speed change across it, chosen by speed type, edge direction and
 * crossing branch. On creation it picks the largest speed change the joint carries. If there is
 * none, it picks a fallback speed type and defaults the directions. Setters let a user choose
 * another combination, and each fires a property event followed by a value-changed notice. The
 * property value is rebuilt from the speeds of the incoming and outgoing edges that the three
 * fields select, and the same two edges are reported as related objects.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.google.common.base.Verify;
import com.cyrilia.trilogy.RelatedObjectProvider;
import com.cyrilia.trilogy.micro.model.ItemPropertyLabel;
import com.cyrilia.trilogy.micro.model.LabelledEntity;
import com.cyrilia.trilogy.micro.model.MicroEdge.Direction;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Joint.CrossingDirection;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import lombok.Getter;

public class JointSpeedChangePropertyLabel extends ItemPropertyLabel<Joint> implements RelatedObjectProvider {
	public static final String PROP_SPEED_TYPE = "speedType";

	public static final String PROP_EDGE_DIRECTION = "edgeDirection";

	public static final String PROP_CROSSING_DIRECTION = "crossingDirection";

	public static final String PROP_SHOW_MEASURE_UNIT = "showMeasureUnit";

	public static final String PROP_SHOW_SPEED_TYPE = "showSpeedType";

	@Getter
	private SpeedType speedType;

	@Getter
	private Direction edgeDirection;

	@Getter
	private CrossingDirection crossingDirection;

	@Getter
	private boolean showMeasureUnit;

	@Getter
	private boolean showSpeedType;

	public JointSpeedChangePropertyLabel(MicroModel microModel, Joint owner) {
		super(microModel, owner);

		if (owner.isSpeedChange()) {
			// Find most significant speed change
			Comparator<SpeedChange> comparator = Comparator.comparing(SpeedChange::getDelta).reversed()
					.thenComparing(SpeedChange::getEdgeDirection).thenComparing(SpeedChange::getCrossingDirection);
			TreeSet<SpeedChange> speedChanges = new TreeSet<>(comparator);
			// Walks each from/to edge pair of the joint and each speed type reported between them,
			// recording a SpeedChange per type. Example: 80→60 and 40→100 give deltas 20 and 60,
			// so the 60 one becomes first().
			owner.withSpeedChanges((edgeDirection, crossingDirection, from, to) -> from.withSpeedChanges(to,
					(speedType, speedFrom, speedTo) -> speedChanges.add(
							new SpeedChange(speedType, edgeDirection, crossingDirection, speedFrom, speedTo))));

			// isSpeedChange promised at least one change; an empty set throws VerifyException here
			// instead of failing later in first().
			Verify.verify(!speedChanges.isEmpty());
			SpeedChange largestSpeedChange = speedChanges.first();
			this.speedType = largestSpeedChange.speedType;
			this.edgeDirection = largestSpeedChange.edgeDirection;
			this.crossingDirection = largestSpeedChange.crossingDirection;
		} else {
			// Find alternative speed type
			this.speedType = findSpeedType(owner);
			// Without a speed change the directions default to forward and straight, so
			// isValidOwner and applyToRelatedObjects still have non-null values to test.
			this.edgeDirection = Direction.FORWARD;
			this.crossingDirection = CrossingDirection.STRAIGHT;
		}
	}

	/**
	 * Copies all five fields by assignment, so the speed type object is shared with the source
	 * label.
	 */
	public JointSpeedChangePropertyLabel(JointSpeedChangePropertyLabel copyFrom) {
		super(copyFrom);
		this.speedType = copyFrom.speedType;
		this.edgeDirection = copyFrom.edgeDirection;
		this.crossingDirection = copyFrom.crossingDirection;
		this.showMeasureUnit = copyFrom.showMeasureUnit;
		this.showSpeedType = copyFrom.showSpeedType;
	}

	/**
	 * One speed type's speed before (from) and after (to) the joint for a given direction and
	 * branch; it is both the ranking unit in the constructor and the value returned by
	 * calculatePropertyValue.
	 */
	@Getter
	public static class SpeedChange {
		private final SpeedType speedType;
		private final Direction edgeDirection;
		private final CrossingDirection crossingDirection;
		private final double from, to;

		public SpeedChange(SpeedType speedType, Direction edgeDirection, CrossingDirection crossingDirection,
				double from, double to) {
			this.speedType = speedType;
			this.edgeDirection = edgeDirection;
			this.crossingDirection = crossingDirection;
			this.from = from;
			this.to = to;
		}

		/**
		 * Absolute difference, so rises and drops rank alike: 60→100 and 100→60 both give 40.
		 */
		public double getDelta() {
			return Math.abs(from - to);
		}
	}

	/**
	 * Returns the first speed type found on any edge of the joint's vertices, scanning vertices,
	 * their edges, then directions in enum order. If no edge has a speed, it falls back to the
	 * model's first editable speed type; an empty editable set makes next() throw
	 * NoSuchElementException.
	 */
	private SpeedType findSpeedType(Joint joint) {
		// Find first valid speed type to show
		for (Vertex vertex : joint.getVertices()) {
			for (Edge edge : vertex.getEdges()) {
				for (Direction direction : Direction.values()) {
					Speeds speed = edge.getSpeeds(direction);
					Set<SpeedType> speedTypes = speed.keySet();
					if (!speedTypes.isEmpty()) {
						return speedTypes.iterator().next();
					}
				}
			}
		}
		return joint.getMicroModel().getEditableSpeedTypes().iterator().next();
	}

	@Override
	protected boolean isValidOwner(LabelledEntity owner) {
		// A label is also invalid when its crossing branch does not exist for the owner in the
		// chosen edge direction.
		return (super.isValidOwner(owner)) && (crossingDirection.isValid(getOwner(), edgeDirection));
	}

	@Override
	protected Object calculatePropertyValue() {
		// from is the speed on the incoming edge of the crossing's incoming branch, and to is the
		// speed on the outgoing edge of its outgoing branch, both taken along edgeDirection.
		return new SpeedChange(speedType, edgeDirection, crossingDirection,
				owner.getIncomingVertex(edgeDirection).getIncomingEdge(crossingDirection.getIncomingBranch())
						.getEdgeSpeed(speedType),
				owner.getOutgoingVertex(edgeDirection).getOutgoingEdge(crossingDirection.getOutgoingBranch())
						.getEdgeSpeed(speedType));
	}

	@Override
	public String getPropertyName() {
		return Joint.PROP_EDGES_SPEEDS;
	}

	@Override
	public String getPropertyDisplayName() {
		return Bundle.speedChange_DN();
	}

	@Override
	public String getOwnerTypeDisplayName() {
		return Bundle.joint_DN();
	}

	public List<SpeedType> getSpeedTypes() {
		// Collect the speed types of all edges of the joint, root types first
		Comparator<SpeedType> comparator = Comparator.comparing(SpeedType::isRoot).reversed()
				.thenComparing(SpeedType::getName);
		Set<SpeedType> speedTypes = new TreeSet<>(comparator);
		// A label without an owner yields an empty list.
		if (owner != null) {
			for (Edge edge : owner.getEdges()) {
				for (Direction direction : Direction.values()) {
					for (SpeedType speedType : edge.getSpeeds(direction).keySet()) {
						speedTypes.add(speedType);
					}
				}
			}
		}
		return new ArrayList<>(speedTypes);
	}

	public void setSpeedType(SpeedType speedType) {
		var oldValue = this.speedType;
		this.speedType = speedType;
		propertyChangeSupport.firePropertyChange(PROP_SPEED_TYPE, oldValue, speedType);
		fireValueChanged();
	}

	public void setEdgeDirection(Direction edgeDirection) {
		var oldValue = this.edgeDirection;
		this.edgeDirection = edgeDirection;
		propertyChangeSupport.firePropertyChange(PROP_EDGE_DIRECTION, oldValue, edgeDirection);
		// Only a real flip between two non-null directions reverses the crossing direction, which
		// fires its own event before the value-changed notice. crossingDirection must be non-null
		// when that happens.
		if ((edgeDirection != null) && (oldValue != null) && (edgeDirection != oldValue)) {
			var oldCrossingDirection = crossingDirection;
			crossingDirection = crossingDirection.reverse();
			propertyChangeSupport.firePropertyChange(PROP_CROSSING_DIRECTION, oldCrossingDirection, crossingDirection);
		}
		fireValueChanged();
	}

	/**
	 * Lists, in enum declaration order, the crossing directions valid for the owner in the current
	 * edge direction; the list is empty when there is no owner.
	 */
	public List<CrossingDirection> getCrossingDirections() {
		List<CrossingDirection> crossingDirections = new ArrayList<>();
		if (owner != null) {
			for (CrossingDirection crossingDirection : CrossingDirection.values()) {
				if (crossingDirection.isValid(owner, edgeDirection)) {
					crossingDirections.add(crossingDirection);
				}
			}
		}
		return crossingDirections;
	}

	public void setCrossingDirection(CrossingDirection crossingDirection) {
		var oldValue = this.crossingDirection;
		this.crossingDirection = crossingDirection;
		propertyChangeSupport.firePropertyChange(PROP_CROSSING_DIRECTION, oldValue, crossingDirection);
		fireValueChanged();
	}

	public void setShowMeasureUnit(boolean showMeasureUnit) {
		var oldValue = this.showMeasureUnit;
		this.showMeasureUnit = showMeasureUnit;
		propertyChangeSupport.firePropertyChange(PROP_SHOW_MEASURE_UNIT, oldValue, showMeasureUnit);
		fireValueChanged();
	}

	public void setShowSpeedType(boolean showSpeedType) {
		var oldValue = this.showSpeedType;
		this.showSpeedType = showSpeedType;
		propertyChangeSupport.firePropertyChange(PROP_SHOW_SPEED_TYPE, oldValue, showSpeedType);
		fireValueChanged();
	}

	public boolean isSwitch() {
		// True when the joint itself is a switch, or when this label describes the diverging
		// branch even on a joint that is not one.
		return owner.isSwitch() || crossingDirection == CrossingDirection.DIVERGING;
	}

	@Override
	public void applyToRelatedObjects(Consumer<Object> consumer) {
		super.applyToRelatedObjects(consumer);
		// Uses the same validity test as isValidOwner, so the two branch edges are only looked up
		// when that crossing exists in this edge direction.
		if (crossingDirection.isValid(getOwner(), edgeDirection)) {
			consumer.accept(owner.getIncomingVertex(edgeDirection)
					.getEdge(crossingDirection.getIncomingBranch()));
			consumer.accept(owner.getOutgoingVertex(edgeDirection)
					.getEdge(crossingDirection.getOutgoingBranch()));
		}
	}
}
