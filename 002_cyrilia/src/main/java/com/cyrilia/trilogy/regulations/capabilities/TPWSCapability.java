/*
 * Defines the TPWS capability as a stateless value with a spelled-out short description and no
 * aliases, so byCode can find it only by its exact code.
 */
package com.cyrilia.trilogy.regulations.capabilities;

public class TPWSCapability implements Capability {

    private static final TPWSCapability INSTANCE = new TPWSCapability();
    private static final String CODE = "TPWS";
    private static final String DISPLAY_NAME = "TPWS";
    private static final String SHORT_DESCRIPTION = "Train Protection and Warning System";
    /**
     * Empty, so the alias loop in Capability.byCode never matches this capability.
     */
    private static final String[] ALIASES = new String[0];

    @Override
    public String getCode() {
        return CODE;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public String getShortDescription() {
        return SHORT_DESCRIPTION;
    }

    @Override
    public String[] getAliases() {
        return ALIASES;
    }

    public static TPWSCapability getInstance() {
        return INSTANCE;
    }

    /**
     * Every instance equals every other, matching the class-based hashCode, so a set holds at most
     * one TPWS entry.
     */
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof TPWSCapability;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

}
