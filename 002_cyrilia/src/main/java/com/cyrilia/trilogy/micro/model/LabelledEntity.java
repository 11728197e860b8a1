/*
 * Base for entities carrying markers, property labels and string tags. After loading, the lists
 * may be null. So the getters treat null as empty and return read-only views, and removals do
 * nothing on null. restoreMarkersAndLabels must run after loading to create the lists and to link
 * each marker and label back to this entity.
 */
package com.cyrilia.trilogy.micro.model;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An entity that can carry markers, property labels and tags (code to value).
 */
public abstract class LabelledEntity {

    protected List<AbstractMarker> markers = new ArrayList<>();

    protected List<ItemPropertyLabel> propertyLabels = new ArrayList<>();

    /**
     * Not initialised here, so it can be null; getTag then returns null for every code.
     */
    protected Map<String, String> tags;

    public abstract long getId();

    public abstract String getName();

    public abstract void addPropertyChangeListener(PropertyChangeListener listener);

    public List<AbstractMarker> getMarkers() {
        // The view is read-only, so callers cannot add through it, but later changes to markers
        // still show through it.
        return markers == null ? Collections.<AbstractMarker>emptyList() : Collections.unmodifiableList(markers);
    }

    public boolean isMarkerPresent(Class<? extends AbstractMarker> markerClass) {
        return getMarkers().stream().anyMatch(markerClass::isInstance);
    }

    public void removeMarker(AbstractMarker marker) {
        if (markers != null) {
            markers.remove(marker);
        }
    }

    public List<ItemPropertyLabel> getPropertyLabels() {
        return propertyLabels == null ? Collections.<ItemPropertyLabel>emptyList() : Collections.unmodifiableList(propertyLabels);
    }

    public void removePropertyLabel(ItemPropertyLabel propertyLabel) {
        if (propertyLabels != null) {
            propertyLabels.remove(propertyLabel);
        }
    }

    public String getTag(String code) {
        return tags == null ? null : tags.get(code);
    }

    /**
     * Markers and labels are read without their transient owner, which is set back here; labels
     * listen to their owner again.
     */
    protected void restoreMarkersAndLabels() {
        if (markers == null) {
            markers = new ArrayList<>();
        }
        if (propertyLabels == null) {
            propertyLabels = new ArrayList<>();
        }
        for (AbstractMarker marker : markers) {
            marker.setOwner(this);
        }
        for (ItemPropertyLabel propertyLabel : propertyLabels) {
            // The label gets its owner before it starts listening to that owner's property
            // changes.
            propertyLabel.setOwner(this);
            addPropertyChangeListener(propertyLabel);
        }
    }
}
