/*
 * Models a signal telling trains to lower the pantograph, holding the collection of power supplies
 * it disables. Its related objects include the signal at the end of each path to the next
 * RaisePantographSignal. The set, add and remove methods change the stored collection in place.
 * Each then fires a property change with HashSet copies of the before and after contents, so later
 * edits don't alter what listeners received. readResolve supplies an empty set when loaded data
 * lacks the collection.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.function.Consumer;

public class LowerPantographSignal extends Signal {
    public LowerPantographSignal(MicroModel model, Vertex vertex, Collection<PowerSupply> disabledPowerSupplies) {
        super(model, vertex);

        // The given collection is stored without copying, so later set, add and remove calls
        // change that same instance.
        this.disabledPowerSupplies = disabledPowerSupplies;
    }

    public static final String PROP_DISABLED_POWER_SUPPLIES = "disabledPowerSupplies";

    private Collection<PowerSupply> disabledPowerSupplies;

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        super.applyToRelatedObjects(consumer);

        for (Path<Vertex, Edge> path : getPathsToNextSignal(RaisePantographSignal.class)) {
            // Reports the signal at each path's end node. Several paths ending at the same signal
            // report it more than once.
            consumer.accept(path.endNode().getSignal());
        }
    }

    public Collection<PowerSupply> getDisabledPowerSupplies() {
        return disabledPowerSupplies;
    }

    public void setDisabledPowerSupplies(Collection<PowerSupply> editableSpeedTypes) {
        Collection<PowerSupply> oldDisabledPowerSupplies = new HashSet<>(this.disabledPowerSupplies);
        // Copy the argument before clearing. If the caller passes the collection that
        // getDisabledPowerSupplies returned, clearing first would empty the source and leave
        // nothing to add back. A null argument just empties the collection.
        Collection<PowerSupply> newDisabledPowerSupplies = editableSpeedTypes == null ? null : new ArrayList<>(editableSpeedTypes);
        this.disabledPowerSupplies.clear();
        if (newDisabledPowerSupplies != null) {
            this.disabledPowerSupplies.addAll(newDisabledPowerSupplies);
        }
        
        // Old and new values are HashSet copies, so order doesn't matter and later edits to the
        // stored collection don't change the event.
        propertyChangeSupport.firePropertyChange(PROP_DISABLED_POWER_SUPPLIES, oldDisabledPowerSupplies,
                new HashSet<>(this.disabledPowerSupplies), this::setDisabledPowerSupplies);
    }

    public boolean isDisabledPowerSupplies(PowerSupply o) {
        return this.disabledPowerSupplies.contains(o);
    }

    public void addDisabledPowerSupply(PowerSupply e) {
        Collection<PowerSupply> oldDisabledPowerSupplies = new HashSet<>(this.disabledPowerSupplies);
        this.disabledPowerSupplies.add(e);

        propertyChangeSupport.firePropertyChange(PROP_DISABLED_POWER_SUPPLIES, oldDisabledPowerSupplies,
                new HashSet<>(this.disabledPowerSupplies), this::setDisabledPowerSupplies);
    }

    public void removeDisabledPowerSupply(PowerSupply o) {
        Collection<PowerSupply> oldDisabledPowerSupplies = new HashSet<>(this.disabledPowerSupplies);
        this.disabledPowerSupplies.remove(o);

        propertyChangeSupport.firePropertyChange(PROP_DISABLED_POWER_SUPPLIES, oldDisabledPowerSupplies,
                new HashSet<>(this.disabledPowerSupplies), this::setDisabledPowerSupplies);
    }

    @Override
    public Object readResolve() {
        super.readResolve();

        if (disabledPowerSupplies == null) {
            // Loaded data without the collection comes back as null, and an empty set keeps
            // contains, add and remove from failing on it.
            disabledPowerSupplies = new HashSet<>();
        }

        return this;
    }
}
