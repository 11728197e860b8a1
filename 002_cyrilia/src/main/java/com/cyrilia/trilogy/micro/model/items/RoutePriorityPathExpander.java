/*
 * Path expander over the route graph, where nodes are stop signals and relationships are routes.
 * From a path's end signal it offers that signal's outgoing routes in the order given by
 * getOutgoingRoutesByPriority, so a traversal tries higher-priority routes first. The branch state
 * is ignored, and one shared INSTANCE serves all callers.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.common.traversal.BranchState;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.common.traversal.PathExpander;
import com.cyrilia.trilogy.micro.model.Route;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;

import java.util.Collections;

public class RoutePriorityPathExpander<STATE> implements PathExpander<StopSignal, Route, STATE> {

    /**
     * Holds no fields, so a single instance can be shared.
     */
    public static final RoutePriorityPathExpander<Object> INSTANCE = new RoutePriorityPathExpander<>();

    @Override
    public Iterable<Route> expand(Path<StopSignal, Route> path, BranchState<STATE> state) {
        StopSignal endNode = path.endNode();
        // A path with no end node yields no routes instead of failing.
        if (endNode == null) {
            return Collections.emptyList();
        }

        return endNode.getOutgoingRoutesByPriority();
    }

    @Override
    public PathExpander<StopSignal, Route, STATE> reverse() {
        // Only forward expansion is available; asking for the reverse expander throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
