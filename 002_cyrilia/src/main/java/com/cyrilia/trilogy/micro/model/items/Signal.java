/*
 * Base class for signals placed on a vertex of the micro model track graph. It keeps a link to
 * that vertex as its parent and reports it as a related object. When removed, it detaches itself
 * from the vertex. Subclasses find neighbouring signals through breadth-first traversals from the
 * vertex, using DoubleVertexGraphExpander and NextSignalEvaluator, forward for next signals and
 * reversed for previous ones.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.common.traversal.Traversal;
import com.cyrilia.trilogy.common.traversal.Traverser;
import com.cyrilia.trilogy.common.traversal.Uniqueness;
import com.cyrilia.trilogy.micro.model.MicroItem;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroModelEntity;

import java.util.Iterator;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.netbeans.api.annotations.common.CheckForNull;

public abstract class Signal extends MicroItem {

    /**
     * Transient, so XStream does not write it; after loading it must be restored through setVertex
     * before traversals or getParent are used.
     */
    protected transient Vertex vertex;

    public Signal(MicroModel model, Vertex vertex) {
        super(model);
        this.vertex = vertex;
    }

    public Signal(Signal o) {
        super(o);
        vertex = o.vertex;
    }

    @CheckForNull
    public Vertex getVertex() {
        return vertex;
    }

    public void setVertex(Vertex vertex) {
        this.vertex = vertex;
    }

    @Override
    public MicroItem getParent() {
        return vertex;
    }

    @Override
    public void removeFromParent() {
        // The null check makes a second call a no-op. notifyRemoved runs before the vertex
        // reference is cleared.
        if (vertex != null) {
            vertex.setSignal(null);
            notifyRemoved();
            vertex = null;
        }
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        super.applyToRelatedObjects(consumer);

        consumer.accept(vertex);
    }

    @Override
    public void applyToRelatedObjects(BiConsumer<Object, Object> consumer) {
        super.applyToRelatedObjects(consumer);

        consumer.accept(vertex, null);
    }

    /**
     * Breadth-first order means the first path returned has the fewest edges, so this gives the
     * nearest matching signal ahead, or null when none is found within the evaluator's 100-edge
     * cap. The unchecked cast holds because the evaluator includes only instances of signalType.
     */
    protected <T extends Signal> T getNext(Class<T> signalType) {
        Traverser<Vertex, Edge> traverser = getPathsToNextSignal(signalType);
        Iterator iterator = traverser.iterator();
        if (iterator.hasNext()) {
            Path<Vertex, Edge> path = (Path<Vertex, Edge>) iterator.next();
            return (T) path.endNode().getSignal();
        }
        return null;
    }

    /**
     * Same as getNext, but on the reversed traversal, so it finds the nearest matching signal
     * behind this one.
     */
    protected <T extends Signal> T getPrevious(Class<T> signalType) {
        Traverser<Vertex, Edge> traverser = getPathsToPreviousSignal(signalType);
        Iterator iterator = traverser.iterator();
        if (iterator.hasNext()) {
            Path<Vertex, Edge> path = (Path<Vertex, Edge>) iterator.next();
            return (T) path.endNode().getSignal();
        }
        return null;
    }

    /**
     * Calls the consumer once per path found. Distinct branches can end at the same vertex, so one
     * signal may be passed more than once.
     */
    protected <T extends Signal> void applyToNext(Class<T> signalType, Consumer<T> consumer) {
        Traverser<Vertex, Edge> traverser = getPathsToNextSignal(signalType);
        for (Path<Vertex, Edge> path : traverser) {
            consumer.accept((T) path.endNode().getSignal());
        }
    }

    protected <T extends Signal> void applyToPrevious(Class<T> signalType, Consumer<T> consumer) {
        Traverser<Vertex, Edge> traverser = getPathsToPreviousSignal(signalType);
        for (Path<Vertex, Edge> path : traverser) {
            consumer.accept((T) path.endNode().getSignal());
        }
    }

    protected <T extends Signal> Traverser<Vertex, Edge> getPathsToNextSignal(Class<T> signalType) {
        // NODE_PATH uniqueness forbids revisiting a vertex within a single path but lets different
        // paths share vertices.
        Traverser<Vertex, Edge> traverser = Traversal.traversal(Vertex.class, Edge.class).breadthFirst().
                expand(new DoubleVertexGraphExpander()).uniqueness(Uniqueness.NODE_PATH)
                .evaluator(new NextSignalEvaluator(signalType)).traverse(getVertex());
        return traverser;
    }

    protected <T extends Signal> Traverser<Vertex, Edge> getPathsToPreviousSignal(Class<T> signalType) {
        // Uses the same evaluator as the forward search; reverse() flips the direction of travel,
        // not the matching rule.
        Traverser<Vertex, Edge> traverser = Traversal.traversal(Vertex.class, Edge.class).breadthFirst().
                expand(new DoubleVertexGraphExpander())
                .uniqueness(Uniqueness.NODE_PATH).evaluator(new NextSignalEvaluator(signalType)).reverse()
                .traverse(getVertex());
        return traverser;
    }

    /**
     * The base signal reports no problems and returns true; subclasses with their own rules report
     * to errorSink.
     */
    public boolean validateAndFix(BiConsumer<MicroModelEntity, String> errorSink) {
        return true;
    }
}
