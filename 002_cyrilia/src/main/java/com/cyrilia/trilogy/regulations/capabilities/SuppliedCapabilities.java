package com.cyrilia.trilogy.regulations.capabilities;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * The supplied side of matching: whether a requirement is met is decided through the required
 * capability's isSatisfiedBy.
 */
public interface SuppliedCapabilities {

    /**
     * Returns the capabilities supplied by this instance. If it satisfies every
     * {@link RequiredCapabilities} instance, the empty {@link Set} will be
     * returned instead.
     * 
     * @return Supplied capabilities by this.
     */
    Set<Capability> getSuppliedCapabilities();

    /**
     * Checks whether a required capability is supplied by this
     * {@link SuppliedCapabilities} instance.
     * 
     * @param reqCapability
     *            {@link Capability} required.
     * @return {@code true} if satisfied, otherwise {@code false}.
     */
    boolean satisfy(final Capability reqCapability);

    /**
     * Creates a {@link SuppliedCapabilities} instance which satisfies every
     * required {@link Capability}.
     * 
     * @return Any {@link Capability} is supplied by this instance.
     */
    public static SuppliedCapabilities any() {
        // Returns one shared instance, not a new one each call.
        return AnyCapability.INSTANCE;
    }

    /**
     * Creates a {@link SuppliedCapabilities} instance which satisfies no
     * required {@link Capability}.
     * 
     * @return No {@link Capability} is supplied by this instance.
     */
    public static SuppliedCapabilities none() {
        return NoCapabilities.INSTANCE;
    }

    /**
     * Creates a {@link SuppliedCapabilities} instance which satisfies the
     * capabilities in {@code capabilities}.
     * 
     * @param capabilities
     *            {@link Collection} of {@link Capability}s satisfied by this.
     * @return {@link SuppliedCapabilities} instance.
     */
    public static SuppliedCapabilities of(
            final Collection<Capability> capabilities) {
        return new FixedSuppliedCapabilities(ImmutableSet.copyOf(capabilities));
    }

    /**
     * Creates a {@link SuppliedCapabilities} instance which satisfies the
     * capability {@code capabilities}.
     * 
     * @param capabilities
     *            {@link Capability} satisfied by this.
     * @return {@link SuppliedCapabilities} instance.
     */
    public static SuppliedCapabilities of(final Capability capabilities) {
        return new FixedSuppliedCapabilities(ImmutableSet.of(capabilities));
    }

    /**
     * Creates a {@link SuppliedCapabilities} instance which satisfies the
     * capabilities in {@code capabilities} and one more.
     * 
     * @param capabilities
     *            {@link SuppliedCapabilities} whose capabilities are satisfied by this.
     * @param otherCapability
     *            Additional capability.
     * @return {@link SuppliedCapabilities} instance.
     */
    public static SuppliedCapabilities concat(
            final SuppliedCapabilities capabilities,
            final Capability otherCapability) {
        // The added capability comes first in the set's iteration order. When the input is any(),
        // its empty set is copied, so the result no longer satisfies everything.
        return new FixedSuppliedCapabilities(ImmutableSet
                .<Capability> builder().add(otherCapability)
                .addAll(capabilities.getSuppliedCapabilities()).build());
    }

    /**
     * Creates a {@link SuppliedCapabilities} instance which satisfies the
     * capabilities in {@code capabilities}.
     * 
     * @param capability1
     *            First capability.
     * @param capability2
     *            Second capability.
     * @return {@link SuppliedCapabilities} instance.
     */
    public static SuppliedCapabilities of(final Capability capability1,
            final Capability capability2) {
        return new FixedSuppliedCapabilities(ImmutableSet.of(capability1,
                capability2));
    }

    /**
     * Its getSuppliedCapabilities() is empty even though satisfy() always answers true, so callers
     * must not derive "supplied" from the set.
     */
    class AnyCapability implements SuppliedCapabilities {

        public static final AnyCapability INSTANCE = new AnyCapability();

        @Override
        public Set<Capability> getSuppliedCapabilities() {
            return Collections.<Capability> emptySet();
        }

        @Override
        public boolean satisfy(final Capability reqCapability) {
            return true;
        }

    }

    /**
     * Satisfies nothing, so even a required capability set that is empty is met only because it
     * has nothing to check.
     */
    class NoCapabilities implements SuppliedCapabilities {

        public static final NoCapabilities INSTANCE = new NoCapabilities();

        @Override
        public Set<Capability> getSuppliedCapabilities() {
            return Collections.<Capability> emptySet();
        }

        @Override
        public boolean satisfy(final Capability reqCapability) {
            return false;
        }

    }

    class FixedSuppliedCapabilities implements SuppliedCapabilities {

        private final Set<Capability> suppliedCapabilities;

        public FixedSuppliedCapabilities(
                Collection<Capability> capabilities) {
            // Holds an immutable copy; null elements are rejected with NullPointerException.
            this.suppliedCapabilities = ImmutableSet.copyOf(capabilities);
        }

        public FixedSuppliedCapabilities(Capability... capabilities) {
            this.suppliedCapabilities = ImmutableSet.copyOf(capabilities);
        }

        @Override
        public Set<Capability> getSuppliedCapabilities() {
            return suppliedCapabilities;
        }

        @Override
        public boolean satisfy(final Capability reqCapability) {
            // Linear scan, because matching uses isSatisfiedBy rather than equals, so set
            // membership could disagree, e.g. with code-based capabilities.
            for (Capability suppliedCapability : suppliedCapabilities) {
                if (reqCapability.isSatisfiedBy(suppliedCapability)) {
                    return true;
                }
            }
            return false;
        }

    }

}
