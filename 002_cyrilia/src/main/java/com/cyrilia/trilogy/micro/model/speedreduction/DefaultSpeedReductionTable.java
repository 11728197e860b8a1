/*
 * Fallback speed reduction table with code "DEFAULT" and priority Integer.MAX_VALUE. It never
 * limits speed: it returns positive infinity for every trainset and edge direction.
 */
package com.cyrilia.trilogy.micro.model.speedreduction;

import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

import org.openide.util.Lookup;

public class DefaultSpeedReductionTable implements SpeedReductionTable {

    public static final String CODE = "DEFAULT";

    public static SpeedReductionTable getInstance() {
        return Lookup.getDefault().lookup(DefaultSpeedReductionTable.class);
    }

    /**
     * Only this class can construct an instance. Note that getInstance returns whatever the
     * default Lookup holds, not the INSTANCE field.
     */
    private DefaultSpeedReductionTable() {
    }

    public String getCode() {
        return CODE;
    }

    public String getDisplayName() {
        return "Default";
    }

    public int getPriority() {
        return Integer.MAX_VALUE;
    }

    public double getMaxSpeed(Trainset trainset, EdgeDirection edgeDirection) {
        return Double.POSITIVE_INFINITY;
    }

    public static DefaultSpeedReductionTable INSTANCE = new DefaultSpeedReductionTable();
}
