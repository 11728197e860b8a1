package com.cyrilia.trilogy.regulations.capabilities;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public interface RequiredCapabilities {

    /**
     * True only when every required capability is satisfied; an empty requirement is always
     * satisfied.
     */
    boolean areSatisiedBy(SuppliedCapabilities suppliedCapabilities);
    
    /**
     * Returns only the required capabilities that the supplied side cannot satisfy, so an empty
     * result means the requirement is met.
     */
    Iterable<Capability> getMissingCapabilities(SuppliedCapabilities suppliedCapabilities);
    
    Set<Capability> getCapabilities();

    /**
     * Creates a new {@link RequiredCapabilities} instance which requires no
     * capabilities. Every {@link SuppliedCapabilities} instance satisfies
     * this {@link RequiredCapabilities}.
     * 
     * @return New {@link RequiredCapabilities} instance.
     */
    public static RequiredCapabilities none() {
        return new NoRequiredCapabilities();
    }

    /**
     * Creates a new {@link RequiredCapabilities} instance which requires the
     * specified capability.
     * 
     * @param capability
     *            Capability required.
     * @return New {@link RequiredCapabilities} instance.
     */
    public static RequiredCapabilities of(final Capability capability) {
        // A null capability is rejected by ImmutableSet with NullPointerException.
        return new FixedRequiredCapabilities(ImmutableSet.of(capability));
    }

    /**
     * Creates a new {@link RequiredCapabilities} instance which requires the
     * specified capabilities.
     * 
     * @param capability1
     *            First capability required.
     * @param capability2
     *            Second capability required.
     * @return New {@link RequiredCapabilities} instance.
     */
    public static RequiredCapabilities of(final Capability capability1,
            final Capability capability2) {
        return new FixedRequiredCapabilities(ImmutableSet.of(capability1,
                capability2));
    }

    /**
     * Creates a new {@link RequiredCapabilities} instance which requires the
     * specified capabilities.
     * 
     * @param capabilities
     *            Capabilities required.
     * @return New {@link RequiredCapabilities} instance.
     */
    public static RequiredCapabilities of(final Capability... capabilities) {
        // Duplicates collapse, and since the capability classes are all equal to each other,
        // asking twice for the same one requires it once.
        return new FixedRequiredCapabilities(ImmutableSet.copyOf(capabilities));
    }

    /**
     * Creates a new {@link RequiredCapabilities} instance which requires the
     * specified capabilities and one in addition.
     * 
     * @param capabilities
     *            {@link RequiredCapabilities} for which an additional
     *            capability will be required.
     * @param otherCapability
     *            Additional capability.
     * @return New {@link RequiredCapabilities} instance.
     */
    public static RequiredCapabilities concat(
            final RequiredCapabilities capabilities,
            final Capability otherCapability) {
        // Results in a fixed set even when the input was none(), which is equivalent since an
        // empty fixed set is also always satisfied.
        return new FixedRequiredCapabilities(ImmutableSet
                .<Capability> builder().add(otherCapability)
                .addAll(capabilities.getCapabilities()).build());
    }

    /**
     * Creates a new {@link RequiredCapabilities} instance which requires the
     * specified capabilities.
     * 
     * @param capabilities
     *            Capability required.
     * @return New {@link RequiredCapabilities} instance.
     */
    public static RequiredCapabilities of(final Set<Capability> capabilities) {
        // An empty set maps to the none() form; the result behaves the same either way.
        if (capabilities.isEmpty()) {
            return new NoRequiredCapabilities();
        }
        return new FixedRequiredCapabilities(ImmutableSet.copyOf(capabilities));
    }

    class NoRequiredCapabilities implements RequiredCapabilities {

        @Override
        public boolean areSatisiedBy(SuppliedCapabilities suppliedCapabilities) {
            return true;
        }

        @Override
        public Iterable<Capability> getMissingCapabilities(
                SuppliedCapabilities suppliedCapabilities) {
            return Collections.<Capability> emptyList();
        }

        @Override
        public Set<Capability> getCapabilities() {
            return Collections.<Capability> emptySet();
        }

    }

    /**
     * Holds an immutable copy, so changes to the caller's collection afterwards have no effect.
     */
    class FixedRequiredCapabilities implements RequiredCapabilities {

        private final Set<Capability> reqCapabilities;

        public FixedRequiredCapabilities(
                final Collection<Capability> capabilities) {
            this.reqCapabilities = ImmutableSet.copyOf(capabilities);
        }

        public FixedRequiredCapabilities(final Capability... capabilities) {
            this.reqCapabilities = ImmutableSet.copyOf(capabilities);
        }

        @Override
        public Set<Capability> getCapabilities() {
            return reqCapabilities;
        }

        @Override
        public boolean areSatisiedBy(SuppliedCapabilities suppliedCapabilities) {
            // Stops at the first unmet capability.
            for (Capability reqCapability : reqCapabilities) {
                if (!suppliedCapabilities.satisfy(reqCapability)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public Iterable<Capability> getMissingCapabilities(
                SuppliedCapabilities suppliedCapabilities) {
            // The view is lazy: it is evaluated again on each iteration against the given supplied
            // capabilities.
            return FluentIterable.from(reqCapabilities)
                    .filter(it -> !suppliedCapabilities.satisfy(it));
        }

    }

}
