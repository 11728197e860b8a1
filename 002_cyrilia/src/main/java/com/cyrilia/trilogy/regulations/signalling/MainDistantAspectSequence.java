/*
 * Models a two-step signal aspect sequence: a main aspect shown at one signal, followed by a
 * distant aspect. The constructor wraps both given aspects in inner classes that can read the
 * sequence's distant aspect. When the next signal's aspect is derived from the main aspect, a
 * distant signal gets this sequence's distant aspect, and a combined signal gets a
 * CombinedAspectFromSequence that pairs the best allowed aspect with it. Aspects derived from the
 * distant aspect always fall back to the best allowed aspect.
 */
package com.cyrilia.trilogy.regulations.signalling;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

public class MainDistantAspectSequence implements SignalAspectSequence
{
    private final String code;
    private final String name;
    private final SignallingSystem signallingSystem;
    private final MainAspectFromSequence mainAspect;
    private final DistantAspectFromSequence distantAspect;

    /**
     * Both aspects are wrapped here, so getFirstAspect, getAspects and the two getters return the
     * wrappers, not the arguments.
     */
    public MainDistantAspectSequence(String code, String name, SignallingSystem signallingSystem, SignalAspect mainAspect, SignalAspect distantAspect)
    {
        this.code = code;
        this.name = name;
        this.signallingSystem = signallingSystem;
        this.mainAspect = new MainAspectFromSequence(mainAspect);
        this.distantAspect = new DistantAspectFromSequence(distantAspect);
    }

    /**
     * Uses the name as the code too, e.g. name "A" also gives code "A".
     */
    public MainDistantAspectSequence(String name, SignallingSystem signallingSystem, SignalAspect mainAspect, SignalAspect distantAspect)
    {
        this(name, name, signallingSystem, mainAspect, distantAspect);
    }

    @Override
    public String getCode()
    {
        return code;
    }

    @Override
    public String getDisplayName()
    {
        return name;
    }

    @Override
    public SignallingSystem getSignallingSystem()
    {
        return signallingSystem;
    }

    @Override
    public SignalAspect getFirstAspect()
    {
        return mainAspect;
    }

    @Override
    public List<SignalAspect> getAspects()
    {
        // Builds a new immutable list on each call, always with the main aspect first and the
        // distant aspect second.
        return ImmutableList.of(mainAspect, distantAspect);
    }

    public MainAspectFromSequence getMainAspect()
    {
        return mainAspect;
    }

    public DistantAspectFromSequence getDistantAspect()
    {
        return distantAspect;
    }

    @Override
    public String toString()
    {
        return name + " (" + mainAspect + ", " + distantAspect + ")";
    }

    /**
     * Non-static so that deriveNextAspect can read the enclosing sequence's distantAspect field.
     */
    public class MainAspectFromSequence extends AbstractSignalAspect
    {
        public MainAspectFromSequence(SignalAspect aspect)
        {
            super(aspect);
        }

        @Override
        public SignalAspect deriveNextAspect(SignalType signalType, SignalAspect bestAllowedAspect, SignallingRoute outgoingRoute)
        {
            // Signal types other than the four listed throw UnsupportedOperationException.
            switch (signalType) {
                case DISTANT:
                    return distantAspect;
                case MAIN_2_ASPECTS:
                    return bestAllowedAspect;
                case COMBINED_3_ASPECTS:
                case COMBINED_4_ASPECTS:
                    // The best allowed aspect becomes the main part of the combined result, and
                    // this sequence's distant aspect becomes its distant part.
                    return new CombinedAspectFromSequence(bestAllowedAspect, distantAspect);
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public boolean isPartOfSequence()
        {
            return true;
        }
    }

    public class DistantAspectFromSequence extends AbstractSignalAspect
    {
        public DistantAspectFromSequence(SignalAspect aspect)
        {
            super(aspect);
        }

        @Override
        public SignalAspect deriveNextAspect(SignalType signalType, SignalAspect bestAllowedAspect, SignallingRoute outgoingRoute)
        {
            // Every handled signal type gets the best allowed aspect, so nothing of this sequence
            // carries past its distant aspect.
            switch (signalType) {
                case DISTANT:
                    return bestAllowedAspect;
                case MAIN_2_ASPECTS:
                    return bestAllowedAspect;
                case COMBINED_3_ASPECTS:
                case COMBINED_4_ASPECTS:
                    return bestAllowedAspect;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public boolean isPartOfSequence()
        {
            return true;
        }
    }

    /**
     * Static, so it holds its own main and distant parts and does not refer to a sequence
     * instance.
     */
    public static class CombinedAspectFromSequence extends AbstractSignalAspect
    {
        private final SignalAspect mainAspect;
        private final SignalAspect distantAspect;

        public CombinedAspectFromSequence(SignalAspect mainAspect, SignalAspect distantAspect)
        {
            // Code and display name join the two parts with "+", e.g. codes "M" and "D" give
            // "M+D"; priority and signalling system come from the main part. A null part throws
            // here, before the fields are set.
            super(mainAspect.getCode() + "+" + distantAspect.getCode(),
                    mainAspect.getDisplayName() + "+" + distantAspect.getDisplayName(),
                    getType(mainAspect, distantAspect), mainAspect.getPriority(), mainAspect.getSignallingSystem());
            this.mainAspect = mainAspect;
            this.distantAspect = distantAspect;
        }

        private static SignalAspectType getType(SignalAspect mainAspect, SignalAspect distantAspect)
        {
            // A stop main part makes the whole aspect STOP whatever the distant part is; otherwise
            // the distant part's type decides.
            if (mainAspect.isStopAspect()) {
                return SignalAspectType.STOP;
            }
            return distantAspect.getType();
        }

        @Override
        public Collection<SignalAspect> getComponents()
        {
            return ImmutableList.of(mainAspect, distantAspect);
        }

        @Override
        public boolean isApproachAspect()
        {
            // Approach and proceed tests read only the distant part and ignore the type computed
            // in the constructor, so a stop main part with a proceed distant part still answers
            // true to isProceedAspect.
            return distantAspect.isApproachAspect();
        }

        @Override
        public boolean isProceedAspect()
        {
            return distantAspect.isProceedAspect();
        }

        @Override
        public SignalAspect deriveNextAspect(SignalType signalType, SignalAspect bestAllowedAspect, SignallingRoute outgoingRoute)
        {
            // Distant and combined signals delegate to the main part. For example, when that part
            // is a MainAspectFromSequence, a following distant signal receives that sequence's
            // distant aspect. A two-aspect main signal simply gets the best allowed aspect.
            switch (signalType) {
                case DISTANT:
                    return mainAspect.deriveNextAspect(signalType, bestAllowedAspect, outgoingRoute);
                case MAIN_2_ASPECTS:
                    return bestAllowedAspect;
                case COMBINED_3_ASPECTS:
                case COMBINED_4_ASPECTS:
                    return mainAspect.deriveNextAspect(signalType, bestAllowedAspect, outgoingRoute);
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public boolean isPartOfSequence()
        {
            return true;
        }

        @Override
        public int compareTo(SignalAspect o)
        {
            // Two combined aspects are ordered by their main parts first, and by their distant
            // parts only on a tie; any other aspect uses the inherited comparison.
            if (o instanceof CombinedAspectFromSequence) {
                CombinedAspectFromSequence other = (CombinedAspectFromSequence) o;
                int mainComparison = mainAspect.compareTo(other.mainAspect);
                if (mainComparison != 0) {
                    return mainComparison;
                }
                return distantAspect.compareTo(other.distantAspect);
            }
            return super.compareTo(o);
        }

    }
}
