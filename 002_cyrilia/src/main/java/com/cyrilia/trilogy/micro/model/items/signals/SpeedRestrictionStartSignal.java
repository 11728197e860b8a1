package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.time.LocalTime;

/**
 * Start of a (temporary) speed restriction. Freight trains may have their own speed, and the
 * restriction may hold only between a start and an end time of the day.
 */
public class SpeedRestrictionStartSignal extends ConditionallyEnabledSignal {

    /**
     * Folds the simulation time, in seconds, onto a time of day.
     */
    private static final int SECONDS_PER_DAY = 24 * 60 * 60;

    private double speed;

    /**
     * Null means freight trains also take the ordinary speed.
     */
    private Double freightSpeed;

    /**
     * A null start or end leaves that side of the window open; with both null the restriction
     * always holds.
     */
    private LocalTime startTime;

    private LocalTime endTime;

    public SpeedRestrictionStartSignal(MicroModel model, Vertex vertex) {
        super(model, vertex);
    }

    public SpeedRestrictionStartSignal(SpeedRestrictionStartSignal o) {
        super(o);
        speed = o.speed;
        freightSpeed = o.freightSpeed;
        startTime = o.startTime;
        endTime = o.endTime;
    }

    public double getSpeed() {
        return speed;
    }

    public Double getFreightSpeed() {
        return freightSpeed;
    }

    public LocalTime getStartTime() {
        return startTime;
    }

    public LocalTime getEndTime() {
        return endTime;
    }

    /**
     * The speed for the train: the freight speed, when set, for freight trains.
     */
    public double getSpeed(MacroTrain train) {
        // A null train or category falls back to the ordinary speed.
        if (freightSpeed != null && train != null && train.getCategory() != null && train.getCategory().isFreight()) {
            return freightSpeed;
        }
        return speed;
    }

    /**
     * The speed for the train at the given time (seconds); infinite, i.e. no restriction, outside
     * the time the restriction holds.
     */
    public double getSpeed(MacroTrain train, double time) {
        return isActiveAt(time) ? getSpeed(train) : Double.POSITIVE_INFINITY;
    }

    /**
     * A window whose end comes before its start holds across midnight.
     */
    private boolean isActiveAt(double time) {
        if (startTime == null && endTime == null) {
            return true;
        }
        // floorMod keeps the result in 0..86399 even for negative times. For example, 90061.5 s
        // gives 3661 (01:01:01) and -1 s gives 86399 (23:59:59).
        long secondOfDay = Math.floorMod((long) Math.floor(time), SECONDS_PER_DAY);
        LocalTime timeOfDay = LocalTime.ofSecondOfDay(secondOfDay);
        // The start is inclusive and the end exclusive.
        boolean afterStart = startTime == null || !timeOfDay.isBefore(startTime);
        boolean beforeEnd = endTime == null || timeOfDay.isBefore(endTime);
        // For example, 22:00 to 06:00 holds at 23:00 and at 05:00. Equal start and end times take
        // the plain branch below and are never active.
        if (startTime != null && endTime != null && endTime.isBefore(startTime)) {
            return afterStart || beforeEnd;
        }
        return afterStart && beforeEnd;
    }
}
