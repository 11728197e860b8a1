/*
 * Holds the criteria that decide which situations a driving policy covers and answers matches from
 * them, leaving every value lookup to subclasses. A stored signalling system, protection system or
 * speed type that is null is skipped and so accepts any value, while the train test always runs
 * last.
 */
package com.cyrilia.trilogy.regulations.drivingpolicy;

import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.TrainMatcher;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformationsUtil;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public abstract class AbstractDrivingPolicy implements DrivingPolicy {
    private final SignallingSystem signallingSystem;
    private final TrainProtectionSystem trainProtectionSystem;
    private final List<Predicate<Train>> trainMatchers;
    private final SpeedType speedType;

    public AbstractDrivingPolicy(SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, TrainMatcher trainMatcher, SpeedType speedType) {
        this.signallingSystem = signallingSystem;
        this.trainProtectionSystem = trainProtectionSystem;
        // The matcher is stored as a one-element list because the shared anyMatch helper takes a
        // list of train predicates.
        this.trainMatchers = Collections.singletonList(trainMatcher);
        this.speedType = speedType;
    }

    @Override
    public boolean matches(SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, SpeedType speedType, Train train) {
        // The caller's system must be this one or a descendant of it, so a policy set for a parent
        // signalling system also covers systems derived from it.
        if (this.signallingSystem != null && !signallingSystem.isSameOrChildOf(this.signallingSystem)) {
            return false;
        }
        // Protection system and speed type need exact equality, unlike the hierarchical signalling
        // check above.
        if (this.trainProtectionSystem != null && !this.trainProtectionSystem.equals(trainProtectionSystem)) {
            return false;
        }
        if (this.speedType != null && !this.speedType.equals(speedType)) {
            return false;
        }
        if (!TimetableTransformationsUtil.anyMatch(trainMatchers, train)) {
            return false;
        }
        return true;
    }

    public SignallingSystem getSignallingSystem() {
        return signallingSystem;
    }

    public SpeedType getSpeedType() {
        return speedType;
    }

}
