package com.cyrilia.trilogy.common.traversal;

import com.cyrilia.trilogy.common.traversal.util.PrefetchingIterator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

/**
 * How to traverse a graph. It is immutable: every method returns a new description.
 * <p>
 * The evaluators are combined: a path is included only if every evaluator includes it, and the
 * traversal goes on beyond it only if every evaluator continues. They are asked in the order they
 * were added, and once one excludes and prunes a path, the later ones are not asked.
 */
public final class TraversalDescription<N, R> {

    private final boolean breadthFirst;
    private final PathExpander<N, R, Object> expander;
    private final Uniqueness uniqueness;
    private final List<PathEvaluator<N, R, Object>> evaluators;
    private final Supplier<?> initialState;
    private final Comparator<? super Path<N, R>> sorting;

    TraversalDescription() {
        // Defaults are depth-first, every type in both directions, each node once, and no
        // evaluators.
        this(false, Traversal.pathExpanderForAllTypes(Direction.BOTH), Uniqueness.NODE_GLOBAL,
                Collections.emptyList(), null, null);
    }

    private TraversalDescription(boolean breadthFirst, PathExpander<N, R, Object> expander, Uniqueness uniqueness,
            List<PathEvaluator<N, R, Object>> evaluators, Supplier<?> initialState, Comparator<? super Path<N, R>> sorting) {
        this.breadthFirst = breadthFirst;
        this.expander = expander;
        this.uniqueness = uniqueness;
        // The list is shared between descriptions. Only addEvaluator changes evaluators, and it
        // does so on a copy, so no description sees another's additions.
        this.evaluators = evaluators;
        this.initialState = initialState;
        this.sorting = sorting;
    }

    public TraversalDescription<N, R> depthFirst() {
        return new TraversalDescription<>(false, expander, uniqueness, evaluators, initialState, sorting);
    }

    public TraversalDescription<N, R> breadthFirst() {
        return new TraversalDescription<>(true, expander, uniqueness, evaluators, initialState, sorting);
    }

    /**
     * Follows the relationships the expander gives, instead of those set so far. The expander is
     * taken as a raw type, so that a raw expander keeps the description typed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public TraversalDescription<N, R> expand(PathExpander expander) {
        return new TraversalDescription<>(breadthFirst, (PathExpander<N, R, Object>) expander, uniqueness, evaluators, initialState, sorting);
    }

    /**
     * Follows the relationships of the type in the direction, besides those of the types added
     * before.
     */
    public TraversalDescription<N, R> relationships(RelationshipType type, Direction direction) {
        return new TraversalDescription<>(breadthFirst, Traversal.addRelationships(expander, type, direction), uniqueness, evaluators, initialState, sorting);
    }

    public TraversalDescription<N, R> uniqueness(Uniqueness uniqueness) {
        return new TraversalDescription<>(breadthFirst, expander, uniqueness, evaluators, initialState, sorting);
    }

    public TraversalDescription<N, R> evaluator(Evaluator<N, R> evaluator) {
        // Keeps the initial state set so far.
        return addEvaluator((path, state) -> evaluator.evaluate(path), initialState);
    }

    /**
     * Adds an evaluator reading the branch state, which starts as initialState gives.
     */
    @SuppressWarnings("unchecked")
    public <S> TraversalDescription<N, R> evaluator(PathEvaluator<N, R, S> evaluator, Supplier<S> initialState) {
        return addEvaluator((PathEvaluator<N, R, Object>) (PathEvaluator<N, R, ?>) evaluator, initialState);
    }

    private TraversalDescription<N, R> addEvaluator(PathEvaluator<N, R, Object> evaluator, Supplier<?> initialState) {
        List<PathEvaluator<N, R, Object>> newEvaluators = new ArrayList<>(evaluators);
        newEvaluators.add(evaluator);
        // Replaces the initial state for all evaluators, so the last evaluator added with a state
        // decides what every evaluator starts with.
        return new TraversalDescription<>(breadthFirst, expander, uniqueness, newEvaluators, initialState, sorting);
    }

    /**
     * The traverser gathers all the paths and gives them in this order.
     */
    public TraversalDescription<N, R> sort(Comparator<? super Path<N, R>> comparator) {
        return new TraversalDescription<>(breadthFirst, expander, uniqueness, evaluators, initialState, comparator);
    }

    /**
     * Walks the relationships backwards.
     */
    public TraversalDescription<N, R> reverse() {
        return new TraversalDescription<>(breadthFirst, expander.reverse(), uniqueness, evaluators, initialState, sorting);
    }

    public Traverser<N, R> traverse(N startNode) {
        return new Traverser<>(this, startNode);
    }

    Iterator<Path<N, R>> iterator(N startNode) {
        Iterator<Path<N, R>> iterator = new TraversalIterator(startNode);
        // Without sorting, paths come lazily. With sorting, the whole traversal runs before the
        // first path, so it must end: a cycle under NONE with no pruning never returns.
        if (sorting == null) {
            return iterator;
        }
        List<Path<N, R>> paths = new ArrayList<>();
        iterator.forEachRemaining(paths::add);
        paths.sort(sorting);
        return paths.iterator();
    }

    private static Object key(Object element) {
        // Identifiable elements are compared by identificator, others by equals and hashCode.
        return element instanceof Identifiable ? ((Identifiable) element).getIdentificator() : element;
    }

    /**
     * Walks the graph lazily. The pending branches are those whose relationships are still to be
     * expanded: depth-first takes the last one reached, breadth-first the first one.
     */
    private final class TraversalIterator extends PrefetchingIterator<Path<N, R>> {

        private final Deque<TraversalBranch<N, R>> pending = new ArrayDeque<>();
        private final Set<Object> visitedNodes = new HashSet<>();
        /**
         * Handled before anything pending, so the start path is always the first one considered.
         */
        private TraversalBranch<N, R> startBranch;

        private TraversalIterator(N startNode) {
            startBranch = new TraversalBranch<>(null, null, startNode);
            // Each iteration gets its state from the supplier again.
            startBranch.state = initialState == null ? null : initialState.get();
            // Marks the start node as visited, so NODE_GLOBAL never leads back to it.
            visitedNodes.add(key(startNode));
        }

        @Override
        protected Path<N, R> fetchNextOrNull() {
            if (startBranch != null) {
                TraversalBranch<N, R> branch = startBranch;
                startBranch = null;
                if (visit(branch)) {
                    return branch;
                }
            }
            while (!pending.isEmpty()) {
                // Both orders take from the front; where visit put the branch decides which comes
                // next.
                TraversalBranch<N, R> branch = pending.peekFirst();
                if (branch.expansion == null) {
                    // The branch is both the path and its branch state.
                    branch.expansion = expander.expand(branch, branch).iterator();
                }
                // A branch leaves only when all its relationships are used; depth-first then
                // resumes its parent.
                if (!branch.expansion.hasNext()) {
                    pending.removeFirst();
                    continue;
                }
                R relationship = branch.expansion.next();
                @SuppressWarnings("unchecked")
                N node = ((Relationship<N, R>) relationship).getOtherNode(branch.endNode());
                // Under NODE_GLOBAL this marks the node visited even if the evaluators then
                // exclude and prune it, so it is not reached again by another path.
                if (isUnique(branch, relationship, node)) {
                    TraversalBranch<N, R> child = new TraversalBranch<>(branch, relationship, node);
                    // Excluded children are not returned; the loop goes on until a path is
                    // included or nothing is pending.
                    if (visit(child)) {
                        return child;
                    }
                }
            }
            return null;
        }

        /**
         * Evaluates the branch, keeps it for expansion if the traversal continues beyond it, and
         * tells whether it is a result.
         */
        private boolean visit(TraversalBranch<N, R> branch) {
            boolean includes = true;
            boolean continues = true;
            for (PathEvaluator<N, R, Object> evaluator : evaluators) {
                Evaluation evaluation = evaluator.evaluate(branch, branch);
                includes &= evaluation.includes();
                continues &= evaluation.continues();
                // Neither flag can turn back to true, so once both are false the later evaluators
                // cannot change the outcome.
                if (!includes && !continues) {
                    break;
                }
            }
            // With no evaluators every branch is expanded and included.
            if (continues) {
                if (breadthFirst) {
                    pending.addLast(branch);
                } else {
                    // Depth-first puts the newest branch at the front, so it is expanded before
                    // its siblings.
                    pending.addFirst(branch);
                }
            }
            return includes;
        }

        private boolean isUnique(TraversalBranch<N, R> parent, R relationship, N node) {
            switch (uniqueness) {
                case NODE_GLOBAL:
                    return visitedNodes.add(key(node));
                case NODE_PATH:
                    // Checks every node from the parent back to the start node.
                    for (TraversalBranch<N, R> branch = parent; branch != null; branch = branch.parent()) {
                        if (Objects.equals(key(branch.endNode()), key(node))) {
                            return false;
                        }
                    }
                    return true;
                case RELATIONSHIP_PATH:
                    // Stops before the start branch, which has no relationship.
                    for (TraversalBranch<N, R> branch = parent; branch.parent() != null; branch = branch.parent()) {
                        if (Objects.equals(key(branch.lastRelationship()), key(relationship))) {
                            return false;
                        }
                    }
                    return true;
                default:
                    // NONE follows everything; on a cyclic graph the traversal only ends if an
                    // evaluator prunes.
                    return true;
            }
        }
    }
}
