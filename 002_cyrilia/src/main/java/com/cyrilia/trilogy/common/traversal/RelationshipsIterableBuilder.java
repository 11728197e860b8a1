/*
 * Holds an ordered list of lookups, each tagged with a direction and a relationship type. A
 * Context binds one node; its get method applies every lookup that matches to that node and chains
 * the results in registration order. Context reads the builder's list each time get is called, so
 * registrations added after the Context was made are used by later calls.
 */
package com.cyrilia.trilogy.common.traversal;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Builds the relationships of a node from lookups registered per direction and relationship type.
 */
public class RelationshipsIterableBuilder<N, R> {

    private final List<Registration> registrations = new ArrayList<>();

    public void register(Direction direction, RelationshipType type, Function<? super N, ? extends Iterable<? extends R>> lookup) {
        registrations.add(new Registration(direction, type, lookup));
    }

    public Context withContext(N node) {
        return new Context(node);
    }

    public class Context {

        private final N node;

        private Context(N node) {
            this.node = node;
        }

        /**
         * The relationships of the node found by the lookups for the given direction (BOTH: both
         * directions) and any of the given types.
         */
        public Iterable<R> get(Direction direction, RelationshipType... types) {
            List<Iterable<? extends R>> iterables = new ArrayList<>();
            for (Registration registration : registrations) {
                // A BOTH query takes registrations of every direction. A registration made with
                // BOTH matches only a BOTH query, never an OUTGOING or INCOMING one.
                if (direction != Direction.BOTH && registration.direction != direction) {
                    continue;
                }
                for (RelationshipType type : types) {
                    // Types match by name, as in Relationship.isType. The break applies a lookup
                    // once even when several of the given types share its name. With no types
                    // given, the result is empty.
                    if (type.name().equals(registration.type.name())) {
                        // Each lookup runs now, while get executes; Guava's concat only chains the
                        // iterables it returns.
                        iterables.add(registration.lookup.apply(node));
                        break;
                    }
                }
            }
            return Iterables.concat(iterables);
        }
    }

    private class Registration {

        private final Direction direction;
        private final RelationshipType type;
        private final Function<? super N, ? extends Iterable<? extends R>> lookup;

        private Registration(Direction direction, RelationshipType type, Function<? super N, ? extends Iterable<? extends R>> lookup) {
            this.direction = direction;
            this.type = type;
            this.lookup = lookup;
        }
    }
}
