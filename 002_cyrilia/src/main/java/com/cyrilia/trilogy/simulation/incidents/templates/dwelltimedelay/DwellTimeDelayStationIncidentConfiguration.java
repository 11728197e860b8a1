/*
 * Holds the settings of an incident that adds a fixed extra dwell time at one station, and turns
 * them into four predicates over trains, planned path entries, actual courses and actual path
 * entries. Each optional expression string is parsed as a syntax check when it is set, then
 * stored, and its cached predicate is cleared. The matching getter rebuilds that predicate on its
 * next call and, except for the actual-course predicate, combines it with a station check. Every
 * setter fires a property-change event with the old value, the new value and a reference to
 * itself. validate checks the three required values, and getTime with getTimeType exposes the
 * delay as a dwell-time-delay time.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.dwelltimedelay;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.TimeType;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPathEntryPredicateVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPredicateVisitor;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.antlr.MacroActualTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.simulation.antlr.MacroTrainActualPathEntryPredicateVisitor;
import com.cyrilia.trilogy.simulation.incidents.templates.AbstractIncidentConfiguration;
import com.cyrilia.trilogy.simulation.incidents.templates.DelayedEvaluationIncidentConfiguration;
import com.cyrilia.trilogy.simulation.incidents.templates.PathEntryTimeIncidentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * A dwell time delay incident configuration.<br/> Applies to trains stopping (not as destination) at the defined station
 * with an estimated departure time within startTime..startTime + duration.<br/> These stops get an added dwell time of
 * the defined dwellTimeDelay.
 *
 */
public class DwellTimeDelayStationIncidentConfiguration extends AbstractIncidentConfiguration implements PathEntryTimeIncidentConfiguration, 
    DelayedEvaluationIncidentConfiguration {

  /**
   * These names serve as property-change keys, and the XStream configurer also passes them as
   * field names, so each must match its field name exactly.
   */
  public final static String PROP_STATION_CODE = "stationCode";
  public final static String PROP_START_TIME = "startTime";
  public final static String PROP_DURATION = "duration";
  public final static String PROP_TRAIN_EXPRESSION = "trainExpression";  
  public final static String PROP_ENTRY_EXPRESSION = "entryExpression";  
  public final static String PROP_ACTUAL_COURSE_EXPRESSION = "actualCourseExpression"; 
  public final static String PROP_ACTUAL_ENTRY_EXPRESSION = "actualEntryExpression"; 
  public final static String PROP_DWELL_TIME_DELAY = "dwellTimeDelay";  
  
  /**
   * Each expression string pairs with a transient cached predicate. Transient keeps the compiled
   * predicate out of serialized form, and null means the getter must rebuild it on its next call.
   */
  private String trainExpression;
  private transient Predicate<MacroTrain> cachedTrainPredicate;  
  private String actualCourseExpression;
  private transient Predicate<MacroActualTrainCourse> cachedActualCoursePredicate;
  private String entryExpression;
  private transient Predicate<MacroTrainPathEntry> cachedEntryPredicate;
  private String actualEntryExpression;
  private transient Predicate<MacroTrainActualPathEntry> cachedActualEntryPredicate;
  
  private String stationCode;
  /**
   * Times are seconds, since they are formatted with SecondsAsTime. The window runs from startTime
   * to startTime + duration, inclusive at both ends.
   */
  private int startTime;
  private int duration;
  private int dwellTimeDelay;  

  @Override
  public String getConfigurationDescription(MeasureUnitConversion measureUnitConversion) {
    // The end of the window is derived rather than stored: startTime 3600 and duration 300 give an
    // end of 3900, which is then formatted.
    return Bundle.DwellTimeDelayStationIncidentConfiguration_FS(
            getStationCode(),
            SecondsAsTime.toString(getStartTime()),
            SecondsAsTime.toString(getStartTime() + getDuration()),
            SecondsAsTime.toString(getDwellTimeDelay()));
  }     

  public String getTrainExpression() {
    return trainExpression;
  }

  public void setTrainExpression(String trainExpression) {
    // Parsing comes before any state change, so if the parser throws, the old expression, its
    // cache and the listeners stay untouched. Null or empty skips parsing and means no extra
    // filter.
    if (!Strings.isNullOrEmpty(trainExpression)) {
      // Validate syntax.
      MacroTrainPredicateVisitor.parseTrainPredicate(trainExpression);
    }

    String oldTrainExpression = this.trainExpression;
    this.trainExpression = trainExpression;
    // Without clearing the cache, getTrainPredicate would keep returning the predicate built from
    // the previous expression.
    cachedTrainPredicate = null; // Invalidate cache.

    propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression,
            trainExpression, this::setTrainExpression);
  }
  
  @Override
  public Predicate<MacroTrain> getTrainPredicate() {
    if (cachedTrainPredicate == null) {
      // A train passes when any entry of its path has this station code. The lambda reads
      // this.stationCode each time it tests, so a later setStationCode takes effect without
      // clearing the cache. A null stationCode makes String.equals return false, so no train
      // matches.
      final Predicate<MacroTrain> stationPredicate = 
          train -> train.getTrainPath().getEntries().stream()
            .anyMatch(entry -> entry.getStationCode().equals(this.stationCode));
      // With no expression, the station check alone decides.
      final Predicate<MacroTrain> trainPredicate = Strings.isNullOrEmpty(getTrainExpression())
              ? Predicates.alwaysTrue()
              : MacroTrainPredicateVisitor.parseTrainPredicate(getTrainExpression());
      // Because of &&, the parsed expression is only evaluated for trains that pass the station
      // check.
      cachedTrainPredicate = train -> stationPredicate.test(train) 
              && trainPredicate.test(train);
    }

    return cachedTrainPredicate;
  }  

  public String getEntryExpression() {
    return entryExpression;
  }

  public void setEntryExpression(String entryExpression) {
    if (!Strings.isNullOrEmpty(entryExpression)) {
      // Validate syntax.
      MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);
    }

    String oldEntryExpression = this.entryExpression;
    this.entryExpression = entryExpression;
    cachedEntryPredicate = null; // Invalidate cache.

    propertyChangeSupport.firePropertyChange(PROP_ENTRY_EXPRESSION, oldEntryExpression,
            entryExpression, this::setEntryExpression);
  }

  @Override
  public Predicate<MacroTrainPathEntry> getEntryPredicate() {
    // Planned entries are filtered by station only. Stop, destination and time-window checks apply
    // just to actual entries.
    if (cachedEntryPredicate == null) {
      final Predicate<MacroTrainPathEntry> entryPredicate = Strings.isNullOrEmpty(getEntryExpression())
      ? Predicates.alwaysTrue()
      : MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(getEntryExpression());
      final Predicate<MacroTrainPathEntry> stationPredicate = 
              entry -> entry.getStationCode().equals(this.stationCode);
      cachedEntryPredicate = entry -> stationPredicate.test(entry) 
              && entryPredicate.test(entry);
    }

    return cachedEntryPredicate;
  }

  public String getActualCourseExpression() {
    return actualCourseExpression;
  }

  public void setActualCourseExpression(String actualCourseExpression) {
    if (!Strings.isNullOrEmpty(actualCourseExpression)) {
      // Validate syntax.
      MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(actualCourseExpression);
    }

    String oldActualCourseExpression = this.actualCourseExpression;
    this.actualCourseExpression = actualCourseExpression;
    cachedActualCoursePredicate = null; // Invalidate cache.

    propertyChangeSupport.firePropertyChange(PROP_ACTUAL_COURSE_EXPRESSION, oldActualCourseExpression,
            actualCourseExpression, this::setActualCourseExpression);
  }

  @Override
  public Predicate<MacroActualTrainCourse> getActualCoursePredicate() {
    if (cachedActualCoursePredicate == null) {
      // The actual-course predicate has no station part, so an empty expression lets every course
      // through.
      cachedActualCoursePredicate = Strings.isNullOrEmpty(getActualCourseExpression())
        ? Predicates.alwaysTrue()
        : MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(
            getActualCourseExpression());
    }
    
    return cachedActualCoursePredicate;
  }

  public String getActualEntryExpression() {
    return actualEntryExpression;
  }

  public void setActualEntryExpression(String actualEntryExpression) {
    if (!Strings.isNullOrEmpty(actualEntryExpression)) {
      // Validate syntax.
      MacroTrainActualPathEntryPredicateVisitor.parseActualEntryPredicate(actualEntryExpression);
    }
    
    String oldActualEntryExpression = this.actualEntryExpression;
    this.actualEntryExpression = actualEntryExpression;
    cachedActualEntryPredicate = null; // Invalidate cache.
    
    propertyChangeSupport.firePropertyChange(PROP_ACTUAL_ENTRY_EXPRESSION, oldActualEntryExpression,
            actualEntryExpression, this::setActualEntryExpression);
  }

  @Override
  public Predicate<MacroTrainActualPathEntry> getActualEntryPredicate() {
    if (cachedActualEntryPredicate == null) {
      final Predicate<MacroTrainActualPathEntry> entryPredicate
        = Strings.isNullOrEmpty(actualEntryExpression) 
          ? Predicates.alwaysTrue()
          : MacroTrainActualPathEntryPredicateVisitor.parseActualEntryPredicate(
              actualEntryExpression);
      // An entry matches when it is at this station, is a stop, is not the destination, and has an
      // estimated departure within the closed window. With startTime 3600 and duration 300,
      // departures at 3600 and 3900 match, but 3901 does not. All fields are read at test time, so
      // the window follows later setter calls.
      final Predicate<MacroTrainActualPathEntry> stationPredicate = 
              entry -> entry.getStationCode().equals(this.stationCode) 
                && entry.isStop() 
                && !entry.isDestination()
                && entry.getEstimatedDepartureTime() >= this.startTime
                && entry.getEstimatedDepartureTime() <= this.startTime + this.duration;
      cachedActualEntryPredicate = entry -> {
        // The check runs before any filtering, so passing an entry that has not arrived throws
        // IllegalStateException even when the entry is at another station.
        Preconditions.checkState(entry.isArrived()); // Ensure contract is met.
        return stationPredicate.test(entry) && entryPredicate.test(entry);
      };
    }
    
    return cachedActualEntryPredicate;
  }  

  public String getStationCode() {
    return stationCode;
  }

  /**
   * This setter and the time setters leave the caches alone, because the cached lambdas read these
   * fields live.
   */
  public void setStationCode(String stationCode) {
    String oldStationCode = this.stationCode;
    this.stationCode = stationCode;
    propertyChangeSupport.firePropertyChange(PROP_STATION_CODE, oldStationCode, stationCode, this::setStationCode);
  }

  public int getStartTime() {
    return startTime;
  }

  public void setStartTime(int startTime) {
    int oldStartTime = this.startTime;
    this.startTime = startTime;
    propertyChangeSupport.firePropertyChange(PROP_START_TIME, oldStartTime, startTime, this::setStartTime);
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    int oldDuration = this.duration;
    this.duration = duration;
    propertyChangeSupport.firePropertyChange(PROP_DURATION, oldDuration, duration, this::setDuration);
  }
  

  /**
   * This returns the same value as getDwellTimeDelay. Together with getTimeType, it tells
   * PathEntryTimeIncidentConfiguration callers what kind of time it is.
   */
  @Override
  public int getTime() {
    return dwellTimeDelay;
  }

  @Override
  public TimeType getTimeType() {
    return TimeType.DWELL_TIME_DELAY;
  }  

  public int getDwellTimeDelay() {
    return dwellTimeDelay;
  }

  public void setDwellTimeDelay(int dwellTimeDelay) {
    int oldDwellTime = this.dwellTimeDelay;
    this.dwellTimeDelay = dwellTimeDelay;
    propertyChangeSupport.firePropertyChange(PROP_DWELL_TIME_DELAY, oldDwellTime, dwellTimeDelay, this::setDwellTimeDelay);
  }

  @Override
  public boolean validate(ValidationResults validationResults) {
    // Each check adds its own field message instead of returning early, so one call reports every
    // failure. startTime is not checked, so zero or negative values pass. The expressions are not
    // rechecked here because their setters already parsed them.
    if (dwellTimeDelay <= 0) {
      validationResults.addField(PROP_DWELL_TIME_DELAY, "Dwell time delay must be positive");
    }

    if (duration <= 0) {
      validationResults.addField(PROP_DURATION, "Duration must be positive");
    }

    if (Strings.isNullOrEmpty(stationCode)) {
      validationResults.addField(PROP_STATION_CODE, "Station code is missing");
    }

    // The result comes from the passed-in results, so it also reflects anything added to them
    // before this call.
    return validationResults.isValid();
  }  
  
  @Override
  public int hashCode() {
    // The hash covers the same eight fields that equals compares, and skips the cached predicates,
    // which keeps equal objects hashing alike.
    int hash = 5;
    hash = 59 * hash + Objects.hashCode(this.trainExpression);
    hash = 59 * hash + Objects.hashCode(this.actualCourseExpression);
    hash = 59 * hash + Objects.hashCode(this.entryExpression);
    hash = 59 * hash + Objects.hashCode(this.actualEntryExpression);
    hash = 59 * hash + Objects.hashCode(this.stationCode);
    hash = 59 * hash + this.startTime;
    hash = 59 * hash + this.duration;
    hash = 59 * hash + this.dwellTimeDelay;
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
    // getClass rather than instanceof means an instance of a subclass never equals an instance of
    // this class.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final DwellTimeDelayStationIncidentConfiguration other = (DwellTimeDelayStationIncidentConfiguration) obj;
    // The int fields are compared first because they are cheap. The nullable strings go through
    // Objects.equals, so two nulls count as equal.
    if (this.startTime != other.startTime) {
      return false;
    }
    if (this.duration != other.duration) {
      return false;
    }
    if (this.dwellTimeDelay != other.dwellTimeDelay) {
      return false;
    }
    if (!Objects.equals(this.trainExpression, other.trainExpression)) {
      return false;
    }
    if (!Objects.equals(this.actualCourseExpression, other.actualCourseExpression)) {
      return false;
    }
    if (!Objects.equals(this.entryExpression, other.entryExpression)) {
      return false;
    }
    if (!Objects.equals(this.actualEntryExpression, other.actualEntryExpression)) {
      return false;
    }    
    if (!Objects.equals(this.stationCode, other.stationCode)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "DwellTimeDelayStation{" + "trainExpression=" + trainExpression + ", actualCourseExpression=" + 
            actualCourseExpression + ", entryExpression=" + entryExpression + ", actualEntryExpression=" + 
            actualEntryExpression + ", stationCode=" + stationCode + 
            ", startTime=" + startTime + ", duration=" + duration + ", dwellTimeDelay=" + dwellTimeDelay + '}';
  }


  
}
