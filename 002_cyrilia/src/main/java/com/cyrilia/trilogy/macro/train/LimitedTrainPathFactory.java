/*
 * Splits a macro train path into limited paths, one per run of entries that all pass a general
 * condition, each starting at an entry accepted as origin and ending at the furthest entry
 * accepted as destination. The builder collects the three conditions, each an AND of the
 * predicates added to it, optionally wrapped to log rejections at trace level; create on the
 * factory then scans pairs of neighbouring entries of one path. A run spanning the whole path is
 * returned as a clone of that path instead of a limited view.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Predicates;
import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.PairIterable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LimitedTrainPathFactory {
    private static final Logger logger = LoggerFactory.getLogger(LimitedTrainPathFactory.class);

    private final Predicate<MacroTrainPathEntry> entryOriginPredicate;
    
    private final Predicate<MacroTrainPathEntry> entryDestinationPredicate;
    
    private final Predicate<MacroTrainPathEntry> entryPredicate;

    /**
     * Predicates are used as given here; only the builder substitutes always-true for conditions
     * never added.
     */
    public LimitedTrainPathFactory(Predicate<MacroTrainPathEntry> entryOriginPredicate, Predicate<MacroTrainPathEntry> entryDestinationPredicate, Predicate<MacroTrainPathEntry> entryPredicate) {
        this.entryOriginPredicate = entryOriginPredicate;
        this.entryDestinationPredicate = entryDestinationPredicate;
        this.entryPredicate = entryPredicate;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * For example, with entries 0 to 5, every entry an origin, only 2 and 5 destinations and entry
     * 3 failing the general condition: pair (0,1) opens origin 0, (1,2) sets destination 2, (2,3)
     * closes the run and emits 0..2, (3,4) sets nothing because 3 fails, and (4,5) opens origin 4
     * with destination 5, which is emitted after the loop.
     */
    public List<MacroTrainPath> create(MacroTrainPath original) {
        List<MacroTrainPath> paths = new ArrayList<>();
        logger.debug("{}: Creating limited train paths", original.getOwner());
        
        int originIndex = -1;
        int destinationIndex = -1;
        // Walk consecutive entry pairs, emitting a limited path each time a valid segment ends
        for (Pair<MacroTrainPathEntry> entries : new PairIterable<>(original.getEntries())) {
            MacroTrainPathEntry first = entries.getFirst();
            MacroTrainPathEntry second = entries.getSecond();
            // An origin also needs the entry after it to pass the general condition, so the last
            // entry before a failing one never opens a run.
            if (originIndex < 0 && this.entryOriginPredicate.test(first) && this.entryPredicate.test(first) && this.entryPredicate.test(second)) {
                originIndex = first.getIndex();
                logger.debug("{} {}: Candidate departure", first.getMacroTrain(), first);
            }
            // Tested on every pair while an origin is open, so a later matching entry overwrites
            // the destination and the run ends at its furthest destination.
            if (originIndex >= 0 && this.entryDestinationPredicate.test(second) && this.entryPredicate.test(first) && this.entryPredicate.test(second)) {
                destinationIndex = second.getIndex();
                logger.debug("{} {}: Candidate arrival", second.getMacroTrain(), second);
            }
            if (originIndex >= 0 && destinationIndex < 0 && !this.entryPredicate.test(second) && !this.entryDestinationPredicate.test(second)) {
                originIndex = -1;
                logger.debug("{} {}: Not a valid destinatio, resetting origin", first.getMacroTrain(), first);
            }
            // An entry failing the general condition closes the run: a path is emitted only when
            // both ends were found, and both markers reset either way.
            if (!this.entryPredicate.test(second)) {
                if (originIndex >= 0 && destinationIndex > 0) {
                    paths.add(new LimitedTrainPath(original, originIndex, destinationIndex));
                }
                originIndex = -1;
                destinationIndex = -1;
            }
        }
        // Handles a run still open when the scan ends; if it stretches from the path's first entry
        // to its last, a clone of the whole path replaces the limited one.
        if (originIndex == original.getFirstEntry().getIndex() && destinationIndex == original.getLastEntry().getIndex()) {
            paths.add(original.clonePath());
        }
        else if (originIndex >= 0 && destinationIndex > 0) {
            paths.add(new LimitedTrainPath(original, originIndex, destinationIndex));
        }
        return paths;
    }

    public static class Builder {
        private Predicate<MacroTrainPathEntry> entryOriginPredicate;
        
        private Predicate<MacroTrainPathEntry> entryDestinationPredicate;
        
        private Predicate<MacroTrainPathEntry> entryPredicate;

        private Builder() {
        }

        /**
         * Adds the same predicate to both the origin and the destination condition, so an entry
         * must pass it to serve as either end.
         */
        public Builder addOriginOrDestination(Predicate<MacroTrainPathEntry> predicate) {
            addOrigin(predicate);
            addDestination(predicate);
            
            return this;
        }
        
        public Builder addOriginOrDestination(Predicate<MacroTrainPathEntry> predicate, String debugMessage) {
            addOrigin(predicate, debugMessage);
            addDestination(predicate, debugMessage);
            
            return this;
        }

        public Builder addOriginOrDestination(Predicate<MacroTrainPathEntry> predicate, Function<MacroTrainPathEntry, String> debugMessageCreator) {
            addOrigin(predicate, debugMessageCreator);
            addDestination(predicate, debugMessageCreator);
            
            return this;
        }

        /**
         * Successive calls are combined with AND; Predicate.and short-circuits, so once an earlier
         * predicate rejects an entry, later ones are not tested and their debug wrappers do not
         * log.
         */
        public Builder addOrigin(Predicate<MacroTrainPathEntry> predicate) {
            if (this.entryOriginPredicate == null) {
                this.entryOriginPredicate = predicate;
            }
            else {
                this.entryOriginPredicate = this.entryOriginPredicate.and(predicate);
            }
            return this;
        }
        
        public Builder addOrigin(Predicate<MacroTrainPathEntry> predicate, String debugMessage) {
            return addOrigin(debugPredicate(predicate, debugMessage));
        }
        
        public Builder addOrigin(Predicate<MacroTrainPathEntry> predicate, Function<MacroTrainPathEntry, String> debugMessageCreator) {
            return addOrigin(debugPredicate(predicate, debugMessageCreator));
        }
        
        public Builder addDestination(Predicate<MacroTrainPathEntry> predicate) {
            if (this.entryDestinationPredicate == null) {
                this.entryDestinationPredicate = predicate;
            }
            else {
                this.entryDestinationPredicate = this.entryDestinationPredicate.and(predicate);
            }
            return this;
        }
        
        public Builder addDestination(Predicate<MacroTrainPathEntry> predicate, String debugMessage) {
            return addDestination(debugPredicate(predicate, debugMessage));
        }
        
        public Builder addDestination(Predicate<MacroTrainPathEntry> predicate, Function<MacroTrainPathEntry, String> debugMessageCreator) {
            return addDestination(debugPredicate(predicate, debugMessageCreator));
        }

        public Builder add(Predicate<MacroTrainPathEntry> predicate) {
            if (this.entryPredicate == null) {
                this.entryPredicate = predicate;
            }
            else {
                this.entryPredicate = this.entryPredicate.and(predicate);
            }
            return this;
        }
        
        public Builder add(Predicate<MacroTrainPathEntry> predicate, String debugMessage) {
            return add(debugPredicate(predicate, debugMessage));
        }
        
        public Builder add(Predicate<MacroTrainPathEntry> predicate, Function<MacroTrainPathEntry, String> debugMessageCreator) {
            return add(debugPredicate(predicate, debugMessageCreator));
        }

        /**
         * Any condition never added becomes always-true, so with no origin predicate every entry
         * passing the general condition, whose successor also passes, can open a run.
         */
        public LimitedTrainPathFactory create() {
            if (this.entryOriginPredicate == null) {
                this.entryOriginPredicate = Predicates.alwaysTrue();
            }
            if (this.entryDestinationPredicate == null) {
                this.entryDestinationPredicate = Predicates.alwaysTrue();
            }
            if (this.entryPredicate == null) {
                this.entryPredicate = Predicates.alwaysTrue();
            }
            return new LimitedTrainPathFactory(this.entryOriginPredicate, this.entryDestinationPredicate, this.entryPredicate);
        }
        
        /**
         * Returns the wrapped predicate's result unchanged and logs the train, the entry and the
         * message at trace level only when the entry is rejected.
         */
        Predicate<MacroTrainPathEntry> debugPredicate(Predicate<MacroTrainPathEntry> predicate, String debugMessage) {
            return t -> {
                boolean result = predicate.test(t);
                if (!result) {
                    logger.trace("{} {}: {}", t.getMacroTrain(), t, debugMessage);
                }
                return result;
            };
        }
        
        /**
         * Same as the string variant, except the message is built from the entry and only after a
         * rejection.
         */
        Predicate<MacroTrainPathEntry> debugPredicate(Predicate<MacroTrainPathEntry> predicate, Function<MacroTrainPathEntry, String> debugMessageCreator) {
            return t -> {
                boolean result = predicate.test(t);
                if (!result) {
                    logger.trace("{} {}: {}", t.getMacroTrain(), t, debugMessageCreator.apply(t));
                }
                return result;
            };
        }
    }
}
