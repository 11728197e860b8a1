/*
 * Holds one train-set request: a named date range, an origin and a destination station, a
 * reference train, a time span and the selected categories. slice walks the date range day by day,
 * and for each day the caller's predicate accepts it asks the reference train to cut out the
 * matching trains and hand them to the callback. Setters let any field be replaced after parsing.
 */
package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Collection;
import java.util.function.Predicate;

public class ReportInputTrainSet {

    private String itemName;
    private LocalDate startDate;
    private LocalDate endDate;
    private DatiLocalita fromStation;
    private DatiLocalita toStation;
    private TrenoPianificato referenceTrain;
    /**
     * Either read from the time pattern or taken from the arrival gap between two trains at the
     * destination; it is passed unchanged to every slice call.
     */
    private Duration duration;
    private CategorieSelezionate categories;

    public ReportInputTrainSet(
            String itemName,
            LocalDate startDate,
            LocalDate endDate,
            DatiLocalita fromStation,
            DatiLocalita toStation,
            TrenoPianificato referenceTrain,
            Duration duration,
            Collection<IDatiCategoriaTreno> categories
    ) {
        this.itemName = itemName;
        this.startDate = startDate;
        this.endDate = endDate;
        this.fromStation = fromStation;
        this.toStation = toStation;
        this.referenceTrain = referenceTrain;
        this.duration = duration;
        // The raw collection is wrapped once here; setCategories replaces the wrapper as a whole.
        this.categories = new CategorieSelezionate(categories);
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public DatiLocalita getFromStation() {
        return fromStation;
    }

    public void setFromStation(DatiLocalita fromStation) {
        this.fromStation = fromStation;
    }

    public DatiLocalita getToStation() {
        return toStation;
    }

    public void setToStation(DatiLocalita toStation) {
        this.toStation = toStation;
    }

    public TrenoPianificato getReferenceTrain() {
        return referenceTrain;
    }

    public void setReferenceTrain(TrenoPianificato referenceTrain) {
        this.referenceTrain = referenceTrain;
    }

    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public CategorieSelezionate getCategories() {
        return categories;
    }

    public void setCategories(CategorieSelezionate categories) {
        this.categories = categories;
    }

    /**
     * Both ends of the range are included, so a range of three days tests three dates. If
     * startDate is after endDate the loop never runs. Each accepted day makes one
     * referenceTrain.slice call, with this set as its first argument.
     */
    public void slice(SliceCallback sliceCallback, Predicate<LocalDate> includeCheck) {
        for (LocalDate date = startDate; !date.isAfter(endDate); date = date.plusDays(1)) {
            if (includeCheck.test(date)) {
                referenceTrain.slice(
                        this,
                        date,
                        duration,
                        fromStation,
                        toStation,
                        sliceCallback
                );
            }
        }
    }

    @Override
    public String toString() {
        return "{" +
                "itemName=" + itemName + ", startDate=" + startDate + ", endDate=" + endDate + ", fromStation=" + fromStation + ", toStation=" + toStation + ", referenceTrain=" + referenceTrain + ", duration=" + duration + ", categories=" + categories +
                '}';
    }

}
