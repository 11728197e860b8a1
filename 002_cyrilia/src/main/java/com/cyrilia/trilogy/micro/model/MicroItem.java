package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.undo.UndoRedoPropertyChangeSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.netbeans.api.annotations.common.NonNull;
import org.netbeans.api.annotations.common.NullAllowed;

/**
 * Base of every item of a micro model. The id is taken from the model at construction; the model
 * and the change support are transient and set again after loading.
 */
public abstract class MicroItem extends LabelledEntity implements MicroModelEntity, PropertyChangeListener {

    public static final String PROP_NAME = "name";

    protected long id;

    protected String name;

    private transient MicroModel microModel;

    protected transient UndoRedoPropertyChangeSupport propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);

    public MicroItem(MicroModel microModel, String name) {
        this.microModel = microModel;
        // Without a model the id is 0. reassign later sets the model and the id together.
        this.id = microModel == null ? 0 : microModel.assignId();
        this.name = name;
    }

    public MicroItem(MicroModel microModel) {
        this(microModel, "");
    }

    /**
     * The copy gets a new id from the same model.
     */
    public MicroItem(MicroItem o) {
        // The copy gets a fresh id and its own tag map, so tag edits do not reach the original.
        // Markers and labels are not copied and start empty.
        this(o.microModel, o.name);
        if (o.tags != null) {
            tags = new java.util.LinkedHashMap<>(o.tags);
        }
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        propertyChangeSupport.firePropertyChange(PROP_NAME, oldName, name, this::setName);
    }

    @Override
    public MicroModel getMicroModel() {
        return microModel;
    }

    protected void setMicroModel(MicroModel microModel) {
        this.microModel = microModel;
    }

    final void reassign(MicroModel microModel, long id) {
        this.microModel = microModel;
        this.id = id;
    }

    /**
     * The item this one belongs to, or null for a top-level item.
     */
    public MicroItem getParent() {
        // Items that belong to another item override this. isTopLevel and accept rely on it.
        return null;
    }

    public boolean isTopLevel() {
        return getParent() == null;
    }

    public boolean isCopyable() {
        return true;
    }

    public void removeFromParent() {
        // Does nothing for an item that is not in a model.
        if (microModel != null) {
            microModel.removeItem(this);
        }
    }

    /**
     * Items that must go along with this one (e.g. the vertices of a joint).
     */
    public void applyToLinkedObjects(Consumer<MicroItem> consumer) {
        // Copies of the live views are iterated, so the consumer may remove markers or labels.
        for (AbstractMarker marker : new ArrayList<>(getMarkers())) {
            consumer.accept(marker);
        }
        for (ItemPropertyLabel propertyLabel : new ArrayList<>(getPropertyLabels())) {
            consumer.accept(propertyLabel);
        }
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
    }

    /**
     * Objects that a change of this item changes too (none by default).
     */
    public void applyToDependentObjects(Consumer<Object> consumer) {
    }

    public void accept(@NonNull MicroModelTraverser traverser) {
        // Starts from the item's own parent. Markers and labels are then visited with this item as
        // their parent.
        accept(traverser, getParent());
    }

    public void accept(@NonNull MicroModelTraverser traverser, @NullAllowed MicroItem parent) {
        traverser.traverse(this, parent);
        for (AbstractMarker marker : new ArrayList<>(getMarkers())) {
            marker.accept(traverser, this);
        }
        for (ItemPropertyLabel propertyLabel : new ArrayList<>(getPropertyLabels())) {
            propertyLabel.accept(traverser, this);
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Changes of the objects this item listens to are fired again from this item.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only events from other sources are fired again, so an event of this item that reaches it
        // again is not repeated.
        if (evt.getSource() != this) {
            propertyChangeSupport.firePropertyChange(evt);
        }
    }

    /**
     * Called when deserializing from XML.
     */
    public Object readResolve() {
        // The change support is transient and null after XML reading. It must be recreated before
        // restoreMarkersAndLabels registers the labels as listeners on it.
        propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
        restoreMarkersAndLabels();
        return this;
    }

    @Override
    public String toString() {
        return getNameOrId();
    }

    /**
     * Keeps a traversal inside the model of the node it starts from.
     */
    public static class ItemsInSameModelEvaluator<N extends MicroModelEntity, R> implements Evaluator<N, R> {

        @Override
        public Evaluation evaluate(Path<N, R> path) {
            // Models are compared by identity, so two nodes without a model count as being in the
            // same model. Stepping into another model prunes that branch.
            return path.endNode().getMicroModel() == path.startNode().getMicroModel()
                    ? Evaluation.INCLUDE_AND_CONTINUE : Evaluation.EXCLUDE_AND_PRUNE;
        }
    }
}
