/*
 * Defines the ETCS L2 capability as a stateless value whose code, display name and short
 * description are one string, plus three aliases.
 */
package com.cyrilia.trilogy.regulations.capabilities;

public class ETCSL2Capability implements Capability {

    private static final ETCSL2Capability INSTANCE = new ETCSL2Capability();
    private static final String NAME = "ETCS L2";
    /**
     * Capability.byCode also accepts these, so "ETCS2" resolves here.
     */
    private static final String[] ALIASES = new String[] {"ETCS", "ETCSL2", "ETCS2"};

    @Override
    public String getCode() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return NAME;
    }

    @Override
    public String getShortDescription() {
        return NAME;
    }

    @Override
    public String[] getAliases() {
        return ALIASES;
    }

    public static ETCSL2Capability getInstance() {
        return INSTANCE;
    }

    /**
     * Any two instances are equal, consistent with the class-based hashCode.
     */
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof ETCSL2Capability;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

}
