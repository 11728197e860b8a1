/*
 * Base of the drawable shapes, holding size, location, stroke width, colour, fill transparency, a
 * proportions flag and a dash pattern. Each setter stores its value and fires a change event
 * carrying a callback that can undo it. setLocation and setDimensions both go through
 * resizeHandle, which fires one event holding the old and new size-and-location pairs. Its undo
 * callback, dimensionsLocationUndo, restores both values and fires a separate undo-redo event.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.ObjectUtils;
import com.cyrilia.trilogy.micro.model.MicroItem;
import com.cyrilia.trilogy.micro.model.MicroModel;

import java.awt.Color;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

public abstract class MicroShape extends MicroItem {

	public static final String PROP_DIMENSIONS = "dimensions";
	public static final String PROP_DIMENSIONS_UNDO_REDO = "dimensionsUndoRedo";
	public static final String PROP_SHAPE = "shape";
	public static final String PROP_COLOR = "color";
	public static final String PROP_RADIUS = "radius";
	public static final String PROP_WIDTH = "width";
	public static final String PROP_FILL = "fill";
	public static final String PROP_FILL_COLOR = "fillColor";
	public static final String PROP_LINE_POINTS = "linePoint";
	public static final String PROP_FIXED_PROPORTIONS = "fixedProportions";
	public static final String PROP_TRANSPARENCY = "fixedProportions";
	public static final String PROP_DASHLENGTH = "dashLength";

	protected Point dimensions = new Point();

	/**
	 * Has no initial value, which is why resizeHandle compares it with Objects.equals.
	 */
	@Getter
	protected Point location;

	protected int strokeWidth = 3;

	protected Color color = Color.BLACK;

	protected int fillTransparency = 0;

	protected boolean fixedProportions;

	protected List<Integer> dashPattern = new ArrayList<>();

	@Getter
	@Setter
	protected transient boolean initialized = false;

	public MicroShape(MicroModel model, String label, Point dimensions) {
		super(model, label);
		this.dimensions = dimensions;
	}

	@Override
	public Object readResolve() {
		initialized = true;
		return super.readResolve();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
	}

	/**
	 * A single event carries dimensions and location together, so one undo restores both. It is
	 * fired when the dimensions or the location change.
	 */
	public void resizeHandle(Point dimensions, Point location) {
		Point oldDimensions = this.dimensions;
		Point oldLocation = this.location;
		this.location = location;
		this.dimensions = dimensions;

		DimensionsLocationWrapper oldData = new DimensionsLocationWrapper(oldDimensions, oldLocation);
		DimensionsLocationWrapper newData = new DimensionsLocationWrapper(dimensions, location);

		// Fires only when something changed; dimensions must be non-null here, while location may
		// be null. Both wrappers hold the Point references rather than copies, so later mutation
		// of a passed Point also changes the recorded data.
		if (!oldDimensions.equals(dimensions) || !Objects.equals(oldLocation, location)) {
			propertyChangeSupport.firePropertyChange(PROP_DIMENSIONS, oldData, newData, this::dimensionsLocationUndo);
		}
	}

	public void setLocation(Point location) {
		resizeHandle(dimensions, location);
	}

	public Point getDimensions() {
		// A null dimensions field yields a fresh empty Point that is not stored.
		return ObjectUtils.coalesce(dimensions, new Point());
	}

	public void setDimensions(Point dimensions) {
		// Clamps each axis to at least 1 by changing the caller's Point itself: (0, -5) becomes
		// (1, 1).
		dimensions.x = Math.max(1, dimensions.x);
		dimensions.y = Math.max(1, dimensions.y);
		resizeHandle(dimensions, location);
	}

	/**
	 * Undo callback for resizeHandle; it restores both values directly, without another
	 * PROP_DIMENSIONS event, and fires PROP_DIMENSIONS_UNDO_REDO with null values.
	 */
	public void dimensionsLocationUndo(DimensionsLocationWrapper data) {
		this.dimensions = data.dimensions;
		this.location = data.location;
		propertyChangeSupport.firePropertyChange(PROP_DIMENSIONS_UNDO_REDO, null, null);
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(int width) {
		var oldWidth = strokeWidth;
		strokeWidth = width;
		propertyChangeSupport.firePropertyChange(PROP_WIDTH, oldWidth, width, this::setStrokeWidth);
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		var oldColor = this.color;
		this.color = color;
		propertyChangeSupport.firePropertyChange(PROP_COLOR, oldColor, color, this::setColor);
	}

	public boolean isFixedProportions() {
		return fixedProportions;
	}

	public void setFixedProportions(boolean fixedProportions) {
		var old = this.fixedProportions;
		this.fixedProportions = fixedProportions;
		propertyChangeSupport.firePropertyChange(PROP_FIXED_PROPORTIONS, old, fixedProportions,
				this::setFixedProportions);
	}

	public int getTransparency() {
		return fillTransparency;
	}

	public void setTransparency(int transparency) {
		var old = fillTransparency;
		// Clamped to 0..100: 150 is stored as 100 and -20 as 0.
		fillTransparency = Math.min(100, Math.max(0, transparency));

		propertyChangeSupport.firePropertyChange(PROP_FIXED_PROPORTIONS, old, fillTransparency, this::setTransparency);
	}

	/**
	 * Returns the live list, so changes made through it fire no event.
	 */
	public List<Integer> getDashPattern() {
		return dashPattern;
	}

	public void setDashPattern(List<Integer> dashPattern) {
		var old = this.dashPattern;

		// Builds a new list of only the positive entries, so [5, 0, -2, 3] becomes [5, 3]; the
		// event's old value is the previous list object.
		this.dashPattern = new ArrayList<>();
		dashPattern.stream().filter((i) -> i > 0).forEach((i) -> this.dashPattern.add(i));

		propertyChangeSupport.firePropertyChange(PROP_DASHLENGTH, old, this.dashPattern, this::setDashPattern);
	}

	/**
	 * Pairs dimensions and a location as the old and new values of the combined event, and as the
	 * argument of its undo callback.
	 */
	public class DimensionsLocationWrapper {
		public final Point dimensions;
		public final Point location;

		public DimensionsLocationWrapper(Point dimensions, Point location) {
			this.dimensions = dimensions;
			this.location = location;
		}
	}

}
