/*
 * Defines searchlight signal shapes, in which each head shows at most one colour per phase,
 * together with the rules for which aspects a shape can display. Subclasses call addShape, which
 * gives each shape this source's shared off colour, then chain withAspect, withSignalPredicate and
 * withRoutePredicate on the returned shape. The head colours for an aspect are built through the
 * SearchlightHeadsColorsBuilder defaults into per-head colour lists indexed by phase. Aspects
 * registered without colours, and composite aspects, get their colours on first lookup by
 * combining their components' colours. That result is cached in the same map that the registration
 * checks read.
 */
package com.cyrilia.trilogy.regulations.signalling;

import com.google.common.base.Preconditions;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.commons.math3.util.ArithmeticUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchlightSignalShapeSource<T extends SignallingSystem> extends AbstractSignalShapeSource<SearchlightSignalShapeSource.SearchlightSignalShape, T> implements SignalShapeSource
{
    private static final Logger logger = LoggerFactory.getLogger(SearchlightSignalShapeSource.class);
    /**
     * Passed to every shape this source creates; each shape returns it for every head.
     */
    private final Color offColor;

    protected SearchlightSignalShapeSource(T signallingSystem, Color offColor)
    {
        super(signallingSystem);
        this.offColor = offColor;
    }

    /**
     * The head count fixes how many lists every SearchlightHeadsColorsImpl of the shape holds, and
     * head numbers given to the builder run from 1 to heads.
     */
    protected final SearchlightSignalShape addShape(String name, String displayName, String shortDescription, int heads)
    {
        return addShape(new SearchlightSignalShape(name, displayName, shortDescription, heads, offColor));
    }

    public static class SearchlightSignalShape implements SignalShape
    {
        private final String code;
        private final String displayName;
        private final String shortDescription;
        private final int heads;
        private final Color offColor;
        /**
         * Aspects the shape accepts, whether or not colours were given for them.
         */
        private final Set<SignalAspect> displayableAspects = new HashSet<>();
        /**
         * Holds both registered colours and colours that getHeadsColors computes and caches, so
         * the duplicate checks in withAspect also see cached entries.
         */
        private final Map<SignalAspect, SearchlightHeadsColors> aspectColors = new HashMap<>();
        /**
         * Hash sets, so adding the same predicate instance twice keeps a single copy.
         */
        private final Set<Predicate<SignallingSignal>> signalPredicates = new HashSet<>();
        private final Set<Predicate<SignallingRoute>> routePredicates = new HashSet<>();

        protected SearchlightSignalShape(String name, String displayName, String shortDescription, int heads, Color offColor)
        {
            this.code = name;
            this.displayName = displayName;
            this.shortDescription = shortDescription;
            this.heads = heads;
            this.offColor = offColor;
        }

        /**
         * Adds a rule that this device can display the specified aspect.
         *
         * @param aspect The signal aspect.
         * @param colors The colors of the heads for the specified aspect.
         * @return This signal shape.
         */
        public SearchlightSignalShape withAspect(SignalAspect aspect, SearchlightHeadsColors colors)
        {
            // Fails with IllegalStateException if the aspect already has colours, including
            // colours cached by an earlier getHeadsColors call.
            Preconditions.checkState(!aspectColors.containsKey(aspect), "Duplicate aspect %s for shape %s", aspect, code);
            // Two aspects may not share equal colours. Arguments are evaluated before checkState
            // runs, so findAspect executes on every call and yields null when there is no clash.
            Preconditions.checkState(!aspectColors.containsValue(colors), "Duplicate light colors for shape %s; aspects %s and %s have the same colors.", code, aspect, findAspect(colors));
            displayableAspects.add(aspect);
            aspectColors.put(aspect, colors);
            return this;
        }

        /**
         * Adds a rule that this device is only supported if a signal satisfies the specified predicate.
         *
         * @param signalPredicate The signal predicate.
         * @return This signal shape.
         */
        public SearchlightSignalShape withSignalPredicate(Predicate<SignallingSignal> signalPredicate)
        {
            signalPredicates.add(signalPredicate);
            return this;
        }

        /**
         * Adds a rule that this device is only supported if all routes of a signal satisfy the specified predicate.
         *
         * @param routePredicate The route predicate.
         * @return This signal shape.
         */
        public SearchlightSignalShape withRoutePredicate(Predicate<SignallingRoute> routePredicate)
        {
            routePredicates.add(routePredicate);
            return this;
        }

        /**
         * Adds a rule that this device can display a specified aspect. Each head is off by default.
         *
         * @param aspect The signal aspect.
         * @param c Constructs the heads colors.
         * @return This signal shape.
         */
        public SearchlightSignalShape withAspect(SignalAspect aspect, Consumer<SearchlightHeadsColorsBuilder> c)
        {
            // Every head starts off (one phase, null colour); the consumer sets heads before the
            // duplicate checks run.
            SearchlightHeadsColorsImpl searchlightSignalColors = new SearchlightHeadsColorsImpl();
            c.accept(searchlightSignalColors);
            return withAspect(aspect, searchlightSignalColors);
        }

        /**
         * Adds a rule that this device can display a specified aspect. Each head is off by default.
         * The signal does not have its individual head mappings defined and will compute its colors based on
         * the configuration of the components.
         *
         * @param aspect The signal aspect.
         * @return This signal shape.
         */
        public SearchlightSignalShape withAspect(SignalAspect aspect)
        {
            // Only the aspect is checked; no colours are stored, so they are computed from
            // components on first lookup.
            Preconditions.checkState(!aspectColors.containsKey(aspect), "Duplicate aspect %s for shape %s", aspect, code);
            displayableAspects.add(aspect);
            return this;
        }

        /**
         * Adds a rule that this device can display a specified aspect. Each head is off by default.
         * The signal does not have its individual head mappings defined and will compute its colors based on
         * the configuration of the components.
         *
         * @param aspects The signal aspects.
         * @return This signal shape.
         */
        public SearchlightSignalShape withAspect(SignalAspect... aspects)
        {
            // Stops with an exception at the first duplicate; aspects before it stay registered.
            for (SignalAspect aspect : aspects) {
                withAspect(aspect);
            }
            return this;
        }

        @Override
        public String getCode()
        {
            return code;
        }

        @Override
        public String getDisplayName()
        {
            return displayName;
        }

        @Override
        public String getShortDescription()
        {
            return shortDescription;
        }

        @Override
        public String toString()
        {
            return code;
        }

        @Override
        public int getPositionsCount()
        {
            return heads;
        }

        @Override
        public Color getOffColor(int head)
        {
            // The head number is ignored.
            return offColor;
        }

        @Override
        public boolean isHidden(int head)
        {
            return false;
        }

        @Override
        public boolean isOn(SignalAspect aspect, int head)
        {
            // Each colour query goes through getHeadsColors, so asking about an aspect with no
            // stored colours computes and caches colours for it.
            return getHeadsColors(aspect).isOn(head);
        }

        @Override
        public boolean isOn(SignalAspect aspect, int head, int phase)
        {
            return getHeadsColors(aspect).isOn(head, phase);
        }

        @Override
        public Color getColor(SignalAspect aspect, int head, int phase)
        {
            return getHeadsColors(aspect).getColor(head, phase);
        }

        @Override
        public int getPhaseCount(SignalAspect aspect)
        {
            return getHeadsColors(aspect).getPhaseCount();
        }

        public SearchlightHeadsColors getHeadsColors(SignalAspect aspect)
        {
            SearchlightHeadsColors colors = aspectColors.get(aspect);
            // A missing entry is computed once and stored, so later calls reuse the same object.
            if (colors == null) {
                colors = computeLightState(aspect);
                aspectColors.put(aspect, colors);
            }
            return colors;
        }

        private SearchlightHeadsColors computeLightState(SignalAspect aspect)
        {
            // Void.combine returns its argument, so a single component yields that component's
            // colours unchanged and components A and B yield Composite(A, B). An aspect with no
            // components stays Void, with every head off.
            SearchlightHeadsColors colors = new VoidSearchlightHeadsColors();
            for (SignalAspect aspectComponent : aspect.getComponents()) {
                // The recursion through getHeadsColors resolves nested composites and also caches
                // each component's colours.
                colors = colors.combine(getHeadsColors(aspectComponent));
            }
            return colors;
        }

        @Override
        public boolean isSupported(SignallingSystem signallingSystem, SignallingSignal signallingSignal, Iterable<? extends SignalAspect> requiredAspects)
        {
            // A null signal skips both kinds of predicate, so only the required aspects are
            // checked.
            if (signallingSignal != null) {
                for (Predicate<SignallingSignal> signalPredicate : signalPredicates) {
                    if (!signalPredicate.test(signallingSignal)) {
                        return false;
                    }
                }
                // Every route predicate must hold for every route of the signal; a single failure
                // rejects the shape.
                for (Predicate<SignallingRoute> routePredicate : routePredicates) {
                    for (SignallingRoute signallingRoute : signallingSignal.getSignallingRoutes()) {
                        if (!routePredicate.test(signallingRoute)) {
                            return false;
                        }
                    }
                }
            }
            // An empty collection of required aspects passes this loop.
            for (SignalAspect requiredAspect : requiredAspects) {
                if (!isSupported(requiredAspect)) {
                    return false;
                }
            }
            return true;
        }

        public Set<SignalAspect> getDisplayableAspects()
        {
            // Returns the internal set itself, so changes made by callers alter what the shape
            // accepts.
            return displayableAspects;
        }

        private boolean isSupported(SignalAspect requiredAspect)
        {
            // A directly registered aspect passes at once; otherwise only a composite whose parts
            // are all displayable can pass.
            if (isDisplayable(requiredAspect)) {
                return true;
            }
            if (requiredAspect.isComposite()) {
                for (SignalAspect requiredAspectComponent : requiredAspect.getComponents()) {
                    if (!isDisplayable(requiredAspectComponent)) {
                        return false;
                    }
                }
                // Components can only be shown together if no head is lit by more than one of them
                Set<Integer> usedHeads = new HashSet<>();
                for (SignalAspect requiredAspectComponent : requiredAspect.getComponents()) {
                    SearchlightHeadsColors headsColors = getHeadsColors(requiredAspectComponent);
                    for (int i = 1; i <= heads; i++) {
                        // Set.add returns false for a head that is already claimed. For example,
                        // parts lighting heads {1} and {2} pass, while {1} and {1,2} fail on head
                        // 1. A head lit in any phase counts.
                        if (headsColors.isOn(i) && !usedHeads.add(i)) {
                            return false;
                        }
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        private boolean isDisplayable(SignalAspect requiredAspect)
        {
            for (SignalAspect displayableAspect : displayableAspects) {
                // Matches by code rather than by equality, and accepts a required aspect whose
                // signalling system passes isSameOrChildOf against the registered aspect's system.
                if (requiredAspect.getCode().equals(displayableAspect.getCode())
                    && requiredAspect.getSignallingSystem().isSameOrChildOf(displayableAspect.getSignallingSystem())) {
                    return true;
                }
            }
            return false;
        }

        private SignalAspect findAspect(SearchlightHeadsColors colors)
        {
            // Linear scan, used here only to name the clashing aspect in the duplicate-colours
            // message.
            for (Map.Entry<SignalAspect, SearchlightHeadsColors> entry : aspectColors.entrySet()) {
                if (entry.getValue().equals(colors)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        /**
         * Neutral starting value for combining: no head is lit, there is one phase, and combine
         * hands back the other colours unchanged.
         */
        public class VoidSearchlightHeadsColors implements SearchlightHeadsColors
        {
            @Override
            public boolean isOn(int head)
            {
                return false;
            }

            @Override
            public boolean isOn(int head, int phase)
            {
                return false;
            }

            @Override
            public Color getColor(int head, int phase)
            {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            @Override
            public int getPhaseCount()
            {
                return 1;
            }

            @Override
            public SearchlightHeadsColors combine(SearchlightHeadsColors other)
            {
                return other;
            }
        }

        /**
         * Overlays two colour sets without merging them; combining again nests further, so more
         * than two parts form a chain.
         */
        public static class CompositeSearchlightHeadsColors implements SearchlightHeadsColors
        {
            private final SearchlightHeadsColors first;
            private final SearchlightHeadsColors second;

            public CompositeSearchlightHeadsColors(SearchlightHeadsColors first, SearchlightHeadsColors second)
            {
                this.first = first;
                this.second = second;
            }

            @Override
            public boolean isOn(int head)
            {
                // A head is on if either side lights it.
                return first.isOn(head) || second.isOn(head);
            }

            @Override
            public boolean isOn(int head, int phase)
            {
                return first.isOn(head, phase) || second.isOn(head, phase);
            }

            @Override
            public Color getColor(int head, int phase)
            {
                // The first side wins in any phase where it lights the head; otherwise the second
                // side answers.
                if (first.isOn(head, phase)) {
                    return first.getColor(head, phase);
                } else {
                    return second.getColor(head, phase);
                }
            }

            @Override
            public int getPhaseCount()
            {
                // Example: phase counts 2 and 3 give 6, the length after which both sides' cycles
                // line up again.
                return ArithmeticUtils.lcm(first.getPhaseCount(), second.getPhaseCount());
            }

            @Override
            public SearchlightHeadsColors combine(SearchlightHeadsColors other)
            {
                return new CompositeSearchlightHeadsColors(this, other);
            }
        }

        /**
         * Non-static so that its constructor can read the enclosing shape's head count.
         */
        public class SearchlightHeadsColorsImpl implements SearchlightHeadsColorsBuilder, SearchlightHeadsColors
        {
            private final List<List<Color>> headsColors;

            public SearchlightHeadsColorsImpl()
            {
                this.headsColors = new ArrayList<>();
                for (int head = 0; head < heads; head++) {
                    // Each head starts as a fixed-size one-element list holding null, which means
                    // off in its only phase.
                    headsColors.add(Arrays.asList((Color) null));
                }
            }

            public SearchlightHeadsColorsImpl head(int head, List<Color> colors)
            {
                // Heads are numbered from 1 while the list is indexed from 0, hence head - 1
                // below.
                Preconditions.checkArgument(head <= heads, "Invalid head, valid values are 1-" + heads);
                // Replaces the head's whole phase list; the given list object is stored as it is.
                this.headsColors.set(head - 1, colors);
                return this;
            }

            @Override
            public SearchlightHeadsColorsImpl sequence(int head, Color... colors)
            {
                return head(head, Arrays.asList(colors));
            }

            @Override
            public boolean isOn(int head)
            {
                // A head counts as on if any of its phases has a colour, so a flashing head is on.
                for (Color color : headsColors.get(head - 1)) {
                    if (color != null) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean isOn(int head, int phase)
            {
                return getColor(head, phase) != null;
            }

            @Override
            public Color getColor(int head, int phase)
            {
                List<Color> headColors = headsColors.get(head - 1);
                // The phase wraps per head. For example, a flashing list [colour, null] gives the
                // colour for phases 0 and 2 and null for phases 1 and 3. An empty list makes the
                // modulo throw ArithmeticException.
                return headColors.get(phase % headColors.size());
            }

            public List<List<Color>> getHeadsColors()
            {
                return headsColors;
            }

            @Override
            public int getPhaseCount()
            {
                // Example: heads with 1, 2 and 3 phases give lcm 6, after which every head
                // repeats.
                int phaseCount = 1;
                for (List<Color> headColors : headsColors) {
                    phaseCount = ArithmeticUtils.lcm(phaseCount, headColors.size());
                }
                return phaseCount;
            }

            @Override
            public int hashCode()
            {
                // Hash and equality depend only on the colour lists, which lets withAspect detect
                // two aspects given the same colours.
                int hash = 7;
                hash = 23 * hash + Objects.hashCode(this.headsColors);
                return hash;
            }

            @Override
            public boolean equals(Object obj)
            {
                if (this == obj) {
                    return true;
                }
                if (obj == null) {
                    return false;
                }
                if (getClass() != obj.getClass()) {
                    return false;
                }
                final SearchlightHeadsColorsImpl other = (SearchlightHeadsColorsImpl) obj;
                if (!Objects.equals(this.headsColors, other.headsColors)) {
                    return false;
                }
                return true;
            }

            @Override
            public SearchlightHeadsColors combine(SearchlightHeadsColors other)
            {
                return new CompositeSearchlightHeadsColors(this, other);
            }
        }

        public interface SearchlightHeadsColors
        {
            /**
             * Returns the number of phases for the light colors.
             */
            int getPhaseCount();

            /**
             * Returns true if the specified head is on.
             */
            boolean isOn(int head);

            /**
             * Returns true if the specified head is on.
             */
            boolean isOn(int head, int phase);

            /**
             * Returns the color of the specified head.
             */
            Color getColor(int head, int phase);

            /**
             * Returns the combined light state of these head colors with the state of the specified head colors.
             */
            SearchlightHeadsColors combine(SearchlightHeadsColors other);
        }
    }

    /**
     * Each step describes a head as a list of colours, one per phase, where null means dark.
     */
    public interface SearchlightHeadsColorsBuilder
    {
        default SearchlightHeadsColorsBuilder off(int head)
        {
            return sequence(head, (Color) null);
        }

        default SearchlightHeadsColorsBuilder fixed(int head, Color color)
        {
            return sequence(head, color);
        }

        default SearchlightHeadsColorsBuilder flashing(int head, Color color)
        {
            // Two phases: lit first, then dark.
            return sequence(head, color, null);
        }

        default SearchlightHeadsColorsBuilder flashingOpposite(int head, Color color)
        {
            // Dark first, then lit. Paired with flashing on another head, the two heads alternate,
            // e.g. phase 0 lights only the flashing head.
            return sequence(head, null, color);
        }


        SearchlightHeadsColorsBuilder sequence(int head, Color... colors);

    }
}
