/*
 * Unsupervised ETCS Level 2 braking variant with a fixed code, display name, brakes name and
 * description, one eagerly created shared instance, and equality by type.
 */
package com.cyrilia.trilogy.regulations.braking;

public class ETCSL2UnsupervisedBrakingSystem implements ETCSL2BrakingSystem {
    private static final ETCSL2UnsupervisedBrakingSystem INSTANCE = new ETCSL2UnsupervisedBrakingSystem();

    @Override
    public String getCode() {
        return "ETCS L2 UNSUPERVISED";
    }

    @Override
    public String getDisplayName() {
        return "ETCS L2 (Unsupervised)";
    }

    /**
     * Replaces the empty description that the interface returns by default.
     */
    @Override
    public String getShortDescription() {
        return "Standard unsupervised braking behaviour on radio-block based signalling";
    }

    @Override
    public String getBrakesName() {
        // Same string as the code, so the brake block is named like the code.
        return "ETCS L2 UNSUPERVISED";
    }

    public static ETCSL2UnsupervisedBrakingSystem getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ETCSL2UnsupervisedBrakingSystem;
    }

    @Override
    public int hashCode() {
        return getCode().hashCode();
    }
}
