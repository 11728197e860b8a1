/*
 * Holds the settings that describe one capacity layer, set once by the constructor and read only
 * through getters. It defines value equality and a matching hash over every field, which
 * LayerUIC405 uses as its own identity.
 */
package com.cymelia.graforete2;

import java.util.Date;
import java.util.Objects;

class LayerUIC405Info {

    private String name;
    private int startHour;
    private int duration;
    private boolean peak;
    private double singleTrackBuffer;
    private double doubleTrackBuffer;
    private double sectionMargin;
    private Date date;
    private String schematicNetworkFileName;

    /**
     * The Date reference is stored as given, so later changes to that Date object alter this
     * object's equality and hash.
     */
    public LayerUIC405Info(String name, int startHour, int duration, boolean peak, double singleTrackBuffer, double doubleTrackBuffer, double sectionMargin, Date date, String schematicNetworkFileName) {
        this.name = name;
        this.startHour = startHour;
        this.duration = duration;
        this.peak = peak;
        this.singleTrackBuffer = singleTrackBuffer;
        this.doubleTrackBuffer = doubleTrackBuffer;
        this.sectionMargin = sectionMargin;
        this.date = date;
        this.schematicNetworkFileName = schematicNetworkFileName;
    }

    public String getName() {
        return name;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isPeak() {
        return peak;
    }

    public double getSingleTrackBuffer() {
        return singleTrackBuffer;
    }

    public double getDoubleTrackBuffer() {
        return doubleTrackBuffer;
    }

    public double getSectionMargin() {
        return sectionMargin;
    }

    public Date getDate() {
        return date;
    }

    public String getSchematicNetworkFileName() {
        return schematicNetworkFileName;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 89 * hash + Objects.hashCode(this.name);
        hash = 89 * hash + this.startHour;
        hash = 89 * hash + this.duration;
        hash = 89 * hash + (this.peak ? 1 : 0);
        // Each double is folded the way Double.hashCode does it: the high and low halves of its
        // 64-bit pattern are XORed into an int.
        hash = 89 * hash + (int) (Double.doubleToLongBits(this.singleTrackBuffer) ^ (Double.doubleToLongBits(this.singleTrackBuffer) >>> 32));
        hash = 89 * hash + (int) (Double.doubleToLongBits(this.doubleTrackBuffer) ^ (Double.doubleToLongBits(this.doubleTrackBuffer) >>> 32));
        hash = 89 * hash + (int) (Double.doubleToLongBits(this.sectionMargin) ^ (Double.doubleToLongBits(this.sectionMargin) >>> 32));
        // The date takes part through its millisecond value, so two Date objects for the same
        // instant hash alike.
        hash = 89 * hash + Objects.hashCode(this.date.getTime());
        hash = 89 * hash + Objects.hashCode(this.schematicNetworkFileName);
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LayerUIC405Info other = (LayerUIC405Info) obj;
        if (this.startHour != other.startHour) {
            return false;
        }
        if (this.duration != other.duration) {
            return false;
        }
        if (this.peak != other.peak) {
            return false;
        }
        // Doubles are compared by bit pattern. As a result NaN equals NaN while 0.0 and -0.0
        // differ, which keeps equals consistent with hashCode.
        if (Double.doubleToLongBits(this.singleTrackBuffer) != Double.doubleToLongBits(other.singleTrackBuffer)) {
            return false;
        }
        if (Double.doubleToLongBits(this.doubleTrackBuffer) != Double.doubleToLongBits(other.doubleTrackBuffer)) {
            return false;
        }
        if (Double.doubleToLongBits(this.sectionMargin) != Double.doubleToLongBits(other.sectionMargin)) {
            return false;
        }
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (!Objects.equals(this.schematicNetworkFileName, other.schematicNetworkFileName)) {
            return false;
        }
        // Dates are compared by millisecond value, consistent with hashCode.
        if (!Objects.equals(this.date.getTime(), other.date.getTime())) {
            return false;
        }
        return true;
    }

}
