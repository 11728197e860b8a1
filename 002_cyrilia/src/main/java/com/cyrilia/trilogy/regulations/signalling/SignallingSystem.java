package com.cyrilia.trilogy.regulations.signalling;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.braking.DefaultBrakingSystem;
import com.cyrilia.trilogy.regulations.capabilities.RequiredCapabilities;
import com.cyrilia.trilogy.regulations.capabilities.SuppliedCapabilities;
import com.cyrilia.trilogy.regulations.signalling.systems.DefaultSignallingSystem;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.trainprotection.DefaultTrainProtectionSystem;
import com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openide.util.Lookup;

/**
 * Implementations are found through the NetBeans Lookup; getAll, byCode and fromLookup search
 * every registered instance, and getDefault is the fallback when none is found.
 */
public interface SignallingSystem {

    String PATH = "SignallingSystem";

    /**
     * The code of the signalling system is its technical identifier, whereas the display name is the
     * user-friendly name. Signalling systems can be looked up by code through {@link #byCode(String)}.
     * @return the code for the signalling system.
     */
    String getCode();

    /**
     * The display name of the signalling system is the user-friendly information. Use the
     * {@link #getShortDescription() short description} for more detailed names.
     * @return the display name of the signalling system, to be shown to the final user.
     * @see #getCode()
     */
    String getDisplayName();

    /**
     * Returns the short description of the signalling system. Defaults to the display name.
     * @return the short description of the signalling system to be displayed for the final user.
     */
    default String getShortDescription() {
        return getDisplayName();
    }

    /**
     * Checks the signalling system is either the same as the parameter, or a descendant of it.
     * @param signallingSystem the parent.
     * @return {@code true} if both signalling systems are the same, or if this system is a descendant of the parent.
     */
    default boolean isSameOrChildOf(SignallingSystem signallingSystem) {
        return this.equals(signallingSystem);
    }

    /**
     * @return all possible aspects supported by this signalling system.
     */
    Iterable<? extends SignalAspect> getAllAspects();

    default Iterable<? extends SignalAspectSequence> getAllAspectSequences() {
        return Iterables.concat(getSequencesForProceed(), getSequencesForStop());
    }

    /**
     * Linear search by exact code, so the first aspect with a matching code wins. When no aspect
     * matches, a code such as "A+B" is split on "+" and resolved as a base aspect followed by a
     * distant aspect.
     */
    default SignalAspect getAspect(String aspectCode) {
        Iterator<? extends SignalAspect> itAspects = getAllAspects().iterator();
        while (itAspects.hasNext()) {
            SignalAspect aspect = itAspects.next();
            if (aspect.getCode().equals(aspectCode)) {
                return aspect;
            }
        }

        // Here aspectCode is not one of the standard aspects. Let's check if it is a combined aspect... (baseAspect+distantAspect)
        if (aspectCode.contains("+")) {
            // Only the first two parts are used, so "A+B+C" is read as "A" and "B". A code ending
            // in "+" gives a single part, and reading the second part then throws
            // ArrayIndexOutOfBoundsException.
            String[] splitAspect = aspectCode.split("\\+");
            SignalAspect baseAspect = getAspect(splitAspect[0]);
            SignalAspect distantAspect = getAspect(splitAspect[1]);

            // Both parts must resolve, and in this order (main first, then distant). Any other
            // combination falls through to null.
            if (baseAspect instanceof MainSignalAspect && distantAspect instanceof DistantSignalAspect) {
                return new MainDistantAspectSequence.CombinedAspectFromSequence(
                        (MainSignalAspect) baseAspect, (DistantSignalAspect) distantAspect
                );
            }
        }

        return null;
    }

    /**
     * Searches proceed sequences before stop sequences, as getAllAspectSequences concatenates
     * them, so with duplicate codes the proceed sequence wins.
     */
    default SignalAspectSequence getAspectSequence(String aspectSequenceCode) {
        Iterator<? extends SignalAspectSequence> itSequences = getAllAspectSequences().iterator();
        while (itSequences.hasNext()) {
            SignalAspectSequence sequence = itSequences.next();
            if (sequence.getCode().equals(aspectSequenceCode)) {
                return sequence;
            }
        }
        return null;
    }

    /**
     * Gives an ordered list of the allowed aspect sequences when the route is clear. The order of aspect sequences
     * is significant, as the first element of the list will be the default aspect sequence for when the sequence is
     * not specified on a route.
     *
     * @return all aspect sequences that may be used.
     */
    List<? extends SignalAspectSequence> getSequencesForProceed();

    /**
     * The route is ignored here; the first proceed sequence is the default. An empty list throws
     * IndexOutOfBoundsException.
     */
    default SignalAspectSequence getDefaultSequenceForProceed(SignallingRoute signallingRoute) {
        return getSequencesForProceed().get(0);
    }

    default  SignalAspectSequence getSequenceForProceed(SignallingRoute signallingRoute) {
        SignalAspectSequence signalAspectSequence = signallingRoute.getProceedAspectSequence();
        if (signalAspectSequence != null) {
            return signalAspectSequence;
        } else {
            return getDefaultSequenceForProceed(signallingRoute);
        }
    }

    List<? extends SignalAspectSequence> getSequencesForStop();

    SignalAspectSequence getDefaultSequenceForStop(SignallingSignal signallingSignal);

    /**
     * A stop sequence set on the signal is used only when it belongs to this exact system instance
     * (identity, not equals). Otherwise the system's default applies, so a sequence from another
     * system is never shown.
     */
    default SignalAspectSequence getSequenceForStop(SignallingSignal signallingSignal) {
        SignalAspectSequence signalAspectSequence = signallingSignal.getStopAspectSequence();
        if (signalAspectSequence != null && signalAspectSequence.getSignallingSystem() == this) {
            return signalAspectSequence;
        } else {
            return getDefaultSequenceForStop(signallingSignal);
        }
    }

    /**
     * States if the signalling system receives variable continuous signalling on board.
     *
     * @return {@code true} if the signalling system has continuous signalling on board, {@code false} otherwise.
     */
    default boolean isContinuousCabSignalling() {
        return false;
    }

    /**
     * Indicates if the signalling system supports radio block capabilities.
     *
     * @return {@code true} if the signalling system is a radio block system, {@code false} otherwise.
     */
    default boolean isRadioBlock() {
        return false;
    }

    /**
     * States if the signalling system may use custom aspect sequences.
     *
     * @return {@code true} if the signalling system is allowed to use other aspect sequences than the ones
     *         returned by {@link #getSequencesForProceed()} and variants, {@code false} otherwise.
     */
    default boolean isCustomAspectSequence() {
        return false;
    }

    /**
     * States the capabilities that a trainset must provide in order to run through routes with this signalling
     * system.
     *
     * @return the capabilities required. None by default.
     */
    default RequiredCapabilities getRequiredTrainsetCapabilities() {
        return RequiredCapabilities.none();
    }

    /**
     * Evaluated once when the interface is initialised, so the priority order is fixed for the
     * rest of the run. The braking and protection lookups below walk this order, not the route's
     * own collection order.
     */
    Collection<TrainProtectionSystem> TRAIN_PROTECTION_SYSTEMS = TrainProtectionSystem.getTrainProtectionSystemsByPriority();

    /**
     * Returns the braking system to use on the given {@link SignallingRoute route} for a given trainset.<br>
     * The supplied capabilities are used to check if the trainset satisfies the requirements of the train
     * protection systems of the route that are also braking systems.
     *
     * @param route the route.
     * @param trainsetCapabilities the capabilities of the trainset.
     * @return the braking system to use on the route.
     */
    default BrakingSystem getBrakingSystem(SignallingRoute route, SuppliedCapabilities trainsetCapabilities) {

        // A route braking system equal to the default is treated like an unset one, so train
        // protection systems can still supply a braking system.
        BrakingSystem ownBraking = route.getBrakingSystem();
        if (ownBraking != null && !ownBraking.equals(getDefaultBrakingSystem())) {
            return ownBraking;
        }

        Collection<TrainProtectionSystem> trainProtectionSystems = route.getTrainProtectionSystems();
        if (!trainProtectionSystems.isEmpty()) {
            // Picks the highest-priority system that is on the route, is also a BrakingSystem, and
            // whose required capabilities the trainset supplies. If none qualifies, the default
            // braking system is used.
            for (TrainProtectionSystem trainProtectionSystem : TRAIN_PROTECTION_SYSTEMS) {
                if (trainProtectionSystem instanceof BrakingSystem
                        && trainProtectionSystems.contains(trainProtectionSystem)
                        && trainProtectionSystem.getRequiredTrainsetCapabilities().areSatisiedBy(trainsetCapabilities)) {
                    return (BrakingSystem) trainProtectionSystem;
                }
            }
        }

        return getDefaultBrakingSystem();
    }

    /**
     * Gets the default braking system to use when this signalling system is applied to a signalling route.
     *
     * @return the default braking system to use.
     * @see #getBrakingSystem(SignallingRoute, SuppliedCapabilities)
     */
    default BrakingSystem getDefaultBrakingSystem() {
        return DefaultBrakingSystem.getInstance();
    }

    /**
     * Gets the list of all braking systems supported by the signalling system.
     *
     * @return the list of supported braking systems.
     */
    default Collection<BrakingSystem> getSupportedBrakingSystems() {
        return ImmutableList.of(getDefaultBrakingSystem());
    }

    /**
     * Returns the train protection system to use on the given {@link SignallingRoute route} for a given trainset.
     * @param route the route.
     * @param trainsetCapabilities the capabilities of the trainset.
     * @return the train protection system to use on the route.
     */
    default TrainProtectionSystem getTrainProtectionSystem(SignallingRoute route, SuppliedCapabilities trainsetCapabilities) {
        // No dedicated train protection system configured on the route, we use the default
        Collection<TrainProtectionSystem> trainProtectionSystems = route.getTrainProtectionSystems();
        if (trainProtectionSystems.isEmpty()) {
            return getDefaultTrainProtectionSystem();
        }

        // Same priority walk as getBrakingSystem, but any train protection system qualifies. A
        // route whose systems the trainset cannot satisfy gets the default.
        for (TrainProtectionSystem trainProtectionSystem : TRAIN_PROTECTION_SYSTEMS) {
            if (trainProtectionSystems.contains(trainProtectionSystem)
                    && trainProtectionSystem.getRequiredTrainsetCapabilities().areSatisiedBy(trainsetCapabilities)) {
                return trainProtectionSystem;
            }
        }

        return getDefaultTrainProtectionSystem();
    }

    /**
     * Gets the default train protection system to use when this signalling system is applied to a signalling route.
     *
     * @return the default train protection system.
     * @see #getTrainProtectionSystem(SignallingRoute, SuppliedCapabilities)
     */
    default TrainProtectionSystem getDefaultTrainProtectionSystem() {
        return DefaultTrainProtectionSystem.getInstance();
    }

    /**
     * Gets the list of all train protection system supported by the signalling system.
     *
     * @return the list of supported train protection systems.
     */
    default Collection<TrainProtectionSystem> getSupportedTrainProtectionSystems() {
        return ImmutableList.of(DefaultTrainProtectionSystem.getInstance());
    }

    /**
     * Returns the signal aspect to display on a signal for a given route and entry aspect type.
     *
     * @param signallingSignal the signal to find the aspect for.
     * @param route the route to find the aspect on.
     * @param entryAspectType the type of the entry aspect.
     * @param aspect the expected aspect.
     * @return the signal aspect to display.
     */
    SignalAspect getSignalAspect(SignallingSignal signallingSignal, SignallingRoute route, RouteEntryAspectType entryAspectType, SignalAspect aspect);

    /**
     * Returns the indication given by the signal aspect.<br>
     * The {@link #getMaxSpeed(SignalAspect, SpeedType, Train, SignallingRoute)} method should be adjusted alongside
     * this method.
     *
     * @param signalAspect the aspect to return things about.
     * @param trainsetSpeedType the speed type of the train-set currently using the aspect.
     * @param nextTrain the next train that will use the route.
     * @param route the route being observed.
     * @return a semantic interpretation for the requested signal aspect.
     * @see #getMaxSpeed(SignalAspect, SpeedType, Train, SignallingRoute)
     */
    SignalIndication getSignalIndication(SignalAspect signalAspect, SpeedType trainsetSpeedType, Train nextTrain, SignallingRoute route);

    /**
     * Gets the speed on the given route when a slow speed zone is enabled.
     * The proceed aspect sequence speed of the route is used if set, otherwise the default slow speed zone speed.
     *
     * @param trainsetSpeedType the speed type of the train set.
     * @param nextTrain the train which wishes use this route.
     * @param outgoingRoute the outgoing route.
     * @return the maximum speed for a route.
     */
    default double getSlowSpeedZoneSpeed(SpeedType trainsetSpeedType, Train nextTrain, SignallingRoute outgoingRoute) {
        // A speed set on the route's proceed aspect sequence overrides the system default, which
        // is unlimited (positive infinity) unless overridden.
        Double speed = outgoingRoute.getProceedAspectSequenceSpeed();
        if (speed != null) {
            return speed;
        } else {
            return getDefaultSlowSpeedZoneSpeed(outgoingRoute);
        }
    }

    /**
     * Gets the default maximum speed on a route when a slow speed zone is enabled on an outgoing route.
     *
     * @param outgoingRoute the outgoing route.
     * @return the default maximum speed on a route when a slow speed zone is enabled.
     * @see #getSlowSpeedZoneSpeed(SpeedType, Train, SignallingRoute)
     */
    default double getDefaultSlowSpeedZoneSpeed(SignallingRoute outgoingRoute) {
        return Double.POSITIVE_INFINITY;
    }

    default ApproachZone getApproachZone(SignallingRoute signallingRoute) {
        return null;
    }

    default AtpApproachZone getAtpApproachZone(SignallingRoute signallingRoute) {
        return null;
    }

    /**
     * Gets the distance of the stop point. The exact meaning depends on the signalling system.
     *
     * @return the stop point distance.
     */
    default double getStopPointDistance() {
        return 0;
    }

    /**
     * Gets the starting speed of a platform for a train. This implementation considers that there is no maximum
     * speed imposed at platforms.
     *
     * @param speedType speed type of the train.
     * @param nextTrain the train to enter the platform.
     * @return the maximum speed of the train when entering and leaving the platform.
     */
    default double getPlatformStartSpeed(SpeedType speedType, Train nextTrain) {
        return Double.POSITIVE_INFINITY;
    }

    /**
     * Returns the maximum speed that is allowed for the given signal aspect. By default there is no limit for
     * proceed aspects and the train must stop otherwise.
     *
     * @param signalAspect the signal aspect to use.
     * @param trainsetSpeedType the speed type of the train-set using this signal.
     * @param nextTrain the train using this signal.
     * @param outgoingRoute the route dedicated for the given aspect.
     * @return the maximum speed allowed in the actual conditions.
     * @see #getSignalIndication(SignalAspect, SpeedType, Train, SignallingRoute)
     */
    default double getMaxSpeed(SignalAspect signalAspect, SpeedType trainsetSpeedType, Train nextTrain, SignallingRoute outgoingRoute) {
        // Any non-proceed aspect means a stop (0), and any proceed aspect means no limit.
        return signalAspect.isProceedAspect() ? Double.POSITIVE_INFINITY : 0.;
    }

    Set<SignalType> getSupportedSignals();

    default boolean isSignalTypeSupported(SignalType signalType) {
        return getSupportedSignals().contains(signalType);
    }

    /**
     * Falls back to the default signalling system, so this never returns null.
     */
    static SignallingSystem fromLookup(Lookup lookup) {
        SignallingSystem res = lookup.lookup(SignallingSystem.class);
        if (res != null) {
            return res;
        } else {
            return getDefault();
        }
    }

    default int getDefaultReserveTime(SignallingRoute route) {
        return 0;
    }

    /**
     * The default time duration for the release operation.
     * @param route the route to get the release time on.
     * @return the time in seconds for the route unlock operation.
     */
    default int getDefaultReleaseTime(SignallingRoute route) {
        // Release takes 6 seconds behind a controlled starting signal and 3 seconds otherwise.
        if (route.getStartingSignal().getControl() == SignalControl.CONTROLLED) {
            return 6;
        }
        return 3;
    }

    static Collection<? extends SignallingSystem> getAll() {
        return Lookup.getDefault().lookupAll(SignallingSystem.class);
    }

    static Collection<SignallingSystem> getSupportedBySignalType(SignalType signalType) {
        Collection<SignallingSystem> availableSignallingSystems = new ArrayList<>();
        for (SignallingSystem signallingSystem : getAll()) {
            if (signallingSystem.isSignalTypeSupported(signalType)) {
                availableSignallingSystems.add(signallingSystem);
            }
        }
        return availableSignallingSystems;
    }

    /**
     * Matches on code or display name, and the first registered system to match wins. Returns null
     * when nothing matches; a null name throws NullPointerException.
     */
    static SignallingSystem byCode(String signallingSystemName) {
        // Looking for signalling systems by code or display name
        for (SignallingSystem signallingSystem : getAll()) {
            if (signallingSystemName.equals(signallingSystem.getCode())
                    || signallingSystemName.equals(signallingSystem.getDisplayName()))
            {
                return signallingSystem;
            }
        }
        return null;
    }

    default Comparator<SignalAspect> getSignalAspectComparator() {
        return Comparator.naturalOrder();
    }

    static SignallingSystem getDefault() {
        return DefaultSignallingSystem.getInstance();
    }

    default boolean isPassInhibitedAvailable() {
        return false;
    }

    /**
     * Orders signal aspects by their rank in the given values, falling back to descending priority.
     */
    static final class SignalAspectComparator extends Ordering<SignalAspect> implements Serializable {

        /**
         * Aspects absent from the constructor's iterable get no rank and are ordered by priority
         * instead.
         */
        final Map<SignalAspect, Integer> rankMap = new HashMap<>();

        SignalAspectComparator(Iterable<? extends SignalAspect> valuesInOrder) {
            int index = 0;
            for (SignalAspect value : valuesInOrder) {
                // Ranks are the iteration positions 0, 1, 2 and so on. A repeated aspect keeps its
                // last position.
                rankMap.put(value, index++);
            }
        }

        @Override
        public int compare(SignalAspect left, SignalAspect right) {
            // Both aspects are ranked.
            if (rankMap.containsKey(left) && rankMap.containsKey(right)) {
                // This subtraction is used only when both aspects are ranked. With one ranked and
                // one unranked, priorities decide, so the order is not guaranteed to be consistent
                // across mixed sets.
                return rankMap.get(left) - rankMap.get(right);
            } else {
                // Higher priority comes first.
                return right.getPriority() - left.getPriority();
            }
        }

        private static final long serialVersionUID = 0;

    }

}
