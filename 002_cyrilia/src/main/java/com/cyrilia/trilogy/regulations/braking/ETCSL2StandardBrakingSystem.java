/*
 * Standard ETCS Level 2 braking variant with a fixed code, display name and brakes name, one
 * eagerly created shared instance, and equality by type.
 */
package com.cyrilia.trilogy.regulations.braking;

public class ETCSL2StandardBrakingSystem implements ETCSL2BrakingSystem {
    private static final ETCSL2StandardBrakingSystem INSTANCE = new ETCSL2StandardBrakingSystem();

    @Override
    public String getCode() {
        return "ETCS L2 STD";
    }

    @Override
    public String getDisplayName() {
        return "ETCS L2 (Standard)";
    }

    @Override
    public String getBrakesName() {
        return "ETCS L2 STD";
    }

    public static ETCSL2StandardBrakingSystem getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ETCSL2StandardBrakingSystem;
    }

    /**
     * The hash comes from the fixed code, so it agrees with the type-based equals.
     */
    @Override
    public int hashCode() {
        return getCode().hashCode();
    }
}
