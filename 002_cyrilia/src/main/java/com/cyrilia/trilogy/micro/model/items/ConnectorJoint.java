/*
 * Models a connector joint that owns one vertex and links, through a transient reference, to a
 * partner connector joint. The partner's first vertex serves as this joint's second vertex.
 * Without a partner the connector counts as broken: a fresh placeholder stands in as second
 * vertex, km-point changes are suppressed, and related-object walks stop here. Setting the macro
 * station, axle counter or insulation copies the value onto the partner through internal setters.
 * setOtherJoint links one side only, so callers must wire both ends.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.MicroModel;

import java.util.function.Consumer;

public class ConnectorJoint extends Joint {

    public static final String PROP_OTHER_JOINT = "otherJoint";
    public static final String PROP_BROKEN_CONNECTOR = "brokenConnector";

    /**
     * Being transient, this field is skipped by Java serialization. After reading a joint back it
     * is null, and the connector reports itself broken until setOtherJoint is called again.
     */
    private transient ConnectorJoint otherJoint;

    public ConnectorJoint(MicroModel microModel) {
        // The vertex factory adds exactly one vertex owned by this joint. That vertex is the one
        // getVertices().get(0) later treats as this joint's own side.
        super(microModel, (j, v) -> v.add(new Vertex(microModel, j)));
    }

    public ConnectorJoint(MicroModel microModel, String id) {
        super(microModel, id, (j, v) -> v.add(new Vertex(microModel, j)));
    }

    /**
     * Copies state through Joint's detaching constructor. otherJoint starts null here, so the new
     * connector is broken until it is linked.
     */
    public ConnectorJoint(Joint that, int detachVertexIndex) {
        super(that, detachVertexIndex);
    }

    @Override
    public String getEntityType() {
        return Bundle.connector_DN();
    }

    @Override
    public Vertex getOtherVertex(Vertex thisVertex) {
        Vertex myVertex = getVertices().get(0);
        // This joint's vertex leads to the other joint's vertex (or a placeholder when the connector is broken);
        // any other vertex leads back to this joint's vertex
        if (thisVertex == myVertex) {
            return getSecondVertex();
        }
        return myVertex;
    }

    @Override
    public Vertex getSecondVertex() {
        // When broken, each call builds a new placeholder Vertex. Two calls therefore return
        // different objects, and the result cannot be compared by identity.
        if (otherJoint != null)
            return otherJoint.getFirstVertex();

        return new Vertex(getMicroModel(), this, "Broken connector");
    }

    public ConnectorJoint getOtherJoint() {
        return otherJoint;
    }

    public void setOtherJoint(ConnectorJoint otherJoint) {
        // Only this side is updated; the partner's own reference is left as it was. A two-way link
        // needs the call on both joints.
        ConnectorJoint oldOtherJoint = this.otherJoint;
        this.otherJoint = otherJoint;
        propertyChangeSupport.fireTransientPropertyChange(PROP_OTHER_JOINT, oldOtherJoint, otherJoint);
        // This event carries null as both old and new value. Listeners must call isBrokenConnector
        // to learn the current state.
        propertyChangeSupport.fireTransientPropertyChange(PROP_BROKEN_CONNECTOR, null, null);
    }

    @Override
    public boolean isConnector() {
        return true;
    }

    @Override
    public boolean isBrokenConnector() {
        return otherJoint == null;
    }

    public boolean isLiveConnector() {
        return otherJoint != null;
    }

    @Override
    public boolean isDoubleSwitch() {
        return false;
    }

    @Override
    public boolean isDiamondCrossing() {
        return false;
    }

    @Override
    public boolean isKmPointChange() {
        // A broken connector reports no km-point change even if the base joint has one.
        // getKmPointChangeAmount likewise returns null in that case.
        return otherJoint != null && super.isKmPointChange();
    }

    @Override
    public Double getKmPointChangeAmount() {
        return otherJoint == null ? null : super.getKmPointChangeAmount();
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        super.applyToRelatedObjects(consumer);
        // Adding the partner's first vertex means the vertex across the link is visited together
        // with this joint.
        if (otherJoint != null)
            consumer.accept(otherJoint.getFirstVertex());
    }

    @Override
    public void setMacroStation(MacroStation macroStation) {
        // The internal setter calls super directly. If the partner's public setter were used
        // instead, its override would call back into this joint, and with a mutual link the two
        // calls would recurse without end. Axle counter and insulation follow the same pattern.
        setMacroStationInternal(macroStation);
        if (otherJoint != null)
            otherJoint.setMacroStationInternal(macroStation);
    }

    private void setMacroStationInternal(MacroStation macroStation) {
        super.setMacroStation(macroStation);
    }

    @Override
    public void setAxleCounter(boolean axleCounter) {
        setAxleCounterInternal(axleCounter);
        if (otherJoint != null)
            otherJoint.setAxleCounterInternal(axleCounter);
    }

    private void setAxleCounterInternal(boolean axleCounter) {
        super.setAxleCounter(axleCounter);
    }

    @Override
    public void setInsulated(boolean insulated) {
        setInsulatedInternal(insulated);
        if (otherJoint != null)
            otherJoint.setInsulatedInternal(insulated);
    }

    public void setInsulatedInternal(boolean insulated) {
        super.setInsulated(insulated);
    }

    @Override
    public void applyToDependentObjects(Consumer<Object> consumer) {
        // Only a partner in the same micro model counts as dependent; a partner in another model
        // is left out. super is not called, so the base class contributes no dependents.
        if (otherJoint != null && otherJoint.getMicroModel() == this.getMicroModel())
            consumer.accept(otherJoint);
    }

}
