/*
 * Holds an optional set of acceleration, braking and cruising values for a point on the track, two
 * more sets that apply past a delayed or an early threshold, and an expression that selects the
 * train courses the values apply to. Each setter stores the value and then fires a change event
 * with the old and new values, and the threshold setters also fire a derived boolean event. The
 * expression is parsed on demand into a cached predicate. Related-object traversal reaches the
 * reset signals further along the track.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.antlr.MacroActualTrainCoursePredicateVisitor;

import java.util.function.Consumer;
import java.util.function.Predicate;

public class PerformancesOverrideSignal extends PerformancesSignal {
   public static final String PROP_ACCELERATION = "acceleration";
   public static final String PROP_BRAKING = "braking";
   public static final String PROP_CRUISING = "cruising";
   public static final String PROP_DELAYED_THRESHOLD = "delayedThreshold";
   public static final String PROP_ACCELERATION_WHEN_DELAYED = "accelerationWhenDelayed";
   public static final String PROP_BRAKING_WHEN_DELAYED = "brakingWhenDelayed";
   public static final String PROP_CRUISING_WHEN_DELAYED = "cruisingWhenDelayed";
   public static final String PROP_EARLYTHRESHOLD = "earlyThreshold";
   public static final String PROP_ACCELERATION_WHEN_EARLY = "accelerationWhenEarly";
   public static final String PROP_BRAKING_WHEN_EARLY = "brakingWhenEarly";
   public static final String PROP_CRUISING_WHEN_EARLY = "cruisingWhenEarly";
   public static final String PROP_TRAIN_EXPRESSION = "trainExpression";

   /**
    * All performance values are boxed so that null can mean not set; no setter checks their range
    * or sign.
    */
   private Integer acceleration;
   private Integer braking;
   private Integer cruising;
   /**
    * A non-null threshold is what switches on the delayed set of values; see
    * isPerformancesWhenDelayedEnabled.
    */
   private Integer delayedThreshold;
   private Integer accelerationWhenDelayed;
   private Integer brakingWhenDelayed;
   private Integer cruisingWhenDelayed;
   private Integer earlyThreshold;
   private Integer accelerationWhenEarly;
   private Integer brakingWhenEarly;
   private Integer cruisingWhenEarly;
   /**
    * Null or empty means every train course matches, as getTrainPredicate shows.
    */
   private String trainExpression;

   /**
    * Built lazily from trainExpression and cleared whenever the expression changes; being
    * transient, it is left out of Java serialization and rebuilt on first use afterwards.
    */
   private transient Predicate<MacroActualTrainCourse> cachedTrainPredicate;

   public PerformancesOverrideSignal(final MicroModel model, final Vertex vertex) {
      super(model, vertex);
   }

   public Integer getAcceleration() {
      return acceleration;
   }

   public void setAcceleration(final Integer acceleration) {
      final Integer oldAcceleration = this.acceleration;
      this.acceleration = acceleration;
      propertyChangeSupport.firePropertyChange(PROP_ACCELERATION, oldAcceleration, acceleration);
   }

   public Integer getBraking() {
      return braking;
   }

   public void setBraking(final Integer braking) {
      final Integer oldBraking = this.braking;
      this.braking = braking;
      propertyChangeSupport.firePropertyChange(PROP_BRAKING, oldBraking, braking);
   }

   public Integer getCruising() {
      return cruising;
   }

   public void setCruising(final Integer cruising) {
      final Integer oldCruising = this.cruising;
      this.cruising = cruising;
      propertyChangeSupport.firePropertyChange(PROP_CRUISING, oldCruising, cruising);
   }

   /**
    * Derived from the threshold alone, so this flag has no field or setter of its own.
    */
   public boolean isPerformancesWhenDelayedEnabled() {
      return delayedThreshold != null;
   }

   public Integer getDelayedThreshold() {
      return delayedThreshold;
   }

   public void setDelayedThreshold(final Integer delayedThreshold) {
      final Integer oldDelayedThreshold = this.delayedThreshold;
      this.delayedThreshold = delayedThreshold;
      propertyChangeSupport.firePropertyChange(PROP_DELAYED_THRESHOLD, oldDelayedThreshold, delayedThreshold);
      // The second event reports the derived enabled flag, so its listeners see a change even
      // though the flag has no setter; setting the threshold from null to 5 fires (null, 5) and
      // then (false, true).
      propertyChangeSupport.firePropertyChange("performancesWhenDelayedEnabled", oldDelayedThreshold != null,
            delayedThreshold != null);
   }

   public Integer getAccelerationWhenDelayed() {
      return accelerationWhenDelayed;
   }

   public void setAccelerationWhenDelayed(final Integer accelerationWhenDelayed) {
      final Integer oldAccelerationWhenDelayed = this.accelerationWhenDelayed;
      this.accelerationWhenDelayed = accelerationWhenDelayed;
      propertyChangeSupport.firePropertyChange(PROP_ACCELERATION_WHEN_DELAYED, oldAccelerationWhenDelayed,
            accelerationWhenDelayed);
   }

   public Integer getBrakingWhenDelayed() {
      return brakingWhenDelayed;
   }

   public void setBrakingWhenDelayed(final Integer brakingWhenDelayed) {
      final Integer oldBrakingWhenDelayed = this.brakingWhenDelayed;
      this.brakingWhenDelayed = brakingWhenDelayed;
      propertyChangeSupport.firePropertyChange(PROP_BRAKING_WHEN_DELAYED, oldBrakingWhenDelayed, brakingWhenDelayed);
   }

   public Integer getCruisingWhenDelayed() {
      return cruisingWhenDelayed;
   }

   public void setCruisingWhenDelayed(final Integer cruisingWhenDelayed) {
      final Integer oldCruisingWhenDelayed = this.cruisingWhenDelayed;
      this.cruisingWhenDelayed = cruisingWhenDelayed;
      propertyChangeSupport.firePropertyChange(PROP_CRUISING_WHEN_DELAYED, oldCruisingWhenDelayed,
            cruisingWhenDelayed);
   }

   public boolean isPerformancesWhenEarlyEnabled() {
      return earlyThreshold != null;
   }

   public Integer getEarlyThreshold() {
      return earlyThreshold;
   }

   public void setEarlyThreshold(final Integer earlyThreshold) {
      final Integer oldEarlyThreshold = this.earlyThreshold;
      this.earlyThreshold = earlyThreshold;
      propertyChangeSupport.firePropertyChange(PROP_EARLYTHRESHOLD, oldEarlyThreshold, earlyThreshold);
      // Same pairing as for the delayed threshold: clearing 3 to null fires (3, null) and then
      // (true, false).
      propertyChangeSupport.firePropertyChange("performancesWhenEarlyEnabled", oldEarlyThreshold != null,
            earlyThreshold != null);
   }

   public Integer getAccelerationWhenEarly() {
      return accelerationWhenEarly;
   }

   public void setAccelerationWhenEarly(final Integer accelerationWhenEarly) {
      final Integer oldAccelerationWhenEarly = this.accelerationWhenEarly;
      this.accelerationWhenEarly = accelerationWhenEarly;
      propertyChangeSupport.firePropertyChange(PROP_ACCELERATION_WHEN_EARLY, oldAccelerationWhenEarly,
            accelerationWhenEarly);
   }

   public Integer getBrakingWhenEarly() {
      return brakingWhenEarly;
   }

   public void setBrakingWhenEarly(final Integer brakingWhenEarly) {
      final Integer oldBrakingWhenEarly = this.brakingWhenEarly;
      this.brakingWhenEarly = brakingWhenEarly;
      propertyChangeSupport.firePropertyChange(PROP_BRAKING_WHEN_EARLY, oldBrakingWhenEarly, brakingWhenEarly);
   }

   public Integer getCruisingWhenEarly() {
      return cruisingWhenEarly;
   }

   public void setCruisingWhenEarly(final Integer cruisingWhenEarly) {
      final Integer oldCruisingWhenEarly = this.cruisingWhenEarly;
      this.cruisingWhenEarly = cruisingWhenEarly;
      propertyChangeSupport.firePropertyChange(PROP_CRUISING_WHEN_EARLY, oldCruisingWhenEarly, cruisingWhenEarly);
   }

   public String getTrainExpression() {
      return trainExpression;
   }

   public void setTrainExpression(final String trainExpression) {
      // Parsing happens before any field changes, so if the parser throws on a bad expression, the
      // old expression and cache stay as they were and no event fires; null or empty skips parsing
      // and is accepted.
      if (!Strings.isNullOrEmpty(trainExpression)) {
         // Validate
         cachedTrainPredicate = MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(trainExpression);
      }

      final String oldTrainExpression = this.trainExpression;
      this.trainExpression = trainExpression;
      // Cleared after the new expression is stored, so the next getTrainPredicate call parses it
      // again instead of keeping the predicate built above.
      cachedTrainPredicate = null;

      // The setter itself is handed to the change support along with the old and new values.
      propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression,
            this::setTrainExpression);
   }

   public Predicate<MacroActualTrainCourse> getTrainPredicate() {
      // Builds on the first call after any expression change: a null or empty expression gives a
      // predicate that accepts every course, and any other expression gives the parsed one. Later
      // calls return the same instance.
      if (cachedTrainPredicate == null) {
         cachedTrainPredicate = Strings.isNullOrEmpty(trainExpression) ? Predicates.alwaysTrue()
               : MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(trainExpression);
      }
      return cachedTrainPredicate;
   }

   @Override
   public void applyToRelatedObjects(final Consumer<Object> c) {
      super.applyToRelatedObjects(c);

      // After the base objects, hands over the signal at the end of each path to the next reset
      // signal, so a change here also reaches the reset signals that close this override.
      for (final Path<Vertex, Edge> path : getPathsToNextSignal(PerformancesResetSignal.class)) {
         c.accept(path.endNode().getSignal());
      }
   }
}
