/*
 * A display label attached to an Edge that shows the edge's speed for one speed type in one
 * direction. The value comes from the owner's getSpeed, and it is recalculated when the owner
 * fires a forward or backward speed property change. Each setter fires a property change under its
 * PROP_ name and then fireValueChanged. Three flags, for measure unit, speed type and arrow,
 * control how the label is shown.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.RelatedObjectProvider;
import com.cyrilia.trilogy.micro.model.ItemPropertyLabel;
import com.cyrilia.trilogy.micro.model.MicroEdge;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class EdgeSpeedPropertyLabel extends ItemPropertyLabel<Edge> implements RelatedObjectProvider {

    /**
     * Some of these names are passed to XStream as field names, so each must match the field it
     * names.
     */
    public static final String PROP_SPEED_TYPE = "speedType";
    public static final String PROP_EDGE_DIRECTION = "edgeDirection";
    public static final String PROP_SHOW_MEASURE_UNIT = "showMeasureUnit";
    public static final String PROP_SHOW_SPEED_TYPE = "showSpeedType";
    public static final String PROP_SHOW_ARROW = "showArrow";
    private SpeedType speedType;
    private MicroEdge.Direction edgeDirection;
    private boolean showMeasureUnit;
    private boolean showSpeedType;
    private boolean showArrow;

    public EdgeSpeedPropertyLabel(MicroModel microModel, Edge owner) {
        super(microModel, owner);
        // The label starts on FORWARD with a speed type that the edge already carries, if any.
        speedType = findSpeedType(owner);
        edgeDirection = MicroEdge.Direction.FORWARD;
    }

    /**
     * Copies all five label settings on top of the state copied by the parent class.
     */
    public EdgeSpeedPropertyLabel(EdgeSpeedPropertyLabel copyFrom) {
        super(copyFrom);
        speedType = copyFrom.speedType;
        edgeDirection = copyFrom.edgeDirection;
        showMeasureUnit = copyFrom.showMeasureUnit;
        showSpeedType = copyFrom.showSpeedType;
        showArrow = copyFrom.showArrow;
    }

    /**
     * Takes the first key from the first direction, in enum order, whose speed map is not empty.
     * If both maps are empty, it falls back to the model's first editable speed type, and it
     * throws NoSuchElementException if there is none. The iteration order of the key set decides
     * which type is chosen.
     */
    private SpeedType findSpeedType(Edge edge) {
        for (MicroEdge.Direction direction : MicroEdge.Direction.values()) {
            Speeds speed = edge.getSpeeds(direction);
            Set<SpeedType> speedTypes = speed.keySet();
            if (!speedTypes.isEmpty()) {
                return speedTypes.iterator().next();
            }
        }

        return edge.getMicroModel().getEditableSpeedTypes().iterator().next();
    }

    @Override
    protected Object calculatePropertyValue() {
        // The speed type may have no entry in the chosen direction. What the label then shows
        // depends on Edge.getSpeed.
        return getOwner().getSpeed(edgeDirection, speedType);
    }

    @Override
    protected boolean isInterestingPropertyChange(String propertyName) {
        // Only changes to the forward or backward speeds trigger recalculation. Other edge changes
        // leave the shown value as it is.
        return Edge.PROP_SPEEDSFORWARD.equals(propertyName)
            || Edge.PROP_SPEEDSBACKWARD.equals(propertyName);
    }

    @Override
    public String getPropertyName() {
        return "speed";
    }

    @Override
    public String getPropertyDisplayName() {
        return Bundle.edgeSpeed_DN();
    }

    @Override
    public String getOwnerTypeDisplayName() {
        return Bundle.edge_DN();
    }

    public List<SpeedType> getSpeedTypes() {
        // Root speed types sort first because the boolean order is reversed, and ties are broken
        // by name. For example, a non-root C, a root A and a non-root B become A, B, C. Types with
        // the same root flag and name collapse into one entry.
        Set<SpeedType> speedTypes = new TreeSet<>(
            Comparator.comparing(SpeedType::isRoot).reversed()
                .thenComparing(SpeedType::getName)
        );

        // Collects types from both directions, so a type defined in only one direction still
        // appears once.
        for (MicroEdge.Direction direction : MicroEdge.Direction.values()) {
            for (SpeedType speedType : getOwner().getSpeeds(direction).keySet()) {
                speedTypes.add(speedType);
            }
        }

        return new ArrayList<>(speedTypes);
    }

    public SpeedType getSpeedType() {
        return speedType;
    }

    public void setSpeedType(SpeedType speedType) {
        SpeedType oldSpeedType = this.speedType;
        this.speedType = speedType;
        // PropertyChangeSupport skips the event when the old and new values are equal and
        // non-null, but fireValueChanged still runs.
        propertyChangeSupport.firePropertyChange(PROP_SPEED_TYPE, oldSpeedType, speedType);
        fireValueChanged();
    }

    public MicroEdge.Direction getEdgeDirection() {
        return edgeDirection;
    }

    public void setEdgeDirection(MicroEdge.Direction edgeDirection) {
        MicroEdge.Direction oldEdgeDirection = this.edgeDirection;
        this.edgeDirection = edgeDirection;
        propertyChangeSupport.firePropertyChange(PROP_EDGE_DIRECTION, oldEdgeDirection, edgeDirection);
        fireValueChanged();
    }

    public boolean isShowMeasureUnit() {
        return showMeasureUnit;
    }

    public void setShowMeasureUnit(boolean showMeasureUnit) {
        boolean oldShowMeasureUnit = this.showMeasureUnit;
        this.showMeasureUnit = showMeasureUnit;
        propertyChangeSupport.firePropertyChange(PROP_SHOW_MEASURE_UNIT, oldShowMeasureUnit, showMeasureUnit);
        fireValueChanged();
    }

    public boolean isShowSpeedType() {
        return showSpeedType;
    }

    public void setShowSpeedType(boolean showSpeedType) {
        boolean oldShowSpeedType = this.showSpeedType;
        this.showSpeedType = showSpeedType;
        propertyChangeSupport.firePropertyChange(PROP_SHOW_SPEED_TYPE, oldShowSpeedType, showSpeedType);
        fireValueChanged();
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        boolean oldShowArrow = this.showArrow;
        this.showArrow = showArrow;
        propertyChangeSupport.firePropertyChange(PROP_SHOW_ARROW, oldShowArrow, showArrow);
        fireValueChanged();
    }

}
