/*
 * Collects the user's report choices (weekdays, explicitly included or excluded dates, train sets,
 * measures and statistics) and notifies property-change listeners after each addition. slice walks
 * every train set with a caller's callback and a date filter built from the current choices, and
 * getSlicesCount counts the callbacks of such a walk. The date exceptions are merged into a cached
 * sorted set and list, which only the add-date methods reset. Events carry null old and new
 * values, so listeners must re-read the model.
 */
package com.cymelia.circolato.analisiNonPianificato;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

@SuppressWarnings("FieldMayBeFinal")
public class ReportInputModel {

    /**
     * An EnumSet iterates weekdays in their natural Monday-to-Sunday order.
     */
    private final Set<DayOfWeek> daysOfWeek = EnumSet.noneOf(DayOfWeek.class);
    /**
     * Tree sets keep dates ascending, and nothing stops one date from being in both sets.
     */
    private final Set<LocalDate> excludedDates = new TreeSet<>();
    private final Set<LocalDate> includedDates = new TreeSet<>();
    private final List<ReportInputTrainSet> trainSets = new ArrayList<>();
    private final List<ReportMeasure> measures = new ArrayList<>();
    private final List<ReportStatistic> statistics = new ArrayList<>();
    public static final String PROP_TRAIN_SETS = "trainSets";
    public static final String PROP_EMPTY = "empty";
    public static final String PROP_DAYS_OF_WEEK = "daysOfWeek";
    public static final String PROP_EXCLUDED_DATES = "excludedDates";
    public static final String PROP_INCLUDED_DATES = "includedDates";
    public static final String PROP_DATE_EXCEPTIONS = "dateExceptions";
    public static final String PROP_MEASURES = "measures";
    public static final String PROP_STATISTICS = "statistics";
    

    public ReportInputModel() {
    }

    public void addDayOfWeek(DayOfWeek day) {
        this.daysOfWeek.add(day);
        // PropertyChangeSupport suppresses only equal non-null values, so an event with two nulls
        // is always delivered.
        propertyChangeSupport.firePropertyChange(PROP_DAYS_OF_WEEK, null, null);
    }

    public void addExcludedDate(LocalDate date) {
        this.excludedDates.add(date);
        // Caches are reset before firing, so listeners reading the date exceptions see the new
        // date.
        cachedDatesList = null;
        cachedDates = null;
        propertyChangeSupport.firePropertyChange(PROP_DATE_EXCEPTIONS, null, null);
        propertyChangeSupport.firePropertyChange(PROP_EXCLUDED_DATES, null, null);
    }
    
    public void addIncludedDate(LocalDate date) {
        this.includedDates.add(date);
        cachedDatesList = null;
        cachedDates = null;
        propertyChangeSupport.firePropertyChange(PROP_DATE_EXCEPTIONS, null, null);
        propertyChangeSupport.firePropertyChange(PROP_INCLUDED_DATES, null, null);
    }

    public void addTrainSet(ReportInputTrainSet trainSet) {
        this.trainSets.add(trainSet);
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_SETS, null, null);
    }
    
    /**
     * The AtomicInteger serves as a mutable counter the lambda can capture, and the callback
     * ignores its arguments.
     */
    public int getSlicesCount() {
        AtomicInteger result = new AtomicInteger();
        this.slice((trainSet, startBand, endBand, date) -> result.incrementAndGet());
        return result.get();
    }

    public void slice(SliceCallback dataAccumulator) {
        Predicate<LocalDate> datePredicate = getDatePredicate();
        for (ReportInputTrainSet trainSet : trainSets) {           
                trainSet.slice(dataAccumulator,datePredicate);           
        }
    }

    private Predicate<LocalDate> getDatePredicate() {
        // Exclusion wins over inclusion, which wins over the weekday rule. A Monday in both date
        // sets gives false, and a Sunday listed only as included passes even when just MONDAY is
        // selected. The lambda reads the live sets when each date is tested.
        return date -> {
            if (this.excludedDates.contains(date)) {
                return false;
            }
            if (this.includedDates.contains(date)) {
                return true;
            }
            return this.daysOfWeek.contains(date.getDayOfWeek());
        };
    }

    public Set<DayOfWeek> getDaysOfWeek() {
        return daysOfWeek;
    }
   public List<DayOfWeek> getDaysOfWeekList() {
        return new ArrayList<>(daysOfWeek);
    }
    
    public Set<LocalDate> getExcludedDates() {
        return excludedDates;
    }

    public Set<LocalDate> getIncludedDates() {
        return includedDates;
    }
    
    public List<LocalDate> getIncludedDatesList() {
        return new ArrayList<>(includedDates);
    }

    public List<LocalDate> getExcludedDatesList() {
        return new ArrayList<>(excludedDates);
    }    
    
    private transient Set<LocalDateInclusion> cachedDates;
    
    /**
     * Included dates are added first, and TreeSet.add ignores an entry whose date already exists,
     * so a date in both sets appears once, as INCLUDE. Changes made through the sets returned by
     * the getters do not reset this cache.
     */
    public Set<LocalDateInclusion> getDateExceptions() {             
        if(cachedDates==null){
            Set<LocalDateInclusion> dates=new TreeSet<>();
            for(LocalDate date: includedDates){
                dates.add(new LocalDateInclusion(date, LocalDateInclusion.Inclusion.INCLUDE));
            }
            for(LocalDate date: excludedDates){
                dates.add(new LocalDateInclusion(date, LocalDateInclusion.Inclusion.EXCLUDE));
            }
            cachedDates=dates;
        }
        return cachedDates; 
    }
        
    private transient List<LocalDateInclusion> cachedDatesList;
    
    /**
     * The list is a date-ordered copy of the cached set and is reset together with it.
     */
    public List<LocalDateInclusion> getDateExceptionsList(){
        if(cachedDatesList==null){
            cachedDatesList=new ArrayList<>(this.getDateExceptions());
        }
        return cachedDatesList;
    }

    public List<ReportInputTrainSet> getTrainSets() {
        return trainSets;
    }    
    
    public void addMeasure(ReportMeasure measure){
        measures.add(measure);
        propertyChangeSupport.firePropertyChange(PROP_MEASURES, null, null);
    }
    
    public List<ReportMeasure> getMeasures(){
        return measures;
    }
    
    public void addStatistic(ReportStatistic statistic){
        statistics.add(statistic);
        propertyChangeSupport.firePropertyChange(PROP_STATISTICS, null, null);
    }
    
    public List<ReportStatistic> getStatistics(){
        return statistics;
    }
    
    /**
     * The field is transient, so readResolve builds a fresh support object; listeners registered
     * earlier are not carried over.
     */
    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public Object readResolve() {
        this.propertyChangeSupport = new PropertyChangeSupport(this);
        return this;
    }

}
