/*
 * Inspects a timetable held as an Ant project reference and reports on it only through the task
 * log. Every connection whose isSupported returns false is logged as a warning. Then every train
 * with no incoming ConnectingTrains relationship is taken as the start of a chain. From each such
 * train a depth-first traversal follows outgoing connections and logs each path that ends at a
 * train with no outgoing connection.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.common.traversal.Direction;
import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Evaluators;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.common.traversal.Traversal;
import com.cyrilia.trilogy.common.traversal.Traverser;
import com.cyrilia.trilogy.common.traversal.Uniqueness;
import com.cyrilia.trilogy.macro.train.ConnectingTrains;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.Objects;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Task for debugging timetable models.
 * <p/>
 * This task logs the unsupported connections of a timetable and the sequences of connected trains.
 */
public class DebugTimetableTask extends Task {

    /**
     * Name under which execute looks up the Timetable with getProject().getReference.
     */
    private String timetableReference;

    /**
     * Sets the reference to the in-memory timetable instance to be analysed.
     *
     * @param timetableReference
     *         timetable reference, cannot be {@code null}.
     */
    public void setTimetableReference(String timetableReference) {
        this.timetableReference = timetableReference;
    }

    @Override
    public void execute() throws BuildException {
        // A missing reference throws NullPointerException, and a reference of another type throws
        // ClassCastException.
        Timetable timetable = Objects.requireNonNull((Timetable) getProject().getReference(timetableReference));

        // find unsupported connections
        for (MacroTrainsConnection connection : timetable.getConnections()) {
            if (!connection.isSupported()) {
                log("Unsupported connection: " + connection, Project.MSG_WARN);
            }
        }

        // find sequences of connected trains
        for (MacroTrain train : timetable.getTrains()) {
            // A train with an incoming connection is not a start point; it is logged only inside a
            // path that begins at some earlier train. Trains that lie only on a cycle all have
            // incoming connections, so none of them is logged.
            boolean isFirstTrain = Iterables.isEmpty(train.getRelationships(Direction.INCOMING, ConnectingTrains.TYPE));

            if (isFirstTrain) {
                log("First train of sequence: " + train.getKey(), Project.MSG_INFO);

                Traverser<MacroTrain, ConnectingTrains> traverser = Traversal.traversal(MacroTrain.class, ConnectingTrains.class)
                        .depthFirst()
                        .evaluator(Evaluators.fromDepth(1))
                        .relationships(ConnectingTrains.TYPE, Direction.OUTGOING)
                        .uniqueness(Uniqueness.NODE_PATH)
                        .evaluator(new Evaluator<MacroTrain, ConnectingTrains>() {

                            @Override
                            public Evaluation evaluate(Path<MacroTrain, ConnectingTrains> path) {
                                // Only paths that end at a train with no outgoing connection are
                                // included. For A->B, B->C and B->D the logged chains are "A -> B
                                // -> C" and "A -> B -> D".
                                if (Iterables.isEmpty(path.endNode().getRelationships(Direction.OUTGOING, ConnectingTrains.TYPE))) {
                                    return Evaluation.INCLUDE_AND_PRUNE;
                                }
                                return Evaluation.EXCLUDE_AND_CONTINUE;
                            }
                        })
                        .traverse(train);

                for (Path<MacroTrain, ConnectingTrains> path : traverser) {
                    // Nodes are shown with toString, which need not match the getKey value logged
                    // for the first train.
                    log("  Sequence of trains:    " + String.join(" -> ", Iterables.transform(path.nodes(), Object::toString)), Project.MSG_INFO);
                }
            }
        }
    }

}
