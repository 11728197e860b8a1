/*
 * Contract for an approach restriction reporting distance, supervised length, speed, supervision
 * flag and description.
 */
package com.cyrilia.trilogy.regulations.signalling;

public interface ApproachConstraint {

    public double getApproachDistance();

    public double getSupervisionLength();

    public double getSpeed();

    public boolean isSupervised();

    public String getDescription();
}
