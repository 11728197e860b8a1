package com.cymelia.presentation.periodicita.listeners;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.time.Duration;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Natural ordering is given by ORDER below; compareTo throws ClassCastException for anything that
 * is not a TimingLink.
 */
class TimingLink implements Comparable {
    private final String originLocation;
    private final String destinationLocation;
    private final String viaLocation;
    private final String tractionType;
    private final Integer speed;
    private final Integer trailingLoad;
    private final String gauge;
    private final Duration minTime;

    private final boolean originStop;
    private final boolean destinationStop;

    TimingLink(String originLocation, String destinationLocation,
            String viaLocation, String type, Integer speed,
            Integer trailingLoad, String gauge,
            Duration time, boolean originStop, boolean destinationStop) {

        this.originLocation = originLocation;
        this.destinationLocation = destinationLocation;
        this.viaLocation = viaLocation;
        this.tractionType = type;
        this.speed = speed;
        this.trailingLoad = trailingLoad;
        this.gauge = gauge;
        this.minTime = time;
        this.originStop = originStop;
        this.destinationStop = destinationStop;
    }

    Origin toRouteInfo() {
        return new Origin(getTractionType(),
                getGauge(),
                getTrailingLoad(),
                getSpeed());
    }

    /**
     * Checks if the passages of the train match the stop pattern of this
     * link at its origin and destination.
     *
     * @param timetable the timetable
     * @param trainId the train reference
     * @param languages the requested language for name lookup
     * @return whether the timetable match the stop pattern
     */
    boolean matchesStopPattern(
            InterfacciaOrario timetable,
            TrenoRiferimento trainId,
            int languages) {

        // These flags stay null until the origin is found; the destination counts only when it is
        // reached after the origin.
        Boolean originTransito = null;
        Boolean destTransito = null;
        for (DatiPercorsoLocalita dpl : timetable.getTreni().getPercorsoTreno(trainId)) {
            if (getOriginLocation().equals(timetable.getRete().getDescrizioneLocalita(dpl.idLocalita, languages))) {
                originTransito = dpl.tipoPassaggio != TipoPassaggio.TRANSITO;
            }
            if (originTransito != null
                    && getDestinationLocation().equals(timetable.getRete().getDescrizioneLocalita(dpl.idLocalita, languages))) {
                destTransito = dpl.tipoPassaggio != TipoPassaggio.TRANSITO;
                break;
            }
        }
        // If either location is missing, or the destination only comes before the origin, there is
        // no match.
        return originTransito != null && destTransito != null
                && originTransito == isOriginStop() && destTransito == isDestinationStop();
    }

    /**
     * Checks if the line leaving the origin location starts with the via
     * location of this link, with the given prefixes removed.
     *
     * @param timetable the timetable
     * @param trainId the train reference
     * @param languages the requested language for name lookup
     * @param lines the lines by id
     * @param exclusions the prefixes to strip from the via location
     * @return whether the timetable match the route name
     */
    boolean matchesRouteName(
            InterfacciaOrario timetable,
            TrenoRiferimento trainId,
            int languages,
            Map<Integer, DatiLinea> lines,
            List<String> exclusions) {

        // Sort array
        Collections.sort(exclusions, new PrefixLengthComparator(this));

        for (DatiPercorsoLocalita dpl : timetable.getTreni().getPercorsoTreno(trainId)) {
            if (getOriginLocation().equals(timetable.getRete().getDescrizioneLocalita(dpl.idLocalita, languages))) {
                // Assumes the origin passage has an arc that is present in the arcs map; otherwise
                // this throws NullPointerException.
                Integer IdLinea = timetable.getRete().getArcs()
                        .get(dpl.datiPercorsoArco.idArco).idLinea;
                String tempName = IdLinea == null ? null
                        : lines.get(IdLinea)
                        .mappaDescrizioni.get(languages);
                // Only the first passage matching the origin name is checked.
                return tempName != null && tempName.startsWith(stripPrefix(getViaLocation(), exclusions));
            }
        }
        return false;
    }

    /**
     * Remove given prefixes from the text.
     * @param text the text
     * @return the text, stripped of any prefix in the given list, if there
     *	is a prefix match
     */
    private String stripPrefix(String text, List<String> prefixes) {
        // Only the first matching prefix in list order is removed, so the order of the list
        // decides which one wins.
        for (String prefix: prefixes) {
            if (text.startsWith(prefix)) {
                return text.substring(prefix.length(), text.length());
            }
        }
        return text;
    }

    String getOriginLocation() {
        return originLocation;
    }

    String getDestinationLocation() {
        return destinationLocation;
    }

    String getViaLocation() {
        return viaLocation;
    }

    String getTractionType() {
        return tractionType;
    }

    Integer getSpeed() {
        // A value of -1 is reported as a missing speed, the same as null.
        return speed != null && speed == -1 ? null : speed;
    }

    Integer getTrailingLoad() {
        return trailingLoad != null && trailingLoad == -1 ? null
                : trailingLoad;
    }

    String getGauge() {
        return gauge;
    }

    Duration getMinTime() {
        return minTime;
    }

    boolean isOriginStop() {
        return originStop;
    }

    boolean isDestinationStop() {
        return destinationStop;
    }

    /**
     * Order by:
     * <ul><li>Duration, increasing</li>
     * <li>Speed, decreasing, missing speed first</li>
     * <li>Trailing load, increasing</li>
     * <li>Gauge, increasing</li></ul>
     */
    private static final Comparator ORDER = Comparator
            .comparing(TimingLink::getMinTime).reversed()
            .thenComparing(TimingLink::getSpeed,
                    Comparator.nullsLast(Comparator.naturalOrder())).reversed()
            .thenComparing(TimingLink::getTrailingLoad,
                    Comparator.nullsFirst(Comparator.naturalOrder()))
            .thenComparing(TimingLink::getGauge,
                    Comparator.nullsFirst(Comparator.naturalOrder()));

    public int compareWith(TimingLink o) {
        return ORDER.compare(this, o);
    }

    @Override
    public String toString() {
        return "TimingLinkData{" + "tractionType=" + tractionType
                + ", speed=" + speed + ", trailingLoad=" + trailingLoad
                + ", gauge=" + gauge + ", minTime=" + minTime + '}';
    }

    @Override
    public int compareTo(Object o) {
        return this.compareWith((TimingLink) o);
    }
}
