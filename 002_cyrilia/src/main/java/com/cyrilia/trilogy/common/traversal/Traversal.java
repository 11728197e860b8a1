/*
 * Static factories for traversal descriptions, initial branch states and path expanders. Each
 * expander is a StandardExpander that holds pairs of type and direction, where a null type means
 * any type. Its expand method asks the path's end node for the relationships of each pair and
 * chains the results in pair order. If two pairs overlap, a relationship matching both is returned
 * twice.
 */
package com.cyrilia.trilogy.common.traversal;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public final class Traversal {

    private Traversal() {
    }

    /**
     * A new traversal over nodes of type N joined by relationships of type R: depth-first,
     * following every relationship of each node, reaching each node once, including every path.
     */
    public static <N, R> TraversalDescription<N, R> traversal(Class<N> nodeClass, Class<R> relationshipClass) {
        // The class arguments only fix N and R for the caller; they are not read.
        return new TraversalDescription<>();
    }

    /**
     * The state the branch state of a traversal starts with.
     */
    public static <S> Supplier<S> initialBranchState(S state) {
        // The supplier hands back the same object on every call, so a mutable state object is
        // shared by everything that uses the supplier.
        return () -> state;
    }

    /**
     * Follows every relationship of the end node in the given direction.
     */
    public static <N, R, S> PathExpander<N, R, S> pathExpanderForAllTypes(Direction direction) {
        return new StandardExpander<>(Collections.singletonList(new TypeAndDirection(null, direction)));
    }

    /**
     * For example, pathExpanderForAllTypes(OUTGOING) followed by a call with type KNOWS and
     * direction INCOMING gives only KNOWS INCOMING, because the any-type pair is dropped. Adding
     * LIKES OUTGOING then gives KNOWS INCOMING and LIKES OUTGOING. Any expander that is not a
     * StandardExpander is dropped as well, leaving only the new pair.
     */
    static <N, R, S> PathExpander<N, R, S> addRelationships(PathExpander<N, R, S> expander, RelationshipType type, Direction direction) {
        List<TypeAndDirection> typesAndDirections = new ArrayList<>();
        if (expander instanceof StandardExpander && !((StandardExpander<N, R, S>) expander).allTypes()) {
            typesAndDirections.addAll(((StandardExpander<N, R, S>) expander).typesAndDirections);
        }
        typesAndDirections.add(new TypeAndDirection(type, direction));
        return new StandardExpander<>(typesAndDirections);
    }

    private static final class TypeAndDirection {

        private final RelationshipType type;
        private final Direction direction;

        private TypeAndDirection(RelationshipType type, Direction direction) {
            this.type = type;
            this.direction = direction;
        }
    }

    /**
     * Expands along the relationships the end node gives for each type (null: any type) and
     * direction.
     */
    private static final class StandardExpander<N, R, S> implements PathExpander<N, R, S> {

        private final List<TypeAndDirection> typesAndDirections;

        private StandardExpander(List<TypeAndDirection> typesAndDirections) {
            this.typesAndDirections = typesAndDirections;
        }

        private boolean allTypes() {
            // True only for exactly one pair whose type is null. A list with several pairs counts
            // as typed even if one of them has a null type, so addRelationships keeps all its
            // pairs.
            return typesAndDirections.size() == 1 && typesAndDirections.get(0).type == null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Iterable<R> expand(Path<N, R> path, BranchState<S> state) {
            // The end node must implement Node, or this cast throws ClassCastException.
            Node<N, R> node = (Node<N, R>) path.endNode();
            List<Iterable<R>> relationships = new ArrayList<>();
            for (TypeAndDirection typeAndDirection : typesAndDirections) {
                relationships.add(typeAndDirection.type == null
                        ? node.getRelationships(typeAndDirection.direction)
                        : node.getRelationships(typeAndDirection.direction, typeAndDirection.type));
            }
            return Iterables.concat(relationships);
        }

        @Override
        public PathExpander<N, R, S> reverse() {
            List<TypeAndDirection> reversed = new ArrayList<>();
            for (TypeAndDirection typeAndDirection : typesAndDirections) {
                // Types are kept and only each direction is flipped, so a BOTH pair stays BOTH.
                reversed.add(new TypeAndDirection(typeAndDirection.type, typeAndDirection.direction.reverse()));
            }
            return new StandardExpander<>(reversed);
        }
    }
}
