package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.macro.model.MacroStation;

/**
 * Keeps a traversal inside the area of one station: a branch is cut at the first vertex of
 * another station or outside any station.
 */
class StationAreaEvaluator implements Evaluator<Vertex, Edge> {

    private final MacroStation macroStation;

    public StationAreaEvaluator(MacroStation macroStation) {
        this.macroStation = macroStation;
    }

    @Override
    public Evaluation evaluate(Path<Vertex, Edge> path) {
        // The start vertex is always included. With no station given, every other vertex is cut,
        // so the traversal does not leave the start.
        if (path.length() == 0 || (macroStation != null && macroStation == path.endNode().getMacroStation())) {
            return Evaluation.INCLUDE_AND_CONTINUE;
        }
        return Evaluation.EXCLUDE_AND_PRUNE;
    }
}
