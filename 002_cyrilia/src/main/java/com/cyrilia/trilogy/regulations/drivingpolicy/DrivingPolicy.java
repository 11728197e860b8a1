package com.cyrilia.trilogy.regulations.drivingpolicy;

import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.signalling.ApproachZone;
import com.cyrilia.trilogy.regulations.signalling.AtpApproachZone;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem;

/**
 * Defines driving rules for specific combination of train protection system and signalling system
 */
public interface DrivingPolicy {

    /**
     * Tests, whether this policy matches the train protection system, signalling system, trainset speed type, and train
     *
     * @param signallingSystem          signalling system
     * @param trainProtectionSystem     train protection system
     * @param speedType                 trainset speed type
     * @param train                     train
     * @return true if this policy matches, false if not.
     */
    boolean matches(SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, SpeedType speedType, Train train);

    /**
     * Returns the speed at which a train starting from a platform may depart under this policy.
     */
    double getPlatformStartSpeed(SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, SpeedType trainsetSpeedType, Train train);

    /**
     * Returns signal indication for specified signal aspect
     * @param signalAspect          signal aspect
     * @param signallingSystem      signalling system
     * @param trainProtectionSystem train protection system
     * @param trainsetSpeedType     trainset speed type
     * @param train                 train
     * @param outgoingRoute         outgoing route
     * @return signal indication
     */
    SignalIndication getSignalIndication(SignalAspect signalAspect, SignallingSystem signallingSystem,
                                         TrainProtectionSystem trainProtectionSystem,
                                         SpeedType trainsetSpeedType, Train train,
                                         SignallingRoute outgoingRoute);

    /**
     * Returns approach zone for specified train protection system, trains set speed type, train and outgoing signalling route
     * @param signallingSystem      signalling system
     * @param trainProtectionSystem train protection system
     * @param trainsetSpeedType     trainset speed type
     * @param train                 train
     * @param outgoingRoute         outgoing route
     * @return approach zone
     */
    ApproachZone getApproachZone(SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute);

    /**
     * Returns the approach zone enforced by the train protection system for the given combination
     * and outgoing route.
     */
    AtpApproachZone getAtpApproachZone(SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute);

    /**
     * Gets stop point distance from signal. Specific for particular
     * signalling system, train protection system, train speed type and train.
     *
     * @param signallingSystem          signalling system
     * @param trainProtectionSystem     train protection system
     * @param trainsetSpeedType         trains set speed type
     * @param train                     train
     * @param outgoingRoute             signalling route
     * @return stop point distance from signal
     */
    double getStopPointDistance(SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute);

    /**
     * Type identifier for a single policy; the MIME_TYPES below also accepts train matcher
     * content.
     */
    public static final String MIME_TYPE = "text/drivingpolicy+xml";

    public static final String[] MIME_TYPES = new String[]{MIME_TYPE, "text/trainmatcher+xml"};
}
