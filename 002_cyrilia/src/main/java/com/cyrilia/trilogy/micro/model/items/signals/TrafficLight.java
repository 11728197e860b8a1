/*
 * Models a traffic light whose green, yellow and red phases follow timetabled cycles given as text
 * lines. Each line is parsed into a cycle that repeats its phases from an offset, then given a
 * start and end so the cycles tile one day. The parsed list is cached in a transient field.
 * getAspectAt folds any time into that day and reads the phase. getCyclesBetween copies the cycles
 * across neighbouring days, and CycleEventIterator walks those copies to list every aspect change
 * inside a time range.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.google.common.base.Preconditions;
import com.google.common.base.Verify;
import com.google.common.base.VerifyException;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;
import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.PairIterable;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroModelEntity;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class TrafficLight extends Signal {
    public TrafficLight(MicroModel model, Vertex vertex) {
        super(model, vertex);
    }
    
    /**
     * Each PROP_ constant is the property-change name, and the XStream configurer also uses it as
     * the field name, so it must equal its field's name.
     */
    public static final String PROP_SIGHT_DISTANCE = "sightDistance";
    private int sightDistance = 200;

    public int getSightDistance() {
        return sightDistance;
    }

    public void setSightDistance(int sightDistance) {
        int oldSightDistance = this.sightDistance;
        this.sightDistance = sightDistance;
        propertyChangeSupport.firePropertyChange(PROP_SIGHT_DISTANCE, oldSightDistance, sightDistance, this::setSightDistance);
    }
    
    public static final String PROP_PROCEED_SPEED = "proceedSpeed";
    private double proceedSpeed = 8.333333333333334;  // 30 km/h
    
    public double getProceedSpeed() {
        return proceedSpeed;
    }

    public void setProceedSpeed(double proceedSpeed) {
        double oldProceedSpeed = this.proceedSpeed;
        this.proceedSpeed = proceedSpeed;
        propertyChangeSupport.firePropertyChange(PROP_PROCEED_SPEED, oldProceedSpeed, proceedSpeed, this::setProceedSpeed);
    }
    
    public static final String PROP_RELEASE_DISTANCE = "releaseDistance";
    private int releaseDistance = 20;
    
    public int getReleaseDistance() {
        return releaseDistance;
    }

    public void setReleaseDistance(int releaseDistance) {
        int oldReleaseDistance = this.releaseDistance;
        this.releaseDistance = releaseDistance;
        propertyChangeSupport.firePropertyChange(PROP_RELEASE_DISTANCE, oldReleaseDistance, releaseDistance, this::setReleaseDistance);
    }
    
    public static final String PROP_RELEASE_AT_TRAIN_HEAD = "releaseAtTrainHead";
    private boolean releaseAtTrainHead = false;
    
    public boolean isReleaseAtTrainHead() {
        return releaseAtTrainHead;
    }

    public void setReleaseAtTrainHead(boolean releaseAtTrainHead) {
        boolean oldReleaseAtTrainHead = this.releaseAtTrainHead;
        this.releaseAtTrainHead = releaseAtTrainHead;
        propertyChangeSupport.firePropertyChange(PROP_RELEASE_AT_TRAIN_HEAD, oldReleaseAtTrainHead, releaseAtTrainHead, this::setReleaseAtTrainHead);
    }

    
    public static final String PROP_CYCLES_DEFINITION = "cyclesDefinition";

    public String getCyclesDefinition() {
        return cyclesDefinition;
    }
    private String cyclesDefinition;
    /**
     * Null until the first getCycles call after loading, because transient fields are not stored.
     */
    private transient List<TrafficLightCycle> cachedCycles;

    public void setCyclesDefinition(String cyclesDefinition) {
        // Parsing happens before the field is assigned, so a definition that fails to parse throws
        // and leaves the old definition in place.
        cachedCycles = parseCyclesDefinition(cyclesDefinition);
        String oldCyclesDefinition = this.cyclesDefinition;
        this.cyclesDefinition = cyclesDefinition;
        propertyChangeSupport.firePropertyChange(PROP_CYCLES_DEFINITION, oldCyclesDefinition, cyclesDefinition, this::setCyclesDefinition);
    }

    public List<TrafficLightCycle> getCycles() {
        if (cachedCycles == null) {
            cachedCycles = parseCyclesDefinition(cyclesDefinition);
        }
        return cachedCycles;
    }

    private static List<TrafficLightCycle> parseCyclesDefinition(String cyclesDefinition) {
        // No definition means no cycles, which getAspectAt reports as constant GREEN and
        // getEventsBetween as no events.
        if (cyclesDefinition == null || cyclesDefinition.isEmpty()) {
            return Collections.emptyList();
        } else {
            List<TrafficLightCycle> cycles = new ArrayList<>();
            
            // Each non-blank line holds one cycle; runs of CR and LF separate lines.
            for (String cycleDefinition : cyclesDefinition.split("[\n\r]+")) {
                // All whitespace inside a line is removed, so "0, 30, 5, 25" and "0,30,5,25" parse
                // the same.
                cycleDefinition = cycleDefinition.replaceAll("\\s*", "");
                // Everything from "#" to the end of the line is a comment and is dropped; a line
                // that becomes empty is skipped.
                cycleDefinition = cycleDefinition.replaceAll("#.*$", "");
                if (!cycleDefinition.isEmpty()) {
                    cycles.add(TrafficLightCycle.fromDefinition(cycleDefinition));
                }
            }
            
            // Sorting by start lets consecutive cycles define each other's end times below.
            cycles.sort(Comparator.comparing(TrafficLightCycle::getStart));
            TrafficLightCycle firstCycle = cycles.get(0);
            TrafficLightCycle lastCycle = cycles.get(cycles.size() - 1);
            
            // A single cycle is stretched over the whole int range, while its offset keeps the
            // original start so the phase stays anchored there.
            if (firstCycle == lastCycle) {
                firstCycle.start = Integer.MIN_VALUE;
                lastCycle.end = Integer.MAX_VALUE;
            } else {
                // With cycles starting at 0 and 21600, the last one ends at 0 + 86400 = 86400,
                // closing the day where it began.
                lastCycle.end = firstCycle.start + SECONDS_PER_DAY;                
            }
            
            // For each pair the iterable yields, the first cycle ends where the second starts, so
            // the windows do not overlap.
            for (Pair<TrafficLightCycle> cyclesPair : new PairIterable<>(cycles)) {
                cyclesPair.getFirst().end = cyclesPair.getSecond().start;
            }
            
            return cycles;
        }
    }
    
    /**
     * Fails with IllegalArgumentException on an empty list instead of an index error.
     */
    private static <T> T getFirst(List<T> list) {
        Preconditions.checkArgument(!list.isEmpty());
        return list.get(0);
    }
    
    private static <T> T getLast(List<T> list) {
        Preconditions.checkArgument(!list.isEmpty());
        return list.get(list.size() - 1);
    }
    
    /**
     * Returns cycles whose windows overlap the open range from firstEventTime to lastEventTime,
     * copying the daily pattern onto earlier or later days as needed.
     */
    public Iterable<TrafficLightCycle> getCyclesBetween(final int firstEventTime, final int lastEventTime) {
        List<TrafficLightCycle> cycles = new ArrayList<>();
        cycles.addAll(getCycles());
        
        // For example, with windows covering 0 to 86400 and firstEventTime -100, one pass adds
        // copies shifted by -86400, after which the earliest start is not above -100.
        int dayBefore = 0;
        while (getFirst(cycles).start > firstEventTime) {
            dayBefore--;
            for (TrafficLightCycle cycle : getCycles()) {
                cycles.add(cycle.forDay(dayBefore));
            }
            cycles.sort(Comparator.comparing(TrafficLightCycle::getStart));
        }
        
        int dayAfter = 0;
        // Later days are appended until some window ends after lastEventTime, so the last time is
        // always covered.
        while (getLast(cycles).end <= lastEventTime) {
            dayAfter++;
            for (TrafficLightCycle cycle : getCycles()) {
                cycles.add(cycle.forDay(dayAfter));
            }
            cycles.sort(Comparator.comparing(TrafficLightCycle::getStart));
        }
        
        // Windows entirely at or before the first time, or starting at or after the last time, are
        // dropped.
        cycles.removeIf(cycle -> cycle.end <= firstEventTime);
        cycles.removeIf(cycle -> cycle.start >= lastEventTime);
        return cycles;
    }
    
    /**
     * Returns the aspect shown at a time given in seconds.
     */
    public TrafficLightAspect getAspectAt(int time) {
        List<TrafficLightCycle> cycles = getCycles();
        
        if (cycles.isEmpty()) {
            return TrafficLightAspect.GREEN;
        }
        
        // Shifting by whole days moves the time into the range between the first start and the
        // last end, where the stored windows apply.
        while (getFirst(cycles).start > time) {
            time += SECONDS_PER_DAY;
        }

        while (getLast(cycles).end <= time) {
            time -= SECONDS_PER_DAY;
        }

        for (TrafficLightCycle currentCycle : getCycles()) {
            if (time >= currentCycle.start && time < currentCycle.end) {
                // The phase counts from the cycle's offset: with offset 0 and phases 30/5/25
                // (cycle 60), time 95 gives 35, which is not below 30 or 35, so RED; time 32 gives
                // YELLOW.
                int timeFromStartOfCycle = (time - currentCycle.getOffset()) % currentCycle.getCycleTime();
                // Java's % keeps the sign of the dividend, so a time before the offset gives a
                // negative remainder, which is lifted into 0 to cycleTime-1.
                while (timeFromStartOfCycle < 0) {
                    timeFromStartOfCycle += currentCycle.getCycleTime();
                }
                if (timeFromStartOfCycle < currentCycle.green) {
                    return TrafficLightAspect.GREEN;
                } else if (timeFromStartOfCycle < currentCycle.green + currentCycle.yellow) {
                    return TrafficLightAspect.YELLOW;
                } else {
                    return TrafficLightAspect.RED;
                }
            }
        }
        
        // Reached only if no window contains the folded time.
        throw new VerifyException("Impossible condition. Please report the error to the developers.");
    }

    /**
     * Events are aspect changes from just after firstEventTime up to and including lastEventTime.
     */
    public Iterator<TrafficLightCycleEvent> getEventsBetween(final int firstEventTime, final int lastEventTime) {
        if (getCycles().isEmpty()) {
            return Collections.emptyIterator();
        } else {
            return new CycleEventIterator(firstEventTime, lastEventTime);
        }
    }

    @Override
    public boolean validateAndFix(BiConsumer<MicroModelEntity, String> errorSink) {
        try {
            List<TrafficLightCycle> cycles = getCycles();
            if (cycles.isEmpty()) {
                errorSink.accept(this, String.format("Traffic light cycle not set"));
            }
        } catch (Exception ex) {
            errorSink.accept(this, ex.getLocalizedMessage());
            cyclesDefinition = null;
        }
        return true;
    }

    /**
     * 86400 seconds; day shifts and the closing end of the last window use it.
     */
    private static final int SECONDS_PER_DAY = 24 * 3600;

    /**
     * offset anchors the phase sequence and never changes after construction, while start and end
     * bound the window in which the cycle applies; the parser may move start without moving the
     * phase.
     */
    public static class TrafficLightCycle {
        private final int offset;
        private int start;
        private int end;
        private final int green;
        private final int yellow;
        private final int red;

        /**
         * end stays 0 here until parseCyclesDefinition assigns it.
         */
        private TrafficLightCycle(final int start, final int green, final int yellow, final int red) {
            this.offset = this.start = start;
            this.green = green;
            this.yellow = yellow;
            this.red = red;
        }
        
        private TrafficLightCycle(final int start, final int end, final int green, final int yellow, final int red) {
            this.offset = this.start = start;
            this.end = end;
            this.green = green;
            this.yellow = yellow;
            this.red = red;
        }

        public static TrafficLightCycle fromDefinition(final String definition) {
            // Three fields mean green,yellow,red starting at 0; four fields put the start first.
            // Comma, semicolon or tab separate fields, and a non-integer field throws
            // NumberFormatException.
            String[] fields = definition.split("[,;\t]");
            switch (fields.length) {
                case 3:
                    return new TrafficLightCycle(0, Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));
                case 4:
                    return new TrafficLightCycle(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]));
                default:
                    throw new IllegalArgumentException("Invalid definition: " + definition + ". Valid definition formats are: 'start,green,yellow,red' or 'green,yellow,red'");
            }
        }

        public int getOffset() {
            return offset;
        }

        public int getStart() {
            return start;
        }
        
        public int getEnd() {
            return end;
        }

        public int getGreen() {
            return green;
        }

        public int getYellow() {
            return yellow;
        }

        public int getRed() {
            return red;
        }
        
        public int getCycleTime() {
            return green + yellow + red;
        }

        /**
         * Shifts start and end by whole days; day -1 turns a window from 0 to 21600 into -86400 to
         * -64800, and the offset follows the new start.
         */
        public TrafficLightCycle forDay(int day) {
            return new TrafficLightCycle(start + day * SECONDS_PER_DAY, end + day * SECONDS_PER_DAY, green, yellow, red);
        }
    }
    
    public enum TrafficLightAspect {
        GREEN, YELLOW, RED
    }
        
    /**
     * An aspect change at a time; yellowTime carries the yellow duration of the cycle in force.
     */
    public static class TrafficLightCycleEvent {
        private final int time;
        private final int yellowTime;
        private final TrafficLightAspect state;

        public TrafficLightCycleEvent(int time, int yellowTime, TrafficLightAspect type) {
            this.time = time;
            this.yellowTime = yellowTime;
            this.state = type;
        }

        public int getTime() {
            return time;
        }

        public int getYellowTime() {
            return yellowTime;
        }

        public TrafficLightAspect getAspect() {
            return state;
        }

        @Override
        public String toString() {
            return state + "@" + time;
        }
    }
    
    /**
     * Produces aspect changes in time order. It holds the current cycle, the time of the next
     * change, and the aspect starting then. When the next cycle's window begins, it moves on to
     * that cycle.
     */
    private class CycleEventIterator extends AbstractIterator<TrafficLightCycleEvent> {
        private final int lastEventTime;
        private final PeekingIterator<TrafficLightCycle> cyclesIterator;
        private TrafficLightCycle currentCycle;
        private int currentEventTime;
        private TrafficLightAspect currentEventState = TrafficLightAspect.GREEN;
        
        public CycleEventIterator(final int firstEventTime, final int lastEventTime) {
            this.lastEventTime = lastEventTime;
            this.cyclesIterator = Iterators.peekingIterator(getCyclesBetween(firstEventTime, lastEventTime).iterator());
            this.currentCycle = cyclesIterator.next();
            
            // Rounds down to the start of the phase sequence containing firstEventTime: with
            // offset 0, cycle 60 and firstEventTime 95, floorMod gives 35, so 60.
            currentEventTime = firstEventTime - Math.floorMod(firstEventTime - currentCycle.getOffset(), currentCycle.getCycleTime());
            
            // The three steps move past firstEventTime one phase at a time. Continuing the
            // example: YELLOW at 90, RED at 95, then GREEN at 120, the first change strictly after
            // 95.
            if (currentEventTime <= firstEventTime) {
                currentEventState = TrafficLightAspect.YELLOW;
                currentEventTime += currentCycle.green;
            }

            if (currentEventTime <= firstEventTime) {
                currentEventState = TrafficLightAspect.RED;                
                currentEventTime += currentCycle.yellow;
            }

            if (currentEventTime <= firstEventTime) {
                currentEventState = TrafficLightAspect.GREEN;
                currentEventTime += currentCycle.red;
            }
            
            // Checks that the chosen starting aspect agrees with getAspectAt.
            Verify.verify(getAspectAt(currentEventTime) == currentEventState);
        }

        @Override
        protected TrafficLightCycleEvent computeNext() {
            // An event exactly at lastEventTime is still returned.
            if (currentEventTime > lastEventTime) {
                return endOfData();
            } else {
                // When the next cycle has begun, the sequence restarts at that cycle's start; the
                // aspect starts again from green.
                while (cyclesIterator.hasNext() && currentEventTime >= cyclesIterator.peek().getStart()) {
                    currentCycle = cyclesIterator.next();
                    currentEventTime = currentCycle.start;
                    currentEventState = TrafficLightAspect.GREEN;
                }

                // The event is built before advancing, so it reports the change at
                // currentEventTime with the aspect that begins there.
                TrafficLightCycleEvent nextEvent = new TrafficLightCycleEvent(currentEventTime, currentCycle.yellow, currentEventState);

                switch (currentEventState) {
                    case GREEN:
                        currentEventTime += currentCycle.green;
                        currentEventState = TrafficLightAspect.YELLOW;
                        break;
                    case YELLOW:
                        currentEventTime += currentCycle.yellow;
                        currentEventState = TrafficLightAspect.RED;
                        break;
                    case RED:
                        currentEventTime += currentCycle.red;
                        currentEventState = TrafficLightAspect.GREEN;
                        break;
                }
                
                // Additional invariant verification
                Verify.verify(getAspectAt(nextEvent.time - 1) != nextEvent.state);
                Verify.verify(getAspectAt(nextEvent.time) == nextEvent.state);
                
                return nextEvent;
            }
        }
    }

    /**
     * Adds nothing beyond what the base class supplies to the consumer.
     */
    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        super.applyToRelatedObjects(consumer);
    }
}
