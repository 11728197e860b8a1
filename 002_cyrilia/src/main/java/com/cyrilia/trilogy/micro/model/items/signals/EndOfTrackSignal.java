/*
 * Models an exit signal at the end of a track, identified by its vertex. When the vertex is set,
 * the name, name-or-id, hash code and equality all come from it. The signalling system comes from
 * the given route, or from the default system when there is no route. The signal looks no routes
 * ahead and carries no distant information.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;

import java.util.Objects;

public class EndOfTrackSignal extends MainSignal {
    public EndOfTrackSignal(MicroModel model, Vertex vertex, MicroRoute route) {
        super(model, vertex, SignalFunction.EXIT);

        // A null route is allowed. The two-argument constructor passes null, so signals built that
        // way take the default signalling system.
        if (route != null) {
            mainSignallingSystem = route.getSignallingSystem();
        } else {
            mainSignallingSystem = SignallingSystem.getDefault();
        }
    }

    public EndOfTrackSignal(MicroModel model, Vertex vertex) {
        this(model, vertex, null);
    }

    @Override
    public String getName() {
        if (vertex != null) {
            return vertex.getName();
        }

        return super.getName();
    }

    @Override
    public String getNameOrId() {
        if (vertex != null) {
            return vertex.getNameOrId();
        }

        return super.getNameOrId();
    }

    @Override
    public int hashCode() {
        if (vertex != null) {
            return vertex.hashCode();
        }

        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EndOfTrackSignal other = (EndOfTrackSignal) obj;
        // Two end of track signals are equal when they stand on the same vertex; no other state is
        // compared.
        return Objects.equals(vertex, other.vertex);
    }

    @Override
    public SignalType getType() {
        return SignalType.MAIN_2_ASPECTS;
    }

    @Override
    public int getLookaheadRoutes() {
        return 0;
    }

    @Override
    public boolean hasDistantInfo() {
        return false;
    }
}
