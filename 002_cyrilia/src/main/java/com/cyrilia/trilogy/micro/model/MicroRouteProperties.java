/*
 * Holds the editable settings of one micro route: its identity, reservation and release timing,
 * distances, approach zone, braking, signalling, train protection and proceed aspect sequence.
 * Setters store the new value and then report it to an UndoRedoPropertyChangeSupport, passing the
 * property name, the old and new values and a method reference to the setter itself. Some setters
 * also fire events for derived properties, such as fleeting availability and the "use" flags of
 * nullable distances, so listeners bound to those refresh too. The copy constructor and update
 * copy every field, and readResolve rebuilds transient state after deserialization. Equality and
 * hashing rest on the id alone, while duplicates compares the settings.
 */
package com.cyrilia.trilogy.micro.model;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.micro.model.routeclass.MicroRouteClassesConfiguration;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.signalling.systems.DefaultSignallingSystem;
import com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem;
import com.cyrilia.trilogy.undo.UndoRedoPropertyChangeSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.CheckForNull;

public class MicroRouteProperties {
  /**
   * Transient, so it is skipped when the object is serialized; readResolve creates a fresh one
   * bound to this instance. Each instance, copies included, gets its own support, so listeners are
   * never shared between copies.
   */
  protected transient UndoRedoPropertyChangeSupport propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);

  /**
   * Leaves every field at its Java default: id 0, nullable settings null, signallingSystem null
   * and an empty protection set from its initializer. Methods that consult signallingSystem throw
   * NullPointerException until that field is assigned.
   */
  protected MicroRouteProperties() {
  }

  /**
   * Copies every field, including id, so the copy equals the original under equals. Other
   * references such as the signalling system and aspect sequence are shared, but the protection
   * set gets its own HashSet so that add or remove on one object cannot change the other. No
   * events are fired.
   */
  protected MicroRouteProperties(MicroRouteProperties o) {
    allowFleeting = o.allowFleeting;
    approachZoneLength = o.approachZoneLength;
    approachZoneSpeed = o.approachZoneSpeed;
    comment = o.comment;
    distanceToATPReleasePoint = o.distanceToATPReleasePoint;
    distanceToReleasePoint = o.distanceToReleasePoint;
    distanceToReservationPoint = o.distanceToReservationPoint;
    id = o.id;
    maximumAllowedTrainsetLength = o.maximumAllowedTrainsetLength;
    name = o.name;
    priority = o.priority;
    proceedAspectSequence = o.proceedAspectSequence;
    proceedAspectSequenceSpeed = o.proceedAspectSequenceSpeed;
    releaseTime = o.releaseTime;
    releaseWithNextRoute = o.releaseWithNextRoute;
    requireNextRoute = o.requireNextRoute;
    reservationDepth = o.reservationDepth;
    reserveTime = o.reserveTime;
    reserveWithNextRoute = o.reserveWithNextRoute;
    signallingSystem = o.signallingSystem;
    stopPointDistance = o.stopPointDistance;
    brakingSystem = o.brakingSystem;
    passInhibited = o.passInhibited;
    routeClassesConfiguration = o.routeClassesConfiguration;
    trainProtectionSystems = new HashSet<>(o.trainProtectionSystems);
  }

  /**
   * Runs after deserialization and returns this object itself. The support is recreated because
   * the transient field comes back null, and a missing signalling system or protection set is
   * replaced by the default instance or an empty set, so later calls that dereference them do not
   * fail.
   */
  public Object readResolve() {
    propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
    if (signallingSystem == null) {
      signallingSystem = DefaultSignallingSystem.getInstance();
    }
    if (trainProtectionSystems == null) {
      trainProtectionSystems = new HashSet<>();
    }
    return this;
  }

  /**
   * The only value that equals and hashCode look at. There is no setter here; it changes only
   * through the copy constructor or update.
   */
  protected long id;

  public long getId() {
    return id;
  }

  public static final String PROP_NAME = "name";
  protected String name;

  public String getName() {
    return name;
  }

  /**
   * The old value is captured before assignment so the event carries both values; this::setName is
   * handed over as the setter for this property.
   */
  public void setName(String name) {
    var oldName = this.name;
    this.name = name;
    propertyChangeSupport.firePropertyChange(PROP_NAME, oldName, name, this::setName);
  }

  public static final String PROP_PRIORITY = "priority";
  protected int priority;

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    var oldPriority = this.priority;
    this.priority = priority;
    propertyChangeSupport.firePropertyChange(PROP_PRIORITY, oldPriority, priority, this::setPriority);
  }

  public static final String PROP_COMMENT = "comment";
  private String comment;

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    var oldComment = this.comment;
    // A null or empty argument is stored as null. The event still carries the argument as given,
    // so "" can appear as the new value while the field holds null; replaying this setter with ""
    // stores null again.
    this.comment = comment == null || comment.isEmpty() ? null : comment;
    propertyChangeSupport.firePropertyChange(PROP_COMMENT, oldComment, comment, this::setComment);
  }

  public static final String PROP_MAXIMUM_TRAINSET_LENGTH = "maximumAllowedTrainsetLength";
  /**
   * Null means no limit. Read it through getEffectiveMaximumAllowedTrainsetLength when comparing
   * lengths.
   */
  private Double maximumAllowedTrainsetLength;

  public Double getMaximumAllowedTrainsetLength() {
    return maximumAllowedTrainsetLength;
  }

  public double getEffectiveMaximumAllowedTrainsetLength() {
    // Null maps to positive infinity, so any finite train length compares as within the limit;
    // 120.0 stays 120.0.
    return maximumAllowedTrainsetLength == null ? Double.POSITIVE_INFINITY : maximumAllowedTrainsetLength.doubleValue();
  }

  public void setMaximumAllowedTrainsetLength(Double maximumAllowedTrainsetLength) {
    var oldMaximumAllowedTrainsetLength = this.maximumAllowedTrainsetLength;
    this.maximumAllowedTrainsetLength = maximumAllowedTrainsetLength;
    propertyChangeSupport.firePropertyChange(PROP_MAXIMUM_TRAINSET_LENGTH, oldMaximumAllowedTrainsetLength,
        maximumAllowedTrainsetLength, this::setMaximumAllowedTrainsetLength);
  }

  public static final String PROP_RESERVATION_DEPTH = "reservationDepth";
  /**
   * Null means no limit on depth; getEffectiveReservationDepth turns it into a usable int.
   */
  private Integer reservationDepth;

  public Integer getReservationDepth() {
    return reservationDepth;
  }

  public int getEffectiveReservationDepth() {
    // Null maps to Integer.MAX_VALUE, so any depth counter stays below it; a stored 3 is returned
    // as 3.
    return reservationDepth == null ? Integer.MAX_VALUE : reservationDepth.intValue();
  }

  public void setReservationDepth(Integer reservationDepth) {
    var oldReservationDepth = this.reservationDepth;
    this.reservationDepth = reservationDepth;
    propertyChangeSupport.firePropertyChange(PROP_RESERVATION_DEPTH, oldReservationDepth, reservationDepth,
        this::setReservationDepth);
  }

  public static final String PROP_PASS_INHIBITED = "passInhibited";
  private boolean passInhibited;

  public boolean isPassInhibited() {
    return passInhibited;
  }

  public void setPassInhibited(boolean passInhibited) {
    var oldPassInhibited = this.passInhibited;
    this.passInhibited = passInhibited;
    propertyChangeSupport.firePropertyChange(PROP_PASS_INHIBITED, oldPassInhibited, passInhibited,
        this::setPassInhibited);
  }

  public static final String PROP_ALLOW_FLEETING = "allowFleeting";
  private boolean allowFleeting;

  public boolean isAllowFleeting() {
    return allowFleeting;
  }

  public void setAllowFleeting(boolean allowFleeting) {
    var oldAllowFleeting = this.allowFleeting;
    this.allowFleeting = allowFleeting;
    propertyChangeSupport.firePropertyChange(PROP_ALLOW_FLEETING, oldAllowFleeting, allowFleeting,
        this::setAllowFleeting);
  }

  public static final String PROP_ALLOW_FLEETING_AVAILABLE = "allowFleetingAvailable";

  /**
   * Derived, not stored: true when reserveTime is above zero or the next route is required. With
   * reserveTime 30 it is true; with reserveTime null or 0 and requireNextRoute false it is false.
   * It does not read or change the allowFleeting flag, which keeps its value either way.
   */
  public boolean isAllowFleetingAvailable() {
    return (reserveTime != null && reserveTime.intValue() > 0) || requireNextRoute;
  }

  public static final String PROP_RESERVETIME = "reserveTime";
  private Integer reserveTime;

  @CheckForNull
  public Integer getReserveTime() {
    return reserveTime;
  }

  public void setReserveTime(Integer reserveTime) {
    var oldReserveTime = this.reserveTime;
    this.reserveTime = reserveTime;
    propertyChangeSupport.firePropertyChange(PROP_RESERVETIME, oldReserveTime, reserveTime, this::setReserveTime);
    // Announces that isAllowFleetingAvailable may have changed, because it reads reserveTime. Old
    // and new are null and no setter is passed, since the derived value has no setter of its own.
    propertyChangeSupport.firePropertyChange(PROP_ALLOW_FLEETING_AVAILABLE, null, null);
  }

  public static final String PROP_RELEASETIME = "releaseTime";
  private Integer releaseTime;

  @CheckForNull
  public Integer getReleaseTime() {
    return releaseTime;
  }

  public void setReleaseTime(Integer releaseTime) {
    var oldReleaseTime = this.releaseTime;
    this.releaseTime = releaseTime;
    propertyChangeSupport.firePropertyChange(PROP_RELEASETIME, oldReleaseTime, releaseTime, this::setReleaseTime);
  }

  public static final String PROP_RESERVEVEWITHNEXTROUTE = "reserveWithNextRoute";
  private boolean reserveWithNextRoute;

  public boolean isReserveWithNextRoute() {
    return reserveWithNextRoute;
  }

  public void setReserveWithNextRoute(boolean reserveWithNextRoute) {
    var oldReserveWithNextRoute = this.reserveWithNextRoute;
    this.reserveWithNextRoute = reserveWithNextRoute;
    propertyChangeSupport.firePropertyChange(PROP_RESERVEVEWITHNEXTROUTE, oldReserveWithNextRoute, reserveWithNextRoute,
        this::setReserveWithNextRoute);
  }

  public static final String PROP_REQUIRENEXTROUTE = "requireNextRoute";
  private boolean requireNextRoute;

  public boolean isRequireNextRoute() {
    return requireNextRoute;
  }

  public void setRequireNextRoute(boolean requireNextRoute) {
    var oldRequireNextRoute = this.requireNextRoute;
    this.requireNextRoute = requireNextRoute;
    propertyChangeSupport.firePropertyChange(PROP_REQUIRENEXTROUTE, oldRequireNextRoute, requireNextRoute,
        this::setRequireNextRoute);
    // requireNextRoute is the other input of isAllowFleetingAvailable, so the same derived event
    // follows here.
    propertyChangeSupport.firePropertyChange(PROP_ALLOW_FLEETING_AVAILABLE, null, null);
  }

  public static final String PROP_RELEASEVEWITHNEXTROUTE = "releaseWithNextRoute";
  private boolean releaseWithNextRoute;

  public boolean isReleaseWithNextRoute() {
    return releaseWithNextRoute;
  }

  public void setReleaseWithNextRoute(boolean releaseWithNextRoute) {
    var oldReleaseWithNextRoute = this.releaseWithNextRoute;
    this.releaseWithNextRoute = releaseWithNextRoute;
    propertyChangeSupport.firePropertyChange(PROP_RELEASEVEWITHNEXTROUTE, oldReleaseWithNextRoute, releaseWithNextRoute,
        this::setReleaseWithNextRoute);
  }

  public static final String PROP_DISTANCETORELEASEPOINT = "distanceToReleasePoint";
  private int distanceToReleasePoint;

  public int getDistanceToReleasePoint() {
    return distanceToReleasePoint;
  }

  public void setDistanceToReleasePoint(int distanceToReleasePoint) {
    var oldDistanceToReleasePoint = this.distanceToReleasePoint;
    this.distanceToReleasePoint = distanceToReleasePoint;
    propertyChangeSupport.firePropertyChange(PROP_DISTANCETORELEASEPOINT, oldDistanceToReleasePoint,
        distanceToReleasePoint, this::setDistanceToReleasePoint);
  }

  public static final String PROP_DISTANCETORESERVATIONPOINT = "distanceToReservationPoint";
  public static final String PROP_USEDISTANCETORESERVATIONPOINT = "useDistanceToReservationPoint";
  /**
   * Null means the reservation point distance is not used; isUseDistanceToReservationPoint is
   * derived from that nullness.
   */
  private Integer distanceToReservationPoint;

  public Integer getDistanceToReservationPoint() {
    return distanceToReservationPoint;
  }

  public void setDistanceToReservationPoint(Integer distanceToReservationPoint) {
    var oldDistanceToReservationPoint = this.distanceToReservationPoint;
    this.distanceToReservationPoint = distanceToReservationPoint;
    propertyChangeSupport.firePropertyChange(PROP_DISTANCETORESERVATIONPOINT, oldDistanceToReservationPoint,
        distanceToReservationPoint, this::setDistanceToReservationPoint);
    // The use flag is derived from nullness, so it is announced together with the value. Going
    // from 150 to null reports the flag changing from TRUE to FALSE; going from 150 to 200 reports
    // TRUE to TRUE.
    propertyChangeSupport.firePropertyChange(PROP_USEDISTANCETORESERVATIONPOINT,
        Boolean.valueOf(oldDistanceToReservationPoint != null), Boolean.valueOf(distanceToReservationPoint != null),
        this::setUseDistanceToReservationPoint);
  }

  public boolean isUseDistanceToReservationPoint() {
    return distanceToReservationPoint != null;
  }

  /**
   * Turning the flag off clears a present value; turning it on when no value is present starts the
   * distance at 0. In the other two cases nothing changes and nothing fires, so enabling while 120
   * is stored keeps 120.
   */
  public void setUseDistanceToReservationPoint(boolean useDistanceToReservationPoint) {
    if (!useDistanceToReservationPoint && distanceToReservationPoint != null) {
      var oldDistanceToReservationPoint = distanceToReservationPoint;
      distanceToReservationPoint = null;
      propertyChangeSupport.firePropertyChange(PROP_DISTANCETORESERVATIONPOINT, oldDistanceToReservationPoint,
          distanceToReservationPoint, this::setDistanceToReservationPoint);
      propertyChangeSupport.firePropertyChange(PROP_USEDISTANCETORESERVATIONPOINT, Boolean.TRUE, Boolean.FALSE,
          this::setUseDistanceToReservationPoint);
    } else if (useDistanceToReservationPoint && distanceToReservationPoint == null) {
      // 0 is the starting value when the distance is switched on; both the value event (null to 0)
      // and the flag event (FALSE to TRUE) follow.
      distanceToReservationPoint = 0;
      propertyChangeSupport.firePropertyChange(PROP_DISTANCETORESERVATIONPOINT, null, 0,
          this::setDistanceToReservationPoint);
      propertyChangeSupport.firePropertyChange(PROP_USEDISTANCETORESERVATIONPOINT, Boolean.FALSE, Boolean.TRUE,
          this::setUseDistanceToReservationPoint);
    }
  }

  /**
   * A stop point distance counts as set whenever it is non-null, 0.0 included.
   */
  public boolean isStopPointDistanceSet() {
    return stopPointDistance != null;
  }

  public static final String PROP_STOP_POINT_DISTANCE = "stopPointDistance";
  /**
   * Null means no stop point distance is configured.
   */
  private Double stopPointDistance;

  public Double getStopPointDistance() {
    return stopPointDistance;
  }

  public void setStopPointDistance(Double stopPointDistance) {
    var oldStopPointDistance = this.stopPointDistance;
    this.stopPointDistance = stopPointDistance;
    propertyChangeSupport.firePropertyChange(PROP_STOP_POINT_DISTANCE, oldStopPointDistance, stopPointDistance,
        this::setStopPointDistance);
  }

  public static final String PROP_APPROACHZONELENGTH = "approachZoneLength";
  private int approachZoneLength;

  public boolean isApproachZoneSet() {
    // Only a positive length counts as an approach zone; 0 or a negative length means none.
    // approachZoneSpeed is stored independently and is not cleared when the zone is off.
    return approachZoneLength > 0;
  }

  public int getApproachZoneLength() {
    return approachZoneLength;
  }

  public void setApproachZoneLength(int approachZoneLength) {
    var oldApproachZoneLength = this.approachZoneLength;
    this.approachZoneLength = approachZoneLength;
    propertyChangeSupport.firePropertyChange(PROP_APPROACHZONELENGTH, oldApproachZoneLength, approachZoneLength,
        this::setApproachZoneLength);
  }

  public static final String PROP_APPROACHZONESPEED = "approachZoneSpeed";
  private double approachZoneSpeed;

  public double getApproachZoneSpeed() {
    return approachZoneSpeed;
  }

  public void setApproachZoneSpeed(double approachZoneSpeed) {
    var oldApproachZoneSpeed = this.approachZoneSpeed;
    this.approachZoneSpeed = approachZoneSpeed;
    propertyChangeSupport.firePropertyChange(PROP_APPROACHZONESPEED, oldApproachZoneSpeed, approachZoneSpeed,
        this::setApproachZoneSpeed);
  }

  public static final String PROP_DISTANCETOATPRELEASEPOINT = "distanceToATPReleasePoint";
  public static final String PROP_USEDISTANCETOATPRELEASEPOINT = "useDistanceToATPReleasePoint";
  /**
   * Null means the ATP release point distance is not used. Its value and its derived use flag
   * follow the same pattern as the reservation point distance.
   */
  private Integer distanceToATPReleasePoint;

  public Integer getDistanceToATPReleasePoint() {
    return distanceToATPReleasePoint;
  }

  public void setDistanceToATPReleasePoint(Integer distanceToATPReleasePoint) {
    var oldDistanceToATPReleasePoint = this.distanceToATPReleasePoint;
    this.distanceToATPReleasePoint = distanceToATPReleasePoint;
    propertyChangeSupport.firePropertyChange(PROP_DISTANCETOATPRELEASEPOINT, oldDistanceToATPReleasePoint,
        distanceToATPReleasePoint, this::setDistanceToATPReleasePoint);
    // Announces the derived use flag along with the value. Setting 80 when the field was null
    // reports FALSE to TRUE.
    propertyChangeSupport.firePropertyChange(PROP_USEDISTANCETOATPRELEASEPOINT,
        Boolean.valueOf(oldDistanceToATPReleasePoint != null), Boolean.valueOf(distanceToATPReleasePoint != null),
        this::setUseDistanceToATPReleasePoint);
  }

  public boolean isUseDistanceToATPReleasePoint() {
    return distanceToATPReleasePoint != null;
  }

  /**
   * Disabling clears the stored distance; enabling from null starts it at 0. Enabling while a
   * value is present, or disabling while none is, is a no-op with no events.
   */
  public void setUseDistanceToATPReleasePoint(boolean useDistanceToATPReleasePoint) {
    if (!useDistanceToATPReleasePoint && distanceToATPReleasePoint != null) {
      var oldDistanceToATPReleasePoint = distanceToATPReleasePoint;
      distanceToATPReleasePoint = null;
      propertyChangeSupport.firePropertyChange(PROP_DISTANCETOATPRELEASEPOINT, oldDistanceToATPReleasePoint,
          distanceToATPReleasePoint, this::setDistanceToATPReleasePoint);
      propertyChangeSupport.firePropertyChange(PROP_USEDISTANCETOATPRELEASEPOINT, Boolean.TRUE, Boolean.FALSE,
          this::setUseDistanceToATPReleasePoint);
    } else if (useDistanceToATPReleasePoint && distanceToATPReleasePoint == null) {
      distanceToATPReleasePoint = 0;
      propertyChangeSupport.firePropertyChange(PROP_DISTANCETOATPRELEASEPOINT, null, 0,
          this::setDistanceToATPReleasePoint);
      propertyChangeSupport.firePropertyChange(PROP_USEDISTANCETOATPRELEASEPOINT, Boolean.FALSE, Boolean.TRUE,
          this::setUseDistanceToATPReleasePoint);
    }
  }

  public static final String PROP_BRAKINGSYSTEM = "brakingSystem";
  protected BrakingSystem brakingSystem;

  public BrakingSystem getBrakingSystem() {
    return brakingSystem;
  }

  public void setBrakingSystem(BrakingSystem brakingSystem) {
    var oldBrakingSystem = this.brakingSystem;
    this.brakingSystem = brakingSystem;
    propertyChangeSupport.firePropertyChange(PROP_BRAKINGSYSTEM, oldBrakingSystem, brakingSystem,
        this::setBrakingSystem);
  }

  /**
   * Delegates to the current signalling system and does not check the stored brakingSystem against
   * the result.
   */
  public Collection<BrakingSystem> getAvailableBrakingSystems() {
    return signallingSystem.getSupportedBrakingSystems();
  }

  public boolean isBrakingSystemChoosable() {
    // A choice exists only when the signalling system supports at least two braking systems; with
    // exactly one, or none, this is false.
    return signallingSystem.getSupportedBrakingSystems().size() > 1;
  }

  public String getDefaultBrakingSystemName() {
    // Reads the signalling system's default, whatever brakingSystem currently holds, so it works
    // even when the field is null.
    return signallingSystem.getDefaultBrakingSystem().getDisplayName();
  }

  public static final String PROP_SIGNALLINGSYSTEM = "signallingSystem";
  /**
   * Package-private with no setter here; it is assigned through copying, update, readResolve's
   * default, or by code in this package. The braking, protection and aspect sequence helpers all
   * read it.
   */
  SignallingSystem signallingSystem;

  public SignallingSystem getSignallingSystem() {
    return signallingSystem;
  }

  public static final String PROP_TRAIN_PROTECTION_SYSTEMS = "trainProtectionSystems";
  private Set<TrainProtectionSystem> trainProtectionSystems = new HashSet<>();

  public Set<TrainProtectionSystem> getTrainProtectionSystems() {
    // A read-only view of the current set object. add and remove change that object in place, so
    // the view sees them; setTrainProtectionSystems swaps in a new set, so an earlier view keeps
    // showing the old contents.
    return Collections.unmodifiableSet(trainProtectionSystems);
  }

  public boolean isTrainProtectionSystemChoosable() {
    // True only when the signalling system supports more than one protection system.
    return signallingSystem.getSupportedTrainProtectionSystems().size() > 1;
  }

  /**
   * Counts the signalling system's default protection system as present even when it is not in the
   * stored set. isTrainProtectionSystemEnabled, by contrast, checks only the stored set. Null is
   * rejected with IllegalArgumentException.
   */
  public boolean hasTrainProtectionSystems(TrainProtectionSystem trainProtectionSystem) {
    Preconditions.checkArgument(trainProtectionSystem != null);
    return trainProtectionSystems.contains(trainProtectionSystem)
        || trainProtectionSystem.equals(signallingSystem.getDefaultTrainProtectionSystem());
  }

  public boolean isTrainProtectionSystemRequired(TrainProtectionSystem trainProtectionSystem) {
    // Calls equals on the argument directly, so a null argument throws NullPointerException rather
    // than the IllegalArgumentException that the sibling methods raise.
    return trainProtectionSystem.equals(signallingSystem.getDefaultTrainProtectionSystem());
  }

  public void setTrainProtectionSystems(Set<TrainProtectionSystem> trainProtectionSystems) {
    var oldTrainProtectionSystems = this.trainProtectionSystems;
    // Stores a private copy, so later changes to the caller's set do not reach this object; a null
    // argument throws NullPointerException from the HashSet constructor. The replaced set object
    // is reported as the old value, and the caller's set, not the copy, as the new value.
    this.trainProtectionSystems = new HashSet<>(trainProtectionSystems);
    propertyChangeSupport.firePropertyChange(PROP_TRAIN_PROTECTION_SYSTEMS, oldTrainProtectionSystems,
        trainProtectionSystems, this::setTrainProtectionSystems);
  }

  public void addTrainProtectionSystem(TrainProtectionSystem trainProtectionSystem) {
    Preconditions.checkArgument(trainProtectionSystem != null);
    // Adding a member that is already present changes nothing and fires no event.
    if (!trainProtectionSystems.contains(trainProtectionSystem)) {
      // Snapshots are needed because the field's set is modified in place. Passing the live set as
      // both old and new would report two identical objects, and later edits would show through
      // the event.
      var oldTrainProtectionSystems = new HashSet<>(trainProtectionSystems);
      trainProtectionSystems.add(trainProtectionSystem);
      propertyChangeSupport.firePropertyChange(PROP_TRAIN_PROTECTION_SYSTEMS, oldTrainProtectionSystems,
          new HashSet<>(trainProtectionSystems), this::setTrainProtectionSystems);
    }
  }

  public void removeTrainProtectionSystem(TrainProtectionSystem trainProtectionSystem) {
    Preconditions.checkArgument(trainProtectionSystem != null);
    // Removing an absent member is a no-op with no event.
    if (trainProtectionSystems.contains(trainProtectionSystem)) {
      var oldTrainProtectionSystems = new HashSet<>(trainProtectionSystems);
      trainProtectionSystems.remove(trainProtectionSystem);
      propertyChangeSupport.firePropertyChange(PROP_TRAIN_PROTECTION_SYSTEMS, oldTrainProtectionSystems,
          new HashSet<>(trainProtectionSystems), this::setTrainProtectionSystems);
    }
  }

  /**
   * Only the stored set is consulted, so the signalling system's default counts here only if it
   * was added explicitly.
   */
  public boolean isTrainProtectionSystemEnabled(TrainProtectionSystem trainProtectionSystem) {
    Preconditions.checkArgument(trainProtectionSystem != null);
    return trainProtectionSystems.contains(trainProtectionSystem);
  }

  public static final String PROP_PROCEEDASPECTSEQUENCE = "proceedAspectSequence";
  private SignalAspectSequence proceedAspectSequence;

  public List<? extends SignalAspectSequence> getAvailableProceedAspectSequences() {
    // The choices come from the signalling system; setProceedAspectSequence does not check that
    // its argument is one of them.
    return signallingSystem.getSequencesForProceed();
  }

  public SignalAspectSequence getProceedAspectSequence() {
    return proceedAspectSequence;
  }

  public void setProceedAspectSequence(SignalAspectSequence signalAspectSequence) {
    var oldSignalAspectSequence = this.proceedAspectSequence;
    this.proceedAspectSequence = signalAspectSequence;
    propertyChangeSupport.firePropertyChange(PROP_PROCEEDASPECTSEQUENCE, oldSignalAspectSequence, signalAspectSequence,
        this::setProceedAspectSequence);
  }

  public static final String PROP_PROCEEDASPECTSEQUENCESPEED = "proceedAspectSequenceSpeed";
  /**
   * Null means no speed is stored for the proceed aspect sequence.
   */
  private Double proceedAspectSequenceSpeed;

  public Double getProceedAspectSequenceSpeed() {
    return proceedAspectSequenceSpeed;
  }

  public void setProceedAspectSequenceSpeed(Double signalAspectSequenceSpeed) {
    var oldSignalAspectSequenceSpeed = this.proceedAspectSequenceSpeed;
    this.proceedAspectSequenceSpeed = signalAspectSequenceSpeed;
    propertyChangeSupport.firePropertyChange(PROP_PROCEEDASPECTSEQUENCESPEED, oldSignalAspectSequenceSpeed,
        signalAspectSequenceSpeed, this::setProceedAspectSequenceSpeed);
  }

  /**
   * There is no accessor here; the field is only copied by the copy constructor and update and
   * compared in duplicates.
   */
  private MicroRouteClassesConfiguration routeClassesConfiguration;

  @Override
  public int hashCode() {
    int hash = 7;
    // Folds the 64-bit id into an int by XORing its high half into its low half, which is
    // consistent with equals comparing ids only. For id 5: the high half is 0, so the fold is 5
    // and the hash is 29*7+5 = 208.
    hash = 29 * hash + (int) (this.id ^ (this.id >>> 32));
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // An exact class match is required, so a subclass instance never equals a base instance even
    // when the ids match.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final MicroRouteProperties other = (MicroRouteProperties) obj;
    if (this.id != other.id) {
      return false;
    }
    return true;
  }

  /**
   * Finds two distinct routes whose settings are identical. An object that equals this one,
   * meaning the same id and class, including this object itself and its copies, is never reported
   * as a duplicate. The id, name, priority and comment are not compared. other must not be null,
   * since its fields are read after the first check.
   */
  public boolean duplicates(MicroRouteProperties other) {
    if (java.util.Objects.equals(this, other)) {
      return false;
    }
    if (passInhibited != other.passInhibited) {
      return false;
    }
    if (allowFleeting != other.allowFleeting) {
      return false;
    }
    if (reserveWithNextRoute != other.reserveWithNextRoute) {
      return false;
    }
    if (requireNextRoute != other.requireNextRoute) {
      return false;
    }
    if (releaseWithNextRoute != other.releaseWithNextRoute) {
      return false;
    }
    if (distanceToReleasePoint != other.distanceToReleasePoint) {
      return false;
    }
    if (approachZoneLength != other.approachZoneLength) {
      return false;
    }
    // The primitive double is compared by its bit pattern, so NaN matches NaN while 0.0 and -0.0
    // differ. The boxed Doubles compared later through Objects.equals behave the same way.
    if (Double.doubleToLongBits(approachZoneSpeed) != Double.doubleToLongBits(other.approachZoneSpeed)) {
      return false;
    }
    if (!java.util.Objects.equals(maximumAllowedTrainsetLength, other.maximumAllowedTrainsetLength)) {
      return false;
    }
    if (!java.util.Objects.equals(reservationDepth, other.reservationDepth)) {
      return false;
    }
    if (!java.util.Objects.equals(reserveTime, other.reserveTime)) {
      return false;
    }
    if (!java.util.Objects.equals(releaseTime, other.releaseTime)) {
      return false;
    }
    if (!java.util.Objects.equals(distanceToReservationPoint, other.distanceToReservationPoint)) {
      return false;
    }
    if (!java.util.Objects.equals(stopPointDistance, other.stopPointDistance)) {
      return false;
    }
    if (!java.util.Objects.equals(distanceToATPReleasePoint, other.distanceToATPReleasePoint)) {
      return false;
    }
    if (!java.util.Objects.equals(brakingSystem, other.brakingSystem)) {
      return false;
    }
    if (!java.util.Objects.equals(signallingSystem, other.signallingSystem)) {
      return false;
    }
    // Set equality compares members only, so differing iteration order or set class still counts
    // as a match.
    if (!java.util.Objects.equals(trainProtectionSystems, other.trainProtectionSystems)) {
      return false;
    }
    if (!java.util.Objects.equals(proceedAspectSequence, other.proceedAspectSequence)) {
      return false;
    }
    if (!java.util.Objects.equals(proceedAspectSequenceSpeed, other.proceedAspectSequenceSpeed)) {
      return false;
    }
    if (!java.util.Objects.equals(routeClassesConfiguration, other.routeClassesConfiguration)) {
      return false;
    }
    return true;
  }

  /**
   * Overwrites every field from o, id included, without firing any events. This object's own
   * support and its listeners remain attached but are not notified of the new values. The
   * protection set is copied, as in the copy constructor.
   */
  protected void update(MicroRouteProperties o) {
    allowFleeting = o.allowFleeting;
    approachZoneLength = o.approachZoneLength;
    approachZoneSpeed = o.approachZoneSpeed;
    comment = o.comment;
    distanceToATPReleasePoint = o.distanceToATPReleasePoint;
    distanceToReleasePoint = o.distanceToReleasePoint;
    distanceToReservationPoint = o.distanceToReservationPoint;
    id = o.id;
    maximumAllowedTrainsetLength = o.maximumAllowedTrainsetLength;
    name = o.name;
    priority = o.priority;
    proceedAspectSequence = o.proceedAspectSequence;
    proceedAspectSequenceSpeed = o.proceedAspectSequenceSpeed;
    releaseTime = o.releaseTime;
    releaseWithNextRoute = o.releaseWithNextRoute;
    requireNextRoute = o.requireNextRoute;
    reservationDepth = o.reservationDepth;
    reserveTime = o.reserveTime;
    reserveWithNextRoute = o.reserveWithNextRoute;
    signallingSystem = o.signallingSystem;
    stopPointDistance = o.stopPointDistance;
    brakingSystem = o.brakingSystem;
    passInhibited = o.passInhibited;
    routeClassesConfiguration = o.routeClassesConfiguration;
    trainProtectionSystems = new HashSet<>(o.trainProtectionSystems);
  }

  @Override
  public String toString() {
    // Renders as the name followed by the id, e.g. "Main (#12)"; a null name prints as "null
    // (#12)".
    return name + " (#" + id + ")";
  }
}
